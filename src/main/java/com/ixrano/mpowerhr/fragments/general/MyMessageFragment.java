/*
 * Shows the logged-in user's messages in a list fetched from the server. Tapping a message opens a
 * detail screen, and swiping one left deletes it after confirmation. onCreateView inflates the
 * layout and, when the network is up and a user is logged in, calls prepareQueryList, which queues
 * a Volley POST and shows a progress dialog; the response listener then builds the RecyclerView,
 * its adapter, tap listener and swipe helper. The messages field feeds the adapter and is indexed
 * by list positions in both the tap and swipe handlers. deleteMessage sends one POST per confirmed
 * swipe, and the Retry button rebuilds the whole view.
 */
package com.ixrano.mpowerhr.fragments.general;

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
import android.support.v7.widget.helper.ItemTouchHelper;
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
import com.ixrano.mpowerhr.adapter.CustomMessageListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.Message;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the list and acts as the click listener for the Retry button found in its own layout.
 */
public class MyMessageFragment extends Fragment implements  View.OnClickListener{

    /**
     * Replaced wholesale by the parsed server result on each successful load, then passed to the
     * adapter; the tap and swipe handlers index into this same field by adapter or layout
     * position.
     */
    public ArrayList<Message> messages = new ArrayList<Message>();

    /**
     * A new dialog is created on each prepareQueryList call, shown once the request is queued, and
     * hidden by the response and error handlers.
     */
    public ProgressDialog progressDialog = null;
    public RecyclerView recyclerView;
    public CustomMessageListAdapter mAdapter;
    /**
     * Reset to 0 at the start of every deleteMessage call and set to 1 only when the delete
     * response authenticates as success.
     */
    public int messageRemoveStatus; //0- failed, 1- success

    public MyMessageFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment        
        View v;

        // The session is read here only to decide whether a fetch should start; with no logged-in
        // user and a working network, no request is sent.
        getActivity().setTitle("Messages");
        MySession mySession = new MySession(getActivity().getApplicationContext());

        v = inflater.inflate(R.layout.fragment_mymessage, container, false);
        String loggedInUser = mySession.getLoggedInUser();
        Button btnRetry = (Button) v.findViewById(R.id.btnRetry);

        // The null check lets layouts without a Retry button inflate without error.
        if(null != btnRetry){
            btnRetry.setOnClickListener(this);
        }

