package com.soldalia.games.gunbo;

import android.graphics.Bitmap;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameRunner.class)
@Config(shadows = BitmapSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneTest {
	@Test
	public void explore() throws Exception {
		Game game = new Game();
		game.frame();
		game.switcher().m_savedGame.warpLevel = 1;
		game.switcher().m_savedGame.warpPortal = -1;
		game.switcher().RequestStateChange("level");
		gs_SideScrolling level = game.level();
		AvatarPlayer p = level.getPlayer();
		System.out.println("DBG start " + p.pos + " st " + p.m_state + " scene " + Game.get(gs_SideScrolling.class, level, "m_scene") + " view " + level.m_world.getVisibleWorldCoords() + " screen " + DashResourceProvider.getScreenArea());
		for (int i = 0; i < 60; i++) {
			game.frame();
			System.out.println("DBG f" + i + " " + p.pos + " st " + p.m_state + " scene " + (Game.get(gs_SideScrolling.class, level, "m_scene") != null) + " off " + level.m_world.m_offsetX + "," + level.m_world.m_offsetY + " intro " + level.m_levelIntro);
			if (i == 5 || i == 30) try (FileOutputStream o = new FileOutputStream("/work/gen/scene/f" + i + ".png")) { BitmapSurface.frame.compress(Bitmap.CompressFormat.PNG, 100, o); }
		}
	}
}
