/*
 * Shows the responses to a query as RecyclerView rows whose subject and message are rendered from
 * HTML, with links in the message tappable. Each row also shows a reformatted date. Its background
 * alternates between profile_brief and white by position. The holder resolves the three text views
 * once, and onBindViewHolder fills them from the shared itemList.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Query;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class CustomQueryRespAdapter extends RecyclerView.Adapter<CustomQueryRespAdapter.MyViewHolder> {
    /**
     * Backing list shared with the caller rather than copied.
     */
    public List<Query> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtSubject, txtMessage, txtDate;
        public ImageView rImage;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtSubject = (TextView) view.findViewById(R.id.txtSubject);
                txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
            } catch (Exception ex) {
            }
        }
    }


    public CustomQueryRespAdapter(List<Query> queryList) {
        this.itemList = queryList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_query_detail_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Read outside the try, so an invalid position propagates instead of being swallowed.
        Query query = itemList.get(position);
        try {
            //Set Link as Clickable
            holder.txtSubject.setText(Html.fromHtml(query.getSubject()));
            // Html.fromHtml turns markup into a Spanned in which anchor tags become URL spans; the
            // next two lines make those spans act on taps.
            holder.txtMessage.setText(Html.fromHtml(query.getMessage()));
            holder.txtMessage.setLinksClickable(true);
            // LinkMovementMethod is what routes touches on the message to its URL spans, so links
            // open when tapped.
            holder.txtMessage.setMovementMethod(LinkMovementMethod.getInstance());

            // Passes the stored yyyy-MM-dd pattern and the dd, MMM yyyy display pattern to
            // GeneralFunctions.getDateString.
            String qDate = GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", query.getQueryDate());


            holder.txtDate.setText(qDate);

            // Even positions use profile_brief and odd ones white, a different pair from the white
            // and off-white used by the list adapters.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.profile_brief : R.color.white);
        } catch (Exception ex) {
        }

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
