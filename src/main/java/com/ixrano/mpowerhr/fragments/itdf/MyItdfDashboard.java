/*
 * Builds the income tax proof dashboard. onCreateView inflates the layout and wires the FAQ and
 * retry buttons. When the network is up and a user is logged in, it calls prepareITDFCategoryGrid.
 * That method posts session credentials and device identifiers through Volley, shows a progress
 * dialog, and on success fills a single-row grid with ITDFCategory items and HTML guideline text.
 * onItemClick reads the itdfTypes list filled by that response and opens the matching detail
 * fragment. onDestroyView dismisses the shared progress dialog if the view goes away while a
 * request is pending.
 */
package com.ixrano.mpowerhr.fragments.itdf;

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
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomItdfCategoryAdapter;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.general.Fragment404;
import com.ixrano.mpowerhr.objects.ITDFCategory;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyItdfDashboard extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Replaced by the parsed server result on success. onItemClick indexes into it, so it stays
     * empty until a response arrives.
     */
    public ArrayList<ITDFCategory> itdfTypes = new ArrayList<>();
    public GridView gridView;
    public CustomItdfCategoryAdapter gridviewAdapter;
    /**
     * Created in prepareITDFCategoryGrid and null before then, which is why onDestroyView checks
     * it before dismissing.
     */
    public ProgressDialog progressDialogDash = null;

    public MyItdfDashboard() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("Income tax proof");
        final View view = inflater.inflate(R.layout.fragment_myitdf_dashboard, container, false);
        MySession session = new MySession(getActivity().getApplicationContext());
        String loggedInUser = session.getLoggedInUser();
        View faqImage = view.findViewById(R.id.imageBtnFaq);
        // The FAQ fragment is added over android.R.id.content instead of replacing the dashboard,
        // so it covers the whole activity content and Back pops it.
        faqImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                FragmentManager fragManager= getActivity().getSupportFragmentManager();
                MyItdfFaqFragment details = new MyItdfFaqFragment();
                FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.add(android.R.id.content,details).addToBackStack(null).commit();
            }
        });
        // The retry button is looked up with a null check, so a layout without btnRetry still
        // works.
        Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
        if(btnRetry!=null) {
            btnRetry.setOnClickListener(MyItdfDashboard.this);
        }
        // With no network, the no_internet message is shown and no request is sent. With a network
        // but no logged-in user, the grid is simply left unloaded.
        if(!GeneralFunctions.isNetworkAvailable(getActivity())){
            String data = getString(R.string.no_internet);
            GeneralFunctions.showException(view, data, getActivity());
        } else if(loggedInUser!=null) {
            prepareITDFCategoryGrid(view);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to the activity window, so it is dismissed here to keep it from
        // outliving the fragment's view while a request is still pending.
        if (progressDialogDash != null && progressDialogDash.isShowing())
            progressDialogDash.dismiss();
        super.onDestroyView();
    }

    private void prepareITDFCategoryGrid(final View view){
        // From Lollipop on, the dialog uses the app's MyDialogTheme; older versions use the
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialogDash = new ProgressDialog(getActivity());
        }
        try {
            final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.itdfGroupView);
            MySession session = new MySession(getActivity().getApplicationContext());
            final String userName = session.getUserName();
            final String uniqueId = session.getUniqueId();
            final String pwdExpDate = session.getPasswordExpiryDate();
            // The stored unique id is first decrypted and then hashed with SHA-2 to form the empId
            // value sent as paramN.
            final String empId = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String password = session.getPassword();
            final String myIp = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String did = GeneralFunctions.getDeviceId(getActivity());
            gridView = (GridView) view.findViewById(R.id.gridITDFDashboard);
            final TextView txtGuideline = (TextView) view.findViewById(R.id.txtGuidelines);
            // The click listener is set before any data exists, but clicks can only arrive once
            // the adapter is set in onResponse.
            gridView.setOnItemClickListener(this);
            String getDashDetails = "https://m.portal.example/index.php/api/ItdfApp/get_employee_menu_and_summary";
            StringRequest postRequest = new StringRequest(Request.Method.POST, getDashDetails,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The auth result is matched in lower case. Any value other than
                                // success, failed or unauthorized matches no case, and the loader
                                // stays showing.
                                String auth = GeneralFunctions.isAuthenticated(response);
                                String message = "", error = "";
                                switch (auth.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        error = GeneralFunctions.getResponseStatus(response);
                                        // A status listed in Config.EXCEPTTIONS is shown as an
                                        // error view in place of the grid, and the JSON is not
                                        // parsed.
                                        if (Config.EXCEPTTIONS.contains(error)) {
                                            GeneralFunctions.showException(view, error, getActivity());
                                        } else {
                                            JSONObject jsonObj = new JSONObject(response);
                                            String guideLine = jsonObj.getString("guide_line");
                                            JSONArray jsonArray = jsonObj.getJSONArray("result");
                                            itdfTypes = ITDFCategory.fromJson(jsonArray);
                                            gridviewAdapter = new CustomItdfCategoryAdapter(getActivity(), R.layout.fragment_myitdf_grid_row, itdfTypes);
                                            // Setting as many columns as there are categories lays
                                            // every item out in one row; for example, 7 categories
                                            // give 7 columns.
                                            gridView.setNumColumns(itdfTypes.size());
                                            gridView.setAdapter(gridviewAdapter);
                                            setDynamicWidth(gridView);
                                            Spanned result = Html.fromHtml(guideLine);
                                            txtGuideline.setText(result);
                                        }
                                        // This runs on the error branch too. The adapter is then
                                        // non-null only if an earlier response already built it,
                                        // and the layout is made visible either way.
                                        if (gridviewAdapter != null) {
                                            gridviewAdapter.notifyDataSetChanged();
                                        }
                                        coordinatorLayout.setVisibility(View.VISIBLE);
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        message = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), message);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialogDash);
                                        error = "INVALID_USER";
                                        GeneralFunctions.showException(view, error, getActivity());
                                        break;
                                }
                            } catch (Exception ex) {
                                // This is reached when the JSON lacks guide_line or result, or
                                // cannot be parsed. The loader was already hidden before parsing
                                // began.
                                GeneralFunctions.showAlert(getActivity(), "Unable to load the categories. Please try again.");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialogDash);
                                // Without a networkResponse, such as on a timeout or lost
                                // connection, there is no body to read, so the no_internet message
                                // is shown.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                String auth = GeneralFunctions.isAuthenticated(responseBody);
                                // In the error path, "failed" is treated as an invalid user,
                                // unlike the success path, where "failed" shows the server's
                                // status in an alert.
                                if (auth.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }
                                String errorValue = GeneralFunctions.getResponseStatus(responseBody);
                                // A status not listed in Config.EXCEPTTIONS shows nothing here;
                                // the loader has already been hidden.
                                if (Config.EXCEPTTIONS.contains(errorValue)) {
                                    GeneralFunctions.showException(view, errorValue.toUpperCase(), getActivity());
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", uniqueId);
                    params.put("username", userName);
                    params.put("passwd", password);
                    params.put("expirydate", pwdExpDate);
                    params.put("param1", myIp);
                    params.put("param2", did);
                    params.put("param3", "5");
                    params.put("paramN", empId);
                    params.put("version", "5");
                    return params;
                }
            };
            // A 30-second timeout with 0 retries means one attempt only, so a timeout goes
            // straight to onErrorResponse.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
            // The loader is shown after the request is queued. Volley delivers callbacks on the
            // main thread, so hideLoader in a callback always runs after this line.
            GeneralFunctions.showLoader(view, progressDialogDash, getActivity());
        } catch(Exception ex) {
        }

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Bundle args = new Bundle();
        try {
            Fragment fragment;
            ITDFCategory itdfObject = (ITDFCategory) itdfTypes.get(position);
            String category = itdfObject.getITDFGroup();
            int code;
            // Group names map to codes 0–6. Any other name gives -1, which opens Fragment404.
            switch(category){
                case "80C": code=2; break;
                case "HRA": code=0;break;
                case "LTA": code=5;break;
                case "80U": code=3; break;
                case "HOUSING_LOAN": code=1;break;
                case "PREV_INCOME": code=4; break;
                case "EXEMPTIONS": code=6; break;
                default: code=-1;
            }

            // Each code picks a destination fragment; for example, "80U" gives 3 and opens
            // MyItdfTaxExemptionsFragment, and an unknown group gives -1 and opens Fragment404.
            switch (code) {
                case 0: //HRA
                    fragment = new MyItdfHraListFragment();
                    break;
                case 1:
                    fragment = new MyItdfHloanListFragment();
                    break;
                case 2:
                    fragment = new MyItdfTax80cFragment();
                    break;
                case 3:
                    fragment = new MyItdfTaxExemptionsFragment();
                    break;
                case 4:
                    fragment = new MyItdfIncomePrevEmployerFragment();
                    break;
                case 5:
                    fragment = new MyItdfMedicalLTAExemptions();
                    break;
                case 6:
                    fragment = new MyItdfExemptionsTest();
                    break;
                default:
                    fragment = new Fragment404();
                    break;
            }
            if (itdfObject != null) {
                // The tapped category travels to the detail fragment as the serializable argument
                // "itdfType".
                args.putSerializable("itdfType", itdfObject);
            }
            fragment.setArguments(args);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Replacing R.id.container and adding to the back stack lets Back return to this
            // dashboard.
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        } catch(ClassCastException ex){

        }
    }
    @Override
    public void onClick(View v) {
        // Detaching and reattaching the fragment runs onCreateView again, which rechecks the
        // network and sends a fresh request.
        if(v.getId() == R.id.btnRetry){
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(MyItdfDashboard.this).attach(MyItdfDashboard.this).commit();
        }
    }
    /**
     * Sets the grid width to the first item's natural width times the item count; for example, a
     * 120px item and 5 items give 600px. It expects the adapter to hold at least one item and
     * assumes all items share that width.
     */
    private void setDynamicWidth(GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {
            return;
        }
        int totalWidth = 0;
        int items = gridViewAdapter.getCount();
        View listItem = gridViewAdapter.getView(0, null, gridView);
        // A spec of 0 is UNSPECIFIED, so the item is measured at its natural size without any
        // parent limit.
        listItem.measure(0, 0);
        totalWidth += listItem.getMeasuredWidth() * items;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        gridView.setLayoutParams(params);
    }
}
