/*
 * Runs the last step of a travel-allowance (LTA) claim. It lists the documents already uploaded
 * for one registration, lets the user attach and crop one image and upload it, and can send the
 * claim for final submission or cancel it. onCreateView reads the claim and category from the
 * arguments bundle and copies registerId, template, strStatus and canApply from the claim, which
 * decide what is visible and what each request sends. An image goes from the chooser intent to
 * onActivityResult, then through an optional permission request to showCroppedImage, whose crop
 * button stores imageBytes for validateFields and the upload. Every successful request pops the
 * back stack and replaces the container with a new fragment, so the next screen reloads from the
 * server.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.system.ErrnoException;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleyMultipartRequest;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomGalleryViewAdapter;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.GalleryItem;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.ReimburseCategory;
import com.ixrano.mpowerhr.objects.ReimbursementItem;
import com.ixrano.mpowerhr.utils.GeneralFunctions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onItemClick handles taps on the uploaded-document grid, and onClick is the listener for every
 * button and image that onCreateView wires, dispatched by view id.
 */
public class MyReimburseLtaDocuments extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    public GridView gridView;
    /**
     * Upload endpoint read only by submitDocumentForm. The field is static and not final, so a
     * change made through any instance applies to all of them.
     */
    public static String WEB_SERVICE_URL = "https://api.portal.example/index.php/api/ReimbApp/upload_document";
    public CustomGalleryViewAdapter gridviewAdapter;
    public View rootView;
    /**
     * progressDialog is the loader for the upload, final-submit and cancel requests, and each of
     * those methods builds a new one before it sends. progressDialogDash is the loader for the
     * gallery list request. onDestroyView dismisses both.
     */
    public ProgressDialog progressDialog = null, progressDialogDash = null;
    public LinearLayout idAddForm, ltAddHeader, ltButtons;
    public RelativeLayout idImagePicker;
    public TextView txtNoRecords;
    public ReimbursementItem reimbursementItem;
    public ReimburseCategory reimburseCategory;
    /**
     * JPEG bytes of the last confirmed crop, or null when nothing is attached. The crop button in
     * showCroppedImage sets it and the cancel button there clears it. validateFields checks it and
     * getByteData sends it.
     */
    public byte[] imageBytes;
    public Spinner spinner = null;
    /**
     * The three strings are copied from reimbursementItem in onCreateView. template is sent as
     * "code" by the submit and cancel requests. canApply "Y" is the only value that shows the
     * submit button, and a null canApply becomes "N".
     */
    public String registerId = null, template = null, canApply = "";
    public Button btnSubmit, btnReimbCancel;
    public Boolean noTemplateSet = false;
    public ScrollView scrAddBlock;

    /**
     * Holds the picked image URI while the read-storage permission request is pending, so
     * onRequestPermissionsResult can still open the crop view after the user answers.
     */
    public Uri mCropImageUri;
    public CropImageView mCropImageView;

    /**
     * Replaced with a new list on each successful gallery load. onItemClick indexes it with the
     * grid position, which lines up because the adapter is built from this same list.
     */
    public ArrayList<GalleryItem> galleryItem = new ArrayList<GalleryItem>();
    /**
     * Starts as "Draft" and is overwritten from the claim. Only "Draft" allows adding documents
     * and "Pending" allows cancelling, so other statuses leave a read-only screen.
     */
    public String strStatus = "Draft";
    public String imgScreenshot = null;
    public PopupWindow popUpWindow;


    public MyReimburseLtaDocuments() {
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set again each time the view is created, including after the retry button's
        // detach and attach.
        getActivity().setTitle("LTA claim: Step 3 of 3");
        rootView = inflater.inflate(
                R.layout.fragment_reimburse_ltadocuments, container, false);

        String loggedInUser = null;

        Bundle bundle = getArguments();

        try {

            MySession session = new MySession(getActivity().getApplicationContext());
            loggedInUser = session.getLoggedInUser();

            // If the fragment has no arguments, bundle is null and this line throws. The empty
            // catch below swallows the error and rootView is still returned, but none of the
            // listeners further down are attached.
            reimburseCategory = (ReimburseCategory) bundle.getSerializable("reimburseCategory");
            reimbursementItem = (ReimbursementItem) bundle.getSerializable("reimbursementItem");

            scrAddBlock = (ScrollView) rootView.findViewById(R.id.scrAddBlock);
            ltAddHeader = (LinearLayout) rootView.findViewById(R.id.ltAddHeader);
            ltButtons = (LinearLayout) rootView.findViewById(R.id.ltButtons);
            btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
            btnReimbCancel = (Button) rootView.findViewById(R.id.btnReimbCancel);


            // Example: status "Draft" with canApply null. canApply becomes "N", so the add block
            // and header show but submit is hidden. Status "Pending" hides the add block and
            // submit and shows the cancel button. Any other status hides all three.
            if (reimbursementItem != null) {
                registerId = reimbursementItem.getRegId();
                template = reimbursementItem.getTemplate();
                strStatus = reimbursementItem.getStatus();
                canApply = reimbursementItem.getCanApplyStatus();


                if (canApply == null)
                    canApply = "N";

                if (strStatus == null)
                    strStatus = "Draft";
                if (strStatus.equals("Draft")) {
                    scrAddBlock.setVisibility(View.VISIBLE);
                    ltAddHeader.setVisibility(View.VISIBLE);
                    btnSubmit.setVisibility(View.VISIBLE);
                    if (canApply.equals("Y"))
                        btnSubmit.setVisibility(View.VISIBLE);
                    else
                        btnSubmit.setVisibility(View.GONE);
                } else {
                    scrAddBlock.setVisibility(View.GONE);
                    ltAddHeader.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.GONE);
                }

                if (strStatus.equals("Pending")) {
                    btnReimbCancel.setVisibility(View.VISIBLE);
                } else {
                    btnReimbCancel.setVisibility(View.GONE);
                }
            }

            Button btnRetry = null;


            btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
            if (btnRetry != null)
                btnRetry.setOnClickListener(this);


            // The gallery request only starts when a network is available and a user is logged in.
            // Offline, the shared exception view is shown and the grid stays empty until the retry
            // button recreates the view.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                    GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else {
                if (loggedInUser != null) {
                    loadAttachmentGallery(rootView);
                }
            }

            // This is assigned after loadAttachmentGallery has queued its request. That works
            // because Volley delivers the response on the main thread after this method returns,
            // so the field is set before the catch in the response listener can use it.
            txtNoRecords = (TextView) rootView.findViewById(R.id.txtNoRecords);

            // Initialize controls

            View btnSave = rootView.findViewById(R.id.btnSave);
            btnSave.setOnClickListener(this);

            View btnSubmitClaim = rootView.findViewById(R.id.btnSubmit);
            btnSubmitClaim.setOnClickListener(this);

            View btnCancelMe = rootView.findViewById(R.id.btnCancelMe);
            btnCancelMe.setOnClickListener(this);

            View btnAttach = rootView.findViewById(R.id.btnLoadImage);
            btnAttach.setOnClickListener(this);

            View btnCancelReimb = rootView.findViewById(R.id.btnReimbCancel);
            btnCancelReimb.setOnClickListener(this);

            // These two containers are swapped so that either the form or the full-size image
            // picker panel is shown, never both.
            idAddForm = (LinearLayout) rootView.findViewById(R.id.ltMainContainer);
            idImagePicker = (RelativeLayout) rootView.findViewById(R.id.idImagePicker);

            ImageView imgAttach = (ImageView) rootView.findViewById(R.id.imgAttach);
            imgAttach.setOnClickListener(this);

            // End initialization of controls

        } catch (Exception ex) {

        }

        // The root view is forced to fill its parent, whatever layout params the inflater gave it.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Both loaders are dismissed before the view goes away, so a request still running does
        // not leave a dialog on a window that is being torn down.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (progressDialogDash != null && progressDialogDash.isShowing())
            progressDialogDash.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Bundle bundle = new Bundle();
        GalleryItem item = null;

        try {
            // An index outside the list throws IndexOutOfBoundsException, which the
            // ClassCastException catch below does not catch.
            item = galleryItem.get(position);

            if (item != null)
                bundle.putSerializable("selectedItem", item);

            FragmentManager manager = getActivity().getSupportFragmentManager();
            Fragment myFragment = new MyReimburseAttachmentView();
            myFragment.setArguments(bundle);

            FragmentTransaction trans = manager.beginTransaction();
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            // The viewer is added over the activity's content view rather than replacing this
            // fragment. Back then returns here with the grid and any unsaved crop unchanged.
            trans.add(android.R.id.content, myFragment).addToBackStack(null).commit();


        } catch (ClassCastException cex) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Uploads the cropped image as a multipart POST. Text fields come from getParams, the file
     * part from getByteData, and the result is shown as a snackbar, an alert or the shared
     * exception view.
     */
    private void submitDocumentForm(final View view) {

        // On API 21 and up the dialog uses the app's dialog theme. Older devices get the default
        // ProgressDialog style.
        if (android.os.Build.VERSION.SDK_INT >= 21)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());


        try {
            // The view is captured now because the callbacks run later. The exception view is
            // drawn into this view even if getView has changed by then.
            final View myMainView = getView();

            VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {

                            // The body is decoded with the platform default charset, while the
                            // error listener below decodes explicitly as UTF-8.
                            String resultResponse = new String(response.data);

                            try {

                                String returnStatus = GeneralFunctions.isAuthenticated(resultResponse);
                                Bundle bundle = new Bundle();

                                // The status from isAuthenticated is lowercased before matching. A
                                // status other than success, failed or unauthorized matches no
                                // case, and the response is dropped.
                                switch (returnStatus.toLowerCase()) {
                                    case "success":

                                        String strSuccessMsg = null;

                                        GeneralFunctions.hideLoader(progressDialog);

                                        JSONObject jsonObject = new JSONObject(resultResponse);


                                        // The "message" field must be a string. A missing field or
                                        // a non-string value throws inside the try, and the catch
                                        // below ignores it.
                                        strSuccessMsg = (String) jsonObject.get("message");

                                        if (strSuccessMsg.equalsIgnoreCase("success")) {
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());

                                            FragmentManager manager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction ft = manager.beginTransaction();

                                            // popBackStack is queued before the replace
                                            // transaction commits, so the pop runs first. A new
                                            // instance of this fragment then loads with the same
                                            // claim and category and shows the new upload in its
                                            // grid.
                                            manager.popBackStack();

                                            Fragment myFragment = new MyReimburseLtaDocuments();

                                            if (reimbursementItem != null)
                                                bundle.putSerializable("reimbursementItem", reimbursementItem);

                                            if (reimburseCategory != null)
                                                bundle.putSerializable("reimburseCategory", reimburseCategory);

                                            myFragment.setArguments(bundle);
                                            ft.replace(R.id.container, myFragment);
                                            ft.addToBackStack("reimb_maint");
                                            ft.commit();

                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }

                                        break;

                                    case "failed":
                                    case "unauthorized":

                                        GeneralFunctions.hideLoader(progressDialog);

                                        returnStatus = GeneralFunctions.isAuthenticated(resultResponse);


                                        String errorMessage = GeneralFunctions.getResponseStatus(resultResponse);

                                        // Messages found in Config.EXCEPTTIONS are shown as a full
                                        // exception view keyed by the upper-cased message.
                                        // Anything else appears in an alert dialog here, while the
                                        // cancel and submit methods use a snackbar instead.
                                        if (Config.EXCEPTTIONS.contains(errorMessage)) {
                                            GeneralFunctions.showException(myMainView, errorMessage.toUpperCase(), getActivity());
                                        } else {
                                            GeneralFunctions.showAlert(getActivity(), errorMessage);
                                        }
                                        break;
                                }
                            } catch (Exception ex) {

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);

                                // A null networkResponse means no HTTP reply came back, for
                                // example after the 30-second timeout or with no connection, so
                                // the no-internet view is shown.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(myMainView, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String jsonString = new String(error.networkResponse.data,
                                        "utf-8");

                                String returnStatus = GeneralFunctions.isAuthenticated(jsonString);

                                // A "failed" status in an error body is shown as INVALID_USER.
                                // Other messages are shown only when they are in the exception
                                // set, and otherwise nothing is shown.
                                if (returnStatus.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(myMainView, "INVALID_USER", getActivity());
                                    return;
                                }


                                String errorMessage = GeneralFunctions.getResponseStatus(jsonString);

                                if (Config.EXCEPTTIONS.contains(errorMessage)) {
                                    GeneralFunctions.showException(myMainView, errorMessage.toUpperCase(), getActivity());
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }) {

                @Override
                public Map<String, String> getParams() {
                    // Volley calls this when it builds the request body, on its own thread. A
                    // fresh session is read each time, so the credentials sent are the ones stored
                    // at send time.
                    Map<String, String> params = new HashMap<>();

                    MySession session = new MySession(getActivity().getApplicationContext());

                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());


                    // The session's unique id is AES-decrypted and then SHA-2 hashed, and the hash
                    // goes out as paramN. The other two request methods and the gallery load build
                    // the same value.
                    String deviceId = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    deviceId = GeneralFunctions.getSha2Hash(deviceId);


                    // Ties the upload to the claim loaded in onCreateView. registerId is null when
                    // no reimbursementItem came in the arguments.
                    params.put("reg_id", registerId);
                    params.put("attachment_1_file_name", "image.jpg");

                    params.put("paramN", deviceId);
                    params.put("version", "5");

                    return params;
                }

                /*
                 *pass files using below method
                 * */
                @Override
                public Map<String, DataPart> getByteData() {

                    // The attachment part is added only when imageBytes is set. The Save button
                    // reaches this request only after validateFields has confirmed imageBytes is
                    // not null.
                    Map<String, DataPart> params = new HashMap<>();
                    if (imageBytes != null)
                        params.put("attachment", new DataPart("file_new.jpg", imageBytes, "image/jpg"));


                    return params;
                }
            };

