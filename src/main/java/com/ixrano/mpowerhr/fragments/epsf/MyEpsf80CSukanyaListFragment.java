/*
 * Lists the SukanyaSamriddhiModel entries of one 80C item, loading them with a single
 * authenticated Volley POST. From the list the user can open MyEpsf80cSukanyaAddFragment through
 * the add button or by tapping a row. onCreateView reads the EightyCItem and EpsfCategory from the
 * arguments, fills the static header fields and wires the listeners. It calls prepareSukanyaList
 * only when a network is available and a logged-in user name exists. The response handler replaces
 * the shared label, dependent and calendar lists, which both navigation paths then pack into the
 * add fragment's arguments.
 */
package com.ixrano.mpowerhr.fragments.epsf;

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
import com.ixrano.mpowerhr.adapter.CustomEpsfSukanyaListAdapter;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.CalendarStartEndDates;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.GeneralList;
import com.ixrano.mpowerhr.objects.MedicalInsuranceLabels;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.SukanyaSamriddhiModel;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as a click listener only for the retry button, which rebuilds this fragment's view so the
 * request is sent again.
 */
public class MyEpsf80CSukanyaListFragment extends Fragment implements View.OnClickListener{

    /**
     * Stays null until a successful response has been parsed, which is why the handler checks it
     * before calling notifyDataSetChanged.
     */
    public CustomEpsfSukanyaListAdapter mAdapter;
    public RecyclerView recyclerView;
    public View btnAdd;
    public TextView txtDeclared, txtSubmitted, txtApproved, txtRemarks, txtFormHeading;
    public TextView txtHeader;
    public EightyCItem eightyCItem;
    /**
     * These lists start empty and each successful response replaces them with new instances rather
     * than filling them. If the add button is tapped before any response, the add fragment gets
     * the empty lists.
     */
    public ArrayList<SukanyaSamriddhiModel> sukanyaSamriddhiModelArrayList = new ArrayList<>();
    public ArrayList<MedicalInsuranceLabels> medicalInsuranceLabelsArrayList = new ArrayList<>();
    public ArrayList<GeneralList> dependentArrayList = new ArrayList<>();
    public ArrayList<CalendarStartEndDates> calendarStartEndDatesArrayList = new ArrayList<>();

    /**
     * Created in prepareSukanyaList, so it is still null if no request was ever queued;
     * onDestroyView checks for that.
     */
    public ProgressDialog progressDialog = null;
    public LinearLayout layout_sukanya_list;
    public TextView txt_no_records_sukanya;

    /**
     * The empty defaults are what the info overlay receives when the fragment has no arguments.
     */
    public String helpText = "";
    public String footerNotes = "";
    /**
     * Both are sent as request parameters and stay empty when no arguments were supplied.
     */
    public String sectionId = "";
    public String componentId   = "";
    public EpsfCategory epsfType = null;

