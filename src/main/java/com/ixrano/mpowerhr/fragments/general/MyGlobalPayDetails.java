/*
 * Shows one global payroll report in a WebView and lets the user step to neighbouring periods or
 * download the report as a PDF. onCreateView reads a GlobalPayrollItem from the arguments and sets
 * up the WebView. If a network is available and a user is logged in, it calls loadReportDetails
 * with an empty year and month. loadReportDetails posts the session credentials and period to the
 * report endpoint, renders the Base64 HTML from the reply, and wires the next, previous and PDF
 * controls, whose clicks call loadReportDetails again or getReportAsPdf. Both request methods
 * share the progressDialog field, and successful responses update the extra fields that later
 * requests send.
 */
package com.ixrano.mpowerhr.fragments.general;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.GlobalPayrollItem;
import com.ixrano.mpowerhr.objects.GlobalReport;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Mypay;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MyGlobalPayDetails extends Fragment implements View.OnClickListener {
    /**
     * Each request method replaces this before sending. The response and error callbacks read the
     * field when they run, so they hide whichever dialog was created last. onDestroyView dismisses
     * it when the view goes away.
     */
    public ProgressDialog progressDialog = null;
    public WebView webView = null;
    public MySession mySession;
    public String nextMonth = "";
    public String nextYear = "";
    public String prevMonth = "";
    public String prevYear = "";
    /**
     * Stays empty in the shown code and is only passed as the batch of the first load from
     * onCreateView.
     */
    public String batch = "";
    /**
     * extra1 and extra2 are overwritten from each successful details response and sent back by the
     * next details request, including those started by the arrows.
     */
    public String extra1 = "";
    public String extra2 = "";
    /**
     * Set from the report item in onCreateView. Every details request sends this as report_type,
     * and the PDF button passes it to getReportAsPdf.
     */
    public String selected_report_type = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry :
                // Detaching and reattaching this fragment in one transaction destroys and
                // recreates its view. onCreateView then runs again and repeats the network check
                // and the first load.
                getFragmentManager().beginTransaction().detach(MyGlobalPayDetails.this).attach(MyGlobalPayDetails.this).commit();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            Activity a=(Activity) context;
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissing before super tears the view down keeps a dialog started by a pending request
        // from staying on screen after the view is gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Default title, replaced by the report item's title once the arguments have been read.
        getActivity().setTitle("My Pay");
        View view = inflater.inflate(R.layout.fragment_myglobal_pay_details, container, false);
        // Now set HTML to be displayed.
        webView = (WebView) view.findViewById(R.id.txtGuidelines);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Pinch zoom is enabled while the on-screen zoom buttons are hidden, and text renders at a
        // default font size of 10.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultFontSize(10);
        // Any exception during setup or the first load is caught and dropped, so the inflated view
        // is still returned.
        try {

            Button retryButton = (Button) view.findViewById(R.id.btnRetry);
            // The layout may lack a retry button, so it is only wired when found.
            if (retryButton != null) {
                retryButton.setOnClickListener(this);
            }
            MySession mySession = new MySession(getActivity().getApplicationContext());
            String email = mySession.getLoggedInUser();
            // The caller must store a GlobalPayrollItem under "reportItem" in the arguments. Its
            // type becomes selected_report_type for every later request.
            GlobalPayrollItem reportItem = (GlobalPayrollItem) getArguments().getSerializable("reportItem");
            this.selected_report_type = reportItem.getType();
            if(reportItem != null){
                getActivity().setTitle(reportItem.getTitle());
            }
            // Without a network, the NO_INTERNET message is shown and no request is made. The
            // retry button can rebuild the view to try again.
            if (GeneralFunctions.isNetworkAvailable(getActivity()) == false) {
                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
            } else {
                // With no logged-in user, nothing is loaded.
                if (email != null) {
                    String year = "";
                    String month = "";
                    String extra1 = "";
                    String extra2 = "";
                    // The first load sends an empty year, month, batch and extras. The reply then
                    // supplies the title, the content and the neighbouring periods used by the
                    // arrows.
                    loadReportDetails(view, year, month, this.batch, this.selected_report_type, extra1, extra2);
                }
            }
        }catch(Exception ex){
        }
        return view;
    }

    /**
     * Posts to the same endpoint as loadReportDetails, but with type "1". On success it decodes
     * the Base64 PDF in the reply, writes it to payrollReport.pdf and opens it. It is called only
     * from the PDF button wired in loadReportDetails, with the period of the page on screen.
     */
    private void getReportAsPdf(final String year, final String month, final String batch, final String report_type, final String extra1, final String extra2, final View view){
        MySession mySession = new MySession(getActivity().getApplicationContext());
        // On API 21 and above the dialog uses the app's dialog theme; older versions get the
        // default style.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            final String username = mySession.getUserName();
            final String uniqueId = mySession.getUniqueId();
            final String password = mySession.getPassword();
            final String expiry_date = mySession.getPasswordExpiryDate();
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());
            // The stored unique id goes as userid unchanged, while its decrypted form is hashed
            // with SHA-2 and sent as paramN.
            String decodeduniqueId = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
            final String hashNo = GeneralFunctions.getSha2Hash(decodeduniqueId);
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://m.payroll-app.example/index.php/api/smartApp/global_report_type",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The status read from the body is lowercased before matching. A
                                // status other than the three cases matches nothing, so the loader
                                // is not hidden on this path.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // If pdfFromJson returns null, no file is written and
                                        // nothing opens, although the loader has already been
                                        // hidden.
                                        String pdfContent = Mypay.pdfFromJson(response);
                                        if (pdfContent != null) {
                                            // The Base64 text is decoded to raw PDF bytes and
                                            // wrapped in a stream for the save helper.
                                            InputStream is = new ByteArrayInputStream(Base64.decode(pdfContent.getBytes(), Base64.DEFAULT));

                                            // The file name is fixed, so every download uses the
                                            // name payrollReport.pdf. The File returned here is
                                            // what the open call receives.
                                            File reportFile = GeneralFunctions.savePdfFileNew(is,"payrollReport.pdf",getActivity(),getActivity(),view);
                                            GeneralFunctions.openPdfFileNew("payrollReport.pdf",getActivity(),getActivity(),view, reportFile);
                                        }
                                        break;
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // Uses the fragment's current view rather than the view
                                        // argument, so the message goes to the view present when
                                        // the reply arrives.
                                        GeneralFunctions.showException(MyGlobalPayDetails.this.getView(), "INVALID_USER", MyGlobalPayDetails.this.getActivity());
                                        break;
                                }
                            }catch(Exception ex){

                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // The error body is read as UTF-8. An authentication failure shows
                                // an exception and ends the handling; otherwise the
                                // Config.EXCEPTTIONS check below may show one.
                                GeneralFunctions.hideLoader(progressDialog);
                                // A missing network response means no HTTP reply was received, for
                                // example a 30-second timeout under the retry policy below. That
                                // case shows the no-internet message.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(MyGlobalPayDetails.this.getView(), getString(R.string.no_internet), MyGlobalPayDetails.this.getActivity());
                                    return;
                                }
                                String errorMessage = new String(error.networkResponse.data, "utf-8");
                                if (GeneralFunctions.isAuthenticated(errorMessage).equalsIgnoreCase("Failed")) {
                                    GeneralFunctions.showException(MyGlobalPayDetails.this.getView(), "INVALID_USER", MyGlobalPayDetails.this.getActivity());
                                    return;
                                }
                                String appLevelMessage = GeneralFunctions.getResponseStatus(errorMessage);
                                // Only statuses listed in Config.EXCEPTTIONS show a message. Any
                                // other error status is dropped silently.
                                if (Config.EXCEPTTIONS.contains(appLevelMessage)) {
                                    GeneralFunctions.showException(MyGlobalPayDetails.this.getView(), appLevelMessage.toUpperCase(), MyGlobalPayDetails.this.getActivity());
                                }
                            }catch(Exception ex){

                            }
                        }
                    }
            )

            {
                @Override
                public Map<String, String> getParams()
                {
                    // The keys match those of loadReportDetails, except that type is "1" here. The
                    // extras come from this method's arguments, not from the fields. param3 and
                    // version are both fixed at "5".
                    Map<String, String>  params = new HashMap<>();
                    params.put("userid", uniqueId);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate",expiry_date);
                    params.put("year",year);
                    params.put("month",month);
                    params.put("param1",param1);
                    params.put("param2",param2);
                    params.put("param3","5");
                    params.put("type","1");
                    params.put("year",year);
                    params.put("month",month);
                    params.put("batch",batch);
                    params.put("report_type",report_type);
                    params.put("extra1",extra1);
                    params.put("extra2",extra2);
                    params.put("paramN",hashNo);
                    params.put("version","5");

                    return params;
                }
            };
            // A timeout of 30000 ms with 0 retries gives exactly one attempt. If there is no reply
            // after 30 seconds, the error listener runs with a null networkResponse.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Volley delivers responses asynchronously on the main thread. Showing the loader
            // right after enqueueing therefore still happens before any callback can hide it.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch(Exception ex){

        }

    }

    /**
     * Posts a type "0" request for one period and, on success, renders that period's report. It
     * then rewires the arrows so that they call this method again for the neighbouring periods,
     * and wires the PDF button to getReportAsPdf. The request body takes the report type and
     * extras from the fields, not from the report_type, extra1 and extra2 arguments. Those extra
     * arguments reach only the PDF button.
     */
    public void loadReportDetails(final View view, final String year, final String month, final String batch, final String report_type, final String extra1, final String extra2) {

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        // A new session object is built on each call, so every request reads the credentials
        // stored at that moment.
        MySession mySession = new MySession(getActivity().getApplicationContext());
        getActivity().getApplicationContext();
        try {
            final String username = mySession.getUserName();
            final String uniqueId = mySession.getUniqueId();
            final String password = mySession.getPassword();
            final String expiry_date = mySession.getPasswordExpiryDate();
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());
            String decodeduniqueId = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
            final String hashNo = GeneralFunctions.getSha2Hash(decodeduniqueId);

            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://m.payroll-app.example/index.php/api/smartApp/global_report_type",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Any status other than success, failed or unauthorized matches no
                                // case and leaves the loader showing.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // An authenticated reply can still carry an app-level
                                        // status listed in Config.EXCEPTTIONS. In that case the
                                        // message is shown and rendering is skipped.
                                        String appLevelMessage = GeneralFunctions.getResponseStatus(response);
                                        if (Config.EXCEPTTIONS.contains(appLevelMessage)) {
                                            GeneralFunctions.showException(view, appLevelMessage.toUpperCase(), MyGlobalPayDetails.this.getActivity());
                                        } else {
                                            JSONObject jsonObj = new JSONObject(response);
                                            GlobalReport report = GlobalReport.fromJson(response);
                                            TextView txtMonth = (TextView) view.findViewById(R.id.pay_month);
                                            txtMonth.setText(report.getTitle());
                                            // The report content is Base64-encoded HTML. It is
                                            // decoded as UTF-8 and loaded into the WebView with no
                                            // base URL.
                                            byte[] data_1 = Base64.decode(report.getContent(), Base64.DEFAULT);
                                            String text = new String(data_1, "UTF-8");
                                            webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                                            ImageView imageNext = (ImageView) view.findViewById(R.id.image_next);
                                            ImageView imagePrev = (ImageView) view.findViewById(R.id.image_prev);
                                            // The neighbour period values are captured as finals
                                            // for the arrow listeners below. Each arrow therefore
                                            // reloads exactly the period that this reply named.
                                            final String nextYear = report.getNextYear();
                                            final String nextMonth = report.getNextMonth();
                                            final String nextBatch = report.getNextBatch();

                                            final String prevYear = report.getPrevYear();
                                            final String prevMonth = report.getPrevMonth();
                                            final String prevBatch = report.getPrevBatch();
                                            // Storing the extras in the fields makes the next
                                            // request body send them, including requests started
                                            // by an arrow click.
                                            MyGlobalPayDetails.this.extra1 = report.getExtra1();
                                            MyGlobalPayDetails.this.extra2 = report.getExtra2();

                                            // Both arrows are shown first, and an empty year then
                                            // hides that side. For example, on the latest period
                                            // nextYear is empty and only the previous arrow
                                            // remains. INVISIBLE keeps each arrow's space, so the
                                            // layout does not shift.
                                            imageNext.setVisibility(View.VISIBLE);
                                            imagePrev.setVisibility(View.VISIBLE);

                                            if (TextUtils.isEmpty(prevYear)) {
                                                imagePrev.setVisibility(View.INVISIBLE);
                                            }

                                            if (TextUtils.isEmpty(nextYear)) {
                                                imageNext.setVisibility(View.INVISIBLE);
                                            }

                                            // The listeners are replaced on every successful
                                            // response, so a click always uses the latest reply's
                                            // neighbours. Each click starts a new request with a
                                            // new progress dialog.
                                            imageNext.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    MyGlobalPayDetails.this.loadReportDetails(view, nextYear, nextMonth, nextBatch, MyGlobalPayDetails.this.selected_report_type, MyGlobalPayDetails.this.extra1, MyGlobalPayDetails.this.extra2);
                                                }
                                            });

                                            imagePrev.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    MyGlobalPayDetails.this.loadReportDetails(view, prevYear, prevMonth, prevBatch, MyGlobalPayDetails.this.selected_report_type, MyGlobalPayDetails.this.extra1, MyGlobalPayDetails.this.extra2);
                                                }
                                            });


                                            // The PDF button captures the year, month and batch
                                            // this call was made with, which is the page on
                                            // screen. It also captures this call's extra1 and
                                            // extra2 arguments.
                                            View pdfView = view.findViewById(R.id.btnPdfSelect);
                                            pdfView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    MyGlobalPayDetails.this.getReportAsPdf(year, month, batch, MyGlobalPayDetails.this.selected_report_type, extra1, extra2, view);
                                                }
                                            });
                                        }
                                        break;
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // Both failed and unauthorized hide the loader and show
                                        // the same INVALID_USER message on the view passed in.
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                }
                            }catch(Exception ex){
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // The error body is decoded as UTF-8 and checked in order. An
                                // authentication failure shows an exception and ends the handling;
                                // otherwise a listed app-level status may show one.
                                GeneralFunctions.hideLoader(progressDialog);
                                // No HTTP reply, such as a timeout after the single 30-second
                                // attempt, shows the no-internet message on the view passed in.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), MyGlobalPayDetails.this.getActivity());
                                    return;
                                }
                                String errorMessage = new String(error.networkResponse.data, "utf-8");
                                if (GeneralFunctions.isAuthenticated(errorMessage).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", MyGlobalPayDetails.this.getActivity());
                                    return;
                                }
                                String appLevelMessage = GeneralFunctions.getResponseStatus(errorMessage);
                                // Only error statuses found in Config.EXCEPTTIONS produce a
                                // message. Others end silently with the loader already hidden.
                                if (Config.EXCEPTTIONS.contains(appLevelMessage)){
                                    GeneralFunctions.showException(view, appLevelMessage.toUpperCase(), MyGlobalPayDetails.this.getActivity());
                                }
                            }catch(Exception ex){
                            }
                        }
                    }
            )

            {
                @Override
                public Map<String, String> getParams()
                {
                    // The report type and extras are read from the fields when Volley builds the
                    // body. A click therefore sends whatever the latest successful response
                    // stored.
                    Map<String, String>  params = new HashMap<>();
                    params.put("userid", uniqueId);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate",expiry_date);
                    params.put("param1",param1);
                    params.put("param2",param2);
                    params.put("param3","5");
                    params.put("paramN",hashNo);
                    // Type "0" requests the page content, where getReportAsPdf sends "1" for the
                    // PDF.
                    params.put("type","0");
                    params.put("year",year);
                    params.put("month",month);
                    params.put("batch",batch);
                    params.put("report_type",MyGlobalPayDetails.this.selected_report_type);
                    params.put("extra1",MyGlobalPayDetails.this.extra1);
                    params.put("extra2",MyGlobalPayDetails.this.extra2);
                    params.put("version","5");

                    return params;
                }
            };
            // One attempt with a 30000 ms timeout and no retries, the same policy as the PDF
            // request.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
            // The loader is shown after enqueueing. The listeners above hide it once the reply or
            // the error arrives.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) {
        }
    }
}
