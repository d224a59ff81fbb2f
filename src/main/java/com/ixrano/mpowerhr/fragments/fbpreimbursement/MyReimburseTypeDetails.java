/*
 * Shows one reimbursement category that arrives in the fragment arguments: it fills the header and
 * the totals, then POSTs the category code to the reimbursement API and lists the returned claims
 * in a RecyclerView. The Add button opens an entry fragment chosen by the category's template, and
 * tapping a listed claim opens MyReimburseDetails. Both of these screens get the category under
 * the same "reimburseCategory" key that this fragment reads. The Volley callbacks share fields
 * with the lifecycle methods: progressDialog, reimbursementItems and mAdapter. onDestroyView
 * closes the progress dialog if a response has not already hidden it.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomReimbursementListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.general.Fragment404;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.ReimburseCategory;
import com.ixrano.mpowerhr.objects.ReimbursementItem;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyReimburseTypeDetails extends Fragment implements
        View.OnClickListener {

    /**
     * reimbTitle, reimbCode, reimbTemplate and canApply are copied from the category in
     * onCreateView. reimbCode is posted as "code", reimbTemplate selects the add screen, and
     * canApply must be "Y" for the Add button to show.
     */
    public String reimbTitle;
    public String reimbTemplate = null;
    public String reimbCode;
    /**
     * Created in prepareReimbursementList and hidden by whichever Volley callback runs. It is held
     * as a field so onDestroyView can still reach it.
     */
    public ProgressDialog progressDialog = null;
    public ReimburseCategory reimburseCategory = null;
    /**
     * Replaced by the parsed "result" array on success. The item click listener indexes this list
     * by adapter position, so it must be the same list the adapter was built from.
     */
    public ArrayList<ReimbursementItem> reimbursementItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public CustomReimbursementListAdapter mAdapter;
    public TextView txtNoRecords = null;
    public String canApply = null;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        if (context instanceof Activity){
            Activity activity=(Activity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle("Reimbursement Details");
        View view = inflater.inflate(R.layout.fragment_reimburse_type_details, container, false);
        View btnAdd = view.findViewById(R.id.btnReimburseAdd);

        try {
            MySession session = new MySession(getActivity().getApplicationContext());
            TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);

            // Callers must put a ReimburseCategory under "reimburseCategory". Without it the
            // copied fields stay null and the header reads "Type: null".
            reimburseCategory = (ReimburseCategory) getArguments().getSerializable("reimburseCategory");

            if (reimburseCategory != null) {
                reimbTitle = reimburseCategory.getDescription();
                reimbCode = reimburseCategory.getCode();
                reimbTemplate = reimburseCategory.getTemplate();
                canApply = reimburseCategory.getCanApplyStatus();
            }

            txtHeader.setText("Type: " + reimbTitle);

            TextView txtEligibility = (TextView) view.findViewById(R.id.txtEligibility);
            TextView txtApplied = (TextView) view.findViewById(R.id.txtApplied);
            TextView txtApproved = (TextView) view.findViewById(R.id.txtApproved);
            TextView txtRejected = (TextView) view.findViewById(R.id.txtRejected);
            TextView txtPaid = (TextView) view.findViewById(R.id.txtPaid);
            TextView txtBalance = (TextView) view.findViewById(R.id.txtBalance);

            if (reimburseCategory != null) {
                txtEligibility.setText(reimburseCategory.getEligibility());
                txtApplied.setText(reimburseCategory.getApplied());
                txtApproved.setText(reimburseCategory.getApproved());
                txtRejected.setText(reimburseCategory.getRejected());
                txtPaid.setText(reimburseCategory.getPaid());
                txtBalance.setText(reimburseCategory.getBalance());
            }

            // Made visible only when the success handler throws, for example when the response has
            // no "result" array.
            txtNoRecords = (TextView) view.findViewById(R.id.txtNoRecords);

            // The list request is sent only when the network is available and the session reports
            // a logged-in user.
            final String loggedInUser = session.getLoggedInUser();
            Button btnRetryButton = (Button) view.findViewById(R.id.btnRetry);
            // The retry button is looked up with a null check, so layouts without it still work.
            if (btnRetryButton != null) {
                btnRetryButton.setOnClickListener(this);
            }

            // When offline, no request is queued. The "NO_INTERNET" key goes to
            // GeneralFunctions.showException instead.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
            } else {
                if (loggedInUser != null) {
                    prepareReimbursementList(view);
                }
            }

            // Calling equals on the literal is null-safe, so a category without a status hides the
            // button.
            if ("Y".equals(canApply)) {
                btnAdd.setVisibility(View.VISIBLE);
            } else {
                btnAdd.setVisibility(View.GONE);
            }

            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment reimbursementFragment = null;
                    final Bundle bundle = new Bundle();
                    // Maps the template code to an entry fragment, for example "FUEL" to
                    // MyReimburseFuelAdd. Any code not listed opens Fragment404.
                    switch (reimbTemplate) {
                        case "GEN":
                            reimbursementFragment = new MyReimburseGeneralAdd();
                            break;
                        case "LTA":
                            reimbursementFragment = new MyReimburseLtaAdd();
                            break;
                        case "FUEL":
                            reimbursementFragment = new MyReimburseFuelAdd();
                            break;
                        case "CHILD":
                            reimbursementFragment = new MyReimburseChildEdAdd();
                            break;
                        case "BOOK":
                            reimbursementFragment = new MyReimburseBookAdd();
                            break;
                        case "ATTIRE":
                            reimbursementFragment = new MyReimburseAttireAdd();
                            break;
                        case "DRIVER":
                            reimbursementFragment = new MyReimburseDriverSalaryAdd();
                            break;
                        case "PRODEV":
                            reimbursementFragment = new MyReimburseProfDevAdd();
                            break;
                        case "TELE":
                            reimbursementFragment = new MyReimburseTelephoneAdd();
                            break;
                        case "VMAIN":
                            reimbursementFragment = new MyReimburseMaintAdd();
                            break;
                        default:
                            reimbursementFragment = new Fragment404();
                            break;
                    }

                    bundle.putSerializable("reimburseCategory", reimburseCategory);

                    reimbursementFragment.setArguments(bundle);

                    FragmentManager manager = getFragmentManager();
                    FragmentTransaction ft = manager.beginTransaction();
                    FragmentManager manager2 = (getActivity().getSupportFragmentManager());
                    // replace plus addToBackStack lets Back return to this list from the entry
                    // screen.
                    ft.replace(R.id.container, reimbursementFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }

            });
        } catch (Exception exp) {

        }

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view is torn down, so a loader still showing when the
        // user leaves does not stay on screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btnRetry:
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Detaching and then attaching in one transaction rebuilds the view through
                // onCreateView. That rereads the arguments and sends the list request again.
                ft.detach(this).attach(this).commit();
                break;
        }
    }

    /**
     * Reads credentials from MySession, builds a POST for the latest claims of reimbCode, queues
     * it and shows the loader. The view is used for lookups and for showing errors inside the
     * callbacks.
     */
    private void prepareReimbursementList(final View view) {
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        final MySession session = new MySession(getActivity().getApplicationContext());
        final String username = session.getUserName();
        final String userId = session.getUniqueId();
        final String password = session.getPassword();
        final String passwordExpiryDate = session.getPasswordExpiryDate();
        final String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());
        // Hashes the decrypted unique id with SHA-2. The result is sent as "paramN".
        final String securityKey = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
        // A single Bundle is reused by every item tap. Each tap overwrites the same keys before
        // handing it to a new details fragment.
        final Bundle b = new Bundle();

        // The themed dialog is used only from API 21 (Lollipop) upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        StringRequest sr = new StringRequest(Request.Method.POST, "https://m.hrapp.example/index.php/api/reimbApp/get_reimb_latest_items", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The status is lower-cased so that mixed-case values still match the case
                    // labels.
                    String status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                    switch (status) {
                        case "success":

                            GeneralFunctions.hideLoader(progressDialog);
                            String responseStatus = GeneralFunctions.getResponseStatus(response);

                            // Even when authentication succeeds, a status listed in
                            // Config.EXCEPTTIONS is shown as an error and the list is not parsed.
                            if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                            } else {

                                JSONObject reimbLatestList = new JSONObject(response);
                                JSONArray appliedItems = reimbLatestList.getJSONArray("result");
                                reimbursementItems = ReimbursementItem.fromJson(appliedItems);

                                recyclerView = (RecyclerView) view.findViewById(R.id.reimbursement_recycler);
                                mAdapter = new CustomReimbursementListAdapter(reimbursementItems);

                                // Items do not change the RecyclerView's own size, so
                                // setHasFixedSize skips relayout of the parent when data changes.
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);

                                recyclerView.addOnItemTouchListener(new MyReimburseTypeDetails.RecyclerItemClickListener(getActivity(), new MyReimburseTypeDetails.RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // getChildAdapterPosition returns -1 for a child that is
                                        // not bound. A stale index past the list end is rejected
                                        // as well.
                                        if (position < 0 || position >= reimbursementItems.size()) {
                                            return;
                                        }

                                        ReimbursementItem item = reimbursementItems.get(position);
                                        item.getRegId();
                                        FragmentManager manager = (getActivity().getSupportFragmentManager());
                                        FragmentTransaction ft = manager.beginTransaction();

                                        Fragment fragment = new MyReimburseDetails();
                                        if (item != null) {
                                            b.putSerializable("reimbursementItem", item);
                                        }

                                        if (reimburseCategory != null) {
                                            b.putSerializable("reimburseCategory", reimburseCategory);
                                        }

                                        fragment.setArguments(b);
                                        ft.replace(R.id.container, fragment);
                                        ft.addToBackStack("reimb");
                                        ft.commit();
                                    }
                                }));
                            }
                            mAdapter.notifyDataSetChanged();
                            // ltMainContainer is revealed for both "success" and "failed". For
                            // "failed" it is shown without a list.
                            layout.setVisibility(View.VISIBLE);
                            break;
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            layout.setVisibility(View.VISIBLE);
                            break;
                        // "failed1" and "unauthorized" are both reported as an invalid user.
                        case "failed1":
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                    }

                } catch (Exception e) {
                    // Any exception while parsing or setting up the list shows the no-records text
                    // instead.
                    txtNoRecords.setVisibility(View.VISIBLE);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    String responseString = "";
                    GeneralFunctions.hideLoader(progressDialog);
                    // A null networkResponse means no HTTP reply arrived, for example a timeout.
                    // This is reported with the no_internet string.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 and checked in the same order as the
                    // success path: authentication first, then Config.EXCEPTTIONS.
                    responseString = new String(error.networkResponse.data,"utf-8");
                    if (GeneralFunctions.isAuthenticated(responseString).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }

                    String responseStatus = GeneralFunctions.getResponseStatus(responseString);

                    if (Config.EXCEPTTIONS.contains(responseStatus)) {
                        GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                    }
                } catch (Exception exp) {

                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body. The values come from finals
                // captured when the request was created, plus the current reimbCode.
                Map<String, String> MyData = new HashMap<String, String>();
                //setting post parameters
                MyData.put("userid", userId);
                MyData.put("username", username);
                MyData.put("passwd", password);
                MyData.put("expirydate", passwordExpiryDate);
                MyData.put("param1", ipAddress);
                MyData.put("param2", deviceId);
                MyData.put("param3", "5");
                MyData.put("paramN", securityKey);

                MyData.put("code", reimbCode);
                MyData.put("version", "5");
                return MyData;
            }
        };

        int socketTimeout = 30000;//30 seconds
        // A 30000 ms timeout with zero retries, so the POST is sent at most once per load.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sr);

        // The loader is shown after queuing. Volley delivers callbacks on the main thread, so they
        // cannot run before this line returns.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Turns single taps on RecyclerView rows into onItemClick(view, adapterPosition) calls. The
     * GestureDetector returns true only from onSingleTapUp, so scrolls and drags do not fire a
     * click.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public MyReimburseTypeDetails.RecyclerItemClickListener.OnItemClickListener mListener;
        public GestureDetector gestureDetector;
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);

        }

        public RecyclerItemClickListener(Context context, MyReimburseTypeDetails.RecyclerItemClickListener.OnItemClickListener listener) {
            mListener = listener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // The click is reported only when a row lies under the touch point, a listener is set
            // and the detector recognizes a completed single tap.
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            }
            // Returning false never claims the gesture, so the RecyclerView keeps handling
            // scrolling and onTouchEvent is not needed.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

}
