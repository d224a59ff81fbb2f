/*
 * Shows the notified holidays awaiting approval and opens a detail screen for the one tapped. When
 * the view is created, the network is up and a user is logged in, prepareHolidayApprovalList posts
 * the session's credentials and device details through Volley and shows a progress dialog. The
 * response listener parses the "result" array into holidays, binds it to the RecyclerView and
 * shows either the list or a no-records message. RecyclerItemClickListener turns single taps on
 * rows into onItemClick calls, which replace the container with HolidaysTRApprovalFragment
 * carrying the chosen Holiday. The retry button rebuilds the view, so the whole request runs
 * again.
 */
package com.ixrano.mpowerhr.fragments.TR.holiday_tr;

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
import com.ixrano.mpowerhr.objects.Holiday;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the views, the progress dialog and the parsed list across an asynchronous request; the
 * response callback writes holidays, recyclerView and mAdapter after onCreateView has already
 * returned.
 */
public class HolidaysTRApprovalListFragment extends Fragment implements View.OnClickListener {
    /**
     * Replaced, not appended to, by each successful response; the click handler reads this field
     * at tap time rather than a copy.
     */
    public ArrayList<Holiday> holidays = new ArrayList<>();
    public RecyclerView recyclerView;
    public HolidaysTRApprovalListAdapter mAdapter;
    /**
     * Null until the first request is built in prepareHolidayApprovalList; a response listener or
     * onDestroyView dismisses it.
     */
    public ProgressDialog progressDialog = null;
    public TextView txtNoRecords;
    public LinearLayout layoutRecyclerView;

