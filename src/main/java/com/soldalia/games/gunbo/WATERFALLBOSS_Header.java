/*
 * Numeric ids for the waterfall boss's animation events and states. Event and state numbers do not
 * line up: arm attack is event 2 and state 2, but tail attack is event 3 and state 1, beam attack
 * event 4 and state 3, and ANIM_EVT_END shares 0 with ANIM_EVT_WATERFALLBOSS_END.
 */
package com.soldalia.games.gunbo;

interface WATERFALLBOSS_Header {
    public final static int ANIM_EVT_END = 0;
    public final static int ANIM_EVT_GROUNDED = 1;
    public final static int ANIM_EVT_WATERFALLBOSS_ARM_ATTACK = 2;
    public final static int ANIM_EVT_WATERFALLBOSS_BEAM_ATTACK = 4;
    public final static int ANIM_EVT_WATERFALLBOSS_BOSS_DIED = 5;
    public final static int ANIM_EVT_WATERFALLBOSS_END = 0;
    public final static int ANIM_EVT_WATERFALLBOSS_IDLE = 1;
    public final static int ANIM_EVT_WATERFALLBOSS_TAIL_ATTACK = 3;
    public final static int ANIM_ST_WATERFALLBOSS_armAtk1 = 2;
    public final static int ANIM_ST_WATERFALLBOSS_beamAtk1 = 3;
    public final static int ANIM_ST_WATERFALLBOSS_death1 = 4;
    public final static int ANIM_ST_WATERFALLBOSS_death2 = 5;
    public final static int ANIM_ST_WATERFALLBOSS_idle = 0;
    public final static int ANIM_ST_WATERFALLBOSS_tailAtk1 = 1;
}
