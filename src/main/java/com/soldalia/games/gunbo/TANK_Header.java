/*
 * Integer constants for the tank's animation events and animation states, available to any class
 * that implements the interface.
 */
package com.soldalia.games.gunbo;

/**
 * Animation event and state IDs for the tank.
 */

interface TANK_Header {
	static final int ANIM_EVT_TANK_END = 0x00;
	static final int ANIM_EVT_TANK_ENTER = 0x01;
	static final int ANIM_EVT_TANK_IDLE = 0x02;
	static final int ANIM_EVT_TANK_MOVE = 0x03;
	static final int ANIM_EVT_TANK_CANNON = 0x04;
	static final int ANIM_EVT_TANK_FIRESPOUT = 0x05;
	static final int ANIM_EVT_TANK_GRENADE = 0x06;
	static final int ANIM_EVT_TANK_CHARGE = 0x07;
	static final int ANIM_EVT_TANK_BOSS_DIED = 0x08;
	
   /**
    * These shared events reuse the values 0x00 and 0x01, which also mean ANIM_EVT_TANK_END and
    * ANIM_EVT_TANK_ENTER, so the two sets cannot be told apart by value alone.
    */
   static final int ANIM_EVT_END = 0x00;  		 											 // ALL ANIM GROUPS
   static final int ANIM_EVT_GROUNDED = 0x01;   											 // ALL ANIM GROUPS

   /**
    * State IDs run from 0x00 to 0x0A without gaps, eleven in all.
    */
   static final int ANIM_ST_TANK_move1 = 0x00;
   static final int ANIM_ST_TANK_move2 = 0x01;
   static final int ANIM_ST_TANK_cannonAtk = 0x02;
   static final int ANIM_ST_TANK_firespoutAtk = 0x03;
   static final int ANIM_ST_TANK_grenadeAtk = 0x04;
   static final int ANIM_ST_TANK_charge1 = 0x05;
   static final int ANIM_ST_TANK_charge2 = 0x06;
   static final int ANIM_ST_TANK_idle = 0x07;
   static final int ANIM_ST_TANK_death1 = 0x08;
   static final int ANIM_ST_TANK_death2 = 0x09;
   static final int ANIM_ST_TANK_death3 = 0x0A; 
    
   
}
