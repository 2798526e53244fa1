/*
 * Runs the player character in the side-scrolling level as a state machine over standing, walking,
 * jumping, sniper crouch, grapple shot, rail hanging, wall climbing, falling, entering a terminal
 * and dying. Input commands reach handleAction, which branches on m_state and calls the setup
 * methods; each setup method sets m_state, picks animation states in m_DAC_states and restarts
 * their times in m_DAC_startT. Update runs once per frame: it advances the grapple, rail, wall and
 * barrier logic first, then steps either the torso and legs controllers or the single body
 * controller, chosen by m_usingTorsoAnim, and draw renders the same choice. The overridden ground,
 * wall and water callbacks move the state on from world collisions. State is shared through the
 * inherited pos, velX, velY, onGround, inWater and facingRight fields and through the saved game
 * reached via m_maingameState.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

/**
 * The ANIM_ST_P_* animation state constants used unqualified below come from the implemented
 * header types, and pos, the velocities, onGround, inWater and facingRight come from the base
 * class.
 */
class AvatarPlayer extends SideScrollingWorldObj implements SPDefines, Game_Defines, P_BODY_Header, P_LEGS_Header, P_TORSO_Header  // most stuff in this class is for when player is controling Gunbo or Binbag on the main screen
{

	/**
	 * When true, updateGrapple never sets m_grappleU to false, so the tip keeps rising past the
	 * range limit instead of turning back; only APC_GRAPPLE_SHOOTONLY sets it.
	 */
	boolean			   m_grappleUpOnly;
	/**
	 * Sound id per weapon slot value; the constructor fills 15 entries, matching slot values 0 to
	 * 14 handled by updateWeapon.
	 */
	int[]              m_weaponToSoundMap;

	// animation state for the entire object (i.e. up, down, walking, etc...)
	public int                m_state;
	/**
	 * Torso and legs are drawn together as a pair, while the body controller draws the whole
	 * figure alone for jumps, sniping, grappling and death.
	 */
	public DashAnimationController m_DAC_torso = null, m_DAC_legs = null, m_DAC_body = null;
	/**
	 * Chooses which controllers Update steps and draw renders: true uses m_DAC_states indices 0
	 * and 1, false uses index 2, and the unused entries stay frozen.
	 */
	boolean            m_usingTorsoAnim;
	/**
	 * Only startTime, lifeSpan and frame are read; draw shows the flash while the time since
	 * startTime is under lifeSpan.
	 */
	ParticleObj        m_muzzleFlash;

	/**
	 * Set when a jump or fall starts; Update will not grab a rail until 400 ms have passed, or 800
	 * ms with tiles under 16 pixels.
	 */
	public long               grabTimer;                   // for letting the player grab ledges easier.

	/**
	 * startTime is -1 while inactive; updateBarrier also reuses color as the time of the last
	 * frame change and x as the drawn x position.
	 */
	public ParticleObj        m_barrier;

	// player is dying or dead.
	public long               m_deadTimer;
	public boolean            m_dead;

	/**
	 * Update clears it back to -1 once 4000 ms have passed, and hit does nothing while it is
	 * positive.
	 */
	public long               m_invincibleTimer; // start time of invincibility, -1 when not invincible
	/**
	 * Flipped by every draw call while invincible, so the sprite is skipped on alternate frames.
	 */
	public boolean            m_blink;
	
	/**
	 * Links the grapple tip rises per Update, scaled from 10 at 16-pixel tiles: a tile of 8 gives
	 * 10 * 8 / 16 = 5.
	 */
	public int                LINKS_PER_FRAME;
	/**
	 * Range in links before the grapple turns back; 60 scaled down for small tiles, e.g. 30 for
	 * 8-pixel tiles.
	 */
	public int                GRAPPLE_RANGE_LINKS;
	int                       TILE_SIZE;
	/**
	 * Half a tile per frame, e.g. 8 for 16-pixel tiles; hanging moves at half this and climbing at
	 * half this vertically.
	 */
	int					m_walkSpeed;

	public gs_SideScrolling   m_maingameState;

	/**
	 * World y of the grapple tip; -1 means no grapple, which makes getGrappleXY report zero
	 * height.
	 */
	int					              m_grappleY;
	/**
	 * Zero means the grapple has no fixed stop; any other value is a y where updateGrapple clamps
	 * the tip and starts the pull-up.
	 */
	int					              m_grappleStopY;
	/**
	 * True while the tip is rising; false makes updateGrapple retract it by the same step each
	 * frame.
	 */
	boolean				            m_grappleU;
	/**
	 * Maximum chain length in pixels, the link image height times GRAPPLE_RANGE_LINKS;
	 * updateGrapple clamps each rise to it.
	 */
	int                       m_grappleMaxHeight;
	/**
	 * Counts jumps in the current airborne stretch; Update resets it whenever the state is not
	 * jumping, and canDoubleJump allows a jump while it is under 2.
	 */
	int	m_iJumpCount;
	boolean	m_bCanDoubleJump;

	/**
	 * Grenade drops in the current jump; reset with the jump count, and canGrenadeDrop allows one
	 * per jump.
	 */
	int	m_iGrenadeDropCount;
	boolean	m_bCanGrenadeDrop;

	boolean	m_bHasSuperWeapons;

	/**
	 * Copy of pos taken by setupDeadState before the box is shrunk; all -1 until the first death.
	 */
	AEERect            m_deathPos;

	/**
	 * True after startWeaponSE starts a sound and false after it stops one.
	 */
	boolean	m_weaponSEPlaying;

	/**
	 * Values for m_state; APS_COUNT is the number of states.
	 */
	public static final byte APS_COUNT           = 11;
	public static final byte APS_STANDING        = 0;
	public static final byte APS_WALKING         = 1;
	public static final byte APS_JUMPING         = 2;
	public static final byte APS_SNIPER          = 3;
	public static final byte APS_GRAPPLESHOT     = 4;
	public static final byte APS_GRAPPLESCRIPT   = 5;
	public static final byte APS_HANGING         = 6;
	public static final byte APS_CLIMBING        = 7;
	public static final byte APS_FALLING         = 8;
	public static final byte APS_ENTERING        = 9;
	public static final byte APS_DEAD            = 10;

	/**
	 * Commands for handleAction; the directional ones 0 to 8 are also what getJoystickCmdDir is
	 * compared against.
	 */
	public static final byte APC_CENTER          = 0;
	public static final byte APC_UP              = 1;
	public static final byte APC_DOWN            = 2;
	public static final byte APC_LEFT            = 3;
	public static final byte APC_RIGHT           = 4;
	public static final byte APC_DIAG_UL         = 5;
	public static final byte APC_DIAG_DL         = 6;
	public static final byte APC_DIAG_UR         = 7;
	public static final byte APC_DIAG_DR         = 8;
	public static final byte APC_JUMP            = 9;
	public static final byte APC_GRAPPLE         = 10;
	public static final byte APC_GRAPPLE_SHOOTONLY = 11;
	public static final byte APC_FALL            = 12;
	public static final byte APC_DIE             = 13;
	public static final byte APC_GRAPPLE_SHORT   = 14;
	public static final byte APC_GRAPPLE_HANG = 15;
	public static final byte APC_WALKRIGHT = 16;
	public static final byte APC_WALKLEFT = 17;
	public static final byte APC_SWITCHCHARACTER = 18;
	public static final byte APC_COUNT           = 19;

	/**
	 * Both grapple constants are given for 16-pixel tiles and scaled in the constructor.
	 */
	public static final byte MAX_GRAPPLE_RANGE_IN_LINKS = 60;

	public static final byte    GRAPPLE_LINKS_PER_FRAME = 10;
	
	/**
	 * Current animation state per controller: index 0 torso, 1 legs, 2 body.
	 */
	int[]	m_DAC_states = new int[3];
	/**
	 * Start time per controller, same indexing; UpdateState hands back a new one that Update
	 * stores here.
	 */
	long[]	m_DAC_startT = new long[3];

	/**
	 * Switches the water wave image and slows horizontal speed to 3/4 while in water.
	 */
	boolean	m_bPinkWater = false;

	@Override
	public void Init()
	{
		// Puts the player back into the standing pose with zero horizontal speed.
		setupIdleState();
	}
	
	/**
	 * Clears all three ability flags and then grants one by selected character: 0 gets the double
	 * jump, 1 the grenade drop, and any other value none. updateWeapon follows so the rate of fire
	 * matches the current weapon; the constructor and switchCharacter both call this.
	 */
	public void SetupCharacterAbilities()
	{
		SaveGame savedGame = m_maingameState.m_handler.m_savedGame;
		m_bCanDoubleJump = false;
		m_bHasSuperWeapons = false;
		m_bCanGrenadeDrop = false;

		switch (savedGame.selectedPlayer)
		{
		case 0:
			m_bCanDoubleJump = true;
			break;
		case 1:
			m_bCanGrenadeDrop = true;
			break;
		default:
			break;
		}

		updateWeapon();
	}
	
