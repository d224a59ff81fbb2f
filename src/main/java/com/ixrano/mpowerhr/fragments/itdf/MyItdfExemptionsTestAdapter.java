/*
 * Binds each HRAItem to a row holding a title label and an amount field. Rows are inflated from
 * fragment_myitdf_exemptions_item, each holder caches its two views once, and onBindViewHolder
 * copies the item's title and amount into them. The fragment passes in its own list and reads it
 * back during validation.
 */
package com.ixrano.mpowerhr.fragments.itdf;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.HRAItem;

import java.util.List;

public class MyItdfExemptionsTestAdapter extends RecyclerView.Adapter<MyItdfExemptionsTestAdapter.MyViewHolder> {

    /**
     * The list passed in by the fragment, not a copy; getItemCount and validation both read its
     * size and amounts.
     */
    public List<HRAItem> itemList;

    public List<EditText> editTextList;

    public MyItdfExemptionsTestAdapter(List<HRAItem> itemList) {
        this.itemList = itemList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtExemptions;
        public EditText etExemptions;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtExemptions = (TextView) view.findViewById(R.id.txtExemptions);
                etExemptions = (EditText) view.findViewById(R.id.etExemptions);

            } catch (Exception e) {

            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myitdf_exemptions_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        try {
            HRAItem item = itemList.get(position);

            holder.txtExemptions.setText(item.getTitle());
            // Each bind writes the stored amount into the field, so text typed into a recycled
            // field is replaced by that item's stored amount when the row is bound again.
            holder.etExemptions.setText(item.getAmount());


        } catch (Exception e) {
        }


    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }



}
