/*
 * Lets the user pick an attendance date, an in time and an out time, and post them as a
 * regularization request. onCreateView makes this fragment the click listener for the three
 * EditTexts and both buttons. onClick dispatches on view id: it opens a date picker or a 24-hour
 * time picker, cancels back to MyAttendanceLogin, or validates the fields and asks for
 * confirmation. After confirmation, submitRegularization reads the fields and queues a Volley POST
 * to WEB_SERVICE_URL carrying session values. It then shows one shared progress dialog, which the
 * response or error listener hides before reporting the outcome.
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
import android.widget.DatePicker;
import android.widget.EditText;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyAttendanceRegularizeFragment extends Fragment implements View.OnClickListener {

    /**
     * Bound in onCreateView. The layout id txtFromDate holds the date, txtToDate the in time and
     * txtReason the out time. validateFields and the time picker callbacks use these references.
     */
    public EditText txtAttendanceDate,txtIntime,txtOutTime;
    /**
     * Created lazily by showLoader and then reused for every later request, so at most one loader
     * dialog exists per fragment instance.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Endpoint for the regularization POST built in submitRegularization.
     */
    public static String WEB_SERVICE_URL = "https://mobile.example/index.php/api/smartApp/regularize_attendance";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Dismisses a loader that is still showing when the view goes away, so no dialog stays
     * attached after its content is torn down.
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

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    /**
     * Single handler for every clickable view wired in onCreateView; the view id selects the
     * action.
     */
    @Override
    public void onClick(final View v) {

        // Get Current Date
        final Calendar c = Calendar.getInstance();
        // Today's date seeds the date picker each time it opens; these values are read fresh on
        // every click.
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        // Get current time
        final Calendar ch = Calendar.getInstance();
        // Current hour and minute are the default for both time pickers.
        int mHour = ch.get(Calendar.HOUR_OF_DAY);
        int mMinute = ch.get(Calendar.MINUTE);


        try {
            switch (v.getId()) {
                case R.id.btnSubmit:

                    // The confirmation dialog appears only when validateFields returns true;
                    // otherwise validateFields has already marked the field and shown its alert.
                    if(validateFields()) {
                        AlertDialog.Builder alertDialogBuilder = null;

                        // On API 21 and above the dialog uses MyDialogTheme; older versions fall
                        // back to the default theme. The loader and status dialogs use the same
                        // rule.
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
                                        // The request is sent only after the user taps Yes. No
                                        // dismisses the dialog and does nothing else.
                                        submitRegularization();
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;

                // Cancel pops the current back stack entry and replaces the container with
                // MyAttendanceLogin, recording that change on the back stack with no name.
                case R.id.btnCancel:
                    FragmentManager fragmentManager8 = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransition8 = fragmentManager8.beginTransaction();
                    fragmentManager8.popBackStack();
                    fragmentTransition8.replace(R.id .container, new MyAttendanceLogin());
                    fragmentTransition8.addToBackStack(null).commit();
                    break;

                // The clicked view is itself the date field, so the picker result is written back
                // into it.
                case R.id.txtFromDate:
                    //the view to be updated
                    final EditText txtFromDate = (EditText) v.findViewById(R.id.txtFromDate);

                    //displays datepicker to select the attendance date
                    DatePickerDialog datePickerDialog = null;
                    if (Build.VERSION.SDK_INT >= 21) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so 1 is added. Picking 5 March writes
                                // "5/3/" followed by the year, with no zero padding.
                                txtFromDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                    } else {
                        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                txtFromDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                    }
                    datePickerDialog.setTitle("Select date");
                    datePickerDialog.show();
                    break;

                // This id belongs to the in-time field, and its picker writes into txtIntime.
                case R.id.txtToDate:

                    TimePickerDialog timePickerDialog = null;
                    // The time picker always uses MyDialogTheme with no SDK check. The final true
                    // selects 24-hour mode.
                    timePickerDialog = new TimePickerDialog(getActivity(), R.style.MyDialogTheme,new TimePickerDialog.OnTimeSetListener(){
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                            // The result is zero-padded to HH:mm, so hour 9 and minute 5 become
                            // "09:05".
                            txtIntime.setText(String.format("%02d:%02d", hourOfDay, minute));
                        }
                    }, mHour, mMinute, true);

                    timePickerDialog.setTitle("Select Time");
                    timePickerDialog.show();
                    break;

                // This id belongs to the out-time field, and its picker writes into txtOutTime the
                // same way.
                case R.id.txtReason:

                    TimePickerDialog timePickerDialog2 = null;
                    timePickerDialog2 = new TimePickerDialog(getActivity(), R.style.MyDialogTheme,new TimePickerDialog.OnTimeSetListener(){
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
        }catch(Exception ex) { }
    }

    /**
     * Shows the loader, building it only on the first call. Tapping outside or pressing back
     * cancels it because it is cancelable.
     */
    private void showLoader() {

        if(progressDialog == null) {

            if (Build.VERSION.SDK_INT >= 21) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            progressDialog.setMessage("Loading ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // On cancel, a snackbar appears only when isNetworkAvailable reports no
                    // connection. The queued request is not touched here.
                    if (! GeneralFunctions.isNetworkAvailable(getActivity())) {
                        GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), getView());
                    }

                }
            });
        }

        progressDialog.show();
    }

    /**
     * Safe to call repeatedly; it dismisses only when the dialog exists and is showing.
     */
    private void hideLoader() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a one-button Status dialog. msgType "error" selects the system delete icon; any other
     * value selects the checkbox icon. The OK button only closes the dialog.
     */
    private void showStatusMessage(String message, String msgType) {

        Integer iconToShow;

        if (msgType.equals("error")) {
            iconToShow = android.R.drawable.ic_delete;
        } else {
            iconToShow = R.drawable.ic_checkbox_checked;
        }

        AlertDialog.Builder alertDialogBuilder = null;
        if (Build.VERSION.SDK_INT >= 21) {
            alertDialogBuilder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(getActivity());
        }

        alertDialogBuilder.setIcon(iconToShow)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();

    }

    /**
     * Builds and queues the POST, then shows the loader. Volley delivers its callbacks on the main
     * thread after this method returns, so the loader is already visible when a listener hides it.
     */
    private void submitRegularization() {

        try
        {

            // The three values are read once here as final strings, so getParams sends what the
            // fields held at submit time.
            final String attendanceDate = ((EditText) getView().findViewById(R.id.txtFromDate)).getText().toString();  //user input
            final String inTime = ((EditText) getView().findViewById(R.id.txtToDate)).getText().toString();
            final String outTime = ((EditText) getView().findViewById(R.id.txtReason)).getText().toString();

            StringRequest strRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The loader is hidden first, whatever the outcome.
                            hideLoader();

                            try {

                                // isAuthenticated reduces the raw response to a status word. After
                                // lowercasing, only "success", "failed" and "unauthorized" lead to
                                // any action.
                                String responseStatus = GeneralFunctions.isAuthenticated(response);

                                switch (responseStatus.toLowerCase()) {

                                    case "success":

                                        JSONObject mainObject = new JSONObject(response);
                                        // Even with a success status, the record counts as saved
                                        // only when the JSON "message" field equals "success",
                                        // ignoring case.
                                        String message = (String) mainObject.get("message");

                                        if (message.equalsIgnoreCase("success")) {

                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());

                                            // After saving, the back stack entry is popped and
                                            // MyAttendanceLogin replaces this fragment under the
                                            // back stack name "attendance".
                                            FragmentManager fragmentManager8 = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransition8 = fragmentManager8.beginTransaction();
                                            fragmentManager8.popBackStack();
                                            fragmentTransition8.replace(R.id.container, new MyAttendanceLogin());
                                            fragmentTransition8.addToBackStack("attendance").commit();

                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;

                                    case "failed":
                                    case "unauthorized":
                                        hideLoader();
                                        // The server's failure text is shown in upper case in an
                                        // alert when getResponseStatus returns one; otherwise a
                                        // generic credentials snackbar appears.
                                        String failureMessage = GeneralFunctions.getResponseStatus(response);

                                        if (null != failureMessage) {
                                            hideLoader();
                                            GeneralFunctions.showAlert(getActivity(), failureMessage.toUpperCase());
                                        } else {
                                            GeneralFunctions.showSnackbar( "Invalid credentials, please try again.", getView());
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

                        // networkResponse is null when no HTTP reply arrived, such as on a timeout
                        // or no connection; the no-internet message is then shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(getView(), getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // With an HTTP reply present, its body is decoded as UTF-8 and run through
                        // the same status check. Only "failed" produces a message, as an error
                        // status dialog or a credentials snackbar.
                        String response = new String(((VolleyError) error).networkResponse.data, "utf-8");
                        String responseStatus = GeneralFunctions.isAuthenticated(response);

                        if (responseStatus.equalsIgnoreCase("failed")) {
                            String failureMessage = GeneralFunctions.getResponseStatus(response);

                            if (null != failureMessage) {
                                hideLoader();
                                showStatusMessage(failureMessage, "error");
                            } else {
                                GeneralFunctions.showSnackbar( "Invalid credentials, please try again.", getView());
                            }
                        }

                    } catch (Exception ex) {
                    }

                }
            }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());

                    // "paramN" carries the getSha2Hash result of aes_decrypt applied to the
                    // session unique id. "userid" carries the unique id as stored.
                    String encryptedUserName = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    params.put("expirydate", mySession.getPasswordExpiryDate());
                    params.put("attendance_date",attendanceDate);
                    params.put("in_time", inTime);
                    params.put("out_time", outTime);
                    params.put("paramN", encryptedUserName);
                    params.put("version", "5");
                    return params;
                }
            };

            // 30 second timeout with zero retries, so each submit makes exactly one attempt.
            strRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request goes onto the app-wide queue from VolleySingleton, built from the
            // activity's base context.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(strRequest);

            showLoader();

        } catch (Exception ex) {
        }
    }

    /**
     * Sets the activity title, inflates the form and wires all five clickable views to onClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //set the page-title
        getActivity().setTitle(getResources().getString(R.string.regularize_attendance));

        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_regularize_attendance, container, false);

        try {
            //get passed params (Bundle)
            Bundle args = getArguments();
            txtAttendanceDate = (EditText)layout.findViewById(R.id.txtFromDate);
            txtIntime = (EditText)layout.findViewById(R.id.txtToDate);
            txtOutTime = (EditText)layout.findViewById(R.id.txtReason);

            // The EditTexts act as tap targets that open pickers. Their text is set by the picker
            // callbacks.
            txtAttendanceDate.setOnClickListener(this);
            txtIntime.setOnClickListener(this);
            txtOutTime.setOnClickListener(this);
            layout.findViewById(R.id.btnSubmit).setOnClickListener(this);
            layout.findViewById(R.id.btnCancel).setOnClickListener(this);

        } catch (Exception ex) {
            //For exception handling do nothing
        }
        // Forces the root view to fill its parent in both directions.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * Returns true only when every check passes. Checks run in a fixed order, and the first
     * failure marks its field red and shows one alert, so at most one message appears per attempt.
     */
    private boolean validateFields() {

        boolean isValid = false;

        /*Get today's date*/
        Calendar calendar = Calendar.getInstance();
        // Today's date uses zero-padded dd/MM/yyyy as the second argument to compareDates.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String todaysDate = df.format(calendar.getTime());

        // Every border is reset to grey first, so a field flagged on an earlier attempt is cleared
        // once it passes.
        txtAttendanceDate.setBackgroundResource(R.drawable.grey_border);
        txtIntime.setBackgroundResource(R.drawable.grey_border);
        txtOutTime.setBackgroundResource(R.drawable.grey_border);

        if (txtAttendanceDate.getText().length() == 0) {

            txtAttendanceDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the date");

        } else if (! GeneralFunctions.compareDates(txtAttendanceDate.getText().toString(), todaysDate)) {

            txtAttendanceDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Date cannot be greater than today");

        } else if (txtIntime.getText().length() == 0) {

            // Reaching this branch means the date passed, so its border is grey and only the
            // in-time field is marked.
            txtAttendanceDate.setBackgroundResource(R.drawable.grey_border);
            txtIntime.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the in time");

        } else if (txtOutTime.getText().length() == 0) {

            // The in time passed here, so its border is cleared; the date border was reset
            // above.
            txtIntime.setBackgroundResource(R.drawable.grey_border);
            txtOutTime.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the out time");

        } else {
            isValid = true;
        }

        return isValid;
    }
}
