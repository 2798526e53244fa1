/*
 * Answers MIDP font metrics from an anti-aliased Paint set to one typeface and pixel size.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A machine typeface at a pixel size. Graphics.drawString draws with this font's own Paint, so
 * widths and heights agree with the drawn text.
 */
public class Font
{
	Paint paint;

	public Font(Typeface face, int pixelSize)
	{
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(face);
		paint.setTextSize(pixelSize);
	}

	/**
	 * Distance from the baseline up to the top of the text box.
	 */
	int getAscent()
	{
		return -paint.getFontMetricsInt().ascent;
	}

	public int getHeight()
	{
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Android gives ascent as a negative number, so descent minus ascent is the full box
		// height.
		return fm.descent - fm.ascent;
	}

	public int charWidth(char c)
	{
		return stringWidth(String.valueOf(c));
	}

	public int stringWidth(String s)
	{
		// Rounded up, so the measured box is never narrower than the drawn text.
		return (int)Math.ceil(paint.measureText(s));
	}
}
