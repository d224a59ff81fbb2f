/*
 * Shows one deduction item received through the fragment arguments and lets the user edit and
 * submit a single amount for it. onCreateView reads the serialized item and category, fills the
 * header and amount texts, and switches to read-only or view mode as those objects require. Submit
 * runs validateFields, then a confirmation dialog, then a network check, and only then
 * saveMedicalDiseaseDetails, which posts the amount with session credentials. The response
 * callbacks read fields set during onCreateView (sectionId, fieldName, the edit field) and the
 * progressDialog created at save time, so onCreateView must have run with arguments before a save.
 */
package com.ixrano.mpowerhr.fragments.epsf.OtherPermitted80U;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.epsf.CategoryInfoFragment;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is its own click listener for the Submit and Cancel buttons, and onClick tells them
 * apart by view id.
 */
public class MedicalForSpecifiedDiseasesFragment extends Fragment implements View.OnClickListener
{
    /**
     * These four strings start empty and are replaced from the item in onCreateView when arguments
     * are present.
     */
    public String sectionId = "";
    public String componentId = "";
    public String helpText = "";
    public String footerNotes = "";
    /**
     * Key under which the entered amount is posted; it comes from the item's field name, so each
     * item can save to a different form field.
     */
    public String fieldName = "";
    /**
     * Only "N", in any case, switches to view mode; the "Y" default keeps the form editable when
     * no arguments arrive.
     */
    public String canEdit = "Y";
    /**
     * Created anew for each save and read by the response callbacks and onDestroyView, which is
     * why it is a field and not a local.
     */
    public ProgressDialog progressDialog = null;
    public EpsfCategory epsfType = null;

    public EditText etMedicalDisease;
    public TextView txtMedicalDisease, txtFormHeading, txtApproved, txtDeclared, txtSubmitted, txtHeader, txtRemarks;
    public LinearLayout layout_bottom_medical_specified;
    /**
     * Endpoint the save request posts to; it is static, so every instance shares it.
     */
    public static String SAVE_SERVICE_URL = "https://m.payroll.example/index.php/api/EpsfApp/save_section_details";
    public EightyCItem eightyCItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment is not consulted for the options menu, and
        // onPrepareOptionsMenu would never run.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_medical_for_specified_diseases, container, false);

        View dropDownView = rootView.findViewById(R.id.imgHeader);
        txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
        txtDeclared = (TextView) rootView.findViewById(R.id.txtDeclared);
        txtSubmitted = (TextView) rootView.findViewById(R.id.txtSubmitted);
        txtApproved = (TextView) rootView.findViewById(R.id.txtApproved);
        txtRemarks = (TextView) rootView.findViewById(R.id.txtRemarks);
        txtFormHeading = (TextView) rootView.findViewById(R.id.txtFormHeading);
        txtMedicalDisease = (TextView) rootView.findViewById(R.id.txtMedicalDisease);
        etMedicalDisease = (EditText) rootView.findViewById(R.id.etMedicalDisease);
        layout_bottom_medical_specified = (LinearLayout) rootView.findViewById(R.id.layout_bottom_medical_specified);

        rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

        Bundle arguments = this.getArguments();
        if (arguments != null)
        {
            // The keys "eightyCItem" and "itdfType" must match what the opening code put in the
            // bundle; if either object is missing, the getter calls below throw
            // NullPointerException.
            eightyCItem = (EightyCItem) arguments.getSerializable("eightyCItem");
            epsfType = (EpsfCategory) arguments.getSerializable("itdfType");

            canEdit = epsfType.getCanEdit();
            sectionId = eightyCItem.getSection_id();
            componentId = eightyCItem.getColu_slno();
            helpText = eightyCItem.getHelptext();
            footerNotes = eightyCItem.getFooter_notes();

            txtHeader.setText(eightyCItem.getCol_description());
            txtFormHeading.setText(eightyCItem.getCol_description());
            txtDeclared.setText(eightyCItem.getItdf_amount());
            txtSubmitted.setText(eightyCItem.getEpsf_amount());
            txtApproved.setText(eightyCItem.getEpsf_appr_amount());
            txtRemarks.setText(eightyCItem.getEpsf_remarks());
            txtMedicalDisease.setText(eightyCItem.getCol_description());
            getActivity().setTitle(eightyCItem.getCol_description());
            // The edit field starts with the previously submitted amount, so submitting without
            // changes posts that same value again.
            etMedicalDisease.setText(eightyCItem.getEpsf_amount());
            fieldName = eightyCItem.getField_name();

            // A read-only item keeps its value visible but cannot take focus; validateFields reads
            // isFocusable so it does not give this field the grey border.
            if (eightyCItem.getReadonly().equalsIgnoreCase("Y"))
            {
                etMedicalDisease.setFocusable(false);
                etMedicalDisease.setBackground(null);
            }
        }

        // Runs after the argument block so the category's edit flag can override the item. View
        // mode disables the field and hides the button row, so Submit cannot be reached.
        if (canEdit.equalsIgnoreCase("N"))
            enableViewMode();

