/*
 * Shows the signed-in user's pending on-duty requests that await approval, and opens one for
 * review when it is tapped. onCreateView checks the network, then prepareApprovalList posts the
 * session credentials and device details through the shared Volley queue and shows a loader. The
 * success callback parses the "result" array into ondutyTask, fills the RecyclerView and wires a
 * RecyclerItemClickListener that reads that same list to pick the tapped task. The retry button
 * detaches and reattaches the fragment, which runs onCreateView again and so sends a fresh
 * request. The loader dialog is shared by both callbacks and is dismissed in onDestroyView.
 */
package com.ixrano.mpowerhr.fragments.leave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomOndutyApprovalAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Onduty;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOndutyApprovalList extends Fragment implements View.OnClickListener {
    public ViewGroup mContainerView;
    public RecyclerView recyclerView;
    public CustomOndutyApprovalAdapter mAdapter;
    /**
     * Created fresh on each request; both Volley callbacks and onDestroyView close this same
     * instance.
     */
    public ProgressDialog progressDialog = null;
    public Activity act;
    /**
     * Written by the success callback and read by the item-click listener, so a tap maps to the
     * list from the latest reply.
     */
    public ArrayList<Onduty> ondutyTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // A request still in flight would otherwise leave the loader showing after the view is
        // gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (FragmentActivity)act;

        // Keeps the host Activity in act for the network check done in onCreateView.
        if (context instanceof Activity){
            act = (Activity) context;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("My Task");
        super.onCreate(savedInstanceState);
        MySession session = new MySession(getActivity().getApplicationContext());
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_onduty_pending, container, false);
        Button btnRetry = (Button)view.findViewById(R.id.btnRetry);
        if(btnRetry!=null) {
            btnRetry.setOnClickListener(this);
        }
        // With no network no request is sent, and only the error view is shown.
        if (!GeneralFunctions.isNetworkAvailable(act)) {
            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
        } else {
            prepareApprovalList(view);
            LinearLayout ltLeave = (LinearLayout) view.findViewById(R.id.ltLeaveApproval);
            // This runs straight after prepareApprovalList returns, so it overrides the GONE state
            // that method sets before the reply arrives.
            ltLeave.setVisibility(View.VISIBLE);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        return view;
    }

    private void prepareApprovalList(final View view){
        final LinearLayout ltLeave = (LinearLayout) view.findViewById(R.id.ltLeaveApproval);
        // Kept hidden until a successful reply fills the list.
        ltLeave.setVisibility(View.GONE);
        final MySession session = new MySession(getActivity().getApplicationContext());
        final String userName = session.getUserName();
        final String userId = session.getUniqueId();
        final String pwd = session.getPassword();
        String strUniqueId = session.getUniqueId();
        // Only the local copy is decrypted; userId above keeps the stored value, which is what is
        // sent as "userid", while the decrypted value is hashed into paramN.
        strUniqueId = GeneralFunctions.aes_decrypt(strUniqueId);
        final String hashKey = GeneralFunctions.getSha2Hash(strUniqueId);
        final String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String device_id = GeneralFunctions.getDeviceId(getActivity());
        // The themed dialog constructor is used only from Lollipop up; older versions get the
        // default style.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.host.example/index.php/api/OndutygeneralApp/on_duty_approval_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Any status other than success, failed or unauthorized only hides the loader.
                    String status = GeneralFunctions.isAuthenticated(response);
                    // One Bundle is made per reply and reused for every tap on that list.
                    Bundle bundle = new Bundle();
                    switch (status.toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String strResponseStatus = GeneralFunctions.getResponseStatus(response);
                            // Statuses listed in Config.EXCEPTTIONS are shown as an upper-cased
                            // message in place of the list.
                            if (!Config.EXCEPTTIONS.contains(strResponseStatus)) {
                                JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                                ondutyTask = Onduty.fromJson(jsonArray);
                                recyclerView = (RecyclerView) view.findViewById(R.id.leave_recycler);
                                recyclerView.setHasFixedSize(true);

                                RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity().getApplicationContext());
                                recyclerView.setLayoutManager(manager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // getChildAdapterPosition can return a negative position
                                        // for a row that is being removed or rebound, so
                                        // out-of-range positions are ignored.
                                        if (position < 0 || position >= ondutyTask.size()) {
                                            return;
                                        }
                                        Onduty selectedTask = ondutyTask.get(position);
                                        Fragment frag = new MyOndutyApproval();
                                        if (selectedTask != null) {
                                            // The task is passed as a Serializable under
                                            // "ondutyTask"; MyOndutyApproval reads it from its
                                            // arguments.
                                            bundle.putSerializable("ondutyTask", selectedTask);
                                        }
                                        frag.setArguments(bundle);
                                        FragmentManager fragmentManager = getFragmentManager();
                                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                                        transaction.replace(R.id.container, frag);
                                        // Adding to the back stack lets Back return to this list,
                                        // which rebuilds its view and requests the list again.
                                        transaction.addToBackStack("onduty_approval");
                                        transaction.commit();
                                    }
                                }));

                                // The adapter is built from the freshly parsed list and replaces
                                // whatever was set earlier.
                                mAdapter = new CustomOndutyApprovalAdapter(ondutyTask);
                                recyclerView.setAdapter(mAdapter);
                                ltLeave.setVisibility(View.VISIBLE);
                            } else {
                                GeneralFunctions.showException(view, strResponseStatus.toUpperCase(), getActivity());
                            }
                            mAdapter.notifyDataSetChanged();
                            break;
                        case "failed":
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                        default:
                            GeneralFunctions.hideLoader(progressDialog);
                            break;
                    }
                } catch (Exception ex) {
                    GeneralFunctions.hideLoader(progressDialog);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // An error without an HTTP response body hides the loader and shows the
                    // no-internet message.
                    if (error.networkResponse == null) {
                        GeneralFunctions.hideLoader(progressDialog);
                        // networkResponse is null when no HTTP reply arrived, such as on a timeout
                        // or a dropped connection.
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 so it can be run through the same status
                    // checks as a normal reply.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    String status = GeneralFunctions.isAuthenticated(responseBody);
                    // An auth failure ends the handling before the NORECORDS check, so only one
                    // message is shown for one reply.
                    if (status.equalsIgnoreCase("failed")) {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    String strResponseStatus = GeneralFunctions.getResponseStatus(responseBody);
                    if (strResponseStatus.equalsIgnoreCase("NORECORDS")) {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showException(view, "NO_RECORDS", getActivity());
                    }
                } catch (Exception ex) {
                    //no code
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, sending these values as form
                // fields.
                Map<String, String> resultQuery = new HashMap<>();
                resultQuery.put("userid", userId);
                resultQuery.put("username", userName);
                resultQuery.put("passwd", pwd);
                resultQuery.put("expirydate", session.getPasswordExpiryDate());
                resultQuery.put("param1", ipAddress);
                resultQuery.put("param2", device_id);
                resultQuery.put("param3", "5");
                resultQuery.put("paramN", hashKey);
                resultQuery.put("version", "5");
                return resultQuery;
            }
        };
        // on below line we are adding a retry policy for our request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers both callbacks on the main thread after this returns, so the loader
        // below is always shown before either callback can hide it.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btnRetry) {
                FragmentManager fm = getFragmentManager();
                // Detaching and reattaching destroys and recreates the view, which runs
                // onCreateView again and reissues the request.
                fm.beginTransaction().detach(this).attach(this).commit();
            }
        }catch (Exception e){
            //no code
        }
    }

    /**
     * Class represents simple click listener implementation
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Only onSingleTapUp returns true, so the detector reports a tap but not a scroll or a
            // fling.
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
            // The listener fires only when the touch lands on a row, a listener is set, and the
            // detector has recognised a completed single tap.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never takes over the touch stream, so the RecyclerView still scrolls
            // normally.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }

        /**
         * Interface represents listener like OnClickListener
         */
        public interface OnItemClickListener{
            /**
             * position comes from getChildAdapterPosition and may be negative, so implementations
             * should check its range.
             */
            public void onItemClick(View view, int position);
        }

    }
}
