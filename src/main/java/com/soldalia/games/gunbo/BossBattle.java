/*
 * Runs one boss fight as a state machine that goes from waiting through entrance, fight and dying
 * to dead. The constructor measures the arena from the trigger area, finds the floor and builds
 * the boss in one of two ways: as one animated DAC object, whose physical area piece 0 always
 * mirrors, or as parallel arrays of image pieces. startBattle begins the entrance. Update then
 * runs this boss id's routine each frame; the routine calls beginFight when the entrance is over
 * and picks attacks through nextAttack, act and endAttack. handleHit spends piece or shared hit
 * points and calls startDying at zero, updateDying ends in die, and isFinished then waits for the
 * world's shake to stop.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

/**
 * One boss fight, created by gs_SideScrolling from a boss trigger and driven by it each frame.
 * The boss stands against the far wall of its arena: the trigger area widened to at least one
 * view, on the side the level scrolls towards. Bosses 4, 6, 7 and 11 are animated through a DAC
 * file; 0, 5, 12 and 13 are built from images. Any other id is a boss that finishes at once.
 */
public class BossBattle implements TANK_Header, BLACKVIPER_Header, WALLBOSS_Header, WATERFALLBOSS_Header
{
	/** Set by DashEngine: false when the reduced boss art is shipped, which skips decorations. */
	public static boolean s_bUseAllBossGFX = true;

	/** When true gs draws only DrawForeground, and the world draws the boss. */
	public boolean drawBehindWorld = false;
	/** Re-pointed by gs after a respawn, so it is read afresh every time. */
	public AvatarPlayer m_pPlayer;

	// fight states
	protected static final int BS_WAIT = 0;		// created, drawn, not started
	protected static final int BS_ENTER = 1;	// entrance, cannot be hurt
	protected static final int BS_FIGHT = 2;
	protected static final int BS_DYING = 3;	// explosions (boss 11 runs off)
	protected static final int BS_DEAD = 4;

	// images; the DAC files draw the animated bodies: 262 tank, 265/266 viper, 273 wall boss, 275/276 falls boss
	protected static final int IMG_SHELL = 263;
	protected static final int IMG_GRENADE = 264;
	protected static final int IMG_ORB = 267;		// pattern 14: 267 going up, 268 coming down
	protected static final int IMG_ROCK = 274;
	protected static final int IMG_BOULDER = 277;	// pattern 14: 277 up, 278 down
	protected static final int IMG_FIREBALL = 279;
	protected static final int IMG_GATE = 280;
	protected static final int IMG_CANNON = 281;
	protected static final int IMG_CORE = 282;
	protected static final int IMG_MORTAR = 283;
	protected static final int IMG_HIVE = 284;
	protected static final int IMG_SPORE = 285;
	protected static final int IMG_EGG = 286;
	protected static final int IMG_CHAMBER = 287;
	protected static final int IMG_LENS = 288;
	protected static final int IMG_HEART = 289;
	protected static final int IMG_FINAL = 300;
	protected static final int IMG_BOLT = 301;		// pattern 14: 301 up, 302 down
	protected static final int IMG_POD = 303;
	protected static final int IMG_SPREAD = 304;
	protected static final int IMG_EXHAUST = 310;
	protected static final int IMG_SPRAY = 315;
	protected static final int IMG_HOLE = 316;

	protected static final int SND_BLAST = 174;
	protected static final int SND_ROAR = 175;

	protected int m_whichBoss;
	protected SideScrollingWorld m_world;
	protected gs_SideScrolling m_gs;
	/**
	 * Tile size of the world in pixels; every distance and speed in the fight is a multiple or
	 * fraction of it.
	 */
	protected int T;

	protected int m_state;
	/**
	 * Time the current state began. The gate and the mirror also reuse it to time how long their
	 * core has been open.
	 */
	protected long m_stateTime;
	protected int m_hp;
	protected int m_maxHp;
	/**
	 * Time of the last hit that got through; Draw flickers the hittable parts for 150 ms after it.
	 */
	protected long m_hitTime;
	protected boolean m_blink;
	/**
	 * Cleared by stopDrawing; while it is false, both Draw and DrawForeground return at once.
	 */
	protected boolean m_bDraw = true;

	protected boolean m_right;		// the boss is at the right of the arena, facing left
	protected int m_wallX;			// x of the arena's far wall
	protected int m_nearX;			// x of the arena's near edge
	protected int m_floorY;
	protected int m_homeX;
	protected int m_homeY;

	protected int m_cycle;			// next attack of the cycle
	protected int m_attack;			// attack in progress, -1 for none
	protected long m_attackTime;	// when the next attack may start
	protected int m_step;			// shots left in the running attack
	/**
	 * Time of the last shot or explosion step; the step routines compare it with the clock to
	 * space their actions.
	 */
	protected long m_stepTime;
	protected int m_moveX;			// movement of the running attack or phase

	// pieces drawn and hit; a piece with hp -1 takes the boss's own hit points, hp 0 is destroyed
	protected AEERect[] m_pc;
	protected int[] m_pcImg;
	protected int[] m_pcFrame;
	protected int[] m_pcHp;
	protected boolean[] m_pcHit;

	// animated bosses
	protected DashAnimationController m_dac;
	protected DAC_WorldObj m_obj;
	/**
	 * Animation state seen at the end of the previous Update, so entered() and the idle checks can
	 * spot a state change that happens on this one.
	 */
	protected int m_lastAnim;

