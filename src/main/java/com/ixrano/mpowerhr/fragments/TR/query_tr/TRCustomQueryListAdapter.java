/*
 * Binds a list of Query objects to tr_fragment_query_recycler_row rows, showing subject, message,
 * query type and status next to a fixed icon, with the row background alternating by position.
 */
package com.ixrano.mpowerhr.fragments.TR.query_tr;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Query;

import java.util.List;

public class TRCustomQueryListAdapter
        extends RecyclerView.Adapter<TRCustomQueryListAdapter.MyViewHolder> {
    /**
     * Holds the caller's list by reference, so changes to it appear only after the caller sends a
     * notify call.
     */
    public List<Query> itemList;

    public TRCustomQueryListAdapter(List<Query> itemList) {
        this.itemList = itemList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtSubject;
        public TextView txtMessage;
        public TextView txtQueryType;
        public TextView txtQueryStatus;
        public ImageView rImage;

        public MyViewHolder(View view) {
            super(view);

            try {
                txtSubject = (TextView) view.findViewById(R.id.txtSubject);
                txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                txtQueryType = (TextView) view.findViewById(R.id.txtQueryType);
                txtQueryStatus = (TextView) view.findViewById(R.id.txtQueryStatus);
                rImage = (ImageView)view.findViewById(R.id.statusImage);
            } catch (Exception e){
            }

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tr_fragment_query_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The item is fetched outside the try, so a position beyond the list size throws here
        // rather than being logged.
        Query item = itemList.get(position);

        try {
            holder.txtSubject.setText(item.getSubject());
            holder.txtMessage.setText(item.getMessage());
            holder.txtQueryType.setText(item.getQueryType());
            holder.txtQueryStatus.setText(item.getStatus());
            holder.rImage.setImageResource(R.drawable.ic_query_list);
            // Even positions get palette_white and odd ones offWhite; for example position 3 gives
            // 3 % 2 = 1, so offWhite. The background is set on every bind because holders are
            // reused.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        } catch (Exception e) {
            // A missing view or a failing getter is logged with its message, and the remaining
            // setters for that row are skipped.
            Log.e("Exception", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

}
