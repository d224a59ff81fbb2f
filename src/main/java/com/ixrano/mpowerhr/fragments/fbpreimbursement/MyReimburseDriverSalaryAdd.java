/*
 * Shows a two-dropdown reimbursement form for driver salary, loads its dropdown options from the
 * server, checks the entries and posts them as a multipart request. onCreateView binds the form
 * fields and listeners and then calls populateDrivers, which fills the driver and bill-period
 * spinners from one response. Picking an item in either spinner stores its code in
 * selectedQueryType or selectedBillPeriod. Those fields are later read by validateFields and by
 * the submit request's parameters. After a confirmed submit succeeds, the back stack is popped and
 * the container is replaced by MyReimburseDocumentUploader with the returned item. The
 * reimburseCategory read from the arguments is passed on to every fragment this screen opens.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.theartofdev.edmodo.cropper.CropImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is the listener for both spinners and for the submit, cancel and bill-date clicks;
 * onItemSelected and onClick use the view id to tell the sources apart.
 */
public class MyReimburseDriverSalaryAdd extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Endpoint that submitExpenseForm posts the form to; it is a public static field, so any code
     * can change it for every instance.
     */
    public static String WEB_SERVICE_URL = "https://m.staffportal.example/index.php/api/ReimbApp/reimb_form";
    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    public Uri mCropImageUri;
    public CropImageView mCropImageView;
    public EditText txtBillNo;
    public EditText txtBillDate;
    public EditText txtDescription;
    public EditText txtAmount;
    public EditText txtMobile;
    public TextView txtHeader;
    public LinearLayout ltButtons;
    public MyReimburseDriverSalaryAdd myFragment;
    public View rootView;
    public ReimburseCategory reimburseCategory;
    public PopupWindow popUpWindow;
    public ProgressDialog progressDialog = null;
    /**
     * Holds the parsed server rows for whichever dropdown populateDrivers built last; each parse
     * replaces it.
     */
    public ArrayList<Driver> dropdownTypes = new ArrayList<Driver>();
    /**
     * List behind the spinner being built; populateDrivers gives each spinner its own list object.
     */
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    public DropdownList currentDropdownItem = new DropdownList();
    public Spinner spinner = null;
    public Spinner spinner1 = null;
    /**
     * Code of the chosen driver; it stays null until onItemSelected fires for the driver spinner,
     * and validateFields rejects null as well as "0".
     */
    public String selectedQueryType;
    /**
     * Starts at the placeholder code "0", so the bill-period check fails until a real period is
     * picked.
     */
    public String selectedBillPeriod = "0";
    /**
     * Copied from the category's code in onCreateView and sent as the "code" parameter on submit;
     * it stays null when no category was passed.
     */
    public String reimbCode = null;
    public String strBillNo = null;
    public String strBillDate = null;
    public String strAmount = null;
    public String strDescription = null;
    public String strMobile = null;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one has to
     * exist even though it is empty.
     */
    public MyReimburseDriverSalaryAdd() {

    }

    /**
     * Fetches the driver list and the bill periods in one POST and builds an adapter for each
     * spinner from the "result" object. Each adapter starts with a "Please select" item whose code
     * is "0". The view argument is used only as the anchor for error messages.
     */
    private void populateDrivers(final View view){
        MySession session = null;
        String userName = "";
        String password = "";
        String prtExpiryDate = "";
        String emp_unique_id = "";
        String param = "";
        try {

            // Credentials are read from the session here, and copied into final locals below so
            // the anonymous request can use them in getParams.
            session = new MySession(getActivity().getApplicationContext());
            userName = session.getUserName();
            emp_unique_id = session.getUniqueId();
            password = session.getPassword();
            prtExpiryDate = session.getPasswordExpiryDate();
            // paramN is getSha2Hash applied to the aes_decrypt result of the session unique id;
            // the submit request computes the same value.
            String aesDecrypt = GeneralFunctions.aes_decrypt(session.getUniqueId());
            param = GeneralFunctions.getSha2Hash(aesDecrypt);
            // The placeholder list is built here before the request and rebuilt again inside the
            // success handler.
            dropdownItems = new ArrayList<DropdownList>();
            currentDropdownItem = new DropdownList(0, "Please select", "0");
            dropdownItems.add(currentDropdownItem);
            final String finalUserName = userName;
            final String finalPassword = password;
            final String finalPrtExpiryDate = prtExpiryDate;
            final String finalEmp_unique_id = emp_unique_id;
            final String finalParam = param;
            // Runs on the Volley callback thread of the main looper, so the spinner adapters can
            // be set directly inside onResponse.
            StringRequest request = new StringRequest(Request.Method.POST, "https://m.staffportal.example/index.php/api/ReimbApp/get_reimb_subform_master", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObj;
                        // The status from isAuthenticated is compared in lower case. "failed" and
                        // "unauthorized" show INVALID_USER, and any other status than "success"
                        // leaves both spinners as they were.
                        String str_status = GeneralFunctions.isAuthenticated(response);
                        switch (str_status.toLowerCase()) {
                            case "success":
                                jsonObj = new JSONObject(response);
                                JSONObject response_result = jsonObj.getJSONObject("result");

                                // Positions count from 1 after the placeholder at 0. With two
                                // drivers, for example, the items are 0 "Please select", 1 first
                                // driver, 2 second driver.
                                int currentIndex = 0;
                                dropdownItems = new ArrayList<DropdownList>();
                                currentDropdownItem = new DropdownList(0, "Please select", "0");
                                dropdownItems.add(currentDropdownItem);

                                try {
                                    // If "driver_details" is missing or fails to parse, the empty
                                    // catch below skips the loop, and the spinner still gets an
                                    // adapter holding only the placeholder.
                                    JSONArray driver_details = response_result.getJSONArray("driver_details");
                                    dropdownTypes = Driver.fromJson(driver_details);

                                    // Each Driver row supplies its id as the item code and its
                                    // name as the label; onItemSelected later reads that code.
                                    for (int i = 0; i < dropdownTypes.size(); i++) {
                                        currentIndex++;

                                        Driver dropdownType = dropdownTypes.get(i);
                                        String code = dropdownType.getId();
                                        String name = dropdownType.getName();
                                        currentDropdownItem = new DropdownList(currentIndex, name, code);
                                        dropdownItems.add(currentDropdownItem);
                                    }
                                } catch (Exception ex) {
                                }
                                // The adapter keeps a reference to this list, so the list must not
                                // be changed after this point.
                                ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
                                adapter.setDropDownViewResource(R.layout.dropdown_item);
                                spinner.setAdapter(adapter);

                                // A fresh list object is needed because the driver adapter still
                                // refers to the old one. Appending bill periods to it would mix
                                // them into the driver spinner.
                                dropdownItems = new ArrayList<DropdownList>();
                                currentDropdownItem = new DropdownList(0, "Please select", "0");
                                dropdownItems.add(currentDropdownItem);

                                try {
                                    // Bill periods are parsed with the same Driver.fromJson, so
                                    // each row's id and name become the period code and label.
                                    dropdownTypes = null;
                                    JSONArray bill_period = response_result.getJSONArray("bill_period");
                                    dropdownTypes = Driver.fromJson(bill_period);

                                    // Numbering starts again so that the bill-period items also
                                    // run from 1 after their own placeholder.
                                    currentIndex = 0;
                                    for (int i = 0; i < dropdownTypes.size(); i++) {
                                        currentIndex++;

                                        Driver dropdownType = dropdownTypes.get(i);
                                        String code = dropdownType.getId();
                                        String name = dropdownType.getName();
                                        currentDropdownItem = new DropdownList(currentIndex, name, code);
                                        dropdownItems.add(currentDropdownItem);
                                    }
                                } catch (Exception ex) {
                                }

                                // As with the drivers, a missing or unparsable "bill_period" array
                                // leaves this spinner with only the placeholder, which makes
                                // validateFields stop at the bill-period check.
                                ArrayAdapter<DropdownList> adapter1 = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
                                adapter1.setDropDownViewResource(R.layout.dropdown_item);
                                spinner1.setAdapter(adapter1);
                                break;

                            // Both statuses fall through to the same INVALID_USER message.
                            case "failed":
                            case "unauthorized":
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }

                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // networkResponse is null when no response arrived, such as on a timeout.
                        // That case is reported with the no-internet message.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 and passed through the same status
                        // helpers as a normal response.
                        String errorString = new String(error.networkResponse.data, "utf-8");
                        String str_status = GeneralFunctions.isAuthenticated(errorString);
                        if (str_status.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        // Only messages listed in Config.EXCEPTTIONS are shown. Any other server
                        // message leaves the screen without feedback.
                        String errMessage = GeneralFunctions.getResponseStatus(errorString);
                        if(Config.EXCEPTTIONS.contains(errMessage)){
                            GeneralFunctions.showException(view, errMessage.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    // These parameters are built when Volley prepares the request body, from
                    // values captured when populateDrivers ran.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", finalEmp_unique_id);
                    params.put("username", finalUserName);
                    params.put("expirydate", finalPrtExpiryDate);
                    // The fixed "DRIVER" code selects the master data for this form, unlike the
                    // submit request, which sends reimbCode.
                    params.put("code", "DRIVER");
                    params.put("passwd", finalPassword);
                    params.put("paramN", finalParam);
                    params.put("version", "5");

                    return params;
                }
            };
            // A 30 second timeout with zero retries, so each request is tried only once.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);

        } catch (Exception ex) {
        }
    }

    /**
     * Shows a dialog with one OK button. The msgType value "error" gives the delete icon and any
     * other value gives the checked-box icon.
     */
    private void showStatusMessage(String strMessage, String msgType){
        Integer iconType = android.R.drawable.ic_delete;
        if(msgType.equals("error")){
            iconType = android.R.drawable.ic_delete;
        }else{
            iconType = R.drawable.ic_checkbox_checked;
        }

        AlertDialog.Builder alertDialogBuilder = null;
        if (Build.VERSION.SDK_INT >= 21) {
            alertDialogBuilder = new AlertDialog.Builder(getActivity());
        } else {
            alertDialogBuilder = new AlertDialog.Builder(getActivity());
        }

        alertDialogBuilder.setIcon(iconType).setTitle("Status").setMessage(strMessage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                }).show();
    }

    /**
     * Reads the five text fields into the str fields, queues a multipart POST with them and the
     * spinner codes, and then shows the loader. The view argument is passed only to showLoader.
     */
    private void submitExpenseForm(final View view) {
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            // The form view and application context are captured now, so the callbacks can still
            // use them if the fragment later loses its activity.
            final View formView = getView();
            // The callbacks use the application context so the success toast can still be shown
            // after the fragment is detached.
            final Context appContext = getActivity().getApplicationContext();

            txtBillNo = (EditText) getView().findViewById(R.id.txtBillNo);
            strBillNo = txtBillNo.getText().toString();

            txtBillDate = (EditText) getView().findViewById(R.id.txtBillDate);
            strBillDate = txtBillDate.getText().toString();
            // The text typed as day/month/year is converted by getDbDate before sending, while
            // validateFields checks the unconverted text.
            strBillDate = GeneralFunctions.getDbDate(strBillDate);

            txtAmount = (EditText) getView().findViewById(R.id.txtAmount);
            strAmount = txtAmount.getText().toString();

            txtMobile = (EditText) getView().findViewById(R.id.txtMobile);
            strMobile = txtMobile.getText().toString();

            txtDescription = (EditText) getView().findViewById(R.id.txtDescription);
            strDescription = txtDescription.getText().toString();

            // Volley delivers this callback on the main thread, so it can navigate the fragment
            // manager directly.
            final VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    // The body is decoded with the platform default charset, unlike the error
                    // path, which uses UTF-8.
                    String result = new String(response.data);
                    try {
                        ReimbursementItem item = null;
                        String str_status = GeneralFunctions.isAuthenticated(result);
                        Bundle arguments = new Bundle();

                        switch (str_status.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);

                                JSONObject jsonObj = new JSONObject(result);
                                String messageStatus = (String) jsonObj.get("message");
                                // The outer status can be "success" while the "message" field
                                // reports something else; only "success" in both places counts as
                                // saved.
                                if (messageStatus.equalsIgnoreCase("success")) {
                                    // A detached fragment has no activity or view, so only a toast
                                    // on the saved application context is shown and the navigation
                                    // is skipped.
                                    if (getActivity() == null) {
                                        Toast.makeText(appContext, "Record saved successfully.", Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                    GeneralFunctions.showSnackbar("Record saved successfully.", getView());

                                    // The parsed item is marked with can-apply status "Y" and
                                    // passed to the uploader; if parsing gives null, the uploader
                                    // gets only the category.
                                    item = ReimbursementItem.fromJsonString(result, appContext);
                                    if (item != null) {
                                        item.setCanApplyStatus("Y");
                                        arguments.putSerializable("reimbursementItem", item);
                                    }

                                    // popBackStack is asynchronous and is queued before this
                                    // transaction's commit. The form entry is therefore removed
                                    // first, and the uploader is then added under "reimb_doc".
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    fm.popBackStack();

                                    Fragment fragment = new MyReimburseDocumentUploader();
                                    if (reimburseCategory != null) {
                                        arguments.putSerializable("reimburseCategory", reimburseCategory);
                                    }
                                    fragment.setArguments(arguments);

                                    ft.replace(R.id.container, fragment);
                                    ft.addToBackStack("reimb_doc");
                                    ft.commit();
                                } else {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                }
                                break;
                            // Server messages listed in Config.EXCEPTTIONS get the exception
                            // display, and any other message is shown as a plain alert.
                            case "failed":
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.isAuthenticated(result);
                                String errorString = GeneralFunctions.getResponseStatus(result);
                                if (Config.EXCEPTTIONS.contains(errorString)) {
                                    GeneralFunctions.showException(formView, errorString.toUpperCase(), getActivity());
                                } else {
                                    GeneralFunctions.showAlert(getActivity(), errorString);
                                }
                                break;
                            // Any status other than success, failed or unauthorized hides the
                            // loader and shows the generic retry message.
                            default:
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                        }
                    } catch (Exception ex) {
                        // This catch covers JSON and navigation errors after the loader may
                        // already be hidden; it only shows the retry snackbar.
                        GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // The loader is hidden before any branch, so every outcome of a network
                        // error clears it.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(formView, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String errorString = new String(error.networkResponse.data, "utf-8");
                        String str_status = GeneralFunctions.isAuthenticated(errorString);
                        // Only "failed" is mapped to INVALID_USER here; other statuses fall
                        // through to the Config.EXCEPTTIONS check.
                        if (str_status.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(formView, "INVALID_USER", getActivity());
                            return;
                        }

                        String errMessage = GeneralFunctions.getResponseStatus(errorString);
                        if (Config.EXCEPTTIONS.contains(errMessage)) {
                            GeneralFunctions.showException(formView, errMessage.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Session values are read fresh when the body is built, not captured at submit
                    // time as in populateDrivers.
                    final MySession session = new MySession(getActivity().getApplicationContext());
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());

                    final String emp_unique_id = session.getUniqueId();
                    String aesDecrypt = GeneralFunctions.aes_decrypt(emp_unique_id);
                    String sha2Hash = GeneralFunctions.getSha2Hash(aesDecrypt);

                    // The two spinner codes come from onItemSelected. validateFields has already
                    // rejected "0" and null for both before this request can be made.
                    params.put("driver_dropdown", selectedQueryType);
                    params.put("bill_number", strBillNo);
                    params.put("bill_date", strBillDate);
                    params.put("bill_period", selectedBillPeriod);
                    params.put("amount", strAmount);
                    params.put("contact_number", strMobile);
                    params.put("description", strDescription);
                    // Forwards the category code taken from the arguments. This is what ties the
                    // submission to the category shown in the header.
                    params.put("code", reimbCode);
                    params.put("paramN", sha2Hash);
                    params.put("version", "5");

                    return params;
                }
            };
            // Zero retries means a save that times out is not sent a second time by Volley.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);

            // The loader appears after the request is queued. The success, failure, other-status and
            // error paths hide it.
            GeneralFunctions.showLoader(view, progressDialog, getActivity(), "Saving, please wait..");
        } catch (Exception ex) {
        }
    }

    /**
     * Checks run in this order and stop at the first failure. Every field checked is first reset to grey,
     * and the failing field gets a red border.
     */
    private boolean validateFields() {
        // The else-if chain leaves proceed false on the first failed check, so only the first
        // problem is reported per tap.
        boolean proceed = false;
        Calendar calendar = Calendar.getInstance();
        // Today's date is formatted as dd/MM/yyyy so that compareDates gets the same
        // day/month/year layout the picker writes.
        SimpleDateFormat mdformat = new SimpleDateFormat("dd/MM/yyyy");
        String strDate =  mdformat.format(calendar.getTime());
        txtBillNo.setBackgroundResource(R.drawable.grey_border);
        txtBillDate.setBackgroundResource(R.drawable.grey_border);
        txtAmount.setBackgroundResource(R.drawable.grey_border);
        txtDescription.setBackgroundResource(R.drawable.grey_border);
        // The driver check runs before any field check and marks no field red, because a spinner
        // carries no border.
        if(selectedQueryType == null || selectedQueryType.equals("0")){
            GeneralFunctions.showAlert(getActivity(), "Please select a driver or add new");
        }else if(txtBillNo.getText().length() == 0){
            txtBillNo.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter receipt no");
        }else if(txtBillDate.getText().length() == 0){
            txtBillNo.setBackgroundResource(R.drawable.grey_border);
            txtBillDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter receipt date");
        }else if(!GeneralFunctions.compareDates(txtBillDate.getText().toString(), strDate)){
            txtBillNo.setBackgroundResource(R.drawable.grey_border);
            txtBillDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Bill date cannot be greater than today.");
        }else if(selectedBillPeriod.equals("0")){
            GeneralFunctions.showAlert(getActivity(), "Please select bill period");
        }else if (!txtAmount.getText().toString().matches("[0-9]+([.][0-9]{1,2})?")){
            txtBillDate.setBackgroundResource(R.drawable.grey_border);
            txtAmount.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter valid amount");
        }else if(txtDescription.getText().length() == 0){
            txtAmount.setBackgroundResource(R.drawable.grey_border);
            txtDescription.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter description");
        }else{
            proceed = true;
        }

        return proceed;
    }

    /**
     * Opens MyReimburseDriverAdd in the same container and forwards the category. The form's
     * current entries are not passed on.
     */
    public void btnAddClicked(View view){
        Bundle arguments = new Bundle();

        try {
            Fragment fragment = new MyReimburseDriverAdd();
            if (reimburseCategory != null) {
                arguments.putSerializable("reimburseCategory", reimburseCategory);
            }
            fragment.setArguments(arguments);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            FragmentActivity activity = this.getActivity();
            // The pop is queued before the commit below, so the current entry is removed first and
            // the driver-add screen then replaces it.
            activity.getSupportFragmentManager().popBackStack();
            transaction.addToBackStack(null);
            transaction.commit();
        }catch (ClassCastException e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity=(Activity) context;
        }
    }

    /**
     * Routes clicks by view id: submit validates and asks for confirmation, cancel returns to
     * MyReimburseTypeDetails, and the bill-date field opens a date picker set to today.
     */
    @Override
    public void onClick(final View view) {
        popUpWindow = new PopupWindow(getActivity());
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Bundle arguments = new Bundle();

        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    // Nothing is sent unless validation passes and the user then answers Yes; No
                    // simply closes the dialog.
                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());

                        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = null;
                        if (Build.VERSION.SDK_INT >= 21) {
                            alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity(),
                                    R.style.MyDialogTheme);
                        } else {
                            alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        }

                        alertDialogBuilder.setIcon(R.drawable.ic_checkbox_checked).setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The clicked submit button is passed on and only ends up
                                        // as the loader's anchor view.
                                        submitExpenseForm(view);
                                    }
                                }).setNegativeButton("No", null).show();
                    }
                    break;
                // Cancel pops this form and opens the category details under the "reimb_dashboard"
                // back-stack name, keeping the category when one was passed in.
                case R.id.btnCancelMe:
                    GeneralFunctions.hideKeyboard(getActivity());
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    fm.popBackStack();

                    Fragment fragment = new MyReimburseTypeDetails();
                    if (reimburseCategory != null) {
                        arguments.putSerializable("reimburseCategory", reimburseCategory);
                    }
                    fragment.setArguments(arguments);
                    ft.replace(R.id.container, fragment);
                    ft.addToBackStack("reimb_dashboard");
                    ft.commit();
                    break;
                case R.id.txtBillDate:
                    // The clicked view is the date field itself, and View.findViewById returns the
                    // view when its own id matches.
                    final EditText txtBillDate = ((EditText) view.findViewById(R.id.txtBillDate));
                    DatePickerDialog dialogDate = null;
                    if (Build.VERSION.SDK_INT >= 21) {
                        dialogDate = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(android.widget.DatePicker datePicker, int i, int i1, int i2) {
                                // The month from the picker is zero-based, hence the +1. Day and
                                // month are not zero-padded, so day 5 and month index 2 give text
                                // that starts "5/3/" followed by the year.
                                txtBillDate.setText(i2 + "/" + (i1 + 1) + "/" + i);
                            }

                        }, year, month, day);
                    } else {
                        dialogDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(android.widget.DatePicker datePicker, int i, int i1, int i2) {
                                txtBillDate.setText(i2 + "/" + (i1 + 1) + "/" + i);
                            }

                        }, year, month, day);
                    }
                    dialogDate.setTitle("Select date");
                    dialogDate.show();
                    break;
            }
        }catch (Exception ex) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the activity title, then inflates the form and reads the category from the fragment
        // arguments.
        getActivity().setTitle("Details: Step 1 of 2");
        Bundle arguments = getArguments();

        try {
            // Inflated without attaching to the container; the fragment manager adds the returned
            // view itself.
            rootView = inflater.inflate(R.layout.fragment_reimburse_driver_salary_add, container, false);
            ltButtons = (LinearLayout) rootView.findViewById(R.id.ltButtons);

            // Without "reimburseCategory" the header stays empty; the listeners, spinners and
            // driver request below are still set up.
            reimburseCategory = (ReimburseCategory)arguments.getSerializable("reimburseCategory");
            if(reimburseCategory != null) {
                reimbCode = reimburseCategory.getCode();
            }

            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            if(reimburseCategory != null) {
                txtHeader.setText(reimburseCategory.getDescription());
            }

            // btnAdd uses its own listener instead of the shared onClick and sends rootView to
            // btnAddClicked.
            rootView.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnAddClicked(rootView);
                }
            });

            // Form data
            txtBillNo = (EditText) rootView.findViewById(R.id.txtBillNo);
            txtBillDate = (EditText) rootView.findViewById(R.id.txtBillDate);
            txtAmount = (EditText) rootView.findViewById(R.id.txtAmount);
            txtDescription = (EditText) rootView.findViewById(R.id.txtDescription);
            txtMobile = (EditText) rootView.findViewById(R.id.txtMobile);

            // Submit, cancel and the date field all go through this fragment's onClick.
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancelMe).setOnClickListener(this);
            rootView.findViewById(R.id.txtBillDate).setOnClickListener(this);

            // Listeners are set before populateDrivers queues its request, so the selection that
            // follows each adapter being set updates the stored codes.
            spinner = (Spinner)rootView.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);

            spinner1 = (Spinner)rootView.findViewById(R.id.ddlBillPeriod);
            spinner1.setOnItemSelectedListener(this);
            // The request is queued at the end of view creation; until it answers, both spinners
            // have no adapter.
            populateDrivers(rootView);

        }catch (Exception ex){
        }
        // The layout params are forced to fill the parent on both axes whatever the container
        // supplies.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * A loader still showing when the view is torn down is dismissed, so no dialog window is left
     * attached to an activity that is going away.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Stores the code of the selected item for the spinner that fired; selecting the placeholder
     * stores "0".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch (parent.getId()) {
                case R.id.ddlQueryType:
                    DropdownList dropdownList = (DropdownList) spinner.getSelectedItem();
                    // The selected item is read from the spinner rather than from position, so the
                    // value is always the DropdownList's code.
                    selectedQueryType = dropdownList.code;
                    break;

                case R.id.ddlBillPeriod:
                    dropdownList = (DropdownList) spinner1.getSelectedItem();
                    // This updates selectedBillPeriod, which validateFields checks and the submit
                    // sends as "bill_period".
                    selectedBillPeriod = dropdownList.code;
                    break;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
