/*
 * Shows step one of a telephone-bill reimbursement form, then sends it to the server. When the
 * view is created, the fragment reads a ReimburseCategory from its arguments and starts a request
 * that fills the bill-period spinner. The user fills the text fields and picks the bill date in a
 * dialog. Submit runs validateFields, asks for confirmation, and posts the form with
 * submitExpenseForm; on success it swaps in MyReimburseDocumentUploader. The category code, the
 * spinner selection held in selectedBillPeriod, and the str* snapshots taken just before posting
 * are the shared state that both requests' getParams read.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleyMultipartRequest;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.Driver;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.ReimburseCategory;
import com.ixrano.mpowerhr.objects.ReimbursementItem;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReimburseTelephoneAdd extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Endpoint that submitExpenseForm posts the filled form to; the bill-period lookup in
     * populateBillPeriod uses a separate hard-coded address.
     */
    public static String WEB_SERVICE_URL = "https://m.reimbursement-service.example/index.php/api/ReimbApp/reimb_form";
    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE=1;
    public PopupWindow popUpWindow;
    public LinearLayout ltButtons;
    public ProgressDialog progressDialog = null;
    public View rootView;
    public EditText txtVendor,txtTelephone,txtBillNo,txtBillDate,txtAmount,txtDescription,txtMobile;
    public TextView txtHeader;
    /**
     * Snapshots of the form fields, taken in submitExpenseForm just before the request is queued.
     * The request's getParams reads them when Volley builds the body, not from the widgets.
     */
    public String strTelephone=null,strVendor=null,strBillNo=null,strBillDate=null,strAmount=null,strDescription=null,strMobile=null;
    public String imgScreenshot=null;
    /**
     * Amount rule applied with String.matches, so the whole text must fit: "120", "120.5" and
     * "120.50" pass, while "120.", ".5", "1,200" and "120.505" fail.
     */
    public String regExp="[0-9]+([.][0-9]{1,2})?";
    public ReimburseCategory reimburseCategory;
    /**
     * Category code copied from the arguments and sent as "code" in both the bill-period lookup
     * and the form submission; it stays null when no category was passed.
     */
    public String reimbCode=null;
    public ArrayList<Driver> dropdownTypes = new ArrayList<Driver>();
    /**
     * Spinner items; index 0 is always the "Please select" placeholder, and server entries follow
     * it.
     */
    public List<DropdownList> billPeriods = new ArrayList();
    public DropdownList currentDropdownItem = new DropdownList();
    public Spinner spinner=null;
    /**
     * "0" is the placeholder's value and doubles as "nothing chosen", which validateFields
     * rejects; it changes only when the spinner reports a selection.
     */
    public String selectedBillPeriod="0";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity = (Activity) context;
        }
    }

    /**
     * Builds the form: it inflates the layout, picks up the optional category, binds the fields,
     * wires the click and selection listeners, and starts loading bill periods. Any exception
     * while doing so is reported with an alert instead of crashing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("Details: Step 1 of 2");
        // Arguments are optional; without them reimburseCategory stays null, the header keeps its
        // layout text, and reimbCode stays null.
        Bundle bundle = this.getArguments();
        try {
            rootView = inflater.inflate(R.layout.fragment_reimburse_telephone_add, container, false);
            ltButtons = (LinearLayout) rootView.findViewById(R.id.ltButtons);
            if (bundle != null) {
                reimburseCategory = (ReimburseCategory) bundle.getSerializable("reimburseCategory");
            }
            if (reimburseCategory != null) {
                reimbCode = reimburseCategory.getCode();
            }
            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            if (reimburseCategory != null) {
                txtHeader.setText(reimburseCategory.getDescription());
            }
            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            txtVendor = (EditText) rootView.findViewById(R.id.txtVendor);
            txtTelephone = (EditText) rootView.findViewById(R.id.txtTelephone);
            txtBillNo = (EditText) rootView.findViewById(R.id.txtBillNo);
            txtBillDate = (EditText) rootView.findViewById(R.id.txtBillDate);
            txtAmount = (EditText) rootView.findViewById(R.id.txtAmount);
            txtDescription = (EditText) rootView.findViewById(R.id.txtDescription);
            txtMobile = (EditText) rootView.findViewById(R.id.txtMobile);

            // Submit, cancel and the bill-date field all route to this fragment's onClick, which
            // tells them apart by view id.
            View submit = rootView.findViewById(R.id.btnSubmit);
            submit.setOnClickListener(this);

            View btnCancel = rootView.findViewById(R.id.btnCancelMe);
            btnCancel.setOnClickListener(this);

            txtBillDate.setOnClickListener(this);
            spinner = (Spinner) rootView.findViewById(R.id.ddlBillPeriod);
            spinner.setOnItemSelectedListener(this);

            // Starts an asynchronous request. The spinner receives its adapter only when a
            // successful response arrives, so until then no period can be chosen and
            // selectedBillPeriod stays "0".
            populateBillPeriod(rootView);

        }catch(Exception e){
            GeneralFunctions.showAlert(getActivity(), "Problem while loading the form. Try again");
        }

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    /**
     * Closes the loader if a submission is still running, so the dialog does not outlive the
     * form's view.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Only the bill-period spinner is handled. Its selected item's code becomes
     * selectedBillPeriod, so choosing the placeholder sets it back to "0". Exceptions are
     * swallowed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch (parent.getId()) {
                case R.id.ddlBillPeriod:
                    // Reads the item from the spinner itself rather than from position, so the
                    // value always matches what the spinner currently shows.
                    selectedBillPeriod = ((DropdownList) spinner.getSelectedItem()).code;
                    break;
            }
        }catch(Exception e){}
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Single handler for cancel, submit and bill-date clicks, switched on the clicked view's id.
     * Any exception raised while handling a click is swallowed.
     */
    @Override
    public void onClick(final View view) {

        popUpWindow = new PopupWindow(getActivity());

        // Today's year, month and day become the date picker's initial selection.
        final Calendar cal = Calendar.getInstance();
        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        int mDay = cal.get(Calendar.DAY_OF_MONTH);

        try {
            switch (view.getId()) {

                // Cancel pops the current back-stack entry and opens MyReimburseTypeDetails in the
                // same container, passing the category back so that screen shows the same
                // reimbursement type.
                case R.id.btnCancelMe:
                    GeneralFunctions.hideKeyboard(getActivity());
                    Bundle bundle = new Bundle();
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    fm.popBackStack();
                    Fragment reimbTypeDetails = new MyReimburseTypeDetails();
                    if (reimburseCategory != null) {
                        bundle.putSerializable("reimburseCategory", reimburseCategory);
                    }
                    reimbTypeDetails.setArguments(bundle);
                    ft.replace(R.id.container, reimbTypeDetails);
                    // Records the new screen under "reimb_dashboard" so the back button can leave
                    // it.
                    ft.addToBackStack("reimb_dashboard");
                    ft.commit();

                    break;

                // Nothing is sent unless validateFields passes and the user then confirms with
                // Yes. The clicked button is handed on to submitExpenseForm, which passes it to
                // the loader.
                case R.id.btnSubmit:
                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        android.support.v7.app.AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new android.support.v7.app.AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
                        } else {
                            builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        submitExpenseForm(view);
                                    }

                                })
                                .setNegativeButton("No", null)
                                .show();
                    }

                    break;

                // Opens a date picker that starts on today and writes the chosen date into the
                // bill-date field; the themed dialog is used from Lollipop onward.
                case R.id.txtBillDate:
                    // The clicked view is the bill-date EditText, so findViewById on it returns
                    // that same view.
                    final EditText billDateEditText = (EditText) view.findViewById(R.id.txtBillDate);

                    DatePickerDialog mDatePicker = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mDatePicker = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                                // DatePicker months are zero-based, hence the +1. For example, day
                                // 5 with month index 2 in year Y is written as "5/3/Y", without
                                // zero padding.
                                int month = selectedmonth + 1;
                                String chosenDate = selectedday + "/" + month + "/" + selectedyear;
                                billDateEditText.setText(chosenDate);
                            }
                        }, mYear, mMonth, mDay);
                    } else {
                        mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                                int month = selectedmonth + 1;
                                String chosenDate = selectedday + "/" + month + "/" + selectedyear;
                                billDateEditText.setText(chosenDate);
                            }
                        }, mYear, mMonth, mDay);
                    }
                    mDatePicker.setTitle("Select date");
                    mDatePicker.show();
                    break;



            }
        }catch (Exception e){}
    }

    private void showStatusMessage(String message, String type){
        int imgID = (type.equals("error") ? Integer.valueOf(android.R.drawable.ic_delete) : Integer.valueOf(R.drawable.ic_checkbox_checked));
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setIcon(imgID)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }

                })
                .show();
    }

    /**
     * Snapshots the fields, builds a multipart POST with session credentials and form values,
     * queues it, and shows a loader. The response listener decides between moving on to document
     * upload and reporting an error.
     */
    private void submitExpenseForm (View view){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        }else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {
            // The view and the application context are captured before the request is queued, so
            // the callbacks reuse these references rather than fetching them again.
            final View currentView = getView();
            final Context context=getActivity().getApplicationContext();
            txtVendor = (EditText) getView().findViewById(R.id.txtVendor);
            strVendor = txtVendor.getText().toString();

            txtTelephone = (EditText) getView().findViewById(R.id.txtTelephone);
            strTelephone = txtTelephone.getText().toString();

            txtBillNo = (EditText) getView().findViewById(R.id.txtBillNo);
            strBillNo = txtBillNo.getText().toString();

            txtBillDate = (EditText) getView().findViewById(R.id.txtBillDate);
            strBillDate = txtBillDate.getText().toString();
            // The displayed bill date is converted with GeneralFunctions.getDbDate before sending,
            // so the server gets that form rather than the "d/M/yyyy" text in the field.
            strBillDate = GeneralFunctions.getDbDate(strBillDate);

            txtAmount = (EditText) getView().findViewById(R.id.txtAmount);
            strAmount = txtAmount.getText().toString();

            txtMobile = (EditText) getView().findViewById(R.id.txtMobile);
            strMobile = txtMobile.getText().toString();

            txtDescription = (EditText) getView().findViewById(R.id.txtDescription);
            strDescription = txtDescription.getText().toString();

            // Server replies come back as raw bytes through NetworkResponse; getParams below
            // supplies the form fields.
            VolleyMultipartRequest jsonObjectRequest = new VolleyMultipartRequest(
                    Request.Method.POST,
                    WEB_SERVICE_URL,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            // The body is decoded with the platform default charset here, while
                            // the error path decodes as UTF-8.
                            String resStr = new String(response.data);
                            try {

                                // GeneralFunctions.isAuthenticated classifies the reply; it is
                                // lower-cased so "success", "failed" and "unauthorized" match
                                // whatever case the helper returns.
                                String isAuthenticatedString = GeneralFunctions.isAuthenticated(resStr);

                                Bundle bundle = new Bundle();
                                String strMessage = "";

                                switch (isAuthenticatedString.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // A successful authentication does not mean the record was
                                        // saved, so the JSON "message" field is checked
                                        // separately.
                                        JSONObject jsonResponse = new JSONObject(resStr);
                                        String responseMessage = (String) jsonResponse.get("message");

                                        if (responseMessage.equalsIgnoreCase("success")) {

                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());

                                            ReimbursementItem reimbursementItem = ReimbursementItem.fromJsonString(resStr, context);

                                            if(reimbursementItem != null){
                                                // The saved item is marked "Y" for can-apply before
                                                // it goes to the uploader, and it is left out of the
                                                // bundle when it cannot be parsed.
                                                reimbursementItem.setCanApplyStatus("Y");
                                                bundle.putSerializable("reimbursementItem",reimbursementItem);
                                            }

                                            FragmentManager fm = getActivity().getSupportFragmentManager();
                                            FragmentTransaction ft = fm.beginTransaction();
                                            // Leaves this form's back-stack entry and opens
                                            // MyReimburseDocumentUploader, step two, with the
                                            // saved item and the category, recorded under
                                            // "reimb_doc".
                                            fm.popBackStack();
                                            Fragment reimbDoc = new MyReimburseDocumentUploader();

                                            if (reimburseCategory != null) {
                                                bundle.putSerializable("reimburseCategory", reimburseCategory);
                                            }
                                            reimbDoc.setArguments(bundle);
                                            ft.replace(R.id.container, reimbDoc);
                                            ft.addToBackStack("reimb_doc");
                                            ft.commit();

                                        }else{
                                            strMessage = "Problem while saving the record. Try again";
                                            GeneralFunctions.showSnackbar(strMessage, getView());
                                        }

                                        break;
                                    // For both failure statuses the server's status code is looked
                                    // up. Codes in Config.EXCEPTTIONS get the exception screen
                                    // under the upper-cased code, and any other code is shown as a
                                    // plain alert.
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        isAuthenticatedString = GeneralFunctions.isAuthenticated(resStr);
                                        String code = GeneralFunctions.getResponseStatus(resStr);
                                        if (Config.EXCEPTTIONS.contains(code)) {
                                            GeneralFunctions.showException(currentView, code.toUpperCase(), getActivity());
                                        } else {
                                            GeneralFunctions.showAlert(getActivity(),code);
                                        }
                                        break;


                                }
                            } catch (Exception e) {
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // A null networkResponse means no HTTP reply arrived at all, which
                                // is reported as having no internet.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(currentView, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // HTTP error bodies are decoded as UTF-8 and then classified the
                                // same way as normal replies.
                                String addReimbErrorResponse = new String(error.networkResponse.data, "utf-8");

                                String isAuthenticatedString = GeneralFunctions.isAuthenticated(addReimbErrorResponse);

                                // An authentication failure is shown as INVALID_USER, whatever
                                // status code the body carries.
                                if (isAuthenticatedString.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(currentView, "INVALID_USER", getActivity());
                                    return;
                                }
                                // Remaining errors are shown only when their status code is in
                                // Config.EXCEPTTIONS; any other code leaves just the loader
                                // hidden.
                                String code = GeneralFunctions.getResponseStatus(addReimbErrorResponse);
                                if (Config.EXCEPTTIONS.contains(code)) {
                                    GeneralFunctions.showException(currentView, code.toUpperCase(), getActivity());
                                }
                            } catch (Exception ex) {
                            }

                        }
                    }

            ) {
                // Builds the request body when Volley sends it: the session identity fields, a
                // hashed key, then the form values from the str* snapshots and selectedBillPeriod.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    MySession session = new MySession(getActivity().getApplicationContext());
                    //get and send user_id
                    String user_id = session.getUniqueId();
                    params.put("userid", user_id);

                    //get and send username
                    String username = session.getUserName();
                    params.put("username", username);

                    //get and send user password
                    String password = session.getPassword();
                    params.put("passwd", password);

                    //get and send user password expiry
                    String passwordExpiry = session.getPasswordExpiryDate();
                    params.put("expirydate", passwordExpiry);

                    //Hashed key
                    String decryptedStr = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    // paramN is the SHA-2 hash of the session unique id after
                    // GeneralFunctions.aes_decrypt; populateBillPeriod derives it the same way.
                    String paramN = GeneralFunctions.getSha2Hash(decryptedStr);
                    params.put("paramN", paramN);

                    params.put("provider", strVendor);
                    params.put("provider_number", strTelephone);
                    params.put("bill_number", strBillNo);
                    params.put("bill_date", strBillDate);
                    // The period is sent as the code of the selected spinner item, not its label.
                    params.put("bill_period", selectedBillPeriod);
                    params.put("amount", strAmount);
                    params.put("contact_number", strMobile);
                    params.put("description", strDescription);
                    // "code" carries the reimbursement category code, and "version" is sent as the
                    // fixed value "5" in both requests.
                    params.put("code", reimbCode);

                    params.put("version", "5");


                    return params;
                }
            };

            // 30-second timeout with zero retries, so the POST is sent only once even if it times
            // out.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(jsonObjectRequest);

            // The loader is shown after queuing; every listener path that reaches a handled status
            // hides it through GeneralFunctions.hideLoader.
            GeneralFunctions.showLoader(view,progressDialog,getActivity(),"Saving, please wait..");
        }catch(Exception e){}
    }

    /**
     * Checks fields in a fixed order (vendor, telephone, bill number, bill period, bill date, date
     * not after today, amount) and stops at the first failure. It shows one alert and a red border
     * and returns true only when all pass; mobile and description are not checked.
     */
    private boolean validateFields(){

        boolean valid = false;

        final Calendar mCalendar = Calendar.getInstance();
        final String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(mCalendar.getTime());

        // Borders are reset first, so a field marked red on an earlier attempt is cleared once it
        // becomes valid.
        txtVendor.setBackgroundResource(R.drawable.grey_border);
        txtTelephone.setBackgroundResource(R.drawable.grey_border);
        txtBillNo.setBackgroundResource(R.drawable.grey_border);
        txtBillDate.setBackgroundResource(R.drawable.grey_border);
        txtAmount.setBackgroundResource(R.drawable.grey_border);

        if(txtVendor.getText().length() == 0)
        {
            txtVendor.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Please enter vendor name");
        }else if(txtTelephone.getText().length() == 0)
        {
            txtVendor.setBackgroundResource(R.drawable.grey_border);
            txtTelephone.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Please enter Mobile/Telephone no");
        }else if(txtBillNo.getText().length() == 0)
        {
            txtTelephone.setBackgroundResource(R.drawable.grey_border);
            txtBillNo.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Please enter bill no");
        }else if(selectedBillPeriod.equals("0"))
        {

            // The spinner has no border to mark, so a missing period is reported by the alert
            // alone.
            GeneralFunctions.showAlert(getActivity(),"Please select bill period");
        }else if(txtBillDate.getText().length() == 0)
        {
            txtBillNo.setBackgroundResource(R.drawable.grey_border);
            txtBillDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Please enter bill date");
        }else if(!GeneralFunctions.compareDates(txtBillDate.getText().toString(),currentDate)){
            // GeneralFunctions.compareDates gets the field text and today's date formatted as
            // dd/MM/yyyy; a false result is reported as the bill date being later than today.
            txtBillDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Bill date cannot be greater than today.");
        }else if(!txtAmount.getText().toString().matches(regExp)){
            // Empty text also fails here, because the pattern needs at least one digit.
            txtAmount.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Please enter valid amount");
        }else{
            // Reached only when every check above has passed.
            valid = true;
        }

        return valid;
    }

    /**
     * Fetches bill periods for the current category and fills the spinner with a placeholder
     * followed by one entry per server record. Failures are shown through
     * GeneralFunctions.showException, and exceptions are swallowed.
     */
    private void populateBillPeriod(final View view) {

        try{

            // Session values are read once here and captured as finals, so getParams sends what
            // the session held when the request was built.
            Context context = getActivity().getApplicationContext();
            MySession session = new MySession(context);
            final String userName = session.getUserName();
            final String password = session.getPassword();
            final String passwordExpiry = session.getPasswordExpiryDate();
            final String accessKey = session.getUniqueId();

            // Same derivation of paramN as in the submission request: decrypt the unique id, then
            // take its SHA-2 hash.
            String decryptedStr = GeneralFunctions.aes_decrypt(accessKey);
            final String paramN = GeneralFunctions.getSha2Hash(decryptedStr);


            // A placeholder-only list is built at once, but it is not shown until a successful
            // response attaches an adapter.
            billPeriods = new ArrayList();
            currentDropdownItem = new DropdownList(0, "Please select", "0");
            billPeriods.add(currentDropdownItem);

            // StringRequest hands the listener the decoded body as text. The body carries the
            // category code, so the periods returned belong to that category.
            StringRequest jsonObjectRequest = new StringRequest(
                    Request.Method.POST,
                    "https://m.reimbursement-service.example/index.php/api/ReimbApp/get_reimb_subform_master",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String isAuthenticatedString = GeneralFunctions.isAuthenticated(response);

                                JSONObject jsonResponse = null;

                                // Only "success" fills the spinner; "failed" and "unauthorized"
                                // both show INVALID_USER, and any other status changes nothing.
                                switch (isAuthenticatedString.toLowerCase()) {
                                    case "success":
                                        jsonResponse = new JSONObject(response);
                                        jsonResponse = jsonResponse.getJSONObject("result");
                                        // The list is rebuilt from scratch with the placeholder
                                        // first, so each successful response replaces the periods
                                        // rather than adding to them.
                                        billPeriods = new ArrayList();
                                        currentDropdownItem = new DropdownList(0, "Please select", "0");
                                        JSONArray billPreiod = jsonResponse.getJSONArray("bill_period");
                                        billPeriods.add(currentDropdownItem);
                                        dropdownTypes = null;
                                        dropdownTypes = Driver.fromJson(billPreiod);
                                        Integer intInc = 0;
                                        // Each Driver parsed from "result" → "bill_period" becomes
                                        // a DropdownList with a running index starting at 1 (after
                                        // the placeholder's 0), its name as the label and its id
                                        // as the code. For example, two records give indices 1 and
                                        // 2.
                                        for (int i = 0; i < dropdownTypes.size(); i++) {
                                            intInc++;
                                            Driver objDrp = dropdownTypes.get(i);
                                            String id = objDrp.getId();
                                            String code = objDrp.getName();

                                            currentDropdownItem = new DropdownList(intInc, code, id);
                                            billPeriods.add(currentDropdownItem);
                                        }

                                        // ArrayAdapter shows each DropdownList through toString(),
                                        // using the same dropdown_item layout for the closed and
                                        // open spinner.
                                        ArrayAdapter<DropdownList> spinnerAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, billPeriods);
                                        spinnerAdapter.setDropDownViewResource(R.layout.dropdown_item);
                                        spinner.setAdapter(spinnerAdapter);

                                        break;
                                    // Both failure statuses are treated as an invalid user.
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                }

                            } catch (Exception ex) {
                            }

                        }

                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {

                                // Same error flow as the submission: no reply means no internet,
                                // an authentication failure means INVALID_USER, and other codes
                                // are shown only if listed in Config.EXCEPTTIONS.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String responseError = new String(error.networkResponse.data, "utf-8");
                                String isAuthenticatedString = GeneralFunctions.isAuthenticated(responseError);

                                if (isAuthenticatedString.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }

                                String code = GeneralFunctions.getResponseStatus(responseError);
                                if (Config.EXCEPTTIONS.contains(code)) {
                                    GeneralFunctions.showException(view, code.toUpperCase(), getActivity());
                                }

                            } catch (Exception ex) {
                            }
                        }
                    }

            ) {
                // Sends the credentials captured above, the same hashed key, and the category code
                // as "code", so the server can return the periods for that category.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", accessKey);
                    params.put("username", userName);
                    params.put("code", reimbCode);
                    params.put("passwd", password);
                    params.put("expirydate", passwordExpiry);
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    return params;
                }
            };

            // 30-second timeout with no retries, matching the submission request.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(jsonObjectRequest);
        }catch(Exception e){}
    }
}