//adding the request to volley

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The request is queued before the loader is shown. That is fine because callbacks are
            // posted to the main thread and cannot run until this method has returned.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

            GeneralFunctions.showLoader(view, progressDialog, getActivity(), "Saving, please wait..");

        } catch (Exception ex) {

        }
    }


    /**
     * Cancels the claim on the server. It has the same structure as the upload but no file part
     * and sends the template as "code". On success the user goes back to the reimbursement
     * dashboard instead of reloading this step.
     */
    private void cancelReimbursement(final View view) {
        if (android.os.Build.VERSION.SDK_INT >= 21)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());

        try {
            final View myMainView = getView();


            // This local URL is used only by this method, unlike the shared upload field.
            String urlSubmitClaim = "https://api.portal.example/index.php/api/ReimbApp/reimb_form_cancel";


            VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(Request.Method.POST, urlSubmitClaim,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {

                            String resultResponse = new String(response.data);

                            try {

                                String returnStatus = GeneralFunctions.isAuthenticated(resultResponse);
                                Bundle bundle = new Bundle();

                                switch (returnStatus.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);

                                        JSONObject jsonObject = new JSONObject(resultResponse);

                                        String strSuccessMsg = (String) jsonObject.get("message");

                                        if (strSuccessMsg.equalsIgnoreCase("success")) {
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());

                                            FragmentManager manager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction ft = manager.beginTransaction();

                                            // The pop is queued ahead of the replace, and the
                                            // dashboard gets only the category because the
                                            // cancelled claim is no longer needed.
                                            manager.popBackStack();

                                            Fragment myFragment = new MyReimburseDashboard();

                                            if (reimburseCategory != null)
                                                bundle.putSerializable("reimburseCategory", reimburseCategory);

                                            myFragment.setArguments(bundle);
                                            ft.replace(R.id.container, myFragment);
                                            ft.addToBackStack("reimb_dashboard");
                                            ft.commit();

                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }

                                        break;

                                    case "failed":
                                    case "unauthorized":

                                        GeneralFunctions.hideLoader(progressDialog);

                                        returnStatus = GeneralFunctions.isAuthenticated(resultResponse);


                                        String errorMessage = GeneralFunctions.getResponseStatus(resultResponse);

                                        if (Config.EXCEPTTIONS.contains(errorMessage)) {
                                            GeneralFunctions.showException(myMainView, errorMessage.toUpperCase(), getActivity());
                                        } else {
                                            // Messages that are not in the exception set appear as
                                            // a snackbar on the current view, not an alert.
                                            GeneralFunctions.showSnackbar(errorMessage, getView());
                                        }
                                        break;
                                }
                            } catch (Exception ex) {

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);

                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(myMainView, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String jsonString = new String(error.networkResponse.data,
                                        "utf-8");

                                String returnStatus = GeneralFunctions.isAuthenticated(jsonString);

                                if (returnStatus.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(myMainView, "INVALID_USER", getActivity());
                                    return;
                                }


                                String errorMessage = GeneralFunctions.getResponseStatus(jsonString);

                                if (Config.EXCEPTTIONS.contains(errorMessage)) {
                                    GeneralFunctions.showException(myMainView, errorMessage.toUpperCase(), getActivity());
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }) {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    MySession session = new MySession(getActivity().getApplicationContext());

                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());


                    String deviceId = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    deviceId = GeneralFunctions.getSha2Hash(deviceId);


                    params.put("code", template);
                    params.put("reg_id", registerId);

                    params.put("paramN", deviceId);
                    params.put("version", "5");

                    return params;
                }
            };

