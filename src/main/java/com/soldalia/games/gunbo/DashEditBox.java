/*
 * Single-line text entry driven only by keys: the last character is the one being edited, and
 * arrow or digit keys change it, add a new character after it, or delete it. The buffer always
 * starts as "A", and the handled keys never shrink it below one character or grow it past
 * m_numChars. draw places the text in the box, with side arrows when deleting or adding is
 * possible and a marker above and below the character being edited.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

class DashEditBox
{
public DashEditBox(AEERect r, int maxChars, int fontID, int arrowsID)
{
    m_rect = new AEERect(r);
    m_numChars = maxChars;
    // Clamped so that at least one character is always allowed, the one being edited.
    if (m_numChars < 1) m_numChars = 1;
    m_pFont = DashResourceProvider.getFont(fontID);
    m_imgArrows = DashResourceProvider.getImage(arrowsID);
    m_text = new StringBuffer(maxChars);
    m_text.append("A");

}

/**
 * Only ASCII letters and digits are allowed, so the space and all punctuation count as forbidden.
 */
public boolean isCharForbidden(char c)
    {
    if ( (c >= 'a') && (c <= 'z'))
        return false;
    if ( (c >= 'A') && (c <= 'Z'))
        return false;
    if (  (c>='0') && (c<='9') )
        return false;

    return true;
    }

    public boolean HandleEvent(int keyCode)
    {
    boolean handled = false;
    // Requires at least one character in the buffer, which the constructor and the delete case
    // guarantee but setText does not check.
    char c = m_text.charAt(m_text.length()-1);
    switch (keyCode)
    {
    // remove the last character
    case DashEngine.KEY_LEFT:
    case DashEngine.KEY_CLR:
    case DashEngine.KEY_4:
        if (m_text.length() > 1)
        {
            m_text = m_text.deleteCharAt(m_text.length()-1);
            handled = true;
        }
        break;

    // add a new character
    case DashEngine.KEY_RIGHT:
    case DashEngine.KEY_6:
        if (m_text.length() < m_numChars)
        {
            m_text.append("A");
        }
        // The key counts as handled even when the box is already full and nothing is added.
        handled = true;
        break;

        // previous character
        case DashEngine.KEY_DOWN:
        case DashEngine.KEY_8:
            // Steps down to the previous character the font accepts, wrapping from 0 to 126.
            // Unlike the upward case it does not skip forbidden characters.
            do
            {
                --c;
                if (c == 0)
                    c = 126;
            } while (! m_pFont.isValidChar(c));

            m_text.setCharAt(m_text.length()-1, c);
            handled = true;
            break;


        // next character
        case DashEngine.KEY_UP:
        case DashEngine.KEY_2:
            // Steps up, wrapping from 127 back to 32, until the font accepts the character and it
            // is a letter or digit. Example: from 'Z', the characters '[' through '`' are skipped
            // and 'a' comes next.
            do
            {
                ++c;
                if (c == 127)
                    c = 32;
            } while ((! m_pFont.isValidChar(c)) ||
                        isCharForbidden(c));

            m_text.setCharAt(m_text.length()-1, c);
            handled = true;
            break;

        default:
            break;
        }
        return handled;
    }
    public void draw(Graphics g)
    {
        // The left arrow (frame 2) appears only when a character can be deleted, and the right
        // arrow (frame 3) only when one can be added.
        if (m_text.length() > 1)
        {
            m_imgArrows.draw(g, m_rect.x - m_imgArrows.getWidth(), m_rect.y + m_rect.dy/2,
                                2, Graphics.VCENTER | Graphics.LEFT);
        }

        if (m_text.length() < m_numChars)
        {
            m_imgArrows.draw(g, m_rect.x + m_rect.dx, m_rect.y + m_rect.dy/2,
                                3, Graphics.VCENTER | Graphics.LEFT);
        }

        m_pFont.drawString(g, m_text.toString(), m_rect.x,
                    m_rect.y + m_rect.dy/2, Graphics.VCENTER | Graphics.LEFT);

        // Uses the font's single width for every character. Example: width 8 and 3 characters give
        // 16 + 3 = 19, roughly the middle of the last character.
        int cursorXOffset = (m_text.length()-1) * m_pFont.getWidth() + m_pFont.getWidth()*3/8;
        m_imgArrows.draw(g,
            cursorXOffset + m_rect.x, m_rect.y + m_rect.dy/2 - m_pFont.getHeight()/2 - 2,
                            0, Graphics.BOTTOM | Graphics.HCENTER);
        m_imgArrows.draw(g,
            cursorXOffset + m_rect.x, m_rect.y + m_rect.dy/2 + m_pFont.getHeight()/2 + 2,
                            1, Graphics.TOP | Graphics.HCENTER);
    }
    public int getNumChars() { return m_text.length(); }
    public int getMaxChars() {return m_numChars; }
    public void shift(int dx, int dy)
    {
        m_rect.x += dx;
        m_rect.y += dy;
    }
    public void setText(String str)
    {
        // Replaces the buffer with str unchanged; neither its length nor its characters are
        // checked against the limits that HandleEvent keeps.
        m_text = new StringBuffer(m_numChars);
        m_text.append(str);

    }

    public String getText()
    {
        return m_text.toString();
    }

    protected int m_numChars;
    protected AEERect m_rect;
    protected DashImage m_imgArrows;
    protected DashFont m_pFont;
    protected StringBuffer m_text;
}
