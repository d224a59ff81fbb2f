/*
 * Shows the medical insurance premium entries saved for one deduction component, and opens the
 * add/edit screen for them. onCreateView reads the component (EightyCItem) and category from the
 * fragment arguments and fills the header, approved amount and remarks. When the network is up and
 * a logged-in user exists, it calls prepareMedicalInsurancePremiumList. That method posts one
 * request whose response fills the totals, the entry list and the label, relationship, dependent,
 * premium type and calendar lists held in fields. Those field lists are handed to
 * MedicalInsurancePremiumAddFragment both by the add button and by a row tap, so a screen opened
 * before the response arrives receives the initial empty lists.
 */
package com.ixrano.mpowerhr.fragments.epsf.OtherPermitted80U;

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
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.adapter.OtherExemptions80UAdapters.MedicalInsurancePremiumAdapter;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.epsf.CategoryInfoFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsf80CChildListFragment;
import com.ixrano.mpowerhr.objects.CalendarStartEndDates;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.GeneralList;
import com.ixrano.mpowerhr.objects.MedicalInsurance;
import com.ixrano.mpowerhr.objects.MedicalInsuranceLabels;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Class Name: MedicalInsurancePremiumFragment
 * Category:  EPSF
 * Description: This screen is used to display the list of existing medical insurance premium details
 */

public class MedicalInsurancePremiumFragment extends Fragment implements View.OnClickListener {

    /**
     * Created on each successful response over medicalInsuranceArrayList; it stays null until
     * then, so the notify call after the switch is skipped.
     */
    public MedicalInsurancePremiumAdapter medicalInsurancePremiumAdapter;
    /**
     * txtDeclared and txtSubmitted are filled from the server response; txtApproved and txtRemarks
     * are filled from the fragment arguments.
     */
    public TextView txtHeader, txtDeclared, txtSubmitted, txtApproved, txtRemarks, txtFormHeading;

    /**
     * Shown only when more entries may be added, as decided in the response handler; its click
     * opens the add screen without an existing item.
     */
    public View btnAdd;
    public RecyclerView recyclerViewMedicalInsurancePremium;
    public LinearLayout layout_medical_insurance;
    public TextView txt_no_records_medical_insurance;
    public EightyCItem eightyCItem;
    /**
     * These start as empty strings and keep those values if the fragment has no arguments;
     * sectionId and componentId are sent as request parameters, and the other two are passed to
     * CategoryInfoFragment.
     */
    public String sectionId = "", componentId = "", helpText = "", footerNotes = "";
    public ProgressDialog progressDialog = null;
    /**
     * Each list below is replaced by a new instance on a successful response rather than changed
     * in place; the adapter keeps the list that existed when it was built.
     */
    public ArrayList<MedicalInsurance> medicalInsuranceArrayList = new ArrayList<>();
    public ArrayList<MedicalInsuranceLabels> medicalInsuranceLabelsArrayList = new ArrayList<>();
    public ArrayList<GeneralList> relationshipArrayList = new ArrayList<>();
    public ArrayList<GeneralList> dependentArrayList = new ArrayList<>();
    public ArrayList<GeneralList> premiumTypeArrayList = new ArrayList<>();
    public ArrayList<CalendarStartEndDates> calendarStartEndDatesArrayList = new ArrayList<>();
    /**
     * Its getCanEdit value "N" (compared case-insensitively) keeps the add button hidden whatever
     * the entry count.
     */
    public EpsfCategory epsfType = null;

