/*
 * Shows a form for one child education expense entry (dependent, number of documents, amount, fee
 * date and paid or pending status) and posts it to a save service. onCreateView reads the fragment
 * arguments: when the "ChildrenItem" key is present the fields are prefilled from a TutionFee and
 * its id is kept, otherwise the id stays empty. loadChildMemberLabels sets the field labels and
 * stores the allowed date range as string parts, which onClick later turns into the date picker's
 * minimum and maximum. Submit runs validateFields, converts the date, asks for confirmation and
 * then calls saveChildMember, which sends a Volley POST built from the session and the current
 * field values and goes back on success.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.ixrano.mpowerhr.objects.CalendarStartEndDates;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.GeneralList;
import com.ixrano.mpowerhr.objects.InsuranceRelationshipDropdownList;
import com.ixrano.mpowerhr.objects.MedicalInsuranceLabels;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.TutionFee;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own spinner and click listener, so both callbacks switch on the id of the view that
 * fired.
 */
public class MyEpsf80cChildAddFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	public TextView txtHeader;
	public EditText etPaidDate, etAmountPaidDue, etNoofDocuments;
	public Spinner spinnerChildDependentName = null;
	/**
	 * "0" means no dependent chosen, and validateFields rejects it or an empty value;
	 * onItemSelected replaces it with the code of the chosen dropdown entry.
	 */
	public String selectedChildDependent = "0";
	/**
	 * ChildId stays empty when adding a new entry; paymentStatus is "0" for paid and "1" for
	 * pending, the same values sent as data_group.
	 */
	public String ChildId = "", paymentStatus = "0";
	public RadioButton rbChildPaid, rbChildPending;
	public RadioGroup rgChildPaymentStatus;
	/**
	 * Holds the fee date in the form returned by getDbDate; it is set on submit before the
	 * confirmation dialog and read later in getParams.
	 */
	public String dateString = "";
	public String sectionId = "";
	public String componentId = "";
	/**
	 * An EpsfCategory value of "N" switches the form to read-only mode.
	 */
	public String canEdit = "Y";
	public TutionFee children;
	public EightyCItem eightyCItem;
	public EpsfCategory epsfType = null;

	public static String SAVE_SERVICE_URL = "https://m.hrportal.example/index.php/api/EpsfApp/save_all_subform_details";
	/**
	 * Date bounds kept as strings with a zero-based month; for example "2023-04-01" gives
	 * startYear "2023", startMonth "3", startDay "01". A year left at "0" means no bound is
	 * applied.
	 */
	public String startYear = "0", startMonth = "0", startDay = "0";
	public String endYear = "0", endMonth = "0", endDay = "0";
	/**
	 * Passed as null to showLoader and hideLoader.
	 */
	public ProgressDialog progressDialog = null;
	public TextView txtChildDependentName, txtChildNoOfDocs, txtChildAmountPaid,
			txtChildFeeDate, txtChildPaymentStatus;

	public LinearLayout layout_bottom_children;
	public ArrayList<MedicalInsuranceLabels> medicalInsuranceLabelsArrayList = new ArrayList<MedicalInsuranceLabels>();
	public ArrayList<GeneralList> dependentArrayList = new ArrayList<GeneralList>();
	public ArrayList<CalendarStartEndDates> calendarStartEndDatesArrayList = new ArrayList<>();
	public List<InsuranceRelationshipDropdownList> dropdownItemsDependent = new ArrayList<InsuranceRelationshipDropdownList>();

	/**
	 * Reused for each entry built in populateDependents and ends holding the last one.
	 */
	public InsuranceRelationshipDropdownList dropdownItemDependent = new InsuranceRelationshipDropdownList();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onPrepareOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_myepsf_80c_child_add, container,
				false);
		// Any exception during setup is swallowed and the view is still returned with whatever
		// fields were filled before it.
		try {
			getActivity().setTitle(getString(R.string.child_edu_expense_form));
			txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
			txtHeader.setText(getString(R.string.child_edu_expense_form));
			rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
			rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
			etPaidDate = (EditText) rootView.findViewById(R.id.etPaidDate);
			etAmountPaidDue = (EditText) rootView
					.findViewById(R.id.etAmountPaidDue);
			etNoofDocuments = (EditText) rootView
					.findViewById(R.id.etNoofDocuments);
			etPaidDate.setOnClickListener(this);

			txtChildDependentName = (TextView) rootView.findViewById(R.id.txtChildDependentName);

			txtChildNoOfDocs = (TextView) rootView.findViewById(R.id.txtChildNoOfDocs);

			txtChildAmountPaid = (TextView) rootView.findViewById(R.id.txtChildAmountPaid);

			txtChildFeeDate = (TextView) rootView.findViewById(R.id.txtChildFeeDate);

			txtChildPaymentStatus = (TextView) rootView.findViewById(R.id.txtChildPaymentStatus);

			spinnerChildDependentName = (Spinner) rootView
					.findViewById(R.id.spinnerChildDependentName);

			rgChildPaymentStatus = (RadioGroup) rootView.findViewById(R.id.rgChildPaymentStatus);
			rbChildPaid = (RadioButton) rootView.findViewById(R.id.rbChildPaid);
			rbChildPending = (RadioButton) rootView.findViewById(R.id.rbChildPending);
			layout_bottom_children = (LinearLayout) rootView.findViewById(R.id.layout_bottom_children);

			Bundle bundle = getArguments();
			// The presence of "ChildrenItem" decides between editing an existing entry and adding
			// a new one.
			if(bundle!=null && bundle.containsKey("ChildrenItem")){
				eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
				epsfType =  (EpsfCategory ) bundle.getSerializable("itdfType");
				canEdit = epsfType.getCanEdit();
				sectionId = eightyCItem.getSection_id();
				componentId = eightyCItem.getColu_slno();
				medicalInsuranceLabelsArrayList = (ArrayList<MedicalInsuranceLabels>) bundle
						.getSerializable("ChildMemberLabels");
				dependentArrayList = (ArrayList<GeneralList>) bundle
						.getSerializable("DependentList");
				calendarStartEndDatesArrayList = (ArrayList<CalendarStartEndDates>) bundle
						.getSerializable("CalendarStartEndDateList");
				children = (TutionFee) bundle.getSerializable("ChildrenItem");
				ChildId = children.getId();
				etNoofDocuments.setText(children.getNum_of_documents());
				// Converts from yyyy-MM-dd to dd/MM/yyyy, e.g. "2023-06-15" becomes "15/06/2023";
				// a null or empty date leaves the field blank.
				if(children.getFees_date()!=null && !children.getFees_date().isEmpty()) {
					String dateString = GeneralFunctions.getDateString("yyyy-MM-dd",
							"dd/MM/yyyy", children.getFees_date());
					etPaidDate.setText(dateString);
				}
				etAmountPaidDue.setText(children.getFees());
				
				// data_group "1" checks Pending and anything else checks Paid; paymentStatus is
				// assigned directly because the radio group listener is only installed later by
				// childPaymentChecked.
				if(children.getData_group().equalsIgnoreCase("1")){
					paymentStatus = "1";
					rbChildPending.setChecked(true);
				}else{
					paymentStatus = "0";
					rbChildPaid.setChecked(true);
				}
				// Also preselects the dependent stored on the edited entry.
				populateDependents(dependentArrayList);
			}else{
				eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
				epsfType =  (EpsfCategory ) bundle.getSerializable("itdfType");
				canEdit = epsfType.getCanEdit();
				sectionId = eightyCItem.getSection_id();
				componentId = eightyCItem.getColu_slno();
				medicalInsuranceLabelsArrayList = (ArrayList<MedicalInsuranceLabels>) bundle
						.getSerializable("ChildMemberLabels");
				dependentArrayList = (ArrayList<GeneralList>) bundle
						.getSerializable("DependentList");
				calendarStartEndDatesArrayList = (ArrayList<CalendarStartEndDates>) bundle
						.getSerializable("CalendarStartEndDateList");
				populateDependents(dependentArrayList);
			}
			// Applied after the fields are filled so the read-only form still shows the stored
			// values.
			if(canEdit.equalsIgnoreCase("N")){
				enableViewMode();
			}

			// Android reports the spinner's current selection to this listener after layout, which
			// is how selectedChildDependent picks up the preselected or first dependent without a
			// user tap.
			spinnerChildDependentName.setOnItemSelectedListener(this);
			loadChildMemberLabels(medicalInsuranceLabelsArrayList,calendarStartEndDatesArrayList);
			childPaymentChecked();
		} catch (Exception e) {
		}
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		return rootView;
	}

	/**
	 * Disables every input, drops the edit backgrounds and hides the bottom layout holding the
	 * buttons, so nothing can be submitted.
	 */
	private void enableViewMode() {
		spinnerChildDependentName.setEnabled(false);
		etNoofDocuments.setEnabled(false);
		etAmountPaidDue.setEnabled(false);
		etPaidDate.setEnabled(false);
		etNoofDocuments.setBackground(null);
		etAmountPaidDue.setBackground(null);
		etPaidDate.setBackground(null);
		rbChildPaid.setClickable(false);
		rbChildPending.setClickable(false);
		layout_bottom_children.setVisibility(View.GONE);
	}

	/**
	 * Any checked id other than rbChildPaid maps to "1", so only the Paid button yields "0".
	 */
	private void childPaymentChecked() {
		rgChildPaymentStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					case R.id.rbChildPaid: paymentStatus = "0";
						break;
					default: paymentStatus = "1";
						break;
				}
			}
		});
	}

	private void loadChildMemberLabels(
			ArrayList<MedicalInsuranceLabels> medicalInsuranceLabelsArrayList,
			ArrayList<CalendarStartEndDates> CalendarStartEndDateList) {

		// Only the first label entry is used; an empty list leaves the labels from the layout.
		if(medicalInsuranceLabelsArrayList.size()>0) {
			txtChildDependentName.setText(medicalInsuranceLabelsArrayList.get(0).getDependent_list());
			txtChildNoOfDocs.setText(medicalInsuranceLabelsArrayList.get(0).getNumber_documents());
			txtChildAmountPaid.setText(medicalInsuranceLabelsArrayList.get(0).getFees());
			txtChildFeeDate.setText(medicalInsuranceLabelsArrayList.get(0).getFees_date());
			txtChildPaymentStatus.setText(medicalInsuranceLabelsArrayList.get(0).getData_group());
		}

		// Every entry is visited and a later valid date overwrites an earlier one, so the last
		// entry with a usable start or end date sets that bound.
		if(CalendarStartEndDateList.size()>0){
			for(int c=0;c<CalendarStartEndDateList.size();c++) {
				try {
					if(CalendarStartEndDateList.get(c).getStart_date()!=null && !CalendarStartEndDateList.get(c).getStart_date().isEmpty()) {
						String actualDate = CalendarStartEndDateList.get(c).getStart_date();

						// Only 10-character dates in yyyy-MM-dd form are split; any other length
						// keeps the previous value, and a parse failure is caught per entry.
						if(actualDate.length()==10){
							String[] result = actualDate.split("-");
							String year = result[0];
							String month = result[1];
							String date = result[2];

							startYear = year;
							// Subtracts one because Calendar months start at zero; "04" becomes
							// "3".
							startMonth = String.valueOf(Integer.parseInt(month)-1);
							startDay = date;
						}

					}
					if(CalendarStartEndDateList.get(c).getEnd_date()!=null && !CalendarStartEndDateList.get(c).getEnd_date().isEmpty()){
						String actualDate = CalendarStartEndDateList.get(c).getEnd_date();

						if(actualDate.length()==10){
							String[] result = actualDate.split("-");
							String year = result[0];
							String month = result[1];
							String date = result[2];

							endYear = year;
							endMonth = String.valueOf(Integer.parseInt(month)-1);
							endDay = date;
						}
					}
				}	catch (Exception e){
				}
			}
		}
	}

	/**
	 * Builds the spinner entries in the same order as DependentList, so adapter positions match
	 * list positions in the preselection loop.
	 */
	private void populateDependents(ArrayList<GeneralList> DependentList) {
		try{
			Integer index;
			dropdownItemsDependent = new ArrayList<InsuranceRelationshipDropdownList>();
			index = 0;
			for (int c = 0; c < DependentList.size(); c++) {
				// The index passed to each entry is 1-based: the third dependent gets 3.
				index++;
				GeneralList pr = DependentList.get(c);
				String id = pr.getId();
				String name = pr.getName();
				String relationship = pr.getRelationship();

				dropdownItemDependent = new InsuranceRelationshipDropdownList(
						index, id, name, relationship);
				dropdownItemsDependent.add(dropdownItemDependent);
			}

			ArrayAdapter<InsuranceRelationshipDropdownList> adapterDependent = new ArrayAdapter<InsuranceRelationshipDropdownList>(
					getActivity().getBaseContext(),
					R.layout.dropdown_item, dropdownItemsDependent);

			adapterDependent
					.setDropDownViewResource(R.layout.dropdown_item);
			spinnerChildDependentName.setAdapter(adapterDependent);

			// Compares the trimmed dependent_list of the edited entry with each dependent id and
			// selects the first match; if none matches the spinner keeps its first item.
			for (int c = 0; c < adapterDependent.getCount(); c++) {
				String temp = children.getDependent_list();
				if (temp.trim().equalsIgnoreCase(
						DependentList.get(c).getId())) {
					spinnerChildDependentName.setSelection(c);
					break;
				}
			}

		}catch (Exception e){
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Only the dependent spinner is handled; the code of its selected entry becomes the
			// value sent as dependent_list.
			switch (parent.getId()) {
			case R.id.spinnerChildDependentName:
				InsuranceRelationshipDropdownList tempItem = (InsuranceRelationshipDropdownList) spinnerChildDependentName
						.getSelectedItem();
				selectedChildDependent = tempItem.code;
				break;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// Hides the dashboard item and shows help while this form is open.
		menu.findItem(R.id.mnuDashboard).setVisible(false);
		menu.findItem(R.id.mnuHelp).setVisible(true);
		super.onPrepareOptionsMenu(menu);

	}

	@Override
	public void onClick(final View v) {
		// Today's date is the picker's initial date.
		Calendar cal = Calendar.getInstance();
		final int tYear = cal.get(Calendar.YEAR);
		final int tMonth = cal.get(Calendar.MONTH);
		final int tDay = cal.get(Calendar.DAY_OF_MONTH);
		// The bound calendars are built on every click from the stored strings; they only take
		// effect in the date picker branch and only when the year is not "0".
		Calendar calendarStart = Calendar.getInstance();
		calendarStart.set(Calendar.YEAR, Integer.parseInt(startYear));
		calendarStart.set(Calendar.MONTH, Integer.parseInt(startMonth));
		calendarStart.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDay));

		final Calendar calendarEnd = Calendar.getInstance();
		calendarEnd.set(Calendar.YEAR, Integer.parseInt(endYear));
		calendarEnd.set(Calendar.MONTH, Integer.parseInt(endMonth));
		calendarEnd.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endDay));

		try{
			switch (v.getId()) {
			case R.id.btnSubmit:
				GeneralFunctions.hideKeyboard(getActivity());
					// The date is converted here, before confirmation, so getParams sends the
					// value the field held when submit was pressed.
					if (validateFields()) {
						dateString = GeneralFunctions.getDbDate(etPaidDate
								.getText().toString().trim());
					AlertDialog.Builder builder;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
					} else {
						builder = new AlertDialog.Builder(getActivity());
					}
					builder.setIcon(R.drawable.ic_checkbox_checked)
							.setTitle(getString(R.string.confirmation))
							.setMessage(
									getString(R.string.are_you_want_to_submit))
							.setPositiveButton(getString(R.string.radio_yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Network availability is checked when the user
											// confirms, not when submit is first tapped.
											if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
												GeneralFunctions
														.showException(
																v,
																getString(R.string.no_internet),
																getActivity());
											} else {
												saveChildMember(v);
											}
										}
									})
							.setNegativeButton(getString(R.string.radio_no),
									null).show();
					}
				break;
			case R.id.btnCancel:
				GeneralFunctions.hideKeyboard(getActivity());
				// Leaves without saving by delegating to the activity's back handling.
				getActivity().onBackPressed();
				break;
			case R.id.etPaidDate:
				DatePickerDialog datePickerDialog = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					datePickerDialog = new DatePickerDialog(getActivity(),
							R.style.MyDialogTheme,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(
										DatePicker datePicker,
										int selectedYear, int selectedMonth,
										int selectedDay) {
									// Writes the date without zero padding and adds one to the
									// zero-based month, e.g. year 2024, month 2, day 5 gives
									// "5/3/2024".
									etPaidDate.setText(selectedDay + "/"
											+ (selectedMonth + 1) + "/"
											+ selectedYear);
								}

							}, tYear, tMonth, tDay);
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						datePickerDialog = new DatePickerDialog(getActivity(),
								R.style.MyDialogTheme,
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(
											DatePicker datePicker,
											int selectedYear,
											int selectedMonth, int selectedDay) {
										etPaidDate.setText(selectedDay + "/"
												+ (selectedMonth + 1) + "/"
												+ selectedYear);
									}

								}, tYear, tMonth, tDay);
					} else {
						datePickerDialog = new DatePickerDialog(getActivity(),
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(
											DatePicker datePicker,
											int selectedYear,
											int selectedMonth, int selectedDay) {
										etPaidDate.setText(selectedDay + "/"
												+ (selectedMonth + 1) + "/"
												+ selectedYear);
									}

								}, tYear, tMonth, tDay);
					}
				}
				// The start calendar limits the earliest selectable date and the end calendar the
				// latest.
				datePickerDialog.setTitle("Select date");
				if (!startYear.equals("0")) {
					datePickerDialog.getDatePicker().setMinDate(calendarStart.getTimeInMillis());
				}
				if (!endYear.equals("0")) {
					datePickerDialog.getDatePicker().setMaxDate(calendarEnd.getTimeInMillis());
				}
				datePickerDialog.show();
				break;
			default:
				break;
			}
		}catch(Exception e){
		}
	}


	/**
	 * Fields are checked in order and only the first failure is reported. Only that field gets the
	 * red border; the others are set back to grey first.
	 */
	private boolean validateFields() {
		etNoofDocuments.setBackgroundResource(R.drawable.grey_border);
		etAmountPaidDue.setBackgroundResource(R.drawable.grey_border);
		etPaidDate.setBackgroundResource(R.drawable.grey_border);
		// The dependent check only shows an alert because the spinner gets no border.
		if (selectedChildDependent.isEmpty()
				|| selectedChildDependent.equalsIgnoreCase("0")) {
			GeneralFunctions.showAlert(getActivity(),
					"Please select dependent");
		}else if(etNoofDocuments.getText().toString().trim().isEmpty()) {
			etNoofDocuments.setBackgroundResource(R.drawable.red_border);
			GeneralFunctions.showAlert(getActivity(),
					"Please enter no of documents");
		}else if(etAmountPaidDue.getText().toString().trim().isEmpty()){
			etAmountPaidDue.setBackgroundResource(R.drawable.red_border);
			GeneralFunctions.showAlert(getActivity(), "Please enter amount due");
		}else if(etPaidDate.getText().toString().trim().isEmpty()){
			etPaidDate.setBackgroundResource(R.drawable.red_border);
			GeneralFunctions.showAlert(getActivity(), "Please select fees date");
		}else{
			return true;
		}
		return false;
	}

	/**
	 * Builds a POST whose listeners report the outcome, queues it and only then shows the loader;
	 * each listener hides the loader first.
	 */
	private void saveChildMember(final View view) {
		try {
			StringRequest request = new StringRequest(Request.Method.POST,
					SAVE_SERVICE_URL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								GeneralFunctions.hideLoader(progressDialog);
								// The lower-cased authentication result selects the branch; any
								// other value only hides the loader and leaves the form open.
								switch (GeneralFunctions
										.isAuthenticated(response)
										.toLowerCase()) {
								case "success":
									GeneralFunctions.hideLoader(progressDialog);
									String responseStatusS = GeneralFunctions
											.getResponseStatus(response);
									// A status found in Config.EXCEPTTIONS is shown in upper case
									// and the form stays open; any other status is toasted and the
									// fragment goes back.
									if (Config.EXCEPTTIONS
											.contains(responseStatusS)) {
										GeneralFunctions.showException(view,
												responseStatusS.toUpperCase(),
												getActivity());
									} else {
										Toast.makeText(getActivity(),
												responseStatusS,
												Toast.LENGTH_SHORT).show();
										getActivity().onBackPressed();
									}
									break;
								case "failed":
									GeneralFunctions.hideLoader(progressDialog);
									String responseStatus = GeneralFunctions
											.getResponseStatus(response);
									GeneralFunctions.showAlert(getActivity(),
											responseStatus);
									break;
								// An unauthorized result is reported with the fixed "INVALID_USER"
								// text rather than the server's status.
								case "unauthorized":
									GeneralFunctions.hideLoader(progressDialog);
									GeneralFunctions
											.showException(view,
													"INVALID_USER",
													getActivity());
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
								// No network response (for example a timeout) is reported as no
								// internet.
								if (error.networkResponse == null) {
									GeneralFunctions.showException(view,
											getString(R.string.no_internet), getActivity());
									return;
								}
								// The error body is decoded as UTF-8 before its authentication
								// result and status are read.
								String errorResponse = new String(
										error.networkResponse.data,
										"utf-8");
								// A "failed" result on the error path is reported as an invalid
								// user. The status check below does not run afterwards.
								if (GeneralFunctions.isAuthenticated(
										errorResponse).equalsIgnoreCase(
										"failed")) {
									GeneralFunctions.showException(view,
											"INVALID_USER", getActivity());
									return;
								}
								String responseStatus = GeneralFunctions
										.getResponseStatus(errorResponse);
								// A status not in Config.EXCEPTTIONS produces no message; only the
								// loader is hidden.
								if (Config.EXCEPTTIONS.contains(responseStatus)) {
									GeneralFunctions.showException(view,
											responseStatus.toUpperCase(),
											getActivity());
								}
							} catch (Exception e) {
							}
						}
					}) {
				@Override
				public Map<String, String> getParams() {

					Map<String, String> params = new HashMap<String, String>();
					MySession currentSession = new MySession(getActivity()
							.getApplicationContext());
					// The paramN value comes from passing the session unique id through
					// aes_decrypt and then getSha2Hash.
					String hash = GeneralFunctions
							.getSha2Hash(GeneralFunctions
									.aes_decrypt(currentSession.getUniqueId()));

					// Credentials and expiry date are taken from the stored session on each
					// request.
					params.put("userid", currentSession.getUniqueId());
					params.put("username", currentSession.getUserName());
					params.put("passwd", currentSession.getPassword());
					params.put("expirydate",
							currentSession.getPasswordExpiryDate());
					params.put("paramN", hash);
					params.put("version", "5");
					params.put("section_id", sectionId);
					params.put("component_id", componentId);
					// An empty id is sent when adding a new entry; an edited entry sends its
					// existing id.
					params.put("id",ChildId);
					params.put("dependent_list", selectedChildDependent);
					params.put("num_of_documents", etNoofDocuments
							.getText().toString().trim());
					params.put("fees", etAmountPaidDue.getText().toString().trim());
					params.put("fees_date", dateString);
					params.put("data_group", paymentStatus);

					return params;
				}
			};
			// 30 second timeout with zero retries, so the save is sent at most once per
			// confirmation.
			request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			VolleySingleton.getInstance(getActivity().getBaseContext())
					.addToRequestQueue(request);
			// The loader is shown after queuing; both listeners hide it when the request finishes.
			GeneralFunctions.showLoader(view, progressDialog, getActivity());
		} catch (Exception e) {
		}
	}

}
