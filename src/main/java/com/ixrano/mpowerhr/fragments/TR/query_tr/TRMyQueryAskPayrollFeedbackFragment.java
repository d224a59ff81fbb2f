/*
 * Lets the user rate the answer to a payroll query and send that rating back to the server. When
 * the view is built, the fragment reads the category, response and query ids from its arguments
 * and POSTs to fetch the rating choices, which go into a RecyclerView. The adapter calls back with
 * the chosen rating; an escalated choice reveals a contact field and fetches the employee's mobile
 * number and notes into it. Submit checks the fields and asks for confirmation, then POSTs the
 * rating, escalation flag and number, shows the server status and pops back. The three requests
 * share one progressDialog field and the string fields that the adapter callback fills.
 */
package com.ixrano.mpowerhr.fragments.TR.query_tr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.TRQueryErrorList;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, and onClick routes by view id to the submit and cancel buttons
 * that onCreateView wires up.
 */
public class TRMyQueryAskPayrollFeedbackFragment extends Fragment implements View.OnClickListener {
    /**
     * Each request method swaps in a new dialog here before it shows it. onDestroyView and the
     * response callbacks act on whatever dialog this field holds at that moment, which is the one
     * from the latest request.
     */
    public ProgressDialog progressDialog  = null;
    public RecyclerView recyclerView;
    public LinearLayout layoutFeedackList,layoutContactNumber;
    public TextView txtFeebackNoRecords,txtDisplayNote1,txtDisplayNote2;
    public EditText etFeedbackContactNumber;

    /**
     * Starts empty and is replaced by the list parsed from the "result" array of a successful
     * rating-questions response. The adapter is then built over that list.
     */
    public  ArrayList<TRQueryErrorList> trQueryPendingFeedbackListArrayList=new ArrayList<TRQueryErrorList>();
    public TRMyQueryAskPayrollFeedbackAdapter trMyQueryAskPayrollFeedbackAdapter;

