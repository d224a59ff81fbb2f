/*
 * Shows Holiday entries as RecyclerView rows from fragment_holiday_recycler_row. MyViewHolder
 * finds the name, date and month texts and an image once. onBindViewHolder writes the holiday
 * name, two formatted forms of its date, a fixed icon and an alternating background.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Holiday;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class CustomHolidayListAdapter extends RecyclerView.Adapter<CustomHolidayListAdapter.MyViewHolder> {
    /**
     * Must be non-null, since getItemCount calls size() outside any try. Changes to the list need
     * an adapter notification to show.
     */
    public List<Holiday> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName,txtDate,txtMonth;
        public ImageView imgHoliday;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                txtMonth = (TextView) view.findViewById(R.id.txtMonth);
                imgHoliday = (ImageView) view.findViewById(R.id.listImage);
            } catch (Exception ex) {

            }
        }
    }

    public CustomHolidayListAdapter(List<Holiday> iListItem) {
        this.itemList = iListItem;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_holiday_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            Holiday item =  itemList.get(position);
            // The name is written first, so if a later step throws, the row keeps the new name
            // beside the date, month and icon of whatever it showed before.
            holder.txtName.setText(item.getHolidayName());

            String date = item.getDate();
            // The same date string is passed twice to GeneralFunctions.getDateString with the
            // input pattern yyyy-MM-dd. The first call uses MMM for the month badge and the second
            // uses a weekday, day, month and year pattern for the date line.
            String month = GeneralFunctions.getDateString("yyyy-MM-dd", "MMM", date);
            String leaveDate = GeneralFunctions.getDateString("yyyy-MM-dd", "EEEE, dd, MMMM yyyy", date);

            holder.txtDate.setText(leaveDate);
            holder.txtMonth.setText(month);
            holder.imgHoliday.setImageResource(R.drawable.ic_holiday_date);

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
