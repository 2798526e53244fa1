/*
 * drawRegion treats any value other than this one as no transform.
 */
package javax.microedition.lcdui.game;

/**
 * Holds the MIDP transform code that Graphics.drawRegion reads as a left-right flip.
 */
public class Sprite
{
	public static final int TRANS_MIRROR = 2;
}
