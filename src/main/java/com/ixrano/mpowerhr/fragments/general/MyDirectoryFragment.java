/*
 * Fetches the employee directory, or only the user's team, from the server and shows it in a
 * RecyclerView that narrows as the user types in a search box. onCreateView reads the mode from
 * the back stack and, when the device is online and a user is logged in, calls
 * prepareDirectoryList, which sends one POST. Its success handler fills the shared employees list
 * and builds mAdapter. The search listener and the item-click listener both work through those two
 * fields, so typing changes nothing until a successful response has arrived. A tap opens
 * MyDirectoryDetailsFragment with the chosen Employee, and onDestroyView closes any loader still
 * showing.
 */
package com.ixrano.mpowerhr.fragments.general;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomDirectoryListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.Employee;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
Lists the employee directory, or only the user's team, with a search box. Tapping an entry opens
its contact details.
 */
public class MyDirectoryFragment extends Fragment {

    /**
     * Assigned only when a successful response arrives; until then it is null.
     */
    public RecyclerView recyclerView;
    /**
     * Null until a successful response builds it, which is why the search listener checks it
     * before filtering.
     */
    public CustomDirectoryListAdapter mAdapter;
    /**
     * The full list from the last successful response. filter always searches this list, not what
     * the adapter shows, so clearing the query can bring back entries that an earlier query
     * removed. It is empty before the first response.
     */
    public ArrayList<Employee> employees = new ArrayList<Employee>();
    /**
     * A new dialog is created for each request, and onDestroyView dismisses it if it is still
     * showing.
     */
    public ProgressDialog progressDialog = null;

    public MyDirectoryFragment() {
    }

