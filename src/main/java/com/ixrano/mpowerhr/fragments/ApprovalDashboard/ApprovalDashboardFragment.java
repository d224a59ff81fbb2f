/*
 * Fills an approval dashboard screen with two lists fetched from the server: leave-type balances
 * shown in a single-row grid, and leave history shown in a recycler list. onCreateView checks for
 * a network connection and a logged-in user, then starts two independent POST requests on the
 * shared Volley queue. Both requests send the same session and device values, and each has its own
 * progress dialog. Each successful response is parsed from its "result" array into a model list
 * stored in a field, and an adapter is built over that list. Tapping a grid cell or a list row
 * opens a detail fragment in R.id.container with the tapped item as a serializable argument. The
 * anonymous callbacks reach the fragment's fields through the static accessors at the end of the
 * class.
 */
package com.ixrano.mpowerhr.fragments.ApprovalDashboard;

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
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.ApprovalDashboardGridviewAdapter;
import com.ixrano.mpowerhr.adapter.CustomLeaveListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.leave.MyLeaveDashboard;
import com.ixrano.mpowerhr.fragments.leave.MyLeaveDetailsFragment;
import com.ixrano.mpowerhr.fragments.leave.MyLeaveTypeDetailsFragment;
import com.ixrano.mpowerhr.objects.LeaveHistory;
import com.ixrano.mpowerhr.objects.LeaveTypeBalance;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the retry button and its own item listener for the
 * grid, so both kinds of tap land in onClick and onItemClick here.
 */
