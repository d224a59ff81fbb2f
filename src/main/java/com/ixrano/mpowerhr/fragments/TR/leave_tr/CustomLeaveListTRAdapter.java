/*
 * A RecyclerView adapter for leave history rows. Each row shows the day count, a single date or a
 * date range, the leave type, an optional child placement date, and a status icon with a label.
 * onCreateViewHolder inflates fragment_leave_tr_row, MyViewHolder caches its views, and
 * onBindViewHolder fills them. Any failure while binding is swallowed, and the row keeps whatever
 * was set before it.
 */
package com.ixrano.mpowerhr.fragments.TR.leave_tr;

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

public class CustomLeaveListTRAdapter extends RecyclerView.Adapter<CustomLeaveListTRAdapter.MyViewHolder> {
    /**
     * Stored as given. getItemCount reads its size, so callers that change it must notify the
     * adapter.
     */
    public List<LeaveHistory> itemList;
    public CustomLeaveListTRAdapter(List<LeaveHistory> itemList) {
        this.itemList = itemList;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtDays, txtDate, txtLeaveType, txtChildPlacement, txtStatus;
        public ImageView statusImage;


        public MyViewHolder(View view) {
            super(view);
            try {
                txtDays = (TextView) view.findViewById(R.id.txtDays);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                txtLeaveType = (TextView) view.findViewById(R.id.txtLeaveType);
                statusImage = (ImageView) view.findViewById(R.id.statusImage);
                txtChildPlacement = (TextView) view.findViewById(R.id.txtChildPlacement);
                txtStatus = (TextView) view.findViewById(R.id.txtStatus);


            } catch (Exception e) {

            }
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            LeaveHistory leaveHistory = itemList.get(position);
            String numDays = leaveHistory.getNumDays();
            // "2.00" becomes "2", and only the exact text "1" gets the singular "day". A null
            // count throws here, and the rest of the row is not bound.
            numDays = numDays.replace(".00", "");
            String days = "";
            if (numDays.equals("1")) {
                days = numDays + " day";
            } else {
                days = numDays + " days";
            }
            holder.txtDays.setText(days);
            String fromDate = leaveHistory.getLeaveFrom();
            String toDate = leaveHistory.getLeaveTo();
            String toDisplay = "";
            // The raw strings are compared. Equal dates show one formatted date, while different
            // dates show "from To to".
            if (!fromDate.equals(toDate)) {
                toDisplay = " To " + GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", toDate);
            }
            String dateDisplay = GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", fromDate);
            holder.txtDate.setText(dateDisplay + "" + toDisplay);
            holder.txtLeaveType.setText(leaveHistory.getLeaveTypeDesc());
            String childPlacementDay = leaveHistory.getPlacement_days();
            // placement_days should parse as a number. A null or non-numeric value is treated as
            // zero, so no placement date is shown for this row.
            Double placementDay = 0.0;
            try {
                // A positive value such as "1.5" shows the placement line. "0", a negative number,
                // null or text hides it.
                placementDay = Double.parseDouble(childPlacementDay);
            } catch (NullPointerException | NumberFormatException e) {
            }
            if (placementDay > 0) {
                // The placement date must also be in yyyy-MM-dd form.
                String placementDate = GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", leaveHistory.getChild_placement());
                holder.txtChildPlacement.setVisibility(View.VISIBLE);
                holder.txtChildPlacement.setText("Date of placement: " + placementDate);
            } else {
                holder.txtChildPlacement.setVisibility(View.GONE);
            }
            // A null status becomes "" and falls to the default branch. Uppercasing lets
            // "approved" and "Approved" match the same case.
            switch (leaveHistory.getApplicationStatus() == null ? "" : leaveHistory.getApplicationStatus().toUpperCase()) {
                case "REJECTED":
                    holder.statusImage.setImageResource(R.drawable.ic_reject);
                    holder.txtStatus.setText("Rejected");
                    holder.statusImage.setImageResource(R.drawable.ic_reject);
                    holder.txtStatus.setText("Rejected");
                    break;
                case "APPROVED":
                    holder.statusImage.setImageResource(R.drawable.ic_accept);
                    holder.txtStatus.setText("Approved");
                    break;
                // A cancelled application is shown with the reject icon and the label "Rejected".
                case "CANCELLED":
                    holder.statusImage.setImageResource(R.drawable.ic_reject);
                    holder.txtStatus.setText("Rejected");
                    break;
                case "APPLIED":
                    holder.statusImage.setImageResource(R.drawable.ic_applied);
                    holder.txtStatus.setText("Applied");
                    break;
                default:
                    // An unknown status shows the applied icon with the server's status text as
                    // given.
                    holder.statusImage.setImageResource(R.drawable.ic_applied);
                    holder.txtStatus.setText(leaveHistory.getApplicationStatus());
            }
            // Even positions get palette_white and odd positions get offWhite.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        } catch (Exception e) {
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_leave_tr_row, parent, false);
        return new MyViewHolder(itemView);
    }
}
