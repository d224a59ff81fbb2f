/*
 * Shows the signed-in user's pay for one period and lets them step to neighbouring periods or
 * download a pay or tax slip as a PDF. onCreateView first decides, from fingerprint support and
 * the session's security flag, whether to load at once or to show a FingerAuthDialog. The
 * fingerprint callback and the device-credential result in onActivityResult both lead back to
 * preparePayinfoDetails. preparePayinfoDetails posts the session credentials to the server and
 * renders the first returned row as net pay and the rest in a RecyclerView. It also stores the
 * previous and next period in fields that the arrow buttons and the PDF selector read later. The
 * PDF selector calls getReportAsPdf, which decodes a base64 PDF, saves it and opens it, and both
 * request methods share the one progressDialog field.
 */
package com.ixrano.mpowerhr.fragments.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomMyPaylistAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Mypay;
import com.ixrano.mpowerhr.utils.FingerAuthDialog;
import com.ixrano.mpowerhr.utils.FingerAuthentication;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyPayslipFragment extends Fragment implements View.OnClickListener {

    /**
     * These period fields hold the server's values as text and stay "" until a successful pay
     * response fills them; empty values hide the arrows and steer the PDF button's month
     * calculation.
     */
    public String nextMonth = "";
    public String nextYear = "";
    public String prevMonth = "";
    public String prevYear = "";
    /**
     * Set in getReportAsPdf before the request is queued and read again in its response, so a
     * second download started before the first returns changes the name the first one saves under.
     */
    public String pdfFileName = "";
    public String userName = "";

    /**
     * Request code passed to startActivityForResult for the device PIN or pattern confirmation,
     * and matched again in onActivityResult.
     */
    public static int CODE_AUTHENTICATION_VERIFICATION = 241;

    public KeyguardManager keyguardManager;
    public FingerprintManager fingerprintManager;
    /**
     * Holds the dialog most recently built by showFingerprintDialog.
     */
    public FingerAuthDialog fingerAuthDialog = null;

    //Json UI
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public CustomMyPaylistAdapter mAdapter;

    /**
     * Assigned in onAttach, and used by the warning shown in onCreateView when fingerprint is
     * supported but security is off.
     */
    public Activity activity;
    /**
     * Each request method replaces this with a new dialog, the response callbacks hide whichever
     * dialog the field holds when they run, and onDestroyView dismisses it.
     */
    public ProgressDialog progressDialog = null;// must be class level
    /**
     * Rows from the latest successful pay response; after rendering, the first row is removed
     * because it is shown as net pay.
     */
    public ArrayList<Mypay> payData = null;
    /**
     * Kept so that onActivityResult, which has no view argument, can load the pay details into the
     * same layout.
     */
    public View rootView = null;

    /**
     * Assigned in onActivityCreated; the request methods and onCreateView create their own local
     * sessions instead.
     */
    public MySession mySession;

    /**
     * Four cases decide the first load: fingerprint supported with flag "Y" shows the fingerprint
     * dialog, supported without "Y" warns and loads, unsupported with "Y" shows the dialog with
     * false, and unsupported without "Y" loads directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //set the custom title to the toolbar
        getActivity().setTitle("My Pay");


        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mypayslip, container, false);

        try {
            MySession mySession = new MySession(getActivity().getApplicationContext());
            userName = mySession.getLoggedInUser();

            boolean bioAuthEnabled = FingerAuthentication.hasFingerprintSupport(getActivity());
            String securityFlag = mySession.getSecurityFlag();

            // A missing flag counts as "N", so the equals calls below cannot meet null and an
            // unset preference means security is off.
            if(securityFlag == null)
                securityFlag = "N";

            if (bioAuthEnabled) {

                if(securityFlag.equals("Y")) {
                    //show the biometric authentication dialog
                    showFingerprintDialog(userName, rootView, true);
                }
                else
                {
                    // Only this branch checks connectivity before loading; the unsecured branch
                    // below queues the request and relies on the error listener.
                    if (!GeneralFunctions.isNetworkAvailable(getActivity()))
                    {
                        GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
                    }
                    else
                    {
                        //show the warning messsage and ask user to enable security
                        GeneralFunctions.showWarning(activity, "Please enable fingerprint/password security.");

                        //then simply prepare the pay details
                        if(userName != null)
                            preparePayinfoDetails(rootView, "", "");
                    }
                }
            } else {
                if (securityFlag.equals("Y")) {
                    //Use password to authenticate
                    showFingerprintDialog(userName, rootView, false);
                } else {

                    //simply prepare the pay details
                    if(userName != null)
                        preparePayinfoDetails(rootView, "", "");
                }
            }

            // The current period is derived from its neighbours: with a known previous period it
            // is prev month plus one in the previous year, so prev "4" gives "5". Otherwise it is
            // next month minus one in the next year, so next "7" gives "6". With neither known,
            // "0" and "0" are sent.
            rootView.findViewById(R.id.btnPdfSelect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer thisMonth = 0;
                    Integer thisYear = 0;

                    // The fields are read at click time, so the month always reflects the most
                    // recently loaded response, not the one present when the listener was set.
                    if(prevMonth.length() > 0 && prevYear.length() > 0){
                        thisMonth = Integer.parseInt(prevMonth) + 1;
                        thisYear = Integer.parseInt(prevYear);
                    } else if(nextMonth.length() > 0 && nextYear.length() > 0){
                        thisMonth = Integer.parseInt(nextMonth) - 1;
                        thisYear = Integer.parseInt(nextYear);
                    }

                    showPdfSelector(getActivity(), thisYear.toString(), thisMonth.toString(), rootView);
                }
            });


            // The retry button is looked up defensively, so a layout without it still works.
            final Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
            if(btnRetry != null)
                btnRetry.setOnClickListener(this);


            // The list is configured after the load request is queued. Volley posts its responses
            // to the main thread, which is busy here, so onResponse runs only after recyclerView
            // is assigned.
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            // The RecyclerView's own size does not depend on how many rows the adapter holds.
            recyclerView.setHasFixedSize(true);

            // use a linear layout manager
            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);

            // Add the ItemDecoration for the RecyclerView
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());


        } catch (Exception e) {

        }

        return rootView;
    }

    /**
     * Loads the pay details for the given year and month.
     */
    private void preparePayinfoDetails(final View view, final String year, final String month)
    {
        // Every call queues one POST carrying the session credentials, device values and the
        // requested year and month. The arrow listeners set in onResponse call this method again
        // with the stored neighbour period, so navigation is a chain of these calls.
        final MySession mySession = new MySession(getActivity().getApplicationContext());
        // Get the linear layout for our container
        final LinearLayout viewContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        // A themed dialog is used on Lollipop and later, and the default one otherwise; either way
        // the field is replaced, so the callbacks of an older request hide the newer dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        }else {
            progressDialog = new ProgressDialog(getActivity());
        }
        //request the pay details and render
        try
        {
            // These values are read now and captured by getParams, which Volley calls later when
            // it builds the request body.
            String userName = mySession.getUserName();
            String uniqueId = mySession.getUniqueId();
            String passwordVal = mySession.getPassword();
            String passwordExpiry = mySession.getPasswordExpiryDate();
            String IP = GeneralFunctions.getDeviceIpAddress(getActivity());
            String did = GeneralFunctions.getDeviceId(getActivity());
            // uid is the SHA-2 hash of the decrypted unique id, while the userid field below sends
            // the stored value unchanged.
            String uid = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));


            // Request a string response from your server URL.
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://m.hr-portal.example/index.php/api/smartApp/my_pay",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String authResponse = "";
                        try {

                            // Check the status of the current response
                            authResponse = GeneralFunctions.isAuthenticated(response);

                            // The status is lower-cased before matching; any status other than the
                            // three cases matches nothing and leaves the screen unchanged.
                            switch (authResponse.toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);

                                    // An authenticated reply can still carry a status listed in
                                    // Config.EXCEPTTIONS, which shows the exception view instead
                                    // of data.
                                    String strResponse = GeneralFunctions.getResponseStatus(response);
                                    if (Config.EXCEPTTIONS.contains(strResponse)) {
                                        GeneralFunctions.showException(view, strResponse.toUpperCase(), getActivity());
                                    } else {
                                        JSONObject payDetailsObj = new JSONObject(response);
                                        // The "result" array becomes the Mypay list, and its first
                                        // element summarises the period.
                                        JSONArray payInfo = payDetailsObj.getJSONArray("result");
                                        payData = Mypay.fromJson(payInfo);

                                        //Use the first row to show net pay at the top
                                        if (payData != null && payData.size() > 0) {

                                            //Prepare the netpay text
                                            TextView netpay = (TextView) view.findViewById(R.id.txtNetPay);

                                            // Row 0 supplies the period label and the net pay
                                            // amount shown above the list.
                                            Mypay payObj = payData.get(0);

                                            //Get the previous and next details
                                            JSONObject prevNextObj = payDetailsObj.getJSONObject("prev_next_details");

                                            // A JSON null arrives here as the text "null", which
                                            // TextUtils.isEmpty does not treat as empty, so the
                                            // matching arrow stays visible.
                                            prevMonth = prevNextObj.get("prev_month").toString();
                                            prevYear = prevNextObj.get("prev_year").toString();
                                            nextMonth = prevNextObj.get("next_month").toString();
                                            nextYear = prevNextObj.get("next_year").toString();

                                            TextView pay_month = (TextView) view.findViewById(R.id.pay_month);
                                            ImageView prevImage = (ImageView) view.findViewById(R.id.image_prev);
                                            ImageView nextImage = (ImageView) view.findViewById(R.id.image_next);

                                            //Now pre-load and set the on-click events to previous and next period arrows

                                            prevImage.setVisibility(View.VISIBLE);
                                            // Both arrows are made visible first, so that hiding
                                            // done for an earlier period is undone before the
                                            // checks below.
                                            nextImage.setVisibility(View.VISIBLE);

                                            // The previous arrow is hidden when prevYear is empty
                                            // and the next arrow when nextMonth is empty; a
                                            // half-filled pair does not hide its arrow.
                                            if (TextUtils.isEmpty(prevYear)) {
                                                prevImage.setVisibility(View.INVISIBLE);
                                            }
                                            if (TextUtils.isEmpty(nextMonth)) {
                                                nextImage.setVisibility(View.INVISIBLE);
                                            }
                                            pay_month.setText(payObj.getPayDescription());

                                            // Each response sets the listeners again, and each
                                            // listener reads the fields at click time, so a click
                                            // requests the neighbour of the period currently
                                            // shown.
                                            nextImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    preparePayinfoDetails(view, nextYear, nextMonth);

                                                }
                                            });

                                            prevImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    preparePayinfoDetails(view, prevYear, prevMonth);
                                                }
                                            });


                                            // Now set the net pay
                                            netpay.setText(getResources().getString(R.string.netPay) + " " + payObj.getPayAmount());

                                            //Now delete the first row as this is already rendered as net pay
                                            payData.remove(0);

                                            // By now row 0 has been removed, so a reply of five
                                            // rows shows net pay from the first row and lists the
                                            // other four.
                                            Context context = getActivity().getApplicationContext();


                                            //Show the remaining rows in the list
                                            mAdapter = new CustomMyPaylistAdapter(context, payData);
                                            // A new adapter is built for every response and
                                            // replaces the previous one, so rows from earlier
                                            // periods are not kept.
                                            recyclerView.setAdapter(mAdapter);
                                            mAdapter.notifyDataSetChanged();
                                            recyclerView.invalidate();
                                            // The main container is shown only when the reply had
                                            // at least one row; an empty result hides it.
                                            view.findViewById(R.id.ltMainContainer).setVisibility(View.VISIBLE);

                                        } else {
                                            view.findViewById(R.id.ltMainContainer).setVisibility(View.GONE);
                                        }
                                    }
                                    break;
                                //Invalid credentials, throw the exception
                                case "failed":
                                // "failed" and "unauthorized" both end here, hide the loader and
                                // show the same credentials snackbar.
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showSnackbar("Invalid credentials, please try again.", view);
                                    break;
                            }

                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener(){
                // A VolleyError without networkResponse, such as a timeout or no connection, shows
                // the no-internet message; otherwise the error body is decoded as UTF-8 and
                // checked.
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String errorBody = new String(error.networkResponse.data,"utf-8");

                        String authResponse = GeneralFunctions.isAuthenticated(errorBody);
                        // "failed" shows INVALID_USER; any other body is matched against
                        // Config.EXCEPTTIONS, and an unlisted status shows nothing beyond hiding
                        // the loader.
                        if(authResponse.equalsIgnoreCase("failed"))
                        {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }

                        //Parse the response to check for any exceptions
                        String strResponse = GeneralFunctions.getResponseStatus(errorBody);
                        if(Config.EXCEPTTIONS.contains(strResponse)) {
                            GeneralFunctions.showException(view, strResponse.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                // Form fields for the POST; year and month are "" on the first load and the
                // server's own values after arrow clicks.
                @Override
                public Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    Log.d("year", year);
                    Log.d("month", month);
                    params.put("userid", uniqueId);
                    params.put("username", userName);
                    params.put("passwd", passwordVal);
                    params.put("expirydate", passwordExpiry);
                    params.put("year", year);
                    params.put("month", month);
                    params.put("param1", IP);
                    params.put("param2", did);
                    // param3 and version are fixed literals sent with every request.
                    params.put("param3", "5");
                    params.put("paramN", uid);
                    params.put("version", "5");
                    return params;
                }
            };

            // One attempt with a 30000 ms timeout; with zero retries the backoff multiplier has no
            // effect, so a timeout goes straight to the error listener.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Add the request to the RequestQueue.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);

            // The loader is shown after queueing; the response is delivered later on the main
            // thread, so hideLoader runs after this call.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        }catch(Exception e){

        }
    }


    /**
     * Downloads the pay slip or tax slip for the given year and month and opens it.
     */
    private void getReportAsPdf(final String year, final String month, final String report_type, final View view)
    {
        // Uses the same credentials and fields as the pay request. report_type picks both the
        // endpoint and the file name, and the base64 reply is decoded, saved and opened.
        final MySession mySession = new MySession(getActivity().getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        }else {
            progressDialog = new ProgressDialog(getActivity());
        }
        //request the pdf data
        try
        {
            String userName = mySession.getUserName();
            String uniqueId = mySession.getUniqueId();
            String passwordVal = mySession.getPassword();
            String passwordExpiry = mySession.getPasswordExpiryDate();
            String IP = GeneralFunctions.getDeviceIpAddress(getActivity());
            String did = GeneralFunctions.getDeviceId(getActivity());
            String uid = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));


            // showPdfSelector passes only these two types; any other value leaves the URL empty
            // and keeps the previous pdfFileName.
            String urlToUse = "";
            switch (report_type) {
                case "PAY_SLIP":
                    pdfFileName = "payslip.pdf";
                    urlToUse = "https://m.hr-portal.example/index.php/api/smartApp/my_pay_pdf";
                    break;
                case "TAX_SLIP":
                    pdfFileName = "taxslip.pdf";
                    urlToUse = "https://m.hr-portal.example/index.php/api/smartApp/my_tax_pdf";
                    break;
            }

            // Request a string response from your server URL.
            StringRequest postRequest = new StringRequest(Request.Method.POST, urlToUse,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String authResponse = "";
                        try {

                            // Check the status of the current response
                            authResponse = GeneralFunctions.isAuthenticated(response);

                            switch (authResponse.toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    // The loader is hidden before decoding, so a failure in saving
                                    // or opening does not leave it showing.
                                    String pData = Mypay.pdfFromJson(response);
                                    // A null pData saves and opens nothing.
                                    if (pData != null) {
                                        //decode the base64 pdf data
                                        InputStream pdfInputStream = new ByteArrayInputStream(Base64.decode(pData.getBytes(), Base64.DEFAULT));

                                        // The file is saved first, and the returned File is passed
                                        // to the open call.
                                        File pdfFileObj = GeneralFunctions.savePdfFileNew(pdfInputStream, pdfFileName, getActivity(), getActivity(), view);
                                        GeneralFunctions.openPdfFileNew(pdfFileName, getActivity(), getActivity(), view, pdfFileObj);
                                    }
                                    break;
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    // Here "failed" shows the server's status text in an alert,
                                    // unlike the pay screen, which shows a snackbar for it.
                                    GeneralFunctions.showAlert(getActivity(), GeneralFunctions.getResponseStatus(response));
                                    break;
                                //Invalid credentials, throw the exception
                                case "unauthorized":
                                    // "unauthorized" shows INVALID_USER on the fragment's current
                                    // view rather than the view passed in.
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                    break;
                            }

                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Error handling mirrors the pay request, but exceptions are shown on
                        // getView().
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(getView(), getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String errorBody = new String(error.networkResponse.data,"utf-8");

                        String authResponse = GeneralFunctions.isAuthenticated(errorBody);
                        if(authResponse.equalsIgnoreCase("failed"))
                        {
                            GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                            return;
                        }

                        //Parse the response to check for any exceptions
                        String strResponse = GeneralFunctions.getResponseStatus(errorBody);
                        if(Config.EXCEPTTIONS.contains(strResponse)) {
                            GeneralFunctions.showException(getView(), strResponse.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                // Same field set as the pay request; only the endpoint URL differs between the two
                // kinds of report.
                @Override
                public Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    Log.e("param3", "5");
                    Log.e("version", "5");
                    Log.e("year", year);
                    Log.e("month", month);

                    params.put("userid", uniqueId);
                    params.put("username", userName);
                    params.put("passwd", passwordVal);
                    params.put("expirydate", passwordExpiry);
                    params.put("year", year);
                    params.put("month", month);
                    params.put("param1", IP);
                    params.put("param2", did);
                    params.put("param3", "5");
                    params.put("paramN", uid);
                    params.put("version", "5");
                    return params;
                }
            };



            // Same single-attempt, 30000 ms policy as the pay request.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Add the request to the RequestQueue.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);

            // The loader is attached to the passed view and hidden by whichever callback runs.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        }catch(Exception e){

        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The reference is kept only when the context is an Activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // A fresh session is kept in the field once the activity exists.
        mySession = new MySession(getActivity().getApplicationContext());
    }

    @Override
    public void onDestroyView() {
        // A showing loader is dismissed here so that it does not stay on screen after the
        // fragment's view is gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }


    @Override
    public void onClick(View view) {

        // Only the retry button is handled; other views passed in are ignored.
        switch (view.getId()) {

            case R.id.btnRetry:
                // Detaching and reattaching the same fragment destroys and rebuilds its view, so
                // onCreateView runs again and repeats the security check and the load.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.detach(this).attach(this).commit();
                break;
        }
    }


    /**
     * Shows a dialog to choose between downloading the pay slip and the tax slip.
     */
    public void showPdfSelector(final Activity activity, final String year, final String month, final View view)
    {
        // The dialog has three buttons: negative starts a pay slip download, neutral cancels, and
        // positive starts a tax slip download, all for the year and month computed by the PDF
        // button.
        try {

            TextView title = new TextView(activity);
            AlertDialog.Builder alertDialogBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
            }else {
                alertDialogBuilder = new AlertDialog.Builder(getActivity());
            }

            alertDialogBuilder.setIcon(R.drawable.ic_pdf_dark);
            alertDialogBuilder.setTitle("Download PDF");
            //Set the message data
            alertDialogBuilder.setMessage("Choose from the options below");


            // Back or an outside touch dismisses the dialog without sending a request.
            alertDialogBuilder.setCancelable(true);

            alertDialogBuilder.setNegativeButton("Pay Slip", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    getReportAsPdf(year, month, "PAY_SLIP", view);
                }
            });

            alertDialogBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });

            alertDialogBuilder.setPositiveButton("Tax Slip",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    getReportAsPdf(year, month, "TAX_SLIP",view);

                }
            });



            // The lookups below need the dialog already shown, because its views are created when
            // it is shown.
            AlertDialog alertDialog = alertDialogBuilder.show();

            // Now setup to change color of the divider
            //Set the background color
            int dividerId = alertDialog.getContext().getResources()
                    .getIdentifier("android:id/titleDivider", null, null);
            // The divider id is resolved by name at runtime; where the theme has no such view,
            // findViewById returns null and the colour step is skipped.
            View divider = alertDialog.findViewById(dividerId);
            if (divider != null)
                divider.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greyBorder));

            // Now pad and center the message
            int textViewId = alertDialog.getContext().getResources()
                    .getIdentifier("android:id/alertTitle", null, null);
            // Pads the message 20 px from the top and centres it.
            TextView tv = (TextView) alertDialog.findViewById(android.R.id.message);
            tv.setPadding(0, 20, 0, 0);
            tv.setGravity(Gravity.CENTER);


        }catch(Exception e){
        }
    }



    /**
     * The third argument is true when onCreateView found fingerprint support and false otherwise,
     * and it is passed directly to FingerAuthDialog.
     */
    private void showFingerprintDialog(final String userName, final View view, Boolean showPasswordOnly)
    {
        try
        {
            // The dialog is not cancelable, so it closes only through its buttons or an
            // authentication result.
            fingerAuthDialog = new FingerAuthDialog(getActivity(), showPasswordOnly)
                    .setTitle("Sign in")
                    .setCancelable(false)
                    .setPositiveButton("Use password", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Asks for the device PIN or pattern only when the keyguard is secure;
                            // the outcome arrives in onActivityResult, and without a secure lock
                            // nothing happens.
                            KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
                            if (keyguardManager.isKeyguardSecure()) {
                                Intent intent = keyguardManager.createConfirmDeviceCredentialIntent("Authentication required", "Confirm your Pin/Pattern to continue");
                                startActivityForResult(intent, CODE_AUTHENTICATION_VERIFICATION);
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Cancelling sign-in leaves the screen and returns to the dashboard.
                            backToDashboard();
                        }
                    })
                    .setOnFingerAuthListener(new FingerAuthentication.OnFingerAuthListener() {
                        @Override
                        public void onSuccess() {

                            // A successful fingerprint is checked for connectivity first, then
                            // loads the server's default period.
                            if (!GeneralFunctions.isNetworkAvailable(getActivity()))
                            {
                                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
                            }
                            else
                            {
                                if(userName != null)
                                    preparePayinfoDetails(view, "", "");
                            }
                        }

                        // A failed attempt takes no action in this fragment.
                        @Override
                        public void onFailure() {
                        }

                        @Override
                        public void onError() {
                            // An authentication error returns to the dashboard, like Cancel.
                            backToDashboard();
                        }
                    });

            fingerAuthDialog.show();
        }
        catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only resultCode -1 (Activity.RESULT_OK) together with the matching request code
        // continues; a declined or unrelated result does nothing.
        if(resultCode != -1 || requestCode != CODE_AUTHENTICATION_VERIFICATION)
        {
        }
        else
        {
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            }
            else {

                if(userName != null) {
                    // Loads into rootView, because this callback receives no view of its own.
                    preparePayinfoDetails(rootView, "", "");
                }
            }
        }
    }

    private void backToDashboard()
    {
        try
        {
            // Pops the back stack through the entry named "dashboard", then replaces the container
            // with a new DashboardFragment under the same name. The pop is queued before the
            // commit, so it runs first, and repeated returns leave a single "dashboard" entry.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ftrans = fragmentManager.beginTransaction();
            fragmentManager.popBackStack("dashboard", FragmentManager.POP_BACK_STACK_INCLUSIVE);

            ftrans.replace(R.id.container, new DashboardFragment());
            ftrans.addToBackStack("dashboard");
            ftrans.commit();
        } catch (Exception e) {}
    }
}
