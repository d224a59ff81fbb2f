/*
 * Shows step 2 of a three-step LTA claim: the passengers already on a claim, plus a form to add
 * another with a name and a relationship. The claim item and category arrive as fragment
 * arguments. The item's registration id drives a list request, whose result fills the RecyclerView
 * through CustomReimburseLtaPassengerAdapter. Save runs validateFields and a confirmation dialog,
 * then submitPassengerForm posts the new passenger. On success it swaps in a fresh instance of
 * this fragment, which reloads the list. The relationship code picked in the spinner, the
 * registration id and the progress dialog are fields shared by these steps, and the other buttons
 * move to the details screen or to the documents step.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleyMultipartRequest;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomReimburseLtaPassengerAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.CityList;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.LtaPassengers;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.ReimburseCategory;
import com.ixrano.mpowerhr.objects.ReimbursementItem;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own spinner and click listener, so onItemSelected and onClick both branch on the id
 * of the view that fired.
 */
public class MyReimburseLtaPassengers extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Endpoint that submitPassengerForm posts a new passenger to; being public static and not
     * final, any code can reassign it before a save.
     */
    public static String WEB_SERVICE_URL = "https://m.staffportal.example/index.php/api/ReimbApp/reimb_subform";
    public RecyclerView recyclerView;
    /**
     * Created anew in submitPassengerForm before each save and dismissed in onDestroyView if still
     * showing; the list request's handlers hide it as well, so both requests share this one field.
     */
    public ProgressDialog progressDialog = null;
    public ProgressDialog progressDialogDash = null;
    public ArrayList<ReimbursementItem> reimbursementItems = new ArrayList<ReimbursementItem>();
    public ArrayList<CityList> cities = new ArrayList<CityList>();
    /**
     * Spinner entries in display order; index 0 is always the "Please select" placeholder that
     * populateRelationship adds before the parsed options.
     */
    public List<DropdownList> dropdownList = new ArrayList<DropdownList>();
    public DropdownList selectedDropdown = new DropdownList();
    public Spinner spinner = null;
    /**
     * Code of the chosen relationship, sent as the "relationship" parameter; "0" is the
     * placeholder value, which validateFields rejects.
     */
    public String selectedQueryType = "0";
    public PopupWindow popUpWindow;
    /**
     * Registration id taken from the reimbursementItem argument and sent as reg_id by both
     * requests; it stays null when no item was passed.
     */
    public String registerId = null;
    public GridView gridView;
    public Button btnSubmit;
    public TextView txtNoRecords = null;
    public EditText txtName;
    /**
     * Replaced wholesale on each successful list load rather than appended to.
     */
    public ArrayList<LtaPassengers> ltaPassengers = new ArrayList<LtaPassengers>();
    public CustomReimburseLtaPassengerAdapter mAdapter;
    public ReimburseCategory reimburseCategory;
    public ReimbursementItem reimbursementItem;
    public String redirctToHome;
    /**
     * The add-passenger form and its header, shown only while the claim's status is Draft.
     */
    public ScrollView scrAddBlock;
    public LinearLayout ltAddHeader;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    /**
     * Fills the relationship spinner from a fixed JSON string, parsed through CityList.fromJson
     * because it has the same id/name shape. After the placeholder with key 0, each option gets
     * the next key. For example, "Spouse" is the second option, so it gets key 2, label "Spouse"
     * and code "Spouse". If parsing throws, setAdapter is skipped and the spinner keeps no
     * entries.
     */
    private void populateRelationship(View view) {

        try {
            String cats = "{\"message\":\"success\",\"result\":[{\"id\":\"Self\",\"name\":\"Self\"},{\"id\":\"Spouse\",\"name\":\"Spouse\"},{\"id\":\"Children\",\"name\":\"Children\"},{\"id\":\"Parents\",\"name\":\"Parents\"},{\"id\":\"Dependent Brother\",\"name\":\"Dependent Brother\"},{\"id\":\"Dependent Sister\",\"name\":\"Dependent Sister\"}]}";
            dropdownList = new ArrayList<DropdownList>();
            Integer primaryKey=0;
            // The placeholder's value "0" matches the starting value of selectedQueryType, so
            // choosing it again counts as no choice.
            selectedDropdown=new DropdownList(primaryKey, "Please select", "0");
            dropdownList.add(selectedDropdown);
            JSONObject jsonResponse;
            jsonResponse = new JSONObject(cats);
            JSONArray jsonArray = jsonResponse.getJSONArray("result");
            cities = CityList.fromJson(jsonArray);
            for(int i = 0; i < cities.size(); i++){
                primaryKey++;
                CityList city = cities.get(i);
                // The option's id goes in as the third constructor argument and its name as the
                // second, the same order the placeholder uses for its value and label.
                String cityName=city.getId();
                String city1=city.getName();
                selectedDropdown=new DropdownList(primaryKey, city1, cityName);
                dropdownList.add(selectedDropdown);

            }

            // ArrayAdapter labels each row with the item's toString, and the same dropdown_item
            // layout serves both the closed spinner and its open list.
            ArrayAdapter<DropdownList> spinnerArrayAdapter = new ArrayAdapter<DropdownList>(this.getActivity().getBaseContext(), R.layout.dropdown_item, dropdownList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);

        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Steps of the claim are separate fragments; this title marks the passenger step, and the
        // documents step follows via btnSubmit.
        getActivity().setTitle("LTA claim: Step 2 of 3");
        View v = inflater.inflate(R.layout.fragment_reimburse_ltapassengers, container, false);
        Bundle bundle = this.getArguments();

        try {
            MySession session = new MySession(getActivity().getApplicationContext());
            String loggedInUser = session.getLoggedInUser();
            scrAddBlock = (ScrollView)v.findViewById(R.id.scrAddBlock);
            ltAddHeader = (LinearLayout)v.findViewById(R.id.ltAddHeader);
            // A bundle without an item leaves registerId null and the form visibility as the
            // layout defines it; a null bundle throws and skips the rest of the wiring below.
            reimbursementItem = (ReimbursementItem) bundle.getSerializable("reimbursementItem");
            if (reimbursementItem!=null){
                registerId = reimbursementItem.getRegId();
                String status = reimbursementItem.getStatus();
                // A claim with no status yet is treated as a draft so the add form is shown.
                if (status==null){
                    status = "Draft";
                }
                // The comparison is exact and case-sensitive, so any other status, including a
                // differently cased "draft", hides the form and allows no new passengers.
                if (status.equals("Draft")) {
                    scrAddBlock.setVisibility(View.VISIBLE);
                    ltAddHeader.setVisibility(View.VISIBLE);
                }else{
                    scrAddBlock.setVisibility(View.GONE);
                    ltAddHeader.setVisibility(View.GONE);
                }
            }
            reimburseCategory = (ReimburseCategory) bundle.getSerializable("reimburseCategory");
            redirctToHome = bundle.getString("redirctToHome");

            Button btnRetry = (Button) v.findViewById(R.id.btnRetry);
            // The retry button is looked up optionally; when the layout lacks it, no listener is
            // set.
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }

            // Without a network, or with no logged-in user, the passenger list is never requested
            // and the main container stays as laid out.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(v, "NO_INTERNET", getActivity());
            } else {
                if (loggedInUser != null) {
                    // The request only enqueues work; Volley delivers its response on the main
                    // thread after this method returns, so btnSubmit and txtNoRecords, looked up
                    // below, are set before the handlers use them.
                    preparePassengerList(v);
                }
            }

            btnSubmit = (Button)v.findViewById(R.id.btnSubmit);
            txtNoRecords = (TextView)v.findViewById(R.id.txtNoRecords);
            txtName = (EditText) v.findViewById(R.id.txtName);

            (v.findViewById(R.id.btnSave)).setOnClickListener(this);
            (v.findViewById(R.id.btnSubmit)).setOnClickListener(this);
            (v.findViewById(R.id.btnCancelMe)).setOnClickListener(this);

            // The spinner must be assigned before populateRelationship, which sets its adapter
            // through this field.
            spinner = (Spinner)v.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            populateRelationship(v);
        } catch (Exception e) {

        }

        // Makes the inflated view fill its container regardless of the parent passed to inflate.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a save dialog from staying on screen after the fragment's view is
        // torn down.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Posts the session credentials, the device details, the code "LTA" and the registration id to
     * the traveler-list endpoint, and on success builds the RecyclerView with the returned
     * passengers. Credentials are read once here and captured in final locals for getParams.
     */
    private void preparePassengerList(final View view) {
        // The main container is made visible only after a successful response has been handled.
        final LinearLayout layout = (LinearLayout)view.findViewById(R.id.ltMainContainer);
        MySession session = new MySession(getActivity().getApplicationContext());
        final String userName = session.getUserName();
        final String uniqueId = session.getUniqueId();
        final String password = session.getPassword();
        final String passwordExpiryDate = session.getPasswordExpiryDate();
        final String deviceIp = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());
        final String aes_decrypt = GeneralFunctions.aes_decrypt(session.getUniqueId());
        // paramN is the SHA-2 hash of the decrypted unique id, computed once up front;
        // submitPassengerForm computes the same value inside its getParams instead.
        final String paramN = GeneralFunctions.getSha2Hash(aes_decrypt);
        final Bundle bundle = new Bundle();

        String WEB_SERVICE_URL1 = "https://m.staffportal.example/index.php/api/ReimbApp/view_traveler_list";
        StringRequest request = new StringRequest(Request.Method.POST, WEB_SERVICE_URL1, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                String isValid = null;
                try {
                    isValid = GeneralFunctions.isAuthenticated(result);
                    // Only the three listed outcomes are handled; any other authentication result
                    // falls through with the loader and layout left as they were.
                    switch (isValid.toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String status = GeneralFunctions.getResponseStatus(result);
                            // Statuses in Config.EXCEPTTIONS have their own error screen, keyed by
                            // the upper-cased status; any other status is treated as data.
                            if (Config.EXCEPTTIONS.contains(status)) {
                                GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                            } else {
                                JSONObject jsonObject = new JSONObject(result);
                                // The response must hold a "result" array; a missing key throws
                                // into the catch below.
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                ltaPassengers = LtaPassengers.fromJson(jsonArray);

                                recyclerView = (RecyclerView) view.findViewById(R.id.reimbursement_recycler);
                                // A new adapter is built for each load over the freshly parsed
                                // list.
                                mAdapter = new CustomReimburseLtaPassengerAdapter(ltaPassengers);
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                // The submit button, which moves to the documents step, appears
                                // only once a passenger list has loaded.
                                btnSubmit.setVisibility(View.VISIBLE);
                            }
                            mAdapter.notifyDataSetChanged();
                            layout.setVisibility(View.VISIBLE);
                            break;
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                    }
                } catch (Exception e) {
                    // Any exception while handling the response shows the no-records text and
                    // hides submit, so the user cannot move on without a loaded list.
                    txtNoRecords.setVisibility(View.VISIBLE);
                    btnSubmit.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    // Volley leaves networkResponse null when no HTTP response arrived, for
                    // example on a timeout or with no connection. That case is reported with the
                    // no-internet message.
                    GeneralFunctions.hideLoader(progressDialog);
                    if (volleyError.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 before the same authentication and status
                    // checks used for normal responses.
                    String result = new String(volleyError.networkResponse.data, "utf-8");
                    String isValid = GeneralFunctions.isAuthenticated(result);
                    // A failed login shows an error and ends the handling; otherwise a listed
                    // status can show an error.
                    if (isValid.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    String status = GeneralFunctions.getResponseStatus(result);
                    if (Config.EXCEPTTIONS.contains(status)) {
                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                    }
                } catch (Exception e) {

                }
            }
        }) {
            // Volley calls getParams when it sends the request, so registerId is read at send time
            // while the other values were captured when the request was built.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("expirydate", passwordExpiryDate);
                params.put("param1", deviceIp);
                params.put("param2", deviceId);
                params.put("code", "LTA");
                params.put("reg_id", registerId);
                params.put("paramN", paramN);
                params.put("version", "5");
                return params;
            }
        };
        // A 30-second timeout with zero retries, so a slow POST is never sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests go through the app-wide VolleySingleton queue rather than a per-fragment queue.
        VolleySingleton.getInstance(this.getActivity().getBaseContext()).addToRequestQueue(request);
    }

    /**
     * Checks the name first and then the relationship, showing at most one alert per call.
     * Example: a filled name with the spinner on "Please select" alerts "Please select
     * relationship" and returns false. The name test is only for zero length, so a name of spaces
     * passes.
     */
    boolean validateFields() {
        boolean result = false;
        // Resetting to the grey border first clears a red border left from an earlier failed
        // attempt.
        txtName.setBackgroundResource(R.drawable.grey_border);
        if (txtName.getText().length()==0) {
            txtName.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter passenger name");
        } else if (selectedQueryType.equals("0")) {
            GeneralFunctions.showAlert(getActivity(), "Please select relationship");
        }else{
            result = true;
        }
        return result;
    }

    //
    // Add passenger
    //
    private void submitPassengerForm(final View view) {
        final View formView = this.getView();

        // From API 21 on, the dialog uses the app's MyDialogTheme; earlier versions use the
        // default style.
        if (Build.VERSION.SDK_INT >= 21 ) {
            progressDialog = new ProgressDialog(this.getActivity(), R.style.MyDialogTheme);
        }else {
            progressDialog = new ProgressDialog(this.getActivity());
        }

        try {
            // The name is read when the save starts, after the user confirms, so edits made while
            // the request runs are not sent.
            final String traveler = txtName.getText().toString();

            VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    // The success body is decoded with the platform default charset, while the
                    // error handler below decodes as UTF-8.
                    String result = new String(response.data);
                    try {
                        String status;
                        String isValid = GeneralFunctions.isAuthenticated(result);
                        Bundle bundle = new Bundle();
                        FragmentTransaction transaction;
                        FragmentManager fragmentManager;
                        switch (isValid.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                JSONObject serverResponse = new JSONObject(result);
                                String serverResult = (String) serverResponse.get("message");

                                // A save counts as done only when authentication succeeded and the
                                // JSON "message" is also "success"; otherwise only a retry
                                // snackbar is shown.
                                if (serverResult.equalsIgnoreCase("success")) {
                                    GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                    fragmentManager = getActivity().getSupportFragmentManager();
                                    transaction = fragmentManager.beginTransaction();
                                    // Popping the current entry before pushing the new instance
                                    // keeps repeated saves from stacking copies of this screen on
                                    // the back stack.
                                    fragmentManager.popBackStack();

                                    // The new instance re-reads the arguments and reloads the
                                    // list, which now includes the saved passenger.
                                    Fragment detailsragment = new MyReimburseLtaPassengers();
                                    if (reimbursementItem != null) {
                                        bundle.putSerializable("reimbursementItem", reimbursementItem);
                                    }
                                    if (reimburseCategory != null) {
                                        bundle.putSerializable("reimburseCategory", reimburseCategory);
                                    }
                                    detailsragment.setArguments(bundle);
                                    transaction.replace(R.id.container, detailsragment);
                                    transaction.addToBackStack("reimb_maint");
                                    transaction.commit();
                                } else {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                }
                                break;
                            // Failed and unauthorized responses are handled the same way: a listed
                            // status opens its error screen, and any other status text is shown as
                            // an alert.
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.isAuthenticated(result);
                                status = GeneralFunctions.getResponseStatus(result);
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(formView, status.toUpperCase(), getActivity());
                                } else {
                                    GeneralFunctions.showAlert(getActivity(), status);
                                }
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.isAuthenticated(result);
                                status = GeneralFunctions.getResponseStatus(result);
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(formView, status.toUpperCase(), getActivity());
                                } else {
                                    GeneralFunctions.showAlert(getActivity(), status);
                                }
                                break;
                        }
                    } catch (Exception E) {
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        if (volleyError.networkResponse == null) {
                            GeneralFunctions.showException(formView, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String errorMessage = new String(volleyError.networkResponse.data, "utf-8");
                        String isValid = GeneralFunctions.isAuthenticated(errorMessage);
                        if (isValid.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(formView, "INVALID_USER", getActivity());
                            return;
                        }
                        String status = GeneralFunctions.getResponseStatus(errorMessage);
                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(formView, status.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Credentials are read from the session at send time, unlike the list request,
                    // which captured them when it was built.
                    MySession session = new MySession(getActivity().getApplicationContext());
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    String aes_decrypt = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String paramN = GeneralFunctions.getSha2Hash(aes_decrypt);
                    params.put("traveler", traveler);
                    params.put("relationship", selectedQueryType);
                    params.put("reg_id", registerId);
                    params.put("code", "LTA");
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // The loader is shown after queueing; since responses arrive later on the main thread,
            // hideLoader always runs after this show.
            GeneralFunctions.showLoader(view, progressDialog, this.getActivity(), "Saving, please wait..");

        } catch (Exception e) {
        }
    }

    /**
     * Only the relationship spinner is handled; the code comes from the spinner's selected item,
     * so picking the placeholder resets selectedQueryType to "0".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch (parent.getId()) {
                case R.id.ddlQueryType:
                    DropdownList querytypeObject = (DropdownList) spinner.getSelectedItem();
                    selectedQueryType = querytypeObject.code;
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Handles all four buttons by id; Cancel and Submit both replace this fragment, passing on the
     * claim item and category when present.
     */
    @Override
    public void onClick(View v) {
        popUpWindow = new PopupWindow(getActivity());
        int selectedYear;
        int selectedMonth;
        int selectedDay;
        final Calendar c = Calendar.getInstance();
        selectedYear = c.get(Calendar.YEAR);
        selectedMonth = c.get(Calendar.MONTH);
        selectedDay = c.get(Calendar.DAY_OF_MONTH);

        Fragment detailsragment;
        FragmentTransaction transaction;
        FragmentManager fragmentManager;
        Bundle bundle = new Bundle();
        try {
            switch (v.getId()) {
                case R.id.btnCancelMe:
                    GeneralFunctions.hideKeyboard(getActivity());
                    fragmentManager = getActivity().getSupportFragmentManager();
                    transaction = fragmentManager.beginTransaction();
                    // The pop is queued before the replacement is committed, so this screen leaves
                    // the back stack and Back from the details screen skips it.
                    fragmentManager.popBackStack();
                    detailsragment = new MyReimburseDetails();
                    if (reimbursementItem!=null){
                        bundle.putSerializable("reimbursementItem", reimbursementItem);
                    }
                    if (reimburseCategory != null) {
                        bundle.putSerializable("reimburseCategory", reimburseCategory);
                    }
                    detailsragment.setArguments(bundle);
                    transaction.replace(R.id.container, detailsragment);
                    transaction.addToBackStack("reimb_det");
                    transaction.commit();
                    break;
                // Submit only moves on to the documents step; the passenger list itself has
                // already been saved one entry at a time.
                case R.id.btnSubmit:
                    fragmentManager = getActivity().getSupportFragmentManager();
                    transaction = fragmentManager.beginTransaction();
                    fragmentManager.popBackStack();
                    detailsragment = new MyReimburseLtaDocuments();
                    if (reimbursementItem!=null){
                        bundle.putSerializable("reimbursementItem", reimbursementItem);
                    }
                    if (reimburseCategory != null) {
                        bundle.putSerializable("reimburseCategory", reimburseCategory);
                    }
                    detailsragment.setArguments(bundle);
                    transaction.replace(R.id.container, detailsragment);
                    transaction.addToBackStack("reimb_dashboard");
                    transaction.commit();
                    break;
                case R.id.btnSave:
                    // The confirmation appears only when validation passes, and the post starts
                    // only on "Yes"; "No" just closes the dialog.
                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        AlertDialog.Builder termsDialog;
                        if (Build.VERSION.SDK_INT >= 21 ) {
                            termsDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        }else {
                            termsDialog = new AlertDialog.Builder(getActivity());
                        }

                        termsDialog.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitPassengerForm(v);
                                    }
                                }).setNegativeButton("No", null).show();
                    }
                    break;
                case R.id.btnRetry:
                    FragmentManager fragmentManager1 = getFragmentManager();
                    // Detaching and reattaching the same fragment rebuilds its view, so
                    // onCreateView runs again, including the network check and the list request.
                    fragmentManager1.beginTransaction().detach(this).attach(this).commit();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns single taps on RecyclerView rows into onItemClick calls carrying the tapped child view
     * and its adapter position, without consuming the touch.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Returning true only from onSingleTapUp makes the detector report a tap, and not
            // scrolls, flings or long presses, as a click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // A click fires only when a row lies under the touch point and a listener is set; the
            // position can be RecyclerView.NO_POSITION if the row has no adapter position at that
            // moment.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false leaves the touch stream to the RecyclerView and its rows, so
            // scrolling and row-level handling keep working.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }
    }
}
