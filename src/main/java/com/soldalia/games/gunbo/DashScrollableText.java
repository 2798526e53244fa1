/*
 * Wraps a string into lines with a DashFont and draws them inside a clipped window, with a pixel
 * scroll offset and an optional scrollbar. setText and addText wrap text to width dx and set dy to
 * line count times line height (font height + 2). Draw fills the window, works out the vertical
 * origin from scrollPosition and centering, hands the lines to draw, then paints the scrollbar
 * when the text is taller than the window. HandleAction and setCurrentLine move scrollPosition in
 * pixels. Draw and HandleAction return at once for objects built with the text-only constructor,
 * which sets no window.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

public class DashScrollableText
{
  private int m_scrollCursor = 0;
  DashFont m_font;
  String m_origtext;
  String [] m_text;
  int dy;
  int dx;
  private boolean m_bMultiLineText = false;
  private int m_align;
  private int m_alignOff;
  // view area of the text on screen
  private AEERect m_subWindow;
  private int m_fillColor, m_borderColor;
  private int m_viewableLines;
  public static final int SCROLLBAR_WIDTH = 6;
  private boolean m_allLinesRead, m_drawCellOutline;
  private int scrollPosition;
  public int scroll_jump;
  private boolean m_vAlignCenter;

  public DashScrollableText(AEERect subWindow, int borderColor, int fillColor, DashFont font)
  {
    m_subWindow = new AEERect(subWindow);
    // Text width leaves room for the scrollbar plus margins; for example a 120 px wide window
    // wraps text at 120 - 6 - 4 = 110 px.
    init(null, subWindow.dx - SCROLLBAR_WIDTH - 4, font);
    // number of whole lines fitting into the view area
    m_viewableLines = m_subWindow.dy / (m_font.getHeight() + 2);
    m_fillColor = fillColor;
    m_borderColor = borderColor;
    m_allLinesRead = true;
    m_drawCellOutline = true;
  }

  public DashScrollableText(String text, int width, DashFont font)
  {
    init(text, width, font);
  }

  private void draw_faster(Graphics g, int x, int y)
  {
    int clip_x = g.getClipX();
    int clip_y = g.getClipY();
    int clip_w = g.getClipWidth();
    int clip_h = g.getClipHeight();
    int lineheight = m_font.getHeight() + 2;
    int start_line = (clip_y - y) / lineheight;
    int end_line = start_line + (clip_h / lineheight);
    y -= m_scrollCursor;
    if (start_line < 0)
      start_line = 0;
    if (end_line > m_text.length)
      end_line = m_text.length;
    for (int j = start_line; j < end_line; j++)
    {
      if ((j == start_line) || (j == end_line - 1))
      {
        g.setClip(clip_x, clip_y, clip_w, clip_h);
        m_font.drawString(g, m_text[j], x, y + (lineheight * j), Graphics.TOP | Graphics.LEFT);
      }
      m_font.drawString_faster(g, m_text[j], x, y + (lineheight * j));
    }
    g.setClip(clip_x, clip_y, clip_w, clip_h);
  }

  private void init(String text, int width, DashFont f)
  {
    m_vAlignCenter = false;
    setAlign(Graphics.LEFT | Graphics.TOP);
    m_font = f;
    scroll_jump = m_font.getHeight() + 2;
    dx = width;
    if (text != null)
      setText(text);
    else
    {
      m_text = null;
      dy = 0;
    }
  }

  public void Draw(Graphics g)
  {
    if (m_subWindow == null)
    {
      return;
    }

    // get the current surface so it can be restored afterwards
    int old_color = g.getColor();
    int old_clip_x = g.getClipX();
    int old_clip_y = g.getClipY();
    int old_clip_w = g.getClipWidth();
    int old_clip_h = g.getClipHeight();

    // clipRect intersects with the caller's clip, so nothing is drawn outside either the window or
    // the existing clip.
    g.clipRect(m_subWindow.x, m_subWindow.y, m_subWindow.dx, m_subWindow.dy);
    // magenta (0xFF00FF) marks a transparent color
    if (m_fillColor != 0xFF00FF)
    {
      g.setColor(m_fillColor);
      g.fillRect(m_subWindow.x, m_subWindow.y, m_subWindow.dx, m_subWindow.dy);
    }

    int yalign = 0;
    if (m_vAlignCenter)
      yalign = ((m_viewableLines - m_text.length)/2)*(m_font.getHeight() + 2);

    // The x start is the window's left edge plus a 2 px margin plus the offset from setAlign; y
    // moves up by the scroll offset so scrolled-past lines fall above the clip.
    draw(g, m_subWindow.x + 2 + m_alignOff, yalign + (m_subWindow.y - scrollPosition), m_align);

    if ((m_borderColor != 0xFF00FF) && (m_subWindow.dy < dy))
    {
      g.setColor(m_borderColor);
      g.drawRect(m_subWindow.x + m_subWindow.dx - SCROLLBAR_WIDTH - 1, m_subWindow.y, SCROLLBAR_WIDTH, m_subWindow.dy - 1);
      // Thumb size and position scale by window height over text height; a 100 px window over 400
      // px of text gives a 25 px thumb, and scrollPosition 150 puts it 150 * 100 / 400 = 37 px
      // below the top.
      int scrollelt_height = (m_subWindow.dy * m_subWindow.dy) / dy;
      int scrollelt_y = scrollPosition * m_subWindow.dy / dy + m_subWindow.y;
      g.fillRect(m_subWindow.x + m_subWindow.dx - SCROLLBAR_WIDTH - 1, scrollelt_y, SCROLLBAR_WIDTH, scrollelt_height);
    }

    // restore the surface
    g.setColor(old_color);
    g.setClip(old_clip_x, old_clip_y, old_clip_w, old_clip_h);
  }

  public void HandleAction(int key)
  {
    if (m_subWindow == null)
    {
      return;
    }
    // up and 2 scroll up
    if ((key == DashEngine.KEY_UP) || (key == DashEngine.KEY_2))
    {
      scrollPosition -= scroll_jump;
      if (scrollPosition < 0)
        scrollPosition = 0;
    }
    // down and 8 scroll down
    if ((key == DashEngine.KEY_DOWN) || (key == DashEngine.KEY_8))
    {
      scrollPosition += scroll_jump;
      // The upper limit is the last full page; when the text is shorter than the window this limit
      // is negative, so the following check puts it back to 0.
      if (scrollPosition >= dy - m_subWindow.dy)
        scrollPosition = dy - m_subWindow.dy;
      if (scrollPosition < 0)
        scrollPosition = 0;
    }
  }

  // append to the end of the existing text, but don't redo the complete paragraph
  public void addText(String text)
  {
    // Only the new text is wrapped and its lines appended, so existing lines keep their breaks; dy
    // is then recomputed from the total line count.
    String [] tmp = m_font.wrap(text, dx);
    if (m_text == null)
    {
        m_origtext = text;
        m_text = tmp;
    }
    else
    {
      // Joined with a newline so setWidth can later rewrap all text added so far.
      m_origtext += "\n" + text;
      String [] dest = new String[m_text.length + tmp.length];
      int j = 0;
      for (j = 0; j < m_text.length; j++)
        dest[j] = m_text[j];
      for (int i = 0; i < tmp.length; i++, j++)
        dest[j] = tmp[i];
      m_text = dest;
    }
    dy = m_text.length * (m_font.getHeight() + 2);
  }

  public void clearText()
  {
    m_allLinesRead = false;
    scrollPosition = 0;
    if (m_text != null)
    {
      m_text = null;
    }
  }

  public void draw(Graphics g, int aboutX, int aboutY, int alignment)
  {
    if (m_text == null)
    {
      System.out.println("drawing a scrollable text without any text, bailing.");
      return;
    }
    // get the current surface so it can be restored afterwards
    int old_clip_x = g.getClipX();
    int old_clip_y = g.getClipY();
    int old_clip_w = g.getClipWidth();
    int old_clip_h = g.getClipHeight();

    int left_edge = aboutX;
    // left_edge and top_edge give the top-left corner of the dx by dy box that the anchor point
    // and alignment describe, used only to narrow the clip.
    if (((Graphics.HCENTER | Graphics.RIGHT) & alignment) != 0)
    {
      if ((alignment & Graphics.HCENTER) != 0)
        left_edge -= (dx / 2);
      else if ((alignment & Graphics.RIGHT) != 0)
        left_edge -= dx;
    }
    int top_edge;
    if ((alignment & Graphics.VCENTER) != 0)
      top_edge = aboutY - (dy / 2);
    else if ((alignment & Graphics.BOTTOM) != 0)
      top_edge = aboutY - dy;
    else
      top_edge = aboutY;

    g.clipRect(left_edge, top_edge, dx, dy);

    int start, finish, x, y;
    int lineheight = m_font.getHeight() + 2;
    if (!m_bMultiLineText)
    {
      // First and last line come from the current clip; for example clip y 50, aboutY 20 and 14 px
      // lines give start 2, and the extra 1 in finish covers a line cut at the bottom.
      start = (old_clip_y - aboutY) / lineheight;
      finish = start + (old_clip_h / lineheight) + 1;
      y = aboutY - m_scrollCursor;
      x = aboutX;
      if (start < 0)
        start = 0;
    }
    else
    {
      // this must be a multi line text. if asked to draw, then draw just the visible portion of the text
      x = aboutX;
      y = aboutY;
      // Since Draw passes aboutY as window top minus scrollPosition (plus any centering), this
      // yields the first line under the window top; finish adds one past the viewable lines for a
      // partly visible last line.
      start = (m_subWindow.y - aboutY) / lineheight;
      if (start < 0)
        start = 0;
      int finish_tmp = (m_subWindow.dy / lineheight);
      finish = 1 + start + ((finish_tmp > m_viewableLines) ? m_viewableLines : finish_tmp);
    }

    // Keeps both modes from indexing past the last wrapped line.
    if (finish > m_text.length)
      finish = m_text.length;
    for (int j = start; j < finish; j++)
      m_font.drawString(g, m_text[j], x, y + lineheight * j, alignment);

    // Restores the clip saved on entry, undoing the clipRect above.
    g.setClip(old_clip_x, old_clip_y, old_clip_w, old_clip_h);
  }

  // <scrollPosition> is the scroll offset in pixels from the top of the text
  public int getCurrentLine()
  {
    return scrollPosition;
  }

  public DashFont getFont()
  {
    return m_font;
  }

  int getHeight()
  {
    return dy;
  }

  public int getNumViewableLines()
  {
    return m_viewableLines;
  }

  public AEERect getTextArea()
  {
    return new AEERect(0, 0, dx, dy);
  }

  public boolean isTextSet()
  {
    return (m_text != null);
  }

  public void resetScrollbar()
  {
    scrollPosition = 0;
  }

  // horizontal centering also centers the text vertically in Draw
  public void setAlign(int otherAlign)
  {
    m_vAlignCenter = false;
    // LEFT is tested first, so a value with both LEFT and another horizontal flag is treated as
    // left-aligned.
    if ((otherAlign & Graphics.LEFT) != 0)
      m_alignOff = 0;
    else if ((otherAlign & Graphics.RIGHT) != 0)
      m_alignOff = m_subWindow.dx - SCROLLBAR_WIDTH - 2 - 2;
    else if ((otherAlign & Graphics.HCENTER) != 0)
    {
      m_vAlignCenter = true;
      // The anchor sits near the middle of the window, slightly left to allow for the scrollbar.
      m_alignOff = (m_subWindow.dx / 2) - 3 - 2;
    }
    m_align = otherAlign;
  }

  // the value is a pixel offset from the top, not a line index
  public void setCurrentLine(int textLine)
  {
    scrollPosition = textLine;
    if (scrollPosition < 0)
      scrollPosition = 0;
    // Same range as scrolling with the down key: 0 up to text height minus window height.
    if (scrollPosition >= dy - m_subWindow.dy)
      scrollPosition = dy - m_subWindow.dy;
  }

  /**
   * @param drawCellOutline the drawCellOutline to set
   */
  public void setDrawCellOutline(boolean drawCellOutline) {
      m_drawCellOutline = drawCellOutline;
  }

  public void setMultiLineText()
  {
    m_bMultiLineText = true;
  }

  public void setPos(int x, int y)
  {
    m_subWindow.x = x;
    m_subWindow.y = y;
  }

  public void setText(String text)
  {
    if (m_text != null)
      clearText();

    m_origtext = text;
    m_text = m_font.wrap(text, dx);
    dy = m_text.length * (m_font.getHeight() + 2);
    // Marks all lines read when scrollPosition plus the number of viewable lines reaches the
    // wrapped line count.
    if (scrollPosition + m_viewableLines >= m_text.length)
      m_allLinesRead = true;
    else
      m_allLinesRead = false;
  }

  public void setWidth(int width)
  {
    if(dx != width)
    {
      dx = width;
      // Rewraps the full stored text at the new width, which also resets the scroll offset through
      // clearText.
      setText(m_origtext);
    }
  }

  // only the horizontal offset is applied
  public void shift(int x, int y)
  {
    m_subWindow.x += x;
  }
}
