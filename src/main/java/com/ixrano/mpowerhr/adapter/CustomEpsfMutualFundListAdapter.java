/*
 * Binds TutionFee records for mutual fund investments into RecyclerView rows inflated from the
 * mutual fund row layout. onCreateViewHolder inflates each row and MyViewHolder caches its views.
 * onBindViewHolder fills in the investment name, the date, the amount and a pending or paid status
 * for the element at each position of the shared itemList. Labels are read from context's string
 * resources, so a usable context is required for every bind.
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
import com.ixrano.mpowerhr.objects.TutionFee;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class CustomEpsfMutualFundListAdapter extends RecyclerView.Adapter<CustomEpsfMutualFundListAdapter.MyViewHolder> {
    public List<TutionFee> itemList;
    public Context context;
    /**
     * Holds the row's views, each looked up by id once per inflated row. A missing id leaves a
     * null field that throws into onBindViewHolder's catch.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName,txtDate, txtAmount, txtStatus;
        public ImageView imgHoliday;
        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = view.findViewById(R.id.txtName);
                txtAmount = view.findViewById(R.id.txtAmount);
                txtDate = view.findViewById(R.id.txtDate);
                txtStatus = view.findViewById(R.id.txtStatus);
                imgHoliday = view.findViewById(R.id.listImage);
            }
            catch(Exception e){}
        }
    }
    public CustomEpsfMutualFundListAdapter(List<TutionFee> itemList, Context context) {
        this.itemList = itemList;
        this.context=context;
    }
    @Override
    public int getItemCount() {
        // A null itemList throws here, so the list must be supplied before the first count is
        // asked for.
        return itemList.size();
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Every exception is swallowed, so steps after a failure are skipped and the recycled
        // views keep their old content.
        try {
            TutionFee mHoliday = itemList.get(position);
            holder.txtName.setText(context.getResources().getString(R.string.name)+mHoliday.getName_invest());
            String onBindDate= mHoliday.getDate_invest();
            // A non-null investment date is reformatted from yyyy-MM-dd to "dd, MMM yyyy". A null
            // one is shown as empty text.
            if (onBindDate != null){
                onBindDate =  GeneralFunctions.getDateString("yyyy-MM-dd","dd, MMM yyyy",onBindDate);
            }
            holder.txtDate.setText(context.getResources().getString(R.string.date_heading)+(null != onBindDate ? onBindDate : ""));
            holder.txtAmount.setText(context.getResources().getString(R.string.amount_heading)+mHoliday.getAmount_invest());
            String data_group = mHoliday.getData_group();
            // "1", in any case, shows pending and any other value shows paid. A null data_group
            // throws here, which skips the status, the icon and the background.
            if(data_group.equalsIgnoreCase("1")){
                holder.txtStatus.setText(context.getResources().getString(R.string.pending));
            }else{
                holder.txtStatus.setText(context.getResources().getString(R.string.paid));
            }
            holder.imgHoliday.setImageResource(R.drawable.ic_query_list);
            // Even positions get a white background and odd ones off-white; for example, 2 is
            // white and 3 off-white.
            int lastPosition=position%2;
            holder.itemView.setBackgroundResource(lastPosition==0?R.color.palette_white:R.color.offWhite);
        }
        catch(Exception e) {

        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myepsf_80c_mutual_list_row, parent, false);
        return new MyViewHolder(itemView);
    }
}
