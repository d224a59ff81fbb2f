/*
 * Lists CTC lines, one row per MyCTC, each a description with an amount. onCreateViewHolder
 * inflates the pay row layout and MyViewHolder caches the two text views. onBindViewHolder writes
 * both texts and then applies extra styling chosen by the item's pay style string, and marks each
 * holder as not recyclable so that styling stays with its row.
 */
package com.ixrano.mpowerhr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.MyCTC;

import java.util.List;

/**
 * Adapter class for user CTC
 */
public class CustomMyCTCAdapter extends RecyclerView.Adapter<CustomMyCTCAdapter.MyViewHolder> {

    public List<MyCTC> itemList;
    public Context mContext;

    public CustomMyCTCAdapter(Context context, List<MyCTC> itemList) {
        this.mContext = context;
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            MyCTC mypay = itemList.get(position);
            // Holders are kept out of the reuse pool because the bold typefaces and grey
            // background set below are never reset; a reused holder would carry them to a plain
            // row.
            holder.setIsRecyclable(false);

            holder.payName.setText(mypay.getPayDescription());
            holder.Payvalue.setText(mypay.getPayAmount());

            // Only "big" and "bold" change styling: "big" bolds both texts, "bold" also paints a
            // grey background; any other value keeps the layout defaults, and a null style throws
            // and reaches the catch.
            switch (mypay.getPayStyle()) {
                case "big":
                    holder.payName.setTypeface(null, Typeface.BOLD);
                    holder.Payvalue.setTypeface(null, Typeface.BOLD);
                    break;
                case "bold":
                    // The grey is applied to whatever getRootView() returns for the description
                    // view, not to the description view itself.
                    View mainView = holder.payName.getRootView();
                    mainView.setBackgroundColor(Color.parseColor("#EFEFEF"));
                    holder.payName.setTypeface(null, Typeface.BOLD);
                    holder.Payvalue.setTypeface(null, Typeface.BOLD);

                    break;
            }


        } catch (Exception e) {

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_my_pay_row, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView payName, Payvalue;

        public MyViewHolder(View view) {
            super(view);
            try {
                payName = (TextView) view.findViewById(R.id.payDescription);
                Payvalue = (TextView) view.findViewById(R.id.payValue);
            } catch (Exception e) {

            }
        }
    }
}
