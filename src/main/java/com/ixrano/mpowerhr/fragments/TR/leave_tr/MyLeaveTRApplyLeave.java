/*
 * Shows a leave application form, checks it and posts it to the server. onCreateView reads the
 * bundle, sets the relationship, child and delivery flags and fills both spinners. validateFields
 * and submitLeaveApplication read those same flags, so the extra fields are checked and sent only
 * when their layouts are shown. Submit first validates, then asks for confirmation, then sends one
 * Volley POST. Its listeners hide the shared progress dialog and either report the server's status
 * or, on success, swap the form for the leave dashboard.
 */
package com.ixrano.mpowerhr.fragments.TR.leave_tr;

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
import com.ixrano.mpowerhr.objects.LeaveTypeBalance;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Leave application form of the TR screens, opened from MyLeaveTypeDetailsTRFragment with the
 * "leaveApplication", "LeaveType" and "RelationShipList" arguments. Besides the dates, halves and
 * reason it asks for the relationship when the leave type's relationship flag is "1", the child's
 * date of birth when child_restriction_days is above 0 and the delivery date when
 * delivery_date_status is "1".
 */
public class MyLeaveTRApplyLeave extends Fragment implements View.OnClickListener {

    /**
     * Built once, when the class loads, from the two Config parts.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + Config.APPLY_LEAVE_TR;
    public View rootView;
    /**
     * Created fresh on each submit and shared with the Volley listeners, which hide it when the
     * call ends. onDestroyView also closes it.
     */
    public ProgressDialog progressDialog = null;
    public EditText txtFromDate, txtToDate, txtReason, txtChildDob, txtDeliveryDate;
    public Spinner spinnerRelationship;
    public String leaveTypeId;
    /**
     * Set in onCreateView from the leave type and read again at validation and at submit time.
     */
    public boolean relationShip = false, childDob = false, deliveryDate = false;
    /**
     * Starts empty, so the relationship spinner still gets its placeholder entry when the bundle
     * carries no list.
     */
    public ArrayList<GeneralDropdownLeaveTR> relationShipArrayList = new ArrayList<>();

