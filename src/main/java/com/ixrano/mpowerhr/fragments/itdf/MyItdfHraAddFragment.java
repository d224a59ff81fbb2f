/*
 * Shows a form for entering or editing one house-rent declaration (landlord name, PAN, both
 * addresses, metro city and monthly rent) and posts it to a server. onCreateView reads the labels,
 * the city list and an optional existing item from the fragment arguments, fills the fields and
 * builds the city spinner. The spinner and checkbox listeners keep cityId and isCheckedHRA
 * current. Submit runs validateFields and asks for confirmation, then saveItdfHraDetails sends a
 * Volley POST whose field keys carry a section and component suffix. A status in
 * Config.EXCEPTTIONS is shown as an exception and the form stays open; any other success status
 * shows a toast and closes the screen.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ixrano.mpowerhr.fragments.epsf.CategoryInfoFragment;
import com.ixrano.mpowerhr.objects.CityList;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.HRAItem;
import com.ixrano.mpowerhr.objects.HRALabels;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both listener interfaces so the Submit and Cancel buttons and the copy checkbox all
 * report to this fragment's onClick and onCheckedChanged.
 */
public class MyItdfHraAddFragment extends Fragment   implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private EditText et_LandLordname,et_LandLordPan,et_Address,et_rentedAddress,et_DeclaredAmount;
    private TextView txt_landlord_name,txt_landlord_pan, txt_landlord_address, txt_rented_address, txt_city, txt_rent_per_month;
    private TextView txt_landlord_address_value, txt_rented_address_value;

    private CheckBox chkApplySameHRA;

    /**
     * Set only when the arguments carry "hraItem". When it stays null the form is a new entry,
     * with the generic title, empty help text and empty section keys.
     */
    public HRAItem hraItem;

    public Spinner spinnerCity = null;

    private ImageView imgHeaderHRAAdd;
    private TextView txtHeader;
    /**
     * cityId starts at "0", which validateFields treats as no metro chosen. sectionId and
     * selectedComponent come from hraItem and build the suffix of the save keys. isCheckedHRA
     * holds "Y" or "N" and is sent as copy_to_all.
     */
    String cityId="0",sectionId="",selectedComponent="",isCheckedHRA="N";

    /**
     * Passed to CategoryInfoFragment when the header image is tapped. Both stay empty unless
     * hraItem supplies non-empty values.
     */
    private String helpText = "", footerNotes = "";

    private ProgressDialog progressDialog = null;

    private ArrayList<CityList> cities = new ArrayList<>();
    private ArrayList<HRALabels> HRALablesList = new ArrayList<>();

    /**
     * Rebuilt by populateQueryType in the same order as cities, so spinner position i always
     * refers to cities.get(i).
     */
    private List<DropdownList> dropdownItems = new ArrayList<>();
    private DropdownList dropdownItem = new DropdownList();

    public MyItdfHraAddFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onPrepareOptionsMenu would not be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the dashboard and both help menu items while this form is shown.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(false);
        menu.findItem(R.id.mnuHelp_itdf).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final MySession session = new MySession(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_myitdf_hra_add, container, false);
        txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);

        imgHeaderHRAAdd = (ImageView) rootView.findViewById(R.id.imgHeaderHRAAdd);

        txt_landlord_name = (TextView) rootView.findViewById(R.id.txt_landlord_name);
        txt_landlord_pan = (TextView) rootView.findViewById(R.id.txt_landlord_pan);
        txt_landlord_address = (TextView) rootView.findViewById(R.id.txt_landlord_address);
        txt_rented_address = (TextView) rootView.findViewById(R.id.txt_rented_address);
        txt_city = (TextView) rootView.findViewById(R.id.txt_city);
        txt_rent_per_month = (TextView) rootView.findViewById(R.id.txt_rent_per_month);

        txt_landlord_address_value = (TextView) rootView.findViewById(R.id.txt_landlord_address_value);
        txt_rented_address_value = (TextView) rootView.findViewById(R.id.txt_rented_address_value);

        et_LandLordname = (EditText) rootView.findViewById(R.id.et_LandLordname);
        et_LandLordPan = (EditText) rootView.findViewById(R.id.et_LandLordPan);
        et_Address = (EditText) rootView.findViewById(R.id.et_Address);
        et_rentedAddress = (EditText) rootView.findViewById(R.id.et_rentedAddress);
        et_DeclaredAmount = (EditText) rootView.findViewById(R.id.et_DeclaredAmount);

        chkApplySameHRA = (CheckBox) rootView.findViewById(R.id.chkApplySameHRA);

        // Any exception in this block is swallowed, and the setup steps after the throwing line in
        // the block are skipped.
        try {
            Bundle args = getArguments();

            // Both lists arrive as Serializable arguments. The order of cities decides which
            // spinner position maps to which city id.
            HRALablesList = (ArrayList) args.getSerializable("HRALablesList");
            cities = (ArrayList) args.getSerializable("CityList");

            // With an existing item the form is prefilled for editing, and each address is also
            // copied into its read-only value TextView.
            if (args != null && args.containsKey("hraItem")) {
                hraItem = (HRAItem) args.getSerializable("hraItem");
                getActivity().setTitle(hraItem.getTitle());
                txtHeader.setText(hraItem.getTitle());

                sectionId = hraItem.getSection_id();
                selectedComponent = hraItem.getCode();

                et_LandLordname.setText(hraItem.getLandlord_name());
                et_LandLordPan.setText(hraItem.getLandlord_pan());

                et_Address.setText(hraItem.getLandlord_address());;
                txt_landlord_address_value.setText(hraItem.getLandlord_address());

                et_rentedAddress.setText(hraItem.getLandlord_rented_house_address());
                txt_rented_address_value.setText(hraItem.getLandlord_rented_house_address());

                et_DeclaredAmount.setText(hraItem.getAmount());

                // Taken from the item before populateQueryType runs so that it can preselect the
                // matching city.
                cityId = hraItem.getLandlord_metro();

            } else {
                getActivity().setTitle("House rent receipt submission (HRA)");
                txtHeader.setText("House rent receipt submission (HRA)");

            }

            // Set labels
            if(HRALablesList.size()>0) {
                // Only the first labels entry is used. The rent label is fixed text rather than
                // coming from the list.
                txt_landlord_name.setText(HRALablesList.get(0).getLandlord_name());
                txt_landlord_pan.setText(HRALablesList.get(0).getLandlord_pan());
                txt_landlord_address.setText(HRALablesList.get(0).getLandlord_address());
                txt_rented_address.setText(HRALablesList.get(0).getLandlord_rented_house_address());
                txt_city.setText(HRALablesList.get(0).getLandlord_metro());
                txt_rent_per_month.setText("Rent per month");
            }

            // Help text
            if ((hraItem != null) && (hraItem.getHelptext() != null) && (!hraItem.getHelptext().isEmpty())) {
                helpText = hraItem.getHelptext();
            }

            // Footer Notes
            if ((hraItem != null) && (hraItem.getFooter_notes() != null) && (!hraItem.getFooter_notes().isEmpty())) {
                footerNotes = hraItem.getFooter_notes();
            }

            // image help
            imgHeaderHRAAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The help screen is added over the whole content area instead of replacing
                    // this one, and the back stack entry lets Back return here.
                    Fragment fragment = new CategoryInfoFragment();
                    FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("helpText", helpText);
                    bundle.putString("footerNotes", footerNotes);
                    fragment.setArguments(bundle);

                    fm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fm.add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            });

            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

            spinnerCity = (Spinner)  rootView.findViewById(R.id.spinnerCity); //get the spinner from the xml.

            String loggedInUser = session.getLoggedInUser();

            // The spinner is filled only when a network is available and a user is logged in.
            // Otherwise it has no adapter, so a new entry keeps cityId "0" and fails the metro
            // check.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
            } else {
                if (loggedInUser != null) {
                    populateQueryType(rootView);
                }
            }

        } catch (Exception ignore) {
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        rootView.setLayoutParams(params);

        chkApplySameHRA.setOnCheckedChangeListener(this);

        // Maps the spinner position straight to cities.get(pos). Spinner also reports its first
        // selection here once laid out, so cityId becomes the id of the city shown, for example
        // the first city when no preselection matched.
        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                cityId = cities.get(pos).getId();

                GeneralFunctions.hideKeyboard(getActivity());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a pending request's loader from outliving this view.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    // show dropdown with city
    private void populateQueryType(View view) {
        try {
            // A fresh list on each call avoids duplicate entries. count numbers items from 1, so
            // cities [A, B] become DropdownList(1, A's name, A's id) and DropdownList(2, B's name,
            // B's id).
            dropdownItems = new ArrayList<>();

            Integer count = 0;
            for (int i = 0; i < cities.size(); i++) {
                count++;
                CityList city = cities.get(i);
                String cityId = city.getId();
                String cityName = city.getName();

                dropdownItem = new DropdownList(count, cityName, cityId);
                dropdownItems.add(dropdownItem);
            }

            ArrayAdapter<DropdownList> queryTypesList = new ArrayAdapter<>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            queryTypesList.setDropDownViewResource(R.layout.dropdown_item);

            spinnerCity.setAdapter(queryTypesList);

            // set selection value in spinner from cityId
            for (int i = 0; i < queryTypesList.getCount(); i++) {

                // The first city whose id equals the trimmed cityId is selected. With no match the
                // spinner stays at position 0. The adapter count equals cities.size(), so the
                // index stays valid.
                if (cityId.trim().equals(cities.get(i).getId())) {
                    spinnerCity.setSelection(i);
                    break;
                }
            }
        }catch (Exception ex){}
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The flag is stored as "Y"/"N" text because it is sent as the copy_to_all form value.
        if (isChecked) {
            isCheckedHRA = "Y";
        } else {
            isCheckedHRA = "N";
        }
    }


    // OnClick
    @Override
    public void onClick(final View view)
    {
        try {
            // Dispatches on the view id. Only Cancel and Submit are handled; any other id does
            // nothing.
            switch (view.getId()) {
                case R.id.btnCancel: {
                    GeneralFunctions.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;
                }

                case R.id.btnSubmit: {
                    // The confirmation dialog appears only after every check passes. Yes passes
                    // the clicked button on as the anchor view for loaders and exception messages;
                    // No just closes the dialog.
                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());

                        AlertDialog.Builder builder = null;
                        // The themed constructors are used from API 21 upward; older devices get
                        // the default style.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }

                        builder.setIcon(R.drawable.ic_checkbox_checked);
                        builder.setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveItdfHraDetails(view);
                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null).show();
                    } // End if
                    break;
                } // End Case
            } // End switch
        } catch (Exception exp) {

        }
    }


    // Save Details
    private void saveItdfHraDetails(final View view)
    {
        // Loader
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        // The session values are read when saving and held in final locals, because getParams runs
        // later, when Volley performs the request.
        final MySession mySession = new MySession(getActivity().getApplicationContext());
        final String un = mySession.getUserName();
        final String uniqueId = mySession.getUniqueId();
        final String pwd = mySession.getPassword();

        // Variables
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2 = GeneralFunctions.getDeviceId(getActivity());
        final String param3 = "5";
        // Hashes the decrypted unique id; the result is sent as paramN.
        final String param4 = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://m.hrportal.example/index.php/api/ItdfApp/save_section_details_single",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The status is lowercased, so the match ignores case. A value other
                            // than these three matches no case and nothing happens here.
                            switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String msg= GeneralFunctions.getResponseStatus(response);
                                    // A listed status is shown uppercased and the form stays open.
                                    // Any other message is toasted and the fragment is popped.
                                    if (Config.EXCEPTTIONS.contains(msg)) {
                                        GeneralFunctions.showException(view, msg.toUpperCase(), getActivity());
                                    } else {
                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                        getActivity().onBackPressed();
                                    }

                                    break;
                                case "failed":

                                    GeneralFunctions.hideLoader(progressDialog);
                                    String resultMsg= GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), resultMsg);

                                    break;

                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());

                                    break;
                            } // end switch
                        }
                        catch(Exception e)
                        {
                            // Appending "" turns a null exception message into the text "null".
                            Log.e("Exception",e.getMessage()+"");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Volley leaves networkResponse null when no HTTP response arrived,
                            // for example on a timeout. The no-internet message is then shown
                            // and this handler ends.
                            GeneralFunctions.hideLoader(progressDialog);
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            // The error body is decoded as UTF-8 so that the same status helpers
                            // can read it.
                            String response = new String(error.networkResponse.data, "utf-8");

                            // A "failed" status in an error response is reported as INVALID_USER.
                            // Otherwise the status text is checked against Config.EXCEPTTIONS
                            // afterwards.
                            if (GeneralFunctions.isAuthenticated(response).equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                return;
                            }

                            // An unlisted error status shows nothing, because the loader was
                            // already hidden above.
                            String errorMsg = GeneralFunctions.getResponseStatus(response);

                            if (Config.EXCEPTTIONS.contains(errorMsg)) {
                                GeneralFunctions.showException(view, errorMsg.toUpperCase(), getActivity());
                            }
                        }
                        catch(Exception ex)
                        {
                            Log.e("Exception1", ex.getMessage()+"");
                        }
                    }

                }
        ) {
            @Override
            public Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                // For example, sectionId "3" and selectedComponent "HRA" give "_3_HRA", so the
                // name goes out as declare_land_name_3_HRA. For a new item both are empty and the
                // suffix is "__".
                String section_suffix = "_"+sectionId+"_"+selectedComponent;

                // Body Params
                params.put("userid", uniqueId);
                params.put("username", un);
                params.put("passwd", pwd);

                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", param3);
                params.put("paramN", param4);
                params.put("version", "5");
                params.put("platform", "ANDROID");

                // The section and component are also sent unsuffixed so that the server can match
                // the suffixed keys.
                params.put("selected_section", sectionId);
                params.put("selected_component", selectedComponent);

                // Text values are trimmed here, as validateFields checks them.
                params.put("declare_land_name"+section_suffix, et_LandLordname.getText().toString().trim());
                params.put("declare_land_pan"+section_suffix, et_LandLordPan.getText().toString().trim());
                params.put("declare_address"+section_suffix, et_Address.getText().toString().trim());
                params.put("declare_rented_house_address"+section_suffix, et_rentedAddress.getText().toString().trim());

                // cityId is read when the request is performed, so it reflects the spinner
                // selection at send time.
                params.put("declare_metro"+section_suffix, cityId);
                params.put("declare"+section_suffix, et_DeclaredAmount.getText().toString().trim());

                // Unlike the declaration fields, this key has no section suffix.
                params.put("copy_to_all", isCheckedHRA );

                return params;
            }
        };

        // Allow up to 30 seconds, no retries
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes through the shared queue. Volley delivers the listener callbacks on the
        // main thread after the loader below has been shown.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);

        // Loader
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    //Validations

    private boolean validateFields()
    {
        // Validate empty fields
        if (et_LandLordname.getText().toString().trim().isEmpty()) {
            // The checks run in screen order and stop at the first failure, which gets a red
            // border and focus. A field that passes has its normal border restored, so an error
            // from an earlier attempt clears. Landlord PAN is not among the checked fields.
            et_LandLordname.setBackgroundResource(R.drawable.red_border);
            et_LandLordname.requestFocus();

            GeneralFunctions.showAlert(getActivity(), "Please enter landlord name");
            return false;
        } else {
            et_LandLordname.setBackgroundResource(R.drawable.edittext_border);
        }

        // Whitespace-only input counts as empty because of the trim.
        if (et_Address.getText().toString().trim().isEmpty()) {
            et_Address.setBackgroundResource(R.drawable.red_border);
            et_Address.requestFocus();

            GeneralFunctions.showAlert(getActivity(), "Please enter landlord address");
            return false;
        } else {
            et_Address.setBackgroundResource(R.drawable.edittext_border);
        }

        if (et_rentedAddress.getText().toString().trim().isEmpty()) {
            et_rentedAddress.setBackgroundResource(R.drawable.red_border);
            et_rentedAddress.requestFocus();

            GeneralFunctions.showAlert(getActivity(), "Please enter landlord rented address");
            return false;
        } else {
            et_rentedAddress.setBackgroundResource(R.drawable.edittext_border);
        }

        // The spinner gets no border or focus here; only the alert tells the user which field
        // failed.
        if (cityId.equalsIgnoreCase("0")) {
            GeneralFunctions.showAlert(getActivity(), "Please select metro");
            return false;
        }

        // Only emptiness is checked here. The trimmed text is sent as the declared amount.
        if (et_DeclaredAmount.getText().toString().trim().isEmpty()) {
            et_DeclaredAmount.setBackgroundResource(R.drawable.red_border);
            et_DeclaredAmount.requestFocus();

            GeneralFunctions.showAlert(getActivity(), "Please enter declared amount");
            return false;
        } else {
            et_DeclaredAmount.setBackgroundResource(R.drawable.edittext_border);
        }

        // True only when all five checks pass, which lets onClick show the confirmation dialog.
        return true;
    } // ValidateFields
}
