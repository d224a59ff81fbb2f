/*
 * Shows the items of one expense group and lets the user submit that group for approval.
 * onCreateView reads an ExpenseHistory from the arguments, copies its fields into expenseType and
 * expense_register_code, then calls prepareExpenseList, which posts a Volley request and fills the
 * RecyclerView from the reply. The submit button opens a confirmation dialog whose Yes calls
 * submitForApproval, which posts the same register code and on success moves to
 * MyExpenseDashboard. Both requests share the progressDialog field and read expense_register_code
 * when Volley builds the body, so onCreateView must set the code before the first request.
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
import com.android.volley.RequestQueue;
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
import com.ixrano.mpowerhr.objects.ExpenseTypeBalance;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyExpenseGroupDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Created empty in the constructor, filled from the ExpenseHistory in onCreateView and handed
     * to MyExpenseGroupApplication under the key "expenseType".
     */
    public ExpenseTypeBalance expenseType;
    /**
     * Parsed from the "records" array of a successful reply; the row click handler indexes it by
     * adapter position.
     */
    public ArrayList<ExpenseListItem> expenseListItems;
    public RecyclerView recyclerView;
    public CustomExpenseListAdapter mAdapter;
    public MySession mySession;
    /**
     * Set in onAttach only when the context is an Activity; onCreateView passes it to
     * isNetworkAvailable.
     */
    public Activity hostActivity;
    /**
     * Null until onCreateView reads it from the arguments; both requests send it as
     * business_expense_register_code.
     */
    public String expense_register_code=null;
    /**
     * Shared by both requests. Each call replaces it with a new dialog, so the listeners and
     * onDestroyView act on the most recently created one.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Giving expenseType an object here means onCreateView can call its setters without a null
     * check.
     */
    public MyExpenseGroupDetailsFragment() {
        expenseType=new ExpenseTypeBalance();
    }

    /**
     * Builds the credential and device parameters, queues a POST for the group's items and shows
     * the loader. On a success reply with a status outside Config.EXCEPTTIONS it parses the
     * records, wires the RecyclerView and shows the list layout; otherwise the status is shown as
     * a message.
     */
    private void prepareExpenseList(final View view) {
        final LinearLayout llLeaveApproval = (LinearLayout) view.findViewById(R.id.ltLeaveApproval);
        // A local instance; the mySession field is not assigned here.
        final MySession mySession = new MySession(getActivity().getApplicationContext());
        final String log_user_name = mySession.getUserName();
        final String log_user_id = mySession.getUniqueId();
        final String log_user_password = mySession.getPassword();
        final String log_user_ip = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String log_user_deviceId = GeneralFunctions.getDeviceId(getActivity());
        final String log_user_passwordExpiryDate = mySession.getPasswordExpiryDate();
        final String log_user_nSeed = mySession.getUniqueId();
        // paramN is the stored unique id passed through aes_decrypt and then getSha2Hash;
        // submitForApproval repeats the same derivation.
        final String log_user_nCode = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(log_user_nSeed));

        // MyDialogTheme is applied only on API 21 and above; older versions get the default dialog
        // style.
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        StringRequest jsonStringRequest = new StringRequest(Request.Method.POST, "https://m.expenseapp.example/index.php/api/BusinessExpenseApp/expense_group_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The status is lower-cased before the switch, so "SUCCESS" and
                            // "Success" both reach the success case.
                            String status = GeneralFunctions.isAuthenticated(response);
                            Bundle bundle = new Bundle();
                            // Only success, failed and unauthorized are handled. Any other status
                            // only hides the loader.
                            switch (status.toLowerCase()) {
                                case "success":

                                    GeneralFunctions.hideLoader(progressDialog);
                                    String res = GeneralFunctions.getResponseStatus(response);
                                    // NORECORDS1 is mapped to NORECORDS so one lookup in
                                    // Config.EXCEPTTIONS decides whether the reply is shown as a
                                    // message instead of parsed.
                                    if (res.equals("NORECORDS1")) {
                                        res = "NORECORDS";
                                    }
                                    // Only a status not listed in Config.EXCEPTTIONS leads to
                                    // parsing; a listed status is passed to showException as the
                                    // message key.
                                    if (!Config.EXCEPTTIONS.contains(res)) {
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONObject result = jsonObject.getJSONObject("result");
                                        // The comparison upper-cases the value, so "y" and "Y"
                                        // both show the submit button; any other value leaves its
                                        // visibility as set by the layout.
                                        String send_button = result.getString("send_button").toString();
                                        JSONArray comments = result.getJSONArray("records");
                                        expenseListItems = ExpenseListItem.fromJson(comments);
                                        recyclerView = (RecyclerView) view.findViewById(R.id.expense_recycler);
                                        View approve_button = view.findViewById(R.id.btnSubmitApproval);
                                        if (send_button.toUpperCase().equals("Y")) {
                                            approve_button.setVisibility(View.VISIBLE);
                                        }
                                        recyclerView.setHasFixedSize(true);
                                        // Configure the RecyclerView
                                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.addItemDecoration(new DividerItemDecoration(MyExpenseGroupDetailsFragment.this.getActivity(), LinearLayoutManager.VERTICAL));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);
                                        // A tap opens MyExpenseItemDetails with the tapped item
                                        // under "expenseListItem", replacing R.id.container and
                                        // adding the back-stack entry "expense_details" so Back
                                        // returns to this list.
                                        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override public void onItemClick(View view, int position) {
                                                // getChildAdapterPosition can return -1 while the
                                                // layout is changing; the bounds check ignores such
                                                // taps and any position past the parsed list.
                                                if (position < 0 || position >= expenseListItems.size()) {
                                                    return;
                                                }
                                                final ExpenseListItem expenseItemToShow = expenseListItems.get(position);
                                                Fragment nextFrag= new MyExpenseItemDetails();
                                                if(expenseItemToShow != null) {
                                                    bundle.putSerializable("expenseListItem",expenseItemToShow);
                                                }
                                                nextFrag.setArguments(bundle);
                                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                                ft.replace(R.id.container, nextFrag);
                                                ft.addToBackStack("expense_details");
                                                ft.commit();
                                            }
                                        }));
                                        // The adapter is built from the freshly parsed list, then
                                        // the list layout is made visible.
                                        mAdapter = new CustomExpenseListAdapter(expenseListItems);
                                        recyclerView.setAdapter(mAdapter);
                                        llLeaveApproval.setVisibility(View.VISIBLE);
                                    } else {
                                        GeneralFunctions.showException(view, res, getActivity());
                                    }
                                    // Runs after either branch and is skipped while no adapter has
                                    // been created.
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    break;

                                // Failed and unauthorized are both reported as INVALID_USER.
                                case "failed":
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    break;
                                default:
                                    GeneralFunctions.hideLoader(progressDialog);
                                    break;

                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                try {

                    // Volley gives no networkResponse when no HTTP reply arrived, so this case is
                    // reported with the no-internet text.
                    if (error.networkResponse == null) {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 and checked in the same order as a
                    // success body: authentication first, then the response status.
                    String response = new String(error.networkResponse.data, "utf-8");
                    String status = GeneralFunctions.isAuthenticated(response);
                    if (status.equalsIgnoreCase("failed")) {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    status = GeneralFunctions.getResponseStatus(response);
                    // NORECORDS only hides the loader with no message; any other status shows a
                    // retry snackbar.
                    if (status.equalsIgnoreCase("NORECORDS")) {
                        GeneralFunctions.hideLoader(progressDialog);
                    } else {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showSnackbar("Problem while loading the records. Try again", view);
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {

                // Volley calls this when it builds the POST body, so expense_register_code is read
                // at that moment, while the session values were captured when prepareExpenseList
                // ran.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", log_user_id);
                params.put("username", log_user_name);
                params.put("passwd", log_user_password);
                params.put("expirydate", log_user_passwordExpiryDate);
                params.put("param1", log_user_ip);
                params.put("param2", log_user_deviceId);
                // Fixed values sent with this request; submitForApproval sends version but not
                // param1 to param3.
                params.put("param3", "5");
                params.put("paramN", log_user_nCode);
                params.put("business_expense_register_code", expense_register_code);
                params.put("version", "5");
                return params;
            }

        };
        // A 30 second timeout with zero retries, so the POST is not re-sent automatically and the
        // backoff multiplier has no effect.
        jsonStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        // The request is queued before the loader is shown; the listeners that hide it run later
        // on the main thread, after this method returns.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(jsonStringRequest);
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Posts the credentials and register code to the approval endpoint. A success message shows a
     * snackbar, pops the current back-stack entry and replaces R.id.container with
     * MyExpenseDashboard under the back-stack name "myexpense".
     */
    private void submitForApproval(final View view) {

        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {
            StringRequest jsonStringRequest = new StringRequest(Request.Method.POST, "https://m.expenseapp.example/index.php/api/BusinessExpenseApp/submit_expense_for_approval",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String status = GeneralFunctions.isAuthenticated(response);
                                Bundle bundle = new Bundle();
                                switch (status.toLowerCase()) {
                                    case "success":

                                        GeneralFunctions.hideLoader(progressDialog);
                                        JSONObject jsonObject = new JSONObject(response);
                                        // The "message" field, compared ignoring case, decides
                                        // whether the submission counts as saved.
                                        String result = (String)jsonObject.get("message");
                                        if (result.equalsIgnoreCase("success") ) {
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                            FragmentManager fm = getActivity().getSupportFragmentManager();
                                            FragmentTransaction ft = fm.beginTransaction();
                                            // popBackStack and commit are both queued on the
                                            // fragment manager in this order, so the current entry
                                            // is removed before the dashboard entry is added.
                                            fm.popBackStack();
                                            Fragment welcomeFragment = new MyExpenseDashboard();
                                            ft.replace(R.id.container, welcomeFragment);
                                            ft.addToBackStack("myexpense");
                                            ft.commit();
                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());

                                        }
                                        break;
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                        break;
                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;

                                }
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    try {
                        // Unlike prepareExpenseList, the loader is hidden once before any branch,
                        // so every path of this listener starts with it hidden.
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(getView(), getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String rsponse      = new String( error.networkResponse.data,"utf-8" );
                        String status = GeneralFunctions.isAuthenticated(rsponse);
                        // Only "failed" is treated as an authentication failure here; other
                        // statuses go on to the response-status check.
                        if (status.equalsIgnoreCase("failed")) {

                            GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                            return;
                        }
                        status = GeneralFunctions.getResponseStatus(rsponse);
                        // Statuses listed in Config.EXCEPTTIONS get their own message, shown
                        // uppercased. This check is skipped after the INVALID_USER message.
                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(getView(), status.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The session is read when Volley builds the body, not when submitForApproval
                    // is called.
                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    params.put("userid", mySession.getUniqueId());
                    String log_user_nCode = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    params.put("expirydate", mySession.getPasswordExpiryDate());
                    params.put("business_expense_register_code", expense_register_code);
                    params.put("paramN", log_user_nCode);
                    params.put("version", "5");
                    return params;
                }
            };

            // Same policy as the list request: 30 second timeout and no automatic retry of the
            // POST.
            jsonStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            );

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(jsonStringRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing a loader that is still showing keeps it from staying on screen after this
        // fragment's view is gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity a;
        // Only an Activity context is stored; any other context leaves hostActivity unchanged.
        if (context instanceof Activity) {
            //upon first attaching, context is an activity
            a = (Activity) context;
            this.hostActivity = a;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            int viewId = view.getId();
            AlertDialog.Builder builder = null;

            switch (viewId) {
                case R.id.btnSubmitApproval:
                    // Both branches build the same dialog and differ only in the theme. Yes calls
                    // submitForApproval with the clicked button as the view for the loader; No
                    // only closes the dialog.
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                                .setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitForApproval(view);
                                    }
                                })
                                .setNegativeButton("No", null);
                    } else {

                        builder = new AlertDialog.Builder(getActivity())
                                .setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitForApproval(view);
                                    }
                                })
                                .setNegativeButton("No", null);
                    }
                    builder.show();
                    break;

                case R.id.btnRetry:
                    // Detaching and attaching in one transaction recreates this fragment's view,
                    // so onCreateView runs again, re-checks the network and repeats the list
                    // request.
                    getFragmentManager().beginTransaction()
                            .detach(this)
                            .attach(this)
                            .commit();
                    break;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView txtExpenseGroup = null;
        // The title is set each time the view is created, including after a retry.
        getActivity().setTitle("Group Details");
        super.onCreate(savedInstanceState);
        new MySession(getActivity().getApplicationContext());
        View mView = inflater.inflate(R.layout.fragment_expense_group_list, container, false);

        View btnSubmitApproval = mView.findViewById(R.id.btnSubmitApproval);
        if (btnSubmitApproval != null) {
            btnSubmitApproval.setOnClickListener(this);
        }
        final View addExpenseItemButton = mView.findViewById(R.id.btnExpenseAdd);

        Button btnRetry = (Button) mView.findViewById(R.id.btnRetry);
        if (btnRetry != null) {
            btnRetry.setOnClickListener(this);
        }

        // Without a network only the NO_INTERNET message is shown: the arguments are not read and
        // no request is sent, so expense_register_code keeps its previous value.
        if (!GeneralFunctions.isNetworkAvailable(hostActivity)) {
            GeneralFunctions.showException(mView, "NO_INTERNET", getActivity());
        } else {
            try {
                txtExpenseGroup = (TextView)mView.findViewById(R.id.txtExpenseGroup);
                // The "expenseHistory" argument supplies the group; its register code becomes
                // expenseType's parent id and the code sent by both requests.
                ExpenseHistory expenseHistory = (ExpenseHistory) getArguments().getSerializable("expenseHistory");
                String templated_expense_register_allow_new ="";
                templated_expense_register_allow_new =expenseHistory.getNewApplicationAllowed();
                expenseType.setExpenseTypeId(expenseHistory.getExpenseTypeId());
                expenseType.setTemplateTypeId(expenseHistory.getTemplateTypeId());
                expenseType.setParentId(expenseHistory.getBusiness_expense_register_code());
                expenseType.setApplicationAllowed(expenseHistory.getNewApplicationAllowed());
                expenseType.setGroupName(expenseHistory.getBusiness_expense_register_name());
                expenseType.setExpenseType(expenseHistory.getExpenseType());

                txtExpenseGroup.setText("Group: " + expenseHistory.getBusiness_expense_register_name());
                expense_register_code=expenseHistory.getBusiness_expense_register_code();
                final LinearLayout llLeaveApproval = (LinearLayout) mView.findViewById(R.id.ltLeaveApproval);
                llLeaveApproval.setVisibility(View.VISIBLE);
                // The add button appears only when getNewApplicationAllowed returns exactly
                // "true", case-sensitive; otherwise it keeps its layout visibility and gets no
                // listener.
                if("true".equals(templated_expense_register_allow_new)) {
                    addExpenseItemButton.setVisibility(View.VISIBLE);
                    addExpenseItemButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            Fragment nextFrag= new MyExpenseGroupApplication();
                            // Opens MyExpenseGroupApplication with expenseType, which holds this
                            // group's ids, under an unnamed back-stack entry.
                            if(expenseType != null) {
                                bundle.putSerializable("expenseType",expenseType);
                            }
                            nextFrag.setArguments(bundle);
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.replace(R.id.container, nextFrag);
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    });
                }
                // Called last, after expense_register_code has been set, because the request's
                // getParams reads that field.
                prepareExpenseList(mView);
            } catch (Exception ex) {
            }
        }
        // The root view fills its container in both width and height.
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mView;
    }

    /**
     * Turns a single tap on a RecyclerView row into an onItemClick call with the row view and its
     * adapter position, without consuming the touch.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public GestureDetector mGestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returns true, so the detector reports true for the release of a single
            // tap; down and scroll events report false, and drags do not fire clicks.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        /**
         * Always returns false, so the RecyclerView and its children still receive every touch;
         * the click is raised only as a side effect of watching the events.
         */
        @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            return false;
        }

        /**
         * Empty because onInterceptTouchEvent never claims a gesture, so no events are routed
         * here.
         */
        @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

        @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }

    }
}
