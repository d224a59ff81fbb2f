/*
 * Shows pending leave requests, one row per LeaveTask, with employee name, date range, leave type
 * with day count, and a photo. onCreateViewHolder inflates the row and MyViewHolder caches its
 * four views. onBindViewHolder formats dates through GeneralFunctions.getDateString, builds the
 * day label from the stored number, and decodes a Base64 profile image, with a placeholder
 * drawable for missing or undecodable images.
 */
package com.ixrano.mpowerhr.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.liveo.ui.RoundedImageView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.LeaveTask;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

/**
 * Adapter class for Custom list for Leave approval list
 */
public class CustomLeaveApprovalAdapter extends RecyclerView.Adapter<CustomLeaveApprovalAdapter.MyViewHolder> {

    public List<LeaveTask> itemList;

    public CustomLeaveApprovalAdapter(List<LeaveTask> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Fetched outside the try, so a position outside the list throws out of the bind rather
        // than reaching the catch.
        LeaveTask leaveTask = itemList.get(position);
        try {
            if (position % 2 == 0)
                holder.itemView.setBackgroundResource(R.color.palette_white);
            else
                holder.itemView.setBackgroundResource(R.color.offWhite);
            holder.txtName.setText(leaveTask.getEmployeeName());
            // The leave start and end dates are each converted by GeneralFunctions.getDateString,
            // given the stored pattern and the display pattern, and then joined with " to ".
            String startDate = GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", leaveTask.getLeaveFrom());
            String endDate = GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", leaveTask.getLeaveTo());
            holder.txtDuration.setText(startDate + " to " + endDate);

            holder.txtLeaveType.setText(leaveTask.getLeaveDescription());
            // Only the literal text ".00" is removed, so "1.00" becomes "1" while "0.50" stays
            // "0.50".
            String days = leaveTask.getNoOfDays().replace(".00", "");

            // Only exactly "1" is singular: "1" gives "1 day", "3" gives "3 days", "0.50" gives
            // "0.50 days".
            if (days.equals("1"))
                days = days + " day";
            else
                days = days + " days";

            // Overwrites the plain description set above with the description plus day count, for
            // example a description of "Sick" and "2.00" days shows "Sick (2 days)".
            holder.txtLeaveType.setText(leaveTask.getLeaveDescription() + " (" + days + ")");
            // A missing photo can arrive either as null or as the text "null"; both show the
            // ic_dummy placeholder.
            if (leaveTask.getProfileImage() == null || leaveTask.getProfileImage().equals("null")) {
                holder.userPhoto.setImageResource(R.drawable.ic_dummy);
            }else {
                leaveTask.getProfileImage();
            // The string is Base64-decoded to bytes and then decoded as a bitmap; decodeByteArray
            // returns null for bytes it can't read, which leaves the view with no image, while
            // malformed Base64 throws and goes to the catch.
            byte[] decodedString = Base64.decode(leaveTask.getProfileImage().getBytes(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            holder.userPhoto.setImageBitmap(decodedByte);}
        } catch (Exception e) {
            // Any failure in the steps above ends here with the placeholder photo, so a reused row
            // doesn't keep the previous employee's picture; text views set before the failure keep
            // their new values.
            holder.userPhoto.setImageResource(R.drawable.ic_dummy);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_my_leavetask_row, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName, txtDuration, txtLeaveType;

        public RoundedImageView userPhoto;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtDuration = (TextView) view.findViewById(R.id.txtDuration);
                txtLeaveType = (TextView) view.findViewById(R.id.txtLeaveType);
                userPhoto = (RoundedImageView) view.findViewById(R.id.userPhoto);
            } catch (Exception e) {

            }
        }
    }
}