	/**
	 * m_maingameState must be stored before anything reads the saved game through it, since the
	 * controller choice and the abilities both depend on selectedPlayer.
	 */
	public AvatarPlayer(int tileSize, gs_SideScrolling maingameState)
	{
		m_bPinkWater = false;

		m_terminal = null;
		
		TILE_SIZE = tileSize;
		// Derived from the tile size so movement scales with the screen, e.g. 16-pixel tiles walk
		// 8 pixels per frame.
		m_walkSpeed = TILE_SIZE / 2;

		m_maingameState = maingameState;

		// force animation timer to start
		if (DashResourceProvider.getTime(1) == 0)
			DashResourceProvider.addTimer();

		m_grappleUpOnly = false;

		// sound effect for each weapon type
		int p = 0;
		// Fifteen entries, one per weapon slot value; several weapons share the same sound id.
		m_weaponToSoundMap = new int[15];
		m_weaponToSoundMap[p++] = 163;
		m_weaponToSoundMap[p++] = 164;
		m_weaponToSoundMap[p++] = 164;
		m_weaponToSoundMap[p++] = 165;
		m_weaponToSoundMap[p++] = 165;
		m_weaponToSoundMap[p++] = 166;
		m_weaponToSoundMap[p++] = 167;
		m_weaponToSoundMap[p++] = 168;
		m_weaponToSoundMap[p++] = 168;
		m_weaponToSoundMap[p++] = 169;
		m_weaponToSoundMap[p++] = 169;
		m_weaponToSoundMap[p++] = 169;
		m_weaponToSoundMap[p++] = 169;
		m_weaponToSoundMap[p++] = 165;
		m_weaponToSoundMap[p++] = 165;
		
		SaveGame savedGame = m_maingameState.m_handler.m_savedGame;
		
		// create torso animation controller
		m_DAC_torso = new DashAnimationController();
		// selectedPlayer 0 loads one set of animation resources and any other value the second
		// set; switchCharacter repeats the same choice after flipping the player.
		m_DAC_torso.Load(savedGame.selectedPlayer == 0 ? 10 : 72);
	
		// create legs animation controller
		m_DAC_legs = new DashAnimationController();
		m_DAC_legs.Load(savedGame.selectedPlayer == 0 ? 11 : 73);

		// create body animation controller
		m_DAC_body = new DashAnimationController();
		m_DAC_body.Load(savedGame.selectedPlayer == 0 ? 12 : 74);

		// reset animation state for torso/legs/body
		for (int i = 0; i < 3; i++)
			m_DAC_states[i] = 0;
		// All three controllers start timing from the current animation clock so their first
		// frames begin together.
		for (int i = 0; i < 3; i++)
			m_DAC_startT[i] = DashResourceProvider.getTime(1);

		// initial animation state
		m_state = APS_STANDING; // starting state

		// animation state for entire object (i.e. jumping/walking)
		m_usingTorsoAnim = true; // are we using torso/legs or body animation ctrl

		pos.dx = DashResourceProvider.getImage(6).getWidth();       // need to set width and height of player, in order for projectiles to spawn in the proper place
		// The standing box is twice as tall as it is wide.
		pos.dy = pos.dx * 2;

		m_muzzleFlash = new ParticleObj();
		// 200 ms is the window during which draw shows the flash after each handleMuzzleFlash.
		m_muzzleFlash.lifeSpan = 200;
		m_muzzleFlash.frame = 0;
		m_muzzleFlash.numFrames = 2;
		m_muzzleFlash.startTime = DashResourceProvider.getTime(1);

		grabTimer = 0;
		
		m_barrier = new ParticleObj();
		// -1 marks the barrier as off; hit, draw and updateBarrier all test this.
		m_barrier.startTime = -1;

		m_deadTimer = 0;
		m_dead = false;

		m_invincibleTimer = -1; // can be hit!
		m_blink = false;

		// Chain links per frame scale linearly with the tile: 16 gives 10, 8 gives 5, 24 gives 15.
		LINKS_PER_FRAME = (GRAPPLE_LINKS_PER_FRAME * TILE_SIZE) / 16;
		GRAPPLE_RANGE_LINKS = MAX_GRAPPLE_RANGE_IN_LINKS;
		// The range is only ever scaled down; tiles of 16 or more keep all 60 links.
		if (TILE_SIZE < 16)
			GRAPPLE_RANGE_LINKS = (GRAPPLE_RANGE_LINKS * TILE_SIZE) / 16;

		m_grappleY = -1; // invalid
		// Must follow the range calculation above, since it multiplies the link image height by
		// the scaled link count.
		m_grappleMaxHeight = DashResourceProvider.getImage(15).getHeight() * (GRAPPLE_RANGE_LINKS);

		m_deathPos = new AEERect(-1, -1, -1, -1);

		m_weaponSEPlaying = false;

		// Runs last because updateWeapon reads the saved game through m_maingameState.
		SetupCharacterAbilities();
	}

	@Override
	public void Update()
	{
		// One timestamp is used for the death and animation checks, while other checks below read
		// the clock again.
		long time = DashResourceProvider.getTime(1);
		// The movement updaters run before the state checks so any fall or idle they trigger is
		// seen later in this same frame.
		updateGrapple();
		updateHanging();
		updateClimbing();
		updateBarrier();

		// Leaving the jumping state for any reason, such as landing or grabbing a rail, re-arms
		// the double jump and grenade drop.
		if (m_state != APS_JUMPING)
		{
			m_iJumpCount = 0;
			m_iGrenadeDropCount = 0;
		}

		// Entering a terminal: with neither slot overlapped or the player off the left edge the
		// entry is cancelled; overlapping only the left slot marks the terminal waiting and walks
		// right; on the right slot with the terminal not waiting the player walks back left; on
		// the right slot alone with it waiting the character switches and the terminal closes.
		// Overlapping both while waiting changes nothing, so the player keeps walking.
		if (m_state == APS_ENTERING)
		{
			AEERect rightPos = m_terminal.getRightPos();
			AEERect leftPos = m_terminal.getLeftPos();
			boolean overlapLeft = m_maingameState.m_world.testRectOverlap(pos, leftPos);
			boolean overlapRight = m_maingameState.m_world.testRectOverlap(pos, rightPos);
			// Off screen means the left edge is at or left of the visible world's left edge.
			boolean offScreen = pos.x <= m_maingameState.m_world.getVisibleWorldCoords().x;
			if ((!overlapLeft && !overlapRight) || offScreen)
			{
				setupIdleState();
			}
			else if (!overlapRight)
			{
				m_terminal.switchToTardisState(EntityContainer.TARDIS_WAITING_FOR_ENTRY);
				facingRight = true;
				velX = m_walkSpeed;
			}
			else if (m_terminal.getValue1() != EntityContainer.TARDIS_WAITING_FOR_ENTRY)
			{
				facingRight = false;
				velX = -m_walkSpeed;
			}
			else if (!overlapLeft)
			{
				switchCharacter();
				m_terminal.switchToTardisState(EntityContainer.TARDIS_CLOSING);
			}
		}
		else if (m_terminal != null)
		{
			if (m_terminal.getValue1() == EntityContainer.TARDIS_WAITING_FOR_ENTRY)
				m_terminal.switchToTardisState(EntityContainer.TARDIS_IDLE);
			m_terminal = null;
		}

		// m_deadTimer is set by eventHitGround when the body lands, so m_dead turns true 1500 ms
		// after landing, not after the hit.
		if (m_state == APS_DEAD && m_DAC_states[2] == ANIM_ST_P_BODY_body_dead_ground && time - m_deadTimer > 1500)
			m_dead = true;

		// Invincibility ends 4000 ms after startInvincible.
		if (m_invincibleTimer > 0 && DashResourceProvider.getTime(1) - m_invincibleTimer > 4000)
			m_invincibleTimer = -1;

		// sniping in the air is not possible, drop out of it
		if (m_state == APS_SNIPER && !onGround)
		{
			// Restores the standing box from the shorter sniper box: facing left first adds back
			// the half width that setupSniperState took off. With 16-pixel tiles the box becomes
			// 24 by 48 and moves up 32.
			if (!facingRight)
				pos.x += pos.dx / 2;
			pos.dx = (TILE_SIZE * 3 / 2);
			pos.dy = (TILE_SIZE * 3);
			pos.y -= (TILE_SIZE * 2);
			setupFallingState();
		}

		// grab onto grapple rails while in the air
		if (m_state != APS_HANGING && m_state != APS_DEAD && !onGround)
		{
			// Small tiles get 800 ms before a rail can be grabbed instead of 400.
			int grabDelay = 400;
			if (TILE_SIZE < 16)
				grabDelay += 400;

			if (DashResourceProvider.getTime(1) - grabTimer > grabDelay)
			{
				// The grab area is a half-tile-wide strip centred on the player, one tile tall
				// from the top of pos: with pos.x 100, pos.dx 24 and tile 16 it spans x 108 to
				// 116.
				AEERect grabArea = new AEERect(pos);
				grabArea.x = pos.x + pos.dx / 2 - TILE_SIZE / 4;
				grabArea.dx = TILE_SIZE / 2;
				grabArea.dy = TILE_SIZE;
				for (int i = 0; i < m_maingameState.m_world.m_grappleRails.length; i++)
				{
					// Rails are only grabbed while not rising, that is with velY zero or downward.
					if (m_maingameState.m_world.m_grappleRails[i] != null
							&& m_maingameState.m_world.testRectOverlap(m_maingameState.m_world.m_grappleRails[i].area, grabArea)
							&& velY >= 0)
					{
						// Snaps the player so its top sits 1/8 tile above the rail's top.
						pos.y = m_maingameState.m_world.m_grappleRails[i].area.y - TILE_SIZE / 8;
						// The torso aim before the grab, read now because the hanging setup below
						// overwrites m_DAC_states[0].
						int directional = m_DAC_states[0];
						// With no horizontal speed the player hangs still and re-aims up if it was
						// aiming up, or down if the joystick holds down.
						if (velX == 0)
						{
							setupHangingIdleState();
							if (directional == ANIM_ST_P_TORSO_shoot_u)
								handleAction(APC_UP, true);
							else if (m_maingameState.getJoystickCmdDir() == APC_DOWN)
								handleAction(APC_DOWN, true);
						}
						else if (!m_maingameState.diagonalKeys[gs_SideScrolling.EDK_UL] && !m_maingameState.diagonalKeys[gs_SideScrolling.EDK_UR]
								&& !m_maingameState.diagonalKeys[gs_SideScrolling.EDK_DL] && !m_maingameState.diagonalKeys[gs_SideScrolling.EDK_DR])
						{
							setupHangingMovingState(facingRight);
						}
						else
						{
							// A diagonal key held keeps the diagonal aim from the jump, picked by
							// facing direction.
							setupHangingIdleState();
							if (directional == ANIM_ST_P_TORSO_shoot_uf)
								handleAction(facingRight ? APC_DIAG_UR : APC_DIAG_UL, true);
							else if (directional == ANIM_ST_P_TORSO_shoot_df)
								handleAction(facingRight ? APC_DIAG_DR : APC_DIAG_DL, true);
						}
					}
				}
			}
		}

		// UpdateState may move a controller on to its next state, so the returned state and start
		// time are written back; the controllers not in use are left untouched.
		if (m_usingTorsoAnim)
		{
			animUpdateObj legs = m_DAC_legs.UpdateState(m_DAC_states[1], m_DAC_startT[1], time);
			m_DAC_states[1] = legs.state;
			m_DAC_startT[1] = legs.startTime;
			animUpdateObj torso = m_DAC_torso.UpdateState(m_DAC_states[0], m_DAC_startT[0], time);
			m_DAC_states[0] = torso.state;
			m_DAC_startT[0] = torso.startTime;
		}
		else
		{
			animUpdateObj body = m_DAC_body.UpdateState(m_DAC_states[2], m_DAC_startT[2], time);
			m_DAC_states[2] = body.state;
			m_DAC_startT[2] = body.startTime;
		}
	}
	
