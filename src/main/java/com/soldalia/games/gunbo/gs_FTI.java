/*
 * Startup state that prepares persistent storage before the game proper. It reserves the store,
 * then loads the saved game and the preferences into the shared Switcher, or writes the Switcher's
 * current ones when no file exists yet. If either step fails, it builds a scrollable error
 * message. Otherwise the first Update requests the intro state at once. While the message is
 * shown, Render draws it on a black fill, and KeyPressed scrolls it, continues to the intro or
 * asks the handler to quit.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

class gs_FTI
implements
	AppState,
	Game_Defines,
	SPDefines
{
	/**
	 * Handler cast to Switcher; it owns the saved game and prefs that initStoreData reads, writes
	 * or replaces.
	 */
	protected Switcher m_handler;
	/**
	 * Non-null only when storage setup failed; it decides whether Update leaves at once and
	 * whether Render draws a message.
	 */
	protected DashScrollableText m_text;

	public gs_FTI( AppStateHandler handler )
	{
		m_handler       = (Switcher) handler;
		m_text          = null;
		AEERect screen  = DashResourceProvider.getScreenArea();

		// The || short-circuits, so initStoreData runs only after DashStorage.init succeeds, and
		// either failing shows the error text.
		if (!DashStorage.init(5000) || !initStoreData())
			{
				String msg = "" + "ERROR: COULD NOT ALLOCATE " + 5 + "K " + "BYTES TO SAVE SETTINGS. " +
				             "PLEASE FREE UP MORE MEMORY.\n\nPRESS OK TO CONTINUE WITHOUT SAVING.";
				
				m_text        = new DashScrollableText( screen, 0x0000FFFF, 0x00FF0000,
										 DashResourceProvider.getFont( 1 ));
				
				m_text.setText( msg );
			}		 
	}

	public boolean KeyPressed( int key )
	{
		boolean ret = true;
		if (m_text != null)
			{
				if ((key == DashEngine.KEY_UP) || (key == DashEngine.KEY_DOWN) ||
						(key == DashEngine.KEY_2) || (key == DashEngine.KEY_8))
					{
						// Only these four keys scroll the message; they still fall through to the
						// switch below.
						m_text.HandleAction( key );
					}
			}
		// Runs whether or not an error is shown. Select and 5 continue to the intro, and clear
		// quits.
		switch (key)
			{
			case DashEngine.KEY_SELECT:
			case DashEngine.KEY_5:
				{	
					// boot to intro
					m_handler.RequestStateChange( "gs_Intro" );
				}
			break;
			case DashEngine.KEY_CLR:
				m_handler.RequestDestroy();
			break;
			
			default:
			// Any other key is reported as unhandled.
			return (ret = false);
			}
   
		return (ret);
	                
	}
	public boolean KeyReleased( int key )
	{
		return false;
	}
	public void init(AppStateHandler inst)
	{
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
		// no error to show, go straight to the intro
		if (m_text == null)
		    m_handler.RequestStateChange( "gs_Intro" );
 
}
	public void Render( Graphics g )
	{
		// blank the background
		g.setColor(0);
		// Fills from the horizontal offset but from y 0, covering the full screen width and
		// height.
		g.fillRect(DashResourceProvider.getScreenOffsetX(), 0, DashResourceProvider.getScreenWidth(), DashResourceProvider.getScreenHeight() );
		if (m_text != null)
			{
				m_text.Draw(g);
			}
	}

	/**
	 * Slot 0 holds the saved game and slot 1 the prefs. For each slot, an existing file is
	 * unserialized into a fresh object that then replaces the handler's one, and a missing file is
	 * created from the handler's current object. Any exception returns false at once, so a failed
	 * savegame step skips the prefs entirely.
	 */
	protected boolean initStoreData()
	{
		// load savegame from file (or create one if it doesn't exist)
		
			if (DashStorage.checkFile( 0 ))
			{
				SaveGame submit_game = new SaveGame();
				
				try
				{
					// Parsed into a separate object, so the handler's savegame stays as it was if
					// unserialize throws.
					submit_game.unserialize(DashStorage.loadData(0));
				}
				catch (Exception e)
				{              			
					System.out.println( "error loading savegame " + e );
					return ( false );
				}
				
				m_handler.m_savedGame = submit_game;
				
			}
			else
			{
				try
				{
					DashStorage.storeData(0, m_handler.m_savedGame.serialize());
				}
				catch (Exception e)
				{
					System.out.println( "Couldn't store savegame" );
					return ( false );
				}
			}
				
		// load saveprefs from file (or create one if it doesn't exist)
		
		if (DashStorage.checkFile( 1 ))
		{
			SavePrefs submit_prefs = new SavePrefs();
			
			try
			{
				submit_prefs.unserialize(DashStorage.loadData(1));
			}
			catch (Exception e)
			{
				System.out.println( "error loading saveprefs" );
				return ( false );
			}
			
			m_handler.m_savedPrefs = submit_prefs;
			// Loaded prefs take effect immediately: the sound setting and the keyboard subtype are
			// pushed out here.
			DashResourceProvider.setSound(m_handler.m_savedPrefs.prefSoundOn);
			Contra4redux.me.m_iKeyboardSubType = m_handler.m_savedPrefs.kbdtype; 			
		}
		else
		{
			try
			{
				DashStorage.storeData(1, m_handler.m_savedPrefs.serialize());
			}
			catch (Exception e)
			{
				System.out.println( "Couldn't store saveprefs" );
				return ( false );
			}
		}      
		// return success to main...
		return ( true );
	}

	public void sizeChanged(int w, int h)
	{
		// nothing to do
	}

}
