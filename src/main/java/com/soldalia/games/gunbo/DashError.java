/*
 * Screen state that shows the accumulated error text in a scrollable view and closes on select,
 * clear or 9. The text and its two cached renderings, the wrapped lines and the scrollable view,
 * are static and shared, and setError and appendError drop both caches so they are rebuilt on the
 * next use. The scrollable view needs the font from a Graphics, so it is only built once Render
 * has stored one; until then up and down do nothing. drawError paints the same text on its own
 * without going through the state. A horizontal center is tracked so that screen resizes are
 * passed to recenter.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

public class DashError implements AppState
    {

    private AppStateHandler m_ash;
    private Graphics m_graphics = null;
    /**
     * Holds "ok\n" until the first setError or appendError.
     */
    static private String error = "ok\n";
    static private String[] errorMsg = null;
    private int m_iCenterX = 0;
    static private DashScrollableText m_dst = null;

    /**
     * Does nothing until a Graphics has been stored by Render, and after that it rebuilds the view
     * only when a text change has cleared it.
     */
    private void init_dst()
      {
      if (m_dst == null)
        {
        if (m_graphics != null)
          {
          m_dst = new DashScrollableText(DashResourceProvider.getScreenArea(), 
                                         0xffffff, 0, new DashFont(m_graphics.getFont()));
          m_dst.addText(error);
          }
          else
            System.out.println("init_dst waiting for graphics context...");
        }
      }


    static public void appendError(String sError)
        {

        System.out.println(sError);

        if(sError == null)
          {
          sError = "";
          }

        // Appends without adding a separator, so callers must include their own line breaks.
        error += sError;
        errorMsg = null;
        m_dst = null;

        }

    static public void setError(String sError)
        {

        if(sError == null)
          {
          sError = "";
          }
        error = sError;
        errorMsg = null;
        m_dst = null;
        
        }

    static public String getError()
        {
        return error;
        }

    static public void clearText()
        {
        // Passing null makes setError store an empty string.
        setError(null);
        }

    static public void drawError(Graphics g, int w)
        {

        DashFont df = new DashFont(g.getFont());

        int h = df.getHeight();

        // The wrapped lines are reused until the text changes, whatever width or font later calls
        // pass.
        if(errorMsg == null)
            {
            errorMsg = WordWrap.WrapString(w, error, df);
            }

        g.setColor(0x000000);
        // The black band is only as tall as the wrapped lines, one font height each, and w wide.
        g.fillRect(0, 0, w, h * errorMsg.length + 0);

        g.setColor(0xff6600);
        for(int i = 0, ww = 0; i < errorMsg.length; ++i, ++ww)
            {
            df.drawString(g, errorMsg[i], 0, h * ww + 0, Graphics.LEFT | Graphics.TOP);
            }
        }

    /* override destroy */
    @Override
    public  void Destroy()
        {
        }
    /* override KeyPress */
    @Override
    public  boolean KeyPressed(int keycode)
        {
        // Runs on every key, so scrolling starts working after the first Render has provided a
        // Graphics.
        init_dst();

        if (m_dst != null)
          {
          switch(keycode)
                {
                case DashEngine.KEY_UP:
                case DashEngine.KEY_2:
                  m_dst.HandleAction(DashEngine.KEY_UP);
                  break;
                case DashEngine.KEY_DOWN:
                case DashEngine.KEY_8:
                  m_dst.HandleAction(DashEngine.KEY_DOWN);
                  break;
                default:
                  break;
                }
          }

        if(keycode == DashEngine.KEY_SELECT ||
           keycode == DashEngine.KEY_CLR ||
           keycode == DashEngine.KEY_9)
            {
            m_ash.RequestDestroy();
            }
        
        // Every key is reported as consumed, including the ones that are ignored.
        return true;
        }
    /* override KeyReleased */
    @Override
    public  boolean KeyReleased(int keycode)
        {
        return true;
        }

    /* override Render */
    @Override
    public void Render(Graphics g)
        {
        checkCenter();
        m_graphics = g;
        // m_graphics is set just before this call, so the view exists by the next line as long as
        // it can be built from the screen area and font.
        init_dst();
        m_dst.Draw(g);
        }


    /* override pause */
    @Override
    public  void Pause()
        {

    }
    /* override resume */
    @Override
    public  void Resume()
        {

    }
    /* override init */
    @Override
    public  void init(AppStateHandler ash)
        {
        initCenter();
        m_ash = ash;

        }
    /* sizeChanged */
    @Override
    public  void sizeChanged(int width, int height) { }

    public  void checkCenter() /* check if the screen has been resized and do something about it */
        {
        // The center is the screen's left offset plus half its width. Example: offset 0 and width
        // 240 give 120; if the width becomes 320 the center is 160 and recenter receives 40.
        int iNewCenterX = DashResourceProvider.getScreenOffsetX() + (DashResourceProvider.getScreenWidth() / 2);
        if(iNewCenterX != m_iCenterX)
            {
            int delta = iNewCenterX - m_iCenterX;
            m_iCenterX = iNewCenterX;
            recenter(delta);
            }


        }

    /**
     * Hook for subclasses; here the delta is ignored.
     */
    public  void recenter(int delta) { /* override this to do something */ }


    @Override
    public  void Update()
        {
        }
    /**
     * Sets the baseline that checkCenter compares against, so the first Render passes no delta
     * unless the screen changed after init.
     */
    public void initCenter() /* can be overridden */
        {
        m_iCenterX =DashResourceProvider.getScreenOffsetX() + (DashResourceProvider.getScreenWidth() / 2);
        }

    }
