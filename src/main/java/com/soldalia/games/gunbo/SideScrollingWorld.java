package com.soldalia.games.gunbo;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The level: tile layer, entity lists, camera, collision and drawing.
 */
public class SideScrollingWorld
{
	public SideScrollingTile[] m_tiles;
	public DashImage m_tileTextures;
	public int m_tileSize;
	public AEERect m_viewArea;
	public int m_worldW;
	public int m_worldH;
	public String levelName = "";
	public int m_offsetX;
	public int m_offsetY;

	public Enemy[] m_enemies = new Enemy[0];
	public Vector m_projectiles = new Vector();
	public EntityContainer[] m_containers = new EntityContainer[0];
	public EntityContainer[] m_powerUps = new EntityContainer[0];
	public EntityContainer[] m_powerupSpawners = new EntityContainer[0];
	public EntityContainer[][] m_bridges = new EntityContainer[0][];
	public EntityContainer[] m_walkables = new EntityContainer[0];
	public EntityContainer m_elevator;
	public EntityContainer[] m_terminals = new EntityContainer[0];
	public EntityContainer[] m_foreground = new EntityContainer[0];
	public sEntityArea[] m_grappleRails = new sEntityArea[0];
	public sEntityArea m_rails;
	public sEntityArea[] m_levelWarps = new sEntityArea[0];
	public sEntityArea[] m_eventTriggers;
	public sEntityArea[] m_enemySpawns = new sEntityArea[0];

	protected gs_SideScrolling m_gs;

	public SideScrollingWorld(AEERect viewArea, int tileSize, gs_SideScrolling gs)
	{
		m_viewArea = viewArea;
		m_tileSize = tileSize;
		m_gs = gs;
	}

	public boolean LoadLevel(int tileset, int dataA, int dataB) { return true; }
	public int GetTileSize() { return m_tileSize; }
	public int getWidth() { return m_worldW; }
	public int getHeight() { return m_worldH; }
	public SideScrollingTile[] getTiles() { return m_tiles; }
	public gs_SideScrolling getGameState() { return m_gs; }
	public AEERect getVisibleWorldCoords() { return new AEERect(0, 0, m_viewArea.dx, m_viewArea.dy); }
	public AEERect getViewableArea() { return m_viewArea; }
	public void setViewableArea(AEERect r) { m_viewArea = r; }
	public boolean refreshViewArea() { return false; }
	public void SetCamTarget(int x, int y) { }
	public void Update() { }
	public void setClip(Graphics g) { }
	public void restoreClip(Graphics g) { }
	public void drawWorld(Graphics g) { }
	public void drawEntity(Graphics g, SideScrollingWorldObj obj, boolean b) { obj.draw(g, m_offsetX, m_offsetY); }
	public void paintItBlack(Graphics g) { }
	public boolean isShaking() { return false; }
	public int getCamLock() { return 0; }
	public boolean isLeftLocked() { return false; }
	public int getCamLockPosX() { return 0; }
	public boolean isBelowCamera(int y) { return false; }
	public AEERect findSpawnPoint() { return new AEERect(); }
	public boolean amOnScreen(AEERect r) { return testRectOverlap(r, getVisibleWorldCoords()); }
	public boolean testRectOverlap(AEERect a, AEERect b) { return testRectOverlapX(a, b) && testRectOverlapY(a, b); }
	public boolean testRectOverlapX(AEERect a, AEERect b) { return a.x < b.x + b.dx && b.x < a.x + a.dx; }
	public boolean testRectOverlapY(AEERect a, AEERect b) { return a.y < b.y + b.dy && b.y < a.y + a.dy; }
	public boolean QueryStaticCollision(AEERect r, byte mask) { return false; }
	public void ResolveStaticCollision(SideScrollingWorldObj o, boolean a2, boolean a3, boolean a4, boolean a5) { }
}
