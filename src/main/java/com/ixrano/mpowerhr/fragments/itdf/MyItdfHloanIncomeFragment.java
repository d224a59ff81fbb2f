/*
 * Shows and edits the housing-loan interest declaration for one section component of a tax
 * declaration form. It loads saved answers from a server, lets the user change them through radio
 * groups and amount fields, and posts the result back. onCreateView binds the views, reads a
 * Housing item from the arguments and calls getItdfSelfOccupiedHousingPropertyDetails. That call's
 * success handler fills the question labels, installs the radio listeners, applies the saved
 * answers and fills the month and year spinners. The "yes"/"no" String fields, such as
 * payingInterestChecked, jointProperty, coApplicant and hraRentPaid, are the state shared by the
 * listeners, validateFields and the request builders. Spinner picks, focus loss on amount fields
 * and joint-property changes call onChangeFormDetails, which writes a server-computed total into
 * etSelfOccupiedTotal; Submit validates, recomputes, confirms and then saves.
 */
package com.ixrano.mpowerhr.fragments.itdf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.util.Log;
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
import com.ixrano.mpowerhr.fragments.epsf.CategoryInfoFragment;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.Housing;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.SelfOccupiedPropertyDetails;
import com.ixrano.mpowerhr.objects.YearModelClass;
import com.ixrano.mpowerhr.utils.GeneralFunctions;
import com.ixrano.mpowerhr.utils.InputFilterMinMax;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own listener for spinner selection, button clicks and focus changes, so
 * onItemSelected, onClick and onFocusChange each dispatch on the id of the view that raised the
 * event.
 */
public class MyItdfHloanIncomeFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Endpoint for the initial load; its reply must hold the arrays "result", "c_year_array" and
     * "label_detail", which the success handler reads. All three endpoints receive POST form
     * parameters built in the matching getParams override.
     */
    public static String GET_PROPERTY_DETAILS_URL = "https://m.hrportal.example/index.php/api/ItdfApp/get_employee_housing_property_section_details";
    /**
     * Endpoint that receives the complete set of answers when the user confirms Submit.
     */
    public static String SAVE_PROPERTY_DETAILS_URL= "https://m.hrportal.example/index.php/api/ItdfApp/save_section_details_of_housing_loan";
    /**
     * Endpoint called whenever an amount, the share or the completion month or year changes; its
     * reply carries result.total_self, which is shown in the read-only total field.
     */
    public static String ON_CHANGE_SELF_OCCUPIED_DETAILS_SERVICE_URL = "https://m.hrportal.example/index.php/api/ItdfApp/get_on_change_form_details";

    /**
     * These blocks are shown or hidden by the radio answers. layout_joint_property appears only
     * while paying interest is "yes". layout_joint_property_owner appears when the property is
     * joint and interest is paid. layout_co_applicant appears when it is not joint and interest is
     * paid. layout_applicants appears when a co-applicant is also declared.
     */
    public LinearLayout layout_co_applicant, layout_applicants, layout_joint_property, layout_joint_property_owner, layout_rent_paid_details, layout_samecity;
    public RadioGroup rblAreYouPayingInterest, rblJointProperty, rblCoApplicant, rblRentPaidDetails, rblNotResidingCat1, rblNotResidingCat2, rblNotResidingCat3;
    public RadioButton PayingInterestRadioYes, PayingInterestRadioNo, radioNo, radioYes, radioCoAppYes, radioCoAppNo, radioRentPaidYes, radioRentPaidNo,radioNotResidingCat1Yes,radioNotResidingCat1No,radioNotResidingCat2Yes,radioNotResidingCat2No,radioNotResidingCat3Yes,radioNotResidingCat3No;
    /**
     * etSelfOccupiedTotal is made non-focusable in onCreateView and is only written by code, from
     * the saved row or from the recompute reply.
     */
    public EditText etJointOwnerName, etJointOwnerPan, etJointOwnerRelation, etCoApplicant1, etCoApplicant2, etJointPropertyShare, etRepaymentMade, etPreEmiRegular, etPreEmiYear1, etPreEmiYear2, etOwnHouseProperty, etTakenHousePropertyRent, etSelfOccupiedTotal;
    /**
     * Both spinners are assigned in onCreateView and only get adapters once a successful load
     * returns both years and a saved row.
     */
    public Spinner spinnerMonth = null, spinnerYear = null;
    public Housing housingItem;
    /**
     * sectionId and componentId stay empty until the arguments supply a Housing item, and they are
     * sent with every request.
     */
    public String sectionId = "";
    public String componentId = "";
    /**
     * Fixed property number, sent as prop_no by both the save and the recompute requests.
     */
    public String propertyId = "1";
    /**
     * Set to "yes" or "no" by the listeners. The load copies the server's text when it equals
     * "yes" ignoring case, which is why every comparison uses equalsIgnoreCase.
     */
    public String payingInterestChecked = "no";
    public String jointProperty = "no";
    /**
     * Holds the saved share loaded for a joint property. It is written back into
     * etJointPropertyShare when the user switches to joint, because a non-joint property forces
     * the field to 100 or 0.
     */
    public String propertyShare = "0";
    /**
     * selectedMonth and selectedYear are set only by onItemSelected. They stay empty until a
     * spinner reports a selection, and they are sent as c_month/c_year on save and as cmonth/cyear
     * on recompute.
     */
    public String selectedMonth = "";
    public String selectedYear = "";
    /**
     * Help text from the Housing item, handed to CategoryInfoFragment when the header icon is
     * tapped.
     */
    public String categoryNotes = "";
    public String coApplicant = "no";
    /**
     * Sent as hra_decla on save. It also decides whether validateFields demands the address and
     * rent fields.
     */
    public String hraRentPaid = "no";
    /**
     * The three answers are sent on save under the keys cat1, city and samecity respectively.
     */
    public String notResidingCat1 = "no";
    public String notResidingCat2 = "no";
    public String notResidingCat3 = "no";
    public TextView txtHeader, txtAreYouPayingInterest, txtJointProperty, txtJointOwnerName, txtJointOwnerPan, txtJointOwnerRelation, txtCoApplicant, txtCoApplicant1, txtCoApplicant2, txtJointPropertyShare, txtMonthYearCompltn, txtRepaymentMade, txtPreEmiRegular, txtPreEmiYear1, txtPreEmiYear2, txtSelfOccupiedTotal,txt_taken_house_property, txtRentPaidDetails, txtOwnHouseProperty, txtTakenHousePropertyRent, txtIAmNotResiding, txtNotResidingOwnHouse, txtNotResidingCat2, txtNotResidingCat3;
    /**
     * Created in getItdfSelfOccupiedHousingPropertyDetails and reused by every later showLoader
     * and hideLoader call in this class. onDestroyView dismisses it if it is still showing.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Replaced by the parsed "c_year_array". Its order matches the items that populateYearList
     * builds, so onItemSelected can index it by spinner position.
     */
    public ArrayList<YearModelClass> yearList = new ArrayList<>();

    /**
     * Month choices as plain strings "1" to "12". populateMonthList selects the saved month by
     * exact string equality after trimming, so a saved value of "01" matches no entry.
     */
    public String[] Months = {"1","2","3","4","5","6","7","8","9","10","11","12"};
    public ArrayList<String> monthList = new ArrayList<>(Arrays.asList(Months));

    /**
     * Both are rebuilt by populateYearList, one DropdownList per year, numbered from 1.
     */
    public DropdownList dropdownItem = new DropdownList();
    public List<DropdownList> dropdownItems = new ArrayList<>();

    /**
     * The saved answers come from "result" and the question texts from "label_detail". Both are
     * parsed by SelfOccupiedPropertyDetails.fromJson into the same model type.
     */
    public ArrayList<SelfOccupiedPropertyDetails> selfOccupiedPropertyDetailsArrayList = new ArrayList<>();
    public ArrayList<SelfOccupiedPropertyDetails> selfOccupiedPropertyDetailsLabelsList = new ArrayList<>();

    /**
     * Starts as "N" and becomes "Y" only when a loaded row has hra_sub_flag "Y". Once it is "Y",
     * choosing to pay interest locks the rent-paid answer to yes.
     */
    public String hraSubFlag = "N";

    public MyItdfHloanIncomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called and can hide the activity's menu items
        // while this form shows.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The session is read here only to check that a logged-in user exists before the initial
        // fetch; each request builds its own session for its parameters.
        MySession session = new MySession(getActivity().getApplicationContext());

        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_myitdf_hloan_income, container, false);
        txtHeader = fragmentView.findViewById(R.id.txtHeader);
        rblAreYouPayingInterest = fragmentView.findViewById(R.id.rblAreYouPayingInterest);
        rblJointProperty = fragmentView.findViewById(R.id.rblJointProperty);
        PayingInterestRadioYes = fragmentView.findViewById(R.id.PayingInterestRadioYes);
        PayingInterestRadioNo = fragmentView.findViewById(R.id.PayingInterestRadioNo);
        radioYes = fragmentView.findViewById(R.id.radioYes);
        radioNo = fragmentView.findViewById(R.id.radioNo);
        rblCoApplicant = fragmentView.findViewById(R.id.rblCoApplicant);
        radioCoAppYes = fragmentView.findViewById(R.id.radioCoAppYes);
        radioCoAppNo = fragmentView.findViewById(R.id.radioCoAppNo);
        etJointOwnerName = fragmentView.findViewById(R.id.etJointOwnerName);
        etJointOwnerPan = fragmentView.findViewById(R.id.etJointOwnerPan);
        etJointOwnerRelation = fragmentView.findViewById(R.id.etJointOwnerRelation);
        etCoApplicant1 = fragmentView.findViewById(R.id.etCoApplicant1);
        etCoApplicant2 = fragmentView.findViewById(R.id.etCoApplicant2);
        etJointPropertyShare = fragmentView.findViewById(R.id.etJointPropertyShare);
        spinnerMonth = fragmentView.findViewById(R.id.spinnerMonth);
        spinnerYear = fragmentView.findViewById(R.id.spinnerYear);
        etRepaymentMade = fragmentView.findViewById(R.id.etRepaymentMade);
        etPreEmiRegular = fragmentView.findViewById(R.id.etPreEmiRegular);
        etPreEmiYear1 = fragmentView.findViewById(R.id.etPreEmiYear1);
        etPreEmiYear2 = fragmentView.findViewById(R.id.etPreEmiYear2);
        etOwnHouseProperty = fragmentView.findViewById(R.id.etOwnHouseProperty);
        etTakenHousePropertyRent = fragmentView.findViewById(R.id.etTakenHousePropertyRent);
        etSelfOccupiedTotal = fragmentView.findViewById(R.id.etSelfOccupiedTotal);
        // The total is computed by the server, so the field is drawn without a border and cannot
        // take focus or typing.
        etSelfOccupiedTotal.setBackground(null);
        etSelfOccupiedTotal.setFocusable(false);
        layout_joint_property = fragmentView.findViewById(R.id.layout_joint_property);
        layout_joint_property_owner = fragmentView.findViewById(R.id.layout_joint_property_owner);
        layout_co_applicant = fragmentView.findViewById(R.id.layout_co_applicant);
        layout_applicants = fragmentView.findViewById(R.id.layout_applicants);
        layout_rent_paid_details = fragmentView.findViewById(R.id.layout_rent_paid_details);
        rblRentPaidDetails = fragmentView.findViewById(R.id.rblRentPaidDetails);
        radioRentPaidYes = fragmentView.findViewById(R.id.radioRentPaidYes);
        radioRentPaidNo = fragmentView.findViewById(R.id.radioRentPaidNo);
        rblNotResidingCat1 = fragmentView.findViewById(R.id.rblNotResidingCat1);
        radioNotResidingCat1Yes = fragmentView.findViewById(R.id.radioNotResidingCat1Yes);
        radioNotResidingCat1No = fragmentView.findViewById(R.id.radioNotResidingCat1No);
        rblNotResidingCat2 = fragmentView.findViewById(R.id.rblNotResidingCat2);
        radioNotResidingCat2Yes = fragmentView.findViewById(R.id.radioNotResidingCat2Yes);
        radioNotResidingCat2No = fragmentView.findViewById(R.id.radioNotResidingCat2No);
        rblNotResidingCat3 = fragmentView.findViewById(R.id.rblNotResidingCat3);
        radioNotResidingCat3Yes = fragmentView.findViewById(R.id.radioNotResidingCat3Yes);
        radioNotResidingCat3No = fragmentView.findViewById(R.id.radioNotResidingCat3No);
        layout_samecity = fragmentView.findViewById(R.id.layout_samecity);

        txtAreYouPayingInterest = fragmentView.findViewById(R.id.txtAreYouPayingInterest);
        txtJointProperty = fragmentView.findViewById(R.id.txtJointProperty);
        txtJointOwnerName = fragmentView.findViewById(R.id.txtJointOwnerName);
        txtJointOwnerPan = fragmentView.findViewById(R.id.txtJointOwnerPan);
        txtJointOwnerRelation = fragmentView.findViewById(R.id.txtJointOwnerRelation);
        txtCoApplicant = fragmentView.findViewById(R.id.txtCoApplicant);
        txtCoApplicant1 = fragmentView.findViewById(R.id.txtCoApplicant1);
        txtCoApplicant2 = fragmentView.findViewById(R.id.txtCoApplicant2);
        txtJointPropertyShare = fragmentView.findViewById(R.id.txtJointPropertyShare);
        txtMonthYearCompltn = fragmentView.findViewById(R.id.txtMonthYearCompltn);
        txtRepaymentMade = fragmentView.findViewById(R.id.txtRepaymentMade);
        txtPreEmiRegular = fragmentView.findViewById(R.id.txtPreEmiRegular);
        txtPreEmiYear1 = fragmentView.findViewById(R.id.txtPreEmiYear1);
        txtPreEmiYear2 = fragmentView.findViewById(R.id.txtPreEmiYear2);
        txtSelfOccupiedTotal = fragmentView.findViewById(R.id.txtSelfOccupiedTotal);
        txtRentPaidDetails = fragmentView.findViewById(R.id.txtRentPaidDetails);
        txtOwnHouseProperty = fragmentView.findViewById(R.id.txtOwnHouseProperty);
        txtTakenHousePropertyRent = fragmentView.findViewById(R.id.txtTakenHousePropertyRent);
        txt_taken_house_property = fragmentView.findViewById(R.id.txt_taken_house_property);
        txtIAmNotResiding = fragmentView.findViewById(R.id.txtIAmNotResiding);
        txtNotResidingOwnHouse = fragmentView.findViewById(R.id.txtNotResidingOwnHouse);
        txtNotResidingCat2 = fragmentView.findViewById(R.id.txtNotResidingCat2);
        txtNotResidingCat3 = fragmentView.findViewById(R.id.txtNotResidingCat3);

        try {
            // The Housing item is expected as a Serializable under "housingItem". With no bundle,
            // the ids stay empty and the header keeps its layout text. With a bundle that lacks
            // the key, the getter calls throw, and the catch at the end logs it and skips all the
            // wiring below.
            Bundle bundle = getArguments();
            if(bundle != null) {
                housingItem = (Housing) bundle.getSerializable("housingItem");
                sectionId = housingItem.getSection_id();
                componentId = housingItem.getColu_slno();
                categoryNotes = housingItem.getHelptext();
                getActivity().setTitle(housingItem.getCol_description());
                txtHeader.setText(housingItem.getCol_description());
            }

            // Submit and Cancel button event listener
            fragmentView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            fragmentView.findViewById(R.id.btnCancel).setOnClickListener(this);

            spinnerMonth.setOnItemSelectedListener(this);
            spinnerYear.setOnItemSelectedListener(this);

            // Show Category notification - Information
            fragmentView.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment categoryInfo = new CategoryInfoFragment();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

                    Bundle bundle = new Bundle();
                    bundle.putString("categoryNotes", categoryNotes);
                    categoryInfo.setArguments(bundle);


                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Using add rather than replace keeps this form and its entered values
                    // underneath the info screen.
                    fragmentTransaction.add(android.R.id.content, categoryInfo).addToBackStack(null).commit();
                }
            });

            // InputFilterMinMax is given the bounds "0" and "100" for the percentage share typed
            // into this field.
            etJointPropertyShare.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
            // When any of these five fields loses focus, onFocusChange triggers a recompute of the
            // total from the values typed so far.
            etJointPropertyShare.setOnFocusChangeListener(this);
            etRepaymentMade.setOnFocusChangeListener(this);
            etPreEmiRegular.setOnFocusChangeListener(this);
            etPreEmiYear1.setOnFocusChangeListener(this);
            etPreEmiYear2.setOnFocusChangeListener(this);


            // The initial fetch runs only with a network and a logged-in user. The radio listeners
            // are installed only from that fetch's success handler, so if either check fails the
            // radio groups change no state.
            String authToken = session.getLoggedInUser();
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(fragmentView, getString(R.string.no_internet), getActivity());
            } else {
                if (authToken != null) {
                    // Itdf Self Occupied Housing Property Details
                    getItdfSelfOccupiedHousingPropertyDetails(fragmentView);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
        }

        // Makes the inflated form fill its container in both directions.
        fragmentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view goes away so a loader left showing by a pending
        // request does not outlive the view.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }


    @Override
    public void onClick(final View view) {
        try {
            // Submit and Cancel share this listener and are told apart by view id.
            int id = view.getId();

            switch (id) {
                // Submit button
                case R.id.btnSubmit:
                    // validateFields stops at the first missing required field and shows its own
                    // alert, so nothing below runs for an incomplete form.
                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        // The recompute runs asynchronously. The save request reads
                        // etSelfOccupiedTotal when its parameters are built, so it carries
                        // whatever total is in the field at that moment.
                        onChangeFormDetails(view);
                        AlertDialog.Builder builder;
                        // The themed builder is used from Lollipop on; older versions get the
                        // default dialog style.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The network is checked again on confirmation because
                                        // time may pass between pressing Submit and confirming.
                                        // Choosing No simply closes the dialog.
                                        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                        } else {
                                            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                            } else {
                                                // Save Self Occupied House Property Details
                                                saveItdfSelfOccupiedPropertyDetails(view);
                                            }
                                        }
                                    }
                                }).setNegativeButton(getString(R.string.radio_no), null).show();
                    }
                    break;
                // Cancel button
                case R.id.btnCancel:
                    // Cancel discards unsaved changes by hiding the keyboard and going back.
                    GeneralFunctions.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Posts every answer to the save endpoint and shows the loader. A status listed in
     * Config.EXCEPTTIONS is shown upper-cased as an error. Any other status on a "success" reply
     * is toasted and the form is closed.
     */
    private void saveItdfSelfOccupiedPropertyDetails(final View view) {
        try {
            GeneralFunctions.hideKeyboard(getActivity());
            final MySession session = new MySession(getActivity().getApplicationContext());
            // get auth token
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

            StringRequest stringRequest = new StringRequest(Request.Method.POST, SAVE_PROPERTY_DETAILS_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The authentication result is lower-cased and matched against three
                        // values. A value matching none of them hides nothing and shows nothing in
                        // this handler.
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String responseStatus = GeneralFunctions.getResponseStatus(response);

                                // A reply counts as an error when its status string is one of the
                                // listed exception statuses, even though authentication succeeded.
                                if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                    GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                }else {
                                    Toast.makeText(getActivity(), responseStatus, Toast.LENGTH_SHORT).show();
                                    // After a successful save the form goes back to the previous
                                    // screen.
                                    getActivity().onBackPressed();
                                }
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String errorStatus = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), errorStatus);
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
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // Volley leaves networkResponse null when no HTTP reply arrived, for
                        // example after the 30-second timeout, so that case is reported as no
                        // internet.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 text so that the same status helpers
                        // used on success can read it.
                        String responseBody = new String(error.networkResponse.data, "utf-8");

                        // A "failed" authentication inside an error body is reported as an invalid
                        // user. Other error statuses are shown only when they are listed exception
                        // statuses.
                        if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }

                        String responseStatus = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(responseStatus)) {
                            GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                        }

                    } catch (Exception e) {

                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", paramN);
                    // Fixed value sent by all three requests in this class.
                    params.put("version", "5");
                    params.put("selected_section", sectionId);
                    params.put("selected_component", componentId);
                    params.put("prop_no", propertyId);

                    params.put("hloan", payingInterestChecked);  // are you paying interest on home loan

                    params.put("jprop", jointProperty);
                    params.put("co_applt", coApplicant);
                    params.put("applicant1", etCoApplicant1.getText().toString().trim());
                    params.put("applicant2", etCoApplicant2.getText().toString().trim());

                    // The key loanrepay carries the percentage share from etJointPropertyShare,
                    // while inhloan carries the interest repayment amount.
                    params.put("loanrepay", etJointPropertyShare.getText().toString().trim());
                    params.put("c_month", selectedMonth);
                    params.put("c_year", selectedYear);
                    params.put("inhloan", etRepaymentMade.getText().toString().trim());

                    // The three pre-EMI fields go out as emi1, emi2 and emi3; the recompute
                    // request sends the first of them as "emi" instead.
                    params.put("emi1", etPreEmiRegular.getText().toString().trim());
                    params.put("emi2", etPreEmiYear1.getText().toString().trim());
                    params.put("emi3", etPreEmiYear2.getText().toString().trim());
                    params.put("hra_decla", hraRentPaid);

                    // The total is whatever the server last wrote into the read-only field: the
                    // loaded value or the latest recompute.
                    params.put("total_self", etSelfOccupiedTotal.getText().toString().trim());
                    params.put("address", etOwnHouseProperty.getText().toString().trim());
                    params.put("rent", etTakenHousePropertyRent.getText().toString().trim());

                    params.put("cat1", notResidingCat1); // i am not residing in own city or place of my employment
                    // The second and third not-residing answers travel under the keys city and
                    // samecity.
                    params.put("city", notResidingCat2);
                    params.put("samecity", notResidingCat3);

                    params.put("jholdername", etJointOwnerName.getText().toString().trim());
                    params.put("jholder_pan", etJointOwnerPan.getText().toString().trim());
                    params.put("jholder_rel", etJointOwnerRelation.getText().toString().trim());

                    return params;
                }
            };
            // A 30000 ms timeout with zero retries means one attempt only, so the save POST is
            // never resent automatically.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request goes onto the shared Volley queue; its listeners run on the main thread,
            // which lets them touch views directly.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // Show Progress bar
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) {

        }
    }

    /**
     * Creates the shared progress dialog, then fetches the saved answers, year choices and labels
     * for sectionId and componentId. On success it fills labels, installs the radio listeners,
     * applies the saved answers and fills both spinners, in that order.
     */
    private void getItdfSelfOccupiedHousingPropertyDetails(final View parentView) {
        // check Android OS version is Lollipop or not
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This is the only place progressDialog is created; the save and recompute requests
            // show and hide this same instance.
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {
            // get user information from session
            final MySession session = new MySession(getActivity().getApplicationContext());
            // get auth token
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, GET_PROPERTY_DETAILS_URL
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The loader is hidden before the status is checked, so it disappears
                        // whatever the authentication result.
                        GeneralFunctions.hideLoader(progressDialog);
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String responseStatus = GeneralFunctions.getResponseStatus(response);

                                if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                    GeneralFunctions.showException(parentView, responseStatus.toUpperCase(), getActivity());
                                } else {

                                    // getJSONArray throws if any of the three keys is missing. The
                                    // outer catch then logs it, leaving labels, listeners and
                                    // spinners untouched.
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                                    selfOccupiedPropertyDetailsArrayList = SelfOccupiedPropertyDetails.fromJson(jsonArray);

                                    JSONArray jsonYear = jsonObject.getJSONArray("c_year_array");
                                    yearList = YearModelClass.fromJson(jsonYear);

                                    JSONArray jsonLabels = jsonObject.getJSONArray("label_detail");
                                    selfOccupiedPropertyDetailsLabelsList = SelfOccupiedPropertyDetails.fromJson(jsonLabels);

                                    // Server labels replace the layout's question texts only when
                                    // at least one label row came back.
                                    if (selfOccupiedPropertyDetailsLabelsList.size() > 0) {
                                        try {
                                            loadSelfOccupiedLabels(selfOccupiedPropertyDetailsLabelsList);
                                        } catch (Exception ex) {
                                            Log.e("ExceptionLabels", String.valueOf(ex.getMessage()));
                                        }
                                    }
                                    // Listeners are installed before the saved answers are
                                    // applied, so the setChecked calls made while loading fire
                                    // them; checking a joint-property button, for instance, runs
                                    // its listener and triggers a recompute. Listeners are
                                    // installed even with no saved row, so a first-time form still
                                    // reacts.
                                    if (selfOccupiedPropertyDetailsArrayList.size() > 0) {
                                        try {
                                            joinPropertyAndRentTypeAndDeclarePreEMIChecked(parentView);
                                            loadSelfOccupiedPropertyDetails(selfOccupiedPropertyDetailsArrayList);
                                        } catch (Exception ex) {
                                            Log.e("ExceptionLetout", String.valueOf(ex.getMessage()));
                                        }
                                    } else {
                                        joinPropertyAndRentTypeAndDeclarePreEMIChecked(parentView);
                                    }
                                    // Spinners get adapters only when both years and a saved row
                                    // exist. Otherwise they stay empty and selectedMonth and
                                    // selectedYear stay "".
                                    if (yearList.size() > 0 && selfOccupiedPropertyDetailsArrayList.size() > 0) {
                                        try {
                                            populateMonthList(monthList, selfOccupiedPropertyDetailsArrayList);
                                            populateYearList(yearList, selfOccupiedPropertyDetailsArrayList);
                                        } catch (Exception ex) {
                                            Log.e("ExceptionLender", String.valueOf(ex.getMessage()));
                                        }
                                    }
                                }
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String errorStatus = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), errorStatus);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(parentView, "INVALID_USER", getActivity());
                                break;
                        }

                    } catch (Exception e) {
                        Log.e("Exception1", String.valueOf(e.getMessage()));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(parentView, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String responseBody = new String(error.networkResponse.data, "utf-8");

                        if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(parentView, "INVALID_USER", getActivity());
                            return;
                        }

                        String responseStatus = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(responseStatus)) {
                            GeneralFunctions.showException(parentView, responseStatus.toUpperCase(), getActivity());
                        }

                    } catch (Exception e) {

                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", paramN);
                    // The load request names its keys section_id and component_id, while the save
                    // request uses selected_section and selected_component.
                    params.put("version", "5");
                    params.put("section_id", sectionId);
                    params.put("component_id", componentId);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // Show Progress bar
            GeneralFunctions.showLoader(parentView, progressDialog, getActivity());
        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Copies each label row's texts into the question TextViews. With several rows, each one
     * overwrites the last, so the final row's texts remain.
     */
    private void loadSelfOccupiedLabels(ArrayList<SelfOccupiedPropertyDetails> selfOccupiedPropertyDetailsArrayList) {
        for (int i = 0; i < selfOccupiedPropertyDetailsArrayList.size(); i++) {
            txtAreYouPayingInterest.setText(selfOccupiedPropertyDetailsArrayList.get(i).getHloan());
            txtJointProperty.setText(selfOccupiedPropertyDetailsArrayList.get(i).getJprop());
            txtCoApplicant.setText(selfOccupiedPropertyDetailsArrayList.get(i).getCo_applt());
            txtCoApplicant1.setText(selfOccupiedPropertyDetailsArrayList.get(i).getApplicant1());
            txtCoApplicant2.setText(selfOccupiedPropertyDetailsArrayList.get(i).getApplicant2());
            txtJointPropertyShare.setText(selfOccupiedPropertyDetailsArrayList.get(i).getLoanrepay());
            // The completion month-and-year question takes its text from the label row's cmonth
            // value.
            txtMonthYearCompltn.setText(selfOccupiedPropertyDetailsArrayList.get(i).getCmonth());
            txtRepaymentMade.setText(selfOccupiedPropertyDetailsArrayList.get(i).getInhloan());
            txtPreEmiRegular.setText(selfOccupiedPropertyDetailsArrayList.get(i).getEmi1());
            txtPreEmiYear1.setText(selfOccupiedPropertyDetailsArrayList.get(i).getEmi2());
            txtPreEmiYear2.setText(selfOccupiedPropertyDetailsArrayList.get(i).getEmi3());

            txtRentPaidDetails.setText(selfOccupiedPropertyDetailsArrayList.get(i).getHra_decla_needed());
            txtSelfOccupiedTotal.setText(selfOccupiedPropertyDetailsArrayList.get(i).getTotal_self());
            txtOwnHouseProperty.setText(selfOccupiedPropertyDetailsArrayList.get(i).getAddress());
            txtTakenHousePropertyRent.setText(selfOccupiedPropertyDetailsArrayList.get(i).getRent());

            txtNotResidingOwnHouse.setText(selfOccupiedPropertyDetailsArrayList.get(i).getCat1());
            txtNotResidingCat2.setText(selfOccupiedPropertyDetailsArrayList.get(i).getCity());
            txtNotResidingCat3.setText(selfOccupiedPropertyDetailsArrayList.get(i).getSamecity());

            txtJointOwnerName.setText(selfOccupiedPropertyDetailsArrayList.get(i).getJholdername());
            txtJointOwnerPan.setText(selfOccupiedPropertyDetailsArrayList.get(i).getJholder_pan());
            txtJointOwnerRelation.setText(selfOccupiedPropertyDetailsArrayList.get(i).getJholder_rel());
        }
    }

    private void loadSelfOccupiedPropertyDetails(ArrayList<SelfOccupiedPropertyDetails> selfOccupiedPropertyDetailsArrayList) {
        for (int i = 0; i < selfOccupiedPropertyDetailsArrayList.size(); i++) {

            // Paying interest opens the joint-property question. When the property is not yet
            // marked joint, the co-applicant question opens too.
            if (selfOccupiedPropertyDetailsArrayList.get(i).getHloan().equalsIgnoreCase("yes")) {
                PayingInterestRadioYes.setChecked(true);
                payingInterestChecked = selfOccupiedPropertyDetailsArrayList.get(i).getHloan();
                layout_joint_property.setVisibility(View.VISIBLE);

                if (jointProperty.equalsIgnoreCase("no") && payingInterestChecked.equalsIgnoreCase("yes")) {
                    layout_co_applicant.setVisibility(View.VISIBLE);
                }

                // hraSubFlag is only updated further down, so on the first row this test sees its
                // starting value "N".
                if (hraSubFlag.equalsIgnoreCase("Y") && payingInterestChecked.equalsIgnoreCase("yes")) {
                    radioRentPaidYes.setChecked(true);
                    hraRentPaid = "yes";
                    layout_rent_paid_details.setVisibility(View.VISIBLE);
                    radioRentPaidYes.setClickable(false);
                    radioRentPaidNo.setClickable(false);
                }
            } else {
                PayingInterestRadioNo.setChecked(true);
                payingInterestChecked = "no";
                layout_joint_property.setVisibility(View.GONE);
                layout_co_applicant.setVisibility(View.GONE);
                etJointPropertyShare.setEnabled(false);
                etJointPropertyShare.setText("0");
                etJointPropertyShare.setBackground(null);

                layout_rent_paid_details.setVisibility(View.GONE);

                spinnerMonth.setEnabled(false);
                spinnerYear.setEnabled(false);

                etRepaymentMade.setEnabled(false);
                etRepaymentMade.setText("0");
                etRepaymentMade.setBackground(null);

                etPreEmiRegular.setEnabled(false);
                etPreEmiRegular.setText("0");
                etPreEmiRegular.setBackground(null);

                etPreEmiYear1.setEnabled(false);
                etPreEmiYear1.setText("0");
                etPreEmiYear1.setBackground(null);

                etPreEmiYear2.setEnabled(false);
                etPreEmiYear2.setText("0");
                etPreEmiYear2.setBackground(null);

                hraRentPaid = "no";
                radioRentPaidNo.setChecked(true);
                radioRentPaidYes.setClickable(false);
                radioRentPaidNo.setClickable(false);
                etSelfOccupiedTotal.setText("0");
            }

            // A joint property hides the co-applicant block and keeps the saved share in
            // propertyShare so it can be restored later.
            if (selfOccupiedPropertyDetailsArrayList.get(i).getJprop().equalsIgnoreCase("yes")) {
                radioYes.setChecked(true);
                layout_co_applicant.setVisibility(View.GONE);
                jointProperty = selfOccupiedPropertyDetailsArrayList.get(i).getJprop();
                propertyShare = selfOccupiedPropertyDetailsArrayList.get(i).getLoanrepay();

                // Without interest being paid, the share is shown as a locked 0. Otherwise the
                // saved share is shown, and the field keeps whatever enabled state it had.
                if (payingInterestChecked.equalsIgnoreCase("no")) {
                    etJointPropertyShare.setEnabled(false);
                    etJointPropertyShare.setText("0");
                    etJointPropertyShare.setBackground(null);
                } else {
                    etJointPropertyShare.setText(selfOccupiedPropertyDetailsArrayList.get(i).getLoanrepay());
                }

                if (jointProperty.equalsIgnoreCase("yes") && payingInterestChecked.equalsIgnoreCase("yes")) {
                    layout_joint_property_owner.setVisibility(View.VISIBLE);
                }

            } else {
                jointProperty = "no";
                radioNo.setChecked(true);

                layout_joint_property_owner.setVisibility(View.GONE);

                if (jointProperty.equalsIgnoreCase("no") && payingInterestChecked.equalsIgnoreCase("yes")) {
                    layout_co_applicant.setVisibility(View.VISIBLE);
                }
                etJointPropertyShare.setEnabled(false);

                if (payingInterestChecked.equalsIgnoreCase("yes") && jointProperty.equalsIgnoreCase("no")) {
                    etJointPropertyShare.setText("100");
                } else {
                    etJointPropertyShare.setText("0");
                }
                etJointPropertyShare.setBackground(null);
            }

            // A co-applicant is recorded only when the saved text equals "Yes" ignoring case; any
            // other value becomes "no".
            if (selfOccupiedPropertyDetailsArrayList.get(i).getCo_applt().equalsIgnoreCase("Yes")) {
                radioCoAppYes.setChecked(true);
                coApplicant = selfOccupiedPropertyDetailsArrayList.get(i).getCo_applt();
            } else {
                coApplicant = "no";
                radioCoAppNo.setChecked(true);
            }

            etJointOwnerName.setText(selfOccupiedPropertyDetailsArrayList.get(i).getJholdername());
            etJointOwnerPan.setText(selfOccupiedPropertyDetailsArrayList.get(i).getJholder_pan());
            etJointOwnerRelation.setText(selfOccupiedPropertyDetailsArrayList.get(i).getJholder_rel());

            etCoApplicant1.setText(selfOccupiedPropertyDetailsArrayList.get(i).getApplicant1());
            etCoApplicant2.setText(selfOccupiedPropertyDetailsArrayList.get(i).getApplicant2());

            // These lines run after the branches above, so the saved amounts replace the zeros
            // written when hloan is not "yes". The fields keep their disabled state.
            etRepaymentMade.setText(selfOccupiedPropertyDetailsArrayList.get(i).getInhloan());
            etPreEmiRegular.setText(selfOccupiedPropertyDetailsArrayList.get(i).getEmi1());
            etPreEmiYear1.setText(selfOccupiedPropertyDetailsArrayList.get(i).getEmi2());
            etPreEmiYear2.setText(selfOccupiedPropertyDetailsArrayList.get(i).getEmi3());

            // own property located
            etOwnHouseProperty.setText(selfOccupiedPropertyDetailsArrayList.get(i).getAddress());

            etTakenHousePropertyRent.setText(selfOccupiedPropertyDetailsArrayList.get(i).getRent());

            // The saved rent text is also shown in the separate txt_taken_house_property label.
            txt_taken_house_property.setText(selfOccupiedPropertyDetailsArrayList.get(i).getRent());

            // The saved total is shown until a recompute reply replaces it.
            etSelfOccupiedTotal.setText(selfOccupiedPropertyDetailsArrayList.get(i).getTotal_self());

            // An empty samecity_status hides the same-city question; any non-empty value shows it.
            if (selfOccupiedPropertyDetailsArrayList.get(i).getSamecity_status().isEmpty()) {
                layout_samecity.setVisibility(View.GONE);
            } else {
                layout_samecity.setVisibility(View.VISIBLE);
            }


            // With hra_sub_flag "Y", the rent-paid answer follows the interest answer. Example:
            // hloan "yes" and hra_decla_needed "yes" show the rent panel and leave hraRentPaid
            // "yes". hloan "no" with hra_decla_needed "yes" checks No and sets hraRentPaid to
            // "no".
            if (selfOccupiedPropertyDetailsArrayList.get(i).getHra_sub_flag().equalsIgnoreCase("Y")) {
                hraSubFlag = "Y";

                hraRentPaid = selfOccupiedPropertyDetailsArrayList.get(i).getHra_decla_needed();
                radioRentPaidYes.setChecked(true);

                if (payingInterestChecked.equalsIgnoreCase("yes") && hraRentPaid.equalsIgnoreCase("yes")) {
                    layout_rent_paid_details.setVisibility(View.VISIBLE);
                } else {
                    layout_rent_paid_details.setVisibility(View.GONE);
                }

                if (payingInterestChecked.equalsIgnoreCase("no") && hraRentPaid.equalsIgnoreCase("yes")) {
                    radioRentPaidNo.setChecked(true);
                    hraRentPaid = "no";
                } else {
                    radioRentPaidYes.setChecked(true);
                    hraRentPaid = "yes";
                }

            } else {
                // Without the sub flag, rent paid is always reset to no and its detail panel
                // hidden.
                hraRentPaid = "no";
                radioRentPaidNo.setChecked(true);
                layout_rent_paid_details.setVisibility(View.GONE);
            }

            // Each of the three not-residing answers keeps the server's text when it equals "yes"
            // ignoring case and otherwise becomes "no", with the matching radio button checked.
            if(selfOccupiedPropertyDetailsArrayList.get(i).getCat1().equalsIgnoreCase("yes")){
                radioNotResidingCat1Yes.setChecked(true);
                notResidingCat1 = selfOccupiedPropertyDetailsArrayList.get(i).getCat1();
            }else{
                notResidingCat1 = "no";
                radioNotResidingCat1No.setChecked(true);
            }

            if(selfOccupiedPropertyDetailsArrayList.get(i).getCity().equalsIgnoreCase("yes")){
                radioNotResidingCat2Yes.setChecked(true);
                notResidingCat2 = selfOccupiedPropertyDetailsArrayList.get(i).getCity();
            }else{
                notResidingCat2 = "no";
                radioNotResidingCat2No.setChecked(true);
            }

            if(selfOccupiedPropertyDetailsArrayList.get(i).getSamecity().equalsIgnoreCase("yes")){
                radioNotResidingCat3Yes.setChecked(true);
                notResidingCat3 = selfOccupiedPropertyDetailsArrayList.get(i).getSamecity();
            }else{
                notResidingCat3 = "no";
                radioNotResidingCat3No.setChecked(true);
            }
        }
    }


    /**
     * Fills spinnerMonth with the twelve month strings and preselects the one equal to the first
     * saved row's trimmed cmonth. When nothing matches, the spinner keeps its first item.
     */
    private void populateMonthList(ArrayList<String> monthList, ArrayList<SelfOccupiedPropertyDetails> selfOccupiedPropertyDetailsArrayList) {
        try {
            String defMonth = "";
            if (selfOccupiedPropertyDetailsArrayList.size() > 0) {
                defMonth = selfOccupiedPropertyDetailsArrayList.get(0).getCmonth();
            }

            // Fill Month List
            ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), android.R.layout.simple_spinner_dropdown_item, monthList);
            monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerMonth.setAdapter(monthAdapter);

            for (int position = 0; position < monthAdapter.getCount(); position++) {
                if (defMonth.trim().equals(monthList.get(position))) {
                    spinnerMonth.setSelection(position);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }
        /**
         * Builds one DropdownList per year, numbered from 1, with the year's name and id. It shows
         * them in spinnerYear and preselects the year whose id equals the first saved row's
         * trimmed cyear.
         */
        private void populateYearList(ArrayList<YearModelClass> yearList, ArrayList<SelfOccupiedPropertyDetails> selfOccupiedPropertyDetailsArrayList) {
            try {
                String defYear = "";
                if (selfOccupiedPropertyDetailsArrayList.size() > 0) {
                    defYear = selfOccupiedPropertyDetailsArrayList.get(0).getCyear();
                }
                dropdownItems = new ArrayList<>();
                // j gives the first year the number 1, the second 2, and so on, so it runs one
                // ahead of the list index i.
                Integer j = 0;
                for (int i = 0; i < yearList.size(); i++) {
                    j = j + 1;
                    YearModelClass yearModelClassItem = yearList.get(i);
                    String name = yearModelClassItem.getName();
                    String id = yearModelClassItem.getId();
                    dropdownItem = new DropdownList(j, name, id);
                    dropdownItems.add(dropdownItem);
                }

                // Fill Year List
                ArrayAdapter<DropdownList> yearAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
                yearAdapter.setDropDownViewResource(R.layout.dropdown_item);
                spinnerYear.setAdapter(yearAdapter);

                // dropdownItems is built in yearList order, so the same position is compared
                // against yearList ids.
                for (int position = 0; position < yearAdapter.getCount(); position++) {
                    if (defYear.trim().equals(yearList.get(position).getId())) {
                        spinnerYear.setSelection(position);
                        break;
                    }
                }
            } catch (Exception e) {
            }
    }

    /**
     * Installs the checked-change listeners on all six radio groups. Each listener updates its
     * "yes"/"no" state field and the dependent visibility and enabled state, and the
     * joint-property listener also requests a recompute.
     */
    private void joinPropertyAndRentTypeAndDeclarePreEMIChecked(final View view) {
        rblAreYouPayingInterest.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Paying interest on a property that is not joint locks the share at 100 and opens
                // the co-applicant question. On a joint property, the share field reopens with the
                // stored propertyShare.
                if (checkedId == R.id.PayingInterestRadioYes) {
                    payingInterestChecked = "yes";
                    if (payingInterestChecked.equalsIgnoreCase("yes") && jointProperty.equalsIgnoreCase("no")) {
                        etJointPropertyShare.setText("100");
                        etJointPropertyShare.setEnabled(false);
                        etJointPropertyShare.setBackground(null);
                        layout_co_applicant.setVisibility(View.VISIBLE);
                    } else {
                        etJointPropertyShare.setText(propertyShare);
                        etJointPropertyShare.setEnabled(true);
                        etJointPropertyShare.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                    }
                    layout_joint_property.setVisibility(View.VISIBLE);

                    // The co-applicant names panel reappears only when a co-applicant was declared
                    // on a property that is not joint.
                    if (coApplicant.equalsIgnoreCase("yes") && jointProperty.equalsIgnoreCase("no") && payingInterestChecked.equalsIgnoreCase("yes")) {
                        layout_applicants.setVisibility(View.VISIBLE);
                    }
                    // With the HRA sub flag set, paying interest forces rent-paid to yes, opens
                    // its panel and makes both rent buttons unclickable.
                    if (hraSubFlag.equalsIgnoreCase("Y") && payingInterestChecked.equalsIgnoreCase("yes")) {
                        radioRentPaidYes.setChecked(true);
                        hraRentPaid = "yes";
                        layout_rent_paid_details.setVisibility(View.VISIBLE);

                        radioRentPaidYes.setClickable(false);
                        radioRentPaidNo.setClickable(false);
                    }

                    // On a joint property the joint-owner details replace the co-applicant names
                    // panel.
                    if (jointProperty.equalsIgnoreCase("yes") && payingInterestChecked.equalsIgnoreCase("yes")) {
                        layout_joint_property_owner.setVisibility(View.VISIBLE);
                        layout_applicants.setVisibility(View.GONE);
                    }

                    // The amount fields and spinners are re-enabled with bordered backgrounds; any
                    // zeros written earlier stay until the user edits them.
                    spinnerMonth.setEnabled(true);
                    spinnerYear.setEnabled(true);

                    etRepaymentMade.setEnabled(true);
                    etRepaymentMade.setBackground(getResources().getDrawable(R.drawable.edittext_border));

                    etPreEmiRegular.setEnabled(true);
                    etPreEmiRegular.setBackground(getResources().getDrawable(R.drawable.edittext_border));

                    etPreEmiYear1.setEnabled(true);
                    etPreEmiYear1.setBackground(getResources().getDrawable(R.drawable.edittext_border));

                    etPreEmiYear2.setEnabled(true);
                    etPreEmiYear2.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                } else {
                    // Turning interest off resets the form: the share and amounts become locked
                    // zeros, co-applicant names are cleared, every dependent block is hidden,
                    // rent-paid is locked to No and the total is set to 0.
                    payingInterestChecked = "no";
                    etJointPropertyShare.setEnabled(false);
                    etJointPropertyShare.setText("0");
                    etJointPropertyShare.setBackground(null);

                    layout_joint_property.setVisibility(View.GONE);
                    layout_joint_property_owner.setVisibility(View.GONE);
                    layout_co_applicant.setVisibility(View.GONE);
                    etCoApplicant1.setText("");
                    etCoApplicant2.setText("");

                    layout_rent_paid_details.setVisibility(View.GONE);

                    spinnerMonth.setEnabled(false);
                    spinnerYear.setEnabled(false);

                    etRepaymentMade.setEnabled(false);
                    etRepaymentMade.setText("0");
                    etRepaymentMade.setBackground(null);

                    etPreEmiRegular.setEnabled(false);
                    etPreEmiRegular.setText("0");
                    etPreEmiRegular.setBackground(null);

                    etPreEmiYear1.setEnabled(false);
                    etPreEmiYear1.setText("0");
                    etPreEmiYear1.setBackground(null);

                    etPreEmiYear2.setEnabled(false);
                    etPreEmiYear2.setText("0");
                    etPreEmiYear2.setBackground(null);

                    hraRentPaid = "no";
                    radioRentPaidNo.setChecked(true);
                    radioRentPaidYes.setClickable(false);
                    radioRentPaidNo.setClickable(false);

                    etSelfOccupiedTotal.setText("0");
                }
            }
        });

        rblJointProperty.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Marking the property joint shows the owner block only if interest is paid. It
                // hides the co-applicant block, reopens the share with propertyShare and requests
                // a recompute.
                if (checkedId == R.id.radioYes) {
                    jointProperty = "yes";
                    if (jointProperty.equalsIgnoreCase("yes") && payingInterestChecked.equalsIgnoreCase("yes")) {
                        layout_joint_property_owner.setVisibility(View.VISIBLE);
                    }
                    layout_co_applicant.setVisibility(View.GONE);

                    etJointPropertyShare.setText(propertyShare);
                    etJointPropertyShare.setEnabled(true);
                    etJointPropertyShare.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                    // Submit Field data every time
                    onChangeFormDetails(view);
                } else {
                    // Marking it not joint hides the owner block and opens the co-applicant block
                    // when interest is paid. It locks the share at 100 when paying, or 0 when not,
                    // and requests a recompute.
                    jointProperty = "no";
                    layout_joint_property_owner.setVisibility(View.GONE);

                    if (jointProperty.equalsIgnoreCase("no") && payingInterestChecked.equalsIgnoreCase("yes")) {
                        layout_co_applicant.setVisibility(View.VISIBLE);
                    }

                    if (coApplicant.equalsIgnoreCase("yes") && jointProperty.equalsIgnoreCase("no") && payingInterestChecked.equalsIgnoreCase("yes")) {
                        layout_applicants.setVisibility(View.VISIBLE);
                    }

                    if (payingInterestChecked.equalsIgnoreCase("yes") && jointProperty.equalsIgnoreCase("no")) {
                        etJointPropertyShare.setText("100");
                    } else {
                        etJointPropertyShare.setText("0");
                    }

                    etJointPropertyShare.setEnabled(false);
                    etJointPropertyShare.setBackground(null);

                    // Submit Field data every time
                    onChangeFormDetails(view);
                }
            }
        });

        rblCoApplicant.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The co-applicant answer only toggles the names panel and records the state; it
                // does not check the interest or joint answers.
                if (checkedId == R.id.radioCoAppYes) {
                    layout_applicants.setVisibility(View.VISIBLE);
                    coApplicant = "yes";
                } else {
                    layout_applicants.setVisibility(View.GONE);
                    coApplicant = "no";
                }

            }
        });

        rblRentPaidDetails.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Answering No to rent paid also clears the address and rent fields, so stale text
                // is not saved.
                if (checkedId == R.id.radioRentPaidYes) {
                    layout_rent_paid_details.setVisibility(View.VISIBLE);
                    hraRentPaid = "yes";
                } else {
                    hraRentPaid = "no";
                    layout_rent_paid_details.setVisibility(View.GONE);
                    etOwnHouseProperty.setText("");
                    etTakenHousePropertyRent.setText("");
                }
            }
        });


        // The three not-residing groups only mirror their answer into the matching state string;
        // nothing else depends on them until save.
        rblNotResidingCat1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioNotResidingCat1Yes) {
                    notResidingCat1 = "yes";
                } else {
                    notResidingCat1 = "no";
                }
            }
        });

        rblNotResidingCat2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioNotResidingCat2Yes) {
                    notResidingCat2 = "yes";
                } else {
                    notResidingCat2 = "no";
                }
            }
        });

        rblNotResidingCat3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioNotResidingCat3Yes) {
                    notResidingCat3 = "yes";
                } else {
                    notResidingCat3 = "no";
                }
            }
        });
    }

    /**
     * Posts the share, the amounts and the selected month and year to the recompute endpoint, and
     * shows the loader. On "success" it writes result.total_self into etSelfOccupiedTotal;
     * "failed" and "unauthorized" only hide the loader.
     */
    private void onChangeFormDetails(final View view){
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ON_CHANGE_SELF_OCCUPIED_DETAILS_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The loader is hidden first, so every authentication outcome clears it.
                        GeneralFunctions.hideLoader(progressDialog);
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideKeyboard(getActivity());

                                GeneralFunctions.hideLoader(progressDialog);

                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject result = jsonObject.getJSONObject("result");

                                // getString throws when result lacks total_self; the catch below
                                // logs it and the field keeps its previous total.
                                etSelfOccupiedTotal.setText(result.getString("total_self").toString());
                                break;
                            case "failed":

                                GeneralFunctions.hideLoader(progressDialog);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);

                                break;
                        }

                    } catch (Exception e) {
                        Log.e("Exception", String.valueOf(e.getMessage()));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // With no HTTP reply at all, the user sees the no-internet message.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String responseBody = new String(error.networkResponse.data, "utf-8");

                        if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }
                    } catch (Exception e) {
                        Log.e("ExceptionError", String.valueOf(e.getMessage()));
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The session and paramN are built inside getParams, at send time, unlike the
                    // other two requests, which build them before queuing.
                    MySession session = new MySession(getActivity().getApplicationContext());
                    String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    // Only the recompute request sends a platform value.
                    params.put("platform", "ANDROID");
                    params.put("section_id", sectionId);
                    params.put("component_id", componentId);
                    params.put("prop_no", propertyId);
                    params.put("jprop", jointProperty);
                    params.put("loanrepay",etJointPropertyShare.getText().toString().trim());
                    params.put("inhloan", etRepaymentMade.getText().toString().trim());
                    // The first pre-EMI amount is sent as "emi" here, while the save request calls
                    // it "emi1".
                    params.put("emi", etPreEmiRegular.getText().toString().trim());
                    params.put("emi2", etPreEmiYear1.getText().toString().trim());
                    params.put("emi3", etPreEmiYear2.getText().toString().trim());
                    params.put("cmonth", selectedMonth);
                    params.put("cyear", selectedYear);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // Show Progress bar
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        }catch (Exception e){}
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Both spinners share this listener and are told apart by their own view id.
        int parentId = adapterView.getId();
        switch (parentId) {
            case R.id.spinnerMonth:
                // The month adapter is built directly on monthList, so the spinner position
                // indexes it.
                selectedMonth = monthList.get(position);
                // The selected item's view is passed on only as the anchor for the loader and any
                // error message.
                onChangeFormDetails(view);
                break;
            case R.id.spinnerYear:
                // The position indexes yearList because populateYearList builds the spinner items
                // in the same order; the stored value is the year's id, not its displayed name.
                selectedYear = yearList.get(position).getId();
                onChangeFormDetails(view);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Only losing focus triggers a recompute, so typing in a field sends nothing until the user
     * moves on; gaining focus does nothing.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int id = view.getId();
        switch (id) {
            case R.id.etJointPropertyShare:
                if (!hasFocus) {
                    onChangeFormDetails(view);
                }
                break;
            case R.id.etRepaymentMade:
                if (!hasFocus) {
                    onChangeFormDetails(view);
                }
                break;
            case R.id.etPreEmiRegular:
                if (!hasFocus) {
                    onChangeFormDetails(view);
                }
                break;
            case R.id.etPreEmiYear1:
                if (!hasFocus) {
                    onChangeFormDetails(view);
                }
                break;
            case R.id.etPreEmiYear2:
                if (!hasFocus) {
                    onChangeFormDetails(view);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the dashboard and both help items while this form is shown; the activity's menu must
     * define all three ids.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem itemDashboard = menu.findItem(R.id.mnuDashboard);
        itemDashboard.setVisible(false);

        MenuItem itemHelp = menu.findItem(R.id.mnuHelp);
        itemHelp.setVisible(false);

        MenuItem itemItdfHelp = menu.findItem(R.id.mnuHelp_itdf);
        itemItdfHelp.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }


    /**
     * Checks required fields in a fixed order. The first empty one gets a red border, focus and an
     * alert, and false is returned; each passing check resets its border. Almost every check
     * applies only while interest is paid, and the joint-owner checks also need a joint property.
     */
    private boolean validateFields() {
        if (jointProperty.equalsIgnoreCase("yes") && etJointOwnerName.getText().toString().trim().isEmpty() && payingInterestChecked.equalsIgnoreCase("yes")) {
            etJointOwnerName.setBackgroundResource(R.drawable.red_border);
            etJointOwnerName.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter joint owner name");
            return false;
        } else {
            etJointOwnerName.setBackgroundResource(R.drawable.edittext_border);
        }

        if (jointProperty.equalsIgnoreCase("yes") && etJointOwnerPan.getText().toString().trim().isEmpty() && payingInterestChecked.equalsIgnoreCase("yes")) {
            etJointOwnerPan.setBackgroundResource(R.drawable.red_border);
            etJointOwnerPan.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter joint owner PAN");
            return false;
        } else {
            etJointOwnerPan.setBackgroundResource(R.drawable.edittext_border);
        }

        if (jointProperty.equalsIgnoreCase("yes") && etJointOwnerRelation.getText().toString().trim().isEmpty() && payingInterestChecked.equalsIgnoreCase("yes")) {
            etJointOwnerRelation.setBackgroundResource(R.drawable.red_border);
            etJointOwnerRelation.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter joint owner relationship");
            return false;
        } else {
            etJointOwnerRelation.setBackgroundResource(R.drawable.edittext_border);
        }

        // One co-applicant name is enough. Example: co-applicant "yes", applicant 1 empty and
        // applicant 2 filled passes, because both names must be empty to fail.
        if (coApplicant.equalsIgnoreCase("yes") && etCoApplicant1.getText().toString().trim().isEmpty() && etCoApplicant2.getText().toString().trim().isEmpty() && jointProperty.equalsIgnoreCase("no") && payingInterestChecked.equalsIgnoreCase("yes")) {
            etCoApplicant1.setBackgroundResource(R.drawable.red_border);
            etCoApplicant1.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter co applicant name");
            return false;
        } else {
            etCoApplicant1.setBackgroundResource(R.drawable.edittext_border);
        }

        if (etJointPropertyShare.getText().toString().trim().isEmpty() && payingInterestChecked.equalsIgnoreCase("yes")) {
            etJointPropertyShare.setBackgroundResource(R.drawable.red_border);
            etJointPropertyShare.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter percentage of your contribution towards repayment");
            return false;
        } else {
            // The share border is restored only when the share is editable, that is when interest
            // is paid on a joint property; a locked share keeps its plain background.
            if(payingInterestChecked.equalsIgnoreCase("yes") && jointProperty.equalsIgnoreCase("yes")) {
                etJointPropertyShare.setBackgroundResource(R.drawable.edittext_border);
            }
        }

        if (etRepaymentMade.getText().toString().trim().isEmpty() && payingInterestChecked.equalsIgnoreCase("yes")) {
            etRepaymentMade.setBackgroundResource(R.drawable.red_border);
            etRepaymentMade.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter interest repayment made");
            return false;
        } else {
            // Borders come back only while interest is paid, so disabled zeroed fields keep their
            // plain look.
            if(payingInterestChecked.equalsIgnoreCase("yes")) {
                etRepaymentMade.setBackgroundResource(R.drawable.edittext_border);
            }
        }

        if (etPreEmiRegular.getText().toString().trim().isEmpty() && payingInterestChecked.equalsIgnoreCase("yes")) {
            etPreEmiRegular.setBackgroundResource(R.drawable.red_border);
            etPreEmiRegular.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter pre EMI paid");
            return false;
        } else {
            if(payingInterestChecked.equalsIgnoreCase("yes")) {
                etPreEmiRegular.setBackgroundResource(R.drawable.edittext_border);
            }
        }
        if (etPreEmiYear1.getText().toString().trim().isEmpty() && payingInterestChecked.equalsIgnoreCase("yes")) {
            etPreEmiYear1.setBackgroundResource(R.drawable.red_border);
            etPreEmiYear1.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter pre EMI year 1");
            return false;
        } else {
            if(payingInterestChecked.equalsIgnoreCase("yes")) {
                etPreEmiYear1.setBackgroundResource(R.drawable.edittext_border);
            }
        }

        if (etPreEmiYear2.getText().toString().trim().isEmpty() && payingInterestChecked.equalsIgnoreCase("yes")) {
            etPreEmiYear2.setBackgroundResource(R.drawable.red_border);
            etPreEmiYear2.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter pre EMI year 2");
            return false;
        } else {
            if(payingInterestChecked.equalsIgnoreCase("yes")) {
                etPreEmiYear2.setBackgroundResource(R.drawable.edittext_border);
            }
        }

        // Address and rent are required only when rent paid is "yes" and interest is paid, but
        // both borders are reset whenever this check passes.
        if (etOwnHouseProperty.getText().toString().trim().isEmpty() && hraRentPaid.equalsIgnoreCase("yes") && payingInterestChecked.equalsIgnoreCase("yes")) {
            etOwnHouseProperty.setBackgroundResource(R.drawable.red_border);
            etOwnHouseProperty.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter own property located at");
            return false;
        } else {
            etOwnHouseProperty.setBackgroundResource(R.drawable.edittext_border);
        }
        if (etTakenHousePropertyRent.getText().toString().trim().isEmpty() && hraRentPaid.equalsIgnoreCase("yes") && payingInterestChecked.equalsIgnoreCase("yes")) {
            etTakenHousePropertyRent.setBackgroundResource(R.drawable.red_border);
            etTakenHousePropertyRent.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter house property for rent at");
            return false;
        } else {
            etTakenHousePropertyRent.setBackgroundResource(R.drawable.edittext_border);
        }
        // Every required field is filled, so onClick goes on to the recompute and the confirmation
        // dialog.
        return true;
    }

}
