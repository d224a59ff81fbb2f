/*
 * Fills an AdapterView with TaskGroup cells, each showing a count above a task name, using the
 * ArrayAdapter view-holder pattern. getView inflates the configured layout only when no recycled
 * row is offered. It stores the two looked-up TextViews in a RecordHolder set as the row's tag and
 * reads that tag back on later calls. The context must be an Activity, because the inflater is
 * taken from it.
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
import com.ixrano.mpowerhr.objects.TaskGroup;

import java.util.ArrayList;

public class CustomQueryGridViewAdapter extends ArrayAdapter<TaskGroup> {

    public Context context;
    public int layoutResId;

    /**
     * Same list instance handed to the ArrayAdapter superclass, so the superclass count and this
     * field see identical contents.
     */
    public ArrayList<TaskGroup> taskGroups = new ArrayList<TaskGroup>();

    public static class RecordHolder {
        public TextView countView;
        public TextView typeView;
    }

    public CustomQueryGridViewAdapter(Context context, int layoutResourceId, ArrayList<TaskGroup> taskGroup) {
        super(context, layoutResourceId, taskGroup);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.taskGroups = taskGroup;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;

        try {
            // A null convertView means a brand-new row; otherwise the holder saved in its tag
            // spares repeated findViewById lookups.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
                holder = new RecordHolder();
                holder.countView = (TextView) row.findViewById(R.id.txtTypeCount);
                holder.typeView = (TextView) row.findViewById(R.id.txtType);

                row.setTag(holder);
            } else {
                holder = (RecordHolder) row.getTag();
            }

            TaskGroup taskGroup = taskGroups.get(position);
            holder.countView.setText(taskGroup.getCount());
            holder.typeView.setText(taskGroup.getTaskName());

            // A -15 pixel top padding pulls the count text upward inside its ic_mytask background;
            // it is reapplied each call because rows are recycled.
            holder.countView.setPadding(0, -15, 0, 0);
            holder.countView.setBackgroundResource(R.drawable.ic_mytask);

        } catch (Exception ex) {
        }


        // The row is returned even if the try block failed, carrying whatever was bound before the
        // exception.
        return row;
    }

}
