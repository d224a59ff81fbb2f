/*
 * Provides a form for creating an on-call allowance entry for one employee, whose id arrives in
 * the fragment arguments. Tapping a date or time field opens a picker that writes its value back
 * as text. Once both dates are set, applyDateConditions posts them to the server and fills the
 * read-only day counts and amount from the reply. Submit runs validateFields, asks for
 * confirmation and checks the network, then addNewOnCall posts every field together with the
 * session credentials. A successful save or Cancel switches the container to OnCallHistoryFragment
 * with the same employee id, and both requests share the one progressDialog field that
 * onDestroyView dismisses.
 */
package com.ixrano.mpowerhr.fragments.TR.Oncall_tr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles its own clicks: onClick tells apart the four picker fields and the two buttons by view
 * id, all of them registered in onCreateView.
 */
public class NewOnCallFragment extends Fragment implements View.OnClickListener{

    /**
     * Bound in onCreateView, so they are null until the view exists. The count and amount fields
     * are disabled there and get values only from the apply-conditions reply.
     */
    public EditText etFromDate,etToDate,etFromTime,etToTime,etNoOfDays,etWorkingDays,etNonWorkingDays,etAmount,etRemarks;
    public Activity activity;
    /**
     * Replaced by a new dialog on every request, so it refers only to the most recent loader. Both
     * response handlers and onDestroyView act on whatever it holds when they run.
     */
    public  ProgressDialog progressDialog = null;
    /**
     * Stays empty unless the arguments carry "EmployeeId". It is sent as employee_id in both
     * requests and passed on to the history screen.
     */
    public String employeeId="";

