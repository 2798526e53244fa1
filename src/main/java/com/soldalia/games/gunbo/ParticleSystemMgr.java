package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

/**
 * Fixed pool of 128 particles allocated once. Creators claim inactive slots and Update frees them
 * by resetting type, so nothing is allocated during play.
 */
class ParticleSystemMgr implements SPDefines {

	protected final static byte PSM_TYPE_INACTIVE = 0; // Inactive particle
														// object
	protected final static byte PSM_TYPE_LINEAR = 1; // Linear particle
														// movement
	protected final static byte PSM_TYPE_CURVE_XY = 2; // Curved movement in
														// x/y directions
	protected final static byte PSM_TYPE_LINEAR_W_GRAV = 3; // Linear with
															// gravity
	protected final static byte PSM_TYPE_CURVE_XY_ANIM = 4; // Curved XY
															// movement with
															// Y animation
	protected final static byte PSM_TYPE_JUMP_GRAV_ANIM = 5; // Jump with
																// gravity
																// animation
	protected final static byte PSM_TYPE_LINEAR_SMOKE = 6; // Linear slowing
															// smoke

	protected final static int PSM_MAX_NUM_PARTICLES = 128;
	protected ParticleObj[] m_particles; // Array of particle system objects
	protected long m_lastUpdate;
	/**
	 * Height of image 93. Spawn velocities are scaled by TILE_SIZE / 16 so motion follows tile
	 * size, e.g. rand 3 with a 32 px tile gives 6 px per tick.
	 */
	protected int TILE_SIZE;

	public ParticleSystemMgr() {
		// Create list of particle objects
		m_particles = new ParticleObj[PSM_MAX_NUM_PARTICLES];

		for (int n = 0; n < PSM_MAX_NUM_PARTICLES; n++) {
			m_particles[n] = new ParticleObj();
		}

		m_lastUpdate = DashResourceProvider.getTime(1);

		TILE_SIZE = DashResourceProvider.getImage(93)
				.getHeight();
	}

	public void Render(Graphics g, int winX, int winY) {
		int c = g.getColor();
		for (int n = 0; n < PSM_MAX_NUM_PARTICLES; n++) {
			if (m_particles[n].type != PSM_TYPE_INACTIVE) {
				if (m_particles[n].img != null) {
					
						// Particles moving left are drawn mirrored. Zero or rightward velocity
						// draws normally.
						if (m_particles[n].velX<0) {
							m_particles[n].img.drawFlipped(g, winX + m_particles[n].x,
									winY + m_particles[n].y, m_particles[n].frame, Graphics.HCENTER | Graphics.VCENTER);
						} else {
							m_particles[n].img.draw(g, winX + m_particles[n].x,
									winY + m_particles[n].y, m_particles[n].frame, Graphics.HCENTER | Graphics.VCENTER);
						}
					
				} else if (m_particles[n].text != null) {
					DashResourceProvider.getFont(0).drawString(g, m_particles[n].text,
							winX + m_particles[n].x, winY + m_particles[n].y, Graphics.HCENTER | Graphics.BOTTOM);
				} else {
					// A particle without an image or text is drawn as a single pixel, a zero-length line.
					g.setColor((int) m_particles[n].color);
					g.drawLine(m_particles[n].x + winX, m_particles[n].y + winY,
							m_particles[n].x + winX, m_particles[n].y + winY);
					
				}
			}
		}
		// Restore the caller's colour, which pixel particles overwrite.
		g.setColor(c);
	}

