/*
 * Displays reimbursement details as key/value rows in a RecyclerView. Each ReimbursementDetails
 * item puts its key name in one TextView and its value in another, on backgrounds that alternate
 * white and off-white. The holder resolves both views once per inflated row. The shared itemList
 * drives both the count and the binding.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.ReimbursementDetails;

import java.util.List;

public class CustomReimburseDetailsAdapter extends RecyclerView.Adapter<CustomReimburseDetailsAdapter.MyViewHolder> {

    /**
     * Backing list shared with the caller; positions index straight into it.
     */
    public List<ReimbursementDetails> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtSummary;
        public ImageView imgHoliday;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtSummary = (TextView) view.findViewById(R.id.txtSummary);
            } catch (Exception ex) {
            }
        }
    }


    public CustomReimburseDetailsAdapter(List<ReimbursementDetails> holidayList) {
        this.itemList = holidayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_reimburse_detail_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // Read inside the try, so a bad position or a missing view is swallowed and the row
            // keeps its previous content.
            ReimbursementDetails h = itemList.get(position);

            holder.txtName.setText(h.getKeyName());
            holder.txtSummary.setText(h.getKeyValue());
            // Even positions white, odd off-white, reapplied on each bind for recycled rows.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);

        } catch (Exception ex) {
        }

    }

    @Override
    public int getItemCount() {
        // Row count mirrors the shared list's size at each call.
        return itemList.size();
    }
}
