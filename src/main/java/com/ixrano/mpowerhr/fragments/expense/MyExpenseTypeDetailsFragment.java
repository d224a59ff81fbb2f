/*
 * Shows the amounts of one ExpenseTypeBalance passed in the fragment arguments, then posts the
 * session's credentials and device details with Volley to fetch an expense history list and shows
 * it in a RecyclerView. onCreateView fills the summary and starts prepareExpenseList; the Volley
 * callbacks later build the list or show an error, and they share progressDialog with
 * onDestroyView. Tapping a list row opens MyExpenseGroupDetailsFragment, and the add button opens
 * MyExpenseGroupApplication; both replace R.id.container and go on the back stack. The retry
 * button detaches and re-attaches the fragment, so onCreateView and the request run again.
 */
package com.ixrano.mpowerhr.fragments.expense;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomExpenseGroupListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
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
 * Needs an "expenseType" Serializable in its arguments before onCreateView runs; it also handles
 * the retry button's clicks itself.
 */
public class MyExpenseTypeDetailsFragment extends Fragment implements View.OnClickListener {
    public RecyclerView recyclerView;
    /**
     * Replaced as a whole by each successful response; the row click handler reads it by adapter
     * position, so it must match the adapter's list.
     */
    public ArrayList<ExpenseHistory> expenseHistories = new ArrayList<>();
    public CustomExpenseGroupListAdapter mAdapter;
    /**
     * strTemplateTypeId, strExpenseTypeId and strExpenseType are copied from expenseType in
     * onCreateView and later stamped onto the tapped ExpenseHistory.
     */
    public String strTemplateTypeId = null;
    public String canApplyStatus;
    public ExpenseTypeBalance expenseType = null;
    public String strExpenseTypeId = null;
    public String strExpenseType = null;
    /**
     * Created in prepareExpenseList, hidden by the Volley callbacks and dismissed in onDestroyView
     * if it is still showing.
     */
    public ProgressDialog progressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.strExpense));
        View v = inflater.inflate(R.layout.fragment_expense_type_details,
                container, false);
        final View btnExpenseAdd = v.findViewById(R.id.btnExpenseAdd);
        try {
            TextView txtStart = (TextView) v.findViewById(R.id.txtStart);
            TextView txtAccrued = (TextView) v.findViewById(R.id.txtAccrued);
            TextView txtAvailed = (TextView) v.findViewById(R.id.txtAvailed);
            TextView txtAdjusted = (TextView) v.findViewById(R.id.txtAdjusted);
            TextView txtLeaveType = (TextView) v.findViewById(R.id.txtLeaveType);

            // getting session for this user
            MySession session = new MySession(getActivity().getApplicationContext());

            // If the argument is missing, expenseType is null and the next line throws; the catch
            // below then skips every later step, so the view comes back with no figures, no
            // request and no button listeners.
            expenseType = (ExpenseTypeBalance) getArguments().getSerializable("expenseType");

            txtLeaveType.setText("Type: " + expenseType.getName());
            // The four labels show eligibility, used, approved and balance, in that order,
            // whatever their ids say. Only a literal ".00" is removed, so "1500.00" shows as ₹1500
            // while "1500.50" stays as it is.
            txtStart.setText("₹" + expenseType.getEligibilityAmountNumber().replace(".00",""));
            txtAccrued.setText("₹" + expenseType.getUsedAmountNumber().replace(".00",""));
            txtAvailed.setText("₹" + expenseType.getApprovedAmountNumber().replace(".00",""));
            txtAdjusted.setText("₹" + expenseType.getBalanceAmountNumber().replace(".00",""));

            strExpenseType = expenseType.getName();
            // The add button is made visible only when the type has a name; otherwise it keeps the
            // visibility set in the layout.
            if (strExpenseType != null) {
                btnExpenseAdd.setVisibility(View.VISIBLE);
            }
            strExpenseTypeId = expenseType.getExpenseTypeId();
            strTemplateTypeId = expenseType.getTemplateId();
            final String apName = session.getLoggedInUser();

            Button btnRetry = (Button) v.findViewById(R.id.btnRetry);
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }
            // With no network, only the error view is shown and no request is sent; the retry
            // button is the way to try again.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(v, "NO_INTERNET", getActivity());
            } else {
                // No request is sent unless a user is logged in.
                if (apName != null) {
                    prepareExpenseList(v);
                }
            }

            /*
             * To open the new expense add layout
             */
            btnExpenseAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    Fragment fragment;
                    // The same expenseType is passed on, so the add screen knows which type it is
                    // for; addToBackStack lets Back return here, which rebuilds this view and
                    // fetches again.
                    fragment = new MyExpenseGroupApplication();
                    if (expenseType != null) {
                        b.putSerializable("expenseType", expenseType);
                    }
                    fragment.setArguments(b);
                    FragmentTransaction ft;
                    ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.container, fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
        } catch (Exception err) {
        }
        // Runs even after the try block fails, so the returned view always fills its container.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    /*
     * On refresh button click, fragment is re-attached
     */

    @Override
    public void onClick(View v) {
        // Detach and attach destroy and re-create this fragment's view, which runs onCreateView
        // again and so repeats the network check and the request.
        if (v.getId() == R.id.btnRetry)
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }
    /**
     * Builds the dialog, reads the session values, queues one POST and shows the loader. Volley
     * delivers its callbacks on the main thread, and this method also runs there, so the loader is
     * shown before any callback can hide it.
     */
    private void prepareExpenseList(final View v) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            final LinearLayout expenseTypeRecyclerView = (LinearLayout) v.findViewById(R.id.expenseTypeRecyclerView);
            // Getting session for this user
            final MySession session = new MySession(getActivity().getApplicationContext());
            final String username = session.getUserName();
            final String userId = session.getUniqueId();
            // The unique id is passed through GeneralFunctions.aes_decrypt and then getSha2Hash;
            // the result is sent as paramN next to the raw id sent as userid.
            final String userIdDigest = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String password = session.getPassword();
            final String expiryDate = session.getPasswordExpiryDate();
            final String ipaddress = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceId = GeneralFunctions.getDeviceId(getActivity());

            // building the http request
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://m.expense-portal.example/index.php/api/BusinessExpenseApp/employee_expense_history",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String jsonReponse;
                                jsonReponse = response;
                                String isAuthenticated = GeneralFunctions.isAuthenticated(jsonReponse);
                                // Created once per response and shared by every row click; each
                                // click overwrites its "expenseHistory" entry before it becomes
                                // the new fragment's arguments.
                                final Bundle b = new Bundle();
                                // The authentication value is lowercased first, so "Success" and
                                // "SUCCESS" also match; a value outside these three cases matches
                                // nothing, and then the loader is not hidden here.
                                switch (isAuthenticated.toLowerCase()) {
                                    case "success":
                                        // Displaying the result
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String status = GeneralFunctions.getResponseStatus(jsonReponse);
                                        // A status found in Config.EXCEPTTIONS means there is no
                                        // list to show, so only a snackbar is shown; the list
                                        // container is still made visible below.
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.showSnackbar("No records found!", getView());
                                        } else {
                                            // To hide the progress bar
                                            GeneralFunctions.hideLoader(progressDialog);
                                            JSONObject jsonResult = new JSONObject(jsonReponse);
                                            JSONArray jsonArray = jsonResult.getJSONArray("result");
                                            // The "result" array must exist; if it is missing,
                                            // getJSONArray throws, the catch ends the callback,
                                            // and the list stays hidden.
                                            expenseHistories = ExpenseHistory.fromJson(jsonArray);
                                            recyclerView = (RecyclerView) v.findViewById(R.id.expense_type_recycler);
                                            mAdapter = new CustomExpenseGroupListAdapter(expenseHistories);
                                            recyclerView.setHasFixedSize(true);
                                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                            recyclerView.setLayoutManager(mLayoutManager);
                                            // Each successful response adds another divider and
                                            // touch listener to this RecyclerView; a retry gives a
                                            // new view, so in practice one response arrives per
                                            // view.
                                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            recyclerView.setAdapter(mAdapter);
                                            recyclerView.addOnItemTouchListener(new MyExpenseTypeDetailsFragment.RecyclerItemClickListener(getActivity(), new MyExpenseTypeDetailsFragment.RecyclerItemClickListener.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view, int position) {
                                                    // getChildAdapterPosition returns
                                                    // RecyclerView.NO_POSITION (-1) for a row that is
                                                    // being removed or is not yet laid out, so a tap on
                                                    // it is ignored instead of raising an index error.
                                                    if (position < 0 || position >= expenseHistories.size()) {
                                                        return;
                                                    }
                                                    ExpenseHistory expenseHistory = expenseHistories.get(position);
                                                    // The tapped item is given the type id, type name
                                                    // and template id of this screen, because the
                                                    // response items do not set them here and the
                                                    // details screen reads them from the item.
                                                    expenseHistory.setExpenseTypeId(strExpenseTypeId);
                                                    expenseHistory.setExpenseType(strExpenseType);
                                                    Fragment fragment;
                                                    fragment = new MyExpenseGroupDetailsFragment();
                                                    if (expenseHistory != null) {
                                                        expenseHistory.setTemplateTypeId(strTemplateTypeId);
                                                        b.putSerializable("expenseHistory", expenseHistory);
                                                    }
                                                    fragment.setArguments(b);
                                                    FragmentTransaction ft;
                                                    ft = getFragmentManager().beginTransaction();
                                                    ft.replace(R.id.container, fragment);
                                                    ft.addToBackStack(null);
                                                    ft.commit();
                                                }
                                            }));
                                        }
                                        // Reached on every "success" result, so the container
                                        // appears for both an empty and a filled result.
                                        expenseTypeRecyclerView.setVisibility(View.VISIBLE);
                                        break;
                                    case "failed":
                                    case "unauthorized":
                                        // To hide the progress bar
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                        break;
                                }
                            } catch (Exception err) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // Volley leaves networkResponse null when no HTTP response came
                                // back, for example on a timeout or with no connection, so the
                                // no_internet message is shown instead.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // Otherwise the error body is decoded as UTF-8 and checked the
                                // same way as a normal response.
                                String jsonResponse = new String(error.networkResponse.data, "utf-8");
                                String status = GeneralFunctions.isAuthenticated(jsonResponse);
                                // A "failed" result stops the status check below, so only one
                                // message can be shown for one error.
                                if (status.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                    return;
                                }
                                status = GeneralFunctions.getResponseStatus(jsonResponse);
                                // Only statuses in Config.EXCEPTTIONS produce a message, shown
                                // upper-cased; any other status just hides the loader.
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(v, status.toUpperCase(), getActivity());
                                }
                            } catch (Exception err) {
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params;
                    params = new HashMap<>();
                    params.put("userid", userId);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate", expiryDate);
                    params.put("filter", "AA");
                    params.put("param1", ipaddress);
                    params.put("param2", deviceId);
                    /*
                     * Service version 5.
                     */
                    params.put("param3", "5");
                    params.put("paramN", userIdDigest);
                    params.put("expense_status", "D");
                    params.put("version", "5");
                    return params;
                }
            };

            /*
             * Customize the time out duration from default one
             */
            int socketTimeout = 30000; // 30 seconds
            // A zero retry count means one attempt only, so a slow server fails after 30 seconds;
            // with no retries, the backoff multiplier has no effect.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            // Add the request to the RequestQueue.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // To display progress bar
            GeneralFunctions.showLoader(v, progressDialog, getActivity());
        } catch (Exception err) {
        }
    }

    /* RecyclerView item click listener */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        /**
         * Receives the tapped child view and its adapter position, which can be NO_POSITION.
         */
        public OnItemClickListener mListener;
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }
        public GestureDetector gestureDetector;
        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returns true, so onTouchEvent reports true only for the up event that
            // ends a single tap; scroll, fling and long-press events return false and trigger no
            // click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }
        /**
         * Each event goes to the gesture detector, but false is always returned, so the
         * RecyclerView keeps handling scrolling and never hands the rest of the gesture to
         * onTouchEvent below.
         */
        @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            return false;
        }
        @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }
        @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a dialog from staying on screen after the view it belongs to is
        // gone, for example when a retry detaches the fragment while the request is still running.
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
}
