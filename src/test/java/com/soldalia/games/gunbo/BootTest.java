package com.soldalia.games.gunbo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(shadows = BitmapSurface.class)
public class BootTest {
	@Test
	public void bootsAndPostsFrames() {
		Game game = new Game();
		assertTrue(game.engine.m_gameState instanceof Switcher);
		int before = BitmapSurface.posted;
		game.frames(5);
		assertTrue(BitmapSurface.posted > before);
		assertNotNull(BitmapSurface.frame);
	}
}