	public BossBattle(int whichBoss, AvatarPlayer player, SideScrollingWorld world, gs_SideScrolling gs, AEERect triggerArea)
	{
		m_whichBoss = whichBoss;
		m_pPlayer = player;
		m_world = world;
		m_gs = gs;
		T = world.GetTileSize();
		m_attack = -1;
		m_lastAnim = -1;
		m_state = BS_WAIT;

		// The arena runs from the trigger to one view further, towards the side the level scrolls.
		int span = Math.max(triggerArea.dx, world.getViewableArea().dx);
		m_right = !world.isLeftLocked();
		if (m_right)
		{
			m_wallX = Math.min(world.getWidth() * T, triggerArea.x + span);
			m_nearX = m_wallX - span;
		}
		else
		{
			m_wallX = Math.max(0, triggerArea.x + triggerArea.dx - span);
			m_nearX = m_wallX + span;
		}
		// The floor is searched in the column one tile in from the wall, from the trigger's top
		// row downwards, with the trigger's bottom as the fallback.
		m_floorY = findFloor(fx(T, T), triggerArea.y, triggerArea.y + triggerArea.dy);

		switch (whichBoss)
		{
		case 0:
			initGate();
			drawBehindWorld = true;
			break;
		case 4:
			initDac(62, 120);
			// Home puts the tank's wall-side edge one tile in from the wall.
			m_homeX = fx(T, m_obj.pos.dx);
			// fx(-dx, dx) gives m_wallX on the right and m_wallX - dx on the left, so the tank
			// starts just beyond the wall, wholly outside the arena, and rolls in during the
			// entrance.
			m_obj.pos.x = fx(-m_obj.pos.dx, m_obj.pos.dx);
			m_obj.pos.y = m_floorY - m_obj.pos.dy;
			m_obj.m_state = ANIM_ST_TANK_idle;
			break;
		case 5:
			initHive();
			break;
		case 6:
			initDac(64, 130);
			m_homeX = fx(T, m_obj.pos.dx);
			m_homeY = m_floorY - m_obj.pos.dy;
			m_obj.pos.x = m_homeX;
			m_obj.pos.y = m_homeY - T * 6;	// up in the canopy until it drops
			break;
		case 7:
			initDac(66, 140);
			// Flush against the wall.
			m_homeX = fx(0, m_obj.pos.dx);
			m_homeY = m_floorY - m_obj.pos.dy;
			m_obj.pos.x = m_homeX;
			m_obj.pos.y = m_floorY - T;	// under the pool until it rises
			break;
		case 11:
			initDac(65, 100);
			m_homeX = fx(0, m_obj.pos.dx);
			m_obj.pos.x = fx(-m_obj.pos.dx, m_obj.pos.dx);	// inside the wall until it comes out
			m_obj.pos.y = m_floorY - m_obj.pos.dy - T / 2;
			break;
		case 12:
			initFinal();
			break;
		case 13:
			initMirror();
			drawBehindWorld = true;
			break;
		default:
			// Any other id gets no pieces and is dead at once, so Update does nothing and
			// isFinished holds as soon as the world is not shaking.
			m_pc = new AEERect[0];
			m_state = BS_DEAD;
			break;
		}
		if (m_obj != null)
			m_pc[0] = m_obj.getPhysicalArea();
	}

	/** x of something w wide whose wall-side edge is off pixels in from the far wall. */
	protected int fx(int off, int w)
	{
		// Worked example: wall 1320 on the right, off 16 and w 40 give 1264, so the right edge at
		// 1304 sits 16 from the wall. On the left, x is simply 16 past the wall.
		return m_right ? m_wallX - off - w : m_wallX + off;
	}

	/** First floor tile under (x, top), or bottom when there is none. */
	protected int findFloor(int x, int top, int bottom)
	{
		// Starts at the tile row that contains top and tests one tile at a time, down to the
		// bottom of the world; only x's column is searched.
		AEERect r = new AEERect(x, (top / T) * T, T, T);
		while (r.y < m_world.getHeight() * T)
		{
			if (m_world.QueryStaticCollision(r, (byte)SideScrollingWorld.FLOOR))
				return r.y;
			r.y += T;
		}
		return bottom;
	}

	protected void initDac(int resId, int hp)
	{
		m_dac = new DashAnimationController();
		m_dac.Load(resId);
		m_obj = new DAC_WorldObj(m_dac);
		m_obj.facingRight = !m_right;
		m_obj.m_stateStart = now();
		// The object takes its width and height from the controller's physical area 0; the
		// constructor sets its x and y afterwards.
		AEERect a = m_dac.getPhysicalArea(0);
		m_obj.pos.dx = a.dx;
		m_obj.pos.dy = a.dy;
		m_maxHp = m_hp = hp;
		m_pc = new AEERect[1];
		// One piece that spends the shared hit points and can be hit. m_pcImg and m_pcFrame stay
		// null for animated bosses, so any code that reads them must not run for these bosses.
		m_pcHp = new int[] { -1 };
		m_pcHit = new boolean[] { true };
	}

	protected void makePieces(int n)
	{
		// The five arrays are parallel, with one index per piece. Each index must be filled by
		// setPiece before Update, the hit tests or Draw read it.
		m_pc = new AEERect[n];
		m_pcImg = new int[n];
		m_pcFrame = new int[n];
		m_pcHp = new int[n];
		m_pcHit = new boolean[n];
	}

	/** Sets piece i to image img, off pixels from the wall with its top at y. */
	protected void setPiece(int i, int img, int off, int y, int hp, boolean hit)
	{
		DashImage im = DashResourceProvider.getImage(img);
		// The size comes from the image and x comes from fx, so the same offsets mirror correctly
		// on either side of the arena.
		m_pc[i] = new AEERect(fx(off, im.getWidth()), y, im.getWidth(), im.getHeight());
		m_pcImg[i] = img;
		m_pcHp[i] = hp;
		m_pcHit[i] = hit;
	}

	protected void initGate()
	{
		m_maxHp = m_hp = 80;
		makePieces(4);
		DashImage gate = DashResourceProvider.getImage(IMG_GATE);
		// The gate's width is its depth out of the wall. The core therefore sits one tile inside
		// the gate's front face and the cannons two tiles inside it, from where updateGate slides
		// them out.
		int front = gate.getWidth();
		// part 0 the core, 1 and 2 the cannons, 3 the wall itself
		setPiece(0, IMG_CORE, front - T, m_floorY - T * 3, -1, true);
		setPiece(1, IMG_CANNON, front - T * 2, m_floorY - T * 8, 20, true);
		setPiece(2, IMG_CANNON, front - T * 2, m_floorY - T * 5, 20, true);
		// The gate itself is a body: it cannot be hit, but with hp -1 it still hurts the player on
		// contact, and Draw puts it in the first pass.
		setPiece(3, IMG_GATE, 0, m_floorY - gate.getHeight(), -1, false);
	}

	protected void initHive()
	{
		m_maxHp = m_hp = 110;
		makePieces(1);
		// The 0 for y is a placeholder, because the home height is only known once setPiece has
		// given the piece its height.
		setPiece(0, IMG_HIVE, T, 0, -1, true);
		// Home keeps the hive's bottom one tile above the floor.
		m_homeY = m_floorY - m_pc[0].dy - T;
		m_pc[0].y = m_homeY - T * 8;	// above the view until it comes down
	}

