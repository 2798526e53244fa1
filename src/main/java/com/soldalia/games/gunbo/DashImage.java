/*
 * Treats an image resource as a horizontal strip of equal-width frames, with the frame size or
 * frame count taken from FS metadata or from constructor arguments. init fetches the image once to
 * record its full size and resolve the frame layout. draw and drawFlipped fetch the image again on
 * each call and copy one frame's region through drawImage or drawImageFlipped, both of which wrap
 * Graphics.drawRegion. getWidth reports a single frame's width, while getHeight reports the full
 * image height.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DashImage
{
    private final static int METADATA_IMAGE_TRANSPARENCY = 0;
    /**
     * Metadata slot indexes read by the constructor and by reload.
     */
    private final static int METADATA_IMAGE_FRAMESIZE = 1;
    private final static int METADATA_IMAGE_NUMFRAMES = 2;

    private int m_resId = -1;
    private int m_frameSize = 0;
    private int m_numFrames = 0;

    /**
     * Holds the full image width, not the frame width that getWidth returns.
     */
    protected int width = 0;
    protected int height = 0;

    public DashImage(int i)
    {
        Integer frameSize = (Integer)FS.getMeta(i, METADATA_IMAGE_FRAMESIZE);
        // Absent metadata becomes 0, which init treats as unspecified.
        int fSize = frameSize != null ? frameSize.intValue() : 0;

        Integer numFrames = (Integer)FS.getMeta(i, METADATA_IMAGE_NUMFRAMES);
        int nFrames = numFrames != null ? numFrames.intValue() : 0;

        init(i, fSize, nFrames);
    }

    public DashImage(int i, int frameSize, int numFrames)
    {
        init(i, frameSize, numFrames);
    }

    public static void drawImage(Graphics graphics, Image img, int x, int y, int src_x, int src_y, int src_width, int src_height, int anchor)
    {
        // Transform 0 copies the region without any rotation or mirroring.
        graphics.drawRegion(img, src_x, src_y, src_width, src_height, 0, x, y, anchor);
    }

    public static void drawImageFlipped(Graphics graphics, Image img, int x, int y, int src_x, int src_y, int src_width, int src_height, int anchor, int transform)
    {
        graphics.drawRegion(img, src_x, src_y, src_width, src_height, transform, x, y, anchor);
    }

    private void init(int i, int frameSize, int numFrames)
    {
        m_resId = i;
        m_frameSize = frameSize;
        m_numFrames = numFrames;

        // If the image is not available, width and height stay 0 and the frame fields keep the
        // passed values unresolved.
        Image image = FS.getImageRaw(m_resId);

        if (image != null)
        {
            width = image.getWidth();
            height = image.getHeight();

            // A frame count takes priority over a frame size; for example, a 96-pixel image with 4
            // frames gets 24-pixel frames even if the frame size said 32.
            if (numFrames > 0)
            {
                // this branch is the only reasonable option when either:
                //  --your image is malformed and not divisible by framesize (in which case this tries to fix it) OR
                //  --you want to force a certain # of frames, regardless of dimensions

                m_frameSize = width / numFrames;
            }

            else if (frameSize > 0)
            {
                // For example, a 96-pixel image with 32-pixel frames gives 3 frames.
                m_numFrames = width / frameSize;
            }

            else
            {
                // With no layout given, the whole image is a single frame.
                m_numFrames = 1;
                m_frameSize = width;
            }
        }
    }

    public void draw(Graphics g, int x, int y, int frame, int align)
    {
        if (frame < 0 || frame > m_numFrames) return;

        Image img = FS.getImageRaw(m_resId);
        if (img == null)
        {
            System.out.println("cannot draw image " + m_resId + ", img allocation error");
        }

        else if (m_numFrames == 1)
        {
            // A single frame is drawn whole, without copying a region.
            g.drawImage(img, x, y, align);
        }

        else
        {
            // For example, frame 2 of a strip with 24-pixel frames starts at source x 48.
            drawImage(g, img, x, y, (frame * m_frameSize), 0, m_frameSize, height, align);
        }
    }

    public void drawFlipped(Graphics g, int x, int y, int frame, int align)
    {
        if (frame < 0 || frame > m_numFrames) return;

        Image img = FS.getImageRaw(m_resId);
        if (img == null)
        {
            System.out.println("cannot draw image " + m_resId + ", img allocation error");
        }

        else if (m_numFrames == 1)
        {
            // TRANS_MIRROR flips the region across its vertical axis; a single frame uses the
            // full-width region at 0.
            drawImageFlipped(g, img, x, y, 0, 0, m_frameSize, height, align, Sprite.TRANS_MIRROR);
        }

        else
        {
            drawImageFlipped(g, img, x, y, (frame * m_frameSize), 0, m_frameSize, height, align, Sprite.TRANS_MIRROR);
        }
    }

    public int getHeight()
    {
        return height;
    }

    public int getNumFrames()
    {
        return m_numFrames;
    }

    public int getResID()
    {
        return m_resId;
    }

    public int getWidth()
    {
        // Returns the frame width, which is the unit callers use to place and step through frames.
        return m_frameSize;
    }

    public Image hackGetImage()
    {
        return FS.getImageRaw(m_resId);
    }

    public boolean isCornerTransparent()
    {
        boolean retval = false;
        Image img = FS.getImageRaw(m_resId);

        if (img == null)
        {
            System.out.println("cannot load image " + m_resId + ", img allocation error");
        }

        else
        {
            int[] rgb = new int[1];
            // Reads only the top-left pixel, as an ARGB value.
            img.getRGB(rgb, 0, 4, 0, 0, 1, 1);
            // transparent when the top-left pixel has zero alpha
            retval = ((rgb[0] & 0xff000000) == 0);
        }

        return retval;
    }

    public void reload()
    {
        // Re-reads the same metadata the constructor uses, then resolves the layout again.
        Integer frameSize = (Integer)FS.getMeta((m_resId), METADATA_IMAGE_FRAMESIZE);
        int fSize = frameSize != null ? frameSize.intValue() : 0;

        Integer numFrames = (Integer)FS.getMeta((m_resId), METADATA_IMAGE_NUMFRAMES);
        int nFrames = numFrames != null ? numFrames.intValue() : 0;

        init(m_resId, fSize, nFrames);
    }
}
