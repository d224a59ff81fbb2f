/*
 * Lets the user pick an image, shrinks it, encodes it as JPEG and posts it with the session
 * credentials. Select starts a system picker with request code 200, and onActivityResult decodes
 * the result, scales it, stores the Base64 text in imgScreenshot and previews it. Save checks that
 * a photo has been picked and that the device is online, then calls submitPhoto. On a successful
 * reply, showNewPhoto stores the image the server sent back, updates the drawer and the profile,
 * and pops this screen. Cancel pops the screen without sending anything.
 */
package com.ixrano.mpowerhr.fragments.general;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.User;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets the user pick a new profile photo and uploads it as Base64 JPEG text. MyProfileFragment
 * adds it over the whole content area; on success the photo is stored in the session, shown in
 * the drawer header and in the profile below, and this screen closes.
 */
public class MyProfileChangePhoto extends Fragment implements View.OnClickListener {
    /**
     * A new dialog is created for each upload, and onDestroyView dismisses it if it is still
     * showing.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Kept so that the response handlers can show errors in this view after onCreateView has
     * returned.
     */
    public View rootView;
    /**
     * Shows the session's photo at first and then the scaled picked photo.
     */
    public ImageView imgPhoto;
    /**
     * The picked photo as Base64 text, null until one is picked.
     */
    public String imgScreenshot = null;

