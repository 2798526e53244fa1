/*
 * Loads a level from text into a row-major tile grid and entity arrays, then serves the play loop.
 * ResolveStaticCollision moves objects against tile flags, SetCamTarget places the view, Update
 * advances the one-way lock edge, and drawWorld and drawEntity paint using camera-to-screen
 * offsets. The camera position, the lock edge and m_offsetX/m_offsetY are shared: the collision
 * clamp reads the lock edge, and drawing reads the offsets that setOffsets recomputes. LoadLevel
 * must run first, because it builds the tile buffer that the camera methods call.
 */
package com.soldalia.games.gunbo;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The level: the tile layer, the entity lists, the camera, collision and motion, and drawing.
 *
 * Level files are plain text, one record a line, fields split by spaces; '#' starts a comment
 * line. Both data files of a level are read as one text, so a record may sit in either. All
 * positions and sizes are in tiles.
 *   n NAME                         level name (rest of the line)
 *   w W H                          world size; every tile starts empty (frame 0, no flags)
 *   c LOCK                         camera: 0 scrolls right only, 1 up only, 2 left only, 3 free
 *   s X Y                          player start: left edge X, feet on line Y
 *   t FRAME FLAGS X Y W H          fills a block of tiles (SideScrollingTile flags)
 *   e TYPE IMG PROJ X Y RIGHT      enemy placed at load (RIGHT 1 faces right)
 *   p TYPE IMG PROJ MS PLACE X Y W H   enemy spawner (sEntityArea param1..4, param6)
 *   o KIND X Y                     power-up
 *   k TYPE KIND IMG X Y            pod (1) or door (2) holding power-up KIND
 *   q MS                           pod spawner
 *   b IMG FALL N X Y               bridge of N pieces, collapsing when FALL is 1; the player
 *                                  stands on line Y (the pieces sit a quarter tile higher)
 *   l IMG X Y                      destructible platform
 *   v IMG QUARTERS X Y STOPY       elevator
 *   m X Y                          terminal: seam X, floor Y
 *   f IMG X Y                      foreground piece
 *   g X Y W                        grapple rail
 *   r X Y W H                      the railgun's rail
 *   x ID LEVEL PORTAL X Y W H      warp
 *   z ID X Y W H                   event trigger
 */
public class SideScrollingWorld
{
	/**
	 * Row-major: tile (x, y) is m_tiles[y * m_worldW + x].
	 */
	public SideScrollingTile[] m_tiles;
	public DashImage m_tileTextures;
	public int m_tileSize;
	public AEERect m_viewArea;
	public int m_worldW;
	public int m_worldH;
	public String levelName = "";
	/**
	 * Screen position minus camera position, plus any shake; a world point x is drawn at x +
	 * m_offsetX.
	 */
	public int m_offsetX;
	public int m_offsetY;

	/**
	 * Enemies placed at load come first, followed by SPARE_ENEMIES null slots.
	 */
	public Enemy[] m_enemies;
	public Vector m_projectiles = new Vector();
	public EntityContainer[] m_containers;
	public EntityContainer[] m_powerUps;
	public EntityContainer[] m_powerupSpawners;
	public EntityContainer[][] m_bridges;
	public EntityContainer[] m_walkables;
	public EntityContainer m_elevator;
	public EntityContainer[] m_terminals;
	public EntityContainer[] m_foreground;
	public sEntityArea[] m_grappleRails;
	public sEntityArea m_rails;
	public sEntityArea[] m_levelWarps;
	public sEntityArea[] m_eventTriggers;
	public sEntityArea[] m_enemySpawns;

	// Free slots kept for enemies, pods and dropped power-ups made during play.
	static final int SPARE_ENEMIES = 16;
	static final int SPARE_CONTAINERS = 6;
	static final int SPARE_POWERUPS = 8;

	// Tile flags that hold an object up, and those that stop it from the side.
	static final int FLOOR = SideScrollingTile.ETC_FLAG_GROUND | SideScrollingTile.ETC_FLAG_PLATFORM | SideScrollingTile.ETC_FLAG_IMPASSABLE;
	static final int WALL_RIGHTWARD = SideScrollingTile.ETC_FLAG_IMPASSABLE | SideScrollingTile.ETC_FLAG_LEFT;
	static final int WALL_LEFTWARD = SideScrollingTile.ETC_FLAG_IMPASSABLE | SideScrollingTile.ETC_FLAG_RIGHT;

	public static final int CAM_RIGHT = 0;
	public static final int CAM_UP = 1;
	public static final int CAM_LEFT = 2;

