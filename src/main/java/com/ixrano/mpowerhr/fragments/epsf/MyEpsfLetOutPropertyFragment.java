/*
 * Drives the form for one let-out property inside a housing-loan section. It loads the saved
 * values, labels and lender lists from the server, lets the user edit them, asks the server to
 * recompute the derived totals, and posts the whole form back. onCreateView reads the section,
 * component, property number and edit flag from the arguments, then calls
 * getHousingPropertySectionDetails, whose reply fills the fields, labels, month and pre-EMI
 * buffers and both spinners, in that order. Focus loss on four amount fields, the pre-EMI dialog
 * and Submit each call onChangeFormDetails, which writes the derived amounts into read-only
 * fields. Submit validates, asks for confirmation and then calls savePropertyDetails, which sends
 * the values the rent and pre-EMI dialogs keep in string fields between openings.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.ixrano.mpowerhr.objects.LetOutPropertyDetails;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.RentReceivedMonthly;
import com.ixrano.mpowerhr.utils.GeneralFunctions;
import com.ixrano.mpowerhr.utils.InputFilterMinMax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, spinner-selection and focus listener, so onClick, onItemSelected and
 * onFocusChange tell their sources apart by view id. Views wired to anonymous listeners, such as
 * the header image, the radio buttons and the dialog buttons, are handled in those listeners and
 * never reach these methods.
 */
public class MyEpsfLetOutPropertyFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener
{

    /**
     * Endpoint posted by onChangeFormDetails; its JSON result carries nav, lsd, hproperty and
     * total_letout, which are copied into the four read-only amount fields.
     */
    public static String ON_CHANGE_LETOUT_DETAILS_SERVICE_URL = "https://api.example/index.php/api/EpsfApp/get_on_change_form_details";
    /**
     * Endpoint posted by getHousingPropertySectionDetails; the reply holds the saved property
     * rows, field labels, lender types, financial institutions and twelve monthly rent amounts.
     */
    public static String GET_PROPERTY_DETAILS_URL = "https://api.example/index.php/api/EpsfApp/get_employee_housing_property_section_details";
    /**
     * Endpoint posted by savePropertyDetails after the user confirms; most field values are sent
     * under keys that embed the property number.
     */
    public static String SAVE_PROPERTY_DETAILS_URL = "https://api.example/index.php/api/EpsfApp/save_section_details_of_housing_loan";

    /**
     * Created only in getHousingPropertySectionDetails and reused as the loader by the recompute
     * and save requests. It stays null when that method is never reached, for example offline or
     * when the session names no user.
     */
    public ProgressDialog progressDialog = null;
    public TextView txtHeader;
    public RadioGroup rblJointProperty , rblRentReceivedType, rblDeclarePreEMI;
    public RadioButton radioYes, radioNo, radioRented, radioDeemed, radioPreEMIYes, radioPreEMINo;
    public EditText etJointOwnerName, etJointOwnerPan, etJointOwnerRelation, etJointPropertyShare, etLenderName, etLenderPan;
    public EditText etMonth1, etMonth2, etMonth3, etMonth4, etMonth5, etMonth6, etMonth7, etMonth8, etMonth9, etMonth10, etMonth11, etMonth12, etLenderAddress;
    public EditText etRentReceived, etActualTaxesPaid, etNetAnnualValue, etLessStandardDeduction, etRepaymentMade, etPreEmiRegular, etIncomeLossProperty, etTotalLetOutProperty;
    public EditText etPreEmiYear1, etPreEmiYear2, etPreEmiYear3, etPreEmiYear4, etPreEmiYear5;
    public LinearLayout layout_joint_property_owner, layout_lender_financial_institute, layout_bottom_letout;
    public RelativeLayout layout_lender_address_, layout_lender_address_value;
    public Spinner spinnerLenderType, spinnerLenderFinaInst;
    /**
     * Scratch entry overwritten for each row built by the two populate methods; afterwards it
     * holds only the last row added.
     */
    public DropdownList selectedDropdown = new DropdownList();
    /**
     * Shared by both spinners: populateLenderType and then populateFinancialInstituteName each
     * replace it, so after loading it holds the financial institution rows, which onItemSelected
     * reuses when it rebuilds that spinner.
     */
    public List<DropdownList> dropdownItems = new ArrayList<>();
    public ArrayList<FinancialInstituteNames> financialInstitutes = new ArrayList<>();
    public ArrayList<GeneralList> lenderTypes = new ArrayList<>();
    /**
     * Supplies the section id, component id, help text and footer notes from the arguments.
     */
    public Housing housingItem;
    /**
     * Supplies the property number from the arguments; the form's values come from the load reply
     * instead.
     */
    public LetOutPropertyDetails letOutPropertyDetails;
    public ArrayList<RentReceivedMonthly> rentReceivedMonthlyList = new ArrayList<>();
    /**
     * jointProperty holds "YES" or "NO" and is sent on save; helpText and footerNotes are handed
     * to the info screen opened from the header image.
     */
    public String jointProperty = "NO", helpText = "", footerNotes = "";
    /**
     * Either "rented" or "deemed"; when "rented" the save request also sends the twelve monthly
     * amounts.
     */
    public String rentedDeemed = "deemed";
    /**
     * Either "Y" or "N"; when "Y" the save request adds the five pre-EMI year amounts, while
     * onChangeFormDetails sends them in every case.
     */
    public String preEMIChecked = "N";
    /**
     * "N" puts the form in read-only mode. It comes from the category in the arguments and is
     * checked again in most handlers, because listeners set up later must respect it too.
     */
    public String canEdit = "Y";
    /**
     * Rows parsed from the result array; with several rows the last one decides the form.
     */
    public ArrayList<LetOutPropertyDetails> letOutPropertyDetailsArrayList = new ArrayList<>();
    /**
     * Rows parsed from label_detail with the same type, each field holding caption text where the
     * data rows hold values.
     */
    public ArrayList<LetOutPropertyDetails> letOutPropertyDetailsLabelsList = new ArrayList<>();
    /**
     * Monthly rent amounts, first to twelfth, kept between openings of the rent dialog. They start
     * at "0", are replaced by the server's monthly list and by the dialog's Done button, and are
     * sent on save only for a rented property.
     */
    public String stringFirst = "0", stringSecond = "0", stringThird = "0", stringFour = "0", stringFive = "0", stringSix = "0", stringSeven = "0",
            stringEight = "0", stringNine = "0", stringTen = "0", stringEleven = "0", stringTwelve = "0";
    /**
     * Pre-EMI amounts for five years, edited only through the pre-EMI dialog; reset to "0"
     * whenever No is chosen or the saved row declares no pre-EMI.
     */
    public String preEMIFirst = "0", preEMISecond = "0", preEMIThird = "0", preEMIFour = "0", preEMIFive = "0";
    /**
     * Captions for the twelve month rows of the rent dialog, filled from the label row by
     * loadLetoutLabels.
     */
    public String stringFirstLbl = "", stringSecondLbl = "", stringThirdLbl = "", stringFourLbl = "", stringFiveLbl = "", stringSixLbl = "", stringSevenLbl = "",
            stringEightLbl = "", stringNineLbl = "", stringTenLbl = "", stringElevenLbl = "", stringTwelveLbl = "";
    /**
     * Captions for the five year rows of the pre-EMI dialog, filled the same way.
     */
    public String preEMIFirstLbl = "", preEMISecondLbl = "", preEMIThirdLbl = "", preEMIFourLbl = "", preEMIFiveLbl = "";
    public String sectionId = "";
    public String componentId = "";
    /**
     * Property number, replaced from the let-out item in the arguments. It goes to all three
     * endpoints and, on save, into most keys; property 2 gives keys such as L2jprop and mtax2.
     */
    public String propertyId = "1";
    /**
     * Joint share from the saved row, put back into the share field whenever the user switches the
     * joint choice back to Yes.
     */
    public String propertyShare = "";
    /**
     * Id of the chosen lender type; empty or "0" fails validation, and "F" shows the financial
     * institution picker.
     */
    public String selectedLenderType = "";
    /**
     * Id of the chosen financial institution, sent on save; an empty or "0" id leaves the lender
     * name and PAN open for typing.
     */
    public String selectedFinaInst = "0";
    /**
     * Shared by the rent and pre-EMI dialogs; each opening replaces it, and the dialog buttons
     * dismiss whichever dialog the field holds when they are clicked.
     */
    public AlertDialog dialog = null;
    /**
     * Builder for the rent dialog, replaced on each opening.
     */
    public AlertDialog.Builder alert = null;
    /**
     * False until the lender type spinner first reports "F". Only later "F" selections rebuild the
     * financial institution spinner, so the selection restored during loading survives the first
     * event.
     */
    public boolean finaInstFlag = false;
    public TextView txtJointProperty, txtPropertyShare, txtJointOwnerName, txtJointOwnerPan , txtJointOwnerRelationship, txtLenderType,
            txtLenderFinancialInst, txtLenderName, txtLenderPan, txtLenderAddress, txtRentReceivedType, txtRentReceived, txtActualTaxesPaid, txtNetAnnualValue,
            txtLessStandardDeduction, txtRepaymentMade, txtPreEmiRegular, txtDeclarePreEMI, txtIncomeLossProperty, txt_lender_address_value;
    /**
     * Carries the edit flag; onCreateView reads it without a null check, so the arguments are
     * expected to contain all three serialized items.
     */
    public EpsfCategory epsfCategory = null;

