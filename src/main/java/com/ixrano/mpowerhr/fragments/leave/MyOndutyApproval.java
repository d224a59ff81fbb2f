/*
 * Shows one on-duty request, passed in the fragment arguments as a serialized Onduty under
 * "ondutyTask", and lets the approver approve or reject it with a remark. onCreateView fills the
 * screen and stores ondutyTask and txtRemarks in fields. onClick then checks the remark, asks for
 * confirmation and calls updateTask with "A" or "R". updateTask posts that decision, with the
 * session's credentials, to WEB_SERVICE_URL through the shared Volley queue and shows a progress
 * dialog until a reply or an error arrives. onCreateView must have run before any click, because
 * updateTask reads both fields.
 */
package com.ixrano.mpowerhr.fragments.leave;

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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Onduty;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Both buttons share this fragment as their click listener, so onClick tells them apart by view
 * id. ondutyTask, txtRemarks and progressDialog are the state shared between view setup, the click
 * flow and the network callbacks.
 */
public class MyOndutyApproval extends Fragment implements  View.OnClickListener {

    /**
     * Set in onCreateView from the request's in and out times; no other method here reads them.
     */
    public TextView  txtIntime;
    public TextView txtOutTime;

    /**
     * Read by validateFields to check that a remark was entered, and by updateTask to take the
     * text that is sent.
     */
    public EditText txtRemarks;

    public String registerId;

    /**
     * Replaced with a new dialog on each updateTask call; onDestroyView dismisses it if it is
     * still showing.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Every approve or reject request is posted to this address.
     */
    public static String WEB_SERVICE_URL="https://m.mobilehr.example/index.php/api/OndutygeneralApp/on_duty_approve";

    /**
     * Stays null until onCreateView reads it from the arguments; getParams sends its application
     * id as key_id.
     */
    public Onduty ondutyTask = null;

