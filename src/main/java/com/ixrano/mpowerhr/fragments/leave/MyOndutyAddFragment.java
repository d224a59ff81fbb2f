/*
 * Shows a form for filing an on-duty request (client or place, start date, optional end date, in
 * time, out time and purpose) and posts it to a web service. onCreateView binds the inputs,
 * applies captions and end-date visibility from the OndutyCaption argument, and sends every tap on
 * the date and time fields and the two buttons to onClick. onClick opens the pickers or, for
 * submit, runs validateFields, asks for confirmation and calls submitApplication through
 * triggerSubmit. submitApplication queues a Volley POST carrying the form values and session
 * credentials and shows a loader; the response listeners dismiss it and either return to
 * MyOndutyDashboard or show a message. The ondutyCaption field is shared by onCreateView,
 * validateFields and the request parameters, so it has to be set before the other two run.
 */
package com.ixrano.mpowerhr.fragments.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.OndutyCaption;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyOndutyAddFragment extends Fragment implements View.OnClickListener {
    /**
     * Endpoint for the POST built in submitApplication; the value is read each time a request
     * object is created.
     */
    public static String WEB_SERVICE_URL = "https://m.portal.example/index.php/api/OndutygeneralApp/onduty_apply";

    /**
     * Inputs bound in onCreateView; validateFields reads these fields directly, while
     * submitApplication looks the same ids up again from getView().
     */
    public EditText txtStartDate, txtEndDate, txtPurpose, txtIntime, txtOutTime, txtClient;
    /**
     * Labels whose text is replaced by the matching OndutyCaption value whenever that value is
     * non-empty.
     */
    public TextView txtClientCaption, txtInTimeCaption, txtOutTimeCaption, txtEndDateCaption,
            txtStartDateCaption, txtPurposeLabel;
    /**
     * End-date row and its divider, made visible only when the caption's showTo flag is "Y";
     * nothing in this class hides them.
     */
    public View ltlEndDateBorder;
    public LinearLayout ltlEndDate;

    /**
     * Created lazily by the first showLoader call and then reused by later submissions; null until
     * then.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Read from the "ondutyCaption" argument in onCreateView; validateFields and getParams call
     * getshowTo on it, so they need it set.
     */
    public OndutyCaption ondutyCaption = null;

    /**
     * Empty public constructor, which the fragment framework needs to re-create the fragment;
     * input arrives through the arguments bundle instead.
     */
    public MyOndutyAddFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    /**
     * Static bridge that lets the anonymous error listener show the status dialog on a given
     * fragment instance.
     */
    public static void showStatus(MyOndutyAddFragment fragment, String message, String statusType) {
        fragment.showStatusMessage(message, statusType);
    }

    /**
     * Builds a one-button alert titled "Status"; a statusType equal to "error" picks the delete
     * icon, and any other value picks the checked icon. The OK button has no action of its own and
     * only closes the dialog.
     */
    private void showStatusMessage(String message, String statusType) {

        String title = "Status";
        Integer iconId = android.R.drawable.ic_delete;

        if (statusType.equals("error")) {
            iconId = android.R.drawable.ic_delete;
        } else {
            iconId = R.drawable.ic_checkbox_checked;
        }

        AlertDialog.Builder dialog = null;

        // The themed builder is used from API 21 on; older versions fall back to the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= 21) {
            dialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            dialog = new AlertDialog.Builder(getActivity());
        }

        AlertDialog alertDialog = dialog.setIcon(iconId)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .show();
    }

    /**
     * Shows the shared progress dialog, creating and configuring it only on the first call.
     * Because it is cancelable, the user can close it early; the cancel listener then only shows
     * the no-internet snackbar when no network is available, and the queued request keeps running.
     */
    private void showLoader() {
        if (progressDialog == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            progressDialog.setMessage("Loading ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    if (!GeneralFunctions.isNetworkAvailable(MyOndutyAddFragment.this.getActivity())) {
                        GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet),
                                MyOndutyAddFragment.this.getView());
                    }
                }
            });
        }

        progressDialog.show();
    }

    /**
     * Dismisses only when the dialog exists and is showing, so the repeated calls made by the
     * failure branches do nothing after the first.
     */
    private void hideLoader() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Static bridge used by the response listeners to hide this fragment's loader.
     */
    public static void dismissLoader(MyOndutyAddFragment fragment) {
        fragment.hideLoader();
    }

    /**
     * Reads the six inputs at call time into finals that getParams captures, builds a POST with
     * success and error listeners, queues it on the shared Volley queue and then shows the loader.
     * The loader is shown after queueing; this works because Volley delivers responses on the main
     * thread, so a listener cannot run before this method returns.
     */
    private void submitApplication() {

        try {

            // Values come from getView() lookups rather than the cached fields; the ids are the
            // same ones bound in onCreateView.
            final String client     = ((EditText)this.getView().findViewById(R.id.txtClient)).getText().toString();
            final String fromDate   = ((EditText)this.getView().findViewById(R.id.txtStartDate)).getText().toString();
            final String toDate     = ((EditText)this.getView().findViewById(R.id.txtEndDate)).getText().toString();
            final String purpose    = ((EditText)this.getView().findViewById(R.id.txtPurpose)).getText().toString();
            final String inTime     = ((EditText)this.getView().findViewById(R.id.txtInTime)).getText().toString();
            final String outTime    = ((EditText)this.getView().findViewById(R.id.txtOutTime)).getText().toString();

            //Create StringRequest
            StringRequest stringRequest = null;

            stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Dismiss the loader
                    dismissLoader(MyOndutyAddFragment.this);

                    // Authenticate the credentials
                    try {

                        // isAuthenticated turns the body into a status string; only "success",
                        // "failed" and "unauthorized" (any case) are handled, and any other value
                        // ends with the loader dismissed and no message shown.
                        String authStatus = GeneralFunctions.isAuthenticated(response);

                        switch (authStatus.toLowerCase()) {
                            case "success":

                                // Success needs two checks: the auth status above, and then the
                                // JSON "message" field equal to "success" ignoring case; otherwise
                                // the retry snackbar is shown and the form stays open.
                                JSONObject jobj = new JSONObject(response);

                                Object opMsg = jobj.get("message");
                                if (((String) opMsg).equalsIgnoreCase("success")) {

                                    GeneralFunctions.showSnackbar("Record saved successfully.",
                                            MyOndutyAddFragment.this.getView());

                                    // After a save, the current back-stack entry is popped and the
                                    // container is replaced with a new MyOndutyDashboard recorded
                                    // under the back-stack name "onduty"; the pop and the commit
                                    // are both queued and run in that order.
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    fm.popBackStack();
                                    ft.replace(R.id.container, new MyOndutyDashboard());
                                    ft.addToBackStack("onduty");
                                    ft.commit();
                                } else {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", MyOndutyAddFragment.this.getView());
                                }

                                break;

                            case "failed":
                            case "unauthorized":

                                // dismiss the loader
                                dismissLoader(MyOndutyAddFragment.this);
                                // getResponseStatus yields the server's message or null; a
                                // non-null message is shown upper-cased in an alert, and null
                                // falls back to the generic credentials snackbar.
                                String statusMessage = GeneralFunctions.getResponseStatus(response);

                                if (statusMessage != null) {
                                    dismissLoader(MyOndutyAddFragment.this);
                                    GeneralFunctions.showAlert(MyOndutyAddFragment.this.getActivity(), statusMessage.toUpperCase());
                                } else {
                                    GeneralFunctions.showSnackbar("Invalid credentials, please try again.",
                                            MyOndutyAddFragment.this.getView());
                                }

                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        dismissLoader(MyOndutyAddFragment.this);
                        // networkResponse is null when no HTTP response arrived, as on a timeout
                        // or with no connection. The no-internet message is then shown after the
                        // loader has been dismissed.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(MyOndutyAddFragment.this.getView(), getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 and put through the same status
                        // check; only "failed" gives feedback, either the Status dialog with the
                        // error icon or the credentials snackbar, and any other status ends
                        // silently.
                        String responseData = new String(error.networkResponse.data, "utf-8");
                        String authStatus = GeneralFunctions.isAuthenticated(responseData);
                        // Authenticate the credentials
                        if (authStatus.equalsIgnoreCase("failed")) {
                            String statusMessage = GeneralFunctions.getResponseStatus(responseData);
                            if (statusMessage != null) {
                                dismissLoader(MyOndutyAddFragment.this);
                                showStatus(MyOndutyAddFragment.this, statusMessage, "error");
                            } else {
                                GeneralFunctions.showSnackbar("Invalid credentials, please try again.",
                                        MyOndutyAddFragment.this.getView());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();

                    MySession session = new MySession(MyOndutyAddFragment.this.getActivity().getApplicationContext());
                    // The stored unique id is passed through aes_decrypt and then getSha2Hash, and
                    // the result is sent as paramN, while userid carries the stored value
                    // unchanged.
                    String finalDecHash = session.getUniqueId();
                    finalDecHash = GeneralFunctions.aes_decrypt(finalDecHash);
                    String paramNewHash = GeneralFunctions.getSha2Hash(finalDecHash);

                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());

                    params.put("client_place", client);
                    params.put("from_date", fromDate);
                    params.put("to_date", toDate);
                    params.put("in_time", inTime);
                    params.put("out_time", outTime);
                    params.put("purpose_of_visit", purpose);
                    // show_to repeats the caption flag that decides whether the end date is shown
                    // and validated, so the server receives the same flag.
                    params.put("show_to",ondutyCaption.getshowTo());
                    params.put("paramN", paramNewHash);
                    params.put("version", "5");

                    return params;
                }
            };

            // 30 second timeout, no retries
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Add the request to the shared queue
            VolleySingleton.getInstance(getActivity().getBaseContext()).
                    addToRequestQueue(stringRequest);

            // Show the loader
            showLoader();
        } catch (Exception e) {
        }
    }

    /**
     * Takes today's date and the current hour and minute once per tap as picker defaults, then
     * dispatches on the tapped view's id. Date fields get day/month/year text, time fields get
     * 24-hour text, submit goes through validation and confirmation, and cancel returns to the
     * dashboard. Any exception in these branches is caught here and ends the click.
     */
    @Override
    public void onClick(View v) {

        // Declare the calendar instance.
        Calendar calendar = Calendar.getInstance();

        // Get the current system date.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        try {
            switch (v.getId()) {
                case R.id.txtStartDate:

                    // v is the tapped start-date field; findViewById on a view checks the view
                    // itself first, so this returns v.
                    final EditText selectedFromDate = (EditText) v.findViewById(R.id.txtStartDate);

                    // The themed picker is used from Lollipop on; the callback and the default
                    // date are the same on both branches.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        DatePickerDialog dp = new DatePickerDialog(getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                        // DatePicker months are zero-based, hence the +1, and
                                        // nothing is zero-padded: dayOfMonth 5 with month 2 gives
                                        // text beginning "5/3/". validateFields later passes this
                                        // text to compareDates.
                                        selectedFromDate.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
                                    }
                                }, year, month, day);

                        dp.setTitle("Select date");
                        dp.show();
                    } else {
                        DatePickerDialog dp = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                selectedFromDate.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
                            }
                        }, year, month, day);


                        dp.setTitle("Select date");
                        dp.show();
                    }
                    break;

                case R.id.txtEndDate:
                    // As with the start date, v is the tapped end-date field itself, and the
                    // picker opens on today's date.
                    final EditText selectedToDate = (EditText) v.findViewById(R.id.txtEndDate);

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        DatePickerDialog dpp = new DatePickerDialog(getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                        // Same unpadded day/month/year text as the start date, so
                                        // compareDates receives both dates in one format.
                                        selectedToDate.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
                                    }
                                }, year, month, day);

                        dpp.setTitle("Select date");
                        dpp.show();
                    } else {
                        DatePickerDialog dpp = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                selectedToDate.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
                            }
                        }, year, month, day);

                        dpp.setTitle("Select date");
                        dpp.show();
                    }

                    break;

                case R.id.txtInTime:
                    TimePickerDialog timePicker;

                    // Both time pickers use the themed constructor on every API level and open in
                    // 24-hour mode on the current time.
                    timePicker = new TimePickerDialog(getActivity(), R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                            // Writes zero-padded HH:mm, e.g. hour 9 and minute 5 become "09:05";
                            // the field is fetched through getTxtIntime when the callback fires.
                            getTxtIntime(MyOndutyAddFragment.this).setText(String.format("%02d:%02d", hourOfDay, minuteOfHour));
                        }
                    }, hour, minute, true);

                    timePicker.setTitle("Select Time");
                    timePicker.show();
                    break;

                case R.id.txtOutTime:
                    timePicker = new TimePickerDialog(getActivity(), R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                            // Same zero-padded HH:mm text as the in time, so compareTimesGreater
                            // gets two strings in one format.
                            getTxtOutTime(MyOndutyAddFragment.this).setText(String.format("%02d:%02d", hourOfDay, minuteOfHour));
                        }
                    }, hour, minute, true);


                    // Set the title for time picker
                    timePicker.setTitle("Select Time");
                    timePicker.show();
                    break;

                case R.id.btnSubmit:
                    // A submit needs both a passing validateFields and a Yes in the confirmation
                    // dialog; No has no listener and only closes the dialog, leaving the form as
                    // it is.
                    if (validateFields()) {
                        AlertDialog.Builder dialog = null;

                        if (Build.VERSION.SDK_INT >= 21) {
                            dialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            dialog = new AlertDialog.Builder(getActivity());
                        }

                        AlertDialog alertDialog = dialog.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit for approval ?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Goes through the static triggerSubmit bridge to reach
                                        // submitApplication from the anonymous dialog listener.
                                        MyOndutyAddFragment.triggerSubmit(MyOndutyAddFragment.this);
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;

                case R.id.btnCancel:
                    // Cancel uses the same pop-then-replace navigation as a successful save, but
                    // adds the dashboard to the back stack with a null name instead of "onduty".
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    fm.popBackStack();
                    ft.replace(R.id.container, new MyOndutyDashboard());
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static bridge that the confirmation dialog's Yes button uses to start submitApplication.
     */
    public static void triggerSubmit(MyOndutyAddFragment fragment) {
        fragment.submitApplication();
    }

    /**
     * Static accessor used by the in-time picker callback; it returns the field bound in
     * onCreateView.
     */
    public static EditText getTxtIntime(MyOndutyAddFragment fragment) {
        return fragment.txtIntime;
    }

    /**
     * Static accessor used by the out-time picker callback; it returns the field bound in
     * onCreateView.
     */
    public static EditText getTxtOutTime(MyOndutyAddFragment fragment) {
        return fragment.txtOutTime;
    }

    /**
     * Resets all six borders to grey, then runs the checks in a fixed order and stops at the first
     * failure, giving that field a red border and showing an alert; true is returned only when
     * every check passes. Because the order is fixed, empty in and out times are caught before
     * compareTimesGreater is reached, and an empty start date is caught before compareDates.
     */
    private boolean validateFields() {

        boolean isValid = false;

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String strDate = sdf.format(c.getTime());

        txtClient.setBackgroundResource(R.drawable.grey_border);
        txtStartDate.setBackgroundResource(R.drawable.grey_border);
        txtEndDate.setBackgroundResource(R.drawable.grey_border);
        txtIntime.setBackgroundResource(R.drawable.grey_border);
        txtOutTime.setBackgroundResource(R.drawable.grey_border);
        txtPurpose.setBackgroundResource(R.drawable.grey_border);

        if (txtClient.getText().length() == 0) {
            txtClient.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(MyOndutyAddFragment.this.getActivity(), "Please enter the client name");
        }
        else if (txtStartDate.getText().length() == 0) {
            txtStartDate.setBackgroundResource(R.drawable.red_border);
            txtClient.setBackgroundResource(R.drawable.grey_border);
            GeneralFunctions.showAlert(MyOndutyAddFragment.this.getActivity(), "Please enter the start date");
        }
        else if (txtEndDate.getText().length() == 0 && ondutyCaption.getshowTo().equals("Y")) {
            txtEndDate.setBackgroundResource(R.drawable.red_border);
            txtClient.setBackgroundResource(R.drawable.grey_border);
            txtStartDate.setBackgroundResource(R.drawable.grey_border);
            GeneralFunctions.showAlert(MyOndutyAddFragment.this.getActivity(), "Please enter the end date");
        }
        else if (!GeneralFunctions.compareDates(txtStartDate.getText().toString(), txtEndDate.getText().toString()) && ondutyCaption.getshowTo().equals("Y")) {
            txtEndDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(MyOndutyAddFragment.this.getActivity(), "Start date cannot be greater than end date");
        }
        else if (txtIntime.getText().length() == 0) {
            txtStartDate.setBackgroundResource(R.drawable.grey_border);
            txtEndDate.setBackgroundResource(R.drawable.grey_border);
            txtIntime.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(MyOndutyAddFragment.this.getActivity(), "Please enter the in time");
        }
        else if (txtOutTime.getText().length() == 0) {
            txtIntime.setBackgroundResource(R.drawable.grey_border);
            txtOutTime.setBackgroundResource(R.drawable.red_border);
            txtStartDate.setBackgroundResource(R.drawable.grey_border);
            txtEndDate.setBackgroundResource(R.drawable.grey_border);
            GeneralFunctions.showAlert(MyOndutyAddFragment.this.getActivity(), "Please enter the out time");
        }
        else if (!GeneralFunctions.compareTimesGreater(txtIntime.getText().toString(), txtOutTime.getText().toString())) {
            txtIntime.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(MyOndutyAddFragment.this.getActivity(), "In time cannot be greater than Out time");
        }
        else if (txtPurpose.getText().length() == 0) {
            txtIntime.setBackgroundResource(R.drawable.grey_border);
            txtOutTime.setBackgroundResource(R.drawable.grey_border);
            txtPurpose.setBackgroundResource(R.drawable.red_border);
            txtStartDate.setBackgroundResource(R.drawable.grey_border);
            txtEndDate.setBackgroundResource(R.drawable.grey_border);
            GeneralFunctions.showAlert(MyOndutyAddFragment.this.getActivity(), "Please enter the purpose");
        }
        else {
            // Reached only when every earlier branch was skipped, i.e. all required fields are
            // filled and both comparisons passed.
            isValid = true;
        }

        return isValid;
    }

    /**
     * Static accessor for the caption object read from the arguments in onCreateView.
     */
    public static OndutyCaption getOndutyCaption(MyOndutyAddFragment fragment) {
        return fragment.ondutyCaption;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Sets the activity title and inflates the form without attaching it, since the fragment
        // manager adds the returned view to the container itself.
        getActivity().setTitle("On Duty Request");
        View v = inflater.inflate(R.layout.fragment_onduty_add, container, false);
        try {
            // Callers must put an OndutyCaption under "ondutyCaption" in the arguments; if it is
            // absent, the first caption call throws and the rest of this block, including every
            // listener registration, is skipped.
            ondutyCaption = (OndutyCaption) getArguments().getSerializable("ondutyCaption");

            txtStartDate    = (EditText) v.findViewById(R.id.txtStartDate);
            txtEndDate      = (EditText) v.findViewById(R.id.txtEndDate);
            txtIntime       = (EditText) v.findViewById(R.id.txtInTime);
            txtOutTime      = (EditText) v.findViewById(R.id.txtOutTime);
            txtPurpose      = (EditText) v.findViewById(R.id.txtPurpose);
            txtClient       = (EditText) v.findViewById(R.id.txtClient);
            txtClientCaption   = (TextView) v.findViewById(R.id.txtClientCaption);
            ltlEndDate   = (LinearLayout) v.findViewById(R.id.ltlEndDate);
            ltlEndDateBorder   = v.findViewById(R.id.ltlEndDateBorder);

            //Client Caption
            if (!"".equals(ondutyCaption.getClientCaption())) {
                txtClientCaption.setText(ondutyCaption.getClientCaption());
            }

            //from Caption
            txtStartDateCaption   = (TextView) v.findViewById(R.id.txtStartDateCaption);
            if (!"".equals(ondutyCaption.getfromCaption())) {
                txtStartDateCaption.setText(ondutyCaption.getfromCaption());
            }

            //To Caption
            txtEndDateCaption   = (TextView) v.findViewById(R.id.txtEndDateCaption);
            if (!"".equals(ondutyCaption.gettoCaption())) {
                txtEndDateCaption.setText(ondutyCaption.gettoCaption());
            }

            //In Time Caption
            txtInTimeCaption   = (TextView) v.findViewById(R.id.txtInTimeCaption);
            if (!"".equals(ondutyCaption.getinCaption())) {
                txtInTimeCaption.setText(ondutyCaption.getinCaption());
            }

            //Out Time Caption
            txtOutTimeCaption   = (TextView) v.findViewById(R.id.txtOutTimeCaption);
            if (!"".equals(ondutyCaption.getoutCaption())) {
                txtOutTimeCaption.setText(ondutyCaption.getoutCaption());
            }

            //Purpose Caption
            txtPurposeLabel   = (TextView) v.findViewById(R.id.txtPurposeLabel);
            if (!"".equals(ondutyCaption.getpurposeCaption())) {
                txtPurposeLabel.setText(ondutyCaption.getpurposeCaption());
            }

            // Only the exact, case-sensitive value "Y" makes the end-date row and its divider
            // visible.
            if (ondutyCaption.getshowTo().equals("Y")) {
                ltlEndDate.setVisibility(View.VISIBLE);
            ltlEndDateBorder.setVisibility(View.VISIBLE);
            }


            // The four date and time fields and both buttons all share this fragment as their
            // click listener, so onClick is the single dispatcher for the form.
            txtStartDate.setOnClickListener(MyOndutyAddFragment.this);
            txtEndDate.setOnClickListener(MyOndutyAddFragment.this);
            txtIntime.setOnClickListener(MyOndutyAddFragment.this);
            txtOutTime.setOnClickListener(MyOndutyAddFragment.this);

            v.findViewById(R.id.btnSubmit).setOnClickListener(MyOndutyAddFragment.this);
            v.findViewById(R.id.btnCancel).setOnClickListener(MyOndutyAddFragment.this);
        } catch (Exception e) {
        }

        // Replaces the layout params made during inflation with plain match-parent params in both
        // directions before the view is returned.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return v;
    }
}
