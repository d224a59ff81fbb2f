/*
 * Fetches and shows the 80C items of one EPSF section, and opens a detail screen for the item the
 * user taps. onCreateView reads an EpsfCategory from the arguments under "itdfType" and sets the
 * title and header from it. When the network is up and a user is logged in, it calls
 * prepare80CList, which posts the session credentials and sectionId through the Volley queue. A
 * "success" reply fills categoryNotes and eightyCItems and wires the RecyclerView, whose taps
 * reach RecyclerItemClickListener and then a switch on the item's column description that swaps
 * the matching fragment into R.id.container. The retry button rebuilds this fragment by detaching
 * and reattaching it, and onDestroyView dismisses any loader still on screen.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomEpsf80CListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment for the list screen that also acts as the click listener for the retry button; onClick
 * only reacts to R.id.btnRetry, so other views must use their own listeners.
 */
public class MyEpsf80CListFragment extends Fragment implements View.OnClickListener {
    public RecyclerView recyclerView;
    public CustomEpsf80CListAdapter mAdapter;
    /**
     * Starts empty and is replaced, not appended to, when a reply is parsed; the tap handler reads
     * this field at tap time, so positions are always looked up in the latest parsed list.
     */
    public ArrayList<EightyCItem> eightyCItems = new ArrayList<EightyCItem>();
    /**
     * A new dialog is created on each call to prepare80CList and shared with the response
     * listener, the error listener and onDestroyView, which hide or dismiss it.
     */
    public ProgressDialog progressDialog = null;
    public boolean openPopup = false;
    /**
     * Category passed in the arguments under "itdfType"; it supplies sectionId and the title, and
     * is forwarded unchanged to each detail fragment under the same key.
     */
    public EpsfCategory espfType = null;
    /**
     * Filled from espfType in onCreateView before the request is built; getParams reads the field
     * when Volley encodes the body, not when the request object is created.
     */
    public String sectionId = null;
    /**
     * Stays empty until a successful reply supplies "notes"; the header image passes whatever
     * value the field holds at tap time, so a tap before the reply arrives passes the initial
     * empty value.
     */
    public String categoryNotes = "";

    /**
     * Builds one POST request for the current section, queues it and shows the loader. The view is
     * the inflated layout: it supplies the container and the RecyclerView and anchors exception
     * screens. The main container becomes visible only in the "success" branch, so on "failed",
     * "unauthorized" or an error it stays as the layout declares it.
     */
    private void prepare80CList(final View view) {
        final LinearLayout ltMainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);

