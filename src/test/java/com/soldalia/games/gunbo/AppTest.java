/*
 * Each test builds a fresh Game, which boots the activity and engine on the test thread, then
 * drives it by stepping frames, sending keys and advancing the main looper's clock. The tests
 * cover the records written at boot, the banner's close and return, which Android keys reach the
 * engine under each keyboard configuration, the asset level chosen from the screen size, and
 * pausing, including a pause that arrives while a level is being built.
 */
package com.soldalia.games.gunbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androids.public_.static_;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The launcher activity's own jobs: boot, the banner, keys, screen size, pausing. */
@RunWith(GameRunner.class)
@Config(shadows = BitmapSurface.class)
public class AppTest {
	@Test
	public void bootWritesBothRecordsAndLeavesTheFirstScreen() {
		Game g = new Game();
		assertTrue(g.screen() instanceof gs_FTI);
		// A single frame both passes the first screen and writes both records.
		g.frame();
		assertTrue(FS.checkRecord(0) && FS.checkRecord(1));
		assertTrue(g.screen() instanceof gs_MultiState);
	}

	@Test
	public void bannerClosesComesBackAfterAMinuteAndBackHidesIt() {
		Game g = new Game();
		View banner = g.activity.findViewById(com.lornerex.gamerambo.R.id.layout_advertist_player);
		View close = g.activity.findViewById(com.lornerex.gamerambo.R.id.close_avertist_player);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(((FrameLayout) banner).getChildCount() > 0);
		close.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.GONE, close.getVisibility());
		// Idling 61 seconds of looper time runs whatever the close posted with a delay, and this
		// brings the banner back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(View.VISIBLE, banner.getVisibility());
		g.tap(KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void clevernetAdIsCreatedAndRemoved() {
		Game g = new Game();
		static_.act = g.activity;
		static_ ad = new static_();
		assertTrue(ad.getChildCount() > 0);
		ad.removeAd();
		assertEquals(0, ad.getChildCount());
	}

	/** Presses an Android key and tells whether the engine holds the given logical key. */
	private static boolean reaches(Game g, int androidKey, int engineKey) {
		// The frame after the press lets the engine drain its key queue; the frame after the
		// release clears the key, so the next call starts with nothing held.
		g.down(androidKey);
		g.frame();
		boolean held = g.engine.isKeyPressed(engineKey);
		g.up(androidKey);
		g.frame();
		return held;
	}

	@Test
	public void withoutAKeyboardOnlyBackAndMenuReachTheGame() {
		Game g = new Game();
		g.frame();
		assertTrue(reaches(g, KeyEvent.KEYCODE_MENU, DashEngine.KEY_SOFTLEFT));
		assertTrue(!reaches(g, KeyEvent.KEYCODE_DPAD_LEFT, DashEngine.KEY_LEFT));
	}

	@Test
	@Config(qualifiers = "qwerty")
	public void theThreeQwertyLayouts() {
		Game g = new Game();
		g.frame();
		int[] left = {KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_A};
		for (int layout = 0; layout < 3; layout++) {
			// Each layout should map only its own entry of left[] to KEY_LEFT, e.g. layout 1
			// reaches with Q but not with S or A.
			g.activity.m_iKeyboardSubType = layout;
			for (int other = 0; other < 3; other++)
				assertEquals("layout " + layout + " key " + other, other == layout, reaches(g, left[other], DashEngine.KEY_LEFT));
		}
	}

	@Test
	@Config(qualifiers = "12key")
	public void theKeypadPassesDigits() {
		Game g = new Game();
		g.frame();
		assertTrue(reaches(g, KeyEvent.KEYCODE_5, DashEngine.KEY_5));
		assertTrue(reaches(g, KeyEvent.KEYCODE_POUND, DashEngine.KEY_POUND));
	}

	@Test
	public void assetLevelFromTheScreen() {
		new Game();
		assertEquals(21000, FS.getAssetLevel());
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void aLargeScreenGetsTheHugeSet() {
		new Game();
		assertEquals(31000, FS.getAssetLevel());
	}

	@Test
	public void backgroundPausesTheGameAndItsMusic() {
		Game g = new Game();
		g.frames(2);
		DashResourceProvider.playSound(156, -1, false);
		g.controller.pause();
		assertTrue((Boolean) Game.get(DashEngine.class, g.engine, "systemPause"));
		// The switcher keeps the sound that was playing so that resume can start it again, while
		// nothing plays during the pause.
		assertEquals(156, g.switcher().m_sound);
		assertEquals(-1, DashResourceProvider.getCurrentSound());
		g.controller.resume();
		assertTrue(!(Boolean) Game.get(DashEngine.class, g.engine, "systemPause"));
		assertEquals(156, DashResourceProvider.getCurrentSound());
	}

	@Test
	public void aPauseWhileALevelLoadsWaitsForItEvenWhenTheLoadFails() throws Exception {
		Game g = new Game();
		g.frames(2);
		Switcher sw = g.switcher();
		// sound off, the system pauses while the level is built
		DashResourceProvider.setSound(0);
		// Busy-waits on the private loadingLevel flag, then pauses from this second thread, so
		// Pause arrives while RequestStateChange is still building the level on the test thread.
		Thread pause = new Thread(() -> {
			while (!(Boolean) Game.get(Switcher.class, sw, "loadingLevel"));
			sw.Pause();
		});
		pause.setDaemon(true);
		pause.start();
		sw.m_savedGame.warpLevel = 1;
		sw.m_savedGame.warpPortal = -1;
		sw.RequestStateChange("level");
		// The bounded join turns a Pause that never returns into a failed assertion instead of a
		// hung test; as a daemon, the thread cannot keep the JVM alive.
		pause.join(5000);
		assertTrue(!pause.isAlive());
		// the level's music is left for later, and is not asked of the menu that follows it
		sw.RequestStateChange("gs_Menu");
		DashResourceProvider.setSound(1);
		sw.Resume();
		assertTrue(sw.m_gameState instanceof gs_MultiState);

		// a level that cannot be built ends the program, and a pause then does not wait for it
		sw.m_savedGame.warpLevel = 99;
		sw.RequestStateChange("level");
		assertTrue(g.quit);
		pause = new Thread(sw::Pause);
		pause.setDaemon(true);
		pause.start();
		pause.join(5000);
		assertTrue(!pause.isAlive());
	}
}