	protected void initFinal()
	{
		m_maxHp = m_hp = 180;
		makePieces(4);
		DashImage body = DashResourceProvider.getImage(IMG_FINAL);
		// Home keeps the body's bottom four tiles above the floor.
		m_homeY = m_floorY - body.getHeight() - T * 4;
		// part 0 the heart, 1 and 2 the pods, 3 the body; the body hangs above its home until the entrance
		setPiece(3, IMG_FINAL, T * 2, m_homeY - T * 8, -1, false);
		// The heart and pods get placeholder positions here and are moved into place by
		// placeFinal, which reads the body, so the body at index 3 must be set first.
		setPiece(0, IMG_HEART, 0, 0, -1, true);
		setPiece(1, IMG_POD, 0, 0, 30, true);
		setPiece(2, IMG_POD, 0, 0, 30, true);
		placeFinal();
	}

	/** Hangs the heart under the body and a pod at each side of it. */
	protected void placeFinal()
	{
		AEERect b = m_pc[3];
		// Worked example: a body at x 100 that is 200 wide and a heart 40 wide put the heart at x
		// 180, centred. The heart's top is a quarter of its height above the body's bottom, so it
		// hangs mostly below. Each pod is centred on one of the body's side edges, with its bottom
		// level with the body's.
		m_pc[0].x = b.x + (b.dx - m_pc[0].dx) / 2;
		m_pc[0].y = b.y + b.dy - m_pc[0].dy / 4;
		m_pc[1].x = b.x - m_pc[1].dx / 2;
		m_pc[2].x = b.x + b.dx - m_pc[2].dx / 2;
		m_pc[1].y = m_pc[2].y = b.y + b.dy - m_pc[1].dy;
	}

	protected void initMirror()
	{
		m_maxHp = m_hp = 120;
		makePieces(2);
		DashImage ch = DashResourceProvider.getImage(IMG_CHAMBER);
		// The chamber goes last because updateDying explodes the last piece, which it treats as
		// the body.
		setPiece(1, IMG_CHAMBER, 0, m_floorY - ch.getHeight(), -1, false);
		// The lens sits one tile inside the chamber's front face, four tiles above the floor.
		setPiece(0, IMG_LENS, ch.getWidth() - T, m_floorY - T * 4, -1, true);
	}

	protected static long now()
	{
		// Fight time comes from timer 1, so pausing or resetting that timer freezes or restarts
		// every schedule in the fight.
		return DashResourceProvider.getTime(1);
	}

	public int getWhichBoss()
	{
		return m_whichBoss;
	}

	public boolean isStarted()
	{
		return m_state != BS_WAIT;
	}

	public boolean isDead()
	{
		return m_state == BS_DEAD;
	}

	/** True once the boss is dead and the world has stopped shaking; gs then drops it. */
	public boolean isFinished()
	{
		return m_state == BS_DEAD && !m_world.isShaking();
	}

	public void stopDrawing()
	{
		m_bDraw = false;
	}

	public void startBattle()
	{
		// A second call, or a call after the fight has begun or ended, is ignored.
		if (m_state != BS_WAIT)
			return;
		m_state = BS_ENTER;
		m_stateTime = now();
		DashResourceProvider.playSound(SND_ROAR, 1, true);
		if (m_obj != null)
		{
			m_obj.m_stateStart = now();
			// The tank enters through an animation event and the wall boss by setting its state
			// directly; the other animated bosses only restart their animation clock.
			if (m_whichBoss == 4)
				m_obj.HandleEvent(ANIM_EVT_TANK_ENTER, now());
			else if (m_whichBoss == 11)
				m_obj.m_state = ANIM_ST_WALLBOSS_STATE_ENTER;
		}
	}

	public int getBossPosNum()
	{
		int n = 0;
		// Counts pieces that can be hit and are not destroyed; a piece on shared hp (-1) counts.
		// getBossPos and handleHit skip pieces by the same test, so index j or part means the same
		// piece in all three.
		for (int i = 0; i < m_pc.length; i++)
			if (m_pcHit[i] && m_pcHp[i] != 0)
				n++;
		return n;
	}

	/** The j-th part that can still be hit, in world coordinates. */
	public AEERect getBossPos(int j)
	{
		for (int i = 0; i < m_pc.length; i++)
		{
			if (!m_pcHit[i] || m_pcHp[i] == 0)
				continue;
			if (j-- == 0)
				return m_pc[i];
		}
		// Past the last hittable piece, piece 0 is returned.
		return m_pc[0];
	}

	public void handleHit(int damage, boolean b, int part)
	{
		if (m_state != BS_FIGHT)
			return;
		// Hits count only during the fight, not during the entrance or while dying. part picks the
		// piece by the same skipping as getBossPos. A part number that is too large ends the loop
		// with i equal to the length, and the hit is dropped.
		int i;
		for (i = 0; i < m_pc.length; i++)
		{
			if (!m_pcHit[i] || m_pcHp[i] == 0)
				continue;
			if (part-- == 0)
				break;
		}
		if (i == m_pc.length || isArmoured(i))
			return;
		m_hitTime = now();
		// A piece with its own hit points takes the damage alone and leaves m_hp alone. Example: a
		// cannon at 20 hit for 25 goes to -5 and is clamped to 0; it then switches to its image's
		// last frame, explodes and adds 500 points.
		if (m_pcHp[i] > 0)
		{
			m_pcHp[i] -= damage;
			if (m_pcHp[i] <= 0)
			{
				m_pcHp[i] = 0;
				m_pcFrame[i] = DashResourceProvider.getImage(m_pcImg[i]).getNumFrames() - 1;
				m_gs.getParticleSystem().createEnemyExplosion(m_pc[i].x + m_pc[i].dx / 2, m_pc[i].y + m_pc[i].dy / 2);
				DashResourceProvider.playSound(SND_BLAST, 1, true);
				m_gs.m_handler.m_savedGame.ps.points += 500;
			}
			return;
		}
		// The viper's head takes double damage while it is open for a brain attack.
		if (m_whichBoss == 6 && (m_obj.getCurrentState() == ANIM_ST_BLACKVIPER_brainPurpleAtk1 || m_obj.getCurrentState() == ANIM_ST_BLACKVIPER_brainSpreadAtk1))
			damage *= 2;
		// Pieces with hp -1 pass the damage on to the shared hit points.
		m_hp -= damage;
		if (m_hp <= 0)
		{
			m_hp = 0;
			startDying();
		}
	}

	/** Shots on a closed core are absorbed without harm. */
	protected boolean isArmoured(int i)
	{
		// For bosses 0 and 13, frame 0 of piece 0 is the closed core; their update routines set
		// frame 1 while it is open.
		return (m_whichBoss == 0 || m_whichBoss == 13) && i == 0 && m_pcFrame[0] == 0;
	}

