/*
 * Shows a list of HRAItem entries as RecyclerView rows, one row per list element.
 * onCreateViewHolder inflates the row layout, and MyViewHolder looks up the child views once.
 * onBindViewHolder then fills those views for a position, reading a string resource through the
 * stored context. The list is kept by reference, so the caller must notify the adapter after
 * changing it.
 */
package com.ixrano.mpowerhr.fragments.itdf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.HRAItem;

import java.util.List;

public class CustomItdfHraListAdapter extends RecyclerView.Adapter<CustomItdfHraListAdapter.MyViewHolder> {

    public List<HRAItem> itemList;
    public Context context;
    /**
     * Caches the row's child views so that a recycled row is rebound without repeating
     * findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtDeclared, txtSubmitted;
        public ImageView imgHoliday;
        public LinearLayout ll_hra_item_arrow;
        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtDeclared = (TextView) view.findViewById(R.id.txtDeclared);
                txtSubmitted = (TextView) view.findViewById(R.id.txtSubmitted);
                imgHoliday = (ImageView) view.findViewById(R.id.listImage);
                ll_hra_item_arrow = (LinearLayout) view.findViewById(R.id.ll_hra_item_arrow);
            } catch(Exception ex){

            }
        }
    }
    /**
     * The context must be non-null, because onBindViewHolder reads resources from it for every
     * row.
     */
    public CustomItdfHraListAdapter(Context context,List<HRAItem> itemList) {
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myepsf_hra_list_row, parent, false);

        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            HRAItem leaveObject = itemList.get(position);
            holder.txtName.setText(leaveObject.getTitle());
            // Puts the declared_amount string resource directly in front of the amount, with no
            // separator added in between.
            holder.txtDeclared.setText(context.getResources().getString(R.string.declared_amount) + leaveObject.getAmount());
            holder.imgHoliday.setImageResource(R.drawable.ic_list_home);
            // Stripes the rows: even positions get palette_white and odd positions get offWhite,
            // so position 3 is offWhite.
            holder.itemView.setBackgroundResource((position % 2 == 0 ? R.color.palette_white : R.color.offWhite));
            // These visibilities are set on every bind because holders are reused, and a reused
            // holder would otherwise keep its earlier state.
            holder.ll_hra_item_arrow.setVisibility(View.VISIBLE);
            holder.txtSubmitted.setVisibility(View.GONE);
        }catch(Exception ex){

        }
    }
    @Override
    public int getItemCount() {

        // itemList must be non-null, since its size is read here with no check.
        return itemList.size();
    }
}
