/*
 * Shows a form for one medical insurance premium entry, either empty or filled from an existing
 * record, and posts it to the server. onCreateView reads the arguments bundle, fills the three
 * spinners and the text fields, and switches to read-only mode when the category's edit flag is N.
 * It then sets the field captions and the date picker's bounds through loadLabels. The spinner
 * callbacks copy the chosen ids into the selected* string fields, which getParams later sends.
 * Submitting runs validateFields, converts the shown date into dateString, asks for confirmation,
 * then queues a Volley POST whose listeners show the result and go back on success.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.ixrano.mpowerhr.objects.CalendarStartEndDates;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.GeneralList;
import com.ixrano.mpowerhr.objects.InsuranceRelationshipDropdownList;
import com.ixrano.mpowerhr.objects.MedicalInsurance;
import com.ixrano.mpowerhr.objects.MedicalInsuranceLabels;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own spinner listener and click listener, so onItemSelected and onClick branch on the
 * view id to tell the three spinners and the submit, cancel and date views apart.
 */
public class MedicalInsurancePremiumAddFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {


    public TextView txtHeader,txtMIPDependentName,txtPolicyNumber,txtPremiumType,txtRelationship,
            txtDate,txtNoOfDocs,txtAmount;

    public EditText etPolicyNumber,etRelationship,etDate,etNoOfDocs,etAmount;
    public Spinner spinnerMIPDependentName,spinnerPremiumType,spinnerRelationship;

    public String selectedDependentName ="0", selectedPremiumType ="", selectedRelationShip = "0",
            InsuranceId = "",dateString = "",startYear = "0",startMonth = "0",startDay = "0",
            endYear =  "0",endMonth =  "0",endDay =  "0",canEdit = "Y";

        /**
         * Endpoint that receives the POST built in saveMedicalInsurancePremium.
         */
        public static String SAVE_SERVICE_URL = "https://m.payroll-portal.example/index.php/api/EpsfApp/save_all_subform_details";

    /**
     * Created anew on each save. It is hidden by the response handlers or dismissed in
     * onDestroyView, and it is null until the first save.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Rebuilt by the populate methods. populatePremiumType and populateRelationship both assign
     * this field, so after setup it holds the relationship entries, while each spinner keeps the
     * adapter it was given.
     */
    public List<DropdownList> dropdownItems = new ArrayList<>();
    public List<InsuranceRelationshipDropdownList> dropdownItemsDependent = new ArrayList<>();
    public DropdownList dropdownItem = new DropdownList();
    public InsuranceRelationshipDropdownList dropdownItemDependent = new InsuranceRelationshipDropdownList();

    public ArrayList<MedicalInsuranceLabels> medicalInsuranceLabelsArrayList = new ArrayList<>();
    /**
     * Replaced by the bundle's lists in onCreateView. relationshipArrayList is also searched in
     * onItemSelected to turn a relationship id into the name shown in etRelationship.
     */
    public ArrayList<GeneralList> relationshipArrayList = new ArrayList<>();
    public ArrayList<GeneralList> dependentArrayList = new ArrayList<>();
    public ArrayList<GeneralList> premiumTypeArrayList = new ArrayList<>();
    public ArrayList<CalendarStartEndDates> calendarStartEndDatesArrayList = new ArrayList<>();
    /**
     * Supplies canEdit, which decides read-only mode.
     */
    public EpsfCategory epsfType = null;

