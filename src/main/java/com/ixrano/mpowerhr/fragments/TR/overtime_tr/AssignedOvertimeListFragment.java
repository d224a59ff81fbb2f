/*
 * Shows a manager's team as a list of employees and opens the overtime assignment screen for the
 * one that is tapped. onCreateView inflates the layout, checks the network and a stored login,
 * then calls loadMyTeamList, which posts the session and device values with Volley and shows a
 * progress dialog. The success listener parses the "result" array into
 * employeeListForManagerModelArrayList, builds the RecyclerView with its adapter, and attaches
 * RecyclerItemClickListener. A tap looks up its row in that same list and replaces the container
 * with AssignOvertimeToEmployeeFragment, passing the row as a serializable argument. Error replies
 * are decoded and shown as a connection, invalid-user or server status message, and onDestroyView
 * dismisses any dialog still showing.
 */
package com.ixrano.mpowerhr.fragments.TR.overtime_tr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import org.json.JSONObject;

/**
 * List of employees for assigning overtime
 */
public class AssignedOvertimeListFragment extends Fragment {
    /**
     * A new dialog is created on each load; the request callbacks and onDestroyView read this
     * field, so it is null until the first load starts.
     */
    public ProgressDialog progressDialog = null;
    public AssignedOvertimeListAdapter mAdapter;
    public RecyclerView recyclerViewAssignedOTList;
    public Activity activity;
    /**
     * Replaced as a whole, not appended to, when a reply is parsed; the click handler reads this
     * field at tap time, so taps index the same list the adapter was built from.
     */
    public ArrayList<EmployeeListForManagerModel> employeeListForManagerModelArrayList = new ArrayList<>();


