/*
 * Shows and edits one let-out housing property within a tax declaration section, working through
 * three POST endpoints. On view creation it reads the housing section and the selected property
 * from its arguments, then fetches the saved values and the field captions and fills the form.
 * When an amount field loses focus, when the joint-property choice changes, or when submit is
 * pressed, it posts the current amounts for recalculation and writes back the server's net annual
 * value, standard deduction, income or loss, and total. Submit checks the required fields, asks
 * for confirmation, and posts every field under keys that include the property number, then leaves
 * the screen on success. The ids in sectionId, componentId and propertyId go with every request,
 * together with the session credentials.
 */
package com.ixrano.mpowerhr.fragments.itdf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixrano.mpowerhr.objects.Housing;
import com.ixrano.mpowerhr.objects.LetOutPropertyDetails;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;
import com.ixrano.mpowerhr.utils.InputFilterMinMax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for submit and cancel, and its own focus listener for the
 * seven editable share and amount fields.
 */
public class MyItdfLetOutPropertyFragment extends Fragment implements View.OnClickListener,View.OnFocusChangeListener{
    public TextView txtHeader;
    /**
     * etItdfLetoutTotal is filled only by the recalculation response and is sent as total_letout
     * on save. The net annual value, standard deduction and income or loss fields are made
     * read-only in onCreateView.
     */
    public EditText etItdfLetoutTotal,etJointOwnerName,etJointOwnerPan,etJointOwnerRelation,etJointPropertyShare, etRentReceived, etActualTaxesPaid, etNetAnnualValue, etLessStandardDeduction, etRepaymentMade, etPreEmiRegular, etPreEmiYear1, etPreEmiYear2, etIncomeLossProperty;
    public static String GET_PROPERTY_DETAILS_URL = "https://mobile.portal.example/index.php/api/ItdfApp/get_employee_housing_property_section_details";
    public static String ON_CHANGE_LETOUT_DETAILS_SERVICE_URL = "https://mobile.portal.example/index.php/api/ItdfApp/get_on_change_form_details";
    public static String SAVE_PROPERTY_DETAILS_URL = "https://mobile.portal.example/index.php/api/ItdfApp/save_section_details_of_housing_loan";
    /**
     * Assigned only in getItdfLetoutHousingPropertyDetails. The save and recalculation calls show
     * and hide this same instance.
     */
    public ProgressDialog progressDialog = null;
    public Housing housingItem;
    public LetOutPropertyDetails letOutPropertyDetails;
    /**
     * Rows parsed from the fetch's "result" array. The list is replaced as a whole on each
     * successful fetch.
     */
    public ArrayList<LetOutPropertyDetails> letOutPropertyDetailsArrayList = new ArrayList<>();
    /**
     * The same model type carries display captions parsed from "label_detail", with one caption
     * per field getter.
     */
    public ArrayList<LetOutPropertyDetails> letOutPropertyDetailsLabelsList = new ArrayList<>();
    public RadioButton radioYes,radioNo;
    public RadioGroup rblJointProperty;
    public TextView txtJointProperty,txtPropertyShare, txtJointOwnerName,txtJointOwnerPan,txtJointOwnerRelationship, txtRentReceived, txtActualTaxesPaid, txtNetAnnualValue, txtLessStandardDeduction, txtRepaymentMade, txtPreEmiRegular, txtPreEmiYear1, txtPreEmiYear2, txtIncomeLossProperty,txtItdfLetoutTotal;
    public LinearLayout layout_joint_property_owner;
    /**
     * jointProperty holds the radio choice, "Yes" or "No". It controls the joint-owner checks in
     * validateFields and the L<n>jprop save value. propertyShare remembers the share loaded for a
     * joint row, so switching back to Yes restores it. It stays "0" when no joint row was loaded.
     */
    public String jointProperty = "No",propertyShare = "0";
    /**
     * Copied from the Housing argument and sent with every request. Both stay empty if reading the
     * arguments fails.
     */
    public String sectionId = "",componentId="";
    /**
     * Property number from the let-out argument. It is sent as prop_no and built into the save
     * keys. The default "1" remains only if the argument read fails before this field is assigned.
     */
    public String propertyId = "1";
    /**
     * Help text passed to CategoryInfoFragment when the header image is tapped.
     */
    public String categoryNotes = "";

