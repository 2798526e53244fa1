/*
 * Serves the engine its clock, random numbers, cached images and fonts, raw binaries, sound and
 * screen area through static methods guarded by one lock. Each timer is a three-slot array
 * measured against m_fakeTime, the logic clock the game loop advances, and the global pause is
 * laid over each timer's own pause. Music plays through one MediaPlayer; effects play through a
 * SoundPool whose stream ids go round a ring of eight slots, and the first play of an effect waits
 * for its load callback. The constructor empties the caches, timers and sound state, then opens FS
 * for the new engine.
 */
package com.soldalia.games.gunbo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.microedition.lcdui.Font;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Time, images, fonts, binaries, sound and the screen area for the engine. Everything is static
 * but the constructor, which starts the statics afresh for a new engine.
 */
public class DashResourceProvider
{
	// the logic clock; the game loop adds 80 a frame
	public static volatile long m_fakeTime = 0;

	private static DashEngine s_engine = null;
	/**
	 * Guards timers, caches, sound state and the screen area; the Android completion and load
	 * callbacks take it too.
	 */
	private static final Object s_lock = new Object();

	// timer 0 is the application's own, so the first addTimer gives 1
	private static ArrayList<long[]> s_timers = new ArrayList<long[]>();
	/**
	 * Slots of each timer's array: the time banked so far, the clock value it was banked at, and a
	 * flag that is nonzero while the timer itself is paused.
	 */
	private static final int T_ELAPSED = 0, T_SINCE = 1, T_PAUSED = 2;
	private static boolean s_allPaused = false;

	private static HashMap<Integer, DashImage> s_images = new HashMap<Integer, DashImage>();
	private static HashMap<Integer, DashFont> s_fonts = new HashMap<Integer, DashFont>();

	private static Random s_rand = new Random();
	private static AEERect s_area = new AEERect();

	private static int s_soundOn = 1;
	private static MediaPlayer s_music = null;
	private static int s_musicId = -1;
	private static int s_musicLoops = 0;
	private static boolean s_musicDone = false;
	private static SoundPool s_pool = null;
	private static HashMap<Integer, Integer> s_samples = new HashMap<Integer, Integer>();
	private static HashMap<Integer, Integer> s_pending = new HashMap<Integer, Integer>();
	/**
	 * Ring of stream ids returned by SoundPool.play, 0 for a free slot. s_nextStream wraps, so a
	 * ninth effect overwrites the oldest slot's entry.
	 */
	private static int[] s_streams = new int[8];
	/** The sample each stream of s_streams plays. */
	private static int[] s_streamSamples = new int[8];
	private static int s_nextStream = 0;

	public DashResourceProvider(DashEngine engine, String metaPath) throws IOException
	{
		synchronized (s_lock)
		{
			s_engine = engine;
			s_timers.clear();
			s_allPaused = false;
			// Timer 0 is recreated here, starting from the current clock; timers added by addTimer
			// are gone after the constructor.
			s_timers.add(new long[] { 0, m_fakeTime, 0 });
			s_images.clear();
			s_fonts.clear();
			s_area = new AEERect();
			stopSound(true);
		}
		// metaPath is the J2ME name of the set's metainfo, which FS finds on its own
		FS.open();
	}

	// --- time ---

	private static long elapsed(long[] t)
	{
		if (t[T_PAUSED] != 0 || s_allPaused)
			return t[T_ELAPSED];
		// Example: 500 banked at clock 1000, read at clock 1240, gives 740.
		return t[T_ELAPSED] + (m_fakeTime - t[T_SINCE]);
	}

	private static void fold(long[] t)
	{
		// Banks the time so far and restarts the count from now. A pause change must come after a
		// fold, so the time before the change is counted under the old rule.
		t[T_ELAPSED] = elapsed(t);
		t[T_SINCE] = m_fakeTime;
	}

	/**
	 * Milliseconds on the timer, frozen while it is paused; -1 for a timer that does not exist.
	 */
	public static long getTime(int timer)
	{
		synchronized (s_lock)
		{
			if (timer < 0 || timer >= s_timers.size())
				return -1;
			return elapsed(s_timers.get(timer));
		}
	}

	public static long getAppTime()
	{
		return m_fakeTime;
	}

	public static int addTimer()
	{
		synchronized (s_lock)
		{
			s_timers.add(new long[] { 0, m_fakeTime, 0 });
			return s_timers.size() - 1;
		}
	}

	private static void setPaused(int timer, long paused)
	{
		synchronized (s_lock)
		{
			if (timer < 0 || timer >= s_timers.size())
				return;
			long[] t = s_timers.get(timer);
			fold(t);
			t[T_PAUSED] = paused;
		}
	}

	public static void pauseTimer(int timer)
	{
		setPaused(timer, 1);
	}

