/*
 * Binds TaskGroup objects to grid cells, each showing a count and a task name over a background
 * drawable, with a divider after every cell but the last. getView reuses a convertView when one is
 * given and keeps its looked-up views in a RecordHolder stored as the view's tag. totalCount is
 * fixed at construction from the list size, so the last-cell test uses that size even if the list
 * changes later.
 */
package com.ixrano.mpowerhr.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.TaskGroup;

import java.util.ArrayList;

public class CustomTaskGridViewAdapter extends ArrayAdapter<TaskGroup> {
    public int layoutResource;
    public int totalCount = 0;
    public int changeCount = 0;
    public String lastTaskName = null;
    public Context context;
    public ArrayList<TaskGroup> items = new ArrayList<>();
    /**
     * Caches the three child views of one cell so that recycled cells skip findViewById.
     */
    public static class RecordHolder {
        public TextView countText;
        public TextView typeText;
        public View divider;
    }
    public CustomTaskGridViewAdapter(Context context, int layoutResource, ArrayList<TaskGroup> objects) {
        super(context, layoutResource, objects);
        this.layoutResource = layoutResource;
        this.context = context;
        this.items = objects;
        this.totalCount = objects.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            RecordHolder holder = null;
            if (convertView == null) {
                // context must be an Activity for this cast; otherwise the exception is caught and
                // getView returns the null convertView it was given.
                convertView = ((Activity) context).getLayoutInflater().inflate(layoutResource, parent, false);
                holder = new RecordHolder();
                holder.countText = (TextView) convertView.findViewById(R.id.txtTypeCount);
                holder.typeText = (TextView) convertView.findViewById(R.id.txtType);
                holder.divider = convertView.findViewById(R.id.txtView);
                convertView.setTag(holder);
            } else {
                holder = (RecordHolder) convertView.getTag();
            }
            TaskGroup task = items.get(position);
            if (task.getTaskName() != null) {
                // changeCount and lastTaskName persist across calls, so they follow the order in
                // which the grid asks for views rather than the positions; nothing in this class
                // reads changeCount.
                if (lastTaskName != task.getTaskName()) {
                    ++changeCount;
                }
            }
            lastTaskName = task.getTaskName();
            holder.countText.setText(task.getCount());
            holder.typeText.setText(task.getTaskName());
            // A top padding of minus 15 pixels pulls the count text upward within its background.
            holder.countText.setPadding(0, -15, 0, 0);
            holder.countText.setBackgroundResource(R.drawable.ic_leave_bg);
            // With 4 groups, the divider is hidden on the view bound to the fourth group and shown
            // on every other view, including recycled ones.
            if (position == totalCount - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        } catch (Exception cleHGVA) {
        }
        return convertView;
    }

}
