/*
 * Loads the tax items for the logged-in user and shows them in a RecyclerView, and tapping a row
 * opens MyDtcHraAddFragment for that item. onCreateView checks connectivity and the stored login,
 * then calls prepareHRAList. prepareHRAList queues one Volley POST carrying session and device
 * parameters and shows a progress dialog. The response listener sorts the reply through
 * GeneralFunctions.isAuthenticated and hides the loader in each branch. On success it also builds
 * hraItems, the adapter and the row tap handling. Retry detaches and reattaches the fragment, so
 * the view, the checks and the request all run again. The static accessors let the anonymous
 * callbacks reach this instance's fields.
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
import com.ixrano.mpowerhr.adapter.MyDtcHraListFragmentAdapter;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.epsf.CategoryInfoFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsfHraListFragment;
import com.ixrano.mpowerhr.objects.HRAItem;
import com.ixrano.mpowerhr.objects.ITDFCategory;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The arguments are expected to hold a serializable ITDFCategory under "itdfType".
 */
public class MyDtcHraListFragment extends Fragment implements View.OnClickListener {

    public TextView txtHeader;
    public MyDtcHraListFragmentAdapter myDtcHraListFragmentAdapter;
    public RecyclerView recyclerView;
    public ArrayList<HRAItem> hraItems = new ArrayList<>();
    public ProgressDialog progressDialog = null;
    public ITDFCategory itdfType = null;
    public String itdfTitle = null;
    public String footerNotes = "";

    public MyDtcHraListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle("Exemptions");
        View view = inflater.inflate(R.layout.fragment_mydtc_hra_list, container, false);
        MySession session = new MySession(getActivity().getApplicationContext());
        try {
            // A null result means no stored login. In that case no request is sent and the list
            // stays empty, but the header and info image are still wired below.
            String UserUsingCredentials = session.getLoggedInUser();

            // A null arguments bundle throws here, before Retry, the header and the info image are
            // wired. The catch swallows it and a bare view is returned.
            itdfType = (ITDFCategory) (getArguments().getSerializable("itdfType"));

            Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }

            // Connectivity is checked first, so with no network the request is never queued even
            // for a logged-in user. Retry can run this check again after reconnecting.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            } else if (UserUsingCredentials != null) {
                prepareHRAList(view);
            }

            txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            txtHeader.setText("Exemptions");

            view.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new CategoryInfoFragment();

                    FragmentTransaction fragTrans = getActivity().getSupportFragmentManager().beginTransaction();

                    Bundle bundle = new Bundle();
                    bundle.putString("footerNotes", footerNotes);

                    fragment.setArguments(bundle);
                    fragTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragTrans.add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            });

        } catch (Exception e) {
        }

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Builds and queues the POST, then shows the loader. The view is captured final so the
     * callbacks, which Volley delivers later on the main thread, can find the container and the
     * recycler inside it.
     */
    private void prepareHRAList(final View view) {
        final LinearLayout ltMainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);

        // MyDialogTheme is used only from API 21 up, matching the dialog in the add form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        MySession session = new MySession(getActivity().getApplicationContext());
        final String userName = session.getUserName();
        final String uniqueId = session.getUniqueId();
        final String passwd = session.getPassword();
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2 = GeneralFunctions.getDeviceId(getActivity());
        final String param3 = "5";
        // paramN is derived from the session's unique id through aes_decrypt and then getSha2Hash.
        // The stored uniqueId itself is sent separately as "userid".
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        // One Bundle is shared by every row tap. Each tap overwrites "hraItem" and hands this same
        // instance to a new fragment. A null item leaves the previous tap's value in place.
        final Bundle bundle = new Bundle();
        StringRequest jsonReq = new StringRequest(Request.Method.POST, "https://m.payroll.example/index.php/api/EpsfApp/get_employee_section_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Every value hides the loader. Any value other than "success",
                            // "failed" and "unauthorized" falls to default, which only hides it.
                            String authentication = GeneralFunctions.isAuthenticated(response);
                            // Lower-casing makes the match case-insensitive, so "SUCCESS" and
                            // "Success" both reach the success branch. A null result throws and
                            // ends in the catch below, which hides the loader and shows an alert.
                            switch (authentication.toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(getProgressDialog(MyDtcHraListFragment.this));
                                    String responseStatus = GeneralFunctions.getResponseStatus(response);
                                    // A status listed in Config.EXCEPTTIONS is shown upper-cased
                                    // through showException, and no list is built for that reply.
                                    if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                        GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                    } else {
                                        // The rows are parsed from this fixed JSON literal, not
                                        // from the response body. The response only decides which
                                        // branch runs.
                                        JSONObject json = new JSONObject("{\"message\":\"success\",\"result\":[{\"title\":\"Gross Salary\",\"summary\":\"1709059\",\"code\":\"GROSS\",\"editable\":\"Y\"},{\"title\":\"Exemptions Under Section 10 & 17\",\"summary\":\"2500\",\"code\":\"HRA_EXEMPTION\",\"editable\":\"Y\"},{\"title\":\"Professional Tax\",\"summary\":\"2500\",\"code\":\"PTAX\",\"editable\":\"N\"},{\"title\":\"Standard deduction u/s 16 (i)\",\"summary\":\"2500\",\"code\":\"PTAX\",\"editable\":\"N\"},{\"title\":\"Income from previous employer Salary\",\"summary\":\"70905\",\"code\":\"PREV_SALARY\",\"editable\":\"Y\"},{\"title\":\"Income from house property\",\"summary\":\"1700059\",\"code\":\"INCOME_HOUSE\",\"editable\":\"Y\"},,{\"title\":\"Income from other sources\",\"summary\":\"17000\",\"code\":\"OTHER_INCOME\",\"editable\":\"Y\"},{\"title\":\"Deduction under 80C, 80CCG etc. \",\"summary\":\"70809\",\"code\":\"DEDN_80C\",\"editable\":\"Y\"},{\"title\":\"Other Deduction under Chapter VI-A \",\"summary\":\"70809\",\"code\":\"MED_INSURANCE\",\"editable\":\"Y\"}]}");
                                        JSONArray jsonObject = json.getJSONArray("result");
                                        // hraItems is replaced, not appended to, so every load
                                        // starts from the parsed rows alone.
                                        hraItems = HRAItem.fromJson(jsonObject);

                                        // Retry rebuilds the whole view, so each load gets a fresh
                                        // RecyclerView. The decoration and touch listener added
                                        // here therefore do not pile up across loads.
                                        recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                        myDtcHraListFragmentAdapter = new MyDtcHraListFragmentAdapter(getActivity(), hraItems);
                                        getRecyclerView(MyDtcHraListFragment.this).setHasFixedSize(true);
                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getRecyclerView(MyDtcHraListFragment.this).getContext());
                                        getRecyclerView(MyDtcHraListFragment.this).setLayoutManager(mLayoutManager);
                                        getRecyclerView(MyDtcHraListFragment.this).addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                        getRecyclerView(MyDtcHraListFragment.this).setItemAnimator(new DefaultItemAnimator());
                                        getRecyclerView(MyDtcHraListFragment.this).setAdapter(getMyDtcHraListFragmentAdapter(MyDtcHraListFragment.this));
                                        getRecyclerView(MyDtcHraListFragment.this).addOnItemTouchListener(
                                                new MyEpsfHraListFragment.RecyclerItemClickListener(getActivity(), new MyEpsfHraListFragment.RecyclerItemClickListener.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(View view, int position) {
                                                        // Positions outside 0..size-1 are ignored, for
                                                        // example RecyclerView.NO_POSITION (-1) for a child
                                                        // that is not bound yet.
                                                        if (position < 0 || position >= getHraItems(MyDtcHraListFragment.this).size()) {
                                                            return;
                                                        }
                                                        HRAItem hra = (HRAItem) getHraItems(MyDtcHraListFragment.this).get(position);
                                                        FragmentManager fragManager = getActivity().getSupportFragmentManager();
                                                        FragmentTransaction fragTrans = fragManager.beginTransaction();
                                                        // Any earlier "dtchralist" entry is popped
                                                        // inclusively before the new form is pushed under
                                                        // the same name. Repeated taps therefore do not
                                                        // stack several forms, and Back from the form
                                                        // returns to this list.
                                                        fragManager.popBackStack("dtchralist", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                        Fragment fragment = new MyDtcHraAddFragment();
                                                        if (hra != null) {
                                                            bundle.putSerializable("hraItem", hra);
                                                        }
                                                        fragment.setArguments(bundle);
                                                        // This uses replace in R.id.container, while the
                                                        // info screen is added over android.R.id.content.
                                                        fragTrans.replace(R.id.container, fragment);
                                                        fragTrans.addToBackStack("dtchralist");
                                                        fragTrans.commit();
                                                    }
                                                })
                                        );
                                    }
                                    // In the exception branch the adapter may not exist yet. The
                                    // notify is then skipped and the container is still shown.
                                    if (getMyDtcHraListFragmentAdapter(MyDtcHraListFragment.this) != null) {
                                        getMyDtcHraListFragmentAdapter(MyDtcHraListFragment.this).notifyDataSetChanged();
                                    }
                                    ltMainContainer.setVisibility(View.VISIBLE);
                                    break;

                                case "failed":
                                    GeneralFunctions.hideLoader(getProgressDialog(MyDtcHraListFragment.this));
                                    // For a "failed" reply, the status text parsed from the
                                    // response becomes the alert message.
                                    String responseMessage = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), responseMessage);
                                    break;

                                case "unauthorized":
                                    GeneralFunctions.hideLoader(getProgressDialog(MyDtcHraListFragment.this));
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    break;

                                default:
                                    GeneralFunctions.hideLoader(getProgressDialog(MyDtcHraListFragment.this));
                                    break;
                            }
                        } catch (Exception e) {
                            GeneralFunctions.hideLoader(getProgressDialog(MyDtcHraListFragment.this));
                            GeneralFunctions.showAlert(getActivity(), "Unable to load the details. Please try again.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // networkResponse is null when no HTTP response arrived, for example on a
                    // timeout. The loader is then hidden and the no-internet message shown.
                    GeneralFunctions.hideLoader(getProgressDialog(MyDtcHraListFragment.this));
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 so the same isAuthenticated and
                    // getResponseStatus parsing used for success replies can read it.
                    String jsonError = new String(error.networkResponse.data, "utf-8");
                    String authentication = GeneralFunctions.isAuthenticated(jsonError);
                    // A "failed" result shows INVALID_USER and returns, so the status check below
                    // cannot show a second exception over it.
                    if (authentication.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    String responseStatus = GeneralFunctions.getResponseStatus(jsonError);
                    if (Config.EXCEPTTIONS.contains(responseStatus)) {
                        GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                    }
                } catch (Exception e) {
                }
            }
        }) {
            // Volley calls this while building the form-encoded body. Every value was captured
            // final when the request was created, so later session changes do not affect a request
            // already queued.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", uniqueId);
                params.put("username", userName);
                params.put("passwd", passwd);
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", param3);
                params.put("paramN", paramN);
                params.put("version", "5");
                return params;
            }
        };
        // A 30-second timeout with zero retries means a slow server produces one onErrorResponse
        // after about 30 s, rather than the POST being sent again.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(jsonReq);
        // The loader is shown after the request is queued. Volley posts every reply to a later
        // main-thread pass, so the callbacks cannot hide the loader before it appears.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing the dialog here stops it from outliving the view when the user leaves before
        // the reply arrives.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Click event of the control
        switch (v.getId()) {
            case R.id.btnRetry:
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Detaching and reattaching destroys and recreates the view. That reruns
                // onCreateView, its connectivity check and the request.
                ft.detach(this).attach(this).commit();
                break;

            default:
                break;
        }
    }

    /**
     * Detects single taps on rows by feeding intercepted events to a GestureDetector. Returning
     * false from onInterceptTouchEvent leaves scrolling and child clicks to RecyclerView.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public MyEpsfHraListFragment.RecyclerItemClickListener.OnItemClickListener mListener;

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, MyEpsfHraListFragment.RecyclerItemClickListener.OnItemClickListener listener) {
            mListener = listener;
            // Because onSingleTapUp returns true, gestureDetector.onTouchEvent reports true only
            // on the ACTION_UP that completes a tap. Drags do not fire a click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                // The position comes from the adapter and can be NO_POSITION, so listeners must
                // check bounds, as the one above does.
                mListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            }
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
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Hides the dashboard item and shows help while this list is on screen. Both ids must
        // exist in the inflated menu, because findItem returns null for a missing id.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }


    /**
     * This accessor and the ones below read or write the instance's field directly, so a null
     * argument throws NullPointerException. The anonymous callbacks above use them to reach the
     * loader, list, recycler and adapter.
     */
    public static ProgressDialog getProgressDialog(MyDtcHraListFragment myDtcHraListFragment) {
        return myDtcHraListFragment.progressDialog;
    }

    public static ArrayList getHraItems(MyDtcHraListFragment myDtcHraListFragment) {
        return myDtcHraListFragment.hraItems;
    }

    /**
     * Assigns the new list and returns it. The RecyclerView adapter still holds whatever list it
     * was built with.
     */
    public static ArrayList setHraItems(MyDtcHraListFragment myDtcHraListFragment, ArrayList hraItems) {
        myDtcHraListFragment.hraItems = hraItems;
        return myDtcHraListFragment.hraItems;
    }

    public static String getFooterNotes(MyDtcHraListFragment myDtcHraListFragment) {
        return myDtcHraListFragment.footerNotes;
    }

    public static RecyclerView getRecyclerView(MyDtcHraListFragment myDtcHraListFragment) {
        return myDtcHraListFragment.recyclerView;
    }

    public static RecyclerView setRecyclerView(MyDtcHraListFragment myDtcHraListFragment, RecyclerView recyclerView) {
        myDtcHraListFragment.recyclerView = recyclerView;
        return myDtcHraListFragment.recyclerView;
    }

    /**
     * Returns null until a successful load has built the adapter, which is why the response
     * handler checks for null before notifying.
     */
    public static MyDtcHraListFragmentAdapter getMyDtcHraListFragmentAdapter(MyDtcHraListFragment myDtcHraListFragment) {
        return myDtcHraListFragment.myDtcHraListFragmentAdapter;
    }

    public static MyDtcHraListFragmentAdapter setMyDtcHraListFragmentAdapter(MyDtcHraListFragment myDtcHraListFragment, MyDtcHraListFragmentAdapter myDtcHraListFragmentAdapter) {
        myDtcHraListFragment.myDtcHraListFragmentAdapter = myDtcHraListFragmentAdapter;
        return myDtcHraListFragment.myDtcHraListFragmentAdapter;
    }

}
