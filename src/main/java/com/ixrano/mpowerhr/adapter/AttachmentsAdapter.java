/*
 * Shows uploaded documents as rows, each with the document name and a fixed attachment icon on
 * alternating backgrounds. removeItem is the only change this adapter makes to the list. It
 * reports the removed document's upload id to the optional listener, then drops the entry from the
 * list passed in at construction and notifies the view.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.GeneralList;

import java.util.List;

public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.ViewHolder> {

    public List<GeneralList> uploadedDocumentsList;
    public GetDocumentIdListener listener;

    public AttachmentsAdapter(List<GeneralList> uploadedDocumentsList, GetDocumentIdListener listener) {
        this.uploadedDocumentsList = uploadedDocumentsList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return uploadedDocumentsList.size();
    }

    public void removeItem(int position) {
        // The id must be read before the remove below, since afterwards the same position holds
        // the next document or is out of range. A null listener just skips the report.
        if (listener != null) {
            listener.getDocumentId(uploadedDocumentsList.get(position).getUpload_id());
        }

        uploadedDocumentsList.remove(position);

        // Notifying only the removed position lets the RecyclerView animate that row out instead
        // of rebinding the whole list.
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attachment_adapter_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.getNameView().setText(uploadedDocumentsList.get(position).getName());
        holder.getImageView().setImageResource(R.drawable.ic_attach_file);

        // Even positions get white and odd positions off-white, so neighbouring rows always
        // differ.
        holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName;
        public ImageView listImage;
        public RelativeLayout view_foreground;

        public ViewHolder(@NonNull View view) {
            super(view);

            txtName = (TextView) view.findViewById(R.id.txtName);
            listImage = (ImageView) view.findViewById(R.id.listImage);
        }

        public TextView getNameView(){
            return this.txtName;
        }

        public ImageView getImageView(){
            return this.listImage;
        }

    }

    /**
     * Receives the upload id of each document removed through removeItem.
     */
    public interface GetDocumentIdListener {
        void getDocumentId(String docId);
    }
}
