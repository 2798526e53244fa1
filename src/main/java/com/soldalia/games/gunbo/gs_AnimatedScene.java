/*
 * Plays a timeline of timed scripts over the paused level. Each Update measures elapsed time from
 * the first frame and starts due scripts once. It then moves each script's point in a straight
 * line from start to end and hands the point to its object or to the camera, and Render draws
 * image scripts at their current point. addScript keeps m_lastEnd at the latest script time, and
 * the scene closes on the first Update whose elapsed time reaches it, so a script added after that
 * never runs.
 */
package com.soldalia.games.gunbo;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A scripted cutscene inside a level. gs_SideScrolling builds one in handleAnimatedSceneStart and
 * adds timed scripts to it: world objects (the player) moved from one point to another, the
 * camera moved, and images moved across the world. Times are ms from the scene's first Update on
 * game timer 1, so the scene freezes while that timer is paused. While the scene runs
 * gs_SideScrolling neither updates nor draws the level, so the scene does both. When the last
 * script ends the scene closes itself with RequestStateChange("").
 */
class gs_AnimatedScene implements AppState
{
	/**
	 * Script kinds: the type picks what Update drives (object position or camera target) and what
	 * Render draws (image scripts only).
	 */
	public static final int AST_OBJ = 0;
	public static final int AST_WORLD = 1;
	public static final int AST_IMAGE = 2;

	/**
	 * One timed script. A span of zero or less is instantaneous: it acts once at its start.
	 */
	static class Script
	{
		int type;
		/**
		 * Times in ms from the first Update; the span end - start is the divisor of the
		 * interpolation, and a span of zero never reaches it because the t >= end branch catches
		 * it first.
		 */
		long start, end;
		int x0, y0, x1, y1;
		SideScrollingWorldObj obj;
		int cmd;
		boolean fromAnim;
		boolean facingRight;
		boolean setPos;
		int imageId;
		/**
		 * started lets the facing and handleAction step run only once; done drops the script from
		 * later frames with curX and curY left at (x1, y1).
		 */
		boolean started;
		boolean done;
		int curX, curY;
	}

	protected gs_SideScrolling m_handler;
	protected SideScrollingWorld m_world;
	/**
	 * The player. gs_SideScrolling hands over its current avatar before every Render; drawLevel
	 * draws that same avatar, its own.
	 */
	public AvatarPlayer m_playerAvatar;
	protected Vector m_scripts = new Vector();
	/**
	 * Distinct objects named by object scripts, updated once per frame.
	 */
	protected Vector m_objects = new Vector();
	/**
	 * -1 marks a timeline not yet begun.
	 */
	protected long m_startTime = -1;
	/**
	 * Latest script time; with no scripts it stays 0, so an empty scene closes on its first
	 * Update.
	 */
	protected long m_lastEnd = 0;

	/**
	 * title, text, textY, font and both flags are not used: every caller passes "", "", the screen
	 * height, false, a font and false, and no scene shows text.
	 */
	public gs_AnimatedScene(gs_SideScrolling handler, SideScrollingWorld world, String title, String text, int textY, boolean b1, DashFont font, boolean b2)
	{
		m_handler = handler;
		m_world = world;
		m_playerAvatar = handler.m_playerAvatar;
	}

	public void init(AppStateHandler handler)
	{
	}

	/**
	 * Scripts run in the order they are added, so when two camera scripts overlap in time the
	 * later one sets the camera target last and wins.
	 */
	private Script addScript(int type, long start, long end, int x0, int y0, int x1, int y1)
	{
		Script s = new Script();
		s.type = type;
		s.start = start;
		s.end = end;
		s.x0 = s.curX = x0;
		s.y0 = s.curY = y0;
		s.x1 = x1;
		s.y1 = y1;
		// the scene lasts until the latest end, an instantaneous script counting at its start
		long last = end > start ? end : start;
		if (last > m_lastEnd)
			m_lastEnd = last;
		m_scripts.addElement(s);
		return s;
	}

	/**
	 * Moves obj from (x0, y0) to (x1, y1) between start and end. At the start obj is faced and
	 * sent cmd through handleAction. The position is driven only when setPos is true; otherwise
	 * obj moves itself in its own Update. p3 and p4 are not used.
	 */
	public void addSSWorldObjScript(long start, long end, long p3, int p4, int x0, int y0, int x1, int y1, SideScrollingWorldObj obj, int cmd, boolean fromAnim, boolean facingRight, boolean setPos)
	{
		Script s = addScript(AST_OBJ, start, end, x0, y0, x1, y1);
		s.obj = obj;
		s.cmd = cmd;
		s.fromAnim = fromAnim;
		s.facingRight = facingRight;
		s.setPos = setPos;
		// Each object goes into the update list once, however many scripts name it.
		if (!m_objects.contains(obj))
			m_objects.addElement(obj);
	}

