/*
 * Runs the game as a full-screen activity whose inner thread hosts a DashEngine and feeds it
 * drawing, key and touch input. onCreate reads the keyboard configuration, picks a key layout from
 * the device model and sets an asset level. onStart lazily creates and starts the thread, whose
 * run stores the engine in the static ash field. Key and touch events reach the engine through the
 * thread, and repaint draws through it. Every call into the engine holds the view's SurfaceHolder
 * as its lock. s_SurfaceChangedSentinel is shared with Contra4reduxView.surfaceChanged so that a
 * resize clears the screen to black. onKeyDown, onKeyUp and onTouchEvent use the thread field
 * directly, so it must already exist.
 */
package com.soldalia.games.gunbo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.lcdui.Graphics;

import lohan.SmaliHook;

public class Contra4redux extends Activity
{
  /**
   * Set in onCreate; translateKeyEvent reads the keyboard type through it.
   */
  public static Contra4redux me = null;

  /**
   * Null until the game thread's run creates the engine, so every forwarding method checks it
   * first.
   */
  public static DashEngine ash = null;
  /**
   * Raised by the view's surfaceChanged or by repaint when the display size changes during a
   * frame; while it is raised, repaint skips engine drawing, clears the canvas to black and then
   * lowers it.
   */
  public static boolean s_SurfaceChangedSentinel = false;
  /**
   * Keeps onStart from calling the thread's start(Contra4redux) again when the activity is
   * restarted.
   */
  boolean started = false;

  public boolean m_bKeyboardAvailable = false;
  /**
   * ShowTouchControls returns true only when no hardware keyboard is available and this flag is
   * false.
   */
  public boolean m_bHideTouchControls = true;
  public int m_iKeyboardType = Configuration.KEYBOARD_NOKEYS;
  /**
   * Chosen in onCreate from the phone model: 0 selects translateWSZKey, 1 translate1QAZKey, 2
   * translateQAZKey; unlisted models keep 0.
   */
  public int m_iKeyboardSubType = 0;
  public int m_iTouchScreenType = Configuration.TOUCHSCREEN_UNDEFINED;

  private String m_sAppName = new String("CONTRA 4: REDUX");
  private String m_sDebugVersion = new String("NOT SET");
  private String m_sVersion = new String("1.0");
  /**
   * Cache for getPhoneModel; UNDEFINED means the model has not been matched yet.
   */
  private Model m_phoneModel = Model.UNDEFINED;
  private enum Model { UNDEFINED, MOTO_BACKFLIP, MOTO_CLIQ, MOTO_BLUR, MOTO_DROID, MOTO_CHARM, SAM_MOMENT, HTC_G1, MOTO_DEVOUR, LG_ALLY, HTC_MYTOUCH_SLIDE, MOTO_DROID2 }

  /**
   * The work in run blocks inside the engine, while the other methods run on the UI thread and
   * take the SurfaceHolder lock before touching the engine.
   */
  public class Contra4reduxThread extends Thread
  {
    private boolean mRun = false;
    private long mLastTime;
    long lastClock = System.currentTimeMillis();
    float fps_avg = 15;

    Contra4redux m_c4 = null;

    public Contra4reduxThread(Contra4redux c4)
    {
      m_c4 = c4;
    }

    /**
     * Wraps the Android canvas in the MIDP-style Graphics adapter so the engine's paint can draw
     * on it; nothing is drawn before the engine exists.
     */
    private void doDraw(Canvas canvas)
    {
      //
      // Javaify the low level canvas
      //
      javax.microedition.lcdui.Graphics out_g = new Graphics(canvas);
      // wrap the canvas in java graphics
      if (getAsh() != null) getAsh().paint(out_g);
    }

    /**
     * Creates the engine on this thread and publishes it through the static ash field, then hands
     * control to its go with the activity.
     */
    public void run()
    {
      setAsh(new DashEngine());
      getAsh().go(m_c4);
    }

