/*
 * Builds the "My Task" screen: when the device is online and a user is logged in, onCreateView
 * sends two independent POST requests through the shared Volley queue. One fills a single-row grid
 * of task groups and the other fills a RecyclerView of pending leave approvals. Each response is
 * first checked with GeneralFunctions.isAuthenticated, and its "result" array is parsed only when
 * the status is not in Config.EXCEPTTIONS. Grid taps reach onItemClick, which picks a destination
 * fragment by task code, while list taps open MyLeaveApprovalFragment for the tapped LeaveTask.
 * The two responses can arrive in either order, so each request has its own progress dialog field.
 */
package com.ixrano.mpowerhr.fragments.leave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomLeaveApprovalAdapter;
import com.ixrano.mpowerhr.adapter.CustomTaskGridViewAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.TR.holiday_tr.HolidaysTRApprovalListFragment;
import com.ixrano.mpowerhr.fragments.TR.overtime_tr.OTApprovalListFragment;
import com.ixrano.mpowerhr.fragments.TR.shift_tr.MyShiftApprovalHistory;
import com.ixrano.mpowerhr.objects.LeaveTask;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.TaskGroup;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the grid's item click listener (onItemClick) and as the retry button's click listener
 * (onClick).
 */
public class MyTaskFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	public GridView gridView;
	public RecyclerView recyclerView;
	/**
	 * Starts empty and is replaced by the my_task response; onItemClick indexes it by grid
	 * position, so it must be the same list the grid adapter was built from.
	 */
	public ArrayList<TaskGroup> taskGroups = new ArrayList<TaskGroup>();
	/**
	 * Stays null until the leave approval response is parsed; the recycler tap callback reads from
	 * it by adapter position.
	 */
	public ArrayList<LeaveTask> tasks;
	/**
	 * Loader for the leave approval request; onDestroyView dismisses it if it is still showing.
	 */
	public ProgressDialog progressDialog = null;
	/**
	 * Loader for the task group request, kept separate so one response cannot hide the other
	 * request's dialog.
	 */
	public ProgressDialog progressDialogDash = null;
	public CustomLeaveApprovalAdapter mAdapter;
	public CustomTaskGridViewAdapter gridviewAdapter;

	/*
	 * Requests the pending leave approvals and shows them in the recycler list
	 */
	private void preparePendingLeaveList(final View view) {
		final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.leaveDashboardView);
		// Session values are read once and captured as finals, so getParams sends the values
		// current when the request was built.
		final MySession mySession = new MySession(this.getActivity().getApplicationContext());
		final String username = mySession.getUserName();
		final String userid = mySession.getUniqueId();
		final String passwd = mySession.getPassword();
		final String expiryDate = mySession.getPasswordExpiryDate();
		final String deviceIp = GeneralFunctions.getDeviceIpAddress(getActivity());        //[0] IP address
		final String deviceId = GeneralFunctions.getDeviceId(getActivity());        //[1] device id
		// The stored unique id is AES-decrypted and then SHA-2 hashed before it is sent as paramN.
		final String encUserId = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));        //[2] hashed user id


		// The themed dialog constructor is used only on Lollipop and newer; older devices get the
		// default dialog style.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			progressDialog = new ProgressDialog(this.getActivity(), R.style.MyDialogTheme);
		} else {
			progressDialog = new ProgressDialog(this.getActivity());
		}

		final int MY_SOCKET_TIMEOUT_MS = 30000;
		String url = "https://m.company.example/index.php/api/smartApp/leave_approval";

		// Volley calls this listener on the main thread, so it can touch the views of the inflated
		// layout directly.
		StringRequest taskRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The status is lowercased before the switch, so "SUCCESS" and "success" take
					// the same branch; any exception in this block, such as a JSON parse failure,
					// ends in the catch, which only hides the loader.
					String loginStatus = GeneralFunctions.isAuthenticated(response);
					// A single Bundle per response, shared by every later tap on this list.
					Bundle bundle = new Bundle();

					switch (loginStatus.toLowerCase()){
						case "success":
							GeneralFunctions.hideLoader(progressDialog);
							//SEARCH FOR EXCEPTIONS AND IF NONE PROCEED
							String responseStatus = GeneralFunctions.getResponseStatus(response);
							if(!Config.EXCEPTTIONS.contains(responseStatus)) {
								JSONObject jObj = new JSONObject(response);
								// getJSONArray throws when "result" is missing, which sends
								// control to the catch.
								JSONArray jsonArray = jObj.getJSONArray("result");
								tasks = LeaveTask.fromJson(jsonArray);

								recyclerView = (RecyclerView) view.findViewById(R.id.leave_recycler);
								//layout manager
								recyclerView.setHasFixedSize(true);
								LinearLayoutManager mLayoutManager = new LinearLayoutManager(MyTaskFragment.this.getActivity().getApplicationContext());
								recyclerView.setLayoutManager(mLayoutManager);
								recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
								recyclerView.setItemAnimator(new DefaultItemAnimator());
								//adapter
								recyclerView.setAdapter(mAdapter);
								//listener
								recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
									@Override
									public void onItemClick(View view, int position) {

										// getChildAdapterPosition returns -1 (NO_POSITION) for a
										// child that is not bound, so -1 or an index past the end
										// of tasks returns without navigating.
										if (position < 0 || position >= tasks.size()) {
											return;
										}
										LeaveTask listItem = tasks.get(position);
										Fragment newFragment = new MyLeaveApprovalFragment();
										if(listItem != null){
											bundle.putSerializable("task", listItem);
										}
										newFragment.setArguments(bundle);
										// Replaces the container and pushes the change under
										// "task_details", so Back returns to this screen.
										FragmentTransaction transaction = getFragmentManager().beginTransaction();
										transaction.replace(R.id.container, newFragment);
										transaction.addToBackStack("task_details");
										transaction.commit();
									}
								}));
								//list
								mAdapter =  new CustomLeaveApprovalAdapter(tasks);
								recyclerView.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();  // data set changed
								// Leaves the switch after the list is shown; the break below
								// handles a status found in Config.EXCEPTTIONS, which shows
								// nothing.
								break;
							}
							break;
						// "failed" and "unauthorized" both show the INVALID_USER exception view.
						case "failed":
						case "unauthorized":
							GeneralFunctions.hideLoader(progressDialog);
							GeneralFunctions.showException(view, "INVALID_USER", MyTaskFragment.this.getActivity());
							break;
						default:
							GeneralFunctions.hideLoader(progressDialog);
					}
				} catch(Exception je) {
					GeneralFunctions.hideLoader(progressDialog);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					// A null networkResponse means no HTTP reply arrived (for example a timeout or
					// no connection), so the no-internet message is shown.
					if (error.networkResponse == null) {
						GeneralFunctions.hideLoader(progressDialog);
						GeneralFunctions.showException(view, getString(R.string.no_internet), MyTaskFragment.this.getActivity());
						return;
					}
					// The error body is decoded as UTF-8 so it can be checked for a login status
					// just like a normal response.
					String body = new String(error.networkResponse.data, "utf-8");

					String loginStatus = GeneralFunctions.isAuthenticated(body);
					if (loginStatus.equalsIgnoreCase("failed")) {
                        /*Remove progress Dialog*/
						GeneralFunctions.hideLoader(progressDialog);
						GeneralFunctions.showException(view, "INVALID_USER", MyTaskFragment.this.getActivity());
					}
				} catch(Exception je) {}
			}
		}
		) {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> map = new HashMap<>();

				// Requests pages of 10 items; param3 and version both carry "5".
				String defaultPageLimit = "10";
				String version = "5";

				map.put("userid", userid);
				map.put("username", username);
				map.put("passwd", passwd);
				map.put("expirydate", expiryDate);

				//page size, device info [ip address, device id, hashed user id] and version
				map.put("limit", defaultPageLimit);
				map.put("param1", deviceIp);
				map.put("param2", deviceId);
				map.put("param3", version);
				map.put("paramN", encUserId);
				map.put("version", "5");

				return map;
			}
		};
		// 30000 ms timeout with 0 retries, so each list load makes one attempt.
		taskRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The loader is shown after enqueueing; this is safe because the callbacks are posted to
		// the main thread and cannot run before this method returns.
		VolleySingleton.getInstance(this.getActivity().getBaseContext()).addToRequestQueue(taskRequest);

		// SHOW PROGRESS DIALOG WHILE VERIFYING USER
		GeneralFunctions.showLoader(view, progressDialog, getActivity());
	}


	//DYNAMIC GRID VIEW
	private void prepareTaskGroup(final View view) {
		// Same Lollipop-based dialog theme choice as the leave list loader.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
		} else {
			progressDialogDash = new ProgressDialog(getActivity());
		}


		// If reading the session or building the request throws, the catch at the end ignores it
		// and no request is queued.
		try {

			final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.leaveDashboardView);
			final MySession mySession = new MySession(this.getActivity().getApplicationContext());
			final String username = mySession.getUserName();
			final String userid = mySession.getUniqueId();
			final String passwd = mySession.getPassword();
			final String expiryDate = mySession.getPasswordExpiryDate();
			final String deviceIp 	= GeneralFunctions.getDeviceIpAddress(getActivity());		//[0] IP address
			final String deviceId 	= GeneralFunctions.getDeviceId(getActivity());        		//[1] device id
			final String encUserId	= GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));		//[2] hashed user id

			gridView = (GridView) view.findViewById(R.id.gridLeaveDashboard);
			// Grid taps are handled by this fragment's onItemClick.
			gridView.setOnItemClickListener(this);

			final int MY_SOCKET_TIMEOUT_MS = 30000;
			String url = "https://m.company.example/index.php/api/smartApp/my_task";

			StringRequest taskRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						String loginStatus = GeneralFunctions.isAuthenticated(response);
						switch (loginStatus.toLowerCase()){
							case "success":
								GeneralFunctions.hideLoader(progressDialogDash);
								//SEARCH FOR EXCEPTIONS AND IF NONE PROCEED
								String responseStatus = GeneralFunctions.getResponseStatus(response);

								//METHOD TO CHECK IF THERE ARE ANY EXCEPTIONS
								if(Config.EXCEPTTIONS.contains(responseStatus)) {
									// A server exception status is uppercased and passed on as the
									// exception key to display.
									GeneralFunctions.showException(view, responseStatus.toUpperCase(), MyTaskFragment.this.getActivity());
								} else {
									JSONObject jObj = new JSONObject(response);
									JSONArray jsonArray = jObj.getJSONArray("result");
									taskGroups = TaskGroup.fromJson(jsonArray);
									gridviewAdapter = new CustomTaskGridViewAdapter(getActivity(),R.layout.fragment_task_grid_row, taskGroups);

									// One column per group puts every group in a single row; for 4
									// groups the grid gets 4 columns, and setDynamicWidth then
									// widens it to 4 item widths.
									gridView.setNumColumns(taskGroups.size());
									gridView.setAdapter(gridviewAdapter);
									setDynamicWidth(gridView);
									// The dashboard container is made visible only after the grid
									// has data.
									coordinatorLayout.setVisibility(View.VISIBLE);
								}

								break;
							case "unauthorized":
								GeneralFunctions.hideLoader(progressDialogDash);
								GeneralFunctions.showException(view, "INVALID_USER", MyTaskFragment.this.getActivity());
								break;
							// Unlike the leave list request, "failed" only hides the loader here
							// and shows no message.
							case "failed":
							default:
								GeneralFunctions.hideLoader(progressDialogDash);
								break;
						}
					} catch(Exception je) {
						GeneralFunctions.hideLoader(progressDialogDash);
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					try {
						// The loader is hidden before any branch, so every error path dismisses
						// it.
						GeneralFunctions.hideLoader(progressDialogDash);
						if (error.networkResponse == null) {
							GeneralFunctions.showException(view, getString(R.string.no_internet), MyTaskFragment.this.getActivity());
							return;
						}
						String body = new String(error.networkResponse.data, "utf-8");

						String loginStatus = GeneralFunctions.isAuthenticated(body);
						if (loginStatus.equalsIgnoreCase("failed")) {
							GeneralFunctions.showException(view, "INVALID_USER", MyTaskFragment.this.getActivity());
							return;
						}

						// An error body can also carry an exception status, which is shown the
						// same way as in a successful response.
						String _status = GeneralFunctions.getResponseStatus(body);
						if(Config.EXCEPTTIONS.contains(_status)) {
							//DISPLAY EXCEPTION DIALOG HERE....
							GeneralFunctions.showException(view, _status.toUpperCase(), MyTaskFragment.this.getActivity());
						}
					} catch(Exception je) {}
				}
			}
			) {
				@Override
				public Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();

					String version = "5";

					map.put("userid", userid);
					map.put("username", username);
					map.put("passwd", passwd);
					map.put("expirydate", expiryDate);

					//device info [ip address, device id, hashed user id] and version
					map.put("param1", deviceIp);
					map.put("param2", deviceId);
					map.put("param3", version);
					map.put("paramN", encUserId);
					map.put("version", "5");

					return map;
				}
			};
			taskRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			VolleySingleton.getInstance(this.getActivity().getBaseContext()).addToRequestQueue(taskRequest);
		} catch (Exception je) {}
	}

	/**** Sets the width of the GridView to the width of its first item times the item count.****/
	private void setDynamicWidth(GridView gridView) {
		ListAdapter gridViewAdapter = gridView.getAdapter();
		if (gridViewAdapter == null) {
			// pre-condition
			return;
		}

		// measure(0, 0) passes UNSPECIFIED specs, so the first item reports its natural width; the
		// total assumes every item is that wide, e.g. 120 px times 5 items gives a 600 px grid.
		int totalWidth = 0;
		int items = gridViewAdapter.getCount();
		View listItem = gridViewAdapter.getView(0, null, gridView);
		listItem.measure(0, 0);
		totalWidth = listItem.getMeasuredWidth() * items;

		// The changed params are set back on the grid so that it lays itself out again at the new
		// width.
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.width = totalWidth;
		gridView.setLayoutParams(params);
	}


	/**
	 * The framework re-creates fragments through this no-argument constructor when it restores
	 * them.
	 */
	public MyTaskFragment() {
		// Required empty public constructor
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Dismissing a still-showing dialog here keeps it from outliving the view it was shown
		// over.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroyView();
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
		}
	}

	@Override
	public void onClick(View v) {
		// Detaching and reattaching destroys and rebuilds the view, so onCreateView runs again and
		// sends both requests again.
		if (v.getId() == R.id.btnRetry){
			FragmentTransaction ft = this.getFragmentManager().beginTransaction();
			ft.detach(this).attach(this).commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		getActivity().setTitle("My Task");
		// Inflate the layout for this fragment
		View retValue = inflater.inflate(R.layout.fragment_mytask, container, false);

		MySession mySession = new MySession(getActivity().getApplicationContext());
		// When there is no logged-in user, neither request is sent and the bare layout is
		// returned.
		String loggedInUser = mySession.getLoggedInUser();

		Button btnRetry = (Button) retValue.findViewById(R.id.btnRetry);
		if (btnRetry != null){
			btnRetry.setOnClickListener(this);
		}

		// Checking if the device is online
		if (GeneralFunctions.isNetworkAvailable(getActivity())) {
			if (loggedInUser!= null) {
                /*
                * Task group grid first, then the pending leave list
                */
				this.prepareTaskGroup(retValue);
				this.preparePendingLeaveList(retValue);
			}
		} else { //  Exception: No Internet connection available
			// Displays the no internet exception view.
			GeneralFunctions.showException(retValue, "NO_INTERNET", getActivity());
		}
		// Forces the root view to fill its container in both directions.
		retValue.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return retValue;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle b = new Bundle();
		try {
			// The grid position is an index into taskGroups because the grid adapter was built
			// from that same list.
			TaskGroup task = (TaskGroup) taskGroups.get(position); // get the clicked position List view position
			Fragment newFragment = null;

			// This default fragment is used only for LEAVE_APPR; the other codes replace it, and
			// an unknown code leaves the screen unchanged.
			newFragment = new MyLeaveTaskFragment();
			if (task != null) {
				switch (task.getTaskCode()){
					case "LEAVE_APPR":
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						ft.replace(R.id.container, newFragment);
						ft.addToBackStack(null);
						ft.commit();
						break;
					case "REGULAR":
						newFragment = new AttendanceRegularizationList();
						FragmentTransaction eventft = getFragmentManager().beginTransaction();
						eventft.replace(R.id.container, newFragment);
						eventft.addToBackStack(null);
						eventft.commit();
						break;
					case "ON_DUTY_APR":
						newFragment = new MyOndutyApprovalList();
						FragmentTransaction ft1 = getFragmentManager().beginTransaction();
						ft1.replace(R.id.container, newFragment);
						ft1.addToBackStack(null);
						ft1.commit();
						break;
					case "NHW_APPR":
						// Same replace-and-push-to-back-stack pattern as the cases above, written
						// as a single chain.
						getFragmentManager().beginTransaction().replace(R.id.container, new HolidaysTRApprovalListFragment()).addToBackStack(null).commit();
						break;
					case "SHIFT_APPR":
						getFragmentManager().beginTransaction().replace(R.id.container, new MyShiftApprovalHistory()).addToBackStack(null).commit();
						break;
					case "OVERTIME":
						getFragmentManager().beginTransaction().replace(R.id.container, new OTApprovalListFragment()).addToBackStack(null).commit();
						break;
				}
			}
		} catch (ClassCastException cce){}
	}

	/**
	 * Turns single taps on RecyclerView rows into callbacks that carry the tapped row view and its
	 * adapter position.
	 */
	public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
		public OnItemClickListener mListener;
		public GestureDetector gestureDetector;

		public interface OnItemClickListener {
			public void onItemClick(View view, int position);
		}

		public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
			mListener = listener;
			// Only onSingleTapUp returns true, so the detector reports a handled event only when a
			// finger lifts at the end of a tap, not while scrolling or flinging.
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}
			});
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
			// Finds the row under the touch point; a touch between rows gives null and is ignored.
			View childView = view.findChildViewUnder(e.getX(), e.getY());
			if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
				mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
			}
			// Always returning false means this listener never claims the gesture, so the list
			// keeps scrolling normally and rows still get their touches.
			return false;
		}

		/**
		 * Left empty because RecyclerView sends onTouchEvent only to a listener that intercepted,
		 * and this one never does.
		 */
		@Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
	}
}
