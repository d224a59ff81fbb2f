/*
 * Binds attendance records into rows showing the formatted date, the day status of both halves,
 * and the in, out and worked times. A record with no attendance date is shown as a red "No Data
 * Found!" row instead. Each holder keeps the detail line's original text colours, so a row
 * recycled after showing the red placeholder gets its normal colour back.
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
import com.ixrano.mpowerhr.objects.Attendance;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomAttendanceLogAdapter extends RecyclerView.Adapter<CustomAttendanceLogAdapter.MyViewHolder> {

    public List<Attendance> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName;
        public TextView txtEcode;
        public TextView txtDepartment;
        public ImageView rImage;
        public TextView txtWorkedHours;
        private ColorStateList departmentColors;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtEcode = (TextView) view.findViewById(R.id.txtEcode);
                txtDepartment = (TextView) view.findViewById(R.id.txtDepartment);
                rImage = (ImageView) view.findViewById(R.id.statusImage);
                // Captured once at inflation. The bind step restores these colours because the
                // placeholder branch sets red on this same view.
                departmentColors = txtDepartment.getTextColors();
            } catch (Exception ex) {

            }
        }
    }

    public CustomAttendanceLogAdapter(List<Attendance> itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_attendance_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        try {
            Attendance item = itemList.get(position);

            if (item.getAttendance_date() != null) {
                // The stored yyyy-MM-dd date is rewritten with the weekday and the full month name
                // for the title line.
                String strRemainingDate = GeneralFunctions.getDateString("yyyy-MM-dd",
                        "EEEE, dd, MMMM yyyy", item.getAttendance_date());

                holder.txtName.setText(strRemainingDate);

                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                // After GeneralFunctions.stipEndOfString is applied with ":00", any value other
                // than "00:00" is parsed as a 24-hour H:mm time and rewritten as a 12-hour h:mm a
                // time. For example, "14:30" becomes "2:30 PM", with the marker following the
                // default locale. "00:00" is shown as it is.
                String strInTime = GeneralFunctions.stipEndOfString(item.getIn_time(), ":00");

                if (!strInTime.equals("00:00")) {
                    Date date = sdf.parse(strInTime);
                    sdf = new SimpleDateFormat("h:mm a");
                    strInTime = sdf.format(date);
                }

                // The formatter must be reset to H:mm because the in-time branch may have replaced
                // it with the h:mm a pattern, which cannot parse a 24-hour value such as 17:45.
                sdf = new SimpleDateFormat("H:mm");
                String strOutTime = GeneralFunctions.stipEndOfString(item.getOut_time(), ":00");

                if (!strOutTime.equals("00:00")) {
                    Date date = sdf.parse(strOutTime);
                    sdf = new SimpleDateFormat("h:mm a");
                    strOutTime = sdf.format(date);
                }

                // The longer suffix is removed first. "08:30:00.000000" loses ":00.000000" and
                // becomes "08:30", while a value ending only in ".000000" loses just that part.
                String strWorkedHours = item.getWork_hours().replace(":00.000000", "");
                strWorkedHours = strWorkedHours.replace(".000000", "");
                holder.txtDepartment.setText("In: " + strInTime + "   " + "Out: " + strOutTime + " " + "(" + GeneralFunctions.stipEndOfString(strWorkedHours, ":00") + " Hrs.)");
                holder.txtDepartment.setTextColor(holder.departmentColors);

                // When both halves match, the status is shown once instead of as "X / X".
                if (item.getFirst_half().equals(item.getSecond_half())) {
                    holder.txtEcode.setText("Day Status: " + item.getFirst_half());
                } else {
                    holder.txtEcode.setText("Day Status: " + item.getFirst_half() + " / " + item.getSecond_half());
                }

                holder.rImage.setImageResource(R.drawable.ic_holiday_date);

                holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
            } else {
                holder.txtName.setText("");
                holder.txtEcode.setText("");
                holder.txtDepartment.setText("No Data Found!");
                holder.txtDepartment.setTextColor(Color.RED);
                holder.rImage.setImageResource(R.drawable.ic_holiday_date);
                holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
