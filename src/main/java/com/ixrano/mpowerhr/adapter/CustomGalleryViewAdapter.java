/*
 * Backs a gallery with one image per GalleryItem, where each attachment is a Base64 string.
 * getView reuses a recycled row when one is passed in, keeping its image view in a RecordHolder
 * stored as the row's tag. Otherwise it inflates a new row from the layout given to the
 * constructor. It then decodes the attachment into a bitmap or shows a placeholder.
 */
package com.ixrano.mpowerhr.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.liveo.ui.RoundedImageView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.GalleryItem;

import java.util.ArrayList;

public class CustomGalleryViewAdapter extends ArrayAdapter<GalleryItem> {
    public Context context;
    public int layoutResId;
    public ArrayList<GalleryItem> galleryItems = new ArrayList<>();
    public CustomGalleryViewAdapter(Context context, int _layoutResId,ArrayList<GalleryItem> _galleryItems) {
        super(context, _layoutResId ,_galleryItems);
        layoutResId = _layoutResId;
        this.context = context;
        this.galleryItems=_galleryItems;
        int itemCount = _galleryItems.size();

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
                holder.attachmentImage = (RoundedImageView) row.findViewById(R.id.attachment);
                row.setTag(holder);
            } else {
                holder = (RecordHolder) row.getTag();
            }
            // Reads galleryItems, the list handed to the constructor, by position.
            GalleryItem item = galleryItems.get(position);
            String base64Attachement =item.getAttachment();

            // An empty or null attachment shows the placeholder.
            if(base64Attachement != null && base64Attachement.length()>0) {
                // Base64.decode throws IllegalArgumentException on malformed input, which sends
                // control to the catch and its placeholder.
                byte[] imageAsBytes = Base64.decode(base64Attachement.getBytes(), Base64.DEFAULT);
                // decodeByteArray returns null for bytes that do not form an image, and setting
                // that null leaves the view without an image.
                holder.attachmentImage.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
            }
            else {

                holder.attachmentImage.setImageResource(R.drawable.ic_dummy);
            }

        }
        catch (Exception e){
            // holder stays null if inflating the row fails, and attachmentImage stays null if the
            // lookup fails, so both are checked before the placeholder is set.
            if (holder != null && holder.attachmentImage != null) {
                holder.attachmentImage.setImageResource(R.drawable.ic_dummy);
            }
            Log.e("ExceptionAdapter", String.valueOf(e.getMessage()));
        }
        return row;
    }



    public static class RecordHolder {
        public RoundedImageView attachmentImage;
    }
}
