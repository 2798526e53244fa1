/*
 * Player progress for two guys, built with default weapons 0 and 1. serialize writes each guy's
 * health and then the points, and unserialize reads that sequence back into the existing guys, so
 * the array must already be filled.
 */
package com.soldalia.games.gunbo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class playerStats implements Game_Defines
{
	public 		guyStats[] guys;		// custom performance profiles for each guy
	public		int			rateOfFire;
	public 		int		lives;
	public 		long	points;
	public		boolean autoFire;		// toggle autofire or not

	
	public playerStats()
	{
		guys = new guyStats[2];
		Init();
	}
	
	public void Init()
	{
		guys[0] = new guyStats((byte) 0);
		guys[1] = new guyStats((byte) 1);
		points = 0;
		lives = 6;
		rateOfFire = 250;		
		autoFire = true;
	}
		
	public void serialize( DataOutputStream os ) throws Exception
	{
		for (int i=0;i<2;i++)
			guys[i].serialize(os);
		os.writeLong( points ); 
	}

	public void unserialize( DataInputStream is ) throws Exception
	{
		for (int i=0;i<2;i++)
			guys[i].unserialize(is);

		points = is.readLong();
	}
}
