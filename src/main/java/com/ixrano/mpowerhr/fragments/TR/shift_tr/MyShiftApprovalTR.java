/*
 * Shows one pending shift request passed in through the fragment arguments, and lets the approver
 * accept or reject it after a confirmation dialog. onCreateView fills the text views from a
 * ShiftApproveItem and keeps the item's register id in approveShiftId. A confirmed button tap
 * calls submitApproveShift with "A" or "R". That method posts the id, the action and the shown
 * reason together with the session's credentials. The reply is routed on a result word and a
 * status string taken from it: a normal status is toasted and the screen is popped, while listed
 * exception statuses and failures are shown in place.
 */
package com.ixrano.mpowerhr.fragments.TR.shift_tr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MyShiftApprovalTR extends Fragment implements View.OnClickListener {

    /**
     * Endpoint that receives the approve or reject post; it is public and static, so every
     * instance shares it.
     */
    public static String WEB_SERVICE_URL = "https://m.hrportal.example/index.php/api/Shift_tr/approve_shift";
    /**
     * Loader for the submission in flight. Each submitApproveShift call replaces it, so the
     * response handlers and onDestroyView only ever dismiss the latest one.
     */
    public ProgressDialog progressDialog = null;
    public TextView txtEmployeeName, txtShiftName, txtStartDate, txtEndDate, txtReason;
    /**
     * Register id of the shown request, set in onCreateView and sent by getParams; it stays empty
     * if the argument could not be read.
     */
    public String approveShiftId = "";

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    AlertDialog.Builder alertDialog = null;
                    // From API 21 the dialog uses the app's MyDialogTheme; older versions get the
                    // default dialog theme.
                    if (android.os.Build.VERSION.SDK_INT >= 21)
                        alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                    else
                        alertDialog = new AlertDialog.Builder(getActivity());

                    alertDialog.setIcon(R.drawable.ic_checkbox_checked).setTitle("Confirmation")
                            .setMessage("Are you sure you want to submit approval?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // v is the tapped button, kept by the anonymous listener so
                                    // the loader and any exception display can be attached to it
                                    // once the dialog is answered.
                                    submitApproveShift("A", v);
                                }
                            }).setNegativeButton("No", null).show();
                    break;
                case R.id.btnCancel:
                    AlertDialog.Builder alertDialogReject = null;
                    if (android.os.Build.VERSION.SDK_INT >= 21)
                        alertDialogReject = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                    else
                        alertDialogReject = new AlertDialog.Builder(getActivity());

                    alertDialogReject.setIcon(R.drawable.ic_checkbox_checked).setTitle("Confirmation")
                            .setMessage("Are you sure you want to reject approval?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Rejecting sends the same request as approving; only the
                                    // action code differs, "R" here against "A" for the submit
                                    // button.
                                    submitApproveShift("R", v);
                                }
                            }).setNegativeButton("No", null).show();
                    break;
            }
        } catch (Exception e) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(getResources().getString(R.string.approve_shift));

        View view = inflater.inflate(R.layout.fragment_my_shift_approval_t_r, container, false);

        txtEmployeeName = (TextView) view.findViewById(R.id.txtEmployeeName);
        txtShiftName = (TextView) view.findViewById(R.id.txtShiftName);
        txtStartDate = (TextView) view.findViewById(R.id.txtStartDate);
        txtEndDate = (TextView) view.findViewById(R.id.txtEndDate);
        txtReason = (TextView) view.findViewById(R.id.txtReason);
        try {
            // The item arrives as a Serializable under the "shiftItem" key. If the arguments or
            // the item are missing, the exception skips every line below, so the labels keep their
            // layout text and neither button gets a listener.
            ShiftApproveItem shift = (ShiftApproveItem) getArguments().getSerializable("shiftItem");

            txtEmployeeName.setText(shift.getEmployee_name());
            txtShiftName.setText(shift.getShift_name());
            // Both dates pass through GeneralFunctions.getDateFormat before display, while the
            // name, shift and reason are shown as received.
            String startDateString = GeneralFunctions.getDateFormat(shift.getStart_date());
            String endDateString = GeneralFunctions.getDateFormat(shift.getEnd_date());

            txtStartDate.setText(startDateString);
            txtEndDate.setText(endDateString);
            txtReason.setText(shift.getReason());
            approveShiftId = shift.getPowertime_shift_employee_register_id();

            // Listeners are attached last, so the buttons react only when the whole item was read
            // without an exception.
            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);
        } catch (Exception dayError) {}

        // The returned view fills its parent in both directions.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Closes a loader that is still showing when the view goes away, so it does not outlive
        // the screen it belongs to.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * action is the code sent to the server; view is the tapped button, used to anchor the loader
     * and the exception display.
     */
    private void submitApproveShift(final String action, final View view) {

        if (android.os.Build.VERSION.SDK_INT >= 21)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());

        try {
            // Volley delivers both listeners on the main thread, so they run only after this
            // method has returned and shown the loader.
            Request<String> submitStartRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        // isAuthenticated reduces the body to a result word, matched
                        // case-insensitively below. A word other than the three listed runs no
                        // branch, so the loader stays up and nothing is shown.
                        String result_str = GeneralFunctions.isAuthenticated(response);
                        Log.e("result", result_str);

                        switch (result_str.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String optionsStatus = GeneralFunctions.getResponseStatus(response);

                                // A status found in Config.EXCEPTTIONS is shown upper-cased
                                // through showException. Any other status is treated as the
                                // server's confirmation text: it is toasted and the screen is left
                                // with onBackPressed.
                                if (Config.EXCEPTTIONS.contains(optionsStatus)) {
                                    GeneralFunctions.showException(view, optionsStatus.toUpperCase(), getActivity());
                                } else {
                                    Toast.makeText(getActivity(), optionsStatus, Toast.LENGTH_SHORT).show();
                                    getActivity().onBackPressed();
                                }
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                // On a failed result the server's status text is shown as a plain
                                // alert and the screen stays open for another try.
                                String failedStatus = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), failedStatus);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                // An unauthorized result is reported with the fixed INVALID_USER
                                // key rather than the server's text.
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }
                    } catch (Exception e) {
                        // Errors while reading the reply are only logged; each branch hides the
                        // loader first, so it may already be closed.
                        Log.e("Exception", String.valueOf(e.getMessage()));
                    }
                }
            }, new Response.ErrorListener() {

                public void onErrorResponse(VolleyError error) {
                    try {
                        // The loader is hidden first so that every error path, including the early
                        // returns below, clears it.
                        GeneralFunctions.hideLoader(progressDialog);
                        // No network response means no HTTP reply arrived, as on a timeout of the
                        // single 30-second attempt, so only a toast is shown.
                        if (error.networkResponse == null) {
                            Toast.makeText(getActivity(), "Unable to reach the server. Please try again.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // An error reply's body is decoded as UTF-8 and then checked the same way
                        // as a success body.
                        String json = new String(error.networkResponse.data, "utf-8");
                        String result_str = GeneralFunctions.isAuthenticated(json);

                        // Here a "failed" result is reported as INVALID_USER, unlike the success
                        // listener, where "failed" shows the server's status text.
                        if (result_str.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                            return;
                        }
                        String status = GeneralFunctions.getResponseStatus(json);

                        // Statuses outside Config.EXCEPTTIONS produce no message on this path; the
                        // loader is already hidden.
                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(getView(), status.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                        Log.e("ExceptionError", String.valueOf(e.getMessage()));
                    }
                }
            }) {

                // Volley calls this while building the POST body, so approveShiftId and the reason
                // text are read at send time. A fresh MySession supplies the identity fields on
                // each call.
                @Override
                public Map<String, String> getParams() {
                    // Build the request parameters
                    Map<String, String> params = new HashMap<>();
                    MySession sessionTemp = new MySession(getActivity().getApplicationContext());
                    //Add the paramaters
                    params.put("userid", sessionTemp.getUniqueId());
                    params.put("username", sessionTemp.getUserName());
                    params.put("passwd", sessionTemp.getPassword());
                    params.put("expirydate", sessionTemp.getPasswordExpiryDate());
                    // paramN is the SHA-2 hash of aes_decrypt applied to the stored unique id,
                    // computed the same way as in the shift list request.
                    params.put("paramN", GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(sessionTemp.getUniqueId())));
                    params.put("platform", "ANDROID");
                    params.put("version", "5");

                    // The register id, action code and trimmed reason are the only fields specific
                    // to this request; the rest identify the session and platform.
                    params.put("powertime_shift_employee_register_id", approveShiftId);
                    params.put("action", action);
                    params.put("remarks", txtReason.getText().toString().trim());
                    return params;
                }

                @Override
                public Response<String> parseNetworkResponse(NetworkResponse response) {
                    // When the response carries no headers, an empty map is put in their place so
                    // the inherited string parser, which looks up the charset in the headers,
                    // still has a map to read. Status, body and the not-modified flag are kept.
                    if (response.headers == null) {
                        response = new NetworkResponse(response.statusCode, response.data, Collections.<String, String>emptyMap(), response.notModified);
                    }
                    return super.parseNetworkResponse(response);
                }
            };

            // 30 second timeout, no retries
            submitStartRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(submitStartRequest);
            // The loader is shown only after the request is queued. An exception while building or
            // queuing leaves neither a loader nor a request.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch (final Exception ex) {}
    }
}
