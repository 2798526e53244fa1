/*
 * A rectangle plus six numeric parameters, four ints and two longs.
 */
package com.soldalia.games.gunbo;

class sEntityArea
{
	public AEERect area;
	public int param1;
	public int param2;
	public int param3;
	public long param4;
	public long param5;
	public int param6;

}
