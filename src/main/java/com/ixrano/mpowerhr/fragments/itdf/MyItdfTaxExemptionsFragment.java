/*
 * Shows one tax-exemption section as thirteen fixed rows, each a label and an amount input, fills
 * them from a server fetch and posts the edited amounts back. onCreateView binds the views, reads
 * the ITDFCategory argument for the section id and, when online with a logged-in user, calls
 * getTaxExemptions. Its success handler turns the JSON result array into HRAItem objects, and
 * loadSavedData maps each item by its code onto a row, recording the server field name and help
 * text. Submit runs validateFields over the same list, asks for confirmation and calls
 * saveTaxExemptions, which sends each amount under the field name loadSavedData stored, so a
 * useful save depends on the fetch having completed first.
 */
package com.ixrano.mpowerhr.fragments.itdf;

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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.epsf.CategoryInfoFragment;
import com.ixrano.mpowerhr.objects.HRAItem;
import com.ixrano.mpowerhr.objects.ITDFCategory;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself so the submit and cancel buttons share one onClick switch
 * keyed on view id; the header image uses its own anonymous listener instead.
 */
public class MyItdfTaxExemptionsFragment extends Fragment implements View.OnClickListener {

    /**
     * Row labels. Each one is overwritten with the server title of the item whose code maps to it,
     * and txtHeader gets the category description from the arguments.
     */
    public TextView txtHeader, txtMedicalInsurance, txtMedicalInsuranceParents, txtMedicalInsuranceSenior, txtMedicalForHandicapped, txtMedicalForHandicappedDisability, txtMedicalForDiseases, txtMedicalForDiseasesSenior, txtInterestHigherEdu, txtDonationForApproved, txtDeductionForPermanentDisability, txtInterestHouseProperty, txt80eea, txt80eeb;

    /**
     * Amount inputs, one per item code 1 to 13 in declaration order. loadSavedData fills them from
     * the fetch, validateFields checks them for emptiness and saveTaxExemptions reads their
     * trimmed text.
     */
    public EditText etMedicalInsurance, etMedicalInsuranceParents, etMedicalInsuranceSenior, etMedicalForHandicapped, etMedicalForHandicappedDisability, etMedicalForDiseases, etMedicalForDiseasesSenior, etInterestHigherEdu, etDonationForApproved, etDeductionForPermanentDisability, etInterestHouseProperty, et80eea, et80eeb;

    /**
     * Shared by fetch and save. Each call replaces it with a new dialog, the response and error
     * handlers hide whichever dialog the field holds at that moment, and onDestroyView dismisses
     * it if it is still showing.
     */
    public ProgressDialog progressDialog = null;
    public LinearLayout layoutMedicalInsurance, layoutMedicalInsuranceParents, layoutMedicalInsuranceSenior, layoutMedicalForHandicapped, layoutMedicalForHandicappedDisability, layoutMedicalForDiseases, layoutMedicalForDiseasesSenior, layoutInterestHigherEdu, layoutDonationForApproved, layoutDeductionForPermanentDisability, layoutInterestHouseProperty, layout80eea, layout80eeb;
    /**
     * Set from the itdfType argument and stays null when the fragment has no arguments.
     */
    public ITDFCategory itdfType = null;
    /**
     * sectionId is sent as section_id on fetch and as selected_section on save, and stays empty
     * without arguments. categoryNotes stays empty until loadSavedData builds it, so help opened
     * before the fetch finishes receives an empty string.
     */
    public String sectionId = "", categoryNotes = "";
    /**
     * Replaced by the fetch result. validateFields walks it to decide which rows are required, so
     * while it is empty every submit passes validation.
     */
    public ArrayList<HRAItem> taxExemptionsList = new ArrayList<>();

    /**
     * Server field names per row, taken from each item's field_name; saveTaxExemptions uses them
     * as the parameter names for the amounts. A row whose code never arrived keeps its initial
     * empty name.
     */
    public String keyMedicalInsurance = "", keyMedicalInsuranceParents = "", keyMedicalInsuranceSenior = "", keyMedicalForHandicapped = "", keyMedicalForHandicappedDisability = "", keyMedicalForDiseases = "", keyMedicalForDiseasesSenior = "", keyInterestHigherEdu = "", keyDonationForApproved = "", keyDeductionForPermanentDisability = "", keyInterestHouseProperty = "", key80eea = "", key80eeb = "";
    /**
     * Help text per row, joined into categoryNotes in code order by loadSavedData.
     */
    public String infoMedicalInsurance = "", infoMedicalInsuranceParents = "", infoMedicalInsuranceSenior = "", infoMedicalForHandicapped = "", infoMedicalForHandicappedDisability = "", infoMedicalForDiseases = "", infoMedicalForDiseasesSenior = "", infoInterestHigherEdu = "", infoDonationForApproved = "", infoDeductionForPermanentDisability = "", infoInterestHouseProperty = "", info80eea = "", info80eeb = "";

