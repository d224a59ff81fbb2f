/*
 * Shows a preview of the user's EPSF entries fetched from the server, lets the user submit them
 * after a confirmation, and downloads a generated 12BB form as a PDF. onCreateView reads the
 * session and the optional "CanEdit" argument, starts the preview request when a network is
 * available and a user is logged in, and wires the submit, back and PDF buttons. All three server
 * calls post the same credential and device parameters (submit adds a platform field) through the
 * shared Volley queue and show the shared progressDialog until a listener hides it. Responses
 * branch on the authentication status string: "success", "failed" or "unauthorized".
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.adapter.EpsfPreviewAdapter;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.MedicalInsuranceLabels;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener only for the PDF download button; submit and back use
 * their own anonymous listeners.
 */
public class EPSFPreviewFragment extends Fragment implements View.OnClickListener {
    public RecyclerView recyclerView_epsf_preview;
    public EpsfPreviewAdapter epsfPreviewAdapter;
    /**
     * Replaced, not appended to, each time a preview response succeeds.
     */
    public ArrayList<EightyCItem> eightyCItems = new ArrayList<>();
    /**
     * Only the first element is read, for the submitted and approved column labels passed to the
     * adapter.
     */
    public ArrayList<MedicalInsuranceLabels> medicalInsuranceLabelsArrayList = new ArrayList<>();

    public Button btnEpsfSubmit;
    /**
     * Shared by all three requests: each request assigns a new dialog here before it is sent, and
     * the listeners hide whatever dialog the field holds when the response arrives.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Compared case-insensitively against "N"; any other value keeps the PDF button and the bottom
     * submit layout visible.
     */
    public String canEdit = "Y";
    public LinearLayout layout_bottom_submit_epsf;
    public Button btnBack;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the host activity calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("Epsf preview");
        View view = inflater.inflate(R.layout.fragment_epsfpreview, container, false);
        recyclerView_epsf_preview = view.findViewById(R.id.recyclerView_epsf_preview);
        btnEpsfSubmit = view.findViewById(R.id.btnEpsfSubmit);
        btnBack = view.findViewById(R.id.btnBack);
        layout_bottom_submit_epsf = view.findViewById(R.id.layout_bottom_submit_epsf);


