/*
 * Each test boots a Game with a qwerty keyboard. For each BOSSES pair, it loads the level with its
 * enemies cleared, moves the player beside the trigger whose param1 names the boss, and steps
 * frames until the fight starts. The tests then check that the boss kills and retargets the
 * player, that shots wear it down and its death leads to its outcome, the hive spore's path, a
 * trigger that is no boss, and that boss animation files cover every state and event.
 */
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

/** The eight boss fights, each on the level holding its trigger, as gs_SideScrolling runs them. */
@RunWith(GameRunner.class)
@Config(shadows = BitmapSurface.class, qualifiers = "qwerty")
public class BossTest {
	/** Level (1-based) holding each boss trigger. */
	private static final int[][] BOSSES = { { 0, 2 }, { 4, 5 }, { 5, 7 }, { 6, 8 }, { 7, 11 }, { 11, 13 }, { 13, 17 }, { 12, 19 } };

	private Game game;

	private gs_SideScrolling gs() {
		return game.level();
	}

	private AppState scene() {
		return (AppState) Game.get(gs_SideScrolling.class, gs(), "m_scene");
	}

	/** Loads a level with only the boss to fight and steps until the level's intro is over. */
	private void load(int level) {
		// Nine lives, so the deaths the fights cause do not use up the saved lives.
		game.switcher().m_savedGame.ps.lives = 9;
		game.enter(level);
		gs().m_world.m_enemies = new Enemy[8];
		gs().m_world.m_enemySpawns = new sEntityArea[0];
	}

	/** Walks the player into the level's boss trigger, a screen short of the far wall, and lets the fight start. */
	private BossBattle enter(int boss, int level) {
		load(level);
		sEntityArea trigger = null;
		for (sEntityArea a : gs().m_world.m_eventTriggers)
			if (a.param1 == boss) trigger = a;
		assertNotNull("boss " + boss + " trigger on level " + level, trigger);
		AvatarPlayer p = gs().m_playerAvatar;
		// Keeps the player's height and moves him 300 units left of the trigger's far edge.
		p.setPos(trigger.area.x + trigger.area.dx - 300, p.pos.y);
		game.until("boss " + boss + " starts", 5, () -> gs().m_boss != null && gs().m_boss.isStarted());
		assertEquals(boss, gs().m_boss.getWhichBoss());
		// The trigger is spent: its param1 reads -1 once the fight has started.
		assertEquals(-1, trigger.param1);
		return gs().m_boss;
	}

	@Test
	public void eachBossTriggerStartsAFightWhoseAttacksKillThePlayer() {
		game = new Game();
		for (int[] b : BOSSES) {
			BossBattle boss = enter(b[0], b[1]);
			AvatarPlayer first = gs().m_playerAvatar;
			// The player does nothing here, so within 400 frames the boss's attacks alone must
			// kill him, while the boss stays alive.
			game.until("boss " + b[0] + " kills the player", 400, () -> first.isDeathState());
			assertFalse(boss.isDead());
			// the player comes back, and the boss turns to the new one
			game.until("respawn", 100, () -> gs().m_playerAvatar != first);
			// m_pPlayer must now point at the respawned avatar, not at the dead first one.
			assertSame(gs().m_playerAvatar, boss.m_pPlayer);
			assertSame(boss, gs().m_boss);
		}
	}