    /**
     * Does not override Thread.start(); this overload only swaps the activity reference under the
     * lock, and the thread itself is started in getContra4reduxThread.
     */
    public void start(Contra4redux c4)
    {
      synchronized (getHolder())
      {
        m_c4 = c4;
      }
    }

    public void doStart()
    {
      synchronized (getHolder())
      {
        // Pick a starting time
        mLastTime = System.currentTimeMillis() + 100;
      }
    }

    /**
     * Forwards to the engine's hideNotify under the holder lock, so it cannot interleave with a
     * draw or an input event.
     */
    public void pause()
    {
      synchronized (getHolder())
      {
        if (getAsh() != null) {
          getAsh().hideNotify();
        }
      }
    }

    public void unpause()
    {
      synchronized (getHolder())
      {
        if (getAsh() != null)
          getAsh().showNotify();
      }
    }

    /**
     * Returns the bundle unchanged; nothing is added to it.
     */
    public Bundle saveState(Bundle map)
    {
      synchronized (getHolder())
      {
      }
      return map;
    }

    // Engine key codes: -1..-5 up/down/left/right/fire, -6/-7 soft keys,
    // -8 back/delete; digits, '*' and '#' as their ASCII values.
    int translate1QAZKey(int keycode)
    {
      switch (keycode)
      {
      case KeyEvent.KEYCODE_SOFT_LEFT: return -6;
      case KeyEvent.KEYCODE_SOFT_RIGHT: return -7;
      case KeyEvent.KEYCODE_BACK:
      case KeyEvent.KEYCODE_DEL: return -8;
      case KeyEvent.KEYCODE_1: return 49;
      case KeyEvent.KEYCODE_2:
      case KeyEvent.KEYCODE_DPAD_UP: return -1;
      case KeyEvent.KEYCODE_3: return 51;
      case KeyEvent.KEYCODE_DPAD_DOWN:
      case KeyEvent.KEYCODE_S: return -2;
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_Q: return -3;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_E: return -4;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_W:
      case KeyEvent.KEYCODE_SPACE:
      case KeyEvent.KEYCODE_ENTER: return -5;
      case KeyEvent.KEYCODE_A: return 55;
      case KeyEvent.KEYCODE_C: return 35;
      case KeyEvent.KEYCODE_D: return 57;
      case KeyEvent.KEYCODE_X: return 48;
      case KeyEvent.KEYCODE_Z: return 42;
      }
      return 0;
    }

    /**
     * Directions sit on W/X/A/D with S as fire; for example Q gives 49 ('1') and R gives 42 ('*').
     */
    int translateQAZKey(int keycode)
    {
      switch (keycode)
      {
      case KeyEvent.KEYCODE_SOFT_LEFT: return -6;
      case KeyEvent.KEYCODE_SOFT_RIGHT: return -7;
      case KeyEvent.KEYCODE_BACK:
      case KeyEvent.KEYCODE_DEL: return -8;
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_W: return -1;
      case KeyEvent.KEYCODE_DPAD_DOWN:
      case KeyEvent.KEYCODE_X: return -2;
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_A: return -3;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_D: return -4;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_S:
      case KeyEvent.KEYCODE_SPACE:
      case KeyEvent.KEYCODE_ENTER: return -5;
      case KeyEvent.KEYCODE_C: return 57;
      case KeyEvent.KEYCODE_E: return 51;
      case KeyEvent.KEYCODE_F: return 48;
      case KeyEvent.KEYCODE_Q: return 49;
      case KeyEvent.KEYCODE_R: return 42;
      case KeyEvent.KEYCODE_V: return 35;
      case KeyEvent.KEYCODE_Z: return 55;
      }
      return 0;
    }