    /**
     * The framework re-creates fragments through this no-argument constructor, so every input has
     * to arrive through the arguments bundle.
     */
    public MyEpsfLetOutPropertyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onPrepareOptionsMenu adjust the activity's menu while this fragment is shown.
        setHasOptionsMenu(true);
    }

    /**
     * Builds the form, wires listeners and starts the load. The title and header text are fixed
     * strings; everything else depends on the arguments and the load reply.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.let_out_property));
        View view = inflater.inflate(R.layout.fragment_myepsf_letout_property, container, false);
        // Used only to check that a user is logged in before the load request is sent.
        final MySession session = new MySession(getActivity().getApplicationContext());

        // Any exception during setup is caught and dropped, and the view is still returned,
        // possibly with nothing loaded.
        try{
             txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            txtHeader.setText(getString(R.string.property_particulars));
            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);

            rblJointProperty = (RadioGroup) view.findViewById(R.id.rblJointProperty);
            radioYes = (RadioButton) view.findViewById(R.id.radioYes);
            radioNo = (RadioButton) view.findViewById(R.id.radioNo);
            etJointOwnerName = (EditText) view.findViewById(R.id.etJointOwnerName);
            etJointOwnerPan = (EditText) view.findViewById(R.id.etJointOwnerPan);
            etJointOwnerRelation = (EditText) view.findViewById(R.id.etJointOwnerRelation);
            etJointPropertyShare = (EditText) view.findViewById(R.id.etJointPropertyShare);
            spinnerLenderType = (Spinner) view.findViewById(R.id.spinnerLenderType);
            spinnerLenderFinaInst = (Spinner) view.findViewById(R.id.spinnerLenderFinaInst);
            etLenderName = (EditText) view.findViewById(R.id.etLenderName);
            etLenderPan = (EditText) view.findViewById(R.id.etLenderPan);
            etLenderAddress = (EditText) view.findViewById(R.id.etLenderAddress);
            etRentReceived = (EditText) view.findViewById(R.id.etRentReceived);
            etActualTaxesPaid = (EditText) view.findViewById(R.id.etActualTaxesPaid);
            etNetAnnualValue = (EditText) view.findViewById(R.id.etNetAnnualValue);
            etLessStandardDeduction = (EditText) view.findViewById(R.id.etLessStandardDeduction);
            etRepaymentMade = (EditText) view.findViewById(R.id.etRepaymentMade);
            etPreEmiRegular = (EditText) view.findViewById(R.id.etPreEmiRegular);
            etIncomeLossProperty = (EditText) view.findViewById(R.id.etIncomeLossProperty);
            etTotalLetOutProperty = (EditText) view.findViewById(R.id.etTotalLetOutProperty);
            layout_joint_property_owner = (LinearLayout) view.findViewById(R.id.layout_joint_property_owner);
            layout_lender_financial_institute = (LinearLayout) view.findViewById(R.id.layout_lender_financial_institute);
            rblRentReceivedType = (RadioGroup) view.findViewById(R.id.rblRentReceivedType);
            radioRented = (RadioButton)view.findViewById(R.id.radioRented);
            radioDeemed = (RadioButton) view.findViewById(R.id.radioDeemed);
            rblDeclarePreEMI = (RadioGroup) view.findViewById(R.id.rblDeclarePreEMI);
            radioPreEMIYes = (RadioButton) view.findViewById(R.id.radioPreEMIYes);
            radioPreEMINo = (RadioButton) view.findViewById(R.id.radioPreEMINo);
            layout_bottom_letout = (LinearLayout) view.findViewById(R.id.layout_bottom_letout);
            layout_lender_address_ = (RelativeLayout) view.findViewById(R.id.layout_lender_address_);
            layout_lender_address_value = (RelativeLayout) view.findViewById(R.id.layout_lender_address_value);
            txt_lender_address_value = (TextView) view.findViewById(R.id.txt_lender_address_value);
            // TextView
            txtJointProperty = (TextView) view.findViewById(R.id.txtJointProperty);
            txtPropertyShare = (TextView) view.findViewById(R.id.txtPropertyShare);
            txtJointOwnerName = (TextView) view.findViewById(R.id.txtJointOwnerName);
            txtJointOwnerPan = (TextView) view.findViewById(R.id.txtJointOwnerPan);
            txtJointOwnerRelationship = (TextView) view.findViewById(R.id.txtJointOwnerRelationship);
            txtLenderType = (TextView) view.findViewById(R.id.txtLenderType);
            txtLenderFinancialInst = (TextView) view.findViewById(R.id.txtLenderFinancialInst);
            txtLenderName = (TextView) view.findViewById(R.id.txtLenderName);
            txtLenderPan = (TextView) view.findViewById(R.id.txtLenderPan);
            txtLenderAddress = (TextView) view.findViewById(R.id.txtLenderAddress);
            txtRentReceivedType = (TextView) view.findViewById(R.id.txtRentReceivedType);
            txtRentReceived = (TextView) view.findViewById(R.id.txtRentReceived);
            txtActualTaxesPaid = (TextView) view.findViewById(R.id.txtActualTaxesPaid);
            txtNetAnnualValue = (TextView) view.findViewById(R.id.txtNetAnnualValue);
            txtLessStandardDeduction = (TextView) view.findViewById(R.id.txtLessStandardDeduction);
            txtRepaymentMade = (TextView) view.findViewById(R.id.txtRepaymentMade);
            txtPreEmiRegular = (TextView) view.findViewById(R.id.txtPreEmiRegular);
            txtDeclarePreEMI = (TextView) view.findViewById(R.id.txtDeclarePreEMI);
            txtIncomeLossProperty = (TextView) view.findViewById(R.id.txtIncomeLossProperty);

            // These four fields show server-computed values, so their edit border is removed from
            // the start.
            etNetAnnualValue.setBackground(null);
            etLessStandardDeduction.setBackground(null);
            etIncomeLossProperty.setBackground(null);
            etTotalLetOutProperty.setBackground(null);

            // The arguments must carry housingItem, letOutItem and itdfType. A missing one leaves
            // a null that throws on the next getter, which ends setup through the catch below.
            Bundle bundle = getArguments();
            if (bundle != null) {
                housingItem = (Housing) bundle.getSerializable("housingItem");
                letOutPropertyDetails = (LetOutPropertyDetails) bundle.getSerializable("letOutItem");
                epsfCategory = (EpsfCategory) bundle.getSerializable("itdfType");
                canEdit = epsfCategory.getCanEdit();
                sectionId = housingItem.getSection_id();
                componentId = housingItem.getColu_slno();
                propertyId = letOutPropertyDetails.getProp_no();
                helpText = housingItem.getHelptext();
                footerNotes = housingItem.getFooter_notes();
            }

            // Runs before the load so the fields are already locked when the server values arrive;
            // the loading code checks canEdit again wherever it re-enables a field.
            if (canEdit.equalsIgnoreCase("N"))
                enableViewMode();

            // Opens the help and footer screen over the whole activity content and puts it on the
            // back stack, so Back returns to this form.
            view.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

            // Restricts the typed share to the 0 to 100 range.
            etJointPropertyShare.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
            spinnerLenderType.setOnItemSelectedListener(this);
            spinnerLenderFinaInst.setOnItemSelectedListener(this);
            // Leaving any of these four amount fields triggers a recompute through onFocusChange.
            etRentReceived.setOnFocusChangeListener(this);
            etActualTaxesPaid.setOnFocusChangeListener(this);
            etRepaymentMade.setOnFocusChangeListener(this);
            etPreEmiRegular.setOnFocusChangeListener(this);

            // The load runs only when the network is up and the session names a user; otherwise
            // the form keeps its defaults, and offline a no-internet message appears.
            String DemoOwn = session.getLoggedInUser();
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            } else {
                if (DemoOwn != null && !DemoOwn.isEmpty()) {
                    getHousingPropertySectionDetails(view);
                }
            }
        }catch (Exception e){}
        // Forces the root to fill its container whatever size the layout declares.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the dashboard entry and shows help while this form is open.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        // Dismisses the loader so it is not left showing after the view it belongs to is gone, for
        // example when the user leaves while a request is running.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Locks the form for read-only mode: hides the bottom buttons, disables the editable fields
     * and strips their borders, and swaps the address editor for a plain text view. radioRented
     * and radioPreEMIYes stay clickable so that, when the saved row uses them, the load can attach
     * listeners that open their dialogs read-only; loadHousePropertyDetails turns them off
     * otherwise.
     */
    private void enableViewMode() {
        layout_bottom_letout.setVisibility(View.GONE);

        etJointOwnerName.setEnabled(false);
        etJointOwnerPan.setEnabled(false);
        etJointOwnerRelation.setEnabled(false);
        etJointPropertyShare.setEnabled(false);

        etLenderName.setEnabled(false);
        etLenderPan.setEnabled(false);
        // The address is then shown through txt_lender_address_value, which
        // loadHousePropertyDetails fills with the same text.
        layout_lender_address_.setVisibility(View.GONE);
        layout_lender_address_value.setVisibility(View.VISIBLE);

        etRentReceived.setEnabled(false);
        etActualTaxesPaid.setEnabled(false);
        etRepaymentMade.setEnabled(false);
        etPreEmiRegular.setEnabled(false);
        etIncomeLossProperty.setEnabled(false);

        etJointOwnerName.setBackground(null);
        etJointOwnerPan.setBackground(null);
        etJointOwnerRelation.setBackground(null);
        etJointPropertyShare.setBackground(null);

        etLenderName.setBackground(null);
        etLenderPan.setBackground(null);

        etRentReceived.setBackground(null);
        etActualTaxesPaid.setBackground(null);
        etRepaymentMade.setBackground(null);
        etPreEmiRegular.setBackground(null);
        etIncomeLossProperty.setBackground(null);

        spinnerLenderType.setEnabled(false);
        spinnerLenderFinaInst.setEnabled(false);

        radioYes.setClickable(false);
        radioNo.setClickable(false);
        radioDeemed.setClickable(false);
        radioPreEMINo.setClickable(false);
    }


    /**
     * Asks the server to recompute the derived amounts from the current inputs and writes the
     * results into the net annual value, standard deduction, income or loss, and total fields. It
     * is called when one of four amount fields loses focus, when the pre-EMI dialog's Done passes,
     * and on Submit before confirmation. The view passed in serves only as the anchor for the
     * loader and messages.
     */
    private void onChangeFormDetails(final View view) {
        try{
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ON_CHANGE_LETOUT_DETAILS_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The loader is hidden on every outcome; failed and unauthorized replies
                        // end quietly with no message.
                        GeneralFunctions.hideLoader(progressDialog);
                        String isAuthenticated = GeneralFunctions.isAuthenticated(response);
                        switch (isAuthenticated.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideKeyboard(getActivity());
                                GeneralFunctions.hideLoader(progressDialog);
                                // Only the success branch parses the body; a missing result key or
                                // field throws, the catch drops it, and the fields keep their
                                // previous values.
                                JSONObject root = new JSONObject(response);
                                JSONObject resultObj = (JSONObject) root.getJSONObject("result");
                                etNetAnnualValue.setText(resultObj.getString("nav"));
                                etLessStandardDeduction.setText(resultObj.getString("lsd"));
                                etIncomeLossProperty.setText(resultObj.getString("hproperty"));
                                etTotalLetOutProperty.setText(resultObj.getString("total_letout"));
                                break;

                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                break;
                        }

                    } catch (Exception ex) {
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // No network response means no reply arrived at all, for example a timeout
                        // or no connection, so the no-internet message is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // An HTTP error that carries a body is decoded as UTF-8 and checked for an
                        // authentication failure.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        String isAuthenticated = GeneralFunctions.isAuthenticated(responseBody);
                        if (isAuthenticated.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }
                    } catch (Exception e) {
                        Log.e("ExceptionError" , String.valueOf(e.getMessage()));
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    // The session's unique id is decrypted and hashed through GeneralFunctions,
                    // and the hash goes as paramN beside the raw id.
                    String decryptedSecretKey = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String paramChecksum = GeneralFunctions.getSha2Hash(decryptedSecretKey);
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", paramChecksum);
                    params.put("version", "5");
                    params.put("platform", "ANDROID");
                    params.put("section_id", sectionId);
                    params.put("component_id", componentId);
                    params.put("prop_no", propertyId);
                    params.put("rent_received", etRentReceived.getText().toString().trim());
                    params.put("mtax", etActualTaxesPaid.getText().toString().trim());
                    params.put("nav", etNetAnnualValue.getText().toString().trim());
                    params.put("lsd", etLessStandardDeduction.getText().toString().trim());
                    params.put("ibc", etRepaymentMade.getText().toString().trim());
                    // The five pre-EMI year amounts are sent whatever preEMIChecked holds; after
                    // No they are all "0".
                    params.put("pre_emi_needed", preEMIChecked);
                    params.put("pyeara", etPreEmiRegular.getText().toString().trim());
                    params.put("pyearb", preEMIFirst);
                    params.put("pyearc", preEMISecond);
                    params.put("pyeard", preEMIThird);
                    params.put("pyeare", preEMIFour);
                    params.put("pyearf", preEMIFive);
                    return params;
                }
            };
            // Thirty-second timeout and zero retries: a request that times out is not sent again
            // and ends in the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown after queuing; both listeners hide it again.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e){
        }
    }

    /**
     * Loads the saved data for this property and fills the form. It also creates the progress
     * dialog shared with the other requests, themed on Lollipop and later. On success it parses
     * five arrays, then fills fields, attaches radio listeners, sets labels, month amounts and
     * both spinners. Lender types are populated before financial institutions because both replace
     * dropdownItems, and the spinner listener relies on the institution rows being the ones left
     * there.
     */
    private void getHousingPropertySectionDetails(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try{
            final MySession session = new MySession(getActivity().getApplicationContext());
            // The checksum is computed once here and captured by getParams below.
            String decryptedSecretKey = GeneralFunctions.aes_decrypt(session.getUniqueId());
            final String paramChecksum = GeneralFunctions.getSha2Hash(decryptedSecretKey);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, GET_PROPERTY_DETAILS_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        String isAuthenticated = GeneralFunctions.isAuthenticated(response);
                        switch (isAuthenticated.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String responseStatus = GeneralFunctions.getResponseStatus(response);
                                // A status listed in Config.EXCEPTTIONS is shown as an error
                                // instead of loading the form.
                                if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                    GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                } else {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    // Every array is read with getJSONArray, so a missing key
                                    // throws and the outer catch drops the whole load before any
                                    // field is filled.
                                    JSONArray result = jsonResponse.getJSONArray("result");
                                    JSONArray financialInstArray = jsonResponse.getJSONArray("financial_institution_details");
                                    JSONArray lenderTypeArray = jsonResponse.getJSONArray("lender_type_details");
                                    JSONArray labelArray = jsonResponse.getJSONArray("label_detail");
                                    letOutPropertyDetailsArrayList = LetOutPropertyDetails.fromJson(result);
                                    letOutPropertyDetailsLabelsList = LetOutPropertyDetails.fromJson(labelArray);
                                    financialInstitutes = FinancialInstituteNames.fromJson(financialInstArray);
                                    lenderTypes = GeneralList.fromJson(lenderTypeArray);

                                    // The monthly list is read here but applied only after the
                                    // fields and labels are loaded.
                                    JSONArray rentReceived = jsonResponse.getJSONArray("rent_received_montly");
                                    // With no saved row the fields keep their defaults and no
                                    // radio listeners are attached.
                                    if(letOutPropertyDetailsArrayList.size() > 0) {
                                        try {
                                            loadHousePropertyDetails(letOutPropertyDetailsArrayList);
                                            // Attached after loadHousePropertyDetails so that its
                                            // own setChecked calls do not fire this listener. Yes
                                            // shows the joint owner block and restores the saved
                                            // share; No hides it and fixes the share at "100",
                                            // which validation accepts as filled.
                                            rblJointProperty.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                                                    if (id == R.id.radioYes) {
                                                        jointProperty = "YES";
                                                        layout_joint_property_owner.setVisibility(View.VISIBLE);
                                                        etJointPropertyShare.setText(propertyShare);
                                                        if(canEdit.equalsIgnoreCase("Y")){
                                                            etJointPropertyShare.setEnabled(true);
                                                            etJointPropertyShare.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                                                        }
                                                    } else {
                                                        jointProperty = "NO";
                                                        layout_joint_property_owner.setVisibility(View.GONE);
                                                        etJointPropertyShare.setEnabled(false);
                                                        etJointPropertyShare.setBackground(null);
                                                        etJointPropertyShare.setText("100");
                                                    }
                                                }
                                            });

                                            // Rented opens the monthly rent dialog when the form
                                            // is editable, or in read-only mode when the saved
                                            // type is rented, so saved monthly amounts can still
                                            // be viewed. In any other case the button gets no
                                            // listener.
                                            if(canEdit.equalsIgnoreCase("N") && rentedDeemed.equalsIgnoreCase("rented")) {
                                                radioRented.setOnClickListener(new View.OnClickListener(){
                                                    @Override
                                                    public void onClick(View view) {
                                                        rentedDeemedCanEdit();
                                                    }
                                                });
                                            } else if(canEdit.equalsIgnoreCase("Y")) {
                                                radioRented.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        rentedDeemedCanEdit();
                                                    }
                                                });
                                            }

                                            // Deemed gets a listener only when the form is
                                            // editable: it marks the type deemed and re-opens the
                                            // rent field for typing, which the rent dialog locks.
                                            if(canEdit.equalsIgnoreCase("Y")) {
                                                radioDeemed.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        rentedDeemed = "deemed";
                                                        if(canEdit.equalsIgnoreCase("Y")) {
                                                            etRentReceived.setEnabled(true);
                                                            etRentReceived.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                                                        }
                                                    }
                                                });
                                            }

                                            // Same rule for pre-EMI Yes: the dialog opens when the
                                            // form is editable, or read-only when the saved row
                                            // declares pre-EMI.
                                            if(canEdit.equalsIgnoreCase("N") && preEMIChecked.equalsIgnoreCase("Y")){
                                                radioPreEMIYes.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        preEMICanEdit();
                                                    }
                                                });
                                            } else if(canEdit.equalsIgnoreCase("Y")) {
                                                radioPreEMIYes.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        preEMICanEdit();
                                                    }
                                                });
                                            }


                                            if(canEdit.equalsIgnoreCase("Y")) {
                                                // No clears the flag and zeroes all five year
                                                // amounts, so a later recompute or save carries
                                                // zeros and the amounts typed earlier are gone.
                                                radioPreEMINo.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        preEMIChecked = "N";
                                                        preEMIFirst = "0";
                                                        preEMISecond = "0";
                                                        preEMIThird = "0";
                                                        preEMIFour = "0";
                                                        preEMIFive = "0";
                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {
                                        }
                                    }

                                    // Labels are applied after the data so the month and year
                                    // captions are in place before either dialog can open.
                                    if(letOutPropertyDetailsLabelsList.size() > 0) {
                                        try {
                                            loadLetoutLabels(letOutPropertyDetailsLabelsList);
                                        } catch (Exception ex) {
                                        }
                                    }

                                    // Reads twelve entries by index, one per month in order; the
                                    // amounts replace the "0" defaults that the rent dialog would
                                    // otherwise show.
                                    if(rentReceived.length() > 0){
                                        rentReceivedMonthlyList = RentReceivedMonthly.fromJson(rentReceived);
                                        if(rentReceivedMonthlyList.size() > 0){
                                            stringFirst = rentReceivedMonthlyList.get(0).getAmount();
                                            stringSecond = rentReceivedMonthlyList.get(1).getAmount();
                                            stringThird = rentReceivedMonthlyList.get(2).getAmount();
                                            stringFour = rentReceivedMonthlyList.get(3).getAmount();
                                            stringFive = rentReceivedMonthlyList.get(4).getAmount();
                                            stringSix = rentReceivedMonthlyList.get(5).getAmount();
                                            stringSeven = rentReceivedMonthlyList.get(6).getAmount();
                                            stringEight = rentReceivedMonthlyList.get(7).getAmount();
                                            stringNine = rentReceivedMonthlyList.get(8).getAmount();
                                            stringTen = rentReceivedMonthlyList.get(9).getAmount();
                                            stringEleven = rentReceivedMonthlyList.get(10).getAmount();
                                            stringTwelve = rentReceivedMonthlyList.get(11).getAmount();
                                        }
                                    }

                                    // Both spinners select from the first saved row, so they are
                                    // skipped when there is none.
                                    if(lenderTypes.size() > 0 && letOutPropertyDetailsArrayList.size() > 0) {
                                        try {
                                            populateLenderType(lenderTypes, letOutPropertyDetailsArrayList);
                                        } catch (Exception ex) {
                                        }
                                    }

                                    // This call has no surrounding try because the method catches
                                    // its own exceptions.
                                    if(financialInstitutes.size() > 0 && letOutPropertyDetailsArrayList.size() > 0)
                                        populateFinancialInstituteName(financialInstitutes, letOutPropertyDetailsArrayList);
                                }
                                break;
                            // A failed reply shows its status text in an alert.
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String failedResponseStatus = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), failedResponseStatus);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                            default:
                                break;
                        }
                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try{
                        GeneralFunctions.hideLoader(progressDialog);
                        // No network response at all is reported as no internet.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        String isAuthenticated = GeneralFunctions.isAuthenticated(responseBody);
                        // An error body that reports a failed authentication is shown as an
                        // invalid user and stops here.
                        if(isAuthenticated.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        // Other error bodies produce a message only when their status is in
                        // Config.EXCEPTTIONS.
                        String responseStatus = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(responseStatus)) {
                            GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                        }
                    } catch (Exception e){
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", paramChecksum);
                    params.put("version", "5");
                    params.put("section_id", sectionId);
                    params.put("component_id", componentId);
                    // This endpoint takes the property as selected_prop, while the recompute
                    // request uses prop_no.
                    params.put("selected_prop", propertyId);
                    return params;
                }
            };
            // One attempt with a thirty-second timeout, as for the other two requests.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e){
        }
    }


    /**
     * Copies a saved row into the form and sets the three choice flags and their radio buttons.
     * Each row is applied in turn, so with several rows the last one decides. For example, a row
     * with jprop "yes", rent_resv_type "rented" and pre_emi_needed "N" checks Yes, shows the joint
     * block with the saved share, locks the rent field and zeroes the five pre-EMI amounts.
     */
    private void loadHousePropertyDetails(ArrayList<LetOutPropertyDetails> letOutPropertyDetailsArrayList){
        for (int i = 0; i < letOutPropertyDetailsArrayList.size(); i++ ) {
            if (letOutPropertyDetailsArrayList.get(i).getJprop().equalsIgnoreCase("YES")) {
                radioYes.setChecked(true);
                layout_joint_property_owner.setVisibility(View.VISIBLE);
                // Stores the text exactly as the server sent it; later checks ignore case, so
                // "yes" and "YES" both count as joint.
                jointProperty = letOutPropertyDetailsArrayList.get(i).getJprop();
                etJointPropertyShare.setText(letOutPropertyDetailsArrayList.get(i).getLoanrepay());
                if(canEdit.equalsIgnoreCase("Y")){
                    etJointPropertyShare.setEnabled(true);
                    etJointPropertyShare.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                }
            } else {
                radioNo.setChecked(true);
                layout_joint_property_owner.setVisibility(View.GONE);
                jointProperty = letOutPropertyDetailsArrayList.get(i).getJprop();
                etJointPropertyShare.setText("100");
                etJointPropertyShare.setEnabled(false);
                etJointPropertyShare.setBackground(null);
            }
            // A rented property takes its rent from the monthly dialog, so the typed field is
            // locked; a deemed one may be typed directly when the form is editable.
            if (letOutPropertyDetailsArrayList.get(i).getRent_resv_type().equalsIgnoreCase("rented")) {
                radioRented.setChecked(true);
                rentedDeemed = letOutPropertyDetailsArrayList.get(i).getRent_resv_type();
                etRentReceived.setBackground(null);
                etRentReceived.setEnabled(false);
            } else {
                radioDeemed.setChecked(true);
                rentedDeemed = "deemed";
                if(canEdit.equalsIgnoreCase("Y")){
                    etRentReceived.setEnabled(true);
                    etRentReceived.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                } else {
                    // In read-only mode a deemed property makes rented unclickable, in line with
                    // the load step, which attaches no rent dialog listener in that case.
                    radioRented.setClickable(false);
                }
            }
            if(letOutPropertyDetailsArrayList.get(i).getPre_emi_needed().equalsIgnoreCase("Y")){
                radioPreEMIYes.setChecked(true);
                preEMIChecked = letOutPropertyDetailsArrayList.get(i).getPre_emi_needed();
                preEMIFirst = letOutPropertyDetailsArrayList.get(i).getPyearb();
                preEMISecond = letOutPropertyDetailsArrayList.get(i).getPyearc();
                preEMIThird = letOutPropertyDetailsArrayList.get(i).getPyeard();
                preEMIFour = letOutPropertyDetailsArrayList.get(i).getPyeare();
                preEMIFive = letOutPropertyDetailsArrayList.get(i).getPyearf();
            } else {
                preEMIChecked = "N";
                radioPreEMINo.setChecked(true);
                preEMIFirst = "0";
                preEMISecond = "0";
                preEMIThird = "0";
                preEMIFour = "0";
                preEMIFive = "0";
                // Likewise, read-only mode with no pre-EMI makes the Yes button unclickable.
                if(canEdit.equalsIgnoreCase("N")){
                    radioPreEMIYes.setClickable(false);
                }
            }
            // Kept for the Yes handler, which restores it after the user toggles the joint choice
            // back.
            propertyShare = letOutPropertyDetailsArrayList.get(i).getLoanrepay();
            etJointOwnerName.setText(letOutPropertyDetailsArrayList.get(i).getJholdername());
            etJointOwnerPan.setText(letOutPropertyDetailsArrayList.get(i).getJholder_pan());
            etJointOwnerRelation.setText(letOutPropertyDetailsArrayList.get(i).getJholder_rel());
            etLenderName.setText(letOutPropertyDetailsArrayList.get(i).getLender_name());
            etLenderPan.setText(letOutPropertyDetailsArrayList.get(i).getLender_pan());
            etLenderAddress.setText(letOutPropertyDetailsArrayList.get(i).getLender_address());
            txt_lender_address_value.setText(letOutPropertyDetailsArrayList.get(i).getLender_address());

            // Amounts and derived values are filled last; their focus listeners fire only on focus
            // loss, so setting text here does not call the server.
            etRentReceived.setText(letOutPropertyDetailsArrayList.get(i).getRent_received());
            etActualTaxesPaid.setText(letOutPropertyDetailsArrayList.get(i).getMtax());
            etNetAnnualValue.setText(letOutPropertyDetailsArrayList.get(i).getNav());
            etLessStandardDeduction.setText(letOutPropertyDetailsArrayList.get(i).getLsd());
            etRepaymentMade.setText(letOutPropertyDetailsArrayList.get(i).getIbc());
            etPreEmiRegular.setText(letOutPropertyDetailsArrayList.get(i).getPyeara());
            etIncomeLossProperty.setText(letOutPropertyDetailsArrayList.get(i).getHproperty());
        }
    }

    /**
     * Sets the caption of each form field from the label row and stores the captions for the
     * twelve month rows and five pre-EMI years, which the two dialogs read when they open. As with
     * the data, with several label rows the last one wins.
     */
    private void loadLetoutLabels(ArrayList<LetOutPropertyDetails> letOutPropertyDetailsLabelsList){
        for (int i = 0; i < letOutPropertyDetailsLabelsList.size(); i++) {
            txtJointProperty.setText(letOutPropertyDetailsLabelsList.get(i).getJprop());
            txtPropertyShare.setText(letOutPropertyDetailsLabelsList.get(i).getLoanrepay());
            txtLenderType.setText(letOutPropertyDetailsLabelsList.get(i).getLender_type());
            txtLenderFinancialInst.setText(letOutPropertyDetailsLabelsList.get(i).getFinancial_institution());
            txtLenderName.setText(letOutPropertyDetailsLabelsList.get(i).getLender_name());
            txtLenderPan.setText(letOutPropertyDetailsLabelsList.get(i).getLender_pan());
            txtLenderAddress.setText(letOutPropertyDetailsLabelsList.get(i).getLender_address());
            txtRentReceivedType.setText(letOutPropertyDetailsLabelsList.get(i).getRent_resv_type());
            txtRentReceived.setText(letOutPropertyDetailsLabelsList.get(i).getRent_received());
            txtActualTaxesPaid.setText(letOutPropertyDetailsLabelsList.get(i).getMtax());
            txtNetAnnualValue.setText(letOutPropertyDetailsLabelsList.get(i).getNav());
            txtLessStandardDeduction.setText(letOutPropertyDetailsLabelsList.get(i).getLsd());
            txtRepaymentMade.setText(letOutPropertyDetailsLabelsList.get(i).getIbc());
            txtPreEmiRegular.setText(letOutPropertyDetailsLabelsList.get(i).getPyeara());
            txtDeclarePreEMI.setText(letOutPropertyDetailsLabelsList.get(i).getPre_emi_needed());
            txtIncomeLossProperty.setText(letOutPropertyDetailsLabelsList.get(i).getHproperty());
            txtJointOwnerName.setText(letOutPropertyDetailsLabelsList.get(i).getJholdername());
            txtJointOwnerPan.setText(letOutPropertyDetailsLabelsList.get(i).getJholder_pan());
            txtJointOwnerRelationship.setText(letOutPropertyDetailsLabelsList.get(i).getJholder_rel());
            stringFirstLbl = letOutPropertyDetailsLabelsList.get(i).getRent_1();
            stringSecondLbl = letOutPropertyDetailsLabelsList.get(i).getRent_2();
            stringThirdLbl = letOutPropertyDetailsLabelsList.get(i).getRent_3();
            stringFourLbl = letOutPropertyDetailsLabelsList.get(i).getRent_4();
            stringFiveLbl = letOutPropertyDetailsLabelsList.get(i).getRent_5();
            stringSixLbl = letOutPropertyDetailsLabelsList.get(i).getRent_6();
            stringSevenLbl = letOutPropertyDetailsLabelsList.get(i).getRent_7();
            stringEightLbl = letOutPropertyDetailsLabelsList.get(i).getRent_8();
            stringNineLbl = letOutPropertyDetailsLabelsList.get(i).getRent_9();
            stringTenLbl = letOutPropertyDetailsLabelsList.get(i).getRent_10();
            stringElevenLbl = letOutPropertyDetailsLabelsList.get(i).getRent_11();
            stringTwelveLbl = letOutPropertyDetailsLabelsList.get(i).getRent_12();
            preEMIFirstLbl = letOutPropertyDetailsLabelsList.get(i).getPyearb();
            preEMISecondLbl = letOutPropertyDetailsLabelsList.get(i).getPyearc();
            preEMIThirdLbl = letOutPropertyDetailsLabelsList.get(i).getPyeard();
            preEMIFourLbl = letOutPropertyDetailsLabelsList.get(i).getPyeare();
            preEMIFiveLbl = letOutPropertyDetailsLabelsList.get(i).getPyearf();
        }
    }

    /**
     * Fills the financial institution spinner with one entry per institute, numbered from 1, and
     * selects the one whose id equals the first saved row's financial_institution. Adapter
     * position i matches list index i because entries are added one to one; a saved id found at
     * index 3 selects position 3. With no match the spinner stays on position 0, and any exception
     * is swallowed.
     */
    private void populateFinancialInstituteName(ArrayList<FinancialInstituteNames> financialInstitutes , ArrayList<LetOutPropertyDetails> letOutPropertyDetailsArrayList){
        try {
            String selectedFinancialInst = "0";
            if(letOutPropertyDetailsArrayList.size() > 0){
                selectedFinancialInst = letOutPropertyDetailsArrayList.get(0).getFinancial_institution();
            }
            String financialName = "";
            String financialId = "";
            Integer counter = 0;
            dropdownItems = new ArrayList<>();
            for (int i = 0; i < financialInstitutes.size(); i++) {
                counter = counter + 1;
                FinancialInstituteNames finaInst = financialInstitutes.get(i);
                financialName = finaInst.getName();
                financialId = finaInst.getId();
                selectedDropdown = new DropdownList(counter, financialName, financialId);
                dropdownItems.add(selectedDropdown);
            }
            ArrayAdapter spinnerLenderFinaInst_ = new ArrayAdapter(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            spinnerLenderFinaInst_.setDropDownViewResource(R.layout.dropdown_item);
            spinnerLenderFinaInst.setAdapter(spinnerLenderFinaInst_);

            for(int i=0; i < spinnerLenderFinaInst_.getCount();i++){
                if(selectedFinancialInst.trim().equals(financialInstitutes.get(i).getId())){
                    spinnerLenderFinaInst.setSelection(i);
                    break;
                }
            }
        } catch (Exception e){
        }
    }

    /**
     * Same steps for the lender type spinner, matching the saved lender_type against each type's
     * id. It runs first, so its entries in dropdownItems are replaced when the institutes are
     * populated.
     */
    private void populateLenderType(ArrayList<GeneralList> lenderTypes , ArrayList<LetOutPropertyDetails> letOutPropertyDetailsArrayList){
        try {
            String lenderType = "";
            if(letOutPropertyDetailsArrayList.size() > 0)
                lenderType = letOutPropertyDetailsArrayList.get(0).getLender_type();
            String lenderName = "";
            String lenderId  = "";
            Integer counter = 0;
            dropdownItems = new ArrayList<>();
            for (int i = 0; i < lenderTypes.size(); i++){
                counter = counter+1;
                GeneralList genListItem = lenderTypes.get(i);
                lenderName = genListItem.getName();
                lenderId = genListItem.getId();

                selectedDropdown = new DropdownList(counter, lenderName, lenderId);
                dropdownItems.add(selectedDropdown);
            }
            ArrayAdapter spinnerLenderType_ = new ArrayAdapter(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            spinnerLenderType_.setDropDownViewResource(R.layout.dropdown_item);
            spinnerLenderType.setAdapter(spinnerLenderType_);

            for(int i=0; i< spinnerLenderType_.getCount(); i++){
                if(lenderType.trim().equals(lenderTypes.get(i).getId())){
                    spinnerLenderType.setSelection(i);
                    break;
                }
            }
        } catch (Exception e){
        }
    }

    /**
     * Opens the five-year pre-EMI dialog, prefilled with the stored amounts and captions. In
     * read-only mode the fields are locked and only Cancel is offered; otherwise Done stores the
     * amounts and triggers a recompute.
     */
    private void preEMICanEdit() {
        View promptsView = getLayoutInflater().inflate(R.layout.letout_declare_pre_emi_layout, null);

        etPreEmiYear1 = (EditText) promptsView.findViewById(R.id.etPreEmiYear1);
        etPreEmiYear2 = (EditText) promptsView.findViewById(R.id.etPreEmiYear2);
        etPreEmiYear3 = (EditText) promptsView.findViewById(R.id.etPreEmiYear3);
        etPreEmiYear4 = (EditText) promptsView.findViewById(R.id.etPreEmiYear4);
        etPreEmiYear5 = (EditText) promptsView.findViewById(R.id.etPreEmiYear5);
        TextView txtPreEmiYear1 = (TextView) promptsView.findViewById(R.id.txtPreEmiYear1);
        TextView txtPreEmiYear2 = (TextView) promptsView.findViewById(R.id.txtPreEmiYear2);
        TextView txtPreEmiYear3 = (TextView) promptsView.findViewById(R.id.txtPreEmiYear3);
        TextView txtPreEmiYear4 = (TextView) promptsView.findViewById(R.id.txtPreEmiYear4);
        TextView txtPreEmiYear5 = (TextView) promptsView.findViewById(R.id.txtPreEmiYear5);

        // Set when the dialog opens, before any button is pressed, so a cancelled dialog still
        // leaves the flag at "Y" with the previous amounts.
        preEMIChecked = "Y";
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

        if(canEdit.equalsIgnoreCase("N")){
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

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        // Buttons get null handlers here and real ones in the show listener below, because a
        // handler set through the builder always dismisses the dialog, while Done must keep it
        // open when a value is empty.
        if(canEdit.equalsIgnoreCase("N")) {
            builder.setNegativeButton(getString(R.string.cancel), null);
        }
        else {
            builder.setPositiveButton(getString(R.string.done), null);
            builder.setNegativeButton(getString(R.string.cancel), null);
        }
        builder.setView(promptsView);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The typed years are stored before they are checked, so an empty value is
                        // kept even though the dialog stays open.
                        preEMIFirst = etPreEmiYear1.getText().toString().trim();
                        preEMISecond = etPreEmiYear2.getText().toString().trim();
                        preEMIThird = etPreEmiYear3.getText().toString().trim();
                        preEMIFour = etPreEmiYear4.getText().toString().trim();
                        preEMIFive = etPreEmiYear5.getText().toString().trim();

                        if (preEMIFirst.isEmpty() || preEMISecond.isEmpty() || preEMIThird.isEmpty() || preEMIFour.isEmpty() || preEMIFive.isEmpty()) {
                            // Any one empty year blocks Done; zero is allowed.
                            GeneralFunctions.showAlert(getActivity(), "PreEMI year values should not be empty");
                        } else {
                            // toggleSoftInput flips the keyboard's current state rather than
                            // forcing it closed.
                            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            // The Done button is passed as the anchor view, and the recompute
                            // sends the five new amounts.
                            onChangeFormDetails(view);
                            dialog.dismiss();
                        }
                    }
                });
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Opens the twelve-month rent dialog prefilled from the stored amounts and captions. Done sums
     * the months into the rent field; both buttons leave that field locked. In read-only mode the
     * copy box is hidden, the months are locked and only Cancel is offered.
     */
    private void rentedDeemedCanEdit() {
        View promptsView = getLayoutInflater().inflate(R.layout.letout_rent_received_type_layout, null);

        final CheckBox cbCopyToAll = (CheckBox) promptsView.findViewById(R.id.cb_copy_to_all);
        TextView txtMonth1 = (TextView) promptsView.findViewById(R.id.txtMonth1);
        TextView txtMonth2 = (TextView) promptsView.findViewById(R.id.txtMonth2);
        TextView txtMonth3 = (TextView) promptsView.findViewById(R.id.txtMonth3);
        TextView txtMonth4 = (TextView) promptsView.findViewById(R.id.txtMonth4);
        TextView txtMonth5 = (TextView) promptsView.findViewById(R.id.txtMonth5);
        TextView txtMonth6 = (TextView) promptsView.findViewById(R.id.txtMonth6);
        TextView txtMonth7 = (TextView) promptsView.findViewById(R.id.txtMonth7);
        TextView txtMonth8 = (TextView) promptsView.findViewById(R.id.txtMonth8);
        TextView txtMonth9 = (TextView) promptsView.findViewById(R.id.txtMonth9);
        TextView txtMonth10 = (TextView) promptsView.findViewById(R.id.txtMonth10);
        TextView txtMonth11 = (TextView) promptsView.findViewById(R.id.txtMonth11);
        TextView txtMonth12 = (TextView) promptsView.findViewById(R.id.txtMonth12);
        etMonth1 = (EditText) promptsView.findViewById(R.id.etMonth1);
        etMonth2 = (EditText) promptsView.findViewById(R.id.etMonth2);
        etMonth3 = (EditText) promptsView.findViewById(R.id.etMonth3);
        etMonth4 = (EditText) promptsView.findViewById(R.id.etMonth4);
        etMonth5 = (EditText) promptsView.findViewById(R.id.etMonth5);
        etMonth6 = (EditText) promptsView.findViewById(R.id.etMonth6);
        etMonth7 = (EditText) promptsView.findViewById(R.id.etMonth7);
        etMonth8 = (EditText) promptsView.findViewById(R.id.etMonth8);
        etMonth9 = (EditText) promptsView.findViewById(R.id.etMonth9);
        etMonth10 = (EditText) promptsView.findViewById(R.id.etMonth10);
        etMonth11 = (EditText) promptsView.findViewById(R.id.etMonth11);
        etMonth12 = (EditText) promptsView.findViewById(R.id.etMonth12);

        if(canEdit.equalsIgnoreCase("N")){
            cbCopyToAll.setVisibility(View.GONE);
            etMonth1.setEnabled(false);
            etMonth2.setEnabled(false);
            etMonth3.setEnabled(false);
            etMonth4.setEnabled(false);
            etMonth5.setEnabled(false);
            etMonth6.setEnabled(false);
            etMonth7.setEnabled(false);
            etMonth8.setEnabled(false);
            etMonth9.setEnabled(false);
            etMonth10.setEnabled(false);
            etMonth11.setEnabled(false);
            etMonth12.setEnabled(false);
            etMonth1.setBackground(null);
            etMonth2.setBackground(null);
            etMonth3.setBackground(null);
            etMonth4.setBackground(null);
            etMonth5.setBackground(null);
            etMonth6.setBackground(null);
            etMonth7.setBackground(null);
            etMonth8.setBackground(null);
            etMonth9.setBackground(null);
            etMonth10.setBackground(null);
            etMonth11.setBackground(null);
            etMonth12.setBackground(null);
        }
        // Set when the dialog opens, before the user confirms, so Cancel still leaves the property
        // marked rented.
        rentedDeemed = "rented";
        try {
            txtMonth1.setText(stringFirstLbl);
            txtMonth2.setText(stringSecondLbl);
            txtMonth3.setText(stringThirdLbl);
            txtMonth4.setText(stringFourLbl);
            txtMonth5.setText(stringFiveLbl);
            txtMonth6.setText(stringSixLbl);
            txtMonth7.setText(stringSevenLbl);
            txtMonth8.setText(stringEightLbl);
            txtMonth9.setText(stringNineLbl);
            txtMonth10.setText(stringTenLbl);
            txtMonth11.setText(stringElevenLbl);
            txtMonth12.setText(stringTwelveLbl);
            etMonth1.setText(stringFirst);
            etMonth2.setText(stringSecond);
            etMonth3.setText(stringThird);
            etMonth4.setText(stringFour);
            etMonth5.setText(stringFive);
            etMonth6.setText(stringSix);
            etMonth7.setText(stringSeven);
            etMonth8.setText(stringEight);
            etMonth9.setText(stringNine);
            etMonth10.setText(stringTen);
            etMonth11.setText(stringEleven);
            etMonth12.setText(stringTwelve);
        } catch (Exception ex){
            Log.e("RentException" , String.valueOf(ex.getMessage()));
        }

        // Ticking the box copies the first month's value to the other eleven. An empty first month
        // shows an alert and unticks the box, which fires this listener again with false and
        // resets all twelve months to "0.00"; unticking at any other time likewise wipes every
        // month, the first included.
        cbCopyToAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    String firstMonthValue = etMonth1.getText().toString().trim();
                    if(!firstMonthValue.isEmpty()){
                        etMonth2.setText(firstMonthValue);
                        etMonth3.setText(firstMonthValue);
                        etMonth4.setText(firstMonthValue);
                        etMonth5.setText(firstMonthValue);
                        etMonth6.setText(firstMonthValue);
                        etMonth7.setText(firstMonthValue);
                        etMonth8.setText(firstMonthValue);
                        etMonth9.setText(firstMonthValue);
                        etMonth10.setText(firstMonthValue);
                        etMonth11.setText(firstMonthValue);
                        etMonth12.setText(firstMonthValue);
                    } else {
                        GeneralFunctions.showAlert(getActivity(), "April month value should not be empty");
                        cbCopyToAll.setChecked(false);
                    }
                }else {
                    etMonth1.setFocusable(true);
                    etMonth1.setText("0.00");
                    etMonth2.setText("0.00");
                    etMonth3.setText("0.00");
                    etMonth4.setText("0.00");
                    etMonth5.setText("0.00");
                    etMonth6.setText("0.00");
                    etMonth7.setText("0.00");
                    etMonth8.setText("0.00");
                    etMonth9.setText("0.00");
                    etMonth10.setText("0.00");
                    etMonth11.setText("0.00");
                    etMonth12.setText("0.00");
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alert = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            alert = new AlertDialog.Builder(getActivity());
        }
        // As in the pre-EMI dialog, Done's handler is attached after show so an invalid entry can
        // keep the dialog open.
        if(canEdit.equalsIgnoreCase("N")) {
            alert.setNegativeButton(getString(R.string.cancel), null);
        } else {
            alert.setPositiveButton(getString(R.string.done), null);
            alert.setNegativeButton(getString(R.string.cancel), null);
        }
        alert.setView(promptsView);
        alert.setCancelable(false);

        dialog = alert.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The twelve typed values replace the stored ones before validation, so a
                        // rejected entry is still kept for the next opening and for save.
                        stringFirst = etMonth1.getText().toString().trim();
                        stringSecond = etMonth2.getText().toString().trim();
                        stringThird = etMonth3.getText().toString().trim();
                        stringFour = etMonth4.getText().toString().trim();
                        stringFive = etMonth5.getText().toString().trim();
                        stringSix = etMonth6.getText().toString().trim();
                        stringSeven = etMonth7.getText().toString().trim();
                        stringEight = etMonth8.getText().toString().trim();
                        stringNine = etMonth9.getText().toString().trim();
                        stringTen = etMonth10.getText().toString().trim();
                        stringEleven = etMonth11.getText().toString().trim();
                        stringTwelve = etMonth12.getText().toString().trim();

                        if (stringFirst.isEmpty() || stringSecond.isEmpty() || stringThird.isEmpty() || stringFour.isEmpty() ||
                                stringFive.isEmpty() || stringSix.isEmpty() || stringSeven.isEmpty() || stringEight.isEmpty() ||
                                stringNine.isEmpty() || stringTen.isEmpty() || stringEleven.isEmpty() || stringTwelve.isEmpty()) {
                            GeneralFunctions.showAlert(getActivity(), "Month values should not be empty");
                        } else {
                            // Example: twelve months of "1000" add up to 12000.0, and the rent
                            // field shows "12000.0"; a value such as "1,000" fails to parse and
                            // the dialog stays open.
                            double rentCalculated;
                            try {
                                rentCalculated = Double.parseDouble(stringFirst) + Double.parseDouble(stringSecond) + Double.parseDouble(stringThird) + Double.parseDouble(stringFour) +
                                        Double.parseDouble(stringFive) + Double.parseDouble(stringSix) + Double.parseDouble(stringSeven) + Double.parseDouble(stringEight) +
                                        Double.parseDouble(stringNine) + Double.parseDouble(stringTen) + Double.parseDouble(stringEleven) + Double.parseDouble(stringTwelve);
                            } catch (NumberFormatException ex) {
                                GeneralFunctions.showAlert(getActivity(), "Month values should be numbers");
                                return;
                            }
                            Log.e("rentCalculated" , ""+rentCalculated);
                            // The sum replaces whatever was typed and the field is locked until
                            // deemed is chosen again; the recompute picks it up on the next focus
                            // loss of another amount field or on Submit.
                            etRentReceived.setText(String.valueOf(rentCalculated));
                            etRentReceived.setEnabled(false);
                            etRentReceived.setBackground(null);
                            dialog.dismiss();
                        }
                    }
                });
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel also locks the rent field, even when the property was deemed
                        // before the dialog opened.
                        etRentReceived.setEnabled(false);
                        etRentReceived.setBackground(null);
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Posts the whole form for this property and, when the reply succeeds without a listed
     * exception status, shows the status as a toast and goes back. Keys combine a prefix with
     * propertyId; with property 2 they read L2jprop, L2_lender_type, let_2_rent_1, rent2_received,
     * mtax2 and pyearb2.
     */
    private void savePropertyDetails(final View view) {
        try {
            GeneralFunctions.hideKeyboard(getActivity());
            final MySession session = new MySession(getActivity().getApplicationContext());
            String decryptedSecretKey = GeneralFunctions.aes_decrypt(session.getUniqueId());
            final String paramChecksum = GeneralFunctions.getSha2Hash(decryptedSecretKey);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, SAVE_PROPERTY_DETAILS_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        String isAuthenticated = GeneralFunctions.isAuthenticated(response);
                        switch (isAuthenticated.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String responseStatus = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                    GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                } else {
                                    // Success calls the activity's onBackPressed, leaving this
                                    // screen as the Back key would.
                                    Toast.makeText(getActivity(), responseStatus, Toast.LENGTH_SHORT).show();
                                    getActivity().onBackPressed();
                                }
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String failedResponseStatus = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), failedResponseStatus);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                            // Any other reply only hides the loader.
                            default:
                                GeneralFunctions.hideLoader(progressDialog);
                                break;
                        }

                    } catch (Exception ex) {
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        String isAuthenticated = GeneralFunctions.isAuthenticated(responseBody);
                        if (isAuthenticated.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        // Other error bodies produce a message only when their status is in
                        // Config.EXCEPTTIONS.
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", paramChecksum);
                    params.put("version", "5");
                    params.put("selected_section", sectionId);
                    params.put("selected_component", componentId);
                    params.put("prop_no", propertyId);
                    // total_letout is the only form value sent without the property number in its
                    // key.
                    params.put("total_letout", etTotalLetOutProperty.getText().toString().trim());
                    params.put("L" + propertyId + "jprop", jointProperty);
                    params.put("L" + propertyId + "loanrepay", etJointPropertyShare.getText().toString().trim());
                    params.put("L" + propertyId + "_lender_type", selectedLenderType);
                    params.put("L" + propertyId + "_financial_institution", selectedFinaInst);
                    params.put("L" + propertyId + "_lender_name", etLenderName.getText().toString().trim());
                    params.put("L" + propertyId + "_lender_pan", etLenderPan.getText().toString().trim());
                    params.put("L" + propertyId + "_lender_address", etLenderAddress.getText().toString().trim());
                    params.put("L" + propertyId + "rent_resv_type", rentedDeemed);
                    // Monthly amounts go only for a rented property; a deemed one sends just the
                    // rent field.
                    if(rentedDeemed.equalsIgnoreCase("rented")) {
                        params.put("let_" + propertyId + "_rent_1", stringFirst);
                        params.put("let_" + propertyId + "_rent_2", stringSecond);
                        params.put("let_" + propertyId + "_rent_3", stringThird);
                        params.put("let_" + propertyId + "_rent_4", stringFour);
                        params.put("let_" + propertyId + "_rent_5", stringFive);
                        params.put("let_" + propertyId + "_rent_6", stringSix);
                        params.put("let_" + propertyId + "_rent_7", stringSeven);
                        params.put("let_" + propertyId + "_rent_8", stringEight);
                        params.put("let_" + propertyId + "_rent_9", stringNine);
                        params.put("let_" + propertyId + "_rent_10", stringTen);
                        params.put("let_" + propertyId + "_rent_11", stringEleven);
                        params.put("let_" + propertyId + "_rent_12", stringTwelve);
                    }
                    params.put("rent" + propertyId + "_received", etRentReceived.getText().toString().trim());
                    params.put("mtax" + propertyId, etActualTaxesPaid.getText().toString().trim());
                    params.put("nav" + propertyId, etNetAnnualValue.getText().toString().trim());
                    params.put("lsd" + propertyId, etLessStandardDeduction.getText().toString().trim());
                    params.put("ibc" + propertyId, etRepaymentMade.getText().toString().trim());
                    params.put("pyeara" + propertyId, etPreEmiRegular.getText().toString().trim());
                    params.put("L" + propertyId + "pre_emi_needed", preEMIChecked);
                    // The five years go only when pre-EMI is declared, while pyeara, the regular
                    // figure, is always sent.
                    if(preEMIChecked.equalsIgnoreCase("Y")){
                        params.put("pyearb" + propertyId, preEMIFirst);
                        params.put("pyearc" + propertyId, preEMISecond);
                        params.put("pyeard" + propertyId, preEMIThird);
                        params.put("pyeare" + propertyId, preEMIFour);
                        params.put("pyearf" + propertyId, preEMIFive);
                    }
                    params.put("hproperty" + propertyId, etIncomeLossProperty.getText().toString().trim());
                    params.put("jholdername" + propertyId, etJointOwnerName.getText().toString().trim());
                    params.put("jholder_pan" + propertyId, etJointOwnerPan.getText().toString().trim());
                    params.put("jholder_rel" + propertyId, etJointOwnerRelation.getText().toString().trim());
                    return params;
                }
            };
            // One attempt with a thirty-second timeout, so the queue never posts the save a second
            // time.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // Uses the loader created by the load request; both listeners hide it.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e){
        }
    }

    /**
     * Handles only Submit and Cancel. The joint flag is first re-read from the radio group so it
     * matches the screen even when the group's listener was never attached, which is the case when
     * no saved row was loaded.
     */
    @Override
    public void onClick(final View view) {
        if(rblJointProperty.getCheckedRadioButtonId() == R.id.radioYes){
            jointProperty = "YES";
        }else {
            jointProperty = "NO";
        }
        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Valid input sends a recompute request and, without waiting for it, opens the
                    // confirmation dialog; the save runs only when the user picks Yes and the
                    // network is up.
                    if(validateFields()) {
                        onChangeFormDetails(view);
                        AlertDialog.Builder confirmBuilder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            confirmBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            confirmBuilder = new AlertDialog.Builder(getActivity());
                        }
                        // Choosing No leaves the form as it is, though the recompute already sent
                        // may still update the derived fields.
                        confirmBuilder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                        } else if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                        } else {
                                            savePropertyDetails(view);
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null).show();
                    }
                    break;
                // Cancel leaves the form the same way Back would, without saving.
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;
            }
        } catch (Exception e){
        }
    }




    /**
     * Reads jointProperty, which onClick refreshes from the radio group just before calling this,
     * and selectedLenderType, which the spinner listener keeps up to date.
     */
    private boolean validateFields() {
        boolean status = false;
        // Checks run in order, and only the first failure is reported and outlined in red. Joint
        // owner name, PAN and relationship are required only for a joint property. The share is
        // always required and holds "100" when the property is not joint. Every field still
        // editable is first set back to its normal border, so an earlier red border goes once the
        // field is filled.
        for (EditText et : new EditText[]{etJointOwnerName, etJointOwnerPan, etJointOwnerRelation, etJointPropertyShare,
                etLenderName, etLenderPan, etLenderAddress, etRentReceived, etActualTaxesPaid, etRepaymentMade,
                etPreEmiRegular}) {
            // Disabled fields keep their bare look, so locked and server-filled fields are not
            // given an edit border.
            if (et.isEnabled()) {
                et.setBackgroundResource(R.drawable.edittext_border);
            }
        }
        if (jointProperty.equalsIgnoreCase("YES") && etJointOwnerName.getText().toString().trim().isEmpty()) {
            etJointOwnerName.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter joint owner name");
        }
        else if (jointProperty.equalsIgnoreCase("YES") && etJointOwnerPan.getText().toString().trim().isEmpty()){
            etJointOwnerPan.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter joint owner PAN");
        }
        else if (jointProperty.equalsIgnoreCase("YES") && etJointOwnerRelation.getText().toString().trim().isEmpty()){
            etJointOwnerRelation.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter joint owner relationship");
        }
        else if (etJointPropertyShare.getText().toString().trim().isEmpty()){
            etJointPropertyShare.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter percentage of your contribution towards repayment");
        }
        else if (selectedLenderType.isEmpty() || selectedLenderType.equalsIgnoreCase("0")){
            GeneralFunctions.showAlert(getActivity(), "Please select lender type");
        }
        else if (etLenderName.getText().toString().trim().isEmpty()){
            etLenderName.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter lender name");
        }
        else if (etLenderPan.getText().toString().trim().isEmpty()){
            etLenderPan.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter lender PAN");
        }
        else if (etLenderAddress.getText().toString().trim().isEmpty()){
            etLenderAddress.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter lender address");
        }
        else if (etRentReceived.getText().toString().trim().isEmpty()){
            etRentReceived.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter rent received");
        }
        else if (etActualTaxesPaid.getText().toString().trim().isEmpty()){
            etActualTaxesPaid.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter taxes actual paid");
        }
        else if (etRepaymentMade.getText().toString().trim().isEmpty()){
            etRepaymentMade.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter interest repayment made");
        }
        else if (etPreEmiRegular.getText().toString().trim().isEmpty()){
            etPreEmiRegular.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter pre EMI paid");
        } else {
            status = true;
        }
        return status;
    }

    /**
     * The position indexes straight into financialInstitutes or lenderTypes, which holds because
     * each adapter was built from that list in the same order.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()){
            case R.id.spinnerLenderFinaInst:
                // A real institution fills and locks the lender name and PAN; an empty or "0" id
                // unlocks them for typing when the form is editable and keeps the text already
                // there.
                selectedFinaInst = financialInstitutes.get(i).getId();
                if(!selectedFinaInst.isEmpty() && !selectedFinaInst.equalsIgnoreCase("0")){
                    etLenderName.setText(
                            financialInstitutes.get(i).getName());
                    etLenderPan.setText(
                            financialInstitutes.get(i).getPan());
                    etLenderName.setEnabled(false);
                    etLenderPan.setEnabled(false);
                    etLenderName.setBackground(null);
                    etLenderPan.setBackground(null);
                }else {
                    if(canEdit.equalsIgnoreCase("Y")) {
                        etLenderName.setEnabled(true);
                        etLenderPan.setEnabled(true);
                        etLenderName.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                        etLenderPan.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                    }
                }
                break;
            case R.id.spinnerLenderType:
                selectedLenderType = lenderTypes.get(i).getId();
                // "F" shows the institution picker; any other type hides it and unlocks the lender
                // name and PAN for typing when the form is editable.
                if(selectedLenderType.equalsIgnoreCase("F")){
                    layout_lender_financial_institute.setVisibility(View.VISIBLE);
                    if(finaInstFlag){
                        // dropdownItems holds the institution rows from loading; setting a new
                        // adapter resets the picker to its first entry.
                        ArrayAdapter spinnerFinancial = new ArrayAdapter(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
                        spinnerFinancial.setDropDownViewResource(R.layout.dropdown_item);
                        spinnerLenderFinaInst.setAdapter(spinnerFinancial);
                    }
                    finaInstFlag = true;
                } else{
                    layout_lender_financial_institute.setVisibility(View.GONE);
                    if(canEdit.equalsIgnoreCase("Y")) {
                        etLenderName.setEnabled(true);
                        etLenderPan.setEnabled(true);
                        etLenderName.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                        etLenderPan.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                    }
                }
                break;
        }
    }

    /**
     * Nothing to clear: the last chosen ids stay in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
    /**
     * Each of the four amount fields triggers a recompute when it loses focus, that is when b is
     * false; gaining focus does nothing. The field itself is the anchor for the loader and
     * messages.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.etRentReceived:
                if(b == false){
                    onChangeFormDetails(view);
                }
                break;
            case R.id.etActualTaxesPaid:
                if(b == false){
                    onChangeFormDetails(view);
                }
                break;
            case R.id.etRepaymentMade:
                if(b == false){
                    onChangeFormDetails(view);
                }
                break;
            case R.id.etPreEmiRegular:
                if(b == false){
                    onChangeFormDetails(view);
                }
                break;
        }
    }
}