    /**
     * Fragments are recreated through a no-argument constructor, so all inputs arrive through the
     * arguments bundle read in onCreateView.
     */
    public MyItdfLetOutPropertyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onPrepareOptionsMenu is not invoked, and the dashboard and help items
        // would stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().setTitle("Let Out Property");
        // The session supplies the logged-in user id that is checked before the first fetch.
        MySession session = new MySession(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_myitdf_letout_property, container, false);

        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        // The caption is fixed in code, while the field captions below come from the server.
        txtHeader.setText("Property Particulars");

        rblJointProperty = (RadioGroup) view.findViewById(R.id.rblJointProperty);
        radioYes = (RadioButton) view.findViewById(R.id.radioYes);
        radioNo = (RadioButton) view.findViewById(R.id.radioNo);

        etJointOwnerName = (EditText) view.findViewById(R.id.etJointOwnerName);
        etJointOwnerPan = (EditText) view.findViewById(R.id.etJointOwnerPan);
        etJointOwnerRelation = (EditText) view.findViewById(R.id.etJointOwnerRelation);
        etJointPropertyShare = (EditText) view.findViewById(R.id.etJointPropertyShare);
        etRentReceived = (EditText) view.findViewById(R.id.etRentReceived);
        etActualTaxesPaid = (EditText) view.findViewById(R.id.etActualTaxesPaid);
        etNetAnnualValue = (EditText) view.findViewById(R.id.etNetAnnualValue);
        etLessStandardDeduction = (EditText) view.findViewById(R.id.etLessStandardDeduction);
        etRepaymentMade = (EditText) view.findViewById(R.id.etRepaymentMade);
        etPreEmiRegular = (EditText) view.findViewById(R.id.etPreEmiRegular);
        etPreEmiYear1 = (EditText) view.findViewById(R.id.etPreEmiYear1);
        etPreEmiYear2 = (EditText) view.findViewById(R.id.etPreEmiYear2);
        etIncomeLossProperty = (EditText) view.findViewById(R.id.etIncomeLossProperty);
        etItdfLetoutTotal = (EditText) view.findViewById(R.id.etItdfLetoutTotal);
        layout_joint_property_owner = (LinearLayout) view.findViewById(R.id.layout_joint_property_owner);

        txtJointProperty= (TextView) view.findViewById(R.id.txtJointProperty);
        txtPropertyShare= (TextView) view.findViewById(R.id.txtPropertyShare);
        txtJointOwnerName= (TextView) view.findViewById(R.id.txtJointOwnerName);
        txtJointOwnerPan= (TextView) view.findViewById(R.id.txtJointOwnerPan);
        txtJointOwnerRelationship= (TextView) view.findViewById(R.id.txtJointOwnerRelationship);
        txtRentReceived= (TextView) view.findViewById(R.id.txtRentReceived);
        txtActualTaxesPaid= (TextView) view.findViewById(R.id.txtActualTaxesPaid);
        txtNetAnnualValue= (TextView) view.findViewById(R.id.txtNetAnnualValue);
        txtLessStandardDeduction= (TextView) view.findViewById(R.id.txtLessStandardDeduction);
        txtRepaymentMade= (TextView) view.findViewById(R.id.txtRepaymentMade);
        txtPreEmiRegular= (TextView) view.findViewById(R.id.txtPreEmiRegular);
        txtPreEmiYear1= (TextView) view.findViewById(R.id.txtPreEmiYear1);
        txtPreEmiYear2= (TextView) view.findViewById(R.id.txtPreEmiYear2);
        txtIncomeLossProperty= (TextView) view.findViewById(R.id.txtIncomeLossProperty);
        txtItdfLetoutTotal= (TextView) view.findViewById(R.id.txtItdfLetoutTotal);

        // The three derived fields lose their border and cannot take focus, so they cannot be
        // typed into. Their values come only from the fetch and from the recalculation response.
        etNetAnnualValue.setBackground(null);
        etNetAnnualValue.setFocusable(false);
        etLessStandardDeduction.setBackground(null);
        etLessStandardDeduction.setFocusable(false);
        etIncomeLossProperty.setBackground(null);
        etIncomeLossProperty.setFocusable(false);

