/*
 * Shows one leave history entry, passed in as the "leaveHistory" argument, by filling text views
 * with its application number, type, formatted dates, day count, status and reason.
 */
package com.ixrano.mpowerhr.fragments.leave;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.LeaveHistory;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

public class MyLeaveDetailsFragment extends Fragment
{

    public MyLeaveDetailsFragment()
    {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getActivity().setTitle(getResources().getString(R.string.strLeave));
        Context context = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_leave_details, container, false);
        String date = "", days = "";

        try {
            TextView txtApplicationId = view.findViewById(R.id.txtApplicationId);
            TextView txtLeaveType = view.findViewById(R.id.txtLeaveType);
            TextView txtFromDate = view.findViewById(R.id.txtFromDate);
            TextView txtToDate = view.findViewById(R.id.txtToDate);
            TextView txtNumDays = view.findViewById(R.id.txtNumDays);
            TextView txtStatus = view.findViewById(R.id.txtStatus);
            TextView txtNote = view.findViewById(R.id.txtNote);

            LeaveHistory leaveHistory = (LeaveHistory) getArguments().getSerializable("leaveHistory");

            txtApplicationId.setText(leaveHistory.getApplicationNumber());
            txtLeaveType.setText(leaveHistory.getLeaveTypeDesc());

            // A stored value in yyyy-MM-dd form is reformatted as a two-digit day, a comma, a
            // short month name and the year.
            date = GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", leaveHistory.getLeaveFrom());
            txtFromDate.setText(date);

            date = GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", leaveHistory.getLeaveTo());
            txtToDate.setText(date);

            // Drops a ".00" suffix, so "1.00" becomes "1" and reads "1 day", while "2.00" reads "2
            // days"; "0.50" keeps its decimals and reads "0.50 days".
            days = leaveHistory.getNumDays().replace(".00", "");
            txtNumDays.setText(days.equals("1") ? days + " day" : days + " days");

            txtStatus.setText(leaveHistory.getApplicationStatus());
            txtNote.setText(leaveHistory.getLeaveReason());
        } catch (Exception e) {
        }

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }
}