    /**
     * Supplies section_id and colu_slno, which getParams sends as section_id and component_id.
     */
    public EightyCItem eightyCItem;
    /**
     * The record being edited. Its ids give the spinners' starting positions, and it is only
     * assigned when the bundle holds InsuranceItem.
     */
    public MedicalInsurance medicalInsurance;
    public LinearLayout layout_bottom_medical_insurance;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onPrepareOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The layout is inflated outside the try, so a view is returned even when the setup below
        // fails.
        view = inflater.inflate(R.layout.fragment_medical_insurance_premium_add, container, false);
        // Any exception in setup is logged and the rest of the setup is skipped. A failure here
        // can leave labels, listeners, bounds or read-only mode unset while the view is still
        // shown.
        try {

            getActivity().setTitle(getString(R.string.mip_member));

            txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            txtMIPDependentName  = (TextView) view.findViewById(R.id.txtMIPDependentName);
            txtPolicyNumber      = (TextView) view.findViewById(R.id.txtPolicyNumber);
            txtPremiumType       = (TextView) view.findViewById(R.id.txtPremiumType);
            txtRelationship      = (TextView) view.findViewById(R.id.txtRelationship);
            txtDate              = (TextView) view.findViewById(R.id.txtDate);
            txtNoOfDocs          = (TextView) view.findViewById(R.id.txtNoOfDocs);
            txtAmount            = (TextView) view.findViewById(R.id.txtAmount);

            etPolicyNumber  = (EditText) view.findViewById(R.id.etPolicyNumber);
            etRelationship  = (EditText) view.findViewById(R.id.etRelationship);
            etDate          = (EditText) view.findViewById(R.id.etDate);
            etNoOfDocs      = (EditText) view.findViewById(R.id.etNoOfDocs);
            etAmount        = (EditText) view.findViewById(R.id.etAmount);
            // The date is chosen through a picker opened by the etDate case in onClick.
            etDate.setOnClickListener(this);

            // The relationship field only shows a name copied from the chosen dependent, so it is
            // drawn without an edit background.
            etRelationship.setBackground(null);

            spinnerMIPDependentName  = (Spinner) view.findViewById(R.id.spinnerMIPDependentName);
            spinnerPremiumType       = (Spinner) view.findViewById(R.id.spinnerPremiumType);
            spinnerRelationship      = (Spinner) view.findViewById(R.id.spinnerRelationship);

            layout_bottom_medical_insurance = (LinearLayout) view.findViewById(R.id.layout_bottom_medical_insurance);

            txtHeader.setText(getString(R.string.mip_member));

            Bundle bundle = getArguments();

            // A bundle holding InsuranceItem means an existing record is edited: its values
            // prefill the fields and its ids choose the spinner positions. Otherwise the form
            // opens empty, with the same lists read from the same keys.
            if (null != bundle && bundle.containsKey("InsuranceItem"))
            {
                eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
                epsfType = (EpsfCategory)bundle.getSerializable("itdfType");
                canEdit = epsfType.getCanEdit();

                // Each list is read by its own key, and the casts assume the sender stored these
                // exact types.
                medicalInsuranceLabelsArrayList = (ArrayList<MedicalInsuranceLabels>) bundle.getSerializable("InsuranceLabels");
                relationshipArrayList = (ArrayList<GeneralList>) bundle.getSerializable("RelationshipList");
                dependentArrayList = (ArrayList<GeneralList>) bundle.getSerializable("DependentList");
                premiumTypeArrayList = (ArrayList<GeneralList>) bundle.getSerializable("PremiumTypeList");
                calendarStartEndDatesArrayList = (ArrayList<CalendarStartEndDates>) bundle.getSerializable("CalendarStartEndDateList");


                medicalInsurance = (MedicalInsurance)bundle.getSerializable("InsuranceItem");
                // Sent back as the id parameter. Without a record it keeps its empty default.
                InsuranceId      = medicalInsurance .getId();

                etPolicyNumber.setText(medicalInsurance.getPolicy_num());

                // The stored due date is yyyy-MM-dd and the form shows dd/MM/yyyy. An empty or
                // missing date leaves the field blank, so validation will ask for one.
                if(medicalInsurance.getDue_date() != null && !medicalInsurance.getDue_date().isEmpty()) {
                    String date = GeneralFunctions.getDateString("yyyy-MM-dd","dd/MM/yyyy",medicalInsurance.getDue_date());
                    etDate.setText(date);
                }

                etNoOfDocs.setText(medicalInsurance.getNumber_documents());
                etAmount.setText(medicalInsurance.getAmount());

                // Adapters are set before the listeners are attached below. Spinner still reports
                // its current selection once it is laid out, which fills the selected* fields
                // without any user action.
                populateDependents(dependentArrayList);
                populatePremiumType(premiumTypeArrayList);
                populateRelationship(relationshipArrayList);

            }else {

                eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
                epsfType = (EpsfCategory)bundle.getSerializable("itdfType");
                canEdit = epsfType.getCanEdit();

                medicalInsuranceLabelsArrayList = (ArrayList<MedicalInsuranceLabels>) bundle.getSerializable("InsuranceLabels");
                relationshipArrayList = (ArrayList<GeneralList>) bundle.getSerializable("RelationshipList");
                dependentArrayList = (ArrayList<GeneralList>) bundle.getSerializable("DependentList");
                premiumTypeArrayList = (ArrayList<GeneralList>) bundle.getSerializable("PremiumTypeList");
                calendarStartEndDatesArrayList = (ArrayList<CalendarStartEndDates>) bundle.getSerializable("CalendarStartEndDateList");

                populateDependents(dependentArrayList);
                populatePremiumType(premiumTypeArrayList);
                populateRelationship(relationshipArrayList);
            }
            // Checked after the fields are filled, so the read-only styling covers the loaded
            // values.
            if(canEdit.equalsIgnoreCase("N")) {
                enableViewMode();
            }
            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);
            spinnerMIPDependentName.setOnItemSelectedListener(this);
            spinnerPremiumType.setOnItemSelectedListener(this);
            spinnerRelationship.setOnItemSelectedListener(this);

