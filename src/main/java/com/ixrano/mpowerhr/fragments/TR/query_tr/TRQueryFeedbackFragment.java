/*
 * Shows a feedback form for one query: it asks the server which feedback fields to show, reveals
 * only those rows, records which are mandatory, and on Submit validates, confirms and posts the
 * answers. onCreateView reads the fragment arguments and calls loadHRFeedbackLabels, whose
 * response listener sets the row labels and the ratingReq, question1Req and question2Req flags.
 * onClick copies the rating into queryRating, then validateFields checks it against those flags
 * before submitFeedback sends it. Both requests use the shared progressDialog field, and
 * onDestroyView dismisses whichever dialog is current.
 */
package com.ixrano.mpowerhr.fragments.TR.query_tr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
 * Implements View.OnClickListener so that one onClick handles both the Submit and Cancel buttons,
 * chosen by view id.
 */
public class TRQueryFeedbackFragment extends Fragment implements View.OnClickListener{

    /**
     * Bound in onCreateView; the label and answer widgets are read or filled only after the label
     * response arrives.
     */
    public TextView txtQueryCode, txtSubject, txtRating, txtQuestion1, txtQuestion2;
    public RatingBar ratingBarFeedback;
    public EditText etQuestion1, etQuestion2;
    /**
     * Only the label response sets the rating and question rows to VISIBLE, and only for fields
     * the server lists; the bottom button row is shown or hidden by the same response.
     */
    public LinearLayout layoutHRFeedbackRating, layoutHRFeedbackQuestion1, layoutHRFeedbackQuestion2, layoutHRFeedbackBottomButtons;
    public TextView txtHRFeedbackNoRecords;

    /**
     * Replaced with a new instance each time a request starts, so the listeners and onDestroyView
     * act on the dialog of the latest request.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Filled from the arguments bundle in onCreateView; queryId and categoryCode are sent to the
     * server as request parameters.
     */
    public String queryId = "", categoryCode = "";
    /**
     * queryRating holds String.valueOf of the rating bar's float, e.g. 0f gives "0.0" and 3.5f
     * gives "3.5", which is why validateFields treats "0.0" as no rating chosen.
     */
    public String querySubject = "", queryCode = "", queryRating = "0.0";

    /**
     * Default "N" means a field the server never lists is not required; the label response
     * overwrites each flag with the server's mandatory value, and validation compares it to "Y"
     * case-insensitively.
     */
    public String ratingReq = "N", question1Req = "N", question2Req = "N";

    /**
     * Endpoint used by submitFeedback; the label request in loadHRFeedbackLabels has its endpoint
     * written inline.
     */
    public static String ADD_FEEDBACK_SERVICE_URL = "https://m.hrportal.example/index.php/api/PhrQuery/queryfeedbackAdd";
    /**
     * Replaced as a whole, not appended to, each time the label response is parsed.
     */
    public ArrayList<TRQueryErrorList> trQueryHRFeedbackLabelsListArrayList = new ArrayList<>();

    /**
     * Public no-argument constructor required because Android recreates fragments by reflection;
     * all input arrives through the arguments bundle.
     */
    public TRQueryFeedbackFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().setTitle(getResources().getString(R.string.query_feedback));
        View v = inflater.inflate(R.layout.fragment_t_r_query_feedback, container, false);

        txtQueryCode = (TextView) v.findViewById(R.id.txtQueryCode);
        txtSubject = (TextView) v.findViewById(R.id.txtSubject);
        txtRating = (TextView) v.findViewById(R.id.txtRating);
        txtQuestion1 = (TextView) v.findViewById(R.id.txtQuestion1);
        txtQuestion2 = (TextView) v.findViewById(R.id.txtQuestion2);
        ratingBarFeedback = (RatingBar) v.findViewById(R.id.ratingBarFeedback);
        etQuestion1 = (EditText) v.findViewById(R.id.etQuestion1);
        etQuestion2 = (EditText) v.findViewById(R.id.etQuestion2);
        layoutHRFeedbackRating = (LinearLayout) v.findViewById(R.id.layoutHRFeedbackRating);
        layoutHRFeedbackQuestion1 = (LinearLayout) v.findViewById(R.id.layoutHRFeedbackQuestion1);
        layoutHRFeedbackQuestion2 = (LinearLayout) v.findViewById(R.id.layoutHRFeedbackQuestion2);
        txtHRFeedbackNoRecords = (TextView) v.findViewById(R.id.txtHRFeedbackNoRecords);
        layoutHRFeedbackBottomButtons = (LinearLayout) v.findViewById(R.id.layoutHRFeedbackBottomButtons);

