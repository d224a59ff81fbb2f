/*
 * Loads the signed-in user's pending attendance regularization requests from the server, lists
 * them, and opens an approval screen for the one tapped. onAttach stores the host activity, and
 * onCreateView uses it to check the network before calling prepareRegularizationList. That method
 * builds a Volley POST from stored session values, queues it and shows the shared progress dialog.
 * The success or error listener later hides the dialog and either binds the list or shows a
 * message. The retry button detaches and reattaches the fragment, which runs onCreateView and the
 * request again, while onDestroyView dismisses any dialog still showing.
 */
package com.ixrano.mpowerhr.fragments.TR.attendance_tr;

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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Regularization;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TRAttendanceRegularizationListFragment extends Fragment implements View.OnClickListener {
    public RecyclerView recyclerView;
    /**
     * Replaced with a new list on each successful response; the item click handler reads this
     * field when the tap happens, so it always indexes the latest list.
     */
    public ArrayList<Regularization> regularizationTasks;
    public TRAttendanceRegularizationListAdapter mAdapter;
    public TextView txtNoRecords;
    /**
     * Set only in onAttach and only when the context is an Activity; onCreateView passes it to the
     * network check.
     */
    public Activity hostActivity;
    /**
     * Created anew for each request; the response paths hide it and onDestroyView dismisses it if
     * it is still showing.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Builds, queues and tracks the request for pending regularizations; the list container stays
     * hidden until a non-empty result arrives.
     */
    private void prepareRegularizationList(final View view) {
        LinearLayout ltLeaveApproval = (LinearLayout) view.findViewById(R.id.ltLeaveApproval);
        ltLeaveApproval.setVisibility(View.GONE);

        // Session values are read once into finals so getParams sends the values present when the
        // request was built, even if the session changes before Volley asks for them.
        final MySession mySession = new MySession(getActivity().getApplicationContext());
        final String userName = mySession.getUserName();
        final String uniqueId = mySession.getUniqueId();
        final String password = mySession.getPassword();
        final String passwordExpiryDate = mySession.getPasswordExpiryDate();
        // Sent as paramN alongside the plain unique id.
        final String secureDataHash = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2 = GeneralFunctions.getDeviceId(getActivity());
        final LinearLayout ltLeaveApprovaltemp = ltLeaveApproval;

        // Display progress dialog while getting records
        if (Build.VERSION.SDK_INT >= 21) progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else progressDialog = new ProgressDialog(getActivity());
        // getParams, overridden below, supplies the form body for this POST.
        Request sr = new StringRequest(Request.Method.POST, "https://m.hrportal.example/index.php/api/smartApp/pending_regularization",
                new Response.Listener<String>() {
                    // If response is success and passed
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Check is authentication is success
                            String isAuthPassed = GeneralFunctions.isAuthenticated(response);
                            final Bundle bundle = new Bundle();
                            // The auth result is lowercased before matching, so any casing of the
                            // three known values is accepted; any other value matches no case.
                            switch (isAuthPassed.toLowerCase()) {
                                case "success":
                                    // Authorization passed
                                    // Check is it is a valid resoponse
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String isResponseValid = GeneralFunctions.getResponseStatus(response);
                                    // A status found in Config.EXCEPTTIONS is treated as an error
                                    // and shown in upper case instead of parsing the result.
                                    if (Config.EXCEPTTIONS.contains(isResponseValid)) {
                                        // If problem regarding with response
                                        GeneralFunctions.showException(view, isResponseValid.toUpperCase(), getActivity());
                                    } else {
                                        // Success response
                                        JSONObject responseOBJ = new JSONObject(response);
                                        JSONArray jList = responseOBJ.getJSONArray("result");
                                        regularizationTasks = Regularization.fromJson(jList);
                                        // Binding the pending regularizations to a view
                                        recyclerView = (RecyclerView) view.findViewById(R.id.leave_recycler);
                                        // For example, an empty result array gives size 0, which
                                        // hides the list container and shows the no-records text.
                                        if (regularizationTasks.size() > 0) {
                                            ltLeaveApprovaltemp.setVisibility(View.VISIBLE);
                                            txtNoRecords.setVisibility(View.GONE);
                                        } else {
                                            ltLeaveApprovaltemp.setVisibility(View.GONE);
                                            txtNoRecords.setVisibility(View.VISIBLE);
                                        }
                                        recyclerView.setHasFixedSize(true);
                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);
                                        // The click handler only holds the fragment; the list and
                                        // position are read at tap time.
                                        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                // getChildAdapterPosition returns a negative value
                                                // for a child with no adapter position, and the list
                                                // may be shorter than the position, so both cases
                                                // are ignored.
                                                if (position < 0 || position >= regularizationTasks.size()) {
                                                    return;
                                                }
                                                Regularization selectedRegularization = regularizationTasks.get(position);
                                                Fragment frag = new TRAttendanceRegularizationApprovalFragment();
                                                if (selectedRegularization != null) {
                                                    // The same Bundle is reused for every tap from this
                                                    // response; each tap overwrites this key with the
                                                    // newly selected task.
                                                    bundle.putSerializable("regularizationTask", selectedRegularization);
                                                }
                                                frag.setArguments(bundle);
                                                FragmentManager fragmentManager = getFragmentManager();
                                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                                transaction.replace(R.id.container, frag);
                                                // Adding to the back stack lets Back return from the
                                                // approval screen to this list.
                                                transaction.addToBackStack("task_attend_regular");
                                                transaction.commit();

                                            }
                                        }));

                                        // An adapter built on the fresh list replaces the one set
                                        // a few lines above, so the rows shown come from this
                                        // response.
                                        mAdapter = new TRAttendanceRegularizationListAdapter(regularizationTasks);
                                        recyclerView.setAdapter(mAdapter);
                                        ltLeaveApprovaltemp.setVisibility(regularizationTasks.size() > 0 ? View.VISIBLE : View.GONE);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                case "failed":
                                    // Authorization failed
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    break;
                                case "unauthorized":
                                    // Not authorizated
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    break;
                            }
                        } catch (Exception e) {
                            GeneralFunctions.hideLoader(progressDialog);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Volley gives no networkResponse for timeouts or connection failures;
                            // that case hides the loader and shows the no-internet message.
                            if (error.networkResponse == null) {
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            // The error body is decoded as UTF-8 so the same status helpers used
                            // on the success path can read it.
                            String errorContent = new String(error.networkResponse.data, "utf-8");
                            String isAuthPassed = GeneralFunctions.isAuthenticated(errorContent);
                            // Check authentication is or not
                            if (isAuthPassed.equalsIgnoreCase("failed")) {
                                // Not authorizated
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                return;
                            }
                            // The checks run in order and return early, so at most one message is
                            // shown for a body.
                            String feedbackStatus = GeneralFunctions.getResponseStatus(errorContent);
                            // A no-records answer arrives on this error path, so the server
                            // reports it with an error HTTP status. This check is skipped when the
                            // auth check above has already fired, so one body shows one message.
                            if (feedbackStatus.equalsIgnoreCase("NORECORDS")) {
                                // If no pending request found
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "NO_RECORDS", getActivity());
                            }
                        } catch (Exception e) {
                            GeneralFunctions.hideLoader(progressDialog);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Each value comes from the finals captured when the request was built.
                params.put("userid", uniqueId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("expirydate", passwordExpiryDate);
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", "5");
                params.put("paramN", secureDataHash);
                params.put("platform", "ANDROID");
                params.put("version", "5");
                return params;
            }
        };
        // Waits 30,000 ms per attempt and never retries, so the POST is sent only once; the
        // backoff multiplier has no effect with zero retries.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Calling request using singleton class
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sr);
        // Shown after queueing; Volley delivers responses on the main thread later, so this show
        // always runs before any listener hides the dialog.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Dismissing here keeps a showing dialog from outliving the view it was shown over.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            hostActivity = (Activity) activity;
        }
    }

    /**
     * Retry reruns the whole load by detaching and reattaching this fragment, which rebuilds the
     * view through onCreateView and re-checks the network. Any exception from the transaction is
     * swallowed.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnRetry:
                    // Reload the fragment
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.detach(this).attach(this).commit();

                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the title, inflates the layout and wires the retry button if the layout has one. With
     * no network it shows the no-internet message and sends no request.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.attendance_regularize));
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_t_r_attendance_regularization_list, container, false);
        txtNoRecords = (TextView) rootView.findViewById(R.id.txtNoRecords);
        Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
        if (btnRetry != null) {
            btnRetry.setOnClickListener(this);
        }
        // Without a connection the request is skipped entirely, so the loader is never created on
        // that path.
        if (GeneralFunctions.isNetworkAvailable(hostActivity)) {
            prepareRegularizationList(rootView);
        } else {
            // Disaply no inter connection available
            String noInterConnectionError = getString(R.string.no_internet);
            GeneralFunctions.showException(rootView, noInterConnectionError, getActivity());
        }
        // The root view is given match-parent layout params on both axes before it is returned.
        rootView.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Turns a single tap on a RecyclerView child into an item click callback carrying the child
     * view and its adapter position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public OnItemClickListener mListener;

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // The detector reports true only for the up event that ends a single tap, so scrolls
            // and long presses produce no click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Finds the row under the touch point; a touch on empty space gives null and is
            // ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never claims the gesture, so the RecyclerView keeps scrolling and
            // child views still receive their touches.
            return false;
        }

        /**
         * Left empty because onInterceptTouchEvent never returns true, so the RecyclerView never
         * routes later events of the gesture here.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
