/*
 * Plays inside levels, checking weapons, power-ups, grapple and rails, platforms, water, bridges,
 * terminals, the HUD, pausing and death through keys, touches and direct player actions. enter()
 * clears the enemies and their spawns so that only what a test places acts, and it caches the
 * level, world, player and tile size T. Positions are written in tiles: the player's foot is pos.y
 * + pos.dy, and 27 * T is the ground line these levels land him on. Tests step frames with
 * game.frame, hold or until, each until bounded by a frame count, and several assert exact
 * per-frame steps derived from m_walkSpeed or T.
 */
package com.soldalia.games.gunbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Play inside a level as gs_SideScrolling runs it, from the program's start, on a keypad device:
 * 5 jumps, 0 grapples, * switches weapons, # drops down, BACK pauses. Each frame is 80 ms of
 * game time.
 */
@RunWith(GameRunner.class)
@Config(shadows = BitmapSurface.class, qualifiers = "12key")
public class PlayTest {
	private Game game;
	private gs_SideScrolling level;
	private SideScrollingWorld world;
	private AvatarPlayer p;
	/**
	 * Tile size of the current world in pixels; columns and rows in the tests are multiples of it.
	 */
	private int T;

	/** Enters level lvl (1-based) as a saved game does, past its intro, with no enemies. */
	private void enter(int lvl) {
		// The Game is reused across calls, so a second enter in one test continues the same
		// program and saved game.
		if (game == null) game = new Game();
		level = game.enter(lvl);
		world = level.m_world;
		// Eight empty enemy slots and no spawn areas; tests put their own enemies in slots 0 and
		// 1.
		world.m_enemies = new Enemy[8];
		world.m_enemySpawns = new sEntityArea[0];
		p = level.getPlayer();
		T = world.GetTileSize();
	}

	private guyStats guy() {
		return game.switcher().m_savedGame.Guy();
	}

	/** Drops a power-up of this kind onto the player and lets him pick it up. */
	private void pickUp(int kind) {
		// Placed at the player's own position, so a single frame is enough for him to take it; the
		// assert fails if it is still lying in slot 0.
		EntityContainer pu = new EntityContainer(EntityContainer.ENTITY_TYPE_POWERUP, kind, 246, level);
		pu.pos.x = p.pos.x;
		pu.pos.y = p.pos.y;
		world.m_powerUps[0] = pu;
		game.frame();
		assertNull("power-up " + kind + " taken", world.m_powerUps[0]);
	}

	@Test
	public void aPodShotDownDropsAPowerUpThatChangesTheWeapon() {
		enter(1);
		EntityContainer pod = world.m_containers[0];
		assertEquals(EntityContainer.ENTITY_TYPE_POWERUP_POD, pod.getType());
		world.m_powerUps[0] = null;	// the one lying on the way
		// the pod starts flying once it is in view; he waits for it, firing up
		game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 20);
		game.down(KeyEvent.KEYCODE_DPAD_UP);
		// Holding UP aims his shots at the pod; destroying it empties container slot 0.
		game.until("pod shot down", 120, () -> world.m_containers[0] == null);
		game.up(KeyEvent.KEYCODE_DPAD_UP);
		EntityContainer pu = world.m_powerUps[0];
		assertNotNull(pu);
		// The pod drops kind 2, and his weapon stays 0 until he touches it.
		assertEquals(2, pu.getValue1());
		assertEquals(0, guy().weapSlotA);
		// it falls from where the pod broke onto him
		game.until("power-up taken", 40, () -> world.m_powerUps[0] == null);
		assertEquals(2, guy().weapSlotA);

