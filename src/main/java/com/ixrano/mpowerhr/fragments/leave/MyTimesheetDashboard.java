/*
 * Shows the signed-in employee's timesheet log and the punch in and punch out buttons.
 * onCreateView checks the network and calls prepareTimesheetLogList with an empty action. That
 * method posts the session credentials and device data to the timesheet service and, on a
 * successful reply, fills the RecyclerView and calls prepareLoginBlock, which uses togglePunch to
 * show either the login or the logout button. Those buttons lead back to onClick, which repeats
 * the request with action "1" or "2" and swaps in a fresh dashboard so the list reloads.
 * RecyclerItemClickListener is a standalone touch helper that reports row taps.
 */
package com.ixrano.mpowerhr.fragments.leave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.ixrano.mpowerhr.adapter.CustomTimesheetLogAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Timesheet;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the login, logout and retry buttons, so onClick dispatches on
 * the clicked view's id.
 */
public class MyTimesheetDashboard extends Fragment implements View.OnClickListener {

    public Spinner spinner = null;
    public Spinner spinnerTask = null;
    /**
     * X, mContext and context are set together in onAttach, and only when the host is an Activity;
     * X feeds the network check in onCreateView and mContext the permission check in setMarker.
     */
    public  Activity X;
    /**
     * Recreated on every prepareTimesheetLogList call, so it refers to the dialog of the latest
     * request; onDestroyView dismisses it if it is still showing.
     */
    public ProgressDialog progressDialog=null;

    public RecyclerView recyclerView;
    public CustomTimesheetLogAdapter mAdapter;

    public Context mContext,context;
    /**
     * Replaced wholesale from the result array on each successful response and handed to a new
     * adapter; punchArray is parsed from the same array unless the status is NORECORDS1.
     */
    public ArrayList<Timesheet> attendanceArray = new ArrayList<>();
    public ArrayList<Timesheet> punchArray = new ArrayList<>();
    public Location mLastLocation;

    public static final int PERMISSION_REQUEST_CODE_LOCATION = 1;

    /**
     * Static, so every dashboard instance sends the same coordinates; getParams sends them as
     * strings.
     */
    public static double latitude;
    public static double longitude;

    public double lat;
    public double lon;