        // Each of these seven inputs calls onChangeFormDetails when it loses focus. This keeps the
        // derived fields in step with the typed amounts.
        etJointPropertyShare.setOnFocusChangeListener(this);
        etRentReceived.setOnFocusChangeListener(this);
        etActualTaxesPaid.setOnFocusChangeListener(this);
        etRepaymentMade.setOnFocusChangeListener(this);
        etPreEmiRegular.setOnFocusChangeListener(this);
        etPreEmiYear1.setOnFocusChangeListener(this);
        etPreEmiYear2.setOnFocusChangeListener(this);

        // The share field gets an InputFilterMinMax with bounds "0" and "100".
        etJointPropertyShare.setFilters(new InputFilter[]{ new InputFilterMinMax("0", "100") });
        try {
            // Both serializable arguments are required. If the bundle or either item is missing, a
            // call below throws and the catch logs the message. In that case the buttons and
            // header image get no listeners and nothing is fetched.
            Bundle bundle = this.getArguments();
            housingItem = (Housing) bundle.getSerializable("housingItem");
            letOutPropertyDetails = (LetOutPropertyDetails) bundle.getSerializable("letOutItem");
            sectionId = housingItem.getSection_id();
            componentId = housingItem.getColu_slno();
            categoryNotes  = housingItem.getHelptext();
            // The property number chosen on the previous screen decides which let-out property is
            // fetched and saved.
            propertyId = letOutPropertyDetails.getProp_no();

            // Button listeners are attached only after the arguments have been read without an
            // exception.
            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);

