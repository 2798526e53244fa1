package com.soldalia.games.gunbo;

/**
 * One slot in the particle pool. A type of 0 matches PSM_TYPE_INACTIVE and marks the slot as free.
 */
class ParticleObj {
	public ParticleObj() {
		type = ParticleSystemMgr.PSM_TYPE_INACTIVE; // Inactive by default
	}

	/**
	 * Animation starts at firstFrame and startY copies y1. startX and color stay 0.
	 */
	public ParticleObj(byte pType, int x1, int y1, int vx, int vy, long sTime, long lSpan, int imgAsset, byte firstFrame1, byte numFram) {
		type = pType;
		x = x1;
		y = y1;
		velX = vx;
		velY = vy;
		startTime = sTime;
		startY = y1;
		lifeSpan = lSpan;
		img = DashResourceProvider.getImage(imgAsset);
		firstFrame = firstFrame1;
		frame = firstFrame1;
		numFrames = numFram;
		text = null;
	}

	public byte type;

	public int startX;
	public int x;
	public int y;
	public int velX;
	public int velY;
	public long startTime;
	public int startY;
	public long lifeSpan;
	public DashImage img; // Image for this particle
	public byte frame; // Current frame
	public byte firstFrame; // First frame of particle image
	public byte numFrames; // Number of frames in particle animation
	/**
	 * Cast to int when drawn, so only the low 32 bits are used.
	 */
	public long color; // Color used when the particle has no image
	public String text; // Text for floating damage points
}