    /**
     * MainActivity opens this screen for "Directory" and "My Team" alike; only the name of the
     * back-stack entry it adds ("myteam" for the team) tells them apart.
     */
    private boolean isMyTeam() {
        // getBackStackEntryAt(count - 1) is the most recently added entry. When it is named
        // "myteam" the result is true. With an empty back stack (count 0) the result is false, so
        // the screen falls back to the full directory.
        FragmentManager fragmentManager = getFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        return count > 0 && "myteam".equals(fragmentManager.getBackStackEntryAt(count - 1).getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once here and passed down, so the title and the request's "type" parameter always
        // agree.
        final boolean myTeam = isMyTeam();
        getActivity().setTitle(myTeam ? Config.MYTEAM : Config.DIRECTORY);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_directory, container, false);
        try {
            MySession session = new MySession(getActivity().getApplicationContext());
            // When offline, only the no-internet message is shown and no request is sent. The
            // search box is still wired below, but mAdapter stays null, so typing does nothing.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
            } else if (session.getLoggedInUser() != null) {
                // When no user is logged in, nothing is requested. The success path of this
                // request is the only place ltMainContainer is made visible.
                prepareDirectoryList(view, myTeam);
            }

            // Each change of the query narrows the list to the names, codes and departments that
            // contain it; an empty query shows everyone again.
            SearchView searchView = (SearchView) view.findViewById(R.id.searchDirectory);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves a submit to the SearchView's default handling,
                    // because filtering already happens on every change of the text.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (mAdapter != null) {
                        // filter builds a new list from the full employees list, and animateTo
                        // moves the adapter to it. The scroll that follows brings the first match
                        // into view.
                        mAdapter.animateTo(filter(newText));
                        recyclerView.scrollToPosition(0);
                    }
                    // Returning true marks the change as handled by this listener.
                    return true;
                }
            });
        } catch (Exception e) {
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Closing the dialog here stops it from outliving the view when the user leaves while a
        // request is running.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    private ArrayList<Employee> filter(String query) {
        // The query is lowercased with the device locale and trimmed, and each field is lowercased
        // the same way. For example, "  Sal " becomes "sal", which matches a name "Salim" or a
        // department "SALES".
        String text = query.toLowerCase(Locale.getDefault()).trim();
        ArrayList<Employee> found = new ArrayList<Employee>();
        for (Employee employee : employees) {
            if (employee.getName().toLowerCase(Locale.getDefault()).contains(text)
                    || employee.getEcode().toLowerCase(Locale.getDefault()).contains(text)
                    || employee.getDepartment().toLowerCase(Locale.getDefault()).contains(text)) {
                found.add(employee);
            }
        }
        return found;
    }

    /**
     * Builds the dialog, reads the session and device values once into finals that getParams
     * captures, queues the POST and then shows the loader. The handlers run later, when Volley
     * delivers the reply on the main thread, and they are what hides the loader.
     */
    private void prepareDirectoryList(final View view, final boolean myTeam) {
        final LinearLayout ltMainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        // The themed dialog is used from API 21 (Lollipop) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        MySession session = new MySession(getActivity().getApplicationContext());
        final String username = session.getUserName();
        final String uniqueId = session.getUniqueId();
        final String passwd = session.getPassword();
        final String expiryDate = session.getPasswordExpiryDate();
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2 = GeneralFunctions.getDeviceId(getActivity());
        // paramN is the hash, from GeneralFunctions, of the session's unique id after it is
        // decrypted.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        StringRequest directoryRequest = new StringRequest(Request.Method.POST, "https://m.company.example/index.php/api/smartApp/employee_directory", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // The lowercased result of isAuthenticated picks the branch. Any other value
                    // matches no case, so nothing further is done.
                    switch (GeneralFunctions.isAuthenticated(s).toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String strStatus = GeneralFunctions.getResponseStatus(s);
                            // Even an authenticated reply can carry a status listed in
                            // Config.EXCEPTTIONS, which is then shown as an error. Otherwise
                            // "result" holds the employee array.
                            if (Config.EXCEPTTIONS.contains(strStatus)) {
                                GeneralFunctions.showException(view, strStatus.toUpperCase(), getActivity());
                            } else {
                                JSONArray jsonArray = new JSONObject(s).getJSONArray("result");
                                // Replaces the full list that later searches read.
                                employees = Employee.fromJson(jsonArray);

                                recyclerView = (RecyclerView) view.findViewById(R.id.directory_recycler);
                                // The adapter gets a copy: animateTo edits its list in place,
                                // and the full list is kept for the next search.
                                mAdapter = new CustomDirectoryListAdapter(new ArrayList<Employee>(employees));
                                // With a fixed size, changes to the adapter's contents do not make
                                // the RecyclerView measure itself again.
                                recyclerView.setHasFixedSize(true);
                                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                // Uses the touch-listener class nested in MyHolidayFragment to
                                // turn taps into item positions.
                                recyclerView.addOnItemTouchListener(new MyHolidayFragment.RecyclerItemClickListener(getActivity(), new MyHolidayFragment.RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View itemView, int position) {
                                        // A position outside the adapter's current list is
                                        // ignored, for example after a search has shrunk the list.
                                        if (position < 0 || position >= mAdapter.itemList.size()) {
                                            return;
                                        }
                                        // The entry is read from the adapter, whose list follows
                                        // the search.
                                        Bundle args = new Bundle();
                                        args.putSerializable("employee", mAdapter.itemList.get(position));
                                        Fragment fragment = new MyDirectoryDetailsFragment();
                                        fragment.setArguments(args);
                                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                        transaction.replace(R.id.container, fragment);
                                        // The entry gets no name. When Back pops it, the top entry
                                        // is again the one that opened this screen, so isMyTeam
                                        // gives the same mode when this view is rebuilt and the
                                        // list is fetched again.
                                        transaction.addToBackStack(null);
                                        transaction.commit();
                                    }
                                }));
                                ltMainContainer.setVisibility(View.VISIBLE);
                            }
                            break;
                        // A "failed" reply only closes the loader and shows no message.
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            break;
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                    }
                } catch (Exception ex) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    GeneralFunctions.hideLoader(progressDialog);
                    // No networkResponse means no reply arrived at all, for example on a timeout
                    // or with no connection, and this is shown as no internet.
                    if (volleyError.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 so that its authentication result and
                    // status can be read.
                    String errResponseBody = new String(volleyError.networkResponse.data, "utf-8");
                    // In an error body, "failed" is shown as an invalid user, unlike in the
                    // success listener, where it shows nothing.
                    if (GeneralFunctions.isAuthenticated(errResponseBody).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    String errorCode = GeneralFunctions.getResponseStatus(errResponseBody);
                    // A status that is not in Config.EXCEPTTIONS leaves only the closed loader.
                    if (Config.EXCEPTTIONS.contains(errorCode)) {
                        GeneralFunctions.showException(view, errorCode.toUpperCase(), getActivity());
                    }
                } catch (Exception ex) {
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", username);
                params.put("passwd", passwd);
                params.put("expirydate", expiryDate);
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", "5");
                params.put("paramN", paramN);
                params.put("version", "5");
                // The menu code of the screen: the server lists only the user's reportees for
                // MY_TEAM.
                params.put("type", myTeam ? "MY_TEAM" : "DIRECTORY");
                return params;
            }
        };

        // 30 s timeout and no retries, as the other lists.
        directoryRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes to the app-wide Volley queue.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(directoryRequest);
        // The loader is shown only after the request is queued. Each handler branch except an
        // unmatched status hides it again.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }
}
