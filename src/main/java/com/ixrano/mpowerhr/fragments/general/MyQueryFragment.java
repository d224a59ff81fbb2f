/*
 * Shows the signed-in user's queries for one category as a tappable list, fetched with a single
 * POST. onCreateView reads the category argument and wires the add and retry buttons. Only when
 * the network is up and a user is logged in does it call prepareQueryList, which creates the
 * progress dialog, sends session and device fields, and fills the RecyclerView from the response
 * callback. The queries field is shared between that callback and the item-tap handler, which
 * reads the entry at the tapped position. onDestroyView dismisses the dialog if it is still
 * showing when the view goes away.
 */
package com.ixrano.mpowerhr.fragments.general;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import com.ixrano.mpowerhr.adapter.CustomQueryListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Query;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's queries of one category (the "category" argument: "1" payroll, "2" HR, "" all)
 * and opens the form to raise a new one in that category.
 */
public class MyQueryFragment extends Fragment implements View.OnClickListener {

    /**
     * Replaced as a whole by the parsed result of each successful response; the tap handler reads
     * whichever list is held when the tap fires.
     */
    public ArrayList<Query> queries = new ArrayList<>();
    public RecyclerView recyclerView;
    public CustomQueryListAdapter mAdapter;
    /**
     * Created fresh in prepareQueryList and stays null if that method never ran, which is why
     * onDestroyView checks for null first.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Stays empty when no category argument is given; it is then sent as an empty category
     * parameter and passed unchanged to the add form.
     */
    public String queryCategory = "";
    public LinearLayout layoutQueryListRecyclerView;
    public TextView txtQueryListNoRecords;

    public MyQueryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle("MyQuery");
        View rootView = inflater.inflate(R.layout.fragment_myquery, container, false);
        try {
            layoutQueryListRecyclerView = (LinearLayout) rootView.findViewById(R.id.layoutQueryListRecyclerView);
            txtQueryListNoRecords = (TextView) rootView.findViewById(R.id.txtQueryListNoRecords);

            // Both checks are needed: a fragment created without arguments has a null Bundle, and
            // a missing key returns null, which would otherwise overwrite the empty default.
            if (getArguments() != null && getArguments().getString("category") != null) {
                queryCategory = getArguments().getString("category");
            }

            rootView.findViewById(R.id.btnQueryAdd).setOnClickListener(this);
            Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
            // findViewById returns null when the inflated layout has no view with this id, so the
            // listener is set only when the button exists.
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }

