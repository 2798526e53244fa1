/*
 * Draws a framed panel around a stored inner rectangle: image corners and tiled border strips sit
 * just outside the rectangle, and its inside is filled with either an image or a solid color. The
 * corner, horizontal and vertical images are chosen by frame number, and each edge is drawn under
 * its own clip so that tiles stop exactly at the edge. The caller's clip is saved first and
 * restored at the end of Draw. Position and size can be changed later, and take effect on the next
 * Draw.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

class DashBorderedRect
{
/**
 * bgimage_or_color is read as an image resource id when useBgImage is true and as a color
 * otherwise.
 */
public DashBorderedRect(AEERect r, int cornerImgResId, int horizBorderImgResId, int vertBorderImgResId, boolean useBgImage, int bgimage_or_color)
    { 
      m_corners = DashResourceProvider.getImage(cornerImgResId);
      m_horiz = DashResourceProvider.getImage(horizBorderImgResId);
      m_vert = DashResourceProvider.getImage(vertBorderImgResId);
      m_area = new AEERect(r);
      if(useBgImage)
      {
         m_bg = DashResourceProvider.getImage(bgimage_or_color);
      }
      else
      {
         m_bg = null;
         m_bgColor = bgimage_or_color;
      }

      }

public void Draw(Graphics g, boolean animFlag)
{
    // Saved so the bottom corners and the final reset can undo the clips set for each edge.
    AEERect originalClip = new AEERect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    
    // draw the corners
    m_corners.draw(g, m_area.x, m_area.y, 0, Graphics.RIGHT | Graphics.BOTTOM);
    // animFlag only changes the top-right corner, swapping frame 1 for frame 4.
    if (animFlag)
      m_corners.draw(g, m_area.x+m_area.dx, m_area.y, 4, Graphics.LEFT | Graphics.BOTTOM);
    else
      m_corners.draw(g, m_area.x+m_area.dx, m_area.y, 1, Graphics.LEFT | Graphics.BOTTOM);

    // draw the border
    // top
    g.setClip(m_area.x, m_area.y - m_horiz.getHeight(), 
          m_area.dx, m_horiz.getHeight());
    
    // Tiles repeat from the left edge, and the clip cuts off the last one. Example: dx 50 with 16
    // px tiles draws at 0, 16, 32 and 48, and only 2 px of the last tile show.
    for(int xx = 0; xx < m_area.dx; xx+= m_horiz.getWidth())
       m_horiz.draw(g, xx + m_area.x, m_area.y - m_horiz.getHeight(), 0, Graphics.LEFT | Graphics.TOP);

    // bottom
    g.setClip(m_area.x, m_area.y + m_area.dy, 
          m_area.dx, m_horiz.getHeight());

    for(int xx = 0; xx < m_area.dx; xx+= m_horiz.getWidth())
       m_horiz.draw(g, xx + m_area.x, m_area.y + m_area.dy, 1, Graphics.LEFT | Graphics.TOP);

    // left
    g.setClip(m_area.x - m_vert.getWidth(), m_area.y, 
          m_vert.getWidth(), m_area.dy);

    for(int yy = 0; yy < m_area.dy; yy+= m_vert.getHeight())
       m_vert.draw(g, m_area.x - m_vert.getWidth(), yy + m_area.y, 0, Graphics.LEFT | Graphics.TOP);
    
    // right
    g.setClip(m_area.x + m_area.dx, m_area.y, 
          m_vert.getWidth(), m_area.dy);

    for(int yy = 0; yy < m_area.dy; yy+= m_vert.getHeight())
       m_vert.draw(g, m_area.x + m_area.dx, yy + m_area.y, 1, Graphics.LEFT | Graphics.TOP);

    
    // bottom corners, outside every edge's clip
    g.setClip(originalClip.x, originalClip.y, originalClip.dx, originalClip.dy);
    m_corners.draw(g, m_area.x, m_area.y + m_area.dy, 2, Graphics.TOP | Graphics.RIGHT);
    m_corners.draw(g, m_area.x + m_area.dx, m_area.y + m_area.dy, 3, Graphics.TOP | Graphics.LEFT);

    // fill the center
    g.setClip(m_area.x, m_area.y, 
          m_area.dx, m_area.dy);

    // The background image is drawn once at the top-left and clipped to the area; it is not tiled.
    if(m_bg != null)
       m_bg.draw(g, m_area.x, m_area.y, 0, Graphics.LEFT | Graphics.TOP);
    else
    {
       g.setColor(m_bgColor);
       g.fillRect(m_area.x, m_area.y, m_area.dx, m_area.dy);
    }
    g.setClip(originalClip.x, originalClip.y, originalClip.dx, originalClip.dy);
}

public void shift(int dx, int dy)
{
    m_area.x += dx;
    m_area.y += dy;
}

public void setPos(int x, int y)
{
    m_area.x = x;
    m_area.y = y;
}

public void setSize(int w, int h)
{
    m_area.dx = w;
    m_area.dy = h;
}

public AEERect getArea()
{
    // Returns the internal rectangle, so changes made through it move or resize the drawn panel.
    return m_area;
}

public void setColor(int color)
{
    // Has no visible effect while a background image is set, because Draw then skips the fill.
    m_bgColor = color;
}
    
    private DashImage m_corners;
    private DashImage m_horiz;
    private DashImage m_vert;
    private DashImage m_bg;
    private int m_bgColor; // only use if not using a bg image
    private AEERect m_area;
}
