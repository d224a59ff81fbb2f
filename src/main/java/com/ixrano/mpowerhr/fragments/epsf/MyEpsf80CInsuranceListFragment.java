/*
 * Shows the insurance premium entries recorded under one declaration item and opens the add/edit
 * screen for a new or tapped entry. The item and category arrive as fragment arguments, and the
 * header, approved amount and remarks are filled from them. A single POST then returns the
 * declared and submitted totals, the entries and five lookup lists (labels, dependents, calendar
 * dates, premium types, relationships). These are stored in fields that the add button and item
 * taps read when tapped. Until a successful response arrives, those handlers pass the initial
 * empty lists.
 */
package com.ixrano.mpowerhr.fragments.epsf;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomEpsfInsuranceListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.CalendarStartEndDates;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.GeneralList;
import com.ixrano.mpowerhr.objects.LifeInsurance;
import com.ixrano.mpowerhr.objects.MedicalInsuranceLabels;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the entry list and implements OnClickListener only for the retry button; the header image,
 * add button and list rows use their own listeners.
 */
public class MyEpsf80CInsuranceListFragment extends Fragment implements View.OnClickListener{

    private RecyclerView recyclerView;
    private CustomEpsfInsuranceListAdapter mAdapter;
    /**
     * Replaced by the parsed "result" array on each successful load; the row tap handler checks
     * positions against this current list.
     */
    ArrayList<LifeInsurance> insuranceArrayList = new ArrayList<LifeInsurance>();
    /**
     * The five lookup lists start empty and are reassigned in the success path, not filled in
     * place, so a bundle built earlier keeps the older list object.
     */
    ArrayList<MedicalInsuranceLabels> medicalInsuranceLabelsArrayList = new ArrayList<MedicalInsuranceLabels>();
    ArrayList<GeneralList> dependentArrayList = new ArrayList<GeneralList>();
    ArrayList<GeneralList> relationshipArrayList = new ArrayList<GeneralList>();
    ArrayList<GeneralList> premiumTypeArrayList = new ArrayList<GeneralList>();
    ArrayList<CalendarStartEndDates> calendarStartEndDatesArrayList = new ArrayList<CalendarStartEndDates>();
    /**
     * Created anew by each loadInsurancePremiumList call and dismissed in onDestroyView if still
     * showing.
     */
    ProgressDialog progressDialog = null;
    private TextView txtHeader;
    private TextView txtDeclared;
    private TextView txtSubmitted;
    private TextView txtApproved;
    private TextView txtRemarks;
    private TextView txtFormHeading;
    private View btnAdd;
    LinearLayout layout_insurance;
    TextView txt_no_records_insurance;
    /**
     * Set only from the arguments; the load and the add button read it, so it must be in the
     * arguments before either runs.
     */
    EightyCItem eightyCItem;
    EpsfCategory epsfType = null;
    /**
     * These keep their empty defaults when no arguments are given, and are then sent as empty
     * section and component ids.
     */
    String helpText = "";
    String footerNotes = "";
    String sectionId = "";
    String componentId = "";

