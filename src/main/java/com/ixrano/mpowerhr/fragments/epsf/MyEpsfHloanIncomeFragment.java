/*
 * Shows and submits a housing-loan declaration for one self-occupied property. onCreateView binds
 * the views, reads ids, help text and the edit flag from the arguments, and posts a load request.
 * Its response fills labels, values, radios and four spinners before the radio listeners are
 * attached. Toggling joint ownership, leaving the repayment or pre-EMI field, or confirming the
 * pre-EMI dialog posts current figures to a recalculation service, which writes back the
 * self-occupied total. Submit validates, recalculates, confirms and posts the form, then goes back
 * on success. Answers and spinner ids sit in string fields that each request reads when it is
 * sent.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.FinancialInstituteNames;
import com.ixrano.mpowerhr.objects.GeneralList;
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
 * Acts as its own listener for spinner selections, the Submit and Cancel buttons and focus
 * changes. The callbacks near the end of the class therefore branch on the view id to tell their
 * sources apart.
 */
public class MyEpsfHloanIncomeFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Form inputs. The lender name and PAN are also written and locked by the institution spinner,
     * and the share field is locked at 100 unless the property is joint.
     */
    public EditText etJointOwnerName, etJointOwnerPan, etJointOwnerRelation, etCoApplicant1, etCoApplicant2, etJointPropertyShare;
    /**
     * Both year spinners share one adapter built from the server's year list; the lender-type and
     * institution spinners each use their own list. In every spinner, position i maps to index i
     * of the list its adapter was built from.
     */
    public Spinner spinnerLoanSancYear, spinnerMonth, spinnerYear, spinnerLenderType, spinnerLenderFinaInst;
    public EditText etLenderName, etLenderPan, etLenderAddress, etRepaymentMade, etPreEmiRegular, etOwnHouseProperty, etTakenHousePropertyRent, etSelfOccupiedTotal;
    /**
     * Sections shown or hidden by the radio answers. The joint-owner section and the co-applicant
     * section replace each other, and the applicant-name section appears only after a yes
     * co-applicant answer.
     */
    public LinearLayout layout_joint_property_owner, layout_co_applicant, layout_applicants, layout_rent_paid_details, layout_lender_financial_institute, layout_samecity, layout_bottom_self_occupied;
    public RadioGroup rblJointProperty, rblCoApplicant, rblRentPaidDetails, rblNotResidingCat1, rblNotResidingCat2, rblNotResidingCat3;
    public RadioButton radioYes, radioNo, radioCoAppYes, radioCoAppNo, radioPreEMINo, radioPreEMIYes, radioRentPaidYes, radioRentPaidNo, radioNotResidingCat1Yes, radioNotResidingCat1No, radioNotResidingCat2Yes, radioNotResidingCat2No, radioNotResidingCat3Yes, radioNotResidingCat3No;
    /**
     * Question captions, filled from the server's label_detail record, so the wording shown comes
     * from the server once loading succeeds.
     */
    public TextView txtLoanSancYear, txtMonthYearCompltn, txtLenderType, txtLenderFinancialInst, txtLenderName, txtLenderPan, txtLenderAddress, txtRepaymentMade, txtPreEmiRegular, txtCoApplicant, txtCoApplicant1, txtCoApplicant2, txtJointOwnerName
            , txtJointOwnerPan, txtJointOwnerRelation, txtJointPropertyShare, txtIAmNotResiding, txtNotResidingOwnHouse, txtNotResidingCat2, txtNotResidingCat3, txtSelfOccupiedTotal, txt_taken_house_property, txt_lender_address_value, txtTakenHousePropertyRent;
    public TextView txtOwnHouseProperty, txtJointProperty, txtDeclarePreEMI, txtRentPaidDetails, txtHeader;

    /**
     * Created by the load request and reused by the recalculation and save requests. onDestroyView
     * dismisses it if it is still showing.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Scratch holders rebuilt by each spinner-populating method. After a full load, dropdownItems
     * holds the entries of the last list populated, and onItemSelected reuses it when it
     * reattaches the institution adapter.
     */
    public DropdownList dropdownItem = new DropdownList();
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    /**
     * Lists parsed from the load response. onItemSelected turns a spinner position into an id by
     * indexing the matching list, so these must keep the order that was used to build the
     * adapters.
     */
    public ArrayList<FinancialInstituteNames> financialInstituteNamesArrayList = new ArrayList<>();
    public ArrayList<GeneralList> lenderTypeList = new ArrayList<>();
    public ArrayList<YearModelClass> yearList = new ArrayList<>();
    /**
     * Completion months as the strings 1 to 12. The chosen string itself is sent as c_month, so
     * the spinner shows and sends the same value.
     */
    public String[] Months = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
    public ArrayList<String> monthList = new ArrayList<>(Arrays.asList(Months));
    /**
     * jointProperty holds yes or no and is sent as jprop. helpText and footerNotes come from the
     * housing item and are passed to the info screen opened from the header image.
     */
    public String jointProperty = "no", helpText = "", footerNotes = "";

    /**
     * The pre-EMI flag holds Y or N, and the other answers hold yes or no. Each starts at its
     * negative value, is set from the saved record on load, is changed by the radio listeners and
     * is sent unchanged in the request bodies.
     */
    public String preEMIChecked = "N";
    public String coApplicant = "no";
    public String hraRentPaid = "no";
    public String notResidingCat1 = "no";
    public String notResidingCat2 = "no";
    public String notResidingCat3 = "no";
    /**
     * Saved property records from result and caption records from label_detail. Only the last
     * entry of each list ends up shown, while spinner preselection reads entry 0.
     */
    public ArrayList<SelfOccupiedPropertyDetails> selfOccupiedPropertyDetailsArrayList = new ArrayList<>();
    public ArrayList<SelfOccupiedPropertyDetails> selfOccupiedPropertyDetailsLabelsList = new ArrayList<>();

    /**
     * Year-wise pre-EMI inputs exist only inside the dialog built by preEMICanEdit and are bound
     * again each time it opens.
     */
    public EditText etPreEmiYear1, etPreEmiYear2, etPreEmiYear3, etPreEmiYear4, etPreEmiYear5;
    /**
     * Five year-wise pre-EMI amounts, sent as emi2 to emi6. They default to 0 and go back to 0
     * whenever pre-EMI is answered no; the Lbl strings below are their captions from label_detail.
     */
    public String preEMIFirst = "0";
    public String preEMISecond = "0";
    public String preEMIThird = "0";
    public String preEMIFour = "0";
    public String preEMIFive = "0";
    public String preEMIFirstLbl = "";
    public String preEMISecondLbl = "";
    public String preEMIThirdLbl = "";
    public String preEMIFourLbl = "";
    public String preEMIFiveLbl = "";

    /**
     * sectionId and componentId come from the housing item and identify the section in every
     * request. propertyId stays 1 and is sent as prop_no. propertyShare keeps the saved repayment
     * share so that switching back to joint ownership restores it.
     */
    public String sectionId = "", componentId = "", propertyId = "1", propertyShare = "";
    /**
     * Ids picked in the spinners, written by onItemSelected and sent on save. selectedFinaInst
     * starts at 0, the value the code treats as no institution chosen.
     */
    public String selectedLenderType = "", selectedFinaInst = "0", sanctionedYear = "", selectedMonth = "", selectedYear = "";
    public RelativeLayout layout_lender_address_, layout_lender_address_value;
    /**
     * Y makes the form editable; N, read from the category argument, turns on view mode. The flag
     * stays Y when no arguments are given.
     */
    public String canEdit = "Y";
    public RelativeLayout layout_taken_house_property, layout_taken_house_property_value;
    public Housing housingItem;
    public AlertDialog dialog = null;
    /**
     * False until the lender type first reads F, so that first F selection keeps the institution
     * adapter and the selection set during loading.
     */
    public boolean finaInstFlag = false;
    /**
     * Supplies the edit flag; read from the itdfType argument.
     */
    public EpsfCategory epsfCategory = null;

    /**
     * Endpoint that returns the saved details, captions, year list, lender types and institutions
     * for the section.
     */
    public static String GET_PROPERTY_DETAILS_URL = "https://m.hr-portal.example/index.php/api/EpsfApp/get_employee_housing_property_section_details";
    /**
     * Endpoint that recalculates the self-occupied total from the figures currently in the form.
     */
    public static String ON_CHANGE_SELF_OCCUPIED_DETAILS_SERVICE_URL = "https://m.hr-portal.example/index.php/api/EpsfApp/get_on_change_form_details";
    /**
     * Endpoint that stores the whole declaration.
     */
    public static String SAVE_PROPERTY_DETAILS_URL = "https://m.hr-portal.example/index.php/api/EpsfApp/save_section_details_of_housing_loan";

    public MyEpsfHloanIncomeFragment() {}
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu runs and can adjust the toolbar items.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.self_occupied));

        // Used only to check for a logged-in user before loading.
        MySession session = new MySession(getActivity().getApplicationContext());

        View view = inflater.inflate(R.layout.fragment_myepsf_hloan_income, container, false);

        // An exception here skips the rest of the setup, but the inflated view is still returned.
        try{
            txtHeader = view.findViewById(R.id.txtHeader);
            txtHeader.setText(getString(R.string.self_occupied));

            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);

            rblJointProperty = view.findViewById(R.id.rblJointProperty);
            radioYes = view.findViewById(R.id.radioYes);
            radioNo = view.findViewById(R.id.radioNo);

            rblCoApplicant = view.findViewById(R.id.rblCoApplicant);
            radioCoAppYes = view.findViewById(R.id.radioCoAppYes);
            radioCoAppNo = view.findViewById(R.id.radioCoAppNo);

            etJointOwnerName = view.findViewById(R.id.etJointOwnerName);
            etJointOwnerPan = view.findViewById(R.id.etJointOwnerPan);
            etJointOwnerRelation = view.findViewById(R.id.etJointOwnerRelation);
            etCoApplicant1 = view.findViewById(R.id.etCoApplicant1);
            etCoApplicant2 = view.findViewById(R.id.etCoApplicant2);
            etJointPropertyShare = view.findViewById(R.id.etJointPropertyShare);

            spinnerLoanSancYear = view.findViewById(R.id.spinnerLoanSancYear);
            spinnerMonth = view.findViewById(R.id.spinnerMonth);
            spinnerYear = view.findViewById(R.id.spinnerYear);
            spinnerLenderType = view.findViewById(R.id.spinnerLenderType);
            spinnerLenderFinaInst = view.findViewById(R.id.spinnerLenderFinaInst);

            etLenderName = view.findViewById(R.id.etLenderName);
            etLenderPan = view.findViewById(R.id.etLenderPan);
            etLenderAddress = view.findViewById(R.id.etLenderAddress);
            etRepaymentMade = view.findViewById(R.id.etRepaymentMade);
            etPreEmiRegular = view.findViewById(R.id.etPreEmiRegular);
            etOwnHouseProperty = view.findViewById(R.id.etOwnHouseProperty);

            etTakenHousePropertyRent = view.findViewById(R.id.etTakenHousePropertyRent);
            etSelfOccupiedTotal = view.findViewById(R.id.etSelfOccupiedTotal);
            // The total is calculated by the server, so it is shown without an input border.
            etSelfOccupiedTotal.setBackground(null);

            layout_joint_property_owner = view.findViewById(R.id.layout_joint_property_owner);
            layout_co_applicant = view.findViewById(R.id.layout_co_applicant);
            layout_applicants = view.findViewById(R.id.layout_applicants);
            layout_rent_paid_details = view.findViewById(R.id.layout_rent_paid_details);
            layout_lender_financial_institute = view.findViewById(R.id.layout_lender_financial_institute);

            radioPreEMIYes = view.findViewById(R.id.radioPreEMIYes);
            radioPreEMINo = view.findViewById(R.id.radioPreEMINo);
            rblRentPaidDetails = view.findViewById(R.id.rblRentPaidDetails);
            radioRentPaidYes = view.findViewById(R.id.radioRentPaidYes);
            radioRentPaidNo = view.findViewById(R.id.radioRentPaidNo);
            rblNotResidingCat1 = view.findViewById(R.id.rblNotResidingCat1);
            radioNotResidingCat1Yes = view.findViewById(R.id.radioNotResidingCat1Yes);
            radioNotResidingCat1No = view.findViewById(R.id.radioNotResidingCat1No);
            rblNotResidingCat2 = view.findViewById(R.id.rblNotResidingCat2);
            radioNotResidingCat2Yes = view.findViewById(R.id.radioNotResidingCat2Yes);
            radioNotResidingCat2No = view.findViewById(R.id.radioNotResidingCat2No);
            rblNotResidingCat3 = view.findViewById(R.id.rblNotResidingCat3);
            radioNotResidingCat3Yes = view.findViewById(R.id.radioNotResidingCat3Yes);
            radioNotResidingCat3No = view.findViewById(R.id.radioNotResidingCat3No);

            layout_samecity = view.findViewById(R.id.layout_samecity);
            layout_bottom_self_occupied = view.findViewById(R.id.layout_bottom_self_occupied);
            layout_lender_address_ = view.findViewById(R.id.layout_lender_address_);
            layout_lender_address_value= view.findViewById(R.id.layout_lender_address_value);
            txt_lender_address_value = view.findViewById(R.id.txt_lender_address_value);
            layout_taken_house_property = view.findViewById(R.id.layout_taken_house_property);
            layout_taken_house_property_value = view.findViewById(R.id.layout_taken_house_property_value);

            txtJointProperty = view.findViewById(R.id.txtJointProperty);
            txtJointOwnerName = view.findViewById(R.id.txtJointOwnerName);
            txtJointOwnerPan = view.findViewById(R.id.txtJointOwnerPan);
            txtJointOwnerRelation = view.findViewById(R.id.txtJointOwnerRelation);
            txtCoApplicant = view.findViewById(R.id.txtCoApplicant);
            txtCoApplicant1 = view.findViewById(R.id.txtCoApplicant1);
            txtCoApplicant2= view.findViewById(R.id.txtCoApplicant2);
            txtJointPropertyShare = view.findViewById(R.id.txtJointPropertyShare);
            txtLoanSancYear = view.findViewById(R.id.txtLoanSancYear);
            txtMonthYearCompltn = view.findViewById(R.id.txtMonthYearCompltn);
            txtLenderType = view.findViewById(R.id.txtLenderType);
            txtLenderFinancialInst = view.findViewById(R.id.txtLenderFinancialInst);
            txtLenderName= view.findViewById(R.id.txtLenderName);
            txtLenderPan = view.findViewById(R.id.txtLenderPan);
            txtLenderAddress = view.findViewById(R.id.txtLenderAddress);
            txtRepaymentMade = view.findViewById(R.id.txtRepaymentMade);
            txtPreEmiRegular = view.findViewById(R.id.txtPreEmiRegular);
            txtSelfOccupiedTotal = view.findViewById(R.id.txtSelfOccupiedTotal);
            txtDeclarePreEMI = view.findViewById(R.id.txtDeclarePreEMI);
            txtRentPaidDetails = view.findViewById(R.id.txtRentPaidDetails);
            txtOwnHouseProperty = view.findViewById(R.id.txtOwnHouseProperty);
            txtTakenHousePropertyRent = view.findViewById(R.id.txtTakenHousePropertyRent);
            txt_taken_house_property = view.findViewById(R.id.txt_taken_house_property);
            txtIAmNotResiding = view.findViewById(R.id.txtIAmNotResiding);
            txtNotResidingOwnHouse = view.findViewById(R.id.txtNotResidingOwnHouse);
            txtNotResidingCat2 = view.findViewById(R.id.txtNotResidingCat2);
            txtNotResidingCat3 = view.findViewById(R.id.txtNotResidingCat3);

            // Limits the contribution share through InputFilterMinMax with the bounds 0 and 100.
            etJointPropertyShare.setFilters(new InputFilter[] { new InputFilterMinMax("0", "100")});

            // Leaving either field posts a recalculation through onFocusChange, so the total
            // follows the new amount.
            etRepaymentMade.setOnFocusChangeListener(this);
            etPreEmiRegular.setOnFocusChangeListener(this);

            Bundle bundle = getArguments();
            // Without arguments, the ids, texts and edit flag keep their defaults: empty ids and
            // an editable form.
            if (bundle != null) {
                // Both arguments are serializable objects; the category supplies the edit flag and
                // the housing item supplies the ids and texts.
                housingItem = (Housing) bundle.getSerializable("housingItem");
                epsfCategory = (EpsfCategory) bundle.getSerializable("itdfType");
                canEdit = epsfCategory.getCanEdit();
                sectionId = housingItem.getSection_id();
                componentId = housingItem.getColu_slno();
                helpText = housingItem.getHelptext();
                footerNotes = housingItem.getFooter_notes();
            }

            // View mode is applied before the load request, so the fields are already locked when
            // the server values arrive. The load code and the listeners check canEdit again before
            // enabling anything.
            if (canEdit.equalsIgnoreCase("N")) {
                enableViewMode();
            }

            // The info screen is added over android.R.id.content and put on the back stack. This
            // form stays beneath it, and Back returns here.
            view.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    final Fragment fragment = new CategoryInfoFragment();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("footerNotes", footerNotes);
                    bundle.putString("helpText", helpText);
                    fragment.setArguments(bundle);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            });

            //---Spinner selection listeners---
            spinnerLoanSancYear.setOnItemSelectedListener(this);
            // Android reports an initial selection once an adapter is set, so the id fields fill
            // even if the user never touches a spinner.
            spinnerMonth.setOnItemSelectedListener(this);
            spinnerYear.setOnItemSelectedListener(this);
            spinnerLenderType.setOnItemSelectedListener(this);
            spinnerLenderFinaInst.setOnItemSelectedListener(this);

            String empId = session.getLoggedInUser();

            // With no connection or no logged-in user, no request is sent and the form keeps its
            // layout values.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            } else {
                if (empId != null) {
                    getHousingPropertySectionDetails(view);
                }
            }

        } catch (Exception ex) { }

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Loads the saved declaration and its option lists, then fills the form. The order in the
     * success branch matters: labels first, then values and radios, then the radio listeners, so
     * the setChecked calls made while loading trigger no recalculation. The spinners come last.
     */
    private void getHousingPropertySectionDetails(final View view) {
        // Uses the themed dialog style on Lollipop and later; older versions get the default
        // style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try{
            final MySession session = new MySession(getActivity().getApplicationContext());
            // Computed once here and captured by getParams below, together with the session.
            final String password = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            StringRequest postRequest = new StringRequest(Request.Method.POST, GET_PROPERTY_DETAILS_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Hiding the loader before branching means a classification
                                // outside the three cases still clears it.
                                GeneralFunctions.hideLoader(progressDialog);
                                // isAuthenticated sorts the body into success, failed or
                                // unauthorized, and the switch lowercases that result before
                                // matching.
                                String resp = GeneralFunctions.isAuthenticated(response);
                                switch (resp.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);

                                        String status = GeneralFunctions.getResponseStatus(response);
                                        // Statuses listed in Config.EXCEPTTIONS are shown as an
                                        // error message, and the body is not parsed.
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                        } else {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // getJSONArray throws when a key is missing, which
                                            // ends the whole fill at that point, including the
                                            // spinners below.
                                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                                            JSONArray jsonArray_fin = jsonObject.getJSONArray("financial_institution_details");
                                            JSONArray jsonArray_ltype = jsonObject.getJSONArray("lender_type_details");
                                            JSONArray jsonArray_date = jsonObject.getJSONArray("c_year_array");
                                            // Saved records, year options, institutions and lender
                                            // types are each parsed into model lists by their own
                                            // fromJson.
                                            selfOccupiedPropertyDetailsArrayList = SelfOccupiedPropertyDetails.fromJson(jsonArray);
                                            yearList = YearModelClass.fromJson(jsonArray_date);
                                            financialInstituteNamesArrayList = FinancialInstituteNames.fromJson(jsonArray_fin);
                                            lenderTypeList = GeneralList.fromJson(jsonArray_ltype);

                                            JSONArray jsonArray_label = jsonObject.getJSONArray("label_detail");
                                            selfOccupiedPropertyDetailsLabelsList = SelfOccupiedPropertyDetails.fromJson(jsonArray_label);
                                            if (selfOccupiedPropertyDetailsLabelsList.size() > 0) {
                                                try {
                                                    loadSelfOccupiedLabels(selfOccupiedPropertyDetailsLabelsList);
                                                } catch (Exception ex) {}
                                            }

                                            // With no saved record, the fields keep their layout
                                            // defaults, but the radio listeners are still attached
                                            // so the user can answer.
                                            if (selfOccupiedPropertyDetailsArrayList.size() > 0) {
                                                try {
                                                    loadSelfOccupiedPropertyDetails(selfOccupiedPropertyDetailsArrayList);
                                                    joinPropertyAndRentTypeAndDeclarePreEMIChecked(view);
                                                } catch (Exception ex) {}
                                            } else {
                                                joinPropertyAndRentTypeAndDeclarePreEMIChecked(view);
                                            }

                                            // Spinners are filled even without property details;
                                            // preselection reads entry 0 only when it exists.
                                            if (yearList.size() > 0) {
                                                try {
                                                    // Month and year spinners are populated only when
                                                    // the server sent years, even though the month list
                                                    // is fixed.
                                                    populateMonthList(monthList, selfOccupiedPropertyDetailsArrayList);
                                                    populateYearList(yearList, selfOccupiedPropertyDetailsArrayList);
                                                } catch (Exception ex) {}
                                            }

                                            if (lenderTypeList.size() > 0) {
                                                try {
                                                    populateLenderType(lenderTypeList, selfOccupiedPropertyDetailsArrayList);
                                                }catch (Exception ex) {}
                                            }

                                            // Institutions are populated last, so dropdownItems
                                            // ends up holding their entries for the reattachment
                                            // in onItemSelected.
                                            if (financialInstituteNamesArrayList.size() > 0) {
                                                populateFinancialInstituteName(financialInstituteNamesArrayList, selfOccupiedPropertyDetailsArrayList);
                                            }
                                        }
                                        break;
                                    // A failed classification shows the server's status text in an
                                    // alert.
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String response_status = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), response_status);
                                        break;
                                    // An unauthorized classification shows the invalid-user
                                    // message.
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                }
                            } catch (Exception ex) {}
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // A null networkResponse means no HTTP response reached the app,
                                // so the no-internet message is shown instead of a server status.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // An HTTP error body is decoded as UTF-8 and put through the same
                                // classification as a success body.
                                String responseBody = new String(error.networkResponse.data, "utf-8");

                                String resp = GeneralFunctions.isAuthenticated(responseBody);
                                if (resp.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }

                                String status = GeneralFunctions.getResponseStatus(responseBody);
                                // Other statuses in an error body produce no message.
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                }
                            } catch (Exception ex) { }
                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Session credentials plus the section and component ids. version is sent as
                    // the constant 5 in all three requests.
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", password);
                    params.put("version", "5");
                    params.put("section_id", sectionId);
                    params.put("component_id", componentId);
                    return params;
                }
            };

            // A 30-second timeout with zero retries, so a slow POST is not sent a second time.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
            // The loader is shown after queuing. Volley delivers responses on the main thread,
            // which this method is running on, so no callback can hide the loader before it
            // appears.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) { }
    }

    /**
     * Attaches the radio and pre-EMI listeners. Because it runs only after loading, the checked
     * states set from the saved record are already in place and did not run these handlers.
     */
    private void joinPropertyAndRentTypeAndDeclarePreEMIChecked(final View view) {
        rblJointProperty.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Yes restores the saved share and, when editable, unlocks it. It also clears the
                // co-applicant answer and names, because the co-applicant section is hidden for a
                // joint property. The server then recomputes the total with the new joint flag.
                if (checkedId == R.id.radioYes) {
                    jointProperty = "yes";
                    layout_joint_property_owner.setVisibility(View.VISIBLE);
                    layout_co_applicant.setVisibility(View.GONE);
                    etJointPropertyShare.setText(propertyShare);
                    if (canEdit.equalsIgnoreCase("Y")) {
                        etJointPropertyShare.setEnabled(true);
                        etJointPropertyShare.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                    }
                    coApplicant = "no";
                    etCoApplicant1.setText("");
                    etCoApplicant2.setText("");
                    onChangeFormDetails(view);
                } else {
                    // No locks the share at 100, shows the co-applicant question again and asks
                    // the server for a new total.
                    jointProperty = "no";
                    layout_joint_property_owner.setVisibility(View.GONE);
                    layout_co_applicant.setVisibility(View.VISIBLE);
                    etJointPropertyShare.setEnabled(false);
                    etJointPropertyShare.setText("100");
                    etJointPropertyShare.setBackground(null);
                    onChangeFormDetails(view);
                }
            }
        });

        rblCoApplicant.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only visibility and the flag change. Names already typed are kept and are still
                // sent on save.
                if (checkedId == R.id.radioCoAppYes) {
                    layout_applicants.setVisibility(View.VISIBLE);
                    coApplicant = "yes";
                } else {
                    layout_applicants.setVisibility(View.GONE);
                    coApplicant = "no";
                }
            }
        });

        // In view mode, the yes radio opens the read-only dialog only when the saved record
        // declared pre-EMI; in edit mode it always opens it. With view mode and no pre-EMI, no
        // listener is attached, and loading has already made the radio unclickable.
        if (canEdit.equalsIgnoreCase("N") && preEMIChecked.equalsIgnoreCase("Y")) {
            radioPreEMIYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    preEMICanEdit();
                }
            });
        } else {
            if (canEdit.equalsIgnoreCase("Y")) {
                radioPreEMIYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preEMICanEdit();
                    }
                });
            }
        }

        // Answering no resets the five year amounts to 0, so a later yes opens the dialog showing
        // zeros.
        if (canEdit.equalsIgnoreCase("Y")) {
            radioPreEMINo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    preEMIChecked = "N";
                    preEMISecond = "0";
                    preEMIThird = "0";
                    preEMIFour = "0";
                    preEMIFive = "0";
                    preEMIFirst = "0";
                }
            });
        }

        // No hides the rent section and clears its two fields, so no old text is sent on save.
        rblRentPaidDetails.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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

        // The three not-residing answers only update their flags; they are sent on save and take
        // no part in validation.
        rblNotResidingCat1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioNotResidingCat1Yes) { notResidingCat1 = "yes"; } else { notResidingCat1 = "no"; }
            }
        });

        rblNotResidingCat2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioNotResidingCat2Yes) { notResidingCat2 = "yes"; } else { notResidingCat2 = "no"; }
            }
        });

        rblNotResidingCat3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioNotResidingCat3Yes) { notResidingCat3 = "yes"; } else { notResidingCat3 = "no"; }
            }
        });
    }

    /**
     * Copies captions from the label record into the question texts and keeps the five year
     * captions for the pre-EMI dialog. Each entry writes the same views, so with several entries
     * the last one wins.
     */
    private void loadSelfOccupiedLabels(ArrayList<SelfOccupiedPropertyDetails> selfOccupiedPropertyDetails) {
        for (int i = 0; i < selfOccupiedPropertyDetails.size(); i++) {
            txtJointProperty.setText(selfOccupiedPropertyDetails.get(i).getJprop());
            txtCoApplicant.setText(selfOccupiedPropertyDetails.get(i).getCo_applt());
            txtCoApplicant1.setText(selfOccupiedPropertyDetails.get(i).getApplicant1());
            txtCoApplicant2.setText(selfOccupiedPropertyDetails.get(i).getApplicant2());
            txtJointPropertyShare.setText(selfOccupiedPropertyDetails.get(i).getLoanrepay());
            txtLoanSancYear.setText(selfOccupiedPropertyDetails.get(i).getLsy_year());
            txtMonthYearCompltn.setText(selfOccupiedPropertyDetails.get(i).getCmonth());
            txtLenderType.setText(selfOccupiedPropertyDetails.get(i).getLender_type());
            txtLenderFinancialInst.setText(selfOccupiedPropertyDetails.get(i).getFinancial_institution());
            txtLenderName.setText(selfOccupiedPropertyDetails.get(i).getLender_name());
            txtLenderPan.setText(selfOccupiedPropertyDetails.get(i).getLender_pan());
            txtLenderAddress.setText(selfOccupiedPropertyDetails.get(i).getLender_address());
            txtRepaymentMade.setText(selfOccupiedPropertyDetails.get(i).getInhloan());
            txtPreEmiRegular.setText(selfOccupiedPropertyDetails.get(i).getEmi1());
            txtDeclarePreEMI.setText(selfOccupiedPropertyDetails.get(i).getPre_emi_needed());
            txtRentPaidDetails.setText(selfOccupiedPropertyDetails.get(i).getHra_decla_needed());
            txtSelfOccupiedTotal.setText(selfOccupiedPropertyDetails.get(i).getTotal_self());
            txtOwnHouseProperty.setText(selfOccupiedPropertyDetails.get(i).getAddress());
            txtTakenHousePropertyRent.setText(selfOccupiedPropertyDetails.get(i).getRent());
            txtNotResidingOwnHouse.setText(selfOccupiedPropertyDetails.get(i).getCat1());
            txtNotResidingCat2.setText(selfOccupiedPropertyDetails.get(i).getCity());
            txtNotResidingCat3.setText(selfOccupiedPropertyDetails.get(i).getSamecity());
            txtJointOwnerName.setText(selfOccupiedPropertyDetails.get(i).getJholdername());
            txtJointOwnerPan.setText(selfOccupiedPropertyDetails.get(i).getJholder_pan());
            txtJointOwnerRelation.setText(selfOccupiedPropertyDetails.get(i).getJholder_rel());

            preEMIFirstLbl = selfOccupiedPropertyDetails.get(i).getEmi2();
            preEMISecondLbl = selfOccupiedPropertyDetails.get(i).getEmi3();
            preEMIThirdLbl = selfOccupiedPropertyDetails.get(i).getEmi4();
            preEMIFourLbl = selfOccupiedPropertyDetails.get(i).getEmi5();
            preEMIFiveLbl = selfOccupiedPropertyDetails.get(i).getEmi6();
        }
    }

    /**
     * Restores the saved answers into inputs, radios and flags. The radios are checked while no
     * group listener is attached yet, so visibility is set here by hand, and no recalculation
     * request fires.
     */
    private void loadSelfOccupiedPropertyDetails(ArrayList<SelfOccupiedPropertyDetails> selfOccupiedPropertyDetails) {
        for (int i = 0; i < selfOccupiedPropertyDetails.size(); i++) {
            String joinProperty = selfOccupiedPropertyDetails.get(i).getJprop();
            // Yes is matched without regard to case; any other value, including empty, is treated
            // as no.
            if (joinProperty.equalsIgnoreCase("yes")) {
                radioYes.setChecked(true);
                layout_joint_property_owner.setVisibility(View.VISIBLE);
                layout_co_applicant.setVisibility(View.GONE);
                jointProperty = selfOccupiedPropertyDetails.get(i).getJprop();
                // A joint owner's share comes from loanrepay, while a sole owner's share is shown
                // as 100 whatever was saved.
                etJointPropertyShare.setText(selfOccupiedPropertyDetails.get(i).getLoanrepay());
                if (canEdit.equalsIgnoreCase("Y")) {
                    etJointPropertyShare.setEnabled(true);
                    etJointPropertyShare.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                }
            } else {
                radioNo.setChecked(true);
                layout_joint_property_owner.setVisibility(View.GONE);
                layout_co_applicant.setVisibility(View.VISIBLE);
                jointProperty = selfOccupiedPropertyDetails.get(i).getJprop();
                etJointPropertyShare.setEnabled(false);
                etJointPropertyShare.setText("100");
                etJointPropertyShare.setBackground(null);
            }

            String coAppicant = selfOccupiedPropertyDetails.get(i).getCo_applt();
            if (coAppicant.equalsIgnoreCase("Yes")) {
                radioCoAppYes.setChecked(true);
                coApplicant = selfOccupiedPropertyDetails.get(i).getCo_applt();
            } else {
                coApplicant = "no";
                radioCoAppNo.setChecked(true);
            }

            // Kept for the joint-yes listener, which puts it back when the user switches to joint
            // ownership.
            propertyShare = selfOccupiedPropertyDetails.get(i).getLoanrepay();
            etJointOwnerName.setText(selfOccupiedPropertyDetails.get(i).getJholdername());
            etJointOwnerPan.setText(selfOccupiedPropertyDetails.get(i).getJholder_pan());
            etJointOwnerRelation.setText(selfOccupiedPropertyDetails.get(i).getJholder_rel());
            etCoApplicant1.setText(selfOccupiedPropertyDetails.get(i).getApplicant1());
            etCoApplicant2.setText(selfOccupiedPropertyDetails.get(i).getApplicant2());
            etLenderName.setText(selfOccupiedPropertyDetails.get(i).getLender_name());
            etLenderPan.setText(selfOccupiedPropertyDetails.get(i).getLender_pan());
            etLenderAddress.setText(selfOccupiedPropertyDetails.get(i).getLender_address());
            // Lender address and rent are also copied to the plain texts that view mode shows in
            // place of the editable rows.
            txt_lender_address_value.setText(selfOccupiedPropertyDetails.get(i).getLender_address());
            etRepaymentMade.setText(selfOccupiedPropertyDetails.get(i).getInhloan());
            etPreEmiRegular.setText(selfOccupiedPropertyDetails.get(i).getEmi1());
            etOwnHouseProperty.setText(selfOccupiedPropertyDetails.get(i).getAddress());
            etTakenHousePropertyRent.setText(selfOccupiedPropertyDetails.get(i).getRent());
            txt_taken_house_property.setText(selfOccupiedPropertyDetails.get(i).getRent());
            etSelfOccupiedTotal.setText(selfOccupiedPropertyDetails.get(i).getTotal_self());


            // layout_samecity appears only when samecity_status has text.
            if (selfOccupiedPropertyDetails.get(i).getSamecity_status().isEmpty()) {
                layout_samecity.setVisibility(View.GONE);
            } else {
                layout_samecity.setVisibility(View.VISIBLE);
            }

            // When pre-EMI was declared, the saved year amounts are kept for the dialog and the
            // save. Otherwise they reset to 0, and in view mode the yes radio becomes unclickable,
            // since there is nothing to show.
            if (selfOccupiedPropertyDetails.get(i).getPre_emi_needed().equalsIgnoreCase("Y")) {
                radioPreEMIYes.setChecked(true);
                preEMIChecked = selfOccupiedPropertyDetails.get(i).getPre_emi_needed();
                preEMIFirst = selfOccupiedPropertyDetails.get(i).getEmi2();
                preEMISecond = selfOccupiedPropertyDetails.get(i).getEmi3();
                preEMIThird = selfOccupiedPropertyDetails.get(i).getEmi4();
                preEMIFour = selfOccupiedPropertyDetails.get(i).getEmi5();
                preEMIFive = selfOccupiedPropertyDetails.get(i).getEmi6();
            } else {
                preEMIChecked = "N";
                radioPreEMINo.setChecked(true);
                preEMIFirst = "0";
                preEMISecond = "0";
                preEMIThird = "0";
                preEMIFour = "0";
                preEMIFive = "0";
                if (canEdit.equalsIgnoreCase("N")) {
                    radioPreEMIYes.setClickable(false);
                }
            }

            // The rent section is shown according to hra_sub_flag, while the stored answer is
            // taken from hra_decla_needed.
            if (selfOccupiedPropertyDetails.get(i).getHra_sub_flag().equalsIgnoreCase("Y")) {
                radioRentPaidYes.setChecked(true);
                hraRentPaid = selfOccupiedPropertyDetails.get(i).getHra_decla_needed();
                layout_rent_paid_details.setVisibility(View.VISIBLE);
            } else {
                hraRentPaid = "no";
                radioRentPaidNo.setChecked(true);
                layout_rent_paid_details.setVisibility(View.GONE);
            }

            // Each not-residing answer checks its yes radio only for a yes value; anything else
            // checks no and stores no.
            if (selfOccupiedPropertyDetails.get(i).getCat1().equalsIgnoreCase("yes")) {
                radioNotResidingCat1Yes.setChecked(true);
                notResidingCat1 = selfOccupiedPropertyDetails.get(i).getCat1();
            } else {
                notResidingCat1 = "no";
                radioNotResidingCat1No.setChecked(true);
            }

            if (selfOccupiedPropertyDetails.get(i).getCity().equalsIgnoreCase("yes")) {
                radioNotResidingCat2Yes.setChecked(true);
                notResidingCat2 = selfOccupiedPropertyDetails.get(i).getCity();
            } else {
                notResidingCat2 = "no";
                radioNotResidingCat2No.setChecked(true);
            }

            if (selfOccupiedPropertyDetails.get(i).getSamecity().equalsIgnoreCase("yes")) {
                radioNotResidingCat3Yes.setChecked(true);
                notResidingCat3 = selfOccupiedPropertyDetails.get(i).getSamecity();
            } else {
                notResidingCat3 = "no";
                radioNotResidingCat3No.setChecked(true);
            }
        }
    }

    /**
     * Posts the current joint flag, pre-EMI flag, interest, regular pre-EMI and year amounts to
     * the recalculation service. It then writes the returned result.total_self into the total
     * field. Called from the joint radio, from focus loss on two fields, from the pre-EMI dialog
     * and from Submit. Each call queues a separate request, and their responses write the same
     * field in the order they arrive.
     */
    private void onChangeFormDetails(final View view){
        try {
            StringRequest postRequest = new StringRequest(Request.Method.POST, ON_CHANGE_SELF_OCCUPIED_DETAILS_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                String resp = GeneralFunctions.isAuthenticated(response);
                                switch (resp.toLowerCase()) {
                                    // On success the keyboard is hidden and only total_self is
                                    // read from the result object; failed and unauthorized replies
                                    // just hide the loader and leave the total unchanged.
                                    case "success":
                                        GeneralFunctions.hideKeyboard(getActivity());
                                        GeneralFunctions.hideLoader(progressDialog);
                                        JSONObject jsonObject = new JSONObject(response);
                                        jsonObject = jsonObject.getJSONObject("result");
                                        etSelfOccupiedTotal.setText(jsonObject.getString("total_self"));
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                }
                            } catch (Exception ex) {
                                // A parse failure is only logged, so the total keeps its previous
                                // value.
                                Log.e("Exception",String.valueOf(ex.getMessage()));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String responseBody = new String(error.networkResponse.data, "utf-8");

                                String resp = GeneralFunctions.isAuthenticated(responseBody);
                                // Here a failed classification in an error body shows the
                                // invalid-user message; other error statuses show nothing.
                                if (resp.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                }

                            } catch (Exception ex) { }
                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // getParams runs when Volley builds the body, so the session and field values
                    // are read when the request is sent, not when onChangeFormDetails was called.
                    MySession session = new MySession(getActivity().getApplicationContext());

                    final String password = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", password);
                    params.put("version", "5");
                    // platform is sent only in this request.
                    params.put("platform", "ANDROID");
                    params.put("section_id", sectionId);
                    params.put("component_id", componentId);
                    params.put("prop_no", propertyId);
                    params.put("jprop", jointProperty);
                    params.put("pre_emi_needed", preEMIChecked);
                    // Only these figures and the two flags go to the recalculation; the share,
                    // lender and rent fields are not sent.
                    params.put("inhloan", etRepaymentMade.getText().toString().trim());
                    params.put("emi", etPreEmiRegular.getText().toString().trim());
                    params.put("emi2", preEMIFirst);
                    params.put("emi3", preEMISecond);
                    params.put("emi4", preEMIThird);
                    params.put("emi5", preEMIFour);
                    params.put("emi6", preEMIFive);
                    return params;
                }
            };

            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) { }
    }

    /**
     * Builds the institution spinner from the server list and selects the institution saved in
     * record 0. Adapter positions follow financialInstituteNamesArrayList, so the loop compares
     * ids by position. Example: a saved id found at list index 2 selects position 2; no match
     * leaves position 0 selected.
     */
    private void populateFinancialInstituteName(ArrayList<FinancialInstituteNames> financialInstituteNamesArrayList, ArrayList<SelfOccupiedPropertyDetails> selfOccupiedPropertyDetailsList) {
        try {
            // Defaults to 0 when there is no saved record, which matches only an institution whose
            // id is 0.
            String fin_inst = "0";
            if (selfOccupiedPropertyDetailsList.size() > 0) {
                fin_inst = selfOccupiedPropertyDetailsList.get(0).getFinancial_institution();
            }
            dropdownItems = new ArrayList<DropdownList>();
            Integer index = 0;
            for(int i = 0; i < financialInstituteNamesArrayList.size(); i++) {
                index = index + 1;
                // DropdownList entries get indexes counting from 1 in list order, together with
                // the name and id.
                dropdownItem = new DropdownList(index, financialInstituteNamesArrayList.get(i).getName(), financialInstituteNamesArrayList.get(i).getId());
                dropdownItems.add(dropdownItem);
            }
            ArrayAdapter<DropdownList> dataAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerLenderFinaInst.setAdapter(dataAdapter);
            for (int i = 0; i < dataAdapter.getCount(); i++) {
                if (fin_inst.trim().equals(financialInstituteNamesArrayList.get(i).getId())) {
                    spinnerLenderFinaInst.setSelection(i);
                    break;
                }
            }
        } catch (Exception ex) { }
    }

    /**
     * Builds the lender-type spinner the same way and selects the type saved in record 0, matching
     * the trimmed saved id against each type id by position.
     */
    private void populateLenderType(ArrayList<GeneralList> lenderTypeList, ArrayList<SelfOccupiedPropertyDetails> selfOccupiedPropertyDetailsList) {
        try {
            // An empty default matches no id, so without a saved record the first entry stays
            // selected.
            String ltype = "";

            if (selfOccupiedPropertyDetailsList.size() > 0) {
                ltype = selfOccupiedPropertyDetailsList.get(0).getLender_type();
            }
            dropdownItems = new ArrayList<DropdownList>();
            Integer index = 0;
            for(int i = 0; i < lenderTypeList.size(); i++) {
                index = index + 1;
                dropdownItem = new DropdownList(index, lenderTypeList.get(i).getName(), lenderTypeList.get(i).getId());
                dropdownItems.add(dropdownItem);
            }
            ArrayAdapter<DropdownList> dataAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerLenderType.setAdapter(dataAdapter);
            for (int i = 0; i < dataAdapter.getCount(); i++) {
                if (ltype.trim().equals(lenderTypeList.get(i).getId())) {
                    spinnerLenderType.setSelection(i);
                    break;
                }
            }
        } catch (Exception ex) { }
    }

    /**
     * Fills the month spinner from the fixed strings and selects record 0's cmonth. The match is
     * on trimmed text, so for example 3 selects position 2, while 03 matches nothing and leaves
     * position 0.
     */
    private void populateMonthList(ArrayList<String> monthList, ArrayList<SelfOccupiedPropertyDetails> selfOccupiedPropertyDetailsList) {
        try {
            String month = "";
            if (selfOccupiedPropertyDetailsList.size() > 0) {
                month = selfOccupiedPropertyDetailsList.get(0).getCmonth();
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), android.R.layout.simple_spinner_dropdown_item, monthList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerMonth.setAdapter(dataAdapter);
            for (int i = 0; i < dataAdapter.getCount(); i++) {
                if (month.trim().equals(monthList.get(i))) {
                    spinnerMonth.setSelection(i);
                    break;
                }
            }
        } catch (Exception ex) { }
    }

    /**
     * One adapter drives both year spinners. The sanction year comes from lsy_year and the
     * completion year from cyear, and each is matched separately against the year ids.
     */
    private void populateYearList(ArrayList<YearModelClass> yearModelClassArrayList, ArrayList<SelfOccupiedPropertyDetails> selfOccupiedPropertyDetailsList) {
        try {
            // This local shadows the field of the same name; the field is written only by
            // onItemSelected.
            String sanctionedYear = "";

            if (selfOccupiedPropertyDetailsList.size() > 0) {
                sanctionedYear = selfOccupiedPropertyDetailsList.get(0).getLsy_year();
            }

            String completionYear = "";

            if (selfOccupiedPropertyDetailsList.size() > 0) {
                completionYear = selfOccupiedPropertyDetailsList.get(0).getCyear();
            }

            // Built from the year list in order, so position i in either year spinner maps back to
            // yearList index i.
            dropdownItems = new ArrayList<DropdownList>();
            Integer index = 0;
            for (int i = 0; i < yearModelClassArrayList.size(); i++) {
                index = index + 1;
                dropdownItem = new DropdownList(index, yearModelClassArrayList.get(i).getName(), yearModelClassArrayList.get(i).getId());
                dropdownItems.add(dropdownItem);
            }
            ArrayAdapter<DropdownList> dataAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerLoanSancYear.setAdapter(dataAdapter);
            spinnerYear.setAdapter(dataAdapter);
            for (int i = 0; i < dataAdapter.getCount(); i++) {
                if (sanctionedYear.trim().equals(yearModelClassArrayList.get(i).getId())) {
                    spinnerLoanSancYear.setSelection(i);
                    break;
                }
            }
            for (int i = 0; i < dataAdapter.getCount(); i++) {
                if (completionYear.trim().equals(yearModelClassArrayList.get(i).getId())) {
                    spinnerYear.setSelection(i);
                    break;
                }
            }
        } catch (Exception ex) { }
    }

    /**
     * Shows the five year-wise pre-EMI amounts with their captions in a dialog. In edit mode, Done
     * stores the amounts and triggers a recalculation; in view mode the inputs are locked and only
     * Cancel is offered.
     */
    private void preEMICanEdit() {
        View view = getLayoutInflater().inflate(R.layout.letout_declare_pre_emi_layout, null);

        etPreEmiYear1 = view.findViewById(R.id.etPreEmiYear1);
        etPreEmiYear2 = view.findViewById(R.id.etPreEmiYear2);
        etPreEmiYear3 = view.findViewById(R.id.etPreEmiYear3);
        etPreEmiYear4 = view.findViewById(R.id.etPreEmiYear4);
        etPreEmiYear5 = view.findViewById(R.id.etPreEmiYear5);

        TextView txtPreEmiYear1 = view.findViewById(R.id.txtPreEmiYear1);
        TextView txtPreEmiYear2 = view.findViewById(R.id.txtPreEmiYear2);
        TextView txtPreEmiYear3 = view.findViewById(R.id.txtPreEmiYear3);
        TextView txtPreEmiYear4 = view.findViewById(R.id.txtPreEmiYear4);
        TextView txtPreEmiYear5 = view.findViewById(R.id.txtPreEmiYear5);

        // Opening the dialog sets the flag to Y at once, and Cancel does not undo it, so the flag
        // stays Y after a cancelled dialog.
        preEMIChecked = "Y";
        // Inputs start from the stored amounts, so reopening shows the last confirmed values, or
        // zeros after a no answer.
        etPreEmiYear1.setText(preEMIFirst);
        etPreEmiYear2.setText(preEMISecond);
        etPreEmiYear3.setText(preEMIThird);
        etPreEmiYear4.setText(preEMIFour);
        etPreEmiYear5.setText(preEMIFive);
        txtPreEmiYear1.setText(preEMIFirstLbl);
        txtPreEmiYear2.setText(preEMISecondLbl);
        txtPreEmiYear3.setText(preEMIThirdLbl);
        txtPreEmiYear4.setText(preEMIFourLbl);
        txtPreEmiYear5.setText(preEMIFiveLbl);

        // In view mode the inputs are disabled and lose their borders, so they read as plain text.
        if (canEdit.equalsIgnoreCase("N")) {
            etPreEmiYear1.setEnabled(false);
            etPreEmiYear2.setEnabled(false);
            etPreEmiYear3.setEnabled(false);
            etPreEmiYear4.setEnabled(false);
            etPreEmiYear5.setEnabled(false);

            etPreEmiYear1.setBackground(null);
            etPreEmiYear2.setBackground(null);
            etPreEmiYear3.setBackground(null);
            etPreEmiYear4.setBackground(null);
            etPreEmiYear5.setBackground(null);
        }

        AlertDialog.Builder dialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            dialogBuilder = new AlertDialog.Builder(getActivity());
        }

        // View mode gets only a Cancel button; edit mode adds Done as well.
        if (canEdit.equalsIgnoreCase("N")) {
            dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        } else {
            dialogBuilder.setPositiveButton(getString(R.string.done), null);
            dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        }

        dialogBuilder.setView(view);
        // Back and outside taps do not close the dialog; only its buttons do.
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();

        // Button handlers are attached after the dialog is shown so Done can keep it open when a
        // value is empty; a builder listener would have closed it first.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button button_ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button button_cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                button_ok.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // The typed values are stored before the empty check, so the fields hold
                        // them even when the alert is shown and the dialog stays open.
                        preEMIFirst = etPreEmiYear1.getText().toString().trim();
                        preEMISecond = etPreEmiYear2.getText().toString().trim();
                        preEMIThird = etPreEmiYear3.getText().toString().trim();
                        preEMIFour = etPreEmiYear4.getText().toString().trim();
                        preEMIFive = etPreEmiYear5.getText().toString().trim();

                        if (preEMIFirst.isEmpty() || preEMISecond.isEmpty() || preEMIThird.isEmpty() || preEMIFour.isEmpty() || preEMIFive.isEmpty()) {
                            GeneralFunctions.showAlert(getActivity(), "PreEMI year values should not be empty");
                        } else {
                            // With all five amounts filled, the soft keyboard is toggled, a
                            // recalculation posts the new amounts and the dialog closes.
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            onChangeFormDetails(view);
                            dialog.dismiss();
                        }
                    }
                });

                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        dialog.dismiss();
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Posts the answers and fields to the save service. On success, a status outside
     * Config.EXCEPTTIONS is shown as a toast and the fragment is left through onBackPressed. A
     * failed reply shows its status in an alert, an unauthorized one reports an invalid user, and
     * any other classification only hides the loader.
     */
    private void savePropertyDetails(final View view) {
        try {
            GeneralFunctions.hideKeyboard(getActivity());
            final MySession session = new MySession(getActivity().getApplicationContext());
            final String password = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

            StringRequest postRequest = new StringRequest(Request.Method.POST, SAVE_PROPERTY_DETAILS_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String resp = GeneralFunctions.isAuthenticated(response);
                                switch (resp.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);

                                        String status = GeneralFunctions.getResponseStatus(response);
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                        } else {
                                            Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                                            getActivity().onBackPressed();
                                        }
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String response_status = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), response_status);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                }
                            } catch (Exception ex) { }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String responseBody = new String(error.networkResponse.data, "utf-8");

                                String resp = GeneralFunctions.isAuthenticated(responseBody);
                                if (resp.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }

                                String status = GeneralFunctions.getResponseStatus(responseBody);
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                }
                            } catch (Exception ex) { }
                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    // Year amounts are sent only when pre-EMI is on. Example: flag Y with
                    // preEMIFirst 1200 sends emi2 as 1200, while flag N sends 0 for emi2 to emi6
                    // whatever the fields hold.
                    String preEmi2 = "0";
                    String preEmi3 = "0";
                    String preEmi4 = "0";
                    String preEmi5 = "0";
                    String preEmi6 = "0";

                    if (preEMIChecked.equalsIgnoreCase("N")) {
                        preEmi2 = "0";
                        preEmi3 = "0";
                        preEmi4 = "0";
                        preEmi5 = "0";
                        preEmi6 = "0";
                    } else {
                        preEmi2 = preEMIFirst;
                        preEmi3 = preEMISecond;
                        preEmi4 = preEMIThird;
                        preEmi5 = preEMIFour;
                        preEmi6 = preEMIFive;
                    }

                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", password);
                    params.put("version", "5");
                    // The save service names the ids selected_section and selected_component,
                    // unlike the other two requests.
                    params.put("selected_section", sectionId);
                    params.put("selected_component", componentId);
                    params.put("prop_no", propertyId);
                    params.put("jprop", jointProperty);
                    params.put("co_applt", coApplicant);
                    params.put("applicant1", etCoApplicant1.getText().toString().trim());
                    params.put("applicant2", etCoApplicant2.getText().toString().trim());
                    // loanrepay is the share field's text, which is 100 for a sole owner.
                    params.put("loanrepay", etJointPropertyShare.getText().toString().trim());
                    // Spinner ids come from the fields set in onItemSelected, and c_month is the
                    // month string itself.
                    params.put("lsy_year", sanctionedYear);
                    params.put("c_month", selectedMonth);
                    params.put("c_year", selectedYear);
                    params.put("lender_type", selectedLenderType);
                    params.put("financial_institution", selectedFinaInst);
                    params.put("lender_name", etLenderName.getText().toString().trim());
                    params.put("lender_pan", etLenderPan.getText().toString().trim());
                    params.put("lender_address", etLenderAddress.getText().toString().trim());
                    params.put("inhloan", etRepaymentMade.getText().toString().trim());
                    params.put("emi1", etPreEmiRegular.getText().toString().trim());
                    params.put("pre_emi_needed", preEMIChecked);
                    params.put("emi2", preEmi2);
                    params.put("emi3", preEmi3);
                    params.put("emi4", preEmi4);
                    params.put("emi5", preEmi5);
                    params.put("emi6", preEmi6);
                    params.put("hra_decla", hraRentPaid);
                    // total_self is read from the field when the body is built, so it carries the
                    // value the latest recalculation response has written by then.
                    params.put("total_self", etSelfOccupiedTotal.getText().toString().trim());
                    params.put("address", etOwnHouseProperty.getText().toString().trim());
                    params.put("rent", etTakenHousePropertyRent.getText().toString().trim());
                    params.put("cat1", notResidingCat1);
                    params.put("city", notResidingCat2);
                    params.put("samecity", notResidingCat3);
                    params.put("jholdername", etJointOwnerName.getText().toString().trim());
                    params.put("jholder_pan", etJointOwnerPan.getText().toString().trim());
                    params.put("jholder_rel", etJointOwnerRelation.getText().toString().trim());
                    return params;
                }
            };

            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) { }
    }

    /**
     * Checks run in order and stop at the first failure, so only one alert is shown per submit.
     * Every field still editable is first set back to its normal border, so a red border from
     * an earlier submit goes once the field is filled.
     */
    private boolean validateFields() {
        // Example: joint yes with the owner name filled but the PAN empty stops at the PAN check,
        // marks only that field red and returns false.
        boolean isValid = false;
        for (EditText et : new EditText[]{etJointOwnerName, etJointOwnerPan, etJointOwnerRelation, etCoApplicant1,
                etJointPropertyShare, etLenderName, etLenderPan, etLenderAddress, etRepaymentMade, etPreEmiRegular,
                etOwnHouseProperty, etTakenHousePropertyRent}) {
            if (et.isEnabled()) {
                et.setBackgroundResource(R.drawable.edittext_border);
            }
        }

        if (jointProperty.equalsIgnoreCase("yes") && etJointOwnerName.getText().toString().trim().isEmpty()) {
            etJointOwnerName.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter joint owner name");
        } else if (jointProperty.equalsIgnoreCase("yes") && etJointOwnerPan.getText().toString().trim().isEmpty()) {
            etJointOwnerPan.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter joint owner PAN");
        } else if (jointProperty.equalsIgnoreCase("yes") && etJointOwnerRelation.getText().toString().trim().isEmpty()) {
            etJointOwnerRelation.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter joint owner relationship");
        } else if (coApplicant.equalsIgnoreCase("yes") && etCoApplicant1.getText().toString().trim().isEmpty() && etCoApplicant2.getText().toString().trim().isEmpty()) {
            etCoApplicant1.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter co applicant name 1");
        } else if (etJointPropertyShare.getText().toString().trim().isEmpty()) {
            etJointPropertyShare.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter percentage of your contribution towards repayment");
        } else if (selectedLenderType.isEmpty() || selectedLenderType.equalsIgnoreCase("0")) {
            GeneralFunctions.showAlert(getActivity(), "Please select lender type");
        } else if (etLenderName.getText().toString().trim().isEmpty()) {
            etLenderName.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter lender name");
        } else if (etLenderPan.getText().toString().trim().isEmpty()) {
            etLenderPan.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter lender PAN");
        } else if (etLenderAddress.getText().toString().trim().isEmpty()) {
            etLenderAddress.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter lender address");
        } else if (etRepaymentMade.getText().toString().trim().isEmpty()) {
            etRepaymentMade.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter interest repayment made");
        } else if (etPreEmiRegular.getText().toString().trim().isEmpty()) {
            etPreEmiRegular.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter pre EMI paid");
        } else if (etOwnHouseProperty.getText().toString().trim().isEmpty() && hraRentPaid.equalsIgnoreCase("yes")) {
            etOwnHouseProperty.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter own property located at");
        } else if (etTakenHousePropertyRent.getText().toString().trim().isEmpty() && hraRentPaid.equalsIgnoreCase("yes")) {
            etTakenHousePropertyRent.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter house property for rent at");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Recalculates when focus leaves the repayment or regular pre-EMI field; gaining focus does
     * nothing. The field itself is passed as the view the messages are shown against.
     */
    @Override public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.etRepaymentMade:
                if (!hasFocus) { onChangeFormDetails(view); }
                break;
            case R.id.etPreEmiRegular:
                if (!hasFocus) { onChangeFormDetails(view); }
                break;
        }
    }

    /**
     * Submit runs validation and, once it passes, a recalculation and a confirmation dialog whose
     * Yes starts the save. Cancel leaves without saving.
     */
    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            switch (id) {
                case R.id.btnSubmit:
                    GeneralFunctions.hideKeyboard(getActivity());
                    boolean isValid = validateFields();
                    if (isValid) {
                        // The total is recalculated before the confirmation is shown, and the save
                        // reads the field later, when its own body is built.
                        onChangeFormDetails(view);
                        AlertDialog.Builder dialogBuilder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            dialogBuilder = new AlertDialog.Builder(getActivity());
                        }
                        dialogBuilder
                                .setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The connection is checked at the moment Yes is tapped,
                                        // not only when Submit was pressed.
                                        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                        } else {
                                            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                            } else {
                                                savePropertyDetails(view);
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();
                    }
                    break;
                // Leaves the screen through onBackPressed without saving.
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;
            }
        } catch (Exception ex) { }
    }

    /**
     * Locks the form for a category that cannot be edited: hides layout_bottom_self_occupied,
     * makes the answer radios unclickable, and disables and strips the inputs and spinners.
     * radioPreEMIYes is left clickable so that a declared pre-EMI can still be viewed in the
     * read-only dialog.
     */
    private void enableViewMode(){
        layout_bottom_self_occupied.setVisibility(View.GONE);
        radioYes.setClickable(false);
        radioNo.setClickable(false);
        radioCoAppYes.setClickable(false);
        radioCoAppNo.setClickable(false);
        radioPreEMINo.setClickable(false);
        radioRentPaidYes.setClickable(false);
        radioRentPaidNo.setClickable(false);
        radioNotResidingCat1Yes.setClickable(false);
        radioNotResidingCat1No.setClickable(false);
        radioNotResidingCat2Yes.setClickable(false);
        radioNotResidingCat2No.setClickable(false);
        radioNotResidingCat3Yes.setClickable(false);
        radioNotResidingCat3No.setClickable(false);

        etJointOwnerName.setEnabled(false);
        etJointOwnerPan.setEnabled(false);
        etJointOwnerRelation.setEnabled(false);
        etCoApplicant1.setEnabled(false);
        etCoApplicant2.setEnabled(false);
        etJointPropertyShare.setEnabled(false);
        etLenderName.setEnabled(false);
        etLenderPan.setEnabled(false);
        // The editable address row is swapped for the plain text that loading fills with the saved
        // address.
        layout_lender_address_.setVisibility(View.GONE);
        layout_lender_address_value.setVisibility(View.VISIBLE);
        etRepaymentMade.setEnabled(false);
        etPreEmiRegular.setEnabled(false);
        etOwnHouseProperty.setEnabled(false);
        etTakenHousePropertyRent.setEnabled(false);

        etJointOwnerName.setBackground(null);
        etJointOwnerPan.setBackground(null);
        etJointOwnerRelation.setBackground(null);
        etCoApplicant1.setBackground(null);
        etCoApplicant2.setBackground(null);
        etJointPropertyShare.setBackground(null);
        etLenderName.setBackground(null);
        etLenderPan.setBackground(null);
        etRepaymentMade.setBackground(null);
        etPreEmiRegular.setBackground(null);
        etOwnHouseProperty.setBackground(null);
        etTakenHousePropertyRent.setBackground(null);

        spinnerLoanSancYear.setEnabled(false);
        spinnerMonth.setEnabled(false);
        spinnerYear.setEnabled(false);
        spinnerLenderType.setEnabled(false);
        spinnerLenderFinaInst.setEnabled(false);

        // The editable rent row is likewise swapped for the plain text filled from the saved rent.
        layout_taken_house_property.setVisibility(View.GONE);
        layout_taken_house_property_value.setVisibility(View.VISIBLE);

    }

    /**
     * Turns the chosen position into an id by indexing the list the spinner's adapter was built
     * from.
     */
    @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.spinnerLoanSancYear:
                sanctionedYear = yearList.get(i).getId();
                break;
            case R.id.spinnerYear:
                selectedYear = yearList.get(i).getId();
                break;
            case R.id.spinnerMonth:
                selectedMonth = monthList.get(i);
                break;
            case R.id.spinnerLenderType:
                selectedLenderType = lenderTypeList.get(i).getId();
                // Lender type F shows the institution section. Any other type hides it and, when
                // editable, unlocks name and PAN for manual entry.
                if (selectedLenderType.equalsIgnoreCase("F")) {
                    layout_lender_financial_institute.setVisibility(View.VISIBLE);
                    // Later F selections reattach a fresh institution adapter built from
                    // dropdownItems, which after loading holds the institution entries when that
                    // list was populated last.
                    if (finaInstFlag) {
                        ArrayAdapter<DropdownList> dataAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
                        dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
                        spinnerLenderFinaInst.setAdapter(dataAdapter);
                    }
                    finaInstFlag = true;
                } else {
                    layout_lender_financial_institute.setVisibility(View.GONE);
                    if (canEdit.equalsIgnoreCase("Y")) {
                        etLenderName.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                        etLenderPan.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                        etLenderName.setEnabled(true);
                        etLenderPan.setEnabled(true);
                    }
                }
                break;
            case R.id.spinnerLenderFinaInst:
                selectedFinaInst = financialInstituteNamesArrayList.get(i).getId();
                // An institution id that is empty or 0 means none is chosen, so name and PAN
                // unlock for typing when editable. Any other id fills name and PAN from that
                // institution and locks them, even in edit mode.
                if(selectedFinaInst.isEmpty() || selectedFinaInst.equalsIgnoreCase("0")) {
                    if(canEdit.equalsIgnoreCase("Y")){
                        etLenderName.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                        etLenderPan.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                        etLenderName.setEnabled(true);
                        etLenderPan.setEnabled(true);
                    }
                } else {
                    etLenderName.setText(financialInstituteNamesArrayList.get(i).getName());
                    etLenderPan.setText(financialInstituteNamesArrayList.get(i).getPan());
                    etLenderName.setEnabled(false);
                    etLenderPan.setEnabled(false);
                    etLenderName.setBackground(null);
                    etLenderPan.setBackground(null);
                }
                break;
        }
    }

    @Override public void onNothingSelected(AdapterView<?> adapterView) { }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the dashboard item and shows help while this form is displayed.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the loader does not stay on screen after the view it was shown over is
        // gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }
}