	protected gs_SideScrolling m_gs;
	protected SideScrollingWorldTileBuffer m_tileBuffer;
	protected int m_camLock = CAM_RIGHT;
	protected boolean m_lockSet;	// the lock edge is set by the first Update, after any warp placement
	/**
	 * Lock edge in world pixels: the camera's left edge (m_lockX) and top edge (m_lockY) that the
	 * view may not move back past.
	 */
	protected int m_lockX;
	protected int m_lockY;
	/**
	 * Camera top-left in world pixels. It is negative when the world is narrower or shorter than
	 * the view.
	 */
	protected int m_camX;
	protected int m_camY;
	/**
	 * setViewableArea sets this flag and refreshViewArea clears it.
	 */
	protected boolean m_refresh;
	/**
	 * Time, on the getTime(1) clock, at which the shake ends.
	 */
	protected long m_shakeEnd;
	protected AEERect m_clip = new AEERect();

	public SideScrollingWorld(AEERect viewArea, int tileSize, gs_SideScrolling gs)
	{
		m_viewArea = viewArea;
		m_tileSize = tileSize;
		m_gs = gs;
	}

	/**
	 * Reads the level. tileset is the strip of tile frames; dataA and dataB are the two text files.
	 */
	public boolean LoadLevel(int tileset, int dataA, int dataB)
	{
		int T = m_tileSize;
		m_tileTextures = new DashImage(tileset, T, 0);
		AvatarPlayer player = m_gs.getPlayer();

		Vector enemies = new Vector(), spawns = new Vector(), powerUps = new Vector(), containers = new Vector();
		Vector podSpawners = new Vector(), bridges = new Vector(), walkables = new Vector(), terminals = new Vector();
		Vector foreground = new Vector(), grapple = new Vector(), warps = new Vector(), triggers = new Vector();
		// A 1x1 placeholder world, so records before the w line still find a tile array. A t line
		// must come after the w line, because a later w line replaces every tile with an empty
		// one.
		m_worldW = m_worldH = 1;
		m_tiles = new SideScrollingTile[] { new SideScrollingTile() };
		int startX = 0, startY = 0;

		// The newline keeps the first file's last line from joining the second file's first line.
		// A missing file reads as empty.
		String text = readText(dataA) + "\n" + readText(dataB);
		int lineStart = 0;
		while (lineStart < text.length())
		{
			int lineEnd = text.indexOf('\n', lineStart);
			if (lineEnd < 0)
				lineEnd = text.length();
			// trim also removes a trailing carriage return, so files with CRLF line endings parse
			// correctly.
			String line = text.substring(lineStart, lineEnd).trim();
			lineStart = lineEnd + 1;
			if (line.length() == 0 || line.charAt(0) == '#')
				continue;
			char kind = line.charAt(0);
			if (kind == 'n')
			{
				levelName = line.substring(1).trim();
				continue;
			}
			// Fields missing from the line read as 0.
			int[] v = parseInts(line.substring(1));
			switch (kind)
			{
			case 'w':
				m_worldW = v[0];
				m_worldH = v[1];
				m_tiles = new SideScrollingTile[m_worldW * m_worldH];
				for (int i = 0; i < m_tiles.length; i++)
					m_tiles[i] = new SideScrollingTile();
				break;
			case 'c':
				m_camLock = v[0];
				break;
			case 's':
				// The start position in pixels. After parsing, the player is raised by his height
				// so his feet rest on this line.
				startX = v[0] * T;
				startY = v[1] * T;
				break;
			case 't':
				// Example: "t 4 1 2 3 5 2" sets frame 4 and flags 1 on columns 2 to 6 of rows 3 to
				// 4.
				for (int y = v[3]; y < v[3] + v[5]; y++)
					for (int x = v[2]; x < v[2] + v[4]; x++)
					{
						SideScrollingTile tile = m_tiles[y * m_worldW + x];
						tile.imgIndex = v[0];
						tile.collisionFlag = (byte)v[1];
					}
				break;
			case 'e':
				enemies.addElement(new Enemy(v[1], v[3] * T, v[4] * T, v[5] == 1, true, player, m_gs, (byte)v[0], (byte)v[2], 0, false, false));
				break;
			case 'p':
			{
				// The area comes from fields 5 to 8 (X Y W H).
				sEntityArea s = area(v, 5);
				s.param1 = v[0];
				s.param2 = v[1];
				s.param3 = v[2];
				s.param4 = v[3];
				s.param5 = 0;
				s.param6 = v[4];
				spawns.addElement(s);
				break;
			}
			case 'o':
				powerUps.addElement(place(new EntityContainer(EntityContainer.ENTITY_TYPE_POWERUP, v[0], 246, m_gs), v[1], v[2]));
				break;
			case 'k':
			{
				EntityContainer c = place(new EntityContainer((byte)v[0], v[1], v[2], m_gs), v[3], v[4]);
				if (v[0] == EntityContainer.ENTITY_TYPE_POWERUP_POD)
					c.setValue2(c.pos.y);	// a pod bobs around its starting line
				containers.addElement(c);
				break;
			}
			case 'q':
				podSpawners.addElement(new EntityContainer(EntityContainer.ENTITY_TYPE_POWERUP_POD_SPAWNER, v[0], -1, m_gs));
				break;
			case 'b':
			{
				// Lays out v[2] pieces from left to right. Piece j starts j piece widths (pos.dx)
				// to the right of X*T, and every piece is raised by T/4, which is 4 pixels when T
				// is 16.
				EntityContainer[] bridge = new EntityContainer[v[2]];
				for (int j = 0; j < bridge.length; j++)
				{
					bridge[j] = place(new EntityContainer(EntityContainer.ENTITY_TYPE_BRIDGEPIECE1, 0, v[0], m_gs), v[3], v[4]);
					bridge[j].pos.x += j * bridge[j].pos.dx;
					bridge[j].pos.y -= T / 4;
					bridge[j].setTime(-1);	// not standing, not collapsing
				}
				// Only the first piece carries the collapse flag.
				if (v[1] == 1)
					bridge[0].setValue2(1);
				bridges.addElement(bridge);
				break;
			}
			case 'l':
				walkables.addElement(place(new EntityContainer(EntityContainer.ENTITY_TYPE_DESTRUCTIBLE_PLATFORM, 0, v[0], m_gs), v[1], v[2]));
				break;
			case 'v':
				// There is only one elevator; a later v line replaces an earlier one.
				m_elevator = place(new EntityContainer(EntityContainer.ENTITY_TYPE_ELEVATOR, v[1], v[0], m_gs), v[2], v[3]);
				// STOPY is stored in pixels as value2.
				m_elevator.setValue2(v[4] * T);
				break;
			case 'm':
			{
				// The terminal's box stands two tiles tall on the floor, so its bottom edge is
				// the floor line and its side zones meet the player's body.
				EntityContainer c = place(new EntityContainer(EntityContainer.ENTITY_TYPE_TERMINAL, 0, -1, m_gs), v[0], v[1] - 2);
				// Replaces the height the constructor gave. With Y 12 the box runs from 10T down
				// to the floor line at 12T.
				c.pos.dy = 2 * T;
				terminals.addElement(c);
				break;
			}
			case 'f':
				foreground.addElement(place(new EntityContainer(EntityContainer.ENTITY_TYPE_FOREGROUND, 0, v[0], m_gs), v[1], v[2]));
				break;
			case 'g':
			{
				sEntityArea s = new sEntityArea();
				// The rail is half a tile tall, at the top of its row.
				s.area = new AEERect(v[0] * T, v[1] * T, v[2] * T, T / 2);
				grapple.addElement(s);
				break;
			}
			case 'r':
				// There is only one rail; a later r line replaces it.
				m_rails = area(v, 0);
				break;
			case 'x':
			{
				// The area comes from fields 3 to 6.
				sEntityArea s = area(v, 3);
				s.param1 = v[0];
				s.param2 = v[1];
				s.param3 = v[2];
				warps.addElement(s);
				break;
			}
			case 'z':
			{
				sEntityArea s = area(v, 1);
				s.param1 = v[0];
				triggers.addElement(s);
				break;
			}
			default:
				break;
			}
		}

		// copyInto fills from index 0, so slots past the loaded count stay null and are left for
		// entities made during play.
		m_enemies = new Enemy[enemies.size() + SPARE_ENEMIES];
		enemies.copyInto(m_enemies);
		m_enemySpawns = new sEntityArea[spawns.size()];
		spawns.copyInto(m_enemySpawns);
		m_powerUps = new EntityContainer[powerUps.size() + SPARE_POWERUPS];
		powerUps.copyInto(m_powerUps);
		m_containers = new EntityContainer[containers.size() + SPARE_CONTAINERS];
		containers.copyInto(m_containers);
		m_powerupSpawners = new EntityContainer[podSpawners.size()];
		podSpawners.copyInto(m_powerupSpawners);
		m_bridges = new EntityContainer[bridges.size()][];
		bridges.copyInto(m_bridges);
		m_walkables = new EntityContainer[walkables.size()];
		walkables.copyInto(m_walkables);
		m_terminals = new EntityContainer[terminals.size()];
		terminals.copyInto(m_terminals);
		m_foreground = new EntityContainer[foreground.size()];
		foreground.copyInto(m_foreground);
		m_grappleRails = new sEntityArea[grapple.size()];
		grapple.copyInto(m_grappleRails);
		m_levelWarps = new sEntityArea[warps.size()];
		warps.copyInto(m_levelWarps);
		m_eventTriggers = new sEntityArea[triggers.size()];
		triggers.copyInto(m_eventTriggers);

		m_tileBuffer = new SideScrollingWorldTileBuffer(this);

		// The start line marks the feet, so the top is startY minus the player's height. The
		// camera centres on the player's middle; m_lockSet is still false, so no lock edge limits
		// it.
		player.setPos(startX, startY - player.pos.dy);
		SetCamTarget(startX + player.pos.dx / 2, startY - player.pos.dy / 2);
		return true;
	}

