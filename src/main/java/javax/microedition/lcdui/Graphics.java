/*
 * Every drawing call stays inside the stored clip rectangle. fillRect cuts its own rectangle by
 * arithmetic, while lines, images, regions and text go through begin(), which saves and clips the
 * canvas, and each of them restores it afterwards. MIDP anchors are turned into top-left positions
 * by anchorX and anchorY before anything is drawn, and colour is kept as 24-bit RGB that is always
 * painted opaque.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import javax.microedition.lcdui.game.Sprite;

/**
 * MIDP drawing over an android.graphics.Canvas: the screen's canvas each frame, or a mutable
 * Image's. Colour, font and clip are kept here and the clip is applied around every drawing call,
 * so setClip can widen it again and the canvas is left as it was found.
 */
public class Graphics
{
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	/**
	 * Created by the first Graphics and shared by all of them; setFont changes only the instance
	 * it is called on.
	 */
	private static Font s_defaultFont = null;

	private android.graphics.Canvas m_canvas;
	private Paint m_fill = new Paint();
	private Paint m_bitmapPaint = new Paint();
	private Rect m_src = new Rect();
	private Rect m_dst = new Rect();
	private int m_color = 0;
	private Font m_font;
	/**
	 * The clip starts as the whole canvas and is never intersected with the canvas bounds here.
	 */
	private int m_clipX, m_clipY, m_clipW, m_clipH;

	public Graphics(android.graphics.Canvas canvas)
	{
		m_canvas = canvas;
		m_fill.setColor(0xff000000);
		m_fill.setAntiAlias(false);
		m_bitmapPaint.setFilterBitmap(false);
		if (s_defaultFont == null)
		{
			s_defaultFont = new Font(Typeface.DEFAULT, 14);
		}
		m_font = s_defaultFont;
		m_clipW = canvas.getWidth();
		m_clipH = canvas.getHeight();
	}

	public void setColor(int rgb)
	{
		// The alpha byte is dropped, so 0x80ff0000 paints fully opaque red and getColor returns
		// 0xff0000.
		m_color = rgb & 0xffffff;
		m_fill.setColor(0xff000000 | m_color);
	}

	public int getColor()
	{
		return m_color;
	}

	public void setFont(Font font)
	{
		m_font = font;
	}

	public Font getFont()
	{
		return m_font;
	}

	public void setClip(int x, int y, int w, int h)
	{
		m_clipX = x;
		m_clipY = y;
		m_clipW = w < 0 ? 0 : w;
		m_clipH = h < 0 ? 0 : h;
	}

	public void clipRect(int x, int y, int w, int h)
	{
		// Intersects with the current clip; rectangles that do not overlap give a negative size,
		// which setClip turns into 0, so later drawing is skipped.
		int x2 = Math.min(m_clipX + m_clipW, x + w);
		int y2 = Math.min(m_clipY + m_clipH, y + h);
		x = Math.max(m_clipX, x);
		y = Math.max(m_clipY, y);
		setClip(x, y, x2 - x, y2 - y);
	}

	public int getClipX()
	{
		return m_clipX;
	}

	public int getClipY()
	{
		return m_clipY;
	}

	public int getClipWidth()
	{
		return m_clipW;
	}

	public int getClipHeight()
	{
		return m_clipH;
	}

	public void fillRect(int x, int y, int w, int h)
	{
		// With clip 0,0,100,100, fillRect(-10,90,30,30) gives x2=20, y2=100, x=0, y=90, so it
		// fills 0..20 by 90..100.
		int x2 = Math.min(m_clipX + m_clipW, x + w);
		int y2 = Math.min(m_clipY + m_clipH, y + h);
		x = Math.max(m_clipX, x);
		y = Math.max(m_clipY, y);
		if (x2 > x && y2 > y)
		{
			m_canvas.drawRect(x, y, x2, y2, m_fill);
		}
	}

	/**
	 * The outline covers (w+1) x (h+1) pixels, with edges at x, x+w, y and y+h.
	 */
	public void drawRect(int x, int y, int w, int h)
	{
		if (w < 0 || h < 0) return;
		fillRect(x, y, w + 1, 1);
		fillRect(x, y + h, w + 1, 1);
		fillRect(x, y, 1, h + 1);
		fillRect(x + w, y, 1, h + 1);
	}