        // getArguments() must be non-null and carry the categoryCode, queryId, querySubject and
        // queryCode keys; a missing key leaves the matching field null.
        Bundle ft = getArguments();
        categoryCode = ft.getString("categoryCode");
        queryId = ft.getString("queryId");
        querySubject = ft.getString("querySubject");
        queryCode = ft.getString("queryCode");

        txtQueryCode.setText(queryCode);
        txtSubject.setText(querySubject);

        // Labels are fetched only when a network is available; otherwise the error is shown and
        // the rows stay as the layout defines them.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(v, getResources().getString(R.string.no_internet), getActivity());
        } else {
            loadHRFeedbackLabels(v);
        }

        // Listeners are attached whether or not labels were loaded; if they were not, all three
        // flags stay "N" and validation passes without checks.
        v.findViewById(R.id.btnSubmit).setOnClickListener(this);
        v.findViewById(R.id.btnCancel).setOnClickListener(this);

        // Makes the returned view fill its parent in both directions.
        v.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a loader from outliving the view when it is destroyed while a
        // request is still pending.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Posts the user's credentials and category to the feedback-questions endpoint, then rebuilds
     * the form from the returned list of field descriptors.
     */
    private void loadHRFeedbackLabels(final View v){
        try {
            // On API 21 and above the dialog uses the app's dialog theme; older versions get the
            // default style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            // Credentials are read once here and captured as finals, so getParams, which Volley
            // calls later to build the body, sends the values read at this moment.
            final MySession session = new MySession(getActivity().getApplicationContext());
            final String username = session.getUserName();
            final String userid = session.getUniqueId();
            final String password = session.getPassword();
            final String passwordExpiryDate = session.getPasswordExpiryDate();
            // The stored unique id is decrypted and then hashed, and the hash goes out as paramN,
            // while the "userid" parameter carries the stored value unchanged.
            String decryptedUserId = GeneralFunctions.aes_decrypt(session.getUniqueId());

            final String sHA2Encoded = GeneralFunctions.getSha2Hash(decryptedUserId);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.hrportal.example/index.php/api/PhrQuery/queryfeedbackQues",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String status = "";
                                // isAuthenticated reduces the response to a status word;
                                // lowercasing lets the switch match "success", "failed" or
                                // "unauthorized", and any other word matches no case.
                                status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                                status = status.toLowerCase();
                                switch (status) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String result_from_Server = GeneralFunctions.getResponseStatus(response);

                                        // If the response status is one of the codes in
                                        // Config.EXCEPTTIONS, it is shown in upper case and the
                                        // body is not parsed as labels.
                                        if (Config.EXCEPTTIONS.contains(result_from_Server)) {
                                            GeneralFunctions.showException(v, result_from_Server.toUpperCase(), getActivity());
                                        }
                                        else {
                                            JSONObject object = new JSONObject(response);
                                            JSONArray jsonArray = object.getJSONArray("result");

                                            // Parses the "result" array into descriptors, each
                                            // carrying a field name, a question label and a
                                            // mandatory flag.
                                            setTrQueryHRFeedbackLabelsListArrayList(
                                                    TRQueryErrorList.fromJson(jsonArray));
                                            // A non-empty list shows the Submit and Cancel row and
                                            // then the matching field rows; an empty list shows
                                            // the no-records text and hides the buttons.
                                            if (getTrQueryHRFeedbackLabelsListArrayList().size() > 0) {
                                                getLayoutHRFeedbackBottomButtons().setVisibility(View.VISIBLE);
                                                // Each entry is matched case-insensitively against
                                                // "rating", "question1" and "question2", and other
                                                // names are ignored. For example, entries rating
                                                // with mandatory "Y" and question2 with mandatory
                                                // "N" show the rating and question2 rows, leave
                                                // question1 hidden with its flag at "N", and set
                                                // ratingReq to "Y". If a name appears twice, the
                                                // later entry's label and flag win.
                                                for (int i = 0; i < getTrQueryHRFeedbackLabelsListArrayList().size(); i++) {
                                                    if (getTrQueryHRFeedbackLabelsListArrayList().get(i).getField_name().equalsIgnoreCase("rating")) {
                                                        getTxtRating().setText(getTrQueryHRFeedbackLabelsListArrayList().get(i).getQuestion_name());
                                                        setRatingReq(getTrQueryHRFeedbackLabelsListArrayList().get(i).getMandatory());
                                                        getLayoutHRFeedbackRating().setVisibility(View.VISIBLE);
                                                    }
                                                    if (getTrQueryHRFeedbackLabelsListArrayList().get(i).getField_name().equalsIgnoreCase("question1")) {
                                                        getTxtQuestion1().setText(getTrQueryHRFeedbackLabelsListArrayList().get(i).getQuestion_name());
                                                        setQuestion1Req(getTrQueryHRFeedbackLabelsListArrayList().get(i).getMandatory());
                                                        getLayoutHRFeedbackQuestion1().setVisibility(View.VISIBLE);
                                                    }
                                                    if (getTrQueryHRFeedbackLabelsListArrayList().get(i).getField_name().equalsIgnoreCase("question2")) {
                                                        getTxtQuestion2().setText(getTrQueryHRFeedbackLabelsListArrayList().get(i).getQuestion_name());
                                                        setQuestion2Req(getTrQueryHRFeedbackLabelsListArrayList().get(i).getMandatory());
                                                        getLayoutHRFeedbackQuestion2().setVisibility(View.VISIBLE);
                                                    }
                                                }/*For ends here*/
                                            } else {
                                                getTxtHRFeedbackNoRecords().setVisibility(View.VISIBLE);
                                                getLayoutHRFeedbackBottomButtons().setVisibility(View.GONE);
                                            }
                                        }
                                        break;
                                    // A "failed" status shows the server's message in an alert
                                    // instead of building the form.
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        result_from_Server = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), result_from_Server);
                                        break;
                                    // An unauthorized status is reported as INVALID_USER against
                                    // the fragment's current root view.
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                        break;
                                }
                            } catch (Exception e) {}
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // A null networkResponse means no HTTP reply came back, for
                                // example after a timeout or with no connection, so there is no
                                // body to read.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showAlert(getActivity(), "Unable to reach the server. Please try again.");
                                    return;
                                }
                                // The error body is decoded as UTF-8 and put through the same
                                // status helpers; here a "failed" status is reported as
                                // INVALID_USER, not as an alert.
                                String response = new String(error.networkResponse.data, "utf-8");
                                String status = GeneralFunctions.isAuthenticated(response);
                                if (status.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                    return;
                                }
                                String result_from_Server = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(result_from_Server)) {
                                    GeneralFunctions.showException(v, result_from_Server.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {}
                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    // Body fields are the session credentials, the hashed id, the category code,
                    // and fixed version and platform markers.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", userid);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate", passwordExpiryDate);
                    params.put("category", getCategoryCode());
                    params.put("paramN", sHA2Encoded);
                    params.put("version", "5");
                    params.put("platform", "ANDROID");
                    params.put("category", getCategoryCode());
                    return params;
                }
            };

            // Thirty-second timeout with zero retries, so the POST is sent at most once.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
