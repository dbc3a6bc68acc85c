/*
 * Draws a bitmap cut to an oval that fills the drawable's bounds, by filling that oval with a
 * paint whose shader samples the bitmap. The bitmap's width and height are reported as the
 * intrinsic size, so wrap-content views size the drawable to the bitmap. onBoundsChange copies the
 * bounds that draw then fills.
 */
package com.melvovik.callblocker;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A drawable displays the specific bitmap with circle.
 */
public final class CircleBitmapDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint;
    private final RectF bounds;

    // These vars makes sure the drawable will respect the bitmap size.
    private final int width;
    private final int height;

    public CircleBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        bounds = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // The shader is not scaled to the bounds, so the bitmap maps at its own pixel size from
        // the canvas origin. CLAMP repeats the edge pixels wherever the oval reaches past the
        // bitmap.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        width = this.bitmap.getWidth();
        height = this.bitmap.getHeight();
    }

    @Override
    public void draw(final Canvas canvas) {
        canvas.drawOval(bounds, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the corners outside the oval are left undrawn.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // Skips the redraw when the alpha is unchanged.
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        paint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        paint.setFilterBitmap(filter);
        invalidateSelf();
    }


}
