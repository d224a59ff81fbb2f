/*
 * Lists the logged-in employee's family members, fetched by a POST with session credentials. It
 * shows either the list or an empty message, and an add button when the server flags and the
 * session edit right allow it. Tapping a row or pressing add opens MyEpsf80PersonalInfoAddFragment
 * under the back-stack name "familydetails"; only a row tap passes a FamilyId. When editing is
 * allowed, swiping a row left asks for confirmation. The adapter's delete callback posts a delete
 * request, and that request's outcome reloads the whole list. Each request replaces the shared
 * progressDialog field, so onDestroyView can dismiss only the latest one.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomEpsfFamilyListAdapter;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.FamilyMember;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyDetailsFragment extends Fragment implements SwipeToDelete.RecyclerViewItemTouchListener{
    /**
     * Replaced on each successful load. Only the add-button limit check reads this field; row
     * clicks use the list passed into prepareFamilyList.
     */
    public ArrayList<FamilyMember> members=new ArrayList<>();
    public ProgressDialog progressDialog=null;
    public View btnAdd;
    public RecyclerView recyclerView;
    public LinearLayout layoutFamilyList;
    public TextView no_family_list;
    public CustomEpsfFamilyListAdapter mAdapter;
    private RecyclerView.OnItemTouchListener itemClickListener;
    /**
     * Kept as server-style "Y"/"N" and numeric strings. canEdit comes from the session in
     * onCreateView, and the other two are overwritten by each successful load.
     */
    public String showDependent="N",canEdit="Y",dependentCount="0";

    public FamilyDetailsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_family_details, container, false);
        no_family_list = view.findViewById(R.id.no_family_list);
        layoutFamilyList = view.findViewById(R.id.layoutFamilyList);
        recyclerView = view.findViewById(R.id.holiday_recycler);
        MySession session = new MySession(getActivity().getApplicationContext());
        String loggedInUser = session.getLoggedInUser();
        canEdit=session.getCanEdit();
        // Swipe-to-delete is attached only for editable sessions, so onSwiped below never fires
        // otherwise.
        if(canEdit.equalsIgnoreCase("Y")) {
            // Drag flags 0 and swipe flag LEFT mean rows can only be swiped leftwards and never
            // reordered. Passing this routes swipes to onSwiped.
            SwipeToDelete swipeToDelete = new SwipeToDelete(0, ItemTouchHelper.LEFT, this);
            new ItemTouchHelper(swipeToDelete).attachToRecyclerView(recyclerView);
        }


        // No request is made without a network or a logged-in user, so the list stays in its
        // inflated state.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
        } else {
            if (loggedInUser != null) {
                loadPersonalDetails(view);
            }
        }
        btnAdd=view.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment=new MyEpsf80PersonalInfoAddFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Popping inclusively before adding a new "familydetails" entry keeps repeated
                // taps from piling up back-stack entries of the same name.
                fragmentManager.popBackStack("familydetails",FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.replace(R.id.container,fragment);
                fragmentTransaction.addToBackStack("familydetails");
                fragmentTransaction.commit();
            }
        });
        return view;
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem mnuDashboard = menu.findItem(R.id.mnuDashboard);
        mnuDashboard.setVisible(false);
        MenuItem menu_tab_help = menu.findItem(R.id.mnuHelp);
        menu_tab_help.setVisible(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here stops a still-visible loader from outliving this fragment's views when
        // the user leaves mid-request.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }
    /**
     * Builds a fresh loader and collects the session credentials, then posts to the basic-details
     * endpoint. The callbacks then fill or hide the list and the add button.
     */
    private void loadPersonalDetails(View view) {
       final LinearLayout ltMainContainer=view.findViewById(R.id.ltMainContainer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        final MySession session = new MySession(getActivity().getApplicationContext());
        final String username=session.getUserName();
        final String userid=session.getUniqueId();
        final String passwd=session.getPassword();
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        // paramN is the SHA-2 hash of the decrypted unique id. userid sends the stored value as it
        // is.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.staffportal.example/index.php/api/EpsfApp/get_employee_basic_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String auth = GeneralFunctions.isAuthenticated(response);
                    // Only these three lowercased results are handled. Any other value reaches
                    // default, which only hides the loader.
                    switch (auth.toLowerCase()) {
                        case "success":

                            GeneralFunctions.hideLoader(progressDialog);
                            final String responseStatus = GeneralFunctions.getResponseStatus(response);
                            // A status listed in Config.EXCEPTTIONS is shown upper-cased as an
                            // error, and the body is not parsed further.
                            if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());

                            } else {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArrayEpsf=jsonObject.getJSONArray("family_detail");
                                showDependent=jsonObject.getString("show_dependent");
                                // The key string must match the server's response exactly, or
                                // getString throws and the catch below drops the rest of this
                                // branch.
                                dependentCount=jsonObject.getString("depenetent_add_count");
                                members=FamilyMember.fromJson(jsonArrayEpsf);
                                // With no members, no adapter is built and only the empty message
                                // shows.
                                if (members.size() > 0) {
                                    prepareFamilyList(members,view);
                                     layoutFamilyList.setVisibility(View.VISIBLE);
                                     no_family_list.setVisibility(View.GONE);
                                } else {
                                    layoutFamilyList.setVisibility(View.GONE);
                                    no_family_list.setVisibility(View.VISIBLE);
                                }
                                // Add is shown only when both flags are not "N" and the count is
                                // below the server limit. For example, 2 members with a limit of
                                // "4" shows it, while 4 members with "4" hides it. A non-numeric
                                // limit throws, and the catch skips the remaining steps, including
                                // showing ltMainContainer.
                                if(!showDependent.equalsIgnoreCase("N") && !canEdit.equalsIgnoreCase("N")){
                                    if(members.size() < Integer.parseInt(dependentCount))
                                    {
                                        btnAdd.setVisibility(View.VISIBLE);
                                    }else{
                                        btnAdd.setVisibility(View.GONE);
                                    }
                                }else{
                                    btnAdd.setVisibility(View.GONE);
                                }

                            }

                            // Reached both for an error status and for parsed data, so the
                            // container appears in either case.
                            ltMainContainer.setVisibility(View.VISIBLE);


                            break;
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            final String errMsg = GeneralFunctions.getResponseStatus(response);
                            GeneralFunctions.showAlert(getActivity(), errMsg);
                            break;
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                        default:
                            GeneralFunctions.hideLoader(progressDialog);
                            break;
                    }
                }catch (Exception e){}

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The three locals are assigned step by step below. Each early return stops at the
                // first condition that explains the error.
                String responseBody = null;
                String auth = null;
                String responseStatus = null;
                GeneralFunctions.hideLoader(progressDialog);
                try {
                    // Volley gives no networkResponse on a timeout or lost connection. The
                    // no-internet message is shown then, after the loader is hidden.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    responseBody = new String(error.networkResponse.data, "utf-8");
                    auth = GeneralFunctions.isAuthenticated(responseBody);
                    // Here "failed" is reported as an invalid user, unlike the success listener,
                    // where "failed" shows the server's message.
                    if (auth.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }

                    responseStatus = GeneralFunctions.getResponseStatus(responseBody);
                    if (Config.EXCEPTTIONS.contains(responseStatus)) {
                        GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());

                    }
                }catch (Exception e){
                }




            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userid);
                params.put("username", username);
                params.put("passwd", passwd);
                params.put("param1", param1);
                params.put("paramN", paramN);
                // Sent with every request from this screen alongside the credentials.
                params.put("version", "5");

                return params;
            }
        };
        // A 30 s timeout with 0 retries, so Volley never resends the POST on its own.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        // Volley delivers callbacks on the main thread after this method returns. The loader is
        // therefore always shown before any callback hides it.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());

    }

    /**
     * Rebuilds the adapter around the new list and wires the delete callback to
     * deleteFamilyMember. It also swaps the row-click listener.
     */
    private void prepareFamilyList(final ArrayList<FamilyMember> members,View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        // The adapter reports a member id through this callback, and the id goes straight into a
        // delete request.
        mAdapter = new CustomEpsfFamilyListAdapter(members, new CustomEpsfFamilyListAdapter.DeleteFamilyMemberListener() {
            @Override
            public void getFamilyMemberId(String ID) {
                deleteFamilyMember(view,ID);
            }
        });

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // Removing the previous listener keeps each reload from stacking another click handler
        // that would open the add screen several times per tap.
        if (itemClickListener != null) {
            recyclerView.removeOnItemTouchListener(itemClickListener);
        }
        recyclerView.addOnItemTouchListener(itemClickListener = new MyEpsf80CPersonalInfoFragment.RecyclerItemClickListener(getActivity(), new MyEpsf80CPersonalInfoFragment.RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // getChildAdapterPosition can return -1 for a row that is being removed or
                // animated, so out-of-range positions are ignored.
                if (position < 0 || position >= members.size()) {
                    return;
                }
                Fragment fragment=new MyEpsf80PersonalInfoAddFragment();
                Bundle bundle=new Bundle();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentManager.popBackStack("familydetails",FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // Unlike the add button, a row tap passes the member's FamilyId so the next screen
                // knows which member was chosen.
                bundle.putString("FamilyId",members.get(position).getFamily_id());
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.container,fragment);
                fragmentTransaction.addToBackStack("familydetails");

                fragmentTransaction.commit();
            }
        }));
        mAdapter.notifyDataSetChanged();

    }
    /**
     * On "success", "failed" and a request error the whole list is reloaded from the server, so
     * the rows show what the server now holds.
     */
    private void deleteFamilyMember(View view,String FamilyId) {
        // This loader replaces the one in the field, so onDestroyView dismisses this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        final MySession session = new MySession(getActivity().getApplicationContext());
        final String username=session.getUserName();
        final String userid=session.getUniqueId();
        final String passwd=session.getPassword();
        final String familyId=FamilyId;
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://m.staffportal.example/index.php/api/EpsfApp/delete_employee_family_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be JSON with "message" and "result". Any other message value
                    // only hides the loader, with no reload and no notice.
                    JSONObject jsonObject = new JSONObject(response);
                    GeneralFunctions.hideLoader(progressDialog);
                    String message=jsonObject.getString("message");
                    String result=jsonObject.getString("result");
                    if(message.equalsIgnoreCase("success")){
                        Toast.makeText(getActivity(),result,Toast.LENGTH_SHORT).show();

                        loadPersonalDetails(view);
                    } else if(message.equalsIgnoreCase("failed")){
                        // The list reloads before the alert, so the rows show server state
                        // whatever the failure was.
                        loadPersonalDetails(view);
                        GeneralFunctions.showAlert(getActivity(),result);
                    }
                } catch ( Exception e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GeneralFunctions.hideLoader(progressDialog);
                loadPersonalDetails(view);
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userid);
                params.put("username", username);
                params.put("passwd", passwd);
                params.put("param1", param1);
                params.put("paramN", paramN);
                params.put("version", "5");
                // The only parameter that differs from the load request and picks the member to
                // delete.
                params.put("family_id",familyId);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        GeneralFunctions.showLoader(view, progressDialog, getActivity());

    }
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
      // Only adapter rows get the dialog. It is made non-cancelable below so the user must pick
      // yes or no, and the swiped row is then either removed or redrawn.
      if (viewHolder instanceof CustomEpsfFamilyListAdapter.MyViewHolder) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
            } else {
                builder = new AlertDialog.Builder(getActivity());
            }
            builder.setIcon(R.drawable.ic_checkbox_checked)
                    .setTitle(getString(R.string.confirmation))
                    .setMessage(getString(R.string.are_you_want_to_delete))
                    .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                GeneralFunctions.showException(null, getString(R.string.no_internet), getActivity());
                            } else {
                                // Reads the holder's current adapter position at click time, not
                                // the position captured when the swipe happened.
                                mAdapter.removeItem(viewHolder.getAdapterPosition());
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.radio_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // restore the swiped row
                            mAdapter.notifyDataSetChanged();
                        }
                    });
            final AlertDialog alert = builder.show();
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
        }
    }

    /**
     * Turns taps on RecyclerView rows into position callbacks. onSingleTapUp returns true only for
     * a completed tap, so scrolls and flings are not reported as clicks. The listener type comes
     * from MyEpsf80CPersonalInfoFragment.RecyclerItemClickListener, not from the interface
     * declared here.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public MyEpsf80CPersonalInfoFragment.RecyclerItemClickListener.OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final MyEpsf80CPersonalInfoFragment.RecyclerItemClickListener.OnItemClickListener listener) {
            mListener = listener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Null when the touch falls between rows or outside them, and then no callback is
            // made.
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                // The position can be -1 for a child that has no adapter position, so receivers
                // must range-check it.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            // Returning false never claims the gesture, so the RecyclerView keeps handling
            // scrolling and its own touch events.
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
