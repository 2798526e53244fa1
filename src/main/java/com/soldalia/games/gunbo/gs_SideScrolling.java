/*
 * Runs one side-scrolling level. It loads the level, turns key presses into a virtual joystick and
 * player actions, and advances the player, enemies, projectiles, bosses, bridges, power-ups and
 * triggers each frame. It also draws the world and the HUD. While m_gameState is non-null (a pause
 * menu, a gs_MultiState screen, or the scripted gs_AnimatedScene also held in m_scene), keys,
 * Update and Render go to that sub-state instead of the level, and RequestDestroy or
 * RequestStateChange hand control back. A level change is timed: handleLevelTransition stamps
 * m_transitionTimer, and Update later writes the warp target into the saved game and asks the
 * Switcher for the "level" state. Timer 1 of DashResourceProvider is the clock behind every delay
 * here, and it is paused whenever the pause menu opens.
 */
package com.soldalia.games.gunbo;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Serves both as the running AppState of the level and as the AppStateHandler of every sub-state
 * it creates, since each one is constructed with this object and reports back through
 * RequestDestroy or RequestStateChange.
 */
public class gs_SideScrolling
  implements AppState, AppStateHandler, Game_Defines, SPDefines, P_TORSO_Header
{
  /**
   * The sub-state that currently owns keys, Update and Render; null means the level itself runs.
   * It can be the very same object as m_scene, and several methods compare the two to tell a
   * scripted scene from a menu.
   */
  private AppState m_gameState = null;
  public Switcher m_handler;
  /**
   * Raised while RequestStateChange swaps sub-states so that Update and Render skip the frame;
   * every path through RequestStateChange lowers it again before returning.
   */
  private boolean m_gameStateChanging = false;
  /**
   * The scene last built by handleAnimatedSceneStart, kept apart from m_gameState so that a pause
   * menu can sit over it and RequestDestroy can give control back to the scene when the menu
   * closes.
   */
  private gs_AnimatedScene m_scene = null;
  public SideScrollingWorld m_world;
  protected AvatarPlayer m_playerAvatar;
  protected ParticleSystemMgr m_psm;
  /**
   * Timer-1 time of the last shot; Update fires again only once more than the saved rateOfFire
   * milliseconds have passed since it.
   */
  protected long m_lastGunFire;
  /**
   * Timer-1 time of the latest select or 5 press that reached the jump-or-activate step in
   * KeyPressed.
   */
  protected long m_tapTimer;
  protected SaveGame m_pSG;
  protected boolean m_checkingForDoor;
  protected int m_entranceID;
  /**
   * Destination stored by handleLevelTransition and copied into the saved game's warpPortal and
   * warpLevel when the transition timer runs out; initLevel resets both to -1.
   */
  protected int m_transitionPortal;
  protected int m_transitionLevel;
  /**
   * Virtual joystick axes, each -1, 0 or 1, with positive Y meaning up; getJoystickCmdDir turns
   * the pair into one APC_ direction command for the avatar.
   */
  public int m_joystickX;
  public int m_joystickY;
  /**
   * Held state of the four diagonal keys, indexed by EDK_*. While any is held, plain up and down
   * presses leave Y alone, and releasing a straight key does not zero an axis that a held diagonal
   * still covers.
   */
  protected boolean diagonalKeys[];
  /**
   * A one-shot fire request that Update consumes when it fires; with autoFire set in the saved
   * settings, shots fire without it.
   */
  protected boolean m_userGunfireFlag;
  /**
   * 0 while the player lives, otherwise the timer-1 time of death. Update keeps playing the level
   * for up to 10 ms after that and then calls handlePlayerDeath, which sets it back to 0.
   */
  protected long m_timeOfDeath;
  public BossBattle m_boss;
  /**
   * -1 until a boss battle starts in Update, then 1; while it is not -1, level warps are ignored.
   */
  protected int m_bossBattle;
  /**
   * True for the first 2000 ms of a level: the level name is drawn and the gameplay part of Update
   * does not run.
   */
  protected boolean m_levelIntro;
  /**
   * Set by handleLevelTransition; 1000 ms after m_transitionTimer was stamped, Update hands over
   * to the next level.
   */
  protected boolean m_levelTransition;
  /**
   * Timer-1 start of the intro or of a level transition, -1 when neither is timing. While it is
   * not -1 and no sub-state exists, KeyPressed drops everything but the clear key, and KeyReleased
   * ignores every key.
   */
  protected long m_transitionTimer = -1L;
  /**
   * Time of the last grapple-marker blink toggle; Render flips m_grappleBlinkYesOrNo whenever more
   * than GRAPPLE_BLINK_TIMER ms have passed since it.
   */
  protected long m_grappleBlinkTimer;
  protected boolean m_grappleBlinkYesOrNo;
  /**
   * Blink period of the grapple markers in Render, in ms.
   */
  public static final int GRAPPLE_BLINK_TIMER = 200;
  /**
   * Set when the VM reports under 600000 bytes of total memory. It makes spawning stop once more
   * than 3 enemies overlap the view instead of more than 5, and makes initLevel restart the level
   * music even if it is already the current track.
   */
  protected boolean m_lowMem;
  /**
   * True while the constructor runs initLevel; Pause sleeps in 50 ms steps until it goes false.
   */
  protected boolean isLoading = true;
  /**
   * While true, KeyPressed does not forward keys to the sub-state and falls through to level
   * handling instead.
   */
  protected boolean ssIsLoading = false;
  /**
   * When true, KeyPressed ignores movement and action keys; handleLevelTransition raises it and
   * initLevel lowers it.
   */
  protected boolean m_blockInput;
  protected int m_lvl;
  /**
   * EDK_* index diagonalKeys. UL is KEY_1 (X -1, Y +1), UR is KEY_3, DL is KEY_7 and DR is
   * KEY_9.
   */
  public static final byte EDK_UL = 0;
  public static final byte EDK_UR = 1;
  public static final byte EDK_DL = 2;
  public static final byte EDK_DR = 3;
  public static final byte EDK_COUNT = 4;
  /**
   * World x positions of up to five grapple rails above the view, refilled every frame by Update
   * from index 0 and padded with -1; Render stops at the first -1.
   */
  protected int[] m_grappleDispX;
  /**
   * Camera point as (x, y); Update sets both arrays to the same point each frame and passes it to
   * SetCamTarget.
   */
  int[] m_camPos = new int[2];
  int[] m_camTarget = new int[2];
  /**
   * Frame of the weapon-switch shield animation, with 0 meaning idle; switchWeapons sets it to 1
   * and drawShield advances it every 150 ms until it wraps back to 0.
   */
  public int shieldAnim;
  public long shieldAnimTimer;

  /**
   * Loads the level with isLoading raised, then starts the 2000 ms intro by stamping
   * m_transitionTimer. The right soft key is blank during loading and reads PAUSE afterwards.
   */
  public gs_SideScrolling(Switcher handler, int lvl, int entranceID)
  {
    // The handler has to be set before initLevel, which reads the saved game, the prefs and the
    // music state through it.
    if (this.m_handler == null) {
      this.m_handler = handler;
    }
    DashResourceProvider.setRightSoftKey(null);
    this.m_tapTimer = 0L;
    this.diagonalKeys = new boolean[EDK_COUNT];
    for (int i = 0; i < EDK_COUNT; i++) {
      this.diagonalKeys[i] = false;
    }
    this.isLoading = true;
    initLevel(lvl, entranceID);
    this.isLoading = false;
    // The intro runs on the same timer as transitions, so keys stay blocked until Update clears
    // m_transitionTimer after 2000 ms.
    this.m_levelIntro = true;
    this.m_transitionTimer = DashResourceProvider.getTime(1);
    this.m_gameStateChanging = false;
    DashResourceProvider.setRightSoftKey("PAUSE");
  }

  public void Destroy()
  {
  }

  /**
   * Returns true when the key counts as handled. The clear key pauses the level or a running
   * scene. Otherwise keys go to a menu sub-state, or, with no sub-state, no timer running, input
   * not blocked and the player alive, they drive the virtual joystick and the player's actions.
   */
  public boolean KeyPressed(int key_code)
  {
    boolean bReturn = true;
    boolean joystickChanged = false;
    // The pause menu opens only over the level itself or over a gs_AnimatedScene; over any other
    // sub-state the clear key is forwarded to that sub-state like any other key.
    if ((key_code == DashEngine.KEY_CLR) && ((this.m_gameState == null) || ((this.m_gameState != null) && ((this.m_gameState instanceof gs_AnimatedScene)))))
    {
      // The scene and timer 1 are paused and held keys are dropped before the menu is built, so no
      // movement or timed event carries on underneath it.
      if (this.m_scene != null) {
        this.m_scene.Pause();
      }
      DashResourceProvider.pauseTimer(1);
      releaseKeys();
      this.m_gameState = new ss_PauseMenu(this, this.m_playerAvatar.isDead());
    }
    else if (((this.m_gameState == null) || (this.m_gameState != this.m_scene)) && ((this.m_transitionTimer == -1L) || (this.m_gameState != null)))
    {
      if ((this.m_gameState != null) && (!this.ssIsLoading))
      {
        bReturn = this.m_gameState.KeyPressed(key_code);
      }
      else if ((!this.m_blockInput) && (!this.m_playerAvatar.isDead()))
      {
        // Straight up and down only act when no diagonal is held and Y does not already point that
        // way, so auto-repeat does not resend the same command.
        if ((key_code == DashEngine.KEY_UP) || (key_code == DashEngine.KEY_2))
        {
          if ((this.m_joystickY <= 0) && (!this.diagonalKeys[EDK_UL]) && (!this.diagonalKeys[EDK_UR]) && (!this.diagonalKeys[EDK_DL]) && (!this.diagonalKeys[EDK_DR])) {
            this.m_joystickY = 1;
            joystickChanged = true;
          }
        } else if ((key_code == DashEngine.KEY_DOWN) || (key_code == DashEngine.KEY_8)) {
          if ((this.m_joystickY >= 0) && (!this.diagonalKeys[EDK_UL]) && (!this.diagonalKeys[EDK_UR]) && (!this.diagonalKeys[EDK_DL]) && (!this.diagonalKeys[EDK_DR])) {
            this.m_joystickY = -1;
            joystickChanged = true;
          }
        } else if ((key_code == DashEngine.KEY_RIGHT) || (key_code == DashEngine.KEY_6)) {
          // Reversing horizontally also clears Y. Example: holding up-left (-1, 1) and pressing
          // right gives (1, 0), plain right.
          if (this.m_joystickX <= 0) {
            if (this.m_joystickX < 0) {
              this.m_joystickY = 0;
            }
            this.m_joystickX = 1;
            joystickChanged = true;
          }
        } else if ((key_code == DashEngine.KEY_LEFT) || (key_code == DashEngine.KEY_4)) {
          if (this.m_joystickX >= 0) {
            if (this.m_joystickX > 0) {
              this.m_joystickY = 0;
            }
            this.m_joystickX = -1;
            joystickChanged = true;
          }
        } else if (key_code == DashEngine.KEY_1) {
          this.diagonalKeys[EDK_UL] = true;
          if ((this.m_joystickX >= 0) || (this.m_joystickY <= 0)) {
            this.m_joystickX = -1;
            this.m_joystickY = 1;
            joystickChanged = true;
          }
        } else if (key_code == DashEngine.KEY_3) {
          this.diagonalKeys[EDK_UR] = true;
          if ((this.m_joystickX <= 0) || (this.m_joystickY <= 0)) {
            this.m_joystickX = 1;
            this.m_joystickY = 1;
            joystickChanged = true;
          }
        } else if (key_code == DashEngine.KEY_7) {
          this.diagonalKeys[EDK_DL] = true;
          if ((this.m_joystickX >= 0) || (this.m_joystickY >= 0)) {
            this.m_joystickX = -1;
            this.m_joystickY = -1;
            joystickChanged = true;
          }
        } else if (key_code == DashEngine.KEY_9) {
          this.diagonalKeys[EDK_DR] = true;
          if ((this.m_joystickX <= 0) || (this.m_joystickY >= 0)) {
            this.m_joystickX = 1;
            this.m_joystickY = -1;
            joystickChanged = true;
          }
        } else if (key_code == DashEngine.KEY_POUND)
        {
          this.m_playerAvatar.handleAction(AvatarPlayer.APC_FALL, true);
        }
        // KEY_0 and KEY_STAR sit outside the direction chain, but the final else below still
        // reports them unhandled.
        if (key_code == DashEngine.KEY_0) {
          this.m_playerAvatar.handleAction(AvatarPlayer.APC_GRAPPLE, true);
        }
        if (key_code == DashEngine.KEY_STAR) {
          switchWeapons();
        }
        // One direction command is sent after the axes settle, so the avatar sees the combined
        // direction rather than each axis separately.
        if (joystickChanged) {
          this.m_playerAvatar.handleAction(getJoystickCmdDir(), true);
        }
        // With the joystick pointing down, select and 5 send APC_FALL. While velY is positive and
        // the player stands or walks, they do nothing. Otherwise a terminal is tried first, and
        // APC_JUMP is sent only if none was activated.
        if ((key_code == DashEngine.KEY_SELECT) || (key_code == DashEngine.KEY_5))
        {
          boolean bProceed = true;
          if (getJoystickCmdDir() == AvatarPlayer.APC_DOWN)
          {
            this.m_playerAvatar.handleAction(AvatarPlayer.APC_FALL, true);
            bProceed = false;
          }
          else if ((this.m_playerAvatar.velY > 0) && ((this.m_playerAvatar.m_state == AvatarPlayer.APS_WALKING) || (this.m_playerAvatar.m_state == AvatarPlayer.APS_STANDING)))
          {
            bProceed = false;
          }
          if (bProceed)
          {
            if (!tryActivatingSomething()) {
              this.m_playerAvatar.handleAction(AvatarPlayer.APC_JUMP, true);
            }
            this.m_tapTimer = DashResourceProvider.getTime(1);
          }
        }
        else
        {
          // Every key other than select and 5 reports false here, including direction keys that
          // were acted on.
          bReturn = false;
        }
      }
      else
      {
        bReturn = false;
      }
    }
    return bReturn;
  }

  /**
   * Mirrors KeyPressed. A straight key zeroes its axis only if the axis still points its way and
   * no diagonal sharing that direction is held. A diagonal key clears both axes only if they still
   * match it. Everything is ignored while m_transitionTimer runs; otherwise keys go to a
   * sub-state, and the level itself always reports false. Unlike KeyPressed, it does not check
   * blocked input or death, so releases always settle the axes.
   */
  public boolean KeyReleased(int key_code)
  {
    boolean bReturn = true;
    boolean joystickChanged = false;
    if (this.m_transitionTimer == -1L)
    {
      if (this.m_gameState != null)
      {
        bReturn = this.m_gameState.KeyReleased(key_code);
      }
      else
      {
        if ((key_code == DashEngine.KEY_UP) || (key_code == DashEngine.KEY_2))
        {
          // Example: hold 1 (up-left), then press and release 2. The press is ignored because a
          // diagonal is held, and the release leaves Y at 1 because EDK_UL is still set.
          if ((this.m_joystickY > 0) && (!this.diagonalKeys[EDK_UL]) && (!this.diagonalKeys[EDK_UR])) {
            this.m_joystickY = 0;
            joystickChanged = true;
          }
        }
        else if ((key_code == DashEngine.KEY_DOWN) || (key_code == DashEngine.KEY_8))
        {
          if ((this.m_joystickY < 0) && (!this.diagonalKeys[EDK_DL]) && (!this.diagonalKeys[EDK_DR])) {
            this.m_joystickY = 0;
            joystickChanged = true;
          }
        }
        else if ((key_code == DashEngine.KEY_RIGHT) || (key_code == DashEngine.KEY_6))
        {
          if ((this.m_joystickX > 0) && (!this.diagonalKeys[EDK_UR]) && (!this.diagonalKeys[EDK_DR])) {
            this.m_joystickX = 0;
            joystickChanged = true;
          }
        }
        else if ((key_code == DashEngine.KEY_LEFT) || (key_code == DashEngine.KEY_4))
        {
          if ((this.m_joystickX < 0) && (!this.diagonalKeys[EDK_UL]) && (!this.diagonalKeys[EDK_DL])) {
            this.m_joystickX = 0;
            joystickChanged = true;
          }
        }
        else if (key_code == DashEngine.KEY_1)
        {
          this.diagonalKeys[EDK_UL] = false;
          if ((this.m_joystickX < 0) && (this.m_joystickY > 0))
          {
            this.m_joystickX = 0;
            this.m_joystickY = 0;
            joystickChanged = true;
          }
        }
        else if (key_code == DashEngine.KEY_3)
        {
          this.diagonalKeys[EDK_UR] = false;
          if ((this.m_joystickX > 0) && (this.m_joystickY > 0))
          {
            this.m_joystickX = 0;
            this.m_joystickY = 0;
            joystickChanged = true;
          }
        }
        else if (key_code == DashEngine.KEY_7)
        {
          this.diagonalKeys[EDK_DL] = false;
          if ((this.m_joystickX < 0) && (this.m_joystickY < 0))
          {
            this.m_joystickX = 0;
            this.m_joystickY = 0;
            joystickChanged = true;
          }
        }
        else if (key_code == DashEngine.KEY_9)
        {
          this.diagonalKeys[EDK_DR] = false;
          if ((this.m_joystickX > 0) && (this.m_joystickY < 0))
          {
            this.m_joystickX = 0;
            this.m_joystickY = 0;
            joystickChanged = true;
          }
        }
        if (joystickChanged) {
          this.m_playerAvatar.handleAction(getJoystickCmdDir(), true);
        }
        bReturn = false;
      }
    }
    return bReturn;
  }

  /**
   * A sub-state with no scene around pauses itself. Otherwise the scene (when it is the current
   * state) and timer 1 pause and held keys drop. The call then waits until isLoading is false, so
   * it cannot return while the constructor is still in initLevel.
   */
  public void Pause()
  {
    if ((this.m_gameState != null) && (this.m_scene == null))
    {
      this.m_gameState.Pause();
    }
    else
    {
      if ((this.m_gameState == this.m_scene) && (this.m_gameState != null)) {
        this.m_scene.Pause();
      }
      releaseKeys();
      DashResourceProvider.pauseTimer(1);
      // Waits in 50 ms sleeps; an exception from sleep is swallowed and the flag is simply checked
      // again.
      while (this.isLoading)
        try
        {
          Thread.sleep(50L);
        } catch (Exception e) {
        }
    }
  }

  /**
   * Draws nothing while a state change is in progress. With a sub-state, it renders that sub-state
   * and, during the intro over the scene, the level name centred on screen. Otherwise it aims the
   * camera, draws the level and grapple markers, covers unused side margins, runs paintItBlack,
   * draws the HUD and finally the intro title.
   */
  public void Render(Graphics g)
  {
    if (!this.m_gameStateChanging)
      if (this.m_gameState != null)
      {
        // The scene is handed the current avatar on every frame because handlePlayerDeath replaces
        // m_playerAvatar with a new object that the scene would not otherwise see.
        if (this.m_gameState == this.m_scene) {
          ((gs_AnimatedScene)this.m_gameState).m_playerAvatar = this.m_playerAvatar;
        }
        this.m_gameState.Render(g);
        if ((this.m_levelIntro) && (this.m_gameState == this.m_scene))
        {
          DashFont f = DashResourceProvider.getFont(0);
          String s = this.m_world.levelName;
          int x = DashResourceProvider.getScreenOffsetX();
          x += DashResourceProvider.getScreenWidth() / 2;
          int y = DashResourceProvider.getScreenOffsetY();
          y += DashResourceProvider.getScreenHeight() / 2;
          f.drawString(g, s, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
      }
      else
      {
        // The camera is aimed at the player's centre only when the world reports a view refresh.
        // Example: pos (100, 40) with size 16 by 32 gives a target of (108, 56).
        if ((this.m_world.refreshViewArea()) && (this.m_playerAvatar != null))
        {
          int targetX = this.m_playerAvatar.pos.x + this.m_playerAvatar.pos.dx / 2;
          int targetY = this.m_playerAvatar.pos.y + this.m_playerAvatar.pos.dy / 2;

          this.m_world.SetCamTarget(targetX, targetY);
        }
        drawLevel(g);

        // The markers blink: they are drawn only in the phases where m_grappleBlinkYesOrNo is
        // false, and drawing stops at the first -1 because Update packs used slots at the front.
        if (this.m_grappleDispX.length > 0) {
          if (DashResourceProvider.getTime(1) - this.m_grappleBlinkTimer > GRAPPLE_BLINK_TIMER)
          {
            this.m_grappleBlinkYesOrNo = (!this.m_grappleBlinkYesOrNo);
            this.m_grappleBlinkTimer = DashResourceProvider.getTime(1);
          }

          for (int i = 0; (i < this.m_grappleDispX.length) && (!this.m_grappleBlinkYesOrNo); i++) {
            int grappleX = this.m_grappleDispX[i];
            if (grappleX == -1)
              break;
            // x goes from world to screen by adding m_offsetX, while y is fixed at half a tile
            // from the top, so the markers sit along the top edge above their rails.
            DashResourceProvider.getImage(269).draw(g, grappleX + this.m_world.m_offsetX, this.m_world.GetTileSize() / 2, 0, Graphics.TOP | Graphics.HCENTER);
          }

        }

        // When the level is narrower than the view, equal black bars cover both unused margins.
        // Example: a 240-pixel view over 12 tiles of 16 pixels (192 pixels) gives bars 24 pixels
        // wide.
        if (this.m_world.getViewableArea().dx > this.m_world.m_worldW * this.m_world.m_tileSize)
        {
          int off = (this.m_world.getViewableArea().dx - this.m_world.m_worldW * this.m_world.m_tileSize) / 2;
          g.setColor(0);
          g.fillRect(DashResourceProvider.getScreenOffsetX(), 0, off, this.m_world.getViewableArea().dy);
          g.fillRect(DashResourceProvider.getScreenOffsetX() + this.m_world.getViewableArea().dx - off - 1, 0, off, this.m_world.getViewableArea().dy);
        }

        this.m_world.paintItBlack(g);
        drawHudBox(g);

        if (this.m_levelIntro)
        {
          DashFont f = DashResourceProvider.getFont(0);
          String s = this.m_world.levelName;
          int x = DashResourceProvider.getScreenOffsetX();
          x += DashResourceProvider.getScreenWidth() / 2;
          int y = DashResourceProvider.getScreenHeight() / 2;
          f.drawString(g, s, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
      } 
  }

  /**
   * Draws the level view from the world to the foreground pieces, then restores the clip. After it
   * Render draws the grapple markers and gs_AnimatedScene its image scripts; both then draw the
   * black side bars, paintItBlack and the HUD.
   */
  void drawLevel(Graphics g)
  {
        // The clip set here is undone by restoreClip at the end of drawLevel, before Render draws
        // the side bars and HUD.
        this.m_world.setClip(g);
        this.m_world.drawWorld(g);

        AEERect visArea = this.m_world.getVisibleWorldCoords();

        // Layers are painted back to front: walkables, bridges, containers, terminals, power-ups,
        // enemies, boss, front enemies, elevator, projectiles, player, particles, terminal fronts
        // and foreground pieces. Each entity except the player is culled against visArea, the view
        // in world coordinates.
        for (int i = 0; i < this.m_world.m_walkables.length; i++)
        {
          if ((this.m_world.m_walkables[i] == null) || (!this.m_world.testRectOverlap(this.m_world.m_walkables[i].pos, visArea))) {
            continue;
          }
          this.m_world.drawEntity(g, this.m_world.m_walkables[i], true);
        }

        for (int i = 0; i < this.m_world.m_bridges.length; i++)
        {
          if (this.m_world.m_bridges[i] == null)
            continue;
          for (int j = 0; j < this.m_world.m_bridges[i].length; j++)
          {
            if ((this.m_world.m_bridges[i][j] == null) || (!this.m_world.testRectOverlap(this.m_world.m_bridges[i][j].pos, visArea))) {
              continue;
            }
            this.m_world.drawEntity(g, this.m_world.m_bridges[i][j], true);
          }
        }

        for (int i = 0; i < this.m_world.m_containers.length; i++)
        {
          if (this.m_world.m_containers[i] == null)
            continue;
          // Containers also pass on an overlap of the view's x range alone, so one lying above or
          // below the view can still be drawn.
          if ((this.m_world.getCamLock() == SideScrollingWorld.CAM_UP) && (this.m_world.testRectOverlap(this.m_world.m_containers[i].pos, visArea)))
          {
            this.m_world.drawEntity(g, this.m_world.m_containers[i], true);
          }
          else if (this.m_world.testRectOverlapX(this.m_world.m_containers[i].pos, visArea)) {
            this.m_world.drawEntity(g, this.m_world.m_containers[i], true);
          }
        }

        for (int i = 0; i < this.m_world.m_terminals.length; i++)
        {
          // Terminals are culled by getVisPos rather than pos, both here and again for their
          // foreground pass.
          if ((this.m_world.m_terminals[i] == null) || (!this.m_world.testRectOverlap(this.m_world.m_terminals[i].getVisPos(), visArea))) {
            continue;
          }
          this.m_world.drawEntity(g, this.m_world.m_terminals[i], true);
        }

        for (int i = 0; i < this.m_world.m_powerUps.length; i++)
        {
          if ((this.m_world.m_powerUps[i] == null) || (!this.m_world.testRectOverlap(this.m_world.m_powerUps[i].pos, visArea))) {
            continue;
          }
          this.m_world.drawEntity(g, this.m_world.m_powerUps[i], true);
        }

        // during boss 13 every enemy is drawn on top of the boss
        boolean boss13start = false;
        if ((this.m_boss != null) && (this.m_boss.getWhichBoss() == 13)) {
          boss13start = true;
        }
        if (!boss13start) {
          // Enemies are split into two passes around the boss. This pass takes those without
          // drawOnTopOfBosses; the pass after the boss takes those with it, or every enemy when
          // boss13start is set. Enemies marked for removal are skipped in both.
          for (int i = 0; i < this.m_world.m_enemies.length; i++)
          {
            if ((this.m_world.m_enemies[i] == null) || (this.m_world.m_enemies[i].markRemove) || (!this.m_world.testRectOverlap(this.m_world.m_enemies[i].pos, visArea)) || (this.m_world.m_enemies[i].drawOnTopOfBosses)) {
              continue;
            }
            this.m_world.drawEntity(g, this.m_world.m_enemies[i], true);
          }

        }

        if (this.m_boss != null)
        {
          // Draw and DrawForeground are alternatives here: exactly one runs per frame, chosen by
          // drawBehindWorld.
          if (!this.m_boss.drawBehindWorld) {
            this.m_boss.Draw(g);
          }
          else {
            this.m_boss.DrawForeground(g);
          }
        }
        for (int i = 0; i < this.m_world.m_enemies.length; i++)
        {
          if ((this.m_world.m_enemies[i] == null) || (this.m_world.m_enemies[i].markRemove) || (!this.m_world.testRectOverlap(this.m_world.m_enemies[i].pos, visArea)) || ((!this.m_world.m_enemies[i].drawOnTopOfBosses) && (!boss13start))) {
            continue;
          }
          this.m_world.drawEntity(g, this.m_world.m_enemies[i], true);
        }
        if ((this.m_world.m_elevator != null) && 
          (this.m_world.testRectOverlap(this.m_world.m_elevator.pos, visArea))) {
          this.m_world.drawEntity(g, this.m_world.m_elevator, true);
        }
        // Projectiles live in a growable Vector rather than a fixed array, so they are enumerated
        // instead of indexed.
        Enumeration projectiles = this.m_world.m_projectiles.elements();
        while (projectiles.hasMoreElements())
        {
          Projectile p = (Projectile)projectiles.nextElement();
          if (this.m_world.testRectOverlap(p.pos, visArea)) {
            this.m_world.drawEntity(g, p, true);
          }
        }
        this.m_world.drawEntity(g, this.m_playerAvatar, true);
        this.m_psm.Render(g, this.m_world.m_offsetX, this.m_world.m_offsetY);
        for (int i = 0; i < this.m_world.m_terminals.length; i++)
        {
          if ((this.m_world.m_terminals[i] == null) || (!this.m_world.testRectOverlap(this.m_world.m_terminals[i].getVisPos(), visArea))) {
            continue;
          }
          // Terminals are drawn twice, the body before the player and drawForeground after it, so
          // part of a terminal can cover the player.
          this.m_world.m_terminals[i].drawForeground(g, this.m_world.m_offsetX, this.m_world.m_offsetY);
        }

        for (int i = 0; i < this.m_world.m_foreground.length; i++)
        {
          if ((this.m_world.m_foreground[i] == null) || (!this.m_world.testRectOverlap(this.m_world.m_foreground[i].pos, visArea))) {
            continue;
          }
          this.m_world.drawEntity(g, this.m_world.m_foreground[i], true);
        }

        this.m_world.restoreClip(g);
  }

  /**
   * Called when a sub-state finishes. Timer 1 resumes. A pause menu closing over a scene resumes
   * the scene and makes it current again; any other finishing state is destroyed and the level
   * runs again. When the finishing state is the scene itself, m_scene is cleared first, so control
   * returns to the level rather than to a stale scene.
   */
  public void RequestDestroy()
  {
    DashResourceProvider.resumeTimer(1);

    if (this.m_gameState != null)
    {
      if (this.m_scene == this.m_gameState) {
        this.m_scene = null;
      }
      if ((this.m_gameState instanceof ss_PauseMenu)) {
        if (this.m_scene != null) {
          this.m_scene.Resume();
        }

      }

      // The condition holds exactly when m_scene is non-null and is not the finishing state, which
      // is the case of a menu closing over a scene.
      if ((this.m_scene != null) && ((this.m_scene == null) || (this.m_gameState != this.m_scene)))
      {
        this.m_gameState.Destroy();
        this.m_gameState = null;
        this.m_gameState = this.m_scene;
        DashResourceProvider.setRightSoftKey("PAUSE");
      }
      else
      {
        this.m_gameState.Destroy();
        this.m_gameState = null;
        DashResourceProvider.setRightSoftKey("PAUSE");
      }
    }
  }

  /**
   * Maps a state name to a sub-state hosted over the level (help, options, control type, quit
   * confirmation, pause menu) and returns it. Names not hosted here go to the Switcher after the
   * current sub-state is destroyed. An empty name means the current sub-state has finished; on
   * level index 18 that continues straight into the epilogue request.
   */
  public AppState RequestStateChange(String stateID)
  {
    AppState returnMe = null;
    this.m_gameStateChanging = true;
    if (stateID == "")
    {
      RequestDestroy();
      if (this.m_lvl == 18)
      {
        this.m_gameStateChanging = false;
        returnMe = RequestStateChange("gs_Epilogue");
      }
      else
      {
        this.m_gameStateChanging = false;
      }
    }
    else
    {
      String prevState = "";
      // Backing out of a gs_MultiState screen other than the quit confirmation with gs_Menu or
      // gs_Splash reopens the pause menu instead of leaving the level. From the quit screen the
      // same request reaches the Switcher.
      if ((this.m_gameState != null) && ((stateID == "gs_Menu") || (stateID == "gs_Splash")))
      {
        if (((this.m_gameState instanceof gs_MultiState)) && (((gs_MultiState)this.m_gameState).m_whichState != gs_MultiState.GS_QUIT)) {
          prevState = "gs_MultiState";
        }
      }
      if (this.m_gameState != null)
      {
        this.m_gameState.Destroy();
        this.m_gameState = null;
      }
      if ((prevState.equals("gs_MultiState")) && ((stateID == "gs_Menu") || (stateID == "gs_Splash")))
      {
        this.m_gameState = new ss_PauseMenu(this, this.m_playerAvatar.isDead());
      }
      else if (stateID == "gs_Help")
      {
        this.m_gameState = new gs_MultiState(this, gs_MultiState.GS_HELP, 0);
      }
      else if (stateID == "gs_Options")
      {
        this.m_handler.m_fromMM = false;
        this.m_gameState = new gs_MultiState(this, gs_MultiState.GS_OPTIONS, 0);
      }
      else if (stateID == "gs_ControlType")
      {
        this.m_handler.m_fromMM = false;
        this.m_gameState = new gs_MultiState(this, gs_MultiState.GS_CONTROLTYPE, 0);
      }
      else if (stateID == "gs_QuitConfirm")
      {
        this.m_gameState = new gs_MultiState(this, gs_MultiState.GS_QUIT, 1);
      }
      else if (stateID == "ss_PauseMenu")
      {
        releaseKeys();
        this.m_gameState = new ss_PauseMenu(this, this.m_playerAvatar.isDead());
      }
      // When nothing was built here, the request is passed up to the Switcher and its result is
      // returned to the caller.
      if (this.m_gameState == null)
      {
        this.m_gameStateChanging = false;
        returnMe = this.m_handler.RequestStateChange(stateID);
      }
      else
      {
        this.m_gameStateChanging = false;
        returnMe = this.m_gameState;
      }
    }
    return returnMe;
  }

  /**
   * A subMenuStateID other than -1 opens that gs_MultiState screen directly as m_gameState and
   * returns it; -1 falls back to lookup by name.
   */
  public AppState RequestStateChange(String stateID, int subMenuStateID)
  {
    AppState returnMe = null;
    if (subMenuStateID != -1)
    {
      this.m_gameState = (returnMe = new gs_MultiState(this, subMenuStateID, 0));
    } else returnMe = RequestStateChange(stateID);

    return returnMe;
  }

  /**
   * Returning to the app does not drop straight into play: with no sub-state, or only the scene, a
   * pause menu is opened first, and whatever is current is then resumed.
   */
  public void Resume()
  {
    if ((this.m_gameState == null) || (this.m_gameState == this.m_scene))
    {
      releaseKeys();
      this.m_gameState = new ss_PauseMenu(this, this.m_playerAvatar.isDead());
    }

    if (this.m_gameState != null) this.m_gameState.Resume();
  }

  /**
   * One frame of logic. With a sub-state, only that is updated. Otherwise Update ends the intro
   * after 2000 ms or finishes a transition after 1000 ms. In normal play it then handles landing,
   * grapple markers, firing, the boss, triggers, falls, projectiles, contact damage, warps,
   * bridges, power-ups, containers, enemies, terminals, the player and the camera, in that order.
   * A death, trigger or warp can return early and skip the remaining steps for the frame.
   */
  public void Update()
  {
    if (!this.m_gameStateChanging)
    {
      if (this.m_gameState != null)
      {
        this.m_gameState.Update();
      }
      else
      {
        long time = DashResourceProvider.getTime(1);
        // Clearing m_transitionTimer here also unblocks key input, which KeyPressed refuses while
        // the timer is set.
        if ((this.m_levelIntro) && (this.m_transitionTimer != -1L) && (DashResourceProvider.getTime(1) - this.m_transitionTimer >= 2000L))
        {
          this.m_levelIntro = false;
          this.m_transitionTimer = -1L;
        }
        if ((this.m_levelTransition) && (this.m_transitionTimer != -1L) && (DashResourceProvider.getTime(1) - this.m_transitionTimer >= 1000L))
        {
          // unlockedLvl becomes the index of the last threshold the destination reaches, and it is
          // only ever raised. Example: m_transitionLevel 10 passes 1, 3, 6, 8 and 9, so mostRecent
          // is 4.
          int[] thresholds = { 1, 3, 6, 8, 9, 12, 14, 18 };
          int mostRecent = 0;
          for (int j = 0; j < thresholds.length; j++) {
            if (this.m_transitionLevel >= thresholds[j]) {
              mostRecent = j;
            }
          }
          if (mostRecent > this.m_pSG.unlockedLvl)
          {
            this.m_pSG.unlockedLvl = mostRecent;
          }
          // Soft keys are disabled and a repaint is forced and serviced before the state change,
          // so the screen is up to date while the next level loads.
          DashEngine.m_softKeysEnabled = false;
          DashEngine.me.repaint();
          DashEngine.me.serviceRepaints();

          // The warp target is written into the saved game and m_justWarped is raised. initLevel
          // of the next level then places the player at the matching warp, and Update ignores that
          // warp until the player steps off it.
          this.m_handler.m_savedGame.warpLevel = this.m_transitionLevel;
          this.m_handler.m_savedGame.warpPortal = this.m_transitionPortal;
          this.m_handler.m_justWarped = true;

          this.m_handler.RequestStateChange("level");
        }
        else if ((!this.m_levelIntro) && (!this.m_levelTransition))
        {
          // Play continues while the player is alive or has been dead for at most 10 ms; after
          // that the else branch runs handlePlayerDeath once.
          if ((this.m_timeOfDeath <= 0L) || (DashResourceProvider.getTime(1) - this.m_timeOfDeath <= 10L))
          {
            AEERect visibleWorldCoords = this.m_world.getVisibleWorldCoords();
            // While grappling or climbing, the first rail the grapple point touches calls
            // handleGrappleHit with the rail's y and ends the whole frame, so nothing else updates
            // on that frame.
            if ((this.m_playerAvatar.isGrappling()) || (this.m_playerAvatar.isClimbing())) {
              for (int i = 0; i < this.m_world.m_grappleRails.length; i++) {
                if ((this.m_world.m_grappleRails[i] == null) || (!this.m_world.testRectOverlap(this.m_world.m_grappleRails[i].area, this.m_playerAvatar.getGrappleXY()))) {
                  continue;
                }
                this.m_playerAvatar.handleGrappleHit(this.m_world.m_grappleRails[i].area.y);
                return;
              }
            }
            else
            {
              // Otherwise the player is resolved against static tiles. Then, while moving down
              // (velY positive), the player is snapped onto any elevator, bridge or walkable that
              // its bottom strip overlaps.
              this.m_world.ResolveStaticCollision(this.m_playerAvatar, false, this.m_world.m_elevator != null, true, false);
              if (this.m_playerAvatar.velY > 0)
              {
                // groundStandRect is the bottom tile-high strip of the player. Example: pos y 100,
                // dy 32 and 16-pixel tiles give a strip from 116 to 132.
                AEERect groundStandRect = new AEERect(this.m_playerAvatar.pos);
                groundStandRect.y += groundStandRect.dy - this.m_world.GetTileSize();
                groundStandRect.dy = this.m_world.GetTileSize();
                if (this.m_world.m_elevator != null)
                {
                  // Whenever the player is falling and an idle elevator (m_value1 0) sits below y
                  // m_value2, it is switched on with an upward velocity of half a tile. This check
                  // runs before the landing test.
                  if ((this.m_world.m_elevator.m_value1 == 0) && (this.m_world.m_elevator.pos.y > this.m_world.m_elevator.m_value2))
                  {
                    this.m_world.m_elevator.m_value1 = 1;
                    this.m_world.m_elevator.velY = (-this.m_world.GetTileSize() / 2);
                  }
                  if (this.m_world.testRectOverlap(groundStandRect, this.m_world.m_elevator.pos))
                  {
                    this.m_playerAvatar.pos.y = (this.m_world.m_elevator.pos.y - this.m_playerAvatar.pos.dy);
                    this.m_playerAvatar.velY = 0;
                    this.m_playerAvatar.eventHitGround();
                  }
                }
                for (int i = 0; i < this.m_world.m_bridges.length; i++)
                {
                  if (this.m_world.m_bridges[i] == null)
                    continue;
                  for (int j = 0; j < this.m_world.m_bridges[i].length; j++)
                  {
                    if (this.m_world.m_bridges[i][j] == null) {
                      continue;
                    }
                    // Bridges collide as a one-tile slab pushed down a quarter tile. Example:
                    // 16-pixel tiles and a bridge at y 200 give a slab from 204 to 220, and the
                    // player lands with its bottom at 204.
                    AEERect bridgePos = new AEERect(this.m_world.m_bridges[i][j].pos);
                    bridgePos.dy = this.m_world.GetTileSize();
                    bridgePos.y += bridgePos.dy / 4;

                    if (this.m_world.testRectOverlap(groundStandRect, bridgePos))
                    {
                      this.m_playerAvatar.pos.y = (bridgePos.y - this.m_playerAvatar.pos.dy);
                      this.m_playerAvatar.velY = 0;
                      this.m_playerAvatar.eventHitGround();

                      // Landing on a bridge whose first piece has value2 1 and no running timer
                      // starts that bridge's collapse clock; only the first piece carries it, and
                      // break ends the scan of that bridge.
                      if ((this.m_world.m_bridges[i][0] != null) && (this.m_world.m_bridges[i][0].getValue2() == 1) && (this.m_world.m_bridges[i][0].getTime() == -1L))
                      {
                        this.m_world.m_bridges[i][0].setTime(DashResourceProvider.getTime(1));
                        break;
                      }
                    }
                  }
                }

                for (int i = 0; i < this.m_world.m_walkables.length; i++)
                {
                  if (this.m_world.m_walkables[i] == null) {
                    continue;
                  }
                  // A walkable collides one tile below its own top, so the player comes to rest
                  // with its bottom at the walkable's pos.y plus one tile.
                  AEERect walkablePos = new AEERect(this.m_world.m_walkables[i].pos);
                  walkablePos.dy = this.m_world.GetTileSize();
                  walkablePos.y += walkablePos.dy;

                  if (this.m_world.testRectOverlap(groundStandRect, walkablePos))
                  {
                    this.m_playerAvatar.pos.y = (walkablePos.y - this.m_playerAvatar.pos.dy);
                    this.m_playerAvatar.velY = 0;
                    this.m_playerAvatar.eventHitGround();
                  }
                }

              }
            }

            // The search band spans the view's width and runs from m_grappleMaxHeight above the
            // player's top to the view's top edge, so the rails found sit above the visible area.
            AEERect grappleArea = new AEERect();
            grappleArea.x = visibleWorldCoords.x;
            grappleArea.dx = visibleWorldCoords.dx;
            grappleArea.y = (this.m_playerAvatar.pos.y - this.m_playerAvatar.m_grappleMaxHeight);
            grappleArea.dy = (visibleWorldCoords.y - grappleArea.y);
            int grappleRailCnt = 0;
            for (int i = 0; i < this.m_world.m_grappleRails.length; i++) {
              if (this.m_world.m_grappleRails[i] == null) {
                continue;
              }
              AEERect rect = this.m_world.m_grappleRails[i].area;
              if (!this.m_world.testRectOverlap(rect, grappleArea)) {
                continue;
              }

              // Each marker x is the rail's point nearest the player's centre: its left end, its
              // right end, or the centre itself when the player is under the rail. Example: a rail
              // from 300 to 400 with the player centred at 250 gives 300.
              if (this.m_playerAvatar.pos.x + this.m_playerAvatar.pos.dx / 2 < rect.x)
              {
                if (grappleRailCnt >= this.m_grappleDispX.length) break;
                this.m_grappleDispX[(grappleRailCnt++)] = rect.x;
              }
              else if (this.m_playerAvatar.pos.x + this.m_playerAvatar.pos.dx / 2 > rect.x + rect.dx)
              {
                if (grappleRailCnt >= this.m_grappleDispX.length) break;
                this.m_grappleDispX[(grappleRailCnt++)] = (rect.x + rect.dx);
              }
              else
              {
                if (grappleRailCnt >= this.m_grappleDispX.length) break;
                this.m_grappleDispX[(grappleRailCnt++)] = (this.m_playerAvatar.pos.x + this.m_playerAvatar.pos.dx / 2);
              }

            }

            // Unused slots are set to -1 so Render knows where the list ends.
            while (grappleRailCnt < this.m_grappleDispX.length) {
              this.m_grappleDispX[(grappleRailCnt++)] = -1;
            }

            // A shot fires when the player can attack, autofire or a fire request is on, and more
            // than rateOfFire ms have passed. Example: rateOfFire 300 and a last shot at 1000
            // allow the next shot from 1301.
            if ((this.m_playerAvatar.canAttack()) && ((this.m_pSG.ps.autoFire) || (this.m_userGunfireFlag)) && (time - this.m_lastGunFire > this.m_pSG.ps.rateOfFire))
            {
              this.m_userGunfireFlag = false;
              this.m_lastGunFire = time;
              handlePlayerGunfire();
            }

            // A started boss is updated first; if that kills the player, the death time is stamped
            // and the rest of the frame is skipped.
            if ((this.m_boss != null) && (this.m_boss.isStarted()))
            {
              this.m_boss.Update();
              if ((this.m_playerAvatar.isDead()) || (this.m_playerAvatar.getDeadTimer() != 0L)) {
                this.m_timeOfDeath = DashResourceProvider.getTime(1);
                return;
              }
              // Once a dead boss's screen shake ends, its id picks the outcome. Some ids go to the
              // next level, some also start a cutscene, and 12 aims the camera and starts cutscene
              // 3 without a transition. Id 4 and any unlisted id fall through, so isFinished can
              // drop the boss.
              if (this.m_boss.isDead())
              {
                if (!this.m_world.isShaking()) {
                  switch (this.m_boss.getWhichBoss())
                  {
                  case 0:
                  case 5:
                  case 7:
                  case 13:
                    handleLevelTransition(9999, 1);
                    return;
                  case 4:
                    this.m_boss.stopDrawing();
                    handleLevelTransition(9999, 1);
                    handleAnimatedSceneStart(8, null);
                    break;
                  case 6:
                    handleLevelTransition(9999, 1);
                    handleAnimatedSceneStart(10, null);
                    return;
                  case 12:
                  {
                    int x = this.m_playerAvatar.pos.x + this.m_playerAvatar.pos.dx / 2;
                    this.m_world.SetCamTarget(x, 9999);
                    handleAnimatedSceneStart(3, new AEERect(0, 0, 0, 0));
                    return;
                  }
                  default:
                    break;
                  }
                }
              }
              else if (!this.m_playerAvatar.isDead())
              {
                this.m_boss.checkBossCollision(this.m_playerAvatar);
                if (this.m_playerAvatar.isDead()) {
                  this.m_timeOfDeath = DashResourceProvider.getTime(1);
                  return;
                }
              }
              if (this.m_boss.isFinished())
                this.m_boss = null;
            }
            else if ((this.m_boss != null) && (!this.m_playerAvatar.isDead()))
            {
              // A boss that exists but has not started begins on the first frame the player is
              // alive; m_bossBattle is set so that warps are ignored from then on.
              this.m_bossBattle = 1;
              this.m_boss.startBattle();
              this.m_boss.Update();
            }

            // Triggers act only while the player is vulnerable and not dying. param1 picks the
            // action: the listed boss values build a BossBattle once there is no boss; 1 and 2
            // move the player before their cutscene; 3 and 8 start their cutscene as they are;
            // other values are skipped.
            if ((!this.m_playerAvatar.isDeathState()) && (!this.m_playerAvatar.isInvincible()) && (this.m_playerAvatar.getDeadTimer() == 0L) && (this.m_world.m_eventTriggers != null))
            {
              for (int i = 0; i < this.m_world.m_eventTriggers.length; i++)
              {
                if ((this.m_world.m_eventTriggers[i] == null) || (!this.m_world.testRectOverlap(this.m_playerAvatar.getPos(), this.m_world.m_eventTriggers[i].area)))
                {
                  continue;
                }

                switch (this.m_world.m_eventTriggers[i].param1)
                {
                case 0:
                case 4:
                case 5:
                case 6:
                case 7:
                case 11:
                case 12:
                case 13:
                  if (this.m_boss == null)
                  {
                    this.m_boss = new BossBattle(this.m_world.m_eventTriggers[i].param1, this.m_playerAvatar, this.m_world, this, this.m_world.m_eventTriggers[i].area);
                    // Setting param1 to -1 sends this trigger to the default case on later frames,
                    // so it cannot build a second boss. While another boss still exists, it stays
                    // armed.
                    this.m_world.m_eventTriggers[i].param1 = -1;
                  }
                  continue;
                case 1:
                case 2:
                {
                  int tileSize = this.m_world.GetTileSize();
                  int w = this.m_world.getWidth();
                  int h = this.m_world.getHeight();
                  SideScrollingTile[] tiles = this.m_world.getTiles();
                  // The player is first put two tiles above the trigger, then placed on the
                  // elevator's top if there is one, or searched down onto solid ground otherwise.
                  this.m_playerAvatar.pos.y = (this.m_world.m_eventTriggers[i].area.y - tileSize * 2);
                  if (this.m_world.m_elevator != null)
                  {
                    this.m_playerAvatar.pos.y = (this.m_world.m_elevator.pos.y - this.m_playerAvatar.pos.dy);
                  }
                  else
                  {
                    // drop the player onto the first solid tile below
                    int midX = this.m_playerAvatar.pos.x / tileSize - 1;
                    // The search covers columns from one left of the player's column to two right
                    // of it, clamped to the world width, and rows from three above its new row
                    // downward. Example: 16-pixel tiles and x 160 give columns 9 to 12. Offsets
                    // outside the tile array are skipped.
                    int endX = Math.min(midX + 4, w);

                    int y = this.m_playerAvatar.pos.y / tileSize - 3;
                    boolean found = false;
                    while (y < h)
                    {
                      for (int x = midX; x < endX; x++)
                      {
                        int offset = y * w + x;
                        if ((offset >= w * h) || (offset < 0))
                          continue;
                        // The first tile in scan order whose collision flags share a bit with the
                        // mask ends the search, putting the player's bottom on that tile's top
                        // edge; if none is found the player stays where it was placed above.
                        if ((tiles[offset].collisionFlag & 0x48) != 0)
                        {
                          this.m_playerAvatar.pos.y = (y * tileSize - this.m_playerAvatar.pos.dy);
                          found = true;

                          break;
                        }
                      }
                      if (found)
                        break;
                      y++;
                    }

                  }
                  break;
                }
                case 3:
                case 8:
                  break;
                default:
                  continue;
                }

                // Triggers that reach here start a transition to the next level and the cutscene
                // numbered by param1, then end the frame.
                handleLevelTransition(9999, 1);
                handleAnimatedSceneStart(this.m_world.m_eventTriggers[i].param1, this.m_world.m_eventTriggers[i].area);
                return;
              }
            }

            // Falling below the world or below the camera kills the player with 999999 damage; a
            // player who died some other way only gets the death time stamped.
            if ((!this.m_playerAvatar.isDead()) && ((this.m_playerAvatar.pos.y > this.m_world.getHeight() * this.m_world.GetTileSize()) || (this.m_world.isBelowCamera(this.m_playerAvatar.pos.y + this.m_playerAvatar.pos.dy - this.m_world.GetTileSize()))))
            {
              this.m_playerAvatar.hit(999999);
              this.m_timeOfDeath = DashResourceProvider.getTime(1);
            }
            else if ((this.m_playerAvatar.isDead()) && (this.m_timeOfDeath == 0L))
            {
              this.m_timeOfDeath = DashResourceProvider.getTime(1);
            }

            checkEnemySpawns();

            // Player shots are killed once they leave the view widened by five tiles on each side.
            // Example: view x 100 and width 240 with 16-pixel tiles give 20 to 420.
            AEERect extendedViewableArea = new AEERect(visibleWorldCoords.x - this.m_world.GetTileSize() * 5, visibleWorldCoords.y, visibleWorldCoords.dx + this.m_world.GetTileSize() * 10, visibleWorldCoords.dy);

            for (int i = 0; (i < this.m_world.m_projectiles.size()) && (!this.m_playerAvatar.isDead()); i++)
            {
              Projectile proj = (Projectile)this.m_world.m_projectiles.elementAt(i);
              AEERect projRect = new AEERect(proj.getPos());
              // Shots of zero width are skipped. Player shots are tested against boss parts,
              // containers and enemies; other shots are tested against walkables, player shots and
              // the player.
              if ((projRect.dx > 0) && (proj.fromPlayer()))
              {
                if (!this.m_world.testRectOverlap(projRect, extendedViewableArea))
                {
                  proj.kill();
                }
                if ((this.m_boss != null) && (this.m_boss.isStarted()))
                {
                  // Every boss part a shot overlaps takes its damage in the same frame, each part
                  // by its own index j.
                  for (int j = 0; j < this.m_boss.getBossPosNum(); j++) {
                    if ((this.m_boss.isDead()) || (!this.m_world.testRectOverlap(projRect, this.m_boss.getBossPos(j)))) {
                      continue;
                    }
                    this.m_boss.handleHit(proj.getDamage(), false, j);
                    proj.kill();
                  }
                }
                for (int j = 0; j < this.m_world.m_containers.length; j++)
                {
                  // A shot opens any overlapping container except a power-up door whose value2 is
                  // not 1. The container is replaced by a power-up placed in the first free
                  // power-up slot, with an explosion; if no slot is free, the container still goes
                  // but no power-up appears.
                  if ((this.m_world.m_containers[j] == null) || (!this.m_world.testRectOverlap(projRect, this.m_world.m_containers[j].pos)) || ((this.m_world.m_containers[j].getType() == EntityContainer.ENTITY_TYPE_POWERUP_DOOR) && (this.m_world.m_containers[j].getValue2() != 1)))
                  {
                    continue;
                  }

                  EntityContainer newPowerUp = new EntityContainer(EntityContainer.ENTITY_TYPE_POWERUP, this.m_world.m_containers[j].getValue1(), 246, this);
                  // The power-up is centred on the container's first tile. Example: an image 20
                  // pixels wide, 16-pixel tiles and container x 100 give x 98.
                  newPowerUp.pos.x = (this.m_world.m_containers[j].pos.x - DashResourceProvider.getImage(246).getWidth() / 2 + this.m_world.GetTileSize() / 2);
                  newPowerUp.pos.y = this.m_world.m_containers[j].pos.y;
                  for (int k = 0; k < this.m_world.m_powerUps.length; k++)
                  {
                    if (this.m_world.m_powerUps[k] != null) {
                      continue;
                    }
                    this.m_world.m_powerUps[k] = newPowerUp;
                    break;
                  }

                  this.m_psm.createSingleExplosion(newPowerUp.pos.x + DashResourceProvider.getImage(246).getWidth() / 2, this.m_world.m_containers[j].pos.y, false);
                  this.m_world.m_containers[j] = null;
                }

                for (int j = 0; j < this.m_world.m_enemies.length; j++)
                {
                  // Ghost enemies and shots still in ghost time pass through each other without
                  // effect.
                  if ((this.m_world.m_enemies[j] == null) || (!this.m_world.testRectOverlap(projRect, this.m_world.m_enemies[j].getPos())) || (this.m_world.m_enemies[j].isGhost()) || (proj.isGhostTime())) {
                    continue;
                  }
                  int damage = proj.getDamage();
                  // A normal shot against a live enemy spends one of its collisions. While some
                  // remain, the enemy takes damage and the shot goes on to the next enemy.
                  // Example: collisions 2 hits one enemy and flies on, and the second enemy used
                  // it up.
                  if ((!proj.movesThroughEnemies()) && (!this.m_world.m_enemies[j].isDeathAnimation()))
                  {
                    proj.collisions -= 1;
                    if (proj.collisions <= 0)
                    {
                      // Pattern-12 shots break into doCrushExplosion and pattern-11 shots into
                      // doFireExplosion when used up, the same split Update makes for shots that
                      // finish on their own.
                      if (proj.getPattern() == 12) {
                        doCrushExplosion(proj.pos.x, proj.pos.y, true, proj.getSecondaryDamage());
                      } else if (proj.getPattern() == 11) {
                        doFireExplosion(proj.pos.x, proj.pos.y);
                      }
                      // Removing from m_projectiles shifts later shots down one slot, so i is
                      // stepped back for the outer loop's i++ to land on the next shot. After
                      // removal, proj still refers to the removed shot, and the enemy loop stops
                      // once this enemy has taken the hit.
                      this.m_world.m_projectiles.removeElementAt(i);
                      i--;
                    }
                    else
                    {
                      this.m_world.m_enemies[j].hit(damage);
                      continue;
                    }
                  }

                  // Reached both when the shot was just used up and when it pierces or the enemy
                  // is dying, so the enemy that uses the shot up and every enemy a piercing shot
                  // overlaps take damage.
                  this.m_world.m_enemies[j].hit(damage);

                  // The i < 0 test protects elementAt when the removed shot was at index 0; a shot
                  // still in its slot goes on to test later enemies.
                  if ((i < 0) || (this.m_world.m_projectiles.elementAt(i) != proj))
                    break;
                }
              }
              else if ((projRect.dx > 0) && (!proj.fromPlayer()))
              {
                // An enemy crush shot (pattern 12) breaks every walkable it overlaps, each with a
                // rock explosion, and is then killed.
                if ((!proj.fromPlayer()) && (proj.getPattern() == 12))
                {
                  boolean removeProj = false;
                  if (this.m_world.m_walkables != null)
                  {
                    for (int j = 0; j < this.m_world.m_walkables.length; j++)
                    {
                      if ((this.m_world.m_walkables[j] == null) || (!this.m_world.testRectOverlap(projRect, this.m_world.m_walkables[j].getPos())) || (proj.isGhostTime())) {
                        continue;
                      }
                      AEERect posRect = new AEERect(this.m_world.m_walkables[j].getPos());
                      this.m_psm.createRockExplosion(posRect.x + posRect.dx / 2, posRect.y);
                      this.m_world.m_walkables[j] = null;
                      removeProj = true;
                    }
                  }
                  if (removeProj)
                    proj.kill();
                }
                else if ((!proj.fromPlayer()) && (proj.getPattern() == 14))
                {
                  // A breakable enemy pattern-14 shot is destroyed by any player shot overlapping
                  // it; the player shot also dies unless it moves through enemies.
                  for (int j = 0; (j < this.m_world.m_projectiles.size()) && (!this.m_playerAvatar.isDead()); j++)
                  {
                    Projectile laser = (Projectile)this.m_world.m_projectiles.elementAt(j);
                    if ((!laser.m_fromPlayer) || (!proj.isBreakable()) || (!this.m_world.testRectOverlap(proj.pos, laser.pos))) continue;
                    this.m_psm.createSingleExplosion(proj.getPos().x + proj.getPos().dx / 2, proj.getPos().y, true);
                    proj.kill();
                    if (!laser.movesThroughEnemies()) {
                      laser.kill();
                    }
                  }
                }
                // Any enemy shot outside ghost time damages the player on overlap, and a killing
                // hit ends the frame.
                if ((!proj.isGhostTime()) && (this.m_world.testRectOverlap(this.m_playerAvatar.getPos(), proj.getPos())))
                {
                  this.m_playerAvatar.hit(proj.getDamage());
                  if (this.m_playerAvatar.isDead())
                  {
                    this.m_timeOfDeath = DashResourceProvider.getTime(1);
                    return;
                  }
                }

              }
            }

            // Touching a live, solid, non-ghost enemy costs the player that enemy's damage; the
            // first contact that kills ends the frame.
            AEERect rectPlayer = new AEERect(this.m_playerAvatar.getPos());

            if (!this.m_playerAvatar.isDead())
            {
              for (int i = 0; i < this.m_world.m_enemies.length; i++)
              {
                if ((this.m_world.m_enemies[i] == null) || (this.m_world.m_enemies[i].isDead()) || (this.m_world.m_enemies[i].isDeathAnimation()) || (this.m_world.m_enemies[i].isGhost()) || (!this.m_world.testRectOverlap(rectPlayer, this.m_world.m_enemies[i].pos))) {
                  continue;
                }
                this.m_playerAvatar.hit(this.m_world.m_enemies[i].getDamage());
                if (!this.m_playerAvatar.isDead()) continue; this.m_timeOfDeath = DashResourceProvider.getTime(1);
                return;
              }

            }

            // A warp fires only for a destination param2 above 0 other than 9998, outside a boss
            // battle, and not while the player still stands on the warp it arrived through.
            // foundWarp lets m_justWarped clear on the first frame the player stands on no warp.
            boolean foundWarp = false;

            if (!this.m_playerAvatar.isDead()) {
              for (int i = 0; i < this.m_world.m_levelWarps.length; i++)
              {
                if ((this.m_world.m_levelWarps[i] == null) || (!this.m_world.testRectOverlap(this.m_world.m_levelWarps[i].area, this.m_playerAvatar.pos))) {
                  continue;
                }
                foundWarp = true;
                if ((this.m_handler.m_justWarped) || (this.m_world.m_levelWarps[i].param2 <= 0) || (this.m_bossBattle != -1) || (this.m_world.m_levelWarps[i].param2 == 9998))
                  continue;
                // Standing on a live warp ends the frame even when a transition is already timing,
                // so no further gameplay happens on the warp.
                if (this.m_transitionTimer == -1L)
                {
                  handleLevelTransition(this.m_world.m_levelWarps[i].param2, this.m_world.m_levelWarps[i].param3);
                }
                return;
              }
            }

            if ((!foundWarp) && (this.m_handler.m_justWarped))
            {
              this.m_handler.m_justWarped = false;
            }

            // A bridge collapses in two phases. While its first piece has value2 1, a started
            // timer waits 1000 ms, then restarts with value2 set to 0. From then on, a piece with
            // value2 0 and a started timer is removed 250 ms after that timer and hands a fresh
            // timer to the next piece; removing the last piece clears the whole bridge. Each
            // bridge loses at most one piece per frame.
            for (int i = 0; i < this.m_world.m_bridges.length; i++)
            {
              if (this.m_world.m_bridges[i] == null) {
                continue;
              }
              if ((this.m_world.m_bridges[i][0] != null) && (this.m_world.m_bridges[i][0].getValue2() == 1))
              {
                long bridgeTimer = this.m_world.m_bridges[i][0].getTime();
                if ((bridgeTimer != -1L) && (DashResourceProvider.getTime(1) - bridgeTimer >= 1000L))
                {
                  this.m_world.m_bridges[i][0].setTime(DashResourceProvider.getTime(1));
                  this.m_world.m_bridges[i][0].setValue2(0);
                }
              }
              else {
                for (int j = 0; j < this.m_world.m_bridges[i].length; j++) {
                  if ((this.m_world.m_bridges[i][j] == null) || (this.m_world.m_bridges[i][j].getValue2() != 0) || (DashResourceProvider.getTime(1) - this.m_world.m_bridges[i][j].getTime() < 250L) || (this.m_world.m_bridges[i][j].getTime() == -1L)) continue;
                  try
                  {
                    this.m_psm.createSingleExplosion(this.m_world.m_bridges[i][j].getPos().x + this.m_world.m_bridges[i][j].getPos().dx / 2, this.m_world.m_bridges[i][j].getPos().y, true);
                    this.m_world.m_bridges[i][j] = null;
                    if (j != this.m_world.m_bridges[i].length - 1)
                    {
                      this.m_world.m_bridges[i][(j + 1)].setTime(DashResourceProvider.getTime(1));
                      this.m_world.m_bridges[i][(j + 1)].setValue2(0);
                    }
                    else
                    {
                      this.m_world.m_bridges[i] = null;
                    }
                    break;
                  }
                  catch (Exception e)
                  {
                    e.printStackTrace();
                  }
                }
              }
            }

            // Power-ups are collected on overlap unless the player is in a death state; those not
            // yet on the ground fall under static collision.
            for (int i = 0; (i < this.m_world.m_powerUps.length) && (!this.m_playerAvatar.isDeathState()); i++)
            {
              if (this.m_world.m_powerUps[i] == null) {
                continue;
              }
              if (this.m_world.testRectOverlap(this.m_playerAvatar.pos, this.m_world.m_powerUps[i].pos))
              {
                handlePowerUpObtained((byte)this.m_world.m_powerUps[i].getValue1());
                this.m_world.m_powerUps[i] = null;
              }
              else
              {
                if (this.m_world.m_powerUps[i].onGround)
                  continue;
                this.m_world.ResolveStaticCollision(this.m_world.m_powerUps[i], false, false, true, true);
              }
            }

            // The elevator moves only after the landing check has switched it on by setting
            // m_value1.
            if ((this.m_world.m_elevator != null) && (this.m_world.m_elevator.m_value1 != 0))
            {
              this.m_world.m_elevator.Update();
            }
            for (int i = 0; i < this.m_world.m_powerupSpawners.length; i++) {
              if (this.m_world.m_powerupSpawners[i] == null) {
                continue;
              }
              this.m_world.m_powerupSpawners[i].Update();
            }

            // With an elevator, every container updates; with the camera locked upward, only those
            // overlapping the view vertically. Separately, any container overlapping the view
            // horizontally updates in the block below.
            for (int i = 0; i < this.m_world.m_containers.length; i++)
            {
              if (this.m_world.m_containers[i] == null) {
                continue;
              }
              if (this.m_world.m_elevator != null)
              {
                this.m_world.m_containers[i].Update();
              }
              else if (this.m_world.getCamLock() == SideScrollingWorld.CAM_UP)
              {
                if (this.m_world.testRectOverlapY(this.m_world.m_containers[i].pos, visibleWorldCoords))
                {
                  this.m_world.m_containers[i].Update();
                }
              }

              if (this.m_world.testRectOverlapX(this.m_world.m_containers[i].pos, visibleWorldCoords))
              {
                // A power-up pod in the view's columns but outside its rows is moved once to one
                // image height below the view's top, and value2 records that y; shifted stops it
                // from being moved again.
                if ((this.m_world.m_containers[i].getType() == EntityContainer.ENTITY_TYPE_POWERUP_POD) && (!this.m_world.m_containers[i].shifted) && (!this.m_world.testRectOverlapY(this.m_world.m_containers[i].pos, visibleWorldCoords)))
                {
                  this.m_world.m_containers[i].pos.y = (visibleWorldCoords.y + this.m_world.m_containers[i].getImage().getHeight());
                  this.m_world.m_containers[i].setValue2(this.m_world.m_containers[i].pos.y);
                }

                this.m_world.m_containers[i].Update();
                this.m_world.m_containers[i].shifted = true;
              }

            }

            // Finished shots explode by pattern and are removed; the rest are moved against the
            // world, ignoring tiles when they do not collide with the world, and then updated.
            for (int i = 0; i < this.m_world.m_projectiles.size(); i++) {
              Projectile proj = (Projectile)this.m_world.m_projectiles.elementAt(i);
              if (proj.isDone())
              {
                // A finished crush shot detonates with fromPlayer set, giving 10 fragments
                // instead of 5, when it came from the player or ignores the world.
                if (proj.getPattern() == 12)
                  doCrushExplosion(proj.pos.x, proj.pos.y, (proj.fromPlayer()) || (!proj.collideWithWorld()), proj.getSecondaryDamage());
                else if (proj.getPattern() == 11) {
                  doFireExplosion(proj.pos.x, proj.pos.y);
                }
                this.m_world.m_projectiles.removeElementAt(i);
                if (this.m_world.m_projectiles.isEmpty())
                  break;
                // Removal shifts later shots down, so i is stepped back and the loop's i++ lands
                // on the shot that took this slot.
                i--;
              } else {
                if (!proj.onGround) {
                  this.m_world.ResolveStaticCollision(proj, !proj.collideWithWorld(), false, true, true);
                }
                proj.Update();
              }
            }

            // Each enemy runs checkRemove, dies if below the world, and is marked (and exploded if
            // m_explodeWhenDead) on its first dead frame. Live enemies off the view on the
            // camera's axis update only when they are left of the view and not enemy objects,
            // unless alwaysUpdate is set; enemies in view always update.
            for (int i = 0; i < this.m_world.m_enemies.length; i++)
            {
              if (this.m_world.m_enemies[i] == null) {
                continue;
              }
              this.m_world.m_enemies[i].checkRemove();

              if ((!this.m_world.m_enemies[i].isDead()) && (this.m_world.m_enemies[i].pos.y > this.m_world.getHeight() * this.m_world.GetTileSize()))
              {
                this.m_world.m_enemies[i].hit(999999);
                this.m_world.m_enemies[i].setDead();
              }

              if ((this.m_world.m_enemies[i].isDead()) && (!this.m_world.m_enemies[i].markRemove))
              {
                this.m_world.m_enemies[i].markRemove = true;
                if (this.m_world.m_enemies[i].m_explodeWhenDead)
                {
                  this.m_psm.createEnemyExplosion(this.m_world.m_enemies[i].pos.x + this.m_world.m_enemies[i].pos.dx / 2, this.m_world.m_enemies[i].pos.y + this.m_world.m_enemies[i].pos.dy / 2);
                }
              }

              if (this.m_world.m_enemies[i].markRemove)
              {
                // paintLock keeps a marked enemy in its slot; drawLevel already skips marked
                // enemies, so it is not drawn in the meantime.
                if (!this.m_world.m_enemies[i].paintLock) {
                  this.m_world.m_enemies[i] = null;
                }

              }
              else if ((this.m_world.getCamLock() == SideScrollingWorld.CAM_UP) && (!this.m_world.testRectOverlapY(this.m_world.m_enemies[i].pos, visibleWorldCoords)) && (!this.m_world.m_enemies[i].alwaysUpdate()))
              {
                if ((!this.m_world.m_enemies[i].isEnemyObject) && (this.m_world.m_enemies[i].getPos().x < visibleWorldCoords.x))
                {
                  this.m_world.ResolveStaticCollision(this.m_world.m_enemies[i], !this.m_world.m_enemies[i].collideWithWorld(), false, true, true);

                  this.m_world.m_enemies[i].Update();
                }
              }
              else if ((this.m_world.getCamLock() != SideScrollingWorld.CAM_UP) && (!this.m_world.testRectOverlapX(this.m_world.m_enemies[i].pos, visibleWorldCoords)) && (!this.m_world.m_enemies[i].alwaysUpdate()))
              {
                if ((!this.m_world.m_enemies[i].isEnemyObject) && (this.m_world.m_enemies[i].getPos().x < visibleWorldCoords.x))
                {
                  this.m_world.ResolveStaticCollision(this.m_world.m_enemies[i], !this.m_world.m_enemies[i].collideWithWorld(), false, true, true);

                  this.m_world.m_enemies[i].Update();
                }
              }
              else
              {
                this.m_world.ResolveStaticCollision(this.m_world.m_enemies[i], !this.m_world.m_enemies[i].collideWithWorld(), false, true, true);

                this.m_world.m_enemies[i].Update();
              }
            }
            for (int i = 0; i < this.m_world.m_terminals.length; i++) {
              this.m_world.m_terminals[i].Update();
            }
            this.m_playerAvatar.Update();

            // The camera target is the player's centre, passed unchanged through m_camPos to
            // SetCamTarget.
            this.m_camTarget[0] = (this.m_playerAvatar.pos.x + this.m_playerAvatar.pos.dx / 2);
            this.m_camTarget[1] = (this.m_playerAvatar.pos.y + this.m_playerAvatar.pos.dy / 2);
            if ((this.m_boss != null) && 
              (this.m_boss.getWhichBoss() == 6))
            {
              // keep both the player and the boss in view
              AEERect rectCobra = this.m_boss.getBossPos(0);
              // The vertical target becomes the midpoint between the player's centre and the boss
              // part's centre. Example: player centre y 100 and a part at y 40 with height 60 give
              // (30 + 140) / 2 = 85.
              this.m_camTarget[1] = ((rectCobra.dy / 2 + (this.m_camTarget[1] + rectCobra.y)) / 2);
            }

            this.m_camPos[0] = this.m_camTarget[0];
            this.m_camPos[1] = this.m_camTarget[1];
            this.m_world.SetCamTarget(this.m_camPos[0], this.m_camPos[1]);

            this.m_world.Update();
            this.m_psm.Update();
            this.m_checkingForDoor = false;
          }
          else
            handlePlayerDeath();
        }
      }
    }
  }

  /**
   * Same as the full overload with alwaysUpdate false.
   */
  public boolean addEnemy(int id, int x, int y, AEERect screenRect, byte p1, byte p2, boolean facesRight, boolean paintLock, boolean respect)
  {
    return addEnemy(id, x, y, screenRect, p1, p2, facesRight, paintLock, respect, false);
  }

  /**
   * Adds one Enemy in the first free slot and returns true on success. Unless respect is set, it
   * refuses while more than 3 (low memory) or 5 enemies overlap the view. A non-null screenRect
   * must overlap the view. The constructor is also told whether x lies left of the player. It
   * returns false when every slot is taken.
   */
  public boolean addEnemy(int id, int x, int y, AEERect screenRect, byte p1, byte p2, boolean facesRight, boolean paintLock, boolean respect, boolean alwaysUpdate)
  {
    AEERect visibleArea = this.m_world.getVisibleWorldCoords();

    if (!respect)
    {
      int enemyCnt = 0;
      for (int i = 0; i < this.m_world.m_enemies.length; i++)
      {
        if ((this.m_world.m_enemies[i] != null) && (this.m_world.testRectOverlap(this.m_world.m_enemies[i].getPos(), visibleArea))) {
          enemyCnt++;
        }
      }
      if ((this.m_lowMem) && (enemyCnt > 3)) {
        return false;
      }if (enemyCnt > 5)
      {
        return false;
      }
    }

    if ((screenRect == null) || (this.m_world.testRectOverlap(screenRect, visibleArea)))
    {
      Enemy tmp = new Enemy(id, x, y, x < this.m_playerAvatar.pos.x, true, this.m_playerAvatar, this, p1, p2, 0, facesRight, paintLock);

      if (alwaysUpdate) {
        tmp.setAlwaysUpdate();
      }
      for (int i = 0; i < this.m_world.m_enemies.length; i++)
      {
        if (this.m_world.m_enemies[i] != null) {
          continue;
        }
        this.m_world.m_enemies[i] = tmp;
        return true;
      }
    }

    return false;
  }

  /**
   * Appends the shot to the world's Vector and returns its index, or -1 for null. The index holds
   * only until Update removes an earlier shot.
   */
  public int addProjectile(Projectile p)
  {
    int retVal = -1;
    if (p == null)
    {
      retVal = -1;
    }
    else
    {
      if (p != null)
      {
        this.m_world.m_projectiles.addElement(p);
      }

      retVal = this.m_world.m_projectiles.size() - 1;
    }
    return retVal;
  }

  /**
   * Also reinitialises the player avatar on every call, whichever way input is switched.
   */
  public void blockInput(boolean b)
  {
    this.m_blockInput = b;
    this.m_playerAvatar.Init();
  }

  /**
   * Uses the same on-screen cap as addEnemy. Spawners are then visited in order, but the loop goes
   * on only while getRand(0, 10) returns at most 4, so it can stop early on any frame. A spawner
   * fires once its wait has passed and its area overlaps the view on the camera's axis.
   */
  public void checkEnemySpawns()
  {
    AEERect visibleRect = new AEERect(this.m_world.getVisibleWorldCoords());
    int enemyCnt = 0;
    for (int i = 0; i < this.m_world.m_enemies.length; i++)
    {
      if ((this.m_world.m_enemies[i] != null) && (this.m_world.testRectOverlap(this.m_world.m_enemies[i].getPos(), visibleRect))) {
        enemyCnt++;
      }
    }
    if ((this.m_lowMem) && (enemyCnt > 3)) {
      return;
    }if (enemyCnt > 5)
    {
      return;
    }
    for (int i = 0; (i < this.m_world.m_enemySpawns.length) && (DashResourceProvider.getRand(0, 10) <= 4); i++)
    {
      // The next spawn is due when now reaches param5 plus param4. Example: armed at 5000 with a
      // random 1000 gives param5 6000, and param4 3000 makes it due at 9000.
      if ((this.m_world.m_enemySpawns[i] == null) || (DashResourceProvider.getTime(1) - this.m_world.m_enemySpawns[i].param5 < this.m_world.m_enemySpawns[i].param4)) {
        continue;
      }
      AEERect spawnRect = new AEERect(this.m_world.m_enemySpawns[i].area);
      if (this.m_world.getCamLock() == SideScrollingWorld.CAM_UP)
      {
        if (!this.m_world.testRectOverlapY(spawnRect, visibleRect)) {
          continue;
        }
      }
      else if (!this.m_world.testRectOverlapX(spawnRect, visibleRect)) continue;

      int pickX = spawnRect.x;
      switch (this.m_world.m_enemySpawns[i].param6)
      {
      case 0:
      {
        // spawn just outside the visible edge the spawn area extends past
        boolean leftOffScreen = spawnRect.x < visibleRect.x;
        boolean rightOffScreen = spawnRect.x + spawnRect.dx > visibleRect.x + visibleRect.dx;
        boolean spawnLeft;
        // Example: with a view from 100 to 340 and a spawn area from 50 to 200, only the left side
        // sticks out, so the enemy appears at 100 minus its image width plus a tile. Covering both
        // sides leaves isLeftLocked to decide, and covering neither returns from the whole method,
        // so later spawners wait for another frame.
        if ((leftOffScreen) && (rightOffScreen))
        {
          spawnLeft = this.m_world.isLeftLocked();
        }
        else if ((!leftOffScreen) && (!rightOffScreen))
        {
          return;
        }
        else
        {
          spawnLeft = leftOffScreen;
        }

        if (spawnLeft)
        {
          pickX = visibleRect.x - DashResourceProvider.getImage(this.m_world.m_enemySpawns[i].param2).getWidth() + this.m_world.GetTileSize();
        }
        else
        {
          pickX = visibleRect.x + visibleRect.dx - this.m_world.GetTileSize();
        }
        break;
      }
      default:
        break;
      }

      // The new enemy is dropped without notice when no slot is free, but the spawner still
      // re-arms below.
      Enemy tmp = new Enemy(this.m_world.m_enemySpawns[i].param2, pickX, spawnRect.y, pickX < this.m_playerAvatar.pos.x, true, this.m_playerAvatar, this, (byte)this.m_world.m_enemySpawns[i].param1, (byte)this.m_world.m_enemySpawns[i].param3, 0, false, false);

      for (int j = 0; j < this.m_world.m_enemies.length; j++)
      {
        if (this.m_world.m_enemies[j] != null) {
          continue;
        }
        this.m_world.m_enemies[j] = tmp;
        break;
      }

      // Re-arming adds 0 to 2000 ms of random delay on top of param4, so spawners with equal waits
      // drift apart.
      this.m_world.m_enemySpawns[i].param5 = (DashResourceProvider.getTime(1) + DashResourceProvider.getRand(0, 2000));
    }
  }

  /**
   * Scatters fragment projectiles over a 2 by 2 tile box centred on (x, y): 10 fragments when
   * fromPlayer is set, otherwise 5.
   */
  public void doCrushExplosion(int x, int y, boolean fromPlayer, int secondaryDamage)
  {
    AEERect area = new AEERect();
    area.x = (x - this.m_world.GetTileSize());
    area.dx = (2 * this.m_world.GetTileSize());
    area.y = (y - this.m_world.GetTileSize());
    area.dy = (2 * this.m_world.GetTileSize());

    int explosionCnt = fromPlayer ? 10 : 5;
    for (int i = 0; i < explosionCnt; i++) {
      // Fragment lifetime is 300 to 700 ms, doubled while weapSlotA is 4. A third of it is the
      // animation speed, so 600 gives 200 ms per frame.
      int lifetime = DashResourceProvider.getRand(300, 700) * (this.m_pSG.Guy().weapSlotA == 4 ? 2 : 1);
      // Each fragment starts at a random point in the box and moves -2 to 2 sixteenths of a tile
      // per axis, which is -2 to 2 pixels with 16-pixel tiles.
      addProjectile(new Projectile(DashResourceProvider.getRand(area.x, area.x + area.dx), 
        DashResourceProvider.getRand(area.y, area.y + area.dy), 
        lifetime / 3, false, 
        DashResourceProvider.getRand(-2, 2) * this.m_world.GetTileSize() / 16, 
        DashResourceProvider.getRand(-2, 2) * this.m_world.GetTileSize() / 16, 
        true, fromPlayer, true, lifetime, false, 0, 230, (byte)0, false, secondaryDamage, 
        this, 0, false, false, 1));
    }
  }

  /**
   * Spawns four flame shots, each one image size away from (x, y) diagonally and moving outward by
   * half a tile on both axes. The upper pair uses one image and the lower pair another; each pair
   * gets true for the right-hand shot and false for the left-hand one.
   */
  public void doFireExplosion(int x, int y)
  {
    int w = DashResourceProvider.getImage(201).getWidth();
    int h = DashResourceProvider.getImage(201).getHeight();
    addProjectile(new Projectile(x + w, y - h, 100, false, 
      this.m_world.GetTileSize() / 2, -this.m_world.GetTileSize() / 2, true, true, true, 300, false, 0, 201, (byte)0, false, 2, this, 0, false, false, 1));

    addProjectile(new Projectile(x - w, y - h, 100, false, 
      -this.m_world.GetTileSize() / 2, -this.m_world.GetTileSize() / 2, true, true, false, 300, false, 0, 201, (byte)0, false, 2, this, 0, false, false, 1));

    w = DashResourceProvider.getImage(203).getWidth();
    h = DashResourceProvider.getImage(203).getHeight();
    addProjectile(new Projectile(x + w, y + h, 100, false, 
      this.m_world.GetTileSize() / 2, this.m_world.GetTileSize() / 2, true, true, true, 300, false, 0, 203, (byte)0, false, 2, this, 0, false, false, 1));

    addProjectile(new Projectile(x - w, y + h, 100, false, 
      -this.m_world.GetTileSize() / 2, this.m_world.GetTileSize() / 2, true, true, false, 300, false, 0, 203, (byte)0, false, 2, this, 0, false, false, 1));
  }

  /**
   * Draws the lives count at the top left, the weapon shield beside it, and SCORE with the points
   * below it, right-aligned at the top right. Screens taller than 160 pixels use font 0 with a
   * quarter-tile inset and half-tile drop; shorter ones use font 1 and a 2-pixel drop.
   */
  public void drawHudBox(Graphics g)
  {
    int livesFontID = 0;
    int fontID = 0;
    if (DashResourceProvider.getScreenHeight() > 160)
    {
      livesFontID = 248;
    }
    else
    {
      livesFontID = 1;
      fontID = 1;
    }
    int hudH = m_world.GetTileSize();

    int hudX = DashResourceProvider.getScreenOffsetX();

    if (fontID == 0) {
      hudX += hudH / 4;
    }
    int hudY = 0;

    if (fontID == 0)
      hudY += hudH / 2;
    else {
      hudY += 2;
    }
    // The shield starts 6.5 (font 0) or 5 (font 1) character widths from the screen's left edge.
    // Example: an 8-pixel-wide font 0 gives 52.
    int hudLivesX = DashResourceProvider.getScreenOffsetX() + (fontID == 0 ? DashResourceProvider.getFont(fontID).getWidth() * 13 / 2 : DashResourceProvider.getFont(fontID).getWidth() * 10 / 2);

    int hudLivesY = 0;

    if (fontID == 0)
    {
      // For font 0 this works out to a quarter tile (4 with 16-pixel tiles); for font 1 it stays
      // 0.
      hudLivesY = hudY - 
        hudH / 2;
      hudLivesY += hudH / 4;
    }
    String curLives = "";
    // Lives below 10 get a leading zero, so 3 lives are drawn as 1PX03.
    if (this.m_pSG.ps.lives < 10) {
      curLives = "0" + this.m_pSG.ps.lives;
    } else {
      curLives = "" + this.m_pSG.ps.lives;
    }

    drawShield(g, hudLivesX, hudLivesY, Graphics.TOP | Graphics.LEFT);

    DashResourceProvider.getFont(livesFontID).drawString(g, "1PX" + curLives, hudX, hudY, Graphics.TOP | Graphics.LEFT);

    DashResourceProvider.getFont(fontID).drawString(g, "SCORE", DashResourceProvider.getScreenOffsetX() + DashResourceProvider.getScreenWidth(), hudY, Graphics.TOP | Graphics.RIGHT);

    DashResourceProvider.getFont(fontID).drawString(g, "" + this.m_pSG.ps.points, DashResourceProvider.getScreenOffsetX() + DashResourceProvider.getScreenWidth(), hudY + DashResourceProvider.getFont(fontID).getHeight(), Graphics.TOP | Graphics.RIGHT);
  }

  /**
   * Draws the shield frame and, when idle, both weapon slots: index 0 is slot B and index 1 is
   * slot A. Offsets are in units scaled by imgMod, which is tileSize / 16 for tiles larger than
   * 16, so with 32-pixel tiles slot A sits 42 pixels right. For weapons below 15, even ones draw
   * their slot image and odd ones in slot A draw image 252; every non-zero weapon draws upgrade
   * frame weapon - 1, and an empty slot A draws image 252.
   */
  public void drawShield(Graphics g, int x, int y, int anchor)
  {
    int shieldFrames = DashResourceProvider.getImage(250).getNumFrames();
    int imgMod = 1;
    if (this.m_world.GetTileSize() > 16) {
      imgMod = this.m_world.GetTileSize() / 16;
    }

    int[] imgs = new int[2];
    imgs[0] = 253;
    imgs[1] = 251;
    int[] weapSlot = new int[2];
    weapSlot[0] = this.m_pSG.Guy().weapSlotB;
    weapSlot[1] = this.m_pSG.Guy().weapSlotA;
    int[] slotX = new int[2];
    slotX[0] = (imgMod * 10 + x);
    slotX[1] = (imgMod * 21 + x);
    int[] slotY = new int[2];
    slotY[0] = (imgMod * 1 + y);
    slotY[1] = (imgMod * 3 + y);
    int[] upgradeX = new int[2];
    upgradeX[0] = (imgMod * 16 + x);
    upgradeX[1] = (imgMod * 34 + x);
    int[] upgradeY = new int[2];
    upgradeY[0] = (imgMod * 5 + y);
    upgradeY[1] = (imgMod * 7 + y);

    // The animation is advanced from drawing, so it only moves on frames where the HUD is drawn.
    if (this.shieldAnim > 0) {
      if (DashResourceProvider.getTime(1) - this.shieldAnimTimer > 150L)
      {
        this.shieldAnimTimer = DashResourceProvider.getTime(1);
        this.shieldAnim += 1;
      }
      // Reaching the frame count wraps to 0, so frames 1 to count - 1 play once and the slot icons
      // return.
      if (this.shieldAnim == shieldFrames)
      {
        this.shieldAnimTimer = 0L;
        this.shieldAnim = 0;
      }
    }
    DashResourceProvider.getImage(250).draw(g, x, y, this.shieldAnim, anchor);
    if (this.shieldAnim == 0) {
      for (int i = 0; i < 2; i++) {
        if (weapSlot[i] != 0)
        {
          if (weapSlot[i] < 15) {
            if (weapSlot[i] % 2 == 0) {
              DashResourceProvider.getImage(imgs[i]).draw(g, slotX[i], slotY[i], 0, Graphics.TOP | Graphics.LEFT);
            }
            else if (i == 1) {
              DashResourceProvider.getImage(252).draw(g, slotX[i], slotY[i], 0, Graphics.TOP | Graphics.LEFT);
            }
          }

          DashResourceProvider.getImage(249).draw(g, upgradeX[i], upgradeY[i], weapSlot[i] - 1, Graphics.TOP | Graphics.LEFT);
        }
        else if (i == 1) {
          DashResourceProvider.getImage(252).draw(g, slotX[i], slotY[i], 0, Graphics.TOP | Graphics.LEFT);
        }
      }
    }
  }

  /**
   * Moves the world's spawn point up by the player's pos.dx before returning it.
   */
  public AEERect findSpawnPoint()
  {
    AEERect ret = this.m_world.findSpawnPoint();
    ret.y -= this.m_playerAvatar.getPos().dx;
    return ret;
  }

  public Object getAsset(String params)
  {
    return this.m_handler.getAsset(params);
  }

  /**
   * Any X sign picks a side, and Y then selects diagonal or straight; with X at 0, Y picks up or
   * down, and both at 0 give APC_CENTER. Example: X 1 with Y -1 gives APC_DIAG_DR.
   */
  public int getJoystickCmdDir()
  {
    int ret = AvatarPlayer.APC_CENTER;
    if ((this.m_joystickX == 0) && (this.m_joystickY == 0))
      ret = AvatarPlayer.APC_CENTER;
    else if (this.m_joystickX > 0) {
      if (this.m_joystickY > 0)
        ret = AvatarPlayer.APC_DIAG_UR;
      else if (this.m_joystickY < 0)
        ret = AvatarPlayer.APC_DIAG_DR;
      else
        ret = AvatarPlayer.APC_RIGHT;
    }
    else if (this.m_joystickX < 0) {
      if (this.m_joystickY > 0)
        ret = AvatarPlayer.APC_DIAG_UL;
      else if (this.m_joystickY < 0)
        ret = AvatarPlayer.APC_DIAG_DL;
      else
        ret = AvatarPlayer.APC_LEFT;
    }
    else if (this.m_joystickY > 0)
      ret = AvatarPlayer.APC_UP;
    else if (this.m_joystickY < 0) {
      ret = AvatarPlayer.APC_DOWN;
    }
    return ret;
  }

  public int getLevel()
  {
    return this.m_lvl;
  }

  public int getOffsetX()
  {
    return this.m_world.m_offsetX;
  }

  public int getOffsetY()
  {
    return this.m_world.m_offsetY;
  }

  public ParticleSystemMgr getParticleSystem()
  {
    return this.m_psm;
  }

  public AvatarPlayer getPlayer()
  {
    return this.m_playerAvatar;
  }

  public AEERect getViewableArea()
  {
    return this.m_world.getVisibleWorldCoords();
  }

  /**
   * Replaces any sub-state with a new scripted gs_AnimatedScene, stored as both m_gameState and
   * m_scene, and queues timed scripts for the cutscene number. The player's state is read before
   * Init resets it, so scripts can branch on whether the player was standing or walking. An
   * unlisted number leaves no sub-state at all.
   */
  public void handleAnimatedSceneStart(int cutScene, AEERect rect)
  {
    if (this.m_gameState != null)
    {
      this.m_gameState.Destroy();
      this.m_gameState = null;
    }

    int playerState = this.m_playerAvatar.m_state;
    this.m_playerAvatar.Init();
    int tileSize = this.m_world.GetTileSize();

    switch (cutScene)
    {
    case 1:
    {
      // 16-pixel tiles get font 0 and every other tile size font 1; the same choice repeats in
      // each case.
      this.m_gameState = (this.m_scene = new gs_AnimatedScene(this, this.m_world, "", "", DashResourceProvider.getScreenHeight(), false, this.m_world.GetTileSize() == 16 ? DashResourceProvider.getFont(0) : DashResourceProvider.getFont(1), false));

      int baseX = this.m_playerAvatar.getPos().x;
      int baseY = this.m_playerAvatar.getPos().y;
      // Cutscene 1: the player walks right 8 tiles over 4000 ms.
      this.m_scene.addSSWorldObjScript(0L, 4000, 0L, 2, baseX, baseY, baseX + tileSize * 8, baseY, this.m_playerAvatar, AvatarPlayer.APC_RIGHT, true, true, true);
      break;
    }
    case 2:
    {
      this.m_gameState = (this.m_scene = new gs_AnimatedScene(this, this.m_world, "", "", DashResourceProvider.getScreenHeight(), false, this.m_world.GetTileSize() == 16 ? DashResourceProvider.getFont(0) : DashResourceProvider.getFont(1), false));

      int baseX = this.m_playerAvatar.getPos().x;
      int baseY = this.m_playerAvatar.getPos().y;
      // Cutscene 2: 750 ms of grapple shooting in place, then the player rises 20 tiles over the
      // next 2250 ms.
      this.m_scene.addSSWorldObjScript(0L, 750L, 0L, 2, baseX, baseY, baseX, baseY, this.m_playerAvatar, AvatarPlayer.APC_GRAPPLE_SHOOTONLY, true, this.m_playerAvatar.facingRight, true);

      this.m_scene.addSSWorldObjScript(750L, 3000L, 0L, 2, baseX, baseY, baseX, baseY - tileSize * 20, this.m_playerAvatar, AvatarPlayer.APC_GRAPPLE_SHOOTONLY, true, this.m_playerAvatar.facingRight, true);
      break;
    }
    case 3:
    {
      AEERect rectView = this.m_world.getVisibleWorldCoords();
      this.m_gameState = (this.m_scene = new gs_AnimatedScene(this, this.m_world, "", "", DashResourceProvider.getScreenHeight(), false, this.m_world.GetTileSize() == 16 ? DashResourceProvider.getFont(0) : DashResourceProvider.getFont(1), false));

      int duration = 0;

      int arrowH = DashResourceProvider.getImage(244).getHeight();
      int startTeleX = this.m_world.getVisibleWorldCoords().x + this.m_world.getVisibleWorldCoords().dx / 2;
      int startTeleY = this.m_world.getVisibleWorldCoords().y + this.m_world.getVisibleWorldCoords().dy / 2;
      int worldX = rectView.x + rectView.dx / 2 + this.m_playerAvatar.getPos().dx;
      int bottomCenterY = this.m_world.getHeight() * tileSize - rectView.dy / 2;

      int centerScrollFrom = this.m_playerAvatar.getPos().x;
      int vertFrom = this.m_playerAvatar.getPos().y;
      int centerScrollTo = rectView.x + rectView.dx / 2 + this.m_playerAvatar.getPos().dx;
      int vertTo = (this.m_world.getHeight() - 3) * tileSize - this.m_playerAvatar.getPos().dy;

      // The slide runs at 5 tiles per second and the drop at 7, each lasting at least 200 ms.
      // Example: 160 pixels with 16-pixel tiles gives 160 * 1000 / 80 = 2000 ms.
      int centerScrollDuration = Math.abs(centerScrollTo - centerScrollFrom) * 1000 / (tileSize * 5);
      if (centerScrollDuration <= 200) {
        centerScrollDuration = 200;
      }
      int vertDuration = Math.abs(vertTo - vertFrom) * 1000 / (7 * tileSize);
      if (vertDuration <= 200) {
        vertDuration = 200;
      }
      int walkCmd;
      if (centerScrollFrom > rectView.x + rectView.dx / 2)
      {
        walkCmd = AvatarPlayer.APC_WALKLEFT;
      }
      else
      {
        walkCmd = AvatarPlayer.APC_WALKRIGHT;
      }
      int directionCmd;
      if (walkCmd == AvatarPlayer.APC_WALKLEFT) {
        directionCmd = AvatarPlayer.APC_LEFT;
      }
      else
      {
        directionCmd = AvatarPlayer.APC_RIGHT;
      }

      // A player neither standing nor walking is first brought down along with the camera, then
      // slid across. Otherwise only the slide runs.
      if ((playerState != AvatarPlayer.APS_STANDING) && (playerState != AvatarPlayer.APS_WALKING))
      {
        this.m_scene.addSSWorldScript(0L, vertDuration, 0L, 2, startTeleX, startTeleY, startTeleX, bottomCenterY, this.m_world);

        this.m_scene.addSSWorldScript(vertDuration, vertDuration + centerScrollDuration, 0L, 2, startTeleX, bottomCenterY, worldX, bottomCenterY, this.m_world);

        this.m_scene.addSSWorldObjScript(0L, vertDuration, 0L, 2, centerScrollFrom, vertFrom, centerScrollFrom, vertTo, this.m_playerAvatar, AvatarPlayer.APC_JUMP, true, true, true);

        this.m_scene.addSSWorldObjScript(vertDuration, vertDuration + centerScrollDuration, 0L, 2, centerScrollFrom, vertTo, centerScrollTo, vertTo, this.m_playerAvatar, walkCmd, true, walkCmd == AvatarPlayer.APC_WALKRIGHT, true);

        this.m_scene.addSSWorldObjScript(vertDuration, vertDuration + centerScrollDuration, 0L, 2, centerScrollFrom, vertTo, centerScrollTo, vertTo, this.m_playerAvatar, directionCmd, true, walkCmd == AvatarPlayer.APC_WALKRIGHT, true);

        duration += vertDuration + centerScrollDuration;
      }
      else
      {
        this.m_scene.addSSWorldScript(0L, centerScrollDuration, 0L, 2, startTeleX, startTeleY, worldX, startTeleY, this.m_world);

        this.m_scene.addSSWorldObjScript(0L, centerScrollDuration, 0L, 2, centerScrollFrom, vertTo, centerScrollTo, vertTo, this.m_playerAvatar, walkCmd, true, walkCmd == AvatarPlayer.APC_WALKRIGHT, true);

        this.m_scene.addSSWorldObjScript(0L, centerScrollDuration, 0L, 2, centerScrollFrom, vertTo, centerScrollTo, vertTo, this.m_playerAvatar, directionCmd, true, walkCmd == AvatarPlayer.APC_WALKRIGHT, true);

        duration += centerScrollDuration;
      }

      // After the move, the arrow image drops a tile over 2000 ms while the player idles, holds
      // while the player fires a short grapple, then rises back while the player hangs and is
      // lifted a tile, 6000 ms in all.
      int warningX = centerScrollTo - tileSize * 4;
      int warningY = bottomCenterY - rectView.dy / 2 - tileSize * 3;
      this.m_scene.addAnimatedImageScript(duration, duration + 2000, 0L, 3, warningX, warningY, warningX, warningY + tileSize, 244, 1, 0, 1, false);

      this.m_scene.addSSWorldObjScript(duration, duration + 2000, 0L, 2, centerScrollTo, vertTo, centerScrollTo, vertTo, this.m_playerAvatar, AvatarPlayer.APC_CENTER, true, this.m_playerAvatar.facingRight, true);

      this.m_scene.addAnimatedImageScript(duration + 2000, duration + 4000, 0L, 3, warningX, warningY + tileSize, warningX, warningY + tileSize, 244, 1, 0, 1, false);

      this.m_scene.addSSWorldObjScript(duration + 2000, duration + 4000, 0L, 2, centerScrollTo, vertTo, centerScrollTo, vertTo, this.m_playerAvatar, AvatarPlayer.APC_GRAPPLE_SHORT, true, this.m_playerAvatar.facingRight, false);

      this.m_scene.addAnimatedImageScript(duration + 4000, duration + 6000, 0L, 3, warningX, warningY + tileSize, warningX, warningY, 244, 1, 0, 1, false);

      this.m_scene.addSSWorldObjScript(duration + 4000, duration + 6000, 0L, 2, centerScrollTo, warningY + tileSize + arrowH, centerScrollTo, warningY + arrowH, this.m_playerAvatar, AvatarPlayer.APC_GRAPPLE_HANG, true, this.m_playerAvatar.facingRight, true);

      break;
    }
    case 8:
    {
      this.m_gameState = (this.m_scene = new gs_AnimatedScene(this, this.m_world, "", "", DashResourceProvider.getScreenHeight(), false, this.m_world.GetTileSize() == 16 ? DashResourceProvider.getFont(0) : DashResourceProvider.getFont(1), false));

      // five hops up and back down
      int stepX = this.m_playerAvatar.m_walkSpeed * 3;
      // stepY is twice stepX upward. Example: walk speed 2 gives stepX 6 and stepY -12, so the
      // hops go up 12, up 12, down 12, down 24 and down 36, ending 48 below the start.
      int stepY = -(stepX * 8) / 4;
      int baseX = this.m_playerAvatar.getPos().x;
      int baseY = this.m_playerAvatar.getPos().y;
      int hopX1 = baseX + stepX;
      int hopY1 = baseY + stepY;
      int hopX2 = hopX1 + stepX;
      int hopY2 = hopY1 + stepY;
      int hopX3 = hopX2 + stepX;
      int hopY3 = hopY2 - stepY;
      int hopX4 = hopX3 + stepX;
      int hopY4 = hopY3 - stepY * 2;
      int hopX5 = hopX4 + stepX;
      int hopY5 = hopY4 - stepY * 3;
      int walkDuration;
      // A standing or walking player who is left of the view centre first walks there at 4.5
      // tiles per second, so 144 pixels take 2000 ms with 16-pixel tiles. The hops then start
      // from the centre, each lasting 500 ms.
      if ((playerState == AvatarPlayer.APS_STANDING) || (playerState == AvatarPlayer.APS_WALKING))
      {
        int centerX = this.m_world.getVisibleWorldCoords().x + this.m_world.getVisibleWorldCoords().dx / 2;
        int walkDist = centerX - this.m_playerAvatar.getPos().x;
        if (walkDist > 0)
        {
          walkDuration = walkDist * 1000 / (tileSize * 9 / 2);
          this.m_scene.addSSWorldObjScript(0L, walkDuration, 0L, 2, baseX, baseY, centerX, baseY, this.m_playerAvatar, AvatarPlayer.APC_RIGHT, true, true, true);
          hopX1 = centerX + stepX;
          hopX2 = hopX1 + stepX;
          hopX3 = hopX2 + stepX;
          hopX4 = hopX3 + stepX;
          hopX5 = hopX4 + stepX;
          baseX = centerX;
        }
        else
        {
          walkDuration = 0;
        }
      }
      else
      {
        walkDuration = 0;
      }
      this.m_scene.addSSWorldObjScript(walkDuration, walkDuration + 500, 0L, 2, baseX, baseY, hopX1, hopY1, this.m_playerAvatar, AvatarPlayer.APC_JUMP, true, true, true);
      this.m_scene.addSSWorldObjScript(walkDuration + 500, walkDuration + 1000, 0L, 2, hopX1, hopY1, hopX2, hopY2, this.m_playerAvatar, AvatarPlayer.APC_JUMP, true, true, true);
      this.m_scene.addSSWorldObjScript(walkDuration + 1000, walkDuration + 1500, 0L, 2, hopX2, hopY2, hopX3, hopY3, this.m_playerAvatar, AvatarPlayer.APC_JUMP, true, true, true);
      this.m_scene.addSSWorldObjScript(walkDuration + 1500, walkDuration + 2000, 0L, 2, hopX3, hopY3, hopX4, hopY4, this.m_playerAvatar, AvatarPlayer.APC_JUMP, true, true, true);
      this.m_scene.addSSWorldObjScript(walkDuration + 2000, walkDuration + 2500, 0L, 2, hopX4, hopY4, hopX5, hopY5, this.m_playerAvatar, AvatarPlayer.APC_JUMP, true, true, true);
      break;
    }
    case 9:
    {
      DashResourceProvider.getImage(244);
      this.m_gameState = (this.m_scene = new gs_AnimatedScene(this, this.m_world, "", "", DashResourceProvider.getScreenHeight(), false, this.m_world.GetTileSize() == 16 ? DashResourceProvider.getFont(0) : DashResourceProvider.getFont(1), false));

      AEERect area = this.m_world.getVisibleWorldCoords();
      int baseX = this.m_playerAvatar.getPos().x;
      int baseY = this.m_playerAvatar.getPos().y;
      int endY = area.y + tileSize * 5 - tileSize / 4;
      int arrowX = this.m_playerAvatar.getPos().x - tileSize * 4;
      int endX = this.m_playerAvatar.getPos().x;
      int arrowHiddenY = area.y - tileSize * 2;
      int arrowShownY = area.y;
      // The fall runs at 5.5 tiles per second. Example: a 176-pixel rise with 16-pixel tiles takes
      // 176 * 1000 / 88 = 2000 ms.
      int teleportDuration = (baseY - endY) * 1000 / (tileSize * 11 / 2);

      // The arrow slides into view at the top while the player hangs and is lowered two tiles to
      // endY; then the arrow retracts while the player falls back to its starting y.
      this.m_scene.addAnimatedImageScript(0L, 2000, 0L, 3, arrowX, arrowHiddenY, arrowX, arrowShownY, 244, 1, 0, 1, false);

      this.m_scene.addSSWorldObjScript(0L, 2000, 0L, 2, baseX, endY - tileSize * 2, baseX, endY, this.m_playerAvatar, AvatarPlayer.APC_GRAPPLE_HANG, true, true, true);

      this.m_scene.addAnimatedImageScript(2000, 2000 + teleportDuration, 0L, 3, arrowX, arrowShownY, arrowX, arrowHiddenY, 244, 1, 0, 1, false);

      this.m_scene.addSSWorldObjScript(2000, 2000 + teleportDuration, 0L, 2, endX, endY, endX, baseY, this.m_playerAvatar, AvatarPlayer.APC_FALL, true, true, true);

      break;
    }
    case 10:
    {
      AEERect rectView = this.m_world.getVisibleWorldCoords();
      int startTeleX = rectView.x + rectView.dx / 2;
      int startTeleY = rectView.y + rectView.dy / 2;
      // The slide ends four tiles from the world's right edge, and the player is brought to stand
      // two tiles above the world's bottom.
      int worldX = tileSize * (this.m_world.getWidth() - 4);
      int bottomCenterY = this.m_world.getHeight() * tileSize;
      int camMidY = rectView.dy / 2 + bottomCenterY - DashResourceProvider.getScreenHeight();
      int centerScrollFrom = this.m_playerAvatar.getPos().x;
      int vertFrom = this.m_playerAvatar.getPos().y;
      int vertTo = this.m_world.getHeight() * tileSize - tileSize * 2 - this.m_playerAvatar.getPos().dy;
      // Both durations use the positions from before the sniper adjustment below: 5.5 tiles per
      // second down and 4.5 across.
      int vertDuration = (vertTo - vertFrom) * 1000 / (tileSize * 11 / 2);
      int centerScrollDuration = (worldX - centerScrollFrom) * 1000 / (tileSize * 9 / 2);
      this.m_gameState = (this.m_scene = new gs_AnimatedScene(this, this.m_world, "", "", DashResourceProvider.getScreenHeight(), false, this.m_world.GetTileSize() == 16 ? DashResourceProvider.getFont(0) : DashResourceProvider.getFont(1), false));

      // A sniper starts two tiles higher and is then handled as standing, so only the horizontal
      // slide runs.
      if (playerState == AvatarPlayer.APS_SNIPER)
      {
        vertFrom -= tileSize * 2;
        playerState = AvatarPlayer.APS_STANDING;
      }
      // A player neither standing nor walking is dropped with the camera and then slid across; a
      // standing or walking one only slides, with the camera kept at its current height.
      if ((playerState != AvatarPlayer.APS_STANDING) && (playerState != AvatarPlayer.APS_WALKING))
      {
        this.m_scene.addSSWorldScript(0L, vertDuration, 0L, 2, startTeleX, startTeleY, startTeleX, camMidY, this.m_world);

        this.m_scene.addSSWorldObjScript(0L, vertDuration, 0L, 2, centerScrollFrom, vertFrom, centerScrollFrom, vertTo, this.m_playerAvatar, AvatarPlayer.APC_JUMP, true, true, true);

        this.m_scene.addSSWorldScript(vertDuration, vertDuration + centerScrollDuration, 0L, 2, startTeleX, camMidY, worldX, camMidY, this.m_world);

        this.m_scene.addSSWorldObjScript(vertDuration, vertDuration + centerScrollDuration, 0L, 2, centerScrollFrom, vertTo, worldX, vertTo, this.m_playerAvatar, AvatarPlayer.APC_WALKRIGHT, true, true, true);

        this.m_scene.addSSWorldObjScript(vertDuration, vertDuration + centerScrollDuration, 0L, 2, centerScrollFrom, vertTo, worldX, vertTo, this.m_playerAvatar, AvatarPlayer.APC_RIGHT, true, true, true);
        break;
      }
      this.m_scene.addSSWorldScript(0L, centerScrollDuration, 0L, 2, startTeleX, startTeleY, worldX, startTeleY, this.m_world);

      this.m_scene.addSSWorldObjScript(0L, centerScrollDuration, 0L, 2, centerScrollFrom, vertFrom, worldX, vertFrom, this.m_playerAvatar, AvatarPlayer.APC_RIGHT, true, true, true);
      break;
    }
    default:
      break;
    }
  }

  /**
   * Starts the 1000 ms transition that Update completes. Input is blocked, the player's state is
   * reset, and every projectile and particle is discarded. lvl 9999 means m_lvl + 2, which is the
   * next level number because m_lvl is the level number minus one. Example: in level 5 (m_lvl 4)
   * the target is 6.
   */
  public void handleLevelTransition(int lvl, int entrance)
  {
    this.m_levelTransition = true;
    this.m_transitionTimer = DashResourceProvider.getTime(1);
    this.m_blockInput = true;
    this.m_playerAvatar.resetState();
    this.m_world.m_projectiles = new Vector();
    this.m_psm = new ParticleSystemMgr();

    this.m_transitionPortal = entrance;
    this.m_transitionLevel = (lvl == 9999 ? this.m_lvl + 2 : lvl);
  }

  /**
   * Costs one life; once lives drop below zero, the Switcher is asked for gs_Death. Otherwise a
   * new AvatarPlayer replaces the old one at a respawn point, and each enemy and the boss are
   * pointed at it, since they hold the old avatar.
   */
  public void handlePlayerDeath()
  {
    this.m_pSG.ps.lives -= 1;

    if (this.m_pSG.ps.lives < 0)
    {
      this.m_handler.RequestStateChange("gs_Death");
    }
    else
    {
      AEERect rectRespawn = this.m_playerAvatar.getDeathPos();
      // The death position is replaced by a fresh spawn point when it lies below the camera or the
      // world, is unset at (-1, -1), or is on the closed side of a camera lock.
      if ((this.m_world.isBelowCamera(rectRespawn.y + rectRespawn.dy)) || (rectRespawn.y + rectRespawn.dy > this.m_world.m_worldH * this.m_world.GetTileSize()) || ((rectRespawn.x == -1) && (rectRespawn.y == -1)) || ((this.m_world.getCamLock() == SideScrollingWorld.CAM_RIGHT) && (rectRespawn.x < this.m_world.getCamLockPosX())) || ((this.m_world.isLeftLocked()) && (rectRespawn.x + rectRespawn.dx > this.m_world.getCamLockPosX())))
      {
        rectRespawn = findSpawnPoint();
      }

      // With an elevator, the player always respawns three tiles above it, at the x of death.
      if (this.m_world.m_elevator != null)
      {
        rectRespawn = new AEERect(this.m_world.m_elevator.pos);
        rectRespawn.y -= this.m_world.GetTileSize() * 3;
        rectRespawn.x = this.m_playerAvatar.getDeathPos().x;
      }

      // The active weapon reverts to the default while the old avatar is still current;
      // m_bPinkWater is carried over to the new avatar.
      this.m_pSG.Guy().weapSlotA = this.m_pSG.Guy().defaultWeapon;
      this.m_playerAvatar.updateWeapon();

      boolean isPinkWater = this.m_playerAvatar.m_bPinkWater;
      this.m_playerAvatar = new AvatarPlayer(this.m_world.GetTileSize(), this);
      this.m_playerAvatar.m_bPinkWater = isPinkWater;

      for (int i = 0; i < this.m_world.m_enemies.length; i++) {
        if (this.m_world.m_enemies[i] == null) {
          continue;
        }
        this.m_world.m_enemies[i].setPlayerPtr(this.m_playerAvatar);
      }
      if (this.m_boss != null) {
        this.m_boss.m_pPlayer = this.m_playerAvatar;
      }
      this.m_playerAvatar.setPos(rectRespawn.x, rectRespawn.y);
      // The respawned player is invincible and starts with a jump, and m_timeOfDeath returns to 0
      // so Update resumes normal play.
      this.m_playerAvatar.startInvincible();
      this.m_timeOfDeath = 0L;
      this.m_playerAvatar.handleAction(AvatarPlayer.APC_JUMP, true);
      releaseKeys();
    }
  }

  /**
   * Fires the active weapon (weapSlotA) from the player's attack area, whose dx and dy also serve
   * as the shot's velocity, and plays that weapon's sound from the avatar's map.
   */
  public void handlePlayerGunfire()
  {
    this.m_playerAvatar.handleMuzzleFlash();

    // projectile image per weapon, indexed by firing direction
    int[][] images = {
      { 198, 198, 198, 198, 198 }, { 199, 199, 199, 199, 199 }, { 223, 224, 225, 226, 223 },
      { 214, 215, 216, 217, 218 }, { 205, 206, 207, 208, 209 }, { 228, 228, 228, 228, 228 },
      { 200, 201, 202, 203, 204 }, { 227, 227, 227, 227, 227 }, { 227, 227, 227, 227, 227 },
      { 210, 211, 212, 213, 210 }, { 219, 220, 221, 222, 219 }, { 290, 291, 292, 293, 294 },
      { 290, 291, 292, 293, 294 }, { 295, 296, 297, 298, 299 }, { 295, 296, 297, 298, 299 } };

    // The images row is the weapon and the column the aim: 0 for dy negative with no dx, 1 for a
    // diagonal with negative dy, 2 for horizontal, 3 for a diagonal with positive dy, and 4 for dy
    // positive with no dx.
    AEERect attackArea = new AEERect(this.m_playerAvatar.getAttackArea());
    int yOffset = -1;
    if (attackArea.dx == 0)
    {
      if (attackArea.dy < 0)
        yOffset = 0;
      else if (attackArea.dy > 0) {
        yOffset = 4;
      }
    }
    else if (attackArea.dx != 0)
      if (attackArea.dy == 0)
        yOffset = 2;
      else if (attackArea.dy < 0)
        yOffset = 1;
      else if (attackArea.dy > 0) {
        yOffset = 3;
      }
    int imgID = images[this.m_pSG.Guy().weapSlotA][yOffset];

    boolean shotFacingRight = this.m_playerAvatar.facingRight;
    // A climbing player fires facing the opposite way.
    if (this.m_playerAvatar.isClimbing())
      shotFacingRight = shotFacingRight ? false : true;
    Projectile playerShot = null;
    switch (this.m_pSG.Guy().weapSlotA)
    {
    case 0:
      // Weapon 0 speeds its shot up by half, so dx 8 becomes 12.
      attackArea.dx = (attackArea.dx * 3 / 2);
      attackArea.dy = (attackArea.dy * 3 / 2);
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 0, false, 
        attackArea.dx, attackArea.dy, true, true, shotFacingRight, 2000, false, 0, imgID, (byte)0, false, 1, 
        this, 0, false, false, 1);

      addProjectile(playerShot);
      break;
    case 1:
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 0, false, 
        attackArea.dx, attackArea.dy, true, true, shotFacingRight, 2000, false, 0, imgID, (byte)0, false, 1, 
        this, 0, false, false, 1);
      addProjectile(playerShot);
      break;
    case 2:
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 0, false, 
        attackArea.dx, attackArea.dy, true, true, shotFacingRight, 2000, false, 0, imgID, (byte)0, false, 2, 
        this, 0, false, false, 1);
      addProjectile(playerShot);
      break;
    case 3:
      // Weapons 3 and 4 fire pattern-12 shots, which Update turns into doCrushExplosion when they
      // are used up or finish.
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 0, false, 
        attackArea.dx, attackArea.dy, true, true, shotFacingRight, 1000, false, 0, imgID, (byte)12, false, 4, 
        this, 0, false, false, 1);
      addProjectile(playerShot);
      break;
    case 4:
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 0, false, 
        attackArea.dx, attackArea.dy, true, true, shotFacingRight, 2000, false, 0, imgID, (byte)12, false, 8, 
        this, 0, false, false, 1);
      addProjectile(playerShot);
      break;
    case 5:
      // Weapon 5 scales dx and dy by 3/4 and places the shot by its left edge, moving it one image
      // width left when facing left.
      attackArea.dx = (attackArea.dx * 3 / 4);
      attackArea.dy = (attackArea.dy * 3 / 4);
      int xSubFix = 0;
      if (!shotFacingRight) {
        xSubFix = -DashResourceProvider.getImage(imgID).getWidth();
      }
      playerShot = new Projectile(attackArea.x + xSubFix, attackArea.y, 50, true, 
        attackArea.dx, attackArea.dy, true, true, shotFacingRight, 2000, false, 0, imgID, (byte)6, false, 2, 
        this, 0, false, false, 1);
      addProjectile(playerShot);
      break;
    // Weapon 6 fires a pattern-11 shot, which Update turns into doFireExplosion when it is used up
    // or finishes.
    case 6:
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 0, false, 
        attackArea.dx, attackArea.dy, true, true, shotFacingRight, 2000, false, 0, imgID, (byte)11, false, 6, 
        this, 0, false, false, 1);
      addProjectile(playerShot);
      break;
    case 7:
    case 8:
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 200, false, 
        attackArea.dx, attackArea.dy, true, true, shotFacingRight, 2000, false, 0, imgID, (byte)0, false, 1, 
        this, 0, false, false, 1);
      addProjectile(playerShot);
      // Weapons 7 and 8 fire a spread: one straight shot plus two whose velocity is nudged half a
      // tile to each side, on dy when firing horizontally and on dx otherwise. Weapon 8 adds two
      // more nudged a quarter tile. Example: horizontal fire with 16-pixel tiles adds dy +8 and
      // -8, then +4 and -4.
      xSubFix = attackArea.dx >= 0 ? this.m_world.GetTileSize() / 2 : -this.m_world.GetTileSize() / 2;

      int ySubFix = 0;
      if (attackArea.dy == 0) {
        ySubFix = this.m_world.GetTileSize() / 2;
        xSubFix = 0;
      }
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 200, false, 
        attackArea.dx + xSubFix, attackArea.dy + ySubFix, true, true, shotFacingRight, 2000, false, 0, imgID, (byte)0, false, 1, 
        this, 0, false, false, 1);
      addProjectile(playerShot);

      xSubFix = attackArea.dx >= 0 ? -this.m_world.GetTileSize() / 2 : this.m_world.GetTileSize() / 2;

      ySubFix = 0;
      if (attackArea.dy == 0) {
        ySubFix = -this.m_world.GetTileSize() / 2;
        xSubFix = 0;
      }
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 200, false, 
        attackArea.dx + xSubFix, attackArea.dy + ySubFix, true, true, shotFacingRight, 2000, false, 0, imgID, (byte)0, false, 1, 
        this, 0, false, false, 1);
      addProjectile(playerShot);

      if (this.m_pSG.Guy().weapSlotA == 8) {
        xSubFix = attackArea.dx >= 0 ? this.m_world.GetTileSize() / 4 : -this.m_world.GetTileSize() / 4;

        ySubFix = 0;
        if (attackArea.dy == 0) {
          ySubFix = this.m_world.GetTileSize() / 4;
          xSubFix = 0;
        }
        playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
          attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 200, false, 
          attackArea.dx + xSubFix, attackArea.dy + ySubFix, true, true, shotFacingRight, 2000, false, 0, imgID, (byte)0, false, 1, 
          this, 0, false, false, 1);
        addProjectile(playerShot);

        xSubFix = attackArea.dx >= 0 ? -this.m_world.GetTileSize() / 4 : this.m_world.GetTileSize() / 4;

        ySubFix = 0;
        if (attackArea.dy == 0) {
          ySubFix = -this.m_world.GetTileSize() / 4;
          xSubFix = 0;
        }
        playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
          attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 200, false, 
          attackArea.dx + xSubFix, attackArea.dy + ySubFix, true, true, shotFacingRight, 2000, false, 0, imgID, (byte)0, false, 1, 
          this, 0, false, false, 1);
        addProjectile(playerShot);
      }

      break;
    case 9:
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 0, false, 
        attackArea.dx, attackArea.dy, true, true, shotFacingRight, 2000, false, 0, imgID, (byte)0, false, 2, 
        this, 0, false, true, 1);
      addProjectile(playerShot);
      break;
    case 10:
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 0, false, 
        attackArea.dx, attackArea.dy, true, true, shotFacingRight, 2000, false, 0, imgID, (byte)0, false, 3, 
        this, 0, false, true, 1);
      addProjectile(playerShot);
      break;
    case 11:
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 100, false, 
        attackArea.dx, attackArea.dy, true, true, shotFacingRight, 2000, false, 0, imgID, (byte)0, false, 1, 
        this, 0, false, true, 1);
      addProjectile(playerShot);
      break;
    case 12:
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 100, false, 
        attackArea.dx, attackArea.dy, true, true, shotFacingRight, 2000, false, 250, imgID, (byte)17, false, 2, 
        this, 0, false, true, 1);
      addProjectile(playerShot);
      break;
    case 13:
      // Weapon 13 fires three slow shots: one at a quarter of the aim velocity and two turned
      // about 63 degrees to each side. Example: aim (16, 0) gives (4, 0), (3, -6) and (3, 6).
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 50, false, 
        attackArea.dx / 4, 
        attackArea.dy / 4, true, true, shotFacingRight, 1000, false, 300, imgID, (byte)2, false, 6, this, 0, false, false, 1);
      addProjectile(playerShot);

      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 50, false, 
        attackArea.dx * 3 / 16 + attackArea.dy * 3 / 8, 
        attackArea.dy * 3 / 16 - attackArea.dx * 3 / 8, true, true, shotFacingRight, 1000, false, 300, imgID, (byte)2, false, 6, this, 0, false, false, 1);
      addProjectile(playerShot);

      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 50, false, 
        attackArea.dx * 3 / 16 - attackArea.dy * 3 / 8, 
        attackArea.dy * 3 / 16 + attackArea.dx * 3 / 8, true, true, shotFacingRight, 1000, false, 300, imgID, (byte)2, false, 6, this, 0, false, false, 1);
      addProjectile(playerShot);

      break;
    case 14:
      // Weapon 14 fires five shots: a quarter-speed centre shot, a pair turned about 53 degrees,
      // and a pair turned about 76 degrees that passes 10 instead of 8 in the same argument.
      // Example: aim (16, 0) gives (4, 0), (6, -8), (6, 8), (3, -12) and (3, 12). Only the centre
      // shot passes 2000 where the others pass 1000.
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 50, false, 
        attackArea.dx / 4, 
        attackArea.dy / 4, true, true, shotFacingRight, 2000, false, 300, imgID, (byte)2, false, 8, this, 0, false, false, 1);
      addProjectile(playerShot);
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 50, false, 
        attackArea.dx * 3 / 8 + attackArea.dy / 2, 
        attackArea.dy * 3 / 8 - attackArea.dx / 2, true, true, shotFacingRight, 1000, false, 300, imgID, (byte)2, false, 8, this, 0, false, false, 1);
      addProjectile(playerShot);
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 50, false, 
        attackArea.dx * 3 / 8 - attackArea.dy / 2, 
        attackArea.dy * 3 / 8 + attackArea.dx / 2, true, true, shotFacingRight, 1000, false, 300, imgID, (byte)2, false, 8, this, 0, false, false, 1);
      addProjectile(playerShot);
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 50, false, 
        attackArea.dx * 3 / 16 + attackArea.dy * 3 / 4, 
        attackArea.dy * 3 / 16 - attackArea.dx * 3 / 4, true, true, shotFacingRight, 1000, false, 300, imgID, (byte)2, false, 10, this, 0, false, false, 1);
      addProjectile(playerShot);
      playerShot = new Projectile(attackArea.x - DashResourceProvider.getImage(imgID).getWidth() / 2, 
        attackArea.y - DashResourceProvider.getImage(imgID).getHeight() / 2, 50, false, 
        attackArea.dx * 3 / 16 - attackArea.dy * 3 / 4, 
        attackArea.dy * 3 / 16 + attackArea.dx * 3 / 4, true, true, shotFacingRight, 1000, false, 300, imgID, (byte)2, false, 10, this, 0, false, false, 1);
      addProjectile(playerShot);
      break;
    default:
      break;
    }

    DashResourceProvider.playSound(this.m_playerAvatar.m_weaponToSoundMap[this.m_pSG.Guy().weapSlotA], 1, true);
  }

  /**
   * Type 0 starts the barrier. Any other type upgrades a matching weapon (holding 5 and picking up
   * 5 gives 6), leaves the weapon alone when the type is one below the current one, and otherwise
   * switches to that type, one higher with super weapons. The pickup sound plays in every case.
   */
  public void handlePowerUpObtained(byte type)
  {
    if (type == 0)
    {
      DashResourceProvider.playSound(176, 1, true);
      this.m_playerAvatar.startBarrier();
    }
    else
    {
      if (this.m_pSG.Guy().weapSlotA == type)
      {
        this.m_pSG.Guy().weapSlotA = (byte)(this.m_pSG.Guy().weapSlotA + 1);
        this.m_playerAvatar.updateWeapon();
      }
      else if (type != this.m_pSG.Guy().weapSlotA - 1)
      {
        this.m_pSG.Guy().weapSlotA = type;
        if (this.m_playerAvatar.m_bHasSuperWeapons)
          this.m_pSG.Guy().weapSlotA = (byte)(this.m_pSG.Guy().weapSlotA + 1);
        this.m_playerAvatar.updateWeapon();
      }
      DashResourceProvider.playSound(176, 1, true);
    }
  }

  /**
   * Hands the terminal to the avatar and sends APC_SWITCHCHARACTER with false as the second
   * argument.
   */
  public void handleTerminalPressed(EntityContainer pTerminal)
  {
    this.m_playerAvatar.m_terminal = pTerminal;
    this.m_playerAvatar.handleAction(AvatarPlayer.APC_SWITCHCHARACTER, false);
  }

  public void init(AppStateHandler p)
  {
    this.m_handler = ((Switcher)p);
  }

  /**
   * Frees images, resets per-level state, loads the level, places the player at the saved warp,
   * writes the save and prefs, and sets up music, a boss under the player and the opening
   * cutscene. lvl counts from 1; m_lvl holds lvl - 1.
   */
  public void initLevel(int lvl, int entranceID)
  {
    DashResourceProvider.dumpAllImages();
    DashResourceProvider.cleanupMemory();

    // Five marker slots, all -1 meaning no rail.
    this.m_grappleDispX = new int[5];
    for (int i = 0; i < this.m_grappleDispX.length; i++) {
      this.m_grappleDispX[i] = -1;
    }
    this.shieldAnim = 0;
    this.shieldAnimTimer = 0L;
    this.m_joystickX = 0;
    this.m_joystickY = 0;
    int lvlIndex = lvl - 1;
    this.m_transitionPortal = -1;
    this.m_transitionLevel = -1;

    this.m_bossBattle = -1;
    this.m_timeOfDeath = 0L;
    this.m_boss = null;
    this.m_grappleBlinkYesOrNo = true;

    this.m_levelTransition = false;

    // each level uses three consecutive resources
    int rscBase = 93 + lvlIndex * 3;

    // A timer is added when getTime(1) reports 0 or -1; otherwise timer 1 is resumed and reset, so
    // each level's timing starts afresh.
    if (DashResourceProvider.getTime(1) == 0L)
      DashResourceProvider.addTimer();
    if (DashResourceProvider.getTime(1) == -1L)
      DashResourceProvider.addTimer();
    else {
      DashResourceProvider.resumeTimer(1);
      DashResourceProvider.resetTimer(1);
    }

    // The tile size is taken from the height of the first level's first resource image, whatever
    // level is being loaded.
    int tileSize = DashResourceProvider.getImage(93).getHeight();
    this.m_playerAvatar = new AvatarPlayer(tileSize, this);
    this.m_userGunfireFlag = false;
    this.m_lastGunFire = 0L;

    this.m_handler.gameAvatar = this.m_playerAvatar;

    this.m_world = new SideScrollingWorld(DashResourceProvider.getScreenArea(), tileSize, this);
    this.m_lvl = lvlIndex;

    // Example: lvl 3 gives index 2 and resources 99, 100 and 101, passed to LoadLevel in that
    // order.
    this.m_world.LoadLevel(rscBase, rscBase + 1, rscBase + 2);

    // Arriving through a warp places the player at the warp whose param1 equals the saved
    // warpPortal, and the camera is centred on the player at once; otherwise the position is not
    // set here.
    if (this.m_handler.m_savedGame.warpPortal != -1) {
      for (int i = 0; i < this.m_world.m_levelWarps.length; i++) {
        if ((this.m_world.m_levelWarps[i] == null) || (this.m_world.m_levelWarps[i].param1 != this.m_handler.m_savedGame.warpPortal))
        {
          continue;
        }

        this.m_playerAvatar.setPos(this.m_world.m_levelWarps[i].area.x, this.m_world.m_levelWarps[i].area.y);

        this.m_camPos[0] = (this.m_playerAvatar.pos.x + this.m_playerAvatar.pos.dx / 2);
        this.m_camPos[1] = (this.m_playerAvatar.pos.y + this.m_playerAvatar.pos.dy / 2);
        this.m_camTarget[0] = this.m_camPos[0];
        this.m_camTarget[1] = this.m_camPos[1];
        this.m_world.SetCamTarget(this.m_camPos[0], this.m_camPos[1]);
        break;
      }
    }

    this.m_entranceID = entranceID;
    this.m_blockInput = false;
    this.m_checkingForDoor = false;
    // m_pSG is only assigned here, after the avatar and world are built, so nothing earlier in
    // initLevel reads it.
    this.m_pSG = this.m_handler.m_savedGame;

    boolean saveSuccessful = false;
    try {
      // The saved game goes to storage slot 0 and the prefs to slot 1 at the start of every level;
      // failures are only printed.
      saveSuccessful = DashStorage.storeData(0, this.m_pSG.serialize());
    }
    catch (Exception e) {
      System.out.println("Error serializing saved game in gs_SideScrolling.initLevel: " + e);
    }

    SavePrefs sp = this.m_handler.m_savedPrefs;
    // A progression of 0 becomes 1 before the prefs are written.
    if (sp.progression == 0)
      sp.progression = 1;
    try
    {
      DashStorage.storeData(1, sp.serialize());
    } catch (Exception e) {
      System.out.println("Error serializing saved prefs in gs_SideScrolling.initLevel: " + e);
    }

    if (!saveSuccessful) {
      System.out.println("Error: SavedGame was not written to RMS");
    }

    this.m_playerAvatar.facingRight = this.m_pSG.facingR;

    this.m_psm = new ParticleSystemMgr();

    this.m_lowMem = false;
    if (Runtime.getRuntime().totalMemory() < 600000L) {
      this.m_lowMem = true;
    }

    // Raising m_justWarped makes Update ignore the warp the player starts on until it steps off.
    this.m_handler.m_justWarped = true;

    // Probes 8 pixels below the player so that it starts on the ground when tiles are there.
    AEERect rectPlayer = new AEERect(this.m_playerAvatar.pos);
    rectPlayer.y += 8;
    if (this.m_world.QueryStaticCollision(rectPlayer, (byte)24)) {
      this.m_playerAvatar.onGround = true;
    }
    this.m_playerAvatar.facingRight = (!this.m_world.isLeftLocked());

    // Level indices from 17 up give the avatar m_bPinkWater.
    this.m_playerAvatar.m_bPinkWater = (lvlIndex >= 17);

    // A trigger already under the player at load builds a boss from its param1, whatever that
    // value is; only the first such trigger counts, and Update starts the battle on the first
    // frame.
    if (this.m_world.m_eventTriggers != null) {
      for (int i = 0; i < this.m_world.m_eventTriggers.length; i++) {
        if ((this.m_world.m_eventTriggers[i] == null) || (!this.m_world.testRectOverlap(this.m_playerAvatar.getPos(), this.m_world.m_eventTriggers[i].area)) || (this.m_boss != null))
        {
          continue;
        }

        this.m_boss = new BossBattle(this.m_world.m_eventTriggers[i].param1, this.m_playerAvatar, this.m_world, this, this.m_world.m_eventTriggers[i].area);
      }

    }

    if (DashResourceProvider.getSoundOn() != 0)
    {
      // Each level index has a music id; it is started only when it differs from prevBGM or when
      // memory is low, and prevBGM then records it.
      int prev = this.m_handler.prevBGM;
      int[] bgmSnds = new int[19];

      bgmSnds[0] = 156; bgmSnds[1] = 156; bgmSnds[2] = 158;
      bgmSnds[3] = 158; bgmSnds[4] = 153; bgmSnds[5] = 159; 
      bgmSnds[6] = 160; bgmSnds[7] = 153; bgmSnds[8] = 161;
      bgmSnds[9] = 161; bgmSnds[10] = 153; bgmSnds[11] = 157;
      bgmSnds[12] = 153; bgmSnds[13] = 162; bgmSnds[14] = 162;
      bgmSnds[15] = 162; bgmSnds[16] = 155; bgmSnds[17] = 162;
      bgmSnds[18] = 155;

      if (((bgmSnds[this.m_lvl] != prev) && (bgmSnds[this.m_lvl] != -1)) || (this.m_lowMem))
      {
        DashResourceProvider.playSound(bgmSnds[this.m_lvl], -1, false);
        this.m_handler.prevBGM = bgmSnds[this.m_lvl];
      }

    }

    // Level index 0 opens with cutscene 9.
    switch (this.m_lvl)
    {
    case 0:
      handleAnimatedSceneStart(9, new AEERect(0, 0, 0, 0));
      break;
    default:
      break;
    }
    // Turns soft keys back on, since Update turns them off before a level change.
    DashEngine.m_softKeysEnabled = true;
  }

  /**
   * Kills every enemy overlapping r and puts an explosion at its top-left corner; the enemies stay
   * in their slots until Update marks and removes them.
   */
  public void killAllEnemies(AEERect r)
  {
    AEERect enemyRect = new AEERect();
    for (int i = 0; i < this.m_world.m_enemies.length; i++) {
      if (this.m_world.m_enemies[i] == null) {
        continue;
      }
      enemyRect = new AEERect(this.m_world.m_enemies[i].pos);

      if (this.m_world.testRectOverlap(enemyRect, r))
      {
        this.m_world.m_enemies[i].setDead();
        this.m_world.getGameState().getParticleSystem().createEnemyExplosion(enemyRect.x, enemyRect.y);
      }
    }
  }

  /**
   * Clears every held diagonal, centres the joystick and sends the resulting APC_CENTER to the
   * current avatar.
   */
  public void releaseKeys()
  {
    for (int i = 0; i < this.diagonalKeys.length; i++) {
      this.diagonalKeys[i] = false;
    }
    this.m_joystickY = 0;
    this.m_joystickX = 0;
    this.m_playerAvatar.handleAction(getJoystickCmdDir(), true);
  }

  /**
   * Gives the world the new screen area as its view and passes the new size on to any sub-state.
   */
  public void sizeChanged(int x, int y)
  {
    if (this.m_world != null) {
      this.m_world.setViewableArea(DashResourceProvider.getScreenArea());
    }

    if (this.m_gameState != null)
    {
      this.m_gameState.sizeChanged(x, y);
    }
  }

  /**
   * Swaps slots A and B and starts the shield animation. It is refused while the animation runs or
   * the player is dead, so switches cannot overlap.
   */
  public void switchWeapons()
  {
    if ((this.shieldAnim > 0) || (this.m_playerAvatar.m_state == AvatarPlayer.APS_DEAD)) return;

    this.shieldAnimTimer = DashResourceProvider.getTime(1);
    this.shieldAnim += 1;
    byte tempHi = this.m_pSG.Guy().weapSlotA;
    this.m_pSG.Guy().weapSlotA = this.m_pSG.Guy().weapSlotB;
    this.m_pSG.Guy().weapSlotB = tempHi;
    this.m_playerAvatar.updateWeapon();
  }

  public String toString()
  {
    return "(sidescrolling, m_gameState " + this.m_gameState + ", m_boss " + this.m_boss + ")";
  }

  /**
   * Tries only idle terminals (m_value1 TARDIS_IDLE), in order, and stops at the first the player
   * stands at.
   */
  public boolean tryActivatingSomething()
  {
    boolean success = false;

    for (int i = 0; i < this.m_world.m_terminals.length; i++) {
      if ((this.m_world.m_terminals[i].m_value1 != EntityContainer.TARDIS_IDLE) || (!tryTerminal(this.m_world.m_terminals[i])))
        continue;
      success = true;
      break;
    }

    return success;
  }

  /**
   * Compares the 2-pixel bottom strips of the terminal's active area and of the player; an overlap
   * means their bases line up, and the terminal is pressed. Example: player y 100 with dy 32 gives
   * a strip from 130 to 132.
   */
  public boolean tryTerminal(EntityContainer t)
  {
    boolean foundOne = false;
    AEERect terminalRect = t.getActivePos();
    AEERect playerRect = new AEERect(this.m_playerAvatar.pos);
    terminalRect.y += terminalRect.dy - 2;
    terminalRect.dy = 2;
    playerRect.y += playerRect.dy - 2;
    playerRect.dy = 2;
    if (this.m_world.testRectOverlap(playerRect, terminalRect))
    {
      handleTerminalPressed(t);
      foundOne = true;
    }
    return foundOne;
  }
}
