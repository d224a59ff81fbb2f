/*
 * Renders overtime records as rows showing hours, a formatted date, a status icon and text, a
 * remarks line and an optional arrow. Status styling comes from the one label given at
 * construction rather than from each record. The adapter keeps the list reference it is given, so
 * changes to that list appear after a notify call.
 */
package com.ixrano.mpowerhr.fragments.TR.overtime_tr;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class OvertimeApplicationsAdapter extends RecyclerView.Adapter<OvertimeApplicationsAdapter.MyViewHolder> {
    private List<OvertimeDashboardApplications> itemList;
    private Context mContext;
    /**
     * Compared against the literals "Assigned", "Applied" and "Approved"; only these values set
     * the status icon, text, remarks and arrow.
     */
    private String overtimeString;

    public OvertimeApplicationsAdapter(Context mContext, List<OvertimeDashboardApplications> itemList, String overtimeString) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.overtimeString = overtimeString;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_overtime_applications_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            OvertimeDashboardApplications ada = itemList.get(position);
            holder.txtOTHours.setText(mContext.getResources().getString(R.string.hours)+ ": " + ada.getOt_hours());
            String otIndateHours = GeneralFunctions.getDateFormat(ada.getOt_date());
            holder.txtDate.setText(mContext.getResources().getString(R.string.ot_date)+ ": " + otIndateHours);
            // Assigned rows show the record's remarks and a visible arrow, matching the dashboard,
            // which opens details for them; Applied and Approved rows show the applied reason and
            // hide the arrow.
            switch (overtimeString){
                case "Assigned":
                    holder.statusImage.setImageResource(R.drawable.ic_applied);
                    holder.txtStatus.setText(mContext.getResources().getString(R.string.assigned));
                    holder.getLayoutArrow().setVisibility(View.VISIBLE);
                    holder.txtRemarks.setText(mContext.getResources().getString(R.string.deduction_remarks)+ ": "
                            + ada.getRemarks());
                    break;
                case "Applied":
                    holder.statusImage.setImageResource(R.drawable.ic_applied);
                    holder.txtStatus.setText(mContext.getResources().getString(R.string.applied));
                    holder.getLayoutArrow().setVisibility(View.GONE);
                    holder.txtRemarks.setText(mContext.getResources().getString(R.string.deduction_remarks)+ ": "
                            + ada.getOt_applied_reason());
                    break;
                case "Approved":
                    // Approved is the only case that uses the accept icon.
                    holder.statusImage.setImageResource(R.drawable.ic_accept);
                    holder.txtStatus.setText(mContext.getResources().getString(R.string.approved));
                    holder.getLayoutArrow().setVisibility(View.GONE);
                    holder.txtRemarks.setText(mContext.getResources().getString(R.string.deduction_remarks)+ ": "
                            + ada.getOt_applied_reason());
                    break;
            }
            // Alternating backgrounds: even positions are white and odd ones off-white, so
            // position 3 gets offWhite.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        }catch (Exception e){
            holder.txtDate.setText("");
            holder.txtRemarks.setText("");
            holder.txtStatus.setText("");
            holder.statusImage.setImageDrawable(null);
            holder.getLayoutArrow().setVisibility(View.GONE);
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Looks up the row's child views once per inflated row so binding does not search the view
     * tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtOTHours, txtDate, txtRemarks, txtStatus;
        private ImageView statusImage;
        private LinearLayout layoutArrow;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtOTHours = view.findViewById(R.id.txtOTHours);
                txtDate = view.findViewById(R.id.txtDate);
                txtRemarks = view.findViewById(R.id.txtRemarks);
                statusImage = view.findViewById(R.id.statusImage);
                txtStatus = view.findViewById(R.id.txtStatus);
                layoutArrow = view.findViewById(R.id.layoutArrow);
            }catch (Exception e){
            }

        }
        private LinearLayout getLayoutArrow(){
            return layoutArrow;
        }
    }
}
