/*
 * Shows a list of Onduty entries in a RecyclerView, each row giving the date range, in/out times,
 * worked hours and a status icon. An entry whose start date is null is drawn as a red "No Data
 * Found!" row, so a single such record renders as an empty-state line. MyViewHolder saves the
 * department view's original text colours when it is created, and onBindViewHolder restores them
 * on normal rows. This matters because one holder can be recycled between placeholder and data
 * rows.
 */
package com.ixrano.mpowerhr.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Onduty;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class CustomOndutyLogAdapter extends RecyclerView.Adapter<CustomOndutyLogAdapter.MyViewHolder> {

    /**
     * Backing list shared with the caller; both the count and the bound contents come from it.
     */
    public List<Onduty> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtEcode, txtDepartment, txtWorkedHours;
        public ImageView rImage;
        /**
         * Text colours read from the layout before any bind changes them; used to undo the red
         * placeholder colour when the holder is reused for a real row.
         */
        public ColorStateList defaultDepartmentColors;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtEcode = (TextView) view.findViewById(R.id.txtEcode);
                txtDepartment = (TextView) view.findViewById(R.id.txtDepartment);
                // Read here, straight after lookup, while the view still carries the colours from
                // its layout.
                defaultDepartmentColors = txtDepartment.getTextColors();
                rImage = (ImageView) view.findViewById(R.id.statusImage);
            } catch (Exception ex) {
            }
        }
    }


    public CustomOndutyLogAdapter(List<Onduty> holidayList) {
        this.itemList = holidayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_onduty_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            Onduty item = itemList.get(position);

            String date = "";

            // A null start date marks the placeholder row; name and code are blanked so text from
            // a recycled row does not linger.
            if (item.getStartDate() == null) {
                holder.txtName.setText("");
                holder.txtEcode.setText("");
                holder.txtDepartment.setText("No Data Found!");
                holder.txtDepartment.setTextColor(Color.RED);
            } else {
                // Start and end are formatted with the same patterns and joined as "start - end";
                // in this adapter the txtName view carries the date range, not a name.
                date += GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", item.getStartDate());
                date += " - " + GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", item.getEndDate());

                holder.txtName.setText(date);
                holder.txtEcode.setText("IN: " + item.getInTime() + " - Out: " + item.getOutTime());
                holder.txtDepartment.setText("Worked hours: " + item.getWorkedHours());
                // Restores the layout colours; without this, a holder last used for the
                // placeholder would keep red text.
                holder.txtDepartment.setTextColor(holder.defaultDepartmentColors);
            }
            // Alternating white and off-white by position parity, reapplied on every bind for
            // recycled rows.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);

            // Switching on a null String throws, so a null status clears the icon before the switch.
            if (item.getStatus() == null) {
                holder.rImage.setImageDrawable(null);
            }
            // Status codes map to icons: "A" to ic_accept, "R" to ic_reject, "Z" to ic_applied,
            // and any other value to ic_holiday_date.
            switch (item.getStatus()) {
                case "A":
                    holder.rImage.setImageResource(R.drawable.ic_accept);
                    break;
                case "R":
                    holder.rImage.setImageResource(R.drawable.ic_reject);
                    break;
                case "Z":
                    holder.rImage.setImageResource(R.drawable.ic_applied);
                    break;
                default:
                    holder.rImage.setImageResource(R.drawable.ic_holiday_date);
                    break;
            }

        } catch (Exception ex) {
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

}
