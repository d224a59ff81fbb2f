/*
 * Shows one holiday taken from the fragment arguments (its name, date and remarks) beside a
 * spinner of compensation options, and posts a claim for it with Volley after the user confirms.
 * onCreateView reads the "holidayHistory" Holiday and the "CompensationRangeList" list from the
 * arguments and fills the spinner. onItemSelected stores the chosen option's id in
 * selectedCompensation, which getParams reads when Volley builds the request body. Submit opens a
 * Yes/No dialog; Yes calls submitNotifyHoliday, which creates progressDialog, queues the request
 * and shows the loader. Every response and error branch hides that loader, and onDestroyView
 * dismisses it if the view goes away first.
 */
package com.ixrano.mpowerhr.fragments.TR.holiday_tr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.GeneralList;
import com.ixrano.mpowerhr.objects.Holiday;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifiedHolidayFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * A new dialog is created on each submit. It stays null until the first submit, which is why
     * onDestroyView checks for null.
     */
    public ProgressDialog progressDialog=null;
    public TextView txtHolidayName,txtHolidayDate,txtHolidayRemarks;
    /**
     * Static and not final, so each submit posts to whatever value the field holds at that moment.
     */
    public static String WEB_SERVICE_URL = "https://m.hrportal.example/index.php/api/Nhw_tr/nhw_apply";
    /**
     * Replaced in onCreateView by the list from the arguments. onItemSelected indexes this list by
     * spinner position, so its order must match the spinner items built from it.
     */
    public ArrayList<GeneralList> compensationRangeList = new ArrayList<GeneralList>();

    /**
     * Rebuilt by displayCompensationList with one DropdownList per range entry, in the same order
     * as compensationRangeList.
     */
    public List<DropdownList> compensationDropdownList = new ArrayList<DropdownList>();
    /**
     * Ends up holding only the last item built in the loop. Each item is also added to
     * compensationDropdownList.
     */
    public DropdownList compensationDropdownItem = new DropdownList();
    public Spinner spinnerCompensationRanges;
    /**
     * Stays empty if no selection callback runs, for example when the range list is empty and the
     * spinner never gets an adapter. In that case an empty compensation_id is sent.
     */
    public String selectedCompensation ="";

    /**
     * Set in onCreateView. getParams later reads holiday_id and worked_hours from it.
     */
    public Holiday holidayHistory=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.notified_holiday));
        View notifiedHolidayView=inflater.inflate(R.layout.fragment_notified_holiday,container,false);
        txtHolidayName=(TextView)notifiedHolidayView.findViewById(R.id.txtHolidayName);
        txtHolidayDate=(TextView)notifiedHolidayView.findViewById(R.id.txtHolidayDate);
        txtHolidayRemarks=(TextView)notifiedHolidayView.findViewById(R.id.txtHolidayRemarks);
        spinnerCompensationRanges=(Spinner)notifiedHolidayView.findViewById(R.id.spinnerCompensationRanges);
        // There is no try block here, so missing arguments or a missing "holidayHistory" key throw
        // out of onCreateView.
        Bundle arguments = getArguments();
        holidayHistory=(Holiday)arguments.getSerializable("holidayHistory");
        txtHolidayName.setText(holidayHistory.getName());
        txtHolidayDate.setText(holidayHistory.getDate());
        txtHolidayRemarks.setText(holidayHistory.getRemarks());
        // An unchecked cast. A null list would throw at the size() check on the next line.
        compensationRangeList=(ArrayList<GeneralList>)arguments.getSerializable("CompensationRangeList");
        // With an empty list no adapter is set, so the spinner shows nothing and
        // selectedCompensation keeps its empty value.
        if (compensationRangeList.size() > 0) {
            displayCompensationList(compensationRangeList);
        }
        spinnerCompensationRanges.setOnItemSelectedListener(this);
        notifiedHolidayView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        notifiedHolidayView.findViewById(R.id.btnCancel).setOnClickListener(this);
        return notifiedHolidayView;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here means a loader that is still showing is not left attached to a window
        // whose fragment view has gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Turns each range entry into a DropdownList of (1-based position, name, id) and binds those
     * items to the spinner. Any exception is swallowed and leaves the spinner as it was.
     */
    private void displayCompensationList(ArrayList<GeneralList> compensationRangeArrayList) {
        try {

            compensationDropdownList = new ArrayList<DropdownList>();
            // The counter runs one ahead of the index: i = 0 gives 1, and i = 1 gives 2.
            Integer count=0;
            for (int i = 0; i < compensationRangeArrayList.size(); i++) {
                count=count+1;
                GeneralList item = compensationRangeArrayList.get(i);
                String itemId = item.getId();
                String itemName = item.getName();
                compensationDropdownItem=new DropdownList(count, itemName,itemId);
                compensationDropdownList.add(compensationDropdownItem);
            }
            // ArrayAdapter labels each row with the item's toString. The same layout is used for
            // the closed spinner and for its drop-down rows.
            ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, compensationDropdownList);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerCompensationRanges.setAdapter(adapter);
        } catch (Exception e) {
        }
    }
    @Override
    public void onClick(View view) {
        try {
            // Only the Cancel and Submit ids are handled. Any exception, for example with no
            // attached activity, is swallowed.
            switch (view.getId()) {
                case R.id.btnCancel:
                    getActivity().onBackPressed();
                    break;
                case R.id.btnSubmit:
                    AlertDialog.Builder alertDialog=null;
                    // On Lollipop and later the dialog uses MyDialogTheme; earlier versions get
                    // the default theme.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        alertDialog=new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);

                    }else{
                        alertDialog=new AlertDialog.Builder(getActivity());
                    }
                    alertDialog.setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to submit notified holiday?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // view is the Submit button. It is passed on so the loader and the
                                // exception display have a view to anchor to.
                                submitNotifyHoliday(view);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();

                    break;
            }
        } catch (Exception e) {
        }
    }
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
        try {
            // The assignment sits inside the log call, so the id is both stored and logged. A
            // position outside the list throws, the exception is swallowed, and the previous value
            // is kept.
            Log.e("selectedCompensation", selectedCompensation = compensationRangeList.get(position).getId());
        } catch (Exception e) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Builds and queues one POST request, then shows the loader. Its callbacks hide the loader and
     * show the result.
     */
    private void submitNotifyHoliday(final View view)
    {
        try{

            // Each call replaces the previous progressDialog reference.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                progressDialog=new ProgressDialog(getActivity(),R.style.MyDialogTheme);
            }else{
                progressDialog=new ProgressDialog(getActivity());
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST, NotifiedHolidayFragment.WEB_SERVICE_URL, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String jsonResponse) {
                    try {
                        // The status is lowercased so the switch matches regardless of case. The
                        // "success" branch still has to check the response's own status string.
                        String authenticatedStatus = GeneralFunctions.isAuthenticated(jsonResponse);
                        Log.e("result",authenticatedStatus);
                        switch (authenticatedStatus.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String status = GeneralFunctions.getResponseStatus(jsonResponse);
                                // A status listed in Config.EXCEPTTIONS keeps the user on this
                                // screen with an uppercased error code. Any other status text is
                                // toasted, and the fragment closes through onBackPressed.
                                if(Config.EXCEPTTIONS.contains(status)){
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                }else{
                                    Toast.makeText(getActivity(),status,Toast.LENGTH_SHORT).show();
                                    getActivity().onBackPressed();
                                }
                                break;
                            // An authentication result of "failed" on a normal response shows the
                            // server's status text in an alert.
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                String result = GeneralFunctions.getResponseStatus(jsonResponse);
                                GeneralFunctions.showAlert(getActivity(), result);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                            // Any other authentication result only hides the loader, and no
                            // message is shown.
                            default:
                                GeneralFunctions.hideLoader(progressDialog);
                                break;
                        }
                    } catch (Exception e) {
                        Log.e("Exception", String.valueOf(e.getMessage()));
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // The error body is decoded as UTF-8. When no response arrived,
                        // networkResponse is null and a connection message is shown instead.
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showAlert(getActivity(), "Unable to reach the server. Please try again.");
                            return;
                        }
                        String jsonResponse = new String(error.networkResponse.data, "utf-8");
                        String authenticatedStatus = GeneralFunctions.isAuthenticated(jsonResponse);
                        // In the error path, an authentication status of "failed" is shown as
                        // INVALID_USER, not as the alert that onResponse uses.
                        if (authenticatedStatus.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                            return;
                        }
                        String status = GeneralFunctions.getResponseStatus(jsonResponse);
                        // A status not in Config.EXCEPTTIONS shows nothing here; the user only
                        // sees the loader close.
                        if(Config.EXCEPTTIONS.contains(status)){
                            GeneralFunctions.showException(getView(), status.toUpperCase(), getActivity());
                        }

                    } catch (Exception e) {
                        Log.e("ExceptionError", String.valueOf(e.getMessage()));
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    params.put("expirydate", mySession.getPasswordExpiryDate());
                    // paramN is the result of GeneralFunctions.getSha2Hash applied to
                    // GeneralFunctions.aes_decrypt of the stored unique id.
                    params.put("paramN", GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId())));
                    params.put("version", "5");
                    params.put("holiday_id",holidayHistory.getHoliday_id());

                    params.put("worked_hours",holidayHistory.getWorked_hours());

                    // Empty if the spinner never reported a selection.
                    params.put("compensation_id", selectedCompensation);
                    params.put("platform", "ANDROID");
                    return params;
                }

                // Replaces missing headers with an empty map before parsing
                @Override
                public com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                    if (response.headers == null) {
                        // The base StringRequest parse reads the headers to pick a charset, so a
                        // null map is swapped for an empty one. The body, status code and
                        // notModified flag are kept as they were.
                        NetworkResponse newResponse = new NetworkResponse(response.statusCode, response.data, Collections.<String, String>emptyMap(), response.notModified);
                        response = newResponse;
                    }
                    return super.parseNetworkResponse(response);
                }
            };
            // A 30000 ms timeout with zero retries: one attempt, and then the error listener runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown after queueing. Volley delivers responses on the main thread,
            // and this method also runs there, so hideLoader cannot run before this call returns.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        }catch (Exception e)
        {
        }
    }
}
