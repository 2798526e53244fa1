/*
 * Pause menu state listing resume, help, options and quit in a DashMenu built by init. KeyPressed
 * passes select to the menu and maps the returned id to closing this state or requesting another
 * one, while navigation keys play a sound and move the selection. Render checks the horizontal
 * screen center each frame and shifts the menu by any change before drawing. On a size change it
 * asks the handler for a fresh pause menu and carries the selected item over to it.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

class ss_PauseMenu implements AppState, SPDefines
{
	protected DashMenu   m_options;
    protected DashBorderedRect m_border;
    /**
     * Screen center x used for the current layout; checkCenter compares against it to work out the
     * shift.
     */
    private   int m_iCenterX;
    public static final int EMO_RESUME = 0;
    public static final int EMO_HELP = 1;
    public static final int EMO_OPTIONS = 2;
    public static final int EMO_QUIT = 3;
    public static final int EMO_QQ_SADPANDA = 4;
    
    protected AppStateHandler m_handler;
	protected boolean m_isDead;
    
/**
 * Called on the replacement instance from sizeChanged, so it needs m_options already built by
 * init.
 */
private void restore(int selOption) {
	m_options.setSelectedItem(selOption);
}
	
public ss_PauseMenu( AppStateHandler handler, boolean dead)
{
	m_iCenterX          = 0;
	// On a new object the field is still null, so the handler is taken here; init repeats the same
	// check.
	if (m_handler == null)
		m_handler = handler;

	m_isDead = dead;
	init(handler);
	
}

public boolean KeyPressed( int key )
{	
	boolean ret = true;
    int opt = EMO_RESUME;
     
    // Select and 5 pick the highlighted option; an id with no case returns false. Clear leaves the
    // menu just as RESUME does.
    switch (key)
    {
    case DashEngine.KEY_SELECT:
    case DashEngine.KEY_5:
    	{
    
		// The menu returns the id that addItem gave the highlighted entry.
		opt = m_options.HandleAction( key );
				
		switch (opt)
		{
		case EMO_RESUME:
			m_handler.RequestDestroy();
		break;
		case EMO_OPTIONS:
			m_handler.RequestStateChange( "gs_Options" );
		break;
		case EMO_HELP:
			m_handler.RequestStateChange( "gs_Help" );
		break;
		case EMO_QUIT:
			m_handler.RequestStateChange( "gs_QuitConfirm" );
		break;
		default:
			ret = false;
		break;
		}
    	}
		break;
    	
    case DashEngine.KEY_CLR:
    	{
        m_handler.RequestDestroy();
    	}
	break;
    
	case DashEngine.KEY_UP:
	case DashEngine.KEY_DOWN:
	case DashEngine.KEY_2:
	case DashEngine.KEY_8:
		// No break: navigation keys also run default, so they both sound and move the selection,
		// and they return false.
		DashResourceProvider.playSound(0x00a9, 1, true );
	default:
       	m_options.HandleAction( key );
       	ret = false;

	break;
    }
    
	return ret;
	
}

public boolean KeyReleased( int key )
{
	return false;
}

public void init(AppStateHandler handler)
{
	initCenter();

	if (m_handler == null)
		m_handler = handler;
	
	int nextY;
	
	nextY = 10;  // gap above the menu

	// Keeps at least 50 pixels below the gap; for example, a height of 40 gives nextY -10, which
	// moves the menu up and lengthens it.
	if ((DashResourceProvider.getScreenHeight() - nextY) < (5 * 10))
	{
		nextY = DashResourceProvider.getScreenHeight() - 50;
	}

	
	// Starts from the screen area, moved down by the gap and shortened by the same amount so the
	// bottom edge stays put.
	AEERect top   =  new AEERect( DashResourceProvider.getScreenArea() );
	top.y += nextY;
	top.dy -= nextY;

	// smaller font on narrow screens
	int fontsize;
	// Screens narrower than 177 pixels use font 1, wider ones font 0.
	if (DashResourceProvider.getScreenWidth() < 177)
		fontsize = 1;
	else
		fontsize = 0;
	
	m_options = new DashMenu( top, 0x00888888, 0x00FF00FF, DashResourceProvider.getFont( fontsize ));
	m_options.addItem( "RESUME", EMO_RESUME );
	m_options.addItem( "HELP", EMO_HELP );
	m_options.addItem( "OPTIONS", EMO_OPTIONS );
	m_options.addItem( "QUIT", EMO_QUIT );
    
	DashResourceProvider.setRightSoftKey("BACK");
	
}
    
public void Resume()
{
}

public void Pause()
{
}

public void Destroy()
{
}

public void Update()
{
}
public void checkCenter()
{
    // Example: offset 20 and width 160 give center 100; if the stored center was 80, the menu and
    // border shift right by 20.
    int center = DashResourceProvider.getScreenOffsetX() + 
                (DashResourceProvider.getScreenWidth() / 2);
    if (center != m_iCenterX)
    {
        int offset = center - m_iCenterX;
        m_iCenterX = center;
        recenter(offset);
    }
}

public void initCenter()
{
    m_iCenterX = DashResourceProvider.getScreenOffsetX() + 
                (DashResourceProvider.getScreenWidth() / 2);
}

public void recenter(int offset)
{
    // The null checks let recenter run before the menu or a border exists.
    if ( m_options != null)  m_options.shift( offset, 0 );
    if ( m_border != null)   m_border.shift( offset, 0 );
}

public void Render( Graphics g )
{
	checkCenter();
	
	// blank the background
	g.setColor(0);
	g.fillRect(DashResourceProvider.getScreenOffsetX(), DashResourceProvider.getScreenOffsetY(), DashResourceProvider.getScreenWidth(), DashResourceProvider.getScreenHeight() );

	m_options.draw( g, Graphics.HCENTER | Graphics.TOP );

}



public void sizeChanged(int w, int h)
{
	// Find out which item we had selected, and then create a new menu
	// that keeps the same selection.
	int sel = m_options.getSelectedItem();
	
	// The cast relies on the handler returning the newly built pause menu, whose layout fits the
	// new size; restore then puts back the old selection.
	ss_PauseMenu replacement = (ss_PauseMenu)m_handler.RequestStateChange("ss_PauseMenu");
	replacement.restore(sel);
}

}
