/*
 * A RecyclerView adapter for leave task rows. Each row shows an employee name, a formatted date
 * range, the leave description with its day count, and a profile photo decoded from Base64.
 * onCreateViewHolder inflates fragment_my_leavetask_row, MyViewHolder caches its views, and
 * onBindViewHolder fills them from itemList by position.
 */
package com.ixrano.mpowerhr.fragments.TR.leave_tr;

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

public class CustomLeaveApprovalTRAdapter extends RecyclerView.Adapter<CustomLeaveApprovalTRAdapter.MyViewHolder> {
    /**
     * Stored as given. getItemCount reads its size, so callers that change it must notify the
     * adapter.
     */
    public List<LeaveTask> itemList;
    public CustomLeaveApprovalTRAdapter(List<LeaveTask> itemList) {
        this.itemList = itemList;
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

    @Override
    public int getItemCount() {
        return itemList.size();
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // This lookup is outside the try block, so a bad position throws out of onBindViewHolder.
        LeaveTask leaveTask = itemList.get(position);
        try {
            // The fields are cleared first, so if an exception stops binding partway a recycled
            // holder does not keep the previous row's text or photo.
            holder.txtDuration.setText("");
            holder.txtLeaveType.setText("");
            holder.userPhoto.setImageResource(R.drawable.ic_dummy);
            // Even positions get palette_white and odd positions get offWhite. The same call is
            // repeated at the end of the method.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
            String empName=leaveTask.getEmployeeName();
            holder.txtName.setText(empName);
            // Both dates must be in yyyy-MM-dd form; they are shown as "dd, MMM yyyy".
            String fromDate = GeneralFunctions.getDateString("yyyy-MM-dd","dd, MMM yyyy",leaveTask.getLeaveFrom());
            String toDate = GeneralFunctions.getDateString("yyyy-MM-dd","dd, MMM yyyy",leaveTask.getLeaveTo());
            holder.txtDuration.setText(fromDate+" to "+toDate);
            String numDays=leaveTask.getNoOfDays();
            // "1.00" becomes "1" and "3.00" becomes "3", but "1.50" stays "1.50". Only the exact
            // text "1" gets the singular "day".
            numDays= numDays.replace(".00", "");
            String days="";
            if(numDays.equals("1")){
                days=numDays+" day";
            }else{
                days=numDays+" days";
            }
            String leaveDescString= leaveTask.getLeaveDescription()+" ("+days+")";
            holder.txtLeaveType.setText(leaveDescString);
            String img=leaveTask.getProfileImage();
            // Either null or the literal text "null" means there is no photo, and the placeholder
            // is kept.
            if (leaveTask.getProfileImage()==null || leaveTask.getProfileImage().equals("null")) {
                holder.userPhoto.setImageResource(R.drawable.ic_dummy);
            } else {
                // Text that is not valid Base64 throws, and the catch leaves the placeholder set
                // earlier. Bytes that are not an image make decodeByteArray return null, which is
                // passed to setImageBitmap.
                byte[] decodedString = Base64.decode(leaveTask.getProfileImage().getBytes(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                holder.userPhoto.setImageBitmap(decodedByte);
            }
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        } catch (Exception e) {
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_my_leavetask_row, parent, false);
        return new MyViewHolder(itemView);
    }
}
