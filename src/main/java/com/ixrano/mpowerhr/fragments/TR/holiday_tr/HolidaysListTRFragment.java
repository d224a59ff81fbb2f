/*
 * Shows the notified-holiday list. onCreateView checks connectivity and the logged-in user, then
 * prepareHolidayList posts session credentials and device details through Volley and shows a
 * loader. On success the "result" JSON array is kept and parsed into Holiday objects, which fill a
 * RecyclerView through HolidayListTRAdapter. Tapping a row whose action is not NOACTION reads that
 * row's compensation ranges from the same JSON array by position and opens NotifiedHolidayFragment
 * with both. Failures appear as alerts or exception screens, and the retry button reruns the whole
 * flow by detaching and reattaching the fragment.
 */
package com.ixrano.mpowerhr.fragments.TR.holiday_tr;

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
import com.ixrano.mpowerhr.objects.GeneralList;
import com.ixrano.mpowerhr.objects.Holiday;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */

public class HolidaysListTRFragment extends Fragment implements View.OnClickListener {

    /**
     * Replaced on each successful response; index i matches index i of holidaysJsonArray, which
     * the tap handler relies on.
     */
    public ArrayList<Holiday> holidays = new ArrayList<Holiday>();
    public HolidayListTRAdapter mAdapter;
    public RecyclerView recyclerView;
    public ProgressDialog progressDialog = null;
    /**
     * Raw "result" array, kept so a tap can read the compensation_ranges of the same position.
     */
    public JSONArray holidaysJsonArray = null;
    /**
     * Rebuilt on every tap and passed to the next fragment.
     */
    public ArrayList<GeneralList> compensationRangeList = new ArrayList<>();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    /**
     * Builds and enqueues the list request; the response and error listeners close over view to
     * find the list, the container and the exception screen.
     */
    private void prepareHolidayList(final View view) {

        final LinearLayout ltMainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);