	/**
	 * Walking and jumping can always attack, and the sniper pose can out of water. Standing needs
	 * a torso state other than 0. Hanging allows only the aim poses 12–16, so not the moving pose
	 * 6. Climbing allows only the poses 26–28 that shoot away from the wall. Every other state
	 * can't attack.
	 */
	public boolean canAttack()
	{
		boolean bCanAttack = false;

		switch(m_state)
		{
		case APS_STANDING:
			bCanAttack = (m_DAC_states[0] != ANIM_ST_P_TORSO_idle);
			break;
		case APS_WALKING:
			bCanAttack = true;
			break;
		case APS_JUMPING:
			bCanAttack = true;
			break;
		case APS_SNIPER:
			bCanAttack = (!inWater);
			break;
		case APS_HANGING:
			{
				switch(m_DAC_states[0])
				{
				case ANIM_ST_P_TORSO_rail_shoot_f:
				case ANIM_ST_P_TORSO_rail_shoot_uf:
				case ANIM_ST_P_TORSO_rail_shoot_u:
				case ANIM_ST_P_TORSO_rail_shoot_df:
				case ANIM_ST_P_TORSO_rail_shoot_d:
					bCanAttack = true;
					break;
				}
			}
			break;
		case APS_CLIMBING:
			{
				switch(m_DAC_states[0])
				{
				case ANIM_ST_P_TORSO_wall_shoot_ub:
				case ANIM_ST_P_TORSO_wall_shoot_b:
				case ANIM_ST_P_TORSO_wall_shoot_db:
					bCanAttack = true;
					break;
				}

			}
			break;
		}

		return bCanAttack;
	}

	public boolean canDoubleJump()
	{
		// setupJumpingState raises the count, so after the first jump it is 1 and one more jump is
		// allowed, and at 2 no further jump is.
		if (m_bCanDoubleJump && (m_iJumpCount < 2))
			return true;
		return false;
	}
	
	public boolean canGrenadeDrop()
	{
		// One drop per jump; the counter is reset by Update once the player is no longer jumping.
		if (m_bCanGrenadeDrop && (m_iGrenadeDropCount < 1))
			return true;
		return false;
	}
	
	/**
	 * Tests a one-tile-high strip directly under pos against tiles flagged as platform; on a match
	 * the player is moved down 1/8 tile and starts falling. Reached from APC_FALL while standing,
	 * walking or sniping.
	 */
	void checkForFall()
	{
		// check to see if player needs to fall!
		AEERect testfall = new AEERect(pos);
		testfall.y += testfall.dy;
		testfall.dy = TILE_SIZE;
		if (m_maingameState.m_world.QueryStaticCollision(testfall, SideScrollingTile.ETC_FLAG_PLATFORM))
		{
			pos.y += (TILE_SIZE / 8);
			// A sniper must get the standing box back before falling, the same restore used in
			// Update and handleAction.
			if (m_state == APS_SNIPER)
			{
				if (facingRight == false)
				{
					pos.x += pos.dx / 2; // if firing to the side, slide to the right so right hand side doesnt move
				}

				pos.dx = (TILE_SIZE * 3 / 2);
				pos.dy = (TILE_SIZE * 3);
				pos.y -= (TILE_SIZE * 2);
			}
			setupFallingState();
		}
	}

	@Override
	public void draw(Graphics g, int xOffset, int yOffset)
	{
		// The grapple chain is drawn first so it stays behind the player and still appears on
		// blinked-out frames.
		drawGrapple(g, xOffset, yOffset);

		// draw blink on just the opposite frame
		if (m_invincibleTimer > 0)
		{
			// While invincible, every other draw call returns here, so the sprite, flash and
			// barrier vanish on alternate frames.
			if (m_blink)
			{
				m_blink = false;
				return;
			}
			m_blink = true;
		}

		int animationYOffset = 0;
		if (m_state == APS_WALKING ||
				m_state == APS_ENTERING)
		{
			// A one-pixel bob keyed to the legs start time modulo 600: a start time of 1450 gives
			// 250 and no offset, 1700 gives 500 and an offset of -1.
			if (m_DAC_startT[1] % 600 > 300) // offset by 1 pixel half the time
			{
				animationYOffset = -1;
			}
		}

		if (m_usingTorsoAnim)
		{
			// In water the legs are replaced by a wave image drawn 1.5 tiles below the top of pos.
			if(inWater == false)
				m_DAC_legs.Draw(g, m_DAC_states[1], xOffset + pos.x, yOffset + pos.y, facingRight); // legs
			else
			{
				// time & 0x100 is either 0 or 256, so the wave frame switches between 0 and 1
				// every 256 ms: at 300 ms the bit is set and frame 0 is shown, at 600 ms it is
				// clear and frame 1 is shown.
				int select = (int) (DashResourceProvider.getTime(1) & 0x100);
				if (select > 127)
					select = 0;
				else
					select = 1;
				int waveImg = 13;
				if (m_bPinkWater)
					waveImg = 319;
				DashResourceProvider.getImage(waveImg).draw(g, xOffset + pos.x, yOffset + pos.y + (TILE_SIZE * 3 / 2), select, Graphics.VCENTER | Graphics.LEFT);

			}

			m_DAC_torso.Draw(g, m_DAC_states[0], xOffset + pos.x, yOffset + pos.y + animationYOffset, facingRight);
		}
		else
		{
			// In body mode the wave is drawn at the top of pos with no leg offset, and the body
			// itself is hidden.
			if(inWater == false)
				m_DAC_body.Draw(g, m_DAC_states[2], xOffset + pos.x, yOffset + pos.y, facingRight);
			else
			{
				int select = (int) (DashResourceProvider.getTime(1) & 0x100);
				if (select > 127)
					select = 0;
				else
					select = 1;
				int waveImg = 13;
				if (m_bPinkWater)
					waveImg = 319;
				DashResourceProvider.getImage(waveImg).draw(g, xOffset + pos.x, yOffset + pos.y, select, Graphics.VCENTER | Graphics.LEFT);

			}
		}

		// draw muzzleflash when applicable
		if ((DashResourceProvider.getTime(1) - m_muzzleFlash.startTime) < m_muzzleFlash.lifeSpan)
		{
			// getAttackArea gives the gun point in x and y and the shot direction in dx and dy; a
			// zero direction means the pose does not fire, so no flash is drawn.
			AEERect attackArea = getAttackArea();
			if (attackArea.dx != 0 || attackArea.dy != 0)
			{
				int direction = m_maingameState.getJoystickCmdDir();
				// Diagonal joystick directions use the second flash image, all others the first.
				int muzzleFlashImage = (direction == APC_DIAG_UR || direction == APC_DIAG_DR || direction == APC_DIAG_UL || direction == APC_DIAG_DL) ? 197 : 196;
				DashResourceProvider.getImage(muzzleFlashImage).draw(g, xOffset + attackArea.x, yOffset + attackArea.y + animationYOffset, m_muzzleFlash.frame, Graphics.HCENTER | Graphics.VCENTER);
			}
		}

		// draw barrier when active.
		if (m_barrier.startTime != -1)
		{
			int currentFrame = m_barrier.frame;
			// Frames 6 to 11 are the mirrored versions of frames 0 to 5: frame 7 draws flipped
			// frame 1 and frame 11 flipped frame 5.
			if (currentFrame > 5) // flipped frame, right to left
			{
				currentFrame -= 6; // to convert to the right frame.
				// The barrier x from updateBarrier is shifted by velX so it keeps up with the
				// player's motion this frame, and it is centred on the player's mid-height.
				DashResourceProvider.getImage(229).drawFlipped(g, xOffset + m_barrier.x + (velX), yOffset + pos.y + pos.dy / 2, currentFrame, Graphics.VCENTER | Graphics.LEFT);
			}
			else
			{
				DashResourceProvider.getImage(229).draw(g, xOffset + m_barrier.x + (velX), yOffset + pos.y + pos.dy / 2, currentFrame, Graphics.VCENTER | Graphics.LEFT);
			}

		}
	}

	public void drawGrapple(Graphics g, int xOffset, int yOffset)
	{

		// The chain is shown only while grappling and the body is in the fire, hit or pull pose.
		if ((m_state == APS_GRAPPLESHOT || m_state == APS_GRAPPLESCRIPT) && (m_DAC_states[2] == ANIM_ST_P_BODY_grapple_fire || m_DAC_states[2] == ANIM_ST_P_BODY_grapple_hit || m_DAC_states[2] == ANIM_ST_P_BODY_grapple_pull)) // grapple gun out
		{
			// draw the hook at the top, then chain links down to the player

			int chainHeight = DashResourceProvider.getImage(15).getHeight();
			int chainHookHeight = DashResourceProvider.getImage(14).getHeight();
			int drawFrame = 0;
			// Drawing walks down from the tip: hook first, then links until the player's top is
			// reached.
			int topGrappler = m_grappleY;

			// Frame 0 is used while less than three links plus the hook fit between tip and
			// player: with 4-pixel links and an 8-pixel hook that is any gap under 20.
			if ((chainHeight * 3 + chainHookHeight) > (pos.y - m_grappleY)) // is the grapple still short?
			{
				drawFrame = 0;
			}
			else
			{
				// Once the hook has hit or is pulling, frame 2 is drawn and the hook moves up by
				// 5/16 of its height, e.g. 5 pixels for a 16-pixel hook.
				if ((m_DAC_states[2] == ANIM_ST_P_BODY_grapple_hit) || (m_DAC_states[2] == ANIM_ST_P_BODY_grapple_pull))
				{
					drawFrame = 2;
					topGrappler -= (chainHookHeight * 5) / 16;
				}
				else
				{
					drawFrame = 1;
				}
			}

			// The hook is drawn only while the tip is above the player's top.
			if (pos.y > m_grappleY)
			{
				// x comes from the body controller's attack point so the chain leaves the gun,
				// shifted 2 pixels left when facing left.
				DashResourceProvider.getImage(14).draw(g, xOffset + pos.x + m_DAC_body.getAttackArea(m_DAC_states[2], facingRight).x + DashResourceProvider.getImage(15).getWidth() / 2 + (facingRight ? 0 : -2), yOffset + topGrappler + m_DAC_body.getAttackArea(m_DAC_states[2], facingRight).y, drawFrame, Graphics.TOP | Graphics.HCENTER);
				topGrappler += chainHookHeight;
			}

			// Links are tiled until they reach pos.y, so a 40-pixel gap with 4-pixel links draws
			// 10 links.
			while (topGrappler < pos.y)
			{
				DashResourceProvider.getImage(15).draw(g, xOffset + pos.x + m_DAC_body.getAttackArea(m_DAC_states[2], facingRight).x + (facingRight ? 0 : -2), yOffset + topGrappler + m_DAC_body.getAttackArea(m_DAC_states[2], facingRight).y, 0, Graphics.TOP | Graphics.LEFT);
				topGrappler += chainHeight;
			}
		}
	}

