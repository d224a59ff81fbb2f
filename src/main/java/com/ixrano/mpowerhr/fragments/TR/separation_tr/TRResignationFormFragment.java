/*
 * Loads an employee's resignation record from the server, fills the form with it, and then either
 * lets the employee submit it, lets them withdraw it, or shows it read-only. onCreateView binds
 * the views and starts loadResignationDetails, whose response chooses the mode through
 * resignSubmitStatus and resignWithdrawStatus. Picking either date or a reason calls
 * getNoticePeriodShortfallDetails once both dates are filled and the reason text is not "Select".
 * Attachments come from a chooser through onActivityResult: images go through the crop view into
 * imgScreenshot and PDFs go into encodeFile, both as Base64. submitResignation sends whichever one
 * attachmentTypeSelected names. Every request replaces the shared progressDialog field before it
 * is queued.
 */
package com.ixrano.mpowerhr.fragments.TR.separation_tr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.ixrano.mpowerhr.fragments.epsf.FileUtil;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.GeneralList;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Resignation;
import com.ixrano.mpowerhr.utils.GeneralFunctions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the date fields, the bottom buttons and the attachment viewer
 * buttons, and as the item listener for the reason spinner. The anonymous listeners set up in
 * onCreateView and showCroppedImage cover the rest of the views.
 */