    /**
     * After a successful response nextAction holds "1" or "2" and picks the button
     * prepareLoginBlock shows; loginLocation is sent as the location form field.
     */
    public String nextAction="", employeeLogin="", regularizationAttendance="", loginLocation="";
    public String lastPunchDate;
    public String lastPunchTime;
    public MyTimesheetDashboard() {
        // Required empty public constructor

    }
    public TextView txtLastPunch=null;
    /**
     * Set to true by the login and logout cases of onClick before their request is queued.
     */
    public boolean buttonClicked=false;
    /**
     * Makes the login block visible and routes both punch buttons to this fragment's onClick. The
     * coordinator layout is shown after the try, so it appears even if the button setup throws.
     */
    private void prepareLoginBlock(final View view, final String loginStatus, String punchDate, String punchTime){
        MySession mySession = new MySession(getActivity().getApplicationContext());
        CoordinatorLayout coordinatorLayout=view.findViewById(R.id.attendanceDashboard);

        RelativeLayout rlLoginBlock=view.findViewById(R.id.loginblockButton);

        rlLoginBlock.setVisibility(View.VISIBLE);
        try{
            Button btnLogin=(Button)view.findViewById(R.id.btnLogin);
            btnLogin.setOnClickListener(this);
            Button btnLogout=(Button)view.findViewById(R.id.btnLogOut);
            btnLogout.setOnClickListener(this);
            // Tracing the values: loginStatus "2" passes hide_login, which hides login and shows
            // logout; "1" or any other value passes show_login. A null status throws inside the
            // try, and that exception is caught.
            if(loginStatus.equals("2")) {
                togglePunch(view,"hide_login", btnLogin, btnLogout,
                        txtLastPunch, punchDate, punchTime);
            }
            else {
                togglePunch(view,"show_login", btnLogin, btnLogout,
                        txtLastPunch, punchDate, punchTime);
            }
        }
        catch(Exception ignored)
        {

        }
        coordinatorLayout.setVisibility(View.VISIBLE);

    }
    /**
     * action is sent unchanged: "" for the first load from onCreateView, "1" from the login button
     * and "2" from logout. The request is queued before the loader is shown, and Volley delivers
     * the callbacks later on the main thread, so hideLoader in them runs after showLoader.
     */
    private void prepareTimesheetLogList(final View view, final String action)
    {
        LinearLayout leaveHistory=view.findViewById(R.id.ltMainContainer);
        ArrayList<HashMap<String,String>> listArray=new ArrayList<HashMap<String,String>>();

        ArrayList<String> leaveDateArray=new ArrayList<>();
        Bundle bundle=new Bundle();

        // Lollipop and later get the dialog with the app's MyDialogTheme style; older versions use
        // the default dialog look.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP)
            progressDialog =new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        else
            progressDialog =new ProgressDialog(getActivity());
        MySession mSession=new MySession(getActivity().getApplicationContext());
        final String username = mSession.getUserName();
        final String userid = mSession.getUniqueId();
        final String passwd = mSession.getPassword();
        final String expirydate = mSession.getPasswordExpiryDate();
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2 = GeneralFunctions.getDeviceId(getActivity());
        // The stored unique id is passed through aes_decrypt and then SHA-2 hashed, and the hash
        // goes out as paramN; userid carries the id exactly as the session returns it.
        String myUniqueId_plainText=GeneralFunctions.aes_decrypt(mSession.getUniqueId());
        final String hashUniqueId_plainText= GeneralFunctions.getSha2Hash(myUniqueId_plainText);
        String empId = userid;
        String url = "https://m.portal.example/index.php/api/TimesheetController/employee_timesheet_list";
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        String authResponse = "failed";
                        try {
                            // The body is parsed as a JSON object before the switch, so a reply
                            // that is not a JSON object jumps to the catch below and none of the
                            // cases run.
                            authResponse = GeneralFunctions.isAuthenticated(response);

                            JSONObject leavesObj = new JSONObject(response);

                            // Lowercasing lets success, failed or unauthorized match in any letter
                            // case; any other result matches no case and the response is left
                            // unhandled.
                            switch (authResponse.toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String resStatus = GeneralFunctions.getResponseStatus(response);
                                    // A status listed in Config.EXCEPTTIONS shows the matching
                                    // exception layout and skips all of the list and button setup
                                    // below.
                                    if (Config.EXCEPTTIONS.contains(resStatus)) {

                                        GeneralFunctions.showException(view, resStatus.toUpperCase(), getActivity());

                                    } else {

                                        // punchArray is filled only when the status differs from
                                        // NORECORDS1; the result array is read again below for the
                                        // list itself.
                                        if (!resStatus.equals("NORECORDS1")) {
                                            JSONArray jsonArray1 = leavesObj.getJSONArray("result");
                                            punchArray = Timesheet.fromJson(jsonArray1);
                                            if(punchArray.size() > 0 && punchArray != null)
                                            {
                                              Timesheet singlePunch = punchArray.get(0);
                                            }
                                        }

                                        JSONArray jsonArray = leavesObj.getJSONArray("result");
                                        // The newest entry (first) still open, with no out
                                        // time, makes the next punch a logout ("2"); otherwise
                                        // prepareLoginBlock shows the login button ("1").
                                        nextAction = jsonArray.length() > 0 && jsonArray.getJSONObject(0).optString("out_time").isEmpty() ? "2" : "1";
                                        // Both flags are set to Y right before their checks, so
                                        // every successful response sets up the punch buttons and
                                        // the regularize button.
                                        employeeLogin="Y";
                                        regularizationAttendance="Y";
                                        //Change login Button state
                                        if(employeeLogin.equals("Y")){
                                            // getView() is used here instead of the view argument,
                                            // so the buttons are looked up in the fragment's
                                            // current view.
                                            prepareLoginBlock(getView(), nextAction,
                                                    lastPunchDate, lastPunchTime);
                                        }

                                        //If employee regularizationAttendance is valid
                                        if(regularizationAttendance.equals("Y")){
                                            Button btnRegularize = view.findViewById(R.id.btnRegularize);
                                            // Opens MyTimesheetAddFragment in the container;
                                            // adding the transaction to the back stack lets Back
                                            // return to this dashboard.
                                            btnRegularize.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Fragment fltpsDashboard = new MyTimesheetAddFragment();
                                                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                                    fragmentTransaction.replace(R.id.container, fltpsDashboard);
                                                    fragmentTransaction.addToBackStack(null);
                                                    fragmentTransaction.commit();
                                                }
                                            });
                                        }
                                        else{
                                            Button btnRegularize = view.findViewById(R.id.btnRegularize);
                                            btnRegularize.setVisibility(View.INVISIBLE);
                                        }

                                        attendanceArray = Timesheet.fromJson(jsonArray);
                                        // The record-count status decides whether the list is
                                        // shown; a null status becomes an empty string so the
                                        // equals check below cannot throw.
                                        String resStatus1 = GeneralFunctions.getRecordCount(jsonArray);
                                        resStatus = resStatus1;

                                        if (resStatus == null) {
                                            resStatus = "";
                                        }

                                        recyclerView = (RecyclerView) view.findViewById(R.id.attendance_recycler);
                                        // Hidden first so that a NORECORDS reply leaves no list on
                                        // screen; it is shown again only when there are records.
                                        recyclerView.setVisibility(View.GONE);


                                        if (!resStatus.equals("NORECORDS")) {
                                            recyclerView.setVisibility(View.VISIBLE);
                                            // A new adapter is built from this response's
                                            // attendanceArray, so the list shows only the latest
                                            // reply's rows.
                                            mAdapter = new CustomTimesheetLogAdapter(attendanceArray);
                                            recyclerView.setHasFixedSize(true);
                                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                            recyclerView.setLayoutManager(mLayoutManager);
                                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            recyclerView.setAdapter(mAdapter);
                                            mAdapter.notifyDataSetChanged();
                                        }

                                        leaveHistory.setVisibility(View.VISIBLE);
                                    }
                                    break;

