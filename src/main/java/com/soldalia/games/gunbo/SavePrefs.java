/*
 * Holds the player's settings and ten high-score entries, and turns them into a byte array of ints
 * and back through DataOutputStream and DataInputStream. serialize and unserialize must write and
 * read the fields in the same order: sound flag, combined volume/asset value, progression, the ten
 * score entries, keyboard type, then quality. Both also keep the asset level in step with FS,
 * reading it on save and setting it on load.
 */
package com.soldalia.games.gunbo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

class SavePrefs
{
    int prefSoundOn;
    int volume = 70;
    /**
     * -1 means no asset level; unserialize sets it back to -1 whenever the stored combined value
     * is 100 or less.
     */
    int resID = -1;
    int progression;
    highScoreEntry[] highScores = new highScoreEntry[10];
    int kbdtype;
    int quality;

    public SavePrefs()
    {
        for (int i = 0 ; i < 10 ; i++)
            highScores[i] = new highScoreEntry();
    }

    public byte[] serialize() throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream	dos = new DataOutputStream(baos);
        try 
        {
            resID = FS.getAssetLevel();
            // The asset level is packed together with the volume
            int data = resID >= 0 ? volume + resID : volume;
            dos.writeInt(prefSoundOn);
            dos.writeInt(data);
            dos.writeInt(progression);
            for (int i = 0 ; i < 10 ; i++) highScores[i].serialize(dos);
            dos.writeInt(kbdtype);
            dos.writeInt(quality);
			
            dos.flush();
            byte[] unmodData	= baos.toByteArray();

            dos.close();
            baos.close();
			
            return unmodData;
        }
        catch (Exception ex)
        {
            throw ex;
        }			
    }

    public void unserialize(byte[] prefData) throws Exception
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(prefData);
        DataInputStream dis = new DataInputStream(bais);

        try 
        {
            prefSoundOn = dis.readInt();
            int data = dis.readInt();
            progression = dis.readInt();
            for(int i = 0; i < 10; i++) highScores[i].unserialize(dis);
            kbdtype = dis.readInt();
            quality = dis.readInt();

            dis.close();

            bais.close();

            // Splits the combined value. With volume 70 and asset level 200, the stored 270 gives
            // 270 % 100 = 70 and 270 - 70 = 200; a stored 70 gives volume 70 and level -1.
            volume = data % 100;
            if (data > 100) resID = data - volume;
            else resID = -1;
            FS.setAssetLevel(resID);			
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }
}
