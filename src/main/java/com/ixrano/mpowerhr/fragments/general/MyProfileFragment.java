/*
 * Shows the signed-in user's profile screen. onCreateView inflates the layout and wires the retry
 * and change-photo buttons. When a network is reported and the session has a logged-in user, it
 * calls loadProfileDetails. That method fills the photo and header background from session data at
 * once, then posts a form request through the shared Volley queue, whose listeners fill the text
 * fields or show a message. The progressDialog field is shared by loadProfileDetails, both
 * listeners and onDestroyView.
 */
package com.ixrano.mpowerhr.fragments.general;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.liveo.ui.RoundedImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.User;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

public class MyProfileFragment extends Fragment implements View.OnClickListener {
    /**
     * A new dialog is made on each loadProfileDetails call and is later hidden by the listeners or
     * dismissed by onDestroyView. It is null until the first load, which is why onDestroyView
     * checks it before use.
     */
    public ProgressDialog progressDialog = null;

    public MyProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and with it progressDialog, across activity recreation.
        // The views are still rebuilt by onCreateView each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        try {
            getActivity().setTitle("My Profile");
            MySession session = new MySession(getActivity().getApplicationContext());
            String loggedInUser = session.getLoggedInUser();
            Button button = (Button)rootView.findViewById(R.id.btnRetry);
            Button button2 = (Button)rootView.findViewById(R.id.btnChangePhoto);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MyProfileChangePhoto is added over the whole activity content rather than
                    // replacing this fragment. Because the transaction goes on the back stack,
                    // Back removes the photo screen and shows this profile again.
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    Fragment myFragment = new MyProfileChangePhoto();

                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.add(android.R.id.content, myFragment).addToBackStack(null).commit();
                }
            });
            // Retry is wired only when the layout has that button, and its clicks go to onClick
            // below.
            if (button != null) {
                button.setOnClickListener(this);
            }

            // With no network, the exception view is shown and no request is made. With a network
            // but no logged-in user, nothing is loaded and the screen stays as inflated.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else if (loggedInUser != null) {
                loadProfileDetails(rootView);
            }
        }catch(Exception ex){
        }
        return rootView;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRetry:
                // Detaching and reattaching in one transaction destroys and recreates this
                // fragment's view. onCreateView then runs again and repeats the network check and
                // profile load.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
        }
    }

    public void loadProfileDetails(final View v) {
        // MyDialogTheme is applied only on Lollipop and later, and older versions get the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        MySession session = new MySession(getActivity().getApplicationContext());
        // This application context is used for loading the drawables below and by User.fromJson
        // inside the success listener.
        final Context context = getActivity().getApplicationContext();
        try {
            final String un = session.getUserName();
            final String uid = session.getUniqueId();
            final String pas = session.getPassword();
            final String exp = session.getPasswordExpiryDate();
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());
            // paramN is the GeneralFunctions SHA-2 hash of the AES-decrypted unique id, while uid
            // is sent unchanged.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String profileImage = session.getProfileImage();
            final TextView txtUserName = (TextView)v.findViewById(R.id.txtUserName);
            final TextView txtUserId = (TextView)v.findViewById(R.id.txtUserId);
            final TextView txtDesignation = (TextView)v.findViewById(R.id.txtDesignation);
            final TextView txtDepartment = (TextView)v.findViewById(R.id.txtDepartment);
            final TextView txtSupervisor = (TextView)v.findViewById(R.id.txtSupervisor);
            final TextView txtDoj = (TextView)v.findViewById(R.id.txtDoj);
            final TextView txtLocation = (TextView)v.findViewById(R.id.txtLocation);
            final TextView txtDob = (TextView)v.findViewById(R.id.txtDob);
            final TextView txtEmail= (TextView)v.findViewById(R.id.txtEmail);
            final TextView txtTelephone= (TextView)v.findViewById(R.id.txtTelephone);
            final CoordinatorLayout profileView = (CoordinatorLayout)v.findViewById(R.id.profileView);
            session.getLoggedInUser();
            session.getDesignation();
            ImageView img = (RoundedImageView)v.findViewById(R.id.userPhoto);

            // A non-empty stored image is Base64 text of encoded image bytes, decoded here into a
            // Bitmap for the round photo view. An empty string falls back to the placeholder
            // drawable.
            if(profileImage.length() > 0){
                byte[] b = Base64.decode(profileImage.getBytes(), Base64.DEFAULT);
                Bitmap bitMap = BitmapFactory.decodeByteArray(b,0,b.length);
                img.setImageBitmap(bitMap);
            }else{
                img.setImageResource(R.drawable.ic_dummy);
            }

            LinearLayout ltLayout = (LinearLayout)v.findViewById(R.id.ltDashboard);

            Drawable mDrawable =  ContextCompat.getDrawable(context, R.drawable.dashboard_bg);
            Drawable anotherDrawable =  ContextCompat.getDrawable(context, R.drawable.bg_overlay_blur_image);
            // Alpha runs from 0 to 255, so the background stays fully opaque while the overlay is
            // drawn at 50, about 20 percent opacity (50/255 ≈ 0.196).
            mDrawable.setAlpha(255);
            anotherDrawable.setAlpha(50);

            Drawable[] drawables = new Drawable[]{mDrawable, anotherDrawable};

            // LayerDrawable paints its array in order, so the overlay at index 1 is drawn on top
            // of the background at index 0.
            LayerDrawable ltDrawable = new LayerDrawable(drawables);

            ltLayout.setBackground(ltDrawable);


            // Volley sends the getParams map below as a form-encoded POST body. Both listeners are
            // delivered on the main thread, so they can update the captured views directly.
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://api.mobile-hr.example/index.php/api/smartApp/user_profile",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // isAuthenticated reduces the raw response to a status word, and
                                // that word picks the branch below.
                                String status = GeneralFunctions.isAuthenticated(response);
                                // Matching is case-insensitive. The "failed" status and unlisted
                                // statuses only hide the loader.
                                switch (status.toLowerCase()) {
                                    // Even on success, a meta value found in Config.EXCEPTTIONS
                                    // shows that error instead of filling the fields. Otherwise
                                    // User.fromJson parses the same response text and each getter
                                    // fills one label.
                                    case "success":
                                        /*Stop loader*/
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String meta = GeneralFunctions.getResponseStatus(response);
                                        if (Config.EXCEPTTIONS.contains(meta)) {
                                            GeneralFunctions.showException(v, meta.toUpperCase(), getActivity());
                                            // This break leaves the whole switch, so the error
                                            // branch does not fall through into the failed case.
                                            break;
                                        }else{

                                            User userObj = User.fromJson(response,context);

                                            txtUserName.setText(userObj.getEmployeeName());
                                            txtUserId.setText(userObj.getEmployeeId());
                                            txtDesignation.setText(userObj.getDesignation());
                                            txtDepartment.setText(userObj.getDepartment());
                                            txtSupervisor.setText(userObj.getSupervisor());
                                            txtDoj.setText(userObj.getDateOfJoining());
                                            txtLocation.setText(userObj.getLocation());
                                            txtDob.setText(userObj.getDateOfBirth());
                                            txtEmail.setText(userObj.getEmailAddress());
                                            txtTelephone.setText(userObj.getTelephone());

                                            // The profile container is made visible only after
                                            // every field is set. An exception in fromJson or a
                                            // setter goes to the catch below and leaves its
                                            // visibility unchanged.
                                            profileView.setVisibility(View.VISIBLE);

                                            // Without this break, success would fall through and
                                            // run the failed case's hideLoader a second time.
                                            break;
                                        }
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                    case "unauthorized":
                        /*Stop loader*/
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                        break;
                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                }

                            } catch (Exception ex0) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse networkResponse = null;
                            try {
                                networkResponse = error.networkResponse;
                                // networkResponse is null when no HTTP response arrived, such as
                                // on a timeout. The loader is then hidden, the no-internet message
                                // is shown, and this handler ends.
                /*Stop loader*/
                                GeneralFunctions.hideLoader(progressDialog);
                                if (networkResponse == null) {
                                    GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The error body is decoded as UTF-8 and then passed through the
                                // same status and meta checks used on success.
                                String JSONResponce = new String(networkResponse.data, "utf-8");
                                String sts = GeneralFunctions.isAuthenticated(JSONResponce);
                                // A failure here ends the handling before the meta check below, so
                                // a single error response shows only one message.
                                if (sts.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                    return;
                                }
                                String meta = GeneralFunctions.getResponseStatus(JSONResponce);
                                // As in the success path, a listed meta value is upper-cased and
                                // passed to showException as the message key.
                                if (Config.EXCEPTTIONS.contains(meta)) {
                                    GeneralFunctions.showException(v, meta.toUpperCase(), getActivity());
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
                    params.put("version","5");

                    return params;
                }
            };
            // This sets a 30000 ms timeout with 0 retries, so the request is sent once. If no
            // answer comes within 30 seconds, the error listener runs with no networkResponse. The
            // loader is shown after queueing, but responses are posted to the main thread later,
            // so no listener can call hideLoader before showLoader has run.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        /*Add the request to the queue */
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(jsonObjReq);
        /*Start loader*/
            GeneralFunctions.showLoader(v, progressDialog, getActivity());
        }catch(Exception ex){
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Repeats the network check once the activity exists and shows a snackbar on the root
        // view. This comes on top of the exception view set in onCreateView and uses a different
        // string resource.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            View parentLayout = getView();
            String message = this.getResources().getString(R.string.noInternet);
            GeneralFunctions.showSnackbar(message, parentLayout);
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed here so it does not stay on screen after this fragment's views
        // are destroyed. A response that arrives later still calls hideLoader on the same dialog
        // object.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            Activity activity=(Activity) context;
        }
    }
}