                                case "failed":
                                case "unauthorized":
                                    // Both failed and unauthorized hide the loader and show the
                                    // INVALID_USER exception layout.
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    break;
                            }

                        } catch (Exception ex) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // networkResponse is null when no reply arrived, for example on a
                            // timeout; the loader is then hidden and the no-internet message shown.
                            GeneralFunctions.hideLoader(progressDialog);
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            // The error body is decoded as UTF-8 and then checked the same way as
                            // a success body.
                            String responseBody = new String(error.networkResponse.data, "utf-8");

                            //Extract message from response
                            String resStatus = GeneralFunctions.isAuthenticated(responseBody);
                            // A "failed" body shows INVALID_USER and ends the handling; otherwise a
                            // status from Config.EXCEPTTIONS shows its own exception layout.
                            if (resStatus.equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                return;
                            }
                            //Update the custom layout incase of exception
                            resStatus = GeneralFunctions.getResponseStatus(responseBody);
                            if (Config.EXCEPTTIONS.contains(resStatus)) {
                                GeneralFunctions.showException(view, resStatus.toUpperCase(), getActivity());
                            }

                        } catch (Exception ex) {

                        }
                    }
                }
        ) {

            // Volley calls this when it builds the POST body. The final locals hold the values
            // captured when prepareTimesheetLogList ran, but latitude, longitude and loginLocation
            // are fields, so their values are read at that later moment.
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();


                params.put("userid", empId);
                params.put("username", username);
                params.put("passwd", passwd);
                params.put("expirydate", expirydate);
                params.put("action", action);
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", "5");
                params.put("paramN", hashUniqueId_plainText);
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("location", loginLocation);
                params.put("version", "5");
                return params;

            }
        };

        // A 30000 ms timeout with 0 retries means a single attempt; a timeout reaches
        // onErrorResponse after 30 seconds with no networkResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request starts once it is queued; showLoader afterwards puts up the dialog that the
        // callbacks hide.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

        GeneralFunctions.showLoader(view, progressDialog, getActivity());

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not an Activity leaves X, mContext and context null, and the network
        // check in onCreateView then receives null.
        if (context instanceof Activity) {
            X = (Activity) context;
            mContext = context;
            this.context = context;
        }
    }
    /**
     * mContext is cast to Activity for the permission check, so it relies on onAttach having
     * stored an Activity; any exception, including one from that cast, is caught.
     */
    private void setMarker(Double lat,Double lon){
        try{
            if (ContextCompat.checkSelfPermission((Activity) mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission((Activity) mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

            }
        }catch(Exception ex) {}
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Dismissing here keeps a pending request's dialog from staying on screen after this view is
     * gone, for example when onClick replaces this fragment.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }
    @Override
    public void onClick(View view) {
        // A fresh dashboard instance is created on every click but committed only in the login and
        // logout cases; its onCreateView runs a new list request with an empty action.
        MySession mySession=new MySession(getActivity().getApplicationContext());

        //Fragment refresh
        MyTimesheetDashboard myTimesheetDashboard = new  MyTimesheetDashboard();
        FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();


        switch (view.getId()){
            case R.id.btnLogin:
                buttonClicked=true;
                // The current time is read before the request is queued and then saved as the last
                // punch; logout clears the saved value to null instead.
                String getLastPunch= GeneralFunctions.getCurrentDateTime();
                prepareTimesheetLogList(getView(),"1");
                mySession.setLastPunch(getLastPunch);
                // popBackStack is asynchronous, so the pop and the replace commit are queued and
                // run in that order; the replacement is added to the back stack under the name
                // attendance.
                getActivity().getSupportFragmentManager().popBackStack();
                fragmentTransaction.replace(R.id.container,myTimesheetDashboard);
                fragmentTransaction.addToBackStack("attendance");
                fragmentTransaction.commit();
                break;
            case R.id.btnLogOut:
                buttonClicked=true;
                mySession.setLastPunch(null);
                prepareTimesheetLogList(getView(),"2");
                getActivity().getSupportFragmentManager().popBackStack();

                fragmentTransaction.replace(R.id.container,myTimesheetDashboard);
                fragmentTransaction.addToBackStack("attendance");
                fragmentTransaction.commit();
                break;
            case R.id.btnRetry:
                // Detaching and reattaching destroys and rebuilds this fragment's view, so
                // onCreateView reruns the network check and the list request.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;

        }
    }
    /**
     * status "show_login" shows only the login button and "hide_login" shows only logout; any
     * other value leaves both buttons as they are. Any exception is caught, which leaves the rest
     * of the setup undone.
     */
    private void togglePunch(View view, String status, Button login,Button logout,
                             TextView lastPunchTextView, String lastPunchDate, String lastPunchTime){
        MySession mySession = new MySession(getActivity().getApplicationContext());

        try {

            TextView txtCurrentDateTime = view.findViewById(R.id.txtCurrentDateTime);
            switch (status) {
                case "show_login":
                    logout.setVisibility(View.GONE);
                    login.setVisibility(View.VISIBLE);
                    break;
                case "hide_login":
                    login.setVisibility(View.GONE);
                    logout.setVisibility(View.VISIBLE);
                    break;
            }

            // The current time is converted from the 24-hour yyyy-MM-dd HH:mm:ss form to a
            // month-name, 12-hour form with an am/pm marker before it is displayed.
            String currDate =  GeneralFunctions.getDateString("yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy hh:mm aa",
                    GeneralFunctions.getCurrentDateTime());

            txtCurrentDateTime.setText(currDate);

        }
        catch(Exception ex){}
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // txtLastPunch is found here so that prepareLoginBlock can pass it on to togglePunch once
        // a response arrives.
        View view = inflater.inflate(R.layout.fragment_timesheet_dashboard, container, false);
        txtLastPunch=view.findViewById(R.id.txtLastPunchDateTime);
        //Fragment configurations
        getActivity().setTitle("My Timesheet");
        try {
            /* Assign section heading */
            TextView txtLeaveHistory = (TextView) view.findViewById(R.id.txtLeaveBalance);
            String punchHistory = getResources().getString(R.string.timesheetHistory);
            txtLeaveHistory.setText(punchHistory);

            Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
            // Retry goes to onClick, which rebuilds this view and so retries the request.
            if(btnRetry != null)
                btnRetry.setOnClickListener(this);

            //If no internet is available
            if(!GeneralFunctions.isNetworkAvailable(X))
            {
                // Without a connection the NO_INTERNET exception layout is shown and no request is
                // queued.
                GeneralFunctions.showException(view,"NO_INTERNET", getActivity());
            }
            else {
                prepareTimesheetLogList(view,"");
            }


            // Both spinners share one adapter over these two fixed entries, so they offer the same
            // choices.
            List<String> projectList = new ArrayList<String>();
            projectList.add("Code: W234R");
            projectList.add("Setup Project interface W1");

            spinner = (Spinner) view.findViewById(R.id.ddlProject);
            spinnerTask = (Spinner) view.findViewById(R.id.ddlTask);
            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity().getBaseContext(), R.layout.dropdown_item, projectList);

            // Drop down layout style
            dataAdapter.setDropDownViewResource(R.layout.dropdown_item);

            // attaching data adapter to spinners
            spinner.setAdapter(dataAdapter);
            spinnerTask.setAdapter(dataAdapter);

        }catch (Exception ex){}
        // Set after the try, so the view fills its parent even if a setup step above threw.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }



    /**
     * Reports a tap on a RecyclerView row, together with the row's adapter position, to
     * OnItemClickListener; it has to be added to the RecyclerView with addOnItemTouchListener.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returns true, so gestureDetector.onTouchEvent returns true on the up
            // event of a single tap, and that is what fires the callback.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // The child under the touch point is found first; a touch that lands between rows
            // gives null and is ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                // getChildAdapterPosition can return RecyclerView.NO_POSITION, -1, for a row that
                // is being removed, and that value is passed on unchanged.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false does not claim the gesture, so scrolling and the rows' own touch
            // handling go on as usual.
            return false;
        }

        /**
         * Empty because onInterceptTouchEvent never takes over a gesture, so no events are routed
         * here.
         */
        @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }
}
