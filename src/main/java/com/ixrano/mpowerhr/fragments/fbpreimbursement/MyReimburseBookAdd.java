/*
 * Implements the first step of a reimbursement claim: a form where the user enters vendor, bill
 * number, bill date, amount, mobile and description for a category passed in the fragment
 * arguments. onCreateView reads "reimburseCategory", takes its code and description, and routes
 * clicks on submit, cancel and the bill-date field to the fragment's own onClick. Submit runs
 * validateFields, asks for confirmation, then submitExpenseForm copies the fields into the str*
 * members and queues a multipart POST whose getParams reads those members. On a success reply the
 * form is replaced by MyReimburseDocumentUploader with the saved item; cancel goes back to
 * MyReimburseTypeDetails with the same category.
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
 * The fragment is its own click listener, so one onClick serves the submit button, the cancel
 * button and the bill-date field, and tells them apart by view id.
 */
public class MyReimburseBookAdd extends Fragment implements View.OnClickListener{

    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Created anew on each submit and shared with the response and error listeners, which hide it,
     * and with onDestroyView, which dismisses it if the view goes away while it is still showing.
     */
    public ProgressDialog progressDialog = null;
    public View rootView;
    /**
     * Endpoint that submitExpenseForm posts the form to.
     */
    public static String WEB_SERVICE_URL = "https://m.hrportal.example/index.php/api/ReimbApp/reimb_form";

    public EditText txtVendor;
    public EditText txtBillNo;
    public EditText txtBillDate;
    public EditText txtAmount;
    public EditText txtDescription;
    public EditText txtMobile;
    public LinearLayout ltButtons;
    public TextView txtHeader;

    /**
     * Snapshot of the form taken when the user submits; getParams reads these members later, when
     * the request body is built, rather than the live EditTexts. They stay null until the first
     * submit.
     */
    public String strVendor = null;
    public String strBillNo = null;
    public String strBillDate = null;
    public String strAmount = null;
    public String strDescription = null;
    public String strMobile = null;

    /**
     * Category code sent as the "code" parameter; it stays null when no category was passed in the
     * arguments.
     */
    public String  reimbCode = null;

    public PopupWindow popUpWindow;


    /**
     * Category received from the previous screen and forwarded unchanged to the uploader on
     * success, or back to the type details screen on cancel.
     */
    public ReimburseCategory reimburseCategory;

