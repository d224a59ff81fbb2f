/*
 * Shows a query dashboard: a grid of query categories and a list of the user's queries, both
 * filled from one POST sent through the shared Volley queue. onCreateView checks the network and
 * the logged-in user, then calls prepareQueryList, which builds the request, shows a progress
 * dialog and fills the grid and RecyclerView when the response arrives. Tapping a grid cell opens
 * MyQueryTRFragment for that category, and tapping a list row opens MyQueryTRDetailFragment for
 * that query. The retry button reloads by detaching and reattaching the fragment. Each response
 * replaces the taskGroups and queries fields, and the two click handlers read them later.
 */
package com.ixrano.mpowerhr.fragments.TR.query_tr;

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
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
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
import com.ixrano.mpowerhr.objects.Query;
import com.ixrano.mpowerhr.objects.TaskGroup;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is both the grid's item-click listener and the retry button's click listener, so
 * onItemClick and onClick receive those events directly.
 */
public class MyQueryTRDashboardFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Replaced as a whole by the parsed "category" array; the grid adapter is built from this same
     * list, so onItemClick can index it by grid position.
     */
    public ArrayList<TaskGroup> taskGroups = new ArrayList<>();
    /**
     * Starts empty so the size check and the row-click bounds check still work when the response
     * has no usable "result" array.
     */
    public ArrayList<Query> queries = new ArrayList<Query>();
    public GridView gridView;

    public RecyclerView recyclerView;
    public TRCustomQueryListAdapter mAdapter;
    /**
     * Created anew on each prepareQueryList call, hidden by each response branch, and dismissed in
     * onDestroyView.
     */
    public ProgressDialog progressDialog = null;
    public TextView txtQueryDashboardNoRecords;
    public TRQueryDashboardGridViewAdapter gridviewAdapter;

    public MyQueryTRDashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedinstancestate) {
        super.onActivityCreated(savedinstancestate);

    }

    @Override
    public void onDestroyView() {
        // A request may still be pending when the view goes away, so a dialog still showing is
        // dismissed here rather than left attached to a view that no longer exists.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity;

        if (context instanceof Activity) {
            activity = (Activity)context;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRetry:
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction2 = fm.beginTransaction();
                // Detaching and then attaching in one transaction destroys and rebuilds the view,
                // so onCreateView runs again and sends a fresh request; the fields keep their old
                // values until the new response replaces them.
                fragmentTransaction2.detach(this);
                fragmentTransaction2.attach(this);
                fragmentTransaction2.commit();
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("MyQuery");
        View v =  inflater.inflate(R.layout.fragment_myquery_dashboard, container, false);
        MySession mySession;

        txtQueryDashboardNoRecords = (TextView) v.findViewById(R.id.txtQueryDashboardNoRecords);

        // Any exception during setup is swallowed and the inflated view is still returned, so the
        // screen appears without data.
        try {
            mySession = new MySession(getActivity().getApplicationContext());
            String userName = mySession.getLoggedInUser();

            Button btnRetry = (Button) v.findViewById(R.id.btnRetry);
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }
            // When offline, only the no-internet message is shown and no request is made; the
            // retry button can reload once a connection is back.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
            } else {
                // The list is loaded only when the session reports a logged-in user.
                if (userName != null) {
                    prepareQueryList(v);
                }
            }
        } catch (Exception ignored) {
        }

        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    /**
     * Needs the inflated fragment view, because it looks up the containers and the grid inside it.
     * The request is asynchronous, so this returns right after queueing it and showing the loader;
     * the views are filled later in the response callback.
     */
    private void prepareQueryList(final View v) {

        MySession mySession;
        String userId;
        String userName;
        String password;
        String expiryDate;
        LinearLayout ltMainLayout;
        LinearLayout ltQueryRecyclerView;

        try {
            ltMainLayout = (LinearLayout) v.findViewById(R.id.ltMainContainer);
            ltQueryRecyclerView = (LinearLayout) v.findViewById(R.id.queryRecyclerView);
            // The themed dialog is used only from Lollipop on; older devices get the default
            // style.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            mySession = new MySession(getActivity().getApplicationContext());
            userName = mySession.getUserName();
            userId = mySession.getUniqueId();
            password = mySession.getPassword();
            expiryDate = mySession.getPasswordExpiryDate();

            // These values are computed once here and captured by getParams below, which Volley
            // calls when it builds the request body.
            String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            String param2 = GeneralFunctions.getDeviceId(getActivity());
            String param3 = "5";
            String uniqueId = mySession.getUniqueId();
            // paramN is the SHA-2 hash of the decrypted unique id.
            String paramFinal = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(uniqueId));

            // The listener is set before the request, so grid taps reach onItemClick as soon as
            // the adapter is filled.
            gridView = (GridView) v.findViewById(R.id.gridQueryDashboard);
            gridView.setOnItemClickListener(this);

            StringRequest reasonListArrayRequest = new StringRequest(Request.Method.POST, "https://m.portal.example/index.php/api/PhrQuery/queryview",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            try {

                                String result = "";
                                result = GeneralFunctions.isAuthenticated(response);
                                // One bundle is created per response and reused by every row
                                // click, so each tap overwrites the same "query" and
                                // "categoryCode" keys.
                                Bundle bundle = new Bundle();

                                // Only "success", "failed" and "unauthorized" are handled; any
                                // other result does nothing.
                                switch (result.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);

                                        String status = GeneralFunctions.getResponseStatus(response);
                                        // An authenticated response can still carry an error
                                        // status; statuses listed in Config.EXCEPTTIONS are shown
                                        // upper-cased instead of any data.
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.showException(v, status.toUpperCase(), getActivity());
                                        } else {
                                            final JSONObject responseObj = new JSONObject(response);

                                            // A missing "category" array throws a JSONException to
                                            // the outer catch, which skips everything below,
                                            // including making the main layout visible.
                                            JSONArray categories = responseObj.getJSONArray("category");
                                            taskGroups = TaskGroup.fromJson(categories);

                                            gridviewAdapter = new TRQueryDashboardGridViewAdapter(getActivity(), R.layout.fragment_leave_task_grid_row, taskGroups);
                                            gridView.setAdapter(gridviewAdapter);

                                            // "result" is read on its own, so a missing array
                                            // keeps queries as it was (empty on the first load)
                                            // and the no-records text is shown.
                                            try {

                                                JSONArray queryArray = responseObj.getJSONArray("result");
                                                queries = Query.fromJson(queryArray);

                                            } catch (JSONException ex) {
                                            }

                                            recyclerView = (RecyclerView) v.findViewById(R.id.query_recycler);

                                            // For example, 3 parsed queries show the list and hide
                                            // the text; 0 hide the list and show the text.
                                            if (queries.size() > 0){
                                                ltQueryRecyclerView.setVisibility(View.VISIBLE);
                                                txtQueryDashboardNoRecords.setVisibility(View.GONE);
                                            }else {
                                                ltQueryRecyclerView.setVisibility(View.GONE);
                                                txtQueryDashboardNoRecords.setVisibility(View.VISIBLE);
                                            }

                                            mAdapter = new TRCustomQueryListAdapter(queries);
                                            recyclerView.setHasFixedSize(true);
                                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                            recyclerView.setLayoutManager(mLayoutManager);
                                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            recyclerView.setAdapter(mAdapter);
                                            // Row taps arrive through RecyclerItemClickListener,
                                            // which reports the tapped child and its adapter
                                            // position.
                                            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                                                                      @Override
                                                                                      public void onItemClick(View v, int position) {
                                                                                          // getChildAdapterPosition returns
                                                                                          // RecyclerView.NO_POSITION (-1) for a child that is
                                                                                          // not bound to an adapter position, so such taps,
                                                                                          // and any past the end of the list, are dropped.
                                                                                          if (position < 0 || position >= queries.size()) {
                                                                                              return;
                                                                                          }
                                                                                          Query query = queries.get(position);

                                                                                          Fragment queryTRDetailFragment = new MyQueryTRDetailFragment();

                                                                                          // A null entry still opens the detail fragment, with
                                                                                          // whatever the shared bundle already holds.
                                                                                          if (query != null) {
                                                                                              bundle.putSerializable("query", query);
                                                                                              bundle.putString("categoryCode", "PR");
                                                                                          }
                                                                                          queryTRDetailFragment.setArguments(bundle);

                                                                                          FragmentTransaction ft = getFragmentManager().beginTransaction();
                                                                                          ft.replace(R.id.container, queryTRDetailFragment);
                                                                                          // Adding to the back stack lets Back return from the
                                                                                          // detail screen to this dashboard.
                                                                                          ft.addToBackStack(null);
                                                                                          ft.commit();
                                                                                      }
                                                                                  }
                                            ));


                                            mAdapter.notifyDataSetChanged();

                                        }
                                        // The main layout is shown both when an exception status
                                        // was displayed and when data was loaded.
                                        ltMainLayout.setVisibility(View.VISIBLE);
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // A failed result shows its response status in an alert.
                                        status = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), status);
                                        break;
                                    case "unauthorized":

                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                        break;
                                }


                            } catch (final Exception ex) {
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // The loader is hidden before reading the error body, because
                                // networkResponse is null on a timeout or lost connection and that
                                // case is reported with the no-internet message instead.
                                GeneralFunctions.hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The error body is decoded as UTF-8 before being passed to the
                                // same status helpers the success path uses.
                                String err = new String(error.networkResponse.data, "utf-8");
                                String status = GeneralFunctions.isAuthenticated(err);

                                // The status check runs only if the auth check did not fail, so
                                // one error body produces at most one message.
                                if (status.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                    return;
                                }
                                status = GeneralFunctions.getResponseStatus(err);
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(v, status.toUpperCase(), getActivity());
                                }

                            } catch (Exception ignored) {
                            }
                        }
                    }) {
                // Sent as form fields. The category is always "PR" with a limit of "10", whichever
                // grid cell the user later taps.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("userid", userId);
                    params.put("username", userName);
                    params.put("passwd", password);
                    params.put("expirydate", expiryDate);
                    params.put("param1", param1);
                    params.put("param2", param2);
                    params.put("param3", param3);
                    params.put("paramN", paramFinal);
                    params.put("platform", "ANDROID");
                    params.put("version", "5");
                    params.put("category", "PR");
                    params.put("limit", "10");

                    return params;
                }
            };

            // A 30-second timeout with zero retries means one attempt; a timeout reaches
            // onErrorResponse, which shows the no-internet message.
            reasonListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The request goes to the app-wide queue held by VolleySingleton.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(reasonListArrayRequest);

            // Volley delivers responses on the main thread, and this method is running there too,
            // so the loader is always shown before any callback can hide it.
            GeneralFunctions.showLoader(v, progressDialog, getActivity());

        } catch (Exception e) {
        }

    }

    /**
     * Called for grid taps; position indexes taskGroups. Only the task codes "PR" and "HR"
     * navigate, and other codes do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TaskGroup taskGroup;
        Bundle categoryBundle = new Bundle();
        FragmentManager fm;
        FragmentTransaction transaction;

        try {

            taskGroup = taskGroups.get(position);
            Fragment queryTRFragment = new MyQueryTRFragment();

            if (taskGroup != null) {
                String taskCode = taskGroup.getTaskCode();
                switch (taskCode) {
                    case "PR":
                        categoryBundle.putString("category", "PR");

                        queryTRFragment.setArguments(categoryBundle);
                        fm = getActivity().getSupportFragmentManager();

                        transaction = getFragmentManager().beginTransaction();
                        // Popping "queryDashboard" inclusively removes any earlier entry with that
                        // name and everything above it, so at most one such entry stays on the
                        // back stack. The transaction below then adds a new one.
                        fm.popBackStack("queryDashboard", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        transaction.replace(R.id.container, queryTRFragment);
                        transaction.addToBackStack("queryDashboard");

                        transaction.commit();
                        break;

                    case "HR":
                        // Same steps as the "PR" case; only the category sent to MyQueryTRFragment
                        // differs.
                        categoryBundle.putString("category", "HR");

                        queryTRFragment.setArguments(categoryBundle);

                        fm = getActivity().getSupportFragmentManager();
                        transaction = getFragmentManager().beginTransaction();

                        fm.popBackStack("queryDashboard", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        transaction.replace(R.id.container, queryTRFragment);
                        transaction.addToBackStack("queryDashboard");
                        transaction.commit();

                        break;

                }

            }

        } catch (ClassCastException ex) {
            // Only ClassCastException is caught here and logged; other exceptions pass to the
            // caller.
            Log.e("ClassCastException", String.valueOf(ex.getMessage()));
        }
    }


    /**
     * Turns single taps on RecyclerView rows into onItemClick calls with the row's adapter
     * position, without taking the touch stream away from the list. It is static, so it holds no
     * reference to the fragment.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;

            // Only onSingleTapUp returns true, so gestureDetector.onTouchEvent reports true just
            // for the up event that ends a tap, and false for down, move, fling and long-press
            // events.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

            });
        }

        /**
         * Callback that receives the tapped child view and its adapter position.
         */
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Finds the row under the touch point; touches between rows or outside them give null
            // and are ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            // Returning false means the RecyclerView never hands the gesture to this listener, so
            // scrolling and clicks on child views keep working while taps are still reported.
            return false;
        }

        /**
         * Left empty because it is only called after onInterceptTouchEvent returns true, which
         * never happens here.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        /**
         * Disallow requests from children are ignored, since this listener never intercepts
         * touches.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
