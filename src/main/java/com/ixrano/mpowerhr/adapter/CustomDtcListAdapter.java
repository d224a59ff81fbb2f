/*
 * Binds DTCItem entries into rows with a title, a rupee amount taken from the summary and a fixed
 * status icon. A right arrow marks entries whose editable flag is "Y" in either case, and the
 * other entries hide it.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.DTCItem;

import java.util.List;

public class CustomDtcListAdapter extends RecyclerView.Adapter<CustomDtcListAdapter.MyViewHolder> {

    public List<DTCItem> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName;
        public TextView txtDate;
        public ImageView imgHoliday;
        public ImageView imgRightArrow;

        public MyViewHolder(View view) {
            super(view);
            //set the value of the list item here
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                imgHoliday = (ImageView) view.findViewById(R.id.listImage);
                imgRightArrow = (ImageView) view.findViewById(R.id.imageRightArrow);
            } catch (Exception ex) {

            }
        }
    }

    public CustomDtcListAdapter(List<DTCItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_mydtc_list_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        try {
            //set the data in items
            DTCItem dtc = itemList.get(position);

            holder.txtName.setText(dtc.getTitle());

            String strValue = dtc.getSummary();
            // The flag is upper-cased first, so "y" and "Y" both count as editable. A null flag
            // throws here, and the catch below absorbs it before the arrow, amount and icon are
            // set.
            boolean boolIsEditable = dtc.getIsEditable().toUpperCase().equals("Y");

            // The arrow is shown for editable entries and hidden for the rest.
            if (boolIsEditable) {
                holder.imgRightArrow.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not
                // shift between editable and non-editable entries.
                holder.imgRightArrow.setVisibility(View.INVISIBLE);
            }

            // The amount line is built from the summary field with a "Rs. " prefix.
            holder.txtDate.setText("Rs. " + dtc.getSummary());
            holder.imgHoliday.setImageResource(R.drawable.ic_applied);

            // Rows alternate white and off-white by position parity.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        } catch (Exception ex) {

        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