    /**
     * Directions sit on E/X/S/F with D as fire; for example W gives 49 ('1') and T gives 42 ('*').
     */
    int translateWSZKey(int keycode)
    {
      switch (keycode)
      {
      case KeyEvent.KEYCODE_SOFT_LEFT: return -6;
      case KeyEvent.KEYCODE_SOFT_RIGHT: return -7;
      case KeyEvent.KEYCODE_BACK:
      case KeyEvent.KEYCODE_DEL: return -8;
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_E: return -1;
      case KeyEvent.KEYCODE_DPAD_DOWN:
      case KeyEvent.KEYCODE_X: return -2;
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_S: return -3;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_F: return -4;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_D:
      case KeyEvent.KEYCODE_SPACE:
      case KeyEvent.KEYCODE_ENTER: return -5;
      case KeyEvent.KEYCODE_C: return 57;
      case KeyEvent.KEYCODE_G: return 48;
      case KeyEvent.KEYCODE_R: return 51;
      case KeyEvent.KEYCODE_T: return 42;
      case KeyEvent.KEYCODE_V: return 35;
      case KeyEvent.KEYCODE_W: return 49;
      case KeyEvent.KEYCODE_Z: return 55;
      }
      return 0;
    }

    /**
     * The keyCode argument is ignored, and the code comes from event.getKeyCode(). A QWERTY
     * keyboard uses the layout picked by m_iKeyboardSubType. A 12-key pad maps digits to '0'..'9'
     * and the d-pad to -1..-5. Any other keyboard maps only Back to -8 and Menu to the left soft
     * key -6.
     */
    private int translateKeyEvent(int keyCode, KeyEvent event)
    {
      if (me.m_iKeyboardType == Configuration.KEYBOARD_QWERTY)
      {
        switch (m_iKeyboardSubType) {
          case 0:
            return translateWSZKey(event.getKeyCode());
          case 1:
            return translate1QAZKey(event.getKeyCode());
          case 2:
            return translateQAZKey(event.getKeyCode());
          default:
            return 0;
        }
      }
      else if (me.m_iKeyboardType == Configuration.KEYBOARD_12KEY)
      {
        switch (event.getKeyCode())
        {
        case KeyEvent.KEYCODE_SOFT_LEFT: return -6;
        case KeyEvent.KEYCODE_SOFT_RIGHT: return -7;
        case KeyEvent.KEYCODE_BACK: return -8;
        case KeyEvent.KEYCODE_0: return 48;
        case KeyEvent.KEYCODE_1: return 49;
        case KeyEvent.KEYCODE_2: return 50;
        case KeyEvent.KEYCODE_3: return 51;
        case KeyEvent.KEYCODE_4: return 52;
        case KeyEvent.KEYCODE_5: return 53;
        case KeyEvent.KEYCODE_6: return 54;
        case KeyEvent.KEYCODE_7: return 55;
        case KeyEvent.KEYCODE_8: return 56;
        case KeyEvent.KEYCODE_9: return 57;
        case KeyEvent.KEYCODE_STAR: return 42;
        case KeyEvent.KEYCODE_POUND: return 35;
        case KeyEvent.KEYCODE_DPAD_UP: return -1;
        case KeyEvent.KEYCODE_DPAD_DOWN: return -2;
        case KeyEvent.KEYCODE_DPAD_LEFT: return -3;
        case KeyEvent.KEYCODE_DPAD_RIGHT: return -4;
        case KeyEvent.KEYCODE_DPAD_CENTER: return -5;
        }
      }
      else
      {
      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK: return -8;
        case KeyEvent.KEYCODE_MENU: return -6;
      }
      }
      return 0;
    }

    /**
     * Returns true only when the engine exists and the key maps to a nonzero code; onKeyDown
     * passes this straight back to the framework.
     */
    boolean doKeyDown(int keyCode, KeyEvent event) {
      synchronized (getHolder())
      {
        if (getAsh() != null) {
          int k = translateKeyEvent(keyCode, event);
          if (k != 0) {
            getAsh().keyPressed(k);
            return true;
          }
        }
        return false;
      }
    }

