/*
 * Adapts a list of ShiftApproveItem records into rows of the shift approval history layout:
 * onCreateViewHolder inflates a row, MyViewHolder finds its four text views once, and
 * onBindViewHolder fills them with a localized label, a colon and the item's value, passing dates
 * through GeneralFunctions.getDateFormat.
 */
package com.ixrano.mpowerhr.fragments.TR.shift_tr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class ShiftApproveListAdapter extends RecyclerView.Adapter<ShiftApproveListAdapter.MyViewHolder> {
    public List<ShiftApproveItem> itemList;
    public Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtShiftName, txtShiftDate, txtStartTime, txtEndTime;

        public MyViewHolder(View view) {

            super(view);

            // Lookups run once per holder, not on each bind; a failure here is swallowed, which
            // leaves fields null so the later bind fails inside its own catch.
            try {
                txtShiftName = (TextView) view.findViewById(R.id.txtShiftName);
                txtShiftDate = (TextView) view.findViewById(R.id.txtShiftDate);
                txtStartTime = (TextView) view.findViewById(R.id.txtStartTime);
                txtEndTime = (TextView) view.findViewById(R.id.txtEndTime);
            } catch (Exception e) {
            }

        }

    }

    public ShiftApproveListAdapter(List<ShiftApproveItem> itemList, Context mContext) {

        this.itemList = itemList;

        this.mContext = mContext;

    }

    @Override
    public int getItemCount() {

        // Throws if itemList is null, because size is called on it directly; the list is the
        // caller's own object, not a copy.
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        try {
            ShiftApproveItem item = itemList.get(position);

            // Field names and contents differ: txtShiftName gets the employee name, txtShiftDate
            // the shift name, and the two time fields below get dates.
            holder.txtShiftName.setText(mContext.getResources().getString(R.string.employee_name) + ": " + item.getEmployee_name());
            holder.txtShiftDate.setText(mContext.getResources().getString(R.string.shift_name) + ": " + item.getShift_name());

            String txtStartDate = GeneralFunctions.getDateFormat((item.getStart_date()));

            String txtEndDate = GeneralFunctions.getDateFormat(item.getEnd_date());

            holder.txtStartTime.setText(mContext.getResources().getString(R.string.start_date) + ": " + txtStartDate);
            holder.txtEndTime.setText(mContext.getResources().getString(R.string.end_date) + ": " + txtEndDate);

        }catch (Exception e){
            // Logged rather than thrown, so one bad item does not stop the list; the row keeps
            // whatever text was set before the failure, possibly text from an earlier recycled
            // item.
            Log.e("ExceptionAdaper", String.valueOf(e.getMessage()), e);

        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row gets layout params from it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_myshift_approve_history_recycler_row, parent, false);

        return new MyViewHolder(itemView);

    }

}
