package com.soldalia.games.gunbo;

/**
 * Background settings: top and bottom colours for a gradient and two image ids.
 */
class sBackground
{
	public int     r;	// top rgb
	public int     g;	// ""
	public int     b;	// ""
	public int     r2; // bottom rgb, for gradient...
	public int     g2; // ""
	public int     b2; // ""
	public int     img; // background image
	public int     img2; // second background image
	public int     yOffset;
	public int		type;
	public boolean yesorno;
	
}