            // Runs last and also sets the picker bounds. An exception earlier in setup leaves the
            // bounds at their "0" defaults.
            loadLabels(medicalInsuranceLabelsArrayList,calendarStartEndDatesArrayList);

        } catch (Exception e) {
            Log.e("ExceptionMain",String.valueOf(e.getMessage()));
        }
        // Makes the returned view fill its container in both directions.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    /**
     * Hides the bottom layout and disables every input. It also removes their edit backgrounds so
     * the values read as plain text. Because the date field is disabled, its click no longer
     * reaches onClick, so the picker cannot open.
     */
    private void enableViewMode()
    {
        layout_bottom_medical_insurance.setVisibility(View.GONE);
        etPolicyNumber.setEnabled(false);
        etRelationship.setEnabled(false);
        etDate.setEnabled(false);
        etNoOfDocs.setEnabled(false);
        etAmount.setEnabled(false);


        etPolicyNumber.setBackground(null);
        etRelationship.setBackground(null);
        etDate.setBackground(null);
        etNoOfDocs.setBackground(null);
        etAmount.setBackground(null);

        spinnerMIPDependentName.setEnabled(false);
        spinnerPremiumType.setEnabled(false);
        spinnerRelationship.setEnabled(false);

    }

    /**
     * Only the first labels entry supplies field captions. For the calendar entries, each one
     * overwrites the bounds set by the previous one, so the last entry with a 10-character date
     * wins. A start or end that is missing, empty or of another length leaves that bound as it
     * was.
     */
    private void loadLabels(ArrayList<MedicalInsuranceLabels> labels,ArrayList<CalendarStartEndDates> calendarDates)
    {
        // With an empty labels list the captions keep the text set in the layout.
        if(labels.size() > 0) {

            txtMIPDependentName.setText(labels.get(0).getDependent_list());
            txtPolicyNumber.setText(labels.get(0).getPolicy_num());
            txtPremiumType.setText(labels.get(0).getPremi_type());
            txtRelationship.setText(labels.get(0).getRelationship());
            txtDate.setText(labels.get(0).getDue_date());
            txtNoOfDocs.setText(labels.get(0).getNumber_documents());
            txtAmount.setText(labels.get(0).getAmount());
        }
        if(calendarDates.size() > 0)
        {
            for (int i = 0; i < calendarDates.size(); i++) {

                // Each entry is parsed inside its own try, so a malformed one, such as a
                // non-numeric month, is skipped and the loop moves on to the next.
                try {

                    if(calendarDates.get(i).getStart_date() != null && calendarDates.get(i).getStart_date().isEmpty() == false)
                    {
                        String datS = calendarDates.get(i).getStart_date();

                        // yyyy-MM-dd; the month is stored zero-based for Calendar
                        if(datS.length() == 10)
                        {
                            String []arrS = datS.split("-");
                            String startDateYear = arrS[0];
                            String startDateMonth = arrS[1];
                            String startDateDay = arrS[2];

                            startYear  = startDateYear;
                            // Worked: a month part of 04 is parsed as 4 and stored as "3". onClick
                            // feeds this value straight into Calendar.MONTH.
                            startMonth = String.valueOf(Integer.parseInt(startDateMonth) - 1);
                            startDay   = startDateDay;

                        }
                    }

                    if(calendarDates.get(i).getEnd_date() != null && calendarDates.get(i).getEnd_date().isEmpty() == false)
                    {

                        String datS = calendarDates.get(i).getEnd_date();

                        if(datS.length() == 10)
                        {
                            String []arrS = datS.split("-");
                            String startDateYear = arrS[0];
                            String startDateMonth = arrS[1];
                            String startDateDay = arrS[2];

                            endYear  = startDateYear;
                            // Same conversion as the start: a month part of 12 is stored as "11".
                            endMonth = String.valueOf(Integer.parseInt(startDateMonth) - 1);
                            endDay   = startDateDay;

                        }
                    }

                }catch (Exception e){}

            }

        }
    }

    /**
     * Builds one entry per dependent, numbered from 1 by counter and carrying the dependent's id,
     * name and relationship. It then selects the entry whose id matches the record's
     * dependent_list, trimmed and with case ignored. The match loop indexes the source list by
     * adapter position, which holds because the adapter has one entry per source item in the same
     * order. Any exception ends the method quietly and leaves the spinner at its default position.
     */
    private void populateDependents(ArrayList<GeneralList> a){
        try {
            Integer counter = 0;
            dropdownItemsDependent=new ArrayList<>();
            for(int k=0;k<a.size();k++)
            {
                counter++;
                GeneralList item =  a.get(k);
                String  id   = item.getId();
                String  name = item.getName();
                String  rel  = item.getRelationship();

                dropdownItemDependent=new InsuranceRelationshipDropdownList(counter,id,name,rel);

                dropdownItemsDependent.add(dropdownItemDependent);

            }
            // The adapter shows each entry through its toString, using the same layout for the
            // closed spinner and for the dropdown.
            ArrayAdapter<InsuranceRelationshipDropdownList> adapter = new ArrayAdapter<>(getActivity().getBaseContext(),R.layout.dropdown_item, dropdownItemsDependent);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerMIPDependentName.setAdapter(adapter);
            for(int i=0;i<adapter.getCount();i++) {
                if (medicalInsurance.getDependent_list().trim().equalsIgnoreCase(a.get(i).getId())) {
                    spinnerMIPDependentName.setSelection(i);
                    break;
                }
            }
        } catch (Exception e){

        }


    }
    /**
     * Same pattern for premium types. Each entry takes counter, name and id, and the entry whose
     * id matches the record's premi_type is selected.
     */
    private void populatePremiumType(ArrayList<GeneralList> a){

        try {
            Integer counter = 0;
            dropdownItems=new ArrayList<>();
            for(int k=0;k<a.size();k++)
            {
                counter++;
                GeneralList item =  a.get(k);
                String  id = item.getId();
                String  name = item.getName();

                dropdownItem=new DropdownList(counter,name,id);

                dropdownItems.add(dropdownItem);

            }
            // This adapter keeps its own reference to the list, so reassigning dropdownItems later
            // does not change what this spinner shows.
            ArrayAdapter<DropdownList> adapter = new ArrayAdapter<>(getActivity().getBaseContext(),R.layout.dropdown_item, dropdownItems);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerPremiumType.setAdapter(adapter);
            for(int i=0;i<adapter.getCount();i++) {
                if (medicalInsurance.getPremi_type().trim().equalsIgnoreCase(a.get(i).getId())) {
                    spinnerPremiumType.setSelection(i);
                    break;
                }
            }
        } catch (Exception e){
        }
    }
    /**
     * Same pattern for relationships, matching the record's relationship field against each id.
     */
    private void populateRelationship(ArrayList<GeneralList> a){

        try {
            Integer counter = 0;
            dropdownItems=new ArrayList<>();
            for(int k=0;k<a.size();k++)
            {
                counter++;
                GeneralList item =  a.get(k);
                String  id = item.getId();
                String  name = item.getName();

                dropdownItem=new DropdownList(counter,name,id);

                dropdownItems.add(dropdownItem);

            }
            ArrayAdapter<DropdownList> adapter = new ArrayAdapter<>(getActivity().getBaseContext(),R.layout.dropdown_item, dropdownItems);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerRelationship.setAdapter(adapter);
            for(int i=0;i<adapter.getCount();i++) {
                if (medicalInsurance.getRelationship().trim().equalsIgnoreCase(a.get(i).getId())) {
                    spinnerRelationship.setSelection(i);
                    break;
                }
            }
        } catch (Exception e){
        }
    }

    /**
     * Copies the user's choice into the selected* fields that getParams sends.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // A selected item that is null or has missing fields throws, and the empty catch ends the
        // handling quietly.
        try {
            switch (parent.getId()) {
                case R.id.spinnerMIPDependentName:

                    InsuranceRelationshipDropdownList item = (InsuranceRelationshipDropdownList) spinnerMIPDependentName.getSelectedItem();

                    // Choosing a dependent also sets selectedRelationShip from that entry's value.
                    // A later callback from the relationship spinner overwrites it, so whichever
                    // callback runs last decides the value that is sent.
                    selectedDependentName = item.code;
                    selectedRelationShip  = item.value;

                    // Linear search by id, with case ignored. If no id matches, etRelationship
                    // keeps its previous text.
                    for(int i=0;i<relationshipArrayList.size();i++)
                    {
                        if(relationshipArrayList.get(i).getId().equalsIgnoreCase(selectedRelationShip.trim()))
                        {
                            etRelationship.setText(relationshipArrayList.get(i).getName());
                            break;
                        }
                    }
                    break;
                case R.id.spinnerPremiumType:
                    // Only the premium type id is taken; its name is not stored.
                    selectedPremiumType  = ((DropdownList) spinnerPremiumType.getSelectedItem()).code;
                    break;
                case R.id.spinnerRelationship:
                    selectedRelationShip = ((DropdownList) spinnerRelationship.getSelectedItem()).code;
                    break;
            }
        }catch (Exception e){}

    }

    /**
     * Nothing to do here; the selected* fields keep their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sends the form to the server. The dialog is created here but shown only after the request is
     * queued. Volley delivers responses on the main thread after this method returns, so the
     * loader is up before any handler hides it.
     */
    private void saveMedicalInsurancePremium(final View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, SAVE_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                GeneralFunctions.hideLoader(progressDialog);
                                // The lower-cased auth status picks the branch. Any other value
                                // matches no case, so the loader has already been hidden and
                                // nothing else is shown.
                                String authStatus = GeneralFunctions.isAuthenticated(response).toLowerCase();
                                switch (authStatus){
                                    case "success":
                                        String responseMessage  = GeneralFunctions.getResponseStatus(response);
                                        // A status listed in Config.EXCEPTTIONS is shown as an
                                        // exception and the form stays open. Any other status is
                                        // treated as a success message and the fragment goes back.
                                        if(Config.EXCEPTTIONS.contains(responseMessage)){
                                            GeneralFunctions.showException(view, responseMessage.toUpperCase(),getActivity());
                                        }
                                        else
                                        {
                                            Toast.makeText(getActivity(), responseMessage, Toast.LENGTH_SHORT).show();
                                            getActivity().onBackPressed();
                                        }

                                        break;
                                    // The server rejected the save; its status text is shown as an
                                    // alert and the form stays open for correction.
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String responseStatus  = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), responseStatus);
                                        break;
                                    // Shows the INVALID_USER exception and leaves the form in
                                    // place.
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER",getActivity());
                                        break;
                                }

                            } catch (Exception r) {

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {

                        // Hidden first, so the loader goes away on every error path, including one
                        // that throws below.
                        GeneralFunctions.hideLoader(progressDialog);
                        // No network response means there are no bytes to parse. This covers a
                        // timeout, which then shows the no-internet message.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 and run through the same status
                        // helpers as a normal response.
                        String gsonString = new String(error.networkResponse.data, "utf-8");

                        // An auth failure shows INVALID_USER and ends the handling; otherwise a
                        // listed exception message can show.
                        if(GeneralFunctions.isAuthenticated(gsonString).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER",getActivity());
                            return;
                        }
                        String responseMessage  = GeneralFunctions.getResponseStatus(gsonString);
                        if(Config.EXCEPTTIONS.contains(responseMessage)){
                            GeneralFunctions.showException(view, responseMessage.toUpperCase(),getActivity());
                        }
                    }
                    catch (Exception e){

                    }

                }
            })

            {
                // Volley calls this when it builds the POST body. The form text and the selected*
                // fields are therefore read at send time, not when the request is queued.
                @Override
                public Map<String, String> getParams() {

                    // A new MySession is created on each call and read for the stored credentials.
                    Map<String, String> params = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    // paramN is getSha2Hash applied to the aes_decrypt result of the session's
                    // unique id, while userid sends the stored value unchanged.
                    String p4 = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String paramN = GeneralFunctions.getSha2Hash(p4);

                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    // Both ids come from the eightyCItem passed in the arguments.
                    params.put("section_id",eightyCItem.getSection_id());
                    params.put("component_id",eightyCItem.getColu_slno());
                    // Text fields are trimmed here, so a value of only spaces is sent as an empty
                    // string.
                    params.put("amount", etAmount.getText().toString().trim());
                    params.put("policy_num", etPolicyNumber.getText().toString().trim());
                    params.put("premi_type",selectedPremiumType);
                    params.put("relationship",selectedRelationShip);
                    params.put("dependent_list",selectedDependentName);
                    params.put("number_documents", etNoOfDocs.getText().toString().trim());
                    // dateString was set in onClick just before the confirmation dialog.
                    // InsuranceId is empty for a new entry.
                    params.put("due_date",dateString);
                    params.put("id",InsuranceId);


                    return params;
                }
            };

            // 30-second timeout with 0 retries, so the POST is sent once and a slow reply ends in
            // onErrorResponse.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance( getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // Shown after queuing; the response handlers hide it again.
            GeneralFunctions.showLoader(view, progressDialog,getActivity());

        }
        catch (Exception e){

        }

    }

    /**
     * Checks run in a fixed order and stop at the first empty field, which gets a red border and
     * an alert. Only emptiness is checked; red borders from an earlier check are set back to grey
     * first.
     */
    private boolean validateFields()
    {
        boolean retVal = false;
        // All four borders return to grey before any check, so only the field that fails this time
        // is marked red.
        etPolicyNumber.setBackgroundResource(R.drawable.grey_border);
        etDate.setBackgroundResource(R.drawable.grey_border);
        etNoOfDocs.setBackgroundResource(R.drawable.grey_border);
        etAmount.setBackgroundResource(R.drawable.grey_border);

        // The dependent check comes first. "0" is the field's start value, so a form with no
        // dependent chosen stops here whatever else is filled in.
        if(selectedDependentName.isEmpty() == false && selectedDependentName.equalsIgnoreCase("0") == false)
        {
            // Text is not trimmed here, so a field holding only spaces passes this check.
            if(etPolicyNumber.getText().toString().isEmpty())
            {
                etPolicyNumber.setBackgroundResource(R.drawable.red_border);
                GeneralFunctions.showAlert(getActivity(),"Please enter policy number");
            }
            else if(etDate.getText().toString().isEmpty())
            {
                etDate.setBackgroundResource(R.drawable.red_border);
                GeneralFunctions.showAlert(getActivity(),"Please select date");
            }
            else if(etNoOfDocs.getText().toString().isEmpty())
            {
                etNoOfDocs.setBackgroundResource(R.drawable.red_border);
                GeneralFunctions.showAlert(getActivity(),"Please enter number of documents");
            }
            else if(etAmount.getText().toString().isEmpty())
            {
                etAmount.setBackgroundResource(R.drawable.red_border);
                GeneralFunctions.showAlert(getActivity(),"Please enter amount");
            }
            else{
                // Reached only when every field has text.
                retVal = true;
            }
        }
        else
        {
            GeneralFunctions.showAlert(getActivity(),"Please select dependent name");
        }

        return  retVal;
    }

    /**
     * Handles the submit, cancel and date views by id.
     */
    @Override
    public void onClick(final View view) {
        int mYear, mMonth, mDay;


        // Today's date is where the picker starts.
        java.util.Calendar c = java.util.Calendar.getInstance();
        mYear = c.get(java.util.Calendar.YEAR);
        mMonth = c.get(java.util.Calendar.MONTH);
        mDay = c.get(java.util.Calendar.DAY_OF_MONTH);

        // Both bounds are built on every click from the loadLabels fields, even for submit and
        // cancel. They keep the current time of day. With the "0" defaults they are built but not
        // applied.
        java.util.Calendar minDate = java.util.Calendar.getInstance();
        minDate.set(Calendar.YEAR,Integer.parseInt(startYear));
        minDate.set(Calendar.MONTH,Integer.parseInt(startMonth) );
        minDate.set(Calendar.DATE,Integer.parseInt(startDay));

        java.util.Calendar maxDate = java.util.Calendar.getInstance();
        maxDate.set(Calendar.YEAR,Integer.parseInt(endYear));
        maxDate.set(Calendar.MONTH,Integer.parseInt(endMonth) );
        maxDate.set(Calendar.DATE,Integer.parseInt(endDay));

        try {

            switch (view.getId()) {
                case R.id.btnSubmit:

                    GeneralFunctions.hideKeyboard(getActivity());

                    // Only a passing form reaches the confirmation. dateString is computed before
                    // the dialog opens, so the request sends the date shown when the user
                    // confirmed.
                    if(validateFields()) {

                        // getDbDate turns the shown day/month/year text into the form the request
                        // sends.
                        dateString = GeneralFunctions.getDbDate(etDate.getText().toString().trim());

                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }

                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation)).setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        // The network check runs when Yes is pressed, not when the
                                        // form was validated.
                                        if (GeneralFunctions.isNetworkAvailable(getActivity()) == false) {
                                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                        } else {
                                            saveMedicalInsurancePremium(view);
                                        }

                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null).show();
                    }

                    break;
                // Leaves without saving through the activity's back handling, with the keyboard
                // hidden first.
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;

                case R.id.etDate:
                   DatePickerDialog datePickerDialog;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // monthOfYear is zero-based, hence the +1. Day and month are not
                                // padded, so day 5 with month index 2 shows as 5/3/ followed by
                                // the year.
                                etDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                etDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);

                    } else {

                        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                etDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                    }
                    datePickerDialog.setTitle("Select date");
                    // The bounds come from the last calendar entry parsed in loadLabels. If none
                    // was parsed, the fields keep their "0" defaults and that bound is not applied.
                    if (!startYear.equals("0")) {
                        datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                    }
                    if (!endYear.equals("0")) {
                        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                    }
                    datePickerDialog.show();
                    break;
            }
        }
        catch (Exception e){}
    }

    /**
     * Runs because onCreate called setHasOptionsMenu. It hides the dashboard item and shows help
     * while this form is open.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Dismisses a loader that is still showing when the view goes away, so a save in flight does
     * not leave its dialog attached to a window that is gone.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

}
