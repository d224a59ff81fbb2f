/*
 * Fetches the holiday list with one form-encoded POST through the shared Volley queue and shows
 * the result in a RecyclerView. onCreateView inflates the layout and wires the retry button. It
 * calls prepareHolidayList only when the network check passes and a logged-in user exists; the
 * success listener then builds the adapter on the view passed in. The progress dialog field is
 * shared by the request callbacks, which hide it, and onDestroyView, which dismisses it if it is
 * still showing. Retry runs the whole flow again by detaching and reattaching the fragment, which
 * recreates the view.
 */
package com.ixrano.mpowerhr.fragments.general;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomHolidayListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.Holiday;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
Displays the list of holidays of the current user's organization.
 */
public class MyHolidayFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private CustomHolidayListAdapter mAdapter;
    /**
     * Starts empty, and each successful response replaces it wholesale with the list from
     * Holiday.fromJson instead of appending to it.
     */
    private ArrayList<Holiday> holidays = new ArrayList<Holiday>();
    /**
     * Created only in prepareHolidayList, so it stays null if no request was made; onDestroyView
     * checks for that.
     */
    ProgressDialog progressDialog=null;

    public MyHolidayFragment() {
    }



    /**
     * Reads every request value from the session and device up front into final locals, because
     * getParams runs later, when Volley encodes the body. The loader is shown after the request is
     * queued, and the callbacks hide it.
     */
    private void prepareHolidayList(final View view) {
        // preparing list data
        final LinearLayout ltMainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        // On Lollipop (API 21) and above the dialog gets the custom theme; older versions use the
        // default theme.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        }
        else{
            progressDialog = new ProgressDialog(getActivity());
        }

        MySession session=new MySession(getActivity().getApplicationContext());
        final String username=session.getUserName();
        final String uniqueId=session.getUniqueId();
        final String passwd=session.getPassword();
        final String expiryDate=session.getPasswordExpiryDate();
        final String param1= GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2=GeneralFunctions.getDeviceId(getActivity());
        final String param3="5";
        // Sent as paramN: the session unique id is passed through aes_decrypt, and the result
        // through getSha2Hash.
        final String param4=GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
        final String appVersion="5";

        StringRequest loginRequest = new StringRequest(Request.Method.POST, "https://m.company.example/index.php/api/smartApp/my_holidays", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Lowercasing lets "Success" or "SUCCESS" match too. A value that matches none
                    // of the three cases does nothing, so the loader stays visible.
                    switch (GeneralFunctions.isAuthenticated(s).toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String strStatus = GeneralFunctions.getResponseStatus(s);
                            // A status listed in Config.EXCEPTTIONS is shown as an exception
                            // screen, and the holiday list is not parsed.
                            if (Config.EXCEPTTIONS.contains(strStatus)) {
                                GeneralFunctions.showException(view, strStatus.toUpperCase(), getActivity());
                            } else {
                                JSONObject jsonObject = new JSONObject(s);
                                // Throws if "result" is missing or is not an array, which ends
                                // onResponse in the catch before the container is made visible.
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                holidays = Holiday.fromJson(jsonArray);

                                recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                mAdapter = new CustomHolidayListAdapter(holidays);
                                // A fixed size lets RecyclerView skip re-measuring itself when the
                                // adapter contents change.
                                recyclerView.setHasFixedSize(true);

                                LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                Bundle args = new Bundle();
                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override public void onItemClick(View view, int position) {

                                    }
                                }));
                            }
                            // mAdapter is still null when the exception-status branch ran and no
                            // earlier response built an adapter.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            // The container is revealed in both success branches, including when
                            // an exception status was shown.
                            ltMainContainer.setVisibility(View.VISIBLE);
                            break;
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showAlert(getActivity(), GeneralFunctions.getResponseStatus(s));
                            break;
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                            break;
                    }
                } catch (Exception ex) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    GeneralFunctions.hideLoader(progressDialog);
                    // With no networkResponse, no HTTP reply arrived (for example a timeout or no
                    // connection), so the no-internet message is shown.
                    if (volleyError.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 so that the same helpers used on success
                    // can parse it.
                    String errResponseBody = new String(volleyError.networkResponse.data, "utf-8");
                    // On this error path a "failed" result maps to INVALID_USER, whereas on the
                    // success path "failed" shows an alert with the status.
                    if (GeneralFunctions.isAuthenticated(errResponseBody).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;

                    }
                    // Exceptions returned by the backend are handled here
                    String errorCode = GeneralFunctions.getResponseStatus(errResponseBody);
                    // Codes outside Config.EXCEPTTIONS show nothing, though the loader is already
                    // hidden.
                    if (Config.EXCEPTTIONS.contains(errorCode)) {
                        GeneralFunctions.showException(view, errorCode.toUpperCase(), getActivity());
                    }

                } catch (Exception ex) {
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", username);
                params.put("passwd", passwd);
                params.put("expirydate", expiryDate);
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", param3);
                params.put("paramN", param4);
                params.put("version",appVersion);


                return params;
            }
        };

        // Sets the network timeout, with no retries
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(loginRequest);
        // Volley delivers responses on the main thread, so no callback can hide the loader before
        // this call has shown it.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());

        return;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // Dismisses a dialog still showing when the view goes away, for example while a request is
        // in flight. A later callback calls hideLoader on the same dialog.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set every time the view is created, including after a retry.
        getActivity().setTitle("My Holiday");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_myholiday, container, false);
        MySession session=new MySession(getActivity().getApplicationContext());
        try {
            String loggedInUser = session.getLoggedInUser();
            Button retryButton=(Button)view.findViewById(R.id.btnRetry);
            // The null check lets layouts without a retry button still inflate and load.
            if(retryButton!=null){
                retryButton.setOnClickListener(this);
            }
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
            } else {
                // With no logged-in user, nothing is requested and the container keeps its
                // inflated state.
                if (loggedInUser != null) {
                    prepareHolidayList(view);
                }
            }
            TextView txtHeader=(TextView)view.findViewById(R.id.txtHeader);
            txtHeader.setText(getResources().getString(R.string.strHolidayMessage));
        }catch (Exception e){

        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
    @Override
    public void onClick(View view) {
        // Only the retry button registers this fragment as its listener.
        if(view.getId()==R.id.btnRetry){
            FragmentTransaction transaction= getFragmentManager().beginTransaction();
            // Detaching and then attaching destroys and recreates the view, so onCreateView runs
            // again and sends a new request.
            transaction.detach(this).attach(this).commit();
        }
    }
    /**
     * Turns single taps on RecyclerView rows into item clicks that carry the adapter position,
     * without consuming the touch stream.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);

        }

        public OnItemClickListener mListener;

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // The detector reports true only on a single tap-up, so drags and flings never fire a
            // click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // Because of short-circuiting, the gesture detector is fed events only while a row
            // lies under the touch point and a listener is set.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false means the touch is never intercepted, so scrolling and the rows' own
            // touch handling keep working.
            return false;
        }

        @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