	public void checkBossCollision(AvatarPlayer p)
	{
		if (m_state != BS_ENTER && m_state != BS_FIGHT)
			return;
		AEERect r = p.getPos();
		// Every piece with hp not 0 hurts on contact, including bodies that cannot be hit; at most
		// one hit is dealt per call.
		for (int i = 0; i < m_pc.length; i++)
		{
			if (m_pcHp[i] != 0 && m_world.testRectOverlap(r, m_pc[i]))
			{
				p.hit(1);
				return;
			}
		}
		// The tank's ram, the viper's claw and the falls boss's tail reach out of the body.
		if (m_obj != null)
		{
			AEERect a = m_obj.getAttackArea();
			int st = m_obj.getCurrentState();
			// The attack area counts only in the listed states, and only when it has width.
			if (a.dx > 0 && ((m_whichBoss == 4 && st == ANIM_ST_TANK_charge2) || (m_whichBoss == 6 && st == ANIM_ST_BLACKVIPER_armAtk1) || (m_whichBoss == 7 && st == ANIM_ST_WATERFALLBOSS_tailAtk1)) && m_world.testRectOverlap(r, a))
				p.hit(1);
		}
	}

	protected void startDying()
	{
		m_state = BS_DYING;
		m_stateTime = now();
		// Zeroed so that updateDying fires its first explosion on the next update.
		m_stepTime = 0;
		m_attack = -1;
		// the boss's minions and shots go with it
		m_gs.killAllEnemies(m_world.getVisibleWorldCoords());
		for (int i = 0; i < m_world.m_projectiles.size(); i++)
		{
			Projectile p = (Projectile)m_world.m_projectiles.elementAt(i);
			if (!p.fromPlayer())
				p.kill();
		}
		DashResourceProvider.playSound(SND_BLAST, 1, true);
		// gs applies the outcome once the boss is dead and the shaking is over
		m_world.startShake(2200);
		switch (m_whichBoss)
		{
		case 4:
			m_obj.HandleEvent(ANIM_EVT_TANK_BOSS_DIED, now());
			break;
		case 6:
			m_obj.HandleEvent(ANIM_EVT_BLACKVIPER_BOSS_DIED, now());
			break;
		case 7:
			m_obj.HandleEvent(ANIM_EVT_WATERFALLBOSS_BOSS_DIED, now());
			break;
		case 11:
			m_obj.HandleEvent(ANIM_EVT_WALLBOSS_DO_DIE, now());
			break;
		}
	}

	public void Update()
	{
		// The object's area is copied into piece 0 before the boss routine, so the routine works
		// on this frame's position. It is copied again afterwards, so hit tests and drawing see
		// where the routine moved the object.
		long t = now();
		if (m_obj != null)
		{
			m_obj.Update();
			m_pc[0] = m_obj.getPhysicalArea();
		}
		switch (m_state)
		{
		case BS_ENTER:
		case BS_FIGHT:
			switch (m_whichBoss)
			{
			case 0:
				updateGate(t);
				break;
			case 4:
				updateTank(t);
				break;
			case 5:
				updateHive(t);
				break;
			case 6:
				updateViper(t);
				break;
			case 7:
				updateFalls(t);
				break;
			case 11:
				updateWall(t);
				break;
			case 12:
				updateFinal(t);
				break;
			case 13:
				updateMirror(t);
				break;
			}
			break;
		case BS_DYING:
			updateDying(t);
			break;
		}
		if (m_obj != null)
		{
			// Recorded last, so that entered() and the idle checks see a state change for exactly
			// one update.
			m_lastAnim = m_obj.getCurrentState();
			m_pc[0] = m_obj.getPhysicalArea();
		}
	}

	/** Ends the entrance and schedules the first attack. */
	protected void beginFight(long t)
	{
		m_state = BS_FIGHT;
		m_stateTime = t;
		// The first attack waits 800 ms.
		m_attackTime = t + 800;
	}

	/** True on the first update of a new animation state. */
	protected boolean entered(int st)
	{
		return m_obj.getCurrentState() == st && m_lastAnim != st;
	}

	/** Next entry of the attack cycle once the wait is over, else -1. */
	protected int nextAttack(long t, int count)
	{
		// Example with a count of 4: cycle 3 returns 3 and wraps the cycle to 0. Nothing is
		// returned while an attack runs or before m_attackTime, so each switch on the result fires
		// once per attack.
		if (m_attack != -1 || t < m_attackTime)
			return -1;
		m_attack = m_cycle;
		m_cycle = (m_cycle + 1) % count;
		return m_attack;
	}

	/** Asks the animation for an attack; if its state refuses, the attack is dropped. */
	protected void act(int evt, long t)
	{
		// A refused event means the animation never reaches the state that would end the attack.
		// m_attack is therefore cleared here, and the next cycle entry is tried on a later update;
		// the cycle has already moved past the refused one.
		if (!m_obj.HandleEvent(evt, t))
			m_attack = -1;
	}

	protected void endAttack(long t, int wait)
	{
		m_attack = -1;
		m_attackTime = t + wait;
	}

	protected int playerX()
	{
		// The player's centre, read through m_pPlayer every time because gs may re-point it.
		return m_pPlayer.pos.x + m_pPlayer.pos.dx / 2;
	}

	/** Adds an enemy shot centred on (x, y). */
	protected void shoot(int x, int y, int vx, int vy, boolean gravity, boolean world, int img, int pattern, int life, boolean breakable)
	{
		DashImage im = DashResourceProvider.getImage(img);
		// The position is shifted by half the image size, so (x, y) is the centre of the shot.
		m_gs.addProjectile(new Projectile(x - im.getWidth() / 2, y - im.getHeight() / 2, 100, true, vx, vy, !gravity, false, vx > 0, life, false, 0, img, (byte)pattern, world, 1, m_gs, 0, breakable, false, 1));
	}

	/** Lobbed shot that comes down near the player, landing on the world. */
	protected void lob(int x, int y, int img, int pattern, int spread)
	{
		// Worked example with T 16: a player 300 px to the left gives vx -25, plus a random amount
		// within ±spread, and vy -12.
		int vx = (playerX() - x) / 12 + DashResourceProvider.getRand(-spread, spread);
		shoot(x, y, vx, -T * 3 / 4, true, true, img, pattern, 3000, false);
	}

	/** Pattern 16: rises towards the player, then drops straight down. */
	protected void mortar(int x, int y)
	{
		// Worked example with T 16 and a world 640 px high: from y 400 the rise is 400 - 160 = 240
		// and frames is 30. A player 300 px to the left then gives vx -10, so the sideways gap
		// closes while the shot climbs at T/2 per frame.
		int rise = Math.max(T, y - m_world.getHeight() * T / 4);
		int frames = Math.max(1, rise / (T / 2));
		shoot(x, y, (playerX() - x) / frames, -T / 2, false, false, IMG_MORTAR, 16, 4800, false);
	}

