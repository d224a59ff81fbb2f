/*
 * Loads one tax-declaration section's previous-employer amounts from a server and shows them in
 * four label and field pairs; the user can edit them and, after confirming, post them back.
 * onCreateView reads the ITDFCategory argument, sets sectionId and starts getPrevEmployerDetails,
 * whose response fills prevEmployerList. loadSavedData then maps each item by its code onto the
 * widgets and records the item's field name as that widget's key. On submit, validateFields and a
 * confirmation dialog come before savePreviousEmployerDetails, which sends those keys as parameter
 * names. Both requests replace the shared progressDialog, and onDestroyView dismisses whichever
 * one is current.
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
 * Listens for clicks on the submit and cancel buttons only; the header image has its own listener
 * set in onCreateView.
 */
public class MyItdfIncomePrevEmployerFragment extends Fragment implements View.OnClickListener {

    /**
     * Replaced by each request method before its request is queued, so it always refers to the
     * loader of the latest request.
     */
    public ProgressDialog progressDialog = null;
    public TextView txtHeader, txtIncomeReceived, txtProfessionalTax, txtPf, txtTaxPaid;

    /**
     * Set only when arguments exist; without them it stays null and sectionId stays "", which is
     * then sent to the server as is.
     */
    public ITDFCategory itdfType = null;
    public String sectionId = "";
    public EditText etIncomeReceived, etProfessionalTax, etPf, etTaxPaid;
    /**
     * The four keys start as "" and are set by loadSavedData from each item's field name;
     * savePreviousEmployerDetails uses them as request parameter names. categoryNotes holds the
     * "notes" text of the last successful load and is what the info screen shows.
     */
    public String keyIncomeReceived = "", keyProfessionalTax = "", keyPf = "", keyTaxPaid = "", categoryNotes = "";

    /**
     * Replaced wholesale by each successful load; validateFields requires only the fields whose
     * codes appear in this list.
     */
    public ArrayList<HRAItem> prevEmployerList = new ArrayList<HRAItem>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onPrepareOptionsMenu is never invoked for this fragment, so the menu
        // items below would stay visible.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MySession session = new MySession(getActivity().getApplicationContext());

        View v = inflater.inflate(R.layout.fragment_myitdf_prev_employer, container, false);

        txtHeader = (TextView) v.findViewById(R.id.txtHeader);
        txtIncomeReceived = (TextView) v.findViewById(R.id.txtIncomeReceived);
        txtProfessionalTax = (TextView) v.findViewById(R.id.txtProfessionalTax);
        txtPf = (TextView) v.findViewById(R.id.txtPf);
        txtTaxPaid = (TextView) v.findViewById(R.id.txtTaxPaid);

        etIncomeReceived = (EditText) v.findViewById(R.id.etIncomeReceived);
        etProfessionalTax = (EditText) v.findViewById(R.id.etProfessionalTax);
        etPf = (EditText) v.findViewById(R.id.etPf);
        etTaxPaid = (EditText) v.findViewById(R.id.etTaxPaid);

