/*
 * Shows the user's leave history, one row per LeaveHistory, with day count, date or date range,
 * leave type and a status icon with label. onCreateViewHolder inflates the row and MyViewHolder
 * caches its five views. onBindViewHolder derives each displayed value from the record, formats
 * dates through GeneralFunctions.getDateString, maps the application status to one of three icons
 * and labels, and alternates row colours by position.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.LeaveHistory;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

/**
 * Adapter class for Custom list for leave history list
 */
public class CustomLeaveListAdapter extends RecyclerView.Adapter<CustomLeaveListAdapter.MyViewHolder> {

    public List<LeaveHistory> itemList;

    public CustomLeaveListAdapter(List<LeaveHistory> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            LeaveHistory leaveHistory = itemList.get(position);

            // Only the literal ".00" is removed, so "2.00" becomes "2" while "1.50" stays "1.50".
            String days = leaveHistory.getNumDays().replace(".00", "");

            // Only exactly "1" is singular: "1" gives "1 day", "2" gives "2 days", "1.50" gives
            // "1.50 days".
            if (days.equals("1"))
                days = days + " day";
            else
                days = days + " days";

            holder.txtDays.setText(days);
            String leaveFrom = leaveHistory.getLeaveFrom();
            String leaveTo = leaveHistory.getLeaveTo();

            String startDate = "";
            String endDate = "";

            // When start and end dates match as strings, endDate stays empty and only the start
            // date is shown; otherwise " To " and the formatted end date are appended.
            if (!leaveFrom.equals(leaveTo))
                endDate = " To " + GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", leaveTo);

            // Both dates go through GeneralFunctions.getDateString with the stored pattern and the
            // display pattern.
            startDate = GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", leaveFrom);

            holder.txtDate.setText(startDate + endDate);
            holder.txtLeaveType.setText(leaveHistory.getLeaveTypeDesc());

            // A null status becomes "" and the rest are upper-cased, so "approved" and "Approved"
            // match the same case, and null falls through to the default.
            switch (leaveHistory.getApplicationStatus() == null ? "" : leaveHistory.getApplicationStatus().toUpperCase()) {
                case "REJECTED":
                // A cancelled application shares the rejected icon and the label "Rejected".
                case "CANCELLED":
                    holder.statusImage.setImageResource(R.drawable.ic_reject);
                    holder.txtStatus.setText("Rejected");
                    break;
                case "APPROVED":
                    holder.statusImage.setImageResource(R.drawable.ic_accept);
                    holder.txtStatus.setText("Approved");
                    break;
                case "APPLIED":
                    holder.statusImage.setImageResource(R.drawable.ic_applied);
                    holder.txtStatus.setText("Applied");
                     break;
                // Any status not listed, including null or empty, is shown the same as "APPLIED".
                default:
                    holder.statusImage.setImageResource(R.drawable.ic_applied);
                    holder.txtStatus.setText("Applied");
                    break;
            }

            // Even positions are white and odd ones off-white; both branches set a colour so a
            // reused row never keeps the old one.
            if (position % 2 == 0)
                holder.itemView.setBackgroundResource(R.color.palette_white);
            else
                holder.itemView.setBackgroundResource(R.color.offWhite);

        } catch (Exception e) {

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_leave_row, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtDays;
        public TextView txtDate;
        public TextView txtLeaveType;
        public ImageView statusImage;
        public TextView txtStatus;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtDays = (TextView) view.findViewById(R.id.txtDays);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                txtLeaveType = (TextView) view.findViewById(R.id.txtLeaveType);
                statusImage = (ImageView) view.findViewById(R.id.statusImage);
                txtStatus = (TextView) view.findViewById(R.id.txtStatus);
            } catch (Exception e) {

            }
        }
    }
}
