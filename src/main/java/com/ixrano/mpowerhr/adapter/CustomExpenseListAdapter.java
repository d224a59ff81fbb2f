/*
 * Shows a list of ExpenseListItem records as RecyclerView rows built from
 * fragment_expense_list_item_row. MyViewHolder looks up the row's views once. onBindViewHolder
 * writes the expense name, a status label and icon, the applied and approved amounts, and an
 * alternating background for one position. Binding reads the caller's list directly, so changes to
 * it appear only after the adapter is notified.
 */
package com.ixrano.mpowerhr.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.ExpenseListItem;

import java.util.List;

public class CustomExpenseListAdapter extends RecyclerView.Adapter<CustomExpenseListAdapter.MyViewHolder> {
    /**
     * Held by reference and must be non-null, since getItemCount reads its size outside any try.
     */
    public List<ExpenseListItem> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtDays, txtDate, txtLeaveType, txtStatus;
        public ImageView statusImage;

        public MyViewHolder(View view) {
            super(view);
            // A view id missing from the layout yields null from findViewById, which makes the
            // bind step that uses that view throw inside its try.
            try {
                txtDays = (TextView) view.findViewById(R.id.txtDays);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                txtLeaveType = (TextView) view.findViewById(R.id.txtLeaveType);
                statusImage = (ImageView) view.findViewById(R.id.statusImage);
                txtStatus = (TextView) view.findViewById(R.id.txtStatus);

            } catch (Exception ex) {

            }
        }
    }

    public CustomExpenseListAdapter(List<ExpenseListItem> iListItem) {
        this.itemList = iListItem;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_expense_list_item_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            ExpenseListItem item = itemList.get(position);

            String typeCode = item.getBusinessExpenseName();
            String typeStatus = item.getApprovalStatus();
            String typeAppliedAmount = item.getAppliedAmount();
            String typeApprovedAmount = item.getApprovedAmount();

            // txtDays carries the expense name in this row.
            holder.txtDays.setText(typeCode);

            //check status and display the matching image
            switch (String.valueOf(typeStatus).toUpperCase()) {
                case "DRAFT":
                case "DRAFTED":
                    holder.statusImage.setImageResource(R.drawable.ic_applied);
                    holder.txtStatus.setText("Draft");
                    break;
                case "PENDING":
                case "APPLIED":
                    holder.statusImage.setImageResource(R.drawable.ic_applied);
                    holder.txtStatus.setText("Pending");
                    break;
                case "REJECTED":
                case "CANCELLED":
                    holder.statusImage.setImageResource(R.drawable.ic_reject);
                    holder.txtStatus.setText("Rejected");
                    break;
                case "APPROVED":
                    holder.statusImage.setImageResource(R.drawable.ic_accept);
                    holder.txtStatus.setText("Approved");
                    break;
                default:
                    holder.statusImage.setImageResource(R.drawable.ic_applied);
                    holder.txtStatus.setText("Pending");
                    break;

            }
            // A null amount becomes "null" and then "0", so it shows "Applied : ₹0". An amount of
            // "250.00" shows "Applied : ₹250".
            holder.txtDate.setText("Applied : ₹"+String.valueOf(typeAppliedAmount).replace(".00","").replace("null","0"));
            holder.txtLeaveType.setText("Approved : ₹"+String.valueOf(typeApprovedAmount).replace(".00","").replace("null","0"));
            holder.txtLeaveType.setTextColor(Color.DKGRAY);


            // Even positions get palette_white and odd ones get offWhite. This is set on each bind
            // so a recycled row drops its earlier background.
            if (position % 2 == 0) {
                holder.itemView.setBackgroundResource(R.color.palette_white);
            } else {
                holder.itemView.setBackgroundResource(R.color.offWhite);
            }

        } catch (Exception ex) {

        }


    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


}
