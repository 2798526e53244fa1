/*
 * A score with its initials, copyable from another entry; stored as a UTF string followed by a
 * long, and unserialize reads them back in that order.
 */
package com.soldalia.games.gunbo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class highScoreEntry  
{
	public String initials;
	public long score;

	public highScoreEntry()
	{
		initials = "   ";
		score = 0;
	}
	
	public highScoreEntry( highScoreEntry src )
	{
		initials = src.initials;
		score = src.score;
	}
	
	public void serialize( DataOutputStream os ) throws Exception
	{
		os.writeUTF( initials );
		os.writeLong( score );
	}

	public void unserialize( DataInputStream is ) throws Exception
	{
		initials = is.readUTF();
		score = is.readLong();
	}
}
