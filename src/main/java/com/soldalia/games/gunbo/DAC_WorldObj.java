/*
 * Connects a DashAnimationController to the side-scrolling world. Every operation passes the
 * object's current state, the state's start time and the object itself to the controller. The area
 * getters take the controller's rect for the current state and shift it by the object's world
 * position. Landing resets vertical speed and, after a jump or fall, horizontal speed.
 */
package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;

/**
 * Wraps around the DashAnimationController so it can be connected to the world
 * system.
 */
class DAC_WorldObj extends SideScrollingWorldObj {
  protected DashAnimationController m_pDac;
  protected int m_state;
  protected long m_stateStart;

  /**
   * Event codes passed to the controller's HandleEvent; eventHitGround sends EDACPE_HIT_GROUND.
   */
  public static final byte EDACPE_STATE_END = 0;
  public static final byte EDACPE_HIT_GROUND = 1;
  public static final byte EDACPE_COUNT = 2;
  
  public DAC_WorldObj(DashAnimationController pDac) {
    m_pDac = pDac;
  }

  public boolean HandleEvent(int evt, long time) {
    return m_pDac.HandleEvent(m_state, m_stateStart, evt, time, this);
  }

  public int getCurrentState() {
    return m_state;
  }

  /**
   * Example: a controller rect at (4,-10) for an object at (100,200) gives (104,190); a copy is
   * made so the controller's rect is left unshifted.
   */
  public AEERect getPhysicalArea() {
    AEERect rect = new AEERect(m_pDac.getPhysicalArea(m_state));
    rect.x += pos.x;
    rect.y += pos.y;
    return rect;
  }

  public AEERect getAttackArea() {
    AEERect rect = new AEERect(m_pDac.getAttackArea(m_state, facingRight));
    rect.x += pos.x;
    rect.y += pos.y;
    return rect;
  }

  public void Update() {
    m_pDac.UpdateState(m_state, m_stateStart, DashResourceProvider.getTime(1), this);
  }

  /**
   * The controller sees the landing before the velocities and onGround change.
   */
  public void eventHitGround() {
    m_pDac.HandleEvent(m_state, m_stateStart, EDACPE_HIT_GROUND, DashResourceProvider.getTime(1), this);
    velY = 0;
    // landing from a jump or fall stops horizontal movement
    if (!onGround) {
      velX = 0;
    }
    onGround = true;
  }

  public void eventHitWall() {
  }

  public void eventHitWater(int currentFluid, int currentFluidHeight) {
  }

  public void draw(Graphics g, int offX, int offY) {
    m_pDac.Draw(g, m_state, offX + pos.x, offY + pos.y, facingRight);

    // After drawing, pos takes the width and height of the current state's physical area, so later
    // collision uses the size of the state just drawn.
    AEERect area = m_pDac.getPhysicalArea(m_state);
    pos.dx = area.dx;
    pos.dy = area.dy;
  }

  public void eventCanUseStairs(boolean onStairs, AEERect rect, int oldY) {
  }

  public void eventCanContinueClimbing(boolean canContinue, AEERect rect, int oldY) {
  }
}
