/*
 * Loads and lists one employee's on-call history. onCreateView reads the "EmployeeId" argument
 * and, when the network is up, loadOnCallHistory posts session credentials and device details
 * through the shared Volley queue. A successful reply's "result"."on_call_histroy_list" array is
 * parsed into models, the list or an empty-state label is shown, and the RecyclerView is wired so
 * a tap opens a details fragment with the tapped model. The floating button swaps in a new-on-call
 * form for the same employee, and Retry rebuilds the view. progressDialog is shared by the request
 * setup, every response branch and onDestroyView.
 */
package com.ixrano.mpowerhr.fragments.TR.Oncall_tr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnCallHistoryFragment extends Fragment implements View.OnClickListener{
    public RecyclerView recyclerView;
    public OnCallHistoryAdapter mAdapter;
    /**
     * Created anew on each loadOnCallHistory call; each response branch hides it, and
     * onDestroyView dismisses it if it is still showing.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Replaced as a whole by a successful response; the item-click listener reads this field at
     * tap time, so its bounds check always uses the current size.
     */
    public ArrayList<OncallDetailsModel> oncallDetailsModelArrayList = new ArrayList<OncallDetailsModel>();
    public FloatingActionButton fabAddNewOnCall;
    public LinearLayout layoutOnCallHistoryRecyclerView;
    public TextView txtNoOnCallHistoryRecords;
    /**
     * Sent as "employee_id" and passed on to NewOnCallFragment; keeps its initial value when no
     * arguments bundle is set.
     */
    public String employeeId = "";

    public OnCallHistoryFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof Activity){
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // A dialog still up when the view is torn down, for example by Retry's detach, is
        // dismissed here so it does not stay on screen over the next view.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        this.getActivity().setTitle(this.getResources().getString(R.string.oncall_history));
        View rootView = inflater.inflate(R.layout.fragment_on_call_history, container, false);

        layoutOnCallHistoryRecyclerView = (LinearLayout) rootView.findViewById(R.id.layoutOnCallHistoryRecyclerView);
        txtNoOnCallHistoryRecords = (TextView) rootView.findViewById(R.id.txtNoOnCallHistoryRecords);

        fabAddNewOnCall = (FloatingActionButton) rootView.findViewById(R.id.fabAddNewOnCall);

        final Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
        Bundle bundle = getArguments();

        if (bundle != null) {
            // Bundle.getString returns null for a missing key, so a bundle without "EmployeeId"
            // sets employeeId to null.
            employeeId = bundle.getString("EmployeeId");
        }
        if (btnRetry != null) {
            btnRetry.setOnClickListener(this);
        }
        // Without a connection no request is sent and no dialog is created; only the exception
        // view shows, and Retry is the way to try again.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
        } else {
            loadOnCallHistory(rootView);
        }

        fabAddNewOnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                Fragment fragment = null;
                String tag = null;
                fragment = new NewOnCallFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                bundle.putString("EmployeeId", employeeId);
                fragment.setArguments(bundle);
                ft.replace(R.id.container, fragment, tag);
                // popBackStack is asynchronous, so the pop is queued and runs ahead of this
                // transaction's commit; the form's replace is then recorded as its own back-stack
                // entry.
                getActivity().getSupportFragmentManager().popBackStack();
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Logic for Retry button
        switch (view.getId()) {
            case R.id.btnRetry: {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Detaching and re-attaching the same fragment destroys and recreates its view, so
                // onCreateView runs again, repeating the network check and sending a fresh
                // request.
                ft.detach(OnCallHistoryFragment.this).attach(OnCallHistoryFragment.this).commit();
            }
            break;
        }
    }

    private void loadOnCallHistory(final View rootView) {
        try {
            final LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.ltMainContainer);
            // The themed dialog constructor is used only on API 21 and later.
            if (Build.VERSION.SDK_INT >= 21) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            MySession session = new MySession(getActivity().getApplicationContext());
            final String userName = session.getUserName();
            final String uniqueId = session.getUniqueId();
            final String password = session.getPassword();
            final String passwordExpiryDate = session.getPasswordExpiryDate();
            final String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceID = GeneralFunctions.getDeviceId(getActivity());
            final String androidId = "5";
            // The hash is taken over the decrypted unique id, while "userid" carries the stored
            // value unchanged.
            final String hashCode = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

            // Volley delivers both listeners on the main thread; the POST body comes from
            // getParams below.
            StringRequest mStringRequest = new StringRequest(Request.Method.POST, "https://m.hrservice.example/index.php/api/On_call_tr/on_call_histroy", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject results;
                        // The returned status is lowercased and matched against three cases; any
                        // other value matches no case, so nothing in the switch runs and the
                        // loader is not hidden here.
                        String responseCode = GeneralFunctions.isAuthenticated(response);

                        // Created once per response and captured by the click listener below, so
                        // every tap puts its model into this same bundle.
                        Bundle bundle = new Bundle();

                        switch (responseCode.toLowerCase()) {
                            case "success":

                                GeneralFunctions.hideLoader(progressDialog);
                                String responseStatus = GeneralFunctions.getResponseStatus(response);
                                // A status found in Config.EXCEPTTIONS is shown upper-cased
                                // through the exception view and the list is not parsed.
                                if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                    GeneralFunctions.showException(rootView, responseStatus.toUpperCase(), getActivity());
                                }else {

                                    results = new JSONObject(response);
                                    try {
                                        JSONObject resultObj = null;
                                        resultObj = results.getJSONObject("result");
                                        JSONArray resultData = null;
                                        resultData = resultObj.getJSONArray("on_call_histroy_list");
                                        // The cast throws ClassCastException if fromJson returns
                                        // another List type; that lands in the outer catch, not
                                        // the JSONException handler.
                                        oncallDetailsModelArrayList = (ArrayList<OncallDetailsModel>) OncallDetailsModel.fromJson(resultData);

                                        recyclerView = (RecyclerView) rootView.findViewById(R.id.query_recycler);

                                        // With zero items the list container is hidden and the
                                        // no-records label shown, but the adapter is still
                                        // attached with the empty list.
                                        if(oncallDetailsModelArrayList.size() > 0) {
                                            layoutOnCallHistoryRecyclerView.setVisibility(View.VISIBLE);
                                            txtNoOnCallHistoryRecords.setVisibility(View.GONE);
                                        } else {
                                            layoutOnCallHistoryRecyclerView.setVisibility(View.GONE);
                                            txtNoOnCallHistoryRecords.setVisibility(View.VISIBLE);
                                        }

                                        mAdapter = new OnCallHistoryAdapter(oncallDetailsModelArrayList);
                                        recyclerView.setHasFixedSize(true);

                                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);

                                        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {

                                                // getChildAdapterPosition returns
                                                // RecyclerView.NO_POSITION (-1) for a child with no
                                                // adapter position, such as one being removed; the
                                                // lower bound drops that case.
                                                if (position < 0 || position >= oncallDetailsModelArrayList.size()) {
                                                    return;
                                                }
                                                OncallDetailsModel oncallDetailsModel = oncallDetailsModelArrayList.get(position);
                                                Fragment fragment = null;
                                                String tag = null;
                                                fragment = new OnCallDetailsFragment();
                                                // A null model opens the details fragment with no
                                                // "OnCallDetails" entry in its arguments.
                                                if (oncallDetailsModel != null) {

                                                    bundle.putSerializable("OnCallDetails", oncallDetailsModel);
                                                }
                                                fragment.setArguments(bundle);
                                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                                ft.replace(R.id.container, fragment, tag);
                                                ft.addToBackStack(null);
                                                ft.commit();
                                            }
                                        }));
                                    } catch (JSONException e) {
                                        GeneralFunctions.showAlert(getActivity(), e.getMessage());
                                    }
                                    // mAdapter keeps whatever an earlier response assigned, so
                                    // after a JSONException this notifies that older adapter, or
                                    // is skipped if none was ever made.
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }

                                // Runs on both success paths, the exception-status one and the
                                // list one; "failed" and "unauthorized" leave the container's
                                // visibility as laid out.
                                mainLayout.setVisibility(View.VISIBLE);

                                break;

                            // Unlike the error listener, "failed" here shows the response status
                            // text in an alert rather than the exception view.
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String responseMessage = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), responseMessage);
                                break;
                            case "unauthorized": {
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                            }
                            break;
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or updating views hides the loader; the
                        // alert is skipped once the fragment is detached, since getActivity is
                        // then null.
                        GeneralFunctions.hideLoader(progressDialog);
                        if (getActivity() != null) {
                            GeneralFunctions.showAlert(getActivity(), e.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        String body;
                        String responseCode = "UTF-8";
                        GeneralFunctions.hideLoader(progressDialog);
                        // No networkResponse means no HTTP reply arrived, as on a timeout or lost
                        // connection, and it is reported as no internet.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body's bytes are decoded as UTF-8 so the same status helpers
                        // as the success path can read it.
                        body = new String(error.networkResponse.data,responseCode);
                        String responseStatus = GeneralFunctions.isAuthenticated(body);
                        // In the error path "failed" maps to the INVALID_USER exception view; a
                        // status outside Config.EXCEPTTIONS shows nothing at all.
                        if (responseStatus.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                            return;
                        }
                        String responseMessage = GeneralFunctions.getResponseStatus(body);
                        if (Config.EXCEPTTIONS.contains(responseMessage)) {
                            GeneralFunctions.showException(rootView, responseMessage.toUpperCase(), getActivity());
                        }

                    } catch (Exception e) {
                        if (getActivity() != null) {
                            GeneralFunctions.showAlert(getActivity(), e.getMessage());
                        }
                    }

                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("userid", uniqueId);
                    map.put("username", userName);
                    map.put("passwd", password);
                    map.put("expirydate", passwordExpiryDate);
                    map.put("param1", ipAddress);
                    map.put("param2", deviceID);
                    map.put("param3", androidId);
                    map.put("paramN", hashCode);
                    map.put("version", "5");
                    map.put("platform", "ANDROID");
                    map.put("employee_id", employeeId);
                    return map;
                }
            };

            // 30000 ms timeout with 0 retries: one attempt, and with no reply after 30 seconds
            // Volley calls onErrorResponse with no networkResponse.
            mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(mStringRequest);

            /*
             * Show loader
             */
            GeneralFunctions.showLoader(rootView, progressDialog, getActivity());
        } catch (Exception e) {
            // Catches failures while building or queueing the request; the alert needs an attached
            // activity.
            if (getActivity() != null) {
                GeneralFunctions.showAlert(getActivity(), e.getMessage());
            }
        }
    }

    /**
     * Turns a single tap on a RecyclerView child into an item callback with that child's adapter
     * position, without taking the touch stream away from the RecyclerView.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Returning true from onSingleTapUp makes gestureDetector.onTouchEvent report true on
            // the up event that completes a tap, which is what triggers the callback.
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
            // All three conditions must hold: a child lies under the touch point, a listener is
            // set, and the event completes a single tap.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never intercepts, so the RecyclerView keeps scrolling normally and
            // onTouchEvent below is never routed here.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallow) {

        }
    }

}
