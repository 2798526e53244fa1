/*
 * Runs the behaviour, animation, damage and drawing of side-scrolling enemies. A numeric type
 * given at construction selects one of sixteen behaviour classes, or a two-part clone. The
 * constructor stores placement and links to the player and game state, then Init sets the type's
 * stats, collision trims, shot offsets and per-state frame counts. Each Update first steps a flat
 * frame index through the current state's slice of the sprite strip, then runs the class's state
 * machine, which sets velocities, fires projectiles into the game state and finally sets m_dead.
 * hit lowers health and enters the death state, and draw blinks the sprite while a recent hit's
 * timer runs. The clone packs a leg state and an arm state into the two nibbles of m_AnimState and
 * reuses m_animSpeed and m_tAnimStart as their timers.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

class Enemy extends SideScrollingWorldObj implements SPDefines, Game_Defines
{
    /**
     * Copy of the constructor's start coordinates; Init's per-type nudges move pos but leave this
     * rect alone.
     */
    protected AEERect       startPos;
    /**
     * Sprite strip indexed by m_Anim; when present, its size becomes pos.dx and pos.dy in Init.
     * For the clone it holds the legs.
     */
    protected DashImage     m_imgEnemy;
    /**
     * Second strip used only by the clone, for the arm drawn over the legs; null for every other
     * type.
     */
    protected DashImage     m_imgEnemy2;
	protected AvatarPlayer  m_player;
	protected boolean       m_hasSpawned;
	/**
	 * Numeric type from the constructor; Init's switch maps it to m_enemyClass and stats, and hit,
	 * eventHitWall and several Update branches also test it directly.
	 */
	protected byte          m_enemyType;
	protected gs_SideScrolling   m_maingameState;
	/**
	 * Set when the enemy should go: off camera in checkRemove, at the end of a death branch, 750
	 * ms after death began, or through setDead. Read through isDead.
	 */
	protected boolean       m_dead;
	/**
	 * Selects the projectile style in throwProjectile; a value with no case there makes every shot
	 * create nothing.
	 */
	protected byte          m_projType;
	protected boolean       m_collideWithWorld;
	/**
	 * Random extra delay from getRand(500, 1500), added to the turret and static fire intervals
	 * and redrawn after each turret shot.
	 */
	protected int           m_randomShootTimerOffset;
	/**
	 * Untouchable flag, returned by isGhost and set by setUntouchable; scuba, dog and decon
	 * proboform states switch it on and off.
	 */
	protected boolean       m_ghost;
	/**
	 * Time of the last hit that did damage, or -1 when not blinking; while it is set, hit ignores
	 * damage and draw flashes the sprite.
	 */
	protected long          m_blinkTimer;
	/**
	 * Flips on each draw call during a blink, so the sprite shows on every other call.
	 */
	protected boolean       m_blinkOn;
	protected int           m_dropType;
	/**
	 * Points added to the saved game when the enemy dies from any hit except the 999999 explode
	 * value.
	 */
	protected long          m_pointAward;
	/**
	 * Starts true; cleared when a type 0 enemy leaves the screen and before an egg tries to hatch.
	 */
	public boolean          m_explodeWhenDead;
	
	/**
	 * Shot origins in pixels from the sprite's left and top, one per aim state in ET order F, D,
	 * DF, UF, U. Init writes them in sixteenths of a tile and rescales; when facing left the x
	 * offset is measured from the right edge instead.
	 */
	public   int            m_shootOffsetX[] 				= new int[5];
	public   int            m_shootOffsetY[] 				= new int[5];
    public   boolean        markRemove;
    /**
     * True only while draw is running.
     */
    public   boolean        paintLock;
    public   boolean        drawOnTopOfBosses;
    
    /**
     * Time the death state began, or 0 before that; Update sets m_dead once 750 ms have passed
     * since then.
     */
    public   long           m_dedTimer;
    /**
     * Travel limits for the rail gun. x == -1 means unset; the first moving update points this
     * field at the world's rails area object itself, not a copy.
     */
    public   AEERect        m_boundary; 
    
    /**
     * Collision trims read by getPos: X and Y shift the box and shrink its size by the same
     * amount, while a nonzero W or H replaces the size outright.
     */
    public   int            collisionModX;
    public   int            collisionModY;
    public   int            collisionModW;
    public   int            collisionModH;
    
    protected int[]         m_tailPosX;
    protected int[]         m_tailPosY;
    protected int[]         m_tailXOffset;
    protected Projectile[]  m_watcherTail;
    
    /**
     * General per-class timer in ms. Some turret and static types and the tosser start it at -1,
     * meaning the first update back-dates it.
     */
    protected long          m_Timer;
    /**
     * Start time of the current animation frame; the clone uses it as the start time of its arm
     * state.
     */
    protected long          m_tAnimStart;
    /**
     * Frame index into the whole sprite strip, not into the current state's slice; -1 draws
     * nothing.
     */
    protected int           m_Anim;
    /**
     * Milliseconds per animation frame, 100 unless Init changes it; for the clone it holds the
     * start time of the leg state instead.
     */
    protected long          m_animSpeed;
    /**
     * Delay in ms between spawn attempts for the spawner and egg classes.
     */
    protected int           m_spawnInterval;
    /**
     * Set when a type 23 turret fires; 500 ms later that turret destroys itself.
     */
    protected boolean       m_firedOnce;
    protected boolean       m_Bool2;
    /**
     * Current state of the class's machine and an index into m_numAnims; for the clone, legs in
     * the high nibble and arm in the low one.
     */
    protected byte          m_AnimState;
    /**
     * When true the animation stops on the state's last frame instead of wrapping back to its
     * first.
     */
    public    boolean       m_dontLoopAnim;
    /**
     * Frame count per state, in state order; gotoState sums the earlier counts to find where a
     * state's slice starts. A zero count means the state has no frames of its own.
     */
    protected byte[]        m_numAnims;
    protected int           m_HP;
    /**
     * Horizontal speed in pixels per update for moving classes, also the base for jump and
     * death-hop speeds.
     */
    protected int           m_walkSpeed;
    /**
     * State that hit enters on a lethal hit; the proboform changes it after reforming.
     */
    public    byte          m_deathState;
    protected long          m_blockTimer;
    /**
     * Remaining hit points; hit subtracts damage and starts the death state at zero or below.
     */
    protected int           m_health;
    protected int           m_damage;
    /**
     * Tile height in pixels, read from image 93 in Init; almost every speed, probe and offset here
     * scales with it. Being a byte, it keeps heights up to 127 unchanged.
     */
    protected byte          TILE_SIZE;
    /**
     * Behaviour class, one of the EEC values, chosen by Init from the type; it picks the Update
     * branch and the size of m_numAnims.
     */
    public    int           m_enemyClass;
    private   boolean       m_bAlwaysUpdate = false;
    protected int           m_damageReduction;
    /**
     * Rail gun velocity saved while it stops to fire, restored when the shots leave.
     */
    protected int           oldVelocity;
    /**
     * When set, a state with zero frames shows frame 0 instead of hiding the sprite.
     */
    protected boolean       m_hasOneFrameOfAnimation;
    
    /**
     * Cap on a tosser grenade's horizontal speed, set to half a tile in Init.
     */
    protected int           MAX_GRENADE_VELOCITY_X;
    
    /**
     * Clone death state; 0x7F fits neither the arm mask nor the leg mask, so gotoState stores it
     * as the whole state.
     */
    public static final byte EC_DEATH              	    = 127;
    
    /**
     * Behaviour classes. Each value is also the index into the count table in setupStates, which
     * runs in numeric order, so FLOATING (12) comes before SCUBA (13) there; CLONE has no entry.
     */
    public static final byte EEC_WALKING_JUMPING    	= 0;
    public static final byte EEC_TURRET             	= 1;
    public static final byte EEC_STATIC             	= 2;
    public static final byte EEC_TOSSER             	= 3;
    public static final byte EEC_WALKING            	= 4;
    public static final byte EEC_SICKHUMAN 		        = 5;
    public static final byte EEC_RAILGUN           	    = 6;
    public static final byte EEC_PROBOFORM              = 7;
    public static final byte EEC_BIRDMAN				= 8;
    public static final byte EEC_DOG				    = 9;
    public static final byte EEC_GRUB                   = 10;
    public static final byte EEC_SPAWNER                = 11;
    public static final byte EEC_SCUBA                  = 13;
    public static final byte EEC_FLOATING               = 12;
    public static final byte EEC_EGG                    = 14;
    public static final byte EEC_JUMPING                = 15;
    public static final byte EEC_CLONE                  = 16;
    
    /**
     * One more than the highest class value.
     */
    public static final byte EEC_SIZE          	        = 17;
    
    /**
     * Each group below lists one class's states in sprite-strip order; its COUNT value sizes
     * m_numAnims through setupStates.
     */
    public static final byte ERG_MOVING                                 = 0;
    public static final byte ERG_SHOOTING                               = 1;
    public static final byte ERG_RECOIL                                 = 2;
    public static final byte ERG_DYING                                  = 3;
    public static final byte ERG_COUNT                                  = 4;
    
    public static final byte ESC_IDLE                                   = 0;
    public static final byte ESC_SHOOTING                               = 1;
    public static final byte ESC_DYING                                  = 2;
    public static final byte ESC_COUNT                                  = 3;
    
    public static final byte EJ_FALLING                                 = 0;
    public static final byte EJ_JUMPING                                 = 1;
    public static final byte EJ_READY                                   = 2;
    public static final byte EJ_IDLE                                    = 3;
    public static final byte EJ_DYING                                   = 4;
    public static final byte EJ_COUNT                                   = 5;
    
    public static final byte EF_FLOATING                                = 0;
    public static final byte EF_DYING                                   = 1;
    public static final byte EF_COUNT                                   = 2;
    
    public static final byte EW_FALLING                                 = 0;
    public static final byte EW_LANDING                                 = 1;
    public static final byte EW_WALKING                                 = 2;
    public static final byte EW_DYING                                   = 3;
    public static final byte EW_COUNT                                   = 4;
    
    public static final byte EG_WALKING                                 = 0;
    public static final byte EG_HANGWALKING                             = 1;
    public static final byte EG_DYING                                   = 2;
    public static final byte EG_COUNT                                   = 3;
    
    public static final byte EWJ_WALKING                                = 0;
    public static final byte EWJ_JUMPING                                = 1;
    public static final byte EWJ_DYING                                  = 2;
    public static final byte EWJ_COUNT                                  = 3;
    
    /**
     * Proboform states: the first form's walk and jump, the decon break-up, then two reformed
     * variants with their own reform, walk and death states.
     */
    public static final byte EPF_WALKING                   			    = 0; 
    public static final byte EPF_JUMPING                     		    = 1;
    public static final byte EPF_DECON                       		    = 2;
    public static final byte EPF_3RECON								    = 3;
    public static final byte EPF_3WALKING                      		    = 4;
    public static final byte EPF_3DYING                      		    = 5;
    public static final byte EPF_4RECON                     			= 6;
    public static final byte EPF_4WALKING                      		    = 7;
    public static final byte EPF_4DYING                      		    = 8;
    public static final byte EPF_COUNT                       		    = 9;
    
    public static final byte ES_IDLE                                    = 0;
    public static final byte ES_SHOOTING                                = 1;
    public static final byte ES_DYING                                   = 2;
    public static final byte ES_COUNT                                   = 3;
    
    public static final byte ETO_IDLE                                   = 0; 
    public static final byte ETO_SHOOTING                               = 1;
    public static final byte ETO_DYING                                  = 2;
    public static final byte ETO_COUNT                                  = 3;
    
    public static final byte ESH_WALKING                                = 0; 
    public static final byte ESH_EXPLODE                                = 1;
    public static final byte ESH_DYING                                  = 2;
    public static final byte ESH_COUNT                              	= 3;
    
    /**
     * Turret aim states; the first five match the order of m_shootOffsetX and m_shootOffsetY.
     */
    public static final byte ET_F                                       = 0;
    public static final byte ET_D                                       = 1;
    public static final byte ET_DF                                      = 2;
    public static final byte ET_UF                                      = 3;
    public static final byte ET_U                                       = 4;
    public static final byte ET_DYING                                   = 5;
    public static final byte ET_COUNT                                   = 6;
    
    public static final byte EBM_JUMPING                                = 0;
    public static final byte EBM_SHOOTING                               = 1;
    public static final byte EBM_RUNNING                                = 2;
    public static final byte EBM_DYING                                  = 3;
    public static final byte EBM_COUNT                                  = 4;
    
    /**
     * Clone arm states, kept in the low nibble of m_AnimState; draw uses the value minus 1 as the
     * arm frame.
     */
    public static final byte ECT_IDLE                                   = 0x01;
    public static final byte ECT_IDLE2                                  = 0x02;
    public static final byte ECT_FIRE_UF                                = 0x03;
    public static final byte ECT_FIRE_DF                                = 0x04;
    public static final byte ECT_FIRE_U                                 = 0x05;
    public static final byte ECT_FIRE_F                                 = 0x06;
    public static final byte ECT_COUNT                                  = 0x07;
    public static final byte ECT_MASK								    = 0x0F;
    
    /**
     * Clone leg states, kept in the high nibble in steps of 16, so adding 16 moves to the next leg
     * state; draw uses value / 16 minus 1 as the leg frame.
     */
    public static final byte ECL_IDLE                                   = 0x10;
    public static final byte ECL_WALK1                                  = 0x20;
    public static final byte ECL_WALK2                                  = 0x30;
    public static final byte ECL_WALK3                                  = 0x40;
    public static final byte ECL_FALLING                                = 0x50;
    public static final byte ECL_JUMP1                                  = 0x60;
    public static final byte ECL_JUMP2                                  = 0x70;
    public static final byte ECL_MASK                                   = 0x70;
    
    /**
     * Eight directions returned by getPlayerDir, clockwise from up.
     */
    public static final byte EPD_U                                      = 0x00;
    public static final byte EPD_UR                                     = 0x01;
    public static final byte EPD_R                                      = 0x02;
    public static final byte EPD_DR                                     = 0x03;
    public static final byte EPD_D                                      = 0x04;
    public static final byte EPD_DL                                     = 0x05;
    public static final byte EPD_L                                      = 0x06;
    public static final byte EPD_UL                                     = 0x07;
    
    public static final byte ED_IDLE                                    = 0x00;
    public static final byte ED_LOOK                                    = 0x01;
    public static final byte ED_WALKING                                 = 0x02;
    public static final byte ED_DYING                                   = 0x03;
    public static final byte ED_COUNT                                   = 0x04;
    
    public static final byte ENA_SIZE                                   = 0x04; 
    
    public static final byte ENA_SPAWN                                  = 0x00;
    public static final byte ENA_PATROL                                 = 0x01;
    public static final byte ENA_ATTACK                                 = 0x02;
    public static final byte ENA_DEATH                                  = 0x03;
    
    /**
     * Egg states: wait to land, hatch, then go.
     */
    public static final byte EP_IDLE									= 0x00;
    public static final byte EP_SPAWN								    = 0x01;
    public static final byte EP_DYING								    = 0x02;
    public static final byte EP_COUNT                                   = 0x03;
    
    /**
     * Classifies where the player's centre lies from the point (baseX, baseY) as one of the EPD
     * directions. Both axes use a dead zone of twice the player's height, and y grows downward, so
     * a smaller player y means up.
     */
    public static int getPlayerDir(int baseX, int baseY, AvatarPlayer player)
    {
    	AEERect r1 = new AEERect();
    	r1.x   = baseX;
    	r1.y   = baseY;
    	r1.dy  = 1;
    	r1.dx  = 1;
    	AEERect r2 = new AEERect();
    	r2.x   = player.pos.x + player.pos.dx/2;
    	r2.y   = player.pos.y + player.pos.dy/2;
    	r2.dy  = 1;
    	r2.dx  = 1;
    	
    	// Horizontally close: pure up or down. Example: player height 40 gives an 80 px zone; base
    	// (100, 200) and centre (150, 100) differ by 50 in x, and 200 is not less than 100, so
    	// EPD_U.
    	if(Math.abs(r1.x - r2.x) < (player.pos.dy)*2)
    	{
    		if(r1.y < r2.y)
    			return EPD_D;
    		else
    			return EPD_U;
    	}
    	else if (r1.x < r2.x)
    	{
    		// Player to the right: inside the vertical zone it is straight right, otherwise above
    		// gives UR and below DR. Example: base (0, 200), centre (300, 100), zone 80: the gap
    		// of 100 is outside and the player is higher, so EPD_UR.
    		if(Math.abs(r1.y - r2.y) < (player.pos.dy)*2)
    		{
    			return EPD_R;
    		}    			
    		else if (r1.y > r2.y)
    			return EPD_UR;
    		else 
    			return EPD_DR;
    	}
    	else // r1.x >= r2.x
    	{
    		// Mirror of the right-hand case, for a player to the left.
    		if(Math.abs(r1.y - r2.y) < (player.pos.dy)*2)
    			return EPD_L;
    		else if (r1.y > r2.y)
    			return EPD_UL;
   			else 
   				return EPD_DL;
    	}
    }
    
    public boolean isGhost()
    {
    	return m_ghost;
    }
    
    /**
     * Stores placement and links, then runs Init, which relies on m_enemyType, m_imgEnemy and
     * facingRight already being set. An enemyID below 0 means no sprite, so pos keeps its size
     * unless Init assigns one, as type 28 does.
     */
    public Enemy(int enemyID, int startX, int startY, boolean flipped, boolean collideWithWorld, AvatarPlayer player, gs_SideScrolling mmState, byte type, byte projType, int drop, boolean noGravity, boolean top)
    {       
        DashImage imgEnemy;
        if(enemyID >= 0)
            imgEnemy = DashResourceProvider.getImage(enemyID);
        else
            imgEnemy = null;

        m_imgEnemy    			= imgEnemy;
        m_imgEnemy2   			= null;
        paintLock     			= false;
        markRemove    			= false;
        drawOnTopOfBosses       = top;
        
        startPos      			= new AEERect();
        
        // startPos keeps the raw coordinates while Init may shift pos for the type.
        pos.x = startPos.x      = startX;
        pos.y = startPos.y      = startY;
        facingRight             = flipped;
        m_player                = player;
        m_hasSpawned            = false;
        m_enemyType             = type;
        m_maingameState         = mmState;
        m_projType              = projType;
        m_collideWithWorld      = collideWithWorld;
        m_randomShootTimerOffset= DashResourceProvider.getRand(500, 1500);
        m_ghost                 = false;
        m_blinkTimer            = -1;
        m_blinkOn               = false;
        m_dropType              = drop;
        m_pointAward            = 0;
        m_boundary              = new AEERect();
        m_boundary.x            = -1;
        ignoreGravity           = noGravity;
        m_dedTimer              = 0;
        isEnemyObject           = true;
        m_explodeWhenDead       = true;
        
        // Must come last: Init reads the fields set above and overrides some of them per type,
        // such as ignoreGravity and m_collideWithWorld.
        Init();
    }
    
    /**
     * Marks the enemy dead once the camera has moved past it, judged against the side the camera
     * is locked to; with no matching lock nothing happens.
     */
    public void checkRemove()
    {
    	AEERect v = m_maingameState.m_world.getVisibleWorldCoords();
    	
    	// The rail gun ignores its own position: it goes once the left edge of the view passes the
    	// right end of the rails area.
    	if(m_enemyClass == EEC_RAILGUN)
    	{
    		if(v.x > m_maingameState.m_world.m_rails.area.x + m_maingameState.m_world.m_rails.area.dx)
    			m_dead = true;
    	}
    	else
    	if(m_maingameState.m_world.getCamLock() == SideScrollingWorld.CAM_RIGHT)
    	{
    		// Camera pushing right: gone when the enemy's right edge is left of the view.
    		if(pos.x + pos.dx < v.x)
    			m_dead = true;
    	}
    	else if(m_maingameState.m_world.isLeftLocked())
    	{
    		// Left lock: gone when its left edge is past the view's right edge.
    		if(pos.x > v.x + v.dx)
    			m_dead = true;
    	}
    	else if(m_maingameState.m_world.getCamLock() == SideScrollingWorld.CAM_UP)
    	{
    		// Camera moving up: gone when its top is below the view's bottom.
    		if(pos.y >  v.y + v.dy)
    			m_dead = true;
    	}
    }
    
    public boolean collideWithWorld()
    {
    	return m_collideWithWorld;
    }

    /**
     * One update: clear the collision cache, apply the post-death timeout, step the animation,
     * then run the branch for m_enemyClass.
     */
    @Override
    public void Update()
    {
    	// getPos rebuilds its cached box from pos on its first call after this, so pos changes
    	// made later in this update show only after the next one.
    	m_cachedPos = null;
        // Time spent on the current frame, used only for the frame stepping below.
        long t = DashResourceProvider.getTime(1)-m_tAnimStart;
        
        // Horizontal centres of enemy and player; the tosser uses them to face and aim.
        int enemyX = pos.x + (pos.dx/2);
        int playerX= m_player.getPos().x + (m_player.getPos().dx/2);
        
        m_maingameState.m_world.getVisibleWorldCoords();
        
        if(!m_dead)
        {
        	// Backstop removal: 750 ms after hit entered the death state the enemy goes, even if
        	// its death branch below has not set m_dead.
        	if(m_dedTimer != 0 && (DashResourceProvider.getTime(1)-m_dedTimer) > 750)
        	{
        		m_dead = true;
        	}
        }
        
        boolean frameAdvanced = false;
        boolean animFinished  = false;
        // The clone keeps its own leg and arm timers in its branch, so frame stepping is skipped
        // for it.
        if(!isSpecial())
        if(t > m_animSpeed)
        {
        	m_tAnimStart = DashResourceProvider.getTime(1);
            // Step to the next frame, then find the end of the current state's slice: a is the sum
            // of counts up to and including this state.
            m_Anim = m_Anim + 1;
            int a = 0;
            for(int i=0;i<=m_AnimState;i++)
                a+=m_numAnims[i];
            
            // Past the slice end: hold the last frame or wrap to the slice start. Example with
            // counts {6, 5, 1} in state 1: a = 11, frames 6 to 10, and frame 11 wraps to 6. With
            // hold on, m_Anim is pinned at 10 and animFinished is set again on every later step.
            if(m_Anim >= a)
            {
                if(m_dontLoopAnim)
                {
                    m_Anim = a - 1;
                }
                else
                    m_Anim = a - m_numAnims[m_AnimState];
                animFinished = true;
            }
            // A state with no frames shows frame 0 or nothing (-1), depending on
            // m_hasOneFrameOfAnimation.
            if(m_numAnims[m_AnimState]==0)
                m_Anim = (m_hasOneFrameOfAnimation)?0:-1;
            // Set on every step, so branches can act once per frame time instead of once per
            // update.
            frameAdvanced = true;
        }
        
        // The label lets nested switches leave the whole class dispatch with break update.
        update:
        switch(m_enemyClass)
        {
        case EEC_WALKING_JUMPING:
        {
            // Walkers die when they pass the screen edge they are heading toward, not the one
            // behind them.
            AEERect v = m_maingameState.m_world.getVisibleWorldCoords();
            if(facingRight && pos.x >= v.x + v.dx || !facingRight && pos.x + pos.dx <= v.x)
            {
                m_dead = true;
                break;
            }
            switch(m_AnimState)
            {
                case EWJ_WALKING:
                {
                    velX = (facingRight)?m_walkSpeed:(-m_walkSpeed);
                    // check for ground ahead
                    AEERect test = new AEERect();
                    // The probe is a one-tile square just below the feet, one tile beyond the
                    // leading edge, so the ledge is seen a little before the walker reaches it.
                    test.y      = pos.y + pos.dy;
                    test.dy     = TILE_SIZE;
                    test.x      = (facingRight)?(pos.x + pos.dx + TILE_SIZE):(pos.x - TILE_SIZE);
                    test.dx     = TILE_SIZE;
                    // No static collision under the probe means a ledge: hop at 1.5 times walk
                    // speed and hold the jump's last frame. Example: tile 32 gives walk 12 and
                    // velY -18.
                    if(onGround && !m_maingameState.m_world.QueryStaticCollision(test, (byte)24))
                    {
                        velY = -(m_walkSpeed*3)/2;
                        onGround = false;
                        m_dontLoopAnim = true;
                        gotoState(EWJ_JUMPING);
                    }
                }break;
                
                case EWJ_JUMPING:
                {
                    // Landing ends the hop, and the walk animation loops again.
                    if(onGround)
                    {
                        m_dontLoopAnim = false;
                        gotoState(EWJ_WALKING);
                    }
                }break;
                
                case EWJ_DYING:
                {       	
                    // hit gives a dying enemy an upward hop; it is removed once it falls faster
                    // than a quarter tile per update, over 8 at tile 32.
                    if(velY > TILE_SIZE/4)
                        m_dead = true;
                }break;
            }
        }break;
        
        case EEC_TURRET:
        {
        	// -1 from Init: back-date the timer by 1250 ms, so the first shot comes that much
        	// sooner than the usual 2500 ms plus offset.
        	if(m_Timer == -1)
        		m_Timer = DashResourceProvider.getTime(1)-1250;
        	
        	// A type 23 turret fires once, which sets m_firedOnce. 500 ms after that shot it destroys
        	// itself.
        	if(m_enemyType == 23 && m_firedOnce && (DashResourceProvider.getTime(1)-m_Timer) > 500)
        	{
        		// Damage far above its 50 health kills it.
        		hit(999);
        		break;
        	}
        	
        	// While alive the turret re-aims every update; the two vertical aims keep the current
        	// facing, the other six turn it toward the player's side.
        	if(m_AnimState != ET_DYING)
        	{
            	switch(getPlayerDir(pos.x + (pos.dx/2), pos.y + (pos.dy/2), m_player))
            	{
            	case EPD_U:
            		gotoState(ET_U);
            	break;
            	case EPD_UR:
            		gotoState(ET_UF);
            		facingRight = true;
            	break;
            	case EPD_R:
            		gotoState(ET_F);
            		facingRight = true;
            	break;
            	case EPD_DR:
            		gotoState(ET_DF);
            		facingRight = true;
            	break;
            	case EPD_D:
            		gotoState(ET_D);
            	break;
            	case EPD_DL:
            		gotoState(ET_DF);
            		facingRight = false;
            	break;
            	case EPD_L:
            		gotoState(ET_F);
            		facingRight = false;
            	break;
            	case EPD_UL:
            		gotoState(ET_UF);
            		facingRight = false;
            	break;
            	}
        	}
        	// The default origin and zero velocity remain for the dying state, which fires
        	// nothing.
        	int projStartX = pos.x;
        	int projStartY = pos.y;
        	int projVelX   = 0;
        	int projVelY   = 0;
        	switch(m_AnimState)
        	{
        	case ET_F:
                // Origin is this aim's offset, mirrored from the right edge when facing left;
                // speed is a third of a tile per axis, so diagonal shots move that much on both.
                projStartX = (facingRight)?(pos.x+m_shootOffsetX[0]):(pos.x+(pos.dx-m_shootOffsetX[0]));
                projStartY = pos.y+m_shootOffsetY[0];
                projVelX = (facingRight)?(TILE_SIZE/3):(-TILE_SIZE/3);
                projVelY = 0;
        		break;
        	case ET_D:
                projStartX = (facingRight)?(pos.x+m_shootOffsetX[1]):(pos.x+(pos.dx-m_shootOffsetX[1]));
                projStartY = pos.y+m_shootOffsetY[1];
                projVelX = 0;
                projVelY = (TILE_SIZE/3);
        		break;
        	case ET_DF:
                projStartX = (facingRight)?(pos.x+m_shootOffsetX[2]):(pos.x+(pos.dx-m_shootOffsetX[2]));
                projStartY = pos.y+m_shootOffsetY[2];
                projVelX = (facingRight)?(TILE_SIZE/3):(-TILE_SIZE/3);
                projVelY = (TILE_SIZE/3);
        		break;
        	case ET_UF:
                projStartX = (facingRight)?(pos.x+m_shootOffsetX[3]):(pos.x+(pos.dx-m_shootOffsetX[3]));
                projStartY = pos.y+m_shootOffsetY[3];
                projVelX = (facingRight)?(TILE_SIZE/3):(-TILE_SIZE/3);
                projVelY = (-TILE_SIZE/3);
        		break;
        	case ET_U:
                projStartX = (facingRight)?(pos.x+m_shootOffsetX[4]):(pos.x+(pos.dx-m_shootOffsetX[4]));
                projStartY = pos.y+m_shootOffsetY[4];
                projVelX = 0;
                projVelY = (-TILE_SIZE/3);
        		break;
        	// Types 2 and 23 vanish at once when dying; the rest wait for their death hop to turn
        	// into a fall.
        	case ET_DYING:
        		if(m_enemyType == 2 || m_enemyType == 23 || velY > TILE_SIZE/4)
        			m_dead = true;
        		break;
        	}
        	// Fire when 2500 ms plus the random offset have passed since the last shot; the offset
        	// is redrawn after each shot.
        	if( (DashResourceProvider.getTime(1)-m_Timer) > 2500 + m_randomShootTimerOffset && m_AnimState != ET_DYING)
        	{
        		// Type 23 shots are three times faster, and m_firedOnce starts its self-destruct.
        		if(m_enemyType == 23)
        		{
        			projVelX *= 3;
        			projVelY *= 3;
        			m_firedOnce = true;
        		}
        		throwProjectile(projStartX, projStartY, projVelX, projVelY);
        		
        		m_Timer  = DashResourceProvider.getTime(1);
            	m_randomShootTimerOffset = DashResourceProvider.getRand(500, 1500);
        	}
        }break;
        
        case EEC_STATIC:
        {            	
        	// -1 from Init: back-date by 2200 ms, so the first shot comes 1300 ms plus the offset
        	// after the first update; type 22 has offset 0, so just over 1300 ms.
        	if(m_Timer == -1)
    			m_Timer = DashResourceProvider.getTime(1)-2200;
        	
        	switch(m_AnimState)
        	{
        	case ES_IDLE:
        		{     
                    // Static shooters fire only forward along their facing, which this branch
                    // never changes.
                    if((DashResourceProvider.getTime(1)-m_Timer) > 3500+m_randomShootTimerOffset)
                    {
                    	int projX, projY;
                        projX = (facingRight)?(pos.x+m_shootOffsetX[0]):(pos.x+(pos.dx-m_shootOffsetX[0]));
                        projY = pos.y+m_shootOffsetY[0];
            	        throwProjectile( projX, projY, (facingRight)?(TILE_SIZE/3):(-TILE_SIZE/3), 0);
            	        m_Timer = DashResourceProvider.getTime(1);
                    	gotoState(ES_SHOOTING);
                    }
        		}break;
        		case ES_SHOOTING:
        		{
        			// Returns to idle on the next frame step, m_animSpeed after the shot.
        			if(frameAdvanced)
        			{
        				gotoState(ES_IDLE);
        			}
        		}break;
        		case ES_DYING:
        		{
        			if(velY > TILE_SIZE/4)
            			m_dead = true;
        		}break;
        	}
        } break;
        
        case EEC_TOSSER:
        {
        	// -1 from Init: back-date by 1800 ms, so the first toss can come 1200 ms after the
        	// first update instead of 3000.
        	if(m_Timer == -1)
        		m_Timer = DashResourceProvider.getTime(1)-1800;
        	
        	// Faces the player's centre every update, including while dying.
        	if(playerX > enemyX)
        		facingRight = true;
        	else
        		facingRight = false;
        	
            switch(m_AnimState)
            {
                case ETO_IDLE:
                {
                	// Tosses only while on screen; the timer keeps running off screen, so a tosser
                	// that has waited long enough tosses as soon as it appears.
                	if(m_maingameState.m_world.amOnScreen(pos) && (DashResourceProvider.getTime(1)-m_Timer) > 3000)
                	{
                		m_Timer = DashResourceProvider.getTime(1);
                        gotoState(ETO_SHOOTING);
                	}
                }
                break;
                case ETO_SHOOTING:
                {
                    // Release on the step that reaches strip frame 2, which with counts {1, 5, 1}
                    // is the second frame of the shooting slice, giving one grenade per cycle.
                    if (m_Anim == 2 && frameAdvanced)
                    {
                    	// throw grenade in direction of player
                    	int projX = (facingRight)?(pos.x+m_shootOffsetX[0]):(pos.x+(pos.dx-m_shootOffsetX[0]));
                    	int projY = pos.y+m_shootOffsetY[0];
                    	
                    	int sY = pos.y + (pos.dy/2);
                		int eY = m_player.getPos().y + (m_player.getPos().dy/2);
                		// Flight time estimate: vertical gap in five-eighths tiles plus
                		// three-quarters of a tile. Example at tile 32: a player 100 px lower
                		// gives 100 / 20 + 24 = 29 ticks.
                		int totalTicks = ((eY-sY)/((TILE_SIZE*5)/8)) + (TILE_SIZE*3/4);
                		
                		// Spread the horizontal gap over at least 3 ticks, then clamp. Example:
                		// 300 px over 29 ticks is 10, under the cap of 16; a player 600 px above
                		// gives -30 + 24 = -6, raised to 3, so 100, clamped to 16.
                		int velocityX = (playerX - enemyX) / (totalTicks < 3? 3:totalTicks);
                		
                		if(velocityX > 0 && velocityX > MAX_GRENADE_VELOCITY_X)
                			velocityX = MAX_GRENADE_VELOCITY_X;
                		if(velocityX < 0 && velocityX < -MAX_GRENADE_VELOCITY_X)
                			velocityX = -MAX_GRENADE_VELOCITY_X;
                    	
                    	// Launch speed upward is fixed at three-quarters of a tile.
                    	throwProjectile(projX, projY,velocityX, (-TILE_SIZE*3/4));
                    }
                    // Back to idle when the shooting slice ends.
                    if(animFinished)
                        gotoState(ETO_IDLE);
                }break;
                case ETO_DYING:
            	{
            		if(velY > TILE_SIZE/4)
                	    m_dead = true;
            	}break;
            }
        
            if((DashResourceProvider.getTime(1)-m_Timer) > 3000 && m_AnimState == ETO_SHOOTING)
            {
            }
        }
        break;  
        
        case EEC_WALKING:
        {
            AEERect v = m_maingameState.m_world.getVisibleWorldCoords();
            if(facingRight && pos.x >= v.x + v.dx || !facingRight && pos.x + pos.dx <= v.x)
            {
                m_dead = true;
                break;
            }
        	switch(m_AnimState)
        	{
            	case EW_FALLING:
            	{
            		if(onGround)
            		{
            			// On landing, the box loses 3/8 tile from the left and a tile from the top
            			// for the landing pose. Once walking, only 13/8 tile from the top is trimmed.
            			modifyCollision(-TILE_SIZE*3/8, -TILE_SIZE, 0, 0);
            			gotoState(EW_LANDING);
            		}
            	}break; 
            	case EW_LANDING:
            	{
            		if(animFinished)
            		{
            			modifyCollision(0, -TILE_SIZE*13/8, 0, 0);
            			gotoState(EW_WALKING);
            		}
            	}break; 
            	case EW_WALKING:
            	{
            		// Never walks off the left of the viewable area: it turns right there. It has
            		// no ledge probe and simply falls when it leaves the ground.
            		if(!facingRight && pos.x < m_maingameState.getViewableArea().x)
            			facingRight = true;
            		velX = (facingRight)?m_walkSpeed:(-m_walkSpeed);
            		if(!onGround)
            			gotoState(EW_FALLING);
            	}break;
            	case EW_DYING:
            	{
            		if(velY > TILE_SIZE/4)
                	    m_dead = true;
            	}break;
        	}
        }
        break;
        
        case EEC_SICKHUMAN:
        {
        	switch(m_AnimState)
        	{
            	case ESH_WALKING:
            	{
            		// Within 50 px of the player horizontally it stops walking and starts its
            		// burst.
            		if(getPlayerDist(0) < 50)
            		{
            			gotoState(ESH_EXPLODE);
            			break;
            		}
            		velX = (facingRight)?m_walkSpeed:(-m_walkSpeed);
            		// check for ground ahead
            		AEERect test = new AEERect();
            		test.y      = pos.y + pos.dy;
            		test.dy     = TILE_SIZE;
            		test.x      = (facingRight)?(pos.x + pos.dx + TILE_SIZE):(pos.x - TILE_SIZE);
            		test.dx     = TILE_SIZE;
            		m_maingameState.m_world.getVisibleWorldCoords();
            		// Unlike the walking-jumper it turns round at a ledge instead of hopping.
            		if(onGround && !m_maingameState.m_world.QueryStaticCollision(test, (byte)24))
            			facingRight = !facingRight;
            	}break;
            	case ESH_EXPLODE:
            	{
            		// m_Timer was set in Init and not since, so a human alive for over 2000 ms
            		// bursts at once.
            		if((DashResourceProvider.getTime(1)-m_Timer)>2000)
            		{
            			int projX = pos.x + m_shootOffsetX[0];
            			int projY = pos.y + m_shootOffsetY[0];
            			// Four shots in an X or a plus, chosen at random; the plus shots move 3
            			// along one axis, the X shots 2 on both.
            			if(DashResourceProvider.getRand(0, 1) == 0)
            			{
            				throwProjectile(projX, projY, 2, 2);
            				throwProjectile(projX, projY, -2, -2);
            				throwProjectile(projX, projY, -2, 2);
            				throwProjectile(projX, projY, 2, -2);
            			}
            			else
            			{
            				throwProjectile(projX, projY, 3, 0);
            				throwProjectile(projX, projY, 0, 3);
            				throwProjectile(projX, projY, -3, 0);
            				throwProjectile(projX, projY, 0, -3);
            			}
            			m_Timer = DashResourceProvider.getTime(1);
            			gotoState(ESH_DYING);
            		}
            	}break;
            	case ESH_DYING:
            	{
            		// Removed the update after the burst, or after a lethal hit.
            		m_dead = true;
            	}break;
        	}
        }break;
        
        case EEC_RAILGUN:
        {
        	switch(m_AnimState)
            {
        		case ERG_MOVING:
        		{
        			// check left / right of player
        			int addOffset = 0;
        			// While the player runs right, the wanted window shifts right by three and a
        			// half player widths so the gun leads him.
        			if(m_player.velX > 0)
        				addOffset = (m_player.pos.dx*7)/2;
        			
        			// The window runs from one player width left of the player's x to two widths
        			// right of it. Example: width 20 at x 500, running right, gives 550 to 610.
        			int centerX    = pos.x + pos.dx/2;
        			int spaceLeft  = m_player.pos.x - m_player.pos.dx;
        			int spaceRight = m_player.pos.x + m_player.pos.dx*2;
        			
        			// First moving update: adopt the rails area as the travel limits.
        			if(m_boundary.x == -1)
        			{
        				m_boundary = m_maingameState.m_world.m_rails.area;
        			}
        			// Keep moving while moving and outside the window, and always for the first
        			// 100 ms after recoil resets the timer; otherwise stop and fire, so a stopped
        			// gun outside the window fires too.
        			if(velX != 0 && (centerX < (spaceLeft + addOffset) || centerX > (spaceRight + addOffset)) || (DashResourceProvider.getTime(1)-m_Timer) <= 100)
                	{
                		// Inside the rails the gun heads for the window, at double speed to the
                		// right while the player runs right, and stops before passing a rails end.
                		if(pos.x > m_boundary.x 
                		&& pos.x + pos.dx < m_boundary.x + m_boundary.dx )
                		{
	            			if(centerX < (spaceLeft + addOffset))
	            			{
	            				velX = m_walkSpeed;
	            				
	            				// move faster to his right
	            				if(m_player.velX > 0)
	            				    velX *= 2;
	            				
	            				if((pos.x + velX >= m_boundary.x + m_boundary.dx))
	            					velX = 0;
	            			}
	            			else if(centerX > (spaceRight+addOffset))
	            			{
	            				velX = -m_walkSpeed;
	            				if(pos.x + (velX) <= m_boundary.x)
	            					velX = 0;
	            			}
                		}      			
                		else
                		{
                			// Outside the rails it stops and smokes.
                			velX = 0;
                			int effectsX = pos.x + ((velX > 0)?(TILE_SIZE*3/2):(pos.dx-TILE_SIZE/2));
                			m_maingameState.getParticleSystem().createRailGunSmoke(effectsX, pos.y + TILE_SIZE*4);
                		}           			
                	}
                	else
                	{
                		// Save the velocity so the gun resumes in the same direction after recoil.
                		oldVelocity = velX;
                		velX = 0;
                		m_Timer = DashResourceProvider.getTime(1);
            			gotoState(ERG_SHOOTING);
                	}
        		}
        		break;
        		case ERG_SHOOTING:
        		{
        			if((DashResourceProvider.getTime(1)-m_Timer) > 750)
        			{    			
        			   	// After 750 ms, three shots straight down at a tile per update: half a
        			   	// tile left and right of the origin, and one a quarter tile lower in the
        			   	// middle.
        			   	throwProjectile( pos.x + m_shootOffsetX[0] - TILE_SIZE/2, pos.y + m_shootOffsetY[0], 0, TILE_SIZE);
        			   	throwProjectile( pos.x + m_shootOffsetX[0] + TILE_SIZE/2, pos.y + m_shootOffsetY[0], 0, TILE_SIZE);      			   	
        			   	throwProjectile( pos.x + m_shootOffsetX[0], pos.y + m_shootOffsetY[0] + TILE_SIZE/4, 0, TILE_SIZE);      			   	
        			   	DashResourceProvider.playSound(170, 1, true);
        			   	velX = oldVelocity;
        				m_Timer = DashResourceProvider.getTime(1);
        				gotoState(ERG_RECOIL);
        			}
        		}
        		break;
        		case ERG_RECOIL:
        		{
        			// Recoil lasts 800 ms, moving at the restored velocity unless it has left the
        			// rails.
        			if((DashResourceProvider.getTime(1)-m_Timer) > 800)
        			{    			
        				m_Timer = DashResourceProvider.getTime(1);
        				gotoState(ERG_MOVING);
        			}
        			if(pos.x < m_boundary.x || pos.x + pos.dx > m_boundary.x + m_boundary.dx)
        				velX = 0;
        		}
        		break;
        		case ERG_DYING:
            	{
            		 // The rail gun has no death fall and is removed at once.
            		 m_dead = true;
            	}
            	break;
        	}
        }
        break;
        
        case EEC_PROBOFORM:
        {
            AEERect v = m_maingameState.m_world.getVisibleWorldCoords();
            if(facingRight && pos.x >= v.x + v.dx || !facingRight && pos.x + pos.dx <= v.x)
            {
                m_dead = true;
                break;
            }
        	switch(m_AnimState)
        	{
        		case EPF_WALKING:
            	case EPF_3WALKING:
            	case EPF_4WALKING:
            	{
            		velX = (facingRight) ? m_walkSpeed:(-m_walkSpeed);
                    // check for ground ahead
                    AEERect test = new AEERect();
                    test.y      = pos.y + pos.dy;
                    test.dy     = TILE_SIZE;
                    test.x      = (facingRight) ? (pos.x + pos.dx + TILE_SIZE):(pos.x - TILE_SIZE);
                    test.dx     = TILE_SIZE;
                    if(onGround && !m_maingameState.m_world.QueryStaticCollision(test, (byte)24))
                    {                            	
                    	// Only the first form hops ledges; the reformed forms turn round.
                    	if(m_AnimState == EPF_WALKING)
                    	{
                    		velY = -(m_walkSpeed*3)/2;
                   			onGround = false;
                   			m_dontLoopAnim = true;
                   			gotoState(EPF_JUMPING);
                    	}
                    	else
                    		facingRight = !facingRight;
                    }
            	}break;
            	
            	case EPF_JUMPING:
            	{
            		if(onGround)
            		{
            			m_dontLoopAnim = false;
            			gotoState(EPF_WALKING);
            		}
            	}break;
            	
            	// Decon is entered from hit as this class's first death: still, untouchable, and
            	// immune, since hit skips damage in the death state.
            	case EPF_DECON:
            	{
            		m_walkSpeed = 0;
            		velX        = 0;
            		m_ghost     = true;
            		if((DashResourceProvider.getTime(1)-m_Timer) > 2500)
            		{
            			// After 2500 ms it reforms as form 3 or form 4, chosen at random.
            			if(DashResourceProvider.getRand(0, 100) > 50)
            				gotoState(EPF_3RECON);
            			else
            				gotoState(EPF_4RECON);
            		}
            	}break;
            	
            	case EPF_3RECON:
            	case EPF_4RECON:
            	{
            		m_ghost     = false;
            		// Form 4 is faster and weaker: at tile 32 it gets speed 12 and 2 health, form
            		// 3 speed 6 and 3 health.
            		m_health    = (m_AnimState == EPF_4RECON)?2:3;
            		m_walkSpeed = (m_AnimState == EPF_4RECON)?TILE_SIZE*2/5:TILE_SIZE*1/5;
            		m_dontLoopAnim = false;
            		
            		if(m_AnimState == EPF_3RECON)
            		{
            			// A new death state, so the next lethal hit ends it instead of decon
            			// again; it moves to walking on this same update.
            			m_deathState = EPF_3DYING;
            			gotoState(EPF_3WALKING);
            		}
            		else if (m_AnimState == EPF_4RECON)
            		{
            			m_deathState = EPF_4DYING;
            			gotoState(EPF_4WALKING);
            		}
            	}break;
            	
            	case EPF_3DYING:
            	case EPF_4DYING:
            	{
            		m_dead = true;
            	}break;
        	}
        }break;
        
        case EEC_BIRDMAN:
        {
        	switch(m_AnimState)
        	{
        		case EBM_JUMPING:
        		{
        			if(onGround)
        			{
        				m_dontLoopAnim = false;
        				gotoState(EBM_RUNNING);
        			}
        		}break;
        		case EBM_SHOOTING:
        		{
        			// The shooting pause lasts 2000 ms, then it runs again.
        			if((DashResourceProvider.getTime(1)-m_Timer) > 2000)
        				gotoState(EBM_RUNNING);
        		}break;
            	case EBM_RUNNING:
            	{
            		velX = (facingRight)?m_walkSpeed:(-m_walkSpeed);
            		// check for ground ahead
            		AEERect test = new AEERect();
            		test.y      = pos.y + pos.dy;
            		test.dy     = TILE_SIZE;
            		test.x      = (facingRight)?(pos.x + pos.dx + TILE_SIZE):(pos.x - TILE_SIZE);
            		test.dx     = TILE_SIZE;
            		// Drops at a ledge, or at random about one update in ten even when off the
            		// ground; pos.y += 2 nudges it down and it falls with no upward speed.
            		if(onGround && !m_maingameState.m_world.QueryStaticCollision(test, (byte)24) || DashResourceProvider.getRand(0, 100) > 90)
            		{
            			pos.y+=2;
            			velX = 0;
            			onGround = false;
            			m_dontLoopAnim = true;
            			gotoState(EBM_JUMPING);
            		}
            		else if(Math.abs(m_player.pos.x - pos.x) < (TILE_SIZE/2) && DashResourceProvider.getRand(0, 100) > 90)
            		{
            			velY = 0;
            			velX = 0;
            			m_Timer = DashResourceProvider.getTime(1);
            			throwProjectile(pos.x + m_shootOffsetX[0], pos.y + m_shootOffsetY[0], 0, (TILE_SIZE/3));
            			gotoState(EBM_SHOOTING);
            		}
            	}break;
            	case EBM_DYING:
            	{
            		m_dead = true;
            	}break;
        	}
        }
        break;
        
        case EEC_DOG:
        {
        	switch(m_AnimState)
        	{
        		case ED_IDLE:
        		{
        			// The dog starts untouchable and gravity-free. With the player within three
        			// tiles it looks up at most once a second.
        			if(Math.abs(m_player.pos.x - pos.x) < TILE_SIZE*3)
        			{
        				if((DashResourceProvider.getTime(1)-m_Timer) > 1000)
        				{
        					m_dontLoopAnim = true;
        					gotoState(ED_LOOK);
        					m_Timer = DashResourceProvider.getTime(1);
        				}
        			}
        			else if(m_player.pos.x - pos.x > TILE_SIZE*5)
        			{
        				facingRight   = true;
        				m_ghost       = false;
        				ignoreGravity = false;
        				gotoState(ED_WALKING);
        			}
        		}break;
        		case ED_LOOK:
        		{
        			// The look lasts 2500 ms.
        			if((DashResourceProvider.getTime(1)-m_Timer) > 2500)
        			{
        				m_Timer = DashResourceProvider.getTime(1);
        				m_dontLoopAnim = false;
        				gotoState(ED_IDLE);
        			}
        		}break;
        		case ED_WALKING:
        		{
        			velX = (facingRight)?m_walkSpeed:(-m_walkSpeed);
        			// check for ground ahead
        			AEERect test = new AEERect();
        			test.y      = pos.y + pos.dy;
        			test.dy     = TILE_SIZE;
        			test.x      = (facingRight)?(pos.x + pos.dx + TILE_SIZE):(pos.x - TILE_SIZE);
        			test.dx     = TILE_SIZE;
        			if(onGround && !m_maingameState.m_world.QueryStaticCollision(test, (byte)24))
        				facingRight = !facingRight;
        		}break;
        		case ED_DYING:
        		{
        			if(velY > TILE_SIZE/4)
        				m_dead = true;
        		}break;
        	}
        }break;
        
        case EEC_GRUB:
        {               
        	switch(m_AnimState)
        	{
            	// Plain walking needs no work inside the switch; movement follows it.
            	case EG_WALKING:
            		break;
            	case EG_HANGWALKING:
            	{
            		// A hanging grub is one tile tall, whatever its sprite size.
            		pos.dy = TILE_SIZE;
            		// turn around at the ends of the rail we hang from
            		for(int i = 0; i < m_maingameState.m_world.m_grappleRails.length; i++)
            		{
            			if(m_maingameState.m_world.m_grappleRails[i] == null
            			|| !m_maingameState.m_world.testRectOverlap(m_maingameState.m_world.m_grappleRails[i].area, pos))
            				continue;
            			
            			// Turns at the ends of the first rail it overlaps: right within one tile
            			// of the left end, left within two tiles of the right end, both measured
            			// from its x.
            			if(pos.x < m_maingameState.m_world.m_grappleRails[i].area.x + TILE_SIZE)
            				facingRight = true;
            			else if(pos.x > m_maingameState.m_world.m_grappleRails[i].area.x + m_maingameState.m_world.m_grappleRails[i].area.dx - TILE_SIZE*2)
            				facingRight = false;
            			break;
            		}
            	}break;
            	case EG_DYING:
            	{
            		// A hanging grub has no death fall and goes at once; break update skips the
            		// movement code.
            		if(ignoreGravity || velY > TILE_SIZE/4)
            			m_dead = true;
            	}break update;
            	default:
            		break update;
            }
        	
        	// A gravity-free grub in the walking state switches to hanging; type 14 starts this
        	// way, with m_Anim already on the first hanging frame from Init.
        	if(ignoreGravity && m_AnimState == EG_WALKING)
        		gotoState(EG_HANGWALKING);
        	
        	// Shared movement for both walking states, turning at ledges; the probe only counts on
        	// the ground, so hanging grubs rely on the rail ends.
        	velX = (facingRight)?m_walkSpeed:(-m_walkSpeed);
        	// check for ground ahead
        	AEERect test = new AEERect();
        	test.y      = pos.y + pos.dy;
        	test.dy     = TILE_SIZE;
        	test.x      = (facingRight)?(pos.x + pos.dx + TILE_SIZE):(pos.x - TILE_SIZE);
        	test.dx     = TILE_SIZE;
        	if(onGround && !m_maingameState.m_world.QueryStaticCollision(test, (byte)24))
        		facingRight = !facingRight;
        }break;
        
        case EEC_SPAWNER:
        {
        	switch(m_AnimState)
        	{
            	case ES_IDLE:
            	{
            		// Every m_spawnInterval ms it asks the game state for a child; the timer
            		// resets first, so a refused spawn waits a full interval.
            		if((DashResourceProvider.getTime(1)-m_Timer) > m_spawnInterval)
            		{
            			m_Timer = DashResourceProvider.getTime(1);
            			
            			switch(m_enemyType)
            			{
            			case 15:
            			{
            				// Only a spawn that addEnemy reports as done plays the spawning state.
            				if(m_maingameState.addEnemy(31, pos.x, pos.y, pos, (byte)16, (byte)-1, false, false, false))
            					gotoState(ES_SHOOTING);
            			}break;
            			
            			case 18:
            			{
            				if(m_maingameState.addEnemy(34, pos.x, pos.y, pos, (byte)19, (byte)-1, false, false, false))
            					gotoState(ES_SHOOTING);
            			}break;
            			}
            		}
            	}break;
            	
            	case ES_SHOOTING:
            	{           		
            		// The spawn pose lasts 1000 ms.
            		if((DashResourceProvider.getTime(1)-m_Timer) > 1000)
            		{
            			m_Timer = DashResourceProvider.getTime(1);
            			gotoState(ES_IDLE);
            		}
            	}break;
            	
            	case ES_DYING:
            	{
            		m_dead = true;
            	}break;
        	}
        }break;
        
        case EEC_FLOATING:
        {
            AEERect v = m_maingameState.m_world.getVisibleWorldCoords();
            if(facingRight && pos.x >= v.x + v.dx || !facingRight && pos.x + pos.dx <= v.x)
            {
                m_dead = true;
                break;
            }
            switch(m_AnimState)
            {
                case EF_FLOATING:
                {
                	// Faces the player every update.
                	facingRight = m_player.pos.x - pos.x > 0;
                	// Level with the player, meaning the player's y lies between its own y and two
                	// tiles below: chase sideways. Type 21 keeps drifting vertically at walk speed
                	// in its current direction, with 0 counting as up; others stop vertically.
                	if(Math.abs(m_player.pos.y - pos.y - TILE_SIZE) < TILE_SIZE)
                	{
                		m_dontLoopAnim = false;
                		velY = (m_enemyType != 21) ? 0 : ((velY > 0) ? m_walkSpeed : -m_walkSpeed);
                		velX = (m_player.pos.x - pos.x > 0) ? m_walkSpeed : -m_walkSpeed;
                	}
                	else
                	{
                		// Otherwise close vertically at double speed and hold the animation; velX
                		// keeps its last value.
                		m_dontLoopAnim = true;
                		velY = (m_player.pos.y - pos.y > 0) ? m_walkSpeed*2 : -m_walkSpeed*2;
                	}
                }break;
                case EF_DYING:
                {
                	m_dead = true;
                }
                break;
            }
        }
        break;
        
        case EEC_SCUBA:
        {
        	switch(m_AnimState)
        	{
        		case ESC_IDLE:
        		{
        			// Surfaces every 3000 ms while on screen: fires three shots upward in a fan,
        			// then can be hit for 1500 ms before turning untouchable again.
        			if(m_maingameState.m_world.amOnScreen(pos) && (DashResourceProvider.getTime(1)-m_Timer) > 3000)
        			{
        				int projX = pos.x;
        				int projY = pos.y - TILE_SIZE/2;
        				throwProjectile(projX, projY, -TILE_SIZE/4, -TILE_SIZE);
        				throwProjectile(projX, projY, 0, -TILE_SIZE);
        				throwProjectile(projX, projY, TILE_SIZE/4, -TILE_SIZE);
        				m_Timer = DashResourceProvider.getTime(1);
        				setUntouchable(false);
        				gotoState(ESC_SHOOTING);
        			}
        		}break;
        		case ESC_SHOOTING:
        		{
        			if((DashResourceProvider.getTime(1)-m_Timer) > 1500)
        			{
        				setUntouchable(true);
        				gotoState(ESC_IDLE);
        			}
        		}break;
        		case ESC_DYING:
        		{
        			m_dead = true;
        		}break;
        	}
        }break;
        
        case EEC_EGG:
        {
        	switch(m_AnimState)
        	{
        		case EP_IDLE:
        		{
        			// Waits to land before hatching.
        			if(onGround)
                    	gotoState(EP_SPAWN);
        		}break;
        		
        		case EP_SPAWN:
        		{
                    // m_Timer was set in Init, so an egg that fell for over 200 ms hatches as it
                    // lands; a refused hatch retries every 200 ms.
                    if((DashResourceProvider.getTime(1)-m_Timer) > m_spawnInterval)
            		{
                    	m_Timer = DashResourceProvider.getTime(1);
                    	switch(m_enemyType)
                    	{
                    		case 27:
                    		{
                    			// Type 27 destroys itself; 9999 is not the explode value, so its
                    			// points are awarded.
                    			hit(9999);
                    		}break;
                    		default:
                    		{
                    			// Cleared before the hatch attempt, and it stays cleared if
                    			// addEnemy refuses.
                    			m_explodeWhenDead = false;
                    			if(m_maingameState.addEnemy(272, pos.x, pos.y, pos, (byte)25, (byte)-1, false, false, false))
                    				gotoState(EP_DYING);
                    		}break;
                    	}
            		}
        		}break;
        		
        		case EP_DYING:
        		{
        			m_dead = true;
        		}break;
        	}
    	}break;
        
        case EEC_JUMPING:
        {
        	// Hold each state's frame instead of looping.
        	m_dontLoopAnim = true;
        	switch(m_AnimState)
            {
                case EJ_FALLING:
                	break;
                	
                case EJ_JUMPING:
                {
                    // Once the jump peaks it becomes falling; break update skips the landing check
                    // for this update.
                    if(velY > 0)
                    {
                    	gotoState(EJ_FALLING);
                    	break update;
                    }
                }break;
                
                case EJ_READY:
                {     
                	// Ready and idle hold still and end with break update, skipping the landing
                	// check.
                	velX = 0;
                    // After 200 ms ready, jump with random strength: x is 0.5 to 1.5 times
                    // three-fifths of walk, y 0.5 to 2.5 times walk. Example at tile 32, walk 25:
                    // bases -15 and -25, scaled by 10 and 20 tenths, give -15 and -50, and x
                    // becomes +15 when facing right.
                    if(onGround && (DashResourceProvider.getTime(1)-m_Timer) > 200)
                    {	
                    	m_Timer = DashResourceProvider.getTime(1);
                		velX = -(m_walkSpeed*3)/5;
        				velY = -(m_walkSpeed*3)/3;
        				velX = velX * DashResourceProvider.getRand(5, 15)/10;
        				velY = velY * DashResourceProvider.getRand(5, 25)/10;

        				if(facingRight)
        					velX = -velX;
        				
        				onGround=false;
        				gotoState(EJ_JUMPING);
                    }
                }break update;
                
                case EJ_IDLE:
                {
                	velX = 0;
                	// Rest 400 ms on the ground before getting ready.
                	if(onGround && (DashResourceProvider.getTime(1)-m_Timer) > 400)
                	{
                		m_Timer = DashResourceProvider.getTime(1);
                		gotoState(EJ_READY);
                	}
                }break update;
                
                case EJ_DYING:
                {      
                	if(velY > TILE_SIZE/4)
            	    {
                		m_dead = true;
            	    }
                }break update;
                
                default:
                	break update;
            }
        	
        	// falling or still rising: settle when landed
            if(onGround)
            {
            	// Restarting m_Timer here times the 400 ms idle rest; frames slow to 200 ms.
            	m_dontLoopAnim = true;
            	m_Timer        = DashResourceProvider.getTime(1);
            	m_animSpeed    = 200;
            	gotoState(EJ_IDLE);
            }
        }
        break;
        
        case EEC_CLONE:
        {
        	// A clone in its death state does nothing here; its removal relies on the 750 ms death
        	// timer started by hit.
        	if(m_AnimState != m_deathState)
        	{
        		// legs live in the high nibble of m_AnimState, m_animSpeed holds the time the leg state began
        		int legs = (byte)(m_AnimState & ECL_MASK);
        		long legTime = DashResourceProvider.getTime(1) - m_animSpeed;
        		switch(legs)
        		{
        			case ECL_IDLE:
        				// Idle legs start walking on the ground, or fall otherwise.
        				if(onGround)
        				{
        					gotoState(ECL_WALK1);
        					break;
        				}
        				gotoState(ECL_FALLING);
        				break;
        			case ECL_WALK1:
        			case ECL_WALK2:
        			case ECL_WALK3:
        				// Each walk frame lasts 150 ms; adding 16 moves to the next leg state.
        				// Past WALK3 (0x40 + 16 = 0x50) it loops to WALK1, or hops when getRand(0,
        				// 10) returns 0.
        				if(legTime > 150)
        				{
        					byte next = (byte)(legs + 16);
        					if(next > ECL_WALK3)
        					{
        						if(DashResourceProvider.getRand(0, 10) == 0)
        						{
        							velY = -(m_walkSpeed*3)/2;
        							onGround = false;
        							next = ECL_JUMP1;
        						}
        						else
        							next = ECL_WALK1;
        					}
        					gotoState(next);
        				}
        				// Walking legs set velX from the facing every update.
        				velX = (facingRight)?m_walkSpeed:(-m_walkSpeed);
        				break;
        			case ECL_JUMP1:
        				// The jump cases fall through, so one update can go JUMP1 to JUMP2 to
        				// FALLING to WALK1 when each condition holds.
        				if(legTime > 150)
        					gotoState(ECL_JUMP2);
        				// falls through
        			case ECL_JUMP2:
        				if(velY > 0)
        					gotoState(ECL_FALLING);
        				// falls through
        			case ECL_FALLING:
        				if(onGround)
        					gotoState(ECL_WALK1);
        				break;
        		}
        		
        		// arm lives in the low nibble of m_AnimState
        		byte arm = (byte)(m_AnimState & ECT_MASK);
        		long armTime = DashResourceProvider.getTime(1) - m_tAnimStart;
        		switch(arm)
        		{
        			case ECT_IDLE:
        				// The arm settles from IDLE to IDLE2 after 150 ms.
        				if(armTime > 150)
        					gotoState(ECT_IDLE2);
        				break;
        			case ECT_IDLE2:
        			case ECT_FIRE_UF:
        			case ECT_FIRE_DF:
        			case ECT_FIRE_U:
        			case ECT_FIRE_F:
        				// Every 900 ms the arm aims at the player and fires one shot, centred on
        				// its spawn point by subtracting half its image size. Straight down has no
        				// case, so nothing fires and the arm returns to IDLE2.
        				if(armTime > 900)
        				{
        					int playerDir = getPlayerDir(pos.x + pos.dx/2, pos.y + pos.dy/2, m_player);
        					int armState = ECT_IDLE2;
        					Projectile p = null;
        					switch(playerDir)
        					{
        						case EPD_U:
        							p = new Projectile(pos.x + pos.dx/2 - DashResourceProvider.getImage(311).getWidth()/2,
        									pos.y - pos.dy/4 - DashResourceProvider.getImage(311).getHeight()/2, 250, true, 0,
        									-TILE_SIZE/2, true, false, facingRight, 5000, false, 0, 311,
        									(byte)0, false, 12, m_maingameState, 0, false, true, 1);
        							armState = ECT_FIRE_U;
        							break;
        						case EPD_UR:
        						case EPD_UL:
        						{
        							// Diagonal and side aims also turn the whole clone toward the
        							// player.
        							facingRight = playerDir == EPD_UR;
        							int projX = (facingRight ? pos.x + pos.dx : pos.x) - DashResourceProvider.getImage(312).getWidth()/2;
        							int projY = pos.y - DashResourceProvider.getImage(312).getHeight()/2;
        							// Diagonal shots move three-eighths of a tile on both axes;
        							// side and up shots move half a tile along one axis.
        							int projVelX = facingRight ? TILE_SIZE*3/8 : -TILE_SIZE*3/8;
        							p = new Projectile(projX, projY, 250, true, projVelX, -TILE_SIZE*3/8, true,
        									false, facingRight, 5000, false, 0, 312, (byte)0, false, 12,
        									m_maingameState, 0, false, true, 1);
        							armState = ECT_FIRE_UF;
        						}break;
        						case EPD_R:
        						case EPD_L:
        						{
        							facingRight = playerDir == EPD_R;
        							int projX = (facingRight ? pos.x + pos.dx*3/2 : pos.x - pos.dx/2)
        									- DashResourceProvider.getImage(313).getWidth()/2;
        							int projY = pos.y + pos.dy*3/8 - DashResourceProvider.getImage(313).getHeight()/2;
        							int projVelX = facingRight ? TILE_SIZE/2 : -TILE_SIZE/2;
        							p = new Projectile(projX, projY, 250, true, projVelX, 0, true, false,
        									facingRight, 5000, false, 0, 313, (byte)0, false, 12,
        									m_maingameState, 0, false, true, 1);
        							armState = ECT_FIRE_F;
        						}break;
        						case EPD_DR:
        						case EPD_DL:
        						{
        							facingRight = playerDir == EPD_DR;
        							int projX = (facingRight ? pos.x + pos.dx : pos.x) - DashResourceProvider.getImage(314).getWidth()/2;
        							int projY = pos.y + pos.dy/2 - DashResourceProvider.getImage(314).getHeight()/2;
        							int projVelX = facingRight ? TILE_SIZE*3/8 : -TILE_SIZE*3/8;
        							p = new Projectile(projX, projY, 250, true, projVelX, TILE_SIZE*3/8, true,
        									false, facingRight, 5000, false, 0, 314, (byte)0, false, 12,
        									m_maingameState, 0, false, true, 1);
        							armState = ECT_FIRE_DF;
        						}break;
        					}
        					if(p != null)
        						m_maingameState.addProjectile(p);
        					// An arm-only gotoState restarts the arm timer, so the 900 ms wait
        					// restarts here even when nothing fired.
        					gotoState((byte)armState);
        				}
        				break;
        		}
        	}
        }
        break;
        }
    }
    
    /**
     * True for types 24 and above, and for any enemy after setAlwaysUpdate.
     */
    public boolean alwaysUpdate()
    {
    	return getType() >= 24 || m_bAlwaysUpdate;
    }
    
    @Override
    public void handleAction(int cmd, boolean fromAnimation)
    {
    }
    
    public boolean hasSpawned()
    {
        return m_hasSpawned;
    }

    /**
     * Resets animation and collision settings, then applies the type's class, stats and frame
     * counts. Each case with frame counts calls setupStates after setting m_enemyClass and before
     * filling m_numAnims in state order, with index counting the entries written. Shot offsets are
     * written in sixteenths of a tile and rescaled at the end.
     */
    @Override
    public void Init()
    {               
    	int index = 0;
		m_Anim                                              = 0;
		m_spawnInterval                                     = 0;
		m_tAnimStart                                        = DashResourceProvider.getTime(1);
		for(int i = 0; i < 5; i++)
			m_shootOffsetX[i] = m_shootOffsetY[i] 			= 0;
		m_animSpeed 										= 100;
		TILE_SIZE                                           = (byte)DashResourceProvider.getImage(93).getHeight();
		MAX_GRENADE_VELOCITY_X                              = TILE_SIZE/2;
		
		if(m_imgEnemy!=null)
		{
			// The sprite's size becomes the world box; the collision trims shape it further in
			// getPos.
			pos.dx = m_imgEnemy.getWidth();
			pos.dy = m_imgEnemy.getHeight();
		}
		m_damageReduction                                   = 0;
		m_dontLoopAnim                                      = false;
		collisionModX                                       = 0;
		collisionModY                                       = 0;
		collisionModW                                       = 0;
		collisionModH                                       = 0;
		// State 0 is every class's first state, and frame 0 set above is its first frame.
		m_AnimState                                         = 0;
		m_hasOneFrameOfAnimation                            = false;
        switch(m_enemyType)
        {
            case 0:
                m_enemyClass                                = EEC_WALKING_JUMPING;
                setupStates();
                // Type 0 layout: walking frames 0 to 5, jumping 6 to 10, dying 11.
                m_numAnims[index++]                         = 6;
                m_numAnims[index++]                         = 5;
                m_numAnims[index++]                         = 1;
                m_deathState                                = EWJ_DYING;
                m_walkSpeed                                 = TILE_SIZE * 2 / 5;
                m_health                                    = 1;
                m_damage                                    = 1;
                m_pointAward                                = 25;
                // Trims three-eighths of a tile off the left of the hit box, as getPos applies it.
                modifyCollision(-TILE_SIZE * 3 / 8, 0, 0, 0);
            break;
            case 1:
                pos.y += TILE_SIZE/8;
            	m_enemyClass                                = EEC_TURRET;
            	setupStates();
            	m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_deathState                                = ET_DYING;
                m_walkSpeed                                 = TILE_SIZE*2/5;
                m_health                                    = 2;
                m_damage                                    = 8;
                m_pointAward                                = 100;
           		modifyCollision(-TILE_SIZE*3/8, -TILE_SIZE, 0, 0);
            	// -1 makes the first update back-date the timer.
            	m_Timer = -1;
           		// Offsets per aim state in sixteenths of a tile; at tile 16 they are pixels.
           		m_shootOffsetX[0] = 41;
            	m_shootOffsetX[1] = 24;
           		m_shootOffsetX[2] = 39;
           		m_shootOffsetX[3] = 37;
           		m_shootOffsetX[4] = 20;
           		m_shootOffsetY[0] = 22;
           		m_shootOffsetY[1] = 55;
           		m_shootOffsetY[2] = 46;
           		m_shootOffsetY[3] = 5;
           		m_shootOffsetY[4] = 0;
            break;
            case 2:
            	// Centres the sprite on the point one tile right of and one tile below the start
            	// position.
            	pos.x += TILE_SIZE - (pos.dx/2);
            	pos.y += TILE_SIZE - (pos.dy/2);
            	m_enemyClass                                = EEC_TURRET;
                setupStates();
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                // Dying has no frames, so the sprite disappears on death.
                m_numAnims[index++]                         = 0;
                m_deathState                                = ET_DYING;
                m_walkSpeed                                 = 0;
                m_health                                    = 6;
                m_damage                                    = 8;
                m_pointAward                                = 400;
                // Floats in place and ignores world collision.
                ignoreGravity                               = true;
                m_collideWithWorld                          = false;
            	m_Timer = -1;
           		m_shootOffsetX[0] = 24;
            	m_shootOffsetX[1] = 11;
           		m_shootOffsetX[2] = 21;
           		m_shootOffsetX[3] = 21;
           		m_shootOffsetX[4] = 11;
           		m_shootOffsetY[0] = 12;
           		m_shootOffsetY[1] = 24;
           		m_shootOffsetY[2] = 21;
           		m_shootOffsetY[3] = 3;
           		m_shootOffsetY[4] = 0;
            break;
            case 3:
                pos.y += TILE_SIZE/2;
                m_enemyClass                                = EEC_STATIC;
                setupStates();
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_deathState                                = ES_DYING;
                m_walkSpeed                                 = TILE_SIZE * 2 / 5;
                m_health                                    = 6;
                m_damage                                    = 8;
                m_pointAward                                = 400;
                // Trims one and a quarter tiles from the top of the hit box.
                modifyCollision(0, -(TILE_SIZE *5/4), 0, 0);
                m_Timer = -1;
                m_shootOffsetX[0] = 64;
                m_shootOffsetY[0] = 22;
            break;
            case 4:
                m_enemyClass                                = EEC_TOSSER;
                setupStates();
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 5;
                m_numAnims[index++]                         = 1;
                m_deathState                                = ETO_DYING;
                m_walkSpeed                                 = TILE_SIZE * 2 / 5;
                m_health                                    = 3;
                m_damage                                    = 8;
                m_pointAward                                = 100;
                m_Timer = -1;
                m_shootOffsetX[0] = 44;
                m_shootOffsetY[0] = 0;
                modifyCollision(-TILE_SIZE * 3 / 8, -TILE_SIZE, 0, 0);
            break;
            case 5:
                pos.x -= TILE_SIZE;
                m_enemyClass                                = EEC_WALKING;
                setupStates();
                m_numAnims[index++]                         = 2;
                m_numAnims[index++]                         = 2;
                m_numAnims[index++]                         = 4;
                m_numAnims[index++]                         = 1;
                m_deathState                                = EW_DYING;
                m_walkSpeed                                 = TILE_SIZE*4/5;
                m_health                                    = 1;
                m_damage                                    = 1;
                m_pointAward                                = 25;
                m_Timer                                     = DashResourceProvider.getTime(1);
                modifyCollision(-TILE_SIZE*3/8, -TILE_SIZE*3/8, 0, 0);
            break;
            case 6:
                m_enemyClass                                = EEC_SICKHUMAN;
                setupStates();
                m_numAnims[index++]                         = 2;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_Timer                                     = DashResourceProvider.getTime(1);
                // Slow 500 ms frames.
                m_animSpeed                                 = 500;
                m_deathState                                = ESH_DYING;
                // 1 px per update, whatever the tile size.
                m_walkSpeed                                 = 1;
                m_health                                    = 6;
                m_damage                                    = 1;
                m_pointAward                                = 400;
                m_shootOffsetX[0] = 16;
                m_shootOffsetY[0] = 16;
            break;
            case 7:
                pos.y += TILE_SIZE/2;
                m_enemyClass                                = EEC_SCUBA;
                setupStates();
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_deathState                                = ESC_DYING;
                m_walkSpeed                                 = TILE_SIZE * 2 / 5;
                m_health                                    = 2;
                m_damage                                    = 8;
                m_pointAward                                = 400;
            	modifyCollision(0, -(TILE_SIZE), 0, 0);
                m_Timer = DashResourceProvider.getTime(1);
                m_shootOffsetX[0] = 64;
                m_shootOffsetY[0] = 22;
                // Floats without gravity and starts untouchable until it surfaces to fire.
                ignoreGravity = true;
                m_ghost = true;
            break;
            case 8:
            	m_enemyClass                                = EEC_TURRET;
            	setupStates();
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_deathState                                = ET_DYING;
                m_walkSpeed                                 = TILE_SIZE*2/5;
                // Type 8 has 20 health, and its timer starts now, so the first shot waits the full
                // 2500 ms plus offset.
                m_health                                    = 20;
                m_damage                                    = 8;
                m_pointAward                                = 800;
           		modifyCollision(-TILE_SIZE*3/8, -TILE_SIZE, 0, 0);
            	m_Timer = DashResourceProvider.getTime(1);
           		m_shootOffsetX[0] = 41;
            	m_shootOffsetX[1] = 24;
           		m_shootOffsetX[2] = 39;
           		m_shootOffsetX[3] = 37;
           		m_shootOffsetX[4] = 20;
           		m_shootOffsetY[0] = 22;
           		m_shootOffsetY[1] = 55;
           		m_shootOffsetY[2] = 46;
           		m_shootOffsetY[3] = 5;
           		m_shootOffsetY[4] = 0;
            break;
            case 9:
                pos.y += TILE_SIZE/4;
                m_enemyClass                                = EEC_STATIC;
            	setupStates();
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_deathState                                = ES_DYING;
                m_walkSpeed                                 = TILE_SIZE * 2 / 5;
                m_health                                    = 8;
                m_damage                                    = 8;
                m_pointAward                                = 400;
                m_Timer = -1;
                m_shootOffsetX[0] = 42;
                m_shootOffsetY[0] = 17;
            break;
            case 10:
                pos.y -= TILE_SIZE/8;
                m_enemyClass                                = EEC_PROBOFORM;
                setupStates();
                m_numAnims[index++]                         = 5;
                // Frame layout: walking 0 to 4, jumping 5 to 7, decon 8 to 11, form 3 reform 12 to
                // 14, walk 15 to 20, dying 21, form 4 reform 22 to 24, walk 25 to 29, dying 30.
                m_numAnims[index++]                         = 3;
                m_numAnims[index++]                         = 4;
                m_numAnims[index++]                         = 3;
                m_numAnims[index++]                         = 6;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 3;
                m_numAnims[index++]                         = 5;
                m_numAnims[index++]                         = 1;
                m_Timer                                     = DashResourceProvider.getTime(1);
                m_animSpeed                                 = 150;
                // The first lethal hit leads to decon rather than death.
                m_deathState                                = EPF_DECON;
                m_walkSpeed                                 = TILE_SIZE * 2 / 5;
                m_health                                    = 2;
                m_damage                                    = 8;
                m_pointAward                                = 400;
            break;
            case 11:
                m_enemyClass                                = EEC_BIRDMAN;
                setupStates();
                m_numAnims[index++]                         = 2;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 4;
                m_numAnims[index++]                         = 1;
                m_deathState                                = EBM_DYING;
                m_walkSpeed                                 = TILE_SIZE*2/5;
                m_health                                    = 1;
                m_damage                                    = 8;
                m_pointAward                                = 100;
                m_shootOffsetX[0] = 35;
                m_shootOffsetY[0] = 40;
            break;
            case 12:
                m_enemyClass                                = EEC_DOG;
                setupStates();
                m_numAnims[index++]                         = 2;
                m_numAnims[index++]                         = 2;
                m_numAnims[index++]                         = 4;
                m_numAnims[index++]                         = 1;
                m_ghost                                     = true;
                ignoreGravity                               = true;
                m_deathState                                = ED_DYING;
                m_walkSpeed                                 = TILE_SIZE*2/5;
                m_health                                    = 2;
                m_damage                                    = 8;
                m_pointAward                                = 200;
            break;
            case 14:
            {
                // Type 14 starts on frame 3, the first hanging frame, with no gravity, then falls
                // through to the shared grub setup.
                m_Anim  = 3;
                ignoreGravity = true;
            } // falls through
            case 13:
            {
                pos.y -= TILE_SIZE/8;
                m_enemyClass                                = EEC_GRUB;
                setupStates();
                m_numAnims[index++]                         = 3;
                m_numAnims[index++]                         = 3;
                m_numAnims[index++]                         = 1;
                m_deathState                                = EG_DYING;
                m_walkSpeed                                 = (TILE_SIZE)*1/10;
                // For small tiles the speed would round down to 0, so it is raised to 1.
                if(m_walkSpeed==0)
                	m_walkSpeed=1;
                m_health                                    = 1;
                m_damage                                    = 8;
                m_pointAward                                = 25;
            }
            break;
            case 15:
            {
                pos.y += TILE_SIZE/4;
                m_enemyClass                                = EEC_SPAWNER;
                setupStates();
                m_Timer                                     = DashResourceProvider.getTime(1);
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 3;
                m_numAnims[index++]                         = 1;
                m_spawnInterval                             = 3000;
                m_dontLoopAnim                              = true;
                m_deathState                                = ES_DYING;
                m_walkSpeed                                 = 0;
                m_health                                    = 8;
                m_damage                                    = 8;
                m_pointAward                                = 200;
            }
            break;
            case 16:
                m_enemyClass                                = EEC_WALKING_JUMPING;
                setupStates();
                m_numAnims[index++]                         = 2;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                // Type 16 enters already jumping upward at a tile per update.
                velY                                        = -(TILE_SIZE);
                m_AnimState                                 = EWJ_JUMPING;
                m_deathState                                = EWJ_DYING;
                m_walkSpeed                                 = TILE_SIZE*2/5;
                m_health                                    = 1;
                m_damage                                    = 8;
                m_pointAward                                = 25;
            break;
            case 17:
                m_enemyClass                                = EEC_WALKING_JUMPING;
                setupStates();
                m_numAnims[index++]                         = 2;
                m_numAnims[index++]                         = 2;
                m_numAnims[index++]                         = 1;
                m_deathState                                = EWJ_DYING;
                m_walkSpeed                                 = TILE_SIZE*2/5;
                m_health                                    = 2;
                m_damage                                    = 8;
                m_pointAward                                = 200;
            break;
            case 18:
            {
                m_enemyClass                                = EEC_SPAWNER;
                setupStates();
                m_Timer                                     = DashResourceProvider.getTime(1);
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 0;
                m_spawnInterval                             = 3000;
                m_dontLoopAnim                              = true;
                ignoreGravity                               = true;
                m_deathState                                = ES_DYING;
                m_walkSpeed                                 = 0;
                m_health                                    = 12;
                m_damage                                    = 8;
                m_pointAward                                = 400;
            }
            break;
            case 19:
                m_enemyClass                                = EEC_FLOATING;
                setupStates();
                m_numAnims[index++]                         = 2;
                m_numAnims[index++]                         = 1;
                ignoreGravity                               = true;
                m_collideWithWorld                          = false;
                m_deathState                                = EF_DYING;
                m_walkSpeed                                 = TILE_SIZE*1/10;
                if(m_walkSpeed==0)
                	m_walkSpeed=1;
                m_health                                    = 1;
                m_damage                                    = 8;
                m_pointAward                                = 25;
            break;
            case 20:
            {
                pos.y                                       += TILE_SIZE/2;
                m_enemyClass                                = EEC_RAILGUN;
                // The rail gun clears the isEnemyObject flag set by the constructor.
                isEnemyObject                               = false;
                setupStates();
                m_numAnims[index++]                         = 1;
                // Every state but moving has no frames; with m_hasOneFrameOfAnimation they all
                // show frame 0.
                m_numAnims[index++]                         = 0;
                m_numAnims[index++]                         = 0;
                m_numAnims[index++]                         = 0;
                m_deathState                                = ERG_DYING;
                m_walkSpeed                                 = TILE_SIZE/2;
                m_health                                    = 50;
                m_damage                                    = 8;
                m_pointAward                                = 10000;
                m_Timer                                     = DashResourceProvider.getTime(1);
                m_shootOffsetX[0] = 56;
                m_shootOffsetY[0] = 112;
                ignoreGravity                               = true;
                // Starts moving left, so the first updates stay in the moving branch.
                velX                                        = -m_walkSpeed;
                m_hasOneFrameOfAnimation                    = true;
            }
            break;
            case 21:
                m_enemyClass                                = EEC_FLOATING;
                setupStates();
                m_numAnims[index++]                         = 2;
                m_numAnims[index++]                         = 1;
                m_animSpeed                                 = 300;
                ignoreGravity                               = true;
                m_collideWithWorld                          = false;
                m_deathState                                = EF_DYING;
                m_walkSpeed                                 = TILE_SIZE*2/10;
                m_health                                    = 2;
                m_damage                                    = 8;
                m_pointAward                                = 200;
            break;
            case 22:
            {
                pos.y += TILE_SIZE/4;
                m_enemyClass                                = EEC_STATIC;
                setupStates();
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_deathState                                = ES_DYING;
                m_walkSpeed                                 = 0;
                m_health                                    = 25;
                m_damage                                    = 8;
                m_pointAward                                = 200;
                facingRight                                 = false;
                ignoreGravity                               = true;
                m_Timer                                     = -1;
                m_shootOffsetX[0] = 24;
                m_shootOffsetY[0] = 16;
                // No random delay: a fixed 3500 ms cycle.
                m_randomShootTimerOffset                    = 0;
            }
            break;
            case 23:
            	m_enemyClass                                = EEC_TURRET;
            	setupStates();
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 1;
                m_deathState                                = ET_DYING;
                m_walkSpeed                                 = TILE_SIZE*2/5;
                m_health                                    = 50;
                m_damage                                    = 8;
                m_pointAward                                = 0;
           		modifyCollision(-TILE_SIZE*3/8, -TILE_SIZE, 0, 0);
            	// Back-dated by 3500 ms, so the single shot comes at once when the offset is below
            	// 1000, otherwise within 500 ms.
            	m_Timer = DashResourceProvider.getTime(1) - 3500;
            	m_firedOnce = false;
           		m_shootOffsetX[0] = 41;
            	m_shootOffsetX[1] = 24;
           		m_shootOffsetX[2] = 39;
           		m_shootOffsetX[3] = 37;
           		m_shootOffsetX[4] = 20;
           		m_shootOffsetY[0] = 22;
           		m_shootOffsetY[1] = 55;
           		m_shootOffsetY[2] = 46;
           		m_shootOffsetY[3] = 5;
           		m_shootOffsetY[4] = 0;
            break;
            case 24:
            case 26:
            case 27:
            {
                m_enemyClass                                = EEC_EGG;
                setupStates();
                m_Timer                                     = DashResourceProvider.getTime(1);
                m_numAnims[index++]                         = 1;
                m_numAnims[index++]                         = 3;
                m_numAnims[index++]                         = 0;
                m_spawnInterval                             = 200;
                m_dontLoopAnim                              = true;
                m_deathState                                = EP_DYING;
                m_walkSpeed                                 = 0;
                m_health                                    = 1;
                m_damage                                    = 8;
                m_pointAward                                = 200;
                m_animSpeed                                 = 400;
                // Type 26 is thrown forward and up with random strength; others just drop. Example
                // at tile 32: velX 4 times 5 to 40 tenths gives 2 to 16.
                if(m_enemyType == 26)
                {
                    velX                                    = facingRight?TILE_SIZE/8:-TILE_SIZE/8;
                    velY                                    = -TILE_SIZE/4;
                }
                else
                {
                    velX                                    = 0;
                    velY                                    = 0;
                }
                velX = velX*DashResourceProvider.getRand(5, 40)/10;
                velY = velY*DashResourceProvider.getRand(8, 40)/10;
            }
            break;
            case 25:
            {
                m_enemyClass                                = EEC_JUMPING;
                setupStates();
                m_Timer                                     = DashResourceProvider.getTime(1);
                // Each state has one frame except dying, which has none.
                m_numAnims[EJ_IDLE]                               = 1;
                m_numAnims[EJ_READY]                               = 1;
                m_numAnims[EJ_JUMPING]                               = 1;
                m_numAnims[EJ_FALLING]                               = 1;
                m_numAnims[EJ_DYING]                               = 0;
                velY                                        = -TILE_SIZE*2/3;
                m_AnimState                                 = EJ_READY;
                m_dontLoopAnim                              = true;
                m_hasOneFrameOfAnimation                    = true;
                // It starts in the jumping state, rising at two-thirds of a tile per update.
                m_AnimState                                 = EJ_JUMPING;
                m_deathState                                = EJ_DYING;
                m_walkSpeed                                 = TILE_SIZE*4/5;
                m_health                                    = 1;
                m_damage                                    = 8;
                m_pointAward                                = 25;
            }
            break;
            case 28:
            {
                // Falls back to image 308 for the legs when no image was given.
                if(m_imgEnemy == null)
                    m_imgEnemy = DashResourceProvider.getImage(308);
                m_imgEnemy2                                 = DashResourceProvider.getImage(309);
                pos.dx                                      = m_imgEnemy.getWidth();
                // The box is one and a half leg images tall: the legs sit at its bottom and the
                // arm at its top.
                pos.dy                                      = m_imgEnemy.getHeight()*3/2;
                m_enemyClass                                = EEC_CLONE;
                m_deathState                                = EC_DEATH;
                m_walkSpeed                                 = TILE_SIZE*2/5;
                m_health                                    = 1;
                m_damage                                    = 8;
                m_pointAward                                = 200;
                // No setupStates here: the clone draws from its state nibbles. Setting the arm
                // then the legs fills both nibbles, giving 0x11.
                gotoState(ECT_IDLE);
                gotoState(ECL_IDLE);
            }
            break;
            default:
            break;
        }
        for(int i = 0; i < 5; i++)
        {
            // Rescale from sixteenths of a tile. Example at tile 24: 41 becomes 41 * 24 / 16 = 61.
            m_shootOffsetX[i] = m_shootOffsetX[i] * TILE_SIZE / 16;
            m_shootOffsetY[i] = m_shootOffsetY[i] * TILE_SIZE / 16;
        }

        m_blockTimer = DashResourceProvider.getTime(1);
        m_dead = false;
    }

    /**
     * The listed types bounce off walls by reversing speed and facing; other types do nothing
     * here.
     */
    @Override
    public void eventHitWall()
    {
        switch(m_enemyType)
        {
            case 0:
            case 6:
            case 10:
            case 12:
            case 13:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
                {
                velX *= -1;
                facingRight = !facingRight;
                }break;
        }
    }

    /**
     * Sets onGround for the state machines, which clear it themselves when they jump or drop.
     */
    @Override
    public void eventHitGround() {
        onGround = true;
    }

    @Override
    public void eventHitWater(int currentFluid, int currentFluidHeight) {

    }
    
    /**
     * Type 0 walkers are removed as soon as they leave the screen, with m_explodeWhenDead cleared;
     * other types do nothing here.
     */
    @Override
    public void eventOffScreen()
    {
        switch(m_enemyType)
        {
            case 0:
                m_explodeWhenDead = false;
                m_dead = true;
            break;
        }
    }
    
    /**
     * Returns a new empty rectangle on each call.
     */
    public AEERect getAttackArea()
    {
        return new AEERect();
    }

    public int getDamage()
    {
        return m_damage;
    }
    public int getHealth()
    {
        return m_health;
    }
    
    /**
     * Distance between the centres of enemy and player on one axis: 0 for x, 1 for y, and 0 for
     * any other axis. Example: centres at x 100 and 160 give 60.
     */
    public int getPlayerDist(int axis)
    {
        AEERect r1 = new AEERect();
        AEERect r2 = new AEERect();
        r1.x  = pos.x + pos.dx/2;
        r1.y  = pos.y + pos.dy/2;
        r1.dy = 1;
        r1.dx = 1;
        r2.x  = m_player.pos.x + m_player.pos.dx/2;
        r2.y  = m_player.pos.y + m_player.pos.dy/2;
        r2.dy = 1;
        r2.dx = 1;
        switch(axis)
        {
            case 0:
                return Math.abs(r1.x - r2.x);
            case 1:
                return Math.abs(r1.y - r2.y);
            default:
                return 0;
        }
    }
    
    /**
     * Collision box built by getPos, cleared at the start of each Update.
     */
    public AEERect m_cachedPos;
    
    /**
     * Returns a fresh copy of the collision box, so callers can change it without touching the
     * cache. Example at tile 32 with modX -12: pos (100, 50, 40, 60) becomes (112, 50, 28, 60),
     * trimming the left edge.
     */
    @Override
    public AEERect getPos()
    {
		if(m_cachedPos == null)
		{
			m_cachedPos = new AEERect(pos);
			
    		m_cachedPos.x -= collisionModX;
	    	m_cachedPos.y -= collisionModY;
	    	
	    	// With no explicit size the shift trims the size by the same amount, keeping the right
	    	// and bottom edges; an explicit size replaces it.
	    	if(collisionModW == 0 && collisionModH == 0)
	    	{
	    		m_cachedPos.dx  += collisionModX;
	    		m_cachedPos.dy  += collisionModY;
	    	}
	    	else
	    	{
	    		m_cachedPos.dx = collisionModW;
	    		m_cachedPos.dy = collisionModH;
	    	}
		}
		return new AEERect(m_cachedPos);
    }
    
    /**
     * Applies damage and, once health is zero or less, starts the death state. Damage counts only
     * while not blinking and not already in the death state, so each hit gives immunity until draw
     * clears m_blinkTimer 200 ms later.
     */
    public void hit(int damage)
    {
        if((m_blinkTimer)<0 && m_AnimState != m_deathState)
        {
        	m_blinkTimer = DashResourceProvider.getTime(1);
            m_health-=damage;
        }
        if(m_health<=0)
        {
            // 999999 marks an explosive kill: no points, and type 25 keeps its velocity.
            boolean explode = (damage == 999999)?true:false;
            // Guards against repeating the death setup, since later hits still reach here with
            // health at or below zero.
            if(m_AnimState != m_deathState)
            {
	            switch(m_enemyType)
	            {
	                case 0:
	                case 1:
	                case 3:
	                case 4:
	                case 5:
	                case 6:
	                case 7:
	                case 8:
	                case 9:
	                case 11:
	                case 12:
	                case 16:
	                case 17:
	                case 23:
	                case 28:
	                    // These types hop up at 1.5 times walk speed before their death fall.
	                    velY = -(m_walkSpeed*3)/2;
	                    break;
	                case 10:
		                // The proboform's first death is decon: no points, no death timer, and it
		                // returns before the rest.
		                if(m_deathState==EPF_DECON)
		                {
		                	m_dontLoopAnim = true;
		                	m_Timer        = DashResourceProvider.getTime(1);
		                	gotoState(m_deathState);
		                	return;
		                }
		                break;
	                case 13:
	                	velY = -(TILE_SIZE*4)/6;
	                	break;
	                case 25:
	                	if(!explode)
	                		velY = -TILE_SIZE/4;
	                	break;
	            }
	            // Gravity-free enemies would never fall, so they are removed at once.
	            if(ignoreGravity)
	            	m_dead = true;
	            velX = 0;
	            // Stops the blink during the death animation.
	            m_blinkTimer = -1;
	            if(!explode)
	            	m_maingameState.m_handler.m_savedGame.ps.points += m_pointAward;
	            m_dontLoopAnim = true;
	        	gotoState(m_deathState);
	        	// Starts the 750 ms removal countdown checked in Update.
	        	m_dedTimer = DashResourceProvider.getTime(1);
            }
        }
    }
    
    public boolean isDeathAnimation()
    {
    	return m_AnimState == m_deathState;
    }
    
    /**
     * Only the clone is special: it skips normal frame stepping, and gotoState and draw treat its
     * state as two nibbles.
     */
    public boolean isSpecial()
    {
        return m_enemyClass == EEC_CLONE;
    }

    public byte getType()
    {
        return m_enemyType;
    }

    /**
     * Draws the current frame at the world offset plus pos, mirrored when facing left; paintLock
     * is true only during the call.
     */
    @Override
    public void draw(Graphics g, int worldX1, int worldY1)
    {
    	paintLock = true;
    	boolean draw = true;
        // During a blink the sprite shows on alternate calls; the blink ends 200 ms after the hit,
        // which also ends hit's immunity.
        if(m_blinkTimer>0)
        {
            draw = (m_blinkOn)?true:false;
            m_blinkOn = !m_blinkOn;
            if((DashResourceProvider.getTime(1)-m_blinkTimer) > 200)
            	m_blinkTimer = -1;
        }
        
        // -1 hides the sprite, as zero-frame states use.
        if(draw && m_Anim!=-1)
        {
        	if(isSpecial())
        	{
        		int arm = 0;
        		int plr = 0;
        		// A dead clone shows leg frame 4, the ECL_FALLING frame, with arm frame 0.
        		if(m_AnimState == EC_DEATH)
        		{
	        		arm = 0;
	        		plr = 4;
        		}
        		else
        		{
        			// Nibble to frame: legs 0x10 to 0x70 give 0 to 6, arm 1 to 6 gives 0 to 5.
        			plr = ((m_AnimState&ECL_MASK)/16)-1;
        			arm = (m_AnimState&ECT_MASK)-1;
        		}
        	
	        	// ECT_FIRE_U lifts the arm by a third of the arm image height.
	        	int mYYY = (arm == 4?-m_imgEnemy2.getHeight()/3:0);
	        	
	        	if(facingRight)
	        	{
		        	int mmXX = (m_imgEnemy2.getWidth() - m_imgEnemy.getWidth());
		        	// The legs sit on the bottom of the box; the arm is drawn at its top, shifted
		        	// by the width difference of the two images, or by 1.5 times it the other way
		        	// when mirrored.
		        	m_imgEnemy.draw(g, worldX1+pos.x, worldY1 + pos.y + pos.dy - m_imgEnemy.getHeight(), plr, Graphics.TOP | Graphics.LEFT);
		        	m_imgEnemy2.draw(g, mmXX+worldX1+pos.x, mYYY+ worldY1+pos.y, arm, Graphics.TOP | Graphics.LEFT);
	        	}
	        	else
	        	{
		        	int mmXX = -(m_imgEnemy2.getWidth() - m_imgEnemy.getWidth())*3/2;
		        	m_imgEnemy.drawFlipped(g, worldX1+pos.x, worldY1 + pos.y + pos.dy - m_imgEnemy.getHeight(), plr, Graphics.TOP | Graphics.LEFT);
		        	m_imgEnemy2.drawFlipped(g, mmXX+worldX1+pos.x, mYYY+ worldY1+pos.y, arm, Graphics.TOP | Graphics.LEFT);
	        	}	
        	}
        	else
        	if(facingRight)
        		m_imgEnemy.draw(g, worldX1+pos.x, worldY1 + pos.y, m_Anim, Graphics.TOP | Graphics.LEFT);
        	else
        		m_imgEnemy.drawFlipped(g, worldX1+pos.x, worldY1 + pos.y, m_Anim, Graphics.TOP | Graphics.LEFT);
        }
        paintLock = false;    
    }
    
    /**
     * Stores trims for getPos. It does not clear m_cachedPos, so a change shows in getPos only
     * after the next Update.
     */
    public void modifyCollision(int modX, int modY, int modW, int modH)
    {
        collisionModX = modX;
        collisionModY = modY;
        collisionModW = modW;
        collisionModH = modH;
    }
    
    /**
     * Enters a state and restarts its timing. For ordinary classes the first frame is the sum of
     * the earlier states' counts; for the clone the value replaces only the nibble it fits.
     */
    public void gotoState(byte state)
    {
    	if(isSpecial())
    	{
    		if(m_enemyClass == EEC_CLONE)
    		{
    			// Values 0 to 15 fit the arm mask and replace the low nibble, restarting the arm
    			// timer.
    			if((state & ECT_MASK) == state)
    			{
    				// arm state only
    				m_AnimState = (byte)(m_AnimState & ~ECT_MASK | state);
    				m_tAnimStart = DashResourceProvider.getTime(1);
    			}
    			else if((state & ECL_MASK) == state)
    			{
    				// leg state only
    				m_AnimState = (byte)(m_AnimState & ~ECL_MASK | state);
    				// Leg values fit 0x70 and replace the high bits, restarting the leg timer.
    				// Example: 0x23 with ECL_WALK3 gives 0x03 | 0x40 = 0x43.
    				m_animSpeed = DashResourceProvider.getTime(1);
    			}
    			else
    			{
    				// Anything else, such as EC_DEATH (0x7F), replaces the whole state and
    				// restarts both timers.
    				m_AnimState = state;
    				m_tAnimStart = DashResourceProvider.getTime(1);
    				m_animSpeed = m_tAnimStart;
    			}
    		}
    	}
    	else
        {
            // Example with type 0 counts {6, 5, 1}: state 2 starts at frame 6 + 5 = 11.
            int a = 0;
            for(int i=0;i<=state-1;i++)
                a+=m_numAnims[i];
            m_AnimState = state;
            m_Anim = a;
            if(m_numAnims[m_AnimState]==0)
                m_Anim = (m_hasOneFrameOfAnimation)?0:-1;
                
            m_tAnimStart = DashResourceProvider.getTime(1);
        }
    }
    
    public void setAlwaysUpdate()
    {
        m_bAlwaysUpdate = true;
    }

    public void setDead()
    {
        m_dead = true;
    }

    public boolean isDead()
    {
        return m_dead;
    }
    
    public void setUntouchable(boolean untouchable)
    {
    	m_ghost = untouchable;
    }
    public void setHealth(int health)
    {
        m_health = health;
    }
    
    /**
     * Swaps the player that aiming, distance and facing checks read.
     */
    public void setPlayerPtr(AvatarPlayer player)
    {
        m_player = player;
    }
    
    public void setSpawned(boolean spawned)
    {
        m_hasSpawned = spawned;
    }
    
    /**
     * Spawns one shot of the style set by m_projType, centred on (startX, startY) by subtracting
     * half its image size, and hands it to the game state. An unmatched m_projType spawns nothing.
     */
    public void throwProjectile(int startX, int startY, int velX, int velY)
    {
    	Projectile p = null;

        switch(m_projType)
        {
            // Styles 0 and 4 also play sound 173.
            case 0:
                p = new Projectile(startX - DashResourceProvider.getImage(76).getWidth()/2, startY - DashResourceProvider.getImage(76).getHeight()/2, 20, true, velX, velY, true, false, facingRight, 5000, false, 0, 76, (byte)0, false, 12, m_maingameState, 0, false, false, 1);
                DashResourceProvider.playSound(173, 1, true);
            break;
            case 1:
                p = new Projectile(startX - DashResourceProvider.getImage(77).getWidth()/2, startY - DashResourceProvider.getImage(77).getHeight()/2, 20, true, velX, velY, false, false, facingRight, 3500, false, 0, 77, (byte)12, true, 12, m_maingameState, 0, false, false, 1);
            break;
            case 2:
                p = new Projectile(startX - DashResourceProvider.getImage(78).getWidth()/2, startY - DashResourceProvider.getImage(78).getHeight()/2, 250, true, velX, velY, true, false, facingRight, 5000, false, 0, 78, (byte)0, false, 12, m_maingameState, 0, false, false, 1);
            break;
            case 3:
                // Style 3 always passes true as the facing argument.
                p = new Projectile(startX - DashResourceProvider.getImage(44).getWidth()/2, startY - DashResourceProvider.getImage(44).getHeight()/2, 50, false, velX, velY, true, false, true, 5000, false, 0, 44, (byte)12, true, 20, m_maingameState, 0, false, false, 1);
            break;
            case 4:
                p = new Projectile(startX - DashResourceProvider.getImage(259).getWidth()/2, startY - DashResourceProvider.getImage(259).getHeight()/2, 20, true, velX, velY, false, false, facingRight, 3500, false, 0, 259, (byte)0, false, 12, m_maingameState, 0, false, false, 1);
                DashResourceProvider.playSound(173, 1, true);
            break;
            case 5:
            	// Style 5 ignores the given velocity: it spawns a still shot placed left of the
            	// start by its image width plus two and a half tiles.
            	p = new Projectile(startX - DashResourceProvider.getImage(261).getWidth() - TILE_SIZE*5/2, startY - DashResourceProvider.getImage(261).getHeight()/2 + TILE_SIZE/4, 20, true, 0, 0, true, false, facingRight, 1200, false, 0, 261, (byte)0, false, 12, m_maingameState, 0, false, false, 1);
            break;
        }
        if(p!=null)
        {
            m_maingameState.addProjectile(p);
        }
    }
    
    /**
     * Allocates a fresh zeroed count array sized by the state count of m_enemyClass, so it must
     * run after the class is set. Any state left unfilled counts as having no frames.
     */
    public void setupStates()
    {
        m_numAnims = new byte[new int[] { EWJ_COUNT,
                        ET_COUNT,
                        ES_COUNT,
                        ETO_COUNT,
                        EW_COUNT,
                        ESH_COUNT,
                        ERG_COUNT,
                        EPF_COUNT,
                        EBM_COUNT,
                        ED_COUNT,
                        EG_COUNT,
                        ES_COUNT,
                        EF_COUNT,
                        ESC_COUNT,
                        EP_COUNT,
                        EJ_COUNT}[m_enemyClass] ];
    }
}
