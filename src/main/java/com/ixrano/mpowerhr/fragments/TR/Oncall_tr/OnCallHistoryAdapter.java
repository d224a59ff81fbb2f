/*
 * Feeds a RecyclerView list of on-call history rows from OncallDetailsModel items.
 * onCreateViewHolder inflates oncall_history_item, MyViewHolder looks up its views, and
 * onBindViewHolder fills them for one position, with getItemCount bounding the positions.
 */
package com.ixrano.mpowerhr.fragments.TR.Oncall_tr;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class OnCallHistoryAdapter extends RecyclerView.Adapter<OnCallHistoryAdapter.MyViewHolder>  {
    /**
     * Holds the constructor's list reference as given; its size and contents decide which rows
     * exist.
     */
    public List<OncallDetailsModel> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtOnCallHistoryName, txtOnCallHistoryDays, txtOnCallHistoryPrice;
        public ImageView ErrorQueryImage;


        public MyViewHolder(View view) {
            super(view);

            try {
                txtOnCallHistoryName = (TextView) view.findViewById(R.id.txtOnCallHistoryName);
                txtOnCallHistoryDays = (TextView) view.findViewById(R.id.txtOnCallHistoryDays);
                txtOnCallHistoryPrice = (TextView) view.findViewById(R.id.txtOnCallHistoryPrice);
                ErrorQueryImage = (ImageView) view.findViewById(R.id.ErrorQueryImage);
            } catch (Exception ex) {

            }
        }
    }


    public OnCallHistoryAdapter(List<OncallDetailsModel> itemList) {
        this.itemList = itemList;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.oncall_history_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final OncallDetailsModel oncallDetailsModel = itemList.get(position);

        // A formatting failure or a missing view ends binding here, leaving the rest of that row
        // as it was.
        try {
            final String date = GeneralFunctions.getDateFormat(oncallDetailsModel.getFrom_date()) + " - " +
                    GeneralFunctions.getDateFormat(oncallDetailsModel.getTo_date());

            holder.txtOnCallHistoryName.setText(date);
            // With a day count of 3 and an amount of 1500, the row reads 3 days and Rs. 1500.
            holder.txtOnCallHistoryDays.setText(oncallDetailsModel.getNo_of_days() + " days");
            holder.txtOnCallHistoryPrice.setText("Rs. " + oncallDetailsModel.getAmount());
            holder.ErrorQueryImage.setImageResource(R.drawable.ic_query_list);
            // Even positions such as 0 and 2 get palette_white and odd ones get white; it is set
            // on every bind because a recycled row keeps its previous background.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.white);
        } catch (Exception ex) {

        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
