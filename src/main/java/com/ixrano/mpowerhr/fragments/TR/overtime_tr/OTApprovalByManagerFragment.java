/*
 * Shows one overtime application to a manager and posts an approve or reject decision for it.
 * onCreateView reads the application from the fragment arguments, fills the views and keeps it in
 * a field. onClick opens a 24-hour time picker for the hours field, or asks for confirmation.
 * Approval first passes validateFields, while rejection does not. A confirmed choice calls
 * ApproveOrRejectOT, which queues a Volley POST whose parameters are read from the views, then
 * shows a loader. The response listeners hide that loader and either toast and navigate back or
 * show an alert or exception, and onDestroyView dismisses the loader if it is still showing.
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
import android.support.v4.app.Fragment;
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

public class OTApprovalByManagerFragment extends Fragment implements View.OnClickListener{

    public TextView txtEmployeeName,txtOTDate,txtReason;
    public EditText etOvertime, etOTRemarks;

    /**
     * A new dialog is created for each request in ApproveOrRejectOT. It is kept in a field so the
     * response listeners and onDestroyView can hide it.
     */
    public ProgressDialog progressDialog = null;

    /**
     * The application being decided. getParams takes employee_id from it.
     */
    public OvertimeDashboardApplications overtimeDashboardApplications;

    public static String APPROVAL_OT_SERVICE_URL = "https://m.backend.example/index.php/api/overtime_tr/employee_ot_approval";

    public OTApprovalByManagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(getResources().getString(R.string.ot_approval));
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_o_t_approval_by_manager, container, false);

        txtEmployeeName = (TextView)view.findViewById(R.id.txtEmployeeName);
        txtOTDate = (TextView)view.findViewById(R.id.txtOTDate);
        txtReason = (TextView)view.findViewById(R.id.txtReason);

        etOvertime = (EditText)view.findViewById(R.id.etOvertime);
        etOTRemarks = (EditText)view.findViewById(R.id.etOTRemarks);

        // The caller must put a Serializable OvertimeDashboardApplications under
        // "ApprovalDetails". If the key is missing, applications is null and the setText calls
        // below throw.
        OvertimeDashboardApplications applications = (OvertimeDashboardApplications) getArguments().getSerializable("ApprovalDetails");

        overtimeDashboardApplications = applications;

        txtEmployeeName.setText(applications.getEmployee_name());
        // This displayed, formatted text is what getParams later sends as ot_date, not the raw
        // value from the application.
        txtOTDate.setText(GeneralFunctions.getDateFormat(overtimeDashboardApplications.getOt_date()));
        // Prefilled with the applied hours so the manager can approve them unchanged or pick a
        // different value.
        etOvertime.setText(overtimeDashboardApplications.getOt_hours());
        txtReason.setText(overtimeDashboardApplications.getOt_applied_reason());

        // Clicking the hours field opens the time picker handled in onClick, rather than relying
        // only on typing.
        etOvertime.setOnClickListener(this);

        view.findViewById(R.id.btnApproveOT).setOnClickListener(this);
        view.findViewById(R.id.btnRejectOT).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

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
        }
    }

    @Override
    public void onClick(final View view) {

        // The current time is used only as the picker's starting position.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);

        switch (view.getId()){

            case R.id.etOvertime:

                TimePickerDialog tpd = new TimePickerDialog(getActivity(), R.style.MyDialogTheme,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {

                                // Produces zero-padded HH:mm. For example, hour 9 and minute 5
                                // become "09:05". The true passed to the constructor selects the
                                // 24-hour view, so hourOfDay runs from 0 to 23.
                                etOvertime.setText(String.format("%02d:%02d", hourOfDay, minuteOfHour));
                            }
                        }, hour, minute, true);

                tpd.setTitle("Select Time");
                tpd.show();

                break;

            case R.id.btnApproveOT:

                // The confirmation dialog appears only when both fields are filled. Otherwise
                // validateFields has already shown an alert.
                if(validateFields()) {
                    AlertDialog.Builder alertDialogBuilder;

                    // The themed dialog constructor is used on API level 21 and above, and the
                    // default one below that.
                    if (Build.VERSION.SDK_INT >= 21)
                        alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                    else
                        alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    alertDialogBuilder
                            .setIcon(R.drawable.ic_checkbox_checked)
                            .setTitle("Confirmation")
                            .setMessage("Are you sure you want to approve?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // "A" becomes approve_status. The clicked view is passed on so
                                    // the response listeners can anchor their messages to it.
                                    ApproveOrRejectOT("A", view);
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                }
                break;

            // Rejection skips validateFields, so it can be sent with empty hours or remarks.
            case R.id.btnRejectOT:
                AlertDialog.Builder alertDialogBuilder;

                if (Build.VERSION.SDK_INT >= 21)
                    alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                else
                    alertDialogBuilder = new AlertDialog.Builder(getActivity());

                alertDialogBuilder
                        .setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to reject?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // "R" becomes approve_status for a rejection.
                                ApproveOrRejectOT("R", view);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();

                break;
        }
    }

    /**
     * Resets both borders to grey, then checks hours before remarks. Only the first empty field is
     * flagged red, focused and named in an alert. Because of trim(), whitespace-only input counts
     * as empty: "  " for hours fails, and the remarks are not checked.
     */
    private boolean validateFields(){

        boolean isCorrect = true;
        etOvertime.setBackgroundResource(R.drawable.grey_border);
        etOTRemarks.setBackgroundResource(R.drawable.grey_border);

        if(etOvertime.getText().toString().trim().isEmpty()){
            etOvertime.setBackgroundResource(R.drawable.red_border);
            etOvertime.requestFocus();
            GeneralFunctions.showAlert(getActivity(),"Please enter special shift/extra hrs");
            isCorrect = false;
        }else if(etOTRemarks.getText().toString().trim().isEmpty()){
            GeneralFunctions.showAlert(getActivity(), "Please enter reason");
            etOTRemarks.setBackgroundResource(R.drawable.red_border);
            etOTRemarks.requestFocus();
            etOvertime.setBackgroundResource(R.drawable.grey_border);
            isCorrect = false;
        }
        return isCorrect;
    }

    /**
     * Sends the decision as a single POST. approval_status is "A" or "R". The view is only used
     * for showing the loader and messages in the success listener.
     */
    private void ApproveOrRejectOT(final String approval_status, final View view){

        if (Build.VERSION.SDK_INT >= 21)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());

        try{
            StringRequest stringRequest = new StringRequest(Request.Method.POST, APPROVAL_OT_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try{
                                // The lower-cased status from isAuthenticated picks the branch.
                                // Each handled case hides the loader before showing anything.
                                String status = GeneralFunctions.isAuthenticated(response).toLowerCase();

                                switch (status) {

                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String status_text = GeneralFunctions.getResponseStatus(response);

                                        // A status_text listed in Config.EXCEPTTIONS is shown
                                        // through showException in upper case. Any other text is
                                        // treated as the server's success message, toasted, and
                                        // followed by a back navigation that leaves this screen.
                                        if(Config.EXCEPTTIONS.contains(status_text)){
                                            GeneralFunctions.showException(view, status_text.toUpperCase(), getActivity());
                                        }else {
                                            Toast.makeText(getActivity(), status_text, Toast.LENGTH_SHORT).show();
                                            getActivity().onBackPressed();
                                        }
                                        break;

                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // On "failed", the server's status text is shown as the
                                        // alert message.
                                        String error_message = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), error_message);
                                        break;

                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // "unauthorized" is reported with the fixed INVALID_USER
                                        // key instead of the server text.
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                }

                            }catch (Exception ex){
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Holds the error body decoded as UTF-8, used only when a network
                            // response exists.
                            String responseBody;

                            try {

                                // Hide the loader first so it also closes when there is no network response
                                GeneralFunctions.hideLoader(progressDialog);
                                // error.networkResponse is null when no response arrived. That
                                // case is reported with the no-internet message instead.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(getView(), getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                responseBody = new String(error.networkResponse.data, "utf-8");

                                // In the error path, a "failed" result from isAuthenticated is
                                // reported as INVALID_USER. Otherwise only statuses listed in
                                // Config.EXCEPTTIONS produce a message.
                                String errorStatus = GeneralFunctions.isAuthenticated(responseBody);

                                if(errorStatus.equalsIgnoreCase("failed")){
                                    GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                    return;
                                }

                                String status = GeneralFunctions.getResponseStatus(responseBody);

                                if(Config.EXCEPTTIONS.contains(status)){
                                    // These error messages anchor to getView() rather than the
                                    // clicked view used in the success path.
                                    GeneralFunctions.showException(getView(), status.toUpperCase(), getActivity());
                                }

                            } catch (Exception e) {
                                //<!--Do nothing-->
                            }
                        }
                    }
            )
            {
                // Volley calls this while building the POST body after the request is queued. So
                // the date, hours and remarks are read from the views at that point, and session
                // values come from a fresh MySession.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    MySession session =  new MySession(getActivity().getApplicationContext());

                    // The stored unique id goes through GeneralFunctions.aes_decrypt and then
                    // getSha2Hash, and the result is sent as paramN. The stored value itself is
                    // sent unchanged as userid.
                    String uniqueID = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String encryptedUniqueId = GeneralFunctions.getSha2Hash(uniqueID);

                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    params.put("paramN", encryptedUniqueId);
                    // version and platform are fixed values sent with every request.
                    params.put("version", "5");
                    params.put("platform", "ANDROID");
                    params.put("employee_id", overtimeDashboardApplications.getEmployee_id());
                    // Sends the formatted text from txtOTDate, as set in onCreateView.
                    params.put("ot_date", txtOTDate.getText().toString().trim());
                    params.put("ot_hour_approve", etOvertime.getText().toString().trim());
                    params.put("ot_remarks", etOTRemarks.getText().toString().trim());
                    params.put("approve_status", approval_status);

                    return params;
                }
            };

            // Sets a 30-second timeout with zero retries, so Volley does not resend the decision
            // after a timeout.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown only after the request is queued. If an exception occurs before
            // this line, no loader appears.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        }catch (Exception ex){
            // Do Nothing
        }
    }
}
