/*
 * Lets the user fill in a vehicle maintenance reimbursement claim and send it to the server.
 * onCreateView reads the reimbursement category from the arguments, wires the buttons and the bill
 * date field to onClick, and calls populateVehicles to fill the vehicle spinner; onItemSelected
 * then keeps the chosen vehicle's code. Submit runs validateFields and asks for confirmation.
 * submitMaintenance then copies the field texts into the str fields before queueing a multipart
 * POST, and its getParams reads those fields. A success reply replaces this screen with the
 * document uploader, while cancel and add replace it with other reimbursement screens.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.annotation.TargetApi;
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
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.QueryType;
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

/**
 * The fragment is its own click and item-selected listener, so onClick and onItemSelected each
 * serve several views and choose what to do by switching on the view id.
 */
@SuppressWarnings("unused")
public class MyReimburseMaintAdd extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    TextView txtHeader;
    EditText txtBillNo,txtBillDate,txtAmount,txtDescription,txtMobile;
    View rootView;
    PopupWindow popUpWindow;
    LinearLayout ltButtons;
    /**
     * Category passed in through the arguments; it is forwarded in every bundle this fragment
     * builds, and its code becomes reimbCode.
     */
    private ReimburseCategory reimburseCategory;
    MyReimburseMaintAdd myFragment;
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Endpoint that submitMaintenance posts the claim to; it is static and not final, so every
     * instance shares the same value.
     */
    public static String WEB_SERVICE_URL = "https://mobile.portal.example/index.php/api/ReimbApp/reimb_form";
    /**
     * Created anew for each submission and kept in a field so that both response handlers and
     * onDestroyView can dismiss it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Snapshot of the form values taken in submitMaintenance; Volley calls getParams only after
     * the request is queued, so these must be filled before queueing.
     */
    String strBillNo=null,strBillDate=null,strAmount=null,strDescription=null,strMobile=null;
    private ArrayList<QueryType> queryTypes = new ArrayList<QueryType>();
    /**
     * Rebuilt by populateVehicles; position 0 always holds the "Please select" placeholder.
     */
    private List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    private DropdownList currentDropdownItem = new DropdownList();
    private Spinner spinner = null;
    /**
     * "0" means no vehicle is chosen, which matches the placeholder's code, so validateFields
     * blocks submission until a real vehicle is picked; reimbCode stays null when no category was
     * passed.
     */
    String selectedQueryType = "0",reimbCode=null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            Activity activity =(Activity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Opens MyReimburseVehicleAdd with "addform" set to "MAINT" and the current category,
     * replacing this form in the container.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public void btnAddClicked(View view)
    {
        Bundle bundle = new Bundle();
        try
        {
            Fragment fragment = new MyReimburseVehicleAdd();
            bundle.putString("addform", "MAINT");
            if (reimburseCategory != null)
            {
                bundle.putSerializable("reimburseCategory", reimburseCategory);
            }

            fragment.setArguments(bundle);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment);

            // The pop is queued before the commit, so the newest back stack entry is removed
            // before the new one is added and the back stack depth stays the same instead of
            // growing with each switch.
            getActivity().getSupportFragmentManager().popBackStack();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        catch (ClassCastException e)
        {

        }
    }

    @Override
    public void onClick(View view) {
        popUpWindow = new PopupWindow(getActivity());

        // Today's date is used as the initial selection of the bill date picker.
        Calendar cal = Calendar.getInstance();
        int year =cal.get( Calendar.YEAR );
        int month = cal.get( Calendar.MONTH);
        int day=cal.get(Calendar.DAY_OF_MONTH);

        try
        {
            switch (view.getId())
            {
                // Cancel hides the keyboard and returns to MyReimburseTypeDetails with the same
                // category, using the same pop-then-add sequence as btnAddClicked.
                case R.id.btnCancelMe:{
                    GeneralFunctions.hideKeyboard(getActivity());
                    Bundle bundle = new Bundle();
                    Fragment fragment = new MyReimburseTypeDetails();
                    if (reimburseCategory!=null)
                    {
                        bundle.putSerializable("reimburseCategory",reimburseCategory);
                    }

                    fragment.setArguments(bundle);

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container, fragment);
                    getActivity().getSupportFragmentManager().popBackStack();
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    break;
                }
                case R.id.txtBillDate:{
                    // view is the clicked field itself; findViewById on a view returns that view
                    // when its own id matches, so billDateView is the bill date EditText, made
                    // final so the listener can capture it.
                    final EditText billDateView = (EditText) view.findViewById(R.id.txtBillDate);
                    DatePickerDialog datePickerDialog;
                    // The custom dialog theme is applied only on API 21 and above; older devices
                    // get the default picker style.
                    if (Build.VERSION.SDK_INT >= 21) {
                        datePickerDialog = new DatePickerDialog(getActivity(),R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // The picker's month is zero-based, hence the +1; the text is
                                // day/month/year without zero padding, so day 5 in month index 2
                                // is written as "5/3/" followed by the year.
                                billDateView.setText(day+"/"+(month + 1)+"/"+year);
                            }
                        }, year,month,day);
                    }

                    else {
                        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                billDateView.setText(day+"/"+(month + 1)+"/"+year);
                            }
                        }, year,month,day);
                    }

                    datePickerDialog.setTitle("Select date");
                    datePickerDialog.show();
                    break;
                }
                // Nothing is sent unless validateFields passes and the user then taps "Yes"; "No"
                // only closes the dialog.
                case R.id.btnSubmit:{
                    if (validateFields())
                    {
                        GeneralFunctions.hideKeyboard(getActivity());
                        android.support.v7.app.AlertDialog.Builder alertDialog;
                        if (Build.VERSION.SDK_INT >= 21)
                        {
                            alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
                        }else
                        {
                            alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        }

                        alertDialog
                                .setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,int which) {
                                        // view here is the submit button, which submitMaintenance
                                        // passes on to showLoader.
                                        submitMaintenance(view);
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
                }
            }
        }
        catch (Exception ex){

        }
    }

    /**
     * Shows a one-button status dialog; type "error" swaps in the delete icon, any other type
     * keeps the check mark, and type must not be null because equals is called on it.
     */
    private void showStatusMessage(String message,String type){

        Integer icon = R.drawable.ic_checkbox_checked;

        if (type.equals("error")){
            icon = android.R.drawable.ic_delete;
        }

        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= 21)
        {
            alertDialog = new AlertDialog.Builder(getActivity());
        }else
        {
            alertDialog = new AlertDialog.Builder(getActivity());
        }

        alertDialog
                .setIcon(icon)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {

                    }
                })
                .show();
    }

    /**
     * Reads the form, builds a multipart POST carrying the session values and the claim fields,
     * queues it through VolleySingleton, and shows the loader; the two listeners hide the loader
     * and route the result.
     */
    private void submitMaintenance(final View view)
    {
        if (Build.VERSION.SDK_INT >= 21)
        {
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        }else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            // fView and ctx are captured here for use in the asynchronous callbacks; ctx is the
            // application context that ReimbursementItem.fromJsonString receives.
            final View fView = getView();
            final Context ctx = getActivity().getApplicationContext();
            txtBillNo = (EditText) getView().findViewById(R.id.txtBillNo);
            strBillNo = txtBillNo.getText().toString();
            txtBillDate = (EditText) getView().findViewById(R.id.txtBillDate);
            // The bill date is converted from the on-screen format by getDbDate before sending;
            // amount, mobile and description are sent exactly as typed.
            strBillDate = GeneralFunctions.getDbDate(txtBillDate.getText().toString());
            txtAmount = (EditText) getView().findViewById(R.id.txtAmount);
            strAmount = txtAmount.getText().toString();
            txtMobile = (EditText) getView().findViewById(R.id.txtMobile);
            strMobile = txtMobile.getText().toString();
            txtDescription = (EditText) getView().findViewById(R.id.txtDescription);
            strDescription = txtDescription.getText().toString();

            // using volley multipart servelet
            VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(
                    Request.Method.POST,
                    WEB_SERVICE_URL,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            String jsonString = new String(response.data);
                            try {

                                String authenticatedStatus = GeneralFunctions.isAuthenticated(jsonString);
                                Bundle bundle = new Bundle();

                                // The status from isAuthenticated is lowercased, and only
                                // "success", "unauthorized" and "failed" are handled; any other
                                // value passes through the switch with no action.
                                switch (authenticatedStatus.toLowerCase()) {
                                    case "success": {
                                        GeneralFunctions.hideLoader(progressDialog);
                                        JSONObject temp = new JSONObject(jsonString);
                                        String message = (String) temp.get("message");

                                        // A success status alone is not enough: the JSON "message"
                                        // must also equal "success", otherwise a snackbar asks the
                                        // user to retry and the form stays open.
                                        if (message.equalsIgnoreCase("success")) {
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                            // The saved item parsed from the reply is marked "Y"
                                            // for can-apply before it is passed on; if parsing
                                            // gives null, the uploader receives only the category.
                                            ReimbursementItem rbi = ReimbursementItem.fromJsonString(jsonString, ctx);
                                            if (rbi != null) {
                                                rbi.setCanApplyStatus("Y");
                                                bundle.putSerializable("reimbursementItem", rbi);
                                            }
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            // The same pop-then-add sequence is used here, and the
                                            // new entry is named "reimb_doc" so that it can be
                                            // looked up by name on the back stack.
                                            fragmentManager.popBackStack();
                                            Fragment fragment = new MyReimburseDocumentUploader();
                                            if (reimburseCategory != null) {
                                                bundle.putSerializable("reimburseCategory", reimburseCategory);
                                            }
                                            fragment.setArguments(bundle);
                                            fragmentTransaction.replace(R.id.container, fragment);
                                            fragmentTransaction.addToBackStack("reimb_doc");
                                            fragmentTransaction.commit();
                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;
                                    }
                                    case "unauthorized":
                                    case "failed": {
                                        GeneralFunctions.hideLoader(progressDialog);
                                        authenticatedStatus = GeneralFunctions.isAuthenticated(jsonString);
                                        String status = GeneralFunctions.getResponseStatus(jsonString);
                                        // Statuses listed in Config.EXCEPTTIONS get the exception
                                        // view with the status upper-cased; any other status is
                                        // shown as a plain alert with its text.
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.showException(fView, status.toUpperCase(), getActivity());
                                        } else {
                                            GeneralFunctions.showAlert(getActivity(), status);
                                        }
                                        break;
                                    }
                                }
                            }
                            catch (Exception ex){

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                String body;
                                GeneralFunctions.hideLoader(progressDialog);
                                // A null networkResponse means no HTTP reply arrived at all, as
                                // with a timeout or no connection, so the no-internet message is
                                // shown.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(fView, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                //get response body and parse with appropriate encoding
                                if (error.networkResponse.data != null) {
                                    body = new String(error.networkResponse.data, "utf-8");
                                    // A failed authentication shows INVALID_USER and ends the
                                    // handling. Otherwise the status is checked against
                                    // Config.EXCEPTTIONS.
                                    if (GeneralFunctions.isAuthenticated(body).equalsIgnoreCase("failed")) {
                                        GeneralFunctions.showException(fView, "INVALID_USER", getActivity());
                                        return;
                                    }

                                    // When the status is not in Config.EXCEPTTIONS, the only
                                    // visible effect of the error is that the loader is hidden.
                                    String status = GeneralFunctions.getResponseStatus(body);
                                    if (Config.EXCEPTTIONS.contains(status)) {
                                        GeneralFunctions.showException(fView, status.toUpperCase(), getActivity());
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    params.put("userid",mySession.getUniqueId());
                    params.put("username",mySession.getUserName());
                    params.put("passwd",mySession.getPassword());
                    params.put("expirydate",mySession.getPasswordExpiryDate());
                    String paramP = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
                    String paramN = GeneralFunctions.getSha2Hash(paramP);
                    params.put("vehicle_dropdown",selectedQueryType);
                    params.put("bill_number",strBillNo);
                    params.put("bill_date",strBillDate);
                    params.put("amount",strAmount);
                    params.put("contact_number",strMobile);
                    params.put("description",strDescription);
                    // The attachment file name is always sent as this fixed value, and version as
                    // the fixed "5".
                    params.put("attachment_1_file_name","image.jpg");
                    params.put("code",reimbCode);
                    params.put("paramN",paramN);
                    params.put("version", "5");

                    return params;
                }
            };

            // 30-second timeout with zero retries, so Volley makes only one attempt and a
            // timed-out POST is not sent a second time.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown after queueing and is hidden by either listener.
            GeneralFunctions.showLoader(view,progressDialog, getActivity(),"Saving, please wait..");
        }catch (Exception ex){

        }
    }

    /**
     * Resets the three checked fields to grey borders so that an earlier red border clears, then
     * tests the rules in order and stops at the first failure with an alert; it returns true only
     * when every rule passes, and description and mobile are never checked.
     */
    private boolean validateFields(){
        boolean returnStatus = false;
        Calendar cal = Calendar.getInstance();

        // Today is formatted as dd/MM/yyyy and handed to compareDates together with the typed bill
        // date text.
        SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
        String today = postFormater.format(cal.getTime());

        txtBillNo.setBackgroundResource(R.drawable.grey_border);
        txtBillDate.setBackgroundResource(R.drawable.grey_border);
        txtAmount.setBackgroundResource(R.drawable.grey_border);

        if (selectedQueryType.equals("0")){
            GeneralFunctions.showAlert(getActivity(),"Please select a vehicle");
        }
        else if(txtBillNo.getText().length() == 0) {
            txtBillNo.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Please enter bill no");
        }
        else if(txtBillDate.getText().length() == 0) {
            txtBillNo.setBackgroundResource(R.drawable.grey_border);
            txtBillDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Please enter bill date");
        }
        else if (!GeneralFunctions.compareDates(txtBillDate.getText().toString(),today)){
            txtBillDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Bill date cannot be greater than today.");
        }
        else if(!txtAmount.getText().toString().matches("[0-9]+([.][0-9]{1,2})?")) {
            txtAmount.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Please enter valid amount");
        }
        else{
            returnStatus = true;
        }

        return returnStatus;
    }

    /**
     * Takes the code from the spinner's selected item rather than from pos, so picking the
     * placeholder sets selectedQueryType back to "0".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        try{
            switch (parent.getId()){
                case R.id.ddlQueryType:
                    selectedQueryType = ((DropdownList)spinner.getSelectedItem()).code;
                    break;
            }
        }
        catch (Exception ex){

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Inflates the form, reads the category and wires the listeners; if the arguments are missing,
     * getSerializable on a null bundle throws into the catch, and the inflated view is still
     * returned but without listeners or a vehicle list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title marks this form as the first of two steps; a successful submit moves on to the
        // document uploader.
        getActivity().setTitle("Details: Step 1 of 2");
        Bundle bundle = this.getArguments();
        try{
            rootView = inflater.inflate(R.layout.fragment_reimburse_maint_add, container, false);
            ltButtons = (LinearLayout) rootView.findViewById(R.id.ltButtons);

            reimburseCategory = (ReimburseCategory) bundle.getSerializable("reimburseCategory");
            if (reimburseCategory != null){
                reimbCode = reimburseCategory.getCode();
            }

            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            if (reimburseCategory != null){
                String description = reimburseCategory.getDescription();
                txtHeader.setText(reimburseCategory.getDescription());
            }

            // btnAdd gets its own listener, which calls btnAddClicked instead of going through
            // this fragment's onClick.
            rootView.findViewById(R.id.btnAdd).setOnClickListener(
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            btnAddClicked(rootView);
                        }
                    }
            );

            TextView txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            txtBillNo = (EditText) rootView.findViewById(R.id.txtBillNo);
            txtBillDate = (EditText) rootView.findViewById(R.id.txtBillDate);
            txtAmount = (EditText) rootView.findViewById(R.id.txtAmount);
            txtDescription = (EditText) rootView.findViewById(R.id.txtDescription);
            txtMobile = (EditText) rootView.findViewById(R.id.txtMobile);

            // Submit, cancel and the bill date field all go to this fragment's onClick, which
            // tells them apart by view id.
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancelMe).setOnClickListener(this);
            rootView.findViewById(R.id.txtBillDate).setOnClickListener(this);

            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);

            // Called last, after spinner has been assigned, because its response handler sets the
            // adapter on spinner.
            populateVehicles(rootView);
        } catch (Exception ex){

        }

        // The root view is set to fill its parent in both directions before it is returned.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismisses any loader still showing so that it does not stay on screen after the
        // fragment's view is gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Fetches the vehicle list for the spinner with a form-encoded POST and, on success, fills the
     * spinner with a placeholder followed by one entry per returned type.
     */
    private void populateVehicles(final View view){
        try {
            MySession mySession = new MySession(getActivity().getApplicationContext());
            final String userName = mySession.getUserName();
            final String uniqueId = mySession.getUniqueId();
            final String passWord = mySession.getPassword();
            final String expiryDate = mySession.getPasswordExpiryDate();
            // The session values are copied into final locals because the anonymous getParams
            // below reads them when Volley builds the request.
            final String paramP = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
            final String paramN = GeneralFunctions.getSha2Hash(paramP);

            String url = "https://mobile.portal.example/index.php/api/ReimbApp/get_reimb_subform_master";

            // The list is reset on each call and starts with the placeholder, whose code "0"
            // matches the initial selectedQueryType.
            dropdownItems = new ArrayList<DropdownList>();

            currentDropdownItem = new DropdownList(0,"Please select", "0");
            dropdownItems.add(currentDropdownItem);

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String authenticatedStatus = GeneralFunctions.isAuthenticated(response);
                                switch (authenticatedStatus.toLowerCase()) {
                                    case "success": {
                                        JSONObject jsonResponse = new JSONObject(response);
                                        JSONArray jsonArray = jsonResponse.getJSONArray("result");
                                        queryTypes = QueryType.fromJson(jsonArray);

                                        // i numbers the entries from 1 after the placeholder, so
                                        // three returned types give list ids 0 to 3, and each
                                        // entry's code is the type's id.
                                        Integer i = 0;
                                        for (int queryType = 0; queryType < queryTypes.size(); queryType++) {
                                            i = i + 1;
                                            QueryType qt = queryTypes.get(queryType);
                                            String allowanceTypeId = qt.getId();
                                            String allowanceTypeName = qt.getName();
                                            currentDropdownItem = new DropdownList(i, allowanceTypeName, allowanceTypeId);
                                            dropdownItems.add(currentDropdownItem);
                                        }
                                        // The adapter is set only on a success reply; otherwise
                                        // the spinner does not get this list and selectedQueryType
                                        // stays "0", which keeps validateFields failing.
                                        ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
                                        adapter.setDropDownViewResource(R.layout.dropdown_item);
                                        spinner.setAdapter(adapter);
                                        break;
                                    }
                                    case "unauthorized":
                                    case "failed": {
                                        // Both "unauthorized" and "failed" are shown as
                                        // INVALID_USER here, whereas the submit handler looks the
                                        // status up in Config.EXCEPTTIONS.
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    }
                                }
                            } catch (Exception ex) {

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                String body;
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                //get response body and parse with appropriate encoding
                                if (error.networkResponse.data != null) {
                                    body = new String(error.networkResponse.data, "utf-8");
                                    if (GeneralFunctions.isAuthenticated(body).equalsIgnoreCase("failed")) {
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        return;
                                    }

                                    String status = GeneralFunctions.getResponseStatus(body);
                                    if (Config.EXCEPTTIONS.contains(status)) {
                                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }){
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", uniqueId);
                    params.put("username", userName);
                    // This request sends the fixed code "VMAIN" instead of reimbCode, which is
                    // what the submit request sends.
                    params.put("code", "VMAIN");
                    params.put("passwd", passWord);
                    params.put("expirydate", expiryDate);
                    params.put("paramN", paramN);
                    params.put("version", "5");

                    return params;
                }
            };
            // Same single-attempt policy as the submit request: a 30-second timeout and no
            // retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        } catch (Exception ex) {
        }
    }
}
