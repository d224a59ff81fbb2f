/*
 * Binds a list of Onduty records into RecyclerView rows that show employee name and code, a
 * start-to-end date range, in/out times with worked hours, and a profile photo. onCreateViewHolder
 * inflates the approval row layout, and MyViewHolder looks up its four views once per inflated
 * row. onBindViewHolder then fills them from the shared itemList for each position.
 */
package com.ixrano.mpowerhr.adapter;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.liveo.ui.RoundedImageView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Onduty;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class CustomOndutyApprovalAdapter extends RecyclerView.Adapter<CustomOndutyApprovalAdapter.MyViewHolder> {
    /**
     * Backing list, kept by reference rather than copied, so edits the caller makes to it are what
     * getItemCount and onBindViewHolder read.
     */
    public List<Onduty> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTime, txtDate;
        public TextView txtName;
        public RoundedImageView userPhoto;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                txtTime = (TextView) view.findViewById(R.id.txtTime);
                userPhoto = (RoundedImageView) view.findViewById(R.id.userPhoto);
            } catch (Exception ex) {
            }
        }
    }


    public CustomOndutyApprovalAdapter(List<Onduty> holidayList) {
        this.itemList = holidayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_onduty_approval_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Onduty od = itemList.get(position);
        String string_date = "";
        byte[] imageAsBytes;
        try {

            // Passes the stored yyyy-MM-dd pattern and the EE, dd MMM yyyy display pattern to
            // GeneralFunctions.getDateString for the start date, then appends the end date the
            // same way, giving "Date: start - end".
            string_date = "Date: " + GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", od.getStartDate());

            string_date += " - " + GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", od.getEndDate());

            holder.txtName.setText(od.getName() + " (" + od.getEcode() + ")");
            String time = "IN: " + od.getInTime() + " - Out: " + od.getOutTime() + " (" + od.getWorkedHours() + "Hrs.)";
            holder.txtDate.setText(string_date);
            holder.txtTime.setText(time);
            // Even positions get palette_white and odd ones offWhite; it is set on every bind
            // because a recycled row would otherwise keep the colour of its previous position.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);

            //Set Image
            if (od.getProfileImage() != null && !od.getProfileImage().equals("null") && !od.getProfileImage().isEmpty()) {
                // The profile image is held as Base64 text; null, the literal string "null" and an
                // empty string all take the placeholder branch instead.
                imageAsBytes = Base64.decode(od.getProfileImage().getBytes(), Base64.DEFAULT);
                // BitmapFactory returns null for bytes it cannot decode as an image, and the view
                // then shows no bitmap rather than the placeholder.
                holder.userPhoto.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
            } else {
                // Placeholder for rows with no photo; alpha 255 makes it fully opaque.
                holder.userPhoto.setImageResource(R.drawable.ic_dummy);
                holder.userPhoto.setImageAlpha(255);
            }
        } catch (Exception ex) {
            // Any exception while binding, such as Base64.decode rejecting malformed input with
            // IllegalArgumentException, ends in the placeholder; text already set before the
            // failure stays on the row.
            holder.userPhoto.setImageResource(R.drawable.ic_dummy);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
