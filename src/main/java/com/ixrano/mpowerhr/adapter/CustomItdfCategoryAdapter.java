/*
 * Fills a list with one cell per ITDFCategory, each showing a fixed icon, a rounded count and a
 * shortened description. getView reuses a recycled cell through the RecordHolder kept as its tag,
 * or inflates a new one from the constructor's layout. Alongside binding, it tracks in
 * groupChangeCount and lastGroup how often the group changes between successive getView calls.
 */
package com.ixrano.mpowerhr.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.liveo.ui.RoundedImageViewNoBorder;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.ITDFCategory;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;

public class CustomItdfCategoryAdapter extends ArrayAdapter<ITDFCategory> {
    public Context context;
    /**
     * itemCount is the list size when the adapter was built and does not follow later changes to
     * the list.
     */
    public int layoutResId,itemCount=0;
    /**
     * Incremented when a bound item's non-null group differs from lastGroup. getView runs in
     * scroll and redraw order, so the value depends on which positions were drawn and when, not
     * only on the data.
     */
    public int groupChangeCount=0;
    public String lastGroup=null;
    public ArrayList<ITDFCategory> categories = new ArrayList<ITDFCategory>();

    public CustomItdfCategoryAdapter(Context context, int _layoutResId ,ArrayList<ITDFCategory> _categories) {
        super(context, _layoutResId , _categories);
        layoutResId = _layoutResId;
        this.context = context;
        this.categories=_categories;
        itemCount = _categories.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        RecordHolder holder = null;

        try {
            if (row == null) {
                // The context is cast to Activity to get its inflater, so the adapter must be
                // built with an Activity context.
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
                holder = new RecordHolder();
                holder.icon = (RoundedImageViewNoBorder) row.findViewById(R.id.imgCount);
                holder.typeText = (TextView) row.findViewById(R.id.txtType);
                holder.countText = (TextView) row.findViewById(R.id.txtCount);
                row.findViewById(R.id.txtView);
                row.setTag(holder);
            } else {
                holder = (RecordHolder) row.getTag();
            }
            ITDFCategory item = categories.get(position);

            // A null group leaves both lastGroup and the count unchanged.
            if(item.getITDFGroup()!=null){
                if(!item.getITDFGroup().equals(lastGroup)) {
                    groupChangeCount++;
                    lastGroup = item.getITDFGroup();
                }
            }

            holder.icon.setImageResource(R.drawable.ic_leave_bg);
            // The summary is parsed as a double and rounded half up: "12.5" shows "13" and "7.4"
            // shows "7". A non-numeric, null or empty summary leaves the count text empty.
            holder.countText.setText("");
            // The count text was cleared just above, so a reused cell does not keep its earlier
            // item's count when this item has none.
            if( item.getSummary()!=null && !item.getSummary().isEmpty() ){
                try {
                    double dSummary=Double.parseDouble(item.getSummary());
                    long iSummary=Math.round(dSummary);
                    holder.countText.setText(String.valueOf(iSummary));
                }catch (Exception exS){

                }
            }
            // The description is passed to GeneralFunctions.truncate with a limit of 20.
            holder.typeText.setText(GeneralFunctions.truncate(item.getDescription(), 20));

        }
        catch (Exception e){
        }
        return row;
    }



    public static class RecordHolder {
        public RoundedImageViewNoBorder icon;
        public TextView typeText;
        public TextView countText;
    }
}
