/*
 * Shows reimbursement categories through an ArrayAdapter, each row with a summary above a
 * description truncated to 50 and a divider below. To decide on the divider, getView counts
 * distinct descriptions from the first row through the current one. A description counts as new
 * when it differs from the one just before it. When that running count equals the list size
 * captured at construction, the divider is hidden. The context must be an Activity, since its
 * inflater builds new rows.
 */
package com.ixrano.mpowerhr.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.ReimburseCategory;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;

public class CustomReimburseCategoryAdapter extends ArrayAdapter<ReimburseCategory> {

    public Context context;
    public int layoutResId;
    /**
     * totalCount is fixed from the list size at construction and is not updated if the list
     * changes later; distinctCount is recomputed from scratch on every getView call.
     */
    public int totalCount = 0, distinctCount = 0;
    public String lastCond = null;
    /**
     * Same list instance given to the ArrayAdapter superclass, so both see the same rows.
     */
    public ArrayList<ReimburseCategory> categories = new ArrayList<ReimburseCategory>();

    public static class RecordHolder {
        public TextView countView, typeView;
        public View divider;
    }

    public CustomReimburseCategoryAdapter(Context context, int layoutResourceId, ArrayList<ReimburseCategory> categories) {
        super(context, layoutResourceId, categories);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.categories = categories;

        this.totalCount = categories.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;

        try {
            // New rows are inflated and tagged with a RecordHolder; recycled rows reuse the holder
            // from their tag.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
                holder = new RecordHolder();
                holder.countView = (TextView) row.findViewById(R.id.txtTypeCount);
                holder.typeView = (TextView) row.findViewById(R.id.txtType);
                holder.divider = row.findViewById(R.id.txtView);

                row.setTag(holder);
            } else {
                holder = (RecordHolder) row.getTag();
            }

            // distinctCount and lastCond live in the adapter across all getView calls. Their
            // values are rebuilt on each call from the rows before this position.
            distinctCount = 0;
            lastCond = null;
            // Counts description changes before this position, e.g. descriptions Fuel, Meal, Toll
            // at position 2 give 2 here, then Toll adds one to reach 3, which equals totalCount 3,
            // so the divider is hidden.
            for (int i = 0; i < position; i++) {
                String desc = categories.get(i).getDescription();
                if (desc != null && !desc.equals(lastCond)) {
                    distinctCount++;
                }
                // Null descriptions never add to the count, but they still become lastCond, so the
                // next non-null description always counts as new.
                lastCond = desc;
            }
            ReimburseCategory category = categories.get(position);
            if (category.getDescription() != null) {
                //Check for Unique Category
                if (!category.getDescription().equals(lastCond)) {
                    distinctCount++;
                }
            }
            // Left as this row's description, which may be null.
            lastCond = category.getDescription();

            holder.countView.setText(category.getSummary());
            // GeneralFunctions.truncate is given a limit of 50 for the description text.
            holder.typeView.setText(GeneralFunctions.truncate(category.getDescription(), 50));

            // Background and divider visibility are set on every call, because a recycled row
            // keeps whatever its previous position set.
            holder.countView.setBackgroundResource(R.drawable.ic_leave_bg);

            //Hide Divider for Last Record
            if (distinctCount == totalCount)
                holder.divider.setVisibility(View.GONE);
            else
                holder.divider.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
        }

        return row;
    }

}
