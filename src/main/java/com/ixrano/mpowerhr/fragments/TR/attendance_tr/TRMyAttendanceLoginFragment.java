/*
 * Drives an attendance screen that shows the current date, a punch-in or punch-out button, an
 * optional map with the current address, and the attendance history. onCreate reads the
 * location-access flag from the session, asks for GPS and location permission, and onCreateView
 * then posts the attendance request with an empty action to load the screen. The response fills
 * the shared fields (next action, login and regularization flags, reason list, arrays), which
 * decide which buttons and rows appear. A button click posts the same request with action "1" or
 * "2"; that response swaps in a fresh instance, which loads again. Location fixes arrive through a
 * fused-location callback that writes the static coordinates and the geocoded address the punch
 * request sends.
 */
package com.ixrano.mpowerhr.fragments.TR.attendance_tr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.ixrano.mpowerhr.adapter.CustomAttendanceLogAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.Attendance;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;
import com.ixrano.mpowerhr.utils.GpsUtils;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three click targets handled in onClick are the retry, login and logout buttons. The inner
 * classes reach the fields through the static accessors below rather than directly.
 */
public class TRMyAttendanceLoginFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback, LocationSource {
    public Context context;
    public Activity activity;
    /**
     * Filled from other_details.next_action; "2" makes prepareLoginBlock show only the logout
     * button, and any other value shows only the login button.
     */
    public String nextAction = "";
    /**
     * Set from employee_login; only "Y" lets the response toggle the punch buttons, otherwise both
     * keep the visibility the layout gives them.
     */
    public String employeeLogin = "";
    /**
     * Set from regularization_attendance; "Y" wires the regularize button, any other value makes
     * it invisible.
     */
    public String regularizationAttendance = "";
    /**
     * Passed unchanged to the regularize screen under the key "ReasonReq".
     */
    public String regularizationRemarksReq = "";
    public RecyclerView recyclerView;
    public CustomAttendanceLogAdapter mAdapter;
    public ProgressDialog progressDialog = null;
    /**
     * History rows parsed from attendance_details and handed to the list adapter; replaced on
     * every successful response, never appended to.
     */
    public ArrayList<Attendance> attendanceArray = new ArrayList<Attendance>();
    /**
     * Rows parsed from the response's result array; only its first element is read, to take the
     * last punch date and time.
     */
    public ArrayList<Attendance> punchArray = new ArrayList<Attendance>();
    public Button btnLogin, btnLogOut;
    public Context mContext;
    public String lastPunchDate;
    /**
     * "N" hides the map block, skips location work and lets a punch go out without coordinates; it
     * starts as "N", is overwritten from the session in onCreate and again from
     * allow_location_access in each successful response.
     */
    public String lastPunchTime, allowLocationAccess = "N";
    public GoogleMap mGoogleMap;
    /**
     * Static, so the fix survives into the new instance created after a punch; 0.0 in either
     * coordinate is treated by onClick as no fix yet.
     */
    public static double latitude;
    public static double longitude;
    public FusedLocationProviderClient mFusedLocationClient;
    public LocationRequest mLocationRequest;
    public LocationCallback locationCallback;
    /**
     * Address text produced by the location callback and sent as the location parameter; while it
     * is empty and location access is on, both punch buttons only show the location dialog.
     */
    public String loginLocation = "";
    /**
     * Written by the location callback with the geocoded address or "Location not available", and
     * hidden by the response when location access is "N".
     */
    public TextView txtLastPunch = null;
    public LinearLayout idMapBlock;
    /**
     * Created once per fragment instance, so recreating the view (as the retry button does) reuses
     * the same map fragment and registers getMapAsync only once.
     */
    public SupportMapFragment mapFragment = null;
    /**
     * Written by the GpsUtils callback and on a GPS_REQUEST result. The punch checks in onClick
     * test coordinates and loginLocation, not this flag.
     */
    public boolean isGPS = false;
    /**
     * Parsed from remarks_dropdown and passed as a serializable extra to the regularize screen.
     */
    public ArrayList<GeneralDropdownAttendanceTR> attendanceReasonArrayList = new ArrayList<>();

    /**
     * Each static helper below reads or writes exactly one field of the instance it is given, and
     * each setter returns the value it stored; the anonymous listeners use them to reach this
     * fragment's state.
     */
    public static RecyclerView getRecyclerView(TRMyAttendanceLoginFragment tr) {
        return tr.recyclerView;
    }

    /**
     * Takes a raw ArrayList, so the element type is not checked here; the response passes the list
     * built by Attendance.fromJson.
     */
    public static ArrayList setPunchArray(TRMyAttendanceLoginFragment tr, ArrayList xy) {
        tr.punchArray = xy;
        return xy;
    }

