/*
 * Loads the user's list of tax-declaration items and, when an editable row is tapped, opens the
 * editor screen chosen by that row's code. onCreateView checks the network and the session, then
 * calls prepareDtcList, which queues a Volley POST built from session and device values. On an
 * authenticated success, the listener fills dtcItems, sets up the RecyclerView and attaches a
 * RecyclerItemClickListener. That listener maps each tap to an adapter position and replaces the
 * container with the matching editor fragment, passing the item in one shared Bundle. The request
 * setup, both callbacks and onDestroyView all share progressDialog, so a loader still showing is
 * dismissed when the view goes away.
 */
package com.ixrano.mpowerhr.fragments.dynamictax;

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
import com.ixrano.mpowerhr.adapter.CustomDtcListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.general.Fragment404;
import com.ixrano.mpowerhr.objects.DTCItem;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener only for the retry button; the FAQ button and the list
 * rows use their own listeners.
 */
public class MyDtcFragment extends Fragment implements View.OnClickListener {

    public RecyclerView recyclerView;
    /**
     * The success callback assigns a new list here rather than filling this one. The adapter is
     * built from that new list right after, so tap positions index the same items that are on
     * screen.
     */
    public ArrayList<DTCItem> dtcItems = new ArrayList<>();
    public CustomDtcListAdapter mAdapter;
    public TextView txtHeader;
    public Activity activity;
    /**
     * A new dialog is made for each request in prepareDtcList and the field stays null until then,
     * which is why onDestroyView checks for null first.
     */
    public ProgressDialog progressDialog = null;

