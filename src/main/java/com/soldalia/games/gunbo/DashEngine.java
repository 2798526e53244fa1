/*
 * Runs a game loop on its own thread and turns hardware key codes and touch positions into logical
 * key indices, which it passes to the current AppState. Key and pointer callbacks only queue raw
 * codes. Each frame the loop calls the state's Update, drains the queue into press and release
 * buffers with KeyPressed/KeyReleased callbacks, clears released keys, then repaints. Painting
 * draws the state and then the on-screen d-pad and buttons, storing where they landed in fields
 * that getTouchRegion later reads. hideNotify and showNotify stop and restart the frame loop
 * through systemPause.
 */
package com.soldalia.games.gunbo;

import android.os.Vibrator;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.Queue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class DashEngine extends Canvas implements Runnable, AppStateHandler
{
	public static String testStr = ":";
	/**
	 * One queued key event: a raw device code and whether it was a press (true) or a release
	 * (false). It is created on the event thread and consumed in run.
	 */
	public class Akey
	{
		public int  code;
		public boolean pressed;
		
		public Akey(int code, boolean pressed)
		{
			this.code = code;
			this.pressed = pressed;
		}
	}
	
	/**
	 * Set to the newest instance in the constructor so static helpers such as getCanvasGameAction
	 * can reach the canvas.
	 */
	protected static DashEngine me;

	/**
	 * Indexed by the logical KEY_* constants, from KEY_UP = 0 to KEY_POUND = 19, each entry
	 * holding the raw device code; initKeyLookup may replace the soft key and back entries from
	 * app properties.
	 */
	protected static int[] keyMap = new int[]{-1,-2,-3,-4,-5,-6,-7,-8,49,50,51,52,53,54,55,56,57,48,42,35};
	/**
	 * Both are recomputed from the range of keyMap in initKeyLookup before the table is first
	 * used.
	 */
	private static int LOOKUPLENGTH=66, LOOKUPOFFSET=8;
	/**
	 * Reverse of keyMap: keyLookup[raw + LOOKUPOFFSET] holds the logical index, or KEY_INVALID for
	 * codes no entry uses.
	 */
	private static int[] keyLookup=null;
	
	/**
	 * Press count per logical key; keyReleasedBuffer flags a release seen this frame so
	 * resetReleasedKeys can zero the count once the frame ends.
	 */
	protected static int [] keyPressedBuffer = null;
	protected static boolean[] keyReleasedBuffer = null;
	/**
	 * A concurrent queue because the Canvas callbacks add to it on the event thread while run
	 * removes from it on the loop thread.
	 */
	private Queue<Akey> keyQueue;
	
	public static String GAMEVERSION = "";
	public static String GAMENAME = "";
	public static int s_color = 0;
	
	String softLeft = null;
	String softRight = null;
	
	private boolean started = false;
	
	/**
	 * While true the frame loop idles and pressedKey drops presses, though releases are still
	 * applied.
	 */
	private boolean systemPause = false;
	protected boolean finished = false;
	private Thread myThread = null;
	protected AppState m_gameState = null;
	/**
	 * Updated in paint; orientation checks compare these, so before the first paint both are 0 and
	 * the layout counts as portrait.
	 */
	protected int m_iRememberedWidth = 0;
	protected int m_iRememberedHeight = 0;
	
	/**
	 * With soft keys enabled and the right one not disabled, a right soft key press reaches the
	 * state as KEY_CLR.
	 */
	public static boolean m_softKeysEnabled = true;
	public static boolean m_disableRightSoftKey = false;

	/**
	 * Starting size of m_cursors; addCursors grows it when a higher pointer index arrives.
	 */
	static final int MAX_CURSORS = 1;
	
	public static final int KEY_INVALID = -69;
	
	public static final int KEY_UP = 0;
	public static final int KEY_DOWN = 1;
	public static final int KEY_LEFT = 2;
	public static final int KEY_RIGHT = 3;
	public static final int KEY_SELECT = 4;
	public static final int KEY_SOFTLEFT = 5;
	public static final int KEY_SOFTRIGHT = 6;
	public static final int KEY_CLR = 7;
	public static final int KEY_1 = 8;
	public static final int KEY_2 = 9;
	public static final int KEY_3 = 10;
	public static final int KEY_4 = 11;
	public static final int KEY_5 = 12;
	public static final int KEY_6 = 13;
	public static final int KEY_7 = 14;
	public static final int KEY_8 = 15;
	public static final int KEY_9 = 16;
	public static final int KEY_0 = 17;
	public static final int KEY_STAR = 18;
	public static final int KEY_POUND = 19;
	
	/**
	 * Equals the number of logical keys, which is the length of keyMap.
	 */
	public static final int KEYBUFFERMAX = 20;
	/**
	 * While true hideNotify does nothing; run clears it at the end of the next finished frame.
	 */
	public static boolean ignoreInterrupt = false;
	
	protected static Contra4redux myMidlet = null;
	protected static DashResourceProvider m_pProvider;

	private long startTime = 0;

	/**
	* CursorStatus - holds the status of a touchscreen presses
	*/
	class CursorStatus
	{
		public CursorStatus(){
			m_iTouchCurrentlyPressed = 0; 
			m_iLastRelease = 0; 
			m_oldx = 0; 
			m_oldy = 0; 
		}
		/**
		 * Region held by this pointer (0 for none), the getTime(1) value of its last release for
		 * the switch debounce, and its last position for drag filtering.
		 */
		public int m_iTouchCurrentlyPressed = 0;
		public long m_iLastRelease = 0;
		public int m_oldx = 0;
		public int m_oldy = 0;
	}
	/**
	 * Built lazily by renderDPAD, so pointer handlers ignore input until the touch controls have
	 * been drawn once.
	 */
	CursorStatus[] m_cursors = null;

	/**
	 * m_pProvider is cleared just before its null check, so a provider reading /metainfo.bin is
	 * built on every construction; an IOException only prints a message and leaves it null.
	 */
	protected DashEngine()
	{ // constructor
   
		myMidlet = null;
		m_pProvider = null;
		me = this;
		
		if (m_pProvider == null)
		{
			try
			{
				m_pProvider = new DashResourceProvider(this, "/metainfo.bin");
			}
			catch (IOException e)
			{
				System.out.println("cannot initiate resource manager.");
			}
		} 
		
		keyQueue = new ConcurrentLinkedQueue<Akey>();
		
		// All boss graphics are used only if the IMG_FINAL resource is larger than 200.
		BossBattle.s_bUseAllBossGFX = ((DashResourceProvider.getResourceSize(BossBattle.IMG_FINAL) > 200)?true:false);
	}

	/**
	 * Grows the array to cursorNum + 1, keeping old entries and filling new slots; e.g. length 1
	 * and cursorNum 2 give length 3 with slots 1 and 2 new. It never shrinks.
	 */
	private void addCursors(int cursorNum)
	{
		if (cursorNum >= m_cursors.length)
		{
			CursorStatus[] newCursors = new CursorStatus[cursorNum+1];
			for(int i = 0; i < m_cursors.length; i++){
				newCursors[i] = m_cursors[i];
			}
			for(int i = m_cursors.length; i < newCursors.length; i++){
				newCursors[i] = new CursorStatus();
			}
			
			m_cursors = newCursors;
		}
	}
	
	/**
	 * Maps the logical key through keyMap to Canvas.getGameAction; any exception, such as a bad
	 * index or no instance yet, yields 0.
	 */
	public static int getCanvasGameAction(int logicalkey)
	{
		int key = 0;
		try
		{
			key = me.getGameAction(keyMap[logicalkey]);
		}
		catch(Exception e){}
		return(key);
	}
	
	/**
	 * All three overrides share one try, so an unparsable SOFTKEY_LEFT also skips SOFTKEY_RIGHT
	 * and KEY_BACK.
	 */
	private static void initKeyLookup()
	{
		if (keyLookup == null)
		{
			try
			{
				if (myMidlet.getAppProperty("SOFTKEY_LEFT")!=null) 
				{
					keyMap[KEY_SOFTLEFT] = Integer.parseInt(myMidlet.getAppProperty("SOFTKEY_LEFT"));
				}
				if (myMidlet.getAppProperty("SOFTKEY_RIGHT")!=null) 
				{
					keyMap[KEY_SOFTRIGHT] = Integer.parseInt(myMidlet.getAppProperty("SOFTKEY_RIGHT"));
				}
				if (myMidlet.getAppProperty("KEY_BACK")!=null)
				{
					keyMap[KEY_CLR] = Integer.parseInt(myMidlet.getAppProperty("KEY_BACK"));
				}
			}
			catch(Exception e)
			{
			}
			
			//make sure we have room for negative values (getKeyCode
			//can return negative values)
			int minKey = keyMap[0];
			// With the default keyMap min is -8 and max 57, giving length 66 and offset 8, so code
			// -1 lands in slot 7 and 57 in slot 65.
			int maxKey = keyMap[0];
			for (int i=1; i<keyMap.length; i++)
			{
				minKey = Math.min(minKey, keyMap[i]);
				maxKey = Math.max(maxKey, keyMap[i]);
			}
			LOOKUPLENGTH = ((maxKey-minKey)+1);
			LOOKUPOFFSET = -(minKey);
			keyLookup = new int[LOOKUPLENGTH];
			for (int i=0; i<keyLookup.length; i++) keyLookup[i]=KEY_INVALID;
			//fill in the lookup table
			for (int i=0; i<keyMap.length; i++)
			{
				// If two logical keys share a raw code, the higher index wins because it is
				// written last.
				keyLookup[keyMap[i]+LOOKUPOFFSET] = i;
			}
		}
	}
	
	/**
	 * Builds the table on first use; the bounds check turns codes outside the mapped range into
	 * KEY_INVALID, e.g. -20 gives slot -12.
	 */
	private static int lookupKey(int code)
	{
		if (keyLookup==null) initKeyLookup();
		
		if (LOOKUPOFFSET+code<keyLookup.length  &&
			LOOKUPOFFSET+code >= 0)
			return(keyLookup[LOOKUPOFFSET+code]);
		else
			return(KEY_INVALID);
	}
	/**
	 * Clearing the release flag means a press that follows a release in the same frame keeps the
	 * key counted as down.
	 */
	private void pressedKey(int code)
	{
		if (!systemPause)
		{
			int index = lookupKey(code);
			if (index != KEY_INVALID) {
				keyPressedBuffer[index]++;
				keyReleasedBuffer[index]=false;
				if (m_gameState != null)
				{
					int ck = index;
					// Only the callback sees KEY_CLR; the buffers still record the right soft key
					// index.
					if (m_softKeysEnabled && !m_disableRightSoftKey && index==KEY_SOFTRIGHT)
						ck = KEY_CLR;
					
					m_gameState.KeyPressed(ck);
				}
			}
		}
	}
	/**
	 * The count stays until resetReleasedKeys at the end of this frame, so a press and release
	 * drained together never show in isKeyPressed during the next Update; the state learns of them
	 * only through the callbacks.
	 */
	private void releasedKey(int code)
	{
		int index = lookupKey(code);
		if (index != KEY_INVALID) {
			keyReleasedBuffer[index]=true;
			if (m_gameState != null)
			{
				m_gameState.KeyReleased(index);
			}
		}
	}
	/**
	 * Runs after the queue is drained each frame, zeroing every key whose release arrived.
	 */
	private void resetReleasedKeys()
	{
		for (int i=0; i<KEYBUFFERMAX; i++)
		{
			if (keyReleasedBuffer[i])
			{
				keyPressedBuffer[i]=0;
				keyReleasedBuffer[i] = false;
			}
		}
	}
	
	public void RequestDestroy() //required by interface declaration
	{
		terminate();
	}

	/**
	 * Only a name that is the same String object as the literal "Switcher" builds a new state;
	 * other names return the current state unchanged. A failing constructor or init destroys the
	 * app.
	 */
	public AppState RequestStateChange(String name)
	{
		if (name == "Switcher")
		{
			try
			{
				m_gameState = new Switcher();
				m_gameState.init(this);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				//bad error
				RequestDestroy();
			}
		}
		return m_gameState;
	}

	/**
	 * The extra argument is ignored.
	 */
	public AppState RequestStateChange(String name, int sp)
	{
		return RequestStateChange(name);
	}

	public String getAppProperty (String s)
	{
		return myMidlet.getAppProperty(s);
	}
	
	public Object getAsset(String resourceName)
	{
		return null;
	}
	
	/**
	 * Image 338's height scaled by 13/12; e.g. 48 gives 52.
	 */
	protected int getButtonStripWidth()
	{
		return(DashResourceProvider.getImage(338)
				.getHeight()*13/12);
	}
	
	/**
	 * The taller of the d-pad and 11/5 of the jump-down image, plus a twelfth; e.g. heights 90 and
	 * 40 give max(90, 88) * 13 / 12 = 97. It is 0 when touch controls are hidden or either image
	 * is missing.
	 */
	protected int getDPADHeight()
	{
		if (Contra4redux.me.ShowTouchControls() == true)
		{
			DashImage dpad = DashResourceProvider.getImage(321);
			DashImage jumpDown = DashResourceProvider.getImage(322);
			if (dpad == null || jumpDown == null)
				return(0);
			
			return(Math.max(dpad.getHeight(),jumpDown.getHeight()*11/5)*13/12);
		}
		else
			return(0);
	}
	
	/**
	 * Image 339's height scaled by 13/12.
	 */
	protected int getDPADWidth()
	{
		return(DashResourceProvider.getImage(339)
				.getHeight()*13/12);
	}
	
	/**
	 * Chosen in go; while null, getUsableHeight reports the full height.
	 */
	protected DashFont softkeyFont = null;

	/**
	 * Map a touch position to a touch region: 3-6 are the buttons,
	 * 11-19 the d-pad cells (row by row), 0 is nothing.
	 */
	public int getTouchRegion(int x, int y)
	{
		int RVAL = 0;
		
		int DPADSMALL = 0;
		int DPADHALF = 0;
		
		if (m_DPAD_WIDTH > 0)
		{
			DPADHALF = m_DPAD_WIDTH*40/84;
			DPADSMALL = m_DPAD_WIDTH*20/84;
		}
		
		//check landscape/portrait
		boolean landscape = (m_iRememberedWidth > m_iRememberedHeight);
		
		if (landscape)
		{
			int BUFFER = getDPADWidth()*5/4;
			//left side of screen
			if ( x < getDPADWidth()*2 &&
					y > this.m_DPAD_y - getDPADHeight()/2 - BUFFER
			)
			{
				// Each axis splits at a sixth of the d-pad width from its centre, and the cell is
				// 11 + dx + 3 * dy, so up-left gives 11, the centre 15 and down-right 19.
				int t = m_DPAD_WIDTH/6;
				int dx = 1;
				
				if (x < m_DPAD_x - t)
					dx = 0;
				else if (x > m_DPAD_x + t)
					dx = 2;
				
				int dy = 1;
				if (y < m_DPAD_y - t)
					dy = 0;
				else if (y > m_DPAD_y + t)
					dy = 2;
				 RVAL = 11 + (dx+3*dy);
				
			}
			else if ( x > getWidth() - getDPADWidth() - getButtonStripWidth() &&
					y > this.m_BUTTON_SWITCH_pos - BUFFER)
			{
				// Walks down the column comparing neighbours: switch (5) if nearer than jump-down,
				// else jump-down (4) if nearer than grapple, else grapple (6) if nearer than jump,
				// else jump (3).
				if (Math.abs(m_BUTTON_SWITCH_pos - y) < Math.abs(m_BUTTON_JUMP_DOWN_pos - y))
					RVAL = 5;
				else if (Math.abs(m_BUTTON_JUMP_DOWN_pos - y) < Math.abs(m_BUTTON_GRAPPLE_pos - y))
					RVAL = 4;
				
				else if (Math.abs(m_BUTTON_GRAPPLE_pos - y) < Math.abs(m_BUTTON_JUMP_pos - y))
					RVAL = 6;
				else
					RVAL = 3;
				}
			}
			else //portrait mode
			{
				// The gap from the d-pad centre to the switch button also bounds the touch band
				// vertically; points farther than that from the control row give 0.
				int buff_x = m_BUTTON_SWITCH_pos - m_DPAD_x;
				
				if (Math.abs(this.m_DPAD_y - y) < buff_x )
				{
					// The d-pad wins when x is closer to this point than to the switch centre.
					if ( Math.abs(((m_DPAD_x+ m_DPAD_WIDTH/2) - x)) < Math.abs(m_BUTTON_SWITCH_pos - x))
					{
						
						int t = m_DPAD_WIDTH/6;
						int dx = 1;
						
						if (x < m_DPAD_x - t)
							dx = 0;
						else if (x > m_DPAD_x + t)
							dx = 2;
						
						int dy = 1;
						if (y < m_DPAD_y - t)
							dy = 0;
						else if (y > m_DPAD_y + t)
							dy = 2;
						
						RVAL = 11 + (dx+3*dy);
					}
					else if ( Math.abs(m_BUTTON_SWITCH_pos - x) < Math.abs(m_BUTTON_GRAPPLE_pos - x))
						RVAL = 5;
					else if (Math.abs(m_BUTTON_GRAPPLE_pos - x) < Math.abs(m_BUTTON_JUMP_pos - x))
					{
						// Jump-down and grapple share a column, with grapple drawn below the
						// control row and jump-down above it.
						if (m_DPAD_y < y)
							RVAL = 6;
						else
							RVAL = 4;	
					}
					else
						RVAL = 3;
				}
				else
				{
					RVAL = 0;
				}
			
			}
		 
		return(RVAL);
	}
	
	public DashResourceProvider getProvider()
	{
		return(m_pProvider);
	}
	/**
	 * Return the x-offset for the screen.  It is only nonzero in landscape
	 * with low-quality graphics.
	 */
	public int getScreenOffsetX()
	{
		// e.g. in landscape with quality 0 and a d-pad height of 97, the offset is 72.
		if (this.getWidth() > this.getHeight())
		{
			if (DashResourceProvider.getQuality() == 0)
				return(getDPADHeight() * 3/4);
		}
			return(0);
	}

	public int getScreenOffsetY()
	{
		return 0;
	}

	/**
	 * Get the 'usable' height of the screen for drawing gameplay features.  In portrait
	 * this doesn't count the touch-control strip.
	 * @return Usable height
	 */
	public int getUsableHeight()
	{
		// Orientation uses the size remembered at the last paint, not the current size.
		if (softkeyFont==null) return(getHeight());
		
		//check landscape/portrait
		if (m_iRememberedWidth > m_iRememberedHeight)
		{
			return(getHeight());
		}
		return(getHeight() - getDPADHeight());
	}
	/**
	 * Get the 'usable' width of the screen for drawing gameplay screen.  With low-quality
	 * graphics this excludes the side borders.
	 */
	public int getUsableWidth()
	{
		if (DashResourceProvider.getQuality() == 0)
		{
			return(getWidth()-(getScreenOffsetX()*2));
		}
		else
		{
			return(getWidth());
		}
	}
	
	//optional initialization of the engine.
	protected void go(Contra4redux myMidlet)
	{
		// The started flag makes later calls do nothing.
		if (started) return;
		
		setFullScreenMode(true);
		
		DashResourceProvider.setScreenArea();
		
		DashEngine.myMidlet = myMidlet;
		
		// Both reads share one try, so a missing name prints the message while a version read
		// first is kept.
		try {GAMEVERSION = DashEngine.myMidlet.getAppProperty("MIDlet-Version"); GAMENAME = DashEngine.myMidlet.getAppProperty("MIDlet-Name").toUpperCase();} catch (Exception e){System.out.println("Error with getting version number");}

		started = true;
		myThread = new Thread(this);
		// The buffers must exist before the loop thread starts, because pressedKey and
		// resetReleasedKeys index them.
		resetKeys();
		myThread.start();
		
		// Screens narrower than 177 use font 1, others font 0.
		if ((DashResourceProvider.getScreenWidth())<177)
			softkeyFont = DashResourceProvider.getFont(1);
		else
			softkeyFont = DashResourceProvider.getFont(0);

		DashResourceProvider.setScreenArea();
		
		
		// This runs after the thread starts, so early frames may see no state; the loop and paint
		// both check for null.
		RequestStateChange("Switcher");
	}

	protected void hideNotify()
	{
		if (ignoreInterrupt) return;
		
		// Held keys are cleared and the state paused only on the first hide; later hides just keep
		// the flag set.
		if (!systemPause)
		{
			resetKeys();
			DashResourceProvider.pauseAllTimers();
			if (m_gameState != null)
			{
				m_gameState.Pause();
			}
		   
			systemPause = true;
		}
		systemPause = true;
	}
	
	/**
	 * True from the press until the end of the frame in which its release is drained.
	 */
	public boolean isKeyPressed(int i)
	{
		return(keyPressedBuffer[i]>0);
	}
	
	protected void keyPressed(int code)
	{
		try{
			// Only queues the code; lookup and the state callbacks happen later on the loop
			// thread.
			keyQueue.add(new Akey(code, true));
		}
		catch(Exception e){
		}
	}
	
	protected void keyReleased(int code)
	{
		try{
			keyQueue.add(new Akey(code, false));
		}
		catch(Exception e){
		}
	}
	
	protected void overlaySoftKeys(Graphics gr)
	{
	}
	protected void paint(Graphics gr)
	{
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		
		// sizeChanged runs only when the size differs from the last paint and the width is
		// nonzero.
		if (m_iRememberedWidth!=screenWidth || m_iRememberedHeight!=screenHeight)
		{
			m_iRememberedWidth = screenWidth;
			m_iRememberedHeight = screenHeight;
			if (m_iRememberedWidth != 0)
			{
				sizeChanged(m_iRememberedWidth, m_iRememberedHeight);
			}
		}
		try
		{
			if (m_gameState != null)
			{
				// Throwable is caught so a failing Render or control drawing does not stop later
				// paints.
				m_gameState.Render(gr);
			}
			
			renderDPAD(gr);
			overlaySoftKeys(gr);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	protected void pointerDragged(int x, int y){
		pointerDragged(x,y,0);
	}
	
	protected void pointerDragged(int x, int y, int cursorNum)
	{
		if (Contra4redux.me.ShowTouchControls() )
		{
			if (m_cursors == null) 
				return;

			if (cursorNum >= m_cursors.length)
			{
				addCursors(cursorNum);
			}

			// Moves of 30 or more in x since the last accepted point are ignored without updating
			// it, so the pointer must come back near that point before drags count again.
			if (Math.abs(m_cursors[cursorNum].m_oldx - x) < 30)
			{
				m_cursors[cursorNum].m_oldx = x;
				m_cursors[cursorNum].m_oldy = y;
				int n = getTouchRegion(x, y);

				// Sliding can only enter d-pad cells or jump; sliding onto other buttons or empty
				// space keeps the held region down.
				if ( (n > 10 || n == 3) &&  m_cursors[cursorNum].m_iTouchCurrentlyPressed != n)
				{
					if ( m_cursors[cursorNum].m_iTouchCurrentlyPressed != 0)
					{
						keyReleased(translateKey(m_cursors[cursorNum].m_iTouchCurrentlyPressed));
					}

					if (n != 0)
					{
						keyPressed(translateKey(n));

						try
						{
							((Vibrator)Contra4redux.me.getSystemService("vibrator")).vibrate(KEY_VIBRATE_DURATION);
						}
						catch(Exception e) {}
					}

					m_cursors[cursorNum].m_iTouchCurrentlyPressed = n;
				}
			}
		}
	}
	static final int KEY_VIBRATE_DURATION = 25;
	
	protected void pointerPressed(int x, int y){
		pointerPressed(x,y,0);
	}
	
	protected void pointerPressed(int x, int y, int cursorNum)
	{
		if (Contra4redux.me.ShowTouchControls() )
		{
			if (m_cursors == null) 
				return;
			if (cursorNum >= m_cursors.length)
			{
				addCursors(cursorNum);
			}
			
			int n = getTouchRegion(x, y);
			
			m_cursors[cursorNum].m_oldx = x;
			m_cursors[cursorNum].m_oldy = y;

			// Releasing the previous region first stops one pointer from holding two keys.
			if (m_cursors[cursorNum].m_iTouchCurrentlyPressed != 0)
			{
				keyReleased(translateKey(m_cursors[cursorNum].m_iTouchCurrentlyPressed));
			}
			//a switch press too soon after a release is ignored
			if (n != 0 && (n != 5 || (DashResourceProvider.getTime(1) - m_cursors[cursorNum].m_iLastRelease) > 100))
			{
				keyPressed(translateKey(n));
				
				try
				{
					((Vibrator)Contra4redux.me.getSystemService("vibrator")).vibrate(KEY_VIBRATE_DURATION);
				}
				catch(Exception e) { }
			}
			
			m_cursors[cursorNum].m_iTouchCurrentlyPressed = n;
		}
	}
	protected void pointerReleased(int x, int y){
		pointerReleased(x, y, 0);
	}

	protected void pointerReleased(int x, int y, int cursorNum)
	{
		if (Contra4redux.me.ShowTouchControls() )
		{
			if (m_cursors == null) 
				return;
			if (cursorNum >= m_cursors.length)
			{
				addCursors(cursorNum);
			}
			
			if ( m_cursors[cursorNum].m_iTouchCurrentlyPressed != 0)
			{
				keyReleased( translateKey(m_cursors[cursorNum].m_iTouchCurrentlyPressed) );
				m_cursors[cursorNum].m_iTouchCurrentlyPressed = 0;
			}
			
			// The release time is recorded even when nothing was held, so it always feeds the next
			// switch debounce.
			m_cursors[cursorNum].m_iLastRelease = DashResourceProvider.getTime(1);
		}
	}
	/**
	 * Called from sizeChanged so no key stays held after the layout moves.
	 */
	protected void pointerReset()
	{
		if (m_cursors == null)
			return;
		for(int i = 0; i < m_cursors.length; i++){
			pointerReset(i);
		}
	}
	protected void pointerReset(int cursorNum)
	{
		if (m_cursors == null)
			return;
		
		if (m_cursors[cursorNum].m_iTouchCurrentlyPressed != 0)
		{
			keyReleased( translateKey(m_cursors[cursorNum].m_iTouchCurrentlyPressed) );
			m_cursors[cursorNum].m_iTouchCurrentlyPressed = 0;
		}
		
		m_cursors[cursorNum].m_iLastRelease = DashResourceProvider.getTime(1);
	}
	
	/**
	 * Zero until renderDPAD first runs; in landscape the button values are y centres, in portrait
	 * x centres.
	 */
	protected int m_DPAD_y = 0;
	protected int m_DPAD_x = 0;
	
	protected int m_BUTTON_SWITCH_pos = 0;
	protected int m_BUTTON_GRAPPLE_pos = 0;
	protected int m_BUTTON_JUMP_pos = 0;
	protected int m_BUTTON_JUMP_DOWN_pos = 0;
	protected int m_DPAD_WIDTH = 0;
	
	protected void renderDPAD(Graphics g)
	{

		if (Contra4redux.me.ShowTouchControls() )
		{
			//check landscape/portrait
			boolean landscape = (m_iRememberedWidth > m_iRememberedHeight);

			//horizontal spacing between the portrait controls
			int spacing = 0;

			// The portrait strip starts where usable height ends, and the landscape d-pad is
			// centred half a d-pad height above it.
			int buttonHeight = this.getUsableHeight();
			int dpadHeight = getDPADHeight();

			int m_DPAD_HEIGHT;
			int techX;
			
			if (landscape)
			{
				m_DPAD_WIDTH = DashResourceProvider.getImage(339).getWidth();
				m_DPAD_HEIGHT = DashResourceProvider.getImage(339).getHeight();
				
				//blot out screen sides
				g.setColor(0x00000000);
				g.fillRect(0, 0, getScreenOffsetX(), getHeight());
				g.fillRect(getWidth() - getScreenOffsetX()-1, 0, getScreenOffsetX()+1, getHeight());
				
				m_DPAD_y = buttonHeight - dpadHeight/2;

				techX = DashResourceProvider.getImage(339).getWidth()*1/24;
				DashResourceProvider.getImage(339).draw(g, techX, m_DPAD_y, 0, Graphics.LEFT| Graphics.VCENTER);
			}
			else
			{
				
				m_DPAD_WIDTH = DashResourceProvider.getImage(321).getWidth();
				m_DPAD_HEIGHT = DashResourceProvider.getImage(321).getHeight();
				
				g.setColor(0x00000000);
				g.fillRect(0, buttonHeight, this.getWidth(), dpadHeight);

				m_DPAD_y = buttonHeight + dpadHeight/2;

				// Leftover width after the four portrait images, split in elevenths; e.g. width
				// 480 and widths 150, 80, 70 and 80 give 100 / 11 = 9.
				spacing = (this.getWidth() - DashResourceProvider.getImage(321).getWidth()-
						DashResourceProvider.getImage(320).getWidth() - DashResourceProvider.getImage(322).getWidth()
						-DashResourceProvider.getImage(323).getWidth())/11;
				DashResourceProvider.getImage(321).draw(g, spacing, m_DPAD_y, 0, Graphics.LEFT| Graphics.VCENTER);
				techX = spacing;
			}

			// getTouchRegion reads these centre values, so touch mapping follows whatever the last
			// paint drew.
			m_DPAD_x = techX + m_DPAD_WIDTH/2;
			
			int techY = m_DPAD_y - m_DPAD_HEIGHT/2;
			//draw pressed-state images
			
			if (m_cursors == null)
			{
				m_cursors = new CursorStatus[MAX_CURSORS];
				for (int i = 0; i < m_cursors.length; i++){
					m_cursors[i] = new CursorStatus();
				}
			}

			boolean m_buttonJump =false;
			boolean m_buttonJumpDown =false;
			boolean m_buttonGrapple =false;
			boolean m_buttonSwitch =false;
			
			// Gathers held buttons over all pointers and draws each held d-pad cell's overlay at
			// offsets in 82nds of the d-pad width; the centre cell 15 has none.
			for (int i=0; i < m_cursors.length; i++)
			{
				switch (m_cursors[i].m_iTouchCurrentlyPressed)
				{
				case 3:
					m_buttonJump = true;
					break;
				case 4:
					m_buttonJumpDown = true;
					break;
				case 5:
					m_buttonSwitch = true;
					break;
				case 6:
					m_buttonGrapple = true;
					break;
				case 11:
					DashResourceProvider.getImage((landscape)?347:329)
					.draw(g, techX +m_DPAD_WIDTH*11/82, techY +m_DPAD_WIDTH*11/82, 0, Graphics.TOP| Graphics.LEFT);
					break;
				case 12:
					DashResourceProvider.getImage((landscape)?348:330)
					.draw(g, techX +m_DPAD_WIDTH*30/82, techY + m_DPAD_WIDTH*6/82, 0, Graphics.TOP| Graphics.LEFT);
					break;
				case 13:
					DashResourceProvider.getImage((landscape)?349:331)
					.draw(g, techX +m_DPAD_WIDTH*52/82, techY + m_DPAD_WIDTH*11/82, 0, Graphics.TOP| Graphics.LEFT);
					break;
				case 14:
					DashResourceProvider.getImage((landscape)?350:332)
					.draw(g, techX +m_DPAD_WIDTH*6/82, techY + m_DPAD_WIDTH*30/82, 0, Graphics.TOP| Graphics.LEFT);
					break;
				case 16:
					DashResourceProvider.getImage((landscape)?351:333)
					.draw(g, techX +m_DPAD_WIDTH*44/82, techY +m_DPAD_WIDTH*30/82, 0, Graphics.TOP| Graphics.LEFT);
					break;
				case 17:
					DashResourceProvider.getImage((landscape)?352:334)
					.draw(g, techX +m_DPAD_WIDTH*11/82, techY +m_DPAD_WIDTH*53/82, 0, Graphics.TOP| Graphics.LEFT);
					break;
				case 18:
					DashResourceProvider.getImage((landscape)?353:335)
					.draw(g, techX +m_DPAD_WIDTH*30/82, techY +m_DPAD_WIDTH*44/82, 0, Graphics.TOP| Graphics.LEFT);
					break;
				case 19:
					DashResourceProvider.getImage((landscape)?354:336)
					.draw(g, techX +m_DPAD_WIDTH*52/82, techY +m_DPAD_WIDTH*52/82, 0, Graphics.TOP| Graphics.LEFT);
					break;
				default:
					break;
				}
			}
			
			//buttons: a vertical strip on the right in landscape, a row from the right in portrait

			if (landscape)
			{
				// Leftover height after four button images, in ninths; e.g. usable height 320 with
				// four 60-high images gives 80 / 9 = 8, so switch starts at 40.
				int y_block = (this.getUsableHeight()
						- (DashResourceProvider.getImage(338).getHeight()
								+ DashResourceProvider.getImage(340).getHeight()
								+ DashResourceProvider.getImage(341).getHeight() +
								DashResourceProvider.getImage(342).getHeight()))/9;

				int drawXpos = this.getWidth() - getButtonStripWidth() / 2;
				int stack = 5*y_block;
				DashResourceProvider.getImage( (m_buttonSwitch)?345 : 341)
				.draw(g,drawXpos, stack, 0, Graphics.TOP| Graphics.HCENTER);
				m_BUTTON_SWITCH_pos = stack + DashResourceProvider.getImage(341).getWidth()/2;

				// Each next button sits one block below the previous one, advancing by that
				// image's width; the stored centres also use half the width.
				stack += y_block + DashResourceProvider.getImage(341).getWidth()
				;
				DashResourceProvider.getImage( (m_buttonJumpDown)?344 : 340)
				.draw(g,drawXpos, stack, 0, Graphics.TOP| Graphics.HCENTER);
				m_BUTTON_JUMP_DOWN_pos = stack + DashResourceProvider.getImage(340).getWidth()/2;

				stack = stack + y_block + DashResourceProvider.getImage(340).getWidth()
				;
				DashResourceProvider.getImage( (m_buttonGrapple)?346 : 342)
				.draw(g,drawXpos, stack, 0, Graphics.TOP| Graphics.HCENTER);
				
				m_BUTTON_GRAPPLE_pos = stack + DashResourceProvider.getImage(342).getWidth()/2;

				stack = stack + y_block + DashResourceProvider.getImage(342).getWidth()
				;
				DashResourceProvider.getImage( (m_buttonJump)?343 : 338)
				.draw(g,drawXpos, stack, 0, Graphics.TOP| Graphics.HCENTER);

				m_BUTTON_JUMP_pos = stack + DashResourceProvider.getImage(338).getWidth()/2;

			}
			else
			{
				//right to left
				int DRAWExtensionRightOffset = (this.getWidth() - spacing - 1);
				DashResourceProvider.getImage( (m_buttonJump)?325 : 320)
				.draw(g, (DRAWExtensionRightOffset),m_DPAD_y, 0, Graphics.RIGHT| Graphics.VCENTER);

				m_BUTTON_JUMP_pos = DRAWExtensionRightOffset-DashResourceProvider.getImage(320).getWidth()/2;

				DRAWExtensionRightOffset -= DashResourceProvider.getImage(320).getWidth()+spacing; 
				DashResourceProvider.getImage( (m_buttonJumpDown)?326 : 322)
				.draw(g, DRAWExtensionRightOffset, m_DPAD_y - spacing/2, 0, Graphics.RIGHT| Graphics.BOTTOM);
				DashResourceProvider.getImage( (m_buttonGrapple)?328 : 324)
				.draw(g, DRAWExtensionRightOffset, m_DPAD_y + spacing/2, 0, Graphics.RIGHT| Graphics.TOP);

				m_BUTTON_GRAPPLE_pos = DRAWExtensionRightOffset-DashResourceProvider.getImage(322).getWidth()/2;

				DRAWExtensionRightOffset -= DashResourceProvider.getImage(322).getWidth()+spacing; 
				DashResourceProvider.getImage( (m_buttonSwitch)?327 : 323)
				.draw(g, DRAWExtensionRightOffset, m_DPAD_y, 0, Graphics.RIGHT| Graphics.VCENTER);

				
				m_BUTTON_SWITCH_pos = DRAWExtensionRightOffset - DashResourceProvider.getImage(323).getWidth()/2;

			}
		}
	}
	
	protected void resetKeys()
	{
		// Allocates the buffers on first use, then zeroes them.
		if (keyPressedBuffer==null) keyPressedBuffer = new int[KEYBUFFERMAX];
		if (keyReleasedBuffer==null) keyReleasedBuffer = new boolean[KEYBUFFERMAX];
		for (int i=0; i<KEYBUFFERMAX; i++) {keyPressedBuffer[i]=0; keyReleasedBuffer[i]=false;}
	}
	public void run()
	{
	  // Waits before the first frame, leaving go time to finish setting up.
	  try {Thread.sleep(100);}
	  catch (Exception ex) {}


	  startTime = 0;
	  while (!finished)
	  {
	     // the game loop
	     while (!systemPause && !finished)
	     {
	        startTime = System.currentTimeMillis();
	        
	        DashResourceProvider.update();
	        
	        try 
	        {
	        	// Update runs before this frame's queued keys are applied, so it sees input from
	        	// earlier frames.
	        	if (m_gameState != null) m_gameState.Update();
	        	if (keyQueue!=null)
	        	while (!keyQueue.isEmpty())
	        	{
	        		Akey key = keyQueue.remove();
	        		if (key.pressed) pressedKey(key.code);
	        		else releasedKey(key.code);
	        	}
	        }
	        catch(Throwable e)
	        {
	        	e.printStackTrace();
	        }

	        resetReleasedKeys();
	        repaint();
	        serviceRepaints();
	        
	        
	        // Aims at an 80 ms frame minus 15, clamped to 15 through 100; e.g. 20 ms of work
	        // sleeps 45, 60 ms sleeps 15.
	        long sleepTime = 80 - (System.currentTimeMillis() - startTime) - 15;
	        if (sleepTime < 15) sleepTime = 15;
	        
	        if (sleepTime > 15)
	        {
	        	if (sleepTime >100) sleepTime = 100;
	        }
	        
	        try
	        {
	        	Thread.sleep(sleepTime);
	        }
	        catch (Exception e)
	        {
	        	System.out.println("DashEngine.run: Error in Thread.sleep: " + e);
	        }
  	        
	        // advance the fixed-step logic clock by one frame
	        DashResourceProvider.m_fakeTime += 80;
	        // Cleared after a full frame, so one hide right after it was set is ignored.
	        if (ignoreInterrupt) ignoreInterrupt = false;
	     }
	     // While paused the outer loop polls every 100 ms until showNotify clears the flag or
	     // finished is set.
	     try
	        {
	        	Thread.sleep(100);
	        }
	        catch (Exception e)
	        {
	        }
	  }
	  terminate();
	}
	public void setLeftSoftKey(String text)
	{
		softLeft = text;
	}

	public void setRightSoftKey(String text)
	{
		softRight = text;
	}
	protected void showNotify()
	{
		// Acts only after a pause, clearing keys pressed while hidden before the state resumes.
		if (systemPause)
		{
			resetKeys();
			DashResourceProvider.resumeAllTimers();
			if (m_gameState != null)
			{
				m_gameState.Resume();
			}
			systemPause = false;
		}
	}
	protected void sizeChanged(int w, int h)
	{
		DashResourceProvider.setScreenArea();
		// Releases held touch regions because the control layout is about to move.
		pointerReset();
		if (m_gameState != null)
		{
			m_gameState.sizeChanged(w, h);
		}
	}
	
	protected void terminate()
	{
		// The finished check makes later calls no-ops, and setting it ends the frame loop.
		if (!finished)
		{
			finished = true;
			getProvider();
			DashResourceProvider.stopSound(true);
			myMidlet.notifyDestroyed();
		}
	}
	
	/**
	 * Inverse of getTouchRegion, giving the raw code from keyMap so touches take the same queue
	 * and lookup as hardware keys; unmatched regions such as 0 or 15 give -99, which lies outside
	 * the default lookup range and so becomes KEY_INVALID.
	 */
	protected int translateKey(int n)
	{
		int code = -99;
		//translate touch regions to key codes
		switch (n) 
		{
		case 1:
			code = keyMap[KEY_SOFTLEFT];
			break;
		case 2:
			code = keyMap[KEY_SOFTRIGHT];
			break;
		case 3:
			code = keyMap[KEY_SELECT];
			break;
		case 4:
			code = keyMap[KEY_0];
			break;
		case 5:
			code = keyMap[KEY_STAR];
			break;
		case 6:
			code = keyMap[KEY_POUND];
			break;
		case 11:
			code = keyMap[KEY_1];
			break;
		case 12:
			code = keyMap[KEY_UP];
			break;
		case 13:
			code = keyMap[KEY_3];
			break;
		case 14:
			code = keyMap[KEY_LEFT];
			break;
		case 16:
			code = keyMap[KEY_RIGHT];
			break;
		case 17:
			code = keyMap[KEY_7];
			break;
		case 18:
			code = keyMap[KEY_DOWN];
			break;
		case 19:
			code = keyMap[KEY_9];
			break;
		}
		return(code);
	}
}
