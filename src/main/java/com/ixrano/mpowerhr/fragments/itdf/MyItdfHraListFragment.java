/*
 * Shows the HRA entries of one ITDF section as a list fetched from the server, and opens
 * MyItdfHraAddFragment for a new entry or for a tapped one. onCreateView reads the ITDFCategory
 * argument for the title and section id and wires the retry, add and info views. When the network
 * is up and a user is logged in, it calls prepareHRAList. That method posts session values and the
 * section id through Volley. A successful response fills hraItems, categoryNotes,
 * hraLabelsArrayList and cities, which later click handlers pass on to MyItdfHraAddFragment or
 * CategoryInfoFragment. RecyclerItemClickListener turns single taps on rows into adapter
 * positions.
 */
package com.ixrano.mpowerhr.fragments.itdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.ixrano.mpowerhr.fragments.epsf.CategoryInfoFragment;
import com.ixrano.mpowerhr.objects.CityList;
import com.ixrano.mpowerhr.objects.HRAItem;
import com.ixrano.mpowerhr.objects.HRALabels;
import com.ixrano.mpowerhr.objects.ITDFCategory;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Itdf HRA entry list for a section
 */
public class MyItdfHraListFragment extends Fragment implements View.OnClickListener {

    public TextView txtHeader;
    public ImageView imgHeader;
    public RecyclerView recyclerView;
    /**
     * Replaced by a new list on each successful response; mAdapter is built with the list current
     * at that moment.
     */
    public ArrayList<HRAItem> hraItems = new ArrayList<>();
    public CustomItdfHraListAdapter mAdapter;
    /**
     * Labels and cities stay empty until a successful response fills them, so the add screen gets
     * empty lists if opened earlier.
     */
    public ArrayList<HRALabels> hraLabelsArrayList = new ArrayList<>();
    public ArrayList<CityList> cities = new ArrayList<>();
    /**
     * Created in prepareHRAList and dismissed in onDestroyView if it is still showing.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Stays null when the fragment has no arguments.
     */
    public ITDFCategory itdfType = null;
    /**
     * Sent as "section_id" with the request; stays empty when no arguments were given.
     */
    public String sectionId = "";
    /**
     * Set from the response "notes" value and handed to CategoryInfoFragment when the header image
     * is tapped.
     */
    public String categoryNotes = "";

