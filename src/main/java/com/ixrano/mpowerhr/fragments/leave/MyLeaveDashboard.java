/*
 * Shows the signed-in user's leave dashboard: a one-row grid of leave-type balances and a list of
 * leave history entries, each loaded by its own Volley POST that onCreateView sends when a network
 * is available and a login id is stored. Both requests carry the same session and device fields.
 * Their success listeners replace the public fields leaveTypes or leaveHistories, build adapters
 * and make the leaveDashboardView container visible. Tapping a grid cell or a list row replaces
 * R.id.container with a details fragment that carries the chosen item. The retry button rebuilds
 * the view by detaching and reattaching this fragment.
 */
package com.ixrano.mpowerhr.fragments.leave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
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
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomLeaveGridViewAdapter;
import com.ixrano.mpowerhr.adapter.CustomLeaveListAdapter;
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
import org.json.JSONObject;

/**
 * Acts as its own grid item listener and retry button listener; both are registered while the view
 * is built.
 */
public class MyLeaveDashboard extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Replaced, not appended to, by each successful balance response; onItemClick indexes it by
     * grid position, so it must stay the same list the grid adapter was given.
     */
    public ArrayList<LeaveTypeBalance> leaveTypes = new ArrayList<>();
    /**
     * Replaced by each successful history response; the row tap handler checks positions against
     * its size before reading it.
     */
    public ArrayList<LeaveHistory> leaveHistories = new ArrayList<>();
    public CustomLeaveGridViewAdapter gridviewAdapter;
    public GridView gridView;
    /**
     * progressDialogDash is the loader for the balance request; progressDialog is created for the
     * history request and hidden when its response is a success.
     */
    public ProgressDialog progressDialog = null, progressDialogDash = null;
    public RecyclerView recyclerView;
    public CustomLeaveListAdapter mAdapter;

    /**
     * Empty public constructor, which the framework uses when it recreates the fragment.
     */
    public MyLeaveDashboard()
    {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        // Closes the balance loader if its response has not come back when the view goes away, so
        // the dialog is not left on a view that no longer exists.
        if (progressDialogDash != null && progressDialogDash.isShowing())
            progressDialogDash.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Detaching and reattaching the same fragment runs onCreateView again, which checks the
        // network again and sends both requests anew.
        if (v.getId() == R.id.btnRetry) {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getActivity().setTitle("MyLeave");
        View view = inflater.inflate(R.layout.fragment_leave_dashboard, container, false);
        MySession session = new MySession(getActivity().getApplicationContext());
        // Both requests are sent only when this is non-null; with a null login id the view is
        // returned without any request being made.
        String loginId = session.getLoggedInUser();

        Button btnRetry = view.findViewById(R.id.btnRetry);
        // The listener is set only when the layout has a retry button.
        if (btnRetry != null) {
            btnRetry.setOnClickListener(this);
        }

        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
        } else if (loginId != null) {
            // Both requests are queued together and their responses can arrive in either order;
            // each one fills only its own part of the view.
            prepareLeaveBalanceGrid(view);
            prepareUpcomingLeaveList(view);
        }

        // Makes the root fill its parent whatever params the inflater gave it.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        LeaveTypeBalance leaveType = null;
        Bundle args = new Bundle();

        try {
            leaveType = leaveTypes.get(position);
            Fragment fragment = new MyLeaveTypeDetailsFragment();
            if (leaveType != null) {
                // A null entry still opens the details fragment, with an empty argument bundle.
                args.putSerializable("leaveType", leaveType);
            }
            fragment.setArguments(args);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        } catch (ClassCastException ex) {
        }
    }

    private void prepareLeaveBalanceGrid(final View view)
    {
        // API 21 and above get the dialog with MyDialogTheme; older versions use the default
        // style.
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialogDash = new ProgressDialog(getActivity());
        }

        try {
            // The container is made visible only by the success branches of the response
            // listeners.
            final CoordinatorLayout mRelativeLayout = view.findViewById(R.id.leaveDashboardView);
            MySession session = new MySession(getActivity().getApplicationContext());
            // Session and device values are read once into finals, because getParams runs later,
            // when Volley sends the request.
            final String username = session.getUserName();
            final String userid = session.getUniqueId();
            // paramN is the SHA-2 hash of the decrypted unique id, while userid sends the stored
            // unique id as it is.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String password = session.getPassword();
            final String expirydate = session.getPasswordExpiryDate();
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());

            gridView = view.findViewById(R.id.gridLeaveDashboard);
            gridView.setOnItemClickListener(this);

            // Volley calls onResponse and onErrorResponse on the main thread, so both can update
            // views directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.hrportal.example/index.php/api/smartApp/my_leaves",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            try {
                                // The result word is lowercased before the switch, so its case
                                // does not matter.
                                String authenticated = GeneralFunctions.isAuthenticated(response);
                                String status = "";

                                // Every result hides the loader. "failed" and unknown results
                                // leave the dashboard hidden.
                                switch (authenticated.toLowerCase()) {
                                    // Only this branch reads the status and the payload; a status
                                    // listed in Config.EXCEPTTIONS is shown as an error, and the
                                    // grid is left unfilled.
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        status = GeneralFunctions.getResponseStatus(response);
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                        } else {
                                            JSONObject jsonObject = new JSONObject(response);
                                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                                            // A missing "result" array throws, which the catch
                                            // below absorbs; the loader is already hidden, but the
                                            // container is then not made visible.
                                            leaveTypes = LeaveTypeBalance.fromJson(jsonArray);
                                            gridviewAdapter = new CustomLeaveGridViewAdapter(getActivity(), R.layout.fragment_leave_grid_row, leaveTypes);
                                            // One column per leave type keeps every cell on one
                                            // row; with 3 types the grid gets 3 columns, and
                                            // setDynamicWidth then widens it to fit all three.
                                            gridView.setNumColumns(leaveTypes.size());
                                            gridView.setAdapter(gridviewAdapter);
                                            setDynamicWidth(gridView);
                                        }
                                        // Also runs after an exception status, when it refreshes
                                        // an adapter left from an earlier load; on a first load it
                                        // is still null and is skipped.
                                        if (gridviewAdapter != null) {
                                            gridviewAdapter.notifyDataSetChanged();
                                        }
                                        // Shown for every success result, even when the status was
                                        // an exception and the grid is empty.
                                        mRelativeLayout.setVisibility(View.VISIBLE);
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        // For a failed result, the status text from the response
                                        // is shown in an alert.
                                        GeneralFunctions.showAlert(getActivity(), GeneralFunctions.getResponseStatus(response));
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    default:
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            try {
                                GeneralFunctions.hideLoader(progressDialogDash);
                                // Volley leaves networkResponse null when no HTTP reply arrived,
                                // for example on a timeout or a lost connection, so the offline
                                // message is shown.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The error body is decoded as UTF-8 so that the same helpers used
                                // on a normal response can read it.
                                String response = new String(error.networkResponse.data, "utf-8");
                                String status = "";

                                // A "failed" result shows INVALID_USER. The status check then
                                // does not run, so no second message can follow.
                                if (GeneralFunctions.isAuthenticated(response).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }
                                status = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", userid);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate", expirydate);
                    params.put("param1", param1);
                    params.put("param2", param2);
                    params.put("param3", "5");
                    params.put("paramN", paramN);
                    params.put("version", "5");

                    return params;
                }
            };

            // A 30-second timeout with zero retries, so a slow reply reaches the error listener
            // once and is not sent again; the backoff multiplier matters only when there are
            // retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request uses the shared queue from VolleySingleton, and the loader is shown only
            // after the request is queued.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            GeneralFunctions.showLoader(view, progressDialogDash, getActivity());
        } catch (Exception e) {
        }
    }

    private void prepareUpcomingLeaveList(final View view)
    {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            final CoordinatorLayout mRelativeLayout = view.findViewById(R.id.leaveDashboardView);
            MySession session = new MySession(getActivity().getApplicationContext());
            final String username = session.getUserName();
            final String userid = session.getUniqueId();
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String password = session.getPassword();
            final String expirydate = session.getPasswordExpiryDate();
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());
            // Sent unchanged as the filter field with every history request.
            final String filter = "XZ";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.hrportal.example/index.php/api/smartApp/my_leave_history",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            try {
                                String authenticated = GeneralFunctions.isAuthenticated(response);
                                String status = "";
                                // One Bundle per response, shared by every tap on this list; each
                                // tap overwrites its "leaveHistory" key before passing it to a new
                                // details fragment.
                                Bundle args = new Bundle();

                                switch (authenticated.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        status = GeneralFunctions.getResponseStatus(response);
                                        // Unlike the balance request, an exception status is not
                                        // reported here; the list is just left unfilled.
                                        if (!Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.hideLoader(progressDialog);
                                            JSONObject jsonObject = new JSONObject(response);
                                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                                            leaveHistories = LeaveHistory.fromJson(jsonArray);

                                            // The RecyclerView is set up only after data arrives,
                                            // with a vertical linear layout, a divider decoration
                                            // and the default animator.
                                            recyclerView = view.findViewById(R.id.leave_recycler);
                                            mAdapter = new CustomLeaveListAdapter(leaveHistories);

                                            recyclerView.setHasFixedSize(true);
                                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                            recyclerView.setLayoutManager(mLayoutManager);
                                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            recyclerView.setAdapter(mAdapter);

                                            // Row taps are detected by RecyclerItemClickListener,
                                            // which works from touch coordinates, not by the
                                            // adapter.
                                            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener()
                                            {
                                                @Override
                                                public void onItemClick(View view, int position)
                                                {
                                                    // getChildAdapterPosition gives NO_POSITION (-1) for
                                                    // a row that is being removed, so out-of-range
                                                    // positions are ignored.
                                                    if (position < 0 || position >= leaveHistories.size()) {
                                                        return;
                                                    }
                                                    LeaveHistory leaveHistory = leaveHistories.get(position);
                                                    Fragment fragment = new MyLeaveDetailsFragment();
                                                    if (leaveHistory != null) {
                                                        args.putSerializable("leaveHistory", leaveHistory);
                                                    }
                                                    fragment.setArguments(args);

                                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                                    ft.replace(R.id.container, fragment);
                                                    ft.addToBackStack(null);
                                                    ft.commit();
                                                }
                                            }));
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        // Shown for every success result, whether the list was
                                        // filled or not.
                                        mRelativeLayout.setVisibility(View.VISIBLE);
                                        break;
                                    case "failed":
                                    // Both results show INVALID_USER here, while the balance
                                    // request shows the server's status in an alert for a failed
                                    // result.
                                    case "unauthorized":
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            try {
                                // As in the balance request, a missing HTTP reply shows the
                                // offline message.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String response = new String(error.networkResponse.data, "utf-8");
                                String status = "";

                                if (GeneralFunctions.isAuthenticated(response).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }
                                status = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", userid);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate", expirydate);
                    params.put("filter", filter);
                    params.put("param1", param1);
                    params.put("param2", param2);
                    params.put("param3", "5");
                    params.put("paramN", paramN);
                    params.put("version", "5");

                    return params;
                }
            };

            // The same single-attempt, 30-second policy as the balance request.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the same shared queue as the balance request.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the grid width to the first item's measured width times the item count, on the
     * assumption that all cells are equally wide. For example, 4 leave types with a 90 px cell
     * give a 360 px grid. If no adapter is set or it is empty, the width is left unchanged.
     */
    private void setDynamicWidth(GridView gridView)
    {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {
            // pre-condition
            return;
        }

        int totalWidth = 0;
        int items = gridViewAdapter.getCount();
        if (items == 0) {
            return;
        }
        // Only cell 0 is inflated and measured. measure(0, 0) passes UNSPECIFIED for both sides,
        // so the cell reports its natural size.
        View listItem = gridViewAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        totalWidth = listItem.getMeasuredWidth();

        // The grid already has layout params here, because it was inflated from the layout inside
        // its parent.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth * items;
        gridView.setLayoutParams(params);
    }

    /**
     * Turns single taps on RecyclerView rows into item clicks by passing every intercepted event
     * to a GestureDetector. It never takes over events, so scrolling and child views still receive
     * them.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener
    {
        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener)
        {
            mListener = listener;
            // Returning true makes gestureDetector.onTouchEvent report true on the up event that
            // ends a tap. The other callbacks keep their false defaults, so moves and flings do
            // not count as clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onSingleTapUp(MotionEvent e)
                {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
        {
            // The child is found from the event's coordinates; a touch between rows finds no child
            // and is ignored.
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            }
            // Returning false never claims the gesture, so the RecyclerView keeps handling scrolls
            // itself.
            return false;
        }

        /**
         * RecyclerView calls this only after onInterceptTouchEvent returns true, which never
         * happens here.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e)
        {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b)
        {

        }

        /**
         * Receives the tapped row and its adapter position, which can be -1 (NO_POSITION).
         */
        public interface OnItemClickListener
        {
            void onItemClick(View view, int position);
        }
    }
}
