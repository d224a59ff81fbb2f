/*
 * Shows one attendance regularization request taken from the fragment arguments and lets the
 * approver edit the in and out times, add remarks, and approve or reject it. onCreateView binds
 * the Regularization to the views and stores its register id and the two time fields in fields.
 * onClick opens time pickers or a Yes/No confirmation, and a Yes calls updateTask with an action
 * code. updateTask posts the session credentials, register id, action, times and remarks through
 * Volley and shows a progress dialog. Any HTTP success response is reported, then the fragment is
 * removed and the back stack popped; onCreateView must have run first, since updateTask and
 * getParams read the fields it sets.
 */
package com.ixrano.mpowerhr.fragments.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.widget.TextView;
import android.widget.TimePicker;

import br.liveo.ui.RoundedImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Regularization;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AttendanceRegularizationApproval extends Fragment implements View.OnClickListener {


    /**
     * Every approve and reject request is posted to this address.
     */
    public static String WEB_SERVICE_URL = "https://m.hrportal.example/index.php/api/smartApp/regularization_approval";

    /*Controls*/
    public EditText txtIntime, txtOutTime;
    /**
     * Set from the Regularization in onCreateView and sent as register_id; it stays null if
     * binding failed before that step.
     */
    public String registerId;


    /**
     * A new dialog is created on each updateTask call, so this always refers to the latest one;
     * onDestroyView dismisses it if it is still showing.
     */
    public ProgressDialog progressDialog = null;


    /**
     * Holds the request read from the arguments; in this class only onCreateView reads it.
     */
    public Regularization regularizationTask = null;

    /**
     * The approve confirmation calls this with "A" and the reject confirmation with "R"; view is
     * passed on only to the loader.
     */
    private void updateTask(final String action, final View view) {

        // Uses the themed dialog on API 21 and later and the default one otherwise, the same split
        // the confirmation dialogs use.
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {

            // Remarks are read now, when the confirmation is accepted, but the times are read
            // later in getParams when Volley builds the body. If getView() is null here, the
            // exception goes to the outer catch and no request is queued.
            final String remarks = ((EditText) getView().findViewById(R.id.txtRemarks)).getText().toString();

            final StringRequest updateTaskRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // isAuthenticated reduces the response body to a status word, and
                                // the switch below branches on it.
                                String temp = GeneralFunctions.isAuthenticated(response);
                                Bundle bundle = new Bundle();
                                // Any status other than "failed", "success" and "unauthorized",
                                // as for an unparsable body, gets the save error. The fragment is
                                // closed below in every case.
                                switch (temp.toLowerCase()) {
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showAlert(getActivity(), GeneralFunctions.getResponseStatus(response));
                                        break;
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // Even with a success status, the message field decides
                                        // which snackbar appears; a missing message key makes
                                        // JSONObject.get throw, which leads to the catch below.
                                        JSONObject jsonResponse = new JSONObject(response);
                                        String msg = (String) jsonResponse.get("message");
                                        if(msg.equalsIgnoreCase("success")){
                                            GeneralFunctions.showSnackbar("Record updated successfully.", getView());
                                        }else{
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                        break;
                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        break;
                                }

                            } catch (Exception e) {
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                            }

                            // The fragment may already be detached when the response arrives, and
                            // without this check getActivity() would be null on the next line.
                            if (getActivity() == null) {
                                return;
                            }
                            // The fragment is removed and the back stack popped after every
                            // handled response, successful or not, which returns to the previous
                            // screen.
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.remove(AttendanceRegularizationApproval.this);
                            ft.commit();
                            fm.popBackStack();


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // The loader is hidden before the response body is read. If there is no
                        // networkResponse, for example on a timeout, the no-internet message is
                        // shown instead.
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(getView(), getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 to read the server's status and
                        // message.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        String temp = GeneralFunctions.isAuthenticated(responseBody);
                        // A "failed" status skips the next check. A second exception message
                        // therefore cannot be shown for the same error.
                        if (temp.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                            return;
                        }
                        String message = GeneralFunctions.getResponseStatus(responseBody);
                        // Only messages listed in Config.EXCEPTTIONS are shown; for any other
                        // message the only feedback is the hidden loader. This listener does not
                        // close the fragment, so the approver stays on the screen and can try
                        // again.
                        if (Config.EXCEPTTIONS.contains(message)) {
                            GeneralFunctions.showException(getView(), message.toUpperCase(), getActivity());
                        }


                    } catch (Exception e) {

                    }
                }
            }) {
                // Volley calls this when it builds the POST body, so the time fields are read at
                // send time. Each request carries the session's stored unique id, user name,
                // password and expiry date. It also sends a SHA-2 hash of the decrypted unique id
                // as paramN.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();

                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    String plainUniqueID = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
                    String hashedUniqueID = GeneralFunctions.getSha2Hash(plainUniqueID);
                    map.put("userid", mySession.getUniqueId());
                    map.put("username", mySession.getUserName());
                    map.put("passwd", mySession.getPassword());
                    map.put("expirydate", mySession.getPasswordExpiryDate());
                    map.put("register_id",registerId);
                    map.put("action",action);
                    map.put("in_time", txtIntime.getText().toString());
                    map.put("out_time", txtOutTime.getText().toString());
                    map.put("remarks", remarks);
                    map.put("paramN", hashedUniqueID);
                    map.put("platform", "ANDROID");
                    map.put("version", "5");

                    return map;
                }

            };
            // Sets a 30-second timeout with zero retries, so a POST that times out is not sent
            // again and the error listener runs once.
            updateTaskRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(updateTaskRequest);
            // The loader is shown after the request is queued, and both listeners hide it.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception Ex) {
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here stops a dialog that is still waiting on a response from outliving the
        // fragment's view.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, and all
     * data comes through the arguments instead.
     */
    public AttendanceRegularizationApproval() {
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
        /*Current time as the pickers' default*/
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        // Both buttons ask for confirmation first. The clicked view is captured so updateTask can
        // pass it to the loader.
        switch (view.getId()) {

            case R.id.btnApprove: {
                AlertDialog.Builder alertDialogBuilder;
                if (Build.VERSION.SDK_INT >= 21) {
                    alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(getActivity());
                }
                alertDialogBuilder.setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to approve?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                updateTask("A", view);

                            }
                        })
                        .setNegativeButton("No", null)
                        .show();

                break;
            }
            case R.id.btnReject: {
                AlertDialog.Builder alertDialogBuilder;
                if (Build.VERSION.SDK_INT >= 21) {
                    alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(getActivity());
                }
                alertDialogBuilder.setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to reject?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                updateTask("R", view);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                break;
            }
            case R.id.txtInTime: {
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Hours and minutes are joined without zero padding, so picking 09:05
                        // stores "9:5", and that text is what getParams sends as in_time.
                        txtIntime.setText(selectedHour + ":" + selectedMinute);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
                break;
            }

            case R.id.txtOutTime: {
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Works the same as the in-time picker, but the result goes to the
                        // out-time field and is sent as out_time.
                        txtOutTime.setText(selectedHour + ":" + selectedMinute);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
                break;
            }


        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The activity title is set again each time this view is created.
        getActivity().setTitle(getResources().getString(R.string.strAttend));

        View rootView;

        Context context = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_attnedance_approval_details, container, false);
        Bundle args = getArguments();


        try {

            TextView txtName = (TextView) rootView.findViewById(R.id.txtName);
            TextView txtDesignation = (TextView) rootView.findViewById(R.id.txtDesignation);
            TextView txtAppliedMonthFrom = (TextView) rootView.findViewById(R.id.txtAppliedMonthFrom);
            TextView txtAppliedDayFrom = (TextView) rootView.findViewById(R.id.txtAppliedDayFrom);
            TextView txtAppliedMonthTo = (TextView) rootView.findViewById(R.id.txtAppliedMonthTo);
            TextView txtAppliedDayTo = (TextView) rootView.findViewById(R.id.txtAppliedDayTo);
            RoundedImageView roundedImageView = (RoundedImageView) rootView.findViewById(R.id.userPhoto);

            TextView txtInDate = (TextView) rootView.findViewById(R.id.txtInDate);
            TextView txtOutDate = (TextView) rootView.findViewById(R.id.txtOutDate);
            txtIntime = (EditText) rootView.findViewById(R.id.txtInTime);
            txtOutTime = (EditText) rootView.findViewById(R.id.txtOutTime);

                TextView txtAppliedDate = (TextView) rootView.findViewById(R.id.txtAppliedDate);
                TextView txtNote = (TextView) rootView.findViewById(R.id.txtNote);

                // The arguments must hold a Serializable Regularization under
                // "regularizationTask". If they don't, the exception is caught, the rest of setup
                // is skipped, and the time fields never get click listeners. The buttons are wired
                // after the try.
                regularizationTask = (Regularization) args.getSerializable("regularizationTask");
                txtName.setText(regularizationTask.getFirst_name());
                txtDesignation.setText(regularizationTask.getEcode());
                registerId = regularizationTask.getRegister_id();

                /*Set Profile Image*/
                if(regularizationTask.getProfileImage()!=null && !regularizationTask.getProfileImage().equals("null")){
                    // The stored image is decoded as Base64 text. Bad Base64 throws into the catch
                    // below, and decodeByteArray returns null for bytes that are not an image,
                    // which leaves the view without a bitmap.
                    byte[] decodedString = Base64.decode(regularizationTask.getProfileImage().getBytes(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    roundedImageView.setImageBitmap(decodedByte);
                }else{
                    roundedImageView.setImageResource(R.drawable.ic_dummy);
                }
                txtIntime.setOnClickListener(this);
                txtOutTime.setOnClickListener(this);

                // Header times come from the stored times through stipEndOfString, while the
                // editable fields further down get them unchanged.
                txtAppliedMonthFrom.setText(GeneralFunctions.stipEndOfString(regularizationTask.getIn_time(), ":00"));
                // Dates arrive as yyyy-MM-dd and are reformatted with a weekday for the header.
                txtAppliedDayFrom.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", regularizationTask.getIn_date()));

                /*Out time*/
                txtAppliedMonthTo.setText(GeneralFunctions.stipEndOfString(regularizationTask.getOut_time(), ":00"));
                txtAppliedDayTo.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", regularizationTask.getOut_date()));
                txtAppliedDate.setText("Requested on " + GeneralFunctions.getDateString("yyyy-MM-dd", "dd MMM, yyyy", regularizationTask.getApplication_date()));

                // The same dates appear here in a shorter day, month, year form for the detail
                // rows.
                txtInDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", regularizationTask.getIn_date()));
                txtOutDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", regularizationTask.getOut_date()));

                // The fields are prefilled with the requested times, so approving without picking
                // new times sends those times back as in_time and out_time.
                txtIntime.setText(regularizationTask.getIn_time());
                txtOutTime.setText(regularizationTask.getOut_time());
                txtNote.setText(regularizationTask.getRemarks());

        } catch (Exception Ex) {
        }
        // The buttons are wired after binding, so they respond even if a binding step failed.
        rootView.findViewById(R.id.btnApprove).setOnClickListener(this);
        rootView.findViewById(R.id.btnReject).setOnClickListener(this);
        // -1 is MATCH_PARENT, so the root view fills its parent in both directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        return rootView;
    }


}
