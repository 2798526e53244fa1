/*
 * Runs the game under Robolectric to check what survives in storage and in static state: save and
 * prefs carried across two boots, which raw resource set an asset level opens, animation tables,
 * the provider's timers, music on and off, and the random helper. Every test that boots goes
 * through boot(), which clears the stored asset level and waits for both save records.
 * freshProcessState() then undoes the static settings a test changed, because the sandbox is
 * shared between tests.
 */
package com.soldalia.games.gunbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;

import javax.microedition.lcdui.Image;

import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(GameRunner.class)
@Config(shadows = BitmapSurface.class)
public class ResourcesTest {

	/** A fresh process: FS holds no level yet. */
	private static Game boot() {
		FS.setAssetLevel(-1);
		Game game = new Game();
		// Record 0 holds the SaveGame and record 1 the prefs, as the writes in
		// savesSurviveARestart show. Waiting for both means the first-launch defaults are on disk
		// before a test reads or overwrites them.
		game.until("save slots written", 5, () -> FS.checkRecord(0) && FS.checkRecord(1));
		return game;
	}

	/** What a test changes here would otherwise reach the next test in the shared sandbox. */
	@After
	public void freshProcessState() {
		FS.setAssetLevel(-1);
		DashResourceProvider.setSound(1);
	}

