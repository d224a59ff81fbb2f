/*
 * Lets a manager assign overtime to one employee. onCreateView reads the employee passed in the
 * arguments, wires up the date field, the hour spinner and two buttons, and routes their clicks to
 * onClick. Assigning runs validateFields, then a yes/no confirmation, then a network check, and
 * finally assignOT, which posts a form request through the shared Volley queue. The chosen hour
 * lives in selectedOTHour, set by the spinner callback. The date and remarks are read from their
 * fields only when the request builds its parameters. A success response shows the server message
 * and goes back.
 */
package com.ixrano.mpowerhr.fragments.TR.overtime_tr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click and item-selection listener, so onClick dispatches on the view id and the
 * spinner reports into this same instance.
 */
public class AssignOvertimeToEmployeeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Set only when the attaching context is an Activity, otherwise it stays null; the rest of the
     * fragment uses getActivity() instead.
     */
    public Activity activity;
    public TextView txtEmployeeName;
    public EditText etOTDate, etOvertime, etOTRemarks;
    public Spinner spinnerOTHour;
    /**
     * Created afresh by each assignOT call and kept in a field so the response listeners and
     * onDestroyView can dismiss whichever dialog is current.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Filled from the fragment arguments in onCreateView; supplies the displayed name and the
     * employee_id request parameter.
     */
    public EmployeeListForManagerModel EmployeeData;
    public static String ASSIGN_OT_SERVICE_URL = "https://m.overtime-api.example/index.php/api/overtime_tr/employee_ot_assign";

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Spinner choices are eighteen whole hours, "1" to "18", and the selected string is sent
     * unchanged as ot_hour.
     */
    public String otHoursArray[] = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18"};
    /**
     * Stays null until the spinner reports a selection through onItemSelected.
     */
    public String selectedOTHour = null;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        getActivity().setTitle(getResources().getString(R.string.assign_overtime));

        View rootView = inflater.inflate(R.layout.fragment_assign_overtime_to_employee, container, false);

        txtEmployeeName = (TextView) rootView.findViewById(R.id.txtEmployeeName);
        etOTDate = (EditText) rootView.findViewById(R.id.etOTDate);
        etOvertime  = (EditText) rootView.findViewById(R.id.etOvertime);
        etOTRemarks = (EditText)rootView.findViewById(R.id.etOTRemarks);
        spinnerOTHour = (Spinner) rootView.findViewById(R.id.spinnerOTHour);

        Bundle bundle = getArguments();
        // The caller must put a serializable EmployeeListForManagerModel under the key
        // EmployeeData, since the value is cast to that type.
        EmployeeData = (EmployeeListForManagerModel) bundle.getSerializable("EmployeeData");
        txtEmployeeName.setText(EmployeeData.getEmployee_name());
        // Tapping the date field opens a picker rather than relying on typing; the same onClick
        // also handles both buttons.
        etOTDate.setOnClickListener(this);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_spinner_ot_hours, otHoursArray);
        spinnerOTHour.setAdapter(adapter);
        spinnerOTHour.setOnItemSelectedListener(this);

        rootView.findViewById(R.id.btnAssignOT).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a loader from outliving the view if the user leaves while a
        // request is still pending.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }


    @Override
    public void onClick(final View view) {
        // Today's date seeds the date picker so it opens on the current day; these values are
        // unused in the button cases.
        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        try {
            switch (view.getId()) {
                case R.id.btnAssignOT:
                    if (validateFields()) {
                        AlertDialog.Builder adb;
                        // The themed builder constructor is used only from API 21 up; older
                        // releases get the default dialog look.
                        if (Build.VERSION.SDK_INT >= 21) {
                            adb = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            adb = new AlertDialog.Builder(getActivity());

                        }
                        adb.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage("Are you sure you want to assign?")
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Connectivity is checked only after the user confirms;
                                        // without a connection a message is shown and nothing is
                                        // sent.
                                        if (!GeneralFunctions.isNetworkAvailable(getActivity()))
                                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                        else {
                                            assignOT(view);
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();


                    }
                    break;
                case R.id.etOTDate:
                    DatePickerDialog   datePickerDialog;
                    if (Build.VERSION.SDK_INT >= 21) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {

                                    @SuppressLint("SetTextI18n")
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {

                                        // The picker's month is zero-based, so one is added, and
                                        // nothing is zero-padded: dayOfMonth 5 with monthOfYear 2
                                        // gives 5/3/ followed by the year.
                                        etOTDate.setText(dayOfMonth + "/"
                                                + (monthOfYear + 1) + "/" + year);

                                    }
                                }, year, month, day);
                    } else {
                        datePickerDialog = new DatePickerDialog(getActivity(),
                                new DatePickerDialog.OnDateSetListener() {

                                    @SuppressLint("SetTextI18n")
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {

                                        // Builds the same day/month/year text as the themed
                                        // branch, so both paths feed ot_date in one format.
                                        etOTDate.setText(dayOfMonth + "/"
                                                + (monthOfYear + 1) + "/" + year);

                                    }
                                }, year, month, day);
                    }
                    datePickerDialog.setTitle("Select date");
                    datePickerDialog.show();
                    break;
                case R.id.btnCancel:
                    // Cancel just leaves through the back stack, and nothing entered is kept.
                    getActivity().onBackPressed();
                    break;
            }
        }catch (Exception e){

        }
    }

    /**
     * Checks the date first and then the remarks, stopping at the first empty one: it marks that
     * field red, focuses it and shows an alert. Text made only of whitespace counts as empty
     * because of trim. The hour is not checked here.
     */
    private boolean validateFields() {
        boolean isValid = false;
        // Both borders are reset to grey first, so a field flagged red by an earlier attempt
        // clears once it has been filled.
        etOTDate.setBackgroundResource(R.drawable.grey_border);
        etOTRemarks.setBackgroundResource(R.drawable.grey_border);
        if (etOTDate.getText().toString().trim().isEmpty()) {
            etOTDate.setBackgroundResource(R.drawable.red_border);
            etOTDate.requestFocus();
            GeneralFunctions.showAlert(getActivity(),"Please enter date");
        } else if (etOTRemarks.getText().toString().trim().isEmpty()) {
            GeneralFunctions.showAlert(getActivity(),"Please enter remarks");
            etOTRemarks.setBackgroundResource(R.drawable.red_border);
            etOTRemarks.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }


    /**
     * Builds and queues one POST carrying the session credentials plus the assignment, then shows
     * the loader; the response and error listeners hide it again.
     */
    private void assignOT(final View view) {

        GeneralFunctions.getDbDate(etOTDate.getText().toString().trim());

        // Each call replaces the dialog held in the field, so the listeners below close the one
        // made for this request.
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {
            StringRequest request = new StringRequest(Request.Method.POST, ASSIGN_OT_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The authentication status is matched case-insensitively by lower-casing
                        // it, and each handled case hides the loader before showing anything.
                        String status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                        switch (status) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String msg = GeneralFunctions.getResponseStatus(response);
                                // Messages listed in Config.EXCEPTTIONS are treated as error codes
                                // and shown upper-cased; any other message is taken as success
                                // text, shown as a toast, and the screen is closed.
                                if (Config.EXCEPTTIONS.contains(msg))
                                    GeneralFunctions.showException(view, msg.toUpperCase(), getActivity());
                                else {

                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    getActivity().onBackPressed();


                                }
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String error = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(),error);
                                break;

                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // With no network response there is no body to read, as with a timeout or
                        // a lost connection, so the no-internet message is shown instead.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 and passed through the same
                        // authentication and status helpers as a normal response; a status not in
                        // Config.EXCEPTTIONS shows nothing.
                        String data = new String(error.networkResponse.data, "utf-8");
                        String value = GeneralFunctions.isAuthenticated(data);
                        // An authentication result of "failed" in the error path is reported as an
                        // invalid user. The status check below is then skipped.
                        if (value.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String status = GeneralFunctions.getResponseStatus(data);
                        if (Config.EXCEPTTIONS.contains(status))
                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    // paramN is the SHA-2 hash of the decrypted session unique id, and it is sent
                    // beside the raw unique id, which goes as userid.
                    String generatedKey = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
                    String paramN = GeneralFunctions.getSha2Hash(generatedKey);

                    map.put("userid", mySession.getUniqueId());
                    map.put("username", mySession.getUserName());
                    map.put("passwd", mySession.getPassword());
                    map.put("expirydate", mySession.getPasswordExpiryDate());
                    map.put("paramN", paramN);
                    // Platform and version are fixed values sent with every request from this
                    // screen.
                    map.put("platform", "ANDROID");
                    map.put("version", "5");

                    map.put("employee_id",EmployeeData.getEmployee_id());
                    map.put("ot_date",etOTDate.getText().toString().trim());
                    map.put("ot_hour",selectedOTHour);
                    map.put("ot_remarks",etOTRemarks.getText().toString().trim());

                    return map;
                }
            };

            // Uses a 30000 ms timeout with zero retries, so a slow reply ends as a timeout error
            // rather than a second post.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // The loader is shown after queueing; Volley delivers its callbacks later on the main
            // thread, so they cannot try to hide the loader before it appears.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        // Reads the item from the spinner rather than using the position; with otHoursArray,
        // position 0 yields "1".
        selectedOTHour = spinnerOTHour.getSelectedItem().toString();
        Log.e("selectedOTHour",selectedOTHour);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {

    }
}
