/*
 * Adds a driver record for reimbursement. The form checks that a name and a licence number were
 * typed, asks the user to confirm, then posts both fields together with the session's credentials
 * as a multipart POST through the shared Volley queue. A ProgressDialog shows while the request
 * runs and is hidden on every response path. On a confirmed save, and on cancel, the fragment
 * swaps itself for MyReimburseDriverSalaryAdd and passes back the same ReimburseCategory it was
 * given.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleyMultipartRequest;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.ReimburseCategory;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Form for adding a driver, opened from MyReimburseDriverSalaryAdd. It posts the driver's name and
 * licence number to WEB_SERVICE_URL. After a save or a cancel it goes back to the driver salary
 * form, which then lists the new driver.
 */
public class MyReimburseDriverAdd extends Fragment implements View.OnClickListener {

    public static String WEB_SERVICE_URL = "https://m.staffportal.example/index.php/api/ReimbApp/reimb_driver_form";
    public View rootView;
    public ProgressDialog progressDialog = null;
    /**
     * Read from the arguments only so it can be handed back to the salary form.
     */
    public ReimburseCategory reimburseCategory;
    public EditText txtDriverName, txtLicense;
    /**
     * Copied from the text boxes at submit time. getParams reads these fields later, when Volley
     * builds the request body, so it sends the values from the moment of submission.
     */
    public String strDriverName = null, strLicense = null;

