/*
 * Pairs a Bitmap with a title string for one dashboard entry; both are set through the constructor
 * or setters and read back unchanged.
 */
package com.ixrano.mpowerhr.objects;

import android.graphics.Bitmap;

public class Dashboard {
    // Image
    public Bitmap image;
    public String title;

    public Dashboard(Bitmap image, String title) {
        this.image = image;
        this.title = title;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
