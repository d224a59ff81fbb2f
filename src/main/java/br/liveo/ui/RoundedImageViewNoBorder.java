/*
 * Draws the view's drawable as a filled circle with no border. onDraw turns the drawable into a
 * bitmap through bitmapOf, scales it to cover a square of the view's shorter side, centres it, and
 * paints a circle through a bitmap shader. The paint and matrix are fields that every draw reuses.
 */
package br.liveo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image as a circle, filling the circle (centre crop), with no border.
 */
public class RoundedImageViewNoBorder extends ImageView {

    /**
     * Reused on every draw; onDraw swaps in a new shader each time.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public RoundedImageViewNoBorder(Context context) {
        super(context);
    }

    public RoundedImageViewNoBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageViewNoBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = bitmapOf(getDrawable());
        int width = getWidth(), height = getHeight();
        // Nothing is drawn without a drawable or before the view has a size.
        if (bitmap == null || width == 0 || height == 0) {
            return;
        }
        float size = Math.min(width, height);
        // The larger factor makes the bitmap cover the whole circle (centre crop). A 200x100
        // bitmap in a 100x100 view gives max(0.5, 1) = 1, so the bitmap stays 200x100 and is
        // shifted by (100 - 200) / 2 = -50 to centre it.
        float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // The circle has the diameter of the shorter side and sits in the middle of the view.
        canvas.drawCircle(width / 2f, height / 2f, size / 2f, paint);
    }

    /**
     * The drawable as a bitmap; drawables that are not bitmaps are drawn into one first.
     */
    private static Bitmap bitmapOf(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so each side is raised to at least 1 pixel
        // for createBitmap. A ColorDrawable, for example, becomes a 1x1 bitmap that onDraw then
        // scales up. A new bitmap is made on every draw for such drawables.
        int w = Math.max(drawable.getIntrinsicWidth(), 1), h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
