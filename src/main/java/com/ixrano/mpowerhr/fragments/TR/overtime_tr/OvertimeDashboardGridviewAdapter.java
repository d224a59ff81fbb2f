/*
 * Fills grid cells that pair each overtime category name with its count. The types and counts
 * lists are parallel and read at the same position, so counts must hold at least as many items as
 * types. Each cell shows the count on a fixed background and the name beside it. The action view
 * is hidden only in the last cell. Any exception while binding a cell is caught, and the view is
 * returned as it stands.
 */
package com.ixrano.mpowerhr.fragments.TR.overtime_tr;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;

import java.util.ArrayList;

public class OvertimeDashboardGridviewAdapter extends ArrayAdapter<String> {
    public Context context;
    public int layoutResourceId;
    /**
     * Set from types.size() in the constructor and used to find the last cell.
     */
    public int totalCount = 0;
    /**
     * Counts bindings whose non-null type is a different object reference from lastType; lastType
     * holds the type from the previous getView call.
     */
    public int changeCount = 0;
    public String lastType = null;
    public ArrayList<String> types = new ArrayList<String>();
    public ArrayList<String> counts = new ArrayList<String>();

    public OvertimeDashboardGridviewAdapter(Context context, int layoutResourceId,
                                        ArrayList<String> types,
                                        ArrayList<String> counts) {
        super(context, layoutResourceId, types);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        totalCount = types.size();
        this.types = types;
        this.counts = counts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            RecordHolder holder = null;
            // A new view is inflated once, and its child lookups are cached in a RecordHolder
            // stored as its tag; a recycled view reuses that holder.
            if (convertView == null) {
                // The context must be an Activity for this cast; otherwise the exception is
                // caught, and binding that cell stops.
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                convertView = inflater.inflate(layoutResourceId, parent, false);
                holder = new RecordHolder();
                holder.countView = (TextView) convertView
                        .findViewById(R.id.txtTypeCount);
                holder.typeView = (TextView) convertView
                        .findViewById(R.id.txtType);
                holder.actionView = convertView.findViewById(R.id.txtView);
                convertView.setTag(holder);
            } else {
                holder = (RecordHolder) convertView.getTag();
            }
            String type = types.get(position);
            // The count comes from the same index as its type, which is what keeps the pair
            // aligned.
            String count = counts.get(position);
            // The != test compares references, not string contents.
            if (type != null && lastType != type) {
                changeCount++;
            }
            lastType = type;
            holder.countView.setText(count);
            holder.typeView.setText(type);
            // The background is set on every bind, so recycled views look the same as new ones.
            holder.countView
                    .setBackgroundResource(R.drawable.ic_leave_bg);

            // For example, with 3 types, the cell at the third position hides its action view.
            if (position == totalCount - 1) {
                holder.actionView.setVisibility(convertView.GONE);
            } else {
                holder.actionView.setVisibility(convertView.VISIBLE);
            }
        }catch (Exception e){

        }
        return convertView;

    }

    /**
     * Caches the three child views of a cell so that a recycled view needs no further lookups.
     */
    public static class RecordHolder {
        public TextView countView;
        public TextView typeView;
        public View actionView;
    }
}
