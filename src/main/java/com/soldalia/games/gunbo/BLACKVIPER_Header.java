/*
 * Integer codes for the BLACKVIPER boss animations: event codes counted up from a zero end marker,
 * and animation state indices numbered 0 to 5.
 */
package com.soldalia.games.gunbo;

interface BLACKVIPER_Header {
    static final int ANIM_EVT_BLACKVIPER_END = 0;
    /**
     * Each event is an offset from ANIM_EVT_BLACKVIPER_END, so changing that base shifts every
     * event code after it.
     */
    static final int ANIM_EVT_BLACKVIPER_IDLE = ANIM_EVT_BLACKVIPER_END + 1;
    static final int ANIM_EVT_BLACKVIPER_ARM_ATTACK = ANIM_EVT_BLACKVIPER_END + 2;
    static final int ANIM_EVT_BLACKVIPER_BRAIN_PURPLE_ATTACK = ANIM_EVT_BLACKVIPER_END + 3;
    static final int ANIM_EVT_BLACKVIPER_BRAIN_SPREAD_ATTACK = ANIM_EVT_BLACKVIPER_END + 4;
    static final int ANIM_EVT_BLACKVIPER_BOSS_DIED = ANIM_EVT_BLACKVIPER_END + 5;
    
    /**
     * These generic codes reuse the values 0 and 1, the same as BLACKVIPER END and IDLE, so a
     * value alone does not show which set it came from.
     */
    static final int ANIM_EVT_END = 0;        // All forward declarations end, dont change
    static final int ANIM_EVT_GROUNDED = 1;    

    static final int ANIM_ST_BLACKVIPER_idle = 0;
    static final int ANIM_ST_BLACKVIPER_armAtk1 = 1;
    static final int ANIM_ST_BLACKVIPER_brainPurpleAtk1 = 2;
    static final int ANIM_ST_BLACKVIPER_brainSpreadAtk1 = 3;
    static final int ANIM_ST_BLACKVIPER_death1 = 4;
    static final int ANIM_ST_BLACKVIPER_death2 = 5;
}
