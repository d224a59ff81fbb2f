/*
 * Shows one leave request passed in the fragment's arguments and lets an approver approve or
 * reject it with remarks. onCreateView reads the LeaveTask stored under "task", fills in the
 * employee, dates, day count and one optional extra row, then wires the two buttons to onClick.
 * onClick asks for confirmation, and updateTask then posts "A" or "R", the remarks, session values
 * and the task's register id to WEB_SERVICE_URL through Volley. The response callbacks report the
 * outcome or return to the previous screen. The progressDialog field is shared by updateTask, both
 * callbacks and onDestroyView.
 */
package com.ixrano.mpowerhr.fragments.TR.leave_tr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.liveo.ui.RoundedImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.LeaveTask;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

public class MyTaskTRLeaveApprovalSubmit extends Fragment implements View.OnClickListener {
    /**
     * Static and not final, so one assignment changes the endpoint for every instance of this
     * fragment.
     */
    public static String WEB_SERVICE_URL = "https://mobile.leaveapp.example/index.php/api/LeaveController/leave_approval_submit";
    /**
     * Replaced by a new dialog on each updateTask call; the callbacks hide it through hideLoader,
     * and onDestroyView dismisses it if it is still showing.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Set from the arguments in onCreateView and read again in getParams for the register id sent
     * with the decision.
     */
    public LeaveTask task = null;
    /**
     * Parsed from the task's strings by parseFlag; childRestriction is tested with > 0, the other
     * two with == 1.
     */
    public double relationShip = 0.0, childRestriction  = 0.0, delivery_date_status=0.0;
    public MyTaskTRLeaveApprovalSubmit() {
        // Required empty public constructor
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here, before the view is torn down, keeps a pending dialog from staying
        // attached to a window that is going away.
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
    public void onClick(final View view) {
        // Only the approve and reject ids are handled; clicks from any other view fall through and
        // do nothing.
        switch (view.getId()){
            // The themed builder is used only on API 21 and above. Choosing "Yes" sends the
            // decision, and "No" only closes the dialog.
            case R.id.btnApprove: {
                (Build.VERSION.SDK_INT >= 21 ? new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme) : new AlertDialog.Builder(getActivity()))
                        .setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to approve the leave?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // The clicked button is passed along, and updateTask later uses it
                                // to show the loader and exception messages.
                                updateTask("A", view);
                            }

                        })
                        .setNegativeButton("No", null)
                        .show();
                break;
            }
            // Same flow as approval, but the decision code sent is "R".
            case R.id.btnReject: {
                (Build.VERSION.SDK_INT >= 21 ? new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme) : new AlertDialog.Builder(getActivity()))
                        .setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to reject the leave?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                updateTask("R", view);
                            }

                        })
                        .setNegativeButton("No", null)
                        .show();
                break;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.strLeave));
        getActivity().getApplicationContext();

        final View view =
                inflater.inflate(R.layout.fragment_my_task_t_r_leave_approval_submit, container, false);
        final Bundle bundle = this.getArguments();
        // Any exception in this block stops setup where it happens. The fields after it stay
        // unset, but the Approve/Reject listeners are still wired below and the view is returned.
        try {
            task=(LeaveTask)bundle.getSerializable("task");

            final TextView txtName= view.findViewById(R.id.txtName);
            final TextView txtDesignation= view.findViewById(R.id.txtDesignation);
            final TextView txtAppliedMonthFrom= view.findViewById(R.id.txtAppliedMonthFrom);
            final TextView txtAppliedDayFrom= view.findViewById(R.id.txtAppliedDayFrom);
            final TextView txtAppliedMonthTo= view.findViewById(R.id.txtAppliedMonthTo);
            final TextView txtAppliedDayTo= view.findViewById(R.id.txtAppliedDayTo);
            // The cast requires the layout to declare a RoundedImageView here; any other type
            // throws, and the catch below ends setup at this point.
            final ImageView userPhoto  = (RoundedImageView) view.findViewById(R.id.userPhoto);

            final TextView txtLeaveType= view.findViewById(R.id.txtLeaveType);
            final TextView txtNumDays= view.findViewById(R.id.txtNumDays);
            final TextView txtAppliedDate= view.findViewById(R.id.txtAppliedDate);
            final TextView txtNote= view.findViewById(R.id.txtNote);
            final TextView txtRelationChildDobLbl = view.findViewById(R.id.txtRelationChildDobLbl);
            final TextView txtRelationChildDob = view.findViewById(R.id.txtRelationChildDob);

            // Both a real null and the literal text "null" mean there is no photo, so the
            // placeholder drawable is used.
            if (task.getProfileImage() != null && !(task.getProfileImage().equals("null"))) {
                byte[] decodedString = Base64.decode(task.getProfileImage().getBytes(), Base64.DEFAULT);
                // BitmapFactory returns null for bytes it cannot decode, which leaves the image
                // view empty; malformed Base64 throws instead and ends setup.
                Bitmap decodedImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                userPhoto.setImageBitmap(decodedImage);
            } else {
                userPhoto.setImageResource(R.drawable.ic_dummy);
            }


            txtName.setText(task.getEmployeeName());
            // The designation field is filled with the employee code, not a job title.
            txtDesignation.setText(task.getEcode());
            txtLeaveType.setText(task.getLeaveDescription());
            // Only the ".00" suffix is removed. For example, "2.00" becomes "2 days", "1.00"
            // becomes "1 day", and "0.50" stays as "0.50 days".
            String noOfDays = task.getNoOfDays().replace(".00", "");
            txtNumDays.setText(noOfDays.equals("1") ? noOfDays+" day" : noOfDays+" days");
            txtNote.setText(task.getLeaveReason());
            // Each date is parsed from yyyy-MM-dd and split into two lines: the month and day on
            // the first, the weekday and year on the second.
            txtAppliedMonthFrom.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "MMM dd", task.getLeaveFrom()));
            txtAppliedDayFrom.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EEEE, yyyy", task.getLeaveFrom()));
            txtAppliedMonthTo.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "MMM dd", task.getLeaveTo()));
            txtAppliedDayTo.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EEEE, yyyy", task.getLeaveTo()));

            String strRequestedOn = "Requested on " + GeneralFunctions.getDateString("yyyy-MM-dd", "dd MMM, yyyy", task.getApplicationDate());
            txtAppliedDate.setText(strRequestedOn);

            // Null or non-numeric text counts as 0, so that label row is not shown.
            relationShip = parseFlag(task.getRelationship());
            childRestriction = parseFlag(task.getChild_restriction_days());
            delivery_date_status = parseFlag(task.getDelivery_date_status());

            // These three checks are independent, so a later match overwrites an earlier one. A
            // relationship flag of 1 wins over the delivery date, which wins over the child's date
            // of birth. A delivery status of 2 matches nothing.
            if(childRestriction > 0) {
                txtRelationChildDobLbl.setText(getResources().getString(R.string.child_dob));
                txtRelationChildDob.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", task.getChild_dob()));
            }

            if(delivery_date_status== 1) {
                txtRelationChildDobLbl.setText(getResources().getString(R.string.delivery_date));
                txtRelationChildDob.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", task.getDelivery_date()));
            }

            if(relationShip == 1) {
                txtRelationChildDobLbl.setText(getResources().getString(R.string.relationship_name));
                txtRelationChildDob.setText(task.getRelationship_name());
            }

        } catch (Exception e) {
        }
        // The buttons are wired after binding, so they respond even if a binding step failed.
        view.findViewById(R.id.btnApprove).setOnClickListener(this);
        view.findViewById(R.id.btnReject).setOnClickListener(this);


        // Replaces the params set during inflation with plain match-parent ones, so the fragment
        // fills its container in both directions.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;

    }


    /**
     * Double.parseDouble throws on null and on text it cannot parse, so both return 0.0. For
     * example, "1" gives 1.0, " 1 " is trimmed to 1.0, and "yes" gives 0.0.
     */
    private static double parseFlag(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * approvalStatus is the decision code, "A" or "R". view is the clicked button, used for the
     * loader and for exception messages. Any exception thrown while the request is being built is
     * swallowed, so nothing is sent.
     */
    private void updateTask(final String approvalStatus, final View view) {

        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog  = new ProgressDialog(getActivity());
        }

        try {
            // Read once, when the approver confirms, and captured as final. getParams therefore
            // sends the text as it was at that moment, even if the field is edited later.
            final String remarks = ((EditText) getView().findViewById(R.id.txtRemarks)).getText().toString();

            StringRequest strRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                // The result is lowercased before matching. Any value other than
                                // the three cases runs none of them.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success": {
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String responseStatus = GeneralFunctions.getResponseStatus(response);
                                        // Statuses listed in Config.EXCEPTTIONS go to
                                        // showException in upper case. Any other status is shown
                                        // as a toast, and then the screen goes back to the task
                                        // list.
                                        if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                            GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                        } else {
                                            Toast.makeText(MyTaskTRLeaveApprovalSubmit.this.getActivity(), responseStatus, Toast.LENGTH_SHORT).show();
                                            MyTaskTRLeaveApprovalSubmit.this.getActivity().onBackPressed();
                                        }
                                        break;
                                    }
                                    // A "failed" result shows the server's status text in an alert
                                    // and keeps this screen open, so the approver can retry.
                                    case "failed": {
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String responseStatus = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(MyTaskTRLeaveApprovalSubmit.this.getActivity(), responseStatus);
                                        break;
                                    }
                                    case "unauthorized": {
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", MyTaskTRLeaveApprovalSubmit.this.getActivity());
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Hide the loader first: errors such as timeouts carry no network response
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            Toast.makeText(MyTaskTRLeaveApprovalSubmit.this.getActivity(), "Could not submit the decision. Please try again.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The error body is decoded as UTF-8 before the same auth and status
                        // checks that the success listener uses.
                        String json = new String(error.networkResponse.data, "utf-8");
                        // The exception-status check runs only if the auth check did not fail, so
                        // a single error body triggers at most one.
                        if (GeneralFunctions.isAuthenticated(json).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(getView(), "INVALID_USER", MyTaskTRLeaveApprovalSubmit.this.getActivity());
                            return;
                        }
                        // A status that is not in Config.EXCEPTTIONS gets no message here; only
                        // the loader was hidden.
                        String responseStatus = GeneralFunctions.getResponseStatus(json);
                        if (Config.EXCEPTTIONS.contains(responseStatus)) {
                            GeneralFunctions.showException(getView(), responseStatus.toUpperCase(), MyTaskTRLeaveApprovalSubmit.this.getActivity());
                        }


                    } catch (Exception e) {
                    }
                }
            }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Volley calls this when it writes the request body, so the session and task
                    // values are read at send time, not when the request was created.
                    MySession session = new MySession(getActivity().getApplicationContext());
                    String strIdPass = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    // paramN is the session's unique id passed through aes_decrypt and then
                    // getSha2Hash. The stored id itself is sent separately as userid.
                    String paramN = GeneralFunctions.getSha2Hash(strIdPass);

                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());

                    // The register id of the task bound in onCreateView identifies which leave
                    // request this decision applies to.
                    params.put("leave_register_id", task.getRegisterId());
                    params.put("approval_status", approvalStatus);
                    params.put("approver_reason", remarks);

                    params.put("paramN", paramN);
                    params.put("version", "5");

                    return params;
                }
            };
            // A 30-second timeout with zero retries means each decision is posted once. With no
            // retries, the backoff multiplier has no effect.
            strRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The request is queued before the loader is shown. A fast response can therefore
            // reach hideLoader before showLoader runs.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(strRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }

    }
}
