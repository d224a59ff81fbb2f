/*
 * Shows the let-out properties recorded under one housing declaration and sends taps and the add
 * button to the property editor. onCreateView reads the housing item's section and component ids
 * and wires the retry and add buttons. Only with a network and a logged-in user does it call
 * prepareLetOutPropertyList, which posts session, device and id fields and, on success, parses the
 * result into letOutItems and binds it to the RecyclerView. letOutItems is shared by the tap
 * handler, which indexes into it, and the add button, which derives the new property number from
 * its size. Both call sites reach the editor through openProperty.
 */
package com.ixrano.mpowerhr.fragments.itdf;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.ixrano.mpowerhr.adapter.CustomItdfHloanListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.Housing;
import com.ixrano.mpowerhr.objects.LetOutPropertyDetails;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the let-out properties declared under the housing item passed in "housingItem". A tap
 * opens the property in MyItdfLetOutPropertyFragment; the add button opens it for the next
 * property number.
 */
public class MyItdfHloanLetoutListFragment extends Fragment implements View.OnClickListener {

    /**
     * Empty until a success response arrives, so an add tap before then numbers the new property
     * 1.
     */
    public ArrayList<LetOutPropertyDetails> letOutItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public CustomItdfHloanListAdapter mAdapter;
    public ProgressDialog progressDialog = null;
    public Housing housingItem;
    /**
     * Stay empty when no arguments were given; they are sent as section_id and component_id.
     */
    public String sectionId = "", componentId = "";

    public MyItdfHloanLetoutListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onPrepareOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRetry) {
            // Detach and attach rebuild the view, which checks the network and loads again.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.let_out_property));
        View view = inflater.inflate(R.layout.fragment_myitdf_letout_list, container, false);
        // The session is built outside the try block and is read only after the network check.
        MySession session = new MySession(getActivity().getApplicationContext());
        try {
            Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }
            Bundle args = getArguments();
            if (args != null) {
                housingItem = (Housing) args.getSerializable("housingItem");
                // getSection_id supplies section_id and getColu_slno supplies component_id for the
                // request.
                sectionId = housingItem.getSection_id();
                componentId = housingItem.getColu_slno();
            }
            TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            txtHeader.setText(getString(R.string.house_property_income));
            view.findViewById(R.id.btnAddProperty).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new property takes the number after the ones listed.
                    LetOutPropertyDetails newItem = new LetOutPropertyDetails();
                    // With three properties listed, the new one is numbered 4; the number follows
                    // the count of listed items, not the highest prop_no among them.
                    newItem.setProp_no(String.valueOf(letOutItems.size() + 1));
                    openProperty(newItem);
                }
            });
            // Without a network only the message is shown, but the add button is already wired and
            // still opens the editor.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            } else if (session.getLoggedInUser() != null) {
                prepareLetOutPropertyList(view);
            }
        } catch (Exception e) {
        }
        // The view was inflated with attachToRoot false, so these params make the root fill its
        // parent.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Keeps a dialog that is still showing from outliving this view when the user leaves
        // before the reply.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the dashboard and generic help items and shows the ITDF help item while this list
        // is visible; findItem must find each id in the activity's menu.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(false);
        menu.findItem(R.id.mnuHelp_itdf).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Opens the property editor with the housing item and the property; a later open replaces the
     * editor left on the back stack under "itdfletoutlist".
     */
    private void openProperty(LetOutPropertyDetails letOutItem) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The pop is queued before ft commits, so any entry named itdfletoutlist and everything
        // above it are removed first; when no such entry exists, nothing is popped.
        fragmentManager.popBackStack("itdfletoutlist", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Bundle args = new Bundle();
        // Both the housing item and the property travel as Serializables, under housingItem and
        // letOutItem.
        args.putSerializable("housingItem", housingItem);
        args.putSerializable("letOutItem", letOutItem);
        Fragment fragment = new MyItdfLetOutPropertyFragment();
        fragment.setArguments(args);
        ft.replace(R.id.container, fragment);
        ft.addToBackStack("itdfletoutlist");
        ft.commit();
    }

    private void prepareLetOutPropertyList(final View view) {
        // Made visible only after a success response, including one that carries an exception
        // status.
        final LinearLayout mainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        // The themed dialog constructor is used only from API 21 upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        MySession session = new MySession(getActivity().getApplicationContext());
        final String username = session.getUserName();
        final String uniqueId = session.getUniqueId();
        final String password = session.getPassword();
        final String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());
        // paramN is the SHA-2 hash of the AES-decrypted unique id; userid sends the stored value
        // as it is.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
        StringRequest request = new StringRequest(Request.Method.POST, "https://m.portal.example/index.php/api/ItdfApp/get_employee_housing_section_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Lowercasing lets the cases match whatever letter case isAuthenticated
                    // returns; a value that matches no case does nothing.
                    switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String status = GeneralFunctions.getResponseStatus(response);
                            // A status listed in Config.EXCEPTTIONS is shown through showException
                            // under its upper-cased name, and no list is bound.
                            if (Config.EXCEPTTIONS.contains(status)) {
                                GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                            } else {
                                JSONArray result = new JSONObject(response).getJSONArray("result");
                                // Replaces the list, so the add button numbers from the count just
                                // loaded: two parsed properties make the next one 3.
                                letOutItems = LetOutPropertyDetails.fromJson(result);
                                recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                mAdapter = new CustomItdfHloanListAdapter(letOutItems);
                                recyclerView.setHasFixedSize(true);
                                // The layout manager takes the RecyclerView's own context.
                                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                // Reuses the nested RecyclerItemClickListener of
                                // MyItdfHloanListFragment; inside onItemClick, the parameter named
                                // view hides the outer layout view.
                                recyclerView.addOnItemTouchListener(new MyItdfHloanListFragment.RecyclerItemClickListener(getActivity(), new MyItdfHloanListFragment.RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // Positions outside 0 to size minus one are ignored, so
                                        // get never throws IndexOutOfBoundsException.
                                        if (position < 0 || position >= letOutItems.size()) {
                                            return;
                                        }
                                        openProperty(letOutItems.get(position));
                                    }
                                }));
                            }
                            // mAdapter can be null when this response carried an exception status
                            // and no earlier load set it.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            mainContainer.setVisibility(View.VISIBLE);
                            break;
                        // A failed result shows the server's status text in an alert instead of
                        // the INVALID_USER view used for unauthorized.
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showAlert(getActivity(), GeneralFunctions.getResponseStatus(response));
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
                    // A null networkResponse means no HTTP reply arrived, such as on a timeout or
                    // lost connection, so the no-internet message is shown.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8: a failed result maps to INVALID_USER, a
                    // listed status to its own error, and any other status shows nothing.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    String status = GeneralFunctions.getResponseStatus(responseBody);
                    if (Config.EXCEPTTIONS.contains(status)) {
                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                    }
                } catch (Exception ex) {
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", username);
                params.put("passwd", password);
                params.put("param1", ipAddress);
                params.put("param2", deviceId);
                // param3 and version are fixed strings sent with every request.
                params.put("param3", "5");
                params.put("paramN", paramN);
                params.put("version", "5");
                // These come from the housing item read in onCreateView, and stay empty strings if
                // no arguments were passed.
                params.put("section_id", sectionId);
                params.put("component_id", componentId);
                return params;
            }
        };
        // One attempt only: the POST is never resent.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        // The loader is shown after queuing; Volley delivers both callbacks later on the main
        // thread, where they hide it.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }
}
