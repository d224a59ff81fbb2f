/*
 * Fetches the overtime applications waiting for the manager and lists them. onCreateView inflates
 * the layout, checks the network and the logged-in user, then calls loadApprovalList. That method
 * queues a Volley POST carrying the session credentials and device details, and shows a progress
 * dialog while it waits. The response listener branches on the authentication result. Only a
 * success whose status is not an exception parses "result" into approvalArrayList and wires the
 * RecyclerView, adapter and tap handler. progressDialog is shared by the request callbacks and
 * onDestroyView, which dismisses it if the view goes away while a request is still running.
 */
package com.ixrano.mpowerhr.fragments.TR.overtime_tr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overtime applications waiting for the manager, opened from the OVERTIME task group of
 * MyTaskTRFragment. Tapping one opens OTApprovalByManagerFragment with it under "ApprovalDetails".
 */
public class OTApprovalListFragment extends Fragment {
    /**
     * Created anew by each loadApprovalList call and read by its callbacks and by onDestroyView;
     * it stays null until the first request is built.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Built only inside a successful response, so it is null before one arrives or when the
     * network check stops the request.
     */
    public OTApprovalListAdapter mAdapter;
    public RecyclerView recyclerViewOTApprovalList;
    public Activity activity;
    /**
     * Replaced, not appended to, on each successful load. The tap handler reads this field when
     * the tap happens, so it indexes the same list the adapter was built with.
     */
    public ArrayList<OvertimeDashboardApplications> approvalArrayList = new ArrayList<>();

    /**
     * Posts the session credentials and device details, and on success fills the RecyclerView
     * inside the given view with the returned applications.
     */
    private void loadApprovalList(final View view) {
        final String OT_APPROVAL_LIST_SERVICE_URL = Config.BASE_URL + Config.OT_APPROVAL_LIST;
        try {
            // Lollipop and later get the themed dialog; older versions fall back to the default
            // style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            // The session values are read once here and captured as finals for getParams, which
            // Volley calls later when it sends the request.
            MySession session = new MySession(getActivity().getApplicationContext());
            final String user_name = session.getUserName();
            final String user_id = session.getUniqueId();
            // paramN is the unique id passed through GeneralFunctions.aes_decrypt and then hashed
            // with GeneralFunctions.getSha2Hash.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String passwd = session.getPassword();
            final String expirydate = session.getPasswordExpiryDate();
            final String ip_address = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String device_id = GeneralFunctions.getDeviceId(getActivity());

            StringRequest stringRequest = new StringRequest(Request.Method.POST, OT_APPROVAL_LIST_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // isAuthenticated gives a word that is lowercased and matched
                                // against "success", "failed" and "unauthorized"; any other word
                                // matches no case and nothing further happens in this listener.
                                String auth = GeneralFunctions.isAuthenticated(response);
                                switch (auth.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String status = GeneralFunctions.getResponseStatus(response);
                                        // Statuses listed in Config.EXCEPTTIONS, NORECORDS among
                                        // them, are shown instead of a list.
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                        } else {
                                            // The applications are read from the "result" array of
                                            // the response body; a body without it throws before
                                            // the list is touched.
                                            JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                                            approvalArrayList = OvertimeDashboardApplications.fromJson(jsonArray);
                                            // The RecyclerView is looked up in the view passed in,
                                            // the one onCreateView inflated, not through getView.
                                            recyclerViewOTApprovalList = (RecyclerView) view.findViewById(R.id.recyclerViewOTApprovalList);
                                            mAdapter = new OTApprovalListAdapter(getActivity(), approvalArrayList);
                                            recyclerViewOTApprovalList.setHasFixedSize(true);
                                            recyclerViewOTApprovalList.setLayoutManager(new LinearLayoutManager(recyclerViewOTApprovalList.getContext()));
                                            recyclerViewOTApprovalList.addItemDecoration(
                                                    new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                            recyclerViewOTApprovalList.setItemAnimator(new DefaultItemAnimator());
                                            recyclerViewOTApprovalList.setAdapter(mAdapter);
                                            // The tapped position indexes approvalArrayList, the
                                            // list the adapter shows.
                                            recyclerViewOTApprovalList.addOnItemTouchListener(
                                                    new AssignedOvertimeListFragment.RecyclerItemClickListener(getActivity(), new AssignedOvertimeListFragment.RecyclerItemClickListener.OnItemClickListener() {
                                                        @Override
                                                        public void onItemClick(View view, int position) {
                                                            // Positions outside the list are ignored, so a tap
                                                            // that resolves to no row, for example -1, opens
                                                            // nothing.
                                                            if (position < 0 || position >= approvalArrayList.size()) {
                                                                return;
                                                            }
                                                            Fragment fragment = new OTApprovalByManagerFragment();
                                                            Bundle bundle = new Bundle();
                                                            // The whole application object travels in the
                                                            // bundle. putSerializable accepts it because
                                                            // OvertimeDashboardApplications is Serializable.
                                                            bundle.putSerializable("ApprovalDetails", approvalArrayList.get(position));
                                                            fragment.setArguments(bundle);
                                                            FragmentManager fm = getFragmentManager();
                                                            FragmentTransaction transaction = fm.beginTransaction();
                                                            // replace plus addToBackStack lets Back return here;
                                                            // this fragment's view is rebuilt then, so
                                                            // onCreateView runs again and reloads the list.
                                                            transaction.replace(R.id.container, fragment);
                                                            transaction.addToBackStack(null);
                                                            transaction.commit();
                                                        }
                                                    })
                                            );
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // A "failed" answer shows the server's own status text in
                                        // an alert rather than an exception view.
                                        GeneralFunctions.showAlert(getActivity(), GeneralFunctions.getResponseStatus(response));
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // An "unauthorized" answer is reported with the fixed
                                        // INVALID_USER code.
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
                        // A null networkResponse means no HTTP reply came back, for example a
                        // timeout or a lost connection, and it is reported as no internet.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 so it can be checked with the same
                        // helpers as a normal response.
                        String response1 = new String(error.networkResponse.data, "utf-8");
                        // On this error path, "failed" is reported as INVALID_USER, unlike the
                        // success path, where "failed" shows the server's message.
                        if (GeneralFunctions.isAuthenticated(response1).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String status = GeneralFunctions.getResponseStatus(response1);
                        // Error statuses not listed in Config.EXCEPTTIONS produce no message; only
                        // the loader is hidden.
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
                    params.put("userid", user_id);
                    params.put("username", user_name);
                    params.put("passwd", passwd);
                    params.put("expirydate", expirydate);
                    params.put("param1", ip_address);
                    params.put("param2", device_id);
                    params.put("param3", "5");
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    params.put("platform", "ANDROID");
                    return params;
                }
            };

            // The timeout is 30 seconds with zero retries, so the POST is sent once; a timeout
            // reaches onErrorResponse.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown after queueing. Volley delivers its callbacks on the main
            // thread, which is busy running this method, so the hide in a callback cannot run
            // before this show.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a dialog that is still showing from outliving the view and
        // activity it was shown over.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.ot_approval));
        final View view = inflater.inflate(R.layout.fragment_o_t_approval_list, container, false);
        MySession mySession = new MySession(getActivity().getApplicationContext());
        final String loggedUser = mySession.getLoggedInUser();

        // Without a network the request is not sent, and the no-internet message is shown in the
        // freshly inflated view instead.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
        } else {
            // The list is requested only when the session has a logged-in user; otherwise the view
            // stays empty.
            if (loggedUser != null)
                loadApprovalList(view);
        }

        // The root view is forced to fill its parent in both directions, whatever the layout file
        // declares.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }
}