    public MyItdfHraListFragment() {
        // required empty constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                // Detaching and attaching again tears down and rebuilds the view, so onCreateView
                // runs again and the request is sent anew.
                getFragmentManager().beginTransaction()
                        .detach(this)
                        .attach(this)
                        .commit();
                break;

        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the dashboard and general help items and shows the ITDF help item; this callback
        // runs because onCreate calls setHasOptionsMenu(true).
        MenuItem menu_help = menu.findItem(R.id.mnuDashboard);
        menu_help.setVisible(false);
        MenuItem mnuHelp = menu.findItem(R.id.mnuHelp);
        mnuHelp.setVisible(false);
        MenuItem mnuhelpItdf = menu.findItem(R.id.mnuHelp_itdf);
        mnuhelpItdf.setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onPrepareOptionsMenu would not be called.
        setHasOptionsMenu(true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_myitdf_hra_list,
                container, false);
        final MySession session = new MySession(getActivity().getApplicationContext());
        txtHeader = (TextView)view.findViewById(R.id.txtHeader);
        imgHeader = (ImageView)view.findViewById(R.id.imgHeader);
        try{
            String loggedInUser = session.getLoggedInUser();
            Bundle bundle = getArguments();
            if(bundle != null){
                // Title, header text and sectionId all come from this category object read under
                // the "itdfType" key.
                itdfType = (ITDFCategory)bundle.getSerializable("itdfType");
                getActivity().setTitle(itdfType.getDescription());
                txtHeader.setText(itdfType.getDescription());
                sectionId = itdfType.getSectionId();
            }
            Button btnRetry = (Button)view.findViewById(R.id.btnRetry);
            // The retry listener is set only when the layout contains btnRetry.
            if(btnRetry!=null)
                btnRetry.setOnClickListener(this);
            View btnAdd = view.findViewById(R.id.btnAdd);
            // The add button is hidden, though its listener is still set below.
            btnAdd.setVisibility(View.GONE);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getActivity()
                            .getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // The flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the "itdfhralist"
                    // entry and anything above it are popped before the add screen is pushed under
                    // the same name.
                    fm.popBackStack(
                            "itdfhralist", 1);
                    Bundle bundle = new Bundle();
                    // These are the labels and cities from the last successful response.
                    bundle.putSerializable("HRALablesList", hraLabelsArrayList);
                    bundle.putSerializable("CityList", cities);
                    Fragment fragment = new MyItdfHraAddFragment();
                    ft.replace(R.id.container, fragment);
                    fragment.setArguments(bundle);
                    ft.addToBackStack("itdfhralist");
                    ft.commit();
                }
            });
            imgHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment categoryInfoFragment = new CategoryInfoFragment();
                    final FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("categoryNotes", categoryNotes);
                    categoryInfoFragment.setArguments(bundle);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Added over android.R.id.content rather than replacing R.id.container, so the
                    // list stays underneath and back removes the info screen.
                    fragmentTransaction.add(android.R.id.content, categoryInfoFragment).addToBackStack(null).commit();
                }
            });
            // With no network only a message is shown and no request is made; with no logged-in
            // user nothing is loaded.
            if(!GeneralFunctions.isNetworkAvailable(getActivity())){
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            }else if(loggedInUser != null) {
                // Any exception thrown during this setup is caught and ignored, and the view is
                // still returned.
                prepareHRAList(view);
            }
        }catch (Exception e){

        }
        // Makes the fragment's root view fill its parent in both directions.
        ViewGroup.LayoutParams vg = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(vg);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Runs when the view is torn down, including on retry, so a loader left open by a pending
        // request is closed.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    private void prepareHRAList(final View view) {
        final LinearLayout ltMainContainer = (LinearLayout)view.findViewById(R.id.ltMainContainer);
        // On Lollipop and later the dialog uses the app's dialog theme.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());
        final MySession session = new MySession(getActivity().getApplicationContext());
        final String user_name = session.getUserName();
        final String user_id = session.getUniqueId();
        // The session password is sent under the "passwd" parameter.
        final String my_hosp_mob = session.getPassword();
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2 = GeneralFunctions.getDeviceId(getActivity());
        final String param3="5";
        final String version = "5";
        // The unique id is sent encrypted as "userid", while its decrypted form is hashed and sent
        // as "paramN".
        String userId = GeneralFunctions.aes_decrypt(session.getUniqueId());
        final String param = GeneralFunctions.getSha2Hash(userId);

        // Created once per request and reused by every row tap in this list, each tap putting its
        // values into the same bundle.
        final Bundle bundle = new Bundle();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://m.portal.example/index.php/api/ItdfApp/get_employee_section_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The lower-cased authentication result selects the branch; a value
                            // matching none of the three cases does nothing.
                            String str_message = GeneralFunctions.isAuthenticated(response);
                            switch(str_message.toLowerCase())
                            {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String status = GeneralFunctions.getResponseStatus(response);
                                    // A status listed in Config.EXCEPTTIONS is shown as an
                                    // upper-cased message instead of parsing the list data.
                                    if(Config.EXCEPTTIONS.contains(status)){
                                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                    }else {
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                                        // The "result", "notes", "hra_labels" and "metro_values"
                                        // keys must all be present; a missing key throws and the
                                        // rest of this branch is skipped.
                                        hraItems = HRAItem.fromJson(jsonArray);
                                        categoryNotes = jsonObject.getString("notes");
                                        jsonArray = jsonObject.getJSONArray("hra_labels");
                                        hraLabelsArrayList = HRALabels.fromJson(jsonArray);

                                        jsonArray = jsonObject.getJSONArray("metro_values");
                                        cities = CityList.fromJson(jsonArray);
                                        // The RecyclerView is configured and given a new adapter
                                        // on each successful response.
                                        recyclerView = (RecyclerView)view.findViewById(R.id.holiday_recycler);
                                        mAdapter = new CustomItdfHraListAdapter(getActivity(),
                                                hraItems);
                                        recyclerView.setHasFixedSize(true);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
                                        recyclerView.setLayoutManager(layoutManager);
                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);
                                        recyclerView.addOnItemTouchListener(
                                                new MyItdfHraListFragment.RecyclerItemClickListener(getActivity(), new MyItdfHraListFragment.RecyclerItemClickListener.OnItemClickListener() {
                                                    @Override public void onItemClick(View view, int position) {
                                                        // getChildAdapterPosition returns
                                                        // RecyclerView.NO_POSITION (-1) for a view with no
                                                        // adapter position, and this check drops it along
                                                        // with any index beyond the list.
                                                        if (position < 0 || position >= hraItems.size()) {
                                                            return;
                                                        }
                                                        HRAItem selectedObject = (HRAItem)hraItems.get(position);
                                                        FragmentManager fm = getActivity()
                                                                .getSupportFragmentManager();
                                                        FragmentTransaction ft = fm.beginTransaction();
                                                        fm.popBackStack(
                                                                "itdfhralist", 1);
                                                        Fragment fragment = new MyItdfHraAddFragment();
                                                        if(selectedObject != null){
                                                            // The tapped entry is passed only when it is
                                                            // non-null; cities and labels are always passed.
                                                            bundle.putSerializable("hraItem", selectedObject);}
                                                        bundle.putSerializable("CityList", cities);
                                                        bundle.putSerializable("HRALablesList", hraLabelsArrayList);
                                                        fragment.setArguments(bundle);
                                                        ft.replace(R.id.container, fragment);
                                                        ft.addToBackStack("itdfhralist");
                                                        ft.commit();
                                                    }
                                                })
                                        );
                                    }
                                    // mAdapter stays null if no list was ever built, as when the
                                    // status was an exception.
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // The main container becomes visible on any "success" result,
                                    // including one whose status was shown as an exception.
                                    ltMainContainer.setVisibility(View.VISIBLE);
                                    break;
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    // On "failed" the server's status text is shown in an alert
                                    // dialog.
                                    status = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), status);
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
                    // When no HTTP response arrived, as on a timeout, networkResponse is null. The
                    // no-internet message is then shown and the handler ends.
                    GeneralFunctions.hideLoader(progressDialog);
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 before the same authentication and status
                    // checks used for normal responses.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    String str_message = GeneralFunctions.isAuthenticated(responseBody);
                    // A "failed" auth result on the error path is shown as INVALID_USER. The
                    // status check below then does not run.
                    if(str_message.equalsIgnoreCase("failed")){
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    String status = GeneralFunctions.getResponseStatus(responseBody);
                    if(Config.EXCEPTTIONS.contains(status)){
                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                    }
                } catch (Exception ex) {

                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", user_id);
                params.put("username", user_name);
                params.put("passwd",my_hosp_mob);
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", param3);
                params.put("paramN", param);
                params.put("section_id",sectionId);
                params.put("version", version);
                return params;
            }

        };
        // 30000 ms timeout with 0 retries, so the request is tried exactly once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide Volley queue; the response callbacks run later on the main
        // thread.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        // The loader is shown after queuing. The "success", "failed" and "unauthorized" branches
        // and the error handler hide it.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Reports single taps on RecyclerView rows by watching touch events without consuming them.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public GestureDetector mGestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Returning true from onSingleTapUp makes mGestureDetector.onTouchEvent return true
            // only for the up event that ends a tap, so drags and flings never report a click.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        /**
         * For a tap on the third row, the down event makes the detector return false, and the up
         * event returns true with the child under the finger, so onItemClick gets that view and
         * position 2. Returning false leaves scrolling and child clicks to the RecyclerView.
         */
        @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            return false;
        }

        /**
         * Left empty because onInterceptTouchEvent never claims the gesture, so no events are
         * routed here.
         */
        @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

        /**
         * Nothing to do here because this listener keeps no interception state.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept){ }
    }
}
