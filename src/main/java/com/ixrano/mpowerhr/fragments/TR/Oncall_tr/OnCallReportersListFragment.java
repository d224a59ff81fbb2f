/*
 * Shows the signed-in user's on-call reportees in a list and opens a history screen for the one
 * tapped. onCreateView checks connectivity and, when online, calls loadOncallReportersList. That
 * method posts the session credentials with Volley and shows a loader. Its callbacks hide the
 * loader, parse the employee_list array into the shared onCallEmployeeListModelArrayList and bind
 * that list to the RecyclerView. Taps go through the nested RecyclerItemClickListener, which reads
 * the same list when the tap happens. The retry button detaches and reattaches the fragment, which
 * runs the whole check-and-load path again.
 */
package com.ixrano.mpowerhr.fragments.TR.Oncall_tr;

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

/**
 * Hosts the reportee list screen and handles its retry button as the click listener.
 */
public class OnCallReportersListFragment extends Fragment implements View.OnClickListener {


    /**
     * Created anew on each load and shared with the Volley callbacks, which hide it. It stays null
     * until the first load, so onDestroyView checks it before dismissing.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Replaced by the parsed list on a successful response. The item click handler reads this
     * field when a tap happens, not when the handler is created.
     */
    public  ArrayList<OnCallEmployeeListModel> onCallEmployeeListModelArrayList = new ArrayList<>();
    public  RecyclerView recyclerView;
    public  OnCallReportersListAdapter onCallReportersListAdapter;
    /**
     * Shown when at least one reportee is returned; hidden in favour of txtNoOnCallReporterlist
     * when the list is empty.
     */
    public LinearLayout layoutOncallReporterlist;
    public TextView txtNoOnCallReporterlist;






    public OnCallReportersListFragment() {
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



    }