        // The network check comes first, so the no-internet screen wins even when a user is logged
        // in; in that case no progress dialog is created.
        if(!GeneralFunctions.isNetworkAvailable(getActivity())){
            GeneralFunctions.showException(v, "NO_INTERNET", getActivity());
        }else if( loggedInUser != null){
            prepareQueryList(v);
        }
        // Forces the root to fill its container whatever params the inflated layout carried.
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a still-visible loader from outliving the view it was shown over,
        // for example when the user leaves before the response arrives.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the Retry button is handled; other ids fall through without action.
        switch(v.getId()) {
            case R.id.btnRetry:
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Detaching and reattaching destroys and recreates the view, so onCreateView runs
                // again, repeats the network and login checks and sends a fresh request.
                ft.detach(MyMessageFragment.this).attach(MyMessageFragment.this).commit();
                break;
        }
    }

    /**
     * Builds and queues the notifications request; the list itself is only set up later, inside
     * the success branch of the response listener. Any exception while building the request is
     * swallowed, leaving the screen without a loader or a request.
     */
    private void prepareQueryList(final View v){

        try {
            final LinearLayout mainContainer;
            mainContainer = (LinearLayout) v.findViewById(R.id.ltMainContainer);

            // The themed dialog is used only on API 21 and above; older devices get the default
            // style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }


            MySession mySession = new MySession(getActivity().getApplicationContext());
            final String userName = mySession.getUserName();
            final String userId = mySession.getUniqueId();
            final String password = mySession.getPassword();
            // Derived from the session's unique id by passing it through
            // GeneralFunctions.aes_decrypt and then getSha2Hash, and sent as paramN alongside the
            // raw unique id.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());
            // Both are fixed strings sent with every request; param3 and version each carry "5".
            final String param3 = "5";
            final String version = "5";




            // Volley form-encodes the map returned by getParams below as the POST body.
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.hrportal.example/index.php/api/smartApp/get_notifications",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            String resp = null;
                            String logginStatus = "";

                            try {
                                // A null result makes toLowerCase throw, which the empty catch
                                // below absorbs, so the loader stays up; any value other than
                                // success, failed or unauthorized also matches no case and leaves
                                // it showing.
                                resp = GeneralFunctions.isAuthenticated(response);
                                // One bundle is created per response and reused by every tap on
                                // the list, each tap overwriting its "message" key.
                                final Bundle extras = new Bundle();

                                switch (resp.toLowerCase()){
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        logginStatus = GeneralFunctions.getResponseStatus(response);
                                        // A status listed in Config.EXCEPTTIONS shows the matching
                                        // error screen instead of the list; the adapter check and
                                        // container reveal below still run.
                                        if(Config.EXCEPTTIONS.contains(logginStatus)){
                                            GeneralFunctions.showException(v, logginStatus.toUpperCase(), getActivity());
                                        } else {

                                            JSONObject jsonObject = new JSONObject(response);
                                            // The list is read from the "result" array; a missing
                                            // key or a non-array value throws and is swallowed, so
                                            // the container stays in its inflated state.
                                            JSONArray jsonArray = jsonObject.getJSONArray("result");

                                            messages = Message.fromJson(jsonArray);
                                            recyclerView = (RecyclerView) v.findViewById(R.id.query_recycler);
                                            mAdapter =  new CustomMessageListAdapter(messages);
                                            recyclerView.setHasFixedSize(true);
                                            RecyclerView.LayoutManager  mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                            recyclerView.setLayoutManager(mLayoutManager);
                                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

                                            recyclerView.setItemAnimator(new DefaultItemAnimator());

                                            recyclerView.setAdapter(mAdapter);

                                            // Taps are caught through the touch listener defined
                                            // at the bottom of this class, which reports the
                                            // adapter position of the child under the finger.
                                            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view, int position) {
                                                    // getChildAdapterPosition can return -1 while the
                                                    // adapter is updating, so this guard also covers
                                                    // that case, not just stale positions past the end.
                                                    if (position < 0 || position >= messages.size()) {
                                                        return;
                                                    }
                                                    //Open the message details
                                                    final Message message = messages.get(position);
                                                    Fragment fragment = new MyMessageDetailFragment();
                                                    if (message != null) {
                                                        extras.putSerializable("message", message);
                                                    }

                                                    fragment.setArguments(extras);
                                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                                    // Replacing with addToBackStack lets Back return to
                                                    // this list; this fragment's view is destroyed and
                                                    // rebuilt, so it fetches again.
                                                    transaction.replace(R.id.container, fragment);
                                                    transaction.addToBackStack(null);
                                                    transaction.commit();

                                                }
                                            }));


                                            // No drag directions and LEFT as the only swipe
                                            // direction, so rows can be swiped left but not
                                            // reordered; onMove returning false matches that.
                                            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                                                @Override
                                                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                                                    return false;
                                                }
                                                @Override
                                                public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                                                    //Ask for confirmation before deleting the swiped message
                                                    final int position = viewHolder.getLayoutPosition();
                                                    // The id is captured at swipe time so the dialog's
                                                    // Yes handler deletes the row that was swiped even
                                                    // if the user waits before answering.
                                                    final String message_id = messages.get(position).getMessageId();

                                                    AlertDialog.Builder alertDialogBuilder; //to put icons, title & message
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                                                    } else {
                                                        alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                                    }

                                                    // Icon, title, message and both buttons are set
                                                    // before create(), since the builder only applies
                                                    // them to dialogs it creates afterwards.
                                                    alertDialogBuilder.setIcon(R.drawable.ic_checkbox_checked);
                                                    alertDialogBuilder.setTitle("Confirmation");
                                                    alertDialogBuilder.setMessage("Are you sure you want to delete the message?");

                                                    alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,int id) {
                                                            //Delete on the server and remove it from the list
                                                            deleteMessage(message_id);
                                                            // The row is removed from the list as soon as Yes is
                                                            // pressed, using the position captured at swipe
                                                            // time, without waiting for the server's reply.
                                                            messages.remove(position);
                                                            mAdapter.notifyDataSetChanged();
                                                        }
                                                    });

                                                    // A null listener means No just closes the dialog
                                                    // and the message stays in the list.
                                                    alertDialogBuilder.setNegativeButton("No",null);

                                                    //Create an alert dialog
                                                    AlertDialog alertDialog = alertDialogBuilder.create();

                                                    //Display the alert dialog
                                                    alertDialog.show();
                                                    // ItemTouchHelper leaves the swiped row slid off
                                                    // screen; redrawing the data set brings it back
                                                    // while the dialog is open, so answering No leaves
                                                    // the list unchanged.
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            };

                                            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
                                            // Attaching binds the swipe callback to this
                                            // RecyclerView; it is attached again each time a
                                            // successful response rebuilds the list.
                                            itemTouchHelper.attachToRecyclerView(recyclerView);
                                        }

                                        // mAdapter is still null on a first load that ended in an
                                        // exception status; after an earlier load on the same
                                        // instance, it refreshes the old adapter.
                                        if (mAdapter != null) {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        // The container is revealed for both the list and the
                                        // exception screen inside the success case.
                                        mainContainer.setVisibility(View.VISIBLE);
                                        break;
                                    case "failed":
                                    // failed and unauthorized share one branch, so both show the
                                    // invalid-user screen.
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                        break;
                                }
                            } catch (Exception ex) {

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //This code is executed if there is an error.

                            try {
                                // networkResponse is null when no HTTP response arrived, for
                                // example on a timeout. The loader is then hidden, the no-internet
                                // message is shown, and nothing below runs.
                                GeneralFunctions.hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // The error body is decoded as UTF-8 for the same helper checks
                                // the success path uses; an unsupported-encoding or parse
                                // exception ends up in the empty catch.
                                String body = new String(error.networkResponse.data,"utf-8");

                                // The checks run in turn, but an authentication failure ends the
                                // handling, so only one screen is shown.
                                if(GeneralFunctions.isAuthenticated(body).equalsIgnoreCase("failed")){
                                    GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                    return;
                                }

                                String status = GeneralFunctions.getResponseStatus(body);
                                // Only statuses listed in Config.EXCEPTTIONS produce a screen; any
                                // other status leaves the view as it is with the loader already
                                // hidden.
                                if(Config.EXCEPTTIONS.contains(status)){
                                    GeneralFunctions.showException(v, status.toUpperCase(), getActivity());
                                }
                            } catch (Exception ex) {

                            }

                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    // Built each time Volley asks for the body, from the values captured when the
                    // request was created, so session changes after queueing are not picked up.
                    Map<String, String> MyData = new HashMap<>();
                    MyData.put("userid", userId);
                    MyData.put("username", userName);
                    MyData.put("passwd", password);
                    MyData.put("param1", param1);
                    MyData.put("param2", param2);
                    MyData.put("param3", param3);
                    MyData.put("paramN", paramN);
                    MyData.put("version", version);
                    return MyData;
                }
            };

            // A 30000 ms timeout with 0 retries sends the request once; the backoff multiplier
            // only matters with retries, so a timeout goes straight to the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Queued on the shared request queue from VolleySingleton rather than a queue owned by
            // this fragment.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

            // Volley delivers responses on the main thread, which is busy running this method, so
            // the loader is always shown before any handler can hide it.
            GeneralFunctions.showLoader(v,progressDialog, getActivity());

        } catch (Exception ex) {

        }
    }

    /**
     * Sends one delete request for the given message id, using the same session values and derived
     * paramN as the list request.
     */
    private boolean deleteMessage(final String message_id){
        try {

            // The same credentials as the list request are read again from a fresh session object
            // on each delete.
            final MySession mySession = new MySession(getActivity().getApplicationContext());


            final String userName = mySession.getUserName();
            final String userId = mySession.getUniqueId();
            final String password = mySession.getPassword();
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

            messageRemoveStatus = 0;


            final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.hrportal.example/index.php/api/smartApp/delete_notification",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            String resp = null;

                            try {
                                resp = GeneralFunctions.isAuthenticated(response);
                                final Bundle extras = new Bundle();

                                // Only success sets the status to 1; failed and every other value
                                // set 0.
                                switch (resp.toLowerCase()) {
                                    case "success":
                                        messageRemoveStatus = 1;
                                        break;
                                    case "failed":
                                        messageRemoveStatus = 0;
                                        break;
                                    default:
                                        messageRemoveStatus = 0;
                                }

                            } catch (Exception ex) {

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //This code is executed if there is an error.

                            try {
                                if (error.networkResponse == null) {
                                    // getView() is used here because this method has no view
                                    // parameter; it returns the fragment's current root.
                                    GeneralFunctions.showException(getView(), getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String body = new String(error.networkResponse.data,"utf-8");

                                if(GeneralFunctions.isAuthenticated(body).equalsIgnoreCase("failed")){
                                    // A failed authentication on a delete shows only a snackbar,
                                    // leaving the list screen in place; other error statuses show
                                    // nothing.
                                    GeneralFunctions.showSnackbar("Invalid credentials, please try again.", getView());
                                }

                            } catch (Exception ex) {

                            }

                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> MyData = new HashMap<>();
                    MyData.put("userid", userId);
                    MyData.put("username", userName);
                    MyData.put("passwd", password);
                    MyData.put("message_id", message_id);
                    MyData.put("paramN", paramN);
                    // Sent as a literal here, matching the version value of the list request.
                    MyData.put("version", "5");
                    return MyData;
                }
            };

            // Same single-attempt policy as the list request: a 30000 ms timeout and no retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

        } catch (Exception ex) {

        }

        // Reports whether messageRemoveStatus equals 1 at the moment this line runs; the caller at
        // the Yes button ignores the value.
        return (messageRemoveStatus == 1) ? true: false;
    }



    /**
     * Turns single taps on RecyclerView children into item-click callbacks without taking over
     * scrolling or the children's own touch handling.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public GestureDetector gestureDetector;
        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returning true makes gestureDetector.onTouchEvent report true only for
            // the up event that ends a single tap, so scrolls and long presses produce no click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // The child is looked up at the event coordinates before the detector runs, so a tap
            // on empty space below the last row reports nothing.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never intercepts, so every event still reaches the children and the
            // RecyclerView's scrolling; the click is reported as a side effect.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
    }
}
