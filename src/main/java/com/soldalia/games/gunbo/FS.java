/*
 * Finds the resources of one asset set and hands out their bytes, decoded images and metainfo
 * values, and keeps saved records as files in app storage. open() must run first. It picks the
 * size and variant strings from s_level, clears the id and image caches of the previous set and
 * fills s_meta. rawId, readRaw, getImageRaw and getMeta all work from the set it chose. Cache use
 * and record reads and writes all happen under the single lock s_lock, so a load and a save on
 * different threads do not interleave.
 */
package com.soldalia.games.gunbo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.microedition.lcdui.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Files of the current asset set and the saved records.
 *
 * The asset level names one set: the ten-thousands digit its size (1 small, 2 large, 3 huge),
 * the thousands digit its variant (2 android, 1 reduced_android); anything else is large_android.
 * Resource id N is the first of <size>_<variant>resfN, <size>_commonresfN, commonresfN. The set
 * is fixed by open(), when the provider is built, so a later setAssetLevel only changes the value
 * that gets saved.
 *
 * The metainfo is UTF-8 text, one "<id> <key> <value>" a line, # starting a comment; a value that
 * parses as an int is an Integer, else the rest of the line is a String.
 *
 * Records are files "rms<n>" in the app's own storage.
 */
public class FS
{
	// first launch: at most 10000, so the screen size is detected
	private static int s_level = -1;

	/**
	 * Prefixes of the resource names; only open() sets them, so they are null until it has run.
	 */
	static String s_size = null;
	static String s_variant = null;

	/**
	 * Metainfo values keyed by (id << 8) | key, so id 3 with key 5 is entry 773. open() creates
	 * this map, so getMeta needs open() to have run first.
	 */
	private static HashMap<Integer, Object> s_meta = null;
	/**
	 * Maps a resource id to its Android raw id for the current set. Misses are stored as 0, so an
	 * absent resource is searched for only once per set.
	 */
	private static HashMap<Integer, Integer> s_ids = new HashMap<Integer, Integer>();
	/**
	 * Decoded images by resource id; open() and dumpImages empty it.
	 */
	private static HashMap<Integer, Image> s_images = new HashMap<Integer, Image>();

	private static final Object s_lock = new Object();

	public static int getAssetLevel()
	{
		return s_level;
	}

	public static void setAssetLevel(int level)
	{
		s_level = level;
	}

	static Context context()
	{
		return Contra4redux.me;
	}

