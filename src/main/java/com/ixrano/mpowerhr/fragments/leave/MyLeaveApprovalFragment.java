/*
 * Shows one leave request passed in the fragment arguments and lets the approver approve or reject
 * it with remarks. onCreateView reads the serialized LeaveTask into the task field and fills the
 * detail views, and each button opens a Yes/No dialog whose Yes calls updateTask with status A or
 * R. updateTask posts that status, the session credentials and the remarks to WEB_SERVICE_URL
 * through Volley while a progress dialog, kept in the shared progressDialog field, is shown. On
 * any HTTP response the dialog is hidden, the outcome is reported, and the fragment removes
 * itself. On an error response it hides the dialog and may report a message, but stays in place.
 */
package com.ixrano.mpowerhr.fragments.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.liveo.ui.RoundedImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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

import org.json.JSONObject;

/**
 * Serves as its own click listener for both the approve and reject buttons, dispatching on the
 * view id in onClick.
 */
public class MyLeaveApprovalFragment extends Fragment implements View.OnClickListener {

    //Web service url
    public static String WEB_SERVICE_URL = "https://mobile.example/index.php/api/smartApp/leave_approval_submit";

    /**
     * Filled from the arguments in onCreateView and read again in getParams for leave_register_id,
     * so it must be set before a decision is sent.
     */
    public LeaveTask task = null;
    /**
     * Replaced with a new instance on every updateTask call and shared with the Volley callbacks
     * and onDestroyView, which all act on whichever dialog was created last.
     */
    public ProgressDialog progressDialog  = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;
        if (context instanceof Activity){
            activity = (Activity) context;
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed before super so a dialog still showing does not outlive the view it belongs
        // to; a window left open when its activity is destroyed is reported as leaked.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle(getResources().getString(R.string.strLeave));
        Context mainContext = getActivity().getApplicationContext();

        // Get current view
        View myFragmentView = inflater.inflate(R.layout.fragment_leave_approval_details, container, false);
        // getArguments returns null when no arguments were set, which makes the getSerializable
        // call below throw.
        Bundle bundle = getArguments();
        try {

            // A missing bundle or task throws here and the empty catch returns the layout with no
            // data. The button listeners are set after the try.
            task = (LeaveTask) bundle.getSerializable("task");

            TextView txtName = (TextView)myFragmentView.findViewById(R.id.txtName);
            TextView txtDesignation = (TextView)myFragmentView.findViewById(R.id.txtDesignation);
            TextView txtAppliedMonthFrom = (TextView)myFragmentView.findViewById(R.id.txtAppliedMonthFrom);
            TextView txtAppliedDayFrom = (TextView)myFragmentView.findViewById(R.id.txtAppliedDayFrom);
            TextView txtAppliedMonthTo = (TextView)myFragmentView.findViewById(R.id.txtAppliedMonthTo);
            TextView txtAppliedDayTo = (TextView)myFragmentView.findViewById(R.id.txtAppliedDayTo);
            ImageView userPhoto = (RoundedImageView)myFragmentView.findViewById(R.id.userPhoto);
            TextView txtLeaveType = (TextView)myFragmentView.findViewById(R.id.txtLeaveType);
            TextView txtNumDays =  (TextView)myFragmentView.findViewById(R.id.txtNumDays);
            TextView txtAppliedDate =  (TextView)myFragmentView.findViewById(R.id.txtAppliedDate);
            TextView txtNote =  (TextView)myFragmentView.findViewById(R.id.txtNote);

            //Convert image string received to bitmap
            if(task.getProfileImage() != null && !task.getProfileImage().equals("null")) {

                // Malformed Base64 throws, which skips every later field.
                byte[] imageAsBytes = Base64.decode(task.getProfileImage().getBytes(), Base64.DEFAULT);
                // decodeByteArray returns null when the bytes are not a decodable image, and
                // setImageBitmap(null) then leaves the photo blank instead of showing the
                // placeholder.
                userPhoto.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0,imageAsBytes.length));

            }else {
                userPhoto.setImageResource(R.drawable.ic_dummy);
            }

