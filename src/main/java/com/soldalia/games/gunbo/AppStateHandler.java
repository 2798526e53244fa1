/*
 * Services given to a state through init: named asset lookup, switching to a state by name with an
 * optional int, and destruction.
 */
package com.soldalia.games.gunbo;

public abstract interface AppStateHandler
{
	public abstract Object getAsset(String name);
	public abstract AppState RequestStateChange(String stateName, int param);
	public abstract AppState RequestStateChange(String stateName);
	public abstract void RequestDestroy();
}