    /**
     * Builds the loader and reads the session and device values, then queues the POST and shows
     * the loader last. Volley delivers the listeners' results later on the main thread. The view
     * passed in must be the fragment root, because the handlers look up ltMainContainer and
     * holiday_recycler inside it.
     */
    private void prepareSukanyaList(final View view)
    {
        final LinearLayout ltMainContainer = (LinearLayout)view.findViewById(R.id.ltMainContainer);
        // MyDialogTheme is applied only from API 21 up; older versions get the default dialog
        // style.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        }
        else
        {
            progressDialog = new ProgressDialog(getActivity());
        }
        // The values are captured in final locals, so getParams sends what the session held when
        // this method ran.
        MySession session = new MySession(getActivity().getApplicationContext());
        final String username = session.getUserName();
        final String uniqueid = session.getUniqueId();
        final String password = session.getPassword();

        final String myip_address = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String mydevice_id = GeneralFunctions.getDeviceId(getActivity());
        // paramN carries the SHA-2 hash of the decrypted unique id.
        final String hash_data = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        // One bundle serves every row tap made under this response. Each tap writes the same keys
        // into it before it becomes the new fragment's arguments.
        final Bundle bundle = new Bundle();
        Request financialInfoReq = new StringRequest(Request.Method.POST, "https://api.hr-portal.example/index.php/api/EpsfApp/get_all_subform_details", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    // isAuthenticated reduces the body to a result word that is compared in
                    // lowercase; a value other than the three cases matches nothing and nothing
                    // happens.
                    String strResult = GeneralFunctions.isAuthenticated(response);
                    switch(strResult.toLowerCase())
                    {
                        case "success":    // regular checking
                            GeneralFunctions.hideLoader(progressDialog);
                            // A body that passes authentication can still carry a status listed in
                            // Config.EXCEPTTIONS; that status is shown as an exception screen
                            // instead of being parsed.
                            String apiStatus = GeneralFunctions.getResponseStatus(response);
                            if(Config.EXCEPTTIONS.contains(apiStatus))
                            {
                                GeneralFunctions.showException(view, apiStatus.toUpperCase(), getActivity());
                            }
                            else
                            {
                                JSONObject jObj = new JSONObject(response);
                                // getString and getJSONArray throw JSONException when a key is
                                // missing. Handling then ends in the catch below, so the later
                                // steps, including showing ltMainContainer, do not run.
                                txtDeclared.setText(jObj.getString("decl_total_value"));
                                txtSubmitted.setText(jObj.getString("sub_total_value"));
                                JSONArray jArray = jObj.getJSONArray("result");
                                sukanyaSamriddhiModelArrayList = SukanyaSamriddhiModel.fromJson(jArray);
                                // An empty result hides the list container and shows the
                                // no-records text instead.
                                if(sukanyaSamriddhiModelArrayList.size() > 0)
                                {
                                    layout_sukanya_list.setVisibility(View.VISIBLE);
                                    txt_no_records_sukanya.setVisibility(View.GONE);
                                }
                                else
                                {
                                    layout_sukanya_list.setVisibility(View.GONE);
                                    txt_no_records_sukanya.setVisibility(View.VISIBLE);
                                }

                                // The add button shows only while there are fewer entries than the
                                // no_of_multiples cap and canEdit is not "N" in any case. For
                                // example, a cap of "2" with one entry and canEdit "Y" gives 1 <
                                // 2, so the button is visible. With two entries, or with canEdit
                                // "n", it is hidden.
                                if(sukanyaSamriddhiModelArrayList.size() < Integer.parseInt(eightyCItem.getNo_of_multiples()) && !epsfType.getCanEdit().equalsIgnoreCase("N"))
                                {
                                    btnAdd.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    btnAdd.setVisibility(View.GONE);
                                }

                                JSONArray jArray1 = jObj.getJSONArray("labels");
                                medicalInsuranceLabelsArrayList = MedicalInsuranceLabels.fromJson(jArray1);
                                JSONArray jArray2 = jObj.getJSONArray("dependent_list");
                                dependentArrayList = GeneralList.fromJson(jArray2);
                                JSONArray jArray3 = jObj.getJSONArray("calender_date");
                                calendarStartEndDatesArrayList = CalendarStartEndDates.fromJson(jArray3);

                                // Each successful response wraps the newly parsed list in a new
                                // adapter.
                                recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                mAdapter = new CustomEpsfSukanyaListAdapter(sukanyaSamriddhiModelArrayList, getActivity());
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.addItemDecoration(new com.ixrano.mpowerhr.adapter.DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // getChildAdapterPosition returns RecyclerView.NO_POSITION
                                        // (-1) for a child not bound to the adapter, and an index
                                        // can be stale. Either case is ignored rather than causing
                                        // an out-of-range get.
                                        if (position < 0 || position >= sukanyaSamriddhiModelArrayList.size()) {
                                            return;
                                        }
                                        SukanyaSamriddhiModel sukanyaSamriddhiModel = sukanyaSamriddhiModelArrayList.get(position);
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                                        // Back-stack entries named "sukanyalist" are popped
                                        // inclusively, and the new transaction is then added under
                                        // that same name.
                                        fragmentManager.popBackStack("sukanyalist", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                        Fragment sukanyaAddFragment = new MyEpsf80cSukanyaAddFragment();
                                        if (sukanyaSamriddhiModel != null) {
                                            bundle.putSerializable("SukanyaItem", sukanyaSamriddhiModel);
                                        }
                                        // The "itdfType" key holds epsfType, the same key this
                                        // fragment reads from its own arguments in onCreateView.
                                        bundle.putSerializable("eightyCItem", eightyCItem);
                                        bundle.putSerializable("itdfType", epsfType);
                                        bundle.putSerializable("SukanyaMemberLabels", medicalInsuranceLabelsArrayList);
                                        bundle.putSerializable("DependentList", dependentArrayList);
                                        bundle.putSerializable("CalendarStartEndDateList", calendarStartEndDatesArrayList);
                                        sukanyaAddFragment.setArguments(bundle);
                                        // Replacing the content of R.id.container removes this
                                        // list's view; going back restores it, and onCreateView
                                        // sends the request again.
                                        fragTransaction.replace(R.id.container, sukanyaAddFragment);
                                        fragTransaction.addToBackStack("sukanyalist");
                                        fragTransaction.commit();
                                    }
                                }));
                            }
                            // Runs for the exception-status path as well; by then mAdapter may
                            // still be null if nothing has been parsed.
                            if(mAdapter != null) mAdapter.notifyDataSetChanged();
                            // The main container is shown only in the success case, so failed and
                            // unauthorized responses leave it as the layout sets it.
                            ltMainContainer.setVisibility(View.VISIBLE);
                            break;
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            String failedMsg = GeneralFunctions.getResponseStatus(response);
                            GeneralFunctions.showAlert(getActivity(), failedMsg);
                            break;
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                    }
                }
                catch (Exception ex) { }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try
                {
                    // The loader is hidden before anything else, so every error path closes it.
                    GeneralFunctions.hideLoader(progressDialog);
                    // With no HTTP response at all, as on a timeout or no connection, the error is
                    // shown as the no-internet message.
                    if(error.networkResponse == null)
                    {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 and put through the same authentication
                    // and status checks used for successful responses.
                    String errStr = new String(error.networkResponse.data, "utf-8");
                    String strResult = GeneralFunctions.isAuthenticated(errStr);
                    // The status check runs only if the auth check passes, so one error body cannot
                    // trigger both messages.
                    if(strResult.equalsIgnoreCase("failed"))
                    {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    // Statuses not listed in Config.EXCEPTTIONS produce no message.
                    String status = GeneralFunctions.getResponseStatus(errStr);
                    if(Config.EXCEPTTIONS.contains(status))
                    {
                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                    }
                }
                catch (Exception ex) { }
            }
        }
        )
        {
            // Volley form-encodes this map into the POST body when the request runs, so section_id
            // and component_id are read from the fields at that moment.
            @Override
            public Map<String,String> getParams()
            {
                Map<String,String> params = new HashMap<String,String>();
                params.put("userid", uniqueid);
                params.put("username", username);
                params.put("passwd", password);
                params.put("param1", myip_address);
                params.put("param2", mydevice_id);
                params.put("param3", "5");
                params.put("paramN", hash_data);
                params.put("version", "5");
                params.put("section_id", sectionId);
                params.put("component_id", componentId);
                params.put("platform", "ANDROID");
                return params;
            }
        };
        // A 30-second timeout with zero retries means a slow request reaches onErrorResponse once
        // and is not resent.
        financialInfoReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared singleton queue; the loader is shown only after the request has
        // been queued.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(financialInfoReq);
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Dismissing here keeps the dialog from outliving the view when the user leaves before a
     * response; hideLoader in the listeners covers normal completion.
     */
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
            Activity activity = (Activity)context;
        }
    }

    /**
     * btnRetry is the only view registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                FragmentManager fragManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragManager.beginTransaction();

                // Detaching destroys this fragment's view and attaching builds a new one.
                // onCreateView therefore runs again and resends the request if a network is
                // available.
                fragmentTransaction.detach(MyEpsf80CSukanyaListFragment.this).attach(MyEpsf80CSukanyaListFragment.this).commit();
                break;
        }
    }

    /**
     * Without setHasOptionsMenu, onPrepareOptionsMenu would not be called for this fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.fragment_myepsf_80c_sukanya_list, container, false);

        MySession session = new MySession(getActivity().getApplicationContext());
        View imgHeader = fragmentView.findViewById(R.id.imgHeader);
        txtHeader = (TextView) fragmentView.findViewById(R.id.txtHeader);
        txtDeclared = (TextView) fragmentView.findViewById(R.id.txtDeclared);
        txtSubmitted = (TextView) fragmentView.findViewById(R.id.txtSubmitted);
        txtApproved = (TextView) fragmentView.findViewById(R.id.txtApproved);
        txtRemarks = (TextView) fragmentView.findViewById(R.id.txtRemarks);
        txtFormHeading = (TextView) fragmentView.findViewById(R.id.txtFormHeading);
        layout_sukanya_list = (LinearLayout) fragmentView.findViewById(R.id.layout_sukanya_list);
        txt_no_records_sukanya = (TextView) fragmentView.findViewById(R.id.txt_no_records_sukanya);

        try
        {
            // A null logged-in name means no request is sent, and the main container stays as the
            // layout defines it.
            final String fullName = session.getLoggedInUser();
            Bundle _bundle = getArguments();

            // Without arguments, eightyCItem and epsfType remain null and the header and amount
            // views keep their layout text.
            if(_bundle != null){
                eightyCItem = (EightyCItem) _bundle.getSerializable("eightyCItem");
                epsfType = (EpsfCategory) _bundle.getSerializable("itdfType");

                getActivity().setTitle(eightyCItem.getCol_description());
                sectionId = eightyCItem.getSection_id();
                componentId = eightyCItem.getColu_slno();

                txtApproved.setText(eightyCItem.getEpsf_appr_amount());
                txtRemarks.setText(eightyCItem.getEpsf_remarks());
                helpText = eightyCItem.getHelptext();
                footerNotes = eightyCItem.getFooter_notes();

                txtHeader.setText(eightyCItem.getCol_description());
                txtFormHeading.setText(eightyCItem.getCol_description());
            }

            // The info fragment is added over android.R.id.content, the activity's root, rather
            // than replacing anything, so this list stays underneath. Back pops the overlay.
            imgHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment catInfoFragment = new CategoryInfoFragment();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("footerNotes", footerNotes);
                    bundle.putString("helpText", helpText);
                    catInfoFragment.setArguments(bundle);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.add(android.R.id.content, catInfoFragment).addToBackStack(null).commit();
                }
            });

            // The null check allows a layout variant without a retry button.
            final Button btnRetry   = (Button) fragmentView.findViewById(R.id.btnRetry);
            if(btnRetry != null) btnRetry.setOnClickListener(this);

            fragmentView.findViewById(R.id.btnFaq);

            // The add path matches a row tap except that it uses a fresh bundle and leaves out
            // "SukanyaItem".
            btnAdd = fragmentView.findViewById(R.id.btnAdd);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment sukanyaAddFragment;
                    Bundle bundle = new Bundle();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                    fragmentManager.popBackStack("sukanyalist", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    sukanyaAddFragment = new MyEpsf80cSukanyaAddFragment();
                    bundle.putSerializable("eightyCItem", eightyCItem);
                    bundle.putSerializable("itdfType", epsfType);
                    bundle.putSerializable("SukanyaMemberLabels", medicalInsuranceLabelsArrayList);
                    bundle.putSerializable("DependentList", dependentArrayList);
                    bundle.putSerializable("CalendarStartEndDateList", calendarStartEndDatesArrayList);
                    sukanyaAddFragment.setArguments(bundle);
                    fragTransaction.replace(R.id.container, sukanyaAddFragment);
                    fragTransaction.addToBackStack("sukanyalist");
                    fragTransaction.commit();
                }
            });

            // Without a network the no-internet screen is shown and no request is made.
            if(!GeneralFunctions.isNetworkAvailable(getActivity()))
            {
                GeneralFunctions.showException(fragmentView, getString(R.string.no_internet), getActivity());
            }
            else if(fullName != null)
            {
                prepareSukanyaList(fragmentView);
            }
        }
        catch (Exception ex) { }
        // The WRAP_CONTENT values are overwritten at once, so the root fills its parent in both
        // directions.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        fragmentView.setLayoutParams(params);
        return  fragmentView;
    }

    /**
     * While this fragment is showing, the dashboard item is hidden and help is shown. findItem
     * returns null for an id the menu lacks, so the menu must contain both ids.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.mnuDashboard);
        item.setVisible(false);

        MenuItem helpItem = menu.findItem(R.id.mnuHelp);
        helpItem.setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Converts single taps on RecyclerView children into position callbacks. The gesture
     * detector's onSingleTapUp returns true, so onTouchEvent reports true on the up event that
     * completes a tap. Drags and flings give no callback.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);

        }

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

            });
        }

        /**
         * The child under the touch point is resolved before the tap check. Returning false never
         * claims the gesture, so scrolling and the children's own clicks keep working.
         */
        @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if(childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));

            }
            return false;

        }
        /**
         * RecyclerView sends events here only after onInterceptTouchEvent returns true, which it
         * does not, so this stays empty.
         */
        @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

}
