/*
 * Shows the tax-declaration dashboard. On view creation it checks for a network connection and a
 * logged-in user, then posts the session credentials and device identifiers through the shared
 * Volley queue. The response fills a one-row grid of categories, the guideline text and the
 * help/preview icon. A progress dialog is shown once the request is queued, hidden by the response
 * and error handlers, and dismissed in onDestroyView if still showing. The response stores the
 * submission flag and edit permission in fields that the help icon's click handler reads later,
 * and a tapped grid cell's group code picks the detail fragment that replaces the container on the
 * back stack.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomEpsfCategoryAdapter;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.general.Fragment404;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the main fragment responsible for displaying Income Tax dashboard
 */
public class MyEpsfDashboard extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * Set in onAttach only when the attached context is an Activity.
     */
    public Activity activity;

    /**
     * Starts as "N" until the server's emp_submitted value replaces it; compared
     * case-insensitively with "N" both to choose the icon drawable and to choose what the icon
     * opens.
     */
    public String showEpsfPreview = "N";
    /**
     * Defaults to "Y"; the response overwrites it with the first category's flag, and it is passed
     * to the preview screen under the "CanEdit" argument.
     */
    public String canEdit = "Y";

    /**
     * A new dialog is built on every prepareEPSFCategoryGrid call; onDestroyView dismisses
     * whichever one is current.
     */
    public ProgressDialog progressDialogDash = null;

    /**
     * Bound in onCreateView before the request is sent, so the response handler can swap its
     * drawable.
     */
    public ImageView img_help;

    /**
     * Replaced as a whole by the parsed server list; onItemClick indexes it by grid position,
     * which lines up because the adapter is built from this same list.
     */
    public ArrayList<EpsfCategory> epsfTypes = new ArrayList<>();

    /**
     * Stays null until the first response that gets past the exception-status check.
     */
    public CustomEpsfCategoryAdapter gridviewAdapter;
    public GridView gridView;


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public MyEpsfDashboard() {
    }

    /**
     * Prepares data for employee itdf dashboard.
     * @param view
     * parent {@link View}
     */
    private void prepareEPSFCategoryGrid(final View view) {
        // Themed dialog on Lollipop and later, default dialog on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialogDash = new ProgressDialog(getActivity());
        }
        try {
            // Made visible only inside the "success" branch, so it stays hidden for failed,
            // unauthorized or unparsable responses.
            final CoordinatorLayout itdfGroupLayout = (CoordinatorLayout) view.findViewById(R.id.itdfGroupView);
            final MySession session = new MySession(getActivity().getApplicationContext());
            final String userName = session.getUserName();
            final String userId = session.getUniqueId();
            // The session's unique id is run through aes_decrypt and then getSha2Hash, and the
            // result is sent as a separate form field.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String password = session.getPassword();
            // All request values are captured as finals up front because getParams reads them
            // later, when Volley builds the request body.
            final String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceId = GeneralFunctions.getDeviceId(getActivity());
            gridView = (GridView) view.findViewById(R.id.gridITDFDashboard);
            TextView txtGuidelines = (TextView) view.findViewById(R.id.txtGuidelines);
            // Cell taps are routed to this fragment's onItemClick.
            gridView.setOnItemClickListener(this);
            // Form-encoded POST whose fields come from getParams; Volley delivers both listeners
            // on the main thread, so they can touch views directly.
            StringRequest request = new StringRequest(Request.Method.POST, "https://hr-portal.example/index.php/api/EpsfApp/get_employee_menu_and_summary",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            try {

                                // Only "success", "failed" and "unauthorized" are handled; any
                                // other value only hides the loader.
                                switch (GeneralFunctions.isAuthenticated(result).toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        // A status listed in Config.EXCEPTTIONS shows the
                                        // exception view with that status in upper case instead of
                                        // parsing the body.
                                        String status = GeneralFunctions.getResponseStatus(result);
                                        if (Config.EXCEPTTIONS.contains(status)) {
                                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                        } else {
                                            // The body must carry guide_line, result, show_menu
                                            // and emp_submitted; a missing key throws a
                                            // JSONException, which the outer catch absorbs before
                                            // the layout is made visible.
                                            JSONObject obj = new JSONObject(result);
                                            String guide_line = obj.getString("guide_line");
                                            JSONArray resultsArray = obj.getJSONArray("result");
                                            String show_menu = obj.getString("show_menu");

                                            // "N" keeps the help icon, and any other value shows
                                            // the edit icon; the same field later decides whether
                                            // the icon opens the FAQ or the preview.
                                            showEpsfPreview=obj.getString("emp_submitted");
                                            if(showEpsfPreview.equalsIgnoreCase("N")){
                                                img_help.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_help));
                                            }else{
                                                img_help.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit));
                                            }

                                            epsfTypes = EpsfCategory.fromJson(resultsArray);
                                            // The edit permission is taken from the first category
                                            // and also saved to the session for other screens.
                                            canEdit = epsfTypes.get(0).getCanEdit();

                                            session.setCanEdit(canEdit);

                                            gridviewAdapter = new CustomEpsfCategoryAdapter(getActivity(), R.layout.fragment_myepsf_grid_row, epsfTypes, show_menu);
                                            // One column per item keeps every category on a single
                                            // row; for example, 6 categories give 6 columns.
                                            gridView.setNumColumns(gridviewAdapter.getCount());
                                            gridView.setAdapter(gridviewAdapter);
                                            // Runs after setAdapter because it measures a view
                                            // produced by the adapter.
                                            setDynamicWidth(gridView);
                                            Spanned sp;
                                            // On Android N and later, the list-separator flag
                                            // renders list items with single line breaks; older
                                            // releases use the legacy one-argument overload.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                sp = Html.fromHtml(guide_line, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST);
                                            } else {
                                                sp = Html.fromHtml(guide_line);
                                            }
                                            txtGuidelines.setText(sp);

                                        }
                                        // On the exception-status path this is either null or an
                                        // adapter left from an earlier load.
                                        if (gridviewAdapter != null) {
                                            gridviewAdapter.notifyDataSetChanged();
                                        }
                                        // Reached on both the parsed path and the exception-status
                                        // path.
                                        itdfGroupLayout.setVisibility(View.VISIBLE);
                                        break;
                                    // A "failed" result only clears the loader and shows no
                                    // message.
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        break;
                                    // Unauthorized sessions get the INVALID_USER exception view.
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    default:
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        break;
                                }

                            } catch (Exception ex) {

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialogDash);
                        // No network response at all, such as a timeout or an unreachable host, is
                        // reported as no internet.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 and checked with the same helpers,
                        // but here "failed" maps to INVALID_USER, unlike the success listener.
                        String errorString = new String(error.networkResponse.data, "utf-8");
                        String auth = GeneralFunctions.isAuthenticated(errorString);
                        if (auth.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String status = GeneralFunctions.getResponseStatus(errorString);
                        // Statuses outside the exception list leave only the hidden loader.
                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {

                    // A fresh map is built on each call, with param3 and version sent as fixed
                    // literals.
                    Map<String, String> params = new HashMap<>();
                    //returning parameters
                    params.put("userid", userId);
                    params.put("username", userName);
                    params.put("passwd", password);
                    params.put("param1", ipAddress);
                    params.put("param2", deviceId);
                    params.put("param3", "5");
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    return params;
                }
            };
            // 30-second timeout and zero retries, so the POST is attempted exactly once.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the application-wide singleton through the base context.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // Showing the loader after queuing is fine because listener callbacks are posted to
            // the main thread and cannot run until this method returns.
            GeneralFunctions.showLoader(view, progressDialogDash, this.getActivity());

        } catch (Exception ex) {
        }
    }

    //SETS GRID VIEW WIDTH TO FIT ALL ITEMS IN ONE ROW
    private void setDynamicWidth(GridView gridView)
    {
        // Without an adapter there is nothing to measure, so the width is left unchanged.
        ListAdapter mAdapter = gridView.getAdapter();
        if (null == mAdapter)
        {
            return;
        }
        int count = mAdapter.getCount();
        int totalHeight = 0;

        // Only the first cell is inflated and measured, on the assumption that every cell is the
        // same width.
        View mView = mAdapter.getView(0, null, gridView);

        // UNSPECIFIED on both axes lets the cell report its natural size with no parent
        // constraint.
        mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = mView.getMeasuredWidth();
        // Total width is cell width times item count; for example, 6 cells of 120 px give 720 px.
        totalHeight = count * width;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // A fixed pixel width replaces whatever the layout declared, letting the row grow past the
        // screen width.
        params.width = totalHeight ;
        gridView.setLayoutParams(params);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing while the view is torn down prevents a leaked-window error if the request is
        // still pending.
        if (progressDialogDash != null && progressDialogDash.isShowing())
            progressDialogDash.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Detaching and re-attaching in one transaction re-runs onCreateView, which repeats
            // the network check and the request.
            case R.id.btnRetry:
                getFragmentManager().beginTransaction()
                        .detach(this).attach(this).commit();
                break;


        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.tax_details));
        View rootView = inflater.inflate(R.layout.fragment_myepsf_dashboard, container, false);
        MySession session = new MySession(getActivity().getApplicationContext());
        // With no logged-in user type, no request is sent and the grid stays empty.
        String typeOfUser = session.getLoggedInUser();

        img_help = (ImageView) rootView.findViewById(R.id.img_help);
        img_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before submission the FAQ is added over android.R.id.content, covering the whole
                // screen, with a back-stack entry so Back removes it.
                if (showEpsfPreview.equalsIgnoreCase("N")) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Fragment fragment = new MyEpsfFaqFragment();
                    //Get access to the fragment fragmentTransaction
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    //Full screen layout will always be above all layouts similar to a FrameLayout
                    fragmentTransaction.add(android.R.id.content, fragment).addToBackStack(null).commit();


                } else {

                    Bundle bundle = new Bundle();
                    Fragment fragment = new EPSFPreviewFragment();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // Flag 1 is POP_BACK_STACK_INCLUSIVE, so any earlier "ep" entry and everything
                    // above it are popped before a new one is pushed, keeping a single preview
                    // entry.
                    fragmentManager.popBackStack("ep", 1);
                    // Add data to the bundle
                    bundle.putString("CanEdit", canEdit);
                    // Set argument for the fragment
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Add fragment to the activity
                    transaction.replace(R.id.container, fragment, "ep");
                    transaction.addToBackStack("ep");
                    transaction.commit();

                }
            }
        });

        // The button is looked up defensively because findViewById returns null if the layout
        // lacks it.
        Button retryButton = (Button) rootView.findViewById(R.id.btnRetry);
        if (retryButton != null) {
            retryButton.setOnClickListener(this);
        }
        // When offline, the exception view is shown right away and no request is queued.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());

        } else {
            if (typeOfUser != null) {
                prepareEPSFCategoryGrid(rootView);
            }
        }
        // Forces the root to fill its parent regardless of the container's own parameters.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same bundle, holding the tapped category under "itdfType", is handed to whichever
        // fragment is chosen.
        Bundle arguments = new Bundle();
        try {
            Fragment fragment;
            // Position maps directly into epsfTypes because the adapter was built from this list.
            EpsfCategory category = (EpsfCategory) epsfTypes.get(position);
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            if (category != null) {
                arguments.putSerializable("itdfType", category);
            }
            // An empty group code opens personal and family details, known codes open their own
            // list screens, and any other code falls through to Fragment404.
            switch (category.getITDFGroup()) {


                case "":
                    fragment = new PersonalAndFamilyDetailsFragment();
                    fragment.setArguments(arguments);
                    FragmentTransaction transaction = fm.beginTransaction();
                    // Each branch pops its own named entry inclusively before pushing the same
                    // name, so repeated taps on one category do not stack duplicates.
                    fm.popBackStack("profile", 1);
                    transaction.replace(R.id.container, fragment);
                    transaction.addToBackStack("profile");
                    transaction.commit();
                    break;


                case "80C":

                    fragment = new MyEpsf80CListFragment();
                    fragment.setArguments(arguments);
                    FragmentTransaction transaction3 = fm.beginTransaction();
                    fm.popBackStack("80c", 1);
                    transaction3.replace(R.id.container, fragment);
                    transaction3.addToBackStack("80c");
                    transaction3.commit();
                    break;

                case "HRA":
                    fragment = new MyEpsfHraListFragment();
                    fragment.setArguments(arguments);
                    FragmentTransaction transaction1 = fm.beginTransaction();
                    fm.popBackStack("hra", 1);
                    transaction1.replace(R.id.container, fragment);
                    transaction1.addToBackStack("hra");
                    transaction1.commit();
                    break;
                case "80U":
                    fragment = new MYEpsf80UListFragment();
                    fragment.setArguments(arguments);
                    FragmentTransaction transaction4 = fm.beginTransaction();
                    fm.popBackStack("80u", 1);
                    transaction4.replace(R.id.container, fragment);
                    transaction4.addToBackStack("80u");
                    transaction4.commit();
                    break;
                case "HOUSING_LOAN":
                    fragment = new MyEpsfHloanListFragment();
                    fragment.setArguments(arguments);
                    FragmentTransaction transaction2 = fm.beginTransaction();
                    fm.popBackStack("hl", 1);
                    transaction2.replace(R.id.container, fragment);
                    transaction2.addToBackStack("hl");
                    transaction2.commit();
                    break;
                case "PREV_INCOME":
                    fragment = new MyEpsfIncomePrevEmployerFragment();
                    fragment.setArguments(arguments);
                    FragmentTransaction transaction5 = fm.beginTransaction();
                    fm.popBackStack("pi", 1);
                    transaction5.replace(R.id.container, fragment);
                    transaction5.addToBackStack("pi");
                    transaction5.commit();
                    break;
                default:
                    fragment = new Fragment404();
                    fragment.setArguments(arguments);
                    FragmentTransaction transaction6 = fm.beginTransaction();
                    fm.popBackStack("default", 1);
                    transaction6.replace(R.id.container, fragment);
                    transaction6.addToBackStack("default");
                    transaction6.commit();

            }
        } catch (ClassCastException ex) {
        }
    }


}
