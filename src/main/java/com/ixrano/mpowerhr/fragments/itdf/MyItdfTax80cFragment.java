/*
 * Shows one ITDF category section as a form of up to fifteen amount rows, loads the saved values
 * for that section from the server, and posts the edited values back. onCreateView binds the
 * views, reads the ITDFCategory from the arguments and, when a network and a logged-in user exist,
 * starts getTax80CDetails. The reply is parsed into tax80CList, and loadSavedData fills each row
 * by its item code and records the server's field name and help text for that row. Submit runs
 * validateFields, asks for confirmation and then calls save80CDetails, which posts all fifteen
 * rows under the field names kept from the load, so a save depends on a load having filled those
 * names first.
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

public class MyItdfTax80cFragment extends Fragment implements View.OnClickListener {

    /**
     * Endpoint that save80CDetails posts to; the load in getTax80CDetails passes its own literal
     * endpoint instead of a field like this one.
     */
    public static String SAVE_TAX_80C_SERVICE_URL = "https://m.hrservice.example/index.php/api/ItdfApp/save_section_details";

    /**
     * Label views: txtEpfValue and txtVpfValue hold the amounts for codes 1 and 2 as read-only
     * text, and the other txt views hold each row's title as sent by the server, plus the section
     * header.
     */
    public TextView txtHeader, txtEpfValue, txtVpfValue, txtEpf, txtVpf, txtDeductionUnderLIPS, txtPpf, txtChildrenExpenses,
            txtNsc, txtLifeInsurance, txtHousingLoanRepay, txtOthersPostOffice, txtSukanya,
            txtLongTerm, txtAccuredNsc, txtMutualFunds, txtRajivGandhi, txtEnps;
    /**
     * Editable amounts for codes 3 to 15, in the same order loadSavedData maps them; their trimmed
     * text is what save80CDetails posts and what validateFields checks for emptiness.
     */
    public EditText etDeductionUnderLIPS, etPpf, etChildrenExpenses, etNsc, etLifeInsurance,
            etHousingLoanRepay, etOthersPostOffice, etSukanya, etLongTerm, etAccuredNsc,
            etMutualFunds, etRajivGandhi, etEnps;
    /**
     * Row containers looked up in onCreateView, one per code from 1 to 15.
     */
    public LinearLayout layoutEpf, layoutVpf, layoutDeductionUnderLIPS, layoutPpf, layoutChildrenExpenses,
            layoutNsc, layoutLifeInsurance, layoutHousingLoanRepay, layoutOthersPostOffice, layoutSukanya,
            layoutLongTerm, layoutAccuredNsc, layoutMutualFunds, layoutRajivGandhi, layoutEnps;
    /**
     * Loader for the request in flight; each request replaces it with a new dialog, and
     * onDestroyView dismisses whichever one is current if it is still showing.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Category read from the arguments under the key "itdfType"; it supplies the screen title and
     * sectionId.
     */
    public ITDFCategory itdfType = null;
    /**
     * sectionId is sent with both requests and stays empty when no arguments were given.
     * categoryNotes is built by loadSavedData and handed to CategoryInfoFragment, so it is empty
     * until a load with items has finished.
     */
    public String sectionId = "", categoryNotes = "";
    /**
     * Items from the last successful load; validateFields walks this list, so with an empty list
     * nothing is required and every field passes.
     */
    public ArrayList<HRAItem> tax80CList = new ArrayList<>();

    /**
     * Server field names per row, filled by loadSavedData and used as the parameter keys in
     * save80CDetails. A row whose code never arrived keeps its initial value; where two keys are
     * equal, the later put in save80CDetails replaces the earlier one in the map.
     */
    public String keyEpf = "", keyVpf = "", keyDeductionUnderLIPS = "", keyPpf = "", keyChildrenExpenses = "",
            keyNsc = "", keyLifeInsurance = "", keyHousingLoanRepay = "", keyOthersPostOffice = "",
            keySukanya = "", keyLongTerm = "", keyAccuredNsc = "", keyMutualFunds = "", keyRajivGandhi = "", keyEnps = "";

    /**
     * Help text per row from the server, joined into categoryNotes in code order 1 to 15 with
     * blank-line markup between them.
     */
    public String infoEpf = "", infoVpf = "", infoDeductionUnderLIPS = "", infoPpf = "", infoChildrenExpenses = "",
            infoNsc = "", infoLifeInsurance = "", infoHousingLoanRepay = "", infoOthersPostOffice = "",
            infoSukanya = "", infoLongTerm = "", infoAccuredNsc = "", infoMutualFunds = "", infoRajivGandhi = "", infoEnps = "";

    /**
     * Binds every view, reads the category from the arguments, wires the buttons and header icon,
     * and starts the load. Anything thrown inside the try block is caught, so the view is still
     * returned with only the steps done before the failure in effect.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The session here is used only to check for a logged-in user before loading; the request
        // reads its own session values.
        MySession session = new MySession(getActivity().getApplicationContext());

        View view = inflater.inflate(R.layout.fragment_myitdf_tax80c_investment, container, false);

        txtHeader = (TextView) view.findViewById(R.id.txtHeader);

        txtEpfValue = (TextView) view.findViewById(R.id.txtEpfValue);
        txtVpfValue = (TextView) view.findViewById(R.id.txtVpfValue);

        txtEpf = (TextView) view.findViewById(R.id.txtEpf);
        txtVpf = (TextView) view.findViewById(R.id.txtVpf);

        txtDeductionUnderLIPS = (TextView) view.findViewById(R.id.txtDeductionUnderLIPS);
        txtPpf = (TextView) view.findViewById(R.id.txtPpf);

        txtChildrenExpenses = (TextView) view.findViewById(R.id.txtChildrenExpenses);
        txtNsc = (TextView) view.findViewById(R.id.txtNsc);
        txtLifeInsurance = (TextView) view.findViewById(R.id.txtLifeInsurance);
        txtHousingLoanRepay = (TextView) view.findViewById(R.id.txtHousingLoanRepay);

        txtOthersPostOffice = (TextView) view.findViewById(R.id.txtOthersPostOffice);
        txtSukanya = (TextView) view.findViewById(R.id.txtSukanya);

        txtLongTerm = (TextView) view.findViewById(R.id.txtLongTerm);
        txtAccuredNsc = (TextView) view.findViewById(R.id.txtAccuredNsc);
        txtMutualFunds = (TextView) view.findViewById(R.id.txtMutualFunds);
        txtRajivGandhi = (TextView) view.findViewById(R.id.txtRajivGandhi);

        txtEnps = (TextView) view.findViewById(R.id.txtEnps);

        etDeductionUnderLIPS = (EditText) view.findViewById(R.id.etDeductionUnderLIPS);
        etPpf = (EditText) view.findViewById(R.id.etPpf);
        etChildrenExpenses = (EditText) view.findViewById(R.id.etChildrenExpenses);
        etNsc = (EditText) view.findViewById(R.id.etNsc);
        etLifeInsurance = (EditText) view.findViewById(R.id.etLifeInsurance);
        etHousingLoanRepay = (EditText) view.findViewById(R.id.etHousingLoanRepay);
        etOthersPostOffice = (EditText) view.findViewById(R.id.etOthersPostOffice);
        etSukanya = (EditText) view.findViewById(R.id.etSukanya);
        etLongTerm = (EditText) view.findViewById(R.id.etLongTerm);
        etAccuredNsc = (EditText) view.findViewById(R.id.etAccuredNsc);
        etMutualFunds = (EditText) view.findViewById(R.id.etMutualFunds);
        etRajivGandhi = (EditText) view.findViewById(R.id.etRajivGandhi);
        etEnps = (EditText) view.findViewById(R.id.etEnps);

        layoutEpf = (LinearLayout) view.findViewById(R.id.layoutEpf);
        layoutVpf = (LinearLayout) view.findViewById(R.id.layoutVpf);

        layoutDeductionUnderLIPS = (LinearLayout) view.findViewById(R.id.layoutDeductionUnderLIPS);
        layoutPpf = (LinearLayout) view.findViewById(R.id.layoutPpf);

        layoutChildrenExpenses = (LinearLayout) view.findViewById(R.id.layoutChildrenExpenses);
        layoutNsc = (LinearLayout) view.findViewById(R.id.layoutNsc);
        layoutLifeInsurance = (LinearLayout) view.findViewById(R.id.layoutLifeInsurance);
        layoutHousingLoanRepay = (LinearLayout) view.findViewById(R.id.layoutHousingLoanRepay);

        layoutOthersPostOffice = (LinearLayout) view.findViewById(R.id.layoutOthersPostOffice);
        layoutSukanya = (LinearLayout) view.findViewById(R.id.layoutSukanya);

        layoutLongTerm = (LinearLayout) view.findViewById(R.id.layoutLongTerm);
        layoutAccuredNsc = (LinearLayout) view.findViewById(R.id.layoutAccuredNsc);
        layoutMutualFunds = (LinearLayout) view.findViewById(R.id.layoutMutualFunds);
        layoutRajivGandhi = (LinearLayout) view.findViewById(R.id.layoutRajivGandhi);
        layoutEnps = (LinearLayout) view.findViewById(R.id.layoutEnps);

        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // If the bundle has no "itdfType" entry, itdfType is null and the getDescription
                // call below throws, so the catch skips the button wiring and the load.
                itdfType = (ITDFCategory) bundle.getSerializable("itdfType");
                // The "\r\n" pairs in the description are removed before it is used as both the
                // activity title and the header text.
                String title = itdfType.getDescription().replaceAll("\r\n", "");
                getActivity().setTitle(title);
                txtHeader.setText(title);

                // Kept for both requests: sent as section_id by the load and as selected_section
                // by the save.
                sectionId = itdfType.getSectionId();
            }

            // Both buttons route to this fragment's onClick, which tells them apart by view id.
            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);

            // The header icon opens the help notes. categoryNotes is read at click time, so a
            // click before the load has filled it passes an empty string.
            view.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new CategoryInfoFragment();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

                    Bundle bundle = new Bundle();
                    bundle.putString("categoryNotes", categoryNotes);
                    fragment.setArguments(bundle);

                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // add rather than replace keeps this form under the notes screen, and the back
                    // stack entry lets Back remove only the notes and return to the form with its
                    // state.
                    fragmentTransaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            });

            // getLoggedInUser is only tested for null here; the request itself sends getUserName.
            String userName = session.getLoggedInUser();

            // With no network a message is shown and no request is made; with a network but no
            // logged-in user the load is skipped without any message.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            } else if (userName != null) {
                getTax80CDetails(view);
            }
        } catch (Exception e) {
        }

        // Forces the root to fill its parent, whatever layout params the inflated root had.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Dismisses a loader still showing when the view goes away, so the dialog is not left over a
     * view that no longer exists.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Posts the session credentials, device details and sectionId to the section-details endpoint
     * and, on a success reply, replaces tax80CList and fills the form. The loader is shown only
     * after the request is queued; Volley delivers replies on the main thread, so the listeners
     * cannot run before this method returns and showLoader has been called.
     */
    private void getTax80CDetails(final View view) {
        // On API 21 and up the dialog uses MyDialogTheme; older versions get the default dialog
        // theme.
        if (Build.VERSION.SDK_INT >= 21)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());

        // Session values are read once here and captured as finals, so getParams sends what the
        // session held when the request was built, not when it is sent.
        final MySession session = new MySession(getActivity().getApplicationContext());
        final String username = session.getUserName();
        final String uniqueId = session.getUniqueId();
        final String password = session.getPassword();
        // param1 and param2 come from GeneralFunctions.getDeviceIpAddress and
        // GeneralFunctions.getDeviceId for the current activity.
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2 = GeneralFunctions.getDeviceId(getActivity());
        // param3 is the fixed string "5", the same value sent as version.
        final String param3 = "5";
        // paramN is GeneralFunctions.getSha2Hash applied to GeneralFunctions.aes_decrypt of the
        // session's unique id; that same unique id is also sent unchanged as userid.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        StringRequest request = new StringRequest(Request.Method.POST, "https://m.hrservice.example/index.php/api/ItdfApp/get_employee_section_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // isAuthenticated yields an outcome word that is lower-cased before the
                    // switch; an outcome other than the three cases below matches nothing and the
                    // reply is ignored.
                    switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String status = GeneralFunctions.getResponseStatus(response);
                            // A status listed in Config.EXCEPTTIONS is shown upper-cased as an
                            // exception, and the result array is not read.
                            if (Config.EXCEPTTIONS.contains(status))
                                GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                            else {
                                JSONObject jsonObject = new JSONObject(response);
                                // Items come from the "result" array; getJSONArray throws if it is
                                // missing, and the catch below then drops the reply with the form
                                // unchanged.
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                // The list is replaced, not merged, so validateFields and later
                                // saves see only the items of this reply.
                                tax80CList = HRAItem.fromJson(jsonArray);
                                // An empty result leaves the form and categoryNotes as they were.
                                if (tax80CList.size() > 0)
                                    loadSavedData(tax80CList);
                            }
                            break;
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            // status is the variable declared in the success case; all cases of a
                            // Java switch share one scope, so it is only assigned here.
                            status = GeneralFunctions.getResponseStatus(response);
                            GeneralFunctions.showAlert(getActivity(), status);
                            break;
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            // An unauthorized outcome is shown as INVALID_USER regardless of the
                            // reply's status text.
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    GeneralFunctions.hideLoader(progressDialog);
                    // A null networkResponse means no HTTP reply arrived at all, for example on a
                    // timeout or a lost connection, so it is reported as no internet.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 text so the same helpers that read
                    // success replies can read it.
                    String errorResponse = new String(error.networkResponse.data, "utf-8");

                    // A "failed" outcome in an error body is shown as INVALID_USER. The status
                    // check below is then skipped, so no second message follows.
                    if (GeneralFunctions.isAuthenticated(errorResponse).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }

                    // A status outside Config.EXCEPTTIONS shows nothing, so the loader simply
                    // closes.
                    String status = GeneralFunctions.getResponseStatus(errorResponse);
                    if (Config.EXCEPTTIONS.contains(status))
                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                } catch (Exception e) {
                }
            }
        }) {
            // Builds the form body when Volley sends the request. sectionId is read from the field
            // at that moment, while the other values are the finals captured above.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("userid", uniqueId);
                parameters.put("username", username);
                parameters.put("passwd", password);
                parameters.put("param1", param1);
                parameters.put("param2", param2);
                parameters.put("param3", param3);
                parameters.put("paramN", paramN);
                parameters.put("section_id", sectionId);
                parameters.put("version", "5");
                return parameters;
            }
        };
        // A 30-second timeout with zero retries, so the request is sent at most once; the backoff
        // multiplier only affects retries and so has no effect here.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes through VolleySingleton, and its outcome arrives later through one of
        // the two listeners above.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Matches each item to its row by code, the strings "1" to "15". For a match the amount goes
     * into the row's value view, the title into its label, and the field name and help text into
     * the row's key and info fields. Codes 1 and 2 fill read-only text views, and codes 3 to 15
     * fill editable fields. Items with other codes are ignored, and when two items share a code
     * the later one wins.
     */
    private void loadSavedData(ArrayList<HRAItem> dataList) {
        try {
            for (int i = 0; i < dataList.size(); i++) {
                // Each item is tested against every code, not just until the first match. A null
                // code makes equalsIgnoreCase throw, and the catch ends the loop, leaving later
                // items and categoryNotes unset.
                if (dataList.get(i).getCode().equalsIgnoreCase("1")) {
                    txtEpfValue.setText(dataList.get(i).getAmount());
                    txtEpf.setText(dataList.get(i).getTitle());
                    keyEpf = dataList.get(i).getField_name();
                    // Help text is only stored here; it reaches the screen through categoryNotes
                    // once the loop has finished.
                    infoEpf = dataList.get(i).getHelptext();
                }
                if (dataList.get(i).getCode().equalsIgnoreCase("2")) {
                    txtVpfValue.setText(dataList.get(i).getAmount());
                    txtVpf.setText(dataList.get(i).getTitle());
                    keyVpf = dataList.get(i).getField_name();
                    infoVpf = dataList.get(i).getHelptext();
                }
                if (dataList.get(i).getCode().equalsIgnoreCase("3")) {
                    // Amounts for codes 3 to 15 go into editable fields, so the user can change
                    // them before a save.
                    etDeductionUnderLIPS.setText(dataList.get(i).getAmount());
                    txtDeductionUnderLIPS.setText(dataList.get(i).getTitle());
                    keyDeductionUnderLIPS = dataList.get(i).getField_name();
                    infoDeductionUnderLIPS = dataList.get(i).getHelptext();
                }
                if (dataList.get(i).getCode().equalsIgnoreCase("4")) {
                    etPpf.setText(dataList.get(i).getAmount());
                    txtPpf.setText(dataList.get(i).getTitle());
                    keyPpf = dataList.get(i).getField_name();
                    infoPpf = dataList.get(i).getHelptext();
                }
                if (dataList.get(i).getCode().equalsIgnoreCase("5")) {
                    etChildrenExpenses.setText(dataList.get(i).getAmount());
                    txtChildrenExpenses.setText(dataList.get(i).getTitle());
                    keyChildrenExpenses = dataList.get(i).getField_name();
                    infoChildrenExpenses = dataList.get(i).getHelptext();
                }
                if (dataList.get(i).getCode().equalsIgnoreCase("6")) {
                    etNsc.setText(dataList.get(i).getAmount());
                    txtNsc.setText(dataList.get(i).getTitle());
                    keyNsc = dataList.get(i).getField_name();
                    infoNsc = dataList.get(i).getHelptext();
                }
                if (dataList.get(i).getCode().equalsIgnoreCase("7")) {
                    etLifeInsurance.setText(dataList.get(i).getAmount());
                    txtLifeInsurance.setText(dataList.get(i).getTitle());
                    keyLifeInsurance = dataList.get(i).getField_name();
                    infoLifeInsurance = dataList.get(i).getHelptext();
                }
                if (dataList.get(i).getCode().equalsIgnoreCase("8")) {
                    etHousingLoanRepay.setText(dataList.get(i).getAmount());
                    txtHousingLoanRepay.setText(dataList.get(i).getTitle());
                    keyHousingLoanRepay = dataList.get(i).getField_name();
                    infoHousingLoanRepay = dataList.get(i).getHelptext();
                }
                if (dataList.get(i).getCode().equalsIgnoreCase("9")) {
                    etOthersPostOffice.setText(dataList.get(i).getAmount());
                    txtOthersPostOffice.setText(dataList.get(i).getTitle());
                    keyOthersPostOffice = dataList.get(i).getField_name();
                    infoOthersPostOffice = dataList.get(i).getHelptext();
                }
                if (dataList.get(i).getCode().equalsIgnoreCase("10")) {
                    etSukanya.setText(dataList.get(i).getAmount());
                    txtSukanya.setText(dataList.get(i).getTitle());
                    keySukanya = dataList.get(i).getField_name();
                    infoSukanya = dataList.get(i).getHelptext();
                }
                if (dataList.get(i).getCode().equalsIgnoreCase("11")) {
                    etLongTerm.setText(dataList.get(i).getAmount());
                    txtLongTerm.setText(dataList.get(i).getTitle());
                    keyLongTerm = dataList.get(i).getField_name();
                    infoLongTerm = dataList.get(i).getHelptext();
                }
                if (dataList.get(i).getCode().equalsIgnoreCase("12")) {
                    etAccuredNsc.setText(dataList.get(i).getAmount());
                    txtAccuredNsc.setText(dataList.get(i).getTitle());
                    keyAccuredNsc = dataList.get(i).getField_name();
                    infoAccuredNsc = dataList.get(i).getHelptext();
                }
                if (dataList.get(i).getCode().equalsIgnoreCase("13")) {
                    etMutualFunds.setText(dataList.get(i).getAmount());
                    txtMutualFunds.setText(dataList.get(i).getTitle());
                    keyMutualFunds = dataList.get(i).getField_name();
                    infoMutualFunds = dataList.get(i).getHelptext();
                }
                if (dataList.get(i).getCode().equalsIgnoreCase("14")) {
                    etRajivGandhi.setText(dataList.get(i).getAmount());
                    txtRajivGandhi.setText(dataList.get(i).getTitle());
                    keyRajivGandhi = dataList.get(i).getField_name();
                    infoRajivGandhi = dataList.get(i).getHelptext();
                }
                if (dataList.get(i).getCode().equalsIgnoreCase("15")) {
                    etEnps.setText(dataList.get(i).getAmount());
                    txtEnps.setText(dataList.get(i).getTitle());
                    keyEnps = dataList.get(i).getField_name();
                    infoEnps = dataList.get(i).getHelptext();
                }
            }

            // Help texts of all items, shown on the category info screen
            categoryNotes = infoEpf + "<br></br><br></br>" + infoVpf + "<br></br><br></br>" + infoDeductionUnderLIPS + "<br></br><br></br>" + infoPpf + "<br></br><br></br>" + infoChildrenExpenses + "<br></br><br></br>" +
                    infoNsc + "<br></br><br></br>" + infoLifeInsurance + "<br></br><br></br>" + infoHousingLoanRepay + "<br></br><br></br>" + infoOthersPostOffice + "<br></br><br></br>" + infoSukanya + "<br></br><br></br>" +
                    infoLongTerm + "<br></br><br></br>" + infoAccuredNsc + "<br></br><br></br>" + infoMutualFunds + "<br></br><br></br>" + infoRajivGandhi + "<br></br><br></br>" + infoEnps;
        } catch (Exception e) { }
    }

    /**
     * Posts all fifteen amounts with the session credentials to SAVE_TAX_80C_SERVICE_URL. On a
     * success reply whose status is not in Config.EXCEPTTIONS it toasts the status and leaves the
     * form. Unlike the load, the session values are read inside getParams when the request is
     * sent, and param1 to param3 are not included.
     */
    private void save80CDetails(final View v) {
        if (Build.VERSION.SDK_INT >= 21)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());

        try {
            StringRequest request = new StringRequest(Request.Method.POST, SAVE_TAX_80C_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The loader is hidden before the outcome is checked, so it also closes
                        // when the outcome matches none of the cases.
                        GeneralFunctions.hideLoader(progressDialog);
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String status = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(status))
                                    GeneralFunctions.showException(v, status.toUpperCase(), getActivity());
                                else {
                                    // The server's status text itself is the success message, and
                                    // onBackPressed then leaves the form the way the Back key
                                    // would.
                                    Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                                    getActivity().onBackPressed();
                                }
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                status = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), status);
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
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // Same handling as the load's error listener: no HTTP reply reads
                                // as no internet, and a "failed" outcome in the error body reads
                                // as INVALID_USER.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String errorResponse = new String(error.networkResponse.data, "utf-8");
                                if (GeneralFunctions.isAuthenticated(errorResponse).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                    return;
                                }

                                // Only a status in Config.EXCEPTTIONS is shown; any other status
                                // just leaves the closed loader.
                                String status = GeneralFunctions.getResponseStatus(errorResponse);
                                if (Config.EXCEPTTIONS.contains(status))
                                    GeneralFunctions.showException(v, status.toUpperCase(), getActivity());
                            } catch (Exception e) {
                            }
                        }
                    }) {
                // Called by Volley when it builds the body, so a new session is read at send time
                // rather than when save80CDetails ran.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    // Same paramN derivation as the load: the hash of the decrypted unique id,
                    // while userid carries the id as stored.
                    String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

                    parameters.put("userid", session.getUniqueId());
                    parameters.put("username", session.getUserName());
                    parameters.put("passwd", session.getPassword());
                    parameters.put("paramN", paramN);
                    parameters.put("version", "5");
                    // The section goes under selected_section here, while the load sends it as
                    // section_id.
                    parameters.put("selected_section", sectionId);

                    // Each item is posted under the field name the server sent for it
                    parameters.put(keyEpf, txtEpfValue.getText().toString().trim());
                    // Like the row above, this amount comes from a read-only text view, so it is
                    // sent back as it was loaded.
                    parameters.put(keyVpf, txtVpfValue.getText().toString().trim());
                    // Rows 3 to 15 send their trimmed editable text; an empty field is sent as an
                    // empty value when validateFields did not require it.
                    parameters.put(keyDeductionUnderLIPS, etDeductionUnderLIPS.getText().toString().trim());
                    parameters.put(keyPpf, etPpf.getText().toString().trim());
                    parameters.put(keyChildrenExpenses, etChildrenExpenses.getText().toString().trim());
                    parameters.put(keyNsc, etNsc.getText().toString().trim());
                    parameters.put(keyLifeInsurance, etLifeInsurance.getText().toString().trim());
                    parameters.put(keyHousingLoanRepay, etHousingLoanRepay.getText().toString().trim());
                    parameters.put(keyOthersPostOffice, etOthersPostOffice.getText().toString().trim());
                    parameters.put(keySukanya, etSukanya.getText().toString().trim());
                    parameters.put(keyLongTerm, etLongTerm.getText().toString().trim());
                    parameters.put(keyAccuredNsc, etAccuredNsc.getText().toString().trim());
                    parameters.put(keyMutualFunds, etMutualFunds.getText().toString().trim());
                    parameters.put(keyRajivGandhi, etRajivGandhi.getText().toString().trim());
                    parameters.put(keyEnps, etEnps.getText().toString().trim());
                    return parameters;
                }
            };
            // Same single-attempt, 30-second policy as the load, so a slow save is never resent by
            // Volley.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // The loader is shown after queuing, as in the load; the reply cannot be delivered
            // before this call.
            GeneralFunctions.showLoader(v, progressDialog, getActivity());
        } catch (Exception e) { }
    }

    /**
     * Opts the fragment into options menu callbacks; without this onPrepareOptionsMenu below would
     * not be called.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Hides the dashboard and both help items while this form is shown; the host's menu must
     * contain all three ids for these calls to succeed.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(false);
        menu.findItem(R.id.mnuHelp_itdf).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Submit validates first and then asks for confirmation, and only the Yes button calls
     * save80CDetails, passing the Submit button as the view for the loader and messages. Cancel
     * hides the keyboard and leaves the form as Back would.
     */
    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            switch (id) {
                case R.id.btnSubmit:
                    if (validateFields()) {
                        // The keyboard is hidden before the dialog so it does not cover the
                        // confirmation.
                        GeneralFunctions.hideKeyboard(getActivity());
                        final AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= 21)
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        else
                            builder = new AlertDialog.Builder(getActivity());
                        builder.setIcon(R.drawable.ic_checkbox_checked);
                        builder.setTitle(getString(R.string.confirmation));
                        builder.setMessage(getString(R.string.are_you_want_to_submit));
                        builder.setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // v is the Submit button, captured by this listener; the save
                                // starts only after the user confirms.
                                save80CDetails(v);
                            }
                        });
                        // A null listener makes No just close the dialog without saving.
                        builder.setNegativeButton(getString(R.string.radio_no), null);
                        builder.show();
                    }
                    break;
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;
            }
        } catch (Exception e) {
        }
    }

    // Marks the first empty required field; every field passed is reset to the normal border
    private boolean validateFields() {
        // A row is required only when an item with its code is in tax80CList; for each item all
        // thirteen editable rows are tested. Codes 1 and 2 are not checked because their values
        // cannot be edited. Example: codes 4 then 7, etPpf filled and etLifeInsurance empty: the
        // first item passes every test and resets borders, then the second item hits the code 7
        // test, which marks etLifeInsurance red, focuses it, alerts with that item's title and
        // returns false.
        if (tax80CList.size() > 0) {
            for (int i = 0; i < tax80CList.size(); i++) {
                if (tax80CList.get(i).getCode().equalsIgnoreCase("3")
                        && etDeductionUnderLIPS.getText().toString().trim().isEmpty()) {
                    etDeductionUnderLIPS.setBackgroundResource(R.drawable.red_border);
                    etDeductionUnderLIPS.requestFocus();
                    // The alert uses the item's title from the server, which is the same text
                    // loadSavedData put in the row's label.
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + tax80CList.get(i).getTitle());
                    return false;
                }
                // The reset runs for every item, so a red border left by an earlier attempt clears
                // once this row's test passes.
                etDeductionUnderLIPS.setBackgroundResource(R.drawable.edittext_border);

                if (tax80CList.get(i).getCode().equalsIgnoreCase("4")
                        && etPpf.getText().toString().trim().isEmpty()) {
                    etPpf.setBackgroundResource(R.drawable.red_border);
                    etPpf.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + tax80CList.get(i).getTitle());
                    return false;
                }
                etPpf.setBackgroundResource(R.drawable.edittext_border);

                if (tax80CList.get(i).getCode().equalsIgnoreCase("5")
                        && etChildrenExpenses.getText().toString().trim().isEmpty()) {
                    etChildrenExpenses.setBackgroundResource(R.drawable.red_border);
                    etChildrenExpenses.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + tax80CList.get(i).getTitle());
                    return false;
                }
                etChildrenExpenses.setBackgroundResource(R.drawable.edittext_border);

                if (tax80CList.get(i).getCode().equalsIgnoreCase("6")
                        && etNsc.getText().toString().trim().isEmpty()) {
                    etNsc.setBackgroundResource(R.drawable.red_border);
                    etNsc.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + tax80CList.get(i).getTitle());
                    return false;
                }
                etNsc.setBackgroundResource(R.drawable.edittext_border);

                if (tax80CList.get(i).getCode().equalsIgnoreCase("7")
                        && etLifeInsurance.getText().toString().trim().isEmpty()) {
                    etLifeInsurance.setBackgroundResource(R.drawable.red_border);
                    etLifeInsurance.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + tax80CList.get(i).getTitle());
                    return false;
                }
                etLifeInsurance.setBackgroundResource(R.drawable.edittext_border);

                if (tax80CList.get(i).getCode().equalsIgnoreCase("8")
                        && etHousingLoanRepay.getText().toString().trim().isEmpty()) {
                    etHousingLoanRepay.setBackgroundResource(R.drawable.red_border);
                    etHousingLoanRepay.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + tax80CList.get(i).getTitle());
                    return false;
                }
                etHousingLoanRepay.setBackgroundResource(R.drawable.edittext_border);

                if (tax80CList.get(i).getCode().equalsIgnoreCase("9")
                        && etOthersPostOffice.getText().toString().trim().isEmpty()) {
                    etOthersPostOffice.setBackgroundResource(R.drawable.red_border);
                    etOthersPostOffice.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + tax80CList.get(i).getTitle());
                    return false;
                }
                etOthersPostOffice.setBackgroundResource(R.drawable.edittext_border);

                if (tax80CList.get(i).getCode().equalsIgnoreCase("10")
                        && etSukanya.getText().toString().trim().isEmpty()) {
                    etSukanya.setBackgroundResource(R.drawable.red_border);
                    etSukanya.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + tax80CList.get(i).getTitle());
                    return false;
                }
                etSukanya.setBackgroundResource(R.drawable.edittext_border);

                if (tax80CList.get(i).getCode().equalsIgnoreCase("11")
                        && etLongTerm.getText().toString().trim().isEmpty()) {
                    etLongTerm.setBackgroundResource(R.drawable.red_border);
                    etLongTerm.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + tax80CList.get(i).getTitle());
                    return false;
                }
                etLongTerm.setBackgroundResource(R.drawable.edittext_border);

                if (tax80CList.get(i).getCode().equalsIgnoreCase("12")
                        && etAccuredNsc.getText().toString().trim().isEmpty()) {
                    etAccuredNsc.setBackgroundResource(R.drawable.red_border);
                    etAccuredNsc.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + tax80CList.get(i).getTitle());
                    return false;
                }
                etAccuredNsc.setBackgroundResource(R.drawable.edittext_border);

                if (tax80CList.get(i).getCode().equalsIgnoreCase("13")
                        && etMutualFunds.getText().toString().trim().isEmpty()) {
                    etMutualFunds.setBackgroundResource(R.drawable.red_border);
                    etMutualFunds.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + tax80CList.get(i).getTitle());
                    return false;
                }
                etMutualFunds.setBackgroundResource(R.drawable.edittext_border);

                if (tax80CList.get(i).getCode().equalsIgnoreCase("14")
                        && etRajivGandhi.getText().toString().trim().isEmpty()) {
                    etRajivGandhi.setBackgroundResource(R.drawable.red_border);
                    etRajivGandhi.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + tax80CList.get(i).getTitle());
                    return false;
                }
                etRajivGandhi.setBackgroundResource(R.drawable.edittext_border);

                if (tax80CList.get(i).getCode().equalsIgnoreCase("15")
                        && etEnps.getText().toString().trim().isEmpty()) {
                    etEnps.setBackgroundResource(R.drawable.red_border);
                    etEnps.requestFocus();
                    GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + tax80CList.get(i).getTitle());
                    return false;
                }
                etEnps.setBackgroundResource(R.drawable.edittext_border);
            }
        }
        // An empty list, such as before a load has returned or after a load with no items, passes
        // without any checks.
        return true;
    }
}
