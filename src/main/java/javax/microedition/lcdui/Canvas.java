/*
 * Stands in for the MIDP Canvas by passing size queries and repaint on to the running activity
 * held in the static Contra4redux.me. The paint, key, pointer and notify hooks are empty, so a
 * subclass overrides only what it uses.
 */
package javax.microedition.lcdui;

import com.soldalia.games.gunbo.Contra4redux;

/**
 * The base of the engine. It is a plain object: the activity's game view does the real drawing,
 * and repaint() asks the activity for one frame, drawn on the calling thread.
 */
public class Canvas
{
	protected Canvas()
	{
	}

	public int getWidth()
	{
		return Contra4redux.me.getScreenWidth();
	}

	public int getHeight()
	{
		return Contra4redux.me.getScreenHeight();
	}

	public void repaint()
	{
		Contra4redux.me.repaint();
	}

	/**
	 * repaint() has already drawn the frame, so nothing is pending.
	 */
	public void serviceRepaints()
	{
	}

	/**
	 * The activity is always full screen.
	 */
	public void setFullScreenMode(boolean mode)
	{
	}

	/**
	 * MIDP game actions: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8; other keys 0.
	 */
	public int getGameAction(int keyCode)
	{
		// Both the negative arrow codes and the keypad digit characters map to one action; chars
		// compare by their code values, so keyCode -3 and '4' both give LEFT (2).
		switch (keyCode)
		{
			case -1: case '2': return 1;
			case -3: case '4': return 2;
			case -4: case '6': return 5;
			case -2: case '8': return 6;
			case -5: case '5': return 8;
		}
		return 0;
	}

	protected void paint(Graphics g)
	{
	}

	protected void keyPressed(int keyCode)
	{
	}

	protected void keyReleased(int keyCode)
	{
	}

	protected void pointerPressed(int x, int y)
	{
	}

	protected void pointerReleased(int x, int y)
	{
	}

	protected void pointerDragged(int x, int y)
	{
	}

	protected void hideNotify()
	{
	}

	protected void showNotify()
	{
	}

	protected void sizeChanged(int w, int h)
	{
	}
}
