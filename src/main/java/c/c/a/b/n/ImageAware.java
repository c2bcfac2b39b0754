package c.c.a.b.n;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * Wraps a view in which an image is displayed.
 */
public interface ImageAware {
	int getWidth();

	int getHeight();

	ViewScaleType c();

	View b();

	boolean a();

	int f0();

	/** Shows the bitmap in the wrapped view. */
	boolean a(Bitmap bitmap);

	/** Shows the drawable in the wrapped view. */
	boolean a(Drawable drawable);
}