    public MyEpsf80CInsuranceListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the host activity calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_myepsf_80c_insurance_list, container, false);
        MySession mySession = new MySession(getActivity().getApplicationContext());
        final View imgHeader = view.findViewById(R.id.imgHeader);
        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtDeclared = (TextView) view.findViewById(R.id.txtDeclared);
        txtSubmitted = (TextView) view.findViewById(R.id.txtSubmitted);
        txtApproved = (TextView) view.findViewById(R.id.txtApproved);
        txtRemarks = (TextView) view.findViewById(R.id.txtRemarks);
        txtFormHeading = (TextView) view.findViewById(R.id.txtFormHeading);
        btnAdd = view.findViewById(R.id.btnAdd);
        layout_insurance = (LinearLayout) view.findViewById(R.id.layout_insurance);
        txt_no_records_insurance = (TextView) view.findViewById(R.id.txt_no_records_insurance);

        // An exception anywhere in this block skips the remaining setup, but the view is still
        // sized and returned below.
        try {
            final String loggedInUser = mySession.getLoggedInUser();
            final Bundle bundle = this.getArguments();
            // With no arguments, the header texts stay as laid out and eightyCItem stays null.
            if (bundle != null) {
                eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
                epsfType = (EpsfCategory) bundle.getSerializable("itdfType");
                helpText = eightyCItem.getHelptext();
                sectionId = eightyCItem.getSection_id();
                componentId = eightyCItem.getColu_slno();
                footerNotes = eightyCItem.getFooter_notes();
                txtHeader.setText(eightyCItem.getCol_description());
                txtFormHeading.setText(eightyCItem.getCol_description());
                getActivity().setTitle(eightyCItem.getCol_description());
                // Approved amount and remarks come from the passed item, while declared and
                // submitted totals are filled later from the server response.
                txtApproved.setText(eightyCItem.getEpsf_appr_amount());
                txtRemarks.setText(eightyCItem.getEpsf_remarks());
            }
            // The info screen is added over android.R.id.content rather than replacing this
            // fragment, so this list stays underneath and returns on back.
            imgHeader.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Fragment fragment = new CategoryInfoFragment();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("footerNotes",footerNotes);
                    bundle.putString("helpText",helpText);
                    fragment.setArguments(bundle);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            });

            // The retry button is optional in the layout; the null check keeps setup going when it
            // is absent.
            Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }

            view.findViewById(R.id.btnFaq);

            // Opens the add/edit screen with no "InsuranceItem" key, passing the lookup lists as
            // they stand at the moment of the tap.
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Bundle bundle = new Bundle();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so any earlier
                    // "insurancelist" entry and everything above it are popped first; re-adding
                    // under the same name keeps repeated opens from piling up on the back stack.
                    fragmentManager.popBackStack("insurancelist",1);
                    Fragment fragment = new MyEpsf80cInsuranceAddFragment();
                    bundle.putSerializable("eightyCItem",eightyCItem);
                    bundle.putSerializable("itdfType",epsfType);
                    bundle.putSerializable("InsurancePremiumLabels", medicalInsuranceLabelsArrayList);
                    bundle.putSerializable("RelationshipList", relationshipArrayList);
                    bundle.putSerializable("DependentList", dependentArrayList);
                    bundle.putSerializable("PremiumTypeList", premiumTypeArrayList);
                    bundle.putSerializable("CalendarStartEndDateList", calendarStartEndDatesArrayList);
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack("insurancelist");
                    fragmentTransaction.commit();
                }
            });

            // Without a network connection, the no-internet message is shown and no request is
            // sent.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet),getActivity());
            } else {
                // The request runs only when the session holds a logged-in user.
                if (loggedInUser != null) {
                    loadInsurancePremiumList(view);
                }
            }
        }
        catch(Exception e)
        {

        }
        // Forces the root to fill its parent regardless of the layout params produced by inflating
        // with attachToRoot false.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /*Prepare the Screen's standard options menu to be displayed. */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the dashboard item and shows help while this screen is visible.
        MenuItem notificationItem = menu.findItem(R.id.mnuDashboard);
        notificationItem.setVisible(false);
        MenuItem fhelp = menu.findItem(R.id.mnuHelp);
        fhelp.setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity a;

        if (context instanceof Activity){
            a = (Activity) context;
        }
    }

    @Override
    public void onClick(View view) {
        // Detaching and re-attaching this fragment destroys and recreates its view, so
        // onCreateView runs again and repeats the network check and the load.
        switch (view.getId()) {
            case R.id.btnRetry:
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().detach(this).attach(this).commit();
                break;
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismisses a loader still showing when the view is torn down before the response arrives.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Loads the insurance premium entries and their form data from the server and sets them to the recycler view
     **/
    private void loadInsurancePremiumList(final View view) {
        // The main container is made visible only in the success branch of the response handler.
        final LinearLayout layout=(LinearLayout)view.findViewById(R.id.ltMainContainer);
        // The themed dialog constructor is used from API level 21 upward; older versions get the
        // default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        MySession mySession = new MySession(getActivity().getApplicationContext());
        final String strUserName = mySession.getUserName();
        final String strUniqueId = mySession.getUniqueId();
        final String strPassword = mySession.getPassword();
        // The value from getDeviceIpAddress is what gets sent as param1.
        final String strIMEINumber =  GeneralFunctions.getDeviceIpAddress(getActivity());;
        final String strPhoneDeviceId = GeneralFunctions.getDeviceId(getActivity());
        // The stored unique id is decrypted and then hashed, and the resulting hash is sent as
        // paramN.
        final String aes_decrypt = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
        final String sha2Hash = GeneralFunctions.getSha2Hash(aes_decrypt);

        // One Bundle serves every row tap for this load; each tap overwrites the keys it sets
        // before the bundle is handed to the new fragment.
        final Bundle dashboardBundle = new Bundle();
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://mobile.example/index.php/api/EpsfApp/get_all_subform_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The status is lowercased so the switch matches regardless of case;
                            // any other value matches no case and nothing further happens.
                            String authStatus = GeneralFunctions.isAuthenticated(response).toLowerCase();
                            switch (authStatus) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String strStatus = GeneralFunctions.getResponseStatus(response);
                                    // A status listed in Config.EXCEPTTIONS is shown as an
                                    // exception screen instead of being parsed as data.
                                    if (Config.EXCEPTTIONS.contains(strStatus)) {
                                        GeneralFunctions.showException(view, strStatus.toUpperCase(), getActivity());
                                    } else {
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                                        // getString throws if either total key is missing, which
                                        // stops parsing before the list is built.
                                        txtDeclared.setText(jsonObject.getString("decl_total_value"));
                                        txtSubmitted.setText(jsonObject.getString("sub_total_value"));

                                        insuranceArrayList = LifeInsurance.fromJson(jsonArray);
                                        // An empty "result" array hides the list section and shows
                                        // the no-records text instead.
                                        if(insuranceArrayList.size() > 0) {
                                            layout_insurance.setVisibility(View.VISIBLE);
                                            txt_no_records_insurance.setVisibility(View.GONE);
                                        }else{
                                            layout_insurance.setVisibility(View.GONE);
                                            txt_no_records_insurance.setVisibility(View.VISIBLE);
                                        }

                                        // Adding is allowed while the entry count is below the
                                        // item's allowed multiples and the category is not marked
                                        // "N" for editing. For example, with "3" allowed and 2
                                        // entries on an editable category, 2 < 3 and the button
                                        // shows; with 3 entries it hides. A non-numeric count
                                        // makes parseInt throw, and the lookup lists below are
                                        // then not parsed.
                                        if(insuranceArrayList.size() < Integer.parseInt(eightyCItem.getNo_of_multiples()) && !epsfType.getCanEdit().equalsIgnoreCase("N"))
                                            btnAdd.setVisibility(View.VISIBLE);
                                        else
                                            btnAdd.setVisibility(View.GONE);

                                        // Each lookup array is required; getJSONArray throws on a
                                        // missing key, which stops the remaining assignments.
                                        JSONArray medicalInsuranceLabelArr = jsonObject.getJSONArray("labels");
                                        medicalInsuranceLabelsArrayList = MedicalInsuranceLabels.fromJson(medicalInsuranceLabelArr);

                                        JSONArray dependentListArr = jsonObject.getJSONArray("dependent_list");
                                        dependentArrayList = GeneralList.fromJson(dependentListArr);

                                        JSONArray calenderDateArr = jsonObject.getJSONArray("calender_date");
                                        calendarStartEndDatesArrayList = CalendarStartEndDates.fromJson(calenderDateArr);

                                        JSONArray premTypeArr = jsonObject.getJSONArray("premi_type");
                                        premiumTypeArrayList = GeneralList.fromJson(premTypeArr);

                                        JSONArray relationshipArr = jsonObject.getJSONArray("relationship");
                                        relationshipArrayList = GeneralList.fromJson(relationshipArr);


                                        // The list view is configured only here, after data
                                        // arrives, with the adapter built over the freshly parsed
                                        // entry list.
                                        recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                        mAdapter = new CustomEpsfInsuranceListAdapter(insuranceArrayList, getActivity());
                                        recyclerView.setHasFixedSize(true);
                                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);
                                        // Row taps are detected by MyEpsf80CChildListFragment's
                                        // listener class, not the nested class declared below.
                                        recyclerView.addOnItemTouchListener(new MyEpsf80CChildListFragment.RecyclerItemClickListener(getActivity(),
                                                new MyEpsf80CChildListFragment.RecyclerItemClickListener.OnItemClickListener() {

                                                    @Override
                                                    public void onItemClick(View view, int position) {
                                                        // Positions outside the current list, such as -1 for
                                                        // a view without an adapter position, are ignored.
                                                        if (position < 0 || position >= insuranceArrayList.size()) {
                                                            return;
                                                        }
                                                        LifeInsurance li = insuranceArrayList.get(position);

                                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                        // Same inclusive pop as the add button, so editing
                                                        // and adding share one "insurancelist" back-stack
                                                        // slot.
                                                        fragmentManager.popBackStack("insurancelist",1);
                                                        Fragment fragment = new MyEpsf80cInsuranceAddFragment();
                                                        // The tapped entry is what marks this bundle as an
                                                        // edit rather than an add.
                                                        if(li != null)
                                                            dashboardBundle.putSerializable("InsuranceItem", li);
                                                        dashboardBundle.putSerializable("eightyCItem",eightyCItem);
                                                        dashboardBundle.putSerializable("itdfType",epsfType);
                                                        dashboardBundle.putSerializable("InsurancePremiumLabels", medicalInsuranceLabelsArrayList);
                                                        dashboardBundle.putSerializable("RelationshipList", relationshipArrayList);
                                                        dashboardBundle.putSerializable("DependentList", dependentArrayList);
                                                        dashboardBundle.putSerializable("PremiumTypeList", premiumTypeArrayList);
                                                        dashboardBundle.putSerializable("CalendarStartEndDateList", calendarStartEndDatesArrayList);

                                                        fragment.setArguments(dashboardBundle);
                                                        fragmentTransaction.replace(R.id.container, fragment);
                                                        fragmentTransaction.addToBackStack("insurancelist");
                                                        fragmentTransaction.commit();
                                                    }
                                                }));
                                    }
                                    // The adapter is only created in the data branch, so this is
                                    // skipped when the status was an exception.
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // The container is shown on any "success" response, including
                                    // one carrying an exception status.
                                    layout.setVisibility(View.VISIBLE);
                                    break;
                                // A "failed" response shows its status text in an alert rather
                                // than on the page.
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String status = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), status);
                                    break;
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            GeneralFunctions.hideLoader(progressDialog);
                            // No network response means no HTTP reply was received, such as a
                            // timeout or connection failure, so this is treated as no internet.
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            // An HTTP error body is decoded as UTF-8 and checked the same way as a
                            // normal reply; here "failed" is matched case-insensitively and shown
                            // as an invalid user.
                            String response = new String(error.networkResponse.data,"utf-8");
                            String authStatus = GeneralFunctions.isAuthenticated(response);
                            if (authStatus.equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                                return;
                            }
                            String strStatus = GeneralFunctions.getResponseStatus(response);
                            if (Config.EXCEPTTIONS.contains(strStatus)) {
                                GeneralFunctions.showException(view, strStatus.toUpperCase(),getActivity());
                            }
                        } catch (Exception e) {
                        }
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                // Volley form-encodes these pairs as the POST body; section_id and component_id
                // select which item's details come back.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", strUniqueId);
                params.put("username", strUserName);
                params.put("passwd", strPassword);
                params.put("param1", strIMEINumber);
                params.put("param2", strPhoneDeviceId);
                params.put("param3", "5");
                params.put("paramN", sha2Hash);
                params.put("version", "5");
                params.put("section_id", sectionId);
                params.put("component_id", componentId);
                params.put("platform","ANDROID");
                return params;
            }
        };
        // Allows a 30,000 ms timeout with zero retries, so each load is a single attempt before
        // the error listener runs.
        final int socketTimeout = 30000; //30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strRequest.setRetryPolicy(policy);
        // The loader is shown right after queueing; the listeners run later on the main thread and
        // hide it.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(strRequest);
        GeneralFunctions.showLoader(view, progressDialog,getActivity());
    }

    /**
     * Turns single taps on RecyclerView rows into item clicks carrying the child view and its
     * adapter position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener
    {
        private OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        /**
         * Detects whether a touch sequence is a single tap.
         */
        GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Returning true from onSingleTapUp makes onTouchEvent report true only on the lift of
            // a tap, so scrolls and long presses raise no click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Finds the row under the touch point; touches on empty space give null.
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            // Short-circuit order means the detector sees events only while a row is under the
            // finger and a listener is set.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            // Returning false never claims the gesture, so the RecyclerView still scrolls and rows
            // still get their own touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
    }
}