		// the held kind steps the weapon up; the kind just below it changes nothing; kind 0 shields
		pickUp(2);
		// Kind 2 while holding weapon 2 steps him up to 3; another kind 2 is then just below 3 and
		// leaves him at 3.
		assertEquals(3, guy().weapSlotA);
		pickUp(2);
		assertEquals(3, guy().weapSlotA);
		// The shield's startTime stays -1 until kind 0 is taken.
		assertEquals(-1, p.m_barrier.startTime);
		pickUp(0);
		assertEquals(3, guy().weapSlotA);
		assertTrue(p.m_barrier.startTime != -1);
	}

	@Test
	public void eachWeaponPickedUpFiresItsVolleyAndHitsATarget() {
		enter(12);
		game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 2);
		// Expected size of each weapon's first volley, indexed by weapon 1 to 14 with index 0
		// unused; for example weapon 8 fires 3 and weapon 9 fires 5.
		int[] volley = { 1, 1, 1, 1, 1, 1, 1, 3, 5, 1, 1, 1, 1, 3, 5 };
		for (int w = 1; w <= 14; w++) {
			pickUp(w);
			assertEquals(w, guy().weapSlotA);
			// a target held in the line of fire, six and a half tiles ahead
			Enemy target = new Enemy(234, p.pos.x + 6 * T + T / 2, p.pos.y - T / 2, false, true, p, level, (byte) 9, (byte) -1, 0, false, false);
			target.ignoreGravity = true;
			// Health of 1000 keeps the target alive, so any drop below it shows a hit.
			target.m_health = 1000;
			world.m_enemies[0] = target;
			// Emptied so that the count below holds only the new weapon's first volley.
			world.m_projectiles.removeAllElements();
			game.until("weapon " + w + " fires", 20, () -> world.m_projectiles.size() > 0);
			assertEquals("weapon " + w, volley[w], world.m_projectiles.size());
			game.until("weapon " + w + " hits", 40, () -> target.m_health < 1000);
		}
	}

	@Test
	public void starSwapsTheWeaponSlotsOnceTheShieldHasTurned() {
		enter(12);
		pickUp(2);
		// STAR swaps the slots at once: holding weapon 2, A becomes 0 and B becomes 2.
		game.tap(KeyEvent.KEYCODE_STAR);
		assertEquals(0, guy().weapSlotA);
		assertEquals(2, guy().weapSlotB);
		// a second press while the shield turns is ignored
		game.tap(KeyEvent.KEYCODE_STAR);
		assertEquals(0, guy().weapSlotA);
		// shieldAnim back at 0 ends the turn, after which STAR swaps again.
		game.until("shield turned", 20, () -> level.shieldAnim == 0);
		game.tap(KeyEvent.KEYCODE_STAR);
		assertEquals(2, guy().weapSlotA);
		assertEquals(0, guy().weapSlotB);
	}

	@Test
	public void grappleToARailHangAlongItAndDropOff() {
		enter(3);
		// under the rail (columns 22 to 49, row 21), at the edge of the pit
		p.setPos(23 * T, p.pos.y);
		// Two frames to settle at column 23 before the grapple.
		game.frames(2);
		int rail = world.m_grappleRails[0].area.y;
		game.tap(KeyEvent.KEYCODE_0);
		game.until("hanging", 10, () -> p.m_state == AvatarPlayer.APS_HANGING);
		// Hanging, his top is above the rail's line and his foot below it.
		assertTrue(p.pos.y < rail);
		assertTrue(p.pos.y + p.pos.dy > rail);
		int y = p.pos.y;
		// along the rail over the pit, at half walking speed
		int x = p.pos.x;
		game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 5);
		// Five frames along the rail move him 5 * T / 4, a quarter tile per frame, with y
		// unchanged.
		assertEquals(x + 5 * T / 4, p.pos.x);
		assertEquals(y, p.pos.y);
		assertEquals(AvatarPlayer.APS_HANGING, p.m_state);
		// Column 48 is still under the rail; POUND then lets go.
		p.setPos(48 * T, y);
		game.frame();
		game.tap(KeyEvent.KEYCODE_POUND);
		assertEquals(AvatarPlayer.APS_FALLING, p.m_state);
		game.until("landed", 30, () -> p.onGround);
		assertEquals(27 * T, p.pos.y + p.pos.dy);
	}

	@Test
	public void aCutScenesShootOnlyGrappleLeavesTheNextGrappleToTurnBack() {
		// his own grapple, then cut-scene 3's short one, whose stop is out of reach here
		for (int next = 0; next < 2; next++) {
			enter(3);
			// cut-scene 2's grapple, under the rail: it catches the rail as well
			p.setPos(23 * T, p.pos.y);
			game.frames(2);
			// The cut-scene grapple is started directly on the player, with no key.
			p.handleAction(AvatarPlayer.APC_GRAPPLE_SHOOTONLY, true);
			game.until("hanging", 10, () -> p.m_state == AvatarPlayer.APS_HANGING);
			p.setPos(48 * T, p.pos.y);
			game.frame();
			game.tap(KeyEvent.KEYCODE_POUND);
			game.until("landed", 30, () -> p.onGround);
			// past the rail's end the grapple reaches its length and comes back
			game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 5);
			// Pass 0 uses his own key, pass 1 the short cut-scene grapple. Both must start and
			// then end, so the earlier cut-scene grapple left nothing behind.
			if (next == 0) game.tap(KeyEvent.KEYCODE_0);
			else p.handleAction(AvatarPlayer.APC_GRAPPLE_SHORT, true);
			assertTrue(p.isGrappling());
			game.until("grapple back", 20, () -> !p.isGrappling());
		}
	}

	@Test
	@Config(qualifiers = "land-12key")
	public void aCutScenesShortGrappleLeavesNoStopHeightToTheNext() {
		enter(3);
		// cut-scene 3's grapple stops four tiles below the view's top and pulls him up there
		int y = p.pos.y;
		p.handleAction(AvatarPlayer.APC_GRAPPLE_SHORT, true);
		game.until("pulled up", 15, () -> p.m_state == AvatarPlayer.APS_HANGING);
		// He has been pulled more than eight tiles above where he stood.
		assertTrue(p.pos.y < y - 8 * T);
		game.tap(KeyEvent.KEYCODE_POUND);
		game.until("landed", 30, () -> p.onGround);
		// cut-scene 2's grapple, with no rail above, only rises to its length
		p.handleAction(AvatarPlayer.APC_GRAPPLE_SHOOTONLY, true);
		game.frames(12);
		// Twelve frames later the grapple is still out and he has not risen.
		assertEquals(AvatarPlayer.APS_GRAPPLESHOT, p.m_state);
		assertEquals(y, p.pos.y);
	}

	@Test
	public void aShotUsedUpOnOneOfTwoEnemiesLeavesTheOtherShotsAlone() {
		enter(12);
		// a shot of an enemy's, far above, comes before his in the list
		Projectile other = new Projectile(p.pos.x, p.pos.y - 8 * T, 100, true, 0, 0, true, false, false, 5000, false, 0, 76, (byte) 0, false, 1, level, 0, false, false, 1);
		level.addProjectile(other);
		Enemy[] pair = new Enemy[2];
		for (int i = 0; i < 2; i++) {
			// Two identical enemies in one spot, four tiles ahead and two tiles above his foot,
			// each with 1000 health.
			pair[i] = new Enemy(234, p.pos.x + 4 * T, p.pos.y + p.pos.dy - 2 * T, false, true, p, level, (byte) 9, (byte) -1, 0, false, false);
			pair[i].ignoreGravity = true;
			pair[i].m_health = 1000;
			world.m_enemies[i] = pair[i];
		}
		// he crouches and fires
		game.down(KeyEvent.KEYCODE_DPAD_DOWN);
		game.until("his shot hits", 40, () -> pair[0].m_health < 1000);
		// The shot that hit the first enemy leaves the second unhurt, and the enemy's shot is
		// still in the list.
		assertEquals(1000, pair[1].m_health);
		assertTrue(world.m_projectiles.contains(other));
	}

	@Test
	public void poundOrDownAndJumpDropThroughAPlatformButNotTheGround() {
		enter(14);
		int top = 22 * T;	// platform, row 22
		// Foot placed on the platform's top edge.
		p.setPos(31 * T, top - p.pos.dy);
		game.frames(3);
		assertTrue(p.onGround);
		assertEquals(top, p.pos.y + p.pos.dy);
		game.tap(KeyEvent.KEYCODE_POUND);
		assertEquals(AvatarPlayer.APS_FALLING, p.m_state);
		game.until("on the ground", 30, () -> p.onGround && p.pos.y + p.pos.dy == 27 * T);
		// POUND on the ground does nothing: after three frames his foot is still at 27 * T and he
		// is not falling.
		game.tap(KeyEvent.KEYCODE_POUND);
		game.frames(3);
		assertEquals(27 * T, p.pos.y + p.pos.dy);
		assertFalse(p.m_state == AvatarPlayer.APS_FALLING);

		p.setPos(31 * T, top - p.pos.dy);
		game.frames(3);
		game.down(KeyEvent.KEYCODE_DPAD_DOWN);
		game.frame();
		// Holding DOWN on the platform gives APS_SNIPER; a jump while DOWN is held drops him
		// through.
		assertEquals(AvatarPlayer.APS_SNIPER, p.m_state);
		game.tap(KeyEvent.KEYCODE_5);
		game.up(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(AvatarPlayer.APS_FALLING, p.m_state);
		game.until("on the ground again", 30, () -> p.onGround && p.pos.y + p.pos.dy == 27 * T);
	}

	@Test
	public void swimmingAtTheSurfaceJumpingOutAndWalkingAshore() {
		enter(6);
		// water: columns 20 to 49, rows 25 to 28
		p.setPos(24 * T, 20 * T);
		game.until("in the water", 20, () -> p.inWater);
		game.frames(3);
		int y = p.pos.y;
		int x = p.pos.x;
		game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 5);
		// In water he moves about T/2 per frame, so five frames give 5 * T / 2 within half a tile,
		// and his y stays at the surface.
		assertEquals(x + 5 * T / 2, p.pos.x, T / 2);
		assertEquals(y, p.pos.y);
		// no crouching and no grapple in the water
		game.tap(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(AvatarPlayer.APS_STANDING, p.m_state);
		game.tap(KeyEvent.KEYCODE_0);
		assertEquals(AvatarPlayer.APS_STANDING, p.m_state);
		// A jump lifts him out of the water, and he falls back to the same surface y.
		game.tap(KeyEvent.KEYCODE_5);
		assertFalse(p.inWater);
		assertTrue(p.pos.y < y);
		game.until("back in", 30, () -> p.inWater);
		assertEquals(y, p.pos.y);
		game.down(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Past column 51 he is beyond the water's last column, 49.
		game.until("ashore", 100, () -> p.pos.x > 51 * T);
		game.up(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.frames(3);
		assertFalse(p.inWater);
		assertTrue(p.onGround);
		assertEquals(27 * T, p.pos.y + p.pos.dy);
	}

	@Test
	public void jumpAtATerminalSwitchesTheCharacter() {
		enter(14);
		EntityContainer t = world.m_terminals[0];
		assertEquals(0, game.switcher().m_savedGame.selectedPlayer);
		game.down(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Walks until his right edge passes the terminal's x.
		game.until("at the terminal", 40, () -> p.pos.x + p.pos.dx > t.pos.x);
		game.up(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.frame();
		// Jumping there enters the terminal: APS_ENTERING, then the door waits, then the switch to
		// character 1, with grenade drop, no double jump, and invincibility during the change.
		game.tap(KeyEvent.KEYCODE_5);
		assertEquals(AvatarPlayer.APS_ENTERING, p.m_state);
		game.until("the door waits", 5, () -> t.getValue1() == EntityContainer.TARDIS_WAITING_FOR_ENTRY);
		game.until("switched", 10, () -> game.switcher().m_savedGame.selectedPlayer == 1);
		assertTrue(p.m_bCanGrenadeDrop);
		assertFalse(p.m_bCanDoubleJump);
		assertTrue(p.isInvincible());
		assertEquals(EntityContainer.TARDIS_CLOSING, t.getValue1());
		game.until("working", 10, () -> t.getValue1() == EntityContainer.TARDIS_WORKING);
		game.until("standing", 20, () -> p.m_state == AvatarPlayer.APS_STANDING);
		// Up to 140 frames for the terminal to cycle back to idle.
		game.until("idle again", 140, () -> t.getValue1() == EntityContainer.TARDIS_IDLE);
	}

	@Test
	public void aCollapsingBridgeFallsPieceByPieceASecondAfterHeLands() {
		enter(7);
		EntityContainer[] bridge = world.m_bridges[0];
		// The walking line of the bridge is a quarter tile below the first piece's top.
		int line = bridge[0].pos.y + T / 4;
		// He is dropped from one tile above that line over the third piece.
		p.setPos(bridge[2].pos.x, line - p.pos.dy - T);
		game.until("on the bridge", 10, () -> p.pos.y + p.pos.dy == line);
		long landed = bridge[0].getTime();
		assertTrue(landed > 0);
		game.until("first piece gone", 20, () -> world.m_bridges[0][0] == null);
		long t0 = DashResourceProvider.getTime(1);
		// The first piece goes at least 1250 ms after the landing time the bridge recorded; at 80
		// ms a frame that is at least 16 frames.
		assertTrue(t0 - landed >= 1250);
		assertNotNull(world.m_bridges[0][1]);
		game.until("second piece gone", 10, () -> world.m_bridges[0][1] == null);
		// The next piece goes at least 250 ms later, which is at least 4 frames.
		assertTrue(DashResourceProvider.getTime(1) - t0 >= 250);
		assertNotNull(world.m_bridges[0][2]);
		game.until("bridge gone", 20, () -> world.m_bridges[0] == null);
		game.until("fell to the ground", 30, () -> p.pos.y + p.pos.dy == 27 * T);
	}

	@Test
	public void aBridgeThatDoesNotCollapseHolds() {
		enter(3);
		EntityContainer[] bridge = world.m_bridges[0];
		int line = bridge[0].pos.y + T / 4;
		p.setPos(bridge[1].pos.x, line - p.pos.dy - T);
		// Forty frames, 3.2 s of game time, with his foot still on the line and every piece in
		// place.
		game.frames(40);
		assertEquals(line, p.pos.y + p.pos.dy);
		for (EntityContainer piece : world.m_bridges[0]) assertNotNull(piece);
	}

	@Test
	public void theHudShowsLivesScoreAndWeaponSlots() {
		enter(12);
		playerStats ps = game.switcher().m_savedGame.ps;
		ps.autoFire = false;
		game.frames(2);
		// Each copy is taken one frame after a single value changes, so every comparison below
		// isolates that one change.
		Bitmap before = BitmapSurface.copy();
		ps.lives = 9;
		game.frame();
		Bitmap lives = BitmapSurface.copy();
		ps.points = 98765;
		game.frame();
		Bitmap score = BitmapSurface.copy();
		guy().weapSlotA = 4;
		game.frame();
		Bitmap slotA = BitmapSurface.copy();
		guy().weapSlotB = 2;
		game.frame();
		Bitmap slotB = BitmapSurface.copy();
		// lives and the weapon shield at the top left, the score at the top right; the world stays
		int w = DashResourceProvider.getScreenWidth(), top = 4 * T, h = DashResourceProvider.getScreenHeight();
		assertTrue(BitmapSurface.changed(before, lives, 0, 0, w / 2, top) > 0);
		assertEquals(0, BitmapSurface.changed(before, lives, w / 2, 0, w / 2, h));
		assertTrue(BitmapSurface.changed(lives, score, w / 2, 0, w / 2, top) > 0);
		assertEquals(0, BitmapSurface.changed(lives, score, 0, 0, w / 2, h));
		assertTrue(BitmapSurface.changed(score, slotA, 0, 0, w / 2, top) > 0);
		assertTrue(BitmapSurface.changed(slotA, slotB, 0, 0, w / 2, top) > 0);
		// Below the band, nothing differs from the first copy to the last.
		assertEquals(0, BitmapSurface.changed(before, slotB, 0, top, w, h - top));
	}

	@Test
	public void thePauseMenuStopsTheGameAndLeadsToHelpAndOptionsAndBack() {
		enter(12);
		game.tap(KeyEvent.KEYCODE_BACK);
		assertTrue(game.sub() instanceof ss_PauseMenu);
		// While paused, getTime(1) stands still and held keys do not move him.
		long t = DashResourceProvider.getTime(1);
		int x = p.pos.x;
		game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 10);
		assertEquals(t, DashResourceProvider.getTime(1));
		assertEquals(x, p.pos.x);

		// RESUME
		game.tap(KeyEvent.KEYCODE_5);
		assertNull(game.sub());
		game.frame();
		assertTrue(DashResourceProvider.getTime(1) > t);

		// HELP, and back to the pause menu
		game.tap(KeyEvent.KEYCODE_BACK);
		game.tap(KeyEvent.KEYCODE_DPAD_DOWN);
		game.tap(KeyEvent.KEYCODE_5);
		// One down from the first item reaches HELP.
		assertEquals(gs_MultiState.GS_HELP, ((gs_MultiState) game.sub()).m_whichState);
		game.tap(KeyEvent.KEYCODE_BACK);
		assertTrue(game.sub() instanceof ss_PauseMenu);

		// OPTIONS, and back
		game.tap(KeyEvent.KEYCODE_DPAD_DOWN);
		game.tap(KeyEvent.KEYCODE_DPAD_DOWN);
		// Back from HELP, two downs reach OPTIONS.
		game.tap(KeyEvent.KEYCODE_5);
		assertEquals(gs_MultiState.GS_OPTIONS, ((gs_MultiState) game.sub()).m_whichState);
		game.tap(KeyEvent.KEYCODE_BACK);
		assertTrue(game.sub() instanceof ss_PauseMenu);

		// BACK resumes play
		game.tap(KeyEvent.KEYCODE_BACK);
		assertNull(game.sub());
		// The same level object resumes; pausing did not restart it.
		assertSame(level, game.level());
		game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 4);
		assertTrue(p.pos.x > x);
	}

	@Test
	@Config(qualifiers = "land-nokeys")
	public void touchControlsInLandscapeSteerJumpAndSwitch() {
		game = new Game();
		Configuration c = new Configuration(game.activity.getResources().getConfiguration());
		c.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		game.activity.onConfigurationChanged(c);
		// Without keys, the program goes to the control-type screen first, which turns the touch
		// controls on.
		game.until("control type", 100, () -> game.screen() instanceof gs_MultiState && ((gs_MultiState) game.screen()).m_whichState == gs_MultiState.GS_CONTROLTYPE);
		assertTrue(game.activity.ShowTouchControls());
		enter(12);
		DashEngine e = game.engine;
		assertTrue(e.getWidth() > e.getHeight());
		// the d-pad at the left: right
		int x0 = p.pos.x;
		int x = e.m_DPAD_x + e.m_DPAD_WIDTH / 3, y = e.m_DPAD_y;
		game.touch(MotionEvent.ACTION_DOWN, x, y);
		game.frames(5);
		game.touch(MotionEvent.ACTION_UP, x, y);
		game.frame();
		// Five frames on the d-pad move him exactly 5 * m_walkSpeed.
		assertEquals(x0 + 5 * p.m_walkSpeed, p.pos.x);
		// the buttons in a strip at the right: jump, then switch
		int bx = e.getWidth() - 10;
		game.touch(MotionEvent.ACTION_DOWN, bx, e.m_BUTTON_JUMP_pos);
		game.frame();
		game.touch(MotionEvent.ACTION_UP, bx, e.m_BUTTON_JUMP_pos);
		assertEquals(AvatarPlayer.APS_JUMPING, p.m_state);
		game.until("landed", 30, () -> p.onGround);
		pickUp(2);
		game.touch(MotionEvent.ACTION_DOWN, bx, e.m_BUTTON_SWITCH_pos);
		game.frame();
		game.touch(MotionEvent.ACTION_UP, bx, e.m_BUTTON_SWITCH_pos);
		assertEquals(0, guy().weapSlotA);
		assertEquals(2, guy().weapSlotB);
	}

	@Test
	public void afterTheLastLevelsFinalSceneComesTheEpilogue() {
		enter(19);
		// what the final boss's death starts: the lift out of the core, then no next level
		level.handleAnimatedSceneStart(3, new AEERect(0, 0, 0, 0));
		assertNotNull(game.sub());
		game.frames(20);
		// Twenty frames in, the level is still the screen, with the scene running as a sub-state
		// over it.
		assertSame(level, game.screen());
		game.until("epilogue", 300, () -> game.screen() instanceof gs_MultiState);
		assertEquals(gs_MultiState.GS_EPILOGUE, ((gs_MultiState) game.screen()).m_whichState);
		assertEquals(152, DashResourceProvider.getCurrentSound());
		game.tap(KeyEvent.KEYCODE_5);
		// A single key leads from the epilogue straight to the credits.
		assertEquals(gs_MultiState.GS_CREDITS, ((gs_MultiState) game.screen()).m_whichState);
	}

	@Test
	public void aDeathWithLivesLeftRespawnsAndWithNoneLeftEndsTheGame() {
		enter(1);
		playerStats ps = game.switcher().m_savedGame.ps;
		ps.lives = 1;
		// Weapon 2 is taken before the death, to show that the death resets it.
		pickUp(2);
		// into the pit, columns 40 to 43
		p.setPos(41 * T, p.pos.y);
		// A respawn replaces the AvatarPlayer object, so getPlayer() stops returning p.
		game.until("respawn", 30, () -> level.getPlayer() != p);
		AvatarPlayer q = level.getPlayer();
		// The first death takes lives from 1 to 0; with 0 left, the next one gives -1 and the
		// GS_DEATH screen.
		assertEquals(0, ps.lives);
		assertEquals(0, guy().weapSlotA);	// back to his own weapon
		assertTrue(q.isInvincible());
		// He comes back inside the view and invincible, then lands on the ground line.
		assertTrue(world.amOnScreen(q.pos));
		game.until("standing", 20, () -> q.onGround);
		assertEquals(27 * T, q.pos.y + q.pos.dy);
		game.until("vulnerable", 60, () -> !q.isInvincible());
		q.setPos(41 * T, q.pos.y);
		game.until("game over", 30, () -> game.screen() instanceof gs_MultiState);
		assertEquals(-1, ps.lives);
		assertEquals(gs_MultiState.GS_DEATH, ((gs_MultiState) game.screen()).m_whichState);
	}

	@Test
	public void inPinkWaterHeWadesAtThreeQuartersOfHisWalk() {
		enter(18);
		// water: columns 20 to 59, rows 25 to 28; the far bank from column 60
		game.down(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.until("in the water", 40, () -> p.inWater);
		game.frame();
		int x = p.pos.x;
		game.frames(10);
		// Ten frames at three quarters of his walk; a walk speed of 4 would give 10 * 4 * 3 / 4 =
		// 30 pixels, multiplied before dividing.
		assertEquals(x + 10 * p.m_walkSpeed * 3 / 4, p.pos.x);
		game.until("on the far bank", 110, () -> p.pos.x > 60 * T && !p.inWater && p.onGround);
		game.up(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(27 * T, p.pos.y + p.pos.dy);
	}

	@Test
	public void theTosserAndTheScubaDieToHisShots() {
		// the tosser as level 12 places it (e 4 236 1 48 23 0); he crouches three tiles short of it
		// and fires
		enter(12);
		Enemy tosser = new Enemy(236, 48 * T, 23 * T, false, true, p, level, (byte) 4, (byte) 1, 0, false, false);
		world.m_enemies[0] = tosser;
		p.setPos(45 * T, p.pos.y);
		game.down(KeyEvent.KEYCODE_DPAD_DOWN);
		game.until("tosser dead", 40, () -> tosser.isDead());
		game.up(KeyEvent.KEYCODE_DPAD_DOWN);

		// the scuba as level 6 places it (e 7 235 2 30 25 0), under the surface; it can be hit
		// only while it is up to shoot, by his shots forward and down as he wades over it
		enter(6);
		Enemy scuba = new Enemy(235, 30 * T, 25 * T, false, true, p, level, (byte) 7, (byte) 2, 0, false, false);
		world.m_enemies[0] = scuba;
		p.setPos(24 * T, 20 * T);
		game.until("in the water", 20, () -> p.inWater);
		pickUp(0);	// the shield, against its shots and its touch
		// Two rounds starting from 2 health, each hit taking one: 1 after the first, 0 after the
		// second.
		for (int hp = 1; hp >= 0; hp--) {
			// isGhost is true while it is under; he goes back to column 24 each round before it
			// surfaces.
			game.until("under", 30, () -> scuba.isGhost());
			p.setPos(24 * T, p.pos.y);
			game.until("up to shoot", 60, () -> !scuba.isGhost());
			game.down(KeyEvent.KEYCODE_DPAD_DOWN);
			// DOWN held while walking right for 12 frames fires forward and down as he passes over
			// it.
			game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 12);
			game.up(KeyEvent.KEYCODE_DPAD_DOWN);
			assertEquals(hp, scuba.m_health);
		}
		assertTrue(scuba.isDead());
		assertFalse(p.isDead());
	}

	@Test
	public void aJumpIntoTheClimbableWallPutsHimOnItToClimbUpAndDownAndOff() {
		enter(7);
		// the wall in column 8, rows 17 to 23, above his head: jumping into it from close by, he
		// holds against it up to the top of the jump, where his top and bottom tiles both meet it
		game.down(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.until("near the wall", 10, () -> p.pos.x + p.pos.dx >= 7 * T);
		game.tap(KeyEvent.KEYCODE_5);
		game.until("on the wall", 10, () -> p.m_state == AvatarPlayer.APS_CLIMBING);
		game.up(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Held on the wall with his right edge at column 8's left side.
		assertEquals(8 * T - p.pos.dx, p.pos.x);
		int y = p.pos.y;
		game.hold(KeyEvent.KEYCODE_DPAD_UP, 4);
		// Climbs at half his walk: four frames raise him 4 * m_walkSpeed / 2.
		assertEquals(y - 4 * p.m_walkSpeed / 2, p.pos.y);
		assertEquals(AvatarPlayer.APS_CLIMBING, p.m_state);
		// down past its foot he lets go and drops to the ground, and walks on under it
		game.down(KeyEvent.KEYCODE_DPAD_DOWN);
		game.until("let go", 40, () -> p.m_state != AvatarPlayer.APS_CLIMBING);
		game.up(KeyEvent.KEYCODE_DPAD_DOWN);
		game.until("on the ground", 5, () -> p.onGround);
		assertEquals(27 * T, p.pos.y + p.pos.dy);
		game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 4);
		// Once he is off the wall, walking right takes him under it past column 8.
		assertTrue(p.pos.x > 8 * T);
	}
}