	public void Update() {
		long time = DashResourceProvider.getTime(1);
        
        // Particles advance at most one step per call and only after 50 ms or more. Speeds are
        // therefore pixels per tick, and a long stall still moves them just one step.
        if (time - m_lastUpdate >= 50L) { 

		m_lastUpdate = time;

		for (int n = 0; n < PSM_MAX_NUM_PARTICLES; n++) {
			if (m_particles[n].type == PSM_TYPE_INACTIVE) {
				continue;
			}

			// Check to see if particle has expired
			if ((m_particles[n].lifeSpan != -1)
					&& (m_particles[n].startTime + m_particles[n].lifeSpan < time)) {
				m_particles[n].type = PSM_TYPE_INACTIVE;
				continue;
			}

			// Update particle animation
			m_particles[n].frame++;

			// The sum is computed as int. When numFrames is 0 the frame wraps back to firstFrame
			// on every tick.
			if (m_particles[n].frame >= (m_particles[n].firstFrame
					+ m_particles[n].numFrames)) {
				// End of animation
				if (m_particles[n].lifeSpan == -1) {
					// Particles without a life span end with their animation
					m_particles[n].type = PSM_TYPE_INACTIVE;
					continue;
				} else {
					// Reset to first frame
					m_particles[n].frame = m_particles[n].firstFrame;
				}
			}

			int dx, dy;
			int percent;

			// Determine position based on current time
			switch (m_particles[n].type) {
			case PSM_TYPE_LINEAR:
				// Linear movement
				m_particles[n].x += m_particles[n].velX;
				m_particles[n].y += m_particles[n].velY;
				break;
			case PSM_TYPE_CURVE_XY:
			case PSM_TYPE_CURVE_XY_ANIM:
				// Curved XY movement
				percent = (int) (((time - m_particles[n].startTime) * 100)
						/ m_particles[n].lifeSpan);

				// Fix for <1 velocity
				dx = (m_particles[n].velX * (100 - percent)) / 100;
				
				// Forces a step of at least one pixel so a particle never stalls near the end of
				// the curve.
				if (Math.abs(dx) == 0)
					dx = (m_particles[n].velX > 0) ? 1 : -1;

				dy = (percent * m_particles[n].velY) / 100;
				
				if (Math.abs(dy) == 0)
					dy = (m_particles[n].velY > 0) ? 1 : -1;

				m_particles[n].x += dx;
				m_particles[n].y += dy;
				break;
			case PSM_TYPE_LINEAR_W_GRAV:
				// Linear with gravity
				m_particles[n].x += m_particles[n].velX;
				m_particles[n].y += m_particles[n].velY;

				// Increment y velocity
				m_particles[n].velY += 1;
				break;

			case PSM_TYPE_JUMP_GRAV_ANIM:
				// Jump movement with frame based on elapsed time
				percent = (int) (((time - m_particles[n].startTime) * 100)
						/ m_particles[n].lifeSpan);

				// Frame is percent / 25, capped at 2, e.g. 60 % gives frame 2.
				m_particles[n].frame = (byte) (percent / 25); // Hack - 4
																// frames
				if (m_particles[n].frame > 2) {
					// Use last frame for now
					m_particles[n].frame = 2;
				}

				// The particle rises by velY over the first third of its life, falls back over the
				// second third, then rests at startY. Example: velY 30 at 16 % gives startY - 14.
				if (percent < 33) {
					m_particles[n].y = m_particles[n].startY - (m_particles[n].velY * percent) / 33;
				} else if (percent < 66) {
					percent = percent - 33;
					m_particles[n].y = (m_particles[n].startY - m_particles[n].velY) + (m_particles[n].velY * percent) / 33;
				} else {
					m_particles[n].y = m_particles[n].startY;
				}
				m_particles[n].x = m_particles[n].startX + (percent * m_particles[n].velX) / 100;

				break;

			case PSM_TYPE_LINEAR_SMOKE:
				m_particles[n].x += m_particles[n].velX;
				m_particles[n].y += m_particles[n].velY;

				// Smoke starts moving down and loses 2 px/tick each tick. With 4 frames it ends
				// after a few ticks, e.g. steps 4, 2, 0 for a 32 px tile.
				m_particles[n].velY -= 2;
				break;
			}
		}
        }
	}

	// Create explosion at specified coordinates
	public void createSingleExplosion(int x, int y, boolean randomVelocity) {

		// Find next free particle object
		int p;
		// Linear scan for the first free slot.
		for (p = 0; p < PSM_MAX_NUM_PARTICLES; p++) {
			if (m_particles[p].type == PSM_TYPE_INACTIVE)
				break;
		}

		// Pool full: the explosion is dropped silently.
		if (p == PSM_MAX_NUM_PARTICLES) {
			// No more particle objects
			return;
		}
		// Ok, we have a particle, set up attributes
		m_particles[p].type = PSM_TYPE_LINEAR;
		m_particles[p].frame = 0;
		m_particles[p].firstFrame = 0;
		m_particles[p].numFrames = 7;
		m_particles[p].x = x;
		m_particles[p].y = y;

		// Random velocity
		m_particles[p].velX = randomVelocity ? (DashResourceProvider.getRand(-4, 4) * TILE_SIZE)
				/ 16 : 0;
		m_particles[p].velY = randomVelocity ? (DashResourceProvider.getRand(-4, 4) * TILE_SIZE)
				/ 16
				: 0;
		m_particles[p].img = DashResourceProvider
				.getImage(243);

		m_particles[p].color = 0;
		// Freed once its 7 frames have played.
		m_particles[p].lifeSpan = -1; // ends with its animation
		// startTime is not read here because the type is linear and lifeSpan is -1.
		m_particles[p].startTime = DashResourceProvider
				.getAppTime();
	}

