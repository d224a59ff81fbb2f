/*
 * Lets a user fill in a leave request for one leave type and posts it to a remote endpoint with
 * Volley. onCreateView reads a serialized LeaveApplication from the fragment arguments, shows its
 * type code, keeps its type id and wires the date fields, half-day spinners and both buttons to
 * onClick. Date fields open pickers that write day/month/year text. Submit runs validateFields and
 * asks for confirmation, then submitLeaveApplication reads the current field values, queues a POST
 * and shows a loader. The response and error listeners hide that loader and report the server
 * status; on success they replace the container with MyLeaveDashboard, as Cancel also does.
 */
package com.ixrano.mpowerhr.fragments.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.LeaveApplication;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment is its own click listener, so one onClick handles both date fields and both
 * buttons, dispatching on the clicked view's id.
 */
public class MyLeaveApplicationFragment extends Fragment implements View.OnClickListener{

    /**
     * Layout inflated in onCreateView and returned from it; null until that method runs.
     */
    public View rootView;
    /**
     * Endpoint for every leave submission, assigned once by the static initializer when the class
     * loads.
     */
    public static String WEB_SERVICE_URL;
    /**
     * Handed to GeneralFunctions.showLoader when a request is queued, and to hideLoader in every
     * response and error branch shown below.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Bound in onCreateView; validateFields reads and recolours these, so it depends on the view
     * having been created first.
     */
    public EditText txtFromDate, txtToDate, txtReason ;
    /**
     * Leave type id taken from the argument LeaveApplication and sent as the leave_type parameter.
     */
    public String leaveTypeId;



