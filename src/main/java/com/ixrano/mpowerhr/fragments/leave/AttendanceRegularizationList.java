/*
 * Loads the signed-in user's pending attendance regularization tasks from a server with a Volley
 * POST, shows them in a RecyclerView, and opens an approval screen when a row is tapped.
 * onCreateView checks connectivity and then either shows a no-internet message or calls
 * prepareRegularizationList. That method reads credentials from MySession, queues the request and
 * shows a progress dialog, which the response and error listeners hide. The nested
 * RecyclerItemClickListener turns single taps on a row into adapter positions. The retry button
 * rebuilds the fragment's view so the whole sequence runs again.
 */
package com.ixrano.mpowerhr.fragments.leave;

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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomRegularizationAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Regularization;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists pending regularization tasks. The View.OnClickListener it implements is used only for the
 * retry button, handled in onClick.
 */
public class AttendanceRegularizationList extends Fragment implements View.OnClickListener {

    /**
     * Filled by Regularization.fromJson on a successful response and handed to the adapter, so a
     * tapped row position indexes straight into this list.
     */
    public ArrayList<Regularization> regularizationTasks;
    public RecyclerView recyclerView;
    public CustomRegularizationAdapter mAdapter;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the connectivity
     * check there has an activity to use.
     */
    public Activity activity;
    public ViewGroup mContainerView;
    public MySession mySession;
    /**
     * A new dialog is created on each prepareRegularizationList call. onDestroyView dismisses it
     * if it is still showing when the view goes away.
     */
    public ProgressDialog progressDialog= null;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle("My Task");
        super.onCreate(savedInstanceState);
        MySession mySession = new MySession(getActivity().getApplicationContext());
        View v = inflater.inflate(R.layout.fragment_pending_regularization, container, false);
        Button btnTryAgain = (Button) v.findViewById(R.id.btnRetry);

