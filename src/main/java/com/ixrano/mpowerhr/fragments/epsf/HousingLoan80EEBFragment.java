/*
 * Loads, shows and saves a housing-loan declaration subform that has two inputs: a yes/no
 * loan-sanction flag and an interest amount. onCreateView reads the item and category from the
 * arguments, fills the labels, and switches to read-only mode when the category's edit flag is
 * "N". If the network is up and a user is logged in, it calls get80EEBDetails, whose response
 * fills the declared and submitted totals and, through loadViewContent, the radio group and the
 * text field. Submit validates the interest field and asks for confirmation, then submitQuery
 * posts the current values; on success the fragment closes through a back press.
 * selectedRadioValue is shared by the radio listener, loadViewContent and the save parameters, and
 * progressDialog is replaced by each request and dismissed in onDestroyView.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.MedicalInsurance;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for both bottom buttons; onClick tells them apart by view id.
 */
public class HousingLoan80EEBFragment extends Fragment implements View.OnClickListener {
    public TextView txtHeader, txtDetails, txtDeclared, txtSubmitted, txtApproved, txtRemarks, txtTheLoanShouldBe, txtTheInterestPart;
    public RadioGroup rblLoanSanctioned;
    public RadioButton rbYes, rbNo;
    public EditText etInterestPart;
    public ProgressDialog progressDialog = null;
    /**
     * sectionId and componentId come from the passed item and go into both the load and the save
     * request; helpText and footerNotes are only handed to the info fragment opened from the
     * header icon.
     */
    public String sectionId = "", componentId = "", helpText = "", footerNotes = "";
    /**
     * Holds "YES" or "NO" and is sent as loan_sanction_flag. It stays "NO" until the user changes
     * the radio group or loaded data sets it.
     */
    public String selectedRadioValue = "NO";
    /**
     * Defaults to "Y", so the form stays editable when no arguments are passed; only a category
     * value equal to "N", ignoring case, turns on view mode.
     */
    public String canEdit = "Y";
    public LinearLayout layout_bottom_80eeb;
    /**
     * Save endpoint used by submitQuery. The load endpoint is a local string inside
     * get80EEBDetails instead.
     */
    public static String SAVE_SERVICE_URL = "https://m.hrportal.example/index.php/api/EpsfApp/save_all_subform_details";

    /**
     * Replaced by the parsed result list on each successful load and passed to loadViewContent.
     */
    public ArrayList<MedicalInsurance> medicalInsuranceArrayList = new ArrayList<>();
    public EpsfCategory epsfType = null;
    public EightyCItem eightyCItem;

