/*
 * Shows one query's code, type and status from the fragment arguments, then fetches the replies to
 * that query with a single POST keyed by its id and lists them. onCreateView fills the header and,
 * when the device is online, calls prepareQueryDetails. A successful reply replaces messages and
 * builds the adapter on them. The retry button rebuilds the view, which runs onCreateView again
 * and sends a fresh request. onDestroyView closes any loader still showing.
 */
package com.ixrano.mpowerhr.fragments.general;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomQueryRespAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Query;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one query (the "query" argument) with the replies it has had, oldest first.
 */
public class MyQueryDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from the arguments in onCreateView. getParams reads its id when the request is sent.
     */
    public Query query = null;
    /**
     * Replaced by each successful reply, and the adapter is given this same list.
     */
    public ArrayList<Query> messages = new ArrayList<>();
    public RecyclerView recyclerView;
    public CustomQueryRespAdapter mAdapter;
    /**
     * A new dialog is created for each request.
     */
    public ProgressDialog progressDialog = null;

    public MyQueryDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle("Query Details");
        View rootView = inflater.inflate(R.layout.fragment_query_detail, container, false);
        try {
            // If the arguments or the query are missing, this line or the header lines below
            // throw. The catch then skips everything left in the block, including the request.
            query = (Query) getArguments().getSerializable("query");
            ((TextView) rootView.findViewById(R.id.txtQueryCode)).setText(query.getQueryCode());
            ((TextView) rootView.findViewById(R.id.txtQueryType)).setText(query.getQueryType());
            ((TextView) rootView.findViewById(R.id.txtQueryStatus)).setText(query.getStatus());

            Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
            // The listener is attached only when the layout contains a retry button.
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }

            // When offline, only the no-internet message is shown and no request is sent.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else {
                prepareQueryDetails(rootView);
            }
        } catch (Exception e) {
        }

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRetry) {
            // Detaching and attaching this fragment in one transaction recreates its view, so
            // onCreateView runs again with the same arguments and sends a fresh request.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    /**
     * Reads the session credentials into finals that getParams captures, queues the POST and shows
     * the loader. The handlers hide the loader when the reply or error arrives.
     */
    private void prepareQueryDetails(final View view) {
        try {
            final LinearLayout ltContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            MySession session = new MySession(getActivity().getApplicationContext());
            final String userName = session.getUserName();
            final String uniqueId = session.getUniqueId();
            final String passwd = session.getPassword();
            final String expiryDate = session.getPasswordExpiryDate();
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

            // The address is built from Config.BASE_URL and Config.QUERY_DETAILS.
            StringRequest request = new StringRequest(Request.Method.POST, Config.BASE_URL + Config.QUERY_DETAILS,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Both "failed" and "unauthorized" are shown as an invalid user.
                                // Any other value matches no case and does nothing.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String status = GeneralFunctions.getResponseStatus(response);
                                        // A status listed in Config.EXCEPTTIONS is shown as an
                                        // error instead of the list. The container is still made
                                        // visible below, so the header stays in view with the
                                        // message.
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                        } else {
                                            JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                                            // Each reply in "result" is read as a Query object.
                                            messages = Query.fromJson(jsonArray);
                                            recyclerView = (RecyclerView) view.findViewById(R.id.query_recycler);
                                            mAdapter = new CustomQueryRespAdapter(messages);
                                            // The layout manager is built with the application
                                            // context rather than the activity.
                                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
                                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            recyclerView.setAdapter(mAdapter);
                                        }
                                        // Runs on both the error-status branch and the list
                                        // branch.
                                        ltContainer.setVisibility(View.VISIBLE);
                                        break;
                                    case "failed":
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
                        // No networkResponse means no reply arrived, for example on a timeout or
                        // with no connection.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        // In an error body, "failed" is shown as an invalid user. Other statuses
                        // are shown only when they are in Config.EXCEPTTIONS.
                        if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String status = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", uniqueId);
                    params.put("username", userName);
                    params.put("passwd", passwd);
                    params.put("expirydate", expiryDate);
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    // Uses the id of the query read from the arguments in onCreateView.
                    params.put("query_id", query.getQueryId());
                    return params;
                }
            };
            // 30 s timeout with zero retries, so the request is sent only once.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // The loader is shown only after the request is queued.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }
}