        if (btnTryAgain != null) {
            btnTryAgain.setOnClickListener(this);
        }
        // prepareRegularizationList hides the list layout, and the lines after it make the layout
        // visible again at once, before the asynchronous response arrives.
        if (!GeneralFunctions.isNetworkAvailable(activity)) {
            GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
        } else {
            prepareRegularizationList(v);
            LinearLayout ltAttendanceList = (LinearLayout) v.findViewById(R.id.ltLeaveApproval);
            ltAttendanceList.setVisibility(View.VISIBLE);
        }
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing before super.onDestroyView keeps the dialog window from outliving the view
        // while a request is still pending.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * The passed view is captured by both listeners, which use it to find the RecyclerView and to
     * anchor exception messages and snackbars when the response arrives later.
     */
    private void prepareRegularizationList(View v) {

        final LinearLayout ltLeaveApproval = (LinearLayout) v.findViewById(R.id.ltLeaveApproval);
        ltLeaveApproval.setVisibility(View.GONE);
        final MySession mySession = new MySession(getActivity().getApplicationContext());
        // Credentials are read once here and captured as finals, so getParams sends the values
        // that were current when the request was built.
        final String username = mySession.getUserName();
        final String userid = mySession.getUniqueId();
        final String passwd =mySession.getPassword();
        final String expirydate = mySession.getPasswordExpiryDate();
        // paramN is the SHA-2 hash of the decrypted unique id, while userid sends the stored value
        // unchanged.
        String decryptedID = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
        final String paramN = GeneralFunctions.getSha2Hash(decryptedID);
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2 = GeneralFunctions.getDeviceId(getActivity());
        // From API 21 the dialog uses the app's MyDialogTheme style; older versions get the
        // default dialog look.
        if (Build.VERSION.SDK_INT >= 21)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());
        StringRequest registerRequest = new StringRequest(Request.Method.POST, "https://m.portal.example/index.php/api/smartApp/pending_regularization", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                JSONArray array = null;

                try {
                    String status = GeneralFunctions.isAuthenticated(response);
                    // One Bundle per response is shared by every row tap, and each tap puts its
                    // task under the same key.
                    final Bundle bundle = new Bundle();
                    // Status is lower-cased so matching ignores case; any status other than these
                    // three only hides the loader.
                    switch (status.toLowerCase()) {
                        case "success": {
                            GeneralFunctions.hideLoader(progressDialog);
                            String responseStatus = GeneralFunctions.getResponseStatus(response);
                            // A response status listed in Config.EXCEPTTIONS is shown upper-cased
                            // as an exception message, and no list is built.
                            if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                GeneralFunctions.showException(v, responseStatus.toUpperCase(), getActivity());
                            } else {
                                JSONObject jsonObject = new JSONObject(response);
                                // The task list must come as a JSON array under "result". If it is
                                // missing, getJSONArray throws, and the catch below drops the
                                // response.
                                array = jsonObject.getJSONArray("result");
                                regularizationTasks = Regularization.fromJson(array);
                                recyclerView = (RecyclerView) v.findViewById(R.id.leave_recycler);
                                recyclerView.setHasFixedSize(true);
                                // use a linear layout manager
                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                // The touch listener reports adapter positions. These map to
                                // regularizationTasks because the adapter is built from that same
                                // list.
                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // getChildAdapterPosition gives -1 (NO_POSITION) for a
                                        // child that has no adapter position yet. This guard
                                        // ignores that case and any index past the list.
                                        if (position < 0 || position >= regularizationTasks.size()) {
                                            return;
                                        }
                                        Regularization task = regularizationTasks.get(position);
                                        Fragment regularizationApproval = new AttendanceRegularizationApproval();
                                        if (task != null) {
                                            bundle.putSerializable("regularizationTask", task);
                                        }
                                        regularizationApproval.setArguments(bundle);
                                        FragmentManager transaction = getFragmentManager();
                                        FragmentTransaction fragmentTransaction = transaction.beginTransaction();
                                        // The approval fragment replaces the container's content
                                        // and goes on the back stack as "task_attend_regular", so
                                        // Back returns to this list and recreates its view.
                                        fragmentTransaction.replace(R.id.container, regularizationApproval);
                                        fragmentTransaction.addToBackStack("task_attend_regular");
                                        fragmentTransaction.commit();
                                    }
                                }));
                                // The adapter is built from the freshly parsed list and set again,
                                // replacing the adapter given earlier.
                                mAdapter = new CustomRegularizationAdapter(regularizationTasks);
                                recyclerView.setAdapter(mAdapter);
                                ltLeaveApproval.setVisibility(View.VISIBLE);
                            }
                            mAdapter.notifyDataSetChanged();

                            break;

                        }
                        case "failed": {
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showAlert(getActivity(), GeneralFunctions.getResponseStatus(response));
                            break;
                        }
                        // The default case sits before "unauthorized", but each case ends in
                        // break, so the order has no effect on matching.
                        default: {
                            GeneralFunctions.hideLoader(progressDialog);
                            break;
                        }
                        case "unauthorized":
                        {
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                            break;
                        }
                    }

                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The error body is read as UTF-8; when the error carries no network response,
                    // the loader is hidden and the no-internet message is shown.
                    if (error.networkResponse == null) {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    String str = new String(error.networkResponse.data, "utf-8");
                    String status = GeneralFunctions.isAuthenticated(str);
                    // An error body whose authentication status is "failed" is treated as an
                    // invalid user, and this is checked before the record status.
                    if (status.equalsIgnoreCase("failed")) {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                        return;
                    }
                    String errorCodeValue = GeneralFunctions.getResponseStatus(str);
                    // NORECORDS, compared ignoring case, shows the empty-state message. Any other
                    // error code shows a snackbar asking the user to try again.
                    if (errorCodeValue.equalsIgnoreCase("NORECORDS")) {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showException(v, "NO_RECORDS", getActivity());
                    } else {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showSnackbar("Problem while loading the records. Try again", v);
                    }
                } catch (Exception e) {

                }
            }
        }) {
            //Post parameters
            @Override
            public Map<String, String> getParams() {
                //Creating Map String Params
                Map<String, String> params = new HashMap<>();
                // Volley sends these entries as a URL-encoded form body of the POST. param3 and
                // version are fixed strings; the rest come from the session and the device.
                params.put("userid", userid);
                params.put("username", username);
                params.put("passwd", passwd);
                params.put("expirydate", expirydate);
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", "5");
                params.put("paramN", paramN);
                params.put("platform", "ANDROID");
                params.put("version", "5");
                return params;
            }
        };
        // The request has a 30000 ms timeout and 0 retries, so a slow server leads to a single
        // error callback rather than repeated POSTs.
        registerRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(registerRequest);
        // The loader is shown after queuing; the success, failed, unauthorized, failed-authentication
        // and NORECORDS paths hide it.
        GeneralFunctions.showLoader(v, progressDialog, getActivity());
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btnRetry) {
                // Detaching and re-attaching in one transaction destroys and recreates the view.
                // onCreateView then checks the network again and sends a new request. Any
                // exception, such as a commit after the state is saved, is swallowed.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns a single tap on a RecyclerView child into an item click and never consumes the touch
     * stream.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;

        public static interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public GestureDetector mGestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Returning true from onSingleTapUp makes mGestureDetector.onTouchEvent return true
            // only when a tap ends. Down and move events report false, so scrolling does not fire
            // clicks.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // The row is found under the touch point, and the callback runs only when the listener
            // exists and the gesture detector has seen a completed tap.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false leaves every event to the RecyclerView, so scrolling and the rows'
            // own touch handling go on as normal.
            return false;
        }

        /**
         * Left empty because onInterceptTouchEvent never claims the stream, so the RecyclerView
         * does not send events here.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
