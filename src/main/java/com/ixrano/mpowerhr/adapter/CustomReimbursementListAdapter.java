/*
 * Adapts a list of ReimbursementItem objects to RecyclerView rows, with one inflated row layout
 * per item. onCreateViewHolder inflates the row and MyViewHolder looks up its views once.
 * onBindViewHolder then fills that holder from the item at the given position: an amount line, the
 * reformatted application date, an optional action prompt, a status icon and an alternating
 * background. The list passed to the constructor is read directly on every bind and count, so
 * changes to it show once the adapter is notified.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.ReimbursementItem;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class CustomReimbursementListAdapter extends RecyclerView.Adapter<CustomReimbursementListAdapter.MyViewHolder> {
    /**
     * Held by reference as given; getItemCount and onBindViewHolder both read it, so a null list
     * makes getItemCount throw.
     */
    public List<ReimbursementItem> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtSummary, txtApplyDate, txtAction;
        public TextView txtStatus;
        public ImageView imgStatus;

        /**
         * Any exception during lookup is swallowed and leaves the later fields null; binding then
         * fails inside its own try.
         */
        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtSummary = (TextView) view.findViewById(R.id.txtSummary);
                txtApplyDate = (TextView) view.findViewById(R.id.txtApplyDate);
                imgStatus = (ImageView) view.findViewById(R.id.listImage);
                txtStatus = (TextView) view.findViewById(R.id.txtStatus);
                txtAction = (TextView) view.findViewById(R.id.txtAction);
            } catch (Exception dbe) {}
        }
    }

    public CustomReimbursementListAdapter(List<ReimbursementItem> list) {
        this.itemList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_reimburse_list_recycler_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            ReimbursementItem obj = itemList.get(position);
            holder.txtName.setText(obj.getTitle());
            obj.getSummary();
            holder.txtSummary.setText("Amount: Rs. " + obj.getSummary());
            String status = obj.getStatus();
            // The stored application date is read as year-month-day and shown as day, short month
            // name and year.
            String startDate = GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", obj.getApplicationDate());
            String actionText ="Applied on: " + startDate;

            // This check is case-sensitive, unlike the icon switch below, so a status of "draft"
            // gets the notify icon but no action prompt.
            boolean check = "Draft".equals(status);
            if (check) {
                // Visibility is set in both branches because holders are recycled; without the
                // GONE branch, a reused holder would keep the prompt from an earlier draft row.
                holder.txtAction.setVisibility(View.VISIBLE);
                holder.txtAction.setText("Action required: Submit for approval");
            } else {
                holder.txtAction.setVisibility(View.GONE);
            }
            holder.txtApplyDate.setText(actionText);
            // Any status not listed falls back to the same icon as PENDING. A null status is
            // treated as unlisted.
            switch (status == null ? "" : status.toUpperCase()) {
                case "APPROVED":
                    holder.imgStatus.setImageResource(R.drawable.ic_accept);
                    break;
                case "DRAFT":
                    holder.imgStatus.setImageResource(R.drawable.ic_notify);
                    break;
                case "PENDING":
                    holder.imgStatus.setImageResource(R.drawable.ic_applied);
                    break;
                case "REJECTED":
                    holder.imgStatus.setImageResource(R.drawable.ic_reject);
                    break;
                default:
                    holder.imgStatus.setImageResource(R.drawable.ic_applied);
                    break;
            }
            // The raw status is shown as given, so its case may differ from the upper-cased value
            // the switch compared.
            holder.txtStatus.setText(obj.getStatus());
            // Positions 0, 2, 4 get white and 1, 3, 5 get off-white, which gives striped rows;
            // both branches set a colour so recycled rows never keep the wrong stripe.
            if (position % 2 == 0) {
                holder.itemView.setBackgroundResource(R.color.palette_white);
            } else {
                holder.itemView.setBackgroundResource(R.color.offWhite);

            }
        } catch (Exception d) {

        }
    }

    @Override
    public int getItemCount() {
        // Reads the constructor's list on every call, so the row count follows that list's current
        // size.
        return itemList.size();
    }

}
