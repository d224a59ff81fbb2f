/*
 * Shows a form to apply for a shift change with a from date, an optional to date, a shift and a
 * reason. On view creation shiftFilter fetches the picker date limits and all dropdown lists in
 * one request and keeps the lists in fields. Choices in the allowance pattern, duration, allowance
 * slab and start time spinners pick which stored list fills the next spinner, and some choices
 * call employeeFilteredShift, whose result fills the shift spinner. Submit runs validateFields,
 * asks for confirmation, then applyShift posts the form and goes back on success. All three
 * requests send the same session fields and share one progressDialog field.
 */
package com.ixrano.mpowerhr.fragments.TR.shift_tr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.ShiftItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.ixrano.mpowerhr.config.Config.EXCEPTTIONS;
import static com.ixrano.mpowerhr.utils.GeneralFunctions.aes_decrypt;
import static com.ixrano.mpowerhr.utils.GeneralFunctions.compareDates;
import static com.ixrano.mpowerhr.utils.GeneralFunctions.getDbDate;
import static com.ixrano.mpowerhr.utils.GeneralFunctions.getResponseStatus;
import static com.ixrano.mpowerhr.utils.GeneralFunctions.getSha2Hash;
import static com.ixrano.mpowerhr.utils.GeneralFunctions.hideLoader;
import static com.ixrano.mpowerhr.utils.GeneralFunctions.isAuthenticated;
import static com.ixrano.mpowerhr.utils.GeneralFunctions.isNetworkAvailable;
import static com.ixrano.mpowerhr.utils.GeneralFunctions.showAlert;
import static com.ixrano.mpowerhr.utils.GeneralFunctions.showException;
import static com.ixrano.mpowerhr.utils.GeneralFunctions.showLoader;

/**
 * The fragment is its own click and spinner listener, so onClick and onItemSelected each serve
 * several views and tell them apart by view id; a new view or spinner needs its own case in the
 * matching switch.
 */
