/*
 * Shows one tax-declaration sub-form for interest on a house-property loan, loads its saved values
 * and labels from the server, and lets the user edit and submit them. onCreateView reads the item
 * and category passed in the arguments, switches to read-only mode when editing is not allowed,
 * and starts interestOnHousePropertyDetails. That response fills the labels and fields through
 * loadViewContent and stores the allowed date range through splittingDatesFunction. The date range
 * later bounds the date picker in onClick. Submit runs validateFields, asks for confirmation, then
 * posts the field values through submitInterestOnHousePropertyDetails and returns to the previous
 * screen on success.
 */
package com.ixrano.mpowerhr.fragments.epsf.OtherPermitted80U;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.ixrano.mpowerhr.objects.CalendarStartEndDates;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.MedicalInsurance;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on the date field and on the submit and cancel buttons itself, so each of those
 * views is registered with this instance in onCreateView.
 */
public class InterestOnHousePropertyFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the submit and cancel buttons; it is hidden in view mode so nothing can be sent.
     */
    public LinearLayout layout_bottom_interest_house_property;
    public static String SAVE_SERVICE_URL = "https://m.hrportal.example/index.php/api/EpsfApp/save_all_subform_details";
    public EditText etLoanSanctionedDate, etHousingLoanAvailed, etValueOfResidential, etInterestOnProperty;
    public RadioButton rbHoldingYes, rbHoldingNo;
    public RadioGroup rblAreYouHolding;
    public TextView txtHeader, txtDeclared, txtSubmitted, txtApproved, txtRemarks, txtFormTitle, txtLoanSanctionedDate, txtHousingLoanAvailed, txtValueOfResidential, txtAreYouHolding, txtInterestOnProperty;
    /**
     * Filled from the "eightyCItem" argument. The ids go into both requests, and the help and
     * footer texts go to CategoryInfoFragment.
     */
    public String sectionId = "", componentId = "", helpText = "", footerNotes = "";
    public EightyCItem eightyCItem;
    /**
     * Either "no" or "yes". It is sent as res_prop_hold, and "no" makes the interest amount a
     * required field.
     */
    public String holdingProperty = "no";
    /**
     * Only "N" (compared without case) turns on view mode. Any other value leaves the form
     * editable.
     */
    public String canEdit = "Y";
    /**
     * Bounds for the date picker, kept as text with zero-based months as Calendar expects. A year
     * of "0" means the server gave no bound.
     */
    public String startYear = "0", startMonth = "0", startDay = "0";
    public String endYear = "0", endMonth = "0", endDay = "0";
    public ProgressDialog progressDialog = null;
    /**
     * Replaced by the parsed "result" array of the fetch response, which describes each field of
     * the form.
     */
    public ArrayList<MedicalInsurance> medicalInsuranceArrayList = new ArrayList<>();
    /**
     * Replaced by the parsed "calender_date" array, which is read only to derive the start and end
     * fields above.
     */
    public ArrayList<CalendarStartEndDates> calendarStartEndDatesArrayList = new ArrayList<>();
    public EpsfCategory epsfType = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interest_on_house_property, container, false);
        etLoanSanctionedDate = (EditText) view.findViewById(R.id.etLoanSanctionedDate);
        etHousingLoanAvailed = (EditText) view.findViewById(R.id.etHousingLoanAvailed);
        etValueOfResidential = (EditText) view.findViewById(R.id.etValueOfResidential);
        rblAreYouHolding = (RadioGroup) view.findViewById(R.id.rblAreYouHolding);
        rbHoldingYes = (RadioButton) view.findViewById(R.id.rbHoldingYes);
        rbHoldingNo = (RadioButton) view.findViewById(R.id.rbHoldingNo);
        etInterestOnProperty = (EditText) view.findViewById(R.id.etInterestOnProperty);
        final View imgView = view.findViewById(R.id.imgHeader);

        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtDeclared = (TextView) view.findViewById(R.id.txtDeclared);
        txtSubmitted = (TextView) view.findViewById(R.id.txtSubmitted);
        txtApproved = (TextView) view.findViewById(R.id.txtApproved);
        txtRemarks = (TextView) view.findViewById(R.id.txtRemarks);

        txtFormTitle = (TextView) view.findViewById(R.id.txtFormTitle);
        txtLoanSanctionedDate = (TextView) view.findViewById(R.id.txtLoanSanctionedDate);
        txtHousingLoanAvailed = (TextView) view.findViewById(R.id.txtHousingLoanAvailed);
        txtValueOfResidential = (TextView) view.findViewById(R.id.txtValueOfResidential);
        txtAreYouHolding = (TextView) view.findViewById(R.id.txtAreYouHolding);
        txtInterestOnProperty = (TextView) view.findViewById(R.id.txtInterestOnProperty);
        layout_bottom_interest_house_property = (LinearLayout) view.findViewById(R.id.layout_bottom_interest_house_property);

        // The session is used only to check that a user is logged in before the details are
        // fetched.
        final MySession mySession = new MySession(getActivity().getApplicationContext());
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Both arguments are read without null checks. If either is missing, the exception
                // skips the rest of this try block, including the fetch and the help-icon
                // listener, and the empty catch ignores it.
                eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
                epsfType = (EpsfCategory) bundle.getSerializable("itdfType");
                // Header and approved amount come from the passed item, while the declared and
                // submitted totals come later from the fetch response.
                canEdit = epsfType.getCanEdit();
                sectionId = eightyCItem.getSection_id();
                componentId = eightyCItem.getColu_slno();
                helpText = eightyCItem.getHelptext();
                footerNotes = eightyCItem.getFooter_notes();
                txtHeader.setText(eightyCItem.getCol_description());
                getActivity().setTitle(eightyCItem.getCol_description());
                txtApproved.setText(eightyCItem.getEpsf_appr_amount());
                txtRemarks.setText(eightyCItem.getEpsf_remarks());
            }
            // View mode is applied here and again in loadViewContent, because the loaded data can
            // re-enable the interest field.
            if (canEdit.equalsIgnoreCase("N")) {
                enableViewMode();
            }
            String username = mySession.getLoggedInUser();
            // With no network, only the message is shown. The fetch is not retried, and the form
            // container stays as the layout sets it.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            } else if (username != null) {
                interestOnHousePropertyDetails(view);
            }
            // The help icon pushes CategoryInfoFragment on top of the whole activity content with
            // the texts of this item. Because it is added, not replaced, this form stays
            // underneath.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new CategoryInfoFragment();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("footerNotes", footerNotes);
                    bundle.putString("helpText", helpText);
                    fragment.setArguments(bundle);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // addToBackStack lets the back key remove the help screen and return to this
                    // form.
                    transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            });
        } catch (Exception e) {
        }

        // These listeners are set outside the try block, so they are attached even when reading
        // the arguments fails.
        etLoanSanctionedDate.setOnClickListener(this);
        // The radio listener is attached before the fetch response can arrive, because Volley
        // delivers on the main thread after onCreateView has returned. The setChecked calls in
        // loadViewContent therefore fire it too when the check changes.
        holdingPropertyChecked(view);
        View submit = view.findViewById(R.id.btnSubmit);
        submit.setOnClickListener(this);
        View cancel = view.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Turns the form read-only. The fields are disabled and drawn without a border, the radio
     * buttons stop taking clicks, and the bar holding submit and cancel is removed from the
     * layout.
     */
    private void enableViewMode() {
        etLoanSanctionedDate.setEnabled(false);
        etHousingLoanAvailed.setEnabled(false);
        etValueOfResidential.setEnabled(false);
        etInterestOnProperty.setEnabled(false);

        etLoanSanctionedDate.setBackground(null);
        etHousingLoanAvailed.setBackground(null);
        etValueOfResidential.setBackground(null);
        etInterestOnProperty.setBackground(null);

        // The radio group listener stays attached, but no click can reach it while the buttons are
        // not clickable.
        rbHoldingYes.setClickable(false);
        rbHoldingNo.setClickable(false);

        layout_bottom_interest_house_property.setVisibility(View.GONE);

    }

    private void holdingPropertyChecked(View view) {
        // Keeps holdingProperty and the interest field in step with the choice. "No" makes the
        // field editable with a border, and "yes" disables it and removes its border.
        rblAreYouHolding.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any id other than the "no" button, including a cleared group, is handled as
                // "yes".
                if (checkedId == R.id.rbHoldingNo) {
                    holdingProperty = "no";
                    etInterestOnProperty.setBackground(getActivity().getResources().getDrawable(R.drawable.edittext_border));
                    etInterestOnProperty.setEnabled(true);
                } else {
                    holdingProperty = "yes";
                    etInterestOnProperty.setBackground(null);
                    etInterestOnProperty.setEnabled(false);
                }
            }
        });
    }


    /**
     * Fields are checked in screen order and only the first empty one is flagged and alerted. A
     * red border set here is removed at the next check once the field is filled.
     */
    private boolean validateFields() {
        // All borders are reset first, so only the field flagged in this call shows red. The
        // interest field is reset only when enabled, so a disabled one keeps no border.
        boolean flag = false;
        etLoanSanctionedDate.setBackgroundResource(R.drawable.edittext_border);
        etHousingLoanAvailed.setBackgroundResource(R.drawable.edittext_border);
        etValueOfResidential.setBackgroundResource(R.drawable.edittext_border);
        if (etInterestOnProperty.isEnabled()) {
            etInterestOnProperty.setBackgroundResource(R.drawable.edittext_border);
        }
        if (etLoanSanctionedDate.getText().toString().isEmpty()) {
            etLoanSanctionedDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please select sanctioned date");
        } else if (etHousingLoanAvailed.getText().toString().isEmpty()) {
            etHousingLoanAvailed.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter housing loan availed");
        } else if (etValueOfResidential.getText().toString().isEmpty()) {
            etValueOfResidential.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter value of residential house property");
        } else if (etInterestOnProperty.getText().toString().isEmpty() && holdingProperty.equalsIgnoreCase("no")) {
            etInterestOnProperty.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter interest on house property");
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Assumes the activity menu defines both items. If findItem returns null, this throws.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        // Closes a loader still open from a running request, so it does not stay on screen after
        // the view is gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    private void interestOnHousePropertyDetails(final View view) {
        // The main container is made visible only on a successful response, including one whose
        // status is an exception code.
        final LinearLayout mainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        final MySession mySession = new MySession(getActivity().getApplicationContext());
        // Session values are read once here and captured by getParams, so the request sends what
        // the session held when it was built.
        final String user_payroll_id = mySession.getUserName();
        final String unique_id = mySession.getUniqueId();
        final String password = mySession.getPassword();
        final String IPaddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());
        // paramN is the SHA-2 hash that GeneralFunctions.getSha2Hash gives for the decrypted
        // unique id.
        final String params_n = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
        final StringRequest request = new StringRequest(Request.Method.POST, "https://m.hrportal.example/index.php/api/EpsfApp/get_all_subform_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The auth status is lowercased before matching. Any value other than the
                    // three cases only hides the loader.
                    switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String resp = GeneralFunctions.getResponseStatus(response);
                            // A status found in Config.EXCEPTTIONS opens the exception screen
                            // instead of filling the form. The container is still made visible
                            // below.
                            if (Config.EXCEPTTIONS.contains(resp)) {
                                GeneralFunctions.showException(view, resp.toUpperCase(), getActivity());
                            } else {
                                JSONObject object = new JSONObject(response);
                                // Any missing key throws a JSONException here. The empty catch
                                // below then skips the rest, so the container stays hidden.
                                txtDeclared.setText(object.getString("decl_total_value"));
                                txtSubmitted.setText(object.getString("sub_total_value"));
                                JSONArray result = object.getJSONArray("result");
                                JSONArray calendarStartEndDateArray = object.getJSONArray("calender_date");
                                medicalInsuranceArrayList = MedicalInsurance.fromJson(result);
                                calendarStartEndDatesArrayList = CalendarStartEndDates.fromJson(calendarStartEndDateArray);
                                // Labels and values are applied only when the result list has
                                // entries. Otherwise the layout texts stay.
                                if (medicalInsuranceArrayList.size() > 0) {
                                    loadViewContent(medicalInsuranceArrayList);
                                }
                                // With no calendar entries, the bounds keep their "0" defaults and
                                // the picker is not limited.
                                if (calendarStartEndDatesArrayList.size() > 0) {
                                    splittingDatesFunction(calendarStartEndDatesArrayList);
                                }
                            }
                            mainContainer.setVisibility(View.VISIBLE);
                            break;
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            String message = GeneralFunctions.getResponseStatus(response);
                            GeneralFunctions.showAlert(getActivity(), message);
                            break;
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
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
                GeneralFunctions.hideLoader(progressDialog);
                try {
                    // networkResponse is null when no response arrived, for example on a timeout.
                    // That case is reported with the no-internet message.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 so it can be checked with the same status
                    // helpers as a normal response.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    GeneralFunctions.hideLoader(progressDialog);
                    String tValue = GeneralFunctions.isAuthenticated(responseBody);
                    // A "failed" body is treated as an invalid user and ends the handling, so the
                    // exception-status check below cannot open a second screen.
                    if (tValue.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    // Any other error status that is not an exception code is dropped without a
                    // message.
                    String resp = GeneralFunctions.getResponseStatus(responseBody);
                    if (Config.EXCEPTTIONS.contains(resp)) {
                        GeneralFunctions.showException(view, resp.toUpperCase(), getActivity());
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // The server is told which sub-form to return through section_id and component_id.
                // The other entries are session and device values and fixed strings sent as they
                // are.
                Map<String, String> msParams = new HashMap<>();
                msParams.put("userid", unique_id);
                msParams.put("username", user_payroll_id);
                msParams.put("passwd", password);
                msParams.put("param1", IPaddress);
                msParams.put("param2", deviceId);
                msParams.put("param3", "5");
                msParams.put("paramN", params_n);
                msParams.put("version", "5");
                msParams.put("section_id", sectionId);
                msParams.put("component_id", componentId);
                msParams.put("platform", "ANDROID");
                return msParams;
            }
        };
        // A 30 second timeout with zero retries means a single attempt. A timeout reaches
        // onErrorResponse with no networkResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        // The loader is shown after queueing. Each listener path hides it again.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    private void loadViewContent(ArrayList<MedicalInsurance> medicalInsuranceList) {
        // Each entry is matched by its colu_desc key to one label and field. Unknown keys are
        // ignored, and a later entry with the same key overwrites an earlier one.
        for (int i = 0; i < medicalInsuranceList.size(); i++) {
            if (medicalInsuranceList.get(i).getColu_desc().equalsIgnoreCase("heading")) {
                txtFormTitle.setText(medicalInsuranceList.get(i).getCol_description());
            }
            if (medicalInsuranceList.get(i).getColu_desc().equalsIgnoreCase("loan_sanction_date")) {
                txtLoanSanctionedDate.setText(medicalInsuranceList.get(i).getCol_description());
                // A stored date in yyyy-MM-dd is shown as dd/MM/yyyy, for example 2021-04-01 as
                // 01/04/2021. A null or empty value leaves the field blank.
                if (medicalInsuranceList.get(i).getValue() != null && !medicalInsuranceList.get(i).getValue().isEmpty()) {
                    String finalDate = GeneralFunctions.getDateString("yyyy-MM-dd", "dd/MM/yyyy", medicalInsuranceList.get(i).getValue());
                    etLoanSanctionedDate.setText(finalDate);
                }
            }
            if (medicalInsuranceList.get(i).getColu_desc().equalsIgnoreCase("hload_availe_amt")) {
                txtHousingLoanAvailed.setText(medicalInsuranceList.get(i).getCol_description());
                etHousingLoanAvailed.setText(medicalInsuranceList.get(i).getValue());
            }
            if (medicalInsuranceList.get(i).getColu_desc().equalsIgnoreCase("res_prop_val")) {
                txtValueOfResidential.setText(medicalInsuranceList.get(i).getCol_description());
                etValueOfResidential.setText(medicalInsuranceList.get(i).getValue());
            }
            if (medicalInsuranceList.get(i).getColu_desc().equalsIgnoreCase("res_prop_hold")) {
                txtAreYouHolding.setText(medicalInsuranceList.get(i).getCol_description());
                // Any value other than "no" selects "yes". A null value here throws, and the
                // exception reaches the response handler's empty catch, so the remaining entries
                // are not applied.
                if (medicalInsuranceList.get(i).getValue().equalsIgnoreCase("no")) {
                    rbHoldingNo.setChecked(true);
                    holdingProperty = "no";
                    // No border is set in this branch. When the check changes, the radio listener
                    // supplies it.
                    etInterestOnProperty.setEnabled(true);
                } else {
                    rbHoldingYes.setChecked(true);
                    holdingProperty = "yes";
                    etInterestOnProperty.setBackground(null);
                    etInterestOnProperty.setEnabled(false);
                }
            }
            if (medicalInsuranceList.get(i).getColu_desc().equalsIgnoreCase("int_hou_prop")) {
                txtInterestOnProperty.setText(medicalInsuranceList.get(i).getCol_description());
                etInterestOnProperty.setText(medicalInsuranceList.get(i).getValue());
            }
        }
        // Applied last because the holding branch and the radio listener can re-enable the
        // interest field during the loop.
        if (canEdit.equalsIgnoreCase("N")) {
            enableViewMode();
        }
    }

    /**
     * Every entry with a ten-character date overwrites the bounds, so the last valid start and end
     * win. For example, "2021-04-01" gives year "2021", month "3" (April, zero-based) and day
     * "01".
     */
    private void splittingDatesFunction(ArrayList<CalendarStartEndDates> calendarStartEndDateList) {
        for (int i = 0; i < calendarStartEndDateList.size(); i++) {
            try {
                if (calendarStartEndDateList.get(i).getStart_date() != null && !calendarStartEndDateList.get(i).getStart_date().isEmpty()) {
                    String startDate = calendarStartEndDateList.get(i).getStart_date();
                    // A value of any other length is skipped and leaves the previous bound in
                    // place.
                    if (startDate.length() == 10) {
                        String dateArray[], syear, smonth, sdate;
                        dateArray = startDate.split("-");
                        syear = dateArray[0];
                        // The month is parsed and reduced by one for Calendar, so "12" becomes
                        // "11". A non-numeric month throws before any field is set. The catch
                        // below then also skips this entry's end date.
                        smonth = dateArray[1]; smonth = String.valueOf((Integer.parseInt(smonth))-1);
                        sdate = dateArray[2];
                        startYear = syear;
                        startMonth = smonth;
                        startDay = sdate;
                    }
                }
                // The end date is handled on its own, so an entry can set one bound and not the
                // other.
                if (calendarStartEndDateList.get(i).getEnd_date() != null && !calendarStartEndDateList.get(i).getEnd_date().isEmpty()) {
                    String endDate = calendarStartEndDateList.get(i).getEnd_date();
                    if (endDate.length() == 10) {
                        String dateArray[], eyear, emonth, edate;
                        dateArray = endDate.split("-");
                        eyear = dateArray[0];
                        emonth = dateArray[1]; emonth = String.valueOf((Integer.parseInt(emonth))-1);
                        edate = dateArray[2];
                        endYear = eyear;
                        endMonth = emonth;
                        endDay = edate;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.etLoanSanctionedDate:
                DatePickerDialog datePickerDialog;
                // The picker always opens on today's date, whatever the field holds.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // Only the date fields are set, so the bounds keep the current time of day. With
                // no server dates the "0" defaults stay, and that bound is not applied below.
                final Calendar startCalendar = Calendar.getInstance();
                startCalendar.set(Calendar.YEAR, Integer.parseInt(startYear));
                startCalendar.set(Calendar.MONTH, Integer.parseInt(startMonth));
                startCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDay));

                final Calendar endCalendar = Calendar.getInstance();
                endCalendar.set(Calendar.YEAR, Integer.parseInt(endYear));
                endCalendar.set(Calendar.MONTH, Integer.parseInt(endMonth));
                endCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endDay));

                // Only the themed dialog on API 21 and above differs. Both branches write the same
                // unpadded text.
                if (Build.VERSION.SDK_INT >= 21) {
                    datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The picked date is written as day/month/year without zero padding.
                            // For example, 5 March 2021 arrives as monthOfYear 2 and is shown as
                            // 5/3/2021.
                            etLoanSanctionedDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        }
                    }, year, month, day);
                } else {
                    // Below API 21 this check is false, so the unthemed dialog in the else branch
                    // is the one built.
                    if (Build.VERSION.SDK_INT >= 21) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                etLoanSanctionedDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, year, month, day);
                    } else {
                        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                etLoanSanctionedDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, year, month, day);
                    }
                }
                // Each bound is applied only when its year is not the "0" default, so the server
                // can limit the picker on one side only.
                datePickerDialog.setTitle("Select loan sanctioned date");
                if (!startYear.equals("0")) {
                    datePickerDialog.getDatePicker().setMinDate(startCalendar.getTimeInMillis());
                }
                if (!endYear.equals("0")) {
                    datePickerDialog.getDatePicker().setMaxDate(endCalendar.getTimeInMillis());
                }
                datePickerDialog.show();
                break;
            case R.id.btnSubmit:
                GeneralFunctions.hideKeyboard(getActivity());
                // Nothing is sent until every field passes and the user confirms with yes.
                // Choosing no just closes the dialog.
                if (validateFields()) {
                    AlertDialog.Builder dialog;
                    if (Build.VERSION.SDK_INT >= 21) {
                        dialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                    } else {
                        dialog = new AlertDialog.Builder(getActivity());
                    }
                    dialog.setIcon(R.drawable.ic_checkbox_checked)
                            .setTitle(getString(R.string.confirmation))
                            .setMessage(getString(R.string.are_you_want_to_submit))
                            .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The network is checked again at confirmation time, since it
                                    // may have changed while the dialog was open.
                                    if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    } else {
                                        submitInterestOnHousePropertyDetails(view);
                                    }
                                }
                            }).setNegativeButton(getString(R.string.radio_no), null)
                            .show();
                }
                break;
            // Cancel leaves the form through the normal back handling without sending anything.
            case R.id.btnCancel:
                GeneralFunctions.hideKeyboard(getActivity());
                getActivity().onBackPressed();
                break;
        }
    }

    private void submitInterestOnHousePropertyDetails(final View view) {
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {
            // The displayed date is converted by GeneralFunctions.getDbDate before sending. If
            // that throws, the empty catch means no request is queued and no loader is shown.
            final String loan_sanction_date = GeneralFunctions.getDbDate(etLoanSanctionedDate.getText().toString().trim());

            final StringRequest request = new StringRequest(Request.Method.POST, SAVE_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The loader is hidden before the status is read, so a status
                                // outside the three cases leaves no loader and shows no message.
                                GeneralFunctions.hideLoader(progressDialog);
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        String status = GeneralFunctions.getResponseStatus(response);
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                        } else {
                                            // On success, the server status text is shown as a
                                            // toast and the form is closed. A status from
                                            // Config.EXCEPTTIONS keeps the form open behind the
                                            // exception screen.
                                            Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                                            getActivity().onBackPressed();
                                        }
                                        break;
                                    case "failed":
                                        // Repeats the earlier hide. The loader is already gone by
                                        // this point.
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String message = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), message);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    GeneralFunctions.hideLoader(progressDialog);
                    try {
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        GeneralFunctions.hideLoader(progressDialog);
                        String tValue = GeneralFunctions.isAuthenticated(responseBody);
                        if (tValue.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String resp = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(resp)) {
                            GeneralFunctions.showException(view, resp.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> msParams = new HashMap<>();
                    // The session is read inside getParams, so this request sends the session
                    // values current at send time, not those at the click.
                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    String params_n = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
                    msParams.put("userid", mySession.getUniqueId());
                    msParams.put("username", mySession.getUserName());
                    msParams.put("passwd", mySession.getPassword());
                    // The save request sends the password expiry date and omits the device and
                    // platform values that the fetch sends.
                    msParams.put("expirydate", mySession.getPasswordExpiryDate());
                    msParams.put("paramN", params_n);
                    msParams.put("version", "5");
                    msParams.put("section_id", sectionId);
                    msParams.put("component_id", componentId);

                    msParams.put("loan_sanction_date", loan_sanction_date);
                    msParams.put("hload_availe_amt", etHousingLoanAvailed.getText().toString().trim());
                    // The holding answer is sent as the lowercase "yes" or "no" kept in
                    // holdingProperty. The interest amount is sent even when its field is
                    // disabled.
                    msParams.put("res_prop_hold", holdingProperty);
                    msParams.put("int_hou_prop", etInterestOnProperty.getText().toString().trim());
                    msParams.put("res_prop_val", etValueOfResidential.getText().toString().trim());
                    return msParams;
                }
            };
            // Like the fetch, the save gets a single 30 second attempt with no retries, so a slow
            // save reaches the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // The loader is shown after queueing, and every listener path closes it.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }
}
