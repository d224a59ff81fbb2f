/*
 * Shows the HRA records of one category, which arrives as the "itdfType" argument. onCreateView
 * reads that category, sets the title and header, wires the retry and header-image taps, and calls
 * prepareHRAList only when a network is available and a user is logged in. prepareHRAList posts
 * the session credentials and section id through the shared Volley queue and shows a progress
 * dialog. The response fills hraItems, cities, hraLabelsArrayList and categoryNotes, then builds
 * the list. A row tap reads those same fields to open MyEpsfHraAddFragment, and the header image
 * opens CategoryInfoFragment with the notes.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.adapter.MyEpsfHraListAdapter;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.CityList;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.HRAItem;
import com.ixrano.mpowerhr.objects.HRALabels;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements View.OnClickListener itself so the retry button can be routed to onClick below.
 */
public class MyEpsfHraListFragment extends Fragment implements View.OnClickListener {
    private LinearLayout layoutRecyclerView;
    private RecyclerView recyclerView;
    /**
     * Replaced as a whole by each successful response. The row click handler reads this field at
     * tap time, so positions always index the list that is currently shown.
     */
    public ArrayList<HRAItem> hraItems = new ArrayList<>();
    private MyEpsfHraListAdapter mAdapter;
    TextView no_records, txtHeader;
    /**
     * Created in prepareHRAList and hidden by the response and error callbacks. onDestroyView also
     * dismisses it, in case the view goes away while a request is still pending.
     */
    ProgressDialog progressDialog = null;
    EpsfCategory espfType = null;
    private String sectionId = null;
    /**
     * Stays empty until a response arrives, so tapping the header image before then passes "" to
     * CategoryInfoFragment.
     */
    private String categoryNotes = "";
    private String canEdit = "Y"; // defaults to Y, overwritten from the selected category
    /**
     * Both lists are filled from the response and passed to the add fragment as serializable
     * arguments.
     */
    public ArrayList<CityList> cities = new ArrayList<CityList>();
    public ArrayList<HRALabels> hraLabelsArrayList = new ArrayList<>();