	private static String readText(int id)
	{
		byte[] data = DashResourceProvider.getBinary(id);
		if (data == null)
			return "";
		try
		{
			return new String(data, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			// Falls back to the platform's default charset.
			return new String(data);
		}
	}

	private static int[] parseInts(String s)
	{
		// Splits on runs of spaces into a fixed 12-slot array. Fields past the twelfth are ignored
		// and missing ones stay 0, so callers index v without length checks. " 3  7 1" gives 3, 7,
		// 1, then zeros.
		int[] v = new int[12];
		int n = 0;
		int i = 0;
		while (i < s.length() && n < v.length)
		{
			while (i < s.length() && s.charAt(i) == ' ')
				i++;
			int j = i;
			while (j < s.length() && s.charAt(j) != ' ')
				j++;
			if (j > i)
				v[n++] = Integer.parseInt(s.substring(i, j));
			i = j;
		}
		return v;
	}

	private sEntityArea area(int[] v, int first)
	{
		int T = m_tileSize;
		sEntityArea s = new sEntityArea();
		// Four tile fields starting at v[first], scaled to a pixel rect.
		s.area = new AEERect(v[first] * T, v[first + 1] * T, v[first + 2] * T, v[first + 3] * T);
		return s;
	}

	private EntityContainer place(EntityContainer c, int x, int y)
	{
		// Sets only the position, in pixels; the size stays as the constructor set it.
		c.pos.x = x * m_tileSize;
		c.pos.y = y * m_tileSize;
		return c;
	}

	public int GetTileSize()
	{
		return m_tileSize;
	}

	/** World width in tiles. */
	public int getWidth()
	{
		return m_worldW;
	}

	/** World height in tiles. */
	public int getHeight()
	{
		return m_worldH;
	}

	public SideScrollingTile[] getTiles()
	{
		return m_tiles;
	}

	public gs_SideScrolling getGameState()
	{
		return m_gs;
	}

	// ---------------------------------------------------------------- collision

	/** Tile column or row holding pixel p, rounding down for negative p. */
	private int tileOf(int p)
	{
		// Java division truncates toward zero, so negative p is shifted. With T 16, p of -1 and
		// -16 both give -1, and p of -17 gives -2.
		return p >= 0 ? p / m_tileSize : (p + 1) / m_tileSize - 1;
	}

	/** Flags of the tiles in columns x0..x1 and rows y0..y1 ORed together; outside the world is empty. */
	private int flagsIn(int x0, int y0, int x1, int y1)
	{
		int flags = 0;
		// Clamping can leave an empty range. Columns -3 to -1 become 0 to -1, no tile is read, and
		// the result is 0.
		if (x0 < 0) x0 = 0;
		if (y0 < 0) y0 = 0;
		if (x1 >= m_worldW) x1 = m_worldW - 1;
		if (y1 >= m_worldH) y1 = m_worldH - 1;
		for (int y = y0; y <= y1; y++)
			for (int x = x0; x <= x1; x++)
				flags |= m_tiles[y * m_worldW + x].collisionFlag;
		return flags;
	}

	/**
	 * True when any tile that r touches has one of the mask's flags. A zero-size side touches the
	 * tile at its start.
	 */
	public boolean QueryStaticCollision(AEERect r, byte mask)
	{
		// Last covered pixel, inclusive. With T 16, x 16 and width 16 end at pixel 31, which
		// touches column 1 only, not column 2.
		int x1 = r.dx > 0 ? r.x + r.dx - 1 : r.x;
		int y1 = r.dy > 0 ? r.y + r.dy - 1 : r.y;
		return (flagsIn(tileOf(r.x), tileOf(r.y), tileOf(x1), tileOf(y1)) & mask) != 0;
	}

	/**
	 * Moves o by its velocity, with gravity unless o ignores it.
	 * ignoreTiles: pass through the tiles (the object still moves).
	 * elevatorLevel: the player on a level with an elevator, which holds him up from below, so
	 * gravity keeps pulling him onto it even where he stands on a tile edge.
	 * applyVelocity: move o (false only tests where it stands).
	 * mayLeave: o may leave the world and is told so by eventOffScreen; otherwise (the player) it
	 * is kept inside the world and behind the camera's lock edge.
	 * A landing snaps o onto the tile, then calls eventHitGround, then sets velY 0 and onGround,
	 * so the object sees its airborne state in the event. A wall stops o at the tile's edge and
	 * calls eventHitWall; velX is left for the object to turn. Water calls eventHitWater with
	 * the world y of the surface while o is not rising; what it does to velX (the player's
	 * pink-water slowdown) counts only on entering, so an object already in water keeps its velX.
	 */
	public void ResolveStaticCollision(SideScrollingWorldObj o, boolean ignoreTiles, boolean elevatorLevel, boolean applyVelocity, boolean mayLeave)
	{
		int T = m_tileSize;
		AEERect p = o.pos;

		if (!o.ignoreGravity)
		{
			// A resting object is found by standing rather than by falling into the floor, so it
			// keeps onGround without gravity building up. When elevatorLevel is true, m_elevator
			// must be set, because onElevator reads it.
			if (!ignoreTiles && o.velY >= 0 && standing(o) && !(elevatorLevel && onElevator(o)))
			{
				// standing counts as landing every frame, as falling onto the tile does
				o.eventHitGround();
				o.velY = 0;
				o.onGround = true;
			}
			else
			{
				// Gravity adds 3T/16 per frame, capped at T - T/8. With T 16 that is 3 per frame,
				// capped at 14.
				o.velY += T * 3 / 16;
				if (o.velY > T - T / 8)
					o.velY = T - T / 8;
				o.onGround = false;
			}
		}
		// Testing updates only velY and onGround; the position is left untouched.
		if (!applyVelocity)
			return;

		// horizontal
		int newX = p.x + o.velX;
		boolean hitWall = false;
		if (!ignoreTiles && o.velX != 0)
		{
			int row0 = tileOf(p.y), row1 = tileOf(p.y + p.dy - 1);
			if (o.velX > 0)
			{
				// Scans from the column after o's right edge to the column holding its new right
				// edge. With T 16, x 20, width 24 and velX 10, column 3 is checked, and a wall
				// there stops o at x 48 - 24 = 24.
				for (int c = tileOf(p.x + p.dx - 1) + 1; c * T < newX + p.dx; c++)
					if ((flagsIn(c, row0, c, row1) & WALL_RIGHTWARD) != 0)
					{
						newX = c * T - p.dx;
						hitWall = true;
						break;
					}
			}
			else
			{
				// Mirror case: x 20 with velX -10 checks column 0, and a wall there stops o at x
				// 16.
				for (int c = tileOf(p.x) - 1; (c + 1) * T > newX; c--)
					if ((flagsIn(c, row0, c, row1) & WALL_LEFTWARD) != 0)
					{
						newX = (c + 1) * T;
						hitWall = true;
						break;
					}
			}
		}
		if (!mayLeave)
		{
			// Clamped to the world, then narrowed by the lock edge. When scrolling right, o may
			// not pass left of the locked left edge of the view. When scrolling left, its right
			// edge stays inside the locked view. min is applied last, so it wins if the bounds
			// cross.
			int min = 0, max = m_worldW * T - p.dx;
			if (m_lockSet && m_camLock == CAM_RIGHT && m_lockX > min)
				min = m_lockX;
			if (m_lockSet && m_camLock == CAM_LEFT && m_lockX + m_viewArea.dx - p.dx < max)
				max = m_lockX + m_viewArea.dx - p.dx;
			if (newX > max) newX = max;
			if (newX < min) newX = min;
		}
		p.x = newX;
		// The event fires after the move, so o sees its stopped position.
		if (hitWall)
			o.eventHitWall();

		// vertical
		int newY = p.y + o.velY;
		// Falling checks FLOOR, which includes ground and platforms, while rising checks only
		// IMPASSABLE. Ground and platform tiles therefore stop o only from above.
		if (!ignoreTiles && o.velY > 0)
		{
			int col0 = tileOf(p.x), col1 = tileOf(p.x + p.dx - 1);
			// Scans rows from just below o's bottom to the row holding its new bottom. The first
			// floor found snaps o's bottom to the top of that row.
			for (int r = tileOf(p.y + p.dy - 1) + 1; r * T < newY + p.dy; r++)
				if ((flagsIn(col0, r, col1, r) & FLOOR) != 0)
				{
					p.y = r * T - p.dy;
					o.eventHitGround();
					o.velY = 0;
					o.onGround = true;
					newY = p.y;
					break;
				}
		}
		else if (!ignoreTiles && o.velY < 0)
		{
			int col0 = tileOf(p.x), col1 = tileOf(p.x + p.dx - 1);
			for (int r = tileOf(p.y) - 1; (r + 1) * T > newY; r--)
				if ((flagsIn(col0, r, col1, r) & SideScrollingTile.ETC_FLAG_IMPASSABLE) != 0)
				{
					// The head stops at the bottom of the blocking row, and the upward speed is
					// dropped.
					newY = (r + 1) * T;
					o.velY = 0;
					break;
				}
		}
		p.y = newY;

		// water: the surface is the top of the highest water row o touches
		if (!ignoreTiles)
		{
			int col0 = tileOf(p.x), col1 = tileOf(p.x + p.dx - 1);
			int surface = -1;
			// Rows are scanned from the top and the scan stops at the first water row, which gives
			// the highest surface.
			for (int r = tileOf(p.y); r <= tileOf(p.y + p.dy - 1) && surface < 0; r++)
				if ((flagsIn(col0, r, col1, r) & SideScrollingTile.ETC_FLAG_WATER) != 0)
					surface = r * T;
			if (surface < 0)
				o.inWater = false;
			else if (o.velY >= 0)
			{
				// velX is saved so that any slowdown the event applies is undone, except on the
				// frame of entry.
				int velX = o.velX;
				boolean entering = !o.inWater;
				o.eventHitWater(SideScrollingTile.ETC_FLAG_WATER, surface);
				if (!entering)
					o.velX = velX;
				if (o.velY == 0 && o.inWater)
					o.onGround = true;	// held at the surface
			}
		}

		// Only leaving to the left, to the right or below triggers eventOffScreen; going above the
		// world does not.
		if (mayLeave && (p.x + p.dx < 0 || p.x > m_worldW * T || p.y > m_worldH * T))
			o.eventOffScreen();
	}

	/** True when o's bottom edge lies on the top of a floor tile. */
	private boolean standing(SideScrollingWorldObj o)
	{
		AEERect p = o.pos;
		int bottom = p.y + p.dy;
		// The bottom must sit exactly on a tile line. With T 16, a bottom of 160 tests row 10, and
		// a bottom of 161 is not standing.
		if (bottom % m_tileSize != 0)
			return false;
		int r = bottom / m_tileSize;
		return (flagsIn(tileOf(p.x), r, tileOf(p.x + p.dx - 1), r) & FLOOR) != 0;
	}

	private boolean onElevator(SideScrollingWorldObj o)
	{
		AEERect e = m_elevator.pos;
		// Checks horizontal overlap only; heights are not compared.
		return o.pos.x + o.pos.dx > e.x && o.pos.x < e.x + e.dx;
	}

	public boolean testRectOverlap(AEERect a, AEERect b)
	{
		return testRectOverlapX(a, b) && testRectOverlapY(a, b);
	}

	public boolean testRectOverlapX(AEERect a, AEERect b)
	{
		// Edges are exclusive, so rectangles that only share an edge, such as x 0 width 16 and x
		// 16, do not overlap.
		return a.x < b.x + b.dx && b.x < a.x + a.dx;
	}

	public boolean testRectOverlapY(AEERect a, AEERect b)
	{
		return a.y < b.y + b.dy && b.y < a.y + a.dy;
	}

	// ---------------------------------------------------------------- camera

	/**
	 * Centres the view on world point (x, y) at once, clamped to the world and to the lock edge.
	 * A world smaller than the view is centred in it.
	 */
	public void SetCamTarget(int x, int y)
	{
		int cx = clampCam(x - m_viewArea.dx / 2, m_worldW * m_tileSize, m_viewArea.dx);
		int cy = clampCam(y - m_viewArea.dy / 2, m_worldH * m_tileSize, m_viewArea.dy);
		// The lock applies only after the first Update. Scrolling right, the camera may not go
		// left of m_lockX; scrolling left, not right of it; moving up, not below m_lockY. With a
		// right lock at 320, a target that gives 300 stays at 320.
		if (m_lockSet)
		{
			if (m_camLock == CAM_RIGHT && cx < m_lockX)
				cx = m_lockX;
			else if (m_camLock == CAM_LEFT && cx > m_lockX)
				cx = m_lockX;
			else if (m_camLock == CAM_UP && cy > m_lockY)
				cy = m_lockY;
		}
		m_camX = cx;
		m_camY = cy;
		// The tile buffer indexes tiles from the camera, so it never gets a negative one.
		m_tileBuffer.setNewCam(Math.max(cx, 0), Math.max(cy, 0));
		setOffsets();
	}

	private static int clampCam(int c, int worldSize, int viewSize)
	{
		// A world smaller than the view gets a negative camera position. A 200-pixel world in a
		// 240-pixel view gives -20, leaving a 20-pixel margin on each side.
		if (worldSize <= viewSize)
			return -(viewSize - worldSize) / 2;
		if (c < 0)
			return 0;
		if (c > worldSize - viewSize)
			return worldSize - viewSize;
		return c;
	}

	private void setOffsets()
	{
		m_offsetX = m_viewArea.x - m_camX;
		m_offsetY = m_viewArea.y - m_camY;
		if (isShaking())
		{
			// The jitter is drawn afresh on every call, so the view keeps moving while isShaking
			// holds.
			int s = m_tileSize / 4;
			m_offsetX += DashResourceProvider.getRand(-s, s);
			m_offsetY += DashResourceProvider.getRand(-s, s);
		}
	}

	/** Called last in a play frame: moves the lock edge up to the camera and runs the shake. */
	public void Update()
	{
		// The first call sets the edge to the camera. After that it moves only when the camera
		// scrolls in the lock direction, so the view cannot return. m_lockY follows the camera
		// upward in every mode but is read only under CAM_UP.
		if (!m_lockSet || (m_camLock == CAM_RIGHT && m_camX > m_lockX) || (m_camLock == CAM_LEFT && m_camX < m_lockX))
			m_lockX = m_camX;
		if (!m_lockSet || m_camY < m_lockY)
			m_lockY = m_camY;
		m_lockSet = true;
		setOffsets();
	}

	/** Shakes the view for ms milliseconds of game time. */
	public void startShake(int ms)
	{
		// Uses the same clock as isShaking; a new call replaces any shake in progress.
		m_shakeEnd = DashResourceProvider.getTime(1) + ms;
	}

	public boolean isShaking()
	{
		return DashResourceProvider.getTime(1) < m_shakeEnd;
	}

	/** The view in world coordinates. */
	public AEERect getVisibleWorldCoords()
	{
		// A new rect on each call; x or y is negative when the world is smaller than the view.
		return new AEERect(m_camX, m_camY, m_viewArea.dx, m_viewArea.dy);
	}

	/** The view on the screen. */
	public AEERect getViewableArea()
	{
		return m_viewArea;
	}

	public void setViewableArea(AEERect r)
	{
		m_viewArea = r;
		// Builds a fresh tile buffer for the new view size at the current camera. The camera is
		// not re-centred here; m_refresh tells the caller to do it.
		m_tileBuffer = new SideScrollingWorldTileBuffer(this);
		m_tileBuffer.setNewCam(Math.max(m_camX, 0), Math.max(m_camY, 0));
		m_refresh = true;
	}

	/** True once after the view changed size, so the caller re-centres the camera. */
	public boolean refreshViewArea()
	{
		boolean r = m_refresh;
		m_refresh = false;
		return r;
	}

	public int getCamLock()
	{
		return m_camLock;
	}

	public boolean isLeftLocked()
	{
		return m_camLock == CAM_LEFT;
	}

	/**
	 * Scrolling right: the x the player may not pass going left (the view's left edge). Scrolling
	 * left: the x his right edge may not pass (the view's right edge).
	 */
	public int getCamLockPosX()
	{
		// Reads the camera, not the stored lock edge.
		if (m_camLock == CAM_LEFT)
			return m_camX + m_viewArea.dx;
		return m_camX;
	}

	public boolean isBelowCamera(int y)
	{
		return y > m_camY + m_viewArea.dy;
	}

	public boolean amOnScreen(AEERect r)
	{
		return testRectOverlap(r, getVisibleWorldCoords());
	}

	/**
	 * A place in view to put the player back: the first column from the lock edge (the middle of
	 * the view when the camera is free or moves up) whose floor has three free tiles above it. y
	 * is the top of a three-tile-tall player standing there.
	 */
	public AEERect findSpawnPoint()
	{
		int T = m_tileSize;
		// c0 starts one column inside the view, and c1 stops early enough that columns c and c+1
		// both fit. r0 is three rows below the top, so the three rows above any floor found stay
		// in view. With a 240-pixel view, T 16 and camera x 0, the columns are 1 to 12.
		int c0 = tileOf(Math.max(m_camX, 0)) + 1;
		int c1 = tileOf(Math.min(m_camX + m_viewArea.dx, m_worldW * T) - 1) - 2;
		int r0 = tileOf(Math.max(m_camY, 0)) + 3;
		int r1 = tileOf(Math.min(m_camY + m_viewArea.dy, m_worldH * T) - 1);
		int n = c1 - c0 + 1;
		for (int i = 0; i < n; i++)
		{
			int c;
			if (m_camLock == CAM_RIGHT)
				c = c0 + i;
			else if (m_camLock == CAM_LEFT)
				c = c1 - i;
			else
				c = (c0 + c1) / 2 + ((i & 1) == 0 ? i / 2 : -(i + 1) / 2);
			for (int r = r0; r <= r1; r++)
			{
				// Only the topmost floor in a column pair is tried. If its headroom holds floor or
				// water, that column is given up.
				if ((flagsIn(c, r, c + 1, r) & FLOOR) != 0)
				{
					if ((flagsIn(c, r - 3, c + 1, r - 1) & (FLOOR | SideScrollingTile.ETC_FLAG_WATER)) == 0)
						return new AEERect(c * T, r * T - 3 * T, T * 3 / 2, 3 * T);
					break;
				}
			}
		}
		// When no column fits, returns the middle of the view at its top edge.
		return new AEERect(m_camX + m_viewArea.dx / 2, m_camY, T * 3 / 2, 3 * T);
	}

	// ---------------------------------------------------------------- drawing

	/** Clips drawing to the view, keeping the clip it replaces for restoreClip. */
	public void setClip(Graphics g)
	{
		// Saves only one level: a second setClip before restoreClip overwrites the saved clip.
		AEERect.SETAEERECT(m_clip, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		g.setClip(m_viewArea.x, m_viewArea.y, m_viewArea.dx, m_viewArea.dy);
	}

	public void restoreClip(Graphics g)
	{
		g.setClip(m_clip.x, m_clip.y, m_clip.dx, m_clip.dy);
	}

	/** Draws the tiles; a boss drawn behind the world is drawn over them, before the entities. */
	public void drawWorld(Graphics g)
	{
		AEERect to = new AEERect(m_viewArea);
		// When the camera x is 0 or more, this is the view's own x plus shake. With a camera of
		// -20 the tiles start 20 pixels in, which centres a small world.
		to.x = m_offsetX + Math.max(m_camX, 0);
		to.y = m_offsetY + Math.max(m_camY, 0);
		m_tileBuffer.Draw(g, to, Math.max(m_camX, 0), Math.max(m_camY, 0));
		if (m_gs.m_boss != null && m_gs.m_boss.drawBehindWorld)
			m_gs.m_boss.Draw(g);
	}

	public void drawEntity(Graphics g, SideScrollingWorldObj obj, boolean b)
	{
		// The offsets include any shake, so entities move together with the tiles.
		obj.draw(g, m_offsetX, m_offsetY);
	}

	/** Blacks out the parts of the view above and below a world shorter than the view. */
	public void paintItBlack(Graphics g)
	{
		int h = m_worldH * m_tileSize;
		if (h >= m_viewArea.dy)
			return;
		// Example: a 240-pixel view over a 200-pixel world gives a 20-pixel band at the top and
		// another starting at y + 220, matching the -20 camera from clampCam.
		int band = (m_viewArea.dy - h) / 2;
		g.setColor(0);
		g.fillRect(m_viewArea.x, m_viewArea.y, m_viewArea.dx, band);
		g.fillRect(m_viewArea.x, m_viewArea.y + band + h, m_viewArea.dx, m_viewArea.dy - band - h);
	}
}
