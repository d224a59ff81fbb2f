/*
 * Lists the signed-in user's shift history and offers a button that opens MyShiftChangeFragment.
 * onCreateView checks connectivity and the logged-in user, then calls prepareShiftList.
 * prepareShiftList reads the session once, posts it with device details to the shift history
 * endpoint and shows a loader. A successful reply is parsed into ShiftItem objects and bound to
 * the recycler view through CustomShiftListAdapter, and ltMainContainer is made visible; failures
 * and listed exception statuses are reported instead. progressDialog is shared between the request
 * callbacks and onDestroyView, and RecyclerItemClickListener turns single taps on rows into an
 * item callback, here an empty one.
 */
package com.ixrano.mpowerhr.fragments.TR.shift_tr;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomShiftListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.ShiftItem;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShiftDashboard extends Fragment {

    /**
     * Rows of the last parsed reply; the list is replaced whole, not appended to, each time a
     * success reply is parsed.
     */
    public ArrayList<ShiftItem> shiftItems = new ArrayList<ShiftItem>();
    /**
     * Loader for the history request, recreated on every prepareShiftList call and closed by the
     * callbacks or onDestroyView.
     */
    public ProgressDialog progressDialog = null;
    public RecyclerView recyclerView;
    /**
     * Adapter over shiftItems, created only when a success reply with a non-exception status is
     * parsed; it stays null until then.
     */
    public CustomShiftListAdapter mAdapter;

    /**
     * Reads everything the request needs from the session and the device up front into final
     * locals. getParams, which Volley runs later, therefore sends the values from the time of this
     * call.
     */
    private void prepareShiftList(View view) {
        final View vw = view;
        // Container that is made visible only on a success result; it is looked up here so the
        // listener can reach it.
        final LinearLayout ltMainContainer = (LinearLayout) vw.findViewById(R.id.ltMainContainer);
        if (android.os.Build.VERSION.SDK_INT >= 21)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());

        MySession sessionTemp = new MySession(getActivity().getApplicationContext());

        final String username = sessionTemp.getUserName();
        final String userid = sessionTemp.getUniqueId();
        final String passwd = sessionTemp.getPassword();
        final String expirydate = sessionTemp.getPasswordExpiryDate();
        // The device's IP address and device id go to the server as param1 and param2.
        final String ipaddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceid = GeneralFunctions.getDeviceId(getActivity());

        // aeskey is the aes_decrypt result for the stored unique id; only its SHA-2 hash is sent,
        // as paramN.
        final String aeskey = GeneralFunctions.aes_decrypt(sessionTemp.getUniqueId());
        final String paramN = GeneralFunctions.getSha2Hash(aeskey);

        Request<String> submitStartRequest = new StringRequest(Request.Method.POST,
                "https://m.hrportal.example/index.php/api/Shift_tr/shift_history",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body's result word picks the branch case-insensitively. An
                            // unlisted word runs no branch, so the loader stays visible and the
                            // container stays hidden.
                            String result_str = GeneralFunctions.isAuthenticated(response);

                            switch (result_str.toLowerCase()) {
                                case "success":
                                    // The loader is hidden before parsing starts, so a JSON error
                                    // caught below still leaves it closed.
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String optionsStatus = GeneralFunctions.getResponseStatus(response);

                                    // A status listed in Config.EXCEPTTIONS is shown upper-cased
                                    // through showException, and the list is not built.
                                    if (Config.EXCEPTTIONS.contains(optionsStatus)) {
                                        GeneralFunctions.showException(vw, optionsStatus.toUpperCase(), getActivity());
                                    } else {
                                        // The rows come from the body's "result" array;
                                        // ShiftItem.fromJson turns that array into the list handed
                                        // to a new adapter.
                                        JSONObject jsonObj = new JSONObject(response);
                                        JSONArray array = jsonObj.getJSONArray("result");

                                        shiftItems = ShiftItem.fromJson(array);
                                        recyclerView = (RecyclerView) vw.findViewById(R.id.recycler_view);
                                        mAdapter = new CustomShiftListAdapter(shiftItems, getActivity());

                                        // The RecyclerView's own size is declared independent of
                                        // its adapter contents, so content changes need not
                                        // trigger a full relayout.
                                        recyclerView.setHasFixedSize(true);

                                        // use a linear layout manager
                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        // The recycler view is configured anew on each successful
                                        // reply, with a vertical divider, the default item
                                        // animator and the new adapter.
                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                        // specify an adapter
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);

                                        // Rows report single taps through
                                        // RecyclerItemClickListener, but the callback given here
                                        // does nothing with them.
                                        recyclerView.addOnItemTouchListener(
                                                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(View view, int position) {
                                                    }
                                                })
                                        );
                                    }
                                    // Runs after both the list and the exception case, and is
                                    // skipped while no adapter has been built yet.
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // Show the LinearLayout (Main Containter)
                                    ltMainContainer.setVisibility(vw.VISIBLE);
                                    break;
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    // On a failed result the server's status text is shown as an
                                    // alert and the container stays hidden.
                                    String failedStatus = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), failedStatus);
                                    break;
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    // An unauthorized result is reported with the fixed
                                    // INVALID_USER key.
                                    GeneralFunctions.showException(vw, "INVALID_USER", getActivity());
                                    break;
                            }
                        } catch (JSONException ex) {
                            // A body without a valid "result" array is reported with the parser's
                            // message; other exceptions in the listener are dropped.
                            GeneralFunctions.showAlert(getActivity(), ex.getMessage());
                        } catch (Exception ex) {}
                    }
                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                try {
                    // The loader is hidden before any check, so the early returns below also clear
                    // it.
                    GeneralFunctions.hideLoader(progressDialog);
                    if (error.networkResponse == null) {
                        // No HTTP reply at all, as on a timeout or a lost connection, is shown
                        // with the no-internet message.
                        GeneralFunctions.showException(vw, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // Error bodies are decoded as UTF-8 and tested like success bodies; a "failed"
                    // result on this path is shown as INVALID_USER.
                    String json = new String(error.networkResponse.data, "utf-8");
                    String result_str = GeneralFunctions.isAuthenticated(json);

                    if (result_str.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(vw, "INVALID_USER", getActivity());
                        return;
                    }
                    String status = GeneralFunctions.getResponseStatus(json);

                    // Other statuses are not reported on this path.
                    if (Config.EXCEPTTIONS.contains(status))
                        GeneralFunctions.showException(vw, status.toUpperCase(), getActivity());

                } catch (Exception ex) {}
            }
        }) {

            // Returns the values captured in prepareShiftList; param3 and version both carry "5".
            @Override
            public Map<String, String> getParams() {
                // Build the request parameters
                Map<String, String> params = new HashMap<>();

                //Add the paramaters
                params.put("userid", userid);
                params.put("username", username);
                params.put("passwd", passwd);
                params.put("expirydate", expirydate);

                //IP Address, DeviceID, App Version
                params.put("param1", ipaddress);
                params.put("param2", deviceid);
                params.put("param3", "5");
                params.put("paramN", paramN);

                params.put("platform", "ANDROID");
                params.put("version", "5");
                return params;
            }

        };

        // 30 second timeout, no retries
        submitStartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(submitStartRequest);
        // The loader is shown after queuing. Callbacks are delivered on the main thread after this
        // returns, so hideLoader sees the dialog shown here.
        GeneralFunctions.showLoader(vw, progressDialog, getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Closes a loader still showing when the view is torn down, so it does not stay on screen
        // after the list is gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Getting the title
        String strTitle = getString(R.string.my_shifts);

        //Setting the title
        getActivity().setTitle(strTitle);
        View view = inflater.inflate(R.layout.fragment_myshift_list, container, false);

        //Get the session
        MySession userSession = new MySession(getActivity().getApplicationContext());

        // The history is requested only when a network is available and getLoggedInUser returns a
        // value. Otherwise the no-internet screen is shown or the list simply stays hidden.
        try {
            //Getting the logged in userid
            String userid = userSession.getLoggedInUser();

            //Check whether the device is connected to the internet
            boolean isConnected = GeneralFunctions.isNetworkAvailable(getActivity());
            if (!isConnected)
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            else {
                if (userid != null)
                    prepareShiftList(view);
            }
            // The header text is set whether or not the request was sent.
            TextView txtHeaderDashBoard = (TextView) view.findViewById(R.id.txtHeader);
            txtHeaderDashBoard.setText(getText(R.string.history));

            // The add button swaps a new MyShiftChangeFragment into R.id.container and puts the
            // swap on the back stack, so Back returns to this list.
            view.findViewById(R.id.btnAddShift).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyShiftChangeFragment newFragment = new MyShiftChangeFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, newFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        } catch (Exception e) {}

        // The returned view fills its parent in both directions.
        view.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Reports single taps on rows through OnItemClickListener without ever consuming the touch
     * stream.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Returning true from onSingleTapUp makes onTouchEvent report true on the up event of
            // a single tap, which is the signal the intercept check waits for.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Finds the row under the touch point; a touch on empty space between or after rows
            // gives null and is ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                // getChildAdapterPosition can return RecyclerView.NO_POSITION when the row's
                // adapter position is not known, and that value is passed on unchanged.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false means no touch is intercepted, so the RecyclerView keeps scrolling
            // and rows still receive their own touches.
            return false;
        }

        /**
         * Never called for this listener, because onInterceptTouchEvent never returns true.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }
    }
}