    public MyDtcFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is stored; for any other context the activity field keeps its
        // previous value.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // This dismisses a loader still showing when the user leaves before the response arrives,
        // so the dialog does not outlive the view it was shown over.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mydtc_list, container, false);
        MySession mySession = new MySession(getActivity().getApplicationContext());
        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        try {
            final String username = mySession.getLoggedInUser();


            this.getArguments();
            // The retry button may be missing from the layout, hence the null check; when it is
            // present, its taps go to onClick below.
            Button button = (Button) view.findViewById(R.id.btnRetry);
            if (button != null) {
                button.setOnClickListener(this);
            }
            // With no network the request is never sent and only the message is shown. With a
            // network, the list is requested only when a logged-in user exists.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException((View) view, getString(R.string.no_internet), getActivity());
            } else {
                if (username != null) {
                    prepareDtcList(view);
                }
            }
            // The FAQ screen is added over android.R.id.content instead of replacing
            // R.id.container, so this list stays underneath and Back removes only the FAQ.
            view.findViewById(R.id.btnFaq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    MyDtcFaqDetailsFragment dtcFaqDetailsFragment = new MyDtcFaqDetailsFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.add(android.R.id.content, dtcFaqDetailsFragment).addToBackStack(null).commit();
                }
            });
        } catch (Exception me) {

        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }


    /**
     * Builds and queues the list request, then shows the loader, which whichever callback runs
     * hides again. Both callbacks capture the passed view to find the list container and the
     * recycler and to anchor messages.
     */
    private void prepareDtcList(final View view) {

        // This container is made visible only on the success path, after the list has been set up.
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ltMainContainer);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        MySession session = new MySession(getActivity().getApplicationContext());
        // All request values are read once here and captured as finals for getParams, so the body
        // reflects the session as it was when the request was built.
        final String username = session.getUserName();
        final String emp_id = session.getUniqueId();
        final String password = session.getPassword();
        final String ipaddr = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());
        // The checksum is the SHA-2 hash of the decrypted unique id; getParams sends it as paramN
        // alongside the raw unique id as userid.
        final String checkSum = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        // A single Bundle serves every tap: each tap overwrites its "dtcItem" key and the same
        // Bundle becomes the arguments of the new fragment.
        final Bundle passedBundel = new Bundle();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://m.portal.example/index.php/api/smartApp/my_holidays",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // isAuthenticated classifies the raw body, and toLowerCase makes the
                            // match case-insensitive. Only "success" and "unauthorized" have
                            // cases; any other value matches nothing and nothing runs.
                            String resp = GeneralFunctions.isAuthenticated(response);
                            switch (resp.toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    // Even when authentication succeeds, a status listed in
                                    // Config.EXCEPTTIONS is shown upper-cased as an error and the
                                    // list is not built.
                                    String mResult = GeneralFunctions.getResponseStatus(response);
                                    if (Config.EXCEPTTIONS.contains(mResult)) {
                                        GeneralFunctions.showException(view, (String.valueOf(mResult).toUpperCase()), getActivity());
                                    } else {
                                        String jsonString = "{\"message\":\"success\",\"result\":[{\"title\":\"Gross Salary\",\"summary\":\"1709059\",\"code\":\"GROSS\",\"editable\":\"Y\"},{\"title\":\"Exemptions Under Section 10 & 17\",\"summary\":\"2500\",\"code\":\"HRA_EXEMPTION\",\"editable\":\"Y\"},{\"title\":\"Professional Tax\",\"summary\":\"2500\",\"code\":\"PTAX\",\"editable\":\"N\"},{\"title\":\"Standard deduction u/s 16 (i)\",\"summary\":\"2500\",\"code\":\"PTAX\",\"editable\":\"N\"},{\"title\":\"Income from previous employer Salary\",\"summary\":\"70905\",\"code\":\"PREV_SALARY\",\"editable\":\"Y\"},{\"title\":\"Income from house property\",\"summary\":\"1700059\",\"code\":\"INCOME_HOUSE\",\"editable\":\"Y\"},,{\"title\":\"Income from other sources\",\"summary\":\"17000\",\"code\":\"OTHER_INCOME\",\"editable\":\"Y\"},{\"title\":\"Deduction under 80C, 80CCG etc. \",\"summary\":\"70809\",\"code\":\"DEDN_80C\",\"editable\":\"Y\"},{\"title\":\"Other Deduction under Chapter VI-A \",\"summary\":\"70809\",\"code\":\"MED_INSURANCE\",\"editable\":\"Y\"}]}";

                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        JSONArray resultArray = null;
                                        resultArray = jsonObject.getJSONArray("result");
                                        // Replacing the list, rather than appending to it, means a
                                        // reload shows only the newest items.
                                        dtcItems = DTCItem.fromJson(resultArray);
                                        recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                        mAdapter = new CustomDtcListAdapter(dtcItems);
                                        // This tells RecyclerView that content changes never
                                        // change its own size, so adapter updates can skip a full
                                        // relayout of the parent.
                                        recyclerView.setHasFixedSize(true);
                                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);
                                        // Row taps are caught by the touch listener below instead
                                        // of in the adapter.
                                        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                // getChildAdapterPosition returns NO_POSITION (-1)
                                                // for a child that is being removed or is not yet
                                                // bound, so any position outside the list is
                                                // dropped.
                                                if (position < 0 || position >= dtcItems.size()) {
                                                    return;
                                                }
                                                DTCItem dtcItem = dtcItems.get(position);
                                                // A row flagged "N" is read-only and a tap on it
                                                // does nothing; any other flag, not just "Y", opens
                                                // an editor.
                                                if (dtcItem.getIsEditable().equals("N")) {
                                                    return;
                                                }
                                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                                FragmentTransaction ft = fm.beginTransaction();
                                                // Popping the "dtclist" entry inclusively removes an
                                                // editor opened earlier from this list before the
                                                // new one is pushed under the same name, so repeated
                                                // taps do not pile editors on the back stack.
                                                fm.popBackStack("dtclist",FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                Fragment mQueryFragment;
                                                // Each known code opens its own editor; any other
                                                // code, such as PTAX, falls to Fragment404, though
                                                // PTAX rows are flagged "N" and return above.
                                                switch (dtcItem.getCode()) {
                                                    case "GROSS":
                                                        mQueryFragment = new MyDtcGrossSalaryFragment();
                                                        break;
                                                    case "HRA_EXEMPTION":
                                                        mQueryFragment = new MyDtcHraListFragment();
                                                        break;
                                                    case "INCOME_HOUSE":
                                                        mQueryFragment = new MyDtcIncomeFromHouseFragment();
                                                        break;
                                                    case "PREV_SALARY":
                                                        mQueryFragment = new MyDtcIncomePrevEmployerFragment();
                                                        break;
                                                    case "OTHER_INCOME":
                                                        mQueryFragment = new MyDtcOtherIncomeFragment();
                                                        break;
                                                    case "DEDN_80C":
                                                        mQueryFragment = new MyDtcTax80cFragment();
                                                        break;
                                                    case "MED_INSURANCE":
                                                        mQueryFragment = new MyDtcMedicalInsuranceFragment();
                                                        break;
                                                    default:
                                                        mQueryFragment = new Fragment404();
                                                        break;
                                                }
                                                if (dtcItem != null) {
                                                    passedBundel.putSerializable("dtcItem", dtcItem);
                                                }
                                                mQueryFragment.setArguments(passedBundel);
                                                // Replace swaps out whatever R.id.container holds,
                                                // this list included. The "dtclist" back-stack name
                                                // lets Back restore the list and gives the pop above
                                                // an entry to find.
                                                ft.replace(R.id.container, mQueryFragment);
                                                ft.addToBackStack("dtclist");
                                                ft.commit();
                                            }
                                        }));
                                    }
                                    // Runs after both branches; without an adapter the notify is
                                    // skipped and the container still becomes visible.
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    linearLayout.setVisibility(LinearLayout.VISIBLE);
                                    break;

                                // An unauthorized reply hides the loader and shows INVALID_USER;
                                // the list container stays as inflated.
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    break;
                            }
                        } catch (Exception ee) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            GeneralFunctions.hideLoader(progressDialog);
                            // A null networkResponse means no HTTP reply arrived at all, for
                            // example a timeout or no connection, so it is reported as no
                            // internet.
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            // An HTTP error body is decoded as UTF-8 and checked like a success:
                            // authentication first, then Config.EXCEPTTIONS. A status outside that
                            // set shows nothing.
                            String responseBody = new String(error.networkResponse.data, "utf-8");
                            String resp = GeneralFunctions.isAuthenticated(responseBody);
                            // After an auth failure the status check below is skipped, so no second
                            // message can follow.
                            if (resp.equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                return;
                            }
                            String mResult = GeneralFunctions.getResponseStatus(responseBody);
                            if (Config.EXCEPTTIONS.contains(mResult)) {
                                GeneralFunctions.showException(view, (String.valueOf(mResult).toUpperCase()), getActivity());
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
        ) {

            @Override
            public Map<String, String> getParams() {
                // param1 and param2 carry the device IP address and the device id read in
                // prepareDtcList.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", emp_id);
                params.put("username", username);
                params.put("passwd", password);
                params.put("param1", ipaddr);
                params.put("param2", deviceId);
                params.put("param3", "5");
                params.put("paramN", checkSum);
                //user version statically set for android
                params.put("version", "5");
                return params;
            }
        };

        int socketTimeout = 30000;//30 seconds
        // With zero retries, a reply slower than 30 seconds fails once into the error listener
        // instead of the POST being sent again, and the backoff multiplier then has no effect.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
        // The loader is shown after queueing; Volley delivers responses on the main thread, so no
        // callback can hide it before this line has run.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());

    }

	/**
	 * Detaching and reattaching this fragment in one transaction tears down and rebuilds its view,
	 * so onCreateView runs again and sends the request anew.
	 */
	@Override
	public void onClick(View view) {
		//reload this fragment
		if (view.getId() == R.id.btnRetry) {
			final android.support.v4.app.FragmentManager fm = getFragmentManager();
			final android.support.v4.app.FragmentTransaction ft = fm.beginTransaction().detach(this);
			ft.attach(this).commit();
		}
	}

    /**
     * Turns single taps on RecyclerView rows into onItemClick calls that carry the row's adapter
     * position, without consuming any touch.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public GestureDetector gestureDetector;
        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;

            // Because onSingleTapUp returns true, gestureDetector.onTouchEvent reports true only
            // on the up event that ends a single tap, so scrolls, flings and long presses never
            // fire a click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {

            // The row is looked up from the touch coordinates, which are in the RecyclerView's own
            // coordinate space.
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            // Returning false means the listener never intercepts, so the event still reaches the
            // row views and RecyclerView scrolling; the click is fired while merely observing.
            return false;
        }

        /**
         * RecyclerView calls this only after onInterceptTouchEvent returns true, which never
         * happens here, so it is left empty.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }

}