    public MyLeaveTRApplyLeave() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Closes a loader that is still showing, so it does not outlive the fragment's view when
        // the user leaves before the server answers.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.apply_leave));
        rootView = inflater.inflate(R.layout.fragment_my_leave_t_r_apply_leave, container, false);
        // Any exception in this block is caught, so the inflated view is still returned. Any steps
        // after the one that threw are skipped.
        try {
            Bundle bundle = getArguments();
            LeaveApplication leaveApplication = (LeaveApplication) bundle.getSerializable("leaveApplication");
            LeaveTypeBalance leaveType = (LeaveTypeBalance) bundle.getSerializable("LeaveType");
            if (bundle.getSerializable("RelationShipList") != null) {
                // The list was put in the bundle with putSerializable, which is why the entries
                // must be Serializable.
                relationShipArrayList = (ArrayList<GeneralDropdownLeaveTR>) bundle.getSerializable("RelationShipList");
            }
            ((TextView) rootView.findViewById(R.id.txtLeaveType)).setText(leaveApplication.getLeaveTypeCode());
            leaveTypeId = leaveApplication.getLeaveTypeId();
            // Fills both half-day spinners before the fields are looked up. It only needs
            // rootView, not the fields below.
            populateHalfDayDropDown(rootView);
            txtFromDate = (EditText) rootView.findViewById(R.id.txtFromDate);
            txtToDate = (EditText) rootView.findViewById(R.id.txtToDate);
            txtReason = (EditText) rootView.findViewById(R.id.txtReason);
            txtChildDob = (EditText) rootView.findViewById(R.id.txtChildDob);
            txtDeliveryDate = (EditText) rootView.findViewById(R.id.txtDeliveryDate);
            // Must be assigned before populateRelationshipDropDown runs at the end of this block,
            // because that method sets the adapter on this spinner.
            spinnerRelationship = (Spinner) rootView.findViewById(R.id.spinnerRelationship);
            txtFromDate.setOnClickListener(this);
            txtToDate.setOnClickListener(this);
            txtChildDob.setOnClickListener(this);
            txtDeliveryDate.setOnClickListener(this);
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

            // The same flags as the leave details screen: "1" asks for a relationship or a
            // delivery date, a child restriction above 0 days asks for the child's date of birth.
            relationShip = "1".equals(leaveType.getRelationship());
            // Parsed as a number, so "0" or "0.0" hides the field and "3" shows it. A missing or
            // non-numeric value throws, and the catch then skips the delivery flag, the visibility
            // lines and the relationship spinner.
            childDob = Double.parseDouble(leaveType.getChild_restriction_days()) > 0;
            deliveryDate = "1".equals(leaveType.getDelivery_date_status());
            rootView.findViewById(R.id.layoutRelationship).setVisibility(relationShip ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.layoutChildDob).setVisibility(childDob ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.layoutDeliveryDate).setVisibility(deliveryDate ? View.VISIBLE : View.GONE);
            // Runs after the spinner is found and the list is read. Until then the spinner has no
            // adapter.
            populateRelationshipDropDown();
        } catch (Exception ex) {
        }
        // Makes the form fill the whole container, whatever layout params the inflated root had.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onClick(final View v) {
        try {
            switch (v.getId()) {
                case R.id.btnCancel:
                    // Cancel behaves like the back key, so the previous screen comes back.
                    getActivity().onBackPressed();
                    break;
                case R.id.btnSubmit:
                    // Validation runs before the confirmation dialog, so the dialog only opens for
                    // a complete form.
                    if (validateFields()) {
                        AlertDialog.Builder builder;
                        // The themed builder is used only from API 21 (Lollipop) on; older devices
                        // get the default dialog style.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit for approval?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The clicked submit button is passed on so that
                                        // showLoader can anchor the progress dialog to it.
                                        submitLeaveApplication(v);
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
                case R.id.txtFromDate:
                case R.id.txtToDate:
                case R.id.txtChildDob:
                case R.id.txtDeliveryDate:
                    // All four date fields share one picker, and the picked value goes into the
                    // field that was tapped.
                    showDatePicker((EditText) v);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opens a picker at today's date and writes the picked day as d/M/yyyy into the field.
     */
    private void showDatePicker(final EditText field) {
        final Calendar c = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, hence the +1. For example, day 5 with
                // monthOfYear 2 is written as "5/3/" followed by the year, without zero padding.
                field.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            }
        };
        DatePickerDialog datePickerDialog;
        // Same split as the dialog builder: the custom theme only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, listener,
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        } else {
            datePickerDialog = new DatePickerDialog(getActivity(), listener,
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        datePickerDialog.setTitle("Select date");
        datePickerDialog.show();
    }

    /**
     * Both spinners share one adapter and the same three choices. The server later receives the
     * selected position (0, 1 or 2), not the two-letter code.
     */
    public void populateHalfDayDropDown(View rootView) {
        Spinner ddlFromDate = (Spinner) rootView.findViewById(R.id.ddlFromDate);
        Spinner ddlToDate = (Spinner) rootView.findViewById(R.id.ddlToDate);
        List<DropdownList> halfDayList = new ArrayList<DropdownList>();
        halfDayList.add(new DropdownList(0, "Full day", "FD"));
        halfDayList.add(new DropdownList(1, "1st half", "FH"));
        halfDayList.add(new DropdownList(2, "2nd half", "SF"));
        // Uses the activity's base context, so this must run while the fragment is attached.
        ArrayAdapter<DropdownList> dataAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), android.R.layout.simple_spinner_item, halfDayList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ddlFromDate.setAdapter(dataAdapter);
        ddlToDate.setAdapter(dataAdapter);
    }

    /**
     * The first entry asks for a choice and carries no code, so validation can tell that nothing
     * was picked.
     */
    public void populateRelationshipDropDown() {
        List<DropdownList> relationshipList = new ArrayList<DropdownList>();
        // Placeholder at position 0 with an empty code. validateFields relies on that empty code
        // to tell that no choice was made.
        relationshipList.add(new DropdownList(0, "Select relationship", ""));
        for (int i = 0; i < relationShipArrayList.size(); i++) {
            GeneralDropdownLeaveTR item = relationShipArrayList.get(i);
            // Each server entry is shifted by one position because of the placeholder. A list of
            // two relationships gives a spinner of three items.
            relationshipList.add(new DropdownList(i + 1, item.getRelationship_name(), item.getRelationship_id()));
        }
        ArrayAdapter<DropdownList> dataAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), android.R.layout.simple_spinner_item, relationshipList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRelationship.setAdapter(dataAdapter);
    }

