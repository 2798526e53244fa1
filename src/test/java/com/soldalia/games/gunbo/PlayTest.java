package com.soldalia.games.gunbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(shadows = BitmapSurface.class, qualifiers = "12key")
public class PlayTest {
	private Game game;
	private gs_SideScrolling level;
	private SideScrollingWorld world;
	private AvatarPlayer p;
	private int T;

	/** Boots and enters level lvl (1-based) as a saved game does, past its intro, with no enemies. */
	private void enter(int lvl) {
		if (game == null) {
			game = new Game();
			game.frame();
		}
		game.switcher().m_savedGame.warpLevel = lvl;
		game.switcher().m_savedGame.warpPortal = -1;
		game.switcher().RequestStateChange("level");
		level = game.level();
		game.until("level " + lvl + " in play", 200, () -> !level.m_levelIntro && sub() == null);
		world = level.m_world;
		world.m_enemies = new Enemy[8];
		world.m_enemySpawns = new sEntityArea[0];
		p = level.getPlayer();
		T = world.GetTileSize();
	}

	private AppState sub() {
		return (AppState) Game.get(gs_SideScrolling.class, level, "m_gameState");
	}

	private guyStats guy() {
		return game.switcher().m_savedGame.Guy();
	}

	private void log(String s) {
		System.out.println(s);
	}

	@Test
	public void aPodShotDownDropsAPowerUpThatChangesTheWeapon() {
		enter(1);
		EntityContainer pod = world.m_containers[0];
		// the power-up lying on the way is left behind
		world.m_powerUps[0] = null;
		game.down(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.until("pod in view", 60, () -> pod.pos.x != 24 * T);
		game.up(KeyEvent.KEYCODE_DPAD_RIGHT);
		log("pod " + pod.pos.x + "," + pod.pos.y + " player " + p.pos.x);
		game.down(KeyEvent.KEYCODE_DPAD_UP);
		for (int i = 0; i < 80 && world.m_containers[0] != null; i++) {
			game.frame();
			log("f" + i + " pod " + pod.pos.x + "," + pod.pos.y + " proj " + world.m_projectiles.size() + " st " + p.m_state + " torso " + p.m_DAC_states[0]);
		}
		game.up(KeyEvent.KEYCODE_DPAD_UP);
		assertNull(world.m_containers[0]);
		EntityContainer pu = world.m_powerUps[0];
		assertNotNull(pu);
		assertEquals(2, pu.getValue1());
		game.until("power-up landed", 40, () -> pu.onGround);
		log("pu " + pu.pos.x + "," + pu.pos.y + " player " + p.pos.x + "," + p.pos.y);
		assertEquals(0, guy().weapSlotA);
		game.down(pu.pos.x > p.pos.x ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
		game.until("picked up", 40, () -> world.m_powerUps[0] == null);
		assertEquals(2, guy().weapSlotA);
	}
}
