/*
 * Backs an adapter view of GalleryItem entries, drawing each attachment as an image decoded from
 * Base64 text, or a placeholder when the text is empty. getView reuses a passed-in row when there
 * is one. It keeps the looked-up image view in a CustomGalleryViewAdapter.RecordHolder stored as
 * the row's tag, so inflation and findViewById run only for new rows.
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

public class TaxProofUploadDocsAdapter extends ArrayAdapter<GalleryItem> {
    public Context context;
    /**
     * The layout inflated for each new row. It needs a RoundedImageView with the attachment id,
     * because the holder casts the lookup to that type.
     */
    public int layoutResId;

    public ArrayList<GalleryItem> galleryItems = new ArrayList<>();

    public TaxProofUploadDocsAdapter(Context context,
                                     int layoutResourceId, ArrayList<GalleryItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.galleryItems = data;
        int amountOfDocument = galleryItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        try {
            CustomGalleryViewAdapter.RecordHolder holder;
            if(row == null) {
                // The context is cast to Activity to get its inflater, so the adapter has to be
                // built with an Activity context.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
                holder = new CustomGalleryViewAdapter.RecordHolder();
                holder.attachmentImage = (RoundedImageView)row.findViewById(R.id.attachment);
                row.setTag(holder);
            } else {
                // A reused row carries the holder tagged when it was first inflated, so the view
                // lookup is not repeated.
                holder = (CustomGalleryViewAdapter.RecordHolder)row.getTag();
            }

            GalleryItem item = galleryItems.get(position);

            String attachment = item.getAttachment();
            // An empty string takes the placeholder branch. A null attachment would throw on
            // length and be logged by the catch below.
            if (attachment.length() > 0) {
                // Base64.DEFAULT reads standard Base64 and allows line breaks. decodeByteArray
                // returns null when the bytes are not a supported image, which leaves the view
                // with no bitmap.
                byte[] decodedString = Base64.decode(attachment.getBytes(), Base64.DEFAULT);
                holder.attachmentImage
                        .setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
            } else {
                holder.attachmentImage.setImageResource(R.drawable.ic_dummy);
            }

        } catch (Exception exception) {
            // String.valueOf turns a missing exception message into the text null, so Log.e always
            // gets a non-null message.
            Log.e("ExceptionAdapter", String.valueOf(exception.getMessage()));
        }

        return row;
    }

    public static class RecordHolder {
    }
}
