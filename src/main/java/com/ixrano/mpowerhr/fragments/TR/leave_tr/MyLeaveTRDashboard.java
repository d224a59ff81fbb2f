/*
 * A fragment that shows the user's leave dashboard: a one-row grid of leave balances per type and
 * a list of past leaves. Once the view is inflated, and only if the network is up and a user is
 * logged in, it sends two form POST requests through the shared Volley queue, both carrying the
 * same session credential fields. Each response is routed by its authentication status, and on
 * success the "result" array is parsed into a model list and bound to its view. Tapping a grid
 * cell or a list row replaces the container with a detail fragment. The retry button rebuilds the
 * whole view.
 */
package com.ixrano.mpowerhr.fragments.TR.leave_tr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.ixrano.mpowerhr.objects.LeaveHistory;
import com.ixrano.mpowerhr.objects.LeaveTypeBalance;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the grid's item-click listener and as the retry button's click listener. The fields
 * below are written by the asynchronous Volley callbacks and read later by the click handlers.
 */
public class MyLeaveTRDashboard extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * Created only in the balance request's success branch, so it stays null until the first good
     * response; the callback checks for null before notifying it.
     */
    public CustomLeaveGridViewTRAdapter gridviewAdapter;
    public CustomLeaveListTRAdapter mAdapter;
    /**
     * Replaced wholesale by each parsed balance response. Its indexes match grid positions and the
     * indexes of leaveTypeJson, and onItemClick depends on that match.
     */
    public ArrayList<LeaveTypeBalance> leaveTypes = new ArrayList<>();
    /**
     * Read by the row-click callback at tap time rather than captured, so a tap always indexes the
     * most recently parsed list.
     */
    public ArrayList<LeaveHistory> leaveHistories = new ArrayList<>();
    /**
     * Dialog for the history request; kept apart from progressDialogDash so that hiding one loader
     * leaves the other request's loader untouched.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Dialog for the balance request; it is shown once that request is queued and hidden in each
     * of its callbacks.
     */
    public ProgressDialog progressDialogDash = null;
    /**
     * Rebuilt on every grid tap from the tapped entry's "relationship_dropdown" array and passed
     * to the type-detail fragment.
     */
    public ArrayList<GeneralDropdownLeaveTR> relationshipArrayList = new ArrayList<GeneralDropdownLeaveTR>();
    /**
     * The raw "result" array is kept so that onItemClick can read per-type fields that
     * LeaveTypeBalance.fromJson does not carry, such as the relationship dropdown.
     */
    public JSONArray leaveTypeJson = null;

    public GridView gridView;

    public RecyclerView recyclerView;

    /**
     * The framework recreates fragments through a public no-argument constructor, so the class
     * needs one even though it is empty.
     */
    public MyLeaveTRDashboard() {
        // Required empty public constructor

    }

    /**
     * Turns a completed single tap on a RecyclerView row into a callback with the row's adapter
     * position, while never consuming touch events, so scrolling and child views still work.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public GestureDetector mGestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Because onSingleTapUp returns true, the detector reports a handled event only when a
            // tap finishes; a press alone, a drag or a fling returns false and fires no click.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Returns null when the touch lands outside every row, for example in empty space
            // below the last item; the check below then skips the callback.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                // getChildAdapterPosition can give -1 (RecyclerView.NO_POSITION) for a row that is
                // being removed, so receivers must range-check the position, as the history list's
                // callback does.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Always returning false means the RecyclerView never hands touch handling to this
            // listener, so onTouchEvent below is never called.
            return false;
        }

        /**
         * Left empty because this listener never intercepts, and RecyclerView only forwards events
         * here after an interception.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Builds and queues the balance request; all UI work happens later in the Volley callbacks.
     * The dialog is created before the try block, so onDestroyView and the callbacks always find
     * an instance even if a later step throws.
     */
    private void prepareLeaveBalanceGrid(final View view) {
        final String methodToExecute;
        final CoordinatorLayout coordinatorLayoutMain;
        // On API 21 and above the dialog is built with the app's dialog theme; older versions use
        // the default look.
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        }
        else {
            progressDialogDash = new ProgressDialog(getActivity());
        }


        try {
            // The dashboard container is made visible only in the success branch, so it stays
            // hidden after a failure or an unauthorized reply.
            coordinatorLayoutMain = (CoordinatorLayout) view.findViewById(R.id.leaveDashboardView);

            final MySession mySession = new MySession(getActivity().getApplicationContext());
            final String username = mySession.getUserName();
            // Logic to get the unique Id
            final String unique = mySession.getUniqueId();
            // The stored unique id is sent unchanged as "userid", while its decrypted form is
            // hashed with GeneralFunctions.getSha2Hash and sent as "paramN"; the server receives
            // both.
            final String unique1 = GeneralFunctions.aes_decrypt(unique);
            final String uniqueId = GeneralFunctions.getSha2Hash(unique1);
            final String password = mySession.getPassword();
            final String expDate = mySession.getPasswordExpiryDate();
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());

            gridView = (GridView) view.findViewById(R.id.gridLeaveDashboard);
            // The listener is attached before any data arrives; until the adapter is set the grid
            // has no cells, so no tap can reach onItemClick early.
            gridView.setOnItemClickListener(this);

            methodToExecute = "https://m.portal.example/index.php/api/LeaveController/my_leaves";
            // By default Volley delivers both listeners on the main thread, so the callbacks can
            // touch views directly; getParams supplies the form-encoded body.
            StringRequest jsonStringRequestPA = new StringRequest(Request.Method.POST, methodToExecute,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The status is compared in lower case, so the server's casing
                                // doesn't matter. Any status other than these three only hides the
                                // loader.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "failed": {
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                    }
                                    break;
                                    case "success": {
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        String responseStatus = GeneralFunctions.getResponseStatus(response);
                                        // Config.EXCEPTTIONS lists the response statuses that
                                        // count as errors. Such a status is shown to the user in
                                        // upper case instead of the body being parsed.
                                        if (!Config.EXCEPTTIONS.contains(responseStatus)) {
                                            JSONObject jsonToSend = new JSONObject(response);
                                            // getJSONArray throws when "result" is missing or is
                                            // not an array; the outer catch then swallows the
                                            // error, and the container stays hidden because the
                                            // visibility call is skipped.
                                            leaveTypeJson = jsonToSend.getJSONArray("result");

                                            leaveTypes = LeaveTypeBalance.fromJson(leaveTypeJson);

                                            gridviewAdapter = new CustomLeaveGridViewTRAdapter(getActivity(), R.layout.fragment_leave_grid_row, leaveTypes);
                                            // One column per leave type keeps every balance on a
                                            // single row; with 4 types the grid gets 4 columns,
                                            // and setDynamicWidth then widens it to 4 cell widths.
                                            gridView.setNumColumns(leaveTypes.size());
                                            gridView.setAdapter(gridviewAdapter);

                                            setDynamicWidth(gridView);
                                        } else {
                                            GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                        }
                                        // Also runs on the error-status path, where it refreshes
                                        // an adapter left from an earlier successful load, if
                                        // there is one.
                                        if (gridviewAdapter != null) {
                                            gridviewAdapter.notifyDataSetChanged();
                                        }
                                        // Reached after either branch of the status check, so the
                                        // container is shown even when an error status was
                                        // displayed.
                                        coordinatorLayoutMain.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                    case "unauthorized": {
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    }
                                    break;
                                    default:
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        break;
                                }
                            } catch (Exception e) {

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            try {
                                // On an HTTP error the body is decoded as UTF-8 so the same status
                                // fields as a normal response can be read. Without a
                                // networkResponse the no-internet message is shown.
                                GeneralFunctions.hideLoader(progressDialogDash);
                                // Without a networkResponse there is no body to read, and the user
                                // sees the no-internet message.
                                if (volleyError.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String jsonString = new String(volleyError.networkResponse.data, "utf-8");
                                if (GeneralFunctions.isAuthenticated(jsonString).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }
                                String responseStatus = GeneralFunctions.getResponseStatus(jsonString);
                                // Statuses outside Config.EXCEPTTIONS show nothing here; the
                                // loader has already been hidden above.
                                if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                    GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", unique);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate", expDate);
                    params.put("param1", param1);
                    params.put("param2", param2);
                    params.put("param3", "5");
                    params.put("paramN", uniqueId);
                    params.put("version", "5");
                    return params;
                }

            };
            // Timeout of 30000 ms with 0 retries, so there is exactly one attempt; a server that
            // takes longer than 30 s sends the request to the error listener.
            jsonStringRequestPA.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Access the RequestQueue through your singleton class.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(jsonStringRequestPA);
            // The loader is shown after the request is queued. Responses are posted to the main
            // thread, which is busy running this method, so the hide call in a callback always
            // comes after this show.
            GeneralFunctions.showLoader(view, progressDialogDash, getActivity());
        } catch (Exception E) {

        }
    }

    /**
     * Same request pattern as prepareLeaveBalanceGrid, but for the history endpoint. Its body adds
     * a "filter" field, and a good response populates the RecyclerView and its row-tap navigation.
     */
    private void prepareUpcomingLeaveList(final View view) {
        final String methodToExecute;
        final CoordinatorLayout coordinatorLayoutMain;
        try {

            if (Build.VERSION.SDK_INT >= 21) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            }
            else {
                progressDialog = new ProgressDialog(getActivity());
            }
            coordinatorLayoutMain = (CoordinatorLayout) view.findViewById(R.id.leaveDashboardView);

            final MySession mySession = new MySession(getActivity().getApplicationContext());
            final String username = mySession.getUserName();
            // Logic to get the unique Id
            final String unique = mySession.getUniqueId();
            final String unique1 = GeneralFunctions.aes_decrypt(unique);
            final String uniqueId = GeneralFunctions.getSha2Hash(unique1);
            final String password = mySession.getPassword();
            final String expDate = mySession.getPasswordExpiryDate();
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());

            methodToExecute = "https://m.portal.example/index.php/api/LeaveController/my_leave_history";
            StringRequest jsonStringRequest = new StringRequest(Request.Method.POST, methodToExecute,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String responsecode = GeneralFunctions.isAuthenticated(response);
                                // Made once per response and captured by the row-click callback
                                // below, so every row tap in this list puts its "leaveHistory"
                                // into this same Bundle.
                                Bundle bundle = new Bundle();
                                switch (responsecode.toLowerCase()) {
                                    case "failed": {
                                        GeneralFunctions.hideLoader(progressDialog);
                                    }
                                    break;
                                    case "success": {
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String responseStatus = GeneralFunctions.getResponseStatus(response);


                                        if (!Config.EXCEPTTIONS.contains(responseStatus)) {
                                            GeneralFunctions.hideLoader(progressDialog);
                                            JSONObject jsonToSend = new JSONObject(response);
                                            JSONArray jsonApprovalReply = jsonToSend.getJSONArray("result");

                                            leaveHistories = LeaveHistory.fromJson(jsonApprovalReply);
                                            // The RecyclerView is looked up and configured only
                                            // here, once a successful response arrives, not in
                                            // onCreateView.
                                            recyclerView = (RecyclerView) view.findViewById(R.id.leave_recycler);
                                            mAdapter = new CustomLeaveListTRAdapter(leaveHistories);
                                            // Tells the RecyclerView that its own size does not
                                            // depend on the adapter's contents, so content changes
                                            // do not trigger a relayout of the list.
                                            recyclerView.setHasFixedSize(true);
                                            // use a linear layout manager
                                            final LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
                                            recyclerView.setLayoutManager(layoutManager);
                                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            recyclerView.setAdapter(mAdapter);
                                            // Each successful response adds another touch listener
                                            // to the RecyclerView.
                                            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view, int position) {

                                                    // Drops -1 (NO_POSITION) and any index that is out
                                                    // of range for the current leaveHistories.
                                                    if (position < 0 || position >= leaveHistories.size()) {
                                                        return;
                                                    }
                                                    LeaveHistory leaveHistory = leaveHistories.get(position);
                                                    Fragment fragment = new MyLeaveTRLeaveDetails();
                                                    if(leaveHistory != null) {
                                                        bundle.putSerializable("leaveHistory", leaveHistory);
                                                    }
                                                    fragment.setArguments(bundle);
                                                    FragmentManager fragmentManager = getFragmentManager();
                                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                    // Replacing the container and adding the transaction
                                                    // to the back stack lets the back button return to
                                                    // this dashboard.
                                                    fragmentTransaction.replace(R.id.container, fragment);
                                                    fragmentTransaction.addToBackStack(null);
                                                    fragmentTransaction.commit();

                                                }


                                            }));


                                            mAdapter.notifyDataSetChanged();

                                        }

                                        coordinatorLayoutMain.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                    case "unauthorized": {
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    }
                                    break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            try {
                                // The error body is decoded as UTF-8 so that the same status
                                // helpers used for normal responses can read it.
                                String jsonString = new String(volleyError.networkResponse.data, "utf-8");
                                if (GeneralFunctions.isAuthenticated(jsonString).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }
                                String responseStatus = GeneralFunctions.getResponseStatus(jsonString);
                                if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                    GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", unique);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate", expDate);
                    // Compared with the balance request, "filter" is the only extra form field.
                    params.put("filter", "XZ");
                    params.put("param1", param1);
                    params.put("param2", param2);
                    params.put("param3", "5");
                    params.put("paramN", uniqueId);
                    params.put("version", "5");
                    return params;
                }

            };
            // The same single-attempt, 30-second policy as the balance request.
            jsonStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Access the RequestQueue through your singleton class.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(jsonStringRequest);
        } catch (Exception E) {

        }
    }

    /**
     * Sets the grid's width to the first cell's natural width times the number of items, so that
     * with one column per item the row can grow wider than the screen. For example, cells 120 px
     * wide and 3 items give a width of 360 px. Every cell is assumed to be as wide as the first.
     */
    private void setDynamicWidth(GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        // If no adapter has been set yet, the layout is left unchanged.
        if (gridViewAdapter == null) {
            return;
        }

        int items = gridViewAdapter.getCount();
        View listItem = gridViewAdapter.getView(0, null, gridView);
        // Passing 0 for both measure specs means UNSPECIFIED, so the cell reports the width it
        // wants rather than a width limited by its parent.
        listItem.measure(0, 0);
        int totalWidth = (listItem.getMeasuredWidth()*items);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        gridView.setLayoutParams(params);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Dismisses any loader that is still showing, so a dialog does not outlive the fragment's view
     * when a response has not yet arrived.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (progressDialogDash != null && progressDialogDash.isShowing())
            progressDialogDash.dismiss();
        super.onDestroyView();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    /**
     * Handles the retry button. Detaching and reattaching the fragment destroys and recreates its
     * view, which runs onCreateView again and with it the network check and both requests.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry: {
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            }
            break;
        }
    }

    /**
     * Inflates the dashboard and starts loading. Both requests go out only when the network is
     * available and a logged-in user is stored; offline, only the no-internet message is shown,
     * and with no logged-in user nothing is loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().setTitle("MyLeave");
        View view = inflater.inflate(R.layout.fragment_my_leave_t_r_dashboard, container, false);
        MySession mySession = new MySession(getActivity().getApplicationContext());
        final String loggedInUser = mySession.getLoggedInUser();
        Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
        // The click listener is attached only when the inflated layout contains a retry button.
        if (btnRetry != null) {
            btnRetry.setOnClickListener(this);

        }
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
        }
        else {
            if (loggedInUser != null) {
                prepareLeaveBalanceGrid(view);
                prepareUpcomingLeaveList(view);
            }
        }

        // Replaces the root's layout params so that it fills the parent in both directions.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }


    /**
     * Handles a tap on a grid cell. The position indexes leaveTypes and leaveTypeJson together,
     * and the tapped balance is sent with its relationship options to the type-detail fragment.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        Bundle shortMethodBundle = new Bundle();
        try {
            LeaveTypeBalance leaveType = leaveTypes.get(position);
            Fragment fragment = new MyLeaveTypeDetailsTRFragment();
            // Reset before parsing, so options from a previously tapped type never carry over to
            // this one.
            relationshipArrayList = new ArrayList<GeneralDropdownLeaveTR>();
            try {
                // A missing entry or a missing "relationship_dropdown" throws a JSONException,
                // which is caught here, so the fragment still opens, with an empty relationship
                // list.
                JSONObject jsonReply = leaveTypeJson.getJSONObject(position);
                // If this JSON read fails, relationshipArrayList stays empty.
                relationshipArrayList = GeneralDropdownLeaveTR.fromJson(jsonReply.getJSONArray("relationship_dropdown"));

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // When the entry is null, neither key is stored, and the detail fragment receives an
            // empty Bundle.
            if (leaveType != null) {
                shortMethodBundle.putSerializable("leaveType", leaveType);
                shortMethodBundle.putSerializable("RelationShipList", relationshipArrayList);
            }

            Log.e("RelationShipDash", "" + relationshipArrayList.size());
            fragment.setArguments(shortMethodBundle);
            // The same replace-and-back-stack navigation as a tap on a history row.
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (ClassCastException e) {
        }
    }
}