public class TRResignationFormFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    //TextView Labels
    private TextView txtResignationDate, txtNoticePeriodShortfallDays, txtNoticePeriodShortfallAmount, txtRecommendedLastWorkingDay,
            txtNoticePeriodServed, txtCurrentBuilding;

    //EditText Fields
    private EditText etActualResignationDate, etPersonalEmail, etPersonalMobile, etAlternateNumber, etCommunicationAddress,
            etFloor, etWorkStation, etRequestedLastWorking, etResignationRemarks;

    //Image Views
    private ImageView ivViewAttachment, ivViewAttachmentButton, ivAttach, ivQueryAttachment,
            ivNoticePeriodShortfallInfo;

    //Layout
    private LinearLayout layoutShortfallDetails, layoutResignationForm, layoutResignationFormHeader, layoutBottomButtons,
            layoutViewAttachment;

    //Spinner
    private Spinner spinnerResignationReason;

    //Button
    private Button btnSubmit;
    /**
     * Closes the full-screen attachment preview and brings the form back; handled in onClick.
     */
    private ImageButton ibViewAttachmentCancel;

    //Strings
    private String separationResignationId = "";
    /**
     * Each is set to "N" only by loadResignationDetails. resignSubmitStatus marks submit mode and
     * resignWithdrawStatus marks withdraw mode, and both stay empty in the fully read-only mode.
     * onClick checks resignSubmitStatus first, so submit wins if both are "N".
     */
    private String resignSubmitStatus = "", resignWithdrawStatus = "";
    /**
     * The first three are filled only in the two locked modes, from the attachment stored on the
     * server, and the viewer branch of onClick reads them. shortfallInfo is filled only in submit
     * mode and is passed to the shortfall info fragment.
     */
    private String docType="",attachmentFileName="", attachmentString="", shortfallInfo = "";

    //View
    private View rootView;

    //Service URLs
    private static String SHORTFALL_RESIGNATION_SERVICE_URL = "https://m.service.example/index.php/api/SeparationTR/get_np_shortfall";
    /**
     * Together with the shortfall URL above, these are the endpoints for the shortfall, submit and
     * withdraw requests. loadResignationDetails builds its own URL locally.
     */
    private static String SUBMIT_RESIGNATION_SERVICE_URL = "https://m.service.example/index.php/api/SeparationTR/separation_submit";
    private static String WITHDRAW_RESIGNATION_SERVICE_URL = "https://m.service.example/index.php/api/SeparationTR/separation_withdraw";

    //Spinner related fields
    private List<DropdownList> reasonList = new ArrayList<DropdownList>();
    /**
     * Scratch holder that populateReasonForResignation overwrites for each reason row. Only
     * reasonList keeps the items.
     */
    private DropdownList reasonItem = new DropdownList();
    /**
     * Must stay in the same order as the spinner adapter, because onItemSelected reads from this
     * list using the spinner position.
     */
    private ArrayList<GeneralList> resignationReasonArrayList = new ArrayList<>();

    /**
     * Sent as reason_id in the shortfall and submit requests. It stays empty until the spinner
     * reports a selection.
     */
    private String selectedReasonId="";
    /**
     * Compared with "Select" before each shortfall request. An empty value, before any selection
     * is reported, does not block the request.
     */
    private String selectedReasonText="";

    //Drop down value selection count
    private int spinnerSelectionCount = 0;

    //Progress Dialog
    private  ProgressDialog progressDialog=null;

    //Radio button related fields
    private RadioGroup rgAttachmentType;
    /**
     * Both are disabled in the two locked modes, so the attachment type can change only in submit
     * mode.
     */
    private RadioButton rbAttachmentImage, rbAttachmentPdf;

    //Image Attachment fields
    private RelativeLayout idImagePicker;
    /**
     * Bound in showCroppedImage rather than onCreateView, so it is null until the first image has
     * been picked.
     */
    CropImageView mCropImageView;
    /**
     * Holds a picked image URI while the storage permission request is pending, so
     * onRequestPermissionsResult can resume cropping with it.
     */
    private Uri mCropImageUri;
    /**
     * imgScreenshot holds the cropped JPEG and encodeFile holds the picked PDF, both Base64.
     * Choosing one attachment type clears the other's string.
     */
    private String imgScreenshot="", encodeFile="";
    /**
     * "image", "file" or empty. submitResignation treats any value other than "image" as a PDF,
     * including the empty value when nothing was picked.
     */
    private String attachmentTypeSelected = "";

    /**
     * Binds every view, starts the record fetch when the network is up, and wires the listeners.
     * All of this runs in one try block, so an exception skips the rest of the setup and the view
     * is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(getResources().getString(R.string.resignation_details));

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_resignation_form, container, false);

        try {

            //Layout
            layoutResignationForm = (LinearLayout) rootView.findViewById(R.id.layoutResignationForm);

            ivNoticePeriodShortfallInfo = (ImageView) rootView.findViewById(R.id.ivNoticePeriodShortfallInfo);

            //TextViews
            txtResignationDate = (TextView)rootView.findViewById(R.id.txtResignationDate);

            etActualResignationDate = (EditText) rootView.findViewById(R.id.etActualResignationDate);
            spinnerResignationReason = (Spinner) rootView.findViewById(R.id.spinnerResignationReason);
            etPersonalEmail = (EditText) rootView.findViewById(R.id.etPersonalEmail);
            etPersonalMobile = (EditText) rootView.findViewById(R.id.etPersonalMobile);
            etAlternateNumber = (EditText) rootView.findViewById(R.id.etAlternateNumber);
            etCommunicationAddress = (EditText) rootView.findViewById(R.id.etCommunicationAddress);
            txtCurrentBuilding = (TextView)rootView.findViewById(R.id.txtCurrentBuilding);
            etFloor = (EditText) rootView.findViewById(R.id.etFloor);
            etWorkStation = (EditText) rootView.findViewById(R.id.etWorkStation);
            txtRecommendedLastWorkingDay = (TextView)rootView.findViewById(R.id.txtRecommendedLastWorkingDay);
            txtNoticePeriodServed = (TextView)rootView.findViewById(R.id.txtNoticePeriodServed);
            etRequestedLastWorking = (EditText) rootView.findViewById(R.id.etRequestedLastWorking);
            txtNoticePeriodShortfallDays = (TextView) rootView.findViewById(R.id.txtNoticePeriodShortfallDays);
            txtNoticePeriodShortfallAmount = (TextView) rootView.findViewById(R.id.txtNoticePeriodShortfallAmount);

            //ImageView
            ivQueryAttachment = (ImageView) rootView.findViewById(R.id.ivQueryAttachment);

            //Radio Button Group
            rgAttachmentType=(RadioGroup)rootView.findViewById(R.id.rgAttachmentType);

            //Radio Button
            rbAttachmentImage = (RadioButton) rootView.findViewById(R.id.rbAttachmentImage);
            rbAttachmentPdf = (RadioButton) rootView.findViewById(R.id.rbAttachmentPdf);

            etResignationRemarks = (EditText) rootView.findViewById(R.id.etResignationRemarks);

            //Crooped Images fields
            idImagePicker=(RelativeLayout)rootView.findViewById(R.id.idImagePicker);
            ivAttach=(ImageView)rootView.findViewById(R.id.ivAttach);
            ivViewAttachmentButton = (ImageView) rootView.findViewById(R.id.ivViewAttachmentButton);

            layoutResignationFormHeader = (LinearLayout) rootView.findViewById(R.id.layoutResignationFormHeader);
            layoutShortfallDetails = (LinearLayout) rootView.findViewById(R.id.layoutShortfallDetails);
            layoutBottomButtons = (LinearLayout) rootView.findViewById(R.id.layoutBottomButtons);
            layoutViewAttachment = (LinearLayout) rootView.findViewById(R.id.layoutViewAttachment);
            ivViewAttachment = (ImageView) rootView.findViewById(R.id.ivViewAttachment);
            ibViewAttachmentCancel = (ImageButton) rootView.findViewById(R.id.ibViewAttachmentCancel);

            // With no network the form stays empty and no mode is chosen. The listeners below are
            // still attached.
            if(!GeneralFunctions.isNetworkAvailable(getActivity())){
                GeneralFunctions.showException(rootView,getResources().getString(R.string.no_internet),getActivity());
            }else{
                loadResignationDetails(rootView);
            }

            // The date fields open pickers on click instead of taking typed input; the pickers are
            // built in onClick.
            etActualResignationDate.setOnClickListener(this);
            etRequestedLastWorking.setOnClickListener(this);

            // A Spinner also reports its initial selection, so onItemSelected runs once the
            // adapter from populateReasonForResignation has been laid out.
            spinnerResignationReason.setOnItemSelectedListener(this);

            // Every change of the checked button opens a chooser at once. Image uses request code
            // 200 and clears encodeFile. PDF uses 201 and clears imgScreenshot. As a result only
            // one attachment is kept for submitResignation.
            rgAttachmentType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    if (checkedId == R.id.rbAttachmentImage) {
                        attachmentTypeSelected = "image";
                        encodeFile = "";
                        // Request code 200 is the image branch in onActivityResult.
                        startActivityForResult(getPickImageChooserIntent(), 200);

                    } else {
                        attachmentTypeSelected = "file";
                        imgScreenshot = "";
                        // Request code 201 is the PDF branch in onActivityResult. A permission
                        // request also uses 201, but that result comes back through
                        // onRequestPermissionsResult, so the two do not collide.
                        startActivityForResult(getPickPdfChooserIntent(), 201);
                    }
                }
            });

            // Same effect as checking the image radio button, except that the radio group's
            // checked state is left unchanged.
            ivQueryAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attachmentTypeSelected = "image";
                    encodeFile = "";
                    startActivityForResult(getPickImageChooserIntent(), 200);
                }
            });

            ivNoticePeriodShortfallInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Added over android.R.id.content and put on the back stack, so pressing back
                    // removes the info screen and returns here. Outside submit mode shortfallInfo
                    // is still empty, so the fragment gets an empty "ShortfallNotes" string.
                    NoticePeriodShortfallInfoFragment noticePeriodInfoFragment = new NoticePeriodShortfallInfoFragment();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putString("ShortfallNotes", shortfallInfo);
                    noticePeriodInfoFragment.setArguments(args);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.add(android.R.id.content, noticePeriodInfoFragment).addToBackStack(null).commit();
                }
            });

            //Button
            btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
            // One button does two jobs: onClick picks submit or withdraw from the mode flags, and
            // loadResignationDetails sets the matching label.
            btnSubmit.setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

            ivViewAttachmentButton.setOnClickListener(this);
            ibViewAttachmentCancel.setOnClickListener(this);

        }
        catch (Exception e){}

        // Makes the root fill its parent whatever layout params the inflater gave it.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    /**
     * Dismisses a dialog that is still showing, for example when the user leaves while a request
     * is pending, before the view hierarchy is torn down.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Posts the session credentials to the separation endpoint and uses the result to fill the
     * form, build the reason list and choose one of three modes. The loader is shown after the
     * request is queued. The response arrives later on the main thread, so it can hide the loader
     * safely.
     */
    private void loadResignationDetails(View view) {

        // Uses the themed dialog on API 21 and above, and the default style below. Every request
        // method here repeats this choice.
        if(Build.VERSION.SDK_INT>=21){
            progressDialog=new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        }
        else{
            progressDialog = new ProgressDialog(getActivity());
        }

        // Session and device values are read once here, on the calling thread, and captured as
        // finals. getParams can then build the POST body without going back to the activity.
        MySession session = new MySession(getActivity().getApplicationContext());
        final String userName = session.getUserName();
        final String employeeId = session.getUniqueId();
        final String password = session.getPassword();
        final String passwordExpiryDate = session.getPasswordExpiryDate();
        final String deviceIP = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String androidIdString = GeneralFunctions.getDeviceId(getActivity());
        // Derived from the session unique id through aes_decrypt and then getSha2Hash. The three
        // other requests build paramN the same way.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));


        String url = "https://m.service.example/index.php/api/SeparationTR/separation";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {

                    String authentication = GeneralFunctions.isAuthenticated(response);

                    // The response is lower-cased and matched against three values. Any other
                    // value only hides the loader and leaves the form unchanged.
                    switch (authentication.toLowerCase()) {
                        case "success":

                            String status = GeneralFunctions.getResponseStatus(response);

                            // A status listed in Config.EXCEPTTIONS is shown as an upper-cased
                            // code, and the result object is not parsed.
                            if(Config.EXCEPTTIONS.contains(status)){
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                            }else{
                                GeneralFunctions.hideLoader(progressDialog);

                                JSONObject jObject = new JSONObject(response);
                                JSONObject jobjectResignation = jObject.getJSONObject("result");

                                Resignation resignation = Resignation.fromJson(jobjectResignation);
                                // Kept so that withdrawResignation can send it as
                                // sep_resignation_id.
                                separationResignationId = resignation.getSep_resignation_id();

                                txtResignationDate.setText(resignation.getResignation_date());
                                etActualResignationDate.setText(resignation.getActual_resignation_by_employee());
                                etPersonalEmail.setText(resignation.getPersonal_emailid());
                                etPersonalMobile.setText(resignation.getPersonal_number());
                                etAlternateNumber.setText(resignation.getAlternate_contact_number());
                                etCommunicationAddress.setText(resignation.getCommunication_address());
                                txtCurrentBuilding.setText(resignation.getLocation());
                                etFloor.setText(resignation.getFloor());
                                etWorkStation.setText(resignation.getWorkstation());
                                txtRecommendedLastWorkingDay.setText(resignation.getRecom_last_working_day());
                                txtNoticePeriodServed.setText(resignation.getNotice_period());

                                etRequestedLastWorking.setText(resignation.getLast_working_day());
                                etResignationRemarks.setText(resignation.getReason_remark());

                                // The reason list is nested inside the same result object. It is
                                // parsed after the text fields so that
                                // populateReasonForResignation can preselect the stored reason.
                                JSONArray resignationReasonJsonArray = jobjectResignation.getJSONArray("resg_reasons");
                                resignationReasonArrayList = GeneralList.fromJson(resignationReasonJsonArray);
                                populateReasonForResignation(resignation, resignationReasonArrayList);

                                // resign_status "N" means the resignation has not been submitted:
                                // fields stay as inflated and the button says Submit. Otherwise
                                // withdraw_status "N" means a withdrawal is still possible: fields
                                // are locked but the buttons show. Any other combination locks
                                // everything and hides the buttons.
                                if(resignation.getResign_status().equalsIgnoreCase("N")){
                                    btnSubmit.setText(getResources().getString(R.string.submit));
                                    resignSubmitStatus = "N";
                                    shortfallInfo = resignation.getNotes();
                                    // The info icon is shown only in submit mode, the only mode in
                                    // which shortfallInfo is filled.
                                    ivNoticePeriodShortfallInfo.setVisibility(View.VISIBLE);
                                }
                                else if(resignation.getWithdraw_status().equalsIgnoreCase("N")){

                                    btnSubmit.setText(getResources().getString(R.string.withdraw));
                                    resignWithdrawStatus = "N";
                                    // In withdraw mode the buttons appear straight away. In submit
                                    // mode they appear only after a shortfall response, in
                                    // getNoticePeriodShortfallDetails.
                                    layoutBottomButtons.setVisibility(View.VISIBLE);

                                    // Removing the background strips the field's edit decoration,
                                    // so a locked value reads as plain text. Disabling it also
                                    // stops the click that would open the date picker.
                                    etActualResignationDate.setBackground(null);
                                    etActualResignationDate.setEnabled(false);

                                    // Disabling the spinner keeps the stored reason, so no new
                                    // shortfall request can be triggered from it.
                                    spinnerResignationReason.setEnabled(false);

                                    etPersonalEmail.setBackground(null);
                                    etPersonalEmail.setEnabled(false);
                                    etPersonalMobile.setBackground(null);
                                    etPersonalMobile.setEnabled(false);

                                    etAlternateNumber.setBackground(null);
                                    etAlternateNumber.setEnabled(false);

                                    etCommunicationAddress.setBackground(null);
                                    etCommunicationAddress.setEnabled(false);

                                    etFloor.setBackground(null);
                                    etFloor.setEnabled(false);

                                    etWorkStation.setBackground(null);
                                    etWorkStation.setEnabled(false);

                                    etRequestedLastWorking.setBackground(null);
                                    etRequestedLastWorking.setEnabled(false);

                                    rbAttachmentImage.setEnabled(false);
                                    rbAttachmentPdf.setEnabled(false);

                                    // The preview button appears only when the server sent
                                    // attachment data. Its content, file name and extension are
                                    // stored for the viewer branch of onClick.
                                    if(resignation.getAttachment().isEmpty() || resignation.getAttachment() == null){
                                        ivViewAttachmentButton.setVisibility(View.GONE);
                                    }else{
                                        ivViewAttachmentButton.setVisibility(View.VISIBLE);
                                        attachmentString = resignation.getAttachment();
                                        attachmentFileName = resignation.getAttachment_file_name();
                                        docType = resignation.getFile_extension();
                                    }
                                }
                                else{
                                    // Fully closed mode: neither submit nor withdraw is available,
                                    // so the buttons are hidden and no action can be started.
                                    layoutBottomButtons.setVisibility(View.GONE);

                                    etActualResignationDate.setBackground(null);
                                    etActualResignationDate.setEnabled(false);

                                    spinnerResignationReason.setEnabled(false);

                                    etPersonalEmail.setBackground(null);
                                    etPersonalEmail.setEnabled(false);
                                    etPersonalMobile.setBackground(null);
                                    etPersonalMobile.setEnabled(false);

                                    etAlternateNumber.setBackground(null);
                                    etAlternateNumber.setEnabled(false);

                                    etCommunicationAddress.setBackground(null);
                                    etCommunicationAddress.setEnabled(false);

                                    etFloor.setBackground(null);
                                    etFloor.setEnabled(false);

                                    etWorkStation.setBackground(null);
                                    etWorkStation.setEnabled(false);

                                    etRequestedLastWorking.setBackground(null);
                                    etRequestedLastWorking.setEnabled(false);

                                    rbAttachmentImage.setEnabled(false);
                                    rbAttachmentPdf.setEnabled(false);

                                    // Unlike withdraw mode, the remarks field is also locked here.
                                    // In withdraw mode it stays editable because its text is sent
                                    // as the withdrawal reason.
                                    etResignationRemarks.setEnabled(false);

                                    if(resignation.getAttachment().isEmpty() || resignation.getAttachment() == null){
                                        ivViewAttachmentButton.setVisibility(View.GONE);
                                    }else{
                                        ivViewAttachmentButton.setVisibility(View.VISIBLE);
                                        attachmentString = resignation.getAttachment();
                                        attachmentFileName = resignation.getAttachment_file_name();
                                        docType = resignation.getFile_extension();
                                    }
                                }
                            }
                            break;

                        // For a failed authentication the status text from the response is shown
                        // as an alert.
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            String message = GeneralFunctions.getResponseStatus(response);
                            GeneralFunctions.showAlert(getActivity(),message);
                            break;
                        // An unauthorized response is reported through showException with the
                        // fixed code INVALID_USER.
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                        default:
                            GeneralFunctions.hideLoader(progressDialog);
                            break;
                    }

                }
                catch (Exception ex){}
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Runs when Volley reports a network failure or an HTTP error status, not an
                // application-level failure.
                String responseString = null;
                try {
                    GeneralFunctions.hideLoader(progressDialog);
                    // No networkResponse means no HTTP reply arrived at all, for example after a
                    // timeout or with no connection, so the no-internet message is shown.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // Error bodies are decoded as UTF-8 and checked in the same order as success
                    // bodies: authentication first, then exception statuses. Other error statuses
                    // show nothing.
                    responseString = new String(error.networkResponse.data, "utf-8");
                    if(GeneralFunctions.isAuthenticated(responseString).equalsIgnoreCase("failed")){
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    String status=GeneralFunctions.getResponseStatus(responseString);
                    if(Config.EXCEPTTIONS.contains(status)){
                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                    }
                }
                catch (Exception ex){}

            }
        }) {

            // Volley calls this when it builds the POST body, so it can only use the values
            // captured when the request was created.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("userid", employeeId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("expirydate", passwordExpiryDate);

                params.put("param1", deviceIP);
                params.put("param2", androidIdString);
                params.put("param3", "5");
                params.put("paramN", paramN);

                params.put("platform", "ANDROID");
                params.put("version", "5");

                return params;
            }

        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With the 30-second timeout and zero retries set just above, a slow request fails once
        // into the error listener instead of being sent again.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(strReq);

        // The loader is shown after the request is queued. Volley delivers the response on the
        // main thread, so the response cannot run before this call returns.
        GeneralFunctions.showLoader(view,progressDialog, getActivity());
    }

    /**
     * Turns the parsed reasons into DropdownList items for the spinner, then selects the row whose
     * description equals the record's stored reason.
     */
    private void populateReasonForResignation(Resignation resignation, ArrayList<GeneralList> resignationReasonArrayList) {

        try{

            // 1-based counter used as the item number. For reasons A with id 7 and B with id 9,
            // the items become (1, A, 7) and (2, B, 9).
            Integer i = 0 ;
            int index;
            // A new list replaces the old one, so a second load does not append duplicate rows.
            reasonList = new ArrayList<>();

            for(index = 0; index < resignationReasonArrayList.size() ; index++){

                i = i + 1;
                GeneralList generalList = resignationReasonArrayList.get(index);

                String _value = generalList.getReason_id();
                String _text = generalList.getDescription();

                reasonItem = new DropdownList(i,_text,_value);
                reasonList.add(reasonItem);
            }

            // ArrayAdapter shows each item's toString() text in the dropdown_item layout.
            ArrayAdapter<DropdownList> adapterReason = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(),
                    R.layout.dropdown_item, reasonList);
            adapterReason.setDropDownViewResource(R.layout.dropdown_item);
            spinnerResignationReason.setAdapter(adapterReason);

            // The adapter count equals the reason list size, so the position indexes both lists.
            // If no description matches, the spinner stays on position 0. An exception here is
            // swallowed and leaves the adapter already set.
            for (int position = 0; position < adapterReason.getCount(); position++) {
                if (resignation.getReason().equals(resignationReasonArrayList.get(position).getDescription())) {
                    spinnerResignationReason.setSelection(position);
                    break;
                }
            }
        }
        catch (Exception ex){
        }
    }

    /**
     * Asks the server for the notice period shortfall of the chosen dates and reason, then shows
     * the days and amount. Both dates are read from the fields at call time and passed through
     * GeneralFunctions.getDbDate before being captured.
     */
    private void getNoticePeriodShortfallDetails(View view) {

        final String actualResignationDateValue = (etActualResignationDate.getText().toString()).trim();
        final String lastWorkingDayValue = (etRequestedLastWorking.getText().toString()).trim();
        final String ACTUAL_RESIGNATION_DATE = GeneralFunctions.getDbDate(actualResignationDateValue);
        final String LAST_WORKING_DAY = GeneralFunctions.getDbDate(lastWorkingDayValue);

        try{

            // Replaces the shared dialog field, so onDestroyView and later hideLoader calls act on
            // the dialog for this request.
            if(Build.VERSION.SDK_INT >= 21){
                progressDialog=new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            }
            else{
                progressDialog = new ProgressDialog(getActivity());
            }

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    SHORTFALL_RESIGNATION_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response)
                {
                    GeneralFunctions.hideLoader(progressDialog);

                    try {

                        String authentication = GeneralFunctions.isAuthenticated(response);

                        switch (authentication.toLowerCase()) {
                            case "success":

                                GeneralFunctions.hideLoader(progressDialog);

                                // Uses getResignationResponseStatus, as the submit and withdraw
                                // requests do, rather than the getResponseStatus call used when
                                // loading.
                                String status = GeneralFunctions.getResignationResponseStatus(response);

                                if(Config.EXCEPTTIONS.contains(status)){
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                }
                                else{

                                    // The shortfall section becomes visible with the first
                                    // successful response and stays visible for later ones.
                                    layoutShortfallDetails.setVisibility(View.VISIBLE);
                                    // The buttons are revealed only when an action is still
                                    // possible. In the fully closed mode they stay hidden.
                                    if(resignSubmitStatus.equalsIgnoreCase("N") || resignWithdrawStatus.equalsIgnoreCase("N")){
                                        layoutBottomButtons.setVisibility(View.VISIBLE);
                                    }

                                    JSONObject jObject = new JSONObject(response);
                                    JSONObject jobjectResignation = jObject.getJSONObject("result");

                                    Resignation resignation = Resignation.fromJson(jobjectResignation);

                                    // The shortfall response uses the same Resignation parser, but
                                    // only these two values are read from it.
                                    txtNoticePeriodShortfallDays.setText(resignation.getNpShfall());
                                    txtNoticePeriodShortfallAmount.setText(resignation.getNp_shortfall_amount());
                                }
                                break;

                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String message = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(),message);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER" , getActivity());
                                break;
                            default:
                                break;
                        }
                    }
                    catch (Exception ex){
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    String responseString = null;
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            // The error path shows messages on the fragment's current root view
                            // from getView(), not on the view passed in.
                            GeneralFunctions.showException(getView(), getString(R.string.no_internet), getActivity());
                            return;
                        }
                        responseString = new String(error.networkResponse.data, "utf-8");
                        if(GeneralFunctions.isAuthenticated(responseString).equalsIgnoreCase("failed")){
                            GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                            return;
                        }
                        String status=GeneralFunctions.getResignationResponseStatus(responseString);
                        if(Config.EXCEPTTIONS.contains(status)){
                            GeneralFunctions.showException(getView(), status.toUpperCase(), getActivity());
                        }
                    }
                    catch (Exception ex){}

                }
            }) {

                /**
                 * Passing the request parameters
                 */
                @Override
                public Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();

                    // The session is read when Volley builds the body, not when the request is
                    // created. The reason id is also read from the field at that moment, so a
                    // selection made in between is what gets sent.
                    MySession session = new MySession(getActivity().getApplicationContext());
                    String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    params.put("paramN", paramN);

                    params.put("version", "5");
                    params.put("platform", "ANDROID");

                    // The date strings were captured when the method was called, so later picker
                    // changes do not alter this request.
                    params.put("employee_actual_resignation_date", ACTUAL_RESIGNATION_DATE);
                    params.put("reason_id", selectedReasonId);
                    params.put("last_working_day", LAST_WORKING_DAY);

                    return params;
                }

            };
            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(strReq);

            GeneralFunctions.showLoader(view,progressDialog, getActivity());
        }
        catch (Exception ex){
        }
    }

    /**
     * Posts the whole form plus at most one Base64 attachment. On success it shows the server's
     * status text and leaves the screen.
     */
    private void submitResignation(View view){

        final String actualResignationDateValue = (etActualResignationDate.getText().toString()).trim();
        final String lastWorkingDayValue = (etRequestedLastWorking.getText().toString()).trim();
        final String ACTUAL_RESIGNATION_DATE = GeneralFunctions.getDbDate(actualResignationDateValue);
        final String LAST_WORKING_DAY = GeneralFunctions.getDbDate(lastWorkingDayValue);

        try{

            if(Build.VERSION.SDK_INT >= 21){
                progressDialog=new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            }
            else{
                progressDialog = new ProgressDialog(getActivity());
            }

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    SUBMIT_RESIGNATION_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response)
                {
                    GeneralFunctions.hideLoader(progressDialog);

                    try {

                        String authentication = GeneralFunctions.isAuthenticated(response);

                        switch (authentication.toLowerCase()) {
                            case "success":

                                GeneralFunctions.hideLoader(progressDialog);

                                String status = GeneralFunctions.getResignationResponseStatus(response);

                                if(Config.EXCEPTTIONS.contains(status)){
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                }
                                else{
                                    // The success status text itself is shown as the toast.
                                    // onBackPressed then pops this fragment.
                                    Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                                    getActivity().onBackPressed();
                                }
                                break;

                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String message = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(),message);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER" , getActivity());
                                break;
                            default:
                                break;
                        }
                    }
                    catch (Exception ex){
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    String responseString = null;
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(getView(), getString(R.string.no_internet), getActivity());
                            return;
                        }
                        responseString = new String(error.networkResponse.data, "utf-8");
                        if(GeneralFunctions.isAuthenticated(responseString).equalsIgnoreCase("failed")){
                            GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                            return;
                        }
                        String status=GeneralFunctions.getResignationResponseStatus(responseString);
                        if(Config.EXCEPTTIONS.contains(status)){
                            GeneralFunctions.showException(getView(), status.toUpperCase(), getActivity());
                        }
                    }
                    catch (Exception ex){}

                }
            }) {

                /**
                 * Passing the request parameters
                 */
                @Override
                public Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();

                    MySession session = new MySession(getActivity().getApplicationContext());
                    String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    params.put("paramN", paramN);

                    params.put("version", "5");
                    params.put("platform", "ANDROID");

                    params.put("employee_actual_resignation_date", ACTUAL_RESIGNATION_DATE);
                    params.put("reason_id", selectedReasonId);

                    // Fields are trimmed before sending. The workstation field is sent under the
                    // key current_location.
                    params.put("personal_number", etPersonalMobile.getText().toString().trim());
                    params.put("personal_emailid", etPersonalEmail.getText().toString().trim());
                    params.put("alternate_contact_number", etAlternateNumber.getText().toString().trim());
                    params.put("communication_address", etCommunicationAddress.getText().toString().trim());
                    params.put("floor", etFloor.getText().toString().trim());
                    params.put("current_location", etWorkStation.getText().toString().trim());
                    params.put("last_working_day", LAST_WORKING_DAY);

                    String attachment = "";
                    String fileName = "";

                    // Chooses which Base64 string to send. "image" sends imgScreenshot as
                    // image.jpeg, and anything else sends encodeFile as file.pdf. With no
                    // attachment picked the type is empty, so an empty encodeFile goes out under
                    // file.pdf.
                    if(attachmentTypeSelected.equalsIgnoreCase("image")){
                        attachment = imgScreenshot;
                        fileName = "image.jpeg";
                    }
                    else{
                        attachment = encodeFile;
                        fileName = "file.pdf";
                    }

                    params.put("attachment", attachment);
                    params.put("attachment_1_file_name", fileName);

                    // Remarks are optional: validateFields does not check them, and an empty
                    // string is sent when the field is blank.
                    params.put("reason_remark", etResignationRemarks.getText().toString().trim());

                    return params;
                }

            };
            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(strReq);

            GeneralFunctions.showLoader(view,progressDialog, getActivity());
        }
        catch (Exception ex){
        }
    }

    /**
     * Posts the stored resignation id and the remarks text as the withdrawal reason. On success it
     * shows the status text and leaves the screen.
     */
    private void withdrawResignation(View view){

        try{

            if(Build.VERSION.SDK_INT >= 21){
                progressDialog=new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            }
            else{
                progressDialog = new ProgressDialog(getActivity());
            }

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    WITHDRAW_RESIGNATION_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response)
                {
                    GeneralFunctions.hideLoader(progressDialog);

                    try {

                        String authentication = GeneralFunctions.isAuthenticated(response);

                        switch (authentication.toLowerCase()) {
                            case "success":

                                GeneralFunctions.hideLoader(progressDialog);

                                String status = GeneralFunctions.getResignationResponseStatus(response);

                                if(Config.EXCEPTTIONS.contains(status)){
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                }
                                else{
                                    Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                                    getActivity().onBackPressed();
                                }
                                break;

                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String message = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(),message);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER" , getActivity());
                                break;
                            default:
                                break;
                        }
                    }
                    catch (Exception ex){
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    String responseString = null;
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(getView(), getString(R.string.no_internet), getActivity());
                            return;
                        }
                        responseString = new String(error.networkResponse.data, "utf-8");
                        if(GeneralFunctions.isAuthenticated(responseString).equalsIgnoreCase("failed")){
                            GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                            return;
                        }
                        String status=GeneralFunctions.getResignationResponseStatus(responseString);
                        if(Config.EXCEPTTIONS.contains(status)){
                            GeneralFunctions.showException(getView(), status.toUpperCase(), getActivity());
                        }
                    }
                    catch (Exception ex){}

                }
            }) {

                /**
                 * Passing the request parameters
                 */
                @Override
                public Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();

                    MySession session = new MySession(getActivity().getApplicationContext());
                    String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    params.put("paramN", paramN);

                    params.put("version", "5");
                    params.put("platform", "ANDROID");

                    // separationResignationId comes from the last load. If that load failed or
                    // never ran, it is still empty.
                    params.put("sep_resignation_id", separationResignationId);
                    params.put("reason", etResignationRemarks.getText().toString().trim());

                    return params;
                }

            };
            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(strReq);

            GeneralFunctions.showLoader(view,progressDialog, getActivity());
        }
        catch (Exception ex){
        }
    }

    /**
     * Handles the two date fields, the bottom buttons and the attachment viewer buttons. Today's
     * date seeds both pickers.
     */
    @Override
    public void onClick(final View view){

        Calendar calender = Calendar.getInstance();
        int cYear = calender.get(Calendar.YEAR);
        int cMonth = calender.get(Calendar.MONTH);
        int cDay = calender.get(Calendar.DAY_OF_MONTH);

        try {

            switch (view.getId()) {

                // After a date is picked it is written as day/month/year without padding. The
                // picker month is 0-based, so day 5 with month index 2 is written as 5/3/ followed
                // by the year.
                case R.id.etActualResignationDate:

                    DatePickerDialog actualDatePickerDialog;
                    if(Build.VERSION.SDK_INT >= 21) {
                        actualDatePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                etActualResignationDate.setText(day + "/" + (month + 1) + "/" + year);

                                if(!GeneralFunctions.isNetworkAvailable(getActivity())){
                                    GeneralFunctions.showException(view,getResources().getString(R.string.no_internet),getActivity());
                                }else{

                                    // The same three-part check runs in all four picker callbacks
                                    // and in onItemSelected, so the shortfall request is sent from
                                    // whichever input is filled last.
                                    if(!etRequestedLastWorking.getText().toString().trim().isEmpty() &&
                                            !etActualResignationDate.getText().toString().trim().isEmpty() &&
                                            !selectedReasonText.equalsIgnoreCase("Select")){


                                        getNoticePeriodShortfallDetails(view);
                                    }
                                }
                            }
                        }, cYear, cMonth, cDay);
                    }
                    else {
                        actualDatePickerDialog = new DatePickerDialog(getActivity(),
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker datePicker, int year,  int monthOfYear, int dayOfMonth) {
                                        etActualResignationDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                                        if(!GeneralFunctions.isNetworkAvailable(getActivity())){
                                            GeneralFunctions.showException(view,getResources().getString(R.string.no_internet),getActivity());
                                        }else{

                                            if(!etRequestedLastWorking.getText().toString().trim().isEmpty() &&
                                                    !etActualResignationDate.getText().toString().trim().isEmpty() &&
                                                    !selectedReasonText.equalsIgnoreCase("Select")){

                                                getNoticePeriodShortfallDetails(view);
                                            }
                                        }
                                    }
                                }, cYear, cMonth, cDay);
                    }

                    // No minimum date is set for the actual resignation date, so past days can be
                    // picked.
                    actualDatePickerDialog.setTitle("Select date");
                    actualDatePickerDialog.show();
                    break;

                case R.id.etRequestedLastWorking:

                    DatePickerDialog lastDatePickerDialog;

                    if(Build.VERSION.SDK_INT >= 21){

                        lastDatePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme , new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                etRequestedLastWorking.setText(day + "/" + (month + 1) + "/" + year);

                                if(!GeneralFunctions.isNetworkAvailable(getActivity())){
                                    GeneralFunctions.showException(view,getResources().getString(R.string.no_internet),getActivity());
                                }else{

                                    if(!etRequestedLastWorking.getText().toString().trim().isEmpty() &&
                                            !etActualResignationDate.getText().toString().trim().isEmpty() &&
                                            !selectedReasonText.equalsIgnoreCase("Select")){


                                        getNoticePeriodShortfallDetails(view);
                                    }
                                }
                            }
                        }, cYear, cMonth, cDay);
                    }
                    else {
                        lastDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                etRequestedLastWorking.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                                if(!GeneralFunctions.isNetworkAvailable(getActivity())){
                                    GeneralFunctions.showException(view,getResources().getString(R.string.no_internet),getActivity());
                                }else{

                                    if(!etRequestedLastWorking.getText().toString().trim().isEmpty() &&
                                            !etActualResignationDate.getText().toString().trim().isEmpty() &&
                                            !selectedReasonText.equalsIgnoreCase("Select")){
                                        getNoticePeriodShortfallDetails(view);
                                    }
                                }
                            }
                        }, cYear, cMonth, cDay);
                    }

                    lastDatePickerDialog.setTitle("Select date");
                    // The minimum is now minus one second, so today can still be picked and
                    // earlier days cannot. This limit applies only to the last working day picker.
                    lastDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    lastDatePickerDialog.show();
                    break;

                // Cancel just pops the fragment, and nothing entered in the form is sent.
                case R.id.btnCancel:

                    getActivity().onBackPressed();
                    break;

                case R.id.btnSubmit:

                    // Validation runs in every mode that shows the button. In withdraw mode the
                    // locked values loaded from the server must also be non-empty before the
                    // confirmation appears.
                    if(validateFields()){

                        AlertDialog.Builder alertDialog;

                        if(Build.VERSION.SDK_INT >= 21){
                            alertDialog=new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
                        }
                        else{
                            alertDialog = new AlertDialog.Builder(getActivity());
                        }

                        String alertMessage = "";

                        if(resignSubmitStatus.equalsIgnoreCase("N")){
                            alertMessage = "Are you sure you want to submit Resignation?";
                        }
                        else{
                            alertMessage = "Are you sure you want to withdraw Resignation?";
                        }

                        alertDialog.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage(alertMessage)
                                .setPositiveButton(getString(R.string.radio_yes), new
                                        DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {

                                                // Network availability is checked again when the
                                                // user confirms, because time can pass between the
                                                // first tap and the confirmation.
                                                if(!GeneralFunctions.isNetworkAvailable(getActivity())){
                                                    GeneralFunctions.showException(view,getResources().getString(R.string.no_internet),getActivity());
                                                }else{

                                                    // Submit mode submits and withdraw mode withdraws.
                                                    // If neither flag is "N", the tap does nothing, but
                                                    // in that mode the buttons are hidden anyway.
                                                    if(resignSubmitStatus.equalsIgnoreCase("N")){
                                                        submitResignation(view);
                                                    }
                                                    else if(resignWithdrawStatus.equalsIgnoreCase("N")){
                                                        withdrawResignation(view);
                                                    }
                                                }
                                            }
                                        })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();
                    }

                    break;

                // Shows the attachment stored on the server, chosen by its extension. JPEG and PNG
                // are decoded to a bitmap shown full-screen in place of the form. PDF is written
                // to a file and opened. Any other extension does nothing.
                case R.id.ivViewAttachmentButton:

                    if (docType.equalsIgnoreCase("jpeg")) {
                        if (!attachmentString.isEmpty() && attachmentString != null) {
                            byte[] decodedString = Base64.decode(attachmentString.getBytes(), Base64.DEFAULT);
                            Bitmap avatarBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            // BitmapFactory returns null when the bytes are not a decodable image,
                            // and in that case the form stays on screen.
                            if (avatarBitmap != null) {

                                layoutResignationFormHeader.setVisibility(View.GONE);
                                layoutResignationForm.setVisibility(View.GONE);
                                layoutViewAttachment.setVisibility(View.VISIBLE);

                                ivViewAttachment.setImageBitmap(avatarBitmap);
                            }
                        }
                    } else if (docType.equalsIgnoreCase("png")) {
                        if (!attachmentString.isEmpty() && attachmentString != null) {
                            byte[] decodedString = Base64.decode(attachmentString.getBytes(), Base64.DEFAULT);
                            Bitmap avatarBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            if (avatarBitmap != null) {

                                layoutResignationFormHeader.setVisibility(View.GONE);
                                layoutResignationForm.setVisibility(View.GONE);
                                layoutViewAttachment.setVisibility(View.VISIBLE);

                                ivViewAttachment.setImageBitmap(avatarBitmap);
                            }
                        }
                    }
                    else if (docType.equalsIgnoreCase("pdf")) {

                        String toHome = attachmentFileName;

                        String encoded = attachmentString;
                        if (!encoded.isEmpty() && encoded != null) {
                            InputStream stream = new ByteArrayInputStream(Base64.decode(encoded.getBytes(), Base64.DEFAULT));
                            // The decoded PDF is saved under the server-supplied file name, and
                            // openPdfFileNew opens the file that was returned.
                            File filename = GeneralFunctions.savePdfFileNew(stream, toHome, getActivity(), getActivity(), view);
                            GeneralFunctions.openPdfFileNew(toHome, getActivity(), getActivity(), view, filename);
                            GeneralFunctions.hideLoader(progressDialog);
                        }
                    }
                    break;

                // Reverses the preview branch: hides the preview and shows the header and form
                // again.
                case R.id.ibViewAttachmentCancel:
                    layoutViewAttachment.setVisibility(View.GONE);
                    layoutResignationFormHeader.setVisibility(View.VISIBLE);
                    layoutResignationForm.setVisibility(View.VISIBLE);
                    break;
            }
        }
        catch (Exception ex){
        }

    }

    /**
     * Fields are checked top to bottom and only the first empty one is flagged. The reason
     * spinner, remarks and attachment are not checked here. In the editable submit state, red
     * borders from an earlier check are cleared first; locked fields keep no background.
     */
    private boolean validateFields() {

        boolean validate = false;

        if(resignSubmitStatus.equalsIgnoreCase("N")){
            etActualResignationDate.setBackgroundResource(R.drawable.grey_border);
            etPersonalEmail.setBackgroundResource(R.drawable.grey_border);
            etPersonalMobile.setBackgroundResource(R.drawable.grey_border);
            etAlternateNumber.setBackgroundResource(R.drawable.grey_border);
            etCommunicationAddress.setBackgroundResource(R.drawable.grey_border);
            etFloor.setBackgroundResource(R.drawable.grey_border);
            etWorkStation.setBackgroundResource(R.drawable.grey_border);
            etRequestedLastWorking.setBackgroundResource(R.drawable.grey_border);
        }

        if (etActualResignationDate.getText().toString().trim().isEmpty()) {
            etActualResignationDate.setBackgroundResource(R.drawable.red_border);
            etActualResignationDate.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter actual resignation date");
        }
        else if (etPersonalEmail.getText().toString().trim().isEmpty()) {
            etPersonalEmail.setBackgroundResource(R.drawable.red_border);
            etPersonalEmail.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter personal email");
        }
        else if (etPersonalMobile.getText().toString().trim().isEmpty()) {
            etPersonalMobile.setBackgroundResource(R.drawable.red_border);
            etPersonalMobile.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter personal mobile number");
        }
        else if (etAlternateNumber.getText().toString().trim().isEmpty()) {
            etAlternateNumber.setBackgroundResource(R.drawable.red_border);
            etAlternateNumber.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter alternate contact number");
        }
        else if (etCommunicationAddress.getText().toString().trim().isEmpty()) {
            etCommunicationAddress.setBackgroundResource(R.drawable.red_border);
            etCommunicationAddress.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter communication address");
        }
        else if (etFloor.getText().toString().trim().isEmpty()) {
            etFloor.setBackgroundResource(R.drawable.red_border);
            etFloor.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter floor details");
        }
        else if (etWorkStation.getText().toString().trim().isEmpty()) {
            etWorkStation.setBackgroundResource(R.drawable.red_border);
            etWorkStation.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter work station details");
        }
        else if (etRequestedLastWorking.getText().toString().trim().isEmpty()) {
            // Unlike the other fields, this one does not request focus, so only the red border and
            // the alert point to it.
            etRequestedLastWorking.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter requested last working day");
        }
        else{
            validate = true;
        }

        return validate;
    }

    /**
     * Builds a chooser that combines every camera app and every image gallery app. Camera intents
     * carry EXTRA_OUTPUT when a cache URI exists. If nothing resolves or a step throws, the
     * exception is swallowed and null is returned.
     */
    public Intent getPickImageChooserIntent()
    {
        Intent intent = null;

        try{

            Uri outputFileUri = getCaptureImageOutputUri();

            List<Intent> allIntents = new ArrayList<>();
            PackageManager packageManager = getActivity().getPackageManager();

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Each matching activity gets its own explicit intent, so each one appears as a
            // separate entry in the chooser.
            List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            for (ResolveInfo res : listCam) {
                Intent intent1 = new Intent(captureIntent);
                intent1.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent1.setPackage(res.activityInfo.packageName);
                if (outputFileUri != null) {
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                }
                allIntents.add(intent1);
            }

            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
            for (ResolveInfo res : listGallery) {
                Intent intent2 = new Intent(galleryIntent);
                intent2.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent2.setPackage(res.activityInfo.packageName);
                allIntents.add(intent2);
            }

            // With camera app A and gallery apps B and C, the list is [A, B, C]. If none of them
            // is the system DocumentsActivity, C becomes the main intent and A and B become extra
            // entries.
            Intent mainIntent = allIntents.get(allIntents.size() - 1);
            for (Intent intent3 : allIntents) {
                if (intent3.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                    mainIntent = intent3;
                    break;
                }
            }
            // The main intent is removed from the extras so it is not listed twice in the chooser.
            allIntents.remove(mainIntent);

            intent = Intent.createChooser(mainIntent, "Select Image");

            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        }
        catch (Exception ex){}

        return intent;
    }

    /**
     * Same layout as the image chooser, but only with apps that handle GET_CONTENT for
     * application/pdf. It also returns null if no app resolves.
     */
    public Intent getPickPdfChooserIntent()
    {
        Intent intent = null;

        try{

            List<Intent> allIntents = new ArrayList<>();
            PackageManager packageManager = getActivity().getPackageManager();

            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("application/pdf");
            galleryIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            galleryIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
            for (ResolveInfo res : listGallery) {
                Intent intent2 = new Intent(galleryIntent);
                intent2.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent2.setPackage(res.activityInfo.packageName);
                allIntents.add(intent2);
            }

            Intent mainIntent = allIntents.get(allIntents.size() - 1);
            for (Intent intent3 : allIntents) {
                if (intent3.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                    mainIntent = intent3;
                    break;
                }
            }
            allIntents.remove(mainIntent);

            intent = Intent.createChooser(mainIntent, "Select document");

            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        }
        catch (Exception ex){}

        return intent;
    }

    /**
     * Request 200 means an image was picked or captured, and 201 means a PDF was picked. Cancelled
     * results and other codes change nothing.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {

            // CropImage works out whether the result came from the camera output file or from a
            // gallery content URI.
            Uri imageUri = CropImage.getPickImageResultUri(getActivity(), data);
            boolean requirePermissions = false;

            // If reading the URI needs storage permission, the URI is kept and cropping waits for
            // onRequestPermissionsResult with code 201. Otherwise cropping starts straight away.
            if (CropImage.isReadExternalStoragePermissionsRequired(getActivity(), imageUri)) {

                requirePermissions = true;
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);

            }

            if (!requirePermissions) {
                showCroppedImage(imageUri);
            }

        }else if (requestCode == 201 && resultCode == Activity.RESULT_OK) {

            Uri imageUri = data.getData();
            //get the real path
            try
            {
                // The content URI is turned into a File through FileUtil.from, then the whole file
                // is Base64-encoded into encodeFile. An IOException is only logged and leaves
                // encodeFile as it was.
                File file = FileUtil.from(getActivity(), imageUri);
                if (file.exists()) {
                    encodeFile = getStringFile(file);
                    Toast.makeText(getActivity(),"Pdf saved successfully",Toast.LENGTH_SHORT).show();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Log.e("IOException",String.valueOf(e.getMessage()));
            }

        }
    }

    /**
     * Reads the whole file into one buffer the size of the file and streams it through a
     * Base64OutputStream. Any read failure is printed and returns whatever was encoded, which is
     * empty if the failure came before close.
     */
    public String getStringFile(File f) {
        InputStream inputStream = null;
        String encodedFile= "", lastVal;
        try {
            inputStream = new FileInputStream(f.getAbsolutePath());

            // The buffer matches the file length, so a single read normally fills it. An empty
            // file gives a zero-length buffer, read returns 0, the loop exits at once, and the
            // result is an empty string.
            byte[] buffer = new byte[(int)f.length()];
            int dataLength = 0;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Base64OutputStream base64 = new Base64OutputStream(output, Base64.DEFAULT);
            while ((dataLength = inputStream.read(buffer)) > 0) {
                base64.write(buffer, 0, dataLength);
            }

            // Closing flushes the last partial group and its padding. For a 4-byte file the tail
            // "xx==" is written only on close, so reading the output earlier would lose it.
            base64.close();
            encodedFile = output.toString();

        }
        catch (FileNotFoundException e1 ) {
            e1.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        lastVal = encodedFile;
        return lastVal;
    }

    /**
     * Code 201 resumes cropping of the URI kept by onActivityResult, but only if permission was
     * granted. Code 2011 starts CropImage's own pick activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2011) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(getActivity());
            }
        }

        if (requestCode == 201) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCroppedImage(mCropImageUri);
            }
        }
    }

    /**
     * Show the picked image in the cropping view.
     */
    public void showCroppedImage(Uri mImageUri) {

        // Swaps the form for the picker panel and loads the image into the crop view
        // asynchronously. New listeners are attached on each call, replacing the ones from earlier
        // picks.
        try {

            layoutResignationForm.setVisibility(View.GONE);
            layoutResignationFormHeader.setVisibility(View.GONE);
            idImagePicker.setVisibility(View.VISIBLE);

            final ImageView selectedImage = (ImageView) rootView.findViewById(R.id.imgSelected);
            mCropImageView = (CropImageView) rootView.findViewById(R.id.imgCropImage);
            mCropImageView.setImageUriAsync(mImageUri);
            ImageButton btnCancel = (ImageButton) rootView.findViewById(R.id.btnCancelImage);
            final ImageButton btnSelect = (ImageButton) rootView.findViewById(R.id.btnSelect);
            final ImageButton btnCrop = (ImageButton) rootView.findViewById(R.id.btnCrop);

            // The panel starts in crop state: Crop is shown, Select is hidden, and the preview is
            // cleared until a crop has been made.
            btnSelect.setVisibility(View.GONE);
            btnCrop.setVisibility(View.VISIBLE);
            selectedImage.setImageBitmap(null);
            selectedImage.setVisibility(View.GONE);
            mCropImageView.setVisibility(View.VISIBLE);

            // Select only returns to the form. imgScreenshot was already set when the crop was
            // made.
            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layoutResignationForm.setVisibility(View.VISIBLE);
                    layoutResignationFormHeader.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                    Toast.makeText(getActivity(),"Image saved successfully",Toast.LENGTH_SHORT).show();
                }
            });

            // Set function for Cancel button, clears existing picture(if any), sets visibility to gone for select image, imageview, etc
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancel discards the encoded image. attachmentTypeSelected stays "image", so
                    // a later submit sends an empty image string.
                    imgScreenshot="";
                    selectedImage.setVisibility(View.GONE);
                    ivAttach.setImageBitmap(null);
                    ivAttach.setVisibility(View.GONE);
                    layoutResignationForm.setVisibility(View.VISIBLE);
                    layoutResignationFormHeader.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                }
            });

            /**
             * Set onClick Listener on crop button
             */
            btnCrop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bitmap cropped;
                    // The requested size of 800 by 800 is passed to the cropper. A null result
                    // leaves the panel in crop state with nothing saved.
                    cropped=mCropImageView.getCroppedImage(800,800);

                    if (cropped != null) {

                        // The crop is encoded to Base64 here, before the user presses Select.
                        // Select and Cancel only decide whether that value is kept.
                        imgScreenshot = BitMapToString(cropped);
                        selectedImage.setImageBitmap(cropped);

                        // Set smaller bitmap on the attach view, kept hidden.
                        Bitmap scaled = Bitmap.createScaledBitmap(cropped, 50, 50, true);
                        // ivAttach gets a 50 by 50 thumbnail but stays hidden. Cancel clears it.
                        ivAttach.setImageBitmap(scaled);
                        ivAttach.setVisibility(View.GONE);

                        // clear out the old bitmap from mem, set new, and flip display views
                        System.gc();

                        // Flips the panel to preview state: Select and the cropped preview are
                        // shown, and Crop and the crop view are hidden.
                        btnSelect.setVisibility(View.VISIBLE);
                        btnCrop.setVisibility(View.GONE);
                        selectedImage.setVisibility(View.VISIBLE);
                        mCropImageView.setVisibility(View.GONE);
                        rootView.invalidate();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("ExceptionCropped",String.valueOf(e.getMessage()));
        }
    }


    /**
     * Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which puts line breaks into
     * the output string sent as the attachment.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte [] b=baos.toByteArray();
        String temp= Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    /**
     * Uri in the external cache where the camera saves the captured image.
     */
    private Uri getCaptureImageOutputUri()
    {
        // The fixed file name in the external cache means each capture overwrites the last one.
        // Without an external cache directory this returns null, and the camera intents then carry
        // no output URI.
        Uri outputFileUri = null;

        try{

            File getImage = getActivity().getExternalCacheDir();
            if (getImage != null) {
                outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.jpeg"));
            }
        }
        catch (Exception ex){}

        return outputFileUri;
    }

    /**
     * The spinner position indexes resignationReasonArrayList directly, which works because the
     * adapter rows were built from that list in the same order.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        selectedReasonId = resignationReasonArrayList.get(position).getReason_id();
        selectedReasonText = resignationReasonArrayList.get(position).getDescription();

        if(!GeneralFunctions.isNetworkAvailable(getActivity())){
            GeneralFunctions.showException(rootView,getResources().getString(R.string.no_internet),getActivity());
        }else{

            // The shortfall request needs both dates and a reason other than "Select". Because the
            // spinner reports its initial selection, this can also fire right after the record
            // loads if both dates came from the server.
            if(!etRequestedLastWorking.getText().toString().trim().isEmpty() &&
                    !etActualResignationDate.getText().toString().trim().isEmpty() &&
                    !selectedReasonText.equalsIgnoreCase("Select")){

                getNoticePeriodShortfallDetails(rootView);
            }
        }
    }

    /**
     * Nothing is reset, so the previous reason id and text remain the ones sent.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


}