	//
	// Particle system specific functions
	//

	public void createRailGunSmoke(int x, int y) {

		// Find next free particle object
		int p;
		for (p = 0; p < PSM_MAX_NUM_PARTICLES; p++) {
			if (m_particles[p].type == PSM_TYPE_INACTIVE)
				break;
		}

		if (p == PSM_MAX_NUM_PARTICLES) {
			// No more particle objects
			return;
		}

		// Ok, we have a particle, set up attributes
		m_particles[p].type = PSM_TYPE_LINEAR_SMOKE;
		m_particles[p].frame = 0;
		m_particles[p].firstFrame = 0;
		m_particles[p].numFrames = 4;
		m_particles[p].x = x;
		m_particles[p].y = y;
		m_particles[p].velX = 0;
		// Initial downward speed is one eighth of the tile height.
		m_particles[p].velY = DashResourceProvider.getImage(
				93).getHeight() / 8;
		m_particles[p].img = DashResourceProvider
				.getImage(45);

		m_particles[p].color = 0;
		m_particles[p].lifeSpan = -1; // ends with its animation
		m_particles[p].startTime = DashResourceProvider.getAppTime();
	}

	public void createRockExplosion(int x, int y) {
		// Find next free particle object
		int p;
		for (p = 0; p < PSM_MAX_NUM_PARTICLES; p++) {
			if (m_particles[p].type == PSM_TYPE_INACTIVE)
				break;
		}

		if (p == PSM_MAX_NUM_PARTICLES) {
			// No more particle objects
			return;
		}

		int m;
		// Up to 18 debris pieces. Fewer are created if the pool fills part way.
		for (m = 0; m < 18; m++) {
			// Ok, we have a particle, set up attributes
			m_particles[p].type = PSM_TYPE_LINEAR_W_GRAV;
			m_particles[p].frame = 0;
			m_particles[p].firstFrame = 0;
			m_particles[p].numFrames = 1;
			m_particles[p].x = x;
			m_particles[p].y = y;

			m_particles[p].velX = (DashResourceProvider.getRand(-3, 3) *
                                                           TILE_SIZE)/ 16;
			// Debris launches upward and gravity in Update pulls it back down during its 3.5 s
			// life.
			m_particles[p].velY = (DashResourceProvider.getRand(-3, -10) *
                                                           TILE_SIZE)/ 16;

			m_particles[p].img = DashResourceProvider
					.getImage(DashResourceProvider.getRand(239, 242));

			m_particles[p].color = 0;
			m_particles[p].lifeSpan = 3500;
			m_particles[p].startTime = DashResourceProvider
					.getTime(1);

			// Find next free particle object
			int next;
			for (next = p + 1; next < PSM_MAX_NUM_PARTICLES; next++) {
				if (m_particles[next].type == PSM_TYPE_INACTIVE)
					break;
			}

			// No free slot after p. If p is not the last slot, stop here. If it is, the remaining
			// iterations rewrite that same slot.
			if (next == PSM_MAX_NUM_PARTICLES) {
				if (p + 1 < PSM_MAX_NUM_PARTICLES) {
					// No more particle objects
					return;
				}
				// Last slot of the array is reused
				next = p;
			}
			p = next;

		}
	}

