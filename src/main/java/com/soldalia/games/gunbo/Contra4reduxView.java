package com.soldalia.games.gunbo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface the game draws on. It takes surface callbacks and key focus, while drawing happens
 * through the game thread's repaint.
 */
public class Contra4reduxView extends SurfaceView implements SurfaceHolder.Callback {
  public Context mContext;

  public Contra4reduxView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // register our interest in hearing about changes to our surface
    getHolder().addCallback(this);

    setFocusable(true); // make sure we get key events
  }

  /*
   * Callback invoked when the Surface has been created and is ready to be
   * used.
   */
  public void surfaceCreated(SurfaceHolder holder) {
  }

  /*
   * Callback invoked when the Surface has been destroyed and must no longer be
   * touched. WARNING: after this method returns, the Surface/Canvas must
   * never be touched again!
   */
  public void surfaceDestroyed(SurfaceHolder holder) {
  }

  /**
   * The flag makes the next repaint skip engine drawing and clear again, so nothing drawn at the
   * old size stays visible.
   */
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // indicate that size changed
      Contra4redux.s_SurfaceChangedSentinel = true;
      // Just make black so that currently visible content will disappear ASAP
      Canvas c = holder.lockCanvas(null);
      c.drawRGB(0, 0, 0);
      holder.unlockCanvasAndPost(c);
  }
 
  
}
