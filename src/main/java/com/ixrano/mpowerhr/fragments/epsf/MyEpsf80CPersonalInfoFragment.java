/*
 * Shows an employee's personal details and family members as the server lays them out, and posts
 * edited values back. onCreateView binds the views, switches to read-only mode when the session
 * forbids editing, and starts loadPersonalDetails. The response fills
 * personalInformationArrayList, a list of field rows with a name, label, value and access type,
 * which then drives three steps: loadViewContent fills and locks the boxes, populateNumberOfChilds
 * preselects the spinner, and validatePersonalDetails checks required fields on Save. Save runs
 * validation, converts the two dates into shared fields, asks for confirmation, and only then
 * calls saveEmployeePersonalDetails, which reads those fields and the boxes into the POST body.
 */
package com.ixrano.mpowerhr.fragments.epsf;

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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.ixrano.mpowerhr.adapter.CustomEpsfFamilyListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.FamilyMember;
import com.ixrano.mpowerhr.objects.GeneralList;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.PersonalInformation;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the listener for the retry button and the children spinner, so onClick and
 * onItemSelected below receive events from views bound in onCreateView.
 */
public class MyEpsf80CPersonalInfoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    public LinearLayout layout_mobile_number, layout_bottom_personal_details;
    public LinearLayout layout_employee_id, layout_name, layout_doj, layout_pan_number, layout_gender;
    public LinearLayout layout_dob, layout_noof_childerns, layout_going_school, layout_stayed_hostel;
    public LinearLayout layout_address, layout_aadhaar_number, layout_email;
    public EditText etEmployeeId, etEmployeeName, etEmployeeDoj, etEmployeePanNumber, etEmployeeDOB, etNoOfChilderns, etNoOfChildernsGoingSchool;
    public EditText etEmployeeGender, etNoOfChildernsStayedHostel, etMobileNumber, etAadhaarNumber, etEmail, etAddress;
    public TextView txtEmployeeId, txtEmployeeName, txtEmployeeDoj, txtEmployeePanNumber, txtEmployeeDOB, txtNoOfChilderns, txtNoOfChildernsGoingSchool;
    public TextView txtEmployeeGender, txtNoOfChildernsStayedHostel, txtMobileNumber, txtAadhaarNumber, txtEmail, txtAddress, txtAddressValue;
    public Spinner spinnerNumberOfChilds;
    /**
     * Created by prepareFamilyList only when the load response has at least one family member;
     * stays null otherwise.
     */
    public CustomEpsfFamilyListAdapter mAdapter;
    public RecyclerView recyclerView;
    /**
     * Replaced as a whole by the parsed family_detail array on each successful load rather than
     * appended to.
     */
    public ArrayList<FamilyMember> members = new ArrayList<>();
    /**
     * Field rows from the last successful load. Empty until then, which makes
     * validatePersonalDetails pass with no checks, because its loop has nothing to walk.
     */
    public ArrayList<PersonalInformation> personalInformationArrayList = new ArrayList<>();
    /**
     * Reassigned by the load, the save and prepareFamilyList, so onDestroyView and the hideLoader
     * calls always act on the dialog created most recently.
     */
    public ProgressDialog progressDialog = null;
    public Button btnSave, btnCancel;
    /**
     * dateOfBirth and dateOfJoining are set in the Save handler just before the confirmation
     * dialog and read in the save request's getParams. selectedNumberOfChilds holds the id of the
     * spinner row last reported by onItemSelected and stays empty until the spinner reports one.
     */
    public String dateOfBirth = "", dateOfJoining = "", selectedNumberOfChilds = "";
    public List<DropdownList> dropdownItems;
    /**
     * Reassigned for each row that populateNumberOfChilds builds; after that loop it holds the
     * last row added.
     */
    public DropdownList dropdownItem = new DropdownList();
    /**
     * Holds the spinner options in the same order as the adapter rows, so a spinner position can
     * index this list directly in onItemSelected and in the preselect loop.
     */
    public ArrayList<GeneralList> numberChildsList = new ArrayList<>();
    /**
     * Defaults to editable and is overwritten from the session in onCreateView; any value other
     * than "N" skips view-only mode, but loadViewContent enables a box only when the value is "Y".
     */
    public String canEdit = "Y";

    /**
     * Starts with an empty option list so dropdownItems is never null before a load replaces it.
     */
    public MyEpsf80CPersonalInfoFragment() {
        dropdownItems = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Closes any loader that is still showing when the view is torn down, for example when the
     * user leaves while a request is in flight; a dialog left open would outlive the window it
     * belongs to.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Inflates the layout, binds every view, applies view-only mode, wires the buttons and starts
     * the first load. Any exception during this setup is caught, so the view is still returned
     * even if binding stopped part way.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_myepsf_80c_personal_info, container, false);
        // The session supplies the logged-in user and the edit flag; the load only starts when
        // getLoggedInUser returns a non-null name.
        MySession session = new MySession(getActivity().getApplicationContext());

        try {

            String username = session.getLoggedInUser();
            canEdit = session.getCanEdit();
            layout_employee_id = (LinearLayout) rootView.findViewById(R.id.layout_employee_id);
            layout_name = (LinearLayout) rootView.findViewById(R.id.layout_name);
            layout_doj = (LinearLayout) rootView.findViewById(R.id.layout_doj);
            layout_pan_number = (LinearLayout) rootView.findViewById(R.id.layout_pan_number);
            layout_dob = (LinearLayout) rootView.findViewById(R.id.layout_dob);
            layout_gender = (LinearLayout) rootView.findViewById(R.id.layout_gender);
            layout_noof_childerns = (LinearLayout) rootView.findViewById(R.id.layout_noof_childerns);
            layout_going_school = (LinearLayout) rootView.findViewById(R.id.layout_going_school);
            layout_stayed_hostel = (LinearLayout) rootView.findViewById(R.id.layout_stayed_hostel);
            layout_mobile_number = (LinearLayout) rootView.findViewById(R.id.layout_mobile_number);
            layout_aadhaar_number = (LinearLayout) rootView.findViewById(R.id.layout_aadhaar_number);
            layout_email = (LinearLayout) rootView.findViewById(R.id.layout_email);
            layout_address = (LinearLayout) rootView.findViewById(R.id.layout_address);
            layout_bottom_personal_details = (LinearLayout) rootView.findViewById(R.id.layout_bottom_personal_details);


            txtEmployeeId = (TextView) rootView.findViewById(R.id.txtEmployeeId);
            txtEmployeeName = (TextView) rootView.findViewById(R.id.txtEmployeeName);
            txtEmployeeDoj = (TextView) rootView.findViewById(R.id.txtEmployeeDoj);
            txtEmployeePanNumber = (TextView) rootView.findViewById(R.id.txtEmployeePanNumber);
            txtEmployeeDOB = (TextView) rootView.findViewById(R.id.txtEmployeeDOB);
            txtEmployeeGender = (TextView) rootView.findViewById(R.id.txtEmployeeGender);
            txtNoOfChilderns = (TextView) rootView.findViewById(R.id.txtNoOfChilderns);
            txtNoOfChildernsGoingSchool = (TextView) rootView.findViewById(R.id.txtNoOfChildernsGoingSchool);
            txtNoOfChildernsStayedHostel = (TextView) rootView.findViewById(R.id.txtNoOfChildernsStayedHostel);
            txtMobileNumber = (TextView) rootView.findViewById(R.id.txtMobileNumber);
            txtAadhaarNumber = (TextView) rootView.findViewById(R.id.txtAadhaarNumber);
            txtEmail = (TextView) rootView.findViewById(R.id.txtEmail);
            txtAddress = (TextView) rootView.findViewById(R.id.txtAddress);
            txtAddressValue = (TextView) rootView.findViewById(R.id.txtAddressValue);

            etEmployeeId = (EditText) rootView.findViewById(R.id.etEmployeeId);
            etEmployeeName = (EditText) rootView.findViewById(R.id.etEmployeeName);
            etEmployeeDoj = (EditText) rootView.findViewById(R.id.etEmployeeDoj);
            etEmployeePanNumber = (EditText) rootView.findViewById(R.id.etEmployeePanNumber);
            etEmployeeDOB = (EditText) rootView.findViewById(R.id.etEmployeeDOB);
            etEmployeeGender = (EditText) rootView.findViewById(R.id.etEmployeeGender);
            etNoOfChilderns = (EditText) rootView.findViewById(R.id.etNoOfChilderns);
            etNoOfChildernsGoingSchool = (EditText) rootView.findViewById(R.id.etNoOfChildernsGoingSchool);
            etNoOfChildernsStayedHostel = (EditText) rootView.findViewById(R.id.etNoOfChildernsStayedHostel);
            etMobileNumber = (EditText) rootView.findViewById(R.id.etMobileNumber);
            etAadhaarNumber = (EditText) rootView.findViewById(R.id.etAadhaarNumber);
            etEmail = (EditText) rootView.findViewById(R.id.etEmail);
            etAddress = (EditText) rootView.findViewById(R.id.etAddress);

            spinnerNumberOfChilds = (Spinner) rootView.findViewById(R.id.spinnerNumberOfChilds);
            // Registered before any adapter is set; the callback starts firing once
            // populateNumberOfChilds gives the spinner its options.
            spinnerNumberOfChilds.setOnItemSelectedListener(this);

            // view only mode when editing is not allowed
            if (canEdit.equalsIgnoreCase("N")) {
                // Runs before any data arrives. loadViewContent later re-enables a box only when
                // canEdit is "Y", so these locked boxes stay locked after the load fills them.
                enableViewMode();
            }

            btnSave = (Button) rootView.findViewById(R.id.btnSave);
            btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
            // The retry button is looked up with a null check because it may not exist in this
            // layout; when it does, it goes to this fragment's onClick, which rebuilds the view.
            Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }

            //open personal info add fragment
            rootView.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The top back-stack entry is popped first, and then the add screen replaces
                    // the container as a new entry, so Back from the add screen does not return to
                    // this exact back-stack state.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentManager.popBackStack();
                    Fragment fragment = new MyEpsf80PersonalInfoAddFragment();
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                }
            });

            //on cancel button click
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //hide keyboard
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Cancel acts like the system Back key, after the keyboard has been hidden so
                    // it does not stay over the previous screen.
                    getActivity().onBackPressed();
                }
            });
            // Without a connection, an error view is shown and no request is made; the retry
            // button can then rebuild the fragment to try again.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
            } else {
                if (username != null)
                    loadPersonalDetails(rootView);   //Load employee personal details
            }

            //Save employee details
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    //hide keyboard
                    GeneralFunctions.hideKeyboard(getActivity());

                    // Validation comes first and stops at the first empty required field, so the
                    // network check and the dialog are reached only when every required field is
                    // filled.
                    if (validatePersonalDetails()) {
                        //check network connection
                        if (!GeneralFunctions.isNetworkAvailable(getActivity()))
                            GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
                        else {
                            // Dates are converted from the boxes at Save time and stored in
                            // fields, because the request's getParams runs later and reads these
                            // fields rather than converting again.
                            dateOfBirth = GeneralFunctions.getDbDate(etEmployeeDOB.getText().toString().trim());
                            dateOfJoining = GeneralFunctions.getDbDate(etEmployeeDoj.getText().toString().trim());
                            AlertDialog.Builder myAlert;
                            // The themed dialog constructor is used only from API 21 onward; older
                            // devices get the default style.
                            if (Build.VERSION.SDK_INT >= 21)
                                myAlert = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                            else
                                myAlert = new AlertDialog.Builder(getActivity());

                            myAlert.setIcon(R.drawable.ic_checkbox_checked)
                                    .setTitle(getString(R.string.confirmation))
                                    .setMessage(getString(R.string.are_you_want_to_submit))
                                    .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Connectivity is checked again on Yes because the
                                            // dialog may stay open for some time after the first
                                            // check passed.
                                            if (!GeneralFunctions.isNetworkAvailable(getActivity()))
                                                GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
                                            else
                                                saveEmployeePersonalDetails(rootView);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.radio_no), null).show();


                        }


                    }
                }
            });

        } catch (Exception ex) {
        }

        // Forces the root to fill its parent in both directions, replacing whatever layout
        // parameters the inflated root had.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Makes the form read-only: it disables the boxes and clears their backgrounds so they look
     * like plain text. The multi-line address box is swapped for a text view showing the same
     * value, and the bottom panel is hidden. etNoOfChilderns and etAddress are not disabled here;
     * the address box is hidden instead.
     */
    private void enableViewMode() {
        etEmployeeId.setEnabled(false);
        etEmployeeName.setEnabled(false);
        etEmployeeDoj.setEnabled(false);
        etEmployeePanNumber.setEnabled(false);
        etEmployeeDOB.setEnabled(false);
        etEmployeeGender.setEnabled(false);
        etNoOfChildernsGoingSchool.setEnabled(false);
        etNoOfChildernsStayedHostel.setEnabled(false);
        etMobileNumber.setEnabled(false);
        etAadhaarNumber.setEnabled(false);
        etEmail.setEnabled(false);


        // Clearing the background removes the box outline; validatePersonalDetails later skips
        // disabled boxes, so this blank look is not overwritten with a grey border.
        etEmployeeId.setBackground(null);
        etEmployeeName.setBackground(null);
        etEmployeeDoj.setBackground(null);
        etEmployeePanNumber.setBackground(null);
        etEmployeeDOB.setBackground(null);
        etEmployeeGender.setBackground(null);
        etNoOfChildernsGoingSchool.setBackground(null);
        etNoOfChildernsStayedHostel.setBackground(null);
        etMobileNumber.setBackground(null);
        etAadhaarNumber.setBackground(null);
        etEmail.setBackground(null);
        spinnerNumberOfChilds.setEnabled(false);

        // The address text view is filled in loadViewContent from the same value as etAddress, so
        // it shows the loaded address even though the box is gone.
        etAddress.setVisibility(View.GONE);
        txtAddressValue.setVisibility(View.VISIBLE);
        layout_bottom_personal_details.setVisibility(View.GONE);

    }

    /**
     * Walks the server's field rows in the order they arrived and returns false at the first row
     * whose access type is "U" and whose matching input is empty. That input is marked with a red
     * border and an alert names it. For example, with rows [employee_ecode U, employee_pan U] and
     * both boxes empty, only the id box turns red and the alert asks for the employee id. The pan
     * check never runs until the id is filled.
     */
    private boolean validatePersonalDetails() {

        // Every box still editable is set back to grey first, so one filled since the last Save
        // loses its red border; read-only boxes keep their empty background.
        for (EditText et : new EditText[]{etEmployeeId, etEmployeeName, etEmployeeDoj, etEmployeePanNumber, etEmployeeDOB,
                etNoOfChildernsGoingSchool, etNoOfChildernsStayedHostel, etMobileNumber, etAadhaarNumber, etEmail, etAddress}) {
            // Resets borders first so a box that was red after an earlier failed Save turns grey
            // once filled. Only enabled boxes are reset, so read-only ones keep the cleared
            // background set by loadViewContent or enableViewMode.
            if (et.isEnabled())
                et.setBackgroundResource(R.drawable.grey_border);
        }
        // Rows whose access type is not "U" never fail, so read-only and hidden fields are not
        // required even when empty.
        for (int i = 0; i < personalInformationArrayList.size(); i++) {
            if (personalInformationArrayList.get(i).getField_name().equalsIgnoreCase("employee_ecode")) {
                if (etEmployeeId.getText().toString().trim().isEmpty() && personalInformationArrayList.get(i).getAccess_type().equalsIgnoreCase("U")) {
                    etEmployeeId.setBackgroundResource(R.drawable.red_border);
                    GeneralFunctions.showAlert(getActivity(), "Please enter employee Id");
                    return false;
                }
            } else if (personalInformationArrayList.get(i).getField_name().equalsIgnoreCase("employee_first_name")) {
                if (etEmployeeName.getText().toString().trim().isEmpty() && personalInformationArrayList.get(i).getAccess_type().equalsIgnoreCase("U")) {
                    etEmployeeName.setBackgroundResource(R.drawable.red_border);
                    GeneralFunctions.showAlert(getActivity(), "Please enter name");
                    return false;
                }
            } else if (personalInformationArrayList.get(i).getField_name().equalsIgnoreCase("employee_doj")) {
                if (etEmployeeDoj.getText().toString().trim().isEmpty() && personalInformationArrayList.get(i).getAccess_type().equalsIgnoreCase("U")) {
                    etEmployeeDoj.setBackgroundResource(R.drawable.red_border);
                    GeneralFunctions.showAlert(getActivity(), "Please enter DOJ");
                    return false;
                }
            } else if (personalInformationArrayList.get(i).getField_name().equalsIgnoreCase("employee_pan")) {
                if (etEmployeePanNumber.getText().toString().trim().isEmpty() && personalInformationArrayList.get(i).getAccess_type().equalsIgnoreCase("U")) {
                    etEmployeePanNumber.setBackgroundResource(R.drawable.red_border);
                    GeneralFunctions.showAlert(getActivity(), "Please enter Pan number");
                    return false;
                }
            } else if (personalInformationArrayList.get(i).getField_name().equalsIgnoreCase("employee_dob")) {
                if (etEmployeeDOB.getText().toString().trim().isEmpty() && personalInformationArrayList.get(i).getAccess_type().equalsIgnoreCase("U")) {
                    etEmployeeDOB.setBackgroundResource(R.drawable.red_border);
                    GeneralFunctions.showAlert(getActivity(), "Please select DOB");
                    return false;
                }
            } else if (selectedNumberOfChilds.trim().isEmpty() && personalInformationArrayList.get(i).getField_name().equalsIgnoreCase("employee_noof_children") && personalInformationArrayList.get(i).getAccess_type().equalsIgnoreCase("U")) {
                GeneralFunctions.showAlert(getActivity(), "Please select no of children's");
                return false;
            } else if (personalInformationArrayList.get(i).getField_name().equalsIgnoreCase("employee_noof_children_school")) {
                if (etNoOfChildernsGoingSchool.getText().toString().trim().isEmpty() && personalInformationArrayList.get(i).getAccess_type().equalsIgnoreCase("U")) {
                    etNoOfChildernsGoingSchool.setBackgroundResource(R.drawable.red_border);
                    GeneralFunctions.showAlert(getActivity(), "Please enter no of children's going school");
                    return false;
                }
            } else if (personalInformationArrayList.get(i).getField_name().equalsIgnoreCase("employee_noof_children_hostel")) {
                if (etNoOfChildernsStayedHostel.getText().toString().trim().isEmpty() && personalInformationArrayList.get(i).getAccess_type().equalsIgnoreCase("U")) {
                    etNoOfChildernsStayedHostel.setBackgroundResource(R.drawable.red_border);
                    GeneralFunctions.showAlert(getActivity(), "Please enter no of children's stayed in school");
                    return false;
                }
            } else if (etMobileNumber.getText().toString().trim().isEmpty() && personalInformationArrayList.get(i).getAccess_type().equalsIgnoreCase("U") && personalInformationArrayList.get(i).getField_name().equalsIgnoreCase("mobile_no")) {
                etMobileNumber.setBackgroundResource(R.drawable.red_border);
                GeneralFunctions.showAlert(getActivity(), "Please enter mobile number");
                return false;
            } else if (personalInformationArrayList.get(i).getField_name().equalsIgnoreCase("aadhar_card_number")) {
                if (etAadhaarNumber.getText().toString().trim().isEmpty() && personalInformationArrayList.get(i).getAccess_type().equalsIgnoreCase("U")) {
                    etAadhaarNumber.setBackgroundResource(R.drawable.red_border);
                    GeneralFunctions.showAlert(getActivity(), "Please enter aadhaar number");
                    return false;
                }
            } else if (personalInformationArrayList.get(i).getField_name().equalsIgnoreCase("personal_email_id")) {
                if (etEmail.getText().toString().trim().isEmpty() && personalInformationArrayList.get(i).getAccess_type().equalsIgnoreCase("U")) {
                    etEmail.setBackgroundResource(R.drawable.red_border);
                    GeneralFunctions.showAlert(getActivity(), "Please enter email id");
                    return false;
                }
            }
            else if (personalInformationArrayList.get(i).getField_name().equalsIgnoreCase("address")) {
                if (etAddress.getText().toString().trim().isEmpty() && personalInformationArrayList.get(i).getAccess_type().equalsIgnoreCase("U")) {
                    etAddress.setBackgroundResource(R.drawable.red_border);
                    GeneralFunctions.showAlert(getActivity(), "Please enter address");
                    return false;
                }
            }
        }
        // Reached only when no "U" row had an empty input, including when no rows have been
        // loaded.
        return true;
    }

    /**
     * Applies each server row to its matching label, box and container, looked up by field name.
     * The row's display name becomes the label and its value becomes the box text. Access type "R"
     * locks the box and clears its outline. Any other type enables the box only when canEdit is
     * "Y". Type "N" also hides the whole container. Rows with names not listed here are ignored.
     */
    private void loadViewContent(ArrayList<PersonalInformation> informationArrayList) {

        // Each row is tested against every field name with separate if statements, so a name
        // repeated in the list is applied again and the later row wins.
        for (int i = 0; i < informationArrayList.size(); i++) {

            if (informationArrayList.get(i).getField_name().equalsIgnoreCase("employee_ecode")) {
                txtEmployeeId.setText(informationArrayList.get(i).getDisplay_name());
                // A read-only row also loses its background, so the box looks like plain text and
                // is skipped by the border reset in validatePersonalDetails.
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")) {
                    etEmployeeId.setEnabled(false);
                    etEmployeeId.setText(informationArrayList.get(i).getValue());
                    etEmployeeId.setBackground(null);
                } else {
                    // Enabling depends on canEdit so that view-only mode, set in onCreateView,
                    // survives the load; with canEdit "N" the box keeps its earlier disabled
                    // state.
                    if (canEdit.equalsIgnoreCase("Y"))
                        etEmployeeId.setEnabled(true);
                    etEmployeeId.setText(informationArrayList.get(i).getValue());
                }
                // A hidden row still goes through the branch above, so its box is filled and
                // possibly enabled; only its container is removed from the layout.
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N"))
                    layout_employee_id.setVisibility(View.GONE); //Hide
            }

            if (informationArrayList.get(i).getField_name().equalsIgnoreCase("employee_first_name")) {
                txtEmployeeName.setText(informationArrayList.get(i).getDisplay_name());
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")) {
                    etEmployeeName.setEnabled(false);
                    etEmployeeName.setText(informationArrayList.get(i).getValue());
                    etEmployeeName.setBackground(null);
                } else {
                    if (canEdit.equalsIgnoreCase("Y"))
                        etEmployeeName.setEnabled(true);
                    etEmployeeName.setText(informationArrayList.get(i).getValue());
                }
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N"))
                    layout_name.setVisibility(View.GONE);
            }
            if (informationArrayList.get(i).getField_name().equalsIgnoreCase("employee_doj")) {
                txtEmployeeDoj.setText(informationArrayList.get(i).getDisplay_name());
                String doj = "";
                // An empty value leaves the box blank. Otherwise the stored value is reformatted
                // using a yyyy-MM-dd source pattern and a dd/MM/yyyy target pattern, and the Save
                // handler converts it back with getDbDate.
                if (!informationArrayList.get(i).getValue().isEmpty() && informationArrayList.get(i).getValue() != null)
                    doj = GeneralFunctions.getDateString("yyyy-MM-dd", "dd/MM/yyyy", informationArrayList.get(i).getValue());
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")) {
                    etEmployeeDoj.setEnabled(false);
                    etEmployeeDoj.setText(doj);
                    etEmployeeDoj.setBackground(null);
                } else {
                    if (canEdit.equalsIgnoreCase("Y"))
                        etEmployeeDoj.setEnabled(true);
                    etEmployeeDoj.setText(doj);
                }
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N"))
                    layout_doj.setVisibility(View.GONE);
            }
            if (informationArrayList.get(i).getField_name().equalsIgnoreCase("employee_dob")) {
                txtEmployeeDOB.setText(informationArrayList.get(i).getDisplay_name());
                String dob = "";
                if (!informationArrayList.get(i).getValue().isEmpty() && informationArrayList.get(i).getValue() != null)
                    dob = GeneralFunctions.getDateString("yyyy-MM-dd", "dd/MM/yyyy", informationArrayList.get(i).getValue());
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")) {
                    etEmployeeDOB.setEnabled(false);
                    etEmployeeDOB.setText(dob);
                    etEmployeeDOB.setBackground(null);
                } else {
                    if (canEdit.equalsIgnoreCase("Y"))
                        etEmployeeDOB.setEnabled(true);
                    etEmployeeDOB.setText(dob);
                }
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N"))
                    layout_dob.setVisibility(View.GONE);
            }
            if (informationArrayList.get(i).getField_name().equalsIgnoreCase("employee_pan")) {
                txtEmployeePanNumber.setText(informationArrayList.get(i).getDisplay_name());
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")) {
                    etEmployeePanNumber.setEnabled(false);
                    etEmployeePanNumber.setText(informationArrayList.get(i).getValue());
                    etEmployeePanNumber.setBackground(null);
                } else {
                    if (canEdit.equalsIgnoreCase("Y"))
                        etEmployeePanNumber.setEnabled(true);
                    etEmployeePanNumber.setText(informationArrayList.get(i).getValue());
                }
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N"))
                    layout_pan_number.setVisibility(View.GONE);
            }
            // The children count is written to a text box here, but the value edited and sent is
            // the spinner selection set up in populateNumberOfChilds.
            if (informationArrayList.get(i).getField_name().equalsIgnoreCase("employee_noof_children")) {
                txtNoOfChilderns.setText(informationArrayList.get(i).getDisplay_name());
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")) {
                    etNoOfChilderns.setEnabled(false);
                    etNoOfChilderns.setText(informationArrayList.get(i).getValue());
                    etNoOfChilderns.setBackground(null);
                } else {
                    if (canEdit.equalsIgnoreCase("Y"))
                        etNoOfChilderns.setEnabled(true);
                    etNoOfChilderns.setText(informationArrayList.get(i).getValue());
                }
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N"))
                    layout_noof_childerns.setVisibility(View.GONE);
            }

            if (informationArrayList.get(i).getField_name().equalsIgnoreCase("employee_noof_children_school")) {
                txtNoOfChildernsGoingSchool.setText(informationArrayList.get(i).getDisplay_name());
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")) {
                    etNoOfChildernsGoingSchool.setEnabled(false);
                    etNoOfChildernsGoingSchool.setText(informationArrayList.get(i).getValue());
                    etNoOfChildernsGoingSchool.setBackground(null);
                } else {
                    if (canEdit.equalsIgnoreCase("Y"))
                        etNoOfChildernsGoingSchool.setEnabled(true);
                    etNoOfChildernsGoingSchool.setText(informationArrayList.get(i).getValue());
                }
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N"))
                    layout_going_school.setVisibility(View.GONE);
            }
            if (informationArrayList.get(i).getField_name().equalsIgnoreCase("employee_noof_children_hostel")) {
                txtNoOfChildernsStayedHostel.setText(informationArrayList.get(i).getDisplay_name());
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")) {
                    etNoOfChildernsStayedHostel.setEnabled(false);
                    etNoOfChildernsStayedHostel.setText(informationArrayList.get(i).getValue());
                    etNoOfChildernsStayedHostel.setBackground(null);
                } else {
                    if (canEdit.equalsIgnoreCase("Y"))
                        etNoOfChildernsStayedHostel.setEnabled(true);
                    etNoOfChildernsStayedHostel.setText(informationArrayList.get(i).getValue());
                }
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N"))
                    layout_stayed_hostel.setVisibility(View.GONE);
            }
            if (informationArrayList.get(i).getField_name().equalsIgnoreCase("mobile_no")) {

                txtMobileNumber.setText(informationArrayList.get(i).getDisplay_name());
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")) {
                    etMobileNumber.setEnabled(false);
                    etMobileNumber.setText(informationArrayList.get(i).getValue());
                    etMobileNumber.setBackground(null);
                } else {
                    if (canEdit.equalsIgnoreCase("Y"))
                        etMobileNumber.setEnabled(true);
                    etMobileNumber.setText(informationArrayList.get(i).getValue());
                }
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N"))
                    layout_mobile_number.setVisibility(View.GONE);
            }
            if (informationArrayList.get(i).getField_name().equalsIgnoreCase("aadhar_card_number")) {
                txtAadhaarNumber.setText(informationArrayList.get(i).getDisplay_name());
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")) {
                    etAadhaarNumber.setEnabled(false);
                    etAadhaarNumber.setText(informationArrayList.get(i).getValue());
                    etAadhaarNumber.setBackground(null);
                } else {
                    if (canEdit.equalsIgnoreCase("Y"))
                        etAadhaarNumber.setEnabled(true);
                    etAadhaarNumber.setText(informationArrayList.get(i).getValue());
                }
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N"))
                    layout_aadhaar_number.setVisibility(View.GONE);
            }
            if (informationArrayList.get(i).getField_name().equalsIgnoreCase("personal_email_id")) {
                txtEmail.setText(informationArrayList.get(i).getDisplay_name());
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")) {
                    etEmail.setEnabled(false);
                    etEmail.setText(informationArrayList.get(i).getValue());
                    etEmail.setBackground(null);
                } else {
                    if (canEdit.equalsIgnoreCase("Y"))
                        etEmail.setEnabled(true);
                    etEmail.setText(informationArrayList.get(i).getValue());
                }
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N"))
                    layout_email.setVisibility(View.GONE);
            }
            if (informationArrayList.get(i).getField_name().equalsIgnoreCase("address")) {
                txtAddress.setText(informationArrayList.get(i).getDisplay_name());
                // The address value also goes into the read-only text view that enableViewMode
                // shows in place of the box.
                txtAddressValue.setText(informationArrayList.get(i).getValue());
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")) {
                    etAddress.setEnabled(false);
                    etAddress.setText(informationArrayList.get(i).getValue());
                    etAddress.setBackground(null);
                } else {
                    if (canEdit.equalsIgnoreCase("Y"))
                        etAddress.setEnabled(true);
                    etAddress.setText(informationArrayList.get(i).getValue());
                }
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N"))
                    layout_address.setVisibility(View.GONE);
            }
            if (informationArrayList.get(i).getField_name().equalsIgnoreCase("employee_gender")) {
                txtEmployeeGender.setText(informationArrayList.get(i).getDisplay_name());
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("R")) {
                    etEmployeeGender.setEnabled(false);
                    etEmployeeGender.setText(informationArrayList.get(i).getValue());
                    etEmployeeGender.setBackground(null);
                } else {
                    if (canEdit.equalsIgnoreCase("Y"))
                        etEmployeeGender.setEnabled(true);
                    etEmployeeGender.setText(informationArrayList.get(i).getValue());
                }
                if (informationArrayList.get(i).getAccess_type().equalsIgnoreCase("N"))
                    layout_gender.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Posts the session credentials and device details, and on success fills the form from three
     * arrays in the response: the field rows, the children options and the family members. The
     * loader is created before the request and shown after it is queued. Volley delivers responses
     * on the main thread, so a callback can hide the loader only after showLoader has returned.
     */
    private void loadPersonalDetails(final View rootView) {
        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ltMainContainer);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        MySession session = new MySession(getActivity().getApplicationContext());
        //Get user credentials
        final String username = session.getUserName();
        final String uniqueId = session.getUniqueId();
        final String password = session.getPassword();
        final String sIpAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        // The unique id from the session is first passed through aes_decrypt and then hashed, and
        // the result is sent as paramN alongside the raw unique id.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        StringRequest mStrRequest = new StringRequest(Request.Method.POST, "https://mobile.example/index.php/api/EpsfApp/get_employee_basic_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The server reply is first classified as success, failed or
                            // unauthorized. A value matching none of these cases skips every
                            // branch and leaves the loader showing.
                            String status = GeneralFunctions.isAuthenticated(response);
                            switch (status.toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    //get response status
                                    String responseStatus = GeneralFunctions.getResponseStatus(response);

                                    //check error handling
                                    if (!Config.EXCEPTTIONS.contains(responseStatus)) {

                                        // Parsing runs only when the response status is not in the
                                        // configured exception list. A missing key makes
                                        // getJSONArray throw, and the catch below then skips the
                                        // remaining arrays and leaves the main container as it
                                        // was.
                                        JSONObject jsonObj = new JSONObject(response);
                                        JSONArray personalInformationArray = jsonObj.getJSONArray("result");
                                        // The field rows are parsed first because
                                        // populateNumberOfChilds reads the stored children count
                                        // from this list, and validatePersonalDetails later walks
                                        // it.
                                        personalInformationArrayList = PersonalInformation.fromJson(personalInformationArray);
                                        if (personalInformationArrayList.size() > 0) {
                                            loadViewContent(personalInformationArrayList);

                                        }
                                        // Children options are parsed after the field rows,
                                        // because the preselect step needs the row value to pick
                                        // the matching option.
                                        JSONArray childCountArray = jsonObj.getJSONArray("employee_noof_children");
                                        numberChildsList = GeneralList.fromJson(childCountArray);
                                        if (numberChildsList.size() > 0) {
                                            populateNumberOfChilds(numberChildsList, personalInformationArrayList);
                                        }
                                        // The family list is built only when there is at least one
                                        // member. With none, the recycler keeps no adapter, and
                                        // the main container is made visible below instead.
                                        JSONArray memberArray = jsonObj.getJSONArray("family_detail");
                                        members = FamilyMember.fromJson(memberArray);
                                        Log.e("members", members.size() + "");
                                        if (members.size() > 0) {
                                            prepareFamilyList(members, rootView);
                                        }

                                    } else {
                                        //show error message
                                        GeneralFunctions.showException(rootView, responseStatus.toUpperCase(), getActivity());
                                    }

                                    //show main container
                                    layout.setVisibility(View.VISIBLE);

                                    break;

                                // A failed status shows the server's own status text in an alert
                                // instead of the error view.
                                case "failed":
                                    //hide loader
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String message;
                                    message = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), message);
                                    break;
                                // An unauthorized reply shows the INVALID_USER error view and
                                // leaves the form unfilled.
                                case "unauthorized":
                                    //hide loader
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                                    break;
                            }
                        } catch (Exception ex) {
                            Log.e("Exception", String.valueOf(ex.getMessage()));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            //hide loader
                            GeneralFunctions.hideLoader(progressDialog);
                            // A missing network response covers timeouts and lost connections,
                            // which are shown as the no-internet error.
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            // The error body is decoded as UTF-8 so the same status helpers used
                            // on success can read it.
                            String responseString = new String(error.networkResponse.data, "utf-8");

                            // On the error path, a failed status means the credentials were
                            // rejected and shows INVALID_USER. Other bodies are shown only when
                            // their status is in the exception list; anything else leaves the
                            // screen unchanged.
                            if (GeneralFunctions.isAuthenticated(responseString).equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                                return;
                            }
                            //get response status
                            String responseStatus = GeneralFunctions.getResponseStatus(responseString);

                            //check error handling
                            if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                GeneralFunctions.showException(rootView, responseStatus.toUpperCase(), getActivity());
                            }

                        } catch (Exception ex) {
                            Log.e("ExceptionError", String.valueOf(ex.getMessage()));
                        }
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the form-encoded POST body; values come from
                // the final locals captured above.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", username);
                params.put("passwd", password);
                params.put("param1", sIpAddress);
                params.put("paramN", paramN);
                params.put("version", "5");
                return params;
            }
        };

        // A 30-second timeout with zero retries, so a slow load is reported once through the error
        // listener and is never sent a second time.
        mStrRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(mStrRequest);

        //show loader
        GeneralFunctions.showLoader(rootView, progressDialog, getActivity());
    }

    /**
     * Sends the edited values through the same request, status and error handling pattern as the
     * load. It differs in the endpoint, the extra device parameters, the field values in the body,
     * and the success handling, which shows a toast instead of refilling the form. The form is not
     * reloaded after a successful save.
     */
    private void saveEmployeePersonalDetails(final View rootView) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        MySession session = new MySession(getActivity().getApplicationContext());
        //Get user credentials
        final String username = session.getUserName();
        final String uniqueId = session.getUniqueId();
        final String password = session.getPassword();
        final String sIpAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        // Called only from the confirmation dialog's Yes button, after validation and the date
        // conversion have set dateOfBirth and dateOfJoining.
        StringRequest mStrRequest = new StringRequest(Request.Method.POST, "https://mobile.example/index.php/api/EpsfApp/save_employee_basic_details", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    String status = GeneralFunctions.isAuthenticated(response);
                    switch (status.toLowerCase()) {
                        // On success, the server's status text is shown as a short toast if it is
                        // not one of the configured exception codes; otherwise it goes to the
                        // error view.
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            //get response status
                            String responseStatus = GeneralFunctions.getResponseStatus(response);
                            //check error handling
                            if (!Config.EXCEPTTIONS.contains(responseStatus)) {
                                // The response status string itself is used as the toast message.
                                Toast.makeText(getActivity(), responseStatus, Toast.LENGTH_SHORT).show();
                            } else {
                                //show error message
                                GeneralFunctions.showException(rootView, responseStatus.toUpperCase(), getActivity());
                            }

                            break;

                        case "failed":
                            //hide loader
                            GeneralFunctions.hideLoader(progressDialog);
                            String message;
                            message = GeneralFunctions.getResponseStatus(response);
                            GeneralFunctions.showAlert(getActivity(), message);
                            break;
                        case "unauthorized":
                            //hide loader
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                            break;
                    }
                } catch (Exception ex) {
                }


            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    //hide loader
                    GeneralFunctions.hideLoader(progressDialog);
                    // Same error mapping as the load: no response means no internet, and a failed
                    // status means INVALID_USER.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    String responseString = new String(error.networkResponse.data, "utf-8");

                    if (GeneralFunctions.isAuthenticated(responseString).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                        return;
                    }
                    //get response status
                    String responseStatus = GeneralFunctions.getResponseStatus(responseString);

                    //check error handling
                    if (Config.EXCEPTTIONS.contains(responseStatus)) {
                        GeneralFunctions.showException(rootView, responseStatus.toUpperCase(), getActivity());
                    }

                } catch (Exception ex) {
                }
            }


        }) {
            @Override
            /*function to send POST parameters*/
            public Map<String, String> getParams() {
                // Body fields use the same names as the load response's field rows. Text values
                // are trimmed, the two dates come from the fields set at Save time, and the
                // children count is the spinner's selected id. The box text is read when Volley
                // builds the body, not when Save was tapped.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", username);
                params.put("passwd", password);
                params.put("param1", sIpAddress);
                params.put("param2", deviceId);
                params.put("param3", "5");
                params.put("paramN", paramN);
                params.put("version", "5");
                params.put("employee_first_name", etEmployeeName.getText().toString().trim());
                params.put("employee_dob", dateOfBirth);
                params.put("employee_doj", dateOfJoining);
                params.put("employee_pan", etEmployeePanNumber.getText().toString().trim());
                // An empty string is sent when the spinner never reported a selection and the
                // children row was not marked "U".
                params.put("employee_noof_children", selectedNumberOfChilds);
                params.put("employee_noof_children_school", etNoOfChildernsGoingSchool.getText().toString().trim());
                params.put("employee_noof_children_hostel", etNoOfChildernsStayedHostel.getText().toString().trim());
                params.put("mobile_no", etMobileNumber.getText().toString().trim());
                params.put("address", etAddress.getText().toString().trim());
                params.put("aadhar_card_number", etAadhaarNumber.getText().toString().trim());
                params.put("personal_email_id", etEmail.getText().toString().trim());
                return params;
            }
        };

        // No retries for the save either; this avoids the same update being sent twice after a
        // timeout.
        mStrRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(mStrRequest);

        //show loader
        GeneralFunctions.showLoader(rootView, progressDialog, getActivity());


    }


    /**
     * Handles only the retry button. Detaching and reattaching the fragment destroys and recreates
     * its view, so onCreateView runs again and repeats the connection check and the load.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the host activity calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hide dashboard and show help each time the menu is prepared and shown
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        // Runs each time the menu is prepared while this fragment is attached: the dashboard item
        // is hidden and the help item shown.
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds the spinner's options from the children list and preselects the one whose id equals
     * the employee_noof_children value in the field rows. For example, with option ids
     * ["0","1","2"] and a stored value "2", position 2 is selected. If no id matches, or the row
     * is absent, the selection stays on the spinner's default.
     */
    private void populateNumberOfChilds(ArrayList<GeneralList> numberChildsList, ArrayList<PersonalInformation> personalInformationArrayList) {
        try {
            String childCount = "";
            // Only the first employee_noof_children row is used; an empty string is kept when
            // there is none, and it matches no id unless an option's id is empty.
            for (int i = 0; i < personalInformationArrayList.size(); i++) {
                if (personalInformationArrayList.get(i).getField_name().equalsIgnoreCase("employee_noof_children")) {
                    childCount = personalInformationArrayList.get(i).getValue();
                    break;
                }
            }

            Integer incID;
            incID = 0;
            dropdownItems = new ArrayList<>();
            String selectedId;
            // Row numbers start at 1 and rise by one per option, while the spinner positions used
            // below start at 0.
            for (int i = 0; i < numberChildsList.size(); i++) {
                incID = incID + 1;
                String optionName = numberChildsList.get(i).getName();
                selectedId = numberChildsList.get(i).getId();
                dropdownItem = new DropdownList(incID, optionName, selectedId);
                dropdownItems.add(dropdownItem);
            }

            // The adapter shows the DropdownList objects themselves, so each row's text comes from
            // how that class renders as a string.
            ArrayAdapter<DropdownList> adapter = new ArrayAdapter<>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            adapter.setDropDownViewResource(R.layout.dropdown_item);

            spinnerNumberOfChilds.setAdapter(adapter);

            //preselect item
            for (int i = 0; i < adapter.getCount(); i++) {
                // Adapter positions and numberChildsList indexes line up because dropdownItems was
                // filled from that list in the same order, so i refers to the same option in both.
                if (childCount.trim().equals(numberChildsList.get(i).getId())) {
                    spinnerNumberOfChilds.setSelection(i);
                    break;
                }
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Shows the family members in the recycler with a divider between rows. A tap on a row opens
     * the add screen with that member's FamilyId, so the same screen edits an existing member. The
     * delete callback passed to the adapter does nothing here.
     */
    private void prepareFamilyList(final ArrayList<FamilyMember> familyMembers, View rootView) {

        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ltMainContainer);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        // The recycler keeps the holiday_recycler id from the layout even though it lists family
        // members.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.holiday_recycler);
        mAdapter = new CustomEpsfFamilyListAdapter(familyMembers, new CustomEpsfFamilyListAdapter.DeleteFamilyMemberListener() {
            @Override
            public void getFamilyMemberId(String familyMemberId) {

            }

        });
        // Fixed size tells the recycler that changes to the adapter contents do not change its own
        // size, so it can skip re-measuring itself.
        recyclerView.setHasFixedSize(true);
        //setting LinearLayoutManager to Recycle view
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The listener is added on each call, so a second call on the same view would stack
        // another tap handler onto the recycler.
        recyclerView.addOnItemTouchListener(new MyEpsf80CPersonalInfoFragment.RecyclerItemClickListener(getActivity(), new MyEpsf80CPersonalInfoFragment.RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // getChildAdapterPosition can return -1 while the list is changing. Any index
                // outside the member list is ignored so get(position) cannot throw.
                if (position < 0 || position >= familyMembers.size()) {
                    return;
                }
                Bundle bundle = new Bundle();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // As with the add button, the top back-stack entry is popped before the add screen
                // replaces the container as a new entry.
                fragmentManager.popBackStack();
                Fragment fragment = new MyEpsf80PersonalInfoAddFragment();
                // The add screen receives only the member's family id under FamilyId; with no
                // arguments, as from the add button, it starts a new member.
                bundle.putString("FamilyId", familyMembers.get(position).getFamily_id());
                fragment.setArguments(bundle);

                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }));


        //show main container
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the id of the chosen option. It relies on numberChildsList being the list the adapter
     * was built from, so position indexes the same option.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // This id is what the children validation checks and what the save request sends.
        selectedNumberOfChilds = numberChildsList.get(position).getId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Turns single taps on recycler rows into item clicks without consuming any touches, so
     * scrolling and the row views' own handling keep working.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public GestureDetector gestureDetector;
        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, final OnItemClickListener listener) {

            mListener = listener;

            // The detector reports true only for the up event of a single tap, so drags and flings
            // never reach the click callback.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true marks the tap as handled, which makes onTouchEvent in
                    // onInterceptTouchEvent return true for that up event.
                    return true;
                }
            });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {

            // The row is found from the touch coordinates in the recycler's space; a touch between
            // or beyond rows finds nothing and is ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            // Every event is still given to the gesture detector, as long as a row is under it and
            // a listener exists, so the detector sees the whole down/up sequence it needs to
            // recognise a tap.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e))
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));

            // Always false, so the recycler never takes over the gesture and onTouchEvent below is
            // never called for it.
            return false;
        }

        /**
         * Left empty because interception is never requested; events keep flowing to the recycler
         * and its rows.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        /**
         * Nothing to release: the listener keeps no state that a child's request to block
         * interception would need to reset.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

    }
}
