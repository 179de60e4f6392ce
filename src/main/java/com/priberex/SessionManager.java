package com.priberex;

import java.util.Hashtable;

/**
 * The values of the running session, shared by every state.
 */
public class SessionManager 
{
	private static SessionManager instance;
	private Hashtable values = new Hashtable();
	
	public static SessionManager getInstance()
	{
		if(instance==null)
		{
			instance = new SessionManager();
		}
		return instance;
	}
	
	public void setSession(String key, Object value)
	{
		values.put(key, value);
	}
	
	/**
	 * A key never set reads as null.
	 */
	public Object getSession(String key)
	{
		return values.get(key);
	}
	
	public void setIntSession(String key, int value)
	{
		values.put(key, new Integer(value));
	}
	
	/**
	 * A key never set reads as 0.
	 */
	public int getIntSession(String key)
	{
		Object value = values.get(key);
		return value == null ? 0 : ((Integer)value).intValue();
	}
}
