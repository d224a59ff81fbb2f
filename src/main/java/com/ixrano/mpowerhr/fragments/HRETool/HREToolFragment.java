/*
 * Loads two server-backed sections for the signed-in user: a single-row grid of leave-type
 * balances and a list of leave-history records. onCreateView checks connectivity and the MySession
 * login, then sends two independent Volley POST requests built from the same session and device
 * values. Each response handler parses the "result" array into a model list held in a field,
 * attaches an adapter and reveals its own CoordinatorLayout. Tapping a grid cell or a list row
 * replaces R.id.container with a detail fragment that carries the chosen item as a Serializable
 * argument and is pushed on the back stack. The retry button detaches and reattaches the fragment
 * so that onCreateView runs again and both requests are resent.
 */
package com.ixrano.mpowerhr.fragments.HRETool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.ixrano.mpowerhr.adapter.CustomLeaveListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.adapter.HREToolAdapter;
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
 * balance grid, so both kinds of tap are routed through the two callbacks below.
 */
public class HREToolFragment extends Fragment implements View.OnClickListener
        ,AdapterView.OnItemClickListener{
    /**
     * Assigned in onAttach only when the context is an Activity, and left null otherwise; the rest
     * of the shown code calls getActivity() instead.
     */
    public Activity activity = null;
    /**
     * Replaced wholesale by each successful balance response, and the same list object is handed
     * to the grid adapter, so a grid position is also a valid index here.
     */
    public ArrayList<LeaveTypeBalance> leaveTypes = new ArrayList<LeaveTypeBalance>();
    /**
     * Replaced by each successful history response; the row-click callback reads this field at tap
     * time, so it always indexes the most recently loaded list.
     */
    public ArrayList<LeaveHistory> leaveHistories = new ArrayList<LeaveHistory>();
    public GridView gridView;
    public HREToolAdapter gridviewAdapter;
    /**
     * Dialog for the history request, kept separate from progressDialogDash so that each request
     * hides only its own loader.
     */
    public ProgressDialog progressDialog = null;
    public ProgressDialog progressDialogDash = null;
    public RecyclerView recyclerView;
    public CustomLeaveListAdapter mAdapter;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after a
     * configuration change or process restore.
     */
    public HREToolFragment(){}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Both dialogs may still be open when the view is torn down, for example on retry or
        // navigation, because their responses may not have arrived yet; dismissing them here keeps
        // them from outliving the view.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (progressDialogDash != null && progressDialogDash.isShowing())
            progressDialogDash.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hretool, container, false);
        // When getLoggedInUser returns null, neither request is sent and the screen stays as
        // inflated, with both sections in their layout-defined state.
        MySession session = new MySession(getActivity().getApplicationContext());
        String loggedInUser = session.getLoggedInUser();
        Button btnRetry = (Button)view.findViewById(R.id.btnRetry);

        if(btnRetry != null){
            btnRetry.setOnClickListener(this);
        }

        // Without a network no request is made and only the no_internet message is shown; the
        // retry button has already been wired above so the user can try again.
        if(!GeneralFunctions.isNetworkAvailable(getActivity())){
            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
        }else{
            if(loggedInUser != null){
                prepareLeaveBalanceGrid(view);
                prepareUpcomingLeaveList(view);
            }
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnRetry){
            // A detach followed by an attach in one transaction destroys and rebuilds this
            // fragment's view, so onDestroyView dismisses any open dialog and onCreateView
            // re-checks the network and resends both requests.
            getFragmentManager()
                .beginTransaction()
                .detach(this)
                .attach(this)
                .commit();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Bundle bundle = new Bundle();
        try {
            // The grid position maps straight onto leaveTypes because the adapter was built from
            // this same list; for example, tapping the third cell opens the third parsed
            // LeaveTypeBalance.
            LeaveTypeBalance selectedItem = this.leaveTypes.get(i);
                Fragment fragment = new MyLeaveTypeDetailsFragment();
                // If the entry is null the detail fragment still opens, but with an empty argument
                // bundle.
                if (selectedItem != null) {
                    bundle.putSerializable("leaveType", selectedItem);
                }
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container, fragment);
            // Pushing the replacement onto the back stack lets Back return to this screen instead
            // of leaving the container empty.
            transaction.addToBackStack(null);
            transaction.commit();
        }catch(ClassCastException e){

        }
    }

    /**
     * Requests the per-type leave balances, then on success fills the grid, widens it to fit every
     * cell and shows the hreToolView section; failures only hide the loader and show a message.
     */
    private void prepareLeaveBalanceGrid(final View view){
        // The custom dialog theme is applied only on Lollipop and later; older devices get the
        // default dialog style.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialogDash = new ProgressDialog(getActivity());
        }
        try {
            // This section is made visible only on the "success" branch below, so a failed or
            // rejected request leaves it in its inflated visibility.
            final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.hreToolView) ;
            MySession session = new MySession(getActivity().getApplicationContext());
            final String userName = session.getUserName();
            final String uniqueId = session.getUniqueId();
            // The transaction key is the stored unique id passed through
            // GeneralFunctions.aes_decrypt and then GeneralFunctions.getSha2Hash, and it is sent
            // as "paramN".
            final String transactionKey = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String userPwd = session.getPassword();
            final String expDate = session.getPasswordExpiryDate();
            // All request values are captured as final locals now because getParams runs later,
            // when Volley builds the request body on its own thread, and reads them from the
            // anonymous class.
            final String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceId = GeneralFunctions.getDeviceId(getActivity());
            this.gridView = (GridView)view.findViewById(R.id.gridHRETool);
            // The listener is attached before any data exists; until the response arrives the grid
            // has no cells, so onItemClick cannot fire early.
            this.gridView.setOnItemClickListener(this);

            String url = "https://m.mobile-hr.example/index.php/api/smartApp/my_leaves";

            StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The keyword from isAuthenticated is lower-cased so matching ignores
                        // case; any value other than the three cases falls through the switch and
                        // leaves the loader showing.
                        String error = GeneralFunctions.isAuthenticated(response);
                        switch (error.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialogDash);
                                String status = GeneralFunctions.getResponseStatus(response);
                                // A status found in Config.EXCEPTTIONS is shown upper-cased and
                                // the grid is not rebuilt, yet the section is still made visible
                                // further down.
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                } else {
                                    JSONObject responseObject = new JSONObject(response);
                                    JSONArray result = responseObject.getJSONArray("result");
                                    leaveTypes = LeaveTypeBalance.fromJson(result);
                                    gridviewAdapter = new HREToolAdapter(getActivity(), R.layout.fragment_leave_grid_row, leaveTypes);
                                    // One column per leave type keeps every cell in a single row;
                                    // for example, 4 parsed types give 4 columns, and
                                    // setDynamicWidth then sizes the grid to hold them side by
                                    // side.
                                    gridView.setNumColumns(leaveTypes.size());
                                    gridView.setAdapter(gridviewAdapter);
                                    setDynamicWidth(gridView);
                                }
                                // This also runs on the exception branch, where an adapter from an
                                // earlier successful load may still be attached, and refreshes it.
                                if (gridviewAdapter != null) {
                                    gridviewAdapter.notifyDataSetChanged();
                                }
                                coordinatorLayout.setVisibility(View.VISIBLE);
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialogDash);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialogDash);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialogDash);
                        // networkResponse is null when no HTTP response came back at all, such as
                        // on a timeout or a lost connection, so that case is reported as no
                        // internet.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 and put through the same
                        // authentication and status checks as a successful response; a status
                        // outside Config.EXCEPTTIONS shows nothing.
                        String errorData = new String(error.networkResponse.data, "utf-8");
                        if (GeneralFunctions.isAuthenticated(errorData).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String status = GeneralFunctions.getResponseStatus(errorData);
                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                //Passing the data to API as POST method
                @Override
                public Map<String, String> getParams() {

                    // The form fields are rebuilt on each call from the captured session and
                    // device values; the keys and fixed values are the ones the endpoint reads.
                    Map<String, String> param = new HashMap<>();
                    param.put("userid", uniqueId);
                    param.put("username", userName);
                    param.put("passwd", userPwd);
                    param.put("expirydate", expDate);
                    param.put("param1", ipAddress);
                    param.put("param2", deviceId);
                    param.put("param3", "5");
                    param.put("paramN", transactionKey);
                    param.put("version", "5");

                    return param;
                }
            };

            // A 30-second timeout with zero retries sends any failure straight to onErrorResponse;
            // the backoff multiplier has no effect when there are no retries.
            req.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Volley delivers callbacks on the main thread, and that thread is busy until this
            // method returns, so the loader below is always shown before the response handler can
            // hide it.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(req);
            GeneralFunctions.showLoader(view, progressDialogDash, getActivity());

        } catch (Exception e) {
        }
    }

    /**
     * Requests the leave-history list in the same way as the balance grid, adding a "filter"
     * field, then builds the RecyclerView with dividers and a row-tap handler that opens
     * MyLeaveDetailsFragment.
     */
    private void prepareUpcomingLeaveList(final View view){
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.leaveDashboardView) ;
            MySession session = new MySession(getActivity().getApplicationContext());
            final String username = session.getUserName();
            final String uniqueId = session.getUniqueId();
            final String transactionKey = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String passwd = session.getPassword();
            final String expirydate = session.getPasswordExpiryDate();
            final String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceId = GeneralFunctions.getDeviceId(getActivity());


            String url = "https://m.mobile-hr.example/index.php/api/smartApp/my_leave_history";

            StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        final String error = GeneralFunctions.isAuthenticated(response);
                        // One bundle is created per response and reused by every row tap from that
                        // listener, so a tap on a null row keeps the previous row's "leaveHistory"
                        // value.
                        final Bundle bundle = new Bundle();
                        switch (error.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String status = GeneralFunctions.getResponseStatus(response);
                                if(Config.EXCEPTTIONS.contains(status)){
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                }else {
                                    GeneralFunctions.hideLoader(progressDialog);
                                    JSONObject responseObject = new JSONObject(response);
                                    JSONArray jsonArray = responseObject.getJSONArray("result");
                                    leaveHistories = LeaveHistory.fromJson(jsonArray);
                                    //Adding adapter to recyclerview
                                    recyclerView = (RecyclerView) view.findViewById(R.id.leave_recycler);
                                    mAdapter = new CustomLeaveListAdapter(leaveHistories);
                                    recyclerView.setHasFixedSize(true);
                                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                    recyclerView.setLayoutManager(mLayoutManager);
                                    // The decoration and the touch listener are added rather than
                                    // replaced, so each successful response delivered to the same
                                    // view adds another; the retry path inflates a fresh view,
                                    // which starts with none.
                                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(mAdapter);
                                    // This uses MyLeaveDashboard's listener class, not the nested
                                    // RecyclerItemClickListener declared at the end of this
                                    // fragment.
                                    recyclerView.addOnItemTouchListener(new MyLeaveDashboard.RecyclerItemClickListener(getActivity(), new MyLeaveDashboard.RecyclerItemClickListener.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            // getChildAdapterPosition returns -1 (NO_POSITION) for
                                            // a child whose adapter position is unknown, and a
                                            // list replaced since the tap can be shorter, so both
                                            // out-of-range cases are ignored.
                                            if (position < 0 || position >= leaveHistories.size()) {
                                                return;
                                            }
                                            LeaveHistory selectedItem = leaveHistories.get(position);
                                            Fragment fragment = new MyLeaveDetailsFragment();
                                            if(selectedItem != null){
                                                bundle.putSerializable("leaveHistory", selectedItem);
                                            }
                                            fragment.setArguments(bundle);
                                            FragmentManager fragmentManager = getFragmentManager();
                                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                                            transaction.replace(R.id.container, fragment);
                                            transaction.addToBackStack(null);
                                            transaction.commit();

                                        }
                                    }));
                                    mAdapter.notifyDataSetChanged();
                                }
                                // view.VISIBLE is the static View.VISIBLE constant reached through
                                // the instance, so this works the same as in the balance handler.
                                coordinatorLayout.setVisibility(view.VISIBLE);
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
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String errorData = new String (error.networkResponse.data, "utf-8");
                        if(GeneralFunctions.isAuthenticated(errorData).equalsIgnoreCase("failed")){
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String status = GeneralFunctions.getResponseStatus(errorData);
                        if(Config.EXCEPTTIONS.contains(status)){
                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }){
                //Passing the data to API as POST method
                @Override
                public Map<String, String> getParams() {

                    Map<String, String> param = new HashMap<>();
                    param.put("userid", uniqueId);
                    param.put("username", username);
                    param.put("passwd", passwd);
                    param.put("expirydate", expirydate);
                    // Only this request sends a "filter" field; the remaining fields match those
                    // sent by the balance request.
                    param.put("filter", "XZ");
                    param.put("param1", ipAddress);
                    param.put("param2", deviceId);
                    param.put("param3", "5");
                    param.put("paramN", transactionKey);
                    param.put("version", "5");

                    return param;
                }
            };

            req.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(req);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch (Exception e) {
        }
    }

    /**
     * Sizes the grid to fit all cells by measuring the first cell with no constraints (measure(0,
     * 0) means UNSPECIFIED for both axes) and multiplying its width by the item count; for
     * example, a 120 px cell and 4 items give a 480 px grid, which assumes every cell is as wide
     * as the first.
     */
    private void setDynamicWidth(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        View listItem = adapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        int totalWidth = listItem.getMeasuredWidth() * count;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        gridView.setLayoutParams(params);
    }

    /**
     * Turns single taps on a RecyclerView child into callbacks that carry the child view and its
     * adapter position, while still letting the RecyclerView scroll.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener{

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }
        public RecyclerItemClickListener(Context context, MyLeaveDashboard.RecyclerItemClickListener.OnItemClickListener listener) {
            mListener = listener;
            // The detector reports true only from onSingleTapUp, so onTouchEvent returns true only
            // for the event that ends a tap and not for drags or flings.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }
        public MyLeaveDashboard.RecyclerItemClickListener.OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // The detector is fed every intercepted event so it can recognise the whole gesture,
            // and the child under the finger is looked up from the event's coordinates.
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            }
            // Returning false never claims the gesture, so scrolling and the children's own touch
            // handling go on as usual.
            return false;
        }

        /**
         * Because onInterceptTouchEvent always returns false, the RecyclerView never routes events
         * here, so an empty body is enough.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        /**
         * Requests to stop intercepting are ignored, since this listener never holds on to a
         * gesture.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }
    }
}