    public HousingLoan80EEBFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not call onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_housing_loan80_eeb, container, false);
        txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
        txtDetails = (TextView) rootView.findViewById(R.id.txtDetails);
        txtDeclared = (TextView) rootView.findViewById(R.id.txtDeclared);
        txtSubmitted = (TextView) rootView.findViewById(R.id.txtSubmitted);
        txtApproved = (TextView) rootView.findViewById(R.id.txtApproved);
        txtRemarks = (TextView) rootView.findViewById(R.id.txtRemarks);
        txtTheLoanShouldBe = (TextView) rootView.findViewById(R.id.txtTheLoanShouldBe);
        txtTheInterestPart = (TextView) rootView.findViewById(R.id.txtTheInterestPart);
        rblLoanSanctioned = (RadioGroup) rootView.findViewById(R.id.rblLoanSanctioned);
        rbYes = (RadioButton) rootView.findViewById(R.id.rbYes);
        rbNo = (RadioButton) rootView.findViewById(R.id.rbNo);
        etInterestPart = (EditText) rootView.findViewById(R.id.etInterestPart);
        layout_bottom_80eeb = (LinearLayout) rootView.findViewById(R.id.layout_bottom_80eeb);
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

        // When arguments exist, both serialized entries must be present, because their getters are
        // called straight away. With no arguments the ids stay empty and canEdit stays "Y".
        Bundle args = getArguments();
        if (args != null) {
            eightyCItem = (EightyCItem) args.getSerializable("eightyCItem");
            epsfType = (EpsfCategory) args.getSerializable("itdfType");
            canEdit = epsfType.getCanEdit();

            sectionId = eightyCItem.getSection_id();
            componentId = eightyCItem.getColu_slno();
            helpText = eightyCItem.getHelptext();
            footerNotes = eightyCItem.getFooter_notes();
            txtHeader.setText(eightyCItem.getCol_description());
            // Header, details label and activity title all show the same column description.
            txtDetails.setText(eightyCItem.getCol_description());
            getActivity().setTitle(eightyCItem.getCol_description());
            txtApproved.setText(eightyCItem.getEpsf_appr_amount());
            txtRemarks.setText(eightyCItem.getEpsf_remarks());


        }

        if (canEdit.equalsIgnoreCase("N")) {
            enableViewMode();
        }


        // A null login id skips the load silently. Only the no-network case shows a message.
        MySession session = new MySession(getActivity().getApplicationContext());
        String loginId = session.getLoggedInUser();
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
        } else if (loginId != null) {
            get80EEBDetails(rootView);
        }

        // The listener is attached after the load request is queued, but Volley delivers the
        // response later on the main thread. Radios checked by loadViewContent therefore also fire
        // this listener, which writes the same value again.
        checkedRadioButtons();

        // Opens CategoryInfoFragment on top of android.R.id.content with add rather than replace,
        // and puts it on the back stack so Back returns here.
        rootView.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new CategoryInfoFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Bundle args = new Bundle();
                args.putString("footerNotes", footerNotes);
                args.putString("helpText", helpText);
                fragment.setArguments(args);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.add(android.R.id.content, fragment).addToBackStack(null).commit();

            }
        });

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    /**
     * Maps the checked id to the text that is sent. Any id other than rbYes, including -1 when the
     * group is cleared, gives "NO".
     */
    private void checkedRadioButtons() {
        rblLoanSanctioned.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rbYes) {
                    selectedRadioValue = "YES";
                } else {
                    selectedRadioValue = "NO";
                }
            }
        });
    }

    /**
     * Read-only mode: the radios ignore taps, the text field is disabled and loses its border, and
     * the bottom layout that holds the Submit and Cancel buttons is hidden.
     */
    private void enableViewMode() {
        rbYes.setClickable(false);
        rbNo.setClickable(false);
        etInterestPart.setEnabled(false);
        etInterestPart.setBackground(null);
        layout_bottom_80eeb.setVisibility(View.GONE);

    }

    /**
     * Builds a themed progress dialog on Lollipop and later, reads the credentials from the
     * session, and POSTs a request for the saved subform values of sectionId/componentId. The
     * reply is handled asynchronously by the listeners below.
     */
    private void get80EEBDetails(final View view) {
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        MySession session = new MySession(getActivity().getApplicationContext());
        final String username = session.getUserName();
        final String passwd = session.getPassword();
        final String userid = session.getUniqueId();
        final String var_one = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String var_two = GeneralFunctions.getDeviceId(getActivity());
        // paramN is the SHA-2 hash of the decrypted unique id; the encrypted unique id itself is
        // sent as userid.
        final String var_n = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        String URL = "https://m.hrportal.example/index.php/api/EpsfApp/get_all_subform_details";
        StringRequest sRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // The auth status is lowercased before matching, so "SUCCESS" and "success"
                    // take the same branch.
                    switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String error_message = GeneralFunctions.getResponseStatus(response);
                            // A status found in Config.EXCEPTTIONS is shown in upper case and the
                            // body is not parsed; the container is still made visible below.
                            if (Config.EXCEPTTIONS.contains(error_message)) {
                                GeneralFunctions.showException(view, error_message.toUpperCase(), getActivity());
                            } else {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString and getJSONArray throw when a key is missing. The
                                // catch block then hides the loader, shows the container and
                                // displays a generic alert.
                                txtDeclared.setText(jsonObject.getString("decl_total_value"));
                                txtSubmitted.setText(jsonObject.getString("sub_total_value"));
                                JSONArray result = jsonObject.getJSONArray("result");
                                medicalInsuranceArrayList = MedicalInsurance.fromJson(result);
                                // An empty result list leaves the radio group and the interest
                                // field as the layout or the defaults set them.
                                if (medicalInsuranceArrayList.size() > 0)
                                    loadViewContent(medicalInsuranceArrayList);
                            }
                            layout.setVisibility(View.VISIBLE);
                            break;
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            String returnStatus = GeneralFunctions.getResponseStatus(response);
                            GeneralFunctions.showAlert(getActivity(), returnStatus);


                            break;
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                    }

                } catch (Exception e) {
                    // Catches JSON errors and any runtime error from the UI updates above, so the
                    // screen is still revealed with an alert instead of staying behind the loader.
                    GeneralFunctions.hideLoader(progressDialog);
                    layout.setVisibility(View.VISIBLE);
                    GeneralFunctions.showAlert(getActivity(), "Unable to load the details. Please try again.");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GeneralFunctions.hideLoader(progressDialog);
                try {
                    // Volley leaves networkResponse null when no response arrived, such as on a
                    // timeout. An alert is then shown instead of reading the body.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showAlert(getActivity(), "Unable to load the details. Please try again.");
                        return;
                    }
                    // The error body is decoded as UTF-8 before its auth status and message status
                    // are read, the same way as a normal reply.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    GeneralFunctions.hideLoader(progressDialog);
                    String auth_status = GeneralFunctions.isAuthenticated(responseBody);
                    // A "failed" auth status shows INVALID_USER and returns, so the exception
                    // status check below cannot show a second message.
                    if (auth_status.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    // Only statuses listed in Config.EXCEPTTIONS produce a message here; any other
                    // status in an error body shows nothing beyond the dismissed loader.
                    String error_status = GeneralFunctions.getResponseStatus(responseBody);
                    if (Config.EXCEPTTIONS.contains(error_status)) {
                        GeneralFunctions.showException(view, error_status.toUpperCase(), getActivity());
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userid);
                params.put("username", username);
                params.put("passwd", passwd);
                params.put("param1", var_one);
                params.put("param2", var_two);
                params.put("param3", "5");
                params.put("paramN", var_n);
                params.put("version", "5");
                params.put("section_id", sectionId);
                params.put("component_id", componentId);
                params.put("platform", "ANDROID");
                return params;
            }
        };
        // A 30-second timeout and zero retries, so a slow POST is never resent. A timeout reaches
        // the error listener with no networkResponse and shows the load alert.
        sRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sRequest);
        // The loader is shown after the request is queued. That is safe because the response
        // callbacks run later on the main thread, after this method returns.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());

    }

    /**
     * Scans every row and matches two column names ignoring case. "loan_sanction_flag" sets the
     * question label and checks Yes only for a value equal to "YES", ignoring case; any other
     * value, such as "no" or "", checks No. "interest_part" sets its label and the field text.
     * Other rows are ignored, and a repeated name overwrites what an earlier row set.
     */
    private void loadViewContent(ArrayList<MedicalInsurance> medicalInsuranceArrayList) {
        for (int i = 0; i < medicalInsuranceArrayList.size(); i++) {
            if (medicalInsuranceArrayList.get(i).getColu_desc().equalsIgnoreCase("loan_sanction_flag")) {
                txtTheLoanShouldBe.setText(medicalInsuranceArrayList.get(i).getCol_description());
                if (medicalInsuranceArrayList.get(i).getValue().equalsIgnoreCase("YES")) {
                    rbYes.setChecked(true);
                    selectedRadioValue = "YES";
                } else {
                    rbNo.setChecked(true);
                    selectedRadioValue = "NO";
                }
            }

            if (medicalInsuranceArrayList.get(i).getColu_desc().equalsIgnoreCase("interest_part")) {
                txtTheInterestPart.setText(medicalInsuranceArrayList.get(i).getCol_description());
                etInterestPart.setText(medicalInsuranceArrayList.get(i).getValue());
            }
        }

    }

    /**
     * The border is first reset to grey so that a red mark left by an earlier failed attempt is
     * cleared. Only emptiness is checked; the text is not parsed as a number here.
     */
    private boolean validateFields() {
        boolean valid = true;

        etInterestPart.setBackgroundResource(R.drawable.grey_border);
        if (etInterestPart.getText().toString().isEmpty()) {
            etInterestPart.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter interest part of the loan");
            valid = false;
        }
        return valid;
    }


    /**
     * Posts the current form values to SAVE_SERVICE_URL with the same 30-second, no-retry policy
     * as the load. The caller has already validated the fields and checked the network.
     */
    private void submitQuery(final View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {
            StringRequest sRequest = new StringRequest(Request.Method.POST, SAVE_SERVICE_URL, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        String auth_status = GeneralFunctions.isAuthenticated(response);
                        switch (auth_status.toLowerCase()) {
                            case "success":
                                // For a success reply, a status not in Config.EXCEPTTIONS is
                                // treated as the confirmation text: it is shown as a toast and the
                                // fragment is closed with a back press.
                                String error_message = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(error_message)) {
                                    GeneralFunctions.showException(view, error_message.toUpperCase(), getActivity());
                                } else {
                                    Toast.makeText(getActivity(), error_message, Toast.LENGTH_SHORT).show();
                                    getActivity().onBackPressed();
                                }
                                break;
                            case "failed":
                                // The loader was already hidden at the top of onResponse; the call
                                // here is repeated for this branch.
                                GeneralFunctions.hideLoader(progressDialog);
                                String status = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), status);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }


                    } catch (Exception e) {
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    GeneralFunctions.hideLoader(progressDialog);
                    try {
                        // No networkResponse means no reply arrived, such as on a timeout, so only
                        // a save-specific alert is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showAlert(getActivity(), "Unable to save. Please try again.");
                            return;
                        }
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        GeneralFunctions.hideLoader(progressDialog);
                        String status = GeneralFunctions.isAuthenticated(responseBody);
                        if (status.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String error_message = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(error_message)) {
                            GeneralFunctions.showException(view, error_message.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The session and the form fields are read here, when Volley builds the body,
                    // not when submitQuery is called.
                    MySession session = new MySession(getActivity().getApplicationContext());
                    String varN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    // Unlike the load request, the save sends the password expiry date and leaves
                    // out the device address, device id and platform parameters.
                    params.put("expirydate", session.getPasswordExpiryDate());
                    params.put("paramN", varN);
                    params.put("version", "5");
                    params.put("section_id", sectionId);
                    params.put("component_id", componentId);

                    params.put("loan_sanction_flag", selectedRadioValue);
                    // The interest text is trimmed before sending, so surrounding spaces never
                    // reach the server.
                    params.put("interest_part", etInterestPart.getText().toString().trim());


                    return params;
                }
            };
            sRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {

        }
    }

    /**
     * Hides the dashboard entry and shows help while this form is on screen.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        // Dismisses a loader that is still showing, so the dialog does not outlive the fragment's
        // view when a request is still pending.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(final View view) {
        try {
            switch (view.getId()) {
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;
                case R.id.btnSubmit:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // On a failed validation, validateFields has already shown its alert, so the
                    // confirmation dialog is skipped.
                    if (!validateFields()) {
                        break;
                    }

                    AlertDialog.Builder alertBox;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alertBox = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                    } else {
                        alertBox = new AlertDialog.Builder(getActivity());
                    }
                    alertBox.setIcon(R.drawable.ic_checkbox_checked);
                    alertBox.setTitle(getString(R.string.confirmation));
                    alertBox.setMessage(getString(R.string.are_you_want_to_submit));
                    alertBox.setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Network availability is checked again when the user confirms,
                            // because it can change while the dialog is open.
                            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            } else {
                                submitQuery(view);

                            }
                        }

                    });


                    // A null listener means "No" just dismisses the dialog and leaves the form as
                    // it was.
                    alertBox.setNegativeButton(getString(R.string.radio_no), null);

                    alertBox.show();
                    break;
            }
        } catch (Exception e) {

        }
    }


}