    public static boolean setIsGPS(TRMyAttendanceLoginFragment tr, boolean xy) {
        tr.isGPS = xy;
        return xy;
    }

    public static CustomAttendanceLogAdapter setAdapter(TRMyAttendanceLoginFragment tr, CustomAttendanceLogAdapter xy) {
        tr.mAdapter = xy;
        return xy;
    }

    public static String setLastPunchDate(TRMyAttendanceLoginFragment tr, String xy) {
        tr.lastPunchDate = xy;
        return xy;
    }

    public static String setLoginLocation(TRMyAttendanceLoginFragment tr, String xy) {
        tr.loginLocation = xy;
        return xy;
    }

    public static String setLastPunchTime(TRMyAttendanceLoginFragment tr, String xy) {
        tr.lastPunchTime = xy;
        return xy;
    }

    public static String setNextAction(TRMyAttendanceLoginFragment tr, String xy) {
        tr.nextAction = xy;
        return xy;
    }

    public static String setEmployeeLogin(TRMyAttendanceLoginFragment tr, String xy) {
        tr.employeeLogin = xy;
        return xy;
    }

    public static String getLastPunchTime(TRMyAttendanceLoginFragment tr) {
        return tr.lastPunchTime;
    }

    public static ArrayList setAttendanceArray(TRMyAttendanceLoginFragment tr, ArrayList xy) {
        tr.attendanceArray = xy;
        return xy;
    }

    public static String setRegularizationAttendance(TRMyAttendanceLoginFragment tr, String xy) {
        tr.regularizationAttendance = xy;
        return xy;
    }

    public static String setRegularizationRemarksReq(TRMyAttendanceLoginFragment tr, String xy) {
        tr.regularizationRemarksReq = xy;
        return xy;
    }

    public static String setAllowLocationAccess(TRMyAttendanceLoginFragment tr, String xy) {
        tr.allowLocationAccess = xy;
        return xy;
    }

    public static String getEmployeeLogin(TRMyAttendanceLoginFragment tr) {
        return tr.employeeLogin;
    }

    public static String getNextAction(TRMyAttendanceLoginFragment tr) {
        return tr.nextAction;
    }

    public static String getLoginLocation(TRMyAttendanceLoginFragment tr) {
        return tr.loginLocation;
    }

    public static ProgressDialog getProgressDialog(TRMyAttendanceLoginFragment tr) {
        return tr.progressDialog;
    }

    public static String getRegularizationRemarksReq(TRMyAttendanceLoginFragment tr) {
        return tr.regularizationRemarksReq;
    }

    public static ArrayList getAttendanceArray(TRMyAttendanceLoginFragment tr) {
        return tr.attendanceArray;
    }

    public static RecyclerView setRecyclerView(TRMyAttendanceLoginFragment tr, RecyclerView xy) {
        tr.recyclerView = xy;
        return xy;
    }

    public static GoogleMap setGoogleMap(TRMyAttendanceLoginFragment tr, GoogleMap xy) {
        tr.mGoogleMap = xy;
        return xy;
    }

    public static GoogleMap getGoogleMap(TRMyAttendanceLoginFragment tr) {
        return tr.mGoogleMap;
    }

    public static LocationCallback getLocationCallback(TRMyAttendanceLoginFragment tr) {
        return tr.locationCallback;
    }

    public static ArrayList getPunchArray(TRMyAttendanceLoginFragment tr) {
        return tr.punchArray;
    }

    public static TextView getTxtLastPunch(TRMyAttendanceLoginFragment tr) {
        return tr.txtLastPunch;
    }

    public static LocationRequest getLocationRequest(TRMyAttendanceLoginFragment tr) {
        return tr.mLocationRequest;
    }

    public static FusedLocationProviderClient getFusedLocationClient(TRMyAttendanceLoginFragment tr) {
        return tr.mFusedLocationClient;
    }

    public static String getAllowLocationAccess(TRMyAttendanceLoginFragment tr) {
        return tr.allowLocationAccess;
    }

    public static ArrayList setAttendanceReasonArrayList(TRMyAttendanceLoginFragment tr, ArrayList xy) {
        tr.attendanceReasonArrayList = xy;
        return xy;
    }

    public static String getLastPunchDate(TRMyAttendanceLoginFragment tr) {
        return tr.lastPunchDate;
    }

    public static ArrayList getAttendanceReasonArrayList(TRMyAttendanceLoginFragment tr) {
        return tr.attendanceReasonArrayList;
    }

    public static CustomAttendanceLogAdapter getAdapter(TRMyAttendanceLoginFragment tr) {
        return tr.mAdapter;
    }

    public static String getRegularizationAttendance(TRMyAttendanceLoginFragment tr) {
        return tr.regularizationAttendance;
    }

