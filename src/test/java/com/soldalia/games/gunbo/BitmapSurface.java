/*
 * Gives SurfaceView a holder whose lockCanvas draws into a bitmap sized to the view, reused while
 * that size holds, and whose post records this bitmap in static fields. Because the same bitmap is
 * drawn into again, frame changes with later frames, so tests take a copy() of it and count the
 * differing pixels between two copies.
 */
package com.soldalia.games.gunbo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of the game view under Robolectric, whose holder hands out no canvas: this one
 * locks a canvas on a bitmap the size of the view and keeps the last frame posted.
 */
@Implements(SurfaceView.class)
public class BitmapSurface extends ShadowSurfaceView {
	/** The last frame the game posted, or null before the first. */
	public static Bitmap frame;
	/** How many frames have been posted. */
	public static int posted;
	/** Called with each frame as it is posted, on the thread that drew it. */
	public static java.util.function.Consumer<Bitmap> onPost;

	private final Holder holder = new Holder();

	/** A copy of the last frame posted. */
	public static Bitmap copy() {
		return frame.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** Pixels that differ between two frames inside a screen rectangle. */
	public static int changed(Bitmap a, Bitmap b, int x, int y, int w, int h) {
		int n = 0;
		// The rectangle is clamped to a's size, so b must be at least as large, or getPixel
		// throws.
		for (int j = Math.max(0, y); j < Math.min(a.getHeight(), y + h); j++)
			for (int i = Math.max(0, x); i < Math.min(a.getWidth(), x + w); i++)
				if (a.getPixel(i, j) != b.getPixel(i, j)) n++;
		return n;
	}

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	class Holder extends FakeSurfaceHolder {
		private Bitmap bitmap;

		@Override
		public Canvas lockCanvas(Rect dirty) {
			SurfaceView view = (SurfaceView) realView;
			// At least 1x1, because createBitmap rejects a zero size and the view may not have
			// been laid out yet.
			int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
			if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h)
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			return new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frame = bitmap;
			posted++;
			if (onPost != null) onPost.accept(bitmap);
		}
	}
}