	@Override
	public void eventHitGround()
	{
		// Landing from a jump or fall: with no horizontal speed the player stands, otherwise it
		// walks on, and in both cases the aim held in the torso state during the air time is
		// restored.
		if (m_state == APS_JUMPING || m_state == APS_FALLING)
		{
			// Read before the setup call below, which replaces the torso state.
			int directional = m_DAC_states[0];
			if (velX == 0)
			{
				setupIdleState();
				if (directional == ANIM_ST_P_TORSO_shoot_u)
					handleAction(APC_UP, true);
			}
			else
			{
				setupWalkingState(facingRight);
				if (directional == ANIM_ST_P_TORSO_shoot_uf)
				{
					handleAction(facingRight ? APC_DIAG_UR : APC_DIAG_UL, true);
				}
				else if (directional == ANIM_ST_P_TORSO_shoot_df)
				{
					handleAction(facingRight ? APC_DIAG_DR : APC_DIAG_DL, true);
				}
			}
		}
		else if (m_state == APS_DEAD && m_DAC_states[2] == ANIM_ST_P_BODY_body_dead_air)
		{
			// A dead body in the air switches to the ground pose, stops moving and starts the
			// timer that Update uses to set m_dead.
			m_DAC_states[2] = ANIM_ST_P_BODY_body_dead_ground;
			m_DAC_startT[2] = DashResourceProvider.getTime(1);
			velY = velX = 0;
			m_deadTimer = DashResourceProvider.getTime(1);
		}
		// Set in every case, including states this method otherwise ignores.
		onGround = true;
	}

	@Override
	public void eventHitWall()
	{
		// Climbing needs climbable wall one tile ahead in the direction of motion at both the top
		// and the bottom of the player. With pos.y 100, height 48 and 16-pixel tiles, box A covers
		// y 100 to 116 and box B 132 to 148; with zero velX both boxes test the player's own
		// column.
		if (m_state == APS_DEAD)
			return;

		AEERect wallJumpA = new AEERect(pos);
		AEERect wallJumpB = new AEERect(pos);
		if (velX > 0)
		{
			wallJumpA.x += TILE_SIZE;
			wallJumpB.x += TILE_SIZE;
		}
		else if (velX < 0)
		{
			wallJumpA.x -= TILE_SIZE;
			wallJumpB.x -= TILE_SIZE;
		}

		wallJumpA.dy = TILE_SIZE;
		wallJumpB.y += wallJumpB.dy - TILE_SIZE;
		wallJumpB.dy = TILE_SIZE;
		if (m_maingameState.m_world.QueryStaticCollision(wallJumpA, SideScrollingTile.ETC_FLAG_CLIMBABLE_WALL))   // wall has to be climbable at the top and at the bottom
		{
			if (m_maingameState.m_world.QueryStaticCollision(wallJumpB, SideScrollingTile.ETC_FLAG_CLIMBABLE_WALL))
				setupClimbingIdleState(velX > 0 ? true : false);
		}
	}

	@Override
	public void eventHitWater(int currentFluid, int currentFluidHeight)
	{
		// Falling, jumping and dead players first go through the landing logic, which also sets
		// the corpse to its ground pose.
		if (m_state == APS_JUMPING || m_state == APS_DEAD || m_state == APS_FALLING)
			eventHitGround();

		// A living player is held with its top 1.5 tiles above the fluid surface; a dead body
		// sinks two tiles once, on entry, because setupDeadState cleared inWater.
		if (m_state != APS_DEAD)
			pos.y = currentFluidHeight - ((TILE_SIZE * 3) / 2);
		else if (inWater == false) // going into water
			pos.y += TILE_SIZE * 2;
		inWater = true;
		velY = 0;

		// Integer division truncates toward zero, so 8 becomes 6 and -8 becomes -6.
		if (inWater && m_bPinkWater)
			velX = (velX * 3) / 4;
	}

	/**
	 * Returns the gun point in world coordinates in x and y, and the shot direction in dx and dy
	 * as plus or minus TILE_SIZE or zero; both zero means the current pose has no shot direction.
	 * For example facing right in the torso's up-forward pose with 16-pixel tiles gives dx 16 and
	 * dy -16.
	 */
	public AEERect getAttackArea()
	{
		AEERect attackArea;

		if (m_usingTorsoAnim)
			attackArea = new AEERect(m_DAC_torso.getAttackArea(m_DAC_states[0], facingRight));
		else
			attackArea = new AEERect(m_DAC_body.getAttackArea(m_DAC_states[2], facingRight));
		attackArea.x += pos.x;
		attackArea.y += pos.y;
		// The direction is cleared before being rebuilt from the state below.
		attackArea.dx = attackArea.dy = 0;

		if (!m_usingTorsoAnim)
		{
			// A sniper always fires straight along its facing direction.
			if (m_state == APS_SNIPER)
			{
				attackArea.dx = (facingRight ? 1 : -1) * TILE_SIZE;
			}
			else if (m_state == APS_JUMPING)
			{
				// While jumping the direction comes from the current joystick rather than the
				// animation, so left and right follow the stick even if facing differs.
				switch (m_maingameState.getJoystickCmdDir())
				{
				case APC_CENTER:
					attackArea.dx = (facingRight ? 1 : -1) * TILE_SIZE;
					break;
				case APC_UP:
					attackArea.dy -= TILE_SIZE;
					break;
				case APC_DOWN:
					attackArea.dy += TILE_SIZE;
					break;
				case APC_LEFT:
				case APC_RIGHT:
					attackArea.dx = (m_maingameState.getJoystickCmdDir() == APC_RIGHT ? 1 : -1) * TILE_SIZE;
					break;
				case APC_DIAG_UL:
				case APC_DIAG_UR:
					attackArea.dy -= TILE_SIZE;
					attackArea.dx = (m_maingameState.getJoystickCmdDir() == APC_DIAG_UR ? 1 : -1) * TILE_SIZE;
					break;
				case APC_DIAG_DL:
				case APC_DIAG_DR:
					attackArea.dy += TILE_SIZE;
					attackArea.dx = (m_maingameState.getJoystickCmdDir() == APC_DIAG_DR ? 1 : -1) * TILE_SIZE;
					break;
				}
			}
		}
		else
		{
			// Falling and entering are not in this list, so their shots keep a zero direction.
			if (m_state == APS_STANDING || m_state == APS_WALKING || m_state == APS_HANGING || m_state == APS_CLIMBING)
			{
				switch (m_DAC_states[0]) // direction
				{
				case ANIM_ST_P_TORSO_shoot_f:
				case ANIM_ST_P_TORSO_rail_shoot_f: //hanging middle (normal)
					attackArea.dx = (facingRight ? 1 : -1) * TILE_SIZE;
					break;
				case ANIM_ST_P_TORSO_shoot_uf:
				case ANIM_ST_P_TORSO_rail_shoot_uf: // hanging diagonal up
					attackArea.dy = -TILE_SIZE;
					attackArea.dx = (facingRight ? 1 : -1) * TILE_SIZE;
					break;
				case ANIM_ST_P_TORSO_shoot_df:
				case ANIM_ST_P_TORSO_rail_shoot_df: // hanging diagonal down
					attackArea.dy = TILE_SIZE;
					attackArea.dx = (facingRight ? 1 : -1) * TILE_SIZE;
					break;
				case ANIM_ST_P_TORSO_shoot_u:
				case ANIM_ST_P_TORSO_rail_shoot_u: // firing up
					attackArea.dy = -TILE_SIZE;
					break;
				case ANIM_ST_P_TORSO_rail_shoot_d:
					attackArea.dy = TILE_SIZE;
					break;
				// climbing: shooting away from the wall
				case ANIM_ST_P_TORSO_wall_shoot_ub:
					attackArea.dy = -TILE_SIZE;
					// Climbing poses shoot opposite to facingRight, away from the wall side.
					attackArea.dx = (facingRight ? -1 : 1) * TILE_SIZE;
					break;
				case ANIM_ST_P_TORSO_wall_shoot_b:
					attackArea.dx = (facingRight ? -1 : 1) * TILE_SIZE;
					break;
				case ANIM_ST_P_TORSO_wall_shoot_db:
					attackArea.dy = TILE_SIZE;
					attackArea.dx = (facingRight ? -1 : 1) * TILE_SIZE;
					break;
				}
			}
		}

		return attackArea;
	}

	public long getDeadTimer()
	{
		return m_deadTimer;
	}

	public AEERect getDeathPos()
	{
		return m_deathPos;
	}

	public AEERect getGrappleXY()
	{
		// Describes the chain as a half-tile-wide strip centred on the player from the tip down to
		// the player's top: tip 120 and pos.y 200 give height 80, and no grapple gives height 0.
		AEERect grappler = new AEERect();
		grappler.x = pos.x + (pos.dx / 2) - (TILE_SIZE / 4);
		grappler.y = m_grappleY;
		grappler.dx = TILE_SIZE / 2;
		grappler.dy = (m_grappleY == -1) ? 0 : (getPos().y - m_grappleY);
		return grappler;
	}

	public int getHealth()
	{
		return 100;
	}

	public int getMaxHealth()
	{
		return 100;
	}
	
	@Override
	public AEERect getPos()
	{
		// Built from pos, and while jumping the width and height are replaced by those of the jump
		// image to give a larger hit box.
		AEERect playerPos = new AEERect(pos);

		// use a larger hit box while jumping
		if (m_state == APS_JUMPING)
		{
			playerPos.dx = DashResourceProvider.getImage(6).getWidth();
			playerPos.dy = DashResourceProvider.getImage(6).getHeight();
		}

		return playerPos;
	}

