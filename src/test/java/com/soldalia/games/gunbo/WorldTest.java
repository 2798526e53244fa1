package com.soldalia.games.gunbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(shadows = BitmapSurface.class, qualifiers = "12key")
public class WorldTest {

	/** Enters level lvl (1-based) the way a saved game does, with no portal, past its name. */
	private static gs_SideScrolling enter(Game game, int lvl) {
		game.switcher().m_savedGame.warpLevel = lvl;
		game.switcher().m_savedGame.warpPortal = -1;
		game.switcher().RequestStateChange("level");
		gs_SideScrolling level = game.level();
		game.until("level " + lvl + " in play", 40, () -> !level.m_levelIntro);
		return level;
	}

	@Test
	public void playerStandsWalksJumpsShootsAndWarps() {
		Game game = new Game();
		gs_SideScrolling level = enter(game, 12);
		SideScrollingWorld world = level.m_world;
		AvatarPlayer p = level.getPlayer();
		int T = world.GetTileSize();
		assertEquals("STAGE 12 CRATES", world.levelName);

		// on the start, feet on the ground line, and he stays there
		game.frames(5);
		assertEquals(3 * T, p.pos.x);
		assertEquals(27 * T, p.pos.y + p.pos.dy);
		assertTrue(p.onGround);

		game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 4);
		assertTrue(p.pos.x > 3 * T);
		assertEquals(27 * T, p.pos.y + p.pos.dy);

		// once he has moved he fires at will, and hits the target standing in front of him
		Enemy target = world.m_enemies[0];
		game.until("target hit", 60, () -> target.m_health < 8 || target.isDead());

		game.tap(KeyEvent.KEYCODE_5);
		assertTrue(p.pos.y + p.pos.dy < 27 * T - T);
		game.until("landed", 30, () -> p.onGround);
		assertEquals(27 * T, p.pos.y + p.pos.dy);

		// the wall in column 1 stops him, short of the world's edge
		game.hold(KeyEvent.KEYCODE_DPAD_LEFT, 12);
		assertEquals(2 * T, p.pos.x);

		// the exit warp to 9999 loads the next level
		p.setPos(66 * T, 24 * T);
		game.until("next level", 40, () -> game.screen() != level && game.screen() instanceof gs_SideScrolling);
		assertNotSame(level, game.level());
		assertEquals(13, game.level().getLevel() + 1);
		assertEquals("STAGE 13 GUARD", game.level().m_world.levelName);
	}
}
