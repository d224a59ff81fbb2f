/*
 * Loads one declaration item's child entries from the server and shows them in a list, with the
 * declared, submitted and approved amounts above it. The item and its category come in the
 * fragment arguments, and onCreateView reads them before prepareChildrenList sends the POST. That
 * order matters because the response handler reads the item's limit, the category's edit flag and
 * the section and component ids. A successful reply refills the entry list, the labels, the
 * dependent list and the calendar dates. The add button and each list row open the same add
 * fragment, and both pass those lists along in its arguments. The nested RecyclerItemClickListener
 * turns a single tap on a row into a position callback.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomEpsfChildrenListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.CalendarStartEndDates;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.GeneralList;
import com.ixrano.mpowerhr.objects.MedicalInsuranceLabels;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.TutionFee;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The public view fields are bound in onCreateView and written later from the Volley response
 * listener on the main thread. The request is only sent at the end of onCreateView, so they are
 * always set before any response touches them.
 */
public class MyEpsf80CChildListFragment extends Fragment implements  View.OnClickListener{
    public TextView txtHeader;
    public TextView txtDeclared;
    public TextView txtSubmitted;
    public TextView txtApproved;
    public TextView txtRemarks;
    public TextView txtFormHeading;
    public View btnAdd;
    /**
     * Each successful response replaces this whole list, and the adapter is built from that same
     * list. A tapped row's adapter position therefore indexes straight into it.
     */
    public ArrayList<TutionFee> feeItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public CustomEpsfChildrenListAdapter mAdapter;

    public TextView txt_no_records_child;
    public LinearLayout layout_child_recyclerView;
    /**
     * These three lists stay empty until the first successful response. If add is tapped before
     * then, the add fragment receives empty lists.
     */
    public ArrayList<MedicalInsuranceLabels> medicalInsuranceLabelsArrayList = new ArrayList<>();
    public ArrayList<GeneralList> dependentArrayList = new ArrayList<>();
    public ArrayList<CalendarStartEndDates> calendarStartEndDatesArrayList = new ArrayList<>();
    /**
     * A new dialog is made on each call to prepareChildrenList. onDestroyView dismisses whichever
     * one this field holds.
     */
    public ProgressDialog progressDialog=null;
    /**
     * Both this and eightyCItem come only from the fragment arguments. If either is null when a
     * success reply arrives, reading it throws inside the handler's try, and the handler shows the
     * generic load alert.
     */
    public EpsfCategory epsfType = null;
    public EightyCItem eightyCItem;
    /**
     * The help text and footer notes start empty and keep those values when no arguments are
     * given. They are passed to the info fragment when the header image is tapped.
     */
    public String helpText="";
    public String footerNotes="";
    /**
     * The section and component ids are sent as request parameters. They stay empty when the
     * arguments carry no item.
     */
    public String sectionId="";
    public String componentId="";

    public MyEpsf80CChildListFragment() {

    }
    /**
     * This is only called because onCreate enables the options menu. The host's menu must contain
     * both the dashboard item and the help item, because findItem results are used without a null
     * check.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem dashboardman=menu.findItem(R.id.mnuDashboard);
        dashboardman.setVisible(false);
        MenuItem mnuHelp = menu.findItem(R.id.mnuHelp);
        mnuHelp.setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }



    /**
     * Builds the dialog and sends one POST for the item's child entries. On success it fills the
     * totals, toggles the empty state, applies the add-button rule and rebuilds the list. On a
     * listed exception message, a failure status, an unauthorized status or a parse error, it
     * shows a message instead.
     */
    private void prepareChildrenList(final View view) {
        final LinearLayout layout =(LinearLayout)view.findViewById(R.id.ltMainContainer);
        // The themed dialog constructor is only used on API 21 and above. Older devices get the
        // default dialog style.
        if (Build.VERSION.SDK_INT >= 21)
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());

