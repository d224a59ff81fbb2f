/*
 * Collects a fuel reimbursement claim: it loads a vehicle list into a spinner, lets the user pick
 * a bill date, validates the entries, and after a confirmation dialog posts them as a multipart
 * request. onCreateView wires the widgets and starts populateVehicles, and onItemSelected keeps
 * selectedQueryType in step with the spinner. onClick routes the bill date field and the submit
 * and cancel buttons. validateFields must pass before submitExpenseForm runs, and a successful
 * save replaces this page with MyReimburseDocumentUploader, passing it the returned
 * ReimbursementItem and the ReimburseCategory that arrived in the arguments bundle.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleyMultipartRequest;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.QueryType;
import com.ixrano.mpowerhr.objects.ReimburseCategory;
import com.ixrano.mpowerhr.objects.ReimbursementItem;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own spinner listener and click listener, so onItemSelected and onClick each
 * switch on the id of the view that fired.
 */
public class MyReimburseFuelAdd extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

  /**
   * Created fresh in each submitExpenseForm call and hidden by the response handlers;
   * onDestroyView also dismisses it if it is still showing.
   */
  public ProgressDialog progressDialog = null;
  public ArrayList<QueryType> queryTypes = new ArrayList<QueryType>();
  /**
   * Rebuilt by populateVehicles with the "Please select" placeholder at position 0, followed by
   * the server rows in the order received.
   */
  public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
  public DropdownList currentDropdownItem = new DropdownList();

  public Spinner spinner = null;
  /**
   * Starts as "0", and validateFields refuses to submit while it is still "0"; onItemSelected
   * overwrites it with the code of the chosen spinner item.
   */
  public String selectedQueryType = "0";
  public TextView txtHeader;

  public EditText txtDescription;
  public EditText txtMobile;
  public EditText txtBillDate;
  public EditText txtAmount;
  public EditText txtBillNo;
  public MyReimburseFuelAdd myFragment;
  public ReimburseCategory reimburseCategory;
  /**
   * The str fields are filled from the text fields in submitExpenseForm and read later by the
   * request's getParams. reimbCode comes from the category in onCreateView and stays null when no
   * category was passed.
   */
  public String strBillNo = null, strBillDate = null, strAmount = null, strMobile = null, strDescription = null, reimbCode = null;

  //For popup window
  public PopupWindow popUpWindow = null;

  public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
  public LinearLayout ltButtons;
  public View rootView;
  /**
   * Endpoint for the form submission in submitExpenseForm; the vehicle list is loaded from a
   * separate endpoint in populateVehicles.
   */
  public static String WEB_SERVICE_URL = "https://m.portal.example/index.php/api/ReimbApp/reimb_form";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The title marks this form as step 1; the page opened after a successful save follows it.
    getActivity().setTitle("Details: Step 1 of 2");
    Bundle bundle = getArguments();
    try {
      rootView = inflater.inflate(R.layout.fragment_reimburse_fuel_add, container, false);
      ltButtons = (LinearLayout) rootView.findViewById(R.id.ltButtons);
      // Without a ReimburseCategory the header stays empty; any exception here skips the rest of
      // the view setup.
      reimburseCategory = (ReimburseCategory) bundle.getSerializable("reimburseCategory");
      if (reimburseCategory != null) {
        reimbCode = reimburseCategory.getCode();
      }

      txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
      if (reimburseCategory != null) {
        String val = reimburseCategory.getDescription();
        txtHeader.setText(reimburseCategory.getDescription());
      }

      // Opens the vehicle add form through btnAddClicked, which replaces this page.
      View btnAdd = rootView.findViewById(R.id.btnAdd);
      btnAdd.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          btnAddClicked(rootView);
        }
      });


      // The fields are kept in instance fields so validateFields can read them and set their
      // borders; submitExpenseForm looks them up again from getView before reading their text.
      txtBillNo = (EditText) rootView.findViewById(R.id.txtBillNo);
      txtBillDate = (EditText) rootView.findViewById(R.id.txtBillDate);
      txtAmount = (EditText) rootView.findViewById(R.id.txtAmount);
      txtDescription = (EditText) rootView.findViewById(R.id.txtDescription);
      txtMobile = (EditText) rootView.findViewById(R.id.txtMobile);
      View btnSubmit = rootView.findViewById(R.id.btnSubmit);
      // Submit, cancel and the bill date field all go to this fragment's onClick, which picks the
      // action by view id.
      btnSubmit.setOnClickListener(this);

      View cancelButton = rootView.findViewById(R.id.btnCancelMe);
      cancelButton.setOnClickListener(this);

      View txtBillDate = rootView.findViewById(R.id.txtBillDate);
      txtBillDate.setOnClickListener(this);

      // Selecting an item calls onItemSelected, which is the only place selectedQueryType changes.
      spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
      spinner.setOnItemSelectedListener(this);

      // Starts an asynchronous load, so the spinner has no adapter until the response arrives.
      populateVehicles(rootView);


    } catch (Exception ex) {
    }
    // Runs outside the try block, so the layout params are set even when setup stopped partway.
    rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // Dismissing here stops a loader from staying on screen after the view that started it is
    // gone.
    if (progressDialog != null && progressDialog.isShowing())
      progressDialog.dismiss();
    super.onDestroyView();
  }


  /**
   * Captures the session values in final locals so the request's getParams can use them later. It
   * posts them with the fixed code "VMAIN" and fills the spinner from the "result" array of a
   * successful reply.
   */
  private void populateVehicles(final View view) {

    try {
      MySession session = new MySession(getActivity().getApplicationContext());
      final String accessToken = session.getUserName();
      final String userId = session.getUniqueId();
      final String password = session.getPassword();
      final String passwordExpiryDate = session.getPasswordExpiryDate();

      // The session's unique id is decrypted by GeneralFunctions.aes_decrypt and hashed with
      // getSha2Hash; the hash is sent as paramN.
      String algo = GeneralFunctions.aes_decrypt(session.getUniqueId());
      final String paramN = GeneralFunctions.getSha2Hash(algo);

      // The list is rebuilt on each call, so position 0 is always the placeholder and a repeat
      // call does not duplicate server rows.
      dropdownItems = new ArrayList<DropdownList>();
      currentDropdownItem = new DropdownList(0, "Please select", "0");
      dropdownItems.add(currentDropdownItem);

      StringRequest stringRequest =
          new StringRequest(Request.Method.POST,
              "https://m.portal.example/index.php/api/ReimbApp/get_reimb_subform_master",

              new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                  try {
                    String authenticationStatus = GeneralFunctions.isAuthenticated(response);

                    // The status is lower-cased before the switch, so any letter case matches; a
                    // status other than the three handled leaves the spinner without an adapter.
                    switch (authenticationStatus.toLowerCase()) {
                      case "success":
                        JSONObject responseDataObject = new JSONObject(response);
                        JSONArray jsonArray = responseDataObject.getJSONArray("result");
                        queryTypes = QueryType.fromJson(jsonArray);

                        // The counter gives the first server row 1, so the placeholder keeps 0;
                        // three rows are numbered 1, 2 and 3.
                        Integer counter = 0;
                        for (int i = 0; i < queryTypes.size(); i++) {
                          counter = counter + 1;
                          // The query type's id goes into the third constructor argument and its
                          // name into the second, the same positions that hold "0" and "Please
                          // select" in the placeholder.
                          String description = queryTypes.get(i).getId();
                          String code = queryTypes.get(i).getName();

                          currentDropdownItem = new DropdownList(counter, code, description);
                          dropdownItems.add(currentDropdownItem);
                        }
                        // The same layout serves the closed spinner and its dropdown rows; setting
                        // the adapter makes the placeholder the selected item.
                        ArrayAdapter<DropdownList> adapter = new ArrayAdapter<>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
                        adapter.setDropDownViewResource(R.layout.dropdown_item);
                        // attaching data adapter to spinner
                        spinner.setAdapter(adapter);

                        break;
                      case "failed":
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        break;

                      case "unauthorized":
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        break;
                    }
                  } catch (Exception e) {
                  }

                }

              },

              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                  try {
                    // Volley leaves networkResponse null when no reply arrived, such as on a
                    // timeout. That case is reported with the no-internet message.
                    if (error.networkResponse == null) {
                      GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                      return;
                    }
                    // A reply with a body is read as UTF-8. A "failed" authentication shows
                    // INVALID_USER; otherwise only a status listed in Config.EXCEPTTIONS is shown,
                    // upper-cased, and any other status shows nothing.
                    String responseBody = new String(error.networkResponse.data, "utf-8");

                    String authenticationStatus = GeneralFunctions.isAuthenticated(responseBody);
                    if (authenticationStatus.equalsIgnoreCase("failed")) {
                      GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                      return;
                    }
                    String responseStatus = GeneralFunctions.getResponseStatus(responseBody);
                    if (Config.EXCEPTTIONS.contains(responseStatus)
                        ) {
                      GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                    }
                  } catch (Exception e) {
                  }

                }
              }
          )
          {


            // Volley calls this when it builds the request body; every value comes from the finals
            // captured before the request was made.
            @Override
            public Map<String, String> getParams() {
              Map<String, String> params = new HashMap<>();
              params.put("userid", userId);
              params.put("username", accessToken);
              params.put("expirydate", passwordExpiryDate);
              params.put("code", "VMAIN");
              params.put("passwd", password);
              params.put("paramN", paramN);
              params.put("version", "5");

              return params;
            }
          };

      // A 30000 ms timeout with 0 retries: a request that gets no reply reaches the error listener
      // once rather than being sent again.
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(
          30000,
          0,
          DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

      // The request goes to the shared queue of VolleySingleton rather than a queue owned by this
      // fragment.
      VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
    } catch (Exception e) {
    }

  }

  /**
   * An "error" status selects the delete icon and any other status the checkbox icon; both SDK
   * branches build the same plain builder, and OK only closes the dialog.
   */
  private void showStatusMessage(String message, String status) {
    Integer iconType = (status.equals("error") ? android.R.drawable.ic_delete : R.drawable.ic_checkbox_checked);
    AlertDialog.Builder alertDialog = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      alertDialog = new AlertDialog.Builder(getActivity());
    } else {
      alertDialog = new AlertDialog.Builder(getActivity());
    }


    alertDialog.setIcon(iconType);
    alertDialog.setTitle("Status");
    alertDialog.setMessage(message);

    alertDialog.setPositiveButton("OK",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {

          }
        });

    alertDialog.show();
  }


  /**
   * Reads the five text fields into the str fields, converts the bill date, then queues a
   * multipart POST whose handlers hide the loader and either move on to the document uploader or
   * show the error.
   */
  private void submitExpenseForm(View view) {

    // Display progress popup when you are uploading/downloading info from the internet
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Lollipop and later get the themed dialog; older versions use the default theme.
      progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
    } else {
      progressDialog = new ProgressDialog(getActivity());
    }
    try {
      // The parent view and application context are captured before queuing so the callbacks still
      // have them if the fragment has detached by the time the reply arrives.
      final View parentView = getView();
      final Context appContext = getActivity().getApplicationContext();
      txtBillNo = (EditText) getView().findViewById(R.id.txtBillNo);
      strBillNo = txtBillNo.getText().toString();

      txtBillDate = (EditText) getView().findViewById(R.id.txtBillDate);
      strBillDate = txtBillDate.getText().toString();
      // The field holds the day/month/year text written by the date picker; getDbDate converts it
      // before it is sent as bill_date.
      strBillDate = GeneralFunctions.getDbDate(strBillDate);


      txtAmount = (EditText) getView().findViewById(R.id.txtAmount);
      strAmount = txtAmount.getText().toString();

      txtMobile = (EditText) getView().findViewById(R.id.txtMobile);
      strMobile = txtMobile.getText().toString();

      txtDescription = (EditText) getView().findViewById(R.id.txtDescription);
      strDescription = txtDescription.getText().toString();


      VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, WEB_SERVICE_URL,
          new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
              // The success body is decoded with the platform default charset, while the error
              // path below decodes its body as UTF-8.
              final String jsonString = new String(response.data);


              try {
                String authenticationStatus = GeneralFunctions.isAuthenticated(jsonString);
                Bundle bundle = new Bundle();
                switch (authenticationStatus.toLowerCase()) {
                  case "success":
                    GeneralFunctions.hideLoader(progressDialog);

                    JSONObject outerJsonObject = new JSONObject(jsonString);
                    // A "success" authentication status is not enough on its own: the top-level
                    // "message" must also equal "success" in any letter case, or a retry snackbar
                    // is shown.
                    String result = (String) outerJsonObject.get("message");
                    if (result.equalsIgnoreCase("success")) {
                      // When the fragment has been detached, only a toast is shown through the
                      // application context and no navigation happens.
                      if (getActivity() == null) {
                        Toast.makeText(appContext, "Record saved successfully.", Toast.LENGTH_LONG).show();
                        break;
                      }
                      GeneralFunctions.showSnackbar("Record saved successfully.", getView());

                      // If parsing yields null the bundle carries no reimbursementItem but the
                      // uploader still opens; a parsed item is marked with can-apply status "Y"
                      // first.
                      ReimbursementItem reimbursementItem = ReimbursementItem.fromJsonString(jsonString, appContext);
                      if (reimbursementItem != null) {
                        reimbursementItem.setCanApplyStatus("Y");
                        bundle.putSerializable("reimbursementItem", reimbursementItem);

                      }
                      // Move to document uploader page
                      FragmentManager fm = getActivity().getSupportFragmentManager();
                      FragmentTransaction ft = fm.beginTransaction();
                      // The top back-stack entry is popped before the uploader is added under the
                      // name "reimb_doc".
                      fm.popBackStack();

                      Fragment fragment = new MyReimburseDocumentUploader();
                      if (reimburseCategory != null) {
                        bundle.putSerializable("reimburseCategory", reimburseCategory);
                      }
                      fragment.setArguments(bundle);
                      ft.replace(R.id.container, fragment);
                      ft.addToBackStack("reimb_doc");
                      ft.commit();

                    } else {
                      GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                    }
                    break;
                  case "failed":
                    GeneralFunctions.hideLoader(progressDialog);
                    // The "failed" and "unauthorized" cases are handled the same way: a status
                    // listed in Config.EXCEPTTIONS goes to showException, and any other status
                    // text is shown as a plain alert.
                    String status = GeneralFunctions.isAuthenticated(jsonString);
                    String responseStatus = GeneralFunctions.getResponseStatus(jsonString);
                    if (Config.EXCEPTTIONS.contains(responseStatus)
                        ) {
                      GeneralFunctions.showException(parentView, responseStatus.toUpperCase(), getActivity());
                    } else {
                      GeneralFunctions.showAlert(getActivity(), responseStatus);
                    }
                    break;

                  case "unauthorized":
                    GeneralFunctions.hideLoader(progressDialog);
                    status = GeneralFunctions.isAuthenticated(jsonString);
                    responseStatus = GeneralFunctions.getResponseStatus(jsonString);
                    if (Config.EXCEPTTIONS.contains(responseStatus)
                        ) {
                      GeneralFunctions.showException(parentView, responseStatus.toUpperCase(), getActivity());
                    } else {
                      GeneralFunctions.showAlert(getActivity(), responseStatus);
                    }
                    break;
                  default:
                    // Any other authentication status gets the generic retry snackbar.
                    GeneralFunctions.hideLoader(progressDialog);
                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                    break;
                }
              } catch (Exception e) {
                GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
              }
            }
          },
          new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              try {
                // The loader is hidden before any branch, so it clears whichever message follows.
                GeneralFunctions.hideLoader(progressDialog);
                if (error.networkResponse == null) {
                  GeneralFunctions.showException(parentView, getString(R.string.no_internet), getActivity());
                  return;
                }
                String responseBody = new String(error.networkResponse.data, "utf-8");

                String authenticationStatus = GeneralFunctions.isAuthenticated(responseBody);
                if (authenticationStatus.equalsIgnoreCase("failed")) {
                  GeneralFunctions.showException(parentView, "INVALID_USER", getActivity());
                  return;
                }
                String responseStatus = GeneralFunctions.getResponseStatus(responseBody);
                if (Config.EXCEPTTIONS.contains(responseStatus)
                    ) {
                  GeneralFunctions.showException(parentView, responseStatus.toUpperCase(), getActivity());
                }
              } catch (Exception e) {
              }

            }
          }

      ) {

        @Override
        public Map<String, String> getParams() {
          // The session is read again when Volley builds the body, while the form values come from
          // the str fields captured in submitExpenseForm and from selectedQueryType as it stands
          // at that moment.
          Map<String, String> params = new HashMap<String, String>();

          MySession session = new MySession(getActivity().getApplicationContext());
          params.put("userid", session.getUniqueId());
          params.put("username", session.getUserName());
          params.put("passwd", session.getPassword());
          params.put("expirydate", session.getPasswordExpiryDate());
          String algo = GeneralFunctions.aes_decrypt(session.getUniqueId());
          final String paramN = GeneralFunctions.getSha2Hash(algo);
          params.put("vehicle_dropdown", selectedQueryType);

          params.put("bill_number", strBillNo);
          params.put("bill_date", strBillDate);
          params.put("amount", strAmount);

          params.put("contact_number", strMobile);
          params.put("description", strDescription);

          params.put("code", reimbCode);
          params.put("paramN", paramN);
          params.put("version", "5");

          return params;
        }
      };

      // The same 30000 ms timeout and zero retries as the vehicle list request.
      multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
          30000,
          0,
          DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(multipartRequest);
      // The loader is shown after queuing. The success, failed, unauthorized and other branches
      // and the error handler each hide it.
      GeneralFunctions.showLoader(view, progressDialog, getActivity(), "Saving, please wait..");
    } catch (Exception e) {
    }

  }

  /**
   * Resets four borders to grey, then checks in a fixed order: vehicle, bill number, bill date
   * present, bill date not after today, amount format, description. It stops at the first failure,
   * marks that field red where one is set, and shows an alert; the mobile field is not checked.
   */
  private boolean validateFields() {
    boolean validated = false;

    Calendar calendarCurrent = Calendar.getInstance();
    // Today is formatted as dd/MM/yyyy and passed to compareDates as the second argument, with the
    // field text as the first; a false result is reported as a bill date later than today.
    SimpleDateFormat sdf_format = new SimpleDateFormat("dd/MM/yyyy");
    String date2 = sdf_format.format(calendarCurrent.getTime());

    txtBillNo.setBackgroundResource(R.drawable.grey_border);
    txtBillDate.setBackgroundResource(R.drawable.grey_border);
    txtAmount.setBackgroundResource(R.drawable.grey_border);
    txtDescription.setBackgroundResource(R.drawable.grey_border);

    if (selectedQueryType.equals("0")) {
      GeneralFunctions.showAlert(getActivity(), "Please select a vehicle");
    } else if (txtBillNo.getText().length() == 0) {
      // Every field was reset to grey above, so only the current field is marked red.
      txtDescription.setBackgroundResource(R.drawable.grey_border);
      txtBillNo.setBackgroundResource(R.drawable.red_border);
      GeneralFunctions.showAlert(getActivity(), "Please enter bill no");
    } else if (txtBillDate.getText().length() == 0) {
      txtBillNo.setBackgroundResource(R.drawable.grey_border);
      txtBillDate.setBackgroundResource(R.drawable.red_border);
      GeneralFunctions.showAlert(getActivity(), "Please enter bill date");
    } else if (!GeneralFunctions.compareDates(txtBillDate.getText().toString(), date2)) {
      txtBillDate.setBackgroundResource(R.drawable.red_border);
      GeneralFunctions.showAlert(getActivity(), "Bill date cannot be greater than today.");
    } else if (!txtAmount.getText().toString().matches("[0-9]+([.][0-9]{1,2})?")) {
      txtAmount.setBackgroundResource(R.drawable.red_border);
      GeneralFunctions.showAlert(getActivity(), "Please enter valid amount");
    } else if (txtDescription.getText().length() == 0) {
      txtDescription.setBackgroundResource(R.drawable.red_border);
      GeneralFunctions.showAlert(getActivity(), "Please enter description");
    } else {
      validated = true;
    }

    return validated;
  }

  // Opens the vehicle add form
  public void btnAddClicked(View view) {

    // The vehicle add form receives addform "FUEL" and the same category, so it has what it needs
    // to come back to this form.
    Bundle bundle = new Bundle();
    try {

      Fragment fragment = new MyReimburseVehicleAdd();
      bundle.putString("addform", "FUEL");

      if (reimburseCategory != null) {
        bundle.putSerializable("reimburseCategory", reimburseCategory);
      }
      fragment.setArguments(bundle);
      FragmentManager fm = getFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.replace(R.id.container, fragment);
      // Remove current page from the stack
      getActivity().getSupportFragmentManager().popBackStack();
      // The transaction is committed after the pop, so the vehicle form replaces this page in the
      // container.
      ft.addToBackStack(null);
      ft.commit();

    } catch (ClassCastException e) {
    }
  }

  /**
   * Android re-creates fragments through a public no-argument constructor, so this must stay; data
   * comes in through setArguments.
   */
  public MyReimburseFuelAdd() {
  }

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

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    // On selecting a spinner item
    try {
      // Only the vehicle spinner updates selectedQueryType. The item is read from the spinner
      // field rather than from pos, and any exception, such as a null item, leaves the previous
      // value in place.
      int spinnerId = parent.getId();
      switch (spinnerId) {

        case R.id.ddlQueryType:

          DropdownList selectedItem = (DropdownList) spinner.getSelectedItem();
          selectedQueryType = selectedItem.code;
          break;


      }
    } catch (Exception e) {
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> arg0) {
  }

  @Override
  public void onClick(final View view) {

    popUpWindow = new PopupWindow(getActivity());
    // Today's year, month and day seed the picker; Calendar.MONTH is zero-based, so the listener
    // adds 1 when it writes the text.
    final Calendar newCalendar = Calendar.getInstance();
    final int year = newCalendar.get(Calendar.YEAR);
    final int month = newCalendar.get(Calendar.MONTH);
    final int day = newCalendar.get(Calendar.DAY_OF_MONTH);

    try {

      switch (view.getId()) {

        case R.id.txtBillDate:
          // The clicked view is the bill date field itself, and findViewById on a view returns
          // that view when its own id matches.
          final EditText billDateField = (EditText) view.findViewById(R.id.txtBillDate);
          android.app.DatePickerDialog datePickerDialog = null;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            datePickerDialog = new android.app.DatePickerDialog(getActivity(), R.style.MyDialogTheme, new android.app.DatePickerDialog.OnDateSetListener() {
              public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The date is written without zero padding, so day 7 of the third month gives text
                // starting "7/3/"; validateFields and getDbDate later read this format.
                billDateField.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

              }
            }, year, month, day);
          } else {
            datePickerDialog = new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
              public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                billDateField.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

              }
            }, year, month, day);
          }

          datePickerDialog.setTitle("Select date");
          datePickerDialog.show();
          break;

        case R.id.btnSubmit:
          // The confirmation appears only after validation passes. Yes passes the clicked submit
          // button to submitExpenseForm, which hands it to showLoader; No just closes the dialog.
          if (validateFields()) {
            GeneralFunctions.hideKeyboard(getActivity());
            android.support.v7.app.AlertDialog.Builder alertDialog = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
            } else {
              alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
            }


            alertDialog.setIcon(R.drawable.ic_checkbox_checked);
            alertDialog.setTitle("Confirmation");
            alertDialog.setMessage("Are you sure you want to submit?");

            alertDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    submitExpenseForm(view);
                  }
                });

            alertDialog.setNegativeButton("No", null);
            alertDialog.show();

          }
          break;

        case R.id.btnCancelMe:
          GeneralFunctions.hideKeyboard(getActivity());
          Bundle bundle = new Bundle();
          // Cancel returns to MyReimburseTypeDetails with the same category and drops what was
          // entered in this form.
          Fragment fragment = new MyReimburseTypeDetails();
          if (reimburseCategory != null) {
            bundle.putSerializable("reimburseCategory", reimburseCategory);
          }
          fragment.setArguments(bundle);
          FragmentManager fm = getFragmentManager();
          FragmentTransaction ft = fm.beginTransaction();
          ft.replace(R.id.container, fragment);
          // Remove current page from the stack
          getActivity().getSupportFragmentManager().popBackStack();
          ft.addToBackStack(null);

          ft.commit();
          break;
      }
    } catch (Exception e) {
    }

  }
}