        // Lollipop and later get the app's dialog theme; older releases use the platform default
        // dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        // Session values are read once and captured as finals, so getParams later sends what the
        // session held when this method ran, even if the session changes before the request goes
        // out.
        MySession mySession = new MySession(getActivity().getApplicationContext());
        final String user = mySession.getUserName();
        final String uId = mySession.getUniqueId();
        final String pass = mySession.getPassword();
        final String deviceAdd = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());
        // The stored unique id goes through aes_decrypt and then getSha2Hash; the hash is sent as
        // "paramN", while the unique id as stored is sent as "userid".
        String authConfirmKey = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
        final String verificationKey = GeneralFunctions.getSha2Hash(authConfirmKey);
        // One bundle serves every tap on the list; each tap on a non-null item overwrites
        // "eightyCItem" and "itdfType" before the bundle is handed to the new fragment.
        final Bundle bundle = new Bundle();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://mobile.hrservice.example/index.php/api/EpsfApp/get_employee_section_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // isAuthenticated classifies the raw reply; the result is lowercased
                            // so the three cases match however the server capitalises it.
                            String isAuthenticated = GeneralFunctions.isAuthenticated(response);
                            switch (isAuthenticated.toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String status = GeneralFunctions.getResponseStatus(response);
                                    // A status listed in Config.EXCEPTTIONS is shown as an
                                    // exception screen and the body is not parsed as a list; any
                                    // other status leads to parsing.
                                    if (Config.EXCEPTTIONS.contains(status)) {
                                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                    } else {
                                        JSONObject sucessResponse = new JSONObject(response);
                                        // getString and getJSONArray throw JSONException when
                                        // "notes" or "result" is missing, which leaves the try at
                                        // once, so the adapter, the listener and the visible
                                        // container are all skipped.
                                        categoryNotes = sucessResponse.getString("notes");
                                        JSONArray jsonObj = sucessResponse.getJSONArray("result");
                                        // fromJson returns a new list that replaces the field, so
                                        // the tap handler registered below indexes into this list
                                        // and not the empty initial one.
                                        eightyCItems = EightyCItem.fromJson(jsonObj);
                                        recyclerView =
                                                (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                        mAdapter = new CustomEpsf80CListAdapter(eightyCItems);
                                        recyclerView.setHasFixedSize(true);
                                        LinearLayoutManager mLayoutManager =
                                                new LinearLayoutManager(recyclerView.getContext());
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.addItemDecoration(
                                                new
                                                        DividerItemDecoration
                                                        (getActivity(),
                                                                1));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);
                                        openPopup = false;
                                        // The tap listener is registered only after a successful
                                        // parse, so rows cannot be tapped before data exists;
                                        // every tap is routed through onItemClick below.
                                        recyclerView.addOnItemTouchListener(new
                                                RecyclerItemClickListener(getActivity(), recyclerView,
                                                new RecyclerItemClickListener.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(View view, int position) {
                                                        // getChildPosition yields -1 when the tapped row has
                                                        // no position, and a stale position can exceed the
                                                        // list size; both cases return without navigating.
                                                        if (position < 0 || position >= eightyCItems.size()) {
                                                            return;
                                                        }
                                                        Fragment fragment = null;
                                                        EightyCItem eightyCItem = eightyCItems.get(position);
                                                        FragmentManager fragmentManager =
                                                                getActivity().getSupportFragmentManager();
                                                        // Only a non-null item refreshes the shared bundle's
                                                        // "eightyCItem" and "itdfType" entries before a
                                                        // fragment takes it as arguments.
                                                        if (eightyCItem != null) {
                                                            bundle.putSerializable("eightyCItem", eightyCItem);
                                                            bundle.putSerializable("itdfType",
                                                                    espfType);
                                                        }
                                                        // Each case follows the same steps: create the
                                                        // target fragment, pop any back-stack entry with the
                                                        // case's tag inclusively, then replace
                                                        // R.id.container and push a new entry under that
                                                        // tag. Eight descriptions open
                                                        // MyEpsf80cPensionAddFragment, each under its own
                                                        // tag, and five open dedicated list fragments. A
                                                        // description matching no case opens nothing and the
                                                        // list stays on screen.
                                                        switch (eightyCItem.getColu_desc()) {
                                                            case "dedn_life_insu_pens":
                                                                fragment = new
                                                                        MyEpsf80cPensionAddFragment();
                                                                fragment.setArguments(bundle);
                                                                // The pop is queued before the new transaction is
                                                                // committed, so it runs first. For example, tapping
                                                                // this row, going back to the list by another route
                                                                // and tapping it again removes the old "pension"
                                                                // entry before pushing the new one, leaving one
                                                                // entry with that tag.
                                                                fragmentManager.popBackStack("pension",
                                                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                FragmentTransaction transactionPension =
                                                                        fragmentManager.beginTransaction();
                                                                transactionPension.replace(R.id.container,
                                                                        fragment,
                                                                        "pension");
                                                                transactionPension.addToBackStack
                                                                        ("pension");
                                                                transactionPension.commit();
                                                                break;
                                                            // Same target fragment as the pension case; only the
                                                            // back-stack tag "ppf" differs, so pension and this
                                                            // entry can both be on the stack.
                                                            case "publ_prov_fund":
                                                                fragment = new
                                                                        MyEpsf80cPensionAddFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager.popBackStack("ppf",
                                                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                FragmentTransaction transactionPpf =
                                                                        fragmentManager.beginTransaction();
                                                                transactionPpf.replace(R.id.container,
                                                                        fragment,
                                                                        "ppf");
                                                                transactionPpf.addToBackStack("ppf");
                                                                transactionPpf.commit();
                                                                break;
                                                            case "nsc":
                                                                fragment = new
                                                                        MyEpsf80cPensionAddFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager.popBackStack("nsc",
                                                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                FragmentTransaction transactionNsc =
                                                                        fragmentManager.beginTransaction();
                                                                transactionNsc.replace(R.id.container,
                                                                        fragment,
                                                                        "nsc");
                                                                transactionNsc.addToBackStack("nsc");
                                                                transactionNsc.commit();
                                                                break;
                                                            // The tag "hprinci" differs from the description
                                                            // text; popBackStack and addToBackStack must use the
                                                            // same string for the inclusive pop to find the
                                                            // earlier entry.
                                                            case "hous_loan":
                                                                fragment = new
                                                                        MyEpsf80cPensionAddFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager.popBackStack("hprinci",
                                                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                FragmentTransaction transactionHp =
                                                                        fragmentManager.beginTransaction();
                                                                transactionHp.replace(R.id.container,
                                                                        fragment,
                                                                        "hprinci");
                                                                transactionHp.addToBackStack("hprinci");
                                                                transactionHp.commit();
                                                                break;
                                                            case "long_infr_stru_bond":
                                                                fragment = new
                                                                        MyEpsf80cPensionAddFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager.popBackStack("lisb",
                                                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                FragmentTransaction transactionBonds =
                                                                        fragmentManager.beginTransaction();
                                                                transactionBonds.replace(R.id.container,
                                                                        fragment,
                                                                        "lisb");
                                                                transactionBonds.addToBackStack("lisb");
                                                                transactionBonds.commit();
                                                                break;
                                                            case "cgov_equi":
                                                                fragment = new
                                                                        MyEpsf80cPensionAddFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager.popBackStack("ce",
                                                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                FragmentTransaction transactionEquity =
                                                                        fragmentManager.beginTransaction();
                                                                transactionEquity.replace(R.id.container,
                                                                        fragment,
                                                                        "ce");
                                                                transactionEquity.addToBackStack("ce");
                                                                transactionEquity.commit();
                                                                break;
                                                            case "empl_cont_nps":
                                                                fragment = new
                                                                        MyEpsf80cPensionAddFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager.popBackStack("enps",
                                                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                FragmentTransaction transactionEnps =
                                                                        fragmentManager.beginTransaction();
                                                                transactionEnps.replace(R.id.container,
                                                                        fragment,
                                                                        "enps");
                                                                transactionEnps.addToBackStack("enps");
                                                                transactionEnps.commit();
                                                                break;
                                                            case "othe_reba":
                                                                fragment = new
                                                                        MyEpsf80cPensionAddFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager.popBackStack("post",
                                                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                FragmentTransaction transactionPost =
                                                                        fragmentManager.beginTransaction();
                                                                transactionPost.replace(R.id.container,
                                                                        fragment,
                                                                        "post");
                                                                transactionPost.addToBackStack("post");
                                                                transactionPost.commit();
                                                                break;
                                                            // This description opens the Sukanya list fragment
                                                            // under the tag "sukanya", not the pension add
                                                            // screen.
                                                            case "infr_stru_bond":
                                                                fragment = new
                                                                        MyEpsf80CSukanyaListFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager.popBackStack("sukanya",
                                                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                FragmentTransaction transactionSukanya =
                                                                        fragmentManager.beginTransaction();
                                                                transactionSukanya.replace(R.id.container,
                                                                        fragment,
                                                                        "sukanya");
                                                                transactionSukanya.addToBackStack
                                                                        ("sukanya");
                                                                transactionSukanya.commit();
                                                                break;
                                                            // Mutual funds get their own list fragment, tagged
                                                            // "mutualfund", which receives the same shared
                                                            // bundle.
                                                            case "mutu_fund":
                                                                fragment = new
                                                                        MyEpsf80CMutualFundListFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager.popBackStack("mutualfund",
                                                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                FragmentTransaction transactionMutual =
                                                                        fragmentManager.beginTransaction();
                                                                transactionMutual.replace(R.id.container,
                                                                        fragment,
                                                                        "mutualfund");
                                                                transactionMutual.addToBackStack
                                                                        ("mutualfund");
                                                                transactionMutual.commit();
                                                                break;
                                                            // This description opens
                                                            // MyEpsf80CAccruedNSCListFragment under the tag
                                                            // "accruednsc".
                                                            case "appr_supe_annu":
                                                                fragment = new
                                                                        MyEpsf80CAccruedNSCListFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager.popBackStack("accruednsc",
                                                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                FragmentTransaction transactionAccrued =
                                                                        fragmentManager.beginTransaction();
                                                                transactionAccrued.replace(R.id.container,
                                                                        fragment,
                                                                        "accruednsc");
                                                                transactionAccrued.addToBackStack
                                                                        ("accruednsc");
                                                                transactionAccrued.commit();
                                                                break;
                                                            // Insurance premiums open
                                                            // MyEpsf80CInsuranceListFragment, tagged
                                                            // "insurance".
                                                            case "insu_prem":
                                                                fragment = new
                                                                        MyEpsf80CInsuranceListFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager.popBackStack("insurance",
                                                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                FragmentTransaction transactionInsu =
                                                                        fragmentManager.beginTransaction();
                                                                transactionInsu.replace(R.id.container,
                                                                        fragment,
                                                                        "insurance");
                                                                transactionInsu.addToBackStack
                                                                        ("insurance");
                                                                transactionInsu.commit();
                                                                break;
                                                            // Child education opens MyEpsf80CChildListFragment,
                                                            // tagged "childlist".
                                                            case "child_educ":
                                                                fragment = new
                                                                        MyEpsf80CChildListFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager.popBackStack
                                                                        ("childlist",
                                                                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                FragmentTransaction transactionChild =
                                                                        fragmentManager.beginTransaction
                                                                                ();
                                                                transactionChild.replace(R.id.container,
                                                                        fragment, "childlist");
                                                                transactionChild.addToBackStack
                                                                        ("childlist");
                                                                transactionChild.commit();
                                                                break;
                                                        }
                                                    }
                                                }));
                                    }
                                    // mAdapter is null only if no successful parse has happened,
                                    // for example when this reply's status was an exception;
                                    // otherwise the adapter is told to rebind all rows.
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // Reached in both the list path and the exception-status path
                                    // of "success", so the container is shown in either case.
                                    ltMainContainer.setVisibility(View.VISIBLE);
                                    break;
                                // A "failed" verdict shows the server's status text in an alert
                                // after hiding the loader; the list container is not made visible.
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String failedStatus = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), failedStatus);
                                    break;
                                // An "unauthorized" verdict is reported as the INVALID_USER
                                // exception screen.
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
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
                            // A missing networkResponse means no HTTP reply arrived, for example a
                            // timeout or no connection, so it is reported as no internet and the
                            // body is not read.
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            // The error body is decoded as UTF-8 and classified like a normal
                            // reply. Here a "failed" verdict maps to INVALID_USER, whereas the
                            // success listener shows an alert for "failed". A status outside
                            // Config.EXCEPTTIONS shows nothing beyond hiding the loader.
                            String responseString = new String(error.networkResponse.data, "utf-8");
                            String isAuthenticated = GeneralFunctions.isAuthenticated(responseString);
                            if (isAuthenticated.equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                return;
                            }
                            String status = GeneralFunctions.getResponseStatus(responseString);
                            if (Config.EXCEPTTIONS.contains(status)) {
                                GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                            }
                        } catch (Exception e) {

                        }

                    }

                }) {
            // Volley calls this when it encodes the POST body as form fields; all values come from
            // the finals captured above, except section_id, which is read from the field at that
            // moment.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", uId);
                params.put("username", user);
                params.put("passwd", pass);
                params.put("param1", deviceAdd);
                params.put("param2", deviceId);
                params.put("param3", "5");
                params.put("paramN", verificationKey);
                params.put("version", "5");
                params.put("section_id", sectionId);
                return params;
            }
        };

        // A 30000 ms socket timeout with zero retries gives one attempt; a timeout reaches
        // onErrorResponse with no networkResponse and so shows the no-internet message.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        // The request goes on the app-wide queue obtained through the activity's base context.
        // Volley delivers callbacks on the main thread after this method returns, so the loader is
        // always shown before any listener can hide it.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        final View view = inflater.inflate(R.layout.fragment_myepsf_80c_list, container, false);
        MySession session = new MySession(getActivity().getApplicationContext());
        final TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        try {
            // The arguments must hold an EpsfCategory under "itdfType". If they don't,
            // espfType.getSectionId() throws, control jumps to the catch below, and the title,
            // header, retry button and request are all skipped.
            final Bundle bundle = getArguments();
            String loggedInUserId = session.getLoggedInUser();
            espfType = (EpsfCategory) bundle.getSerializable("itdfType");
            // sectionId must be set before prepare80CList runs, because getParams sends it as
            // "section_id".
            sectionId = espfType.getSectionId();
            getActivity().setTitle(espfType.getDescription());
            txtHeader.setText(espfType.getDescription());
            Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
            if (btnRetry != null)
                btnRetry.setOnClickListener(this);
            // When offline, nothing is sent; the retry button wired just above can rebuild the
            // fragment so this check runs again.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            } else {
                // The request is sent only when the session reports a logged-in user; otherwise
                // the list container keeps its layout visibility and no loader is shown.
                if (loggedInUserId != null) {
                    prepare80CList(view);
                }
            }
            // The header image opens CategoryInfoFragment added over android.R.id.content, not in
            // place of R.id.container, so this list stays underneath. Its back-stack entry has no
            // name, so Back removes it without touching the tagged entries.
            view.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new CategoryInfoFragment();
                    FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    // The notes are read when the image is tapped, so they reflect the latest
                    // successful reply.
                    bundle.putString("categoryNotes", categoryNotes);
                    fragment.setArguments(bundle);
                    fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fr.add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            });
        } catch (Exception e) {

        }

        // Forces the root to fill its parent whatever the inflated layout declares.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when an id is missing, so the host's options menu must contain
        // both mnuDashboard and mnuHelp for these calls to succeed.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    /* RecyclerView item click event listener */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        /**
         * Callback that receives the deepest tapped view and the row position resolved by the
         * listener.
         */
        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public OnItemClickListener mListener;


        /**
         * Turns the raw touch stream into gestures; only onSingleTapUp is overridden, so scrolls
         * and flings never reach mListener.
         */
        public GestureDetector gestureDetector;

        /**
         * The detector is fed only by onInterceptTouchEvent, so taps are recognised without
         * stopping RecyclerView from scrolling or children from receiving touches.
         */
        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            mListener = listener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // findChildViewUnder takes coordinates relative to the RecyclerView, hence
                    // getX and getY here. The cast means each row's root view must be a ViewGroup.
                    ViewGroup view = (ViewGroup) recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (view != null && mListener != null) {
                        final List<View> viewList = new ArrayList();
                        // Raw screen coordinates are passed because getViewHierarchyUnderChild
                        // compares against getLocationOnScreen, which also uses screen
                        // coordinates.
                        getViewHierarchyUnderChild(view, e.getRawX(), e.getRawY(), viewList);
                        View clickedView = view;
                        // Hits are inserted at index 0 and a child's descendants are scanned after
                        // the child itself, so the first entry is the deepest, last-drawn hit. For
                        // example, a FrameLayout holding a Button gives [Button, FrameLayout] for
                        // a tap on the button, and the Button is reported.
                        if (viewList.size() > 0) {  // there is a view under the child
                            clickedView = viewList.get(0);
                        }
                        // The row itself, not the clicked subview, is used to resolve the
                        // position, so a tap on a nested button still reports the button's row.
                        mListener.onItemClick(clickedView, recyclerView.getChildPosition(view));
                        // Returning true only tells the detector the tap was handled; the
                        // RecyclerView still gets the event because onInterceptTouchEvent returns
                        // false.
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * Depth-first walk that collects every visible descendant of rootView whose on-screen
         * rectangle contains the point, with the list ordered so the latest and deepest match
         * comes first.
         */
        public void getViewHierarchyUnderChild(ViewGroup rootView, final float rawX, final float rawY, List<View> viewList) {
            // One array is reused for every child; getLocationOnScreen overwrites both entries on
            // each pass.
            int[] originXY = new int[]{0, 0};
            final int children = rootView.getChildCount();
            for (int i = 0; i < children; ++i) {
                final View child = rootView.getChildAt(i);
                child.getLocationOnScreen(originXY);
                final int childRight = originXY[0] + child.getWidth();
                final int childBottom = originXY[1] + child.getHeight();

                // Both edges are inclusive. A child at x 0 with width 100 has childRight 100, and
                // so does the left edge of a sibling starting at 100; rawX 100 hits both, and the
                // later sibling lands at index 0.
                if (child.isShown() && rawX >= originXY[0] && rawX <= childRight &&
                        rawY >= originXY[1] && rawY <= childBottom) {
                    viewList.add(0, child);
                }

                // The walk goes into every ViewGroup even when the point lies outside it, because
                // each descendant is tested against its own bounds.
                if (child instanceof ViewGroup) {
                    getViewHierarchyUnderChild((ViewGroup) child, rawX, rawY, viewList);
                }
            }
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {

            // Only events over a row reach the detector, so a tap in the gap between rows or below
            // the last row never fires onItemClick.
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            if (childView != null && mListener != null) {
                gestureDetector.onTouchEvent(e);
            }
            // Always false, so RecyclerView keeps its own scrolling and never routes events to
            // onTouchEvent below, which is called only for listeners that intercept.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismisses the loader if a request is still pending when the view is torn down, which
        // also happens during the retry detach, so the dialog window does not outlive the view.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                // Detaching runs onDestroyView and attaching runs onCreateView again, which
                // re-reads the arguments, checks the network and sends a new request with a fresh
                // loader.
                final FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .detach(this)
                        .attach(this)
                        .commit();
                break;
        }
    }
}