        // Lollipop and later get the themed dialog; older versions use the default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        // Session and device values are read once here into finals, so getParams sends the values
        // from when the request was built.
        final MySession session = new MySession(getActivity().getApplicationContext());
        final String employeeName = session.getUserName();
        final String employeeNo = session.getUniqueId();
        final String password = session.getPassword();
        final String expiryDate = session.getPasswordExpiryDate();
        final String ip_address = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String device_id = GeneralFunctions.getDeviceId(getActivity());
        // Derived from the session's unique id through two GeneralFunctions helpers and sent as
        // paramN.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://hr-portal.example/index.php/api/Nhw_tr/nhw_list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Branches on the auth result in lower case; each handled branch hides
                            // the loader first.
                            switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String status = GeneralFunctions.getResponseStatus(response);
                                    // Statuses listed in Config.EXCEPTTIONS replace the list with
                                    // an exception screen, and the container is not made visible.
                                    if (Config.EXCEPTTIONS.contains(status)) {
                                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                    } else {
                                    JSONObject termObj = new JSONObject(response);
                                    // Throws if "result" is missing; the outer catch then swallows
                                    // it, after the loader is already hidden.
                                    holidaysJsonArray = termObj.getJSONArray("result");
                                    holidays = Holiday.fromJson(holidaysJsonArray);
                                    // The RecyclerView is configured only once data has arrived,
                                    // so the adapter never sees an empty placeholder list.
                                    recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                    mAdapter = new HolidayListTRAdapter(holidays, getActivity());
                                    recyclerView.setHasFixedSize(true);
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                    recyclerView.setLayoutManager(mLayoutManager);
                                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(mAdapter);
                                    // One Bundle is shared by every tap; each navigation
                                    // overwrites the same two keys.
                                    final Bundle bundle = new Bundle();
                                    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {

                                            // getChildAdapterPosition returns -1 (NO_POSITION) for
                                            // a child with no adapter position, and this guard
                                            // also rejects indexes past the list.
                                            if (position < 0 || position >= holidays.size()) {
                                                return;
                                            }
                                            try {
                                                // position indexes the raw JSON in the same order
                                                // Holiday.fromJson used. If parsing fails here,
                                                // compensationRangeList stays empty for this tap.
                                                compensationRangeList = new ArrayList<>();
                                                JSONObject myOb = holidaysJsonArray.getJSONObject(position);
                                                JSONArray compensation_ranges = myOb.getJSONArray("compensation_ranges");
                                                compensationRangeList = GeneralList.fromJson(compensation_ranges);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            Holiday holiday = holidays.get(position);


                                            // Only rows whose action is not NOACTION navigate,
                                            // matching the rows where the adapter shows the arrow.
                                            if (!holiday.getAction().equalsIgnoreCase("NOACTION")) {
                                                Fragment fragment = new NotifiedHolidayFragment();
                                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                // Pops any earlier entry named "holidaysList" before
                                                // adding a new one under that name, so repeated taps
                                                // do not pile up entries.
                                                fragmentManager.popBackStack("holidaysList", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                if (holiday != null) {
                                                    bundle.putSerializable("holidayHistory", holiday);
                                                    bundle.putSerializable("CompensationRangeList", compensationRangeList);

                                                }
                                                fragment.setArguments(bundle);
                                                // Replaces whatever occupies R.id.container; Back
                                                // returns to this list through the "holidaysList"
                                                // entry.
                                                fragmentTransaction.replace(R.id.container, fragment);
                                                fragmentTransaction.addToBackStack("holidaysList");
                                                fragmentTransaction.commit();
                                            }

                                        }
                                    }));
                                    mAdapter.notifyDataSetChanged();
                                    // The main container becomes visible only after a successful,
                                    // non-exception response.
                                    ltMainContainer.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                // The server's status text is shown as an alert message.
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String responseStatus = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), responseStatus);
                                    break;
                                // Shows the invalid-user screen; any other auth value matches no
                                // case.
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            }

                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Only responses with an HTTP status carry networkResponse. Timeouts
                            // and connection errors have none, and show the offline screen.
                            GeneralFunctions.hideLoader(progressDialog);
                            // Only responses with an HTTP status carry networkResponse; timeouts
                            // and connection errors have none, so they show the offline screen.
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            // The error body is decoded as UTF-8 so the same status helpers used
                            // for success can read it.
                            String errorMessage = new String(error.networkResponse.data, "utf-8");
                            // The exception-status check runs only if the auth check did not fail,
                            // so one error triggers at most one screen.
                            if (GeneralFunctions.isAuthenticated(errorMessage).equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                return;
                            }
                            String status = GeneralFunctions.getResponseStatus(errorMessage);
                            if (Config.EXCEPTTIONS.contains(status)) {
                                GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                            }
                        } catch (Exception e) {
                        }
                    }
                }) {
            // Sent as the form body of the POST; every value comes from the finals captured above,
            // apart from the fixed param3, version and platform strings.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", employeeNo);
                params.put("username", employeeName);
                params.put("passwd", password);
                params.put("expirydate", expiryDate);
                params.put("param1", ip_address);
                params.put("param2", device_id);
                params.put("param3", "5");
                params.put("paramN", paramN);
                params.put("version", "5");
                params.put("platform", "ANDROID");
                return params;
            }

        };

        // A 30-second timeout with zero retries, so a single slow response goes straight to the
        // error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

        // Volley delivers responses on the main thread after this method returns, so the loader is
        // shown before any listener can hide it.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());

    }

    public HolidaysListTRFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Sets the activity title; the header text set below is the same string.
        getActivity().setTitle("Notified Holiday");
        View view = inflater.inflate(R.layout.fragment_holidays_list_t_r, container, false);

        MySession session = new MySession(getActivity().getApplicationContext());
        try {

            String loggedInUser = session.getLoggedInUser();
            Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
            // The retry listener is wired only if the inflated layout has the button.
            if (btnRetry != null) btnRetry.setOnClickListener(this);
            // With no network the request is never sent; a null logged-in user also skips it, and
            // no screen change is shown for that case.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            } else if (loggedInUser != null) {
                prepareHolidayList(view);
            }
            TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);

            txtHeader.setText("Notified Holiday");

        } catch (Exception ex) {
        }

        // Makes the root view fill its parent regardless of the container's own parameters.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view when a response is still
        // pending.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Detaching and attaching rebuilds the view, which reruns onCreateView and therefore the
        // network check and the request.
        if (view.getId() == R.id.btnRetry)
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }


    /**
     * Turns single taps on RecyclerView children into item-click callbacks without consuming touch
     * events.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public GestureDetector gestureDetector;
        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true on the up
                    // event of a single tap, which is the only event that triggers a click.
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // findChildViewUnder gives null over gaps between rows, and those touches are ignored.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Always false, so the RecyclerView keeps handling scrolls and flings itself.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }
    }
}
