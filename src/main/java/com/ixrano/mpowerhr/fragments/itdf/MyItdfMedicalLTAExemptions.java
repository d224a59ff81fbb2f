/*
 * Shows and edits one tax-declaration section with three amount rows: medical bills, LTA exemption
 * and other exemptions. The section comes from the "itdfType" argument, and its sectionId drives
 * both requests. onCreateView inflates the form and, when online with a logged-in user, posts a
 * fetch. The fetch response goes through loadSavedData, which fills the rows and records each
 * row's server field name. Submit runs validateFields, then a confirmation dialog, then
 * saveMedicalLTAExemptions, which posts the edited amounts under those field names and leaves the
 * screen on success.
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
import android.view.MenuItem;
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

public class MyItdfMedicalLTAExemptions extends Fragment implements View.OnClickListener {

    /**
     * Only one dialog is held at a time: each request method replaces this field, and
     * onDestroyView dismisses whichever is current.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Taken from the "itdfType" argument and used only to set the title, the header and sectionId.
     */
    public ITDFCategory itdfCategory = null;
    public TextView txtHeader, txtMedicalBills, txtLTAExemption, txtOtherExemptions;
    /**
     * Replaced wholesale by the fetch response. validateFields reads it, so before a successful
     * fetch it is empty and validation passes with no checks.
     */
    public ArrayList<HRAItem> medicalLTAExemptionsList = new ArrayList();
    public EditText etMedicalBills, etLTAExemption, etOtherExemptions;
    /**
     * The key* fields hold server-supplied parameter names for the save request, and the info*
     * fields hold help texts; loadSavedData fills both. categoryNotes joins the three help texts
     * and stays "" until a fetch has been loaded.
     */
    public String sectionId = "", keyMedicalBills = "",
            keyLTAExemption = "", keyOtherExemptions = "",
            categoryNotes = "", infoMedicalBills = "", infoLTAExemption = "",
            infoOtherExemptions = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called and can hide the activity's menu items while
        // this screen shows.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MySession session = new MySession(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_my_itdf_medical_ltaexemptions, container, false);
        txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
        txtMedicalBills = (TextView) rootView.findViewById(R.id.txtMedicalBills);
        txtLTAExemption = (TextView) rootView.findViewById(R.id.txtLTAExemption);
        txtOtherExemptions = (TextView) rootView.findViewById(R.id.txtOtherExemptions);
        etMedicalBills = (EditText) rootView.findViewById(R.id.etMedicalBills);
        etLTAExemption = (EditText) rootView.findViewById(R.id.etLTAExemption);
        etOtherExemptions = (EditText) rootView.findViewById(R.id.etOtherExemptions);

        // Any exception in this block skips all later steps inside it. If reading the arguments
        // fails, the buttons are not wired and no fetch is sent, but the view is still returned.
        try {
            final Bundle bundle = getArguments();
            // With no arguments, sectionId stays "" and the fetch below is still sent with that
            // empty section id.
            if (bundle != null) {
                itdfCategory = (ITDFCategory) bundle.getSerializable("itdfType");
                getActivity().setTitle(itdfCategory.getDescription());
                txtHeader.setText(itdfCategory.getDescription());
                sectionId = itdfCategory.getSectionId();
            }

            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
            // The info icon shows categoryNotes as it stands at tap time. Before the fetch has
            // loaded, the notes screen receives "".
            rootView.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View w) {

                    Fragment fragment = new CategoryInfoFragment();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putString("categoryNotes", categoryNotes);
                    fragment.setArguments(args);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Adding over android.R.id.content puts the notes screen on top of this one
                    // instead of replacing it. The back-stack entry lets Back close it and return
                    // here.
                    fragmentTransaction.add(android.R.id.content, fragment).addToBackStack(null).commit();

                }
            });

            String token = session.getLoggedInUser();

            // The fetch needs both a network connection and a logged-in user. With no connection
            // only a message is shown; with no token nothing happens.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
            } else if (token != null) {
                getMedicalLTAExemptions(rootView);
            }
        } catch (Exception ex) {
        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a dialog from outliving the fragment's view, because a response
        // may still arrive after the user leaves.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Posts the session credentials, device details and sectionId to the section-details endpoint.
     * On success it hands the "result" array to loadSavedData. The loader is shown right after the
     * request is queued and hidden on every response path.
     */
    private void getMedicalLTAExemptions(final View rootView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());

        // The credentials are read once, when the request is built, and captured by getParams
        // below.
        final MySession session = new MySession(getActivity().getApplicationContext());
        final String username = session.getUserName();
        final String userid = session.getUniqueId();
        final String password = session.getPassword();
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity()); // Device IP Address
        final String param2 = GeneralFunctions.getDeviceId(getActivity()); // Device ID
        final String param3 = "5";

        // The session's unique id is sent twice: raw as "userid" and, after decryption and SHA-2
        // hashing, as "paramN".
        String decryptText = GeneralFunctions.aes_decrypt(session.getUniqueId());
        final String uniqueID = GeneralFunctions.getSha2Hash(decryptText);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://hr-portal.example/index.php/api/ItdfApp/get_employee_section_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String resStatus;
                            // isAuthenticated yields a status word that is lower-cased here, so
                            // the cases match whatever case the server uses. Any other word falls
                            // to default, which only hides the loader.
                            switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    // A status found in Config.EXCEPTTIONS is treated as an error
                                    // and shown upper-cased. Any other status means the body
                                    // carries a "result" array.
                                    resStatus = GeneralFunctions.getResponseStatus(response);
                                    if (Config.EXCEPTTIONS.contains(resStatus)) {
                                        GeneralFunctions.showException(rootView, resStatus.toUpperCase(), getActivity());
                                    } else {
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONArray resultArray = jsonObject.getJSONArray("result");
                                        medicalLTAExemptionsList = HRAItem.fromJson(resultArray);
                                        // An empty result leaves the form blank and categoryNotes
                                        // at "". Since validateFields loops over this list, an
                                        // empty result also means no field is required.
                                        if (medicalLTAExemptionsList.size() > 0)
                                            loadSavedData(medicalLTAExemptionsList);

                                    }
                                    return;
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    resStatus = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), resStatus);
                                    return;
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                                    return;
                                default:
                                    GeneralFunctions.hideLoader(progressDialog);
                                    return;
                            }
                        } catch (Exception ex) {
                            return;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            GeneralFunctions.hideLoader(progressDialog);
                            // A null networkResponse means no HTTP reply arrived, for example a
                            // timeout or a connection failure. That case is reported as no
                            // internet.
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            // An HTTP error can still carry a JSON body, so it is decoded as UTF-8
                            // and checked the same way as a normal response.
                            String response = new String(error.networkResponse.data, "utf-8");
                            // On this error path, "failed" is reported as an invalid user, while
                            // the success listener shows the status text in an alert for "failed".
                            // Statuses not found in Config.EXCEPTTIONS show nothing.
                            if (GeneralFunctions.isAuthenticated(response).equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                                return;
                            }

                            String resStatus = GeneralFunctions.getResponseStatus(response);
                            if (Config.EXCEPTTIONS.contains(resStatus))
                                GeneralFunctions.showException(rootView, resStatus.toUpperCase(), getActivity());
                        } catch (Exception ex) {
                            return;
                        }
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userid);
                params.put("username", username);
                params.put("passwd", password);
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", param3);
                params.put("paramN", uniqueID);
                params.put("section_id", sectionId);
                params.put("version", "5");
                return params;
            }
        };

        // 30-second timeout with zero retries, so Volley sends the POST once and does not repeat
        // it after a timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        // Volley delivers responses on the main thread, so this runs before either listener can
        // call hideLoader.
        GeneralFunctions.showLoader(rootView, progressDialog, getActivity());
    }

    /**
     * Matches each item by its code: "1" fills medical bills, "2" fills LTA, "3" fills other
     * exemptions. Items with other codes are ignored. If a code repeats, the later item wins,
     * because each match overwrites the same edit text, label, key and help text.
     */
    private void loadSavedData(ArrayList<HRAItem> list) {

        // An item with a null code or other failure stops the loop. Rows already filled keep their
        // values, but categoryNotes is then not rebuilt.
        try {
            for (int idx = 0; idx < list.size(); idx++) {
                if (list.get(idx).getCode().equalsIgnoreCase("1")) {
                    etMedicalBills.setText(list.get(idx).getAmount());
                    txtMedicalBills.setText(list.get(idx).getTitle());
                    keyMedicalBills = list.get(idx).getField_name();
                    infoMedicalBills = list.get(idx).getHelptext();
                }
                if (list.get(idx).getCode().equalsIgnoreCase("2")) {
                    etLTAExemption.setText(list.get(idx).getAmount());
                    txtLTAExemption.setText(list.get(idx).getTitle());
                    keyLTAExemption = list.get(idx).getField_name();
                    infoLTAExemption = list.get(idx).getHelptext();
                }

                if (list.get(idx).getCode().equalsIgnoreCase("3")) {
                    etOtherExemptions.setText(list.get(idx).getAmount());
                    txtOtherExemptions.setText(list.get(idx).getTitle());
                    keyOtherExemptions = list.get(idx).getField_name();
                    infoOtherExemptions = list.get(idx).getHelptext();
                }
            }
            // Each pair of breaks separates the help texts for the info screen. For example, help
            // texts "A", "B" and "C" give "A<br></br><br></br>B<br></br><br></br>C". A code that
            // never arrived leaves its part empty, so the separators still appear.
            categoryNotes = infoMedicalBills + "<br></br><br></br>" + infoLTAExemption + "<br></br><br></br>" + infoOtherExemptions;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Posts the three trimmed amounts under the server field names stored by loadSavedData, along
     * with credentials and sectionId. It is reached only through the confirmation dialog in
     * onClick, after validateFields has passed.
     */
    private void saveMedicalLTAExemptions(final View rootView) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());
        try {
            StringRequest request = new StringRequest(Request.Method.POST,
                    "https://hr-portal.example/index.php/api/ItdfApp/save_section_details",
                    new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // The loader is hidden before the switch, so the default case needs no
                        // call of its own.
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String resStatus = GeneralFunctions.getResponseStatus(response);
                                // A status not found in Config.EXCEPTTIONS counts as a success
                                // message. It is toasted, and onBackPressed then leaves this
                                // screen.
                                if (!Config.EXCEPTTIONS.contains(resStatus)) {
                                    Toast.makeText(getActivity(), resStatus, Toast.LENGTH_SHORT).show();
                                    getActivity().onBackPressed();
                                } else {
                                    GeneralFunctions.showException(rootView, resStatus.toUpperCase(), getActivity());
                                }

                                return;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String resStatusMsg = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), resStatusMsg);

                                return;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());

                                return;
                            default:
                                return;
                        }
                    } catch (Exception ex) {
                        return;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // Handled the same way as the fetch's error listener: no reply means no
                        // internet, "failed" means invalid user, and only statuses in
                        // Config.EXCEPTTIONS are shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String response = new String(error.networkResponse.data, "utf-8");
                        if (GeneralFunctions.isAuthenticated(response).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                            return;
                        }

                        String resStatus = GeneralFunctions.getResponseStatus(response);
                        if (Config.EXCEPTTIONS.contains(resStatus))
                            GeneralFunctions.showException(rootView, resStatus.toUpperCase(), getActivity());
                    } catch (Exception ex) {
                        return;
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    String decryptText = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String uniqueID = GeneralFunctions.getSha2Hash(decryptText);
                    String userid = session.getUniqueId();
                    String UserName = session.getUserName();
                    String UserPass = session.getPassword();

                    params.put("userid", userid);
                    params.put("username", UserName);
                    params.put("passwd", UserPass);
                    params.put("paramN", uniqueID);
                    params.put("version", "5");
                    params.put("selected_section", sectionId);
                    // A row whose code never arrived keeps the key "". HashMap keeps only the last
                    // value put under a key, so rows sharing the "" key leave only the later one's
                    // amount in the body.
                    params.put(keyMedicalBills, etMedicalBills.getText().toString().trim());
                    params.put(keyLTAExemption, etLTAExemption.getText().toString().trim());
                    params.put(keyOtherExemptions, etOtherExemptions.getText().toString().trim());
                    return params;
                }
            };
            // Same policy as the fetch: 30-second timeout and no retry, so the save is not sent
            // twice.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            GeneralFunctions.showLoader(rootView, progressDialog, getActivity());

        } catch (Exception ex) {
            return;
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null for an id not in the menu, so the activity's menu must contain all
        // three ids or setVisible throws.
        MenuItem item = menu.findItem(R.id.mnuDashboard);
        item.setVisible(false);
        MenuItem item2 = menu.findItem(R.id.mnuHelp);
        item2.setVisible(false);
        MenuItem item3 = menu.findItem(R.id.mnuHelp_itdf);
        item3.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only codes present in the fetched list make a field required. For each item, the field
     * matching its code is checked, and the first empty one is outlined red, focused and named in
     * an alert. Each check that passes resets that field's border to normal, which clears red
     * outlines from an earlier attempt.
     */
    private boolean validateFields() {
        boolean isValid = true;

        // Example: codes [1, 2] with LTA left empty. At i=0, code 1 has medical filled, so all
        // three borders reset. At i=1, medical resets, then LTA is empty, so it turns red and the
        // loop breaks, returning false.
        for (int i = 0; i < medicalLTAExemptionsList.size(); ++i) {
            if (medicalLTAExemptionsList.get(i).getCode().equalsIgnoreCase("1")
                    && etMedicalBills.getText().toString().trim().isEmpty()) {
                etMedicalBills.setBackgroundResource(R.drawable.red_border);
                etMedicalBills.requestFocus();
                GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + medicalLTAExemptionsList.get(i).getTitle());
                isValid = false;
                // Stopping at the first failure keeps focus and the alert on a single field.
                break;
            }
            etMedicalBills.setBackgroundResource(R.drawable.edittext_border);

            if (medicalLTAExemptionsList.get(i).getCode().equalsIgnoreCase("2")
                    && etLTAExemption.getText().toString().trim().isEmpty()) {
                etLTAExemption.setBackgroundResource(R.drawable.red_border);
                etLTAExemption.requestFocus();
                GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + medicalLTAExemptionsList.get(i).getTitle());
                isValid = false;
                break;
            }
            etLTAExemption.setBackgroundResource(R.drawable.edittext_border);

            if (medicalLTAExemptionsList.get(i).getCode().equalsIgnoreCase("3")
                    && etOtherExemptions.getText().toString().trim().isEmpty()) {
                etOtherExemptions.setBackgroundResource(R.drawable.red_border);
                etOtherExemptions.requestFocus();
                GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + medicalLTAExemptionsList.get(i).getTitle());
                isValid = false;
                break;
            }
            etOtherExemptions.setBackgroundResource(R.drawable.edittext_border);
        }
        return isValid;
    }

    @Override
    public void onClick(final View rootView) {

        try {
            switch (rootView.getId()) {
                case R.id.btnSubmit:
                    // A failed validation has already shown its own alert and red border, so
                    // nothing more is done here.
                    if (validateFields()) {
                        // The keyboard is hidden before the confirmation dialog opens, so it does
                        // not cover the dialog.
                        GeneralFunctions.hideKeyboard(getActivity());
                        final AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        else
                            builder = new AlertDialog.Builder(getActivity());
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveMedicalLTAExemptions(rootView);
                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();
                    } else
                        return;
                    return;
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Leaves without saving. Nothing entered on the form is kept.
                    getActivity().onBackPressed();
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
            return;
        }
    }
}
