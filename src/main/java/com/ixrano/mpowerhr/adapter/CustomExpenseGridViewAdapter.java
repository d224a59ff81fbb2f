/*
 * Shows ExpenseTypeBalance entries through an ArrayAdapter, each row with a truncated name and a
 * balance shown on a fixed background. getView inflates or reuses a row, caches its views in a
 * RecordHolder tag and fills them from items. As rows are bound it counts changes of name in
 * groupCount, and it hides each row's extra view once that running count reaches the item count
 * taken at construction. The result depends on the order in which the list binds rows.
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
import com.ixrano.mpowerhr.objects.ExpenseTypeBalance;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;

public class CustomExpenseGridViewAdapter extends ArrayAdapter<ExpenseTypeBalance>{
    public int layoutResId;
    public int count = 0;
    /**
     * Running number of name changes seen since position 0 was last bound; compared with count to
     * choose whether extraView is shown.
     */
    public int groupCount = 0;
    /**
     * Name of the most recently bound item, used to detect a change of name.
     */
    public String previousName = null;
    public ArrayList<ExpenseTypeBalance> items= new ArrayList<>();
    public Context context;
    public CustomExpenseGridViewAdapter(Context context, int layoutResourceId,
                                        ArrayList<ExpenseTypeBalance> array) {
        super(context, layoutResourceId, array);
        this.layoutResId = layoutResourceId;
        this.context = context;
        count = array.size();
        items = array;
    }
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        try{
            RecordHolder holder = null;
            if(row == null){
                // context must be an Activity; otherwise this cast throws into the outer catch and
                // convertView, null for a new row, is returned.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
                holder = new RecordHolder();
                holder.amountText = row.findViewById(R.id.txtTypeCount);
                holder.typeText = row.findViewById(R.id.txtType);
                holder.extraView = row.findViewById(R.id.txtView);
                row.setTag(holder);
            }
            else{
                holder = (RecordHolder) row.getTag();
            }
            ExpenseTypeBalance item = items.get(position);
            // groupCount rises on each bind that sees a name other than the last one.
            // It restarts when position 0 is bound.
            if (position == 0) {
                groupCount = 0;
                previousName = null;
            }
            if (item.getName() != null)
            {
                if (!item.getName().equals(previousName)) {
                    groupCount++;
                }
            }
            previousName = item.getName();

            String balanceSts = item.getBalanceAmount();
            if (balanceSts.equals("NA") || balanceSts.equals("LE")) {
                balanceSts = balanceSts.replace("null", "0");
            } else {
                balanceSts = "\u20B9" + balanceSts.replace("null", "0");
            }
            holder.amountText.setText(balanceSts);
            holder.typeText.setText(GeneralFunctions.truncate(item.getName(),20));
            holder.amountText.setBackgroundResource(R.drawable.ic_leave_bg);
            // Once groupCount equals count, extraView is hidden; otherwise it is shown.
            if (groupCount == count)
            {
                holder.extraView.setVisibility(View.GONE);
            }
            else
            {
                holder.extraView.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception ex){}
        return row;
    }
    public static class RecordHolder
    {
        public TextView amountText,typeText;
        public View extraView;
    }
}
