/*
 * Fills a grid of leave balances, one cell per LeaveTypeBalance, using the classic ArrayAdapter
 * getView pattern. A new cell is inflated only when no reusable view is passed in, and its views
 * are cached in a RecordHolder stored as the view's tag. Each call writes the count and truncated
 * leave type, and hides the divider on the last cell. The fields lastLeaveType and typeChangeCount
 * carry state from one getView call to the next.
 */
package com.ixrano.mpowerhr.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.LeaveTypeBalance;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;

/**
 * Custom Grid view Adapter class for showing leave details
 */
public class CustomLeaveGridViewAdapter extends ArrayAdapter<LeaveTypeBalance> {
    public Context context;
    public int layoutResId;
    public ArrayList<LeaveTypeBalance> balances = new ArrayList<>();
    public int itemCount = 0;
    public int typeChangeCount = 0;
    /**
     * These two fields persist across getView calls, so their values depend on the order in which
     * the grid asks for cells, and scrolling asks for the same positions again.
     */
    public String lastLeaveType = null;

    public CustomLeaveGridViewAdapter(Context context, int layoutResourceId,
                                      ArrayList<LeaveTypeBalance> balances) {
        super(context, layoutResourceId, balances);

        this.layoutResId = layoutResourceId;
        this.context = context;
        this.balances = balances;

        // itemCount is taken once from balances.size(); if that list grows or shrinks later, the
        // last-cell divider check still uses this original size.
        itemCount = balances.size();

    }

    public static class RecordHolder {
        public TextView countText;
        public TextView typeText;
        public View dividerView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            RecordHolder holder = null;

            // convertView is null when the grid has no cell to reuse; only then is the layout
            // inflated and a RecordHolder attached as the tag, and a reused cell relies on already
            // carrying that tag.
            if (row == null) {
                // The stored context must be an Activity; any other Context makes this cast throw,
                // and the method then returns row, which is still null at this point.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);

                holder = new RecordHolder();
                holder.countText = (TextView) row.findViewById(R.id.txtTypeCount);
                holder.typeText = (TextView) row.findViewById(R.id.txtType);
                holder.dividerView = row.findViewById(R.id.txtView);
                row.setTag(holder);
            } else {

                holder = (RecordHolder) row.getTag();
            }

            LeaveTypeBalance item = balances.get(position);

            if (item.getLeaveType() != null && lastLeaveType != item.getLeaveType())
                typeChangeCount++;

            lastLeaveType = item.getLeaveType();

            holder.countText.setText(item.getCount());
            // The leave type is passed through GeneralFunctions.truncate with a limit of 20 before
            // display.
            holder.typeText.setText(GeneralFunctions.truncate(item.getLeaveType(),20));
            holder.countText.setBackgroundResource(R.drawable.ic_leave_bg);

            // The divider is hidden only for the item at position itemCount - 1. With 4 items, that
            // is position 3.
            if ((position == itemCount - 1))  // it is last leave type
                holder.dividerView.setVisibility(View.GONE);
            else
                holder.dividerView.setVisibility(View.VISIBLE);

            return row;
        } catch (Exception e) {

        }

        // Reached only after an exception; it returns the row as far as it got, meaning
        // convertView, the newly inflated row, or null.
        return row;
    }
}
