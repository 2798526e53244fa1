package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Image;

/**
 * Files of the current asset set and the saved records.
 */
public class FS
{
	public static int getAssetLevel() { return -1; }
	public static void setAssetLevel(int level) { }
	public static Object getMeta(int id, int key) { return null; }
	public static Image getImageRaw(int id) { return null; }
	public static byte[] readRMS(int record) { return null; }
	public static int writeRMS(int record, byte[] data) { return -1; }
	public static boolean checkRecord(int record) { return false; }
}
