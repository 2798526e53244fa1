package com.soldalia.games.gunbo;

/**
 * One drawn layer of a state: resource, frame and placement offset.
 */
class DashAnimDrawInfo
{
  int resID;
  int frame;
  int offsetX;        // Where to display.
  int offsetY;        // Where to display.
}
