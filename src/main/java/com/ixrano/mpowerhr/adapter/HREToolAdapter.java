/*
 * Binds LeaveTypeBalance objects to grid cells, each showing a count and a leave type name passed
 * through GeneralFunctions.truncate with a limit of 20. A divider's visibility depends on how many
 * type changes occur up to the cell. The RecordHolder type of CustomLeaveGridViewAdapter is stored
 * as the convertView's tag, so recycled cells need no new lookups. totalCount is the list size
 * taken at construction.
 */
package com.ixrano.mpowerhr.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.LeaveTypeBalance;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;

public class HREToolAdapter  extends ArrayAdapter<LeaveTypeBalance> {
    public int layoutResource;
    public int totalCount = 0;
    public int  changeCount = 0;
    public String lastLeaveType = null;
    public Context context;
    public ArrayList<LeaveTypeBalance>  items = new ArrayList<LeaveTypeBalance>();

    public HREToolAdapter(Context context, int layoutResource, ArrayList<LeaveTypeBalance> objects) {
        super(context, layoutResource, objects);
        this.layoutResource = layoutResource;
        this.context = context;
        this.items = objects;
        this.totalCount = objects.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            CustomLeaveGridViewAdapter.RecordHolder holder = null;
            if (convertView == null) {
                // context must be an Activity for this cast; otherwise the exception is caught and
                // the null convertView is returned.
                convertView = ((Activity) context).getLayoutInflater().inflate(layoutResource, parent, false);
                holder = new CustomLeaveGridViewAdapter.RecordHolder();
                holder.countText = (TextView) convertView.findViewById(R.id.txtTypeCount);
                holder.typeText = (TextView) convertView.findViewById(R.id.txtType);
                holder.dividerView = convertView.findViewById(R.id.txtView);
                convertView.setTag(holder);
            } else {
                holder = (CustomLeaveGridViewAdapter.RecordHolder) convertView.getTag();
            }
            LeaveTypeBalance leaveType = items.get(position);
            // changeCount counts, by text, the type changes in the rows up to this position and is
            // recomputed on every getView call.
            changeCount = 0;
            lastLeaveType = null;
            // Walking positions 0 through position makes the result independent of the order in
            // which views are requested. For types A, A, B, C the counts are 1, 1, 2, 3. A null
            // type adds nothing but resets lastLeaveType, so A, null, A gives 1, 1, 2.
            for (int i = 0; i <= position; i++) {
                String type = items.get(i).getLeaveType();
                if (type != null) {
                    if (!type.equals(lastLeaveType)) {
                        ++changeCount;
                    }
                }
                lastLeaveType = type;
            }
            lastLeaveType = leaveType.getLeaveType();
            holder.countText.setText(leaveType.getCount());
            holder.typeText.setText(GeneralFunctions.truncate(leaveType.getLeaveType(),20));
            holder.countText.setBackgroundResource(R.drawable.ic_leave_bg);
            // The divider is hidden once changeCount reaches the size taken at construction, and
            // shown otherwise.
            if (changeCount == totalCount) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception cleHGVA) {
        }
        return convertView;
    }

    public static class RecordHolder {
    }
}
