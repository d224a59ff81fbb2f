/*
 * Shows the signed-in user's on-duty request history. onCreateView inflates the dashboard, fills
 * the header texts, wires the add button and then calls prepareOndutyLogList, which posts session
 * and device values with Volley and fills a RecyclerView from the reply. A successful reply's
 * "result" array becomes ondutyArray, which backs the list rows, and its "caption" array becomes
 * ondutyCaptionsArray, whose first entry the add button passes to MyOndutyAddFragment. Tapping a
 * row opens MyOndutyDetails with that row's Onduty in its arguments. The progress dialog is
 * created per request, shown once the request is queued, hidden on every callback path and
 * dismissed in onDestroyView if still showing.
 */
package com.ixrano.mpowerhr.fragments.leave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixrano.mpowerhr.adapter.CustomOndutyLogAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Onduty;
import com.ixrano.mpowerhr.objects.OndutyCaption;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are public and shared between the request callbacks and the click listeners. Both lists
 * start empty, so the add button and row taps still behave before any reply has arrived.
 */
public class MyOndutyDashboard  extends Fragment{
    public Activity activity;
    public Context context;
    public Context mContext;
    public FragmentActivity myContext;
    /**
     * Null until prepareOndutyLogList runs, and replaced by a new dialog on each call, so
     * onDestroyView only ever dismisses the latest one.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Replaced, not appended to, by each successful reply; row taps index into it by adapter
     * position.
     */
    public ArrayList<Onduty> ondutyArray = new ArrayList<>();
    /**
     * Filled from the caption array of a successful reply, and also from an error body whose
     * status is listed in Config.EXCEPTTIONS; the add button only reads element 0.
     */
    public ArrayList<OndutyCaption> ondutyCaptionsArray = new ArrayList<>();
    public RecyclerView recyclerView;
    public CustomOndutyLogAdapter mAdapter;

