/*
 * Its constructor resets the static state a new process would have, leaves the engine stopped with
 * finished cleared, and swaps in a midlet whose notifyDestroyed only records quit. From then on
 * everything runs on the test thread, where frame() idles the main looper and then runs one
 * update, the key dispatch and a repaint. The helpers reach private engine and level fields and
 * methods by name through reflection, so renaming those members breaks the tests only at run time.
 */
package com.soldalia.games.gunbo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lornerex.gamerambo.Contra;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Queue;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.android.controller.ActivityController;

/**
 * Boots the program as it joins itself, doing the host's part on the test thread: the launcher
 * activity runs its lifecycle with its game thread object in place but not started, the engine is
 * created and started as that thread's run() does, and the engine's own loop is told to stop
 * before its first frame, so that frame() steps the game as DashEngine.run's loop body does.
 * Tests that use it run with {@code @Config(shadows = BitmapSurface.class)}.
 */
public class Game {
	public final ActivityController<Contra> controller;
	public final Contra activity;
	public final DashEngine engine;
	/** Set where the program would end the process. */
	public boolean quit;

	public Game() {
		// what a new process starts with
		Contra4redux.ash = null;
		FS.setAssetLevel(-1);
		// Robolectric's media player plays whatever it is given as one second of sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(Contra.class);
		activity = controller.get();
		set(Contra4redux.class, activity, "thread", activity.new Contra4reduxThread(activity));
		controller.setup();
		engine = new DashEngine();
		Contra4redux.ash = engine;
		// With finished set before go(), the engine's own thread leaves its loop at once; the join
		// waits for that thread to end, and finished is cleared so frame() can drive the loop
		// instead.
		engine.finished = true;
		engine.go(activity);
		try {
			((Thread) get(DashEngine.class, engine, "myThread")).join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		engine.finished = false;
		// Set after boot, so a program exit during a test only sets quit.
		DashEngine.myMidlet = new Contra4redux() {
			@Override
			public void notifyDestroyed() {
				quit = true;
			}
		};
	}

	/** One pass of DashEngine.run's loop, errors thrown instead of printed; none while paused. */
	public void frame() {
		// Runs anything posted to the main thread before the frame is stepped.
		shadowOf(Looper.getMainLooper()).idle();
		// While paused, nothing advances, not even the fake clock.
		if ((Boolean) get(DashEngine.class, engine, "systemPause")) return;
		DashResourceProvider.update();
		if (engine.m_gameState != null) engine.m_gameState.Update();
		Queue<?> keys = (Queue<?>) get(DashEngine.class, engine, "keyQueue");
		while (!keys.isEmpty()) {
			DashEngine.Akey key = (DashEngine.Akey) keys.remove();
			// Queued keys are replayed in arrival order through the engine's private pressedKey
			// and releasedKey.
			call(key.pressed ? "pressedKey" : "releasedKey", key.code);
		}
		call("resetReleasedKeys");
		engine.repaint();
		engine.serviceRepaints();
		// The fake clock moves 80 per frame, so until(..., 600) can cover up to 48000.
		DashResourceProvider.m_fakeTime += 80;
		DashEngine.ignoreInterrupt = false;
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) frame();
	}

	/** Steps frames until the condition holds, failing after max frames. */
	public void until(String what, int max, BooleanSupplier condition) {
		for (int i = 0; i < max; i++) {
			if (condition.getAsBoolean()) return;
			frame();
		}
		// Checks once more after the last frame, so a condition first met on frame max still
		// passes.
		if (!condition.getAsBoolean()) fail(what + " not reached in " + max + " frames");
	}

	public void down(int keyCode) {
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	public void up(int keyCode) {
		activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Presses an Android key for one frame, then releases it. */
	public void tap(int keyCode) {
		hold(keyCode, 1);
	}

	public void hold(int keyCode, int frames) {
		down(keyCode);
		frames(frames);
		up(keyCode);
		// One more frame after the release lets the engine see the key go up.
		frame();
	}

	/** A touch at window coordinates, through the activity. */
	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.onTouchEvent(e);
		e.recycle();
	}

	public Switcher switcher() {
		return (Switcher) engine.m_gameState;
	}

	/** The screen or level the Switcher runs. */
	public AppState screen() {
		return switcher().m_gameState;
	}

	/** Loads a level (1-based) as a saved game does, with no portal, once the first screen has passed. */
	public gs_SideScrolling load(int level) {
		if (screen() instanceof gs_FTI) frame();
		switcher().m_savedGame.warpLevel = level;
		switcher().m_savedGame.warpPortal = -1;
		// The level is built inside this call, so level() can read it straight away.
		switcher().RequestStateChange("level");
		return level();
	}

	/** Loads a level and steps until play begins: its name gone and no screen open over it. */
	public gs_SideScrolling enter(int level) {
		gs_SideScrolling l = load(level);
		until("level " + level + " in play", 200, () -> !l.m_levelIntro && sub() == null);
		return l;
	}

	/** The screen open over the level, if any. */
	public AppState sub() {
		// level() throws ClassCastException when the Switcher runs something other than a level.
		return (AppState) get(gs_SideScrolling.class, level(), "m_gameState");
	}

	public gs_SideScrolling level() {
		return (gs_SideScrolling) screen();
	}

	private void call(String name, Object... args) {
		try {
			// Matches by name and argument count only and takes the first such method; invoke
			// unboxes the Integer key codes for int parameters.
			for (Method m : DashEngine.class.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					m.invoke(engine, args);
					return;
				}
		} catch (java.lang.reflect.InvocationTargetException e) {
			// Rethrows the engine's own runtime exception so the test shows the original error;
			// checked causes become an AssertionError.
			if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
			throw new AssertionError(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no " + name);
	}

	static Object get(Class<?> c, Object o, String name) {
		try {
			// getDeclaredField finds only fields declared on c itself, so c must be the declaring
			// class, not a subclass.
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Class<?> c, Object o, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
