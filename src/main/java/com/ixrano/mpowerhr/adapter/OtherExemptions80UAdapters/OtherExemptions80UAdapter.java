/*
 * Lists EightyCItem entries in a RecyclerView using the 80C list row layout, showing each item's
 * description and its epsf amount after a rupee prefix. The holder looks up its views once when a
 * row is inflated. onBindViewHolder fills them for the item at each position, and getItemCount
 * follows the list size.
 */
package com.ixrano.mpowerhr.adapter.OtherExemptions80UAdapters;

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

public class OtherExemptions80UAdapter extends RecyclerView.Adapter<OtherExemptions80UAdapter.ViewHolder> {

    public List<EightyCItem> itemList;
    /**
     * One field shared by all holders: each ViewHolder constructor assigns it, so it ends up
     * pointing at the arrow view of the most recently created row.
     */
    public ImageView imageRightArrow;

    public OtherExemptions80UAdapter(List<EightyCItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myitdf_80c_list_recycler_row, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        try {

            EightyCItem item = itemList.get(pos);
            holder.txtName.setText(item.getCol_description());
            // The amount is appended to a fixed rupee prefix, so a null amount shows as the text
            // null.
            holder.txtEpsfAmount.setText("Rs. " + item.getEpsf_amount());
            holder.imgList.setImageResource(R.drawable.ic_query_list);
            // Row 0 is white, row 1 off-white, row 2 white. It is reset on each bind because
            // holders are reused.
            holder.itemView.setBackgroundResource(pos % 2 == 0 ? R.color.palette_white : R.color.offWhite);

        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the list given to the constructor, held by reference.
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName;
        public TextView txtEpsfAmount;
        public ImageView imgList;
        public LinearLayout llImageArrow;

        public ViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtEpsfAmount = (TextView) view.findViewById(R.id.txtEpsfAmount);
                imgList = (ImageView) view.findViewById(R.id.listImage);
                imageRightArrow = (ImageView)view.findViewById(R.id.imageView);
                llImageArrow = (LinearLayout) view.findViewById(R.id.llImageArrow);
            } catch (Exception e) {

            }
        }
    }
}
