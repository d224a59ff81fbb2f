/*
 * Shows the expense items of one business expense group, fetched by a POST request, and lets the
 * user send that group for approval. onAttach keeps the host activity. onCreateView wires the
 * submit and retry buttons and, if the network check passes, reads the ExpenseHistory argument,
 * keeps its register code in expense_register_code and starts prepareExpenseList. That request's
 * success handler builds the RecyclerView, its adapter and the tap handling that opens
 * MyExpenseItemDetails. The submit button's confirmation dialog calls submitForApproval, which
 * posts the same register code; both requests share progressDialog, which onDestroyView dismisses
 * if it is still showing.
 */
package com.ixrano.mpowerhr.fragments.expense;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomExpenseListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.ExpenseHistory;
import com.ixrano.mpowerhr.objects.ExpenseListItem;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This fragment class will be doing the following functionalities
 * 1. Displaying list of the expense items for a business expense group.
 * 2. User will be able to submit the expense group for approval flow.
 */
public class MyExpenseDashboardGroupDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Replaced with a new dialog before each request, so the callbacks and onDestroyView act on
     * whichever request was started last.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Assigned only inside a successful list response, so it is null until the first list arrives.
     */
    public RecyclerView recyclerView;


    /**
     * Built from expenseListItems in the success response; before that it is null.
     */
    public CustomExpenseListAdapter mAdapter;


    /**
     * Set in onAttach only when the context is an Activity; onCreateView passes it to the network
     * availability check.
     */
    public Activity activity;

    public MySession mySession;
    public ViewGroup mContainerView;

    /**
     * Copied from the ExpenseHistory argument and sent as business_expense_register_code by both
     * requests; it stays null if reading the argument throws.
     */
    public String expense_register_code = null;


    /**
     * Parsed from the response's "records" array; the item tap handler checks positions against
     * its size.
     */
    public ArrayList<ExpenseListItem> expenseListItems;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // A dialog still on screen after the view is gone would outlive its window, so a loader
        // left showing by an unfinished request is closed here.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any non-Activity context leaves the field unchanged.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Any exception from the dialog or the transaction is swallowed and the click is ignored.
        try {
            switch (v.getId()) {
                case R.id.btnSubmitApproval:
                    AlertDialog.Builder confirm;
                    // A themed builder is used on Lollipop and above and the default one below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        confirm = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                    else
                        confirm = new AlertDialog.Builder(getActivity());

                    // Only "Yes" sends the group; it passes the clicked button on as the view for
                    // the loader. The null listener on "No" lets the dialog simply close.
                    confirm.setIcon(R.drawable.ic_checkbox_checked)
                            .setTitle("Confirmation")
                            .setMessage("Are you sure you want to submit?")
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            submitForApproval(v);
                                        }
                                    })
                            .setNegativeButton("No", null)
                            .show();
                    break;
                case R.id.btnRetry:
                    // Detaching and reattaching this same fragment destroys and rebuilds its view,
                    // so onCreateView runs again, repeats the network check and resends the list
                    // request.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.detach(this).attach(this).commit();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("My Expense");
        super.onCreate(savedInstanceState);
        MySession mySession = new MySession(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_expense_dashboard_group_list, container, false);
        View approval = view.findViewById(R.id.btnSubmitApproval);
        // Either button may be absent from the layout, so each listener is set only when
        // findViewById finds it.
        if(approval != null)
            approval.setOnClickListener(this);
        Button retry = (Button) view.findViewById(R.id.btnRetry);
        if(retry != null)
            retry.setOnClickListener(this);

        // Without a network, only the no-internet message is shown and no request is sent.
        if (!GeneralFunctions.isNetworkAvailable(activity)) {
            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
        } else {
            try {
            TextView txtGroup = (TextView) view.findViewById(R.id.txtExpenseGroup);
            // The arguments must hold a serializable ExpenseHistory under "expenseHistory"; if
            // they do not, the exception is caught and nothing is loaded.
            ExpenseHistory expenseHistory = (ExpenseHistory) getArguments().getSerializable("expenseHistory");
            txtGroup.setText("Group: " + expenseHistory.getBusiness_expense_register_name());
            expense_register_code = expenseHistory.getBusiness_expense_register_code();
            // Only queues the request; the list contents arrive later in its callback, while the
            // container is made visible right away.
            prepareExpenseList(view);
            LinearLayout expenseList = (LinearLayout) view.findViewById(R.id.ltLeaveApproval);
            expenseList.setVisibility(View.VISIBLE);
            } catch(Exception ex) {

            }
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }


    /**
     * This function is used to create the server call and display the expense list
     */

    private void prepareExpenseList(final View view) {
        // Values are made final so the anonymous listener and getParams below can capture them.
        final LinearLayout expenseList = (LinearLayout) view.findViewById(R.id.ltLeaveApproval);
        MySession mySession = new MySession(getActivity().getApplicationContext());
        // Session values are read once here and captured, so getParams sends what the session held
        // when the request was built.
        final String username = mySession.getUserName();
        final String userid = mySession.getUniqueId();
        final String password = mySession.getPassword();
        final String deviceIpAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());
        // The unique id goes through aes_decrypt and then getSha2Hash, and the result is sent as
        // paramN.
        final String sha2Hash = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
        final String passwordExpiryDate = mySession.getPasswordExpiryDate();
        String URL_EXPENSE_GROUP = "https://m.expenses.example/index.php/api/BusinessExpenseApp/expense_group_details";
        // The loader gets the dialog theme on Lollipop and above; it is shown at the end, after
        // the request is queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, URL_EXPENSE_GROUP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The status is lower-cased before the switch, so "Success" and "SUCCESS" both
                    // match; a status that is none of the three cases matches no branch and
                    // nothing happens.
                    String status = GeneralFunctions.isAuthenticated(response);
                    Bundle bundle = new Bundle();
                    switch (status.toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            // NORECORDS1 is treated as NORECORDS; any code found in
                            // Config.EXCEPTTIONS skips parsing, so no list is built.
                            String exception = GeneralFunctions.getResponseStatus(response);
                            if (exception.equals("NORECORDS1")) {
                                exception = "NORECORDS";
                            }

                            if (!Config.EXCEPTTIONS.contains(exception)) {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                                // A send_button of "Y" in any case reveals the submit button; any
                                // other value leaves its layout visibility as it is.
                                String send_button = jsonObjectResult.getString("send_button");
                                JSONArray leaveRequestArray = jsonObjectResult.getJSONArray("records");
                                expenseListItems = ExpenseListItem.fromJson(leaveRequestArray);
                                recyclerView = (RecyclerView) view.findViewById(R.id.expense_recycler);
                                View submit = view.findViewById(R.id.btnSubmitApproval);
                                if (send_button.toUpperCase().equals("Y"))
                                    submit.setVisibility(View.VISIBLE);
                                // The list uses a vertical LinearLayoutManager, a divider
                                // decoration and the default item animator.
                                recyclerView.setHasFixedSize(true);
                                //set a LinearLayoutManager with default vertical orientation
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                recyclerView.setLayoutManager(linearLayoutManager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                // Each successful response adds another touch listener to the same
                                // RecyclerView.
                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // getChildAdapterPosition gives -1 when a row has no
                                        // adapter position, and a stale position can exceed the
                                        // list, so both are ignored.
                                        if (position < 0 || position >= expenseListItems.size()) {
                                            return;
                                        }
                                        ExpenseListItem expenseListItem = expenseListItems.get(position);
                                        Fragment newFragment = new MyExpenseItemDetails();


                                        if (expenseListItem != null) {
                                            // The tapped item goes to MyExpenseItemDetails under
                                            // "expenseListItem".
                                            bundle.putSerializable("expenseListItem", expenseListItem);
                                        }

                                        newFragment.setArguments(bundle);


                                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                        // The details fragment replaces the container and is put
                                        // on the back stack as "expense_details", so Back returns
                                        // to this list.
                                        transaction.replace(R.id.container, newFragment);
                                        transaction.addToBackStack("expense_details");
                                        transaction.commit();
                                    }
                                }));

                                // The adapter wraps the parsed list and replaces the adapter set a
                                // few lines above.
                                mAdapter = new CustomExpenseListAdapter(expenseListItems);
                                recyclerView.setAdapter(mAdapter);
                                expenseList.setVisibility(View.VISIBLE);

                            }
                            mAdapter.notifyDataSetChanged();
                            break;
                        case "unauthorized":
                        // Both "unauthorized" and "failed" hide the loader and show the
                        // INVALID_USER message.
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                    }
                } catch (Exception ex) {

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {

                    // Volley leaves networkResponse null when no response arrived, such as on a
                    // timeout. Then the loader is hidden and the no-internet message shown.
                    if (error.networkResponse == null) {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 before its status is read.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    String status = GeneralFunctions.isAuthenticated(responseBody);
                    // When a response arrived, a "failed" status shows INVALID_USER, a NORECORDS
                    // body only hides the loader, and any other error shows a retry message.
                    if (status.equalsIgnoreCase("failed")) {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    String exception = GeneralFunctions.getResponseStatus(responseBody);
                    if (exception.equalsIgnoreCase("NORECORDS")) {
                        GeneralFunctions.hideLoader(progressDialog);
                    } else {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showSnackbar("Problem while loading the records. Try again", view);
                    }
                } catch (Exception ex) {

                }

            }
        }) {

            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the form body; each value except the register
                // code was captured when the request was created.
                Map<String, String> params = new HashMap<String, String>();

                params.put("userid", userid);
                params.put("username", username);
                params.put("passwd", password);
                params.put("expirydate", passwordExpiryDate);
                params.put("param1", deviceIpAddress);
                params.put("param2", deviceId);
                params.put("param3", "5");
                params.put("paramN", sha2Hash);
                // The register code is read from the field when the body is built, not captured
                // earlier.
                params.put("business_expense_register_code", expense_register_code);
                params.put("version", "5");
                return params;
            }

        };
        // Uses a 30 second timeout with zero retries, so a timed-out POST is not sent again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The shared queue from VolleySingleton runs the request; both listeners run later, after
        // this method returns.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(jsonObjectRequest);
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Posts expense_register_code for approval and, on success, returns to MyExpenseDashboard; the
     * view argument is used only for the loader.
     */
    private void submitForApproval(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());
        try {
            String URL_EXPENSE_SENT_FOR_APPROVAL = "https://m.expenses.example/index.php/api/BusinessExpenseApp/submit_expense_for_approval";
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, URL_EXPENSE_SENT_FOR_APPROVAL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        String status = GeneralFunctions.isAuthenticated(response);
                        Bundle bundle = new Bundle();
                        switch (status.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                JSONObject jsonObject = new JSONObject(response);
                                // The "message" field must be a string equal to "success",
                                // ignoring case; a non-string value makes the cast throw, which is
                                // caught.
                                String reason = (String) jsonObject.get("message");
                                if (reason.equalsIgnoreCase("success")) {
                                    GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                    // popBackStack is queued, not run at once; the new transaction
                                    // then replaces the container with MyExpenseDashboard under
                                    // the back-stack name "myexpense".
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    FragmentTransaction transaction1 = fm.beginTransaction();
                                    fm.popBackStack();
                                    transaction1.replace(R.id.container, new MyExpenseDashboard());
                                    transaction1.addToBackStack("myexpense");
                                    transaction1.commit();
                                } else {
                                    // The loader is already hidden above, so a failed save leaves
                                    // only this message.
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                }
                                break;
                            case "unauthorized":
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                break;
                        }
                    } catch (Exception ex) {

                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    try {

                        // Unlike the list request, the loader is hidden first on every error path.
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(getView(), getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        String status = GeneralFunctions.isAuthenticated(responseBody);
                        if (status.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                            return;
                        }
                        String exception = GeneralFunctions.getResponseStatus(responseBody);
                        // Only codes in Config.EXCEPTTIONS are shown, upper-cased; any other code
                        // hides the loader and shows nothing.
                        if (Config.EXCEPTTIONS.contains(exception)) {
                            GeneralFunctions.showException(getView(), exception.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {

                    }

                }
            }) {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    // Unlike prepareExpenseList, the session is read when the body is built, and
                    // no device fields are sent.
                    MySession mySession = new MySession(getActivity().getApplicationContext());


                    final String userid = mySession.getUniqueId();
                    final String sha2Hash = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

                    params.put("userid", userid);
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    params.put("expirydate", mySession.getPasswordExpiryDate());
                    params.put("business_expense_register_code", expense_register_code);
                    params.put("paramN", sha2Hash);
                    params.put("version", "5");
                    return params;
                }

            };
            // Uses the same 30 second timeout with zero retries as the list request.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(jsonObjectRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) {

        }

    }

    /**
     * Turns single taps on RecyclerView rows into item clicks that report the row view and its
     * adapter position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Because onSingleTapUp returns true, gestureDetector.onTouchEvent reports true only
            // for the event that ends a single tap.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Finds the row under the touch point; touches between rows yield null and are
            // ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            // A click fires only when there is a row, a listener and a completed tap; the position
            // passed can be -1.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            // Returning false never claims the gesture, so the RecyclerView goes on scrolling and
            // handling touches itself.
            return false;
        }

        /**
         * Left empty: since onInterceptTouchEvent never returns true, events are never sent here.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }


        /**
         * No state depends on whether a child blocks interception, so the request is ignored.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

    }
}
