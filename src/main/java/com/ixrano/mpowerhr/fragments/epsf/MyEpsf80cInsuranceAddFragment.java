/*
 * Shows a form for adding or editing one insurance premium entry and posting it to the server.
 * onCreateView reads every dropdown list, label and date range from the fragment arguments. When
 * an existing item is passed, it also fills the inputs from that item and pre-selects its
 * dependent and premium type. As the user works, onItemSelected and the radio-group listener copy
 * the choices into the selected* and paymentStatus fields. Submit runs validateFields, asks for
 * confirmation, converts the due date into dateString and calls saveInsuranceMember. That method
 * queues a Volley POST whose getParams reads those shared fields at send time; on success the
 * fragment pops itself.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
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
import com.ixrano.mpowerhr.objects.CalendarStartEndDates;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.GeneralList;
import com.ixrano.mpowerhr.objects.InsuranceRelationshipDropdownList;
import com.ixrano.mpowerhr.objects.LifeInsurance;
import com.ixrano.mpowerhr.objects.MedicalInsuranceLabels;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is the listener for all three spinners and for clicks on submit, cancel and the
 * due-date field, so both callbacks branch on the view id they receive.
 */
public class MyEpsf80cInsuranceAddFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    public EditText etPolicyNumber, etPolicyHolder, etRelationship, etAmountPaidDue, etPremiumDueDate, etNoOfDocuments;
    public Spinner spinnerDependentName = null;
    public Spinner spinnerPremiumType = null;
    public Spinner spinnerRelationship = null;
    /**
     * Endpoint that saveInsuranceMember posts to for both new and existing entries; the "id"
     * parameter is what tells them apart.
     */
    public static String SAVE_SERVICE_URL = "https://m.portal.example/index.php/api/EpsfApp/save_all_subform_details";
    /**
     * Stays empty for a new entry; in edit mode it holds the passed item's id and is sent as "id".
     */
    public String InsuranceFormId = "";
    /**
     * "0" is the no-choice value; validateFields rejects it and an empty string before any save.
     */
    public String selectedDependentName = "0";
    public String selectedPremiumType = "0";
    public String selectedRelationship = "0";
    /**
     * "0" means paid and "1" means pending, matching the radio buttons and the data_group value
     * read from and sent to the server.
     */
    public String paymentStatus = "0";
    /**
     * Set only when submit passes validation, from the due-date text converted by getDbDate;
     * getParams sends it as due_date.
     */
    public String dateString = "";
    public RadioGroup rgPaymentStatus;
    public RadioButton rbPaid, rbPending;
    public String sectionId = "";
    public String componentId = "";
    /**
     * Filled by loadLabels from the calendar range, with the month kept zero-based for Calendar; a
     * year of "0" means that bound was never loaded.
     */
    public String startYear = "0", startMonth = "0", startDay = "0";
    public String endYear = "0", endMonth = "0", endDay = "0";
    /**
     * "N" from the category turns the form read-only through enableViewMode.
     */
    public String canEdit = "Y";
    public ProgressDialog progressDialog = null;
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    public DropdownList dropdownItem = new DropdownList();
    public List<InsuranceRelationshipDropdownList> dropdownItemsDependent = new ArrayList<InsuranceRelationshipDropdownList>();
    public InsuranceRelationshipDropdownList dropdownItemDependent = new InsuranceRelationshipDropdownList();
    public ArrayList<MedicalInsuranceLabels> medicalInsuranceLabelsArrayList = new ArrayList<>();
    public ArrayList<GeneralList> dependentArrayList = new ArrayList<>();
    public ArrayList<GeneralList> relationshipArrayList = new ArrayList<>();
    public ArrayList<GeneralList> premiumTypeArrayList = new ArrayList<>();
    public ArrayList<CalendarStartEndDates> calendarStartEndDatesArrayList = new ArrayList<>();
    public EightyCItem eightyCItem;
    public TextView txtHeader;
    public TextView txtDependentName, txtPolicyNumber, txtPolicyHolder, txtPremiumType, txtRelationship, txtPremiumDate, txtNoOfDocuments, txtAmountPaid, txtPaymentStatus;
    public LinearLayout layout_bottom_insurance;
    public EpsfCategory epsfType = null;
    /**
     * Set only when the arguments hold "InsuranceItem", that is in edit mode; add mode leaves it
     * null.
     */
    public LifeInsurance lifeInsurance;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the host would not route options-menu callbacks here, so
        // onPrepareOptionsMenu would never adjust the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myepsf_80c_insurance_add, container, false);
        try {
            getActivity().setTitle(getString(R.string.insurance_premium_details));
            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);
            etPolicyNumber = (EditText) view.findViewById(R.id.etPolicyNumber);
            etPolicyHolder = (EditText) view.findViewById(R.id.etPolicyHolder);
            etRelationship = (EditText) view.findViewById(R.id.etRelationship);
            etAmountPaidDue = (EditText) view.findViewById(R.id.etAmountPaidDue);
            etPremiumDueDate = (EditText) view.findViewById(R.id.etPremiumDueDate);
            etNoOfDocuments = (EditText) view.findViewById(R.id.etNoOfDocuments);
            rgPaymentStatus = (RadioGroup) view.findViewById(R.id.rgPaymentStatus);
            rbPaid = (RadioButton) view.findViewById(R.id.rbPaid);
            rbPending = (RadioButton) view.findViewById(R.id.rbPending);
            etPremiumDueDate.setOnClickListener(this);

            txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            txtDependentName = (TextView) view.findViewById(R.id.txtDependentName);
            txtPolicyNumber = (TextView) view.findViewById(R.id.txtPolicyNumber);
            txtPolicyHolder = (TextView) view.findViewById(R.id.txtPolicyHolder);
            txtPremiumType = (TextView) view.findViewById(R.id.txtPremiumType);
            txtRelationship = (TextView) view.findViewById(R.id.txtRelationship);
            txtPremiumDate = (TextView) view.findViewById(R.id.txtPremiumDate);
            txtNoOfDocuments = (TextView) view.findViewById(R.id.txtNoOfDocuments);
            txtAmountPaid = (TextView) view.findViewById(R.id.txtAmountPaid);
            txtPaymentStatus = (TextView) view.findViewById(R.id.txtPaymentStatus);

            spinnerDependentName = (Spinner) view.findViewById(R.id.spinnerDependentName);
            spinnerPremiumType = (Spinner) view.findViewById(R.id.spinnerPremiumType);
            spinnerRelationship = (Spinner) view.findViewById(R.id.spinnerRelationship);
            layout_bottom_insurance = (LinearLayout) view.findViewById(R.id.layout_bottom_insurance);
            txtHeader.setText(getString(R.string.insurance_premium_details));
            Bundle bundle = getArguments();
            // The presence of the "InsuranceItem" key decides edit mode; both branches read the
            // same list keys, and only edit mode copies stored values into the inputs.
            if(bundle != null && bundle.containsKey("InsuranceItem")){
                eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
                epsfType = (EpsfCategory) bundle.getSerializable("itdfType");
                canEdit = epsfType.getCanEdit();
                sectionId = eightyCItem.getSection_id();
                componentId = eightyCItem.getColu_slno();
                medicalInsuranceLabelsArrayList = (ArrayList<MedicalInsuranceLabels>) bundle.getSerializable("InsurancePremiumLabels");
                premiumTypeArrayList = (ArrayList<GeneralList>) bundle.getSerializable("PremiumTypeList");
                calendarStartEndDatesArrayList = (ArrayList<CalendarStartEndDates>) bundle.getSerializable("CalendarStartEndDateList");
                dependentArrayList = (ArrayList<GeneralList>) bundle.getSerializable("DependentList");
                relationshipArrayList = (ArrayList<GeneralList>) bundle.getSerializable("RelationshipList");
                lifeInsurance = (LifeInsurance) bundle.getSerializable("InsuranceItem");

                // Keeping the stored id makes the later save send it back, so the server gets this
                // entry's id instead of an empty one.
                InsuranceFormId = lifeInsurance.getId();
                etPolicyNumber.setText(lifeInsurance.getPolicy_num());
                etNoOfDocuments.setText(lifeInsurance.getNumber_documents());
                // The server gives the due date as yyyy-MM-dd, and the field shows it reshaped to
                // dd/MM/yyyy; a null or empty date leaves the field blank.
                if(lifeInsurance.getDue_date() != null && !lifeInsurance.getDue_date().isEmpty()) {
                    String dateString = GeneralFunctions.getDateString("yyyy-MM-dd", "dd/MM/yyyy", lifeInsurance.getDue_date());
                    etPremiumDueDate.setText(dateString);
                }
                etAmountPaidDue.setText(lifeInsurance.getAmount());
                // data_group "1" checks Pending, and any other value checks Paid. paymentStatus is
                // set here directly because the radio listener is attached later in
                // insurancePremiumPaymentChecked, so these setChecked calls do not reach it.
                if (lifeInsurance.getData_group().equalsIgnoreCase("1")) {
                    paymentStatus = "1";
                    rbPending.setChecked(true);
                } else {
                    paymentStatus = "0";
                    rbPaid.setChecked(true);
                }
                populateDependents(dependentArrayList);
                populatePremiumType(premiumTypeArrayList);
            } else {
                // Add mode: the same lists are loaded, but lifeInsurance stays null and
                // InsuranceFormId stays empty, so the save is sent without an id.
                eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
                epsfType = (EpsfCategory) bundle.getSerializable("itdfType");
                canEdit = epsfType.getCanEdit();
                sectionId = eightyCItem.getSection_id();
                componentId = eightyCItem.getColu_slno();
                medicalInsuranceLabelsArrayList = (ArrayList<MedicalInsuranceLabels>) bundle.getSerializable("InsurancePremiumLabels");
                premiumTypeArrayList = (ArrayList<GeneralList>) bundle.getSerializable("PremiumTypeList");
                calendarStartEndDatesArrayList = (ArrayList<CalendarStartEndDates>) bundle.getSerializable("CalendarStartEndDateList");
                dependentArrayList = (ArrayList<GeneralList>) bundle.getSerializable("DependentList");
                relationshipArrayList = (ArrayList<GeneralList>) bundle.getSerializable("RelationshipList");

                populateDependents(dependentArrayList);
                populatePremiumType(premiumTypeArrayList);
            }
            // View mode is applied after the spinners are filled, so the stored values still show
            // while the inputs are locked.
            if (canEdit.equalsIgnoreCase("N")) {
                enableViewMode();
            }
            // The labels and the min/max dates must be loaded before the date field is tapped,
            // because onClick builds the picker bounds from the fields filled here.
            loadLabels(medicalInsuranceLabelsArrayList, calendarStartEndDatesArrayList);
            insurancePremiumPaymentChecked();
            // Both fields lose their input border in every mode; etRelationship is filled from the
            // dependent choice in onItemSelected and not from the user's typing.
            etPolicyHolder.setBackground(null);
            etRelationship.setBackground(null);
            // Listeners are attached only after the adapters are set and the stored items are
            // pre-selected, so they read the chosen entry from the filled spinners.
            spinnerDependentName.setOnItemSelectedListener(this);
            spinnerPremiumType.setOnItemSelectedListener(this);


        } catch (Exception ex) {

        }
        // Forces the root to fill its container whatever layout params the inflation produced.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Locks every input for a category that cannot be edited. It disables the spinners and text
     * fields, drops their borders, blocks the radio buttons and hides the bottom layout.
     */
    private void enableViewMode() {
        spinnerDependentName.setEnabled(false);
        spinnerPremiumType.setEnabled(false);
        spinnerRelationship.setEnabled(false);
        etPolicyNumber.setEnabled(false);
        etPolicyHolder.setEnabled(false);
        etRelationship.setEnabled(false);
        etPremiumDueDate.setEnabled(false);
        etAmountPaidDue.setEnabled(false);
        etNoOfDocuments.setEnabled(false);

        etPolicyNumber.setBackground(null);
        etPolicyHolder.setBackground(null);
        etRelationship.setBackground(null);
        etPremiumDueDate.setBackground(null);
        etAmountPaidDue.setBackground(null);
        etNoOfDocuments.setBackground(null);

        // The radio buttons are made non-clickable rather than disabled, so the stored Paid or
        // Pending choice keeps its normal look.
        rbPaid.setClickable(false);
        rbPending.setClickable(false);

        // GONE also removes the layout's space, so the form closes up over it.
        layout_bottom_insurance.setVisibility(View.GONE);
    }

    /**
     * Sets the field captions from the first labels entry only, then turns the calendar range into
     * the startYear/startMonth/startDay and endYear/endMonth/endDay strings that onClick uses for
     * the picker.
     */
    private void loadLabels(ArrayList<MedicalInsuranceLabels> medicalInsuranceLabelsArrayList, ArrayList<CalendarStartEndDates> calendarStartEndDatesArrayList) {
        if (medicalInsuranceLabelsArrayList.size() > 0) {
            txtDependentName.setText(medicalInsuranceLabelsArrayList.get(0).getDependent_list());
            txtPolicyNumber.setText(medicalInsuranceLabelsArrayList.get(0).getPolicy_num());
            txtPremiumType.setText(medicalInsuranceLabelsArrayList.get(0).getPremi_type());
            txtRelationship.setText(medicalInsuranceLabelsArrayList.get(0).getRelationship());
            txtPremiumDate.setText(medicalInsuranceLabelsArrayList.get(0).getDue_date());
            txtNoOfDocuments.setText(medicalInsuranceLabelsArrayList.get(0).getNumber_documents());
            txtAmountPaid.setText(medicalInsuranceLabelsArrayList.get(0).getAmount());
            txtPaymentStatus.setText(medicalInsuranceLabelsArrayList.get(0).getData_group());
        }

        if (calendarStartEndDatesArrayList.size() > 0) {
            // Every entry is scanned, and a later valid date overwrites an earlier one, so the
            // last entry with a usable start or end date sets that bound.
            for (int i = 0; i < calendarStartEndDatesArrayList.size(); i++) {
                try {
                    if (calendarStartEndDatesArrayList.get(i).getStart_date() != null && !calendarStartEndDatesArrayList.get(i).getStart_date().isEmpty()) {
                        String startDate = calendarStartEndDatesArrayList.get(i).getStart_date();
                        // dates arrive as yyyy-MM-dd; the month is stored zero-based for Calendar
                        if (startDate.length() == 10) {
                            // For a ten-character date, the parts are split on "-"; a month part
                            // of "04" is parsed to 4 and stored as "3", the zero-based value
                            // Calendar expects, while the year and day parts are kept as given.
                            String[] spiltArray = startDate.split("-");
                            String rawYear = spiltArray[0];
                            String rawMonth = spiltArray[1];
                            String rawDay = spiltArray[2];
                            startYear = rawYear;
                            int m = Integer.parseInt(rawMonth);
                            m = m - 1;
                            startMonth = String.valueOf(m);
                            startDay = rawDay;
                        }
                    }

                    // The end date is handled the same way as the start date; a value that is not
                    // exactly ten characters long leaves the end fields at their earlier values.
                    if (calendarStartEndDatesArrayList.get(i).getEnd_date() != null && !calendarStartEndDatesArrayList.get(i).getEnd_date().isEmpty()) {
                        String startDate = calendarStartEndDatesArrayList.get(i).getEnd_date();
                        if (startDate.length() == 10) {
                            String[] spiltArray = startDate.split("-");
                            String rawYear = spiltArray[0];
                            String rawMonth = spiltArray[1];
                            String rawDay = spiltArray[2];
                            endYear = rawYear;
                            int em = Integer.parseInt(rawMonth);
                            em = em - 1;
                            endMonth = String.valueOf(em);
                            endDay = rawDay;
                        }
                    }
                } catch (Exception ex) {

                }
            }
        }

    }

    /**
     * The radio listener keeps paymentStatus in step after the initial state set in onCreateView:
     * the Paid button maps to "0", and any other checked id maps to "1".
     */
    private void insurancePremiumPaymentChecked() {
        rgPaymentStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbPaid) {
                    paymentStatus = "0";
                } else {
                    paymentStatus = "1";
                }
            }
        });
    }

    /**
     * Builds one dropdown entry per dependent, with a one-based index and the dependent's id, name
     * and relationship, and attaches them to the dependent spinner. It then selects the position
     * whose list id equals the stored dependent id. Adapter positions line up with
     * dependentArrayList because entries are added in list order.
     */
    private void populateDependents(ArrayList<GeneralList> dependentArrayList) {
        try {

            dropdownItemsDependent = new ArrayList<InsuranceRelationshipDropdownList>();
            Integer index = 0;
            for (int i = 0; i < dependentArrayList.size(); i++) {
                index = index + 1;
                GeneralList dependentItem = dependentArrayList.get(i);

                String code = dependentItem.getId();
                String value = dependentItem.getName();
                String marked = dependentItem.getRelationship();
                dropdownItemDependent = new InsuranceRelationshipDropdownList(index, code, value, marked);

                dropdownItemsDependent.add(dropdownItemDependent);
            }
            ArrayAdapter<InsuranceRelationshipDropdownList> dataAdapter = new ArrayAdapter<InsuranceRelationshipDropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItemsDependent);
            dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerDependentName.setAdapter(dataAdapter);
            // The first matching id wins; with no match, the spinner stays on position 0.
            for (int i = 0; i < dataAdapter.getCount(); i++) {
                if (lifeInsurance.getDependent_list().trim().equalsIgnoreCase(dependentArrayList.get(i).getId())) {
                    spinnerDependentName.setSelection(i);
                    break;
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Copies the spinner choice into the field that validation and getParams read; the spinner is
     * identified by the parent view's id.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            final int spinnerId = parent.getId();
            switch (spinnerId) {
                case R.id.spinnerDependentName:
                    InsuranceRelationshipDropdownList item = (InsuranceRelationshipDropdownList) spinnerDependentName.getSelectedItem();
                    // The selected entry supplies the dependent code and the value kept as
                    // selectedRelationship, which is then matched against the relationship list's
                    // ids.
                    selectedDependentName = item.code;
                    selectedRelationship = item.value;

                    // The first relationship whose id equals the trimmed value puts its name into
                    // etRelationship; with no match, the field keeps its previous text.
                    for (int i = 0; i < relationshipArrayList.size(); i++) {
                        if (relationshipArrayList.get(i).getId().equalsIgnoreCase(selectedRelationship.trim())) {
                            etRelationship.setText(relationshipArrayList.get(i).getName());
                            break;
                        }
                    }

                    break;
                // The premium type entry's code becomes the value sent as premi_type.
                case R.id.spinnerPremiumType:
                    DropdownList premiumTypeItem = (DropdownList) spinnerPremiumType.getSelectedItem();
                    selectedPremiumType = premiumTypeItem.code;
                    break;
                case R.id.spinnerRelationship:
                    DropdownList item7 = (DropdownList) spinnerRelationship.getSelectedItem();
                    selectedRelationship = item7.code;
                    break;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Works like populateDependents for premium types: it builds one-based dropdown entries from
     * each item's name and id, attaches them, and selects the position whose id equals the stored
     * premium type.
     */
    private void populatePremiumType(ArrayList<GeneralList> premiumArrayList) {
        try {

            dropdownItems = new ArrayList<DropdownList>();
            Integer index = 0;
            for (int i = 0; i < premiumArrayList.size(); i++) {
                index = index + 1;
                GeneralList premiumItem = premiumArrayList.get(i);

                String code = premiumItem.getId();
                String value = premiumItem.getName();
                dropdownItem = new DropdownList(index, value, code);

                dropdownItems.add(dropdownItem);
            }
            ArrayAdapter<DropdownList> dataAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerPremiumType.setAdapter(dataAdapter);
            // Because positions follow premiumArrayList order, index i in the adapter and in the
            // list refer to the same item.
            for (int i = 0; i < dataAdapter.getCount(); i++) {
                if (lifeInsurance.getPremi_type().trim().equalsIgnoreCase(premiumArrayList.get(i).getId())) {
                    spinnerPremiumType.setSelection(i);
                    break;
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.mnuDashboard);
        menuItem.setVisible(false);

        MenuItem menuItem2 = menu.findItem(R.id.mnuHelp);
        menuItem2.setVisible(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View view) {
        // Today's date is only the date the picker opens on; the allowed range comes from the
        // start and end fields.
        final Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Both bound calendars are built on every click, before the branch on the view id.
        // Calendar.getInstance keeps the current time of day, and only the year, month and day are
        // replaced.
        Calendar startYearCal = Calendar.getInstance();
        startYearCal.set(Calendar.YEAR, Integer.parseInt(startYear));
        startYearCal.set(Calendar.MONTH, Integer.parseInt(startMonth));
        startYearCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDay));

        Calendar endYearCal = Calendar.getInstance();
        endYearCal.set(Calendar.YEAR, Integer.parseInt(endYear));
        endYearCal.set(Calendar.MONTH, Integer.parseInt(endMonth));
        endYearCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endDay));


        try {
            DatePickerDialog datePickerDialog = null;
            switch (view.getId()) {
                // Submit: validate, ask for confirmation, and only on Yes with a network available
                // post the form.
                case R.id.btnSubmit:
                    GeneralFunctions.hideKeyboard(getActivity());
                    if (validateFields()) {

                        // The due date is converted here, before the dialog, so dateString already
                        // holds the value getParams will send when the user confirms.
                        dateString = GeneralFunctions.getDbDate(etPremiumDueDate.getText().toString().trim());
                        AlertDialog.Builder builder = null;
                        // The themed builder is used on API 21 and above; older versions get the
                        // default dialog look.
                        if (Build.VERSION.SDK_INT >= 21) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }

                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Connectivity is checked when Yes is pressed, not when
                                        // submit is tapped, so a connection lost while the dialog
                                        // is open is still caught.
                                        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                        } else {
                                            saveInsuranceMember(view);
                                        }
                                    }
                                }).setNegativeButton(getString(R.string.radio_no), null).show();
                    }
                    break;
                // Cancel hides the keyboard and leaves through the activity's back handling
                // without saving.
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;
                // Opens a date picker whose chosen date is written back to the due-date field.
                case R.id.etPremiumDueDate:
                    if (Build.VERSION.SDK_INT >= 21) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        // The picker's month is zero-based, so it is raised by one
                                        // before display. Picking day 5 with month index 2 writes
                                        // "5/3/" followed by the year, with no zero padding.
                                        monthOfYear += 1;
                                        etPremiumDueDate.setText(dayOfMonth + "/" + (monthOfYear) + "/" + year);
                                    }
                                }, year, month, day);
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        monthOfYear += 1;
                                        etPremiumDueDate.setText(dayOfMonth + "/" + (monthOfYear) + "/" + year);
                                    }
                                }, year, month, day);
                    } else {
                        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                monthOfYear += 1;
                                etPremiumDueDate.setText(dayOfMonth + "/" + (monthOfYear) + "/" + year);
                            }
                        }, year, month, day);
                    }
                    // The title is set on whichever of the three dialogs was built.
                    datePickerDialog.setTitle("Select date");
                    // The lower and upper bounds come from the start and end dates parsed in
                    // loadLabels. If no range was loaded, those fields are still "0" and that
                    // bound is not applied.
                    if (!startYear.equals("0")) {
                        datePickerDialog.getDatePicker().setMinDate(startYearCal.getTimeInMillis());
                    }
                    if (!endYear.equals("0")) {
                        datePickerDialog.getDatePicker().setMaxDate(endYearCal.getTimeInMillis());
                    }
                    // The dialog is shown only after the bounds are applied, so dates outside the
                    // range cannot be picked.
                    datePickerDialog.show();
                    break;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Checks the fields in a fixed order: dependent, policy number, due date, number of documents,
     * then amount. It stops at the first failure, gives that field a red border and shows one
     * alert, and returns true only when all checks pass.
     */
    private boolean validateFields() {
        boolean isValid = false;
        // Borders are reset to grey first, so a red border from an earlier failed attempt clears
        // once that field is filled.
        etPolicyNumber.setBackgroundResource(R.drawable.grey_border);
        etPremiumDueDate.setBackgroundResource(R.drawable.grey_border);
        etNoOfDocuments.setBackgroundResource(R.drawable.grey_border);
        etAmountPaidDue.setBackgroundResource(R.drawable.grey_border);
        // The dependent has no border to mark, so only the alert is shown for it.
        if (selectedDependentName.isEmpty() || selectedDependentName.equalsIgnoreCase("0")) {
            GeneralFunctions.showAlert(getActivity(), "Please select dependent");
        } else if (etPolicyNumber.getText().toString().trim().isEmpty()) {
            etPolicyNumber.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter policy number");
        } else if (etPremiumDueDate.getText().toString().trim().isEmpty()) {
            etPremiumDueDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please select premium due date");
        } else if (etNoOfDocuments.getText().toString().trim().isEmpty()) {
            etNoOfDocuments.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter no of documents");
        } else if (etAmountPaidDue.getText().toString().trim().isEmpty()) {
            etAmountPaidDue.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter amount");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Posts the form through Volley and handles the reply. The loader is shown after the request
     * is queued and hidden in both the success and the error listener.
     */
    private void saveInsuranceMember(final View currentView) {
        try {
            // The success listener branches on the lowercased status from isAuthenticated:
            // "success", "failed" or "unauthorized". Any other status only hides the loader.
            StringRequest sr = new StringRequest(Request.Method.POST, SAVE_SERVICE_URL, new Response.Listener<String>() {
                public void onResponse(String response) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        String responseAuth = "";
                        String message = "";
                        responseAuth = GeneralFunctions.isAuthenticated(response).toLowerCase();
                        switch (responseAuth) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                message = GeneralFunctions.getResponseStatus(response);
                                // A message listed in Config.EXCEPTTIONS is shown through
                                // showException and keeps the form open; any other message is
                                // toasted, and the fragment closes through back navigation.
                                if (Config.EXCEPTTIONS.contains(message)) {
                                    GeneralFunctions.showException(currentView, message.toUpperCase(), getActivity());
                                } else {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                    getActivity().onBackPressed();
                                }
                                break;
                            // A failed save shows the server's message in an alert and leaves the
                            // form open so the user can correct it.
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                message = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), message);
                                break;
                            // An unauthorized reply is reported as INVALID_USER through
                            // showException.
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(currentView, "INVALID_USER", getActivity());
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
                        // A null networkResponse means no HTTP reply arrived, for example on a
                        // timeout or a failed connection, so only the connection alert is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showAlert(getActivity(), "Could not connect to the server. Please try again");
                            return;
                        }
                        // The error body is decoded as UTF-8 before its status and message are
                        // read.
                        String responseString = new String(error.networkResponse.data, "utf-8");
                        // This status is compared without lowercasing but case-insensitively. A
                        // "failed" status and an exception message cannot both be shown for the
                        // same error.
                        String responseAuth = GeneralFunctions.isAuthenticated(responseString);
                        if (responseAuth.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(currentView, "INVALID_USER", getActivity());
                            return;
                        }
                        // A message that is not in Config.EXCEPTTIONS produces no further feedback
                        // here beyond the hidden loader.
                        String message = GeneralFunctions.getResponseStatus(responseString);
                        if (Config.EXCEPTTIONS.contains(message)) {
                            GeneralFunctions.showException(currentView, message.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {

                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    // paramN is the SHA-2 hash of the decrypted unique id, while "userid" carries
                    // the session value as stored.
                    String decryptedUID = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String paramN = GeneralFunctions.getSha2Hash(decryptedUID);
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", paramN);
                    // The fixed version value is sent with every save from this form.
                    params.put("version", "5");
                    params.put("section_id", sectionId);
                    params.put("component_id", componentId);
                    params.put("policy_num", etPolicyNumber.getText().toString().trim());
                    params.put("premi_type", selectedPremiumType);
                    params.put("relationship", selectedRelationship);
                    params.put("dependent_list", selectedDependentName);
                    params.put("number_documents", etNoOfDocuments.getText().toString().trim());
                    params.put("amount", etAmountPaidDue.getText().toString().trim());
                    params.put("due_date", dateString);
                    params.put("data_group", paymentStatus);
                    // An empty id marks the save as a new entry; edit mode sends the stored item's
                    // id.
                    params.put("id", InsuranceFormId);

                    return params;
                }
            };
            // A 30-second timeout with zero retries means a POST that times out is not sent again.
            sr.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request goes onto the shared queue from VolleySingleton, which runs it off the
            // main thread and calls the listeners with the result.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sr);
            GeneralFunctions.showLoader(currentView, progressDialog, getActivity());
        } catch (Exception ex) {

        }
    }

}
