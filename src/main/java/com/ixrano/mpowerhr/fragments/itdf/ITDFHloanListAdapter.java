/*
 * Shows a list of Housing entries as RecyclerView rows. Each row has a description, an amount
 * prefixed with "Rs. ", and a fixed home icon. onCreateViewHolder inflates the row and
 * MyViewHolder caches its views. onBindViewHolder then fills those views for each position from
 * itemList, which is kept by reference.
 */
package com.ixrano.mpowerhr.fragments.itdf;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Housing;

import java.util.List;

public class ITDFHloanListAdapter extends RecyclerView.Adapter<ITDFHloanListAdapter.MyViewHolder> {

    public List<Housing> itemList;

    public ITDFHloanListAdapter(List<Housing> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {

        // itemList must be non-null; its size sets how many rows the RecyclerView asks for.
        return itemList.size();
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            Housing leaveObject = itemList.get(position);
            holder.txtName.setText(leaveObject.getCol_description());
            // The amount is shown with a fixed "Rs. " prefix, so an amount of 2500 is displayed as
            // "Rs. 2500".
            holder.txtDate.setText("Rs. "+leaveObject.getAmount());
            holder.imgHoliday.setImageResource(R.drawable.ic_list_home);
            // Even positions get palette_white and odd positions get offWhite, so position 0 is
            // white and position 1 is offWhite.
            holder.itemView.setBackgroundResource((position % 2 == 0 ? R.color.palette_white : R.color.offWhite));
        }catch (Exception ex){

        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myitdf_hloan_list_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Looks up each child view once per inflated row, so later binds only set values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtDate;
        public ImageView imgHoliday;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                imgHoliday = (ImageView) view.findViewById(R.id.listImage);
            }catch(Exception ex){

            }
        }
    }
}
