/*
 * Lists feedback rating options as one radio button per row and keeps single selection across rows
 * by hand, since the buttons are not in a shared RadioGroup. The adapter holds the selected
 * position and the button last drawn checked. Binding derives the checked state from that
 * position. A click unchecks the previous button, records the new selection and passes the item's
 * escalation flag and rating id to the host's callback.
 */
package com.ixrano.mpowerhr.fragments.TR.query_tr;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.TRQueryErrorList;

import java.util.List;

public class TRMyQueryAskPayrollFeedbackAdapter
        extends RecyclerView.Adapter<TRMyQueryAskPayrollFeedbackAdapter.MyViewHolder> {
    public List<TRQueryErrorList> itemList;
    public FeedbackRadioButtonPressedInterface feedbackRadioButtonPressedInterface;

    /**
     * The button currently shown as checked, if it is bound. It is cleared when its holder is
     * rebound to a different position, so a later click does not uncheck a button that now shows
     * another option.
     */
    public RadioButton lastCheckedRB = null;
    /**
     * -1 means nothing has been chosen yet; no position matches it, so every row starts unchecked.
     */
    private int checkedPosition = -1;


    public TRMyQueryAskPayrollFeedbackAdapter(List<TRQueryErrorList> itemList, FeedbackRadioButtonPressedInterface feedbackRadioButtonPressedInterface) {
        this.itemList = itemList;
        this.feedbackRadioButtonPressedInterface = feedbackRadioButtonPressedInterface;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RadioButton rbFeedback;

        public MyViewHolder(View view) {
            super(view);

            try {
                rbFeedback = (RadioButton) view.findViewById(R.id.rbFeedback);


            } catch (Exception e) {
            }

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tr_query_pr_feedback_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final TRQueryErrorList item = itemList.get(position);

        try {
            holder.rbFeedback.setText(item.getRating());
            // The checked state comes from checkedPosition rather than from the view, because a
            // recycled button keeps whatever state it had for its previous row.
            holder.rbFeedback.setChecked(position == checkedPosition);
            if (position == checkedPosition) {
                lastCheckedRB = holder.rbFeedback;
            } else if (lastCheckedRB == holder.rbFeedback) {
                lastCheckedRB = null;
            }

            // Even positions get palette_white and odd positions get white.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.white);

            holder.rbFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioButton checked = (RadioButton) view;
                    if (lastCheckedRB != null && lastCheckedRB != checked) {
                        lastCheckedRB.setChecked(false);
                    }
                    // The position is read from the holder at click time rather than taken from
                    // the bind-time value, so it stays correct after items move; it may be -1 if
                    // the holder is no longer bound.
                    checkedPosition = holder.getAdapterPosition();

                    //store the clicked radiobutton
                    lastCheckedRB = checked;

                    // Reports the captured item's values on every click, including repeated clicks
                    // on the option that is already selected.
                    feedbackRadioButtonPressedInterface.FeedbackRadioButtonPressedMethod(item.getIs_escalated(), item.getPr_query_tool_rating_id());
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
     * Implemented by the host to receive the chosen option's is_escalated value and rating id.
     */
    public interface FeedbackRadioButtonPressedInterface {
        void FeedbackRadioButtonPressedMethod(String isEscalated, String queryToolRatingId);
    }
}
