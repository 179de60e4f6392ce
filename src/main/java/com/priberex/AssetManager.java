/*
 * Loads the caption and text XML resources once, when the single shared instance is first built,
 * and answers lookups by key from them. App properties come from the running MIDlet, so that
 * instance must exist before getProperty is called.
 */
package com.priberex;

import com.priberex.utils.Node;
import com.priberex.utils.Xparse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app properties from the JAD, and the texts: the framework's captions and the game's own.
 */
public class AssetManager 
{
	private static AssetManager instance;
	private Node captions, texts;
	
	public static AssetManager getInstance()
	{
		if(instance==null)
		{
			instance = new AssetManager();
		}
		return instance;
	}
	
	public AssetManager()
	{
		captions = loadXML("/resources/captions.xml");
		texts = loadXML("/resources/texts.xml");
	}
	
	public String getProperty(String name)
	{
		return Midlet.getInstance().getAppProperty(name);
	}
	
	public String getTemplateText(String key)
	{
		// The indices {1, 1} pick the first captions element and, inside it, the first child named
		// key. For example, "shop_paid" reads the text of captions/shop_paid.
		return captions.find("captions/" + key, new int[] {1, 1}).getCharacters();
	}
	
	public String getText(String key)
	{
		return texts.find("texts/" + key, new int[] {1, 1}).getCharacters();
	}
	
	private Node loadXML(String path)
	{
		try
		{
			InputStream in = getClass().getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 512-byte chunks until the end of the stream, so a resource of any length is
			// held whole before it is parsed.
			byte[] buffer = new byte[512];
			int read;
			while((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
			in.close();
			return new Xparse().parse(new String(out.toByteArray(), "UTF-8"));
		}
		catch(IOException e)
		{
			// On a read error the node is null.
			e.printStackTrace();
			return null;
		}
	}
}
