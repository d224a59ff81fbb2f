/*
 * Shows a list of ExpenseHistory records as RecyclerView rows. onCreateViewHolder inflates
 * fragment_expense_row and wraps it in a MyViewHolder, which looks its views up once.
 * onBindViewHolder then fills the holder for one position with the register name, the applied and
 * approved amounts, a status label with icon, and an alternating background. The list is kept by
 * reference, so the row count and every bind read the caller's list as it is at that moment. After
 * the caller changes that list, it must notify the adapter.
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
import com.ixrano.mpowerhr.objects.ExpenseHistory;

import java.util.List;

public class CustomExpenseGroupListAdapter extends RecyclerView.Adapter<CustomExpenseGroupListAdapter.MyViewHolder> {
    /**
     * Must be non-null once the RecyclerView asks for a count, since getItemCount calls size()
     * outside any try.
     */
    public List<ExpenseHistory> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtDays, txtDate, txtLeaveType, txtStatus;
        public ImageView statusImage;

        public MyViewHolder(View view) {
            super(view);
            // findViewById returns null for an id missing from the layout rather than throwing, so
            // such a view shows up later as a null field when binding.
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

    public CustomExpenseGroupListAdapter(List<ExpenseHistory> iListItem) {
        this.itemList = iListItem;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the row's layout params while leaving
        // attachment to the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_expense_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Any exception, such as a null amount, is swallowed. A recycled row then keeps the
        // previous item's text in every field not yet written. A null status shows as Pending.
        try {
            ExpenseHistory item = itemList.get(position);
            String typeCode = item.getBusiness_expense_register_name();
            String typeRegCode = item.getBusiness_expense_register_code();
            String typeAppliedAmount = item.getApplied_amount();
            String typeApprovedAmount = item.getApproved_amount();
            String typeNoOfDay = item.getNo_of_application();
            String typeStatus = item.getStatus();

            // txtDays carries the register name here, and the next two text views carry the
            // amounts.
            holder.txtDays.setText(typeCode);
            // Every ".00" is removed, so "1500.00" shows "Applied : ₹1500" while "1500.50" is
            // shown unchanged.
            holder.txtDate.setText("Applied : ₹"+typeAppliedAmount.replace(".00",""));
            holder.txtLeaveType.setText("Approved : ₹"+typeApprovedAmount.replace(".00",""));

            holder.txtLeaveType.setTextColor(Color.DKGRAY);


            //check status and display the matching image
            switch (typeStatus == null ? "" : typeStatus.toUpperCase()) {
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
            // Set on every bind because a recycled row keeps the background of the position it
            // last showed. Even positions get palette_white and odd ones get offWhite.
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
