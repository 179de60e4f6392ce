package com.priberex;

public class LevelManager 
{
	private static LevelManager instance;
	public int currentLevelID;
	
	/**
	 * currentLevelID is the level the run reached, read from the session's "level".
	 */
	public static LevelManager getInstance()
	{
		if(instance==null)
		{
			instance = new LevelManager();
		}
		instance.currentLevelID = SessionManager.getInstance().getIntSession("level");
		return instance;
	}
}
