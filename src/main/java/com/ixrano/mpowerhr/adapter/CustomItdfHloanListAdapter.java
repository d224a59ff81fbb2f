/*
 * Binds a list of LetOutPropertyDetails into RecyclerView rows. onCreateViewHolder inflates one
 * row layout, MyViewHolder looks up the name, amount and icon views once per row, and
 * onBindViewHolder fills them from the item at the given position. The list is kept by reference,
 * so later changes to it are what getItemCount and the next bind see.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.LetOutPropertyDetails;

import java.util.List;

/**
 * Adapter class for the ITDF home loan property list
 */
public class CustomItdfHloanListAdapter extends RecyclerView.Adapter<CustomItdfHloanListAdapter.MyViewHolder> {

    /**
     * Shared with the caller by reference; its size is the row count, and each position indexes
     * straight into it.
     */
    public List<LetOutPropertyDetails> itemList;

    public CustomItdfHloanListAdapter(List<LetOutPropertyDetails> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            LetOutPropertyDetails letOutPropertyDetails = itemList.get(position);

            holder.txtName.setText(letOutPropertyDetails.getProperty());
            // The amount is joined to "Rs. " by string concatenation, so an amount of 2500 shows
            // as "Rs. 2500".
            holder.txtDate.setText("Rs. "+letOutPropertyDetails.getItdf_amount());
            holder.imgHoliday.setImageResource(R.drawable.ic_list_home);
            // Even positions get palette_white and odd ones offWhite, so position 0 is white, 1
            // off-white and 2 white again; both branches set a colour, so a reused row never keeps
            // the colour of its last position.
            if (position % 2 == 0)
                holder.itemView.setBackgroundResource(R.color.palette_white);
            else
                holder.itemView.setBackgroundResource(R.color.offWhite);
        } catch (Exception e) {

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myitdf_hloan_list_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName;
        public TextView txtDate;
        public ImageView imgHoliday;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                imgHoliday= (ImageView) view.findViewById(R.id.listImage);
            } catch (Exception e) {

            }
        }
    }
}
