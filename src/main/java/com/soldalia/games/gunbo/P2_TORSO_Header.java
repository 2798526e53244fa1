/*
 * Integer IDs for one torso sprite's animation states, plus the event codes for its animation. A
 * class that implements the interface can use these names unqualified. The values match
 * P_TORSO_Header name for name.
 */
package com.soldalia.games.gunbo;

interface P2_TORSO_Header {
	 /**
	  * States run from 0 to 28 with no gaps, so a new state would take 29. Interface fields are
	  * implicitly public, static and final, so these modifiers change nothing.
	  */
	 public static final int ANIM_ST_P2_TORSO_idle = 0;
	 public static final int ANIM_ST_P2_TORSO_shoot_f = 1;
	 public static final int ANIM_ST_P2_TORSO_shoot_uf = 2;
	 public static final int ANIM_ST_P2_TORSO_shoot_df = 3;
	 public static final int ANIM_ST_P2_TORSO_shoot_u = 4;
	 public static final int ANIM_ST_P2_TORSO_rail_idle = 5;
	 public static final int ANIM_ST_P2_TORSO_rail_1 = 6;
	 public static final int ANIM_ST_P2_TORSO_rail_2 = 7;
	 public static final int ANIM_ST_P2_TORSO_rail_3 = 8;
	 public static final int ANIM_ST_P2_TORSO_rail_4 = 9;
	 public static final int ANIM_ST_P2_TORSO_rail_5 = 10;
	 public static final int ANIM_ST_P2_TORSO_rail_6 = 11;
	 public static final int ANIM_ST_P2_TORSO_rail_shoot_f = 12;
	 public static final int ANIM_ST_P2_TORSO_rail_shoot_uf = 13;
	 public static final int ANIM_ST_P2_TORSO_rail_shoot_u = 14;
	 public static final int ANIM_ST_P2_TORSO_rail_shoot_df = 15;
	 public static final int ANIM_ST_P2_TORSO_rail_shoot_d = 16;
	 public static final int ANIM_ST_P2_TORSO_wall_idle = 17;
	 public static final int ANIM_ST_P2_TORSO_wall_1 = 18;
	 public static final int ANIM_ST_P2_TORSO_wall_2 = 19;
	 public static final int ANIM_ST_P2_TORSO_wall_3 = 20;
	 public static final int ANIM_ST_P2_TORSO_wall_4 = 21;
	 public static final int ANIM_ST_P2_TORSO_wall_5 = 22;
	 public static final int ANIM_ST_P2_TORSO_wall_6 = 23;
	 public static final int ANIM_ST_P2_TORSO_wall_7 = 24;
	 public static final int ANIM_ST_P2_TORSO_wall_8 = 25;
	 public static final int ANIM_ST_P2_TORSO_wall_shoot_ub = 26;
	 public static final int ANIM_ST_P2_TORSO_wall_shoot_b = 27;
	 public static final int ANIM_ST_P2_TORSO_wall_shoot_db = 28;


	 /**
	  * Event codes are numbered separately from states, so 0 here means END, not idle.
	  */
	 public static final int ANIM_EVT_P2_TORSO_END = 0;
	 public static final int ANIM_EVT_P2_TORSO_GROUNDED = 1;
     public static final int ANIM_EVT_P2_TORSO_NEXT = 2;

     /**
      * These repeat END and GROUNDED with the same values. A class implementing two of these
      * headers must qualify the names, because Java treats a simple name inherited from two
      * interfaces as ambiguous.
      */
     public static final int ANIM_EVT_END = 0;
	 public static final int ANIM_EVT_GROUNDED = 1;
}
