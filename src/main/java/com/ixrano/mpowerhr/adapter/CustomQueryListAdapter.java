/*
 * Lists Query records in a RecyclerView, one row per query with its subject, message, query type
 * and a fixed list icon. MyViewHolder resolves the row's views once per inflated layout.
 * onBindViewHolder then writes the item at each position into them, on backgrounds that alternate
 * white and off-white by position.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Query;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class CustomQueryListAdapter extends RecyclerView.Adapter<CustomQueryListAdapter.MyViewHolder> {

    /**
     * Backing list shared with the caller; positions index straight into it.
     */
    public List<Query> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtSubject, txtMessage, txtQueryType;
        public ImageView rImage;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtSubject = (TextView) view.findViewById(R.id.txtSubject);
                txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                txtQueryType = (TextView) view.findViewById(R.id.txtQueryType);

                // Status image slot, which binding fills with the same icon for every query.
                rImage = (ImageView) view.findViewById(R.id.statusImage);
            } catch (Exception ex) {
            }
        }
    }


    public CustomQueryListAdapter(List<Query> queryList) {
        this.itemList = queryList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_query_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Fetched outside the try block, so an out-of-range position throws to the caller instead
        // of being swallowed.
        Query query = itemList.get(position);
        try {
            holder.txtSubject.setText(query.getSubject());
            holder.txtMessage.setText(query.getMessage());
            holder.txtQueryType.setText(query.getQueryType());

            GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", query.getQueryDate());

            // Every row gets this icon regardless of the query's data.
            holder.rImage.setImageResource(R.drawable.ic_query_list);
            // Even positions white, odd positions off-white, set on each bind so recycled rows are
            // repainted.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);

        } catch (Exception ex) {
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, and RecyclerView relies on it matching
        // the list whenever positions are bound.
        return itemList.size();
    }
}
