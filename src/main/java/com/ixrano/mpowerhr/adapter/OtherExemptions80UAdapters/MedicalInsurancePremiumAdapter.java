/*
 * Shows medical insurance premium records in a RecyclerView. Each row has a policy holder name, a
 * due date and an amount, and each is prefixed by a label string from the given context's
 * resources. onCreateViewHolder inflates the row, and MIPViewHolder finds its views once.
 * onBindViewHolder then fills them from the item at the position, passing the due date through
 * GeneralFunctions.getDateString with two date patterns first.
 */
package com.ixrano.mpowerhr.adapter.OtherExemptions80UAdapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.MedicalInsurance;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class MedicalInsurancePremiumAdapter extends RecyclerView.Adapter<MedicalInsurancePremiumAdapter.MIPViewHolder> {

    public List<MedicalInsurance> itemList;
    public Context context;

    public MedicalInsurancePremiumAdapter(List<MedicalInsurance> itemList, Context c) {
        this.itemList = itemList;
        this.context = c;
    }

    @Override
    public MIPViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.medical_insurance_premium_list, parent, false);

        return new MIPViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(MIPViewHolder holder, int pos) {
        try {

            MedicalInsurance item = itemList.get(pos);
            // The label and the holder name are joined directly, so a null holder name would show
            // as the text null.
            holder.txtName.setText(context.getResources().getString(R.string.name) + item.getPholder());
            String date = item.getDue_date();
            // The date is reformatted only when present. A null due date is shown as empty
            // text.
            if (null != date) {
                // The patterns passed are year-month-day and day, abbreviated month, year. What
                // comes back for text that does not fit depends on getDateString.
                date = GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", date);
            }

            // This null check also covers a null result from getDateString, so the date field
            // never shows the text null.
            holder.txtDate.setText(context.getResources().getString(R.string.date_heading) + (null != date ? date : ""));
            holder.txtAmount.setText(context.getResources().getString(R.string.amount_heading) +item.getAmount());
            // The same query list icon is used for every row.
            holder.imgHoliday.setImageResource(R.drawable.ic_query_list);

            // Even positions are white and odd ones off-white, reapplied on each bind because
            // holders are recycled.
            holder.itemView.setBackgroundResource(pos % 2 == 0 ? R.color.palette_white : R.color.offWhite);

        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class MIPViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName;
        public TextView txtAmount;
        public TextView txtDate;
        public TextView txtStatus;
        public ImageView imgHoliday;

        public MIPViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtAmount = (TextView) view.findViewById(R.id.txtAmount);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                txtStatus = (TextView) view.findViewById(R.id.txtStatus);
                imgHoliday = (ImageView) view.findViewById(R.id.listImage);
            } catch (Exception e) {

            }
        }
    }

}