	public static void resumeTimer(int timer)
	{
		setPaused(timer, 0);
	}

	/**
	 * Back to 0, paused or running as it was.
	 */
	public static void resetTimer(int timer)
	{
		synchronized (s_lock)
		{
			if (timer < 0 || timer >= s_timers.size())
				return;
			long[] t = s_timers.get(timer);
			// The paused flag is left as it was.
			t[T_ELAPSED] = 0;
			t[T_SINCE] = m_fakeTime;
		}
	}

	/**
	 * The system pause, laid over each timer's own: resuming it leaves single pauses in place.
	 */
	public static void pauseAllTimers()
	{
		synchronized (s_lock)
		{
			for (int i = 0; i < s_timers.size(); i++)
				fold(s_timers.get(i));
			s_allPaused = true;
		}
	}

	public static void resumeAllTimers()
	{
		synchronized (s_lock)
		{
			// The fold runs while s_allPaused is still true, so elapsed returns the frozen value
			// and the since slot moves to now; the paused span never counts.
			for (int i = 0; i < s_timers.size(); i++)
				fold(s_timers.get(i));
			s_allPaused = false;
		}
	}

	// --- numbers ---

	/**
	 * Uniform between a and b, both included, in either order.
	 */
	public static int getRand(int a, int b)
	{
		int lo = Math.min(a, b);
		int hi = Math.max(a, b);
		// Example: getRand(3, -2) gives lo -2 and hi 3, and nextInt(6) then yields -2 to 3
		// inclusive.
		return lo + s_rand.nextInt(hi - lo + 1);
	}

	public static int INT_little_endian_TO_big_endian(int v)
	{
		return Integer.reverseBytes(v);
	}

	// --- images, fonts, binaries ---

	public static DashImage getImage(int id)
	{
		synchronized (s_lock)
		{
			DashImage img = s_images.get(id);
			// Each id is built once and kept until the constructor clears the cache.
			if (img == null)
			{
				img = new DashImage(id);
				s_images.put(id, img);
			}
			return img;
		}
	}

	public static void preloadImage(int id)
	{
		FS.getImageRaw(id);
		getImage(id);
	}

	public static void dumpAllImages()
	{
		FS.dumpImages();
	}

	public static void cleanupMemory()
	{
		FS.dumpImages();
		System.gc();
	}

	/**
	 * Fonts 0, 1 and 248 have no glyph art: they draw with a machine font at a size that suits
	 * the asset set.
	 */
	public static DashFont getFont(int id)
	{
		synchronized (s_lock)
		{
			DashFont font = s_fonts.get(id);
			if (font == null)
			{
				int px = id == 0 ? 14 : id == 1 ? 10 : id == 248 ? 12 : 0;
				if (px > 0)
				{
					if ("huge".equals(FS.s_size))
						px = px * 3 / 2;
					font = new DashFont(new Font(Typeface.DEFAULT_BOLD, px));
				}
				else
					font = new DashFont(id);
				s_fonts.put(id, font);
			}
			return font;
		}
	}

	public static byte[] getBinary(int id)
	{
		return FS.readRaw(id);
	}

	/**
	 * Bytes in resource id, 0 when there is none.
	 */
	public static int getResourceSize(int id)
	{
		byte[] data = FS.readRaw(id);
		return data == null ? 0 : data.length;
	}

	// --- sound ---