    /**
     * Queues one POST for the team list; the RecyclerView is set up only when the reply arrives.
     * The given view is the fragment's root, used both to find the RecyclerView and as the anchor
     * for messages.
     */
    private void loadMyTeamList(final View view) {
        final String TEAM_LIST_FOR_MANAGER_SERVICE_URL = "https://m.staffportal.example/index.php/api/overtime_tr/employee_list_for_manager";
        try {
            // Loading progress bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The custom dialog style is applied only on Lollipop and later; older builds use
                // the default theme.
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            // Getting user session details
            MySession session = new MySession(getActivity().getApplicationContext());
            final String user_name = session.getUserName();
            final String user_id = session.getUniqueId();
            // paramN is a SHA-2 hash of what aes_decrypt returns for the stored unique id, while
            // userid sends the stored value unchanged.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String passwd = session.getPassword();
            final String expirydate = session.getPasswordExpiryDate();
            // All session and device values are read once here and captured as finals, so
            // getParams sends the values current when the load started.
            final String ip_address = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String device_id = GeneralFunctions.getDeviceId(getActivity());

            // Sending POST Request to load employee list using volley
            StringRequest stringRequest = new StringRequest(Request.Method.POST, TEAM_LIST_FOR_MANAGER_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Getting authentication status from custom filter
                                String auth = GeneralFunctions.isAuthenticated(response);

                                // One Bundle is made per reply and captured by the click handler
                                // below, so each tap in this list writes its employee into that
                                // same Bundle before it is set as the new fragment's arguments.
                                final Bundle bundle = new Bundle();

                                // Lower-casing lets "Success" and "SUCCESS" reach the same case.
                                switch (auth.toLowerCase()) {
                                    case"success":
                                        // Hiding progress bar on successful request
                                        GeneralFunctions.hideLoader(progressDialog);

                                        String status=GeneralFunctions.getResponseStatus(response);
                                        //Validating Exceptions
                                        if(Config.EXCEPTTIONS.contains(status))
                                        {
                                            // A status listed in Config.EXCEPTTIONS is shown
                                            // upper-cased through showException, and the list is
                                            // not built.
                                            GeneralFunctions.showException(view,status.toUpperCase(), getActivity());
                                        }
                                        else {
                                            GeneralFunctions.hideLoader(progressDialog);
                                            JSONObject jsonObject = new JSONObject(response);
                                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                                            // A reply without a "result" array throws here, and
                                            // the catch below ends handling with the list
                                            // unchanged.
                                            employeeListForManagerModelArrayList = EmployeeListForManagerModel.fromJsonArray(jsonArray);

                                            // Populating employee list using custom adapter
                                            recyclerViewAssignedOTList = (RecyclerView) view.findViewById(R.id.recyclerViewAssignedOTList);
                                            mAdapter = new AssignedOvertimeListAdapter(getActivity(), employeeListForManagerModelArrayList);

                                            // Tells the RecyclerView its own size does not depend
                                            // on how many rows the adapter holds, so data changes
                                            // do not force a new layout pass of the parent.
                                            recyclerViewAssignedOTList.setHasFixedSize(true);
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerViewAssignedOTList.getContext());
                                            recyclerViewAssignedOTList.setLayoutManager(layoutManager);
                                            recyclerViewAssignedOTList.addItemDecoration(
                                                    new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                            recyclerViewAssignedOTList.setItemAnimator(new DefaultItemAnimator());
                                            recyclerViewAssignedOTList.setAdapter(mAdapter);
                                            // Clicks come from touch interception on the
                                            // RecyclerView, so the adapter itself needs no click
                                            // code.
                                            recyclerViewAssignedOTList.addOnItemTouchListener(
                                                    new AssignedOvertimeListFragment.RecyclerItemClickListener(getActivity(), new AssignedOvertimeListFragment.RecyclerItemClickListener.OnItemClickListener() {

                                                        @Override
                                                        public void onItemClick(View view, int position) {
                                                            // getChildAdapterPosition gives -1
                                                            // (RecyclerView.NO_POSITION) for a row that is being
                                                            // removed or not yet bound; this guard drops such
                                                            // taps and any index past the list's end.
                                                            if (position < 0 || position >= employeeListForManagerModelArrayList.size()) {
                                                                return;
                                                            }
                                                            //Click Action
                                                            EmployeeListForManagerModel employeeListForManagerModel = employeeListForManagerModelArrayList.get(position);
                                                            // Serializable is used so the whole model object
                                                            // travels in the arguments under "EmployeeData".
                                                            Fragment fragment = new AssignOvertimeToEmployeeFragment();
                                                            if (employeeListForManagerModel != null) {
                                                                bundle.putSerializable("EmployeeData", employeeListForManagerModel);
                                                            }
                                                            fragment.setArguments(bundle);
                                                            FragmentManager fm = getFragmentManager();
                                                            FragmentTransaction transaction = fm.beginTransaction();
                                                            transaction.replace(R.id.container, fragment);
                                                            // Adding the replace to the back stack lets Back
                                                            // return to this list.
                                                            transaction.addToBackStack(null);
                                                            transaction.commit();

                                                        }
                                                    })
                                            );
                                            // Asks the adapter to bind every row from the new
                                            // list.
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        break;

                                    // A failed status only hides the dialog; no message is shown
                                    // and the list stays empty.
                                    case"failed":
                                        //Hiding progress bar on request failure
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;

                                    case"unauthorized":
                                        //Hiding progress bar on request failure
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // INVALID_USER is passed as the status key, the same one
                                        // the error listener uses.
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;

                                }
                            } catch (Exception e) {

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The dialog is hidden first so it goes away whichever branch below returns.
                    GeneralFunctions.hideLoader(progressDialog);
                    try {
                        // networkResponse exists only when the server sent an HTTP reply; on
                        // timeouts or lost connections it is null and a connection message is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 so the same status helpers used on
                        // success can read it.
                        String response1 = new String(error.networkResponse.data, "utf-8");  //Getting error response body
                        //Getting authentication status from custom filter

                        String auth = GeneralFunctions.isAuthenticated(response1);

                        // Auth failure ends the handling before the exception status is checked,
                        // so only one message can be shown for one reply.
                        if(auth.equalsIgnoreCase("failed"))
                        {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String status=GeneralFunctions.getResponseStatus(response1);

                        //Validating Exceptions
                        if(Config.EXCEPTTIONS.contains(status))
                        {
                            GeneralFunctions.showException(view,status.toUpperCase(), getActivity());
                        }

                    } catch (Exception e) {
                    }

                }


            }) {
                @Override
                public Map<String, String> getParams() {
                    // Volley calls getParams when it builds the body and form-encodes this map;
                    // every value was fixed when loadMyTeamList ran.
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", user_id);
                    params.put("username", user_name);
                    params.put("passwd", passwd);
                    params.put("expirydate", expirydate);
                    params.put("param1", ip_address);
                    params.put("param2", device_id);
                    params.put("param3", "5");
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    params.put("platform", "ANDROID");
                    return params;

                }

            };

            //Setting request timeout to avoid SocketTimeoutException
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request for volley singleton pattern
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

            // Showing progress bar on POST Request
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch (Exception e) {

        }
    }

    /**
     * Turns single taps on rows into item clicks carrying the row view and its adapter position,
     * while scrolling and other gestures stay with the RecyclerView.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public OnItemClickListener mListener;  // Click Listener

        // Interface for click events on RecyclerView
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        /**
         * Returns true from onTouchEvent only for the event that ends a single tap, which is how a
         * tap is told apart from a scroll or fling.
         */
        public GestureDetector gestureDetector;


        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true marks the finger-up of a tap as handled, and that is what
                    // makes gestureDetector.onTouchEvent return true for it.
                    return true;
                }

            });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Picks the row under the touch point; a touch in empty space gives null and is
            // ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            // Because of the short-circuit order, the detector is fed an event only when a row
            // lies under it and a listener is set.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never claims the gesture, so the RecyclerView keeps scrolling and
            // its rows still get their touches; for the same reason onTouchEvent below is never
            // called.
            return false;
        }

        /**
         * Called only for gestures claimed in onInterceptTouchEvent, so there is nothing to do
         * here.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }


        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean arg0) {

        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view goes away so it does not stay attached to the
        // window of a view that no longer exists.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title is set on each view creation, so it is restored when Back returns to this
        // list.
        getActivity().setTitle(getResources().getString(R.string.assign_overtime));
        final View view = inflater.inflate(R.layout.fragment_assigned_overtime_list, container, false);
        MySession mySession = new MySession(getActivity().getApplicationContext());
        final String loggedUser = mySession.getLoggedInUser();

        // Checking network connectivity before loading employee list
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
        } else {
            // Without a stored login no request is sent and the list stays empty.
            if (loggedUser != null)
                loadMyTeamList(view);
        }

        // The inflated view is given match-parent size so it fills the container in both
        // directions.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }
}
