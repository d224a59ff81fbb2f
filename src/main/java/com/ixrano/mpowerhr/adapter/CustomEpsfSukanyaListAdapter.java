/*
 * Binds SukanyaSamriddhiModel accounts into RecyclerView rows inflated from the Sukanya row
 * layout. onCreateViewHolder inflates each row and MyViewHolder caches its views. onBindViewHolder
 * fills in the account holder's name, the account open date and the accrued interest for the
 * element at each position of the shared itemList. Labels come from context's string resources.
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
import com.ixrano.mpowerhr.objects.SukanyaSamriddhiModel;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class CustomEpsfSukanyaListAdapter extends RecyclerView.Adapter<CustomEpsfSukanyaListAdapter.MyViewHolder> {
    public List<SukanyaSamriddhiModel> itemList;
    public Context context;
    /**
     * Holds the row's views, each found by id once per inflated row. A missing id leaves a null
     * field, which throws inside onBindViewHolder's catch.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtAmount,txtName,txtAccountNo, txtStatus;
        public ImageView imgHoliday;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = view.findViewById(R.id.txtName);
                txtAmount = view.findViewById(R.id.txtAmount);
                txtAccountNo = view.findViewById(R.id.txtAccountNo);
                txtStatus = view.findViewById(R.id.txtStatus);
                imgHoliday = view.findViewById(R.id.listImage);
            }
            catch(Exception e){}
        }
    }
    public CustomEpsfSukanyaListAdapter(List<SukanyaSamriddhiModel> itemList, Context context) {
        this.itemList = itemList;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        // A null itemList throws here, so the list must be set before the RecyclerView asks for a
        // count.
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Every exception is swallowed, so a failure part-way leaves the remaining views showing
        // their recycled content.
        try {
            SukanyaSamriddhiModel mHoliday = itemList.get(position);

            holder.txtName.setText(context.getResources().getString(R.string.name)+mHoliday.getName_invest_dau());
            String onBindDate = mHoliday.getAccount_open_date();
            // A non-null open date is reformatted from yyyy-MM-dd to "dd, MMM yyyy". A null one is
            // shown as empty text.
            if (onBindDate != null) {
                onBindDate =  GeneralFunctions.getDateString("yyyy-MM-dd","dd, MMM yyyy",onBindDate);
            }
            // The formatted open date, with the date heading, is written into the view found by
            // the txtAccountNo id.
            holder.txtAccountNo.setText(context.getResources().getString(R.string.date_heading)+(null != onBindDate ? onBindDate : ""));
            // The amount heading is followed by the accrued interest value.
            holder.txtAmount.setText(context.getResources().getString(R.string.amount_heading)+mHoliday.getAccur_interest());

            holder.imgHoliday.setImageResource(R.drawable.ic_query_list);
            // Position parity picks the background: even positions are white, odd ones off-white.
            int lastPosition=position%2;
            holder.itemView.setBackgroundResource(lastPosition==0?R.color.palette_white:R.color.offWhite);
        }
        catch(Exception e) {

        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myepsf_80c_sukanya_list_row, parent, false);
        return new MyViewHolder(itemView);
    }
}
