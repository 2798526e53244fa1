/*
 * Runs one non-play screen, chosen by m_whichState, through a fixed cycle. init finds the Switcher
 * and starts the screen's music, and setup builds the screen's title, text, menu, edit box or
 * credits roll. Render draws whichever of these exist, while KeyPressed and Update turn keys and
 * time into menu actions or screen changes. Every move to another screen goes through
 * RequestStateChange with a state name, after which this object is not used. Screens share data
 * through the Switcher: the saved prefs and game, prevBGM for the playing track, and tmpMode to
 * remember which flow led here, so back and startGame pick the right next screen.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

/**
 * Every screen outside play: intro, title, main menu, options, help, story, game over, high
 * scores and the quit question. m_whichState picks the screen. Switcher builds one per screen;
 * gs_SideScrolling builds the ones it opens over a paused level (help, options, sound, control
 * type, quit), where "gs_Menu" leads back to the pause menu.
 */
class gs_MultiState implements AppState
{
	/**
	 * Screen codes held in m_whichState; init, setup, select, back, KeyPressed and Update each
	 * switch on them.
	 */
	public static final int GS_MENU        = 0;
	public static final int GS_HELP        = 1;
	public static final int GS_ABOUT       = 2;
	public static final int GS_OPTIONS     = 3;
	public static final int GS_DEATH       = 4;
	public static final int GS_NEWGAME     = 5;
	public static final int GS_LEVELSELECT = 6;
	public static final int GS_INTRO       = 7;
	public static final int GS_PROLOGUE    = 8;
	public static final int GS_EPILOGUE    = 9;
	public static final int GS_SPLASH      = 10;
	public static final int GS_HIGHSCORES  = 12;
	public static final int GS_INPUTNAME   = 13;
	public static final int GS_SELECTCHAR  = 14;
	public static final int GS_CREDITS     = 15;
	public static final int GS_QUIT        = 16;
	public static final int GS_CONTROLTYPE = 17;
	public static final int GS_SOUND       = 19;

	// menu item ids
	static final int MI_NEWGAME = 0;
	static final int MI_LEVELSELECT = 1;
	static final int MI_OPTIONS = 2;
	static final int MI_HELP = 3;
	static final int MI_ABOUT = 4;
	static final int MI_CREDITS = 5;
	static final int MI_HIGHSCORES = 6;
	static final int MI_QUIT = 7;
	static final int MI_SOUND = 8;
	static final int MI_CONTROLS = 9;
	static final int MI_BACK = 10;
	static final int MI_YES = 11;
	static final int MI_NO = 12;
	static final int MI_ON = 13;
	static final int MI_OFF = 14;
	static final int MI_DONE = 15;
	static final int MI_CONTINUE = 16;
	// ids from here up to MI_STAGE are option values of a selector item, acted on as they change
	static final int MI_TOUCH_ON = 20;
	static final int MI_TOUCH_OFF = 21;
	static final int MI_KBD = 30;		// 30, 31, 32 = SavePrefs.kbdtype 0, 1, 2
	static final int MI_STAGE = 40;		// 40 + j = stage j
	static final int MI_PLAYER = 50;	// 50 + selectedPlayer

	// first level of each stage; SaveGame.unlockedLvl is the last stage reached
	static final int[] STAGES = { 1, 3, 6, 8, 9, 12, 14, 18 };

	/**
	 * Track ids for playSound; playMusic compares them with Switcher.prevBGM so a track already
	 * playing is not restarted.
	 */
	static final int MUSIC_TITLE = 150;
	static final int MUSIC_GAMEOVER = 151;
	static final int MUSIC_ENDING = 152;
	static final int IMG_EDITARROWS = 254;

	/**
	 * In ms of app time, after which the intro leaves by itself.
	 */
	static final int INTRO_TIME = 2500;

	protected AppStateHandler m_handler;
	protected Switcher m_switcher;
	public int m_whichState;
	/**
	 * Read only by the quit screen: 0 there means the main menu, where YES asks the host to
	 * destroy; any other value means a paused level.
	 */
	protected int m_param;