	public void createEnemyExplosion(int x, int y) {
		// Find next free particle object
		int p;
		for (p = 0; p < PSM_MAX_NUM_PARTICLES; p++) {
			if (m_particles[p].type == PSM_TYPE_INACTIVE) {
				break;
			}
		}

		if (p == PSM_MAX_NUM_PARTICLES) {
			// No more particle objects
			return;
		}

		int m;
		// Up to 15 fragments, stopping early if the pool runs out.
		for (m = 0; m < 15; m++) {
			// Ok, we have a particle, set up attributes
			m_particles[p].type = PSM_TYPE_LINEAR;
			m_particles[p].frame = 0;
			m_particles[p].firstFrame = 0;
			m_particles[p].numFrames = 7;
			m_particles[p].x = x;
			m_particles[p].y = y;

			// Random velocity
			m_particles[p].velX = (DashResourceProvider.getRand(-4, 4) *
                                            TILE_SIZE)/ 16;
			m_particles[p].velY = (DashResourceProvider.getRand(-4, 4) *
                                            TILE_SIZE)/ 16;

			m_particles[p].img = DashResourceProvider
					.getImage(243);

			m_particles[p].color = 0;
			m_particles[p].lifeSpan = -1; // ends with its animation
			m_particles[p].startTime = DashResourceProvider
					.getTime(1);

			// Find next free particle object
			int next;
			for (next = p + 1; next < PSM_MAX_NUM_PARTICLES; next++) {
				if (m_particles[next].type == PSM_TYPE_INACTIVE)
					break;
			}

			if (next == PSM_MAX_NUM_PARTICLES) {
				if (p + 1 < PSM_MAX_NUM_PARTICLES) {
					// No more particle objects
					return;
				}
				// Last slot of the array is reused
				next = p;
			}
			p = next;
		}
	}

	public void createFireballEmbers(int x, int y) {
		int p;

		// Find free particle object
		for (p = 0; p < PSM_MAX_NUM_PARTICLES; p++) {
			if (m_particles[p].type == PSM_TYPE_INACTIVE) {
				break;
			}
		}

		if (p == PSM_MAX_NUM_PARTICLES) {
			// No more particle objects
			return;
		}
		m_particles[p].type = PSM_TYPE_LINEAR;
		m_particles[p].frame = 0;
		m_particles[p].firstFrame = 0;
		m_particles[p].numFrames = 4;
		m_particles[p].x = x;
		m_particles[p].y = y;

		m_particles[p].velX = 0;
		// Embers rise straight up with a looping 4-frame animation for about one second.
		m_particles[p].velY = (DashResourceProvider.getRand(-2, -3) *
                                TILE_SIZE)/ 16;

		m_particles[p].img = DashResourceProvider
				.getImage(231);

		m_particles[p].color = 0;
		m_particles[p].lifeSpan = 1000; // ~ 1 sec
		m_particles[p].startTime = DashResourceProvider
				.getTime(1);
	}

	public void createContainerExplosion(int x, int y) {
	}

	public void createDamageNumbers(int x, int y, String points) {

		// Find next free particle object
		int p;
		for (p = 0; p < PSM_MAX_NUM_PARTICLES; p++) {
			if (m_particles[p].type == PSM_TYPE_INACTIVE)
				break;
		}

		// Unlike the other creators, damage numbers never get dropped: when the pool is full they
		// overwrite slot 0 even if it is active.
		if (p == PSM_MAX_NUM_PARTICLES) {
			// No more particle objects, reuse the first one
			p = 0;
		}

		int m;
		for (m = 0; m < 1; m++) {
			// Ok, we have a particle, set up attributes
			m_particles[p].type = PSM_TYPE_LINEAR;
			m_particles[p].frame = 0;
			m_particles[p].firstFrame = 0;
			// With 0 frames the frame stays at 0, so the 2000 ms lifespan alone ends the particle.
			m_particles[p].numFrames = 0;
			m_particles[p].x = x;
			m_particles[p].y = y;

			// Float upwards
			m_particles[p].velX = 0;
			// Moves up 1 px per tick, about 40 px over 2 s at 50 ms ticks.
			m_particles[p].velY = -1;

			m_particles[p].color = 0;
			m_particles[p].img = null;
			m_particles[p].text = points;
			m_particles[p].lifeSpan = 2000;
			m_particles[p].startTime = DashResourceProvider
					.getTime(1);

			// Find next free particle object
			int next;
			for (next = p + 1; next < PSM_MAX_NUM_PARTICLES; next++) {
				if (m_particles[next].type == PSM_TYPE_INACTIVE)
					break;
			}

			if (next == PSM_MAX_NUM_PARTICLES) {
				if (p + 1 < PSM_MAX_NUM_PARTICLES) {
					// No more particle objects
					return;
				}
				// Last slot of the array is reused
				next = p;
			}
			p = next;
		}
	}
}
