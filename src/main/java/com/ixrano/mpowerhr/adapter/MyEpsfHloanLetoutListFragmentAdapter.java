/*
 * Shows let-out property entries in a RecyclerView, one row per LetOutPropertyDetails, with the
 * property name, a declared amount and a submitted amount. Rows are inflated in
 * onCreateViewHolder, and their views are found once in MyViewHolder. onBindViewHolder then copies
 * the item at each position into them, with getItemCount following the list size.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.LetOutPropertyDetails;

import java.util.List;

public class MyEpsfHloanLetoutListFragmentAdapter extends RecyclerView.Adapter<MyEpsfHloanLetoutListFragmentAdapter.MyViewHolder> {

    public List<LetOutPropertyDetails> itemList;

    public MyEpsfHloanLetoutListFragmentAdapter(List<LetOutPropertyDetails> itemList) {
        this.itemList = itemList;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int pos) {
        try {

            LetOutPropertyDetails item = itemList.get(pos);
            holder.txtPropertyName.setText(item.getProperty());
            // The labels are fixed English text, not resources. The declared figure comes from
            // getItdf_amount and the submitted figure from getEpsf_amount, and a null value is
            // concatenated as the text null.
            holder.txtDeclareAmount.setText("Declared: " + item.getItdf_amount());
            holder.txtSubmittedAmount.setText("Submitted: " + item.getEpsf_amount());
            holder.imgHoliday.setImageResource(R.drawable.ic_list_home);

            // Position parity picks the background: 0 white, 1 off-white, 2 white. It is repainted
            // on each bind because holders are reused.
            holder.itemView.setBackgroundResource(pos % 2 == 0 ? R.color.palette_white : R.color.offWhite);

        } catch (Exception e) {

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.myepsf_hloan_letout_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor, which is kept as given rather than
        // copied, so an empty list shows no rows.
        return itemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtPropertyName;
        public TextView txtDeclareAmount;
        public TextView txtSubmittedAmount;
        public ImageView imgHoliday;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtPropertyName = (TextView) view.findViewById(R.id.txtPropertyName);
                txtDeclareAmount = (TextView) view.findViewById(R.id.txtDeclareAmount);
                txtSubmittedAmount = (TextView) view.findViewById(R.id.txtSubmittedAmount);
                imgHoliday = (ImageView) view.findViewById(R.id.listImage);
            } catch (Exception e) {

            }
        }
    }

}
