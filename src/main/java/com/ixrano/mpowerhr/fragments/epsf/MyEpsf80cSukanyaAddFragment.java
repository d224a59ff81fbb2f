/*
 * Shows a form for one Sukanya Samriddhi entry of an 80C section, fills it from the fragment
 * arguments and posts it to a save endpoint. onCreateView reads the arguments, fills the dependent
 * spinner through populateDependents, and sets the captions and the date-picker upper bound
 * through loadSukanyaMemberLabels. When the arguments carry an existing item, its values are
 * pre-filled and its id is kept for the save. Choosing a dependent sets the earliest date the
 * picker allows. Submitting runs validateFields, asks for confirmation, checks the network and
 * then sends the fields through saveSukanyaSamriddhiMember.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.CalendarStartEndDates;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.GeneralList;
import com.ixrano.mpowerhr.objects.InsuranceRelationshipDropdownList;
import com.ixrano.mpowerhr.objects.MedicalInsuranceLabels;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.SukanyaSamriddhiModel;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is itself the spinner listener and the click listener for both buttons and the date
 * field, and onClick tells them apart by view id.
 */
public class MyEpsf80cSukanyaAddFragment extends Fragment implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {
    public EditText etAccountOpenDate, etDaughterName, etAccountNumber, etAmountInvested;
    public TextView txtHeader, txtSukanyaAccountNumber, txtAmountInvested;
    public TextView txtSukanyaDependentName, txtSukanyaAccountOpenDate, txtSukanyaDaughterName;
    public Spinner spinnerSukanyaDependentName = null;
    public LinearLayout layout_bottom_sukanya;
    /**
     * Section item taken from the arguments; it supplies sectionId and componentId for the save
     * request.
     */
    public EightyCItem eightyCItem;
    public SukanyaSamriddhiModel sukanyaSamriddhiModel;
    /**
     * Id of the chosen dependent. "0" means none is chosen, which validateFields rejects;
     * otherwise the id is sent as dependent_list.
     */
    public String selectedDependent = "0";
    /**
     * Id of the item being edited. It stays empty when the form adds a new entry, and it is sent
     * as the id parameter in both cases.
     */
    public String SukanyaFormId = "";
    /**
     * Account open date as getDbDate returns it. It is set on submit before the confirmation
     * dialog and read later by getParams.
     */
    public String dateString = "";
    public String sectionId = "";
    public String componentId = "";
    /**
     * Edit flag copied from the category; "N" in any case switches the form to read-only through
     * enableViewMode.
     */
    public String canEdit = "Y";
    /**
     * Lower bound for the date picker, kept as strings for Calendar. The month is zero-based, and
     * a year of "0" means no bound is applied. onItemSelected sets these.
     */
    public String startYear = "0";
    public String startMonth = "0";
    public String startDay = "0";
    /**
     * Upper bound in the same form, set by loadSukanyaMemberLabels from the calendar end dates.
     */
    public String endYear = "0";
    public String endMonth = "0";
    public String endDay = "0";
    public ProgressDialog progressDialog = null;
    public ArrayList<GeneralList> items = new ArrayList<GeneralList>();
    public static String SAVE_SERVICE_URL = "https://m.hrapp.example/index.php/api/EpsfApp/save_all_subform_details";
    /**
     * Caption texts for the form; loadSukanyaMemberLabels reads only the first entry.
     */
    public ArrayList<MedicalInsuranceLabels> medicalInsuranceLabelsArrayList =
            new ArrayList<MedicalInsuranceLabels>();
    public ArrayList<GeneralList> dependentArrayList = new ArrayList<GeneralList>();
    /**
     * Date ranges from the arguments; the last valid end date among them becomes the picker's
     * upper limit.
     */
    public ArrayList<CalendarStartEndDates> calendarStartEndDatesArrayList =
            new ArrayList<CalendarStartEndDates>();
    /**
     * Spinner items built by populateDependents in the same order as dependentArrayList, so one
     * spinner position indexes both lists.
     */
    public List<InsuranceRelationshipDropdownList> dropdownItemsDependent =
            new ArrayList<InsuranceRelationshipDropdownList>();
    public InsuranceRelationshipDropdownList dropdownItemDependent =
            new InsuranceRelationshipDropdownList();
    /**
     * Category from the "itdfType" argument; only its edit flag is used.
     */
    public EpsfCategory epsfType = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myepsf_80c_sukanya_add, container, false);
        // All setup sits in one try. An exception silently skips the remaining steps, but the
        // inflated view is still returned.
        try {
            getActivity().setTitle(getString(R.string.sukanya_member_details));
            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);
            etAccountOpenDate = view.findViewById(R.id.etAccountOpenDate);
            view.findViewById(R.id.etAccountOpenDate).setOnClickListener(this);
            etDaughterName = view.findViewById(R.id.etDaughterName);
            etAccountNumber = view.findViewById(R.id.etAccountNumber);
            etAmountInvested = view.findViewById(R.id.etAmountInvested);
            txtHeader = view.findViewById(R.id.txtHeader);
            txtSukanyaDependentName = view.findViewById(R.id.txtSukanyaDependentName);
            txtSukanyaAccountOpenDate = view.findViewById(R.id.txtSukanyaAccountOpenDate);
            txtSukanyaDaughterName = view.findViewById(R.id.txtSukanyaDaughterName);
            txtSukanyaAccountNumber = view.findViewById(R.id.txtSukanyaAccountNumber);
            txtAmountInvested = view.findViewById(R.id.txtAmountInvested);
            spinnerSukanyaDependentName = view.findViewById(R.id.spinnerSukanyaDependentName);
            layout_bottom_sukanya = view.findViewById(R.id.layout_bottom_sukanya);
            etDaughterName.setBackground(null);
            spinnerSukanyaDependentName.setOnItemSelectedListener(this);
            txtHeader.setText(getString(R.string.sukanya_member_details));
            Bundle bundle = this.getArguments();
            // An argument under "SukanyaItem" marks edit mode, and its values pre-fill the form.
            // Without it the form starts empty and adds a new entry.
            if (bundle != null && bundle.containsKey("SukanyaItem")) {
                eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
                epsfType = (EpsfCategory) bundle.getSerializable("itdfType");
                canEdit = epsfType.getCanEdit();
                sectionId = eightyCItem.getSection_id();
                componentId = eightyCItem.getColu_slno();
                medicalInsuranceLabelsArrayList = (ArrayList<MedicalInsuranceLabels>) bundle.getSerializable
                        ("SukanyaMemberLabels");
                dependentArrayList = (ArrayList<GeneralList>) bundle.getSerializable("DependentList");
                calendarStartEndDatesArrayList = (ArrayList<CalendarStartEndDates>) bundle.getSerializable
                        ("CalendarStartEndDateList");
                sukanyaSamriddhiModel = (SukanyaSamriddhiModel) bundle.getSerializable("SukanyaItem");
                SukanyaFormId = sukanyaSamriddhiModel.getId();
                // The date is stored as yyyy-MM-dd and shown as dd/MM/yyyy, the day/month/year
                // order that the date picker also writes, so submit converts both the same way.
                if (sukanyaSamriddhiModel.getAccount_open_date() != null && !sukanyaSamriddhiModel
                        .getAccount_open_date().isEmpty()) {
                    String dateString = GeneralFunctions.getDateString("yyyy-MM-dd", "dd/MM/yyyy",
                            sukanyaSamriddhiModel.getAccount_open_date());
                    etAccountOpenDate.setText(dateString);
                }
                etAccountNumber.setText(sukanyaSamriddhiModel.getCertificate_no());
                // The amount field shows the accur_interest value, and getParams sends it back
                // under the same key.
                etAmountInvested.setText(sukanyaSamriddhiModel.getAccur_interest());
                populateDependents(dependentArrayList);
            } else {
                // Reads the same arguments as edit mode except the item, so SukanyaFormId stays
                // empty and the input fields stay blank.
                eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
                epsfType = (EpsfCategory) bundle.getSerializable("itdfType");
                canEdit = epsfType.getCanEdit();
                sectionId = eightyCItem.getSection_id();
                componentId = eightyCItem.getColu_slno();
                medicalInsuranceLabelsArrayList = (ArrayList<MedicalInsuranceLabels>) bundle.getSerializable
                        ("SukanyaMemberLabels");
                dependentArrayList = (ArrayList<GeneralList>) bundle.getSerializable("DependentList");
                calendarStartEndDatesArrayList = (ArrayList<CalendarStartEndDates>) bundle.getSerializable
                        ("CalendarStartEndDateList");
                populateDependents(dependentArrayList);
            }
            // Checked after the fields are filled, so the read-only styling is applied on top of
            // the loaded values.
            if (canEdit.equalsIgnoreCase("N")) {
                enableViewMode();
            }
            spinnerSukanyaDependentName.setOnItemSelectedListener(this);
            // Runs last, so the captions and the upper date bound come from the lists just read
            // from the arguments.
            loadSukanyaMemberLabels(medicalInsuranceLabelsArrayList, calendarStartEndDatesArrayList);
        } catch (Exception e) {
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the dashboard entry and shows help while this form is on screen.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Captions come only from the first label entry. The calendar loop keeps overwriting the end
     * bound, so the last entry with a usable end date wins, and a malformed entry is skipped by
     * its own catch. With an empty calendar list, endYear stays "0" and the picker gets no upper
     * limit.
     */
    private void loadSukanyaMemberLabels(ArrayList<MedicalInsuranceLabels> medicalInsuranceLabelsArrayList, ArrayList<CalendarStartEndDates>
            calendarStartEndDatesArrayList) {
        if (medicalInsuranceLabelsArrayList.size() > 0) {
            txtSukanyaDependentName.setText(medicalInsuranceLabelsArrayList.get(0).getDependent_list());
            txtSukanyaAccountOpenDate.setText(medicalInsuranceLabelsArrayList.get(0).getAccount_open_date());
            txtSukanyaAccountNumber.setText(medicalInsuranceLabelsArrayList.get(0).getCertificate_no());
            txtAmountInvested.setText(medicalInsuranceLabelsArrayList.get(0).getAccur_interest());
        }
        if (calendarStartEndDatesArrayList.size() > 0) {
            for (int i = 0; i < calendarStartEndDatesArrayList.size(); i++) {
                try {
                    // end date
                    if (!calendarStartEndDatesArrayList.get(i).getEnd_date().isEmpty()
                            && calendarStartEndDatesArrayList.get(i).getEnd_date() != null) {
                        String value = calendarStartEndDatesArrayList.get(i).getEnd_date();
                        // Only a ten-character yyyy-MM-dd string is split. For example, a month
                        // part of "03" becomes "2" for Calendar.MONTH.
                        if (value.length() == 10) {
                            String[] items = value.split("-");
                            endYear = items[0]; // Year
                            endMonth = String.valueOf(Integer.parseInt(items[1]) - 1); // Month start from
                            // zero
                            endDay = items[2]; // Day
                        }
                    }
                } catch (Exception e) {
                    // continue
                }
            }
        }
    }

    /**
     * Builds one dropdown item per dependent from a 1-based counter, the id, the name and the
     * birth date, and binds them to the spinner. It then selects the first position whose id
     * equals the edited item's dependent_list, trimmed and compared ignoring case. If no id
     * matches, the spinner stays on its first position.
     */
    private void populateDependents(ArrayList<GeneralList> dependentArrayList) {
        try {
            int counter = 0;
            dropdownItemsDependent = new ArrayList<InsuranceRelationshipDropdownList>();
            for (int i = 0; i < dependentArrayList.size(); i++) {
                counter = counter + 1;
                GeneralList generalList = dependentArrayList.get(i);
                String code = generalList.getId();
                String value = generalList.getName();
                String value1 = generalList.getDependent_dob();
                dropdownItemDependent = new InsuranceRelationshipDropdownList(counter, code, value, value1);
                dropdownItemsDependent.add(dropdownItemDependent);
            }
            ArrayAdapter<InsuranceRelationshipDropdownList> adapter = new ArrayAdapter<InsuranceRelationshipDropdownList>
                    (getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItemsDependent);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerSukanyaDependentName.setAdapter(adapter);
            // The loop stops at the first match, so when ids repeat the earlier position is
            // selected.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (sukanyaSamriddhiModel.getDependent_list()
                        .trim()
                        .equalsIgnoreCase(dependentArrayList.get(i).getId())) {
                    spinnerSukanyaDependentName.setSelection(i);
                    break;
                }
            }
        } catch (Exception e) {
            // continue
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
        try {
            if (adapterView.getId() == R.id.spinnerSukanyaDependentName) {
                InsuranceRelationshipDropdownList list = (InsuranceRelationshipDropdownList)
                        spinnerSukanyaDependentName.getSelectedItem();
                // This code is what the save request sends as dependent_list.
                selectedDependent = list.code;
                String dependentDOB = list.value;
                // the dependent's date of birth is the earliest selectable account open date
                if (!dependentDOB.equalsIgnoreCase("0")) {
                    if (!dependentDOB.isEmpty() && dependentDOB != null) {
                        // A value of "0", or one that is not exactly ten characters, leaves the
                        // previous bound in place.
                        if (dependentDOB.length() == 10) {
                            String[] items = dependentDOB.split("-");
                            startYear = items[0]; // Year
                            startMonth = String.valueOf(Integer.parseInt(items[1]) - 1); // Month start
                            // from zero
                            startDay = items[2]; // Day
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Stops at the first missing field, shows one alert, and marks that field with a red border.
     * The other fields are set back to grey first.
     */
    private boolean validateFields() {
        boolean status = true;
        etAccountOpenDate.setBackgroundResource(R.drawable.grey_border);
        etAccountNumber.setBackgroundResource(R.drawable.grey_border);
        etAmountInvested.setBackgroundResource(R.drawable.grey_border);
        // The dependent is checked first and gets only the alert, with no red border. "0" is the
        // unselected value given at the field declaration.
        if (selectedDependent.isEmpty() || selectedDependent.equalsIgnoreCase("0")) {
            GeneralFunctions.showAlert(getActivity(), "Please select dependent");
            status = false;
        } else if (etAccountOpenDate.getText().toString().trim().isEmpty()) {
            etAccountOpenDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please select account open date");
            status = false;
        } else if (etAccountNumber.getText().toString().trim().isEmpty()) {
            etAccountNumber.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter account number");
            status = false;
        } else if (etAmountInvested.getText().toString().trim().isEmpty()) {
            etAmountInvested.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter amount invested");
            status = false;
        }
        return status;
    }

    @Override
    public void onClick(View view) {
        final Calendar endCalendar, startCalendar;
        int year, month, day;
        // The picker opens on today's date, whatever the field already holds.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.YEAR, Integer.parseInt(startYear));
        startCalendar.set(Calendar.MONTH, Integer.parseInt(startMonth));
        startCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDay));
        endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.YEAR, Integer.parseInt(endYear));
        endCalendar.set(Calendar.MONTH, Integer.parseInt(endMonth));
        endCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endDay));
        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    GeneralFunctions.hideKeyboard(getActivity());
                    if (validateFields()) {
                        // The date is converted and stored before the dialog, so getParams, which
                        // runs later when the request is sent, uses the value validated here.
                        dateString = GeneralFunctions.getDbDate(etAccountOpenDate.getText().toString().trim());
                        AlertDialog.Builder alertDialogBuilder;
                        // API 21 and later get the themed dialog.
                        if (Build.VERSION.SDK_INT >= 21) {
                            alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        }
                        alertDialogBuilder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes),
                                        new DialogInterface
                                                .OnClickListener() {
                                            public void onClick(DialogInterface dialog, int
                                                    which) {
                                                // The network is checked only after the user
                                                // confirms. With no connection a message is shown
                                                // and nothing is sent.
                                                if (!GeneralFunctions.isNetworkAvailable
                                                        (getActivity())) {
                                                    GeneralFunctions.showException(view,
                                                            getString(R.string.no_internet), getActivity());
                                                } else {
                                                    saveSukanyaSamriddhiMember(view);
                                                }
                                            }
                                        })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();
                    }
                    break;
                case R.id.etAccountOpenDate:
                    DatePickerDialog datePickerDialog = null;
                    if (Build.VERSION.SDK_INT >= 21) {
                        datePickerDialog = new DatePickerDialog(
                                getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        // Writes day/month/year without zero padding. monthOfYear
                                        // is zero-based, so a picked month of 2 is written as 3.
                                        etAccountOpenDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, year, month, day);
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        datePickerDialog = new DatePickerDialog(
                                getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        etAccountOpenDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, year, month, day);
                    } else {
                        datePickerDialog = new DatePickerDialog(
                                getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        etAccountOpenDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, year, month, day);
                    }
                    datePickerDialog.setTitle("Select account open date");
                    // The earliest selectable open date is the dependent's date of birth set in
                    // onItemSelected. A bound whose year is still "0" was never loaded and is not
                    // applied.
                    if (!startYear.equals("0")) {
                        datePickerDialog.getDatePicker().setMinDate(startCalendar.getTimeInMillis());
                    }
                    if (!endYear.equals("0")) {
                        datePickerDialog.getDatePicker().setMaxDate(endCalendar.getTimeInMillis());
                    }
                    datePickerDialog.show();
                    break;
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Cancel leaves the form without saving by going back.
                    getActivity().onBackPressed();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Read-only mode hides the bottom layout, disables every input and removes their backgrounds.
     */
    private void enableViewMode() {
        layout_bottom_sukanya.setVisibility(View.GONE);
        spinnerSukanyaDependentName.setEnabled(false);
        etAccountOpenDate.setEnabled(false);
        etDaughterName.setEnabled(false);
        etAccountNumber.setEnabled(false);
        etAmountInvested.setEnabled(false);
        etAccountOpenDate.setBackground(null);
        etDaughterName.setBackground(null);
        etAccountNumber.setBackground(null);
        etAmountInvested.setBackground(null);
    }

    /**
     * Builds a form-encoded POST whose parameters are gathered in getParams when Volley sends it,
     * queues it on the shared VolleySingleton queue, and then shows the loader. The view is passed
     * on so that the callbacks can anchor their messages to it.
     */
    private void saveSukanyaSamriddhiMember(final View view) {
        try {
            StringRequest volleyStringRequest = new StringRequest(Request.Method.POST, SAVE_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // isAuthenticated classifies the body. Any result other than these
                                // three cases does nothing beyond the loader call above.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String status = GeneralFunctions.getResponseStatus(response);
                                        // A status listed in Config.EXCEPTTIONS is shown in upper
                                        // case and the form stays open. Any other status is shown
                                        // as a toast, and the fragment goes back.
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.showException(view,
                                                    status.toUpperCase(), getActivity());
                                        } else {
                                            Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT)
                                                    .show();
                                            getActivity().onBackPressed();
                                        }
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        status = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), status);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // An unauthorized result shows the INVALID_USER message
                                        // and keeps the form open.
                                        GeneralFunctions.showException(view,
                                                "INVALID_USER",
                                                getActivity());
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        NetworkResponse response1 = error.networkResponse;
                        GeneralFunctions.hideLoader(progressDialog);
                        // networkResponse is null when no HTTP response arrived, for example on a
                        // timeout; the no-internet message is shown instead.
                        if (response1 == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 before the same status checks that a
                        // normal response gets.
                        String responseBody = new String(response1.data, "utf-8");
                        // After the INVALID_USER message, the body's status is not checked, so no
                        // second message follows.
                        if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase
                                ("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER",
                                    getActivity());
                            return;
                        }
                        String status = GeneralFunctions.getResponseStatus(responseBody);
                        // A status outside Config.EXCEPTTIONS shows nothing on this path.
                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(view, status
                                    .toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> hashMap = new HashMap<>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    String salt = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
                    String N = GeneralFunctions.getSha2Hash(salt);
                    hashMap.put("userid", mySession.getUniqueId());
                    hashMap.put("username", mySession.getUserName());
                    hashMap.put("passwd", mySession.getPassword());
                    hashMap.put("paramN", N);
                    hashMap.put("version", "5");
                    hashMap.put("section_id", sectionId);
                    hashMap.put("component_id", componentId);
                    hashMap.put("id", SukanyaFormId);
                    hashMap.put("certificate_no", etAccountNumber.getText().toString().trim());
                    hashMap.put("accur_interest", etAmountInvested.getText().toString().trim());
                    hashMap.put("dependent_list", selectedDependent);
                    hashMap.put("account_open_date", dateString);
                    return hashMap;
                }
            };
            // Sets a 30-second timeout with zero retries, so a slow save is not posted a second
            // time. The backoff multiplier is Volley's default.
            volleyStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue
                    (volleyStringRequest);
            // The loader is shown after queuing, and both callbacks above hide it.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) {
        }
    }
}
