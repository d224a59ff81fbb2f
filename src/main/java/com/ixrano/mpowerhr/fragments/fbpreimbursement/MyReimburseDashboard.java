/*
 * Builds the reimbursement dashboard: when the view is created it checks for a network connection
 * and, if a logged-in user is stored, sends two POST requests that carry the same session and
 * device fields, one for the reimbursement categories and one for the latest reimbursement items.
 * Each response handler checks the authentication result and the response status, then parses the
 * "result" array into a field list, binds it to the grid or the recycler view and reveals that
 * section. Taps on a grid cell or a list row read those same field lists by position and open a
 * detail fragment, passing the chosen object as a serializable argument. The retry button detaches
 * and reattaches this fragment, which rebuilds the view and sends both requests again.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomReimburseCategoryAdapter;
import com.ixrano.mpowerhr.adapter.CustomReimbursementListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.ReimburseCategory;
import com.ixrano.mpowerhr.objects.ReimbursementItem;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyReimburseDashboard extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Category grid found in prepareReimburseCategoryGrid; its cell taps go to this fragment's
     * onItemClick.
     */
    public GridView gridView;
    /**
     * Replaced by the parsed list on each successful category response; onItemClick indexes it by
     * grid position, so it must be the list the grid adapter was built from.
     */
    public ArrayList<ReimburseCategory> reimburseCategory = new ArrayList<>();
    /**
     * Looked up and configured inside the latest-items success handler, not in onCreateView.
     */
    public RecyclerView recyclerView;
    /**
     * Built from reimbursementItems on a successful latest-items response; stays null until then.
     */
    public CustomReimbursementListAdapter mAdapter;
    /**
     * Handed to hideLoader by both callbacks of the latest-items request.
     */
    public ProgressDialog progressDialog = null;
    public CustomReimburseCategoryAdapter gridviewAdapter;
    /**
     * Created anew on each call to prepareReimburseCategoryGrid, shown once the category request
     * is queued, hidden by that request's callbacks and dismissed in onDestroyView if still
     * showing.
     */
    public ProgressDialog progressDialogDash = null;
    /**
     * Replaced by the parsed latest items; the row tap handler reads it by adapter position and
     * bounds-checks the position first.
     */
    public ArrayList<ReimbursementItem> reimbursementItems = new ArrayList<>();
    /**
     * Made visible when the latest-items success handler throws, for example when the body has no
     * "result" array.
     */
    public TextView txtNoRecords = null;

    public MyReimburseDashboard() {

        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity=(Activity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs on first display and again after each retry; both requests are sent one after the other
     * and run independently, each revealing only its own section when it succeeds. Any exception
     * during setup is swallowed, so a view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle("CTC Reimbursement");

        final View v = inflater.inflate(R.layout.fragment_reimburse_dashboard, container, false);
        String userName;


        // A null logged-in user skips both requests, leaving the sections as the layout defines
        // them.
        MySession prefs = new MySession(getActivity().getApplicationContext());
        userName = prefs.getLoggedInUser();

        try {

                View btnHelp = v.findViewById(R.id.btnFaq);
                txtNoRecords=(TextView)v.findViewById(R.id.txtNoRecords);

                // The guidelines fragment is added over the activity's content root rather than
                // replacing it, so the dashboard stays underneath; the back stack entry lets Back
                // remove it.
                btnHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                        MyReimburseGuideLines myHelpFrag = new MyReimburseGuideLines();
                        FragmentTransaction fragmentTransaction = fragmentManager2.beginTransaction();
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.add(android.R.id.content, myHelpFrag).addToBackStack(null).commit();
                    }


                });

            // The null check lets this setup run whether or not the inflated layout provides a
            // retry button.
            Button btnRetry = (Button) v.findViewById(R.id.btnRetry);

            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }

            // Without a network connection only the NO_INTERNET message is shown and no request is
            // sent.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                //Internet not available
                GeneralFunctions.showException(v, "NO_INTERNET", getActivity());

            } else {
                if (userName != null) {

                    // loading the data of Category Grid and Recently doing reimbursements list into the dashboard
                    prepareReimburseCategoryGrid(v);
                    prepareReimbursementList(v);


                }
            }

        } catch (Exception ex) {
            //Nothing
        }

        // Forces the root to fill its parent in both directions, overriding the params set when it
        // was inflated with attachToRoot false.
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    /**
     * Only the category loader is dismissed here, so a dialog bound to the activity does not stay
     * on screen after the view is destroyed, including during a retry.
     */
    @Override
    public void onDestroyView() {
        if (progressDialogDash != null && progressDialogDash.isShowing())
            progressDialogDash.dismiss();
        super.onDestroyView();
    }

    /**
     * Detaching destroys this fragment's view and attaching creates it again, so onCreateView
     * reruns its network check and both requests.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnRetry) {
            // To refresh the fragment to try again for pulling data from server
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(MyReimburseDashboard.this).attach(MyReimburseDashboard.this).commit();

        }
    }

    /**
     * Creates the loader, reads the session fields into final locals that getParams reads later
     * when Volley builds the body, queues the category request and then shows the loader. The
     * response arrives later on the main thread, after this method has returned.
     */
    private void prepareReimburseCategoryGrid(final View  v)
    {

        final CoordinatorLayout reimburseView;


        // Uses the app's dialog theme on API 21 and later, and the default dialog style below
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialogDash = new ProgressDialog(getActivity());
        }

        try {

            // Container revealed only in the "success" branch of the response handler.
            reimburseView = (CoordinatorLayout) v.findViewById(R.id.leaveDashboardView);

            MySession prefs = new MySession(getActivity().getApplicationContext());

            final String userName = prefs.getUserName();
            final String uniqueId = prefs.getUniqueId();
            final String passwordExpiryDate = prefs.getPasswordExpiryDate();
            // The stored unique id is decrypted and then hashed; the result is sent as paramN.
            final String hashed_uniqueId = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(prefs.getUniqueId()));
            final String password = prefs.getPassword();
            String  deviceIpAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
            String  deviceId = GeneralFunctions.getDeviceId(getActivity());


            // The click listener is attached before any data arrives; the grid has no cells until
            // the success handler sets an adapter.
            gridView = (GridView) v.findViewById(R.id.gridReimburseDashboard);
            gridView.setOnItemClickListener(this);

            StringRequest requestGrid = new StringRequest(Request.Method.POST, "https://m.hrservice.example/index.php/api/reimbApp/get_reimb_types",
                    new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {


                        /*
                        * Based on the response we need to check if the user is a valid user and the logic to
                        * display the user dashboard fragment.
                        * */
                        try {
                            // The lower-cased result is matched against "success", "failed" and
                            // "unauthorized" only; any other value only hides the loader.
                            switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                // The loader is hidden first; a status listed in
                                // Config.EXCEPTTIONS is shown as a message and leaves the grid as
                                // it was, otherwise the "result" array is parsed.
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialogDash);
                                    String httpStatus=GeneralFunctions.getResponseStatus(response);
                                    if (Config.EXCEPTTIONS.contains(httpStatus)) {
                                        GeneralFunctions.showException(v, httpStatus.toUpperCase(), getActivity());

                                    }else {
                                        JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                                        reimburseCategory  = ReimburseCategory.fromJson(jsonArray);
                                        gridviewAdapter = new CustomReimburseCategoryAdapter(getActivity(),
                                                R.layout.fragment_reimburse_grid_row, reimburseCategory);

                                        // One column per category keeps every cell in a single
                                        // row; with 4 categories the grid gets 4 columns, and
                                        // setDynamicWidth then widens it to 4 times one cell's
                                        // width.
                                        gridView.setNumColumns(reimburseCategory.size());
                                        gridView.setAdapter(gridviewAdapter);
                                        setDynamicWidth(gridView);
                                    }

                                    // The adapter is still null when the first response carries an
                                    // exception status, so this refresh is skipped then.
                                    if (gridviewAdapter != null) {
                                        gridviewAdapter.notifyDataSetChanged();
                                    }
                                    // The section is shown in every "success" case, including one
                                    // that only displayed an exception message.
                                    reimburseView.setVisibility(View.VISIBLE);

                                    break;

                                // Both outcomes are reported to the user as an invalid user.
                                case "failed":
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialogDash);
                                    GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                    break;

                                default:
                                    GeneralFunctions.hideLoader(progressDialogDash);
                                    break;

                            }

                        } catch (Exception ex) {
                    }
                }
            },
                    new Response.ErrorListener() {
                        // Volley calls this for an error status or when no response arrives. The
                        // body is decoded as UTF-8 and checked for an authentication failure
                        // first, then for a listed status; if neither matches, only the loader is
                        // hidden.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            try {
                                // Volley leaves networkResponse null when no HTTP response
                                // arrived, such as on a timeout; that case is reported with the
                                // no-internet message.
                                GeneralFunctions.hideLoader(progressDialogDash);
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The raw bytes of the error body are decoded so the same parsing
                                // helpers used for a successful response can read them.
                                String newStr = new String(error.networkResponse.data, "utf-8");

                                //Login Exception
                                if (GeneralFunctions.isAuthenticated(newStr).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                    return;

                                }

                                // Reached only when the body is not an authentication failure.
                                String httpStatus=GeneralFunctions.getResponseStatus(newStr);
                                if (Config.EXCEPTTIONS.contains(httpStatus)) {
                                    GeneralFunctions.showException(v, httpStatus.toUpperCase(), getActivity());

                                }

                            } catch (Exception ex) {
                            }
                        }
                    }) {

                // Volley calls this when it encodes the POST body as form fields; the latest-items
                // request sends the same nine keys.
                @Override
                public Map<String, String> getParams() {

                    // Posting parameters to the webservice url
                    Map<String, String> params = new HashMap<>();
                    // the POST parameters:
                    params.put("userid", uniqueId);
                    params.put("username", userName);
                    params.put("passwd", password);
                    params.put("expirydate", passwordExpiryDate);
                    params.put("param1", deviceIpAddress);
                    params.put("param2", deviceId); //Device id
                    params.put("param3", "5"); //Version code
                    params.put("paramN", hashed_uniqueId); //Hashed UniqueId
                    params.put("version", "5"); //Version code

                    return params;
                }


            };

            // A 30-second timeout with zero retries, so a timed-out request is not resent and
            // reaches the error listener once, with a null networkResponse.
            requestGrid.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


            //Adding the Request to the Volley Request Queue
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(requestGrid);

            //show loader with text
            GeneralFunctions.showLoader(v, progressDialogDash, getActivity());

        } catch (Exception ex) {

        }


    }


    /**
     * Mirrors the category request for the latest items, but shows no loader of its own; the list
     * container is revealed on success.
     */
    private void prepareReimbursementList(final View v)
    {
        LinearLayout dashboard;
        // Shown only after a successful response.
        dashboard  = (LinearLayout) v.findViewById(R.id.ltMainContainer);

        final MySession prefs = new MySession(getActivity().getApplicationContext());

        String userName,expiryDate,password,uniqueId,hashed_uniqueId;
        String  deviceIpAddress,deviceId;

        userName = prefs.getUserName();
        uniqueId = prefs.getUniqueId();
        password = prefs.getPassword();
        expiryDate = prefs.getPasswordExpiryDate();
        deviceIpAddress= GeneralFunctions.getDeviceIpAddress(getActivity());
        deviceId= GeneralFunctions.getDeviceId(getActivity());
        hashed_uniqueId = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(prefs.getUniqueId()));


        // One Bundle is shared by every row tap; each tap stores its item under the same key,
        // replacing the previous one, before setting it as the new fragment's arguments.
        final Bundle bundle = new Bundle();

        StringRequest requestDashboard = new StringRequest(Request.Method.POST, "https://m.hrservice.example/index.php/api/reimbApp/get_reimb_latest_items",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Values other than the three listed cases match nothing and cause no action.
                    switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String httpStatus=GeneralFunctions.getResponseStatus(response);
                            // On an exception status no adapter is built, so mAdapter keeps its
                            // earlier value.
                            if (Config.EXCEPTTIONS.contains(httpStatus)) {
                                GeneralFunctions.showException(v, httpStatus.toUpperCase(), getActivity());

                            }else {
                                JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                                reimbursementItems=ReimbursementItem.fromJson(jsonArray);

                                recyclerView = (RecyclerView) v.findViewById(R.id.reimbursement_recycler);
                                mAdapter = new CustomReimbursementListAdapter(reimbursementItems);

                                // Declares that changes to the adapter's contents do not change
                                // the RecyclerView's own size, so it can skip a full relayout on
                                // those changes.
                                recyclerView.setHasFixedSize(true);
                                final LinearLayoutManager manager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(manager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);

                                /*
                            * Click event on recycler view to navigate to the reimbursement detail form
                            * */

                                recyclerView.addOnItemTouchListener(
                                        new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

                                            @Override
                                            public void onItemClick(View view, int position) {
                                            // getChildAdapterPosition returns -1 for a child with
                                            // no adapter position, so the guard keeps get() within
                                            // the list.
                                            if (position < 0 || position >= reimbursementItems.size()) {
                                                return;
                                            }
                                            ReimbursementItem reimbursementItem= reimbursementItems.get(position);
                                            String reimbursementId = reimbursementItem.getRegId();


                                            // The details fragment replaces the dashboard in
                                            // R.id.container; the back stack entry named "reimb"
                                            // lets Back return to the dashboard.
                                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            Fragment mFragment = new MyReimburseDetails();
                                            if (reimbursementItem != null) {
                                                bundle.putSerializable("reimbursementItem", reimbursementItem);
                                            }
                                            mFragment.setArguments(bundle);
                                            fragmentTransaction.replace(R.id.container, mFragment);
                                            fragmentTransaction.addToBackStack("reimb");


                                            fragmentTransaction.commit();
                                            }
                                        }));



                            }

                            // When the exception-status branch ran before any adapter existed,
                            // mAdapter is null here, so the call throws and the catch shows the
                            // no-records text.
                            mAdapter.notifyDataSetChanged();
                            dashboard.setVisibility(View.VISIBLE);
                            break;

                        case "failed":
                        case "unauthorized":

                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                            break;
                    }

                } catch (Exception ex) {

                    // Any exception while handling the response, such as a missing "result" array
                    // or a parse failure, ends up showing the no-records text.
                    txtNoRecords.setVisibility(View.VISIBLE);

                }
            }
        },
                new Response.ErrorListener() {
                    // Same handling as the category error listener, using this request's loader
                    // field.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            // networkResponse is null when no HTTP response arrived; that case
                            // is reported with the no-internet message.
                            GeneralFunctions.hideLoader(progressDialog);
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            String newStr = new String(error.networkResponse.data, "utf-8");

                            //Login Exception
                            if (GeneralFunctions.isAuthenticated(newStr).equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                return;

                            }

                            String httpStatus=GeneralFunctions.getResponseStatus(newStr);
                            if (Config.EXCEPTTIONS.contains(httpStatus)) {
                                GeneralFunctions.showException(v, httpStatus.toUpperCase(), getActivity());

                            }

                        } catch (Exception ex) {
                        }
                    }
                }) {



            // Same fields as the category request, read from the locals captured when this method
            // ran.
            @Override
            public Map<String, String> getParams() {
                // Posting parameters to the webservice url
                Map<String, String> params = new HashMap<>();
                params.put("userid", uniqueId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("expirydate", expiryDate);
                params.put("param1", deviceIpAddress);
                params.put("param2", deviceId); //Device id
                params.put("param3", "5"); //Version code
                params.put("paramN", hashed_uniqueId); //Hashed UniqueId
                params.put("version", "5"); //Version code


                return params;
            }


        };



        // Same timeout and no-retry policy as the category request.
        requestDashboard.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));



        //Adding the Request to the Volley Request Queue
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(requestDashboard);
    }




    /**
     * Sets the Grid width manually, to the measured width of one item times the item count,
     * so that all items are displayed in a single row.
     *
     * @param gridView the grid to resize
     */
    private void setDynamicWidth(GridView gridView) {

        // No adapter means there is nothing to measure yet.
        ListAdapter gridViewAdapter = gridView.getAdapter();

        if (gridViewAdapter == null) {
            return;

        }

        // Position 0 is always inflated and measured, so this expects at least one item.
        int totalItems = gridViewAdapter.getCount();

        View listItem = gridViewAdapter.getView(0, null, gridView);
        // Measuring with size 0 in UNSPECIFIED mode yields the item's natural width; for example,
        // a 120-pixel cell and 5 items give a width of 600.
        listItem.measure(0, 0);
        int totalHeight = listItem.getMeasuredWidth() * totalItems;

        // The grid's existing layout params are reused, and only their width is changed.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();

        params.width = totalHeight;
        gridView.setLayoutParams(params);
    }



    /**
     * The tapped grid position indexes reimburseCategory, and the category is passed to the type
     * details fragment, which replaces the dashboard in R.id.container with a back stack entry.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        Bundle bundle = new Bundle();

        try {


            ReimburseCategory mReimburseCategory = reimburseCategory.get(position);

            Fragment reimburseTypeDetails = new MyReimburseTypeDetails();


            // The argument is put into the Bundle only when the list holds a non-null entry at
            // that position.
            if (mReimburseCategory != null) {
                bundle.putSerializable("reimburseCategory", mReimburseCategory);
            }
            reimburseTypeDetails.setArguments(bundle);
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.replace(R.id.container, reimburseTypeDetails);
            trans.addToBackStack(null);
            trans.commit();

        } catch (ClassCastException e) {

        }
    }

    /* this class is used to capture user clicks on the recylcer view items and pass the tapped
       * child view and its adapter position to the listener. */

    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        /**
         * Receives the tapped child view and its adapter position.
         */
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        /**
         * Only onSingleTapUp returns true, so the detector reports true for the event that
         * completes a single tap, not for scrolls or long presses.
         */
        public GestureDetector mGestureDetector;
        public OnItemClickListener mListener;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        /**
         * Sees each touch event before the children do; when that event completes a single tap
         * over a child, the child and its adapter position are passed to the listener.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never claims the gesture, so scrolling and the children's own touch
            // handling go on as usual.
            return false;
        }

        /**
         * Left empty: since onInterceptTouchEvent never returns true, this listener receives no
         * events here.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept){}
    }


}