    /**
     * Endpoint that addNewOnCall posts the full entry to.
     */
    public static  String ADD_ONCALL_SERVICE_URL = "https://hr-api.example/index.php/api/On_call_tr/save_on_call_tr";
    /**
     * Endpoint that applyDateConditions posts the date range to; its reply supplies the day counts
     * and amount.
     */
    public static  String APPLY_CONDITIONS_SERVICE_URL = "https://hr-api.example/index.php/api/On_call_tr/on_call_apply_condition";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host only when the context is an Activity; otherwise the field keeps its
        // previous value.
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }

    public NewOnCallFragment() {
        // Required empty public constructor

    }


    /**
     * Checks the five user-entered fields in a fixed order and reports only the first empty one:
     * its border turns red, it takes focus and an alert names it. Text is trimmed first, so a
     * field holding only spaces counts as empty. The four read-only fields are not checked here.
     * For example, with both dates filled and the from time blank, the from-time branch runs, that
     * field turns red and false is returned. The result is true only when all five hold text.
     */
    private boolean validateFields() {

        boolean validationStatus = false;

        etFromDate.setBackgroundResource(R.drawable.grey_border);
        etToDate.setBackgroundResource(R.drawable.grey_border);
        etFromTime.setBackgroundResource(R.drawable.grey_border);
        etToTime.setBackgroundResource(R.drawable.grey_border);
        etRemarks.setBackgroundResource(R.drawable.grey_border);

        if (etFromDate.getText().toString().trim().isEmpty()) {

            etFromDate.setBackgroundResource(R.drawable.red_border);
            etFromDate.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter from date");

        } else if (etToDate.getText().toString().trim().isEmpty()) {

            etToDate.setBackgroundResource(R.drawable.red_border);
            etToDate.requestFocus();

            // Every field was set back to grey at the top, so a field fixed since the last
            // attempt does not stay red. Reaching this branch means the earlier field is filled.
            etFromDate.setBackgroundResource(R.drawable.grey_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter to date");

        }else if (etFromTime.getText().toString().trim().isEmpty()) {

            GeneralFunctions.showAlert(getActivity(), "Please enter from time");

            etFromTime.setBackgroundResource(R.drawable.red_border);
            etFromTime.requestFocus();

            etToDate.setBackgroundResource(R.drawable.grey_border);

        } else if (etToTime.getText().toString().trim().isEmpty()) {

            GeneralFunctions.showAlert(getActivity(), "Please enter to time");

            etToTime.setBackgroundResource(R.drawable.red_border);
            etToTime.requestFocus();

            etFromTime.setBackgroundResource(R.drawable.grey_border);

        } else if (etRemarks.getText().toString().trim().isEmpty()) {

            GeneralFunctions.showAlert(getActivity(), "Please enter remarks");

            etRemarks.setBackgroundResource(R.drawable.red_border);
            etRemarks.requestFocus();

            etToTime.setBackgroundResource(R.drawable.grey_border);

        }
        else {

            // Reached only after every earlier check found text.
            validationStatus = true;
        }

        return validationStatus;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // A loader from a request still in flight is dismissed here so it does not outlive the
        // view it was shown over. Only the latest dialog can be reached through the field.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Sets the host's title each time the view is built.
        getActivity().setTitle(getResources().getString(R.string.new_oncall));

        View view = inflater.inflate(R.layout.fragment_new_on_call, container, false);

        etFromDate = (EditText)view.findViewById(R.id.etFromDate);
        etToDate = (EditText)view.findViewById(R.id.etToDate);
        etFromTime = (EditText)view.findViewById(R.id.etFromTime);
        etToTime = (EditText)view.findViewById(R.id.etToTime);
        etNoOfDays = (EditText)view.findViewById(R.id.etNoOfDays);
        etWorkingDays = (EditText)view.findViewById(R.id.etWorkingDays);
        etNonWorkingDays = (EditText)view.findViewById(R.id.etNonWorkingDays);
        etAmount = (EditText)view.findViewById(R.id.etAmount);
        etRemarks = (EditText)view.findViewById(R.id.etRemarks);

        // The fragment must be created with an arguments Bundle, because containsKey is called on
        // it directly. Without the "EmployeeId" key, employeeId keeps its empty default.
        Bundle bundle=this.getArguments();
        if(bundle.containsKey("EmployeeId"))employeeId=bundle.getString("EmployeeId");

        // With no background and disabled, these four are display-only. Their text comes from
        // applyDateConditions and is sent unchanged on submit.
        etNoOfDays.setBackground( null );
        etNoOfDays.setEnabled(false);
        etWorkingDays.setBackground( null );
        etWorkingDays.setEnabled(false);
        etNonWorkingDays.setBackground( null );
        etNonWorkingDays.setEnabled(false);
        etAmount.setBackground( null );
        etAmount.setEnabled(false);

        // Only the four picker fields and the two buttons are wired here; onClick tells them apart
        // by id.
        etFromDate.setOnClickListener(this);
         etToDate.setOnClickListener(this);
         etFromTime.setOnClickListener(this);
         etToTime.setOnClickListener(this);
         view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(final View view) {

        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);     // current year
        int mMonth = c.get(Calendar.MONTH);           // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH);      // current day


        Calendar c1 = Calendar.getInstance();
        int mHour = c1.get(Calendar.HOUR_OF_DAY); // current hour
        int mMinute = c1.get(Calendar.MINUTE);


        try{

            switch ( view.getId() ) {

                case R.id.etFromDate:

                    DatePickerDialog datePickerDialog;

                    // Date Select Listener.
                    final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                              int dayOfMonth) {

                            // Builds day/month/year with no zero padding and shifts the zero-based
                            // month, so day 5 with monthOfYear 2 becomes "5/3/" followed by the
                            // year. GeneralFunctions.getDbDate later converts this text for the
                            // server.
                            etFromDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                            // Both dates must be present before the server is asked. Picking
                            // either date after the other runs the request again, so the counts
                            // follow the latest range. view here is the clicked from-date field.
                            if(!etFromDate.getText().toString().trim().isEmpty() && !etToDate.getText().toString().trim().isEmpty()){

                                applyDateConditions(view);
                            }
                        }
                    };


                    // From API 21 the custom dialog theme is passed; older versions get the
                    // default theme.
                    if (Build.VERSION.SDK_INT >= 21) {

                        // Create new Date Picker Dialog
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, dateListener, mYear, mMonth, mDay);
                    } else {

                        // Create new Date Picker Dialog
                        datePickerDialog = new DatePickerDialog(getActivity(), dateListener, mYear, mMonth, mDay);
                    }

                    // Title.
                    datePickerDialog.setTitle("Select date");
                    datePickerDialog.show();

                    break;

                case R.id.etToDate:

                    DatePickerDialog datePickerDialog2;

                    // Date Select Listener.
                    final DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                              int dayOfMonth) {

                            // Uses the same d/M/yyyy text as the from-date picker, so getDbDate
                            // sees one format for both dates.
                            etToDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                            // Mirrors the from-date check, so whichever date is picked second
                            // triggers the request.
                            if(!etFromDate.getText().toString().trim().isEmpty() && !etToDate.getText().toString().trim().isEmpty()){

                                applyDateConditions(view);
                            }


                        }
                    };


                    if (Build.VERSION.SDK_INT >= 21) {

                        // Create new Date Picker Dialog
                        datePickerDialog2 = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, dateListener2, mYear, mMonth, mDay);
                    } else {

                        // Create new Date Picker Dialog
                        datePickerDialog2 = new DatePickerDialog(getActivity(), dateListener2, mYear, mMonth, mDay);
                    }

                    // Title.
                    datePickerDialog2.setTitle("Select date");
                    datePickerDialog2.show();

                    break;

                case R.id.etFromTime:

                    // Time Select Listener.
                    TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                            // The picker created below opens in 24-hour mode, and %02d pads both
                            // parts, so 9 hours and 5 minutes becomes "09:05". This text is sent
                            // as from_time unchanged.
                            etFromTime.setText(String.format("%02d:%02d", hourOfDay, minute));
                        }
                    };


                    // Create new Time Picker Dialog
                    TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), R.style.MyDialogTheme, timeListener, mHour, mMinute, true);
                    timePickerDialog.setTitle("Select Time");
                    timePickerDialog.show();

                    break;

                case R.id.etToTime:

                    // Time Select Listener.
                    TimePickerDialog.OnTimeSetListener timeListener2 = new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                            // Same padding as the from time; the text is sent as to_time.
                            etToTime.setText(String.format("%02d:%02d", hourOfDay, minute));
                        }
                    };


                    // Create new Time Picker Dialog
                    TimePickerDialog timePickerDialog2 = new TimePickerDialog(getActivity(), R.style.MyDialogTheme, timeListener2, mHour, mMinute, true);
                    timePickerDialog2.setTitle("Select Time");
                    timePickerDialog2.show();

                    break;


                case R.id.btnCancel:

                    // Cancel drops whatever was entered and shows OnCallHistoryFragment for the
                    // same employee.
                    Bundle bundle = new Bundle();
                    Fragment objFragcancel = new OnCallHistoryFragment();
                    FragmentTransaction mFragmentTransactioncancel = getFragmentManager().beginTransaction();
                    bundle.putString("EmployeeId", employeeId);
                    objFragcancel.setArguments(bundle);
                    mFragmentTransactioncancel.replace(R.id.container, objFragcancel);
                    // The pop is queued before the commit, so the top back stack entry is removed
                    // first. The history screen then takes its place on the stack rather than
                    // going on top of it.
                    this.getActivity().getSupportFragmentManager().popBackStack();
                    mFragmentTransactioncancel.addToBackStack(null);
                    mFragmentTransactioncancel.commit();

                    break;

                case R.id.btnSubmit:

                    // Nothing is sent when validation fails, because validateFields has already
                    // shown the alert.
                    if (validateFields()) {

                        final AlertDialog.Builder builder;

                        if (Build.VERSION.SDK_INT >= 21) {

                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {

                            builder = new AlertDialog.Builder(getActivity());
                        }

                        builder.setIcon(R.drawable.ic_checkbox_checked);
                        builder.setTitle(this.getString(R.string.confirmation));
                        builder.setMessage("Are you sure you want to add New On Call?");
                        builder.setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The network check runs only after Yes, right before the request,
                                // so it reflects the state at sending time.
                                if (!GeneralFunctions.isNetworkAvailable(getActivity())) {

                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                } else {

                                    addNewOnCall(view);
                                }

                            }
                        });

                        // A null listener makes No just close the dialog and leave the form as it
                        // is.
                        builder.setNegativeButton(getString(R.string.radio_no), null);
                        builder.show();
                    }
                    break;

            }

        }catch(Exception e){

        }

    }

    /**
     * Posts the complete entry and handles the reply. On success it navigates to the history
     * screen; otherwise it shows a message and keeps the form. The loader shown here is hidden by
     * whichever callback handles the reply.
     */
    private void addNewOnCall(final View view) {

        // The dates are converted when this method runs and captured as finals. getParams reads
        // the remaining fields from their EditTexts later, when Volley builds the body.
        final String fromDate = GeneralFunctions.getDbDate(etFromDate.getText().toString().trim());

        final String toDate = GeneralFunctions.getDbDate(etToDate.getText().toString().trim());

        // Each call makes a new dialog and overwrites the shared field, as applyDateConditions
        // also does.
        if (Build.VERSION.SDK_INT >= 21) {

            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {

            progressDialog = new ProgressDialog(getActivity());
        }

        try {


            StringRequest request = new StringRequest(Request.Method.POST, ADD_ONCALL_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                    try {

                        // isAuthenticated yields a status word, which is lowercased so the case
                        // labels match whatever capitalisation the server uses.
                        switch (GeneralFunctions.isAuthenticated(result).toLowerCase()) {

                            case "success": {

                                GeneralFunctions.hideLoader(progressDialog);

                                String response = GeneralFunctions.getResponseStatus(result);

                                // Messages listed in Config.EXCEPTTIONS go to showException in
                                // upper case instead of a toast, and the form stays open.
                                if (Config.EXCEPTTIONS.contains(response)) {

                                    GeneralFunctions.showException(view, response.toUpperCase(), getActivity());

                                } else {

                                    // Any other message counts as a saved entry: it is toasted and
                                    // the screen switches to history the same way Cancel does.
                                    Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();

                                    Bundle bundle = new Bundle();
                                    Fragment objFrag = new OnCallHistoryFragment();
                                    FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
                                    bundle.putString ("EmployeeId", employeeId);
                                    objFrag.setArguments(bundle);
                                    mFragmentTransaction.replace(R.id.container, objFrag);
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    mFragmentTransaction.addToBackStack(null);
                                    mFragmentTransaction.commit();
                                }
                                break;
                            }


                            case "failed": {

                                // A "failed" status shows the server's own message in an alert and
                                // leaves the form in place.
                                GeneralFunctions.hideLoader(progressDialog);

                                String response = GeneralFunctions.getResponseStatus(result);

                                GeneralFunctions.showAlert(getActivity(), response);
                                break;
                            }
                            case "unauthorized": {

                                GeneralFunctions.hideLoader(progressDialog);

                                // An "unauthorized" status ignores any message in the body and
                                // always reports INVALID_USER.
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                            }

                        }


                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {

                        GeneralFunctions.hideLoader(progressDialog);

                        // Volley leaves networkResponse null when no HTTP reply arrived, such as
                        // after a timeout or a lost connection, so there is no body to read.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showAlert(getActivity(), "Unable to reach the server. Please try again.");
                            return;
                        }

                        // An error status can still carry a body. It is decoded as UTF-8 and run
                        // through the same status helpers as a normal reply.
                        String result = new String(error.networkResponse.data, "utf-8");

                        // Here "failed" is shown as INVALID_USER, unlike the success path, where
                        // "failed" shows the server message. The exception check below is then
                        // skipped, so two messages cannot appear.
                        if (GeneralFunctions.isAuthenticated(result).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }

                        //Parse message responses
                        String response = GeneralFunctions.getResponseStatus(result);

                        // Only messages listed in Config.EXCEPTTIONS are shown here; for any other
                        // body the only effect is the loader already being hidden.
                        if (Config.EXCEPTTIONS.contains(response))
                            GeneralFunctions.showException(view, response.toUpperCase(), getActivity());

                    } catch (Exception ex) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    MySession session = new MySession(getActivity().getApplicationContext());

                    String decrypKey = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String paramN = GeneralFunctions.getSha2Hash(decrypKey);

                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    params.put("paramN", paramN);
                    params.put("platform", "ANDROID");
                    // "version" and "allowance_type_id" are fixed strings, the same in both
                    // requests.
                    params.put("version", "5");
                    params.put("employee_id", employeeId);
                    params.put("allowance_type_id", "1");
                    params.put("from_date", fromDate);
                    params.put("to_date", toDate);
                    params.put("from_time", etFromTime.getText().toString().trim());
                    params.put("to_time", etToTime.getText().toString().trim());
                    // These four carry whatever the apply-conditions reply last wrote, or empty
                    // strings if it never filled them.
                    params.put("no_of_days", etNoOfDays.getText().toString().trim());
                    params.put("working_days", etWorkingDays.getText().toString().trim());
                    params.put("non_working_days", etNonWorkingDays.getText().toString().trim());
                    params.put("amount", etAmount.getText().toString().trim());
                    params.put("remarks", etRemarks.getText().toString().trim());



                    return params;
                }
            };

            // A 30000 ms timeout with zero retries means a slow save is not resent by the retry
            // policy, so that policy never posts the same entry twice.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The loader is shown after the request is queued. Volley delivers responses on the
            // main thread, so no callback can hide it before this method returns.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);

            //Show Loader Alert
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch (Exception e) {

        }
    }

    /**
     * Asks the server how the chosen range splits into days, working days, non-working days and
     * amount, and writes those into the read-only fields. It sends only the dates and the same
     * session parameters as the save, and runs from the date listeners once both dates are set.
     */
    private void applyDateConditions(final View view) {

        final String fromDate = GeneralFunctions.getDbDate(etFromDate.getText().toString().trim());

        final String toDate = GeneralFunctions.getDbDate(etToDate.getText().toString().trim());

        if (Build.VERSION.SDK_INT >= 21) {

            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {

            progressDialog = new ProgressDialog(getActivity());
        }

        try {


            StringRequest request = new StringRequest(Request.Method.POST, APPLY_CONDITIONS_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                    try {

                        switch (GeneralFunctions.isAuthenticated(result).toLowerCase()) {

                            case "success": {

                                GeneralFunctions.hideLoader(progressDialog);

                                String response = GeneralFunctions.getResponseStatus(result);

                                if (Config.EXCEPTTIONS.contains(response)) {

                                    GeneralFunctions.showException(view, response.toUpperCase(), getActivity());

                                } else {

                                    // The reply is parsed again as JSON, and the values under
                                    // result.on_call_days are mapped by
                                    // OncallDetailsModel.fromJson. A missing key throws a
                                    // JSONException, which the surrounding catch handles after the
                                    // loader is hidden, so the fields keep their earlier values.
                                    JSONObject responeObj = new JSONObject(result);
                                    JSONObject onCallData = responeObj.getJSONObject ("result").getJSONObject ("on_call_days");

                                    OncallDetailsModel oncallDetailsModel = OncallDetailsModel.fromJson(onCallData);


                                    // These setters fill the disabled fields, which addNewOnCall
                                    // later sends as no_of_days, working_days, non_working_days
                                    // and amount.
                                    etNoOfDays.setText (oncallDetailsModel.getNo_of_days());
                                    etWorkingDays.setText (oncallDetailsModel.getWorking_days());
                                    etNonWorkingDays.setText (oncallDetailsModel.getNon_working_days());
                                    etAmount.setText (oncallDetailsModel.getAmount());

                                }
                                break;
                            }


                            case "failed": {

                                // As in the save, "failed" shows the server's message. The count
                                // fields keep whatever they held before.
                                GeneralFunctions.hideLoader(progressDialog);

                                String response = GeneralFunctions.getResponseStatus(result);

                                GeneralFunctions.showAlert(getActivity(), response);
                                break;
                            }
                            case "unauthorized": {

                                GeneralFunctions.hideLoader(progressDialog);

                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                            }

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
                            GeneralFunctions.showAlert(getActivity(), "Unable to reach the server. Please try again.");
                            return;
                        }

                        String result = new String(error.networkResponse.data, "utf-8");

                        // Same handling as the save's error path: "failed" in an error body
                        // reports INVALID_USER and skips the exception lookup.
                        if (GeneralFunctions.isAuthenticated(result).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }

                        //Parse message responses
                        String response = GeneralFunctions.getResponseStatus(result);

                        if (Config.EXCEPTTIONS.contains(response))
                            GeneralFunctions.showException(view, response.toUpperCase(), getActivity());

                    } catch (Exception ex) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    // Same session parameters as the save, but the only form values are the
                    // employee, the allowance type and the two dates; the times are not part of
                    // this request.
                    Map<String, String> params = new HashMap<>();

                    MySession session = new MySession(getActivity().getApplicationContext());

                    String decrypKey = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String paramN = GeneralFunctions.getSha2Hash(decrypKey);

                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    params.put("paramN", paramN);
                    params.put("platform", "ANDROID");
                    params.put("version", "5");
                    params.put("employee_id", employeeId);
                    params.put("allowance_type_id", "1");
                    params.put("from_date", fromDate);
                    params.put("to_date", toDate);


                    return params;
                }
            };

            // Same 30 second, single-attempt policy as the save, so a slow reply is not requested
            // again automatically.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);

            //Show Loader Alert
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch (Exception e) {

        }
    }

}