    public MyEpsfHraListFragment() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity;
        if ( context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs only because onCreate calls setHasOptionsMenu(true); it hides the dashboard item
        // and shows help while this list is on screen.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myepsf_hra_list, container, false);
        txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
        no_records = (TextView) rootView.findViewById(R.id.no_records);
        layoutRecyclerView = (LinearLayout) rootView.findViewById(R.id.layoutRecyclerView);
        final MySession mySession = new MySession(getActivity().getApplicationContext());
        try {
            String loggedinUser = mySession.getLoggedInUser();
            Bundle bundle = null;
            bundle = getArguments();
            // Needs arguments that hold an EpsfCategory under "itdfType". If they are missing, the
            // exception lands in the empty catch below, and the view is returned with no title, no
            // button wiring and no request.
            espfType = (EpsfCategory) bundle.getSerializable("itdfType");
            sectionId = espfType.getSectionId();
            canEdit = espfType.getCanEdit();
            getActivity().setTitle(espfType.getDescription());
            txtHeader.setText(espfType.getDescription());
            Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
            // The layout may lack a retry button, so the listener is attached only when one is
            // found.
            if (btnRetry != null)
                btnRetry.setOnClickListener(this);

            final View btnFaq = rootView.findViewById(R.id.btnFaq);
            btnFaq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            final View imgHeader = rootView.findViewById(R.id.imgHeader);
            imgHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds CategoryInfoFragment over the whole content area rather than replacing
                    // this fragment. Back therefore returns to this list with its state intact,
                    // and the notes passed are whatever the last response set.
                    Fragment firstFragment = new CategoryInfoFragment();

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                    Bundle args = new Bundle();
                    args.putString("categoryNotes", categoryNotes);
                    firstFragment.setArguments(args);

                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.add(android.R.id.content, firstFragment).addToBackStack(null).commit();
                }
            });
            // When offline, only a message is shown and no request is sent. The retry button
            // recreates the view, which runs this check again.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
            } else {
                if (loggedinUser != null) {
                    prepareHRAList(rootView);
                }
            }
        } catch (Exception ex) {

        }
        // Forces the root view to fill its parent in both directions, whatever the inflated layout
        // declared.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        return rootView;
    }


    /**
     * Reports single taps on RecyclerView rows. It watches touch events without consuming them, so
     * scrolling and child views keep working.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Only onSingleTapUp returns true, so the detector reports true on the up event that
            // ends a tap, not during scrolls.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {

            // Null when the touch is over empty space between or below rows, and in that case no
            // click is reported.
            View childView = view.findChildViewUnder(e.getX(), e.getY());


            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {

                // getChildAdapterPosition can return -1 while the layout is changing, which is why
                // the handler checks the range.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));

            }
            // Never intercepts, so the RecyclerView and its children still get every event.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnRetry:
                // Detaching and reattaching the same fragment destroys and rebuilds its view. This
                // runs onCreateView again, which rechecks the network and resends the request.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
        }
    }


    /**
     * Builds the POST request, queues it and shows the loader. Volley delivers both callbacks on
     * the main thread, so they can touch the views and fields directly.
     */
    private void prepareHRAList(final View view) {
        final LinearLayout ltMainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        // On Lollipop and later the dialog uses the app's dialog theme; older versions use the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        MySession mySession = new MySession(getActivity().getApplicationContext());
        final String mUsername = mySession.getUserName();
        final String mUserId = mySession.getUniqueId();
        final String mPassWord = mySession.getPassword();
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2 = GeneralFunctions.getDeviceId(getActivity());
        // Derived from the session unique id through GeneralFunctions.aes_decrypt and then
        // getSha2Hash, and sent as a request field.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));


        // One Bundle shared by every row tap. Each tap overwrites the same keys and hands this
        // same instance to the new add fragment.
        final Bundle args = new Bundle();
        StringRequest stringRequestHeartBeat = new StringRequest(Request.Method.POST, "https://hr-portal.example/index.php/api/EpsfApp/get_employee_section_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            int authenticStatus;
                            boolean stopExecution;
                            stopExecution = false;
                            // Maps the authentication text, ignoring case, to a code: "success"
                            // gives 1, "failed" 0, "unauthorized" -1, anything else 2. For
                            // example, "Unauthorized" lowercases to "unauthorized", gives -1,
                            // shows INVALID_USER and returns.
                            switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                case "success":
                                    authenticStatus = 1;
                                    break;
                                case "failed":
                                    authenticStatus = 0;
                                    break;
                                case "unauthorized":
                                    authenticStatus = -1;
                                    break;
                                default:
                                    authenticStatus = 2;
                                    break;
                            }
                            switch (authenticStatus) {
                                case 1:
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String statusStr = GeneralFunctions.getResponseStatus(response);
                                    // A status listed in Config.EXCEPTTIONS is shown and parsing
                                    // is skipped. The code still reaches the notify step and makes
                                    // ltMainContainer visible below.
                                    if (Config.EXCEPTTIONS.contains(statusStr)) {
                                        GeneralFunctions.showException(view, statusStr.toUpperCase(), getActivity());
                                        stopExecution = true;
                                    }
                                    break;
                                case 0:
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String responseStr = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), responseStr);
                                    return;
                                case -1:
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER".toUpperCase(), getActivity());
                                    return;
                                default:
                                    // unknown authentication state: nothing to show
                                    GeneralFunctions.hideLoader(progressDialog);
                                    return;
                            }
                            if (!stopExecution) {

                                // If "notes", "result", "metro_values" or "hra_labels" is missing,
                                // getString or getJSONArray throws. Control then jumps to the
                                // catch, skipping the rest, including making ltMainContainer
                                // visible.
                                JSONObject jsonObject = new JSONObject(response);
                                categoryNotes = jsonObject.getString("notes");
                                JSONArray hraList = jsonObject.getJSONArray("result");
                                hraItems = HRAItem.fromJson(hraList);
                                // An empty result hides the list and shows the no-records text
                                // instead. The RecyclerView is still set up below.
                                if (hraItems.size() > 0) {
                                    layoutRecyclerView.setVisibility(View.VISIBLE);
                                    no_records.setVisibility(View.GONE);
                                } else {
                                    layoutRecyclerView.setVisibility(View.GONE);
                                    no_records.setVisibility(View.VISIBLE);
                                }
                                JSONArray cityArray = jsonObject.getJSONArray("metro_values");
                                cities = CityList.fromJson(cityArray);

                                JSONArray hraLabelsArray = jsonObject.getJSONArray("hra_labels");
                                hraLabelsArrayList = HRALabels.fromJson(hraLabelsArray);

                                recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                mAdapter = new MyEpsfHraListAdapter(hraItems);
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                // Taps are caught through RecyclerItemClickListener because the
                                // adapter itself handles no row clicks here.
                                recyclerView.addOnItemTouchListener(
                                        new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                // Guards against the -1 position that
                                                // getChildAdapterPosition can report.
                                                if (position < 0 || position >= hraItems.size()) {
                                                    return;
                                                }
                                                // open the selected HRA record
                                                final HRAItem hraItem = hraItems.get(position);
                                                // Only rows whose dont_show_cell flag equals "Y",
                                                // ignoring case, open the add fragment. Taps on
                                                // other rows do nothing.
                                                if ("Y".equalsIgnoreCase(hraItem.getDont_show_cell())) {
                                                    android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                    android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                    // Pops any earlier "hralist" entry and everything
                                                    // above it, so repeated taps leave at most one add
                                                    // fragment on the back stack.
                                                    fragmentManager.popBackStack("hralist", fragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    Fragment firstFragment = new MyEpsfHraAddFragment();
                                                    if (hraItem != null) {
                                                        args.putSerializable("hraItem", hraItem);
                                                        args.putString("canEdit", canEdit);
                                                        args.putSerializable("CityList", cities);
                                                        args.putSerializable("HRALablesList", hraLabelsArrayList);
                                                        args.putSerializable("itdfType", espfType);
                                                    }
                                                    firstFragment.setArguments(args);
                                                    // Replaces the main container with the add fragment
                                                    // and records the step as "hralist". Back then
                                                    // returns to this list, and the next tap pops it as
                                                    // above.
                                                    fragmentTransaction.replace(R.id.container, firstFragment);
                                                    fragmentTransaction.addToBackStack("hralist");
                                                    fragmentTransaction.commit();
                                                }
                                            }
                                        })
                                );
                            }
                            // mAdapter is still null when an exception status stopped parsing on
                            // the first response.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            // Reached only when no exception was thrown and authentication mapped
                            // to 1.
                            ltMainContainer.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            String json = null;
                            // networkResponse is null when no HTTP reply came back, such as after
                            // a timeout or with no connection, so only the no-internet message is
                            // shown.
                            NetworkResponse response = error.networkResponse;
                            GeneralFunctions.hideLoader(progressDialog);
                            if (response == null) {
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            // The error body is decoded as UTF-8. A "failed" authentication shows
                            // INVALID_USER. Otherwise only statuses listed in Config.EXCEPTTIONS
                            // are shown, and any other error shows nothing beyond hiding the
                            // loader.
                            json = new String(response.data, "utf-8");
                            if (GeneralFunctions.isAuthenticated(json).equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(view, "INVALID_USER".toUpperCase(), getActivity());
                                return;
                            }
                            String str = GeneralFunctions.getResponseStatus(json);
                            if (Config.EXCEPTTIONS.contains(str)) {
                                GeneralFunctions.showException(view, str.toUpperCase(), getActivity());
                            }
                        } catch (Exception ex) {

                        }

                    }
                }
        ) {
            // Volley calls this when it builds the form body. The values were captured when
            // prepareHRAList ran, not read again at send time.
            @Override
            public Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("userid", mUserId);
                params.put("username", mUsername);
                params.put("passwd", mPassWord);
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", "5");
                params.put("paramN", paramN);
                params.put("version", "5");
                // Comes from the category read in onCreateView and tells the server which
                // section's records to return.
                params.put("section_id", sectionId);
                //Returning parameters
                return params;
            }
        };
        // 30 second timeout with zero retries, so a slow or failed POST goes to the error listener
        // after one attempt.
        stringRequestHeartBeat.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Adding request to the queue
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequestHeartBeat);
        final View viewAlert = view;
        // Shown after queueing, yet the callbacks still come later. Volley posts them to the main
        // thread, so they cannot run before this method returns.
        GeneralFunctions.showLoader(viewAlert, progressDialog, getActivity());

    }

}
