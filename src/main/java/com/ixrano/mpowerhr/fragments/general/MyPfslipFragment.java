/*
 * Shows one month of the signed-in user's PF contribution: a headline entry with its description
 * and amount, the remaining entries in a list, arrows that step to the previous or next month, and
 * a dialog for downloading a PDF slip. onCreateView uses fingerprint support and the session's
 * security flag to decide whether to load at once or to show a fingerprint dialog or a
 * device-credential screen first. Every success path ends in preparePfSlipDetails. Each load is a
 * Volley POST whose response fills the prev/next month and year fields and the pfTrust and
 * rpfcCard flags. The arrows and the PDF button read those fields when tapped, so they follow the
 * latest response.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.ixrano.mpowerhr.adapter.CustomMyPfslipAdapter;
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

/**
 * Also serves as the click listener for the retry button; onClick reacts only to R.id.btnRetry.
 */
public class MyPfslipFragment extends Fragment implements OnClickListener  {

    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public CustomMyPfslipAdapter mAdapter;
    /**
     * Each load or PDF request replaces this with a new dialog, and onDestroyView dismisses
     * whichever one is current.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Holds the entries parsed from the latest response. After a successful load the first entry
     * has been removed and shown as the headline, so only the list rows remain here.
     */
    public ArrayList<Mypay> payData = null;

    public MySession mySession;

    /**
     * Each successful load fills these as strings from prev_next_details. An empty string means
     * there is no month in that direction: it hides the matching arrow and steers the PDF month
     * calculation.
     */
    public String  nextMonth  = "";
    public String  nextYear  = "";
    public String  prevMonth  = "";
    public String  prevYear  = "";
    /**
     * getReportAsPdf sets this before queuing its request, and the response callback reads it back
     * to name the saved and opened file.
     */
    public String pdfFileName = "";

    /**
     * Both flags are compared with "Y": either one makes the PDF button visible, and each adds its
     * own button to the PDF dialog.
     */
    public String pfTrust = "";
    public String rpfcCard = "";