    static {
       WEB_SERVICE_URL = "https://m.leaveportal.example/index.php/api/smartApp/apply_leave";
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment; data
     * arrives through the arguments bundle instead.
     */
    public MyLeaveApplicationFragment(){
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity = (Activity) context;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.apply_leave));
        rootView = inflater.inflate(R.layout.fragment_leave_application, container, false);
        try {
            // The arguments must hold a Serializable LeaveApplication under the key
            // leaveApplication. If they don't, a call here throws, the empty catch swallows it,
            // and only the views bound before the failure are wired.
            Bundle bundle = getArguments();
            LeaveApplication leaveApplication = (LeaveApplication) bundle.getSerializable("leaveApplication");
            TextView txtLeaveType = (TextView) rootView.findViewById(R.id.txtLeaveType);
            txtLeaveType.setText(leaveApplication.getLeaveTypeCode());
            leaveTypeId = leaveApplication.getLeaveTypeId();
            // Spinners get their adapter before the text fields are bound, so they are filled even
            // if a later lookup fails.
            populateHalfDayDropDown(rootView);
            txtFromDate = (EditText) rootView.findViewById(R.id.txtFromDate);
            txtToDate = (EditText) rootView.findViewById(R.id.txtToDate);
            txtReason = (EditText) rootView.findViewById(R.id.txtReason);
            txtFromDate.setOnClickListener(this);
            txtToDate.setOnClickListener(this);
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        }
        catch (Exception ex){

        }
        // Replaces the params that inflate gave the unattached view with match-parent in both
        // directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onClick(final View v) {
        // Today's date seeds every picker; Calendar.MONTH is zero-based, which is the same month
        // convention DatePickerDialog takes.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        try {
            switch (v.getId()) {
                // Cancel pops the back stack and then puts a fresh MyLeaveDashboard into the
                // container, adding that replacement to the back stack without a name.
                case R.id.btnCancel:
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentManager.popBackStack();
                        Fragment myLeaveDashboard = new MyLeaveDashboard();
                        fragmentTransaction.replace(R.id.container, myLeaveDashboard);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        break;
                case R.id.btnSubmit:
                    // Only a valid form reaches the confirmation dialog; on failure validateFields
                    // has already marked the field and shown its own alert.
                    if (validateFields()) {
                        AlertDialog alertDialog = null;
                        // From API 21 the dialog uses MyDialogTheme; older devices get the default
                        // dialog theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme).create();
                        }else {
                            alertDialog = new AlertDialog.Builder(getActivity()).create();
                        }
                        alertDialog.setIcon(R.drawable.ic_checkbox_checked);
                        alertDialog.setTitle("Confirmation");
                        alertDialog.setMessage("Are you sure you want to submit for approval?");
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The clicked Submit view is passed on so submitLeaveApplication
                                // can hand it to showLoader.
                                submitLeaveApplication(v);
                            }
                        }

                        );

                        // A null listener makes No simply dismiss the dialog, so nothing is sent.
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", (DialogInterface.OnClickListener) null);
                        alertDialog.show();
                    }
                    break;
                case R.id.txtFromDate:
                     // The click came from this field, and findViewById on a view matches the
                     // view's own id first, so this returns the tapped date field itself.
                     EditText txtFromDate = (EditText) v.findViewById(R.id.txtFromDate);
                    if(Build.VERSION.SDK_INT >= 21) {
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        // The picker's month is zero-based, hence the +1. For
                                        // example, day 7, monthOfYear 0 and year Y become "7/1/Y",
                                        // with no zero padding.
                                        txtFromDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, mYear, mMonth, mDay);
                        datePickerDialog.setTitle("Select date");
                        datePickerDialog.show();
                    }
                        else if(Build.VERSION.SDK_INT >= 21) {
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        txtFromDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, mYear, mMonth, mDay);
                        datePickerDialog.setTitle("Select date");
                        datePickerDialog.show();
                        }
                        else
                    {
                        // Below API 21 the picker is built without the custom theme but writes the
                        // same day/month/year text.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        txtFromDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, mYear, mMonth, mDay);
                        datePickerDialog.setTitle("Select date");
                        datePickerDialog.show();
                    }
                    break;
                case R.id.txtToDate:
                    // As for the from date, this resolves to the tapped to-date field itself.
                    EditText txtToDate = (EditText) v.findViewById(R.id.txtToDate);
                    if(Build.VERSION.SDK_INT >= 21) {
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        // Same unpadded day/month/year format as the from date, so
                                        // compareDates receives both values in one shape.
                                        txtToDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, mYear, mMonth, mDay);
                        datePickerDialog.setTitle("Select date");
                        datePickerDialog.show();
                    }
                            else
                    {
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        txtToDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, mYear, mMonth, mDay);
                        datePickerDialog.setTitle("Select date");
                        datePickerDialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
            catch (Exception ex){
        }

    }



    /**
     * Both half-day spinners share one adapter over three entries whose ids 0, 1 and 2 equal their
     * list positions. submitLeaveApplication sends the selected position, not the id or code, so
     * reordering this list changes the from_half and to_half values sent.
     */
    public void populateHalfDayDropDown(View rootView) {
        Spinner ddlFromDate = (Spinner) rootView.findViewById(R.id.ddlFromDate);
        Spinner ddlToDate = (Spinner) rootView.findViewById(R.id.ddlToDate);
        List<DropdownList> halfDayList = new ArrayList<DropdownList>();
        DropdownList dropdownList = new DropdownList();
        halfDayList.add(new DropdownList(0, "Full day", "FD"));
        halfDayList.add(new DropdownList(1, "1st half", "FH"));
        halfDayList.add(new DropdownList(2, "2nd half", "SF"));
        // The adapter is built on the activity's base context with the platform's simple spinner
        // layouts, and displays each DropdownList through its toString.
        ArrayAdapter<DropdownList> dataAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), android.R.layout.simple_spinner_item, halfDayList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ddlFromDate.setAdapter(dataAdapter);
        ddlToDate.setAdapter(dataAdapter);
    }


    /**
     * Builds and queues one POST for the current form. The anonymous listeners and getParams below
     * run later, so they work from values captured here as final locals.
     */
    private void submitLeaveApplication(final View v){
        try {
            // Captured so the response listener can still pass this view to showException when it
            // runs after the request finishes.
            final View myView = getView();
            // Field texts are read once at confirmation time, so edits made while the request is
            // in flight are not sent.
            final String fromDate = ((EditText) getView().findViewById(R.id.txtFromDate)).getText().toString();
            final String toDate = ((EditText) getView().findViewById(R.id.txtToDate)).getText().toString();
            final String reason = ((EditText) getView().findViewById(R.id.txtReason)).getText().toString();
            // Selected positions 0 to 2, boxed so getParams can send them with toString.
            final Integer fromHalf = ((Spinner) getView().findViewById(R.id.ddlFromDate)).getSelectedItemPosition();
            final Integer toHalf = ((Spinner) getView().findViewById(R.id.ddlToDate)).getSelectedItemPosition();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The authentication verdict is lowercased before matching, so the server
                        // may send it in any case. The branches shown here are failed,
                        // unauthorized and success.
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String status =  GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(),status);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.isAuthenticated(response);
                                String maintenanceStatus = GeneralFunctions.getResponseStatus(response);
                                // Statuses listed in Config.EXCEPTTIONS go to the dedicated
                                // exception screen in upper case; any other status is shown as a
                                // plain alert.
                                if (Config.EXCEPTTIONS.contains(maintenanceStatus))
                                    GeneralFunctions.showException(myView, maintenanceStatus.toUpperCase(), getActivity());
                                else {
                                    GeneralFunctions.showAlert(getActivity(), maintenanceStatus);
                                }
                                break;
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String resultMessage = GeneralFunctions.getResponseStatus(response);
                                // The same body is parsed again as JSON to read its message field.
                                // A non-String value there fails the cast and lands in the catch
                                // below.
                                JSONObject jObject = new JSONObject(response);
                                String operationResult = (String) jObject.get("message");
                                // Only a message equal to success, ignoring case, counts as saved;
                                // any other message leaves the user on the form with a snackbar.
                                if (operationResult.equalsIgnoreCase("success"))
                                {
                                    Toast.makeText(getActivity(), resultMessage, Toast.LENGTH_SHORT).show();
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    // Pops the back stack and then shows the dashboard, recording
                                    // that step under the name myleave, so Back does not return to
                                    // the submitted form.
                                    fragmentManager.popBackStack();
                                    Fragment myLeaveDashboard = new MyLeaveDashboard();
                                    fragmentTransaction.replace(R.id.container,  myLeaveDashboard);
                                    fragmentTransaction.addToBackStack("myleave");
                                    fragmentTransaction.commit();
                                }
                                else
                                {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again" ,getView());
                                }
                                break;
                        }
                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // Volley leaves networkResponse null when no HTTP response arrived, such
                        // as after the 30-second timeout or without a connection, and that case is
                        // reported as no internet.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(getView(), getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 so it can go through the same status
                        // helpers as a normal response.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        // A failed verdict in an error body is reported as INVALID_USER, and no
                        // further status check runs.
                        if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {

                            GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                            return;
                        }
                        String maintenanceStatus = GeneralFunctions.getResponseStatus(responseBody);
                        // Only statuses listed in Config.EXCEPTTIONS produce a screen here; for
                        // any other error the loader is hidden and nothing else is shown.
                        if (Config.EXCEPTTIONS.contains(maintenanceStatus)) {
                            GeneralFunctions.showException(getView(), maintenanceStatus.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    // paramN is derived from the stored unique id: GeneralFunctions.aes_decrypt is
                    // applied to it, and getSha2Hash hashes the result.
                    String token = session.getUniqueId();
                    String paramN = GeneralFunctions.aes_decrypt(token);
                    String sha256Token = GeneralFunctions.getSha2Hash(paramN);
                    params.put("leave_type", leaveTypeId);
                    params.put("from_date", fromDate);
                    params.put("to_date", toDate);
                    // Half-day values are the spinner positions, so Full day sends "0", 1st half
                    // "1" and 2nd half "2".
                    params.put("from_half", fromHalf.toString());
                    params.put("to_half", toHalf.toString());
                    params.put("leave_reason", reason);
                    params.put("paramN", sha256Token);
                    // A fixed version value of "5" is sent with every submission.
                    params.put("version", "5");
                    return params;
                }
            };

            // With a 30000 ms timeout and 0 retries, Volley makes one attempt per confirmation,
            // and a server that doesn't answer in 30 seconds ends in onErrorResponse.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown only after the request is queued; each listener branch above
            // hides it.
            GeneralFunctions.showLoader(v,progressDialog,getActivity());
        }
        catch (Exception ex){
        }
    }


    /**
     * Checks the from date, to date, date order and reason, in that order. Only the first failing
     * check turns its field red and shows an alert, and the method returns false in that case.
     */
    private boolean validateFields() {
        boolean valid = true;
        // Every field starts grey, so a red border left by an earlier failed attempt clears once
        // that field passes.
        txtFromDate.setBackgroundResource(R.drawable.grey_border);
        txtToDate.setBackgroundResource(R.drawable.grey_border);
        txtReason.setBackgroundResource(R.drawable.grey_border);
        int length = txtFromDate.getText().length();
        if (length == 0)
        {
            txtFromDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Enter From Date");
            valid = false;
        }
        else if (txtToDate.getText().length() == 0)
        {
            txtFromDate.setBackgroundResource(R.drawable.grey_border);
            txtToDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Enter To Date");
            valid = false;
        }
        else if (!GeneralFunctions.compareDates(txtFromDate.getText().toString(), txtToDate.getText().toString()))
        {
            txtToDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"To date should be greater than From Date");
            valid = false;
        }
        else if (txtReason.getText().length() == 0)
        {
            txtToDate.setBackgroundResource(R.drawable.grey_border);
            txtReason.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Enter the Reason");
            valid = false;
        }
        return valid;
    }



    /**
     * Shows a one-button status dialog; a messageType of exactly "error" picks the platform delete
     * icon, and any other value picks the checked-box icon.
     */
    private void showStatusMessage(String message, String messageType) {
        AlertDialog.Builder alertDialogBuilder = null;
        Integer icon = (messageType.equals("error"))?android.R.drawable.ic_delete:R.drawable.ic_checkbox_checked;
        // On API 21 and up the dialog uses MyDialogTheme, matching the other dialogs in this
        // fragment.
        if ( Build.VERSION.SDK_INT >= 21 ) {
            alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        }else {
            alertDialogBuilder = new AlertDialog.Builder(getActivity());
        }
        alertDialogBuilder
                .setIcon(icon)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    // The empty handler leaves dismissal to the dialog's default behaviour when OK
                    // is pressed.
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just close
                    }
                });

        // Builder.show creates and displays the dialog in one call and returns it.
        AlertDialog alertDialog = alertDialogBuilder.show();
    }
}
