package com.priberex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Calls to the game server named by the JAD's Server-Url: each a form POST, answered with text.
 */
public class APIClient 
{
	private static APIClient instance;
	
	public static APIClient getInstance()
	{
		if(instance==null)
		{
			instance = new APIClient();
		}
		return instance;
	}
	
	public String sendScore(String sessionId, String levelId, String secret, String score, String ghostData) throws IOException
	{
		return post("sendScore", new String[] {"sessionId", sessionId, "levelId", levelId, "secret", secret,
				"score", score, "ghostData", ghostData});
	}
	
	/**
	 * The challenges open to the player, as XML.
	 */
	public String getChallenges(String sessionId) throws IOException
	{
		return post("getChallenges", new String[] {"sessionId", sessionId});
	}
	
	/**
	 * Asks the billing service; its answer is "paid" or "unpaid".
	 */
	public String buyItem(String sessionId, String item, String price) throws IOException
	{
		return post("buyItem", new String[] {"sessionId", sessionId, "item", item, "price", price}).trim();
	}
	
	/**
	 * The game calls this in play, so a failure is only printed.
	 */
	public void setAward(String sessionId, String awardId, String awardType)
	{
		try
		{
			post("setAward", new String[] {"sessionId", sessionId, "awardId", awardId, "awardType", awardType});
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The game calls this in play, so a failure is only printed.
	 */
	public void challengeFinished(String sessionId, String challengeId, String text, String score)
	{
		try
		{
			post("challengeFinished", new String[] {"sessionId", sessionId, "challengeId", challengeId,
					"text", text, "score", score});
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private String post(String call, String[] fields) throws IOException
	{
		StringBuffer body = new StringBuffer();
		for(int i = 0; i < fields.length; i += 2)
		{
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(encode(fields[i + 1]));
		}
		byte[] data = body.toString().getBytes("UTF-8");
		HttpConnection connection = (HttpConnection)Connector.open(AssetManager.getInstance().getProperty("Server-Url") + call);
		try
		{
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.openOutputStream();
			out.write(data);
			out.close();
			if(connection.getResponseCode() != HttpConnection.HTTP_OK)
			{
				throw new IOException(call + ": HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			int read;
			while((read = in.read()) != -1)
			{
				answer.write(read);
			}
			in.close();
			return new String(answer.toByteArray(), "UTF-8");
		}
		finally
		{
			connection.close();
		}
	}
	
	/**
	 * Form encoding: letters and digits stay, every other byte becomes %XX.
	 */
	private static String encode(String value) throws IOException
	{
		byte[] bytes = value.getBytes("UTF-8");
		StringBuffer result = new StringBuffer();
		for(int i = 0; i < bytes.length; i++)
		{
			char c = (char)(bytes[i] & 0xff);
			if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
			{
				result.append(c);
			}
			else
			{
				result.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
			}
		}
		return result.toString();
	}
}
