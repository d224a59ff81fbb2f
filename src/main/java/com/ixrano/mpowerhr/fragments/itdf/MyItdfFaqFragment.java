/*
 * Shows a list of FAQ entries fetched from a server, in a fragment that can also be shown as a
 * dialog without a title. On view creation it builds a progress dialog, reads the user's
 * credentials and device details, and posts them once through the shared Volley queue while the
 * loader shows. The response callback checks authentication and status, then fills a RecyclerView
 * whose taps open a details fragment carrying the tapped entry; other outcomes show an alert or an
 * exception view instead. The list, RecyclerView and adapter sit in public fields, which the
 * static accessors also read and replace.
 */
package com.ixrano.mpowerhr.fragments.itdf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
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
import android.view.Window;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomItdfFaqListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.general.MyQueryDashboardFragment;
import com.ixrano.mpowerhr.objects.EpsfFAQ;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyItdfFaqFragment extends DialogFragment {
    public CustomItdfFaqListAdapter mAdapter;
    public RecyclerView recyclerView;
    /**
     * Starts empty and is replaced by a new list on a successful response; the tap handler reads
     * this field at tap time, so it always indexes the list that was last loaded.
     */
    public ArrayList<EpsfFAQ> queries = new ArrayList<>();
    /**
     * Stays null until prepareItdfFaqList creates it, which is why onDestroyView checks for null
     * before dismissing.
     */
    public ProgressDialog progressDialog;

    public MyItdfFaqFragment() {
        progressDialog = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_myitdf_faq, container, false);

        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the host activity's back handling rather than dismissing
                // this fragment directly.
                getActivity().onBackPressed();
            }
        });

        // Each call to onCreateView builds a new loader and sends a new request.
        prepareItdfFaqList(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismisses a loader that is still showing when the view goes away, so it does not stay on
        // screen once no callback is left to hide it.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    private void prepareItdfFaqList(final View view) {
        try {
            final LinearLayout mainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
            final LinearLayout queryContainer = (LinearLayout) view.findViewById(R.id.queryRecyclerView);

            // From API 21 the loader uses the app's dialog style; older versions get the default
            // look.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            MySession session = new MySession(getActivity().getApplicationContext());
            final String m_Text = session.getUserName();
            final String m_uniqueId = session.getUniqueId();
            // The session's password value is kept under this name and sent as the passwd
            // parameter.
            final String m_companyId = session.getPassword();

            final String m_param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String m_param2 = GeneralFunctions.getDeviceId(getActivity());
            // The stored unique id is decrypted and hashed, so the request carries both the stored
            // id (userid) and this hash (paramN).
            final String m_paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

            String url = "https://m.staffportal.example/index.php/api/ItdfApp/get_all_faq";

            StringRequest registerUserRequest = new StringRequest(Request.Method.POST, url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                String responseStatus = "";
                                String responseIsAuthenticated = "";
                                // The authentication result is matched in lower case below, so
                                // "SUCCESS" and "success" take the same branch; any value matching
                                // no case runs no branch, so the loader is not hidden and nothing
                                // is shown.
                                responseIsAuthenticated = GeneralFunctions.isAuthenticated(response);

                                switch (responseIsAuthenticated.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        responseStatus = GeneralFunctions.getResponseStatus(response);
                                        // A status listed in Config.EXCEPTTIONS shows an exception
                                        // view in place of the list, but the main container is
                                        // still made visible below.
                                        if (Config.EXCEPTTIONS.contains(responseStatus)){
                                            GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                        }
                                        else{
                                            JSONObject jObjectResult = new JSONObject(response);
                                            JSONArray jArray = jObjectResult.getJSONArray("result");
                                            // A missing "result" array throws a JSONException,
                                            // which the empty catch below swallows, so the list
                                            // simply stays hidden.
                                            queries = EpsfFAQ.fromJson(jArray);
                                            queryContainer.setVisibility(View.VISIBLE);

                                            recyclerView = (RecyclerView) view.findViewById(R.id.query_recycler);

                                            mAdapter = new CustomItdfFaqListAdapter(queries);

                                            // The RecyclerView is set up again on every successful
                                            // response, so each call adds another divider
                                            // decoration and another touch listener to the same
                                            // view.
                                            recyclerView.setHasFixedSize(true);
                                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                            recyclerView.setLayoutManager(mLayoutManager);
                                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            recyclerView.setAdapter(mAdapter);
                                            // Taps are detected by the click listener class from
                                            // MyQueryDashboardFragment, not by the nested class
                                            // declared further down in this file.
                                            recyclerView.addOnItemTouchListener(new MyQueryDashboardFragment.RecyclerItemClickListener(getActivity(), new MyQueryDashboardFragment.RecyclerItemClickListener.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view, int position) {
                                                    // getChildAdapterPosition gives -1 for a child not
                                                    // bound to an adapter position, so a tap at -1 or
                                                    // past the end of the list returns without opening
                                                    // anything.
                                                    if (position < 0 || position >= queries.size()) {
                                                        return;
                                                    }
                                                    GeneralFunctions.hideKeyboard(getActivity());
                                                    EpsfFAQ query = queries.get(position);
                                                    Fragment newFragment = new MyItdfFaqDetailsFragment();
                                                    Bundle parameters = new Bundle();
                                                    // A null entry leaves the bundle without the "query"
                                                    // key, so the details fragment gets empty arguments.
                                                    if (query != null) {
                                                        parameters.putSerializable("query", query);
                                                    }
                                                    newFragment.setArguments(parameters);
                                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                                    // The details fragment is added over the whole
                                                    // activity content and pushed onto the back stack,
                                                    // so back removes it and shows this list again.
                                                    transaction.add(android.R.id.content, newFragment).addToBackStack(null).commit();
                                                }
                                            }));
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        // Runs for both the exception and the list branch of a
                                        // success response, after the loader is hidden.
                                        mainContainer.setVisibility(View.VISIBLE);

                                        break;
                                    // A "failed" result shows the server's status text in an alert
                                    // and leaves the main container hidden.
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.hideKeyboard(getActivity());
                                        responseStatus = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), responseStatus);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                }

                            } catch (Exception ex) {
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try{
                        GeneralFunctions.hideLoader(progressDialog);
                        // With no network response (for example a timeout or no connection), only
                        // the no-internet message is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 and passed through the same
                        // authentication and status checks as a normal response.
                        String jsonError = new String(error.networkResponse.data, "utf-8");
                        String responseIsAuthenticated = GeneralFunctions.isAuthenticated(jsonError);
                        if(responseIsAuthenticated.equalsIgnoreCase("failed")){
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        // This status check runs only when the INVALID_USER view was not shown, so
                        // only one can be shown for one error.
                        String responseStatus = GeneralFunctions.getResponseStatus(jsonError);
                        if (Config.EXCEPTTIONS.contains(responseStatus)){
                            GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                        }
                    }
                    catch(Exception ex){

                    }

                }
            }) {

                @Override
                public Map<String, String> getParams() {
                    // Volley calls this when it builds the POST body; the values were captured as
                    // final locals when the request was created, so later session changes are not
                    // seen.
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("userid", m_uniqueId);
                    params.put("username", m_Text);
                    params.put("passwd", m_companyId);
                    params.put("param1", m_param1);
                    params.put("param2", m_param2);
                    // The param3, version, category and limit values are fixed strings sent with
                    // every request.
                    params.put("param3", "5");
                    params.put("paramN", m_paramN);
                    params.put("version", "5");
                    params.put("category", "1");
                    params.put("limit", "10");
                    return params;
                }
            };

            int socketTimeout = 30000;//30 seconds
            // A 30 000 ms timeout with 0 retries means one attempt; after 30 seconds without a
            // reply the error listener runs.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            registerUserRequest.setRetryPolicy(policy);
            // Adding request to request queue
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(registerUserRequest);
            // The loader is shown after queuing, and each branch of the callbacks that handles a
            // response hides it through hideLoader.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) {
        }
    }

    /**
     * These static helpers read or replace the instance fields of the given fragment; each setter
     * returns the value passed in, unchanged.
     */
    public static ProgressDialog getProgressDialog(MyItdfFaqFragment Fragment){
        return Fragment.progressDialog;
    }

    public static ArrayList getQueries(MyItdfFaqFragment Fragment){
        return Fragment.queries;
    }

    public static ArrayList setQueries(MyItdfFaqFragment Fragment, ArrayList queries){
        Fragment.queries = queries;
        return queries;
    }

    public static RecyclerView getRecyclerView(MyItdfFaqFragment Fragment){
        return Fragment.recyclerView;
    }

    public static RecyclerView setRecyclerView(MyItdfFaqFragment Fragment, RecyclerView recyclerView){
        Fragment.recyclerView = recyclerView;
        return recyclerView;
    }

    public static CustomItdfFaqListAdapter setAdapter(MyItdfFaqFragment Fragment, CustomItdfFaqListAdapter adapter){
        Fragment.mAdapter = adapter;
        return adapter;
    }

    public static CustomItdfFaqListAdapter getAdapter(MyItdfFaqFragment Fragment){
        return Fragment.mAdapter;
    }

    /**
     * Reports single taps on RecyclerView items to a listener.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        /**
         * Its type is the listener interface from MyQueryDashboardFragment, not the
         * OnItemClickListener declared inside this class.
         */
        public MyQueryDashboardFragment.RecyclerItemClickListener.OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public static interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, MyQueryDashboardFragment.RecyclerItemClickListener.OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returning true makes gestureDetector.onTouchEvent return true on the
            // up event of a single tap, which is the only case that reports a click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override public void onTouchEvent(RecyclerView view, MotionEvent e) {
            // do nothing
        }

        /**
         * Each touch event passes through the gesture detector; a click is reported only when a
         * child lies under the touch point, a listener is set, and the detector saw a single tap.
         */
        @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never claims the gesture, so the RecyclerView still scrolls and its
            // children still get their own touch events.
            return false;
        }

        @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
