/*
 * Shows and edits the document step of a saved claim, keyed by the registerId and template taken
 * from the reimbursementItem argument. onCreateView sets each section's visibility from strStatus
 * and canApply. loadAttachmentGallery then posts for the document list and fills the one-row grid.
 * Picking a document runs from getPickImageChooserIntent through onActivityResult, and through
 * onRequestPermissionsResult when storage permission is needed, to showCroppedImage, whose Crop
 * button stores the JPEG in imageBytes. Save, Submit and Cancel each confirm and then call
 * submitClaimAction, which sends imageBytes only to the upload URL and on success moves on through
 * replaceWith.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Step 2 of every claim other than LTA (whose documents step is MyReimburseLtaDocuments). It lists
 * the documents of one claim, uploads a new one while the claim is a draft, submits the draft for
 * approval and cancels a pending claim. It is opened by each claim form after a save, with
 * "reimbursementItem" and "reimburseCategory", and by MyReimburseDetails, with "reimbursementItem"
 * and "redirctToHome" = "YES", in which case its Cancel leads back to the reimbursement dashboard.
 */
public class MyReimburseDocumentUploader extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Also marks an upload: submitClaimAction compares its URL with this one to decide whether to
     * send the image and which screen opens afterwards.
     */
    public static String WEB_SERVICE_URL = "https://m.portal.example/index.php/api/ReimbApp/upload_document";
    public GridView gridView;
    public CustomGalleryViewAdapter gridviewAdapter;
    public View rootView;
    /**
     * progressDialog covers the three claim actions and progressDialogDash covers the document
     * list. Both are fields so onDestroyView can dismiss whichever is showing.
     */
    public ProgressDialog progressDialog = null, progressDialogDash = null;
    public LinearLayout idAddForm, ltAddHeader, ltButtons;
    public RelativeLayout idImagePicker;
    public TextView txtNoRecords;
    /**
     * reimbursementItem, reimburseCategory and redirctToHome come from the arguments. They are
     * passed on when this screen reopens itself after an upload.
     */
    public ReimbursementItem reimbursementItem;
    public ReimburseCategory reimburseCategory;
    public String redirctToHome;
    /**
     * Holds the JPEG bytes of the last cropped image. Null means nothing is picked, which blocks
     * Save; the Cancel in showCroppedImage sets it back to null.
     */
    public byte[] imageBytes;
    /**
     * registerId and template are sent as reg_id and code with every request. canApply stays ""
     * when there is no item, and "" never equals "Y", so Submit cannot show.
     */
    public String registerId = null, template = null, canApply = "";
    public Button btnSubmit, btnReimbCancel;
    public ScrollView scrAddBlock;
    public Uri mCropImageUri;
    public CropImageView mCropImageView;
    /**
     * Each successful list load replaces this list. onItemClick reads it by the tapped position,
     * so it must match the adapter's items.
     */
    public ArrayList<GalleryItem> galleryItem = new ArrayList<GalleryItem>();
    /**
     * The default used when no item or no status is given, so the screen starts editable.
     */
    public String strStatus = "Draft";

    public MyReimburseDocumentUploader() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Details: Step 2 of 2");
        rootView = inflater.inflate(R.layout.fragment_reimburse_documents, container, false);
        Bundle bundle = getArguments();

        try {
            MySession session = new MySession(getActivity().getApplicationContext());
            String loggedInUser = session.getLoggedInUser();

            reimburseCategory = (ReimburseCategory) bundle.getSerializable("reimburseCategory");
            reimbursementItem = (ReimbursementItem) bundle.getSerializable("reimbursementItem");
            redirctToHome = bundle.getString("redirctToHome");

            scrAddBlock = (ScrollView) rootView.findViewById(R.id.scrAddBlock);
            ltAddHeader = (LinearLayout) rootView.findViewById(R.id.ltAddHeader);
            ltButtons = (LinearLayout) rootView.findViewById(R.id.ltButtons);
            btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
            btnReimbCancel = (Button) rootView.findViewById(R.id.btnReimbCancel);
            txtNoRecords = (TextView) rootView.findViewById(R.id.txtNoRecords);
            idAddForm = (LinearLayout) rootView.findViewById(R.id.ltMainContainer);
            idImagePicker = (RelativeLayout) rootView.findViewById(R.id.idImagePicker);

            // Without a reimbursementItem, registerId and template stay null and the status stays
            // Draft.
            if (reimbursementItem != null) {
                registerId = reimbursementItem.getRegId();
                template = reimbursementItem.getTemplate();
                strStatus = reimbursementItem.getStatus();
                canApply = reimbursementItem.getCanApplyStatus();
                // Missing values fall back here, so the string comparisons below and in the list
                // listener never meet null.
                if (canApply == null)
                    canApply = "N";
                if (strStatus == null)
                    strStatus = "Draft";
            }

            // Only a draft takes new documents, and only a draft that can still be applied for is
            // submitted, once its document list has loaded (loadAttachmentGallery shows Submit). A
            // pending claim can be cancelled; any other status is read-only.
            int draft = strStatus.equals("Draft") ? View.VISIBLE : View.GONE;
            scrAddBlock.setVisibility(draft);
            ltAddHeader.setVisibility(draft);
            btnSubmit.setVisibility(View.GONE);
            btnReimbCancel.setVisibility(strStatus.equals("Pending") ? View.VISIBLE : View.GONE);

            // The retry button is null-checked, so a layout without it still works.
            Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
            if (btnRetry != null)
                btnRetry.setOnClickListener(this);

            rootView.findViewById(R.id.btnSave).setOnClickListener(this);
            btnSubmit.setOnClickListener(this);
            btnReimbCancel.setOnClickListener(this);
            rootView.findViewById(R.id.btnCancelMe).setOnClickListener(this);
            rootView.findViewById(R.id.btnLoadImage).setOnClickListener(this);
            rootView.findViewById(R.id.imgAttach).setOnClickListener(this);

            // With no network the error screen shows and no list is requested. With no logged-in
            // user the list is not loaded either.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else if (loggedInUser != null) {
                loadAttachmentGallery(rootView);
            }
        } catch (Exception ex) {

        }

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (progressDialogDash != null && progressDialogDash.isShowing())
            progressDialogDash.dismiss();
        super.onDestroyView();
    }

    /**
     * Shows the tapped document in MyReimburseAttachmentView, over this screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        GalleryItem item = galleryItem.get(position);
        if (item != null)
            bundle.putSerializable("selectedItem", item);

        Fragment myFragment = new MyReimburseAttachmentView();
        myFragment.setArguments(bundle);
        // The viewer is added over android.R.id.content instead of replacing the container. This
        // screen stays underneath, and Back returns to it without reloading.
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.add(android.R.id.content, myFragment).addToBackStack(null).commit();
    }

    @Override
    public void onClick(final View v) {
        try {
            switch (v.getId()) {
                case R.id.btnSave:
                    // Save needs a cropped image first; the keyboard is hidden before the
                    // confirmation appears.
                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        confirm("Are you sure you want to save?", v, WEB_SERVICE_URL);
                    }
                    break;
                case R.id.btnSubmit:
                    // Submit and cancel send no image, because their URLs differ from
                    // WEB_SERVICE_URL and submitClaimAction treats them as non-uploads.
                    confirm("Are you sure you want to submit claim?", v,
                            "https://m.portal.example/index.php/api/ReimbApp/reimb_final_submit");
                    break;
                case R.id.btnReimbCancel:
                    confirm("Are you sure you want to cancel this appliction?", v,
                            "https://m.portal.example/index.php/api/ReimbApp/reimb_form_cancel");
                    break;
                case R.id.imgAttach:
                    // The buttons row is hidden while the picker or preview is on screen. Every
                    // way back to the form shows it again: the picker's Cancel or Select, or a
                    // cancelled or refused pick.
                    ltButtons.setVisibility(View.INVISIBLE);
                    showSelectedImage();
                    break;
                case R.id.btnLoadImage:
                    ltButtons.setVisibility(View.INVISIBLE);
                    startActivityForResult(getPickImageChooserIntent(), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
                    break;
                case R.id.btnCancelMe: {
                    GeneralFunctions.hideKeyboard(getActivity());
                    Bundle bundle = new Bundle();
                    Fragment myFragment;
                    // Opened from the claim details, or with no category to go back to, Cancel
                    // leads to the dashboard; otherwise to the category's own list.
                    if ("YES".equals(redirctToHome) || reimburseCategory == null) {
                        myFragment = new MyReimburseDashboard();
                    } else {
                        bundle.putSerializable("reimburseCategory", reimburseCategory);
                        myFragment = new MyReimburseTypeDetails();
                    }
                    // Both paths pop this screen and add the new one to the back stack as
                    // reimb_dashboard.
                    replaceWith(myFragment, bundle, "reimb_dashboard");
                    break;
                }
                case R.id.btnRetry:
                    // Detaching and reattaching the same fragment rebuilds its view. That runs
                    // onCreateView again, which repeats the network check and the list load.
                    getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                    break;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Only Yes runs the action; No closes the dialog without sending anything.
     */
    private void confirm(String message, final View v, final String url) {
        AlertDialog.Builder alertDialog;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            alertDialog = new AlertDialog.Builder(getActivity());
        }
        alertDialog.setIcon(R.drawable.ic_checkbox_checked)
                .setTitle("Confirmation")
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        submitClaimAction(v, url);
                    }
                })
                .setNegativeButton("No", null).show();
    }

    /**
     * Pops this screen and puts the given one in its place.
     */
    private void replaceWith(Fragment fragment, Bundle bundle, String backStackName) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // The pop is asked of the manager before the new transaction commits. The new screen then
        // goes into R.id.container under backStackName.
        manager.popBackStack();
        fragment.setArguments(bundle);
        ft.replace(R.id.container, fragment);
        ft.addToBackStack(backStackName);
        ft.commit();
    }

    /**
     * Posts one of the three claim actions: the upload (WEB_SERVICE_URL, with the picked image),
     * the final submit or the cancellation. After an upload this screen opens again to list the new
     * document; after the other two the dashboard opens.
     */
    private void submitClaimAction(final View view, final String url) {
        if (android.os.Build.VERSION.SDK_INT >= 21)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());

        try {
            final View myMainView = getView();
            // This string comparison decides three things: whether the attachment file name is
            // sent, whether the image part is sent, and whether success reopens this screen or
            // opens the dashboard.
            final boolean upload = url.equals(WEB_SERVICE_URL);

            VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, url,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            // The reply bytes become text through the platform's default charset.
                            String resultResponse = new String(response.data);
                            try {
                                String returnStatus = GeneralFunctions.isAuthenticated(resultResponse);
                                Bundle bundle = new Bundle();
                                switch (returnStatus.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String strSuccessMsg = (String) new JSONObject(resultResponse).get("message");
                                        if (strSuccessMsg.equalsIgnoreCase("success")) {
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                            if (reimburseCategory != null)
                                                bundle.putSerializable("reimburseCategory", reimburseCategory);
                                            // After an upload a fresh copy of this screen opens
                                            // with the same arguments. Its onCreateView reloads
                                            // the list, so the new document shows.
                                            if (upload) {
                                                if (reimbursementItem != null)
                                                    bundle.putSerializable("reimbursementItem", reimbursementItem);
                                                // Passing redirctToHome on keeps the reopened
                                                // screen's Cancel going to the dashboard when this
                                                // screen was opened from the claim details.
                                                bundle.putString("redirctToHome", redirctToHome);
                                                replaceWith(new MyReimburseDocumentUploader(), bundle, "reimb_doc");
                                            } else {
                                                replaceWith(new MyReimburseDashboard(), bundle, "reimb_dashboard");
                                            }
                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;
                                    // Both statuses show the server's status text. It appears as
                                    // an exception screen when listed in Config.EXCEPTTIONS,
                                    // otherwise as an alert.
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String errorMessage = GeneralFunctions.getResponseStatus(resultResponse);
                                        if (Config.EXCEPTTIONS.contains(errorMessage)) {
                                            GeneralFunctions.showException(myMainView, errorMessage.toUpperCase(), getActivity());
                                        } else {
                                            GeneralFunctions.showAlert(getActivity(), errorMessage);
                                        }
                                        break;
                                    // Any other status word is treated as a failed save.
                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        break;
                                }
                            } catch (Exception ex) {
                                GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // With no network response at all, only the no-internet message is
                                // shown.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(myMainView, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String jsonString = new String(error.networkResponse.data, "utf-8");
                                // A "failed" status in the error body is shown as an invalid user.
                                // Other statuses show only if they are listed in
                                // Config.EXCEPTTIONS.
                                if (GeneralFunctions.isAuthenticated(jsonString).equalsIgnoreCase("failed")) {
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
                    // code and reg_id tie the request to the claim; both are null when no
                    // reimbursementItem was given.
                    params.put("code", template);
                    params.put("reg_id", registerId);
                    // The upload names the file image.jpg in the form fields, while the byte part
                    // below is named file_new.jpg.
                    if (upload)
                        params.put("attachment_1_file_name", "image.jpg");
                    params.put("paramN", GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId())));
                    params.put("version", "5");
                    return params;
                }

                @Override
                public Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // The attachment part goes only with an upload that has bytes. Submit and
                    // cancel send an empty part map.
                    if (upload && imageBytes != null)
                        params.put("attachment", new DataPart("file_new.jpg", imageBytes, "image/jpg"));
                    return params;
                }
            };

            // The timeout is 30 000 ms with no retries, so each Yes posts the action at most once.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // The loader goes up after the request is queued and shows its own saving message.
            GeneralFunctions.showLoader(view, progressDialog, getActivity(), "Saving, please wait..");
        } catch (Exception ex) {

        }
    }

    /**
     * Lists the claim's documents in the gallery. With none (NORECORDS) the no-records text shows
     * and Submit stays hidden, so a claim cannot be submitted without a document.
     */
    private void loadAttachmentGallery(final View view) {
        if (android.os.Build.VERSION.SDK_INT >= 21)
            progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialogDash = new ProgressDialog(getActivity());

        try {
            // This layout is made visible only after a successful list load.
            final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.profileView);
            final MySession session = new MySession(getActivity().getApplicationContext());

            gridView = (GridView) view.findViewById(R.id.gridDashboard);
            // Taps on grid items go to onItemClick, which opens the viewer for that position.
            gridView.setOnItemClickListener(this);

            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    "https://m.portal.example/index.php/api/ReimbApp/view_document_list",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        // Even with status success, a status text listed in
                                        // Config.EXCEPTTIONS shows an exception screen instead of
                                        // the list.
                                        String strErrorMsg = GeneralFunctions.getResponseStatus(response);
                                        if (Config.EXCEPTTIONS.contains(strErrorMsg)) {
                                            GeneralFunctions.showException(view, strErrorMsg.toUpperCase(), getActivity());
                                        } else {
                                            JSONArray resultArray = new JSONObject(response).getJSONArray("result");
                                            galleryItem = GalleryItem.fromJson(resultArray);
                                            gridviewAdapter = new CustomGalleryViewAdapter(getActivity(), R.layout.fragment_galleryview, galleryItem);
                                            // One column per document puts them all in one row;
                                            // setDynamicWidth then widens the grid to hold them.
                                            gridView.setNumColumns(galleryItem.size());
                                            gridView.setAdapter(gridviewAdapter);
                                            setDynamicWidth(gridView);
                                            // This needs both a Draft status and canApply exactly
                                            // "Y". A reply whose list fails to parse never gets
                                            // here.
                                            btnSubmit.setVisibility(strStatus.equals("Draft") && canApply.equals("Y") ? View.VISIBLE : View.GONE);
                                        }
                                        gridviewAdapter.notifyDataSetChanged();
                                        coordinatorLayout.setVisibility(View.VISIBLE);
                                        break;
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    default:
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        break;
                                }
                            } catch (Exception ex) {
                                // Any exception while reading the list ends up here, such as a
                                // reply without a "result" array. Submit is hidden and the
                                // no-records text is shown.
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
                                String jsonString = new String(error.networkResponse.data, "utf-8");
                                if (GeneralFunctions.isAuthenticated(jsonString).equalsIgnoreCase("failed")) {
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
                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    // param1 and param2 carry the device IP address and device id from
                    // GeneralFunctions; param3 and version both send 5.
                    params.put("param1", GeneralFunctions.getDeviceIpAddress(getActivity()));
                    params.put("param2", GeneralFunctions.getDeviceId(getActivity()));
                    params.put("param3", "5");
                    params.put("code", template);
                    params.put("reg_id", registerId);
                    params.put("paramN", GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId())));
                    params.put("version", "5");
                    return params;
                }
            };

            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
            GeneralFunctions.showLoader(view, progressDialogDash, getActivity());
        } catch (Exception ex) {

        }
    }

    /**
     * Widens the grid to one item's width times the item count, so all documents sit in one row.
     */
    private void setDynamicWidth(GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {
            return;
        }
        // Only the first item is measured, so every item is taken as equally wide. measure(0, 0)
        // passes unspecified specs and lets the item take its natural size.
        View listItem = gridViewAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Example: an item measuring 120 px with 4 documents makes the grid 480 px wide.
        params.width = listItem.getMeasuredWidth() * gridViewAdapter.getCount();
        gridView.setLayoutParams(params);
    }

    /**
     * Only the presence of a cropped image is checked here; there is no size or type limit.
     */
    private boolean validateFields() {
        if (imageBytes == null) {
            GeneralFunctions.showAlert(getActivity(), "Please attach document");
            return false;
        }
        return true;
    }

    /**
     * Previews the image that is already cropped. Select and Crop are hidden because there is
     * nothing left to choose.
     */
    public void showSelectedImage() {
        try {
            idAddForm.setVisibility(View.GONE);
            idImagePicker.setVisibility(View.VISIBLE);
            ImageView imgSelected = (ImageView) rootView.findViewById(R.id.imgSelected);
            rootView.findViewById(R.id.btnSelect).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnCrop).setVisibility(View.GONE);

            imgSelected.setImageBitmap(null);
            if (imageBytes != null) {
                imgSelected.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                imgSelected.setVisibility(View.VISIBLE);
            }

            // This replaces any Cancel listener set by showCroppedImage. Here Cancel only returns
            // to the form and keeps imageBytes.
            rootView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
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
     * Quality 100 is the highest JPEG setting; these bytes are exactly what the upload sends.
     */
    public byte[] BitMapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * A chooser over the camera and gallery apps. The camera writes to a fixed file in the
     * external cache dir, which getPickImageResultUri reads back.
     */
    public Intent getPickImageChooserIntent() {
        Intent intent = null;
        try {
            Uri outputFileUri = null;
            // getExternalCacheDir can return null. In that case the camera intents get no
            // EXTRA_OUTPUT.
            File cacheDir = getActivity().getExternalCacheDir();
            if (cacheDir != null) {
                outputFileUri = Uri.fromFile(new File(cacheDir.getPath(), "pickImageResult.jpeg"));
            }

            List<Intent> allIntents = new ArrayList<>();
            PackageManager packageManager = getActivity().getPackageManager();

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // One explicit intent is made per activity that answers image capture, each pinned to
            // its package and class.
            for (ResolveInfo res : packageManager.queryIntentActivities(captureIntent, 0)) {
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
            // Likewise, one intent is made per activity that answers ACTION_GET_CONTENT for
            // images.
            for (ResolveInfo res : packageManager.queryIntentActivities(galleryIntent, 0)) {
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
            // The main intent is taken out of the list so the chooser does not show it twice.
            allIntents.remove(mainIntent);

            intent = Intent.createChooser(mainIntent, "Select Image");
            // With no matching app the list is empty, so the get above throws and the method
            // returns null.
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        } catch (Exception ex) {

        }
        return intent;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from this chooser goes on to the crop view.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(getActivity(), data);

            if (CropImage.isReadExternalStoragePermissionsRequired(getActivity(), imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                showCroppedImage(imageUri);
            }
        } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            ltButtons.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // mCropImageUri holds the picked image while the permission dialog is up. The image is
        // shown only if the first requested permission was granted.
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE && mCropImageUri != null
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showCroppedImage(mCropImageUri);
        } else if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            ltButtons.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the picked image for cropping. Crop keeps the cropped image as the document to upload,
     * Select returns to the form and Cancel drops the picture.
     */
    public void showCroppedImage(Uri croppedImageUri) {
        try {
            idAddForm.setVisibility(View.GONE);
            idImagePicker.setVisibility(View.VISIBLE);

            final ImageView imgSelected = (ImageView) rootView.findViewById(R.id.imgSelected);
            final ImageView imgAttach = (ImageView) rootView.findViewById(R.id.imgAttach);
            final ImageButton btnSelect = (ImageButton) rootView.findViewById(R.id.btnSelect);
            final ImageButton btnCrop = (ImageButton) rootView.findViewById(R.id.btnCrop);
            ImageButton btnCancel = (ImageButton) rootView.findViewById(R.id.btnCancel);

            mCropImageView = (CropImageView) rootView.findViewById(R.id.imgCropImage);
            // The image loads in the background, so the crop view may stay empty for a moment.
            mCropImageView.setImageUriAsync(croppedImageUri);
            mCropImageView.setVisibility(View.VISIBLE);

            btnSelect.setVisibility(View.GONE);
            // At first only Crop is offered; Select appears once a crop has been made.
            btnCrop.setVisibility(View.VISIBLE);
            imgSelected.setImageBitmap(null);
            imgSelected.setVisibility(View.GONE);

            // Select just returns to the form and keeps the cropped bytes and thumbnail for Save.
            btnSelect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    idAddForm.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                    ltButtons.setVisibility(View.VISIBLE);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancel discards the picture entirely, so Save shows its alert until a new
                    // image is cropped.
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
                    // The crop is requested at 800 by 800. A null result leaves the previous bytes
                    // and previews as they were.
                    Bitmap cropped = mCropImageView.getCroppedImage(800, 800);
                    if (cropped != null) {
                        // The cropped bitmap becomes imageBytes, the large preview and a 50 by 50
                        // thumbnail on imgAttach. Tapping the thumbnail opens showSelectedImage.
                        imageBytes = BitMapToByteArray(cropped);
                        imgSelected.setImageBitmap(cropped);
                        imgAttach.setImageBitmap(Bitmap.createScaledBitmap(cropped, 50, 50, true));
                        imgAttach.setVisibility(View.VISIBLE);
                        // Once cropped, Select replaces Crop, so the next tap returns to the form.
                        btnSelect.setVisibility(View.VISIBLE);
                        btnCrop.setVisibility(View.GONE);
                        imgSelected.setVisibility(View.VISIBLE);
                        mCropImageView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception ex) {

        }
    }
}