    public MyOndutyDashboard() {
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view when the fragment is removed
        // while the request is still pending.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is stored; activity, context and mContext then all refer to the
        // same host, and stay null otherwise.
        if (context instanceof Activity) {
            activity = (Activity) context;
            this.mContext = context;
            this.context = context;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onduty_dashboard, container, false);
        getActivity().setTitle("My On Duty request");
        // Any exception while binding the header or starting the request is caught below and
        // ignored, and the view is still returned.
        try {
            TextView txtLeaveBalanceOfCurrentLeaveYear = (TextView) view.findViewById(R.id.txtLeaveBalance);
            TextView txtCurrentDateTime = (TextView) view.findViewById(R.id.txtCurrentDateTime);
            txtLeaveBalanceOfCurrentLeaveYear.setText("On Duty history");
            // Reformats the current time from 24-hour yyyy-MM-dd HH:mm:ss to a 12-hour form with
            // AM/PM, so for example 14:05 is shown as 02:05 PM.
            txtCurrentDateTime.setText("Today: " + GeneralFunctions.getDateString("yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy hh:mm aa", GeneralFunctions.getCurrentDateTime()));
            // Created once per view and reused on every tap, so a caption put there by an earlier
            // tap stays in the bundle.
            final Bundle captionBundle = new Bundle();
            View addButton = view.findViewById(R.id.btnAdd);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment newFragment = null;
                    OndutyCaption ondutyCaption = null;
                    try {
                        // An empty caption list, which is the state before any reply, throws here
                        // and leaves ondutyCaption null, so the add screen opens without a
                        // caption.
                        ondutyCaption = ondutyCaptionsArray.get(0);
                    }catch (IndexOutOfBoundsException ex){
                    }
                    if(ondutyCaption!=null) {
                        captionBundle.putSerializable("ondutyCaption", ondutyCaption);
                    }
                    newFragment = new MyOndutyAddFragment();
                    newFragment.setArguments(captionBundle);
                    // Swaps the container's content for the add form and pushes the change on the
                    // back stack, so the back button returns to this dashboard.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // Replace whatever is in the fragment_container view with this fragment
                    transaction.replace(R.id.container, newFragment);
                    // Apply changes
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
            // Starts the list request. The list container is only made visible by a successful
            // reply, not here.
            prepareOndutyLogList(view);
        } catch (Exception ex) {
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Builds and queues one POST request from the stored session and device values, then shows the
     * loader. Volley runs the callbacks later on the main thread, and they write into this
     * fragment's fields. view must be the inflated root, because the callbacks look up the
     * recycler and container through it.
     */
    private void prepareOndutyLogList(final View view) {
        final LinearLayout ltMainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        ArrayList<Onduty> taskDetails = new ArrayList<>();
        ArrayList<OndutyCaption> taskCaptionDetails = new ArrayList<>();
        // One Bundle is shared by every row tap; each tap overwrites its "onduty" entry before it
        // is handed to the new details fragment.
        final Bundle bundle = new Bundle();
        // The themed dialog constructor is used from Lollipop on; older versions get the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            MySession session = new MySession(getActivity().getApplicationContext());

            // The form values are read into final locals here because getParams runs later, inside
            // the anonymous request, and can only read captured final variables.
            final String username = session.getUserName();
            final String userId = session.getUniqueId();
            final String password = session.getPassword();
            final String xpwd = session.getPasswordExpiryDate();
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());

            //Get Decrypted user Id
            String decryptedUserId = GeneralFunctions.aes_decrypt(session.getUniqueId());
            //Hash of the decrypted unique id
            final String hash = GeneralFunctions.getSha2Hash(decryptedUserId);
            StringRequest jsonObjectApiRequest = new StringRequest(
                    Request.Method.POST,
                    "https://m.portal.example/index.php/api/OndutygeneralApp/on_duty_details_list",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // isAuthenticated reduces the body to a keyword that picks the
                                // branch below. The body is also parsed as JSON before the switch,
                                // so a reply that is not JSON goes straight to the catch, which
                                // only hides the loader.
                                String serverResponse = GeneralFunctions.isAuthenticated(response);
                                JSONObject jsonObject;
                                jsonObject = new JSONObject(response);
                                //Check the result from json Auth.
                                switch (serverResponse.toLowerCase()) {
                                    case "success": {
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // A status listed in Config.EXCEPTTIONS marks a
                                        // server-side error. Neither list is refreshed then, and
                                        // the recycler is left as it was, but the container is
                                        // still shown.
                                        String requestServerStatus = GeneralFunctions.getResponseStatus(response);
                                        //Check if any error code returned from the webservice
                                        if (!Config.EXCEPTTIONS.contains(requestServerStatus)) {
                                            // getJSONArray throws if either key is absent, which
                                            // ends in the catch and leaves the lists and views
                                            // untouched.
                                            JSONArray resultArr = jsonObject.getJSONArray("result");
                                            JSONArray captionArr = jsonObject.getJSONArray("caption");

                                            ondutyArray = Onduty.fromJson(resultArr);
                                            ondutyCaptionsArray = OndutyCaption.fromJson(captionArr);

                                            // A count equal to NORECORDS keeps the recycler
                                            // hidden. A null count is turned into an empty string
                                            // so that the equals check below cannot throw.
                                            String recordCount = GeneralFunctions.getRecordCount(resultArr);

                                            if (recordCount == null) {
                                                recordCount = "";
                                            }
                                            recyclerView = (RecyclerView) view.findViewById(R.id.attendance_recycler);
                                            //Set Adapter with data
                                            //Set View Visibility
                                            recyclerView.setVisibility(View.GONE);

                                            if (!recordCount.equals("NORECORDS")) {
                                                recyclerView.setVisibility(View.VISIBLE);
                                                mAdapter = new CustomOndutyLogAdapter(ondutyArray);

                                                // A fixed size tells the recycler that changes to
                                                // the adapter content don't change its own size, so
                                                // it can skip relayout of the parent.
                                                recyclerView.setHasFixedSize(true);
                                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                                recyclerView.setLayoutManager(mLayoutManager);
                                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                                // The tap listener used here is MyTaskFragment's
                                                // nested class, not the one declared in this file.
                                                recyclerView.addOnItemTouchListener(new MyTaskFragment.RecyclerItemClickListener(getActivity(), new MyTaskFragment.RecyclerItemClickListener.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(View view, int position) {
                                                        // Guards against NO_POSITION (-1), which
                                                        // getChildAdapterPosition returns for a child not
                                                        // bound to an item, and against positions past the
                                                        // end of a list replaced by a newer reply.
                                                        if (position < 0 || position >= ondutyArray.size()) {
                                                            return;
                                                        }
                                                        Onduty ondutyTask = ondutyArray.get(position);
                                                        Fragment newFragment = new MyOndutyDetails();
                                                        if(ondutyTask!=null){
                                                            bundle.putSerializable("onduty", ondutyTask);
                                                        }
                                                        newFragment.setArguments(bundle);

                                                        // Opens the details screen under the named
                                                        // back-stack entry "onduty_details", so the back
                                                        // button returns to this list.
                                                        FragmentTransaction transaction =  getFragmentManager().beginTransaction();
                                                        // Replace whatever is in the fragment_container view with this fragment
                                                        transaction.replace(R.id.container, newFragment);
                                                        // Apply changes
                                                        transaction.addToBackStack("onduty_details");
                                                        transaction.commit();
                                                    }
                                                }));
                                                recyclerView.setAdapter(mAdapter);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        // Shown for every success keyword, including replies with
                                        // an exception status or no records.
                                        ltMainContainer.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    // Authentication failure handling
                                    case "failed":
                                    // Both keywords mean the credentials were rejected;
                                    // showException gets the key INVALID_USER in both cases.
                                    case "unauthorized": {
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    }
                                    // Any other keyword only hides the loader and leaves the
                                    // screen as it was.
                                    default: {
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                    }
                                }
                            } catch (Exception ex) {
                                GeneralFunctions.hideLoader(progressDialog);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // Volley leaves networkResponse null when no HTTP reply arrived at
                                // all, for example on a timeout or with no connection, which is
                                // reported with the no-internet message.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // An HTTP error body is decoded as UTF-8 and put through the same
                                // authentication and status checks as a successful reply.
                                String responseString = new String(error.networkResponse.data, "utf-8");
                                String serverResponse = GeneralFunctions.isAuthenticated(responseString);
                                //Authentication failure handling
                                if (serverResponse.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }
                                String requestServerStatus = GeneralFunctions.getResponseStatus(responseString);
                                // An exception status in an error body still carries captions.
                                // They are kept so the add button can pass them on, while the list
                                // is left untouched.
                                if (Config.EXCEPTTIONS.contains(requestServerStatus)) {
                                    JSONObject errorObject = new JSONObject(responseString);
                                    JSONArray captionArr = errorObject.getJSONArray("caption");
                                    ondutyCaptionsArray = OndutyCaption.fromJson(captionArr);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
            ) {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", userId);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate", xpwd);
                    params.put("param1", param1);
                    params.put("param2", param2);
                    params.put("param3", "5");
                    params.put("paramN", hash);
                    params.put("version", "5");
                    return params;
                }
            };
            // 30000 ms timeout with zero retries, so a slow server produces a single timeout error
            // rather than repeated POSTs.
            jsonObjectApiRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Volley delivers responses on the main thread only after this method returns. Showing
            // the loader after queuing therefore still comes before any hideLoader call in the
            // callbacks.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(jsonObjectApiRequest);
            //show loader
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) {
        }
    }
    /**
     * Turns single taps on RecyclerView children into position callbacks without consuming any
     * touch. The gesture detector reports true only for the up event of a single tap, and
     * onInterceptTouchEvent always returns false, so scrolling and the child views still receive
     * their events.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listen) {
            mListener = listen;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true for the up
                    // event of a single tap, which is the signal to fire the click.
                    return true;
                }

            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {

            View child = view.findChildViewUnder(e.getX(), e.getY());
            // child is null when the touch falls between items or outside them, and then the
            // listener is not called.
            if (child != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                // The position can be NO_POSITION (-1) for a child that is being removed, so
                // listeners have to check the range themselves.
                mListener.onItemClick(child, view.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }
    }

    /**
     * Shows an OK/Cancel dialog on the attached activity. OK runs okListener and Cancel only
     * closes the dialog. It needs onAttach to have stored activity first.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