            //Set data
            txtName.setText(task.getEmployeeName());
            // The view named for the designation is filled with the ecode value.
            txtDesignation.setText(task.getEcode());
            txtLeaveType.setText(task.getLeaveDescription());

            //Num of days correction
            String noOfDays = task.getNoOfDays().replace(".00","");
            // The count arrives with two decimals and only a trailing ".00" is stripped: "1.00"
            // becomes "1 day", "10.00" becomes "10 days", and "2.50" stays as is and shows "2.50
            // days".
            if(noOfDays.equals("1")){
                txtNumDays.setText(noOfDays + " day");
            }else {
                txtNumDays.setText(noOfDays + " days");
            }

            txtNote.setText(task.getLeaveReason());
            // Each leave date is parsed as yyyy-MM-dd and shown twice, as month abbreviation with
            // day here and as weekday name with year in the line below.
            txtAppliedMonthFrom.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "MMM dd", task.getLeaveFrom()));
            txtAppliedDayFrom.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EEEE, yyyy", task.getLeaveFrom()));

            txtAppliedMonthTo.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "MMM dd", task.getLeaveTo()));
            txtAppliedDayTo.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EEEE, yyyy", task.getLeaveTo()));
            txtAppliedDate.setText("Requested on " + GeneralFunctions.getDateString("yyyy-MM-dd", "dd MMM, yyyy", task.getApplicationDate()));

        }catch (Exception e){}

        //Buttons
        View btnApprove = myFragmentView.findViewById(R.id.btnApprove);
        // The buttons are wired after binding, so they respond even if a binding step failed.
        btnApprove.setOnClickListener(this);
        View btnReject = myFragmentView.findViewById(R.id.btnReject);
        btnReject.setOnClickListener(this);

        // Forces the inflated view to fill its parent in both directions, whatever the container
        // would otherwise have given it.
        myFragmentView.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return myFragmentView;
    }

    @Override
    public void onClick(final View view) {
        // Any other id falls to default and does nothing.
        switch (view.getId()) {
            case R.id.btnApprove:

                AlertDialog.Builder builder;

                // Chk SDK and set Alert Dialog Theme material color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                } else {
                    builder = new AlertDialog.Builder(getActivity());
                }
                // Confirmation Dialog
                builder
                        .setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to approve the leave?")

                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            // The clicked button, captured as the final view parameter, is passed
                            // through as fragView for showLoader. The No button has a null
                            // listener, so it only closes the dialog.
                            public void onClick(DialogInterface dialog, int id) {
                                updateTask("A", view);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                break;

            case R.id.btnReject:

                AlertDialog.Builder builderReject;

                // Chk SDK and set Alert Dialog Theme material color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builderReject = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                } else {
                    builderReject = new AlertDialog.Builder(getActivity());
                }
                // Confirmation Dialog
                builderReject
                        .setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to reject the leave?")

                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Same flow as approve; only the confirmation message and the
                                // status code R differ.
                                updateTask("R", view);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                break;

            default:
                break;
        }
    }


    // Service call -- Volley approach
    // ======================================================================
    private void updateTask(final String status, final View fragView) {

        // Create Progress dialog instance
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A new dialog is built on every call, so a second submit replaces the field's
            // reference to the first.
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        // Any exception before the request is queued, such as getView() returning null, is
        // swallowed, so nothing is sent and no loader is shown.
        try {

            //FETCH VALUES FROM CONTROLS AND THEN PASS IT INTO WEB SERVICE CALL
            final String remarks = ((EditText)getView().findViewById(R.id.txtRemarks)).getText().toString();

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Connected to server. Response received successfully
                            try {

                                // Check if success response is received
                                String authResponse = GeneralFunctions.isAuthenticated(response);

                                Bundle bundle = new Bundle();
                                // Lower-casing makes the match case-insensitive, so SUCCESS and
                                // Success both take the success branch.
                                switch (authResponse.toLowerCase()) {

                                    case "success":

                                        // Hide loader
                                        GeneralFunctions.hideLoader(progressDialog);

                                        JSONObject mainObject = new JSONObject(response);
                                        // The cast fails with a ClassCastException, and get throws
                                        // a JSONException, when message is not a string or is
                                        // absent; the outer catch then skips the snackbar.
                                        String message = (String) mainObject.get("message");
                                        if (message.equalsIgnoreCase("success")) {
                                            GeneralFunctions.showSnackbar("Record saved successfully.", MyLeaveApprovalFragment.this.getView());
                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", MyLeaveApprovalFragment.this.getView());
                                        }
                                        break;

                                    case "failed":
                                        // Hide loader
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;

                                    case "unauthorized":

                                        // Hide loader
                                        GeneralFunctions.hideLoader(progressDialog);

                                        // Invalid user
                                        GeneralFunctions.showException(getView(), "INVALID_USER",getActivity());
                                        break;

                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                }

                            } catch (Exception e) {

                            }
                            // finish current fragment
                            if (getActivity() == null) {
                                return;
                            }
                            // This removal runs after every response the listener receives,
                            // whichever branch ran and even when parsing threw, so the screen
                            // closes on failed and unauthorized replies too.
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.remove(MyLeaveApprovalFragment.this);
                            fragmentTransaction.commit();
                            // Besides removing this fragment, the top back-stack entry is popped,
                            // so the screen it covered returns if this fragment was shown through
                            // the back stack.
                            fragmentManager.popBackStack();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // When no HTTP response exists, as on a timeout or lost connection,
                        // networkResponse is null and the no-internet message is shown.
                        NetworkResponse response = error.networkResponse;

                        // Hide loader
                        GeneralFunctions.hideLoader(progressDialog);
                        // The loader is hidden before this check, so it is gone on every path
                        // through this listener that gets past reading networkResponse.
                        if (response == null) {
                            GeneralFunctions.showException(getView(), getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // Volley hands over the raw body bytes, so they are decoded as UTF-8
                        // before the text is examined.
                        String apiResponse = new String(response.data, "utf-8");

                        // Here "failed" is treated as an invalid user, unlike the success listener
                        // where "failed" only hides the loader.
                        String status = GeneralFunctions.isAuthenticated(apiResponse);
                        // This local status shadows the updateTask parameter only inside this
                        // listener; getParams still sends the A or R code.
                        if(status.equalsIgnoreCase("failed")){
                            // Invalid user
                            GeneralFunctions.showException(getView(), "INVALID_USER",getActivity());
                            return;
                        }

                        String serverResponse = GeneralFunctions.getResponseStatus(apiResponse);
                        // Only codes listed in Config.EXCEPTTIONS are shown to the user,
                        // upper-cased; any other error body ends with just the loader hidden.
                        if(Config.EXCEPTTIONS.contains(serverResponse)){
                            // Exceptions found in the server response
                            GeneralFunctions.showException(getView(), serverResponse.toUpperCase(),getActivity());
                        }
                    }
                    catch (Exception ex){}
                }
            }){
                @Override
                public Map<String, String> getParams() {
                    // Volley calls this when it builds the POST body, not when the request is
                    // constructed, so the session values are read at send time.
                    Map<String, String> params = new HashMap<String, String>();

                    //Get session values for parameters
                    MySession session = new MySession(MyLeaveApprovalFragment.this.getActivity().getApplicationContext());

                    // userid carries the stored unique id unchanged, while paramN carries the
                    // SHA-2 hash of the value that aes_decrypt returns for it.
                    String unique_id = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String sha2Hash = "";
                    sha2Hash = GeneralFunctions.getSha2Hash(unique_id);
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    params.put("leave_register_id", task.getRegisterId());
                    // The status captured from onClick, A for approve or R for reject.
                    params.put("approval_status", status);
                    params.put("approver_reason", remarks);
                    params.put("paramN", sha2Hash);
                    params.put("version", "5");

                    return params;
                }
            };

            // Set timeout and add the request to queue
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request joins the shared queue from VolleySingleton, and its callbacks arrive on
            // the main thread.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

            // Show loader
            GeneralFunctions.showLoader(fragView, progressDialog, getActivity());
        }
        catch (Exception ex){
        }
    }
}
