/*
 * Checks the MIDP Graphics and Image layer, and DashImage and DashFont, on real Android bitmaps.
 * Each test draws into a transparent bitmap through a Graphics that wraps a Canvas, then reads
 * rows back as letters. The 4 by 2 strip built in setUp is the shared source, so each expected row
 * can be traced column by column from its colours.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import com.soldalia.games.gunbo.DashFont;
import com.soldalia.games.gunbo.DashImage;
import com.soldalia.games.gunbo.GameRunner;
import javax.microedition.lcdui.game.Sprite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * MIDP drawing rules on real pixels: anchors, mirroring, clipping, colour and text placement.
 */
@RunWith(GameRunner.class)
public class GraphicsTest
{
	/**
	 * Opaque ARGB red, green, blue and yellow, which row() prints as r, g, b and y.
	 */
	private static final int C0 = 0xffff0000, C1 = 0xff00ff00, C2 = 0xff0000ff, C3 = 0xffffff00;

	private Bitmap screen;
	private Graphics g;
	/** 4x2 strip of two 2-pixel frames, one colour per column. */
	private Image strip;

	@Before
	public void setUp()
	{
		screen = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
		g = new Graphics(new android.graphics.Canvas(screen));
		Bitmap b = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		int[] cols = {C0, C1, C2, C3};
		for (int x = 0; x < 4; x++)
			for (int y = 0; y < 2; y++)
				b.setPixel(x, y, cols[x]);
		strip = Image.createImage(b);
	}

	private String row(int y)
	{
		StringBuilder sb = new StringBuilder();
		for (int x = 0; x < screen.getWidth(); x++)
		{
			int p = screen.getPixel(x, y);
			// 'k' is opaque black, '.' an untouched transparent pixel and '?' anything else, so a
			// blended or off-colour pixel fails the string comparison.
			sb.append(p == C0 ? 'r' : p == C1 ? 'g' : p == C2 ? 'b' : p == C3 ? 'y' : p == 0xff000000 ? 'k' : p == 0 ? '.' : '?');
		}
		return sb.toString();
	}

	@Test
	public void regionsAreAnchoredAfterMirroringAndOverrunsAreSkipped()
	{
		// frame 1 anchored TOP|RIGHT (literal 24): its right edge lands at x 10
		DashImage.drawImage(g, strip, 10, 0, 2, 0, 2, 2, 24);
		// frame 0 mirrored, anchored RIGHT|TOP at 4: columns swap and end at x 4
		DashImage.drawImageFlipped(g, strip, 4, 0, 0, 0, 2, 2, Graphics.RIGHT | Graphics.TOP, Sprite.TRANS_MIRROR);
		// frame == frame count reads from the right edge: nothing drawn, nothing thrown
		DashImage.drawImage(g, strip, 12, 0, 4, 0, 2, 2, 20);
		// frame 1 mirrored, anchor 0 is TOP|LEFT
		g.drawRegion(strip, 2, 0, 2, 2, Sprite.TRANS_MIRROR, 12, 0, 0);
		// Trace: frame 1 ends at x 10, so "by" fills x 8 to 9. The mirrored frame 0 is "gr" at 2
		// to 3, and frame 1 mirrored at 12 is "yb" at 12 to 13. The overrun call left no pixels.
		assertEquals("..gr....by..yb..", row(0));
		assertEquals("..gr....by..yb..", row(1));

		// whole image centred (literal 3) and bottom-anchored
		g.drawImage(strip, 8, 5, 3);
		g.drawImage(strip, 0, 8, Graphics.LEFT | Graphics.BOTTOM);
		assertEquals("......rgby......", row(4));
		assertEquals("......rgby......", row(5));
		assertEquals("rgby............", row(7));
		assertEquals("................", row(3));
	}

	@Test
	public void clipLimitsDrawingAndCanWidenAgain()
	{
		// the bitmap-font trick: clip to one glyph cell, draw the whole strip shifted left
		g.setClip(5, 0, 1, 2);
		// Drawn at x 3, the strip's column 2, which is blue, lands on x 5, the only column the
		// clip lets through.
		g.drawImage(strip, 5 - 2, 0, Graphics.LEFT | Graphics.TOP);
		assertEquals(".....b..........", row(0));

		g.setClip(0, 0, 16, 8);
		// clipRect intersects with the current clip: x 2 to 21 against 0 to 15 gives 2 to 15, and
		// then against 0 to 3 gives 2 to 3, on rows 3 and 4.
		g.clipRect(2, 3, 20, 2);
		g.clipRect(0, 0, 4, 8);
		assertEquals(2, g.getClipX());
		assertEquals(3, g.getClipY());
		assertEquals(2, g.getClipWidth());
		assertEquals(2, g.getClipHeight());
		// The 00 alpha byte is ignored, so the fill is still opaque red.
		g.setColor(0x00ff0000);
		g.fillRect(0, 0, 16, 8);
		assertEquals("..rr............", row(3));
		assertEquals("................", row(5));

		// an empty intersection draws nothing; setClip widens again
		g.clipRect(10, 0, 2, 2);
		assertEquals(0, g.getClipWidth());
		// Neither the fill nor the image reaches any pixel, so row 0 keeps only the blue drawn
		// earlier.
		g.fillRect(0, 0, 16, 8);
		g.drawImage(strip, 0, 0, 0);
		assertEquals(".....b..........", row(0));
		// setClip replaces the empty clip rather than intersecting with it.
		g.setClip(0, 6, 16, 2);
		g.fillRect(0, 0, 16, 8);
		assertEquals("rrrrrrrrrrrrrrrr", row(6));
	}

