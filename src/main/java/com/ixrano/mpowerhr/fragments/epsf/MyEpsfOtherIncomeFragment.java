/*
 * Shows one section of a form about other income, lets the user edit its five input amounts, has
 * the server recalculate the derived totals and saves the section once the user confirms.
 * onCreateView reads the section and category from the arguments and wires the views, then calls
 * loadOtherIncomeDetails. Its response fills labels and values through loadOtherIncomeFields,
 * which only then attaches textWatcher. Text edits, focus loss on the four watched amounts and
 * radio changes all call onChangeFormDetails, which overwrites the derived fields from the
 * server's answer. onClick validates and posts every field through saveOtherIncomeDetails, and all
 * three requests share progressDialog, sectionId, componentId, savingAcctType and the same
 * session-based credential parameters.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.Housing;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.OtherIncome;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for submit and cancel and its own focus listener for the
 * four watched amount fields, so onClick and onFocusChange pick their action by view id.
 */
public class MyEpsfOtherIncomeFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Posted once from onCreateView to fetch the labels and saved values of this section, keyed by
     * section_id and component_id.
     */
    public static String GET_OTHER_INCOME_DETAILS_SERVICE_URL = "https://mobile.example/index.php/api/EpsfApp/get_third_section_details";
    /**
     * Posted on every recalculation; its "result" object supplies total_interest, less_excem,
     * out_stand_amt and total_interest_amt for the derived fields.
     */
    public static String ON_CHANGE_OTHER_INCOME_DETAILS_SERVICE_URL = "https://mobile.example/index.php/api/EpsfApp/get_on_change_form_details";
    /**
     * Posted only after the user confirms submit; unlike the other two endpoints it receives
     * selected_section and selected_component plus every field, derived ones included.
     */
    public static String SAVE_OTHER_INCOME_DETAILS_SERVICE_URL = "https://mobile.example/index.php/api/EpsfApp/save_section_details_of_housing_loan";

    /**
     * Each label takes its text from the col_description of the loaded row whose colu_desc matches
     * it in loadOtherIncomeFields.
     */
    public TextView txtHeader, txtHeading, txtSavingBankIntrst, txtPostOffSavAccntIntrst, txtPostOffSavAccntType, txtTotalInterest, txtLessExemption, txtAccruedNSCIntrst, txtIntrstFixedDeposit, txtIfAnyOtherIncome, txtTaxRecoveredOtherIncome, txtTotalOtherIncome;
    /**
     * etTotalInterest, etLessExemption80TTA, etLessExemption80TTB, etAccruedNscInterest and
     * etTotal hold server-computed values; the other five are the user's inputs and the only ones
     * validateFields checks.
     */
    public EditText etSavingBankInterest, etPostOffSavingsIntrst, etTotalInterest, etLessExemption80TTA, etLessExemption80TTB, etAccruedNscInterest, etInterestFixedDeposit, etIfAnyOtherIncome, etTaxRecoveredOtherIncome, etTotal;
    public RadioGroup rbgPostOffAcctType;
    public RadioButton rbSingle, rbJoint;
    /**
     * Holds the bottom controls; enableViewMode hides it so a read-only section offers no way to
     * submit.
     */
    public LinearLayout layout_bottom_other_income;

    /**
     * sectionId and componentId identify the section in every request, helpText, footerNotes and
     * categoryNotes feed the info screen, and savingAcctType is "S" or "J", sent as posc_type and
     * defaulting to "S".
     */
    public String sectionId = "", componentId = "", helpText = "", categoryNotes = "", footerNotes = "", savingAcctType = "S";
    /**
     * Defaults to "Y" and is replaced from the category argument; only "N", in any case, switches
     * the screen to view mode.
     */
    public String canEdit = "Y";

    /**
     * Created by loadOtherIncomeDetails and reused by the recalculation and save requests, so it
     * stays null if that load never runs.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Replaced as a whole by the parsed load response instead of being appended to.
     */
    public ArrayList<OtherIncome> otherIncomeArrayList = new ArrayList<>();

    public Housing housingItem;
    public EpsfCategory epsfCategory = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Used only to check for a logged-in user before the initial load; the requests build
        // their own session for credentials.
        MySession mySession = new MySession(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_myepsf_other_income, container, false);

        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtHeading = (TextView) view.findViewById(R.id.txtHeading);

        txtSavingBankIntrst = (TextView) view.findViewById(R.id.txtSavingBankIntrst);
        txtPostOffSavAccntIntrst = (TextView) view.findViewById(R.id.txtPostOffSavAccntIntrst);
        txtPostOffSavAccntType = (TextView) view.findViewById(R.id.txtPostOffSavAccntType);
        txtTotalInterest = (TextView) view.findViewById(R.id.txtTotalInterest);
        txtLessExemption = (TextView) view.findViewById(R.id.txtLessExemption);
        txtAccruedNSCIntrst = (TextView) view.findViewById(R.id.txtAccruedNSCIntrst);
        txtIntrstFixedDeposit = (TextView) view.findViewById(R.id.txtIntrstFixedDeposit);
        txtIfAnyOtherIncome = (TextView) view.findViewById(R.id.txtIfAnyOtherIncome);
        txtTaxRecoveredOtherIncome = (TextView) view.findViewById(R.id.txtTaxRecoveredOtherIncome);
        txtTotalOtherIncome = (TextView) view.findViewById(R.id.txtTotalOtherIncome);

        etSavingBankInterest = (EditText) view.findViewById(R.id.etSavingBankInterest);
        etPostOffSavingsIntrst = (EditText) view.findViewById(R.id.etPostOffSavingsIntrst);

        rbgPostOffAcctType = (RadioGroup) view.findViewById(R.id.rbgPostOffAcctType);
        rbSingle = (RadioButton) view.findViewById(R.id.rbSingle);
        rbJoint = (RadioButton) view.findViewById(R.id.rbJoint);

        etTotalInterest = (EditText) view.findViewById(R.id.etTotalInterest);
        etLessExemption80TTA = (EditText) view.findViewById(R.id.etLessExemption80TTA);
        etLessExemption80TTB = (EditText) view.findViewById(R.id.etLessExemption80TTB);
        etAccruedNscInterest = (EditText) view.findViewById(R.id.etAccruedNscInterest);
        etInterestFixedDeposit = (EditText) view.findViewById(R.id.etInterestFixedDeposit);
        etIfAnyOtherIncome = (EditText) view.findViewById(R.id.etIfAnyOtherIncome);
        etTaxRecoveredOtherIncome = (EditText) view.findViewById(R.id.etTaxRecoveredOtherIncome);
        etTotal = (EditText) view.findViewById(R.id.etTotal);

        layout_bottom_other_income = (LinearLayout) view.findViewById(R.id.layout_bottom_other_income);

        // The derived fields lose their edit underline so they read as results rather than inputs.
        etTotalInterest.setBackground(null);
        etLessExemption80TTA.setBackground(null);
        etLessExemption80TTB.setBackground(null);
        etAccruedNscInterest.setBackground(null);
        etTotal.setBackground(null);

        // Any exception in this block silently abandons the remaining setup steps while the view
        // is still returned; for example a bundle without "itdfType" throws at getCanEdit, leaving
        // the buttons without listeners and nothing loaded.
        try {
            // Without arguments the ids stay empty and canEdit stays "Y"; the load below then
            // still runs with empty section_id and component_id.
            Bundle bundle = getArguments();
            if (bundle != null) {
                housingItem = (Housing) bundle.getSerializable("housingItem");

                epsfCategory = (EpsfCategory) bundle.getSerializable("itdfType");
                canEdit = epsfCategory.getCanEdit();

                sectionId = housingItem.getSection_id();
                componentId = housingItem.getColu_slno();
                helpText = housingItem.getHelptext();
                footerNotes = housingItem.getFooter_notes();

                txtHeader.setText(housingItem.getCol_description());
                getActivity().setTitle(housingItem.getCol_description());
            }

            // View mode disables the inputs before any listener is attached, but the load below
            // still runs so saved values are displayed.
            if (canEdit.equalsIgnoreCase("N")) {
                enableViewMode();
            }

            // The radio listener is attached before the load, so checking a button from the loaded
            // posc_type can fire it and trigger a recalculation.
            postOfficeSavingsAccountType(view);

            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);

            // A null logged-in user means no session; with the network up, the form then stays
            // empty and no message is shown.
            String sessionCheck = mySession.getLoggedInUser();

            // The network check comes first, so when offline the no-internet message wins
            // regardless of the session.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            } else if (sessionCheck != null) {
                loadOtherIncomeDetails(view);
            }

            // The info screen is added over the whole content area and put on the back stack, so
            // Back returns here. categoryNotes is read at click time, so it is empty until the
            // load has set it from the notes_three row.
            view.findViewById(R.id.imgHeader)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fragment fragment = new CategoryInfoFragment();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            Bundle bundle = new Bundle();
                            bundle.putString("categoryNotes", categoryNotes);
                            bundle.putString("helpText", helpText);
                            bundle.putString("footerNotes", footerNotes);
                            fragment.setArguments(bundle);
                            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            fragmentTransaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
                        }
                    });

            // Recalculation runs when one of these four inputs loses focus, and on every change
            // to them through textWatcher. Tax recovered has neither, so editing it alone
            // triggers no recalculation; the next trigger sends it along.
            etSavingBankInterest.setOnFocusChangeListener(this);
            etPostOffSavingsIntrst.setOnFocusChangeListener(this);
            etInterestFixedDeposit.setOnFocusChangeListener(this);
            etIfAnyOtherIncome.setOnFocusChangeListener(this);

        } catch (Exception e) {
        }

        // Forces the root to fill its parent whatever the container would have given it.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // While this screen is shown the dashboard entry is hidden and help is offered instead.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        // Dismisses a loader still showing when the view goes away, for example when the user
        // leaves before a response arrives, so the dialog does not outlive its screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Creates a fresh loader, queues the fetch and shows the loader; the callbacks hide it and
     * hand the parsed rows to loadOtherIncomeFields.
     */
    private void loadOtherIncomeDetails(final View view) {
        // Themed dialog on API 21 and above, the default dialog below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());

        try {
            Request request = new StringRequest(Request.Method.POST, GET_OTHER_INCOME_DETAILS_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);

                                // The lowercased authentication value picks the branch; any value
                                // other than the three listed falls through with no message and no
                                // fields filled.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":

                                        GeneralFunctions.hideLoader(progressDialog);

                                        // Even after authentication succeeds, a status listed in
                                        // Config.EXCEPTTIONS is shown as an error instead of
                                        // loading data.
                                        String status = GeneralFunctions.getResponseStatus(response);
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                        } else {
                                            JSONArray result = new JSONObject(response).getJSONArray("result");

                                            otherIncomeArrayList = OtherIncome.fromJson(result);

                                            // On an empty array the fields keep their layout
                                            // defaults and textWatcher is never attached, so only
                                            // focus loss and radio changes recalculate afterwards.
                                            if (otherIncomeArrayList.size() > 0) {
                                                loadOtherIncomeFields(otherIncomeArrayList);
                                            }
                                        }

                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String resMsg = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), resMsg);
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // No networkResponse means no HTTP reply arrived at all, for
                                // example a timeout or lost connection, and that is reported as no
                                // internet.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The error body is decoded as UTF-8 so it can go through the same
                                // authentication and status checks as a normal reply.
                                final String json = new String(error.networkResponse.data, "utf-8");

                                // An authentication value of "failed" in the error body maps to
                                // INVALID_USER. The status check below is then skipped, so both
                                // messages cannot appear for one error.
                                if (GeneralFunctions.isAuthenticated(json).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }

                                // Reached only when authentication did not fail; statuses outside
                                // Config.EXCEPTTIONS produce no message here.
                                String status = GeneralFunctions.getResponseStatus(json);
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                }

                            } catch (Exception e) {
                            }
                        }
                    }
            ) {
                // Volley calls this when it builds the request body, so session values are read at
                // send time rather than when the request is created.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());

                    // The unique id is sent as is, and paramN is the SHA-2 hash of the value
                    // aes_decrypt derives from that same id, so both are sent together.
                    String userID = session.getUniqueId();
                    String unencPass = GeneralFunctions.aes_decrypt(userID);
                    String paramN = GeneralFunctions.getSha2Hash(unencPass);
                    params.put("userid", userID);
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", paramN);
                    // The version parameter is a fixed "5" in all three requests.
                    params.put("version", "5");
                    params.put("section_id", sectionId);
                    params.put("component_id", componentId);
                    return params;
                }
            };

            // 30-second timeout with zero retries, so a slow reply fails once instead of posting
            // the request again.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);

            // The loader is shown after queueing; the callbacks run later on the main thread, so
            // hideLoader then finds it showing.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }

    /**
     * Each row is matched by colu_desc, ignoring case, to its label and field; rows with unknown
     * keys are skipped and a later row with the same key overwrites an earlier one. Example: a row
     * with colu_desc "SBI_AMT" and value "1200" sets the saving bank label and puts 1200 in
     * etSavingBankInterest.
     */
    private void loadOtherIncomeFields(ArrayList<OtherIncome> otherIncomeArrayList) {
        try {
            // An exception from any row, such as a null colu_desc or value, ends the loop and
            // skips attaching textWatcher, leaving the rows before it applied.
            for (int i = 0; i < otherIncomeArrayList.size(); i++) {
                if (otherIncomeArrayList.get(i).getColu_desc().equalsIgnoreCase("heading")) {
                    txtHeading.setText(otherIncomeArrayList.get(i).getCol_description());
                } else if (otherIncomeArrayList.get(i).getColu_desc().equalsIgnoreCase("sbi_amt")) {
                    txtSavingBankIntrst.setText(otherIncomeArrayList.get(i).getCol_description());
                    etSavingBankInterest.setText(otherIncomeArrayList.get(i).getValue());
                } else if (otherIncomeArrayList.get(i).getColu_desc().equalsIgnoreCase("posc_amt")) {
                    txtPostOffSavAccntIntrst.setText(otherIncomeArrayList.get(i).getCol_description());
                    etPostOffSavingsIntrst.setText(otherIncomeArrayList.get(i).getValue());
                } else if (otherIncomeArrayList.get(i).getColu_desc().equalsIgnoreCase("posc_type")) {
                    txtPostOffSavAccntType.setText(otherIncomeArrayList.get(i).getCol_description());

                    // Any posc_type value other than "J" in any case, including an empty one,
                    // selects single and sets savingAcctType to "S".
                    if (otherIncomeArrayList.get(i).getValue().equalsIgnoreCase("J")) {
                        rbJoint.setChecked(true);
                        savingAcctType = "J";
                    } else {
                        savingAcctType = "S";
                        rbSingle.setChecked(true);
                    }
                } else if (otherIncomeArrayList.get(i).getColu_desc().equalsIgnoreCase("total_interest")) {
                    txtTotalInterest.setText(otherIncomeArrayList.get(i).getCol_description());
                    etTotalInterest.setText(otherIncomeArrayList.get(i).getValue());
                } else if (otherIncomeArrayList.get(i).getColu_desc().equalsIgnoreCase("less_excem")) {
                    txtLessExemption.setText(otherIncomeArrayList.get(i).getCol_description());
                    // less_excem and out_stand_amt share the one label txtLessExemption;
                    // out_stand_amt only fills its value field.
                    etLessExemption80TTA.setText(otherIncomeArrayList.get(i).getValue());
                } else if (otherIncomeArrayList.get(i).getColu_desc().equalsIgnoreCase("out_stand_amt")) {
                    etLessExemption80TTB.setText(otherIncomeArrayList.get(i).getValue());
                } else if (otherIncomeArrayList.get(i).getColu_desc().equalsIgnoreCase("nsc_interest_amt")) {
                    txtAccruedNSCIntrst.setText(otherIncomeArrayList.get(i).getCol_description());
                    etAccruedNscInterest.setText(otherIncomeArrayList.get(i).getValue());
                } else if (otherIncomeArrayList.get(i).getColu_desc().equalsIgnoreCase("fd_interest_amt")) {
                    txtIntrstFixedDeposit.setText(otherIncomeArrayList.get(i).getCol_description());
                    etInterestFixedDeposit.setText(otherIncomeArrayList.get(i).getValue());
                } else if (otherIncomeArrayList.get(i).getColu_desc().equalsIgnoreCase("oi_interest_amt")) {
                    txtIfAnyOtherIncome.setText(otherIncomeArrayList.get(i).getCol_description());
                    etIfAnyOtherIncome.setText(otherIncomeArrayList.get(i).getValue());
                } else if (otherIncomeArrayList.get(i).getColu_desc().equalsIgnoreCase("oi_tax_recovered_amt")) {
                    txtTaxRecoveredOtherIncome.setText(otherIncomeArrayList.get(i).getCol_description());
                    etTaxRecoveredOtherIncome.setText(otherIncomeArrayList.get(i).getValue());
                } else if (otherIncomeArrayList.get(i).getColu_desc().equalsIgnoreCase("total_interest_amt")) {
                    txtTotalOtherIncome.setText(otherIncomeArrayList.get(i).getCol_description());
                    etTotal.setText(otherIncomeArrayList.get(i).getValue());
                } else if (otherIncomeArrayList.get(i).getColu_desc().equalsIgnoreCase("notes_three")) {
                    // notes_three fills no field; it only supplies the notes passed to the info
                    // screen.
                    categoryNotes = otherIncomeArrayList.get(i).getCol_description();
                }
            }
            // Attached once the loaded values are in, so that only the user's changes recalculate.
            etSavingBankInterest.addTextChangedListener(textWatcher);
            etPostOffSavingsIntrst.addTextChangedListener(textWatcher);
            etInterestFixedDeposit.addTextChangedListener(textWatcher);
            etIfAnyOtherIncome.addTextChangedListener(textWatcher);
        } catch (Exception e) {
        }
    }

    /**
     * Posts the five input amounts and the account type and writes the four returned derived
     * values into their fields. It is called on each watched edit, on focus loss, on a radio
     * change and before the submit confirmation, with the focused field, the submit button, the
     * root view or null as view. Each call queues a new request, and responses overwrite the
     * fields in the order they arrive.
     */
    private void onChangeFormDetails(final View view) {
        try {
            Request request = new StringRequest(Request.Method.POST, ON_CHANGE_OTHER_INCOME_DETAILS_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);

                                // Unlike the load, this reply is not checked against
                                // Config.EXCEPTTIONS; a success value goes straight to reading the
                                // result.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":

                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.hideKeyboard(getActivity());

                                        // Here "result" is an object, not the array the load
                                        // returns; a missing key throws and leaves the fields
                                        // after it unchanged, while those already set keep their
                                        // new text.
                                        JSONObject result = new JSONObject(response).getJSONObject("result");

                                        etTotalInterest.setText(result.getString("total_interest"));
                                        etLessExemption80TTA.setText(result.getString("less_excem"));
                                        etLessExemption80TTB.setText(result.getString("out_stand_amt"));
                                        etTotal.setText(result.getString("total_interest_amt"));

                                        break;
                                    // Both unauthorized and failed only hide the loader, so a
                                    // failed recalculation shows no message and the old derived
                                    // values remain.
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                final String json = new String(error.networkResponse.data, "utf-8");

                                // Only an authentication failure is reported here; any other error
                                // body is ignored.
                                if (GeneralFunctions.isAuthenticated(json).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
            ) {
                // Same credentials as the load plus a platform tag; the derived fields and the
                // accrued NSC amount are not sent, and the server returns the derived values
                // computed from these inputs.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    String userID = session.getUniqueId();
                    String unencPass = GeneralFunctions.aes_decrypt(userID);
                    String paramN = GeneralFunctions.getSha2Hash(unencPass);
                    params.put("userid", userID);
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    params.put("platform", "ANDROID");
                    params.put("section_id", sectionId);
                    params.put("component_id", componentId);
                    // Each value is trimmed text, so " 500 " goes as "500" and an empty field goes
                    // as an empty string.
                    params.put("sbi_amt", etSavingBankInterest.getText().toString().trim());
                    params.put("posc_amt", etPostOffSavingsIntrst.getText().toString().trim());
                    params.put("posc_type", savingAcctType);
                    params.put("fd_interest_amt", etInterestFixedDeposit.getText().toString().trim());
                    params.put("oi_interest_amt", etIfAnyOtherIncome.getText().toString().trim());
                    params.put("oi_tax_recovered_amt", etTaxRecoveredOtherIncome.getText().toString().trim());
                    return params;
                }
            };

            // Same single-attempt policy as the load, so a timed-out recalculation is simply
            // dropped.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);

            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }

    /**
     * Every radio change records "S" or "J" and recalculates at once, since posc_type is part of
     * what the server computes from; any checked id other than rbSingle counts as joint.
     */
    private void postOfficeSavingsAccountType(final View view) {
        rbgPostOffAcctType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbSingle) {
                    savingAcctType = "S";
                    onChangeFormDetails(view);
                } else {
                    savingAcctType = "J";
                    onChangeFormDetails(view);
                }
            }
        });
    }

    /**
     * Shared by the four watched amount fields and run once per change, so typing "250" queues
     * three recalculations, for "2", "25" and "250", and the fields end with whichever reply
     * arrives last.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        /* The following method is blank */
        @Override
        public void beforeTextChanged(CharSequence sequence, int startTextChangeFrom, int length, int textLengthAfterChanged) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int startTextChangeFrom, int lengthBeforeChanged, int lengthAfterChanged) {
        }

        /* Recalculates the totals when one of the amount fields has changed */
        @Override
        public void afterTextChanged(Editable text) {
            /* Checks for the various views for their hashcode */
            if (etSavingBankInterest.getText().hashCode() == text.hashCode()) {
                // The match passes null instead of a view, unlike the focus and radio paths.
                onChangeFormDetails(null);
            } else if (etPostOffSavingsIntrst.getText().hashCode() == text.hashCode()) {
                onChangeFormDetails(null);
            } else if (etInterestFixedDeposit.getText().hashCode() == text.hashCode()) {
                onChangeFormDetails(null);
            } else if (etIfAnyOtherIncome.getText().hashCode() == text.hashCode()) {
                onChangeFormDetails(null);
            } else if (etTaxRecoveredOtherIncome.getText().hashCode() == text.hashCode()) {

            }
        }
    };

    /**
     * Resets all five input borders to grey, then checks the inputs in screen order and stops at
     * the first blank one, marking only it red with one alert. Example: with saving bank filled
     * but post office and fixed deposit blank, only post office is marked and the result is false.
     * Only blankness is checked, so any non-empty text passes.
     */
    private boolean validateFields() {
        boolean r = true;
        etSavingBankInterest.setBackgroundResource(R.drawable.grey_border);
        etPostOffSavingsIntrst.setBackgroundResource(R.drawable.grey_border);
        etInterestFixedDeposit.setBackgroundResource(R.drawable.grey_border);
        etIfAnyOtherIncome.setBackgroundResource(R.drawable.grey_border);
        etTaxRecoveredOtherIncome.setBackgroundResource(R.drawable.grey_border);

        // Trimming makes a field holding only spaces count as empty.
        if (etSavingBankInterest.getText().toString().trim().isEmpty()) {
            r = false;
            etSavingBankInterest.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter saving bank interest");
        } else if (etPostOffSavingsIntrst.getText().toString().trim().isEmpty()) {
            r = false;
            etPostOffSavingsIntrst.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter post office savings account interest");
        } else if (etInterestFixedDeposit.getText().toString().trim().isEmpty()) {
            r = false;
            etInterestFixedDeposit.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter interest on fixed deposit");
        } else if (etIfAnyOtherIncome.getText().toString().trim().isEmpty()) {
            r = false;
            etIfAnyOtherIncome.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter if any other income");
        } else if (etTaxRecoveredOtherIncome.getText().toString().trim().isEmpty()) {
            r = false;
            etTaxRecoveredOtherIncome.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter tax recovered on other income");
        }

        return r;
    }

    /**
     * Posts every field as currently shown, derived ones included; a success status outside
     * Config.EXCEPTTIONS is toasted and the screen is left.
     */
    private void saveOtherIncomeDetails(final View view) {
        try {
            Request request = new StringRequest(Request.Method.POST, SAVE_OTHER_INCOME_DETAILS_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);

                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":

                                        GeneralFunctions.hideLoader(progressDialog);

                                        String status = GeneralFunctions.getResponseStatus(response);

                                        // As in the load, an exception status turns a success
                                        // reply into an error message and the screen stays open.
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                        } else {
                                            // The server's status text itself is the toast, and
                                            // onBackPressed then leaves this screen.
                                            Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                                            getActivity().onBackPressed();
                                        }

                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String resMsg = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), resMsg);
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                final String json = new String(error.networkResponse.data, "utf-8");

                                if (GeneralFunctions.isAuthenticated(json).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }

                                String status = GeneralFunctions.getResponseStatus(json);
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                }

                            } catch (Exception e) {
                            }
                        }
                    }
            ) {
                // Credentials are built as in the other requests, but there is no platform
                // parameter and the section keys carry the selected_ prefix.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());

                    String userID = session.getUniqueId();
                    String unencPass = GeneralFunctions.aes_decrypt(userID);
                    String paramN = GeneralFunctions.getSha2Hash(unencPass);
                    params.put("userid", userID);
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    // These two keys differ from the section_id and component_id used by the other
                    // endpoints.
                    params.put("selected_section", sectionId);
                    params.put("selected_component", componentId);
                    params.put("sbi_amt", etSavingBankInterest.getText().toString().trim());
                    params.put("posc_amt", etPostOffSavingsIntrst.getText().toString().trim());
                    params.put("posc_type", savingAcctType);
                    // The derived values are sent as text from their fields, so they are whatever
                    // the last recalculation reply or the load wrote there.
                    params.put("total_interest", etTotalInterest.getText().toString().trim());
                    params.put("less_excem", etLessExemption80TTA.getText().toString().trim());
                    params.put("out_stand_amt", etLessExemption80TTB.getText().toString().trim());
                    params.put("nsc_interest_amt", etAccruedNscInterest.getText().toString().trim());
                    params.put("fd_interest_amt", etInterestFixedDeposit.getText().toString().trim());
                    params.put("oi_interest_amt", etIfAnyOtherIncome.getText().toString().trim());
                    params.put("oi_tax_recovered_amt", etTaxRecoveredOtherIncome.getText().toString().trim());
                    params.put("total_interest_amt", etTotal.getText().toString().trim());

                    return params;
                }
            };

            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);

            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }

    /**
     * Submit hides the keyboard and validates; cancel leaves without sending anything. Every
     * exception here is swallowed, so a failure shows no message.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnSubmit:

                    GeneralFunctions.hideKeyboard(getActivity());

                    // Only a form with no blank input goes further; otherwise validateFields has
                    // already marked the field and alerted.
                    if (validateFields()) {

                        // The recalculation is not awaited. The save is queued only after Yes and
                        // reads the fields at send time, so its derived values are those present
                        // at that moment.
                        onChangeFormDetails(v);

                        AlertDialog.Builder builder;

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        else
                            builder = new AlertDialog.Builder(getActivity());

                        // Yes starts the save, and No just closes the dialog without saving.
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        // The network is checked again at confirm time, since the
                                        // dialog may have been open for a while.
                                        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                                        } else {
                                            saveOtherIncomeDetails(v);
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();

                    }
                    break;
                // Nothing is sent, so unsaved edits are dropped when the screen is left.
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Losing focus on any of the four amount fields recalculates with that field as view; gaining
     * focus and other views do nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.etSavingBankInterest:
                if (!hasFocus) {
                    onChangeFormDetails(v);
                }
                break;
            case R.id.etPostOffSavingsIntrst:

                if (!hasFocus) {
                    onChangeFormDetails(v);
                }
                break;
            case R.id.etInterestFixedDeposit:
                if (!hasFocus) {
                    onChangeFormDetails(v);
                }
                break;
            case R.id.etIfAnyOtherIncome:
                if (!hasFocus) {
                    onChangeFormDetails(v);
                }
                break;
        }
    }

    /**
     * Makes the section read-only: the five inputs are disabled and lose their borders, the submit
     * area is hidden and the radios stop responding to taps; the derived fields are left as they
     * are.
     */
    private void enableViewMode() {
        etSavingBankInterest.setEnabled(false);
        etPostOffSavingsIntrst.setEnabled(false);
        etInterestFixedDeposit.setEnabled(false);
        etIfAnyOtherIncome.setEnabled(false);
        etTaxRecoveredOtherIncome.setEnabled(false);

        etSavingBankInterest.setBackground(null);
        etPostOffSavingsIntrst.setBackground(null);
        etInterestFixedDeposit.setBackground(null);
        etIfAnyOtherIncome.setBackground(null);
        etTaxRecoveredOtherIncome.setBackground(null);

        layout_bottom_other_income.setVisibility(View.GONE);

        // setClickable(false) blocks taps only; setChecked from loadOtherIncomeFields still works,
        // so the loaded account type is still shown.
        rbSingle.setClickable(false);
        rbJoint.setClickable(false);
    }
}
