/*
 * Builds the home screen: a grid of feature tiles chosen from the menu codes stored in the
 * session, plus the user's name, company, photo and company logo. On creation the grid is filled
 * at once from the stored menu. When the network is up, the user's credentials and device details
 * are also posted to the server, and a successful reply replaces the stored menu and rebuilds the
 * grid through loadDashboard. Tapping a tile hands its title to the hosting activity through
 * OnGridviewItemSelectedListener, and a floating button swaps in a MyRoger fragment. A security
 * tip dialog appears when the session's security flag is "N" and its reminder time has passed; the
 * dialog's buttons write the flag and the next reminder time back to the session.
 */
package com.ixrano.mpowerhr.fragments.general;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.liveo.ui.RoundedImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomGridViewAdapter;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.roger.MyRoger;
import com.ixrano.mpowerhr.objects.AppMenu;
import com.ixrano.mpowerhr.objects.Dashboard;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the item click listener so that loadDashboard can register the fragment itself on the
 * grid and receive tile taps in onItemClick.
 */
public class DashboardFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Tiles backing the grid, in the order their codes appear in the stored menu. This same list
     * instance is handed to the adapter, and onItemClick looks up the tapped tile by its position
     * here, so the list and the grid must stay in step.
     */
    public ArrayList<Dashboard> dashboards = new ArrayList<>();

    public GridView gridView;
    public CustomGridViewAdapter gridAdapter;
    /**
     * Menu parsed from the last successful server reply; it is reassigned on each such reply.
     * loadDashboard works from a local list of the same name that is read from the session, not
     * from this field.
     */
    public ArrayList<AppMenu> menuList = new ArrayList<>();
    /**
     * Set in onAttach only when the context is an Activity. It is the target of the listener cast
     * in onItemClick and the base context for the security dialog's theme.
     */
    public Activity activity;
    /**
     * Title of the most recently tapped tile, as passed to the hosting activity.
     */
    public String selectedGridItem = "";
    public LinearLayout layoutCompanyLogo;
    /**
     * Becomes true once the security tip has been shown, so a later onCreateView on the same
     * instance, such as on return from the back stack, does not show it again.
     */
    public Boolean setSecurityFlag = false;
    /**
     * Created in onCreateView before getLatestMenu shows it as the loader. Both response paths
     * hide it, and onDestroyView dismisses it if it is still up.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Assigned in onActivityCreated, which runs after onCreateView, so it is set before the user
     * can press a button in the security dialog whose handlers write to it.
     */
    public MySession mySession;
    public AlertDialog.Builder builder;

    /**
     * Checks fine location permission on any request result, whatever the request code, and only
     * logs when the permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        @SuppressLint("MissingPermission") int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Log.e("onRequestPermission", "onRequestPermission");
        }
    }

    /**
     * The hosting activity implements this to learn which tile was tapped; the tag it receives is
     * the tile's display title.
     */
    public interface OnGridviewItemSelectedListener {
        public void onGridviewItemPicked(String tag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-Activity context leaves the field unchanged.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The session is rebuilt here for the dialog handlers; onCreateView and loadDashboard
        // create their own local sessions.
        mySession = new MySession(getActivity().getApplicationContext());

        // Only warns with a snackbar when offline. onCreateView has already chosen whether to
        // fetch the menu.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), getView());
        }

    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes away, so a loader still showing for a pending request is
        // not left on screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item from the options menu while the dashboard is shown. The
        // setHasOptionsMenu(true) call in onCreateView makes sure this callback runs.
        menu.clear();
    }

    /**
     * Order matters here: the progress dialog must exist before getLatestMenu shows it, and
     * loadDashboard fills the grid from the stored menu whether or not a fetch was started. Any
     * exception inside the try skips the rest of the setup, but the inflated view is still
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity().getApplicationContext();
        getActivity().setTitle(getResources().getString(R.string.app_name));
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        layoutCompanyLogo = (LinearLayout) rootView.findViewById(R.id.layoutCompanyLogo);

        try {
            // From API 21 the loader uses the app's dialog theme; older versions get the default
            // theme.
            if (Build.VERSION.SDK_INT >= 21) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            setHasOptionsMenu(true);

            // When offline, a message is shown and no fetch is made, so the grid shows only what
            // the session already holds.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
            } else {
                getLatestMenu(rootView);
            }

            MySession mySession = new MySession(getActivity().getApplicationContext());

            // Shows the stored menu right away. A successful fetch calls loadDashboard again with
            // the new menu.
            loadDashboard(rootView);

            // myRoger
            View btnFab = rootView.findViewById(R.id.btnRoger);
            // Replaces the fragment in the container with MyRoger and adds the swap to the back
            // stack, so Back returns to the dashboard.
            btnFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle myRoger_arg = new Bundle();
                    Fragment myRoger_fragment = new MyRoger();
                    myRoger_fragment.setArguments(myRoger_arg);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentTransaction.replace(R.id.container, myRoger_fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                }
            });

            /** Very first time user will not be having this security flag in shared preference, we need to set default as N */
            String valSecurityFlag = mySession.getSecurityFlag();
            // A missing flag counts as "N", so the tip is offered.
            final String secFlag = (valSecurityFlag == null) ? "N" : valSecurityFlag;

            Long dateExpiry = mySession.getExpiryDate();
            // A stored expiry of 0 means no reminder time is pending, and it is turned into a time
            // 100 ms in the past. For example, with now = 1,000,000 ms, 0 becomes 999,900, which
            // is earlier than now, so the check below passes.
            final Long expDuration = (dateExpiry == 0) ? (System.currentTimeMillis()-100) : mySession.getExpiryDate();

            /** Secure your data */
            if (secFlag.equals("N")) {
                // The tip is shown only with flag "N", a reminder time already passed and no
                // earlier showing by this instance. After "Remind me later" the time is pushed
                // 10080 minutes, or 604,800,000 ms, ahead, so the tip stays hidden until then.
                if (expDuration < System.currentTimeMillis() && !setSecurityFlag) {
                    secureYourData();
                    setSecurityFlag = true;
                }
            }

            String strLoggedInUser = mySession.getLoggedInUser();
            String strImage = mySession.getProfileImage();
            String strClientLogo = mySession.getClient_logo();
            String strClientName = mySession.getCompany();

            TextView userName = (TextView) rootView.findViewById(R.id.txtFullName);
            TextView clientName = (TextView) rootView.findViewById(R.id.txtCompany);
            TextView txtPowered = (TextView) rootView.findViewById(R.id.txtPowered);
            // Makes the links in the powered-by text respond to taps.
            txtPowered.setMovementMethod(LinkMovementMethod.getInstance());

            clientName.setText(strClientName);
            userName.setText(strLoggedInUser);

            // The background stacks two drawables: the dashboard image fully opaque (alpha 255)
            // with an overlay at alpha 50 of 255, about 20 percent, drawn on top.
            LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.ltDashboard);
            Drawable[] layers = new Drawable[2];
            layers[0] = ContextCompat.getDrawable(context, R.drawable.dashboard_bg);
            layers[1] = ContextCompat.getDrawable(context, R.drawable.bg_overlay_blur_image);
            layers[0].setAlpha(255);
            layers[1].setAlpha(50);
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            mainLayout.setBackground(layerDrawable);

            ImageView imageView = (RoundedImageView) rootView.findViewById(R.id.userPhoto);
            ImageView imageCompany = (ImageView) rootView.findViewById(R.id.companyLogo);

            // The profile image is stored as a Base64 string; an empty string falls back to the
            // placeholder image.
            if (strImage.length() > 0) {
                //decode base64 string to image
                byte[] imageBytes = Base64.decode(strImage.getBytes(), Base64.DEFAULT);
                Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                imageView.setImageBitmap(decodedImage);

            } else {
                imageView.setImageResource(R.drawable.ic_dummy);
            }

            // The company logo is hidden when the stored value is empty or equals "0"; otherwise
            // the Base64 string is decoded and shown.
            if(strClientLogo.length() > 0 && !strClientLogo.equalsIgnoreCase("0")) {
                layoutCompanyLogo.setVisibility(View.VISIBLE);
                //decode base64 string to image
                byte[] imageBytes = Base64.decode(strClientLogo.getBytes(), Base64.DEFAULT);
                Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                imageCompany.setImageBitmap(decodedImage);
            } else {
                layoutCompanyLogo.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }

        // Makes the root view fill its parent in both directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Decodes every tile icon, parses the stored menu JSON into AppMenu items and turns each known
     * menu code into a tile. Tiles keep the order of the menu, and codes not listed in the switch
     * are skipped. The grid then gets a new adapter over the refilled list.
     */
    private void loadDashboard(View rootView) {
        MySession mySession = new MySession(getActivity().getApplicationContext());

        Bitmap icon_message = BitmapFactory.decodeResource(getResources(), R.drawable.ic_message);
        Bitmap icon_directory = BitmapFactory.decodeResource(getResources(), R.drawable.ic_directory);
        Bitmap icon_my_team = BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_team);
        Bitmap icon_profile = BitmapFactory.decodeResource(getResources(), R.drawable.ic_profile);
        Bitmap icon_pay = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pay);
        Bitmap icon_pf = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pf);
        Bitmap icon_pf_contribution = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pf_contribution);
        Bitmap icon_attendance = BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_attendance);
        Bitmap icon_leave = BitmapFactory.decodeResource(getResources(), R.drawable.ic_leaves);
        Bitmap icon_task = BitmapFactory.decodeResource(getResources(), R.drawable.ic_task);
        Bitmap icon_query = BitmapFactory.decodeResource(getResources(), R.drawable.ic_queries);
        Bitmap icon_holiday = BitmapFactory.decodeResource(getResources(), R.drawable.ic_holiday);
        Bitmap icon_notified_holiday_nh = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notifiedholiday_nh);
        Bitmap icon_expense = BitmapFactory.decodeResource(getResources(), R.drawable.ic_expense);
        Bitmap icon_ctc = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ctc);
        Bitmap icon_incometax = BitmapFactory.decodeResource(getResources(), R.drawable.ic_incometax);
        Bitmap icon_epsf = BitmapFactory.decodeResource(getResources(), R.drawable.ic_epsf);
        Bitmap icon_taxcalc = BitmapFactory.decodeResource(getResources(), R.drawable.ic_taxcalc);
        Bitmap icon_reimbursement = BitmapFactory.decodeResource(getResources(), R.drawable.ic_reimbursement);
        Bitmap icon_fbp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_fbp);
        Bitmap icon_nps = BitmapFactory.decodeResource(getResources(), R.drawable.ic_nps);
        Bitmap icon_vpf = BitmapFactory.decodeResource(getResources(), R.drawable.ic_vpf);
        Bitmap icon_timesheet = BitmapFactory.decodeResource(getResources(), R.drawable.ic_timesheet);
        Bitmap icon_globalpay = BitmapFactory.decodeResource(getResources(), R.drawable.ic_globalpay);
        Bitmap icon_myshift = BitmapFactory.decodeResource(getResources(), R.drawable.ic_myshift);
        Bitmap icon_assignshift = BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_assignshift);
        Bitmap icon_onduty = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onduty);
        Bitmap icon_oncall = BitmapFactory.decodeResource(getResources(), R.drawable.ic_on_call);
        Bitmap icon_eexit = BitmapFactory.decodeResource(getResources(), R.drawable.ic_e_exit);
        Bitmap icon_overtime = BitmapFactory.decodeResource(getResources(), R.drawable.ic_overtime);
        Bitmap icon_assign_overtime = BitmapFactory.decodeResource(getResources(), R.drawable.ic_assign_overtime);

        try {
            // Gson returns null when no menu is stored, and the loop below then throws. The catch
            // turns that into an empty grid.
            String strMenu = mySession.getMenu();
            List<AppMenu> menuList = new Gson().fromJson(strMenu,
                    new TypeToken<List<AppMenu>>() {
                    }.getType());

            // Cleared first because this method runs again after a successful fetch; without it
            // the tiles would repeat.
            dashboards.clear();

            // Some codes share an icon but get different titles, such as QUERY "MyQuery" and
            // TR_QUERY "My Query", or MY_LEAVE "MyLeave" and MY_LEAVE_TR "My Leave". The title is
            // the only thing passed to the activity, so these exact strings are what tell the
            // codes apart there.
            for (int i = 0; i < menuList.size(); i++) {
                switch (menuList.get(i).getMenuCode()) {
                    case "DIRECTORY":
                        dashboards.add(new Dashboard(icon_directory, "Directory"));
                        break;
                    case "MY_ATTEND":
                        dashboards.add(new Dashboard(icon_attendance, "My Attendance"));
                        break;
                    case "CTC_REIM":
                        dashboards.add(new Dashboard(icon_reimbursement, "Reimbursement"));
                        break;
                    case "MY_GLOBAL_PAY":
                        dashboards.add(new Dashboard(icon_globalpay, "My Payslip"));
                        break;
                    case "MESSAGE":
                        dashboards.add(new Dashboard(icon_message, "Message"));
                        break;
                    case "MYITDF":
                        dashboards.add(new Dashboard(icon_incometax, "My Tax"));
                        break;
                    case "MYEPSF":
                        dashboards.add(new Dashboard(icon_epsf, "My Tax Proof"));
                        break;
                    case "MYDTC":
                        dashboards.add(new Dashboard(icon_taxcalc, "My DTC"));
                        break;
                    case "MYFBP":
                        dashboards.add(new Dashboard(icon_fbp, "My FBP"));
                        break;
                    case "MYNPS":
                        dashboards.add(new Dashboard(icon_nps, "My NPS"));
                        break;
                    case "MYVPF":
                        dashboards.add(new Dashboard(icon_vpf, "My VPF"));
                        break;
                    case "MYTIME":
                        dashboards.add(new Dashboard(icon_timesheet, "My Timesheet"));
                        break;
                    case "MYCTC":
                        dashboards.add(new Dashboard(icon_ctc, "CTC Info"));
                        break;
                    case "MY_HOLIDAY":
                        dashboards.add(new Dashboard(icon_holiday, "My Holiday"));
                        break;
                    case "MY_NHW":
                        dashboards.add(new Dashboard(icon_notified_holiday_nh, "Notified Holiday"));
                        break;
                    case "MY_PAY":
                        dashboards.add(new Dashboard(icon_pay, "My Pay"));
                        break;
                    case "MYEXPENSE":
                        dashboards.add(new Dashboard(icon_expense, "My Expense"));
                        break;
                    case "MY_PROFILE":
                        dashboards.add(new Dashboard(icon_profile, "My Profile"));
                        break;
                    case "QUERY":
                        dashboards.add(new Dashboard(icon_query, "MyQuery"));
                        break;
                    case "TR_QUERY":
                        dashboards.add(new Dashboard(icon_query, "My Query"));
                        break;
                    case "MY_TASK":
                        dashboards.add(new Dashboard(icon_task, "My Task"));
                        break;

                    case "MY_TASK_TR":
                        dashboards.add(new Dashboard(icon_task, "My Tasks"));
                        break;
                    case "MY_TEAM":
                        dashboards.add(new Dashboard(icon_my_team, "My Team"));
                        break;
                    case "PF_SLIP":
                        dashboards.add(new Dashboard(icon_pf, "PF Slip"));
                        break;
                    case "PF_SLIP_ADIT":
                        dashboards.add(new Dashboard(icon_pf_contribution, "PF Contribution"));
                        break;
                    case "MY_LEAVE":
                        dashboards.add(new Dashboard(icon_leave, "MyLeave"));
                        break;
                    case "MY_LEAVE_TR":
                        dashboards.add(new Dashboard(icon_leave, "My Leave"));
                        break;

                    case "MY_SHIFT":
                        dashboards.add(new Dashboard(icon_myshift, "My Shift"));
                        break;
                    case "ASSIGN_SHIFT":
                        dashboards.add(new Dashboard(icon_assignshift, "Assign Shift"));
                        break;
                    case "ON_DUTY":
                        dashboards.add(new Dashboard(icon_onduty, "On duty"));
                        break;

                    case "ON_CALL":
                        dashboards.add(new Dashboard(icon_oncall, "On Call"));
                        break;

                    case "E_EXIT":
                        dashboards.add(new Dashboard(icon_eexit, "e-Exit"));
                        break;

                    case "SPECIAL_SHIFT":
                        dashboards.add(new Dashboard(icon_overtime, "Special Shift / Extra Hour"));
                        break;

                    case "SPECIALSHIFT_AS":
                        dashboards.add(new Dashboard(icon_assign_overtime, "Assign Special Shift"));
                        break;

                }
            }

        } catch (Exception ex) {

        }

        // Runs even when parsing failed, so the grid is always bound, though possibly empty. The
        // fragment receives item clicks.
        gridView = (GridView) rootView.findViewById(R.id.gridDashboard);
        gridAdapter = new CustomGridViewAdapter(getActivity(), R.layout.fragment_gridview, dashboards);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * position indexes into dashboards, which holds the adapter's data. The catch covers a host
     * activity that does not implement the listener interface.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        try {
            selectedGridItem = dashboards.get(position).getTitle();

            OnGridviewItemSelectedListener listener = (OnGridviewItemSelectedListener) activity;
            listener.onGridviewItemPicked(selectedGridItem);

        } catch (ClassCastException ex) {
            // The hosting activity does not implement the interface
        }
    }

    /**
     * Shows the loader and posts the user's identifiers, password, password expiry and device
     * details as form fields. On a "success" reply whose status is not listed in
     * Config.EXCEPTTIONS, it stores the returned menu and rebuilds the grid. The request allows 30
     * seconds and makes no retry.
     */
    private void getLatestMenu(View rootView) {
        GeneralFunctions.showLoader(rootView, progressDialog, getActivity(), "Please wait...");

        final List<AppMenu> appMenuList = new ArrayList<>();
        try {
            MySession mySessionFrag = new MySession(getActivity().getApplicationContext());
            MySession mySession = new MySession(getActivity().getApplicationContext());
            String userID = mySession.getUserName();
            String userUniqueID = mySession.getUniqueId();
            // The unique id is passed through aes_decrypt and then getSha2Hash; the result is sent
            // as paramN.
            String encryptUserUniqueID = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
            String shaUserUniqueID = GeneralFunctions.getSha2Hash(encryptUserUniqueID);
            final String userPwd = mySession.getPassword();
            final String userPwdExpire = mySession.getPasswordExpiryDate();
            // The values read here are captured by getParams, which Volley calls later when it
            // builds the request body.
            final String clientDeviceIP = GeneralFunctions.getDeviceIpAddress(getActivity());
            String clientDeviceId = GeneralFunctions.getDeviceId(getActivity());

            String urlMenuCall = "https://m.staffportal.example/index.php/api/smartApp/user_menu";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, urlMenuCall,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The loader is hidden before the reply is parsed, so a parsing
                            // failure cannot leave it showing.
                            GeneralFunctions.hideLoader(progressDialog);
                            try {
                                boolean isAuthenticated;
                                String strStatus = GeneralFunctions.isAuthenticated(response);

                                // Only a status equal to "success", in any letter case, counts as
                                // authenticated; any other value skips the update.
                                switch (strStatus.toLowerCase()) {
                                    case "success":
                                        isAuthenticated = true;
                                        break;
                                    default:
                                        isAuthenticated = false;
                                }

                                if(isAuthenticated) {
                                    String strResponseStatus = GeneralFunctions.getResponseStatus(response);

                                    // Replies whose response status is in the Config.EXCEPTTIONS
                                    // list are ignored and leave the stored menu as it is.
                                    if(!Config.EXCEPTTIONS.contains(strResponseStatus)) {
                                        JSONObject resultObj = new JSONObject(response.toString());
                                        JSONArray jsonArrMenu = resultObj.getJSONArray("menu_details");

                                        // The field is cleared and then replaced by a new list
                                        // parsed from the menu_details array.
                                        menuList.clear();

                                        menuList = AppMenu.fromJson(jsonArrMenu);

                                        for (int i = 0; i < menuList.size(); i++) {


                                            // Only the name and the code of each item are copied,
                                            // and those are what get stored in the session.
                                            appMenuList.add(new AppMenu(menuList.get(i).getMenuName(), menuList.get(i).getMenuCode()));
                                        }


                                        // An empty server menu leaves the stored menu and the
                                        // current grid unchanged.
                                        if (appMenuList.size() > 0) {
                                            Gson gson = new Gson();
                                            MySession mySession = new MySession(getActivity().getApplicationContext());
                                            String strLocalMenu = mySession.getMenu();

                                            List<AppMenu> menuListLocal = gson.fromJson(strLocalMenu,
                                                    new TypeToken<List<AppMenu>>() {
                                                    }.getType());
                                            String tempMenuCloud = gson.toJson(appMenuList);

                                            // The new menu is written to the session first because
                                            // loadDashboard reads the menu from the session, not
                                            // from this reply.
                                            mySessionFrag.setMenu(null);
                                            mySessionFrag.setMenu(tempMenuCloud);
                                            loadDashboard(rootView);

                                        }
                                    }
                                }

                            } catch (Exception ex) {
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Error path: the loader is hidden, and any error body is decoded as UTF-8 and
                    // passed to isAuthenticated. A failure with no network response throws here,
                    // and the exception is caught.
                    GeneralFunctions.hideLoader(progressDialog);
                    try {
                        GeneralFunctions.isAuthenticated(new String(volleyError.networkResponse.data, "utf-8"));

                    } catch (Exception exception) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    Log.e("userid", userUniqueID);
                    Log.e("username", userID);
                    Log.e("expirydate", userPwdExpire);
                    Log.e("param1", clientDeviceIP);
                    Log.e("param2", clientDeviceId);
                    Log.e("param3", "5");

                    params.put("userid", userUniqueID);
                    params.put("username", userID);
                    params.put("passwd", userPwd);
                    params.put("expirydate", userPwdExpire);
                    params.put("param1", clientDeviceIP);
                    params.put("param2", clientDeviceId);
                    params.put("param3", "5");
                    params.put("paramN", shaUserUniqueID);
                    params.put("version", "5");

                    return params;
                }
            };

            // 30000 ms timeout with 0 retries, so a slow server yields one attempt that ends in
            // onErrorResponse.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the shared request queue; the reply arrives in the listeners above.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

        } catch (Exception ex) {

        }
    }

    /**
     * Builds and shows the security tip dialog with a custom body and two buttons. Each button
     * records the user's choice in the session through the mySession field.
     */
    public void secureYourData() {

        // Wraps the host activity so the dialog uses the app's dialog theme.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(activity, R.style.MyDialogTheme);

        builder = new AlertDialog.Builder(themedContext);
        builder.setTitle("Security tip");

        try {

            // Keeps the flag at "N" and sets the next reminder to now plus 10080 minutes. For
            // example, a press at 1,000,000 ms stores 605,800,000 ms.
            builder.setNegativeButton("Remind me later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mySession.setSecurityFlag("N");

                    mySession.setExpiryDate((System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10080)));

                    dialog.cancel();
                }
            });

            // Sets the flag to "Y", which stops onCreateView from offering the tip, and resets the
            // expiry to 0.
            builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mySession.setSecurityFlag("Y");
                    mySession.setExpiryDate(0L);
                    dialog.cancel();

                }
            });

            // The dialog body comes from a separate layout, inflated with no parent because the
            // builder places it.
            View content = getActivity().getLayoutInflater().inflate(R.layout.security_enable_dialog, null);
            builder.setView(content);
            builder.show();

        } catch (Exception ex) {

        }
    }

}
