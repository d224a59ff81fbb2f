/*
 * Shows a three-column table built from EightyCItem objects. A row whose serial number is "0" is a
 * header: it shows its description beside the submitted and approved captions given to the
 * constructor, in white on grey. Every other row shows its description with its own submitted and
 * approved values.
 */
package com.ixrano.mpowerhr.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.EightyCItem;

import java.util.List;

public class EpsfPreviewAdapter extends RecyclerView.Adapter<EpsfPreviewAdapter.ViewHolder> {
    public List<EightyCItem> itemList;
    /**
     * Column captions, shown only on header rows.
     */
    public String submitted = "", approved = "";
    public Context context;

    public EpsfPreviewAdapter(List<EightyCItem> list, Context context, String submitted, String approved) {
        this.context = context;
        this.itemList = list;
        this.submitted = submitted;
        this.approved = approved;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtComponentHeader, txtSubmittedHeader, txtApprovedHeader;
        public LinearLayout layout_header;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtComponentHeader = itemView.findViewById(R.id.txtComponentHeader);
            txtSubmittedHeader = itemView.findViewById(R.id.txtSubmittedHeader);
            txtApprovedHeader = itemView.findViewById(R.id.txtApprovedHeader);
            layout_header = itemView.findViewById(R.id.layout_header);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null serial number throws here, and nothing catches it around the bind.
        if (itemList.get(position).getColu_slno().equalsIgnoreCase("0")) {
            holder.txtComponentHeader.setText(itemList.get(position).getCol_description());
            holder.txtSubmittedHeader.setText(submitted);
            holder.txtApprovedHeader.setText(approved);
            holder.txtSubmittedHeader.setTextColor(context.getResources().getColor(R.color.white));
            holder.txtApprovedHeader.setTextColor(context.getResources().getColor(R.color.white));
            holder.txtComponentHeader.setTextColor(context.getResources().getColor(R.color.white));
            holder.layout_header.setBackgroundColor(context.getResources().getColor(R.color.borderGrey));
        } else {
            // This branch sets no colours; it relies on getItemViewType below, so a holder styled
            // as a header is never rebound to a data row.
            holder.txtComponentHeader.setText(itemList.get(position).getCol_description());
            holder.txtSubmittedHeader.setText(itemList.get(position).getSubmitted_value());
            holder.txtApprovedHeader.setText(itemList.get(position).getApproved_value());
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.epsf_preview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView only reuses a
        // holder for the same position; header colours therefore cannot carry over, and holders
        // are never shared between rows.
        return position;
    }

}
