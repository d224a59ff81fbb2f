/*
 * Fills a RecyclerView with one row per HRAItem, using the resources of the given context to build
 * the label prefixes. onCreateViewHolder inflates a row layout, and MyViewHolder looks up its
 * views once. onBindViewHolder then writes the item at each position into those views, and
 * getItemCount sets how many positions the list asks for.
 */
package com.ixrano.mpowerhr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class MyDtcHraListFragmentAdapter extends RecyclerView.Adapter<MyDtcHraListFragmentAdapter.MyViewHolder> {

    public List<HRAItem> itemList;
    /**
     * Only getResources is called on it, so any Context whose resources hold the declared and
     * eligible strings will do.
     */
    public Context mContext;

    public MyDtcHraListFragmentAdapter(Context context, List<HRAItem> itemList) {
        this.mContext = context;
        this.itemList = itemList;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(MyViewHolder holder, int id) {
        try {

            HRAItem item = itemList.get(id);
            // The name text is the same fixed word for every row and is not read from the item.
            holder.txtName.setText("April"); //April
            // Each amount is the resource label followed by the getter's value through string
            // concatenation, so a null value shows as the text null.
            holder.txtDeclared.setText(mContext.getResources().getString(R.string.declared_rs) + item.getSummary());
            holder.txtSubmitted.setText(mContext.getResources().getString(R.string.eligible_rs) + item.getSubmitted());
            holder.imgHoliday.setImageResource(R.drawable.ic_list_home);

            // Even positions get white and odd ones off-white, so rows 0, 1, 2 show white,
            // off-white, white. It is set on every bind because a recycled view keeps its old
            // background.
            holder.itemView.setBackgroundResource(id % 2 == 0 ? R.color.palette_white : R.color.offWhite);
            // The arrow is made visible for every row here, whatever the item holds.
            holder.ll_hra_item_arrow.setVisibility(View.VISIBLE);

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
        // The list is held by reference from the constructor, so changes its owner makes show once
        // the adapter is notified.
        return itemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName;
        public TextView txtDeclared;
        public TextView txtSubmitted;
        public ImageView imgHoliday;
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
