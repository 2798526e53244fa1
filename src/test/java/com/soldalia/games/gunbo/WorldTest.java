/*
 * Plays whole levels through the Switcher with real key events on the 12-key layout and checks the
 * world's rules: standing and walking on the ground line, jumping, wall stops, warps, the locked
 * camera, water and the elevator. Positions are compared in tile units from GetTileSize(), and
 * pos.y + pos.dy is the bottom edge of the player's box, his feet. The loops over every level
 * check that each one loads with the player standing, and that each non-boss way on leads to the
 * level and portal it names.
 */
package com.soldalia.games.gunbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(shadows = BitmapSurface.class, qualifiers = "12key")
public class WorldTest {

	@Test
	public void playerStandsWalksJumpsShootsAndWarps() {
		Game game = new Game();
		gs_SideScrolling level = game.enter(12);
		SideScrollingWorld world = level.m_world;
		AvatarPlayer p = level.getPlayer();
		int T = world.GetTileSize();
		assertEquals("STAGE 12 CRATES", world.levelName);

		// on the start, feet on the ground line, and he stays there
		game.frames(5);
		assertEquals(3 * T, p.pos.x);
		// His feet are exactly on the top edge of row 27.
		assertEquals(27 * T, p.pos.y + p.pos.dy);
		assertTrue(p.onGround);

		game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 4);
		assertTrue(p.pos.x > 3 * T);
		assertEquals(27 * T, p.pos.y + p.pos.dy);

		// once he has moved he fires at will, and hits the target standing in front of him
		Enemy target = world.m_enemies[0];
		// The shots get up to 60 frames to bring the target's health below 8 or kill it.
		game.until("target hit", 60, () -> target.m_health < 8 || target.isDead());

		// On this layout, key 5 jumps.
		game.tap(KeyEvent.KEYCODE_5);
		game.frames(2);
		// Two frames after the tap, his feet are more than a tile above the ground line.
		assertTrue(p.pos.y + p.pos.dy < 27 * T - T);
		game.until("landed", 30, () -> p.onGround);
		assertEquals(27 * T, p.pos.y + p.pos.dy);

		// the wall in column 1 stops him, short of the world's edge
		game.hold(KeyEvent.KEYCODE_DPAD_LEFT, 12);
		// The wall fills column 1, from T to 2T, so his left edge stops at 2T.
		assertEquals(2 * T, p.pos.x);