//adding the request to volley

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

            GeneralFunctions.showLoader(view, progressDialog, getActivity(), "Saving, please wait..");

        } catch (Exception ex) {

        }
    }


    /**
     * Sends the claim for final submission with "code" and "reg_id". Unlike the upload and cancel
     * requests, its parameters leave out the password expiry date. On success it goes to the
     * dashboard, the same as cancelling.
     */
    private void submitLTADetails(final View view) {
        if (android.os.Build.VERSION.SDK_INT >= 21)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());


        try {
            final View myMainView = getView();


            String urlSubmitClaim = "https://api.portal.example/index.php/api/ReimbApp/reimb_final_submit";


            VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(Request.Method.POST, urlSubmitClaim,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {

                            String resultResponse = new String(response.data);

                            try {

                                String returnStatus = GeneralFunctions.isAuthenticated(resultResponse);
                                Bundle bundle = new Bundle();

                                switch (returnStatus.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);

                                        JSONObject jsonObject = new JSONObject(resultResponse);

                                        String strSuccessMsg = (String) jsonObject.get("message");

                                        if (strSuccessMsg.equalsIgnoreCase("success")) {
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());

                                            FragmentManager manager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction ft = manager.beginTransaction();

                                            // The back-stack pop is queued first, and the
                                            // dashboard replaces the container with only the
                                            // category in its arguments.
                                            manager.popBackStack();

                                            Fragment myFragment = new MyReimburseDashboard();

                                            if (reimburseCategory != null)
                                                bundle.putSerializable("reimburseCategory", reimburseCategory);

                                            myFragment.setArguments(bundle);
                                            ft.replace(R.id.container, myFragment);
                                            ft.addToBackStack("reimb_dashboard");
                                            ft.commit();

                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }

                                        break;

                                    case "failed":
                                    case "unauthorized":

                                        GeneralFunctions.hideLoader(progressDialog);

                                        returnStatus = GeneralFunctions.isAuthenticated(resultResponse);


                                        String errorMessage = GeneralFunctions.getResponseStatus(resultResponse);

                                        if (Config.EXCEPTTIONS.contains(errorMessage)) {
                                            GeneralFunctions.showException(myMainView, errorMessage.toUpperCase(), getActivity());
                                        } else {
                                            GeneralFunctions.showSnackbar(errorMessage, getView());
                                        }
                                        break;
                                }
                            } catch (Exception ex) {

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);

                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(myMainView, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String jsonString = new String(error.networkResponse.data,
                                        "utf-8");

                                String returnStatus = GeneralFunctions.isAuthenticated(jsonString);

                                if (returnStatus.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(myMainView, "INVALID_USER", getActivity());
                                    return;
                                }


                                String errorMessage = GeneralFunctions.getResponseStatus(jsonString);

                                if (Config.EXCEPTTIONS.contains(errorMessage)) {
                                    GeneralFunctions.showException(myMainView, errorMessage.toUpperCase(), getActivity());
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }) {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    MySession session = new MySession(getActivity().getApplicationContext());

                    // These credentials come straight from the session at send time. There is no
                    // expirydate entry here.
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());

                    String deviceId = GeneralFunctions.aes_decrypt(session.getUniqueId());

                    deviceId = GeneralFunctions.getSha2Hash(deviceId);


                    params.put("code", template);
                    params.put("reg_id", registerId);

                    params.put("paramN", deviceId);
                    params.put("version", "5");

                    return params;
                }
            };

