/*
 * Lists pay-slip lines, one row per Mypay, each a description with an amount. onBindViewHolder
 * writes both texts, applies bold or grey styling from the item's pay style, then turns a row
 * described as "total" into a single italic line. Holders are marked not recyclable so these
 * one-way style changes stay on the row they were made for.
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
import com.ixrano.mpowerhr.objects.Mypay;

import java.util.List;

/**
 * Adapter class for user Pay details
 */
public class CustomMyPaylistAdapter extends RecyclerView.Adapter<CustomMyPaylistAdapter.MyViewHolder> {

    public List<Mypay> itemList;
    /**
     * Needed by setTextAppearance when styling the total row.
     */
    public Context mContext;

    public CustomMyPaylistAdapter(Context context, List<Mypay> itemList) {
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
            Mypay mypay = itemList.get(position);
            // Holders are kept out of the reuse pool because bold, grey background, hidden value
            // and italic text set below are never undone.
            holder.setIsRecyclable(false);

            holder.payName.setText(mypay.getPayDescription());
            holder.Payvalue.setText(mypay.getPayAmount());

            // Only "big" and "bold" change styling, with "bold" also setting the grey #EFEFEF
            // background; other values keep defaults, and a null style throws and reaches the
            // catch.
            switch (mypay.getPayStyle()) {
                case "big":
                    holder.payName.setTypeface(null, Typeface.BOLD);
                    holder.Payvalue.setTypeface(null, Typeface.BOLD);
                    break;
                case "bold":
                    View mainView = holder.payName.getRootView();
                    mainView.setBackgroundColor(Color.parseColor("#EFEFEF"));
                    holder.payName.setTypeface(null, Typeface.BOLD);
                    holder.Payvalue.setTypeface(null, Typeface.BOLD);

                    break;
            }

            // Matching ignores case, so "Total" or "TOTAL" also qualifies; a null description
            // throws here and reaches the catch after the switch has run.
            if (mypay.getPayDescription().equalsIgnoreCase("total")) {
                    holder.Payvalue.setVisibility(View.GONE);
                    // The style is applied before the italic typeface so that the style's font
                    // settings don't replace it.
                    holder.payName.setTextAppearance(mContext, R.style.RobotoRegularBlackSmallLight);
                    holder.payName.setTypeface(null, Typeface.ITALIC);
                    // The amount moves into the description view and the value view is hidden, so
                    // description "Total" with amount "45,000" shows only "45,000" in italics.
                    holder.payName.setText(mypay.getPayAmount());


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
