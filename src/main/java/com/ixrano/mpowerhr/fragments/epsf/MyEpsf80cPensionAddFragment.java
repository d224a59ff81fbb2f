/*
 * Shows one 80C deduction item, passed in through the fragment arguments, as a form where the user
 * can enter an amount and post it to the server. onCreateView reads the EightyCItem and
 * EpsfCategory, fills the labels, shows the NPS panel for one column type, and switches to
 * read-only mode when editing is not allowed. Submit validates the field, asks for confirmation
 * and checks the network, then saveDeductionUnderLIPS queues a Volley POST. The response handlers
 * read the fields sectionId, fieldName and progressDialog, which are set earlier, and either show
 * a toast and go back or show an alert.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles its own Submit and Cancel buttons through onClick; the header image gets a separate
 * anonymous listener instead.
 */
public class MyEpsf80cPensionAddFragment extends Fragment implements View.OnClickListener {
    public EditText etDeductionLifeInsurancePension;
    public TextView txtFormHeading,txtHeader,txtDeductionUnderLIPS,txtDeclared,txtSubmitted,txtApproved,txtRemarks;

    public LinearLayout layout_nps,layout_bottom_pension;
    public TextView txtEmployerNPS,txtEmployerNPSValue,txtEmployeeNPS,txtEmployeeNPSValue;

    /**
     * Set only from the "eightyCItem" argument in onCreateView; stays null when no arguments
     * bundle is supplied.
     */
    public EightyCItem eightyCItem;
    public String helpText="";
    public String footerNotes="";
    public String fieldName="";
    public String sectionId="";
    /**
     * Defaults to "Y", so the form stays editable unless the category explicitly returns "N"
     * (compared case-insensitively).
     */
    public String canEdit="Y";

    public EpsfCategory epsfType = null;
    /**
     * Created on each save and read later by the Volley callbacks and by onDestroyView, which
     * dismisses it if the view is torn down while a request is pending.
     */
    public ProgressDialog progressDialog = null;
    public static String SAVE_SERVICE_URL = "https://mobile.example/index.php/api/EpsfApp/save_section_details";

