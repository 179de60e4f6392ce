package com.priberex;

import com.priberex.utils.StringUtil;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The player's data, kept across runs: one record store a key, its value in record 1.
 */
public class Record 
{
	private static Record instance;
	
	public static Record getInstance()
	{
		if(instance==null)
		{
			instance = new Record();
		}
		return instance;
	}
	
	public String loadScore()
	{
		String score = getDataFromRS("score");
		return score.equals("null") ? "0" : score;
	}
	
	public void saveScore(String score)
	{
		setDataInRS("score", score);
	}
	
	/**
	 * Main gun, shield, missile and blast; a first run gets a full gun and a few of each other.
	 */
	public String[] getSavedAmmo()
	{
		String ammo = getDataFromRS("ammo");
		return StringUtil.split(ammo.equals("null") ? "99,3,3,3" : ammo, ",");
	}
	
	public void setSavedAmmo(String[] ammo)
	{
		setDataInRS("ammo", ammo[0] + "," + ammo[1] + "," + ammo[2] + "," + ammo[3]);
	}
	
	/**
	 * Gives "null" for a key never set.
	 */
	public String getDataFromRS(String key)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(key, true);
			String value = rs.getNumRecords() > 0 ? new String(rs.getRecord(1)) : "null";
			rs.closeRecordStore();
			return value;
		}
		catch(RecordStoreException e)
		{
			e.printStackTrace();
			return "null";
		}
	}
	
	public void setDataInRS(String key, String value)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(key, true);
			byte[] data = value.getBytes();
			if(rs.getNumRecords() > 0)
			{
				rs.setRecord(1, data, 0, data.length);
			}
			else
			{
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch(RecordStoreException e)
		{
			e.printStackTrace();
		}
	}
	
	public String getSessionID()
	{
		return AssetManager.getInstance().getProperty("Session-Id");
	}
}