	@Test
	public void colourIsOpaqueAndOutlinesIncludeTheirEnds()
	{
		g.setColor(0x00000000);
		g.fillRect(0, 0, 2, 1);
		g.setColor(0x80ff0000);
		// getColor drops the alpha byte, and drawing stays opaque, as the 'r' pixels below show.
		assertEquals(0x00ff0000, g.getColor());
		// zero-length line: one pixel
		g.drawLine(4, 0, 4, 0);
		// outline of w 3, h 2 covers 4x3 pixels
		g.drawRect(8, 1, 3, 2);
		// The outline with w 3 and h 2 at (8, 1) spans x 8 to 11 and rows 1 to 3.
		assertEquals("kk..r...........", row(0));
		assertEquals("........rrrr....", row(1));
		assertEquals("........r..r....", row(2));
		assertEquals("........rrrr....", row(3));
	}

	@Test
	public void mutableImageStartsWhiteAndPixelsKeepAlpha()
	{
		Image buf = Image.createImage(4, 4);
		Graphics bg = buf.getGraphics();
		bg.setColor(0);
		bg.fillRect(0, 0, 2, 4);
		// Anchor 20 is TOP|LEFT, so frame 1's blue column lands at (2, 2), while (2, 0) is
		// untouched and keeps the white start.
		bg.drawRegion(strip, 2, 0, 2, 2, 0, 2, 2, 20);
		int[] px = new int[16];
		buf.getRGB(px, 0, 4, 0, 0, 4, 4);
		// px is indexed y * 4 + x: (1, 0) is black, (2, 0) is still white and (2, 2) is blue.
		assertEquals(0xff000000, px[1]);
		assertEquals(0xffffffff, px[2]);
		assertEquals(C2, px[2 * 4 + 2]);

		// a one-pixel read with a scan length wider than the array, as DashImage does
		Bitmap clear = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		int[] one = new int[1];
		// Only one pixel is read, so the scan length of 4 never indexes past the one-slot array;
		// the untouched bitmap's alpha stays 0.
		Image.createImage(clear).getRGB(one, 0, 4, 0, 0, 1, 1);
		assertEquals(0, one[0] & 0xff000000);
	}

	@Test
	public void textSitsInsideItsAnchoredBox()
	{
		screen = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
		g = new Graphics(new android.graphics.Canvas(screen));
		Font f = new Font(Typeface.DEFAULT, 16);
		DashFont df = new DashFont(f);
		int w = f.stringWidth("WHY");
		// Each expected box is w by h, with the anchor at the named edge or centre; for example,
		// TOP|HCENTER at x 60 puts the left edge at 60 - w / 2.
		int h = f.getHeight();

		df.drawString(g, "WHY", 60, 30, Graphics.TOP | Graphics.HCENTER);
		assertInk(60 - w / 2, 30, w, h);
		screen.eraseColor(0);
		df.drawString(g, "WHY", 100, 30, Graphics.BOTTOM | Graphics.RIGHT);
		assertInk(100 - w, 30 - h, w, h);
		screen.eraseColor(0);
		df.drawString(g, "WHY", 10, 30, Graphics.VCENTER | Graphics.LEFT);
		assertInk(10, 30 - h / 2, w, h);
	}

	/** Some ink, and all of it inside the box. */
	private void assertInk(int bx, int by, int bw, int bh)
	{
		int ink = 0;
		for (int y = 0; y < screen.getHeight(); y++)
			for (int x = 0; x < screen.getWidth(); x++)
				if (screen.getPixel(x, y) != 0)
				{
					ink++;
					assertTrue("ink at " + x + "," + y, x >= bx && x < bx + bw && y >= by && y < by + bh);
				}
		// More than 20 inked pixels are required, so a draw that puts nothing on screen cannot
		// pass.
		assertTrue(ink > 20);
	}
}
