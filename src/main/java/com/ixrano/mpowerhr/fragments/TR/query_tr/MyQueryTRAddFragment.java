/*
 * Lets a user compose and submit a categorised query, optionally with a cropped image or a PDF
 * attached. On view creation it reads the category from the arguments and, when the network is up
 * and a user is logged in, posts a request whose result fills the query-type spinner. Picking a
 * type other than "0" posts again with that type as parent to fill the sub-type spinner, and the
 * sub-type selection shows its description and shows or hides the upload section. Images pass
 * through a crop panel and end as Base64 JPEG in imgScreenshot, while PDFs are Base64-encoded into
 * encodeFile. Submit validates the fields, asks for confirmation, posts everything with the
 * session credentials and, on success, swaps in the query list fragment. All three network calls
 * share the progressDialog field and handle server status the same way.
 */
package com.ixrano.mpowerhr.fragments.TR.query_tr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.Html;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.epsf.FileUtil;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.QueryType;
import com.ixrano.mpowerhr.utils.GeneralFunctions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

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
 * Both spinners report to onItemSelected, which tells them apart by view id. The Submit and Cancel
 * buttons report to onClick.
 */
public class MyQueryTRAddFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    public View rootView;
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    public EditText txtRemarks, txtSubject;
    public TextView txtRemarksLabel3, txtQueryDescription;
    public WebView webView;
    /**
     * Read from the "categoryCode" argument and sent as "category" in every request. It is handed
     * back to the list fragment under the key "category".
     */
    public String queryCategory;
    public View subQueryTypeLine;
    public LinearLayout ltsubQueryType;
    public RelativeLayout layoutAddQueryForm;
    public LinearLayout layoutQueryDesc, layoutUploadDocument, layoutAddeQueryBottomButtons;
    /**
     * "0" means nothing chosen. A "0" code hides the sections that depend on it. The query type is
     * sent as "parent" and the sub-type as "query_type_id".
     */
    public String selectedQueryType = "0", selectedSubQueryType = "0";
    /**
     * Each request replaces this with a new dialog, so only the most recent one can be hidden by
     * the callbacks or by onDestroyView.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Endpoint used only by submitQuery. The two type lookups use their own literal endpoint.
     */
    public static String WEB_SERVICE_URL = "https://mobile.example/index.php/api/PhrQuery/savequery";
    /**
     * Holds the list from the latest type response. Both the top-level fetch and the sub-type
     * fetch overwrite it, and onItemSelected reads descriptions from it by spinner position.
     */
    public ArrayList<QueryType> queryTypes = new ArrayList<>();
    public List<DropdownList> queryTypeDropdownList = new ArrayList<DropdownList>();
    /**
     * Reused as a loop temporary while the top-level adapter list is built. After a fetch it
     * refers to the last item added.
     */
    public DropdownList queryTypeDropdownItem = new DropdownList();
    public DropdownList subQueryTypeDropdownItem = new DropdownList();
    /**
     * Rebuilt from scratch on each sub-type fetch, so repeated selections never append to an old
     * list.
     */
    public List<DropdownList> subQueryTypeDropdownList = new ArrayList<DropdownList>();

    public RadioGroup rgAttachmentType;
    public RadioButton rbAttachmentImage, rbAttachmentPdf;
    public ImageView ivQueryAttachment;
    /**
     * Either "image" or "file" once the user picks an attachment type, and "" before that. It
     * decides which encoded payload submitQuery sends.
     */
    public String attachmentTypeSelected = "";
    public CropImageView mCropImageView;
    /**
     * Keeps the picked image Uri while the storage read permission is being requested, so the
     * permission callback can still open the crop view.
     */
    public Uri mCropImageUri;
    public RelativeLayout idImagePicker;
    /**
     * Raw JPEG bytes of the last crop. showSelectedImage decodes them for its preview.
     */
    public byte[] imageBytes;
    /**
     * Base64 JPEG of the last crop. It is cleared when the PDF option is chosen or when the crop
     * panel is cancelled.
     */
    public String imgScreenshot = "";
    /**
     * Base64 contents of the chosen PDF. It is cleared whenever the image option is picked.
     */
    public String encodeFile = "";
    /**
     * Captured in onAttach and used as the context for Toasts shown from result and click
     * callbacks.
     */
    public Activity activity;
    public ImageView ivAttach;
    /**
     * One bundle reused for each navigation back to the list. Its "category" entry is overwritten
     * every time.
     */
    public Bundle addBundle = new Bundle();

    /**
     * Returns a file URI in the external cache for the camera capture result
     */
    private Uri getCaptureImageOutputUri() {
        // Stays null when there is no external cache directory or when anything throws. The
        // chooser then adds no EXTRA_OUTPUT to the camera intents.
        Uri outputFileUri = null;

        try {
            File getImage = getActivity().getExternalCacheDir();
            if (getImage != null) {
                // The file name is fixed, so each camera capture overwrites the previous result in
                // the cache.
                outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.jpeg"));
            }
        } catch (Exception e) {
        }

        return outputFileUri;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // The activity is stored only when the context really is an Activity. Otherwise the field
        // keeps its earlier value.
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }
    /**
     * Populate the Query Type Dropdown
     */
    private void populateQueryType(final View view) {
        // Credentials are copied into locals up front so the anonymous getParams can capture them
        // as effectively final values.
        String userName, password, expiryDate, uniqueId, passwordChkSum;
        try {
            // On Lollipop and later the dialog uses the app's dialog style. Older versions get the
            // platform default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            MySession session = new MySession(getActivity().getApplicationContext());
            userName = session.getUserName();
            uniqueId = session.getUniqueId();
            password = session.getPassword();
            expiryDate = session.getPasswordExpiryDate();
            // paramN is the SHA-2 hash of the decrypted unique id, computed here once per request.
            passwordChkSum = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            // A fresh list is created so a repeat call does not append duplicates to the earlier
            // entries.
            queryTypeDropdownList = new ArrayList<DropdownList>();
            String URL = "https://mobile.example/index.php/api/PhrQuery/querytype";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    String status;
                    try {
                        // isAuthenticated yields a status word, lowercased so the server's casing
                        // does not matter. Only the three listed statuses act. A "failed" result
                        // or any other status here just closes the loader without a message.
                        status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                        switch (status) {
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);

                                break;
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                // Only the success branch parses the body. It expects a "result"
                                // array, and a missing key throws into the empty catch, leaving
                                // the spinner unchanged.
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray array = jsonObject.getJSONArray("result");
                                queryTypes = QueryType.fromJson(array);
                                // cntr gives each item a 1-based position. For example, three
                                // types get positions 1, 2 and 3, in the same order as queryTypes.
                                Integer cntr = 0;


                                for (int i = 0; i < queryTypes.size(); i++) {
                                    cntr++;
                                    QueryType qryType = queryTypes.get(i);
                                    String code = qryType.getQuery_type_id();
                                    String desc = qryType.getName();

                                    queryTypeDropdownItem = new DropdownList(cntr, desc, code);
                                    queryTypeDropdownList.add(queryTypeDropdownItem);
                                }

                                // ArrayAdapter renders each DropdownList through its toString,
                                // using the same row layout for the closed spinner and for the
                                // dropdown.
                                ArrayAdapter adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(),
                                        R.layout.dropdown_item, queryTypeDropdownList);

                                adapter.setDropDownViewResource(R.layout.dropdown_item);
                                // Setting the adapter usually makes the spinner report its first
                                // item to onItemSelected, which may start the sub-type lookup at
                                // once.
                                spinner.setAdapter(adapter);
                                break;
                            default:
                                GeneralFunctions.hideLoader(progressDialog);
                                break;
                        }

                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley calls this for timeouts, connection failures and HTTP error codes
                    // alike.
                    NetworkResponse networkResponse;
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        networkResponse = error.networkResponse;
                        // A null networkResponse means no HTTP reply arrived at all, so the user
                        // sees the no-internet message.
                        if (networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String responseBody = new String(networkResponse.data, "utf-8");
                        String status;

                        // Unlike the success listener, a "failed" status found in an error body is
                        // shown as INVALID_USER.
                        status = GeneralFunctions.isAuthenticated(responseBody);
                        if (status.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String errorMsg = GeneralFunctions.getResponseStatus(responseBody);
                        // Only messages listed in Config.EXCEPTTIONS are shown, in upper case. Any
                        // other error text is dropped silently.
                        if (Config.EXCEPTTIONS.contains(errorMsg))
                            GeneralFunctions.showException(view, errorMsg.toUpperCase(), getActivity());

                    } catch (Exception e) {
                    }
                }
            }) {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", uniqueId);
                    params.put("username", userName);
                    params.put("passwd", password);
                    params.put("expirydate", expiryDate);
                    params.put("paramN", passwordChkSum);
                    // Version and platform are fixed values sent with every lookup.
                    params.put("version", "5");
                    params.put("platform", "ANDROID");
                    params.put("category", queryCategory);
                    return params;
                }
            };
            // A 30-second timeout with 0 retries, so the POST is sent only once.
            // DefaultRetryPolicy would wait longer only between retries, and there are none.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request is queued before the loader is shown, and the callbacks hide it. If
            // anything throws before this point, no loader appears.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }

    /**
     * Populate the sub Query Type Dropdown
     */
    private void populateSubQueryType(final View view, final String parentCode) {
        // Mirrors populateQueryType but adds the chosen parent code, so the server returns only
        // the children of that type.
        String userName, password, expiryDate, uniqueId, passwordChkSum;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            MySession session = new MySession(getActivity().getApplicationContext());
            userName = session.getUserName();
            uniqueId = session.getUniqueId();
            password = session.getPassword();
            expiryDate = session.getPasswordExpiryDate();
            passwordChkSum = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            // Reset so that switching the parent type replaces the sub-type list instead of
            // extending it.
            subQueryTypeDropdownList = new ArrayList<DropdownList>();

            String URL = "https://mobile.example/index.php/api/PhrQuery/querytype";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    String status;
                    try {
                        status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                        switch (status) {
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);

                                break;
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray array = jsonObject.getJSONArray("result");
                                // Overwrites the top-level list with the sub-types. From now on a
                                // position in the sub-type spinner indexes the matching entry in
                                // queryTypes.
                                queryTypes = QueryType.fromJson(array);
                                Integer cntr = 0;


                                for (int i = 0; i < queryTypes.size(); i++) {
                                    cntr++;
                                    QueryType qryType = queryTypes.get(i);
                                    String code = qryType.getQuery_type_id();
                                    String desc = qryType.getName();

                                    subQueryTypeDropdownItem = new DropdownList(cntr, desc, code);
                                    subQueryTypeDropdownList.add(subQueryTypeDropdownItem);
                                }

                                ArrayAdapter adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(),
                                        R.layout.dropdown_item, subQueryTypeDropdownList);

                                adapter.setDropDownViewResource(R.layout.dropdown_item);
                                // Filling this spinner can in turn report its first item, which
                                // shows that sub-type's description.
                                spinnerSubQuery.setAdapter(adapter);
                                break;
                            default:
                                GeneralFunctions.hideLoader(progressDialog);
                                break;
                        }

                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse;
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String responseBody = new String(networkResponse.data, "utf-8");
                        String status;

                        status = GeneralFunctions.isAuthenticated(responseBody);
                        if (status.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String errorMsg = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(errorMsg))
                            GeneralFunctions.showException(view, errorMsg.toUpperCase(), getActivity());
                    } catch (Exception e) {

                    }
                }
            }) {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", uniqueId);
                    params.put("username", userName);
                    params.put("passwd", password);
                    params.put("expirydate", expiryDate);
                    params.put("paramN", passwordChkSum);
                    params.put("version", "5");
                    params.put("platform", "ANDROID");
                    params.put("category", queryCategory);
                    // parent is the code selected in the top-level spinner, which is never "0"
                    // because onItemSelected skips the call for "0".
                    params.put("parent", parentCode);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }

    /**
     * Submit Query
     */
    private void submitQuery(final View view) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            String status;
                            try {
                                // The loader is hidden before the status is read, so every branch,
                                // including default, leaves it closed even though some branches
                                // hide it again.
                                GeneralFunctions.hideLoader(progressDialog);
                                status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                                switch (status) {
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // A "failed" reply shows the server's own status text in
                                        // an alert, unlike the lookups, which stay silent on
                                        // failure.
                                        String errorMsg = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), errorMsg);
                                        break;
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String successMsg = GeneralFunctions.getResponseStatus(response);
                                        // A success reply whose text is a known exception code is
                                        // treated as an error and shown in upper case, without
                                        // navigating away.
                                        if (Config.EXCEPTTIONS.contains(successMsg))
                                            GeneralFunctions.showException(view, successMsg.toUpperCase(), getActivity());
                                        else {
                                            Toast.makeText(getActivity(), successMsg, Toast.LENGTH_SHORT).show();
                                            FragmentManager fm = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                            // Pops the current back-stack entry, then replaces the
                                            // container with a new list fragment under the
                                            // back-stack name "queryAdd".
                                            fm.popBackStack();
                                            Fragment tab_emp_detail_fragment = new MyQueryTRFragment();
                                            // The list fragment receives the category under
                                            // "category", while this fragment reads its own from
                                            // "categoryCode".
                                            addBundle.putString("category", queryCategory);
                                            tab_emp_detail_fragment.setArguments(addBundle);
                                            fragmentTransaction.replace(R.id.container, tab_emp_detail_fragment);
                                            fragmentTransaction.addToBackStack("queryAdd");
                                            fragmentTransaction.commit();
                                        }
                                        break;
                                    default:
                                        break;
                                }

                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse;
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String responseBody = new String(networkResponse.data, "utf-8");
                        String status;

                        status = GeneralFunctions.isAuthenticated(responseBody);
                        if (status.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String errorMsg = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(errorMsg))
                            GeneralFunctions.showException(view, errorMsg.toUpperCase(), getActivity());
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    // Volley calls this when it builds the request body, so the session values and
                    // field text are read then, not when submitQuery runs.
                    Map<String, String> map;
                    map = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    map.put("userid", session.getUniqueId());
                    map.put("username", session.getUserName());
                    map.put("passwd", session.getPassword());
                    map.put("expirydate", session.getPasswordExpiryDate());
                    String passwordChkSum = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
                    map.put("paramN", passwordChkSum);

                    map.put("version", "5");
                    map.put("platform", "ANDROID");
                    map.put("parent", selectedQueryType);
                    map.put("category", queryCategory);
                    // Both the parent type and the chosen sub-type go in the body, and either may
                    // still be "0".
                    map.put("query_type_id", selectedSubQueryType);

                    map.put("subject", txtSubject.getText().toString().trim());
                    map.put("message", txtRemarks.getText().toString().trim());
                    String upload_doc, doc_name;

                    // Only the "image" choice sends imgScreenshot. Every other value, including ""
                    // when no type was picked, sends encodeFile under the name "file.pdf", which
                    // is "" if no PDF was read.
                    if (attachmentTypeSelected.equalsIgnoreCase("image")) {
                        upload_doc = imgScreenshot;
                        doc_name = "image.jpeg";
                    } else {
                        upload_doc = encodeFile;
                        doc_name = "file.pdf";
                    }
                    map.put("upload_doc", upload_doc);
                    map.put("doc_name", doc_name);

                    return map;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }

    }


    /**
     * Borders are reset first, and the fields are checked in order: subject, then message. Only
     * the first empty one turns red and raises an alert. For example, when both are blank, only
     * the subject is flagged.
     */
    private boolean validateFields() {
        boolean v = false;
        txtSubject.setBackgroundResource(R.drawable.grey_border);
        txtRemarks.setBackgroundResource(R.drawable.grey_border);
        // trim() makes input made only of spaces count as empty.
        if (txtSubject.getText().toString().trim().isEmpty()) {
            txtSubject.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the subject");
        } else if (txtRemarks.getText().toString().trim().isEmpty()) {
            txtSubject.setBackgroundResource(R.drawable.grey_border);
            txtRemarks.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the query details");
        } else {
            v = true;
        }

        return v;
    }
    // Converts a bitmap to JPEG bytes
    public byte[] BitMapToByteArray(Bitmap bitmap) {
        // Returns null if compression throws. The System.gc call is only a hint to the runtime to
        // free memory before the byte copy.
        byte[] bytes = null;
        try {
            System.gc();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 gives the largest JPEG, with the least compression loss.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            bytes = stream.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bytes;
    }

    /**
     * Compresses the same way as BitMapToByteArray, then Base64-encodes the result. Base64.DEFAULT
     * breaks the output into lines of 76 characters.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }


    /**
     * Builds one explicit intent for each camera app and each image picker that can handle the
     * request. One becomes the chooser's main intent and the others go in as initial intents.
     */
    public Intent getPickImageChooserIntent() {

        Intent intent = null;
        try {
            Uri outputFileUri = getCaptureImageOutputUri();

            List<Intent> allIntents = new ArrayList<>();
            PackageManager packageManager = getActivity().getPackageManager();
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            for (ResolveInfo res : listCam) {
                Intent intentCamera = new Intent(captureIntent);
                intentCamera.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intentCamera.setPackage(res.activityInfo.packageName);
                // Camera intents get the cache Uri as EXTRA_OUTPUT only when it could be built.
                // Without it the camera returns its own result.
                if (outputFileUri != null) {
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                }
                allIntents.add(intentCamera);
            }

            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
            for (ResolveInfo res : listGallery) {
                Intent intentGallery = new Intent(galleryIntent);
                intentGallery
                        .setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intentGallery.setPackage(res.activityInfo.packageName);
                allIntents.add(intentGallery);
            }

            // The last intent in the list is the default main entry. If no app handles either
            // action, get(-1) throws and the method returns null.
            Intent mainIntent = allIntents.get(allIntents.size() - 1);
            for (Intent intent1 : allIntents) {
                // The system document picker is preferred as the main entry when it is in the
                // list.
                if (intent1.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                    mainIntent = intent1;
                    break;
                }
            }
            // The main intent is removed so it does not appear twice in the chooser.
            allIntents.remove(mainIntent);
            intent = Intent.createChooser(mainIntent, "Select Image");
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        } catch (Exception ex) {
        }
        return intent;
    }

    /**
     * Same chooser scheme as for images, but offering only content pickers for application/pdf,
     * with no camera entries.
     */
    public Intent getPickPdfChooserIntent() {

        Intent intent = null;
        try {
            List<Intent> allIntents = new ArrayList<>();
            PackageManager packageManager = getActivity().getPackageManager();

            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("application/pdf");
            galleryIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            galleryIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Each handler becomes its own explicit intent so the chooser can list them
            // separately.
            List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
            for (ResolveInfo res : listGallery) {
                Intent intentGallery = new Intent(galleryIntent);
                intentGallery
                        .setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intentGallery.setPackage(res.activityInfo.packageName);
                allIntents.add(intentGallery);
            }

            // With no PDF handler the list is empty, get(-1) throws, and null is returned.
            Intent mainIntent = allIntents.get(allIntents.size() - 1);


            for (Intent intent1 : allIntents) {
                if (intent1.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                    mainIntent = intent1;
                    break;
                }
            }
            allIntents.remove(mainIntent);
            intent = Intent.createChooser(mainIntent, "Select document");
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        } catch (Exception ex) {
        }
        return intent;
    }

    // Base64-encodes the file contents
    public String getStringFile(File f) {
        // Returns "" if the file cannot be opened or read. The stream is closed in finally on both
        // paths.
        InputStream inputStream = null;
        String encodedFile = "";
        int s = (int) f.length();
        Log.e("size", s + "");
        try {
            inputStream = new FileInputStream(f.getAbsolutePath());

            // The buffer matches the file length, with a minimum of 1 so an empty file still gets
            // a usable buffer. For example, a 3000-byte file is usually read in one pass and gives
            // 4000 Base64 characters plus line breaks.
            byte[] buffer = new byte[Math.max(s, 1)];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Base64OutputStream output64 = new Base64OutputStream(output, Base64.DEFAULT);

            int bytesRead;
            // The loop keeps reading until -1, so short reads from the stream are still fully
            // copied.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output64.write(buffer, 0, bytesRead);
            }
            // Closing the Base64 stream flushes the final block and padding. The text is read from
            // output only after this.
            output64.close();
            encodedFile = output.toString();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }

        return encodedFile;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Closes a loader that is still showing so its window does not outlive the fragment's
        // view.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 200 is the image chooser. CropImage resolves whether the result came from the
        // camera file or from a picked content Uri.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(getActivity(), data);
            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(getActivity(), imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                // Request code 201 is answered in onRequestPermissionsResult, which opens the crop
                // view using mCropImageUri.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                showCroppedImage(imageUri);
            }
        } else if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            try {
                File f = FileUtil.from(getActivity(), uri);
                // encodeFile is set only when the file exists. Otherwise it keeps its earlier
                // value and no Toast is shown.
                if (f.exists()) {
                    encodeFile = getStringFile(f);
                    Toast.makeText(activity, "Pdf saved successfully", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("IOException", String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    // Validation runs before the confirmation dialog. submitQuery runs only when
                    // the user taps Yes, and "No" just closes the dialog.
                    if (validateFields()) {
                        AlertDialog.Builder builder;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitQuery(view);
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
                case R.id.btnCancel:
                    // Cancel goes back to the list exactly as a successful submit does, with the
                    // same back-stack handling and category argument.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fm.popBackStack();
                    Fragment tab_emp_detail_fragment = new MyQueryTRFragment();
                    addBundle.putString("category", queryCategory);
                    tab_emp_detail_fragment.setArguments(addBundle);
                    fragmentTransaction.replace(R.id.container, tab_emp_detail_fragment);
                    fragmentTransaction.addToBackStack("queryAdd");
                    fragmentTransaction.commit();
                    break;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle(R.string.strQueryAdd);

        MySession session = new MySession(getActivity().getApplicationContext());
        String loggedInUser;
        rootView = inflater.inflate(R.layout.tr_fragment_query_add, container, false);
        try {
            // Everything below sits in one try block, so a missing argument or view makes the rest
            // of the setup stop silently.
            queryCategory = getArguments().getString("categoryCode");
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

            layoutAddQueryForm = (RelativeLayout) rootView.findViewById(R.id.layoutAddQueryForm);

            txtRemarksLabel3 = (TextView) rootView.findViewById(R.id.txtRemarksLabel3);
            txtRemarks = (EditText) rootView.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) rootView.findViewById(R.id.txtSubject);
            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
            subQueryTypeLine = rootView.findViewById(R.id.subQueryTypeLine);
            ltsubQueryType = (LinearLayout) rootView.findViewById(R.id.ltsubQueryType);
            layoutQueryDesc = (LinearLayout) rootView.findViewById(R.id.layoutQueryDesc);
            txtQueryDescription = (TextView) rootView.findViewById(R.id.txtQueryDescription);
            rgAttachmentType = (RadioGroup) rootView.findViewById(R.id.rgAttachmentType);
            rbAttachmentImage = (RadioButton) rootView.findViewById(R.id.rbAttachmentImage);
            rbAttachmentPdf = (RadioButton) rootView.findViewById(R.id.rbAttachmentPdf);
            ivQueryAttachment = (ImageView)rootView.findViewById(R.id.ivQueryAttachment);
            ivAttach = (ImageView)rootView.findViewById(R.id.ivAttach);
            idImagePicker = (RelativeLayout)rootView.findViewById(R.id.idImagePicker);
            layoutUploadDocument = (LinearLayout) rootView.findViewById(R.id.layoutUploadDocument);
            layoutAddeQueryBottomButtons = (LinearLayout) rootView.findViewById(R.id.layoutAddeQueryBottomButtons);
            webView = (WebView) rootView.findViewById(R.id.webView);
            spinner.setOnItemSelectedListener(this);

            spinnerSubQuery = (Spinner) rootView.findViewById(R.id.ddlSubQueryType);
            // The label under the sub-type field takes its text from a string resource.
            txtRemarksLabel3.setText(getResources().getString(R.string.sub_query));
            spinnerSubQuery.setOnItemSelectedListener(this);

            loggedInUser = session.getLoggedInUser();
            // Without a network the user sees a message and the type spinner stays empty. The
            // lookup runs only when the session has a logged-in user.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
            } else if (loggedInUser != null) {
                populateQueryType(rootView);
            }

            // Tapping the attachment image always switches to image mode and clears any PDF
            // already encoded.
            ivQueryAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attachmentTypeSelected = "image";
                    encodeFile = "";
                    startActivityForResult(getPickImageChooserIntent(), 200);
                }
            });

            rgAttachmentType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                   // The two choices exclude each other. Picking one clears the other's payload
                   // before its chooser opens.
                   if(checkedId== R.id.rbAttachmentImage) {
                       attachmentTypeSelected ="image";
                       encodeFile="";
                       startActivityForResult(getPickImageChooserIntent(), 200);
                   }
                   else {
                       attachmentTypeSelected ="file";
                       imgScreenshot="";
                       startActivityForResult(getPickPdfChooserIntent(), 201);
                   }

                }
            });
        } catch (Exception ex) {
        }
        // Set outside the try block so the view fills its parent even if binding failed.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onItemSelected(final AdapterView<?> view, View selectedView, int pos, long id) {
        DropdownList selectedItem;
        try {

            // Both spinners call this, and the view id selects the branch.
            switch (view.getId()) {

                case R.id.ddlQueryType:
                    selectedItem = (DropdownList) spinner.getSelectedItem();
                    selectedQueryType = selectedItem.code;
                    // A "0" code hides the sub-type row, its divider and the description. Any
                    // other code shows the row and fetches its children.
                    if (selectedQueryType.equalsIgnoreCase("0")) {
                        ltsubQueryType.setVisibility(View.GONE);
                        subQueryTypeLine.setVisibility(View.GONE);
                        layoutQueryDesc.setVisibility(View.GONE);
                    } else {
                        ltsubQueryType.setVisibility(View.VISIBLE);
                        subQueryTypeLine.setVisibility(View.VISIBLE);
                        // The selected row's view is what the sub-type lookup uses to place its
                        // messages.
                        populateSubQueryType(selectedView, selectedQueryType);
                    }
                    break;

                case R.id.ddlSubQueryType:
                    selectedItem = (DropdownList) spinnerSubQuery.getSelectedItem();
                    selectedSubQueryType = selectedItem.code;
                    if (selectedSubQueryType.equalsIgnoreCase("0")) {
                        layoutQueryDesc.setVisibility(View.GONE);
                    } else {
                        layoutQueryDesc.setVisibility(View.VISIBLE);
                    }
                    // The description is taken from queryTypes by position, which lines up only
                    // because queryTypes now holds the sub-type list this spinner was built from.
                    String queryDesc = queryTypes.get(pos).getDescription();
                    txtQueryDescription.setText(Html.fromHtml(queryDesc));
                    // The HTML goes to the WebView Base64-encoded, so characters such as '#' or
                    // '%' in the description are not read as URL syntax.
                    byte[] data = queryDesc.getBytes();
                    String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.loadData(base64, "text/html; charset=utf-8", "base64");

                    // "Y" in any case shows the upload section. Any other value hides it but does
                    // not clear an attachment already chosen.
                    String attachRequired = queryTypes.get(pos).getAttachment_required();
                    if (attachRequired.equalsIgnoreCase("Y"))
                        layoutUploadDocument.setVisibility(View.VISIBLE);
                    else
                        layoutUploadDocument.setVisibility(View.GONE);
                    break;
                default:
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        return;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 2011 starts CropImage's own picker once the permission is granted. Otherwise
        // nothing happens.
        if (requestCode == 2011) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, start the image picker
                CropImage.startPickImageActivity(getActivity());
            }
        }

        // Code 201 follows the request made in onActivityResult. The crop view opens only when a
        // Uri was stored and the first permission was granted.
        if (requestCode == 201) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, show the crop view
                showCroppedImage(mCropImageUri);
            }
        }
    }

    /**
     * Hides the form and bottom buttons and shows the crop panel. A new set of click listeners is
     * bound each time it opens.
     */
    public void showCroppedImage(Uri imageUri) {
        try {
            layoutAddQueryForm.setVisibility(View.GONE);
            layoutAddeQueryBottomButtons.setVisibility(View.GONE);
            idImagePicker.setVisibility(View.VISIBLE);

            final ImageView selectedImageView = (ImageView) rootView.findViewById(R.id.imgSelected);
            mCropImageView = (CropImageView) rootView.findViewById(R.id.imgCropImage);
            // The image loads in the background, so the crop view may still be empty for a short
            // moment.
            mCropImageView.setImageUriAsync(imageUri);

            ImageButton cancelImageButton = (ImageButton) rootView.findViewById(R.id.btnCancelImage);
            final ImageButton selectButton = (ImageButton) rootView.findViewById(R.id.btnSelect);
            final ImageButton cropButton = (ImageButton) rootView.findViewById(R.id.btnCrop);


            // The panel starts with Crop visible and Select hidden. Cropping swaps the two, so
            // Select becomes available only after a crop.
            selectButton.setVisibility(View.GONE);
            cropButton.setVisibility(View.VISIBLE);
            selectedImageView.setImageBitmap(null);
            selectedImageView.setVisibility(View.GONE);
            mCropImageView.setVisibility(View.VISIBLE);

            // Select only returns to the form. The image was already stored when the Crop button
            // was pressed.
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutAddQueryForm.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                    layoutAddeQueryBottomButtons.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, "Image saved successfully",Toast.LENGTH_SHORT).show();
                }
            });

            cancelImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel clears the Base64 image and hides the thumbnail, but leaves
                    // imageBytes set.
                    imgScreenshot = "";
                    selectedImageView.setVisibility(View.GONE);
                    ivAttach.setImageBitmap(null);
                    ivAttach.setVisibility(View.GONE);
                    layoutAddQueryForm.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                    layoutAddeQueryBottomButtons.setVisibility(View.VISIBLE);
                }
            });

            cropButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the crop view for the selected region at a requested size of 800 by
                    // 800. A null result leaves everything unchanged.
                    Bitmap cropped = mCropImageView.getCroppedImage(800, 800);

                    if (cropped != null) {
                        // The same bitmap is stored twice: as Base64 for the request, and as raw
                        // bytes for showSelectedImage.
                        imgScreenshot = BitMapToString(cropped);
                        imageBytes = BitMapToByteArray(cropped);
                        selectedImageView.setImageBitmap(cropped);
                        // A 50 by 50 thumbnail is set on ivAttach, but the view stays hidden.
                        Bitmap imgPreview = Bitmap.createScaledBitmap(cropped, 50, 50, true);
                        ivAttach.setImageBitmap(imgPreview);
                        ivAttach.setVisibility(View.GONE);
                        System.gc();
                        selectButton.setVisibility(View.VISIBLE);
                        cropButton.setVisibility(View.GONE);
                        selectedImageView.setVisibility(View.VISIBLE);
                        mCropImageView.setVisibility(View.GONE);
                        rootView.invalidate();
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("ExceptionCropped",String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Shows a read-only preview of the last crop, with both Select and Crop hidden. INVISIBLE
     * keeps the bottom buttons' space in the layout.
     */
    public void showSelectedImage() {
        try {
            layoutAddeQueryBottomButtons.setVisibility(View.INVISIBLE);
            layoutAddQueryForm.setVisibility(View.GONE);
            idImagePicker.setVisibility(View.VISIBLE);
            ImageView selectedImageView = (ImageView) rootView.findViewById(R.id.imgSelected);
            ImageButton cancelImageButton = (ImageButton) rootView.findViewById(R.id.btnCancel);
            ImageButton selectButton = (ImageButton) rootView.findViewById(R.id.btnSelect);
            ImageButton cropButton = (ImageButton) rootView.findViewById(R.id.btnCrop);

            selectedImageView.setImageBitmap(null);

            selectButton.setVisibility(View.GONE);
            cropButton.setVisibility(View.GONE);
            // With no crop done yet, imageBytes is null and the preview stays empty.
            if (imageBytes != null) {
                Bitmap decoded = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                selectedImageView.setImageBitmap(decoded);
                selectedImageView.setVisibility(View.VISIBLE);
            }

            // Closing the preview only restores the form. The stored image data is not changed.
            cancelImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutAddQueryForm.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                    layoutAddeQueryBottomButtons.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception ex) {
        }
    }
}
