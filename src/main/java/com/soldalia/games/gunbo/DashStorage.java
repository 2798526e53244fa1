/*
 * Static helpers that read and write numbered records through FS. Integers are stored as 4
 * little-endian bytes and strings as bytes in the platform default charset. Writes report success
 * only when FS.writeRMS returns the full byte count.
 */
package com.soldalia.games.gunbo;

public class DashStorage
{
  private DashStorage()
  {
  }

  public static boolean checkFile(int file)
  {
    return FS.checkRecord(file);
  }

  public static boolean init(int size)
  {
    return true;
  }

  public static byte [] loadData(int file)
  {
    return FS.readRMS(file);
  }

  static public int loadInt(int file)
  {
    byte [] data = FS.readRMS(file);
    // Stays -1 when the record is missing or holds fewer than 4 bytes.
    int retval = -1;
    if ((data != null) && (data.length >= 4))
      retval = (((0x0ff & data[3]) << 24) | ((0x0ff & data[2]) << 16) | ((0x0ff & data[1]) << 8) | ((0x0ff & data[0])));
    return retval;
  }

  static public String loadString(int file)
  {
    byte [] data = FS.readRMS(file);
    // A missing record reads as an empty string.
    if (data == null)
      return "";
    return new String(data);
  }

  static public boolean storeData(int file, byte [] buffer)
  {
    return (FS.writeRMS(file, buffer) == buffer.length);
  }

  public static boolean storeInt(int file, int value)
  {
    return (FS.writeRMS(file, toBytes(value)) == 4);
  }

  static public boolean storeString(int file, String value)
  {
    byte [] data = value.getBytes();
    return (FS.writeRMS(file, data) == data.length);
  }

  protected static byte [] toBytes(int n)
  {
    byte [] bytes = new byte[4];
    // Least significant byte first, the order loadInt reads back.
    bytes[0] = (byte) (0x0ff & n);
    bytes[1] = (byte) ((0x0ff00 & n) >> 8);
    bytes[2] = (byte) ((0x0ff0000 & n) >> 16);
    bytes[3] = (byte) ((0x0ff000000 & n) >> 24);
    return bytes;
  }
}
