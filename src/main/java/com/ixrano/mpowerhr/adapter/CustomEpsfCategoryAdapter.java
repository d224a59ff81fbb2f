/*
 * Shows EpsfCategory entries through an ArrayAdapter, each row with an image, a description and a
 * whole-number count. getCount limits the rows to at most one in mode "N" and allows all items
 * otherwise. getView then inflates or reuses a row, caches its views in a RecordHolder tag and
 * fills them from items. Rows whose group is empty show the profile image stored in MySession;
 * other rows show a fixed background image and the rounded summary. The item count is taken once
 * in the constructor, so later changes to the array's size do not change getCount.
 */
package com.ixrano.mpowerhr.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.liveo.ui.RoundedImageViewNoBorder;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;

public class CustomEpsfCategoryAdapter extends ArrayAdapter<EpsfCategory>{
    public int layoutResId;
    /**
     * Size of the array at construction; getCount reads this value and not the live list.
     */
    public int count = 0;
    public int groupCount = 0;
    public String previousGroup = null;
    public ArrayList<EpsfCategory> items;
    /**
     * Display mode. "N", in any case, caps the count at one. It must be non-null, because getCount
     * calls equalsIgnoreCase on it.
     */
    public String mode = "N";
    public Context context=null;
    public CustomEpsfCategoryAdapter(Context context, int layoutResourceId,
                                     ArrayList<EpsfCategory> array, String null_mode) {
        super(context, layoutResourceId, array);
        this.layoutResId = layoutResourceId;
        this.context = context;
        items = array;
        count = array.size();
        mode = null_mode;
    }
    /**
     * For example, in mode "N" with 5 items one row is shown and with 0 items none; any other mode
     * shows all 5.
     */
    public int getCount() {
        if (mode.equalsIgnoreCase("N"))
            return Math.min(1, count);
        else
            return count;
    }
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        // The outer catch also covers inflation and the cast of context to Activity. If context is
        // not an Activity, the cast throws and the method returns convertView, which is null for a
        // new row.
        try{
            RecordHolder holder = null;
            // A new row has its views looked up once and stored as its tag. A recycled row gets
            // them back from that tag, so every row this adapter inflates carries a RecordHolder.
            if(row == null){
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
                holder = new RecordHolder();
                holder.imageView = row.findViewById(R.id.imgCount);
                holder.typeText = row.findViewById(R.id.txtType);
                holder.countText = row.findViewById(R.id.txtCount);
                row.findViewById(R.id.txtView);
                row.setTag(holder);
            }
            else{
                holder = (RecordHolder) row.getTag();
            }
            EpsfCategory item = items.get(position);
            if (item.getITDFGroup() != null)
            {
                if (previousGroup != item.getITDFGroup()) {
                    groupCount++;
                }
            }
            try {
                // Cleared first because a recycled row may still show the previous item's count,
                // and empty-group or non-numeric rows set no new one.
                holder.countText.setText("");
                // An empty group shows the session's Base64 profile image, or ic_dummy when none
                // is stored, and no count. A null group throws here, which skips the image and the
                // description and leaves the count blank.
                if (item.getITDFGroup().equals("")) {
                    MySession mySession = new MySession(context);
                    String imgStudent = mySession.getProfileImage();
                    if (imgStudent.length() > 0) {
                        byte[] decodedString = Base64.decode(imgStudent.getBytes(), Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        holder.imageView.setImageBitmap(decodedByte);
                    } else
                        holder.imageView.setImageResource(R.drawable.ic_dummy);
                } else {
                    holder.imageView.setImageResource(R.drawable.ic_leave_bg);
                    if (item.getSummary() != null && !item.getSummary().isEmpty()) {
                        try {
                            // The summary is rounded to a whole count. For example, "2.5" shows
                            // "3" and "2.4" shows "2". Non-numeric text leaves the count view
                            // blank.
                            double query_count = Double.parseDouble(item.getSummary());
                            long round_count = Math.round(query_count);
                            String countstr = String.valueOf(round_count);
                            holder.countText.setText(countstr);
                        } catch (Exception ex) {

                        }
                    }
                }
                // The description is passed through GeneralFunctions.truncate with a limit of 20.
                // It is reached only if nothing above threw.
                holder.typeText.setText(GeneralFunctions.truncate(item.getDescription(),20));
            }
            catch (Exception ex) {
                Log.e("ExceptionAdapter",String.valueOf(ex.getMessage()));
            }
        }
        catch(Exception ex){}
        return row;
    }
    public static class RecordHolder
    {
        public RoundedImageViewNoBorder imageView;
        public TextView typeText, countText;
    }
}
