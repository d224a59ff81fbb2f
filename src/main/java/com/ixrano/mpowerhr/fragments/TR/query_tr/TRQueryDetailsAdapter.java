/*
 * Renders the replies for one query. Each Query row shows the responder and the message as HTML, a
 * reformatted respond date, an optional rating block coloured by escalation, and an attachment
 * icon. The data comes from the list given to the constructor. A tap on the attachment icon passes
 * the attachment id to the host through ViewAttachmentInterface, which does the actual viewing.
 */
package com.ixrano.mpowerhr.fragments.TR.query_tr;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Query;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class TRQueryDetailsAdapter
        extends RecyclerView.Adapter<TRQueryDetailsAdapter.MyViewHolder> {
    public List<Query> itemList;
    public Context context;
    public ViewAttachmentInterface viewAttachmentInterface;

    public TRQueryDetailsAdapter(List<Query> itemList, Context context, ViewAttachmentInterface viewAttachmentInterface) {
        this.itemList = itemList;
        this.context = context;
        this.viewAttachmentInterface = viewAttachmentInterface;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtSubject;
        public TextView txtMessage;
        public TextView txtDate;
        public LinearLayout layoutRating;
        public TextView txtRatingLabel;
        public TextView txtRating;
        public ImageView rImage, ivViewAttachment;

        public MyViewHolder(View view) {
            super(view);

            try {
                txtSubject = (TextView) view.findViewById(R.id.txtSubject);
                txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                txtDate = (TextView) view.findViewById(R.id.txtDate);

                layoutRating = (LinearLayout) view.findViewById(R.id.layoutRating);
                txtRatingLabel = (TextView) view.findViewById(R.id.txtRatingLabel);
                txtRating = (TextView) view.findViewById(R.id.txtRating);
                ivViewAttachment = (ImageView) view.findViewById(R.id.ivViewAttachment);
            } catch (Exception e) {
            }

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tr_fragment_query_detail_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Query query = itemList.get(position);

        try {
            // Html.fromHtml turns the responder's markup into styled text instead of showing the
            // raw tags.
            holder.txtSubject.setText(Html.fromHtml(query.getResponse_by()));
            holder.txtMessage.setText(Html.fromHtml(query.getMessage()));
            // The rating text is set for every row; whether it is visible is decided below by
            // whether it is empty.
            holder.txtRating.setText(query.getRating());
            holder.txtMessage.setLinksClickable(true);
            // LinkMovementMethod is what routes taps on links inside the HTML message;
            // setLinksClickable alone does not open them.
            holder.txtMessage.setMovementMethod(LinkMovementMethod.getInstance());

            // Reparses the respond date from the "yyyy-MM-dd" pattern and renders it as "dd, MMM
            // yyyy" through GeneralFunctions.getDateString.
            String strRespondDate = GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", query.getRespond_date());
            holder.txtDate.setText(strRespondDate);

            //rating
            if (!query.getRating().isEmpty()) {
                holder.layoutRating.setVisibility(View.VISIBLE);

                // is_escalated equal to "1", compared case-insensitively, gets the first colour;
                // any other value gets the second.
                if (query.getIs_escalated().equalsIgnoreCase("1")) {
                    holder.txtRating.setTextColor(Color.parseColor("#F1433F"));
                } else {
                    holder.txtRating.setTextColor(Color.parseColor("#35c460"));
                }
            } else {
                // The block is hidden with GONE rather than INVISIBLE, so rows without a rating
                // take up no space for it.
                holder.layoutRating.setVisibility(View.GONE);
            }

            // An attachment id of "0" hides the icon; any other value, including an empty string,
            // shows it.
            if (!query.getAttachment_id().equalsIgnoreCase("0")) {
                holder.ivViewAttachment.setVisibility(View.VISIBLE);
            } else {
                holder.ivViewAttachment.setVisibility(View.GONE);
            }

            // The listener is reattached on every bind and captures this row's query, so a
            // recycled icon reports the current row's attachment id.
            holder.ivViewAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewAttachmentInterface.viewAttachmentMethod(query.getAttachment_id());
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Implemented by the host to open or fetch the attachment with the given id.
     */
    public interface ViewAttachmentInterface {
        void viewAttachmentMethod(String attachmentId);
    }

}
