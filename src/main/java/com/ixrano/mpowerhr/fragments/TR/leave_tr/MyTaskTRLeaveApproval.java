/*
 * Shows the signed-in approver's pending leave requests: when the view is built it posts the
 * session credentials and device details to the leave-approval endpoint with Volley and fills a
 * RecyclerView from the "result" array of the reply. The response listener reads the auth flag and
 * status to choose between an alert, an exception screen, or the list, and hides the loader in
 * every case it handles. Tapping a row opens MyTaskTRLeaveApprovalSubmit with that row's LeaveTask
 * in its arguments. The retry button rebuilds the fragment's view so the request runs again.
 */
package com.ixrano.mpowerhr.fragments.TR.leave_tr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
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

public class MyTaskTRLeaveApproval extends Fragment implements View.OnClickListener {
    /**
     * Set only in onAttach, and only when the context is an Activity; the network check in
     * onCreateView reads it.
     */
    Activity activity;
    MySession mySession;
    /**
     * Created anew by each prepareLeaveData call and shared by the Volley callbacks, which hide it
     * once a reply is handled.
     */
    private ProgressDialog progressDialog = null;
    private ViewGroup mContainerView;
    /**
     * Filled from the latest successful reply; the row click handler reads it by adapter position,
     * so it must match what the adapter shows.
     */
    private ArrayList<LeaveTask> tasks;
    TextView txtNoRecords;
    private RecyclerView recyclerView;
    private CustomLeaveApprovalTRAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view it was shown over when the user
        // leaves before the reply arrives.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Any other Context is ignored and the field keeps its earlier value.
        if (activity instanceof Activity){
            this.activity=(Activity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("My Task");
        super.onCreate(savedInstanceState);

        new MySession(
                getActivity().getApplicationContext());

        View view = inflater.inflate(R.layout.fragment_my_task_t_r_leave_approval, container, false);
        txtNoRecords=(TextView)view.findViewById(R.id.txtNoRecords);
        Button btnTryAgain = (Button)view.findViewById(R.id.btnRetry);
        if(btnTryAgain!=null) {
            btnTryAgain.setOnClickListener(this);
        }
        // With no network, no request is made and only the exception screen is shown, so the list
        // stays in its layout's default state.
        if(!GeneralFunctions.isNetworkAvailable(activity))
        {
            GeneralFunctions.showException(view,getString(R.string.no_internet),getActivity());
        }
        else
        {
            prepareLeaveData(view);
        }
        // Forces the root view to fill its parent whatever layout params the inflater gave it.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        return view;
    }
    /**
     * Sends one POST and returns at once; the list is filled later in the Volley callbacks, which
     * take the view passed here to find their widgets.
     */
    private void prepareLeaveData(final View view)
    {
        final LinearLayout ltLeaveApproval=(LinearLayout)view.findViewById(R.id.ltLeaveApproval);
        //Creating Session to Retrieve UserID
        final MySession session = new MySession(getActivity()
                .getApplicationContext());

        // Sent under the "version" key in getParams.
        final String action_type = "5";

        final String username = session.getUserName();
        final String userid = session.getUniqueId();
        final String passwd = session.getPassword();
        final String expirydate = session.getPasswordExpiryDate();
        final String param1 = GeneralFunctions
                .getDeviceIpAddress(getActivity()); // Code to fetch User Device's IP Address
        final String param2 = GeneralFunctions
                .getDeviceId(getActivity()); // Code to fetch User Device's ID
        final String param3 = "5";
        // A hash of the decrypted unique id, sent as "paramN" next to the stored credentials.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions
                .aes_decrypt(session.getUniqueId()));
        // From API 21 up the dialog uses the app's dialog theme; older releases get the default
        // look.
        if (Build.VERSION.SDK_INT >= 21) {

            progressDialog = new ProgressDialog(getActivity(),
                    R.style.MyDialogTheme);
        } else {

            progressDialog = new ProgressDialog(getActivity());
        }

        StringRequest myReq = new StringRequest(Request.Method.POST,
                "https://m.leaveportal.example/index.php/api/LeaveController/leave_approval",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // Any exception thrown while parsing or updating views is caught and
                        // dropped below.
                        String auth = null;
                        try {
                            auth = GeneralFunctions.isAuthenticated(response);
                            // Shared by every item click of this response
                            final Bundle bundle = new Bundle();

                            // Only "success", "failed" and "unauthorized" are handled; any other
                            // flag matches no case and nothing is done.
                            switch (auth.toLowerCase()) {
                                case "success":
                                    // --------------------------Code for LOADER------------------------------
                                    GeneralFunctions.hideLoader(progressDialog);
                                    // --------------------------Success Authentication , Get Data------------------------------
                                    String status = GeneralFunctions.getResponseStatus(response);

                                    // Folds the "NORECORDS1" spelling into "NORECORDS" so the
                                    // exception lookup and the message shown see a single code for
                                    // both.
                                    if (status.equals("NORECORDS1"))
                                    {
                                        status = "NORECORDS";
                                    }

                                    // --------------------------Code for  PROCESSING RESPONSE EXCEPTIONS-----------------------
                                    if (Config.EXCEPTTIONS.contains(status)) {
                                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                    } else {
                                        // --------------------------If Response is Success, Process the Retrieve Data ------------------------------
                                        JSONObject jsonResponse = new JSONObject(response);
                                        JSONArray result = jsonResponse.getJSONArray("result");
                                        tasks = LeaveTask.fromJson(result);
                                        recyclerView = (RecyclerView) view.findViewById(R.id.leave_recycler);
                                        // --------------------------Show the list, or the no-records text when empty ----------------------------
                                        if(tasks.size()>0)
                                        {
                                            ltLeaveApproval.setVisibility(View.VISIBLE);
                                            txtNoRecords.setVisibility(View.GONE);
                                        }
                                        else
                                        {
                                            ltLeaveApproval.setVisibility(View.GONE);
                                            txtNoRecords.setVisibility(View.VISIBLE);
                                        }
                                        recyclerView.setHasFixedSize(true);
                                        // --------------------------use a linear layout manager-----------------------------------------------------------------------------
                                        RecyclerView.LayoutManager recyclerViewLayoutManager7 = new LinearLayoutManager(getActivity()
                                                .getApplicationContext());
                                        recyclerView.setLayoutManager(recyclerViewLayoutManager7);
                                        // --------------------------Divider lines between each rows -------------------------------------------------------------------------------------------------
                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

                                        // --------------------------Item animations-------------------------------------------------------------------------------------------------------
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                                        recyclerView.setAdapter(mAdapter);
                                        // --------------------------Adding touch Listeners-------------------------------------------------------------------------------------------------------
                                        recyclerView.addOnItemTouchListener(
                                                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

                                                    @Override
                                                    public void onItemClick(View view, int position) {
                                                        // getChildAdapterPosition gives -1
                                                        // (RecyclerView.NO_POSITION) for a row not yet bound
                                                        // or being removed, so such taps, and any index past
                                                        // the current list, are ignored.
                                                        if (position < 0 || position >= tasks.size()) {
                                                            return;
                                                        }
                                                        LeaveTask task = tasks.get(position);
                                                        Fragment fragment = null;

                                                        // A new details fragment is made for each tap; it
                                                        // gets the task through its arguments bundle.
                                                        fragment = new MyTaskTRLeaveApprovalSubmit();
                                                        if (task != null) {
                                                            bundle.putSerializable("task", task);
                                                        }


                                                        fragment.setArguments(bundle);
                                                        FragmentManager fragmentManager4 = getFragmentManager();
                                                        FragmentTransaction fragmentTransaction4 = fragmentManager4.beginTransaction();
                                                        fragmentTransaction4.replace(R.id.container, fragment);
                                                        // Adding to the back stack lets the back button
                                                        // return to this list.
                                                        fragmentTransaction4.addToBackStack("task_details");
                                                        fragmentTransaction4.commit();


                                                }
                                        }));

                                        // A new adapter wraps the freshly parsed list, so each
                                        // reply replaces the rows rather than adding to them.
                                        mAdapter = new CustomLeaveApprovalTRAdapter(tasks);
                                        recyclerView.setAdapter(mAdapter);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    break;

                                // For a "failed" flag the status text of the reply is shown as the
                                // alert message.
                                case "failed":
                                    // --------------------------Code for LOADER------------------------------
                                    GeneralFunctions.hideLoader(progressDialog);
                                    // --------------------------Show the failure message as an alert ----------------------------
                                    String msg = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), msg);
                                    break;

                                case "unauthorized":
                                    // --------------------------Code for LOADER------------------------------
                                    GeneralFunctions.hideLoader(progressDialog);

                                    // --------------------------In-Valid User , So show an exception.  ----------------------------
                                    GeneralFunctions.showException(view,"INVALID_USER", getActivity());
                                    break;
                            }

                        } catch (Exception e) {
                        }
                    }// Response
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            String auth = null;
                            String status = null;
                            String json = null;

                            // With no network response, as on a timeout or lost connection, there
                            // is no body to read, so only the loader is hidden.
                            if (error.networkResponse == null) {
                                GeneralFunctions.hideLoader(progressDialog);
                                return;
                            }
                            // The raw error body is decoded as UTF-8 before the same auth and
                            // status helpers used for success replies are applied to it.
                            json = new String(error.networkResponse.data, "utf-8");
                            auth = GeneralFunctions.isAuthenticated(json);
                            // An auth failure ends the handling before the NORECORDS check, so a
                            // body that matches both triggers one exception.
                            if (auth.equalsIgnoreCase("failed")) {
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view,"INVALID_USER", getActivity());
                                return;
                            }
                            // ------------------NORecords---------------------------------------------------

                            status = GeneralFunctions.getResponseStatus(json);

                            // Only NORECORDS gets a screen here; other error statuses just leave
                            // the loader as it is.
                            if (status
                                    .equalsIgnoreCase("NORECORDS")) {
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view,"NO_RECORDS", getActivity());
                            }


                        } catch (Exception e) {

                        }

                    }// Error

                }) {

            // Volley calls this when it builds the POST body, sending these pairs form-encoded;
            // the values are the finals captured above.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("userid", userid);
                params.put("username", username);
                params.put("passwd", passwd);
                params.put("expirydate", expirydate);
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", param3);
                params.put("paramN", paramN);
                params.put("version",action_type);

                return params;
            }

        };
// -------------------------Setting Timeout Policy ---------------------------- //
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
// --------------------Adding Parameter to the Request Queue and its Execution------------------- //
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(myReq);

// ------------------------------Code for LOADER------------------------------ //
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnRetry:
                    // Detaching and attaching the same fragment tears down and rebuilds its view,
                    // so onCreateView runs again and repeats the network check and the request.
                    getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                    break;
            }
        } catch (Exception exp) {
        }
    }
    /**
     * Turns single taps on RecyclerView rows into onItemClick calls with the tapped child view and
     * its adapter position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);

        }

        GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final OnItemClickListener listener) {
            mListener = listener;
            // The detector reports true only when a single tap is lifted, so drags and flings
            // never count as clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

            });
        }

        /**
         * Every event is fed to the gesture detector, but only one that finishes a single tap over
         * a child reaches the listener.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {

            View childView = view.findChildViewUnder(e.getX(), e.getY());

            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            // Returning false never claims the touch, so scrolling and the child views' own
            // handlers still get every event.
            return false;
        }

        /**
         * Left empty because onInterceptTouchEvent never returns true, so no event is routed here.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }
}