    /**
     * The public no-argument constructor lets the framework recreate the fragment; all input
     * arrives through the arguments bundle instead.
     */
    public MyItdfTaxExemptionsFragment() {
    }

    /**
     * Endpoint for the save POST. The fetch endpoint is a local string inside getTaxExemptions.
     */
    public static String SAVE_TAX_EXEMPTIONS_SERVICE_URL = "https://m.payroll.example/index.php/api/ItdfApp/save_section_details";


    /**
     * Enabling the options menu is what makes the framework call onPrepareOptionsMenu below, where
     * three menu items are hidden.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    /**
     * Binds every view first, then reads arguments and wires listeners inside one try block. An
     * exception inside that block skips the remaining steps, including the listeners and the
     * fetch, but the view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Used here only for the logged-in check that gates the fetch.
        final MySession session = new MySession(getActivity().getApplicationContext());

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_myepsf_exemptions, container, false);

        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtMedicalInsurance = (TextView) view.findViewById(R.id.txtMedicalInsurance);
        txtMedicalInsuranceParents = (TextView) view.findViewById(R.id.txtMedicalInsuranceParents);
        txtMedicalInsuranceSenior = (TextView) view.findViewById(R.id.txtMedicalInsuranceSenior);
        txtMedicalForHandicapped = (TextView) view.findViewById(R.id.txtMedicalForHandicapped);
        txtMedicalForHandicappedDisability = (TextView) view.findViewById(R.id.txtMedicalForHandicappedDisability);
        txtMedicalForDiseases = (TextView) view.findViewById(R.id.txtMedicalForDiseases);
        txtMedicalForDiseasesSenior = (TextView) view.findViewById(R.id.txtMedicalForDiseasesSenior);
        txtInterestHigherEdu = (TextView) view.findViewById(R.id.txtInterestHigherEdu);
        txtDonationForApproved = (TextView) view.findViewById(R.id.txtDonationForApproved);
        txtDeductionForPermanentDisability = (TextView) view.findViewById(R.id.txtDeductionForPermanentDisability);
        txtInterestHouseProperty = (TextView) view.findViewById(R.id.txtInterestHouseProperty);
        txt80eea = (TextView) view.findViewById(R.id.txt80eea);
        txt80eeb = (TextView) view.findViewById(R.id.txt80eeb);

        etMedicalInsurance = (EditText) view.findViewById(R.id.etMedicalInsurance);
        etMedicalInsuranceParents = (EditText) view.findViewById(R.id.etMedicalInsuranceParents);
        etMedicalInsuranceSenior = (EditText) view.findViewById(R.id.etMedicalInsuranceSenior);
        etMedicalForHandicapped = (EditText) view.findViewById(R.id.etMedicalForHandicapped);
        etMedicalForHandicappedDisability = (EditText) view.findViewById(R.id.etMedicalForHandicappedDisability);
        etMedicalForDiseases = (EditText) view.findViewById(R.id.etMedicalForDiseases);
        etMedicalForDiseasesSenior = (EditText) view.findViewById(R.id.etMedicalForDiseasesSenior);
        etInterestHigherEdu = (EditText) view.findViewById(R.id.etInterestHigherEdu);
        etDonationForApproved = (EditText) view.findViewById(R.id.etDonationForApproved);
        etDeductionForPermanentDisability = (EditText) view.findViewById(R.id.etDeductionForPermanentDisability);
        etInterestHouseProperty = (EditText) view.findViewById(R.id.etInterestHouseProperty);
        et80eea = (EditText) view.findViewById(R.id.et80eea);
        et80eeb = (EditText) view.findViewById(R.id.et80eeb);

        layoutMedicalInsurance = (LinearLayout) view.findViewById(R.id.layoutMedicalInsurance);
        layoutMedicalInsuranceParents = (LinearLayout) view.findViewById(R.id.layoutMedicalInsuranceParents);
        layoutMedicalInsuranceSenior = (LinearLayout) view.findViewById(R.id.layoutMedicalInsuranceSenior);
        layoutMedicalForHandicapped = (LinearLayout) view.findViewById(R.id.layoutMedicalForHandicapped);
        layoutMedicalForHandicappedDisability = (LinearLayout) view.findViewById(R.id.layoutMedicalForHandicappedDisability);
        layoutMedicalForDiseases = (LinearLayout) view.findViewById(R.id.layoutMedicalForDiseases);
        layoutMedicalForDiseasesSenior = (LinearLayout) view.findViewById(R.id.layoutMedicalForDiseasesSenior);
        layoutInterestHigherEdu = (LinearLayout) view.findViewById(R.id.layoutInterestHigherEdu);
        layoutDonationForApproved = (LinearLayout) view.findViewById(R.id.layoutDonationForApproved);
        layoutDeductionForPermanentDisability = (LinearLayout) view.findViewById(R.id.layoutDeductionForPermanentDisability);
        layoutInterestHouseProperty = (LinearLayout) view.findViewById(R.id.layoutInterestHouseProperty);
        layout80eea = (LinearLayout) view.findViewById(R.id.layout80eea);
        layout80eeb = (LinearLayout) view.findViewById(R.id.layout80eeb);

        try {

            // The argument must be a serializable ITDFCategory stored under the key itdfType. Its
            // description titles both the activity and the header, and its section id scopes both
            // the fetch and the save.
            Bundle args = getArguments();
            if (args != null) {
                itdfType = (ITDFCategory) args.getSerializable("itdfType");
                getActivity().setTitle(itdfType.getDescription());
                txtHeader.setText(itdfType.getDescription());
                sectionId = itdfType.getSectionId();
            }


            // Both buttons route to this fragment's own onClick, which tells them apart by id.
            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);

            view.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // categoryNotes is read when the image is clicked, not when the listener is
                    // created, so the help shows whatever loadSavedData last built. The help
                    // fragment is added over android.R.id.content and put on the back stack, so
                    // Back removes it and returns here.
                    CategoryInfoFragment cf = new CategoryInfoFragment();
                    FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle b = new Bundle();
                    b.putString("categoryNotes", categoryNotes);
                    cf.setArguments(b);
                    fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragTransaction.add(android.R.id.content, cf).addToBackStack(null).commit();
                }
            });
            // The fetch runs only when the network is up and a logged-in user is stored. With no
            // network the no_internet message is shown; with no user nothing is requested and the
            // rows stay unfilled.
            String uniqueid = session.getLoggedInUser();
            if (GeneralFunctions.isNetworkAvailable(getActivity())) {
                if (uniqueid != null) {
                    getTaxExemptions(view);
                }
            } else
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
        } catch (Exception ex) {
        }
        // Forces the root to fill its parent in both directions, replacing the layout params
        // inflate produced.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a loader from staying on screen after the view it was shown for is
        // gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Posts the session credentials, device details and section id, then shows the loader; the
     * response handler fills the form. Until this succeeds the field keys are empty, so
     * saveTaxExemptions has no server names to send amounts under.
     */
    private void getTaxExemptions(final View rootView) {

        // From API 21 the dialog uses the app's dialog theme; older devices get the default style.
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        String urlTaxExemptions = "https://m.payroll.example/index.php/api/ItdfApp/get_employee_section_details";

        // Session values and device details are captured once here, when the fetch starts, and
        // read later by getParams when Volley builds the request body.
        final MySession session = new MySession(getActivity().getApplicationContext());
        final String username = session.getUserName();
        final String uniqueId = session.getUniqueId();
        final String password = session.getPassword();
        final String ip_address = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String android_id = GeneralFunctions.getDeviceId(getActivity());
        // paramN is computed from the session unique id, passed through
        // GeneralFunctions.aes_decrypt and then getSha2Hash.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlTaxExemptions, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The status from GeneralFunctions.isAuthenticated is lowercased so the three
                    // cases match regardless of case. Any other value matches no case and the
                    // handler does nothing.
                    switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            // Even on an authenticated reply, a status listed in
                            // Config.EXCEPTTIONS is shown upper-cased as an exception and no data
                            // is loaded.
                            String rslt = GeneralFunctions.getResponseStatus(response);
                            if (Config.EXCEPTTIONS.contains(rslt)) {
                                GeneralFunctions.showException(rootView, rslt.toUpperCase(), getActivity());
                            } else {
                                // The parsed list replaces the field that validateFields reads
                                // later. An empty array still replaces the list, but loadSavedData
                                // is skipped and the rows stay as they were.
                                JSONArray result = new JSONObject(response).getJSONArray("result");
                                taxExemptionsList = HRAItem.fromJson(result);
                                if (taxExemptionsList.size() > 0) {
                                    loadSavedData(taxExemptionsList);
                                }
                            }

                            break;
                        // A failed status shows the server's status text in an alert rather than
                        // the exception view.
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            String msg = GeneralFunctions.getResponseStatus(response);

                            GeneralFunctions.showAlert(getActivity(), msg);
                            break;
                        // An unauthorized reply shows the fixed INVALID_USER code instead of any
                        // server text.
                        case "unauthorized":

                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());

