/*
 * Shows a list of mutual-fund declarations for one 80C component and lets the user open an entry
 * or start a new one. onCreateView reads the EightyCItem and EpsfCategory arguments, wires the
 * header, retry and add buttons, and calls prepareMutualFundList when the network is up and a user
 * is logged in. That method posts one form request through the Volley queue. On success it fills
 * the totals, the RecyclerView, the Add button state and the label and date lists. Those lists are
 * later passed to MyEpsf80CMutualFundAddFragment, which replaces this fragment under the
 * "mutuallist" back-stack name. RecyclerItemClickListener turns single taps on rows into adapter
 * positions for the row handler.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomEpsfMutualFundListAdapter;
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

public class MyEpsf80CMutualFundListFragment extends Fragment implements View.OnClickListener {

    /**
     * Created only after a successful response, so it stays null if the request fails.
     */
    private RecyclerView recyclerView;
    /**
     * Also null until a success response; the null check after the response switch relies on this.
     */
    private CustomEpsfMutualFundListAdapter mAdapter;
    private View btnAdd;
    private TextView txtHeader, txtDeclared, txtSubmitted, txtApproved, txtRemarks, txt_no_records_mutual;
    private TextView txtFormHeading;
    /**
     * Starts empty and is replaced by the parsed "result" array on success; the row-tap handler
     * indexes into whatever list is current.
     */
    private ArrayList<TutionFee> feeItems;
    /**
     * Parsed from the response "labels" array and handed to the add/edit fragment as
     * "MutualFundLabels"; until a response arrives, the Add button passes the empty list from the
     * constructor.
     */
    private ArrayList<MedicalInsuranceLabels> medicalInsuranceLabelsArrayList;
    /**
     * Parsed from "calender_date" and forwarded as "CalendarStartEndDateList", with the same empty
     * default before the response.
     */
    private ArrayList<CalendarStartEndDates> calendarStartEndDatesArrayList;
    /**
     * Built anew on each prepareMutualFundList call, shown after the request is queued, and hidden
     * in every response branch.
     */
    private ProgressDialog progressDialog = null;
    private String helpText = "";
    private String footerNotes = "";
    private LinearLayout layout_mutual_list;
    /**
     * Taken from the EightyCItem argument and sent as "section_id" in the request body.
     */
    private String sectionId = "";
    private EightyCItem eightyCItem;
    /**
     * The item's column serial number, sent as "component_id" so the server returns only this
     * component's entries.
     */
    private String componentId = "";
    /**
     * Read from the arguments; its canEdit flag decides whether the Add button can appear.
     */
    private EpsfCategory epsfType = null;

    /**
     * The list fields are set here so they are non-null before any response replaces them, for
     * example if Add is tapped while loading.
     */
    public MyEpsf80CMutualFundListFragment() {
        feeItems = new ArrayList<TutionFee>();
        medicalInsuranceLabelsArrayList = new ArrayList<MedicalInsuranceLabels>();
        calendarStartEndDatesArrayList = new ArrayList<CalendarStartEndDates>();
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
    }

    @Override
    public void onDestroyView() {
        // Dismisses the loader when the view goes away, so a pending request does not leave a
        // dialog over a destroyed view.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is routed here; other views use their own anonymous listeners.
        switch (v.getId()) {
            case R.id.btnRetry:
                // Detaching and re-attaching the same fragment rebuilds its view, so onCreateView
                // runs again and repeats the network check and the request.
                getFragmentManager()
                        .beginTransaction()
                        .detach(this)
                        .attach(this)
                        .commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the host calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds it to the container.
        final View rootView = inflater.inflate(R.layout.fragment_myepsf_80c_mutualfund_list, container, false);
        MySession session = new MySession(getActivity().getApplicationContext());
        final View imgHeader = rootView.findViewById(R.id.imgHeader);
        this.txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
        this.txtDeclared = (TextView) rootView.findViewById(R.id.txtDeclared);
        this.txtSubmitted = (TextView) rootView.findViewById(R.id.txtSubmitted);
        this.txtApproved = (TextView) rootView.findViewById(R.id.txtApproved);
        this.txtRemarks = (TextView) rootView.findViewById(R.id.txtRemarks);
        this.txtFormHeading = (TextView) rootView.findViewById(R.id.txtFormHeading);
        this.layout_mutual_list = (LinearLayout) rootView.findViewById(R.id.layout_mutual_list);
        this.txt_no_records_mutual = (TextView) rootView.findViewById(R.id.txt_no_records_mutual);

        // Argument parsing, listener setup and the request start share one try block, so an
        // exception in any step skips every step after it.
        try {
            String userId = session.getLoggedInUser();
            final Bundle bundle = this.getArguments();
            // Without arguments the header texts, section id and component id keep their defaults.
            if (bundle != null) {
                this.eightyCItem = (EightyCItem) bundle.getSerializable("eightyCItem");
                this.epsfType = (EpsfCategory) bundle.getSerializable("itdfType");
                this.sectionId = this.eightyCItem.getSection_id();
                this.componentId = this.eightyCItem.getColu_slno();
                this.helpText = this.eightyCItem.getHelptext();
                this.footerNotes = this.eightyCItem.getFooter_notes();
                this.txtHeader.setText(this.eightyCItem.getCol_description());
                this.txtFormHeading.setText(this.eightyCItem.getCol_description());
                this.getActivity().setTitle(this.eightyCItem.getCol_description());
                // The approved amount and remarks come from the passed item, while the declared
                // and submitted totals come from the server response.
                this.txtApproved.setText(this.eightyCItem.getEpsf_appr_amount());
                this.txtRemarks.setText(this.eightyCItem.getEpsf_remarks());
            }
            // Opens the category info screen with this item's help text and footer notes. It is
            // added on top with a back-stack entry, so Back returns to this list.
            imgHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new CategoryInfoFragment();
                    FragmentTransaction fragmentTransaction = MyEpsf80CMutualFundListFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("footerNotes", MyEpsf80CMutualFundListFragment.this.footerNotes);
                    bundle.putString("helpText", MyEpsf80CMutualFundListFragment.this.helpText);
                    fragment.setArguments(bundle);
                    fragmentTransaction.setTransition(4097);
                    fragmentTransaction.add(16908290, fragment).addToBackStack(null).commit();
                }
            });

            Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }

            rootView.findViewById(R.id.btnFaq);

            // The Add button opens the add fragment with no "MutualFundItem" key. Its visibility
            // is decided after the list loads.
            btnAdd = rootView.findViewById(R.id.btnAdd);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = null;
                    final Bundle bundle = new Bundle();
                    FragmentManager fragmentManager = MyEpsf80CMutualFundListFragment.this.getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Pops any earlier "mutuallist" entry before pushing a new one under the same
                    // name, so repeated Add/Edit trips do not pile up back-stack entries.
                    fragmentManager.popBackStack("mutuallist", 1);
                    fragment = new MyEpsf80CMutualFundAddFragment();
                    bundle.putSerializable("eightyCItem", MyEpsf80CMutualFundListFragment.this.eightyCItem);
                    bundle.putSerializable("itdfType", MyEpsf80CMutualFundListFragment.this.epsfType);
                    bundle.putSerializable("MutualFundLabels", MyEpsf80CMutualFundListFragment.this.medicalInsuranceLabelsArrayList);
                    bundle.putSerializable("CalendarStartEndDateList", MyEpsf80CMutualFundListFragment.this.calendarStartEndDatesArrayList);
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack("mutuallist");
                    fragmentTransaction.commit();
                }
            });


            // With no connection, an error is shown and no request is made; with a connection, the
            // list loads only when a logged-in user is stored in the session.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
            } else if (userId != null) {
                prepareMutualFundList(rootView);
            }

        } catch (Exception ex) {
        }

        // Forces the root view to fill its parent regardless of the layout's own root parameters.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the dashboard action and shows help while this screen is active.
        MenuItem menuItem = menu.findItem(R.id.mnuDashboard);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.mnuHelp);
        menuItem.setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds and queues one POST for this component's entries. The view updates happen in the
     * Volley callbacks on the main thread.
     */
    private void prepareMutualFundList(final View rootView) {
        final LinearLayout containerView = (LinearLayout) rootView.findViewById(R.id.ltMainContainer);

        // The custom dialog theme is applied only on Lollipop and later; older devices use the
        // default dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity() , R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        // Session values are read once here and captured by getParams, so the request body holds
        // the values as they were when it was built.
        MySession session = new MySession(getActivity().getApplicationContext());
        final String username = session.getUserName();
        final String userid = session.getUniqueId();
        final String password = session.getPassword();
        final String paramOne = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String paramTwo = GeneralFunctions.getDeviceId(getActivity());
        final String paramThree = "5";
        final String encrypted = GeneralFunctions.aes_decrypt(session.getUniqueId());
        // paramN is the SHA-2 hash of the result of aes_decrypt applied to the session's unique
        // id.
        final String paramN = GeneralFunctions.getSha2Hash(encrypted);
        final String version = "5";
        final String url = "https://m.portal.example/index.php/api/EpsfApp/get_all_subform_details";

        // A single Bundle made for this request and reused by every row tap, so each new edit
        // fragment gets the same Bundle object with its keys overwritten.
        final Bundle bundle = new Bundle();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The authentication status is lowercased before the switch. Any status other
                    // than success, failed or unauthorized falls through with no branch, which
                    // leaves the loader showing.
                    String status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                    switch (status) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String parseResponse = GeneralFunctions.getResponseStatus(response);
                            // A response whose status is listed in Config.EXCEPTTIONS is shown as
                            // an error code instead of being parsed as a list.
                            if (Config.EXCEPTTIONS.contains(parseResponse)) {
                                GeneralFunctions.showException(rootView, parseResponse.toUpperCase(), getActivity());
                            } else {

                                JSONObject object = new JSONObject(response);
                                txtDeclared.setText(object.getString("decl_total_value"));
                                txtSubmitted.setText(object.getString("sub_total_value"));
                                JSONArray result = object.getJSONArray("result");
                                // Replaces the list object. Both the adapter created below and the
                                // row handler use this new list.
                                feeItems = TutionFee.fromJson(result);

                                if (feeItems.size() > 0) {
                                    layout_mutual_list.setVisibility(View.VISIBLE);
                                    txt_no_records_mutual.setVisibility(View.GONE);
                                } else {
                                    layout_mutual_list.setVisibility(View.GONE);
                                    txt_no_records_mutual.setVisibility(View.VISIBLE);
                                }

                                // Add is hidden once the count reaches the allowed number of
                                // entries, or when editing is off. Example: with no_of_multiples
                                // "3" and canEdit "Y", two items leave Add visible, while three
                                // items hide it. A non-numeric value throws, and the catch then
                                // skips every later step, including the recycler setup.
                                int multiplesValue = Integer.parseInt(eightyCItem.getNo_of_multiples());
                                if ((feeItems.size() >= multiplesValue) || epsfType.getCanEdit().equalsIgnoreCase("N")) {
                                    btnAdd.setVisibility(View.GONE);
                                } else {
                                    btnAdd.setVisibility(View.VISIBLE);
                                }

                                JSONArray labels = object.getJSONArray("labels");
                                medicalInsuranceLabelsArrayList = MedicalInsuranceLabels.fromJson(labels);

                                JSONArray datesArray = object.getJSONArray("calender_date");
                                calendarStartEndDatesArrayList = CalendarStartEndDates.fromJson(datesArray);

                                // A new adapter, decoration and touch listener are attached on
                                // each successful response. A repeated load on the same view would
                                // add another divider and listener.
                                recyclerView = (RecyclerView) rootView.findViewById(R.id.holiday_recycler);
                                mAdapter = new CustomEpsfMutualFundListAdapter(feeItems, getActivity());
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);

                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override public void onItemClick(View view, int position) {
                                        // getChildAdapterPosition returns -1 (NO_POSITION) while
                                        // the adapter is changing, so out-of-range taps are
                                        // ignored instead of indexing the list.
                                        if (position < 0 || position >= feeItems.size()) {
                                            return;
                                        }
                                        TutionFee item = feeItems.get(position);

                                        Fragment fragment = null;
                                        android.support.v4.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        FragmentManager fm = getActivity().getSupportFragmentManager();
                                        // Clears earlier "mutuallist" entries, as the Add button
                                        // does, before opening the edit screen for the tapped
                                        // item.
                                        fm.popBackStack("mutuallist", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                        fragment = new MyEpsf80CMutualFundAddFragment();
                                        // Edit mode is signalled to the add fragment by the
                                        // "MutualFundItem" key, which the Add button never sets.
                                        if (item != null) {
                                            bundle.putSerializable("MutualFundItem", item);
                                        }
                                        bundle.putSerializable("eightyCItem", eightyCItem);
                                        bundle.putSerializable("itdfType", epsfType);
                                        bundle.putSerializable("MutualFundLabels", medicalInsuranceLabelsArrayList);
                                        bundle.putSerializable("CalendarStartEndDateList", calendarStartEndDatesArrayList);
                                        fragment.setArguments(bundle);
                                        fragmentTransaction.replace(R.id.container, fragment);
                                        fragmentTransaction.addToBackStack("mutuallist");
                                        fragmentTransaction.commit();
                                    }
                                }));

                            }
                            // Runs after a parsed list and after the Config.EXCEPTTIONS branch; in
                            // the latter, mAdapter may still be null from a failed first load.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            // The main container is made visible only on a successful
                            // authentication status.
                            containerView.setVisibility(View.VISIBLE);
                            break;
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            // For a failed status, the server's status message is shown in an
                            // alert rather than in the exception view.
                            String status_value = GeneralFunctions.getResponseStatus(response);
                            GeneralFunctions.showAlert(getActivity(), status_value);
                            break;
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(rootView, "INVALID_USER", MyEpsf80CMutualFundListFragment.this.getActivity());
                            break;
                    }
                } catch (Exception ex) {}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    GeneralFunctions.hideLoader(progressDialog);
                    // Timeouts and connection failures have no networkResponse, so they are
                    // reported as no internet.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(rootView, getString(R.string.no_internet), MyEpsf80CMutualFundListFragment.this.getActivity());
                        return;
                    }
                    // An HTTP error body is decoded as UTF-8 and goes through the same status
                    // checks as a normal response, with "failed" mapped to INVALID_USER here.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    String status = GeneralFunctions.isAuthenticated(responseBody);

                    if (status.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(rootView, "INVALID_USER", MyEpsf80CMutualFundListFragment.this.getActivity());
                        return;
                    }
                    String parseResponse = GeneralFunctions.getResponseStatus(responseBody);
                    // Other statuses are shown only when they appear in Config.EXCEPTTIONS;
                    // anything else leaves just the hidden loader.
                    if (Config.EXCEPTTIONS.contains(parseResponse)) {
                        GeneralFunctions.showException(rootView, parseResponse.toUpperCase(), MyEpsf80CMutualFundListFragment.this.getActivity());
                    }
                } catch (Exception ex) {}
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userid);
                params.put("username", username);
                params.put("passwd", password);
                params.put("param1", paramOne);
                params.put("param2", paramTwo);
                params.put("param3", paramThree);
                params.put("paramN", paramN);
                params.put("version", version);
                params.put("section_id", sectionId);
                params.put("component_id", componentId);
                params.put("platform", "ANDROID");
                return params;
            }
        };

        // 30-second timeout with zero retries, so the POST is sent once and a timeout goes
        // straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        // The loader is shown after queueing; each handled callback branch hides it.
        GeneralFunctions.showLoader(rootView, progressDialog, getActivity());
    }

    /**
     * Detects single taps on RecyclerView rows without consuming touches, so scrolling and child
     * views keep working.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener mListener;
        /**
         * The gesture detector reports true only for a completed single tap, so scrolls and long
         * presses do not count as clicks.
         */
        GestureDetector gestureDetector;

        /**
         * Receives the tapped row view and its adapter position, which may be -1 during adapter
         * changes.
         */
        public static interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here is what lets onInterceptTouchEvent tell a tap from other
                    // gestures.
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Finds the row under the touch point. Touches on empty space below the last row have
            // no child view and are ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Always returns false, so the RecyclerView keeps handling the event itself and
            // onTouchEvent here is never called.
            return false;
        }

        /**
         * Left empty because this listener never intercepts, so no event stream is routed to it.
         */
        @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        /**
         * Nothing to release, since the listener holds no interception state to reset.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
