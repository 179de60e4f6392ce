package com.priberex.utils;

import unnamed.ObjectList;

public class StringUtil 
{
	/**
	 * Splits text at each delimiter; "a;b;" gives "a", "b" and "".
	 */
	public static String[] split(String text, String delimiter)
	{
		ObjectList parts = new ObjectList();
		parts.split(text, delimiter);
		String[] result = new String[parts.size()];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = (String)parts.get(i);
		}
		return result;
	}
}
