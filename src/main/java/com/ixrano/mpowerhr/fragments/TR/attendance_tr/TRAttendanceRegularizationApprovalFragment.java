/*
 * Shows one attendance regularization request taken from the fragment arguments and lets the
 * approver adjust the in/out times and remarks, then approve or reject it. onCreateView binds the
 * Regularization, keeps registerId and the editable fields, and wires the clicks. onClick opens
 * the time pickers or a confirmation dialog, and the dialog's Yes button calls updateTask with an
 * action code. updateTask posts a form request through the shared Volley queue, and its handlers
 * hide the progressDialog field before reporting the outcome. onDestroyView dismisses that dialog
 * if a request is still pending when the view goes away.
 */
package com.ixrano.mpowerhr.fragments.TR.attendance_tr;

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
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.liveo.ui.RoundedImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Regularization;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class TRAttendanceRegularizationApprovalFragment extends Fragment implements View.OnClickListener{

    //Progress dialog
    public ProgressDialog progressDialog=null;

    /**
     * Assigned in onCreateView, written by the time pickers, and read by getParams when the
     * request body is built.
     */
    public EditText txtIntime;
    public EditText txtOutTime;
    /**
     * Copied from the bound Regularization in onCreateView and sent as register_id; it stays null
     * if binding failed before that point.
     */
    public String registerId;
    public Regularization regularizationTask =null;

    public EditText etRemarks;

    /**
     * The endpoint that receives every approve and reject POST from updateTask.
     */
    public static String WEB_SERVICE_URL = "https://m.service.example/index.php/api/smartApp/regularization_approval";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Dismissing here keeps a dialog that was shown by updateTask from outliving the view it was
     * shown over.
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

        if (context instanceof Activity) {

            Activity activity = (Activity) context;

        }
    }

    /**
     * Dispatches on the clicked view's id. Both pickers start at the current clock time in 24-hour
     * mode, not at the time already in the field.
     */
    @Override
    public void onClick(final View v) {

        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        // Launch Time Picker Dialog
        switch(v.getId()) {
            case R.id.txtInTime:
                TimePickerDialog timePickerDialog =  new TimePickerDialog(getActivity(),

                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute){

                                // The hour and minute are concatenated without padding, so picking
                                // 09:05 writes "9:5". This text is sent unchanged as in_time.
                                txtIntime.setText(hourOfDay + ":" + minute);

                            }
                        }, mHour, mMinute, true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
                break;
            case R.id.txtOutTime:
                TimePickerDialog timePickerDialog2 =  new TimePickerDialog(getActivity(),

                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute){

                                txtOutTime.setText(hourOfDay + ":" + minute);

                            }
                        }, mHour, mMinute, true);
                timePickerDialog2.setTitle("Select Time");
                timePickerDialog2.show();
                break;
            // The request only starts when Yes is tapped; No just closes the dialog. The clicked
            // view v is passed on as the anchor for the loader and the exception sheets.
            case R.id.btnApprove: {
                //Show confirmation pop up for approval then proceed
                AlertDialog.Builder alertDialog;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                } else {
                    alertDialog = new AlertDialog.Builder(getActivity());
                }

                alertDialog.setIcon(R.drawable.ic_checkbox_checked)
                .setTitle("Confirmation")
                .setMessage("Are you sure you want to approve?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // "A" is the action code posted for approval; the reject branch posts "R".
                        updateTask("A",v);
                    }
                })
                .setNegativeButton("No", null)
                .show();
                break;
            }
            case R.id.btnReject: {
                AlertDialog.Builder alertDialog;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                } else {
                    alertDialog = new AlertDialog.Builder(getActivity());
                }
                alertDialog.setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to reject?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                updateTask("R",v);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                break;
            }
        }

    }

    /**
     * Replaces progressDialog with a new dialog on each call, so the response handlers hide the
     * dialog belonging to this request. The loader is shown only after the request is queued;
     * Volley delivers callbacks on the main thread, so hideLoader cannot run before showLoader.
     */
    private void updateTask(final String action,final View view){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                // The status is lowercased, so "Success" and "SUCCESS" take the
                                // same branch. If isAuthenticated returned null, toLowerCase
                                // throws and the catch below shows the generic toast.
                                final String strStatus = GeneralFunctions.isAuthenticated(response);
                                switch (strStatus.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        //retrieve custom error(if any)
                                        String exceptionStatus = GeneralFunctions.getResponseStatus(response);
                                        // A status listed in Config.EXCEPTTIONS shows the alert
                                        // sheet and keeps the screen open. Any other status is
                                        // shown as a toast and the screen is popped with
                                        // onBackPressed.
                                        if(Config.EXCEPTTIONS.contains(exceptionStatus)) {
                                            //show generic alert sheet
                                            GeneralFunctions.showException(view, exceptionStatus.toUpperCase(), getActivity());
                                        }else{
                                            Toast.makeText(getActivity(),exceptionStatus,Toast.LENGTH_SHORT).show();
                                            getActivity().onBackPressed();
                                        }
                                        break;
                                    case "unauthorized" :
                                        //invalid user session
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;

                                    // On a failed status the server's status text is shown in an
                                    // alert and the screen stays open, so the approver can retry.
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String exceptionStatus1 = GeneralFunctions.getResponseStatus(response);

                                        GeneralFunctions.showAlert(getActivity(),exceptionStatus1);//in case of failure
                                        break;
                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
                                        Toast.makeText(getActivity(),"Unable to process the request",Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (Exception e) {
                                GeneralFunctions.hideLoader(progressDialog);
                                Toast.makeText(getActivity(),"Unable to process the request",Toast.LENGTH_SHORT).show();
                            }


                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // The loader is hidden first, so it goes away even if reading the error body
                    // throws.
                    GeneralFunctions.hideLoader(progressDialog);
                    try {
                        // networkResponse is null for errors that produced no HTTP response, such
                        // as a timeout. In that case this line throws and the catch shows the
                        // generic toast.
                        String responseCode = new String(volleyError.networkResponse.data, "utf-8");
                        String strStatus = GeneralFunctions.isAuthenticated(responseCode);
                        // An invalid user ends the handling, so one error body cannot show both the
                        // invalid-user sheet and an exception sheet.
                        if (strStatus.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                            return;
                        }

                        String exceptionStatus = GeneralFunctions.getResponseStatus(responseCode);
                        // A status outside Config.EXCEPTTIONS ends here without any message.
                        if(Config.EXCEPTTIONS.contains(exceptionStatus))
                            GeneralFunctions.showException(getView(), exceptionStatus.toUpperCase(), getActivity());
                    } catch (Exception e) {
                        Toast.makeText(getActivity(),"Unable to process the request",Toast.LENGTH_SHORT).show();
                    }
                }
            }) {
                // Volley calls this when it builds the request body, so the times and remarks are
                // read at that moment rather than when Yes was tapped.
                @Override
                public Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();

                    MySession session = new MySession(getActivity().getApplicationContext());

                        // paramN carries the SHA-2 hash of the decrypted unique id, while userid
                        // sends the stored value unchanged.
                        String strParam = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
                        //Set post params
                        params.put("userid", session.getUniqueId());
                        params.put("username", session.getUserName());
                        params.put("passwd", session.getPassword());
                        params.put("expirydate", session.getPasswordExpiryDate());
                        params.put("register_id", registerId);
                        params.put("action", action);
                    // Times are sent as they are currently displayed, either the original values
                    // from onCreateView or the unpadded picker output. The reason is trimmed of
                    // surrounding whitespace.
                    params.put("in_time", txtIntime.getText().toString());
                    params.put("out_time", txtOutTime.getText().toString());
                    params.put("reason",etRemarks.getText().toString().trim());
                        params.put("paramN", strParam);
                        params.put("platform", "ANDROID");
                        params.put("version", "5");

                    return params;
                }
            };
            // The timeout is 30 seconds with zero retries, so Volley makes one attempt per tap and
            // does not resend the POST after a timeout.
            int socketTimeout = 30000;//30 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            myReq.setRetryPolicy(policy);

            //Add Task to queue
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(myReq);

            //start loader
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        }catch (Exception ex) {
        }

    }

    /**
     * Fills the screen from the Regularization in the arguments. If anything throws while binding,
     * the fields after that point are left as inflated; the action buttons are wired regardless.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The activity title is reset each time the view is created.
        getActivity().setTitle(getResources().getString(R.string.strAttend));

        View result = inflater.inflate(R.layout.fragment_t_r_attendance_regularization_approval,container,false);
        Bundle bundle = getArguments();

        try {
            TextView txtName = (TextView) result.findViewById(R.id.txtName),
                    txtDesignation = (TextView) result.findViewById(R.id.txtDesignation),
                    txtAppliedMonthFrom = (TextView) result.findViewById(R.id.txtAppliedMonthFrom),
                    txtAppliedDayFrom = (TextView) result.findViewById(R.id.txtAppliedDayFrom),
                    txtAppliedMonthTo = (TextView) result.findViewById(R.id.txtAppliedMonthTo),
                    txtAppliedDayTo = (TextView) result.findViewById(R.id.txtAppliedDayTo);
            ImageView userPhoto = (RoundedImageView) result.findViewById(R.id.userPhoto);

            TextView txtInDate = (TextView) result.findViewById(R.id.txtInDate),
                    txtOutDate = (TextView) result.findViewById(R.id.txtOutDate);

            txtIntime = (EditText)result.findViewById(R.id.txtInTime);
            txtOutTime = (EditText)result.findViewById(R.id.txtOutTime);
            etRemarks = (EditText)result.findViewById(R.id.etRemarks);

            TextView txtAppliedDate = (TextView) result.findViewById(R.id.txtAppliedDate);
            TextView txtNote = (TextView) result.findViewById(R.id.txtNote);


            // Expects a Regularization under "regularizationTask". With no arguments, or no such
            // entry, a NullPointerException is thrown here and caught, leaving registerId null.
            regularizationTask = (Regularization) bundle.getSerializable("regularizationTask");
            txtName.setText(regularizationTask.getFirst_name());
            txtDesignation.setText(regularizationTask.getEcode());
            registerId = regularizationTask.getRegister_id();

            // Both a null value and the literal string "null" count as no photo and show the
            // placeholder. Otherwise the Base64 text is decoded to a bitmap.
            if(regularizationTask.getProfileImage()!=null && !regularizationTask.getProfileImage().equals("null")) {
                byte[] decodedString = Base64.decode(regularizationTask.getProfileImage().getBytes(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                userPhoto.setImageBitmap(decodedByte);
            }else{
                userPhoto.setImageResource(R.drawable.ic_dummy);
            }

            txtIntime.setOnClickListener(this);
            txtOutTime.setOnClickListener(this);

            // The header shows each time passed through stipEndOfString with ":00", and each date
            // reformatted from yyyy-MM-dd to the "EE, dd MMM yyyy" pattern.
            txtAppliedMonthFrom.setText(GeneralFunctions.stipEndOfString(regularizationTask.getIn_time(),":00"));
            txtAppliedDayFrom.setText(GeneralFunctions.getDateString("yyyy-MM-dd","EE, dd MMM yyyy", regularizationTask.getIn_date()));

            txtAppliedMonthTo.setText(GeneralFunctions.stipEndOfString(regularizationTask.getOut_time(),":00"));
            txtAppliedDayTo.setText(GeneralFunctions.getDateString("yyyy-MM-dd","EE, dd MMM yyyy", regularizationTask.getOut_date()));

            txtAppliedDate.setText("Requested on "+GeneralFunctions.getDateString("yyyy-MM-dd","dd MMM, yyyy",regularizationTask.getApplication_date()));
            txtInDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd","dd, MMM yyyy",regularizationTask.getIn_date()));
            txtOutDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd","dd, MMM yyyy",regularizationTask.getOut_date()));

            // The editable fields are preset with the requested times, so an approver who picks
            // nothing sends the original values back.
            txtIntime.setText(regularizationTask.getIn_time());
            txtOutTime.setText(regularizationTask.getOut_time());
            txtNote.setText(regularizationTask.getRemarks());

        }catch(Exception e){

        }
        // The buttons are wired after binding, so they respond even if a binding step failed.
        result.findViewById(R.id.btnApprove).setOnClickListener(this);
        result.findViewById(R.id.btnReject).setOnClickListener(this);
        // setting layout height to take max space
        result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        return result;
    }
}
