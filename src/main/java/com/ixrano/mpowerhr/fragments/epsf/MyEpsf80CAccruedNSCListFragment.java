/*
 * Shows the list of saved entries for one deduction item and opens the add/edit screen for new or
 * chosen entries. onCreateView reads the item and category from the arguments, fills the header
 * fields, and calls AccruedNSCList, which posts the session credentials and the item's section and
 * component ids. The response handler then fills the totals, the list, the empty-state text, the
 * Add button's visibility and the label and calendar-date lists. The Add button and each row tap
 * read those fields when clicked, so an Add tap before the response arrives forwards empty label
 * and date lists. The retry button detaches and re-attaches the fragment to run the whole sequence
 * again.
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
import android.view.MotionEvent;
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
import com.ixrano.mpowerhr.adapter.CustomEpsfAccruedNscListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.CalendarStartEndDates;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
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
 * Holds state shared between onCreateView, the network callbacks and the click listeners.
 */
public class MyEpsf80CAccruedNSCListFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from the arguments and used for the request ids, the header texts and the maximum entry
     * count.
     */
    public EightyCItem eightyCItem;
    public EpsfCategory epsfType;
    public TextView txtHeader, txtDeclared, txtSubmitted, txtApproved, txtRemarks,
            txtFormHeading;
    public RecyclerView recyclerView;
    public CustomEpsfAccruedNscListAdapter mAdapter;
    public ProgressDialog progressDialog=null;
    /**
     * Passed to CategoryInfoFragment when the header image is tapped; both stay empty if no
     * arguments were given.
     */
    public String helpText = "", footerNotes = "";
    public String sectionId = "";
    public String componentId = "";
    /**
     * Replaced on every successful response; row taps index into whichever list is current when
     * the tap happens.
     */
    public ArrayList<TutionFee> feeItems = new ArrayList<>();
    /**
     * Filled from the response's "labels" array and forwarded to the add fragment by both Add and
     * row taps.
     */
    public ArrayList<MedicalInsuranceLabels> medicalInsuranceLabelsArrayList = new ArrayList<>();
    /**
     * Filled from the response's "calender_date" array and forwarded to the add fragment alongside
     * the labels.
     */
    public ArrayList<CalendarStartEndDates> calendarStartEndDatesArrayList = new ArrayList<>();
    public TextView txt_no_records_accrued;
    public LinearLayout layout_accured_list;
    /**
     * Shown or hidden only by the response handler, after comparing the entry count with the
     * item's limit.
     */
    public View btnAdd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    public MyEpsf80CAccruedNSCListFragment() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myepsf_80c_accrued_nsc_list, container, false);
        // Used only to check that a user is logged in before the list request is sent.
        final MySession session = new MySession(getActivity().getApplicationContext());

        View imgHeader = view.findViewById(R.id.imgHeader);
        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtDeclared = (TextView) view.findViewById(R.id.txtDeclared);
        txtSubmitted = (TextView) view.findViewById(R.id.txtSubmitted);
        txtApproved = (TextView) view.findViewById(R.id.txtApproved);
        txtRemarks = (TextView) view.findViewById(R.id.txtRemarks);
        txtFormHeading = (TextView) view.findViewById(R.id.txtFormHeading);
        txt_no_records_accrued = (TextView)view.findViewById(R.id.txt_no_records_accrued);
        layout_accured_list = (LinearLayout)view.findViewById(R.id.layout_accured_list);

        // Any exception inside this block skips the rest of it, including the listeners and the
        // request. The view is still returned below.
        try {
            String empName = session.getLoggedInUser();
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
                epsfType = (EpsfCategory) bundle.getSerializable("itdfType");
                // These reads assume the "eightyCItem" argument is present whenever a bundle is
                // passed.
                sectionId = eightyCItem.getSection_id();
                componentId = eightyCItem.getColu_slno();
                helpText = eightyCItem.getHelptext();
                footerNotes = eightyCItem.getFooter_notes();

                txtHeader.setText(eightyCItem.getCol_description());
                txtFormHeading.setText(eightyCItem.getCol_description());
                getActivity().setTitle(eightyCItem.getCol_description());
                txtApproved.setText(eightyCItem.getEpsf_appr_amount());
                txtRemarks.setText(eightyCItem.getEpsf_remarks());
            }


            // Adds the info screen over android.R.id.content and puts it on the back stack, so
            // Back removes it and shows this list again. The texts are read when the tap happens.
            imgHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Fragment howItWorks = new CategoryInfoFragment();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putString("footerNotes", footerNotes);
                    args.putString("helpText", helpText);
                    howItWorks.setArguments(args);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.add(android.R.id.content, howItWorks).addToBackStack(null).commit();

                }
            });


            final Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
            // The retry button is optional in the layout; onClick handles it when present.
            if (btnRetry != null)
                btnRetry.setOnClickListener(this);

            final View btnFaq = view.findViewById(R.id.btnFaq);


            btnAdd = view.findViewById(R.id.btnAdd);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final Bundle bundle = new Bundle();
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    // Pops any earlier "accruedlist" entry first, so repeated Add or row taps keep
                    // only one add/edit screen on the back stack under that name.
                    fm.popBackStack ("accruedlist", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    final MyEpsf80cAccruedNSCAddFragment fragment = new MyEpsf80cAccruedNSCAddFragment();

                    bundle.putSerializable("eightyCItem", eightyCItem);
                    bundle.putSerializable("itdfType", epsfType);
                    bundle.putSerializable("AccruedNSCLabels",medicalInsuranceLabelsArrayList);
                    bundle.putSerializable("CalendarStartEndDateList",calendarStartEndDatesArrayList);
                    fragment.setArguments(bundle);
                    ft.replace(R.id.container, fragment);
                    ft.addToBackStack("accruedlist");
                    ft.commit();

                }
            });

            // The list is requested only when the network is up and a user is logged in; without a
            // network only the no-internet message is shown.
            if (!(GeneralFunctions.isNetworkAvailable(getActivity()))) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            } else if (empName != null) {
                AccruedNSCList(view);
            }

        } catch (Exception ex) { }


        // Makes the returned root fill its parent whatever parameters the inflated layout had.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        return view;
    }


    /**
     * Builds the progress dialog, collects the session and device values, queues a POST and shows
     * the loader. Volley delivers the response or error to the listeners below on the main thread,
     * where they update the views.
     */
    private void AccruedNSCList(final View view) {

        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        // The themed dialog constructor is used only from Lollipop on; older versions get the
        // default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        MySession session = new MySession(getActivity().getApplicationContext());
        final String empId = session.getUserName();
        final String uniqueId = session.getUniqueId();
        final String pass = session.getPassword();
        final String version = "5";
        Request request = null;
        final String DeviceIpAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String DeviceId = GeneralFunctions.getDeviceId(getActivity());
        // Derived from the session's unique id through the GeneralFunctions helpers and sent as
        // the "paramN" field.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
        String uri = "https://m.hrportal.example/index.php/api/EpsfApp/get_all_subform_details";
        // One bundle is reused by every row tap from this response, so keys put by one tap are
        // still present at the next.
        final Bundle b = new Bundle();


        request = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only the three statuses handled here cause any UI change; any other value
                    // falls through the switch.
                    String jsonStatus = GeneralFunctions.isAuthenticated(response);
                    switch (jsonStatus.toLowerCase()) {
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                        case "success":

                            GeneralFunctions.hideLoader(progressDialog);
                            String responseStatus = GeneralFunctions.getResponseStatus(response);

                            // Statuses listed in Config.EXCEPTTIONS are shown as an upper-case
                            // message, and the body is not parsed as a list.
                            if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());

                            } else {

                                JSONObject object = new JSONObject(response);
                                // The totals are copied as strings, exactly as the server sends
                                // them.
                                txtDeclared.setText(object.getString("decl_total_value"));
                                txtSubmitted.setText(object.getString("sub_total_value"));


                                //Parse the JSON response array by using built-in JSONArray.
                                JSONArray arrayResult = object.getJSONArray("result");
                                final ArrayList<TutionFee> alltuitionFee = TutionFee.fromJson(arrayResult);
                                feeItems = alltuitionFee;

                                // An empty result hides the list area and shows the no-records
                                // text instead.
                                if (feeItems.size() > 0)
                                {
                                    layout_accured_list.setVisibility(View.VISIBLE);
                                    txt_no_records_accrued.setVisibility(View.GONE);
                                }
                                else
                                {

                                    layout_accured_list.setVisibility(View.GONE);
                                    txt_no_records_accrued.setVisibility(View.VISIBLE);
                                }

                                // The limit arrives as a string. For example, a limit of "3" with
                                // 2 entries and a canEdit value other than "N" shows Add, while 3
                                // entries hide it. A non-numeric limit throws, and the outer catch
                                // then skips the rest of this branch.
                                int num = Integer.parseInt(eightyCItem.getNo_of_multiples());

                                if( feeItems.size() < num && !(epsfType.getCanEdit().equalsIgnoreCase("N")))
                                {
                                    btnAdd.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    btnAdd.setVisibility(View.GONE);
                                }


                                // Both lists replace the fields, so later Add or row taps forward
                                // the server's latest labels and dates.
                                JSONArray labes = object.getJSONArray("labels");
                                final ArrayList<MedicalInsuranceLabels> labels = MedicalInsuranceLabels.fromJson(labes);
                                medicalInsuranceLabelsArrayList = labels;



                                JSONArray calendar = object.getJSONArray("calender_date");
                                final ArrayList<CalendarStartEndDates> calendarStartEndDates = CalendarStartEndDates.fromJson(calendar);
                                calendarStartEndDatesArrayList = calendarStartEndDates;


                                /*
                                 * Attach adapter to the Recycler View
                                 */

                                recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);

                                // A new adapter is built over the current feeItems on each
                                // successful parse.
                                mAdapter = new CustomEpsfAccruedNscListAdapter(feeItems,getActivity());

                                recyclerView.setHasFixedSize(true);

                                LinearLayoutManager llm = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(llm);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());

                                recyclerView.setAdapter(mAdapter);

                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // getChildAdapterPosition returns -1 for a child that has
                                        // no adapter position, for example while it is being
                                        // removed. Such taps and any stale index are ignored here.
                                        if (position < 0 || position >= feeItems.size()) {
                                            return;
                                        }

                                        final  TutionFee tuitionFee = feeItems.get(position);

                                        FragmentManager fm = getActivity().getSupportFragmentManager();
                                        FragmentTransaction ft = fm.beginTransaction();

                                        fm.popBackStack ("accruedlist", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                        MyEpsf80cAccruedNSCAddFragment fragment = new MyEpsf80cAccruedNSCAddFragment();

                                        // The tapped entry is sent as "AccruedItem", so the add
                                        // fragment opens with that entry rather than empty.
                                        if (tuitionFee != null) {
                                            b.putSerializable("AccruedItem", tuitionFee);
                                        }

                                        b.putSerializable("eightyCItem", eightyCItem);
                                        b.putSerializable("itdfType", epsfType);
                                        b.putSerializable("AccruedNSCLabels",medicalInsuranceLabelsArrayList);
                                        b.putSerializable("CalendarStartEndDateList",calendarStartEndDatesArrayList);

                                        fragment.setArguments(b);
                                        ft.replace(R.id.container, fragment);
                                        ft.addToBackStack("accruedlist");
                                        ft.commit();
                                    }


                                }));

                            }
                            // mAdapter stays null until a list has been parsed in this fragment
                            // instance; an exception-status response still reaches this point.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            // The main container is made visible only on the success status,
                            // whether the list was parsed or an exception message was shown.
                            layout.setVisibility(View.VISIBLE);
                            break;
                        // A "failed" status shows the server's status text in an alert instead of
                        // the list.
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            String statusDetail = GeneralFunctions.getResponseStatus(response);
                            GeneralFunctions.showAlert(getActivity(), statusDetail);
                            break;
                    }
                } catch (Exception ex) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    GeneralFunctions.hideLoader(progressDialog);
                    // Volley gives no networkResponse when no HTTP reply arrived, for example on a
                    // timeout or with no connection, so this case is reported as no internet.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 and checked with the same helpers as the
                    // success path. Here a "failed" status is reported as an invalid user.
                    String statusDetail = new String(error.networkResponse.data, "utf-8");

                    String jsonStatus = GeneralFunctions.isAuthenticated(statusDetail);
                    if (jsonStatus.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }

                    String responseStatus = GeneralFunctions.getResponseStatus(statusDetail);

                    if (Config.EXCEPTTIONS.contains(responseStatus)) {
                        GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                    }
                } catch (Exception ex) {

                }
            }
        }) {

            // Volley sends these values as form fields in the POST body. The section and component
            // ids are read when the request is sent.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                params.put("userid", uniqueId);
                params.put("username", empId);
                params.put("passwd", pass);
                params.put("param1", DeviceIpAddress);
                params.put("param2", DeviceId);
                params.put("param3", "5");
                params.put("paramN", paramN);
                params.put("version", version);
                params.put("section_id", sectionId);
                params.put("component_id", componentId);
                params.put("platform", "ANDROID");
                return params;
            }
        };
        /**
         * Add Timeout for request
         */
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Queue the Volley Request
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);

        //Loader Show
        GeneralFunctions.showLoader(view, progressDialog, getActivity());

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }



    /**
     * Hides the dashboard item and shows the help item; both ids must exist in the menu, or
     * findItem returns null.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Dismisses a still-showing loader so it does not outlive the view it was shown over.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRetry:

                //It will Reload the Current Fragment
                getFragmentManager().beginTransaction().detach(MyEpsf80CAccruedNSCListFragment.this).attach(MyEpsf80CAccruedNSCListFragment.this).commit();

                break;
        }
    }

    /**
     * Turns single taps on RecyclerView rows into OnItemClickListener callbacks carrying the row
     * view and its adapter position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);

        }

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Returning true from onSingleTapUp makes gestureDetector.onTouchEvent true only for
            // the finger-up event of a tap. The callback therefore fires once per tap, not on down
            // or scroll events.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Finds the row under the touch point; touches on empty space have no child and are
            // ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Never intercepts, so touches still reach the rows and scrolling works as usual.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
    }

}
