package com.soldalia.games.gunbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(shadows = BitmapSurface.class, qualifiers = "qwerty")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class BossTest {
	@Test
	public void explore() {
		Game g = new Game();
		g.frame();
		int[] lv = {2, 5, 7, 8, 11, 13, 17, 19};
		for (int L : lv) {
		SaveGame s = g.switcher().m_savedGame;
		s.warpLevel = L;
		s.warpPortal = -1;
		g.switcher().RequestStateChange("level");
		gs_SideScrolling gs = g.level();
		g.until("play", 100, () -> g.level().m_transitionTimer == -1L);
		sEntityArea z = null;
		for (sEntityArea a : gs.m_world.m_eventTriggers) if (a.param1 != 1) z = a;
		AvatarPlayer p = gs.m_playerAvatar;
		System.out.println("L" + L + " view " + gs.m_world.getViewableArea() + " trigger " + z.area + " player " + p.pos + " atk " + p.getAttackArea());
		p.setPos(z.area.x + z.area.dx - 300, p.pos.y);
		s.ps.autoFire = true;
		g.until("boss", 10, () -> g.level().m_boss != null && g.level().m_boss.isStarted());
		BossBattle b = gs.m_boss;
		System.out.println(" boss " + b.getWhichBoss() + " floor " + b.m_floorY + " wall " + b.m_wallX + " parts " + b.getBossPosNum() + " " + b.getBossPos(0) + " hp " + b.m_hp);
		for (int i = 0; i < 400 && !gs.m_playerAvatar.isDead(); i++) {
			g.frame();
			if (i % 40 == 0 || gs.m_playerAvatar.isDead()) System.out.println("  f" + i + " st " + b.m_state + " hp " + b.m_hp + " att " + b.m_attack + " " + b.getBossPos(0) + " proj " + gs.m_world.m_projectiles.size() + " pl " + gs.m_playerAvatar.pos + " dead " + gs.m_playerAvatar.isDead() + " inv " + gs.m_playerAvatar.m_invincibleTimer + " ps " + gs.m_playerAvatar.m_state);
		}
		}
	}
}
