/*
 * Loads one section's housing-loan entries with a single POST and lists them. Tapping a row opens
 * a follow-up screen. onCreateView reads the category from the arguments and wires the header
 * image and retry button. If a network and a logged-in user are present, it then calls
 * prepareHouseLoanList, which builds the request, queues it with Volley and shows a progress
 * dialog. On success the response listener fills housingItems and categoryNotes, builds the
 * RecyclerView and attaches RecyclerItemClickListener, whose taps pick the next fragment by the
 * row's column number. The header image reads categoryNotes when tapped, so it passes notes only
 * after a successful response.
 */
package com.ixrano.mpowerhr.fragments.itdf;

import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.ixrano.mpowerhr.fragments.epsf.CategoryInfoFragment;
import com.ixrano.mpowerhr.fragments.general.Fragment404;
import com.ixrano.mpowerhr.objects.Housing;
import com.ixrano.mpowerhr.objects.ITDFCategory;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyItdfHloanListFragment extends Fragment implements View.OnClickListener {
    /**
     * Replaced by the list parsed from each successful response; the tap handler indexes it by
     * adapter position, so its order has to match the adapter's.
     */
    public ArrayList<Housing> housingItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public ITDFHloanListAdapter mAdapter;
    public ProgressDialog progressDialog = null;
    /**
     * Set from the "itdfType" argument and supplies the title, the header text and sectionId.
     */
    public ITDFCategory itdfType = null;
    /**
     * sectionId is sent as "section_id" in the request. categoryNotes stays empty until a
     * successful response sets it from "notes"; the header image passes whatever value it holds at
     * tap time.
     */
    public String sectionId = "", categoryNotes = "";
    public ImageView imgHeader;
    public TextView txtHeader;

    public MyItdfHloanListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            @SuppressWarnings("unused")
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_myitdf_hloan_list, container, false);
        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        imgHeader = (ImageView) view.findViewById(R.id.imgHeader);
        MySession session = new MySession(getActivity().getApplicationContext());
        try {
            // This user name only decides whether to load; prepareHouseLoanList reads its own
            // credentials from a new session.
            final String userName = session.getLoggedInUser();
            final Bundle bundle = getArguments();
            // Without arguments, itdfType stays null and sectionId stays empty, so the request
            // carries an empty section_id.
            if (bundle != null) {
                itdfType = (ITDFCategory) bundle.getSerializable("itdfType");
                getActivity().setTitle(itdfType.getDescription());
                txtHeader.setText(itdfType.getDescription());
                sectionId = itdfType.getSectionId();
            }
            imgHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The info fragment is added over android.R.id.content, covering the whole
                    // activity instead of replacing R.id.container. It goes on the back stack so
                    // Back removes it.
                    Fragment itdfIncomeFragment = new CategoryInfoFragment();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle itdfIncomeBundle = new Bundle();
                    itdfIncomeBundle.putString("categoryNotes", categoryNotes);
                    itdfIncomeFragment.setArguments(itdfIncomeBundle);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.add(android.R.id.content, itdfIncomeFragment).addToBackStack(null).commit();
                }
            });
            // The layout may lack a retry button, hence the null check before wiring it to
            // onClick.
            final Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }

            // With no network an error view is shown and no request is sent; with no logged-in
            // user nothing is loaded at all.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            } else if (userName != null) {
                prepareHouseLoanList(view);
            }
        } catch (Exception e) {
        }
        // Forces the root view to fill its parent whatever params the container would give it.
        view.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismisses the dialog if the view is torn down while the request is still pending, so the
        // dialog does not outlive the view it was shown for.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the dashboard and general help items and shows the ITDF help item; the menu must
        // hold all three ids or findItem returns null.
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(false);
        menu.findItem(R.id.mnuHelp_itdf).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                // Detaching and reattaching the same fragment rebuilds its view, which reruns
                // onCreateView and with it the network check and the request.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.detach(MyItdfHloanListFragment.this).attach(MyItdfHloanListFragment.this).commit();
                break;
        }
    }

    private void prepareHouseLoanList(final View view) {
        // Made visible only after a "success" status, so other outcomes leave the list container
        // as the layout defines it.
        final LinearLayout ltMainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        // The themed dialog constructor is used only from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        MySession session = new MySession(getActivity().getApplicationContext());
        final String userName = session.getUserName();
        final String userId = session.getUniqueId();
        final String password = session.getPassword();
        final String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());
        // The auth token is derived from the stored unique id, first through aes_decrypt and then
        // getSha2Hash, and is sent as "paramN".
        final String authToken = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
        final String url = "https://m.portal.example/index.php/api/ItdfApp/get_employee_section_details";

        // One bundle shared by every row tap; each tap overwrites "housingItem" before handing it
        // to the new fragment.
        final Bundle itdfBundle = new Bundle();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The status from isAuthenticated is lowercased, so matching ignores case; a
                    // status other than the three listed cases does nothing here.
                    switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String msg = GeneralFunctions.getResponseStatus(response);
                            // A status found in Config.EXCEPTTIONS is shown in upper case as an
                            // error view instead of building the list.
                            if (Config.EXCEPTTIONS.contains(msg)) {
                                GeneralFunctions.showException(view, msg.toUpperCase(), getActivity());

                            } else {
                                JSONObject resultObj = new JSONObject(response);
                                JSONArray jsonArray = resultObj.getJSONArray("result");

                                // Both "result" and "notes" must be present; a missing key throws
                                // JSONException, which skips the rest of this case, including
                                // showing the container.
                                housingItems = Housing.fromJson(jsonArray);
                                categoryNotes = resultObj.getString("notes");
                                recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                mAdapter = new ITDFHloanListAdapter(housingItems);
                                recyclerView.setHasFixedSize(true);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                // Taps are handled through the touch listener below rather than
                                // the adapter, using the position RecyclerView reports for the
                                // touched row.
                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // getChildAdapterPosition returns -1 for a row with no
                                        // adapter position, for example one being removed, so such
                                        // taps are ignored.
                                        if (position < 0 || position >= housingItems.size()) {
                                            return;
                                        }
                                        Housing housingSelected = housingItems.get(position);
                                        Fragment hLoanIncomeFragment = null;
                                        FragmentTransaction fragmentTransaction;
                                        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        fragmentTransaction = fragmentManager.beginTransaction();
                                        // Pops any earlier entry named "itdfhloanlist" and
                                        // everything above it, so repeated taps keep one such
                                        // entry instead of stacking detail screens.
                                        fragmentManager.popBackStack("itdfhloanlist", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                        // Example: a row whose getColu_slno() is "2" opens
                                        // MyItdfHloanIncomeFragment; any value other than "1", "2"
                                        // or "3" opens Fragment404.
                                        switch (housingSelected.getColu_slno()) {
                                            case "1":
                                                hLoanIncomeFragment = new MyItdfHloanLetoutListFragment();
                                                break;

                                            case "2":
                                                hLoanIncomeFragment = new MyItdfHloanIncomeFragment();
                                                break;

                                            case "3":
                                                hLoanIncomeFragment = new MyItdfOtherIncomeFragment();
                                                break;

                                            default:
                                                hLoanIncomeFragment = new Fragment404();
                                                break;
                                        }
                                        if (housingSelected != null) {
                                            itdfBundle.putSerializable("housingItem", housingSelected);
                                        }
                                        hLoanIncomeFragment.setArguments(itdfBundle);
                                        // Replaces R.id.container and names the entry
                                        // "itdfhloanlist", the same name the pop above looks for.
                                        fragmentTransaction.replace(R.id.container, hLoanIncomeFragment);
                                        fragmentTransaction.addToBackStack("itdfhloanlist");
                                        fragmentTransaction.commit();
                                    }
                                }));
                            }
                            // mAdapter is null until the first list is built, so an exception
                            // status on the first response skips the refresh.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            // Also runs when the status was an exception message, so the container
                            // shows beside the error view.
                            ltMainContainer.setVisibility(View.VISIBLE);
                            break;

                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            msg = GeneralFunctions.getResponseStatus(response);
                            GeneralFunctions.showAlert(getActivity(), msg);
                            break;

                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Volley leaves networkResponse null when no HTTP reply arrived, such as on a
                    // timeout or no connection. The no-internet message is then shown and this
                    // handler ends.
                    GeneralFunctions.hideLoader(progressDialog);
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8. A "failed" status here shows
                    // INVALID_USER, while on the success path "failed" shows an alert with the
                    // server message.
                    String response = new String(error.networkResponse.data, "utf-8");
                    if (GeneralFunctions.isAuthenticated(response).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    String msg = GeneralFunctions.getResponseStatus(response);
                    // Statuses outside Config.EXCEPTTIONS show nothing beyond hiding the loader.
                    if (Config.EXCEPTTIONS.contains(msg)) {
                        GeneralFunctions.showException(view, msg.toUpperCase(), getActivity());
                    }
                } catch (Exception e) {
                }
            }
        }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", userId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("param1", ipAddress);
                params.put("param2", deviceId);
                params.put("param3", "5");
                params.put("paramN", authToken);
                params.put("section_id", sectionId);
                params.put("version", "5");

                return params;
            }
        };
        // Timeout of 30 seconds with zero retries, so a slow server reaches onErrorResponse after
        // a single attempt.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
        // The loader is shown after queuing; Volley delivers responses on the main thread, so a
        // callback cannot hide it before this line has run.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Turns single taps on rows into item-click callbacks without consuming any touch, so
     * scrolling still reaches the RecyclerView.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public OnItemClickListener mListener;

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returning true makes gestureDetector.onTouchEvent report true only on
            // the up event of a single tap, so drags and long presses do not count as clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // findChildViewUnder returns null when the touch misses every row, and such touches
            // are skipped. Returning false means RecyclerView never hands the gesture to
            // onTouchEvent and keeps scrolling itself.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }
    }

}