    public MyProfileChangePhoto() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_change_photo, container, false);
        try {
            imgPhoto = (ImageView) rootView.findViewById(R.id.imgProfilePhoto);
            // The session keeps the photo as Base64 text, which is decoded to bytes and then to a
            // bitmap. A null or empty value shows the ic_dummy placeholder instead.
            String profileImage = new MySession(getActivity().getApplicationContext()).getProfileImage();
            if (profileImage != null && profileImage.length() > 0) {
                byte[] b = Base64.decode(profileImage.getBytes(), Base64.DEFAULT);
                imgPhoto.setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));
            } else {
                imgPhoto.setImageResource(R.drawable.ic_dummy);
            }
            // All three buttons go to onClick, which tells them apart by id.
            rootView.findViewById(R.id.btnSelectPhoto).setOnClickListener(this);
            rootView.findViewById(R.id.btnSavePhoto).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancelPhoto).setOnClickListener(this);
        } catch (Exception ex) {
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSelectPhoto:
                // Request code 200 means image, as in the other pickers.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Because startActivityForResult is called on the Fragment, the result comes back
                // to this fragment's onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Select Image"), 200);
                break;
            case R.id.btnSavePhoto:
                // imgScreenshot stays null until a pick decodes successfully, so pressing Save
                // before that only shows an alert.
                if (imgScreenshot == null) {
                    GeneralFunctions.showAlert(getActivity(), "Please select a photo.");
                } else if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                    GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
                } else {
                    submitPhoto();
                }
                break;
            case R.id.btnCancelPhoto:
                // Popping leaves the profile below unchanged and sends nothing.
                getFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current choice as it is.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                Uri imageUri = data.getData();
                InputStream in = getActivity().getContentResolver().openInputStream(imageUri);
                // decodeStream returns null when the data is not a decodable image. In that case
                // the check below keeps the current choice and preview.
                Bitmap picked = BitmapFactory.decodeStream(in);
                in.close();
                if (picked != null) {
                    // Scaled to 300 px on its longer side, so the Base64 text stays small.
                    float scale = Math.min(1f, 300f / Math.max(picked.getWidth(), picked.getHeight()));
                    // For example, a 1200x800 picture gives scale = min(1, 300/1200) = 0.25, which
                    // becomes 300x200. A 200x150 picture gives min(1, 1.5) = 1 and keeps its size,
                    // so images are never enlarged. Math.max(1, ...) keeps each side at least 1
                    // px: 3000x4 rounds 0.4 to 0, which becomes 1.
                    Bitmap photo = Bitmap.createScaledBitmap(picked, Math.max(1, Math.round(picked.getWidth() * scale)),
                            Math.max(1, Math.round(picked.getHeight() * scale)), true);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                    // This text is what Save sends, while the preview shows the scaled bitmap.
                    imgScreenshot = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    imgPhoto.setImageBitmap(photo);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reads the session credentials, device values and the current photo text into finals once,
     * then queues the POST and shows the loader. The handlers hide the loader again.
     */
    private void submitPhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        MySession session = new MySession(getActivity().getApplicationContext());
        final String un = session.getUserName();
        final String uid = session.getUniqueId();
        final String pas = session.getPassword();
        final String exp = session.getPasswordExpiryDate();
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2 = GeneralFunctions.getDeviceId(getActivity());
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
        // Captured at call time, so a photo picked after Save is pressed does not change what this
        // request sends.
        final String photo = imgScreenshot;

        StringRequest photoRequest = new StringRequest(Request.Method.POST, "https://api.mobile-hr.example/index.php/api/smartApp/update_profile_image",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The status is read before the branch so that a "failed" reply can
                            // show the server's text in an alert and a success can show it as a
                            // toast.
                            String message = GeneralFunctions.getResponseStatus(response);
                            switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    if (Config.EXCEPTTIONS.contains(message)) {
                                        GeneralFunctions.showException(rootView, message.toUpperCase(), getActivity());
                                    } else {
                                        // The image stored and shown is the one User.fromJson
                                        // reads from the reply, not the locally encoded text.
                                        showNewPhoto(User.fromJson(response, getActivity().getApplicationContext()).getProfileImage());
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showAlert(getActivity(), message);
                                    break;
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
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
                            // No networkResponse means no reply arrived, for example on a timeout
                            // or with no connection.
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            String body = new String(error.networkResponse.data, "utf-8");
                            // In an error body, "failed" is shown as an invalid user. Other
                            // statuses are shown only when they are in Config.EXCEPTTIONS.
                            if (GeneralFunctions.isAuthenticated(body).equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                                return;
                            }
                            String meta = GeneralFunctions.getResponseStatus(body);
                            if (Config.EXCEPTTIONS.contains(meta)) {
                                GeneralFunctions.showException(rootView, meta.toUpperCase(), getActivity());
                            }
                        } catch (Exception e) {
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", uid);
                params.put("username", un);
                params.put("passwd", pas);
                params.put("expirydate", exp);
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", "5");
                params.put("paramN", paramN);
                params.put("version", "5");
                // The text captured when submitPhoto started.
                params.put("profile_image", photo);
                return params;
            }
        };
        // 30 s timeout with zero retries, so a timed-out upload is sent only once.
        photoRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(photoRequest);
        GeneralFunctions.showLoader(rootView, progressDialog, getActivity());
    }

    /**
     * Keeps the photo the server now holds in the session, shows it in the drawer header and
     * rebuilds the profile under this screen, which reads it from the session, then closes.
     */
    private void showNewPhoto(String profileImage) {
        // Stored first, so the rebuilt profile reads the new image.
        new MySession(getActivity().getApplicationContext()).setProfileImage(profileImage);
        // The drawer header is updated only when the host is MainActivity, whose userPhoto field
        // holds the header image.
        if (getActivity() instanceof MainActivity) {
            byte[] b = Base64.decode(profileImage.getBytes(), Base64.DEFAULT);
            ((MainActivity) getActivity()).userPhoto.setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));
        }
        FragmentManager manager = getFragmentManager();
        Fragment profile = manager.findFragmentById(R.id.container);
        if (profile instanceof MyProfileFragment) {
            // Detaching and attaching in one transaction destroys and recreates that fragment's
            // view without a new instance. Nothing is rebuilt when the container holds another
            // fragment.
            manager.beginTransaction().detach(profile).attach(profile).commit();
        }
        // Pops the top back-stack entry to return to the profile.
        manager.popBackStack();
    }
}
