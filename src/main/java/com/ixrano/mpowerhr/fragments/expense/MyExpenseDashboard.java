/*
 * Shows the employee's expense dashboard: a single-row grid of expense types with their balances,
 * and a list of past expense groups. When the view is created, and only if there is network and a
 * logged-in user, two independent POST requests go through the shared Volley queue. Each request
 * sends session credentials and device identifiers. Each response is checked for auth status and a
 * server exception code before its "result" array is parsed into expenseTypes or expenseHistories.
 * Tapping a grid cell or a list row replaces the container with a detail fragment that receives
 * the chosen item, while the retry button detaches and reattaches the fragment to run view
 * creation again.
 */
package com.ixrano.mpowerhr.fragments.expense;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomExpenseGridViewAdapter;
import com.ixrano.mpowerhr.adapter.CustomExpenseGroupListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.leave.MyLeaveDashboard;
import com.ixrano.mpowerhr.objects.ExpenseHistory;
import com.ixrano.mpowerhr.objects.ExpenseTypeBalance;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the grid cells and the retry button, so both handlers
 * read the same fields the requests fill.
 */
public class MyExpenseDashboard extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Empty public constructor, which the fragment framework needs to re-create the fragment by
     * reflection after a configuration change or process death.
     */
    public MyExpenseDashboard() {
    }

    /**
     * gridView is looked up before the balance request is queued, but gridviewAdapter is only
     * assigned in that request's success handler, so it stays null until data arrives.
     */
    public CustomExpenseGridViewAdapter gridviewAdapter;
    public GridView gridView;

    /**
     * Each successful response replaces these lists wholesale. Click handlers index into the
     * current list, so positions match the adapter built from that same list.
     */
    public ArrayList<ExpenseTypeBalance> expenseTypes = new ArrayList<ExpenseTypeBalance>();
    public ArrayList<ExpenseHistory> expenseHistories = new ArrayList<ExpenseHistory>();

    /**
     * progressDialog belongs to the history request and progressDialogDash to the balance request;
     * both are re-created on every view creation.
     */
    public ProgressDialog progressDialog = null;
    public ProgressDialog progressDialogDash = null;

    public RecyclerView recyclerView;
    public CustomExpenseGroupListAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismisses the balance loader if the view is torn down while its request is still in
        // flight, so the dialog does not outlive the window it was shown on.
        if (progressDialogDash != null && progressDialogDash.isShowing())
            progressDialogDash.dismiss();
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
        // Detaching and reattaching destroys and re-creates the view, so onCreateView runs again,
        // re-checks the network and sends both requests afresh.
        if (v.getId() == R.id.btnRetry) {
            FragmentManager fragMgr = getFragmentManager();
            FragmentTransaction fragTr;

            fragTr = fragMgr.beginTransaction().detach(this).attach(this);
            fragTr.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        getActivity().setTitle("My Expense");

        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View v = inflater.inflate(R.layout.fragment_my_expense, container,
                false);
        MySession session = new MySession(this.getActivity()
                .getApplicationContext());
        // A null logged-in user skips both requests, leaving the layout empty with no error shown.
        String loggedInUser = session.getLoggedInUser();
        // Get Error Button
        Button btnRetry = (Button) v.findViewById(R.id.btnRetry);
        if (btnRetry != null) {
            btnRetry.setOnClickListener(this);
        }
        // Without network the error view is shown instead of loading; the retry button wired above
        // is the way back into the loading path.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(v, "NO_INTERNET", getActivity());
        } else{
            if (loggedInUser != null) {
                // The two loads run independently and may finish in either order; neither reads
                // the other's data.
                prepareExpenseBalanceGrid(v);
                prepareExpenseList(v);
            }
        }
        // Forces the root to fill its parent whatever layout params it was inflated with.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ExpenseTypeBalance expenseType = null;
        Bundle bundle = new Bundle();
        try {

            // The position indexes expenseTypes directly, which matches the grid because the
            // adapter was built from this same list.
            expenseType = expenseTypes
                    .get(position);
            Fragment newFragment = new MyExpenseTypeDetailsFragment();


            // The type is passed as a Serializable under the key expenseType for the details
            // fragment to read from its arguments.
            if (expenseType != null) {
                bundle.putSerializable("expenseType", expenseType);
            }
            newFragment.setArguments(bundle);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Replacing the container and adding to the back stack lets Back return here, which
            // re-creates this view and reloads both sections.
            fragmentTransaction.replace(R.id.container, newFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } catch (ClassCastException e) {
        }

    }

    /**
     * Creates the balance loader, wires the grid's click listener and queues a POST for expense
     * types with balances. The loader is shown right after queueing and hidden by whichever
     * listener handles the outcome.
     */
    private void prepareExpenseBalanceGrid(final View view) {
        // On API 21 and later the loader uses the app's dialog theme; older versions get the
        // default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.progressDialogDash = new ProgressDialog(this.getActivity(), R.style.MyDialogTheme);

        } else {
            this.progressDialogDash = new ProgressDialog(this.getActivity());

        }
        try {

            MySession session = new MySession(this.getActivity()
                    .getApplicationContext());


            // Session and device values are read once and captured as finals, because getParams
            // runs later, when Volley builds the request body.
            final String userName = session.getUserName();
            final String userId = session.getUniqueId();
            final String userIdEnc = session.getUniqueId();
            // userId and userIdEnc hold the same session value: one is sent as is, the other is
            // decrypted and hashed with SHA-2 to form paramN.
            final String userIdHash = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(userIdEnc));
            final String password = session.getPassword();
            final String expiryDate = session.getPasswordExpiryDate();
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());

            String url = "https://mobile.example/index.php/api/BusinessExpenseApp/expense_type_list_with_emloyee_balance";

            this.gridView = view.findViewById(R.id.gridExpenseDashboard);
            gridView.setOnItemClickListener(this);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        String authStatus = GeneralFunctions.isAuthenticated(response);
                        // The status is lower-cased, so matching ignores case; a status matching
                        // none of the cases does nothing here.
                        switch (authStatus.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialogDash);
                                String serverExceptionCode = GeneralFunctions.getResponseStatus(response);
                                // A response whose status code is listed in Config.EXCEPTTIONS is
                                // treated as an error and shown as CONFIG_MISSING instead of being
                                // parsed.
                                if (Config.EXCEPTTIONS.contains(serverExceptionCode)) {
                                    GeneralFunctions.showException(view, "CONFIG_MISSING", getActivity());
                                } else {
                                    JSONArray employeeExpenseList=  new JSONObject(response).getJSONArray("result");
                                    expenseTypes = ExpenseTypeBalance.fromJson(employeeExpenseList);
                                    gridviewAdapter = new CustomExpenseGridViewAdapter(getActivity(),
                                            R.layout.fragment_expense_grid_row,
                                            expenseTypes);


                                    // One column per expense type keeps every type in one row; for
                                    // example three types give three columns, and setDynamicWidth
                                    // then widens the grid to fit them side by side.
                                    gridView.setNumColumns(expenseTypes.size());

                                    gridView.setAdapter(gridviewAdapter);
                                    //call the function to dynamically size cells
                                    setDynamicWidth(gridView);
                                }
                                gridviewAdapter.notifyDataSetChanged();

                                break;
                            // failed has no body of its own and falls through to the unauthorized
                            // branch, so both hide the loader and show INVALID_USER.
                            case "failed":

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
                        String json = null;
                        NetworkResponse response = error.networkResponse;
                        // The loader is hidden first, so every exit below, the early returns
                        // included, leaves it closed.
                        GeneralFunctions.hideLoader(progressDialogDash);
                        // Volley leaves networkResponse null when no HTTP reply arrived, as on a
                        // timeout or lost connection, so the no-internet message is shown.
                        if (response == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 and put through the same auth and
                        // status checks as a success body.
                        json = new String(response.data, "utf-8");
                        String authStatus = GeneralFunctions.isAuthenticated(json);
                        if (authStatus.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String serverExceptionCode = GeneralFunctions.getResponseStatus(json);

                        if (Config.EXCEPTTIONS.contains(serverExceptionCode)) {

                            // Here the server's own code, upper-cased, picks the message shown,
                            // unlike the success path, which always shows CONFIG_MISSING.
                            GeneralFunctions.showException(view, serverExceptionCode.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {

                    }
                }

            }) {
                @Override
                public Map<String, String> getParams() {
                    // Volley form-encodes this map as the POST body; param3 and version carry
                    // fixed values on every call.
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("userid", userId);
                    params.put("username", userName);
                    params.put("passwd", password);
                    params.put("expirydate", expiryDate);
                    params.put("param1", param1);
                    params.put("param2", param2);
                    params.put("param3", "5");
                    params.put("paramN", userIdHash);
                    params.put("version", "5");

                    return params;
                }
            };
            // 30-second timeout with zero retries, so a slow server yields a single error callback
            // rather than repeated posts; the backoff multiplier has no effect with no retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Access the RequestQueue through your singleton class.
            VolleySingleton.getInstance(this.getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // Shown after queueing; Volley delivers results on the main thread, which this method
            // occupies, so no listener can hide the loader before this call returns.
            GeneralFunctions.showLoader(view, this.progressDialogDash, getActivity());

        } catch (Exception e) {
        }
    }

    /**
     * Loads the expense history into the recycler view. It sends the same credential set as the
     * balance request plus a fixed filter, with the same timeout and the same error handling.
     */
    private void prepareExpenseList(final View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.progressDialog = new ProgressDialog(getActivity(),
                        R.style.MyDialogTheme);
            } else {
                this.progressDialog = new ProgressDialog(getActivity());
            }

            // The dashboard container is made visible only after a success status, whether or not
            // records were found.
            final LinearLayout expenseDash = view
                    .findViewById(R.id.expenseDashboardView);
            MySession session = new MySession(this.getActivity()
                    .getApplicationContext());
            String url = "https://mobile.example/index.php/api/BusinessExpenseApp/employee_expense_history";
            final String userName = session.getUserName();
            final String userId = session.getUniqueId();
            final String expiryDate = session.getPasswordExpiryDate();
            final String userIdEnc = session.getUniqueId();
            final String userIdHash = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(userIdEnc));
            final String password = session.getPassword();
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        String authStatus = GeneralFunctions.isAuthenticated(response);

                        // One Bundle per response is shared by every tap on the list; each tap
                        // overwrites the expenseHistory key before handing the bundle to the new
                        // fragment.
                        Bundle bundle = new Bundle();


                        switch (authStatus.toLowerCase()) {

                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String serverExceptionCode = GeneralFunctions.getResponseStatus(response);
                                // On a listed exception code the history section shows a No
                                // records found snackbar instead of an error view.
                                if (Config.EXCEPTTIONS.contains(serverExceptionCode)) {
                                    GeneralFunctions.showSnackbar("No records found!", getView());
                                } else {
                                    GeneralFunctions.hideLoader(progressDialog);
                                    JSONArray employeeExpenseList=  new JSONObject(response).getJSONArray("result");
                                    expenseHistories =  ExpenseHistory.fromJson(employeeExpenseList);


                                    // The recycler view is set up only once data is in hand, with
                                    // a vertical linear layout, dividers, the default animator and
                                    // the new adapter.
                                    recyclerView = view.findViewById(R.id.recycler_view);


                                    mAdapter = new CustomExpenseGroupListAdapter(expenseHistories);


                                    // Fixed size tells RecyclerView that adapter changes won't
                                    // alter its own dimensions, so it can skip a full relayout on
                                    // updates.
                                    recyclerView.setHasFixedSize(true);

                                    // use a linear layout manager
                                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
                                    recyclerView.setLayoutManager(layoutManager);
                                    recyclerView.addItemDecoration(
                                            new DividerItemDecoration(getActivity(), 1));


                                    // specify an adapter
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(mAdapter);

                                    // Taps are detected by the leave dashboard's nested touch
                                    // listener, which reports the child view and its adapter
                                    // position.
                                    recyclerView.addOnItemTouchListener(
                                            new MyLeaveDashboard.RecyclerItemClickListener(getActivity(), new MyLeaveDashboard.RecyclerItemClickListener.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view, int position) {
                                                    // The range check drops positions such as
                                                    // RecyclerView.NO_POSITION (-1), which a tap can
                                                    // report while the list is changing.
                                                    if (position < 0 || position >= expenseHistories.size()) {
                                                        return;
                                                    }
                                                    ExpenseHistory expenseHistory = expenseHistories.get(position);
                                                    Fragment newFragment = new MyExpenseDashboardGroupDetailsFragment();
                                                    if (expenseHistory != null) {
                                                        bundle.putSerializable("expenseHistory", expenseHistory);
                                                    }
                                                    newFragment.setArguments(bundle);

                                                    FragmentManager fragmentManager = getFragmentManager();
                                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                                    // Same replace-and-back-stack step as the grid, so
                                                    // Back returns to this dashboard.
                                                    fragmentTransaction.replace(R.id.container, newFragment);
                                                    fragmentTransaction.addToBackStack(null);
                                                    fragmentTransaction.commit();
                                                }
                                            })
                                    );

                                }
                                expenseDash.setVisibility(View.VISIBLE);
                                break;
                            // As in the balance handler, failed falls through to unauthorized and
                            // shows INVALID_USER.
                            case "failed":

                            case "unauthorized":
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

                        String json = null;
                        NetworkResponse response = error.networkResponse;
                        // A missing network response shows the no-internet message, as in the
                        // balance request.
                        if (response == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        json = new String(response.data, "utf-8");
                        String authStatus = GeneralFunctions.isAuthenticated(json);
                        if (authStatus.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String serverExceptionCode = GeneralFunctions.getResponseStatus(json);

                        if (Config.EXCEPTTIONS.contains(serverExceptionCode)) {
                            GeneralFunctions.showException(view, serverExceptionCode.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {

                    }
                }

            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("userid", userId);
                    params.put("username", userName);
                    params.put("passwd", password);
                    params.put("expirydate", expiryDate);
                    // The history request adds a fixed filter value that the balance request does
                    // not send.
                    params.put("filter", "AA");
                    params.put("param1", param1);
                    params.put("param2", param2);
                    params.put("param3", "5");
                    params.put("paramN", userIdHash);
                    params.put("version", "5");

                    return params;
                }
            };
            // Same single-attempt, 30-second policy as the balance request.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(this.getActivity().getBaseContext()).addToRequestQueue(stringRequest);

        } catch (Exception e) {
        }

    }

    /*
       Function to set GridView width dynamically to the
       measured width of one cell times the number of items
     */
    private void setDynamicWidth(GridView gridView) {
        // Only the adapter already set on the grid is used; with none, the layout params are left
        // untouched.
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {
            return;
        }

        int totalWidth = 0;

        // Only the first cell is built and measured, and every cell is taken to share its width;
        // for example a 120-pixel cell with 4 types gives a 480-pixel grid.
        View listItem = gridViewAdapter.getView(0, null, gridView);
        // Measuring with 0 and 0 passes MeasureSpec.UNSPECIFIED on both axes, so the cell reports
        // its natural width.
        listItem.measure(0, 0);
        totalWidth = listItem.getMeasuredWidth();

        int totalColumnWidth = totalWidth * gridViewAdapter.getCount();

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Only the width of the existing params is changed, so height and other fields from the
        // layout are kept.
        params.width = totalColumnWidth;
        gridView.setLayoutParams(params);
    }

    /**
     * Turns a completed single tap on a RecyclerView child into an onItemClick callback carrying
     * the child view and its adapter position, without consuming the touch.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public GestureDetector gestureDetector;
        public OnItemClickListener mListener;

        /**
         * Callback that receives the tapped child view and its adapter position.
         */
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);

        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returning true makes the detector's onTouchEvent report true only on
            // the up event of a single tap, so scrolls and long presses are not taken as clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // The child is found from the touch coordinates; taps on empty space between children
            // give null and are ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
                // Both paths return false, so the RecyclerView never hands the gesture to this
                // listener and the tapped child and scrolling still get the full event stream.
                return false;


            }
            return false;
        }

        /**
         * Left empty because RecyclerView sends events here only to a listener that claimed them
         * in onInterceptTouchEvent, which this one never does.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        /**
         * Nothing to do when a child asks not to be intercepted, since this listener never
         * intercepts.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

}
