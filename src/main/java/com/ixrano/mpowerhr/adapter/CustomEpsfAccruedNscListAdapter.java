/*
 * Binds a list of TutionFee records into RecyclerView rows inflated from the accrued NSC row
 * layout, one row per list element. onCreateViewHolder inflates a row, MyViewHolder looks up its
 * views once, and onBindViewHolder fills them for each position from the shared itemList, using
 * labels from context's string resources. The list and context are kept as given, so the caller
 * owns the list and must notify the adapter after changing it.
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

public class CustomEpsfAccruedNscListAdapter extends RecyclerView.Adapter<CustomEpsfAccruedNscListAdapter.MyViewHolder> {
    public List<TutionFee> itemList;
    public Context context;
    /**
     * Holds the row's views, each found by id once when the row is created. An id missing from the
     * layout leaves its field null, and binding that field later throws inside onBindViewHolder's
     * catch.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtAmount,txtDate,txtAccountNo,txtStatus,txtAccrued;
        public ImageView imgHoliday;
        public MyViewHolder(View view) {
            super(view);
            try {
                txtAccountNo = view.findViewById(R.id.txtAccountNo);
                txtAmount = view.findViewById(R.id.txtAmount);
                txtDate = view.findViewById(R.id.txtDate);
                txtStatus = view.findViewById(R.id.txtStatus);
                txtAccrued = view.findViewById(R.id.txtAccrued);
                imgHoliday = view.findViewById(R.id.listImage);
            }
            catch(Exception e){}
        }
    }
    public CustomEpsfAccruedNscListAdapter(List<TutionFee> itemList, Context context) {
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
        // Every exception while binding is swallowed, so a failing row keeps whatever its recycled
        // views showed before.
        try {
            TutionFee mHoliday = itemList.get(position);
            holder.txtAccountNo.setText(context.getResources().getString(R.string.certificate_no)+mHoliday.getCertificate_no());
            String onBindDate= mHoliday.getDate_of_purchase();
            // Only a non-null date is reformatted from yyyy-MM-dd to "dd, MMM yyyy". A null date
            // is shown as empty text.
            if (onBindDate != null) {
                onBindDate =  GeneralFunctions.getDateString("yyyy-MM-dd","dd, MMM yyyy",onBindDate);
            }
            holder.txtDate.setText(context.getResources().getString(R.string.date_heading)+(null != onBindDate ? onBindDate : ""));
            holder.txtAmount.setText(context.getResources().getString(R.string.amount_heading)+mHoliday.getAmount_inves());
            holder.txtStatus.setText(mHoliday.getStatus());
            holder.imgHoliday.setImageResource(R.drawable.ic_query_list);
            // Backgrounds alternate by position parity: positions 0 and 2 are white, 1 and 3
            // off-white.
            int lastPosition=position%2;
            holder.itemView.setBackgroundResource(lastPosition==0?R.color.palette_white:R.color.offWhite);
        }
        catch(Exception e) {

        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myepsf_80c_accrued_nsc_list_row, parent, false);
        return new MyViewHolder(itemView);
    }
}
