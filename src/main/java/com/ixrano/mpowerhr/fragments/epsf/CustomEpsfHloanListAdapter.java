/*
 * Binds a list of Housing items to RecyclerView rows. Each row shows the item's description, its
 * EPSF amount, a fixed home icon and an alternating background. The adapter keeps the caller's
 * list by reference, so any change to that list must be followed by a notify call before the rows
 * update.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Housing;

import java.util.List;

public class CustomEpsfHloanListAdapter extends RecyclerView.Adapter<CustomEpsfHloanListAdapter.MyViewHolder> {

    public List<Housing> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName,txtDate ;
        public ImageView imgHoliday;

        /**
         * Lookup errors are swallowed here, so a row layout missing one of these ids leaves that
         * field null instead of failing at creation.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            try {

                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                imgHoliday = (ImageView) itemView.findViewById(R.id.listImage);


            } catch (Exception e) {
            }
        }
    }

    public CustomEpsfHloanListAdapter(List<Housing> itemList) {
        this.itemList = itemList;
    }

    @Override
    public CustomEpsfHloanListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myitdf_hloan_list_recycler_row, parent, false);
        return new CustomEpsfHloanListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomEpsfHloanListAdapter.MyViewHolder holder, int position) {
        try {
            Housing data = itemList.get(position);
            holder.txtName.setText(data.getCol_description());
            data.getEpsf_amount();
            // The amount is joined to the "Rs. " prefix by string concatenation, so an amount of
            // 5000 shows as "Rs. 5000".
            holder.txtDate.setText("Rs. "+data.getEpsf_amount());


            holder.imgHoliday.setImageResource(R.drawable.ic_list_home);




            // Even positions get white and odd ones off-white, so position 0 is white, 1 is
            // off-white and 2 is white again.
            holder.itemView.setBackgroundResource(position % 2 == 0 ?  R.color.palette_white : R.color.offWhite);

        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // itemList must not be null here, because the RecyclerView asks for the count as soon as
        // the adapter is attached.
        return itemList.size();
    }
}
