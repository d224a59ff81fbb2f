/*
 * Shows the attendance screen: a map with the device's current position and its street address,
 * punch-in and punch-out buttons, and the attendance log fetched from the server. onCreate builds
 * a high-accuracy location request, asks GpsUtils to turn GPS on and requests location permission.
 * onCreateView loads the log with an empty action and adds a map whose ready callback starts
 * initGoogleMapLocation. That method takes one fix into the static latitude and longitude and
 * reverse-geocodes it into loginLocation. onClick sends a punch only once all three are set. The
 * server's answer chooses which punch button shows and fills the list, and after a punch the
 * fragment replaces itself with a fresh instance; the static accessors at the end read and write
 * this state for other classes.
 */
package com.ixrano.mpowerhr.fragments.leave;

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
import android.support.v4.app.FragmentActivity;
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
import com.google.android.gms.maps.model.MarkerOptions;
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
 * The map that onCreateView builds uses its own anonymous ready callback, so the onMapReady method
 * of this class runs only when some other code hands this fragment to getMapAsync.
 */
public class MyAttendanceLogin extends Fragment implements View.OnClickListener, OnMapReadyCallback, LocationSource {
    public static final int PERMISSION_REQUEST_CODE_LOCATION = 1;

    public Button btnLogin, btnLogOut;
    /**
     * context, activity and mContext are all set in onAttach to the same object, and only when
     * that object is an Activity; otherwise they stay null and onCreate's calls on activity fail
     * inside its try block.
     */
    public Context context;
    public Activity activity;
    /**
     * Replaced by a new dialog on every prepareAttendanceLogList call; onDestroyView dismisses
     * whichever one is current.
     */
    public ProgressDialog progressDialog = null;

    public RecyclerView recyclerView;
    public CustomAttendanceLogAdapter mAdapter;
    /**
     * attendanceArray holds the history rows shown in the list, and punchArray holds the parsed
     * "result" array, whose first entry supplies the last punch date and time.
     */
    public ArrayList<Attendance> attendanceArray = new ArrayList<>();
    public ArrayList<Attendance> punchArray = new ArrayList<>();
    /**
     * nextAction "2" shows the log-out button and any other value shows log-in; employeeLogin and
     * regularizationAttendance gate their blocks only when equal to "Y".
     */
    public String nextAction = "", employeeLogin = "", regularizationAttendance = "";
    /**
     * loginLocation stays empty until the geocoder yields an address, and onClick refuses to punch
     * while it is empty; lastPunchDate and lastPunchTime stay null until a response carries a
     * punch record.
     */
    public String loginLocation = "", lastPunchDate, lastPunchTime;
    public Context mContext;


    /**
     * Shows the geocoded current address, or "Location not available", rather than a punch time.
     */
    public TextView txtLastPunch = null;
    public GoogleMap mGoogleMap;

    public SupportMapFragment mapFragment = null;

    public boolean isGPS = false;
    /**
     * Static, so every instance shares them: the instance that replaces this one after a punch
     * starts with the previous fix. A value of exactly 0 counts as "no fix yet" in onClick.
     */
    public static double latitude, longitude;
    /**
     * The client and request are built in onCreate; initGoogleMapLocation fetches the client
     * again, but the request built here is reused.
     */
    public FusedLocationProviderClient mFusedLocationClient;
    public LocationRequest mLocationRequest;

    /**
     * Removed before each re-initialisation and in onDestroy, so at most one callback from this
     * instance is registered at a time.
     */
    public LocationCallback locationCallback;

    public FragmentActivity myContext;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Only RESULT_OK with GPS_REQUEST marks GPS as on and starts location. Any
                // other result is only logged.
                if (requestCode == GpsUtils.GPS_REQUEST) {
                    isGPS = true;
                    Log.e("onActivityResult", "onActivityResult" + isGPS);
                    initGoogleMapLocation();
                }
                break;

