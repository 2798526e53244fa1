/*
 * Boots a whole Game and steers it through the menu screens with keys and touches, checking which
 * gs_MultiState mode is shown, what each menu offers, and what ends up in the saved game, the
 * saved preferences and DashStorage. Each boot() creates a new Game, so a second boot within one
 * test stands for a restart, and only stored records and static DashResourceProvider state carry
 * across it. The helpers wait on the screen mode with game.until and move a DashMenu's highlight
 * by DPAD_DOWN until the wanted item id is selected. newGame walks from New Game through the
 * character choice and the prologue into a gs_SideScrolling level.
 */
package com.soldalia.games.gunbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The menu and story screens, driven through the activity's keys and touches from the program's
 * start, on a device with a QWERTY keyboard.
 */
@RunWith(GameRunner.class)
@Config(shadows = BitmapSurface.class, qualifiers = "qwerty")
public class MenuTest {
	/**
	 * Replaced on every boot(); tests that boot twice read the stored state through the second
	 * instance.
	 */
	private Game game;

	/**
	 * Null while the current AppState is not a gs_MultiState, for example during a level, so at()
	 * then reads false instead of throwing.
	 */
	private gs_MultiState screen() {
		AppState s = game.screen();
		return s instanceof gs_MultiState ? (gs_MultiState) s : null;
	}

	private boolean at(int mode) {
		return screen() != null && screen().m_whichState == mode;
	}

	/**
	 * The label names the awaited mode if game.until gives up after its bound of 100.
	 */
	private void reach(int mode) {
		game.until("screen " + mode, 100, () -> at(mode));
	}

	/**
	 * Id of the highlighted item: getSelectedItem indexes menuItems, and that DashMenuItem's
	 * getCurrOption is what the tests compare with the MI_ constants.
	 */
	private static int item(DashMenu m) {
		return ((DashMenuItem) m.menuItems.elementAt(m.getSelectedItem())).getCurrOption();
	}

