/*
 * Collects one reimbursement bill (vendor name, bill number, bill date, amount and mobile) for the
 * category passed in the fragment arguments, and posts it as a multipart request. onCreateView
 * binds the inputs and click handlers. onClick opens a date picker, runs validateFields and asks
 * for confirmation, or goes back to the type details screen. After confirmation, confirmSubmit
 * calls submitExpenseForm, which copies the inputs into the str fields, queues the request and
 * shows a loader; getParams later reads those fields through the static getters. A success reply
 * opens MyReimburseDocumentUploader with the saved item and category, and other replies show a
 * snackbar or an exception screen.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment is its own click listener, so onClick dispatches on the clicked view's id for the
 * bill date field and both buttons.
 */
public class MyReimburseAttireAdd extends Fragment implements View.OnClickListener{

    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    public EditText txtBillNo, txtBillDate, txtAmount, txtDescription, txtMobile;
    public LinearLayout ltButtons;
    public View rootView;
    public MyReimburseAttireAdd myFragment;
    public TextView txtHeader;
    public PopupWindow popUpWindow;
    public ReimburseCategory reimburseCategory;

    /**
     * The endpoint that submitExpenseForm posts to. It is static and not final, so a change
     * applies to every instance.
     */
    public static String WEB_SERVICE_URL = "https://m.hrservice.example/index.php/api/ReimbApp/reimb_form";
    /**
     * Created anew on each submit, and hidden by the response callbacks and by onDestroyView.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Snapshot of the form, taken in submitExpenseForm just before queuing. getParams reads these
     * rather than the views, so the posted values are the ones present at confirmation time.
     * strBillDate holds the getDbDate conversion, not the text shown.
     */
    public String strBillNo = null;
    public String strBillDate = null;
    public String strAmount = null;
    public String strDescription = null;
    public String strMobile = null;
    /**
     * The category code, taken from the argument in onCreateView and posted as "code". It stays
     * null when no category was passed.
     */
    public String reimbCode = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            Activity activity = (Activity) context;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("Reimbursement Details");
        Bundle bundle = getArguments();
        try{
            rootView = inflater.inflate(R.layout.fragment_reimburse_attire_add, container, false);
            ltButtons = (LinearLayout)rootView.findViewById(R.id.ltButtons);
            reimburseCategory = (ReimburseCategory)bundle.getSerializable("reimburseCategory");
            if(reimburseCategory != null){
                reimbCode = reimburseCategory.getCode();
            }
            txtHeader = (TextView)rootView.findViewById(R.id.txtHeader);
            reimburseCategory.getDescription();
            txtHeader.setText(reimburseCategory.getDescription());
            TextView textView = (TextView)rootView.findViewById(R.id.txtHeader);
            txtBillNo = (EditText)rootView.findViewById(R.id.txtBillNo);
            txtBillDate = (EditText)rootView.findViewById(R.id.txtBillDate);
            txtAmount = (EditText)rootView.findViewById(R.id.txtAmount);
            txtDescription = (EditText)rootView.findViewById(R.id.txtDescription);
            txtMobile = (EditText)rootView.findViewById(R.id.txtMobile);
            View btnSubmit = rootView.findViewById(R.id.btnSubmit);
            // Submit, cancel and the bill date field all route to this fragment's onClick.
            btnSubmit.setOnClickListener(this);
            View btnCancelMe = rootView.findViewById(R.id.btnCancelMe);
            btnCancelMe.setOnClickListener(this);

            // Clicking the date field opens the picker instead of relying on typed input. This
            // lookup returns the same view bound to the field above.
            EditText txtBillDate = (EditText)rootView.findViewById(R.id.txtBillDate);
            txtBillDate.setOnClickListener(this);
        }catch(Exception ex){

        }
        // Stretches the inflated view to fill its container, whatever the parent's layout params.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the loader from outliving the view when the user leaves while a
        // request is still pending.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(final View v) {
            popUpWindow = new PopupWindow(getActivity());
            // Today's date seeds the picker's initial selection.
            final Calendar c = Calendar.getInstance();
            int icYear = c.get(Calendar.YEAR);
            int icMonth = c.get(Calendar.MONTH);
            int icDay = c.get(Calendar.DAY_OF_MONTH);
            try{
                switch (v.getId()) {
                    case R.id.txtBillDate:
                        // v is the clicked date field itself. findViewById on a view matches the
                        // view's own id first, so this returns v.
                        final EditText txtBillDate = (EditText) v.findViewById(R.id.txtBillDate);
                        DatePickerDialog dpd;
                        // API 21 and above get the app dialog theme, and older versions use the
                        // default.
                        if(Build.VERSION.SDK_INT>=21){
                            dpd = new DatePickerDialog(getActivity(), R.style.MyDialogTheme,new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int day) {
                                    // The picker's month is zero-based, hence the plus one, and
                                    // nothing is zero-padded: day 5 of month index 2 becomes
                                    // "5/3/" followed by the year. validateFields and getDbDate
                                    // later read this text.
                                    txtBillDate.setText(day + "/" + (month + 1) + "/" + year);
                                }
                            }, icYear, icMonth, icDay);
                        }
                        else{
                            dpd = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int day) {
                                    txtBillDate.setText(day + "/" + (month + 1) + "/" + year);
                                }
                            }, icYear, icMonth, icDay);
                        }
                        dpd.setTitle("Select date");
                        dpd.show();
                        break;
                    case R.id.btnSubmit:
                        // The confirmation dialog appears only when every validation passes. "Yes"
                        // passes the submit button through to submitExpenseForm, where it anchors
                        // the loader, and "No" just closes the dialog.
                        if(validateFields()){
                            GeneralFunctions.hideKeyboard(getActivity());
                            android.support.v7.app.AlertDialog.Builder dialog;
                            if(Build.VERSION.SDK_INT>=21) {
                                dialog = new android.support.v7.app.AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
                            }
                            else{
                                dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
                            }
                            dialog.setIcon(R.drawable.ic_checkbox_checked);
                            dialog.setTitle("Confirmation");
                            dialog.setMessage("Are you sure you want to submit?");
                            dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int buttonId) {
                                    confirmSubmit(MyReimburseAttireAdd.this, v);
                                }
                            }).setNegativeButton("No", null).show();
                        }
                        break;

                    case R.id.btnCancelMe:
                        // Cancel pops the current entry, then replaces the container with a fresh
                        // MyReimburseTypeDetails. It hands back the same category so that screen
                        // can rebuild itself, and the new entry is named "reimb_dashboard" on the
                        // back stack.
                        GeneralFunctions.hideKeyboard(getActivity());
                        Bundle bundle = new Bundle();
                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        manager.popBackStack();
                        Fragment fragment = new MyReimburseTypeDetails();
                        if(reimburseCategory != null){
                            bundle.putSerializable("reimburseCategory", reimburseCategory);
                        }
                        fragment.setArguments(bundle);
                        transaction.replace(R.id.container, fragment);
                        transaction.addToBackStack("reimb_dashboard");
                        transaction.commit();
                        break;
                }
            }catch(Exception e){
            }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, marking only that field red.
     * Every field it can mark is first reset to grey. Returns true only when every check
     * passes. The mobile number is never checked.
     */
    private boolean validateFields(){
        // Stays false unless the final else is reached, so any failed check returns false after
        // showing its alert.
        boolean status = false;

        Calendar c = Calendar.getInstance();
        // Today is formatted as dd/MM/yyyy so it can be compared with the picker's text in the
        // same shape.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String strDate = df.format(c.getTime());

        // All four checked fields are reset to grey first, so a red mark left by an earlier
        // attempt clears once that field passes.
        txtDescription.setBackgroundResource(R.drawable.grey_border);
        txtBillNo.setBackgroundResource(R.drawable.grey_border);
        txtBillDate.setBackgroundResource(R.drawable.grey_border);
        txtAmount.setBackgroundResource(R.drawable.grey_border);

        // The description field is checked first, and its alert asks for a vendor name.
        if(txtDescription.getText().length() == 0){
            txtDescription.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter vendor name");
        }
        else if(txtBillNo.getText().length() == 0){
            txtDescription.setBackgroundResource(R.drawable.grey_border);
            txtBillNo.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter bill no");
        }
        else if(txtBillDate.getText().length() == 0){
            txtBillNo.setBackgroundResource(R.drawable.grey_border);
            txtBillDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter bill date");
        }
        else if(!GeneralFunctions.compareDates(txtBillDate.getText().toString(), strDate)){
            txtBillDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Bill date cannot be greater than today.");
        }
        else if(!txtAmount.getText().toString().matches("[0-9]+([.][0-9]{1,2})?")){
            txtAmount.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter valid amount");
        }
        else{
            status = true;
        }
        return status;
    }

    private void submitExpenseForm(final View view) {

        // The dialog exists before the request is built, so the callbacks always have an object to
        // hide.
        if(Build.VERSION.SDK_INT>=21){
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        }
        else{
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            // The view and application context are captured now so the callbacks can still use
            // them when they run later.
            final View currentView = getView();
            final Context appContext = getActivity().getApplicationContext();
            // The views are looked up again from the current view and their text is copied into
            // the str fields. getParams reads the form values only from those fields.
            txtBillNo = (EditText)getView().findViewById(R.id.txtBillNo);
            strBillNo = txtBillNo.getText().toString();
            txtBillDate = (EditText)getView().findViewById(R.id.txtBillDate);
            strBillDate = txtBillDate.getText().toString();
            // The picker's day/month/year text is converted by getDbDate before posting.
            strBillDate = GeneralFunctions.getDbDate(strBillDate);
            txtAmount = (EditText)getView().findViewById(R.id.txtAmount);
            strAmount = txtAmount.getText().toString();
            txtMobile = (EditText)getView().findViewById(R.id.txtMobile);
            strMobile = txtMobile.getText().toString();
            txtDescription = (EditText)getView().findViewById(R.id.txtDescription);
            strDescription = txtDescription.getText().toString();

            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            // The body is decoded with the platform default charset here, unlike
                            // the error path, which asks for UTF-8.
                            String resultResponse = new String(response.data);
                            try {
                                // isAuthenticated reduces the body to a status string, which is
                                // matched case-insensitively. Statuses other than those listed
                                // match no case, so nothing in the switch runs.
                                String responseStatus = GeneralFunctions.isAuthenticated(resultResponse);
                                Bundle bundle = new Bundle();
                                switch (responseStatus.toLowerCase()){
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        JSONObject result = new JSONObject(resultResponse);
                                        // A success status alone is not enough: the JSON "message"
                                        // must also read success before the record counts as
                                        // saved.
                                        String strOutput = (String)result.get("message");
                                        if(strOutput.equalsIgnoreCase("success")){
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                            // The saved item is parsed from the same body and
                                            // marked as able to apply ("Y") before being handed
                                            // on. If parsing yields null, only the category is
                                            // passed.
                                            ReimbursementItem item = ReimbursementItem.fromJsonString(resultResponse, appContext);
                                            if(item != null){
                                                item.setCanApplyStatus("Y");
                                                bundle.putSerializable("reimbursementItem", item);
                                            }
                                            FragmentManager manager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction transaction = manager.beginTransaction();
                                            // The form is popped off the back stack and replaced
                                            // by the document uploader, which is pushed as
                                            // "reimb_doc".
                                            manager.popBackStack();
                                            Fragment fragment = new MyReimburseDocumentUploader();
                                            if(reimburseCategory != null){
                                                bundle.putSerializable("reimburseCategory", reimburseCategory);
                                            }
                                            fragment.setArguments(bundle);
                                            transaction.replace(R.id.container, fragment);
                                            transaction.addToBackStack("reimb_doc");
                                            transaction.commit();
                                        }
                                        else{
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // The status is recomputed from the body through
                                        // getResponseStatus. Codes listed in Config.EXCEPTTIONS
                                        // open the exception screen in upper case, and any other
                                        // text is shown as a snackbar.
                                        responseStatus = GeneralFunctions.isAuthenticated(resultResponse);
                                        responseStatus = GeneralFunctions.getResponseStatus(resultResponse);
                                        if(Config.EXCEPTTIONS.contains(responseStatus)){
                                            GeneralFunctions.showException(currentView, responseStatus.toUpperCase(), getActivity());
                                        }else{
                                            GeneralFunctions.showSnackbar(responseStatus, getView());
                                        }
                                        break;
                                }
                            }catch (Exception ex){}

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try{
                                // The loader is hidden first so it closes even when there is no
                                // response body to read. A missing networkResponse is reported
                                // with the no-internet message.
                                GeneralFunctions.hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(currentView, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String resultResponse = new String(error.networkResponse.data, "utf-8");
                                String responseStatus = GeneralFunctions.isAuthenticated(resultResponse);
                                // An auth failure is shown as INVALID_USER. The code-specific check
                                // below is then skipped.
                                if (responseStatus.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(currentView, "INVALID_USER", getActivity());
                                    return;
                                }
                                responseStatus = GeneralFunctions.getResponseStatus(resultResponse);
                                // For codes not listed in Config.EXCEPTTIONS, nothing is shown
                                // beyond closing the loader.
                                if(Config.EXCEPTTIONS.contains(responseStatus)){
                                    GeneralFunctions.showException(currentView, responseStatus.toUpperCase(), getActivity());
                                }
                            }catch (Exception ex){}
                        }
                    }) {

                        // Passing the request data in the POST hash
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            // The session values are read each time Volley asks for the
                            // parameters, so they reflect the session at send time.
                            final MySession mySession = new MySession(getActivity().getApplicationContext());
                            params.put("userid", mySession.getUniqueId());
                            params.put("username", mySession.getUserName());
                            params.put("passwd", mySession.getPassword());
                            params.put("expirydate", mySession.getPasswordExpiryDate());
                            // "paramN" carries the getSha2Hash result of the aes_decrypt output
                            // for the session unique id, while "userid" carries the stored value
                            // unchanged.
                            String uniqueId = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
                            String hash = GeneralFunctions.getSha2Hash(uniqueId);
                            // The bill fields come from the snapshot taken in submitExpenseForm,
                            // read through the static getters.
                            params.put("bill_number", getStrBillNo(MyReimburseAttireAdd.this));
                            params.put("bill_date", getStrBillDate(MyReimburseAttireAdd.this));
                            params.put("amount", getStrAmount(MyReimburseAttireAdd.this));
                            params.put("contact_number", getStrMobile(MyReimburseAttireAdd.this));
                            params.put("description", getStrDescription(MyReimburseAttireAdd.this));
                            params.put("code", getReimbCode(MyReimburseAttireAdd.this));
                            params.put("paramN", hash);
                            params.put("version", "5");
                            return params;
                        }

                    };
                    // A 30 second timeout with zero retries means a slow POST is reported as an
                    // error rather than sent a second time.
                    multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Queued on the shared singleton queue.
                    VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(multipartRequest);

            // The loader is shown after the request is queued, anchored on the view that started
            // the submit.
            GeneralFunctions.showLoader(view, progressDialog, getActivity(), "Saving, please wait..");

        }catch(Exception ex){}
    }

    /**
     * A static bridge that lets the dialog's anonymous listener start the submit on a given
     * fragment instance.
     */
    public static void confirmSubmit(MyReimburseAttireAdd add, View v){
        add.submitExpenseForm(v);
    }

    /**
     * Static read-only accessors for the snapshot fields, used from the anonymous request subclass
     * inside getParams.
     */
    public static String getStrBillNo(MyReimburseAttireAdd add) {
        return add.strBillNo;
    }

    public static String getStrBillDate(MyReimburseAttireAdd add) {
        return add.strBillDate;
    }

    public static String getStrAmount(MyReimburseAttireAdd add) {
        return add.strAmount;
    }

    public static String getStrMobile(MyReimburseAttireAdd add) {
        return add.strMobile;
    }

    public static String getStrDescription(MyReimburseAttireAdd add) {
        return add.strDescription;
    }

    public static String getReimbCode(MyReimburseAttireAdd add) {
        return add.reimbCode;
    }

    /**
     * Exposes the current loader, which is null until the first submit.
     */
    public static ProgressDialog getProgressDialog(MyReimburseAttireAdd add) {
        return add.progressDialog;
    }

    /**
     * Displaying alert with message and single button
     * @param mymessage -  message to display
     * @param alertTitle - alert type, "error" selects the error icon
     */
    private void showStatusMessage (String mymessage, String alertTitle){
        // Any title other than "error" selects the check icon.
        Integer alertIcon;
        if(alertTitle.equals("error")){
            alertIcon = android.R.drawable.ic_delete;
        }
        else{
            alertIcon = R.drawable.ic_checkbox_checked;
        }
        AlertDialog.Builder dialog;
        if(Build.VERSION.SDK_INT>=21) {
            dialog = new AlertDialog.Builder(getActivity());
        }
        else{
            dialog = new AlertDialog.Builder(getActivity());
        }
        dialog.setIcon(alertIcon);
        dialog.setTitle("Status");
        dialog.setMessage(mymessage);
        // The OK button has an empty handler, and the dialog closes through the builder's default
        // button behaviour.
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.show();
    }
}
