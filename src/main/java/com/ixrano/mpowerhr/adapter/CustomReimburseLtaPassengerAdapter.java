/*
 * Lists LtaPassengers entries in a RecyclerView, each row showing the passenger's name, their
 * relation and a fixed list icon. MyViewHolder looks up the three views once per inflated row.
 * onBindViewHolder fills them from the shared itemList and alternates white and off-white
 * backgrounds by position.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.LtaPassengers;

import java.util.List;

public class CustomReimburseLtaPassengerAdapter extends RecyclerView.Adapter<CustomReimburseLtaPassengerAdapter.MyViewHolder> {

    /**
     * Backing list kept by reference; changes the caller makes appear on the next bind.
     */
    public List<LtaPassengers> itemList;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtSummary;
        public ImageView imgHoliday;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtSummary = (TextView) view.findViewById(R.id.txtSummary);
                // Icon slot that binding fills with the same ic_mytask_list drawable for every
                // passenger.
                imgHoliday = (ImageView) view.findViewById(R.id.listImage);
            } catch (Exception ex) {
            }
        }
    }


    public CustomReimburseLtaPassengerAdapter(List<LtaPassengers> itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_reimburse_passenger_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // Fetched inside the try, so any failure leaves the recycled row showing its earlier
            // content.
            LtaPassengers item = itemList.get(position);
            holder.txtName.setText(item.getName());

            // Only the relation goes into the summary line.
            String pDetail = item.getRelation();

            holder.txtSummary.setText(pDetail);
            holder.imgHoliday.setImageResource(R.drawable.ic_mytask_list);
            // Even positions white, odd off-white, set on every bind so recycled rows are
            // repainted.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        } catch (Exception ex) {
        }

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
