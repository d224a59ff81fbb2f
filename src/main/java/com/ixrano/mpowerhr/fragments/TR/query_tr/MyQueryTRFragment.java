/*
 * Shows the payroll or HR query list for the category passed in the "category" argument, and links
 * to the add, detail and pending-rating screens. onCreateView reads the category into categoryCode
 * and addBundle and wires the buttons. When the network is up and a user is logged in, it posts
 * the query-view request; for HR it also posts the rating-list request. Both requests share the
 * credentials, categoryCode and the progressDialog field. Each response either fills the
 * RecyclerView or shows the no-records text, and for HR it shows or hides the pending-feedback
 * link. Taps open other fragments by replacing R.id.container and adding the change to the back
 * stack.
 */
package com.ixrano.mpowerhr.fragments.TR.query_tr;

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
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Query;
import com.ixrano.mpowerhr.objects.TRQueryErrorList;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the query list and the add view for the selected module.
 *
 */

public class MyQueryTRFragment extends Fragment implements View.OnClickListener {

    /**
     * Replaced as a whole by each successful query-view response; the item-click handler reads it
     * by adapter position, so it must match the adapter's data.
     */
    public ArrayList<Query> queries = new ArrayList<>();
    public RecyclerView recyclerView;
    public TRCustomQueryListAdapter mAdapter;
    /**
     * Created in prepareQueryList and hidden by the handlers of both requests; onDestroyView
     * dismisses it if it is still showing.
     */
    public ProgressDialog progressDialog = null;
    /**
     * One Bundle instance is given as arguments to both the add fragment and the rating-list
     * fragment; it carries only "categoryCode".
     */
    public final Bundle addBundle = new Bundle();
    /**
     * Set to "PR" or "HR" from the argument, or left empty for any other value. It is sent as
     * "category" in both requests and decides whether the pending-feedback list is loaded and
     * opened.
     */
    public String categoryCode = "";
    /**
     * Filled by loadPendingFeedbackList; the pending-feedback link only acts while it holds at
     * least one item.
     */
    public ArrayList<TRQueryErrorList> trQueryPendingFeedbackListArrayList = new ArrayList<>();

    public TextView txtPendingFeedback;

    /**
     * Exactly one of these two views is made visible by the query-view response: the list when it
     * has items, the text when it is empty.
     */
    public LinearLayout layoutQueryListRecyclerView;
    public TextView txtQueryListNoRecords;

