/*
 * Shows a form for requesting attendance regularization: a date, an in time and an out time picked
 * through dialogs, plus two spinners filled with fixed entries. onCreateView binds the fields and
 * routes every click to onClick. onClick opens date or 24-hour time pickers, returns to
 * MyTimesheetDashboard on cancel, or runs validateFields and a Yes/No confirmation before
 * submitRegularization. That method posts the three field values with session data through the
 * shared Volley queue and shows a shared progress dialog until a listener hides it, and a success
 * reply again swaps the form for the dashboard.
 */
package com.ixrano.mpowerhr.fragments.leave;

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
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyTimesheetAddFragment extends Fragment implements View.OnClickListener {

    /**
     * Bound in onCreateView to views whose ids differ from the field names: txtIntime is the view
     * with id txtToDate and txtOutTime is the view with id txtReason, and onClick and
     * submitRegularization use those ids for the times.
     */
    public EditText txtAttendanceDate, txtIntime, txtOutTime;
    /**
     * Both spinners get the same adapter in onCreateView, so they show the same two fixed entries.
     */
    public Spinner spinner = null, spinnerTask = null;
    /**
     * POST endpoint used by submitRegularization; being static, it is shared by every instance of
     * the fragment.
     */
    public static String WEB_SERVICE_URL = "https://m.hr-service.example/index.php/api/smartApp/regularize_attendance";
    /**
     * Stays null until the first showLoader call, which is why hideLoader and onDestroyView check
     * for null before touching it.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Dismisses only when the dialog exists and is showing, so the repeated calls in the response
     * branches have no further effect.
     */
    private void hideLoader() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Builds the dialog once, themed on API 21 and above, and then shows it; later calls show the
     * same instance again.
     */
    private void showLoader() {
        if (progressDialog == null) {
            if (Build.VERSION.SDK_INT >= 21)
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            else
                progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            // Cancelling the loader by back or outside tap does not cancel the request; the
            // snackbar appears only when GeneralFunctions reports no network.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if(!GeneralFunctions.isNetworkAvailable(getActivity()))
                        GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), getView());
                }
            });
        }
        progressDialog.show();
    }
    /**
     * Shows a one-button dialog whose icon depends on status: exactly "error" picks the system
     * delete icon, and any other value picks the checked checkbox. The error listener uses it for
     * server messages, and OK only closes the dialog.
     */
    private void showStatusMessage(String message, String status) {

        Integer icon = status.equals("error") ? android.R.drawable.ic_delete : R.drawable.ic_checkbox_checked;
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21)
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        else
            builder = new AlertDialog.Builder(getActivity());

        builder.setIcon(icon)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("My Timesheet");
        View v = inflater.inflate(R.layout.fragment_timesheet_add, container, false);
        // Any failure while binding views is swallowed, so the inflated layout is still returned
        // even if a field stays unbound.
        try {
            this.getArguments();
            txtAttendanceDate = (EditText) v.findViewById(R.id.txtFromDate);
            txtIntime = (EditText) v.findViewById(R.id.txtToDate);
            txtOutTime = (EditText) v.findViewById(R.id.txtReason);
            // All five clickable views share this fragment as listener, and onClick tells them
            // apart by view id.
            txtAttendanceDate.setOnClickListener(MyTimesheetAddFragment.this);
            txtIntime.setOnClickListener(MyTimesheetAddFragment.this);
            txtOutTime.setOnClickListener(MyTimesheetAddFragment.this);
            View btnSubmit = v.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(MyTimesheetAddFragment.this);
            View btnCancel = v.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(MyTimesheetAddFragment.this);
            ArrayList<String> objectList = new ArrayList<>();
            objectList.add("Code: W234R");
            objectList.add("Setup Project interface W1");
            spinner = (Spinner) v.findViewById(R.id.ddlProject);
            spinnerTask = (Spinner) v.findViewById(R.id.ddlTask);
            // One adapter over the two fixed strings backs both spinners, with dropdown_item used
            // for both the closed and the open layout.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), R.layout.dropdown_item, objectList);
            dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(dataAdapter);
            spinnerTask.setAdapter(dataAdapter);

        } catch (Exception e) {
            // Do nothing
        }
        // Forces the root view to fill its parent in both directions.
        v.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the progress dialog from staying up after the fragment's view is
        // torn down, for example when the user leaves before a reply arrives.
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
    public void onClick(View v) {
        // Current date and time are read on every click and serve only as the initial values of
        // whichever picker opens.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        final Calendar hours = Calendar.getInstance();
        int hour = hours.get(Calendar.HOUR_OF_DAY);
        int minute = hours.get(Calendar.MINUTE);

        try {
            DatePickerDialog datePickerDialog;
            TimePickerDialog timePicker;
            // Any exception inside these branches is swallowed by the surrounding catch, so a
            // failed step leaves the screen as it was.
            switch (v.getId()) {
                case R.id.btnCancel:
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transactions = fragmentManager.beginTransaction();
                    // popBackStack and commit are both queued, so the pop runs before the replace;
                    // the dashboard then takes the container under an unnamed back stack entry.
                    fragmentManager.popBackStack();
                    MyTimesheetDashboard fragment2 = new MyTimesheetDashboard();
                    transactions.replace(R.id.container, fragment2);
                    transactions.addToBackStack(null);
                    transactions.commit();
                break;
                case R.id.btnSubmit:
                    // The confirmation appears only when validateFields passes; No has no listener
                    // and just closes the dialog, while Yes starts the request.
                    if (validateFields()) {
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= 21)
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        else
                            builder = new AlertDialog.Builder(getActivity());

                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit for Regularization ?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitRegularization();
                                    }
                                })
                                .setNegativeButton("No", null).show();
                    }
                    break;
                case R.id.txtFromDate:
                    // The clicked view is itself txtFromDate, so findViewById on it returns that
                    // same view, which the date listener then fills.
                    final EditText txtFromDate = (EditText) v.findViewById(R.id.txtFromDate);
                    // date select
                    if (Build.VERSION.SDK_INT >= 21)
                        datePickerDialog = new DatePickerDialog(this.getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, hence the +1; the text is unpadded,
                                // so dayOfMonth 5 and monthOfYear 2 give 5/3/ followed by the
                                // year.
                                txtFromDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, year, month, day);
                    else
                        datePickerDialog = new DatePickerDialog(this.getActivity(), new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                txtFromDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, year, month, day);
                    datePickerDialog.setTitle("Select date");
                    datePickerDialog.show();
                    break;
                case R.id.txtReason:
                    // Opens a 24-hour picker starting at the current time and writes the choice to
                    // txtOutTime, the view with id txtReason; this case uses MyDialogTheme on
                    // every API level.
                    timePicker = new TimePickerDialog(getActivity(), R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // %02d pads both parts, so hour 9 and minute 5 become 09:05.
                            txtOutTime.setText(String.format("%02d:%02d",hourOfDay, minute));
                        }
                    }, hour, minute, true);//Yes 24 hour time
                    timePicker.setTitle("Select Time");
                    timePicker.show();
                    break;
                case R.id.txtToDate:
                    // Same picker as the out-time case, but the result goes to txtIntime, the view
                    // with id txtToDate.
                    timePicker = new TimePickerDialog(getActivity(), R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            txtIntime.setText(String.format("%02d:%02d",hourOfDay, minute));
                        }
                    }, hour, minute, true);
                    timePicker.setTitle("Select Time");
                    timePicker.show();
                    break;
            }

        } catch (Exception e) {

        }
    }


    private void submitRegularization() {
        try {
            // Values are read once here and captured as finals, so getParams sends what the fields
            // held when Yes was tapped, not any later edits.
            final EditText txtFromDate = (EditText) getView().findViewById(R.id.txtFromDate);
            final EditText txtToDate = (EditText) getView().findViewById(R.id.txtToDate);
            final EditText txtReason = (EditText) getView().findViewById(R.id.txtReason);
            final String strSendDate = txtFromDate.getText().toString();
            // strFromDate holds the in-time text and strReason the out-time text; they are sent as
            // in_time and out_time.
            final String strFromDate = txtToDate.getText().toString();
            final String strReason = txtReason.getText().toString();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The loader is hidden first, so every outcome, including a status that
                    // matches none of the cases, ends with it dismissed.
                    hideLoader();
                    try {
                        String strValue = GeneralFunctions.isAuthenticated(response);
                        // isAuthenticated yields a status word that is compared in lower case; a
                        // value other than the three cases below shows no message at all.
                        switch (strValue.toLowerCase()) {
                            case "success": {
                                // On success the body is parsed again, and its message field must
                                // also equal success, ignoring case, before the save is reported
                                // and the form is replaced by the dashboard.
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = (String) jsonObject.get("message");
                                if (msg.equalsIgnoreCase("success")) {
                                    GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction transactions = fragmentManager.beginTransaction();
                                    fragmentManager.popBackStack();
                                    MyTimesheetDashboard fragment2 = new MyTimesheetDashboard();
                                    transactions.replace(R.id.container, fragment2);
                                    // Unlike the cancel path, this back stack entry is named
                                    // timesheet.
                                    transactions.addToBackStack("timesheet");
                                    transactions.commit();
                                } else
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                break;
                            }
                            // Shows the server's own text from getResponseStatus when it returns
                            // one, else a fixed credentials message; the unauthorized case below
                            // does the same.
                            case "failed": {
                                hideLoader();
                                String responseMessage = GeneralFunctions.getResponseStatus(response);
                                if (responseMessage != null) {
                                    hideLoader();
                                    GeneralFunctions.showSnackbar(responseMessage, getView());
                                } else
                                    GeneralFunctions.showSnackbar("Invalid credentials, please try again.", getView());
                                break;
                            }
                            case "unauthorized": {
                                hideLoader();
                                String responseMessage = GeneralFunctions.getResponseStatus(response);
                                if (responseMessage != null) {
                                    hideLoader();
                                    GeneralFunctions.showSnackbar(responseMessage, getView());
                                } else
                                    GeneralFunctions.showSnackbar("Invalid credentials, please try again.", getView());
                                break;
                            }
                        }
                    } catch (Exception e) {

                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        hideLoader();
                        // networkResponse is null when no reply arrived, for example on a timeout.
                        // The no-internet message is then shown after the loader is dismissed.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(getView(), getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8, and only a failed status gets a
                        // reaction: an error dialog when the server supplied a message, otherwise
                        // a snackbar.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        String strValue = GeneralFunctions.isAuthenticated(responseBody);
                        if (strValue.equalsIgnoreCase("failed")) {
                            String responseMessage = GeneralFunctions.getResponseStatus(responseBody);
                            if (responseMessage != null) {
                                hideLoader();
                                showStatusMessage(responseMessage, "error");
                            } else
                                GeneralFunctions.showSnackbar("Invalid credentials, please try again.", getView());
                        }

                    } catch (Exception e) {

                    }
                }

            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    String strParamHash = "";
                    // paramN is derived in two steps: the session unique id goes through
                    // aes_decrypt, then getSha2Hash; the raw unique id is also sent on its own as
                    // userid.
                    strParamHash = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
                    strParamHash = GeneralFunctions.getSha2Hash(strParamHash);
                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    params.put("expirydate", mySession.getPasswordExpiryDate());
                    params.put("attendance_date", strSendDate);
                    params.put("in_time", strFromDate);
                    params.put("out_time", strReason);
                    params.put("paramN", strParamHash);
                    params.put("version", "5");
                    return params;
                }
            };
            // A 30000 ms timeout with zero retries gives a slow server one attempt before the
            // error listener runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown after queuing, and both listeners dismiss it through hideLoader.
            showLoader();
        } catch (Exception e) {

        }
    }
    /**
     * Checks the fields in order and stops at the first failure, so only one alert appears per
     * tap. Every border is reset to grey first, so only the failing field is marked red.
     */
    private boolean validateFields(){
        Calendar c = Calendar.getInstance();
        // Today is formatted as dd/MM/yyyy with two-digit day and month and passed to compareDates
        // with the entered text; a false result raises the future-date alert.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = df.format(c.getTime());
        boolean isValid = false;
        txtAttendanceDate.setBackgroundResource(R.drawable.grey_border);
        txtIntime.setBackgroundResource(R.drawable.grey_border);
        txtOutTime.setBackgroundResource(R.drawable.grey_border);
        if (txtAttendanceDate.getText().length() == 0) {
            txtAttendanceDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the date");
        } else if(!GeneralFunctions.compareDates(txtAttendanceDate.getText().toString(),formattedDate)) {
            txtAttendanceDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Date cannot be greater than today");
        } else if (txtIntime.getText().length() == 0) {
            txtAttendanceDate.setBackgroundResource(R.drawable.grey_border);
            txtIntime.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the in time");
        }  else if (txtOutTime.getText().length() == 0) {
            txtIntime.setBackgroundResource(R.drawable.grey_border);
            txtOutTime.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the out time");
        } else
            isValid = true;
        return isValid;
    }
}
