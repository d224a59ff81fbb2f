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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomQueryGridViewAdapter;
import com.ixrano.mpowerhr.adapter.CustomQueryListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Query;
import com.ixrano.mpowerhr.objects.TaskGroup;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQueryDashboardFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{

    public ArrayList<TaskGroup> taskGroups = new ArrayList<TaskGroup>() ;
    public ArrayList<Query> queries = new ArrayList<Query>() ;
    public CustomQueryGridViewAdapter gridviewAdapter;
    public GridView gridView;
    public ProgressDialog progressDialog = null ;

    public RecyclerView recyclerView;
    public CustomQueryListAdapter mAdapter;

    public MyQueryDashboardFragment() {
    }

    private void prepareQueryList(final View rootView) {
        try {

            // show the base container
            final LinearLayout ltContainer = (LinearLayout) rootView.findViewById(R.id.ltMainContainer);

            //get reference to recycler view so that we can show the recycler list
            final LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.queryRecyclerView);

            // setting up the Progress Dialog
            if(Build.VERSION.SDK_INT >= 21) {

                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            }
            else {

                progressDialog = new ProgressDialog(getActivity());
            }

            final Bundle bundle = new Bundle();

            // Get an instance of my session
            final MySession mySession = new MySession(getActivity().getApplicationContext());
            final String uName = mySession.getUserName();
            final String uId = mySession.getUniqueId();
            final String passwd = mySession.getPassword();

            // Get password expiry date
            final String expDate = mySession.getPasswordExpiryDate();
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());
            final String param3 = "5";
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

            gridView = (GridView) rootView.findViewById(R.id.gridQueryDashboard);
            gridView.setOnItemClickListener(this);


            // URL to retrieve the query list
            String url = "https://m.staffdesk.example/index.php/api/queryApp/query_list";

            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {


                                //Check whether the uername and password with which service has been accessed is correct or not
                                String userValidationStatus = GeneralFunctions.isAuthenticated(response);

                                final Bundle bundle = new Bundle();
                                switch (userValidationStatus.toLowerCase()){

                                    case "success":


                                        // Hiding the Loader
                                        GeneralFunctions.hideLoader(progressDialog);

                                        //Check the response status ,incase if any exception had occurred, exit
                                        String allowedStatus = GeneralFunctions.getResponseStatus(response);
                                        if (Config.EXCEPTTIONS.contains(allowedStatus)) {

                                            GeneralFunctions.showException(rootView, allowedStatus.toUpperCase(), getActivity());
                                            ltContainer.setVisibility(View.VISIBLE);
                                            break;
                                        }

                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONArray jsonArray = jsonObject.getJSONArray("category");

                                        taskGroups = TaskGroup.fromJson(jsonArray); // this is the response  part that read the response from the webservice's JSON response
                                        gridviewAdapter = new CustomQueryGridViewAdapter(getActivity(), R.layout.fragment_leave_task_grid_row, taskGroups);
                                        gridView.setAdapter(gridviewAdapter);

                                        // here we need to load the queries asked by the user ..
                                        try
                                        {

                                            jsonArray = jsonObject.getJSONArray("result");
                                            queries = Query.fromJson(jsonArray);
                                        }
                                        catch (JSONException exp1)
                                        {

                                            // No queries found.
                                        }

                                        // show the the linear layout that has the reclycler view
                                        linearLayout.setVisibility(View.VISIBLE);
                                        recyclerView = (RecyclerView) rootView.findViewById(R.id.query_recycler);
                                        mAdapter = new CustomQueryListAdapter(queries);
                                        recyclerView.setHasFixedSize(true);

                                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                        recyclerView.setLayoutManager(mLayoutManager);

                                       // add a line below each item as a separator

                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);

                                        // implement an onclick listener on the recycler view
                                        recyclerView.addOnItemTouchListener(
                                                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener(){
                                                    @Override
                                                    public void onItemClick(View view, int position){

                                                        if (position < 0 || position >= queries.size()) {
                                                            return;
                                                        }
                                                        Query query = queries.get(position);
                                                        Fragment fragQuery = new MyQueryDetailFragment();
                                                        if(query != null) {

                                                            bundle.putSerializable("query", query);
                                                        }
                                                        //set the bundle to the fragment and run the fragment
                                                        fragQuery.setArguments(bundle);

                                                        // Provide a reference to render the fragment
                                                        FragmentTransaction trxnFragment = getFragmentManager().beginTransaction();
                                                        trxnFragment.replace(R.id.container, fragQuery);
                                                        trxnFragment.addToBackStack(null);
                                                        trxnFragment.commit();
                                                    }

                                                }));

                                        //update the adapter to notify dataset changes, so that the recycler view refresh
                                        mAdapter.notifyDataSetChanged();

                                        ltContainer.setVisibility(View.VISIBLE);
                                        break;


                                    case "failed":

                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(rootView, "INVALID_USER", getActivity()); // // this function will set the error message and force user to logon
                                        break;

                                    case "unauthorized":

                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(rootView, "INVALID_USER", getActivity()); // // this function will set the error message and force user to logon
                                        break;
                                }

                            } catch (Exception exp) {

                            }finally {

                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {

                                // Hiding the Loader
                                GeneralFunctions.hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String responseStr = new String(error.networkResponse.data, "utf-8");

                                String userValidationStatus = GeneralFunctions.isAuthenticated(responseStr);
                                if(userValidationStatus.equalsIgnoreCase("failed"))
                                {

                                    // this function will set the error message and force user to logon
                                    GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                                    return;
                                }

                                //Check the response status ,incase if any exception had occurred, exit
                                String allowedStatus = GeneralFunctions.getResponseStatus(responseStr);
                                if (Config.EXCEPTTIONS.contains(allowedStatus)) {

                                    GeneralFunctions.showException(rootView, allowedStatus.toUpperCase(), getActivity());
                                    return;
                                }

                            } catch (Exception exp) {

                                return;
                            }
                        }
                    }){


                @Override
                public Map<String, String> getParams() {

                    // Posting parameters to get the queries for the logged in user
                    Map<String, String> params = new HashMap<String, String>();

                    //Essentially with each request we are going to give the user details,the password with which user had signed in and the version of the application with which the request has been sent to the server
                    params.put("userid", uId); // in here we are going to pass the uniqu id
                    params.put("username",uName); // read user name from the session
                    params.put("passwd", passwd); // then read password from the session
                    params.put("expirydate", expDate);  //expiry date
                    params.put("param1", param1); //ip address
                    params.put("param2", param2); // device id
                    params.put("param3", param3); // version id

                    // Hashed unique ID
                    params.put("paramN", paramN);

                    //Parameters that we need to pass for the service URL to bring out queries
                    params.put("version",param3);
                    params.put("category", "1"); // this will get the 1st category of queries which will be the payroll
                    params.put("limit", "10"); // We are going to bring only 10 queries

                    return params;
                }
            };

            // Adding the Request to the Queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(strReq);

            // Show loader so that user knows that something is loading
            GeneralFunctions.showLoader(rootView, progressDialog, getActivity());

        } catch (Exception exp) {

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {

            Activity activity = (Activity) context;
        }
    }

    // Button Click Listener
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnRetry:

            {

                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
            }

        }
    }

    //When this method gets called, we can inflate the current Layout Resource File(which is in fact a Fragment in our case) and return it.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //set the activity title as the title of the page
        getActivity().setTitle("MyQuery");

        View rootView = inflater.inflate(R.layout.fragment_myquery_dashboard, container,false);

        try {

            // Get the session in case if data is stored
            MySession mySession = new MySession(getActivity().getApplicationContext());
            String userName = mySession.getLoggedInUser();

            Button btnRetry = (Button)rootView.findViewById(R.id.btnRetry);

            // set the retry listener only if the button is present
            if(btnRetry != null) {

                btnRetry.setOnClickListener(this);
            }

            //Check if the internet tetherin facility is available
            if(!GeneralFunctions.isNetworkAvailable(getActivity()))
            {

                // this function will set the error message and force to try again
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            }
            else if (userName != null) {

                // internet tether is available.. therefore we can prepare the list for user
                prepareQueryList(rootView);

            }
        } catch (Exception exp) {
            // Normal Exception swallowed
        }

        // Set access to the layout
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        //return View after inflating UI
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Fragment fragment = null;
        Bundle bundle = new Bundle();
        try
        {

            TaskGroup taskGroup = taskGroups.get(position);

            // this decides the fragment to be loaded so create the instance of the fragment to be loaded
            fragment = new MyQueryFragment();

            if(taskGroup != null) {

                switch (taskGroup.getTaskCode()) {
                    case "PR":

                        // load the payroll queries..
                        bundle.putString("category", "1");
                        break;

                    case "HR":

                        bundle.putString("category", "2");
                        break;

                    default:

                        return;
                }

                //set the bundle to the fragment and run the fragment
                fragment.setArguments(bundle);

                // Provide a reference to render the fragment
                FragmentTransaction trxnFragment = getFragmentManager().beginTransaction();
                trxnFragment.replace(R.id.container, fragment);
                trxnFragment.addToBackStack(null);
                trxnFragment.commit();
            }

        } catch(java.lang.ClassCastException exp) {

        }

    }

    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public GestureDetector gestureDetector;
        public OnItemClickListener mListener;

        public static interface OnItemClickListener{

            public void onItemClick(View view , int position);
        }

        public RecyclerItemClickListener(Context ctx, OnItemClickListener observer)
        {

            mListener = observer;
            gestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View view = rv.findChildViewUnder(e.getX(),e.getY());
            if(view != null && mListener != null && gestureDetector.onTouchEvent(e))
            {

                mListener.onItemClick(view, rv.getChildAdapterPosition(view));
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
}
