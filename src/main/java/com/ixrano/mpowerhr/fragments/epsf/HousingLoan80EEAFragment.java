/*
 * Loads, shows and saves one declaration subform made of four yes/no radio groups, a city spinner
 * and two text fields. onCreateView binds the views, reads the section and component ids from the
 * arguments, switches to read-only when the category's edit flag is "N", and starts
 * get80EEADetails, whose response feeds loadViewContent and populateCityList. The selected* fields
 * hold the answers as "YES"/"NO" strings and a city code; the radio listeners, the spinner
 * listener and loadViewContent all write them, and submitQuery reads them when its request body is
 * built. Submit checks the two text fields, asks for confirmation and then calls submitQuery; both
 * requests share one progress dialog, which onDestroyView dismisses.
 */
package com.ixrano.mpowerhr.fragments.epsf;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class HousingLoan80EEAFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Labels for the totals, approval and remarks; txtHeader and txt80eea both get the item's
     * description from the arguments.
     */
    public TextView txtHeader, txtDeclared, txtSubmitted, txtApproved, txtRemarks, txt80eea;
    /**
     * Question labels whose text comes from the server rows in loadViewContent, not from the
     * layout alone.
     */
    public TextView txtHousingLoan, txtIsStampDuty, txtTheTaxPayer, txtTheLoanHasSanctioned, txtCity, txtCarpetArea, txtInterestOnProperty;
    /**
     * Each group maps to one selected* field through the listeners set in checkedRadioButtons.
     */
    public RadioGroup rblIsHousingLoan, rblIsStampDuty, rblTaxPayer, rblLoanSanctioned;
    /**
     * enableViewMode makes every one of these buttons unclickable in read-only mode, and
     * loadViewContent checks them from the saved values.
     */
    public RadioButton rbIsHousingYes, rbIsHousingNo, rbIsStampDutyYes, rbIsStampDutyNo, rbTaxPayerYes, rbTaxPayerNo, rbLoanSanctionedYes, rbLoanSanctionedNo;
    public Spinner spinnerCity;
    public EditText etCarpetArea, etInterestOnProperty;
    /**
     * Hidden in read-only mode by enableViewMode.
     */
    public LinearLayout layout_bottom_80eea;

    /**
     * The four selected* answers are form values sent as-is; any check other than the Yes button,
     * including a cleared group, gives "NO". selectedCity holds the code of the spinner's current
     * item and stays "0" until the spinner reports a selection. canEdit stays "Y" when no
     * arguments are given.
     */
    public String sectionId = "", componentId = "", helpText = "", footerNotes = "", selectedFinaInst = "NO", selectedStampDuty = "NO", selectedTaxPayer = "NO", selectedLoanSanctioned = "NO", selectedCity = "0", canEdit = "Y";
    /**
     * Rows of the saved subform, each keyed by getColu_desc; replaced by each successful load
     * response.
     */
    public ArrayList<MedicalInsurance> medicalInsuranceArrayList = new ArrayList<>();
    /**
     * City rows from the load response; indexes here line up one-to-one with dropdownItems and the
     * spinner positions.
     */
    public ArrayList<GeneralList> cityList = new ArrayList<>();
    /**
     * Spinner items rebuilt by populateCityList; each holds a 1-based counter, the name and the
     * city id as its code.
     */
    public List<DropdownList> dropdownItems = new ArrayList<>();
    /**
     * Holds only the last item built by populateCityList.
     */
    public DropdownList dropdownItem = new DropdownList();

    /**
     * Endpoint submitQuery posts to; the load endpoint is held locally in get80EEADetails instead.
     */
    public static String SAVE_SERVICE_URL = "https://m.portal.example/index.php/api/EpsfApp/save_all_subform_details";
    /**
     * Shared by the load and save requests; each request replaces it with a new dialog, so the
     * callbacks hide whichever dialog is current.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Menu item passed in the arguments; supplies the ids sent with both requests and the help and
     * footer text.
     */
    public EightyCItem eightyCItem;
    /**
     * Category passed in the arguments; only its edit flag is read.
     */
    public EpsfCategory epsfType = null;


    /**
     * Options menu use is turned on here so onPrepareOptionsMenu is called for this fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Arguments reach this fragment only through the bundle read in onCreateView.
     */
    public HousingLoan80EEAFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the screen and starts the load request; the form is filled later, when the response
     * arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_housing_loan80_eea, container, false);
        txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
        txtDeclared = (TextView) rootView.findViewById(R.id.txtDeclared);
        txtSubmitted = (TextView) rootView.findViewById(R.id.txtSubmitted);
        txtApproved = (TextView) rootView.findViewById(R.id.txtApproved);
        txtRemarks = (TextView) rootView.findViewById(R.id.txtRemarks);
        txt80eea = (TextView) rootView.findViewById(R.id.txt80eea);

        txtHousingLoan = (TextView) rootView.findViewById(R.id.txtHousingLoan);
        txtIsStampDuty = (TextView) rootView.findViewById(R.id.txtIsStampDuty);
        txtTheTaxPayer = (TextView) rootView.findViewById(R.id.txtTheTaxPayer);
        txtTheLoanHasSanctioned = (TextView) rootView.findViewById(R.id.txtTheLoanHasSanctioned);
        txtCity = (TextView) rootView.findViewById(R.id.txtCity);
        txtCarpetArea = (TextView) rootView.findViewById(R.id.txtCarpetArea);
        txtInterestOnProperty = (TextView) rootView.findViewById(R.id.txtInterestOnProperty);

        rblIsHousingLoan = (RadioGroup) rootView.findViewById(R.id.rblIsHousingLoan);
        rbIsHousingYes = (RadioButton) rootView.findViewById(R.id.rbIsHousingYes);
        rbIsHousingNo = (RadioButton) rootView.findViewById(R.id.rbIsHousingNo);
        rblIsStampDuty = (RadioGroup) rootView.findViewById(R.id.rblIsStampDuty);
        rbIsStampDutyYes = (RadioButton) rootView.findViewById(R.id.rbIsStampDutyYes);
        rbIsStampDutyNo = (RadioButton) rootView.findViewById(R.id.rbIsStampDutyNo);
        rblTaxPayer = (RadioGroup) rootView.findViewById(R.id.rblTaxPayer);
        rbTaxPayerYes = (RadioButton) rootView.findViewById(R.id.rbTaxPayerYes);
        rbTaxPayerNo = (RadioButton) rootView.findViewById(R.id.rbTaxPayerNo);
        rblLoanSanctioned = (RadioGroup) rootView.findViewById(R.id.rblLoanSanctioned);
        rbLoanSanctionedYes = (RadioButton) rootView.findViewById(R.id.rbLoanSanctionedYes);
        rbLoanSanctionedNo = (RadioButton) rootView.findViewById(R.id.rbLoanSanctionedNo);

        spinnerCity = (Spinner) rootView.findViewById(R.id.spinnerCity);
        etCarpetArea = (EditText) rootView.findViewById(R.id.etCarpetArea);
        etInterestOnProperty = (EditText) rootView.findViewById(R.id.etInterestOnProperty);
        layout_bottom_80eea = (LinearLayout) rootView.findViewById(R.id.layout_bottom_80eea);

        spinnerCity.setOnItemSelectedListener(this);
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

        //process received arguments
        Bundle bundle = this.getArguments();
        // When a bundle is given, both "eightyCItem" and "itdfType" must be in it, as their
        // getters are called without null checks.
        if (bundle != null) {
            eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
            epsfType = (EpsfCategory) bundle.getSerializable("itdfType");
            // The flag is matched with equalsIgnoreCase below, so "n" also makes the form
            // read-only.
            canEdit = epsfType.getCanEdit();
            // sectionId and componentId are sent with both the load and the save requests to pick
            // the subform on the server.
            sectionId = eightyCItem.getSection_id();
            componentId = eightyCItem.getColu_slno();
            helpText = eightyCItem.getHelptext();
            footerNotes = eightyCItem.getFooter_notes();
            txtHeader.setText(eightyCItem.getCol_description());
            txt80eea.setText(eightyCItem.getCol_description());
            getActivity().setTitle(eightyCItem.getCol_description());
            txtApproved.setText(eightyCItem.getEpsf_appr_amount());
            txtRemarks.setText(eightyCItem.getEpsf_remarks());
        }

        // View mode only disables input; the load request still runs so saved values are shown.
        if (canEdit.equalsIgnoreCase("N")) {
            enableViewMode();
        }

        //fetch 80EEA details
        final String variableName = new MySession(getActivity().getApplicationContext()).getLoggedInUser();
        // With no network no request is made, so the main container keeps its layout visibility
        // and the fields stay unfilled.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
        } else {
            // Only a logged-in user, as reported by the session, triggers the load; otherwise the
            // form is left empty.
            if (variableName != null) {
                get80EEADetails(rootView);
            }
        }

        // Listeners are set after the request is queued, but Volley delivers the response on the
        // main thread after onCreateView returns, so loadViewContent's setChecked calls also reach
        // these listeners.
        checkedRadioButtons();
        // The header icon opens CategoryInfoFragment with this item's help and footer text.
        rootView.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new CategoryInfoFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                Bundle bundle = new Bundle();
                bundle.putString("footerNotes", footerNotes);
                bundle.putString("helpText", helpText);
                fragment.setArguments(bundle);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Added over android.R.id.content rather than replacing this fragment, and put on
                // the back stack so Back returns to this form with its input kept.
                transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
            }
        });

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Maps each radio group's checked button to its answer string; only the Yes button of a group
     * gives "YES", and any other id, including -1 when the group is cleared, gives "NO".
     */
    private void checkedRadioButtons() {
        rblIsHousingLoan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbIsHousingYes) {
                    selectedFinaInst = "YES";
                } else {
                    selectedFinaInst = "NO";
                }
            }
        });

        rblIsStampDuty.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbIsStampDutyYes) {
                    selectedStampDuty = "YES";
                } else {
                    selectedStampDuty = "NO";
                }
            }
        });

        rblTaxPayer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbTaxPayerYes) {
                    selectedTaxPayer = "YES";
                } else {
                    selectedTaxPayer = "NO";
                }
            }
        });

        rblLoanSanctioned.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbLoanSanctionedYes) {
                    selectedLoanSanctioned = "YES";
                } else {
                    selectedLoanSanctioned = "NO";
                }
            }
        });
    }

    /**
     * Read-only mode: radio buttons stop taking taps, the spinner and text fields are disabled,
     * and the bottom layout is hidden.
     */
    private void enableViewMode() {
        rbIsHousingYes.setClickable(false);
        rbIsHousingNo.setClickable(false);
        rbIsStampDutyYes.setClickable(false);
        rbIsStampDutyNo.setClickable(false);
        rbTaxPayerYes.setClickable(false);
        rbTaxPayerNo.setClickable(false);
        rbLoanSanctionedYes.setClickable(false);
        rbLoanSanctionedNo.setClickable(false);
        spinnerCity.setEnabled(false);
        etCarpetArea.setEnabled(false);
        etInterestOnProperty.setEnabled(false);
        //underline
        etCarpetArea.setBackground(null);
        // Clearing the backgrounds removes the edit underline so the values read as plain text.
        etInterestOnProperty.setBackground(null);
        layout_bottom_80eea.setVisibility(View.GONE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the code from the spinner's current item, not from position, so the cast needs the
        // adapter built in populateCityList.
        selectedCity = ((DropdownList) spinnerCity.getSelectedItem()).code;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Hides the dashboard item and shows the help item whenever the menu is prepared for this
     * screen.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem itemDashboard = menu.findItem(R.id.mnuDashboard);
        itemDashboard.setVisible(false);

        MenuItem itemHelp = menu.findItem(R.id.mnuHelp);
        itemHelp.setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Dismisses a still-showing loader so a request running while the view is torn down does not
     * leave it on screen.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Posts the session credentials, device details and the two ids, then fills the form from the
     * JSON reply. The reply status picks one of three branches; only "success" with no listed
     * exception parses the body.
     */
    private void get80EEADetails(View view) {
        final String SERVICE_URL = "https://m.portal.example/index.php/api/EpsfApp/get_all_subform_details";
        final LinearLayout mainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);

        // From Lollipop on the dialog uses the app's dialog theme; older versions use the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            this.progressDialog = new ProgressDialog(getActivity());
        }

        MySession mySession = new MySession(getActivity().getApplicationContext());
        final String uniqueId = mySession.getUniqueId();
        final String username = mySession.getUserName();
        final String password = mySession.getPassword();

        // IP and device id are sent as param1 and param2 with the load request only; submitQuery
        // does not send them.
        final String ip = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String device_id = GeneralFunctions.getDeviceId(getActivity());
        // Sent twice, as param3 and as version.
        final String api_version = "5";

        // paramN is the SHA-2 hash of the decrypted unique id, while userid carries the stored
        // value unchanged.
        final String decryptedUniqueId = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
        final String paramN = GeneralFunctions.getSha2Hash(decryptedUniqueId);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, SERVICE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // isAuthenticated's result is lower-cased so the case labels match whatever
                    // case the server uses.
                    switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String resultStatus = GeneralFunctions.getResponseStatus(response);
                            // A status found in Config.EXCEPTTIONS is shown as an exception screen
                            // instead of parsing the body; the container is still revealed below.
                            if (Config.EXCEPTTIONS.contains(resultStatus)) {
                                GeneralFunctions.showException(view, resultStatus.toUpperCase(), getActivity());
                            } else {
                                JSONObject jsonObject = new JSONObject(response);

                                // getString and getJSONArray throw when a key is missing. The
                                // catch below then hides the loader and shows an alert, and the
                                // container is not revealed.
                                txtDeclared.setText(jsonObject.getString("decl_total_value"));
                                txtSubmitted.setText(jsonObject.getString("sub_total_value"));

                                JSONArray jsonArrayResult = jsonObject.getJSONArray("result");
                                medicalInsuranceArrayList = MedicalInsurance.fromJson(jsonArrayResult);
                                // An empty result list leaves every field at its default, and the
                                // answers stay "NO".
                                if (medicalInsuranceArrayList.size() > 0) {
                                    loadViewContent(medicalInsuranceArrayList);
                                }

                                JSONArray jsonArrayCity = jsonObject.getJSONArray("city");
                                cityList = GeneralList.fromJson(jsonArrayCity);
                                // The spinner is filled only when both lists have rows, as the
                                // saved city is read from the result rows.
                                if (cityList.size() > 0 && medicalInsuranceArrayList.size() > 0) {
                                    populateCityList(cityList, medicalInsuranceArrayList);
                                }
                            }
                            // The container becomes visible only from the "success" branch.
                            mainContainer.setVisibility(View.VISIBLE);
                            break;
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            String errorText = GeneralFunctions.getResponseStatus(response);
                            GeneralFunctions.showAlert(getActivity(), errorText);
                            break;
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                    }
                } catch (Exception e) {
                    GeneralFunctions.hideLoader(progressDialog);
                    GeneralFunctions.showAlert(getActivity(), "Unable to load details. Please try again.");
                }
            }
        }, new Response.ErrorListener() {
            // Called when Volley gets no response or an HTTP error status; the loader is hidden
            // first so it never stays up on an error.
            @Override
            public void onErrorResponse(VolleyError error) {
                GeneralFunctions.hideLoader(progressDialog);
                try {
                    // networkResponse is null when no HTTP response arrived, for example on a
                    // timeout or a dropped connection. An alert is then shown instead of reading
                    // the body.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showAlert(getActivity(), "Unable to reach the server. Please try again.");
                        return;
                    }
                    // The error body is read as UTF-8 so its status can be checked like a normal
                    // reply.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    GeneralFunctions.hideLoader(progressDialog);
                    // A "failed" status in an error body is treated as an invalid user, unlike the
                    // normal reply, where "failed" shows the server's text.
                    if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    String resultStatus = GeneralFunctions.getResponseStatus(responseBody);
                    if (Config.EXCEPTTIONS.contains(resultStatus)) {
                        GeneralFunctions.showException(view, resultStatus.toUpperCase(), getActivity());
                    }
                } catch (Exception ett) {
                }
            }
        }
        ) {
            // Volley calls this when it builds the request body, so the values captured above when
            // the request was created are the ones sent.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", uniqueId);
                params.put("username", username);
                params.put("passwd", password);
                params.put("param1", ip);
                params.put("param2", device_id);
                params.put("param3", api_version);
                params.put("paramN", paramN);
                params.put("version", api_version);
                params.put("section_id", sectionId);
                params.put("component_id", componentId);
                params.put("platform", "ANDROID");
                return params;
            }
        };

        // One attempt with a 30 second timeout: zero retries, so the backoff multiplier has no
        // effect.
        int MY_SOCKET_TIMEOUT_MS = 30000;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Volley's Singleton Class Instance
        VolleySingleton volleyCalender = VolleySingleton.getInstance(getActivity().getBaseContext());
        //Adding the string request to the queue
        volleyCalender.addToRequestQueue(stringRequest);

        // The loader is shown after the request is queued; callbacks arrive on the main thread
        // afterwards, so it is always up before they hide it.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Matches each row's getColu_desc key case-insensitively and fills the matching label and
     * input. Every row is checked against every key and the loop does not stop, so a later row
     * with the same key overwrites an earlier one. For the yes/no keys only the value "YES", in
     * any case, checks Yes; any other value checks No. The "city" row sets only its label, as its
     * value is used by populateCityList.
     */
    private void loadViewContent(ArrayList<MedicalInsurance> medicalInsuranceArrayList) {
        for (int index = 0; index < medicalInsuranceArrayList.size(); index++) {
            if (medicalInsuranceArrayList.get(index).getColu_desc().equalsIgnoreCase("is_financial_insti")) {
                txtHousingLoan.setText(medicalInsuranceArrayList.get(index).getCol_description());
                // The answer field is also set here directly, so it is right even where no
                // listener is attached yet.
                if (medicalInsuranceArrayList.get(index).getValue().equalsIgnoreCase("YES")) {
                    rbIsHousingYes.setChecked(true);
                    selectedFinaInst = "YES";
                } else {
                    rbIsHousingNo.setChecked(true);
                    selectedFinaInst = "NO";
                }
            }
            if (medicalInsuranceArrayList.get(index).getColu_desc().equalsIgnoreCase("stamp_duty")) {
                txtIsStampDuty.setText(medicalInsuranceArrayList.get(index).getCol_description());
                if (medicalInsuranceArrayList.get(index).getValue().equalsIgnoreCase("YES")) {
                    rbIsStampDutyYes.setChecked(true);
                    selectedStampDuty = "YES";
                } else {
                    rbIsStampDutyNo.setChecked(true);
                    selectedStampDuty = "NO";
                }
            }

            if (medicalInsuranceArrayList.get(index).getColu_desc().equalsIgnoreCase("first_time_loan")) {
                txtTheTaxPayer.setText(medicalInsuranceArrayList.get(index).getCol_description());
                if (medicalInsuranceArrayList.get(index).getValue().equalsIgnoreCase("YES")) {
                    rbTaxPayerYes.setChecked(true);
                    selectedTaxPayer = "YES";
                } else {
                    rbTaxPayerNo.setChecked(true);
                    selectedTaxPayer = "NO";
                }
            }

            if (medicalInsuranceArrayList.get(index).getColu_desc().equalsIgnoreCase("loan_sanct_in_period")) {
                txtTheLoanHasSanctioned.setText(medicalInsuranceArrayList.get(index).getCol_description());
                if (medicalInsuranceArrayList.get(index).getValue().equalsIgnoreCase("YES")) {
                    rbLoanSanctionedYes.setChecked(true);
                    selectedLoanSanctioned = "YES";
                } else {
                    rbLoanSanctionedNo.setChecked(true);
                    selectedLoanSanctioned = "NO";
                }
            }

            if (medicalInsuranceArrayList.get(index).getColu_desc().equalsIgnoreCase("city")) {
                txtCity.setText(medicalInsuranceArrayList.get(index).getCol_description());
            }

            if (medicalInsuranceArrayList.get(index).getColu_desc().equalsIgnoreCase("carpet_area")) {
                txtCarpetArea.setText(medicalInsuranceArrayList.get(index).getCol_description());
                // Saved text values are shown as sent, with no trimming or number format.
                etCarpetArea.setText(medicalInsuranceArrayList.get(index).getValue());
            }

            if (medicalInsuranceArrayList.get(index).getColu_desc().equalsIgnoreCase("interest_hous_prop")) {
                txtInterestOnProperty.setText(medicalInsuranceArrayList.get(index).getCol_description());
                etInterestOnProperty.setText(medicalInsuranceArrayList.get(index).getValue());
            }

        }
    }

    /**
     * Builds the spinner from the city rows and selects the city saved in the first "city" result
     * row. Adapter positions equal cityList indexes, as one item is added per city. Example:
     * cities with ids "11" and "12" and a saved value of " 12 " give trimmed "12", which matches
     * index 1, so the second city is selected. With no match the spinner stays at its default
     * position.
     */
    private void populateCityList(ArrayList<GeneralList> cityList, ArrayList<MedicalInsurance> medicalInsuranceArrayList) {
        try {
            String prevSelectedCity = "";
            for (int index = 0; index < medicalInsuranceArrayList.size(); index++) {
                if (medicalInsuranceArrayList.get(index).getColu_desc().equalsIgnoreCase("city")) {
                    prevSelectedCity = medicalInsuranceArrayList.get(index).getValue();
                    break;
                }
            }
            dropdownItems = new ArrayList<>();
            // i is raised before use, so items are numbered from 1 while index counts from 0.
            for (int index = 0, i = 0; index < cityList.size(); index++) {

                ++i;
                GeneralList generalList = cityList.get(index);
                String id = generalList.getId();
                String name = generalList.getName();

                dropdownItem = new DropdownList(i, name, id);
                dropdownItems.add(dropdownItem);
            }

            // The same item layout is used for the closed spinner and its drop-down.
            ArrayAdapter adapter = new ArrayAdapter(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerCity.setAdapter(adapter);

            for (int index = 0; index < adapter.getCount(); index++) {
                if (prevSelectedCity.trim().equalsIgnoreCase(cityList.get(index).getId())) {
                    spinnerCity.setSelection(index);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles Submit and Cancel; view is the tapped button and is passed on for showing loaders
     * and errors.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // The confirmation dialog appears only when both text fields are filled.
                    if (validateFields()) {
                        AlertDialog.Builder alert;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alert = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            alert = new AlertDialog.Builder(getActivity());
                        }
                        alert.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Network is checked again at confirm time, as the dialog
                                        // can stay open while the connection changes.
                                        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                        } else {
                                            submitQuery(view);
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();
                    }
                    break;
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Cancel leaves through the activity's back handling, so nothing is saved.
                    getActivity().onBackPressed();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when both fields have text; emptiness is checked without trimming, while
     * submitQuery trims the values it sends.
     */
    private boolean validateFields() {
        boolean dataValidation = false;
        // Only the first empty field is flagged, so the user sees one alert at a time. Both
        // fields are set back to grey first, so a field filled since the last Submit loses its
        // red border.
        etCarpetArea.setBackgroundResource(R.drawable.grey_border);
        etInterestOnProperty.setBackgroundResource(R.drawable.grey_border);
        if (etCarpetArea.getText().toString().isEmpty()) {
            etCarpetArea.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter carpet area");
        } else if (etInterestOnProperty.getText().toString().isEmpty()) {
            etInterestOnProperty.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter interest on house property");
        } else {
            dataValidation = true;
        }
        return dataValidation;
    }

    /**
     * Posts the current answers to the save endpoint. On a "success" reply with no listed
     * exception, the server's status text is shown as a toast and the screen is left through back
     * navigation.
     */
    private void submitQuery(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            this.progressDialog = new ProgressDialog(getActivity());
        }

        try {
            // Volley calls getParams when it builds the body, so the answers sent are those at
            // send time, after the confirmation.
            StringRequest requestService = new StringRequest(Request.Method.POST, SAVE_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);

                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "success":
                                String status = GeneralFunctions.getResponseStatus(response);
                                // A status found in Config.EXCEPTTIONS shows the exception screen
                                // and keeps the user on the form.
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                } else {
                                    Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                                    getActivity().onBackPressed();
                                }
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String errorText = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), errorText);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    GeneralFunctions.hideLoader(progressDialog);
                    try {
                        if (error.networkResponse == null) {
                            GeneralFunctions.showAlert(getActivity(), "Unable to reach the server. Please try again.");
                            return;
                        }
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        GeneralFunctions.hideLoader(progressDialog);
                        if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String resultStatus = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(resultStatus)) {
                            GeneralFunctions.showException(view, resultStatus.toUpperCase(), getActivity());
                        }
                    } catch (Exception et) {
                    }
                }
            }) {
                // The session is read again here rather than captured when the request is made.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    String decrypt = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
                    String paramN = GeneralFunctions.getSha2Hash(decrypt);

                    parameters.put("userid", mySession.getUniqueId());
                    parameters.put("username", mySession.getUserName());
                    parameters.put("passwd", mySession.getPassword());
                    // The save sends the password expiry date and no device details, unlike the
                    // load request.
                    parameters.put("expirydate", mySession.getPasswordExpiryDate());
                    parameters.put("paramN", paramN);
                    parameters.put("version", "5");
                    parameters.put("section_id", sectionId);
                    parameters.put("component_id", componentId);

                    // The keys match the result-row keys that loadViewContent reads, so a saved
                    // answer shows again on the next load.
                    parameters.put("is_financial_insti", selectedFinaInst);
                    parameters.put("stamp_duty", selectedStampDuty);
                    parameters.put("first_time_loan", selectedTaxPayer);
                    parameters.put("loan_sanct_in_period", selectedLoanSanctioned);
                    // Sends "0" when the spinner has never reported a selection.
                    parameters.put("city", selectedCity);
                    parameters.put("carpet_area", etCarpetArea.getText().toString().trim());
                    parameters.put("interest_hous_prop", etInterestOnProperty.getText().toString().trim());

                    return parameters;
                }
            };

            // One attempt with a 30 second timeout, as for the load request.
            int MY_SOCKET_TIMEOUT_MS = 30000;
            requestService.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            //Volley's Singleton Class Instance
            VolleySingleton volley = VolleySingleton.getInstance(getActivity().getBaseContext());
            //Adding the string request to the queue
            volley.addToRequestQueue(requestService);

            // The loader uses the dialog made at the start of this call, which replaced any
            // earlier one.
            GeneralFunctions.showLoader(view, this.progressDialog, getActivity());
        } catch (Exception e) {
        }
    }
}
