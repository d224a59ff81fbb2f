/*
 * Shows an approver's task dashboard by firing two Volley POST requests when the view is built:
 * one loads task groups into a one-row GridView, the other loads pending leave requests into a
 * RecyclerView. Both requests send the same credentials read from MySession, and each has its own
 * ProgressDialog field that its callbacks hide and onDestroyView dismisses. Tapping a grid cell
 * maps the group's task code to a number and swaps the container for the matching approval list.
 * Tapping a leave row opens a submit screen with that LeaveTask as an argument. The static
 * accessors let the anonymous callbacks reach the fragment's fields through the instance passed
 * in.
 */
package com.ixrano.mpowerhr.fragments.TR.leave_tr;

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
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.TR.attendance_tr.TRAttendanceRegularizationListFragment;
import com.ixrano.mpowerhr.fragments.TR.holiday_tr.HolidaysTRApprovalListFragment;
import com.ixrano.mpowerhr.fragments.TR.overtime_tr.OTApprovalListFragment;
import com.ixrano.mpowerhr.fragments.TR.shift_tr.MyShiftApprovalHistory;
import com.ixrano.mpowerhr.fragments.leave.MyOndutyApprovalList;
import com.ixrano.mpowerhr.objects.LeaveTask;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.TaskGroup;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both click interfaces itself, so the retry button and the task grid route their
 * clicks to onClick and onItemClick below.
 */