	protected DashFont m_font;
	protected int m_fontID;
	protected String m_title;
	protected DashScrollableText m_text;
	protected DashMenu m_menu;
	protected DashEditBox m_edit;
	protected DashScrollableText m_roll;	// credits, rolling up through m_body
	protected AEERect m_body;
	/**
	 * Top of the credits text, moved up each Update; starts at the bottom of m_body.
	 */
	protected int m_rollY;
	/**
	 * App time at init; the intro timeout and the credits roll count from here.
	 */
	protected long m_startTime;
	protected int m_titleY;

/**
 * mode and param are stored before init, because init and setup both read them.
 */
public gs_MultiState(AppStateHandler handler, int mode, int param)
{
	m_whichState = mode;
	m_param = param;
	init(handler);
}

public void init(AppStateHandler handler)
{
	m_handler = handler;

	// In a level the handler is gs_SideScrolling, which keeps the Switcher in m_handler.
	if (m_handler instanceof Switcher)
		m_switcher = (Switcher)m_handler;
	else
		m_switcher = ((gs_SideScrolling)m_handler).m_handler;

	m_startTime = DashResourceProvider.getAppTime();

	// Music is chosen once per screen; since playMusic skips a track that is already current,
	// intro, splash and main menu keep one title track running across the changes.
	switch (m_whichState)
	{
	case GS_CONTROLTYPE:
		// Without a keyboard only BACK and MENU reach the game until the touch controls show,
		// so this screen turns them on at once.
		if (!Contra4redux.me.m_bKeyboardAvailable && Contra4redux.me.m_bHideTouchControls)
		{
			Contra4redux.me.m_bHideTouchControls = false;
			DashResourceProvider.setScreenArea();
		}
		break;
	case GS_DEATH:
		playMusic(MUSIC_GAMEOVER, 1);
		break;
	case GS_EPILOGUE:
		playMusic(MUSIC_ENDING, -1);
		break;
	case GS_INTRO:
	case GS_SPLASH:
	case GS_MENU:
		playMusic(MUSIC_TITLE, -1);
		break;
	}

	// -1 lets each screen choose its own highlighted item.
	setup(-1);
	DashResourceProvider.setRightSoftKey("BACK");
}

/**
 * Builds the widgets of the current screen for the current screen area; sel is the menu item
 * to highlight, -1 for the screen's own choice.
 */
protected void setup(int sel)
{
	AEERect area = DashResourceProvider.getScreenArea();

	// smaller font on narrow screens, as the pause menu does
	if (area.dx < 177)
		m_fontID = 1;
	else
		m_fontID = 0;
	m_font = DashResourceProvider.getFont(m_fontID);

	// Layout example: with area.y 0, dy 200, font height 12 and gap 10 the title sits at y 10 and
	// the body runs from y 32 for 158 pixels, losing a gap above and below the title and one at
	// the bottom.
	int gap = 10;
	if (area.dy < 120)
		gap = 2;

	m_titleY = area.y + gap;
	AEERect body = new AEERect(area);
	body.y += gap + m_font.getHeight() + gap;
	body.dy -= gap + m_font.getHeight() + gap + gap;
	m_body = body;

	// All widgets are dropped first, so a screen that returns early below, or builds nothing,
	// draws no leftovers from the previous layout.
	m_title = null;
	m_text = null;
	m_menu = null;
	m_edit = null;
	m_roll = null;

	// Until the view has its size there is nothing to lay out; sizeChanged comes then.
	if (area.dx <= 4 * m_font.getWidth() || body.dy <= 0)
		return;

	SavePrefs prefs = m_switcher.m_savedPrefs;
	SaveGame sg = m_switcher.m_savedGame;

	switch (m_whichState)
	{
	case GS_MENU:
		m_title = "MAIN MENU";
		m_menu = newMenu(body);
		m_menu.addItem("NEW GAME", MI_NEWGAME);
		// the saved game goes on where it stands, unless it ended in a game over
		if (prefs.progression != 0 && sg.ps.lives >= 0)
			m_menu.addItem("CONTINUE", MI_CONTINUE);
		if (prefs.progression != 0)
			m_menu.addItem("LEVEL SELECT", MI_LEVELSELECT);
		m_menu.addItem("OPTIONS", MI_OPTIONS);
		m_menu.addItem("HELP", MI_HELP);
		m_menu.addItem("ABOUT", MI_ABOUT);
		m_menu.addItem("CREDITS", MI_CREDITS);
		m_menu.addItem("HIGH SCORES", MI_HIGHSCORES);
		m_menu.addItem("QUIT", MI_QUIT);
		break;

	case GS_HELP:
		m_title = "HELP";
		setText(area, body, helpText(), false);
		break;

	case GS_ABOUT:
		m_title = "ABOUT";
		setText(area, body, Contra4redux.me.getAppName() + "\n\nVERSION " + Contra4redux.me.getAppVersion() +
				"\nBUILD " + Contra4redux.me.getBuildVersion(), true);
		break;

	case GS_OPTIONS:
		m_title = "OPTIONS";
		m_menu = newMenu(body);
		m_menu.addItem("SOUND", MI_SOUND);
		m_menu.addItem("CONTROLS", MI_CONTROLS);
		m_menu.addItem("BACK", MI_BACK);
		break;

	case GS_SOUND:
		m_title = "SOUND";
		m_menu = newMenu(body);
		m_menu.addItem("ON", MI_ON);
		m_menu.addItem("OFF", MI_OFF);
		m_menu.addItem("BACK", MI_BACK);
		// With no selection given, the current sound setting is highlighted: ON at index 0, OFF at
		// 1.
		if (sel < 0)
			sel = (prefs.prefSoundOn != 0) ? 0 : 1;
		break;

	case GS_CONTROLTYPE:
	{
		m_title = "CONTROLS";
		m_menu = newMenu(body);
		// Without a keyboard the touch controls are the only input, so they cannot be turned off.
		if (Contra4redux.me.m_bKeyboardAvailable)
		{
			// A selector item: left and right step its options and report their ids to select, so
			// touch changes apply at once; index 1 (OFF) shows while the controls are hidden.
			DashMenuItem touch = new DashMenuItem("TOUCH CONTROLS", MI_TOUCH_ON, body.dy, m_font);
			touch.addOption("ON", MI_TOUCH_ON);
			touch.addOption("OFF", MI_TOUCH_OFF);
			touch.setSelected(Contra4redux.me.m_bHideTouchControls ? 1 : 0);
			m_menu.addMenuItem(touch);
		}
		DashMenuItem kbd = new DashMenuItem("KEYBOARD", MI_KBD, body.dy, m_font);
		kbd.addOption("E S F X, D JUMPS", MI_KBD);
		kbd.addOption("2 Q E S, W JUMPS", MI_KBD + 1);
		kbd.addOption("W A D X, S JUMPS", MI_KBD + 2);
		// Option index equals kbdtype 0..2, matching the ids MI_KBD + kbdtype.
		kbd.setSelected(prefs.kbdtype);
		m_menu.addMenuItem(kbd);
		m_menu.addItem("DONE", MI_DONE);
		break;
	}

	case GS_DEATH:
	{
		m_title = "GAME OVER";
		long points = sg.ps.points;
		String s = "SCORE " + points;
		// rankOf below 10 means the score would enter the table.
		if (rankOf(points) < 10)
			s += "\n\nNEW HIGH SCORE";
		setText(area, body, s, true);
		break;
	}

	case GS_NEWGAME:
		m_title = "NEW GAME";
		break;

	case GS_LEVELSELECT:
		m_title = "LEVEL SELECT";
		m_menu = newMenu(body);
		// Stages 0..unlockedLvl are listed, capped at the eight in STAGES; unlockedLvl 2 gives
		// STAGE 1 to STAGE 3.
		for (int j = 0; j <= sg.unlockedLvl && j < STAGES.length; j++)
			m_menu.addItem("STAGE " + (j + 1), MI_STAGE + j);
		m_menu.addItem("BACK", MI_BACK);
		break;

	case GS_INTRO:
		// Intro and splash use the whole area, with no title above.
		setText(area, area, Contra4redux.me.getAppName(), true);
		break;

	case GS_SPLASH:
		setText(area, area, Contra4redux.me.getAppName() + "\n\n\nPRESS JUMP", true);
		break;

	case GS_PROLOGUE:
		m_title = "PROLOGUE";
		setText(area, body, "THE ENEMY HAS TAKEN THE VALLEY AND BUILT ITS BASES FROM THE JUNGLE TO THE MOUNTAINS.\n\n" +
				"ONE SOLDIER IS DROPPED IN TO FIGHT THROUGH THEM ALL.\n\nPRESS JUMP TO BEGIN.", false);
		break;

	case GS_EPILOGUE:
		m_title = "EPILOGUE";
		setText(area, body, "THE LAST BASE HAS FALLEN AND THE VALLEY IS FREE.\n\n" +
				"THE SOLDIER RIDES HOME.\n\nTHANK YOU FOR PLAYING.", false);
		break;

	case GS_HIGHSCORES:
	{
		m_title = "HIGH SCORES";
		String s = "";
		// The table is read as exactly ten entries, one line each, highest first.
		for (int i = 0; i < 10; i++)
			s += (i + 1) + " " + prefs.highScores[i].initials + " " + prefs.highScores[i].score + "\n";
		setText(area, body, s, true);
		break;
	}

	case GS_INPUTNAME:
	{
		m_title = "NEW HIGH SCORE";
		AEERect top = new AEERect(body);
		top.dy = body.dy / 2;
		setText(area, top, "SCORE " + sg.ps.points + "\n\nENTER YOUR INITIALS", true);
		// The edit box is three characters wide and three lines tall, centred below the text: with
		// a font 8 wide on an area 240 wide it is 24 wide at x area.x + 108.
		int w = 3 * m_font.getWidth();
		AEERect r = new AEERect(area.x + (area.dx - w) / 2, top.y + top.dy, w, 3 * m_font.getHeight());
		m_edit = new DashEditBox(r, 3, m_fontID, IMG_EDITARROWS);
		break;
	}

	case GS_SELECTCHAR:
		m_title = "SELECT PLAYER";
		m_menu = newMenu(body);
		m_menu.addItem("GUNBO\nDOUBLE JUMP", MI_PLAYER);
		m_menu.addItem("BINBAG\nGRENADE DROP", MI_PLAYER + 1);
		// By default the character chosen last is highlighted; item index equals selectedPlayer.
		if (sel < 0)
			sel = sg.selectedPlayer;
		break;

	case GS_CREDITS:
		m_title = "CREDITS";
		m_roll = new DashScrollableText(Contra4redux.me.getAppName() + "\nVERSION " + Contra4redux.me.getAppVersion() +
				"\n\n\nGAME DESIGN, CODE, ART AND MUSIC\nBY THE ORIGINAL TEAM\n\n\nANDROID PORT\n\n\n" +
				"ART AND SOUND IN THIS BUILD\nARE PLACEHOLDERS\n\n\nTHANK YOU FOR PLAYING", body.dx - 4, m_font);
		m_rollY = body.y + body.dy;
		break;

	case GS_QUIT:
		m_title = "QUIT GAME";
		m_menu = newMenu(body);
		m_menu.addItem("YES", MI_YES);
		m_menu.addItem("NO", MI_NO);
		// NO (index 1) is highlighted unless a selection is kept.
		if (sel < 0)
			sel = 1;
		break;

	default:
		m_title = "";
		break;
	}

	// Applied last because the items must exist first; a selection kept over a size change comes
	// back this way.
	if (m_menu != null && sel >= 0)
		m_menu.setSelectedItem(sel);
}

protected DashMenu newMenu(AEERect r)
{
	return new DashMenu(r, 0x00888888, 0x00FF00FF, m_font);
}

/**
 * Short texts are centred; long ones start at the top and scroll.
 */
protected void setText(AEERect area, AEERect r, String s, boolean centre)
{
	m_text = new DashScrollableText(r, 0x00888888, 0x00FF00FF, m_font);
	m_text.setText(s);
	if (centre && m_text.getHeight() <= r.dy)
		m_text.setAlign(Graphics.HCENTER);
}

/**
 * The controls as Contra4redux maps the keyboards and DashEngine lays out the touch pad.
 */
protected String helpText()
{
	String[] qwerty = {
		"E X S F MOVE\nW R Z C DIAGONALS\nD JUMP\nG GRAPPLE\nV DROP DOWN\nT SWITCH WEAPON",
		"2 S Q E MOVE\n1 3 A D DIAGONALS\nW JUMP\nX GRAPPLE\nC DROP DOWN\nZ SWITCH WEAPON",
		"W X A D MOVE\nQ E Z C DIAGONALS\nS JUMP\nF GRAPPLE\nV DROP DOWN\nR SWITCH WEAPON" };
	// The keyboard subtype picks the key list; anything outside 0..2 falls back to the first.
	int kbd = Contra4redux.me.m_iKeyboardSubType;
	if (kbd < 0 || kbd > 2)
		kbd = 0;

	return "YOUR GUN FIRES BY ITSELF. AIM WITH THE DIRECTIONS. DOWN AND JUMP DROPS THROUGH A FLOOR. " +
			"BACK PAUSES THE GAME.\n\n" +
			"KEYPAD\n2 4 6 8 MOVE\n1 3 7 9 DIAGONALS\n5 JUMP\n0 GRAPPLE\n# DROP DOWN\n* SWITCH WEAPON\n\n" +
			"KEYBOARD\n" + qwerty[kbd] + "\nARROWS MOVE\nENTER OR SPACE JUMP\n\n" +
			"TOUCH\nTHE PAD ON THE LEFT MOVES AND AIMS. THE BUTTONS ON THE RIGHT JUMP, GRAPPLE, " +
			"DROP DOWN AND SWITCH WEAPON. TURN THEM ON IN OPTIONS, CONTROLS.";
}

/**
 * Place the score would take in the table, 10 if none.
 */
protected int rankOf(long points)
{
	highScoreEntry[] hs = m_switcher.m_savedPrefs.highScores;
	for (int i = 0; i < 10; i++)
	{
		// enterHighScore keeps the table highest first, so the first entry strictly below the
		// score is its place; a tie ranks under the existing entry, e.g. 400 against 500, 400, 300
		// gives 2.
		if (points > hs[i].score)
			return i;
	}
	return 10;
}

protected void savePrefs()
{
	try
	{
		// Prefs go to storage slot 1; a failure is only printed, and the prefs stay changed in
		// memory.
		DashStorage.storeData(1, m_switcher.m_savedPrefs.serialize());
	}
	catch (Exception e)
	{
		System.out.println("Error serializing saved prefs in gs_MultiState: " + e);
	}
}

/**
 * Starts a menu track unless it already plays. prevBGM then no longer names a level track, so the
 * next level starts its own music.
 */
protected void playMusic(int id, int loops)
{
	if (m_switcher.prevBGM != id)
	{
		DashResourceProvider.playSound(id, loops, false);
		m_switcher.prevBGM = id;
	}
}

protected boolean fromMainMenu()
{
	// The host's fromMainMenu asset tells whether the screen sits over the main menu or over a
	// paused level.
	return ((Boolean)m_handler.getAsset("fromMainMenu")).booleanValue();
}

protected void setSound(int on)
{
	// The preference is stored, applied to the sound system and saved before any music restarts.
	m_switcher.m_savedPrefs.prefSoundOn = on;
	DashResourceProvider.setSound(on);
	savePrefs();
	if (on != 0)
	{
		if (fromMainMenu())
		{
			// Clearing prevBGM makes playMusic start the title track even if it was the last one
			// named before sound went off.
			m_switcher.prevBGM = -1;
			playMusic(MUSIC_TITLE, -1);
		}
		// over a level, its own track (153..162) starts again
		else if (m_switcher.prevBGM >= 153)
			DashResourceProvider.playSound(m_switcher.prevBGM, -1, false);
	}
}

/**
 * Touch controls change the usable screen, so the engine goes through a size change: the screen
 * area is set again and every state, this one included, lays itself out anew.
 */
protected void setTouchControls(boolean show)
{
	Contra4redux.me.m_bHideTouchControls = !show;
	DashEngine.me.sizeChanged(DashEngine.me.m_iRememberedWidth, DashEngine.me.m_iRememberedHeight);
}

/**
 * Starts the chosen character on SaveGame.warpLevel.
 */
protected void startGame(int player)
{
	m_switcher.m_savedGame.selectedPlayer = player;
	// Level select has already set warpLevel and warpPortal, so it goes straight to the level; a
	// new game goes through the prologue first.
	if (m_switcher.tmpMode == GS_LEVELSELECT)
		m_handler.RequestStateChange("level");
	else
		m_handler.RequestStateChange("gs_Prologue");
}

protected void leaveIntro()
{
	// Without a keyboard the game can only be played by touch, so the control screen comes first.
	if (!Contra4redux.me.m_bKeyboardAvailable && Contra4redux.me.m_bHideTouchControls)
	{
		// tmpMode marks this detour so leaveControlType goes on to the splash instead of back to
		// options.
		m_switcher.tmpMode = GS_INTRO;
		m_handler.RequestStateChange("gs_ControlType");
	}
	else
		m_handler.RequestStateChange("gs_Splash");
}

protected void leaveControlType()
{
	if (m_switcher.tmpMode == GS_INTRO)
	{
		// Cleared so that opening the controls later from options returns there.
		m_switcher.tmpMode = 0;
		m_handler.RequestStateChange("gs_Splash");
	}
	else
		m_handler.RequestStateChange("gs_Options");
}

protected void leaveCredits()
{
	// After the ending a score that makes the table is entered too.
	if (m_switcher.tmpMode == GS_EPILOGUE)
	{
		m_switcher.tmpMode = 0;
		// Only after the ending does a qualifying score get entered here; otherwise the credits
		// lead to the main menu.
		if (rankOf(m_switcher.m_savedGame.ps.points) < 10)
		{
			m_handler.RequestStateChange("gs_InputName");
			return;
		}
	}
	m_handler.RequestStateChange("gs_Menu");
}

/**
 * Puts the initials and score into the table at their place, moving the lower entries down.
 */
protected void enterHighScore(String initials)
{
	highScoreEntry[] hs = m_switcher.m_savedPrefs.highScores;
	long points = m_switcher.m_savedGame.ps.points;
	int rank = rankOf(points);
	if (rank < 10)
	{
		// Entries from rank to 8 move down one place, copied into new objects, and the old last
		// entry drops off; for rank 2, entry 8 becomes 9 and so on down to 2 becoming 3.
		for (int i = 9; i > rank; i--)
			hs[i] = new highScoreEntry(hs[i - 1]);
		hs[rank] = new highScoreEntry();
		hs[rank].initials = initials;
		hs[rank].score = points;
		savePrefs();
	}
}

/**
 * Acts on a menu item id. Every branch that changes the state returns at once: the host has
 * destroyed this state by then.
 */
protected void select(int id)
{
	switch (m_whichState)
	{
	case GS_MENU:
		switch (id)
		{
		case MI_NEWGAME:     m_handler.RequestStateChange("gs_NewGame"); break;
		case MI_CONTINUE:    m_handler.RequestStateChange("level"); break;
		case MI_LEVELSELECT: m_handler.RequestStateChange("gs_LevelSelect"); break;
		case MI_OPTIONS:     m_handler.RequestStateChange("gs_Options"); break;
		case MI_HELP:        m_handler.RequestStateChange("gs_Help"); break;
		case MI_ABOUT:       m_handler.RequestStateChange("gs_About"); break;
		case MI_CREDITS:     m_handler.RequestStateChange("gs_Credits"); break;
		case MI_HIGHSCORES:  m_handler.RequestStateChange("gs_Highscores"); break;
		case MI_QUIT:        m_handler.RequestStateChange("gs_QuitConfirm"); break;
		}
		break;

	case GS_OPTIONS:
		switch (id)
		{
		// gs_SideScrolling knows no "gs_Sound", so the sound screen is opened by number.
		case MI_SOUND:    m_handler.RequestStateChange("gs_Sound", GS_SOUND); break;
		case MI_CONTROLS: m_handler.RequestStateChange("gs_ControlType"); break;
		case MI_BACK:     m_handler.RequestStateChange("gs_Menu"); break;
		}
		break;

	case GS_SOUND:
		if (id == MI_ON || id == MI_OFF)
			setSound(id == MI_ON ? 1 : 0);
		// Any other id except -1, BACK included, returns to options.
		if (id != -1)
			m_handler.RequestStateChange("gs_Options");
		break;

	case GS_CONTROLTYPE:
		if (id == MI_TOUCH_ON || id == MI_TOUCH_OFF)
			setTouchControls(id == MI_TOUCH_ON);
		else if (id >= MI_KBD && id <= MI_KBD + 2)
		{
			// The choice is kept in the prefs and in the live keyboard subtype that helpText
			// reads, then saved.
			m_switcher.m_savedPrefs.kbdtype = id - MI_KBD;
			Contra4redux.me.m_iKeyboardSubType = id - MI_KBD;
			savePrefs();
		}
		else if (id == MI_DONE)
			leaveControlType();
		break;

	case GS_LEVELSELECT:
		if (id >= MI_STAGE && id < MI_STAGE + STAGES.length)
		{
			// a stage starts with full lives and no score
			SaveGame sg = m_switcher.m_savedGame;
			sg.ps.Init();
			sg.warpLevel = STAGES[id - MI_STAGE];
			// Set to -1 as for a new game; tmpMode tells startGame and back that this run came
			// from level select.
			sg.warpPortal = -1;
			m_switcher.tmpMode = GS_LEVELSELECT;
			m_handler.RequestStateChange("gs_SelectCharacter");
		}
		else if (id == MI_BACK)
			m_handler.RequestStateChange("gs_Menu");
		break;

	case GS_SELECTCHAR:
		// Ids from MI_PLAYER up name the character by their offset, 50 for selectedPlayer 0.
		if (id >= MI_PLAYER)
			startGame(id - MI_PLAYER);
		break;

	case GS_QUIT:
		if (id == MI_YES)
		{
			// Over a level, "gs_Menu" from this screen goes on to the Switcher, which ends the level.
			if (m_param == 0)
				m_handler.RequestDestroy();
			else
				m_handler.RequestStateChange("gs_Menu");
		}
		else if (id == MI_NO)
			back();
		break;
	}
}

/**
 * KEY_CLR: the way back from each screen.
 */
protected void back()
{
	switch (m_whichState)
	{
	case GS_MENU:
	case GS_SPLASH:
		m_handler.RequestStateChange("gs_QuitConfirm");
		break;
	case GS_INTRO:
		leaveIntro();
		break;
	case GS_SOUND:
		m_handler.RequestStateChange("gs_Options");
		break;
	case GS_CONTROLTYPE:
		leaveControlType();
		break;
	case GS_DEATH:
		// A qualifying score is entered first; otherwise straight to the main menu.
		if (rankOf(m_switcher.m_savedGame.ps.points) < 10)
			m_handler.RequestStateChange("gs_InputName");
		else
			m_handler.RequestStateChange("gs_Menu");
		break;
	case GS_PROLOGUE:
		m_handler.RequestStateChange("gs_SelectCharacter");
		break;
	case GS_SELECTCHAR:
		// Back leads to wherever the character choice came from.
		if (m_switcher.tmpMode == GS_LEVELSELECT)
			m_handler.RequestStateChange("gs_LevelSelect");
		else
			m_handler.RequestStateChange("gs_Menu");
		break;
	case GS_EPILOGUE:
		// tmpMode lets leaveCredits offer high score entry after the ending.
		m_switcher.tmpMode = GS_EPILOGUE;
		m_handler.RequestStateChange("gs_Credits");
		break;
	case GS_CREDITS:
		leaveCredits();
		break;
	case GS_INPUTNAME:
		m_handler.RequestStateChange("gs_Highscores");
		break;
	case GS_QUIT:
		// m_param tells which screen opened the question, 0 for the main menu, else the pause
		// menu.
		if (m_param == 0)
			m_handler.RequestStateChange("gs_Menu");
		else
			m_handler.RequestStateChange("ss_PauseMenu");
		break;
	default:
		// help, about, options, level select, high scores; over a level this is the pause menu
		m_handler.RequestStateChange("gs_Menu");
		break;
	}
}

public boolean KeyPressed(int key)
{
	boolean ret = true;

	if (m_whichState == GS_INPUTNAME && m_edit != null)
	{
		// Select takes the next letter until all three are there, then enters them.
		if ((key == DashEngine.KEY_SELECT || key == DashEngine.KEY_5) && m_edit.getNumChars() < m_edit.getMaxChars())
			m_edit.HandleEvent(DashEngine.KEY_RIGHT);
		else if (key == DashEngine.KEY_SELECT || key == DashEngine.KEY_5)
		{
			enterHighScore(m_edit.getText());
			m_handler.RequestStateChange("gs_Highscores");
		}
		// Clear deletes a letter; with only one left it leaves without an entry.
		else if (!m_edit.HandleEvent(key) && key == DashEngine.KEY_CLR)
			back();
		// Every key is reported as handled while the edit box is up.
		return ret;
	}

	if (m_menu != null)
	{
		switch (key)
		{
		case DashEngine.KEY_SELECT:
		case DashEngine.KEY_5:
			// The menu turns select into the highlighted item's id.
			select(m_menu.HandleAction(key));
			break;
		case DashEngine.KEY_CLR:
			back();
			break;
		case DashEngine.KEY_UP:
		case DashEngine.KEY_DOWN:
		case DashEngine.KEY_2:
		case DashEngine.KEY_8:
			// Moves play a sound and report false; select, back and sideways keys report true.
			DashResourceProvider.playSound(0x00a9, 1, true);
			m_menu.HandleAction(key);
			ret = false;
			break;
		case DashEngine.KEY_LEFT:
		case DashEngine.KEY_RIGHT:
		case DashEngine.KEY_4:
		case DashEngine.KEY_6:
		{
			// Left and right only change selector items; on plain items they would select.
			int id = m_menu.HandleAction(key);
			// Ids 20 to 39 belong to selector options, touch and keyboard; stage and player ids
			// are left to select.
			if (id >= MI_TOUCH_ON && id < MI_STAGE)
				select(id);
			break;
		}
		default:
			ret = false;
			break;
		}
		return ret;
	}

	switch (key)
	{
	case DashEngine.KEY_UP:
	case DashEngine.KEY_DOWN:
	case DashEngine.KEY_2:
	case DashEngine.KEY_8:
		if (m_text != null)
			m_text.HandleAction(key);
		ret = false;
		break;
	case DashEngine.KEY_SELECT:
	case DashEngine.KEY_5:
	case DashEngine.KEY_SOFTLEFT:
		switch (m_whichState)
		{
		case GS_INTRO:     leaveIntro(); break;
		case GS_SPLASH:    m_handler.RequestStateChange("gs_Menu"); break;
		case GS_PROLOGUE:  m_handler.RequestStateChange("level"); break;
		case GS_EPILOGUE:  back(); break;
		case GS_CREDITS:   leaveCredits(); break;
		case GS_DEATH:
			if (rankOf(m_switcher.m_savedGame.ps.points) < 10)
				m_handler.RequestStateChange("gs_InputName");
			else
				m_handler.RequestStateChange("gs_Highscores");
			break;
		// The new game screen moves on by itself in Update, so keys do nothing here.
		case GS_NEWGAME:   break;
		default:           back(); break;
		}
		break;
	case DashEngine.KEY_CLR:
		back();
		break;
	default:
		ret = false;
		break;
	}
	return ret;
}

public boolean KeyReleased(int key)
{
	return false;
}

public void Update()
{
	long t = DashResourceProvider.getAppTime() - m_startTime;

	switch (m_whichState)
	{
	case GS_NEWGAME:
	{
		// A fresh game keeps only the stages reached so far.
		SaveGame sg = new SaveGame();
		// The stages reached and the last character carry over; everything else starts as a new
		// SaveGame has it.
		sg.unlockedLvl = m_switcher.m_savedGame.unlockedLvl;
		sg.selectedPlayer = m_switcher.m_savedGame.selectedPlayer;
		sg.warpLevel = 1;
		sg.warpPortal = -1;
		m_switcher.m_savedGame = sg;
		// Replacing any LEVELSELECT mark makes startGame go through the prologue.
		m_switcher.tmpMode = GS_NEWGAME;
		// The change is requested on the first Update, so this screen never waits for input.
		m_handler.RequestStateChange("gs_SelectCharacter");
		break;
	}
	case GS_INTRO:
		if (t >= INTRO_TIME)
			leaveIntro();
		break;
	// Credits cycle: for a body 158 tall and a roll 300 tall the period is 458 pixels, about 18.3
	// s; at t = 4000 ms the text has risen 100 pixels from the bottom.
	case GS_CREDITS:
		// rolls up from the bottom 25 pixels a second, and round again
		if (m_roll != null)
			m_rollY = m_body.y + m_body.dy - (int)((t / 40) % (m_body.dy + m_roll.getHeight()));
		break;
	}
}

public void Render(Graphics g)
{
	int x = DashResourceProvider.getScreenOffsetX();
	int y = DashResourceProvider.getScreenOffsetY();
	int w = DashResourceProvider.getScreenWidth();

	// blank the background
	g.setColor(0);
	// The whole screen is cleared each frame, so widgets draw over black.
	g.fillRect(x, y, w, DashResourceProvider.getScreenHeight());

	if (m_title != null)
		m_font.drawString(g, m_title, x + w / 2, m_titleY, Graphics.HCENTER | Graphics.TOP);
	if (m_text != null)
		m_text.Draw(g);
	if (m_menu != null)
		m_menu.draw(g, Graphics.HCENTER | Graphics.TOP);
	if (m_edit != null)
		m_edit.draw(g);
	if (m_roll != null)
	{
		// The clip is saved, narrowed to the body so the rolling text never covers the title, and
		// restored for later drawing.
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(m_body.x, m_body.y, m_body.dx, m_body.dy);
		m_roll.draw(g, m_body.x + m_body.dx / 2, m_rollY, Graphics.HCENTER | Graphics.TOP);
		g.setClip(cx, cy, cw, ch);
	}
}

public void sizeChanged(int w, int h)
{
	// lay the screen out again, keeping the selection
	int sel = -1;
	if (m_menu != null)
		sel = m_menu.getSelectedItem();
	String name = null;
	if (m_edit != null)
		name = m_edit.getText();
	setup(sel);
	// setup built a fresh edit box, so the letters typed so far are put back into it.
	if (name != null && m_edit != null)
		m_edit.setText(name);
}

public void Pause()
{
}

public void Resume()
{
}

public void Destroy()
{
}

}