	/** Moves the highlight down to the item with this id and selects it. */
	private void choose(DashMenu m, int id) {
		// At most ten presses and only downward, so an id the menu never highlights fails at the
		// assert with the id actually reached, rather than looping.
		for (int i = 0; i < 10 && item(m) != id; i++) game.tap(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(id, item(m));
		game.tap(KeyEvent.KEYCODE_ENTER);
	}

	private void choose(int id) {
		choose(screen().m_menu, id);
	}

	/** Starts the program; the intro goes on by itself, the title on a key. */
	private void boot() {
		// setSound is static, so without this reset a value left by an earlier test or boot would
		// carry into the new Game.
		DashResourceProvider.setSound(1);	// as in a new process
		game = new Game();
		reach(gs_MultiState.GS_SPLASH);
		game.tap(KeyEvent.KEYCODE_ENTER);
		reach(gs_MultiState.GS_MENU);
	}

	private void newGame(int player) {
		choose(gs_MultiState.MI_NEWGAME);
		reach(gs_MultiState.GS_SELECTCHAR);
		// Character items are numbered on from MI_PLAYER, so player 1 selects MI_PLAYER + 1.
		choose(gs_MultiState.MI_PLAYER + player);
		reach(gs_MultiState.GS_PROLOGUE);
		game.tap(KeyEvent.KEYCODE_ENTER);
		game.until("level", 10, () -> game.screen() instanceof gs_SideScrolling);
	}

	@Test
	public void newGameStartsLevelOneWithTheChosenCharacter() {
		boot();
		newGame(1);
		Switcher sw = game.switcher();
		// m_lvl counts from 0, so the first level reads 0.
		assertEquals(0, game.level().m_lvl);
		assertEquals(1, sw.m_savedGame.selectedPlayer);
		// Character 1 can drop grenades; PlayTest's terminal switch checks the same flag after
		// changing to character 1.
		assertTrue(game.level().m_playerAvatar.m_bCanGrenadeDrop);
		assertEquals(6, sw.m_savedGame.ps.lives);
		// The current sound id once a level is running; quitConfirmOverAPausedLevel checks that it
		// returns to this value.
		assertEquals(156, DashResourceProvider.getCurrentSound());
	}

	/** Tells whether the current menu offers an item with this id. */
	private boolean offers(int id) {
		// Scans every item rather than only the highlighted one, so it answers whatever the
		// highlight is on.
		for (Object o : screen().m_menu.menuItems)
			if (((DashMenuItem) o).getCurrOption() == id) return true;
		return false;
	}

	@Test
	public void levelSelectOffersTheStagesReachedAndStartsTheChosenOneAtItsLevel() {
		boot();
		// On a fresh boot the main menu leaves level select out; the test then raises progression
		// to make it appear.
		assertFalse(offers(gs_MultiState.MI_LEVELSELECT));
		game.switcher().m_savedPrefs.progression = 1;
		game.switcher().m_savedGame.unlockedLvl = 2;
		// The menu state is requested again so that it is built from the raised progression and
		// unlockedLvl.
		game.switcher().RequestStateChange("gs_Menu");
		choose(gs_MultiState.MI_LEVELSELECT);
		reach(gs_MultiState.GS_LEVELSELECT);
		// With unlockedLvl 2, stage items run up to MI_STAGE + 2 and stop there.
		assertTrue(offers(gs_MultiState.MI_STAGE + 2));
		assertFalse(offers(gs_MultiState.MI_STAGE + 3));
		choose(gs_MultiState.MI_STAGE + 2);
		reach(gs_MultiState.GS_SELECTCHAR);
		choose(gs_MultiState.MI_PLAYER);
		game.until("level", 10, () -> game.screen() instanceof gs_SideScrolling);
		// Stage 2 gives warpLevel 6 and a 0-based m_lvl of 5, one below it.
		assertEquals(6, game.switcher().m_savedGame.warpLevel);
		assertEquals(5, game.level().m_lvl);
	}

	@Test
	public void continueResumesTheSavedGameAlsoAfterARestart() {
		boot();
		assertFalse(offers(gs_MultiState.MI_CONTINUE));
		newGame(1);
		// Enters level 3, counted from 1, so the saved game points there and continue later lands
		// on m_lvl 2.
		game.enter(3);
		playerStats ps = game.switcher().m_savedGame.ps;
		ps.lives = 4;
		ps.points = 1234;
		game.switcher().RequestStateChange("gs_Menu");
		// Two passes: the first continues in the same Game, the second after the boot() at the end
		// of the first pass, so it resumes from the stored record alone.
		for (int restart = 0; restart < 2; restart++) {
			choose(gs_MultiState.MI_CONTINUE);
			game.until("level", 10, () -> game.screen() instanceof gs_SideScrolling);
			assertEquals(2, game.level().m_lvl);
			assertTrue(game.level().m_playerAvatar.m_bCanGrenadeDrop);
			// the stored record holds no lives (playerStats.serialize), so a restart gives a full set
			assertEquals(restart == 0 ? 4 : 6, game.switcher().m_savedGame.ps.lives);
			assertEquals(1234, game.switcher().m_savedGame.ps.points);
			boot();
		}
	}

	@Test
	public void eachMainMenuScreenOpensAndBackReturnsToTheMenu() {
		boot();
		// Pairs of main-menu item id and the screen mode that item opens.
		int[][] screens = { { gs_MultiState.MI_HELP, gs_MultiState.GS_HELP }, { gs_MultiState.MI_ABOUT, gs_MultiState.GS_ABOUT },
				{ gs_MultiState.MI_CREDITS, gs_MultiState.GS_CREDITS }, { gs_MultiState.MI_HIGHSCORES, gs_MultiState.GS_HIGHSCORES } };
		for (int[] s : screens) {
			choose(s[0]);
			reach(s[1]);
			// Each screen runs a few frames before BACK is pressed.
			game.frames(3);
			game.tap(KeyEvent.KEYCODE_BACK);
			reach(gs_MultiState.GS_MENU);
		}
	}

	@Test
	public void menuItemsWrapToTheMenusWidthAndLongWordsToTheLine() {
		boot();
		DashFont f = DashResourceProvider.getFont(0);
		// The two menus differ only in height, and 20 is less than either item's height. Equal
		// item heights therefore show that wrapping depends on the menu's width alone.
		DashMenu wide = new DashMenu(new AEERect(0, 0, 300, 20), 0, 0, f);
		DashMenu tall = new DashMenu(new AEERect(0, 0, 300, 400), 0, 0, f);
		wide.addItem("HIGH SCORES", 1);
		tall.addItem("HIGH SCORES", 1);
		assertEquals(((DashMenuItem) tall.menuItems.elementAt(0)).getHeight(), ((DashMenuItem) wide.menuItems.elementAt(0)).getHeight());
		// a word longer than two lines breaks once after its period, then where the line is full
		int w = f.stringWidth("WWWWWWWW");
		for (String line : WordWrap.WrapString(w, "A.BBBBBBBBBBBBBBBBBBBBBBBBBBBB", f)) {
			assertFalse(line.isEmpty());
			assertTrue(f.stringWidth(line) <= w);
		}
	}

	@Test
	public void soundTurnedOffInOptionsStaysOffAfterARestart() {
		boot();
		choose(gs_MultiState.MI_OPTIONS);
		reach(gs_MultiState.GS_OPTIONS);
		choose(gs_MultiState.MI_SOUND);
		reach(gs_MultiState.GS_SOUND);
		choose(gs_MultiState.MI_OFF);
		// Choosing OFF returns to the options screen and applies the change to
		// DashResourceProvider at once.
		reach(gs_MultiState.GS_OPTIONS);
		assertEquals(0, DashResourceProvider.getSoundOn());

		// boot() sets sound to 1 before creating the Game, so reading 0 afterwards shows the
		// stored prefSoundOn took precedence.
		boot();
		assertEquals(0, game.switcher().m_savedPrefs.prefSoundOn);
		assertEquals(0, DashResourceProvider.getSoundOn());
	}

	@Test
	public void controlTypeShowsTheTouchControlsAndTheDpadMovesThePlayer() throws Exception {
		boot();
		// the keyboard slides shut
		Configuration c = new Configuration(game.activity.getResources().getConfiguration());
		c.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		game.activity.onConfigurationChanged(c);
		// Hiding the keyboard alone leaves the touch controls off; they come on once the
		// control-type screen is reached.
		assertFalse(game.activity.ShowTouchControls());

		choose(gs_MultiState.MI_OPTIONS);
		reach(gs_MultiState.GS_OPTIONS);
		choose(gs_MultiState.MI_CONTROLS);
		reach(gs_MultiState.GS_CONTROLTYPE);
		assertTrue(game.activity.ShowTouchControls());
		// One frame for the engine to lay out the control strip before the heights are compared.
		game.frame();
		// the screen area no longer covers the control strip
		assertEquals(game.engine.getUsableHeight(), DashResourceProvider.getScreenHeight());
		assertTrue(DashResourceProvider.getScreenHeight() < game.engine.getHeight());

		// the keyboard layout: two steps right from the first
		game.tap(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.tap(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Each DPAD_RIGHT steps the subtype by one from 0, and the choice is stored at once:
		// record 1 read into a new SavePrefs already holds kbdtype 2 before the screen is left.
		assertEquals(2, game.activity.m_iKeyboardSubType);
		SavePrefs stored = new SavePrefs();
		stored.unserialize(DashStorage.loadData(1));
		assertEquals(2, stored.kbdtype);

		choose(gs_MultiState.MI_DONE);
		reach(gs_MultiState.GS_OPTIONS);
		game.tap(KeyEvent.KEYCODE_BACK);
		reach(gs_MultiState.GS_MENU);
		newGame(0);
		// Waits until no sub-state covers the level and m_transitionTimer is back at -1, so the
		// touches below reach the player.
		game.until("play", 200, () -> game.sub() == null && game.level().m_transitionTimer == -1L);
		game.frame();

		AvatarPlayer p = game.level().m_playerAvatar;
		int x0 = p.pos.x;
		// The touch goes at m_DPAD_x plus a third of m_DPAD_WIDTH, on row m_DPAD_y; held for ten
		// frames it must move the player toward larger x.
		int x = game.engine.m_DPAD_x + game.engine.m_DPAD_WIDTH / 3;
		int y = game.engine.m_DPAD_y;
		game.touch(MotionEvent.ACTION_DOWN, x, y);
		game.frames(10);
		game.touch(MotionEvent.ACTION_UP, x, y);
		game.frame();
		assertTrue("player moved from " + x0 + " to " + p.pos.x, p.pos.x > x0);
	}

	@Test
	@Config(qualifiers = "nokeys")
	public void withoutAKeyboardTheIntroTurnsOnTheTouchControlsAndTheyWorkTheMenus() {
		DashResourceProvider.setSound(1);
		game = new Game();
		// Without keys and with the keyboard reported hidden, the intro goes to the control-type
		// screen by itself. BACK there leads to the splash, and the jump button then leaves the
		// splash as a key would.
		Configuration c = new Configuration(game.activity.getResources().getConfiguration());
		c.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		game.activity.onConfigurationChanged(c);
		reach(gs_MultiState.GS_CONTROLTYPE);
		assertTrue(game.activity.ShowTouchControls());
		game.tap(KeyEvent.KEYCODE_BACK);
		reach(gs_MultiState.GS_SPLASH);

		// the jump button
		int x = game.engine.m_BUTTON_JUMP_pos;
		int y = game.engine.m_DPAD_y;
		game.touch(MotionEvent.ACTION_DOWN, x, y);
		game.frame();
		game.touch(MotionEvent.ACTION_UP, x, y);
		reach(gs_MultiState.GS_MENU);
	}

	@Test
	public void gameOverWithAHighScoreTakesThreeInitialsAndListsThem() throws Exception {
		boot();
		newGame(0);
		playerStats ps = game.switcher().m_savedGame.ps;
		// Points of 5000 and no lives left, then a death, give a game over whose score ranks first
		// in the table.
		ps.points = 5000;
		ps.lives = 0;
		game.level().handlePlayerDeath();
		reach(gs_MultiState.GS_DEATH);
		game.tap(KeyEvent.KEYCODE_ENTER);
		reach(gs_MultiState.GS_INPUTNAME);

		// A, up to B, add A, add A, up twice to C
		int[] keys = { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
				KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP };
		for (int k : keys) game.tap(k);
		assertEquals("BAC", screen().m_edit.getText());
		game.tap(KeyEvent.KEYCODE_ENTER);
		reach(gs_MultiState.GS_HIGHSCORES);

		highScoreEntry[] hs = game.switcher().m_savedPrefs.highScores;
		assertEquals("BAC", hs[0].initials);
		assertEquals(5000, hs[0].score);
		// After the insert, KDE stands second in the table.
		assertEquals("KDE", hs[1].initials);
		SavePrefs stored = new SavePrefs();
		// Record 1 of DashStorage, read into a new SavePrefs, already holds the new entry.
		stored.unserialize(DashStorage.loadData(1));
		assertEquals("BAC", stored.highScores[0].initials);
		// The first line of the high-score screen's text shows the new initials.
		assertTrue(screen().m_text.m_text[0].contains("BAC"));

		game.tap(KeyEvent.KEYCODE_ENTER);
		reach(gs_MultiState.GS_MENU);
		// a game that is over can't be continued
		assertFalse(offers(gs_MultiState.MI_CONTINUE));
	}

	@Test
	public void quitConfirmOverAPausedLevelReturnsToTheMainMenu() {
		boot();
		newGame(0);
		// BACK during play opens ss_PauseMenu as a sub-state over the level, not as a new screen.
		game.tap(KeyEvent.KEYCODE_BACK);
		assertTrue(game.sub() instanceof ss_PauseMenu);
		// Three downs from the first pause item and ENTER open the confirm screen, a gs_MultiState
		// sub-state whose mode is asserted as 16.
		for (int i = 0; i < 3; i++) game.tap(KeyEvent.KEYCODE_DPAD_DOWN);
		game.tap(KeyEvent.KEYCODE_ENTER);
		assertEquals(16, ((gs_MultiState) game.sub()).m_whichState);

		// NO is highlighted at first and leads back to the pause menu
		game.tap(KeyEvent.KEYCODE_ENTER);
		assertTrue(game.sub() instanceof ss_PauseMenu);
		for (int i = 0; i < 3; i++) game.tap(KeyEvent.KEYCODE_DPAD_DOWN);
		game.tap(KeyEvent.KEYCODE_ENTER);
		// UP moves the highlight off NO, so this ENTER confirms and leads to the main menu.
		game.tap(KeyEvent.KEYCODE_DPAD_UP);
		game.tap(KeyEvent.KEYCODE_ENTER);
		reach(gs_MultiState.GS_MENU);
		// The menu's sound id is 150; starting a level must bring back 156.
		assertEquals(150, DashResourceProvider.getCurrentSound());

		// the menu's music does not keep the next level silent
		newGame(0);
		assertEquals(156, DashResourceProvider.getCurrentSound());
	}

	@Test
	public void quitConfirmFromTheMainMenuEndsTheProgram() {
		boot();
		choose(gs_MultiState.MI_QUIT);
		reach(gs_MultiState.GS_QUIT);
		game.tap(KeyEvent.KEYCODE_ENTER);
		// ENTER on the first highlight declines and returns to the menu. game.quit is set only by
		// ENTER after UP has moved the highlight.
		reach(gs_MultiState.GS_MENU);
		choose(gs_MultiState.MI_QUIT);
		reach(gs_MultiState.GS_QUIT);
		game.tap(KeyEvent.KEYCODE_DPAD_UP);
		assertFalse(game.quit);
		game.tap(KeyEvent.KEYCODE_ENTER);
		assertTrue(game.quit);
	}
}