	/**
	 * Fixes the set from the present level, forgets what the last set held and reads its metainfo.
	 */
	static void open() throws IOException
	{
		synchronized (s_lock)
		{
			// Level 21000 gives size digit 2 and variant digit 1, so large_reduced_android. Level
			// 32500 gives huge_android. Level 10000 itself, -1, or a zero digit falls through to
			// the default set.
			int size = (s_level / 10000) % 10;
			int variant = (s_level / 1000) % 10;
			if (s_level > 10000 && size >= 1 && size <= 3 && (variant == 1 || variant == 2))
			{
				s_size = size == 1 ? "small" : size == 2 ? "large" : "huge";
				s_variant = variant == 2 ? "android" : "reduced_android";
			}
			else
			{
				s_size = "large";
				s_variant = "android";
			}
			// Both caches hold ids of the old set, so they are dropped before the new set is used.
			s_ids.clear();
			s_images.clear();
			s_meta = new HashMap<Integer, Object>();

			Context c = context();
			// If the chosen set has no metainfo, open fails with IOException and leaves s_meta as
			// the new empty map.
			int rid = c.getResources().getIdentifier(s_size + "_" + s_variant + "resfmetainfo", "raw", c.getPackageName());
			if (rid == 0)
				throw new IOException("no metainfo for " + s_size + "_" + s_variant);
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getResources().openRawResource(rid), "UTF-8"));
			try
			{
				String line;
				while ((line = in.readLine()) != null)
				{
					if (line.length() == 0 || line.startsWith("#"))
						continue;
					// a is the first space and b the second. The value is everything after b, so
					// "3 5 two words" stores the String "two words", while "3 5 -12" stores the
					// Integer -12.
					int a = line.indexOf(' ');
					int b = line.indexOf(' ', a + 1);
					if (a < 0 || b < 0)
						throw new IOException("bad metainfo line: " + line);
					int id = Integer.parseInt(line.substring(0, a));
					int key = Integer.parseInt(line.substring(a + 1, b));
					String value = line.substring(b + 1);
					Object v;
					try
					{
						v = Integer.valueOf(Integer.parseInt(value));
					}
					catch (NumberFormatException e)
					{
						v = value;
					}
					s_meta.put((id << 8) | key, v);
				}
			}
			catch (NumberFormatException e)
			{
				// A non-numeric id or key comes out as IOException, the only exception open
				// declares.
				throw new IOException("bad metainfo: " + e);
			}
			finally
			{
				in.close();
			}
		}
	}

	public static Object getMeta(int id, int key)
	{
		synchronized (s_lock)
		{
			return s_meta.get((id << 8) | key);
		}
	}

	/**
	 * The Android raw resource of id N, or 0 when the set has none.
	 */
	static int rawId(int id)
	{
		synchronized (s_lock)
		{
			Integer known = s_ids.get(id);
			if (known != null)
				return known.intValue();

			int rid = 0;
			Context c = context();
			// A negative id skips the search and is cached as 0.
			if (id >= 0)
			{
				// Searched from most to least specific. With the large_android set, id 7 tries
				// large_androidresf7, then large_commonresf7, then commonresf7, stopping at the
				// first one found.
				String[] names = { s_size + "_" + s_variant, s_size + "_common", "common" };
				for (int i = 0; i < names.length && rid == 0; i++)
					rid = c.getResources().getIdentifier(names[i] + "resf" + id, "raw", c.getPackageName());
			}
			s_ids.put(id, rid);
			return rid;
		}
	}

	/**
	 * All bytes of resource id N, or null when there is none.
	 */
	static byte[] readRaw(int id)
	{
		// rawId takes the lock; the read itself happens outside it.
		int rid = rawId(id);
		if (rid == 0)
			return null;
		try
		{
			return readAll(context().getResources().openRawResource(rid));
		}
		catch (IOException e)
		{
			System.out.println("FS: cannot read resource " + id + ": " + e);
			return null;
		}
	}

	public static Image getImageRaw(int id)
	{
		synchronized (s_lock)
		{
			// A cached image is returned without checking the set, which is why open() clears this
			// cache.
			Image img = s_images.get(id);
			if (img != null)
				return img;

			int rid = rawId(id);
			if (rid == 0)
				return null;

			// raw resources are never density-scaled; alpha is kept
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bmp = null;
			try
			{
				InputStream is = context().getResources().openRawResource(rid);
				bmp = BitmapFactory.decodeStream(is, null, opts);
				is.close();
			}
			catch (IOException e)
			{
				System.out.println("FS: cannot read image " + id + ": " + e);
			}
			// A failed decode is not cached, so the next call for the same id tries again.
			if (bmp == null)
				return null;

			img = Image.createImage(bmp);
			s_images.put(id, img);
			return img;
		}
	}

	/**
	 * Drops every decoded image; getImageRaw decodes again when asked.
	 */
	static void dumpImages()
	{
		synchronized (s_lock)
		{
			s_images.clear();
		}
	}

	private static File record(int record)
	{
		return new File(context().getFilesDir(), "rms" + record);
	}

	public static byte[] readRMS(int record)
	{
		synchronized (s_lock)
		{
			try
			{
				// An absent file raises FileNotFoundException, which is an IOException, so a
				// missing record reads as null just like an unreadable one.
				return readAll(new FileInputStream(record(record)));
			}
			catch (IOException e)
			{
				return null;
			}
		}
	}

	public static int writeRMS(int record, byte[] data)
	{
		synchronized (s_lock)
		{
			try
			{
				// The stream is opened without append, so it truncates and the record is replaced
				// whole.
				FileOutputStream os = new FileOutputStream(record(record));
				try
				{
					os.write(data);
					// sync forces the bytes to the device before success is reported.
					os.getFD().sync();
				}
				finally
				{
					os.close();
				}
				// Returns the number of bytes written, or -1 after any IOException.
				return data.length;
			}
			catch (IOException e)
			{
				System.out.println("FS: cannot write record " + record + ": " + e);
				return -1;
			}
		}
	}

	public static boolean checkRecord(int record)
	{
		synchronized (s_lock)
		{
			// Only existence is tested; an empty file still counts as present.
			return record(record).exists();
		}
	}

	/**
	 * Reads until read returns nothing more and always closes the stream, even on failure, so
	 * callers give up the stream they opened.
	 */
	private static byte[] readAll(InputStream is) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
		finally
		{
			is.close();
		}
	}
}