	// these functions are for doing actions of the player that result from an input (walk,jump,etc)
	@Override
	public void handleAction(int cmd, boolean fromAnimation)
	{
		// Only the full grapple is refused while an elevator exists; the shoot-only and short
		// grapples still pass, and APC_DIE works from every state. Commands a state does not list
		// are ignored.
		if(cmd == APC_GRAPPLE && m_maingameState.m_world.m_elevator != null)
			return; // no grappling while an elevator is present
		else if (cmd == APC_DIE)
			setupDeadState();
		else
		{
			switch(m_state)
			{
			case APS_STANDING:
			case APS_WALKING:
				if (cmd == APC_CENTER)
				{
					setupIdleState();
				}
				else if (cmd == APC_JUMP)
				{
					setupJumpingState();
				}
				else if (cmd == APC_LEFT || cmd == APC_RIGHT)
				{
					setupWalkingState((cmd == APC_RIGHT) ? true : false);
				}
				else if(cmd == APC_SWITCHCHARACTER)
				{
					setupEnteringState();
				}
				else if (cmd == APC_UP)
				{
					// Aiming up keeps the player standing in place with the legs idle.
					m_state = APS_STANDING;
					m_DAC_states[0] = ANIM_ST_P_TORSO_shoot_u; // firing up
					m_DAC_states[1] = ANIM_ST_P_LEGS_idle;
					m_DAC_startT[0] = m_DAC_startT[1] = DashResourceProvider.getTime(1);
					m_usingTorsoAnim = true;
					velX = 0;
				}
				else if (cmd == APC_DOWN)
				{
					setupSniperState();
				}
				else if (cmd == APC_DIAG_UL || cmd == APC_DIAG_UR)
				{
					facingRight = (cmd == APC_DIAG_UR);
					m_DAC_states[0] = ANIM_ST_P_TORSO_shoot_uf;
					m_DAC_startT[0] = DashResourceProvider.getTime(1);
					if (m_state != APS_WALKING) // if transitioning into this state, force legs to start animation
					{
						m_DAC_states[1] = ANIM_ST_P_LEGS_walk_1;
						m_DAC_startT[1] = DashResourceProvider.getTime(1);
					}
					m_state = APS_WALKING;
					velX = m_walkSpeed * (facingRight ? 1 : -1);
					m_usingTorsoAnim = true;

					// Water slowdown, e.g. 8 becomes 6.
					if (inWater && m_bPinkWater)
						velX = (velX * 3) / 4;
				}
				else if (cmd == APC_DIAG_DL || cmd == APC_DIAG_DR)
				{
					facingRight = (cmd == APC_DIAG_DR);
					m_DAC_states[0] = ANIM_ST_P_TORSO_shoot_df;
					m_DAC_startT[0] = DashResourceProvider.getTime(1);
					if (m_state != APS_WALKING) // if transitioning into this state, force legs to start animation
					{
						m_DAC_states[1] = ANIM_ST_P_LEGS_walk_1;
						m_DAC_startT[1] = DashResourceProvider.getTime(1);
					}
					m_state = APS_WALKING;
					velX = m_walkSpeed * (facingRight ? 1 : -1);
					m_usingTorsoAnim = true;

					if (inWater && m_bPinkWater)
						velX = (velX * 3) / 4;
				}
				else if (cmd == APC_GRAPPLE || cmd == APC_GRAPPLE_SHOOTONLY || cmd == APC_GRAPPLE_SHORT)
				{
					// Grappling is not possible while standing in water.
					if(!inWater)
						setupGrappleshotState(cmd);
				}
				else if (cmd == APC_FALL)
				{
					checkForFall();
				}
				else if (cmd == APC_GRAPPLE_HANG)
				{
					setupHangingIdleState();
				}
				break;

			case APS_JUMPING:
				// In the air the body animation is drawn, but the torso state is still set so
				// eventHitGround can restore the aim on landing; up, down and centre stop
				// horizontal drift.
				if (cmd == APC_DOWN || cmd == APC_UP || cmd == APC_CENTER)
				{
					if(cmd == APC_UP)
						m_DAC_states[0] = ANIM_ST_P_TORSO_shoot_u;
					else
						m_DAC_states[0] = ANIM_ST_P_TORSO_shoot_f;
					velX = 0;
				}
				else if (cmd == APC_RIGHT || cmd == APC_DIAG_UR || cmd == APC_DIAG_DR)
				{
					if(cmd == APC_DIAG_UR)
						m_DAC_states[0] = ANIM_ST_P_TORSO_shoot_uf;
					else if(cmd == APC_DIAG_DR)
						m_DAC_states[0] = ANIM_ST_P_TORSO_shoot_df;
					else if(cmd == APC_RIGHT)
						m_DAC_states[0] = ANIM_ST_P_TORSO_shoot_f;
					facingRight = true;
					velX = m_walkSpeed;
				}
				else if (cmd == APC_LEFT || cmd == APC_DIAG_UL || cmd == APC_DIAG_DL)
				{
					if(cmd == APC_DIAG_UL)
						m_DAC_states[0] = ANIM_ST_P_TORSO_shoot_uf;
					else if(cmd == APC_DIAG_DL)
						m_DAC_states[0] = ANIM_ST_P_TORSO_shoot_df;
					else if(cmd == APC_LEFT)
						m_DAC_states[0] = ANIM_ST_P_TORSO_shoot_f;
					facingRight = false;
					velX = -m_walkSpeed;
				}
				else if (cmd == APC_GRAPPLE || cmd == APC_GRAPPLE_SHOOTONLY)
				{
					setupGrappleshotState(cmd);
				}
				else if(cmd == APC_JUMP)
				{
					// A second press in the air jumps again if allowed, otherwise drops grenades
					// if that is available, otherwise does nothing.
					if(canDoubleJump())
					{
						setupJumpingState();
					}
					else
					{
						if(canGrenadeDrop())
							handleGrenadeDrop();
					}
				}
				else if(cmd == APC_WALKRIGHT)
					setupWalkingState(true);
				else if(cmd == APC_WALKLEFT)
					setupWalkingState(false);
				break;

			case APS_FALLING:
				if (cmd == APC_DOWN || cmd == APC_UP || cmd == APC_CENTER)
				{
					velX = 0;
				}
				else if (cmd == APC_RIGHT || cmd == APC_DIAG_UR || cmd == APC_DIAG_DR)
				{
					facingRight = true;
					velX = m_walkSpeed;
				}
				else if (cmd == APC_LEFT || cmd == APC_DIAG_UL || cmd == APC_DIAG_DL)
				{
					facingRight = false;
					velX = -m_walkSpeed;
				}
				else if (cmd == APC_GRAPPLE || cmd == APC_GRAPPLE_SHOOTONLY)
				{
					setupGrappleshotState(cmd);
				}
				else if(cmd == APC_WALKRIGHT)
					setupWalkingState(true);
				else if(cmd == APC_WALKLEFT)
					setupWalkingState(false);
				break;

			case APS_HANGING:
				if (cmd == APC_CENTER)
				{
					setupHangingIdleState();
				}
				else if (cmd == APC_RIGHT || cmd == APC_WALKRIGHT || cmd == APC_LEFT || cmd == APC_WALKLEFT)
				{
					setupHangingMovingState((cmd == APC_RIGHT || cmd == APC_WALKRIGHT) ? true : false);
				}
				else if(cmd == APC_JUMP)
				{
					// keep the direction he was moving in
					if(velX > 0)
					{
						velX = m_walkSpeed;
					}
					else if(velX < 0)
					{
						velX = -m_walkSpeed;
					}
					setupJumpingState();
				}
				else if (cmd == APC_FALL)
				{
					// Dropping off the rail starts the fall with no vertical speed.
					velY = 0;
					setupFallingState();
				}
				else if (cmd == APC_UP)
				{
					// Each aim first resets to the still hanging pose, then replaces the torso
					// state with the chosen rail aim.
					setupHangingIdleState();

					m_DAC_states[0] = ANIM_ST_P_TORSO_rail_shoot_u; // shoot up
					m_DAC_startT[0] = DashResourceProvider.getTime(1);
					m_usingTorsoAnim = true;
				}
				else if (cmd == APC_DOWN)
				{
					setupHangingIdleState();

					m_DAC_states[0] = ANIM_ST_P_TORSO_rail_shoot_d; // shoot down
					m_DAC_startT[0] = DashResourceProvider.getTime(1);
					m_usingTorsoAnim = true;
				}
				else if (cmd == APC_DIAG_UL || cmd == APC_DIAG_UR)
				{
					setupHangingIdleState();
					facingRight = (cmd == APC_DIAG_UR);
					m_DAC_states[0] = ANIM_ST_P_TORSO_rail_shoot_uf;
					m_DAC_startT[0] = DashResourceProvider.getTime(1);
					m_usingTorsoAnim = true;
				}
				else if (cmd == APC_DIAG_DL || cmd == APC_DIAG_DR)
				{
					setupHangingIdleState();
					facingRight = (cmd == APC_DIAG_DR);
					m_DAC_states[0] = ANIM_ST_P_TORSO_rail_shoot_df;
					m_DAC_startT[0] = DashResourceProvider.getTime(1);
					m_usingTorsoAnim = true;
				}
				break;

			case APS_SNIPER:
				if (cmd == APC_CENTER) // if you let up crouch, return to standing animation
				{
					// The box is restored to standing size before the pose changes, as in Update
					// and checkForFall.
					if (!facingRight)
						pos.x += pos.dx / 2;
					pos.dx = (TILE_SIZE * 3 / 2);
					pos.dy = (TILE_SIZE * 3);
					pos.y -= (TILE_SIZE * 2);
					setupIdleState();
				}
				else if (cmd == APC_FALL)
				{
					checkForFall();
				}
				else if (cmd == APC_LEFT || cmd == APC_RIGHT || cmd == APC_WALKLEFT || cmd == APC_WALKRIGHT)
				{
					// stand back up before walking
					if (!facingRight)
						pos.x += pos.dx / 2;
					pos.dx = (TILE_SIZE * 3 / 2);
					pos.dy = (TILE_SIZE * 3);
					pos.y -= (TILE_SIZE * 2);
					setupWalkingState(cmd == APC_RIGHT || cmd == APC_WALKRIGHT);
				}
				break;

			case APS_CLIMBING:
				if (cmd == APC_CENTER)
					setupClimbingIdleState(facingRight);
				else if (cmd == APC_UP)
				{
					// Climbing speed is half the walk speed, e.g. 4 pixels per frame with 16-pixel
					// tiles; updateClimbing applies it.
					setupClimbingMovingState();
					velY = -(m_walkSpeed / 2);
				}
				else if (cmd == APC_DOWN)
				{
					setupClimbingMovingState();
					velY = (m_walkSpeed / 2);
				}
				else if(cmd == APC_DIAG_UL || cmd == APC_LEFT || cmd == APC_DIAG_DL)
				{
					// Aiming is accepted only in the direction opposite to facingRight; pressing
					// the other way does nothing.
					if(facingRight)
					{
						setupClimbingIdleState(facingRight);

						if (cmd == APC_DIAG_UL)
							m_DAC_states[0] = ANIM_ST_P_TORSO_wall_shoot_ub;
						if (cmd == APC_LEFT)
							m_DAC_states[0] = ANIM_ST_P_TORSO_wall_shoot_b;
						if (cmd == APC_DIAG_DL)
							m_DAC_states[0] = ANIM_ST_P_TORSO_wall_shoot_db;
						m_DAC_startT[0] = DashResourceProvider.getTime(1);
						m_usingTorsoAnim = true;
					}
				}
				else if(cmd == APC_DIAG_DR || cmd == APC_RIGHT || cmd == APC_DIAG_UR)
				{
					if(!facingRight)
					{
						setupClimbingIdleState(facingRight);
						if (cmd == APC_DIAG_UR)
							m_DAC_states[0] = ANIM_ST_P_TORSO_wall_shoot_ub;
						if (cmd == APC_RIGHT)
							m_DAC_states[0] = ANIM_ST_P_TORSO_wall_shoot_b;
						if (cmd == APC_DIAG_DR)
							m_DAC_states[0] = ANIM_ST_P_TORSO_wall_shoot_db;
						m_DAC_startT[0] = DashResourceProvider.getTime(1);
						m_usingTorsoAnim = true;
					}
				}
				else if (cmd == APC_JUMP)
				{
					// keep the direction he was moving in
					if(velX > 0)
					{
						velX = m_walkSpeed;
					}
					else if(velX < 0)
					{
						velX = -m_walkSpeed;
					}
					setupJumpingState();
				}

				break;
			}
		}
	}

