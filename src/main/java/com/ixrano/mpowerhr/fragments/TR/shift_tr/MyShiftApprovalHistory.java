/*
 * Shows the shift approval history list. onCreateView inflates the layout and checks for a network
 * and a logged-in user. prepareShiftApproveList then posts session credentials and device details
 * to the shift approval list endpoint. The response callback branches on failed, unauthorized or
 * success. On success it parses the "result" array into shiftItems, shows either the list or the
 * no-records text, and wires a RecyclerView with ShiftApproveListAdapter. Tapping a row, detected
 * by the nested RecyclerItemClickListener, opens MyShiftApprovalTR with the tapped item as an
 * argument. The retry button detaches and reattaches the fragment, which rebuilds the view and
 * sends the request again.
 */
package com.ixrano.mpowerhr.fragments.TR.shift_tr;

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
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyShiftApprovalHistory extends Fragment  implements View.OnClickListener {
    public RecyclerView recyclerView;

    /**
     * Replaced as a whole on each successful response. The row-click handler reads this field when
     * the tap happens, so positions index the most recently parsed list.
     */
    public ArrayList<ShiftApproveItem> shiftItems  = new ArrayList<ShiftApproveItem>();
    /**
     * Created in prepareShiftApproveList and hidden in every handled response branch and in the
     * error listener. onDestroyView dismisses it if it is still showing.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Stays null until a successful response has been parsed, which is why the notify call checks
     * it first.
     */
    public ShiftApproveListAdapter mAdapter;
    public LinearLayout layoutRecyclerView;
    public TextView txtNoRecords;

    @Override
    public void onClick(View v) {
        // Detaching and attaching in one transaction destroys and re-creates this fragment's view.
        // onCreateView therefore runs again, repeats the network check and sends a fresh request.
        if (v.getId() == R.id.btnRetry) {
            getFragmentManager().beginTransaction()
                    .detach(this)
                    .attach(this)
                    .commit();
        }
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so it must
     * stay.
     */
    public MyShiftApprovalHistory() {
        // Required empty public constructor
    }

    // When creating the view, pass the item click listener object
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        /**
         * Used only to tell a completed single tap apart from scrolls and other gestures.
         */
        public GestureDetector gestureDetector;
        public MyShiftApprovalHistory.RecyclerItemClickListener.OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, MyShiftApprovalHistory.RecyclerItemClickListener.OnItemClickListener mListener) {
            this.mListener = mListener;
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){


                // Returning true here makes gestureDetector.onTouchEvent report true for the up
                // event that completes a single tap, and that result is what triggers the click.
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Returns null when the touch lands between rows or outside any child.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // Because && short-circuits, the gesture detector receives only events that land on a
            // child while a listener is set.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                // getChildAdapterPosition can return -1 (RecyclerView.NO_POSITION), for example
                // during a layout change. The click handler rejects out-of-range positions for
                // this reason.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never claims the touch stream, so the RecyclerView still scrolls and
            // rows still receive their touches.
            return false;
        }

        /**
         * Not called for this listener, because onInterceptTouchEvent never returns true.
         */
        @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept){

        }
    }


    /**
     * Queues the list request and shows the loader. The result arrives asynchronously in the
     * listeners, which fill the list or show an error on the given view.
     */
    private void prepareShiftApproveList(View view){
        final LinearLayout ltMainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);

        // From API 21 the dialog uses the app's dialog theme; earlier versions use the default
        // style.
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        // Session values are read once and captured in final locals, because getParams reads them
        // later when Volley builds the request body.
        MySession session = new MySession(getActivity().getApplicationContext());

        final String userName = session.getUserName();
        final String uniqueId = session.getUniqueId();
        final String password = session.getPassword();

        final String passwordExpiryDate = session.getPasswordExpiryDate();
        String ip = GeneralFunctions.getDeviceIpAddress(getActivity());
        String deviceId = GeneralFunctions.getDeviceId(getActivity());
        final String deviceIdParam = deviceId;

        // paramN carries the SHA-2 hash of the decrypted unique id.
        String decrypted = GeneralFunctions.aes_decrypt(session.getUniqueId());
        String encrypted = GeneralFunctions.getSha2Hash(decrypted);

        // One bundle is created per request and reused for every row tap. Each tap stores the
        // tapped item under "shiftItem" before the bundle is handed to the new fragment.
        final Bundle bundle = new Bundle();

        Request<String> request = new StringRequest(Request.Method.POST,
                "https://m.portal.example/index.php/api/Shift_tr/shift_approval_list",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The status is lowercased so it matches the lowercase case labels. A
                            // status matching none of them runs no branch in this callback.
                            String result = GeneralFunctions.isAuthenticated(response).toLowerCase();

                            switch (result){
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String msg = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), msg);
                                    break;
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    break;
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String resultStr = GeneralFunctions.getResponseStatus(response);
                                    // A status listed in Config.EXCEPTTIONS is shown through
                                    // showException as an upper-case code, and no list is built.
                                    if(Config.EXCEPTTIONS.contains(resultStr)){
                                        GeneralFunctions.showException(view, resultStr.toUpperCase(), getActivity());
                                    }else {
                                        JSONObject jsonResp = new JSONObject(response);
                                        JSONArray result1 = jsonResp.getJSONArray("result");
                                        shiftItems = ShiftApproveItem.fromJson(result1);
                                        //Initialize the recycler view
                                        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                                        // An empty result hides the list container and shows the
                                        // no-records text. The adapter is still attached, just
                                        // with zero rows.
                                        if(shiftItems.size()>0){
                                            layoutRecyclerView.setVisibility(View.VISIBLE);
                                            txtNoRecords.setVisibility(View.GONE);
                                        }else{
                                            layoutRecyclerView.setVisibility(View.GONE);
                                            txtNoRecords.setVisibility(View.VISIBLE);
                                        }
                                        mAdapter = new ShiftApproveListAdapter(shiftItems, getActivity());
                                        // Attach layout manager
                                        recyclerView.setHasFixedSize(true);
                                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        // Add a divider below each item
                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                        // Default item animations
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        // Set adapter
                                        recyclerView.setAdapter(mAdapter);
                                        //Set on item click listener
                                        recyclerView.addOnItemTouchListener(new MyShiftApprovalHistory.RecyclerItemClickListener(getActivity(),
                                                new MyShiftApprovalHistory.RecyclerItemClickListener.OnItemClickListener() {
                                                    @Override public void onItemClick(View view, int position) {

                                                        // Ignores NO_POSITION (-1) and any index outside the
                                                        // current shiftItems.
                                                        if (position < 0 || position >= shiftItems.size()) {
                                                            return;
                                                        }
                                                        final ShiftApproveItem shiftApprovalItem =  shiftItems.get(position);
                                                        // Open the approval screen for the tapped item
                                                        Fragment fragment = new MyShiftApprovalTR();
                                                        if (shiftApprovalItem != null) {
                                                            bundle.putSerializable("shiftItem", shiftApprovalItem);
                                                        }
                                                        fragment.setArguments(bundle);
                                                        FragmentManager fragmentManager = getFragmentManager();
                                                        // Begin the transaction
                                                        FragmentTransaction ft = fragmentManager.beginTransaction();
                                                        // Replace the contents of the container with the new fragment
                                                        ft.replace(R.id.container, fragment);
                                                        // Complete the changes added above
                                                        ft.addToBackStack(null);
                                                        // Putting the replace on the back stack lets back
                                                        // return to this history screen.
                                                        ft.commit();
                                                    }
                                                }
                                        ));

                                    }
                                    //Notify adapter about data changes
                                    if (mAdapter != null) {
                                        // Runs after the success branch, whether a list was built
                                        // or an exception code was shown.
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    //Make the main container visible.
                                    ltMainContainer.setVisibility(View.VISIBLE);
                                    // The main container becomes visible only on success; on
                                    // failed or unauthorized it keeps its layout visibility.
                                    break;

                            }
                        }catch(Exception ex){
                            // An exception raised while parsing the response or updating views is
                            // only logged here.
                            Log.e("Exception", String.valueOf(ex.getMessage()));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try{
                            GeneralFunctions.hideLoader(progressDialog);
                            // A missing networkResponse means no HTTP reply arrived, for example
                            // on a timeout or a lost connection, so the no-internet message is
                            // shown.
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            // Error bodies are decoded as UTF-8 before the same status helpers
                            // used on success read them.
                            String body = new String( error.networkResponse.data,"utf-8");
                            String result = GeneralFunctions.isAuthenticated(body);
                            // Here "failed" is shown as INVALID_USER, while in the success
                            // listener "failed" shows the server's status message.
                            if(result.equalsIgnoreCase("failed")){
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                return;
                            }
                            String resultStr = GeneralFunctions.getResponseStatus(body);
                            // An error status that is not in Config.EXCEPTTIONS shows nothing
                            // beyond the already hidden loader.
                            if(Config.EXCEPTTIONS.contains(resultStr)){
                                GeneralFunctions.showException(view, resultStr.toUpperCase(), getActivity());
                            }
                        } catch (Exception e) {
                            Log.e("Exception11", String.valueOf(e.getMessage()));
                        }
                    }
                })
        {
            @Override
            public Map<String, String> getParams()
            {
                // Volley calls this while building the request and sends these values as form
                // fields in the POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("expirydate", passwordExpiryDate);
                params.put("param1", ip);
                params.put("param2", deviceIdParam);
                params.put("param3", "5");
                params.put("paramN", encrypted);
                params.put("platform", "ANDROID");
                params.put("version", "5");
                return params;
            }
        };
        // Uses a 30-second timeout with zero retries, so a single timeout goes straight to
        // onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000, // timeout in milliseconds
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        // Show the loader while the request runs
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismisses a loader that is still showing, so the dialog does not outlive the view. This
        // happens, for example, when retry detaches the fragment mid-request.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.shift_approval_history));
        View view = inflater.inflate(R.layout.fragment_my_shift_approval_history, container, false);
        txtNoRecords = (TextView) view.findViewById(R.id.txtNoRecords);
        layoutRecyclerView = (LinearLayout) view.findViewById(R.id.layoutRecyclerView);
        MySession mySession = new MySession(getActivity().getApplicationContext());
        // An exception anywhere in this block is caught and ignored, so the view is still returned
        // even if setup stops part way.
        try {
            String user_name = mySession.getLoggedInUser();
            Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }
            // With no network, an error message is shown and no request is sent.
            if(!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            }else {
                // A null logged-in user means no request is made and the screen keeps its layout
                // defaults.
                if (user_name != null) {
                    prepareShiftApproveList(view);
                }
            }
            TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            txtHeader.setText(getText(R.string.history));
            View imgBtnAdd = view.findViewById(R.id.btnAddShift);
            // The add button does nothing on this screen
            imgBtnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }catch (Exception ex){
        }
        // Replaces the layout params from inflation so the root fills its parent in both
        // directions.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity =(Activity) context;
        }
    }
}
