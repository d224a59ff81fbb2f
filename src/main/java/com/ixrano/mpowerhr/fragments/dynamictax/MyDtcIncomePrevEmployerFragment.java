/*
 * Shows a form for income from a previous employer with five text entries, checks that each is
 * filled, asks for confirmation and then posts a request through the shared Volley queue. The flow
 * runs onCreateView (binding views and listeners), then onClick, then validateFields, then
 * submitQuery, whose listeners close the loader and either open MyQueryFragment or show an error.
 * The progress dialog field is shared between submitQuery, its callbacks and onDestroyView. The
 * request body is built from the stored session values, not from the entered amounts.
 */
package com.ixrano.mpowerhr.fragments.dynamictax;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.epsf.CategoryInfoFragment;
import com.ixrano.mpowerhr.fragments.general.MyQueryFragment;
import com.ixrano.mpowerhr.objects.Housing;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the submit and cancel buttons, so onClick must tell them
 * apart by view id.
 */
public class MyDtcIncomePrevEmployerFragment extends Fragment implements View.OnClickListener {

    // GUI declaration(s)
    public TextView txtHeader,txtGrossSalaryExemption,txtExemptionUnder,txtProfessionalTax,txtProvidentFund,
            txtIncomeTax;
    public EditText etGrossSalaryExemption,etExemptionUnder,etProfessionalTax,etProvidentFund,etIncomeTax;
    /**
     * Stays null until the first submit; each submit replaces it with a new dialog.
     */
    public ProgressDialog progressDialog = null;
    /**
     * footerNotes is handed to CategoryInfoFragment when the header image is tapped.
     */
    public String footerNotes ="",itdfCategory;
    public Housing housingItem;
    /**
     * One bundle is reused for every successful save, so a later save overwrites the same
     * "category" key rather than adding to it.
     */
    public final Bundle addBundle = new Bundle();
    public static String WEB_SERVICE_URL = "https://m.mobileapi.example/index.php/api/queryApp/add_query";