            default:
                Log.e("onActivityResultelse", "onActivityResultelse" + isGPS);
        }
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // Other Context types leave the three fields null.
        if (c instanceof Activity) {
            this.activity = (Activity) c;
            this.mContext = c;
            this.context = c;
        }

    }

    @Override
    public void onClick(View v) {
        // A new session object is opened on each click to read and write the stored last punch.
        MySession mydb = new MySession(getActivity().getApplicationContext());

        try {
            switch (v.getId()) {

                case R.id.btnLogin:
                    // Stored as the last punch right after the request is queued, before the
                    // server has answered.
                    String currentDate = GeneralFunctions.getCurrentDateTime();
                    // Both coordinates must be non-zero and an address must be known. For example,
                    // a fix with latitude 0 and longitude 10 still counts as missing, and so does
                    // a fix whose geocoding failed and left loginLocation "".
                    if (latitude != 0 && longitude != 0 && !loginLocation.equals("")) {
                        // Queues the punch with action "1". Its answer brings in the instance
                        // that replaces this one (see prepareAttendanceLogList).
                        prepareAttendanceLogList(getView(), "1");
                        mydb.setLastPunch(currentDate);
                    } else {
                        // On API 21 and above the dialog uses the app theme, otherwise the default
                        // one; the Ok button only closes it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                                    .setIcon(R.drawable.ic_checkbox_checked)
                                    .setTitle("Location Services")
                                    .setMessage("Please enable location services to continue")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(R.drawable.ic_checkbox_checked)
                                    .setTitle("Location Services")
                                    .setMessage("Please enable location services to continue")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .show();
                        }
                    }
                    break;

                case R.id.btnLogOut:
                    if (latitude != 0 && longitude != 0 && !loginLocation.equals("")) {
                        // Log-out clears the stored last punch before queuing action "2"; log-in
                        // stores it after queuing.
                        mydb.setLastPunch(null);
                        prepareAttendanceLogList(getView(), "2");
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                                    .setIcon(R.drawable.ic_checkbox_checked)
                                    .setTitle("Location Services")
                                    .setMessage("Please enable location services to continue")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(R.drawable.ic_checkbox_checked)
                                    .setTitle("Location Services")
                                    .setMessage("Please enable location services to continue")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .show();
                        }
                    }
                    break;

                case R.id.btnRetry:
                    // Detaching and reattaching destroys and rebuilds the view, so onCreateView
                    // runs again and reloads the list.
                    getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                    break;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCreate", "onCreate");

        try {
            // Relies on activity having been set by onAttach, which the fragment lifecycle runs
            // before onCreate.
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(10000);        // 10 seconds, in milliseconds
            mLocationRequest.setFastestInterval(5000);  // 5 seconds, in milliseconds


            // The listener only records whether GPS is on; location updates themselves start from
            // the map callback or the permission result.
            new GpsUtils(activity).turnGPSOn(new GpsUtils.onGpsListener() {
                @Override
                public void gpsStatus(boolean isGPSEnable) {
                    isGPS = isGPSEnable;
                }
            });

            // Only asks for permission here; no updates are requested until initGoogleMapLocation
            // runs.
            getLocation();
        } catch (Exception e) {
        }
    }

    private void getLocation() {
        try {
            // Permissions are requested whenever fine location is not granted, since updates
            // start only with it.
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Request code 1000 is the one onRequestPermissionsResult matches; grant index 0
                // there is fine location, the first entry of this array.
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);
            }
        } catch (Exception e) {

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("onCreateView", "onCreateView");

        View v = inflater.inflate(R.layout.fragment_attendance_dashboard, container, false);
        // Looked up outside the try block so the location callback can write to it even if later
        // setup throws.
        txtLastPunch = v.findViewById(R.id.txtLastPunchDateTime);

        getActivity().setTitle(getResources().getString(R.string.my_attendance));

        try {
            final TextView txtLeaveBalance = v.findViewById(R.id.txtLeaveBalance);
            txtLeaveBalance.setText(getResources().getString(R.string.attendanceHistory));

            TextView txtCurrentDate = v.findViewById(R.id.txtCurrentDateTime);

            btnLogin = v.findViewById(R.id.btnLogin);
            btnLogin.setOnClickListener(this);
            btnLogOut = v.findViewById(R.id.btnLogOut);
            btnLogOut.setOnClickListener(this);

            // Reformats the current 24-hour stamp into month-name, 12-hour form, so a time of
            // 14:30:00 shows as 02:30 PM.
            String date = GeneralFunctions.getDateString("yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy hh:mm aa", GeneralFunctions.getCurrentDateTime());
            txtCurrentDate.setText(date);

            Button btnRetry = v.findViewById(R.id.btnRetry);

            // The retry button may not exist in this layout, hence the null check.
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }

            // Offline, only the message is shown and the list and main container stay hidden.
            if (!GeneralFunctions.isNetworkAvailable(activity)) {
                GeneralFunctions.showException(v, getResources().getString(R.string.no_internet), getActivity());
            } else {
                // An empty mode asks for the log without punching, and it also keeps the response
                // from replacing this fragment.
                prepareAttendanceLogList(v, "");
            }

            // Kept in a field so that a rebuilt view (after retry) reuses the same map fragment
            // instead of creating another.
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mGoogleMap = googleMap;
                        // Without permission the map stays plain; onRequestPermissionsResult turns
                        // the location layer on once permission is granted.
                        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        mGoogleMap.setMyLocationEnabled(true);
                        initGoogleMapLocation();
                    }
                });
            }

            // Put into the R.id.map container each time the view is built, since a rebuilt view
            // has a new, empty container.
            getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();

        } catch (Exception e) {
        }

        // Forces the root view to fill its parent whatever the container would have given it.
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        return v;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e("onMapReady", "onMapReady");

        try {
            mGoogleMap = googleMap;
            mGoogleMap.setLocationSource(this);
            // Enabling the location layer throws SecurityException without permission, which is
            // caught and ignored.
            mGoogleMap.setMyLocationEnabled(true);
        } catch (SecurityException se) {
        }
    }

    @Override
    public void activate(OnLocationChangedListener locationChangedListener) {

    }

    @Override
    public void deactivate() {

    }


    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1000:
                // Only the first result, fine location, is checked; coarse location alone does not
                // start updates.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission Granted", "Permission Granted");

                    initGoogleMapLocation();

                    // If the map is not ready yet, its ready callback enables the layer itself
                    // once permission is present.
                    if (mGoogleMap != null) {
                        mGoogleMap.setMyLocationEnabled(true);
                        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    }

                } else {
                    Log.e("Permission Denied", "Permission Denied");
                }
                break;
        }
    }


    private void initGoogleMapLocation() {

        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        // Fetched again on every call, so the removal above targets the client the old callback
        // was registered on.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        // Used below to confirm that device location settings allow mLocationRequest before asking
        // for updates.
        SettingsClient settingsClient = LocationServices.getSettingsClient(activity);

        try {
            // Each call removes the previous callback, then builds a new one and overwrites the
            // field. The removal below uses the callback that received the fix.
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    // Every non-null location in the batch is handled, each overwriting latitude
                    // and longitude, so the last one in a batch wins.
                    for (Location location : locationResult.getLocations()) {
                        if (location != null) {

                            latitude = location.getLatitude();
                            longitude = location.getLongitude();

                            LatLng coordinate = new LatLng(latitude, longitude);
                            try {
                                if (mGoogleMap != null) {

                                    // moveCamera jumps to the fix, and the two animations that
                                    // follow each replace the one before, so the camera ends at
                                    // zoom 17 with bearing 90 and tilt 40.
                                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
                                    mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
                                    mGoogleMap.addMarker(new MarkerOptions().position(coordinate).title("Current location"));
                                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(coordinate));
                                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 13));
                                    CameraPosition cameraPosition = new CameraPosition.Builder()
                                            .target(new LatLng(location.getLatitude(), location.getLongitude()))
                                            .zoom(17)
                                            .bearing(90)
                                            .tilt(40)
                                            .build();

                                    mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                }

                                // Reverse geocode the current position into an address line
                                Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                                String currentLocation;
                                try {
                                    // At most one address is asked for.
                                    List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                                    StringBuilder sb = new StringBuilder();

                                    // When the address has a first line, the result is that line
                                    // plus ", ". Otherwise it is locality, admin area and postal
                                    // code, each followed by ", ", and a missing part appends the
                                    // text "null". An empty list yields "".
                                    if (addressList.size() > 0 && addressList != null && addressList.size() > 0) {
                                        String locname = addressList.get(0).getAddressLine(0);
                                        if (locname != null) {
                                            sb.append(locname).append(", ");
                                        }

                                        if (locname == null) {
                                            sb.append(addressList.get(0).getLocality()).append(", ");
                                            sb.append(addressList.get(0).getAdminArea()).append(", ");
                                            sb.append(addressList.get(0).getPostalCode()).append(", ");
                                        }
                                    }
                                    currentLocation = sb.toString();
                                } catch (IOException e) {
                                    Log.e("IOException", String.valueOf(e.getMessage()));
                                    currentLocation = "";
                                }

                                // An empty result here keeps the punch buttons refusing to send.
                                loginLocation = currentLocation;
                                txtLastPunch.setText(currentLocation);
                                if (currentLocation == null || currentLocation.isEmpty()) {
                                    txtLastPunch.setText("Location not available");
                                }
                                txtLastPunch.setVisibility(View.VISIBLE);
                            } catch (Exception e) {

                            }

                            // Removes the callback after the first usable fix, so each call to
                            // initGoogleMapLocation yields one position rather than a stream.
                            if (mFusedLocationClient != null) {
                                mFusedLocationClient.removeLocationUpdates(this);
                            }
                        }
                    }
                }
            };

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);
            Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());

            // Bound to the activity, so the listener is dropped if the activity stops before the
            // check completes.
            task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    // All location settings are satisfied, so location updates can be requested
                    if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    // The success listener runs on the main thread, so Looper.myLooper() delivers
                    // fixes on the main looper, where the map and text view may be touched.
                    mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                            locationCallback,
                            Looper.myLooper());
                }
            });

            // When the settings check fails, no updates are requested and the coordinates keep
            // whatever values they already had.
            task.addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    ((ApiException) e).getStatusCode();
                }
            });
        } catch (Exception e) {

        }

    }


    /**
     * Any nextAction other than "2", including "", shows the log-in button; a null value throws
     * and is swallowed by the catch.
     */
    private void prepareLoginBlock(View v, String nextAction, String lastPunchDate, String lastPunchTime) {
        MySession session = new MySession(getActivity().getApplicationContext());
        try {
            if (nextAction.equals("2")) {
                togglePunch(v, "hide_login", btnLogin, btnLogOut, txtLastPunch, lastPunchDate, lastPunchTime);
            } else {
                togglePunch(v, "show_login", btnLogin, btnLogOut, txtLastPunch, lastPunchDate, lastPunchTime);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Only swaps the visibility of the two buttons; an unknown mode leaves them unchanged.
     */
    private void togglePunch(View v, String mode, Button btnLogin, Button btnLogOut, TextView txtLastPunch, String lastPunchDate, String lastPunchTime) {
        MySession session = new MySession(getActivity().getApplicationContext());

        try {
            switch (mode) {
                case "show_login":
                    btnLogOut.setVisibility(View.GONE);
                    btnLogin.setVisibility(View.VISIBLE);
                    break;

                case "hide_login":
                    btnLogin.setVisibility(View.GONE);
                    btnLogOut.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;

            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Dismissing before the view goes away keeps the dialog's window from outliving the
        // fragment's view.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops a pending single-fix request so its callback cannot run against a destroyed
        // fragment.
        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * mode "" only fetches the log, "1" punches in and "2" punches out; it is sent as the "action"
     * parameter and decides whether the fragment replaces itself afterwards.
     */
    private void prepareAttendanceLogList(View v, String mode) {

        final View view = v;

        // Revealed only after a successful response with no listed exception code.
        LinearLayout ltMainContainer = v.findViewById(R.id.ltMainContainer);

        List<Map<String, String>> recArray = new ArrayList<Map<String, String>>();
        final List<String> dateArray = new ArrayList<String>();

        Bundle b = new Bundle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each call creates a new dialog and stores it in the field that the response handlers
            // and onDestroyView use.
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        MySession mydb = new MySession(getActivity().getApplicationContext());
        // Read now and captured as final locals because getParams runs later, when Volley builds
        // the request body.
        final String userName = mydb.getUserName();
        final String uniqueId = mydb.getUniqueId();
        final String password = mydb.getPassword();
        final String expiryDate = mydb.getPasswordExpiryDate();
        final String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());

        // paramN is the output of GeneralFunctions.getSha2Hash applied to the decrypted unique id,
        // and it is computed once per call.
        String decrypted_uniqueId = GeneralFunctions.aes_decrypt(mydb.getUniqueId());
        String shaHash = GeneralFunctions.getSha2Hash(decrypted_uniqueId);
        final String param_4 = shaHash;

        final String action = mode;


        // Volley delivers both listeners on the main thread, so they can update views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.portal.example/index.php/api/smartApp/my_attendance", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    // The lower-cased result of isAuthenticated picks the branch; any value other
                    // than the three named ones only hides the loader.
                    String res = GeneralFunctions.isAuthenticated(response);
                    JSONObject json = new JSONObject(response);
                    JSONArray attendance_details_json;
                    JSONObject other_details_json;

                    switch (res.toLowerCase()) {

                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String ecode = GeneralFunctions.getResponseStatus(response);
                            // A status in Config.EXCEPTTIONS is shown upper-cased and skips
                            // everything below, so the buttons and list keep their earlier state.
                            if (Config.EXCEPTTIONS.contains(ecode)) {
                                GeneralFunctions.showException(view, ecode.toUpperCase(), getActivity());
                            } else {

                                // When the status is "NORECORDS1", "result" is not read and the
                                // last punch fields keep their previous values.
                                if (!ecode.equals("NORECORDS1")) {
                                    JSONArray results;
                                    results = json.getJSONArray("result");
                                    punchArray = Attendance.fromJson(results);
                                    if (punchArray.size() > 0 && punchArray != null) {
                                        Attendance data = punchArray.get(0);
                                        lastPunchDate = data.getAtt_date();
                                        lastPunchTime = data.getAtt_time();
                                    }

                                }

                                // These getters throw JSONException when a key is missing; the
                                // outer catch then only hides the loader and the rest of the
                                // screen is not filled.
                                attendance_details_json = json.getJSONArray("attendance_details");
                                other_details_json = json.getJSONObject("other_details");

                                nextAction = other_details_json.getString("next_action");
                                employeeLogin = other_details_json.getString("employee_login");
                                regularizationAttendance = other_details_json.getString("regularization_attendance");

                                // When employee_login is not "Y", neither button is toggled and
                                // both keep their layout visibility.
                                if (employeeLogin.equals("Y")) {
                                    updateLoginBlock(MyAttendanceLogin.this, getView(), nextAction, lastPunchDate, lastPunchTime);
                                }

                                // "Y" wires the regularize button to open
                                // MyAttendanceRegularizeFragment on the back stack. Any other
                                // value makes it invisible, which still keeps its space in the
                                // layout.
                                if (regularizationAttendance.equals("Y")) {
                                    view.findViewById(R.id.btnRegularize).setOnClickListener(new View.OnClickListener() {
                                                                                                 @Override
                                                                                                 public void onClick(View v) {
                                                                                                     MyAttendanceRegularizeFragment myAttendanceRegularizeFragment = new MyAttendanceRegularizeFragment();
                                                                                                     FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                                                                                     fragmentTransaction.replace(R.id.container, myAttendanceRegularizeFragment);
                                                                                                     fragmentTransaction.addToBackStack(null);
                                                                                                     fragmentTransaction.commit();
                                                                                                 }
                                                                                             }
                                    );
                                } else {
                                    view.findViewById(R.id.btnRegularize).setVisibility(View.INVISIBLE);
                                }

                                attendanceArray = Attendance.fromJson(attendance_details_json);

                                // A null count becomes "" so the comparison below cannot throw;
                                // "NORECORDS" keeps the list hidden.
                                String recCount = GeneralFunctions.getRecordCount(attendance_details_json);
                                if (recCount == null) {
                                    recCount = "";
                                }

                                recyclerView = view.findViewById(R.id.attendance_recycler);
                                // Hidden first, so a response without records never leaves a list
                                // from an earlier load on screen.
                                recyclerView.setVisibility(View.GONE);
                                if (!recCount.equals("NORECORDS")) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    mAdapter = new CustomAttendanceLogAdapter(attendanceArray);
                                    recyclerView.setHasFixedSize(true);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                    recyclerView.setLayoutManager(layoutManager);
                                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(mAdapter);
                                    mAdapter.notifyDataSetChanged();
                                }

                                ltMainContainer.setVisibility(View.VISIBLE);

                                // After a punch, a fresh instance replaces this one and loads its
                                // own list. Popping the current entry before adding a new one under
                                // "attendance" stops repeated punches from stacking copies of this
                                // screen on the back stack. This waits for the punch's answer, so
                                // that list cannot be read before it, and is skipped once the user
                                // has left this screen.
                                if (!action.equals("") && isResumed()) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    getFragmentManager().beginTransaction().replace(R.id.container, new MyAttendanceLogin()).addToBackStack("attendance").commit();
                                }
                            }

                            break;

                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            break;

                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;

                        default:
                            GeneralFunctions.hideLoader(progressDialog);
                            break;

                    }

                } catch (Exception e) {
                    // Any parse or view failure after the request only removes the loader.
                    GeneralFunctions.hideLoader(progressDialog);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    GeneralFunctions.hideLoader(progressDialog);
                    // Without a network response (no connection or a timeout) the no-internet
                    // message is shown and the body is not parsed.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 before classification.
                    String jsonString = new String(error.networkResponse.data, "utf-8");
                    String res = GeneralFunctions.isAuthenticated(jsonString);
                    // "failed" shows INVALID_USER and ends the handling. Otherwise a status in
                    // Config.EXCEPTTIONS is shown, so only one message can appear for one error.
                    if (res.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }

                    // A status outside Config.EXCEPTTIONS shows nothing, and the user sees only
                    // the loader disappear.
                    String ecode = GeneralFunctions.getResponseStatus(jsonString);
                    if (Config.EXCEPTTIONS.contains(ecode)) {
                        GeneralFunctions.showException(view, ecode.toUpperCase(), getActivity());
                    }
                } catch (Exception e) {

                }


            }
        }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("expirydate", expiryDate);
                params.put("action", action);
                params.put("param1", ipAddress);
                params.put("param2", deviceId);
                params.put("param3", "5");
                params.put("paramN", param_4);
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("location", loginLocation);
                params.put("version", "5");
                return params;
            }
        };

        // A 30-second timeout with 0 retries sends each punch once; a timeout reaches
        // onErrorResponse instead of repeating the request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // The loader is shown after queuing; each response branch hides it again.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        GeneralFunctions.showLoader(v, progressDialog, getActivity());

    }

    /**
     * Builds the same address text as the location callback and returns "" when geocoding throws.
     */
    private String getLocationName(double latitude, double longitude) {

        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        String result = "";

        try {

            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            StringBuilder sb = new StringBuilder();

            if (addressList.size() > 0 && addressList != null) {

                if (addressList.size() > 0 && addressList != null) {
                    String locname = addressList.get(0).getAddressLine(0);
                    if (locname != null) {
                        sb.append(locname).append(", ");
                    }

                    if (locname == null) {


                        sb.append(addressList.get(0).getLocality()).append(", ");
                        sb.append(addressList.get(0).getAdminArea()).append(", ");
                        sb.append(addressList.get(0).getPostalCode()).append(", ");

                    }

                }

            }
            result = sb.toString();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Reports single taps on list rows to an OnItemClickListener without consuming any touch
     * events.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public OnItemClickListener mListener;

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returning true makes the detector report true only for a completed
            // single tap, not for scrolls or long presses.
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

            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a row that is
            // being laid out, and the listener receives it unchanged.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            // Returning false never claims the touch stream, so the list keeps scrolling normally.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Shows a message whose OK button runs okListener and whose Cancel button only closes the
     * dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * These static accessors read or write the given instance's fields directly and return the
     * value written, so callers see the same shared state the fragment uses.
     */
    public static GoogleMap getGoogleMap(MyAttendanceLogin myAttendanceLogin) {
        return myAttendanceLogin.mGoogleMap;
    }

    public static GoogleMap setGoogleMap(MyAttendanceLogin myAttendanceLogin, GoogleMap googleMap) {
        myAttendanceLogin.mGoogleMap = googleMap;
        return googleMap;
    }

    public static TextView getTxtLastPunch(MyAttendanceLogin myAttendanceLogin) {
        return myAttendanceLogin.txtLastPunch;
    }

    public static String getNextAction(MyAttendanceLogin myAttendanceLogin) {
        return myAttendanceLogin.nextAction;
    }

    public static String setNextAction(MyAttendanceLogin myAttendanceLogin, String action) {
        myAttendanceLogin.nextAction = action;
        return action;
    }

    public static String getEmployeeLogin(MyAttendanceLogin myAttendanceLogin) {
        return myAttendanceLogin.employeeLogin;
    }

    public static String setEmployeeLogin(MyAttendanceLogin myAttendanceLogin, String login) {
        myAttendanceLogin.employeeLogin = login;
        return login;
    }

    public static String getRegularizationAttendance(MyAttendanceLogin myAttendanceLogin) {
        return myAttendanceLogin.regularizationAttendance;
    }

    public static String setRegularizationAttendance(MyAttendanceLogin myAttendanceLogin, String attendanceRegularizeValue) {
        myAttendanceLogin.regularizationAttendance = attendanceRegularizeValue;
        return attendanceRegularizeValue;
    }

    public static String getLoginLocation(MyAttendanceLogin myAttendanceLogin) {
        return myAttendanceLogin.loginLocation;
    }

    public static String setLoginLocation(MyAttendanceLogin myAttendanceLogin, String loginLoc) {
        myAttendanceLogin.loginLocation = loginLoc;
        return loginLoc;
    }

    public static ProgressDialog getProgressDialog(MyAttendanceLogin myAttendanceLogin) {
        return myAttendanceLogin.progressDialog;
    }

    public static String getLastPunchDate(MyAttendanceLogin myAttendanceLogin) {
        return myAttendanceLogin.lastPunchDate;
    }

    public static String setLastPunchDate(MyAttendanceLogin myAttendanceLogin, String date) {
        myAttendanceLogin.lastPunchDate = date;
        return date;
    }

    public static String getLastPunchTime(MyAttendanceLogin myAttendanceLogin) {
        return myAttendanceLogin.lastPunchTime;
    }

    public static String setLastPunchTime(MyAttendanceLogin myAttendanceLogin, String time) {
        myAttendanceLogin.lastPunchTime = time;
        return time;
    }

    public static ArrayList getPunchArray(MyAttendanceLogin myAttendanceLogin) {
        return myAttendanceLogin.punchArray;
    }

    public static ArrayList setPunchArray(MyAttendanceLogin myAttendanceLogin, ArrayList array) {
        myAttendanceLogin.punchArray = array;
        return array;
    }

    /**
     * Routes to the private prepareLoginBlock, which the response handler reaches through this
     * method.
     */
    public static void updateLoginBlock(MyAttendanceLogin _this, View view, String nextAction, String lastPunchDate, String lastPunchTime) {
        _this.prepareLoginBlock(view, nextAction, lastPunchDate, lastPunchTime);
    }

    public static ArrayList getAttendanceArray(MyAttendanceLogin myAttendanceLogin) {
        return myAttendanceLogin.attendanceArray;
    }

    public static ArrayList setAttendanceArray(MyAttendanceLogin myAttendanceLogin, ArrayList array) {
        myAttendanceLogin.attendanceArray = array;
        return array;
    }

    public static RecyclerView setRecyclerView(MyAttendanceLogin myAttendanceLogin, RecyclerView view) {
        myAttendanceLogin.recyclerView = view;
        return view;
    }

    public static RecyclerView getRecyclerView(MyAttendanceLogin myAttendanceLogin) {
        return myAttendanceLogin.recyclerView;
    }

    public static CustomAttendanceLogAdapter setAdapter(MyAttendanceLogin myAttendanceLogin, CustomAttendanceLogAdapter adapter) {
        myAttendanceLogin.mAdapter = adapter;
        return adapter;
    }

    public static CustomAttendanceLogAdapter getAdapter(MyAttendanceLogin myAttendanceLogin) {
        return myAttendanceLogin.mAdapter;
    }

    public static FusedLocationProviderClient getFusedLocationClient(MyAttendanceLogin myAttendanceLogin) {
        return myAttendanceLogin.mFusedLocationClient;
    }

    public static LocationRequest getLocationRequest(MyAttendanceLogin myAttendanceLogin) {
        return myAttendanceLogin.mLocationRequest;
    }

    public static LocationCallback getLocationCallback(MyAttendanceLogin myAttendanceLogin) {
        return myAttendanceLogin.locationCallback;
    }

    /**
     * Sets only the flag; location updates are not started or stopped.
     */
    public static boolean setIsGPS(MyAttendanceLogin myAttendanceLogin, boolean gps) {
        myAttendanceLogin.isGPS = gps;
        return gps;
    }

    /**
     * Lets other classes restart the single-fix location flow of the given instance.
     */
    public static void initLocationUpdates(MyAttendanceLogin myAttendanceLogin) {
        myAttendanceLogin.initGoogleMapLocation();
    }

}
