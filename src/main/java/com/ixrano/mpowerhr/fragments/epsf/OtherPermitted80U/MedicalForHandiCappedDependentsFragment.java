/*
 * Shows and submits one declaration entry for medical treatment of a handicapped dependent, with a
 * disability-percentage dropdown and an amount field. onCreateView reads the item and category
 * from the arguments, applies view mode when the category's canEdit is "N", and POSTs a fetch
 * request whose JSON reply fills the totals, labels, amount and spinner. Choosing a spinner option
 * stores its code in selectedPercentage and copies its value into the amount field. Submit asks
 * for confirmation, then POSTs both to SAVE_SERVICE_URL and goes back on success. Both requests
 * reuse the progressDialog field, which onDestroyView dismisses.
 */
package com.ixrano.mpowerhr.fragments.epsf.OtherPermitted80U;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.epsf.CategoryInfoFragment;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.GeneralList;
import com.ixrano.mpowerhr.objects.InsuranceRelationshipDropdownList;
import com.ixrano.mpowerhr.objects.MedicalInsurance;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the Submit and Cancel buttons and its own spinner
 * listener, so onClick and onItemSelected switch on the view id to tell sources apart.
 */
public class MedicalForHandiCappedDependentsFragment  extends Fragment  implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    public TextView txtHeader;
    public TextView txtDeclared;
    public TextView txtSubmitted;
    public TextView txtApproved;
    public TextView txtRemarks;
    public TextView txtFormHeading;
    public TextView txtDisability;
    public TextView txtDisabilityAmount;
    /**
     * Stays null until onCreateView runs; enableViewMode and populateDisabilityPercentage both
     * need it already bound.
     */
    public Spinner spinnerDisabilityPercentage = null;
    public LinearLayout layout_bottom_handicapped_dependent;
    public EditText etDisabilityAmount;

    /**
     * Filled only from the "eightyCItem" argument; its section and component ids go into both the
     * fetch and the save request.
     */
    public EightyCItem eightyCItem;
    /**
     * Empty strings remain and are sent as section_id and component_id when no arguments were
     * passed.
     */
    public String sectionId = "";
    public String componentId = "";
    public String helpText = "";
    public String footerNotes = "";

    /**
     * Holds the code of the chosen spinner option and is sent as disablity_percentage; it stays
     * "0" until onItemSelected runs.
     */
    public String selectedPercentage ="0";
    /**
     * Only the value "N", in any letter case, switches the form to view mode; every other value
     * leaves it editable.
     */
    public String canEdit = "Y";

    public ProgressDialog progressDialog = null;
    /**
     * Replaced by a new list on each successful fetch rather than added to.
     */
    public List<GeneralList> disabilityPercentageList = new ArrayList<>();
    public ArrayList<MedicalInsurance> medicalInsuranceArrayList = new ArrayList<>();
    public List<InsuranceRelationshipDropdownList> dropdownItemsDependent = new ArrayList<InsuranceRelationshipDropdownList>();
    /**
     * Ends up pointing at the last dropdown item built in populateDisabilityPercentage; the
     * adapter works from dropdownItemsDependent.
     */
    public InsuranceRelationshipDropdownList dropdownItemDependent = new InsuranceRelationshipDropdownList();

    public EpsfCategory epsfType = null;

    //ITDF_REQ_url's used
    public static String SAVE_SERVICE_URL= "https://m.hrportal.example/index.php/api/EpsfApp/save_all_subform_details";

    /**
     * The framework re-creates fragments through a public no-argument constructor, so all input
     * comes through getArguments.
     */
    public MedicalForHandiCappedDependentsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_medical_for_handi_capped_dependents, container, false);

        View imgHeaderInfo = view.findViewById(R.id.imgHeader);
        txtHeader = (TextView) view. findViewById(R.id.txtHeader);
        txtDeclared = (TextView) view. findViewById(R.id.txtDeclared);
        txtSubmitted = (TextView) view. findViewById(R.id.txtSubmitted);
        txtApproved = (TextView) view. findViewById(R.id.txtApproved);
        txtRemarks = (TextView) view. findViewById(R.id.txtRemarks);
        txtFormHeading = (TextView) view. findViewById(R.id.txtFormHeading);

        txtDisability= (TextView) view. findViewById(R.id.txtDisability);

        txtDisabilityAmount = (TextView) view. findViewById(R.id.txtDisabilityAmount);
        spinnerDisabilityPercentage= (Spinner) view.findViewById(R.id.spinnerDisabilityPercentage);
        etDisabilityAmount = (EditText) view. findViewById(R.id.etDisabilityAmount);

        layout_bottom_handicapped_dependent = (LinearLayout) view.findViewById(R.id.layout_bottom_handicapped_dependent);

        // onclick event listeners
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);

        Bundle getBundle = getArguments();
        // With no arguments the headings stay blank, the ids stay empty and canEdit stays "Y".
        if(getBundle != null){
            eightyCItem = (EightyCItem) getBundle.getSerializable("eightyCItem");
            epsfType =(EpsfCategory) getBundle.getSerializable("itdfType");
            // When a bundle is given, both "itdfType" and "eightyCItem" have to be in it, since
            // getSerializable returns null for a missing key and the getter calls on it would
            // throw.
            canEdit =epsfType.getCanEdit();
            sectionId = eightyCItem.getSection_id();
            componentId = eightyCItem.getColu_slno();
            helpText = eightyCItem.getHelptext();
            footerNotes =eightyCItem.getFooter_notes();
            txtHeader.setText(eightyCItem.getCol_description());
            txtFormHeading.setText(eightyCItem.getCol_description());
            getActivity().setTitle(eightyCItem.getCol_description());
            txtApproved.setText(eightyCItem.getEpsf_appr_amount());
            txtRemarks.setText(eightyCItem.getEpsf_remarks());
        }

        // View mode is applied before the fetch, and the later response only writes text and
        // selection, so the disabled inputs stay disabled.
        if(canEdit.equalsIgnoreCase("N")){
            enableViewMode();
        }

        // The listener is attached before the fetch, so the selection made in
        // populateDisabilityPercentage also reaches onItemSelected.
        spinnerDisabilityPercentage.setOnItemSelectedListener(this);

        // load fragment content based on the service status
        MySession session = new MySession(getActivity().getApplicationContext());
        // The user id only gates the fetch; the request itself reads its credentials from the
        // session again.
        String userId = session.getLoggedInUser();

        // If connected to the data connection available load the fragment
        if(!GeneralFunctions.isNetworkAvailable(getActivity())){
            GeneralFunctions.showException(view, getString(R.string.no_internet),getActivity());
        }else if (userId != null) {
            // This is the only place the fetch starts, and ltMainContainer is made visible only by
            // its success branch, so with no network or no user the form is never shown.
            medicalHandicappedDependentList(view);
        }

        imgHeaderInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info icon opens CategoryInfoFragment over android.R.id.content, passing the
                // footer notes and help text read from the arguments. It goes on the back stack,
                // so Back closes it and returns here.
                Fragment fragment = new CategoryInfoFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                Bundle bundle = new Bundle();
                bundle.putString("footerNotes", footerNotes);
                bundle.putString("helpText", helpText);
                fragment.setArguments(bundle);

                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
            }
        });

        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Turns the form read-only: the spinner and amount field are disabled, the field loses its
     * background, and the bottom layout is hidden.
     */
    private void enableViewMode(){
        spinnerDisabilityPercentage.setEnabled(false);
        etDisabilityAmount.setEnabled(false);
        etDisabilityAmount.setBackground(null);
        layout_bottom_handicapped_dependent.setVisibility(View.GONE);
    }

    /**
     * Builds the fetch POST, queues it, then shows the loader. Volley delivers callbacks on the
     * main thread after this method returns, so the loader is always shown before either listener
     * can hide it.
     */
    private void medicalHandicappedDependentList(final View view){

        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ltMainContainer);

        // Lollipop and later get the themed dialog; older versions use the default style.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        }
        else {
            progressDialog = new ProgressDialog(getActivity());
        }

        //get the unique keys from Session
        MySession session = new MySession(getActivity().getApplicationContext());
        // The credentials are read once and captured as finals for getParams, unlike submitQuery,
        // which reads the session inside getParams.
        final String user_name = session.getUserName();
        final String user_id = session.getUniqueId();
        final String password = session.getPassword();
        final String ip_address = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());
        // paramN is derived from the session's unique id by passing it through aes_decrypt and
        // then getSha2Hash.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        String GET_SERVICE_URL = "https://m.hrportal.example/index.php/api/EpsfApp/get_all_subform_details";

        // Send Data to server
        StringRequest authenticateRequest = new StringRequest(
                com.android.volley.Request.Method.POST, GET_SERVICE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The status is lower-cased before the switch, so "Success" and
                            // "SUCCESS" reach the same case.
                            String status = GeneralFunctions.isAuthenticated(response);

                            switch (status.toLowerCase())
                            {
                                case "failed":
                                    //Reset Progress Bar
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String error = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), error);
                                    break;

                                case "success":
                                    //Reset Progress Bar
                                    GeneralFunctions.hideLoader(progressDialog);
                                    //Check for response message or data's
                                    String responseError = GeneralFunctions.getResponseStatus(response); // response Messages
                                    // A message listed in Config.EXCEPTTIONS is shown as an
                                    // exception and the body is not parsed; any other message lets
                                    // the JSON fields be read.
                                    if(Config.EXCEPTTIONS.contains(responseError)){
                                        GeneralFunctions.showException(view, responseError.toUpperCase(), getActivity());
                                    }else{
                                        // The reply has to hold decl_total_value, sub_total_value,
                                        // result and disablity_percentage_list. A missing key
                                        // throws a JSONException into the outer catch, which skips
                                        // the line that makes the container visible.
                                        JSONObject jsonObject = new JSONObject(response);
                                        // Load Declared Amount for the Categroy
                                        txtDeclared.setText(jsonObject.getString("decl_total_value"));
                                        // Load Submittted Amount for the Categroy
                                        txtSubmitted.setText(jsonObject.getString("sub_total_value"));
                                        // Get Data from response Array -> construct as an object
                                        JSONArray itemsJsonArray =jsonObject.getJSONArray("result");
                                        medicalInsuranceArrayList = MedicalInsurance.fromJson(itemsJsonArray);

                                        JSONArray jsonDisabilityPercentageArray =  jsonObject.getJSONArray("disablity_percentage_list");
                                        disabilityPercentageList = GeneralList.fromJson(jsonDisabilityPercentageArray);

                                            // Display Data to the fragment
                                            if(medicalInsuranceArrayList.size() > 0){
                                                // Labels and the amount are set only when the result
                                                // array has rows.
                                                loadViewContent(medicalInsuranceArrayList);
                                            }

                                            // Populate Data to Spinner
                                        if(disabilityPercentageList.size() > 0 && medicalInsuranceArrayList.size() > 0){
                                            // The spinner is filled only when both lists are
                                            // non-empty, because the stored percentage is read
                                            // from the result rows.
                                            populateDisabilityPercentage(disabilityPercentageList, medicalInsuranceArrayList);
                                        }
                                    }
                                    // make the layout linear visible
                                    linearLayout.setVisibility(View.VISIBLE);
                                    break;

                                // The server reports an invalid session, and the fixed
                                // INVALID_USER message is shown.
                                case "unauthorized":
                                    //Reset Progress Bar
                                    GeneralFunctions.hideLoader(progressDialog);
                                    //Authentication Error
                                    GeneralFunctions.showException(view, "INVALID_USER",getActivity());
                                    break;

                                // Any other status only hides the loader.
                                default:
                                    GeneralFunctions.hideLoader(progressDialog);
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The loader is hidden before the try block. When no HTTP response
                        // arrived, for example on a timeout, error.networkResponse is null and the
                        // no-internet message is shown.
                        GeneralFunctions.hideLoader(progressDialog);

                        try {
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            String jsonError = new String(error.networkResponse.data,"utf-8");
                            GeneralFunctions.hideLoader(progressDialog);
                            // The error body is run through the same isAuthenticated and
                            // getResponseStatus helpers as a normal reply.
                            String  authStatus = GeneralFunctions.isAuthenticated(jsonError);
                            // A "failed" status stops the check below, so only one message can be
                            // shown.
                            if(authStatus.equalsIgnoreCase("failed")){
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                return;
                            }
                            String responseError = GeneralFunctions.getResponseStatus(jsonError); // response Messages
                            if(Config.EXCEPTTIONS.contains(responseError)){
                                GeneralFunctions.showException(view, responseError.toUpperCase(), getActivity());
                            }
                        } catch (Exception e) {
                        }
                    }
                })
        {
            @Override
            public Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body and form-encodes the map.
                // "5" and "ANDROID" are fixed values; the other entries come from the session, the
                // device and the section and component ids.
                Map<String, String> params = new HashMap<>();
                params.put("userid",user_id);
                params.put("username",user_name);
                params.put("passwd",password);
                params.put("param1",ip_address);
                params.put("param2",deviceId);
                params.put("param3", "5");
                params.put("paramN",paramN);
                params.put("version", "5");
                params.put("section_id", sectionId);
                params.put("component_id", componentId);
                params.put("platform", "ANDROID");
                return params;
            }
        };
        // Timeout is 30000 ms with zero retries, so each fetch is sent once and a slow server ends
        // in onErrorResponse.
        authenticateRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to volley request queue
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(authenticateRequest);
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Scans every row and matches colu_desc without regard to case, so a later duplicate
     * overwrites an earlier one. For example, a row {colu_desc "DISABLITY_PERCENTAGE"} sets the
     * percentage label, and a row {colu_desc "interest_part", value "75000"} sets the amount label
     * and puts 75000 in the field. The field is made non-focusable, so the user can't type in it
     * and it changes only through the spinner.
     */
    private void loadViewContent(ArrayList<MedicalInsurance> medicalInsuranceArrayList) {
        for(int i=0; i<medicalInsuranceArrayList.size(); i++){
            if(medicalInsuranceArrayList.get(i).getColu_desc().equalsIgnoreCase("disablity_percentage")){
                txtDisability.setText(medicalInsuranceArrayList.get(i).getCol_description());
            }
            if(medicalInsuranceArrayList.get(i).getColu_desc().equalsIgnoreCase("interest_part")){
                txtDisabilityAmount.setText(medicalInsuranceArrayList.get(i).getCol_description());
                etDisabilityAmount.setText(medicalInsuranceArrayList.get(i).getValue());
                etDisabilityAmount.setBackground(null);
                etDisabilityAmount.setFocusable(false);
            }
        }
    }

    /**
     * Finds the stored percentage from the first disablity_percentage row, builds one dropdown
     * item per option, binds the adapter and selects the option whose id equals the trimmed stored
     * value. For example, with option ids "40", "60", "80" and a stored " 60 ", position 1 is
     * selected. With no match, or no such row (value stays ""), the spinner keeps its default
     * first position.
     */
    private void populateDisabilityPercentage(List<GeneralList> disabilityPercentageList, ArrayList<MedicalInsurance> medicalInsuranceArrayList) {
        try{
            String value = "";
            for(int i=0; i<medicalInsuranceArrayList.size(); i++){
                if(medicalInsuranceArrayList.get(i).getColu_desc().equalsIgnoreCase("disablity_percentage")){
                    value = medicalInsuranceArrayList.get(i).getValue();
                    break;
                }
            }
            dropdownItemsDependent  = new ArrayList<>();
            // listIndex is 1-based and goes up before each item is built, so the item at position
            // 0 gets index 1.
            Integer listIndex = 0;
            for (int i = 0; i < disabilityPercentageList.size(); i++) {
                listIndex += 1;
                GeneralList object = disabilityPercentageList.get(i);
                String code = object.getId();
                String name = object.getName();
                String itemValue = object.getValue();
                dropdownItemDependent =  new InsuranceRelationshipDropdownList(listIndex, code, name, itemValue);
                dropdownItemsDependent.add(dropdownItemDependent);
            }

            // ArrayAdapter shows each item's toString() in the dropdown_item layout, for both the
            // closed spinner and its dropdown.
            ArrayAdapter adapter = new ArrayAdapter<InsuranceRelationshipDropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItemsDependent);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerDisabilityPercentage.setAdapter(adapter);

            // The adapter was built from disabilityPercentageList one item per entry, so adapter
            // positions and list indexes match.
            for(int i=0; i<adapter.getCount(); i++ ) {
                if (disabilityPercentageList.get(i).getId().equalsIgnoreCase(value.trim())) {
                    // The selection change is reported to onItemSelected, which sets
                    // selectedPercentage and replaces the amount written by loadViewContent with
                    // the option's value.
                    spinnerDisabilityPercentage.setSelection(i);
                    break;
                }
            }
        } catch (Exception ignored){
        }
    }

    /**
     * Sends the current selectedPercentage and the trimmed amount text to SAVE_SERVICE_URL. The
     * loader is shown after the request is queued, the same way as in the fetch.
     */
    private void submitQuery(final View view){
        //Initialize the progress dialog accordingly
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        }
        else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            // Send Data to server
            StringRequest authenticateRequest = new StringRequest(
                    com.android.volley.Request.Method.POST, SAVE_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                //Reset Progress Bar
                                GeneralFunctions.hideLoader(progressDialog);
                                String status = GeneralFunctions.isAuthenticated(response);
                                switch (status.toLowerCase())
                                {
                                    case "failed":
                                        //Reset Progress Bar
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String error = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), error);
                                        break;

                                    case "success":
                                        //Check for response message or data's
                                        String responseError = GeneralFunctions.getResponseStatus(response); // response Messages
                                        // A listed message keeps the user on the form; any other
                                        // message is shown as a toast and onBackPressed leaves the
                                        // form.
                                        if(Config.EXCEPTTIONS.contains(responseError)){
                                            GeneralFunctions.showException(view, responseError.toUpperCase(), getActivity());
                                        }else{
                                            // Load Fragment Main Page
                                            Toast.makeText(getActivity(), responseError , Toast.LENGTH_SHORT).show();
                                            getActivity().onBackPressed();
                                        }
                                        break;

                                    case "unauthorized":
                                        //Reset Progress Bar
                                        GeneralFunctions.hideLoader(progressDialog);
                                        //Authentication Error
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;

                                    // Any other status has no further effect, because the loader
                                    // is already hidden above.
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //Display error message whenever an error occurs
                            GeneralFunctions.hideLoader(progressDialog);

                            try {
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String jsonError = new String(error.networkResponse.data,"utf-8");
                                GeneralFunctions.hideLoader(progressDialog);
                                String  authStatus = GeneralFunctions.isAuthenticated(jsonError);
                                if(authStatus.equalsIgnoreCase("failed")){
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }
                                String responseError = GeneralFunctions.getResponseStatus(jsonError); // response Messages
                                if(Config.EXCEPTTIONS.contains(responseError)){
                                    GeneralFunctions.showException(view, responseError.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                    })
            {
                @Override
                public Map<String, String> getParams() {
                    // Unlike the fetch parameters, this map adds expirydate and the two form
                    // values, and has no param2, param3 or platform.
                    Map<String, String> params = new HashMap<>();

                    //get the unique keys from Session
                    MySession session = new MySession(getActivity().getApplicationContext());
                    // The session values are read when Volley builds the body, so they reflect the
                    // session at send time.
                    final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
                    final String ip_address = GeneralFunctions.getDeviceIpAddress(getActivity());

                    params.put("userid", session.getUniqueId());
                    params.put("username",session.getUserName());
                    params.put("passwd",session.getPassword());
                    params.put("expirydate",session.getPasswordExpiryDate());
                    params.put("param1",ip_address);
                    params.put("paramN",paramN);
                    params.put("version", "5");
                    params.put("section_id", sectionId);
                    params.put("component_id", componentId);
                    params.put("disablity_percentage", selectedPercentage);
                    // The amount is trimmed, so "  75000 " is sent as "75000".
                    params.put("interest_part", etDisabilityAmount.getText().toString().trim());

                    return params;
                }
            };
            // Same single-attempt, 30-second policy as the fetch, so a save is never re-sent
            // automatically.
            authenticateRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(authenticateRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ignored){ }
    }

    /**
     * This marks the amount with a red border and alerts when it is empty. A border from an
     * earlier check is first put back to the plain look loadViewContent gives the amount.
     */
    private boolean validateFields(){
        boolean  isValid = true;
        etDisabilityAmount.setBackground(null);

        // Only a zero-length text fails; the text is not trimmed here, so spaces alone pass.
        if(etDisabilityAmount.getText().toString().isEmpty()){
            etDisabilityAmount.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.field_empty));
            isValid = false;
        }
        return isValid;
    }

    /**
     * The clicked button, not the root view, is passed to showException and submitQuery, so it
     * becomes the view those helpers receive.
     */
    @Override
    public void onClick(final View view) {
        try{
            switch (view.getId()) {

                case R.id.btnSubmit:
                    // The keyboard is hidden before the confirmation dialog opens.
                    GeneralFunctions.hideKeyboard(getActivity());
                    AlertDialog.Builder builder;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
                    }
                    else {
                        builder = new AlertDialog.Builder(getActivity());
                    }

                    builder.setIcon(R.drawable.ic_checkbox_checked)
                            .setTitle(getString(R.string.confirmation))// GET_FROM_RESOURCES
                            .setMessage(getString(R.string.are_you_want_to_submit)) //GET_FROM_RESOURCES
                            .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() { //GET_FROM_RESOURCES
                                public void onClick(DialogInterface dialog, int which) {
                                    // The network is checked again when Yes is pressed, because it
                                    // may have dropped while the dialog was open; No only closes
                                    // the dialog.
                                    if(!GeneralFunctions.isNetworkAvailable(getActivity())){
                                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    }else
                                    {
                                                submitQuery(view);
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.radio_no), null) //GET_FROM_RESOURCES
                            .show();
                    break;

                // Cancel leaves the form through onBackPressed without sending anything.
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;

                default:
                    break;
            }
        } catch (Exception ignored){
        }
    }

    /**
     * Reads the item from getSelectedItem instead of position i. For example, an option with code
     * "60" and value "75000" sets selectedPercentage to "60" and the amount field to 75000,
     * replacing any earlier amount.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try{
            switch (adapterView.getId()) {

                case R.id.spinnerDisabilityPercentage:
                    InsuranceRelationshipDropdownList percentageObject = (InsuranceRelationshipDropdownList)spinnerDisabilityPercentage.getSelectedItem();
                    selectedPercentage = percentageObject.code;
                    etDisabilityAmount.setText(percentageObject.value);
                    break;

                default:
                    break;
            }
        } catch (Exception ignored){
        }
    }

    /**
     * Clearing the selection keeps the last selectedPercentage and amount.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }


    /**
     * Expects the host menu to contain mnuDashboard and mnuHelp; it hides the first and shows the
     * second while this fragment is active.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        // A dialog still showing for a pending request is dismissed so it doesn't outlive the
        // fragment's view.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

}
