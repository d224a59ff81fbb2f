/*
 * Builds a form that assigns a shift to an employee and posts the result to a web service through
 * Volley. Creating the view fetches the employee list first, and that request's success handler
 * then fetches the filter options, the date bounds and every start-time list in one response, all
 * kept in fields. Spinner selections set the selected* id fields, show or hide dependent rows, and
 * refill later spinners from those stored lists. Choosing allowance pattern "0" or any start time
 * requests the matching shift list. Submit validates the form, asks for confirmation and posts the
 * selected ids, the converted dates and the reason.
 */
package com.ixrano.mpowerhr.fragments.TR.shift_tr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.ShiftItem;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for both buttons and both date fields, and as the item listener for
 * all seven spinners; onClick and onItemSelected switch on the view id to tell them apart.
 */
public class MyAssignShiftFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	public Activity activity;
	/**
	 * Endpoint whose reply carries the employee_list array used to fill the employee spinner.
	 */
	public static String WEB_SERVICE_URL      		= "https://m.hrportal.example/index.php/api/Shift_tr/assign_shift_form";				 //employee list.
	/**
	 * Endpoint whose reply carries the two date bounds at top level and, under result, the
	 * pattern, period, duration, slab and start-time arrays.
	 */
	public static String SHIFT_FILTER_SERVICE_URL = "https://m.hrportal.example/index.php/api/Shift_tr/shift_filter";             //shift filter options and date limits.
	/**
	 * Endpoint whose reply carries result.shift_list for the allowance filter currently selected.
	 */
	public static String EMPLOYEE_FILTERED_SHIFT_SERVICE_URL		 = "https://m.hrportal.example/index.php/api/Shift_tr/employee_filtered_shift";  //to shift list.
	/**
	 * Endpoint that receives the finished assignment from assignShiftToEmployee.
	 */
	public static String SAVE_SERVICE_URL     				   		 = "https://m.hrportal.example/index.php/api/Shift_tr/save_shift_assign";				 //to save.

	/**
	 * Each request method replaces this with a new dialog before queueing its call. The response
	 * handlers hide whichever dialog the field holds at that moment, and onDestroyView dismisses
	 * it.
	 */
	public ProgressDialog progressDialog = null;
	/**
	 * Rebuilt by loadEmployeeList with one DropdownList per employee row, in row order.
	 */
	public List<DropdownList> employeeList = new ArrayList<>();
	public DropdownList employeeItem = new DropdownList();
	/**
	 * Rows from employee_list. The employee branch of onItemSelected reads the id at the spinner
	 * position, which lines up because loadEmployeeList adds entries in this same order.
	 */
	public ArrayList<GeneralDropdownShiftTR> employeeArrayList = new ArrayList<>();
	public ArrayList<GeneralDropdownShiftTR> masterShifyArrayList = new ArrayList<>();
	/**
	 * Scratch list shared by every populate method except the employee one. Each call replaces it
	 * before building its adapter, so it only reflects the spinner filled last.
	 */
	public List<DropdownList> shiftList = new ArrayList<>();
	public DropdownList shiftItem = new DropdownList();
	public Spinner spinnerSelectEmployee      = null;
	public Spinner spinnerShiftAllowancePattern  = null;
	public Spinner spinnerShiftDuration       = null;
	public Spinner spinnerShiftAllowanceSlab  = null;
	public Spinner spinnerShiftStartTime      = null;
	public Spinner spinnerShiftAssignPeriod   = null;
	public Spinner spinnerShiftName           = null;
	public LinearLayout layout_shift_duration,layout_shift_allowance_slab,layout_shift_start_time,layout_to_date;
	public EditText etFromDate,etToDate,etShiftReason;
	/**
	 * Ids picked in the spinners, read by the item handler, by the request parameters and by
	 * validateFields. selectedShiftId starts at "0", which validateFields treats as no shift
	 * chosen; the other ids start as empty strings.
	 */
	public String selectedShiftId = "0",selectedEmployeeId="",selectedShiftAllowancePatternId="",
			selectedShiftAssignPeriodId="",
			selectedShiftDurationId="",selectedShiftAllowanceSlabId="",selectedShiftStartTimeId="";
	/**
	 * Rows behind the shift name spinner. Each employeeFilteredShift response replaces this list,
	 * and it is cleared whenever a pattern, duration or slab choice no longer matches the last
	 * fetched shifts.
	 */
	public ArrayList<GeneralDropdownShiftTR> shiftArrayList = new ArrayList<>();
	public ArrayList<GeneralDropdownShiftTR> shiftAllowancePatternArrayList = new ArrayList<>();
	/**
	 * Duration rows. The item handler compares their ids with "0", "1" and "2".
	 */
	public ArrayList<GeneralDropdownShiftTR> shiftDurationArrayList 		 = new ArrayList<>();
	/**
	 * Slab rows used when the duration id is "1"; the list on the next line serves duration "2".
	 */
	public ArrayList<GeneralDropdownShiftTR> shiftDuration1ArrayList 		 = new ArrayList<>();
	public ArrayList<GeneralDropdownShiftTR> shiftDuration2ArrayList 		 = new ArrayList<>();
	public ArrayList<GeneralDropdownShiftTR> shiftAssignPeriodArrayList 	 = new ArrayList<>();
	/**
	 * Start-time lists filled by shiftFilter. By the item handler's mapping, names ending in 9
	 * serve duration "1" and names ending in 12 serve duration "2". The digit after WithAllowance
	 * is the slab id, and the two Without lists serve pattern "N".
	 */
	public ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance19ArrayList    = new ArrayList<>();
	public ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance29ArrayList    = new ArrayList<>();
	public ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance39ArrayList    = new ArrayList<>();
	public ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithoutAllowance9ArrayList  = new ArrayList<>();
	public ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance112ArrayList    = new ArrayList<>();
	public ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance212ArrayList    = new ArrayList<>();
	public ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithAllowance312ArrayList    = new ArrayList<>();
	public ArrayList<GeneralDropdownShiftTR> shiftStartTimeWithoutAllowance12ArrayList  = new ArrayList<>();

	/**
	 * Raw bound strings from shiftFilter. Only a value exactly ten characters long is split into
	 * the components below.
	 */
	public String fromDate = "";
	public String toDate = "";
	/**
	 * Date picker bounds held as strings, with the month stored zero-based for Calendar. A year of
	 * "0" means the bound was never loaded, and onClick then skips it.
	 */
	public String startYear = "0",startMonth = "0",startDay = "0";
	public String endYear   = "0",endMonth   = "0",endDay   = "0";
	
 	public MyAssignShiftFragment() {
		// Required empty public constructor
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Dismisses a loader that is still showing when the view goes away, so the dialog does not
		// outlive the window it was attached to.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroyView();
	}
	
	@Override
	public void onAttach(Context context) {
	    super.onAttach(context);
	    // Keeps the host only when the context really is an Activity.
	    if (context instanceof Activity){
	        this.activity = (Activity) context;
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(getResources().getString(R.string.assign_shift));
		View rootView = inflater.inflate(R.layout.fragment_my_assign_shift, container, false);
		try
		{
		Bundle bundle = this.getArguments();
		if (bundle != null && bundle.containsKey("shiftItem")) {
			ShiftItem shiftItem = (ShiftItem) bundle.getSerializable("shiftItem");
		}

		// Looks up every spinner, date field and toggled row before any listener or request can
		// touch them.
		spinnerShiftAllowancePattern = (Spinner) rootView.findViewById(R.id.spinnerShiftAllowancePattern);
		spinnerShiftDuration      = (Spinner) rootView.findViewById(R.id.spinnerShiftDuration);
		spinnerShiftAllowanceSlab = (Spinner) rootView.findViewById(R.id.spinnerShiftAllowanceSlab);
		spinnerShiftStartTime     = (Spinner) rootView.findViewById(R.id.spinnerShiftStartTime);
		spinnerShiftAssignPeriod  = (Spinner) rootView.findViewById(R.id.spinnerShiftAssignPeriod);
		spinnerShiftName          = (Spinner) rootView.findViewById(R.id.spinnerShiftName);
		spinnerSelectEmployee     = (Spinner) rootView.findViewById(R.id.spinnerSelectEmployee);
		etFromDate				 	= (EditText) rootView.findViewById(R.id.etFromDate);
		etToDate				 	= (EditText) rootView.findViewById(R.id.etToDate);
		etShiftReason				= (EditText) rootView.findViewById(R.id.etShiftReason);
		layout_shift_duration 		= (LinearLayout) rootView.findViewById(R.id.layout_shift_duration);
		layout_shift_allowance_slab = (LinearLayout) rootView.findViewById(R.id.layout_shift_allowance_slab);
		layout_shift_start_time 	= (LinearLayout) rootView.findViewById(R.id.layout_shift_start_time);
		layout_to_date 			    = (LinearLayout) rootView.findViewById(R.id.layout_to_date);
		
			// Without a network, only the no-internet message is shown and no list is loaded, so
			// the spinners stay empty. The listeners below are still attached in that case.
			if( !GeneralFunctions.isNetworkAvailable(getActivity()))
			{
					GeneralFunctions.showException(
							   rootView,getString(R.string.no_internet),getActivity());	
			}	
			else
			{
				// Starts the load chain: the employee list first, then the shift filter options
				// from inside its success handler.
				assignShift(rootView);	
			}
		
		// Volley delivers responses on the main thread, which is busy running this method. The
		// listeners below are therefore in place before any response can fill a spinner.
		rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		spinnerShiftName.setOnItemSelectedListener(this);
		spinnerSelectEmployee.setOnItemSelectedListener(this);
		spinnerShiftAllowancePattern.setOnItemSelectedListener(this);
		spinnerShiftDuration.setOnItemSelectedListener(this);
		spinnerShiftAllowanceSlab.setOnItemSelectedListener(this);
		spinnerShiftStartTime.setOnItemSelectedListener(this);
		spinnerShiftAssignPeriod.setOnItemSelectedListener(this);
		etFromDate.setOnClickListener(this);
		etToDate.setOnClickListener(this);
		}
		catch(Exception e)  { }	

		 //Stretch the root view to fill its parent
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
		
		return rootView;
	}


	@Override
	public void onClick(final View outerView) {
        // Both date dialogs open on today's date.
        Calendar calendar = Calendar.getInstance();
        int dialogYear  = calendar.get(Calendar.YEAR);
        int dialogMonth = calendar.get(Calendar.MONTH);
        int dialogDay   = calendar.get(Calendar.DAY_OF_MONTH);

        // The bound calendars are rebuilt on every click from the stored strings. With the "0"
        // defaults, Integer.parseInt still succeeds, and the year checks below keep such bounds
        // off the picker. Only the date fields are set, so each bound keeps the current time of
        // day.
        Calendar mincalendar = Calendar.getInstance();
        mincalendar.set(Calendar.YEAR,Integer.parseInt(startYear));
        mincalendar.set(Calendar.MONTH,Integer.parseInt(startMonth));
        mincalendar.set(Calendar.DATE,Integer.parseInt(startDay));

        Calendar maxcalendar = Calendar.getInstance();
        maxcalendar.set(Calendar.YEAR,Integer.parseInt(endYear));
        maxcalendar.set(Calendar.MONTH,Integer.parseInt(endMonth));
        maxcalendar.set(Calendar.DATE,Integer.parseInt(endDay));
		
		// Any exception while building or showing a dialog is swallowed, so that click simply has
		// no visible effect.
		try
		{
		switch (outerView.getId()) {
		case R.id.btnSubmit:
			 // The confirmation appears only after validateFields passes. Its positive button
			 // posts the save, and the negative button only closes the dialog.
			 if( validateFields() )
			 {
				AlertDialog.Builder alertDialogBuilder;
				// From API 21 the dialog uses MyDialogTheme; older builds get the default theme.
				// The same split recurs for every dialog in this class.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					alertDialogBuilder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
				}else {
					alertDialogBuilder = new AlertDialog.Builder(getActivity());
				}
	    		alertDialogBuilder.setIcon(R.drawable.ic_checkbox_checked);
				alertDialogBuilder.setTitle(getString(R.string.confirmation));
				alertDialogBuilder.setMessage(getString(R.string.assign_shift_employee));
				alertDialogBuilder.setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						assignShiftToEmployee(outerView); 
					}
				});
			
				alertDialogBuilder.setNegativeButton(getString(R.string.radio_no),null);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			 } 
			break;
		case R.id.btnCancel:			 
			  // Cancel behaves like the back button and leaves the form.
			  getActivity().onBackPressed();
			break;
			
		case R.id.etFromDate :
			final DatePickerDialog fromDatePickerDialog;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				 fromDatePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker distview, int year, int month, int day) {
						// Writes day/month/year with the picker's zero-based month raised by one,
						// so day 5 in month 0 gives "5/1/" followed by the year. Both
						// validateFields and getDbDate later read this text.
						etFromDate.setText(day+"/"+(month+1)+"/"+year);	
					}
				}, dialogYear, dialogMonth, dialogDay);
			}
			else
			{
				 fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker distview, int year, int month, int day) {
						etFromDate.setText(day+"/"+(month+1)+"/"+year);	
					}
				}, dialogYear, dialogMonth, dialogDay);
			}
			fromDatePickerDialog.setTitle("Select date");
			// A bound whose year is still "0" (no range loaded by shiftFilter) is not applied.
			if(!startYear.equals("0"))
			{
				fromDatePickerDialog.getDatePicker().setMinDate(mincalendar.getTimeInMillis());
			}
			if(!endYear.equals("0"))
			{
				fromDatePickerDialog.getDatePicker().setMaxDate(maxcalendar.getTimeInMillis());
			}
			fromDatePickerDialog.show();
			break;

		// Works like the from-date case but fills etToDate; both pickers share the same min and
		// max bounds.
		case R.id.etToDate :
			final DatePickerDialog toDatePickerDialog;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				toDatePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker distview, int year, int month, int day) {
						etToDate.setText(day+"/"+(month+1)+"/"+year);	
					}
				}, dialogYear, dialogMonth, dialogDay);
			}
			else
			{
				toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker distview, int year, int month, int day) {
						etToDate.setText(day+"/"+(month+1)+"/"+year);	
					}
				}, dialogYear, dialogMonth, dialogDay);
			}
			toDatePickerDialog.setTitle("Select date");
			if(!startYear.equals("0"))
			{
				toDatePickerDialog.getDatePicker().setMinDate(mincalendar.getTimeInMillis());
			}
			if(!endYear.equals("0"))
			{
				toDatePickerDialog.getDatePicker().setMaxDate(maxcalendar.getTimeInMillis());
			}
			toDatePickerDialog.show();
			break;	
		}	
		}
		catch(Exception e)  { }		
	}

	
	/**
	 * This method loads the employee list for the assign form via WebService call,
	 * then requests the shift filter details.
	 * 
	 * */	
	private void assignShift(final View fragmentLayout) {
		 // Creates a new dialog for this call and stores it in the shared field before the request
		 // is queued.
		 if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		    	progressDialog   = new ProgressDialog(getActivity(),R.style.MyDialogTheme);    	
		    }else {
		    	progressDialog   = new ProgressDialog(getActivity());
		    }	
		
		    try{	
			
			// POSTs to WEB_SERVICE_URL. Volley runs these listeners on the main thread, so they
			// can touch views directly.
			StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								// The authentication status picks the branch. Only "success",
								// "failed" and "unauthorized" are handled; any other value matches
								// no case.
								switch (GeneralFunctions.isAuthenticated(response).toLowerCase())
								{
								case "success":
									{
										GeneralFunctions.hideLoader(progressDialog);		
										String getRes = GeneralFunctions.getResponseStatus(response);
										 // Even on success, a status found in Config.EXCEPTTIONS
										 // is shown as an uppercase exception, and the body is not
										 // parsed.
										 if(Config.EXCEPTTIONS.contains(getRes))
										 {
											 GeneralFunctions.showException(fragmentLayout,
												 getRes.toUpperCase(),getActivity());	 
										 }
										 else 
										 {
											JSONObject jsonObject = new JSONObject(response);				
											JSONArray jsonArray = jsonObject.getJSONArray("employee_list");
											employeeArrayList = GeneralDropdownShiftTR.fromJson(jsonArray);
											// The employee spinner is filled only when at least
											// one row came back.
											if(employeeArrayList.size() > 0)
											{
												loadEmployeeList(employeeArrayList);
											}
											
											// shiftFilter runs whatever the employee count, so the
											// filter options and date bounds load only after this
											// response. Its new dialog replaces the one just
											// hidden.
											shiftFilter(fragmentLayout);
																					
										 }
									}
								break;
								
								case "failed":
								{	
									GeneralFunctions.hideLoader(progressDialog);
									String getRes = GeneralFunctions.getResponseStatus(response);
									// On "failed", the status text from the reply is shown as an
									// alert.
									GeneralFunctions.showAlert(getActivity(),getRes);	
								}
									break;
								
								case "unauthorized":
								{
									GeneralFunctions.hideLoader(progressDialog);
									GeneralFunctions.showException(fragmentLayout,"INVALID_USER",getActivity());
								}
									break;
								}
							}
							 catch (Exception e) {
								  
							 }
		                    	
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							try{
								GeneralFunctions.hideLoader(progressDialog);
								// A missing networkResponse means no HTTP reply arrived at all,
								// for example after a timeout or when the host is unreachable. In
								// that case only a generic alert is shown.
								if(error.networkResponse == null)
								{
									GeneralFunctions.showAlert(getActivity(),"Unable to reach the server. Please try again");
									return;
								}
								String responseBody = null;
								// Decodes the error body as UTF-8 and checks it like a normal
								// reply. "failed" here is reported as an invalid user; otherwise a
								// status listed in Config.EXCEPTTIONS is shown.
								responseBody = new String(error.networkResponse.data, "utf-8");	
								if(GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed"))
								 {
									 GeneralFunctions.showException(fragmentLayout,"INVALID_USER",getActivity());
									 return;
								 }
								 String getRes = GeneralFunctions.getResponseStatus(responseBody);
								 if(Config.EXCEPTTIONS.contains(getRes))
								 {
									 GeneralFunctions.showException(fragmentLayout,
										 getRes.toUpperCase(),getActivity());	 
								 }								
							}
							catch (Exception e) {

							}									
						}
					}) {
				@Override
				public Map<String, String> getParams() {
					// Volley calls this when it sends the request. It builds the parameters from
					// the session: user id, name, password and expiry date, plus paramN, which is
					// getSha2Hash applied to the aes_decrypt output of the unique id.
					Map<String, String> params = new HashMap<String,String>();
					MySession mySession = new MySession(getActivity().getApplicationContext());	
					 String keyStr = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
					    String hashKey = GeneralFunctions.getSha2Hash(keyStr);
					    params.put("userid", mySession.getUniqueId());
						params.put("username", mySession.getUserName());
						params.put("passwd",   mySession.getPassword());
						params.put("expirydate",   mySession.getPasswordExpiryDate());
						params.put("paramN",   hashKey);
						params.put("platform", "ANDROID");
						params.put("version",  "5");
						return params;
				}
			};
			// Sets a 30000 ms timeout with zero retries, so the POST is sent at most once.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
			// The loader is shown after queueing; only the listeners above hide it.
			GeneralFunctions.showLoader(fragmentLayout, progressDialog ,getActivity());
		
		}catch(Exception e)
		{
			 
		}							
	}
	
	/**
	 *  This method is used to load the employees.
	 * 
	 */
	private  void loadEmployeeList(ArrayList<GeneralDropdownShiftTR> getEmployeeArrayList) 
	{
		try
		{
			// Builds one DropdownList per row, numbered from 1 by counter, passing the employee
			// name and the employee id. A fresh list replaces the old one, so repeated calls never
			// append.
			employeeList = new ArrayList<DropdownList>();
			Integer counter = 0;
			for(int i = 0; i<getEmployeeArrayList.size(); i++) {
				counter++;
				GeneralDropdownShiftTR item = getEmployeeArrayList.get(i);
				 String text  = item.getEmployee_id();
				 String value = item.getEmployee_name();
				 employeeItem = new DropdownList(counter,value,text);
				 employeeList.add(employeeItem);
			}
			
			List<DropdownList> arrayList = employeeList;
			// ArrayAdapter shows each entry through its string form in dropdown_item. Spinner
			// positions therefore equal the indices in the source list.
			ArrayAdapter<DropdownList> adapterBranchList = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(),R.layout.dropdown_item,arrayList);
			adapterBranchList.setDropDownViewResource(R.layout.dropdown_item);
			spinnerSelectEmployee.setAdapter(adapterBranchList);		
			 
			}
			catch(Exception e)
			{
			 
			}
	}
	
	/**
	 * This method is used to populate shift allowance patterns. 
	 * 
	 * */
	private void populateShiftAllowancePattern(ArrayList<GeneralDropdownShiftTR> getShiftAllowancePatternArrayList) 
	{
		try
		{
			// Same shape as loadEmployeeList, but reads getId and getValue. onItemSelected maps a
			// position back to shiftAllowancePatternArrayList only because rows keep their order
			// here.
			shiftList = new ArrayList<DropdownList>();
			Integer counter = 0;
			for(int i = 0; i<getShiftAllowancePatternArrayList.size(); i++) {
				counter++;
				GeneralDropdownShiftTR item = getShiftAllowancePatternArrayList.get(i);
				 String text  = item.getId();
				 String value = item.getValue();
				 shiftItem = new DropdownList(counter,value,text);
				 shiftList.add(shiftItem);
			}
			
			List<DropdownList> arrayList = shiftList;
			ArrayAdapter<DropdownList> adapterBranchList = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(),R.layout.dropdown_item,arrayList);
			adapterBranchList.setDropDownViewResource(R.layout.dropdown_item);
			spinnerShiftAllowancePattern.setAdapter(adapterBranchList);		
			 
			}
			catch(Exception e)
			{
			 
			} 
	}	
	
	/**
	 * This method is used to populate shift allowance slabs.
	 * 
	 * */
	private void populateShiftAllowanceSlab(ArrayList<GeneralDropdownShiftTR> getShiftAllowanceSlabArrayList) 
	{
		try
		{
			// Called with shiftDuration1ArrayList or shiftDuration2ArrayList, chosen by the
			// duration. The slab branch of onItemSelected must index that same list.
			shiftList = new ArrayList<DropdownList>();
			Integer counter = 0;
			for(int i = 0; i<getShiftAllowanceSlabArrayList.size(); i++) {
				counter++;
				GeneralDropdownShiftTR item = getShiftAllowanceSlabArrayList.get(i);
				 String text  = item.getId();
				 String value = item.getValue();
				 shiftItem = new DropdownList(counter,value,text);
				 shiftList.add(shiftItem);
			}
			
			List<DropdownList> arrayList = shiftList;
			ArrayAdapter<DropdownList> adapterBranchList = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(),R.layout.dropdown_item,arrayList);
			adapterBranchList.setDropDownViewResource(R.layout.dropdown_item);
			spinnerShiftAllowanceSlab.setAdapter(adapterBranchList);		
			 
			}
			catch(Exception e)
			{
			 
			}	
	}	
	
	/**
	 * This method is used to populate shift assign periods.
	 * 
	 * */
	private void populateShiftAssignPeriod(ArrayList<GeneralDropdownShiftTR> getShiftAssignPeriodArrayList) 
	{
		try
		{
			// Fills the period spinner. Its positions map back to shiftAssignPeriodArrayList in
			// the item handler.
			shiftList = new ArrayList<DropdownList>();
			Integer counter = 0;
			for(int i = 0; i<getShiftAssignPeriodArrayList.size(); i++) {
				counter++;
				GeneralDropdownShiftTR item = getShiftAssignPeriodArrayList.get(i);
				 String text  = item.getId();
				 String value = item.getValue();
				 shiftItem = new DropdownList(counter,value,text);
				 shiftList.add(shiftItem);
			}
			
			List<DropdownList> arrayList = shiftList;
			ArrayAdapter<DropdownList> adapterBranchList = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(),R.layout.dropdown_item,arrayList);
			adapterBranchList.setDropDownViewResource(R.layout.dropdown_item);
			spinnerShiftAssignPeriod.setAdapter(adapterBranchList);		
			 
			}
			catch(Exception e)
			{
			 
			} 

	}	
	
	/**
	 *   This method is used to populate shift durations.
	 * 
	 * */
	private void populateShiftDuration(ArrayList<GeneralDropdownShiftTR> getShiftDurationArrayList) 
	{
		try
		{
			// Called from shiftFilter and again each time a pattern other than "0" is chosen. Each
			// call rebuilds the duration spinner from the same stored rows.
			shiftList = new ArrayList<DropdownList>();
			Integer counter = 0;
			for(int i = 0; i<getShiftDurationArrayList.size(); i++) {
				counter++;
				GeneralDropdownShiftTR item = getShiftDurationArrayList.get(i);
				 String text  = item.getId();
				 String value = item.getValue();
				 shiftItem = new DropdownList(counter,value,text);
				 shiftList.add(shiftItem);
			}
			
			List<DropdownList> arrayList = shiftList;
			ArrayAdapter<DropdownList> adapterBranchList = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(),R.layout.dropdown_item,arrayList);
			adapterBranchList.setDropDownViewResource(R.layout.dropdown_item);
			spinnerShiftDuration.setAdapter(adapterBranchList);		
			 
			}
			catch(Exception e)
			{
			 
			} 

	}	
	
	/**
	 *   This method is used to populate shift start times.
	 * 
	 * */
	private void populateShiftStartTime(ArrayList<GeneralDropdownShiftTR> getShiftStartTimeArrayList) 
	{
		try
		{
			// The list passed in decides what each start-time position means. The start-time
			// branch of onItemSelected picks its list with the same pattern, duration and slab
			// tests.
			shiftList = new ArrayList<DropdownList>();
			Integer counter = 0;
			for(int i = 0; i<getShiftStartTimeArrayList.size(); i++) {
				counter++;
				GeneralDropdownShiftTR item = getShiftStartTimeArrayList.get(i);
				 String text  = item.getId();
				 String value = item.getValue();
				 shiftItem = new DropdownList(counter,value,text);
				 shiftList.add(shiftItem);
			}
			
			List<DropdownList> arrayList = shiftList;
			ArrayAdapter<DropdownList> adapterBranchList = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(),R.layout.dropdown_item,arrayList);
			adapterBranchList.setDropDownViewResource(R.layout.dropdown_item);
			spinnerShiftStartTime.setAdapter(adapterBranchList);		
			 
			}
			catch(Exception e)
			{
			 
			} 

	}		
	
	/**
	 *   This method is used to populate shifts.
	 * 
	 * */
	private void populateShifts(ArrayList<GeneralDropdownShiftTR> getShiftArrayList) 
	{
		try
		{
			// Called with an empty list to blank the shift spinner, or with the rows from a fresh
			// shift_list response.
			shiftList = new ArrayList<DropdownList>();
			Integer counter = 0;
			for(int i = 0; i<getShiftArrayList.size(); i++) {
				counter++;
				GeneralDropdownShiftTR item = getShiftArrayList.get(i);
				 String text  = item.getId();
				 String value = item.getValue();
				 shiftItem = new DropdownList(counter,value,text);
				 shiftList.add(shiftItem);
			}
			
			List<DropdownList> arrayList = shiftList;
			ArrayAdapter<DropdownList> adapterBranchList = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(),R.layout.dropdown_item,arrayList);
			adapterBranchList.setDropDownViewResource(R.layout.dropdown_item);
			spinnerShiftName.setAdapter(adapterBranchList);		
			 
			}
			catch(Exception e)
			{
			 
			} 

	}			
	
	
	/**
	 * This method will return, has all validations passed all mandatory fields.
	 * @return true, if all conditions are true
	 * @return false, if any of below conditions are false.
	 */
	private boolean validateFields(){
		boolean validCheckFlag=false;
		// Resets the reason border first, so a red border left by an earlier failed check clears
		// when this run passes or fails elsewhere.
		etShiftReason.setBackgroundResource(R.drawable.grey_border);
			// Checks run in a fixed order and stop at the first failure, showing one alert each:
			// from date present, to date present, date order, shift chosen, reason present. The
			// reason is the only field that also gets a red border.
			if(etFromDate.getText().toString().trim().isEmpty())
			{
			    GeneralFunctions.showAlert(getActivity(),"Please enter from date");
			}
			else if(!selectedShiftAssignPeriodId.equalsIgnoreCase("1") && etToDate.getText().toString().trim().isEmpty())
			{
			     GeneralFunctions.showAlert(getActivity(),"Please select to date");	
			}
			else if( !GeneralFunctions.compareDates(etFromDate.getText().toString().trim(),etToDate.getText().toString().trim()) && !selectedShiftAssignPeriodId.equalsIgnoreCase("1"))
			{
				// compareDates receives both field texts. Its result is ignored for period "1",
				// where the to-date row is hidden.
				GeneralFunctions.showAlert(getActivity(),"To Date should not be less than From Date");
			}
			else if(selectedShiftId.equalsIgnoreCase("0"))
			{
			      GeneralFunctions.showAlert(getActivity(),"Please select shift");	
			}
		 	
			else if (etShiftReason.getText().toString().trim().isEmpty()) {
				GeneralFunctions.showAlert(getActivity(),"Please enter reason");	
				etShiftReason.setBackgroundResource(R.drawable.red_border);
			}
			else 
			{
				validCheckFlag = true;

			}
		return validCheckFlag;
	}

	@Override
	public void onItemSelected(AdapterView<?> spinnerView, final View fragmentLayout, int position, long id) {

		try
		{
		// Each branch maps the position back into the list that filled that spinner. An index
		// outside that list throws, the catch below swallows it, and the earlier id stays.
		switch(spinnerView.getId())
		{		
		case R.id.spinnerSelectEmployee:
			// The employee choice only records the id; it triggers no request.
			selectedEmployeeId = employeeArrayList.get(position).getEmployee_id();	
			break;
				
		case R.id.spinnerShiftAllowancePattern:
			 selectedShiftAllowancePatternId = shiftAllowancePatternArrayList.get(position).getId();
			 // Pattern "0" hides the duration, start-time and slab rows and asks for shifts with
			 // no allowance filter. Any other pattern shows and refills the durations and empties
			 // the shift spinner until a start time is chosen.
			 if(selectedShiftAllowancePatternId.equalsIgnoreCase("0"))
			 {
				 layout_shift_duration.setVisibility(View.GONE);
				 layout_shift_start_time.setVisibility(View.GONE);
				 layout_shift_allowance_slab.setVisibility(View.GONE);
			 }
			 else
			 {
				 layout_shift_duration.setVisibility(View.VISIBLE); 
				 populateShiftDuration(shiftDurationArrayList);
			 }
			 
			 // "N" hides the slab row; only the duration branch under pattern "Y" shows it again.
			 if(selectedShiftAllowancePatternId.equalsIgnoreCase("N"))
			 { 
				 layout_shift_allowance_slab.setVisibility(View.GONE);
			 }
			 
			 // When offline, the shift list is neither fetched nor cleared.
			 if(!GeneralFunctions.isNetworkAvailable(getActivity()))
			 {
		  			GeneralFunctions.showException(fragmentLayout,
		  					  getResources().getString(R.string.no_internet),getActivity());
			 }
			 else if(selectedShiftAllowancePatternId.equalsIgnoreCase("0"))
			 {
				 employeeFilteredShift(fragmentLayout);
			 }
			 else
			 {
				 // Clearing the list and resetting selectedShiftId to "0" makes validateFields
				 // reject submit until a new shift list arrives and a shift is picked.
				 shiftArrayList.clear();
				 selectedShiftId = "0";
				 populateShifts(shiftArrayList);
			 }
			break;				
					
		case R.id. spinnerShiftDuration:
			 selectedShiftDurationId = shiftDurationArrayList.get(position).getId();
			
			 // The slab row shows only for a duration other than "0" under pattern "Y".
			 if(!selectedShiftDurationId.equalsIgnoreCase("0") && selectedShiftAllowancePatternId.equalsIgnoreCase("Y"))
			 {
				 layout_shift_allowance_slab.setVisibility(View.VISIBLE); 
			 }
			 else
			 {
				 layout_shift_allowance_slab.setVisibility(View.GONE); 	 
			 }
			 
			  // Duration "0" hides the start times and empties the shift spinner, with the same
			  // reset of selectedShiftId.
			  if(selectedShiftDurationId.equalsIgnoreCase("0") )
			 {
				 layout_shift_start_time.setVisibility(View.GONE); 
				 shiftArrayList.clear();
				 selectedShiftId = "0";
				 populateShifts(shiftArrayList);
			 }
			 
			 
			 // Durations "1" and "2" fill the slab spinner from their own lists even under pattern
			 // "N", where the slab row stays hidden.
			 if(selectedShiftDurationId.equalsIgnoreCase("1"))
			 { 
				 populateShiftAllowanceSlab(shiftDuration1ArrayList);
			 }
			 else if(selectedShiftDurationId.equalsIgnoreCase("2"))
			 {
				 populateShiftAllowanceSlab(shiftDuration2ArrayList);	 
			 }
			 // Pattern "N" has no slab step, so start times come straight from the
			 // without-allowance list for the duration: the 9 list for "1" and the 12 list for
			 // "2".
			 if(selectedShiftAllowancePatternId.equalsIgnoreCase("N") && 
					 (selectedShiftDurationId.equalsIgnoreCase("1")|| selectedShiftDurationId.equalsIgnoreCase("2")))
			 {
			  layout_shift_start_time.setVisibility(View.VISIBLE); 
			  if(selectedShiftDurationId.equalsIgnoreCase("1"))
			  {
			    populateShiftStartTime(shiftStartTimeWithoutAllowance9ArrayList);	
			  }
			  else
			  {
				  populateShiftStartTime(shiftStartTimeWithoutAllowance12ArrayList);
			  }
			 }
			break;	
		
		case R.id.spinnerShiftAllowanceSlab:
			 // Reads the slab id from the list matching the duration. For any other duration the
			 // id keeps its previous value.
			 if( selectedShiftDurationId.equalsIgnoreCase("1"))
			 {
				 selectedShiftAllowanceSlabId = shiftDuration1ArrayList.get(position).getId();
			 }
			 else if(selectedShiftDurationId.equalsIgnoreCase("2"))
			 {
				 selectedShiftAllowanceSlabId = shiftDuration2ArrayList.get(position).getId();	 
			 }
			 
			 // Under pattern "Y", slab "0" hides the start times and empties the shifts. So does
			 // any other pattern reaching this branch.
			 if(selectedShiftAllowancePatternId.equalsIgnoreCase("Y") && 
					 !selectedShiftAllowanceSlabId.equalsIgnoreCase("0"))
			 {
				 layout_shift_start_time.setVisibility(View.VISIBLE);
				 // Slab ids "1", "2" and "3" each fill the start time spinner from one list per
				 // duration. The start time case must read the same list for the same slab and
				 // duration, or its positions will not match.
				 if(selectedShiftAllowanceSlabId.equalsIgnoreCase("1"))
				 {
					 populateShiftStartTime(selectedShiftDurationId.equalsIgnoreCase("1") ? shiftStartTimeWithAllowance19ArrayList : shiftStartTimeWithAllowance112ArrayList);
				 }
				 else if(selectedShiftAllowanceSlabId.equalsIgnoreCase("2"))
				 {
					 populateShiftStartTime(selectedShiftDurationId.equalsIgnoreCase("1") ? shiftStartTimeWithAllowance29ArrayList : shiftStartTimeWithAllowance212ArrayList);
				 }
				 else if(selectedShiftAllowanceSlabId.equalsIgnoreCase("3"))
				 {
					 // For example, duration "2" with slab "3" reads
					 // shiftStartTimeWithAllowance312ArrayList.
					 populateShiftStartTime(selectedShiftDurationId.equalsIgnoreCase("1") ? shiftStartTimeWithAllowance39ArrayList : shiftStartTimeWithAllowance312ArrayList);
				 }
			 }
			 else
			 {
				 layout_shift_start_time.setVisibility(View.GONE);
				 shiftArrayList.clear();
				 selectedShiftId = "0";
				 populateShifts(shiftArrayList);
			 }
			
			break;		
		
		case R.id.spinnerShiftStartTime:
			 // Picks the list with the same pattern, duration and slab tests used when the spinner
			 // was filled. For example, pattern "N" with duration "2" reads
			 // shiftStartTimeWithoutAllowance12ArrayList. When no test matches, the previous
			 // start-time id stays.
			 if(selectedShiftAllowancePatternId.equalsIgnoreCase("N") && 
					 selectedShiftDurationId.equalsIgnoreCase("1"))
			 {
				 selectedShiftStartTimeId = shiftStartTimeWithoutAllowance9ArrayList.get(position).getId();
			 }
			 else if(selectedShiftAllowancePatternId.equalsIgnoreCase("N") && 
					 selectedShiftDurationId.equalsIgnoreCase("2"))
			 {
				 selectedShiftStartTimeId = shiftStartTimeWithoutAllowance12ArrayList.get(position).getId();
			 }
			 else if(selectedShiftAllowancePatternId.equalsIgnoreCase("Y") && 
					 selectedShiftAllowanceSlabId.equalsIgnoreCase("1"))
			 {
				 selectedShiftStartTimeId = (selectedShiftDurationId.equalsIgnoreCase("1") ? shiftStartTimeWithAllowance19ArrayList : shiftStartTimeWithAllowance112ArrayList).get(position).getId();
			 }
			 else if(selectedShiftAllowancePatternId.equalsIgnoreCase("Y") && 
					 selectedShiftAllowanceSlabId.equalsIgnoreCase("2"))
			 {
				 selectedShiftStartTimeId = (selectedShiftDurationId.equalsIgnoreCase("1") ? shiftStartTimeWithAllowance29ArrayList : shiftStartTimeWithAllowance212ArrayList).get(position).getId();
			 }
			 else if(selectedShiftAllowancePatternId.equalsIgnoreCase("Y") && 
					 selectedShiftAllowanceSlabId.equalsIgnoreCase("3"))
			 {
				 selectedShiftStartTimeId = (selectedShiftDurationId.equalsIgnoreCase("1") ? shiftStartTimeWithAllowance39ArrayList : shiftStartTimeWithAllowance312ArrayList).get(position).getId();
			 }
			
			 // Every start-time choice requests the shift list, sending the four filter ids held
			 // at that moment.
			 if(!GeneralFunctions.isNetworkAvailable(getActivity()))
			 {
 			   GeneralFunctions.showException(fragmentLayout,
  					 getResources().getString(R.string.no_internet),getActivity());
			 }
			 else
			 {
			 employeeFilteredShift(fragmentLayout);	
			 }
			break;
			
		case R.id.spinnerShiftAssignPeriod:
			 selectedShiftAssignPeriodId = shiftAssignPeriodArrayList.get(position).getId();
			// Period "1" hides the to-date row. validateFields then skips both to-date checks, and
			// the save sends the field text as it stands.
			if(selectedShiftAssignPeriodId.equalsIgnoreCase("1"))
			{
				layout_to_date.setVisibility(View.GONE);
			}
			else
			{
				layout_to_date.setVisibility(View.VISIBLE);
			}
			break;		
			
		case R.id.spinnerShiftName:
			// Positions match shiftArrayList because populateShifts was given that same list.
			selectedShiftId = shiftArrayList.get(position).getId();
			break;		
					

		default:
			break;
		}
		}
		catch(Exception e) { }	

	}
		
	/**
	 * This method will get the shift filter additional details via WebService call.
	 * 
	 * */
	private void shiftFilter(final View fragmentLayout)
	{
		// Follows the same request pattern as assignShift: new shared dialog, POST, three-way
		// status switch, same error handling and session parameters.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
	    	progressDialog   = new ProgressDialog(getActivity(),R.style.MyDialogTheme);    	
	    }else {
	    	progressDialog   = new ProgressDialog(getActivity());
	    }	
	
	    try{	
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, SHIFT_FILTER_SERVICE_URL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							switch (GeneralFunctions.isAuthenticated(response).toLowerCase())
							{
							case "success":
								{
									GeneralFunctions.hideLoader(progressDialog);		
									String getRes = GeneralFunctions.getResponseStatus(response);
									 if(Config.EXCEPTTIONS.contains(getRes))
									 {
										 GeneralFunctions.showException(fragmentLayout,
											 getRes.toUpperCase(),getActivity());	 
									 }
									 else 
									 {
										JSONObject jsonObject = new JSONObject(response);		
										 // Reads both bound strings before the result object. A
										 // value of any length other than ten leaves that bound at
										 // its previous value, which is "0" at first.
										 fromDate = jsonObject.getString("backdated_date_manager");
										 toDate   = jsonObject.getString("forward_date");
										 
										 if(fromDate.length() == 10)
										 {
											 // Splits the value on "-" into year, month and day.
											 // The month loses one for Calendar, so "03" becomes
											 // "2". The locals shadow the fields, which is why the
											 // assignments name MyAssignShiftFragment.this.
											 String[] result = fromDate.split("-");
											 String startYear  = result[0];
											 String startMonth = result[1];
											 String startDay   = result[2];	
												 
											 MyAssignShiftFragment.this.startYear  = startYear;
											 MyAssignShiftFragment.this.startMonth = String.valueOf(Integer.parseInt(startMonth)-1);
											 MyAssignShiftFragment.this.startDay   = startDay;
										 }
										 
										 if(toDate.length() == 10)
										 {
											 String[] result = toDate.split("-");
											 String endYear  = result[0];
											 String endMonth = result[1];
											 String endDay   = result[2];	
											 
											 MyAssignShiftFragment.this.endYear  = endYear;
											 MyAssignShiftFragment.this.endMonth = String.valueOf(Integer.parseInt(endMonth)-1);
											 MyAssignShiftFragment.this.endDay   = endDay;
										 }
										 
										 
										 // Every array below comes from result. A missing key
										 // throws JSONException, which the catch swallows, and the
										 // lists after it stay as they were.
										 jsonObject = jsonObject.getJSONObject("result");
										 JSONArray jsonArray = jsonObject.getJSONArray("shift_allowance_pattern");
										 shiftAllowancePatternArrayList  = GeneralDropdownShiftTR.fromJson(jsonArray);
										 
										 // Only the pattern, period and duration spinners are
										 // filled now. The slab and start-time lists are only
										 // stored for onItemSelected to use later.
										 if(shiftAllowancePatternArrayList.size() > 0)
										 {
											populateShiftAllowancePattern(shiftAllowancePatternArrayList);
										 }
										 
										 jsonArray = jsonObject.getJSONArray("shift_assign_period");
										 shiftAssignPeriodArrayList  = GeneralDropdownShiftTR.fromJson(jsonArray);
										 
										 if(shiftAssignPeriodArrayList.size() > 0)
										 {
											populateShiftAssignPeriod(shiftAssignPeriodArrayList);
										 }
										
										 jsonArray = jsonObject.getJSONArray("shift_duration");
										 shiftDurationArrayList  = GeneralDropdownShiftTR.fromJson(jsonArray);

										 if(shiftDurationArrayList.size() > 0)
										 {
											 populateShiftDuration(shiftDurationArrayList);
										 }
										 
										 
										 // The two slab lists, for durations "1" and "2", are read
										 // in the duration branch and again in the slab branch.
										 jsonArray = jsonObject.getJSONArray("shift_allowance_list_duration1");
										 shiftDuration1ArrayList  = GeneralDropdownShiftTR.fromJson(jsonArray);

										 jsonArray = jsonObject.getJSONArray("shift_allowance_list_duration2");
										 shiftDuration2ArrayList  = GeneralDropdownShiftTR.fromJson(jsonArray);

										 jsonArray = jsonObject.getJSONArray("shift_start_time_with_allowance_1_9");
										 shiftStartTimeWithAllowance19ArrayList  = GeneralDropdownShiftTR.fromJson(jsonArray);
										 
										 jsonArray = jsonObject.getJSONArray("shift_start_time_with_allowance_2_9");
										 shiftStartTimeWithAllowance29ArrayList  = GeneralDropdownShiftTR.fromJson(jsonArray);

										 jsonArray = jsonObject.getJSONArray("shift_start_time_with_allowance_3_9");
										 shiftStartTimeWithAllowance39ArrayList  = GeneralDropdownShiftTR.fromJson(jsonArray);

										 jsonArray = jsonObject.getJSONArray("shift_start_time_without_allowance_9");
										 shiftStartTimeWithoutAllowance9ArrayList  = GeneralDropdownShiftTR.fromJson(jsonArray);
										 
										 jsonArray = jsonObject.getJSONArray("shift_start_time_with_allowance_1_12");
										 shiftStartTimeWithAllowance112ArrayList  = GeneralDropdownShiftTR.fromJson(jsonArray);
										 
										 jsonArray = jsonObject.getJSONArray("shift_start_time_with_allowance_2_12");
										 shiftStartTimeWithAllowance212ArrayList  = GeneralDropdownShiftTR.fromJson(jsonArray);
										 
										 jsonArray = jsonObject.getJSONArray("shift_start_time_with_allowance_3_12");
										 shiftStartTimeWithAllowance312ArrayList  = GeneralDropdownShiftTR.fromJson(jsonArray);

										 jsonArray = jsonObject.getJSONArray("shift_start_time_without_allowance_12");
										 shiftStartTimeWithoutAllowance12ArrayList  = GeneralDropdownShiftTR.fromJson(jsonArray);
										 
									}
								}
							break;
							
							case "failed":
							{	
								GeneralFunctions.hideLoader(progressDialog);
								String getRes = GeneralFunctions.getResponseStatus(response);
								GeneralFunctions.showAlert(getActivity(),getRes);	
							}
								break;
							
							case "unauthorized":
							{
								GeneralFunctions.hideLoader(progressDialog);
								GeneralFunctions.showException(fragmentLayout,"INVALID_USER",getActivity());
							}
								break;
							}
						}
						 catch (Exception e) {
							  
						 }
	                    	
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try{
							GeneralFunctions.hideLoader(progressDialog);
							if(error.networkResponse == null)
							{
								GeneralFunctions.showAlert(getActivity(),"Unable to reach the server. Please try again");
								return;
							}
							String responseBody = null;
							responseBody = new String(error.networkResponse.data, "utf-8");	
							if(GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed"))
							 {
								 GeneralFunctions.showException(fragmentLayout,"INVALID_USER",getActivity());
								 return;
							 }
							 String getRes = GeneralFunctions.getResponseStatus(responseBody);
							 if(Config.EXCEPTTIONS.contains(getRes))
							 {
								 GeneralFunctions.showException(fragmentLayout,
									 getRes.toUpperCase(),getActivity());	 
							 }								
						}
						catch (Exception e) {

						}									
					}
				}) {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String,String>();
				MySession mySession = new MySession(getActivity().getApplicationContext());	
				 String keyStr = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
				    String hashKey = GeneralFunctions.getSha2Hash(keyStr);
				    params.put("userid", mySession.getUniqueId());
					params.put("username", mySession.getUserName());
					params.put("passwd",   mySession.getPassword());
					params.put("expirydate",   mySession.getPasswordExpiryDate());
					params.put("paramN",   hashKey);
					params.put("platform", "ANDROID");
					params.put("version",  "5");
					return params;
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
		GeneralFunctions.showLoader(fragmentLayout, progressDialog ,getActivity());
	}catch(Exception e)
	{
		 
	}						
		
	}
	
	/**
	 * This method will get the shift list for filtered employee.
	 * */
	private void employeeFilteredShift(final View fragmentLayout)
	{
		 if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		    	progressDialog   = new ProgressDialog(getActivity(),R.style.MyDialogTheme);    	
		    }else {
		    	progressDialog   = new ProgressDialog(getActivity());
		    }	
		
		    try{	
			
			StringRequest stringRequest = new StringRequest(Request.Method.POST, EMPLOYEE_FILTERED_SHIFT_SERVICE_URL,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								// Handles the status like the other requests; only the success
								// body differs, carrying result.shift_list.
								switch (GeneralFunctions.isAuthenticated(response).toLowerCase())
								{
								case "success":
									{
										GeneralFunctions.hideLoader(progressDialog);		
										String getRes = GeneralFunctions.getResponseStatus(response);
										 if(Config.EXCEPTTIONS.contains(getRes))
										 {
											 GeneralFunctions.showException(fragmentLayout,
												 getRes.toUpperCase(),getActivity());	 
										 }
										 else 
										 {
											JSONObject jsonObject = new JSONObject(response);				
											jsonObject = jsonObject.getJSONObject("result");
											JSONArray jsonArray = jsonObject.getJSONArray("shift_list");
											// The response always replaces shiftArrayList, but
											// populateShifts runs only when rows came back.
											shiftArrayList = GeneralDropdownShiftTR.fromJson(jsonArray);
											if(shiftArrayList.size() > 0)
											{
												populateShifts(shiftArrayList);
											}
										}
									}
								break;
								
								case "failed":
								{	
									GeneralFunctions.hideLoader(progressDialog);
									String getRes = GeneralFunctions.getResponseStatus(response);
									GeneralFunctions.showAlert(getActivity(),getRes);	
								}
									break;
								
								case "unauthorized":
								{
									GeneralFunctions.hideLoader(progressDialog);
									GeneralFunctions.showException(fragmentLayout,"INVALID_USER",getActivity());
								}
									break;
								}
							}
							 catch (Exception e) {
								  
							 }
		                    	
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							try{
								GeneralFunctions.hideLoader(progressDialog);
								// Same error path as the other requests: a generic alert when no
								// reply arrived, otherwise an invalid-user or listed-exception
								// message.
								if(error.networkResponse == null)
								{
									GeneralFunctions.showAlert(getActivity(),"Unable to reach the server. Please try again");
									return;
								}
								String responseBody = null;
								responseBody = new String(error.networkResponse.data, "utf-8");	
								if(GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed"))
								 {
									 GeneralFunctions.showException(fragmentLayout,"INVALID_USER",getActivity());
									 return;
								 }
								 String getRes = GeneralFunctions.getResponseStatus(responseBody);
								 if(Config.EXCEPTTIONS.contains(getRes))
								 {
									 GeneralFunctions.showException(fragmentLayout,
										 getRes.toUpperCase(),getActivity());	 
								 }								
							}
							catch (Exception e) {

							}									
						}
					}) {
				@Override
				public Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String,String>();
					MySession mySession = new MySession(getActivity().getApplicationContext());	
					 String keyStr = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
					    String hashKey = GeneralFunctions.getSha2Hash(keyStr);
					    params.put("userid", mySession.getUniqueId());
						params.put("username", mySession.getUserName());
						params.put("passwd",   mySession.getPassword());
						params.put("expirydate",   mySession.getPasswordExpiryDate());
						params.put("paramN",   hashKey);
						params.put("platform", "ANDROID");
						params.put("version",  "5");
						// With pattern "0", all four filter parameters are sent as empty strings.
						// Otherwise the current ids are sent, and any spinner never reached still
						// sends its initial empty string.
						if( selectedShiftAllowancePatternId.equalsIgnoreCase("0"))
						{
							params.put("allowance_pattern_id", "");
							params.put("duration_id", "");
							params.put("allowance_slab_id","");
							params.put("start_time_id",    "");
						}
						else
						{
							params.put("allowance_pattern_id", selectedShiftAllowancePatternId);
							params.put("duration_id",		   selectedShiftDurationId);
							params.put("allowance_slab_id",    selectedShiftAllowanceSlabId);
							params.put("start_time_id",		   selectedShiftStartTimeId);
						}
						return params;
				}
			};
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
			GeneralFunctions.showLoader(fragmentLayout, progressDialog ,getActivity());
		}catch(Exception e)
		{
			 
		}						
		
	}	
	
	/**
	 * This method will save Assign shift to employee
	 * */
	private void  assignShiftToEmployee(final View outerView)
	{
		 if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		    	progressDialog   = new ProgressDialog(getActivity(),R.style.MyDialogTheme);    	
		    }else {
		    	progressDialog   = new ProgressDialog(getActivity());
		    }	
		    
		   
		    // Converts both dates from the field text once, before the request is built, and
		    // captures them for getParams. The to date is converted even when its row is hidden.
		    final String dbFromDate = GeneralFunctions.getDbDate(etFromDate.getText().toString().trim());	
		    final String dbToDate = GeneralFunctions.getDbDate(etToDate.getText().toString().trim());	
		
		    try{	
			
			StringRequest stringRequest = new StringRequest(Request.Method.POST, SAVE_SERVICE_URL,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								switch (GeneralFunctions.isAuthenticated(response).toLowerCase())
								{
								case "success":
									{
										GeneralFunctions.hideLoader(progressDialog);		
										String getRes = GeneralFunctions.getResponseStatus(response);
										 if(Config.EXCEPTTIONS.contains(getRes))
										 {
											 GeneralFunctions.showException(outerView,
												 getRes.toUpperCase(),getActivity());	 
										 }
										 else 
										 {
												// On success, the server's status text appears as a
												// toast and the form closes as if Back were pressed.
												Toast.makeText(getActivity(),getRes,Toast.LENGTH_SHORT).show();
												getActivity().onBackPressed();
										}
									}
								break;
								
								case "failed":
								{	
									GeneralFunctions.hideLoader(progressDialog);
									String getRes = GeneralFunctions.getResponseStatus(response);
									GeneralFunctions.showAlert(getActivity(),getRes);	
								}
									break;
								
								case "unauthorized":
								{
									GeneralFunctions.hideLoader(progressDialog);
									GeneralFunctions.showException(outerView,"INVALID_USER",getActivity());
								}
									break;
								}
							}
							 catch (Exception e) {
								  
							 }
		                    	
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							try{
								GeneralFunctions.hideLoader(progressDialog);
								if(error.networkResponse == null)
								{
									GeneralFunctions.showAlert(getActivity(),"Unable to reach the server. Please try again");
									return;
								}
								String responseBody = null;
								responseBody = new String(error.networkResponse.data, "utf-8");	
								if(GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed"))
								 {
									 GeneralFunctions.showException(outerView,"INVALID_USER",getActivity());
									 return;
								 }
								 String getRes = GeneralFunctions.getResponseStatus(responseBody);
								 if(Config.EXCEPTTIONS.contains(getRes))
								 {
									 GeneralFunctions.showException(outerView,
										 getRes.toUpperCase(),getActivity());	 
								 }								
							}
							catch (Exception e) {

							}									
						}
					}) {
				@Override
				public Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String,String>();
					MySession mySession = new MySession(getActivity().getApplicationContext());	
					 String keyStr = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
					    String hashKey = GeneralFunctions.getSha2Hash(keyStr);
					    params.put("userid", mySession.getUniqueId());
						params.put("username", mySession.getUserName());
						params.put("passwd",   mySession.getPassword());
						params.put("expirydate",   mySession.getPasswordExpiryDate());
						params.put("paramN",   hashKey);
						params.put("platform", "ANDROID");
						params.put("version",  "5");
						
						
						params.put("shift_id", selectedShiftId); 
						params.put("employee_id", selectedEmployeeId);
						params.put("from_date", dbFromDate);
						
						// For period "1", to_date carries the trimmed field text unconverted;
						// otherwise it carries the converted date.
						if(selectedShiftAssignPeriodId.equalsIgnoreCase("1"))
						{
						  params.put("to_date", etToDate.getText().toString().trim()); 	
						}
						else
						{
						 params.put("to_date", dbToDate);	
						}						
						// Sends the period id that validateFields and the to_date choice above
						// both depend on.
						params.put("shift_assign_period", selectedShiftAssignPeriodId);
						params.put("remarks", etShiftReason.getText().toString().trim());
						return params;
				}
			};
			// Zero retries here means a timed-out save is not re-sent by Volley.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
			GeneralFunctions.showLoader(outerView, progressDialog ,getActivity());
		
		}catch(Exception e)
		{
			 
		}							
	
	}

	/**
	 * A spinner reporting no selection changes nothing; the selected ids keep their last values.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	
}