    /**
     * Turns single taps on RecyclerView children into item clicks without consuming the touch; its
     * listener type is MyEpsf80CChildListFragment's OnItemClickListener, not the interface
     * declared inside it.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public GestureDetector gestureDetector;
        public MyEpsf80CChildListFragment.RecyclerItemClickListener.OnItemClickListener mListener;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, final MyEpsf80CChildListFragment.RecyclerItemClickListener.OnItemClickListener listener) {

            mListener = listener;

            // Returning true from onSingleTapUp makes gestureDetector.onTouchEvent report true
            // only on the finger-up of a tap, so scrolls and long presses never reach the
            // listener.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Finds the child under the touch point; touches in empty space give null and are
            // ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) while the
                // adapter is changing, so listeners must check the position.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            // Returning false leaves the event to the RecyclerView and its children, so scrolling
            // still works after a tap is reported.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Needed so that onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_medical_insurance_premium, container, false);
        View imgHeader = rootView.findViewById(R.id.imgHeader);

        txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
        txtDeclared = (TextView) rootView.findViewById(R.id.txtDeclared);
        txtSubmitted = (TextView) rootView.findViewById(R.id.txtSubmitted);
        txtApproved = (TextView) rootView.findViewById(R.id.txtApproved);
        txtRemarks = (TextView) rootView.findViewById(R.id.txtRemarks);
        txtFormHeading = (TextView) rootView.findViewById(R.id.txtFormHeading);
        recyclerViewMedicalInsurancePremium = (RecyclerView) rootView.findViewById(R.id.holiday_recycler);
        layout_medical_insurance = (LinearLayout) rootView.findViewById(R.id.layout_medical_insurance);
        txt_no_records_medical_insurance = (TextView) rootView.findViewById(R.id.txt_no_records_medical_insurance);

        try {

            // empName is only checked for null later, to decide whether the list is loaded at all.
            MySession session = new MySession(getActivity().getApplicationContext());
            String empName = session.getLoggedInUser();

            Bundle extras = getArguments();
            if (extras != null) {
                // Both values are read by key; the same keys are written when this fragment's data
                // is forwarded to MedicalInsurancePremiumAddFragment.
                eightyCItem = (EightyCItem) extras.getSerializable("eightyCItem");
                epsfType = (EpsfCategory) extras.getSerializable("itdfType");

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

            // Tapping the header image opens CategoryInfoFragment with the help text and footer
            // notes captured above.
            imgHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new CategoryInfoFragment();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                    //Pass the bundle data form replace fragment
                    Bundle b = new Bundle();
                    b.putString("footerNotes", footerNotes);
                    b.putString("helpText", helpText);
                    fragment.setArguments(b);

                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // add, not replace, over android.R.id.content keeps this fragment underneath;
                    // the back stack entry lets Back remove the info screen.
                    ft.add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            });

            // The retry button may be absent from the layout, hence the null check; its clicks go
            // to this fragment's onClick.
            Button btn = (Button) rootView.findViewById(R.id.btnRetry);

            if (btn != null)
                btn.setOnClickListener(this);

            View btnFaq = rootView.findViewById(R.id.btnFaq);

            btnAdd = rootView.findViewById(R.id.btnAdd);

            btnAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // Popping inclusively to the entry named "mi" removes any earlier add/edit
                    // screen pushed from here, and the new transaction is recorded under the same
                    // name, so repeated taps do not pile up screens.
                    fragmentManager.popBackStack("mi", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment fragment = new MedicalInsurancePremiumAddFragment();
                    bundle.putSerializable("eightyCItem", eightyCItem);
                    bundle.putSerializable("itdfType", epsfType);
                    bundle.putSerializable("InsuranceLabels", medicalInsuranceLabelsArrayList);
                    bundle.putSerializable("RelationshipList", relationshipArrayList);
                    bundle.putSerializable("DependentList", dependentArrayList);
                    bundle.putSerializable("PremiumTypeList", premiumTypeArrayList);
                    bundle.putSerializable("CalendarStartEndDateList", calendarStartEndDatesArrayList);

                    fragment.setArguments(bundle);
                    ft.replace(R.id.container, fragment);
                    ft.addToBackStack("mi");
                    ft.commit();
                }
            });

            // When offline the message is shown and no request is made, so the list, totals and
            // main container stay in their initial state.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                //Show exception
                GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());

            } else {

                if (empName != null) {
                    prepareMedicalInsurancePremiumList(rootView);
                }
            }
        } catch (Exception e) {

        }

        // Forces the root to fill its parent whatever the container would have applied.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the dashboard entry and shows help while this screen is visible; both items must
        // exist in the menu.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        // Dismisses a loader still showing when the view goes away, so the dialog does not outlive
        // the screen that owns it.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    //Loads the medical insurance premium list from the server
    private void prepareMedicalInsurancePremiumList(final View view) {

        // The main container is made visible only when the request reports success, in the
        // "success" branch.
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.ltMainContainer);

        // The themed dialog constructor is used only from Lollipop up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        final MySession sesssion = new MySession(getActivity().getApplicationContext());
        final String userName = sesssion.getUserName();
        final String emp_id = sesssion.getUniqueId();
        final String password = sesssion.getPassword();
        final String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());
        // The token sent as paramN comes from the stored unique id, passed through aes_decrypt and
        // then getSha2Hash.
        final String tokenId = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(sesssion.getUniqueId()));

        // One Bundle is made per request and reused by every row tap below; each tap writes its
        // keys again before passing it to the new fragment.
        final Bundle bundle = new Bundle();

        // POSTs the credentials, device data and section/component ids as form parameters, and
        // receives one JSON object holding totals, entries, labels and lookup lists.
        StringRequest request = new StringRequest(Request.Method.POST, "https://m.portal.example/index.php/api/EpsfApp/get_all_subform_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // isAuthenticated reduces the response to a keyword; "success", "failed" and
                    // "unauthorized" each hide the loader first and then follow their own path.
                    switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);

                            String status = GeneralFunctions.getResponseStatus(response);

                            // A status in Config.EXCEPTTIONS shows that status in upper case and
                            // skips parsing, but the notify and container-visibility steps after
                            // this block still run.
                            if (Config.EXCEPTTIONS.contains(status)) {
                                GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                            } else {

                                JSONObject jsonObject = new JSONObject(response);
                                // getString throws if a key is missing; the exception is caught
                                // below and the rest of this branch, adapter setup included, is
                                // skipped.
                                txtDeclared.setText(jsonObject.getString("decl_total_value"));
                                txtSubmitted.setText(jsonObject.getString("sub_total_value"));

                                // Get the result
                                final JSONArray resultSet = jsonObject.getJSONArray("result");

                                // Get the Labels
                                final JSONArray labelsSet = jsonObject.getJSONArray("labels");

                                medicalInsuranceArrayList = MedicalInsurance.fromJson(resultSet);

                                // An empty result hides the list layout and shows the no-records
                                // text instead.
                                if (medicalInsuranceArrayList.size() > 0) {
                                    layout_medical_insurance.setVisibility(View.VISIBLE);
                                    txt_no_records_medical_insurance.setVisibility(View.GONE);
                                } else {
                                    layout_medical_insurance.setVisibility(View.GONE);
                                    txt_no_records_medical_insurance.setVisibility(View.VISIBLE);
                                }

                                // Example: no_of_multiples "2" with one entry and canEdit "Y"
                                // gives 1 < 2, so the button shows; with two entries it hides. A
                                // value that is not an integer makes parseInt throw, which
                                // abandons the rest of this branch.
                                if (medicalInsuranceArrayList.size() < Integer.parseInt(eightyCItem.getNo_of_multiples()) && !epsfType.getCanEdit().equalsIgnoreCase("N")) {
                                    btnAdd.setVisibility(View.VISIBLE);
                                } else {
                                    btnAdd.setVisibility(View.GONE);
                                }

                                medicalInsurancePremiumAdapter = new MedicalInsurancePremiumAdapter(medicalInsuranceArrayList, getActivity());
                                // Item changes do not alter the RecyclerView's own size, which
                                // lets layout skip resizing it.
                                recyclerViewMedicalInsurancePremium.setHasFixedSize(true);

                                // The labels, like the lookup lists parsed next, are only
                                // forwarded to the add/edit screen.
                                medicalInsuranceLabelsArrayList = MedicalInsuranceLabels.fromJson(labelsSet);

                                // All four arrays are required; if any key is missing the rest of
                                // this branch is skipped before the adapter is attached.
                                JSONArray relationShipSet = jsonObject.getJSONArray("relationship");
                                JSONArray premiumTypeSet = jsonObject.getJSONArray("premi_type");
                                JSONArray dependentListSet = jsonObject.getJSONArray("dependent_list");
                                JSONArray calendarDateSet = jsonObject.getJSONArray("calender_date");


                                calendarStartEndDatesArrayList = CalendarStartEndDates.fromJson(calendarDateSet);

                                relationshipArrayList = GeneralList.fromJson(relationShipSet);
                                dependentArrayList = GeneralList.fromJson(dependentListSet);
                                premiumTypeArrayList = GeneralList.fromJson(premiumTypeSet);

                                LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(recyclerViewMedicalInsurancePremium.getContext());

                                // Assign layout manager.
                                recyclerViewMedicalInsurancePremium.setLayoutManager(recyclerLayoutManager);

                                // Add divider for items
                                recyclerViewMedicalInsurancePremium.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

                                // Set item animator to DefaultAnimator
                                recyclerViewMedicalInsurancePremium.setItemAnimator(new DefaultItemAnimator());
                                // The adapter is attached only after the layout manager,
                                // decoration and animator are set.
                                recyclerViewMedicalInsurancePremium.setAdapter(medicalInsurancePremiumAdapter);

                                //Add onclick event on recyclerview
                                recyclerViewMedicalInsurancePremium.addOnItemTouchListener(
                                        new MyEpsf80CChildListFragment.RecyclerItemClickListener(getActivity(), new MyEpsf80CChildListFragment.RecyclerItemClickListener.OnItemClickListener() {
                                            // Opens the add/edit screen for the tapped entry,
                                            // using the same navigation as the add button plus the
                                            // item itself.
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                // Rejects NO_POSITION (-1) and positions beyond the
                                                // current list, which can occur while the list is
                                                // being rebuilt.
                                                if (position < 0 || position >= medicalInsuranceArrayList.size()) {
                                                    return;
                                                }
                                                final MedicalInsurance item = medicalInsuranceArrayList.get(position);
                                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                                fragmentManager.popBackStack("mi", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                                Fragment fragment = new MedicalInsurancePremiumAddFragment();

                                                // The item is stored under "InsuranceItem" only when
                                                // it is non-null; that key is what separates an edit
                                                // from the add button's path.
                                                if (item != null) {
                                                    bundle.putSerializable("InsuranceItem", item);
                                                }

                                                // The lists are read from the fields at tap time, so
                                                // they are the ones parsed by this response.
                                                bundle.putSerializable("InsuranceLabels", medicalInsuranceLabelsArrayList);
                                                bundle.putSerializable("RelationshipList", relationshipArrayList);
                                                bundle.putSerializable("DependentList", dependentArrayList);
                                                bundle.putSerializable("PremiumTypeList", premiumTypeArrayList);
                                                bundle.putSerializable("CalendarStartEndDateList", calendarStartEndDatesArrayList);
                                                bundle.putSerializable("eightyCItem", eightyCItem);
                                                bundle.putSerializable("itdfType", epsfType);

                                                fragment.setArguments(bundle);
                                                // replace swaps this fragment out of R.id.container;
                                                // the "mi" back-stack entry lets Back return here.
                                                ft.replace(R.id.container, fragment);
                                                ft.addToBackStack("mi");
                                                ft.commit();
                                            }
                                        })
                                );
                            }

                            // Runs after every "success" response, including one that took the
                            // exception-status path, when an adapter already exists.
                            if (medicalInsurancePremiumAdapter != null) {
                                medicalInsurancePremiumAdapter.notifyDataSetChanged();
                            }
                            layout.setVisibility(View.VISIBLE);
                            break;

                        // Authentication was refused; the server's status text is shown in an
                        // alert.
                        case "failed":
                            //Hide the loader
                            GeneralFunctions.hideLoader(progressDialog);

                            String authentationFailedText = GeneralFunctions.getResponseStatus(response);
                            GeneralFunctions.showAlert(getActivity(), authentationFailedText);
                            break;

                        // The session is no longer accepted, so the generic invalid-user message
                        // is shown.
                        case "unauthorized":
                            //Hide loader
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                    }

                } catch (Exception ex) {
                }
            }
        }, new Response.ErrorListener() {
            // Volley errors: the loader is always hidden first, then one message is chosen from
            // the error body.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {

                    //Hide loader
                    GeneralFunctions.hideLoader(progressDialog);
                    // No network response means the request never got a reply, such as a timeout
                    // or lost connection, so the offline message is shown.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 so it can be read with the same helpers
                    // as a normal response.
                    String jsonError1 = new String(error.networkResponse.data, "utf-8");

                    // A "failed" keyword in an error body is reported as INVALID_USER, unlike the
                    // success listener, which shows the server's text.
                    if (GeneralFunctions.isAuthenticated(jsonError1).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }

                    // Only statuses in Config.EXCEPTTIONS are shown; any other error leaves just
                    // the hidden loader.
                    String status = GeneralFunctions.getResponseStatus(jsonError1);

                    if (Config.EXCEPTTIONS.contains(status)) {
                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                    }

                } catch (Exception ex) {
                }
            }
        }) {
            //Pass parameters to web API call
            @Override
            public Map<String, String> getParams() {
                // Volley calls this when building the POST body; the values were captured as
                // finals when the request was created.
                Map<String, String> params = new HashMap<String, String>();
                //Employee id
                params.put("userid", emp_id);
                //Api called user name
                params.put("username", userName);
                //Api called password name
                params.put("passwd", password);
                //Api called user ipaddress
                params.put("param1", ipAddress);
                //Api called user deviceid
                params.put("param2", deviceId);
                params.put("param3", "5");
                //Api called user token
                params.put("paramN", tokenId);
                //Api called version
                params.put("version", "5");
                //Section id
                params.put("section_id", sectionId);
                //Component id
                params.put("component_id", componentId);
                //Api called platform
                params.put("platform", "ANDROID");
                return params;
            }
        };
        // 30000 ms timeout with zero retries, so the POST is sent once; the backoff multiplier has
        // no effect without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        // The loader is shown after queuing; Volley posts callbacks to the main thread, so they
        // run only after this method returns and can hide it.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Receives clicks from the retry button registered in onCreateView; the body takes no action.
     */
    @Override
    public void onClick(View view) {

    }
}
