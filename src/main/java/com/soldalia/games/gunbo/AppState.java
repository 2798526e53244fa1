/*
 * Contract for one game screen state. init hands it the handler used to fetch assets and switch
 * states, and the other methods deliver per-frame update, render, input and lifecycle calls.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

public abstract interface AppState
{
	public abstract void init(AppStateHandler handler);
	public abstract void Update();
	public abstract void sizeChanged(int width, int height);
	public abstract void Render(Graphics graphics);
	public abstract boolean KeyPressed(int keyCode);
	public abstract boolean KeyReleased(int keyCode);
	public abstract void Pause();
	public abstract void Resume();
	public abstract void Destroy();
}