    /**
     * Reads every value when the user confirms, so the request carries what was on screen then,
     * even if the fields change while it is in flight.
     */
    private void submitLeaveApplication(final View v) {
        // The dialog is created before the request is queued, because the listeners hide this same
        // instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {
            final View myView = getView();
            final String fromDate = txtFromDate.getText().toString();
            final String toDate = txtToDate.getText().toString();
            final String reason = txtReason.getText().toString();
            // The position of the half-day choice is sent. For example, "1st half" is sent as "1"
            // and "Full day" as "0".
            final Integer fromHalf = ((Spinner) myView.findViewById(R.id.ddlFromDate)).getSelectedItemPosition();
            final Integer toHalf = ((Spinner) myView.findViewById(R.id.ddlToDate)).getSelectedItemPosition();
            // When the relationship layout is hidden, an empty string is sent, and the same holds
            // for the child date of birth and the delivery date below.
            final String relationship = relationShip ? ((DropdownList) spinnerRelationship.getSelectedItem()).code : "";
            final String childDobDate = childDob ? txtChildDob.getText().toString() : "";
            final String delivery = deliveryDate ? txtDeliveryDate.getText().toString() : "";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The lower-cased authentication result picks the branch. "failed" shows
                        // the server's status as an alert, and "unauthorized" shows the
                        // INVALID_USER exception.
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showAlert(getActivity(), GeneralFunctions.getResponseStatus(response));
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(myView, "INVALID_USER", getActivity());
                                break;
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String status = GeneralFunctions.getResponseStatus(response);
                                // A status listed in Config.EXCEPTTIONS is shown as an exception
                                // and the form stays. Any other status is the server's message:
                                // it is toasted and the leave dashboard is shown anew.
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(myView, status.toUpperCase(), getActivity());
                                } else {
                                    Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    // Pops the form off the back stack, then puts a new dashboard
                                    // in the container under the "myleave" back-stack name, so
                                    // back from the dashboard does not return to the submitted
                                    // form.
                                    fragmentManager.popBackStack();
                                    fragmentTransaction.replace(R.id.container, new MyLeaveTRDashboard());
                                    fragmentTransaction.addToBackStack("myleave");
                                    fragmentTransaction.commit();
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
                        // The loader is hidden first, so it closes on every error path below,
                        // including the early returns.
                        GeneralFunctions.hideLoader(progressDialog);
                        // A timeout or lost connection has no response body, so a generic alert is
                        // shown instead of parsing.
                        if (error.networkResponse == null || error.networkResponse.data == null) {
                            GeneralFunctions.showAlert(getActivity(), "Unable to reach the server. Please try again.");
                            return;
                        }
                        // Reads the error body as UTF-8 text so the same helpers used for
                        // successful responses can read its authentication and status.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                            return;
                        }
                        String status = GeneralFunctions.getResponseStatus(responseBody);
                        // Statuses outside Config.EXCEPTTIONS show nothing further here; only the
                        // loader is closed.
                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(getView(), status.toUpperCase(), getActivity());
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
                    // paramN is the SHA-2 hash of the unique id after aes_decrypt, whereas userid
                    // carries the session's stored value unchanged.
                    params.put("paramN", GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId())));
                    params.put("leave_type", leaveTypeId);
                    params.put("from_date", fromDate);
                    params.put("to_date", toDate);
                    params.put("from_half", fromHalf.toString());
                    params.put("to_half", toHalf.toString());
                    params.put("leave_reason", reason);
                    params.put("relationship", relationship);
                    params.put("child_dob", childDobDate);
                    params.put("delivery_date", delivery);
                    params.put("platform", "ANDROID");
                    // Platform and version are sent as fixed strings with every application.
                    params.put("version", "5");
                    return params;
                }
            };

            // 30-second timeout with zero retries, so a slow reply is not resent and the same
            // leave is not submitted twice by the retry policy.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // Shown after the request is queued; the listeners close it through hideLoader.
            GeneralFunctions.showLoader(v, progressDialog, getActivity());
        } catch (Exception ex) {
        }
    }

    /**
     * Checks the fields top to bottom and stops at the first one missing, marking it red.
     */
    private boolean validateFields() {
        String message = null;
        EditText field = null;
        // Every field is reset to the grey border first, so a red mark from an earlier failed
        // attempt disappears once that field is filled.
        txtFromDate.setBackgroundResource(R.drawable.grey_border);
        txtToDate.setBackgroundResource(R.drawable.grey_border);
        txtChildDob.setBackgroundResource(R.drawable.grey_border);
        txtDeliveryDate.setBackgroundResource(R.drawable.grey_border);
        txtReason.setBackgroundResource(R.drawable.grey_border);
        if (txtFromDate.getText().length() == 0) {
            field = txtFromDate;
            message = "Enter From Date";
        } else if (txtToDate.getText().length() == 0) {
            field = txtToDate;
            message = "Enter To Date";
        } else if (!GeneralFunctions.compareDates(txtFromDate.getText().toString(), txtToDate.getText().toString())) {
            field = txtToDate;
            message = "To date should be greater than From Date";
        } else if (relationShip && ((DropdownList) spinnerRelationship.getSelectedItem()).code.isEmpty()) {
            message = "Select the relationship";
        } else if (childDob && txtChildDob.getText().length() == 0) {
            field = txtChildDob;
            message = "Enter the child's date of birth";
        } else if (deliveryDate && txtDeliveryDate.getText().length() == 0) {
            field = txtDeliveryDate;
            message = "Enter the delivery date";
        } else if (txtReason.getText().toString().trim().length() == 0) {
            field = txtReason;
            message = "Enter the Reason";
        }
        if (message == null) {
            return true;
        }
        // Field stays null only in the relationship case, so this guard prevents setting a border
        // on nothing.
        if (field != null) {
            field.setBackgroundResource(R.drawable.red_border);
        }
        GeneralFunctions.showAlert(getActivity(), message);
        return false;
    }
}
