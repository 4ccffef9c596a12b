/*
 * Draws a bitmap clipped to an oval that fills the drawable's bounds. The constructor puts the
 * bitmap into a BitmapShader on the paint. onBoundsChange copies each new bounds rect into the
 * float rect, and draw fills that oval with the shader, so square bounds give a circle. Intrinsic
 * width and height are the bitmap's own, read once at construction.
 */
package app.supervisor.callbacks;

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

public class CircleBitmapDrawable extends Drawable {

    public final Paint paint;
    public final Bitmap bitmap;
    public final RectF bounds;
    public final int width;
    public final int height;

    public CircleBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.bounds = new RectF();
        this.paint = new Paint();

        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        // The shader has no matrix set, so the bitmap is painted at its own size from the canvas
        // origin. Where the oval reaches past the bitmap, CLAMP repeats the bitmap's edge pixels.
        this.paint.setShader(new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        this.width = this.bitmap.getWidth();
        this.height = this.bitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(this.bounds, this.paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return this.height;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.width;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // draw reads this rect, so a bounds change takes effect on the next draw without
        // rebuilding the paint.
        this.bounds.set(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // A redraw is requested only when the alpha actually changes.
        if (this.paint.getAlpha() != alpha) {
            this.paint.setAlpha(alpha);
            this.invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because pixels outside the oval are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setDither(boolean dither) {
        this.paint.setDither(dither);
        this.invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        this.paint.setFilterBitmap(filter);
        this.invalidateSelf();
    }

}
