package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

class gs_MultiState implements AppState
{
	protected AppStateHandler m_handler;
	public int m_whichState;
	protected int m_param;

public gs_MultiState(AppStateHandler handler, int mode, int param)
{
	m_handler = handler;
	m_whichState = mode;
	m_param = param;
}

public void init(AppStateHandler handler)
{
	if (m_handler == null)
		m_handler = handler;
}

public void Update()
{
}

public void sizeChanged(int w, int h)
{
}

public void Render(Graphics g)
{
}

public boolean KeyPressed(int key)
{
	return false;
}

public boolean KeyReleased(int key)
{
	return false;
}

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
