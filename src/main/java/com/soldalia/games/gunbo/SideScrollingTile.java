package com.soldalia.games.gunbo;

/**
 * Collision flags and image index for one map tile. The flags are separate bits, so one tile may
 * combine several of them.
 */
class SideScrollingTile
{

	// Edge flags for the tile collision info
	public static final byte ETC_FLAG_LEFT = 0x01;	// Solid only on the left-hand side of the tile
	public static final byte ETC_FLAG_RIGHT = 0x02;	// Solid only on the right-hand side of the tile
	public static final byte ETC_FLAG_WATER = 0x04;  // The tile represents a Water zone 
	public static final byte ETC_FLAG_GROUND = 0x08; // Solid only on the bottom of a tile
	public static final byte ETC_FLAG_IMPASSABLE = 0x10;
	// each of the flags above should be used with an AND operation,
	// ignoring the flags not used
	public static final byte ETC_FLAG_CLIMBABLE_WALL = 0x20;
	public static final byte ETC_FLAG_PLATFORM = 0x40;

	public byte      collisionFlag;
    public int imgIndex;
    
	public SideScrollingTile ()
	{
		collisionFlag = 0;
		imgIndex    = 0;
	}
	
	/**
	 * imgIndex stays 0 until the caller assigns it.
	 */
	public SideScrollingTile (byte tileFlag)
	{
		collisionFlag = tileFlag;
		imgIndex    = 0;
	}
	
}