	/** Minions of the boss in the world now. */
	protected int minions()
	{
		int n = 0;
		for (int i = 0; i < m_world.m_enemies.length; i++)
			if (m_world.m_enemies[i] != null && m_world.m_enemies[i].getType() >= 23)
				n++;
		return n;
	}

	protected void addMinion(int img, int x, int y, int type)
	{
		if (minions() < 4)
			m_gs.addEnemy(img, x, y, null, (byte)type, (byte)(type == 28 ? 0 : -1), false, false, true);
	}

	// ---------------------------------------------------------------- boss 0: gate

	protected void updateGate(long t)
	{
		if (m_state == BS_ENTER)
		{
			// the cannons slide out of the wall
			int out = (int)Math.min(T * 2, (t - m_stateTime) * T * 2 / 1000);
			for (int i = 1; i <= 2; i++)
				m_pc[i].x = fx(m_pc[3].dx - T * 2 + out, m_pc[i].dx);
			if (out >= T * 2)
				beginFight(t);
			return;
		}
		// cannons take turns with mortars
		for (int i = 1; i <= 2; i++)
			if (m_pcHp[i] > 0)
				m_pcFrame[i] = 0;
		if (t - m_stepTime > 1500)
		{
			// m_step alternates cannon 1 and cannon 2. If the chosen cannon is destroyed, 3 - c
			// picks the other one. When both are destroyed nothing fires, but the timer still
			// restarts.
			int c = (m_step++ % 2) + 1;
			if (m_pcHp[c] == 0)
				c = 3 - c;
			if (m_pcHp[c] > 0)
			{
				m_pcFrame[c] = 1;
				// The shot leaves from the cannon's side that faces the arena.
				mortar(m_right ? m_pc[c].x : m_pc[c].x + m_pc[c].dx, m_pc[c].y + m_pc[c].dy / 2);
			}
			m_stepTime = t;
		}
		// the core opens every four seconds, sends a fireball along the floor, and stays open for two
		if (nextAttack(t, 1) == 0)
		{
			m_pcFrame[0] = 1;
			m_stateTime = t;
			// The fireball runs along the floor, half a tile up, away from the wall.
			shoot(m_right ? m_pc[0].x : m_pc[0].x + m_pc[0].dx, m_floorY - T / 2, m_right ? -T / 3 : T / 3, 0, false, false, IMG_FIREBALL, 11, 3000, false);
		}
		if (m_attack == 0 && t - m_stateTime > 2000)
		{
			m_pcFrame[0] = 0;
			endAttack(t, 2000);
		}
	}

	// ---------------------------------------------------------------- boss 4: tank

	protected void updateTank(long t)
	{
		DAC_WorldObj o = m_obj;
		int st = o.getCurrentState();
		int speed = T / 4;
		if (m_state == BS_ENTER)
		{
			// rolls in from beyond the wall
			o.pos.x += m_right ? -speed : speed;
			// The arrival test is side-aware, so an overshoot also counts; x is then snapped to
			// home.
			if (m_right ? o.pos.x <= m_homeX : o.pos.x >= m_homeX)
			{
				o.pos.x = m_homeX;
				o.HandleEvent(ANIM_EVT_TANK_IDLE, t);
				beginFight(t);
			}
			return;
		}
		// The cycle runs cannon, grenade, firespout, charge, then starts again.
		switch (nextAttack(t, 4))
		{
		case 0:
			act(ANIM_EVT_TANK_CANNON, t);
			break;
		case 1:
			act(ANIM_EVT_TANK_GRENADE, t);
			break;
		case 2:
			act(ANIM_EVT_TANK_FIRESPOUT, t);
			break;
		case 3:
			act(ANIM_EVT_TANK_CHARGE, t);
			break;
		}
		AEERect a = o.getAttackArea();
		int ax = a.x + a.dx / 2;
		int ay = a.y + a.dy / 2;
		// entered() fires each volley once per entry into the animation state, not on every frame
		// of it.
		if (entered(ANIM_ST_TANK_cannonAtk))
		{
			// a shell that breaks platforms and bursts into shrapnel where it lands
			shoot(ax, ay, m_right ? -T / 2 : T / 2, -T / 4, true, true, IMG_SHELL, 12, 3000, false);
			m_world.startShake(160);
		}
		else if (entered(ANIM_ST_TANK_grenadeAtk))
		{
			for (int i = 0; i < 3; i++)
				lob(ax, ay, IMG_GRENADE, 15, T / 4 + i * T / 4);
		}
		else if (entered(ANIM_ST_TANK_firespoutAtk))
		{
			shoot(ax, ay, m_right ? -T / 4 : T / 4, -T / 2, true, true, IMG_FIREBALL, 11, 2000, false);
			shoot(ax, ay, m_right ? -T / 2 : T / 2, -T / 2, true, true, IMG_FIREBALL, 11, 2000, false);
		}
		if (st == ANIM_ST_TANK_charge2)
		{
			// rams to the middle of the arena, then rolls back home
			int mid = (m_wallX + m_nearX) / 2;
			o.pos.x += m_right ? -T / 2 : T / 2;
			// The ram stops when the front edge reaches the middle: the left edge on the right
			// side, or the right edge on the left side.
			if (m_right ? o.pos.x <= mid : o.pos.x + o.pos.dx >= mid)
				o.HandleEvent(ANIM_EVT_TANK_MOVE, t);
		}
		else if (st == ANIM_ST_TANK_move1 || st == ANIM_ST_TANK_move2)
		{
			// The tank returns at two speed steps (T/2) per update. It snaps home once it is
			// within one step, so it cannot hop to and fro over home.
			if (Math.abs(o.pos.x - m_homeX) <= speed * 2)
			{
				o.pos.x = m_homeX;
				o.HandleEvent(ANIM_EVT_TANK_IDLE, t);
				endAttack(t, 1200);
			}
			else
				o.pos.x += o.pos.x < m_homeX ? speed * 2 : -speed * 2;
		}
		// Every other attack ends on the first update back in idle. st was read before this
		// update's events, so the charge, which ends itself above, is not ended twice.
		if (m_attack != -1 && st == ANIM_ST_TANK_idle && m_lastAnim != ANIM_ST_TANK_idle)
			endAttack(t, 1200);
	}

	// ---------------------------------------------------------------- boss 5: hive

