/*
 * Provides the form for adding or editing one mutual fund entry under an 80C item. onCreateView
 * reads the item, its category, the field labels and the allowed date range from the fragment
 * arguments. When an existing entry is passed, it fills the fields with it, and it makes the form
 * read-only when the category forbids edits. loadMutualFundLabels stores the date range in the
 * start and end fields, and onClick later uses them to bound the date picker. Submit validates the
 * form, stores the database-form date in dateString and asks for confirmation, and then
 * saveMutualFundDetails posts the form with the session credentials through Volley.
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

/**
 * Acts as its own click listener, so the submit button, the cancel button and the date field all
 * reach the one onClick, which switches on the view id.
 */
public class MyEpsf80CMutualFundAddFragment extends Fragment implements View.OnClickListener {

    public EditText etNameOfInvestment, etDateOfInvestment, etAmountInvested;
    public TextView txtHeader, txtNameOfInvestment, txtDateOfInvestment, txtAmountInvested, txtMutualPaymentStatus;
    public RadioGroup rgMutualFund;
    public RadioButton rbMutualPaid, rbMutualPending;
    public LinearLayout layout_bottom_mutual;

    public ProgressDialog progressDialog = null;
    /**
     * Static, so every instance of the fragment posts its save request to this same endpoint.
     */
    public static String SAVE_SERVICE_URL = "https://m.hrportal.example/index.php/api/EpsfApp/save_all_subform_details";
    /**
     * Stays empty when adding a new entry; when editing, it takes the id of the passed TutionFee,
     * and saveMutualFundDetails sends it as the id parameter.
     */
    public String MutualFundFormId = "";
    /**
     * "0" means paid and "1" means pending; the same coding is read from the entry's data_group
     * and sent back as data_group.
     */
    public String paymentStatus = "0";
    /**
     * Set only on submit, after validation passes, and read later by getParams when the request
     * body is built.
     */
    public String dateString = "";
    public String sectionId = "", componentId = "";
    public TutionFee mutualFund;
    public EightyCItem eightyCItem;
    public EpsfCategory epsfType = null;
    /**
     * Defaults to editable; a value of "N", in any letter case, from the category switches the
     * form to view mode.
     */
    public String canEdit = "Y";
    /**
     * Date bounds for the picker, kept as strings, with the month zero-based to match Calendar; a
     * year of "0" means no bound was parsed, and onClick then skips that limit.
     */
    public String startYear = "0", startMonth = "0", startDay = "0";
    public String endYear = "0", endMonth = "0", endDay = "0";

