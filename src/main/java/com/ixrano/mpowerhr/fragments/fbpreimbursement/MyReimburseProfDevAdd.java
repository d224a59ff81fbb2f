/*
 * Collects a reimbursement bill's vendor, bill number, date, amount, contact number and
 * description in a form and posts them as a multipart request. onCreateView inflates the form and
 * reads the reimbursement category from the fragment arguments. onClick validates the fields, asks
 * for confirmation and calls submitExpenseForm. That method copies the field text into string
 * fields, which getParams later reads back through the static getters when Volley builds the
 * request body. A successful save replaces this fragment with MyReimburseDocumentUploader,
 * carrying the saved item and the category. Cancel goes to MyReimburseTypeDetails, and server or
 * network failures end in GeneralFunctions alerts or exception screens.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
 * Registered in onCreateView as the click listener for the submit button, the cancel button and
 * the bill date field, so one onClick handles all three by view id.
 */
public class MyReimburseProfDevAdd extends Fragment implements View.OnClickListener {

    public LinearLayout ltButtons;
    public TextView txtHeader;
    /**
     * Comes from the "reimburseCategory" argument, and may stay null when no arguments were
     * passed. When set, it supplies reimbCode and the header text, and it is handed on to
     * whichever fragment replaces this one.
     */
    public ReimburseCategory reimburseCategory;

    /**
     * Endpoint that the multipart POST built in submitExpenseForm is sent to.
     */
    public static String WEB_SERVICE_URL =  "https://api.company.example/index.php/api/ReimbApp/reimb_form";

    public EditText txtVendor;
    public EditText txtBillNo;
    public EditText txtBillDate;
    public EditText txtAmount;
    public EditText txtDescription;
    public EditText txtMobile;

    public PopupWindow popUpWindow;

    public View rootView;

    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

    public MyReimburseProfDevAdd() { }

    public ProgressDialog progressDialog = null;

    /**
     * These fields hold the form values as they were when submit was confirmed, not live text.
     * getParams reads them through the static getters below, so they must be filled before the
     * request is queued. reimbCode is the exception: onCreateView sets it from the category, and
     * it stays null if there is none.
     */
    public String strVendor = null;
    public String strBillNo = null;
    public String strBillDate = null;
    public String strAmount = null;
    public String strDescription = null;
    public String strMobile = null;
    public String reimbCode = null;

