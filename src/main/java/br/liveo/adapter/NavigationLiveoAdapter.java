package br.liveo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.liveo.navigationliveo.R;

import java.util.List;

/**
 * Shows the rows built by NavigationLiveoList in the drawer list, one row per position, so a
 * position in the list is the position of the caller's item. Header rows and hidden rows can not
 * be picked.
 */
public class NavigationLiveoAdapter extends BaseAdapter {

    // Highlight of the picked row when the row carries no color of its own.
    private static final int DEFAULT_SELECTED_COLOR = 0x1F000000;

    private Context mContext;
    private List<NavigationLiveoItemAdapter> mList;
    private int mSelected = -1;

    public NavigationLiveoAdapter(Context context, List<NavigationLiveoItemAdapter> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Marks the row at position as the picked one.
     */
    public void setSelected(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public NavigationLiveoItemAdapter getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return !mList.get(position).isHeader && mList.get(position).isVisible;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavigationLiveoItemAdapter item = mList.get(position);

        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.navigation_list_item, parent, false);

        View row = convertView.findViewById(R.id.drawer_item);
        ImageView icon = (ImageView) convertView.findViewById(R.id.drawer_item_icon);
        TextView title = (TextView) convertView.findViewById(R.id.drawer_item_title);
        TextView counter = (TextView) convertView.findViewById(R.id.drawer_item_counter);

        // A hidden row keeps its position but takes no space.
        row.setVisibility(item.isVisible ? View.VISIBLE : View.GONE);

        title.setText(item.title);
        title.setTypeface(null, item.isHeader ? Typeface.BOLD : Typeface.NORMAL);

        if (item.icon > 0) {
            icon.setImageResource(item.icon);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }

        if (item.counter >= 0) {
            counter.setText(String.valueOf(item.counter));
            counter.setVisibility(View.VISIBLE);
        } else {
            counter.setVisibility(View.GONE);
        }

        if (position == mSelected && !item.isHeader && !item.removeSelector)
            row.setBackgroundColor(item.colorSelected != 0
                    ? ContextCompat.getColor(mContext, item.colorSelected) : DEFAULT_SELECTED_COLOR);
        else
            row.setBackgroundColor(Color.TRANSPARENT);

        return convertView;
    }
}