    public MyReimburseDriverAdd() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("New Driver details");
        Bundle args = getArguments();
        rootView = inflater.inflate(R.layout.fragment_reimburse_driver_add, container, false);
        try {
            // A null argument bundle throws here inside the try, and the remaining view lookups
            // and listener wiring are then skipped.
            reimburseCategory = (ReimburseCategory) args.getSerializable("reimburseCategory");
            ((TextView) rootView.findViewById(R.id.txtHeader)).setText("Enter the details");
            txtDriverName = (EditText) rootView.findViewById(R.id.txtDriverName);
            txtLicense = (EditText) rootView.findViewById(R.id.txtLicense);

            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancelMe).setOnClickListener(this);
        } catch (Exception ex) {

        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the fragment's view when the user leaves
        // while a request is still pending.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(final View view) {
        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        android.support.v7.app.AlertDialog.Builder confirmation;
                        // From API 21 the dialog uses MyDialogTheme; older devices get the default
                        // dialog theme.
                        if (Build.VERSION.SDK_INT >= 21) {
                            confirmation = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            confirmation = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        }
                        // Nothing is sent until the user taps Yes. Tapping No only closes the
                        // dialog and leaves the typed values in place.
                        confirmation.setIcon(R.drawable.ic_checkbox_checked).setTitle("Confirmation").setMessage("Are you sure you want to submit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitDriverForm(view);
                            }
                        }).setNegativeButton("No", null).show();
                    }
                    break;
                case R.id.btnCancelMe:
                    GeneralFunctions.hideKeyboard(getActivity());
                    openDriverSalaryForm();
                    break;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Replaces this form with the driver salary form for the same category.
     */
    private void openDriverSalaryForm() {
        Bundle args = new Bundle();
        // With no category, the salary form gets an empty bundle rather than a null one.
        if (reimburseCategory != null) {
            args.putSerializable("reimburseCategory", reimburseCategory);
        }
        Fragment fragment = new MyReimburseDriverSalaryAdd();
        fragment.setArguments(args);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // popBackStack removes the top back-stack entry, and the same call adds one entry named
        // reimb_maint. Each open of the salary form from here therefore leaves the back-stack
        // depth unchanged.
        fm.popBackStack();
        ft.replace(R.id.container, fragment);
        ft.addToBackStack("reimb_maint");
        ft.commit();
    }

    private void submitDriverForm(final View view) {
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {
            // Captured before the request is queued so the callbacks have a view to anchor
            // exception messages to.
            final View currentView = getView();
            strDriverName = txtDriverName.getText().toString();
            strLicense = txtLicense.getText().toString();

            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    // The body is decoded with the platform default charset, whereas the error
                    // path below decodes explicitly as UTF-8.
                    String resultResponse = new String(response.data);
                    try {
                        // The status from isAuthenticated is lower-cased, so the cases match
                        // whatever letter case the server uses.
                        switch (GeneralFunctions.isAuthenticated(resultResponse).toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                // A recognised "success" status still needs the JSON "message"
                                // field to equal "success", ignoring case, before the save counts.
                                // Any other message shows the retry snackbar and keeps the form
                                // open.
                                String success = (String) new JSONObject(resultResponse).get("message");
                                if (success.equalsIgnoreCase("success")) {
                                    GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                    openDriverSalaryForm();
                                } else {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                }
                                break;
                            case "failed":
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                String strMessage = GeneralFunctions.getResponseStatus(resultResponse);
                                // Status strings listed in Config.EXCEPTTIONS get the full
                                // exception view, using the upper-cased code. Any other status
                                // text is shown as-is in a snackbar.
                                if (Config.EXCEPTTIONS.contains(strMessage)) {
                                    GeneralFunctions.showException(currentView, strMessage.toUpperCase(), getActivity());
                                } else {
                                    GeneralFunctions.showSnackbar(strMessage, getView());
                                }
                                break;
                            default:
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                break;
                        }
                    } catch (Exception ee) {
                        GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // With no network response, for example on a timeout or no connection, the
                        // body cannot be read, so the no-internet message is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(currentView, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String jsonString = new String(error.networkResponse.data, "utf-8");
                        // A "failed" authentication status in the error body always maps to
                        // INVALID_USER, whatever message it carries.
                        if (GeneralFunctions.isAuthenticated(jsonString).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(currentView, "INVALID_USER", getActivity());
                            return;
                        }
                        String strMessage = GeneralFunctions.getResponseStatus(jsonString);
                        // An error whose status is not in Config.EXCEPTTIONS shows no message;
                        // only the loader is hidden.
                        if (Config.EXCEPTTIONS.contains(strMessage)) {
                            GeneralFunctions.showException(currentView, strMessage.toUpperCase(), getActivity());
                        }
                    } catch (Exception ee) {

                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The session is read each time Volley builds the body, so the current stored
                    // credentials are sent with the driver fields.
                    MySession session = new MySession(getActivity().getApplicationContext());
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    params.put("driver_name", strDriverName);
                    params.put("license_number", strLicense);
                    // Fixed request type code; the URL and the "version" value are also constants
                    // for every submission.
                    params.put("code", "DRIVER");
                    // paramN is getSha2Hash applied to the aes_decrypt result of the session's
                    // unique id.
                    params.put("paramN", GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId())));
                    params.put("version", "5");
                    return params;
                }
            };
            // Sets a 30000 ms timeout and zero retries, so a timed-out POST is never re-sent
            // automatically; it goes to the error listener instead.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(multipartRequest);
            // The loader is shown only after the request has been queued.
            GeneralFunctions.showLoader(view, progressDialog, getActivity(), "Saving, please wait..");
        } catch (Exception ee) {

        }
    }

    /**
     * Name first, then licence number; only the first missing one is reported.
     */
    private boolean validateFields() {
        boolean isValid = false;
        // Both borders go back to grey first so a red highlight from an earlier attempt is
        // cleared.
        txtDriverName.setBackgroundResource(R.drawable.grey_border);
        txtLicense.setBackgroundResource(R.drawable.grey_border);
        // Example: with both boxes empty, only the name box turns red and only the name alert
        // appears. The licence is checked on the next tap, once a name is present.
        if (txtDriverName.getText().length() == 0) {
            txtDriverName.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter driver name");
        } else if (txtLicense.getText().length() == 0) {
            txtDriverName.setBackgroundResource(R.drawable.grey_border);
            txtLicense.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter licence number");
        } else {
            isValid = true;
        }
        return isValid;
    }
}
