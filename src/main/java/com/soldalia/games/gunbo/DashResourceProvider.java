package com.soldalia.games.gunbo;

import java.io.IOException;

public class DashResourceProvider
{
	public static long m_fakeTime = 0;

	public DashResourceProvider(DashEngine engine, String metaPath) throws IOException { }

	public static long getTime(int timer) { return -1; }
	public static long getAppTime() { return m_fakeTime; }
	public static int addTimer() { return 1; }
	public static void pauseTimer(int timer) { }
	public static void resumeTimer(int timer) { }
	public static void resetTimer(int timer) { }
	public static void pauseAllTimers() { }
	public static void resumeAllTimers() { }
	public static int getRand(int a, int b) { return a; }
	public static int INT_little_endian_TO_big_endian(int v) { return Integer.reverseBytes(v); }
	public static DashImage getImage(int id) { return new DashImage(id); }
	public static void preloadImage(int id) { }
	public static void dumpAllImages() { }
	public static void cleanupMemory() { }
	public static int getResourceSize(int id) { return 0; }
	public static DashFont getFont(int id) { return new DashFont(id); }
	public static byte[] getBinary(int id) { return null; }
	public static void playSound(int id, int loopCount, boolean isSoundEffect) { }
	public static void stopSound(boolean all) { }
	public static int getSoundOn() { return 1; }
	public static void setSound(int on) { }
	public static int getCurrentSound() { return -1; }
	public static int getLoopCount() { return 0; }
	public static boolean getSoundIsSoundEffect() { return false; }
	public static void setScreenArea() { }
	public static AEERect getScreenArea() { return new AEERect(); }
	public static int getScreenWidth() { return 0; }
	public static int getScreenHeight() { return 0; }
	public static int getScreenOffsetX() { return 0; }
	public static int getScreenOffsetY() { return 0; }
	public static int getQuality() { return 1; }
	public static void setRightSoftKey(String label) { }
	public static void update() { }
}
