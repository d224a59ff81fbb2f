/*
 * An ArrayAdapter that fills grid cells with a leave balance count and the leave type, cut to 20
 * characters, plus a separator view. getView reuses cells through a RecordHolder stored in the
 * view tag. For each position it counts how many leave-type changes occur from the start up to
 * that position. The separator is hidden only when that count equals the item total taken at
 * construction.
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
import com.ixrano.mpowerhr.objects.LeaveTypeBalance;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;

public class CustomLeaveGridViewTRAdapter extends ArrayAdapter<LeaveTypeBalance> {
    public Context context;
    public int layoutResourceId;
    /**
     * Fixed at construction from the list size, so later changes to balances do not update it.
     */
    public int itemCount =0;
    /**
     * Both this counter and lastLeaveType are recomputed from scratch on every getView call; they
     * only serve as scratch state for that loop.
     */
    public int typeChangeCount =0;
    public String lastLeaveType=null;
    public ArrayList<LeaveTypeBalance> balances = new ArrayList<LeaveTypeBalance>();
    public CustomLeaveGridViewTRAdapter(Context context, int layoutResourceId, ArrayList<LeaveTypeBalance> balances) {
        super(context, layoutResourceId, balances);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.balances = balances;
        itemCount =balances.size();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder = null;
        try {
            if (convertView == null) {
                // The context must be an Activity for this cast to work.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(layoutResourceId, parent, false);

                holder = new RecordHolder();
                holder.typeCountText = (TextView) convertView.findViewById(R.id.txtTypeCount);
                holder.typeText = (TextView) convertView.findViewById(R.id.txtType);
                holder.separatorView=convertView.findViewById(R.id.txtView);

                convertView.setTag(holder);
            } else {
                // A recycled cell has its separator state set again below.
                holder = (RecordHolder) convertView.getTag();
            }

            LeaveTypeBalance item = balances.get(position);

            // Counts type changes from the first item up to this position.
            typeChangeCount =0;
            lastLeaveType=null;
            // Example with types A, A, B: position 0 gives 1, position 1 gives 1, and position 2
            // gives 2. A null type is not counted but still resets lastLeaveType. Each call scans
            // from 0 up to position.
            for(int i=0;i<=position;i++){
                String leaveType=balances.get(i).getLeaveType();
                if(leaveType!=null && !leaveType.equals(lastLeaveType))
                {
                    typeChangeCount =typeChangeCount +1;
                }
                lastLeaveType=leaveType;
            }
            holder.typeCountText.setText(item.getCount());
            holder.typeText.setText( GeneralFunctions.truncate(item.getLeaveType(),20));
            holder.typeCountText.setBackgroundResource(R.drawable.ic_leave_bg);
            // Hide the separator once all items have been counted
            if(typeChangeCount ==itemCount ){
                holder.separatorView.setVisibility(View.GONE);
            } else {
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