	/**
	 * Music (isSoundEffect false) replaces the current track; effects play over it. A loop count
	 * of -1 loops for ever, 1 plays once. Nothing plays while sound is off.
	 */
	public static void playSound(int id, int loopCount, boolean isSoundEffect)
	{
		synchronized (s_lock)
		{
			if (s_soundOn == 0 || id < 0)
				return;
			int rid = FS.rawId(id);
			// An id with no raw resource plays nothing.
			if (rid == 0)
				return;
			Context c = FS.context();
			try
			{
				if (!isSoundEffect)
				{
					stopMusic();
					// the track is described even when the device cannot play it, so that
					// Switcher still restarts it after a pause
					s_musicId = id;
					s_musicLoops = loopCount;
					MediaPlayer mp = MediaPlayer.create(c, rid);
					if (mp == null)
						return;
					// Only -1 loops; any other count plays the track once.
					mp.setLooping(loopCount == -1);
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						public void onCompletion(MediaPlayer p)
						{
							synchronized (s_lock)
							{
								// Only the current player marks the music done, so a replaced
								// player finishing late is ignored.
								if (p == s_music)
									s_musicDone = true;
							}
						}
					});
					mp.start();
					s_music = mp;
				}
				else
				{
					// SoundPool counts extra repeats: 1 becomes 0 and 3 becomes 2, -1 stays
					// endless, and 0 or below plays once.
					int loop = loopCount == -1 ? -1 : Math.max(loopCount - 1, 0);
					if (s_pool == null)
					{
						s_pool = new SoundPool(s_streams.length, android.media.AudioManager.STREAM_MUSIC, 0);
						s_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
						{
							public void onLoadComplete(SoundPool pool, int sample, int status)
							{
								synchronized (s_lock)
								{
									Integer loop = s_pending.remove(sample);
									// The pending entry is removed whatever the status, but only a
									// load that succeeded on the current pool starts playing.
									if (pool == s_pool && loop != null && status == 0)
										startEffect(sample, loop.intValue());
								}
							}
						});
					}
					Integer sample = s_samples.get(id);
					if (sample == null)
					{
						// the first play waits for the load
						sample = s_pool.load(c, rid, 1);
						s_samples.put(id, sample);
						s_pending.put(sample, loop);
					}
					else
						startEffect(sample.intValue(), loop);
				}
			}
			catch (RuntimeException e)
			{
				System.out.println("cannot play sound " + id + ": " + e);
			}
		}
	}

	private static void startEffect(int sample, int loop)
	{
		s_streams[s_nextStream] = s_pool.play(sample, 1f, 1f, 1, loop, 1f);
		s_streamSamples[s_nextStream] = sample;
		s_nextStream = (s_nextStream + 1) % s_streams.length;
	}

	private static void stopMusic()
	{
		if (s_music != null)
		{
			try
			{
				s_music.stop();
			}
			catch (RuntimeException e)
			{
			}
			// stop may throw in some player states; the exception is ignored and the player is
			// released anyway.
			s_music.release();
			s_music = null;
		}
		s_musicId = -1;
		s_musicLoops = 0;
		s_musicDone = false;
	}

	/**
	 * Stops the music and every effect.
	 */
	public static void stopSound(boolean all)
	{
		synchronized (s_lock)
		{
			stopMusic();
			if (s_pool != null)
			{
				for (int i = 0; i < s_streams.length; i++)
				{
					if (s_streams[i] != 0)
						s_pool.stop(s_streams[i]);
					s_streams[i] = 0;
				}
				// Clearing the pending plays stops loads still in flight from starting when they
				// finish.
				s_pending.clear();
			}
		}
	}

	/**
	 * Stops effect id, looping or not, and a play of it that still waits for its load.
	 */
	public static void stopSound(int id)
	{
		synchronized (s_lock)
		{
			Integer sample = s_samples.get(id);
			if (s_pool == null || sample == null)
				return;
			s_pending.remove(sample);
			for (int i = 0; i < s_streams.length; i++)
				if (s_streams[i] != 0 && s_streamSamples[i] == sample.intValue())
				{
					s_pool.stop(s_streams[i]);
					s_streams[i] = 0;
				}
		}
	}

	public static int getSoundOn()
	{
		return s_soundOn;
	}

	public static void setSound(int on)
	{
		s_soundOn = on;
		if (on == 0)
			stopSound(true);
	}

	/**
	 * The music track playing, -1 for none.
	 */
	public static int getCurrentSound()
	{
		synchronized (s_lock)
		{
			return s_musicId;
		}
	}

	public static int getLoopCount()
	{
		synchronized (s_lock)
		{
			return s_musicLoops;
		}
	}

	/**
	 * These getters describe the music track, which is never an effect.
	 */
	public static boolean getSoundIsSoundEffect()
	{
		return false;
	}

	/**
	 * Once a frame: lets go of a music track that has played out.
	 */
	public static void update()
	{
		synchronized (s_lock)
		{
			if (s_musicDone)
				stopMusic();
		}
	}

	// --- screen ---

	/**
	 * The gameplay rectangle, from the engine's offsets and usable size.
	 */
	public static void setScreenArea()
	{
		DashEngine e = s_engine;
		AEERect r = new AEERect(e.getScreenOffsetX(), e.getScreenOffsetY(), e.getUsableWidth(), e.getUsableHeight());
		synchronized (s_lock)
		{
			s_area = r;
		}
	}

	public static AEERect getScreenArea()
	{
		synchronized (s_lock)
		{
			// A copy, so callers cannot change the stored area.
			return new AEERect(s_area);
		}
	}

	public static int getScreenWidth()
	{
		return s_area.dx;
	}

	public static int getScreenHeight()
	{
		return s_area.dy;
	}

	public static int getScreenOffsetX()
	{
		return s_area.x;
	}

	public static int getScreenOffsetY()
	{
		return s_area.y;
	}

	/**
	 * 1 for the full (android) asset set, 0 for the reduced one.
	 */
	public static int getQuality()
	{
		return "reduced_android".equals(FS.s_variant) ? 0 : 1;
	}

	public static void setRightSoftKey(String label)
	{
		s_engine.setRightSoftKey(label);
	}
}