    /**
     * Shows a one-button status dialog; only a msgType exactly equal to "error" gets the delete
     * icon, and any other value gets the checked icon. A null msgType throws before the dialog is
     * built.
     */
    private void showStatusMessage(String message, String msgType)
    {
        Integer iconRes = 0 ;
        if(msgType.equals("error"))
        {
            iconRes = android.R.drawable.ic_delete;
        }else {
            iconRes = R.drawable.ic_checkbox_checked;
        }


        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity());
        } else
            builder = new AlertDialog.Builder(getActivity());

        builder.setIcon(iconRes)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Reads the form into the str* members, builds the POST, queues it, then shows the loader; the
     * outcome arrives later in one of the two listeners.
     */
    private void submitExpenseForm(View view){
        // On Lollipop and later the loader uses the app dialog theme.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        }
        else
            progressDialog = new ProgressDialog(getActivity());

        // An exception anywhere in this block, such as a missing view, is caught here, so nothing
        // is queued and no loader appears.
        try{
            // Held in finals so the callbacks can reach them after this method returns; appContext
            // is still usable for the toast if the fragment is detached when the reply arrives.
            final View formView = getView();
            final Context appContext = getActivity().getApplicationContext();

            // Assign the value for the variables
            txtVendor = (EditText ) getView().findViewById(R.id.txtVendor);
            strVendor = txtVendor.getText().toString();

            txtBillNo = (EditText) getView().findViewById(R.id.txtBillNo);
            strBillNo = txtBillNo.getText().toString();

            txtBillDate = (EditText) getView().findViewById(R.id.txtBillDate);
            // The picker writes day/month/year with unpadded numbers; GeneralFunctions.getDbDate
            // converts that text to the form sent as "bill_date".
            strBillDate = GeneralFunctions.getDbDate(txtBillDate.getText().toString());

            txtAmount = (EditText) getView().findViewById(R.id.txtAmount);
            strAmount = txtAmount.getText().toString();

            txtMobile = (EditText)getView().findViewById(R.id.txtMobile);
            strMobile = txtMobile.getText().toString();

            txtDescription = (EditText )getView().findViewById(R.id.txtDescription);
            strDescription = txtDescription.getText().toString();


            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {

                            // The success body is decoded with the platform default charset, while
                            // the error path below decodes as UTF-8.
                            String resultResponse = new String(response.data);
                            try {
                                // GeneralFunctions.isAuthenticated yields a status word that is
                                // lower-cased for the switch. A null result or any JSON problem
                                // falls through to the catch at the end, which shows the generic
                                // failure snackbar.
                                String isAuthenticated = GeneralFunctions.isAuthenticated(resultResponse);
                                Fragment fragment = null;
                                Bundle args = new Bundle();

                                switch(isAuthenticated.toLowerCase()) {

                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);

                                        JSONObject jsonObj = new JSONObject(resultResponse);
                                        String strMessage = (String)jsonObj.get("message");

                                        // Only a "message" equal to "success", ignoring case,
                                        // counts as saved; any other text shows the retry
                                        // snackbar.
                                        if (strMessage.equalsIgnoreCase("success")) {
                                            // When the fragment is no longer attached there is no
                                            // view for a snackbar and no activity to navigate
                                            // with, so the user only gets a toast.
                                            if (getActivity() == null) {
                                                Toast.makeText(appContext, "Record saved successfully.", Toast.LENGTH_LONG).show();
                                                break;
                                            }
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                            // If the reply cannot be turned into a
                                            // ReimbursementItem, the uploader still opens but
                                            // receives no "reimbursementItem" argument.
                                            ReimbursementItem reimbItem  = ReimbursementItem.fromJsonString(resultResponse,appContext);

                                            if(reimbItem != null) {
                                                // Marks the freshly saved claim with status "Y"
                                                // before it is passed to the uploader step.
                                                reimbItem.setCanApplyStatus("Y");
                                                args.putSerializable("reimbursementItem", reimbItem);
                                            }

                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            // The pop is queued before the replace transaction is
                                            // committed, so the top back-stack entry is removed
                                            // first and the uploader is then pushed under the name
                                            // "reimb_doc".
                                            fragmentManager.popBackStack();
                                            fragment = new MyReimburseDocumentUploader();

                                            if(reimburseCategory != null) {
                                                args.putSerializable("reimburseCategory", reimburseCategory);
                                            }

                                            fragment.setArguments(args);
                                            fragmentTransaction.replace(R.id.container, fragment);
                                            fragmentTransaction.addToBackStack("reimb_doc");
                                            fragmentTransaction.commit();

                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;
                                    // Both statuses share one path: the status text from
                                    // GeneralFunctions.getResponseStatus goes to showException in
                                    // upper case when Config.EXCEPTTIONS lists it, and otherwise
                                    // appears as a snackbar.
                                    case  "failed" :
                                    case  "unauthorized" :
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String strDecryptValue  = GeneralFunctions.isAuthenticated(resultResponse);
                                        String strStatus        = GeneralFunctions.getResponseStatus(resultResponse);

                                        if(Config.EXCEPTTIONS.contains(strStatus)){
                                            GeneralFunctions.showException(formView, strStatus.toUpperCase(), getActivity());
                                        }else {
                                            GeneralFunctions.showSnackbar(strStatus, getView());
                                        }
                                        break;
                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                }
                            }catch (Exception ex){
                                GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // A null networkResponse means no HTTP reply arrived, for example
                                // on a timeout or with no connection, so the no-internet message
                                // is shown.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(formView, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String responseBody = new String( error.networkResponse.data, "utf-8" );

                                // A "failed" status in an error body always maps to the
                                // INVALID_USER exception screen, before the general status lookup
                                // below.
                                if(GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed") ){
                                    GeneralFunctions.showException(formView, "INVALID_USER", getActivity());
                                    return;
                                }

                                String strStatus =  GeneralFunctions.getResponseStatus(responseBody);

                                // A status that Config.EXCEPTTIONS does not list produces no
                                // message here; the loader has already been hidden.
                                if(Config.EXCEPTTIONS.contains(strStatus)){
                                    GeneralFunctions.showException(formView, strStatus.toUpperCase(), getActivity());
                                }

                            }catch(Exception exception){
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    MySession session = new MySession(getActivity().getApplicationContext());

                    Map<String, String> params = new HashMap<String, String>();
                    // The stored session credentials go with every submission, alongside the form
                    // fields.
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());

                    // "paramN" carries the session unique id after GeneralFunctions.aes_decrypt
                    // and then GeneralFunctions.getSha2Hash.
                    String strEmployee_id = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

                    params.put("vendor", strVendor);
                    params.put("bill_number", strBillNo);
                    params.put("bill_date", strBillDate);
                    params.put("amount", strAmount);
                    params.put("contact_number", strMobile);
                    params.put("description", strDescription);
                    // A fixed file-name value; no file bytes are set among these parameters.
                    params.put("attachment_1_file_name", "image.jpg");
                    params.put("code", reimbCode);
                    params.put("paramN", strEmployee_id);
                    params.put("version", "5"); // Compatibility check
                     return params;
                }
            };

            // Volley Timeout and Retry policy
            volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The policy set just above gives one attempt of 30000 ms with zero retries, so a
            // timeout goes straight to the error listener instead of being resent.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(volleyMultipartRequest);

            // The loader is shown after queueing, and whichever listener runs first hides it.
            GeneralFunctions.showLoader(view, progressDialog, getActivity(), "Saving, please wait..");

        }catch(Exception ex){
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getActivity().setTitle("Details: Step 1 of 2");

        // The fragment expects arguments. A null bundle throws inside the try below, after
        // inflation, which skips the remaining view lookups and the listener wiring.
        Bundle bundle = this.getArguments();

        try {
            rootView = inflater.inflate(R.layout.fragment_reimburse_book_add, container, false);
            ltButtons = (LinearLayout)rootView.findViewById(R.id.ltButtons);

            // Retrieve the values from the previous fragment
            reimburseCategory = (ReimburseCategory)bundle.getSerializable("reimburseCategory");

            if(reimburseCategory !=null){
                // The code is taken once here and reused by every submit.
                reimbCode = reimburseCategory.getCode();
            }

            txtHeader = (TextView)rootView.findViewById(R.id.txtHeader);
            if(reimburseCategory != null) {
                String str =  reimburseCategory.getDescription();
                txtHeader.setText(reimburseCategory.getDescription());
            }

            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);

            txtVendor = (EditText )  rootView.findViewById(R.id.txtVendor);
            txtBillNo = (EditText) rootView.findViewById(R.id.txtBillNo);
            txtBillDate = (EditText) rootView.findViewById(R.id.txtBillDate);
            txtAmount = (EditText) rootView.findViewById(R.id.txtAmount);
            txtDescription = (EditText ) rootView.findViewById(R.id.txtDescription);
            txtMobile = (EditText) rootView.findViewById(R.id.txtMobile);

            (rootView.findViewById(R.id.btnSubmit)).setOnClickListener(this);
            (rootView.findViewById(R.id.btnCancelMe)).setOnClickListener(this);
            (rootView.findViewById(R.id.txtBillDate)).setOnClickListener(this);
        }catch(Exception ex){
        }

        // Makes the form fill its container whatever layout params the inflater assigned.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return  rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a loader from outliving its view when the user leaves while a
        // request is still pending.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /* Context is available only after on attach.
            *
    ***/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity a;
        if (context instanceof Activity){
           a=(Activity) context;
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, giving that field a red
     * border and showing one alert. It returns true only when vendor, bill number, bill date and
     * amount all pass; mobile and description are not checked.
     */
    private boolean validateFields(){

        // Must have bill date
        Calendar cal = Calendar.getInstance();
        // Today is formatted as dd/MM/yyyy so GeneralFunctions.compareDates can compare it with
        // the bill-date text.
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        String todayDate = sdf.format(cal.getTime());

        // All four checked fields go back to grey first, so a border left red by an earlier
        // attempt clears once that field is fixed.
        txtVendor.setBackgroundResource(R.drawable.grey_border);
        txtBillNo.setBackgroundResource(R.drawable.grey_border);
        txtBillDate.setBackgroundResource(R.drawable.grey_border);
        txtAmount.setBackgroundResource(R.drawable.grey_border);

        if(txtVendor.getText().length() == 0){
            txtVendor.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Please enter vendor name");
        } else if(txtBillNo.getText().length() == 0){
            txtVendor.setBackgroundResource(R.drawable.grey_border);

            txtBillNo.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Please enter bill no");

        }else if(txtBillDate.getText().length() == 0){
            txtBillNo.setBackgroundResource(R.drawable.grey_border);
            txtBillDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Please enter bill date");

        }else if(GeneralFunctions.compareDates(txtBillDate.getText().toString(),todayDate)==false) {
            txtBillDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Bill date cannot be greater than today.");
        }else if(txtAmount.getText().toString().matches("[0-9]+([.][0-9]{1,2})?")==false)
        {
            // The pattern allows digits with an optional dot and one or two decimals: "250",
            // "250.5" and "250.75" pass, while "250.", ".5", "250.123", "1,000" and "-3" fail.
            txtAmount.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Please enter valid amount");
        }
        else{
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        // A new PopupWindow is assigned on every click, whichever view was clicked.
        popUpWindow	= new PopupWindow(getActivity());

        Fragment fragment =null;

        // Today's year, month and day seed the date picker; Calendar.MONTH is zero-based, as the
        // picker expects.
        Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        try {
            final View mView = view;

            switch (view.getId()) {

                case R.id.txtBillDate:

                    // The clicked view is the bill-date EditText itself, and findViewById returns
                    // the view itself when its own id matches, so fromTxt is that field.
                    final EditText fromTxt = (EditText) view.findViewById(R.id.txtBillDate);

                    DatePickerDialog dialog =null;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener(){

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so one is added; the numbers are not
                                // zero-padded, so the field may hold a single-digit day or month.
                                fromTxt.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year); // This is done so that the actual form field is updated.
                            }
                        }, year, month, day);
                    } else {
                        // Code for Pre-lolipop devices.
                        dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                fromTxt.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, year, month, day);
                    }

                    dialog.setTitle( "Select date");
                    dialog.show();

                    break;
                case R.id.btnCancelMe:

                    // Cancel discards the form without saving: it pops the top back-stack entry,
                    // then opens MyReimburseTypeDetails with the same category under the name
                    // "reimb_dashboard".
                    GeneralFunctions.hideKeyboard(getActivity());
                    Bundle bDefaultValues = new Bundle();

                    FragmentManager fragmentManager3 = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction();
                    fragmentManager3.popBackStack();

                    fragment = new MyReimburseTypeDetails();
                    if(reimburseCategory != null) {
                        bDefaultValues.putSerializable("reimburseCategory", reimburseCategory);
                    }
                    fragment.setArguments(bDefaultValues);
                    fragmentTransaction3.replace(R.id.container, fragment);
                    fragmentTransaction3.addToBackStack("reimb_dashboard");
                    fragmentTransaction3.commit();

                    break;

                case R.id.btnSubmit:

                    // A failed validation has already shown its alert, so the click ends without
                    // the confirmation dialog.
                    if (validateFields()){
                        GeneralFunctions.hideKeyboard(getActivity());

                        android.support.v7.app.AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else
                            builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The clicked submit button is passed along so
                                        // submitExpenseForm can anchor the loader to it; choosing
                                        // "No" leaves the form unchanged.
                                        submitExpenseForm(mView);
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();

                    }
                    break;
            }


        } catch (final Exception e) {
        }
    }
}
