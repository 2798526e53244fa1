/*
 * Runs several kinds of side-scrolling world entity through one class, chosen by a type byte:
 * power-ups, pods and their spawner, a door, bridge and platform pieces, an elevator, a foreground
 * sprite and a terminal. The constructor sizes pos from the sprite for each type. Update advances
 * a per-type state machine timed by DashResourceProvider.getTime(1), storing state in the shared
 * m_value1, m_value2, m_value3 and m_timer slots, whose meaning depends on the type. draw and
 * drawForeground render from that state. The pod spawner creates pods and puts them into the first
 * free slot of the world's m_containers array.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

class EntityContainer extends SideScrollingWorldObj implements SPDefines
{
	protected DashImage m_imgSprite;
	protected byte m_type;
	/**
	 * Per-type slot: the frame for power-ups, the spawn delay for the spawner, the width in
	 * quarter sprites and then zero for the elevator, and the state for the terminal.
	 */
	protected int m_value1;
	protected long m_lastAnimTime;
	protected long m_animSpeed;
	public boolean shifted;
	/**
	 * The door's phase start time, or the spawner's next spawn time, where -1 means no spawn is
	 * scheduled.
	 */
	protected long m_timer;
	protected int m_animFrame;
	/**
	 * Offsets and sizes relative to pos, built only for the terminal type; in the getters a zero
	 * dx or dy keeps pos's own size.
	 */
	private AEERect m_activeRec = null;
	private AEERect m_leftRec = null;
	private AEERect m_rightRec = null;
	private AEERect m_visRec = null;
	gs_SideScrolling m_maingameState = null;

	/**
	 * Per-type slot: the door phase 0 to 3, the pod's baseline y, the elevator's stopping y, and
	 * the terminal's state entry time.
	 */
	protected long m_value2;

	/**
	 * For pods, 0 means moving up and 1 means moving down.
	 */
	protected int m_value3;

	public static final byte ENTITY_TYPE_POWERUP              = 0;
	public static final byte ENTITY_TYPE_POWERUP_POD          = 1;
	public static final byte ENTITY_TYPE_POWERUP_DOOR         = 2;
	public static final byte ENTITY_TYPE_POWERUP_POD_SPAWNER  = 3;
	public static final byte ENTITY_TYPE_BRIDGEPIECE1         = 4;
	public static final byte ENTITY_TYPE_DESTRUCTIBLE_PLATFORM = 5;
	public static final byte ENTITY_TYPE_ELEVATOR             = 6;
	public static final byte ENTITY_TYPE_TERMINAL             = 7;
	public static final byte ENTITY_TYPE_FOREGROUND           = 8;

	public static final byte TARDIS_IDLE             = 0;
	public static final byte TARDIS_WAITING_FOR_ENTRY = 1;
	public static final byte TARDIS_CLOSING           = 2;
	public static final byte TARDIS_WORKING           = 3;
	public static final byte TARDIS_OPENING           = 4;
	public static final byte TARDIS_COUNT             = 5;

	public static final long DOOR_TIME                = 400;
	public static final long WORKING_TIME             = 10000;

	public EntityContainer(byte type, int value1, int spriteID, gs_SideScrolling maingameState)
	{
		m_maingameState = maingameState;
		shifted = false;
		m_value1 = value1;
		m_type = type;
		switch (m_type)
		{
			case ENTITY_TYPE_FOREGROUND:
			case ENTITY_TYPE_POWERUP:
			case ENTITY_TYPE_POWERUP_POD:
			case ENTITY_TYPE_POWERUP_DOOR:
				m_imgSprite = DashResourceProvider.getImage(spriteID);
				pos.dx = m_imgSprite.getWidth();
				pos.dy = m_imgSprite.getHeight();
				break;
			case ENTITY_TYPE_POWERUP_POD_SPAWNER:
				m_timer = -1;
				break;
			case ENTITY_TYPE_BRIDGEPIECE1:
				m_imgSprite = DashResourceProvider.getImage(spriteID);
				pos.dx = m_imgSprite.getWidth()*2;
				pos.dy = m_imgSprite.getHeight()*2;
				break;
			case ENTITY_TYPE_DESTRUCTIBLE_PLATFORM:
				m_imgSprite = DashResourceProvider.getImage(spriteID);
				pos.dx = m_imgSprite.getWidth()*2;
				pos.dy = m_imgSprite.getHeight()*2;
				break;
			case ENTITY_TYPE_ELEVATOR:
				m_imgSprite = DashResourceProvider.getImage(spriteID);
				// The elevator width is m_value1 quarters of the sprite width, so value1 10 with a
				// 16px sprite gives 40; m_value1 is then cleared.
				pos.dx = m_imgSprite.getWidth() * this.m_value1 /4 ;
				pos.dy = m_imgSprite.getHeight() ;
				m_animSpeed = 0;
				m_value1 = 0;
				velY = 0;
				break;
			case ENTITY_TYPE_TERMINAL:
				switchToTardisState(TARDIS_IDLE);
				m_imgSprite = null;
				DashImage hatch = DashResourceProvider.getImage(306);
				DashImage exterior = DashResourceProvider.getImage(307);
				DashImage rotor = DashResourceProvider.getImage(305);
				int hw1 = hatch.getWidth();
				int ew = exterior.getWidth();
				int hh1 = hatch.getHeight();
				int eh = exterior.getHeight();
				int rh = rotor.getHeight();
				// The active and visible areas start hw1 left of pos and span both images' widths;
				// the left area covers only the first image, and the right one starts at pos with
				// the second image's width.
				m_activeRec = new AEERect(0, 0, 0, 0);
				m_activeRec.x -= hw1;
				m_activeRec.dx = hw1 + ew;
				m_leftRec = new AEERect(0, 0, 0, 0);
				m_leftRec.x -= hw1;
				m_leftRec.dx = hw1;
				m_rightRec = new AEERect(0, 0, 0, 0);
				m_rightRec.dx = ew;
				m_visRec = new AEERect(0, 0, 0, 0);
				m_visRec.x -= hw1;
				m_visRec.dx = hw1 + ew;
				// The visible height is the taller of the two images plus the third image's
				// height, and y is set to minus that height.
				m_visRec.dy = Math.max(hh1, eh)+rh;
				m_visRec.y -= m_visRec.dy;
				break;
			default: break;
		}

		if (m_type == ENTITY_TYPE_POWERUP )
		{
			// A new power-up gets an upward velY of half its sprite height.
			velY = -m_imgSprite.getHeight()/2;
		}
		else if (m_type == ENTITY_TYPE_POWERUP_DOOR )
		{
			m_lastAnimTime = DashResourceProvider.getTime(1);
			m_animFrame = 0;
			m_value3 = 0;
			m_value2 = 0;
		}
		
		m_lastAnimTime = 0;
		// Every type gets an animation interval of 200 getTime(1) units.
		m_animSpeed = 200;
		
	}

	public void Update()
	{
		switch (m_type)
		{
		case ENTITY_TYPE_POWERUP_DOOR:
			// Door cycle: phase 0 steps frames up to 3 every m_animSpeed, phase 1 toggles frames 3
			// and 4 until 1500 has passed, phase 2 steps back from 2 to 0, and phase 3 holds frame
			// 0 for 2500 before the cycle restarts.
			if (m_value2 == 0)	// animation is closed
			{
				if (DashResourceProvider.getTime(1) - m_lastAnimTime > m_animSpeed)
				{
					this.m_animFrame++;
					m_lastAnimTime = DashResourceProvider.getTime(1);
					if (m_animFrame >= 3)
					{
						m_value2 = 1;	// switch state to 'waitingforexit'
						m_timer = DashResourceProvider.getTime(1);
						m_animFrame = 3;
					}
				}
			}
			else if (m_value2 == 1)	// 'waitingforexit'
			{
				if (DashResourceProvider.getTime(1) - m_lastAnimTime > m_animSpeed)
				{
					if (m_animFrame == 3)
						m_animFrame = 4;
					else if (m_animFrame == 4)
						m_animFrame = 3;
					m_lastAnimTime = DashResourceProvider.getTime(1);
				}
				if (DashResourceProvider.getTime(1) - m_timer > 1500)
				{
					m_value2 = 2;
					m_animFrame = 2;
					m_lastAnimTime = DashResourceProvider.getTime(1);
				}
			}
			else if (m_value2 == 2)
			{
				if (DashResourceProvider.getTime(1) - m_lastAnimTime > m_animSpeed)
				{
					m_animFrame--;
					if (m_animFrame <= 0)
					{
						m_value2 = 3;
						m_timer = DashResourceProvider.getTime(1);
						m_animFrame = 0;
					}
					m_lastAnimTime = DashResourceProvider.getTime(1);
				}
			}
			else if (m_value2 == 3)		// closed and open (for a short time)
			{
				if (DashResourceProvider.getTime(1) - m_timer > 2500)
				{
					m_value2 = 0;
					m_timer = DashResourceProvider.getTime(1);
					m_animFrame = 0;
					m_lastAnimTime = DashResourceProvider.getTime(1);
				}
			}
			
			break;
		case ENTITY_TYPE_POWERUP_POD_SPAWNER:
			// A spawn delay of zero or less disables spawning.
			if (m_value1 > 0)
			{
				// A negative timer means no spawn is pending, so one is scheduled m_value1 after
				// now.
				if (m_timer < 0)
				{
					m_timer = DashResourceProvider.getTime(1) + m_value1;
				}
				if (m_timer <= DashResourceProvider.getTime(1))
				{
					// spawn pods here
					// 1. we need to find a position for the pod
					AEERect pos = new AEERect(this.pos);
					AEERect visPos = m_maingameState.m_world.getVisibleWorldCoords();
					int spawnX = DashResourceProvider.getRand(1,14);
					// Even results are lowered by one, so the value passed as the pod's value1 is
					// odd.
					if (spawnX % 2 == 0)
					{
						spawnX--;
					}
					pos.dx = DashResourceProvider.getImage(245).getWidth();
					pos.dy = DashResourceProvider.getImage(245).getHeight();
					// The pod starts at the right edge of the visible world area, centred
					// vertically in it.
					pos.x = visPos.x + visPos.dx - pos.dx;
					pos.y = visPos.y + visPos.dy/2 - pos.dy/2;
					
					EntityContainer newPod = new EntityContainer(ENTITY_TYPE_POWERUP_POD, spawnX, 245, m_maingameState);
					newPod.pos = pos;
					// The starting y becomes the baseline the pod bobs around.
					newPod.m_value2 = newPod.pos.y;
					newPod.m_value3 = 0;
					// The pod goes into the first null slot; if there is none it is dropped. The
					// timer is reset either way, so the next update schedules another spawn.
					for (int i = 0; i < m_maingameState.m_world.m_containers.length; i++)
					{
						if (m_maingameState.m_world.m_containers[i] == null)
						{
							m_maingameState.m_world.m_containers[i] = newPod;
							break;
						}
					}
					m_timer = -1;
				}	
			}
			break;
		case ENTITY_TYPE_POWERUP_POD:
		{
			// Each update moves a pod left by an eighth of its width and vertically by a sixth of
			// its height. It turns once it is more than two thirds of its height from the
			// baseline, so a 24px sprite moves 4px per step and turns past 16px.
			int xinc = this.m_imgSprite.getWidth() / 8;
			int yinc = this.m_imgSprite.getHeight() / 6;
			this.pos.x -= xinc;
			if (this.m_value3 == 0)
			{
				pos.y -= yinc;
				if (m_value2 - pos.y > this.m_imgSprite.getHeight() * 2/3)
				{
					this.m_value3 = 1;
				}
			}
			else
			{
				pos.y += yinc;
				if (pos.y - m_value2 > this.m_imgSprite.getHeight() * 2/3)
				{
					this.m_value3 = 0;
				}
			}
		} break;
		case ENTITY_TYPE_ELEVATOR:
			// The elevator moves by velY until its y is at or above m_value2, or velY is zero; it
			// then clears velY and m_value1.
			if ((pos.y <= m_value2) || (this.velY == 0))
			{
				m_value1 = 0;
				velY = 0;
			}
			else
			{
				pos.y += velY;
				m_lastAnimTime = DashResourceProvider.getTime(1);
			}
			break;
		case ENTITY_TYPE_TERMINAL:
		{
			// Each timed terminal state lasts its wait time from m_value2, then advances modulo
			// TARDIS_COUNT, so OPENING wraps to IDLE. IDLE and WAITING_FOR_ENTRY have no wait and
			// change only through switchToTardisState.
			long waitTime = -1;
			switch (m_value1)
			{
			case TARDIS_WAITING_FOR_ENTRY:
				waitTime = -1;
				break;
			case TARDIS_CLOSING:
				waitTime = DOOR_TIME;
				break;
			case TARDIS_WORKING:
				waitTime = WORKING_TIME;
				break;
			case TARDIS_OPENING:
				waitTime = DOOR_TIME;
				break;
			default: break;
			}
			if (waitTime > 0)
			{
				if (DashResourceProvider.getTime(1) - m_value2 >= waitTime)
				{
					switchToTardisState( (byte)((m_value1+1)%TARDIS_COUNT) );
				}
			}
		} break;
		default: break;
		}
	}

	public void draw(Graphics g, int backbufferX, int backbufferY)
	{
		switch(m_type)
		{
			case ENTITY_TYPE_POWERUP:
				m_imgSprite.draw(g,backbufferX + pos.x,backbufferY + pos.y, m_value1, Graphics.LEFT | Graphics.TOP);
				break;
			case ENTITY_TYPE_FOREGROUND:
			case ENTITY_TYPE_POWERUP_POD:
			case ENTITY_TYPE_BRIDGEPIECE1:
			case ENTITY_TYPE_DESTRUCTIBLE_PLATFORM:
				m_imgSprite.draw(g,backbufferX + pos.x,backbufferY + pos.y, 0, Graphics.LEFT | Graphics.TOP);
				break;
			case ENTITY_TYPE_POWERUP_DOOR:
				m_imgSprite.draw(g,backbufferX + pos.x,backbufferY + pos.y, m_animFrame, Graphics.LEFT | Graphics.TOP);
				break;
			case ENTITY_TYPE_ELEVATOR:
				// The sprite is tiled across pos.dx and drawn a third of pos.dy above pos.y.
				for (int i = 0; i < pos.dx; i += this.m_imgSprite.getWidth())
				{
					m_imgSprite.draw(g,backbufferX + pos.x + i ,backbufferY + pos.y - pos.dy /3, 0, Graphics.LEFT | Graphics.TOP);
				}
				break;
			case ENTITY_TYPE_TERMINAL:
				// Time since the current terminal state began, used to pick frames.
				long diff = DashResourceProvider.getTime(1) - m_value2;
				int interiorX = backbufferX + pos.x;
				int interiorY = backbufferY + pos.y + pos.dy;
				DashImage interior = DashResourceProvider.getImage(306);
				int interiorFrame = 0;
				// With at least four frames, closing shows frame 1 and then frame 2 after 200,
				// working shows the last frame, and opening shows 2 and then 1. With fewer frames,
				// closing, working and opening all use frame 1.
				if (interior.getNumFrames() >= 4)
				{
					if (m_value1 == TARDIS_CLOSING)
					{
						interiorFrame = (diff < 200) ? 1 : 2;
					}
					else if (m_value1 == TARDIS_WORKING)
					{
						interiorFrame = interior.getNumFrames()-1;
					}
					else if (m_value1 == TARDIS_OPENING)
					{
						interiorFrame = (diff < 200) ? 2 : 1;
					}
				}
				else if ((m_value1 == TARDIS_CLOSING) || (m_value1 == TARDIS_WORKING))
				{
					interiorFrame = 1;
				}
				else if (m_value1 == TARDIS_OPENING)
				{
					interiorFrame = 1;
				}

				// Image 306 is drawn with its bottom-right corner at the bottom-left corner of
				// pos.
				interior.draw(g, interiorX - interior.getWidth(), interiorY - interior.getHeight(), interiorFrame, Graphics.LEFT | Graphics.TOP);
				// In WAITING_FOR_ENTRY the other two images are left to drawForeground.
				if (m_value1 != TARDIS_WAITING_FOR_ENTRY)
				{
					DashImage exterior = DashResourceProvider.getImage(307);
					DashImage rotor = DashResourceProvider.getImage(305);

					int width = exterior.getWidth();
					int rotorFrame = 0;

					if (m_value1 == TARDIS_WORKING)
					{
						// While working, the rotor advances one frame per m_animSpeed; diff 1000
						// with speed 200 and 4 frames gives frame 5 % 4 = 1.
						rotorFrame = (int)(diff/m_animSpeed)%rotor.getNumFrames();
					}

					exterior.draw(g, interiorX, interiorY- exterior.getHeight(), 0, Graphics.LEFT | Graphics.TOP);
					// Image 305 sits a quarter of image 307's width in from the left and overlaps
					// the top of 307 by an eighth of its own height.
					rotor.draw(g,interiorX + width/4,interiorY - exterior.getHeight() - DashResourceProvider.getImage(305).getHeight()*7/8,rotorFrame, Graphics.LEFT | Graphics.TOP);
				}
			break;
		default: break;
		}
	}

	public void drawForeground(Graphics g, int backbufferX, int backbufferY)
	{
		switch(m_type)
		{
		case ENTITY_TYPE_TERMINAL:
			// Draws the exterior and a still rotor only in the one state that draw skips.
			if (m_value1 == TARDIS_WAITING_FOR_ENTRY)
			{
				int interiorX = backbufferX + pos.x;
				int interiorY = backbufferY + pos.y + pos.dy;
				DashImage exterior = DashResourceProvider.getImage(307);
				DashImage rotor = DashResourceProvider.getImage(305);
				int width = exterior.getWidth();
				exterior.draw(g, interiorX, interiorY- exterior.getHeight(), 0, Graphics.LEFT | Graphics.TOP);
				rotor.draw(g,interiorX + width/4,interiorY - exterior.getHeight() - DashResourceProvider.getImage(305).getHeight()*7/8,0, Graphics.LEFT | Graphics.TOP);
			}
			break;
		default: break;
		}
	}

	public void eventHitGround()
	{
	}

	public void eventHitWall()
	{
	}

	public void eventHitWater(int currentFluid, int currentFluidHeight) {}

	/**
	 * Adds the terminal offsets to pos and replaces the size where the stored size is nonzero; it
	 * needs m_activeRec, which only the terminal type builds.
	 */
	public AEERect getActivePos()
	{
		AEERect newPos = new AEERect(pos);
		newPos.x += m_activeRec.x;
		newPos.y += m_activeRec.y;
		if (m_activeRec.dx != 0)
			newPos.dx = m_activeRec.dx;
		if (m_activeRec.dy != 0)
			newPos.dy = m_activeRec.dy;
		return newPos;
	}

	public DashImage getImage()
	{
		return m_imgSprite;
	}

	public AEERect getLeftPos()
	{
		AEERect newPos = new AEERect(pos);
		newPos.x += m_leftRec.x;
		newPos.y += m_leftRec.y;
		if (m_leftRec.dx != 0)
			newPos.dx = m_leftRec.dx;
		if (m_leftRec.dy != 0)
			newPos.dy = m_leftRec.dy;
		return newPos;
	}

	public AEERect getRightPos()
	{
		AEERect newPos = new AEERect(pos);
		newPos.x += m_rightRec.x;
		newPos.y += m_rightRec.y;
		if (m_rightRec.dx != 0)
			newPos.dx = m_rightRec.dx;
		if (m_rightRec.dy != 0)
			newPos.dy = m_rightRec.dy;
		return newPos;
	}


	long getTime()
	{
		return m_timer;
	}

	public byte getType()
	{
		return m_type;
	}

	public int getValue1()
	{
		return m_value1;
	}

	int getValue2()
	{
		// Narrows the long field to int.
		return (int)m_value2;
	}

	int getValue3() { return m_value3; }

	public AEERect getVisPos()
	{
		AEERect newPos = new AEERect(pos);
		newPos.x += m_visRec.x;
		newPos.y += m_visRec.y;
		// Adding pos.dy moves the reference to the bottom of pos, so with y at minus its height
		// the visible area ends exactly at pos's bottom edge.
		newPos.y += newPos.dy;
		if (m_visRec.dx != 0)
			newPos.dx = m_visRec.dx;
		if (m_visRec.dy != 0)
			newPos.dy = m_visRec.dy;
		return newPos;
	}

	public void setTime(long time)
	{
		this.m_timer = time;
	}

	public void setValue1(int value1)
	{
		this.m_value1 = value1;
	}

	public void setValue2(int value2)
	{
		this.m_value2 = value2;
	}

	/**
	 * Stamps the entry time into m_value2, which Update and draw use to measure state durations; a
	 * state out of range falls back to IDLE.
	 */
	public void switchToTardisState(int newState)
	{
		m_value1 = newState;
		m_value2 = DashResourceProvider.getTime(1);
		if ((m_value1 >= TARDIS_COUNT) || (m_value1 < 0))
		{
			m_value1 = TARDIS_IDLE;			
		}
	}
}