//adding the request to volley

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

            GeneralFunctions.showLoader(view, progressDialog, getActivity(), "Saving, please wait..");

        } catch (Exception ex) {

        }
    }


    /**
     * Each button's action is chosen by view id. The three server actions each go through a Yes/No
     * confirmation dialog, and the clicked view v is passed on to the request methods to anchor
     * their loader.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        popUpWindow = new PopupWindow(getActivity());

        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        Bundle bundle = new Bundle();

        try {
            switch (v.getId()) {
                // Final submit. Only "Yes" calls submitLTADetails, and "No" closes the dialog
                // without doing anything.
                case R.id.btnSubmit: {

                    AlertDialog.Builder alertDialog;

                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        alertDialog = new AlertDialog.Builder(
                                getActivity(), R.style.MyDialogTheme);
                    } else {
                        alertDialog = new AlertDialog.Builder(getActivity());
                    }

                    alertDialog.setIcon(R.drawable.ic_checkbox_checked)
                            .setTitle("Confirmation")
                            .setMessage("Are you sure you want to submit claim?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    submitLTADetails(v);
                                }
                            })
                            .setNegativeButton("No", null).show();
                    break;
                }
                // Cancels the whole claim after a confirmation. This button is only visible when
                // the status is "Pending".
                case R.id.btnReimbCancel: {

                    AlertDialog.Builder alertDialog;

                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        alertDialog = new AlertDialog.Builder(
                                getActivity(), R.style.MyDialogTheme);
                    } else {
                        alertDialog = new AlertDialog.Builder(getActivity());
                    }

                    alertDialog.setIcon(R.drawable.ic_checkbox_checked)
                            .setTitle("Confirmation")
                            .setMessage("Are you sure you want to cancel this appliction?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    cancelReimbursement(v);
                                }
                            })
                            .setNegativeButton("No", null).show();
                    break;
                }
                // The small thumbnail reopens the picker panel in view-only mode to show the
                // current attachment. The button row stays hidden until that panel's cancel button
                // is pressed.
                case R.id.imgAttach:
                    ltButtons.setVisibility(View.INVISIBLE);
                    showSelectedImage();
                    break;
                // The button row is hidden while the chooser is open. onActivityResult and
                // onRequestPermissionsResult show it again when the pick is cancelled or
                // permission is refused.
                case R.id.btnLoadImage: {
                    ltButtons.setVisibility(View.INVISIBLE);

                    startActivityForResult(getPickImageChooserIntent(), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);

                    break;
                }
                case R.id.btnSave: {


                    // validateFields shows its own alert when no image is attached. In that case
                    // no confirmation dialog appears and nothing is uploaded.
                    if (validateFields()) {

                        //Hide keyboard on button click
                        GeneralFunctions.hideKeyboard(getActivity());


                        GeneralFunctions.hideKeyboard(getActivity());
                        AlertDialog.Builder alertDialog;

                        if (android.os.Build.VERSION.SDK_INT >= 21) {
                            alertDialog = new AlertDialog.Builder(
                                    getActivity(), R.style.MyDialogTheme);
                        } else {
                            alertDialog = new AlertDialog.Builder(getActivity());
                        }

                        alertDialog.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to save?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        submitDocumentForm(v);
                                    }
                                })
                                .setNegativeButton("No", null).show();
                    }

                    break;
                }

                // Goes back to the passengers step. It passes both the category and the claim so
                // that screen can reopen the same registration, and it uses a back-stack name of
                // its own.
                case R.id.btnCancelMe: {


                    GeneralFunctions.hideKeyboard(getActivity());


                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = manager.beginTransaction();

                    manager.popBackStack();

                    Fragment myFragment = new MyReimburseLtaPassengers();


                    if (reimburseCategory != null)
                        bundle.putSerializable("reimburseCategory", reimburseCategory);

                    if (reimbursementItem != null)
                        bundle.putSerializable("reimbursementItem", reimbursementItem);


                    myFragment.setArguments(bundle);
                    ft.replace(R.id.container, myFragment);
                    ft.addToBackStack("reimb_typ");
                    ft.commit();
                    break;
                }

                // Detaching and attaching this fragment destroys and recreates its view.
                // onCreateView then runs again, repeating the network check and the gallery load.
                case R.id.btnRetry: {

                    final FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.detach(this);
                    ft.attach(this);
                    ft.commit();

                }

                break;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Fetches the documents already uploaded for registerId under code "LTA" and shows them as a
     * single horizontal row of thumbnails. Session values are read up front into finals so the
     * anonymous request class can use them later.
     */
    private void loadAttachmentGallery(final View view) {
        if (android.os.Build.VERSION.SDK_INT >= 21)
            progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialogDash = new ProgressDialog(getActivity());


        try {
            // This container is shown only after a successful list load. It is looked up from the
            // view passed in, not from rootView.
            final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.profileView);

            MySession session = new MySession(getActivity().getApplicationContext());

            final String userName = session.getUserName();
            final String uniqueId = session.getUniqueId();

            final String deviceId = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

            final String password = session.getPassword();


            // The device IP and the value from getDeviceId are sent as param1 and param2, named as
            // they stand.
            String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
            String appVersion = GeneralFunctions.getDeviceId(getActivity());
            final String ipAddressFinal = ipAddress;
            final String appVersionFinal = appVersion;


            gridView = (GridView) view.findViewById(R.id.gridDashboard);

            gridView.setOnItemClickListener(this);

            String attachmentListUrl = "https://api.portal.example/index.php/api/ReimbApp/view_document_list";

            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    attachmentListUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                String returnStatus = GeneralFunctions.isAuthenticated(response);

                                JSONObject jsonObject = null;

                                switch (returnStatus.toLowerCase()) {
                                    case "success":
                                        JSONArray resultArray;

                                        GeneralFunctions.hideLoader(progressDialogDash);

                                        // Even with a success status, the body's status message is
                                        // checked against the exception set. A match shows the
                                        // exception view instead of the grid.
                                        String strErrorMsg = GeneralFunctions.getResponseStatus(response);

                                        if (Config.EXCEPTTIONS.contains(strErrorMsg)) {
                                            GeneralFunctions.showException(view, strErrorMsg.toUpperCase(), getActivity());
                                        } else {
                                            jsonObject = new JSONObject(response);
                                            resultArray = jsonObject.getJSONArray("result");
                                            // Worked example: three items each measuring 120 px
                                            // wide. numColumns becomes 3, so all items sit in one
                                            // row, and setDynamicWidth then makes the grid 360 px
                                            // wide so the row can scroll sideways.
                                            galleryItem = GalleryItem.fromJson(resultArray);
                                            gridviewAdapter = new CustomGalleryViewAdapter(getActivity(), R.layout.fragment_galleryview, galleryItem);
                                            gridView.setNumColumns(galleryItem.size());
                                            gridView.setAdapter(gridviewAdapter);

                                            setDynamicWidth(gridView);

                                            // Submit visibility is applied again after the load,
                                            // using the same Draft and canApply rule as
                                            // onCreateView.
                                            if (strStatus.equals("Draft")) {

                                                btnSubmit.setVisibility(View.VISIBLE);

                                                if (canApply.equals("Y"))
                                                    btnSubmit.setVisibility(View.VISIBLE);
                                                else
                                                    btnSubmit.setVisibility(View.GONE);
                                            } else {
                                                btnSubmit.setVisibility(View.GONE);
                                            }
                                        }

                                        gridviewAdapter.notifyDataSetChanged();
                                        coordinatorLayout.setVisibility(View.VISIBLE);

                                        break;
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                }
                            } catch (Exception ex) {
                                // Any exception while parsing the body or binding the grid ends
                                // here. It hides submit and shows the no-records text, whatever
                                // the cause was.
                                btnSubmit.setVisibility(View.GONE);
                                txtNoRecords.setVisibility(View.VISIBLE);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialogDash);

                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String jsonString = new String(error.networkResponse.data,
                                        "utf-8");

                                String returnStatus = GeneralFunctions.isAuthenticated(jsonString);

                                if (returnStatus.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }


                                String errorMessage = GeneralFunctions.getResponseStatus(jsonString);

                                if (Config.EXCEPTTIONS.contains(errorMessage)) {
                                    GeneralFunctions.showException(view, errorMessage.toUpperCase(), getActivity());
                                }
                            } catch (Exception ex) {

                            }
                        }

                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    // The gallery request sends the same session credentials and paramN hash as
                    // the other requests, plus its own param1 to param3 values.
                    params.put("userid", uniqueId);
                    params.put("username", userName);
                    params.put("passwd", password);

                    params.put("param1", ipAddressFinal);
                    params.put("param2", appVersionFinal);
                    params.put("param3", "5");


                    params.put("param3", "5");
                    params.put("code", "LTA");
                    params.put("reg_id", registerId);


                    params.put("paramN", deviceId);
                    params.put("version", "5");


                    return params;
                }
            };

            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);


            // This overload of showLoader is called without a message, unlike the save and submit
            // calls.
            GeneralFunctions.showLoader(view, progressDialogDash, getActivity());

        } catch (Exception ex) {

        }
    }

    /**
     * Sizes the grid to hold every item in one row. It measures the first item and multiplies its
     * width by the item count, so it relies on every item having the same width.
     */
    private void setDynamicWidth(GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {

            return;
        }

        int totalWidth = 0;
        View listItem = gridViewAdapter.getView(0, null, gridView);
        // measure(0, 0) passes an UNSPECIFIED spec in both directions, so the item reports its
        // natural width without being limited by the parent.
        listItem.measure(0, 0);
        totalWidth = listItem.getMeasuredWidth() * gridViewAdapter.getCount();


        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        gridView.setLayoutParams(params);

    }


    public interface OnGridviewItemSelectedListener {
        void onGridviewItemPicked(String position);
    }


    /**
     * Opens the picker panel only to view the current attachment. The select and crop buttons are
     * hidden, and the panel shows the decoded imageBytes when there are any.
     */
    public void showSelectedImage() {
        try {

            ltButtons.setVisibility(View.INVISIBLE);
            idAddForm.setVisibility(View.GONE);
            idImagePicker.setVisibility(View.VISIBLE);
            ImageView imgSelected = (ImageView) rootView.findViewById(R.id.imgSelected);

            ImageButton btnCancel = (ImageButton) rootView.findViewById(R.id.btnCancel);
            ImageButton btnSelect = (ImageButton) rootView.findViewById(R.id.btnSelect);
            ImageButton btnCrop = (ImageButton) rootView.findViewById(R.id.btnCrop);

            // Any bitmap left from an earlier crop is cleared first, so an empty attachment shows
            // a blank image rather than an old one.
            imgSelected.setImageBitmap(null);

            btnSelect.setVisibility(View.GONE);
            btnCrop.setVisibility(View.GONE);

            if (imageBytes != null) {
                imgSelected.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                imgSelected.setVisibility(View.VISIBLE);
            }


            // This replaces whatever listener showCroppedImage set on the same button, so the most
            // recent call decides what cancel does. Cancel here goes back to the form and keeps
            // imageBytes.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    idAddForm.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                    ltButtons.setVisibility(View.VISIBLE);

                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Encodes a bitmap as JPEG at quality 100. The bytes become imageBytes and the upload's file
     * part. On an exception it returns null, which validateFields treats as no attachment.
     */
    public byte[] BitMapToByteArray(Bitmap bitmap) {
        byte[] byteArray = null;

        try {

            System.gc();


            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byteArray = stream.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return byteArray;
    }

    /**
     * Returns a Base64 JPEG string. The full-size compress happens first. If either side is over
     * 800 px the bitmap is stretched to exactly 800 by 800 and encoded again, so a 1600x900 image
     * becomes 800x800 without keeping its aspect ratio.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String temp = null;

        try {

            System.gc();

            if (bitmap.getHeight() > 800 || bitmap.getWidth() > 800) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 800, 800, false);
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                b = baos.toByteArray();
                temp = Base64.encodeToString(b, Base64.DEFAULT);
            } else {
                temp = Base64.encodeToString(b, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // If memory runs out, it tries once more at 800 by 800 and quality 70. An error thrown
            // inside this handler is not caught here.
            baos = new ByteArrayOutputStream();
            bitmap = Bitmap.createScaledBitmap(bitmap, 800, 800, false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);

            b = baos.toByteArray();
            temp = Base64.encodeToString(b, Base64.DEFAULT);

        }

        System.gc();

        return temp;

    }

    /**
     * Only checks that an image is attached. It returns false and shows an alert when imageBytes
     * is null.
     */
    private boolean validateFields() {
        boolean result = true;
        if (imageBytes == null) {
            result = false;

            GeneralFunctions.showAlert(getActivity(), "Please attach document");
        }
        return result;
    }

    /**
     * Create a chooser intent to select the source to get image from.<br/>
     * The source can be camera's (ACTION_IMAGE_CAPTURE) or gallery's (ACTION_GET_CONTENT).
     */
    public Intent getPickImageChooserIntent() {

        // Builds a chooser with one intent per camera app, which writes to the fixed cache file,
        // and one per gallery app. If nothing resolves, the list is empty, get(-1) throws, the
        // catch swallows it, and null is returned.
        Intent intent = null;

        try {

            Uri outputFileUri = getCaptureImageOutputUri();

            List<Intent> allIntents = new ArrayList<>();
            PackageManager packageManager = getActivity().getPackageManager();

            // collect all camera intents
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Each camera activity gets its own explicit intent, so the chooser lists every camera
            // app separately.
            List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            for (ResolveInfo res : listCam) {
                Intent intent1 = new Intent(captureIntent);
                intent1.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent1.setPackage(res.activityInfo.packageName);

                // Without an external cache directory the camera intents have no EXTRA_OUTPUT. The
                // captured photo is then not written to the file that getCaptureImageOutputUri
                // points to.
                if (outputFileUri != null) {
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                }

                allIntents.add(intent1);

            }

            // collect all gallery intents
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
            for (ResolveInfo res : listGallery) {
                Intent intent1 = new Intent(galleryIntent);
                intent1.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent1.setPackage(res.activityInfo.packageName);
                allIntents.add(intent1);
            }

            // the main intent is the last in the list, unless the documents UI is present
            Intent mainIntent = allIntents.get(allIntents.size() - 1);
            for (Intent intent1 : allIntents) {
                if (intent1.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                    mainIntent = intent1;
                    break;
                }
            }
            allIntents.remove(mainIntent);

            // Create a chooser from the main intent
            intent = Intent.createChooser(mainIntent, "Select Image");

            // Add all other intents
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

            return intent;
        } catch (Exception ex) {

        }

        return intent;
    }


    /**
     * Prepare uri for saving image for capture image intent start.
     */
    private Uri getCaptureImageOutputUri() {

        // The camera output always goes to the same file name in the external cache directory, so
        // each capture overwrites the previous one. It returns null when that directory is
        // unavailable.
        Uri outputFileUri = null;
        try {
            File getImage = getActivity().getExternalCacheDir();
            if (getImage != null) {
                outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.jpeg"));
            }
        } catch (Exception ex) {

        }
        return outputFileUri;
    }

    /**
     * Get the URI of the selected image from {@link #getPickImageChooserIntent()}.<br/>
     * Will return the correct URI for camera and gallery image.
     *
     * @param data the returned data of the activity result
     */

    public Uri getPickImageResultUri(Intent data) {

        // A result counts as a camera capture unless it carries a data URI with a non-capture
        // action. data is only dereferenced when isCamera is false, and that can only happen when
        // data and its URI are both non-null.
        boolean isCamera = true;

        try {
            if (data != null && data.getData() != null) {
                String action = data.getAction();
                isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }
        } catch (Exception ex) {

        }

        return isCamera ? getCaptureImageOutputUri() : data.getData();
    }

    /**
     * Test if we can open the given Android URI to test if permission required error is thrown.
     *
     * @param uri     the result URI of image pick.
     */

    public boolean isUriRequiresPermissions(Uri uri) {
        // Opens and closes the URI's stream to test access. A FileNotFoundException caused by an
        // ErrnoException is read as permission required. Success and any other failure both return
        // false.
        try {
            ContentResolver resolver = getActivity().getContentResolver();
            InputStream stream = resolver.openInputStream(uri);
            stream.close();
            return false;
        } catch (FileNotFoundException e) {
            if (e.getCause() instanceof ErrnoException) {
                return true;
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Handle the image pick result: request read permission if needed,
     * otherwise show the picked image for cropping.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Uri imageUri = null;

        // The cropper library resolves the picked URI for camera and gallery results and decides
        // whether read-storage permission is needed before the image can be opened.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            imageUri = CropImage.getPickImageResultUri(getActivity(), data);

            if (CropImage.isReadExternalStoragePermissionsRequired(getActivity(), imageUri)) {

                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                // no permissions required or already granted
                showCroppedImage(imageUri);
            }
        } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            // A cancelled or failed pick only restores the button row that onClick hid. Any
            // earlier attachment is left as it was.
            ltButtons.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Handle permissions result. Handle the permission granted/rejected through the crop.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // For the camera permission code, a grant starts the library's pick activity from the host
        // activity.
        if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(getActivity());
            }
        }

        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // A granted permission together with a stored URI opens the crop view. A refusal, an
            // empty result or a missing URI only shows the button row again.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCroppedImage(mCropImageUri);
            } else {
                ltButtons.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the picked URI into the crop view asynchronously and shows only the crop button.
     * Cropping stores the result and swaps crop for select, and select returns to the form with
     * the attachment kept.
     */
    public void showCroppedImage(Uri croppedImageUri) {
        try {

            idAddForm.setVisibility(View.GONE);
            idImagePicker.setVisibility(View.VISIBLE);

            final ImageView imgSelected = (ImageView) rootView.findViewById(R.id.imgSelected);

            mCropImageView = (CropImageView) rootView.findViewById(R.id.imgCropImage);
            mCropImageView.setImageUriAsync(croppedImageUri);

            ImageButton btnCancel = (ImageButton) rootView.findViewById(R.id.btnCancel);
            ImageButton btnSelect = (ImageButton) rootView.findViewById(R.id.btnSelect);
            ImageButton btnCrop = (ImageButton) rootView.findViewById(R.id.btnCrop);

            final ImageView imgAttach = (ImageView) rootView.findViewById(R.id.imgAttach);

            btnSelect.setVisibility(View.GONE);
            btnCrop.setVisibility(View.VISIBLE);

            imgSelected.setImageBitmap(null);

            imgSelected.setVisibility(View.GONE);

            mCropImageView.setVisibility(View.VISIBLE);

            // Select does not touch imageBytes, because the crop button has already stored the
            // cropped image.
            btnSelect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    idAddForm.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                    ltButtons.setVisibility(View.VISIBLE);

                }
            });


            // Cancel here drops the attachment completely. It clears imageBytes and the thumbnail,
            // so Save will fail validation until a new crop is made.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    imgScreenshot = null;
                    imageBytes = null;
                    imgSelected.setVisibility(View.GONE);
                    imgAttach.setImageBitmap(null);
                    imgAttach.setVisibility(View.GONE);
                    idAddForm.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                    ltButtons.setVisibility(View.VISIBLE);

                }
            });


            btnCrop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The crop is requested at 800 by 800. A null result, for example while the
                    // async load has not finished, is ignored and the panel stays as it is.
                    Bitmap cropped = mCropImageView.getCroppedImage(800, 800);

                    if (cropped != null) {
                        imageBytes = BitMapToByteArray(cropped);
                        imgSelected.setImageBitmap(cropped);


                        // A 50 by 50 filtered copy becomes the tappable thumbnail in the form. The
                        // full cropped bitmap stays in the preview.
                        Bitmap sImage = Bitmap.createScaledBitmap(cropped, 50, 50, true);

                        imgAttach.setImageBitmap(sImage);
                        imgAttach.setVisibility(View.VISIBLE);

                        System.gc();

                        btnSelect.setVisibility(View.VISIBLE);
                        btnCrop.setVisibility(View.GONE);
                        imgSelected.setVisibility(View.VISIBLE);
                        mCropImageView.setVisibility(View.GONE);

                        rootView.invalidate();


                    }
                }
            });

        } catch (Exception ex) {

        }

    }

    /**
     * Turns single taps on RecyclerView rows into item clicks. The gesture detector reports only
     * tap-up events, and touches still reach the list so scrolling keeps working.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;
        public GestureDetector mGestureDetector;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Only onSingleTapUp returns true, so a press, scroll or fling never triggers the
            // listener.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // The listener is called only when the touch is over a child row and the detector
            // recognises a tap. The position from getChildAdapterPosition can be NO_POSITION while
            // the adapter is changing.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false means the RecyclerView keeps handling the touch stream itself, so
            // the onTouchEvent below is never needed.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }


}