        // These values are captured as finals because getParams reads them later, when Volley
        // builds the request body.
        MySession session=new MySession(getActivity().getApplicationContext());
        final String username = session.getUserName();
        final String userid=session.getUniqueId();
        final String password=session.getPassword();
        final String param1= GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2=GeneralFunctions.getDeviceId(getActivity());
        // The token sent is the SHA-2 hash of the AES-decrypted unique id.
        final String tokenHash= GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
        // This one bundle is made per request and reused by every row tap. Each tap overwrites the
        // same keys before the bundle is handed to the new fragment.
        final Bundle b = new Bundle();
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST, "https://mobile.example/index.php/api/EpsfApp/get_all_subform_details",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The status is lowercased before the switch, so "Success" and
                            // "SUCCESS" also take the success branch.
                            String status = GeneralFunctions.isAuthenticated(response);

                            switch(status.toLowerCase()){
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String msg = GeneralFunctions.getResponseStatus(response);
                                    // Messages in the configured exception list replace the data
                                    // with an exception screen. In that case no fields, lists or
                                    // views are updated.
                                    if (Config.EXCEPTTIONS.contains(msg)) {
                                        GeneralFunctions.showException(view,msg.toUpperCase(), getActivity());
                                    } else {

                                        JSONObject object = new JSONObject(response);
                                        JSONArray jsonArray = object.getJSONArray("result");

                                        //declared and submitted totals
                                        txtDeclared.setText(object.getString("decl_total_value"));
                                        txtSubmitted.setText(object.getString("sub_total_value"));

                                        //prepare child item list
                                        feeItems = TutionFee.fromJson(jsonArray);
                                        // With zero entries, the "no records" text is shown and
                                        // the list container is hidden. With one or more entries,
                                        // it is the other way round.
                                        if (feeItems.size() >0){
                                            txt_no_records_child.setVisibility(View.GONE);
                                            layout_child_recyclerView.setVisibility(View.VISIBLE);
                                        }else{
                                            txt_no_records_child.setVisibility(View.VISIBLE);
                                            layout_child_recyclerView.setVisibility(View.GONE);
                                        }


                                        //can add more while below the allowed count and editing is allowed
                                        if (feeItems.size()<Integer.parseInt(eightyCItem.getNo_of_multiples()) && (!epsfType.getCanEdit().equalsIgnoreCase("N")))
                                            btnAdd.setVisibility(View.VISIBLE);
                                        else
                                            btnAdd.setVisibility(View.GONE);

                                        //get insurance labels from respone
                                        JSONArray labels= object.getJSONArray("labels");
                                        medicalInsuranceLabelsArrayList = MedicalInsuranceLabels.fromJson(labels);

                                        //get jsonDependent list
                                        JSONArray dependentList= object.getJSONArray("dependent_list");
                                        dependentArrayList = GeneralList.fromJson(dependentList);
                                        //Calendar start end dates
                                        JSONArray calendarStartEndDates= object.getJSONArray("calender_date");
                                        calendarStartEndDatesArrayList = CalendarStartEndDates.fromJson(calendarStartEndDates);

                                        //RecyclerView
                                        recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                        mAdapter = new CustomEpsfChildrenListAdapter(feeItems,getActivity());
                                        recyclerView.setHasFixedSize(true);

                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);
                                        // A tap opens the add fragment with the tapped entry, so
                                        // an existing entry is edited with the same form used for
                                        // adding.
                                        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override public void onItemClick(View view, int position) {
                                                // getChildAdapterPosition returns -1 for a view that
                                                // is not bound to an adapter position. This guard
                                                // drops that case and any stale index beyond the
                                                // list.
                                                if (position < 0 || position >= feeItems.size()) {
                                                    return;
                                                }
                                                TutionFee eightyCItem = feeItems.get(position);
                                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                                                // Popping the "childform" entry inclusively removes
                                                // any child form opened earlier. Only one child form
                                                // then stays on the back stack.
                                                fragmentManager.popBackStack("childform", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                                Fragment fragObj = new MyEpsf80cChildAddFragment();
                                                if (eightyCItem != null) {
                                                    // Only row taps set this key; the add button's
                                                    // bundle never does. The two bundles otherwise carry
                                                    // the same five keys.
                                                    b.putSerializable("ChildrenItem", eightyCItem);
                                                }
                                                // The local variable named eightyCItem hides the
                                                // field, so the field is reached through the outer
                                                // instance.
                                                b.putSerializable("eightyCItem", MyEpsf80CChildListFragment.this.eightyCItem);
                                                b.putSerializable("itdfType", epsfType);
                                                b.putSerializable("ChildMemberLabels", medicalInsuranceLabelsArrayList);
                                                b.putSerializable("DependentList", dependentArrayList);
                                                b.putSerializable("CalendarStartEndDateList", calendarStartEndDatesArrayList);
                                                fragObj.setArguments(b);
                                                transaction.replace(R.id.container, fragObj);
                                                transaction.addToBackStack("childform");
                                                transaction.commit();
                                            }
                                        }));
                                    }
                                    // On the exception-message path no new adapter is made. Here
                                    // it notifies whatever adapter an earlier load left behind, if
                                    // there was one.
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // The main container is made visible only in the success
                                    // branch, even when that branch showed an exception screen.
                                    layout.setVisibility(View.VISIBLE);
                                    break;
                                // A "failed" status on a normal reply shows the server's message
                                // as an alert.
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    msg = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), msg);
                                    break;
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view,"INVALID_USER", getActivity());
                                    break;
                                default:
                                    // Any other status only hides the loader.
                                    GeneralFunctions.hideLoader(progressDialog);
                                    break;
                            }

                        } catch (Exception e) {
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showAlert(getActivity(), "Unable to load the details. Please try again.");
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)  {
                        try {
                            GeneralFunctions.hideLoader(progressDialog);
                            // With no network response at all, for example a timeout or no
                            // connection, there is no body to read, so the no-internet screen is
                            // shown.
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            // The error body is decoded as UTF-8 before the same status helpers
                            // used for normal replies read it.
                            String utf8String = new String(error.networkResponse.data, "utf-8");
                            String status = GeneralFunctions.isAuthenticated(utf8String);
                            // On an error reply, "failed" means the login was rejected. The listed
                            // exception check below does not run after it.
                            if (status.equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                return;

                            }
                            String msg = GeneralFunctions.getResponseStatus(utf8String);

                            // An error whose message is not in the list only hides the loader and
                            // shows nothing else.
                            if(Config.EXCEPTTIONS.contains(msg)){
                                GeneralFunctions.showException(view,msg.toUpperCase(),getActivity());
                            }
                        } catch (Exception e){

                            //Handle a malformed json response
                        }

                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                // The session credentials, device values, token, item ids and fixed values are
                // sent as form fields.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid",userid );
                params.put("username", username);
                params.put("passwd", password);
                params.put("param1",param1);
                params.put("param2",param2);
                params.put("param3","5");
                params.put("paramN",tokenHash);
                params.put("version", "5");
                params.put("section_id",sectionId);
                params.put("component_id",componentId);
                params.put("platform", "ANDROID");
                return params;
            }
        };
        // The timeout is 30 seconds with zero retries, so the POST is sent at most once and the
        // backoff multiplier has no effect.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued on the shared Volley queue, which is fetched with the activity's
        // base context.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(strReq);
        // The loader is shown after queueing. Each response branch, the default included, hides
        // it again.
        GeneralFunctions.showLoader(view,progressDialog, getActivity());

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // A reply can arrive after the view is gone, and the dialog is tied to the activity
        // window. Dismissing it here keeps it from staying on screen after this view is destroyed.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity){

        }
    }

    /**
     * Detaching and reattaching this fragment destroys and rebuilds its view. onCreateView then
     * runs again and sends a fresh request.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Binds the views and reads the arguments, then wires the header, retry and add handlers. It
     * sends the request only when the network is up and a logged-in user is stored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_myepsf_80c_child_list, container, false);
        MySession session=new MySession(getActivity().getApplicationContext());

        final View imgHeader=view.findViewById(R.id.imgHeader);

        txtHeader =(TextView)view.findViewById(R.id.txtHeader);
        txtDeclared =(TextView)view.findViewById(R.id.txtDeclared);
        txtSubmitted =(TextView)view.findViewById(R.id.txtSubmitted);
        txtApproved =(TextView)view.findViewById(R.id.txtApproved);
        txtRemarks=(TextView)view.findViewById(R.id.txtRemarks);
        txtFormHeading=(TextView)view.findViewById(R.id.txtFormHeading);
        btnAdd = view.findViewById(R.id.btnAdd);

        txt_no_records_child = (TextView) view.findViewById(R.id.txt_no_records_child);
        layout_child_recyclerView =(LinearLayout) view.findViewById(R.id.layout_child_recyclerView);

        try {
            // A null logged-in user skips the request. The view then shows only the values taken
            // from the arguments.
            String status = session.getLoggedInUser();
            Bundle b = getArguments();
            if (b != null) {
                eightyCItem= (EightyCItem) b.getSerializable("eightyCItem");
                epsfType = (EpsfCategory) b.getSerializable("itdfType");
                // If the arguments lack the item, this line throws. The empty catch below then
                // skips every remaining listener and the request.
                sectionId = eightyCItem.getSection_id();
                componentId  = eightyCItem.getColu_slno();
                getActivity().setTitle(eightyCItem.getCol_description());
                helpText=eightyCItem.getHelptext();
                footerNotes=eightyCItem.getFooter_notes();
                txtHeader.setText(eightyCItem.getCol_description());
                txtFormHeading.setText(eightyCItem.getCol_description());
                txtApproved.setText(eightyCItem.getEpsf_appr_amount());
                txtRemarks.setText(eightyCItem.getEpsf_remarks());

            }

            // The info fragment is added over the whole content area rather than replacing this
            // one. This fragment stays underneath, and Back pops only the overlay.
            imgHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragOjb = new CategoryInfoFragment();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle b = new Bundle();
                    b.putString("footerNotes", footerNotes);
                    b.putString("helpText", helpText);
                    fragOjb.setArguments(b);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.add(android.R.id.content, fragOjb).addToBackStack(null).commit();
                }
            });

            Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
            // The layout may not have a retry button, so it is only wired when it exists.
            if (btnRetry != null)
                btnRetry.setOnClickListener(this);

            view.findViewById(R.id.btnFaq);


            // Opens the add fragment for a new entry. It carries the item, the category and the
            // three lists from the last successful response, but no existing entry.
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Bundle b = new Bundle();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // This clears an earlier child form in the same way a row tap does.
                    fragmentManager.popBackStack("childform", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment fragObj = new MyEpsf80cChildAddFragment();
                    b.putSerializable("eightyCItem", eightyCItem);
                    b.putSerializable("itdfType", epsfType);
                    b.putSerializable("ChildMemberLabels", medicalInsuranceLabelsArrayList);
                    b.putSerializable("DependentList", dependentArrayList);
                    b.putSerializable("CalendarStartEndDateList", calendarStartEndDatesArrayList);
                    fragObj.setArguments(b);
                    transaction.replace(R.id.container, fragObj);
                    transaction.addToBackStack("childform");
                    transaction.commit();
                }
            });
            // When offline, the exception screen is shown and no request is queued. The user can
            // still tap retry to rebuild the view.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            } else {
                if (status != null) {
                    prepareChildrenList(view);// it returns the data from server to fillform
                }
            }
        }  catch (Exception ex) {
        }


        // The root view's layout params are replaced with match-parent in both directions before
        // it is returned.
        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params1);
        return view;
    }

    /**
     * Reports single taps on rows by watching touches before the RecyclerView handles them,
     * instead of setting click listeners on each row view.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public GestureDetector mGestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returns true, so the detector reports true only for the up event that
            // ends a single tap. Scrolls, flings and long presses produce no callback.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // This finds the row under the touch point. Touches on empty space below the last row
            // find no child and are ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never takes over the gesture, so scrolling and the rows' own touch
            // handling keep working.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