            MySession session = new MySession(getActivity().getApplicationContext());
            // With no network, an error is shown and no request is made; with a network but no
            // logged-in user, nothing is loaded at all.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else if (session.getLoggedInUser() != null) {
                prepareQueryList(rootView);
            }
        } catch (Exception e) {
        }

        // The view was inflated with attachToRoot false, so these params make the root fill its
        // parent whatever the layout file declared.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Keeps a dialog that is still showing from outliving this view when the user leaves
        // before the response arrives.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnQueryAdd:
                // The form takes this list's place; it opens a fresh list when it is done.
                Fragment addFragment = new MyQueryAddFragment();
                Bundle bundle = new Bundle();
                bundle.putString("category", queryCategory);
                addFragment.setArguments(bundle);
                // popBackStack is asynchronous but is queued before this commit, so the current
                // top entry is popped first and the form is then pushed under the name myquery;
                // back from the form cannot return to the popped entry.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                getActivity().getSupportFragmentManager().popBackStack();
                transaction.replace(R.id.container, addFragment);
                transaction.addToBackStack("myquery");
                transaction.commit();
                break;
            case R.id.btnRetry:
                // Detaching and attaching in one transaction destroys and rebuilds this fragment's
                // view, so onCreateView runs again and repeats the network check and the load.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
        }
    }

    /**
     * Requests the queries of the category and fills the list; a tap opens the query's details.
     */
    private void prepareQueryList(final View view) {
        try {
            // Made visible only after a success response, including one that carries an exception
            // status or an empty list.
            final LinearLayout ltContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
            // The themed dialog constructor is used only from API 21 upward; older devices get the
            // default dialog style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            // Session and device values are read once here and captured by getParams, which Volley
            // calls when it builds the body; queryCategory, by contrast, is read at that later
            // moment.
            MySession session = new MySession(getActivity().getApplicationContext());
            final String userName = session.getUserName();
            final String uniqueId = session.getUniqueId();
            final String passwd = session.getPassword();
            final String expiryDate = session.getPasswordExpiryDate();
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());
            // paramN is the SHA-2 hash of the AES-decrypted unique id, while userid carries the
            // stored value as it is.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

            StringRequest request = new StringRequest(Request.Method.POST, Config.BASE_URL + Config.QUERY_LIST_METHOD,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Lowercasing lets the cases match whatever letter case
                                // isAuthenticated returns; a value that matches no case does
                                // nothing.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String status = GeneralFunctions.getResponseStatus(response);
                                        // A status listed in Config.EXCEPTTIONS is shown through
                                        // showException under its upper-cased name instead of
                                        // parsing a result array.
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                        } else {
                                            JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                                            queries = Query.fromJson(jsonArray);
                                            // Exactly one of the list container and the no-records
                                            // text is visible: for example, three queries show the
                                            // list, and zero show the text.
                                            if (queries.size() > 0) {
                                                layoutQueryListRecyclerView.setVisibility(View.VISIBLE);
                                                txtQueryListNoRecords.setVisibility(View.GONE);
                                            } else {
                                                layoutQueryListRecyclerView.setVisibility(View.GONE);
                                                txtQueryListNoRecords.setVisibility(View.VISIBLE);
                                            }
                                            recyclerView = (RecyclerView) view.findViewById(R.id.query_recycler);
                                            mAdapter = new CustomQueryListAdapter(queries);
                                            recyclerView.setHasFixedSize(true);
                                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
                                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            recyclerView.setAdapter(mAdapter);
                                            // Reuses the nested RecyclerItemClickListener of
                                            // MyQueryDashboardFragment to turn row taps into
                                            // positions.
                                            recyclerView.addOnItemTouchListener(new MyQueryDashboardFragment.RecyclerItemClickListener(getActivity(), new MyQueryDashboardFragment.RecyclerItemClickListener.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View v, int position) {
                                                    // Positions outside 0 to size minus one are ignored,
                                                    // so get never throws IndexOutOfBoundsException.
                                                    if (position < 0 || position >= queries.size()) {
                                                        return;
                                                    }
                                                    Bundle bundle = new Bundle();
                                                    // The tapped Query travels as a Serializable under
                                                    // the key query; the unnamed back-stack entry lets
                                                    // back return to this list.
                                                    bundle.putSerializable("query", queries.get(position));
                                                    Fragment detailFragment = new MyQueryDetailFragment();
                                                    detailFragment.setArguments(bundle);
                                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                                    transaction.replace(R.id.container, detailFragment);
                                                    transaction.addToBackStack(null);
                                                    transaction.commit();
                                                }
                                            }));
                                        }
                                        ltContainer.setVisibility(View.VISIBLE);
                                        break;
                                    // Both results are handled the same way: the loader is hidden
                                    // and the INVALID_USER error is shown.
                                    case "failed":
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
                        // A null networkResponse means no HTTP reply arrived, such as on a timeout
                        // or a lost connection, so the no-internet message is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 and checked like a success body: a
                        // failed result maps to INVALID_USER, a listed status to its own error,
                        // and any other status shows nothing.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String status = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", uniqueId);
                    params.put("username", userName);
                    params.put("passwd", passwd);
                    params.put("expirydate", expiryDate);
                    params.put("param1", param1);
                    params.put("param2", param2);
                    // param3 and version are fixed strings sent with every request.
                    params.put("param3", "5");
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    params.put("category", queryCategory);
                    return params;
                }
            };
            // 30000 ms timeout with zero retries, so a slow reply fails after one attempt instead
            // of resending the POST.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // The loader is shown after queuing; Volley delivers both callbacks later on the main
            // thread, where they hide it.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }
}
