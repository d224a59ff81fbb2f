/*
 * Shows one leave type's balance figures from the "leaveType" fragment argument, fetches that
 * type's leave history with a POST request and lists it in a RecyclerView whose rows open a
 * details screen when tapped. onCreateView fills the balance fields, including strLeaveCode, and
 * only then calls prepareUpcomingLeaveList, because the request's filter parameter is read from
 * that field. The progress dialog is created by the request method, shown once the request is
 * queued, hidden by the response or error callback, and dismissed in onDestroyView if it is still
 * on screen. The add button opens the leave application form only when the balance plus the
 * negative limit is positive and the apply status is "Y"; otherwise it shows an alert.
 */
package com.ixrano.mpowerhr.fragments.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomLeaveListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.LeaveApplication;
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
 * Balance figures read in onCreateView are kept in fields so that the add button's listener can
 * check them later, when it is clicked.
 */
public class MyLeaveTypeDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Replaced by the parsed list when the request succeeds; the row click listener reads it by
     * position, so taps index into the same list the adapter was built from.
     */
    private ArrayList<LeaveHistory> leaveHistories = new ArrayList<>();
    private RecyclerView recyclerView;
    private CustomLeaveListAdapter mAdapter;
    /**
     * Parsed from the raw count string, before ".00" is stripped for display, and added to
     * negativeLimit in the add button's check.
     */
    private double leaveTypeCount = 0;
    /**
     * Extra room below zero: with a count of 0 and a limit of 2 the sum is 2, which is greater
     * than 0, so the form opens if canApplyStatus is "Y".
     */
    private double negativeLimit;
    /**
     * Compared with "Y" using equals, so only an exact upper-case "Y" allows applying.
     */
    private String canApplyStatus;
    /**
     * Type code taken from getType(); it becomes the request's filter parameter.
     */
    private String strLeaveCode;
    /**
     * Taken from getLeaveType() and passed to the application form through setLeaveTypeCode.
     */
    private String strLeaveType = null;
    private String strLeaveTypeId = null;
    /**
     * Replaced on each call to prepareUpcomingLeaveList and shared with the request callbacks and
     * onDestroyView.
     */
    private ProgressDialog progressDialog = null;

    public MyLeaveTypeDetailsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    /**
     * Builds the history request from session and device values, queues it, then shows the loader.
     * view must be the inflated root, because the list, its container and the error pages are all
     * looked up through it.
     */
    private void prepareUpcomingLeaveList(final View view) {

        try {
            final LinearLayout lytLeaveType = (LinearLayout) view.findViewById(R.id.leaveTypeRecyclerView);
            // Lollipop and later get the themed dialog; older versions use the default one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            else
                progressDialog = new ProgressDialog(getActivity());

            // Session values are read once into finals here, and getParams sends those captured
            // values.
            MySession session = new MySession(getActivity().getApplicationContext());
            final String strUserName = session.getUserName();
            final String strUserId = session.getUniqueId();
            final String strPassword = session.getPassword();
            final String strExpiryDate = session.getPasswordExpiryDate();

            // This local shadows the field of the same name and holds the leave code; inside
            // getParams the name strLeaveType refers to this local.
            final String strLeaveType = strLeaveCode;//"filter"
            final String strIpAdd = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String strDeviceId = GeneralFunctions.getDeviceId(getActivity());
            final String version = "5";
            // The session unique id is decrypted with GeneralFunctions.aes_decrypt, and the result
            // is passed through getSha2Hash to give the paramN value.
            final String strAuthStatus = GeneralFunctions.aes_decrypt(session.getUniqueId());
            final String strParamN = GeneralFunctions.getSha2Hash(strAuthStatus);

            // String Request initialized
            StringRequest request = new StringRequest(Request.Method.POST, "https://m.hrportal.example/index.php/api/smartApp/my_leave_history", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    String strStatus = null;
                    JSONObject jsonObject = null;
                    JSONArray resultSet = null;
                    Bundle bundle = new Bundle();

                    try {

                        strStatus = GeneralFunctions.isAuthenticated(response);

                        // The status is lowercased, so the match ignores case. Any status other
                        // than these three leaves the list hidden and hides the loader.
                        switch (strStatus.toLowerCase()) {
                            // The loader is hidden first. Rows are built only when the response
                            // status is not in Config.EXCEPTTIONS, but the list container is made
                            // visible either way.
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String Exception = GeneralFunctions.getResponseStatus(response);
                                if (!Config.EXCEPTTIONS.contains(Exception)) {
                                    jsonObject = new JSONObject(response);
                                    // The body must hold a "result" array; if it is missing, the
                                    // JSONException is caught below and the container stays
                                    // hidden.
                                    resultSet = jsonObject.getJSONArray("result");
                                    leaveHistories = LeaveHistory.fromJson(resultSet);
                                    recyclerView = (RecyclerView) view.findViewById(R.id.leave_type_recycler);
                                    mAdapter = new CustomLeaveListAdapter(leaveHistories);
                                    recyclerView.setHasFixedSize(true);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
                                    recyclerView.setLayoutManager(layoutManager);
                                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(mAdapter);

                                    // Tap handling is attached with the adapter, so rows respond
                                    // only after a successful load.
                                    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            // getChildAdapterPosition gives -1 for a child with no
                                            // adapter position, so out-of-range positions are
                                            // ignored rather than read from the list.
                                            if (position < 0 || position >= leaveHistories.size()) {
                                                return;
                                            }
                                            LeaveHistory leaveHistory = leaveHistories.get(position);
                                            Fragment fragment = new MyLeaveDetailsFragment();
                                            // The Bundle was created when the response arrived;
                                            // the tapped history goes under the key "leaveHistory"
                                            // for MyLeaveDetailsFragment.
                                            if (leaveHistory != null)
                                                bundle.putSerializable("leaveHistory", leaveHistory);
                                            fragment.setArguments(bundle);
                                            FragmentManager fragmentManager = getFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            // Replacing the container and adding the transaction
                                            // to the back stack lets Back return to this list.
                                            fragmentTransaction.replace(R.id.container, fragment);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.commit();

                                        }
                                    }));
                                    mAdapter.notifyDataSetChanged();

                                }
                                // Runs on every success status, so the container shows even when
                                // the response status was in Config.EXCEPTTIONS and no rows were
                                // built.
                                lytLeaveType.setVisibility(View.VISIBLE);
                                break;
                            // Both "failed" and "unauthorized" show the same INVALID_USER page.
                            case "failed":
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;

                            // Any other status only hides the loader, leaving the list hidden and
                            // showing no message.
                            default:
                                GeneralFunctions.hideLoader(progressDialog);
                                break;
                        }
                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String ResponseLog = "";
                    String status = null;
                    String strStatus = null;
                    try {

                        // The loader is hidden before networkResponse is read. For a timeout or no
                        // connection networkResponse is null, and the no-internet message is shown
                        // instead.
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 so its authentication and response
                        // status can be read, as in the success path.
                        ResponseLog = new String(error.networkResponse.data, "utf-8");
                        strStatus = GeneralFunctions.isAuthenticated(ResponseLog);
                        // An authentication failure shows INVALID_USER and skips the
                        // response-status check below.
                        if (strStatus.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }

                        status = GeneralFunctions.getResponseStatus(ResponseLog);
                        // Only statuses listed in Config.EXCEPTTIONS produce a page, with the
                        // status upper-cased as its key; any other error status shows nothing.
                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                        }

                    } catch (Exception ex) {

                    }
                }
            }) {
                // POST parameters
                @Override
                protected Map<String, String> getParams() {
                    // Sent as form fields of the POST body; "param3" and "version" both carry the
                    // same literal value.
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("userid", strUserId);
                    params.put("username", strUserName);
                    params.put("passwd", strPassword);
                    params.put("expirydate", strExpiryDate);
                    params.put("filter", strLeaveType);
                    params.put("param1", strIpAdd);
                    params.put("param2", strDeviceId);
                    params.put("param3", version);
                    params.put("paramN", strParamN);
                    params.put("version", "5");

                    return params;
                }
            };

            // A 30-second timeout with zero retries means a slow server reaches the error listener
            // once, after 30 seconds, and the POST is never resent.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Volley delivers its callbacks later on the main thread, so showLoader here runs
            // before the hideLoader call in either callback.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }

    /**
     * Sets the title, inflates the layout, fills the figures and then starts the request. The
     * "leaveType" argument is required: if it is missing or a figure fails to parse, the exception
     * is caught and the view is returned without figures, request or add listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.strLeave));

        View rootView = inflater.inflate(R.layout.fragment_leave_type_details, container, false);

        View btnLeaveAdd = rootView.findViewById(R.id.btnLeaveAdd);

        try {
            TextView txtStart = (TextView) rootView.findViewById(R.id.txtStart);
            TextView txtAccrued = (TextView) rootView.findViewById(R.id.txtAccrued);
            TextView txtAvailed = (TextView) rootView.findViewById(R.id.txtAvailed);
            TextView txtAdjusted = (TextView) rootView.findViewById(R.id.txtAdjusted);
            TextView txtBalance = (TextView) rootView.findViewById(R.id.txtBalance);
            TextView txtLeaveType = (TextView) rootView.findViewById(R.id.txtLeaveType);
            MySession ms = new MySession(getActivity().getApplicationContext());
            Bundle args = getArguments();
            LeaveTypeBalance leaveTypeBalance = (LeaveTypeBalance) args.getSerializable("leaveType");
            txtLeaveType.setText("Type: " + leaveTypeBalance.getLeaveType());
            // Removing ".00" shortens whole numbers for display, so "12.00" becomes "12", while
            // "12.50" stays as it is.
            txtStart.setText(leaveTypeBalance.getOb().replace(".00", ""));
            txtAccrued.setText(leaveTypeBalance.getAccrued().replace(".00", ""));
            txtAvailed.setText(leaveTypeBalance.getAvailed().replace(".00", ""));
            txtAdjusted.setText(leaveTypeBalance.getAdjusted().replace(".00", ""));
            txtBalance.setText(leaveTypeBalance.getCount().replace(".00", ""));
            // The unmodified count string is parsed here; a non-numeric value throws and skips
            // everything below, including the add button listener.
            leaveTypeCount = Double.parseDouble(leaveTypeBalance.getCount());
            strLeaveType = leaveTypeBalance.getLeaveType();
            // Must be set before prepareUpcomingLeaveList runs, because that method reads it for
            // the filter.
            strLeaveCode = leaveTypeBalance.getType();
            strLeaveTypeId = leaveTypeBalance.getLeaveTypeId();
            canApplyStatus = leaveTypeBalance.getCanApplyStatus();
            negativeLimit = leaveTypeBalance.getNegativeBalance();
            String strUserName = ms.getLoggedInUser();

            // Here we set the onclick listener to the button so that
            // we can get notified when it is clicked
            // Find the retry button view so we can attach on click listener
            Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
            // The retry button only exists when the layout includes it, hence the null check.
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }


            // if network connectivity is not there
            // show exception page else call web service
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else {
                // The history is fetched only when the session has a logged-in user name.
                if (strUserName != null)
                    prepareUpcomingLeaveList(rootView);
            }

            btnLeaveAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Example: a count of 1.5 with a limit of 0 gives 1.5, which is greater than
                    // 0, so the form opens; a count of -1 with a limit of 1 gives 0, which falls
                    // through to the "no leave balance" alert when the status is "Y".
                    if ((leaveTypeCount + negativeLimit) > 0 && canApplyStatus.equals("Y")) {
                        Bundle bundle = new Bundle();
                        LeaveApplication leaveApplication = new LeaveApplication();
                        // The form receives the leave type name from getLeaveType() as its code,
                        // together with the leave type id.
                        leaveApplication.setLeaveTypeCode(strLeaveType);
                        leaveApplication.setLeaveTypeId(strLeaveTypeId);
                        Fragment fragment = new MyLeaveApplicationFragment();
                        bundle.putSerializable("leaveApplication", leaveApplication);
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    } else {

                        // A status other than "Y" takes priority, so an ineligible type shows the
                        // eligibility alert even when the balance is positive.
                        if (!canApplyStatus.equals("Y")) {
                            AlertDialog.Builder builder = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                            else
                                builder = new AlertDialog.Builder(getActivity());
                            builder.setIcon(android.R.drawable.ic_delete);
                            builder.setTitle("Apply leave");
                            builder.setMessage("You are not eligible for applying leave with the selected leave type.");
                            // Not cancelable, so the alert closes only through its OK button,
                            // whose empty handler relies on AlertDialog dismissing itself when a
                            // button is clicked.
                            builder.setCancelable(false);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            AlertDialog.Builder builder = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                            else
                                builder = new AlertDialog.Builder(getActivity());
                            builder.setIcon(android.R.drawable.ic_delete);
                            builder.setTitle("Apply leave");
                            builder.setMessage("There is no leave balance.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
            });

        } catch (Exception e) {

        }
        // Makes the root fill its parent on both axes, whatever the layout file declares.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    /**
     * Detaching and reattaching in one transaction destroys and rebuilds this fragment's view, so
     * onCreateView runs again and repeats the network check and the request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The dialog belongs to this screen's window, so it is dismissed before the view is torn down
     * rather than left showing after it.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Turns single taps on RecyclerView rows into item clicks by feeding each intercepted event to
     * a GestureDetector, while never taking the touch stream from the list.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final OnItemClickListener listener) {
            mListener = listener;
            // Because onSingleTapUp returns true, gestureDetector.onTouchEvent returns true on the
            // up event of a single tap; scrolls and long presses give false and fire no click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // A click needs a child under the touch point, a listener and a completed tap; the
            // child's adapter position is passed on as is, which may be -1.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false means the RecyclerView keeps handling scrolling and its children
            // still receive the touch.
            return false;
        }

        /**
         * Left empty because onInterceptTouchEvent never returns true, so no events are routed
         * here.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

    }

}
