/*
 * Shows one GalleryItem attachment as an image in a title-less dialog. The item must be passed in
 * the fragment's arguments under the key "selectedItem". onCreateView decodes its Base64
 * attachment into a bitmap, and both the close and back buttons dismiss the dialog.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.GalleryItem;

public class MyReimburseAttachmentView extends DialogFragment
{
    GalleryItem selectedItem;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The title feature is removed before returning the dialog, because it cannot be requested
        // after the dialog's content is set.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View addItemFrag =inflater.inflate(R.layout.fragment_reimburse_attachview, container, false);
        ImageView imgSelected = (ImageView) addItemFrag.findViewById(R.id.imgSelected);

        try {
            // Both the close button and the back button dismiss the dialog in the same way.
            addItemFrag.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            addItemFrag.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // The arguments must be set before the dialog is shown. A value of another type under
            // "selectedItem" throws ClassCastException, which is caught below, so the dialog opens
            // without an image.
            selectedItem = (GalleryItem) this.getArguments().getSerializable("selectedItem");
            if (selectedItem != null)
            {
                // The attachment is stored as a Base64-encoded image
                byte[] bytes = Base64.decode(selectedItem.getAttachment().getBytes(), Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not a supported image, which
                // leaves the ImageView blank but visible.
                imgSelected.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                imgSelected.setVisibility(View.VISIBLE);
            }
        }
        catch(ClassCastException e)
        {}

        return addItemFrag;
    }
}
