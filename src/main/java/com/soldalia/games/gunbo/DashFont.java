/*
 * Draws text either with a platform Font or with a bitmap strip of equal-width glyph cells whose
 * order is given by a format string from FS metadata slot 0. init derives the cell size from the
 * strip image and the format length, and reads an optional forced-case setting from metadata slot
 * 1. drawString shifts x and y for the anchor flags and applies the forced case. It then looks up
 * each character's index in the format and copies that cell through DashImage.drawImage. getWidth,
 * getHeight and stringWidth measure in the same units, and wrap hands the font to WordWrap so
 * lines are split against these widths.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DashFont
{
    /**
     * When true, m_img and m_format are never set, and each method that touches them branches on
     * this flag first.
     */
    private boolean m_isSystemFont = false;
    private Font m_systemFont = null;
    /**
     * Only system-font drawing uses this color; bitmap glyphs keep their own pixels.
     */
    private int m_sysFontColor = 0xffffff;

    /**
     * Holds one of the FORCE_CASE_* values and is applied by drawString and wrap, but not by
     * drawString_faster.
     */
    private int m_forceCase = FORCE_CASE_NONE;
    public static int FORCE_CASE_NONE = 0;
    public static int FORCE_CASE_UPPER = 1;
    public static int FORCE_CASE_LOWER = 2;

    public DashFont(int id)
    {
        // Metadata slot 0 for this image id supplies the format string.
        this.init(id, (String)FS.getMeta(id, 0));
    }

    public DashFont(int id, String font)
    {
        this.init(id, font);
    }

    public DashFont(Font systemFont)
    {
        m_isSystemFont = true;
        m_systemFont = systemFont;
    }

    private void init(int id, String font)
    {
        m_img = id;
        m_format = font;

        if (m_format == null)
        {
            System.out.println("format string not found for DashFont " + m_img);
            // A missing format is fatal, so a bitmap DashFont cannot be built without one.
            throw new Error("null formatted font, fileid " + id);
        }

        else
        {
            Image img = FS.getImageRaw(m_img);

            if (img == null)
            {
                // In this case the cell width and height stay 0 and the forced case is not read,
                // so measurements report zero.
                System.out.println("error allocating DashFont " + id);
            }

            else
            {
                // For example, a 380-pixel strip with a 38-character format gives 10-pixel cells;
                // integer division drops any leftover pixels.
                m_charWidth = img.getWidth() / m_format.length();
                m_charHeight = img.getHeight();

                // Slot 1 is optional; when it is absent, the case mode stays FORCE_CASE_NONE.
                Integer forceCase = (Integer)FS.getMeta(id, 1);
                if (forceCase != null)
                {
                    m_forceCase = forceCase.intValue();
                }
            }
        }
    }

    public void drawString(Graphics g, String s, int x, int y, int align)
    {
        if (m_isSystemFont)
        {
            g.setFont(m_systemFont);
            int oldColor = g.getColor();
            g.setColor(m_sysFontColor);
            g.drawString(s, x, y, align);
            g.setColor(oldColor);
            return;
        }

        Image img = FS.getImageRaw(m_img);
        if (img == null)
        {
            System.out.println("cannot draw font " + m_img + ", img allocation error.  trying to draw string " + s);
            // Falls back to the Graphics object's current font so the text still appears.
            g.drawString(s, x, y, align);
        }

        else
        {
            // do alignment if necessary
            if ((align & Graphics.HCENTER) != 0)
            {
                // For example, 5 characters of 8-pixel cells give 40 pixels, so x moves 20 pixels
                // to the left.
                x -= (s.length() * m_charWidth) / 2;
            }

            else if ((align & Graphics.RIGHT) != 0)
            {
                x -= s.length() * m_charWidth;
            }

            if ((align & Graphics.VCENTER) != 0)
            {
                y -= m_charHeight / 2;
            }

            else if ((align & Graphics.BOTTOM) != 0)
            {
                y -= m_charHeight;
            }

            // allow case switching if we can
            if (m_forceCase != FORCE_CASE_NONE)
            {
                if (m_forceCase == FORCE_CASE_UPPER)
                {
                    s = s.toUpperCase();
                }

                if (m_forceCase == FORCE_CASE_LOWER)
                {
                    s = s.toLowerCase();
                }
            }

            for (int i = 0; i < s.length(); ++i)
            {
                // A character missing from the format is skipped but still uses its cell slot,
                // which leaves a blank gap.
                int idx = m_format.indexOf(s.charAt(i));
                if (idx != -1)
                {
                    // The source cell starts at idx times the cell width; LEFT|TOP is used because
                    // alignment was already applied to x and y.
                    DashImage.drawImage(g, img, x + (m_charWidth * i), y, idx * m_charWidth, 0, m_charWidth, m_charHeight, Graphics.LEFT| Graphics.TOP);
                }
            }
        }
    }

    /**
     * Has no alignment, no case forcing and no image null check; each glyph is drawn by clipping
     * to a cell-sized window, and the clip is left set to the last glyph's cell.
     */
    protected void drawString_faster(Graphics g, String s, int x, int y)
    {
        if (m_isSystemFont)
        {
            g.setFont(m_systemFont);
            int oldColor = g.getColor();
            g.setColor(m_sysFontColor);
            g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
            g.setColor(oldColor);
            return;
        }

        Image img = FS.getImageRaw(m_img);

        for (int i = 0; i < s.length(); ++i)
        {
            int idx = m_format.indexOf(s.charAt(i));
            if (idx != -1)
            {
                int thisX = x + (m_charWidth * i);
                g.setClip(thisX, y, m_charWidth, m_charHeight);
                // Offsetting the whole strip left by idx cells puts cell idx exactly inside the
                // clip window at thisX.
                g.drawImage(img, thisX - idx * m_charWidth, y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Expects a FORCE_CASE_* value; it takes effect on later drawString and wrap calls.
     */
    public void forceCase(int i)
    {
        m_forceCase = i;
    }

    public int getHeight()
    {
        if (m_isSystemFont)
        {
            return m_systemFont.getHeight();
        }

        return m_charHeight;
    }

    public int getIndex(char letter)
    {
        return m_format.indexOf(letter);
    }

    public int getWidth()
    {
        if (m_isSystemFont)
        {
            // The width of 'W' stands in as a per-character width for proportional system fonts.
            return m_systemFont.charWidth('W');
        }

        return m_charWidth;
    }

    public boolean isValidChar(char c)
    {
        // a system font has no format string and draws every printable character
        return m_isSystemFont ? (c >= 32 && c < 127) : (getIndex(c) != -1);
    }

    /**
     * Re-reads the format and forced case from metadata and recomputes the cell sizes from the
     * current image.
     */
    public void reload()
    {
        init(m_img, (String)FS.getMeta(m_img, 0));
    }

    public void setColor(int i)
    {
        m_sysFontColor = i;
    }

    public int stringWidth(String s)
    {
        if (m_isSystemFont)
        {
            return m_systemFont.stringWidth(s);
        }

        // This is exact for bitmap fonts because every cell has the same width.
        return s.length() * m_charWidth;
    }

    public String[] wrap(String s, int landWidth)
    {
        // Lines are split first and case-converted afterward, so splitting sees the original text.
        String[] strings = WordWrap.WrapString(landWidth, s, this);

        if (m_forceCase != FORCE_CASE_NONE)
        {
            for (int i = 0; i < strings.length; ++i)
            {
                if (m_forceCase == FORCE_CASE_UPPER)
                {
                    strings[i] = strings[i].toUpperCase();
                }

                if (m_forceCase == FORCE_CASE_LOWER)
                {
                    strings[i] = strings[i].toLowerCase();
                }
            }
        }

        return strings;
    }

    private int m_img;
    private int m_charWidth;
    private int m_charHeight;
    private String m_format;
}
