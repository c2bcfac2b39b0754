package c.c.a.b.l;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Wrap drawable image with rounded corners.
 */
public class b_2 implements BitmapDisplayer {
    // corner radius in pixels
    protected final int a;
    // margin in pixels
    protected final int b;

    public b_2(int cornerRadiusPixels) {
        this(cornerRadiusPixels, 0);
    }

    public b_2(int cornerRadiusPixels, int marginPixels) {
        this.a = cornerRadiusPixels;
        this.b = marginPixels;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageViewAware is accepted; any other wrapper fails here before anything is shown.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        imageAware.setImageDrawable(new a_2(bitmap, a, b));
    }

    public static class a_2 extends Drawable {

        // corner radius
        protected final float a;
        // margin
        protected final int b;
        // shader drawing the bitmap
        protected final BitmapShader e;
        // area the drawable is drawn into
        protected final RectF c = new RectF();
        // source area of the bitmap
        protected final RectF d;
        protected final Paint f;

        public a_2(Bitmap bitmap, int cornerRadius, int margin) {
            this.a = cornerRadius;
            this.b = margin;

            // CLAMP repeats the edge pixels wherever the drawn area reaches past the source area.
            e = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Source area is the bitmap inset by the margin on every side, e.g. 100x80 with margin
            // 5 gives (5,5)-(95,75).
            d = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

            f = new Paint();
            f.setAntiAlias(true);
            f.setShader(e);
            f.setFilterBitmap(true);
            f.setDither(true);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(c, a, a, f);
        }

        @Override
        public int getOpacity() {
            // Rounded corners leave transparent pixels, so the drawable can never report itself as
            // opaque.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Inset is measured from 0,0 rather than bounds.left/top, e.g. 200x100 bounds with
            // margin 10 give (10,10)-(190,90).
            c.set(b, b, bounds.width() - b, bounds.height() - b);

            // scale the bitmap area onto the drawn area
            Matrix shaderMatrix = new Matrix();
            // FILL scales each axis on its own, so the bitmap's aspect ratio is not kept.
            shaderMatrix.setRectToRect(d, c, Matrix.ScaleToFit.FILL);
            e.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void setAlpha(int alpha) {
            f.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            f.setColorFilter(cf);
        }
    }
}
