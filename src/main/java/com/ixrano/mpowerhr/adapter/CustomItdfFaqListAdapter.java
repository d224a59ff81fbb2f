/*
 * Shows FAQ entries as RecyclerView rows, with the question as the subject and the HTML answer
 * rendered as styled text, and lets callers narrow the rows by a search string. itemList holds
 * every entry and itemListFiltered holds the entries currently shown; both start as the
 * constructor's list. getFilter's performFiltering builds a new list from itemList, and
 * publishResults stores it as itemListFiltered and notifies the adapter. Binding and the row count
 * then read only itemListFiltered.
 */
package com.ixrano.mpowerhr.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.EpsfFAQ;

import java.util.ArrayList;
import java.util.List;

public class CustomItdfFaqListAdapter extends RecyclerView.Adapter<CustomItdfFaqListAdapter.MyViewHolder> implements Filterable{
    /**
     * itemList is read only when filtering, and itemListFiltered only by binding and counting.
     * After a filter the two differ until an empty query restores the full list.
     */
    public List<EpsfFAQ> itemList,itemListFiltered;


    /**
     *
     * ViewHolder class
     *
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtSubject,txtMessage,txtQueryType;
        public ImageView rImage;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtSubject = (TextView) view.findViewById(R.id.txtSubject);
                txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                rImage = (ImageView) view.findViewById(R.id.statusImage);


            } catch (Exception ex) {

            }
        }
    }
    public CustomItdfFaqListAdapter(List<EpsfFAQ> iListItem) {
        this.itemList = iListItem;
        this.itemListFiltered = iListItem;
    }
    /**
     *
     * Create View Holder class
     *
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myitdf_faq_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final EpsfFAQ item =  itemListFiltered.get(position);

        try {
            holder.txtSubject.setText(item.getQuery());
            Spanned answer;
            // From Android N, the flag FROM_HTML_SEPARATOR_LINE_BREAK_LIST puts list items on
            // single line breaks; older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                answer = Html.fromHtml(item.getAnswer_wrap(),Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST);
            else
                answer = Html.fromHtml(item.getAnswer_wrap());

            holder.txtMessage.setText(answer);
            holder.rImage.setImageResource(R.drawable.ic_query_list);

            if (position % 2 == 0) {
                holder.itemView.setBackgroundResource(R.color.palette_white);
            } else {
                holder.itemView.setBackgroundResource(R.color.offWhite);
            }

        } catch (Exception ex) {

        }


    }

    @Override
    public int getItemCount() {
        return itemListFiltered.size();
    }
    /**
     *
     * Get Search records based on query
     *
     */
    @Override
    public Filter getFilter() {
        return new Filter()
        {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this method on a worker thread and publishResults on the UI thread,
                // so the shown list changes only in publishResults.
                String charString = constraint.toString();
                List<EpsfFAQ> resultList;
                // An empty query yields the full list itself, not a copy.
                if (charString.isEmpty()) {
                    resultList = getAllItems(CustomItdfFaqListAdapter.this);
                } else {
                    List<EpsfFAQ> filteredList = new ArrayList<>();
                    // Each query filters the full list from scratch, so typing "tax" after "ta"
                    // does not depend on the earlier result. A query of "tax" keeps entries whose
                    // question contains "Tax" or "TAX".
                    for (EpsfFAQ row : getAllItems(CustomItdfFaqListAdapter.this)) {

                        // case-insensitive match on the query text
                        if (row.getQuery().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                // The values handed on are the list chosen above; publishResults stores it.
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // The cast requires an ArrayList. For an empty query the value is the
                // constructor's list, so that list must be an ArrayList.
                setFilteredItems((ArrayList<EpsfFAQ>) results.values);
                notifyDataSetChanged();
            }
        };

    }

    private List setFilteredItems(List itemListFiltered) {
        this.itemListFiltered=itemListFiltered;
        return itemListFiltered;
    }

    private static List getFilteredItems(CustomItdfFaqListAdapter customItdfFaqListAdapter){
        return customItdfFaqListAdapter.itemListFiltered;
    }
    /**
     * Returns itemList, the unfiltered list that every query searches.
     */
    private static List<EpsfFAQ> getAllItems(CustomItdfFaqListAdapter customItdfFaqListAdapter){
        return customItdfFaqListAdapter.itemList;

    }

}
