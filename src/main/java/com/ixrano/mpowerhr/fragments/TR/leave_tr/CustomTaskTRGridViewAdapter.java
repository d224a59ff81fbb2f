/*
 * An ArrayAdapter that fills grid cells with a task group's count and name, plus a separator shown
 * on every cell except the last position. getView reuses cells through a RecordHolder stored in
 * the view tag. It also keeps a running group-change counter in fields that persist across calls.
 */
package com.ixrano.mpowerhr.fragments.TR.leave_tr;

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

public class CustomTaskTRGridViewAdapter  extends ArrayAdapter<TaskGroup> {
    public Context context;
    public int layoutResourceId;
    /**
     * Fixed at construction from the list size.
     */
    public int itemCount =0;
    /**
     * This counter and lastTaskName are never reset, so their values depend on how many getView
     * calls have run, and in what order.
     */
    public int groupChangeCount =0;
    public String lastTaskName=null;
    public ArrayList<TaskGroup> groups= new ArrayList<TaskGroup>();
    public CustomTaskTRGridViewAdapter(Context context, int layoutResourceId, ArrayList<TaskGroup> groups) {
        super(context, layoutResourceId, groups);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.groups = groups;
        itemCount =groups.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder = null;
        try {
            if(convertView==null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(layoutResourceId, parent, false);

                holder = new RecordHolder();
                holder.typeCountText = (TextView) convertView.findViewById(R.id.txtTypeCount);
                holder.typeText = (TextView) convertView.findViewById(R.id.txtType);
                holder.separatorView=convertView.findViewById(R.id.txtView);
                convertView.setTag(holder);
            }else {
                // A recycled cell reuses its holder; its separator state is set again below.
                holder = (RecordHolder) convertView.getTag();
            }


            TaskGroup item = groups.get(position);
            // != compares String references, not text, so two equal names held in separate String
            // objects still count as a change.
            if(item.getTaskName()!=null && lastTaskName!=item.getTaskName())
            {
                groupChangeCount =groupChangeCount +1;
            }
            lastTaskName=item.getTaskName();
            holder.typeCountText.setText(item.getCount());
            holder.typeText.setText(item.getTaskName());
            // A top padding of -15 pixels raises the count text within its background.
            holder.typeCountText.setPadding(0,-15,0,0);
            holder.typeCountText.setBackgroundResource(R.drawable.ic_leave_bg);
            // Hide the separator on the last item only
            if(position == groups.size() - 1){
                holder.separatorView.setVisibility(View.GONE);
            }else {
                holder.separatorView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
        }

        return convertView;
    }
    public static class RecordHolder {
        public TextView typeCountText;
        public TextView typeText;
        public View separatorView;
    }
}