	public void handleGrappleHit(int boundingBoxY)
	{
		// The tip is placed one hook height plus one link height below the given y, and the
		// pull-up starts.
		m_grappleY = boundingBoxY + DashResourceProvider.getImage(14).getHeight() + DashResourceProvider.getImage(15).getHeight();
		setupGrapplePullupState();
	}

	public void handleGrenadeDrop()
	{
		// Drops three grenades from the gun point, each centred on its image, all falling one tile
		// per frame and spread half a tile left, straight down and half a tile right. The counter
		// limits this to one drop per jump.
		handleMuzzleFlash();

		AEERect attackArea = getAttackArea();

		int throwDist = TILE_SIZE / 2;

		int vX = 0;
		int vY = TILE_SIZE;

		Projectile proj = new Projectile(attackArea.x - DashResourceProvider.getImage(77).getWidth() / 2, attackArea.y - DashResourceProvider.getImage(77).getHeight() / 2, 200, false, vX, vY,
				true, true, true, 1200, false, 0, 77, (byte) 12, true, 4, m_maingameState,0, false, true, 1);
		m_maingameState.addProjectile(proj);

		proj = new Projectile(attackArea.x - DashResourceProvider.getImage(77).getWidth() / 2, attackArea.y - DashResourceProvider.getImage(77).getHeight() / 2, 200, false, vX-throwDist, vY,
				true, true, true, 1200, false, 0, 77, (byte) 12, true, 4, m_maingameState,0, false, true, 1);
		m_maingameState.addProjectile(proj);

		proj = new Projectile(attackArea.x - DashResourceProvider.getImage(77).getWidth() / 2, attackArea.y - DashResourceProvider.getImage(77).getHeight() / 2, 200, false, vX+throwDist, vY,
				true, true, true, 1200, false, 0, 77, (byte) 12, true, 4, m_maingameState,0, false, true, 1);
		m_maingameState.addProjectile(proj);

		m_iGrenadeDropCount++;
	}

	public void handleMuzzleFlash()
	{
		// draw muzzle flash
		if (m_state != APS_JUMPING)
		{
			// Restarting the start time opens draw's 200 ms flash window; in the jumping state the
			// window is not restarted.
			m_muzzleFlash.startTime = DashResourceProvider.getTime(1);
		}
	}

	public void hit(int damage)
	{
		// Any hit kills at once unless the barrier is up, invincibility is running, the player is
		// entering a terminal or is already dead.
		if ((m_barrier.startTime == -1) && (m_invincibleTimer <= 0) && (m_state != APS_ENTERING && m_state != APS_DEAD))
			setupDeadState();
	}

	public boolean isClimbing()
	{
		return m_state == APS_CLIMBING;
	}

	public boolean isDead()
	{
		return m_dead;
	}

	public boolean isDeathState()
	{
		return m_state == APS_DEAD;
	}

	public boolean isGrappling()
	{
		return m_state == APS_GRAPPLESHOT || m_state == APS_GRAPPLESCRIPT || m_state == APS_HANGING;
	}

	public boolean isInvincible() // doesnt include the barrier
	{
		return m_invincibleTimer > 0;
	}

	public void resetState()
	{
		// Resets every controller to state 0 at the current time without changing m_state.
		for (int i = 0; i < 3; i++)
			m_DAC_states[i] = 0;
		for (int i = 0; i < 3; i++)
			m_DAC_startT[i] = DashResourceProvider.getTime(1);
	}

	public void setupClimbingIdleState(boolean right)
	{
		m_state = APS_CLIMBING;

		m_DAC_states[0] = ANIM_ST_P_TORSO_wall_idle;
		m_DAC_states[1] = ANIM_ST_P_LEGS_wall_idle;
		m_DAC_startT[0] = m_DAC_startT[1] = DashResourceProvider.getTime(1);
		m_usingTorsoAnim = true;
		// Both speeds are zeroed because updateClimbing only moves while velY is nonzero.
		velX = 0;
		velY = 0;
	}

	/**
	 * Sets only the climbing pose; the caller in handleAction supplies velY.
	 */
	public void setupClimbingMovingState()
	{
		m_DAC_states[0] = ANIM_ST_P_TORSO_wall_1;
		m_DAC_states[1] = ANIM_ST_P_LEGS_wall_1;
		m_DAC_startT[0] = m_DAC_startT[1] = DashResourceProvider.getTime(1);
		m_state = APS_CLIMBING;
		m_usingTorsoAnim = true;
	}

	public void setupDeadState()
	{
		// The death sound plays only on the first call, so repeated hits while dying stay silent.
		if (m_state != APS_DEAD) // dont play sound again if he's already dying
			DashResourceProvider.playSound(172, 1, true);
		m_state = APS_DEAD;
		m_usingTorsoAnim = false;
		m_DAC_states[2] = ANIM_ST_P_BODY_body_dead_air;
		m_DAC_startT[2] = DashResourceProvider.getTime(1);

		// Knocked back opposite to the facing direction and upward: with 16-pixel tiles velX is 5
		// against the facing and velY -16, or -20 when an elevator is present.
		velX = facingRight ? -TILE_SIZE / 3 : TILE_SIZE / 3;
		if (m_maingameState.m_world.m_elevator != null)
			velY = -(TILE_SIZE * 5 / 4);
		else
			velY = -TILE_SIZE;

		// Clearing inWater lets eventHitWater sink the body two tiles when it reaches water.
		inWater = false;

		// Captured before the box is resized below.
		m_deathPos = new AEERect(pos);

		// adjust bounding box to fit image
		pos.dx = DashResourceProvider.getImage(9).getWidth();
		int h = DashResourceProvider.getImage(9).getHeight();
		// The box shrinks to the corpse image while keeping its bottom in place: height 48 and
		// image height 24 give height 24 and y moved down 24.
		if(pos.dy > h)
		{
			int diff = pos.dy - h;
			pos.dy = h;
			pos.y += diff;
		}
	}

	/**
	 * The terminal being entered; setupEnteringState reads it without a null check, so it must be
	 * set before APC_SWITCHCHARACTER arrives, and Update clears it once entering ends.
	 */
	public EntityContainer     m_terminal = null;
	
	public void setupEnteringState()
	{
		// Starting away from the terminal's right slot marks it waiting and walks right; starting
		// on it walks left, and Update steers the rest.
		AEERect dropPos = m_terminal.getRightPos();
		if(!m_maingameState.m_world.testRectOverlap(pos, dropPos))
		{
			m_terminal.switchToTardisState(EntityContainer.TARDIS_WAITING_FOR_ENTRY);
			facingRight = true;
		}
		else
			facingRight = false;
		
		m_DAC_states[0] = ANIM_ST_P_TORSO_shoot_f;
		m_DAC_startT[0] = DashResourceProvider.getTime(1);
		if (m_state != APS_WALKING) // if transitioning into this state, force legs to start animation
		{
			m_DAC_states[1] = ANIM_ST_P_LEGS_walk_1;
			m_DAC_startT[1] = DashResourceProvider.getTime(1);
		}
		m_state = APS_ENTERING;
		velX = m_walkSpeed * (facingRight ? 1 : -1);
		m_usingTorsoAnim = true;
	}
	
	public void setupFallingState()
	{
		m_DAC_states[0] = ANIM_ST_P_TORSO_idle;
		m_DAC_states[1] = ANIM_ST_P_LEGS_falling;
		m_DAC_startT[0] = m_DAC_startT[1] = DashResourceProvider.getTime(1);
		m_state = APS_FALLING;
		m_usingTorsoAnim = true; // body usage is a special case (grapple pull up)
		// Restarts the grab delay so a fall does not catch a rail straight away.
		grabTimer = DashResourceProvider.getTime(1);
	}

	public void setupGrapplePullupState()
	{
		// A grapple already pulling up keeps its timing rather than restarting the hit pose.
		if (m_DAC_states[2] == ANIM_ST_P_BODY_grapple_hit || m_DAC_states[2] == ANIM_ST_P_BODY_grapple_hit || m_DAC_states[2] == ANIM_ST_P_BODY_grapple_pull) // already pulling up, dont change anything
			return;
		m_state = APS_GRAPPLESHOT;
		m_DAC_states[2] = ANIM_ST_P_BODY_grapple_hit; // force up anim.
		m_DAC_startT[2] = DashResourceProvider.getTime(1);
		m_usingTorsoAnim = false; // body usage is a special case (grapple pull up)
		velX = 0;
	}