	/** Jumps on the spot, shielded, with the gun on autofire (a standing player holds his fire). */
	private void jumpAndShoot(String what, java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			// Re-shielding every frame keeps the boss from killing the player; toggling ENTER
			// gives a fresh press every second frame.
			gs().m_playerAvatar.startBarrier();
			if (i % 2 == 0) game.down(KeyEvent.KEYCODE_ENTER);
			else game.up(KeyEvent.KEYCODE_ENTER);
			game.frame();
		}
		game.up(KeyEvent.KEYCODE_ENTER);
		assertTrue(what, done.getAsBoolean());
	}

	@Test
	public void shotsWearEachBossDownAndItsDeathLeadsToItsOutcome() {
		game = new Game();
		for (int[] b : BOSSES) {
			int id = b[0], level = b[1];
			BossBattle boss = enter(id, level);
			game.switcher().m_savedGame.ps.autoFire = true;
			jumpAndShoot("boss " + id + " hit", () -> boss.m_hp < boss.m_maxHp);
			// With hp at 1, the next hit kills without waiting through the whole bar.
			boss.m_hp = 1;
			jumpAndShoot("boss " + id + " dies", () -> boss.isDead());
			// its points float up as a number, not as another particle's image
			assertTrue(java.util.Arrays.stream(gs().getParticleSystem().m_particles)
					.anyMatch(q -> q.type != 0 && "10000".equals(q.text) && q.img == null));
			game.switcher().m_savedGame.ps.autoFire = false;
			gs_SideScrolling fight = gs();
			game.until("outcome of boss " + id, 60, () -> fight.m_boss == null || fight.m_levelTransition || scene() != null);
			switch (id) {
			case 11:
				// beaten, it runs off: no transition and no scene, play goes on
				assertNull(fight.m_boss);
				assertFalse(fight.m_levelTransition);
				assertNull(scene());
				break;
			case 12:
				// the final boss: the lift out of the core, and no level after it
				assertNotNull(scene());
				assertFalse(fight.m_levelTransition);
				break;
			default:
				assertTrue(fight.m_levelTransition);
				// Of the bosses that end in a transition, only 4 and 6 also open a scene.
				assertEquals(id == 4 || id == 6, scene() != null);
				// The level after the boss's is reached when m_lvl equals the 1-based number of
				// the boss's level.
				game.until("level after boss " + id, 600, () -> gs().m_lvl == level);
				break;
			}
		}
	}

	@Test
	public void theHivesSporeSpeedsUpPastItsMarkAndReboundsOnceOffTheWallAhead() {
		game = new Game();
		BossBattle hive = enter(5, 7);
		// Positions are in world units, so w is the level's width; each spore starts mid-level at
		// speed T/3.
		int T = gs().m_world.GetTileSize();
		int w = gs().m_world.getWidth() * T;
		for (int dir = -1; dir <= 1; dir += 2) {
			// as the hive spits it, but over the player's head
			hive.shoot(w / 2, hive.m_floorY - 6 * T, dir * T / 3, 0, false, false, BossBattle.IMG_SPORE, 13, 3000, false);
			Projectile spore = (Projectile) gs().m_world.m_projectiles.lastElement();
			int d = dir;
			game.until("spore past its mark", 40, () -> spore.velX * d > T / 3);
			int x = spore.pos.x;
			game.until("spore rebounds", 40, () -> spore.velX * d < 0);
			// The rebound happens at an eighth of the width from the edge it was heading for; on
			// the right side the spore's own width is taken off.
			assertEquals(dir < 0 ? w / 8 : w * 7 / 8 - spore.pos.dx, spore.pos.x);
			assertTrue(dir < 0 ? spore.pos.x < x : spore.pos.x > x);
		}
	}

	@Test
	public void aTriggerThatIsNoBossGivesABossThatFinishesAtOnce() {
		game = new Game();
		load(3);
		// as when a level starts inside a cut-scene trigger
		gs().m_boss = new BossBattle(1, gs().m_playerAvatar, gs().m_world, gs(), new AEERect(0, 0, 16, 16));
		assertEquals(0, gs().m_boss.getBossPosNum());
		// Three frames are enough for this boss to finish and be cleared, with no transition, no
		// scene and no death.
		game.frames(3);
		assertNull(gs().m_boss);
		assertFalse(gs().m_levelTransition);
		assertNull(scene());
		assertFalse(gs().m_playerAvatar.isDeathState());
	}

	@Test
	public void bossAnimationsHoldEveryStateAndEventOfTheirHeaders() {
		new Game();
		// file, states, events
		int[][] dacs = { { 62, 11, 9 }, { 64, 6, 6 }, { 65, 5, 5 }, { 66, 6, 6 } };
		for (int[] d : dacs) {
			DashAnimationController dac = new DashAnimationController();
			// Load must succeed, and each event index below the header's count must have a
			// transition other than -1 in at least one table.
			assertTrue(dac.Load(d[0]));
			assertEquals(d[1], dac.m_animStateTable.length);
			for (int evt = 0; evt < d[2]; evt++) {
				boolean handled = false;
				for (TransitionTable t : dac.m_transitionTables)
					handled |= t.getTransition(evt) != -1;
				assertTrue("dac " + d[0] + " event " + evt, handled);
			}
		}
	}
}
