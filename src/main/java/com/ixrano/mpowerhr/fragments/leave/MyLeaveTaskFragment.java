/*
 * Shows the signed-in user's leave tasks as a list. When the view is created and a network is
 * available, it posts the session credentials and device details through the shared Volley queue,
 * then builds a RecyclerView from the "result" array of the reply. A progress dialog is shown
 * after the request is queued; the listeners hide it, and onDestroyView dismisses it if it is
 * still showing. Tapping a row opens MyLeaveApprovalFragment with that LeaveTask, and the retry
 * button rebuilds the view so the request is sent again. The activity field, set in onAttach, is
 * read by onCreateView for the network check.
 */
package com.ixrano.mpowerhr.fragments.leave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomLeaveApprovalAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.LeaveTask;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLeaveTaskFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach only when the context is an Activity; onCreateView passes it to
     * GeneralFunctions.isNetworkAvailable.
     */
    public Activity activity;
    public ViewGroup mContainerView;
    public RecyclerView recyclerView;
    public CustomLeaveApprovalAdapter mAdapter;
    /**
     * Replaced by each successful response; the row click listener reads it to map an adapter
     * position to a LeaveTask.
     */
    public ArrayList<LeaveTask> tasks;
    public MySession mySession;
    /**
     * Created anew for every request in prepareLeaveData, so onDestroyView only sees the most
     * recent dialog.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Inflates the task layout and wires the retry button if the layout has one. The load starts
     * only when a network is available; otherwise the no-internet message is shown and the
     * approval layout keeps its XML visibility.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        getActivity().setTitle("My Task");
        super.onCreate(bundle);
        new MySession(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_my_leavetask, container, false);
        Button retryButton = (Button) rootView.findViewById(R.id.btnRetry);
        if (retryButton != null) {
            retryButton.setOnClickListener(this);
        }
        if (GeneralFunctions.isNetworkAvailable(activity)) {
            prepareLeaveData(rootView);
            LinearLayout leaveApprovalLinearLayout = (LinearLayout) rootView.findViewById(R.id.ltLeaveApproval);
            // The approval area is made visible as soon as the request is queued, before any reply
            // arrives.
            leaveApprovalLinearLayout.setVisibility(View.VISIBLE);
        } else {
            GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Reads credentials from a fresh MySession and collects device details. It then builds the
     * POST request with both listeners and the form parameters, queues it and shows the loader.
     * The values are final locals because getParams runs later, when Volley builds the request
     * body.
     */
    private void prepareLeaveData(final View rootView) {
        LinearLayout leaveApproval = (LinearLayout) rootView.findViewById(R.id.ltLeaveApproval);
        final MySession mySession = new MySession(getActivity().getApplicationContext());
        final String username = mySession.getUserName();
        final String emailId = mySession.getUniqueId();
        final String password = mySession.getPassword();
        final String expiryDate = mySession.getPasswordExpiryDate();
        final String ipAddr = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceToken = GeneralFunctions.getDeviceId(getActivity());
        // Holds what GeneralFunctions.getSha2Hash returns for GeneralFunctions.aes_decrypt applied
        // to the session unique id.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
        String url;

        // From API 21 the dialog uses R.style.MyDialogTheme; older versions get the default dialog
        // style.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            this.progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            this.progressDialog = new ProgressDialog(getActivity());
        }
        url = "https://m.hrapp.example/index.php/api/smartApp/leave_approval";
        StringRequest mReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            String authentication = GeneralFunctions.isAuthenticated(response);
                            // A single Bundle is made per response. Every row click on this list
                            // writes "task" into that same Bundle before handing it to a new
                            // detail fragment.
                            Bundle bundle = new Bundle();
                            switch(authentication.toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String responseStatus =  GeneralFunctions.getResponseStatus(response);
                                    // NORECORDS1 is folded into NORECORDS, so one entry in
                                    // Config.EXCEPTTIONS covers both codes.
                                    if(responseStatus.equals("NORECORDS1")){
                                        responseStatus = "NORECORDS";
                                    }
                                    // A status listed in Config.EXCEPTTIONS shows an exception
                                    // screen instead of building the list.
                                    if(Config.EXCEPTTIONS.contains(responseStatus)){
                                        GeneralFunctions.showException(rootView, responseStatus.toUpperCase(), getActivity());
                                    } else {
                                        JSONObject jsonObj = new JSONObject(response);
                                        JSONArray taskArray = jsonObj.getJSONArray("result");
                                        tasks = LeaveTask.fromJson(taskArray);
                                        recyclerView = (RecyclerView) rootView.findViewById(R.id.leave_recycler);
                                        recyclerView.setHasFixedSize(true);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                        recyclerView.setLayoutManager(layoutManager);
                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);
                                        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                // getChildAdapterPosition returns
                                                // RecyclerView.NO_POSITION (-1) for a child with no
                                                // adapter position. Such positions, and any past the
                                                // end of tasks, are ignored rather than used as an
                                                // index.
                                                if (position < 0 || position >= tasks.size()) {
                                                    return;
                                                }
                                                LeaveTask leaveTask = tasks.get(position);
                                                Fragment f = new MyLeaveApprovalFragment();
                                                if (leaveTask != null) {
                                                    bundle.putSerializable("task", leaveTask);
                                                }
                                                f.setArguments(bundle);
                                                // The detail fragment replaces the container and is
                                                // pushed on the back stack under "task_details", so
                                                // Back returns to this list.
                                                android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                                                ft.replace(R.id.container, f);
                                                ft.addToBackStack("task_details");
                                                ft.commit();
                                            }
                                        }));
                                        mAdapter = new CustomLeaveApprovalAdapter(tasks);
                                        recyclerView.setAdapter(mAdapter);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                // Both "failed" and "unauthorized" show the invalid-user message.
                                // A value that matches no case changes nothing on screen.
                                case "failed":
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                                    break;
                            }
                        } catch (Exception e) {
                            //Do nothing
                        }
                    }
                }, new Response.ErrorListener() {
            // Handles HTTP errors and transport failures. Each branch hides the loader and then
            // picks a message, using the body of the error response when there is one.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Volley leaves networkResponse null when no HTTP response arrived, such as on
                    // a timeout; the loader is then hidden and the no-internet message shown.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse == null) {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 before its authentication result and
                    // status are read.
                    String responseString = new String(networkResponse.data, "utf-8");
                    if (GeneralFunctions.isAuthenticated(responseString).equalsIgnoreCase("failed")) {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                        return;
                    }
                    // This check runs only when the "failed" check above did not match.
                    responseString =  GeneralFunctions.getResponseStatus(responseString);
                    // The match ignores case, so "norecords" also counts. The key shown here is
                    // NO_RECORDS, not the NORECORDS used on the success path.
                    if (responseString.equalsIgnoreCase("NORECORDS")) {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showException(rootView, "NO_RECORDS", getActivity());
                    } else {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showSnackbar("Problem while loading the records. Try again", rootView);
                    }
                } catch (Exception e) {
                    //Do nothing
                }
            }
        }) {
            // Volley form-encodes this map as the POST body. param3 and version are both the
            // constant "5", and the other entries are the values captured above.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> authParams = new HashMap<>();
                authParams.put("userid", emailId);
                authParams.put("username", username);
                authParams.put("passwd", password);
                authParams.put("expirydate", expiryDate);
                authParams.put("param1", ipAddr);
                authParams.put("param2", deviceToken);
                authParams.put("param3", "5");
                authParams.put("paramN", paramN);
                authParams.put("version", "5");
                return authParams;
            }
        };
        // Uses a 30000 ms timeout and 0 retries, so a server that doesn't answer yields one
        // timeout error after 30 seconds and the request is not resent. With no retries the
        // backoff multiplier never applies.
        mReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(mReq);
        // The loader is shown once the request is queued; the response and error listeners hide it
        // when a reply or failure arrives.
        GeneralFunctions.showLoader(rootView, progressDialog, getActivity());
    }

    /**
     * Keeps the host only when the context is an Activity; otherwise the activity field stays as
     * it was.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    /**
     * Dismisses a dialog that is still showing so it does not outlive the view, for example when
     * Back is pressed during loading or retry detaches the fragment.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Detaching and attaching in one transaction destroys and recreates the view. onCreateView
     * then runs the network check again and sends a fresh request.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnRetry:
                    getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                    break;
            }
        } catch (Exception e) { /* Do nothing*/ }
    }

    /**
     * Turns single taps on RecyclerView rows into onItemClick calls with the tapped child view and
     * its adapter position, without consuming any touch.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }
        public GestureDetector gestureDetector;
        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // The detector's onTouchEvent returns true only for the event that completes a single
            // tap, so drags and flings are not reported as clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }
        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Finds the row under the touch point; touches between or outside rows give null and
            // are skipped.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if(childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false means the listener never intercepts, so the RecyclerView still
            // scrolls and the rows still receive their own touches.
            return false;
        }
        /**
         * Not reached through this listener, since onInterceptTouchEvent never returns true.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
            // Do nothing
        }
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            // Do nothing
        }
    }
}
