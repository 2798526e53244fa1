/*
 * Integer IDs for the body sprite's animation states, numbered 0 through 10, and for its END,
 * GROUNDED and NEXT events. The event numbers match those in the other headers.
 */
package com.soldalia.games.gunbo;

interface P_BODY_Header {
	 public static final int ANIM_ST_P_BODY_jump_1 = 0;
	 public static final int ANIM_ST_P_BODY_jump_2 = 1;
	 public static final int ANIM_ST_P_BODY_jump_3 = 2;
	 public static final int ANIM_ST_P_BODY_jump_4 = 3;
	 public static final int ANIM_ST_P_BODY_dead = 4;
	 public static final int ANIM_ST_P_BODY_sniper = 5;
	 public static final int ANIM_ST_P_BODY_grapple_fire = 6;
	 public static final int ANIM_ST_P_BODY_grapple_hit = 7;
	 public static final int ANIM_ST_P_BODY_grapple_pull = 8;
	 public static final int ANIM_ST_P_BODY_body_dead_air = 9;
	 public static final int ANIM_ST_P_BODY_body_dead_ground = 10;


	 public static final int ANIM_EVT_P_BODY_END = 0;
	 public static final int ANIM_EVT_P_BODY_GROUNDED = 1;
     public static final int ANIM_EVT_P_BODY_NEXT = 2;

     /**
      * Same values as the prefixed END and GROUNDED above, so either name gives the same number.
      */
     public static final int ANIM_EVT_END = 0;
	 public static final int ANIM_EVT_GROUNDED = 1;
}
