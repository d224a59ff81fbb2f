/*
 * Shows one leave application handed in through the fragment arguments under "leaveHistory", and
 * lets the user cancel it when the record's cancellation flag allows. onCreateView fills the
 * labels and stores leaveRegisterId and the reason field. The submit path then runs in order:
 * onClick, validateFields, a confirmation dialog, a network check, and cancelLeaveApplication,
 * which posts the cancellation through Volley. The response and error listeners branch on
 * GeneralFunctions.isAuthenticated and getResponseStatus. progressDialog is created per request,
 * hidden by those listeners, and dismissed in onDestroyView if it is still showing.
 */
package com.ixrano.mpowerhr.fragments.TR.leave_tr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.ixrano.mpowerhr.objects.LeaveHistory;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MyLeaveTRLeaveDetails extends Fragment implements View.OnClickListener {
    public View rootView;
    public EditText etCancelLeaveReason;
    /**
     * Endpoint posted to by cancelLeaveApplication; as a static field, one value is shared by
     * every instance of this fragment.
     */
    public static String CANCEL_LEAVE_SERVICE_URL = "https://m.hrservice.example/index.php/api/LeaveController/leave_cancellation";
    public LinearLayout layoutCancelLeaveReason, layoutLeaveDetailsBottomButtons;
    /**
     * Parsed from the leave record in onCreateView; relationShip and delivery_date_status equal to
     * 1, or a positive childRestriction, decide what the extra label and value show.
     */
    public double relationShip = 0, childRestriction = 0, delivery_date_status = 0;
    /**
     * Stays null until the first cancel request; each request replaces it with a new dialog, so
     * onDestroyView only sees the latest one.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Empty until onCreateView copies it from the record; getParams sends it as leave_register_id,
     * so a failed setup posts an empty id.
     */
    public String leaveRegisterId = "";
    /**
     * Android recreates fragments through a public no-argument constructor, so data arrives only
     * through getArguments.
     */
    public MyLeaveTRLeaveDetails() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.strLeave));

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_my_leave_t_r_leave_details, container, false);
        try {
            TextView txtApplicationId = (TextView) rootView.findViewById(R.id.txtApplicationId);
            TextView txtLeaveType = (TextView) rootView.findViewById(R.id.txtLeaveType);
            TextView txtFromDate = (TextView) rootView.findViewById(R.id.txtFromDate);
            TextView txtToDate = (TextView) rootView.findViewById(R.id.txtToDate);
            TextView txtNumDays = (TextView) rootView.findViewById(R.id.txtNumDays);
            TextView txtStatus = (TextView) rootView.findViewById(R.id.txtStatus);
            TextView txtNote = (TextView) rootView.findViewById(R.id.txtNote);
            TextView txtRelationChildDobLbl = (TextView) rootView.findViewById(R.id.txtRelationChildDobLbl);
            TextView txtRelationChildDob = (TextView) rootView.findViewById(R.id.txtRelationChildDob);
            etCancelLeaveReason = (EditText) rootView.findViewById(R.id.etCancelLeaveReason);
            layoutCancelLeaveReason = (LinearLayout) rootView.findViewById(R.id.layoutCancelLeaveReason);
            layoutLeaveDetailsBottomButtons = (LinearLayout) rootView.findViewById(R.id.layoutLeaveDetailsBottomButtons);
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

            // If the arguments are null or lack the key, the exception is swallowed below and the
            // view is returned with its labels unfilled.
            LeaveHistory leaveHistory = (LeaveHistory) getArguments().getSerializable("leaveHistory");
            txtApplicationId.setText(leaveHistory.getApplicationNumber());
            txtLeaveType.setText(leaveHistory.getLeaveTypeDesc());
            txtFromDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", leaveHistory.getLeaveFrom()));
            txtToDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", leaveHistory.getLeaveTo()));
            // Only the exact ".00" text is removed. For example, "1.00" becomes "1 day" and "3.00"
            // becomes "3 days", but "0.50" stays "0.50 days".
            String numDays = leaveHistory.getNumDays().replace(".00", "");
            txtNumDays.setText(numDays.equals("1") ? numDays + " day" : numDays + " days");
            txtStatus.setText(leaveHistory.getApplicationStatus());
            txtNote.setText(leaveHistory.getLeaveReason());
            leaveRegisterId = leaveHistory.getLeave_register_id();
            // parseDouble throws on null or non-numeric text. The catch below then skips every
            // later step here.
            relationShip = Double.parseDouble(leaveHistory.getRelationship());

            childRestriction  = Double.parseDouble(leaveHistory.getChild_restriction_days());
            delivery_date_status = Double.parseDouble(leaveHistory.getDelivery_date_status());
            // All three checks write the same two views in turn, so the last true one wins. For
            // example, childRestriction 2 with relationShip 1 ends up showing the relationship
            // name, not the child's date of birth.
            if (childRestriction > 0) {
                txtRelationChildDobLbl.setText(getResources().getString(R.string.child_dob));
                txtRelationChildDob.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", leaveHistory.getChild_dob()));
            }
            if (delivery_date_status == 1) {
                txtRelationChildDobLbl.setText(getResources().getString(R.string.delivery_date));
                txtRelationChildDob.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", leaveHistory.getDelivery_date()));
            }
            if (relationShip == 1) {
                txtRelationChildDobLbl.setText(getResources().getString(R.string.relationship_name));
                txtRelationChildDob.setText(leaveHistory.getRelationship_name());
            }
            // Matched case-insensitively against "1"; any other value hides both the reason field
            // and the buttons, so no cancel can be started.
            if (leaveHistory.getCancellation_flag().equalsIgnoreCase("1")) {
                layoutCancelLeaveReason.setVisibility(View.VISIBLE);
                layoutLeaveDetailsBottomButtons.setVisibility(View.VISIBLE);
            } else {
                layoutCancelLeaveReason.setVisibility(View.GONE);
                layoutLeaveDetailsBottomButtons.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The loader belongs to the activity window, so it is closed here in case a request is
        // still pending when the view goes away.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    // The confirmation dialog is built only after the reason passes validation.
                    if (validateFields()) {
                        AlertDialog.Builder builder;
                        // The themed dialog constructor is used only from API 21 upward.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage("Are you sure you want to cancel leave?")
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Connectivity is checked when the user confirms, not when
                                        // submit is tapped.
                                        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            GeneralFunctions.showSnackbar(getString(R.string.no_internet), rootView);
                                        } else {
                                            // rootView is passed on for showLoader and for the
                                            // success-path exception display.
                                            cancelLeaveApplication(rootView);
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();
                    }
                    break;
                case R.id.btnCancel:
                    // Leaves the screen without sending any request.
                    getActivity().onBackPressed();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The loader is shown only after the request is queued. Volley delivers callbacks on the main
     * thread, which is this method's thread, so hideLoader cannot run before showLoader.
     */
    private void cancelLeaveApplication(final View view) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            // Volley takes the POST body from the getParams override below and the parsing from
            // the parseNetworkResponse override.
            StringRequest sr = new StringRequest(Request.Method.POST, CANCEL_LEAVE_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The result is lowercased, so only "failed", "unauthorized" and "success"
                        // in any case reach a branch.
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String status = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), status);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                            // A success can still carry a status code that is listed in
                            // Config.EXCEPTTIONS; that code is shown upper-cased as an exception.
                            // Any other status text is toasted, and the screen goes back.
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String exception_code = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(exception_code)) {
                                    GeneralFunctions.showException(view, exception_code.toUpperCase(), getActivity());
                                } else {
                                    Toast.makeText(getActivity(), exception_code, Toast.LENGTH_SHORT).show();
                                    getActivity().onBackPressed();
                                }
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
                                // hide the loader first: timeouts arrive without a network response
                                GeneralFunctions.hideLoader(progressDialog);
                                // A timeout has no networkResponse, so the user is told and the
                                // handler ends here.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showAlert(getActivity(), "Unable to cancel leave. Please try again.");
                                    return;
                                }
                                // The body is decoded as UTF-8; a decoding failure falls into the
                                // catch below.
                                String data = new String(error.networkResponse.data, "utf-8");
                                // A "failed" result stops here, so the status check below cannot
                                // show a second message for one error.
                                switch (GeneralFunctions.isAuthenticated(data).toLowerCase()) {
                                    case "failed":
                                        GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                        return;
                                }
                                // For any result other than "failed", only a status code listed in
                                // Config.EXCEPTTIONS produces a message; otherwise the user sees
                                // just the loader close.
                                String exception_code = GeneralFunctions.getResponseStatus(data);
                                if (Config.EXCEPTTIONS.contains(exception_code)) {
                                    GeneralFunctions.showException(getView(), exception_code.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    // Volley calls this when it builds the request body, so the reason text and
                    // session values are read at send time.
                    Map<String, String> params = new HashMap<>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    // paramN is the unique id passed through aes_decrypt and then getSha2Hash.
                    params.put("paramN", GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId())));
                    params.put("version", "5");
                    params.put("leave_register_id", leaveRegisterId);
                    params.put("remarks", etCancelLeaveReason.getText().toString().trim());
                    return params;
                }

                @Override
                public Response<String> parseNetworkResponse(NetworkResponse response) {
                    // StringRequest reads the charset from the headers map, so a response without
                    // headers is rebuilt with the same status, body and notModified flag before
                    // parsing.
                    if (response.headers == null) {
                        // cant just set a new empty map because the member is final.
                        response = new NetworkResponse(
                                response.statusCode,
                                response.data,
                                Collections.<String, String>emptyMap(), // this is the important line, set an empty but non-null map.
                                response.notModified);
                    }

                    return super.parseNetworkResponse(response);
                }
            };

            // 30000 ms timeout with 0 retries, so the POST goes out once; a server silent for 30 s
            // ends in onErrorResponse without a networkResponse. The backoff multiplier has no
            // effect with no retries.
            sr.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Uses the shared queue from VolleySingleton, keyed by the activity's base context.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sr);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch (Exception e) {
        }
    }
    /**
     * An empty reason turns the field red and shows an alert. Each check first puts the grey
     * border back, so a corrected reason does not stay red.
     */
    private boolean validateFields() {
        // Returns true only when the trimmed reason is non-empty; the border is reset before each
        // check.
        boolean valid = true;
        etCancelLeaveReason.setBackgroundResource(R.drawable.grey_border);

        // The check is on the trimmed text, the same text that getParams sends.
        if (etCancelLeaveReason.getText().toString().trim().isEmpty()) {
            valid = false;
            etCancelLeaveReason.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the reason");
        }
        return valid;
    }
}