public class MyTaskTRFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Replaced as a whole when the task-group response is parsed, and indexed by grid position in
     * onItemClick, so positions line up with the adapter built from the same list.
     */
    public ArrayList<TaskGroup> taskGroups = new ArrayList<TaskGroup>();
    /**
     * Loader for the pending-leave request; it is created in preparePendingLeaveList and hidden by
     * every branch of that request's callbacks.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Loader for the task-group request; it is created in prepareTaskGroup and hidden by that
     * request's callbacks, kept apart so each request clears only its own dialog.
     */
    public ProgressDialog progressDialogDash = null;
    public CustomTaskTRGridViewAdapter gridviewAdapter;
    public GridView gridView;
    /**
     * Stays null until the leave-approval response is parsed; row clicks read it through getTasks.
     */
    public ArrayList<LeaveTask> tasks;

    public RecyclerView recyclerView;
    /**
     * Built from tasks only after a successful leave response, and set again on the RecyclerView
     * each time.
     */
    public CustomLeaveApprovalTRAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    /**
     * Builds the view and starts loading only when the device is online and a user is logged in;
     * otherwise the view is returned with nothing queued.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle("My Task");
        final View view = inflater.inflate(R.layout.fragment_my_task_t_r, container, false);

        MySession mySession = new MySession(getActivity().getApplicationContext());
        String loggedInUser = mySession.getLoggedInUser();

        Button btnRetry = view.findViewById(R.id.btnRetry);

        // The layout may have no retry button, so the listener is attached only when one is found.
        if (btnRetry != null) {
            btnRetry.setOnClickListener(this);
        }

        // When offline, NO_INTERNET is shown on the view and no request is made; the retry button
        // rebuilds the view so this check runs again.
        boolean networkStatus = GeneralFunctions.isNetworkAvailable(getActivity());
        if (!networkStatus) {
            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
        } else {
            if (loggedInUser != null) {
                // Both calls only queue requests and return at once, so the grid and the list fill
                // in whichever order the responses arrive.
                prepareTaskGroup(view);
                preparePendingLeaveList(view);
            }
        }
        // Forces the root to fill its parent whatever the inflated layout declares.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Collects credentials, creates the loader, queues a POST for pending leave approvals and then
     * shows the loader; the results are drawn in the response listener.
     */
    private void preparePendingLeaveList(final View view) {

        final CoordinatorLayout coordinatorLayout = view.findViewById(R.id.leaveDashboardView);
        final MySession mySession = new MySession(getActivity().getApplicationContext());
        final String userName = mySession.getUserName();
        final String userId = mySession.getUniqueId();
        final String password = mySession.getPassword();
        final String expDate = mySession.getPasswordExpiryDate();
        String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        String param2 = GeneralFunctions.getDeviceId(getActivity());
        // The same value goes out twice, as param3 and as version.
        final String apiVersion = "5";
        final String base64data = mySession.getUniqueId();
        // The stored unique id is passed through aes_decrypt and then getSha2Hash, and the
        // resulting string is sent as paramN.
        String decryptedBase64Data = GeneralFunctions.aes_decrypt(base64data);
        final String paramN = GeneralFunctions.getSha2Hash(decryptedBase64Data);

        // On Lollipop and later the dialog takes the app's MyDialogTheme style; older devices get
        // the default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        StringRequest myRequest = new StringRequest(Request.Method.POST,
                "https://mobile.hrportal.example/index.php/api/LeaveController/leave_approval", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String isAuthenticated = GeneralFunctions.isAuthenticated(response);

                    // One Bundle is made per response and shared by every row click from the
                    // listener below; each click writes the tapped task under the key "task".
                    Bundle args = new Bundle();

                    // Lowercasing lets the server's status match in any case; a value matching
                    // none of the three cases changes nothing on screen.
                    switch (isAuthenticated.toLowerCase()) {
                        case "success":

                            GeneralFunctions.hideLoader(getProgressDialog(MyTaskTRFragment.this));

                            String responseStatus = GeneralFunctions.getResponseStatus(response);

                            // Config.EXCEPTTIONS holds the response statuses treated as errors;
                            // the list is built only when the status is not one of them.
                            if (!Config.EXCEPTTIONS.contains(responseStatus)) {

                                JSONObject obj = new JSONObject(response);

                                // getJSONArray throws a JSONException when "result" is missing,
                                // which sends control to the catch below before anything is drawn.
                                JSONArray jsonArray = obj.getJSONArray("result");

                                tasks = LeaveTask.fromJson(jsonArray);

                                // The RecyclerView is looked up from the view captured when the
                                // request was built, so the list is drawn into that view.
                                recyclerView = view.findViewById(R.id.leave_recycler);
                                recyclerView.setHasFixedSize(true);

                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                recyclerView.setLayoutManager(layoutManager);

                                // Draws a divider between rows in the vertical list.
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(getMAdapter(MyTaskTRFragment.this));

                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // getChildAdapterPosition can give -1 for a row that is
                                        // being removed, and a tap can land after the list
                                        // changed; either index is dropped here instead of
                                        // reaching get.
                                        if (position < 0 || position >= getTasks(MyTaskTRFragment.this).size()) {
                                            return;
                                        }
                                        LeaveTask task = (LeaveTask) getTasks(MyTaskTRFragment.this).get(position);

                                        // A new MyTaskTRLeaveApprovalSubmit is built for every tap
                                        // and receives the shared Bundle below.
                                        Fragment fragment = new MyTaskTRLeaveApprovalSubmit();

                                        if (task != null) {
                                            args.putSerializable("task", task);
                                        }

                                        fragment.setArguments(args);
                                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                                        ft.replace(R.id.container, fragment);
                                        // The named back-stack entry lets Back return from the
                                        // submit screen to this dashboard.
                                        ft.addToBackStack("task_details");
                                        ft.commit();
                                    }
                                }));

                                // The adapter wraps the freshly parsed tasks, is set on the list
                                // and then told to redraw every row.
                                setMAdapter(MyTaskTRFragment.this, new CustomLeaveApprovalTRAdapter(getTasks(MyTaskTRFragment.this)));
                                recyclerView.setAdapter(getMAdapter(MyTaskTRFragment.this));
                                getMAdapter(MyTaskTRFragment.this).notifyDataSetChanged();

                            }
                        case "failed":

                            GeneralFunctions.hideLoader(getProgressDialog(MyTaskTRFragment.this));

                            break;

                        // An unauthorized user gets INVALID_USER shown on the view after the
                        // loader is hidden.
                        case "unauthorized":

                            GeneralFunctions.hideLoader(getProgressDialog(MyTaskTRFragment.this));

                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());

                            break;
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley puts the server's reply, if any, in networkResponse; the loader is hidden
                // first so it goes away whatever the error was.
                try {

                    NetworkResponse response = error.networkResponse;
                    String responseBody;

                    GeneralFunctions.hideLoader(getProgressDialog(MyTaskTRFragment.this));

                    if (response != null && response.data != null) {
                        // new String with a charset name declares UnsupportedEncodingException,
                        // one reason the handler sits inside a try.
                        responseBody = new String(response.data, "utf-8");

                        String isAuthenticated = GeneralFunctions.isAuthenticated(responseBody);

                        // Only a "failed" authentication in the error body shows INVALID_USER.
                        if (isAuthenticated.equalsIgnoreCase("failed")) {

                            GeneralFunctions.hideLoader(getProgressDialog(MyTaskTRFragment.this));

                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }
                    }

                } catch (Exception e) {
                }
            }
        }) {
            // Volley calls this when it builds the request body and form-encodes the map, so the
            // values come from the locals captured when the method started.
            @Override
            public Map<String, String> getParams() {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("expirydate", expDate);
                // Sent as a string; this request asks for at most 10 leave items, while the
                // task-group request sends no limit.
                params.put("limit", "10");
                // param1 and param2 are never reassigned, which lets the anonymous class read them
                // although they are not declared final.
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", apiVersion);
                params.put("paramN", paramN);
                params.put("version", apiVersion);
                return params;
            }
        };

        // 30000 ms timeout with 0 retries, so each request is tried once; a timeout goes straight
        // to onErrorResponse.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // adding request to request queue
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(myRequest);

        // Volley delivers its callbacks on the main thread and this method runs there too, so the
        // loader is always shown before any callback can hide it.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Sets up the task grid and queues the my_task POST; on success the groups fill one row and
     * the layout holding the grid is made visible.
     */
    private void prepareTaskGroup(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialogDash = new ProgressDialog(getActivity());
        }
        try {
            // This layout is set visible only after a successful task-group response.
            final CoordinatorLayout coordinatorLayout = view.findViewById(R.id.leaveDashboardView);
            final MySession mySession = new MySession(getActivity().getApplicationContext());
            final String userName = mySession.getUserName();
            final String userId = mySession.getUniqueId();
            final String password = mySession.getPassword();
            final String expDate = mySession.getPasswordExpiryDate();
            String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            String param2 = GeneralFunctions.getDeviceId(getActivity());
            final String apiVersion = "5";
            final String base64data = mySession.getUniqueId();
            String decryptedBase64Data = GeneralFunctions.aes_decrypt(base64data);
            final String paramN = GeneralFunctions.getSha2Hash(decryptedBase64Data);

            gridView = (GridView) view.findViewById(R.id.gridLeaveDashboard);
            // Grid taps go to this fragment's onItemClick, which reads the same taskGroups list
            // that backs the adapter.
            gridView.setOnItemClickListener(this);

            StringRequest myRequest = new StringRequest(Request.Method.POST,
                    "https://mobile.hrportal.example/index.php/api/smartApp/my_task", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        String isAuthenticated = GeneralFunctions.isAuthenticated(response);

                        switch (isAuthenticated.toLowerCase()) {
                            case "success":

                                GeneralFunctions.hideLoader(getProgressDialogDash(MyTaskTRFragment.this));

                                String responseStatus = GeneralFunctions.getResponseStatus(response);

                                if (!Config.EXCEPTTIONS.contains(responseStatus)) {

                                    JSONObject obj = new JSONObject(response);

                                    JSONArray jsonArray = obj.getJSONArray("result");

                                    // Replaces the list that onItemClick reads, so taps made after
                                    // this line use the new groups.
                                    taskGroups = TaskGroup.fromJson(jsonArray);

                                    gridviewAdapter = new CustomTaskTRGridViewAdapter(getActivity(), R.layout.fragment_task_grid_row, taskGroups);

                                    // One column per group keeps every group in a single row; for
                                    // example 4 groups give 4 columns.
                                    gridView.setNumColumns(taskGroups.size());

                                    gridView.setAdapter(getGridviewAdapter(MyTaskTRFragment.this));

                                    // Runs after setAdapter because setDynamicWidth measures a
                                    // cell taken from the grid's adapter.
                                    setDynamicWidth(getGridView(MyTaskTRFragment.this));

                                    coordinatorLayout.setVisibility(View.VISIBLE);
                                } else {

                                    // An error status is shown in upper case through
                                    // showException, and the layout is left as it was.
                                    GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                }

                                break;

                            case "failed":

                                GeneralFunctions.hideLoader(getProgressDialogDash(MyTaskTRFragment.this));

                                break;

                            case "unauthorized":

                                GeneralFunctions.hideLoader(getProgressDialogDash(MyTaskTRFragment.this));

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

                        NetworkResponse response = error.networkResponse;
                        String responseBody;

                        GeneralFunctions.hideLoader(getProgressDialogDash(MyTaskTRFragment.this));
                        // No networkResponse means no reply reached the app, such as a timeout or
                        // lost connection, so the no-internet text is shown and handling stops.
                        if (response == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }

                        responseBody = new String(response.data, "utf-8");

                        String isAuthenticated = GeneralFunctions.isAuthenticated(responseBody);

                        // A failed authentication in the error body is shown as INVALID_USER, and
                        // the status check below is skipped.
                        if (isAuthenticated.equalsIgnoreCase("failed")) {

                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }

                        // Otherwise the body's status is shown only when it is one of
                        // Config.EXCEPTTIONS.
                        String responseStatus = GeneralFunctions.getResponseStatus(responseBody);

                        if (Config.EXCEPTTIONS.contains(responseStatus)) {

                            GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                        }

                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    // Posting parameters to post url
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", userId);
                    params.put("username", userName);
                    params.put("passwd", password);
                    params.put("expirydate", expDate);
                    params.put("param1", param1);
                    params.put("param2", param2);
                    params.put("param3", apiVersion);
                    params.put("paramN", paramN);
                    // Only this request sends platform=ANDROID; the leave request instead sends
                    // limit.
                    params.put("platform", "ANDROID");
                    params.put("version", apiVersion);
                    return params;
                }
            };

            myRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // adding request to request queue
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(myRequest);

        } catch (Exception e) {
        }
    }

    /**
     * Sizes the grid to hold every cell side by side by measuring one cell and multiplying its
     * width by the item count.
     */
    private void setDynamicWidth(GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {
            return;
        }
        int totalWidth = 0;
        // Position 0 is inflated as the sample cell, so every cell is taken to be as wide as the
        // first one.
        View itemView = gridViewAdapter.getView(0, null, gridView);
        // UNSPECIFIED on both axes lets the cell report its natural width without limits from the
        // parent.
        itemView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // For example, a first cell 120 px wide with 4 items gives a width of 480 px.
        totalWidth = itemView.getMeasuredWidth() * gridViewAdapter.getCount();
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        gridView.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Detaching and reattaching the fragment destroys and rebuilds its view, so
            // onCreateView runs again, checks the network and queues both requests anew.
            case R.id.btnRetry:
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.detach(this).attach(this).commit();

                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Dialogs are tied to the activity window, so any one still showing is dismissed before the
     * view goes away rather than left on screen.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (progressDialogDash != null && progressDialogDash.isShowing())
            progressDialogDash.dismiss();
        super.onDestroyView();
    }


    /**
     * Opens the approval list that matches the tapped task group, and adds the change to the back
     * stack.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        TaskGroup task;
        // This fragment is made on every tap but used only for the LEAVE_APPR case.
        MyTaskTRLeaveApproval fragment = new MyTaskTRLeaveApproval();

        Bundle args = new Bundle();
        try {
            task = taskGroups.get(position);

            if (task != null) {

                String taskCode = task.getTaskCode();

                int taskNumber = -1;

                // Maps the code to a number and then the number to a fragment; for example
                // "SHIFT_APPR" gives 4 and opens MyShiftApprovalHistory, while an unknown code
                // leaves -1 and nothing happens.
                switch (taskCode) {
                    case "LEAVE_APPR":
                        taskNumber = 0;
                        break;
                    case "REGULAR":
                        taskNumber = 1;
                        break;
                    case "ON_DUTY_APR":
                        taskNumber = 2;
                        break;
                    case "NHW_APPR":
                        taskNumber = 3;
                        break;
                    case "SHIFT_APPR":
                        taskNumber = 4;
                        break;
                    case "OVERTIME":
                        taskNumber = 5;
                        break;
                    default:
                        break;
                }

                switch (taskNumber) {
                    case 0:
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.container, fragment);
                        // Adding the change to the back stack lets Back return to this dashboard;
                        // its view is rebuilt then, so both requests are sent again.
                        ft.addToBackStack(null);
                        ft.commit();
                        break;
                    case 1:
                        TRAttendanceRegularizationListFragment attendance_fragment = new TRAttendanceRegularizationListFragment();
                        FragmentTransaction attendance_ft = getFragmentManager().beginTransaction();
                        attendance_ft.replace(R.id.container, attendance_fragment);
                        attendance_ft.addToBackStack(null);
                        attendance_ft.commit();
                        break;
                    case 2:
                        MyOndutyApprovalList onduty_fragment = new MyOndutyApprovalList();
                        FragmentTransaction onduty_ft = getFragmentManager().beginTransaction();
                        onduty_ft.replace(R.id.container, onduty_fragment);
                        onduty_ft.addToBackStack(null);
                        onduty_ft.commit();
                        break;
                    case 3:
                        HolidaysTRApprovalListFragment holidays_fragment = new HolidaysTRApprovalListFragment();
                        FragmentTransaction holidays_ft = getFragmentManager().beginTransaction();
                        holidays_ft.replace(R.id.container, holidays_fragment);
                        holidays_ft.addToBackStack(null);
                        holidays_ft.commit();
                        break;
                    case 4:
                        MyShiftApprovalHistory shift_fragment = new MyShiftApprovalHistory();
                        FragmentTransaction shift_ft = getFragmentManager().beginTransaction();
                        shift_ft.replace(R.id.container, shift_fragment);
                        shift_ft.addToBackStack(null);
                        shift_ft.commit();
                        break;
                    case 5:
                        OTApprovalListFragment ot_fragment = new OTApprovalListFragment();
                        FragmentTransaction ot_ft = getFragmentManager().beginTransaction();
                        ot_ft.replace(R.id.container, ot_fragment);
                        ot_ft.addToBackStack(null);
                        ot_ft.commit();
                        break;
                    default:
                        break;
                }
            }
        } catch (ClassCastException e) {
        }
    }

    /**
     * Each static accessor takes the fragment explicitly; the callbacks pass
     * MyTaskTRFragment.this, and the lists are returned as raw ArrayList.
     */
    public static ArrayList getTaskGroups(MyTaskTRFragment updateViewOnClickTask) {
        return updateViewOnClickTask.taskGroups;
    }

    /**
     * Returns the list it stored, so a caller can assign and use it in one expression.
     */
    public static ArrayList setTaskGroups(MyTaskTRFragment updateViewOnClickTask, ArrayList taskGroups) {
        updateViewOnClickTask.taskGroups = taskGroups;
        return taskGroups;
    }

    public static ProgressDialog getProgressDialog(MyTaskTRFragment updateViewOnClickTask) {
        return updateViewOnClickTask.progressDialog;
    }

    public static ProgressDialog getProgressDialogDash(MyTaskTRFragment updateViewOnClickTask) {
        return updateViewOnClickTask.progressDialogDash;
    }

    public static CustomTaskTRGridViewAdapter getGridviewAdapter(MyTaskTRFragment updateViewOnClickTask) {
        return updateViewOnClickTask.gridviewAdapter;
    }

    public static CustomTaskTRGridViewAdapter setGridviewAdapter(MyTaskTRFragment updateViewOnClickTask, CustomTaskTRGridViewAdapter adapter) {
        updateViewOnClickTask.gridviewAdapter = adapter;
        return adapter;
    }

    public static GridView getGridView(MyTaskTRFragment updateViewOnClickTask) {
        return updateViewOnClickTask.gridView;
    }

    /**
     * Gives outside callers access to the private setDynamicWidth through a fragment instance.
     */
    public static void applyDynamicWidth(MyTaskTRFragment updateViewOnClickTask, GridView view) {
        updateViewOnClickTask.setDynamicWidth(view);
    }

    /**
     * Returns null until the leave-approval response has been parsed.
     */
    public static ArrayList getTasks(MyTaskTRFragment updateViewOnClickTask) {
        return updateViewOnClickTask.tasks;
    }

    public static ArrayList setTasks(MyTaskTRFragment updateViewOnClickTask, ArrayList tasks) {
        updateViewOnClickTask.tasks = tasks;
        return tasks;
    }

    public static RecyclerView getRecyclerView(MyTaskTRFragment updateViewOnClickTask) {
        return updateViewOnClickTask.recyclerView;
    }

    public static RecyclerView setRecyclerView(MyTaskTRFragment updateViewOnClickTask, RecyclerView view) {
        updateViewOnClickTask.recyclerView = view;
        return view;
    }

    public static CustomLeaveApprovalTRAdapter getMAdapter(MyTaskTRFragment updateViewOnClickTask) {
        return updateViewOnClickTask.mAdapter;
    }

    /**
     * Returns the adapter it stored; the leave response handler uses this before setting the
     * adapter on the RecyclerView.
     */
    public static CustomLeaveApprovalTRAdapter setMAdapter(MyTaskTRFragment updateViewOnClickTask, CustomLeaveApprovalTRAdapter adapter) {
        updateViewOnClickTask.mAdapter = adapter;
        return adapter;
    }

    /**
     * Turns single taps on RecyclerView rows into item clicks with the row's adapter position,
     * without consuming the touch stream.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;


        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // SimpleOnGestureListener returns false by default, so only the up event of a single
            // tap makes the detector report true; scrolls and long presses do not.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Finds the row under the touch point; a touch in empty space or between rows gives
            // null and no click.
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            // The conditions short-circuit, so the detector only sees events that land on a row
            // while a listener is set.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            // Returning false never claims the gesture, so the RecyclerView keeps scrolling and
            // the rows keep their own touch handling.
            return false;
        }

        /**
         * Called only for gestures this listener intercepts; onInterceptTouchEvent never
         * intercepts, so there is nothing to handle here.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        /**
         * The listener has no per-gesture state, so a child's request to stop interception needs
         * no reset here.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

}