        String loggedInUser;
        MySession session = new MySession(getActivity().getApplicationContext());
        loggedInUser = session.getLoggedInUser();
        // canEdit is replaced only when the arguments carry "CanEdit". Without it, as from the
        // documents tab, it keeps the default "Y".
        if (getArguments() != null) {
            canEdit = getArguments().getString("CanEdit", canEdit);
        }
        // Without a network the preview request is never sent and the list stays empty, but the
        // buttons below are still wired.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
        } else {
            // A null logged-in user also skips the request, with no message shown.
            if (loggedInUser != null) {
                getEpsfPreviewDetails(view);
            }
        }

        View btnPdfDownload = view.findViewById(R.id.btnPdfDownload);
        // Only visibility changes here; the listeners are still attached below, but views set to
        // GONE cannot be clicked.
        if (canEdit.equalsIgnoreCase("N")) {
            btnPdfDownload.setVisibility(View.GONE);
            layout_bottom_submit_epsf.setVisibility(View.GONE);
        }

        btnPdfDownload.setOnClickListener(this);

        btnEpsfSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder alertDialog;
                // The custom dialog theme is used only on API 21 and above; older devices get the
                // default builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                } else {
                    alertDialog = new AlertDialog.Builder(getActivity());
                }
                alertDialog.setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle(getString(R.string.confirmation))
                        .setMessage(getString(R.string.are_you_want_to_submit))
                        .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The network is checked again at confirmation time because the
                                // connection may have changed since the preview loaded.
                                if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                    GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                                } else {
                                    submitEPSF(v);
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.radio_no), null)
                        .show();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling, so this button behaves like the
                // system back key.
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both items must exist in the menu inflated by the host, since findItem's result is used
        // without a null check.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        // A request still in flight would otherwise leave its dialog showing after this view is
        // gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Posts the session credentials and device details to the preview endpoint and, on success,
     * builds the list adapter from the "result" and "table_heading" arrays of the response.
     */
    private void getEpsfPreviewDetails(final View view) {
        String username, uniqueId, passwd, param1, param2, param3, paramN;
        // The version 5 is sent twice: as param3 (via this variable) and as the literal "version"
        // field.
        int version = 5;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        MySession session = new MySession(getActivity().getApplicationContext());
        username = session.getUserName();
        uniqueId = session.getUniqueId();
        passwd = session.getPassword();
        param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        param2 = GeneralFunctions.getDeviceId(getActivity());
        param3 = String.valueOf(version);

        // paramN is the SHA-2 hash of the decrypted session unique id, while "userid" carries the
        // unique id in its stored form.
        String plainParamN = GeneralFunctions.aes_decrypt(session.getUniqueId());
        paramN = GeneralFunctions.getSha2Hash(plainParamN);

        // Copied into finals so the anonymous getParams can capture them; the values are fixed
        // when the request is built, not when it is sent.
        final String finalUsername = username;
        final String finalPasswd = passwd;
        final String finalUniqueId = uniqueId;
        final String finalParam1 = param1;
        final String finalParam2 = param2;
        final String finalParam3 = param3;
        final String finalParamN = paramN;


        StringRequest request = new StringRequest(Request.Method.POST, "https://m.portal.example/index.php/api/EpsfApp/epsf_preview_submit_view", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String resp;
                    // The status is lowercased before matching, so "SUCCESS" and "success" take
                    // the same branch; any other value matches no case and nothing happens here.
                    switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            resp = GeneralFunctions.getResponseStatus(response);
                            // Statuses listed in Config.EXCEPTTIONS are shown upper-cased as an
                            // error message instead of building the list.
                            if (Config.EXCEPTTIONS.contains(resp)) {
                                GeneralFunctions.showException(view, resp.toUpperCase(), getActivity());
                            } else {
                                JSONObject jsonobject = new JSONObject(response);
                                // Each element of the "result" array becomes one EightyCItem row.
                                JSONArray jsonArray = jsonobject.getJSONArray("result");
                                eightyCItems = EightyCItem.fromJson(jsonArray);

                                jsonArray = jsonobject.getJSONArray("table_heading");
                                medicalInsuranceLabelsArrayList = MedicalInsuranceLabels.fromJson(jsonArray);

                                // The "table_heading" array must hold at least one entry; with an
                                // empty array get(0) throws and the catch below leaves the list
                                // unfilled.
                                epsfPreviewAdapter = new EpsfPreviewAdapter(eightyCItems, getActivity(), medicalInsuranceLabelsArrayList.get(0).getSubmitted(), medicalInsuranceLabelsArrayList.get(0).getApproved());
                                recyclerView_epsf_preview.setHasFixedSize(true);
                                final LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView_epsf_preview.getContext());
                                recyclerView_epsf_preview.setLayoutManager(layoutManager);
                                // The layout manager, divider and animator are set here together
                                // with the new adapter on each successful load.
                                recyclerView_epsf_preview.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayout.VERTICAL));
                                recyclerView_epsf_preview.setItemAnimator(new DefaultItemAnimator());
                                recyclerView_epsf_preview.setAdapter(epsfPreviewAdapter);
                            }
                            epsfPreviewAdapter.notifyDataSetChanged();
                            break;

                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            resp = GeneralFunctions.getResponseStatus(response);
                            // A "failed" status shows the server's status message in an alert and
                            // leaves the list untouched.
                            GeneralFunctions.showAlert(getActivity(), resp);
                            break;

                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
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
                    // A null networkResponse means no HTTP response arrived at all, such as a
                    // timeout or lost connection, so it is reported as no internet.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8; unlike the success listener, a "failed"
                    // status here is reported as an invalid user rather than as an alert.
                    String body = new String(error.networkResponse.data, "utf-8");
                    if (GeneralFunctions.isAuthenticated(body).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    String resp = GeneralFunctions.getResponseStatus(body);
                    // Other error statuses are shown only when listed in EXCEPTTIONS; otherwise
                    // the error ends silently after the loader is hidden.
                    if (Config.EXCEPTTIONS.contains(resp)) {
                        GeneralFunctions.showException(view, resp.toUpperCase(), getActivity());
                    }
                } catch (Exception ignored) {
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Sent as form fields of the POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", finalUniqueId);
                params.put("username", finalUsername);
                params.put("passwd", finalPasswd);
                params.put("param1", finalParam1);
                params.put("param2", finalParam2);
                params.put("param3", finalParam3);
                params.put("paramN", finalParamN);
                params.put("version", "5");
                return params;
            }
        };
        // A 30000 ms timeout with 0 retries, so each POST reaches the server at most once from
        // this client.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        // The loader is shown after enqueuing; Volley delivers responses on the main thread, so
        // hideLoader can only run after this method returns and the dialog is already showing.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Runs only after the user confirms with Yes and a network is available; it posts the same
     * parameters as the preview plus platform "ANDROID" to the submit endpoint.
     */
    private void submitEPSF(final View view) {
        String username, uniqueId, passwd, param1, param2, param3, paramN;
        int version = 5;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        String deviceneedsplatform = "ANDROID";
        MySession session = new MySession(getActivity().getApplicationContext());
        username = session.getUserName();
        uniqueId = session.getUniqueId();
        passwd = session.getPassword();
        param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        param2 = GeneralFunctions.getDeviceId(getActivity());
        param3 = String.valueOf(version);

        String plainParamN = GeneralFunctions.aes_decrypt(session.getUniqueId());
        paramN = GeneralFunctions.getSha2Hash(plainParamN);

        final String finalUsername = username;
        final String finalPasswd = passwd;
        final String finalUniqueId = uniqueId;
        final String finalParam1 = param1;
        final String finalParam2 = param2;
        final String finalParam3 = param3;
        final String finalParamN = paramN;
        final String finaldeviceneedsplatform = deviceneedsplatform;
        StringRequest request = new StringRequest(Request.Method.POST, "https://m.portal.example/index.php/api/EpsfApp/epsf_preview_submit", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String resp;
                    resp = GeneralFunctions.isAuthenticated(response);

                    // Parsed before the switch so the failed branch can read its error fields; a
                    // body that is not JSON throws and is logged, whatever its status.
                    JSONObject jobj = new JSONObject(response);
                    switch (resp.toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            resp = GeneralFunctions.getResponseStatus(response);
                            if (Config.EXCEPTTIONS.contains(resp)) {
                                GeneralFunctions.showException(view, resp.toUpperCase(), getActivity());
                            } else {
                                Toast.makeText(getActivity(), resp, Toast.LENGTH_SHORT).show();

                            }
                            // On success the fragment pops back whether the status was an
                            // exception message or a toast, so the preview closes in both cases.
                            getActivity().onBackPressed();

                            break;
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            // The failed branch needs all nine keys; if any is missing getString
                            // throws, the exception is logged and no error screen opens.
                            String epsfSubmissionError1 = jobj.getString("error_table_mandatory_docs");
                            String epsfSubmissionError2 = jobj.getString("error_table_lanlord_mandatory");
                            String epsfSubmissionError3 = jobj.getString("hra_self_declaration_madatory");
                            String epsfSubmissionError4 = jobj.getString("school_going_error_madatory");
                            String epsfSubmissionError5 = jobj.getString("hostel_staying_error_madatory");
                            String epsfSubmissionError6 = jobj.getString("dependet_error");
                            String epsfSubmissionError7 = jobj.getString("lic_error_madatory");
                            String epsfSubmissionError8 = jobj.getString("form_12bb_not_updated_error_mandatory");
                            String epsfSubmissionError9 = jobj.getString("common_error_error");
                            // The nine strings are joined in this order with no separator, e.g.
                            // "A", "", "B" gives "AB", so each server message must carry its own
                            // spacing or markup.
                            String epsfSubmissionError = epsfSubmissionError1 + epsfSubmissionError2 + epsfSubmissionError3 + epsfSubmissionError4 + epsfSubmissionError5 + epsfSubmissionError6 + epsfSubmissionError7 + epsfSubmissionError8 + epsfSubmissionError9;

                            // Added rather than replaced on android.R.id.content with a back-stack
                            // entry, so the preview stays underneath and back returns to it.
                            Fragment fragment = new CategoryInfoFragment();
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            Bundle arguments = new Bundle();
                            arguments.putString("epsfSubmissionError", String.valueOf(epsfSubmissionError));
                            fragment.setArguments(arguments);
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();

                            break;
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                    }
                } catch (Exception e) {
                    Log.e("Exception", "" + e.getMessage());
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
                    String body = new String(error.networkResponse.data, "utf-8");
                    // Only a "failed" authentication status in the error body produces a message;
                    // every other error just hides the loader.
                    if (GeneralFunctions.isAuthenticated(body).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                    }
                } catch (Exception ex) {
                    Log.e("Exception1", "" + ex.getMessage());

                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", finalUniqueId);
                params.put("username", finalUsername);
                params.put("passwd", finalPasswd);
                params.put("param1", finalParam1);
                params.put("param2", finalParam2);
                params.put("param3", finalParam3);
                params.put("paramN", finalParamN);
                params.put("version", "5");
                // The only parameter the submit request adds to the preview's set.
                params.put("platform", finaldeviceneedsplatform);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Handles the PDF download button: fetches the 12BB form from the server as Base64 text, saves
     * it as a PDF and opens it.
     */
    @Override
    public void onClick(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        // Any exception while building or enqueuing the request is caught here, in which case no
        // request is sent and no loader is shown.
        try {
            StringRequest request = new StringRequest(Request.Method.POST, "https://m.portal.example/index.php/api/EpsfApp/print_form_12bb_details", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        String resp;
                        resp = GeneralFunctions.isAuthenticated(response);

                        // Parsed before the switch, so a body that is not JSON ends in the catch
                        // below for every status.
                        JSONObject jsonobject = new JSONObject(response);
                        switch (resp.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String result = jsonobject.getString("result");
                                if (result != null) {
                                    // The "result" string is Base64 text; its decoded bytes are
                                    // streamed into savePdfFileNew, and the File it returns is
                                    // passed on to openPdfFileNew.
                                    ByteArrayInputStream is = new ByteArrayInputStream(Base64.decode(result.getBytes(), Base64.DEFAULT));
                                    // A fixed file name, used both for saving and for opening the
                                    // same file.
                                    String filenamepdf = "12bb.pdf";
                                    File fileImagePdf = GeneralFunctions.savePdfFileNew(is, filenamepdf, getActivity(), getActivity(), v);
                                    GeneralFunctions.openPdfFileNew(filenamepdf, getActivity(), getActivity(), v, fileImagePdf);
                                    GeneralFunctions.hideLoader(progressDialog);
                                }
                                break;
                            case "failed":
                                // A "failed" status only hides the loader and shows no message.
                                GeneralFunctions.hideLoader(progressDialog);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                // The response handlers here use getView(), the fragment's root
                                // view when the response arrives, because this method only has the
                                // clicked button.
                                GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                break;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            // Same handling as the preview request: no HTTP response at all is
                            // reported as no internet.
                            GeneralFunctions.showException(getView(), getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String body = new String(error.networkResponse.data, "utf-8");
                        if (GeneralFunctions.isAuthenticated(body).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                            return;
                        }
                        String resp = GeneralFunctions.getResponseStatus(body);
                        // Other statuses are shown only when listed in EXCEPTTIONS; anything else
                        // ends with just the loader hidden.
                        if (Config.EXCEPTTIONS.contains(resp)) {
                            GeneralFunctions.showException(getView(), resp.toUpperCase(), getActivity());
                        }
                    } catch (Exception ignored) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    // Unlike the other two requests, the session and device values are read here
                    // when Volley asks for the body, not when the button is clicked, so the
                    // fragment must still be attached to its activity at that point.
                    Map<String, String> params = new HashMap<>();
                    String plainParamN;
                    String username, uniqueId, passwd, param1, param2, param3, paramN;
                    int version = 5;
                    MySession session = new MySession(getActivity().getApplicationContext());
                    username = session.getUserName();
                    uniqueId = session.getUniqueId();
                    passwd = session.getPassword();
                    param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
                    param2 = GeneralFunctions.getDeviceId(getActivity());
                    param3 = String.valueOf(version);

                    // Same derivation as the other requests: the decrypted session unique id,
                    // hashed with getSha2Hash.
                    plainParamN = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    paramN = GeneralFunctions.getSha2Hash(plainParamN);

                    params.put("userid", uniqueId);
                    params.put("username", username);
                    params.put("passwd", passwd);
                    params.put("param1", param1);
                    params.put("param2", param2);
                    params.put("param3", param3);
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    return params;
                }
            };
            // Same single-attempt policy as the other requests: 30000 ms timeout and 0 retries.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // The clicked button is passed to showLoader, where the other requests pass the
            // fragment's root view.
            GeneralFunctions.showLoader(v, progressDialog, getActivity());
        } catch (Exception ignored) {
        }
    }
}
