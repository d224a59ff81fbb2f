/*
 * Shows the let-out properties of one housing entry as a tappable list. onCreateView reads the
 * Housing and EpsfCategory from the arguments. When the network is up and a user is logged in,
 * prepareLetOutPropertyList posts the section and component ids plus session credentials through
 * the shared Volley queue while a progress dialog shows. The response listener parses the result
 * array into letOutItems and binds the RecyclerView, whose RecyclerItemClickListener turns a
 * single tap into opening MyEpsfLetOutPropertyFragment for that row. The retry button rebuilds
 * this screen and the add button opens an empty form, both through fragment transactions.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.ixrano.mpowerhr.adapter.MyEpsfHloanLetoutListFragmentAdapter;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.Housing;
import com.ixrano.mpowerhr.objects.LetOutPropertyDetails;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener of the retry button only; the add button and the rows use their own
 * anonymous listeners.
 */
public class MyEpsfHloanLetoutListFragment extends Fragment implements View.OnClickListener {

    /**
     * Replaced by a new list on each successful response; the row click handler reads this field
     * at tap time, so it indexes the list the adapter was built from.
     */
    public ArrayList<LetOutPropertyDetails> letOutItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public MyEpsfHloanLetoutListFragmentAdapter mAdapter;
    /**
     * Created anew for each request and hidden by the response and error listeners; onDestroyView
     * closes it if the view goes away while it is still showing.
     */
    public ProgressDialog progressDialog = null;
    public Housing housingItem;
    /**
     * Stay empty when the fragment has no arguments, and are then sent as empty section_id and
     * component_id values.
     */
    public String sectionId = "", componentId = "";
    public EpsfCategory epsfCategory = null;

    public MyEpsfHloanLetoutListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // A request still running when the view is torn down would leave this dialog over a window
        // that no longer holds the fragment, so it is closed here first.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                // Detaching and reattaching destroys and rebuilds the view, so onCreateView runs
                // again and repeats the network check and the request.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
            default:
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.let_out_property));
        View view = inflater.inflate(R.layout.fragment_myitdf_letout_list, container, false);
        final MySession session = new MySession(getActivity().getApplicationContext());
        try {
            // The request is sent only when this value is non-null.
            String uniqueId = session.getLoggedInUser();
            final Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }
            Bundle args = getArguments();
            // The Housing is read from the housingItem key and the category from the itdfType key;
            // the Housing's section and component ids become the request filters.
            if(args != null){
                housingItem = (Housing) args.getSerializable("housingItem");
                epsfCategory = (EpsfCategory) args.getSerializable("itdfType");
                sectionId = housingItem.getSection_id();
                componentId = housingItem.getColu_slno();
            }
            // Offline, only the no-internet message is shown and no request is made.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            } else if (uniqueId != null) {
                prepareLetOutPropertyList(view);
            }
            TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            txtHeader.setText(getString(R.string.house_property_income));
            View btnAddLetOut = view.findViewById(R.id.btnAddProperty);
            btnAddLetOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle mainBundle = new Bundle();
                    Fragment newFragment = new MyEpsfLetOutPropertyFragment();
                    newFragment.setArguments(mainBundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, newFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

        } catch (Exception e) {
        }

        // Makes the root fill its parent, replacing the layout params that inflate took from the
        // container.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the dashboard entry and shows help while this screen is on top.
        MenuItem MnuItemHome = menu.findItem(R.id.mnuDashboard);
        MnuItemHome.setVisible(false);
        MenuItem mnuHelp = menu.findItem(R.id.mnuHelp);
        mnuHelp.setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    private void prepareLetOutPropertyList(final View view) {
        final LinearLayout mainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        // The themed dialog constructor is used from Lollipop on; older versions get the default
        // style.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        MySession mySession = new MySession(getActivity().getApplicationContext());
        final String username = mySession.getUserName();
        final String uniqueId = mySession.getUniqueId();
        final String passWord = mySession.getPassword();
        final String ipaddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());
        // The stored unique id is decrypted and hashed, and the hash is sent as paramN beside the
        // stored value, which is sent as userid.
        final String femployeeId = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
        final String paramN = GeneralFunctions.getSha2Hash(femployeeId);
        Request httpRequest;
        // One bundle is shared by every row tap of this list; each tap writes the same keys again
        // before the new fragment receives it.
        final Bundle args = new Bundle();
        httpRequest = new StringRequest(Request.Method.POST, "https://m.portal.example/index.php/api/EpsfApp/get_employee_housing_section_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Lowercased so the match ignores case. Only these three statuses are acted
                    // on; any other one only hides the loader.
                    switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String responseCode = GeneralFunctions.getResponseStatus(response);
                            if (Config.EXCEPTTIONS.contains(responseCode)) {
                                GeneralFunctions.showException(view, responseCode.toUpperCase(), getActivity());
                            } else {
                                final JSONObject jsonResponse = new JSONObject(response);
                                final JSONArray jsonArrayUnitDetails = jsonResponse.getJSONArray("result");
                                // Replaces the field instead of filling the old list, and a new
                                // adapter is built around the new list below.
                                letOutItems = LetOutPropertyDetails.fromJson(jsonArrayUnitDetails);
                                recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                mAdapter = new MyEpsfHloanLetoutListFragmentAdapter(letOutItems);
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                // Taps are detected through the RecyclerView's touch interception,
                                // not by listeners on the row views.
                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // getChildAdapterPosition gives -1 for a row whose adapter
                                        // position is unknown, for example while it is being
                                        // removed, so such taps are ignored.
                                        if (position < 0 || position >= letOutItems.size()) {
                                            return;
                                        }
                                        LetOutPropertyDetails letOutItem = letOutItems.get(position);
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        FragmentTransaction ft = fragmentManager.beginTransaction();
                                        // Removes any earlier entry named letoutlist and
                                        // everything above it before the new one is pushed under
                                        // the same name, so repeated taps do not stack several
                                        // form screens.
                                        fragmentManager.popBackStack("letoutlist", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                        Fragment newFragment = new MyEpsfLetOutPropertyFragment();
                                        // Without a housing item the form gets an empty bundle, as
                                        // with the add button.
                                        if (housingItem != null) {
                                            args.putSerializable("housingItem", housingItem);
                                            args.putSerializable("letOutItem", letOutItem);
                                            args.putSerializable("itdfType", epsfCategory);
                                        }
                                        newFragment.setArguments(args);
                                        ft.replace(R.id.container, newFragment);
                                        ft.addToBackStack("letoutlist");
                                        ft.commit();
                                    }
                                }));
                            }
                            // mAdapter is still null when no result list has been bound, as when
                            // the first response carries an exception status.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            // The container is revealed for both outcomes of a success status: the
                            // bound list and the exception message.
                            mainContainer.setVisibility(View.VISIBLE);
                            break;
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            // The server's status text is shown as an alert rather than through
                            // showException.
                            String responseStatus = GeneralFunctions.getResponseStatus(response);
                            GeneralFunctions.showAlert(getActivity(), responseStatus);
                            break;
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        default:
                            GeneralFunctions.hideLoader(progressDialog);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // A timeout has no networkResponse and is reported with the no-internet
                    // message.
                    GeneralFunctions.hideLoader(progressDialog);
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // Server error bodies are decoded as UTF-8 so the same authentication and
                    // status fields as a normal response can be read.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    String authentication = GeneralFunctions.isAuthenticated(responseBody);
                    // An auth failure returns before the status check below, so one error shows
                    // one message.
                    if (authentication.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    String responseCode = GeneralFunctions.getResponseStatus(responseBody);
                    // Statuses outside Config.EXCEPTTIONS produce no message, only the hidden
                    // loader.
                    if (Config.EXCEPTTIONS.contains(responseCode)) {
                        GeneralFunctions.showException(view, responseCode.toUpperCase(), getActivity());
                    }
                } catch (Exception ex) {
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, so sectionId and componentId are
                // read from the fields at that point, while the other values were fixed when the
                // request was created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", username);
                params.put("passwd", passWord);
                params.put("param1", ipaddress);
                params.put("param2", deviceId);
                params.put("param3", "5");
                params.put("paramN", paramN);
                params.put("version", "5");
                params.put("section_id", sectionId);
                params.put("component_id", componentId);
                return params;
            }
        };
        // Sets a 30-second timeout with zero retries, so a slow server reaches onErrorResponse
        // after one attempt instead of having the POST resent.
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(httpRequest);
        // Volley delivers callbacks to the main thread later, so the loader is shown before any
        // listener can hide it even though the request is already queued.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Turns a completed single tap on a row into an onItemClick call with that row's adapter
     * position, without consuming any touch.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;
        public GestureDetector mGestureDetector;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Returning true from onSingleTapUp is what makes the detector report the up event of
            // a plain tap, which is the signal used below.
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
            // The detector only sees events that land on a child, and the listener fires on the
            // event it reports as a tap.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false leaves interception unclaimed, so the RecyclerView keeps scrolling
            // and the rows still receive their touches.
            return false;
        }

        /**
         * Never reached, since onInterceptTouchEvent never claims the gesture.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

    }
}
