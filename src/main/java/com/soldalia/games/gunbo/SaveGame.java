/*
 * Holds the game state kept between sessions and converts it to bytes and back with
 * DataOutputStream and DataInputStream. The fixed header fields come first, then playerStats
 * writes or reads its own part from the same stream.
 */
package com.soldalia.games.gunbo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The saved game, storage slot 0. A new one starts a valid game: level 1, no portal, player 0.
 */
class SaveGame
{
	public int warpLevel = 1;			// 1-based level to load
	public int warpPortal = -1;			// entrance id, -1 for none
	public int unlockedLvl = 0;
	public int selectedPlayer = 0;
	public boolean facingR = true;
	public playerStats ps = new playerStats();

	/**
	 * The selected guy's stats.
	 */
	public guyStats Guy()
	{
		// selectedPlayer indexes ps.guys directly, so it must be a valid index into that array.
		return ps.guys[selectedPlayer];
	}

	/**
	 * warpLevel, warpPortal, unlockedLvl, selectedPlayer, facingR, then the player stats.
	 * unserialize reads the same fields in the same order.
	 */
	public byte[] serialize() throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		// The header is 17 bytes: four 4-byte big-endian ints and one boolean byte. The player
		// stats follow it.
		dos.writeInt(warpLevel);
		dos.writeInt(warpPortal);
		dos.writeInt(unlockedLvl);
		dos.writeInt(selectedPlayer);
		dos.writeBoolean(facingR);
		ps.serialize(dos);

		dos.flush();
		byte[] data = baos.toByteArray();
		dos.close();
		return data;
	}

	public void unserialize(byte[] data) throws Exception
	{
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

		// Fields are assigned as they are read. Data that ends early throws EOFException, and the
		// fields read before that point are already overwritten.
		warpLevel = dis.readInt();
		warpPortal = dis.readInt();
		unlockedLvl = dis.readInt();
		selectedPlayer = dis.readInt();
		facingR = dis.readBoolean();
		ps.unserialize(dis);

		dis.close();
	}
}
