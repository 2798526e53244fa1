/*
 * Drives the in-level cut-scenes frame by frame through the Switcher: the level 1 opening drop,
 * the walk-off in stage 3 that loads the next level, and camera scripts started directly. Each
 * test reads the running scene from the level's m_scene field, which is null once the scene has
 * closed, and checks positions in tile units from GetTileSize().
 */
package com.soldalia.games.gunbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The in-level cut-scenes, through levels the Switcher loads. Each frame is 80 ms of game time. */
@RunWith(GameRunner.class)
@Config(shadows = BitmapSurface.class, qualifiers = "qwerty")
public class SceneTest {

	private static gs_AnimatedScene scene(gs_SideScrolling level) {
		// Game.get reads the named field of the given class from the object; here that is the
		// scene the level is running.
		return (gs_AnimatedScene) Game.get(gs_SideScrolling.class, level, "m_scene");
	}

	@Test
	public void levelOneOpensWithThePlayerHangingFrom244DroppingInThenPlayBegins() {
		Game game = new Game();
		gs_SideScrolling level = game.load(1);
		SideScrollingWorld world = level.m_world;
		AvatarPlayer p = level.getPlayer();
		int T = world.GetTileSize();
		int baseX = p.pos.x, baseY = p.pos.y;
		AEERect view = world.getVisibleWorldCoords();
		// endY is five tiles below the view top, less a quarter tile. With T = 16 and view.y = 0
		// it is 76, and the first frame puts him at 76 - 32 = 44.
		int endY = view.y + 5 * T - T / 4;
		assertNotNull(scene(level));

		// hangs two tiles above endY at the start and is lowered to it over 2000 ms
		game.frame();
		assertEquals(AvatarPlayer.APS_HANGING, p.m_state);
		assertEquals(baseX, p.pos.x);
		assertEquals(endY - 2 * T, p.pos.y);
		Bitmap before = BitmapSurface.copy();
		// 2000 ms at 80 ms a frame is 25 frames, within the limit of 30.
		game.until("hanging at endY", 30, () -> p.pos.y == endY);
		// the scene draws the level: the player where the script put him, and 244 shown at the view top
		DashImage img = DashResourceProvider.getImage(244);
		Bitmap now = BitmapSurface.frame;
		// Screen coordinates are world coordinates plus m_offsetX and m_offsetY; some pixel in the
		// player's box must differ from the first frame.
		assertTrue(BitmapSurface.changed(before, now, baseX + world.m_offsetX, endY + world.m_offsetY, p.pos.dx, p.pos.dy) > 0);
		assertTrue(BitmapSurface.changed(before, now, baseX - 4 * T + world.m_offsetX, view.y + world.m_offsetY, img.getWidth(), img.getHeight()) > 0);

		// then falls; the pause menu freezes the scene on game time
		game.frames(3);
		assertEquals(AvatarPlayer.APS_FALLING, p.m_state);
		int y1 = p.pos.y;
		game.tap(KeyEvent.KEYCODE_BACK);
		assertTrue(Game.get(gs_SideScrolling.class, level, "m_gameState") instanceof ss_PauseMenu);
		int y = p.pos.y;
		game.frames(30);
		// While the pause menu is up, the scene's game time does not advance, so his height does
		// not change.
		assertEquals(y, p.pos.y);
		game.tap(KeyEvent.KEYCODE_BACK);
		assertSame(scene(level), Game.get(gs_SideScrolling.class, level, "m_gameState"));
		// one frame on from where it stopped, not the 30 frames spent in the menu
		assertEquals(y - y1, p.pos.y - y, 1);

		// the fall ends at the start point, the scene closes and play takes keys
		game.until("scene over", 60, () -> scene(level) == null);
		assertEquals(baseY, p.pos.y);
		game.frame();
		// m_levelIntro is clear one frame after the scene closes.
		assertTrue(!level.m_levelIntro);
		game.until("landed", 10, () -> p.m_state == AvatarPlayer.APS_STANDING);
		game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 4);
		assertTrue(p.pos.x > baseX);
		assertSame(level, game.level());
	}

	@Test
	public void sceneOneWalksThePlayerOffAndTheNextLevelLoads() {
		Game game = new Game();
		gs_SideScrolling level = game.enter(3);
		AvatarPlayer p = level.getPlayer();
		int T = level.m_world.GetTileSize();
		// Tile column 85 is where this test expects stage 3's scene 1 to start.
		p.setPos(85 * T, p.pos.y);
		game.until("scene 1", 5, () -> scene(level) != null);
		int x0 = p.pos.x;
		// eight tiles right over 4000 ms, walking and facing right
		game.frames(26);
		assertEquals(AvatarPlayer.APS_WALKING, p.m_state);
		assertTrue(p.facingRight);
		// After 26 frames he has covered four tiles, half of the eight-tile walk.
		assertEquals(x0 + 4 * T, p.pos.x);
		assertSame(level, game.level());
		game.until("next level", 30, () -> game.screen() != level);
		assertEquals(x0 + 8 * T, p.pos.x);
		// getLevel() is one less than the stage number, as WorldTest also shows, so 3 here means
		// stage 4.
		assertEquals(3, game.level().getLevel());
	}

	@Test
	public void cameraScriptsMoveTheViewAndZeroSpansAreInstant() {
		Game game = new Game();
		gs_SideScrolling level = game.enter(3);
		AvatarPlayer p = level.getPlayer();
		SideScrollingWorld world = level.m_world;
		int T = world.GetTileSize();

		// scene 10 from the ground: the view centre and the player run together to 4 tiles before the end
		AEERect view = world.getVisibleWorldCoords();
		int cx = view.x + view.dx / 2, worldX = T * (world.getWidth() - 4);
		// span is how many ms the walk to worldX takes at 4.5 tiles a second. A 45-tile distance
		// gives 45T * 1000 / (4.5T) = 10000.
		int span = (worldX - p.pos.x) * 1000 / (T * 9 / 2);
		level.handleAnimatedSceneStart(10, null);
		game.frames(26);
		// The view centre moves linearly from cx to worldX over span ms; after 26 frames it must
		// be 2000 ms along that path.
		assertEquals(cx + (worldX - cx) * 2000 / span, world.getVisibleWorldCoords().x + view.dx / 2);
		assertTrue(p.pos.x > cx);

		// scene 9 with the player already at its end height: the fall takes no time
		view = world.getVisibleWorldCoords();
		int baseY = view.y + 5 * T - T / 4;
		p.setPos(p.pos.x, baseY);
		// A zero rectangle and a player already at baseY leave nothing to travel, so the scene
		// ends within the 26 frames without moving him.
		level.handleAnimatedSceneStart(9, new AEERect(0, 0, 0, 0));
		game.frames(26);
		assertNull(scene(level));
		assertEquals(baseY, p.pos.y);
	}
}