public class ApprovalDashboardFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
  public GridView gridView;
  public Activity activity;
  /**
   * Dialog for the leave-history request. prepareUpcomingLeaveList creates a new one on each call,
   * and onDestroyView dismisses it if it is still showing.
   */
  public ProgressDialog progressDialog = null;
  //Progress Bar for LeaveTypes Loader
  public ProgressDialog progressDialogDash = null;
  /**
   * Replaced as a whole by setLeaveTypes when balances arrive. onItemClick indexes it by grid
   * position, so it must hold the same list the grid adapter was built from.
   */
  public ArrayList<LeaveTypeBalance> leaveTypes = new ArrayList<>();
  public ApprovalDashboardGridviewAdapter gridviewAdapter;
  /**
   * Replaced as a whole by setLeaveHistories when history arrives. The row click handler
   * bounds-checks positions against this list before reading it.
   */
  public ArrayList<LeaveHistory> leaveHistories = new ArrayList<>();
  public RecyclerView recyclerView;
  public CustomLeaveListAdapter mAdapter;

  /**
   * Keeps the host only when the context really is an Activity. Otherwise the field stays null.
   */
  public void onAttach(Context context) {
    super.onAttach(context);
    if(context instanceof Activity) {
      this.activity = (Activity)context;
    }

  }

  /**
   * Inflates the layout and wires the retry button. Both requests start only when a network is
   * available and a user is logged in. Otherwise the bare layout is returned and the retry button
   * is the way back in.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.getActivity().setTitle(this.getString(R.string.approval_dashboard));
    View view = inflater.inflate(R.layout.fragment_approval_dashboard, container, false);
    MySession session = new MySession(this.getActivity().getApplicationContext());
    String loggedInUser = session.getLoggedInUser();
    Button retryButton = (Button)view.findViewById(R.id.btnRetry);
    if(retryButton != null) {
      retryButton.setOnClickListener(this);
    }

    // With no connection the no-internet message is shown and no request is made. With a null
    // logged-in user nothing is shown and no request is made.
    if(!GeneralFunctions.isNetworkAvailable(this.getActivity())) {
      GeneralFunctions.showException(view, this.getString(R.string.no_internet), this.getActivity());
    } else if(loggedInUser != null) {
      this.prepareLeaveBalanceGrid(view);
      this.prepareUpcomingLeaveList(view);
    }

    // Makes the returned root fill its parent whatever the inflated layout declared.
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    view.setLayoutParams(layoutParams);
    return view;
  }

  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Dismisses any loader still showing before the view goes away. A dialog left showing over a
   * destroyed window would leak it.
   */
  @Override
  public void onDestroyView() {
    if (progressDialog != null && progressDialog.isShowing())
      progressDialog.dismiss();
    if (progressDialogDash != null && progressDialogDash.isShowing())
      progressDialogDash.dismiss();
    super.onDestroyView();
  }

  /**
   * Detaching and reattaching the same fragment destroys and recreates its view. That runs
   * onCreateView again, so the network check and both requests repeat.
   */
  public void onClick(View view) {
    if(view.getId() == R.id.btnRetry) {
      this.getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

  }

  /**
   * Requests the leave-type balances and binds them to the grid. progressDialogDash is created
   * first because both callbacks hide it through getProgressDialogDash.
   */
  private void prepareLeaveBalanceGrid(final View view) {
    // On API 21 and above the dialog uses the app's dialog theme. Older devices get the default
    // style.
    if (Build.VERSION.SDK_INT >= 21) {
      progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
    } else {
      progressDialogDash = new ProgressDialog(getActivity());
    }

    try {
      final CoordinatorLayout dashboardLayout = (CoordinatorLayout) view.findViewById(R.id.approvalDashboardView);

      MySession session;
      String userName;
      String uniqueId;
      String uniqueIdHash;
      String password;
      String passwordExpiryDate;
      String deviceIpAddress;
      session = new MySession(this.getActivity().getApplicationContext());
      userName = session.getUserName();
      uniqueId = session.getUniqueId();
      // The stored unique id is decrypted and then hashed. The hash is sent as paramN alongside
      // the stored value, which is sent as userid.
      uniqueIdHash = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
      password = session.getPassword();
      passwordExpiryDate = session.getPasswordExpiryDate();
      deviceIpAddress = GeneralFunctions.getDeviceIpAddress(this.getActivity());

      String deviceId = GeneralFunctions.getDeviceId(this.getActivity());

      this.gridView = (GridView) view.findViewById(R.id.gridApprovalDashboard);
      // Grid taps are routed to onItemClick. Until the adapter is set there are no cells to tap.
      this.gridView.setOnItemClickListener(this);
      StringRequest volleyService = new StringRequest(Request.Method.POST,
              "https://mobile-api.example/index.php/api/smartApp/my_leaves",
              new Response.Listener<String>() {
                public void onResponse(String response) {
                  try {
                    // Only the three statuses "success", "failed" and "unauthorized" are handled,
                    // compared in lower case. Each handled branch hides the grid loader first.
                    String authStatus = GeneralFunctions.isAuthenticated(response);
                    switch (authStatus.toLowerCase()) {
                      case "success":

                        GeneralFunctions.hideLoader(ApprovalDashboardFragment.getProgressDialogDash(ApprovalDashboardFragment.this));
                        String responseStatus;
                        responseStatus = GeneralFunctions.getResponseStatus(response);

                        // A status listed in Config.EXCEPTTIONS is shown in upper case as the
                        // error message, and the body is not parsed.
                        if (Config.EXCEPTTIONS.contains(responseStatus)) {
                          GeneralFunctions.showException(view, responseStatus.toUpperCase(), ApprovalDashboardFragment.this.getActivity());
                        } else {
                          // The body must be a JSON object with a "result" array. If parsing
                          // throws, the enclosing catch ends the callback before the dashboard
                          // layout is made visible.
                          JSONObject e = new JSONObject(response);
                          JSONArray leavesArray = e.getJSONArray("result");

                          ApprovalDashboardFragment.setLeaveTypes(ApprovalDashboardFragment.this,LeaveTypeBalance.fromJson(leavesArray));
                          ApprovalDashboardFragment.setGridviewAdapter(ApprovalDashboardFragment.this,new ApprovalDashboardGridviewAdapter(ApprovalDashboardFragment.this.getActivity(), R.layout.fragment_leave_grid_row, ApprovalDashboardFragment.getLeaveTypes(ApprovalDashboardFragment.this)));
                          // One column per leave type keeps every cell in one row. For example, 4
                          // leave types give 4 columns.
                          ApprovalDashboardFragment.getGridView(ApprovalDashboardFragment.this).setNumColumns(ApprovalDashboardFragment.getLeaveTypes(ApprovalDashboardFragment.this).size());
                          ApprovalDashboardFragment.getGridView(ApprovalDashboardFragment.this).setAdapter(ApprovalDashboardFragment.getGridviewAdapter(ApprovalDashboardFragment.this));

                          // Resize grid view so that all columns fit in one row
                          ApprovalDashboardFragment.applyDynamicWidth(ApprovalDashboardFragment.this,ApprovalDashboardFragment.getGridView(ApprovalDashboardFragment.this));
                        }

                        // The adapter is null only if no successful parse has run yet, as when the
                        // first reply carried an exception status.
                        if (ApprovalDashboardFragment.getGridviewAdapter(ApprovalDashboardFragment.this) != null) {
                          ApprovalDashboardFragment.getGridviewAdapter(ApprovalDashboardFragment.this).notifyDataSetChanged();
                        }
                        // Shown on every "success" reply, including ones that carried an exception
                        // status.
                        dashboardLayout.setVisibility(View.VISIBLE);
                        break;
                      // A "failed" status only hides the loader, with no message. The history
                      // request shows INVALID_USER for the same status.
                      case "failed":
                        GeneralFunctions.hideLoader(ApprovalDashboardFragment.getProgressDialogDash(ApprovalDashboardFragment.this));
                        break;

                      case "unauthorized":

                        GeneralFunctions.hideLoader(ApprovalDashboardFragment.getProgressDialogDash(ApprovalDashboardFragment.this));
                        GeneralFunctions.showException(view, "INVALID_USER", ApprovalDashboardFragment.this.getActivity());
                        break;
                    }
                  } catch(Exception exp) {

                  }
                }},

              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volErr) {
                  try {
                    GeneralFunctions.hideLoader(ApprovalDashboardFragment.getProgressDialogDash(ApprovalDashboardFragment.this));
                    // A VolleyError with no network response has no body to inspect, as with a
                    // timeout or no connection. Only the loader is hidden.
                    if (volErr.networkResponse == null) {
                      return;
                    }
                    // The raw error body is decoded as UTF-8 so that the same status helpers used
                    // on success can read it.
                    String errResponse = new String(volErr.networkResponse.data, "utf-8");
                    String authStatus = GeneralFunctions.isAuthenticated(errResponse);
                    // In the error path, only a "failed" auth status maps to INVALID_USER. The
                    // status check below then runs only when auth did not fail.
                    if (authStatus.equalsIgnoreCase("failed")) {
                      GeneralFunctions.showException(view, "INVALID_USER", ApprovalDashboardFragment.this.getActivity());
                      return;
                    }

                    String responseStatus = GeneralFunctions.getResponseStatus(errResponse);
                    if (Config.EXCEPTTIONS.contains(responseStatus)) {
                      GeneralFunctions.showException(view, responseStatus.toUpperCase(), ApprovalDashboardFragment.this.getActivity());
                    }
                  } catch(Exception exp) {
                  }
                }

              }) {

        // Volley calls this when it builds the form body. The captured locals are effectively
        // final, so their values are fixed when the request is created.
        public Map<String, String> getParams() {
          HashMap params = new HashMap();
          params.put("userid", uniqueId);
          params.put("username", userName);
          params.put("passwd", password);
          params.put("expirydate", passwordExpiryDate);
          params.put("param1", deviceIpAddress);
          params.put("param2", deviceId);
          params.put("param3", "5");
          params.put("paramN", uniqueIdHash);
          params.put("version", "5");
          return params;
        }
      };
      // 30000 ms timeout with 0 retries, so the request is attempted exactly once before the error
      // listener runs.
      volleyService.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      // The app-wide queue comes from VolleySingleton and is keyed on the base context.
      VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(volleyService);
      // The loader is shown after the request is queued. Volley delivers responses on the main
      // thread, so this call always runs before either callback can hide the loader.
      GeneralFunctions.showLoader(view, progressDialogDash, this.getActivity());
    } catch (Exception exp) {

    }
  }

  /**
   * Requests leave history and binds it to the recycler list. It uses progressDialog, while the
   * grid uses progressDialogDash, so the two loaders can be shown and hidden separately.
   */
  private void prepareUpcomingLeaveList(final View view) {
    try {
      if (Build.VERSION.SDK_INT >= 21) {
        progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
      } else {
        progressDialog = new ProgressDialog(getActivity());
      }
      final CoordinatorLayout dashboardLayout = (CoordinatorLayout) view.findViewById(R.id.leaveDashboardView);

      MySession session;
      String userName = null;
      String uniqueId = null;
      String uniqueIdHash = null;
      String password = null;
      String passwordExpiryDate = null;

      session = new MySession(this.getActivity().getApplicationContext());
      userName = session.getUserName();
      uniqueId = session.getUniqueId();
      uniqueIdHash = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
      password = session.getPassword();
      passwordExpiryDate = session.getPasswordExpiryDate();
      String deviceIpAddress = GeneralFunctions.getDeviceIpAddress(this.getActivity());
      String deviceId = GeneralFunctions.getDeviceId(this.getActivity());

      // Final copies let the anonymous request subclass below capture the session values.
      final String finalUserName = userName;
      final String finalUniqueId = uniqueId;
      final String finalUniqueIdHash = uniqueIdHash;
      final String finalPassword = password;
      final String finalPasswordExpiryDate = passwordExpiryDate;
      final String finalDeviceIpAddress = deviceIpAddress;
      final String finalDeviceId = deviceId;

      //Make a Request

      StringRequest historyRequest = new StringRequest(Request.Method.POST, "https://mobile-api.example/index.php/api/smartApp/my_leave_history", new Response.Listener<String>() {
        public void onResponse(String response) {
          try {
            String authStatus = GeneralFunctions.isAuthenticated(response);

            // One bundle is created per response and shared by every row click. Each click
            // overwrites its "leaveHistory" entry before the bundle is attached to a new fragment.
            Bundle bundle = new Bundle();
            switch (authStatus.toLowerCase()) {
              case "success":


                GeneralFunctions.hideLoader(ApprovalDashboardFragment.getProgressDialog(ApprovalDashboardFragment.this));
                String responseStatus;
                responseStatus = GeneralFunctions.getResponseStatus(response);

                if (Config.EXCEPTTIONS.contains(responseStatus)) {
                  GeneralFunctions.showException(view, responseStatus.toUpperCase(), ApprovalDashboardFragment.this.getActivity());
                } else {

                  // The loader was already hidden above. The second call repeats that step on the
                  // non-exception path.
                  GeneralFunctions.hideLoader(ApprovalDashboardFragment.getProgressDialog(ApprovalDashboardFragment.this));

                  JSONObject e = new JSONObject(response);
                  JSONArray leavesArray = e.getJSONArray("result");


                  // Replaces the list that the click handler below bounds-checks against.
                  ApprovalDashboardFragment.setLeaveHistories(ApprovalDashboardFragment.this,LeaveHistory.fromJson(leavesArray));

                  // The recycler is looked up in the view captured when the request was made, not
                  // in whatever view is current when the reply arrives.
                  ApprovalDashboardFragment.setRecyclerView(ApprovalDashboardFragment.this,(RecyclerView) view.findViewById(R.id.leave_recycler));
                  ApprovalDashboardFragment.setLeaveListAdapter(ApprovalDashboardFragment.this,new CustomLeaveListAdapter(ApprovalDashboardFragment.getLeaveHistories(ApprovalDashboardFragment.this)));

                  // Fixed size lets the recycler skip re-measuring itself when item contents
                  // change.
                  ApprovalDashboardFragment.getRecyclerView(ApprovalDashboardFragment.this).setHasFixedSize(true);
                  LinearLayoutManager layoutManager = new LinearLayoutManager(ApprovalDashboardFragment.getRecyclerView(ApprovalDashboardFragment.this).getContext());
                  ApprovalDashboardFragment.getRecyclerView(ApprovalDashboardFragment.this).setLayoutManager(layoutManager);
                  ApprovalDashboardFragment.getRecyclerView(ApprovalDashboardFragment.this).addItemDecoration(new DividerItemDecoration(ApprovalDashboardFragment.this.getActivity(), 1));
                  ApprovalDashboardFragment.getRecyclerView(ApprovalDashboardFragment.this).setItemAnimator(new DefaultItemAnimator());
                  ApprovalDashboardFragment.getRecyclerView(ApprovalDashboardFragment.this).setAdapter(ApprovalDashboardFragment.getLeaveListAdapter(ApprovalDashboardFragment.this));
                  // Taps are detected by MyLeaveDashboard's listener class. The callback receives
                  // the adapter position of the child under the tap.
                  ApprovalDashboardFragment.getRecyclerView(ApprovalDashboardFragment.this).addOnItemTouchListener(new MyLeaveDashboard.RecyclerItemClickListener(ApprovalDashboardFragment.this.getActivity(), new MyLeaveDashboard.RecyclerItemClickListener.OnItemClickListener() {
                    public void onItemClick(View itemView, int position) {
                      // getChildAdapterPosition can return -1 for a row that is being removed or
                      // is not yet laid out. Such positions, and any position past the list end,
                      // are ignored.
                      if (position < 0 || position >= ApprovalDashboardFragment.getLeaveHistories(ApprovalDashboardFragment.this).size()) {
                        return;
                      }
                      LeaveHistory leaveHistory = (LeaveHistory) ApprovalDashboardFragment.getLeaveHistories(ApprovalDashboardFragment.this).get(position);

                      Fragment fragment = new MyLeaveDetailsFragment();

                      // A null history entry still opens the detail fragment. Its bundle then
                      // carries no new "leaveHistory" value, or the one left by an earlier click.
                      if(leaveHistory != null) {
                        bundle.putSerializable("leaveHistory", leaveHistory);
                      }

                      fragment.setArguments(bundle);
                      FragmentTransaction transaction = ApprovalDashboardFragment.this.getFragmentManager().beginTransaction();
                      transaction.replace(R.id.container, fragment);
                      // Adding to the back stack lets Back return from the detail fragment to this
                      // dashboard.
                      transaction.addToBackStack(null);
                      transaction.commit();
                    }
                  }));
                  ApprovalDashboardFragment.getLeaveListAdapter(ApprovalDashboardFragment.this).notifyDataSetChanged();
                }


                dashboardLayout.setVisibility(View.VISIBLE);
                break;
              // Here "failed" and "unauthorized" share one branch and both report INVALID_USER.
              case "failed":
              case "unauthorized":

                GeneralFunctions.hideLoader(ApprovalDashboardFragment.getProgressDialog(ApprovalDashboardFragment.this));
                GeneralFunctions.showException(view, "INVALID_USER", ApprovalDashboardFragment.this.getActivity());
                break;
            }

          } catch (Exception exp) {

          }

        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volErr) {
          try {
            GeneralFunctions.hideLoader(ApprovalDashboardFragment.getProgressDialog(ApprovalDashboardFragment.this));
            if (volErr.networkResponse == null) {
              return;
            }
            String errResponse = new String(volErr.networkResponse.data, "utf-8");

            String authStatus = GeneralFunctions.isAuthenticated(errResponse);
            // Mirrors the grid request's error path. A "failed" auth status reports INVALID_USER
            // and skips the exception-status lookup.
            if (authStatus.equalsIgnoreCase("failed")) {
              GeneralFunctions.showException(view, "INVALID_USER", ApprovalDashboardFragment.this.getActivity());
              return;
            }

            String responseStatus = GeneralFunctions.getResponseStatus(errResponse);
            if (Config.EXCEPTTIONS.contains(responseStatus)) {
              GeneralFunctions.showException(view, responseStatus.toUpperCase(), ApprovalDashboardFragment.this.getActivity());
            }

          } catch (Exception exp) {
          }
        }
      }) {
        // Same fields as the balance request, plus a "filter" entry that only this history request
        // sends.
        public Map<String, String> getParams() {
          HashMap params = new HashMap();
          params.put("userid", finalUniqueId);
          params.put("username", finalUserName);
          params.put("passwd", finalPassword);
          params.put("expirydate", finalPasswordExpiryDate);
          params.put("filter", "XZ");
          params.put("param1", finalDeviceIpAddress);
          params.put("param2", finalDeviceId);
          params.put("param3", "5");
          params.put("paramN", finalUniqueIdHash);
          params.put("version", "5");
          return params;
        }
      };
      // Single attempt with a 30000 ms timeout, as for the balance request.
      historyRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      VolleySingleton.getInstance(this.getActivity().getBaseContext()).addToRequestQueue(historyRequest);
      GeneralFunctions.showLoader(view, progressDialog, this.getActivity());
    }catch (Exception exp) {

    }
  }

  /**
   * Widens the grid to the width of one measured cell times the cell count. For example, 3 cells
   * each measuring 120 px set the grid width to 360 px. Only cell 0 is measured, so cells of
   * different widths are all treated as that width.
   */
  private void setDynamicWidth(GridView gridView) {
    ListAdapter adapter = gridView.getAdapter();
    if(adapter == null) {
      return;
    } else {
      int count = adapter.getCount();
      int totalWidth = 0;
      View itemView = adapter.getView(0, (View)null, gridView);
      // Both measure specs are 0, meaning UNSPECIFIED with size 0, so the cell reports its natural
      // width unconstrained by the grid.
      itemView.measure(0, 0);
      totalWidth = itemView.getMeasuredWidth() * count;
      ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
      layoutParams.width = totalWidth;
      gridView.setLayoutParams(layoutParams);
    }
  }

  /**
   * Opens the details of the tapped leave type. The position indexes leaveTypes directly, which
   * matches the grid because the adapter was built over the same list.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Bundle bundle = new Bundle();

    try {
      LeaveTypeBalance leaveType = (LeaveTypeBalance)this.leaveTypes.get(position);
      Fragment fragment = new MyLeaveTypeDetailsFragment();

      if(leaveType != null) {
        bundle.putSerializable("leaveType", leaveType);
      }

      fragment.setArguments(bundle);
      FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
      transaction.replace(R.id.container, fragment);
      transaction.addToBackStack(null);
      transaction.commit();
    } catch (ClassCastException exp) {
      ;
    }
  }

  /**
   * Turns single taps on a RecyclerView child into item-click callbacks carrying the child view
   * and its adapter position.
   */
  public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    public GestureDetector gestureDetector;
    public MyLeaveDashboard.RecyclerItemClickListener.OnItemClickListener mListener;

    public RecyclerItemClickListener(Context context, MyLeaveDashboard.RecyclerItemClickListener.OnItemClickListener listener) {
      this.mListener = listener;
      // Returning true on single tap up is what makes onTouchEvent report a completed tap. Other
      // gestures return false, so they fire no click.
      this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
        public boolean onSingleTapUp(MotionEvent event) {
          return true;
        }
      });
    }

    /**
     * Every touch event is fed to the gesture detector, and the listener fires only when the
     * detector reports a tap over a child view.
     */
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
      View childView = recyclerView.findChildViewUnder(event.getX(), event.getY());
      if(childView != null && this.mListener != null && this.gestureDetector.onTouchEvent(event)) {
        this.mListener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
      }

      // Never intercepting leaves the gesture with the RecyclerView, so scrolling and child touch
      // handling keep working.
      return false;
    }

    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
      void onItemClick(View view, int position);
    }
  }

  /**
   * These static accessors let the anonymous listeners read and replace the fragment's fields by
   * passing in the fragment.
   */
  public static ProgressDialog getProgressDialogDash(ApprovalDashboardFragment approvalDashboardFragment) {
    return approvalDashboardFragment.progressDialogDash;
  }

  public static ArrayList getLeaveTypes(ApprovalDashboardFragment approvalDashboardFragment) {
    return approvalDashboardFragment.leaveTypes;
  }

  /**
   * Replaces the list reference rather than copying items, and returns the newly stored list.
   */
  public static ArrayList setLeaveTypes(ApprovalDashboardFragment leaveDashboardFragment, ArrayList arrayList) {
    leaveDashboardFragment.leaveTypes = arrayList;
    return leaveDashboardFragment.leaveTypes;
  }

  public static ApprovalDashboardGridviewAdapter getGridviewAdapter(ApprovalDashboardFragment approvalDashboardFragment) {
    return approvalDashboardFragment.gridviewAdapter;
  }

  public static ApprovalDashboardGridviewAdapter setGridviewAdapter(ApprovalDashboardFragment leaveDashboardFragment, ApprovalDashboardGridviewAdapter gridViewAdapter) {
    leaveDashboardFragment.gridviewAdapter = gridViewAdapter;
    return leaveDashboardFragment.gridviewAdapter;
  }
  public static GridView getGridView(ApprovalDashboardFragment approvalDashboardFragment) {
    return approvalDashboardFragment.gridView;
  }

  /**
   * Gives the callbacks access to the private setDynamicWidth. It should be called only after the
   * grid's adapter is set, because the width comes from that adapter's cells.
   */
  public static void applyDynamicWidth(ApprovalDashboardFragment approvalDashboardFragment,GridView gridView) {
    approvalDashboardFragment.setDynamicWidth(gridView);
  }

  public static ProgressDialog getProgressDialog(ApprovalDashboardFragment approvalDashboardFragment) {
    return approvalDashboardFragment.progressDialog;
  }

  public static ArrayList getLeaveHistories(ApprovalDashboardFragment leaveDashboardFragment) {
    return leaveDashboardFragment.leaveHistories;
  }

  public static ArrayList setLeaveHistories(ApprovalDashboardFragment leaveDashboardFragment, ArrayList arrayList) {
    leaveDashboardFragment.leaveHistories = arrayList;
    return leaveDashboardFragment.leaveHistories;
  }

  public static RecyclerView getRecyclerView(ApprovalDashboardFragment leaveDashboardFragment) {
    return leaveDashboardFragment.recyclerView;
  }

  /**
   * Stores the recycler found in the response callback, so that the later setup calls and the
   * click handler work on the same view.
   */
  public static RecyclerView setRecyclerView(ApprovalDashboardFragment leaveDashboardFragment,RecyclerView recyclerView) {
    leaveDashboardFragment.recyclerView=recyclerView;
    return leaveDashboardFragment.recyclerView;
  }

  public static CustomLeaveListAdapter getLeaveListAdapter(ApprovalDashboardFragment approvalDashboardFragment) {
    return approvalDashboardFragment.mAdapter;
  }

  /**
   * Stores the list adapter so the response callback can call notifyDataSetChanged on it after
   * wiring the recycler.
   */
  public static CustomLeaveListAdapter setLeaveListAdapter(ApprovalDashboardFragment leaveDashboardFragment, CustomLeaveListAdapter leaveListAdapter) {
    leaveDashboardFragment.mAdapter=leaveListAdapter;
    return leaveDashboardFragment.mAdapter;
  }
}