    /**
     * These fields start as "" and are filled from the arguments or by the adapter callback.
     * Because they start as "", validateFields treats an empty feedbackRatingId as "no rating
     * chosen yet", and an isEscalatedId that is not "1" skips the contact-number checks.
     */
    public String categoryCode="";
    public String responseId="";
    public String feedbackRatingId="";
    public String isEscalatedId="";
    public String queryId="";
    /**
     * The framework recreates fragments through a public no-argument constructor, so the inputs
     * come through getArguments() and not through constructor parameters.
     */
    public TRMyQueryAskPayrollFeedbackFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets the host activity's title each time the view is created, before the layout is
        // inflated.
        getActivity().setTitle(getResources().getString(R.string.query_feedback));
        View rootView = inflater.inflate(R.layout.fragment_t_r_my_query_ask_payroll_feedback, container, false);
        try{
            layoutFeedackList = (LinearLayout)rootView.findViewById(R.id.layoutFeedackList);
            txtFeebackNoRecords = (TextView) rootView.findViewById(R.id.txtFeebackNoRecords);
            layoutContactNumber = (LinearLayout)rootView.findViewById(R.id.layoutContactNumber);
            etFeedbackContactNumber = (EditText)rootView.findViewById(R.id.etFeedbackContactNumber);
            txtDisplayNote1 = (TextView) rootView.findViewById(R.id.txtDisplayNote1);
            txtDisplayNote2 = (TextView) rootView.findViewById(R.id.txtDisplayNote2);

            // If the fragment was added with no arguments, bundle is null. The
            // NullPointerException then drops into the catch below, which skips both the load and
            // the button wiring that follow, and the empty view is still returned.
            Bundle bundle=getArguments();
            categoryCode=bundle.getString("categoryCode");
            responseId=bundle.getString("responseId");
            queryId=bundle.getString("queryId");

            // The network is checked once here. With no connection the questions are never
            // requested, and the user has to reopen the fragment to try again.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, getResources().getString(R.string.no_internet), getActivity());
            }else{
                loadPRRatingQuestions(rootView);
            }
            // The buttons are wired only after a successful argument read, so that an exception
            // above leaves them without listeners.
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        }catch (Exception e){
            Log.e("Exception",String.valueOf(e.getMessage()));
        }
        // Forces the root to fill its parent whatever layout params the inflater gave it, since
        // inflate(..., false) does not attach it.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismisses a loader that is still showing when the view is torn down, so it does not
        // outlive the view it was shown over.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * POSTs the user's credentials and categoryCode to fetch the rating choices. On success it
     * fills the list, shows either the list or the no-records text, and hooks the adapter's rating
     * callback that drives the escalation flow.
     */
    private void loadPRRatingQuestions(final View view) {
        // On Lollipop and above the dialog gets the app's dialog theme; older versions use the
        // default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try{
            // These session values are read once, when the request is built, and captured by
            // getParams. If the session changes later, this request still sends these values.
            final MySession session = new MySession(getActivity().getApplicationContext());
            final String username = session.getUserName();
            final String userid = session.getUniqueId();
            final String password = session.getPassword();
            final String expiry_date = session.getPasswordExpiryDate();
            // paramN is the session's unique id run through aes_decrypt and then getSha2Hash. The
            // result is sent as "paramN" with each of the three requests in this class.
            final String paramN = GeneralFunctions.aes_decrypt(session.getUniqueId());
            final String loadQNS_paramN = GeneralFunctions.getSha2Hash(paramN);

            // A POST to the rating-questions endpoint. The response listener handles bodies that
            // Volley delivers as successful, and the error listener handles failures and error
            // status codes.
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, "https://m.service.example/index.php/api/PhrQuery/prRatingQues",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String responseString) {
                            try{
                                // The switch acts only on "unauthorized", "success" or "failed",
                                // after lowercasing. Any other value matches no case, so the
                                // loader stays showing and nothing is displayed.
                                switch (GeneralFunctions.isAuthenticated(responseString).toLowerCase()){
                                    case "unauthorized"          :
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(getView(),"INVALID_USER",getActivity());
                                        break;
                                    case "success"          :
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // Even on an authenticated response, a status listed in
                                        // Config.EXCEPTTIONS is shown as an error in upper case
                                        // instead of being parsed as data.
                                        String response_status = GeneralFunctions.getResponseStatus(responseString);
                                        if(Config.EXCEPTTIONS.contains(response_status)){
                                            GeneralFunctions.showException(view,response_status.toUpperCase(),getActivity());
                                        }else{
                                            // A missing "result" array or bad JSON throws here.
                                            // The catch below swallows it with no message, so the
                                            // list area keeps its layout defaults.
                                            JSONObject jsonObject = new JSONObject(responseString);
                                            JSONArray jArryResponse = jsonObject.getJSONArray("result");

                                            // The list field is reassigned to a new list. Any
                                            // earlier adapter keeps its own reference, and only
                                            // the new adapter built below sees these items.
                                            trQueryPendingFeedbackListArrayList = TRQueryErrorList.fromJson(jArryResponse);
                                            recyclerView = (RecyclerView) view.findViewById(R.id.query_recycler);
                                            // Example: an empty "result" array gives size 0, so
                                            // the list layout is hidden and the no-records text is
                                            // shown in its place.
                                            if (trQueryPendingFeedbackListArrayList.size() > 0) {
                                                layoutFeedackList.setVisibility(View.VISIBLE);
                                                txtFeebackNoRecords.setVisibility(View.GONE);
                                            } else {
                                                layoutFeedackList.setVisibility(View.GONE);
                                                txtFeebackNoRecords.setVisibility(View.VISIBLE);
                                            }

                                            // Rating selection; an escalated rating asks for a contact number
                                            trMyQueryAskPayrollFeedbackAdapter = new TRMyQueryAskPayrollFeedbackAdapter(trQueryPendingFeedbackListArrayList, new TRMyQueryAskPayrollFeedbackAdapter.FeedbackRadioButtonPressedInterface() {
                                                @Override
                                                public void FeedbackRadioButtonPressedMethod(String isEscalated,String ratingId) {
                                                    // The callback fires on each rating tap. Every
                                                    // escalated tap ("1") issues a new contact-number
                                                    // request, which refills the field and can overwrite
                                                    // a number the user already typed.
                                                    if(isEscalated.equalsIgnoreCase("1")){
                                                        layoutContactNumber.setVisibility(View.VISIBLE);
                                                        getEmployeeContactNumber(view);
                                                    }else{
                                                        layoutContactNumber.setVisibility(View.GONE);
                                                    }
                                                    // These two fields are the only record of the
                                                    // choice. submitPRRating sends them as
                                                    // pr_query_tool_rating_id and is_escalated. Example:
                                                    // tapping a rating with isEscalated "0" hides the
                                                    // contact layout, but any text left in the field is
                                                    // still sent as mobile_no.
                                                    feedbackRatingId = ratingId;
                                                    isEscalatedId = isEscalated;
                                                }
                                            });

                                            // setHasFixedSize tells RecyclerView that item changes
                                            // do not change its own size. The RecyclerView is
                                            // looked up in the view passed to this method, so that
                                            // view must contain query_recycler.
                                            recyclerView.setHasFixedSize(true);
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                            recyclerView.setLayoutManager(layoutManager);
                                            recyclerView.setAdapter(trMyQueryAskPayrollFeedbackAdapter);
                                            // A fresh adapter that was just set already binds its
                                            // items, so this call only asks for a rebind of the
                                            // same data.
                                            trMyQueryAskPayrollFeedbackAdapter.notifyDataSetChanged();
                                        }
                                        break;
                                    // A "failed" auth result shows the response status text in an
                                    // alert dialog, not as an exception message.
                                    case "failed"          :
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String msg = GeneralFunctions.getResponseStatus(responseString);
                                        GeneralFunctions.showAlert(getActivity(), msg);
                                        break;
                                }
                            }catch (Exception ex){
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Error responses cover both transport failures and HTTP error
                            // statuses. The loader is hidden first, so it closes on every path,
                            // including the early returns.
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // With no networkResponse there was no HTTP reply at all (for
                                // example a timeout or no connection), so the fixed no-internet
                                // message is shown and no body is parsed.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The error body is decoded as UTF-8 so that the same
                                // isAuthenticated and getResponseStatus helpers can read it as a
                                // string.
                                String responseBody = new String(error.networkResponse.data, "utf-8");

                                String isAuthenticated = GeneralFunctions.isAuthenticated(responseBody);
                                // The error path checks for "failed", while the success path
                                // checks for "unauthorized". Here the status check runs only if
                                // the auth check did not fail, so an INVALID_USER message and a
                                // status message cannot both appear.
                                if(isAuthenticated.equalsIgnoreCase("failed")){
                                    GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                                    return;
                                }
                                // Only statuses listed in Config.EXCEPTTIONS are shown. Any other
                                // error status closes the loader silently.
                                String responseStatus = GeneralFunctions.getResponseStatus(responseBody);
                                if(Config.EXCEPTTIONS.contains(responseStatus)){
                                    GeneralFunctions.showException(view,responseStatus.toUpperCase(),getActivity());
                                }
                            }catch (Exception ex){}

                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("userid", userid);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate", expiry_date);
                    params.put("category",categoryCode);
                    params.put("paramN", loadQNS_paramN);
                    params.put("version", "5");
                    params.put("platform", "ANDROID");

                    return params;
                }
            };
            // A 30000 ms timeout with 0 retries, so a slow server produces one timeout error after
            // 30 seconds and the POST is never resent.
            stringRequest.setRetryPolicy(new
                    DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request is queued before the loader is shown. This is still in order because
            // Volley delivers callbacks on the main thread, which cannot run them until this
            // method returns.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        }catch (Exception e){}

    }

    /**
     * POSTs the same credentials, without a category, to fetch the employee's stored mobile number
     * and two display notes. It runs from the rating callback only when the chosen rating is
     * escalated.
     */
    private void getEmployeeContactNumber(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try{
            final MySession session = new MySession(getActivity().getApplicationContext());
            final String username = session.getUserName();
            final String userid = session.getUniqueId();
            final String password = session.getPassword();
            final String expiry_date = session.getPasswordExpiryDate();
            final String paramN = GeneralFunctions.aes_decrypt(session.getUniqueId());
            final String loadQNS_paramN = GeneralFunctions.getSha2Hash(paramN);

            // Its response handling mirrors loadPRRatingQuestions, but "result" is a single object
            // here rather than an array.
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, "https://m.service.example/index.php/api/PhrQuery/empMobile",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String responseString) {
                            try{
                                switch (GeneralFunctions.isAuthenticated(responseString).toLowerCase()){
                                    case "unauthorized"          :
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(getView(),"INVALID_USER",getActivity());
                                        break;
                                    case "success"          :
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String response_status = GeneralFunctions.getResponseStatus(responseString);
                                        if(Config.EXCEPTTIONS.contains(response_status)){
                                            GeneralFunctions.showException(view,response_status.toUpperCase(),getActivity());
                                        }else{
                                            // If "mobile_number", "display_note" or
                                            // "display_note2" is missing, getString throws. Fields
                                            // set before the missing key keep their new text, and
                                            // the rest stay unchanged.
                                            JSONObject rootObj = new JSONObject(responseString);
                                            JSONObject jsonObject = rootObj.getJSONObject("result");
                                            etFeedbackContactNumber.setText(jsonObject.getString("mobile_number"));
                                            // The note prefix comes from the string resources. The
                                            // second note is wrapped in parentheses, so "x" is
                                            // displayed as "(x)".
                                            txtDisplayNote1.setText(getResources().getString(R.string.note)+ " " + jsonObject.getString("display_note"));
                                            txtDisplayNote2.setText("(" + jsonObject.getString("display_note2") + ")");
                                        }
                                        break;
                                    // A "failed" auth result shows the status in an alert. The
                                    // contact layout stays visible with whatever the field already
                                    // held.
                                    case "failed"          :
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String msg = GeneralFunctions.getResponseStatus(responseString);
                                        GeneralFunctions.showAlert(getActivity(), msg);
                                        break;
                                }
                            }catch (Exception ex){
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The error body is decoded as UTF-8 and checked the same way as
                                // in loadPRRatingQuestions: "failed" auth first, then a listed
                                // exception status.
                                String responseBody = new String(error.networkResponse.data, "utf-8");

                                String isAuthenticated = GeneralFunctions.isAuthenticated(responseBody);
                                if(isAuthenticated.equalsIgnoreCase("failed")){
                                    GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                                    return;
                                }
                                String responseStatus = GeneralFunctions.getResponseStatus(responseBody);
                                if(Config.EXCEPTTIONS.contains(responseStatus)){
                                    GeneralFunctions.showException(view,responseStatus.toUpperCase(),getActivity());
                                }
                            }catch (Exception ex){}

                        }
                    }
            ) {
                // Sends the same credential set as the questions request but without "category",
                // since the mobile lookup takes no query data.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("userid", userid);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate", expiry_date);
                    params.put("paramN", loadQNS_paramN);
                    params.put("version", "5");
                    params.put("platform", "ANDROID");

                    return params;
                }
            };
            // The same single attempt with a 30-second timeout as the other requests, so a timeout
            // means the field keeps its previous text.
            stringRequest.setRetryPolicy(new
                    DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        }catch (Exception e){}

    }


    /**
     * Submit goes through validateFields and then a confirmation dialog before anything is sent.
     * Cancel just triggers the activity's back handling.
     */
    @Override
    public void onClick(final View view) {
        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    // If validation fails, it has already shown its own alert, so no dialog is
                    // built.
                    if(validateFields()){
                        AlertDialog.Builder builder = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }

                        // Choosing No passes a null listener, which only closes the dialog.
                        // Choosing Yes checks the network at that moment before sending.
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            GeneralFunctions.showException(view, getResources().getString(R.string.no_internet), getActivity());
                                        }else{
                                            submitPRRating(view);
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null).show();
                    }
                    break;
                // Back handling here does not send anything, and any rating already chosen is
                // discarded with the fragment.
                case R.id.btnCancel:
                    getActivity().onBackPressed();
                    break;
            }
        }catch (Exception e){}
    }

    /**
     * POSTs the chosen rating together with the query, response and category ids and the contact
     * number. On success it toasts the server status and leaves the screen.
     */
    private void submitPRRating(final View view) {
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            // Unlike the other two requests, this one builds its dialog inside the try and reads
            // the session lazily in getParams.
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, "https://m.service.example/index.php/api/PhrQuery/prRatingadd",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String responseString) {
                            try{
                                // The loader is hidden before the switch, so here it closes even
                                // when the auth result matches no case. The calls inside the cases
                                // repeat that same hide.
                                GeneralFunctions.hideLoader(progressDialog);
                                switch (GeneralFunctions.isAuthenticated(responseString).toLowerCase()){
                                    case "unauthorized"          :
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                                        break;
                                    case "success"          :
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String response_status = GeneralFunctions.getResponseStatus(responseString);
                                        if(Config.EXCEPTTIONS.contains(response_status)){
                                            GeneralFunctions.showException(view,response_status.toUpperCase(),getActivity());
                                        }else{
                                            // The server's status text itself is the success
                                            // message. Back handling then pops the fragment once
                                            // the toast is queued.
                                            Toast.makeText(getActivity(), response_status, Toast.LENGTH_SHORT).show();
                                            getActivity().onBackPressed();
                                        }
                                        break;
                                    case "failed"          :
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String msg = GeneralFunctions.getResponseStatus(responseString);
                                        GeneralFunctions.showAlert(getActivity(), msg);
                                        break;
                                }
                            }catch (Exception ex){
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                String isAuthenticated = GeneralFunctions.isAuthenticated(responseBody);
                                if(isAuthenticated.equalsIgnoreCase("failed")){
                                    GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                                    return;
                                }
                                String responseStatus = GeneralFunctions.getResponseStatus(responseBody);
                                if(Config.EXCEPTTIONS.contains(responseStatus)){
                                    GeneralFunctions.showException(view,responseStatus.toUpperCase(),getActivity());
                                }
                            }catch (Exception ex){}

                        }
                    }
            ) {
                // Volley calls getParams when it builds the body, so the session, the id fields
                // and the contact text are read then, not when submitPRRating ran.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    final MySession session = new MySession(getActivity().getApplicationContext());
                    final String paramN = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    final String loadQNS_paramN = GeneralFunctions.getSha2Hash(paramN);

                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    params.put("paramN", loadQNS_paramN);
                    params.put("version", "5");
                    params.put("platform", "ANDROID");
                    params.put("query_id",queryId);
                    params.put("category",categoryCode);
                    params.put("response_id",responseId);
                    // These come from the last adapter callback. Because validateFields has
                    // passed, feedbackRatingId is not empty here.
                    params.put("pr_query_tool_rating_id",feedbackRatingId);
                    params.put("is_escalated",isEscalatedId);
                    // The contact text is trimmed and sent even for non-escalated ratings, so it
                    // can be an empty string or a leftover value.
                    params.put("mobile_no",etFeedbackContactNumber.getText().toString().trim());
                    return params;
                }
            };
            // A single attempt with a 30-second timeout means a slow reply is reported as an
            // error, not resubmitted.
            stringRequest.setRetryPolicy(new
                    DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The loader is shown after queuing, as in the other requests. Its dismissal relies on
            // the callbacks above running on the main thread.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        }catch (Exception e){
        }
    }

    /**
     * Returns true only when a rating is chosen and, for an escalated rating, the trimmed contact
     * number has at least 10 characters. Any characters count, so "98765 4321" passes, while "
     * 12345 " trims to 5 and fails. A red border from an earlier failure is cleared first.
     */
    private boolean validateFields() {
        etFeedbackContactNumber.setBackgroundResource(R.drawable.grey_border);

        // The checks run in order and only the first failing one alerts. An empty rating therefore
        // hides any contact-number problem until a rating is chosen.
        if (feedbackRatingId.isEmpty()) {
            GeneralFunctions.showAlert(getActivity(), "Please select rating");
        }else if(isEscalatedId.equalsIgnoreCase("1") && etFeedbackContactNumber.getText().toString().trim().isEmpty()){
            GeneralFunctions.showAlert(getActivity(), "Please enter mobile number");
            etFeedbackContactNumber.setBackgroundResource(R.drawable.red_border);
            etFeedbackContactNumber.requestFocus();
        }else if(isEscalatedId.equalsIgnoreCase("1") && etFeedbackContactNumber.getText().toString().trim().length()<10){
            GeneralFunctions.showAlert(getActivity(), "Please enter 10 digits mobile number");
            etFeedbackContactNumber.setBackgroundResource(R.drawable.red_border);
            etFeedbackContactNumber.requestFocus();
        }else {

            return true;
        }
        return false;
    }
}