    boolean doKeyUp(int keyCode, KeyEvent event) {
      synchronized (getHolder())
      {
        if (getAsh() != null)
        {
          int k = translateKeyEvent(keyCode, event);
          if (k != 0) {
            getAsh().keyReleased(k);
            return true;
          }
        }
        return false;
      }
    }

    /**
     * Reads the display size before and after drawing. If it differs, for example 320x480 becoming
     * 480x320 mid-frame, the canvas is cleared to black before posting. The next call draws
     * normally because the sentinel is lowered.
     */
    public void repaint()
    {
      Canvas c = null;
      Display d = getWindowManager().getDefaultDisplay();
      int lastW = d.getWidth();
      int lastH = d.getHeight();

      synchronized (getHolder())
      {
        try
        {
          c = getHolder().lockCanvas(null);
          try
          {
            if (c != null)
            {
              // A resize already flagged by surfaceChanged suppresses the engine's paint, so this
              // frame is posted black.
              if (s_SurfaceChangedSentinel == false)
                doDraw(c);
            }
          }
          finally
          {
            // The canvas is unlocked and posted in finally, so this happens even if the engine's
            // paint throws; exceptions are swallowed so the caller keeps running.
            if (c != null)
              try
              {
                int w = d.getWidth();
                int h = d.getHeight();
                if (w != lastW || h != lastH)
                {
                  // If resized during this drawing pass, flag it...
                  s_SurfaceChangedSentinel = true;
                }
                if (s_SurfaceChangedSentinel)
                {
                  // Clear the whole screen after a size change.
                  c.drawRGB(0, 0, 0);
                  s_SurfaceChangedSentinel = false;
                }

                getHolder().unlockCanvasAndPost(c);
              }
              catch (Exception e)
              {
              }
          }
        }
        catch (Exception e)
        {
        }
      }
      ;
    }

    public void setRunning(boolean b)
    {
      mRun = b;
    }

    /**
     * Only takes the two locks; no state is read from the bundle.
     */
    public void restoreState(Bundle map)
    {
      synchronized (this)
      {
        synchronized (getHolder())
        {
        }
      }
    }

