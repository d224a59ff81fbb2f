/*
 * Lets an employee attach tax proof documents. It loads the document types and the files already
 * uploaded, lets the user pick an image (from the camera or a gallery, then cropped) or a PDF, and
 * uploads it base64 encoded together with the chosen type. Each server call is a Volley POST that
 * carries the session credentials, and its listener sorts the reply by the status that
 * GeneralFunctions.isAuthenticated reads out of it. The pending payload lives in fields:
 * imgScreenshot for images and encodeFile for PDFs. The pickers fill them, validateFields and
 * submitDocumentForm read them, and attachmentTypeSelected decides which one is used. A successful
 * upload or delete reloads everything through getDocumentDetails, which rebuilds the adapter and
 * the tap listener; tapping a row downloads and shows that file, and swiping it left asks to
 * delete it.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleyMultipartRequest;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.AttachmentsAdapter;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.GalleryItem;
import com.ixrano.mpowerhr.objects.GeneralList;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button wired in onCreateView, as the spinner's selection
 * listener and as the receiver of swipes from SwipeToDelete. All three routes therefore end in
 * methods of this one fragment and share its fields.
 */
public class TaxProofAttachments extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, SwipeToDelete.RecyclerViewItemTouchListener {

    /**
     * Inflated in onCreateView and kept, so that showCroppedImage and showSelectedImage can find
     * their panel views long after creation.
     */
    public View rootView;
    public Activity activity;
    /**
     * Each list, download and upload call replaces this with a new dialog before showing the
     * loader. deleteUploadedDocument shows whichever dialog is current, and onDestroyView
     * dismisses it if it is still showing.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Endpoint for the multipart upload in submitDocumentForm; the delete endpoint below is used
     * only by deleteUploadedDocument.
     */
    public static String WEB_SERVICE_URL = "https://m.portal.example/index.php/api/EpsfApp/upload_document";
    public static String DELETE_UPLOADED_DOC_SERVICE_URL = "https://m.portal.example/index.php/api/EpsfApp/delete_uploaded_doc";

    public CropImageView mCropImageView;
    /**
     * Holds a picked image whose reading needs the storage permission, so that
     * onRequestPermissionsResult can resume cropping it once the permission is granted.
     */
    public Uri mCropImageUri;
    /**
     * imgScreenshot holds the base64 JPEG from the last crop and encodeFile the base64 PDF; both
     * survive a switch of the radio group. selectedDocument holds the spinner's code and stays "0"
     * until a choice is reported. attachmentTypeSelected is either "image" or "pdf", and canEdit
     * is replaced from the session on every view creation.
     */
    public String imgScreenshot = null, encodeFile = null, selectedDocument = "0", attachmentTypeSelected = "image", canEdit = "Y";

    public RadioGroup rgAttachmentType;
    public RadioButton rbAttachmentImage, rbAttachmentPdf;
    public AttachmentsAdapter mAdapter;
    public RecyclerView recyclerView;
    /**
     * Held between loads so that getDocumentDetails can remove the listener it added the time
     * before.
     */
    public RecyclerItemClickListener documentClickListener;
    public ImageButton btnLoadImage;
    public Button btnSave;
    public ImageView imgAttach;
    public Spinner spinnerDocumentList = null;

    /**
     * Document types the user can upload against, filled from the "result" array of the list
     * reply.
     */
    public ArrayList<GeneralList> documentList = new ArrayList<GeneralList>();
    /**
     * Files already uploaded, from "uploaded_array". The same list is handed to the adapter, so
     * the adapter position of a tapped row indexes straight into it.
     */
    public ArrayList<GeneralList> uploadedDocumentList = new ArrayList<GeneralList>();
    /**
     * Rebuilt from scratch by populateDocumentList on each load, so entries from an earlier load
     * do not linger in the spinner.
     */
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    public DropdownList dropdownItem = new DropdownList();
    public LinearLayout ltButtons, recyclerViewAttachments, idAddForm,layout_upload_documents;
    public TextView txt_no_records;
    public RelativeLayout idImagePicker;
    /**
     * Raw JPEG bytes of the last crop, decoded again by showSelectedImage when the thumbnail is
     * tapped.
     */
    public byte[] imageBytes;
    /**
     * Parsed from the download reply; only its first entry is ever read.
     */
    public ArrayList<GalleryItem> galleryItems = new ArrayList<GalleryItem>();

