/*
 * Shows one on-call application's details. onCreateView binds nine text views and takes the
 * application id from the OncallDetailsModel in the arguments. When the network is available, it
 * calls loadOnCallDetails. That method posts the id with the session's credentials through the
 * shared Volley queue and shows a progress dialog. The success listener parses the result into an
 * OncallDetailsModel and fills the text views; both listeners hide the dialog and report statuses
 * through GeneralFunctions, and onDestroyView dismisses the dialog if the view goes away while it
 * is showing.
 */
package com.ixrano.mpowerhr.fragments.TR.Oncall_tr;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OnCallDetailsFragment extends Fragment {
    //region    Variables

    public TextView txtOnCallDetailsFromDate, txtOnCallDetailsToDate,
            txtOnCallDetailsFromTime, txtOnCallDetailsToTime,
            txtOnCallDetailsNoOfDays, txtOnCallDetailsWorkingDays,
            txtOnCallDetailsNonWorkingDays, txtOnCallDetailsAmount,
            txtOnCallDetailsRemarks;

    /**
     * Each loadOnCallDetails call creates a new one, and the field stays null until the first
     * call, which is why onDestroyView checks it.
     */
    public ProgressDialog progressDialog = null;
    /**
     * getParams sends this as on_call_application_id; it stays empty when the fragment has no
     * arguments, and the request is still made with it.
     */
    public String onCallApplicationId = "";

    //endregion

    //region    Constructor

    public OnCallDetailsFragment() {
    }

    //endregion

    //region    Life Cycle Methods

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        getActivity().setTitle(getResources().getString(R.string.oncall_details));
        final View view = inflater.inflate(R.layout.fragment_on_call_details, container, false);

        txtOnCallDetailsFromDate = (TextView) view.findViewById(R.id.txtOnCallDetailsFromDate);
        txtOnCallDetailsToDate = (TextView) view.findViewById(R.id.txtOnCallDetailsToDate);
        txtOnCallDetailsFromTime = (TextView) view.findViewById(R.id.txtOnCallDetailsFromTime);
        txtOnCallDetailsToTime = (TextView) view.findViewById(R.id.txtOnCallDetailsToTime);
        txtOnCallDetailsNoOfDays = (TextView) view.findViewById(R.id.txtOnCallDetailsNoOfDays);
        txtOnCallDetailsWorkingDays = (TextView) view.findViewById(R.id.txtOnCallDetailsWorkingDays);
        txtOnCallDetailsNonWorkingDays = (TextView) view.findViewById(R.id.txtOnCallDetailsNonWorkingDays);
        txtOnCallDetailsAmount = (TextView) view.findViewById(R.id.txtOnCallDetailsAmount);
        txtOnCallDetailsRemarks = (TextView) view.findViewById(R.id.txtOnCallDetailsRemarks);

        final Bundle bundle = getArguments();

        if (bundle != null) {
            // The argument under the key OnCallDetails must hold an OncallDetailsModel; only its
            // application id is kept, and the values on screen come from the server instead.
            final OncallDetailsModel oncallDetailsModel = (OncallDetailsModel) bundle.getSerializable("OnCallDetails");
            onCallApplicationId = oncallDetailsModel.getOn_call_application_id();
        }

        // Without a connection only the no-internet message is shown: no request is queued and no
        // loader appears, so the text views keep their layout values.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
        } else {
            loadOnCallDetails(view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismisses a loader still showing when the view is torn down, for example when the
        // fragment is left before the request returns.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    //endregion

    //region    Private Methods

    private void loadOnCallDetails(final View view) {
        // On Lollipop and later the dialog uses MyDialogTheme; older versions get the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://m.staffportal.example/index.php/api/On_call_tr/on_call_details",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // isAuthenticated picks the branch, compared in lower case; a
                                // value other than success, failed or unauthorized matches no case
                                // and takes no action.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String status = GeneralFunctions.getResponseStatus(response);

                                        // Statuses listed in Config.EXCEPTTIONS are shown in upper
                                        // case, and the text views are left as they are.
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                            break;
                                        } else {
                                            // This needs result.on_call_details in the body. A
                                            // missing key throws, the catch below tells the user,
                                            // and the text views keep their layout values.
                                            JSONObject jsonObj = new JSONObject(response)
                                                    .getJSONObject("result").getJSONObject("on_call_details");

                                            OncallDetailsModel oncallDetails = OncallDetailsModel.fromJson(jsonObj);

                                            // Both dates go through
                                            // GeneralFunctions.getDateFormat, while the times, day
                                            // counts, amount and remarks are shown as the model
                                            // holds them.
                                            txtOnCallDetailsFromDate.setText(GeneralFunctions.getDateFormat(oncallDetails.getFrom_date()));
                                            txtOnCallDetailsToDate.setText(GeneralFunctions.getDateFormat(oncallDetails.getTo_date()));
                                            txtOnCallDetailsFromTime.setText(oncallDetails.getFrom_time());
                                            txtOnCallDetailsToTime.setText(oncallDetails.getTo_time());
                                            txtOnCallDetailsNoOfDays.setText(oncallDetails.getNo_of_days());
                                            txtOnCallDetailsWorkingDays.setText(oncallDetails.getWorking_days());
                                            txtOnCallDetailsNonWorkingDays.setText(oncallDetails.getNon_working_days());
                                            txtOnCallDetailsAmount.setText(oncallDetails.getAmount());
                                            txtOnCallDetailsRemarks.setText(oncallDetails.getRemarks());

                                            break;
                                        }
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // status was declared in the success case, and switch
                                        // cases share one scope, so here it is only assigned.
                                        status = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), status);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                }
                            } catch (Exception ex) {
                                // Any exception from parsing or from setting the views ends here,
                                // with the loader hidden and a generic alert.
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showAlert(getActivity(), "Unable to load on-call details.");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        // Hide the loader first: there is no network response on timeouts
                        GeneralFunctions.hideLoader(progressDialog);
                        // With no response body, as on a timeout or a lost connection, a generic
                        // alert is shown instead of a server status.
                        if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
                            GeneralFunctions.showAlert(getActivity(), "Unable to load on-call details.");
                            return;
                        }
                        // Volley gives the error body as bytes, which are decoded as UTF-8 so the
                        // same status helpers used on success can read them.
                        String response = new String(volleyError.networkResponse.data, "utf-8");

                        // A failed auth body shows INVALID_USER and ends the handling;
                        // otherwise a listed status is shown.
                        if (GeneralFunctions.isAuthenticated(response).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }

                        String status = GeneralFunctions.getResponseStatus(response);

                        // A status outside the listed ones shows nothing, and exceptions anywhere
                        // in this listener are caught without any message.
                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {

                    }
                }
            }) {
                // Volley calls this when it builds the POST body, so onCallApplicationId and the
                // session values are read at send time. userid sends the stored unique id
                // unchanged, while paramN is that id passed through GeneralFunctions.aes_decrypt
                // and then getSha2Hash.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    MySession mySession = new MySession(getActivity().getApplicationContext());

                    String unique_id = mySession.getUniqueId();

                    String decryptedUniqueId = GeneralFunctions.aes_decrypt(unique_id);

                    String paramN = GeneralFunctions.getSha2Hash(decryptedUniqueId);

                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    params.put("expirydate", mySession.getPasswordExpiryDate());
                    params.put("paramN", paramN);
                    params.put("platform", "ANDROID");
                    params.put("version", "5");

                    params.put("on_call_application_id", onCallApplicationId);

                    return params;
                }
            };

            // A 30000 ms timeout with zero retries gives a single attempt; a timeout then reaches
            // the error listener without a network response.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

            // The loader is shown after queueing, which still precedes both listeners because
            // Volley delivers them on the main thread, where this call runs.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) {

        }
    }
    //endregion

}
