/*
 * Adapts a list of Regularization requests into RecyclerView rows. Each row shows the first name,
 * an in/out time summary, the in date reformatted, a profile photo, and an alternating background.
 * The adapter keeps the list it was given by reference, so its count and rows follow whatever that
 * list holds.
 */
package com.ixrano.mpowerhr.fragments.TR.attendance_tr;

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
import com.ixrano.mpowerhr.objects.Regularization;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class TRAttendanceRegularizationListAdapter extends RecyclerView.Adapter<TRAttendanceRegularizationListAdapter.MyViewHolder>
{
    public List<Regularization> itemList;

    public TRAttendanceRegularizationListAdapter(List<Regularization> itemList){
        this.itemList=itemList;
    }

    /**
     * Looks up the row's views once per holder so binding does not search the layout again. A
     * missing id leaves its field null, which then makes binding throw.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView txtName,txtDuration,txtLeaveType;
        public RoundedImageView userPhoto;
        public MyViewHolder(View view){
            super(view);
            try {

                txtName = (TextView) view.findViewById(R.id.txtName);
                txtDuration = (TextView) view.findViewById(R.id.txtDuration);
                txtLeaveType = (TextView) view.findViewById(R.id.txtLeaveType);
                userPhoto = (RoundedImageView) view.findViewById(R.id.userPhoto);
            }catch(Exception e){

            }
        }

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {

        // Fetched outside the try, so an out-of-range position is not caught here.
        Regularization leaveManagementTask = itemList.get(position);
        try {
            viewHolder.txtName.setText(leaveManagementTask.getFirst_name());
            // With in time 09:00 and out time 18:00 this reads "In 09:00 hrs. Out 18:00 hrs.".
            viewHolder.txtDuration.setText("In "+leaveManagementTask.getIn_time()+" hrs. Out "+leaveManagementTask.getOut_time()+" hrs.");
            viewHolder.txtLeaveType.setText(GeneralFunctions.getDateString("yyyy-MM-dd","dd, MMM yyyy", leaveManagementTask.getIn_date()));

            // A null value or the literal "null" text means no photo; anything else is decoded
            // from Base64.
            if(leaveManagementTask.getProfileImage()!=null && !leaveManagementTask.getProfileImage().equals("null")) {
                byte[] decodedString = Base64.decode(leaveManagementTask.getProfileImage().getBytes(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                viewHolder.userPhoto.setImageBitmap(decodedByte);
            }else {
                viewHolder.userPhoto.setImageResource(R.drawable.ic_dummy);
                // The placeholder is set to full opacity (255).
                viewHolder.userPhoto.setImageAlpha(255);
            }

        }catch (Exception e){
            viewHolder.userPhoto.setImageResource(R.drawable.ic_dummy);
        }
        // Set outside the try, so it applies even when binding failed. Even positions get
        // palette_white and odd positions offWhite, for example 0 white, 1 offWhite, 2 white.
        viewHolder.itemView.setBackgroundResource((position % 2 == 0 ?  R.color.palette_white:R.color.offWhite));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself, while
        // the parent still supplies the layout params.
        View itemView= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_pending_regularization_row,viewGroup,false);
        return new MyViewHolder(itemView);
    }
}