    public FingerprintManager fingerprintManager;
    public KeyguardManager keyguardManager;
    /**
     * Request code for the device-credential screen; onActivityResult acts only on results
     * carrying this code.
     */
    public static int CODE_AUTHENTICATION_VERIFICATION = 241;
    /**
     * Set only when the context given to onAttach is an Activity; the warning shown when the
     * security flag is off uses it.
     */
    public Activity activity;
    public FingerAuthDialog fingerAuthDialog = null;
    /**
     * onActivityResult receives no view, so onCreateView keeps the inflated layout and user name
     * here; that lets a confirmed credential load into the same layout.
     */
    public View rootView = null;
    public String userName = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    /**
     * Pops every back-stack entry up to and including the one named "dashboard", then puts a new
     * DashboardFragment in the container under that same name, so the stack ends with a single
     * dashboard entry. Any exception, such as getActivity() being null once the fragment has
     * detached, is swallowed and nothing changes.
     */
    private void backToDashboard() {
        try{
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fm.popBackStack ("dashboard", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentTransaction.replace(R.id.container, new DashboardFragment());
            fragmentTransaction.addToBackStack("dashboard");
            fragmentTransaction.commit();

        }catch (Exception e){
        }
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView runs before onActivityCreated, so this field is not yet set there;
        // onCreateView builds its own local session instead.
        mySession = new MySession(getActivity().getApplicationContext());
    }

    @Override
    public void onDestroyView() {
        // Dismisses the current loader so it does not stay on screen after the view it belongs to
        // is gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole setup below sits in one try. An exception at any step leaves the later
        // listeners and the list setup undone, but the inflated view is still returned.
        getActivity().setTitle("My PF Contribution");

        rootView = inflater.inflate(R.layout.fragment_mypfslip, container, false);

        try
        {
            final View pdfSelectorImage  =  rootView.findViewById(R.id.btnPdfSelect);
            final MySession mySession = new MySession(getActivity().getApplicationContext());


            userName = mySession.getLoggedInUser();
            boolean hasFingerprintSupport = FingerAuthentication.hasFingerprintSupport(getActivity());
            // A missing security flag counts as "N", so the equals checks below never see null.
            String fingerprintEnabled = mySession.getSecurityFlag();

            if (fingerprintEnabled == null) {
                fingerprintEnabled = "N";
            }

            // Four cases. Support with flag Y shows the fingerprint dialog with its password
            // button. Support without the flag warns and loads, if online. Flag Y without support
            // shows the dialog without the password button. Neither loads at once with no network
            // check. Every load here passes an empty year and month.
            if (hasFingerprintSupport) {
                if (fingerprintEnabled.equals("Y")) {
                    showFingerprintDialog(userName, rootView, true);
                } else {
                    if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                        GeneralFunctions.showException(rootView,"NO_INTERNET",getActivity());
                    } else {
                        GeneralFunctions.showWarning(activity, "Please enable fingerprint/password security.");
                        // A null logged-in user skips the load entirely.
                        if (userName != null) {
                            preparePfSlipDetails(rootView, "", "");
                        }
                    }
                }
            } else {
                if (fingerprintEnabled.equals("Y")) {
                    showFingerprintDialog(userName, rootView, false);
                } else {
                    if (userName != null) {
                        preparePfSlipDetails(rootView, "", "");
                    }
                }
            }



            // Month and year are read when the button is tapped, so they reflect the latest
            // response rather than the state at setup.
            pdfSelectorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Integer payMonth = 0;
                    Integer payYear = 0;

                    // The month shown is worked out from its neighbours, preferring the previous
                    // side. A prev month of "4" gives 5 with the prev year; with no prev values, a
                    // next month of "7" gives 6 with the next year. If both sides are empty, month
                    // and year stay 0 and are sent as "0".
                    if ((getPrevMonth().length() > 0) && (getPrevYear().length() > 0)) {

                        payMonth = Integer.parseInt(getPrevMonth()) +1;
                        payYear = Integer.parseInt(getPrevYear());
                    } else if ((getNextMonth().length() > 0) && (getNextYear().length() > 0)) {
                        payMonth = Integer.parseInt(getNextMonth()) - 1;
                        payYear = Integer.parseInt(getNextYear());
                    }

                    showPdfSelector(getActivity(), payYear.toString(), payMonth.toString(), getRootView());
                }
            });



            // The layout may lack a retry button, hence the null check; when present it routes to
            // this fragment's onClick.
            Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // use a linear layout manager
            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        catch(Exception e){
        }

        return rootView;
    }

    /**
     * @param activity The activity which must create the dialog
     * @param payYear The YEAR (string) that will be used if the PDF download button is pressed.
     * @param payMonth The MONTH (string) that will be used if the PDF download button is pressed.
     * @param v The current view from which the dialog will be launched
     */
    public void showPdfSelector(final Activity activity, final String payYear, final String payMonth, final View v) {
        // Offers one button per available slip type. pfTrust "Y" adds PFTRUST_SLIP in the negative
        // slot, rpfcCard "Y" adds PF_SLIP in the positive slot, and Cancel is always present, so
        // with both flags off only Cancel shows. Any exception while building or styling the
        // dialog is swallowed.
        try{
            TextView anchor = new TextView(activity);
            AlertDialog.Builder builder;
            // On Lollipop and later the dialog uses the app's MyDialogTheme; older versions get
            // the default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this.getActivity(),R.style.MyDialogTheme);
            } else {
                builder = new AlertDialog.Builder(this.getActivity());
            }
            builder.setIcon(R.drawable.ic_pdf_dark);
            builder.setTitle("Download PDF");
            builder.setMessage("Choose from the option below");

            builder.setCancelable(true);
            if (pfTrust.equals("Y")){
                builder.setNegativeButton("PF Trust Contribution", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestReportAsPdf(payYear, payMonth, "PFTRUST_SLIP", v);
                    }
                });
            }

            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            if (rpfcCard.equals("Y")){
                builder.setPositiveButton("PF Contribution", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestReportAsPdf(payYear, payMonth, "PF_SLIP", v);
                    }
                });
            }

            AlertDialog dialog = builder.show();

            // Color the divider between the title and content
            int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            int dividerColor = ContextCompat.getColor(this.getActivity(), R.color.greyBorder);
            // The framework title divider id may resolve to 0 or be absent from this dialog, so
            // the colour is applied only when the view is found.
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(dividerColor);
            }

            int textViewId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            // The message view is looked up after show() so that it exists. It gets top padding
            // and is centred; if it is null, the exception is caught below.
            TextView buttonMESSAGE = (TextView) dialog.findViewById(android.R.id.message);
            buttonMESSAGE.setPadding(0,20,0,0);
            buttonMESSAGE.setGravity(Gravity.CENTER);

        }
        catch(Exception e){
        }
    }
    @Override
    public void onClick(View view) {
        // Detaching and reattaching the same fragment destroys and recreates its view.
        // onCreateView then runs again and restarts the security check and the load.
        switch (view.getId()) {
            case R.id.btnRetry:

                FragmentManager frgManager = getFragmentManager();
                frgManager.beginTransaction().detach(MyPfslipFragment.this).attach(MyPfslipFragment.this).commit();

                break;
        }
    }

    /**
     * Loads the slip for reqYear and reqMonth (empty strings on the first load) into the views
     * under v. The request is queued first and the loader shown after, and the callbacks hide it.
     * Unauthorized or failed replies show a snackbar. Success parses the body unless its status is
     * listed in Config.EXCEPTTIONS.
     */
    private void preparePfSlipDetails(final View v, final String reqYear, final String reqMonth) {
        final MySession mySession = new MySession(getActivity().getApplicationContext());
        final LinearLayout mainContainer = (LinearLayout) v.findViewById(R.id.ltMainContainer);

        final View pdfSelectorImage  =  v.findViewById(R.id.btnPdfSelect);


        // A new ProgressDialog is created on every call and stored in the field. The callbacks
        // read the field, so they hide whichever dialog is current when they run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        }
        else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try
        {
            // Credentials and device details are read once into finals, so getParams can send them
            // when Volley builds the request body.
            final String username = mySession.getUserName();
            final String userid = mySession.getUniqueId();
            final String passwd = mySession.getPassword();
            final String expirydate = mySession.getPasswordExpiryDate();
            final String IPAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String DeviceID = GeneralFunctions.getDeviceId(getActivity());
            // paramN is the SHA-2 hash of the decrypted unique id; userid carries the unique id
            // exactly as the session stores it.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));



            StringRequest sr = new StringRequest(Request.Method.POST, "https://m.payroll.example/index.php/api/smartApp/my_contribution", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {


                        // The result of isAuthenticated is lower-cased before matching. Any value
                        // other than the three cases does nothing in this callback.
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase())
                        {
                            case "unauthorized":
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showSnackbar("Invalid credentials, please try again.", v);
                                break;

                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String state = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(state)) {

                                    GeneralFunctions.showException(v,state.toUpperCase(),getActivity());
                                }
                                else
                                {

                                    JSONObject jsonObj = new JSONObject(response);
                                    // The result array is required: a missing key throws, the
                                    // exception is caught below, and the view stays as it was.
                                    JSONArray resultArr = jsonObj.getJSONArray("result");

                                            setPayData(Mypay.fromJson(resultArr));


                                            // A null or empty list hides the main container;
                                            // otherwise the first entry becomes the headline.
                                            if (getPayData()!= null && getPayData().size() > 0) {

                                                TextView txtNetPay=(TextView)v.findViewById(R.id.txtNetPay);
                                                Mypay mainEntry = (Mypay) getPayData().get(0);

                                                // Retrieve details for previous and next PF slip
                                                JSONObject prevAndNext = jsonObj.getJSONObject("prev_next_details");

                                                // The navigation values and flags are stored via
                                                // toString, so a JSON number such as 4 becomes "4"
                                                // and parses back in the PDF click handler.
                                                setPrevMonth(prevAndNext.get("prev_month").toString());
                                                setPrevYear(prevAndNext.get("prev_year").toString());
                                                setNextMonth(prevAndNext.get("next_month").toString());
                                                setNextYear(prevAndNext.get("next_year").toString());

                                                setPfTrust(prevAndNext.get("trust").toString());
                                                setRpfcCard(prevAndNext.get("rpfc").toString());

                                                // The PDF button is made visible here and never
                                                // hidden again in this code, so once shown it stays
                                                // for later loads.
                                                if (getPfTrust().equals("Y")|| getRpfcCard().equals("Y")) {
                                                   pdfSelectorImage.setVisibility(View.VISIBLE);

                                                }

                                                TextView txtMonth = (TextView)v.findViewById(R.id.pay_month);
                                                ImageView imgNextPaySlip = (ImageView)v.findViewById(R.id.image_next);
                                                ImageView imgPrevPaySlip = (ImageView)v.findViewById(R.id.image_prev);

                                                // Both arrows are reset to visible on each load. An
                                                // empty previous year then hides the back arrow, and
                                                // an empty next month hides the forward arrow.
                                                imgPrevPaySlip.setVisibility(View.VISIBLE);
                                                imgNextPaySlip.setVisibility(View.VISIBLE);

                                                if(TextUtils.isEmpty(getPrevYear())) {

                                                    imgPrevPaySlip.setVisibility(View.INVISIBLE);
                                                }

                                                if(TextUtils.isEmpty(getNextMonth()))
                                                {
                                                    imgNextPaySlip.setVisibility(View.INVISIBLE);

                                                }
                                                txtMonth.setText(mainEntry.getPayDescription());

                                                // Listeners are reattached on every load and call
                                                // the getters at tap time, so each tap moves one
                                                // step from the month now shown.
                                                imgNextPaySlip.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        reloadPfSlipDetails(v, getNextYear(), getNextMonth());
                                                    }
                                                });

                                                imgPrevPaySlip.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        reloadPfSlipDetails(v, getPrevYear(), getPrevMonth());
                                                    }
                                                });




                                                txtNetPay.setText(mainEntry.getPayAmount());

                                                // The headline entry is removed before the adapter
                                                // is built, so the list shows only the remaining
                                                // entries in their original order.
                                                getPayData().remove(0);
                                                mAdapter = new CustomMyPfslipAdapter(getActivity().getApplicationContext(),getPayData());
                                                recyclerView.setAdapter(mAdapter);
                                                mAdapter.notifyDataSetChanged();
                                                v.findViewById(R.id.ltMainContainer).setVisibility(View.VISIBLE);

                                            }
                                            else
                                            {
                                                v.findViewById(R.id.ltMainContainer).setVisibility(View.GONE);
                                            }

                                }

                                break;
                        }



                    }
                    catch(Exception e){
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {


                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String httpPostBody = new String(error.networkResponse.data, "utf-8");


                        if (GeneralFunctions.isAuthenticated(httpPostBody).equalsIgnoreCase("failed")) {

                            GeneralFunctions.showException(v,"INVALID_USER",getActivity());
                            return;
                        }
                        String state = GeneralFunctions.getResponseStatus(httpPostBody);

                        if (Config.EXCEPTTIONS.contains(state)) {

                            GeneralFunctions.showException(v,state.toUpperCase(),getActivity());
                            //status code handled here.
                        }

                    } catch (Exception errorM) {
                    }

                }
            }){
                /** Passing the request parameters* */
                @Override
                public Map<String, String> getParams() {
                    // Year and month are sent as given, so the first load sends empty strings for
                    // both.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("userid",userid);
                    params.put("username", username);
                    params.put("passwd",passwd);
                    params.put("expirydate",expirydate);
                    params.put("year",reqYear);
                    params.put("month",reqMonth);
                    params.put("param1",IPAddress);
                    params.put("param2",DeviceID);
                    params.put("param3","5");
                    params.put("paramN",paramN);
                    params.put("version", "5");

                    return params;
                }
            };

            // A 30 second timeout with zero retries, so each request is sent only once.
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sr);

            /** End of request & Respone process* */
            GeneralFunctions.showLoader(v,progressDialog,getActivity());
        }
        catch(Exception e){
        }

    }

    /**
     * Downloads one PDF slip for the given month. The slip type picks both the endpoint and the
     * file name; only PF_SLIP and PFTRUST_SLIP match. Any other type leaves the endpoint empty and
     * pdfFileName unchanged. Request setup, loader and error handling follow preparePfSlipDetails,
     * except that messages go to getView() rather than v.
     */
    private void getReportAsPdf(final String payYear, final String payMonth, final String payslipType, final View v) {
        final MySession mySession = new MySession(getActivity().getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        }
        else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try
        {
            final String username = mySession.getUserName();
            final String userid = mySession.getUniqueId();
            final String passwd = mySession.getPassword();
            final String expirydate = mySession.getPasswordExpiryDate();
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
            final String IPAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String DeviceID = GeneralFunctions.getDeviceId(getActivity());

            String apiEndPoint = "";

            switch (payslipType){
                case "PF_SLIP":
                    pdfFileName = "pfslip.pdf";
                    apiEndPoint = "https://m.payroll.example/index.php/api/smartApp/my_client_pf_contribution";
                    break;
                case "PFTRUST_SLIP":
                    pdfFileName = "paytrust_slip.pdf";
                    apiEndPoint = "https://m.payroll.example/index.php/api/smartApp/my_client_pf_card";
                    break;

            }


            StringRequest sr = new StringRequest(Request.Method.POST,apiEndPoint, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {


                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase())
                        {
                            case "unauthorized":
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                // Unlike the slip load, a rejected login here shows the
                                // INVALID_USER exception instead of a snackbar.
                                GeneralFunctions.showException(getView(),"INVALID_USER",getActivity());
                                break;

                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                // pdfFromJson yields the PDF as Base64 text; a null result skips
                                // both saving and opening.
                                String stream = Mypay.pdfFromJson(response);


                                if (stream != null) {

                                    // The text is decoded to bytes in memory and written to a file
                                    // named by pdfFileName. That same file object is then passed
                                    // on to be opened.
                                    InputStream inputStream   = new ByteArrayInputStream(Base64.decode(stream.getBytes(),Base64.DEFAULT));
                                    File theFile = GeneralFunctions.savePdfFileNew(inputStream, getPdfFileName(), getActivity(), getActivity(), v);
                                    GeneralFunctions.openPdfFileNew(getPdfFileName(), getActivity(), getActivity(), v, theFile);
                                }
                                break;
                        }
                    }
                    catch(Exception e){
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String httpPostBody = null;
                    try {

                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(getView(), getString(R.string.no_internet), getActivity());
                            return;
                        }
                        httpPostBody = new String(error.networkResponse.data, "utf-8");

                        if (GeneralFunctions.isAuthenticated(httpPostBody).equalsIgnoreCase("failed")) {

                            GeneralFunctions.showException(getView(),"INVALID_USER",getActivity());
                            return;
                        }

                        String state = GeneralFunctions.getResponseStatus(httpPostBody);

                        if (Config.EXCEPTTIONS.contains(state)) {

                            GeneralFunctions.showException(getView(),state.toUpperCase(),getActivity());
                            //status code handled here.
                        }

                    } catch (Exception errorM) {
                    }



                }
            }){
                /** Passing the request parameters* */
                @Override
                public Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("userid",userid);
                    params.put("username", username);
                    params.put("passwd",passwd);
                    params.put("expirydate",expirydate);
                    params.put("year",payYear);
                    params.put("month",payMonth);
                    params.put("param1",IPAddress);
                    params.put("param2",DeviceID);
                    params.put("param3","5");
                    params.put("paramN",paramN);
                    params.put("version", "5");

                    return params;
                }
            };

            // Same policy as the slip load: a 30 second timeout and one attempt.
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sr);

            /** End of request & Respone process* */
            GeneralFunctions.showLoader(v,progressDialog,getActivity());
        }
        catch(Exception e){
        }


    }

    /**
     * Shows the fingerprint authentication dialog; the details are loaded once the user is authenticated
     */
    private void showFingerprintDialog(final String uName, final View v, Boolean showPasswordButton) {
        // The dialog is not cancelable. Fingerprint success reloads if online, while Cancel or a
        // sensor error returns to the dashboard. A failed match is ignored here. Exceptions while
        // building or showing the dialog are swallowed.
        try {
            fingerAuthDialog = new FingerAuthDialog(getActivity(), showPasswordButton)
                    .setTitle("Sign in").setCancelable(false)
                    .setPositiveButton("Use password", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The device-credential screen starts only when the device has a
                            // secure lock screen; otherwise this button does nothing. Its result
                            // returns through onActivityResult with
                            // CODE_AUTHENTICATION_VERIFICATION.
                            KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
                            if (keyguardManager.isKeyguardSecure()) {
                                Intent intent = keyguardManager.createConfirmDeviceCredentialIntent("Authentication required",
                                        "Confirm your Pin/Pattern to continue");
                                startActivityForResult(intent, getCodeAuthenticationVerification());
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            backToDashboard();
                        }
                    }).setOnFingerAuthListener(new FingerAuthentication.OnFingerAuthListener() {
                        @Override
                        public void onSuccess() {
                            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                GeneralFunctions.showException(v,"NO_INTERNET",getActivity());
                            } else {
                                if (uName != null) {
                                    reloadPfSlipDetails(v, "", "");
                                }
                            }
                        }

                        @Override
                        public void onFailure() { }

                        @Override
                        public void onError() {
                            backToDashboard();
                        }
                    });

            fingerAuthDialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed credential loads the slip the same way the initial load does, using the
        // rootView and userName saved in onCreateView. A cancelled or failed confirmation returns
        // to the dashboard. Results with other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_AUTHENTICATION_VERIFICATION) {
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView,"NO_INTERNET",getActivity());
            } else {
                if (userName != null) {
                    preparePfSlipDetails(rootView, "", "");
                }
            }
        } else if (requestCode == CODE_AUTHENTICATION_VERIFICATION) {
            backToDashboard();
        }
    }

    public static int getCodeAuthenticationVerification() {
        return CODE_AUTHENTICATION_VERIFICATION;
    }

    /**
     * Delegates unchanged to preparePfSlipDetails; the arrows and the fingerprint success path
     * call it.
     */
    private void reloadPfSlipDetails(View v, String reqYear, String reqMonth) {
        this.preparePfSlipDetails(v, reqYear, reqMonth);
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * A raw ArrayList: callers cast its elements to Mypay.
     */
    public ArrayList getPayData() {
        return payData;
    }

    private void setPayData(ArrayList payData) {
        this.payData = payData;
    }

    public String getNextMonth() {
        return nextMonth;
    }

    private void setNextMonth(String nextMonth) {
        this.nextMonth = nextMonth;
    }

    public String getNextYear() {
        return nextYear;
    }

    private void setNextYear(String nextYear) {
        this.nextYear = nextYear;
    }

    public String getPrevMonth() {
        return prevMonth;
    }

    private void setPrevMonth(String prevMonth) {
        this.prevMonth = prevMonth;
    }

    public String getPrevYear() {
        return prevYear;
    }

    private void setPrevYear(String prevYear) {
        this.prevYear = prevYear;
    }

    public String getPdfFileName() {
        return pdfFileName;
    }

    public String getPfTrust() {
        return pfTrust;
    }

    /**
     * Stores the flag and returns the value just stored.
     */
    public String setPfTrust(String pfTrust) {
        this.pfTrust = pfTrust;
        return pfTrust;
    }


    public String getRpfcCard() {
        return rpfcCard;
    }

    /**
     * Stores the flag and returns it, like setPfTrust.
     */
    public String setRpfcCard(String rpfcCard) {
        this.rpfcCard = rpfcCard;
        return rpfcCard;
    }
    public View getRootView() {
        return rootView;
    }

    public CustomMyPfslipAdapter getAdapter() {
        return mAdapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Passes straight through to getReportAsPdf; the PDF dialog's slip buttons call it.
     */
    private void requestReportAsPdf(final String payYear, final String payMonth, final String payslipType, final View v) {
        this.getReportAsPdf(payYear, payMonth, payslipType, v);
    }

}
