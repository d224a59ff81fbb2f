/*
 * Shows a form for adding or editing one accrued NSC entry: certificate number, purchase date,
 * amount invested and accrued interest. onCreateView reads the fragment arguments, fills the
 * fields when an existing entry is passed, and calls loadAccruedNSCLabels to set the field labels
 * and the allowed purchase-date range. Submitting runs validateFields, stores the converted date
 * in dateString and asks for confirmation. saveAccruedNSCMember then posts the form with the
 * session credentials through Volley and goes back on success. dateString must be set before the
 * request's getParams runs, because getParams reads that field rather than the date box.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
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
import com.ixrano.mpowerhr.objects.CalendarStartEndDates;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.MedicalInsuranceLabels;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.TutionFee;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MyEpsf80cAccruedNSCAddFragment extends Fragment implements View.OnClickListener {
    /**
     * Endpoint for the save POST. It is static, so every instance of this fragment shares it.
     */
    private static String SAVE_SERVICE_URL = "https://m.hrapp.example/index.php/api/EpsfApp/save_all_subform_details";
    /**
     * The same reference is passed to showLoader when the request is queued and to hideLoader in
     * every response and error path.
     */
    private ProgressDialog progressDialog = null;

    private EditText etCertificateNo, etDateOfPurchase, etAmountInvestedNSC, etAccruedInterest;

    /**
     * Record id sent as the "id" parameter. It stays empty when the form is opened to add a new
     * entry and is taken from the passed item when editing.
     */
    private String NSCFormId = "";
    /**
     * Set from eightyCItem in onCreateView; the request itself reads the section and component ids
     * straight from eightyCItem.
     */
    private String sectionId = "", componentId = "";
    private EightyCItem eightyCItem;
    private EpsfCategory epsfType = null;
    private TutionFee accruedNsc;
    private LinearLayout layout_bottom_accruedNSC;
    private TextView txtHeader, txtCertificateNo, txtDateOfPurchase, txtAmountInvestedNSC,
            txtAccruedInterest;
    /**
     * Purchase date in the format returned by GeneralFunctions.getDbDate. It is filled on submit
     * after validation and read by getParams, so it is empty until then.
     */
    private String dateString = "";
    /**
     * Replaced by the category's value from the arguments; only "N", in any case, switches the
     * form to read-only.
     */
    private String canEdit = "Y";

    /**
     * Bounds of the selectable purchase date, kept as strings for Integer.parseInt in onClick. "0"
     * in the year means no bound was loaded, and the months are zero-based to match
     * Calendar.MONTH.
     */
    private String startYear = "0";
    private String startMonth = "0";
    private String startDay = "0";
    private String endYear = "0";
    private String endMonth = "0";
    private String endDay = "0";

    /**
     * Empty by default and replaced by the lists passed in the arguments, so loadAccruedNSCLabels
     * still gets a list when a key is absent.
     */
    private ArrayList<MedicalInsuranceLabels> medicalInsuranceLabelsArrayList = new ArrayList<>();
    private ArrayList<CalendarStartEndDates> calendarStartEndDatesArrayList = new ArrayList<>();

    /**
     * Makes the form read-only: hides the bottom layout, disables the four inputs and removes
     * their backgrounds so the values no longer show input borders.
     */
    private void enableViewMode() {
        layout_bottom_accruedNSC.setVisibility(View.GONE);
        etCertificateNo.setEnabled(false); etDateOfPurchase.setEnabled(false);
        etAmountInvestedNSC.setEnabled(false); etAccruedInterest.setEnabled(false);
        etCertificateNo.setBackground(null); etDateOfPurchase.setBackground(null);
        etAmountInvestedNSC.setBackground(null); etAccruedInterest.setBackground(null);
    }

    /**
     * Only the first label entry is used. Every calendar entry is read in turn, so a later valid
     * start or end date overwrites an earlier one and the last valid one wins. A date counts only
     * when it is non-empty and exactly 10 characters long.
     */
    private void loadAccruedNSCLabels(ArrayList<MedicalInsuranceLabels> mediclaiminsurance, ArrayList<CalendarStartEndDates> calendarStartEndDates) {
        if (mediclaiminsurance.size() > 0) {
            txtCertificateNo.setText(mediclaiminsurance.get(0).getCertificate_no());
            txtDateOfPurchase.setText(mediclaiminsurance.get(0).getDate_of_purchase());
            txtAmountInvestedNSC.setText(mediclaiminsurance.get(0).getAmount_inves());
            txtAccruedInterest.setText(mediclaiminsurance.get(0).getAccur_intere());
        }
        if (calendarStartEndDates.size() > 0) {
            for (int i = 0; i < calendarStartEndDates.size(); i++) {
                try {
                    if(calendarStartEndDates.get(i).getStart_date() != null && !calendarStartEndDates.get(i).getStart_date().isEmpty()) {
                        String startDate = calendarStartEndDates.get(i).getStart_date();
                        // Only the ten-character year-month-day form is accepted. Any other length
                        // leaves the previous bound unchanged, so its year can remain "0".
                        if (startDate.length() == 10) {
                            String[] startDateArray = startDate.split("-");
                            String startYear = startDateArray[0];
                            String startMonth = startDateArray[1];
                            String startDay = startDateArray[2];
                            this.startYear = startYear;
                            // Calendar months start at zero, so a middle part of "04" is parsed to
                            // 4 and stored as "3".
                            this.startMonth = String.valueOf(Integer.parseInt(startMonth) - 1);
                            this.startDay = startDay;
                        }
                    }
                    if(calendarStartEndDates.get(i).getEnd_date() != null && !calendarStartEndDates.get(i).getEnd_date().isEmpty()) {
                        String endDate = calendarStartEndDates.get(i).getEnd_date();
                        if (endDate.length() == 10) {
                            String[] endDateArray = endDate.split("-");
                            String endYear = endDateArray[0];
                            String endMonth = endDateArray[1];
                            String endDay = endDateArray[2];
                            this.endYear = endYear;
                            this.endMonth = String.valueOf(Integer.parseInt(endMonth) - 1);
                            this.endDay = endDay;
                        }
                    }
                } catch (Exception ignored) {}
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the host to call onPrepareOptionsMenu on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myepsf_80c_accrued_nsc_add, container, false);
        try {
            getActivity().setTitle(getString(R.string.nsc_form));
            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);

            etCertificateNo = view.findViewById(R.id.etCertificateNo);
            etDateOfPurchase = view.findViewById(R.id.etDateOfPurchase);
            etAmountInvestedNSC = view.findViewById(R.id.etAmountInvestedNSC);
            etDateOfPurchase = view.findViewById(R.id.etDateOfPurchase);
            etAccruedInterest = view.findViewById(R.id.etAccruedInterest);
            // The date box opens a picker through the etDateOfPurchase case in onClick.
            etDateOfPurchase.setOnClickListener(this);

            txtHeader = view.findViewById(R.id.txtHeader);
            txtCertificateNo = view.findViewById(R.id.txtCertificateNo);
            txtDateOfPurchase = view.findViewById(R.id.txtDateOfPurchase);
            txtAmountInvestedNSC = view.findViewById(R.id.txtAmountInvestedNSC);
            txtAccruedInterest = view.findViewById(R.id.txtAccruedInterest);
            layout_bottom_accruedNSC = view.findViewById(R.id.layout_bottom_accruedNSC);

            txtHeader.setText(getString(R.string.nsc_form));

            //Get arguments
            Bundle bundle = getArguments();
            // Whether an "AccruedItem" argument is present decides between editing an existing
            // entry and adding a new one. Both branches read the same category, item and list
            // arguments.
            if (bundle != null && bundle.containsKey("AccruedItem")) {
                eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
                epsfType = (EpsfCategory) bundle.getSerializable("itdfType");
                canEdit = epsfType.getCanEdit();
                sectionId = eightyCItem.getSection_id();
                componentId = eightyCItem.getColu_slno();
                medicalInsuranceLabelsArrayList = (ArrayList<MedicalInsuranceLabels>) bundle.getSerializable("AccruedNSCLabels");
                calendarStartEndDatesArrayList = (ArrayList<CalendarStartEndDates>) bundle.getSerializable("CalendarStartEndDateList");
                // The existing entry; its id goes into NSCFormId, so the save targets that record.
                accruedNsc = (TutionFee) bundle.getSerializable("AccruedItem");

                NSCFormId = accruedNsc.getId();
                etCertificateNo.setText(accruedNsc.getCertificate_no());
                if (accruedNsc.getDate_of_purchase() != null && !accruedNsc.getDate_of_purchase().isEmpty()) {
                    // The stored yyyy-MM-dd value is shown as dd/MM/yyyy, the same order the date
                    // picker writes.
                    String dt = GeneralFunctions.getDateString("yyyy-MM-dd","dd/MM/yyyy", accruedNsc.getDate_of_purchase());
                    etDateOfPurchase.setText(dt);
                }
                etAmountInvestedNSC.setText(accruedNsc.getAmount_inves());
                etAccruedInterest.setText(accruedNsc.getAccur_intere());
            } else {
                eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
                epsfType = (EpsfCategory) bundle.getSerializable("itdfType");
                canEdit = epsfType.getCanEdit();
                sectionId = eightyCItem.getSection_id();
                componentId = eightyCItem.getColu_slno();
                medicalInsuranceLabelsArrayList = (ArrayList<MedicalInsuranceLabels>) bundle.getSerializable("AccruedNSCLabels");
                calendarStartEndDatesArrayList = (ArrayList<CalendarStartEndDates>) bundle.getSerializable("CalendarStartEndDateList");
            }

            // Checked after the arguments are read, because canEdit comes from the passed
            // category.
            if (canEdit.equalsIgnoreCase("N")) {
                enableViewMode();
            }
            // Runs after the argument lists replace the empty defaults, so the labels and date
            // range come from the caller.
            loadAccruedNSCLabels(medicalInsuranceLabelsArrayList, calendarStartEndDatesArrayList);

        } catch (Exception e) {
        }
        // Reached even when the setup above throws, because that exception is swallowed, so the
        // inflated view is always returned.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Builds a POST StringRequest with a response listener, an error listener and a getParams
     * override, queues it through VolleySingleton, and then shows the loader. The view is only
     * used to anchor the exception notices.
     */
    private void saveAccruedNSCMember(final View view) {

        try {
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    SAVE_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // isAuthenticated returns a status word that picks the branch. A value
                        // other than the three cases matches nothing, so only the loader is
                        // hidden.
                        String authStatus = GeneralFunctions.isAuthenticated(response);
                        switch (authStatus.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String messageStr = GeneralFunctions.getResponseStatus(response);
                                // Messages listed in Config.EXCEPTTIONS are shown as upper-cased
                                // exception codes and keep the user on the form. Any other message
                                // is toasted and the fragment is left.
                                if (Config.EXCEPTTIONS.contains(messageStr)) {
                                    GeneralFunctions.showException(view, messageStr.toUpperCase(), getActivity());
                                } else {
                                    Toast.makeText(getActivity(), messageStr, Toast.LENGTH_SHORT).show();
                                    //Move back
                                    getActivity().onBackPressed();
                                }
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String status = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), status);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }
                    } catch (Exception ignored) {}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // No networkResponse means no HTTP reply arrived at all, for example on a
                        // timeout or with no connection, so the no-internet notice is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 text so the same status helpers used
                        // for successful responses can parse it.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        String status = GeneralFunctions.isAuthenticated(responseBody);
                        // A "failed" status in an error body is reported as an invalid user. The
                        // message check below is then skipped, so two notices cannot appear.
                        if (status.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        // Any other error body only produces a notice when its message is in
                        // Config.EXCEPTTIONS; otherwise the error ends silently once the loader is
                        // hidden.
                        String messageStr = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(messageStr)) {
                            GeneralFunctions.showException(view, messageStr.toUpperCase(), getActivity());
                        }
                    } catch (Exception ignored) {}
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    String uId = session.getUniqueId();
                    String uName = session.getUserName();
                    String pwd = session.getPassword();
                    String ver = "5";
                    // paramN is the SHA-2 hash of the result of aes_decrypt applied to the stored
                    // unique id, and is sent along with the raw session values.
                    String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(uId));


                    params.put("userid", uId);
                    params.put("username", uName);
                    params.put("passwd", pwd);
                    params.put("paramN", paramN);
                    params.put("version", ver);

                    params.put("section_id", eightyCItem.getSection_id());
                    params.put("component_id", eightyCItem.getColu_slno());
                    // Empty for a new entry and the existing record's id when editing.
                    params.put("id", NSCFormId);
                    params.put("certificate_no", etCertificateNo.getText().toString().trim());
                    params.put("accur_intere", etAccruedInterest.getText().toString().trim());
                    params.put("amount_inves", etAmountInvestedNSC.getText().toString().trim());
                    // The converted dateString is sent, not the dd/MM/yyyy text shown in the box.
                    params.put("date_of_purchase", dateString);

                    return params;
                }
            };

            // 30000 ms timeout and zero retries, so the POST is sent at most once by Volley.
            myReq.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            //add to the request queue
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(myReq);
            // Shown after queueing; each response and error path hides it again.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ignored) { }
    }

    /**
     * Fields are checked top to bottom, and checking stops at the first empty one. Only that field
     * gets the red border; borders from earlier attempts are set back to grey first.
     */
    private boolean validateFields() {
        boolean valid = false;
        etCertificateNo.setBackgroundResource(R.drawable.grey_border);
        etDateOfPurchase.setBackgroundResource(R.drawable.grey_border);
        etAmountInvestedNSC.setBackgroundResource(R.drawable.grey_border);
        etAccruedInterest.setBackgroundResource(R.drawable.grey_border);
        // Input is trimmed first, so a field holding only spaces counts as empty.
        if (etCertificateNo.getText().toString().trim().isEmpty()) {
            etCertificateNo.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter certificate number");
        } else if (etDateOfPurchase.getText().toString().trim().isEmpty()) {
            etDateOfPurchase.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please select date of purchase");
        } else if(etAmountInvestedNSC.getText().toString().trim().isEmpty()) {
            etAmountInvestedNSC.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter amount invested");
        } else if(etAccruedInterest.getText().toString().trim().isEmpty()) {
            etAccruedInterest.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter accrued interest");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Routes the submit, cancel and date-box clicks. The calendars below are built on every click,
     * before the switch, because only the date picker uses them.
     */
    @Override
    public void onClick(final View view) {
        // Today's date is the picker's initial selection.
        Calendar cal = Calendar.getInstance();
        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        int mDay = cal.get(Calendar.DAY_OF_MONTH);

        // Only year, month and day are set, so this bound keeps the current time of day. With the
        // default "0" values it is still built but never applied.
        Calendar startDateCal = Calendar.getInstance();
        startDateCal.set(Calendar.YEAR, Integer.parseInt(startYear));
        startDateCal.set(Calendar.MONTH, Integer.parseInt(startMonth));
        startDateCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDay));

        Calendar endDateCal = Calendar.getInstance();
        endDateCal.set(Calendar.YEAR, Integer.parseInt(endYear));
        endDateCal.set(Calendar.MONTH, Integer.parseInt(endMonth));
        endDateCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endDay));

        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    GeneralFunctions.hideKeyboard(getActivity());
                    if (validateFields()) {
                        AlertDialog.Builder alertBuilder;
                        // Converted before the dialog opens, so the value is ready when getParams
                        // runs after the user confirms.
                        dateString = GeneralFunctions.getDbDate(etDateOfPurchase.getText().toString().trim());
                        // From Lollipop on, the dialog uses MyDialogTheme; older versions use the
                        // default theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alertBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            alertBuilder = new AlertDialog.Builder(getActivity());
                        }

                        alertBuilder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Checked at confirmation time, so the request is only
                                        // queued when a network is available.
                                        if (GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            saveAccruedNSCMember(view);
                                        } else {
                                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                        }
                                    }

                                })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();
                    }
                    break;
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;
                case R.id.etDateOfPurchase:
                    DatePickerDialog datePickerDialog;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // Picker months are zero-based, hence the +1. Day and month are
                                // not zero-padded, so day 5 with month index 2 gives "5/3/"
                                // followed by the year.
                                etDateOfPurchase.setText(day + "/" + (month + 1) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                etDateOfPurchase.setText(day + "/" + (month + 1) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                    } else {
                        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                etDateOfPurchase.setText(day + "/" + (month + 1) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                    }
                    // The picker keeps today's date as its starting value even when that date lies
                    // outside the bounds set below.
                    datePickerDialog.setTitle("Select date of purchase");
                    // The selectable purchase dates are limited to the range taken from the
                    // calendar list. If no range was loaded, those fields are still "0" and that
                    // bound is not applied.
                    if (!startYear.equals("0")) {
                        datePickerDialog.getDatePicker().setMinDate(startDateCal.getTimeInMillis());
                    }
                    if (!endYear.equals("0")) {
                        datePickerDialog.getDatePicker().setMaxDate(endDateCal.getTimeInMillis());
                    }
                    datePickerDialog.show();
                    break;
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // On this screen the dashboard item is hidden and the help item is shown.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }
}
