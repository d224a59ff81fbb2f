/*
 * Shows the queries awaiting feedback for one category. On view creation it reads the category
 * code from the fragment arguments and checks connectivity, then POSTs the session credentials and
 * that category through the shared Volley queue. The response listener branches on the
 * authentication outcome. On success it parses the "result" array into TRQueryErrorList items,
 * wires the RecyclerView to MyQueryTRRatingListAdapter and adds a tap listener that opens
 * TRQueryFeedbackFragment for the tapped item. The progress dialog field is shared by the request
 * setup, both callbacks and onDestroyView, which dismisses it if it is still showing.
 */
package com.ixrano.mpowerhr.fragments.TR.query_tr;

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
import com.ixrano.mpowerhr.objects.TRQueryErrorList;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyQueryTRRatingListFragment extends Fragment {

    /**
     * Set from the "categoryCode" argument in onCreateView. It is sent as the "category" request
     * parameter and forwarded to the feedback fragment on a tap, and it stays "" until
     * onCreateView runs.
     */
    public String categoryCode = "";

    /**
     * Replaced as a whole by the parsed response on success. The click handler reads this field at
     * tap time, so its bounds check and get use whatever list was last assigned.
     */
    public ArrayList<TRQueryErrorList> trQueryPendingFeedbackListArrayList = new ArrayList<>();
    public RecyclerView recyclerView;
    public MyQueryTRRatingListAdapter myQueryTRRatingListAdapter;
    /**
     * A new dialog is created for each load and shown after the request is queued. The response
     * and error callbacks hide it, and onDestroyView dismisses it if it is still up.
     */
    public ProgressDialog progressDialog = null;


    /**
     * The framework re-creates fragments through this no-argument constructor, so inputs must
     * arrive through setArguments rather than constructor parameters.
     */
    public MyQueryTRRatingListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().setTitle(getResources().getString(R.string.pending_feedback));
        View view = inflater.inflate(R.layout.fragment_my_query_t_r_rating_list, container, false);

        // The caller must supply arguments; getArguments() returns null when none were set, and
        // this line would then throw.
        categoryCode = getArguments().getString("categoryCode");
        // When offline, no request is sent and the recycler is never filled; the no-internet
        // message is shown on the inflated view instead.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(view, getResources().getString(R.string.no_internet), getActivity());
        } else {
            loadPendingFeedbackList(view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to the activity window, so it is dismissed here so that leaving the
        // screen mid-request does not leave it on screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }


    //LOAD QUERY LIST METHOD
    private void loadPendingFeedbackList(final View view) {
        String url = "https://mobile.example/index.php/api/PhrQuery/queryratinglist";
        //Preparing Progress Dialog
        try {
            // On Lollipop and later the dialog uses the app's MyDialogTheme; older versions get
            // the default dialog style.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);

            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            // Session values are read once into final locals, so getParams sends them as they were
            // when the request was built, not when it is sent.
            MySession session = new MySession(getActivity().getApplicationContext());
            /* Fetching User Details */

            final String userName   = session.getUserName();
            final String userId     = session.getUniqueId();
            final String password      = session.getPassword();
            final String expiryDate = session.getPasswordExpiryDate();
            // Computed from the session unique id, passed first through
            // GeneralFunctions.aes_decrypt and then getSha2Hash, and sent as the "paramN" field.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The outcome is lowercased before matching, so "Success" and
                                // "SUCCESS" both reach the first branch; a value matching none of
                                // the three cases skips all of them.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String status = GeneralFunctions.getResponseStatus(response);
                                        // An authenticated reply can still carry a status listed
                                        // in Config.EXCEPTTIONS; such a status is shown
                                        // upper-cased through showException and the list is not
                                        // built.
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                        } else {
                                            JSONObject res         = new JSONObject(response);
                                            // getJSONArray throws if "result" is missing or is not
                                            // an array; the catch below then hides the loader and
                                            // shows the generic retry alert.
                                            JSONArray result       = res.getJSONArray("result");

                                            trQueryPendingFeedbackListArrayList = TRQueryErrorList.fromJson(result);
                                            // The recycler is looked up on the view passed into
                                            // the load, which is the layout inflated in
                                            // onCreateView.
                                            recyclerView = (RecyclerView) view.findViewById(R.id.query_recycler);

                                            myQueryTRRatingListAdapter = new MyQueryTRRatingListAdapter(trQueryPendingFeedbackListArrayList);
                                            // Marks the RecyclerView's own size as independent of
                                            // adapter content, so item changes do not force it to
                                            // re-measure itself.
                                            recyclerView.setHasFixedSize(true);

                                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                            recyclerView.setLayoutManager(layoutManager);
                                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            recyclerView.setAdapter(myQueryTRRatingListAdapter);
                                            // Taps are caught at the RecyclerView level by
                                            // RecyclerItemClickListener rather than by per-row
                                            // listeners in the adapter.
                                            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view, int position) {

                                                    // getChildAdapterPosition returns -1 (NO_POSITION)
                                                    // for a child that is not bound to an adapter
                                                    // position, for example during a layout change; such
                                                    // taps are ignored.
                                                    if (position < 0 || position >= trQueryPendingFeedbackListArrayList.size()) {
                                                        return;
                                                    }
                                                    Bundle bundle = new Bundle();
                                                    TRQueryErrorList trQueryErrorList = trQueryPendingFeedbackListArrayList.get(position);
                                                    Fragment fragment = new TRQueryFeedbackFragment();

                                                    // For a null item the feedback fragment still opens,
                                                    // but with an empty bundle.
                                                    if (trQueryErrorList != null) {
                                                        bundle.putString("queryId", trQueryErrorList.getQuery_id());
                                                        bundle.putString("queryCode", trQueryErrorList.getQuery_code());
                                                        bundle.putString("categoryCode", categoryCode);
                                                        bundle.putString("querySubject", trQueryErrorList.getSubject());
                                                    }
                                                    fragment.setArguments(bundle);

                                                    // Replaces the container's fragment and records the
                                                    // transaction on the back stack, so Back returns
                                                    // here; returning re-runs onCreateView and loads the
                                                    // list again.
                                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                                    transaction.replace(R.id.container, fragment);
                                                    transaction.addToBackStack(null);
                                                    transaction.commit();
                                                }
                                            }));
                                            myQueryTRRatingListAdapter.notifyDataSetChanged();
                                        }
                                        break;

                                    // "failed" shows the server's status text in an alert dialog
                                    // rather than in the exception view.
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String status1 = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), status1);
                                        break;

                                    // "unauthorized" is reported through the exception view with
                                    // the "INVALID_USER" key, the same key the error listener
                                    // uses.
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;

                                }
                            } catch (Exception e) {
                                // Any parse or view failure in the branches above ends here with
                                // the loader hidden and a generic retry message.
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showAlert(getActivity(), "Unable to load the list. Please try again.");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // A null networkResponse means no HTTP reply arrived, for example
                                // after a timeout or a connection failure; with zero retries, one
                                // such failure is enough to get here.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showAlert(getActivity(), "Unable to connect to the server. Please try again.");
                                    return;
                                }
                                // The error body is decoded as UTF-8 and then goes through the
                                // same authentication and status helpers as a normal reply.
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                // Unlike the success listener, where "failed" shows an alert, a
                                // "failed" outcome in an error body is shown as "INVALID_USER".
                                if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }
                                String status = GeneralFunctions.getResponseStatus(responseBody);
                                // A status not listed in Config.EXCEPTTIONS produces no message
                                // here; the loader has already been hidden.
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                    })
            {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", userId);
                    params.put("username", userName);
                    params.put("passwd", password);
                    params.put("expirydate", expiryDate);
                    params.put("category", categoryCode);
                    params.put("paramN",paramN);
                    // "version" and "platform" are fixed literals sent with every request from
                    // this screen.
                    params.put("version","5");
                    params.put("platform","ANDROID");


                    return params;
                }
            };
            // Allows 30000 ms per attempt with 0 retries, so there is exactly one attempt and any
            // failure reaches the error listener; the backoff multiplier has no effect without
            // retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request goes onto the app-wide queue held by VolleySingleton. By default Volley
            // delivers its callbacks on the main thread.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown only after the request is queued; because callbacks are posted
            // to the main thread, their hideLoader calls run after this line.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }


    /**
     * Turns single taps on a RecyclerView's rows into item clicks that carry the child view and
     * its adapter position, without consuming the touch stream.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Only onSingleTapUp returns true, so gestureDetector.onTouchEvent reports true just
            // for the up event that completes a tap; scrolls and flings do not produce clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // The child under the touch point is looked up for every event; a touch on empty space
            // finds no child and produces no click.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never intercepts, so the RecyclerView keeps scrolling normally and
            // row widgets still receive their touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
