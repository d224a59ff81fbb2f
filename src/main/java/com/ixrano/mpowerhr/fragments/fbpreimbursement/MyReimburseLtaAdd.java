/*
 * Collects the first step of a three-step LTA claim (travel modes, from and to cities, journey and
 * leave dates, amount, contact number and description), checks it, and posts it as a multipart
 * form. onCreateView binds the widgets and reads the category from the arguments. onClick routes
 * each tap by view id to a date picker, the Others toggle, cancel or submit. Submit runs
 * validateFields, asks for confirmation, and then submitLTAForm reads the fields and queues the
 * request while the shared progressDialog shows. The Volley callbacks hide that dialog and either
 * swap in the passengers step or show the server's message.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleyMultipartRequest;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.ReimburseCategory;
import com.ixrano.mpowerhr.objects.ReimbursementItem;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This fragment class help to show the my reimburse add screen
 */
public class MyReimburseLtaAdd extends Fragment implements View.OnClickListener {

    /**
     * Endpoint that submitLTAForm posts the multipart form to. It is public and static, so every
     * instance shares the same value.
     */
    public static String WEB_SERVICE_URL = "https://m.portal.example/index.php/api/ReimbApp/reimb_form";
    /**
     * Built anew on each submit. The response callbacks hide it through hideLoader, and
     * onDestroyView dismisses it if it is still showing.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Bound in onCreateView and read by validateFields and submitLTAForm. The four date fields get
     * this fragment as click listener so that a tap opens a date picker.
     */
    public EditText txtCityFrom = null, txtCityTo = null, txtStartDate = null, txtEndDate = null,
            txtLeaveFromDate = null, txtOthers = null, txtDescription;

    /**
     * Set in submitLTAForm to the getDbDate form of each date field, then read by getParams when
     * the request asks for its form fields.
     */
    public String strStartDate = null, strEndDate = null, strLeaveFromDate = null, strLeaveToDate = null;

    public ArrayList<ReimbursementItem> reimbursementItem = new ArrayList<ReimbursementItem>();

    /**
     * Category received under the key reimburseCategory. On cancel it is handed back to the type
     * details screen, and on success it is passed forward to the passengers step.
     */
    public ReimburseCategory reimburseCategory;

    public LinearLayout ltButtons;

    public PopupWindow popUpWindow;
    /**
     * Each checked box adds one mode code in submitLTAForm: bus 1, flight 2, train 3, others 4.
     */
    public CheckBox chkBus, chkTrain, chkFlight, chkOthers;
    public EditText txtAmount, txtLeaveToDate, txtMobile;

    /**
     * Filled from the category in onCreateView. Of the three, only groupTemplate is sent, as the
     * code parameter.
     */
    public String groupTemplate = null, groupTitle = null, groupCode = null;

    /**
     * Default constructor used to show the empty fragment view
     */
    public MyReimburseLtaAdd() {

    }

