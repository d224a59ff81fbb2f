/*
 * Shows one uploaded document inside a fragment: on creation it decodes image bytes passed in the
 * arguments into the image view, or shows a placeholder drawable when no bytes were given.
 * getDocumentDetails posts the session credentials, device details and DocumentId to the server,
 * then either hands a PDF attachment to the shared PDF save-and-open helpers or decodes a Base64
 * image into the same view. The Volley callbacks run later and reuse the fields, so onCreateView,
 * which sets imgSelected and, when arguments exist, DocumentId, must run before a request is
 * built.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.GalleryItem;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowUploadedAttachmentFrag extends Fragment {

    public ImageButton btnCancel;
    public ImageView imgSelected;
    /**
     * Sent to the server as upload_id; stays empty when the fragment has no arguments, and becomes
     * null when the arguments lack the DocumentId key.
     */
    public String DocumentId = "";
    /**
     * Replaced by each getDocumentDetails call and null before the first one; the response
     * listeners hide it through GeneralFunctions.hideLoader.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Replaced wholesale by the parsed get_document_details array on a successful response; only
     * its first element is ever read.
     */
    public ArrayList<GalleryItem> galleryItems = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is not called for this fragment and the activity's
        // menu keeps its default items.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Uploaded document");

        View view = inflater.inflate(R.layout.fragment_show_uploaded_attachment,container,false);

        imgSelected = view.findViewById(R.id.imgSelected);
        btnCancel = view.findViewById(R.id.btnCancel);

        // With no arguments the image view keeps whatever its layout defines and DocumentId stays
        // empty.
        Bundle args = this.getArguments();
        if(args != null) {

            DocumentId = args.getString("DocumentId");
            byte[] imageByteArray = args.getByteArray("ImageByteArray");
            if(imageByteArray != null) {

                // decodeByteArray returns null for bytes that are not a decodable image, and
                // setImageBitmap(null) then leaves the view blank instead of showing the
                // placeholder.
                Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                imgSelected.setImageBitmap(imageBitmap);
            } else {

                imgSelected.setImageResource(R.drawable.ic_dummy);
            }
        }

        MySession session = new MySession(getActivity().getApplicationContext());
        session.getLoggedInUser();

        // The missing-network message is only a warning; the view is still built and returned.
        if(GeneralFunctions.isNetworkAvailable(getActivity()) == false) {

            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel goes through the activity's back handling rather than removing the
                // fragment directly.
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // findItem returns null when the menu has no such id, so both items must exist in the
        // activity's menu for these calls to work.
        MenuItem menuItemDashboard = menu.findItem(R.id.mnuDashboard);
        menuItemDashboard.setVisible(false);

        MenuItem menuItemHelp = menu.findItem(R.id.mnuHelp);
        menuItemHelp.setVisible(true);

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds and queues one POST request; results reach the screen only through the two listeners
     * below, which share progressDialog, imgSelected and galleryItems with the rest of the
     * fragment.
     */
    private void getDocumentDetails(final View view) {

        // The themed dialog constructor is used only from Lollipop on; older versions get the
        // default dialog style.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {

            progressDialog = new ProgressDialog(getActivity());
        }

        MySession session = new MySession(getActivity().getApplicationContext());
        final String userName = session.getUserName();
        final String uniqueId = session.getUniqueId();
        final String password = session.getPassword();

        // get device IP Address
        final String deviceIpAddress = GeneralFunctions.getDeviceIpAddress(getActivity());

        // get device Id
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());

        // The stored unique id is decrypted and then SHA-2 hashed to form paramN, while the raw
        // stored value is also sent as userid.
        String encrypteduniqueId = session.getUniqueId();
        String param4 = GeneralFunctions.aes_decrypt(encrypteduniqueId);
        final String paramN = GeneralFunctions.getSha2Hash(param4);

        String url = "https://m.portal.example/index.php/api/EpsfApp/download_uploaded_file";
        Request<String> stringRequestPost = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    // The authentication result picks the branch; a value other than success,
                    // failed or unauthorized matches no case, so nothing is shown.
                    String isAuthenticated = GeneralFunctions.isAuthenticated(response);
                    switch (isAuthenticated.toLowerCase()) {
                        case "success" : {

                            GeneralFunctions.hideLoader(progressDialog);

                            String responseStatus = GeneralFunctions.getResponseStatus(response);

                            // Statuses listed in Config.EXCEPTTIONS are shown as an exception
                            // message instead of being parsed as document data.
                            if (Config.EXCEPTTIONS.contains(responseStatus)) {

                                GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());

                            } else {

                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("get_document_details");
                                // An empty array makes get(0) below throw, which the catch turns
                                // into the "Unable to show the document." alert.
                                galleryItems = GalleryItem.fromJson(jsonArray);

                                // The type is chosen by a substring test on the file name, so
                                // "scan.pdf" and "scan.pdf.jpg" both take the PDF branch.
                                if (galleryItems.get(0).getAttachment_file_name().contains(".pdf")) {

                                    if(galleryItems.get(0).getAttachment() != null) {

                                        // The Base64 text is decoded into a stream, saved under
                                        // the "Uploaded attachment" folder, and the returned file
                                        // is then opened.
                                        InputStream is = new ByteArrayInputStream(Base64.decode(galleryItems.get(0).getAttachment().getBytes(),Base64.DEFAULT));
                                        String dirName = "Uploaded attachment";

                                        File pdfFile = GeneralFunctions.savePdfFileNew(is, dirName, getActivity(), getActivity(), view);
                                        GeneralFunctions.openPdfFileNew(dirName, getActivity(), getActivity(), view, pdfFile);
                                        GeneralFunctions.hideLoader(progressDialog);
                                    }


                                } else {

                                    String encodedData = galleryItems.get(0).getAttachment();
                                    // An empty attachment shows the placeholder; a null one throws
                                    // here and lands in the catch block.
                                    if (encodedData.length() > 0) {

                                        byte[] decodedString = Base64.decode(encodedData.getBytes(), Base64.DEFAULT);
                                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                                        imgSelected.setImageBitmap(decodedByte);
                                    } else {

                                        imgSelected.setImageResource(R.drawable.ic_dummy);
                                    }
                                }
                            }

                            break;
                        }

                        case "failed" : {

                            // A failed result shows the server's status text in an alert dialog
                            // rather than in the view.
                            GeneralFunctions.hideLoader(progressDialog);

                            String responseStatus = GeneralFunctions.getResponseStatus(response);
                            GeneralFunctions.showAlert(getActivity(), responseStatus);
                            break;
                        }

                        case "unauthorized" : {

                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());

                            break;
                        }
                    }
                } catch (Exception e) {

                    // Catches JSON parsing errors, missing keys and decode failures from any
                    // branch above.
                    GeneralFunctions.hideLoader(progressDialog);
                    GeneralFunctions.showAlert(getActivity(), "Unable to show the document.");
                }
            }
        },

        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                try {

                    // networkResponse is null when no response arrived, for example on a timeout.
                    // That case is reported with the no-internet message.
                    GeneralFunctions.hideLoader(progressDialog);
                    if (volleyError.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is read as UTF-8 so it can be parsed like a normal response.
                    String responseBody = new String(volleyError.networkResponse.data, "utf-8");

                    // start - check if user is authenticated
                    String isAuthenticated = GeneralFunctions.isAuthenticated(responseBody);
                    // A failed authentication check on the error body is reported as an invalid
                    // user and stops further parsing.
                    if(isAuthenticated.equalsIgnoreCase("failed")) {

                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    // end - check if user is authenticated

                    String responseStatus = GeneralFunctions.getResponseStatus(responseBody);

                    // Statuses not in Config.EXCEPTTIONS leave the screen without any message.
                    if (Config.EXCEPTTIONS.contains(responseStatus)) {

                        GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                    }
                } catch(Exception ex) {

                    // Reached when the error body cannot be decoded or parsed.
                    GeneralFunctions.hideLoader(progressDialog);
                    GeneralFunctions.showAlert(getActivity(), "Unable to load the document.");
                }
            }
        }) {

            @Override
            public Map<String,String> getParams() {

                Map<String,String> params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("param1", deviceIpAddress);
                params.put("param2", deviceId);
                params.put("param3", "5");
                params.put("paramN", paramN);
                params.put("version", "5");
                params.put("platform", "ANDROID");
                params.put("upload_id", DocumentId);
                return params;
            }
        };

        // 30 second timeout, no retries
        stringRequestPost.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley delivers callbacks later on the main thread, so showing the loader after queuing
        // cannot race with the listeners hiding it; with zero retries a timeout goes straight to
        // onErrorResponse.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequestPost);
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }
}
