/*
 * Shows ExpenseItem entries as name and value rows from fragment_expense_detail_row in a
 * RecyclerView. MyViewHolder finds the two text views once, and onBindViewHolder writes the
 * display name and a bold value for one position.
 */
package com.ixrano.mpowerhr.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.ExpenseItem;

import java.util.List;

public class CustomExpenseViewAdapter extends RecyclerView.Adapter<CustomExpenseViewAdapter.MyViewHolder> {
        public List<ExpenseItem> itemList;
        public Context mContext;
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView payName,Payvalue;

            public MyViewHolder(View view) {
                super(view);
                try {
                    payName = (TextView) view.findViewById(R.id.payDescription);
                    Payvalue = (TextView) view.findViewById(R.id.payValue);
                } catch (Exception ex) {

                }
            }
        }
    public CustomExpenseViewAdapter(Context mContext,List<ExpenseItem> itemList) {
        this.mContext=mContext;
        this.itemList = itemList;

    }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_expense_detail_row, parent, false);
            return new MyViewHolder(itemView);
        }
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            try {
                ExpenseItem item =  itemList.get(position);

                // Marks the holder non-recyclable, so once its row leaves the screen it is
                // discarded rather than reused. Rows bound later come from new holders made by
                // onCreateViewHolder.
                holder.setIsRecyclable(false);
                holder.payName.setText(item.getDisplayName());
                // "null" is removed before ".00", so "1200.00" shows "1200" and the string "null"
                // shows empty. A null value throws here and leaves the value text unset.
                holder.Payvalue.setText(item.getValue().replace("null","").replace(".00",""));
                holder.Payvalue.setTypeface(null,Typeface.BOLD);

            } catch (Exception ex) {
            }
        }
        @Override
        public int getItemCount() {
            return itemList.size();
        }
}
