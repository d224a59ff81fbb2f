/*
 * Lists messages, one row per Message, with HTML-rendered subject and body, a formatted date and a
 * fixed icon. onCreateViewHolder inflates the row and MyViewHolder caches its views.
 * onBindViewHolder first clears the three text views and sets the row colour, then fills the
 * content inside a try block.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Message;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

/**
 * Adapter class for Message list
 */
public class CustomMessageListAdapter extends RecyclerView.Adapter<CustomMessageListAdapter.MyViewHolder> {

    public List<Message> itemList;

    public CustomMessageListAdapter(List<Message> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Fetched outside the try, so a position outside the list throws out of the bind.
        Message message = itemList.get(position);
        // Clearing the texts before the try means that if parsing throws part-way, a reused row
        // shows blanks instead of an earlier message's text.
        holder.txtSubject.setText("");
        holder.txtMessage.setText("");
        holder.txtDate.setText("");

        // Even positions are white and odd ones off-white, set before the content so the colour is
        // applied even if the content fails.
        if (position % 2 == 0)
            holder.itemView.setBackgroundResource(R.color.palette_white);
        else
            holder.itemView.setBackgroundResource(R.color.offWhite);

        try {
            // Subject and body are parsed as HTML. Tags become formatting and entities become
            // characters, so "&amp;" shows as "&".
            holder.txtSubject.setText(Html.fromHtml(message.getSubject()));
            holder.txtMessage.setText(Html.fromHtml(message.getMessage()));

            // The message date is passed to GeneralFunctions.getDateString with the stored pattern
            // and the display pattern.
            String messageDate = GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", message.getMessageDate());
            holder.txtDate.setText(messageDate);
            // Every row gets the same ic_message_list icon; the view is looked up under the
            // statusImage id.
            holder.rImage.setImageResource(R.drawable.ic_message_list);

        } catch (Exception e) {

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_message_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtSubject;
        public TextView txtMessage;
        public ImageView rImage;
        public TextView txtDate;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtSubject = (TextView) view.findViewById(R.id.txtSubject);
                txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                rImage = (ImageView) view.findViewById(R.id.statusImage);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
            } catch (Exception e) {

            }
        }
    }
}
