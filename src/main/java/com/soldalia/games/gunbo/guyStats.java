/*
 * Per-character health and weapon slots; Init gives 100 HP and the given weapon in both slots,
 * while serialize and unserialize carry only maxHP then currHP, in that order.
 */
package com.soldalia.games.gunbo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class guyStats implements Game_Defines
{
	
	public 		int 	maxHP;			// maximum health
	public		int		currHP;				
	public		byte	defaultWeapon;
	public		byte	weapSlotA;
	public		byte	weapSlotB;
	
	public guyStats(byte defWeapon)
	{
		Init(defWeapon);
	}
	
	public void Init(byte defWeapon)
	{
		maxHP = 100;
		currHP = maxHP;
		defaultWeapon = defWeapon;
		weapSlotA = defaultWeapon;
		weapSlotB = defaultWeapon;
	}

	public void serialize(DataOutputStream os) throws Exception
	{

		os.writeInt(maxHP);						// maximum health
		os.writeInt(currHP);
	}
	
	public void unserialize(DataInputStream is) throws Exception
	{		
		maxHP = is.readInt();					// maximum health
		currHP = is.readInt();		
	}
}
