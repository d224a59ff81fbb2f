/*
 * Lets an employee apply for overtime against an assignment passed in under the "AssignedDetails"
 * argument. onCreateView shows the assignment's date and remarks and stores its hours in OTHour;
 * tapping the hours field opens a 24-hour time picker whose choice is kept only if it does not
 * exceed those hours. The apply button runs validateFields, asks for confirmation and checks the
 * network, then applySpecialShift posts the session values with the shown date and the entered
 * hours and remarks. On success the back stack is cleared and OverTimeDashboardFragment replaces
 * the container; other replies are shown as alerts or exception messages.
 */
package com.ixrano.mpowerhr.fragments.TR.overtime_tr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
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

/*
Employee Apply Overtime  Fragment
 */
public class EmployeeApplyOvertimeFragment extends Fragment implements View.OnClickListener {
    /**
     * A new dialog is created on each submit; the request callbacks and onDestroyView read this
     * field.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Being static, this URL is shared by every instance of the fragment.
     */
    public static String APPLY_OT_SERVICE_URL = "https://m.staffportal.example/index.php/api/overtime_tr/employee_ot_apply";
    public Activity activity;
    public TextView txtReason;
    public TextView txtOTDate;
    public EditText etOvertime, etOTRemarks;
    /**
     * Set from the arguments in onCreateView and only read there.
     */
    public OvertimeDashboardApplications overtimeDashboardApplications;
    /**
     * Assigned hours as a whole number; onTimeSet multiplies it by 60 to compare it with the
     * picked time in minutes.
     */
    public int OTHour;