    /**
     * Both lists start empty and are replaced by the lists passed in the arguments.
     */
    public ArrayList<MedicalInsuranceLabels> medicalInsuranceLabelsArrayList = new ArrayList<>();
    public ArrayList<CalendarStartEndDates> calendarStartEndDatesArrayList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; the full-size layout params are set after
        // the fields are filled.
        View v = inflater.inflate(R.layout.fragment_myepsf_80c_mutualfund_add, container, false);
        try {
            getActivity().setTitle(getString(R.string.mutual_fund_form));

            v.findViewById(R.id.btnSubmit).setOnClickListener(this);
            v.findViewById(R.id.btnCancel).setOnClickListener(this);
            etNameOfInvestment = (EditText) v.findViewById(R.id.etNameOfInvestment);
            etDateOfInvestment = (EditText) v.findViewById(R.id.etDateOfInvestment);
            etAmountInvested = (EditText) v.findViewById(R.id.etAmountInvested);
            etDateOfInvestment.setOnClickListener(this);
            txtHeader = (TextView) v.findViewById(R.id.txtHeader);

            txtNameOfInvestment = (TextView) v.findViewById(R.id.txtNameOfInvestment);
            txtDateOfInvestment = (TextView) v.findViewById(R.id.txtDateOfInvestment);
            txtAmountInvested = (TextView) v.findViewById(R.id.txtAmountInvested);
            txtMutualPaymentStatus = (TextView) v.findViewById(R.id.txtMutualPaymentStatus);

            rgMutualFund = (RadioGroup) v.findViewById(R.id.rgMutualFund);
            rbMutualPaid = (RadioButton) v.findViewById(R.id.rbMutualPaid);
            rbMutualPending = (RadioButton) v.findViewById(R.id.rbMutualPending);
            layout_bottom_mutual = (LinearLayout)v.findViewById(R.id.layout_bottom_mutual);

            txtHeader.setText(getString(R.string.mutual_fund_form));

            Bundle bundle = getArguments();
            // The presence of a MutualFundItem argument decides between edit and add; both
            // branches read the same item, category, label and calendar arguments, and only the
            // edit branch also loads the entry into the fields.
            if (bundle != null && bundle.containsKey("MutualFundItem")) {

                eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
                epsfType = (EpsfCategory) bundle.getSerializable("itdfType");
                canEdit =epsfType.getCanEdit();
                sectionId = eightyCItem.getSection_id();
                componentId = eightyCItem.getColu_slno();
                medicalInsuranceLabelsArrayList = (ArrayList<MedicalInsuranceLabels>) bundle.getSerializable("MutualFundLabels");
                calendarStartEndDatesArrayList = (ArrayList<CalendarStartEndDates>) bundle.getSerializable("CalendarStartEndDateList");
                mutualFund = (TutionFee) bundle.getSerializable("MutualFundItem");
                MutualFundFormId = mutualFund.getId();
                etNameOfInvestment.setText(mutualFund.getName_invest());
                if (mutualFund.getDate_invest() != null && !mutualFund.getDate_invest().isEmpty()){
                    // Converts the stored yyyy-MM-dd form into dd/MM/yyyy, the form the date field
                    // shows and getDbDate reads back on submit.
                    String dateStr = GeneralFunctions.getDateString("yyyy-MM-dd","dd/MM/yyyy", mutualFund.getDate_invest());
                    etDateOfInvestment.setText(dateStr);
                }


                etAmountInvested.setText(mutualFund.getAmount_invest());
                // The radio button is checked before the group listener is attached at the end of
                // setup, so paymentStatus has to be set here by hand to match.
                if (mutualFund.getData_group().equalsIgnoreCase("1")){
                    paymentStatus="1";
                    rbMutualPending.setChecked(true);
                } else {
                    paymentStatus="0";
                    rbMutualPaid.setChecked(true);
                }
            } else {

                eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
                epsfType = (EpsfCategory) bundle.getSerializable("itdfType");
                canEdit =epsfType.getCanEdit();
                sectionId = eightyCItem.getSection_id();
                componentId = eightyCItem.getColu_slno();
                medicalInsuranceLabelsArrayList = (ArrayList<MedicalInsuranceLabels>) bundle.getSerializable("MutualFundLabels");
                calendarStartEndDatesArrayList = (ArrayList<CalendarStartEndDates>) bundle.getSerializable("CalendarStartEndDateList");
            }

            // The read-only switch runs after the fields are filled, so an existing entry stays
            // visible but cannot be changed.
            if (canEdit.equalsIgnoreCase("N")){
                enableViewMode();
            }

            // Attached only after the initial radio state is set; from then on, each user change
            // of the radio choice updates paymentStatus.
            mutualFundPaymentChecked();

            loadMutualFundLabels(medicalInsuranceLabelsArrayList, calendarStartEndDatesArrayList);

        } catch (Exception e) {

        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);
        return v;
    }


    /**
     * Hides the bottom layout and disables the three text fields; clearing their backgrounds
     * removes the field borders, and the radio buttons are made non-clickable rather than
     * disabled.
     */
    private void enableViewMode(){
        layout_bottom_mutual.setVisibility(View.GONE);
        etNameOfInvestment.setEnabled(false);
        etDateOfInvestment.setEnabled(false);
        etAmountInvested.setEnabled(false);
        etNameOfInvestment.setBackground(null);
        etDateOfInvestment.setBackground(null);
        etAmountInvested.setBackground(null);
        rbMutualPaid.setClickable(false);
        rbMutualPending.setClickable(false);
    }

    /**
     * Puts the field captions from the first label entry onto the text views, and parses the
     * calendar entries into the start and end date fields used by the picker.
     */
    private void loadMutualFundLabels(ArrayList<MedicalInsuranceLabels> medicalInsu, ArrayList<CalendarStartEndDates> cal){

        // Only the first label entry is used; an empty list leaves the captions from the layout in
        // place.
        if (medicalInsu.size()>0){
            txtNameOfInvestment.setText(medicalInsu.get(0).getName_invest());
            txtDateOfInvestment.setText(medicalInsu.get(0).getDate_invest());
            txtAmountInvested.setText(medicalInsu.get(0).getAmount_invest());
            txtMutualPaymentStatus.setText(medicalInsu.get(0).getData_group());
        }

        if (cal.size()>0){
            // Each later entry overwrites the values from earlier ones, so the last entry with a
            // usable start date sets the start, and the last one with a usable end date sets the
            // end, each on its own.
            for (int i=0; i<cal.size(); i++){
                try {
                    if (cal.get(i).getStart_date() != null && !cal.get(i).getStart_date().isEmpty()) {
                        String date = cal.get(i).getStart_date();
                        // Only 10-character strings in yyyy-MM-dd form are parsed; splitting on
                        // "-" gives the year, month and day, and a month of "04" parses to 4 and
                        // is stored as "3" for Calendar's zero-based months.
                        if (date.length()==10){
                            String[] data = date.split("-");
                            String year = data[0];
                            String month = data[1];
                            String day = data[2];

                            startYear = year;
                            startMonth = String.valueOf(Integer.parseInt(month)-1);
                            // The day is kept as text, such as "05"; Integer.parseInt in onClick
                            // accepts the leading zero.
                            startDay = day;
                        }
                    }

                    if (cal.get(i).getEnd_date() != null && !cal.get(i).getEnd_date().isEmpty()){
                        String date = cal.get(i).getEnd_date();
                        if (date.length()==10){
                            String[] data = date.split("-");
                            String year = data[0];
                            String month = data[1];
                            String day = data[2];

                            endYear = year;
                            endMonth = String.valueOf(Integer.parseInt(month)-1);
                            endDay = day;
                        }
                    }
                }catch (Exception ex){

                }
            }
        }
    }

    /**
     * Keeps paymentStatus in step with the radio group whenever the user changes the choice.
     */
    private void mutualFundPaymentChecked() {
        rgMutualFund.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked id other than the paid button, including the pending one, sets the
                // status to "1".
                if (i == R.id.rbMutualPaid) {
                    paymentStatus="0";
                } else {
                    paymentStatus="1";
                }
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the dashboard menu item and shows the help item while this form is on screen.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }


    /**
     * Builds today's date and both picker bounds on every click, even for the two buttons, before
     * switching on which view was clicked.
     */
    @Override
    public void onClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Date Picker Minimum Date
        Calendar calendarMin = Calendar.getInstance();
        // calendarMin starts from the current moment, so only its year, month and day are replaced
        // and the time of day stays current; calendarMax works the same way.
        calendarMin.set(Calendar.YEAR, Integer.parseInt(startYear));
        calendarMin.set(Calendar.MONTH, Integer.parseInt(startMonth));
        calendarMin.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDay));

        // Date Picker Maximum Date
        Calendar calendarMax = Calendar.getInstance();
        calendarMax.set(Calendar.YEAR, Integer.parseInt(endYear));
        calendarMax.set(Calendar.MONTH, Integer.parseInt(endMonth));
        calendarMax.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endDay));

        int id = view.getId();

        try {
            switch (id) {
                case R.id.btnSubmit:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Validation runs before anything else, so an empty field stops the submit
                    // before the date conversion or the confirmation dialog.
                    if (validateFields()) {
                        // Stored before the dialog opens, because the request built after "yes"
                        // reads dateString, not the text field.
                        dateString = GeneralFunctions.getDbDate(etDateOfInvestment.getText().toString().trim());

                        AlertDialog.Builder dialogBuilder = null;
                        // The themed dialog builder is used on Lollipop and later, and the default
                        // builder on older versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            dialogBuilder = new AlertDialog.Builder(getActivity());
                        }
                        dialogBuilder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Network access is checked only when the user confirms,
                                        // and without it the save is not started.
                                        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                        } else {
                                            saveMutualFundDetails(view);
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();

                    }
                    break;
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Leaves the screen without saving anything.
                    getActivity().onBackPressed();
                    break;

                case R.id.etDateOfInvestment:
                    DatePickerDialog startDateDialog = null;
                    // The picker always opens on today's date, not on the date already in the
                    // field.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startDateDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Writes the date as day/month/year without zero padding, adding
                                // one back to the zero-based month: day 5 with month index 3 gives
                                // "5/4/" followed by the year.
                                etDateOfInvestment.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, year, month, day);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startDateDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                etDateOfInvestment.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, year, month, day);
                    } else {
                        startDateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                etDateOfInvestment.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, year, month, day);
                    }
                    startDateDialog.setTitle("Select date of investment");

                    // Each bound is applied only when a range date was parsed; with the default
                    // "0" year, the picker has no lower or upper limit.
                    if (!startYear.equals("0")) {
                        startDateDialog.getDatePicker().setMinDate(calendarMin.getTimeInMillis());
                    }
                    if (!endYear.equals("0")) {
                        startDateDialog.getDatePicker().setMaxDate(calendarMax.getTimeInMillis());
                    }
                    startDateDialog.show();

                    break;

                default:
                    break;
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Resets all three borders to grey, then marks only the first empty field red and shows one
     * alert for it, checking name, date and amount in that order; the amount is checked only for
     * emptiness.
     */
    private boolean validateFields() {
        boolean result = true;
        etNameOfInvestment.setBackgroundResource(R.drawable.grey_border);
        etDateOfInvestment.setBackgroundResource(R.drawable.grey_border);
        etAmountInvested.setBackgroundResource(R.drawable.grey_border);
        if (etNameOfInvestment.getText().toString().trim().isEmpty()) {
            etNameOfInvestment.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter name of investment");
            result = false;
        } else if (etDateOfInvestment.getText().toString().trim().isEmpty()) {
            etDateOfInvestment.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please select date of investment");
            result = false;
        } else if (etAmountInvested.getText().toString().trim().isEmpty()) {
            etAmountInvested.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter amount invested");
            result = false;
        }
        return result;
    }

    /**
     * Sends the form as a POST through Volley; the response and error listeners report the outcome
     * with the passed view and the activity.
     */
    private void saveMutualFundDetails(final View view) {
        try {
            StringRequest apiRequest = new StringRequest(Request.Method.POST, SAVE_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // The auth status in the response picks the branch; a status other
                                // than success, failed or unauthorized does nothing.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String resMsg = GeneralFunctions.getResponseStatus(response);
                                        // A message listed in Config.EXCEPTTIONS is shown in upper
                                        // case through showException, and the form stays open; any
                                        // other message is shown as a toast and the fragment goes
                                        // back.
                                        if (Config.EXCEPTTIONS.contains(resMsg)) {
                                            GeneralFunctions.showException(view, resMsg.toUpperCase(), getActivity());
                                        } else {
                                            Toast.makeText(getActivity(), resMsg, Toast.LENGTH_SHORT).show();
                                            getActivity().onBackPressed();
                                        }
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String errorMsg = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), errorMsg);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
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
                                // With no network response, such as after a timeout or a lost
                                // connection, the user sees the no-internet message.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The error body is decoded as UTF-8; here a "failed" auth status
                                // is reported as an invalid user, and any other message is shown
                                // only when it appears in Config.EXCEPTTIONS.
                                String data = new String(error.networkResponse.data, "utf-8");
                                if (GeneralFunctions.isAuthenticated(data).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }
                                String resMsg = GeneralFunctions.getResponseStatus(data);
                                if (Config.EXCEPTTIONS.contains(resMsg)) {
                                    GeneralFunctions.showException(view, resMsg.toUpperCase(), getActivity());
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> adv = new HashMap<>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    // paramN is the SHA-2 hash that getSha2Hash makes from the output of
                    // aes_decrypt applied to the session's unique id.
                    String dec = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
                    String sha2encrypted = GeneralFunctions.getSha2Hash(dec);

                    adv.put("userid", mySession.getUniqueId());
                    adv.put("username", mySession.getUserName());
                    adv.put("passwd", mySession.getPassword());
                    adv.put("paramN", sha2encrypted);
                    // The version parameter is always sent as the fixed value "5".
                    adv.put("version", "5");
                    adv.put("section_id", sectionId);
                    adv.put("component_id", componentId);

                    adv.put("id", MutualFundFormId);
                    adv.put("name_invest", etNameOfInvestment.getText().toString().trim());
                    adv.put("amount_invest", etAmountInvested.getText().toString().trim());
                    adv.put("date_invest", dateString);
                    adv.put("data_group", paymentStatus);
                    return adv;
                }
            };
            // Uses a 30-second timeout with zero retries, so the POST is sent once and never
            // resent automatically.
            apiRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the shared VolleySingleton queue, built from the activity's base context.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(apiRequest);
        } catch (Exception ex) {
        }
    }

}
