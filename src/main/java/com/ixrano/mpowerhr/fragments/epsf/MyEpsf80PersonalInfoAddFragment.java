/*
 * Shows a form for adding or editing one family member of the logged-in employee: name, date of
 * birth, age, gender, relationship, school-going, hostel stay and disability. onCreateView binds
 * the views, reads an optional "FamilyId" argument and the session's edit flag, attaches the radio
 * listeners and then calls loadMemberDetails. That request fills each field row from the server's
 * field list, builds the relation spinner and sets gender. Choosing a date posts to the age
 * service and writes the returned age. Submit validates, asks for confirmation and posts
 * everything through saveDependentDetails, which reads the shared fields gender, schoolGoing,
 * stayedHostel, selectedRelationId and showSchoolGoingStayedHostel that the listeners keep up to
 * date.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.GeneralList;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.PersonalInformation;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so that a single onItemSelected serves the relation spinner
 * and a single onClick serves the date field and the submit and cancel buttons.
 */
public class MyEpsf80PersonalInfoAddFragment extends Fragment implements  AdapterView.OnItemSelectedListener,
        View.OnClickListener {

    /**
     * Row containers for each field. loadViewContent hides a row when the server gives its field
     * access type "N", and enableViewMode hides the bottom layout.
     */
    public LinearLayout layout_dependent_name,layout_dependent_dob,layout_dependent_gender,layout_dependent_relation,layout_dependent_school_going,
            layout_dependent_stayed_hostel,layout_dependent_age,layout_dependent_disability, layout_bottom_add_family_member;
    /**
     * Label views whose text is replaced by each field's display name from the server.
     */
    public TextView txtName,txtDOB,txtAge,txtGender,txtRelation,txtSchoolGoing,txtStayedHostel,txtDisability;
    public EditText etName,etDOB,etAge,etDisability;
    public Spinner spinnerRelation=null;
    public RadioGroup rbgGender,rbgSchoolGoing,rbgStayedHostel;
    public RadioButton radioMale,radioFemale,radioYes,radioNo,radioHostelYes,radioHostelNo;
    /**
     * The listeners keep gender as "6" for the male radio and "5" otherwise, and the default of
     * "6" matches male. schoolGoing and stayedHostel hold "1" for the yes radio, "2" for no, or
     * "". A selectedRelationId of "0" means no relation has been chosen, and validateFields
     * rejects it for a required relation row. familyId stays "" unless the arguments carry one,
     * and it is sent with both the load request and the save request.
     */
    public String gender="6",schoolGoing="",stayedHostel="", selectedRelationId = "0",familyId="";
    public ProgressDialog progressDialog=null;
    /**
     * Rebuilt from scratch by each populateDependents call. dropdownItem only keeps the last item
     * that was built.
     */
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    public DropdownList dropdownItem=new DropdownList();
    /**
     * Field rows from the "result" array, each carrying a field name, display name, value and
     * access type. validateFields checks against these rows, so while the list is empty there is
     * nothing to check and submit passes.
     */
    public ArrayList<PersonalInformation> personalInformationArrayList = new ArrayList<PersonalInformation>();
    /**
     * Kept in the same order as the spinner items, because onItemSelected indexes it by spinner
     * position.
     */
    public ArrayList<GeneralList> relationList = new ArrayList<GeneralList>();
    public ArrayList<GeneralList> gendersList = new ArrayList<GeneralList>();
    /**
     * dateOfBirth is set on submit from the displayed date. canEdit comes from the session.
     * selectedDOB is year-month-day without zero padding, so 5 March 2010 gives "2010-3-5".
     */
    public String dateOfBirth="",showSchoolGoingStayedHostel = "N",canEdit="Y",selectedDOB="";

    /**
     * Endpoints for saving a member and for working out an age from a date of birth. The load
     * endpoint is written inline in loadMemberDetails.
     */
    public static String WEB_SERVICE_URL = "https://api.staffportal.example/index.php/api/EpsfApp/save_employee_family_details",
                        CALCULATE_SERVICE_URL = "https://api.staffportal.example/index.php/api/EpsfApp/cal_age_from_dob_byapi";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called and can adjust the host's menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The session supplies the logged-in user, who decides whether loading happens, and the
        // edit flag.
        MySession session = new MySession(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_myepsf_80c_personal_info_add, container, false);

        // Any exception during binding is swallowed here. The view is still returned with
        // match-parent layout params, possibly with some listeners never attached.
        try {

            getActivity().setTitle(getString(R.string.family_member_details));

            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);

            layout_dependent_name =  view.findViewById(R.id.layout_dependent_name);
            layout_dependent_dob =  view.findViewById(R.id.layout_dependent_dob);
            layout_dependent_gender = view.findViewById(R.id.layout_dependent_gender);
            layout_dependent_relation = view.findViewById(R.id.layout_dependent_relation);
            layout_dependent_school_going = view.findViewById(R.id.layout_dependent_school_going);
            layout_dependent_stayed_hostel = view.findViewById(R.id.layout_dependent_stayed_hostel);
            layout_dependent_age = view.findViewById(R.id.layout_dependent_age);
            layout_dependent_disability = view.findViewById(R.id.layout_dependent_disability);
            layout_bottom_add_family_member =  view.findViewById(R.id.layout_bottom_add_family_member);


            txtName =  view.findViewById(R.id.txtName);
            txtDOB = view.findViewById(R.id.txtDOB);
            txtAge = view.findViewById(R.id.txtAge);
            txtGender = view.findViewById(R.id.txtGender);
            txtRelation = view.findViewById(R.id.txtRelation);
            txtSchoolGoing = view.findViewById(R.id.txtSchoolGoing);
            txtStayedHostel = view.findViewById(R.id.txtStayedHostel);
            txtDisability = view.findViewById(R.id.txtDisability);

            etName = view.findViewById(R.id.etName);
            etDOB = view.findViewById(R.id.etDOB);
            etAge = view.findViewById(R.id.etAge);
            etDisability = view.findViewById(R.id.etDisability);

            // The age comes from the server, so the field is disabled and drawn without a
            // background so that it cannot be typed into.
            etAge.setBackground(null);
            etAge.setEnabled(false);

            // A click on the date field goes to onClick, which opens the date picker.
            etDOB.setOnClickListener(this);

            rbgGender = view.findViewById(R.id.rbgGender);
            rbgSchoolGoing = view.findViewById(R.id.rbgSchoolGoing);
            rbgStayedHostel = view.findViewById(R.id.rbgStayedHostel);

            radioMale =  view.findViewById(R.id.radioMale);
            radioFemale =  view.findViewById(R.id.radioFemale);
            radioYes =  view.findViewById(R.id.radioYes);
            radioNo =  view.findViewById(R.id.radioNo);
            radioHostelYes =  view.findViewById(R.id.radioHostelYes);
            radioHostelNo =  view.findViewById(R.id.radioHostelNo);

            spinnerRelation = (Spinner) view.findViewById(R.id.spinnerRelation);
            // Selection changes go to onItemSelected, which records the relation id and shows or
            // hides the school and hostel rows.
            spinnerRelation.setOnItemSelectedListener(this);

            /*edit mode*/
            Bundle bundle = this.getArguments();
            // Without a "FamilyId" argument, familyId keeps its empty default and the screen works
            // as an add form.
            if (bundle != null && bundle.containsKey("FamilyId")){
                familyId = bundle.getString("FamilyId");
            }
            /*edit mode*/

            String loggedInUser=session.getLoggedInUser();
            // When the flag is "N", everything is disabled before the data arrives.
            // loadViewContent only re-enables fields when canEdit is "Y", so view mode stays in
            // force.
            canEdit = session.getCanEdit();
            if(canEdit.equalsIgnoreCase("N")){
                enableViewMode();
            }
            // The listeners are attached before loading, so the setChecked calls made while the
            // server response fills the form also update gender, schoolGoing and stayedHostel
            // through them.
            checkRadioButtons();
            // With no network the load is skipped. The main container is only made visible by the
            // load response handler.
            if(!GeneralFunctions.isNetworkAvailable(getActivity())){
                GeneralFunctions.showException(view, getString(R.string.no_internet),getActivity());
            }else{
                // Loading only happens when the session reports a logged-in user.
                if(loggedInUser!=null){
                   loadMemberDetails(view);
                }
            }

        } catch (Exception ex) {   }

        // Forces the root view to fill its parent, whatever params the inflater assigned.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Translates radio group changes into the string codes that saveDependentDetails sends, and
     * toggles the hostel row as the school-going choice changes.
     */
    private void checkRadioButtons() {

        rbgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than radioMale, including -1 from a cleared group, maps to "5".
                if (checkedId == R.id.radioMale) {
                    gender = "6";
                } else {
                    gender = "5";
                }
            }
        });

        rbgSchoolGoing.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Yes shows the hostel row. No hides it and forces stayedHostel to "2", so the
                // hostel answer reads as no while it cannot be seen. Any other id clears
                // schoolGoing.
                if (checkedId == R.id.radioYes) {
                    schoolGoing = "1";
                    layout_dependent_stayed_hostel.setVisibility(View.VISIBLE);
                }else if(checkedId == R.id.radioNo) {
                    schoolGoing = "2";
                    layout_dependent_stayed_hostel.setVisibility(View.GONE);
                    stayedHostel = "2";
                }else{
                    schoolGoing = "";
                }
            }
        });

        rbgStayedHostel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A cleared group (id -1) resets stayedHostel to "".
                if (checkedId == R.id.radioHostelYes) {
                    stayedHostel = "1";
                }else if(checkedId == R.id.radioHostelNo) {
                    stayedHostel = "2";

                }else{
                    stayedHostel = "";
                }
            }
        });
    }

    /**
     * Read-only presentation: text inputs are disabled and drawn without backgrounds, the spinner
     * is disabled, every radio button is made unclickable and the bottom layout is hidden.
     */
    private void enableViewMode(){
        etName.setEnabled(false);
        etDOB.setEnabled(false);
        etAge.setEnabled(false);
        etDisability.setEnabled(false);

        etName.setBackground(null);
        etDOB.setBackground(null);
        etAge.setBackground(null);
        etDisability.setBackground(null);

        spinnerRelation.setEnabled(false);
        radioMale.setClickable(false);
        radioFemale.setClickable(false);
        radioYes.setClickable(false);
        radioNo.setClickable(false);
        radioHostelYes.setClickable(false);
        radioHostelNo.setClickable(false);

        layout_bottom_add_family_member.setVisibility(View.GONE);
    }

    /**
     * Posts the session credentials and familyId. On success it fills the form from the response
     * and makes the main container visible.
     */
    private void loadMemberDetails(final View view){
        final LinearLayout layout=(LinearLayout)view.findViewById(R.id.ltMainContainer);
        // Uses the themed dialog style from API 21 on. This dialog object is reused afterwards by
        // the save request and the age request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        final MySession session=new MySession(getActivity().getApplicationContext());
        final String username = session.getUserName();
        final String unique_id = session.getUniqueId();
        final String password = session.getPassword();
        final String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        // Derived from the session's unique id through GeneralFunctions' decrypt and SHA-2
        // helpers, and computed once before the request is queued.
        final String paramHashed=GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));


        Request<String> volleyReqST = new StringRequest(Request.Method.POST, "https://api.staffportal.example/index.php/api/EpsfApp/get_employee_family_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The branch is chosen by the lower-cased status word that
                    // GeneralFunctions.isAuthenticated extracts. Any word other than the three
                    // cases leaves the handler doing nothing.
                    String apiRes = GeneralFunctions.isAuthenticated(response);
                    switch (apiRes.toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String exceptionMessage = GeneralFunctions.getResponseStatus(response);
                            // A status listed in Config.EXCEPTTIONS is shown upper-cased in place
                            // of parsing the data, though the container is still made visible
                            // afterwards.
                            if (Config.EXCEPTTIONS.contains(exceptionMessage)) {
                                GeneralFunctions.showException(view, exceptionMessage.toUpperCase(), getActivity());
                            } else {
                                // The response must hold the arrays "result", "RELAT" and "GENDE".
                                // If one is missing, getJSONArray throws, the catch below swallows
                                // it and the container is never made visible.
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray EmployeeDetails = jsonObject.getJSONArray("result");
                                JSONArray RelationList = jsonObject.getJSONArray("RELAT");
                                JSONArray GenderList = jsonObject.getJSONArray("GENDE");
                                personalInformationArrayList = PersonalInformation.fromJson(EmployeeDetails);
                                relationList = GeneralList.fromJson(RelationList);
                                gendersList = GeneralList.fromJson(GenderList);
                                // This order matters. loadViewContent sets schoolGoing before
                                // populateDependents selects a spinner item, and onItemSelected
                                // later reads schoolGoing to decide whether the school and hostel
                                // rows show.
                                if(personalInformationArrayList.size()>0){
                                    loadViewContent(personalInformationArrayList);
                                }
                                if(relationList.size()>0){
                                    populateDependents(relationList,personalInformationArrayList);
                                }
                                if(gendersList.size()>0){
                                    setGenderValue(gendersList,personalInformationArrayList);
                                }
                            }
                            layout.setVisibility(View.VISIBLE);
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
                } catch (Exception ex) {    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    GeneralFunctions.hideLoader(progressDialog);
                    // No networkResponse means no HTTP reply came back, as with a timeout or no
                    // connection, so the no-internet message is shown.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 and read with the same helpers as a
                    // normal response. A "failed" status is reported as an invalid user.
                    String json = new String(error.networkResponse.data, "utf-8");
                    boolean authenticated = GeneralFunctions.isAuthenticated(json).equalsIgnoreCase("failed");
                    if (authenticated) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    String errorMessage = GeneralFunctions.getResponseStatus(json);
                    // Only statuses listed in Config.EXCEPTTIONS are shown; any other error body
                    // produces no message.
                    if (Config.EXCEPTTIONS.contains(errorMessage)) {
                        GeneralFunctions.showException(view, errorMessage.toUpperCase(), getActivity());
                    }
                } catch (Exception ex) {    }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the POST body. Most values were captured when
                // the request was created, but familyId is read from the field at that moment.
                Map<String, String> params = new HashMap<>();
                params.put("userid", unique_id);
                params.put("username", username);
                params.put("passwd", password);
                params.put("param1", ipAddress);
                params.put("paramN", paramHashed);
                params.put("version", "5");
                params.put("family_id", familyId);
                return params;
            }
        };
        // A 30-second timeout with zero retries, so the POST is sent at most once.
        volleyReqST.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(volleyReqST);
        // The loader is shown after the request is queued; the response and error callbacks hide
        // it.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Matches each row by field name. A row sets its label and value, then its access type decides
     * the result: "R" makes the field read-only, "N" hides the row, and any other value leaves it
     * editable only when canEdit is "Y". Rows with other field names are ignored.
     */
    private void loadViewContent(ArrayList<PersonalInformation> informationArrayList){
        for(int i=0; i<informationArrayList.size(); i++){

            if(informationArrayList.get(i).getField_name().equalsIgnoreCase("dependent_name")){
                txtName.setText(informationArrayList.get(i).getDisplay_name());
                if(informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")){
                    etName.setEnabled(false);
                    etName.setText(informationArrayList.get(i).getValue());
                }else{
                    etName.setText(informationArrayList.get(i).getValue());
                    if(canEdit.equalsIgnoreCase("Y")){
                        etName.setEnabled(true);
                    }
                }
                if(informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N")){
                    layout_dependent_name.setVisibility(View.GONE);
                }
            }

            if(informationArrayList.get(i).getField_name().equalsIgnoreCase("dependent_dob")){
                txtDOB.setText(informationArrayList.get(i).getDisplay_name());
                String displayDOB = "";
                // A blank value leaves displayDOB as "". Otherwise the server's yyyy-MM-dd date is
                // shown as dd/MM/yyyy, so "2010-03-05" becomes "05/03/2010".
                if(informationArrayList.get(i).getValue().isEmpty() || informationArrayList.get(i).getValue()==null){
                }else{
                    displayDOB =GeneralFunctions.getDateString("yyyy-MM-dd", "dd/MM/yyyy", informationArrayList.get(i).getValue());
                }
                if(informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")){
                    // Disabled as well as unfocusable, so a click does not open the date picker.
                    etDOB.setFocusable(false);
                    etDOB.setEnabled(false);
                    etDOB.setText(displayDOB);
                }else{
                    etDOB.setText(displayDOB);
                    // Only focusability is restored here; the enabled state of the date field is
                    // left as it was.
                    if(canEdit.equalsIgnoreCase("Y")){
                        etDOB.setFocusable(true);
                    }
                }
                if(informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N")){
                    layout_dependent_dob.setVisibility(View.GONE);
                }
            }

            // Age has no editable branch. It stays disabled from onCreateView whatever the access
            // type.
            if(informationArrayList.get(i).getField_name().equalsIgnoreCase("dependent_age")){
                txtAge.setText(informationArrayList.get(i).getDisplay_name());
                    if(informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")){
                        etAge.setEnabled(false);
                        etAge.setText(informationArrayList.get(i).getValue());
                    }else{
                        etAge.setText(informationArrayList.get(i).getValue());
                    }
                if(informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N")){
                    layout_dependent_age.setVisibility(View.GONE);
                }
            }

            if(informationArrayList.get(i).getField_name().equalsIgnoreCase("dependent_gender")) {
                txtGender.setText(informationArrayList.get(i).getDisplay_name());
                // "5" checks female and every other value, including "", checks male. Through the
                // gender listener this also sets the gender field.
                if (informationArrayList.get(i).getValue().equalsIgnoreCase("5")) {
                    radioFemale.setChecked(true);
                } else {
                    radioMale.setChecked(true);
                }
                if(informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")){
                    radioMale.setClickable(false);
                    radioFemale.setClickable(false);
                }else{
                    if(canEdit.equalsIgnoreCase("Y")){
                        radioMale.setClickable(true);
                        radioFemale.setClickable(true);
                    }
                }
                if(informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N")){
                    layout_dependent_gender.setVisibility(View.GONE);
                }
            }

            // This block only sets the relationship label and row visibility. The stored value is
            // applied by populateDependents when it picks the spinner selection.
            if(informationArrayList.get(i).getField_name().equalsIgnoreCase("dependent_relationship")){
                txtRelation.setText(informationArrayList.get(i).getDisplay_name());
                if(informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N")){
                    layout_dependent_relation.setVisibility(View.GONE);
                }
            }

            if(informationArrayList.get(i).getField_name().equalsIgnoreCase("dependent_school_going")){
                txtSchoolGoing.setText(informationArrayList.get(i).getDisplay_name());
                // The raw value is stored even when it is neither "1" nor "2", in which case no
                // radio is checked. "2" repeats the listener's effect: the hostel row is hidden
                // and stayedHostel is forced to "2".
                schoolGoing = informationArrayList.get(i).getValue();
                if (schoolGoing.equalsIgnoreCase("1")) {
                    radioYes.setChecked(true);
                } else if(schoolGoing.equalsIgnoreCase("2")){
                    radioNo.setChecked(true);
                    layout_dependent_stayed_hostel.setVisibility(View.GONE);
                    stayedHostel = "2";
                }

                if(informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")){
                    radioYes.setClickable(false);
                    radioNo.setClickable(false);
                }else{
                    if(canEdit.equalsIgnoreCase("Y")){
                        radioYes.setClickable(true);
                        radioNo.setClickable(true);
                    }
                }

                if(informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N")){
                    layout_dependent_school_going.setVisibility(View.GONE);
                }
            }

            if(informationArrayList.get(i).getField_name().equalsIgnoreCase("dependent_stay_hostel")){
                txtStayedHostel.setText(informationArrayList.get(i).getDisplay_name());
                // This overwrites stayedHostel with the row's own value, including the "2" that an
                // earlier school-going row may have forced.
                stayedHostel = informationArrayList.get(i).getValue();
                if (stayedHostel.equalsIgnoreCase("1")) {
                    radioHostelYes.setChecked(true);
                } else if(stayedHostel.equalsIgnoreCase("2")){
                    radioHostelNo.setChecked(true);
                }
                if(informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")){
                    radioHostelYes.setClickable(false);
                    radioHostelNo.setClickable(false);
                }else{
                    if(canEdit.equalsIgnoreCase("Y")){
                        radioHostelYes.setClickable(true);
                        radioHostelNo.setClickable(true);
                    }
                }
                if(informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N")){
                    layout_dependent_stayed_hostel.setVisibility(View.GONE);
                }
            }

            if(informationArrayList.get(i).getField_name().equalsIgnoreCase("dependent_disability")) {
                txtDisability.setText(informationArrayList.get(i).getDisplay_name());
                // Disability follows the same read-only, editable and hidden pattern as the name
                // field.
                if(informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")){
                    etDisability.setEnabled(false);
                    etDisability.setText(informationArrayList.get(i).getValue());
                }else{
                    etDisability.setText(informationArrayList.get(i).getValue());
                    if(canEdit.equalsIgnoreCase("Y")){
                        etDisability.setEnabled(true);
                    }
                }
                if(informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N")){
                    layout_dependent_disability.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Walks the rows until the dependent_gender row. For each earlier row it reads genderList at
     * the same index i when it exists, and checks male when that entry's id is empty and female is
     * not already checked.
     */
    private void setGenderValue(ArrayList<GeneralList> genderList,ArrayList<PersonalInformation> informationArrayList){
        for(int i=0; i<informationArrayList.size(); i++) {
            if (informationArrayList.get(i).getField_name().equalsIgnoreCase("dependent_gender")) {
                String gender = informationArrayList.get(i).getValue();
                break;
            }else{
                if(i < genderList.size() && genderList.get(i).getId().equalsIgnoreCase("") && !radioFemale.isChecked()){
                    radioMale.setChecked(true);
                }
            }
        }

    }

    /**
     * Finds the stored relationship id (default "0"), turns each relation into a numbered
     * DropdownList item, binds them to the spinner and selects the entry whose id matches.
     */
    private void populateDependents(ArrayList<GeneralList> relatedList,ArrayList<PersonalInformation> informationArrayList) {
        try {
            String relationValue="0";
            // Only the first dependent_relationship row is used.
            for(int i=0; i<informationArrayList.size(); i++){
                if(informationArrayList.get(i).getField_name().equalsIgnoreCase("dependent_relationship")){
                    relationValue = informationArrayList.get(i).getValue();
                    break;
                }
            }

            dropdownItems = new ArrayList<DropdownList>();
            // j is a 1-based sequence number, so three relations are numbered 1, 2 and 3.
            Integer j = 0;
            for (int i = 0; i < relatedList.size(); i++) {
                j = j + 1;
                GeneralList dependentsLists = relatedList.get(i);
                String name = dependentsLists.getName();
                String id = dependentsLists.getId();
                dropdownItem = new DropdownList(j, name,id);
                dropdownItems.add(dropdownItem);
            }
            //Load Dropdown content to the spinner
            ArrayAdapter<DropdownList> spinnerAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            spinnerAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerRelation.setAdapter(spinnerAdapter);
            // The adapter count equals relatedList's size, so position i is relation i. With no
            // match, the spinner keeps its default first position.
            for (int i = 0; i < spinnerAdapter.getCount(); i++) {
                if (relationValue.trim().equals(relatedList.get(i).getId())) {
                    spinnerRelation.setSelection(i);
                    break;
                }
            }
        } catch (Exception ex) {    }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem;
        menuItem = menu.findItem(R.id.mnuDashboard);
        // Assumes the host menu contains both items, since findItem returns null for a missing id.
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.mnuHelp);
        menuItem.setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        // Dismisses a dialog that is still showing when the view is torn down, so it does not
        // outlive its window.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The position indexes relationList, which shares the spinner's order. An out-of-range
            // position throws, and the catch leaves the previous state unchanged.
            selectedRelationId =relationList.get(position).getId();
            showSchoolGoingStayedHostel = relationList.get(position).getEnable_dependent_dropdown();
            // When the relation's flag is "Y" and schoolGoing is "1", both rows show. With "Y" and
            // "2", only the school row shows. Any other combination, including "Y" with an empty
            // schoolGoing, hides both rows.
            if(showSchoolGoingStayedHostel.equalsIgnoreCase("Y")  && schoolGoing.equalsIgnoreCase("1")){
                layout_dependent_school_going.setVisibility(View.VISIBLE);
                layout_dependent_stayed_hostel.setVisibility(View.VISIBLE);
            }else if(showSchoolGoingStayedHostel.equalsIgnoreCase("Y") && schoolGoing.equalsIgnoreCase("2")){
                layout_dependent_school_going.setVisibility(View.VISIBLE);
                layout_dependent_stayed_hostel.setVisibility(View.GONE);
            }else {
                layout_dependent_school_going.setVisibility(View.GONE);
                layout_dependent_stayed_hostel.setVisibility(View.GONE);
            }

        } catch (Exception ex) {        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override

    public void onClick(final View v) {
        // Today's date, read before the switch, becomes the picker's starting value.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        try {

            switch (v.getId()) {
                case R.id.etDOB:
                    DatePickerDialog datePickerDialog = null;
                    // Uses the themed picker style from API 21 on.
                    if (Build.VERSION.SDK_INT >= 21){
                        datePickerDialog = new DatePickerDialog(getActivity(),R.style.MyDialogTheme ,new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                                // Shown as d/M/yyyy without padding, so 5 March 2010 displays as
                                // "5/3/2010". One is added to the month because DatePicker months
                                // start at 0. The date is then sent off to have the age worked
                                // out.
                                etDOB.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                                selectedDOB = selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay;
                                calculateAge(v,selectedDOB);
                            }
                        }, year, month, day);
                    }else if(Build.VERSION.SDK_INT >= 21){
                        datePickerDialog = new DatePickerDialog(getActivity(),R.style.MyDialogTheme ,new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                                etDOB.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                                selectedDOB = selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay;
                                calculateAge(v,selectedDOB);
                            }
                        }, year, month, day);
                    }else{
                        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                                etDOB.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                                selectedDOB = selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay;
                                calculateAge(v,selectedDOB);
                            }
                        }, year, month, day);
                    }
                    datePickerDialog.setTitle("Select date");
                    // Caps the picker at the current time so that no future date can be chosen.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();
                    break;

                // Validates, converts the displayed date with getDbDate, asks for confirmation,
                // and only on yes checks the network and saves.
                case R.id.btnSubmit:
                    GeneralFunctions.hideKeyboard(getActivity());
                    if (validateFields()) {
                        // Computed before the dialog opens, so the save request's getParams reads
                        // the converted value.
                        dateOfBirth = GeneralFunctions.getDbDate(etDOB.getText().toString().trim());
                        AlertDialog.Builder builder = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }

                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            GeneralFunctions.showException(v, getString(R.string.no_internet),getActivity());
                                        } else {
                                            saveDependentDetails(v);
                                        }
                                    }
                                }).setNegativeButton(getString(R.string.radio_no), null).show();
                    }
                    break;

                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Cancel leaves the screen through the activity's back handling, with nothing
                    // saved.
                    getActivity().onBackPressed();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {    }
    }

    /**
     * Posts the session credentials and every field value. On success it shows the server's
     * message and navigates back.
     */
    private void saveDependentDetails(final View view) {
        try {
            final MySession session = new MySession(getActivity().getApplicationContext());
            final String paramHashed = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            Request<String> volleyReqST = new StringRequest(Request.Method.POST, WEB_SERVICE_URL , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The loader is hidden first, before any branch runs.
                        GeneralFunctions.hideLoader(progressDialog);
                        String apiRes = GeneralFunctions.isAuthenticated(response);
                        switch (apiRes.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String exceptionMessage = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(exceptionMessage)) {
                                    GeneralFunctions.showException(view, exceptionMessage.toUpperCase(), getActivity());
                                } else {
                                    // The status text is shown as a toast before going back, so
                                    // the server's confirmation text appears to the user.
                                    Toast.makeText(getActivity(), exceptionMessage, Toast.LENGTH_SHORT).show();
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
                    } catch (Exception ex) {    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String json = new String(error.networkResponse.data, "utf-8");
                        boolean authenticated = GeneralFunctions.isAuthenticated(json).equalsIgnoreCase("failed");
                        if (authenticated) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String errorMessage = GeneralFunctions.getResponseStatus(json);
                        if (Config.EXCEPTTIONS.contains(errorMessage)) {
                            GeneralFunctions.showException(view, errorMessage.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    // School-going and hostel values are sent only when the chosen relation's flag
                    // is not "N". For example, flag "N" with schoolGoing "1" sends "" for both.
                    String member_school_going = "";
                    String member_stayed_hostel = "";
                    if(!showSchoolGoingStayedHostel.equalsIgnoreCase("N")){
                        member_school_going = schoolGoing;
                        member_stayed_hostel = stayedHostel;
                    }

                    // These values are read when Volley builds the body, so they reflect the field
                    // contents at send time.
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    params.put("paramN", paramHashed);
                    params.put("version", "5");
                    params.put("family_id", familyId);
                    params.put("dependent_name", etName.getText().toString().trim());
                    // Set in onClick just before the confirmation dialog, so it holds the
                    // converted form of the date on display.
                    params.put("dependent_dob", dateOfBirth);
                    params.put("dependent_age",  etAge.getText().toString().trim());
                    params.put("dependent_gender", gender);
                    // Set by onItemSelected from the chosen relation; still "0" if no selection
                    // ever fired.
                    params.put("dependent_relationship", selectedRelationId);
                    params.put("dependent_school_going", member_school_going);
                    params.put("dependent_stay_hostel",  member_stayed_hostel);
                    params.put("dependent_disability", etDisability.getText().toString().trim());
                    return params;
                }
            };
            volleyReqST.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(volleyReqST);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception  ex) {    }

    }

    /**
     * Posts the picked date and, on a "success_age" status, writes the response's "age" value into
     * the read-only age field.
     */
    private void calculateAge(final View view,final String selectedDOB) {
        try {
            final MySession session = new MySession(getActivity().getApplicationContext());
            final String paramHashed = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            Request<String> volleyReqST = new StringRequest(Request.Method.POST, CALCULATE_SERVICE_URL , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        String apiRes = GeneralFunctions.isAuthenticated(response);
                        switch (apiRes.toLowerCase()) {
                            // The age field is disabled and drawn without a background again after
                            // being filled, so it stays read-only.
                            case "success_age":
                                GeneralFunctions.hideKeyboard(getActivity());
                                JSONObject jsonObject = new JSONObject(response);
                                etAge.setText(jsonObject.getString("age"));
                                etAge.setBackground(null);
                                etAge.setEnabled(false);
                                break;
                            // On "failed", the status text is shown in an alert.
                            case "failed":
                                String exceptionMessage = GeneralFunctions.getResponseStatus(response);
                                String errorMessage = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), errorMessage);
                                break;
                        }
                    } catch (Exception ex) {    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP error only hides the loader, and the age field keeps its
                    // previous text.
                    GeneralFunctions.hideLoader(progressDialog);
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    params.put("paramN", paramHashed);
                    params.put("version", "5");
                    // In the unpadded year-month-day form built by the date picker callback.
                    params.put("dependent_dob",  selectedDOB);
                    return params;
                }
            };
            volleyReqST.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(volleyReqST);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception  ex) {    }

    }
    /**
     * Resets the borders of the enabled fields, then walks the rows in server order. The first
     * required row (access type "U") whose value is missing raises an alert, marks the field and
     * returns false. Otherwise it returns true.
     */
    private boolean validateFields() {
        boolean valid = false;
        if (etName.isEnabled())
            etName.setBackgroundResource(R.drawable.grey_border);
        if (etDOB.isEnabled())
            etDOB.setBackgroundResource(R.drawable.grey_border);
        for(int i=0; i<personalInformationArrayList.size(); i++) {
            // The name counts as missing when the trimmed text is empty.
            if (etName.getText().toString().trim().isEmpty() && personalInformationArrayList.get(i).getField_name().equalsIgnoreCase("dependent_name") && personalInformationArrayList.get(i).getAccess_type().equalsIgnoreCase("U")) {
                etName.setBackgroundResource(R.drawable.red_border);
                GeneralFunctions.showAlert(getActivity(), "Please enter "+personalInformationArrayList.get(i).getDisplay_name());
                return valid;
            } else if (etDOB.getText().toString().trim().isEmpty() && personalInformationArrayList.get(i).getField_name().equalsIgnoreCase("dependent_dob") && personalInformationArrayList.get(i).getAccess_type().equalsIgnoreCase("U")) {
                etDOB.setBackgroundResource(R.drawable.red_border);
                GeneralFunctions.showAlert(getActivity(), "Please select "+personalInformationArrayList.get(i).getDisplay_name());
                return valid;
            }else if (selectedRelationId.equals("0") && personalInformationArrayList.get(i).getField_name().equalsIgnoreCase("dependent_relationship") && personalInformationArrayList.get(i).getAccess_type().equalsIgnoreCase("U")) {
                GeneralFunctions.showAlert(getActivity(), "Please select "+personalInformationArrayList.get(i).getDisplay_name());
                // Resets the name border in case an earlier submit had marked it red.
                etName.setBackgroundResource(R.drawable.grey_border);
                return valid;
            }
        }
        valid = true;
        return valid;
    }

}
