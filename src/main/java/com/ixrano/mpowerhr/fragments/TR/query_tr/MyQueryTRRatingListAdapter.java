/*
 * Binds a list of TRQueryErrorList items to rows of tr_query_error_list_item. Each row shows the
 * item's query code and subject beside a fixed query icon, and rows alternate between two
 * background colours.
 */
package com.ixrano.mpowerhr.fragments.TR.query_tr;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.TRQueryErrorList;

import java.util.List;

public class MyQueryTRRatingListAdapter extends RecyclerView.Adapter<MyQueryTRRatingListAdapter.MyViewHolder> {
    /**
     * Held by reference; getItemCount reads its size directly, so changes to this list need a
     * notify call to show.
     */
    public List<TRQueryErrorList> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView txtQueryErrorCode, txtQueryErrorSubject;
        public ImageView ErrorQueryImage;


        public MyViewHolder(View view) {
            super(view);
            // A missing view leaves its field null, which makes the setters in onBindViewHolder
            // throw; that exception is caught there.
            try {
                txtQueryErrorCode = (TextView) view.findViewById(R.id.txtQueryErrorCode);
                txtQueryErrorSubject = (TextView) view.findViewById(R.id.txtQueryErrorSubject);
                ErrorQueryImage = (ImageView)view.findViewById(R.id.ErrorQueryImage);
            } catch (Exception e) {
            }
        }
    }

    public MyQueryTRRatingListAdapter(List<TRQueryErrorList> itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tr_query_error_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TRQueryErrorList item =itemList.get(position);
        try {
            holder.txtQueryErrorCode.setText(item.getQuery_code());
            holder.txtQueryErrorSubject.setText(item.getSubject());
            holder.ErrorQueryImage.setImageResource(R.drawable.ic_query_list);
            // Even positions get palette_white and odd ones get white, so rows 0, 1 and 2 are
            // palette_white, white and palette_white.
            holder.itemView.setBackgroundResource((position%2==0)? R.color.palette_white : R.color.white);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

}
