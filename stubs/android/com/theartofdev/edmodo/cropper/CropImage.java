// Stand-in for Android Image Cropper's CropImage (not served here); the image-pick helpers the
// attachment screens call. No cropping UI: CropImageView hands back the picked image.
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

public final class CropImage {

    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    public static final int PICK_IMAGE_PERMISSIONS_REQUEST_CODE = 201;
    public static final int CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE = 2011;

    /** The file a camera writes to (the callers' chooser names it); a result with no data means it. */
    private static final String CAPTURE_FILE = "pickImageResult.jpeg";

    /** Starts, for result PICK_IMAGE_CHOOSER_REQUEST_CODE, a chooser over the apps that pick an image. */
    public static void startPickImageActivity(Activity activity) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(Intent.createChooser(gallery, "Select Image"), PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /** The picked image: the result's data Uri, or the camera's file when the result carries none. */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        boolean camera = data == null || data.getData() == null
                || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction());
        return camera ? captureUri(context) : data.getData();
    }

    /** True when storage permission is not held and the Uri cannot be read without it. */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in != null) {
                in.close();
            }
            return false;
        } catch (SecurityException e) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Uri captureUri(Context context) {
        File dir = context.getExternalCacheDir();
        return dir == null ? null : Uri.fromFile(new File(dir.getPath(), CAPTURE_FILE));
    }
}
