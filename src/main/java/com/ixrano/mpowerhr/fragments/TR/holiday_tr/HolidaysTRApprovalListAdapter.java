/*
 * Binds a list of Holiday records to RecyclerView rows, with one row per list entry.
 * onCreateViewHolder inflates the row layout, and MyViewHolder looks up its child views once per
 * row. onBindViewHolder then fills those views with the labelled employee name, formatted date,
 * status and holiday name for a position, and alternates the row background.
 */
package com.ixrano.mpowerhr.fragments.TR.holiday_tr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Holiday;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class HolidaysTRApprovalListAdapter extends RecyclerView.Adapter<HolidaysTRApprovalListAdapter.MyViewHolder> {

    public List<Holiday> itemList;
    public Context mContext;

    /**
     * The list is kept by reference, not copied, so getItemCount and binding read whatever the
     * caller's list holds at the time.
     */
    public HolidaysTRApprovalListAdapter(List<Holiday> holidayList, Context context) {
        this.itemList = holidayList;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            Holiday history = itemList.get(position);
            // Set on every bind because a recycled row keeps whatever state it was last given.
            holder.layoutArrow.setVisibility(View.VISIBLE);

            holder.txtName.setText(mContext.getResources().getString(R.string.employee_name) + ": " + history.getEmployee_name());  //set Employee Name.

            String date = GeneralFunctions.getDateFormat(history.getHoliday());
            holder.txtDate.setText(mContext.getResources().getString(R.string.holiday_date) + ": " + date); //set Holiday Date

            holder.txtStatus.setText(history.getStatus()); //set Status

            // txtRemarks is reused to show the holiday name, which is taken from getHoliday_name.
            holder.txtRemarks.setText(mContext.getResources().getString(R.string.holiday_name) + ": " + history.getHoliday_name());  //set Holiday Name

            holder.imgHoliday.setImageResource(R.drawable.ic_holiday_date);

            // Even positions are white and odd ones off-white, so row 0 is white and row 1 is
            // off-white; setting both branches overrides any colour a recycled row carried.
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
                .inflate(R.layout.fragment_holiday_recycler_tr_item, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName, txtDate, txtStatus, txtRemarks;
        public ImageView imgHoliday;
        public LinearLayout layoutArrow;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = view.findViewById(R.id.txtName);
                txtDate = view.findViewById(R.id.txtDate);
                txtStatus = view.findViewById(R.id.txtStatus);
                txtRemarks = view.findViewById(R.id.txtRemarks);
                // The holiday icon view is looked up under the listImage id from the row layout.
                imgHoliday = view.findViewById(R.id.listImage);
                layoutArrow = view.findViewById(R.id.layoutArrow);
            } catch (Exception e) {

            }

        }
    }
}