	protected void updateHive(long t)
	{
		// b is the piece's own rectangle, so moving it moves both the hit box and the drawing.
		AEERect b = m_pc[0];
		if (m_state == BS_ENTER)
		{
			b.y = Math.min(m_homeY, b.y + T / 2);
			if (b.y == m_homeY)
				beginFight(t);
			return;
		}
		// bobs up and down one tile
		b.y = m_homeY + SPDefines.sinTable[(int)((t / 8) % 256)] * T / 256;
		int mouthX = m_right ? b.x : b.x + b.dx;
		switch (nextAttack(t, 4))
		{
		case 0:
			m_step = 2;	// eggs dropped under it
			break;
		case 1:
			m_step = 3;	// eggs tossed at the player
			break;
		case 2:
			m_step = 2;	// spores along the floor
			break;
		case 3:
			m_step = 3;	// brittle eggs that burst where they land
			break;
		}
		// The mouth shows frame 1 while an attack runs.
		m_pcFrame[0] = m_attack == -1 ? 0 : 1;
		// m_stepTime is old when an attack starts, so its first action comes at once and the rest
		// follow every 400 ms.
		if (m_attack != -1 && t - m_stepTime > 400)
		{
			m_stepTime = t;
			// A random point up to two tiles either side of the hive's centre.
			int ex = b.x + b.dx / 2 + DashResourceProvider.getRand(-T * 2, T * 2);
			switch (m_attack)
			{
			case 0:
				addMinion(IMG_EGG, ex, b.y + b.dy, 24);
				break;
			case 1:
				addMinion(IMG_EGG, mouthX, b.y + b.dy / 2, 26);
				break;
			case 2:
				shoot(mouthX, m_floorY - T / 2, m_right ? -T / 3 : T / 3, 0, false, false, IMG_SPORE, 13, 3000, false);
				break;
			case 3:
				addMinion(IMG_EGG, ex, b.y + b.dy, 27);
				break;
			}
			// Example: attack 1 tosses three eggs at roughly 0, 400 and 800 ms, then waits 1500
			// ms.
			if (--m_step <= 0)
				endAttack(t, 1500);
		}
	}

	// ---------------------------------------------------------------- boss 6: black viper

	protected void updateViper(long t)
	{
		DAC_WorldObj o = m_obj;
		if (m_state == BS_ENTER)
		{
			// drops down from above
			o.pos.y = Math.min(m_homeY, o.pos.y + T / 2);
			if (o.pos.y == m_homeY)
				beginFight(t);
			return;
		}
		// sways up and down, so the camera, which follows it, breathes with it
		o.pos.y = m_homeY - T + SPDefines.sinTable[(int)((t / 6) % 256)] * T / 256;
		switch (nextAttack(t, 3))
		{
		case 0:
			act(ANIM_EVT_BLACKVIPER_ARM_ATTACK, t);
			break;
		case 1:
			act(ANIM_EVT_BLACKVIPER_BRAIN_PURPLE_ATTACK, t);
			m_step = 3;
			break;
		case 2:
			act(ANIM_EVT_BLACKVIPER_BRAIN_SPREAD_ATTACK, t);
			break;
		}
		int headX = o.pos.x + o.pos.dx / 2;
		int headY = o.pos.y + T;
		int st = o.getCurrentState();
		// Up to three orbs, one every 250 ms, but only while the animation stays in the purple
		// state.
		if (st == ANIM_ST_BLACKVIPER_brainPurpleAtk1 && m_step > 0 && t - m_stepTime > 250)
		{
			// purple orbs fly off the top and come back down on the player; they can be shot
			m_stepTime = t;
			m_step--;
			shoot(headX, headY, 0, -T, false, false, IMG_ORB, 14, 6000, true);
		}
		else if (entered(ANIM_ST_BLACKVIPER_brainSpreadAtk1))
		{
			for (int i = -2; i <= 2; i++)
			{
				int vx = m_right ? -T / 3 : T / 3;
				// Worked example with T 16: i from -2 to 2 gives vy -2, 0, 2, 4 and 6, a fan that
				// tilts towards the floor.
				shoot(headX, headY, vx, i * T / 8 + T / 8, false, false, IMG_SPREAD, 0, 2000, false);
			}
			mortar(headX, headY);
		}
		if (m_attack != -1 && st == ANIM_ST_BLACKVIPER_idle && m_lastAnim != ANIM_ST_BLACKVIPER_idle)
			endAttack(t, 1000);
	}

	// ---------------------------------------------------------------- boss 7: waterfall

	protected void updateFalls(long t)
	{
		DAC_WorldObj o = m_obj;
		if (m_state == BS_ENTER)
		{
			// rises out of the pool
			o.pos.y = Math.max(m_homeY, o.pos.y - T / 4);
			if (o.pos.y == m_homeY)
				beginFight(t);
			return;
		}
		switch (nextAttack(t, 3))
		{
		case 0:
			act(ANIM_EVT_WATERFALLBOSS_TAIL_ATTACK, t);
			break;
		case 1:
			act(ANIM_EVT_WATERFALLBOSS_ARM_ATTACK, t);
			m_step = 2;
			break;
		case 2:
			act(ANIM_EVT_WATERFALLBOSS_BEAM_ATTACK, t);
			m_step = 4;
			break;
		}
		int st = o.getCurrentState();
		AEERect a = o.getAttackArea();
		if (st == ANIM_ST_WATERFALLBOSS_armAtk1 && m_step > 0 && t - m_stepTime > 300)
		{
			// boulders hurled over the top that come down on the player; they can be shot
			m_stepTime = t;
			m_step--;
			// A horizontal speed of one pixel sends the boulders up almost vertically.
			shoot(a.x + a.dx / 2, a.y, m_right ? -1 : 1, -T, false, false, IMG_BOULDER, 14, 6000, true);
		}
		else if (st == ANIM_ST_WATERFALLBOSS_beamAtk1 && m_step > 0 && t - m_stepTime > 200)
		{
			// a beam of fire, high and low in turn
			m_stepTime = t;
			m_step--;
			// With four steps, the decremented m_step runs 3, 2, 1, 0, so the shots go high, low,
			// high, low.
			int y = (m_step % 2 == 0) ? m_floorY - T / 2 : a.y + a.dy / 2;
			shoot(m_right ? a.x : a.x + a.dx, y, m_right ? -T / 2 : T / 2, 0, false, false, IMG_FIREBALL, 11, 1600, false);
		}
		else if (entered(ANIM_ST_WATERFALLBOSS_tailAtk1))
		{
			// A rock burst at the middle of the tail's area on the floor, once per tail attack.
			m_gs.getParticleSystem().createRockExplosion(a.x + a.dx / 2, m_floorY - T);
			m_world.startShake(300);
		}
		if (m_attack != -1 && st == ANIM_ST_WATERFALLBOSS_idle && m_lastAnim != ANIM_ST_WATERFALLBOSS_idle)
			endAttack(t, 900);
	}

