/*
 * Shows one category of overtime applications as a vertical list, built from lists passed in
 * through the fragment's arguments. onCreateView reads "ApplicationsList", "AssignedList" and
 * "OvertimeName", splits the applications by status, and hands the list that matches the name to
 * OvertimeApplicationsAdapter. Rows can be tapped only when the name is "Assigned", ignoring case.
 * In that case the nested RecyclerItemClickListener turns a single tap into an adapter position,
 * and the fragment replaces the container with EmployeeApplyOvertimeFragment, carrying the tapped
 * entry. The arguments must be set before the view is created.
 */
package com.ixrano.mpowerhr.fragments.TR.overtime_tr;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;

import java.util.ArrayList;

public class OvertimeApplicationsFragment extends Fragment {
    /**
     * Replaced by the "ApplicationsList" argument in onCreateView, then split by status into the
     * approved and applied lists.
     */
    public ArrayList<OvertimeDashboardApplications> applicationsArrayList=new ArrayList<>();
    /**
     * Replaced by the "AssignedList" argument; it is shown for any name other than Approved or
     * Applied, and tap positions index into it.
     */
    public ArrayList<OvertimeDashboardApplications> assignedArrayList=new ArrayList<>();
    /**
     * Filled only by the status split in onCreateView.
     */
    public ArrayList<OvertimeDashboardApplications> approvedArrayList=new ArrayList<>();
    public ArrayList<OvertimeDashboardApplications> appliedArrayList=new ArrayList<>();
    public RecyclerView recyclerViewAssignedOTList;
    public OvertimeApplicationsAdapter mAdapter;
    /**
     * Category name from the "OvertimeName" argument; it is shown as the heading, chooses the list
     * and is passed to the adapter.
     */
    public String OvertimeName = "";
    public Activity activity;
    public TextView txtOvertimeName;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The field is set only for an Activity host; for any other context it keeps its previous
        // value.
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.ot_application));
        View rootView = inflater.inflate(R.layout.fragment_overtime_applications, container, false);
        txtOvertimeName = (TextView)rootView.findViewById(R.id.txtOvertimeName);
        // The bundle must hold all three keys; the serialized lists are cast to ArrayList without
        // checking their elements.
        Bundle bundle=this.getArguments();
        applicationsArrayList=(ArrayList)bundle.getSerializable("ApplicationsList");
        assignedArrayList=(ArrayList)bundle.getSerializable("AssignedList");
        OvertimeName=bundle.getString("OvertimeName");
        txtOvertimeName.setText(OvertimeName);
        recyclerViewAssignedOTList = (RecyclerView) rootView.findViewById(R.id.recyclerViewAssignedOTList);
        // An entry may have a null status. Null statuses and statuses other than Approved or
        // Applied are left out of both split lists.
        for (OvertimeDashboardApplications dashboardApplications : applicationsArrayList){
            if("Approved".equalsIgnoreCase(dashboardApplications.getStatus()))
            {
                approvedArrayList.add(dashboardApplications);
            }
            else  if("Applied".equalsIgnoreCase(dashboardApplications.getStatus()))
            {
                appliedArrayList.add(dashboardApplications);
            }
        }
        // Names match without regard to case, so "approved" picks approvedArrayList; any other
        // name, such as "Assigned", falls through to assignedArrayList.
        if(OvertimeName.equalsIgnoreCase("Approved")) {
            mAdapter = new OvertimeApplicationsAdapter(getActivity(), approvedArrayList,OvertimeName);
        } else if (OvertimeName.equalsIgnoreCase("Applied")){
            mAdapter = new OvertimeApplicationsAdapter(getActivity(), appliedArrayList,OvertimeName);
        }else{
            mAdapter = new OvertimeApplicationsAdapter(getActivity(), assignedArrayList,OvertimeName);
        }
        // Tells RecyclerView that changes to the adapter's contents do not change the view's own
        // size.
        recyclerViewAssignedOTList.setHasFixedSize(true);
        // The layout manager is built without an orientation, so it uses LinearLayoutManager's
        // default vertical orientation.
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(recyclerViewAssignedOTList.getContext());
        recyclerViewAssignedOTList.setLayoutManager(horizontalLayoutManagaer);
        recyclerViewAssignedOTList.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        recyclerViewAssignedOTList.setItemAnimator(new DefaultItemAnimator());
        recyclerViewAssignedOTList.setAdapter(mAdapter);

        // Rows in the other categories get no click handling here.
        if(OvertimeName.equalsIgnoreCase("Assigned")) {
            recyclerViewAssignedOTList.addOnItemTouchListener(new OvertimeApplicationsFragment.RecyclerItemClickListener(getActivity(), new OvertimeApplicationsFragment.RecyclerItemClickListener.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // getChildAdapterPosition returns -1 when the row has no current adapter
                    // position, so both ends of the range are checked before indexing.
                    if (position < 0 || position >= assignedArrayList.size()) {
                        return;
                    }
                    // This index lines up with the rows on screen because the name "Assigned" is
                    // neither Approved nor Applied, so the adapter was built on this same list.
                    OvertimeDashboardApplications overtimeDashboardApplications = assignedArrayList.get(position);
                    Fragment fragment = new EmployeeApplyOvertimeFragment();
                    Bundle bundle = new Bundle();
                    if (overtimeDashboardApplications != null) {
                        bundle.putSerializable("AssignedDetails", overtimeDashboardApplications);
                    }
                    fragment.setArguments(bundle);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container, fragment);
                    // Back navigation pops the apply screen and returns to this list.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                }
            }));
        }
        mAdapter.notifyDataSetChanged();
        // The root view fills its parent in both directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Reports single taps on RecyclerView rows as clicks with the row's adapter position. It never
     * claims the touch stream, so scrolling and the rows' own handling continue.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent e) {
        }

        public GestureDetector mGestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returns true only when a single tap ends, so the detector reports true
            // only for that event, and scrolls and long presses trigger no click.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // A touch that is not over a row finds no child and is ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false leaves the event to RecyclerView's normal handling.
            return false;
        }
    }
}