    /**
     * Dismisses a loader still showing when the view goes away, for example while a request is in
     * flight, so the dialog does not outlive the view it was shown over.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        getActivity().setTitle(getResources().getString(R.string.oncall_reporterslist));

        View rootView = inflater.inflate(R.layout.fragment_on_call_reporters_list, container, false);

       layoutOncallReporterlist = (LinearLayout)rootView.findViewById(R.id.layoutOncallReporterlist);
        txtNoOnCallReporterlist = (TextView)rootView.findViewById(R.id.txtNoOnCallReporterlist);



        // When offline no request is sent and no loader is created; only the message is shown, and
        // the retry button is the way back into loading.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(rootView, getResources().getString(R.string.no_internet), getActivity());
        } else {
            loadOncallReportersList(rootView);
        }


        // Wired in both branches, so retry works whether the first attempt was skipped for no
        // network or failed later.
        Button retryBtn = (Button) rootView.findViewById(R.id.btnRetry);
        if (retryBtn != null) {
            retryBtn.setOnClickListener(this);
        }


        return rootView;
    }



    /**
     * Sends one POST for the reportee list and renders the outcome into views found under
     * rootview. It needs an attached activity, because it reads the session and builds dialogs
     * from getActivity(). Any exception while building or queuing the request is swallowed, so
     * neither a request nor a loader appears.
     */
    private void loadOncallReportersList(final View rootview){

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            // The session values are read once here into finals; getParams reads these captured
            // copies when Volley builds the request body.
            MySession session = new MySession(getActivity().getApplicationContext());


            final String username = session.getUserName();
            final String uniqueId = session.getUniqueId();
            final String password = session.getPassword();
            final String password_expiry_date = session.getPasswordExpiryDate();

            // paramN is derived from the stored unique id through the two GeneralFunctions helpers
            // and sent alongside the other credentials.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));


            StringRequest loginReq = new StringRequest(Request.Method.POST, "https://m.staffportal.example/index.php/api/On_call_tr/on_call_reportees_list",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                String status = GeneralFunctions.isAuthenticated(response);

                                // Only the three listed statuses are handled. Any other status, or
                                // an exception while parsing, leaves the loader showing and the
                                // view unchanged, because the catch below is empty.
                                switch (status.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String apiresponse = GeneralFunctions.getResponseStatus(response);
                                        // A response status found in Config.EXCEPTTIONS is shown
                                        // as an upper-cased message instead of being parsed as a
                                        // list.
                                        if (!Config.EXCEPTTIONS.contains(apiresponse)) {
                                            JSONObject jObj = new JSONObject(response);
                                            JSONObject resultpayload = jObj.getJSONObject("result");



                                            JSONArray jsonArray2 = resultpayload.getJSONArray("employee_list");
                                            // Replaces the list field, so the click handler below
                                            // sees exactly these rows. A response without result
                                            // or employee_list throws and is swallowed by the
                                            // catch.
                                            onCallEmployeeListModelArrayList = OnCallEmployeeListModel.fromJson(jsonArray2);

                                            recyclerView = (RecyclerView)rootview.findViewById(R.id.query_recycler);
                                            // Chooses between the list layout and the empty-state
                                            // text. For example, an empty employee_list gives size
                                            // 0, which hides the list and shows
                                            // txtNoOnCallReporterlist.
                                            if(onCallEmployeeListModelArrayList.size() > 0){
                                                layoutOncallReporterlist.setVisibility(View.VISIBLE);
                                                txtNoOnCallReporterlist.setVisibility(View.GONE);

                                            }else {
                                                layoutOncallReporterlist.setVisibility(View.GONE);
                                                txtNoOnCallReporterlist.setVisibility(View.VISIBLE);
                                            }



                                            // The adapter is built on the same list instance the
                                            // click handler indexes into, so positions line up
                                            // with rows.
                                            onCallReportersListAdapter = new OnCallReportersListAdapter(onCallEmployeeListModelArrayList);

                                            recyclerView.setHasFixedSize(true);
                                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                            recyclerView.setLayoutManager(linearLayoutManager);
                                            recyclerView.addItemDecoration(
                                                    new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            recyclerView.setAdapter(onCallReportersListAdapter);
                                            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                                @Override public void onItemClick(View view, int position) {

                                                    // getChildAdapterPosition can return
                                                    // RecyclerView.NO_POSITION (-1) for a child that is
                                                    // being removed. This bound check drops such taps
                                                    // instead of indexing out of range.
                                                    if (position < 0 || position >= onCallEmployeeListModelArrayList.size()) {
                                                        return;
                                                    }
                                                    Bundle args = new Bundle();
                                                    OnCallEmployeeListModel onCallEmployeeListModel = onCallEmployeeListModelArrayList.get(position);
                                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                                    Fragment fragment = new OnCallHistoryFragment();
                                                    // Removes any earlier entry named
                                                    // oncallreporteeslist, and everything above it,
                                                    // before this transaction adds one under the same
                                                    // name, so history screens opened from this list do
                                                    // not pile up on the back stack.
                                                    fm.popBackStack("oncallreporteeslist", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    if (onCallEmployeeListModel != null) {



                                                        // The history fragment receives only the employee
                                                        // id. If the model is null, the arguments bundle is
                                                        // empty and EmployeeId is absent.
                                                        args.putString("EmployeeId",onCallEmployeeListModel.getEmployee_id());


                                                    }



                                                    fragment.setArguments(args);
                                                    FragmentManager fragmentManager = getFragmentManager();
                                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                                    // Swaps the shared container to the history screen.
                                                    // Because of addToBackStack, Back returns to this
                                                    // list.
                                                    fragmentTransaction.replace(R.id.container, fragment);
                                                    fragmentTransaction.addToBackStack("oncallreporteeslist");
                                                    fragmentTransaction.commit();



                                                }
                                            }));


                                            onCallReportersListAdapter.notifyDataSetChanged();






                                        } else {
                                            // The upper-cased exception status is shown in place
                                            // of the list; the layout visibility is left as it
                                            // was.
                                            GeneralFunctions.showException(rootview, apiresponse.toUpperCase(), getActivity());
                                        }
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String apiresponse1 = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), apiresponse1);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(rootview, "INVALID_USER", getActivity());
                                        break;
                                }
                            } catch (Exception ex) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Runs for transport failures and for non-success HTTP codes; the
                            // loader is hidden first in every case.
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // No networkResponse means no HTTP reply arrived, such as after a
                                // timeout or lost connection, so this case is reported as no
                                // internet.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(rootview, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The raw error body is decoded as UTF-8 before it is passed to
                                // the same status helpers used for successful responses.
                                String responseBody = new String(error.networkResponse.data, "utf-8");

                                String result = GeneralFunctions.isAuthenticated(responseBody);


                                // These two checks are exclusive. A "failed" error body shows
                                // INVALID_USER and returns; otherwise a status listed in
                                // Config.EXCEPTTIONS shows that status, so only one can fire for
                                // one response.
                                if (result.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(rootview, "INVALID_USER", getActivity());
                                    return;
                                }
                                String apiresponse = GeneralFunctions.getResponseStatus(responseBody);
                                // An error body whose status is in neither category shows nothing
                                // beyond the hidden loader.
                                if (Config.EXCEPTTIONS.contains(apiresponse)) {
                                    GeneralFunctions.showException(rootview, apiresponse.toUpperCase(), getActivity());


                                }
                            } catch (Exception ex) {
                            }
                        }
                    })
            {
                // Volley sends this map form-encoded in the POST body. The version and platform
                // values are fixed constants sent with every request.
                @Override
                public Map<String, String> getParams() {

                    //Adding parameters
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", uniqueId);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate", password_expiry_date);
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    params.put("platform","ANDROID");


                    return params;
                }
            };

            // Sets a 30000 ms timeout with 0 retries, so only one attempt is made and the backoff
            // multiplier has no effect.
            loginReq.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            //Adding request to the queue
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(loginReq);
            // The loader is shown after queuing; Volley delivers the callbacks later on the main
            // thread, so the dialog exists before any callback hides it.
            GeneralFunctions.showLoader(rootview, progressDialog, getActivity());

        } catch (Exception ex) {

        }



    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btnRetry:

                // Detaching and reattaching the fragment destroys and recreates its view.
                // onCreateView then runs again with a fresh RecyclerView, a new network check and
                // a new request.
                getFragmentManager()
                        .beginTransaction()
                        .detach(this)
                        .attach(this)
                        .commit();

                break;

        }

    }

    /**
     * Turns single taps on RecyclerView rows into onItemClick callbacks that carry the tapped
     * child view and its adapter position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener{


        public GestureDetector gestureDetector;
        public OnItemClickListener mListener;


        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }


        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returns true only when a gesture ends as a single tap, so
            // gestureDetector.onTouchEvent reports true just for that event and not for scrolls or
            // long presses.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {

            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // Every event is fed to the detector, so it can follow the whole gesture. A click
            // fires only when a child lies under the touch point, a listener is set and the
            // detector reports a single tap.
            if(childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false means the RecyclerView never claims the stream, so scrolling and the
            // rows' own touch handling keep working; for the same reason onTouchEvent is left
            // empty.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }


    }


}