    /**
     * Holds the raw "result" array from the last successful response after it has been parsed into
     * holidays.
     */
    public JSONArray holidaysJsonArray = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here stops the dialog from outliving its view when a request is still in
        // flight as the fragment is torn down or rebuilt by the retry button.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Notified Holiday Approval List");
        final View view = inflater.inflate(R.layout.fragment_holidays_t_r_approval_list, container, false);
        txtNoRecords = (TextView) view.findViewById(R.id.txtNoRecords);
        layoutRecyclerView = (LinearLayout) view.findViewById(R.id.layoutRecyclerView);
        final MySession session = new MySession(getActivity().getApplicationContext());
        // Any exception in this block is swallowed, so a failure such as a missing header view
        // still lets the inflated view be returned.
        try {
            String loggedInUser = session.getLoggedInUser();

            Button btnSubmit = (Button) view.findViewById(R.id.btnRetry);
            if (btnSubmit != null) {
                btnSubmit.setOnClickListener(this);
            }

            // With no network only the message is shown and no request is made; with no logged-in
            // user nothing is requested, and the list stays unpopulated.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            } else {
                // Checking if Logged in user is already Set.
                if (loggedInUser != null) {
                    prepareHolidayApprovalList(view);
                }
            }
            TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            txtHeader.setText(getResources().getString(R.string.holidays_approval_list));
        } catch (Exception ex) {
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnRetry) {
            // Detaching and re-attaching the same instance destroys and recreates its view, so
            // onCreateView runs again and, if the network is back, sends a fresh request.
            getFragmentManager().beginTransaction().detach(HolidaysTRApprovalListFragment.this).attach(HolidaysTRApprovalListFragment.this).commit();
        }
    }

    private void prepareHolidayApprovalList(final View view) {
        final LinearLayout ltMainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        // API 21 and above get the themed dialog; lower levels use the default style.
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        MySession session = new MySession(getActivity().getApplicationContext());




        // These values are read once and captured by getParams below, so session changes made
        // after this point do not alter this request.
        final String username = session.getUserName();
        final String userId = session.getUniqueId();
        final String passwd = session.getPassword();
        final String expiryDate = session.getPasswordExpiryDate();
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2 = GeneralFunctions.getDeviceId(getActivity());
        // paramN is the SHA-2 hash of the unique id after aes_decrypt, while userid sends the
        // stored value unchanged.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        // Fetch the holiday approval list using the session credentials
        String url = "https://m.api.example/index.php/api/Nhw_tr/approval_list";
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String status;
                try {
                    // The lower-cased authentication word is matched against three cases; any
                    // other value falls through the switch and no branch runs.
                    status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                    switch (status) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            // A response_status found in Config.EXCEPTTIONS is shown as an
                            // upper-cased error instead of parsing the body, yet the main
                            // container is still made visible further down.
                            String response_status = GeneralFunctions.getResponseStatus(response);
                            // check if the response_status is found in error codes
                            if (Config.EXCEPTTIONS.contains(response_status)) {
                                GeneralFunctions.showException(view, response_status.toUpperCase(), getActivity());
                            } else {
                                JSONObject Jobject = new JSONObject(response);
                                // getJSONArray throws if "result" is absent; the outer catch then
                                // ends the handler with the loader already hidden and
                                // ltMainContainer left as it was.
                                holidaysJsonArray = Jobject.getJSONArray("result");

                                // Parsing json result to get it into list Holidays.
                                holidays = Holiday.fromJson(holidaysJsonArray);

                                recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                // Exactly one of the list and the no-records text ends up visible:
                                // zero holidays shows txtNoRecords, one or more shows
                                // layoutRecyclerView.
                                if(holidays.size()>0)
                                {
                                    layoutRecyclerView.setVisibility(View.VISIBLE);
                                    txtNoRecords.setVisibility(View.GONE);
                                }else{
                                    layoutRecyclerView.setVisibility(View.GONE);
                                    txtNoRecords.setVisibility(View.VISIBLE);
                                }
                                mAdapter = new HolidaysTRApprovalListAdapter(holidays, getActivity());

                                // Fixed size tells RecyclerView that item changes never alter its
                                // own bounds, so it can skip relaying itself out.
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(mLayoutManager);

                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);

                                // One Bundle is shared by every tap on this list, so each tap
                                // overwrites its "holidayHistory" entry before the Bundle is set
                                // on the new fragment.
                                final Bundle args = new Bundle();
                                // Item click event for RecyclerView
                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View childView, int position) {
                                        // getChildAdapterPosition gives -1 for a row without a
                                        // bound position, and holidays may have been replaced, so
                                        // out-of-range positions are ignored.
                                        if (position < 0 || position >= holidays.size()) {
                                            return;
                                        }
                                        Holiday holidayItem = holidays.get(position);
                                        // Show holiday Approval_details page with selected holiday item
                                        android.support.v4.app.Fragment newFragment = new HolidaysTRApprovalFragment();
                                        FragmentManager fm = getActivity().getSupportFragmentManager();
                                        FragmentTransaction ft = fm.beginTransaction();
                                        // Popping everything up to and including the
                                        // "holidaysList" entry before adding a new one under that
                                        // name means repeated taps leave a single entry with that
                                        // name on the back stack.
                                        fm.popBackStack("holidaysList", android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                        // adding the holiday item to fragment arguments
                                        if (null != holidayItem) {
                                            args.putSerializable("holidayHistory", holidayItem);
                                        }

                                        // Set Arguments to Next fragment
                                        newFragment.setArguments(args);

                                        ft.replace(R.id.container, newFragment);
                                        ft.addToBackStack("holidaysList");
                                        ft.commit();
                                    }
                                }));


                            }
                            // Runs after both the listed-error and parsed branches; mAdapter stays
                            // null until a response has been parsed.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            // show the list view
                            ltMainContainer.setVisibility(View.VISIBLE);
                            break;
                        // A failed check shows the server's status in an alert, while unauthorized
                        // shows INVALID_USER through showException; neither makes the main
                        // container visible.
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            // No declaration is needed because all cases of a switch share one
                            // scope with the success branch; the value is read fresh from this
                            // response.
                            response_status = GeneralFunctions.getResponseStatus(response);
                            GeneralFunctions.showAlert(getActivity(), response_status);
                            break;
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                    }
                } catch (Exception ex) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The error body is decoded as UTF-8. A "failed" authentication shows
                    // INVALID_USER and stops; otherwise a listed response status is shown.
                    GeneralFunctions.hideLoader(progressDialog);
                    // A null networkResponse means no HTTP reply arrived, as with a timeout under
                    // the zero-retry policy, so it is reported as lost connectivity.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    String authenticated = GeneralFunctions.isAuthenticated(responseBody);
                    if (authenticated.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }

                    // A status not in Config.EXCEPTTIONS shows nothing beyond hiding the loader.
                    String response_status = GeneralFunctions.getResponseStatus(responseBody);
                    if (Config.EXCEPTTIONS.contains(response_status)) {
                        GeneralFunctions.showException(view, response_status.toUpperCase(), getActivity());
                    }
                } catch (Exception ex) {
                }
            }

        }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userId);
                params.put("username", username);
                params.put("passwd", passwd);
                params.put("expirydate", expiryDate);
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", "5");
                params.put("paramN", paramN);
                params.put("version", "5");
                params.put("platform", "ANDROID");
                return params;
            }
        };
        // A 30000 ms timeout with zero retries, so a slow server fails once after 30 seconds and
        // the backoff multiplier is never applied.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        // Showing the loader after queuing is fine because Volley delivers results on the main
        // thread, so no listener can run before this call returns.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }
    /**
     * This class listens for touch events fired on recycler listview.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        // ItemClickListener class listens for tapup event when list item touches
        public interface OnItemClickListener {
            /**
             * position is an adapter position and can be -1 when the touched row has no bound
             * position yet.
             */
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Because onSingleTapUp returns true, gestureDetector.onTouchEvent reports true for
            // the up event that ends a tap, while scroll and fling movements report false and
            // never count as clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // The row under the touch point is looked up first; a touch on empty space yields null
            // and produces no click.
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            }
            // Returning false never claims the gesture, so RecyclerView keeps scrolling normally
            // and onTouchEvent below is not called for this listener.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

    }
}