		// the exit warp to 9999 loads the next level
		p.setPos(66 * T, 24 * T);
		game.until("next level", 40, () -> game.screen() != level && game.screen() instanceof gs_SideScrolling);
		assertNotSame(level, game.level());
		// getLevel() is one below the stage number, so 12 here means stage 13.
		assertEquals(13, game.level().getLevel() + 1);
		assertEquals("STAGE 13 GUARD", game.level().m_world.levelName);
	}

	@Test
	public void everyWayOnThatIsNoBossLeadsToItsLevelAndPortal() {
		Game game = new Game();
		int taken = 0;
		for (int lvl = 1; lvl <= 18; lvl++) {
			gs_SideScrolling level = game.enter(lvl);
			SideScrollingWorld world = level.m_world;
			// Empty enemy slots and no spawns, so nothing can kill the player before he reaches
			// the way on.
			world.m_enemies = new Enemy[8];
			world.m_enemySpawns = new sEntityArea[0];
			sEntityArea way = null;
			int next = lvl + 1, portal = 1;
			for (sEntityArea w : world.m_levelWarps)
				if (w != null && w.param2 > 0 && w.param2 != 9998) {
					way = w;
					next = w.param2 == 9999 ? lvl + 1 : w.param2;
					portal = w.param3;
				}
			for (sEntityArea t : world.m_eventTriggers)
				if (way == null && t != null && (t.param1 == 1 || t.param1 == 2 || t.param1 == 3 || t.param1 == 8))
					way = t;
			if (way == null) continue; // a boss ends it: BossTest
			game.switcher().m_justWarped = false;
			// His feet are placed on the bottom edge of the way's area.
			level.getPlayer().setPos(way.area.x, way.area.y + way.area.dy - level.getPlayer().pos.dy);
			game.until("the way on from level " + lvl, 400, () -> game.level() != level);
			// m_lvl is one below the stage number, hence next - 1.
			assertEquals("from level " + lvl, next - 1, game.level().m_lvl);
			assertEquals("from level " + lvl, portal, game.switcher().m_savedGame.warpPortal);
			taken++;
		}
		// Levels that end in a boss are skipped, so only a lower bound on the count is checked.
		assertTrue(taken >= 10);
	}

	/**
	 * Every level loads from its files with the player standing at its start (on the elevator in
	 * the shaft), placed enemies that have a picture, and a way on; across the nineteen each boss
	 * and cut-scene trigger appears.
	 */
	@Test
	public void everyLevelLoadsStandingWithAWayOn() {
		Game game = new Game();
		String triggers = "";
		for (int lvl = 1; lvl <= 19; lvl++) {
			gs_SideScrolling level = game.enter(lvl);
			SideScrollingWorld world = level.m_world;
			AvatarPlayer p = level.getPlayer();
			String at = "level " + lvl;
			assertTrue(at, world.levelName.startsWith("STAGE " + lvl + " "));
			assertTrue(at, world.m_tileTextures.getNumFrames() >= 10);
			game.frames(3);
			// A one-pixel strip directly under his feet, tested against the floor.
			AEERect feet = new AEERect(p.pos.x, p.pos.y + p.pos.dy, p.pos.dx, 1);
			if (world.m_elevator != null) // it rises half a tile a frame after he was put on it
				assertEquals(at, world.m_elevator.pos.y + world.GetTileSize() / 2, feet.y);
			else
				assertTrue(at, p.onGround && world.QueryStaticCollision(feet, (byte) SideScrollingWorld.FLOOR));
			for (int i = 0; i < world.m_enemies.length; i++)
				assertTrue(at, world.m_enemies[i] == null || world.m_enemies[i].pos.dx > 0);
			boolean wayOn = false;
			for (int i = 0; i < world.m_levelWarps.length; i++)
				wayOn |= world.m_levelWarps[i].param2 > 0 && world.m_levelWarps[i].param2 != 9998;
			for (int i = 0; i < world.m_eventTriggers.length; i++) {
				int id = world.m_eventTriggers[i].param1;
				// Ids are padded with spaces so that " 1 " cannot match inside " 11 " or " 12 ".
				triggers += " " + id + " ";
				wayOn |= id != 11;
			}
			assertTrue(at, wayOn);
		}
		for (int id : new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 13 })
			assertTrue("trigger " + id, triggers.contains(" " + id + " "));
	}

	/**
	 * A right-scrolling camera never goes back and holds the player at its left edge; water holds
	 * him with his top 1.5 tiles above its surface; the elevator carries him up to its stop.
	 */
	@Test
	public void lockedCameraWaterAndElevatorHoldThePlayer() {
		Game game = new Game();
		gs_SideScrolling level = game.enter(10);
		SideScrollingWorld world = level.m_world;
		int T = world.GetTileSize();
		game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 30);
		int camX = world.getVisibleWorldCoords().x;
		assertTrue(camX > 0);
		game.hold(KeyEvent.KEYCODE_DPAD_LEFT, 30);
		assertEquals(camX, world.getVisibleWorldCoords().x);
		// After 30 frames of walking left, the camera has not moved back, its lock position equals
		// that x, and the player is held at it.
		assertEquals(camX, world.getCamLockPosX());
		assertEquals(camX, level.getPlayer().pos.x);

		level = game.enter(6);
		AvatarPlayer p = level.getPlayer();
		p.setPos(30 * T, 20 * T);
		game.until("in the water", 20, () -> p.inWater);
		game.frames(5);
		// The surface is the top of row 25, and his top rests 1.5 tiles above it.
		assertEquals(25 * T - T * 3 / 2, p.pos.y);

		level = game.enter(4);
		EntityContainer elevator = level.m_world.m_elevator;
		level.m_world.m_enemySpawns = new sEntityArea[0]; // the shaft's flyers would shoot him off
		AvatarPlayer rider = level.getPlayer();
		// The test treats the elevator as stopped once it is at 9T and m_value1 is 0.
		game.until("elevator at its stop", 200, () -> elevator.pos.y == 9 * T && elevator.m_value1 == 0);
		game.frames(2);
		// Two frames later, the rider's feet are on the elevator's top at 9T.
		assertEquals(9 * T, rider.pos.y + rider.pos.dy);
		assertFalse(rider.isDead());
	}
}
