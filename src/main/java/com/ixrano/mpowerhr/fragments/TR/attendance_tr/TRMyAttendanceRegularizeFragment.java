/*
 * Lets the user regularize one attendance day. onCreateView reads the reason list and the remarks
 * rule from the fragment arguments, fills the reason spinner, and sends taps on the three picker
 * fields and both buttons to onClick. The date and time fields are filled only through picker
 * dialogs. Submit runs validateFields, asks for confirmation and then calls submitRegularization,
 * which queues a Volley POST while a progress dialog shows. The reply is sorted by status into a
 * snackbar, an alert or a return to the attendance screen, and every listener first hides the
 * loader.
 */
package com.ixrano.mpowerhr.fragments.TR.attendance_tr;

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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Regularizing one attendance day in the TR flow. Besides the date and the in and out times, the
 * user picks a reason from the list TRMyAttendanceLoginFragment passes ("ReasonList") and writes
 * remarks, which are required when "ReasonReq" is "Y". After a save or a cancel it returns to
 * TRMyAttendanceLoginFragment.
 */
public class TRMyAttendanceRegularizeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * The three picker fields are filled only from dialogs in onClick. etRemarks is typed freely
     * and is required only when reasonReq is "Y".
     */
    public EditText txtAttendanceDate, txtIntime, txtOutTime, etRemarks;
    public Spinner spinnerReason;
    /**
     * Created by the first showLoader and reused for later submits; hideLoader and onDestroyView
     * dismiss it.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Starts empty, so the spinner loop in onCreateView and onItemSelected still work when no
     * "ReasonList" argument arrives.
     */
    public ArrayList<GeneralDropdownAttendanceTR> reasonArrayList = new ArrayList<>();
    /**
     * Only the exact value "Y" makes remarks required. The default "" or any other value leaves
     * them optional.
     */
    public String reasonReq = "";
    /**
     * The remarks_id of the chosen reason. It stays "" until the spinner reports a selection.
     */
    public String selectedReasonId = "";
    public static String WEB_SERVICE_URL = "https://m.attendance-api.example/index.php/api/smartApp/regularize_attendance";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the loader does not remain on screen after the fragment's view is gone
        // while a request is still pending.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onClick(final View v) {

        // Get Current Date
        final Calendar c = Calendar.getInstance();
        // Today's date and the current time are read on every tap and seed whichever picker opens,
        // so a dialog starts at now and not at the field's current text.
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        // Get current time
        final Calendar ch = Calendar.getInstance();
        int mHour = ch.get(Calendar.HOUR_OF_DAY);
        int mMinute = ch.get(Calendar.MINUTE);

        // Any exception from a picker or dialog is caught below and dropped, so a failing tap just
        // does nothing visible.
        try {
            switch (v.getId()) {
                case R.id.btnSubmit:

                    // When a check fails nothing is sent; validateFields has already marked the
                    // field red and shown its alert.
                    if (validateFields()) {
                        AlertDialog.Builder alertDialogBuilder = null;

                        if (Build.VERSION.SDK_INT >= 21) {
                            alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        }

                        alertDialogBuilder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit for Regularization ?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only Yes sends the form. No has a null listener, so it
                                        // closes the dialog and leaves the fields as they are.
                                        submitRegularization();
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;

                case R.id.btnCancel:
                    // The pop is queued before this commit, so the form's entry is removed and the
                    // attendance screen takes its place on the back stack.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentManager.popBackStack();
                    fragmentTransaction.replace(R.id.container, new TRMyAttendanceLoginFragment());
                    fragmentTransaction.addToBackStack("attendance").commit();
                    break;

                case R.id.txtFromDate:
                    DatePickerDialog datePickerDialog = null;
                    // The themed dialog is used only on API 21 and above; older versions get the
                    // default look.
                    if (Build.VERSION.SDK_INT >= 21) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                // d/M/yyyy, as the twin screen and compareDates use it.
                                txtAttendanceDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                    } else {
                        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, hence the + 1. Day 5 with monthOfYear
                                // 2 is written as 5/3/ followed by the year, with no zero padding.
                                txtAttendanceDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                    }
                    datePickerDialog.setTitle("Select date");
                    datePickerDialog.show();
                    break;

                case R.id.txtToDate:
                    // A 24-hour picker (the last argument is true) that fills the in-time field.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                            // Both parts are zero-padded to two digits, so 9 h 5 min becomes
                            // "09:05".
                            txtIntime.setText(String.format("%02d:%02d", hourOfDay, minute));
                        }
                    }, mHour, mMinute, true);

                    timePickerDialog.setTitle("Select Time");
                    timePickerDialog.show();
                    break;

                case R.id.txtReason:
                    // Same as the in-time picker, but the result goes to the out-time field.
                    TimePickerDialog timePickerDialog2 = new TimePickerDialog(getActivity(), R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                            txtOutTime.setText(String.format("%02d:%02d", hourOfDay, minute));
                        }
                    }, mHour, mMinute, true);

                    timePickerDialog2.setTitle("Select Time");
                    timePickerDialog2.show();
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A position outside reasonArrayList throws inside the try, and the previous id is kept.
        try {
            // The spinner was filled from reasonArrayList in the same order.
            selectedReasonId = reasonArrayList.get(position).getRemarks_id();
        } catch (Exception e) {
        }
    }

    /**
     * selectedReasonId keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void showLoader() {
        // Built only on the first call, so repeated submits reuse one dialog and its cancel
        // listener.
        if (progressDialog == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage("Loading ...");
            progressDialog.setIndeterminate(false);
            // Back or an outside tap only hides the loader. The request stays queued, and its
            // listeners still run hideLoader when it ends.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // After a cancel, a snackbar appears only when no network is available.
                    if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                        GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), getView());
                    }
                }
            });
        }
        progressDialog.show();
    }

    private void hideLoader() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showStatusMessage(String message, String msgType) {
        // "error" gives the system delete icon and any other msgType gives the check mark. In this
        // class it is only called with "error".
        Integer iconToShow = msgType.equals("error") ? android.R.drawable.ic_delete : R.drawable.ic_checkbox_checked;

        AlertDialog.Builder alertDialogBuilder = null;
        if (Build.VERSION.SDK_INT >= 21) {
            alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(getActivity());
        }
        alertDialogBuilder.setIcon(iconToShow)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Queues the POST and then shows the loader. Both listeners start by hiding it, so it stays up
     * until Volley returns a reply or an error.
     */
    private void submitRegularization() {
        try {
            // Read once here, so edits made while the request is in flight are not sent.
            final String attendanceDate = txtAttendanceDate.getText().toString();
            final String inTime = txtIntime.getText().toString();
            final String outTime = txtOutTime.getText().toString();
            final String remarks = etRemarks.getText().toString().trim();
            final String remarksId = selectedReasonId;

            StringRequest strRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hideLoader();
                            try {
                                // The status from isAuthenticated is lowercased before the switch,
                                // so "Success" and "SUCCESS" match too. Any status other than
                                // success, failed or unauthorized matches no case and only hides
                                // the loader.
                                String responseStatus = GeneralFunctions.isAuthenticated(response);
                                switch (responseStatus.toLowerCase()) {
                                    case "success":
                                        // Status success alone is not enough. The record counts as
                                        // saved only when the JSON "message" field equals
                                        // "success", ignoring case; otherwise a retry snackbar
                                        // appears. A missing or non-string message throws, and the
                                        // catch drops it.
                                        JSONObject mainObject = new JSONObject(response);
                                        String message = (String) mainObject.get("message");
                                        if (message.equalsIgnoreCase("success")) {
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                            // Same back-stack swap as Cancel, so after a save the
                                            // user lands on the attendance screen.
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            fragmentManager.popBackStack();
                                            fragmentTransaction.replace(R.id.container, new TRMyAttendanceLoginFragment());
                                            fragmentTransaction.addToBackStack("attendance").commit();
                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;

                                    case "failed":
                                    case "unauthorized":
                                        // When getResponseStatus returns text, it is shown
                                        // upper-cased in an alert; otherwise a credentials
                                        // snackbar is shown.
                                        String failureMessage = GeneralFunctions.getResponseStatus(response);
                                        if (null != failureMessage) {
                                            GeneralFunctions.showAlert(getActivity(), failureMessage.toUpperCase());
                                        } else {
                                            GeneralFunctions.showSnackbar("Invalid credentials, please try again.", getView());
                                        }
                                        break;
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        hideLoader();
                        // networkResponse is null when no HTTP reply arrived; a retry message is shown then.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                            return;
                        }
                        // With an HTTP reply, the error body is decoded as UTF-8. Only a "failed"
                        // status produces a message; any other status shows nothing beyond hiding
                        // the loader.
                        String response = new String(error.networkResponse.data, "utf-8");
                        if (GeneralFunctions.isAuthenticated(response).equalsIgnoreCase("failed")) {
                            String failureMessage = GeneralFunctions.getResponseStatus(response);
                            if (null != failureMessage) {
                                showStatusMessage(failureMessage, "error");
                            } else {
                                GeneralFunctions.showSnackbar("Invalid credentials, please try again.", getView());
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }) {
                // Volley calls this when it builds the body, after submitRegularization has
                // returned. The form values come from the final locals captured at submit time,
                // while the session values are read from MySession at that later moment.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    // paramN carries the getSha2Hash result of the aes_decrypt result of the
                    // stored unique id.
                    String encryptedUserName = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    params.put("expirydate", mySession.getPasswordExpiryDate());
                    params.put("attendance_date", attendanceDate);
                    params.put("in_time", inTime);
                    params.put("out_time", outTime);
                    // Sent as "" when the spinner has never reported a selection.
                    params.put("remarks_id", remarksId);
                    params.put("remarks", remarks);
                    params.put("paramN", encryptedUserName);
                    params.put("platform", "ANDROID");
                    params.put("version", "5");
                    return params;
                }
            };

            // Sent once, with no retry, so a slow reply never submits the day twice.
            strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // getInstance keeps only the application context, so the queue does not hold on to
            // this fragment's activity.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(strRequest);
            showLoader();
        } catch (Exception ex) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the activity title on each view creation, so it changes back when this screen
        // returns.
        getActivity().setTitle(getResources().getString(R.string.regularize_attendance));

        View layout = inflater.inflate(R.layout.fragment_t_r_my_attendance_regularize, container, false);

        try {
            Bundle args = getArguments();
            if (args != null) {
                // Only a non-null Serializable replaces the empty default list. A missing
                // "ReasonReq" becomes "", so remarks are optional.
                if (args.getSerializable("ReasonList") != null) {
                    reasonArrayList = (ArrayList<GeneralDropdownAttendanceTR>) args.getSerializable("ReasonList");
                }
                reasonReq = args.getString("ReasonReq", "");
            }
            // Same ids as the twin's layout: txtFromDate holds the date, txtToDate the in time and
            // txtReason the out time.
            txtAttendanceDate = (EditText) layout.findViewById(R.id.txtFromDate);
            txtIntime = (EditText) layout.findViewById(R.id.txtToDate);
            txtOutTime = (EditText) layout.findViewById(R.id.txtReason);
            etRemarks = (EditText) layout.findViewById(R.id.etRemarks);
            spinnerReason = (Spinner) layout.findViewById(R.id.spinnerReason);

            List<DropdownList> reasonList = new ArrayList<>();
            for (int i = 0; i < reasonArrayList.size(); i++) {
                // The DropdownList ids count from 1 while spinner positions count from 0.
                // onItemSelected indexes reasonArrayList by position and does not use this id.
                reasonList.add(new DropdownList(i + 1, reasonArrayList.get(i).getDescription(), reasonArrayList.get(i).getRemarks_id()));
            }
            ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, reasonList);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerReason.setAdapter(adapter);
            spinnerReason.setOnItemSelectedListener(this);

            // Tapping a date or time field opens its picker in onClick instead of the keyboard
            // flow.
            txtAttendanceDate.setOnClickListener(this);
            txtIntime.setOnClickListener(this);
            txtOutTime.setOnClickListener(this);
            layout.findViewById(R.id.btnSubmit).setOnClickListener(this);
            layout.findViewById(R.id.btnCancel).setOnClickListener(this);
        } catch (Exception ex) {
        }
        // Forces the inflated layout to fill the container whatever the layout file declares.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * Checks run in order and stop at the first failure, so only one field is marked red and one
     * alert is shown per attempt.
     */
    private boolean validateFields() {
        boolean isValid = false;

        // Today's date as zero-padded dd/MM/yyyy, given to compareDates as the upper limit.
        String todaysDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());

        // All four fields are reset to grey first, so a red mark from an earlier failed attempt is
        // cleared.
        txtAttendanceDate.setBackgroundResource(R.drawable.grey_border);
        txtIntime.setBackgroundResource(R.drawable.grey_border);
        txtOutTime.setBackgroundResource(R.drawable.grey_border);
        etRemarks.setBackgroundResource(R.drawable.grey_border);

        if (txtAttendanceDate.getText().length() == 0) {
            txtAttendanceDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the date");
        } else if (!GeneralFunctions.compareDates(txtAttendanceDate.getText().toString(), todaysDate)) {
            txtAttendanceDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Date cannot be greater than today");
        } else if (txtIntime.getText().length() == 0) {
            txtAttendanceDate.setBackgroundResource(R.drawable.grey_border);
            txtIntime.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the in time");
        } else if (txtOutTime.getText().length() == 0) {
            txtIntime.setBackgroundResource(R.drawable.grey_border);
            txtOutTime.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the out time");
        } else if (reasonReq.equals("Y") && etRemarks.getText().toString().trim().length() == 0) {
            txtIntime.setBackgroundResource(R.drawable.grey_border);
            txtOutTime.setBackgroundResource(R.drawable.grey_border);
            etRemarks.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the remarks");
        } else {
            isValid = true;
        }
        return isValid;
    }
}
