/*
 * Binds a list of Holiday objects to RecyclerView rows. Each row shows a labelled name, date and
 * remarks, a status, a fixed icon, and an arrow whose visibility follows the holiday's action.
 * Each holder looks up its row views once and reuses them on every bind.
 */
package com.ixrano.mpowerhr.fragments.TR.holiday_tr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Holiday;

import java.util.List;

public class HolidayListTRAdapter extends RecyclerView.Adapter<HolidayListTRAdapter.MyViewHolder> {

    public List<Holiday> itemList;
    public Context mContext;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtDate, txtStatus, txtRemarks;
        public ImageView imgHoliday;
        public LinearLayout layoutArrow;

        /**
         * An exception during lookup is swallowed, so any fields after the failing one stay null.
         */
        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                txtStatus = (TextView) view.findViewById(R.id.txtStatus);
                txtRemarks = (TextView) view.findViewById(R.id.txtRemarks);
                imgHoliday = (ImageView) view.findViewById(R.id.listImage);
                layoutArrow = (LinearLayout) view.findViewById(R.id.layoutArrow);
            } catch (Exception ex) {
            }
        }
    }


    public HolidayListTRAdapter(List<Holiday> itemList, Context mContext) {

        this.itemList = itemList;
        this.mContext = mContext;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_holiday_recycler_tr_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Any exception ends binding for this row silently, so views not yet set keep what a
        // recycled holder last showed.
        try {
            Holiday holiday = itemList.get(position);
            // Labels come from string resources and are joined as "Label: value".
            holder.txtName.setText(mContext.getResources().getString(R.string.holiday_name) + ":" + " " + holiday.getName());
            holder.txtDate.setText(mContext.getResources().getString(R.string.holiday_date) + ":" + " " + holiday.getDate());
            holder.txtStatus.setText(holiday.getStatus());
            holder.txtRemarks.setText(mContext.getResources().getString(R.string.deduction_remarks) + ":" + " " + holiday.getRemarks());
            holder.imgHoliday.setImageResource(R.drawable.ic_holiday_date);
            // Even positions get white and odd positions off-white, so rows 0, 1 and 2 show white,
            // off-white, white.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
            // The match ignores case, so "NOACTION" or "noaction" hides the arrow and any other
            // action shows it; these are the same rows the list fragment treats as clickable.
            if (holiday.getAction().equalsIgnoreCase("NOACTION")) {
                holder.layoutArrow.setVisibility(View.GONE);
            } else {
                holder.layoutArrow.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
