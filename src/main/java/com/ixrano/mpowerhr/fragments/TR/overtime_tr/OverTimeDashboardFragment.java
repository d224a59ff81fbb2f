/*
 * Shows an employee's overtime dashboard by posting the session's credentials and device details
 * to the overtime history service when the view is created. The response fills a one-row grid of
 * status values and a list of assigned overtime records. The grid keys and both record lists are
 * kept in fields so that tapping a grid cell can hand the lists and a status name to
 * OvertimeApplicationsFragment. Tapping an assigned row opens EmployeeApplyOvertimeFragment with
 * that record. The retry button detaches and reattaches the fragment, which reruns onCreateView
 * and with it the network check and the request. A progress dialog is shown while the request is
 * queued, hidden by the response handlers and dismissed when the view is destroyed.
 */
package com.ixrano.mpowerhr.fragments.TR.overtime_tr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OverTimeDashboardFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private GridView gridView;
    private OvertimeDashboardGridviewAdapter gridviewAdapter;
    /**
     * Replaced by a new list on each successful response; passed whole to
     * OvertimeApplicationsFragment when a grid cell is tapped.
     */
    private ArrayList<OvertimeDashboardApplications> applicationsArrayList = new ArrayList<>();
    /**
     * Assigned records backing the recycler list; row taps index into this list by adapter
     * position.
     */
    private ArrayList<OvertimeDashboardApplications> assignedArrayList = new ArrayList<>();
    private ProgressDialog progressDialog = null, progressDialogDash = null;
    /**
     * Status keys in the same order as the grid cells, so a grid position from onItemClick maps
     * straight to its key.
     */
    private ArrayList<String> keysList = new ArrayList<>();
    private RecyclerView recyclerView;
    private OvertimeApplicationsAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity a = (Activity) context;
        }
    }

    /**
     * Empty public constructor so the framework can recreate the fragment by reflection.
     */
    public OverTimeDashboardFragment() {
    }

    /**
     * Builds, queues and tracks the history request; v is the inflated root, used to find the grid
     * and list and to anchor exception messages.
     */
    private void prepareOvertimeBalanceGrid(final View v) {
        // A new dialog is created on every call; the themed constructor is used only on Lollipop
        // and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialogDash = new ProgressDialog(getActivity());
        }
        try {
            // All session values are read now and captured as finals, so getParams sends what the
            // session held when the request was built.
            MySession mySession = new MySession(getActivity().getApplicationContext());
            final String username = mySession.getUserName();
            final String uniqueId = mySession.getUniqueId();
            final String unique_hash_id = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
            final String passwd = mySession.getPassword();
            final String expiry_date = mySession.getPasswordExpiryDate();
            final String ipaddress = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String mac_no = GeneralFunctions.getDeviceId(getActivity());


            gridView = v.findViewById(R.id.gridOverTimeDashboard);
            gridView.setOnItemClickListener(this);
            // Volley delivers this listener on the main thread, so the views can be touched
            // directly inside it.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.portal.example/index.php/api/overtime_tr/employee_ot_history", new Response.Listener<String>() {
                @Override
                public void onResponse(String jsonResponse) {
                    try {
                        // Only the three lowercased outcomes below are handled; any other value
                        // leaves the loader as it is and does nothing.
                        switch (GeneralFunctions.isAuthenticated(jsonResponse).toLowerCase()) {
                            case "success": {
                                GeneralFunctions.hideLoader(progressDialogDash);
                                String responseStatus = GeneralFunctions.getResponseStatus(jsonResponse);
                                // A status listed in Config.EXCEPTTIONS is shown as an uppercased
                                // exception code instead of being parsed as data.
                                if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                    String exception = responseStatus.toUpperCase();
                                    GeneralFunctions.showException(v, exception, getActivity());
                                } else {
                                    JSONObject jsonObject = new JSONObject(jsonResponse);
                                    JSONObject reasons = jsonObject.getJSONObject("result");

                                    // Each key of result.status becomes one grid cell, and
                                    // keysList and resultList are filled in the same iteration so
                                    // cell i pairs key i with value i; for example,
                                    // {"Applied":2,"Approved":1} gives two cells.
                                    JSONObject result = reasons.getJSONObject("status");
                                    Iterator<String> iteratorObj = result.keys();
                                    JSONArray jsonArrayMonthValue = new JSONArray();
                                    // Cleared first so that a repeated response does not append to
                                    // the keys of an earlier one.
                                    keysList.clear();
                                    ArrayList<String> resultList = new ArrayList<>();
                                    while (iteratorObj.hasNext()) {
                                        String jsonKey = iteratorObj.next();
                                        jsonArrayMonthValue.put(result.get(jsonKey));
                                        keysList.add(jsonKey);
                                        resultList.add(String.valueOf(result.get(jsonKey)));
                                    }
                                    gridviewAdapter = new OvertimeDashboardGridviewAdapter(getActivity(), R.layout.fragment_overtime_grid_row, keysList,
                                            resultList);
                                    // One column per key keeps every status on a single row.
                                    gridView.setNumColumns(keysList.size());
                                    gridView.setAdapter(gridviewAdapter);
                                    // Must run after setAdapter, because it measures a cell taken
                                    // from the grid's adapter.
                                    setDynamicWidth(gridView);

                                    // getJSONArray throws when "applications" or "assigned" is
                                    // missing; the outer catch then leaves the grid filled and the
                                    // list unbuilt.
                                    JSONArray applicationsArray = reasons.getJSONArray("applications");
                                    applicationsArrayList = OvertimeDashboardApplications.fromJson(applicationsArray);
                                    JSONArray assignedArray = reasons.getJSONArray("assigned");
                                    assignedArrayList = OvertimeDashboardApplications.fromJson(assignedArray);

                                    recyclerView = (RecyclerView) v.findViewById(R.id.leave_recycler);
                                    // Only the assigned records are listed here; the label passed
                                    // selects how the adapter renders every row.
                                    mAdapter = new OvertimeApplicationsAdapter(getActivity(), assignedArrayList,
                                            getResources().getString(R.string.assigned));
                                    recyclerView.setHasFixedSize(true);
                                    LinearLayoutManager llm = new LinearLayoutManager(recyclerView.getContext());
                                    recyclerView.setLayoutManager(llm);
                                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(mAdapter);
                                    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            // getChildAdapterPosition can report -1 for a child no
                                            // longer bound to the adapter, so out-of-range taps
                                            // are dropped.
                                            if (position < 0 || position >= assignedArrayList.size()) {
                                                return;
                                            }
                                            OvertimeDashboardApplications overtimePendingApproval = assignedArrayList.get(position);
                                            Fragment fragment = new EmployeeApplyOvertimeFragment();
                                            Bundle args = new Bundle();
                                            if (overtimePendingApproval != null) {
                                                // The record goes in as a Serializable under
                                                // "AssignedDetails"; a null record leaves the bundle
                                                // empty.
                                                args.putSerializable("AssignedDetails", overtimePendingApproval);
                                            }
                                            fragment.setArguments(args);
                                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                            transaction.replace(R.id.container, fragment);
                                            // Adding to the back stack lets Back return to this
                                            // dashboard.
                                            transaction.addToBackStack(null);
                                            transaction.commit();
                                        }
                                    }));
                                    mAdapter.notifyDataSetChanged();
                                }
                                gridviewAdapter.notifyDataSetChanged();
                                break;
                            }
                            case "failed": {
                                GeneralFunctions.hideLoader(progressDialogDash);
                                break;
                            }
                            case "unauthorized": {
                                GeneralFunctions.hideLoader(progressDialogDash);
                                // An unauthorized session is reported as INVALID_USER.
                                GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                break;

                            }
                        }

                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Only errors that carry an HTTP response body are inspected; the body
                        // goes through the same status and exception checks as a normal response.
                        // Without one (a timeout or lost connection) the connection message is shown.
                        GeneralFunctions.hideLoader(progressDialogDash);
                        if (error.networkResponse != null) {
                            // The error body is decoded as UTF-8 before it goes through the same
                            // status parsing as a success body.
                            String errorDetails = new String(error.networkResponse.data, "utf-8");
                            String isAuthenticated = GeneralFunctions.isAuthenticated(errorDetails);
                            // In the error path a "failed" authentication counts as an invalid
                            // user, unlike the success path, where "failed" only hides the loader.
                            if (isAuthenticated.equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                return;
                            }
                            String responseStatus = GeneralFunctions.getResponseStatus(errorDetails);
                            if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                String exception = responseStatus.toUpperCase();
                                GeneralFunctions.showException(v, exception, getActivity());
                            }
                        } else {
                            GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                        }
                    } catch (Exception e) {
                        // Unable to process error
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", uniqueId);
                    params.put("username", username);
                    params.put("passwd", passwd);
                    params.put("expirydate", expiry_date);
                    params.put("param1", ipaddress);
                    params.put("param2", mac_no);
                    params.put("param3", "5");
                    params.put("paramN", unique_hash_id);
                    params.put("version", "5");
                    params.put("platform", "ANDROID");
                    return params;
                }
            };
            // A 30-second timeout and zero retries mean the POST is sent once, and a timeout
            // reaches the error listener after 30 seconds.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown after queueing; the response arrives later on the main thread,
            // so it is shown before any handler hides it.
            GeneralFunctions.showLoader(v, progressDialogDash, getActivity());
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so a dialog still showing is not left attached to a window after the view
        // goes away.
        if (progressDialogDash != null && progressDialogDash.isShowing())
            progressDialogDash.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                // Detach then attach destroys and recreates the view, so onCreateView runs again
                // and repeats the request.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the activity title, wires the retry button, then starts the request only when the
        // device has a network and a logged-in user is stored.
        getActivity().setTitle(getResources().getString(R.string.ot_application));
        View v = inflater.inflate(R.layout.fragment_over_time_dashboard, container, false);
        MySession mySession = new MySession(getActivity().getApplicationContext());
        String loggedInUser = mySession.getLoggedInUser();
        Button retryButton = v.findViewById(R.id.btnRetry);
        if (retryButton != null)
            retryButton.setOnClickListener(this);
        // Without a network only the message is shown and no request is made; the retry button is
        // how the user tries again.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
        } else {
            if (loggedInUser != null) {
                prepareOvertimeBalanceGrid(v);
            }
        }
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String overtimeName = "";
        Bundle args = new Bundle();
        try {
            String key = keysList.get(position);
            if (key.equalsIgnoreCase("Approved")) {
                overtimeName = "Approved";
            } else if (key.equalsIgnoreCase("Applied")) {
                overtimeName = "Applied";
            } else {
                overtimeName = "Assigned";
            }
            Fragment fragment = new OvertimeApplicationsFragment();
            args.putSerializable("ApplicationsList", applicationsArrayList);
            args.putSerializable("AssignedList", assignedArrayList);
            args.putString("OvertimeName", overtimeName);
            fragment.setArguments(args);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (ClassCastException ignored) {

        }
    }

    /**
     * Turns single taps on RecyclerView children into (child, adapter position) callbacks without
     * consuming any touch events.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener mListener;
        private GestureDetector gestureDetector;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);

        }
        public RecyclerItemClickListener(Context con, final OnItemClickListener listener) {
            this.mListener = listener;
            // Returning true from onSingleTapUp makes gestureDetector.onTouchEvent report true on
            // the up event of a tap, while drags and flings report false.
            gestureDetector = new GestureDetector(con, new GestureDetector.SimpleOnGestureListener() {


                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;// report single taps
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {

            // Returning false below lets the RecyclerView keep scrolling and its children keep
            // receiving touches; this listener only observes.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                // The position can be -1 for a detached child, so the callback has to bounds-check
                // it, as the fragment's handler does.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Sizes the grid to the measured width of its first cell times the cell count, so all cells
     * are taken to be as wide as the first; for example, a 120px cell and 3 keys give a 360px
     * grid. Returns early on a missing or empty adapter.
     */
    private void setDynamicWidth(GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null || gridViewAdapter.getCount() == 0) {
            return;
        }
        int totalWidth = 0;
        int cellCount = gridViewAdapter.getCount();

        View cellView = gridViewAdapter.getView(0, null, gridView);
        // UNSPECIFIED lets the cell report its natural width without any parent constraint.
        cellView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        totalWidth = cellView.getMeasuredWidth() * cellCount;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        gridView.setLayoutParams(params);
    }
}
