package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

class Projectile extends SideScrollingWorldObj implements SPDefines, Game_Defines {
    protected boolean m_active;
    protected long m_startTime;
    protected int m_activeTime;	//how long can this projectile live?
    protected int m_ghostTime;		//how long is this projectile titled ghostly?
    public boolean m_fromPlayer;	//  is this projectile from the player?
    protected boolean m_hasTail;
    protected int m_tailColor;
    protected gs_SideScrolling m_maingameState;
    protected int m_damage;	//how much damage to take
    protected int m_secdamage;
    protected byte m_pattern;		//movement pattern
    protected boolean m_collideWithWorld;
    protected long m_animSpeed;
    protected int m_resID;				//the imageclip resource ID
    protected int m_numFrames;
    protected DashImage m_imgSprite;			//the actual image resource
    protected int m_animFrame;			//for animation
    protected long m_lastAnimTime;
    protected boolean m_loopingAnim;
    protected boolean m_sinWaveUp;//for sinusoid patterns, whether the sinusoid goes up initially or down
    public static final int SPINNING_SPEED=40;
    protected int SPINNING_RADIUS;//space the projectiles point out spinning
    protected boolean m_breakable;		//does this projectile break when it hits an obstacle?
    protected int TILE_SIZE;
    protected int m_patternState;		//state used by some patterns
    protected boolean m_throughEnemies;//passes through enemies w/o damaging them
    protected byte  collisions;//number of solid enemy hits before the projectile is used up
    protected int m_sinStartY;
    protected AEERect m_spinPos;//for storing the position of the spinning components of spinning projectile
    /**
     *
     * @param x INITIAL x coordinate
     * @param y INITIAL Y COORDINATE
     * @param animSpeed ms between animating frames
     * @param loopingAnim whether the animation restarts after the last frame
     * @param velX x velocity
     * @param velY Y VELOCITY
     * @param ignoreGravity whether gravity is ignored
     * @param fromPlayer whether the player fired this projectile
     * @param facingRight initial facing direction
     * @param activeTime amount of time this projectile will be active for before disappearing
     * @param hasTail draw an afterimage tail after the object 
     * @param tailColor color of the afterimage tail
     * @param resID IMAGE RESOURCE ID. either point to the first projectile of the pattern, or for static projectiles, choose the sprite you want to display
     * @param pattern movement pattern
     * @param collideWithWorld whether or not the projectile interacts w/ the world layer
     * @param damage if this projectile hits the player, how much damage does it deal
     * @param ms Main game state (cached to speed up retrieval)
     * @param ghostTime how many ms after launch the projectile stays "ghost" (-1 = always)
     * @param breakable whether the projectile breaks when it hits an obstacle
     * @param throughEnemies whether the projectile passes through enemies
     * @param secDamage secondary damage
     */
    public Projectile(int x, int y, int animSpeed,//animation speed
            boolean loopingAnim,
            int velX,
            int velY,
            boolean ignoreGravity,
            boolean fromPlayer,
            boolean facingRight,
            int activeTime,
            boolean hasTail,
            int tailColor,
            int resID,
            byte pattern,
            boolean collideWithWorld,
            int damage,
            gs_SideScrolling ms,
            int ghostTime,
            boolean breakable,
            boolean throughEnemies,
            int secDamage)
    {
        pos.x=x;
        m_sinStartY=y;
        pos.y=m_sinStartY;
        m_animSpeed=animSpeed;
        m_loopingAnim=loopingAnim;
        this.velX=velX;
        this.velY=velY;
        this.ignoreGravity=ignoreGravity;
        m_fromPlayer=fromPlayer;
        this.facingRight=facingRight;
        m_startTime=DashResourceProvider.getTime(1);
        m_lastAnimTime=m_startTime;
        m_active=true;
        m_activeTime=activeTime;
        
        //moving projectiles get a longer lifetime, except for these image clips
        if(velX!=0  && resID!=230 && resID!=243
            && !(resID>=290 && resID<=294))
            m_activeTime=activeTime*5/2;
        m_ghostTime=ghostTime;
        m_hasTail=hasTail;
        m_tailColor=tailColor;
        m_maingameState=ms;
        m_pattern=pattern;
        m_sinWaveUp=true;
        m_collideWithWorld=collideWithWorld;
        m_damage=damage;
        m_secdamage=secDamage;
        

        m_imgSprite=DashResourceProvider.getImage(resID);
        m_resID=resID;
        
        //following sets collision boxes equal to image sprite dimensions
        pos.dx=m_imgSprite.getWidth();
        pos.dy=m_imgSprite.getHeight();
        m_numFrames=m_imgSprite.getNumFrames();
        // The height of image 93 sets TILE_SIZE, which in turn sets the spin radius and all the
        // tile-based velocity limits.
        TILE_SIZE=DashResourceProvider.getImage(93).getHeight();
        SPINNING_RADIUS=TILE_SIZE;
        m_patternState=0;
        
        m_breakable=breakable;
        m_throughEnemies=throughEnemies;
        collisions=1;
        // The spin angle is kept in m_spinPos.dx, from 0 to 255, as an index into the 256-entry
        // sinTable. Reading 64 steps ahead, a quarter of the table, gives the other axis.
        if(m_pattern==6)
        {
            //spinning pattern
            m_spinPos=new AEERect();
            m_spinPos.dx=64;
            m_spinPos.dy=0;
            m_spinPos.x=sinTable[(m_spinPos.dx+64)%256]*SPINNING_RADIUS/256;
            m_spinPos.y=sinTable[(m_spinPos.dx)%256]*SPINNING_RADIUS/256;
            // pos stays as the center of the spin, lifted one tile; the visible sprite is pos plus
            // m_spinPos.
            pos.y-=TILE_SIZE;
            // Each of the two spheres may register a hit in the same frame.
            collisions=2;//ok for spinning to have 2 collisions!
        }
    }
    public void addtoX(int num)
    {
        pos.x+=num;
    }
    public void addtoY(int num)
    {
        pos.y+=num;
    }
    public boolean collideWithWorld()
    {
        return m_collideWithWorld;
    }
    @Override
    public void draw(Graphics g, int viewX, int viewY)
    {
    	if ( !m_active )
    		return;
    	if (facingRight)
            m_imgSprite.draw(g,viewX+getPos().x,viewY+getPos().y,m_animFrame,Graphics.TOP|Graphics.LEFT);
    	else
    	    m_imgSprite.drawFlipped(g,viewX+getPos().x,viewY+getPos().y,m_animFrame,Graphics.TOP|Graphics.LEFT);
        if(m_pattern==6 && collisions>1)//spinning: draw the second sphere on the opposite side
        {
            int offsetSprite=m_animFrame;
            // The second sphere runs four frames out of phase and steps back by four near the end.
            // The floor modulo below keeps the index inside clips of fewer than eight frames.
            if(m_animFrame+4>=m_imgSprite.getNumFrames())
                offsetSprite-=4;
            else
                offsetSprite+=4;
            AEERect spinPos=new AEERect(m_spinPos);
            // Subtracting 130 and wrapping by 255 puts the second sphere about half a turn away,
            // on the opposite side of the center.
            spinPos.dx-=130;
            if (spinPos.dx<0)
                spinPos.dx+=255;
            spinPos.x=sinTable[(spinPos.dx+64)%256]*SPINNING_RADIUS/256;
            spinPos.y=sinTable[spinPos.dx%256]*SPINNING_RADIUS/256;        		

            if(facingRight)
            	m_imgSprite.draw(g, viewX+spinPos.x+pos.x,
                    viewY+spinPos.y+pos.y, Math.floorMod(offsetSprite, m_imgSprite.getNumFrames()),
                    Graphics.TOP|Graphics.LEFT);
            else
            	m_imgSprite.drawFlipped(g, viewX+spinPos.x+pos.x,
                        viewY+spinPos.y+pos.y, Math.floorMod(offsetSprite, m_imgSprite.getNumFrames()),
                        Graphics.TOP|Graphics.LEFT);
        }
    }
    @Override
    public void eventHitGround()
    {
        if(m_pattern==12) {
            m_active=false;
        } else if (m_pattern==15) {
            // m_patternState acts as a landed flag here; Update() spawns the enemy only after this
            // event.
            m_patternState=1;//landed; lets Update() spawn the enemy
        }
    }
    @Override
    public void eventHitWall(){}
    @Override
    public void eventHitWater(int currentFluid, int currentFluidHeight){}
    public boolean facingR()
    {
        return facingRight;
    }
    public boolean fromPlayer()
    {
        return m_fromPlayer;
    }
    public int getDamage()
    {
        return m_damage;
    }
    public byte getPattern()
    {
        return m_pattern;
    }
    @Override
    public AEERect getPos()
    {
        // This returns a copy shifted by the spin offset, so writing to it does not move the
        // projectile. getX and getY still report the unshifted center.
        if(m_pattern==6)
        {
            AEERect spinPos=new AEERect(pos);
            spinPos.x+=m_spinPos.x;
            spinPos.y+=m_spinPos.y;
            return spinPos;
        }
        return pos;
    }
    public int getSecondaryDamage()
    {
        return m_secdamage;
    }
    public int getTailColor()
    {
        return m_tailColor;
    }
    public int getW()
    {
        return pos.dx;
    }
    public int getX()
    {
        return pos.x;
    }
    public int getY()
    {
        return pos.y;
    }
    public boolean hasTail()
    {
        return m_hasTail;
    }
    public boolean isBreakable()
    {
        return m_breakable;
    }
    public boolean isDone()
    {
        return !m_active;
    }
    /**
     * 
     * @return true when the projectile is operating in ghost mode
     */
    public boolean isGhostTime()
    {
        // -1 keeps the projectile ghostly forever and 0 never makes it ghostly. Any positive value
        // counts milliseconds from m_startTime, which renew() resets.
        return (m_ghostTime>0 && (DashResourceProvider.getTime(1)-m_startTime)<m_ghostTime) || m_ghostTime==-1;
    }
    public void kill()
    {
        m_active=false;
    }
    public boolean movesThroughEnemies()
    {
         return m_throughEnemies;
    }
    public void renew() 
    {
        // This restarts both the lifetime and the ghost window.
        m_startTime=DashResourceProvider.getTime(1);
    }
    /**
     * General function for updating projectile movement + behavior
     */
    @Override
    public void Update()
    {
        long time=DashResourceProvider.getTime(1);
        // An m_activeTime of -1 means the projectile never expires on time alone.
        if(time-m_startTime>m_activeTime && m_activeTime!=-1)
            m_active=false;
        else
        {
            // An m_animSpeed of -1 freezes the animation, which also stops the frame-tick
            // behaviours below.
            if(time-m_lastAnimTime>m_animSpeed && m_animSpeed!=-1)
            {
                m_animFrame++;
                if(m_animFrame>=m_numFrames)
                {
                    if(m_loopingAnim)
                        m_animFrame=0;
                    else
                        m_animFrame=m_numFrames-1;
                }
                m_lastAnimTime=time;

                // Arrow velocity changes run once per animation tick, not once per Update, so the
                // curve rate depends on m_animSpeed.
                if (m_pattern==2) {
                	//---------------------------------------------------------------------------------------- arrows
                    switch (m_imgSprite.getResID())
                    {
                    	case 297:velX*=2;velY/=2;break;
                    	case 298:
                    	case 296:
                    		int origX=velX;
                    		// Both rotations multiply by 707, so the result is scaled by about
                    		// 1,000,000 and divided back below. Example for resID 296 facing right
                    		// with vel (10,0): rotated to (7070,7070), scaled to (14140,3535),
                    		// rotated back to (12496225,-7497735), giving (12,-7). The results
                    		// reach about 1,000,000 to 2,000,000 times the velocity, so velocities must
                    		// stay below about 1000 to fit in an int.
                    		velX=origX*707-velY*707;//rotate vel_x,y by -45'
                    		velY=origX*707+velY*707;
	                    	// The XOR picks which axis of the rotated frame is stretched, so 298
	                    	// and 296 bend in opposite directions and the choice mirrors with
	                    	// facing.
	                    	if (m_imgSprite.getResID()==298^facingRight) {
	                    		velX*=2;
	                    		velY/=2;
	                    	} else {
	                    		velX/=2;
	                    		velY*=2;
	                    	}
	                    	
	                    	origX=velX;
	                    	velX=origX*707+velY*707;//rotate back +45
	                    	velY=-origX*707+velY*707;
	                    	
	                    	velX/=1000000;
	                    	velY/=1000000;
	                    	             
	                    	break;
                    	default:velX/=2;velY*=2;
                    }
                    //clamp velocities to 3 tiles
                    if (velX>TILE_SIZE*3)
                    	velX=TILE_SIZE*3;
                    else if (velX<-TILE_SIZE*3)
                    	velX=-TILE_SIZE*3;
                    if (velY>TILE_SIZE*3)
                    	velY=TILE_SIZE*3;
                    else if (velY<-TILE_SIZE*3)
                    	velY=-TILE_SIZE*3;
                }
                else if(m_pattern==17 && m_animFrame==m_numFrames-1)
                {
                    //----------------------------------------------------------------------------------- stars
                    //first time on the last frame only slows the animation, afterwards spawns two stars
                    if(m_animSpeed!=300)
                        m_animSpeed=300;
                    else
                    {
                        int leftVelX, leftVelY, rightVelX, rightVelY, leftResID, rightResID;
                        boolean rightFacing;
                        switch (m_imgSprite.getResID())
                        {
                        	case 291:
                        	case 293:
                        	{
	                            boolean isUp=(m_imgSprite.getResID()==293);
	                            // The vertical speed becomes the horizontal spread, and the
	                            // horizontal speed becomes the vertical spread.
	                            leftVelX=-Math.abs(velY);
	                            rightVelX=Math.abs(velY);
	                            if (isUp^facingRight) {
	                                leftVelY=-Math.abs(velX);
	                                rightVelY=Math.abs(velX);
	                                leftResID=291;
	                                rightResID=293;
	                            } else {
	                                leftVelY=Math.abs(velX);
	                                rightVelY=-Math.abs(velX);
	                                leftResID=293;
	                                rightResID=291;
	                            }
	                            rightFacing=true;
	                            break;
                        	}
		                    case 292:
		                        leftVelY=-Math.abs(velX);
		                        rightVelY=Math.abs(velX);
		                        leftResID=290;
		                        leftVelX=0;
		                        rightVelX=0;
		                        rightFacing=false;
		                        rightResID=294;
		                        break;
		                    default:
		                        leftVelX=-Math.abs(velY);
		                        rightVelX=Math.abs(velY);
		                        leftResID=292;
		                        rightFacing=true;
		                        rightResID=292;
		                        leftVelY=0;
		                        rightVelY=0;
		                        break;
                        }
                        // Children start half a step along their own velocity, use pattern 0 and
                        // live 1000 ms. Their resIDs 290 to 294 are exempt from the lifetime
                        // stretch in the constructor, so they keep exactly 1000 ms.
                        Projectile leftStar=new Projectile(pos.x+leftVelX/2,
                                pos.y+leftVelY/2,0,false,
        						leftVelX,leftVelY,
        						true,
        						true,
        						false,
        						1000,
                                false,
                                0,
                                leftResID,
        						(byte)0,
        						false,
        						1,
        						m_maingameState,
        						0,
        						false,
        						false,1);
                        m_maingameState.addProjectile(leftStar);
                        Projectile rightStar=new Projectile(pos.x+rightVelX/2,
                                pos.y+rightVelY/2,0,false,
        						rightVelX,rightVelY,
        						true,
        						true,
        						rightFacing,
        						1000,
                                false,
                                0,
                                rightResID,
        						(byte)0,
        						false,
        						1,
        						m_maingameState,
        						0,
        						false,
        						false,1);
                        m_maingameState.addProjectile(rightStar);
                    }
                }
            }
            if(m_pattern==6)
            { //------------------------------------------------------------------- spinning
                m_spinPos.x=sinTable[(m_spinPos.dx+64)%256]*SPINNING_RADIUS/256;
                m_spinPos.y=sinTable[(m_spinPos.dx)%256]*SPINNING_RADIUS/256;
                if(facingRight)
                {
                    m_spinPos.dx+=SPINNING_SPEED;
                    if(m_spinPos.dx>=255)
                        m_spinPos.dx=0;
                }
                else
                {
                    m_spinPos.dx-=SPINNING_SPEED;
                    if(m_spinPos.dx<0)
                        m_spinPos.dx=255;
                }
            }
            else if (m_pattern==11) { //----------------------------------------------------------------- fire trail
                // m_patternState holds the time of the last ember, cast to int, with 0 meaning none
                // yet. A new ember is created at most every 200 ms.
                if (DashResourceProvider.getTime(1)-(m_patternState!=0?m_patternState:m_startTime)>200) { //if its == 0, set as starttime, else start it there
                    //create an ember effect
                    m_patternState=(int)DashResourceProvider.getTime(1);
                    // When moving, the ember x is drawn from a half-sprite-wide strip just behind
                    // the sprite's trailing edge; when static, it spans the full width.
                    m_maingameState.getParticleSystem().createFireballEmbers(DashResourceProvider.getRand(!facingRight && velX!=0 ? pos.x+pos.dx : pos.x,
                    		(!facingRight && velX!=0 ? pos.x+pos.dx : pos.x) + (velX!=0 ? (facingRight?-pos.dx/2 : pos.dx/2) : pos.dx)) ,
                    		pos.y+pos.dy/2);
                }

            } else if (m_pattern==13) {
            	//---------------------------------------------------------------------------------- cantaloupe
                int worldWidth=m_maingameState.m_world.getWidth()*TILE_SIZE;
                // m_patternState runs through three states: 0 before the jump, 1 after the speed-up
                // and 2 after the single rebound.
                if(m_patternState==0) {
                	if (velX>0 && pos.x+pos.dx>=worldWidth*5/8 || velX<0 && pos.x<=worldWidth*3/8) {
                		m_patternState=1;//jumped
                		// Example: velX 4 becomes 6.
                		velX=velX*3/2;//speed up
                	}
                } else if (m_patternState==1 && velX>0 && pos.x+pos.dx>=worldWidth*7/8) { //wall on right
                	// The rebound reverses direction and triples speed, so 6 becomes -18.
                	velX=-velX*3;
                	m_patternState=2;//rebounded already
                	pos.x=worldWidth*7/8-pos.dx;
                	if (pos.x<0)
                		pos.x=0;
                } else if (m_patternState==1 && velX<0 && pos.x<=worldWidth*1/8) {
                	velX=-velX*3;
                	m_patternState=2;//rebounded already
                	pos.x=worldWidth*1/8;
                	if (pos.x+pos.dx>worldWidth)
                		pos.x=worldWidth-pos.dx;
                } else if (velX>0 && pos.x>worldWidth || velX<0 && pos.x+pos.dx<0) {
                	m_active=false;
                }
            } else if (m_pattern==14) {
            	//once above the top, turn back down towards the player with the next sprite
            	if (pos.y+pos.dy<0) {
            		// The bottom edge is placed at y=1, just inside the top. x is then chosen so
            		// that falling at velY reaches the player's y at the player's x. velY must be
            		// nonzero for that division.
            		velY=-velY;
            		pos.y=1-pos.dy;
            		pos.x=m_maingameState.m_playerAvatar.pos.x
            				-(m_maingameState.m_playerAvatar.pos.y-pos.y)/velY;
            		velX=1;
            		// The next resource ID supplies the downward sprite. The collision box and
            		// frame count are refreshed from it, but m_animFrame is not reset.
            		m_imgSprite=DashResourceProvider.getImage(m_resID+1);
            		m_numFrames=m_imgSprite.getNumFrames();
            		pos.dx=m_imgSprite.getWidth();
            		pos.dy=m_imgSprite.getHeight();
            	}
            } else if (m_pattern==15) {
            	//after landing and reaching the player, turn into an enemy
            	if (pos.x<=m_maingameState.m_playerAvatar.pos.x+m_maingameState.m_playerAvatar.pos.dx/2
            			&& m_patternState>0) {
            		// Enemy 17 is centered on the projectile's x and its bottom is aligned with
            		// the projectile's bottom.
            		m_maingameState.addEnemy(17, pos.x-DashResourceProvider.getImage(17).getWidth()/2,
            				pos.y+pos.dy-DashResourceProvider.getImage(17).getHeight(),
            				m_maingameState.m_world.getVisibleWorldCoords(), (byte)23, (byte)0, true, true, true);
            		// Killing the projectile after spawning stops a second enemy from appearing on
            		// the next Update.
            		kill();
            	}
            } else if (m_pattern==16 && pos.y<=m_maingameState.m_world.getHeight()*TILE_SIZE/4) {
            	//high enough: drop straight down
            	velX=0;
            	velY=TILE_SIZE*2/3;
            }
        }
    }
}
