/*
 * Top-level state switcher: it owns the current AppState and forwards input, update, render, pause
 * and resume to it, drawing a black screen while there is none. RequestStateChange destroys the
 * current state before building the next one from a string id, either a gs_SideScrolling level or
 * a gs_MultiState screen. It also holds the save data and flags that the states read back through
 * getAsset. init must run first, since it stores the handler that RequestDestroy forwards to and
 * creates the first state.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

public class Switcher implements AppState, AppStateHandler, SPDefines 
{
	AppStateHandler		m_handler;
	public boolean	interrupt = false;
	AppState            m_gameState;
	/**
	 * m_sound, m_se and m_loop are filled by Pause from the sound playing at that moment and used
	 * by Resume to restart it; m_sound and m_loop are only refreshed when that sound was not a
	 * sound effect.
	 */
	protected int 		m_sound = -1;
	protected boolean	m_se = false;
	protected int 		m_loop = -1;
	protected boolean   restartSound = false;
	/**
	 * Volatile so that Pause, polling it from another thread, sees the write made after the level
	 * constructor returns.
	 */
	private volatile boolean loadingLevel = false;
	
	//Something to hold the savegame, etc
	public SavePrefs	m_savedPrefs;
	public SaveGame		m_savedGame;
	public AvatarPlayer 	gameAvatar;
	
	public boolean		m_justWarped;
	public int     	        prevBGM;
	public boolean      	m_fromMM;
	
	public byte		tmpMode;
	
	/**
	 * Starts with no state until init runs, with sound on, progression zero, and all ten
	 * high-score slots given the same initials and a zero score.
	 */
	public Switcher ()
	{
		m_gameState = null;
		m_savedPrefs = new SavePrefs();
		m_savedGame = new SaveGame();
                
		m_savedPrefs.prefSoundOn = 1;			//default to on
		m_savedPrefs.progression = 0;
		
		for(int i = 0; i < 10; i++)
		{
			m_savedPrefs.highScores[i].initials = "KDE";
			m_savedPrefs.highScores[i].score = 0;				
		}
		
		m_justWarped = false;
		prevBGM = -1;
		m_fromMM = true;
		tmpMode = 0;
	}
	
	public void Destroy() 
	{
		
	}
	
	public boolean KeyPressed(int keys) 
	{
		if (m_gameState != null)
			m_gameState.KeyPressed(keys);
		
		return true;
	}
	
	public boolean KeyReleased(int keys) 
	{
		if (m_gameState != null)
			m_gameState.KeyReleased(keys);			
		
		return true;
	}	
	
	/**
	 * Records the current music before stopping all sound, so that Resume can replay it.
	 */
	public void Pause() 
	{
		m_se = DashResourceProvider.getSoundIsSoundEffect();
		if(!m_se)
		{
			m_sound = DashResourceProvider.getCurrentSound();
			m_loop  = DashResourceProvider.getLoopCount();
		}
		DashResourceProvider.stopSound(true);
		
		if(m_gameState != null)
			m_gameState.Pause();
		else if(loadingLevel)
		{
		    // The level is still being built and m_gameState is null. The loop relies on the
		    // loading call running on another thread to clear loadingLevel. It polls every 50 ms,
		    // then pauses the new level, if the load succeeded, and marks the level music for
		    // restart.
		    restartSound = true;
		    // Wait for the level to finish loading before pausing it
		    while(loadingLevel)
		    {
			try
			{
			    Thread.sleep(50);
			}
			catch(Exception ex)
			{	
			}  
		    }
		    if(m_gameState != null)
			m_gameState.Pause();
		}
	}
	
	public void Render(Graphics g) 
	{
		if(m_gameState != null)
			m_gameState.Render(g);
		else
		{
			int w = DashResourceProvider.getScreenWidth();
			int h = DashResourceProvider.getScreenHeight();
			
			g.setColor(0x00000000);
			g.fillRect(DashResourceProvider.getScreenOffsetX(), 0, w, h);			
		}
	}
	
	/**
	 * Destroys the current state, if any, and then passes the request on to the handler, so
	 * m_handler must already have been set by init.
	 */
	public void RequestDestroy() 
	{
		DashResourceProvider.resumeTimer(1);
		
		if(m_gameState != null)
		{
			m_gameState.Destroy();
			m_gameState = null;
		}
		m_handler.RequestDestroy();
	}
	
	public AppState RequestStateChange(String handler_id) 
	{
	return RequestStateChange(handler_id, -1);
	}
	
	/**
	 * A param other than -1 picks a gs_MultiState screen by that number and takes precedence over
	 * every id except "level". An id that matches no branch leaves m_gameState null, which Render
	 * shows as a black screen.
	 */
	public AppState RequestStateChange(String handler_id, int param) 
	{
		// a level music restart that Pause asked for belongs to the state being left
		restartSound = false;
		if(m_gameState != null)
		{
			m_gameState.Destroy();
			m_gameState = null;
		}
		
		try 
		{	
		     // For a level, the soft keys are turned off and a repaint is flushed before memory is
		     // freed and the level is built.
		     if(handler_id == "level")
                     {
                         DashEngine.m_softKeysEnabled = false;
                         DashEngine.me.repaint();
                         DashEngine.me.serviceRepaints();
                         DashResourceProvider.cleanupMemory();
                         int attemps = 0;
                         boolean loaded = false;
                         // Up to three attempts are made. Between failed attempts cleanupMemory
                         // runs three times, and after the third failure RequestDestroy shuts the
                         // app down, leaving m_gameState null.
                         while(!loaded && attemps < 3)
                         {
                               attemps++;
                               try
                               {
                                   loadingLevel = true;
                                   m_gameState = new gs_SideScrolling(this, m_savedGame.warpLevel, m_savedGame.warpPortal);
                                   loadingLevel = false;
                                   loaded = true;
                               }   
                               catch(Throwable t)
                               {
                                   t.printStackTrace();
                                   if(attemps == 3)
                                       RequestDestroy();
                                   else
                                   {
                                       for(int i = 0; i < 3; i++)
                                           DashResourceProvider.cleanupMemory();
                                   }    
                               }
                         }            
                         // Clears the flag even when every attempt threw, because the assignment
                         // after the constructor is skipped on a throw.
                         loadingLevel = false;
                     }
		     else if(param != -1)
			 m_gameState = new gs_MultiState(this, param, 0);
		     else if(handler_id == "gs_Intro")
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_INTRO, 0);
		     else if(handler_id == "gs_NewGame")
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_NEWGAME, 0);
		     else if(handler_id == "gs_LevelSelect")
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_LEVELSELECT, 0);
		     else if(handler_id == "gs_InputName")
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_INPUTNAME, 0);
		     else if(handler_id == "gs_SelectCharacter")
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_SELECTCHAR, 0);
		     else if(handler_id == "gs_Menu")		
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_MENU, 0);
		     else if(handler_id == "gs_Help")
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_HELP, 0);
		     else if(handler_id == "gs_About")
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_ABOUT, 0);
	    	     else if(handler_id == "gs_Credits")
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_CREDITS, 0);
		     else if(handler_id == "gs_Options")
		     {
                         m_fromMM = true;
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_OPTIONS, 0);
                     }
		     else if(handler_id == "gs_Death")
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_DEATH, 0);
		     else if(handler_id == "gs_Prologue")
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_PROLOGUE, 0);
		     else if(handler_id == "gs_Sound")
		         m_gameState = new gs_MultiState(this, gs_MultiState.GS_SOUND, 0);
		     else if(handler_id == "gs_Epilogue")		
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_EPILOGUE, 0);
		     else if(handler_id == "gs_Splash")		
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_SPLASH, 0);
		     else if(handler_id == "gs_Highscores")		
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_HIGHSCORES, 0);
		     else if(handler_id == "gs_QuitConfirm")
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_QUIT, 0);
		     else if(handler_id == "gs_ControlType")
		     {
                         m_fromMM = true;
                         m_gameState = new gs_MultiState(this, gs_MultiState.GS_CONTROLTYPE, 0);
                     }
		     
		} 
		catch (Throwable err)
		{
			// A failure while building any non-level state also shuts the app down.
			err.printStackTrace();
			RequestDestroy();			
		}	
		
		// Returns the newly built state, or null if none was built.
		return m_gameState;
	}
	
	public void Resume() 
	{
		// Only a looping track (m_loop == -1) is restarted; a track with a finite loop count stays
		// stopped after the pause.
		if(!m_se)
		{
			if(m_loop == -1)
				DashResourceProvider.playSound(m_sound, m_loop, m_se);
		}
		// Set only by Pause while a level was loading, so m_gameState is a gs_SideScrolling. If
		// sound is off, the flag stays set and the next Resume tries again, until the state
		// changes.
		if(restartSound)
	        {
	    	    if(DashResourceProvider.getSoundOn() != 0)
            	    {
			restartSound = false;
			SavePrefs prefs = m_savedPrefs;
                	//begin level BGMs
			int[] LEVELS_BGMS = {
   			156, 
   			156, 
   			156, 
   			156, 
   			153, 
   			159, 
   			159, 
   			153, 
   			157, 
   			157, 
   			153, 
   			157, 		
   			153, 
   			162, 
   			162, 
   			162, 
   			153, 
   			162, 
   			153
			};
    	    	     
			// The table holds one music id per level, so m_lvl must be below its nineteen entries;
			// the id that gets played is remembered in prevBGM.
			int m_lvl = ((gs_SideScrolling)m_gameState).m_lvl;
			if(LEVELS_BGMS[m_lvl] != -1)
    	    	    	{
    	    	    	    DashResourceProvider.playSound(LEVELS_BGMS[m_lvl], -1, false);
    	    	    	    prevBGM = LEVELS_BGMS[m_lvl];
    	    	    	}
    	    		
                	//end level BGMs
            	    }
        	}
		if(m_gameState != null)
			m_gameState.Resume();
	}
	
	public void Update() 
	{
		if(m_gameState != null)
			m_gameState.Update();
	}

	/**
	 * Looks an asset up by id. The two flags come back as new Boolean objects, and an unknown id
	 * gives null.
	 */
	public Object getAsset(String asset_id) 
	{
		return 	asset_id == "SaveGame" ? m_savedGame : asset_id == "SavePrefs" ? m_savedPrefs : asset_id == "JUSTWARPED" ? new Boolean(m_justWarped) : asset_id == "playerStats" ? m_savedGame.ps : asset_id == "AVATAR" ? gameAvatar : asset_id == "fromMainMenu" ? new Boolean(m_fromMM) : null;
	}
	
	public void init(AppStateHandler handler) 
	{
		m_handler = handler;
		m_gameState = new gs_FTI(this);
	}

	public void sizeChanged(int w, int h) 
	{
		// Needs a current state: unlike the other forwarding methods, this one does not check
		// m_gameState for null.
		m_gameState.sizeChanged(w,h);
	}

	public String toString()
	{
		return "(switcher, m_gameState " + m_gameState + ")";
	}
}