	// ---------------------------------------------------------------- boss 11: wall crawler

	protected void updateWall(long t)
	{
		DAC_WorldObj o = m_obj;
		if (m_state == BS_ENTER)
		{
			// crawls out of the wall while its entrance plays
			if (o.pos.x != m_homeX)
				o.pos.x += o.pos.x < m_homeX ? Math.min(T / 4, m_homeX - o.pos.x) : -Math.min(T / 4, o.pos.x - m_homeX);
			// The entrance ends when the animation reaches idle, wherever the body is, and x is
			// then snapped home.
			if (o.getCurrentState() == ANIM_ST_WALLBOSS_STATE_IDLE)
			{
				o.pos.x = m_homeX;
				beginFight(t);
			}
			return;
		}
		// Both cycle entries use the same event; m_attack picks which volley is thrown.
		if (nextAttack(t, 2) != -1)
			act(ANIM_EVT_WALLBOSS_DO_ATTACK, t);
		if (entered(ANIM_ST_WALLBOSS_STATE_ATTACK))
		{
			AEERect a = o.getAttackArea();
			int ax = a.x + a.dx / 2;
			if (m_attack == 0)
			{
				// rocks that smash platforms, then grenades that become turrets behind the player
				for (int i = 0; i < 3; i++)
					lob(ax, a.y, IMG_ROCK, 12, T / 2);
			}
			else
			{
				lob(ax, a.y, IMG_GRENADE, 15, T / 8);
				lob(ax, a.y, IMG_GRENADE, 15, T / 2);
			}
		}
		// The attack ends only on the change from attack to idle, not on any idle.
		if (m_attack != -1 && o.getCurrentState() == ANIM_ST_WALLBOSS_STATE_IDLE && m_lastAnim == ANIM_ST_WALLBOSS_STATE_ATTACK)
			endAttack(t, 1400);
	}

	// ---------------------------------------------------------------- boss 12: final

	protected void updateFinal(long t)
	{
		// The body is piece 3; calling placeFinal after each move keeps the heart and pods
		// attached to it.
		AEERect b = m_pc[3];
		if (m_state == BS_ENTER)
		{
			b.y = Math.min(m_homeY, b.y + T / 4);
			placeFinal();
			if (b.y == m_homeY)
			{
				// The first drift is T/8 per update, away from the wall.
				m_moveX = m_right ? -T / 8 : T / 8;
				beginFight(t);
			}
			return;
		}
		// Example: with 180 max hp, rage begins at 90 or below. It doubles the drift, flickers the
		// heart faster, widens the cycle from 3 to 5 attacks, adds steps and shortens both waits.
		boolean rage = m_hp <= m_maxHp / 2;
		// drifts over the wall's half of the arena and dips towards the floor
		int mid = (m_wallX + m_nearX) / 2;
		b.x += rage ? m_moveX * 2 : m_moveX;
		// The bounds are the span between the wall and the middle, inset by a tile. The drift
		// reverses only when moving into a bound, and min and max make the test work on either
		// side.
		if (b.x < Math.min(m_wallX, mid) + T && m_moveX < 0 || b.x + b.dx > Math.max(m_wallX, mid) - T && m_moveX > 0)
			m_moveX = -m_moveX;
		// The absolute value means the body only dips below home, by up to a tile.
		b.y = m_homeY + Math.abs(SPDefines.sinTable[(int)((t / 10) % 256)]) * T / 256;
		placeFinal();
		// The heart alternates frames every 300 ms, or every 150 ms in rage.
		m_pcFrame[0] = (t / (rage ? 150 : 300)) % 2 == 0 ? 0 : 1;
		switch (nextAttack(t, rage ? 5 : 3))
		{
		case 0:
			m_step = rage ? 5 : 3;	// burning rain
			break;
		case 1:
			m_step = 2;	// crush bombs
			break;
		case 2:
			m_step = rage ? 3 : 2;	// mortars from the pods
			break;
		case 3:
			m_step = 2;	// orbs over the top
			break;
		case 4:
			m_step = 2;	// tossed eggs
			break;
		}
		if (m_attack != -1 && t - m_stepTime > (rage ? 250 : 400))
		{
			m_stepTime = t;
			int hx = m_pc[0].x + m_pc[0].dx / 2;
			int hy = m_pc[0].y + m_pc[0].dy;
			switch (m_attack)
			{
			case 0:
				shoot(hx, hy, DashResourceProvider.getRand(-T / 3, T / 3), 0, true, true, IMG_FIREBALL, 11, 2500, false);
				break;
			case 1:
				lob(hx, hy, IMG_SHELL, 12, T / 3);
				break;
			case 2:
				// Mortars come only from pods that still stand; with both gone, the steps pass
				// without shots.
				for (int i = 1; i <= 2; i++)
					if (m_pcHp[i] > 0)
						mortar(m_pc[i].x + m_pc[i].dx / 2, m_pc[i].y);
				break;
			case 3:
				shoot(hx, m_pc[3].y, 0, -T, false, false, IMG_BOLT, 14, 6000, true);
				break;
			case 4:
				addMinion(IMG_EGG, hx, hy, 26);
				break;
			}
			if (--m_step <= 0)
				endAttack(t, rage ? 700 : 1200);
		}
	}

	// ---------------------------------------------------------------- boss 13: mirror chamber

	protected void updateMirror(long t)
	{
		if (m_state == BS_ENTER)
		{
			// the lens flickers as the chamber powers up
			m_pcFrame[0] = (int)((t / 160) % 2);
			if (t - m_stateTime > 1200)
			{
				m_pcFrame[0] = 0;
				beginFight(t);
			}
			return;
		}
		AEERect lens = m_pc[0];
		int lx = m_right ? lens.x : lens.x + lens.dx;
		switch (nextAttack(t, 3))
		{
		case 0:
			// the chamber opens and lets out a copy of the player; the lens is bare meanwhile
			m_pcFrame[0] = 1;
			m_stateTime = t;
			// The copy appears in front of the lens on the arena side, four tiles above the floor.
			addMinion(-1, m_right ? lens.x - T * 2 : lens.x + lens.dx + T, m_floorY - T * 4, 28);
			break;
		case 1:
			m_pcFrame[0] = 1;	// bolts from the bare lens
			m_step = 3;
			break;
		case 2:
			// Mortars leave the lens closed, so it stays armoured during this attack.
			m_step = 2;
			break;
		}
		// m_stateTime was set when the lens opened, so this closes it after 2500 ms.
		if (m_attack == 0 && t - m_stateTime > 2500)
		{
			m_pcFrame[0] = 0;
			endAttack(t, 1000);
		}
		else if (m_attack > 0 && t - m_stepTime > 350)
		{
			m_stepTime = t;
			if (m_attack == 1)
				shoot(lx, lens.y, 0, -T, false, false, IMG_BOLT, 14, 6000, true);
			else
				mortar(lx, lens.y);
			if (--m_step <= 0)
			{
				m_pcFrame[0] = 0;
				endAttack(t, 1200);
			}
		}
	}

