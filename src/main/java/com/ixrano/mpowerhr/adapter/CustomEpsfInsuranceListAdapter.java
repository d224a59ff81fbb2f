/*
 * Binds LifeInsurance policies into RecyclerView rows inflated from the insurance row layout.
 * onCreateViewHolder inflates each row and MyViewHolder caches its views. onBindViewHolder fills
 * in the policy holder's name, the due date, the amount and a pending or paid status for the
 * element at each position of the shared itemList. Labels come from context's string resources,
 * and every binding error is swallowed, so a failing row keeps its earlier recycled content.
 */
package com.ixrano.mpowerhr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.LifeInsurance;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class CustomEpsfInsuranceListAdapter extends RecyclerView.Adapter<CustomEpsfInsuranceListAdapter.MyViewHolder> {
    public List<LifeInsurance> itemList;
    public Context context;
    /**
     * Holds the row's views, each found by id once per inflated row. An id missing from the layout
     * gives a null field, which throws only when binding touches it.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtAmount,txtPremiumType,txtPolicyNo,txtName,txtDate, txtStatus;
        public ImageView imgHoliday;
        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = view.findViewById(R.id.txtName);
                txtAmount = view.findViewById(R.id.txtAmount);
                txtDate = view.findViewById(R.id.txtDate);
                txtStatus = view.findViewById(R.id.txtStatus);
                txtPolicyNo = view.findViewById(R.id.txtPolicyNo);
                txtPremiumType = view.findViewById(R.id.txtPremiumType);
                imgHoliday = view.findViewById(R.id.listImage);
            }
            catch(Exception e){}
        }
    }
    public CustomEpsfInsuranceListAdapter(List<LifeInsurance> itemList, Context context) {
        this.itemList = itemList;
        this.context=context;
    }
    @Override
    public int getItemCount() {
        // A null itemList throws here, so the list must exist before the RecyclerView first asks
        // for a count.
        return itemList.size();
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            LifeInsurance mHoliday = itemList.get(position);
            // The name label is followed by the policy holder's name from getPholder.
            holder.txtName.setText(context.getResources().getString(R.string.name)+mHoliday.getPholder());

            String onBindDate= mHoliday.getDue_date();
            // A non-null due date is reformatted from yyyy-MM-dd to "dd, MMM yyyy". A null one is
            // shown as empty text.
            if (onBindDate != null) {
                onBindDate =  GeneralFunctions.getDateString("yyyy-MM-dd","dd, MMM yyyy",onBindDate);
            }
            holder.txtDate.setText(context.getResources().getString(R.string.date_heading)+(null != onBindDate ? onBindDate : ""));
            // The amount label is followed by the policy amount. A null amount is appended as the
            // text "null" by string concatenation.
            holder.txtAmount.setText(context.getResources().getString(R.string.amount_heading)+mHoliday.getAmount());

            String data_group = mHoliday.getData_group();
            // "1", in any case, shows pending and any other value shows paid. A null data_group
            // also shows paid.
            if("1".equalsIgnoreCase(data_group)){
                holder.txtStatus.setText(context.getResources().getString(R.string.pending));
            }else{
                holder.txtStatus.setText(context.getResources().getString(R.string.paid));
            }
            holder.imgHoliday.setImageResource(R.drawable.ic_query_list);
            // Backgrounds alternate by position parity: 0 is white, 1 off-white, 2 white again.
            int lastPosition=position%2;
            holder.itemView.setBackgroundResource(lastPosition==0?R.color.palette_white:R.color.offWhite);
        }
        catch(Exception e) {

        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myepsf_80c_insurance_list_row, parent, false);
        return new MyViewHolder(itemView);
    }
}