	/**
	 * Moves the camera centre from (x0, y0) to (x1, y1) between start and end. p3 and p4 are not
	 * used.
	 */
	public void addSSWorldScript(long start, long end, long p3, int p4, int x0, int y0, int x1, int y1, SideScrollingWorld world)
	{
		addScript(AST_WORLD, start, end, x0, y0, x1, y1);
	}

	/**
	 * Draws image imageId, top-left at the world point moving from (x0, y0) to (x1, y1), while
	 * the script runs. p3, p4 and q1 to q4 are not used.
	 */
	public void addAnimatedImageScript(long start, long end, long p3, int p4, int x0, int y0, int x1, int y1, int imageId, int q1, int q2, int q3, boolean q4)
	{
		Script s = addScript(AST_IMAGE, start, end, x0, y0, x1, y1);
		s.imageId = imageId;
	}

	public void Update()
	{
		long now = DashResourceProvider.getTime(1);
		// the timeline starts at the first update, not while the level is still loading
		if (m_startTime == -1)
			m_startTime = now;
		long t = now - m_startTime;

		for (int i = 0; i < m_scripts.size(); i++)
		{
			Script s = (Script)m_scripts.elementAt(i);
			if (s.done || t < s.start)
				continue;
			if (!s.started)
			{
				s.started = true;
				if (s.type == AST_OBJ)
				{
					s.obj.facingRight = s.facingRight;
					s.obj.handleAction(s.cmd, s.fromAnim);
				}
			}
			// Reached at the end, or at once for an instantaneous script, whose point jumps
			// straight to (x1, y1).
			if (t >= s.end)
			{
				s.curX = s.x1;
				s.curY = s.y1;
				s.done = true;
			}
			else
			{
				// Linear step: with x0 = 0, x1 = 100, start 1000, end 2000 and t = 1250 this gives
				// 100 * 250 / 1000 = 25; t is long, so the product is done in long arithmetic.
				s.curX = s.x0 + (int)((s.x1 - s.x0) * (t - s.start) / (s.end - s.start));
				s.curY = s.y0 + (int)((s.y1 - s.y0) * (t - s.start) / (s.end - s.start));
			}
			if (s.type == AST_OBJ)
			{
				// Without setPos the script only faces the object and sends its command.
				if (s.setPos)
					s.obj.setPos(s.curX, s.curY);
			}
			else if (s.type == AST_WORLD)
			{
				m_world.SetCamTarget(s.curX, s.curY);
			}
		}

		// animations and scripted moves such as the short grapple advance only in Update
		for (int i = 0; i < m_objects.size(); i++)
			((SideScrollingWorldObj)m_objects.elementAt(i)).Update();

		// Stands in for the level's own world update, after the scripted objects have moved.
		m_world.Update();
		m_handler.m_psm.Update();

		// Example: scripts ending at 3000 and an instantaneous one starting at 4000 close the
		// scene once t reaches 4000.
		if (t >= m_lastEnd)
		{
			// gs_SideScrolling closes the scene here; nothing of it may be touched afterwards
			m_handler.RequestStateChange("");
		}
	}

	public void sizeChanged(int width, int height)
	{
	}

	/**
	 * Draws the level view through gs_SideScrolling.drawLevel, then the running image scripts, then
	 * the black side bars, paintItBlack and the HUD as the play branch does.
	 */
	public void Render(Graphics g)
	{
		SideScrollingWorld w = m_world;
		// The level and the player come first, so the images below are drawn over them.
		m_handler.drawLevel(g);

		// running image scripts, world position turned into screen position by the offset
		for (int i = 0; i < m_scripts.size(); i++)
		{
			Script s = (Script)m_scripts.elementAt(i);
			if ((s.type == AST_IMAGE) && (s.started) && (!s.done))
				DashResourceProvider.getImage(s.imageId).draw(g, s.curX + w.m_offsetX, s.curY + w.m_offsetY, 0, Graphics.TOP | Graphics.LEFT);
		}

		// black bars when the world is narrower than the view
		if (w.getViewableArea().dx > w.m_worldW * w.m_tileSize)
		{
			// Half the spare width goes on each side: a view 320 wide over a world of 10 tiles of
			// 16 gives bars of 80 pixels.
			int off = (w.getViewableArea().dx - w.m_worldW * w.m_tileSize) / 2;
			g.setColor(0);
			g.fillRect(DashResourceProvider.getScreenOffsetX(), 0, off, w.getViewableArea().dy);
			g.fillRect(DashResourceProvider.getScreenOffsetX() + w.getViewableArea().dx - off - 1, 0, off, w.getViewableArea().dy);
		}

		// Drawn after the images so the HUD stays on top of them.
		w.paintItBlack(g);
		m_handler.drawHudBox(g);
	}

	public boolean KeyPressed(int keyCode)
	{
		return false;
	}

	public boolean KeyReleased(int keyCode)
	{
		return false;
	}

	/**
	 * Nothing to do: the caller pauses timer 1 along with the scene, which stops its timeline.
	 */
	public void Pause()
	{
	}

	public void Resume()
	{
	}

	public void Destroy()
	{
	}
}
