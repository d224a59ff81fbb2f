/*
 * Shows one worked-holiday record passed in through the fragment arguments and lets the viewer
 * approve or reject it with optional remarks. onCreateView fills the read-only fields from the
 * Holiday and wires both buttons to onClick. onClick asks for confirmation and then calls
 * approveOrRejectHolidayFor with "A" or "R". That method queues a POST on the shared Volley queue
 * and shows a progress dialog kept in a field; the response and error listeners hide it and route
 * the server's result to a toast, alert or exception screen. onDestroyView dismisses the dialog if
 * it is still showing when the view goes away.
 */
package com.ixrano.mpowerhr.fragments.TR.holiday_tr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.Holiday;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

public class HolidaysTRApprovalFragment extends Fragment implements View.OnClickListener {

    /**
     * Single endpoint for both approvals and rejections; the action parameter in getParams tells
     * them apart.
     */
    public static String WEB_SERVICE_URL = "https://api.example/index.php/api/Nhw_tr/approve_nhw";
    /**
     * Created anew for each confirmed action and shared by both listeners and onDestroyView; it
     * stays null until the first request.
     */
    public ProgressDialog progressDialog = null;
    public TextView txtEmployeeName;
    public TextView txtHolidayName;
    public TextView txtHolidayDate;
    public TextView txtHolidayInTime;
    public TextView txtHolidayWorkedHours;
    public TextView txtCompensationRange;
    public EditText etReason;
    /**
     * Set from the arguments in onCreateView; getParams later reads its
     * employee_worked_holiday_id, so it must be present before any request is sent.
     */
    public Holiday holidayHistory = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.holidays_approval));
        View view = inflater.inflate(R.layout.fragment_holidays_t_r_approval, container, false);
        txtEmployeeName = view.findViewById(R.id.txtEmployeeName);
        txtHolidayName = view.findViewById(R.id.txtHolidayName);
        txtHolidayDate = view.findViewById(R.id.txtHolidayDate);
        txtHolidayInTime = view.findViewById(R.id.txtHolidayInTime);
        txtHolidayWorkedHours = view.findViewById(R.id.txtHolidayWorkedHours);
        txtCompensationRange = view.findViewById(R.id.txtCompensationRange);
        etReason = view.findViewById(R.id.etReason);

        // The arguments must carry a Serializable Holiday under the key "holidayHistory"; if there
        // are no arguments, b is null and the next line throws.
        Bundle b = getArguments();
        holidayHistory = (Holiday) b.getSerializable("holidayHistory"); // Holiday passed in by the list screen.

        txtEmployeeName.setText(holidayHistory.getEmployee_name());
        txtHolidayName.setText(holidayHistory.getHolidayName());
        String date = GeneralFunctions.getDateFormat(holidayHistory.getHoliday());
        txtHolidayDate.setText(date);
        txtHolidayInTime.setText(holidayHistory.getIn_time());
        txtHolidayWorkedHours.setText(holidayHistory.getWorked_hours());
        txtCompensationRange.setText(holidayHistory.getCompensation());

        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // A request still in flight would otherwise leave its loader on screen after this view is
        // gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {

            // Cancel here means reject: once confirmed, the server receives action "R".
            case R.id.btnCancel:
                AlertDialog.Builder builder = null;
                // The custom dialog theme is applied only on Lollipop and newer; older versions
                // use the default builder.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                } else {
                    builder = new AlertDialog.Builder(getActivity());
                }
                builder.setIcon(R.drawable.ic_checkbox_checked).setTitle("Confirmation").setMessage("Are you sure you want to reject the holiday?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The clicked button is passed on so the success path can anchor its
                        // loader and messages to it.
                        approveOrRejectHolidayFor("R", view);
                    }
                }).setNegativeButton("No", null).show();

                break;
            // Submit approves, sending action "A" once confirmed.
            case R.id.btnSubmit:

                AlertDialog.Builder builder1 = null;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    builder1 = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                } else {
                    builder1 = new AlertDialog.Builder(getActivity());
                }
                builder1.setIcon(R.drawable.ic_checkbox_checked).setTitle("Confirmation").setMessage("Are you sure you want to approve the holiday?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        approveOrRejectHolidayFor("A", view);
                    }
                }).setNegativeButton("No", null).show();


                break;
        }
    }

    /**
     * Sends the decision on holidayHistory, where action is "A" or "R" from onClick. The request
     * is queued first and the loader is shown afterwards; each branch of the listeners' result
     * handling hides that loader again.
     */
    private void approveOrRejectHolidayFor(final String action, final View view) {
        // Each call replaces the dialog field, so onDestroyView only ever sees the latest loader.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            StringRequest postRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // isAuthenticated reduces the response body to a result code,
                                // which the switch below dispatches on.
                                String resultCode = GeneralFunctions.isAuthenticated(response);
                                Log.e("result", resultCode);
                                // Result codes are matched case-insensitively. A code other than
                                // these three only hides the loader.
                                switch (resultCode.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String result2 = GeneralFunctions.getResponseStatus(response);
                                        // On success the status text is either one of
                                        // Config.EXCEPTTIONS, shown upper-cased on the exception
                                        // screen, or a message that is toasted before the screen
                                        // is left.
                                        if (Config.EXCEPTTIONS.contains(result2)) {
                                            GeneralFunctions.showException(view, result2.toUpperCase(), getActivity());
                                        } else {
                                            Toast.makeText(getActivity(), result2, Toast.LENGTH_SHORT).show();
                                            // Leaving through onBackPressed closes this detail
                                            // screen once the action has been accepted.
                                            getActivity().onBackPressed();
                                        }
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String result = GeneralFunctions.getResponseStatus(response);
                                        // A failed result shows the status in an alert and keeps
                                        // the screen open with its remarks intact.
                                        GeneralFunctions.showAlert(getActivity(), result);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // An unauthorized result is shown as the INVALID_USER
                                        // exception, anchored to the clicked button.
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error1) {
                            try {
                                // An error with a body is decoded as UTF-8 and treated like a
                                // response. The loader is hidden before the decode.
                                GeneralFunctions.hideLoader(progressDialog);
                                // Without a network response or body there is nothing to parse, so
                                // only a generic toast is shown.
                                if (error1.networkResponse == null || error1.networkResponse.data == null) {
                                    Toast.makeText(getActivity(), "Unable to reach the server. Please try again.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String response = new String(error1.networkResponse.data, "utf-8");

                                // Here "failed" is reported as INVALID_USER, unlike the success
                                // path, where it gives an alert. The status check below is then
                                // skipped.
                                if (GeneralFunctions.isAuthenticated(response).equalsIgnoreCase("failed")) {
                                    // This path anchors to getView() rather than the clicked
                                    // button, unlike onResponse.
                                    GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                    return;
                                }

                                String result = GeneralFunctions.getResponseStatus(response);
                                // A status outside Config.EXCEPTTIONS shows nothing further; the
                                // loader has already been hidden.
                                if (Config.EXCEPTTIONS.contains(result)) {
                                    GeneralFunctions.showException(getView(), result.toUpperCase(), getActivity());
                                }

                            } catch (Exception e) {

                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    String paramN;
                    String uniqueId = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
                    // paramN is the SHA-2 hash of the decrypted unique id, while userid carries
                    // the stored value unchanged.
                    paramN = GeneralFunctions.getSha2Hash(uniqueId);

                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    params.put("expirydate", mySession.getPasswordExpiryDate());
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    params.put("employee_worked_holiday_id", holidayHistory.getEmployee_worked_holiday_id());
                    params.put("action", action);
                    // Trimming means remarks made only of whitespace are sent as an empty string.
                    params.put("remarks", etReason.getText().toString().trim());
                    params.put("platform", "ANDROID");
                    return params;
                }
            };
            // A 30-second timeout with zero retries means a timed-out decision is not resent
            // automatically.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().
                    getBaseContext()).addToRequestQueue(postRequest);
            // Volley delivers responses on the main thread after this method returns, so the
            // listeners' hideLoader calls come after this showLoader.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {

        }
    }
}
