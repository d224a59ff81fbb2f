/*
 * Feeds a grid of TaskGroup entries, each row showing a count and a task name inside the layout
 * resource given to the constructor, and reuses rows through a holder stored in the view tag.
 */
package com.ixrano.mpowerhr.fragments.TR.query_tr;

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

public class TRQueryDashboardGridViewAdapter extends ArrayAdapter<TaskGroup> {
    /**
     * Must be an Activity, because getView casts it to obtain the layout inflater.
     */
    public Context context;
    public int layoutResourceId;
    public ArrayList<TaskGroup> taskGroupList = new ArrayList<TaskGroup>();

    public TRQueryDashboardGridViewAdapter(Context context, int layoutResourceId,
                                         ArrayList<TaskGroup> taskGroupList) {
        // The same list is passed to ArrayAdapter and kept in taskGroupList, so getCount from the
        // superclass and the get in getView index the same data.
        super(context, layoutResourceId, taskGroupList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.taskGroupList = taskGroupList;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        try {
            RecordHolder holder = null;

            if (row == null) {
                // Inflation happens only for a new row; a recycled row skips straight to rebinding
                // through its tag.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new RecordHolder();
                holder.txtCount = (TextView) row.findViewById(R.id.txtTypeCount);
                holder.txtTypeName = (TextView) row.findViewById(R.id.txtType);



                // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
                row.setTag(holder);
            } else {
                holder = (RecordHolder) row.getTag();
            }

            TaskGroup taskGroup = taskGroupList.get(position);

            holder.txtCount.setText(taskGroup.getCount());
            holder.txtTypeName.setText(taskGroup.getTaskName() );
            // The negative top padding and the ic_mytask background are reapplied on every bind,
            // since a recycled row arrives with whatever values it had before.
            holder.txtCount.setPadding(0, -15, 0, 0);
            holder.txtCount.setBackgroundResource(R.drawable.ic_mytask);
        } catch (Exception e){
        }
        // After an exception the row is still returned, partly filled if binding failed, or null
        // if inflation itself failed.
        return row;
    }

    /**
     * Caches the two text views of one row so rebinding needs no lookups.
     */
    public static class RecordHolder {
        public TextView txtCount;
        public TextView txtTypeName;
    }
}