    /**
     * The pointer index comes from bits 8-15 of the action. For example, action 0x0105 gives index
     * 1 with masked action 5 (pointer down), so pointerPressed gets pointer 1's coordinates and
     * id. The event is always reported as consumed, even when there is no engine.
     */
    boolean onTouchEvent(MotionEvent event)
    {
      synchronized (getHolder())
      {
        if (getAsh() != null)
        {
          WrapMotionEvent wme = WrapMotionEvent.wrap(event);
          int action = event.getAction();
          int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> 8;
          int x = (int) wme.getX(index);
          int y = (int) wme.getY(index);
          int ptID = wme.getPointerId(index);
          switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case 5: // ACTION_POINTER_DOWN
              getAsh().pointerPressed(x, y, ptID);
              break;
            case 6: // ACTION_POINTER_UP
            case MotionEvent.ACTION_UP:
            case 3: // ACTION_CANCEL
              getAsh().pointerReleased(x, y, ptID);
              break;
            case MotionEvent.ACTION_MOVE:
              getAsh().pointerDragged(x, y, ptID);
              break;
          }
        }
        return true;
      }
    }

    private DashEngine getAsh()
    {
      return ash;
    }

    private void setAsh(DashEngine newAsh)
    {
      ash = newAsh;
    }

    /**
     * This holder is the lock object shared by every engine interaction and is also the drawing
     * surface.
     */
    private SurfaceHolder getHolder()
    {
      return m_c4.getHolder();
    }
  }

  /**
   * If storage slot 1 exists, the saved prefs are loaded and their resID becomes the asset level.
   * If loading throws, the method returns without auto-detection. A level of 10000 or less, for
   * example when nothing was saved, triggers auto-detection.
   */
  protected void initResSize()
  {
    try {
      if (DashStorage.checkFile(1)) {
        SavePrefs dat = new SavePrefs();
        dat.unserialize(DashStorage.loadData(1));
        FS.setAssetLevel(dat.resID);
      }
    } catch (Exception e) {
      return;
    }
    if (FS.getAssetLevel() <= 10000) {
      autoDetectScreenSize();
    }
  }

  /**
   * The base is 1000, or 2000 for the listed boards. It gains 20000 when either side is under 480
   * pixels and 30000 otherwise. Example: 480x800 on "aries" gives 32000; 320x480 on another board
   * gives 21000.
   */
  public void autoDetectScreenSize() {
    int min, max;
    int pix;
    boolean bBigger = false;

    Display d = getWindowManager().getDefaultDisplay();
    int lastW = d.getWidth();
    int lastH = d.getHeight();

    // Base asset level depends on the board
    pix=1000;
    bBigger = (Build.BOARD.compareTo("GT-I9000")==0) || (Build.BOARD.compareTo("aries")==0) || (Build.BOARD.compareTo("SGH-I897")==0) ||
    (Build.BOARD.compareTo("supersonic")==0) || (Build.BOARD.compareTo("SGH-T959")==0) || (Build.BOARD.compareTo("shadow")==0) ||
    (Build.BOARD.compareTo("SCH-I500")==0) || (Build.BOARD.compareTo("SGH-I897")==0);

    if (bBigger) {
      pix=2000;
    }
    min=Math.min(lastW, lastH);
    max=Math.max(lastW, lastH);
    if (min<480 || max<480) {
      pix+=20000;
    } else {
      pix+=30000;
    }
    FS.setAssetLevel(pix);

  }

  /**
   * Always returns null.
   */
  public String getAppProperty(String string)
  {
    return null;
  }

  public String getAppName() { return m_sAppName; }
  public String getBuildVersion() { return m_sDebugVersion; }
  public String getAppVersion() { return m_sVersion; }
  public boolean ShowTouchControls() { return !m_bKeyboardAvailable && !m_bHideTouchControls; }
  public void serviceRepaints()
  {
  }

  private Contra4reduxThread thread;
  
  /**
   * The first call creates the thread and starts it. onStart and onResume both go through here, so
   * onStart's call creates it.
   */
  private Contra4reduxThread getContra4reduxThread() {
      // Create and start the game thread on first use
      if (thread == null) {
        thread = new Contra4reduxThread(this);
        thread.setRunning(true);
        thread.start();
      }
      return thread;
    }

  private Contra4reduxView getContra4reduxView()
  {
    return (Contra4reduxView) findViewById(R.id.Contra4redux);
  }

  /**
   * Null when the layout has no view with the Contra4redux id.
   */
  private SurfaceHolder getHolder()
  {
    Contra4reduxView dash = getContra4reduxView();
    return (dash == null) ? null : dash.getHolder();
  }

  /**
   * Returns 0 if the view is missing or the lookup throws.
   */
  public int getScreenWidth()
  {
    int res = 0;
    try
    {
      res = getContra4reduxView().getWidth();
    }
    catch (Exception e)
    {
    }
    return res;
  }

  public int getScreenHeight()
  {
    int res = 0;
    try
    {
      res = getContra4reduxView().getHeight();
    }
    catch (Exception e)
    {
    }
    return res;
  }

  @Override
  protected void onSaveInstanceState(Bundle map)
  {
    super.onSaveInstanceState(map);
  }

  /**
   * A matched model is cached. When nothing matches, UNDEFINED is stored, so the model string is
   * compared again on every call.
   */
  public Model getPhoneModel()
  {
    Model m = Model.UNDEFINED;
    if (m_phoneModel == Model.UNDEFINED)
    {
      if (Build.MODEL.compareTo("MB300") == 0)
        m = Model.MOTO_BACKFLIP;
      else if (Build.MODEL.compareTo("MB200") == 0)
        m = Model.MOTO_CLIQ;
      else if (Build.MODEL.compareTo("MB501") == 0)
        m = Model.MOTO_BLUR;
      else if (Build.MODEL.compareTo("Droid") == 0)
        m = Model.MOTO_DROID;
      else if (Build.MODEL.compareTo("MB502") == 0)
        m = Model.MOTO_CHARM;
      else if (Build.MODEL.compareTo("ME502") == 0)
        m = Model.MOTO_CHARM;
      else if (Build.MODEL.compareTo("SPH-M900") == 0)
        m = Model.SAM_MOMENT;
      else if (Build.MODEL.compareTo("Android Dev Phone 1") == 0)
        m = Model.HTC_G1;
      else if (Build.MODEL.compareTo("calgary") == 0)
        m = Model.MOTO_DEVOUR;
      else if (Build.MODEL.compareTo("Ally") == 0)
        m = Model.LG_ALLY;
      else if (Build.MODEL.compareTo("T-Mobile myTouch 3G Slide") == 0)
        m = Model.HTC_MYTOUCH_SLIDE;
      else if (Build.MODEL.compareTo("DROID2") == 0)
        m = Model.MOTO_DROID2;

      m_phoneModel = m;
    }
    else
      m = m_phoneModel;

    return m;
  }

  /**
   * Relies on onStart having created the thread.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return thread.doKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
     return thread.doKeyUp(keyCode, event);
  }

  @Override
  /** Called when the activity is first created. */
  public void onCreate(Bundle savedInstanceState)
  {
Context cxt=null;
    if( this instanceof Context ) {
      cxt = this;
      SmaliHook.sm(cxt);
    } else if ( this instanceof android.app.Activity ) {
      cxt=getBaseContext();
      SmaliHook.sm(cxt);
    }
    super.onCreate(savedInstanceState);
    me = this;

    // no title bar, full screen
    requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
    getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
        android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.main);

    // Also true when the hidden state is undefined, because only HARDKEYBOARDHIDDEN_YES counts as
    // hidden.
    m_bKeyboardAvailable = getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES;
    m_iKeyboardType = getResources().getConfiguration().keyboard;
    // Models not listed here, including UNDEFINED, leave the subtype at 0.
    switch (getPhoneModel())
    {
      case MOTO_BACKFLIP:
      case MOTO_CLIQ:
      case MOTO_BLUR:
      case MOTO_DROID:
      case MOTO_CHARM: m_iKeyboardSubType = 0; break;
      case SAM_MOMENT:
      case HTC_G1:
      case MOTO_DEVOUR:
      case LG_ALLY: m_iKeyboardSubType = 1; break;

      case HTC_MYTOUCH_SLIDE:
      case MOTO_DROID2: m_iKeyboardSubType = 2; break;
    }
    m_iTouchScreenType = getResources().getConfiguration().touchscreen;

    if (savedInstanceState == null)
      Log.w(getClass().getName(), "SIS is null");
    else
      Log.w(getClass().getName(), "SIS is nonnull");

    m_sDebugVersion = getString(R.string.build_version).toUpperCase();
    initResSize();
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    // On first start, calls the thread's start overload with this activity; the thread was already
    // created and started by getContra4reduxThread.
    if (!started) {
      started = true;
      getContra4reduxThread().start(this);
    }
  }

  @Override
  public boolean onSearchRequested()
  {
    return false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Resumes the engine through showNotify once the activity is visible again.
    getContra4reduxThread().unpause();
  }

  @Override
  public void onPause()
  {
	super.onPause();
    getContra4reduxThread().pause();
  }

  /**
   * Ends the whole process rather than just finishing the activity.
   */
  public void notifyDestroyed() { System.exit(0); }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    return thread.onTouchEvent(event);
  }

  public void repaint() {
    this.getContra4reduxThread().repaint();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      
      // Refreshing these fields lets translateKeyEvent follow a keyboard that slides out or in;
      // the subtype is not recomputed.
      m_bKeyboardAvailable = newConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES;
      m_iKeyboardType = newConfig.keyboard;
  }
}