        // Any exception in this block, such as a bundle lacking "itdfType" so that getDescription
        // is called on null, skips the remaining steps (button wiring and the load), yet the
        // inflated view is still returned.
        try {
            Bundle bundle = getArguments();

            if (bundle != null) {
                itdfType = (ITDFCategory) bundle.getSerializable("itdfType");

                // The activity title and the on-screen header both show the category description.
                getActivity().setTitle(itdfType.getDescription());
                txtHeader.setText(itdfType.getDescription());

                this.sectionId = this.itdfType.getSectionId();
            }

            v.findViewById(R.id.btnSubmit).setOnClickListener(this);
            v.findViewById(R.id.btnCancel).setOnClickListener(this);

            // Opens the notes screen on top of the whole content area with add rather than
            // replace, so this form stays underneath. Putting the transaction on the back stack
            // lets back return here. categoryNotes is read at tap time, so a tap before the load
            // finishes passes "".
            v.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment infoFragment = new CategoryInfoFragment();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("categoryNotes", categoryNotes);
                    infoFragment.setArguments(bundle1);

                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.add(android.R.id.content, infoFragment).addToBackStack(null).commit();
                }
            });

            String loggedInUser = session.getLoggedInUser();
            // The load starts only when a network is available and a user is logged in; otherwise
            // the fields keep their layout defaults and prevEmployerList stays empty.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
            } else {
                if (loggedInUser != null) {
                    getPrevEmployerDetails(v);
                }
            }
        } catch (Exception ex) {

        }

        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return v;
    }

    @Override
    public void onDestroyView() {
        // Dismisses a loader still showing for an unfinished request before the view is torn down.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    private void getPrevEmployerDetails(final View view) {
        // On Lollipop and later the dialog uses the app theme; older versions get the default
        // style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        MySession session = new MySession(getActivity().getApplicationContext());

        // Session values are read once here, so getParams sends them as they were when the load
        // began, not when Volley builds the body.
        final String username = session.getUserName();
        final String userId = session.getUniqueId();
        final String passwd = session.getPassword();
        final String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());
        final String version = "5";

        // The unique id is AES-decrypted and then SHA-2 hashed; the result is sent as paramN.
        String basic = GeneralFunctions.aes_decrypt(session.getUniqueId());
        final String hashValue = GeneralFunctions.getSha2Hash(basic);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.portal.example/index.php/api/ItdfApp/get_employee_section_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The lower-cased result selects one of three branches; any other
                            // value matches no case and nothing further happens here.
                            String status_code = GeneralFunctions.isAuthenticated(response).toLowerCase();

                            switch (status_code) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String status = GeneralFunctions.getResponseStatus(response);

                                    // A status found in Config.EXCEPTTIONS is shown upper-cased as
                                    // an exception; any other status means the body carries data.
                                    boolean isError = Config.EXCEPTTIONS.contains(status);
                                    if (isError) {
                                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                    } else {
                                        // The body must hold a "result" array and a "notes"
                                        // string. A missing key throws into the empty catch, and
                                        // because the list is loaded before notes are read, a
                                        // missing "notes" still fills the fields but leaves
                                        // categoryNotes unchanged.
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONArray jsonArray = jsonObject.getJSONArray("result");

                                        prevEmployerList = HRAItem.fromJson(jsonArray);
                                        // An empty result still replaces prevEmployerList, so
                                        // validateFields then requires nothing and the widgets
                                        // keep their defaults.
                                        if (prevEmployerList.size() > 0) {
                                            loadSavedData(prevEmployerList);
                                        }
                                        categoryNotes = jsonObject.getString("notes");
                                    }

                                    break;
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String statMsg = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), statMsg);
                                    break;
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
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
                    GeneralFunctions.hideLoader(progressDialog);
                    // No HTTP response at all, for example a timeout or a lost connection, is
                    // reported as no internet.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8. Here "failed" is shown as an invalid
                    // user, while the success listener shows the server's message for "failed".
                    String jsonError = new String(error.networkResponse.data, "utf-8");
                    String status_code = GeneralFunctions.isAuthenticated(jsonError);
                    if (status_code.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    String status = GeneralFunctions.getResponseStatus(jsonError);
                    boolean isError = Config.EXCEPTTIONS.contains(status);
                    if (isError) {
                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                    }
                } catch (Exception ex) {

                }
            }
        }) {
            // Form fields for the POST body; section_id takes sectionId's value when Volley builds
            // the request.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userId);
                params.put("username", username);
                params.put("passwd", passwd);
                params.put("param1", ipAddress);
                params.put("param2", deviceId);
                params.put("param3", "5");
                params.put("paramN", hashValue);
                params.put("section_id", sectionId);
                params.put("version", version);

                return params;
            }
        };

        // 30-second timeout with zero retries, so the POST is sent at most once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the app-wide Volley queue built from the activity's base context.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

        // Shown after queueing; Volley delivers responses on the main thread, so no listener can
        // run and call hideLoader before this call returns.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Each item whose code is "1" to "4" fills its amount field, its title label and its key.
     * Codes outside that range are skipped, and if two items share a code the later one wins. An
     * exception, such as a null code, stops the loop and keeps the fields already filled.
     */
    private void loadSavedData(ArrayList<HRAItem> prevEmployerList) {
        try {
            for (int i = 0; i < prevEmployerList.size(); i++) {

                if (prevEmployerList.get(i).getCode().equalsIgnoreCase("1")) {
                    etIncomeReceived.setText(prevEmployerList.get(i).getAmount());
                    txtIncomeReceived.setText(prevEmployerList.get(i).getTitle());
                    keyIncomeReceived = prevEmployerList.get(i).getField_name();
                }
                if (prevEmployerList.get(i).getCode().equalsIgnoreCase("2")) {
                    etProfessionalTax.setText(prevEmployerList.get(i).getAmount());
                    txtProfessionalTax.setText(prevEmployerList.get(i).getTitle());
                    keyProfessionalTax = prevEmployerList.get(i).getField_name();
                }
                if (prevEmployerList.get(i).getCode().equalsIgnoreCase("3")) {
                    etPf.setText(prevEmployerList.get(i).getAmount());
                    txtPf.setText(prevEmployerList.get(i).getTitle());
                    keyPf = prevEmployerList.get(i).getField_name();
                }
                if (prevEmployerList.get(i).getCode().equalsIgnoreCase("4")) {
                    etTaxPaid.setText(prevEmployerList.get(i).getAmount());
                    txtTaxPaid.setText(prevEmployerList.get(i).getTitle());
                    keyTaxPaid = prevEmployerList.get(i).getField_name();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * For each item, the four fields are checked in order, but a field is required only when the
     * item's code matches it. The first empty trimmed field gets a red border and focus, an alert
     * shows "please enter" plus the item's title, and false is returned. For example, with codes
     * [1, 3], a filled income and an empty PF: at i=0 all four borders reset, and at i=1 etPf
     * turns red and false is returned. An empty list returns true without touching any border.
     */
    private boolean validateFields() {
        if (prevEmployerList.size() > 0) {
            for (int i = 0; i < prevEmployerList.size(); i++) {

                if (prevEmployerList.get(i).getCode().equalsIgnoreCase("1")) {
                    if (etIncomeReceived.getText().toString().trim().isEmpty()) {
                        etIncomeReceived.setBackgroundResource(R.drawable.red_border);
                        etIncomeReceived.requestFocus();
                        GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + prevEmployerList.get(i).getTitle());
                        return false;
                    }
                }
                // Borders are reset on every pass, which clears red borders left by an earlier
                // failed submit once the field passes.
                etIncomeReceived.setBackgroundResource(R.drawable.edittext_border);

                if (prevEmployerList.get(i).getCode().equalsIgnoreCase("2")) {
                    if (etProfessionalTax.getText().toString().trim().isEmpty()) {
                        etProfessionalTax.setBackgroundResource(R.drawable.red_border);
                        etProfessionalTax.requestFocus();
                        GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + prevEmployerList.get(i).getTitle());
                        return false;
                    }
                }
                etProfessionalTax.setBackgroundResource(R.drawable.edittext_border);

                if (prevEmployerList.get(i).getCode().equalsIgnoreCase("3")) {
                    if (etPf.getText().toString().trim().isEmpty()) {
                        etPf.setBackgroundResource(R.drawable.red_border);
                        etPf.requestFocus();
                        GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + prevEmployerList.get(i).getTitle());
                        return false;
                    }
                }
                etPf.setBackgroundResource(R.drawable.edittext_border);

                if (prevEmployerList.get(i).getCode().equalsIgnoreCase("4")) {
                    if (etTaxPaid.getText().toString().trim().isEmpty()) {
                        etTaxPaid.setBackgroundResource(R.drawable.red_border);
                        etTaxPaid.requestFocus();
                        GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " " + prevEmployerList.get(i).getTitle());
                        return false;
                    }
                }
                etTaxPaid.setBackgroundResource(R.drawable.edittext_border);
            }
        }
        return true;
    }

    /**
     * Posts the edited amounts for the current section; on success the fragment closes itself
     * through the back action.
     */
    private void savePreviousEmployerDetails(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            StringRequest strReq = new StringRequest(Request.Method.POST, "https://m.portal.example/index.php/api/ItdfApp/save_section_details",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Hidden before the status is parsed, so the loader also closes
                                // when the status matches no case or parsing throws.
                                GeneralFunctions.hideLoader(progressDialog);

                                String status_code = GeneralFunctions.isAuthenticated(response).toLowerCase();

                                switch (status_code) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String status = GeneralFunctions.getResponseStatus(response);

                                        boolean isError = Config.EXCEPTTIONS.contains(status);
                                        if (isError) {
                                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                        } else {
                                            // The server's status text is shown as a toast before
                                            // the back action leaves this form.
                                            Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                                            getActivity().onBackPressed();
                                        }

                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String statMsg = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), statMsg);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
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
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String jsonError = new String(error.networkResponse.data, "utf-8");
                        String status_code = GeneralFunctions.isAuthenticated(jsonError);
                        if (status_code.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String status = GeneralFunctions.getResponseStatus(jsonError);
                        boolean isError = Config.EXCEPTTIONS.contains(status);
                        if (isError) {
                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                        }

                    } catch (Exception ex) {

                    }
                }
            }) {
                // Unlike the load request, the session and hash are read here, when Volley builds
                // the body.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());

                    String basic = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String hashValue = GeneralFunctions.getSha2Hash(basic);

                    String version = "5";

                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", hashValue);
                    params.put("version", version);
                    // The section goes out as selected_section, while the load request uses
                    // section_id.
                    params.put("selected_section", sectionId);

                    // parameter names are the field names sent with the section details
                    params.put(keyIncomeReceived, etIncomeReceived.getText().toString().trim());
                    // A key that loadSavedData never set is "". Because HashMap keeps one value
                    // per key, each later put with "" replaces the earlier one, so only the last
                    // empty-key value is sent.
                    params.put(keyProfessionalTax, etProfessionalTax.getText().toString().trim());
                    params.put(keyPf, etPf.getText().toString().trim());
                    params.put(keyTaxPaid, etTaxPaid.getText().toString().trim());

                    return params;
                }
            };

            // Same single-attempt, 30-second policy as the load, so a save is not posted twice.
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(strReq);

            // Shown after queueing, for the same main-thread reason as in the load request.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) {

        }
    }

    @Override
    public void onClick(final View view) {
        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    if (validateFields()) {
                        // The keyboard is hidden first so it does not cover the confirmation
                        // dialog.
                        GeneralFunctions.hideKeyboard(getActivity());

                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked);
                        builder.setTitle(getString(R.string.confirmation));
                        builder.setMessage(getString(R.string.are_you_want_to_submit));
                        builder.setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // The clicked button's view is passed on and used as the anchor
                                // for the loader and for any error shown during the save.
                                savePreviousEmployerDetails(view);
                            }
                        });
                        // A null listener just dismisses the dialog and leaves the form unchanged.
                        builder.setNegativeButton(getString(R.string.radio_no), null);
                        builder.show();
                    }
                    break;
                case R.id.btnCancel:
                    getActivity().onBackPressed();
                    break;
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the dashboard and help entries while this form is shown; this is called because
        // onCreate enabled the options menu.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }
}
