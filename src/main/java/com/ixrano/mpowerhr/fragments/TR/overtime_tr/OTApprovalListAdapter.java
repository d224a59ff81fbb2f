/*
 * Binds a list of overtime applications to RecyclerView rows showing the employee name, the
 * formatted overtime date and the hours. Each value is prefixed with a label from string
 * resources. Rows alternate between two background colours by position. Every row shows the same
 * placeholder photo, set once when its holder is created.
 */
package com.ixrano.mpowerhr.fragments.TR.overtime_tr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.liveo.ui.RoundedImageView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class OTApprovalListAdapter extends RecyclerView.Adapter<OTApprovalListAdapter.MyViewHolder>{

    public Context mContext;
    /**
     * Stored by reference from the constructor, so getItemCount and onBindViewHolder read the
     * caller's list directly. It must not be null.
     */
    public List<OvertimeDashboardApplications> itemList;

    public OTApprovalListAdapter(Context mContext, List<OvertimeDashboardApplications> itemList){
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.ot_approval_list_item, parent, false);
        return new MyViewHolder(item);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        try {

            // Any exception while filling the row is swallowed, so a row that fails keeps whatever
            // the holder already showed.
            OvertimeDashboardApplications applications = itemList.get(position);

            //<!-- Fill data to respective view -->

            holder.txtEmployeeName.setText(mContext.getResources().getString(R.string.employee_name) + ": " + applications.getEmployee_name());
            // The date goes through GeneralFunctions.getDateFormat before display, and the hours
            // are shown as given.
            String date = GeneralFunctions.getDateFormat(applications.getOt_date());
            holder.txtOTDate.setText(mContext.getResources().getString(R.string.ot_date) + ": " + date);
            holder.txtOTHours.setText(mContext.getResources().getString(R.string.hours) + ": " + applications.getOt_hours());
            // Even positions get palette_white and odd ones offWhite, so positions 0, 1 and 2 are
            // white, off-white and white. It is set on every bind because holders are reused at
            // other positions.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);

        } catch (Exception ignored) {
            }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtEmployeeName,txtOTDate,txtOTHours;

        public MyViewHolder(View view)
        {
            super(view);
            try {

                // The photo does not depend on the item, so it is set once here instead of on
                // every bind.
                RoundedImageView userPhoto = (RoundedImageView) view.findViewById(R.id.userPhoto);
                userPhoto.setImageResource(R.drawable.ic_dummy);

                txtEmployeeName = (TextView) view.findViewById(R.id.txtEmployeeName);
                txtOTDate = (TextView) view.findViewById(R.id.txtOTDate);
                txtOTHours = (TextView) view.findViewById(R.id.txtOTHours);

            } catch (Exception ex) {
                //<!--Do nothing-->
            }
        }
    }

}