                            break;
                    }

                } catch (Exception ex) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // networkResponse is null when no HTTP response arrived, for example on a
                    // timeout. The no-internet message is then shown and the handler ends.
                    GeneralFunctions.hideLoader(progressDialog);
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 so the same status helpers used for
                    // normal responses can read it.
                    String utf8String = new String(error.networkResponse.data, "utf-8");

                    String auth_stat = GeneralFunctions.isAuthenticated(utf8String);
                    // An auth failure shows INVALID_USER. The status is then not checked, so no
                    // second message can follow.
                    if (auth_stat.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                        return;
                    }
                    // Statuses not listed in Config.EXCEPTTIONS produce no message at all on this
                    // path.
                    String rslt = GeneralFunctions.getResponseStatus(utf8String);
                    if (Config.EXCEPTTIONS.contains(rslt)) {
                        GeneralFunctions.showException(rootView, rslt.toUpperCase(), getActivity());
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {

                // param3 and version are both the literal 5; param1 and param2 carry the device IP
                // address and device id captured when the fetch started.
                String param3 = "5";

                Map<String, String> params = new HashMap<>();
                //returning parameters

                params.put("userid", uniqueId);
                params.put("username", username);
                params.put("passwd", password);
                params.put("param1", ip_address);
                params.put("param2", android_id);
                params.put("param3", param3);
                params.put("paramN", paramN);
                params.put("section_id", sectionId);
                params.put("version", "5");

                return params;
            }
        };

        // A 30000 ms timeout with zero retries: the POST is sent once and reports an error after
        // 30 seconds without a reply, and Volley does not resend it.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        // The loader is shown after queuing. Volley delivers the response and error callbacks on
        // the main thread, where they hide it.
        GeneralFunctions.showLoader(rootView, progressDialog, getActivity());
    }

    /**
     * Maps each item to a row by its code string, compared ignoring case: code 1 goes to
     * etMedicalInsurance and so on through 13 to et80eeb, in field declaration order. For a match
     * it copies the amount to the input and the title to the label, and stores field_name and
     * helptext. Codes outside 1 to 13 are ignored, and a repeated code overwrites the earlier
     * item's values.
     */
    private void loadSavedData(ArrayList<HRAItem> taxExemptionsList) {
        try {
            for (int i = 0; i < taxExemptionsList.size(); i++) {
                // Every one of the thirteen checks runs for every item, so item order matters only
                // when a code repeats. Example: an item with code 8 and amount 40000 puts 40000 in
                // etInterestHigherEdu and its field_name in keyInterestHigherEdu.
                if (taxExemptionsList.get(i).getCode().equalsIgnoreCase("1")) {
                    etMedicalInsurance.setText(taxExemptionsList.get(i).getAmount());
                    txtMedicalInsurance.setText(taxExemptionsList.get(i).getTitle());
                    keyMedicalInsurance = taxExemptionsList.get(i).getField_name();
                    infoMedicalInsurance = taxExemptionsList.get(i).getHelptext();
                }

                if (taxExemptionsList.get(i).getCode().equalsIgnoreCase("2")) {
                    etMedicalInsuranceParents.setText(taxExemptionsList.get(i).getAmount());
                    txtMedicalInsuranceParents.setText(taxExemptionsList.get(i).getTitle());
                    keyMedicalInsuranceParents = taxExemptionsList.get(i).getField_name();
                    infoMedicalInsuranceParents = taxExemptionsList.get(i).getHelptext();
                }

                if (taxExemptionsList.get(i).getCode().equalsIgnoreCase("3")) {
                    etMedicalInsuranceSenior.setText(taxExemptionsList.get(i).getAmount());
                    txtMedicalInsuranceSenior.setText(taxExemptionsList.get(i).getTitle());
                    keyMedicalInsuranceSenior = taxExemptionsList.get(i).getField_name();
                    infoMedicalInsuranceSenior = taxExemptionsList.get(i).getHelptext();
                }

                if (taxExemptionsList.get(i).getCode().equalsIgnoreCase("4")) {
                    etMedicalForHandicapped.setText(taxExemptionsList.get(i).getAmount());
                    txtMedicalForHandicapped.setText(taxExemptionsList.get(i).getTitle());
                    keyMedicalForHandicapped = taxExemptionsList.get(i).getField_name();
                    infoMedicalForHandicapped = taxExemptionsList.get(i).getHelptext();
                }

                if (taxExemptionsList.get(i).getCode().equalsIgnoreCase("5")) {
                    etMedicalForHandicappedDisability.setText(taxExemptionsList.get(i).getAmount());
                    txtMedicalForHandicappedDisability.setText(taxExemptionsList.get(i).getTitle());
                    keyMedicalForHandicappedDisability = taxExemptionsList.get(i).getField_name();
                    infoMedicalForHandicappedDisability = taxExemptionsList.get(i).getHelptext();
                }

                if (taxExemptionsList.get(i).getCode().equalsIgnoreCase("6")) {
                    etMedicalForDiseases.setText(taxExemptionsList.get(i).getAmount());
                    txtMedicalForDiseases.setText(taxExemptionsList.get(i).getTitle());
                    keyMedicalForDiseases = taxExemptionsList.get(i).getField_name();
                    infoMedicalForDiseases = taxExemptionsList.get(i).getHelptext();
                }

                if (taxExemptionsList.get(i).getCode().equalsIgnoreCase("7")) {
                    etMedicalForDiseasesSenior.setText(taxExemptionsList.get(i).getAmount());
                    txtMedicalForDiseasesSenior.setText(taxExemptionsList.get(i).getTitle());
                    keyMedicalForDiseasesSenior = taxExemptionsList.get(i).getField_name();
                    infoMedicalForDiseasesSenior = taxExemptionsList.get(i).getHelptext();
                }

                if (taxExemptionsList.get(i).getCode().equalsIgnoreCase("8")) {
                    etInterestHigherEdu.setText(taxExemptionsList.get(i).getAmount());
                    txtInterestHigherEdu.setText(taxExemptionsList.get(i).getTitle());
                    keyInterestHigherEdu = taxExemptionsList.get(i).getField_name();
                    infoInterestHigherEdu = taxExemptionsList.get(i).getHelptext();
                }

                if (taxExemptionsList.get(i).getCode().equalsIgnoreCase("9")) {
                    etDonationForApproved.setText(taxExemptionsList.get(i).getAmount());
                    txtDonationForApproved.setText(taxExemptionsList.get(i).getTitle());
                    keyDonationForApproved = taxExemptionsList.get(i).getField_name();
                    infoDonationForApproved = taxExemptionsList.get(i).getHelptext();
                }

                if (taxExemptionsList.get(i).getCode().equalsIgnoreCase("10")) {
                    etDeductionForPermanentDisability.setText(taxExemptionsList.get(i).getAmount());
                    txtDeductionForPermanentDisability.setText(taxExemptionsList.get(i).getTitle());
                    keyDeductionForPermanentDisability = taxExemptionsList.get(i).getField_name();
                    infoDeductionForPermanentDisability = taxExemptionsList.get(i).getHelptext();
                }

                if (taxExemptionsList.get(i).getCode().equalsIgnoreCase("11")) {
                    etInterestHouseProperty.setText(taxExemptionsList.get(i).getAmount());
                    txtInterestHouseProperty.setText(taxExemptionsList.get(i).getTitle());
                    keyInterestHouseProperty = taxExemptionsList.get(i).getField_name();
                    infoInterestHouseProperty = taxExemptionsList.get(i).getHelptext();
                }

                if (taxExemptionsList.get(i).getCode().equalsIgnoreCase("12")) {
                    et80eea.setText(taxExemptionsList.get(i).getAmount());
                    txt80eea.setText(taxExemptionsList.get(i).getTitle());
                    key80eea = taxExemptionsList.get(i).getField_name();
                    info80eea = taxExemptionsList.get(i).getHelptext();
                }

                if (taxExemptionsList.get(i).getCode().equalsIgnoreCase("13")) {
                    et80eeb.setText(taxExemptionsList.get(i).getAmount());
                    txt80eeb.setText(taxExemptionsList.get(i).getTitle());
                    key80eeb = taxExemptionsList.get(i).getField_name();
                    info80eeb = taxExemptionsList.get(i).getHelptext();
                }
            }

            // Help texts are joined in code order with two HTML line breaks between each pair.
            // Rows that never arrived add an empty string, so their separators still appear in the
            // notes.
            categoryNotes = infoMedicalInsurance + "<br></br><br></br>" + infoMedicalInsuranceParents + "<br></br><br></br>" + infoMedicalInsuranceSenior + "<br></br><br></br>" + infoMedicalForHandicapped + "<br></br><br></br>" + infoMedicalForHandicappedDisability + "<br></br><br></br>" + infoMedicalForDiseases + "<br></br><br></br>" + infoMedicalForDiseasesSenior + "<br></br><br></br>" + infoInterestHigherEdu +
                    "<br></br><br></br>" + infoDonationForApproved + "<br></br><br></br>" + infoDeductionForPermanentDisability + "<br></br><br></br>" + infoInterestHouseProperty + "<br></br><br></br>" + info80eea + "<br></br><br></br>" + info80eeb;

        } catch (Exception ex) {
        }
    }

    /**
     * Submit validates first, then asks for confirmation; only Yes starts the save and No just
     * closes the dialog. Cancel hides the keyboard and goes back without sending anything.
     */
    @Override
    public void onClick(View view) {

        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());

                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= 21) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        // The clicked button is kept so saveTaxExemptions can anchor its loader
                        // and messages to it.
                        final View tmpView = view;
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        saveTaxExemptions(tmpView);

                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();
                    }
                    break;
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Posts the session credentials, the section id and every amount under its stored key. On a
     * success whose status is not in Config.EXCEPTTIONS it toasts the status and leaves the screen
     * through onBackPressed.
     */
    private void saveTaxExemptions(final View rootView) {
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, SAVE_TAX_EXEMPTIONS_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {

                        GeneralFunctions.hideLoader(progressDialog);
                        String rslt = "";

                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                rslt = GeneralFunctions.getResponseStatus(response);

                                if (Config.EXCEPTTIONS.contains(rslt)) {
                                    GeneralFunctions.showException(rootView, rslt.toUpperCase(), getActivity());
                                } else {
                                    // The server's status text doubles as the success message, and
                                    // the screen closes only on this path; every other outcome
                                    // keeps the form open with its entered values.
                                    Toast.makeText(getActivity(), rslt, Toast.LENGTH_SHORT).show();
                                    getActivity().onBackPressed();
                                }
                                break;

                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                rslt = GeneralFunctions.getResponseStatus(response);

                                GeneralFunctions.showAlert(getActivity(), rslt);
                                break;

                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                                break;
                        }

                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // With no HTTP reply the no-internet message is shown, matching the
                        // fetch's error handling.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String utf8String = new String(error.networkResponse.data, "utf-8");

                        String auth_stat = GeneralFunctions.isAuthenticated(utf8String);
                        // Auth failures end at INVALID_USER before the status list is consulted.
                        if (auth_stat.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                            return;
                        }
                        String rslt = GeneralFunctions.getResponseStatus(utf8String);
                        if (Config.EXCEPTTIONS.contains(rslt)) {
                            GeneralFunctions.showException(rootView, rslt.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    MySession session = new MySession(getActivity().getApplicationContext());
                    String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
                    //returning parameters
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    params.put("selected_section", sectionId);
                    // Each amount is sent under the key loadSavedData stored for its row. Rows
                    // that were never delivered share the empty key, and HashMap keeps only the
                    // last value put for a key, so the latest such row in this list supplies that
                    // value.
                    params.put(keyMedicalInsurance, etMedicalInsurance.getText().toString().trim());
                    params.put(keyMedicalInsuranceParents, etMedicalInsuranceParents.getText().toString().trim());
                    params.put(keyMedicalInsuranceSenior, etMedicalInsuranceSenior.getText().toString().trim());
                    params.put(keyMedicalForHandicapped, etMedicalForHandicapped.getText().toString().trim());
                    params.put(keyMedicalForHandicappedDisability, etMedicalForHandicappedDisability.getText().toString().trim());
                    params.put(keyMedicalForDiseases, etMedicalForDiseases.getText().toString().trim());
                    params.put(keyMedicalForDiseasesSenior, etMedicalForDiseasesSenior.getText().toString().trim());
                    params.put(keyInterestHigherEdu, etInterestHigherEdu.getText().toString().trim());
                    params.put(keyDonationForApproved, etDonationForApproved.getText().toString().trim());
                    params.put(keyDeductionForPermanentDisability, etDeductionForPermanentDisability.getText().toString().trim());
                    params.put(keyInterestHouseProperty, etInterestHouseProperty.getText().toString().trim());
                    params.put(key80eea, et80eea.getText().toString().trim());
                    params.put(key80eeb, et80eeb.getText().toString().trim());
                    return params;
                }
            };
            // Same single-attempt, 30 second policy as the fetch.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            GeneralFunctions.showLoader(rootView, progressDialog, getActivity());
        } catch (Exception ex) {
        }
    }

    /**
     * Walks the fetched items in order. For each item every row check runs, but a check can fail
     * only for the row whose code matches that item. The first failing row is outlined red,
     * focused and named in an alert using that item's title, and false is returned at once.
     */
    private boolean validateFields() {

        // An empty list, as before any fetch has succeeded, skips every check and returns true.
        if (taxExemptionsList.size() > 0) {
            for (int i = 0; i < taxExemptionsList.size(); i++) {
                if (etMedicalInsurance.getText().toString().trim().isEmpty() && taxExemptionsList.get(i).getCode().equalsIgnoreCase("1")) {
                    etMedicalInsurance.setBackgroundResource(R.drawable.red_border);
                    etMedicalInsurance.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + taxExemptionsList.get(i).getTitle());
                    return false;
                } else {
                    // Each passing check restores the normal border, which clears a red outline
                    // left by an earlier failed submit.
                    etMedicalInsurance.setBackgroundResource(R.drawable.edittext_border);
                }

                // Codes 2 and 3 are paired: either input filled satisfies both. Example: parents
                // empty and senior 25000 passes both checks; with both empty, whichever of the two
                // items comes first in the list fails and its row is outlined.
                if (etMedicalInsuranceParents.getText().toString().trim().isEmpty() && etMedicalInsuranceSenior.getText().toString().trim().isEmpty() && taxExemptionsList.get(i).getCode().equalsIgnoreCase("2")) {
                    etMedicalInsuranceParents.setBackgroundResource(R.drawable.red_border);
                    etMedicalInsuranceParents.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + taxExemptionsList.get(i).getTitle());
                    return false;
                } else {
                    etMedicalInsuranceParents.setBackgroundResource(R.drawable.edittext_border);
                }

                if (etMedicalInsuranceParents.getText().toString().trim().isEmpty() && etMedicalInsuranceSenior.getText().toString().trim().isEmpty() && taxExemptionsList.get(i).getCode().equalsIgnoreCase("3")) {
                    etMedicalInsuranceSenior.setBackgroundResource(R.drawable.red_border);
                    etMedicalInsuranceSenior.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + taxExemptionsList.get(i).getTitle());
                    return false;
                } else {
                    etMedicalInsuranceSenior.setBackgroundResource(R.drawable.edittext_border);
                }

                // Codes 4 and 5, and below them 6 and 7, are paired the same way as 2 and 3.
                if (etMedicalForHandicapped.getText().toString().trim().isEmpty() && etMedicalForHandicappedDisability.getText().toString().trim().isEmpty() && taxExemptionsList.get(i).getCode().equalsIgnoreCase("4")) {
                    etMedicalForHandicapped.setBackgroundResource(R.drawable.red_border);
                    etMedicalForHandicapped.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + taxExemptionsList.get(i).getTitle());
                    return false;
                } else {
                    etMedicalForHandicapped.setBackgroundResource(R.drawable.edittext_border);
                }

                if (etMedicalForHandicapped.getText().toString().trim().isEmpty() && etMedicalForHandicappedDisability.getText().toString().trim().isEmpty() && taxExemptionsList.get(i).getCode().equalsIgnoreCase("5")) {
                    etMedicalForHandicappedDisability.setBackgroundResource(R.drawable.red_border);
                    etMedicalForHandicappedDisability.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + taxExemptionsList.get(i).getTitle());
                    return false;
                } else {
                    etMedicalForHandicappedDisability.setBackgroundResource(R.drawable.edittext_border);
                }

                if (etMedicalForDiseases.getText().toString().trim().isEmpty() && etMedicalForDiseasesSenior.getText().toString().trim().isEmpty() && taxExemptionsList.get(i).getCode().equalsIgnoreCase("6")) {
                    etMedicalForDiseases.setBackgroundResource(R.drawable.red_border);
                    etMedicalForDiseases.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + taxExemptionsList.get(i).getTitle());
                    return false;
                } else {
                    etMedicalForDiseases.setBackgroundResource(R.drawable.edittext_border);
                }

                if (etMedicalForDiseases.getText().toString().trim().isEmpty() && etMedicalForDiseasesSenior.getText().toString().trim().isEmpty() && taxExemptionsList.get(i).getCode().equalsIgnoreCase("7")) {
                    etMedicalForDiseasesSenior.setBackgroundResource(R.drawable.red_border);
                    etMedicalForDiseasesSenior.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + taxExemptionsList.get(i).getTitle());
                    return false;
                } else {
                    etMedicalForDiseasesSenior.setBackgroundResource(R.drawable.edittext_border);
                }

                // Codes 8 to 13 are each required on their own when the server sent them.
                if (etInterestHigherEdu.getText().toString().trim().isEmpty() && taxExemptionsList.get(i).getCode().equalsIgnoreCase("8")) {
                    etInterestHigherEdu.setBackgroundResource(R.drawable.red_border);
                    etInterestHigherEdu.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + taxExemptionsList.get(i).getTitle());
                    return false;
                } else {
                    etInterestHigherEdu.setBackgroundResource(R.drawable.edittext_border);
                }

                if (etDonationForApproved.getText().toString().trim().isEmpty() && taxExemptionsList.get(i).getCode().equalsIgnoreCase("9")) {
                    etDonationForApproved.setBackgroundResource(R.drawable.red_border);
                    etDonationForApproved.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + taxExemptionsList.get(i).getTitle());
                    return false;
                } else {
                    etDonationForApproved.setBackgroundResource(R.drawable.edittext_border);
                }

                if (etDeductionForPermanentDisability.getText().toString().trim().isEmpty() && taxExemptionsList.get(i).getCode().equalsIgnoreCase("10")) {
                    etDeductionForPermanentDisability.setBackgroundResource(R.drawable.red_border);
                    etDeductionForPermanentDisability.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + taxExemptionsList.get(i).getTitle());
                    return false;
                } else {
                    etDeductionForPermanentDisability.setBackgroundResource(R.drawable.edittext_border);
                }

                if (etInterestHouseProperty.getText().toString().trim().isEmpty() && taxExemptionsList.get(i).getCode().equalsIgnoreCase("11")) {
                    etInterestHouseProperty.setBackgroundResource(R.drawable.red_border);
                    etInterestHouseProperty.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + taxExemptionsList.get(i).getTitle());
                    return false;
                } else {
                    etInterestHouseProperty.setBackgroundResource(R.drawable.edittext_border);
                }

                if (et80eea.getText().toString().trim().isEmpty() && taxExemptionsList.get(i).getCode().equalsIgnoreCase("12")) {
                    et80eea.setBackgroundResource(R.drawable.red_border);
                    et80eea.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + taxExemptionsList.get(i).getTitle());
                    return false;
                } else {
                    et80eea.setBackgroundResource(R.drawable.edittext_border);
                }

                if (et80eeb.getText().toString().trim().isEmpty() && taxExemptionsList.get(i).getCode().equalsIgnoreCase("13")) {
                    et80eeb.setBackgroundResource(R.drawable.red_border);
                    et80eeb.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + taxExemptionsList.get(i).getTitle());
                    return false;
                } else {
                    et80eeb.setBackgroundResource(R.drawable.edittext_border);
                }
            }
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Menu.findItem returns null for an id that is not in the menu, so these lines require the
        // host's menu to define all three ids.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(false);
        menu.findItem(R.id.mnuHelp_itdf).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }
}
