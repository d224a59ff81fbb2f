/*
 * Runs the first step of a reimbursement claim: it shows a form for vendor, bill number, bill
 * date, amount, mobile, description and a radio choice, checks it, asks for confirmation and posts
 * it to the server. onCreateView reads the "reimburseCategory" argument, keeps its code in
 * reimbCode and wires every click to onClick. Submit runs validateFields, then a Yes/No dialog,
 * then submitExpenseForm. That method copies the field values into the str* fields, which
 * getParams later reads into the multipart POST. On a "success" message the fragment is replaced
 * by MyReimburseDocumentUploader with the returned item and the category; Cancel goes back to
 * MyReimburseTypeDetails. progressDialog is shared by the submit call, both response listeners and
 * onDestroyView.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleyMultipartRequest;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.ReimburseCategory;
import com.ixrano.mpowerhr.objects.ReimbursementItem;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One fragment serves as the click listener for the submit button, the cancel button and the bill
 * date field, and onClick tells them apart by view id.
 */
public class MyReimburseChildEdAdd extends Fragment implements View.OnClickListener {
    public View rootView;
    /**
     * Endpoint that submitExpenseForm posts the claim to; it is read when the request object is
     * built.
     */
    public static String WEB_SERVICE_URL = "https://m.example/index.php/api/ReimbApp/reimb_form";
    public LinearLayout ltButtons;
    public TextView txtHeader;
    public PopupWindow popUpWindow;
    public RadioButton radioButton;
    public RadioGroup radioGroup;
    /**
     * Category passed in by the previous screen; it is forwarded unchanged to whichever fragment
     * comes next, and every use is null-checked.
     */
    public ReimburseCategory reimburseCategory;
    public EditText txtVendor, txtBillNo, txtBillDate, txtAmount, txtDescription, txtMobile;
    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    public byte[] imageBytes;
    /**
     * Created anew for each submit, shown once the request is queued and hidden by the response
     * and error listeners; onDestroyView dismisses it if it is still up.
     */
    public ProgressDialog progressDialog = null;
    /**
     * These hold the form values as read at submit time, because getParams builds the request body
     * later from these fields and not from the views; reimbCode stays null when no category was
     * passed.
     */
    public String strVendor = null, strBillNo = null, strBillDate = null,
            strAmount = null, strDescription = null, strMobile = null, reimbCode = null;
    /*
        Handles clicks on the bill date field and the cancel and submit buttons.
        Submit validates the claim, asks for confirmation and then sends it to the server.
     */
    @Override
    public void onClick(View view) {
        popUpWindow = new PopupWindow(getActivity());
        // Today's year, month and day become the date picker's starting date.
        Calendar calendar = Calendar.getInstance();
        final int mYear = calendar.get(Calendar.YEAR);
        final int mMonth = calendar.get(Calendar.MONTH);
        final int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        try {
            switch (view.getId()) {
                case R.id.txtBillDate:
                    // The clicked view is itself the bill date field, and findViewById on a view
                    // whose own id matches returns that view, so txtDate is the same field.
                    final EditText txtDate = (EditText) view.findViewById(R.id.txtBillDate);
                    DatePickerDialog datePickerDialog;
                    // On API 21 and up the dialog gets the app's dialog theme; older versions use
                    // the default constructor. Both branches set the same text.
                    if(Build.VERSION.SDK_INT>=21){
                        datePickerDialog = new DatePickerDialog(getActivity(),R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        // DatePicker months are zero-based, hence the +1, and no
                                        // zero padding is added: monthOfYear 2 and dayOfMonth 5
                                        // give "5/3/" followed by the year.
                                        txtDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/"+ year);
                                    }
                                }, mYear, mMonth, mDay);
                    }
                    else{
                        datePickerDialog = new DatePickerDialog(getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        txtDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/"+ year);
                                    }
                                }, mYear, mMonth, mDay);
                    }
                    datePickerDialog.setTitle("Select date");
                    datePickerDialog.show();
                    break;
                case R.id.btnCancelMe:
                    /* Cancel added data and move to reimburse/dashboard, previous state */
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Cancel pops this screen's back stack entry, then puts a fresh
                    // MyReimburseTypeDetails in the container with the same category and records
                    // it under "reimb_dashboard".
                    Bundle b = new Bundle();
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = manager.beginTransaction();
                    manager.popBackStack();
                    Fragment fragments = new MyReimburseTypeDetails();
                    if (reimburseCategory != null)
                        b.putSerializable("reimburseCategory", reimburseCategory);
                    fragments.setArguments(b);
                    ft.replace(R.id.container, fragments);
                    ft.addToBackStack("reimb_dashboard");
                    ft.commit();
                    break;
                case R.id.btnSubmit:
                    // validateFields shows its own alert for the first bad field and returns
                    // false, so the confirmation dialog only appears once the whole form passes.
                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        android.support.v7.app.AlertDialog.Builder dlgAlert;
                        if(Build.VERSION.SDK_INT>=21)
                            dlgAlert = new android.support.v7.app.AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
                        else
                            dlgAlert = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        dlgAlert.setIcon(R.drawable.ic_checkbox_checked);
                        dlgAlert.setTitle("Confirmation");
                        dlgAlert.setMessage("Are you sure you want to submit?");
                        // if button is clicked, submit the form
                        dlgAlert.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The clicked submit button is passed on because
                                        // submitExpenseForm hands it to showLoader.
                                        submitExpenseForm(view);
                                    }
                                });
                        // "No" has no listener, so it only closes the dialog and nothing is sent.
                        dlgAlert.setNegativeButton("No", null);
                        dlgAlert.show();
                    }
                    break;
            }

        } catch (Exception ignored) {

        }
    }

    /*
        Attached to which activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("Details: Step 1 of 2");
        // The caller must supply a "reimburseCategory" argument; its code becomes reimbCode and
        // its description becomes the header text.
        Bundle args = getArguments();

        try {
            rootView = inflater.inflate(R.layout.fragment_reimburse_child_ed_add, container, false);
            ltButtons = (LinearLayout) rootView.findViewById(R.id.ltButtons);

            /* Get category details */
            reimburseCategory = (ReimburseCategory) args.getSerializable("reimburseCategory");
            if (reimburseCategory != null) {
                reimbCode = reimburseCategory.getCode();
            }
            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            if (reimburseCategory != null)
                txtHeader.setText(reimburseCategory.getDescription());

            /* get reference id's of all the controls */
            radioGroup = (RadioGroup) rootView.findViewById(R.id.rblHostel);
            TextView txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            txtVendor = (EditText) rootView.findViewById(R.id.txtVendor);
            txtBillNo = (EditText) rootView.findViewById(R.id.txtBillNo);
            txtBillDate = (EditText) rootView.findViewById(R.id.txtBillDate);
            txtAmount = (EditText) rootView.findViewById(R.id.txtAmount);
            txtDescription = (EditText) rootView.findViewById(R.id.txtDescription);
            txtMobile = (EditText) rootView.findViewById(R.id.txtMobile);

            /* Set click listeners */
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancelMe).setOnClickListener(this);
            rootView.findViewById(R.id.txtBillDate).setOnClickListener(this);

        } catch (Exception ignored) {
        }

        /*
            Set layout params to give height and width
         */
        rootView.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismisses a loader that is still showing when the view goes away mid-request, so the
        // dialog does not outlive the screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Reads every field again from the current view and converts the bill date with getDbDate. It
     * builds a multipart POST whose listeners handle success, failure and network errors, queues
     * it and then shows the loader. If any step here throws, the outer catch drops it, so no
     * request goes out.
     */
    private void submitExpenseForm(final View rView) {
        if (Build.VERSION.SDK_INT >= 21)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());
        try {
            final View parentView = getView();
            Context con = getActivity().getApplicationContext();
            // getCheckedRadioButtonId returns -1 when nothing is checked; findViewById(-1) then
            // gives null, the getText call below throws and the outer catch stops the submit.
            int selectedId = radioGroup.getCheckedRadioButtonId();
            radioButton = (RadioButton) getView().findViewById(selectedId);
            // Declared final because the anonymous getParams reads it after this method returns.
            final String hostelValue = radioButton.getText().toString();
            txtVendor = (EditText) getView().findViewById(R.id.txtVendor);
            strVendor = txtVendor.getText().toString();
            txtBillNo = (EditText) getView().findViewById(R.id.txtBillNo);
            strBillNo = txtBillNo.getText().toString();
            txtBillDate = (EditText) getView().findViewById(R.id.txtBillDate);
            strBillDate = txtBillDate.getText().toString();
            strBillDate = GeneralFunctions.getDbDate(strBillDate);
            txtAmount = (EditText) getView().findViewById(R.id.txtAmount);
            strAmount = txtAmount.getText().toString();
            txtMobile = (EditText) getView().findViewById(R.id.txtMobile);
            strMobile = txtMobile.getText().toString();
            txtDescription = (EditText) getView().findViewById(R.id.txtDescription);
            strDescription = txtDescription.getText().toString();


            Request request = new VolleyMultipartRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<NetworkResponse>() {
                        /* This method handles server responses, http codes starting with 2 and
                        accessed by user, then this listener will catch it
                         */
                        @Override
                        public void onResponse(NetworkResponse response) {
                            // The body is decoded with the platform default charset; the error
                            // path below decodes with UTF-8 instead.
                            String resultResponse = new String(response.data);
                            try {
                                String status = GeneralFunctions.isAuthenticated(resultResponse);
                                Bundle b = new Bundle();
                                // isAuthenticated's result picks the branch, and it is lowercased
                                // so the match ignores case.
                                switch (status.toLowerCase()) {
                                    case "success":

                                        GeneralFunctions.hideLoader(progressDialog);
                                        // A reply with status "success" counts as saved only when
                                        // its "message" value also equals "success", ignoring
                                        // case.
                                        JSONObject joObj = new JSONObject(resultResponse);
                                        // A message that is not a string throws
                                        // ClassCastException, which the catch reports with the
                                        // retry snackbar.
                                        String obj = (String) joObj.get("message");
                                        if (obj.equalsIgnoreCase("success")) {
                                            // If the fragment is no longer attached, only a toast
                                            // on the captured application context confirms the
                                            // save, and no navigation happens.
                                            if (getActivity() == null) {
                                                Toast.makeText(con, "Record saved successfully.", Toast.LENGTH_LONG).show();
                                                break;
                                            }
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                            // The saved item is built from the same response; when
                                            // that yields null the next screen gets only the
                                            // category. Otherwise its apply status is set to "Y"
                                            // before it is bundled.
                                            ReimbursementItem reimbursementItem = ReimbursementItem.fromJsonString(resultResponse, con);
                                            if (reimbursementItem != null) {
                                                reimbursementItem.setCanApplyStatus("Y");
                                                b.putSerializable("reimbursementItem", reimbursementItem);
                                            }

                                            // As with cancel, this entry is popped first, then the
                                            // document uploader replaces the container and is
                                            // recorded under "reimb_doc".
                                            FragmentManager manager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction ft = manager.beginTransaction();
                                            manager.popBackStack();
                                            Fragment f = new MyReimburseDocumentUploader();
                                            if (reimburseCategory != null)
                                                b.putSerializable("reimburseCategory", reimburseCategory);
                                            f.setArguments(b);
                                            ft.replace(R.id.container, f);
                                            ft.addToBackStack("reimb_doc");
                                            ft.commit();
                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());

                                        }
                                        break;
                                    // For failed or unauthorized replies the final status comes
                                    // from getResponseStatus. Statuses listed in
                                    // Config.EXCEPTTIONS open the exception view under their
                                    // upper-case name; any other status is shown as a snackbar.
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        status = GeneralFunctions.isAuthenticated(resultResponse);
                                        status = GeneralFunctions.getResponseStatus(resultResponse);
                                        if (Config.EXCEPTTIONS.contains(status))
                                            GeneralFunctions.showException(parentView, status.toUpperCase(), getActivity());
                                        else
                                            GeneralFunctions.showSnackbar(status, getView());
                                        break;
                                    // Any other status from isAuthenticated is treated as a failed
                                    // save.
                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                }

                            } catch (Exception e) {
                                // Reached on bad JSON or a message of the wrong type; the user
                                // sees the retry snackbar.
                                GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        /* This method handles server errors. These errors are network
                        errors or server side errors. http codes that are not level 200
                         */
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // Volley leaves networkResponse null when no reply arrived, as on
                                // a timeout or with no connection; that case shows the no-internet
                                // message. The loader is hidden on the line before so it still
                                // closes.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(parentView, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The error body is decoded as UTF-8 before its status is read.
                                String resultResponse = new String(error.networkResponse.data, "utf-8");
                                String status = "failed";
                                status = GeneralFunctions.isAuthenticated(resultResponse);
                                // An auth failure shows INVALID_USER and ends the handling;
                                // otherwise the status is checked against Config.EXCEPTTIONS.
                                if (status.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(parentView, "INVALID_USER", getActivity());
                                    return;
                                }
                                status = GeneralFunctions.getResponseStatus(resultResponse);
                                // An error status missing from Config.EXCEPTTIONS shows nothing
                                // more; only the loader has been hidden.
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(parentView, status.toUpperCase(), getActivity());
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    }) {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    String userId = session.getUniqueId();
                    String userName = session.getUserName();
                    String userPassword = session.getPassword();
                    String strPasswordExp = session.getPasswordExpiryDate();

                    // The user id is passed through aes_decrypt and the result is hashed with
                    // getSha2Hash; the hash is sent as "paramN".
                    String mSalt = GeneralFunctions.aes_decrypt(userId);
                    String hashedKey = GeneralFunctions.getSha2Hash(mSalt);

                    params.put("userid", userId);
                    params.put("username", userName);
                    params.put("passwd", userPassword);
                    params.put("expirydate", strPasswordExp);

                    params.put("institute", strVendor);
                    // Only the label's first character is sent: a button labelled "Yes" sends "Y".
                    params.put("hostel_availed", hostelValue.substring(0, 1));
                    params.put("bill_number", strBillNo);
                    params.put("bill_date", strBillDate);
                    params.put("amount", strAmount);
                    params.put("contact_number", strMobile);
                    params.put("description", strDescription);
                    params.put("code", reimbCode);

                    params.put("paramN", hashedKey);
                    params.put("version", "5");
                    return params;
                }

            };
            // Waits up to 30000 ms and makes zero retries, so Volley sends the form once; the
            // backoff multiplier has no effect without retries.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // add it to the RequestQueue
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // The loader is shown after queueing; the response and error listeners are what hide
            // it.
            GeneralFunctions.showLoader(rView, progressDialog, getActivity(),"Saving, please wait..");
        } catch (Exception ignored) {
        }

    }

    /**
     * First resets the four checked fields to a grey border, then tests them in order and stops at
     * the first failure, which gets a red border and an alert. Returns true only when every test
     * passes. Mobile and description are never checked.
     */
    private boolean validateFields() {
        boolean isValid = false;
        Calendar c = Calendar.getInstance();
        //format the date
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Today is formatted as dd/MM/yyyy so compareDates gets a string in the same
        // day/month/year order the date picker writes.
        String currDate = dateFormat.format(c.getTime()).toString();

        txtVendor.setBackgroundResource(R.drawable.grey_border);
        txtBillNo.setBackgroundResource(R.drawable.grey_border);
        txtBillDate.setBackgroundResource(R.drawable.grey_border);
        txtAmount.setBackgroundResource(R.drawable.grey_border);

        if (txtVendor.getText().length() == 0) {
            txtVendor.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter vendor name");
        } else if (txtBillNo.getText().length() == 0) {
            txtVendor.setBackgroundResource(R.drawable.grey_border);
            txtBillNo.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter bill no");
        } else if (txtBillDate.getText().length() == 0) {
            txtBillNo.setBackgroundResource(R.drawable.grey_border);
            txtBillDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter bill date");
        } else if (!GeneralFunctions.compareDates(txtBillDate.getText().toString(), currDate)) {
            txtBillDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Bill date cannot be greater than today.");
        } else if (!txtAmount.getText().toString().matches("[0-9]+([.][0-9]{1,2})?")) {
            txtAmount.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter valid amount");
        } else
            isValid = true;
        return isValid;
    }





    /*
        Shows a status dialog with an OK button
     */
    private  void  showStatusMessage(String message, String responseCode){
        Integer icon = android.R.drawable.ic_delete;
        if (responseCode.equals("error")){
            icon = android.R.drawable.ic_delete;
        }
        else{
            icon = R.drawable.ic_checkbox_checked;
        }
        AlertDialog.Builder dlgAlert;
        if(Build.VERSION.SDK_INT>=21)
            dlgAlert = new AlertDialog.Builder(getActivity());
        else
            dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setIcon(icon);
        dlgAlert.setTitle("Status");
        dlgAlert.setMessage(message);
        // OK only closes the dialog
        dlgAlert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dlgAlert.show();}

}
