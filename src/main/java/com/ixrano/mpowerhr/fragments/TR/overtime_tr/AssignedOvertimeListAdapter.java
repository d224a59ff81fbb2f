/*
 * Shows a read-only RecyclerView list of employees, one row each, with localized labels for name,
 * code and joining date. onCreateViewHolder inflates a row, and MyViewHolder looks up its text
 * views and sets a placeholder photo. onBindViewHolder then fills those views from the list entry
 * at that position.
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

public class AssignedOvertimeListAdapter extends RecyclerView.Adapter<AssignedOvertimeListAdapter.MyViewHolder> {

    /**
     * Held by reference; getItemCount reads its size on every call, so changes to the list show
     * only once the adapter is notified.
     */
    public List<EmployeeListForManagerModel> employeeListForManagerModelList;
    public Context mContext;

    public AssignedOvertimeListAdapter(Context mContext, List<EmployeeListForManagerModel> employeeListForManagerModelList) {
        this.employeeListForManagerModelList = employeeListForManagerModelList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.assigned_overtime_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            final EmployeeListForManagerModel obj = employeeListForManagerModelList.get(position);
            holder.txtEmployeeName.setText(mContext.getResources().getString(R.string.employee_name) + ": " + obj.getEmployee_name());
            holder.txtEmployeeCode.setText(mContext.getResources().getString(R.string.ecode) + ": " + obj.getEmployee_code());
            // The joining date goes through GeneralFunctions.getDateFormat before it is displayed.
            final String empDOJ = GeneralFunctions.getDateFormat(obj.getDoj());
            holder.txtEmployeeDoj.setText(mContext.getResources().getString(R.string.doj) + ": " + empDOJ);
            // Alternates row colours by index: even positions such as 0 and 2 get palette_white,
            // odd ones such as 3 get offWhite. It is set on every bind, so recycled rows take the
            // colour of their new position.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        } catch (Exception e) {
        }

    }


    @Override
    public int getItemCount() {
        return employeeListForManagerModelList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtEmployeeName, txtEmployeeCode, txtEmployeeDoj;

        public MyViewHolder(final View rowView) {
            super(rowView);
            try {
                RoundedImageView userPhoto = (RoundedImageView) rowView.findViewById(R.id.userPhoto);
                // Every row shows the same placeholder image, set once when the holder is built,
                // since no per-employee photo is bound.
                userPhoto.setImageResource(R.drawable.ic_dummy);
                txtEmployeeName = (TextView) rowView.findViewById(R.id.txtEmployeeName);
                txtEmployeeCode = (TextView) rowView.findViewById(R.id.txtEmployeeCode);
                txtEmployeeDoj = (TextView) rowView.findViewById(R.id.txtEmployeeDoj);
            } catch (Exception e) {

            }

        }
    }
}
