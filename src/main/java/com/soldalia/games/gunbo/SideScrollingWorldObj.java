/*
 * Abstract base for objects in the side-scrolling world: each carries a rectangle position, a
 * velocity and state flags. Subclasses supply Update, draw and the wall and ground hit events,
 * while the water, off-screen and action hooks do nothing unless overridden.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

public abstract class SideScrollingWorldObj
{
	public AEERect		pos;
	public int		velX, velY;
	public boolean		onGround;
	public boolean		ignoreGravity;
	public boolean		facingRight;
	public boolean      inWater;
	public boolean		isEnemyObject;
	
	public SideScrollingWorldObj()
	{
		pos = new AEERect();
		velX = velY = 0;			
		onGround = false;
		ignoreGravity = false;
		facingRight = true;			//default face right
		isEnemyObject = false;
	}
	
	public void Init()
	{
        
	}
    
	public abstract void Update();
	
	public abstract void eventHitWall();
	public abstract void eventHitGround();
	public void eventHitWater(int currentFluid, int currentFluidHeight) { }
	public void eventOffScreen(){}
	public void handleAction(int cmd, boolean fromAnimation){};
    
	public abstract void draw(Graphics g, int camX, int camY);
	public AEERect     getPos() {return pos;}

	/**
	 * Moves only the rectangle's corner; its size is left unchanged.
	 */
	public void setPos(int px, int py)
    {
        pos.x = px;
        pos.y = py;
    }
}
