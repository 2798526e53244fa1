/*
 * Integer IDs for the torso sprite's animation states and events. Every name suffix and value is
 * identical to P2_TORSO_Header, so a given state has one number in both headers.
 */
package com.soldalia.games.gunbo;

interface P_TORSO_Header {
	 public static final int ANIM_ST_P_TORSO_idle = 0;
	 public static final int ANIM_ST_P_TORSO_shoot_f = 1;
	 public static final int ANIM_ST_P_TORSO_shoot_uf = 2;
	 public static final int ANIM_ST_P_TORSO_shoot_df = 3;
	 public static final int ANIM_ST_P_TORSO_shoot_u = 4;
	 public static final int ANIM_ST_P_TORSO_rail_idle = 5;
	 public static final int ANIM_ST_P_TORSO_rail_1 = 6;
	 public static final int ANIM_ST_P_TORSO_rail_2 = 7;
	 public static final int ANIM_ST_P_TORSO_rail_3 = 8;
	 public static final int ANIM_ST_P_TORSO_rail_4 = 9;
	 public static final int ANIM_ST_P_TORSO_rail_5 = 10;
	 public static final int ANIM_ST_P_TORSO_rail_6 = 11;
	 /**
	  * The five rail_shoot states take 12 to 16 and the three wall_shoot states take 26 to 28. The
	  * legs header has no shoot states, so these numbers have no legs counterpart.
	  */
	 public static final int ANIM_ST_P_TORSO_rail_shoot_f = 12;
	 public static final int ANIM_ST_P_TORSO_rail_shoot_uf = 13;
	 public static final int ANIM_ST_P_TORSO_rail_shoot_u = 14;
	 public static final int ANIM_ST_P_TORSO_rail_shoot_df = 15;
	 public static final int ANIM_ST_P_TORSO_rail_shoot_d = 16;
	 public static final int ANIM_ST_P_TORSO_wall_idle = 17;
	 public static final int ANIM_ST_P_TORSO_wall_1 = 18;
	 public static final int ANIM_ST_P_TORSO_wall_2 = 19;
	 public static final int ANIM_ST_P_TORSO_wall_3 = 20;
	 public static final int ANIM_ST_P_TORSO_wall_4 = 21;
	 public static final int ANIM_ST_P_TORSO_wall_5 = 22;
	 public static final int ANIM_ST_P_TORSO_wall_6 = 23;
	 public static final int ANIM_ST_P_TORSO_wall_7 = 24;
	 public static final int ANIM_ST_P_TORSO_wall_8 = 25;
	 public static final int ANIM_ST_P_TORSO_wall_shoot_ub = 26;
	 public static final int ANIM_ST_P_TORSO_wall_shoot_b = 27;
	 public static final int ANIM_ST_P_TORSO_wall_shoot_db = 28;


	 /**
	  * Event codes restart at 0 and overlap the state numbers, so an event value must not be
	  * mistaken for a state value.
	  */
	 public static final int ANIM_EVT_P_TORSO_END = 0;
	 public static final int ANIM_EVT_P_TORSO_GROUNDED = 1;
     public static final int ANIM_EVT_P_TORSO_NEXT = 2;

     public static final int ANIM_EVT_END = 0;
	 public static final int ANIM_EVT_GROUNDED = 1;
}
