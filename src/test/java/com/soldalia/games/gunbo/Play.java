/*
 * Runs the launcher activity under Robolectric and feeds it a script from the play system
 * property, writing frames and the log to a folder. play() first redirects output, adjusts the
 * configuration and hooks BitmapSurface.onPost to save frames, then builds the activity and
 * carries out each step. Every step ends in run(), which alternates idling the main looper with
 * real sleeps, so the game thread and the activity's messages both advance in wall-clock time. A
 * shot step sets the volatile shot field; the thread that posts frames saves the next frame under
 * that name and clears the field, while the main thread polls it.
 */
package com.soldalia.games.gunbo;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lornerex.gamerambo.Contra;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program as a device would, with Robolectric as the host: the launcher activity runs
 * onCreate, onStart and onResume, its game thread starts and DashEngine runs its own loop. The
 * host's part is done here and no more: the game view's holder draws on a bitmap (BitmapSurface),
 * the main looper runs, the script's keys and touches go through the activity, and frames and the
 * log are written to a folder. Not a test; run it with
 * {@code mvn test -Dtest=Play -Dplay="wait 3000; shot menu; tap ENTER; wait 2000"}.
 * Script steps, separated by ';': {@code wait MS}, {@code tap KEY}, {@code hold KEY MS},
 * {@code down KEY}, {@code up KEY}, {@code touch X Y MS}, {@code shot NAME}; KEY is a KeyEvent
 * name without KEYCODE_ (ENTER, DPAD_LEFT, BACK, MENU...). Options: -Dplay.out (folder, default
 * play), -Dplay.every (also save every Nth frame, 0 = none), -Dplay.qualifiers (screen, e.g.
 * w480dp-h320dp-land).
 */
@RunWith(GameRunner.class)
@Config(shadows = BitmapSurface.class)
public class Play {
	/**
	 * The output folder, set in play() before onPost can fire and read by save().
	 */
	private File out;
	/** The name the next posted frame is saved under, for a shot step. */
	private volatile String shot;

	@Test
	public void play() throws Exception {
		out = new File(System.getProperty("play.out", "play"));
		out.mkdirs();
		PrintStream log = new PrintStream(new FileOutputStream(new File(out, "log.txt")), true);
		// System.out and Robolectric's log both go to log.txt with autoflush on, so each line is
		// written as soon as it is printed.
		System.setOut(log);
		ShadowLog.stream = log;
		String qualifiers = System.getProperty("play.qualifiers", "");
		// The qualifiers are set before the activity is built, so the screen it creates uses them.
		if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
		// a device without keys reports its (absent) hardware keyboard hidden; Robolectric does not
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Configuration config = res.getConfiguration();
		if (config.keyboard == Configuration.KEYBOARD_NOKEYS) {
			config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
		int every = Integer.getInteger("play.every", 0);
		// Robolectric's media player plays whatever it is given as sound that does not end in a run:
		// each end of a looping track schedules the next end twice, until the looper does nothing else
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
		// Runs on whatever thread posts a frame. BitmapSurface.posted counts posted frames, so
		// every = 25 saves frame00025, frame00050 and so on.
		BitmapSurface.onPost = frame -> {
			if (every > 0 && BitmapSurface.posted % every == 0) save(frame, String.format("frame%05d", BitmapSurface.posted));
			if (shot != null) {
				save(frame, shot);
				shot = null;
			}
		};

		ActivityController<Contra> controller = Robolectric.buildActivity(Contra.class).setup();
		Contra activity = controller.get();
		for (String step : System.getProperty("play", "wait 3000; shot start").split(";")) {
			// Split on whitespace: "hold DPAD_LEFT 500" gives w = [hold, DPAD_LEFT, 500].
			String[] w = step.trim().split("\\s+");
			System.out.println("play: " + step.trim());
			switch (w[0]) {
			case "wait": run(Long.parseLong(w[1])); break;
			case "down": key(activity, w[1], true); run(100); break;
			case "up": key(activity, w[1], false); run(100); break;
			// A tap holds the key for 200 ms, then runs 200 ms more after the release.
			case "tap": key(activity, w[1], true); run(200); key(activity, w[1], false); run(200); break;
			case "hold": key(activity, w[1], true); run(Long.parseLong(w[2])); key(activity, w[1], false); run(200); break;
			case "touch":
				touch(activity, MotionEvent.ACTION_DOWN, w);
				run(Long.parseLong(w[3]));
				touch(activity, MotionEvent.ACTION_UP, w);
				run(200);
				break;
			case "shot":
				shot = w[1];
				// Waits at most 100 × 20 ms, about 2 s, for the posting thread to clear shot. If
				// no frame is posted by then, the script moves on with the name still set, and a
				// later frame takes it.
				for (int i = 0; i < 100 && shot != null; i++) run(20);
				break;
			default: throw new IllegalArgumentException("unknown step: " + step);
			}
		}
		// the game loop idles once paused, before Robolectric tears the host down
		controller.pause();
		run(300);
		// onPost is static, so it is cleared and no later frame is saved after this run.
		BitmapSurface.onPost = null;
	}

	/** Lets the game thread run while the main looper handles the activity's messages. */
	private static void run(long ms) throws InterruptedException {
		// Wall-clock loop: each pass advances the main looper by 20 ms and sleeps 20 ms so the
		// game thread gets real time, which makes run(200) about ten passes.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	private static void key(Contra activity, String name, boolean down) {
		// "DPAD_LEFT" becomes KEYCODE_DPAD_LEFT; a name KeyEvent does not know gives
		// KEYCODE_UNKNOWN.
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		if (down) activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		else activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private static void touch(Contra activity, int action, String[] w) {
		long now = SystemClock.uptimeMillis();
		// w[1] and w[2] are X and Y, the same point for down and up; the last argument is the meta
		// state.
		MotionEvent e = MotionEvent.obtain(now, now, action, Float.parseFloat(w[1]), Float.parseFloat(w[2]), 0);
		activity.onTouchEvent(e);
		// The event goes back to MotionEvent's pool once the activity has handled it.
		e.recycle();
	}

	private void save(Bitmap frame, String name) {
		try (FileOutputStream o = new FileOutputStream(new File(out, name + ".png"))) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, o);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
