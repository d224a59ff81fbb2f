/*
 * Adapts a list of Timesheet entries to RecyclerView rows showing project, task, date and in/out
 * times with the hours worked. onBindViewHolder fills either a full entry or, for an entry without
 * a date, a "No Data Found!" row. Both cases set the same icon and a striped background, so a
 * recycled holder never keeps an earlier row's state.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Timesheet;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class CustomTimesheetLogAdapter extends RecyclerView.Adapter<CustomTimesheetLogAdapter.MyViewHolder> {
    public List<Timesheet> itemList;

    public CustomTimesheetLogAdapter(List<Timesheet> list) {
        this.itemList = list;
    }

    /**
     * Lookups run once per inflated row; an exception leaves the later fields null, and binds to
     * that holder then fail inside their own try.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtProject, txtTask, txtInOut, txtDate;
        public ImageView rImage;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtProject = view.findViewById(R.id.txtProject);
                txtTask = (TextView) view.findViewById(R.id.txtTask);
                txtInOut = (TextView) view.findViewById(R.id.txtInOut);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                rImage = (ImageView) view.findViewById(R.id.statusImage);
            } catch (Exception dbe) {
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_timesheet_recycler_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            Timesheet obj = itemList.get(position);
            // A null date marks a placeholder row. Only txtProject and the icon are filled, and the
            // other texts are cleared.
            if (obj.getTimesheetDate() != null) {
                // The stored year-month-day date is shown with the full weekday and month names.
                String startDate = GeneralFunctions.getDateString("yyyy-MM-dd", "EEEE, dd, MMMM yyyy", obj.getTimesheetDate());
                holder.txtProject.setText("Project: " + obj.getProject());
                holder.txtTask.setText("Task: " + obj.getTask());
                holder.txtDate.setText("Date: " + startDate);
                // With in time 09:00, out time 18:00 and work hours W, the line reads "In/Out:
                // 09:00Hrs./18:00Hrs. (S Hrs.)", where S is what stipEndOfString returns for W and
                // ":00".
                holder.txtInOut.setText("In/Out: " + obj.getInTime() + "Hrs./" + obj.getOutTime() + "Hrs. (" + GeneralFunctions.stipEndOfString(obj.getWorkHours(), ":00") + " Hrs.)");

                holder.rImage.setImageResource(R.drawable.ic_holiday_date);
                // Even positions get white and odd ones off-white; the empty branch repeats the
                // same striping so both kinds of row alternate alike.
                if (position % 2 == 0) {
                    holder.itemView.setBackgroundResource(R.color.palette_white);
                } else {
                    holder.itemView.setBackgroundResource(R.color.offWhite);
                }
            } else {
                // The other texts are emptied so that a recycled holder does not keep the previous
                // entry's task, times or date.
                holder.txtProject.setText("No Data Found!");
                holder.txtTask.setText("");
                holder.txtInOut.setText("");
                holder.txtDate.setText("");
                holder.rImage.setImageResource(R.drawable.ic_holiday_date);
                if (position % 2 == 0) {
                    holder.itemView.setBackgroundResource(R.color.palette_white);
                } else {
                    holder.itemView.setBackgroundResource(R.color.offWhite);
                }
            }

        } catch (Exception d) {
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

}
