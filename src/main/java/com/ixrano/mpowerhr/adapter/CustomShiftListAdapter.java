/*
 * Adapts a list of ShiftItem objects to RecyclerView rows that show the shift name, date, start
 * time and end time. Each line is a label from string resources followed by ": " and the item's
 * value, so the Context given to the constructor is needed at bind time.
 */
package com.ixrano.mpowerhr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.ShiftItem;

import java.util.List;

public class CustomShiftListAdapter extends RecyclerView.Adapter<CustomShiftListAdapter.MyViewHolder> {

    /**
     * Used only to read the label strings; a null context makes each bind throw inside its try,
     * and the row's texts stay as they were.
     */
    public Context mContext;
    public List<ShiftItem> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtShiftName, txtShiftDate, txtStartTime, txtEndTime;
        public MyViewHolder(View view) {
            super(view);
            try {
                txtShiftName = view.findViewById(R.id.txtShiftName);
                txtShiftDate = (TextView) view.findViewById(R.id.txtShiftDate);
                txtStartTime = (TextView) view.findViewById(R.id.txtStartTime);
                txtEndTime = (TextView) view.findViewById(R.id.txtEndTime);
            } catch (Exception dbe) {
            }
        }
    }

    /**
     * Both arguments are stored as given; the list is read on every bind and count.
     */
    public CustomShiftListAdapter(List<ShiftItem> list, Context context) {
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_myshift_list_recycler_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            ShiftItem row = itemList.get(position);
            // String concatenation turns a null field into the text "null", so the line would read
            // the label, ": " and "null".
            holder.txtShiftName.setText(mContext.getResources().getString(R.string.shift_name) + ": " + row.getShift_name());
            holder.txtShiftDate.setText(mContext.getResources().getString(R.string.shift_date) + ": " + row.getDate());
            holder.txtStartTime.setText(mContext.getResources().getString(R.string.shift_start_time) + ": " + row.getStart_time());
            holder.txtEndTime.setText(mContext.getResources().getString(R.string.shift_end_time) + ": " + row.getEnd_time());
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

}
