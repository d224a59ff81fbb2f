/*
 * Shows the line items of one reimbursement claim and lets the user go back or continue to the
 * next step. onCreateView reads the claim and its category from the fragment arguments and wires
 * the buttons. It then calls prepareReimbursementDetails, which posts the session credentials,
 * device data and the claim's code and registration id to the server through Volley. On success
 * the "result" array is parsed into ReimbursementDetails and bound to the RecyclerView, and the
 * container and button bar are shown; on error the failure is mapped to an exception screen. The
 * Volley callbacks and onDestroyView share progressDialog, and registerId and reimbCode must be
 * set before the request builds its parameters.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomReimburseDetailsAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Mypay;
import com.ixrano.mpowerhr.objects.ReimburseCategory;
import com.ixrano.mpowerhr.objects.ReimbursementDetails;
import com.ixrano.mpowerhr.objects.ReimbursementItem;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReimburseDetails extends Fragment implements View.OnClickListener {
    /**
     * Replaced by a new dialog on every fetch, so it always refers to the loader of the latest
     * request.
     */
    public ProgressDialog progressDialog = null;
    public ArrayList<Mypay> payData = null;
    public View rootView = null;
    /**
     * Read from the session in onCreateView; onActivityResult refetches only while it is non-null.
     */
    public String userName = "";
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Replaced wholesale by each successful response rather than appended to.
     */
    public ArrayList<ReimbursementDetails> attachments = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * Copied from reimbursementItem in onCreateView and sent as "reg_id"; it stays null when no
     * item argument was passed.
     */
    public String registerId = null;
    /**
     * Assigned only in onActivityCreated; onCreateView and prepareReimbursementDetails build their
     * own local sessions instead of using this field.
     */
    public MySession mySession;
    public Button btnSubmit;
    public CustomReimburseDetailsAdapter mAdapter;
    public ReimbursementItem reimbursementItem;
    /**
     * Sent as "code" and also chooses the submit destination; like registerId it comes from
     * reimbursementItem.
     */
    public String reimbCode = null;
    /**
     * Made visible only after a response that is authorised and not in the exception list.
     */
    public LinearLayout ltButtons;
    /**
     * Set only when the attached context is an Activity; otherwise it keeps its previous value.
     */
    public Activity activity;
    public ReimburseCategory reimburseCategory;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle("Reimbursement details");
        // If no arguments were given, the bundle is null and getSerializable throws inside the
        // try. The rest of setup, including the fetch, is then skipped and the bare inflated view
        // is returned.
        Bundle bundle = getArguments();
        rootView = inflater.inflate(R.layout.fragment_reimburse_details, container, false);
        try {

            ltButtons = (LinearLayout) rootView.findViewById(R.id.ltButtons);

            // This local variable shadows the mySession field, which is not assigned here.
            MySession mySession = new MySession(getActivity().getApplicationContext());
            userName = mySession.getLoggedInUser();

            reimbursementItem = (ReimbursementItem) bundle.getSerializable("reimbursementItem");
            reimburseCategory = (ReimburseCategory) bundle.getSerializable("reimburseCategory");

            btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);

            if (null != reimbursementItem) {
                TextView txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
                String header = reimbursementItem.getTitle();
                // A null title falls back to "Details"; an empty title is shown as is.
                header = (null == header) ? "Details" : header;
                txtHeader.setText(header);

                registerId = reimbursementItem.getRegId();
                reimbCode = reimbursementItem.getCode();
                reimbursementItem.getStatus();

            }

            // This only shows the no-internet screen; setup continues and the request is still
            // queued below.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            }

            Button button = (Button) rootView.findViewById(R.id.btnRetry);
            // The layout may not include a retry button, so the listener is attached only when the
            // view is found.
            if (null != button) {
                button.setOnClickListener(this);
            }

            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancelMe).setOnClickListener(this);

            // The fetch runs last because getParams reads reimbCode and registerId, which are
            // assigned above.
            prepareReimbursementDetails(rootView);

        } catch (Exception e) {
        }
        return rootView;

    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view is torn down so it does not outlive the screen
        // when a request is still pending.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Fetches the details of the reimbursement from the server and shows them in the list.
     */
    private void prepareReimbursementDetails(final View rootView) {

        MySession mySession = new MySession(getActivity().getApplicationContext());

        // This container is made visible only in the "success" branch, whether rows were bound or
        // an exception screen was shown.
        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ltMainContainer);

        // From Lollipop on, the dialog uses the app's themed style; older versions get the default
        // dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {

            // These values are captured as finals so the anonymous request can read them in
            // getParams when Volley sends it.
            final String loginName = mySession.getUserName();
            final String loginId = mySession.getUniqueId();
            final String loginPass = mySession.getPassword();
            final String loginPassExpiry = mySession.getPasswordExpiryDate();
            final String deviceIp = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceId = GeneralFunctions.getDeviceId(getActivity());

            String temp_userId = mySession.getUniqueId();
            // The stored unique id is decrypted first, so the hash in paramN is computed over the
            // plain id rather than its stored form.
            String nUserId = GeneralFunctions.aes_decrypt(temp_userId);
            final String nHash = GeneralFunctions.getSha2Hash(nUserId);

            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    "https://m.staffportal.example/index.php/api/ReimbApp/view_reimb_appln_details",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Lowercasing lets the switch match the status whatever its case.
                                String strIsAuthorised = GeneralFunctions.isAuthenticated(response).toLowerCase();
                                // Only these lowercased statuses are handled; any other value
                                // hides the loader and leaves the screen unchanged.
                                switch (strIsAuthorised) {
                                    case "success":
                                        // The loader is hidden before the response body is
                                        // examined, so it disappears even if parsing throws
                                        // afterwards.
                                        GeneralFunctions.hideLoader(progressDialog);

                                        String string = GeneralFunctions.getResponseStatus(response);
                                        // A status found in Config.EXCEPTTIONS shows its
                                        // uppercased exception screen instead of the list, and the
                                        // buttons stay hidden.
                                        if (Config.EXCEPTTIONS.contains(string)) {
                                            GeneralFunctions.showException(rootView, string.toUpperCase(), getActivity());
                                        } else {

                                            JSONObject responseObject = new JSONObject(response);

                                            JSONArray resultArray = responseObject.getJSONArray("result");

                                            // fromJson turns each element of the "result" array
                                            // into a ReimbursementDetails row for the adapter.
                                            attachments = ReimbursementDetails.fromJson(resultArray);
                                            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
                                            // Every successful response builds a new adapter over
                                            // the freshly parsed list and binds it to the
                                            // RecyclerView.
                                            mAdapter = new CustomReimburseDetailsAdapter(attachments);
                                            recyclerView.setHasFixedSize(true);
                                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                            recyclerView.setLayoutManager(mLayoutManager);
                                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            recyclerView.setAdapter(mAdapter);

                                            ltButtons.setVisibility(View.VISIBLE);
                                        }

                                        // mAdapter is null only when no response has been bound
                                        // yet, for example when the first reply was an exception
                                        // status.
                                        if (mAdapter != null) {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        layout.setVisibility(View.VISIBLE);
                                        break;

                                    // "failed" and "unauthorized" are handled the same way: the
                                    // loader is hidden and a snackbar asks the user to retry.
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showSnackbar("Invalid credentials, please try again.", rootView);
                                        break;

                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;

                                }
                            } catch (Exception e) {
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {

                                String body;
                                // The loader is hidden first on every error path, including the
                                // early returns below.
                                GeneralFunctions.hideLoader(progressDialog);
                                // A missing networkResponse means no HTTP reply arrived, for
                                // example on a timeout or with no connection, so the no-internet
                                // message is shown.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                //get response body and parse with appropriate encoding
                                body = new String(error.networkResponse.data, "utf-8");


                                try {

                                    // A "failed" authentication status in an error body shows the
                                    // invalid-user screen. The response status is then not checked,
                                    // so no second screen replaces it.
                                    String strIsAuthorised = GeneralFunctions.isAuthenticated(body).toLowerCase();
                                    if (strIsAuthorised.equalsIgnoreCase("failed")) {
                                        GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                                        return;
                                    }

                                    // When the authentication status is not "failed", a status in
                                    // the exception list shows its uppercased screen; any other
                                    // status leaves the screen unchanged.
                                    String string = GeneralFunctions.getResponseStatus(body);
                                    if (Config.EXCEPTTIONS.contains(string)) {
                                        GeneralFunctions.showException(rootView, string.toUpperCase(), getActivity());
                                    }

                                } catch (Exception e) {
                                }

                            } catch (Exception errorr) {
                            }


                        }
                    }

            ) {
                @Override
                public Map<String, String> getParams() {
                    // These become form fields of the POST. reimbCode and registerId are read at
                    // send time, not when the request object is created.
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("userid", loginId);
                    params.put("username", loginName);
                    params.put("passwd", loginPass);
                    params.put("expirydate", loginPassExpiry);
                    params.put("code", reimbCode);
                    params.put("reg_id", registerId);

                    params.put("param1", deviceIp);
                    params.put("param2", deviceId);
                    // param3 and version are fixed values sent with every request.
                    params.put("param3", "5");

                    params.put("paramN", nHash);//sha256 hash of the decrypted user id
                    params.put("version", "5");
                    return params;
                }


            };
            // With a 30-second timeout and zero retries, a failed post is not sent again; the
            // error listener handles it at once.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
            // The loader is shown after queuing. The Volley callbacks run on the main thread, so
            // it is already showing when they hide it.
            GeneralFunctions.showLoader(rootView, progressDialog, getActivity());

        } catch (Exception e) {
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the only place the mySession field is assigned.
        mySession = new MySession(getActivity().getApplicationContext());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity result triggers a fresh fetch when the network is available, whatever the
        // request or result code.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
        } else {
            if (userName != null) {
                prepareReimbursementDetails(rootView);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity attachedActivity;

        // Only an Activity context is stored; any other context leaves the activity field
        // untouched.
        if (context instanceof Activity) {
            attachedActivity = (Activity) context;
            activity = attachedActivity;
        }

    }

    @Override
    public void onClick(View v) {
        // These arguments are used only by the submit branch; the cancel branch builds its own
        // bundle.
        Bundle args = new Bundle();

        switch (v.getId()) {

            case R.id.btnRetry:
                (getFragmentManager().beginTransaction().detach(this)).attach(this).commit();
                break;

            case R.id.btnCancelMe:
                GeneralFunctions.hideKeyboard(getActivity());
                Bundle bundle = new Bundle();
                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
                // The current back stack entry is popped before the replacement transaction is
                // committed, so this screen does not stay on the stack under the new one.
                fragManager.popBackStack();
                Fragment fragment;
                // With a category, the user returns to that category's type details. Otherwise the
                // dashboard opens with an empty bundle.
                if (null != reimburseCategory) {
                    bundle.putSerializable("reimburseCategory", reimburseCategory);
                    fragment = new MyReimburseTypeDetails();
                } else {
                    fragment = new MyReimburseDashboard();
                }
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.container, fragment);
                // The replacement is added to the back stack under the "reimb_dashboard" name.
                fragmentTransaction.addToBackStack("reimb_dashboard");
                fragmentTransaction.commit();
                break;

            case R.id.btnSubmit:

                FragmentManager fragManagerSubmit = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransactionSubmit = fragManagerSubmit.beginTransaction();
                Fragment fragmentSubmit = null;
                // The key is spelled "redirctToHome"; the next screen has to read it under that
                // exact spelling.
                args.putString("redirctToHome", "YES");

                // reimbCode must be non-null here, because a switch on a null String throws
                // NullPointerException.
                switch (reimbCode) {
                    // Only the exact code "LTA" opens the passenger screen. Every other code, for
                    // example "MED", opens the document uploader.
                    case "LTA":
                        fragmentSubmit = new MyReimburseLtaPassengers();
                        break;

                    default:
                        fragmentSubmit = new MyReimburseDocumentUploader();
                        break;
                }

                // The claim is passed on only when one was received, so the next screen can
                // receive arguments without it.
                if (null != reimbursementItem) {
                    args.putSerializable("reimbursementItem", reimbursementItem);
                }

                fragmentSubmit.setArguments(args);
                fragmentTransactionSubmit.replace(R.id.container, fragmentSubmit);
                // The next step is pushed under "reimb_pass", so pressing back returns to these
                // details.
                fragmentTransactionSubmit.addToBackStack("reimb_pass");
                fragmentTransactionSubmit.commit();
            default:
                break;

        }
    }
}