    public MyEpsf80cPensionAddFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Enabling the options menu is needed for onPrepareOptionsMenu below to be called at all.
        super.onCreate(savedInstanceState); setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myepsf_80c_pension_add, container, false);
        // Kept as a plain View because it only needs a click listener, which opens the help
        // screen.
        View imgHeader = view.findViewById(R.id.imgHeader);
        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtDeclared = (TextView) view.findViewById(R.id.txtDeclared);
        txtSubmitted = (TextView) view.findViewById(R.id.txtSubmitted);
        txtApproved = (TextView) view.findViewById(R.id.txtApproved);
        txtRemarks = (TextView) view.findViewById(R.id.txtRemarks);
        txtFormHeading = (TextView) view.findViewById(R.id.txtFormHeading);
        txtDeductionUnderLIPS = (TextView) view.findViewById(R.id.txtDeductionUnderLIPS);
        etDeductionLifeInsurancePension=(EditText) view.findViewById(R.id.etDeductionLifeInsurancePension);
        layout_nps=(LinearLayout) view.findViewById(R.id.layout_nps);
        layout_bottom_pension=(LinearLayout) view.findViewById(R.id.layout_bottom_pension);
        txtEmployerNPS=(TextView) view.findViewById(R.id.txtEmployerNPS);
        txtEmployerNPSValue=(TextView) view.findViewById(R.id.txtEmployerNPSValue);
        txtEmployeeNPS=(TextView) view.findViewById(R.id.txtEmployeeNPS);
        txtEmployeeNPSValue=(TextView) view.findViewById(R.id.txtEmployeeNPSValue);
        try {
            Bundle bundle = this.getArguments();
            if(bundle!=null){
                // Both arguments are read with getSerializable; a missing key gives null, and the
                // first getter call then throws into the empty catch, leaving the labels unfilled.
                eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
                epsfType = (EpsfCategory) bundle.getSerializable("itdfType");
                // The listeners are set in a separate try below, so a null item or type here
                // still leaves Submit, Cancel and the header image with their handlers.
                sectionId=eightyCItem.getSection_id();
                fieldName=eightyCItem.getField_name();
                helpText=eightyCItem.getHelptext();
                footerNotes=eightyCItem.getFooter_notes();
                txtHeader.setText(eightyCItem.getCol_description());txtFormHeading.setText(eightyCItem.getCol_description());this.getActivity().setTitle(eightyCItem.getCol_description());txtDeductionUnderLIPS.setText(eightyCItem.getCol_description());
                etDeductionLifeInsurancePension.setText(eightyCItem.getEpsf_amount());
                // Read after the text fields are filled, so a null epsfType still leaves the
                // amounts shown but keeps canEdit at its "Y" default.
                canEdit=epsfType.getCanEdit();

                txtDeclared.setText(eightyCItem.getItdf_amount());
                txtSubmitted.setText(eightyCItem.getEpsf_amount());
                txtApproved.setText(eightyCItem.getEpsf_appr_amount());
                txtRemarks.setText(eightyCItem.getEpsf_remarks());

                // The NPS breakdown panel is shown only when the item's column description equals
                // "empl_cont_nps" in any case; for other items it keeps its visibility from the
                // layout.
                if(eightyCItem.getColu_desc().equalsIgnoreCase("empl_cont_nps")){
                    layout_nps.setVisibility(View.VISIBLE);
                    txtEmployerNPS.setText(eightyCItem.getEmployer_nps());
                    txtEmployerNPSValue.setText(eightyCItem.getEmployer_nps_value());
                    txtEmployeeNPS.setText(eightyCItem.getEmployee_nps());
                    txtEmployeeNPSValue.setText(eightyCItem.getEmployee_nps_value());
                }
            }

        } catch (Exception e) {
        }
        try {
            // For example, "n" or "N" both hide the submit/cancel bar and lock the amount field;
            // any other value, including the default "Y", leaves them active.
            if(canEdit.equalsIgnoreCase("N")){
                enableViewMode();
            }
            imgHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The help screen receives the footer notes and help text captured in
                    // onCreateView, which are empty strings if no item was supplied.
                    Fragment fragment= new CategoryInfoFragment();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putString("footerNotes",footerNotes);
                    args.putString("helpText",helpText);
                    fragment.setArguments(args);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Added over android.R.id.content and put on the back stack, so Back removes
                    // the help screen and returns to this form.
                    ft.add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            });
            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);
        } catch (Exception e) {
        }
        // Forces the root to fill its parent whatever params the inflated layout had.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Hides the bottom button bar and turns the amount field into plain read-only text by removing
     * its background and disabling it.
     */
    private void enableViewMode() {
        layout_bottom_pension.setVisibility(View.GONE);
        etDeductionLifeInsurancePension.setBackground(null);
        etDeductionLifeInsurancePension.setEnabled(false);
    }

    /**
     * Only the amount field is checked: it passes if its trimmed text is non-empty. For example, "
     * " trims to "", gets a red border, shows the field_empty alert and returns false, while
     * "1500" keeps the grey border and returns true.
     */
    private boolean validateFields() {
        boolean success = true;
        // Reset to grey first so that a red border from an earlier failed attempt is cleared when
        // the input is now valid.
        etDeductionLifeInsurancePension.setBackgroundResource(R.drawable.grey_border);
        if (etDeductionLifeInsurancePension.getText().toString().trim().isEmpty()) {
            etDeductionLifeInsurancePension.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),this.getString(R.string.field_empty));
            success = false;
            return success;
        }
        return success;
    }




    @Override
    public void onClick(final View v) {
        try {
            switch (v.getId()) {
                case R.id.btnSubmit: {
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Nothing is sent unless validation passes and the user then confirms with
                    // Yes; choosing No only closes the dialog.
                    if(validateFields()) {
                        AlertDialog.Builder builder;
                        // The custom dialog theme is applied only on Lollipop and later; older
                        // versions use the default builder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(this.getString(R.string.confirmation))
                                .setMessage(this.getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(this.getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Connectivity is checked when Yes is pressed, not when
                                        // Submit is pressed, so the state just before sending is
                                        // the one that counts.
                                        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                                        } else {
                                            saveDeductionUnderLIPS(v);
                                        }
                                    }
                                })
                                .setNegativeButton(this.getString(R.string.radio_no), null)
                                .show();
                        }
                    break;
                }
                case R.id.btnCancel: {
                    // Cancel discards the typed amount; it hides the keyboard and hands control to
                    // the activity's Back handling.
                    GeneralFunctions.hideKeyboard(getActivity());getActivity().onBackPressed();break;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Assumes the host menu defines both items; findItem would return null otherwise and
        // setVisible would throw.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }


    /**
     * Builds and queues the save request, then shows the loader; the callbacks run later on the
     * main thread and report the result through v and the host activity.
     */
    private void saveDeductionUnderLIPS(final View v) {
        // A new dialog is created for each save, replacing the reference that onDestroyView and
        // the callbacks use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {
            StringRequest sr = new StringRequest(Request.Method.POST, SAVE_SERVICE_URL,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // The auth status is lowercased before the switch, so "SUCCESS"
                                // and "success" match the same case; any other value falls through
                                // and does nothing.
                                String authResult = GeneralFunctions.isAuthenticated(response).toLowerCase();
                                switch (authResult) {
                                    case "success":
                                        String message = GeneralFunctions.getResponseStatus(response);
                                        // A status message found in Config.EXCEPTTIONS is shown as
                                        // an exception in upper case and the user stays on the
                                        // form; any other message is toasted and the fragment is
                                        // left through Back.
                                        if (Config.EXCEPTTIONS.contains(message)) {
                                            GeneralFunctions.showException(v, message.toUpperCase(), getActivity());
                                        } else {
                                            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                                            getActivity().onBackPressed();
                                        }
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String msg = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), msg);
                                        break;

                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                        break;
                                }
                            } catch (Exception e) {

                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            GeneralFunctions.hideLoader(progressDialog);
                            try {
                                // networkResponse is null when no HTTP response arrived, such as
                                // on a timeout; that case is reported with the no-internet message.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The error body is decoded as UTF-8 so it can be parsed the same
                                // way as a normal response.
                                String body = new String(error.networkResponse.data, "utf-8");
                                GeneralFunctions.hideLoader(progressDialog);
                                String authResult = GeneralFunctions.isAuthenticated(body);
                                // Unlike the success path, an error body whose auth status is
                                // "failed" is reported as INVALID_USER.
                                if(authResult .equalsIgnoreCase("failed")){
                                    GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                    return;
                                }
                                String msg = GeneralFunctions.getResponseStatus(body);
                                // Error messages not listed in Config.EXCEPTTIONS produce no
                                // visible message; the loader has already been hidden.
                                if (Config.EXCEPTTIONS.contains(msg)) {
                                    GeneralFunctions.showException(v, msg.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    // paramN is derived from the session's unique id by passing it through
                    // aes_decrypt and then getSha2Hash; the raw unique id is also sent as userid.
                    String apiKey = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String paramN = GeneralFunctions.getSha2Hash(apiKey);
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    params.put("platform", "ANDROID");
                    params.put("selected_section", sectionId);
                    // The amount goes under the key taken from the item's field_name, trimmed as
                    // in validation, so " 1500 " is sent as "1500".
                    params.put(fieldName, etDeductionLifeInsurancePension.getText().toString().trim());
                    return params;
                }
            };
            // 30000 ms timeout with 0 retries: one attempt only, failing after 30 seconds, which
            // then reaches onErrorResponse with no networkResponse.
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The base context is passed to the shared queue so it is not tied to this fragment's
            // view.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sr);
            // The loader is shown after the request is queued; the callbacks run later on the main
            // thread, so they cannot hide it before it appears.
            GeneralFunctions.showLoader(v, progressDialog, getActivity());
        } catch (Exception e) {

        }
    }
}
