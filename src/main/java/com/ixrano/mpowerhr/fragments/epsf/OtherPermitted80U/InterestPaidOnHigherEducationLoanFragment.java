/*
 * Shows and saves one declaration form with a dropdown and an amount field, in two forms picked by
 * component id: "8" uses the loan sanctioned year and interest fields, and any other id uses the
 * donation fund type and amount fields. onCreateView reads the item and category from the
 * arguments, fills the labels, and posts a fetch whose response fills the totals, field labels,
 * amount and dropdown. The spinner listener stores the chosen entry's id in selectedYear, which
 * validateFields checks and submitQuery posts with the trimmed amount after the user confirms.
 * When the category cannot be edited, the inputs are disabled and the submit area is hidden.
 */
package com.ixrano.mpowerhr.fragments.epsf.OtherPermitted80U;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.epsf.CategoryInfoFragment;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.GeneralList;
import com.ixrano.mpowerhr.objects.MedicalInsurance;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterestPaidOnHigherEducationLoanFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Item passed in the arguments under "eightyCItem"; it supplies the section id, component id,
     * help text, footer notes, header text, approved amount and remarks.
     */
    public EightyCItem eightyCItem;
    /**
     * Defaults stay in place when no arguments arrive, so canEdit "Y" keeps the form editable and
     * an empty componentId selects the donation branches.
     */
    public String sectionId = "", componentId = "", helpText = "", footerNotes = "",
            selectedYear = "0", canEdit="Y";
    public EditText etInterestPaidHighEdu;
    public Spinner spinnerSanctionedYear = null;
    /**
     * Both network calls replace this dialog with a new one, and onDestroyView dismisses whichever
     * one is current.
     */
    public ProgressDialog progressDialog = null;
    public TextView txtHeader,txtLoanSanctioned,txtLoanAmount,txtDeclared, txtSubmitted,txtApproved,txtRemarks,txt_form_heading;
    /**
     * Rows from the fetch response's "result" array; loadViewContent and loanSanctionedDropdown
     * find fields by matching getColu_desc against fixed keys.
     */
    public ArrayList<MedicalInsurance> medicalInsuranceArrayList = new ArrayList<>();
    /**
     * Dropdown source entries; onItemSelected indexes it by spinner position, so it must stay in
     * the same order and size as dropdownItems behind the adapter.
     */
    public List<GeneralList> loanSanctionedList = new ArrayList<>();
    public DropdownList dropdownItem = new DropdownList();
    /**
     * Adapter-facing wrappers built one for one from loanSanctionedList, numbered from 1.
     */
    public List<DropdownList> dropdownItems = new ArrayList<>();
    /**
     * Category passed under "itdfType"; only its edit flag is read here.
     */
    public EpsfCategory epsfType = null;
    public LinearLayout layout_bottom_interest_higher_edu;


    /**
     * Endpoint for submitQuery; the fetch uses a separate local URL in
     * getInterestOnHigherEducationDetails.
     */
    public static String SAVE_SERVICE_URL = "https://mobile.payroll.example/index.php/api/EpsfApp/save_all_subform_details";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the host calls onPrepareOptionsMenu for this fragment and its menu changes
        // take effect.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_interest_paid_on_higher_education_loan,
                container, false);
        View imgHeader = rootView.findViewById(R.id.imgHeader);
        txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
        txtLoanSanctioned = (TextView) rootView.findViewById(R.id.txtLoanSanctioned);
        txtLoanAmount = (TextView) rootView.findViewById(R.id.txtLoanAmount);
        etInterestPaidHighEdu = (EditText) rootView.findViewById(R.id.etInterestPaidHighEdu);
        spinnerSanctionedYear = (Spinner) rootView.findViewById(R.id.spinnerSanctionedYear);
        txtDeclared = (TextView) rootView.findViewById(R.id.txtDeclared);
        txtSubmitted = (TextView) rootView.findViewById(R.id.txtSubmitted);
        txtApproved = (TextView) rootView.findViewById(R.id.txtApproved);
        txtRemarks = (TextView) rootView.findViewById(R.id.txtRemarks);
        txt_form_heading = (TextView) rootView.findViewById(R.id.txt_form_heading);
        layout_bottom_interest_higher_edu = (LinearLayout) rootView.findViewById(R.id.layout_bottom_interest_higher_edu);

        spinnerSanctionedYear.setOnItemSelectedListener(this);
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        // Both serializables are read without null checks, so callers must put both "eightyCItem"
        // and "itdfType" in the arguments whenever a bundle is given.
        Bundle bundle = getArguments();
        if (bundle != null) {
            eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
            epsfType = (EpsfCategory) bundle.getSerializable("itdfType");

            // Read before the views are filled, so the read-only check below uses the category's
            // flag rather than the default.
            canEdit = epsfType.getCanEdit();
            sectionId = eightyCItem.getSection_id();
            componentId = eightyCItem.getColu_slno();
            helpText = eightyCItem.getHelptext();
            footerNotes = eightyCItem.getFooter_notes();
            String col_description = eightyCItem.getCol_description();

            txtHeader.setText(col_description);
            txt_form_heading.setText(col_description);
            txtApproved.setText(eightyCItem.getEpsf_appr_amount());
            txtRemarks.setText(eightyCItem.getEpsf_remarks());
            // Sets the activity title to the same description used for both headings.
            getActivity().setTitle(col_description);

        }
        // Any case of "N" switches to read-only mode; every other value, including the default
        // "Y", leaves the form editable.
        if(canEdit.equalsIgnoreCase("N")){
            enableViewMode();
        }

        MySession mySession = new MySession(getActivity().getApplicationContext());
        String userName = mySession.getLoggedInUser();
        // The fetch is skipped offline, so the fields keep their layout defaults and the spinner
        // has no adapter; submitting then fails validation because selectedYear is still "0".
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
        } else {
            // getLoggedInUser guards the call, although the request itself sends getUserName,
            // getUniqueId and getPassword from the session.
            if (userName != null) {
                getInterestOnHigherEducationDetails(rootView);
            }
        }


        // Opens the help screen with this item's footer notes and help text.
        imgHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryInfoFragment categoryInfoFragment = new CategoryInfoFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("footerNotes", footerNotes);
                bundle.putString("helpText", helpText);
                categoryInfoFragment.setArguments(bundle);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // add rather than replace keeps this form underneath, and the back stack entry
                // lets Back remove only the help screen.
                fragmentTransaction.add(android.R.id.content, categoryInfoFragment).addToBackStack(null).commit();
            }
        });

        // Forces the inflated root to fill its parent, since it was inflated with attachToRoot
        // false.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Read-only mode: both inputs are disabled, the edit text loses its background so it reads as
     * plain text, and the button bar is removed from layout with GONE.
     */
    private void enableViewMode(){
        spinnerSanctionedYear.setEnabled(false);
        etInterestPaidHighEdu.setEnabled(false);
        etInterestPaidHighEdu.setBackground(null);
        layout_bottom_interest_higher_edu.setVisibility(View.GONE);
    }

    private void getInterestOnHigherEducationDetails(final View v) {
        // Only shown in the success branch, after the response has been applied.
        final LinearLayout ltMainContainer = (LinearLayout) v.findViewById(R.id.ltMainContainer);
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        MySession mySession = new MySession(getActivity().getApplicationContext());
        final String userName = mySession.getUserName();
        final String userId = mySession.getUniqueId();
        final String password = mySession.getPassword();
        // paramN is the SHA-2 hash of the decrypted unique id, while "userid" below sends the
        // session value as stored.
        String decryptedParam1 = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
        final String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String macAddress = GeneralFunctions.getDeviceId(getActivity());
        final String paramN = GeneralFunctions.getSha2Hash(decryptedParam1);
        String CONTENT_INFO_URL = "https://mobile.payroll.example/index.php/api/EpsfApp/get_all_subform_details";
        final StringRequest request = new StringRequest(Request.Method.POST, CONTENT_INFO_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An exception here, such as a missing JSON key, ends the handler before
                        // the container is made visible; the loader has already been hidden in
                        // each listed branch.
                        try {
                            String serverResponse = GeneralFunctions.isAuthenticated(response);
                            // The value from isAuthenticated is lower-cased so "Success" and
                            // "success" match alike; any other value hits no case and leaves the
                            // loader showing.
                            switch (serverResponse.toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String message = GeneralFunctions.getResponseStatus(response);
                                    // A status found in Config.EXCEPTTIONS is shown as an error,
                                    // upper-cased, instead of the form data, but the container
                                    // below is still made visible.
                                    if (Config.EXCEPTTIONS.contains(message)) {
                                        GeneralFunctions.showException(v, message.toUpperCase(), getActivity());
                                    } else {
                                        JSONObject jsonObj = new JSONObject(response);
                                        String decl_total_value = jsonObj.getString("decl_total_value");
                                        String sub_total_value = jsonObj.getString("sub_total_value");
                                        txtDeclared.setText(decl_total_value);
                                        txtSubmitted.setText(sub_total_value);
                                        JSONArray jsonArray = jsonObj.getJSONArray("result");
                                        medicalInsuranceArrayList = MedicalInsurance.fromJson(jsonArray);

                                        // Component "8" reads its dropdown from
                                        // "loan_sanctioned_year"; any other component reads
                                        // "donation_fund_type_array", so the response must carry
                                        // the key that matches the id sent.
                                        if(componentId.equalsIgnoreCase("8")){
                                            JSONArray loanSanctionedDDL = jsonObj.getJSONArray("loan_sanctioned_year");
                                            loanSanctionedList.clear();
                                            loanSanctionedList = GeneralList.fromJson(loanSanctionedDDL);
                                        }else{
                                            JSONArray loanSanctionedDDL = jsonObj.getJSONArray("donation_fund_type_array");
                                            loanSanctionedList.clear();
                                            loanSanctionedList = GeneralList.fromJson(loanSanctionedDDL);
                                        }

                                        // An empty result leaves labels and amount at their layout
                                        // values.
                                        if (medicalInsuranceArrayList.size() > 0) {
                                            loadViewContent(medicalInsuranceArrayList);
                                        }
                                        // The dropdown is only built when both lists have entries,
                                        // because the preselected value is looked up in the result
                                        // rows.
                                        if (loanSanctionedList.size() > 0 && medicalInsuranceArrayList.size() >0) {
                                            loanSanctionedDropdown(loanSanctionedList, medicalInsuranceArrayList);
                                        }

                                    }
                                    ltMainContainer.setVisibility(View.VISIBLE);
                                    break;
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String messageA = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), messageA);
                                    break;
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    GeneralFunctions.hideLoader(progressDialog);
                    // No networkResponse means no HTTP reply reached the client, for example a
                    // timeout or no connection, so it is reported as no internet.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // Error bodies are decoded as UTF-8 and run through the same status checks as
                    // a normal reply; a message outside Config.EXCEPTTIONS shows nothing.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    String serverResponse = GeneralFunctions.isAuthenticated(responseBody);
                    if (serverResponse.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                        return;
                    }
                    String message = GeneralFunctions.getResponseStatus(responseBody);
                    if (Config.EXCEPTTIONS.contains(message)) {
                        GeneralFunctions.showException(v, message.toUpperCase(), getActivity());
                    }

                } catch (Exception e) {

                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", userId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("param1", ipAddress);
                params.put("param2", macAddress);
                params.put("param3", "5");
                params.put("paramN", paramN);
                params.put("version", "5");
                params.put("section_id", sectionId);
                params.put("component_id", componentId);
                params.put("platform", "ANDROID");
                return params;
            }
        };

        // 30 second timeout with 0 retries, so each POST is sent once and a slow server yields an
        // error callback rather than a resend.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        // The loader is shown after queueing; Volley delivers callbacks on the main thread, so
        // this runs before either listener can hide it.
        GeneralFunctions.showLoader(v, progressDialog, getActivity());
    }

    /**
     * Copies labels and the stored amount from the matching rows; both rows are optional and, if a
     * key appears twice, the last row wins.
     */
    private void loadViewContent(ArrayList<MedicalInsurance> items) {

        for (int i = 0; i < items.size(); i++) {
            // Component 8 uses the loan sanctioned year fields, all others the donation fund fields
            if(componentId.equalsIgnoreCase("8")){


                // The dropdown's label comes from the row's description; its value is applied
                // separately in loanSanctionedDropdown.
                if (items.get(i).getColu_desc().equalsIgnoreCase("loan_sanctioned_year")) {
                    txtLoanSanctioned.setText(items.get(i).getCol_description());
                }
                if (items.get(i).getColu_desc().equalsIgnoreCase("interest_part")) {
                    txtLoanAmount.setText(items.get(i).getCol_description());
                    etInterestPaidHighEdu.setText(items.get(i).getValue());
                }

            }else{

                if (items.get(i).getColu_desc().equalsIgnoreCase("donation_fund_type")) {
                    txtLoanSanctioned.setText(items.get(i).getCol_description());
                }
                if (items.get(i).getColu_desc().equalsIgnoreCase("donation_amt")) {
                    txtLoanAmount.setText(items.get(i).getCol_description());
                    etInterestPaidHighEdu.setText(items.get(i).getValue());
                }
            }
        }
    }

    /**
     * Builds the spinner from loanSanctionedList and preselects the entry whose id matches the
     * value stored in the result rows.
     */
    private void loanSanctionedDropdown(List<GeneralList> loanSanctionedList, ArrayList<MedicalInsurance> medicalInsuranceArrayList){

        try {
            // Stays empty when no row matches, so no entry is preselected and the spinner keeps
            // position 0.
            String id="";
            if(componentId.equalsIgnoreCase("8")){
                for (int i = 0; i < medicalInsuranceArrayList.size(); i++) {
                    if (medicalInsuranceArrayList.get(i).getColu_desc().equalsIgnoreCase("loan_sanctioned_year")) {
                        id = medicalInsuranceArrayList.get(i).getValue();
                        // The first matching row is used.
                        break;

                    }    }
            }else{
                for (int i = 0; i < medicalInsuranceArrayList.size(); i++) {
                    if (medicalInsuranceArrayList.get(i).getColu_desc().equalsIgnoreCase("donation_fund_type")) {
                        id = medicalInsuranceArrayList.get(i).getValue();
                        break;

                    }    }
            }


            dropdownItems = new ArrayList<>();
            // Keys run from 1 upward in list order; three entries get keys 1, 2 and 3.
            Integer slKey =0;
            for (int i = 0; i < loanSanctionedList.size(); i++) {
                slKey = slKey + 1;
                String probableYear =  loanSanctionedList.get(i).getName();
                String fin_year =  loanSanctionedList.get(i).getId();
                dropdownItem = new DropdownList(slKey, probableYear, fin_year);
                dropdownItems.add(dropdownItem);

            }
            // The adapter displays each DropdownList through its toString, using the same row
            // layout for the closed view and the open list.
            ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            adapter.setDropDownViewResource(R.layout.dropdown_item);

            // Setting the adapter makes the spinner select position 0 and report it, so
            // selectedYear takes the first entry's id even if the user never opens the list.
            spinnerSanctionedYear.setAdapter(adapter);

            for (int j = 0; j < adapter.getCount(); j++) {
                // Only the stored value is trimmed: with ids "3", "5", "9" and a stored value "
                // 5", the match is at j = 1, which selects that row, and onItemSelected then sets
                // selectedYear to "5".
                boolean isChecked = id.trim().equals(loanSanctionedList.get(j).getId());
                if (isChecked) {
                    spinnerSanctionedYear.setSelection(j);
                    break;
                }
            }
        } catch (Exception err) {

        }
    }

    @Override
    public void onClick(final View v) {
        try {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    GeneralFunctions.hideKeyboard(getActivity());
                    boolean isValid = validateFields();
                    // Nothing is sent until the user confirms; "No" closes the dialog without
                    // action.
                    if (isValid) {
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= 21) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked).setTitle(getString(R.string.confirmation)).setMessage(getString(R.string.are_you_want_to_submit)).setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Network availability is checked again at confirmation, since it
                                // may have changed while the dialog was open.
                                if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                    GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                                } else {
                                    submitQuery(v);
                                }
                            }
                        }).setNegativeButton(getString(R.string.radio_no), null).show();
                    }
                    break;
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Cancel leaves the form without saving anything.
                    getActivity().onBackPressed();
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Posts the chosen entry id and the amount under field names that depend on componentId, then
     * goes back on success.
     */
    private void submitQuery(final View v) {
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            StringRequest postRequest = new StringRequest(Request.Method.POST, SAVE_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The loader is hidden before the status is checked, so every branch,
                        // including an unknown status, clears it.
                        GeneralFunctions.hideLoader(progressDialog);
                        String serverResponse = GeneralFunctions.isAuthenticated(response);
                        switch (serverResponse.toLowerCase()) {
                            case "success":
                                String message = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(message)) {
                                    GeneralFunctions.showException(v, message.toUpperCase(), getActivity());
                                } else {
                                    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                    toast.show();
                                    // On a saved reply the server's message is shown as a toast
                                    // and the form is closed by going back.
                                    getActivity().onBackPressed();
                                }
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String messageA = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), messageA);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                break;
                        }
                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Hidden first so that even a missing or unreadable error body leaves no
                    // spinner.
                    GeneralFunctions.hideLoader(progressDialog);
                    try {
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        GeneralFunctions.hideLoader(progressDialog);
                        String serverResponse = GeneralFunctions.isAuthenticated(responseBody);
                        if (serverResponse.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                            return;
                        }
                        String message = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(message)) {
                            GeneralFunctions.showException(v, message.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {

                    }
                }
            }
            ) {

                @Override
                public Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());

                    String decryptedParam1 = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
                    String paramN = GeneralFunctions.getSha2Hash(decryptedParam1);

                    String col1;
                    String col2;
                    // The field names must match the branch used when loading: "8" posts
                    // loan_sanctioned_year and interest_part, any other id posts
                    // donation_fund_type and donation_amt.
                    if(componentId.equalsIgnoreCase("8")){
                        col1 = "loan_sanctioned_year";
                        col2 = "interest_part";
                    }else{
                        col1 = "donation_fund_type";
                        col2 = "donation_amt";
                    }
                    params.put("userid",  mySession.getUniqueId());
                    params.put("username",  mySession.getUserName());
                    params.put("passwd",  mySession.getPassword());
                    params.put("expirydate",  mySession.getPasswordExpiryDate());
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    params.put("section_id", sectionId);
                    params.put("component_id", componentId);

                    // Sends the selected entry's id, not its display name.
                    params.put(col1, selectedYear);
                    // The amount is trimmed here, while validateFields only checks that it is not
                    // empty.
                    params.put(col2, etInterestPaidHighEdu.getText().toString().trim());

                    return params;
                }
            };
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
            GeneralFunctions.showLoader(v, progressDialog, getActivity());
        } catch (Exception e) {
        }

    }

    /**
     * Checks the selection first and the amount second, so only one alert is shown per attempt.
     */
    private boolean validateFields() {

        boolean isValid = true;
        String selectedYearErMsg;
        // Resets the border each time so a red border from an earlier failed attempt is cleared.
        etInterestPaidHighEdu.setBackgroundResource(R.drawable.grey_border);
        // "0" is the initial value of selectedYear, so it counts as no choice as well as an empty
        // id does.
        if (selectedYear.equalsIgnoreCase("") || selectedYear.equalsIgnoreCase("0")) {
            // The message names the dropdown shown for this component, matching the labels chosen
            // in loadViewContent.
            if(componentId.equalsIgnoreCase("8")) {
                selectedYearErMsg = "Please select loan sanctioned year";
            }else{
                selectedYearErMsg = "Please select donation fund type";
            }
            GeneralFunctions.showAlert(getActivity(), selectedYearErMsg);
            isValid = false;
        } else if (etInterestPaidHighEdu.getText().toString().isEmpty()) {
            etInterestPaidHighEdu.setBackgroundResource(R.drawable.red_border);
            isValid = false;
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter_amount));
        }
        return isValid;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The host's menu must contain both items, because findItem is used without a null check.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        // Dismisses a dialog left showing when the view goes away during a request, so it does not
        // outlive the window it belongs to.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Position indexes loanSanctionedList directly, which works because dropdownItems was
        // built one for one from it in the same order.
        selectedYear = loanSanctionedList.get(position).getId();

    }

    /**
     * Leaving this empty keeps the last selected id in selectedYear.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
