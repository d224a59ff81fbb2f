/*
 * Lists HRAItem entries in a RecyclerView, showing each item's title, its declared and submitted
 * amounts and, depending on a per-item flag, a trailing arrow. It inflates the same row layout as
 * MyDtcHraListFragmentAdapter, and the holder looks up the views once per inflated row. Labels
 * come from fixed strings rather than resources, so no Context is held.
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
import com.ixrano.mpowerhr.objects.HRAItem;

import java.util.List;

public class MyEpsfHraListAdapter extends RecyclerView.Adapter<MyEpsfHraListAdapter.MyViewHolder> {

    public List<HRAItem> itemList;

    public MyEpsfHraListAdapter( List<HRAItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int pos) {
        try {

            HRAItem item = itemList.get(pos);
            // Unlike the DTC list adapter, the name here comes from the item's title.
            holder.txtName.setText(item.getTitle());
            String summary = item.getSummary();
            // The declared amount is read from getSummary, and a null value is concatenated as the
            // text null.
            holder.txtDeclared.setText("Declared: Rs. " + item.getSummary());
            holder.txtSubmitted.setText("Submitted: Rs. " + item.getSubmitted());
            holder.imgHoliday.setImageResource(R.drawable.ic_list_home);

            // Row 0 is white, row 1 off-white, row 2 white, and so on. The background is reapplied
            // on every bind for recycled holders.
            holder.itemView.setBackgroundResource(pos % 2 == 0 ? R.color.palette_white : R.color.offWhite);

            // A flag of Y in any letter case shows the arrow, and any other value hides it. The
            // else branch matters because a recycled holder may still have the arrow visible. A
            // null flag also hides it.
            if ("Y".equalsIgnoreCase(item.getDont_show_cell())) {
                holder.ll_hra_item_arrow.setVisibility(View.VISIBLE);
            } else {
                holder.ll_hra_item_arrow.setVisibility(View.GONE);
            }


        } catch (Exception e) {

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myepsf_hra_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // One row per list element, so an empty list shows no rows.
        return itemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName;
        public TextView txtDeclared;
        public TextView txtSubmitted;
        public ImageView imgHoliday;
        /**
         * The visibility of this container is written on every bind from the item's flag, not left
         * from inflation.
         */
        public LinearLayout ll_hra_item_arrow;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtDeclared = (TextView) view.findViewById(R.id.txtDeclared);
                txtSubmitted = (TextView) view.findViewById(R.id.txtSubmitted);
                imgHoliday = (ImageView) view.findViewById(R.id.listImage);
                ll_hra_item_arrow = (LinearLayout) view.findViewById(R.id.ll_hra_item_arrow);
            } catch (Exception e) {

            }
        }
    }

}