	/**
	 * Both end points are drawn, so a zero-length line is one pixel.
	 */
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		// Horizontal and vertical lines become a one-pixel-thick fillRect, e.g. (5,3)-(1,3) fills
		// x 1..5, width 5.
		if (x1 == x2 || y1 == y2)
		{
			fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
			return;
		}
		if (begin())
		{
			// Offsets by half a pixel so the stroke runs through pixel centres; the one-pixel rect
			// after it makes the end point drawn.
			m_canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, m_fill);
			m_canvas.drawRect(x2, y2, x2 + 1, y2 + 1, m_fill);
			m_canvas.restore();
		}
	}

	public void drawImage(Image img, int x, int y, int anchor)
	{
		int w = img.getWidth();
		int h = img.getHeight();
		x = anchorX(x, w, anchor);
		y = anchorY(y, h, anchor);
		if (begin())
		{
			m_canvas.drawBitmap(img.getBitmap(), x, y, m_bitmapPaint);
			m_canvas.restore();
		}
	}

	/**
	 * The anchor places the region as drawn. A source region reaching past the image is trimmed
	 * to it (and an empty one skipped) instead of throwing.
	 */
	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
	{
		int x = anchorX(x_dest, width, anchor);
		int y = anchorY(y_dest, height, anchor);
		// Clamping the source moves the destination edge by the same amount, so with x_src -4 the
		// first visible column lands 4 pixels to the right of x.
		int sx1 = Math.max(x_src, 0);
		int sy1 = Math.max(y_src, 0);
		int sx2 = Math.min(x_src + width, src.getWidth());
		int sy2 = Math.min(y_src + height, src.getHeight());
		if (sx2 <= sx1 || sy2 <= sy1) return;

		m_src.set(sx1, sy1, sx2, sy2);
		if (transform == Sprite.TRANS_MIRROR)
		{
			// For a mirror, the trimmed columns come off the opposite side of the destination,
			// because the scale below flips the rect about its own centre.
			m_dst.set(x + (x_src + width - sx2), y + (sy1 - y_src), x + (x_src + width - sx1), y + (sy2 - y_src));
		}
		else
		{
			m_dst.set(x + (sx1 - x_src), y + (sy1 - y_src), x + (sx2 - x_src), y + (sy2 - y_src));
		}
		if (begin())
		{
			if (transform == Sprite.TRANS_MIRROR)
			{
				m_canvas.scale(-1, 1, (m_dst.left + m_dst.right) / 2f, 0);
			}
			m_canvas.drawBitmap(src.getBitmap(), m_src, m_dst, m_bitmapPaint);
			m_canvas.restore();
		}
	}

	/**
	 * TOP puts the top of the text box at y, BOTTOM its bottom, VCENTER its middle.
	 */
	public void drawString(String s, int x, int y, int anchor)
	{
		Font f = m_font;
		x = anchorX(x, f.stringWidth(s), anchor);
		// Adding the ascent turns the top of the box into the baseline that drawText expects.
		y = anchorY(y, f.getHeight(), anchor) + f.getAscent();
		// A Font's Paint is shared by every Graphics using that font, so the colour is set again
		// before each draw.
		f.paint.setColor(0xff000000 | m_color);
		if (begin())
		{
			m_canvas.drawText(s, x, y, f.paint);
			m_canvas.restore();
		}
	}

	private static int anchorX(int x, int w, int anchor)
	{
		// HCENTER wins over RIGHT; halving rounds toward zero, so w 7 shifts x by 3.
		if ((anchor & HCENTER) != 0) return x - w / 2;
		if ((anchor & RIGHT) != 0) return x - w;
		return x;
	}

	private static int anchorY(int y, int h, int anchor)
	{
		if ((anchor & VCENTER) != 0) return y - h / 2;
		if ((anchor & BOTTOM) != 0) return y - h;
		return y;
	}

	/**
	 * Saves the canvas and applies the clip; false (nothing saved) when the clip is empty.
	 */
	private boolean begin()
	{
		if (m_clipW <= 0 || m_clipH <= 0) return false;
		m_canvas.save();
		m_canvas.clipRect(m_clipX, m_clipY, m_clipX + m_clipW, m_clipY + m_clipH);
		return true;
	}
}
