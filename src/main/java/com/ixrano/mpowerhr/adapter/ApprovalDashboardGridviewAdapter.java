/*
 * Binds leave-type balance entries into grid cells, reusing each inflated cell through a holder
 * stored as its view tag. For each position, getView fills the count and the type label, which is
 * passed through GeneralFunctions.truncate, and then rescans the list from the start to decide
 * whether the cell's divider shows. The list and its size come from the constructor, and the scan
 * state in typeChangeCount and lastLeaveType is held in shared fields that are reset on every
 * call.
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

public class ApprovalDashboardGridviewAdapter extends ArrayAdapter<LeaveTypeBalance> {

    public int layoutResourceId;
    public Context context;
    /**
     * Taken once from objects.size() at construction, so the divider test compares against this
     * value and not against the list's current size.
     */
    public int itemCount = 0;
    public int typeChangeCount = 0;
    public String lastLeaveType = null;
    public ArrayList<LeaveTypeBalance> items = new ArrayList<LeaveTypeBalance>();

    public ApprovalDashboardGridviewAdapter(Context context, int layoutResourceId, ArrayList<LeaveTypeBalance> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = objects;
        this.itemCount = objects.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CustomLeaveGridViewAdapter.RecordHolder holder;
        try {
            if (row == null) {
                // The context must be an Activity for this cast. Otherwise the exception is caught
                // below and getView returns a null row, because no cell was inflated.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new CustomLeaveGridViewAdapter.RecordHolder();
                holder.countText = (TextView) row.findViewById(R.id.txtTypeCount);
                holder.typeText = (TextView) row.findViewById(R.id.txtType);
                holder.dividerView = row.findViewById(R.id.txtView);

                row.setTag(holder);
            } else {
                holder = (CustomLeaveGridViewAdapter.RecordHolder) row.getTag();
            }

            LeaveTypeBalance object = items.get(position);

            // typeChangeCount is recounted over the items up to this position on every getView call,
            // so rebinds while scrolling give the same result.
            typeChangeCount = 0;
            lastLeaveType = null;
            // Counts positions whose non-null type differs from the item before it. For types A,
            // A, B at position 2 that gives 2, so with three items the divider stays visible.
            // Equality with itemCount is reached only at the last position, and only when no two
            // neighbours share a type and none is null.
            for (int i = 0; i <= position; i++) {
                String leaveType = items.get(i).getLeaveType();
                if (leaveType != null) {
                    if (!leaveType.equals(lastLeaveType)) {
                        typeChangeCount++;
                    }
                }
                lastLeaveType = leaveType;
            }

            holder.countText.setText(object.getCount());
            // The leave type and a limit of 20 are handed to GeneralFunctions.truncate before
            // display.
            holder.typeText.setText(GeneralFunctions.truncate(object.getLeaveType(), 20));
            holder.countText.setBackgroundResource(R.drawable.ic_leave_bg);

            // The divider is hidden once the change count reaches the item count, and shown
            // otherwise.
            if (typeChangeCount == itemCount) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {

        }

        return row;
    }

    public static class RecordHolder {
    }
}