    /**
     * Builds the form, binds all views and wires the listeners, returning the root view even if
     * binding failed part way.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("Income from Previous Employer");
        MySession mySession = new MySession(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_mydtc_prev_employer, container, false);
        try{
            Bundle bundle = this.getArguments();
            // If the fragment has no arguments this throws; the empty catch then skips all later
            // bindings, leaving the fields null and the buttons without listeners.
            housingItem = (Housing) bundle.getSerializable("housingItem");
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
            // bind the text view(s) and edit text(s).
            txtHeader = rootView.findViewById(R.id.txtHeader);
            txtGrossSalaryExemption = rootView.findViewById(R.id.txtGrossSalaryExemption);
            txtExemptionUnder = rootView.findViewById(R.id.txtExemptionUnder);
            txtProfessionalTax = rootView.findViewById(R.id.txtProfessionalTax);
            txtProvidentFund  = rootView.findViewById(R.id.txtProvidentFund);
            txtIncomeTax  = rootView.findViewById(R.id.txtIncomeTax);
            etGrossSalaryExemption = rootView.findViewById(R.id.etGrossSalaryExemption);
            etExemptionUnder = rootView.findViewById(R.id.etExemptionUnder);
            etProfessionalTax = rootView.findViewById(R.id.etProfessionalTax);
            etProvidentFund = rootView.findViewById(R.id.etProvidentFund);
            etIncomeTax = rootView.findViewById(R.id.etIncomeTax);

            txtHeader.setText("Income from Previous Employer");
            mySession.getLoggedInUser();

            // check if the internet connection is available or not
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView,getString(R.string.no_internet),getActivity());
            }
            // Opens the info screen over the whole content area and adds it to the back stack, so
            // Back returns to this form.
            rootView.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new CategoryInfoFragment();
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Bundle args = new Bundle();
                    args.putString("footerNotes",footerNotes);
                    fragment.setArguments(args);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            });
        } catch (Exception e){
        }
        // Forces the root to fill its parent whatever the container would give it.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Closes a loader that is still showing when the view goes away, for example while a request
     * is still pending, so the dialog window does not outlive the fragment's view.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /** method to submit the query to the server*/
    private void submitQuery(final View rootView) {
        // Everything runs inside a try with an empty catch, so a failure while building or queuing
        // the request simply produces no request and no loader.
        try{
            // create the loader.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, the loader uses the app dialog theme; older versions get the
                // default style.
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try
                    {
                        GeneralFunctions.hideLoader(progressDialog);
                        // The status text is lowercased before matching; a value that is none of
                        // the three cases falls through silently with the loader already hidden.
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()){
                            case "success":
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing "message" key or a non-string value throws here and
                                // ends in the generic retry snackbar from the catch below.
                                String msg = (String)jsonObject.get("message");
                                if(msg.equalsIgnoreCase("success")){
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    // The pop is queued before the transaction is committed, so
                                    // the current top back-stack entry is removed before
                                    // MyQueryFragment is added under the "myquery" name.
                                    fm.popBackStack();
                                    MyQueryFragment myQueryFrag = new MyQueryFragment();
                                    addBundle.putString("category","");
                                    myQueryFrag.setArguments(addBundle);
                                    ft.replace(R.id.container,myQueryFrag);
                                    ft.addToBackStack("myquery");
                                    ft.commit();
                                    GeneralFunctions.showSnackbar("Record saved successfully.",getView());
                                }else{
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again",getView());
                                }
                                break;
                            // The loader was already hidden above, so only a retry snackbar is shown.
                            case "failed":
                                GeneralFunctions.showSnackbar("Problem while saving the record. Try again",getView());
                                break;
                            // An unauthorized reply is shown as INVALID_USER, the same code the
                            // error listener uses for a failed authentication body.
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(rootView,"INVALID_USER",getActivity());
                                break;
                        }
                    } catch (Exception e){
                        if (getView() != null) {
                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again",getView());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors without a network response, such as a timeout or no connection, get
                    // the generic snackbar; otherwise the body is read as UTF-8 and checked for
                    // authentication first.
                    try{
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again",getView());
                            return;
                        }
                        String responseCode = new String(error.networkResponse.data, "utf-8");
                        if(GeneralFunctions.isAuthenticated(responseCode).equalsIgnoreCase("failed")){
                            GeneralFunctions.showException(rootView,"INVALID_USER",getActivity());
                            return;
                        }
                        // Only status codes found in Config.EXCEPTTIONS are shown to the user; any
                        // other status leaves just the hidden loader.
                        responseCode = GeneralFunctions.getResponseStatus(responseCode);
                        if(Config.EXCEPTTIONS.contains(responseCode)){
                            GeneralFunctions.showException(rootView,responseCode.toUpperCase(),getActivity());
                        }
                    } catch (Exception ex){
                    }
                }
            }
            ) {
                // Volley calls this when it builds the POST body, so the session is read at send
                // time, not when the request is created.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    // The decrypted unique id is hashed and sent as paramN, while userid carries
                    // the stored value unchanged.
                    String companyId = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
                    params.put("userid", mySession.getUniqueId());
                    params.put("username",mySession.getUserName());
                    params.put("passwd",mySession.getPassword());
                    params.put("paramN",companyId);
                    // The version value is a fixed string sent with every request.
                    params.put("version", "5");
                    return params;
                }
            };
            // set timeout for volley request.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // A 30 second timeout with zero retries means a slow POST is failed once rather than
            // sent again.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown after queuing; because Volley delivers its callbacks on the main
            // thread, neither listener can run before this line finishes, so they always find a
            // dialog to hide.
            GeneralFunctions.showLoader(rootView,progressDialog,getActivity());
        } catch (Exception ex){
        }
    }

    /**
     * method to validate the fields.
     * */
    private boolean validateFields() {
        // Stays false unless every field passes, so the caller only proceeds when true is
        // returned.
        boolean flag = false;
        etGrossSalaryExemption.setBackgroundResource(R.drawable.grey_border);
        etExemptionUnder.setBackgroundResource(R.drawable.grey_border);
        etProfessionalTax.setBackgroundResource(R.drawable.grey_border);
        etProvidentFund.setBackgroundResource(R.drawable.grey_border);
        etIncomeTax.setBackgroundResource(R.drawable.grey_border);
        // Fields are checked top to bottom and only the first empty one, after trimming, is marked
        // red, alerted and focused. For example, a filled gross salary with "  " in the exemption
        // field marks the exemption field and returns false without looking at the rest.
        if (etGrossSalaryExemption.getText().toString().trim().isEmpty()) {
            etGrossSalaryExemption.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " gross salary exemption");
            etGrossSalaryExemption.requestFocus();
        } else if (etExemptionUnder.getText().toString().trim().isEmpty()) {
            etExemptionUnder.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " exemptions under section 10 & 17");
            etExemptionUnder.requestFocus();
            // Each later branch turns the field just above it back to grey. All fields were
            // already reset to grey at the start.
            etGrossSalaryExemption.setBackgroundResource(R.drawable.grey_border);
        } else if (etProfessionalTax.getText().toString().trim().isEmpty()) {
            etProfessionalTax.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " professional tax");
            etProfessionalTax.requestFocus();
            etExemptionUnder.setBackgroundResource(R.drawable.grey_border);
        } else if (etProvidentFund.getText().toString().trim().isEmpty()) {
            etProvidentFund.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " provident fund");
            etProvidentFund.requestFocus();
            etProfessionalTax.setBackgroundResource(R.drawable.grey_border);
        } else if (etIncomeTax.getText().toString().trim().isEmpty()) {
            etIncomeTax.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " income tax");
            etIncomeTax.requestFocus();
            etProvidentFund.setBackgroundResource(R.drawable.grey_border);
        }else{
            flag = true;
        }
        return flag;
    }

    /** perform all the click operations*/
    @Override
    public void onClick(View view) {
        // The empty catch means an exception in either branch, such as validating unbound fields,
        // ends the tap with no message.
        try
        {
            switch (view.getId())
            {
                case R.id.btnSubmit:
                    // The confirmation dialog appears only after all fields pass, and only the Yes
                    // button submits; No just closes the dialog.
                    if(validateFields()){
                        // hide the keyboard
                        GeneralFunctions.hideKeyboard(getActivity());
                        AlertDialog.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                ? new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme)
                                : new AlertDialog.Builder(getActivity());
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The clicked button, not the root layout, is passed
                                                // on as the view for the loader and error display.
                                                submitQuery(view);
                                            }
                                        }).setNegativeButton(getString(R.string.radio_no), null).show();
                    }
                    break;
                // Cancel hides the keyboard first and then behaves like the system Back button,
                // leaving without any request.
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;
            }
        } catch (Exception ex){
        }
    }
}