    /**
     * Reads the item from the spinner itself rather than by position and stores its code.
     * submitDocumentForm later uses that code both as the stem of the file name and as the
     * document type sent to the server.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        DropdownList selectedItem = (DropdownList) spinnerDocumentList.getSelectedItem();
        selectedDocument = selectedItem.code;
        Log.e("selectedDocument", selectedDocument);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_tax_proof_attachments, container, false);

        // Any exception while binding is swallowed. Binding then stops at that point, and the view
        // is still returned with whatever was wired before it.
        try {
            ltButtons = (LinearLayout) rootView.findViewById(R.id.ltButtons);
            spinnerDocumentList = (Spinner) rootView.findViewById(R.id.spinnerDocumentList);

            rgAttachmentType = (RadioGroup) rootView.findViewById(R.id.rgAttachmentType);
            rbAttachmentImage = (RadioButton) rootView.findViewById(R.id.rbAttachmentImage);
            rbAttachmentPdf = (RadioButton) rootView.findViewById(R.id.rbAttachmentPdf);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.holiday_recycler);
            recyclerViewAttachments = (LinearLayout) rootView.findViewById(R.id.recyclerViewAttachments);

            txt_no_records = (TextView) rootView.findViewById(R.id.txt_no_records);
            btnLoadImage = (ImageButton) rootView.findViewById(R.id.btnLoadImage);
            btnSave = (Button) rootView.findViewById(R.id.btnSave);
            layout_upload_documents =(LinearLayout) rootView.findViewById(R.id.layout_upload_documents);

            // The retry button is looked up with a null check, so a layout without it still
            // inflates and binds the rest.
            Button retry = (Button) rootView.findViewById(R.id.btnRetry);
            if (retry != null) {
                retry.setOnClickListener(this);
            }

            final MySession mySession = new MySession(getActivity().getApplicationContext());
            final String userName = mySession.getLoggedInUser();

            // The comparison ignores case, so "y" also enables swiping; with any other value the
            // list gets no swipe handling at all.
            canEdit = mySession.getCanEdit();
            if (canEdit.equalsIgnoreCase("Y")) {
                // swiping an attachment to the left asks to delete it
                SwipeToDelete swipeHandler = new SwipeToDelete(0, ItemTouchHelper.LEFT, this);
                // Attaching the helper makes left swipes on attachment rows reach onSwiped, which
                // asks for confirmation before deleting.
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
                itemTouchHelper.attachToRecyclerView(recyclerView);
            }

            // Without a network the user sees the no-internet message and no request is sent.
            // Without a logged-in user nothing is loaded and the form stays as inflated.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, getString(R.string.no_internet), (getActivity()));
            } else if (userName != null) {
                getDocumentDetails(rootView);
            }

            spinnerDocumentList.setOnItemSelectedListener(this);

            btnSave.setOnClickListener(this);

            rootView.findViewById(R.id.btnEpsfPreview).setOnClickListener(this);
            rootView.findViewById(R.id.btnEpsfSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancelMe).setOnClickListener(this);
            btnLoadImage.setOnClickListener(this);
            rootView.findViewById(R.id.btnReimbCancel).setOnClickListener(this);
            // The same ltMainContainer that getDocumentDetails reveals after a successful load and
            // that the picker panels hide while an image is on screen.
            idAddForm = (LinearLayout) rootView.findViewById(R.id.ltMainContainer);
            idImagePicker = (RelativeLayout) rootView.findViewById(R.id.idImagePicker);
            ((ImageView) rootView.findViewById(R.id.imgAttach)).setOnClickListener(this);
            // A change only switches which payload field validateFields and submitDocumentForm
            // read and which chooser btnLoadImage opens. An image or PDF that is already picked is
            // kept, so switching back restores it.
            rgAttachmentType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rbAttachmentImage) {
                        attachmentTypeSelected = "image";
                    } else {
                        attachmentTypeSelected = "pdf";
                    }
                }
            });

        } catch (Exception e) {
        }
        // Gives the root match-parent width and height, replacing whatever params it received
        // during inflation.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);

        return rootView;

    }

    /**
     * Sends a delete for one upload id. A "success_delete" or "failed" status reloads the whole
     * list through getDocumentDetails, which builds a fresh adapter. It does not create
     * its own dialog: it shows and hides whatever progressDialog the last list, view or save call
     * created.
     */
    private void deleteUploadedDocument(final View view, final String uploadId) {
        try {
            // The session is read again inside getParams, when Volley builds the body, not only
            // here.
            final MySession mySession = new MySession(getActivity().getApplicationContext());

            // param_N is the SHA-2 hash of the decrypted unique id. It is sent as paramN alongside
            // the unique id exactly as the session stores it.
            String uId = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
            String param_N = GeneralFunctions.getSha2Hash(uId);

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    DELETE_UPLOADED_DOC_SERVICE_URL,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The delete endpoint reports success as "success_delete" rather
                                // than the "success" the other calls use. The status is
                                // lowercased, so its case does not matter.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success_delete":
                                        // Each status branch hides the loader first, including the
                                        // default branch for unknown statuses.
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String result = GeneralFunctions.getResponseStatus(response);

                                        // Statuses listed in Config.EXCEPTTIONS go to the
                                        // exception screen in upper case instead of a toast, and
                                        // the list is not reloaded.
                                        if (Config.EXCEPTTIONS.contains(result)) {
                                            GeneralFunctions.showException(view, result.toUpperCase(), (getActivity()));
                                        } else {
                                            // The reload fetches the server's list and rebuilds
                                            // the adapter, which is how the deleted row leaves the
                                            // screen.
                                            getDocumentDetails(view);
                                            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        result = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), result);
                                        // A failed delete also reloads, so the rows on screen
                                        // match what the server still holds.
                                        getDocumentDetails(view);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", (getActivity()));
                                        break;
                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                }
                            } catch (Exception ex) {
                                Log.e("Exception", String.valueOf(ex.getMessage()));
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error only hides the loader; no message is shown and the
                            // list is not reloaded.
                            GeneralFunctions.hideLoader(progressDialog);
                        }
                    }

            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    params.put("expirydate", mySession.getPasswordExpiryDate());

                    params.put("paramN", param_N);
                    params.put("version", "5");

                    // The id that the adapter passed to the callback built in getDocumentDetails.
                    params.put("epsf_documents_upload_id_delete", uploadId);
                    return params;

                }
            };

            // A 30 second timeout with no retries, so a request that times out is not sent a
            // second time.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).
                    addToRequestQueue(stringRequest);

            // Volley posts its reply to the main thread later, so this show always runs before the
            // listener's hide, even though it follows the enqueue.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch (Exception e) {
        }
    }


    /**
     * Fetches the document types and the uploaded files in one call, fills the spinner and the
     * attachment list, and rebuilds the adapter and the tap listener each time. The replies to
     * uploads and deletes call this again to refresh the screen.
     */
    private void getDocumentDetails(final View view) {
        // Made visible only on a success reply, so a failed load leaves it in whatever state the
        // layout gave it.
        final LinearLayout mainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        // On API 21 and later the dialog uses MyDialogTheme; older devices get the default style.
        // The other calls choose their dialog the same way.
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        final MySession mySession = new MySession(getActivity().getApplicationContext());
        final String userName = mySession.getUserName();
        final String uniqueId = mySession.getUniqueId();
        final String passwd = mySession.getPassword();

        // The device IP and device id are sent as param1 and param2, next to the fixed "5" sent as
        // param3 and as version.
        String deviceIp = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());

        String uId = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
        String param_N = GeneralFunctions.getSha2Hash(uId);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://m.portal.example/index.php/api/EpsfApp/view_document_list",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String result = GeneralFunctions.getResponseStatus(response);
                                    // An exception status skips the parsing but still reaches the
                                    // notify and the container reveal below.
                                    if (Config.EXCEPTTIONS.contains(result)) {
                                        GeneralFunctions.showException(view, result.toUpperCase(), getActivity());
                                    } else {
                                        JSONObject jObject = new JSONObject(response);
                                        // If the array is missing, getJSONArray throws and the
                                        // outer catch silently drops the rest of the handling,
                                        // after the loader has already been hidden.
                                        JSONArray jArray = jObject.getJSONArray("result");
                                        documentList = GeneralList.fromJson(jArray);
                                        // With no types, the upload section is hidden and the
                                        // spinner keeps whatever adapter it had before.
                                        if (documentList.size() > 0) {
                                            populateDocumentList(documentList);
                                            layout_upload_documents.setVisibility(View.VISIBLE);
                                        }else{
                                            layout_upload_documents.setVisibility(View.GONE);
                                        }
                                        JSONArray uArray = jObject.getJSONArray("uploaded_array");
                                        uploadedDocumentList = GeneralList.fromJson(uArray);
                                        // An empty uploaded list replaces the list panel with the
                                        // "no records" text.
                                        if (uploadedDocumentList.size() > 0) {
                                            txt_no_records.setVisibility(View.GONE);
                                            recyclerViewAttachments.setVisibility(View.VISIBLE);
                                        } else {
                                            txt_no_records.setVisibility(View.VISIBLE);
                                            recyclerViewAttachments.setVisibility(View.GONE);
                                        }

                                        // A fresh adapter for every load. Its id callback sends
                                        // that id to deleteUploadedDocument together with the view
                                        // this load was given.
                                        mAdapter = new AttachmentsAdapter(uploadedDocumentList,new AttachmentsAdapter.GetDocumentIdListener() {
                                            @Override
                                            public void getDocumentId(String id) {
                                                deleteUploadedDocument(view,id);
                                            }

                                        });
                                        // Tells RecyclerView that its own size does not depend on
                                        // the adapter's content, so changes to the items need not
                                        // resize the list.
                                        recyclerView.setHasFixedSize(true);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
                                        recyclerView.setLayoutManager(layoutManager);
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);
                                        // tapping an uploaded document opens it; the listener of
                                        // an earlier load goes, so that a tap opens it once
                                        recyclerView.removeOnItemTouchListener(documentClickListener);
                                        documentClickListener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View itemView, int position) {
                                                // getChildAdapterPosition returns
                                                // RecyclerView.NO_POSITION (-1) for a row that is no
                                                // longer bound to the adapter, and the list may have
                                                // been replaced since the row was drawn; such taps
                                                // are dropped.
                                                if (position < 0 || position >= uploadedDocumentList.size()) {
                                                    return;
                                                }
                                                GeneralList selectedDocument = uploadedDocumentList.get(position);
                                                showPdfOrImageMethod(view,selectedDocument.getUpload_id());
                                            }
                                        });
                                        recyclerView.addOnItemTouchListener(documentClickListener);

                                    }
                                    // Also runs when the status was an exception and no new
                                    // adapter was built, so in that case the previous adapter
                                    // simply redraws.
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    mainContainer.setVisibility(View.VISIBLE);

                                    break;
                                // A failed load shows the server's message in an alert and leaves
                                // the container and the list as they were.
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    result = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), result);
                                    break;
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER", (getActivity()));
                                    break;
                                default:
                                    GeneralFunctions.hideLoader(progressDialog);
                                    break;
                            }
                        } catch (Exception ex) {
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            GeneralFunctions.hideLoader(progressDialog);
                            // No network response means there was no HTTP reply at all, for
                            // example no connection or a timeout. That case is shown as the
                            // no-internet message.
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            // The error body is decoded as UTF-8. A "failed" status in it is
                            // treated as a bad login here, whereas the success listener shows
                            // "failed" as an alert.
                            String responseBody = new String(error.networkResponse.data, "utf-8");
                            if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(view, "INVALID_USER", (getActivity()));
                                return;
                            }
                            String result = GeneralFunctions.getResponseStatus(responseBody);
                            if (Config.EXCEPTTIONS.contains(result)) {
                                GeneralFunctions.showException(view, result.toUpperCase(), (getActivity()));
                            }
                        } catch (Exception ex) {

                        }
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", userName);
                params.put("passwd", passwd);
                params.put("param1", deviceIp);
                params.put("param2", deviceId);
                params.put("param3", "5");
                params.put("paramN", param_N);
                params.put("version", "5");
                params.put("platform", "ANDROID");
                return params;

            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(getActivity().getBaseContext()).
                addToRequestQueue(stringRequest);

        GeneralFunctions.showLoader(view, progressDialog, getActivity());

    }

    /**
     * Turns the document types into spinner entries numbered from 1 in list order, so three types
     * get positions 1, 2 and 3. Each entry carries the type's name and id.
     */
    private void populateDocumentList(ArrayList<GeneralList> list) {
        try {
            dropdownItems = new ArrayList<DropdownList>();
            int position = 0;
            for (int i = 0; i < list.size(); i++) {
                position++;
                GeneralList document = list.get(i);
                String id = document.getId();
                String name = document.getName();
                dropdownItem = new DropdownList(position, name, id);
                dropdownItems.add(dropdownItem);
            }
            // ArrayAdapter shows each entry's toString() in the dropdown_item layout, both in the
            // closed spinner and in its open list.
            ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerDocumentList.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    /**
     * Downloads one uploaded file by its upload id and shows it. A file name containing ".pdf" is
     * decoded to a file and opened as a PDF; any other file is decoded as image bytes and handed
     * to ShowUploadedAttachmentFrag.
     */
    private void showPdfOrImageMethod(final View view,final String uploadId) {
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        final MySession mySession = new MySession(getActivity().getApplicationContext());
        final String userName = mySession.getUserName();
        final String uniqueId = mySession.getUniqueId();
        final String passwd = mySession.getPassword();

        String deviceIp = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());

        String uId = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
        String param_N = GeneralFunctions.getSha2Hash(uId);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://m.portal.example/index.php/api/EpsfApp/download_uploaded_file",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String result = GeneralFunctions.getResponseStatus(response);
                                    if (Config.EXCEPTTIONS.contains(result)) {
                                        GeneralFunctions.showException(view, result.toUpperCase(), getActivity());
                                    } else {
                                        JSONObject jObject = new JSONObject(response);
                                        // Only the first entry of get_document_details is used. An
                                        // empty array makes get(0) throw, and the catch then drops
                                        // the reply after the loader has been hidden.
                                        JSONArray jArray = jObject.getJSONArray("get_document_details");
                                        galleryItems = GalleryItem.fromJson(jArray);
                                        // check weather it is pdf or image
                                        if (galleryItems.get(0).getAttachment_file_name().contains(".pdf")) {
                                            // pdf
                                            if (galleryItems.get(0).getAttachment() != null) {
                                                // The attachment arrives as base64 text. It is
                                                // decoded and saved under the name "Uploaded
                                                // document" before the PDF viewer opens that file.
                                                InputStream inputStream = new ByteArrayInputStream(Base64.decode(galleryItems.get(0).getAttachment().getBytes(), Base64.DEFAULT));
                                                File mFile = GeneralFunctions.savePdfFileNew(inputStream, "Uploaded document", getActivity(), getActivity(), view);
                                                GeneralFunctions.openPdfFileNew("Uploaded document", getActivity(), getActivity(), view, mFile);
                                                GeneralFunctions.hideLoader(progressDialog);
                                            }
                                        } else {
                                            // image
                                            String attachment = galleryItems.get(0).getAttachment();
                                            // An empty attachment string shows nothing; the loader
                                            // was already hidden above.
                                            if (attachment.length() > 0) {
                                                byte[] decodedByte = Base64.decode(attachment.getBytes(), Base64.DEFAULT);

                                                // The viewer receives the upload id under
                                                // "DocumentId" and the decoded image bytes under
                                                // "ImageByteArray".
                                                Bundle bundle = new Bundle();
                                                Fragment fr = new ShowUploadedAttachmentFrag();
                                                bundle.putString("DocumentId", uploadId);
                                                bundle.putByteArray("ImageByteArray",  decodedByte);

                                                fr.setArguments(bundle);
                                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                                // Popping any earlier "ua" entry first stops
                                                // repeated taps from stacking several viewers on the
                                                // back stack, so Back returns here in one step.
                                                fm.popBackStack("ua", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                FragmentTransaction ft = fm.beginTransaction();
                                                ft.replace(R.id.container, fr, "ua");
                                                ft.addToBackStack("ua");
                                                ft.commit();
                                            }
                                        }

                                    }

                                    break;

                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    result = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), result);
                                    break;
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER", (getActivity()));
                                    break;

                                default:
                                    GeneralFunctions.hideLoader(progressDialog);
                                    break;
                            }


                        } catch (Exception ex) {
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            GeneralFunctions.hideLoader(progressDialog);
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            String responseBody = new String(error.networkResponse.data, "utf-8");
                            if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(view, "INVALID_USER", (getActivity()));
                                return;
                            }
                            String result = GeneralFunctions.getResponseStatus(responseBody);
                            if (Config.EXCEPTTIONS.contains(result)) {
                                GeneralFunctions.showException(view, result.toUpperCase(), (getActivity()));
                            }
                        } catch (Exception ex) {
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", userName);
                params.put("passwd", passwd);
                params.put("param1", deviceIp);
                params.put("param2", deviceId);
                params.put("param3", "5");
                params.put("paramN", param_N);
                params.put("version", "5");
                params.put("platform", "ANDROID");
                // The only parameter this call adds to the set the list call sends.
                params.put("upload_id", uploadId);
                return params;

            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(getActivity().getBaseContext()).
                addToRequestQueue(stringRequest);

        GeneralFunctions.showLoader(view, progressDialog, getActivity());

    }

    /**
     * Turns taps on RecyclerView rows into onItemClick calls with the row view and its adapter
     * position, without consuming any touch.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Because onSingleTapUp returns true, the detector's onTouchEvent reports true only
            // for the up event of a plain tap. Drags, flings and long presses therefore never
            // count as clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {

            // Finds the row under the finger; a touch on empty space gives null and is ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            // Returning false leaves the gesture with RecyclerView, so scrolling and the swipe
            // helper still receive it.
            return false;
        }

        /**
         * Not reached, because this listener never claims interception.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }
    }

    private String encodeFileToBase64Binary(File file) {
        int size = (int) file.length();
        Log.e("size", "" + size);
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(bytes, 0);
    }

    public static String getBase64FromPath(String path) {
        String base64 = "";
        FileInputStream inputStream = null;
        try {
            File file = new File(path);
            byte[] buffer = new byte[(int) file.length() + 100];
            inputStream = new FileInputStream(file);
            int length = inputStream.read(buffer);
            base64 = Base64.encodeToString(buffer, 0, length,
                    Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return base64;
    }


    /**
     * Uploads the pending attachment with a multipart request. On success it clears both payload
     * fields and hides the thumbnail, so the next save needs a new attachment, and it reloads the
     * list.
     */
    private void submitDocumentForm(final View view) {
        // for progress dialog display
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {

            // Captured now as the fragment's root view. The unauthorized and error paths show
            // their messages on it, while the other paths use the clicked view passed in.
            final View currentView = getView();

            VolleyMultipartRequest mRequest = new VolleyMultipartRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            // The reply bytes are decoded with the platform charset, which is
                            // UTF-8 on Android.
                            String responseString = new String(response.data);
                            try {
                                switch (GeneralFunctions.isAuthenticated(responseString).toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String result = GeneralFunctions.getResponseStatus(responseString);
                                        if (Config.EXCEPTTIONS.contains(result)) {
                                            GeneralFunctions.showException(view, result.toUpperCase(), (getActivity()));
                                        } else {
                                            // The toast shows the server's status text, and the
                                            // reload then refreshes both the spinner and the list.
                                            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                                            getDocumentDetails(view);
                                            imgScreenshot = null;
                                            encodeFile = null;
                                            imgAttach.setVisibility(View.GONE);
                                        }
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        result = GeneralFunctions.getResponseStatus(responseString);
                                        GeneralFunctions.showAlert(getActivity(), result);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        result = GeneralFunctions.getResponseStatus(responseString);
                                        // Here the status text itself is shown, as an exception or
                                        // an alert, instead of the fixed INVALID_USER that the
                                        // list and delete calls show.
                                        if (Config.EXCEPTTIONS.contains(result)) {
                                            GeneralFunctions.showException(currentView, result.toUpperCase(), (getActivity()));
                                        } else {
                                            GeneralFunctions.showAlert(getActivity(), result);
                                        }
                                        break;
                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                }
                            } catch (Exception ex) {
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(currentView, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                // In the error body "failed" means a bad login, as in the list and
                                // download calls.
                                if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(currentView, "INVALID_USER", (getActivity()));
                                    return;
                                }
                                String result = GeneralFunctions.getResponseStatus(responseBody);
                                if (Config.EXCEPTTIONS.contains(result)) {
                                    GeneralFunctions.showException(currentView, result.toUpperCase(), (getActivity()));
                                }

                            } catch (Exception exception) {

                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the body, after this method has
                    // returned. The type, code and payload sent are therefore whatever the fields
                    // hold at that moment.
                    Map<String, String> params = new HashMap<String, String>();
                    String fileName = "";
                    String attachmentFileData = "";

                    final MySession mySession = new MySession(getActivity().getApplicationContext());
                    String uId = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
                    String param_N = GeneralFunctions.getSha2Hash(uId);

                    // For example, with code "12" an image is sent as "12.jpeg" carrying
                    // imgScreenshot, and a PDF as "12.pdf" carrying encodeFile.
                    if (attachmentTypeSelected.equalsIgnoreCase("image")) {
                        fileName = selectedDocument + ".jpeg";
                        attachmentFileData = imgScreenshot;
                    } else {
                        fileName = selectedDocument + ".pdf";
                        attachmentFileData = encodeFile;
                    }
                    Log.e("attachmentFileData", attachmentFileData);
                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    params.put("expirydate", mySession.getPasswordExpiryDate());
                    params.put("paramN", param_N);
                    params.put("platform", "ANDROID");
                    params.put("version", "5");
                    params.put("attachment_file_name", fileName);
                    params.put("upload_file", attachmentFileData);
                    // The same code is also sent as the document type under "dcument_type_right".
                    params.put("dcument_type_right", selectedDocument);
                    return params;

                }
            };


            mRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).
                    addToRequestQueue(mRequest);
            // Unlike the other calls, this loader shows a saving message.
            GeneralFunctions.showLoader(view, progressDialog, getActivity(), "Saving, please wait..");
        } catch (Exception e) {
        }
    }

    /**
     * Asks for confirmation before anything is removed; swipes on rows of other holder types are
     * ignored.
     */
    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof AttachmentsAdapter.ViewHolder) {
            android.app.AlertDialog.Builder alert;
            if (Build.VERSION.SDK_INT >= 21) {
                alert = new android.app.AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
            } else {
                alert = new android.app.AlertDialog.Builder(getActivity());
            }
            alert.setIcon(R.drawable.ic_checkbox_checked)
                    .setTitle(getString(R.string.confirmation))
                    .setMessage(getString(R.string.are_you_want_to_delete))
                    .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When offline, nothing is removed and the exception is shown without
                            // a view.
                            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                GeneralFunctions.showException(null, getString(R.string.no_internet), (getActivity()));
                            } else {
                                // The position is read again when Yes is tapped rather than taken
                                // from the position the swipe reported.
                                mAdapter.removeItem(viewHolder.getAdapterPosition());
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.radio_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // restore the swiped row
                            mAdapter.notifyDataSetChanged();
                        }
                    });

            android.app.AlertDialog dialog = alert.show();
            // The dialog cannot be closed by tapping outside it or by Back, so the user has to
            // answer Yes or No.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }


    /**
     * Passes when the payload for the type the radio group currently shows is set.
     */
    private boolean validateFields() {
        boolean isvalidate = true;

        // For example, with "pdf" selected and only an image cropped, encodeFile is null, so the
        // alert is shown and false is returned even though imgScreenshot is set.
        if (attachmentTypeSelected.equalsIgnoreCase("image") ? imgScreenshot != null : encodeFile != null) {

        } else {
            GeneralFunctions.showAlert(getActivity(), "Please attach document");
            isvalidate = false;
        }

        return isvalidate;
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 and returns the bytes, or null if compressing
     * throws.
     */
    public byte[] BitMapToByteArray(Bitmap bm) {
        byte[] b = null;
        try {
            System.gc();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); // bm is the
            // bitmap object
            b = baos.toByteArray();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * Uses the same JPEG encoding as BitMapToByteArray, then base64 with Base64.DEFAULT, which
     * wraps lines every 76 characters and ends the text with a newline.
     */
    public String BitMapToString(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    /**
     * Points the camera at one fixed file in the app's external cache, so each capture overwrites
     * the last one. Returns null when that directory is unavailable, and the camera intents then
     * carry no output extra.
     */
    private Uri getCaptureImageOutputUri() {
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
     * Builds one chooser that lists every camera app and every image gallery found, each as an
     * explicit intent aimed at that app.
     */
    public Intent getPickImageChooserIntent() {
        Intent intent = null;
        try {

            // Determine Uri of camera image to  save.
            Uri outputFileUri = getCaptureImageOutputUri();

            List<Intent> allIntents = new ArrayList<>();
            PackageManager packageManager = getActivity().getPackageManager();

            // collect all camera intents
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            for (ResolveInfo res : listCam) {
                Intent intent2 = new Intent(captureIntent);
                intent2.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent2.setPackage(res.activityInfo.packageName);
                if (outputFileUri != null) {
                    intent2.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                }
                allIntents.add(intent2);
            }

            // collect all gallery intents
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
            for (ResolveInfo res : listGallery) {
                Intent intent2 = new Intent(galleryIntent);
                intent2.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent2.setPackage(res.activityInfo.packageName);
                allIntents.add(intent2);
            }

            // the main intent is the last in the list, unless the documents UI is found
            Intent mainIntent = allIntents.get(allIntents.size() - 1);
            for (Intent intent2 : allIntents) {
                if (intent2.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                    mainIntent = intent2;
                    break;
                }
            }
            allIntents.remove(mainIntent);

            // Create a chooser from the main  intent
            intent = Intent.createChooser(mainIntent, "Select Image");

            // Add all other intents
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        } catch (Exception ex) {
        }

        return intent;
    }

    /**
     * Follows the same chooser scheme as getPickImageChooserIntent, limited to apps that answer a
     * GET_CONTENT request for application/pdf; with none found it returns null.
     */
    public Intent getPickPdfChooserIntent() {
        Intent intent = null;
        try {

            //this is list for allIntents
            List<Intent> allIntentsPdf = new ArrayList<>();
            PackageManager pm = getActivity().getPackageManager();
            Intent getpickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getpickIntent.setType("application/pdf");
            getpickIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getpickIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            List<ResolveInfo> listGallery = pm.queryIntentActivities(getpickIntent, 0);
            for (ResolveInfo res : listGallery) {
                Intent intent2 = new Intent(getpickIntent);
                intent2.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent2.setPackage(res.activityInfo.packageName);
                allIntentsPdf.add(intent2);
            }
            //this is main intent
            Intent mainIntent = allIntentsPdf.get(allIntentsPdf.size() - 1);
            for (Intent intent2 : allIntentsPdf) {
                if (intent2.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                    mainIntent = intent2;
                    break;
                }
            }
            allIntentsPdf.remove(mainIntent);
            //this  will return chooser
            intent = Intent.createChooser(mainIntent, "Select Pdf");
            //add all other intents
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntentsPdf.toArray(new Parcelable[allIntentsPdf.size()]));
        } catch (Exception ex) {
        }
        return intent;
    }

    @Override
    public void onClick(final View view) {
        try {
            Bundle bundle = new Bundle();
            switch (view.getId()) {
                // Submit leads to the preview, where the proofs are submitted.
                case R.id.btnEpsfSubmit:
                // Both buttons open EPSFPreviewFragment, and the bundle stays empty.
                case R.id.btnEpsfPreview:
                    Fragment fr;
                    fr = new EPSFPreviewFragment();
                    fr.setArguments(bundle);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // Popping an earlier "ep" entry first keeps a single preview on the back
                    // stack, however often it is opened.
                    fm.popBackStack("ep", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.container, fr, "ep");
                    ft.addToBackStack("ep");
                    ft.commit();
                    break;
                case R.id.btnRetry:
                    // Detaching and attaching recreates the view, so onCreateView runs again and
                    // repeats the network check and the list load.
                    getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                    break;
                // Save validates first and then asks for confirmation. The clicked button is
                // passed on as the view on which the upload's loader and messages are shown.
                case R.id.btnSave:
                    // check validation
                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        AlertDialog.Builder alert;
                        if (Build.VERSION.SDK_INT >= 21) {
                            alert = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            alert = new AlertDialog.Builder(getActivity());
                        }
                        // The No button has a null listener, so it only closes the dialog and
                        // nothing is sent.
                        alert.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage("Are you sure you want to save?")
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitDocumentForm(view);
                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();
                    }
                    break;
                case R.id.btnCancelMe:
                    GeneralFunctions.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;
                // Request code 200 is the image chooser and 201 the PDF chooser; onActivityResult
                // tells the results apart by these codes.
                case R.id.btnLoadImage:

                    if (attachmentTypeSelected.equalsIgnoreCase("image")) {
                        Intent intentCamera = getPickImageChooserIntent();
                        startActivityForResult(intentCamera, 200);
                    } else {
                        Intent intentPdf = getPickPdfChooserIntent();
                        startActivityForResult(intentPdf, 201);
                    }
                    break;
                case R.id.imgAttach:
                    // Tapping the thumbnail shows the cropped image at full size without the
                    // bottom buttons; cancel in that panel brings them back.
                    ltButtons.setVisibility(View.INVISIBLE);
                    showSelectedImage();
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A progress dialog still showing when the view is destroyed would outlive its window, so it
     * is dismissed first.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored, so an earlier payload stays pending.
        // CropImage.getPickImageResultUri returns either the camera output uri or the uri of the
        // picked gallery image.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(getActivity(), data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(getActivity(), imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                // Uses 201 as the permission request code, which onRequestPermissionsResult checks
                // for. This goes to a different callback from the PDF chooser's activity result,
                // which uses the same number.
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                // no permissions required or already granted, can start crop image activity
                showCroppedImage(imageUri);
            }
        } else if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            // FileUtil.from turns the picked uri into a File. encodeFile is replaced only when
            // that file exists; otherwise the previous PDF stays pending.
            Uri uri = data.getData();
            try {
                File pdfFile = null;
                pdfFile = FileUtil.from(getActivity(), uri);
                if (pdfFile.exists()) {
                    encodeFile = getStringFile(pdfFile);
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.e("IOException", String.valueOf(e.getMessage()));

            }

        }
    }

    /**
     * Streams the file through a Base64OutputStream and returns the text. For example, a 3 byte
     * file becomes 4 base64 characters plus the newline that Base64.DEFAULT appends. If the file
     * cannot be opened or read, the result stays empty.
     */
    public String getStringFile(File f) {

        String result = "";
        InputStream inputStream = null;
        int size = (int) f.length();
        Log.e("size", "" + size);
        try {
            inputStream = new FileInputStream(f.getAbsolutePath());

            // The buffer is as long as the file, so a file is usually read in one pass, and at
            // least 1 byte long, so an empty file still gets a usable buffer; the loop covers
            // short reads.
            byte[] buffer = new byte[Math.max(size, 1)];// Adjust if you want

            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Base64OutputStream output64 = new Base64OutputStream(
                    output, Base64.DEFAULT);

            // Each pass encodes only the bytes actually read, so a short read adds no stale buffer
            // contents.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output64.write(buffer, 0, bytesRead);
            }

            // Closing the base64 stream flushes the last partial group and its padding into output
            // before output is read.
            output64.close();
            result = output.toString();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host only when the context is an Activity.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2011) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, start crop image activity
                CropImage.startPickImageActivity(getActivity());
            }
        }
        // Resumes the crop of the image kept in mCropImageUri once the read permission requested
        // in onActivityResult is granted; a denial leaves the form unchanged.
        if (requestCode == 201) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCroppedImage(mCropImageUri);
            }
        }
    }

     /**
      * Replaces the form with the picker panel and loads the image for cropping. The user crops
      * it, then either confirms with select or discards it with cancel; only a crop fills the
      * payload.
      */
     public void showCroppedImage(Uri imageUri) {
        try {
            idAddForm.setVisibility(View.GONE);
            idImagePicker.setVisibility(View.VISIBLE);
            final ImageView imageSelected = (ImageView) rootView.findViewById(R.id.imgSelected);
            mCropImageView = (CropImageView) rootView.findViewById(R.id.imgCropImage);
            // The image loads asynchronously, so the crop view can stay empty for a moment after
            // the panel appears.
            mCropImageView.setImageUriAsync(imageUri);
            ImageButton cancel = (ImageButton) rootView.findViewById(R.id.btnCancel);
            final ImageButton select = (ImageButton) rootView.findViewById(R.id.btnSelect);
            final ImageButton crop = (ImageButton) rootView.findViewById(R.id.btnCrop);
            // imgAttach is assigned only here, so it stays null until an image has been picked for
            // cropping.
            imgAttach = (ImageView) rootView.findViewById(R.id.imgAttach);

            // The panel starts in crop mode: crop is shown and select stays hidden until a crop
            // succeeds.
            select.setVisibility(View.GONE);
            crop.setVisibility(View.VISIBLE);
            imageSelected.setImageBitmap(null);
            imageSelected.setVisibility(View.GONE);
            mCropImageView.setVisibility(View.VISIBLE);
            // Select only returns to the form; the payload and thumbnail set by the crop stay.
            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    idAddForm.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                    ltButtons.setVisibility(View.VISIBLE);
                }

            });
            // Cancel drops the pending image payload and its thumbnail, so validateFields fails
            // for an image until the next crop.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgScreenshot = null;
                    imageSelected.setVisibility(View.GONE);
                    imgAttach.setImageBitmap(null);
                    imgAttach.setVisibility(View.GONE);
                    idAddForm.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                    ltButtons.setVisibility(View.VISIBLE);
                }
            });
            crop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests the cropped area at 800 by 800; a null result leaves everything as
                    // it was.
                    Bitmap cropped = mCropImageView.getCroppedImage(800, 800);
                    if (cropped != null) {
                        // The base64 text for the upload and the raw bytes for the later preview
                        // both come from the same cropped bitmap.
                        imgScreenshot = BitMapToString(cropped);
                        imageBytes = BitMapToByteArray(cropped);
                        imageSelected.setImageBitmap(cropped);
                        // small thumbnail shown next to the attach button
                        Bitmap bmThumb = Bitmap.createScaledBitmap(cropped, 50, 50, true);
                        imgAttach.setImageBitmap(bmThumb);
                        imgAttach.setVisibility(View.VISIBLE);
                        System.gc();
                        // After a crop the panel turns into a preview that offers select, so the
                        // user confirms the result they can see.
                        select.setVisibility(View.VISIBLE);
                        crop.setVisibility(View.GONE);
                        imageSelected.setVisibility(View.VISIBLE);
                        mCropImageView.setVisibility(View.GONE);
                        rootView.invalidate();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

   /**
    * Reuses the picker panel as a read-only preview of the last crop, decoded from imageBytes,
    * with crop and select hidden. With no bytes the panel stays empty.
    */
   public void showSelectedImage() {
        try {
            ltButtons.setVisibility(View.INVISIBLE);
            idAddForm.setVisibility(View.GONE);
            idImagePicker.setVisibility(View.VISIBLE);
            final ImageView imageSelected = (ImageView) rootView.findViewById(R.id.imgSelected);
            ImageButton cancel = (ImageButton) rootView.findViewById(R.id.btnCancel);
            final ImageButton select = (ImageButton) rootView.findViewById(R.id.btnSelect);
            final ImageButton crop = (ImageButton) rootView.findViewById(R.id.btnCrop);

            imageSelected.setImageBitmap(null);
            select.setVisibility(View.GONE);
            crop.setVisibility(View.GONE);
            if(imageBytes!=null){
                imageSelected.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                imageSelected.setVisibility(View.VISIBLE);
            }

            // This listener replaces the one showCroppedImage set on the same button, so
            // cancelling here keeps imgScreenshot and only returns to the form.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    idAddForm.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                    ltButtons.setVisibility(View.VISIBLE);
                }
            });



        } catch (Exception e) {
        }
    }
}
