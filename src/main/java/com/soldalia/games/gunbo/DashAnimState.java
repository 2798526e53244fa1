/*
 * Holds one animation state: its collision and attack rectangles, period, draw entries and
 * transition table value.
 */
package com.soldalia.games.gunbo;

class DashAnimState
{
  public AEERect physicalArea = new AEERect();
  public AEERect attackArea = new AEERect();
  public int period;
  public DashAnimDrawInfo drawInfos[];
  public int transitionTable;

  public DashAnimState(int nInfos)
  {
    // The array slots stay null until filled by the caller.
    drawInfos = new DashAnimDrawInfo[nInfos];
  }
}
