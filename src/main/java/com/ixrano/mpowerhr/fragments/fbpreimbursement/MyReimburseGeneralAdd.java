/*
 * Collects a description, amount and contact number for one reimbursement claim, asks the user to
 * confirm, and posts them as a multipart form together with session credentials and the category
 * code taken from the fragment arguments. onCreateView reads the "reimburseCategory" argument and
 * wires the views. onClick sends the submit button through validateFields and a Yes/No dialog into
 * submitExpenseForm, and sends the cancel button back to MyReimburseTypeDetails. The server reply
 * is classified by GeneralFunctions.isAuthenticated; on a success message the fragment pops itself
 * and opens MyReimburseDocumentUploader with the returned item and the same category. The
 * progressDialog field is shared by the request callbacks, which hide it, and onDestroyView, which
 * dismisses it if it is still showing.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleyMultipartRequest;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.ReimburseCategory;
import com.ixrano.mpowerhr.objects.ReimbursementItem;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyReimburseGeneralAdd extends Fragment implements View.OnClickListener {
    /**
     * Target of the POST in submitExpenseForm; being static and non-final, one value is shared by
     * every instance of this fragment.
     */
    public static String WEB_SERVICE_URL = "https://mobile.hrportal.example/index.php/api/ReimbApp/reimb_form";
    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    public PopupWindow popUpWindow;
    /**
     * Both are set in onCreateView from the "reimburseCategory" argument. When no category
     * arrives, reimbCode stays null and is put into the "code" parameter as null.
     */
    public ReimburseCategory reimburseCategory;public String reimbCode = null;
    public EditText txtDescription,txtAmount,txtMobile;
    public TextView txtHeader;
    public View rootView;
    public LinearLayout ltButtons;
    public ScrollView scrAddBlock;
    /**
     * A new dialog is created on each submission; the response and error callbacks hide it and
     * onDestroyView dismisses it.
     */
    public ProgressDialog progressDialog = null;


    /**
     * Shows a one-button "Status" dialog. A type of "error" selects the delete icon and any other
     * value the checkbox icon; type must not be null, since equals is called on it.
     */
    private void showStatusMessage(String msg,String type) {
        Integer errorIcon = android.R.drawable.ic_delete;
        Integer successIcon = R.drawable.ic_checkbox_checked;
        Integer icon = errorIcon;
        if(type.equals("error")) {
            icon = errorIcon;
        } else {
            icon = successIcon;

        }
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        String title = "Status";
        builder.setIcon(icon).setTitle(title).setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // Empty on purpose: the builder's positive button already closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }
    /**
     * Builds and queues one multipart POST for the current field values, then shows the loader.
     * The reply arrives asynchronously in the listeners below.
     */
    private void submitExpenseForm(final View view) {
        // On API 21 and above the loader uses the app's dialog theme.
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {
            final View currentView = getView();
            // The application context is kept so the success branch can still show a Toast after
            // the fragment has lost its activity.
            final Context context=getActivity().getApplicationContext();
            // Field text is captured here, before queuing, so edits made while the request is in
            // flight do not change what getParams sends.
            final String amount = txtAmount.getText().toString();
            final String description = txtDescription.getText().toString();
            final String mobile = txtMobile.getText().toString();
            VolleyMultipartRequest mr = new VolleyMultipartRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(final NetworkResponse response1) {
                            // The body is decoded with the platform default charset.
                            String response = new String(response1.data);
                            try {
                                String isAuthenticated = GeneralFunctions.isAuthenticated(response);
                                // Lower-casing lets "SUCCESS" and "success" reach the same case.
                                switch (isAuthenticated.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        //get the current submitted reimbursement item
                                        Bundle args = new Bundle();
                                        JSONObject ReimbObj = new JSONObject(response);
                                        // "message" must be a String; any other type makes the
                                        // cast throw, which lands in the catch below and shows the
                                        // generic error snackbar.
                                        String message = (String) ReimbObj.get("message");
                                        if (message.equalsIgnoreCase("success")) {
                                            // With no activity there is nothing to navigate with,
                                            // so only a Toast confirms the save and the switch is
                                            // left.
                                            if (getActivity() == null) {
                                                Toast.makeText(context, "Record saved successfully.", Toast.LENGTH_LONG).show();
                                                break;
                                            }
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                            // A null item means the uploader receives no
                                            // "reimbursementItem" argument; a parsed item is
                                            // marked with CanApplyStatus "Y" before it is handed
                                            // on.
                                            ReimbursementItem item = ReimbursementItem.fromJsonString(response,context);
                                            if(item!=null){
                                                item.setCanApplyStatus("Y");
                                                args.putSerializable("reimbursementItem",item);
                                            }

                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            // The pop is enqueued before the commit, so this
                                            // form's entry is removed before the uploader replaces
                                            // the container under back-stack name "reimb_doc".
                                            fragmentManager.popBackStack();
                                            Fragment fragment = new MyReimburseDocumentUploader();
                                            if(getReimburseCategory(MyReimburseGeneralAdd.this)!=null){
                                                args.putSerializable("reimburseCategory",getReimburseCategory(MyReimburseGeneralAdd.this));
                                            }
                                            fragment.setArguments(args);
                                            fragmentTransaction.replace(R.id.container,fragment);
                                            fragmentTransaction.addToBackStack("reimb_doc");
                                            fragmentTransaction.commit();

                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }

                                        break;

                                    // "failed" and "unauthorized" are handled the same way: a
                                    // status listed in Config.EXCEPTTIONS goes to showException in
                                    // upper case, and any other status text is shown as a
                                    // snackbar.
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        isAuthenticated = GeneralFunctions.isAuthenticated(response);
                                        String statusMessage = GeneralFunctions.getResponseStatus(response);
                                        if(Config.EXCEPTTIONS.contains(statusMessage)){
                                            GeneralFunctions.showException(currentView,statusMessage.toUpperCase(),getActivity());
                                        } else {
                                            GeneralFunctions.showSnackbar(statusMessage, getView());
                                        }

                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        isAuthenticated = GeneralFunctions.isAuthenticated(response);
                                        statusMessage = GeneralFunctions.getResponseStatus(response);
                                        if(Config.EXCEPTTIONS.contains(statusMessage)){
                                            GeneralFunctions.showException(currentView,statusMessage.toUpperCase(),getActivity());
                                        } else {
                                            GeneralFunctions.showSnackbar(statusMessage,getView());
                                        }

                                        break;

                                    // Any other status word from isAuthenticated.
                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        break;

                                }

                            } catch (final Exception e1) {
                                // Reached on unparsable JSON, a missing or non-String "message",
                                // or a failure during navigation.
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                            }
                        }

                    },

                    new Response.ErrorListener() {


                        @Override
                        public void onErrorResponse(VolleyError error) {

                            try
                            {
                                // Volley leaves networkResponse null when no HTTP reply arrived,
                                // as with a timeout or no connection, and that case shows the
                                // no-internet message.
                                NetworkResponse networkResponse = error.networkResponse;
                                GeneralFunctions.hideLoader(progressDialog);
                                if (networkResponse != null ) {
                                    // HTTP error bodies are decoded explicitly as UTF-8, unlike
                                    // the success path.
                                    String response = new String(error.networkResponse.data, "utf-8");
                                    String checkUserError;
                                    String STATUS = "failed";
                                    checkUserError = GeneralFunctions.isAuthenticated(response);
                                    // A "failed" status in an HTTP error reply is always reported
                                    // as INVALID_USER. Otherwise only statuses in
                                    // Config.EXCEPTTIONS produce a message, and any other error
                                    // only hides the loader.
                                    if(checkUserError.equalsIgnoreCase(STATUS)) {
                                        GeneralFunctions.showException(currentView,"INVALID_USER",getActivity());
                                        return;
                                    }
                                    String statusMessage = GeneralFunctions.getResponseStatus(response);
                                    if(Config.EXCEPTTIONS.contains(statusMessage)){
                                        GeneralFunctions.showException(currentView,statusMessage.toUpperCase(),getActivity());
                                    }
                                } else {
                                    GeneralFunctions.showException(currentView, getString(R.string.no_internet), getActivity());
                                }

                            }

                            catch (Exception e) {
                            }
                        }
                    })  {
                // Form fields are the session identity and credentials, the captured amount,
                // contact number and description, the category code, and a SHA-2 hash of the
                // AES-decrypted unique id sent as "paramN". The "attachment_1_file_name" and
                // "version" values are fixed.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession mySession=new MySession(getActivity().getApplicationContext());
                    params.put("userid",mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    params.put("expirydate", mySession.getPasswordExpiryDate());
                    String encodedAuth = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
                    params.put("amount", amount);
                    params.put("contact_number", mobile);
                    params.put("description", description);
                    params.put("attachment_1_file_name", "image.jpg");
                    params.put("code", getReimbCode(MyReimburseGeneralAdd.this));
                    params.put("paramN", encodedAuth);
                    params.put("version", "5");
                    return params;
                }
            };
            // A 30-second timeout with zero retries means a slow server produces one TimeoutError
            // in onErrorResponse instead of a second submission.
            mr.setRetryPolicy(new DefaultRetryPolicy(
                    30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(mr);
            // The loader is shown only once the request is queued; an exception thrown earlier in
            // this method is caught below with no message shown.
            GeneralFunctions.showLoader(view, progressDialog, getActivity(),"Saving, please wait..");
        } catch(Exception e) {}

    }

    /**
     * The framework recreates fragments through this no-argument constructor, so the category must
     * travel in the arguments.
     */
    public MyReimburseGeneralAdd() {
        // Required empty public constructor
    }
    /**
     * Returns true only when both description and amount are non-empty; the contact number is not
     * checked. Description is checked first, so at most one alert appears. For example,
     * description "Taxi" with an empty amount gives the amount field a red border, shows "Please
     * enter the amount" and returns false.
     */
    private boolean validateFields() {
        boolean invalid = false;
        // Borders are reset to grey first so a red border from an earlier failed attempt clears
        // once the field is filled.
        txtDescription.setBackgroundResource(R.drawable.grey_border);
        txtAmount.setBackgroundResource(R.drawable.grey_border);
        if (txtDescription.getText().length() == 0) {
            txtDescription.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter description");
            invalid = false;
        } else if(txtAmount.getText().length() == 0) {
            txtDescription.setBackgroundResource(R.drawable.grey_border);
            txtAmount.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the amount");
            invalid = false;

        } else {
            invalid = true;
        }
        return invalid;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity =(Activity) context;
        }
    }


    /**
     * Registered on the description field and on the submit and cancel buttons; a click on the
     * description field matches no case and does nothing.
     */
    @Override
    public void onClick(final View view) {
        popUpWindow = new PopupWindow(getActivity());

        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.YEAR);
        calendar.get(Calendar.MONTH);
        calendar.get(Calendar.DAY_OF_MONTH);
        try {
            switch (view.getId()) {
                case R.id.scrAddBlock:
                    scrAddBlock.fullScroll(View.FOCUS_DOWN);
                    break;
                case R.id.btnSubmit:
                    // The request is sent only after validation passes and the user presses Yes;
                    // No closes the dialog without sending.
                    if(validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        android.support.v7.app.AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= 21) {
                            builder = new android.support.v7.app.AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
                        } else {
                            builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        }
                        String title = "Confirmation";
                        String msg = "Are you sure you want to submit?";
                        Integer iconId = R.drawable.ic_checkbox_checked; ;
                        builder.setIcon(iconId).setTitle(title).setMessage(msg).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                submitExpenseForm(view);
                            }
                        }).setNegativeButton("No",null)
                                .show();
                    }

                    break;
                // Cancel pops this entry and opens MyReimburseTypeDetails with the same category,
                // when there is one, under back-stack name "reimb_dashboard".
                case R.id.btnCancelMe:
                    GeneralFunctions.hideKeyboard(getActivity());
                    Bundle args = new Bundle();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentManager.popBackStack();
                    Fragment fragment = new MyReimburseTypeDetails();
                    if(reimburseCategory!=null){
                        args.putSerializable("reimburseCategory",reimburseCategory);
                    }
                    fragment.setArguments(args);
                    fragmentTransaction.replace(R.id.container,fragment);
                    fragmentTransaction.addToBackStack("reimb_dashboard");
                    fragmentTransaction.commit();
                    break;

            }

        } catch (Exception ex) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Step 2 is the document uploader opened after a successful save.
        getActivity().setTitle("Details: Step 1 of 2");
        final Bundle args = getArguments();
        try {
            rootView = inflater.inflate(R.layout.fragment_reimburse_general_add, container, false);

            ltButtons = (LinearLayout) rootView.findViewById(R.id.ltButtons);
            // The category drives both the header text and reimbCode, which is sent later as the
            // request's "code".
            reimburseCategory = (ReimburseCategory) args.getSerializable("reimburseCategory");
            if(reimburseCategory!=null){
                reimbCode = reimburseCategory.getCode();
            }
            scrAddBlock = (ScrollView) rootView.findViewById(R.id.scrAddBlock);
            txtDescription = (EditText) rootView.findViewById(R.id.txtDescription);
            txtDescription.setOnClickListener(this);
            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            if(reimburseCategory!=null){
                txtHeader.setText(reimburseCategory.getDescription());
            }
            TextView lblInputAmount = (TextView) rootView.findViewById(R.id.txtHeader);

            txtAmount = (EditText) rootView.findViewById(R.id.txtAmount);
            txtDescription = (EditText) rootView.findViewById(R.id.txtDescription);
            txtMobile = (EditText) rootView.findViewById(R.id.txtMobile);
            View btnSubmit = rootView.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);
            View btnCancel = rootView.findViewById(R.id.btnCancelMe);
            btnCancel.setOnClickListener(this);

        } catch(Exception e) {

        }

        // Makes the root view fill its container in both dimensions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Dismisses a loader that is still showing, so it does not outlive the view when the user
     * leaves during a request.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * These static accessors read the instance fields: the success callback uses
     * getReimburseCategory to forward the category to the uploader, and getParams uses
     * getReimbCode for "code".
     */
    public static ReimburseCategory getReimburseCategory(MyReimburseGeneralAdd myReimburseGeneralAdd) {
        return myReimburseGeneralAdd.reimburseCategory;
    }

    public static String getReimbCode(MyReimburseGeneralAdd myReimburseGeneralAdd) {
        return myReimburseGeneralAdd.reimbCode;
    }

    public static ProgressDialog getProgressDialog(MyReimburseGeneralAdd myReimburseGeneralAdd) {
        return myReimburseGeneralAdd.progressDialog;
    }
}
