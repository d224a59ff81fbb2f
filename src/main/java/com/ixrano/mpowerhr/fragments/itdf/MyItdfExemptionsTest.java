/*
 * Loads the exemption rows for one tax-declaration section from the server and lists them with
 * editable amounts, then checks those amounts before asking the user to confirm a submit.
 * onCreateView reads the ITDFCategory argument for the title and section id, wires both buttons,
 * then calls prepareHRAList. That method posts session and device details over the Volley queue
 * and shows a loader. On success it fills hraItems and sets up the RecyclerView with
 * MyItdfExemptionsTestAdapter, which validateFields and onClick depend on. onDestroyView dismisses
 * the loader if it is still showing.
 */
package com.ixrano.mpowerhr.fragments.itdf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.HRAItem;
import com.ixrano.mpowerhr.objects.ITDFCategory;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyItdfExemptionsTest extends Fragment implements View.OnClickListener {

    /**
     * Replaced by the parsed response list on success; the adapter is built on this same list, and
     * validateFields reads it back through mAdapter.itemList.
     */
    public ArrayList<HRAItem> hraItems = new ArrayList<>();

    /**
     * A new dialog is created for each request in prepareHRAList, hidden by the success and error
     * paths, and dismissed in onDestroyView.
     */
    public ProgressDialog progressDialog = null;
    public RecyclerView recyclerView;
    public MyItdfExemptionsTestAdapter mAdapter;
    public ITDFCategory itdfType = null;

    /**
     * Stays empty when the fragment has no arguments, so section_id is then posted as an empty
     * string.
     */
    public String sectionId = "";


    public MyItdfExemptionsTest() {

    }

    /**
     * Builds the loader, captures the credentials, queues one POST, and only then shows the
     * loader; Volley delivers callbacks on the main thread after this method returns, so
     * hideLoader always runs after showLoader.
     */
    private void prepareHRAList(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }


        // Session values are read once here and captured as finals, because getParams runs later,
        // when the queue builds the request body.
        final MySession session = new MySession(getActivity().getApplicationContext());
        final String uName = session.getUserName();
        final String userid = session.getUniqueId();
        final String uPass = session.getPassword();
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2 = GeneralFunctions.getDeviceId(getActivity());
        final String param3 = "5";

        // paramN is the SHA-2 hash of the decrypted unique id, both computed by GeneralFunctions.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));


        StringRequest strReq = new StringRequest(Request.Method.POST, "https://m.hrportal.example/index.php/api/ItdfApp/get_employee_section_details", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    // The authentication result is lowercased before matching, so "Success" and
                    // "SUCCESS" both take the first case; only these three values are handled.
                    switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String status = GeneralFunctions.getResponseStatus(response);


                            // A status listed in Config.EXCEPTTIONS shows an exception screen in
                            // place of the list.
                            if (Config.EXCEPTTIONS.contains(status)) {
                                GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                            } else {
                                // The "result" array of the response becomes the HRAItem list
                                // shown in the rows.
                                JSONArray itemsData = new JSONObject(response).getJSONArray("result");
                                hraItems = HRAItem.fromJson(itemsData);

                                // The RecyclerView is set up here rather than in onCreateView, so
                                // it exists only after a successful load.
                                recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                mAdapter = new MyItdfExemptionsTestAdapter(hraItems);

                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);

                            }

                            mAdapter.notifyDataSetChanged();
                            break;

                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;

                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            String status_msg = GeneralFunctions.getResponseStatus(response);
                            // A failed result shows its status text as a plain alert rather than
                            // an exception screen.
                            GeneralFunctions.showAlert(getActivity(), status_msg);
                            break;
                    }
                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The body comes from the error's network response. An error with no network
                // response hides the loader and shows the no-internet message.
                try {
                    String body;
                    //get response body and parse with appropriate encoding
                    GeneralFunctions.hideLoader(progressDialog);
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // Error bodies are decoded as UTF-8 before the same auth and status checks
                    // used on success.
                    body = new String(error.networkResponse.data, "utf-8");
                    String authStatus = GeneralFunctions.isAuthenticated(body);
                    // An auth result of "failed" shows INVALID_USER. The status check below then
                    // does not run, so no second exception screen can follow.
                    if (authStatus.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }

                    String status = GeneralFunctions.getResponseStatus(body);
                    if (Config.EXCEPTTIONS.contains(status)) {
                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                    }

                } catch (Exception e) {
                }
            }
        }) {

            @Override
            public Map<String, String> getParams() {

                // These keys form the POST body; version is sent as a fixed "5", and section_id
                // comes from the fragment's argument.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userid);
                params.put("username", uName);
                params.put("passwd", uPass);
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", param3);
                params.put("paramN", paramN);

                params.put("section_id", sectionId);
                params.put("version", "5");

                return params;
            }

        };

        // A 30000 ms timeout with 0 retries means one attempt; a timeout reaches onErrorResponse,
        // normally with no network response, which gives the no-internet message.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(strReq);
        GeneralFunctions.showLoader(view, progressDialog, getActivity());

    }


    /**
     * Returns false at the first empty amount field, after marking it red and focusing it.
     * Requires a loaded list, because it reads mAdapter and recyclerView. Each position's row is
     * found through the layout manager. A row that is not laid out is checked by its stored
     * amount, which is what it shows once it is bound.
     */
    private boolean validateFields() {
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            View vholder = recyclerView.getLayoutManager().findViewByPosition(i);
            if (vholder == null) {
                if (TextUtils.isEmpty(mAdapter.itemList.get(i).getAmount())) {
                    // An empty row that is not laid out is only scrolled into view; it gets no red
                    // border, because it has no view yet.
                    recyclerView.scrollToPosition(i);
                    return false;
                }
                continue;
            }

            EditText etExemptions = (EditText) vholder.findViewById(R.id.etExemptions);
            // Each laid-out field is first reset to the grey border, so a red mark from an earlier
            // failed check is cleared once it is filled. Example: with five rows and row 3 empty,
            // rows 0 to 2 turn grey, row 3 turns red and takes focus, and row 4 is not touched.
            etExemptions.setBackground(getActivity().getResources().getDrawable(R.drawable.grey_border));

            if (etExemptions.getText().toString().trim().isEmpty()) {
                etExemptions.setBackgroundResource(R.drawable.red_border);
                etExemptions.requestFocus();
                return false;
            }
        }

        return true;
    }

    /**
     * Cancel returns to the previous screen; Submit runs validateFields and shows a yes/no
     * confirmation only when every amount is filled.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnCancel:
                    getActivity().onBackPressed();
                    break;

                case R.id.btnSubmit:
                    boolean valid = validateFields();
                    if (valid) {
                        Log.e("Saved", "Saved");

                        AlertDialog.Builder builder;

                        // From Lollipop the dialog uses the app's dialog theme, as the loader in
                        // prepareHRAList does.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked);
                        builder.setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {


                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();
                    }

                    break;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_itdf_exemptions_test, container, false);

        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);

        // The category is read from the "itdfType" argument; sectionId is set before
        // prepareHRAList queues the request whose getParams reads it.
        Bundle bundle = getArguments();
        if (null != bundle) {
            itdfType = (ITDFCategory) bundle.getSerializable("itdfType");
            getActivity().setTitle(itdfType.getDescription());

            sectionId = itdfType.getSectionId();
        }

        prepareHRAList(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The loader is dismissed here because a response may still be pending when the view is
        // destroyed.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }


}