public class MyShiftChangeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Set in onAttach only when the context passed there is an Activity; the rest of the code
     * reaches the host through getActivity() instead.
     */
    public Activity activity;
    public EditText etFromDate, etToDate, etShiftReason;
    /**
     * One dialog field serves every request: each request method replaces it before queuing, and
     * each callback hides whatever dialog the field holds when that callback runs.
     */
    public ProgressDialog progressDialog = null;
    /**
     * The first four spinners form a cascade in the order allowance pattern, duration, allowance
     * slab, start time; each choice decides what the next one lists and whether its layout is
     * visible.
     */
    public Spinner spinnerShiftAllowancePattern = null, spinnerShiftDuration = null, spinnerShiftAllowanceSlab = null, spinnerShiftStartTime = null;
    /**
     * The assign period spinner only toggles the to date row, while the shift name spinner sets
     * the shift id that submit sends.
     */
    public Spinner spinnerShiftAssignPeriod = null, spinnerShiftName = null;

    /**
     * "0" means no shift is chosen; validateFields refuses to submit while it holds "0", and
     * populateShifts puts it back whenever it is given an empty list.
     */
    public String selectedShiftId = "0";
    /**
     * These ids start empty and take the id of the chosen item in their spinner; they keep their
     * last value when a spinner is later hidden.
     */
    public String selectedShiftAllowancePatternId = "", selectedShiftAssignPeriodId = "";
    /**
     * employeeFilteredShift sends these three ids as filters whenever the allowance pattern id is
     * not "0".
     */
    public String selectedShiftDurationId = "", selectedShiftAllowanceSlabId = "", selectedShiftStartTimeId = "";
    /**
     * Rows whose visibility onItemSelected switches as the cascade changes; hiding a row leaves
     * its spinner's last selected id in place.
     */
    public LinearLayout layout_shift_allowance_slab, layout_shift_duration, layout_shift_start_time, layout_to_date;
    public TextView txtStartTime, txtEndTime;

    /**
     * Holds the shifts from employeeFilteredShift; its order matches the shift name spinner, so a
     * spinner position indexes it directly.
     */
    public ArrayList<GeneralDropdownShiftTR> shiftArrayList = new ArrayList<>();
    /**
     * Lists from shiftFilter for the pattern, duration and assign period spinners; each spinner
     * position indexes the matching list because the populate methods keep the list order.
     */
    public ArrayList<GeneralDropdownShiftTR> shiftAllowancePatternArrayList = new ArrayList<>();
    public ArrayList<GeneralDropdownShiftTR> shiftDurationArrayList = new ArrayList<>();
    /**
     * Allowance slab lists, one per duration id: duration "1" uses the first list and duration "2"
     * the second.
     */
    public ArrayList<GeneralDropdownShiftTR> shiftDuration1ArrayList = new ArrayList<>();
    public ArrayList<GeneralDropdownShiftTR> shiftDuration2ArrayList = new ArrayList<>();
    public ArrayList<GeneralDropdownShiftTR> shiftAssignPeriodArrayList = new ArrayList<>();
    /**
     * Start time lists filled by shiftFilter. The allowance lists are picked by slab id 1, 2 or 3
     * together with the duration, where duration "2" takes the list whose name ends in 12 and any
     * other takes the one ending in 9; the two without-allowance lists are picked by duration "1"
     * or "2" alone.
     */
    public ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance19ArrayList = new ArrayList<>();
    public ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance29ArrayList = new ArrayList<>();
    public ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance39ArrayList = new ArrayList<>();
    public ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithoutAllowance9ArrayList = new ArrayList<>();
    public ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance112ArrayList = new ArrayList<>();
    public ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance212ArrayList = new ArrayList<>();
    public ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance312ArrayList = new ArrayList<>();
    public ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithoutAllowance12ArrayList = new ArrayList<>();

    /**
     * Scratch list and item rebuilt by every populate method; since each call makes a new list, an
     * adapter set earlier keeps the list it was given.
     */
    public List<DropdownList> shiftList = new ArrayList<>();
    public DropdownList shiftItem = new DropdownList();

    /**
     * fromDate and toDate receive the backdated and forward dates from shiftFilter as server
     * strings; only ten-character values are split into the start and end parts below.
     */
    public String fromDate = "", toDate = "", fromDateAfterConversion = "", ToDateAfterConversion = "";

    /**
     * Picker limits kept as strings; a year of "0" means no limit was loaded. Months are stored
     * zero-based to match Calendar.MONTH, so a server month of 03 is kept as "2".
     */
    public String startYear = "0", startMonth = "0", startDay = "0";
    public String endYear = "0", endMonth = "0", endDay = "0";

    /**
     * All three endpoints take POST form parameters built in each request's getParams and answer
     * with a JSON body read through isAuthenticated and getResponseStatus.
     */
    public static String APPLY_SHIFT_SERVICE_URL = "https://hr-portal.example/index.php/api/Shift_tr/save_shift_application";
    public static String EMPLOYEE_FILTERED_SHIFT_SERVICE_URL = "https://hr-portal.example/index.php/api/Shift_tr/employee_filtered_shift";
    public static String SHIFT_FILTER_SERVICE_URL = "https://hr-portal.example/index.php/api/Shift_tr/shift_filter";

    /**
     * Android calls this no-argument constructor when it re-creates the fragment, so setup must
     * not depend on constructor arguments.
     */
    public MyShiftChangeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Dismisses a loader that is still showing so it does not outlive the view it was shown over,
     * for example when the user leaves before a response arrives.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity=(Activity) context;
        }
    }

    /**
     * Handles taps on both date fields, Submit and Cancel. An exception anywhere in the switch is
     * caught and nothing is shown to the user.
     */
    @Override
    public void onClick(final View view) {
        // Today's date is the date each picker opens on; Calendar months are zero-based, which the
        // pickers expect.
        Calendar calender = Calendar.getInstance();
        int currentYear = calender.get(Calendar.YEAR);
        int currentMonth = (calender.get(Calendar.MONTH));
        int currentDay = calender.get(Calendar.DAY_OF_MONTH);

        // Limits are rebuilt on every tap from the stored strings, so they follow the latest
        // shiftFilter result. Only year, month and day are set, so each limit keeps the current
        // time of day.
        Calendar minDate = Calendar.getInstance();
        minDate.set(Calendar.YEAR, Integer.parseInt(startYear));
        minDate.set(Calendar.MONTH, Integer.parseInt(startMonth));
        minDate.set(Calendar.DATE, Integer.parseInt(startDay));

        // With the default "0" strings these calendars still parse, but the year checks below keep
        // them from being applied.
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.YEAR, Integer.parseInt(endYear));
        maxDate.set(Calendar.MONTH, Integer.parseInt(endMonth));
        maxDate.set(Calendar.DATE, Integer.parseInt(endDay));

        try {
            switch (view.getId()) {
                case R.id.etFromDate:
                    DatePickerDialog datePickerDialog;
                    // From Lollipop on, the dialog uses the app dialog theme; older versions use
                    // the default theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // The picker month is zero-based, so one is added: day 5 of picker
                                // month 2 shows as "5/3/" followed by the year. validateFields and
                                // getDbDate read this d/M/yyyy text.
                                etFromDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, currentYear, currentMonth, currentDay);
                    } else {
                        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                etFromDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, currentYear, currentMonth, currentDay);
                    }
                    // The minimum and maximum are applied before show() so the first calendar
                    // drawn already respects them.
                    datePickerDialog.setTitle("Select date");
                    // Users can pick only dates between the backdated and forward limits set by
                    // shiftFilter. A limit whose year is still "0" (none loaded) is not applied.
                    if (!startYear.equals("0")) {
                        datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                    }
                    if (!endYear.equals("0")) {
                        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                    }
                    datePickerDialog.show();
                    break;
                // Builds the same kind of picker for the to date with the same limits and start
                // day, writing into etToDate instead.
                case R.id.etToDate:
                    DatePickerDialog toDatePickerDialog;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        toDatePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Same d/M/yyyy text as the from date, so compareDates in
                                // validateFields compares two strings of one format.
                                etToDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, currentYear, currentMonth, currentDay);
                    } else {
                        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                etToDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, currentYear, currentMonth, currentDay);
                    }
                    // The to date picker shares the backdated and forward limits, so both ends of
                    // the range stay inside the window shiftFilter returned.
                    toDatePickerDialog.setTitle("Select date");
                    if (!startYear.equals("0")) {
                        toDatePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                    }
                    if (!endYear.equals("0")) {
                        toDatePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                    }
                    toDatePickerDialog.show();
                    break;
                // Submission runs only after validateFields passes and the user confirms; a failed
                // check shows its own alert and no dialog opens.
                case R.id.btnSubmit:
                    if (validateFields()) {
                        AlertDialog.Builder builder = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.submit_apply_shift))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Connectivity is checked when Yes is tapped rather than
                                        // when Submit was pressed, since the dialog can stay open
                                        // for a while.
                                        if (!isNetworkAvailable(getActivity())) {
                                            showException(view, getResources().getString(R.string.no_internet), getActivity());
                                        } else {
                                            // The tapped Submit button is passed on as the view
                                            // that applyShift uses to anchor its messages and
                                            // loader.
                                            applyShift(view);
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();
                    }
                    break;
                // Cancel leaves the screen the same way the back key does, without asking.
                case R.id.btnCancel:
                    getActivity().onBackPressed();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the form, wires every listener, then starts shiftFilter; the spinners and date limits
     * stay empty until that request returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** Setting the title of the screen */
        getActivity().setTitle(getString(R.string.shift_management));

        // The layout is inflated without attaching it to the container, since the fragment manager
        // adds the returned view itself.
        View viewLayout = inflater.inflate(R.layout.fragment_myshift_change, container, false);
        try {
            Bundle bundle = this.getArguments();
            // A serialized ShiftItem under the "shiftItem" key is read when present; no field on
            // this screen is filled from it.
            if (bundle != null && bundle.containsKey("shiftItem")) {
                ShiftItem shiftItemObject = (ShiftItem) bundle.getSerializable("shiftItem");
            }
            spinnerShiftAllowancePattern = (Spinner) viewLayout.findViewById(R.id.spinnerShiftAllowancePattern);
            spinnerShiftDuration = (Spinner) viewLayout.findViewById(R.id.spinnerShiftDuration);
            spinnerShiftAllowanceSlab = (Spinner) viewLayout.findViewById(R.id.spinnerShiftAllowanceSlab);
            spinnerShiftStartTime = (Spinner) viewLayout.findViewById(R.id.spinnerShiftStartTime);
            spinnerShiftAssignPeriod = (Spinner) viewLayout.findViewById(R.id.spinnerShiftAssignPeriod);
            spinnerShiftName = (Spinner) viewLayout.findViewById(R.id.spinnerShiftName);
            etFromDate = (EditText) viewLayout.findViewById(R.id.etFromDate);
            etToDate = (EditText) viewLayout.findViewById(R.id.etToDate);
            etShiftReason = (EditText) viewLayout.findViewById(R.id.etShiftReason);
            layout_shift_duration = (LinearLayout) viewLayout.findViewById(R.id.layout_shift_duration);
            layout_shift_allowance_slab = (LinearLayout) viewLayout.findViewById(R.id.layout_shift_allowance_slab);
            layout_shift_start_time = (LinearLayout) viewLayout.findViewById(R.id.layout_shift_start_time);
            layout_to_date = (LinearLayout) viewLayout.findViewById(R.id.layout_to_date);
            txtStartTime = (TextView) viewLayout.findViewById(R.id.txtStartTime);
            txtEndTime = (TextView) viewLayout.findViewById(R.id.txtEndTime);

            /** Buttons */
            View btnSubmit = viewLayout.findViewById(R.id.btnSubmit);
            View btnCancel = viewLayout.findViewById(R.id.btnCancel);

            // Spinner listeners are set before shiftFilter fills the adapters, so the selection
            // Android reports for each new list's first item already runs onItemSelected and
            // starts the cascade.
            btnSubmit.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            spinnerShiftAllowancePattern.setOnItemSelectedListener(this);
            spinnerShiftDuration.setOnItemSelectedListener(this);
            spinnerShiftAllowanceSlab.setOnItemSelectedListener(this);
            spinnerShiftStartTime.setOnItemSelectedListener(this);
            spinnerShiftAssignPeriod.setOnItemSelectedListener(this);
            spinnerShiftName.setOnItemSelectedListener(this);

            // Without a connection shiftFilter is not called, so every spinner stays empty and the
            // date pickers open with no limits.
            if (!isNetworkAvailable(getActivity())) {
                showException(viewLayout, getResources().getString(R.string.no_internet), getActivity());
            } else {
                /** API Call to fetch the date limits and dropdown lists */
                shiftFilter(viewLayout);
            }
            // The date fields open pickers on tap; these listeners are set even when shiftFilter
            // could not run.
            etFromDate.setOnClickListener(this);
            etToDate.setOnClickListener(this);
        } catch (Exception e) {
        }

        // Forces the root view to fill its parent in both directions whatever its layout file
        // declares.
        viewLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return viewLayout;
    }

    /** Applying the changed shift */
    private void applyShift(final View layout) {

        // Dates are read once here, when the user confirms, and captured as finals for getParams.
        final String fromDateTemp = etFromDate.getText().toString().trim();
        final String toDateTemp = etToDate.getText().toString().trim();

        // These locals hide the fields of the same names inside this method and its request, so
        // getParams sends the getDbDate form of the picked dates, not the server limits.
        final String fromDate = getDbDate(fromDateTemp);
        final String toDate = getDbDate(toDateTemp);
        // A new loader replaces the one in the shared field; the callbacks below hide whichever
        // dialog the field holds when they run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            // The application is posted as a form; getParams below supplies the body and the two
            // listeners handle the reply.
            StringRequest request = new StringRequest(Request.Method.POST, APPLY_SHIFT_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // isAuthenticated reduces the reply to "success", "failed" or
                                // "unauthorized", lower-cased here before matching; each case
                                // hides the loader first.
                                switch (isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        hideLoader(progressDialog);
                                        // A success reply can still carry a status listed in
                                        // EXCEPTTIONS, which is then shown as an error in upper
                                        // case instead of as a result.
                                        String Status = getResponseStatus(response);
                                        if (EXCEPTTIONS.contains(Status)) {
                                            showException(layout, Status.toUpperCase(), getActivity());
                                        } else {
                                            // Any other status counts as accepted: it is shown in
                                            // a short toast and the screen closes through
                                            // onBackPressed.
                                            Toast.makeText(getActivity(), Status, Toast.LENGTH_SHORT).show();
                                            getActivity().onBackPressed();
                                        }
                                        break;
                                    // A failed reply shows its status text in an alert and keeps
                                    // the form open so the user can change it.
                                    case "failed":
                                        hideLoader(progressDialog);
                                        String failedResponseMessage = getResponseStatus(response);
                                        showAlert(getActivity(), failedResponseMessage);
                                        break;
                                    // An unauthorized reply is reported with the fixed
                                    // INVALID_USER code through showException.
                                    case "unauthorized":
                                        hideLoader(progressDialog);
                                        showException(layout, "INVALID_USER", getActivity());
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // The loader is hidden first so that it closes even when the lines
                                // below throw. An error with no network response attached shows
                                // the no-internet message instead.
                                hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    showException(layout, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The raw error body bytes are decoded as UTF-8 before the same
                                // helpers used for normal replies read it.
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                // A "failed" result in the error body shows INVALID_USER. The
                                // status check below is then skipped, so one error cannot produce
                                // two messages.
                                if (isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                                    showException(layout, "INVALID_USER", getActivity());
                                    return;
                                }
                                // Only a status found in EXCEPTTIONS is shown; any other error
                                // body ends with just the loader hidden.
                                String message = getResponseStatus(responseBody);
                                if (EXCEPTTIONS.contains(message)) {
                                    showException(layout, message.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Every request on this screen sends the same identity fields read from a
                    // fresh MySession over the application context.
                    MySession mysession = new MySession(getActivity().getApplicationContext());
                    // paramN is getSha2Hash of the aes_decrypt result of the stored unique id,
                    // while userid sends the stored value itself.
                    final String decrypted_uuid = aes_decrypt(mysession.getUniqueId());
                    String sha2_str = getSha2Hash(decrypted_uuid);
                    params.put("userid", mysession.getUniqueId());
                    params.put("username", mysession.getUserName());
                    params.put("passwd", mysession.getPassword());
                    params.put("expirydate", mysession.getPasswordExpiryDate());
                    params.put("paramN", sha2_str);
                    // Platform and version are fixed strings sent with every request on this
                    // screen.
                    params.put("platform", "ANDROID");
                    params.put("version", "5");

                    // selectedShiftId comes from the shift name spinner; validateFields has
                    // already ensured it is not "0".
                    params.put("shift_id", selectedShiftId);
                    params.put("from_date", fromDate);
                    // With assign period "1" the to date row is hidden and the field's text is
                    // sent as it stands; for any other period the getDbDate form is sent.
                    if (getSelectedShiftAssignPeriodId().equalsIgnoreCase("1")) {
                        params.put("to_date", etToDate.getText().toString().trim());
                    } else {
                        params.put("to_date", toDate);
                    }
                    // The assign period id is sent as chosen, so the server can tell which kind of
                    // to date it received.
                    params.put("shift_assign_period", getSelectedShiftAssignPeriodId());
                    params.put("remarks", etShiftReason.getText().toString().trim());
                    return params;
                }
            };
            // A 30 second timeout with zero retries means Volley sends the application once and
            // reports a timeout as an error instead of resending it.
            request.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The request goes to the shared Volley queue; its callbacks run later on the main
            // thread.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // The loader is shown after queuing; the callbacks cannot run before this method
            // returns, so they never hide it before it appears.
            showLoader(layout, progressDialog, getActivity());
        } catch (Exception ex) {
        }
    }

    /**
     * Asks the server for the shifts that match the current allowance pattern, duration, slab and
     * start time, and fills the shift name spinner with the result.
     */
    private void employeeFilteredShift(final View layout) {

        // Replaces the shared loader; a request still pending from another method will hide this
        // new dialog when it answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            StringRequest request = new StringRequest(Request.Method.POST, EMPLOYEE_FILTERED_SHIFT_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Same three-way reply handling as applyShift, but a success reply
                                // carries the shift list to show instead of a final status.
                                switch (isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        hideLoader(progressDialog);
                                        // Despite its name this holds the status of a success
                                        // reply; only a status listed in EXCEPTTIONS stops the
                                        // list from being read.
                                        String failedResponseMessage = getResponseStatus(response);
                                        if (EXCEPTTIONS.contains(failedResponseMessage)) {
                                            showException(layout, failedResponseMessage.toUpperCase(), getActivity());
                                        } else {
                                            // The shifts are read from result.shift_list; a
                                            // missing key throws, is caught below, and leaves the
                                            // spinner unchanged.
                                            JSONObject jSonObject = new JSONObject(response);
                                            JSONObject result = jSonObject.getJSONObject("result");

                                            JSONArray shiftListJson = result.getJSONArray("shift_list");
                                            // The stored list is replaced by the new one, so shift
                                            // name positions index this list from now on.
                                            setShiftArrayList(GeneralDropdownShiftTR.fromJson(shiftListJson));
                                            // The spinner is refilled only when shifts came back;
                                            // populating it lets Android select the first shift,
                                            // which sets selectedShiftId.
                                            if (getShiftArrayList().size() > 0) {
                                                populateShifts(getShiftArrayList());
                                            }
                                        }
                                        break;
                                    case "failed":
                                        hideLoader(progressDialog);
                                        // Reuses the variable declared in the success case, which
                                        // is in scope because all cases share one switch block.
                                        failedResponseMessage = getResponseStatus(response);
                                        showAlert(getActivity(), failedResponseMessage);
                                        break;
                                    case "unauthorized":
                                        hideLoader(progressDialog);
                                        showException(layout, "INVALID_USER", getActivity());
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // Error handling matches applyShift: hide the loader, report a
                                // missing network response as no internet, map a failed body to
                                // INVALID_USER.
                                hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    showException(layout, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                if (isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                                    showException(layout, "INVALID_USER", getActivity());
                                    return;
                                }
                                // Only statuses listed in EXCEPTTIONS reach the user; other error
                                // bodies end silently.
                                String message = getResponseStatus(responseBody);
                                if (EXCEPTTIONS.contains(message)) {
                                    showException(layout, message.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    // Volley builds these parameters when it sends the request, so the filter ids
                    // reflect the selections at that moment.
                    Map<String, String> params = new HashMap<String, String>();
                    MySession mysession = new MySession(getActivity().getApplicationContext());
                    final String decrypted_uuid = aes_decrypt(mysession.getUniqueId());
                    String sha2_str = getSha2Hash(decrypted_uuid);
                    params.put("userid", mysession.getUniqueId());
                    params.put("username", mysession.getUserName());
                    params.put("passwd", mysession.getPassword());
                    params.put("expirydate", mysession.getPasswordExpiryDate());
                    params.put("paramN", sha2_str);
                    params.put("platform", "ANDROID");
                    params.put("version", "5");
                    // Pattern "0" sends all four filters empty, so the server is asked without any
                    // allowance or duration filter.
                    if (getSelectedShiftAllowancePatternId().equalsIgnoreCase("0")) {
                        params.put("allowance_pattern_id", "");
                        params.put("duration_id", "");
                        params.put("allowance_slab_id", "");
                        params.put("start_time_id", "");
                    } else {
                        // Otherwise the last id chosen in each spinner is sent, including ids
                        // whose rows are now hidden, and empty strings for spinners never chosen.
                        params.put("allowance_pattern_id", getSelectedShiftAllowancePatternId());
                        params.put("duration_id", getSelectedShiftDurationId());
                        params.put("allowance_slab_id", getSelectedShiftAllowanceSlabId());
                        params.put("start_time_id", getSelectedShiftStartTimeId());
                    }
                    return params;
                }
            };
            // Same single-attempt policy as the other requests, 30 seconds with no retries.
            request.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            showLoader(layout, progressDialog, getActivity());
        } catch (Exception ex) {
        }
    }

    /** Event listener function invoked on dynamic change of any of the spinner items */
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View layout, final int position, final long id) {
        // Spinner positions index the list that last filled that spinner, since every populate
        // method adds items in list order.
        switch (parent.getId()) {
            case R.id.spinnerShiftAllowancePattern:
                // The pattern id drives the rest of the cascade; "0", "Y" and "N" are the values
                // the branches below act on.
                selectedShiftAllowancePatternId = shiftAllowancePatternArrayList.get(position).getId();
                // Pattern "0" hides every dependent row, so only a shift list fetched without
                // filters is offered.
                if (selectedShiftAllowancePatternId.equalsIgnoreCase("0")) {
                    // Hide duration, allowance slab and start time layout
                    layout_shift_duration.setVisibility(View.GONE);
                    layout_shift_start_time.setVisibility(View.GONE);
                    layout_shift_allowance_slab.setVisibility(View.GONE);
                } else {
                    // Refilling the duration spinner makes Android report its first item again,
                    // which reruns the duration case below.
                    layout_shift_duration.setVisibility(View.VISIBLE);
                    populateShiftDuration(shiftDurationArrayList);
                }

                // Pattern "N" never shows an allowance slab, even though the duration row is
                // visible.
                if (selectedShiftAllowancePatternId.equalsIgnoreCase("N")) {
                    layout_shift_allowance_slab.setVisibility(View.GONE);
                }

                if (!isNetworkAvailable(getActivity())) {
                    showException(layout, getResources().getString(R.string.no_internet), getActivity());
                } else {
                    // Pattern "0" fetches shifts right away; any other pattern empties the shift
                    // list and spinner, which resets selectedShiftId to "0" until a start time is
                    // picked.
                    if (selectedShiftAllowancePatternId.equalsIgnoreCase("0")) {
                        employeeFilteredShift(layout);
                    } else {
                        shiftArrayList.clear();
                        populateShifts(shiftArrayList);
                    }
                }
                break;
            // The slab id is read from the list that matches the current duration; for a duration
            // other than "1" or "2" the previous slab id is kept.
            case R.id.spinnerShiftAllowanceSlab:
                if (selectedShiftDurationId.equalsIgnoreCase("1")) {
                    selectedShiftAllowanceSlabId = shiftDuration1ArrayList.get(position).getId();
                } else if (selectedShiftDurationId.equalsIgnoreCase("2")) {
                    selectedShiftAllowanceSlabId = shiftDuration2ArrayList.get(position).getId();
                }
                /** Start time dropdowns exists only for the following combinations */
                if (selectedShiftAllowancePatternId.equalsIgnoreCase("Y") && !selectedShiftAllowanceSlabId.equalsIgnoreCase("0")) {
                    layout_shift_start_time.setVisibility(View.VISIBLE);
                    if (selectedShiftAllowanceSlabId.equalsIgnoreCase("1")) {
                        // Slab 1 with duration "2" uses the list ending in 112; with any other
                        // duration it uses the one ending in 19. Slabs 2 and 3 follow the same
                        // rule with their own lists.
                        populateShiftStartTime(selectedShiftDurationId.equalsIgnoreCase("2") ? shiftStartTimeWithAllowance112ArrayList : shiftStartTimeWithAllowance19ArrayList);
                    } else if (selectedShiftAllowanceSlabId.equalsIgnoreCase("2")) {
                        populateShiftStartTime(selectedShiftDurationId.equalsIgnoreCase("2") ? shiftStartTimeWithAllowance212ArrayList : shiftStartTimeWithAllowance29ArrayList);
                    } else if (selectedShiftAllowanceSlabId.equalsIgnoreCase("3")) {
                        populateShiftStartTime(selectedShiftDurationId.equalsIgnoreCase("2") ? shiftStartTimeWithAllowance312ArrayList : shiftStartTimeWithAllowance39ArrayList);
                    }
                } else {
                    // Clearing the shift list also sets selectedShiftId to "0", so submit stays
                    // blocked until a start time brings back shifts.
                    layout_shift_start_time.setVisibility(View.GONE);
                    shiftArrayList.clear();
                    populateShifts(shiftArrayList);
                }
                break;
            // The slab row shows only for pattern "Y" with a nonzero duration; "N" and "0" keep it
            // hidden.
            case R.id.spinnerShiftDuration:
                selectedShiftDurationId = shiftDurationArrayList.get(position).getId();
                if (!selectedShiftDurationId.equalsIgnoreCase("0") && selectedShiftAllowancePatternId.equalsIgnoreCase("Y")) {
                    layout_shift_allowance_slab.setVisibility(View.VISIBLE);
                } else {
                    layout_shift_allowance_slab.setVisibility(View.GONE);
                }
                // Duration "0" hides the start time row and empties the shift list, resetting the
                // chosen shift.
                if (selectedShiftDurationId.equalsIgnoreCase("0")) {
                    layout_shift_start_time.setVisibility(View.GONE);
                    shiftArrayList.clear();
                    populateShifts(shiftArrayList);
                }
                // Duration "1" or "2" refills the slab spinner from its own list even when the
                // slab row is hidden, so slab ids stay tied to the current duration.
                if (selectedShiftDurationId.equalsIgnoreCase("1")) {
                    populateShiftAllowanceSlab(shiftDuration1ArrayList);
                } else if (selectedShiftDurationId.equalsIgnoreCase("2")) {
                    populateShiftAllowanceSlab(shiftDuration2ArrayList);
                }
                /** Start time dropdowns exists only for the following combinations */
                if (selectedShiftAllowancePatternId.equalsIgnoreCase("N")
                        && (selectedShiftDurationId.equalsIgnoreCase("1") || selectedShiftDurationId.equalsIgnoreCase("2"))) {
                    // Pattern "N" skips the slab step: duration "1" lists the start times ending
                    // in 9 and duration "2" those ending in 12.
                    layout_shift_start_time.setVisibility(View.VISIBLE);
                    if (selectedShiftDurationId.equalsIgnoreCase("1")) {
                        populateShiftStartTime(shiftStartTimeWithoutAllowance9ArrayList);
                    } else {
                        populateShiftStartTime(shiftStartTimeWithoutAllowance12ArrayList);
                    }
                }
                break;
            // The start time id is read from the same list that populated the spinner; the
            // branches mirror the choices made in the slab and duration cases.
            case R.id.spinnerShiftStartTime:
                if (selectedShiftAllowancePatternId.equalsIgnoreCase("N") && selectedShiftDurationId.equalsIgnoreCase("1")) {
                    selectedShiftStartTimeId = shiftStartTimeWithoutAllowance9ArrayList.get(position).getId();
                } else if (selectedShiftAllowancePatternId.equalsIgnoreCase("N") && selectedShiftDurationId.equalsIgnoreCase("2")) {
                    selectedShiftStartTimeId = shiftStartTimeWithoutAllowance12ArrayList.get(position).getId();
                } else if (selectedShiftAllowancePatternId.equalsIgnoreCase("Y") && selectedShiftAllowanceSlabId.equalsIgnoreCase("1")) {
                    // For pattern "Y" the slab picks the list pair and the duration picks within
                    // it: duration "2" takes the list ending in 12, any other the one ending in 9.
                    selectedShiftStartTimeId = (selectedShiftDurationId.equalsIgnoreCase("2") ? shiftStartTimeWithAllowance112ArrayList : shiftStartTimeWithAllowance19ArrayList).get(position).getId();
                } else if (selectedShiftAllowancePatternId.equalsIgnoreCase("Y") && selectedShiftAllowanceSlabId.equalsIgnoreCase("2")) {
                    selectedShiftStartTimeId = (selectedShiftDurationId.equalsIgnoreCase("2") ? shiftStartTimeWithAllowance212ArrayList : shiftStartTimeWithAllowance29ArrayList).get(position).getId();
                } else if (selectedShiftAllowancePatternId.equalsIgnoreCase("Y") && selectedShiftAllowanceSlabId.equalsIgnoreCase("3")) {
                    selectedShiftStartTimeId = (selectedShiftDurationId.equalsIgnoreCase("2") ? shiftStartTimeWithAllowance312ArrayList : shiftStartTimeWithAllowance39ArrayList).get(position).getId();
                }
                // Every start time choice, including the first one Android reports after the
                // spinner is filled, fetches shifts with the current filters.
                if (!isNetworkAvailable(getActivity())) {
                    showException(layout, getResources().getString(R.string.no_internet), getActivity());
                } else {
                    employeeFilteredShift(layout);
                }
                break;
            // Assign period "1" hides the to date row; validateFields and applyShift skip their to
            // date checks and conversion for that id.
            case R.id.spinnerShiftAssignPeriod:
                selectedShiftAssignPeriodId = shiftAssignPeriodArrayList.get(position).getId();
                if (selectedShiftAssignPeriodId.equalsIgnoreCase("1")) {
                    /** Hide to date */
                    layout_to_date.setVisibility(View.GONE);

                } else {
                    layout_to_date.setVisibility(View.VISIBLE);
                }
                break;
            // Stores the id of the chosen shift; shiftArrayList must still be the list that filled
            // this spinner for the position to match.
            case R.id.spinnerShiftName:
                selectedShiftId = shiftArrayList.get(position).getId();
                break;
        }
    }

    /**
     * No action, so every selected id keeps its last value when a spinner reports no selection.
     */
    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    /** Fetches the backdated and forward dated dates and the dropdown lists */
    private void shiftFilter(final View layout) {
        // Like the other request methods, this builds a themed loader from Lollipop on and a
        // default one before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            // Fetches everything the form needs up front: the date window and every dropdown list,
            // most kept for later spinner changes.
            StringRequest request = new StringRequest(Request.Method.POST, SHIFT_FILTER_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Three-way reply handling as in the other requests; only a
                                // success reply whose status is not in EXCEPTTIONS is parsed.
                                switch (isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        hideLoader(progressDialog);
                                        String failedResponseMessage = getResponseStatus(response);
                                        if (EXCEPTTIONS.contains(failedResponseMessage)) {
                                            showException(layout, failedResponseMessage.toUpperCase(), getActivity());
                                        } else {
                                            // The date strings sit at the top level of the JSON
                                            // while the lists sit under "result"; a missing key
                                            // throws and skips everything after it.
                                            JSONObject jSonObject = new JSONObject(response);
                                            // Both limits are stored as received; only values
                                            // exactly ten characters long are treated as
                                            // YYYY-MM-DD and split.
                                            setFromDate(jSonObject.getString("backdated_date"));
                                            setToDate(jSonObject.getString("forward_date"));
                                            if (getFromDate().length() == 10) {        // Format: YYYY-MM-DD
                                                String dateArray[] = getFromDate().split("-");
                                                String parsedStartYear = dateArray[0];
                                                String parsedStartMonth = dateArray[1];
                                                String parsedStartDay = dateArray[2];
                                                setStartYear(parsedStartYear);
                                                // The month is made zero-based for Calendar: a month
                                                // part of 03 becomes "2". Year and day are kept as
                                                // strings.
                                                setStartMonth(String.valueOf(Integer.parseInt(parsedStartMonth) - 1));
                                                setStartDay(parsedStartDay);
                                            }
                                            // The forward date is split the same way; a value of
                                            // any other length leaves the end limit at "0", so no
                                            // maximum is set.
                                            if (getToDate().length() == 10) {        // Format: YYYY-MM-DD
                                                String dateArray[] = getToDate().split("-");
                                                String parsedEndYear = dateArray[0];
                                                String parsedEndMonth = dateArray[1];
                                                String parsedEndDay = dateArray[2];
                                                setEndYear(parsedEndYear);
                                                setEndMonth(String.valueOf(Integer.parseInt(parsedEndMonth) - 1));
                                                setEndDay(parsedEndDay);
                                            }

                                            // Each list is parsed with
                                            // GeneralDropdownShiftTR.fromJson and stored before
                                            // its spinner is filled.
                                            JSONObject result = jSonObject.getJSONObject("result");
                                            JSONArray shiftAllowancePatternJson = result.getJSONArray("shift_allowance_pattern");
                                            // Filling the pattern spinner lets Android report its
                                            // first item, which starts the cascade in
                                            // onItemSelected.
                                            setShiftAllowancePatternArrayList(GeneralDropdownShiftTR.fromJson(shiftAllowancePatternJson));
                                            if (getShiftAllowancePatternArrayList().size() > 0) {
                                                populateShiftAllowancePattern(getShiftAllowancePatternArrayList());
                                            }
                                            // Assign period and duration are filled right away; an
                                            // empty list leaves its spinner without an adapter.
                                            JSONArray shiftAssignPeriodJson = result.getJSONArray("shift_assign_period");
                                            setShiftAssignPeriodArrayList(GeneralDropdownShiftTR.fromJson(shiftAssignPeriodJson));
                                            if (getShiftAssignPeriodArrayList().size() > 0) {
                                                populateShiftAssignPeriod(getShiftAssignPeriodArrayList());
                                            }
                                            JSONArray shiftDurationJson = result.getJSONArray("shift_duration");
                                            setShiftDurationArrayList(GeneralDropdownShiftTR.fromJson(shiftDurationJson));
                                            if (getShiftDurationArrayList().size() > 0) {
                                                populateShiftDuration(getShiftDurationArrayList());
                                            }
                                            // The two slab lists are stored but not shown; the
                                            // duration case picks one of them once a duration is
                                            // chosen.
                                            JSONArray shiftAllowanceListDuration1Json = result.getJSONArray("shift_allowance_list_duration1");
                                            setShiftDuration1ArrayList(GeneralDropdownShiftTR.fromJson(shiftAllowanceListDuration1Json));

                                            JSONArray shiftAllowanceListDuration2Json = result.getJSONArray("shift_allowance_list_duration2");
                                            setShiftDuration2ArrayList(GeneralDropdownShiftTR.fromJson(shiftAllowanceListDuration2Json));

                                            // The eight start time lists are only stored here; the
                                            // slab and duration cases pick one to show.
                                            JSONArray shiftStartTimeWithAllowance19Json = result.getJSONArray("shift_start_time_with_allowance_1_9");
                                            setShiftStartTimeWithAllowance19ArrayList(GeneralDropdownShiftTR.fromJson(shiftStartTimeWithAllowance19Json));

                                            JSONArray shiftStartTimeWithAllowance29Json = result.getJSONArray("shift_start_time_with_allowance_2_9");
                                            setShiftStartTimeWithAllowance29ArrayList(GeneralDropdownShiftTR.fromJson(shiftStartTimeWithAllowance29Json));

                                            JSONArray shiftStartTimeWithAllowance39Json = result.getJSONArray("shift_start_time_with_allowance_3_9");
                                            setShiftStartTimeWithAllowance39ArrayList(GeneralDropdownShiftTR.fromJson(shiftStartTimeWithAllowance39Json));

                                            JSONArray shiftStartTimeWithoutAllowance9Json = result.getJSONArray("shift_start_time_without_allowance_9");
                                            setShiftStartTimeWithoutAllowance9ArrayList(GeneralDropdownShiftTR.fromJson(shiftStartTimeWithoutAllowance9Json));

                                            JSONArray shiftStartTimeWithAllowance112Json = result.getJSONArray("shift_start_time_with_allowance_1_12");
                                            setShiftStartTimeWithAllowance112ArrayList(GeneralDropdownShiftTR.fromJson(shiftStartTimeWithAllowance112Json));

                                            JSONArray shiftStartTimeWithAllowance212Json = result.getJSONArray("shift_start_time_with_allowance_2_12");
                                            setShiftStartTimeWithAllowance212ArrayList(GeneralDropdownShiftTR.fromJson(shiftStartTimeWithAllowance212Json));

                                            JSONArray shiftStartTimeWithAllowance312Json = result.getJSONArray("shift_start_time_with_allowance_3_12");
                                            setShiftStartTimeWithAllowance312ArrayList(GeneralDropdownShiftTR.fromJson(shiftStartTimeWithAllowance312Json));

                                            JSONArray shiftStartTimeWithoutAllowance12Json = result.getJSONArray("shift_start_time_without_allowance_12");
                                            setShiftStartTimeWithoutAllowance12ArrayList(GeneralDropdownShiftTR.fromJson(shiftStartTimeWithoutAllowance12Json));

                                        }
                                        break;
                                    // A failed reply shows its status in an alert; the spinners
                                    // stay empty and the pickers have no limits.
                                    case "failed":
                                        hideLoader(progressDialog);
                                        failedResponseMessage = getResponseStatus(response);
                                        showAlert(getActivity(), failedResponseMessage);
                                        break;
                                    // An unauthorized reply is shown as INVALID_USER like in the
                                    // other two requests.
                                    case "unauthorized":
                                        hideLoader(progressDialog);
                                        showException(layout, "INVALID_USER", getActivity());
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // Errors are handled as in the other requests; any error here
                                // leaves the form without lists.
                                hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    showException(layout, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The error body is decoded as UTF-8 and checked for a failed
                                // result before its status is read.
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                if (isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                                    showException(layout, "INVALID_USER", getActivity());
                                    return;
                                }
                                String message = getResponseStatus(responseBody);
                                if (EXCEPTTIONS.contains(message)) {
                                    showException(layout, message.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    // Only the shared session fields are sent; this request carries no filters.
                    Map<String, String> params = new HashMap<String, String>();
                    MySession mysession = new MySession(getActivity().getApplicationContext());
                    final String decrypted_uuid = aes_decrypt(mysession.getUniqueId());
                    String sha2_str = getSha2Hash(decrypted_uuid);
                    params.put("userid", mysession.getUniqueId());
                    params.put("username", mysession.getUserName());
                    params.put("passwd", mysession.getPassword());
                    params.put("expirydate", mysession.getPasswordExpiryDate());
                    params.put("paramN", sha2_str);
                    params.put("platform", "ANDROID");
                    params.put("version", "5");
                    return params;
                }
            };
            // Single attempt with a 30 second timeout, so a slow reply ends in the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The loader appears after the request is queued and stays up until one of the
            // callbacks hides it.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            showLoader(layout, progressDialog, getActivity());
        } catch (Exception ex) {
        }
    }

    /** Renders the allowance pattern dropdown dynamically */
    private void populateShiftAllowancePattern(final ArrayList<GeneralDropdownShiftTR> itemArrayList) {
        // Every populate method builds DropdownList items in list order with a running index from
        // 1 and the item's value and id, then sets a new adapter on its spinner.
        try {
            shiftList = new ArrayList<>();
            // The index counts from 1, so the first item gets index 1 while its spinner position
            // is 0.
            Integer index = 0;
            for (int i = 0; i < itemArrayList.size(); i++) {
                index = index + 1;
                String id = itemArrayList.get(i).getId();
                String title = itemArrayList.get(i).getValue();
                // Each item holds the index, the display title and the server id; onItemSelected
                // reads ids from the source lists, not from these items.
                shiftItem = new DropdownList(index, title, id);
                shiftList.add(shiftItem);
            }
            // A new adapter is made on each call; the spinner then reports its first item as
            // selected, so refilling a spinner reruns its case in onItemSelected.
            ArrayAdapter<DropdownList> spinnerArrayAdapter = new ArrayAdapter<>(
                    getActivity().getBaseContext(), R.layout.dropdown_item, shiftList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerShiftAllowancePattern.setAdapter(spinnerArrayAdapter);
        } catch (Exception ex) {
        }
    }

    /** Renders the duration dropdown dynamically */
    private void populateShiftDuration(final ArrayList<GeneralDropdownShiftTR> itemArrayList) {
        // Called from shiftFilter and again each time a nonzero allowance pattern is chosen, which
        // resets the duration to its first item.
        try {
            shiftList = new ArrayList<>();
            Integer index = 0;
            for (int i = 0; i < itemArrayList.size(); i++) {
                index = index + 1;
                String id = itemArrayList.get(i).getId();
                String title = itemArrayList.get(i).getValue();
                shiftItem = new DropdownList(index, title, id);
                shiftList.add(shiftItem);
            }
            ArrayAdapter<DropdownList> spinnerArrayAdapter = new ArrayAdapter<>(
                    getActivity().getBaseContext(), R.layout.dropdown_item, shiftList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerShiftDuration.setAdapter(spinnerArrayAdapter);
        } catch (Exception ex) {
        }
    }

    /** Renders the allowance slab dropdown dynamically */
    private void populateShiftAllowanceSlab(final ArrayList<GeneralDropdownShiftTR> itemArrayList) {
        // Filled from the duration 1 or duration 2 slab list; its positions index that same list
        // in the slab case.
        try {
            shiftList = new ArrayList<>();
            Integer index = 0;
            for (int i = 0; i < itemArrayList.size(); i++) {
                index = index + 1;
                String id = itemArrayList.get(i).getId();
                String title = itemArrayList.get(i).getValue();
                shiftItem = new DropdownList(index, title, id);
                shiftList.add(shiftItem);
            }
            ArrayAdapter<DropdownList> spinnerArrayAdapter = new ArrayAdapter<>(
                    getActivity().getBaseContext(), R.layout.dropdown_item, shiftList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerShiftAllowanceSlab.setAdapter(spinnerArrayAdapter);
        } catch (Exception ex) {
        }
    }

    /** Renders the assign period dropdown dynamically */
    private void populateShiftAssignPeriod(final ArrayList<GeneralDropdownShiftTR> itemArrayList) {
        // Filled once from shiftFilter; the chosen id controls the to date row and the to date
        // checks.
        try {
            shiftList = new ArrayList<>();
            Integer index = 0;
            for (int i = 0; i < itemArrayList.size(); i++) {
                index = index + 1;
                String id = itemArrayList.get(i).getId();
                String title = itemArrayList.get(i).getValue();
                shiftItem = new DropdownList(index, title, id);
                shiftList.add(shiftItem);
            }
            ArrayAdapter<DropdownList> spinnerArrayAdapter = new ArrayAdapter<>(
                    getActivity().getBaseContext(), R.layout.dropdown_item, shiftList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerShiftAssignPeriod.setAdapter(spinnerArrayAdapter);
        } catch (Exception ex) {
        }
    }

    /** Renders the shift name dropdown dynamically */
    private void populateShifts(final ArrayList<GeneralDropdownShiftTR> itemArrayList) {
        try {
            // An empty list sets selectedShiftId to "0" here because an empty spinner reports no
            // item and onItemSelected would not reset it.
            if (itemArrayList.isEmpty()) {
                selectedShiftId = "0";
            }
            // An empty list still gets an adapter, which clears the shift spinner on screen.
            shiftList = new ArrayList<>();
            Integer index = 0;
            for (int i = 0; i < itemArrayList.size(); i++) {
                index = index + 1;
                String id = itemArrayList.get(i).getId();
                String title = itemArrayList.get(i).getValue();
                shiftItem = new DropdownList(index, title, id);
                shiftList.add(shiftItem);
            }
            ArrayAdapter<DropdownList> spinnerArrayAdapter = new ArrayAdapter<>(
                    getActivity().getBaseContext(), R.layout.dropdown_item, shiftList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerShiftName.setAdapter(spinnerArrayAdapter);
        } catch (Exception ex) {
        }
    }

    /** Renders the shift start time dropdown dynamically */
    private void populateShiftStartTime(final ArrayList<GeneralDropdownShiftTR> itemArrayList) {
        // Filled from one of the eight start time lists; the start time case must pick the same
        // list to read the right id.
        try {
            shiftList = new ArrayList<>();
            Integer index = 0;
            for (int i = 0; i < itemArrayList.size(); i++) {
                index = index + 1;
                String id = itemArrayList.get(i).getId();
                String title = itemArrayList.get(i).getValue();
                shiftItem = new DropdownList(index, title, id);
                shiftList.add(shiftItem);
            }
            ArrayAdapter<DropdownList> spinnerArrayAdapter = new ArrayAdapter<>(
                    getActivity().getBaseContext(), R.layout.dropdown_item, shiftList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerShiftStartTime.setAdapter(spinnerArrayAdapter);
        } catch (Exception ex) {
        }
    }

    /** Validates mandatory system fields */
    private boolean validateFields() {
        // Checks run in a fixed order and only the first failure is shown; true is returned only
        // when every check passes.
        boolean validateFailedAndSuccessCheck = false;
        // The reason border is reset on each run so it turns red only when the reason is the check
        // that failed.
        etShiftReason.setBackgroundResource(R.drawable.grey_border);
        // Dates are checked as the d/M/yyyy text in the fields, before any getDbDate conversion.
        if (etFromDate.getText().toString().trim().isEmpty()) {
            showAlert(getActivity(), "Please select from date");
        } else if (!selectedShiftAssignPeriodId.equalsIgnoreCase("1") && etToDate.getText().toString().trim().isEmpty()) {
            // To Date is not checked when the assign period is 1
            showAlert(getActivity(), "Please select to date");
        } else if (!compareDates(etFromDate.getText().toString().trim(), etToDate.getText().toString().trim()) && !selectedShiftAssignPeriodId.equalsIgnoreCase("1")) {
            // To Date is not checked when the assign period is 1
            showAlert(getActivity(), "To Date should not be less than From Date");
        } else if (selectedShiftId.equalsIgnoreCase("0")) {
            showAlert(getActivity(), "Please select shift");
        } else if (etShiftReason.getText().toString().trim().isEmpty()) {
            showAlert(getActivity(), "Please enter reason");
            // The red border is set only on this failure; the next check clears it first.
            etShiftReason.setBackgroundResource(R.drawable.red_border);
        } else {
            // Reached only when every date, shift and reason check has passed.
            validateFailedAndSuccessCheck = true;
        }

        return validateFailedAndSuccessCheck;
    }

    /** Below are all getters and setters */
    private ArrayList<GeneralDropdownShiftTR> getShiftArrayList() {
        // Getters and setters give the response handlers and listeners access to the same fields
        // the spinners read.
        return shiftArrayList;
    }

    private ArrayList<GeneralDropdownShiftTR> getShiftAllowancePatternArrayList() {
        return shiftAllowancePatternArrayList;
    }

    private ArrayList<GeneralDropdownShiftTR> getShiftDurationArrayList() {
        return shiftDurationArrayList;
    }

    private ArrayList<GeneralDropdownShiftTR> getShiftAssignPeriodArrayList() {
        return shiftAssignPeriodArrayList;
    }

    /**
     * These getters feed getParams, which runs when Volley sends the request, so they return the
     * selections at send time.
     */
    private String getSelectedShiftAllowancePatternId() {
        return selectedShiftAllowancePatternId;
    }

    private String getSelectedShiftDurationId() {
        return selectedShiftDurationId;
    }

    private String getSelectedShiftAllowanceSlabId() {
        return selectedShiftAllowanceSlabId;
    }

    private String getSelectedShiftStartTimeId() {
        return selectedShiftStartTimeId;
    }

    /**
     * Read by getParams in applyShift to choose between the two to date forms.
     */
    private String getSelectedShiftAssignPeriodId() {
        return selectedShiftAssignPeriodId;
    }

    /**
     * Replaces the list reference; spinner positions for shift names index this new list from the
     * next populate onward.
     */
    private void setShiftArrayList(ArrayList<GeneralDropdownShiftTR> shiftArrayList) {
        this.shiftArrayList = shiftArrayList;
    }

    private void setShiftDurationArrayList(ArrayList<GeneralDropdownShiftTR> shiftDurationArrayList) {
        this.shiftDurationArrayList = shiftDurationArrayList;
    }

    private void setShiftAssignPeriodArrayList(ArrayList<GeneralDropdownShiftTR> shiftAssignPeriodArrayList) {
        this.shiftAssignPeriodArrayList = shiftAssignPeriodArrayList;
    }

    private void setShiftAllowancePatternArrayList(ArrayList<GeneralDropdownShiftTR> shiftAllowancePatternArrayList) {
        this.shiftAllowancePatternArrayList = shiftAllowancePatternArrayList;
    }

    /**
     * Holds the raw backdated date from shiftFilter; only a ten-character value is split into the
     * start parts.
     */
    private void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    private void setToDate(String toDate) {
        this.toDate = toDate;
    }

    private String getFromDate() {
        return fromDate;
    }

    private String getToDate() {
        return toDate;
    }

    /**
     * A year of "0" keeps the date pickers from applying a minimum.
     */
    private void setStartYear(final String startYear) {
        this.startYear = startYear;
    }

    /**
     * Expects a zero-based month string because onClick passes it straight to Calendar.MONTH.
     */
    private void setStartMonth(final String startMonth) {
        this.startMonth = startMonth;
    }

    private void setStartDay(final String startDay) {
        this.startDay = startDay;
    }

    /**
     * A year of "0" keeps the date pickers from applying a maximum.
     */
    private void setEndYear(final String endYear) {
        this.endYear = endYear;
    }

    /**
     * Zero-based like the start month, ready for Calendar.MONTH.
     */
    private void setEndMonth(final String endMonth) {
        this.endMonth = endMonth;
    }

    private void setEndDay(final String endDay) {
        this.endDay = endDay;
    }

    /**
     * Slab list for duration "1"; the slab case reads ids from it by spinner position.
     */
    private void setShiftDuration1ArrayList(ArrayList<GeneralDropdownShiftTR> shiftDuration1ArrayList) {
        this.shiftDuration1ArrayList = shiftDuration1ArrayList;
    }

    private void setShiftDuration2ArrayList(ArrayList<GeneralDropdownShiftTR> shiftDuration2ArrayList) {
        this.shiftDuration2ArrayList = shiftDuration2ArrayList;
    }

    /**
     * Start time lists for pattern "Y"; each replaces the stored reference that the slab and start
     * time cases pick from.
     */
    private void setShiftStartTimeWithAllowance19ArrayList(ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance19ArrayList) {
        this.shiftStartTimeWithAllowance19ArrayList = shiftStartTimeWithAllowance19ArrayList;
    }

    private void setShiftStartTimeWithAllowance29ArrayList(ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance29ArrayList) {
        this.shiftStartTimeWithAllowance29ArrayList = shiftStartTimeWithAllowance29ArrayList;
    }

    private void setShiftStartTimeWithAllowance39ArrayList(ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance39ArrayList) {
        this.shiftStartTimeWithAllowance39ArrayList = shiftStartTimeWithAllowance39ArrayList;
    }

    private void setShiftStartTimeWithoutAllowance9ArrayList(ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithoutAllowance9ArrayList) {
        this.shiftStartTimeWithoutAllowance9ArrayList = shiftStartTimeWithoutAllowance9ArrayList;
    }

    /**
     * Allowance start time lists used when the duration id is "2".
     */
    private void setShiftStartTimeWithAllowance112ArrayList(ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance112ArrayList) {
        this.shiftStartTimeWithAllowance112ArrayList = shiftStartTimeWithAllowance112ArrayList;
    }

    private void setShiftStartTimeWithAllowance212ArrayList(ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance212ArrayList) {
        this.shiftStartTimeWithAllowance212ArrayList = shiftStartTimeWithAllowance212ArrayList;
    }

    private void setShiftStartTimeWithAllowance312ArrayList(ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance312ArrayList) {
        this.shiftStartTimeWithAllowance312ArrayList = shiftStartTimeWithAllowance312ArrayList;
    }

    /**
     * Without-allowance list for duration "2", used only when the pattern is "N".
     */
    private void setShiftStartTimeWithoutAllowance12ArrayList(ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithoutAllowance12ArrayList) {
        this.shiftStartTimeWithoutAllowance12ArrayList = shiftStartTimeWithoutAllowance12ArrayList;
    }
}