/**
 * Add the request to the RequestQueue.
 **/
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown after the request is queued; Volley delivers responses on the
            // main thread, so the listeners' hideLoader runs only after this show.
            GeneralFunctions.showLoader(v,progressDialog,getActivity());
        }catch(Exception ex){}
    }

    TextView getTxtHRFeedbackNoRecords() {
        return txtHRFeedbackNoRecords;
    }

    LinearLayout getLayoutHRFeedbackQuestion2() {
        return layoutHRFeedbackQuestion2;
    }

    TextView getTxtQuestion2() {
        return txtQuestion2;
    }

    TextView getTxtQuestion1() {
        return txtQuestion1;
    }

    LinearLayout getLayoutHRFeedbackQuestion1() {
        return layoutHRFeedbackQuestion1;
    }

    EditText getEtQuestion2() {
        return etQuestion2;
    }

    EditText getEtQuestion1() {
        return etQuestion1;
    }

    String getQueryRating() {
        return queryRating;
    }

    TextView getTxtRating() {
        return txtRating;
    }

    LinearLayout getLayoutHRFeedbackRating() {
        return layoutHRFeedbackRating;
    }

    /**
     * These private setters return the value they assign; every caller in this class ignores the
     * return value.
     */
    private String setQuestion2Req(String question2Req) {
        return this.question2Req = question2Req;
    }

    private String setQuestion1Req(String question1Req) {
        return this.question1Req = question1Req;
    }

    String getCategoryCode() {
        return categoryCode;
    }

    LinearLayout getLayoutHRFeedbackBottomButtons() {
        return layoutHRFeedbackBottomButtons;
    }

    private String setRatingReq(String ratingReq) {
        return this.ratingReq = ratingReq;
    }

    ArrayList<TRQueryErrorList> getTrQueryHRFeedbackLabelsListArrayList() {
        return trQueryHRFeedbackLabelsListArrayList;
    }

    String getQueryId() {
        return queryId;
    }

    private ArrayList<TRQueryErrorList> setTrQueryHRFeedbackLabelsListArrayList(
            ArrayList<TRQueryErrorList> trQueryHRFeedbackLabelsListArrayList) {
        return this.trQueryHRFeedbackLabelsListArrayList = trQueryHRFeedbackLabelsListArrayList;
    }

    private ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    @Override
    public void onClick(final View view) {
        // The rating is read before the switch so that validateFields and the submit body both use
        // the bar's current value, e.g. "4.0" after four stars.
        queryRating = String.valueOf(ratingBarFeedback.getRating());
        try {
            switch(view.getId()) {
                case R.id.btnSubmit:
                    // The confirmation dialog appears only after validation passes; choosing "no"
                    // just closes it.
                    if (validateFields()) {
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }

                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage("Are you sure you want to submit feedback?")
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The network is checked again when the user confirms,
                                        // since time may have passed since the form was built.
                                        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            GeneralFunctions.showException(view, getResources().getString(R.string.no_internet), getActivity());
                                        } else {
                                            submitFeedback(view);
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();
                    }
                    break;
                case R.id.btnCancel:
                    // Cancel leaves through the activity's back handling, with no request sent.
                    getActivity().onBackPressed();
                    break;
            }
        }catch(Exception ex){}
    }

    /**
     * Returns true when every mandatory field has a value. Both answer borders are reset to grey
     * first so that an earlier red mark is cleared. Checks run in the order rating, question1,
     * question2 and stop at the first failure, so only one alert appears. For example, with
     * ratingReq "Y", no stars and question1 mandatory but empty, only the rating alert is shown
     * and no border turns red.
     */
    private boolean validateFields(){
        boolean flag = true;
        etQuestion1.setBackgroundResource(R.drawable.grey_border);
        etQuestion2.setBackgroundResource(R.drawable.grey_border);
        // "0.0" is the string form of a zero rating, so this condition means no star was picked on
        // a required rating.
        if(queryRating.equalsIgnoreCase("0.0") && ratingReq.equalsIgnoreCase("Y")) {
            GeneralFunctions.showAlert(getActivity(), "Please select rating");
            flag = false;
        } else if(etQuestion1.getText().toString().trim().isEmpty() && question1Req.equalsIgnoreCase("Y")) {
            GeneralFunctions.showAlert(getActivity(), "Fields should not be empty");
            etQuestion1.setBackgroundResource(R.drawable.red_border);
            flag = false;
        } else if(etQuestion2.getText().toString().trim().isEmpty() && question2Req.equalsIgnoreCase("Y")) {
            GeneralFunctions.showAlert(getActivity(), "Fields should not be empty");
            etQuestion1.setBackgroundResource(R.drawable.grey_border);
            etQuestion2.setBackgroundResource(R.drawable.red_border);
            flag = false;
        }
        return flag;
    }

    /**
     * Posts the rating and both answers for this query; on success it shows the server's message
     * as a toast and leaves the screen.
     */
    private void submitFeedback(final View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            StringRequest stringRequest = new StringRequest(Request.Method.POST, ADD_FEEDBACK_SERVICE_URL,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                // The loader is hidden before the status is checked, so every
                                // status path ends with it closed.
                                GeneralFunctions.hideLoader(getProgressDialog());
                                String status = "";
                                status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                                status = status.toLowerCase();
                                switch (status) {
                                    case "success":
                                        GeneralFunctions.hideLoader(getProgressDialog());
                                        JSONObject jsonObject = new JSONObject(response);
                                        // The "result" string is used both as an exception code to
                                        // check against Config.EXCEPTTIONS and as the success
                                        // message shown to the user.
                                        String strContents = jsonObject.getString("result");

                                        if (Config.EXCEPTTIONS.contains(strContents)) {
                                            GeneralFunctions.showException(view, strContents.toUpperCase(), getActivity());
                                        } else {
                                            Toast.makeText(getActivity(), strContents, Toast.LENGTH_SHORT).show();
                                            // Success pops the screen through back handling, the
                                            // same way Cancel leaves.
                                            getActivity().onBackPressed();
                                        }
                                        break;
                                    // A "failed" status shows the server's message in an alert,
                                    // and the form stays open so the user can try again.
                                    case "failed":
                                        GeneralFunctions.hideLoader(getProgressDialog());
                                        String result_from_Server = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), result_from_Server);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(getProgressDialog());
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                }
                            } catch (Exception e) {}
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(getProgressDialog());
                                // With no HTTP response there is no status to read, so only a
                                // generic retry message is shown.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showAlert(getActivity(), "Unable to reach the server. Please try again.");
                                    return;
                                }
                                // The error body is decoded and checked like the label request's
                                // error path; a "failed" status means INVALID_USER here.
                                String response = new String(error.networkResponse.data, "utf-8");
                                String status = GeneralFunctions.isAuthenticated(response);
                                if (status.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }
                                String result_from_Server = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(result_from_Server)) {
                                    GeneralFunctions.showException(view, result_from_Server.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {}
                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Unlike the label request, the session is read inside getParams, so the
                    // credentials sent are those held when Volley builds the body.
                    MySession session = new MySession(getActivity().getApplicationContext());
                    String userid = session.getUniqueId();
                    String username = session.getUserName();
                    String password = session.getPassword();
                    String passwordExpiryDate = session.getPasswordExpiryDate();
                    String sHA2Encoded = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

                    params.put("userid", userid);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate", passwordExpiryDate);
                    params.put("paramN", sHA2Encoded);
                    params.put("version", "5");
                    params.put("platform", "ANDROID");
                    params.put("query_id", getQueryId());
                    params.put("category", getCategoryCode());
                    // Rating goes out as the float string taken in onClick, e.g. "3.5"; both
                    // answers are trimmed, and a hidden question row sends whatever its field
                    // holds, normally an empty string.
                    params.put("rating", getQueryRating());
                    params.put("question1", getEtQuestion1().getText().toString().trim());
                    params.put("question2", getEtQuestion2().getText().toString().trim());
                    return params;
                }
            };

            // Same single-attempt, thirty-second policy as the label request, so a slow submit is
            // not sent twice.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            /**
             * Add the request to the RequestQueue.
             **/
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // This replaces progressDialog with a new dialog, so onDestroyView and the listeners
            // act on this submit's loader.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) {}
    }
}
