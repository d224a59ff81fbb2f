/*
 * Shows one rent-paid declaration (landlord name, PAN, landlord address, rented house address,
 * metro city and monthly rent) and submits it to the server. onCreateView reads the item, city
 * list, labels and edit flag from the fragment arguments and fills the form. When a network is
 * available and a user is logged in, it also builds the city spinner and selects the saved city.
 * Submit runs validateFields, asks for confirmation, and then submitQuery posts the fields with
 * Volley and handles the reply by its auth status. The spinner and checkbox listeners set cityId
 * and isCheckedHRA, which validation and the request parameters later read.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ixrano.mpowerhr.objects.CityList;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.HRAItem;
import com.ixrano.mpowerhr.objects.HRALabels;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the submit and cancel buttons and as the checked-change
 * listener for the apply-to-all checkbox, so onClick and onCheckedChanged below receive those
 * events.
 */
public class MyEpsfHraAddFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    public LinearLayout layout_bottom_buttons_hra,layout_pan_hra,layout_checkbox;
    public EditText et_LandLordname,et_LandLordPan,et_Address,et_rentedAddress,et_DeclaredAmount;
    public ImageView imgHeaderHRAAdd;
    public CheckBox chkApplySameHRA;
    public TextView txt_landlord_name,txt_landlord_pan,txt_landlord_address,
            txt_rented_address,txt_city,txt_rent_per_month,txt_landlord_address_value,txt_rented_address_value;
    public Spinner spinner = null;
    public HRAItem hraItem;
    public TextView txtHeader;
    public ProgressDialog progressDialog = null;
    /**
     * Replaced from the arguments; the spinner adapter is built in this same order, so spinner
     * position i always refers to cities.get(i).
     */
    public ArrayList<CityList> cities = new ArrayList<>();
    /**
     * Only the first entry is read, to set the field labels.
     */
    public ArrayList<HRALabels> HRALablesList =  new ArrayList<>();
    public List<DropdownList> dropdownItems = new ArrayList<>();
    /**
     * Overwritten once per city while populateQueryType builds the dropdown.
     */
    public DropdownList dropdownItem = new DropdownList();
    /**
     * A value of "N" in any letter case switches the form to read-only; any other value leaves it
     * editable.
     */
    public String canEdit = "Y";
    public EpsfCategory espfType = null;
    /**
     * "0" means no metro has been chosen and validateFields rejects it; the value comes from the
     * item first and is then replaced by spinner selections.
     */
    public String cityId = "0";
    /**
     * Together with selectedComponent, it is sent as is and also joined into the suffix of every
     * declared-field key in getParams.
     */
    public String sectionId = "";
    public String selectedComponent = "";
    /**
     * Both notes are handed to the help screen and stay empty when the item carries none.
     */
    public String helpText = "";
    public String footerNotes = "";
    /**
     * Holds "Y" or "N" as set by the checkbox and is sent as copy_to_all.
     */
    public String isCheckedHRA = "N";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.rent_paid_details));
        final MySession session = new MySession(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_myepsf_hra_add, container, false);
        try {

            // The argument keys are "hraItem", "canEdit", "CityList", "HRALablesList" and
            // "itdfType", and the casts assume exactly those types.
            Bundle arguments = getArguments();
            hraItem = (HRAItem) arguments.getSerializable("hraItem");
            canEdit = arguments.getString("canEdit");
            cities = (ArrayList<CityList>) arguments.getSerializable("CityList");
            HRALablesList = (ArrayList<HRALabels>) arguments.getSerializable("HRALablesList");
            espfType = (EpsfCategory) arguments.getSerializable("itdfType");
            txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            imgHeaderHRAAdd = (ImageView) view.findViewById(R.id.imgHeaderHRAAdd);
            chkApplySameHRA = (CheckBox) view.findViewById(R.id.chkApplySameHRA);
            txt_landlord_name = (TextView)  view.findViewById(R.id.txt_landlord_name);
            txt_landlord_pan = (TextView)  view.findViewById(R.id.txt_landlord_pan);
            txt_landlord_address = (TextView)  view.findViewById(R.id.txt_landlord_address);
            txt_rented_address = (TextView)  view.findViewById(R.id.txt_rented_address);
            txt_city = (TextView)  view.findViewById(R.id.txt_city);
            txt_rent_per_month = (TextView)  view.findViewById(R.id.txt_rent_per_month);
            txt_landlord_address_value = (TextView)  view.findViewById(R.id.txt_landlord_address_value);
            txt_rented_address_value = (TextView)  view.findViewById(R.id.txt_rented_address_value);
            et_LandLordname = (EditText) view.findViewById(R.id.et_LandLordname);
            et_LandLordPan = (EditText) view.findViewById(R.id.et_LandLordPan);
            et_Address = (EditText) view.findViewById(R.id.et_Address);
            et_rentedAddress = (EditText) view.findViewById(R.id.et_rentedAddress);
            et_DeclaredAmount = (EditText) view.findViewById(R.id.et_DeclaredAmount);
            spinner = (Spinner) view.findViewById(R.id.ddlQueryType);
            layout_bottom_buttons_hra = (LinearLayout) view.findViewById(R.id.layout_bottom_buttons_hra);
            layout_pan_hra = (LinearLayout) view.findViewById(R.id.layout_pan_hra);
            layout_checkbox = (LinearLayout) view.findViewById(R.id.layout_checkbox);
            // This must come after every findViewById above, because enableViewMode changes those
            // views.
            if (canEdit.equalsIgnoreCase("N")) {
                enableViewMode();
            }
            // Labels are set only when the list has entries; otherwise the layout's own texts
            // remain, while the rent label is always this fixed text.
            if (HRALablesList.size() > 0) {
                txt_landlord_name.setText(HRALablesList.get(0).getLandlord_name());
                txt_landlord_pan.setText(HRALablesList.get(0).getLandlord_pan());
                txt_landlord_address.setText(HRALablesList.get(0).getLandlord_address());
                txt_rented_address.setText(HRALablesList.get(0).getLandlord_rented_house_address());
                txt_city.setText(HRALablesList.get(0).getLandlord_metro());
                txt_rent_per_month.setText("Rent per month");
            }

            // Section id and code form the key suffix in getParams, for example "_10_HRA" for
            // section "10" and code "HRA".
            sectionId = hraItem.getSection_id();
            selectedComponent = hraItem.getCode();
            // Each address goes into both the edit field and the read-only text, so whichever one
            // enableViewMode leaves visible shows the same value.
            if (arguments != null) {
                 et_LandLordname.setText(hraItem.getLandlord_name());
                 et_LandLordPan.setText(hraItem.getLandlord_pan());
                 et_Address.setText(hraItem.getLandlord_address());
                 txt_landlord_address_value.setText(hraItem.getLandlord_address());
                 et_rentedAddress.setText(hraItem.getLandlord_rented_house_address());
                 txt_rented_address_value.setText(hraItem.getLandlord_rented_house_address());
                 et_DeclaredAmount.setText(hraItem.getSubmitted());
                 cityId = hraItem.getLandlord_metro();
            }
            // The defaults are replaced only by non-empty text, so an item without help leaves
            // both strings as "".
            if(hraItem.getHelptext() != null && !hraItem.getHelptext().isEmpty()){
                helpText = hraItem.getHelptext();
            }

            if(hraItem.getFooter_notes() != null && !hraItem.getFooter_notes().isEmpty()){
                footerNotes = hraItem.getFooter_notes();
            }

            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);
            txtHeader.setText(hraItem.getTitle());
            String loggedInUser = session.getLoggedInUser();
            // With no network the spinner is never filled, so cityId keeps the item's saved metro
            // value.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            } else {
                if (loggedInUser != null) {
                    populateQueryType(view);
                }
            }

            // The help screen is added over the activity content rather than replacing this
            // fragment, and it goes on the back stack so Back returns here. helpText and
            // footerNotes are read when the icon is clicked.
            imgHeaderHRAAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new CategoryInfoFragment();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("helpText", helpText);
                    bundle.putString("footerNotes", footerNotes);
                    fragment.setArguments(bundle);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            });
            chkApplySameHRA.setOnCheckedChangeListener(this);

        } catch (Exception exc) {
        }
        // Because the adapter follows the order of cities, the position indexes cities directly.
        // Once laid out, the spinner reports its current selection, so cityId becomes the id of
        // the shown city, which is the first city when no saved id matched.
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {
                        cityId = cities.get(position).getId();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
        // Makes the root fill its parent in both directions.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    /**
     * Builds the read-only form. Name, PAN and amount are disabled and lose their backgrounds so
     * they read as plain text, and the address edit fields are swapped for their text copies. The
     * checkbox stops taking clicks, the spinner is disabled, and both the button row and the
     * checkbox row are hidden.
     */
    private void enableViewMode(){
        et_LandLordname.setEnabled(false);
        et_LandLordPan.setEnabled(false);
        et_DeclaredAmount.setEnabled(false);
        et_LandLordname.setBackground(null);
        et_LandLordPan.setBackground(null);
        et_DeclaredAmount.setBackground(null);
        txt_landlord_address_value.setVisibility(View.VISIBLE);
        txt_rented_address_value.setVisibility(View.VISIBLE);
        et_Address.setVisibility(View.GONE);
        et_rentedAddress.setVisibility(View.GONE);
        chkApplySameHRA.setClickable(false);
        spinner.setEnabled(false);
        layout_bottom_buttons_hra.setVisibility(View.GONE);
        layout_checkbox.setVisibility(View.GONE);


    }
    /**
     * Wraps each city in a DropdownList numbered from 1 in list order, sets the adapter, then
     * selects the position whose id equals the trimmed cityId. For example, ids "3","7" with
     * cityId " 7" give a match at index 1 and setSelection(1); with no match the spinner stays at
     * position 0.
     */
    private void populateQueryType(View view) {
        try {
            dropdownItems =  new ArrayList<DropdownList>();
            Integer count = 0;
            for (int i = 0; i < cities.size(); i++) {
                count = count+1;
                CityList items = cities.get(i);
                String id = items.getId();
                String name = items.getName();
                dropdownItem = new DropdownList(count, name, id);
                dropdownItems.add(dropdownItem);
            }
            ArrayAdapter<DropdownList> adapter =
                    new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(adapter);
            // The adapter holds one entry per city, so getCount equals cities.size() and
            // cities.get(i) stays in range.
            for(int i=0; i < adapter.getCount(); i++) {
                if (cityId.trim().equals(cities.get(i).getId())) {
                    spinner.setSelection(i);
                    break;
                }
            }
        } catch (Exception exc) {
        }
    }

    /**
     * While this screen is shown, the dashboard item is hidden and the help item is shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem mnuDashboard = menu.findItem(R.id.mnuDashboard);
        mnuDashboard.setVisible(false);
        MenuItem menuHelp = menu.findItem(R.id.mnuHelp);
        menuHelp.setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Dismisses a loader that is still showing so it does not stay on screen after the fragment's
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Submit hides the keyboard, validates, and then asks for confirmation. The network is checked
     * again when Yes is pressed, because the state may have changed while the dialog was open. The
     * clicked button v is the anchor passed on to the error screens and the loader.
     */
    @Override
    public void onClick(View v) {
        try {
        switch (v.getId()) {
            case R.id.btnSubmit:
                GeneralFunctions.hideKeyboard(getActivity());
                if(validateFields()){
                    GeneralFunctions.hideKeyboard(getActivity());
                    AlertDialog.Builder builder;
                    // The custom dialog theme is applied only on API 21 and above; older versions
                    // use the default builder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                    } else {
                        builder = new AlertDialog.Builder(getActivity());
                    }
                    builder.setIcon(R.drawable.ic_checkbox_checked)
                            .setTitle(getString(R.string.confirmation))
                            .setMessage(getString(R.string.are_you_want_to_submit))
                            .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                        GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                                    } else {
                                        submitQuery(v);
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.radio_no), null)
                            .show();
                }

                break;
            // Cancel leaves the screen through the activity's back handling and sends nothing.
            case R.id.btnCancel:
                GeneralFunctions.hideKeyboard(getActivity());
                getActivity().onBackPressed();
                break;
        }
        } catch (Exception exc) {
        }
    }

    /**
     * Creates a new loader for each submission, reads the credentials from the session, and sends
     * the form with a single POST. fParamN is the SHA-2 hash of the decrypted unique id. The
     * loader is shown after the request is queued, and each listener branch hides it again.
     */
    private void submitQuery(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        final MySession session = new MySession(getActivity().getApplicationContext());
        final String fUserName = session.getUserName();
        final String fUniqueId = session.getUniqueId();
        final String fPassword = session.getPassword();
        final String fParam1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String fParam2 = GeneralFunctions.getDeviceId(getActivity());
        final String fParamN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://m.hrportal.example/index.php/api/EpsfApp/save_section_details_single",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // isAuthenticated turns the raw body into an auth status string that
                            // selects the branch below.
                            String auth_status = GeneralFunctions.isAuthenticated(response);
                            // Only success, failed and unauthorized are handled; any other status
                            // only hides the loader.
                            switch (auth_status.toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String status = GeneralFunctions.getResponseStatus(response);
                                    String response_to_open = status;
                                    // A status listed in Config.EXCEPTTIONS opens the error screen
                                    // under its upper-cased name; any other status is shown as a
                                    // toast and the screen is closed through the back action.
                                    if (Config.EXCEPTTIONS.contains(response_to_open)) {
                                        GeneralFunctions.showException(view, response_to_open.toUpperCase(), getActivity());
                                    } else {
                                        Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                                        getActivity().onBackPressed();
                                    }
                                    break;
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    // For a failed save, the server's status message is shown to
                                    // the user in an alert.
                                    String status_message = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), status_message);

                                    break;
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    break;
                                default:
                                    GeneralFunctions.hideLoader(progressDialog);
                            }

                        } catch (Exception exc) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String response_to_open = "";
                        try {
                            // The loader is hidden first because networkResponse is null when no
                            // response arrived, for example on a timeout; that case is reported
                            // with the no-internet message.
                            GeneralFunctions.hideLoader(progressDialog);
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            // The error body is decoded as UTF-8 before its auth status and
                            // response status are read.
                            response_to_open = new String(error.networkResponse.data, "utf-8");
                            String auth_status = GeneralFunctions.isAuthenticated(response_to_open);
                            // A failed auth shows INVALID_USER and skips the status check below,
                            // so only one screen can appear for one error.
                            if (auth_status.equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                return;
                            }
                            String status = GeneralFunctions.getResponseStatus(response_to_open);
                            // A status outside the exception list shows nothing more; the loader
                            // has already been hidden.
                            if (Config.EXCEPTTIONS.contains(status)) {
                                GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                            }
                        } catch (Exception exc) {
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls this while building the request body, so the fields are read at
                // send time, after confirmation. With the suffix "_10_HRA" the keys become
                // "declare_land_name_10_HRA" and so on, and the amount goes under
                // "declare_10_HRA". Every text value is trimmed before it is sent.
                Map<String, String> params = new HashMap<>();
                String sub_uniqueId = "_"+ sectionId + "_" + selectedComponent;
                params.put("userid", fUniqueId);
                params.put("username", fUserName);
                params.put("passwd", fPassword);
                params.put("param1", fParam1);
                params.put("param2", fParam2);
                // param3 and version are both sent as the fixed value "5".
                params.put("param3", "5");
                params.put("paramN", fParamN);
                params.put("version", "5");
                params.put("platform", "ANDROID");
                params.put("selected_section", sectionId);
                params.put("selected_component", selectedComponent);
                params.put("declare_land_name" + sub_uniqueId, et_LandLordname.getText().toString().trim());
                params.put("declare_land_pan" + sub_uniqueId, et_LandLordPan.getText().toString().trim());
                params.put("declare_address" + sub_uniqueId, et_Address.getText().toString().trim());
                params.put("declare_rented_house_address" + sub_uniqueId, et_rentedAddress.getText().toString().trim());
                params.put("declare_metro" + sub_uniqueId, cityId);
                params.put("declare" + sub_uniqueId, et_DeclaredAmount.getText().toString().trim());
                params.put("copy_to_all", isCheckedHRA);
                return params;
            }
        };
        // A 30-second timeout with zero retries sends the POST only once; a timeout then goes to
        // the error listener with no network response.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request joins the app's shared queue, which it reaches through the base context.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Resets the four borders to grey first, so a field corrected since the last attempt loses its
     * red border. It then checks in a fixed order (name, landlord address, rented address, metro,
     * amount) and stops at the first failure with an alert. Whitespace-only text counts as empty,
     * and PAN is not checked. Returns true only when every check passes.
     */
    private boolean validateFields() {
        boolean validationStatus = false;
        et_LandLordname.setBackgroundResource(R.drawable.grey_border);
        et_Address.setBackgroundResource(R.drawable.grey_border);
        et_rentedAddress.setBackgroundResource(R.drawable.grey_border);
        et_DeclaredAmount.setBackgroundResource(R.drawable.grey_border);
        if (et_LandLordname.getText().toString().trim().isEmpty()) {
            et_LandLordname.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter landlord name");
            return validationStatus;
        }
        if (et_Address.getText().toString().trim().isEmpty()) {
            et_Address.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter landlord address");
            return validationStatus;
        }
        if (et_rentedAddress.getText().toString().trim().isEmpty()) {
            et_rentedAddress.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter landlord rented address");
            return validationStatus;
        }
        // The metro check has no border to mark, so only the alert is shown.
        if (cityId.equalsIgnoreCase("0")) {
            GeneralFunctions.showAlert(getActivity(),"Please select metro");
            return validationStatus;
        }
        if (et_DeclaredAmount.getText().toString().trim().isEmpty()) {
            et_DeclaredAmount.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter declared amount");
            return validationStatus;
        }
        validationStatus = true;
        return validationStatus;
    }

    /**
     * Turns the checkbox state into the "Y"/"N" flag sent as copy_to_all; the checkbox starts
     * unchecked, which matches the initial "N".
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            isCheckedHRA = "Y";

        }else{
            isCheckedHRA = "N";
        }
    }
}
