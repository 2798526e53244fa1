package com.soldalia.games.gunbo;

/**
 * The saved game, record 0.
 */
class SaveGame
{
	public int warpLevel = 1;
	public int warpPortal = -1;
	public playerStats ps = new playerStats();
	public int unlockedLvl = 0;
	public int selectedPlayer = 0;
	public boolean facingR = true;

	public guyStats Guy() { return ps.guys[selectedPlayer]; }
	public byte[] serialize() throws Exception { return new byte[0]; }
	public void unserialize(byte[] data) throws Exception { }
}