        // The info icon opens CategoryInfoFragment with the help text and footer notes. It is
        // added over android.R.id.content rather than replacing this fragment, and the back-stack
        // entry lets Back remove it and return here with the form intact.
        dropDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment categoryInfoFragment = new CategoryInfoFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Bundle args = new Bundle();
                args.putString("footerNotes", footerNotes);
                args.putString("helpText", helpText);
                categoryInfoFragment.setArguments(args);

                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.add(android.R.id.content, categoryInfoFragment).addToBackStack(null).commit();
            }
        });
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    private void enableViewMode()
    {
        // Unlike the read-only case, which only removes focusability, this disables the field
        // entirely.
        etMedicalDisease.setEnabled(false);
        etMedicalDisease.setBackground(null);
        layout_bottom_medical_specified.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null if the activity's menu lacks these ids, and the setVisible call
        // would then throw.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here means a loader still showing while a request is in flight is not left on
        // screen after the view is gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    private void saveMedicalDiseaseDetails(final View view) {
        // The themed dialog constructor is used only from Lollipop up; older versions get the
        // default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else progressDialog = new ProgressDialog(getActivity());
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, SAVE_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);

                        // The lowercased status picks one of three branches; any other value
                        // leaves the loader hidden and shows nothing.
                        String status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                        switch (status) {
                            case "success":
                                String responseStatus = GeneralFunctions.getResponseStatus(response);
                                // Statuses listed in Config.EXCEPTTIONS open the exception screen,
                                // with the code in upper case. Any other status is shown as a
                                // toast and the fragment closes through a back press.
                                if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                    GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                } else {
                                    Toast.makeText(getActivity(), responseStatus, Toast.LENGTH_SHORT).show();
                                    getActivity().onBackPressed();
                                }
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String errorMessage = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), errorMessage);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }
                    }
                    catch (Exception e)
                    { }
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The loader is hidden first, so it goes away on every error path,
                            // including the early returns below.
                            GeneralFunctions.hideLoader(progressDialog);
                            try
                            {
                                // networkResponse is null when no HTTP reply arrived (for example
                                // on a timeout); that case shows the no-internet message.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The raw error body is decoded as UTF-8 before it is parsed; a
                                // decoding failure falls to the catch below.
                                String body = new String(error.networkResponse.data, "utf-8");
                                GeneralFunctions.hideLoader(progressDialog);
                                String authStatus = GeneralFunctions.isAuthenticated(body);
                                // An auth failure returns early, so the exception check below
                                // cannot show a second screen for the same body.
                                if (authStatus.equalsIgnoreCase("failed"))
                                {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }

                                // Only statuses in the exception list produce a screen; other
                                // error bodies end silently after the loader is hidden.
                                String responseStatus = GeneralFunctions.getResponseStatus(body);
                                if (Config.EXCEPTTIONS.contains(responseStatus))
                                    GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                            }
                            catch (Exception e)
                            { }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());

                    // paramN carries the SHA-2 hash of the decrypted unique id
                    String uniqueId = mySession.getUniqueId();
                    String uniqID = GeneralFunctions.aes_decrypt(uniqueId);
                    String param_n = GeneralFunctions.getSha2Hash(uniqID);

                    // userid is sent as the stored session value unchanged, while paramN is
                    // derived from its decrypted form.
                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    params.put("paramN", param_n);
                    // The client version and platform are fixed values sent with every save.
                    params.put("version", "5");
                    params.put("platform", "ANDROID");
                    params.put("selected_section", sectionId);

                    // The amount is trimmed before sending; for example "  1500 " is posted as
                    // "1500" under the item's field name.
                    params.put(fieldName, etMedicalDisease.getText().toString().trim());
                    return params;
                }
            };

            // A 30 second timeout with zero retries means a single attempt, so a slow save is
            // never posted a second time by Volley.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown only after the request is queued; both callbacks hide it again
            // when the request ends.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        }
        catch (Exception e)
        { }
    }

    /**
     * Only an empty field is rejected; the red border marks it. An editable field is first set
     * back to grey, so a border from an earlier check goes once it is filled.
     */
    private boolean validateFields()
    {
        boolean validationResult = true;
        if (etMedicalDisease.isFocusable())
            etMedicalDisease.setBackgroundResource(R.drawable.grey_border);
        if (etMedicalDisease.getText().toString().isEmpty())
        {
            etMedicalDisease.setBackgroundResource(R.drawable.red_border);
            validationResult = false;
            GeneralFunctions.showAlert(getActivity(), getString(R.string.field_empty));
        }
        return validationResult;
    }

    @Override
    public void onClick(final View v)
    {
        try
        {
            // Only the two button ids are handled; any other view id falls through and does
            // nothing.
            switch (v.getId())
            {
                case R.id.btnCancel:
                    // The keyboard is hidden before leaving, so it does not stay open over the
                    // previous screen.
                    GeneralFunctions.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;
                case R.id.btnSubmit:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // A failed check has already shown its own alert, so no confirmation dialog
                    // appears. A passing check asks for confirmation, and the No button has a null
                    // listener, so it only closes the dialog.
                    if (validateFields())
                    {
                        AlertDialog.Builder alert;
                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            alert = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        else alert = new AlertDialog.Builder(getActivity());
                        alert.setIcon(R.drawable.ic_checkbox_checked).setTitle(getString(R.string.confirmation)).setMessage(getString(R.string.are_you_want_to_submit)).setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int i)
                            {
                                // Connectivity is checked only after Yes is pressed. The clicked
                                // view is passed on as the anchor for the loader and for the
                                // exception screens.
                                if (!GeneralFunctions.isNetworkAvailable(getActivity()))
                                    GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                                else saveMedicalDiseaseDetails(v);
                            }
                        }).setNegativeButton(getString(R.string.radio_no), null).show();
                    }
                    break;
            }
        }
        catch (Exception e)
        { }
    }
}
