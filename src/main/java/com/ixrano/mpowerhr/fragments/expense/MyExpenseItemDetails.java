/*
 * Shows the line items of one business expense. onCreateView reads an ExpenseListItem from the
 * fragment arguments and inflates a layout chosen by its template id. prepareExpenseDetails then
 * posts the session credentials, device details and the register id to the expense details API
 * through the shared Volley queue and shows a progress dialog. The Volley listeners run later: on
 * success they fill the header and a RecyclerView and reveal the main container, and on error they
 * show a message. The progressDialog field is shared by those callbacks and onDestroyView, which
 * dismisses it if it is still showing.
 */
package com.ixrano.mpowerhr.fragments.expense;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixrano.mpowerhr.adapter.CustomExpenseViewAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.ExpenseItem;
import com.ixrano.mpowerhr.objects.ExpenseListItem;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyExpenseItemDetails extends Fragment {

    /**
     * Set in onCreateView from the fragment arguments before prepareExpenseDetails runs, which
     * reads its register id, so it must be non-null by then.
     */
    public ExpenseListItem expense = null;

    /**
     * Assigned only inside the success listener, when the "records" array has been parsed.
     */
    public ArrayList<ExpenseItem> expenseItems;
    public RecyclerView recyclerView;
    public CustomExpenseViewAdapter mAdapter;

    /**
     * Created in prepareExpenseDetails and shared with the Volley callbacks and onDestroyView, so
     * it has to be a field rather than a local.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Builds the request, queues it and shows the loader, then returns at once; everything that
     * touches the view happens later in the response or error listener.
     */
    private void prepareExpenseDetails(final View view) {
        try {

            // prepare activity indicator
            if (android.os.Build.VERSION.SDK_INT >= 21)
            {
                // On API 21 and above the dialog uses the app's MyDialogTheme style; older devices
                // get the default dialog look.
                progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
            }
            else {
                progressDialog = new ProgressDialog(getActivity());
            }

            // find the main container
            final LinearLayout ltMainContainer = (LinearLayout)view.findViewById(R.id.ltMainContainer);

            // The session values are copied into final locals because the anonymous request
            // subclass reads them later in getParams.
            MySession session = new MySession(this.getActivity().getApplicationContext());

            // session parameters

            final String userName = session.getUserName();
            final String userId = session.getUniqueId();
            final String password = session.getPassword();
            final String passwordExpirtDate = session.getPasswordExpiryDate();

            // paramN is computed in two steps: the session unique id goes through
            // GeneralFunctions.aes_decrypt, and that output is hashed with getSha2Hash.
            final String inputStr = GeneralFunctions.aes_decrypt(session.getUniqueId());
            final String paramN = GeneralFunctions.getSha2Hash(inputStr);

            final String ipAddress = GeneralFunctions.getDeviceIpAddress(this.getActivity());
            final String deviceId = GeneralFunctions.getDeviceId(this.getActivity());
            // The same value "5" is sent twice, as param3 and as version.
            final String param3 = "5";

            // Identifies which expense register the server returns; it is sent as
            // business_expense_register_id.
            final String registerId = expense.getRegisterId();

            String url = "https://m.service.example/index.php/api/BusinessExpenseApp/expense_details";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                // check if request unauthorized
                                String responseCode = GeneralFunctions.isAuthenticated(response);

                                Bundle bundle = new Bundle();

                                // The code is lowercased first, so "Success" and "SUCCESS" match
                                // too. Any other value matches no case and the response is
                                // ignored.
                                switch (responseCode.toLowerCase()) {

                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);

                                        GeneralFunctions.showException(view, "INVALID_USER", MyExpenseItemDetails.this.getActivity());
                                        break;

                                    case "success":

                                        GeneralFunctions.hideLoader(progressDialog);

                                        String status = GeneralFunctions.getResponseStatus(response);
                                        // A status listed in Config.EXCEPTTIONS is shown, in upper
                                        // case, as an error message instead of the item list.
                                        if (Config.EXCEPTTIONS.contains(status)) {

                                            GeneralFunctions.showException(view, status.toUpperCase(), MyExpenseItemDetails.this.getActivity());
                                        } else {

                                            GeneralFunctions.hideLoader(progressDialog);

                                            // The body must hold a "result" object with
                                            // expense_group_name, template_id and a "records"
                                            // array. If a key is missing, a JSONException goes to
                                            // the catch below and the view is left as it was.
                                            JSONObject jsonObject = new JSONObject(response);
                                            JSONObject result = jsonObject.getJSONObject("result");

                                            String expenseGroup = result.getString("expense_group_name");
                                            String templateType = result.getString("template_id");

                                            // find the label
                                            TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
                                            // For example, an expense_group_name of "Travel" shows
                                            // as "Group: Travel".
                                            txtHeader.setText("Group: " + expenseGroup);

                                            JSONArray jsonArrayItems = result.getJSONArray("records");

                                            // get expense items from result
                                            expenseItems = ExpenseItem.fromJson(jsonArrayItems);

                                            Context mContext = MyExpenseItemDetails.this.getActivity().getApplicationContext();
                                            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                                            // specify an adapter
                                            mAdapter = new CustomExpenseViewAdapter(mContext, expenseItems);

                                            // Fixed size lets the RecyclerView skip re-measuring
                                            // itself when adapter contents change.
                                            recyclerView.setHasFixedSize(true);
                                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                            recyclerView.setLayoutManager(mLayoutManager);
                                            recyclerView.addItemDecoration(new DividerItemDecoration(MyExpenseItemDetails.this.getActivity(), LinearLayoutManager.VERTICAL));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            recyclerView.setAdapter(mAdapter);

                                            // Tells the freshly attached adapter to bind all
                                            // parsed items.
                                            mAdapter.notifyDataSetChanged();

                                        }

                                        // Reached for every "success" code, whether the item list
                                        // was filled or an exception status was shown, so the
                                        // container becomes visible in both cases.
                                        ltMainContainer.setVisibility(View.VISIBLE);
                                        break;

                                }

                            } catch (Exception ex) {

                                // catch your exceptions
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            try {

                                GeneralFunctions.hideLoader(progressDialog);
                                // Volley gives no networkResponse when no HTTP reply came back,
                                // for example after the 30 second timeout or with no connection,
                                // so the no_internet string is shown.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The error body is decoded as UTF-8 so it can go through the same
                                // authentication and status checks as a normal response.
                                String values = new String(error.networkResponse.data, "utf-8");

                                // check if request unauthorized
                                String responseCode = GeneralFunctions.isAuthenticated(values);
                                // Only "failed" is turned into INVALID_USER here; other codes fall
                                // through to the status check below.
                                if (responseCode.equalsIgnoreCase("failed")) {

                                    GeneralFunctions.showException(view, "INVALID_USER", MyExpenseItemDetails.this.getActivity());
                                    return;
                                }


                                String status = GeneralFunctions.getResponseStatus(values);
                                if (Config.EXCEPTTIONS.contains(status)) {

                                    GeneralFunctions.showException(view, status.toUpperCase(), MyExpenseItemDetails.this.getActivity());
                                }


                            } catch (Exception ex) {

                                // catch your exceptions
                            }

                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    // Volley calls this when it builds the POST body and sends the map
                    // form-encoded.
                    Map<String, String> params = new HashMap<String, String>();


                    // append the parameters
                    params.put("userid", userId);
                    params.put("username", userName);
                    params.put("passwd", password);
                    params.put("expirydate", passwordExpirtDate);

                    params.put("param1", ipAddress);
                    params.put("param2", deviceId);
                    params.put("param3", param3);
                    params.put("paramN", paramN);

                    params.put("business_expense_register_id", registerId);
                    // Every request sends "D" as expense_status; the other values come from the
                    // session, the device and the selected expense.
                    params.put("expense_status", "D");

                    params.put("version", param3);

                    return params;
                }
            };

            // timeout to 30 seconds, no retries
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The request goes onto the app-wide queue from VolleySingleton. The loader is shown
            // after queueing, and every listener path hides it through hideLoader.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

            // show the loader
            GeneralFunctions.showLoader(view, progressDialog, this.getActivity());


        } catch (Exception ex) {
            // catch your exceptions
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a dialog that is still showing from outliving the fragment's view,
        // for example when the user leaves before the reply arrives.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity;
        if (context instanceof Activity){
            activity=(Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The activity title is set each time the view is created, so it shows the expense title
        // while this fragment is visible.
        this.getActivity().setTitle(this.getResources().getString(R.string.strExpense));

        View viewHolder = null;
        Activity activity = this.getActivity();
        Context context = activity.getApplicationContext();

        // Inflate the layout for this fragment
        Bundle args = getArguments();
        // The caller must put a Serializable ExpenseListItem under "expenseListItem" in the
        // arguments; the code reads it with no null check.
        expense = (ExpenseListItem)args.getSerializable("expenseListItem");

        String templateId = expense.getTemplateId();

        // decide the layout to inflate based on template id
        switch(templateId)
        {
            case "TYPE3":
                viewHolder = inflater.inflate(R.layout.fragment_expense_item_type3_communication, container, false);
                break;

            case "TYPE4":
                viewHolder = inflater.inflate(R.layout.fragment_expense_item_type4_miscellaneous, container, false);
                break;
        }

        try {

            // prepare the design, update values
            prepareExpenseDetails(viewHolder);

        } catch (Exception ex) {

            // catch your exceptions
        }

        // get the layout parameters
        ViewGroup.LayoutParams layoutParameters = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        // set the layout parameters for parent
        viewHolder.setLayoutParams(layoutParameters);

        // Returned with full-size layout params, so the fragment fills its container.
        return viewHolder;

    }
}
