/*
 * Numeric ids for the wall boss's animation events and states. Each DO event id equals its
 * matching state id, and ANIM_EVT_END and ANIM_EVT_GROUNDED share values 0 and 1 with the enter
 * and idle events.
 */
package com.soldalia.games.gunbo;

interface WALLBOSS_Header {
    public final static int ANIM_EVT_END = 0;
    public final static int ANIM_EVT_GROUNDED = 1;
    public final static int ANIM_EVT_WALLBOSS_DO_ATTACK = 2;
    public final static int ANIM_EVT_WALLBOSS_DO_DIE = 3;
    public final static int ANIM_EVT_WALLBOSS_DO_ENTER = 0;
    public final static int ANIM_EVT_WALLBOSS_DO_IDLE = 1;
    public final static int ANIM_EVT_WALLBOSS_DO_RUNOFF = 4;
    public final static int ANIM_ST_WALLBOSS_STATE_ATTACK = 2;
    public final static int ANIM_ST_WALLBOSS_STATE_DIED = 3;
    public final static int ANIM_ST_WALLBOSS_STATE_ENTER = 0;
    public final static int ANIM_ST_WALLBOSS_STATE_IDLE = 1;
    public final static int ANIM_ST_WALLBOSS_STATE_RUNOFF = 4;
}
