/*
 * Shows an input form for deductions under 80C and 80CCG and checks that each editable amount is
 * filled in. After a Yes/No confirmation, it posts a request to WEB_SERVICE_URL through the shared
 * Volley queue. onCreateView binds the label, amount and eligible views, disables the three
 * provident-fund amount fields, and wires the Submit, Cancel and header-image clicks. A Submit
 * click runs validateFields, then the confirmation dialog, then submitQuery, whose Volley
 * callbacks report the server status through GeneralFunctions snackbars or exception screens.
 * progressDialog is shared state: submitQuery creates and shows it, the callbacks hide it, and
 * onDestroyView dismisses it if the view goes away first.
 */
package com.ixrano.mpowerhr.fragments.dynamictax;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.epsf.CategoryInfoFragment;
import com.ixrano.mpowerhr.objects.Housing;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The class implements both listener interfaces itself, so one instance serves the button clicks
 * and the focus changes registered in onCreateView.
 */
public class MyDtcTax80cFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Read from the "housingItem" argument in onCreateView.
     */
    public Housing housingItem;
    /**
     * Row labels, each paired with an et amount field and an Eligible view of the same row, all
     * looked up by id in onCreateView.
     */
    public TextView txtOthers, txtHeader, txtCentralGovt, txtEmployeesContribution, txtApprovedSuperAnnuation, txtMutualFunds;
    public TextView txtLifeInsurance, txtNationalSavingCertificate, txtAccruedNSC, txtHousingLoanPrinceRepayment;
    public TextView txtEmployeeProvidentFund ,txtVoluntaryProvidentFund, txtProvidentFund, txtDeductionUnderLife;
    public TextView txtPublicProvidentFund, txtChildrenEducation, txtSukanyaSamriddhi;
    /**
     * Amount inputs. etEmployeeProvidentFund, etVoluntaryProvidentFund and etProvidentFund are
     * disabled in onCreateView and skipped by validateFields, while the other thirteen are
     * required before submitting.
     */
    public EditText etEmployeeProvidentFund,etVoluntaryProvidentFund, etProvidentFund, etDeductionUnderLife;
    public EditText etPublicProvidentFund, etChildrenEducation, etSukanyaSamriddhi ;
    public EditText etMutualFunds,etNationalSavingCertificate;

    public EditText etLifeInsurance, etAccruedNSC, etHousingLoanPrinceRepayment, etApprovedSuperAnnuation , etOthers, etCentralGovt, etEmployeesContribution;


    /**
     * Per-row eligible-amount views, bound in onCreateView; no method in this class sets their
     * text.
     */
    public TextView txtEmployeeProvidentFundEligible,
            txtVoluntaryProvidentFundEligible,
            txtProvidentFundEligible,
            txtDeductionUnderLifeEligible,
            txtPublicProvidentFundEligible,
            txtChildrenEducationEligible,
            txtNationalSavingCertificateEligible,
            txtAccruedNSCEligible,
            txtLifeInsuranceEligible,
            txtHousingLoanPrinceRepaymentEligible,
            txtSukanyaSamriddhiEligible,
            txtApprovedSuperAnnuationEligible,
            txtMutualFundsEligible,
            txtOthersEligible,
            txtCentralGovtEligible,
            txtEmployeesContributionEligible;

    /**
     * footerNotes is handed to CategoryInfoFragment when the header image is tapped.
     */
    public String footerNotes, itdfCategory;

    public final Bundle addBundle = new Bundle();
    /**
     * A new dialog is created on each submitQuery call, and the field stays null until the first
     * submit, which is why onDestroyView checks for null.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Target of the POST built in submitQuery.
     */
    public static String WEB_SERVICE_URL="https://m.hrportal.example/index.php/api/queryApp/add_query";
    /**
     * The framework recreates fragments through this public no-argument constructor, so inputs
     * arrive as arguments rather than as constructor parameters; footerNotes starts as an empty
     * string rather than null.
     */
    public MyDtcTax80cFragment() {
        footerNotes = "";
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a dialog that is still showing from outliving this fragment's
        // view.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * The callbacks call this to get the instance's current dialog, so they see the one created by
     * the latest submitQuery.
     */
    public static ProgressDialog getProgressDialog(MyDtcTax80cFragment dtcHousingFragment) {
        return dtcHousingFragment.progressDialog;
    }
    /**
     * Read by the header-image listener at click time, so it passes whatever value footerNotes
     * holds then.
     */
    public static String getFooterNotes(MyDtcTax80cFragment dtcHousingFragment) {
        return dtcHousingFragment.footerNotes;
    }


    /**
     * Builds and queues one POST to WEB_SERVICE_URL, then shows the loader. view is the clicked
     * Submit button and serves as the anchor for exception screens in the callbacks. An exception
     * while building or queuing is caught here, and nothing is shown in that case.
     */
    private void submitQuery(final View view) {
        try {
            // On API 21 and later the dialog uses MyDialogTheme; older devices get the default
            // theme.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            // The request body comes from getParams below, and the two anonymous listeners handle
            // the reply or the failure.
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    WEB_SERVICE_URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        // The loader is hidden first, so it goes away whatever status follows,
                        // including statuses that match no case.
                        GeneralFunctions.hideLoader(MyDtcTax80cFragment.getProgressDialog(MyDtcTax80cFragment.this));
                        String status = GeneralFunctions.isAuthenticated(response);
                        // The status is matched in lower case, so "SUCCESS" and "success" take the
                        // same branch; any other status matches no case and leaves the screen as
                        // it is.
                        switch (status.toLowerCase()) {
                            case "success":
                                // On success the whole response is parsed as JSON and its
                                // "message" field is read. A missing key or a non-string value
                                // throws, and the catch below absorbs it.
                                JSONObject jObj = new JSONObject(response);
                                String msg = (String) jObj.get("message");

                                break;
                            case "failed":
                                // The snackbar is anchored on this fragment's root view, not on
                                // the Submit button.
                                GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(MyDtcTax80cFragment.getProgressDialog(MyDtcTax80cFragment.this));
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }
                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    try {

                        GeneralFunctions.hideLoader(MyDtcTax80cFragment.getProgressDialog(MyDtcTax80cFragment.this));
                        // Volley leaves networkResponse null when no HTTP response arrived, such
                        // as on a timeout or a lost connection, so this case is reported as no
                        // internet.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }

                        // The error body is decoded as UTF-8 so that the same status and message
                        // helpers used on success can read it.
                        String errResponse = new String(error.networkResponse.data, "utf-8");
                        String status = GeneralFunctions.isAuthenticated(errResponse);
                        // On the error path a "failed" status shows INVALID_USER. On the success
                        // path the same status shows a retry snackbar.
                        if (status.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String errMsg = GeneralFunctions.getResponseStatus(errResponse);
                        // Only messages listed in Config.EXCEPTTIONS get an exception screen,
                        // shown upper-cased. For a message not in that list, the handler ends
                        // without showing anything.
                        if (Config.EXCEPTTIONS.contains(errMsg)) {
                            GeneralFunctions.showException(view, errMsg.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {
                    }
                }
            }) {
                // Volley sends these pairs as a form-encoded POST body. userid carries the unique
                // id as the session stores it, while paramN carries the SHA-2 hash of its
                // AES-decrypted form. username and passwd also come from the session, and version
                // is fixed at "5".
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // A fresh MySession on the application context reads the stored login at the
                    // moment Volley builds the body.
                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    String unique_id = mySession.getUniqueId();
                    String uId = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(unique_id));
                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    params.put("paramN", uId);
                    params.put("version", "5");
                    return params;
                }
            };
            int socketTimeout = 30000;
            // A 30000 ms timeout with zero retries means a single attempt that fails after 30
            // seconds without a reply. The backoff multiplier has no effect when there are no
            // retries.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strReq.setRetryPolicy(policy);
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(strReq);
            // The loader is shown after queuing. Volley delivers both callbacks on the main
            // thread, so neither can run before this call returns and the loader is showing.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch (Exception ex) {

        }
    }

    /**
     * Returns true only when all thirteen required fields hold non-blank text. Fields are checked
     * in a fixed order, and the first blank one gets a red border, an alert and focus, so one
     * Submit reports one field. For example, with Public provident fund and Others both blank,
     * only Public provident fund is flagged. Only blankness after trim is tested, so "   " fails
     * while "0" or any other non-blank text passes.
     */
    private boolean validateFields() {
        boolean retval = false;
        for (EditText et : new EditText[]{etDeductionUnderLife, etPublicProvidentFund, etChildrenEducation,
                etNationalSavingCertificate, etAccruedNSC, etLifeInsurance, etHousingLoanPrinceRepayment,
                etSukanyaSamriddhi, etApprovedSuperAnnuation, etMutualFunds, etOthers, etCentralGovt,
                etEmployeesContribution}) {
            // Resets every required field to grey, so a border left red by an earlier Submit
            // clears once that field passes.
            et.setBackgroundResource(R.drawable.grey_border);
        }
        if (etDeductionUnderLife.getText().toString().trim().isEmpty()) {
            etDeductionUnderLife.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " "
                    + "Deduction under life insurance pension scheme (80CCC)");
            etDeductionUnderLife.requestFocus();
        }
        else if (etPublicProvidentFund.getText().toString().trim().isEmpty()) {
            etPublicProvidentFund.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " "
                    + "Public provident fund");
            etPublicProvidentFund.requestFocus();
            // Every field is set back to grey before the checks, so a field filled since the
            // last Submit loses its red border whichever later field fails.
            etDeductionUnderLife.setBackgroundResource(R.drawable.grey_border);
        }

        else if (etChildrenEducation.getText().toString().trim().isEmpty()) {
            etChildrenEducation.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " "
                    + "Children education");
            etChildrenEducation.requestFocus();
            etPublicProvidentFund.setBackgroundResource(R.drawable.grey_border);
        }

        else if (etNationalSavingCertificate.getText().toString().trim().isEmpty()) {
            etNationalSavingCertificate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " "
                    + "National Savings Certificate (NSC)");
            etNationalSavingCertificate.requestFocus();
            etChildrenEducation.setBackgroundResource(R.drawable.grey_border);
        }
        else if (etAccruedNSC.getText().toString().trim().isEmpty()) {
            etAccruedNSC.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " "
                    + "Accrued NSC Interest");
            etAccruedNSC.requestFocus();
            etNationalSavingCertificate.setBackgroundResource(R.drawable.grey_border);
        }
        else if (etLifeInsurance.getText().toString().trim().isEmpty()) {
            etLifeInsurance.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " "
                    + "Life Insurance premium paid");
            etLifeInsurance.requestFocus();
            etAccruedNSC.setBackgroundResource(R.drawable.grey_border);
        }
        else if (etHousingLoanPrinceRepayment.getText().toString().trim().isEmpty()) {
            etHousingLoanPrinceRepayment.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " "
                    + "Housing loan principal repayment");
            etHousingLoanPrinceRepayment.requestFocus();
            etLifeInsurance.setBackgroundResource(R.drawable.grey_border);
        }
        else if (etSukanyaSamriddhi.getText().toString().trim().isEmpty()) {
            etSukanyaSamriddhi.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " "
                    + "Sukanya Samriddhi Account");
            etSukanyaSamriddhi.requestFocus();
            etHousingLoanPrinceRepayment.setBackgroundResource(R.drawable.grey_border);
        }

        else if (etApprovedSuperAnnuation.getText().toString().trim().isEmpty()) {
            etApprovedSuperAnnuation.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " "
                    + "Approved super annuation pension fund");
            etApprovedSuperAnnuation.requestFocus();
            etSukanyaSamriddhi.setBackgroundResource(R.drawable.grey_border);
        }

        else if (etMutualFunds.getText().toString().trim().isEmpty()) {
            etMutualFunds.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " "
                    + "Mutual funds/ULIP");
            etMutualFunds.requestFocus();
            etApprovedSuperAnnuation.setBackgroundResource(R.drawable.grey_border);
        }
        else if (etOthers.getText().toString().trim().isEmpty()) {
            etOthers.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " "
                    + "Others");
            etOthers.requestFocus();
            etMutualFunds.setBackgroundResource(R.drawable.grey_border);
        }

        else if (etCentralGovt.getText().toString().trim().isEmpty()) {
            etCentralGovt.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " "
                    + "Central govt equity savings scheme(80CCG)");
            etCentralGovt.requestFocus();
            etOthers.setBackgroundResource(R.drawable.grey_border);
        }
        else if (etEmployeesContribution.getText().toString().trim().isEmpty()) {
            etEmployeesContribution.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " "
                    + "Employees contribution towards NPS");
            etEmployeesContribution.requestFocus();
            etCentralGovt.setBackgroundResource(R.drawable.grey_border);
        }
        else {
            // Reached only when none of the thirteen checks found a blank field.
            retval = true;
        }

        return retval;
    }

    /**
     * Dispatches on the clicked view's id; ids other than the two buttons fall through with no
     * action.
     */
    @Override
    public void onClick(final View view) {
        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    // Validation runs before the dialog opens, so a blank field stops the flow
                    // without asking for confirmation.
                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        AlertDialog.Builder builder;
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }

                        // Yes calls submitQuery with the Submit button view. No has a null
                        // listener, so it only closes the dialog.
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit)).setPositiveButton(getString(R.string.radio_yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitQuery(view);
                                    }
                                }).setNegativeButton(getString(R.string.radio_no), null)
                                .show();
                    }
                    break;
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Cancel goes through the activity's back handling, the same path as the
                    // system Back key.
                    getActivity().onBackPressed();
                    break;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity title is set before inflating, and the same text is put in txtHeader
        // further down.
        getActivity().setTitle("Deduction under 80C, 80CCG");

        MySession mySession = new MySession(getActivity().getApplicationContext());
        View v = inflater.inflate(R.layout.fragment_mydtc_tax80c_investment, container, false);

        // An exception inside this block skips the rest of the wiring, but the inflated view is
        // still returned below. For example, if no arguments were set, getArguments() is null, the
        // first line throws, and no button gets a listener.
        try {

            housingItem = (Housing) getArguments().getSerializable("housingItem");

            v.findViewById(R.id.btnSubmit).setOnClickListener(this);
            v.findViewById(R.id.btnCancel).setOnClickListener(this);

            txtHeader = (TextView) v.findViewById(R.id.txtHeader);

            txtEmployeeProvidentFund = (TextView) v.findViewById(R.id.txtEmployeeProvidentFund);
            txtEmployeeProvidentFundEligible = (TextView) v.findViewById(R.id.txtEmployeeProvidentFundEligible);
            txtVoluntaryProvidentFund = (TextView) v.findViewById(R.id.txtVoluntaryProvidentFund);
            txtVoluntaryProvidentFundEligible = (TextView) v.findViewById(R.id.txtVoluntaryProvidentFundEligible);
            txtProvidentFund = (TextView) v.findViewById(R.id.txtProvidentFund);
            txtProvidentFundEligible = (TextView) v.findViewById(R.id.txtProvidentFundEligible);
            txtDeductionUnderLife = (TextView) v.findViewById(R.id.txtDeductionUnderLife);
            txtDeductionUnderLifeEligible = (TextView) v.findViewById(R.id.txtDeductionUnderLifeEligible);
            txtPublicProvidentFund = (TextView) v.findViewById(R.id.txtPublicProvidentFund);
            txtPublicProvidentFundEligible = (TextView) v.findViewById(R.id.txtPublicProvidentFundEligible);
            txtChildrenEducation = (TextView) v.findViewById(R.id.txtChildrenEducation);
            txtChildrenEducationEligible = (TextView) v.findViewById(R.id.txtChildrenEducationEligible);

            txtNationalSavingCertificate = (TextView) v.findViewById(R.id.txtNationalSavingCertificate);
            txtNationalSavingCertificateEligible = (TextView) v.findViewById(R.id.txtNationalSavingCertificateEligible);

            txtAccruedNSC = (TextView) v.findViewById(R.id.txtAccruedNSC);
            txtAccruedNSCEligible = (TextView) v.findViewById(R.id.txtAccruedNSCEligible);

            txtLifeInsurance = (TextView) v.findViewById(R.id.txtLifeInsurance);
            txtLifeInsuranceEligible = (TextView) v.findViewById(R.id.txtLifeInsuranceEligible);

            txtHousingLoanPrinceRepayment = (TextView) v.findViewById(R.id.txtHousingLoanPrinceRepayment);
            txtHousingLoanPrinceRepaymentEligible = (TextView) v.findViewById(R.id.txtHousingLoanPrinceRepaymentEligible);

            txtSukanyaSamriddhi = (TextView) v.findViewById(R.id.txtSukanyaSamriddhi);
            txtSukanyaSamriddhiEligible = (TextView) v.findViewById(R.id.txtSukanyaSamriddhiEligible);

            txtApprovedSuperAnnuation = (TextView) v.findViewById(R.id.txtApprovedSuperAnnuation);
            txtApprovedSuperAnnuationEligible = (TextView) v.findViewById(R.id.txtApprovedSuperAnnuationEligible);

            txtMutualFunds = (TextView) v.findViewById(R.id.txtMutualFunds);
            txtMutualFundsEligible = (TextView) v.findViewById(R.id.txtMutualFundsEligible);

            txtOthers = (TextView) v.findViewById(R.id.txtOthers);
            txtOthersEligible = (TextView) v.findViewById(R.id.txtOthersEligible);

            txtCentralGovt = (TextView) v.findViewById(R.id.txtCentralGovt);
            txtCentralGovtEligible = (TextView) v.findViewById(R.id.txtCentralGovtEligible);

            txtEmployeesContribution = (TextView) v.findViewById(R.id.txtEmployeesContribution);
            txtEmployeesContributionEligible = (TextView) v.findViewById(R.id.txtEmployeesContributionEligible);

            etEmployeeProvidentFund = (EditText) v.findViewById(R.id.etEmployeeProvidentFund);
            etVoluntaryProvidentFund = (EditText) v.findViewById(R.id.etVoluntaryProvidentFund);

            etProvidentFund = (EditText) v.findViewById(R.id.etProvidentFund);
            etDeductionUnderLife = (EditText) v.findViewById(R.id.etDeductionUnderLife);

            etPublicProvidentFund = (EditText) v.findViewById(R.id.etPublicProvidentFund);


            etChildrenEducation = (EditText) v.findViewById(R.id.etChildrenEducation);
            etNationalSavingCertificate = (EditText) v.findViewById(R.id.etNationalSavingCertificate);

            etAccruedNSC = (EditText) v.findViewById(R.id.etAccruedNSC);
            etLifeInsurance = (EditText) v.findViewById(R.id.etLifeInsurance);

            etHousingLoanPrinceRepayment = (EditText) v.findViewById(R.id.etHousingLoanPrinceRepayment);
            etSukanyaSamriddhi = (EditText) v.findViewById(R.id.etSukanyaSamriddhi);

            etApprovedSuperAnnuation = (EditText) v.findViewById(R.id.etApprovedSuperAnnuation);
            etMutualFunds = (EditText) v.findViewById(R.id.etMutualFunds);

            etOthers = (EditText) v.findViewById(R.id.etOthers);
            etCentralGovt = (EditText) v.findViewById(R.id.etCentralGovt);

            etEmployeesContribution = (EditText) v.findViewById(R.id.etEmployeesContribution);

            // These three amount fields are disabled and have their background removed.
            // validateFields does not check them.
            etEmployeeProvidentFund.setEnabled(false);
            etEmployeeProvidentFund.setBackground(null);

            etVoluntaryProvidentFund.setEnabled(false);
            etVoluntaryProvidentFund.setBackground(null);

            etProvidentFund.setEnabled(false);
            etProvidentFund.setBackground(null);

            // Only these two fields report focus changes to onFocusChange.
            etDeductionUnderLife.setOnFocusChangeListener(this);

            etEmployeesContribution.setOnFocusChangeListener(this);

            txtHeader.setText("Deduction under 80C, 80CCG");
            mySession.getLoggedInUser();
            // A missing network is reported when the form opens, but the form is still built and
            // shown.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
            }


            // Opens CategoryInfoFragment with this fragment's footerNotes. It is added over
            // android.R.id.content rather than replacing anything, so this form stays underneath,
            // and its back stack entry lets Back remove it.
            v.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment categoryFragment = new CategoryInfoFragment();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("footerNotes", MyDtcTax80cFragment.getFooterNotes(MyDtcTax80cFragment.this));
                    categoryFragment.setArguments(bundle);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.add(android.R.id.content, categoryFragment).addToBackStack(null).commit();
                }
            });

        }
        catch (Exception ex){

        }

        // Makes the root view fill its container in both directions, replacing whatever layout
        // params it had.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    /**
     * Receives focus changes from etDeductionUnderLife and etEmployeesContribution, the two fields
     * registered in onCreateView.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        view.getId();
    }
}
