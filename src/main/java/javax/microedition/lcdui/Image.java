/*
 * Holds one Bitmap. A Graphics from getGraphics draws straight into that bitmap, which drawImage
 * and drawRegion later read.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;

/**
 * A bitmap, either decoded (immutable) or made by createImage(w, h) to draw into.
 */
public class Image
{
	private Bitmap m_bmp;

	private Image(Bitmap bmp)
	{
		m_bmp = bmp;
	}

	public static Image createImage(Bitmap bmp)
	{
		return new Image(bmp);
	}

	/**
	 * A mutable off-screen image; as in MIDP it is opaque and starts white.
	 */
	public static Image createImage(int width, int height)
	{
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A newly created ARGB bitmap is all zeros, which is transparent.
		bmp.eraseColor(0xffffffff);
		return new Image(bmp);
	}

	public Bitmap getBitmap()
	{
		return m_bmp;
	}

	public Graphics getGraphics()
	{
		// A new Graphics each call, so the colour, font and clip set on an earlier one do not
		// carry over.
		return new Graphics(new android.graphics.Canvas(m_bmp));
	}

	public int getWidth()
	{
		return m_bmp.getWidth();
	}

	public int getHeight()
	{
		return m_bmp.getHeight();
	}

	/**
	 * Pixels as 0xAARRGGBB; the arguments are in the same order as Bitmap.getPixels.
	 */
	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height)
	{
		m_bmp.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}
}
