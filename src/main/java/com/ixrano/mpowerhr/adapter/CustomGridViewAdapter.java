/*
 * Fills a grid with one image per Dashboard item. When getView is given a recycled cell, it finds
 * the image view through the RecordHolder kept as the cell's tag. Otherwise it inflates a new cell
 * from the constructor's layout. In both cases it then sets the item's bitmap.
 */
package com.ixrano.mpowerhr.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Dashboard;

import java.util.ArrayList;

public class CustomGridViewAdapter extends ArrayAdapter<Dashboard> {
            public Context context;
            public int layoutResId;
            public ArrayList<Dashboard> dashboardItems = new ArrayList<>();

        public CustomGridViewAdapter(Context context, int _layoutResId, ArrayList<Dashboard> _dashboardItems) {
                    super(context, _layoutResId , _dashboardItems);
                    this.layoutResId = _layoutResId;
                    this.context = context;
                    this.dashboardItems=_dashboardItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
          View row = convertView;
          RecordHolder holder ;

          try {
             if (row == null) {
                // Casting the context to Activity means the adapter must be created with an
                // Activity context.
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
                holder = new RecordHolder();
                holder.itemImage = (ImageView) row.findViewById(R.id.item_image);

                 TextView txtCount = (TextView) row.findViewById(R.id.txtCount);

                 row.setTag(holder);
                } else {
                      holder = (RecordHolder) row.getTag();
                }
                 // Reads dashboardItems, the list handed to the constructor, by position.
                 Dashboard item =  dashboardItems.get(position);
                 // Only the image is bound per position, so a reused cell gets the new item's
                 // bitmap on every call.
                 holder.itemImage.setImageBitmap(item.getImage());

          }
          catch (Exception ex){

          }
          return row;
        }


        public static class RecordHolder {
            public ImageView itemImage;
        }
}