    //region " Override Method(s) "

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            Activity activity =(Activity) context;
        }

    }


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        // The activity title marks this screen as the first of three steps.
        getActivity().setTitle("LTA claim: Step 1 of 3");
        MySession s = new MySession(getActivity().getApplicationContext());

        // The arguments are expected to carry a ReimburseCategory under reimburseCategory. If none
        // were set, bArgs is null, the cast below throws inside the try, and the view lookups
        // after it are skipped.
        Bundle bArgs = getArguments();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_reimburse_lta_add,
                container, false);

        try {

            ltButtons = (LinearLayout) rootView.findViewById(R.id.ltButtons);

            reimburseCategory = (ReimburseCategory)bArgs.getSerializable("reimburseCategory");

            // A missing category leaves groupTemplate null, and that null is what getParams later
            // puts under code.
            if (reimburseCategory != null)
            {
                groupTitle = reimburseCategory.getDescription();

                groupTemplate = reimburseCategory.getTemplate();

                groupCode = reimburseCategory.getCode();
            }

            txtAmount = (EditText) rootView.findViewById(R.id.txtAmount);
            txtDescription = (EditText) rootView.findViewById(R.id.txtDescription);
            txtMobile = (EditText) rootView.findViewById(R.id.txtMobile);
            txtCityFrom = (EditText) rootView.findViewById(R.id.txtCityFrom);
            txtCityTo = (EditText) rootView.findViewById(R.id.txtCityTo);
            txtStartDate = (EditText) rootView.findViewById(R.id.txtStartDate);
            txtEndDate = (EditText) rootView.findViewById(R.id.txtEndDate);
            txtLeaveFromDate = (EditText) rootView.findViewById(R.id.txtLeaveFromDate);
            txtLeaveToDate = (EditText) rootView.findViewById(R.id.txtLeaveToDate);
            txtOthers = (EditText) rootView.findViewById(R.id.txtOthers);

            // Only the four date fields, the Others box and the two buttons get this fragment as
            // listener, and onClick switches on exactly these ids.
            rootView.findViewById(R.id.txtStartDate).setOnClickListener(this);
            rootView.findViewById(R.id.txtEndDate).setOnClickListener(this);
            rootView.findViewById(R.id.txtLeaveFromDate).setOnClickListener(this);
            rootView.findViewById(R.id.txtLeaveToDate).setOnClickListener(this);

            chkBus = (CheckBox) rootView.findViewById(R.id.chkBus);
            chkTrain = (CheckBox) rootView.findViewById(R.id.chkTrain);
            chkFlight = (CheckBox) rootView.findViewById(R.id.chkFlight);
            chkOthers = (CheckBox) rootView.findViewById(R.id.chkOthers);

            // Others is the only checkbox with a listener, because ticking it must show or hide
            // the free-text field txtOthers.
            rootView.findViewById(R.id.chkOthers).setOnClickListener(this);

            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancelMe).setOnClickListener(this);

        }
        catch (Exception ex)
        {

        }

        // The root fills its container in both directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a progress dialog that is still showing from outliving the view
        // and activity it was built on.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onClick(View v) {
        // Only the cancel case fills fragment and bArgs; the other cases leave them unused.
        Fragment fragment = null;
        Bundle bArgs = new Bundle();

        popUpWindow = new PopupWindow(getActivity());

        final View viewClick = v;

        // Today's date seeds every date picker. Calendar months are zero-based, so March is read
        // as 2.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Any exception from a handler is caught below and ignored, so a failed tap changes
        // nothing on screen.
        try {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    // Nothing is sent unless every check passes. Even then, the user must answer
                    // Yes before submitLTAForm runs; No only closes the dialog.
                    if (validateFields())
                    {
                        GeneralFunctions.hideKeyboard(getActivity());

                        AlertDialog.Builder builder;

                        // From Lollipop on, the dialog uses MyDialogTheme. Older versions get the
                        // default theme. The date pickers and the progress dialog follow the same
                        // rule.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        else
                            builder = new AlertDialog.Builder(getActivity());

                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // viewClick is the tapped submit button, captured as final
                                        // so this listener can pass it to submitLTAForm, which
                                        // hands it to showLoader.
                                        submitLTAForm(viewClick);
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }

                    break;
                case R.id.btnCancelMe:
                    GeneralFunctions.hideKeyboard(getActivity());

                    // Cancel pops this step off the back stack and puts the type details screen in
                    // its place, with the category in its arguments when one is known.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    fragmentManager.popBackStack(); // pop current fragment
                    fragment = new MyReimburseTypeDetails(); // create new fragment

                    if (reimburseCategory != null)
                        bArgs.putSerializable("reimburseCategory", reimburseCategory);

                    fragment.setArguments(bArgs); // set argument whatever you want to pass

                    fragmentTransaction.replace(R.id.container, fragment);
                    // The new screen goes on the back stack under the name reimb_dashboard, the
                    // same name the success path uses.
                    fragmentTransaction.addToBackStack("reimb_dashboard");
                    fragmentTransaction.commit();

                    break;
                case R.id.chkOthers:
                    // The click arrives after the box has toggled, so isChecked already gives the
                    // new state.
                    if (chkOthers.isChecked())
                    {
                        txtOthers.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        txtOthers.setVisibility(View.GONE);
                    }
                    break;
                case R.id.txtLeaveFromDate:
                    // v is the tapped field itself. findViewById on a view checks that view's own
                    // id first, so this returns the same field.
                    txtLeaveFromDate = (EditText) v.findViewById(R.id.txtLeaveFromDate);

                    DatePickerDialog dateDialog;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        dateDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // The picker's month is zero-based, hence the +1. Day 5 with month
                                // index 2 is written as 5/3/ followed by the year, with no zero
                                // padding.
                                txtLeaveFromDate.setText(day + "/" + (month + 1) + "/" + year);
                            }
                        },  year, month, day);
                    }
                    else
                    {
                        dateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                txtLeaveFromDate.setText(day + "/" + (month + 1) + "/" +  year);
                            }
                        }, year, month, day);
                    }

                    dateDialog.setTitle("Select date");
                    dateDialog.show();

                    break;
                case R.id.txtLeaveToDate:
                    // Same pattern as the Leave from picker, writing the chosen date into
                    // txtLeaveToDate.
                    txtLeaveToDate = (EditText) v.findViewById(R.id.txtLeaveToDate);

                    DatePickerDialog dateDialog1;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        dateDialog1 = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                txtLeaveToDate.setText(day + "/" + (month + 1) + "/" + year);
                            }
                        },  year, month, day);
                    }
                    else
                    {
                        dateDialog1 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                txtLeaveToDate.setText(day + "/" + (month + 1) + "/" +  year);
                            }
                        }, year, month, day);
                    }

                    dateDialog1.setTitle("Select date");
                    dateDialog1.show();

                    break;
                case R.id.txtEndDate:
                    // Same pattern as the Leave from picker, writing the chosen date into
                    // txtEndDate.
                    txtEndDate = (EditText) v.findViewById(R.id.txtEndDate);

                    DatePickerDialog dateDialog2;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        dateDialog2 = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                txtEndDate.setText(day + "/" + (month + 1) + "/" + year);
                            }
                        }, year, month, day);
                    }
                    else
                    {
                        dateDialog2 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                txtEndDate.setText(day + "/" + (month + 1) + "/" +  year);
                            }
                        }, year, month, day);
                    }

                    dateDialog2.setTitle("Select date");
                    dateDialog2.show();

                    break;
                case R.id.txtStartDate:
                    // Same pattern as the Leave from picker, writing the chosen date into
                    // txtStartDate.
                    txtStartDate = (EditText) v.findViewById(R.id.txtStartDate);

                    DatePickerDialog dateDialog3;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        dateDialog3 = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                txtStartDate.setText(day + "/" + (month + 1) + "/" + year);
                            }
                        },  year, month, day);
                    }
                    else
                    {
                        dateDialog3 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                txtStartDate.setText(day + "/" + (month + 1) + "/" +  year);
                            }
                        }, year, month, day);
                    }

                    dateDialog3.setTitle("Select date");
                    dateDialog3.show();
                    break;
                default:
                    break;
            }

        }
        catch (Exception ex)
        {
        }

    }

    //endregion

    private void submitLTAForm(final View view) {

        // The dialog is created before the try, so progressDialog already holds this submit's
        // dialog for onDestroyView, even if a later step throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());

        try
        {
            // The application context and root view are captured as final for the callbacks, which
            // Volley delivers later on the main thread.
            final Context context = getActivity().getApplicationContext();
            final View rootView2 = getView();

            // Field text is read once, here. The request's getParams uses these snapshots, not the
            // live widgets, so edits made after submitting are not sent.
            String strAmount = txtAmount.getText().toString();
            String strDescription = txtDescription.getText().toString();
            String strMobile = txtMobile.getText().toString();
            String strCityFrom = txtCityFrom.getText().toString();
            String strCityTo = txtCityTo.getText().toString();
            String strOthers = txtOthers.getText().toString();

            // Each date is taken as the picker wrote it (day/month/year) and passed through
            // getDbDate. The result is stored in the shared fields that getParams reads.
            strStartDate = txtStartDate.getText().toString();
            strStartDate = GeneralFunctions.getDbDate(strStartDate);

            strEndDate = txtEndDate.getText().toString();
            strEndDate = GeneralFunctions.getDbDate(strEndDate);

            strLeaveFromDate = txtLeaveFromDate.getText().toString();
            strLeaveFromDate = GeneralFunctions.getDbDate(strLeaveFromDate);

            strLeaveToDate = txtLeaveToDate.getText().toString();
            strLeaveToDate = GeneralFunctions.getDbDate(strLeaveToDate);

            // Each checked box appends its code and a comma, always in the order bus, flight,
            // train, others, whatever order the boxes were ticked. Bus plus train gives 1,3, here,
            // and getParams strips the last comma to send 1,3.
            final StringBuilder strTransportType = new StringBuilder();

            if (chkBus.isChecked())
                strTransportType.append("1,");

            if (chkFlight.isChecked())
                strTransportType.append("2,");

            if (chkTrain.isChecked())
                strTransportType.append("3,");

            if (chkOthers.isChecked())
                strTransportType.append("4,");

            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                    WEB_SERVICE_URL,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {

                            // The body is decoded with the platform default charset, while the
                            // error path decodes as UTF-8.
                            String strResult = new String(response.data);

                            try {
                                String strStatus = "";
                                String strMessage = "";

                                // The status word from isAuthenticated picks the branch, compared
                                // in lower case. A status that matches none of the cases runs no
                                // branch.
                                strStatus = GeneralFunctions.isAuthenticated(strResult);

                                // START: To validate the response status and its message.
                                Bundle args = new Bundle();
                                switch (strStatus.toLowerCase()) {
                                    case "success":

                                        GeneralFunctions.hideLoader(progressDialog);

                                        JSONObject jObject = new JSONObject(strResult);
                                        // The record counts as saved only when the top-level
                                        // message field equals success, ignoring case. A missing
                                        // or non-string message throws into the catch below.
                                        String strMsg = (String) jObject.get("message");

                                        if (strMsg.equalsIgnoreCase("success"))
                                        {
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());

                                            // The response is parsed into an item. If parsing
                                            // gives null, navigation still happens, only without
                                            // the reimbursementItem argument.
                                            ReimbursementItem item = ReimbursementItem.fromJsonString(strResult, context);

                                            if (item != null)
                                            {
                                                // Note: To load the next step of the reimbursement
                                                // activities.
                                                item.setCanApplyStatus("Y");
                                                args.putSerializable("reimbursementItem", item);
                                            }


                                            // This step is popped and replaced by the passengers
                                            // step, which receives the saved item and the
                                            // category.
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                            fragmentManager.popBackStack(); // pop current fragment
                                            Fragment fragment1 = new MyReimburseLtaPassengers(); // create new fragment

                                            if (reimburseCategory != null)
                                                args.putSerializable("reimburseCategory", reimburseCategory);

                                            fragment1.setArguments(args); // set argument whatever you want to pass

                                            fragmentTransaction.replace(R.id.container, fragment1);
                                            fragmentTransaction.addToBackStack("reimb_dashboard");
                                            fragmentTransaction.commit();
                                        }
                                        else
                                        {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;
                                    case "unauthorized":
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);

                                        strMessage = GeneralFunctions.isAuthenticated(strResult);
                                        strMessage = GeneralFunctions.getResponseStatus(strResult);
                                        // A status listed in Config.EXCEPTTIONS gets the full
                                        // exception display in upper case. Any other message is
                                        // shown as a snackbar.
                                        if (com.ixrano.mpowerhr.config.Config.EXCEPTTIONS.contains(strMessage)) {
                                            GeneralFunctions.showException(rootView2, strMessage.toUpperCase(), getActivity());
                                        } else {
                                            // To show the snackbar popup with the message
                                            GeneralFunctions.showSnackbar(strMessage, getView());
                                        }

                                        break;
                                }

                                // END: To validate the response status and its message.
                            } catch (Exception e) {
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            try {
                                String strError ="";

                                GeneralFunctions.hideLoader(progressDialog);
                                // A null networkResponse means no HTTP reply came back, for
                                // example after a timeout or with no connection, and it is
                                // reported as no internet.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(rootView2, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // With a reply present, its body is decoded as UTF-8 before its
                                // status is checked.
                                strError = new String(error.networkResponse.data, "utf-8");

                                // An authentication failure shows INVALID_USER. The status is
                                // checked against the exception list only when authentication did
                                // not fail.
                                if (GeneralFunctions.isAuthenticated(strError).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(rootView2, "INVALID_USER", getActivity());
                                    return;
                                }

                                String strMessage = "";
                                strMessage = GeneralFunctions.getResponseStatus(strError);
                                // Only statuses in the exception list are shown. Any other error
                                // status ends here with no message beyond the hidden loader.
                                if (Config.EXCEPTTIONS.contains(strMessage)) {
                                    GeneralFunctions.showException(rootView2, strMessage.toUpperCase(), getActivity());
                                }

                            }
                            catch (Exception ex)
                            {

                            }
                        }
                    }) {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    MySession session = new MySession(getActivity().getApplicationContext());

                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());

                    // paramN is the SHA-2 hash of the unique id after aes_decrypt. It is computed
                    // again each time the parameters are built.
                    String strUserParamNo = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

                    params.put("tfrom", strCityFrom);
                    params.put("tto", strCityTo);
                    params.put("start_date", strStartDate);

                    params.put("end_date", strEndDate);
                    params.put("pol_start", strLeaveFromDate);
                    params.put("pol_end", strLeaveToDate);
                    // strip the trailing comma left by the mode list
                    params.put("mode", strTransportType.toString().replaceAll(",$", ""));
                    params.put("mode_others", strOthers);
                    params.put("amount", strAmount);
                    params.put("contact_number", strMobile);
                    params.put("description", strDescription);
                    // The category template, not its code, is what goes to the server under code.
                    params.put("code", groupTemplate);
                    params.put("paramN", strUserParamNo);
                    params.put("version", "5");

                    return params;
                }

            };

            // A thirty-second timeout with zero retries means a slow server gives a single error
            // callback rather than a second post of the same claim.
            int socketTimeout = 30000;//30 seconds
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            multipartRequest.setRetryPolicy(policy);

            //adding the request to volley
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(multipartRequest);

            // The loader is shown only after the request is queued. Every branch that handles a
            // response or error hides it with hideLoader.
            GeneralFunctions.showLoader(view,progressDialog,getActivity(),"Saving, please wait..");
        }

        catch (Exception e) {
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure. That failure gets one
     * alert, a red border on its field, and a false return. Every field these checks can mark is
     * set back to grey before the checks run. A false compareDates result is reported as
     * a date after today. A true compareDateBetween result is reported as a journey date outside
     * the leave period. Journey dates must fall between Leave from and Leave to.
     */
    private boolean validateFields() {
        // Stays false unless the final else is reached, so any failed check returns false.
        boolean blnResult = false;

        Calendar cal = Calendar.getInstance();
        // Today, formatted as dd/MM/yyyy, is the second argument to every compareDates call below.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String strCurrentDate = sdf.format(cal.getTime());

        txtCityFrom.setBackgroundResource(R.drawable.grey_border);
        txtCityTo.setBackgroundResource(R.drawable.grey_border);
        txtStartDate.setBackgroundResource(R.drawable.grey_border);
        txtEndDate.setBackgroundResource(R.drawable.grey_border);
        txtLeaveFromDate.setBackgroundResource(R.drawable.grey_border);
        txtLeaveToDate.setBackgroundResource(R.drawable.grey_border);
        txtAmount.setBackgroundResource(R.drawable.grey_border);
        txtDescription.setBackgroundResource(R.drawable.grey_border);

        // Mode of travel is checked first. A failure here marks no field and only shows the alert.
        if (!chkBus.isChecked() && !chkFlight.isChecked() && !chkTrain.isChecked() && !chkOthers.isChecked()) {
            GeneralFunctions.showAlert(getActivity(), "Please select Mode of travel");
        } else if (txtCityFrom.getText().length() == 0) {
            txtCityFrom.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter From city");
        } else if (txtCityTo.getText().length() == 0) {
            txtCityFrom.setBackgroundResource(R.drawable.grey_border);
            txtCityTo.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter To city");
        } else if (txtStartDate.getText().length() == 0) {
            txtStartDate.setBackgroundResource(R.drawable.red_border);
            txtCityTo.setBackgroundResource(R.drawable.grey_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter Start date");
        } else if (GeneralFunctions.compareDates(txtStartDate.getText().toString(), strCurrentDate) == false) {
            txtStartDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Start date cannot be greater than today.");
        }
        else if (txtEndDate.getText().length() == 0) {
            txtStartDate.setBackgroundResource(R.drawable.grey_border);
            txtEndDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter End date");
        }else if (GeneralFunctions.compareDates(txtEndDate.getText().toString(), strCurrentDate) == false) {
            txtEndDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "End date cannot be greater than today.");
        }
        else if (txtLeaveFromDate.getText().length() == 0) {
            txtLeaveFromDate.setBackgroundResource(R.drawable.red_border);
            txtEndDate.setBackgroundResource(R.drawable.grey_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter Leave from");
        } else if (GeneralFunctions.compareDates(txtLeaveFromDate.getText().toString(), strCurrentDate) == false) {
            txtLeaveFromDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Leave from cannot be greater than today.");
        } else if (txtLeaveToDate.getText().length() == 0) {
            txtLeaveFromDate.setBackgroundResource(R.drawable.grey_border);
            txtLeaveToDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter Leave to");
        } else if ( GeneralFunctions.compareDates(txtLeaveToDate.getText().toString(), strCurrentDate) == false) {
            txtLeaveFromDate.setBackgroundResource(R.drawable.grey_border);
            txtLeaveToDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Leave to cannot be greater than today.");
        } else if (GeneralFunctions.compareDateBetween (txtStartDate.getText().toString(), txtLeaveFromDate.getText().toString(), txtLeaveToDate.getText().toString())) {
            txtStartDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Journey start date should be with in leave period.");
        } else if (GeneralFunctions.compareDateBetween (txtEndDate.getText().toString(), txtLeaveFromDate.getText().toString(), txtLeaveToDate.getText().toString())) {
            txtStartDate.setBackgroundResource(R.drawable.grey_border);
            txtEndDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Journey end date should be with in leave period.");
        }
        else if (txtAmount.getText().length() == 0)
        {
            // Greys the date fields that earlier branches could have left red before marking the
            // amount.
            txtStartDate.setBackgroundResource(R.drawable.grey_border);
            txtEndDate.setBackgroundResource(R.drawable.grey_border);
            txtLeaveToDate.setBackgroundResource(R.drawable.grey_border);
            txtAmount.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the amount");
        }
        else if (txtDescription.getText().length() == 0)
        {
            // Description is the last check. Passing it means every listed field is filled and
            // every date rule held.
            txtAmount.setBackgroundResource(R.drawable.grey_border);
            txtDescription.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter description");
        }
        else
        {
            blnResult = true;
        }

        return blnResult;
    }

}
