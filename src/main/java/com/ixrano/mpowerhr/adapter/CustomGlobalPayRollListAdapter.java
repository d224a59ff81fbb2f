/*
 * Shows GlobalPayrollItem titles as RecyclerView rows built from
 * fragment_myglobal_report_recycler_row. MyViewHolder finds the name text and two images once.
 * onBindViewHolder writes the title, shows the right arrow, sets a fixed icon and alternates the
 * background.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.GlobalPayrollItem;

import java.util.List;

public class CustomGlobalPayRollListAdapter extends RecyclerView.Adapter<CustomGlobalPayRollListAdapter.MyViewHolder> {
    /**
     * Held by reference and read on each bind and count. It must be non-null, and the adapter must
     * be notified after the list changes.
     */
    public List<GlobalPayrollItem> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName,txtDate;
        public ImageView imgHoliday,imgRightArrow;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                imgHoliday = (ImageView) view.findViewById(R.id.listImage);
                imgRightArrow=(ImageView) view.findViewById(R.id.imageRightArrow);
            } catch (Exception ex) {

            }
        }
    }

    public CustomGlobalPayRollListAdapter(List<GlobalPayrollItem> iListItem) {
        this.itemList = iListItem;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myglobal_report_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            GlobalPayrollItem item =  itemList.get(position);

            String name =  item.getTitle();


            holder.txtName.setText(name);
            // Set on every bind so the arrow is visible whatever state a recycled row was left in.
            holder.imgRightArrow.setVisibility(View.VISIBLE);
            // The icon is the same drawable for every row; only the title varies with the item.
            holder.imgHoliday.setImageResource(R.drawable.ic_applied);

            // Even positions get palette_white and odd ones get offWhite, reset on each bind for
            // recycled rows.
            if (position % 2 == 0) {
                holder.itemView.setBackgroundResource(R.color.palette_white);
            } else {
                holder.itemView.setBackgroundResource(R.color.offWhite);
            }

        } catch (Exception ex) {

        }


    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


}