    /**
     * Forwards to the private prepareLoginBlock so the response listener can toggle the punch
     * buttons with the latest next action.
     */
    public static void preparePunchBlock(TRMyAttendanceLoginFragment tr, View v, String next_action, String lastPunchDate, String lastPunchTime) {
        tr.prepareLoginBlock(v, next_action, lastPunchDate, lastPunchTime);
    }

    /**
     * Forwards to initGoogleMapLocation so the map-ready callback can start location updates.
     */
    public static void initMapLocation(TRMyAttendanceLoginFragment tr) {
        tr.initGoogleMapLocation();
    }

    /**
     * activity and both context fields are set only when the host is an Activity; onCreate and the
     * location code use activity, and the fragment lifecycle runs onAttach before onCreate, so it
     * is set by then.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            this.activity = (Activity) context;
            this.mContext = context;
            this.context = context;
        }

    }

    public TRMyAttendanceLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the screen, wires the buttons, shows the current time, starts the first load and
     * attaches the map; any exception during setup is swallowed and the view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.e("onCreateView","onCreateView");
        View v = inflater.inflate(R.layout.fragment_t_r_my_attendance_login, container, false);
        txtLastPunch = (TextView) v.findViewById(R.id.txtLastPunchDateTime);
        getActivity().setTitle(getResources().getString(R.string.my_attendance));
        String dateFinal;
        try {
            TextView lbl_title = (TextView) v.findViewById(R.id.txtLeaveBalance);
            lbl_title.setText(getResources().getString(R.string.attendanceHistory));
            final TextView txtDay = (TextView) v.findViewById(R.id.txtCurrentDateTime);
            idMapBlock = (LinearLayout) v.findViewById(R.id.idMapBlock);
            btnLogin = (Button) v.findViewById(R.id.btnLogin);
            btnLogin.setOnClickListener(this);
            btnLogOut = (Button) v.findViewById(R.id.btnLogOut);
            btnLogOut.setOnClickListener(this);
           // The map block visibility is decided once here from the session value read in
           // onCreate; a later response updates only the address text's visibility, not this
           // block.
           if (allowLocationAccess.equalsIgnoreCase("N")) {
                idMapBlock.setVisibility(View.GONE);
            } else {
                idMapBlock.setVisibility(View.VISIBLE);
            }
            // Converts the current time from the 24-hour pattern into a month-name form with an
            // am/pm marker for display.
            dateFinal = GeneralFunctions.getDateString("yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy hh:mm aa", GeneralFunctions.getCurrentDateTime());
            txtDay.setText(dateFinal);
            Button btnRetry = (Button) v.findViewById(R.id.btnRetry);
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }
            // With no network only the no-internet message appears and no request is queued, so
            // the list container keeps its layout visibility.
            if (!GeneralFunctions.isNetworkAvailable(activity)) {
                GeneralFunctions.showException(v, getResources().getString(R.string.no_internet), getActivity());
            } else {
                // An empty action asks only for the current data; because next_action is empty,
                // the response will not replace this fragment.
                prepareAttendanceLogList(v, "");
            }
            // The map callback stores the map before checking permission, so a map is always kept
            // even when the my-location layer and updates are not started.
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        setGoogleMap(TRMyAttendanceLoginFragment.this,googleMap);
                        // Without fine location permission, updates do not start here; they start
                        // later from onRequestPermissionsResult or from onActivityResult after GPS
                        // is turned on.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        getGoogleMap(TRMyAttendanceLoginFragment.this).setMyLocationEnabled(true);
                        // With access "N" the map is left without location updates, so latitude,
                        // longitude and loginLocation are not filled from here.
                        if (allowLocationAccess.equalsIgnoreCase("N")) {
                        } else {
                            initMapLocation(TRMyAttendanceLoginFragment.this);
                        }
                    }
                });
            }
            // Replaced on every view creation so the map fragment lands in the new view's map
            // container.
            getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();

        } catch (Exception e) {
        }
        // Forces the root view to fill its parent in both directions, whatever the inflated layout
        // declared.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Dismissing here keeps a loader from a request still in flight from staying on screen once
     * the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Serves both loading and punching: next_action "" only fetches, "1" posts a login and "2" a
     * logout, and the same response handler refreshes the screen. Each call builds a new
     * ProgressDialog and stores it in the field, so the handlers hide whichever dialog the field
     * holds when the answer arrives.
     */
    private void prepareAttendanceLogList(final View v, final String next_action) {
        final LinearLayout rlLayout8 = (LinearLayout) v.findViewById(R.id.ltMainContainer);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        // Credentials and device values are captured as finals now, while the location values are
        // read later in getParams.
        final MySession session = new MySession(getActivity().getApplicationContext());
        final String user_name = session.getUserName();
        final String user_id = session.getUniqueId();
        final String password = session.getPassword();
        final String expiry_date = session.getPasswordExpiryDate();
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2 = GeneralFunctions.getDeviceId(getActivity());
        final String param3 = "5";
        final String uniqueId = session.getUniqueId();
        String uniqueIdDecrypted = GeneralFunctions.aes_decrypt(uniqueId);
        // paramN is the SHA-2 hash of the decrypted unique id, not the stored value itself.
        final String paramN = GeneralFunctions.getSha2Hash(uniqueIdDecrypted);
        String url = "https://m.attendance-api.example/index.php/api/smartApp/my_attendance";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The authentication value is lowercased before the switch, so "Success" and
                    // "SUCCESS" take the same branch.
                    final String authentication = GeneralFunctions.isAuthenticated(response);
                    JSONObject obj = new JSONObject(response);
                    // Every authentication value hides the loader.
                    switch (authentication.toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(getProgressDialog(TRMyAttendanceLoginFragment.this));
                            String stt = GeneralFunctions.getResponseStatus(response);

                            // A status listed in Config.EXCEPTTIONS shows its uppercased text and
                            // skips all parsing below, so buttons, list and reload stay untouched.
                            if (Config.EXCEPTTIONS.contains(stt)) {
                                GeneralFunctions.showException(v, stt.toUpperCase(), getActivity());
                            } else {

                                // For "NORECORDS1" the result array is not read, and lastPunchDate
                                // and lastPunchTime keep whatever an earlier response set.
                                if (!stt.equals("NORECORDS1")) {
                                    JSONArray punchList = null;
                                    punchList = obj.getJSONArray("result");
                                    setPunchArray(TRMyAttendanceLoginFragment.this, Attendance.fromJson(punchList));
                                    if (getPunchArray(TRMyAttendanceLoginFragment.this).size() > 0 && getPunchArray(TRMyAttendanceLoginFragment.this) != null) {
                                        // The first element of result is taken as the latest
                                        // punch.
                                        Attendance item = (Attendance) getPunchArray(TRMyAttendanceLoginFragment.this).get(0);
                                        setLastPunchDate(TRMyAttendanceLoginFragment.this, item.getAtt_date());
                                        setLastPunchTime(TRMyAttendanceLoginFragment.this, item.getAtt_time());
                                    }
                                }
                                // getJSONArray, getJSONObject and getString throw when a key is
                                // missing; the throw lands in the outer catch, leaving every later
                                // step of this branch undone, though the loader is already hidden.
                                JSONArray attendanceList = null;
                                attendanceList = obj.getJSONArray("attendance_details");
                                JSONObject jsonobjOther = obj.getJSONObject("other_details");
                                setNextAction(TRMyAttendanceLoginFragment.this, jsonobjOther.getString("next_action"));
                                setEmployeeLogin(TRMyAttendanceLoginFragment.this, jsonobjOther.getString("employee_login"));
                                setRegularizationAttendance(TRMyAttendanceLoginFragment.this, jsonobjOther.getString("regularization_attendance"));
                                setRegularizationRemarksReq(TRMyAttendanceLoginFragment.this, jsonobjOther.getString("regularization_remarks_req"));
                                setAllowLocationAccess(TRMyAttendanceLoginFragment.this, jsonobjOther.getString("allow_location_access"));
                                // Only the address text follows the server flag here; the map
                                // block keeps the visibility set in onCreateView.
                                if (getAllowLocationAccess(TRMyAttendanceLoginFragment.this).equalsIgnoreCase("N")) {
                                    getTxtLastPunch(TRMyAttendanceLoginFragment.this).setVisibility(View.GONE);
                                } else {
                                    getTxtLastPunch(TRMyAttendanceLoginFragment.this).setVisibility(View.VISIBLE);
                                }
                                JSONArray reasonArray = null;
                                reasonArray = obj.getJSONArray("remarks_dropdown");
                                setAttendanceReasonArrayList(TRMyAttendanceLoginFragment.this, GeneralDropdownAttendanceTR.fromJson(reasonArray));
                                // The view argument is passed through, but togglePunch acts on the
                                // button fields, so the buttons toggle even though getView() is
                                // used instead of v.
                                if (getEmployeeLogin(TRMyAttendanceLoginFragment.this).equals("Y")) {
                                    preparePunchBlock(TRMyAttendanceLoginFragment.this, getView(), getNextAction(TRMyAttendanceLoginFragment.this), getLastPunchDate(TRMyAttendanceLoginFragment.this), getLastPunchTime(TRMyAttendanceLoginFragment.this));
                                }
                                if (getRegularizationAttendance(TRMyAttendanceLoginFragment.this).equals("Y")) {
                                    // The click reads the reason list and remarks flag at click
                                    // time, so a later response's values are the ones passed on.
                                    v.findViewById(R.id.btnRegularize).setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            Bundle arguments = new Bundle();
                                            arguments.putSerializable("ReasonList", getAttendanceReasonArrayList(TRMyAttendanceLoginFragment.this));
                                            arguments.putString("ReasonReq", getRegularizationRemarksReq(TRMyAttendanceLoginFragment.this));
                                            Fragment regularizeFragment = new TRMyAttendanceRegularizeFragment();
                                            regularizeFragment.setArguments(arguments);
                                            // The regularize screen replaces the main container
                                            // and is added to the back stack, so back returns to
                                            // this screen.
                                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                            fragmentTransaction.replace(R.id.container, regularizeFragment);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.commit();
                                        }
                                    });
                                } else {
                                    // INVISIBLE keeps the button's space in the layout, unlike
                                    // GONE.
                                    v.findViewById(R.id.btnRegularize).setVisibility(View.INVISIBLE);
                                }
                                setAttendanceArray(TRMyAttendanceLoginFragment.this, Attendance.fromJson(attendanceList));
                                // A null record count is treated as "", which counts as having
                                // records, so the list is shown.
                                String serviceStatus = GeneralFunctions.getRecordCount(attendanceList);
                                serviceStatus = serviceStatus == null ? "" : serviceStatus;
                                setRecyclerView(TRMyAttendanceLoginFragment.this, (RecyclerView) v.findViewById(R.id.attendance_recycler));
                                // The list is hidden first and shown only when the count is not
                                // "NORECORDS"; an empty history therefore leaves it hidden.
                                getRecyclerView(TRMyAttendanceLoginFragment.this).setVisibility(View.GONE);
                                if (!serviceStatus.equals("NORECORDS")) {
                                    getRecyclerView(TRMyAttendanceLoginFragment.this).setVisibility(View.VISIBLE);
                                    // A new adapter is built over the array just parsed, so the
                                    // list shows exactly this response's rows.
                                    setAdapter(TRMyAttendanceLoginFragment.this, new CustomAttendanceLogAdapter(getAttendanceArray(TRMyAttendanceLoginFragment.this)));
                                    getRecyclerView(TRMyAttendanceLoginFragment.this).setHasFixedSize(true);
                                    RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity().getApplicationContext());
                                    getRecyclerView(TRMyAttendanceLoginFragment.this).setLayoutManager(mLayoutManager1);
                                    getRecyclerView(TRMyAttendanceLoginFragment.this).addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                    getRecyclerView(TRMyAttendanceLoginFragment.this).setItemAnimator(new DefaultItemAnimator());
                                    getRecyclerView(TRMyAttendanceLoginFragment.this).setAdapter(getAdapter(TRMyAttendanceLoginFragment.this));
                                    getAdapter(TRMyAttendanceLoginFragment.this).notifyDataSetChanged();
                                }
                                // The main container becomes visible only on this success path;
                                // failures leave it in its layout state.
                                rlLayout8.setVisibility(View.VISIBLE);
                                // After a punch, a new instance replaces the container under the
                                // back-stack name "attendance" and loads its own list. This waits
                                // for the punch's answer, so that list cannot be read before it,
                                // and is skipped once the user has left this screen.
                                if (!next_action.equals("") && isResumed()) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    getFragmentManager().beginTransaction().replace(R.id.container, new TRMyAttendanceLoginFragment()).addToBackStack("attendance").commit();
                                }
                            }
                            break;
                        // The status text from the response is shown as an alert rather than an
                        // inline message.
                        case "failed":
                            GeneralFunctions.hideLoader(getProgressDialog(TRMyAttendanceLoginFragment.this));
                            GeneralFunctions.showAlert(getActivity(), GeneralFunctions.getResponseStatus(response));
                            break;
                        // Shows the INVALID_USER message inline, with no further parsing.
                        case "unauthorized":
                            GeneralFunctions.hideLoader(getProgressDialog(TRMyAttendanceLoginFragment.this));
                            GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                            break;
                        // Any other authentication value only hides the loader and shows nothing.
                        default:
                            GeneralFunctions.hideLoader(getProgressDialog(TRMyAttendanceLoginFragment.this));
                            break;
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // networkResponse is null when no HTTP response arrived, as on a timeout.
                    // The loader is hidden first and that case shows the no-internet message.
                    GeneralFunctions.hideLoader(getProgressDialog(TRMyAttendanceLoginFragment.this));
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The raw error body is decoded as UTF-8 before its authentication value and
                    // status are read.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    String authentication = GeneralFunctions.isAuthenticated(responseBody);
                    // A failed login shows INVALID_USER and ends the handling; otherwise a listed
                    // status may show a message.
                    if (authentication.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                        return;

                    }
                    // A status outside Config.EXCEPTTIONS produces no message at all; only the
                    // loader disappears.
                    String stt = GeneralFunctions.getResponseStatus(responseBody);
                    if (Config.EXCEPTTIONS.contains(stt)) {
                        GeneralFunctions.showException(v, stt.toUpperCase(), getActivity());
                    }
                } catch (Exception e) {
                }
            }
        }) {
            // Volley calls this when it builds the request body, so the coordinates and address
            // are those held at send time, not at click time.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", user_id);
                params.put("username", user_name);
                params.put("passwd", password);
                params.put("expirydate", expiry_date);
                // "" for a plain load, "1" for login, "2" for logout, as passed by onCreateView
                // and onClick.
                params.put("action", next_action);
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", param3);
                params.put("paramN", paramN);
                // With no fix these send "0.0", which is always the case when location access is
                // "N", since no updates run then.
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("location", getLoginLocation(TRMyAttendanceLoginFragment.this));
                params.put("version", "5");
                return params;
            }
        };
        // 30000 ms timeout with zero retries, so a punch is not posted a second time by the retry
        // policy; a timeout reaches onErrorResponse with a null networkResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        // The loader is shown after queueing; responses are delivered on the main thread, so no
        // handler can try to hide it before this line runs.
        GeneralFunctions.showLoader(v, progressDialog, getActivity());
    }

    /**
     * Picks which punch button to show: next_action "2" calls togglePunch with "hide_login",
     * leaving only logout visible; any other value, including "", leaves only login visible.
     */
    private void prepareLoginBlock(View v, String next_action, String lastPunchDate, String lastPunchTime) {
        final MySession session = new MySession(getActivity().getApplicationContext());
        try {
            if (next_action.equals("2")) {
                togglePunch(v, "hide_login", btnLogin, btnLogOut, txtLastPunch, lastPunchDate, lastPunchTime);
            } else {
                togglePunch(v, "show_login", btnLogin, btnLogOut, txtLastPunch, lastPunchDate, lastPunchTime);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Switches exactly one of the two buttons to visible; an action string other than the two
     * cases leaves both unchanged.
     */
    private void togglePunch(View v, String login_action, Button btnLogin, Button btnLogOut, TextView txtLastPunch, String punchDate, String punchTime) {
        MySession session = new MySession(getActivity().getApplicationContext());
        try {
            switch (login_action) {
                case "show_login":
                    btnLogOut.setVisibility(View.GONE);
                    btnLogin.setVisibility(View.VISIBLE);
                    break;
                case "hide_login":
                    btnLogin.setVisibility(View.GONE);
                    btnLogOut.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Retry rebuilds the view; login and logout post the punch through prepareAttendanceLogList
     * with action "1" or "2".
     */
    public void onClick(View v) {
        MySession session = new MySession(getActivity().getApplicationContext());
        switch (v.getId() /*to get clicked view id**/) {
            case R.id.btnRetry: {
                try {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // Detaching and reattaching the same instance destroys and recreates its view,
                    // so onCreateView runs again and reloads the data.
                    ft.detach(this).attach(this).commit();
                } catch (Exception e) {
                }
                break;
            }
            case R.id.btnLogin:
                try {
                    final String todayDate = GeneralFunctions.getCurrentDateTime();
                    if (allowLocationAccess.equalsIgnoreCase("N")) {
                        prepareAttendanceLogList(getView(), "1");
                        // The punch time is stored in the session right after queueing, before the
                        // server has answered.
                        session.setLastPunch(todayDate);
                    } else {
                        // Both coordinates must be non-zero and an address present: for example
                        // latitude 12.9 with longitude 0.0 fails and shows the dialog instead of
                        // punching.
                        if (latitude != 0.0 && longitude != 0.0 && !loginLocation.equals("")) {
                            prepareAttendanceLogList(getView(), "1");
                            session.setLastPunch(todayDate);
                        } else {
                            AlertDialog alertDialog;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme).create();
                            } else {
                                alertDialog = new AlertDialog.Builder(getActivity()).create();
                            }

                            alertDialog.setIcon(R.drawable.ic_checkbox_checked);
                            alertDialog.setTitle("Location Services");
                            alertDialog.setMessage("Please enable location services to continue");
                            // The OK button only closes the dialog; it neither opens settings nor
                            // retries the punch.
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                            alertDialog.show();
                        }
                    }
                } catch (Exception e) {

                }
                break;
            case R.id.btnLogOut:
                try {
                    if (allowLocationAccess.equalsIgnoreCase("N")) {
                        // For logout the session's last punch is cleared before the request is
                        // queued, the reverse of the order used for login.
                        session.setLastPunch(null);
                        prepareAttendanceLogList(getView(), "2");
                    } else {
                        // The same check as for login: a missing coordinate or an empty address
                        // blocks the logout and shows the dialog.
                        if (latitude != 0.0 && longitude != 0.0 && !loginLocation.equals("")) {
                            session.setLastPunch(null);
                            prepareAttendanceLogList(getView(), "2");
                        } else {
                            AlertDialog alertDialog;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme).create();
                            } else {
                                alertDialog = new AlertDialog.Builder(getActivity()).create();
                            }
                            alertDialog.setIcon(R.drawable.ic_checkbox_checked);
                            alertDialog.setTitle("Location Services");
                            alertDialog.setMessage("Please enable location services to continue");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            alertDialog.show();
                        }
                    }
                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * Prepares location: the fused client and a high-accuracy request with a 10000 ms interval and
     * a 5000 ms fastest interval, which initGoogleMapLocation later uses. It also asks GpsUtils to
     * turn GPS on and records the answer in isGPS. onCreate runs before onCreateView, so the
     * session flag read here is the one that decides the map block.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCreate", "onCreate");
        try {
            final MySession session = new MySession(getActivity().getApplicationContext());
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(5000);
            GpsUtils gpsUtils = new GpsUtils(activity);
            gpsUtils.turnGPSOn(new GpsUtils.onGpsListener() {

                @Override
                public void gpsStatus(boolean isGPSEnable) {
                    setIsGPS(TRMyAttendanceLoginFragment.this, isGPSEnable);
                }
            });
            // The session value overrides the field's "N" default; only when it is not "N" is
            // permission requested.
            allowLocationAccess = session.getAllow_location_access();
            if (allowLocationAccess.equalsIgnoreCase("N")) {
            } else {
                getLocation();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Checks that device settings satisfy mLocationRequest and, if they do and fine permission is
     * held, starts updates delivered to locationCallback on the calling thread's looper. A
     * settings failure only reads the status code, so no updates start and the coordinates stay as
     * they were.
     */
    private void initGoogleMapLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        SettingsClient mSettingsClient = LocationServices.getSettingsClient(activity);
        try {
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    for (Location location : locationResult.getLocations()) {
                        if (location != null) {

                            latitude = location.getLatitude();
                            longitude = location.getLongitude();

                            LatLng latLng = new LatLng(latitude, longitude);
                            try {

                                if (getGoogleMap(TRMyAttendanceLoginFragment.this) != null) {
                                    getGoogleMap(TRMyAttendanceLoginFragment.this).setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    getGoogleMap(TRMyAttendanceLoginFragment.this).getUiSettings().setMyLocationButtonEnabled(true);
                                }

                                getGoogleMap(TRMyAttendanceLoginFragment.this).getUiSettings().setZoomControlsEnabled(true);

                                getGoogleMap(TRMyAttendanceLoginFragment.this).moveCamera(CameraUpdateFactory.newLatLng(latLng));
                                getGoogleMap(TRMyAttendanceLoginFragment.this).animateCamera(
                                        CameraUpdateFactory.newLatLngZoom(latLng, 13));

                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(new LatLng(location.getLatitude(), location.getLongitude()))      // Sets the center of the map to location user
                                        .zoom(17)                   // Sets the zoom
                                        .bearing(90)                // Sets the orientation of the camera to east
                                        .tilt(40)                   // Sets the tilt of the camera to 40 degrees
                                        .build();                   // Creates a CameraPosition from the builder
                                getGoogleMap(TRMyAttendanceLoginFragment.this).animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                                Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                                String userLocation = "";
                                try {
                                    // Asks for at most one address; the text is its first address
                                    // line followed by ", ", so "X Road" becomes "X Road, ".
                                    List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);
                                    StringBuilder sb = new StringBuilder();
                                    if (listAddresses.size() > 0 && listAddresses != null && listAddresses.size() > 0) {
                                        String addrSingle = listAddresses.get(0).getAddressLine(0);
                                        sb.append(addrSingle);
                                        sb.append(",").append(" ");
                                        if(addrSingle.equals(null)) {
                                            sb.append(listAddresses.get(0).getLocality()).append(",").append(" ");
                                            sb.append(listAddresses.get(0).getAdminArea()).append(",").append(" ");
                                            sb.append(listAddresses.get(0).getPostalCode()).append(",").append(" ");
                                        }
                                    }
                                    userLocation = sb.toString();
                                } catch (IOException exp) {
                                    Log.e("IOException", String.valueOf(exp.getMessage()));
                                }
                                // An empty address is stored as-is, so onClick still sees no
                                // location even though the text shows a fallback message.
                                setLoginLocation(TRMyAttendanceLoginFragment.this, userLocation);
                                getTxtLastPunch(TRMyAttendanceLoginFragment.this).setText(userLocation);
                                if (userLocation == null || userLocation.isEmpty()) {
                                    getTxtLastPunch(TRMyAttendanceLoginFragment.this).setText("Location not available");
                                }
                                getTxtLastPunch(TRMyAttendanceLoginFragment.this).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                            // a single fix is enough, stop further updates
                            if (getFusedLocationClient(TRMyAttendanceLoginFragment.this) != null) {
                                // After updates are removed, the loop still handles any further
                                // locations delivered in the same result.
                                getFusedLocationClient(TRMyAttendanceLoginFragment.this).removeLocationUpdates(getLocationCallback(TRMyAttendanceLoginFragment.this));
                            }
                        }
                    }
                }
            };
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);
            Task<LocationSettingsResponse> locationSettingsResponseTask =
                    mSettingsClient.checkLocationSettings(builder.build());
            // Listeners bound to the activity are removed by the task when that activity stops.
            locationSettingsResponseTask.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    // Without fine permission the settings check succeeds but no updates are
                    // requested.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    getFusedLocationClient(TRMyAttendanceLoginFragment.this).requestLocationUpdates(
                            getLocationRequest(TRMyAttendanceLoginFragment.this), getLocationCallback(TRMyAttendanceLoginFragment.this),
                            Looper.myLooper());
                }
            });

            locationSettingsResponseTask.addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    ((ApiException) e).getStatusCode();
                }
            });
        } catch (Exception ex) {
        }
    }


    /**
     * Stores the map, makes this fragment the map's location source and enables the my-location
     * layer; a SecurityException from missing permission is swallowed, leaving the source set but
     * the layer off.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e("onMapReady", "onMapReady");
        try {
            this.mGoogleMap = googleMap;
            mGoogleMap.setLocationSource(this);
            mGoogleMap.setMyLocationEnabled(true);
        }
        catch (SecurityException e){}
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        Log.e("activate", "activate");

    }

    @Override
    public void deactivate() {


    }

    /**
     * Only a successful result with GPS_REQUEST restarts location updates. Other results are
     * only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity mActivity = getActivity();
        // Any result other than RESULT_OK only logs the current isGPS value and changes nothing.
        if (resultCode == mActivity.RESULT_OK) {
            if (requestCode == GpsUtils.GPS_REQUEST) {
                isGPS = true;
                Log.e("onActivityResult", "onActivityResult" + isGPS);
                initGoogleMapLocation();
            }
        } else {

            Log.e("onActivityResultelse", "onActivityResultelse" + isGPS);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Handles request code 1000 from getLocation; only grantResults[0], the fine location entry
     * listed first in that request, is checked, and a denial only logs.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1000: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission Granted", "Permission Granted");
                    // Starts the location updates that were skipped while permission was missing,
                    // then turns on the map's my-location button.
                    initGoogleMapLocation();
                    mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
                } else {
                    Log.e("Permission Denied", "Permission Denied");
                }
                break;
            }
        }
    }

    /**
     * Turns taps on list rows into onItemClick calls with the tapped child and its adapter
     * position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, final OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returning true makes onTouchEvent report true only for a tap that ends
            // without scrolling, so drags do not trigger clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // A touch outside any child gives no view and no callback; the position can be
            // RecyclerView.NO_POSITION (-1) while the adapter is changing.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never claims the gesture, so the RecyclerView still scrolls and its
            // rows still get their touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }

    /**
     * Builds the same address text as the location callback: the first address line plus ", ", for
     * example "X Road, "; any exception, not only an IOException, yields "".
     */
    private String getLocationName(double lattitude, double longitude) {
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        String userLocation = "";
        try {
            List<Address> listAddresses = geocoder.getFromLocation(lattitude, longitude, 1);
            StringBuilder sb = new StringBuilder();
            if (listAddresses.size() > 0 && listAddresses != null && listAddresses.size() > 0) {
                String addrSingle = listAddresses.get(0).getAddressLine(0);
                sb.append(addrSingle);
                sb.append(",").append(" ");

                if(addrSingle.equals(null)) {
                    sb.append(listAddresses.get(0).getLocality()).append(",").append(" ");
                    sb.append(listAddresses.get(0).getAdminArea()).append(",").append(" ");
                    sb.append(listAddresses.get(0).getPostalCode()).append(",").append(" ");
                }
            }
            userLocation = sb.toString();
        } catch (Exception ex) {
            userLocation = "";
        }
        return userLocation;
    }

    /**
     * Only requests permission with code 1000; updates start once the answer reaches
     * onRequestPermissionsResult, or from the map callback if permission is already held.
     */
    private void getLocation() {
        try {
            // Asks whenever fine location is not held, since updates start only with it.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Both fine and coarse location are requested together, with fine first so its
                // result sits at index 0.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);
            }
        } catch (Exception e) {
        }
    }

}