	public void setupGrappleshotState(int cmd)
	{
		// The firing sound plays only when a new grapple starts, not when the command repeats
		// during one.
		if(m_state != APS_GRAPPLESHOT && m_state != APS_GRAPPLESCRIPT)
			DashResourceProvider.playSound(171, 1, true);

		m_state = APS_GRAPPLESHOT;
		switch (cmd)
		{
		case APC_GRAPPLE:
			m_grappleStopY = 0;
			m_grappleUpOnly = false;
			break;
		case APC_GRAPPLE_SHOOTONLY:
			m_grappleStopY = 0;
			m_grappleUpOnly = true;
			break;
		// The short grapple is the scripted state and stops a fixed distance below the visible
		// top: 38 pixels for 8-pixel tiles, and four tiles, e.g. 64 for 16-pixel tiles, otherwise.
		case APC_GRAPPLE_SHORT: // stops at a fixed height below the top of the screen
			m_state = APS_GRAPPLESCRIPT;
			m_grappleUpOnly = false;
			if (TILE_SIZE == 8)
				m_grappleStopY = m_maingameState.m_world.getVisibleWorldCoords().y + ((TILE_SIZE * 19) / 4);
			else
				m_grappleStopY = m_maingameState.m_world.getVisibleWorldCoords().y + (TILE_SIZE * 4);
			break;
		}

		m_DAC_states[2] = ANIM_ST_P_BODY_grapple_fire;
		m_DAC_startT[2] = DashResourceProvider.getTime(1);
		m_usingTorsoAnim = false;
		velX = 0;
		// The tip starts one link above the player's top and m_grappleU makes updateGrapple raise
		// it.
		m_grappleY = pos.y - DashResourceProvider.getImage(15).getHeight();
		m_grappleU = true;	// grapple is going up
	}

	public void setupHangingIdleState()
	{
		m_state = APS_HANGING;
		// The forward rail aim doubles as the still hanging pose, so canAttack lets a hanging
		// player fire at once.
		m_DAC_states[0] = ANIM_ST_P_TORSO_rail_shoot_f; // hanging
		m_DAC_states[1] = ANIM_ST_P_LEGS_rail_idle; // legs swinging
		m_DAC_startT[0] = m_DAC_startT[1] = DashResourceProvider.getTime(1);
		m_usingTorsoAnim = true;
		velX = 0;
	}

	public void setupHangingMovingState(boolean facingRight)
	{
		this.facingRight = facingRight;
		m_DAC_states[0] = ANIM_ST_P_TORSO_rail_1;
		m_DAC_startT[0] = DashResourceProvider.getTime(1);
		m_DAC_states[1] = ANIM_ST_P_LEGS_rail_1;
		m_DAC_startT[1] = DashResourceProvider.getTime(1);
		m_state = APS_HANGING;
		// Rail movement is half the walk speed, e.g. 4 pixels per frame with 16-pixel tiles;
		// updateHanging applies it.
		velX = m_walkSpeed * (this.facingRight ? 1 : -1) / 2;
		m_usingTorsoAnim = true;
	}

	public void setupIdleState()
	{
		m_DAC_states[0] = ANIM_ST_P_TORSO_shoot_f; // firing straight
		m_DAC_states[1] = ANIM_ST_P_LEGS_idle;
		m_DAC_startT[0] = m_DAC_startT[1] = DashResourceProvider.getTime(1);
		m_state = APS_STANDING;
		m_usingTorsoAnim = true;
		velX = 0;
		// Vertical speed is cleared only on the ground, so going idle in the air keeps the current
		// fall.
		if (onGround)
			velY = 0;
	}

	public void setupJumpingState()
	{
		m_state = APS_JUMPING;
		m_DAC_states[2] = ANIM_ST_P_BODY_jump_1; // force body to jump
		m_DAC_startT[2] = DashResourceProvider.getTime(1);
		// The jump starts at twice the walk speed upward, -16 with 16-pixel tiles; it also runs
		// for the double jump, so the jump count goes up by one each time.
		velY = -(m_walkSpeed * 8) / 4;
		onGround = false;
		inWater = false;
		m_usingTorsoAnim = false;
		grabTimer = DashResourceProvider.getTime(1);
		m_iJumpCount++;
	}

	public void setupSniperState()
	{
		// Only possible on dry ground; otherwise the call changes nothing.
		if (onGround && (!inWater))
		{
			m_state = APS_SNIPER;
			m_usingTorsoAnim = false;
			m_DAC_states[2] = ANIM_ST_P_BODY_sniper;
			m_DAC_startT[2] = DashResourceProvider.getTime(1);
			velX = 0;
			velY = 0;
			// adjust bounding box to fit image
			pos.dx = DashResourceProvider.getImage(9).getWidth();
			int h = DashResourceProvider.getImage(9).getHeight();
			// The box shrinks to the sniper image while keeping its bottom in place, the same as
			// the dead pose; the restoring code elsewhere undoes it.
			if(pos.dy > h)
			{
				int diff = pos.dy - h;
				pos.dy = h;
				pos.y += diff;
			}

			// Facing left moves x left by half the new width; the restoring code adds the same
			// half width back before the width is reset.
			if (!facingRight)
				pos.x -= pos.dx / 2; // firing to the side, slide off to the left so left hand side doesnt move
		}
	}

	public void setupWalkingState(boolean facingRight)
	{
		this.facingRight = facingRight;
		m_DAC_states[0] = ANIM_ST_P_TORSO_shoot_f; // firing straight
		m_DAC_startT[0] = DashResourceProvider.getTime(1);
		// Legs restart only when walking begins, so repeated walk commands do not reset the
		// stride.
		if (m_state != APS_WALKING) // if transitioning into this state, force legs to start animation
		{
			m_DAC_states[1] = ANIM_ST_P_LEGS_walk_1;
			m_DAC_startT[1] = DashResourceProvider.getTime(1);
		}
		m_state = APS_WALKING;
		velX = m_walkSpeed * (this.facingRight ? 1 : -1);
		m_usingTorsoAnim = true;

		if (inWater && m_bPinkWater)
			velX = (velX * 3) / 4;
	}

	public void startBarrier()
	{
		// Lasts 12000 ms over six base frames; color holds the last frame-change time and x the
		// drawn position for updateBarrier and draw.
		m_barrier.startTime = DashResourceProvider.getTime(1);
		m_barrier.lifeSpan = 12000; // 12 seconds

		m_barrier.frame = 0;
		m_barrier.numFrames = 6;
		m_barrier.color = DashResourceProvider.getTime(1); // time of the last frame change
		m_barrier.x = 0;
	}

	public void startInvincible()
	{
		// A positive start time blocks hit and makes draw blink until Update clears it after 4000
		// ms.
		m_invincibleTimer = DashResourceProvider.getTime(1);
	}

	// 99999 means no sound
	void startWeaponSE(int stopSound, int startSound)
	{
		// The stop sound is handled before the start sound, so m_weaponSEPlaying ends true
		// whenever a start sound is given.
		if (stopSound != 99999)
		{
			m_weaponSEPlaying = false;
			DashResourceProvider.stopSound(stopSound);
		}
		if (startSound != 99999)
		{
			m_weaponSEPlaying = true;
			DashResourceProvider.playSound(startSound, -1, true);
		}
	}

	public void switchCharacter()
	{
		SaveGame savedGame = m_maingameState.m_handler.m_savedGame;
		// 1 - x swaps characters 0 and 1 back and forth.
		savedGame.selectedPlayer = 1 - savedGame.selectedPlayer;

		m_DAC_torso = new DashAnimationController();
		m_DAC_torso.Load(savedGame.selectedPlayer == 0 ? 10 : 72);
	
		// create legs animation controller
		m_DAC_legs = new DashAnimationController();
		m_DAC_legs.Load(savedGame.selectedPlayer == 0 ? 11 : 73);

		// create body animation controller
		m_DAC_body = new DashAnimationController();
		m_DAC_body.Load(savedGame.selectedPlayer == 0 ? 12 : 74);

		// reset animation state for torso/legs/body
		for (int i = 0; i < 3; i++)
			m_DAC_states[i] = 0;
		for (int i = 0; i < 3; i++)
			m_DAC_startT[i] = DashResourceProvider.getTime(1);

		// initial animation state
		m_state = APS_STANDING; // starting state

		// animation state for entire object (i.e. jumping/walking)
		m_usingTorsoAnim = true; // are we using torso/legs or body animation ctrl

		// Abilities are rebuilt before the hop below so the new character's jump rules apply to
		// it.
		SetupCharacterAbilities();
		
		setupIdleState();
		// Lifted one tile, then given invincibility, then sent into a jump through the standing
		// branch of handleAction.
		pos.y -= TILE_SIZE * 1;

		startInvincible();

		handleAction(APC_JUMP, true); // hop out after switching
	}
	
	public void updateBarrier()
	{
		// update barrier destruction.
		if (DashResourceProvider.getTime(1) - m_barrier.startTime > m_barrier.lifeSpan)
			m_barrier.startTime = -1;

		if (m_barrier.startTime != -1)
		{
			// The frame advances every 50 ms through 0, 1, 2, 7, 11, 9, 4 and back to 0, each
			// paired with an x to the right of, on or to the left of the player; frames above 5
			// are drawn mirrored. For example frame 2 moves to frame 7 at x = pos.x - pos.dx.
			if (DashResourceProvider.getTime(1) - m_barrier.color > 50)
			{
				byte[] frames = {0,1,2,7,11,9,4,3};
				// Built from the current position each time so the barrier follows the player as
				// it moves.
				int[] xPos = {pos.x+pos.dx, pos.x+pos.dx, pos.x,pos.x-pos.dx,pos.x-pos.dx,pos.x-pos.dx,pos.x,pos.x+pos.dx};

				// step to the next frame, wrapping after the seventh
				for(int i=0; i<(frames.length-1); i++)
				{
					if (m_barrier.frame == frames[i])
					{
						if((i+1) < (frames.length-1))
						{
							m_barrier.frame = frames[i+1];
							m_barrier.x = xPos[i+1];
						}
						else
						{
							m_barrier.frame = frames[0];
							m_barrier.x = xPos[0];

						}
						break;
					}
				}
				m_barrier.color = DashResourceProvider.getTime(1);

			}
		}
	}

	public void updateClimbing()
	{
		if(m_state == APS_CLIMBING && velY != 0)
		{
			// add velocity and try to move, until there is a collision
			pos.y += velY;
			AEERect wallTile = new AEERect(pos);
			wallTile.x += facingRight ? TILE_SIZE : -TILE_SIZE;
			wallTile.y += -TILE_SIZE;
			wallTile.dx = wallTile.dy = TILE_SIZE;
			if(velY < 0 && !m_maingameState.m_world.QueryStaticCollision(wallTile, SideScrollingTile.ETC_FLAG_CLIMBABLE_WALL))
				setupJumpingState(); // big jump off wall
			
			// Moving down, the tile just under the player's feet on the facing side is checked,
			// and if it is not climbable the player stands idle.
			wallTile = new AEERect(pos);
			wallTile.x += facingRight ? TILE_SIZE : -TILE_SIZE;
			wallTile.y += wallTile.dy;
			wallTile.dy = TILE_SIZE;
			if(velY > 0 && !m_maingameState.m_world.QueryStaticCollision(wallTile, SideScrollingTile.ETC_FLAG_CLIMBABLE_WALL))
				setupIdleState();

		}
	}
	
