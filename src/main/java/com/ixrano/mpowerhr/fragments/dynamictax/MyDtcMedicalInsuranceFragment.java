/*
 * Shows a form of eleven amount fields with matching labels, two check boxes and Submit and Cancel
 * buttons, and posts a query to a web service after the user confirms. onCreateView binds every
 * view and registers this fragment as the click, focus and check listener. Submit runs
 * validateFields, which stops at the first blank field, and then asks for confirmation before
 * submitQuery builds a Volley POST whose parameters come from the stored session. The
 * progressDialog field is shared by submitQuery, both response callbacks and onDestroyView. On a
 * saved record the screen is swapped for MyQueryFragment; otherwise a snackbar or an exception
 * message is shown.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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
 * One class serves as the listener for the buttons, for focus changes on every amount field and
 * for both check boxes, so each callback tells its sources apart with a switch on the view id.
 */
public class MyDtcMedicalInsuranceFragment extends Fragment implements View.OnClickListener,
        View.OnFocusChangeListener,CompoundButton.OnCheckedChangeListener {

    /**
     * Label views, each paired with an "Eligible" view for the same item; they are bound in
     * onCreateView and are not written to after the header text is set.
     */
    public TextView txtHeader, txtMedicalInsurance,txtMedicalInsuranceEligible,txtMedicalInsuranceParents,
            txtMedicalInsuranceParentsEligible,txtMedicalInsuranceSenior,txtMedicalInsuranceSeniorEligible,
            txtMedicalForHandicapped,txtMedicalForHandicappedEligible,txtMedicalForHandicappedDisability,txtMedicalForHandicappedDisabilityEligible,
            txtMedicalForDiseases,txtMedicalForDiseasesEligible,txtMedicalForDiseasesSenior,txtMedicalForDiseasesSeniorEligible,
            txtInterestPaid,txtInterestPaidEligible,txtInterestHouseProperty,txtInterestHousePropertyEligible,
            txtDonationApprovedEligible,txtDeductionDisabilityEligible;

    /**
     * Amount inputs; validateFields checks them in a fixed order, and the same eleven fields are
     * reset to a grey border before each check.
     */
    public EditText etMedicalInsurance,etMedicalInsuranceParents,etMedicalInsuranceSenior,etMedicalForHandicapped,
            etMedicalForHandicappedDisability,etMedicalForDiseases,etMedicalForDiseasesSenior,etInterestPaid,etDonationApproved,
            etDeductionDisability,etInterestHouseProperty;
    public CheckBox cbDonationApproved,cbDeductionDisability;

    /**
     * Read from the "housingItem" argument in onCreateView.
     */
    public Housing housingItem;
    /**
     * Created again on every submitQuery call, so it always refers to the dialog of the latest
     * request, which is the one the callbacks and onDestroyView hide.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Endpoint that receives the POST built in submitQuery.
     */
    public static String WEB_SERVICE_URL = "https://mobile.example/index.php/api/queryApp/add_query";
    /**
     * Handed to CategoryInfoFragment under the key "footerNotes" when the header image is tapped.
     */
    public String itdfCategory,footerNotes="";
    /**
     * A single bundle kept for the fragment's lifetime, so each successful save overwrites the
     * same "category" key before the bundle is passed to MyQueryFragment.
     */
    public final Bundle addBundle=new Bundle();

    /**
     * Dismisses a loader that is still showing when the view is destroyed, so the dialog does not
     * outlive the screen that opened it.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Inflates the form, binds its views and wires the listeners, then forces the root view to
     * fill its parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("Other Deductions");
        View view;
        MySession session = new MySession(getActivity().getApplicationContext());
        view = inflater.inflate(R.layout.fragment_mydtc_medical_insurance,
                container, false);

        // Any exception in this block, for example getArguments() returning null when no arguments
        // were set, stops the wiring at that step. The view is still returned, but buttons and
        // fields after that point have no listeners.
        try {

            Bundle args = getArguments();
            housingItem = (Housing) args.getSerializable("housingItem");

            // The Submit and Cancel buttons are not kept in fields; onClick tells them apart by
            // their ids.
            View btnSubmit 			= view.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);

            View btnCancel=view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this);

            txtHeader = (TextView) view.findViewById(R.id.txtHeader);

            txtMedicalInsurance=(TextView)view.findViewById(R.id.txtMedicalInsurance);
            txtMedicalInsuranceEligible=(TextView)view.findViewById(R.id.txtMedicalInsuranceEligible);

            txtMedicalInsuranceParents=(TextView)view.findViewById(R.id.txtMedicalInsuranceParents);
            txtMedicalInsuranceParentsEligible=(TextView)view.findViewById(R.id.txtMedicalInsuranceParentsEligible);

            txtMedicalInsuranceSenior=(TextView)view.findViewById(R.id.txtMedicalInsuranceSenior);
            txtMedicalInsuranceSeniorEligible=(TextView)view.findViewById(R.id.txtMedicalInsuranceSeniorEligible);

            txtMedicalForHandicapped=(TextView)view.findViewById(R.id.txtMedicalForHandicapped);
            txtMedicalForHandicappedEligible=(TextView)view.findViewById(R.id.txtMedicalForHandicappedEligible);

            txtMedicalForHandicappedDisability=(TextView)view.findViewById(R.id.txtMedicalForHandicappedDisability);
            txtMedicalForHandicappedDisabilityEligible=(TextView)view.findViewById(R.id.txtMedicalForHandicappedDisabilityEligible);

            txtMedicalForDiseases=(TextView)view.findViewById(R.id.txtMedicalForDiseases);
            txtMedicalForDiseasesEligible=(TextView)view.findViewById(R.id.txtMedicalForDiseasesEligible);

            txtMedicalForDiseasesSenior=(TextView)view.findViewById(R.id.txtMedicalForDiseasesSenior);
            txtMedicalForDiseasesSeniorEligible=(TextView)view.findViewById(R.id.txtMedicalForDiseasesSeniorEligible);

            txtInterestPaid=(TextView)view.findViewById(R.id.txtInterestPaid);
            txtInterestPaidEligible=(TextView)view.findViewById(R.id.txtInterestPaidEligible);

            txtDonationApprovedEligible=(TextView)view.findViewById(R.id.txtDonationApprovedEligible);
            txtDeductionDisabilityEligible=(TextView)view.findViewById(R.id.txtDeductionDisabilityEligible);
            txtInterestHouseProperty=(TextView)view.findViewById(R.id.txtInterestHouseProperty);
            txtInterestHousePropertyEligible=(TextView)view.findViewById(R.id.txtInterestHousePropertyEligible);

            etMedicalInsurance=(EditText)view.findViewById(R.id.etMedicalInsurance);
            etMedicalInsuranceParents=(EditText)view.findViewById(R.id.etMedicalInsuranceParents);
            etMedicalInsuranceSenior=(EditText)view.findViewById(R.id.etMedicalInsuranceSenior);
            etMedicalForHandicapped=(EditText)view.findViewById(R.id.etMedicalForHandicapped);
            etMedicalForHandicappedDisability=(EditText)view.findViewById(R.id.etMedicalForHandicappedDisability);
            etMedicalForDiseases=(EditText)view.findViewById(R.id.etMedicalForDiseases);
            etMedicalForDiseasesSenior=(EditText)view.findViewById(R.id.etMedicalForDiseasesSenior);
            etInterestPaid=(EditText)view.findViewById(R.id.etInterestPaid);
            etDonationApproved=(EditText)view.findViewById(R.id.etDonationApproved);
            etDeductionDisability=(EditText)view.findViewById(R.id.etDeductionDisability);
            etInterestHouseProperty=(EditText)view.findViewById(R.id.etInterestHouseProperty);

            cbDonationApproved=(CheckBox)view.findViewById(R.id.cbDonationApproved);
            cbDeductionDisability=(CheckBox)view.findViewById(R.id.cbDeductionDisability);

            // Registers this fragment for all eleven fields, so onFocusChange receives every focus
            // gain and loss.
            etMedicalInsurance.setOnFocusChangeListener(this);
            etMedicalInsuranceParents.setOnFocusChangeListener(this);
            etMedicalInsuranceSenior.setOnFocusChangeListener(this);
            etMedicalForHandicapped.setOnFocusChangeListener(this);
            etMedicalForHandicappedDisability.setOnFocusChangeListener(this);
            etMedicalForDiseases.setOnFocusChangeListener(this);
            etMedicalForDiseasesSenior.setOnFocusChangeListener(this);
            etInterestPaid.setOnFocusChangeListener(this);
            etDonationApproved.setOnFocusChangeListener(this);
            etDeductionDisability.setOnFocusChangeListener(this);
            etInterestHouseProperty.setOnFocusChangeListener(this);

            cbDonationApproved.setOnCheckedChangeListener(this);
            cbDeductionDisability.setOnCheckedChangeListener(this);

            txtHeader.setText("Other Deductions");
            session.getLoggedInUser();

            // Only warns when there is no connection; setup continues and the form can still be
            // submitted.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view,getString(R.string.no_internet),getActivity());
            }

            /*******************************************************************
             * Label Click Listener - Invokes footer Notes screen
             *******************************************************************/
            View imgHeader = view.findViewById(R.id.imgHeader);
            // Opens the notes screen for this category when the header image is tapped.
            imgHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Fragment dtcMedicalInsuranceInfoFragment = new CategoryInfoFragment();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    // create a Bundle to send the parameters to next screen
                    final Bundle args = new Bundle();
                    // Passes the current value of footerNotes, read when the tap happens, not when
                    // the listener is created.
                    args.putString("footerNotes",footerNotes);
                    dtcMedicalInsuranceInfoFragment.setArguments(args);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // add() rather than replace() keeps this form underneath, and the back stack
                    // entry lets Back remove only the notes screen and return here.
                    fragmentTransaction.add(android.R.id.content, dtcMedicalInsuranceInfoFragment).addToBackStack(null).commit();

                }
            });

        } catch (Exception e) {
            // setup errors are ignored
        }

        // Overrides any layout params from inflation so the root fills its container in both
        // directions.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Handles Submit and Cancel. Any exception is swallowed, so a failure while building the
     * dialog leaves the screen unchanged.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
	                case R.id.btnSubmit:
		                // Nothing is sent unless every field holds non-blank text. On failure
		                // validateFields has already shown its own alert.
		                if(validateFields()) {
			                GeneralFunctions.hideKeyboard(getActivity());
			                AlertDialog.Builder builder;
			                // The themed dialog constructor is used only on API 21 and above;
			                // older devices get the default style.
			                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				                builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
			                } else {
				                builder = new AlertDialog.Builder(getActivity());
			                }
			                builder.setIcon(R.drawable.ic_checkbox_checked)
					                .setTitle(getString(R.string.confirmation))
					                .setMessage(getString(R.string.are_you_want_to_submit))
					                .setPositiveButton(getString(R.string.radio_yes),
							                new DialogInterface.OnClickListener() {
								                public void onClick(DialogInterface dialog, int which) {
								                    // The Submit button view is passed on and later
								                    // serves as the anchor for the loader and for
								                    // exception messages. The "no" button has a null
								                    // listener and only closes the dialog.
								                    submitQuery(v);
								                }
							                }).setNegativeButton(getString(R.string.radio_no), null).show();
		                }
		                break;
	                case R.id.btnCancel:
	                GeneralFunctions.hideKeyboard(getActivity());
	                // Leaves the form through the activity's normal Back handling, which pops this
	                // fragment if it was added to the back stack.
	                getActivity().onBackPressed();

	                break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // errors are ignored
        }
    }


    /**
     * Receives check changes from both check boxes registered in onCreateView, matched by view id.
     */
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cbDonationApproved:
                break;
            case R.id.cbDeductionDisability:
                break;

            default:
                break;
        }
    }


    /**
     * Receives focus changes from the amount fields registered in onCreateView and matches them by
     * view id.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.etMedicalForDiseases:
            case R.id.etMedicalForDiseasesSenior:
            case R.id.etMedicalForHandicapped:
            case R.id.etMedicalForHandicappedDisability:
            case R.id.etInterestPaid:
            case R.id.etDonationApproved:
            case R.id.etDeductionDisability:

            switch (v.getId()) {
                case R.id.etMedicalForDiseases:
            case R.id.etMedicalForDiseasesSenior:
            case R.id.etMedicalForHandicapped:
            case R.id.etMedicalForHandicappedDisability:
            case R.id.etInterestPaid:


            case R.id.etInterestHouseProperty:
                break;
            default:
                break;
        }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true only when all eleven fields contain text after trimming, so an entry of only
     * spaces counts as empty. Values are not parsed, and any non-blank text passes. The checks run
     * in form order and stop at the first blank field, so one alert is shown per Submit. Example:
     * with the first two fields filled and the third blank, every field turns grey, the third
     * turns red, the premium-for-senior-citizen alert is shown, that field takes focus and false
     * is returned.
     */
    private boolean validateFields() {
	    boolean validation=true;
	    // This list must hold the same fields as the else-if chain below; a field added to only
	    // one of them either never gets its red border cleared or is never checked.
	    for (EditText field : new EditText[]{etMedicalInsurance, etMedicalInsuranceParents, etMedicalInsuranceSenior,
			    etMedicalForHandicapped, etMedicalForHandicappedDisability, etMedicalForDiseases, etMedicalForDiseasesSenior,
			    etInterestPaid, etDonationApproved, etDeductionDisability, etInterestHouseProperty}) {
		    field.setBackgroundResource(R.drawable.grey_border);
	    }
        // Each branch marks its field red, shows the alert with the field's label, moves focus to
        // it and records the failure.
        if (etMedicalInsurance.getText().toString().trim().isEmpty()) {
	        etMedicalInsurance.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),getString(R.string.please_enter)+" Medical Insurance Premium (Sec 80D)\t");
            etMedicalInsurance.requestFocus();
            validation=false;
        }else if (etMedicalInsuranceParents.getText().toString().trim().isEmpty()) {
	        etMedicalInsuranceParents.setBackgroundResource(R.drawable.red_border);
	        GeneralFunctions.showAlert(getActivity(),getString(R.string.please_enter)+" Medical Insurance Premium for parents (sec 80D)");
	        etMedicalInsuranceParents.requestFocus();
	        // Every field is set back to grey before the checks, so a field filled since the
	        // last Submit loses its red border whichever later field fails.
	        etMedicalInsurance.setBackgroundResource(R.drawable.grey_border);
	        validation=false;
        }else if (etMedicalInsuranceSenior.getText().toString().trim().isEmpty()) {
	        etMedicalInsuranceSenior.setBackgroundResource(R.drawable.red_border);
	        GeneralFunctions.showAlert(getActivity(),getString(R.string.please_enter)+" Medical Insurance Premium paid for senior Citizen (Parents)");
	        etMedicalInsuranceSenior.requestFocus();
	        etMedicalInsuranceParents.setBackgroundResource(R.drawable.grey_border);
	        validation=false;
        }else if (etMedicalForHandicapped.getText().toString().trim().isEmpty()) {
	        etMedicalForHandicapped.setBackgroundResource(R.drawable.red_border);
	        GeneralFunctions.showAlert(getActivity(),getString(R.string.please_enter)+"  Medical for Handicapped Dependents (Sec 80DD)");
	        etMedicalForHandicapped.requestFocus();
	        etMedicalInsuranceSenior.setBackgroundResource(R.drawable.grey_border);
	        validation=false;
        }else if (etMedicalForHandicappedDisability.getText().toString().trim().isEmpty()) {
	        etMedicalForHandicappedDisability.setBackgroundResource(R.drawable.red_border);
	        GeneralFunctions.showAlert(getActivity(),getString(R.string.please_enter)+" Medical for Handicapped Dependents (severe disability) (Sec 80DD)");
	        etMedicalForHandicappedDisability.requestFocus();
	        etMedicalForHandicapped.setBackgroundResource(R.drawable.grey_border);
	        validation=false;
        }else if (etMedicalForDiseases.getText().toString().trim().isEmpty()) {
	        etMedicalForDiseases.setBackgroundResource(R.drawable.red_border);
	        GeneralFunctions.showAlert(getActivity(),getString(R.string.please_enter)+" Medical for Specified Diseases (Sec 80DDB)");
	        etMedicalForDiseases.requestFocus();
	        etMedicalForHandicappedDisability.setBackgroundResource(R.drawable.grey_border);
	        validation=false;
        }else if (etMedicalForDiseasesSenior.getText().toString().trim().isEmpty()) {
	        etMedicalForDiseasesSenior.setBackgroundResource(R.drawable.red_border);
	        GeneralFunctions.showAlert(getActivity(),getString(R.string.please_enter)+" Medical for Specified Diseases for Senior Citizen (Sec 80DDB)");
	        etMedicalForDiseasesSenior.requestFocus();
	        etMedicalForDiseases.setBackgroundResource(R.drawable.grey_border);
	        validation=false;
        }else if (etInterestPaid.getText().toString().trim().isEmpty()) {
	        etInterestPaid.setBackgroundResource(R.drawable.red_border);
	        GeneralFunctions.showAlert(getActivity(),getString(R.string.please_enter)+"  Interest Paid on Higher Education Loan (Sec 80E)");
	        etInterestPaid.requestFocus();
	        etMedicalForDiseasesSenior.setBackgroundResource(R.drawable.grey_border);
	        validation=false;
        }else if (etDonationApproved.getText().toString().trim().isEmpty()) {
	        etDonationApproved.setBackgroundResource(R.drawable.red_border);
	        GeneralFunctions.showAlert(getActivity(),getString(R.string.please_enter)+" Donation for Approved Fund and Charities (Sec 80G) Central Govt");
	        etDonationApproved.requestFocus();
	        etInterestPaid.setBackgroundResource(R.drawable.grey_border);
	        validation=false;
        }else if (etDeductionDisability.getText().toString().trim().isEmpty()) {
	        etDeductionDisability.setBackgroundResource(R.drawable.red_border);
	        GeneralFunctions.showAlert(getActivity(),getString(R.string.please_enter)+" Deduction for Permanent Disability (Sec 80U)");
	        etDeductionDisability.requestFocus();
	        etDonationApproved.setBackgroundResource(R.drawable.grey_border);
	        validation=false;
        }else if (etInterestHouseProperty.getText().toString().trim().isEmpty()) {
	        etInterestHouseProperty.setBackgroundResource(R.drawable.red_border);
	        GeneralFunctions.showAlert(getActivity(),getString(R.string.please_enter)+" Interest on House Property - Additional Exemption");
	        etInterestHouseProperty.requestFocus();
	        etDeductionDisability.setBackgroundResource(R.drawable.grey_border);
	        validation=false;
        }


        // false as soon as one branch above ran; true only when no else-if branch matched.
        return validation;
    }
    
    /**
     * Builds and queues one POST request and shows the loader. The view argument anchors the
     * loader and any exception message. Any exception while building the request is swallowed, so
     * no loader appears and nothing is sent.
     */
    private void submitQuery(final View v){
        try{
            // The dialog is created here but not shown; it is shown only after the request is
            // queued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
            }else{
	            progressDialog = new ProgressDialog(getActivity());
            }
            // Volley delivers onResponse and onErrorResponse on the main thread, after this method
            // has returned and the loader has been shown.
            StringRequest postRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            try{
                                GeneralFunctions.hideLoader(progressDialog);
                                // The status is lowercased before the switch, so the cases must
                                // stay lowercase. The loader is already hidden at this point, so
                                // the "failed" case only shows a retry snackbar.
                                String validateResult=GeneralFunctions.isAuthenticated(response).toLowerCase();
                                // A status other than the three cases matches no branch and leaves
                                // the screen as it is, apart from the hidden loader.
                                switch(validateResult){
                                    case "success":
                                        // The body is parsed a second time here to read the
                                        // "message" field. A missing field or a non-string value
                                        // throws, and the catch below swallows it, so no snackbar
                                        // is shown.
                                        JSONObject result = new JSONObject(response);
                                        String message = (String) result.get("message");
                                        // The comparison ignores case, so "Success" and "SUCCESS"
                                        // also count as saved.
                                        if (message.equalsIgnoreCase("success")) {
                                            FragmentManager fm = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                            // Removes this form's back stack entry before
                                            // MyQueryFragment is put in R.id.container and pushed
                                            // under the name "myquery", so Back from the query
                                            // list does not return to the filled form.
                                            fm.popBackStack();
                                            MyQueryFragment myQueryFragment = new MyQueryFragment();
                                            addBundle.putString("category", "");
                                            myQueryFragment.setArguments(addBundle);
                                            fragmentTransaction.replace(R.id.container,myQueryFragment);
                                            fragmentTransaction.addToBackStack("myquery");
                                            fragmentTransaction.commit();
                                            // popBackStack and commit are both queued, not run at
                                            // once, so getView() here still returns this form's
                                            // view for the snackbar.
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again",getView());
                                        }
                                        break;
                                    case "failed":
                                        GeneralFunctions.showSnackbar("Problem while saving the record. Try again",getView());
                                        break;
                                    // Shows the invalid-user message anchored on the view passed
                                    // to submitQuery.
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(v,
                                                "INVALID_USER",getActivity());
                                        break;
                                } // End of switch
                            }catch (Exception e) {
                                // errors are ignored
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try{
                                String json = null;

                                // networkResponse is null when no response reached the client, for
                                // example on a timeout or a connection failure, and in that case
                                // only the loader is hidden.
                                NetworkResponse response = error.networkResponse;

                                // The loader is hidden on every error. Showing messages happens
                                // only when the error carries a response body, which Volley sets
                                // when the server answered.
                                GeneralFunctions.hideLoader(progressDialog);
                                if(response != null && response.data != null){
                                    // The response bytes are decoded as UTF-8; an unsupported
                                    // encoding would throw and be swallowed by the catch below.
                                    json = new String(response.data,"utf-8");
                                    String validateResult=GeneralFunctions.isAuthenticated(json);
                                    // Unlike onResponse, this check does not lowercase the status
                                    // but compares it ignoring case; a "failed" status here means
                                    // an invalid user, and return skips the message lookup.
                                    if(validateResult.equalsIgnoreCase("failed")){
                                        GeneralFunctions.showException(v,
                                                "INVALID_USER",getActivity());
                                        return;
                                    }

                                    //Error message retrieve
                                    String getError=GeneralFunctions.getResponseStatus(json);
                                    // Only statuses listed in Config.EXCEPTTIONS produce a
                                    // message, shown in upper case; any other status is dropped
                                    // silently.
                                    if(Config.EXCEPTTIONS.contains(getError)){
                                        GeneralFunctions.showException(v,getError.toUpperCase(),getActivity());

                                    }
                                }
                            } catch(Exception e){
                                // errors are ignored
                            }
                        }
                    }
            ) {
                // Volley calls this while building the request body. A new MySession is read on
                // each call, so the values reflect what is stored at that moment.
                @Override
                public Map<String, String> getParams()
                {
                    Map<String, String>  params = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    // paramN is derived from the stored unique id: it is passed through
                    // aes_decrypt and then getSha2Hash, while the stored value itself is sent as
                    // userid.
                    String securityToken=GeneralFunctions.getSha2Hash(
                            GeneralFunctions.aes_decrypt(session.getUniqueId()));

                    // The body holds only session values and the fixed "version" entry; nothing
                    // from the form's fields is added here.
                    params.put("userid", session.getUniqueId());//userId
                    params.put("username", session.getUserName());//userName
                    params.put("passwd", session.getPassword());//password
                    params.put("paramN",securityToken);
                    params.put("version", "5");

                    return params;
                }
            };

            // A 30000 ms timeout with zero retries, so a slow or failed POST is never sent a
            // second time; the backoff multiplier has no effect with no retries.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request is queued before the loader is shown. Because responses arrive later on
            // the main thread, the loader is always visible before a callback hides it.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
            // show loader
            GeneralFunctions.showLoader(v, progressDialog,getActivity());

        } catch(Exception e){
            // errors are ignored
        }
    }
}
