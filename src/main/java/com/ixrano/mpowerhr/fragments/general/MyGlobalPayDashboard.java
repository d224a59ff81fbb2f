/*
 * Shows the signed-in user's global payroll reports as a tappable list. Access can first be gated
 * by a fingerprint dialog or a device-credential screen, depending on the session's security flag
 * and on hardware support. onCreateView picks the gate, and every successful path ends in
 * prepareReportList. That method posts the session credentials with Volley, fills the RecyclerView
 * from the "result" array and opens MyGlobalPayDetails for a tapped row. Cancelling or erroring
 * out of the fingerprint dialog calls backToDashboard instead.
 */
package com.ixrano.mpowerhr.fragments.general;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomGlobalPayRollListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.GlobalPayrollItem;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.FingerAuthDialog;
import com.ixrano.mpowerhr.utils.FingerAuthentication;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGlobalPayDashboard  extends Fragment implements View.OnClickListener {

    public RecyclerView recyclerView;
    public CustomGlobalPayRollListAdapter mAdapter;
    /**
     * Replaced by each successful response; the row click handler reads this field at tap time, so
     * positions are checked against the latest list.
     */
    public ArrayList<GlobalPayrollItem> reportItems = new ArrayList<GlobalPayrollItem>();
    /**
     * A new dialog is built on every prepareReportList call and is dismissed in onDestroyView if
     * still showing.
     */
    public android.app.ProgressDialog progressDialog  = null;
    public FingerprintManager fingerprintManager;
    public KeyguardManager keyguardManager;
    public FingerAuthDialog fingerAuthDialog = null;
    /**
     * Kept so onActivityResult, which receives no view, can reuse the inflated layout when loading
     * after credential confirmation.
     */
    public View rootView = null;
    /**
     * Filled from MySession.getLoggedInUser in onCreateView; a null value skips loading on every
     * path.
     */
    public String userName = "";
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult via
     * getAuthenticationVerificationCode.
     */
    public static int CODE_AUTHENTICATION_VERIFICATION = 241;
    /**
     * Set only when the attaching context is an Activity; used as the target for showWarning.
     */
    public Activity activity;

    public MyGlobalPayDashboard(){

    }

    /**
     * Pops every back stack entry down to and including the one named "dashboard", then commits a
     * fresh DashboardFragment under that same name, so repeated returns leave a single "dashboard"
     * entry instead of stacking copies.
     */
    private void backToDashboard(){
        FragmentManager fm  = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fm.popBackStack("dashboard",FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace( R.id.container, new DashboardFragment());
        ft.addToBackStack( "dashboard" );
        ft.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                ((FragmentManager) getFragmentManager()).beginTransaction().detach(this).attach(this).commit();
                break;
        }
    }

    /**
     * Builds a POST request whose listeners run on the main thread; success fills the list, auth
     * failures show INVALID_USER, and network errors show a message on the given view.
     */
    private void prepareReportList(final View view) {
        final LinearLayout layout =  (LinearLayout) view.findViewById(R.id.ltMainContainer);
        // The themed dialog constructor is used only from Lollipop on; older versions get the
        // default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            progressDialog = new android.app.ProgressDialog(getActivity(),R.style.MyDialogTheme);
        else
            progressDialog = new android.app.ProgressDialog(getActivity());

        // Session values are captured as finals because getParams runs later, when Volley builds
        // the request body, not during this method.
        final MySession session = new MySession(getActivity().getApplicationContext());
        final String mUserName  = session.getUserName();
        final String uniqueId  = session.getUniqueId();
        final String mPass = session.getPassword();
        final String passwordExpiryDate = session.getPasswordExpiryDate();
        final String _ip = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String mDeviceId = GeneralFunctions.getDeviceId(getActivity());
        final String mHashString  = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
        // A single Bundle per load is shared by every row click; each tap on a non-null item
        // overwrites the "reportItem" key before the Bundle is set as the new fragment's
        // arguments.
        final  Bundle bundle  =  new Bundle();
        StringRequest loginRequest = new StringRequest(Request.Method.POST, "https://m.payroll-api.example/index.php/api/smartApp/global_payroll_reports", new
                Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try{
                            // The auth result is lowercased, so "Success" or "FAILED" still match
                            // the cases below.
                            switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                case "success": {
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String status  = GeneralFunctions.getResponseStatus(response);
                                    // Statuses listed in Config.EXCEPTTIONS replace the list with
                                    // an error screen instead of parsing results.
                                    if(Config.EXCEPTTIONS.contains(status))
                                        GeneralFunctions.showException(view, status.toUpperCase(),getActivity());
                                    else{
                                        JSONObject obj = new JSONObject(response);
                                        JSONArray result = obj.getJSONArray("result");
                                        // A missing or non-array "result" key throws
                                        // JSONException, which falls into the catch below and
                                        // shows the generic warning.
                                        reportItems = GlobalPayrollItem.fromJson(result);
                                        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                                        mAdapter = new CustomGlobalPayRollListAdapter(reportItems);
                                        recyclerView.setHasFixedSize(true);
                                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
                                        recyclerView.setLayoutManager(layoutManager);
                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);
                                        // The touch listener is attached on each success; retry
                                        // recreates the view, so a fresh RecyclerView gets its own
                                        // listener.
                                        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View v, int position) {
                                                // getChildAdapterPosition can return -1
                                                // (NO_POSITION) for a child not yet bound, so
                                                // out-of-range positions are ignored rather than
                                                // throwing.
                                                if (position < 0 || position >= reportItems.size()) {
                                                    return;
                                                }
                                                GlobalPayrollItem reportItem = reportItems.get(position);
                                                Fragment fragment   = new MyGlobalPayDetails();
                                                if(reportItem != null)
                                                    bundle.putSerializable("reportItem", reportItem);
                                                fragment.setArguments(bundle);
                                                FragmentTransaction ft    = getFragmentManager().beginTransaction();
                                                ft.replace(R.id.container,fragment);
                                                // Going back pops this transaction and recreates the
                                                // list view, which runs onCreateView again,
                                                // including the security check.
                                                ft.addToBackStack("task_details");
                                                ft.commit();

                                            }
                                        }));
                                    }
                                    // Also reached after an exception status; it only refreshes an
                                    // adapter built by an earlier success.
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // The main container starts hidden in the layout path used
                                    // here and becomes visible in the success case even when an
                                    // exception status was shown.
                                    layout.setVisibility(View.VISIBLE);
                                    break;
                                }
                                case "failed":
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER",getActivity());
                                    break;
                                default:
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showWarning(activity, "Unable to load reports. Please try again.");
                                    break;
                            }
                        }catch(Exception exception){
                            GeneralFunctions.showWarning(activity, "Unable to load reports. Please try again.");
                        }
                    }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try{
                            GeneralFunctions.hideLoader(progressDialog);
                            // A null networkResponse means no HTTP reply arrived at all, for
                            // example a timeout or no connection, so the offline message is shown.
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            // The error body is decoded as UTF-8 so the same auth and status
                            // helpers used on success can inspect it.
                            String responseBody = new String(error.networkResponse.data, "utf-8");
                            if(GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(view, "INVALID_USER",getActivity());
                                return;
                            }
                            String status  = GeneralFunctions.getResponseStatus(responseBody);
                            // Statuses outside Config.EXCEPTTIONS leave the screen unchanged with
                            // no message.
                            if(Config.EXCEPTTIONS.contains(status))
                                GeneralFunctions.showException(view, status.toUpperCase(),getActivity());
                        }catch(Exception exception){

                        }
                    }
                }
        )
        {
            // Volley form-encodes these pairs as the POST body.
            @Override
            public Map<String,String> getParams()
            {
                Map<String,String> params = new HashMap<String, String>();
                params.put("userid",uniqueId);
                params.put("username",mUserName);
                params.put("passwd",mPass);
                params.put("expirydate",passwordExpiryDate);
                params.put("param1", _ip);
                params.put("param2", mDeviceId);
                params.put("param3", "5");
                params.put("paramN", mHashString);
                params.put("version", "5");
                return params;
            }
        };
        // Sets a 30-second timeout with zero retries, so a slow POST is not sent a second time.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy( 30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers responses through the main thread's looper, so the loader shown on the
        // next line is always up before any listener can hide it.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(loginRequest);
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Builds a non-cancelable sign-in dialog: a fingerprint match loads the list, "Use password"
     * falls back to the device PIN or pattern, and Cancel or a sensor error returns to the
     * dashboard.
     */
    private void showFingerprintDialog(final String userName, final View view, final  Boolean isFingerPrintRegistered){
        try {
            fingerAuthDialog = new FingerAuthDialog(getActivity(), isFingerPrintRegistered)
                    .setTitle("Sign in")
                    .setCancelable(false)
                    .setPositiveButton("Use password", new DialogInterface.OnClickListener() {
                        // createConfirmDeviceCredentialIntent needs API 21, which this annotation
                        // declares.
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            KeyguardManager _keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
                            // With no secure lock screen set, tapping "Use password" starts
                            // nothing.
                            if(_keyguardManager.isKeyguardSecure()){
                                Intent intent = _keyguardManager.createConfirmDeviceCredentialIntent("Authentication required", "Confirm your Pin/Pattern to continue");
                                // Started from the fragment, so the result is routed to this
                                // fragment's onActivityResult with the same request code.
                                startActivityForResult(intent, getAuthenticationVerificationCode());
                            }

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            backToDashboard();
                        }
                    })
                    .setOnFingerAuthListener(new FingerAuthentication.OnFingerAuthListener() {
                        @Override
                        public void onSuccess() {
                            // Network availability is checked before loading so an offline device
                            // gets the NO_INTERNET screen instead of a request that would fail.
                            if(!GeneralFunctions.isNetworkAvailable(getActivity()))
                                GeneralFunctions.showException(view,"NO_INTERNET", getActivity());
                            else{
                                if(userName != null)
                                    prepareReportList(view);
                            }
                        }

                        @Override
                        public void onFailure() {}

                        @Override
                        public void onError() {
                            // A sensor error ends the flow the same way Cancel does.
                            backToDashboard();
                        }
                    });
            fingerAuthDialog.show();
        }catch (Exception e){}
    }


    public static  int getAuthenticationVerificationCode(){
        return CODE_AUTHENTICATION_VERIFICATION;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving its window when the view is torn down
        // while a request is still in flight.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed credential with this request code loads the list; a cancelled
        // confirmation leaves the screen empty.
        if(resultCode == getActivity().RESULT_OK && requestCode  == getAuthenticationVerificationCode()) {
            if (!GeneralFunctions.isNetworkAvailable(getActivity()))
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            else{
                if(userName != null)
                    prepareReportList(rootView);
            }
        }
    }

    /**
     * Chooses the entry path from fingerprint support and the session flag. Supported with "Y"
     * shows the dialog as registered. Supported otherwise warns and loads if online. Unsupported
     * with "Y" shows the dialog as not registered. Unsupported otherwise loads directly without a
     * network check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("My Pay");
        rootView =  (View) inflater.inflate(R.layout.fragment_myglobal_pay_list, container, false);
        final MySession session = new MySession(getActivity().getApplicationContext());
        try{
            userName   = session.getLoggedInUser();
            Bundle args = getArguments();
            Button retry  = (Button) rootView.findViewById(R.id.btnRetry);
            if(retry != null)
                retry.setOnClickListener(this);
            boolean isFingerPrintSupported = FingerAuthentication.hasFingerprintSupport(getActivity());
            String securityFlag = session.getSecurityFlag();
            // A missing flag is treated as "N", so the user goes straight to loading without the
            // dialog.
            if(securityFlag == null)
                securityFlag = "N";
            if(isFingerPrintSupported){
                if(securityFlag.equals("Y")){
                    showFingerprintDialog(userName, rootView, true);
                }else{
                    if(!GeneralFunctions.isNetworkAvailable(getActivity()))
                        GeneralFunctions.showException(rootView,"NO_INTERNET", getActivity());
                    else{
                        GeneralFunctions.showWarning(activity, "Please enable fingerprint/password security.");
                        if(userName != null)
                            prepareReportList(rootView);

                    }
                }
            }else{
                if(securityFlag.equals("Y")){
                    showFingerprintDialog(userName, rootView, false);
                }else{
                    if(userName != null)
                        prepareReportList(rootView);
                }
            }
            TextView txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
        }catch (Exception e){}
        // FILL_PARENT is the older name for MATCH_PARENT, so the root fills its container.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        return rootView;
    }

    /**
     * Turns single taps on RecyclerView rows into item clicks by reporting the tapped child and
     * its adapter position, without consuming the touch stream.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Returning true from onSingleTapUp makes onTouchEvent report true only on the up
            // event of a single tap; scrolls, flings and long presses report false.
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
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false lets the RecyclerView keep scrolling and its children keep receiving
            // touches after the tap is reported.
            return false;
        }

        /**
         * Never called, because onInterceptTouchEvent always returns false.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }




}