            String userId = session.getLoggedInUser();
            // With no connection only the no-internet message is shown. The form stays empty and
            // the radio group stays unwired, because only a fetch response wires it.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view,getString(R.string.no_internet), getActivity());
            } else {
                // No fetch runs when the session has no logged-in user.
                if (userId != null)
                    getItdfLetoutHousingPropertyDetails(view);
            }

            // The help screen is added over the whole activity content with a back-stack entry, so
            // Back removes it and returns to this form.
            view.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new CategoryInfoFragment();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle b = new Bundle();
                    b.putString("categoryNotes",categoryNotes);
                    fragment.setArguments(b);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            });

        } catch (Exception e) {
            Log.e("Exception",String.valueOf(e.getMessage()));
        }

        // Forces the root view to fill its parent, whatever params the inflated layout carries.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here stops a loader from outliving the view that showed it, for example when
        // the user leaves during a request.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Loads the saved values and captions for the selected property, then wires the joint-property
     * radio group. It is the only method that creates the progress dialog the other requests
     * reuse.
     */
    private void getItdfLetoutHousingPropertyDetails(final View view) {
        /* Creating the progress dialog object */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {
            // The session's unique id is passed through GeneralFunctions.aes_decrypt and then
            // getSha2Hash, and the result is sent as paramN. Here it is computed once, before the
            // request is queued.
            final MySession session = new MySession(getActivity().getApplicationContext());
            final String key = session.getUniqueId();
            final String encryptedKey = GeneralFunctions.aes_decrypt(key);
            final String paramN = GeneralFunctions.getSha2Hash(encryptedKey);

            StringRequest request = new StringRequest(Request.Method.POST, GET_PROPERTY_DETAILS_URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {

                        GeneralFunctions.hideLoader(progressDialog);
                        // The status from isAuthenticated is lowercased so the cases match in any
                        // letter case. Any other status reaches default and does nothing beyond
                        // the loader already hidden above.
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                // Even on success the response status is compared with
                                // Config.EXCEPTTIONS. A match is shown in upper case as an
                                // exception and the form is left unfilled.
                                String errorMsg = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(errorMsg)) {
                                    GeneralFunctions.showException(view, errorMsg.toUpperCase(), getActivity());

                                } else {
                                    JSONObject resultObject = new JSONObject(response);
                                    // getJSONArray throws if either key is missing. That skips the
                                    // whole fill, and the outer catch logs it.
                                    JSONArray resultSetArray = resultObject.getJSONArray("result");
                                    JSONArray labelsArray = resultObject.getJSONArray("label_detail");
                                    letOutPropertyDetailsArrayList = LetOutPropertyDetails.fromJson(resultSetArray);
                                    letOutPropertyDetailsLabelsList = LetOutPropertyDetails.fromJson(labelsArray);
                                    // The radio listener is attached only after the saved values
                                    // are loaded, so the setChecked calls in
                                    // loadHousePropertyDetails do not fire a recalculation. If
                                    // loading throws, the listener is not attached at all.
                                    if (letOutPropertyDetailsArrayList.size() > 0) {
                                        try {
                                            loadHousePropertyDetails(letOutPropertyDetailsArrayList);
                                            jointPropertyCheckedMethod(view);
                                        }catch (Exception e){
                                            Log.e("ExceptionLetout",String.valueOf(e.getMessage()));
                                        }
                                    } else {
                                        // With no saved rows the form keeps its layout defaults,
                                        // and only the listener is wired.
                                        jointPropertyCheckedMethod(view);
                                    }

                                    // Captions load independently of the saved rows, so they
                                    // appear even when there is no saved data.
                                    if(letOutPropertyDetailsLabelsList.size()>0)
                                        try {
                                            loadLetoutLabels(letOutPropertyDetailsLabelsList);

                                        }catch (Exception e){
                                            Log.e("ExceptionLetout",String.valueOf(e.getMessage()));
                                        }

                                }
                                break;
                            // A failed status shows the server's message in an alert. An
                            // unauthorized status shows INVALID_USER instead.
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String errorMessage = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(getActivity(), errorMessage);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        Log.e("Exception1",String.valueOf(e.getMessage()));
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // A null network response means Volley got no HTTP reply at all, as on a
                        // timeout or without a connection, so the no-internet message is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // An HTTP error body is decoded as UTF-8 and checked. On this path a
                        // failed status counts as an invalid user, unlike the success path, where
                        // failed shows an alert.
                        String responseBody = new String(error.networkResponse.data, "utf-8");

                        String auth = GeneralFunctions.isAuthenticated(responseBody);
                        if (auth.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String errorMessage = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(errorMessage)) {
                            GeneralFunctions.showException(view, errorMessage.toUpperCase(), getActivity());
                        }


                    } catch (Exception ex) {

                    }

                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String,String> params = new HashMap<String,String>();
                    // The unique id, user name and password are sent alongside the derived paramN.
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    params.put("section_id",sectionId);
                    params.put("component_id",componentId);
                    params.put("selected_prop",propertyId);
                    return params;
                }
            };

            // A 30-second timeout with zero retries, so a slow reply reaches the error listener
            // once instead of repeating the POST.
            request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // The loader is shown after queueing. Each response listener hides it.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch (Exception e){}
    }


    /**
     * Registers the radio group listener. Each later change of the checked button sets
     * jointProperty, shows or hides the joint-owner layout, sets up the share field, and posts a
     * recalculation.
     */
    private void jointPropertyCheckedMethod(final View view) {

        rblJointProperty.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than radioYes, including -1 when the group is cleared, takes the No
                // branch.
                if(checkedId==R.id.radioYes){
                    jointProperty = "Yes";
                    layout_joint_property_owner.setVisibility(View.VISIBLE);
                    // Restores the remembered share, for example 50 if a saved joint row held 50,
                    // rather than leaving the 100 set by the No branch.
                    etJointPropertyShare.setText(propertyShare);
                    etJointPropertyShare.setEnabled(true);
                    etJointPropertyShare.setBackground(getResources().getDrawable(R.drawable.edittext_border));
                    onChangeFormDetails(view);
                }else{
                    jointProperty = "No";
                    layout_joint_property_owner.setVisibility(View.GONE);
                    etJointPropertyShare.setEnabled(false);
                    etJointPropertyShare.setBackground(null);
                    // Choosing No locks the share at 100. That value is what both the
                    // recalculation and the save send.
                    etJointPropertyShare.setText("100");
                    onChangeFormDetails(view);
                }
            }
        });
    }


    /**
     * Copies each row into the form. With several rows each row overwrites the previous one, so
     * the last row wins. The loanrepay value is shown as the share in etJointPropertyShare.
     */
    private void loadHousePropertyDetails(ArrayList<LetOutPropertyDetails> letOutPropertyDetailsArrayList) {
        for (int i=0;i<letOutPropertyDetailsArrayList.size();i++){
            // A null getJprop throws here. The loop stops and the calling listener logs the
            // message.
            if(letOutPropertyDetailsArrayList.get(i).getJprop().equalsIgnoreCase("Yes")){
                radioYes.setChecked(true);
                layout_joint_property_owner.setVisibility(View.VISIBLE);
                jointProperty = letOutPropertyDetailsArrayList.get(i).getJprop();
                etJointPropertyShare.setText(letOutPropertyDetailsArrayList.get(i).getLoanrepay());
                // Kept so that switching to No and back to Yes brings this saved share back.
                propertyShare = letOutPropertyDetailsArrayList.get(i).getLoanrepay();
            }else {
                radioNo.setChecked(true);
                layout_joint_property_owner.setVisibility(View.GONE);
                jointProperty = letOutPropertyDetailsArrayList.get(i).getJprop();
                // Rows that are not joint show a fixed 100 in a disabled field, the same as the No
                // branch of the radio listener.
                etJointPropertyShare.setText("100");
                etJointPropertyShare.setEnabled(false);
                etJointPropertyShare.setBackground(null);
            }
            // Joint-owner texts are filled for every row, even when their layout is hidden.
            etJointOwnerName.setText(letOutPropertyDetailsArrayList.get(i).getJholdername());
            etJointOwnerPan.setText(letOutPropertyDetailsArrayList.get(i).getJholder_pan());
            etJointOwnerRelation.setText(letOutPropertyDetailsArrayList.get(i).getJholder_rel());
            etRentReceived.setText(letOutPropertyDetailsArrayList.get(i).getRent_received());
            etActualTaxesPaid.setText(letOutPropertyDetailsArrayList.get(i).getMtax());
            etNetAnnualValue.setText(letOutPropertyDetailsArrayList.get(i).getNav());
            etLessStandardDeduction.setText(letOutPropertyDetailsArrayList.get(i).getLsd());
            etRepaymentMade.setText(letOutPropertyDetailsArrayList.get(i).getIbc());
            etPreEmiRegular.setText(letOutPropertyDetailsArrayList.get(i).getPyeara());
            etPreEmiYear1.setText(letOutPropertyDetailsArrayList.get(i).getPyearb());
            etPreEmiYear2.setText(letOutPropertyDetailsArrayList.get(i).getPyearc());
            etIncomeLossProperty.setText(letOutPropertyDetailsArrayList.get(i).getHproperty());
        }
    }
    /**
     * Each getter of a caption row holds the label for the matching input, so the captions come
     * from the server rather than the layout. With several rows the last one wins.
     */
    private  void   loadLetoutLabels(ArrayList<LetOutPropertyDetails> letOutPropertyDetailsArrayList){

        for (int i=0;i<letOutPropertyDetailsArrayList.size();i++){

            txtJointProperty.setText(letOutPropertyDetailsArrayList.get(i).getJprop());
            txtPropertyShare.setText(letOutPropertyDetailsArrayList.get(i).getLoanrepay());
            txtRentReceived.setText(letOutPropertyDetailsArrayList.get(i).getRent_received());
            txtActualTaxesPaid.setText(letOutPropertyDetailsArrayList.get(i).getMtax());
            txtNetAnnualValue.setText(letOutPropertyDetailsArrayList.get(i).getNav());
            txtLessStandardDeduction.setText(letOutPropertyDetailsArrayList.get(i).getLsd());
            txtRepaymentMade.setText(letOutPropertyDetailsArrayList.get(i).getIbc());
            txtPreEmiRegular.setText(letOutPropertyDetailsArrayList.get(i).getPyeara());
            txtPreEmiYear1.setText(letOutPropertyDetailsArrayList.get(i).getPyearb());
            txtPreEmiYear2.setText(letOutPropertyDetailsArrayList.get(i).getPyearc());
            txtIncomeLossProperty.setText(letOutPropertyDetailsArrayList.get(i).getHproperty());
            txtJointOwnerName.setText(letOutPropertyDetailsArrayList.get(i).getJholdername());
            txtJointOwnerPan.setText(letOutPropertyDetailsArrayList.get(i).getJholder_pan());
            txtJointOwnerRelationship.setText(letOutPropertyDetailsArrayList.get(i).getJholder_rel());

        }
    }

    /**
     * Posts every field of the form for the selected property, using the progress dialog created
     * by the initial fetch.
     */
    private void saveItdfLetoutPropertyDetails(final View view) {

        try {
            StringRequest request = new StringRequest(Request.Method.POST, SAVE_PROPERTY_DETAILS_URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // Handles the same statuses as the fetch, but any exception here is
                        // swallowed without logging.
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String errorMsg = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(errorMsg)) {
                                    GeneralFunctions.showException(view, errorMsg.toUpperCase(), getActivity());
                                } else {
                                    // On success the status text appears as a toast, and
                                    // onBackPressed leaves this screen.
                                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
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
                            default:
                                break;
                        }
                    } catch (Exception e) {

                    }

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
                        String responseBody = new String(error.networkResponse.data, "utf-8");

                        String auth = GeneralFunctions.isAuthenticated(responseBody);
                        if (auth.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String errorMessage = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(errorMessage)) {
                            GeneralFunctions.showException(view, errorMessage.toUpperCase(), getActivity());
                        }


                    } catch (Exception ex) {

                    }

                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    // The credentials and paramN are built at send time here, unlike the fetch,
                    // which builds paramN before queueing.
                    MySession session = new MySession(getActivity().getApplicationContext());
                    String key = session.getUniqueId();
                    String encryptedKey = GeneralFunctions.aes_decrypt(key);
                    String paramN = GeneralFunctions.getSha2Hash(encryptedKey);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    params.put("selected_section", sectionId);
                    params.put("selected_component", componentId);
                    params.put("prop_no", propertyId);
                    // Field keys include the property number. With propertyId "2" the keys become
                    // L2jprop, L2loanrepay, rent2_received, mtax2, nav2 and so on, while
                    // total_letout has no number.
                    params.put("L" + propertyId + "jprop", jointProperty);
                    // Values are sent as trimmed text without parsing. The joint-owner texts are
                    // sent even when jointProperty is No, holding whatever they contained.
                    params.put("L" + propertyId + "loanrepay", etJointPropertyShare.getText().toString().trim());
                    params.put("rent" + propertyId + "_received", etRentReceived.getText().toString().trim());
                    params.put("mtax" + propertyId,etActualTaxesPaid.getText().toString().trim());
                    params.put("nav" + propertyId,etNetAnnualValue.getText().toString().trim());
                    params.put("lsd" + propertyId,etLessStandardDeduction.getText().toString().trim());
                    params.put("ibc" + propertyId,etRepaymentMade.getText().toString().trim());
                    params.put("pyeara" + propertyId,etPreEmiRegular.getText().toString().trim());
                    params.put("pyearb" + propertyId,etPreEmiYear1.getText().toString().trim());
                    params.put("pyearc" + propertyId,etPreEmiYear2.getText().toString().trim());
                    params.put("hproperty" + propertyId,etIncomeLossProperty.getText().toString().trim());
                    params.put("jholdername" + propertyId,etJointOwnerName.getText().toString().trim());
                    params.put("jholder_pan" + propertyId,etJointOwnerPan.getText().toString().trim());
                    params.put("jholder_rel" + propertyId,etJointOwnerRelation.getText().toString().trim());
                    params.put("total_letout",etItdfLetoutTotal.getText().toString().trim());

                    return params;
                }
            };

            // Same 30-second, no-retry policy as the fetch.
            request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch (Exception e) {
        }


    }


    /**
     * Handles only the submit and cancel ids. Any exception is swallowed, so a failure leaves the
     * user on the form with no message.
     */
    @Override
    public void onClick(final View v) {
        try {
            switch (v.getId()) {

                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;
                case R.id.btnSubmit:
                    // Nothing is sent until every required field checked by validateFields has
                    // text.
                    if(validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        // A recalculation is posted before the dialog opens. On confirm the save
                        // sends whatever the derived fields hold at that moment, which includes
                        // the new values only if that response has already arrived.
                        onChangeFormDetails(v);
                        AlertDialog.Builder confirmationDialog = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            confirmationDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            confirmationDialog = new AlertDialog.Builder(getActivity());
                        }
                        // Only the positive button starts the save. The negative button has no
                        // listener and just closes the dialog.
                        confirmationDialog.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        saveItdfLetoutPropertyDetails(v);
                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null).show();
                    }

                    break;
            }

        } catch (Exception e) {
        }
    }


    /**
     * Checks the required fields in a fixed order and stops at the first empty one. It gives that
     * field a red border, moves focus to it and shows an alert. Fields checked before it get their
     * normal border back, while fields after it keep whatever border they had.
     */
    private boolean validateFields() {

        // The name, PAN and relationship are required only when jointProperty is Yes. For example,
        // with No and an empty name the condition is false, and the name field just gets its
        // normal border.
        if(jointProperty.equalsIgnoreCase("Yes")&&(etJointOwnerName.getText().toString().trim().isEmpty())){
            etJointOwnerName.setBackgroundResource(R.drawable.red_border);
            etJointOwnerName.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter joint owner name");
            return false;
        }else {
            etJointOwnerName.setBackgroundResource(R.drawable.edittext_border);
        }
        
        if(jointProperty.equalsIgnoreCase("Yes")&&(etJointOwnerPan.getText().toString().trim().isEmpty())){
            etJointOwnerPan.setBackgroundResource(R.drawable.red_border);
            etJointOwnerPan.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter joint owner PAN");
            return false;
        }else {
            etJointOwnerPan.setBackgroundResource(R.drawable.edittext_border);
        }

        if(jointProperty.equalsIgnoreCase("Yes")&&((etJointOwnerRelation.getText().toString().trim().isEmpty()))){
            etJointOwnerRelation.setBackgroundResource(R.drawable.red_border);
            etJointOwnerRelation.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter joint owner relationship");
            return false;
        }else {
            etJointOwnerRelation.setBackgroundResource(R.drawable.edittext_border);
        }

        // Only emptiness is checked here. The share's range comes from the input filter, and the
        // derived fields and the total are not checked.
        if(etJointPropertyShare.getText().toString().trim().isEmpty()){
            etJointPropertyShare.setBackgroundResource(R.drawable.red_border);
            // Moving focus can make the field that held it lose focus, which fires that field's
            // recalculation request.
            etJointPropertyShare.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter percentage of your contribution towards repayment");
            return false;
        }else {
            etJointPropertyShare.setBackgroundResource(R.drawable.edittext_border);
        }

        if(etRentReceived.getText().toString().trim().isEmpty()){
            etRentReceived.setBackgroundResource(R.drawable.red_border);
            etRentReceived.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter rent received");
            return false;
        }else {
            etRentReceived.setBackgroundResource(R.drawable.edittext_border);
        }

        if(etActualTaxesPaid.getText().toString().trim().isEmpty()){
            etActualTaxesPaid.setBackgroundResource(R.drawable.red_border);
            etActualTaxesPaid.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter taxes actual paid");
            return false;
        }else {
            etActualTaxesPaid.setBackgroundResource(R.drawable.edittext_border);
        }
        if(etRepaymentMade.getText().toString().trim().isEmpty()){
            etRepaymentMade.setBackgroundResource(R.drawable.red_border);
            etRepaymentMade.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter interest repayment made");
            return false;
        }else {
            etRepaymentMade.setBackgroundResource(R.drawable.edittext_border);
        }

        if(etPreEmiRegular.getText().toString().trim().isEmpty()){
            etPreEmiRegular.setBackgroundResource(R.drawable.red_border);
            etPreEmiRegular.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter pre EMI paid");
            return false;
        }else {
            etPreEmiRegular.setBackgroundResource(R.drawable.edittext_border);
        }
        if(etPreEmiYear1.getText().toString().trim().isEmpty()){
            etPreEmiYear1.setBackgroundResource(R.drawable.red_border);
            etPreEmiYear1.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter pre EMI year 1");
            return false;
        }else {
            etPreEmiYear1.setBackgroundResource(R.drawable.edittext_border);
        }
        if(etPreEmiYear2.getText().toString().trim().isEmpty()){
            etPreEmiYear2.setBackgroundResource(R.drawable.red_border);
            etPreEmiYear2.requestFocus();
            GeneralFunctions.showAlert(getActivity(), "Please enter pre EMI year 2");
            return false;
        }else {
            etPreEmiYear2.setBackgroundResource(R.drawable.edittext_border);
        }
        return true;
    }


    /**
     * Runs on both gaining and losing focus. Only a loss starts a recalculation, so each field
     * left sends one request, and ids not listed do nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.etJointPropertyShare:
                if(!hasFocus){
                    onChangeFormDetails(v);
                }
                break;
            case R.id.etRentReceived:
                if(!hasFocus){
                    onChangeFormDetails(v);
                }
                break;
            case R.id.etActualTaxesPaid:
                if(!hasFocus){
                    onChangeFormDetails(v);
                }
                break;
            case R.id.etRepaymentMade:
                if(!hasFocus){
                    onChangeFormDetails(v);
                }
                break;
            case R.id.etPreEmiRegular:
                if(!hasFocus){
                    onChangeFormDetails(v);
                }
                break;
            case R.id.etPreEmiYear1:
                if(!hasFocus){
                    onChangeFormDetails(v);
                }
                break;
            case R.id.etPreEmiYear2:
                if(!hasFocus){
                    onChangeFormDetails(v);
                }
                break;
        }
    }

    /**
     * Posts the current inputs under keys without the property number. On success it fills the net
     * annual value, standard deduction, income or loss, and the let-out total from the "result"
     * object. Failed and unauthorized replies only hide the loader, leaving the derived fields as
     * they were.
     */
    private void onChangeFormDetails(final View view) {

        try {
            StringRequest request = new StringRequest(Request.Method.POST, ON_CHANGE_LETOUT_DETAILS_SERVICE_URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {

                        GeneralFunctions.hideLoader(progressDialog);
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "success":
                                // The keyboard is hidden on every successful recalculation,
                                // including when focus has only moved on to another input.
                                GeneralFunctions.hideKeyboard(getActivity());
                                GeneralFunctions.hideLoader(progressDialog);
                                // getJSONObject and getString throw if "result" or one of the four
                                // keys is missing. Fields before the missing key are already
                                // updated, later ones are not, and the catch logs the message.
                                JSONObject resultObject = new JSONObject(response);
                                JSONObject resultSetArray = resultObject.getJSONObject("result");
                                etNetAnnualValue.setText(resultSetArray.getString("nav"));
                                etLessStandardDeduction.setText(resultSetArray.getString("lsd"));
                                etIncomeLossProperty.setText(resultSetArray.getString("hproperty"));
                                etItdfLetoutTotal.setText(resultSetArray.getString("total_letout"));
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);

                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);

                                break;
                            default:

                                break;
                        }
                    } catch (Exception e) {
                        Log.e("Exception", String.valueOf(e.getMessage()));
                    }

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
                        String responseBody = new String(error.networkResponse.data, "utf-8");

                        String auth = GeneralFunctions.isAuthenticated(responseBody);
                        // Any other error status is ignored here, whereas the fetch and the save
                        // also compare with Config.EXCEPTTIONS.
                        if (auth.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }


                    } catch (Exception ex) {
                        Log.e("ExceptionError", String.valueOf(ex.getMessage()));
                    }

                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    MySession session = new MySession(getActivity().getApplicationContext());
                    String key = session.getUniqueId();
                    String encryptedKey = GeneralFunctions.aes_decrypt(key);
                    String paramN = GeneralFunctions.getSha2Hash(encryptedKey);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    // This endpoint is the only one that receives a platform value.
                    params.put("platform", "ANDROID");
                    params.put("section_id", sectionId);
                    params.put("component_id", componentId);
                    params.put("prop_no", propertyId);
                    // The joint flag is not sent; when No is chosen the share already reads 100.
                    // The nav and lsd values come from the read-only fields, so they hold the
                    // results of the last fetch or recalculation.
                    params.put("loanrepay", etJointPropertyShare.getText().toString().trim());
                    params.put("rent_received", etRentReceived.getText().toString().trim());
                    params.put("mtax",etActualTaxesPaid.getText().toString().trim());
                    params.put("nav",etNetAnnualValue.getText().toString().trim());
                    params.put("lsd",etLessStandardDeduction.getText().toString().trim());
                    params.put("ibc",etRepaymentMade.getText().toString().trim());
                    params.put("pyeara",etPreEmiRegular.getText().toString().trim());
                    params.put("pyearb",etPreEmiYear1.getText().toString().trim());
                    params.put("pyearc",etPreEmiYear2.getText().toString().trim());
                    return params;
                }
            };

            // Same timeout and no-retry policy, so each focus loss sends at most one POST.
            request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }


    }

    /**
     * Hides three menu items while this fragment is shown. Each findItem result is used without a
     * null check, so all three ids must exist in the activity's menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        MenuItem mnuDashboard;
        mnuDashboard=menu.findItem(R.id.mnuDashboard);
        mnuDashboard.setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(false);

        menu.findItem(R.id.mnuHelp_itdf).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }
}

/**
 * MyItdfLetOutPropertyFragment
 *
 * Fragment For To Capture the Property Annexture Details
 *
 */