    /**
     * The type "error" picks the system delete icon, and any other value picks the checked icon.
     * The OK button only closes the dialog.
     */
    private void showStatusMessage(String strMessage, String strType) {
        Integer iIcon;
        if (strType.equals("error")) {
            iIcon = android.R.drawable.ic_delete;
        } else {
            iIcon = R.drawable.ic_checkbox_checked;
        }

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setIcon(iIcon)
                .setTitle("Status")
                .setMessage(strMessage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .show();
    }

    /**
     * The progress dialog is created first so both response listeners can hide it through the
     * shared field. Next the current text of every field is captured into the str* fields. Then a
     * POST request is built, queued on the VolleySingleton queue and the loader is shown. Any
     * exception in this setup is swallowed, so no request is sent and no loader appears.
     */
    private void submitExpenseForm(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            final View rootView = getView();
            final Context context = getActivity().getApplicationContext();
            txtVendor = (EditText) getView().findViewById(R.id.txtVendor);
            strVendor = txtVendor.getText().toString();

            txtBillNo = (EditText) getView().findViewById(R.id.txtBillNo);
            strBillNo = txtBillNo.getText().toString();

            txtBillDate = (EditText) getView().findViewById(R.id.txtBillDate);
            strBillDate = txtBillDate.getText().toString();
            // Only the value sent to the server is converted with GeneralFunctions.getDbDate. The
            // text field keeps the picker's day/month/year text.
            strBillDate = GeneralFunctions.getDbDate(strBillDate);

            txtAmount = (EditText) getView().findViewById(R.id.txtAmount);
            strAmount = txtAmount.getText().toString();

            txtMobile = (EditText) getView().findViewById(R.id.txtMobile);
            strMobile = txtMobile.getText().toString();

            txtDescription = (EditText) getView().findViewById(R.id.txtDescription);
            strDescription = txtDescription.getText().toString();

            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            Bundle bundle = new Bundle();
                            final String strBackStack = "reimb_doc";
                            // The body is parsed twice: isAuthenticated picks the branch, and then
                            // the same text is read again as JSON for the message.
                            String strResponse = new String(response.data);
                            try {
                                String isAuthenticated = GeneralFunctions.isAuthenticated(strResponse);
                                // The result is lowercased, so the case labels match whatever case
                                // the server uses. A result matching none of the labels runs no
                                // branch.
                                switch(isAuthenticated.toLowerCase()) {
                                    case "success":
                                        //Its successful authentication.
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String responseMessage;

                                        JSONObject jResponseObject = new JSONObject(strResponse);
                                        // The cast assumes "message" holds a string. Any other
                                        // type, or a missing key, throws, and the catch below
                                        // swallows it.
                                        responseMessage = (String) jResponseObject.get("message");

                                        // Only the message text "success" counts as a saved
                                        // record. Any other message keeps this form open with the
                                        // retry snackbar, and the entered values are kept.
                                        if(responseMessage.equalsIgnoreCase("success")) {
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                            // The saved item is marked with can-apply status "Y"
                                            // before being passed on, and it is added to the
                                            // bundle only when the response parsed into an item.
                                            ReimbursementItem reimbRecord = ReimbursementItem.fromJsonString(strResponse, context);
                                            if(reimbRecord != null) {
                                                reimbRecord.setCanApplyStatus("Y");
                                                bundle.putSerializable("reimbursementItem", reimbRecord);
                                            }

                                            FragmentManager fManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fTra = fManager.beginTransaction();
                                            // The current back stack entry is popped before the
                                            // uploader replaces the container. The new transaction
                                            // then adds its own entry named "reimb_doc", so Back
                                            // from the uploader does not return to this filled
                                            // form.
                                            fManager.popBackStack();

                                            Fragment fragment = new MyReimburseDocumentUploader();
                                            if(reimburseCategory != null) {
                                                bundle.putSerializable("reimburseCategory", reimburseCategory);
                                            }
                                            fragment.setArguments(bundle);
                                            fTra.replace(R.id.container, fragment);
                                            fTra.addToBackStack(strBackStack);
                                            fTra.commit();
                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;

                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        isAuthenticated = GeneralFunctions.isAuthenticated(strResponse);
                                        String strStatus = GeneralFunctions.getResponseStatus(strResponse);
                                        // Statuses listed in Config.EXCEPTTIONS open the full
                                        // exception screen with the status in upper case. Any
                                        // other status is shown as a plain alert.
                                        if(Config.EXCEPTTIONS.contains(strStatus))
                                            GeneralFunctions.showException(rootView, strStatus.toUpperCase(), getActivity());
                                        else
                                            GeneralFunctions.showAlert(getActivity(), strStatus);
                                        break;
                                }
                            } catch (Exception ex) {}
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // networkResponse is null when no HTTP response arrived, for
                                // example on a timeout. The loader is then hidden and the
                                // no-internet message shown.
                                GeneralFunctions.hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String strResponse = new String(error.networkResponse.data, "utf-8");

                                String isAuthenticated = GeneralFunctions.isAuthenticated(strResponse);
                                // A "failed" authentication shows INVALID_USER. The status check
                                // below is then skipped, so a listed status cannot raise a second
                                // exception screen.
                                if (isAuthenticated.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                                    return;
                                }
                                String strStatus = GeneralFunctions.getResponseStatus(strResponse);
                                if(Config.EXCEPTTIONS.contains(strStatus))
                                    GeneralFunctions.showException(rootView, strStatus.toUpperCase(), getActivity());
                            } catch (Exception ex) {}
                        }
                    })
            {
                // Volley calls getParams when it builds the request body, after submitExpenseForm
                // has filled the str* fields. The fields are reached through the static getters
                // with the outer instance, because the anonymous request subclass is a different
                // object.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    MySession session;
                    session = new MySession(getActivity().getApplicationContext());

                    // The session credentials are sent with every submission, so the server checks
                    // identity on this request itself.
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());

                    // paramN is the session unique id passed through GeneralFunctions.aes_decrypt
                    // and then getSha2Hash. The same session value is also sent raw as userid.
                    String strKey = session.getUniqueId();
                    strKey = GeneralFunctions.aes_decrypt(strKey);
                    strKey = GeneralFunctions.getSha2Hash(strKey);
                    // The vendor field's text is sent under the key "institute".
                    params.put("institute", getVendor(MyReimburseProfDevAdd.this));
                    params.put("bill_number", getBillNo(MyReimburseProfDevAdd.this));
                    params.put("bill_date", getBillDate(MyReimburseProfDevAdd.this));
                    params.put("amount", getAmount(MyReimburseProfDevAdd.this));
                    params.put("contact_number", getMobile(MyReimburseProfDevAdd.this));
                    params.put("description", getDescription(MyReimburseProfDevAdd.this));
                    params.put("attachment_1_file_name", "image.jpg");
                    params.put("code", getReimbCode(MyReimburseProfDevAdd.this));
                    params.put("paramN", strKey);
                    params.put("version", "5");
                    return params;
                }
            };
            // The timeout is 30000 ms with 0 retries, so each confirmed submit sends the POST at
            // most once. A timeout reaches the error listener with no network response.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(multipartRequest);
            // The loader is shown only after queueing, and both listeners hide it through the
            // progressDialog field.
            GeneralFunctions.showLoader(view, progressDialog, getActivity(), "Saving, please wait..");
        } catch (Exception ex) {}
    }

    /**
     * Static accessors used only from getParams, each returning the snapshot field of the given
     * instance.
     */
    public static String getVendor(MyReimburseProfDevAdd obj) { return obj.strVendor; }

    public static String getBillNo(MyReimburseProfDevAdd obj) { return obj.strBillNo; }

    public static String getBillDate(MyReimburseProfDevAdd obj) { return obj.strBillDate; }

    public static String getAmount(MyReimburseProfDevAdd obj) { return obj.strAmount; }

    public static String getMobile(MyReimburseProfDevAdd obj) { return obj.strMobile; }

    public static String getDescription(MyReimburseProfDevAdd obj) { return obj.strDescription; }

    public static String getReimbCode(MyReimburseProfDevAdd obj) { return obj.reimbCode; }

    private void submitFor(View view) {
        submitExpenseForm(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    /**
     * All four checked fields are reset to a grey border first, so only the field that fails ends
     * with a red border. Checks run in this order and stop at the first failure: vendor empty,
     * bill number empty, bill date empty, bill date later than today, then amount format.
     * Description and mobile are not checked.
     */
    private boolean validateFields() {
        //Get the date today and validate with the entered date.
        Calendar c = Calendar.getInstance();
        // Today is formatted as dd/MM/yyyy and compared with the picker text by
        // GeneralFunctions.compareDates. A false result is treated as a future bill date.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = df.format(c.getTime());

        txtVendor.setBackgroundResource(R.drawable.grey_border);
        txtBillNo.setBackgroundResource(R.drawable.grey_border);
        txtBillDate.setBackgroundResource(R.drawable.grey_border);
        txtAmount.setBackgroundResource(R.drawable.grey_border);

        if (txtVendor.getText().length() == 0) {
            txtVendor.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter vendor name");
            return false;
        }
        else if (txtBillNo.getText().length() == 0) {
            txtVendor.setBackgroundResource(R.drawable.grey_border);
            txtBillNo.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter bill no");
            return false;
        }
        else if (txtBillDate.getText().length() == 0) {
            txtBillNo.setBackgroundResource(R.drawable.grey_border);
            txtBillDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter bill date");
            return false;
        }
        else if(GeneralFunctions.compareDates(txtBillDate.getText().toString(), formattedDate) == false) {
            txtBillDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Bill date cannot be greater than today.");
            return false;
        }
        else if(!txtAmount.getText().toString().matches("[0-9]+([.][0-9]{1,2})?")) {
            txtAmount.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter valid amount");
            return false;
        }

        return true;
    }

    /**
     * A new PopupWindow is stored on every click, and today's year, month and day are read up
     * front to seed the date picker.
     */
    @Override
    public void onClick(View v) {
        popUpWindow = new PopupWindow(getActivity());
        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        try {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    // Validation runs before the confirmation dialog, so the dialog only appears
                    // for a form that passed every check. Only the Yes button starts the request,
                    // and No just closes the dialog.
                    if(validateFields() == true) {
                        GeneralFunctions.hideKeyboard(getActivity());

                        android.support.v7.app.AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // v is the submit button, and submitExpenseForm passes it
                                        // on to showLoader.
                                        submitFor(v);
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;

                case R.id.btnCancelMe:
                    GeneralFunctions.hideKeyboard(getActivity());

                    final String strBackStack = "reimb_dashboard";
                    Bundle bundle = new Bundle();

                    // Cancel pops this form's back stack entry and puts MyReimburseTypeDetails in
                    // the container under the entry "reimb_dashboard". The category is handed back
                    // when it is known, and the typed values are dropped.
                    FragmentManager fManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fTra = fManager.beginTransaction();
                    fManager.popBackStack();

                    Fragment fragment = new MyReimburseTypeDetails();
                    if(reimburseCategory != null) {
                        bundle.putSerializable("reimburseCategory", reimburseCategory);
                    }
                    fragment.setArguments(bundle);

                    fTra.replace(R.id.container, fragment);
                    fTra.addToBackStack(strBackStack);
                    fTra.commit();
                    break;

                case R.id.txtBillDate:
                    // v is the bill date field itself, and View.findViewById returns the view when
                    // its own id matches, so strDate is the clicked field.
                    final EditText strDate = (EditText) v.findViewById(R.id.txtBillDate);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Both branches build the same picker seeded with today; only the themed
                        // constructor differs. The listener's month is zero-based, so one is
                        // added: day 5 with month index 2 is written as "5/3/" plus the year, with
                        // no zero padding.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        strDate.setText(dayOfMonth + "/"
                                                + (monthOfYear + 1) + "/" + year);
                                    }
                                }, year, month, day);
                        datePickerDialog.setTitle("Select date");
                        datePickerDialog.show();
                    } else {
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        strDate.setText(dayOfMonth + "/"
                                                + (monthOfYear + 1) + "/" + year);
                                    }
                                }, year, month, day);
                        datePickerDialog.setTitle("Select date");
                        datePickerDialog.show();
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {}
    }

    /**
     * The category from the arguments is read before the header is set, so the header shows the
     * category description, and reimbCode is taken from it for getParams.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("Details: Step 1 of 2");

        final Bundle intentBundle = getArguments();
        try {
            // If inflation or any lookup throws, the catch swallows it. rootView is then still
            // used below, so an inflation failure surfaces there rather than inside the try.
            rootView = inflater.inflate(R.layout.fragment_reimburse_profdev_add, container, false);
            ltButtons = (LinearLayout) rootView.findViewById(R.id.ltButtons);

            if(intentBundle != null) {
                reimburseCategory = (ReimburseCategory)intentBundle.getSerializable("reimburseCategory");
            }
            if(reimburseCategory != null) {
                reimbCode = reimburseCategory.getCode();
            }

            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            if(reimburseCategory != null) {
                txtHeader.setText(reimburseCategory.getDescription());
            }

            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            txtVendor = (EditText) rootView.findViewById(R.id.txtVendor);
            txtBillNo = (EditText) rootView.findViewById(R.id.txtBillNo);
            txtBillDate = (EditText) rootView.findViewById(R.id.txtBillDate);
            txtAmount = (EditText) rootView.findViewById(R.id.txtAmount);
            txtDescription = (EditText) rootView.findViewById(R.id.txtDescription);
            txtMobile = (EditText) rootView.findViewById(R.id.txtMobile);
            // The date field gets a click listener, so tapping it opens the picker through
            // onClick.
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancelMe).setOnClickListener(this);
            rootView.findViewById(R.id.txtBillDate).setOnClickListener(this);
        } catch (Exception ex) {}
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // An open loader is dismissed when the view goes away, so the dialog does not outlive the
        // fragment's window while a request is still pending.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }
}
