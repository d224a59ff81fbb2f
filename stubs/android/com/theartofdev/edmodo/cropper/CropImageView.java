// Stand-in for Android Image Cropper's CropImageView (not served here); an ImageView that shows
// the picked image. There is no crop window: the "crop" is the whole image, scaled down to fit
// the requested size.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {

    private static final String TAG = "CropImageView";

    private Bitmap bitmap;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads and shows the image. It is read at once on the calling thread, so the image is there
     * as soon as this returns; an unreadable Uri leaves the view empty.
     */
    public void setImageUriAsync(Uri uri) {
        bitmap = null;
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + uri, e);
        }
        setImageBitmap(bitmap);
    }

    /** The image scaled down, keeping its shape, to fit reqWidth x reqHeight; null when none is loaded. */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min(reqWidth / (float) bitmap.getWidth(), reqHeight / (float) bitmap.getHeight()));
        if (scale == 1f) {
            return bitmap.copy(bitmap.getConfig(), false);
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