    /**
     * Submits the overtime application. It must run after onCreateView, because getParams reads
     * txtOTDate, etOvertime and etOTRemarks, which are set there.
     */
    private void applySpecialShift(final View view) {
        // Loading progress bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The custom dialog style is applied only on Lollipop and later; older builds use the
            // default theme.
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            // Sending apply special shift details to server using volley
            StringRequest stringRequest = new StringRequest(Request.Method.POST, APPLY_OT_SERVICE_URL,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Getting authentication status from custom filter
                                String auth = GeneralFunctions.isAuthenticated(response);

                                // Lower-casing lets any capitalisation of the three statuses reach
                                // the same case.
                                switch (auth.toLowerCase()) {

                                    case "success":
                                        // Hiding progress bar on successful request
                                        GeneralFunctions.hideLoader(progressDialog);

                                        String status = GeneralFunctions.getResponseStatus(response);
                                        //Validating Exceptions
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            // A status listed in Config.EXCEPTTIONS is shown
                                            // upper-cased and the screen stays open, so the user
                                            // can retry.
                                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                        } else {
                                            // The server's status text is toasted before leaving
                                            // the screen.
                                            Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                                            FragmentManager fragmentManager = getFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            // Passing null with POP_BACK_STACK_INCLUSIVE pops
                                            // every entry on the back stack; the dashboard is then
                                            // added as the only new entry, so Back from it does
                                            // not reopen this form.
                                            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            Fragment overtimeDashboardFragment = new OverTimeDashboardFragment();
                                            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                            fragmentTransaction.replace(R.id.container, overtimeDashboardFragment);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.commit();
                                        }

                                        break;

                                    case "failed":
                                        // Hiding progress bar on request failure
                                        GeneralFunctions.hideLoader(progressDialog);

                                        // A failed reply shows the server's status text in an
                                        // alert and keeps the form open.
                                        String status1 = GeneralFunctions.getResponseStatus(response);
                                        //Showing alert
                                        GeneralFunctions.showAlert(getActivity(), status1);
                                        break;

                                    case "unauthorized":
                                        // Hiding progress bar on request failure
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                }

                            } catch (Exception e) {
                                // Any error while reading the reply hides the dialog and logs the
                                // cause, so the screen is not left blocked by the dialog.
                                GeneralFunctions.hideLoader(progressDialog);
                                Log.e("EmployeeApplyOvertime", "Error handling response", e);
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {

                        // Hiding progress bar on request error
                        GeneralFunctions.hideLoader(progressDialog);
                        // networkResponse exists only when the server sent an HTTP reply; on
                        // timeouts or lost connections it is null and a connection message is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 so the same status helpers used on
                        // success can read it.
                        String response = new String(error.networkResponse.data, "utf-8");

                        //Getting authentication status from custom filter
                        String auth = GeneralFunctions.isAuthenticated(response);

                        // Auth failure ends the handling before the exception status is checked,
                        // so only one message can be shown for one reply.
                        if (auth.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String status = GeneralFunctions.getResponseStatus(response);

                        //Validating Exceptions
                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                        }

                    } catch (Exception e) {
                    }
                }

            }) {
                // Sending apply special shift details as POST parameters
                @Override
                public Map<String, String> getParams() {
                    // Volley calls this while building the body, so the session is read and the
                    // fields are sampled then rather than when Yes was pressed.
                    Map<String, String> postMap = new HashMap<>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    // paramN is a SHA-2 hash of what aes_decrypt returns for the stored unique id,
                    // while userid sends the stored value unchanged.
                    final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
                    postMap.put("userid", session.getUniqueId());
                    postMap.put("username", session.getUserName());
                    postMap.put("passwd", session.getPassword());
                    postMap.put("expirydate", session.getPasswordExpiryDate());
                    postMap.put("paramN", paramN);
                    postMap.put("platform", "ANDROID");
                    postMap.put("version", "5");
                    // ot_date sends the text shown in txtOTDate, which is the value after
                    // GeneralFunctions.getDateFormat, not the raw date from the arguments.
                    postMap.put("ot_date", txtOTDate.getText().toString().trim());
                    // ot_hour sends the picker's padded text, for example "02:30".
                    postMap.put("ot_hour", etOvertime.getText().toString().trim());
                    postMap.put("ot_remarks", etOTRemarks.getText().toString().trim());
                    return postMap;
                }
            };

            //Setting request timeout to avoid SocketTimeoutException
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request for volley singleton
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

            // Showing progress bar on POST Request
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(final View view) {
        // The current time only seeds the picker's starting hour and minute; the other buttons
        // ignore it.
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        try {

            switch (view.getId()) {
                case R.id.btnApplyOT:
                    // The confirmation appears only when validation passes, and the network is
                    // checked only after Yes, so a connection lost while the dialog is open is
                    // still caught.
                    if (validateFields()) {
                        // The themed dialog builder is used only on Lollipop and later.
                        AlertDialog.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                ? new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                                : new AlertDialog.Builder(getActivity());
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage("Are you sure you want to apply?")
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialogInterface, int i) {
                                        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                        } else {
                                            applySpecialShift(view);
                                        }
                                    }
                                }).setNegativeButton(getString(R.string.radio_no), null).show();
                    }
                    break;

                case R.id.btnCancel:
                    // Cancel behaves like the Back key and returns to the previous screen.
                    getActivity().onBackPressed();
                    break;

                // A click on the hours field opens the picker; the true argument below selects
                // 24-hour mode.
                case R.id.etOvertime:
                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(getActivity(), R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // The picked time becomes minutes: 2 h 30 min gives 150.
                            int totalMinutes=(selectedHour*60)+selectedMinute;
                            Log.e("totalMinutes",totalMinutes+"");
                            // With OTHour 3 the limit is 180 minutes, so 02:30 (150) is kept,
                            // 03:00 (180) is kept as equal, and 03:15 (195) is rejected.
                            int assignedOTHour=(OTHour*60);
                            Log.e("assignedOTHour",assignedOTHour+"");
                            if(assignedOTHour<totalMinutes)
                            {
                                GeneralFunctions.showAlert(getActivity(),"Selected hours is more than the assigned hours");
                                // A rejected choice clears the field, so validateFields then
                                // blocks the submit.
                                etOvertime.setText("");
                            }
                            else {
                                // %02d pads both parts, so 1 hour 5 minutes is written "01:05".
                                etOvertime.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                            }
                        }
                    }, hour, minute, true);//Yes 24 hour time
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();
                    break;
            }
        } catch (Exception e) {

        }
    }

    // Method to validate required fields
    private boolean validateFields() {
        // Only the first empty field is flagged and alerted; the hours are checked before the
        // remarks.
        boolean valid = false;
        // Both borders are reset to grey first, so a field flagged on an earlier attempt loses its
        // red border once filled.
        etOvertime.setBackgroundResource(R.drawable.grey_border);
        etOTRemarks.setBackgroundResource(R.drawable.grey_border);
        if (etOvertime.getText().toString().trim().isEmpty()) {
            etOvertime.setBackgroundResource(R.drawable.red_border);
            etOvertime.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter special shift/extra hrs");
        } else if (etOTRemarks.getText().toString().trim().isEmpty()) {
            GeneralFunctions.showAlert(getActivity(), "Please enter reason");
            etOTRemarks.setBackgroundResource(R.drawable.red_border);
            etOTRemarks.requestFocus();
            etOvertime.setBackgroundResource(R.drawable.grey_border);
        } else {
            // Both fields are non-blank after trimming, so the form may be submitted.
            valid = true;
        }
        return valid;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view goes away so it does not stay attached to the
        // window of a view that no longer exists.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.apply_ot));
        View view = inflater.inflate(R.layout.fragment_employee_apply_overtime, container, false);

        txtOTDate = (TextView) view.findViewById(R.id.txtOTDate);
        txtReason = (TextView) view.findViewById(R.id.txtReason);
        etOvertime = (EditText) view.findViewById(R.id.etOvertime);
        etOTRemarks = (EditText) view.findViewById(R.id.etOTRemarks);

        Bundle bundle = getArguments();
        // The fragment needs arguments holding an OvertimeDashboardApplications under
        // "AssignedDetails"; without them the lines below throw and no view is created.
        overtimeDashboardApplications = (OvertimeDashboardApplications) bundle.getSerializable("AssignedDetails");
        String date1=overtimeDashboardApplications.getOt_date();
        String date=GeneralFunctions.getDateFormat(date1);
         txtOTDate.setText(date);
        // The hours string must be a whole number: "3" gives 3, while "2.5" throws
        // NumberFormatException here.
        OTHour = Integer.parseInt(overtimeDashboardApplications.getOt_hours());
        txtReason.setText(overtimeDashboardApplications.getRemarks());

        // The hours field and both buttons send their clicks to onClick, which tells them apart by
        // view id.
        etOvertime.setOnClickListener(this);
        view.findViewById(R.id.btnApplyOT).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        return view;
    }
}