	@Test
	public void savesSurviveARestart() throws Exception {
		Game first = boot();
		// first launch: the screen size was detected and saved with the prefs
		assertTrue(FS.getAssetLevel() > 10000);

		SaveGame sg = first.switcher().m_savedGame;
		sg.warpLevel = 7;
		sg.warpPortal = 2;
		sg.unlockedLvl = 3;
		sg.selectedPlayer = 1;
		sg.facingR = false;
		// 123456789012 does not fit in an int, so this checks that points survive the round-trip
		// as a full long.
		sg.ps.points = 123456789012L;
		sg.ps.guys[1].currHP = 40;
		assertTrue(DashStorage.storeData(0, sg.serialize()));
		SavePrefs prefs = first.switcher().m_savedPrefs;
		prefs.prefSoundOn = 0;
		prefs.volume = 55;
		// This is set before the prefs are serialized, so record 1 carries it. boot() sets the
		// level back to -1, so reading 32000 after the restart can only come from storage.
		FS.setAssetLevel(32000);
		assertTrue(DashStorage.storeData(1, prefs.serialize()));
		// Takes the first activity through pause, stop and destroy, so the second boot starts from
		// a closed game.
		first.controller.pause().stop().destroy();

		Game second = boot();
		// the saved level wins over detection and picks the set the provider opened
		assertEquals(32000, FS.getAssetLevel());
		assertEquals("huge", FS.s_size);
		assertEquals("android", FS.s_variant);
		SaveGame back = second.switcher().m_savedGame;
		assertEquals(7, back.warpLevel);
		assertEquals(2, back.warpPortal);
		assertEquals(3, back.unlockedLvl);
		assertEquals(1, back.selectedPlayer);
		assertFalse(back.facingR);
		assertEquals(123456789012L, back.ps.points);
		assertEquals(40, back.Guy().currHP);
		assertEquals(55, second.switcher().m_savedPrefs.volume);
		assertEquals(0, DashResourceProvider.getSoundOn());

		// a new game is valid: level 1, no portal, player 0
		SaveGame fresh = new SaveGame();
		// Serializing a default SaveGame and reading it back checks that the defaults survive the
		// round-trip, not just the constructor.
		fresh.unserialize(new SaveGame().serialize());
		assertEquals(1, fresh.warpLevel);
		assertEquals(-1, fresh.warpPortal);
		assertEquals(0, fresh.selectedPlayer);
		assertEquals(0, fresh.Guy().defaultWeapon);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void assetLevelPicksTheSet() throws Exception {
		Game game = boot();
		// The rows differ in the level and in which size set and which variant, reduced or full,
		// the test expects for it; the last column is the expected getQuality().
		int[][] cases = {
			// level, size_variant 93, size_common 6, common 156, quality
			{ 21000, R.raw.large_reduced_androidresf93, R.raw.large_commonresf6, R.raw.commonresf156, 0 },
			{ 22000, R.raw.large_androidresf93, R.raw.large_commonresf6, R.raw.commonresf156, 1 },
			{ 31000, R.raw.huge_reduced_androidresf93, R.raw.huge_commonresf6, R.raw.commonresf156, 0 },
			{ 32000, R.raw.huge_androidresf93, R.raw.huge_commonresf6, R.raw.commonresf156, 1 },
			{ 300, R.raw.large_androidresf93, R.raw.large_commonresf6, R.raw.commonresf156, 1 },
		};
		for (int[] c : cases) {
			FS.setAssetLevel(c[0]);
			// Constructing the provider opens the set for the current level, and rawId keeps
			// answering from that set afterwards.
			new DashResourceProvider(game.engine, "/metainfo.bin");
			// the set stays as opened when the level changes later
			FS.setAssetLevel(-1);
			assertEquals(c[1], FS.rawId(93));
			assertEquals(c[2], FS.rawId(6));
			assertEquals(c[3], FS.rawId(156));
			assertEquals(c[4], DashResourceProvider.getQuality());
		}
		// The loop leaves the last row's set open. Ids -1 and 368 have no file in it, so each
		// lookup yields 0 or null instead of throwing.
		assertEquals(0, FS.rawId(-1));
		assertEquals(0, FS.rawId(368));
		assertNull(FS.getImageRaw(368));
		assertNull(DashResourceProvider.getBinary(368));
		assertEquals(0, DashResourceProvider.getResourceSize(368));

		// images come unscaled, as wide as the file says, and are kept
		byte[] png = DashResourceProvider.getBinary(93);
		// A PNG starts with an 8-byte signature, then the IHDR chunk's 4-byte length and 4-byte
		// type, so bytes 16 to 19 hold the image width as a big-endian int.
		int width = ((png[16] & 0xff) << 24) | ((png[17] & 0xff) << 16) | ((png[18] & 0xff) << 8) | (png[19] & 0xff);
		Image tiles = FS.getImageRaw(93);
		assertEquals(width, tiles.getWidth());
		// This compares identity, not equality: a second lookup returns the cached Image.
		assertTrue(tiles == FS.getImageRaw(93));
		assertEquals(png.length, DashResourceProvider.getResourceSize(93));

		// the fonts without glyph art draw readable text
		for (int id : new int[] { 0, 1, 248 }) {
			DashFont f = DashResourceProvider.getFont(id);
			assertTrue(f.getHeight() >= 10 && f.stringWidth("SCORE") > 20);
		}
	}

	@Test
	public void playerAnimationsLoadAndStep() {
		boot();
		// Each pair is an animation controller id and the least number of states its table must
		// have.
		int[][] dacs = { { 10, 29 }, { 11, 21 }, { 12, 11 }, { 72, 29 }, { 73, 21 }, { 74, 11 } };
		for (int[] d : dacs) {
			DashAnimationController dac = new DashAnimationController();
			assertTrue("DAC " + d[0], dac.Load(d[0]));
			int n = dac.m_animStateTable.length;
			assertTrue("DAC " + d[0] + " has " + n + " states", n >= d[1]);
			HashSet<Integer> reached = new HashSet<Integer>();
			for (int s = 0; s < n; s++) {
				DashAnimState st = dac.m_animStateTable[s];
				for (DashAnimDrawInfo di : st.drawInfos)
					assertTrue("DAC " + d[0] + " state " + s + " image " + di.resID, DashResourceProvider.getImage(di.resID).getWidth() > 0);
				// Passing one past the state's period as the last argument asks for the following
				// state; the result must be a valid index into the same table.
				animUpdateObj next = dac.UpdateState(s, 0, st.period + 1);
				assertTrue("DAC " + d[0] + " state " + s, next.state >= 0 && next.state < n);
				reached.add(next.state);
			}
			// More than one distinct next state shows the table does not send every state to the
			// same one.
			assertTrue("DAC " + d[0] + " steps somewhere", reached.size() > 1);
		}
	}

	@Test
	public void timerPauseRules() throws Exception {
		Game game = boot();
		new DashResourceProvider(game.engine, "/metainfo.bin");
		// Timer 1 does not exist yet, so getTime gives -1; addTimer hands out ids from 1 upward.
		assertEquals(-1, DashResourceProvider.getTime(1));
		assertEquals(1, DashResourceProvider.addTimer());
		assertEquals(2, DashResourceProvider.addTimer());
		DashResourceProvider.m_fakeTime += 80;
		assertEquals(80, DashResourceProvider.getTime(1));

		DashResourceProvider.pauseTimer(1);
		// A second pause on a timer that is already paused changes nothing: timer 1 stays at 80,
		// while timer 2, never paused, reaches 160.
		DashResourceProvider.pauseTimer(1);
		DashResourceProvider.m_fakeTime += 80;
		assertEquals(80, DashResourceProvider.getTime(1));
		assertEquals(160, DashResourceProvider.getTime(2));

		// the system pause freezes all and its end keeps a single pause
		DashResourceProvider.pauseAllTimers();
		DashResourceProvider.m_fakeTime += 80;
		DashResourceProvider.resumeAllTimers();
		DashResourceProvider.m_fakeTime += 80;
		assertEquals(80, DashResourceProvider.getTime(1));
		// Trace: timer 1 is still under its own pause, so it stays at 80. Timer 2 misses the 80 ms
		// under pauseAllTimers and gains only the 80 after the resume, so 160 + 80 = 240.
		assertEquals(240, DashResourceProvider.getTime(2));

		// a reset keeps the pause
		DashResourceProvider.resetTimer(1);
		DashResourceProvider.m_fakeTime += 80;
		// Resetting a paused timer zeroes it and leaves it paused, so these 80 ms do not count;
		// after resumeTimer the next 80 do.
		assertEquals(0, DashResourceProvider.getTime(1));
		DashResourceProvider.resumeTimer(1);
		DashResourceProvider.m_fakeTime += 80;
		assertEquals(80, DashResourceProvider.getTime(1));

		DashResourceProvider.pauseTimer(7);
		DashResourceProvider.resumeTimer(7);
		DashResourceProvider.resetTimer(7);
		// Id 7 was never added, so pause, resume and reset do nothing and getTime reports -1.
		assertEquals(-1, DashResourceProvider.getTime(7));
	}

	@Test
	public void musicPlaysOnlyWhileSoundIsOn() {
		boot();
		// Robolectric's player plays any source as one second of sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] made = new MediaPlayer[1];
		// The create listener keeps the last MediaPlayer the provider makes, so its state can be
		// checked after the provider lets go of it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made[0] = player);
		DashResourceProvider.setSound(0);
		DashResourceProvider.playSound(156, -1, false);
		// With sound off the request is dropped, not queued, so there is no current track.
		assertEquals(-1, DashResourceProvider.getCurrentSound());

		DashResourceProvider.setSound(1);
		DashResourceProvider.playSound(156, -1, false);
		// an effect leaves the music track as Switcher sees it
		DashResourceProvider.playSound(163, 1, true);
		assertEquals(156, DashResourceProvider.getCurrentSound());
		// A loop count of -1 for the music means it repeats until stopped, which matches the
		// isLooping check below.
		assertEquals(-1, DashResourceProvider.getLoopCount());
		assertTrue(made[0].isPlaying() && made[0].isLooping());
		DashResourceProvider.setSound(0);
		assertEquals(-1, DashResourceProvider.getCurrentSound());
		// Switching sound off stops and releases the music player, and in Robolectric's model a
		// released player is in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(made[0]).getState());
	}

	@Test
	public void randIsInclusiveInEitherOrder() {
		HashSet<Integer> seen = new HashSet<Integer>();
		// 400 draws in each order make a missed endpoint very unlikely: for 239..242 the chance
		// that a given value never appears is about (3/4)^400.
		for (int i = 0; i < 400; i++) {
			int r = DashResourceProvider.getRand(239, 242);
			assertTrue(r >= 239 && r <= 242);
			seen.add(r);
			// Bounds given high first still give the inclusive range -10..-3.
			int up = DashResourceProvider.getRand(-3, -10);
			assertTrue(up >= -10 && up <= -3);
			seen.add(up);
		}
		assertTrue(seen.contains(239) && seen.contains(242) && seen.contains(-10) && seen.contains(-3));
		assertEquals(5, DashResourceProvider.getRand(5, 5));
	}
}
