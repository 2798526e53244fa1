/*
 * A mutable rectangle of four public ints x, y, dx and dy that can be copied through a constructor
 * or refilled in place.
 */
package com.soldalia.games.gunbo;

public class AEERect
{
    public AEERect()
	{
	}

	public AEERect(int xx, int yy, int dxx, int dyy)
	{
		x = xx;
		y = yy;
		dx = dxx;
		dy = dyy;
	}

	public AEERect(AEERect rect)
	{
		x = rect.x;
		y = rect.y;
		dx = rect.dx;
		dy = rect.dy;
	}

	/**
	 * Overwrites all four fields of an existing rectangle instead of allocating a new one; dst
	 * must not be null.
	 */
	public static void SETAEERECT(AEERect dst, int xx, int yy, int dxx, int dyy)
	{
		dst.x = xx;
		dst.y = yy;
		dst.dx = dxx;
		dst.dy = dyy;
	}

	public String toString()
	{
		return x + ", " + y + ", " + dx + ", " + dy;
	}

	public int x;
	public int y;
	public int dx;
	public int dy;
}
