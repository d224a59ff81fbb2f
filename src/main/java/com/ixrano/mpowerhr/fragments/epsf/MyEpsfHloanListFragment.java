/*
 * Fetches and lists the housing-loan related items for one EPSF category, which arrives as an
 * EpsfCategory under the "itdfType" argument. onCreateView reads that category and the session,
 * wires the retry button and the header image, and, when a network is available and a user is
 * logged in, calls prepareHousingLoanList. That method builds a Volley POST, queues it through
 * VolleySingleton and shows the shared progress dialog. The success callback stores the server's
 * notes in categoryNotes for the info screen and fills the RecyclerView from housingItems, and
 * tapping a row opens a detail fragment chosen by the row's colu_desc. onDestroyView dismisses the
 * progress dialog if a request is still pending when the view goes away.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.general.Fragment404;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.Housing;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener only for the retry button; the header image uses its own anonymous
 * listener.
 */
public class MyEpsfHloanListFragment extends Fragment implements View.OnClickListener {	
		
	/**
	 * Replaced on each successful response, and the adapter is built from this same list, so tap
	 * positions index straight into it.
	 */
	private ArrayList<Housing> housingItems = new ArrayList<Housing>(); 
	private RecyclerView recyclerView;
	private CustomEpsfHloanListAdapter mAdapter;
	/**
	 * Created in prepareHousingLoanList and hidden by each status branch of the success listener
	 * and by the error listener.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Copied from the category in onCreateView and sent as section_id; it stays empty if reading
	 * the arguments fails first.
	 */
	private String sectionId = "";
	/**
	 * Empty until a successful response sets it from "notes"; the header image passes whatever
	 * value it holds at the moment of the tap.
	 */
	private String categoryNotes = "";
	/**
	 * Forwarded to the chosen detail fragment under the same "itdfType" key.
	 */
	private EpsfCategory espfType = null;
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// A dialog still showing after the view is destroyed would otherwise stay attached to the
		// activity window.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroyView();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (activity instanceof Activity)
		{
		}
	}
	

	@Override
	public void onClick(View v) {
		// Detaching and reattaching recreates the view, so onCreateView runs again, re-checks the
		// network and sends the request again.
		if (v.getId() == R.id.btnRetry) {	
			// Reload the current fragment
			getFragmentManager()
					.beginTransaction()
					.detach(this)
					.attach(this)
					.commit();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Without this call onPrepareOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myepsf_hloan_list, container, false);
		MySession session = new MySession(getActivity().getApplicationContext());
		TextView txtPageHeading = (TextView) view.findViewById(R.id.txtHeader);
		try{
			String loggedInUser = session.getLoggedInUser();
			// If the arguments or this entry are missing, the resulting exception lands in the
			// empty catch below, leaving the heading blank and sending no request.
			espfType = (EpsfCategory) getArguments().getSerializable("itdfType");
			sectionId = espfType.getSectionId() ;
			getActivity().setTitle(espfType.getDescription());
			txtPageHeading.setText(espfType.getDescription());
			
			Button btnRetry =  (Button) view.findViewById(R.id.btnRetry);
			if(btnRetry!=null){
				btnRetry.setOnClickListener(this);
			}
			
			// With no network only the message is shown; the retry button repeats this check
			// through the reload in onClick.
			if(!GeneralFunctions.isNetworkAvailable(getActivity()))
			{
				GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
			}
			else{
				// The list request is sent only when the session reports a logged-in user.
				if (loggedInUser != null) { 
					prepareHousingLoanList(view);
				}						
			}
			
			// The info screen is added over android.R.id.content rather than replacing this list,
			// so the back press pops it and returns here.
			view.findViewById(R.id.imgHeader).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Fragment itdfCategoryInfoFragment = new CategoryInfoFragment();
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					
					Bundle args = new Bundle();
					args.putString("categoryNotes", categoryNotes);
					itdfCategoryInfoFragment.setArguments(args);
					
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					fragmentTransaction.add(android.R.id.content, itdfCategoryInfoFragment).addToBackStack(null).commit();
				}
			});
			
		}catch(Exception ex){

		}

		// Forces the root to fill its parent in both directions regardless of the inflated
		// layout's own parameters.
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));		

		return view;
	}


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Functionality for RHS optional menu list
		menu.findItem(R.id.mnuDashboard).setVisible(false);
		menu.findItem(R.id.mnuHelp).setVisible(true);
		super.onPrepareOptionsMenu(menu);
	}
	
	private void prepareHousingLoanList(final View view) {

		final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ltMainContainer);
		
		// Lollipop and later get the themed dialog; older versions use the default style.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);	    	
		}else{	    	
			progressDialog = new ProgressDialog(getActivity());
		}

		final MySession session = new MySession(getActivity().getApplicationContext());
		final String user_name = session.getUserName();
		final String unique_id = session.getUniqueId();		
		final String passwd = session.getPassword();
		final String version = "5";
     
		final String device_ip1 = GeneralFunctions.getDeviceIpAddress(getActivity());
		final String device_id = GeneralFunctions.getDeviceId(getActivity());
        final String param3 = "5";

        final String device_desc = device_id;

		// paramN carries a SHA-2 hash of the decrypted unique id, while the stored unique id
		// itself is sent as userid.
		final String decryptedUniqueId = GeneralFunctions.aes_decrypt(session.getUniqueId());
		final String paramN = GeneralFunctions.getSha2Hash(decryptedUniqueId);
        final String url = "https://m.payroll-service.example/index.php/api/EpsfApp/get_employee_section_details";        
        final Bundle args = new Bundle();
		
		// The form fields come from the getParams override below, which Volley calls when it
		// builds the POST body.
		StringRequest myReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try{					

					// The status is lowercased before matching. Any status outside these three
					// only hides the loader.
					String str_status = GeneralFunctions.isAuthenticated(response).toLowerCase();
					switch (str_status) {
					case "unauthorized":
						GeneralFunctions.hideLoader(progressDialog);
						GeneralFunctions.showException(view, "INVALID_USER", getActivity());
						break;
					case "success":
						GeneralFunctions.hideLoader(progressDialog);
						String exceptionCode = GeneralFunctions.getResponseStatus(response);
						// Codes listed in Config.EXCEPTTIONS are shown uppercased in place of the
						// list, and no adapter is created.
						if(Config.EXCEPTTIONS.contains(exceptionCode)){
							GeneralFunctions.showException(view, exceptionCode.toUpperCase(), getActivity());
						}
						else{
							// The body must hold a "notes" string and a "result" array; a missing
							// key throws, the catch below absorbs it, and the container stays
							// hidden.
							JSONObject json = new JSONObject(response);
							categoryNotes = json.getString("notes");
							JSONArray data = json.getJSONArray("result");

							housingItems = Housing.fromJson(data);
							recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);			    
							mAdapter = new CustomEpsfHloanListAdapter(housingItems);
							recyclerView.setHasFixedSize(true);
							LinearLayoutManager MyLayoutManager = new LinearLayoutManager(recyclerView.getContext());
							recyclerView.setLayoutManager(MyLayoutManager);
							recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
							recyclerView.setItemAnimator(new DefaultItemAnimator());
							recyclerView.setAdapter(mAdapter);			    

							// Registered once per handled response; since a retry recreates the
							// view, each new RecyclerView gets its own listener.
							recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity() , new RecyclerItemClickListener.OnItemClickListener(){

								public void onItemClick(View nView , int position){
									// getChildAdapterPosition returns NO_POSITION (-1) for a child
									// being removed or animated, so such taps are ignored.
									if (position < 0 || position >= housingItems.size()) {
										return;
									}
									Housing housingItem = housingItems.get(position);
									Fragment nextFragment = null;
									
									FragmentManager fManager;
									FragmentTransaction fTransaction;

									fManager = getActivity().getSupportFragmentManager();
									fTransaction = fManager.beginTransaction();
									// Popping the "hloanlist" entry inclusively removes a detail
									// transaction added earlier under that name before a new one
									// is added with the same name.
									fManager.popBackStack("hloanlist", FragmentManager.POP_BACK_STACK_INCLUSIVE);

									//Call the corresponding fragment page class Based on colu_desc value
									String colu_desc = housingItem.getColu_desc();
									
									// For example "inte_hous_loan" opens
									// MyEpsfHloanIncomeFragment, while any unlisted value falls
									// through to Fragment404.
									switch(colu_desc){
									case "hous_prop_inco":
										nextFragment = new MyEpsfHloanLetoutListFragment(); //View for letout properties
										break;
									case "inte_hous_loan":
										nextFragment = new MyEpsfHloanIncomeFragment(); //View for housing loan interest
										break;
									case "othe_inco_inte":
										nextFragment = new MyEpsfOtherIncomeFragment(); //View for other income
										break;
									default:
										nextFragment = new Fragment404(); //View when colu_desc does not match
										break;
									}
									
									if(housingItem != null){
										// args is one Bundle per prepareHousingLoanList call, so
										// each tap overwrites both keys before it is attached.
										args.putSerializable("housingItem", housingItem);
										args.putSerializable("itdfType", espfType);
									}

									nextFragment.setArguments(args);
									fTransaction.replace(R.id.container, nextFragment);
									fTransaction.addToBackStack("hloanlist");
									fTransaction.commit();
								}

							}));
						}
						// mAdapter is still null when the response carried an exception code and
						// no earlier response built an adapter.
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						// The container becomes visible for every "success" status, including one
						// that only shows an exception code.
						linearLayout.setVisibility(View.VISIBLE);
						break;
					case "failed":
						GeneralFunctions.hideLoader(progressDialog);
						// On "failed" the status text returned by getResponseStatus is shown in an
						// alert.
						String errorMsg = GeneralFunctions.getResponseStatus(response);
						GeneralFunctions.showAlert(getActivity(), errorMsg);
						break;

					default: 
						GeneralFunctions.hideLoader(progressDialog);
						break;
					}
					
				}catch (Exception ex){
					// Runtime errors are not shown to the user; stay on the same page
				}   

			}    	  
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				try{
					GeneralFunctions.hideLoader(progressDialog);
					// Volley gives no networkResponse for timeouts and connection failures, so
					// these are reported as no internet.
					if (error.networkResponse == null) {
						GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
						return;
					}
					// The error body bytes are decoded as UTF-8 before the status is read.
					String errRes = new String(error.networkResponse.data, "utf-8");
		        	  
					String str_status = GeneralFunctions.isAuthenticated(errRes);
					// Here "failed" means an invalid user, whereas the success listener uses
					// "unauthorized" for that; bodies whose code is not in EXCEPTTIONS show
					// nothing beyond the hidden loader.
					if(str_status.equalsIgnoreCase("failed")){
						GeneralFunctions.showException(view, "INVALID_USER", getActivity());
						return;
					}   
					
					String exceptionCode = GeneralFunctions.getResponseStatus(errRes);
					if(Config.EXCEPTTIONS.contains(exceptionCode)){
						GeneralFunctions.showException(view, exceptionCode.toUpperCase(), getActivity());
					}   
				}catch(Exception ex){
					//	Do Nothing					
				}

			}
		}){
			@Override
			public Map<String,String> getParams(){

				Map<String,String> params = new HashMap<String, String>();
				 params.put("userid",unique_id);
			  	 params.put("username", user_name);
			  	 params.put("passwd", passwd);

			  	 params.put("param1",device_ip1);
			  	 params.put("param2",device_desc);
			  	 params.put("param3",param3);        

			  	 params.put("paramN",paramN);
			  	 params.put("version",version);		
			  	 params.put("section_id",sectionId);


				return params;

			}
		};

		// A 30000 ms timeout with 0 retries means the request is sent once and then reported
		// through the error listener.
		myReq.setRetryPolicy(new DefaultRetryPolicy(
				30000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Volley delivers callbacks on the main thread, which this code is running on, so
		// showLoader completes before any response can hide the dialog.
		VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(myReq);
		GeneralFunctions.showLoader(view, progressDialog, getActivity());

	}    	
    	
	
	/**
	 * Turns single taps on RecyclerView rows into item clicks by watching touch events without
	 * consuming them.
	 */
	public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

		public static interface OnItemClickListener {
			public void onItemClick(View nView, int position);
		}

		public OnItemClickListener mListener;

		public GestureDetector gestureDetector;

		public RecyclerItemClickListener(Context context, final OnItemClickListener listener ) {
			mListener = listener;
			// Returning true from onSingleTapUp makes the detector report true only for the up
			// event that completes a single tap, so scrolls and long presses fire no click.
			gestureDetector = new GestureDetector( context, new GestureDetector.SimpleOnGestureListener() {
				@Override public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}
			});
		}

		/**
		 * Every event passes through the detector, and returning false means the RecyclerView
		 * never intercepts, so scrolling and the rows' own views still get events.
		 */
		@Override public boolean onInterceptTouchEvent( RecyclerView view, MotionEvent e) {
			View childView = view.findChildViewUnder( e.getX(), e.getY() );
			if( childView != null && mListener != null && gestureDetector.onTouchEvent(e) ){
				mListener.onItemClick( childView, view.getChildAdapterPosition( childView ) );
			}
			return false;
		}

		/**
		 * Left empty because onInterceptTouchEvent never claims a gesture, so no events are routed
		 * here.
		 */
		@Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }
		@Override public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept){}

	}
}
