/*
 * Binds Regularization records to RecyclerView rows showing the first name, the in and out times,
 * the in-date, and a Base64-encoded profile photo or a placeholder. The holder finds its views
 * once per row. onBindViewHolder fills the text first and the photo last, so a photo failure
 * leaves the text in place. The background is set after the try block, so every bound row gets its
 * alternating colour even when binding throws.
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
import com.ixrano.mpowerhr.objects.Regularization;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class CustomRegularizationAdapter extends RecyclerView.Adapter<CustomRegularizationAdapter.MyViewHolder> {
    /**
     * Backing list shared with the caller; count and binding both read it.
     */
    public List<Regularization> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * In this adapter, txtDuration carries the in/out times and txtLeaveType carries the
         * formatted date.
         */
        public TextView txtDuration, txtLeaveType;
        public TextView txtName;
        public RoundedImageView userPhoto;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtDuration = (TextView) view.findViewById(R.id.txtDuration);
                txtLeaveType = (TextView) view.findViewById(R.id.txtLeaveType);

                userPhoto = (RoundedImageView) view.findViewById(R.id.userPhoto);
            } catch (Exception ex) {
            }
        }
    }


    public CustomRegularizationAdapter(List<Regularization> holidayList) {
        this.itemList = holidayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_pending_regularization_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Fetched outside the try, so an out-of-range position reaches the caller.
        Regularization ld = itemList.get(position);
        try {

            holder.txtName.setText(ld.getFirst_name());
            // Raw time strings are inserted unchanged, e.g. "09:30" and "18:00" give "In 09:30
            // hrs. Out 18:00 hrs.".
            String inTime = "In " + ld.getIn_time() + " hrs. Out " + ld.getOut_time() + " hrs.";
            holder.txtDuration.setText(inTime);
            // Only the in-date is shown, converted from yyyy-MM-dd to the dd, MMM yyyy pattern.
            String dates = GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", ld.getIn_date());
            holder.txtLeaveType.setText(dates);

            //Set Image
            if (ld.getProfileImage() != null && !ld.getProfileImage().equals("null")) {
                // The string's bytes are Base64-decoded with default flags and passed to
                // BitmapFactory, which yields null for bytes that are not an image.
                byte[] imageAsBytes = Base64.decode(ld.getProfileImage().getBytes(), Base64.DEFAULT);
                holder.userPhoto.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
            } else {
                // Placeholder for a null or literal "null" image, with alpha 255 for full opacity.
                holder.userPhoto.setImageResource(R.drawable.ic_dummy);
                holder.userPhoto.setImageAlpha(255);
            }


        } catch (Exception ex) {
            // Malformed Base64 or any other exception while binding falls back to the placeholder
            // icon.
            holder.userPhoto.setImageResource(R.drawable.ic_dummy);
        }
        // Kept outside the try so the alternating colour is applied even when binding above threw.
        holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