    /**
     * Android re-creates fragments through a public no-argument constructor, so state comes from
     * getArguments rather than constructor parameters.
     */
    public MyQueryTRFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflated with attachToRoot false, so the container adds the view itself when the
        // fragment is shown.
        View rootView = inflater.inflate(R.layout.tr_fragment_myquery, container, false);
        // Any exception in setup skips the remaining steps, but the inflated view is still
        // returned below.
        try {
            View addQuery = rootView.findViewById(R.id.btnQueryAdd);
            txtPendingFeedback =(TextView) rootView.findViewById(R.id.txtPendingFeedback);
            layoutQueryListRecyclerView =(LinearLayout) rootView.findViewById(R.id.layoutQueryListRecyclerView);
            // These views are looked up before any request is sent because the response handlers
            // change their visibility.
            txtQueryListNoRecords =(TextView)rootView.findViewById(R.id.txtQueryListNoRecords);

            MySession session = new MySession(getActivity().getApplicationContext());
            // A missing argument bundle or a null "category" throws in the switch and ends setup.
            // An unknown code leaves the title unchanged and categoryCode empty.
            String parameter = getArguments().getString("category");
            switch (parameter) {
                case "PR":
                    getActivity().setTitle("My Payroll Query");
                    categoryCode = "PR";
                    addBundle.putString("categoryCode", "PR");
                    break;
                case "HR":
                    getActivity().setTitle("My HR Query");
                    categoryCode = "HR";
                    addBundle.putString("categoryCode", "HR");
                    break;
            }

            addQuery.setOnClickListener(new View.OnClickListener() {
                public Fragment addFragment;

                @Override
                public void onClick(View v) {
                    addFragment = new MyQueryTRAddFragment();
                    addFragment.setArguments(addBundle);
                    // The named pop removes the entry recorded as "queryList" and everything above
                    // it. The unnamed pop removes the top entry. Both pops are queued before the
                    // commit, so they run first. The new transaction is then recorded under
                    // "queryList" again.
                    FragmentManager mnr = MyQueryTRFragment.this.getActivity().getSupportFragmentManager();
                    final FragmentTransaction transaction = MyQueryTRFragment.this.getFragmentManager().beginTransaction();
                    mnr.popBackStack("queryList", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    transaction.replace(R.id.container, addFragment);
                    MyQueryTRFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                    transaction.addToBackStack("queryList");
                    transaction.commit();

                }
            });
            // Used only to decide below whether the requests are sent at all.
            final String loggedInUser = session.getLoggedInUser();

            // The retry button may be absent from the layout, hence the null check; this fragment
            // handles its click in onClick.
            Button retry = (Button) rootView.findViewById(R.id.btnRetry);
            if (retry != null) {
                retry.setOnClickListener(this);
            }

            // With no network, only the message is shown and no request is sent. With no logged-in
            // user, nothing is loaded.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
            } else if (loggedInUser != null) {
                prepareQueryList(rootView);
                // Pending feedback is loaded only for HR. It is called after prepareQueryList, so
                // progressDialog already exists when its handlers hide the loader.
                if(categoryCode.equalsIgnoreCase("HR")){
                    loadPendingFeedbackList(rootView);
                }
            }

            txtPendingFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Does nothing until the rating-list response has filled the pending list with
                    // at least one item.
                    if(categoryCode.equalsIgnoreCase("HR")&&trQueryPendingFeedbackListArrayList.size()>0){
                        FragmentTransaction transaction = MyQueryTRFragment.this.getFragmentManager().beginTransaction();
                        Fragment myQueryTRRatingListFragment =new MyQueryTRRatingListFragment();
                        // Written again so the shared bundle carries the current category even if
                        // it was built before.
                        addBundle.putString("categoryCode",categoryCode);
                        myQueryTRRatingListFragment.setArguments(addBundle);
                        transaction.replace(R.id.container,myQueryTRRatingListFragment);
                        MyQueryTRFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                        transaction.addToBackStack("queryList");
                        transaction.commit();
                    }
                }
            });
        }catch (Exception e){

        }

        // Forces the root to fill its parent whatever params the inflater gave it.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );
        return rootView;
    }


    /**
     * Method prepares a list of all the queries using the json response
     *
     */

    @SuppressWarnings("unchecked")
    private void prepareQueryList(final View view) {
        try {
            final LinearLayout ltContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
            // The themed dialog constructor is used from Lollipop on; older devices get the
            // default style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            // Session values are read once and captured as finals, so getParams sends these values
            // even if the session changes before the request goes out.
            MySession session = new MySession(getActivity().getApplicationContext());
            final String userName = session.getUserName();
            final String unique_id = session.getUniqueId();
            final String passwd = session.getPassword();
            final String expirydate = session.getPasswordExpiryDate();
            String paramN;

            final String ipaddress = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());
            final String param3 = "5";


            // paramN is derived from the session's unique id through the GeneralFunctions helpers
            // and sent with the other credentials.
            paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            StringRequest request = new StringRequest(Request.Method.POST, "https://m.staffdesk.example/index.php/api/PhrQuery/queryview",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The status string picks the branch. Any status other than
                                // success, failed or unauthorized falls through the switch and
                                // does nothing, and the loader stays up.
                                String status = GeneralFunctions
                                        .isAuthenticated(response);
                                Bundle args1 = new Bundle();
                                // Lower-casing makes the match case-insensitive, so "Success" and
                                // "SUCCESS" both take the first branch.
                                switch (status.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String errorMessage = GeneralFunctions.getResponseStatus(response);
                                        // A message listed in Config.EXCEPTTIONS is shown in upper
                                        // case instead of a list, and no parsing happens.
                                        if (Config.EXCEPTTIONS.contains(errorMessage)) {
                                            GeneralFunctions.showException(view, errorMessage.toUpperCase(), getActivity());
                                        } else {
                                            JSONObject jsonObject = new JSONObject(response);
                                            try {

                                                // A missing or non-array "result" throws
                                                // JSONException, which is caught below. The
                                                // container is still made visible afterwards.
                                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                                queries = Query.fromJson(jsonArray);

                                                recyclerView = (RecyclerView) view.findViewById(R.id.query_recycler);
                                                // For example, an empty "result" array gives size 0,
                                                // so the no-records text is shown instead of the
                                                // list.
                                                if (queries.size() > 0) {
                                                    layoutQueryListRecyclerView.setVisibility(View.VISIBLE);
                                                    txtQueryListNoRecords.setVisibility(View.GONE);
                                                } else {
                                                    layoutQueryListRecyclerView.setVisibility(View.GONE);
                                                    txtQueryListNoRecords.setVisibility(View.VISIBLE);
                                                }
                                                // A fresh adapter is created for each response and
                                                // wraps the same list now held in queries.
                                                mAdapter = new TRCustomQueryListAdapter(queries);
                                                recyclerView.setHasFixedSize(true);
                                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                                recyclerView.setLayoutManager(mLayoutManager);
                                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                                recyclerView.setAdapter(mAdapter);
                                                // Taps are detected without consuming touches, then
                                                // resolved to an adapter position for the detail
                                                // screen.
                                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(View view, int position) {

                                                        // The adapter position is -1 for a child being
                                                        // removed or laid out. It can also exceed the list
                                                        // if queries was replaced, so such taps are ignored.
                                                        if (position < 0 || position >= queries.size()) {
                                                            return;
                                                        }
                                                        Query query = queries.get(position);
                                                        Fragment newFragment = new MyQueryTRDetailFragment();

                                                        if (query != null) {
                                                            // args1 belongs to this response and is reused for
                                                            // every tap, so each tap overwrites the same two
                                                            // keys.
                                                            args1.putSerializable("query", query);
                                                            args1.putString("categoryCode", categoryCode);
                                                        }

                                                        newFragment.setArguments(args1);

                                                        FragmentTransaction transaction = MyQueryTRFragment.this.getFragmentManager().beginTransaction();
                                                        transaction.replace(R.id.container, newFragment);
                                                        // Added to the back stack without a name, so Back
                                                        // returns to this list.
                                                        transaction.addToBackStack(null);
                                                        transaction.commit();
                                                    }

                                                }));
                                            } catch (JSONException e) {
                                            }
                                            if (mAdapter != null) {
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        // Shown in both success sub-branches, including the case
                                        // where an exception message was displayed.
                                        ltContainer.setVisibility(View.VISIBLE);
                                        break;
                                    // The server's status message is shown as an alert; the list
                                    // container stays hidden.
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String error = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), error);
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
                        // Without a network response, such as a timeout or no connection, only the
                        // connection message is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 so its status and message can be read
                        // like a normal response.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        String status = GeneralFunctions
                                .isAuthenticated(responseBody);
                        // A "failed" status in an error response is shown as an invalid user.
                        if (status.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String errorMessage = GeneralFunctions.getResponseStatus(responseBody);
                        // Messages not listed in Config.EXCEPTTIONS produce no feedback beyond the
                        // hidden loader.
                        if (Config.EXCEPTTIONS.contains(errorMessage)) {
                            GeneralFunctions.showException(view, errorMessage.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", unique_id);
                    params.put("username", userName);
                    params.put("passwd", passwd);
                    params.put("expirydate", expirydate);
                    params.put("param1", ipaddress);
                    params.put("param2", param2);
                    params.put("param3", param3);
                    params.put("category", categoryCode);
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    params.put("platform", "ANDROID");
                    return params;
                }


            };
            // A 30000 ms timeout with 0 retries, so a slow server yields one error callback after
            // about 30 seconds instead of repeated attempts.
            request.setRetryPolicy(
                    new DefaultRetryPolicy(30000,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the app-wide Volley queue; the callbacks are delivered later on the main
            // thread.
            VolleySingleton.getInstance(
                    getActivity().getBaseContext())
                    .addToRequestQueue(request);
            // The loader is shown after the request is queued. Callbacks arrive on the main thread
            // only after this method returns, so hideLoader always runs after showLoader.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            Activity a = (Activity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // Prevents the dialog from outliving the view it was shown over.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }


    /**
     * Turns single taps on RecyclerView children into position callbacks while letting the
     * RecyclerView keep handling scrolls itself.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final OnItemClickListener listener) {
            mListener = listener;
            // Only onSingleTapUp returns true, so the detector reports true on the finger-up of a
            // simple tap. Moves, flings and long presses report false.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            // The callback fires only when the tap lands on a child, a listener is set, and the
            // detector recognises a single tap.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            // Returning false never intercepts, so scrolling and the children's own touch handling
            // continue unchanged.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                // Detaching and re-attaching destroys and re-creates the view, so onCreateView
                // runs again and re-sends the requests.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;

        }
    }

    /**
     * Posts the rating-list request with the session credentials and category. It omits the device
     * parameters of the query-view request and shows no loader of its own. Its response decides
     * whether the pending-feedback link is visible.
     */
    private void loadPendingFeedbackList(final View view) {
        try {
            MySession session = new MySession(getActivity().getApplicationContext());
            final String username = session.getUserName();
            final String unique_id = session.getUniqueId();
            final String passwd = session.getPassword();
            final String expirydate = session.getPasswordExpiryDate();
            String paramN;
            paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

            StringRequest request = new StringRequest(Request.Method.POST, "https://m.staffdesk.example/index.php/api/PhrQuery/queryratinglist",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String status = GeneralFunctions
                                        .isAuthenticated(response);

                                switch (status.toLowerCase()) {
                                    case "success":
                                        // Hides the same progressDialog field that
                                        // prepareQueryList created and showed.
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String errorMessage = GeneralFunctions.getResponseStatus(response);
                                        if (Config.EXCEPTTIONS.contains(errorMessage)) {
                                            GeneralFunctions.showException(view, errorMessage.toUpperCase(), getActivity());
                                        } else {
                                            JSONObject jsonObject = new JSONObject(response);
                                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                                            // Replaces the list the pending-feedback click handler
                                            // checks, so a later tap sees the new size.
                                            trQueryPendingFeedbackListArrayList = TRQueryErrorList.fromJson(jsonArray);
                                            // For example, a "result" array with two entries makes
                                            // the link visible; an empty one hides it.
                                            if(trQueryPendingFeedbackListArrayList.size()>0){
                                                txtPendingFeedback.setVisibility(View.VISIBLE);
                                            }else{
                                                txtPendingFeedback.setVisibility(View.GONE);
                                            }
                                        }
                                        break;

                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String error = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), error);
                                        break;

                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                        break;

                                }
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        GeneralFunctions.hideLoader(progressDialog);
                        String status = GeneralFunctions
                                .isAuthenticated(responseBody);
                        if (status.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String errorMessage = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(errorMessage)) {
                            GeneralFunctions.showException(view, errorMessage.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The same credential fields as the query-view request, without param1 to
                    // param3.
                    params.put("userid", unique_id);
                    params.put("username", username);
                    params.put("passwd", passwd);
                    params.put("expirydate", expirydate);
                    params.put("category", categoryCode);
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    params.put("platform", "ANDROID");
                    return params;
                }
            };
            // The same 30-second, no-retry policy as the query-view request.
            request.setRetryPolicy(
                    new DefaultRetryPolicy(30000,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(
                    getActivity().getBaseContext())
                    .addToRequestQueue(request);
        } catch (Exception e) {
        }
    }
}
