/*
 * Binds chat items into rows with a title, an amount line, the application date, a status icon and
 * the raw status text. The status string is mapped in two steps: first to a code from 0 to 3 or to
 * -1, then from that code to an icon. A separate, case-sensitive "Draft" check controls an extra
 * action line that asks for submission for approval.
 */
package com.ixrano.mpowerhr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.ChatItem;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.List;

public class CustomChatListAdapter extends RecyclerView.Adapter<CustomChatListAdapter.MyViewHolder> {

    public List<ChatItem> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName;
        public TextView txtSummary;
        public TextView txtApplyDate;
        public TextView txtAction;
        public ImageView imgStatus;
        public TextView txtStatus;

        public MyViewHolder(View view) {
            super(view);
            //set the value of the list item here
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtSummary = (TextView) view.findViewById(R.id.txtSummary);
                txtApplyDate = (TextView) view.findViewById(R.id.txtApplyDate);
                imgStatus = (ImageView) view.findViewById(R.id.listImage);
                txtStatus = (TextView) view.findViewById(R.id.txtStatus);
                txtAction = (TextView) view.findViewById(R.id.txtAction);
            } catch (Exception ex) {

            }
        }
    }

    public CustomChatListAdapter(List<ChatItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_reimburse_list_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        try {
            //set the data in items
            ChatItem chatItem = itemList.get(position);
            int intStatusCode = 0;
            holder.txtName.setText(chatItem.getTitle());

            String strSummary = chatItem.getSummary();
            holder.txtSummary.setText("Amount: Rs. " + chatItem.getSummary());

            String strStatus = chatItem.getStatus();

            String applyOn = "Applied on: " + GeneralFunctions.getDateString(
                    "yyyy-MM-dd",
                    "dd, MMM yyyy",
                    chatItem.getApplicationDate());
            // This match is exact, so "Draft" shows the action line while "DRAFT" or "draft" do
            // not, although the switch below still gives all three the draft icon.
            boolean boolIsDraft = "Draft".equals(strStatus);

            if (boolIsDraft) {
                // Visibility is set in both branches because a recycled holder keeps whatever
                // state the previous row left on it.
                holder.txtAction.setVisibility(View.VISIBLE);
                holder.txtAction.setText("Action required: Submit for approval");
            } else {
                holder.txtAction.setVisibility(View.GONE);
            }

            holder.txtApplyDate.setText(applyOn);

            // The comparison uses the upper-cased status, so "approved" maps to 1. A null status
            // becomes the empty string and falls to -1, so the switch does not fail on null.
            switch (strStatus == null ? "" : strStatus.toUpperCase()) {
                case "REJECTED":
                    intStatusCode = 0;
                    break;
                case "APPROVED":
                    intStatusCode = 1;
                    break;
                case "PENDING":
                    intStatusCode = 2;
                    break;
                case "DRAFT":
                    intStatusCode = 3;
                    break;
                default:
                    intStatusCode = -1;
                    break;
            }

            // PENDING and any unrecognised or null status share the ic_applied icon. Only
            // REJECTED, APPROVED and DRAFT get their own icons.
            switch (intStatusCode) {
                case 0:
                    holder.imgStatus.setImageResource(R.drawable.ic_reject);
                    break;
                case 1:
                    holder.imgStatus.setImageResource(R.drawable.ic_accept);
                    break;
                case 2:
                    holder.imgStatus.setImageResource(R.drawable.ic_applied);
                    break;
                case 3:
                    holder.imgStatus.setImageResource(R.drawable.ic_notify);
                    break;
                default:
                    holder.imgStatus.setImageResource(R.drawable.ic_applied);
                    break;
            }


            // The status text is shown in its original case, independent of the upper-cased form
            // used to pick the icon.
            holder.txtStatus.setText(chatItem.getStatus());

            // Alternating white and off-white by position parity keeps neighbouring rows distinct.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        } catch (Exception ex) {

        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