    /**
     * The action is "A" for approve or "R" for reject, as passed by onClick, and the view is
     * handed to showLoader. Any exception thrown while the request is built or queued is caught
     * below, and nothing is then shown to the user.
     */
    private void updateTask(final String action,final View view) {

        // The themed dialog constructor is used only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());

        }
        try {
            // The remark is read once, here, into a final local, so text edited after the user
            // confirms does not change what getParams sends.
            final String remarks = txtRemarks.getText().toString();
            StringRequest request = new StringRequest(Request.Method.POST,
                    WEB_SERVICE_URL,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                // isAuthenticated returns a status word that is lower-cased for
                                // the switch; any value other than the three cases falls through
                                // with no message shown.
                                String result = GeneralFunctions.isAuthenticated(response);
                                Bundle bundle = new Bundle();

                                switch (result.toLowerCase()) {
                                    case "success":
                                       GeneralFunctions.hideLoader(progressDialog);
                                       // The server's "message" field is cast to String; if the
                                       // cast fails or the field is missing, the exception goes to
                                       // the catch below and the save-problem snackbar is shown.
                                       String message = (String) new JSONObject(response).get("message");

                                      if(message.equalsIgnoreCase("success")) {

                                          GeneralFunctions.showSnackbar("Record updated successfully.", getView());
                                      }else {
                                          GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                      }

                                        break;
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                        break;
                                }
                            } catch (Exception ex) {
                                GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                            }
                            // Hides the loader for the paths that did not hide it already:
                            // statuses outside the switch and the catch.
                            GeneralFunctions.hideLoader(progressDialog);
                            // This runs after every reply that reaches this listener, including
                            // ones whose parsing threw, which the catch above tells the user of. The
                            // fragment is removed and then the back stack is popped.
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction tran = fragmentManager.beginTransaction();
                            tran.remove(MyOndutyApproval.this);
                            tran.commit();
                            fragmentManager.popBackStack();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Stays null unless the error carries response bytes to decode.
                            String json = null;
                            try {
                                // When no reply arrived, networkResponse is null and the
                                // no-internet message is shown.
                                NetworkResponse response = error.networkResponse;

                                // The loader is hidden before any branch, so each of the early
                                // returns below leaves it closed.
                                GeneralFunctions.hideLoader(progressDialog);
                                if (response == null) {
                                    GeneralFunctions.showException(getView(), getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // Error bodies are decoded as UTF-8 before the same auth check the
                                // success path uses.
                                json  = new String(response.data, "utf-8");
                                // An auth failure ends the handling, so only one of it and a
                                // listed exception status can show a message for the same reply.
                                String status = GeneralFunctions.isAuthenticated(json);
                                if (status.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                    return;
                                }
                                // Only status words listed in Config.EXCEPTTIONS produce a
                                // message. Unlike the success path, an error never removes this
                                // fragment, so the approver stays on the details screen.
                                status = GeneralFunctions.getResponseStatus(json);
                                if(Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(getView(), status.toUpperCase(), getActivity());
                                }
                            }catch(Exception ex) {

                            }


                        }
                    }
            ) {
                // Volley calls this when it builds the POST body, so the session values are read
                // at send time, not when the request is created.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    // userid is sent in the form the session stores it, while paramN carries the
                    // SHA-2 hash of the decrypted value.
                    String uniqueid = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String param_n = GeneralFunctions.getSha2Hash(uniqueid);
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    params.put("key_id", ondutyTask.getApplicationId());
                    params.put("action", action);
                    params.put("remarks", remarks);
                    params.put("paramN", param_n);
                    // The version field is a fixed "5" on every request.
                    params.put("version", "5");
                    return params;
                }
            };
            // With a 30000 ms timeout and a retry count of 0, the request is sent only once, and
            // the backoff multiplier never comes into play.
            int socketTimeout = 30000;//30 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // Volley delivers responses on the main thread, and this method runs there, so a reply
            // cannot be handled before the loader is shown.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        }catch(Exception ex) {

        }
    }



    /**
     * Returns false, after showing an alert and a red border, when the remark is empty. The border
     * is reset to grey first, so an earlier error mark clears once text is entered. Only length is
     * checked, so a remark made only of spaces passes.
     */
    private boolean validateFields() {

        boolean noErrorFlag = true;

        txtRemarks.setBackgroundResource(R.drawable.grey_border);
        if(txtRemarks.getText().length()==0) {
            txtRemarks.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the remarks");
            noErrorFlag = false;
        }



        return noErrorFlag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Dismissing the dialog here keeps it from outliving the view when the screen is left while a
     * request is still pending.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity;

        if (context instanceof Activity){
            activity=(Activity) context;
        }
    }

    /**
     * Approve and reject follow the same steps: validate the remark, confirm in a dialog, then
     * call updateTask. They differ only in the dialog text and in the action code sent. "No" has a
     * null listener, so it only closes the dialog.
     */
    @Override
    public void onClick(final View view) {

        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);


        int viewID = view.getId();
        AlertDialog.Builder builder ;
        switch (viewID) {

            case R.id.btnApprove:
                    if (validateFields()) {
                        // The themed builder is used only on API 21 and above, as in updateTask.
                        if (Build.VERSION.SDK_INT >= 21) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to approve?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Runs only after the user taps "Yes"; the clicked button
                                        // is passed on as the loader's view.
                                        updateTask("A",view);
                                    }
                                })
                                .setNegativeButton("No", null).show();
                    }
                break;
            case R.id.btnReject:
                if (validateFields()) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                    } else {
                        builder = new AlertDialog.Builder(getActivity());
                    }
                    builder.setIcon(R.drawable.ic_checkbox_checked)
                            .setTitle("Confirmation")
                            .setMessage("Are you sure you want to reject?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The reject path sends "R" as its action code, where approve
                                    // sends "A".
                                    updateTask("R",view);
                                }
                            })
                            .setNegativeButton("No", null).show();
                }
                break;

        }
    }

    /**
     * All view lookups and filling sit in one try. If the arguments are missing or any getter
     * throws, filling stops at that point, the rest of the views keep their layout defaults, and
     * the view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("On Duty details");
        Context ctx = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_onduty_approval_details, container, false);

        Bundle bundle = getArguments();

        try {
            TextView txtName = (TextView) view.findViewById(R.id.txtName);
            TextView txtDesignation = (TextView) view.findViewById(R.id.txtDesignation);

            TextView fromMonth = (TextView) view.findViewById(R.id.txtAppliedMonthFrom);
            TextView fromDay = (TextView) view.findViewById(R.id.txtAppliedDayFrom);
            TextView toMonth = (TextView) view.findViewById(R.id.txtAppliedMonthTo);
            TextView toDay = (TextView) view.findViewById(R.id.txtAppliedDayTo);

            ImageView userPhoto = (RoundedImageView) view.findViewById(R.id.userPhoto);

            TextView txtInDate = (TextView) view.findViewById(R.id.txtInDate);
            TextView txtOutDate = (TextView) view.findViewById(R.id.txtOutDate);
            txtIntime = (TextView) view.findViewById(R.id.txtInTime);
            txtOutTime = (TextView) view.findViewById(R.id.txtOutTime);
            TextView txtPurpose = (TextView) view.findViewById(R.id.txtPurpose);
            TextView txtNote = (TextView) view.findViewById(R.id.txtNote);
            TextView txtReason = (TextView) view.findViewById(R.id.txtReason);

            TextView txtHoursWorked = (TextView) view.findViewById(R.id.txtHoursWorked);

            TextView txtReasonLable = (TextView) view.findViewById(R.id.txtReasonLabel);
            View lineReason = view.findViewById(R.id.lineReason);

            TextView txtStatus = (TextView) view.findViewById(R.id.txtStatus);

            txtRemarks = (EditText) view.findViewById(R.id.txtRemarks);

            view.findViewById(R.id.btnApprove).setOnClickListener(this);
            view.findViewById(R.id.btnReject).setOnClickListener(this);

            // The arguments must hold an Onduty under the key "ondutyTask"; without it, bundle or
            // ondutyTask is null and the catch below ends the filling.
            ondutyTask = (Onduty) bundle.getSerializable("ondutyTask");
            String userName =  ondutyTask.getName();
            String userIamge = ondutyTask.getProfileImage();

            ImageView userImage = (RoundedImageView) view.findViewById(R.id.userPhoto);
            // An empty image string shows the placeholder drawable. Otherwise the string is
            // Base64-decoded to a bitmap, and decodeByteArray returns null for bytes that are not
            // an image, which leaves the photo empty.
            if(userIamge.length()>0) {
                byte[] decodedString = Base64.decode(userIamge.getBytes(), Base64.DEFAULT);
                Bitmap bm1 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                userImage.setImageBitmap(bm1);
            }else {
                userImage.setImageResource(R.drawable.ic_dummy);
            }
            String employeeId = ondutyTask.getEcode();



            // The name, photo and employee id are the applicant's, from ondutyTask.
            txtName.setText(userName);
            // The designation field is filled with the applicant's employee id.
            txtDesignation.setText(employeeId);


            // Start and end dates arrive as yyyy-MM-dd and are shown as weekday, day, short month
            // and year.
            txtInDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", ondutyTask.getStartDate()));
            txtOutDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", ondutyTask.getEndDate()));
            txtIntime.setText(ondutyTask.getInTime());
            txtOutTime.setText(ondutyTask.getOutTime());
            txtPurpose.setText(ondutyTask.getPurpose());
            txtNote.setText(ondutyTask.getClient());

            // The fields named for months hold the in and out times, while those named for days
            // hold the formatted dates.
            fromMonth.setText(ondutyTask.getInTime()) ;
            toMonth.setText(ondutyTask.getOutTime()) ;
            toDay.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", ondutyTask.getEndDate()));
            fromDay.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", ondutyTask.getStartDate()));
            // A worked-hours value of 8, for example, is shown as "Worked hours: 8 Hrs.".
            txtHoursWorked.setText("Worked hours: "+ondutyTask.getWorkedHours()+" Hrs.");

            String status = ondutyTask.getStatus();
            // "R" shows Rejected and "A" shows Approved; "Z" and any other code show Applied. A
            // null status makes the string switch throw, and the catch then leaves the status text
            // unset.
            switch (status) {
                case "R":
                    txtStatus.setText("Rejected");
                    break;
                case "Z":
                    txtStatus.setText("Applied");
                    break;
                case "A":
                    txtStatus.setText("Approved");
                    break;
                default:
                    txtStatus.setText("Applied");

            }


        }catch(Exception ex) {

        }

        // inflate was called with attachToRoot false, so the root gets explicit match-parent
        // layout params here before it is returned.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