	public void updateGrapple()
	{
		if (m_state == APS_GRAPPLESHOT || m_state == APS_GRAPPLESCRIPT)
		{
			if (m_DAC_states[2] == ANIM_ST_P_BODY_grapple_fire) // grapple is extending
			{
				if (m_grappleU == true) // grapple is still rising
				{
					// Pixels the tip rises this frame: 10 links of 4 pixels gives 40.
					int linkHeight = LINKS_PER_FRAME * DashResourceProvider.getImage(15).getHeight();

					if (m_state != APS_GRAPPLESCRIPT) // can bump into non-scripted grapples
					{
						// Non-scripted grapples test the chain strip extended upward by this
						// frame's rise; a rail in the way shortens the rise so the tip stops at
						// the rail's top. With the tip at 200 and a rise of 40 the test starts at
						// 160, and a rail at 180 leaves a rise of 20.
						AEERect testGrapple = new AEERect(getGrappleXY().x,getGrappleXY().y - linkHeight, getGrappleXY().dx, getGrappleXY().dy + linkHeight);
						for (int i = 0; i < m_maingameState.m_world.m_grappleRails.length; i++)
							if (m_maingameState.m_world.m_grappleRails[i] != null)
								if (m_maingameState.m_world.testRectOverlap(m_maingameState.m_world.m_grappleRails[i].area, testGrapple))
								{
									// only rise as far as the rail
									int leftover = m_maingameState.m_world.m_grappleRails[i].area.y - testGrapple.y;
									linkHeight -= leftover;
									break;
								}
					}

					// Clamps the rise so the chain never exceeds m_grappleMaxHeight.
					if (getGrappleXY().dy + linkHeight > m_grappleMaxHeight)
						linkHeight -= (getGrappleXY().dy + linkHeight) - m_grappleMaxHeight; // clamp to the maximum length
					m_grappleY -= linkHeight;
				}
				else
				{
					m_grappleY += (LINKS_PER_FRAME * DashResourceProvider.getImage(15).getHeight());
				}

				if (m_grappleStopY != 0)
				{
					// With a fixed stop height the tip is clamped to it, and reaching it starts
					// the pull-up at once.
					if (m_grappleY < m_grappleStopY) // stop it exactly at the stop height
						m_grappleY = m_grappleStopY;
					if (m_grappleY == m_grappleStopY)
					{
						setupGrapplePullupState();
						return;
					}

				}

				// At full range the tip turns back, unless this is a shoot-only grapple; once
				// retraction brings the tip below the player's top the player falls.
				if (pos.y - m_grappleY >= DashResourceProvider.getImage(15).getHeight() * GRAPPLE_RANGE_LINKS)
				{
					if (m_grappleUpOnly == false)
						m_grappleU = false; // turn around, stop growing
				}
				else if (pos.y - m_grappleY < 0)
				{
					setupFallingState();
				}
			}
			else if (m_DAC_states[2] == ANIM_ST_P_BODY_grapple_hit || m_DAC_states[2] == ANIM_ST_P_BODY_grapple_pull) // pull up towards the grapple point
			{
				// Pull-up moves at most 25 pixels per frame, scaled up for tiles above 16, e.g. 37
				// for 24-pixel tiles.
				int maxSpeed = 25;
				if (TILE_SIZE > 16)
					maxSpeed = (maxSpeed * TILE_SIZE) / 16;

				int standardOffBy;
				// Final gap between tip and player's top: 18 for 16-pixel tiles, 12 for 8-pixel
				// tiles, 36 for 24-pixel tiles.
				if (TILE_SIZE == 16)
					standardOffBy = TILE_SIZE + (TILE_SIZE / 8);
				else
					standardOffBy = TILE_SIZE + (TILE_SIZE / 2);

				// Moves a full step while that leaves the gap open, otherwise snaps to the gap and
				// starts hanging.
				if (pos.y - maxSpeed - standardOffBy > m_grappleY)
					pos.y -= maxSpeed;
				else
				{
					pos.y = m_grappleY - standardOffBy;
					setupHangingIdleState();
				}

			}

		}
	}
	
	public void updateHanging()
	{
		if(m_state == APS_HANGING && velX != 0)
		{
			// A camera lock blocks rail movement past its x: a right lock stops leftward moves
			// beyond it, and a left lock stops rightward moves that would put the right edge past
			// it; a blocked move skips the rail check too.
			if( (m_maingameState.m_world.getCamLock() != SideScrollingWorld.CAM_RIGHT || (pos.x + velX) >= m_maingameState.m_world.getCamLockPosX() || velX >= 0) &&
				(!m_maingameState.m_world.isLeftLocked() || ((pos.x + pos.dx + velX) <= m_maingameState.m_world.getCamLockPosX() || velX <= 0))
			)
			{
				// add velocity and try to move, with the rail guiding the player
				pos.x += velX;

				// test to see if there is still a rail underneath you.
				AEERect ledge = new AEERect(pos);
				// A one-tile box half a tile ahead in the facing direction must still touch a
				// rail, or the player drops off.
				ledge.x += facingRight ? TILE_SIZE / 2 : -TILE_SIZE / 2; // checks for the rail, 1/2 tile ahead
				ledge.dx = ledge.dy = TILE_SIZE;
				boolean foundGrapple = false;
				for (int i = 0; i < m_maingameState.m_world.m_grappleRails.length; i++)
				{
					if (m_maingameState.m_world.m_grappleRails[i] != null)
					{
						if (m_maingameState.m_world.testRectOverlap(ledge, m_maingameState.m_world.m_grappleRails[i].area))
						{
							foundGrapple = true;
							break;
						}
					}
				}

				// if a rail wasnt found, keep him falling.
				if (foundGrapple == false)
				{
					velY = 0;
					setupFallingState();
				}
			}
		}
	}
	
	public void updateWeapon()
	{
		SaveGame savedGame = m_maingameState.m_handler.m_savedGame;

		// rate of fire depends on the device; small screens count as slow devices
		int fastWeaponROF = 100;
		int slowWeaponROF = 500;
		
		boolean slowDevice = (DashResourceProvider.getScreenWidth() <= 128);
		
        switch(savedGame.Guy().weapSlotA)	// manage resources for weapon a
        {
        case 0:
			savedGame.ps.rateOfFire = 250;
			DashResourceProvider.preloadImage(198);
			break;
        case 1:
			savedGame.ps.rateOfFire = slowDevice ? (fastWeaponROF * 2) : fastWeaponROF;
			DashResourceProvider.preloadImage(199);
			break;
        case 2:
			savedGame.ps.rateOfFire = slowDevice ? 250 : fastWeaponROF;
			DashResourceProvider.preloadImage(223);
			DashResourceProvider.preloadImage(224);
			DashResourceProvider.preloadImage(225);
			DashResourceProvider.preloadImage(226);
			break;
        case 3:
			savedGame.ps.rateOfFire = 600;
			DashResourceProvider.preloadImage(214);
			DashResourceProvider.preloadImage(215);
			DashResourceProvider.preloadImage(216);
			DashResourceProvider.preloadImage(217);
			DashResourceProvider.preloadImage(218);
			break;
        case 4:
			savedGame.ps.rateOfFire = 500;
			DashResourceProvider.preloadImage(205);
			DashResourceProvider.preloadImage(206);
			DashResourceProvider.preloadImage(207);
			DashResourceProvider.preloadImage(208);
			DashResourceProvider.preloadImage(209);
			break;
        case 5:
			savedGame.ps.rateOfFire = 1000;
			DashResourceProvider.preloadImage(228);
			break;
        case 6:
			savedGame.ps.rateOfFire = 700;
			DashResourceProvider.preloadImage(200);
			DashResourceProvider.preloadImage(201);
			DashResourceProvider.preloadImage(202);
			DashResourceProvider.preloadImage(203);
			DashResourceProvider.preloadImage(204);
			DashResourceProvider.preloadImage(231);
			DashResourceProvider.preloadImage(232);
			break;
        
        case 7:
			savedGame.ps.rateOfFire = slowDevice ? 500 : 300;
			DashResourceProvider.preloadImage(227);
			break;
        
        case 8:
			savedGame.ps.rateOfFire = slowDevice ? slowWeaponROF : 300;
			DashResourceProvider.preloadImage(227);
			break;
        
        case 9:
			savedGame.ps.rateOfFire = 250;
			DashResourceProvider.preloadImage(210);
			DashResourceProvider.preloadImage(211);
			DashResourceProvider.preloadImage(212);
			DashResourceProvider.preloadImage(213);
			break;
        case 10:
			savedGame.ps.rateOfFire = 250;
			DashResourceProvider.preloadImage(219);
			DashResourceProvider.preloadImage(220);
			DashResourceProvider.preloadImage(221);
			DashResourceProvider.preloadImage(222);
			break;
        case 11:
			savedGame.ps.rateOfFire = 500;
			DashResourceProvider.preloadImage(290);
			DashResourceProvider.preloadImage(291);
			DashResourceProvider.preloadImage(292);
			DashResourceProvider.preloadImage(293);
			DashResourceProvider.preloadImage(294);
			break;
        case 12:
			savedGame.ps.rateOfFire = 750;
			DashResourceProvider.preloadImage(290);
			DashResourceProvider.preloadImage(291);
			DashResourceProvider.preloadImage(292);
			DashResourceProvider.preloadImage(293);
			DashResourceProvider.preloadImage(294);
			break;
			
        case 13:
			savedGame.ps.rateOfFire = 1000;
			DashResourceProvider.preloadImage(295);
			DashResourceProvider.preloadImage(296);
			DashResourceProvider.preloadImage(297);
			DashResourceProvider.preloadImage(298);
			DashResourceProvider.preloadImage(299);
			break;
			
        case 14:
			savedGame.ps.rateOfFire = 800;
			DashResourceProvider.preloadImage(295);
			DashResourceProvider.preloadImage(296);
			DashResourceProvider.preloadImage(297);
			DashResourceProvider.preloadImage(298);
			DashResourceProvider.preloadImage(299);
			break;
			
		default:
			break;
		}
	}
}
