/*
 * Shows a dialog fragment that fetches FAQ entries with one Volley POST, lists them in a
 * RecyclerView and filters them from a SearchView. onCreateView wires the search and close
 * controls, then calls prepareEpsfFaqList, which builds the request from session and device
 * values, queues it and shows the progress dialog. The success listener parses the result array,
 * builds the adapter and registers a tap listener that opens a details fragment for the tapped
 * filtered item. The progressDialog field is shared by the request callbacks and onDestroyView,
 * which dismisses it if the view goes away while it is still showing.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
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

public class MyEpsfFaqFragment extends DialogFragment {
    TextView txtHeaderFAQ;
    SearchView searchView_faq;
    /**
     * Starts empty and is replaced, not appended to, when a successful response is parsed; the
     * adapter is then built over the replacing list.
     */
    private ArrayList<EpsfFAQ> queries = new ArrayList<>();

    /**
     * Null until the first successful response, which is why the search listeners check it: text
     * typed before the data arrives filters nothing.
     */
    private CustomItdfFaqListAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Created anew on each prepareEpsfFaqList call and shared with that request's callbacks, which
     * hide it, and with onDestroyView, which dismisses it.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment; no arguments
     * are read by this fragment.
     */
    public MyEpsfFaqFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Title removal has to be requested before the dialog's content view is set, which is why
        // it is done on the freshly built dialog here rather than in onCreateView.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // request a window without the title
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment machinery attaches the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_myepsf_faq,
                container, false);

        txtHeaderFAQ = (TextView) rootView.findViewById(R.id.txtHeaderFAQ);

        searchView_faq = (SearchView) rootView.findViewById(R.id.searchView_faq);
        // Reaches the SearchView's inner text field by id to recolour the typed text with the
        // windowBackground colour; the cast assumes that id resolves to an EditText.
        EditText searchTextView = (EditText) searchView_faq.findViewById(R.id.search_src_text);
        searchTextView.setTextColor(getResources().getColor(R.color.windowBackground));

        // Opening the search hides the header and closing it restores it; returning false from
        // onClose leaves the SearchView to run its own close handling.
        searchView_faq.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtHeaderFAQ.setVisibility(View.GONE);
            }
        });

        searchView_faq.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                txtHeaderFAQ.setVisibility(View.VISIBLE);
                return false;
            }
        });

        // The close button goes through the activity's back handling instead of dismissing the
        // dialog directly, so what it closes depends on that handling.
        View close = rootView.findViewById(R.id.button_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Only starts the asynchronous load; the RecyclerView, adapter and tap listener are set up
        // later in the response callback.
        prepareEpsfFaqList(rootView);

        // Both submit and every text change pass the text to the adapter's filter, so the list
        // narrows as the user types; returning false leaves the SearchView's default action in
        // place.
        searchView_faq.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                txtHeaderFAQ.setVisibility(View.GONE);
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                txtHeaderFAQ.setVisibility(View.GONE);
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });

        return rootView;
    }

    /* * Turns single taps on RecyclerView children into item clicks
            */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        /**
         * Typed with the listener interface from MyQueryDashboardFragment's nested class, so the
         * constructor accepts that type rather than the interface declared just below.
         */
        private MyQueryDashboardFragment.RecyclerItemClickListener.OnItemClickListener mListener;
        private GestureDetector gestureDetector;

        // Interface definition for a callback to be invoked when an item in this
        // RecyclerView has been clicked.
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, MyQueryDashboardFragment.RecyclerItemClickListener.OnItemClickListener listener) {
            mListener = listener;
            // The detector's onTouchEvent reports true only when a tap lifts as a single tap, so
            // scrolls and flings do not count as clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // The child is found from the touch coordinates; a touch between rows gives null and
            // is ignored. Returning false never takes over the gesture, so scrolling and the
            // children's own touch handling keep working.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                // getChildAdapterPosition can return NO_POSITION (-1) while the adapter is
                // changing, which is why the caller range-checks the position.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            return false;
        }

        /**
         * Left empty because onInterceptTouchEvent always returns false, so the RecyclerView never
         * routes a gesture here.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /* * Prepares RecyclerView for displaying the query list
        */
    private void prepareEpsfFaqList(final View view) {
        try {
            // ltContainer is made visible after any successful status, ltQueryList only when the
            // list is actually built.
            final LinearLayout ltContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
            final LinearLayout ltQueryList = (LinearLayout) view.findViewById(R.id.queryRecyclerView);
            String url = "https://m.company.example/index.php/api/EpsfApp/get_all_faq";
            // The themed ProgressDialog constructor is used from Lollipop on; older versions get
            // the default dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            // Session and device values are read once and captured as finals so getParams can read
            // them when Volley builds the body.
            final MySession lnSession = new MySession(getActivity().getApplicationContext());
            final String sUsername = lnSession.getUserName();
            final String sUserid = lnSession.getUniqueId();
            final String sPwd = lnSession.getPassword();
            final String param1 = GeneralFunctions.getDeviceIpAddress((getActivity()));
            final String param2 = GeneralFunctions.getDeviceId(getActivity());
            final String param3 = "5";
            // paramN is the SHA-2 hash of the decrypted unique id, whereas userid is sent as the
            // stored value.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(lnSession.getUniqueId()));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The response body is classified first; only a success status
                                // leads to parsing the list.
                                String lncheckAuth = GeneralFunctions.isAuthenticated(response);
                                // The status is matched case-insensitively. Any value other than
                                // success, failed or unauthorized only hides the loader.
                                switch (lncheckAuth.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String lnresponsestatus = GeneralFunctions.getResponseStatus(response);
                                        // A status listed in Config.EXCEPTTIONS is shown
                                        // upper-cased through showException instead of building
                                        // the list.
                                        if (Config.EXCEPTTIONS.contains(lnresponsestatus)) {
                                            GeneralFunctions.showException(view, lnresponsestatus.toUpperCase(), getActivity());
                                        } else {
                                            JSONObject obj = new JSONObject(response);
                                            // getJSONArray throws if result is missing or not an
                                            // array; that lands in the catch below, which shows
                                            // the generic alert.
                                            JSONArray result = obj.getJSONArray("result");
                                            // The fetched list replaces the empty one from
                                            // construction. Click positions index into the
                                            // adapter's filtered list.
                                            queries = EpsfFAQ.fromJson(result);
                                            ltQueryList.setVisibility(View.VISIBLE);
                                            recyclerView = (RecyclerView) view.findViewById(R.id.query_recycler);
                                            mAdapter = new CustomItdfFaqListAdapter(queries);
                                            // The list only changes its contents, not the
                                            // RecyclerView's own size, so fixed size lets it skip
                                            // relayout of the parent.
                                            recyclerView.setHasFixedSize(true);
                                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                            recyclerView.setLayoutManager(mLayoutManager);
                                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            recyclerView.setAdapter(mAdapter);
                                            recyclerView.addOnItemTouchListener(new MyQueryDashboardFragment.RecyclerItemClickListener(getActivity(), new MyQueryDashboardFragment.RecyclerItemClickListener.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view, int position) {
                                                    // Rejects NO_POSITION (-1) and positions past the
                                                    // filtered list, which can shift when a filter runs
                                                    // between layout and tap; with 3 filtered items only
                                                    // 0 to 2 get through.
                                                    if (position < 0 || position >= mAdapter.itemListFiltered.size()) {
                                                        return;
                                                    }
                                                    GeneralFunctions.hideKeyboard(getActivity());
                                                    // Indexes the filtered list, not queries, so the
                                                    // tapped row matches what is on screen after a
                                                    // search.
                                                    EpsfFAQ query = mAdapter.itemListFiltered.get(position);
                                                    MyEpsfFaqDetailsFragment fragment = new MyEpsfFaqDetailsFragment();
                                                    Bundle bundle = new Bundle();
                                                    // A null entry still opens the details fragment, but
                                                    // with a bundle that has no query key.
                                                    if (query != null) {
                                                        bundle.putSerializable("query", query);
                                                    }
                                                    fragment.setArguments(bundle);
                                                    FragmentManager fm = (getActivity()).getSupportFragmentManager();
                                                    FragmentTransaction ft = fm.beginTransaction();
                                                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                                    // Add the details on top of the content and keep it on the back stack
                                                    // so the user can navigate back
                                                    ft.add(android.R.id.content, fragment).addToBackStack(null).commit();
                                                }
                                            }));
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        // Runs for both the list path and the exception path,
                                        // since it follows the inner if/else.
                                        ltContainer.setVisibility(View.VISIBLE);
                                        break;
                                    case "failed":
                                        // The server's status text is shown as a plain alert, and
                                        // the keyboard is hidden so it does not cover the alert.
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.hideKeyboard(getActivity());
                                        lnresponsestatus = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), lnresponsestatus);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // An unauthorized body reuses the INVALID_USER exception
                                        // key rather than the server's status text.
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                }
                            } catch (Exception e) {
                                // Any JSON or adapter failure in the success path hides the loader
                                // and shows one generic alert.
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showAlert(getActivity(), "Unable to load the details. Please try again.");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // The loader is hidden first so it goes away whatever branch
                                // follows.
                                GeneralFunctions.hideLoader(progressDialog);
                                // On a timeout or lost connection networkResponse is null; the
                                // loader is already hidden and the no-internet message is shown.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The error body is decoded as UTF-8 and checked with the same
                                // helpers as a success body; a failed status counts as an invalid
                                // user, any other goes on to the exceptions list, and a status not
                                // in that list shows nothing more.
                                String response = new String(error.networkResponse.data, "utf-8");
                                String lncheckAuth = GeneralFunctions.isAuthenticated(response);
                                if (lncheckAuth.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }
                                String lnresponsestatus = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(lnresponsestatus)) {
                                    GeneralFunctions.showException(view, lnresponsestatus.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }

                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", sUserid);
                    params.put("username", sUsername);
                    params.put("passwd", sPwd);
                    params.put("param1", param1);
                    params.put("param2", param2);
                    params.put("param3", param3);
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    params.put("category", "1");
                    params.put("limit", "10");
                    return params;
                }
            };

            // A 30000 ms timeout with 0 retries gives one attempt; after 30 seconds without an
            // answer onErrorResponse runs with a null networkResponse, and the backoff multiplier
            // has no effect with no retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown after queuing; Volley delivers responses on the main thread, so
            // no callback can hide it before this call returns.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses a loader still showing when the view goes away, so a response that never
        // arrives does not leave it on screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }
}
