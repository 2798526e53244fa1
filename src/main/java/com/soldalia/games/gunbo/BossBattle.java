package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

public class BossBattle
{
	public static boolean s_bUseAllBossGFX = true;

	public boolean drawBehindWorld;
	public AvatarPlayer m_pPlayer;

	private int m_whichBoss;
	private boolean m_bStarted;
	private boolean m_bDead;
	private boolean m_bFinished;
	private boolean m_bDraw = true;

	public BossBattle(int whichBoss, AvatarPlayer player, SideScrollingWorld world, gs_SideScrolling gs, AEERect triggerArea)
	{
		m_whichBoss = whichBoss;
		m_pPlayer = player;
	}

	public int getWhichBoss()
	{
		return m_whichBoss;
	}

	public void Draw(Graphics g)
	{
	}

	public void DrawForeground(Graphics g)
	{
	}

	public boolean isStarted()
	{
		return m_bStarted;
	}

	public void startBattle()
	{
		m_bStarted = true;
	}

	public void Update()
	{
		m_bDead = true;
		m_bFinished = true;
	}

	public boolean isDead()
	{
		return m_bDead;
	}

	public void checkBossCollision(AvatarPlayer p)
	{
	}

	public boolean isFinished()
	{
		return m_bFinished;
	}

	public void stopDrawing()
	{
		m_bDraw = false;
	}

	public int getBossPosNum()
	{
		return 0;
	}

	public AEERect getBossPos(int j)
	{
		return null;
	}

	public void handleHit(int damage, boolean b, int part)
	{
	}
}
