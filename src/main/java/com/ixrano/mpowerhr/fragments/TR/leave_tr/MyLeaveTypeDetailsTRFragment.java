/*
 * Shows one leave type's balance figures, fetches that type's leave history from a server and
 * lists it, and lets the user open a history entry or go on to apply for leave. onCreateView reads
 * a LeaveTypeBalance and a relationship list from the fragment arguments and fills the summary
 * texts. It also stores the count, codes, apply status and negative limit in fields. When the
 * network is up and a user is logged in, it calls prepareUpcomingLeaveList, which posts session
 * values and the leave code with Volley and builds the RecyclerView from a successful reply. The
 * add button and list taps replace the container and push onto the back stack, and the retry
 * button reruns the whole flow by detaching and reattaching the fragment.
 */
package com.ixrano.mpowerhr.fragments.TR.leave_tr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.leave.MyLeaveTypeDetailsFragment;
import com.ixrano.mpowerhr.objects.LeaveApplication;
import com.ixrano.mpowerhr.objects.LeaveHistory;
import com.ixrano.mpowerhr.objects.LeaveTypeBalance;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the balance and leave history of a leave type
 */
public class MyLeaveTypeDetailsTRFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned only in the success branch of the history request, so it stays null until a good
     * reply arrives.
     */
    private RecyclerView recyclerView;
    private CustomLeaveListTRAdapter mAdapter;
    /**
     * Replaced wholesale by the parsed reply; the item click handler reads it to turn an adapter
     * position into an entry.
     */
    private ArrayList<LeaveHistory> leaveHistories = new ArrayList<>();
    /**
     * leaveTypeCount is parsed from the balance string, and negativeLimit is how far below zero
     * the balance may go; the add button opens the form only when their sum is above zero.
     */
    private double leaveTypeCount = 0, negativeLimit;
    /**
     * strLeaveCode is sent as the request filter, strLeaveType and strLeaveTypeId are copied into
     * the new LeaveApplication, and canApplyStatus must equal "Y" to apply.
     */
    private String strLeaveType = null, strLeaveCode = null, strLeaveTypeId = null, canApplyStatus;
    /**
     * Taken from the arguments and handed unchanged to the apply form.
     */
    private ArrayList<GeneralDropdownLeaveTR> relationShipArrayList = new ArrayList<>();


    /**
     * Created anew for each history request, hidden by the request callbacks and dismissed in
     * onDestroyView if still showing.
     */
    ProgressDialog progressDialog = null;

    public MyLeaveTypeDetailsTRFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.strLeave));
        final View view = inflater.inflate(R.layout.fragment_my_leave_type_details_t_r, container, false);
        final View btnLeaveAdd = view.findViewById(R.id.btnLeaveAdd);
        try {
            TextView txtStart = (TextView) view.findViewById(R.id.txtStart);
            TextView txtAccrued = (TextView) view.findViewById(R.id.txtAccrued);
            TextView txtAvailed = (TextView) view.findViewById(R.id.txtAvailed);
            TextView txtAdjusted = (TextView) view.findViewById(R.id.txtAdjusted);
            TextView txtBalance = (TextView) view.findViewById(R.id.txtBalance);
            TextView txtLeaveType = (TextView) view.findViewById(R.id.txtLeaveType);

            MySession session = new MySession(getActivity().getApplicationContext());
            //Retrieve Leave Balance
            Bundle bundle = this.getArguments();
            // If the arguments or this entry are missing, the exception is caught at the end of
            // the try block, and the view is still returned with the fields at their defaults and
            // no button listener set.
            final LeaveTypeBalance leaveTypeBalance = (LeaveTypeBalance) bundle.getSerializable("leaveType");
            relationShipArrayList = (ArrayList<GeneralDropdownLeaveTR>) bundle.getSerializable("RelationShipList");

            txtLeaveType.setText("Type: " + leaveTypeBalance.getLeaveType());
            // Only the ".00" text is removed, so "5.00" shows as "5" while "2.50" stays "2.50".
            txtStart.setText(leaveTypeBalance.getOb().replace(".00", ""));
            txtAccrued.setText(leaveTypeBalance.getAccrued().replace(".00", ""));
            txtAvailed.setText(leaveTypeBalance.getAvailed().replace(".00", ""));
            txtAdjusted.setText(leaveTypeBalance.getAdjusted().replace(".00", ""));
            txtBalance.setText(leaveTypeBalance.getCount().replace(".00", ""));

            // Parses the untrimmed count string; a non-numeric value throws and skips the setup
            // that follows.
            leaveTypeCount = Double.parseDouble(leaveTypeBalance.getCount());
            strLeaveType = leaveTypeBalance.getLeaveType();
            strLeaveCode = leaveTypeBalance.getType();
            strLeaveTypeId = leaveTypeBalance.getLeaveTypeId();
            canApplyStatus = leaveTypeBalance.getCanApplyStatus();
            negativeLimit = leaveTypeBalance.getNegativeBalance();

            String loggedInUser = session.getLoggedInUser();
            //Retry the network call
            Button button = (Button) view.findViewById(R.id.btnRetry);
            // The retry button is wired only when the inflated layout contains it.
            if (button != null)
                button.setOnClickListener(this);

            //Check for Internet
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getResources().getString(R.string.no_internet), getActivity());
            } else if (loggedInUser != null) {
                // With no network only the message is shown, and with no logged-in user nothing is
                // fetched; in both cases the list stays hidden.
                prepareUpcomingLeaveList(view);
            }
            btnLeaveAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, a count of 0 with a limit of 2 gives 2 and opens the form,
                    // while a count of -2 with a limit of 2 gives 0 and, with status "Y", shows
                    // the no-balance dialog.
                    if (leaveTypeCount + negativeLimit > 0 && canApplyStatus.equals("Y")) {
                        Bundle bundle = new Bundle();

                        LeaveApplication leaveApplication = new LeaveApplication();

                        leaveApplication.setLeaveTypeCode(strLeaveType);
                        leaveApplication.setLeaveTypeId(strLeaveTypeId);

                        Fragment newFragment = new MyLeaveTRApplyLeave();
                        Log.e("relationArrayLisDetails", relationShipArrayList.size() + "");
                        //Pass the leave application to the leave apply form
                        bundle.putSerializable("leaveApplication", leaveApplication);
                        bundle.putSerializable("RelationShipList", relationShipArrayList);
                        // The full balance object travels with the application so the form
                        // receives the same type data shown here.
                        bundle.putSerializable("LeaveType", leaveTypeBalance);
                        newFragment.setArguments(bundle);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, newFragment);
                        // Adding to the back stack lets Back return to this screen, which then
                        // rebuilds its view and fetches the history again.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else {
                        // Ineligibility is checked first, so a "no balance" message appears only
                        // when the status is "Y" and the sum is zero or below.
                        if (!canApplyStatus.equals("Y")) {
                            AlertDialog.Builder build;
                            // The styled dialog theme is used on Lollipop and newer; older
                            // versions get the default builder.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                build = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                            } else
                                build = new AlertDialog.Builder(getActivity());
                            build.setIcon(android.R.drawable.ic_delete);
                            build.setTitle("Apply leave");
                            build.setMessage("You are not eligible for applying leave with the selected leave type.");
                            // Not cancelable, so only the OK button, which does nothing else,
                            // closes the dialog.
                            build.setCancelable(false);
                            build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            build.create().show();
                        } else {
                            AlertDialog.Builder build;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                build = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                            } else
                                build = new AlertDialog.Builder(getActivity());
                            build.setIcon(android.R.drawable.ic_delete);
                            build.setTitle("Apply leave");
                            build.setMessage("There is no leave balance.");
                            build.setCancelable(false);
                            build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            build.create().show();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }

        // Forces the root view to fill its parent regardless of the container's layout params.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismisses a loader still showing when the view goes away, so the dialog does not outlive
        // the screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Retry Button on error scenario
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnRetry) {
            // Detaching and reattaching destroys and recreates the view, so onCreateView runs
            // again and repeats the network check and request.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(this).attach(this).commit();
        }
    }


    /**
     * Detects single taps on recycler view items
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        /**
         * Typed to the listener interface of MyLeaveTypeDetailsFragment's click listener, not the
         * nested interface declared just below.
         */
        private MyLeaveTypeDetailsFragment.RecyclerItemClickListener.OnItemClickListener mListener;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final MyLeaveTypeDetailsFragment.RecyclerItemClickListener.OnItemClickListener listener) {
            this.mListener = listener;
            // The detector reports true only on a single tap up, so drags and flings never count
            // as item clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {

            // Finds the row under the touch point; a touch between rows yields null and fires
            // nothing.
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false leaves the event with the RecyclerView, so scrolling and child views
            // keep working.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }


    /**
     * Show Recent Leaves
     * Populates the leave objects with leave information
     */
    private void prepareUpcomingLeaveList(final View view) {
        try {
            // The history section is made visible only from the success branch of the response.
            LinearLayout leaveLayout = (LinearLayout) view.findViewById(R.id.leaveTypeRecyclerView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A new dialog per call, assigned to the field so the callbacks and onDestroyView
                // act on this instance.
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else
                progressDialog = new ProgressDialog(getActivity());
            MySession session = new MySession(getActivity().getApplicationContext());
            final String userName = session.getUserName();
            final String uniqueId = session.getUniqueId();
            final String password = session.getPassword();
            final String expDate = session.getPasswordExpiryDate();
            final String filter = strLeaveCode;
            final String ip = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceId = GeneralFunctions.getDeviceId(getActivity());
            // The token sent with the request is the SHA-2 hash of the decrypted session unique
            // id.
            final String token = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

            // All request values are read once here and captured as finals, so getParams sends
            // what the session held when the request was built.
            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    "https://m.leave-portal.example/index.php/api/LeaveController/my_leave_history",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONArray leaves = null;
                                // The reply's authentication result picks the branch below; a null
                                // result throws on toLowerCase and is caught, leaving the loader
                                // up.
                                String isAuthenticated = GeneralFunctions.isAuthenticated(response);

                                // One bundle per reply, shared by every later tap on the list, so
                                // each tap overwrites its "leaveHistory" entry.
                                Bundle bundle = new Bundle();
                                // Matching is case-insensitive. A "failed" result or any other
                                // value only hides the loader.
                                switch (isAuthenticated.toLowerCase()) {
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String exceptionCode = GeneralFunctions.getResponseStatus(response);
                                        // The list is built only when the reply status is not one
                                        // of the codes in Config.EXCEPTTIONS; otherwise the
                                        // section is shown without a list.
                                        if (!Config.EXCEPTTIONS.contains(exceptionCode)) {
                                            JSONObject obj = new JSONObject(response);
                                            leaves = obj.getJSONArray("result");

                                            // The whole "result" array is parsed; a reply without
                                            // it throws and is caught before the section is shown.
                                            leaveHistories = LeaveHistory.fromJson(leaves);

                                            //Populate the view
                                            recyclerView = (RecyclerView) view.findViewById(R.id.leave_type_recycler);

                                            mAdapter = new CustomLeaveListTRAdapter(leaveHistories);
                                            recyclerView.setHasFixedSize(true);
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
                                            recyclerView.setLayoutManager(layoutManager);
                                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            recyclerView.setAdapter(mAdapter);
                                            // Uses MyLeaveTypeDetailsFragment's click listener
                                            // class, not the nested class in this fragment.
                                            recyclerView.addOnItemTouchListener(new MyLeaveTypeDetailsFragment.RecyclerItemClickListener(getActivity(), new MyLeaveTypeDetailsFragment.RecyclerItemClickListener.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view, int position) {
                                                    // getChildAdapterPosition returns -1 (NO_POSITION)
                                                    // for a row being removed, and the list may have
                                                    // been replaced, so positions outside the list are
                                                    // ignored.
                                                    if (position < 0 || position >= leaveHistories.size()) {
                                                        return;
                                                    }
                                                    LeaveHistory leaveHistory1 = leaveHistories.get(position);
                                                    Fragment newFragment = new MyLeaveTRLeaveDetails();
                                                    if (leaveHistory1 != null)
                                                        bundle.putSerializable("leaveHistory", leaveHistory1);
                                                    newFragment.setArguments(bundle);
                                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                                    transaction.replace(R.id.container, newFragment);
                                                    transaction.addToBackStack(null);
                                                    transaction.commit();
                                                }
                                            }));

                                            // The adapter was just attached with the full list, so
                                            // this refresh redraws the same data.
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        // Reached for every successful reply, including one whose
                                        // status matched an exception code.
                                        leaveLayout.setVisibility(View.VISIBLE);
                                        break;
                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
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
                                // The loader is hidden before the body is read, so it still closes
                                // when there is no HTTP response. On a timeout or lost connection
                                // networkResponse is null, and the no-internet message is shown.
                                GeneralFunctions.hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String responseBody = null;
                                // The error body is decoded as UTF-8 before its authentication
                                // result and status are read.
                                responseBody = new String(error.networkResponse.data, "utf-8");
                                String isAuthenticated = GeneralFunctions.isAuthenticated(responseBody);
                                // Here a "failed" result shows INVALID_USER, whereas the success
                                // listener only hides the loader for "failed".
                                if (isAuthenticated.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }
                                String resposeStatus = GeneralFunctions.getResponseStatus(responseBody);
                                // Only statuses listed in Config.EXCEPTTIONS are shown,
                                // upper-cased; any other error status closes the loader silently.
                                if (Config.EXCEPTTIONS.contains(resposeStatus)) {
                                    String exceptionCode = resposeStatus.toUpperCase();
                                    GeneralFunctions.showException(view, exceptionCode, getActivity());
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Sent as POST form fields, with the leave type code as the filter so the
                    // server returns history for this type only.
                    params.put("userid", uniqueId);
                    params.put("username", userName);
                    params.put("passwd", password);
                    params.put("expirydate", expDate);
                    params.put("filter", filter);
                    params.put("param1", ip);
                    params.put("param2", deviceId);
                    params.put("param3", "5");
                    params.put("paramN", token);
                    params.put("version", "5");
                    return params;
                }
            };

            // A 30000 ms timeout with 0 retries means a single attempt; a timeout reaches the
            // error listener with no network response.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
            // The loader is shown after queueing; Volley delivers callbacks on the main thread, so
            // they run only after this method returns and the loader is already up.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }
}
