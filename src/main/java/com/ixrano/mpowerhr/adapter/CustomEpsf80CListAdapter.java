/*
 * Binds EightyCItem entries into rows with a description, an EPSF amount prefixed with "Rs. " and
 * a query-list icon, on alternating backgrounds. The first two positions hide the arrow container,
 * while later positions show it.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.EightyCItem;

import java.util.List;

public class CustomEpsf80CListAdapter extends RecyclerView.Adapter<CustomEpsf80CListAdapter.MyViewHolder> {

    public List<EightyCItem> itemList;
    /**
     * This field belongs to the whole adapter and is reassigned by every holder constructor, so it
     * refers only to the arrow in the most recently inflated row.
     */
    public ImageView imageRightArrow;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName;
        public TextView txtEpsfAmount;
        public ImageView imgList;
        public LinearLayout llImageArrow;

        public MyViewHolder(View view) {
            super(view);
            //set the value of the list item here
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtEpsfAmount = (TextView) view.findViewById(R.id.txtEpsfAmount);
                imgList = (ImageView) view.findViewById(R.id.listImage);
                imageRightArrow = (ImageView) view.findViewById(R.id.imageView);
                // The arrow's visibility is switched through this container rather than through
                // the arrow image itself.
                llImageArrow = (LinearLayout) view.findViewById(R.id.llImageArrow);
            } catch (Exception ex) {

            }
        }
    }

    public CustomEpsf80CListAdapter(List<EightyCItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myitdf_80c_list_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        try {
            //set the data in items
            EightyCItem eightyCItem = itemList.get(position);
            holder.txtName.setText(eightyCItem.getCol_description());
            holder.txtEpsfAmount.setText("Rs. " + eightyCItem.getEpsf_amount());
            holder.imgList.setImageResource(R.drawable.ic_query_list);

            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);


            // Rows are chosen by position, not by item content. Positions 0 and 1 never show the
            // arrow, and position 2 and beyond always do. Both branches set visibility because a
            // recycled holder keeps the state from its previous position.
            if (position == 0 || position == 1) {
                holder.llImageArrow.setVisibility(View.GONE);
            } else {
                holder.llImageArrow.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