	// ---------------------------------------------------------------- death

	protected void updateDying(long t)
	{
		// the body is the last piece
		AEERect r = m_pc[m_pc.length - 1];
		// boss 11 is beaten, not killed: once its hurt pose is over it runs back into the wall
		if (m_whichBoss == 11 && m_obj.getCurrentState() == ANIM_ST_WALLBOSS_STATE_RUNOFF)
		{
			// The boss runs at T/2 per update, out through the wall side, and dies only once it is
			// off screen; no timer ends its dying.
			m_obj.pos.x += m_right ? T / 2 : -T / 2;
			if (!m_world.amOnScreen(m_obj.getPhysicalArea()))
				die();
			return;
		}
		// One explosion every 120 ms, at a random point of the body.
		if (t - m_stepTime > 120)
		{
			m_stepTime = t;
			int x = r.x + DashResourceProvider.getRand(0, r.dx);
			int y = r.y + DashResourceProvider.getRand(0, r.dy);
			m_gs.getParticleSystem().createEnemyExplosion(x, y);
			m_gs.getParticleSystem().createSingleExplosion(x, y, true);
		}
		if (m_whichBoss == 5 || m_whichBoss == 12)
		{
			// the flying bosses fall as they burn
			for (int i = 0; i < m_pc.length; i++)
				m_pc[i].y += T / 8;
		}
		// Every other boss dies 2000 ms into its dying.
		if (m_whichBoss != 11 && t - m_stateTime > 2000)
			die();
	}

	protected void die()
	{
		// die runs only from the dying state and leaves it, so the 10000 points are added once.
		m_state = BS_DEAD;
		m_gs.m_handler.m_savedGame.ps.points += 10000;
		AEERect r = m_pc[0];
		// The score appears at the top centre of piece 0.
		m_gs.getParticleSystem().createDamageNumbers(r.x + r.dx / 2, r.y, "10000");
		DashResourceProvider.playSound(SND_BLAST, 1, true);
	}

	// ---------------------------------------------------------------- drawing

	/** The boss's body and parts. With drawBehindWorld false this also draws the foreground. */
	public void Draw(Graphics g)
	{
		if (!m_bDraw)
			return;
		int ox = m_gs.getOffsetX();
		int oy = m_gs.getOffsetY();
		m_blink = !m_blink;
		// m_blink flips on every Draw, so for 150 ms after a hit the hittable parts, or the whole
		// animated body, are skipped on every other frame.
		boolean flash = m_blink && now() - m_hitTime < 150;
		if (m_obj != null)
		{
			if (s_bUseAllBossGFX && m_whichBoss == 11)
			{
				DashImage hole = DashResourceProvider.getImage(IMG_HOLE);
				// The hole is drawn first, flush with the wall on the floor, so it lies behind the
				// wall boss.
				hole.draw(g, ox + fx(0, hole.getWidth()), oy + m_floorY - hole.getHeight(), 0, Graphics.TOP | Graphics.LEFT);
			}
			if (!flash)
				m_obj.draw(g, ox, oy);
			if (s_bUseAllBossGFX && m_whichBoss == 4 && m_state != BS_DEAD && m_state != BS_DYING)
			{
				DashImage ex = DashResourceProvider.getImage(IMG_EXHAUST);
				int x = m_right ? m_obj.pos.x + m_obj.pos.dx : m_obj.pos.x - ex.getWidth();
				// The exhaust sits beyond the tank's wall-side end, with its bottom one exhaust
				// height above the tank's bottom.
				ex.draw(g, ox + x, oy + m_obj.pos.y + m_obj.pos.dy - ex.getHeight() * 2, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		else
		{
			// bodies first, then the parts that take hits
			for (int pass = 0; pass < 2; pass++)
			{
				for (int i = 0; i < m_pc.length; i++)
				{
					// Pass 0 draws the bodies and pass 1 the hittable parts on top of them; a
					// flash hides only hittable parts.
					if (m_pcHit[i] != (pass == 1) || (flash && m_pcHit[i]))
						continue;
					DashImage im = DashResourceProvider.getImage(m_pcImg[i]);
					// On the right the art is drawn as it is, and on the left it is flipped to
					// face the arena.
					if (m_right)
						im.draw(g, ox + m_pc[i].x, oy + m_pc[i].y, m_pcFrame[i], Graphics.TOP | Graphics.LEFT);
					else
						im.drawFlipped(g, ox + m_pc[i].x, oy + m_pc[i].y, m_pcFrame[i], Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		if (!drawBehindWorld)
			DrawForeground(g);
	}

	/** Spray over the falls boss, and the boss's health bar at the top of the view. */
	public void DrawForeground(Graphics g)
	{
		if (!m_bDraw)
			return;
		if (s_bUseAllBossGFX && m_whichBoss == 7)
		{
			DashImage spray = DashResourceProvider.getImage(IMG_SPRAY);
			// The spray is drawn flush with the wall, standing on the floor.
			spray.draw(g, m_gs.getOffsetX() + fx(0, spray.getWidth()), m_gs.getOffsetY() + m_floorY - spray.getHeight(), 0, Graphics.TOP | Graphics.LEFT);
		}
		// The bar shows only during the entrance and the fight. A boss with no pieces has m_maxHp
		// 0, but it is dead, so it returns here before the division.
		if (m_state != BS_FIGHT && m_state != BS_ENTER)
			return;
		AEERect v = m_world.getViewableArea();
		int w = v.dx / 3;
		int x = v.x + (v.dx - w) / 2;
		int y = v.y + 4;
		g.setColor(0x202020);
		g.fillRect(x, y, w, 6);
		g.setColor(0xe03030);
		// Worked example: a bar 240 wide has 238 inner pixels, so 40 of 80 hp fills 119.
		g.fillRect(x + 1, y + 1, (w - 2) * m_hp / m_maxHp, 4);
	}
}
