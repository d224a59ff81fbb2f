/*
 * Collects a previous employer's income, professional tax, PF and income tax, checks that none is
 * empty, asks for confirmation and posts them as one section of a declaration. An add dialog
 * collects income before and after exemption and a net amount, posts those to a second endpoint,
 * and on success copies the net amount into the main income field. The section id read from the
 * fragment arguments prefixes every posted field key, and the session credentials go with each
 * request. onCreateView must bind the views before any click handler runs, and btnAddClicked must
 * bind the dialog fields before validateIncomeExemptionsFields or submitPreviousIncomeExemptions
 * reads them.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment itself handles the submit and cancel buttons through onClick, switching on the view
 * id; the add button, the header image and the dialog buttons use their own anonymous listeners.
 */
public class MyEpsfIncomePrevEmployerFragment extends Fragment implements View.OnClickListener {

    /**
     * submitQuery posts the four main-form fields here.
     */
    public static String WEB_SERVICE_URL = "https://mobile.example/index.php/api/EpsfApp/save_section_details";
    /**
     * submitPreviousIncomeExemptions posts the three add-dialog fields here.
     */
    public static String PRV_EMP_SERVICE_URL = "https://mobile.example/index.php/api/EpsfApp/save_previous_employment_section";

    /**
     * The four main-form fields are bound in onCreateView, checked by validateFields, and sent by
     * submitQuery under keys ending 1 to 4.
     */
    public EditText etPFPrvEmp;
    public EditText etIncomePrvEmp;
    public EditText etProfTaxPrvEmp;
    public EditText etIncomeTaxPrvEmp;
    public Button btnAdd;
    public TextView txtHeader;
    public ImageView imgHeader;
    public Spinner spinner = null;
    /**
     * Holds the trimmed net amount from the last add dialog that the server accepted; it is set
     * only in that success branch.
     */
    public String netAmount = "";
    /**
     * The three dialog fields are rebound on each btnAddClicked call, so they always point at the
     * newest dialog's inputs; they stay null until the first call.
     */
    public EditText etBeforeExempt;
    public EditText etAfterExempt;
    public EditText etNetAmount;
    /**
     * Passed under the key "categoryNotes" to the CategoryInfoFragment opened from the header
     * image.
     */
    public String categoryNotes = "";

    /**
     * Passed as-is to GeneralFunctions.showLoader and hideLoader around each request.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Forms every posted field name as declare_<sectionId>_<n> and is also sent as
     * selected_section.
     */
    public String sectionId = "";
    public EpsfCategory espfType = null;
    /**
     * Holds the newest add dialog, so the dialog's cancel button and a successful exemption
     * response can dismiss it from other scopes.
     */
    public AlertDialog dialog = null;


    public MyEpsfIncomePrevEmployerFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the host does not route menu callbacks here, and onPrepareOptionsMenu
        // would never run.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle("Other Income");
        View rootView = inflater.inflate(R.layout.fragment_myepsf_prev_employer, container, false);
        // Any exception during view binding is caught below, and the root view is still returned
        // with whatever was bound up to that point.
        try {

            View btnSubmit = rootView.findViewById(R.id.btnSubmit);
            View btnCancel = rootView.findViewById(R.id.btnCancel);

            // Both buttons share this fragment's onClick, which tells them apart by R.id.btnSubmit
            // and R.id.btnCancel.
            btnSubmit.setOnClickListener(this);
            btnCancel.setOnClickListener(this);

            etIncomePrvEmp = (EditText) rootView.findViewById(R.id.etIncomePrvEmp);
            etProfTaxPrvEmp = (EditText) rootView.findViewById(R.id.etProfTaxPrvEmp);
            etPFPrvEmp = (EditText) rootView.findViewById(R.id.etPFPrvEmp);
            etIncomeTaxPrvEmp = (EditText) rootView.findViewById(R.id.etIncomeTaxPrvEmp);

            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            imgHeader = (ImageView) rootView.findViewById(R.id.imgHeader);

            txtHeader.setText(getString(R.string.income_previous_employer));

            btnAdd = (Button) rootView.findViewById(R.id.btnAdd);

            // Opens the previous-employment dialog built in btnAddClicked.
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnAddClicked();
                }
            });

            // The info screen is added over android.R.id.content instead of replacing this
            // fragment, so the form keeps its entered values underneath. Because of
            // addToBackStack, Back removes only the info screen.
            imgHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new CategoryInfoFragment();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                    Bundle bundle = new Bundle();
                    bundle.putString("categoryNotes", categoryNotes);
                    fragment.setArguments(bundle);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(android.R.id.content, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });

            // Read last, so arguments without a category still leave the buttons wired.
            espfType = (EpsfCategory) getArguments().getSerializable("itdfType");
            // If the arguments or the category are null, the exception goes to the catch below,
            // and sectionId keeps its initial value.
            sectionId = espfType.getSectionId();

        } catch (Exception exception) {
        }

        // Makes the returned view fill its parent whatever the inflated layout declares.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Builds and shows a non-cancelable dialog for the exemption figures. Its Done button
     * validates the fields, asks for confirmation and then calls submitPreviousIncomeExemptions;
     * Cancel only hides the keyboard and closes the dialog.
     */
    public void btnAddClicked() {

        // The layout is inflated with no parent because the dialog hosts it through setView below.
        // The same view is later used as the anchor for loader and error messages.
        final View view = getLayoutInflater().inflate(R.layout.fragment_previous_income, null);
        etBeforeExempt = (EditText) view.findViewById(R.id.etBeforeExempt);
        etAfterExempt = (EditText) view.findViewById(R.id.etAfterExempt);
        etNetAmount = (EditText) view.findViewById(R.id.etNetAmount);

        AlertDialog.Builder builder;
        // The custom dialog theme is applied only from Lollipop on; older devices get the default
        // AlertDialog look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        builder.setTitle(getString(R.string.previous_employment));
        // Null listeners only make the buttons appear. Their real click handlers are attached in
        // onShow, because a listener set here would close the dialog on every press.
        builder.setPositiveButton(getString(R.string.done), null);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setView(view);
        // Back presses and touches outside the dialog do not close it, so only Cancel or a
        // successful save removes it.
        builder.setCancelable(false);


        dialog = builder.create();

        // AlertDialog creates its buttons only when shown, so getButton must wait for onShow.
        // Replacing a button's own click listener bypasses the automatic dismiss, so the dialog
        // stays open when validation fails or a request is running.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                final Button doneButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                final Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GeneralFunctions.hideKeyboard(getActivity());

                        // The confirmation dialog opens on top of the entry dialog, which stays
                        // visible behind it.
                        if (validateIncomeExemptionsFields()) {

                            AlertDialog.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                            } else {
                                builder = new AlertDialog.Builder(getActivity());
                            }

                            builder.setIcon(R.drawable.ic_checkbox_checked)
                                    .setTitle(getString(R.string.confirmation))
                                    .setMessage(getString(R.string.are_you_want_to_submit))
                                    .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Without a network connection nothing is sent, and
                                            // the message is anchored to the dialog's content
                                            // view.
                                            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                            } else {
                                          // Passes the dialog content view so the loader and any
                                          // error appear relative to the dialog.
                                          submitPreviousIncomeExemptions(view);
                                            }
                                        }
                                    })

                                    .setNegativeButton(getString(R.string.radio_no), null)
                                    .show();
                        }
                    }
                });
                // The dialog is closed without clearing the fields; the next btnAddClicked
                // inflates fresh inputs anyway.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        dialog.dismiss();
                    }
                });
            }
        });

        // Showing the dialog fires the onShow listener above, which wires the two buttons.
        dialog.show();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Hides the dashboard entry and shows help while this screen is active; the host calls
        // this before each display of the options menu.
        MenuItem item = menu.findItem(R.id.mnuDashboard);
        item.setVisible(false);

        item = menu.findItem(R.id.mnuHelp);
        item.setVisible(true);

        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onClick(final View v) {
        Bundle bundle = new Bundle();
        try {

            // Exceptions from either branch are caught and ignored below, so a failed tap does
            // nothing visible.
            switch (v.getId()) {
                case R.id.btnSubmit:
                    GeneralFunctions.hideKeyboard(getActivity());

                    // The confirmation dialog appears only if all four fields are filled;
                    // otherwise validateFields has already marked the first empty field and
                    // alerted.
                    if (validateFields()) {
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }

                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                                        } else {
                                            // The tapped submit button becomes the anchor view for
                                            // the loader and for error messages in submitQuery.
                                            submitQuery(v);
                                        }
                                    }
                                })

                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();

                    }
                    break;
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Leaves the form through the activity's normal back handling, discarding any
                    // entered values.
                    getActivity().onBackPressed();
                    break;
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Posts the main form to WEB_SERVICE_URL. On an accepted status it shows a toast and goes
     * back; a listed error status or an authentication problem is shown against the given view.
     */
    private void submitQuery(final View view) {

        try {

            String strUrl = WEB_SERVICE_URL;

            // The listener and error listener below run only after the request completes, so the
            // loader shown at the end of this method is hidden there.
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, strUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);

                                // The lowercased authentication status chooses the branch. Any
                                // value other than success, failed or unauthorized matches no
                                // case, so nothing beyond hiding the loader happens.
                                String authStatus = GeneralFunctions.isAuthenticated(response).toLowerCase();
                                String responseStatus = "";

                                switch (authStatus) {
                                    case "success":

                                        GeneralFunctions.hideLoader(progressDialog);
                                        responseStatus = GeneralFunctions.getResponseStatus(response);

                                        // A status found in Config.EXCEPTTIONS is shown uppercased
                                        // as an error. Any other status text is treated as a
                                        // success message, shown in a toast before leaving the
                                        // screen.
                                        if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                            GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                        } else {
                                            Toast.makeText(getActivity(), responseStatus, Toast.LENGTH_SHORT).show();
                                            getActivity().onBackPressed();
                                        }
                                        break;
                                    // For failed, the server's status text is shown in an alert
                                    // and the form stays open for another try.
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        responseStatus = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), responseStatus);
                                        break;
                                    // An unauthorized session shows the INVALID_USER message
                                    // against the anchor view.
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                }

                            } catch (Exception ex) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // Hide the loader first, the error may carry no response body
                                GeneralFunctions.hideLoader(progressDialog);
                                // Volley leaves networkResponse null when no HTTP response
                                // arrived, for example on a timeout or a lost connection, so that
                                // case is reported as no internet.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The error body is decoded as UTF-8 so that the same status
                                // parsing used for normal responses can read it.
                                String responseBody = new String(error.networkResponse.data, "utf-8");

                                // On the error path a failed authentication status is shown as
                                // INVALID_USER, whereas on the success path failed shows the
                                // server's message in an alert.
                                if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }

                                // Statuses not found in Config.EXCEPTTIONS show nothing on this
                                // path; only the loader is hidden.
                                String responseStatus = GeneralFunctions.getResponseStatus(responseBody);
                                if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                    GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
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
                    String uniqueId = mySession.getUniqueId();
                    String decryptedUid = GeneralFunctions.aes_decrypt(uniqueId);
                    String paramN = GeneralFunctions.getSha2Hash(decryptedUid);

                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());

                    params.put("paramN", paramN);
                    // These fixed values go with every request from this screen.
                    params.put("version", "5");
                    params.put("platform", "ANDROID");


                    // With a sectionId of "12", for example, the keys are declare_12_1 for income,
                    // declare_12_2 for professional tax, declare_12_3 for PF and declare_12_4 for
                    // income tax.
                    params.put("selected_section", sectionId);
                    params.put("declare_" + sectionId + "_" + 1, etIncomePrvEmp.getText().toString().trim());
                    params.put("declare_" + sectionId + "_" + 2, etProfTaxPrvEmp.getText().toString().trim());
                    params.put("declare_" + sectionId + "_" + 3, etPFPrvEmp.getText().toString().trim());
                    params.put("declare_" + sectionId + "_" + 4, etIncomeTaxPrvEmp.getText().toString().trim());

                    return params;
                }
            };

            // Sets a 30-second timeout with zero retries, so a slow POST is not sent a second time
            // and the error listener runs instead.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Volley sends the request on its own threads and delivers both listeners on the main
            // thread, so they can update views directly.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown after enqueueing; every branch of both listeners hides it again.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch (Exception ex) {
        }

    }

    /**
     * Posts the add-dialog figures to PRV_EMP_SERVICE_URL. Here paramN is computed once before the
     * request is built, whereas submitQuery computes it inside getParams. On success the net
     * amount moves into the main form and the dialog closes.
     */
    private void submitPreviousIncomeExemptions(final View view) {

        try {

            // Declared final so that getParams, which runs later, can read the same session
            // object.
            final MySession mySession = new MySession(getActivity().getApplicationContext());
            String uniqueId = mySession.getUniqueId();
            String decryptedUid = GeneralFunctions.aes_decrypt(uniqueId);
            final String paramN = GeneralFunctions.getSha2Hash(decryptedUid);

            String strUrl = PRV_EMP_SERVICE_URL;

            final StringRequest stringRequest = new StringRequest(Request.Method.POST, strUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);

                                String authStatus = GeneralFunctions.isAuthenticated(response).toLowerCase();
                                String responseStatus = "";

                                switch (authStatus) {
                                    case "success":

                                        GeneralFunctions.hideLoader(progressDialog);
                                        responseStatus = GeneralFunctions.getResponseStatus(response);

                                        if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                            GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                        } else {
                                            // The trimmed net amount replaces the main form's
                                            // income field, so a later submit sends it as
                                            // declare_<sectionId>_1. For example, a net amount of
                                            // " 45000 " is stored and shown as 45000.
                                            netAmount = etNetAmount.getText().toString().trim();
                                            etIncomePrvEmp.setText(netAmount);
                                            Toast.makeText(getActivity(), responseStatus, Toast.LENGTH_SHORT).show();
                                            Log.e("netAmount",netAmount);
                                            // The dialog closes only on an accepted status, so the
                                            // user can correct the fields after an error and press
                                            // Done again.
                                            dialog.dismiss();
                                        }
                                        break;
                                    // The dialog stays open with its values after a failed status
                                    // so the user can retry.
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        responseStatus = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), responseStatus);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                }

                            } catch (Exception ex) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // Hide the loader first, the error may carry no response body
                                GeneralFunctions.hideLoader(progressDialog);
                                // With no HTTP response, the no-internet message is anchored to
                                // the dialog's content view.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String responseBody = new String(error.networkResponse.data, "utf-8");

                                // A failed authentication status in the error body is reported as
                                // INVALID_USER, as in submitQuery.
                                if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }

                                String responseStatus = GeneralFunctions.getResponseStatus(responseBody);
                                if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                    GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
            ) {
                // Field texts are read when Volley builds the body, so they come from the dialog
                // fields bound by the latest btnAddClicked call.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());

                    params.put("paramN", paramN);
                    params.put("version", "5");
                    params.put("platform", "ANDROID");

                    params.put("selected_section", sectionId);
                    // These fields continue the numbering of the main form: with a sectionId of
                    // "12", the keys are declare_12_5, declare_12_6 and declare_12_7.
                    params.put("declare_" + sectionId + "_" + 5, etBeforeExempt.getText().toString().trim());
                    params.put("declare_" + sectionId + "_" + 6, etAfterExempt.getText().toString().trim());
                    params.put("declare_" + sectionId + "_" + 7, etNetAmount.getText().toString().trim());

                    return params;
                }
            };

            // Same 30-second, zero-retry policy as the main form, so a timed-out save is reported
            // rather than resent.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch (Exception ex) {
        }

    }


    /**
     * Resets all four borders to grey and then checks the fields in form order. Only the first
     * empty field gets a red border and an alert, so if both income and PF are empty, only income
     * is flagged on this attempt.
     */
    private boolean validateFields() {
        boolean isValid = false;
        etIncomePrvEmp.setBackgroundResource(R.drawable.grey_border);
        etProfTaxPrvEmp.setBackgroundResource(R.drawable.grey_border);
        etPFPrvEmp.setBackgroundResource(R.drawable.grey_border);
        etIncomeTaxPrvEmp.setBackgroundResource(R.drawable.grey_border);

        if (etIncomePrvEmp.getText().toString().isEmpty()) {
            etIncomePrvEmp.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please add previous employer income");

        } else if (etProfTaxPrvEmp.getText().toString().isEmpty()) {
            etProfTaxPrvEmp.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter professional tax amount");

        } else if (etPFPrvEmp.getText().toString().isEmpty()) {
            etPFPrvEmp.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter PF amount");

        } else if (etIncomeTaxPrvEmp.getText().toString().isEmpty()) {
            etIncomeTaxPrvEmp.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter income tax amount");

        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Reads the dialog fields bound by btnAddClicked, so it must run only after that method. It
     * resets their borders and flags only the first empty one, in the order before exemption,
     * after exemption, net amount.
     */
    private boolean validateIncomeExemptionsFields() {

        boolean isValid = false;
        etBeforeExempt.setBackgroundResource(R.drawable.grey_border);
        etAfterExempt.setBackgroundResource(R.drawable.grey_border);
        etNetAmount.setBackgroundResource(R.drawable.grey_border);
        if (etBeforeExempt.getText().toString().isEmpty()) {
            etBeforeExempt.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter income before exemption");

        } else if (etAfterExempt.getText().toString().isEmpty()) {
            etAfterExempt.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter income after exemption");

        } else if (etNetAmount.getText().toString().isEmpty()) {
            etNetAmount.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter net amount");

        } else {
            isValid = true;
        }
        return isValid;
    }

}
