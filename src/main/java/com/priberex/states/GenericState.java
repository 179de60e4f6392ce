package com.priberex.states;

import com.priberex.AssetManager;
import com.priberex.Engine;
import com.priberex.SessionManager;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every state, with the drawing, text and session helpers they share.
 */
public class GenericState 
{
	private static Random random = new Random();
	
	public Engine ext;
	public Image bg, logo, nums;
	public String bgUrl;
	public int txt_y, eventTimer;
	public String code = "";
	public String[] codes = new String[0];
	public long codeStartInterval;
	public String phoneNumber = "";
	public int pauseMenuNum, menuSize, menuIndex;
	
	public void init(Graphics g)
	{
	}
	
	public void render(Graphics g)
	{
	}
	
	public void handle()
	{
	}
	
	public void handleKeys(int keyCode)
	{
	}
	
	public void handleKeyReleased(int keyCode)
	{
	}
	
	public void reset()
	{
	}
	
	public Image initImage(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch(IOException e)
		{
			System.out.println("No image " + path);
			return null;
		}
	}
	
	/**
	 * bg becomes a screen-sized image, which can be drawn into, holding the tiled image at path.
	 */
	public void initBG(Graphics g, String path)
	{
		Image tile = initImage(path);
		bg = Image.createImage(ext.getWidth(), ext.getHeight());
		drawTiled(bg.getGraphics(), tile);
	}
	
	public void drawBG(Graphics g)
	{
		g.setClip(0, 0, ext.getWidth(), ext.getHeight());
		g.drawImage(bg, 0, 0, 0);
	}
	
	public void drawBGTile(Graphics g)
	{
		drawTiled(g, bg);
	}
	
	private void drawTiled(Graphics g, Image tile)
	{
		g.setClip(0, 0, ext.getWidth(), ext.getHeight());
		for(int y = 0; y < ext.getHeight(); y += tile.getHeight())
		{
			for(int x = 0; x < ext.getWidth(); x += tile.getWidth())
			{
				g.drawImage(tile, x, y, 0);
			}
		}
	}
	
	public void resetBG()
	{
		bg = null;
	}
	
	/**
	 * Draws the w x h frame of img that starts at offX, offY, at x, y, within the current clip.
	 */
	public void drawFrame(Graphics g, Image img, int x, int y, int w, int h, int offX, int offY, int anchor)
	{
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawImage(img, x - offX, y - offY, anchor);
		g.setClip(clipX, clipY, clipW, clipH);
	}
	
	/**
	 * Draws the digits of value from the topDivisor place down, each a tenth of the digits strip;
	 * a topDivisor of 10 gives two digits.
	 */
	public void drawNums(Graphics g, Image digits, int value, int x, int y, int topDivisor)
	{
		int w = digits.getWidth() / 10;
		for(int divisor = topDivisor; divisor > 0; divisor /= 10)
		{
			drawFrame(g, digits, x, y, w, digits.getHeight(), (value / divisor % 10) * w, 0, 0);
			x += w;
		}
	}
	
	public void drawMenuItem(Graphics g, String text, int fill, int border, int x, int y, int w, int h, int textColour)
	{
		g.setColor(fill);
		g.fillRect(x, y, w, h);
		g.setColor(border);
		g.drawRect(x, y, w, h);
		g.setColor(textColour);
		g.drawString(text, x + w / 2, y + (h - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
	}
	
	/**
	 * Breaks text into lines no wider than width, at spaces where it can.
	 */
	public String[] wrap(Graphics g, String text, int width)
	{
		Font font = g.getFont();
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		while(start < text.length())
		{
			int end = text.indexOf(' ', start);
			String word = text.substring(start, end == -1 ? text.length() : end);
			start = end == -1 ? text.length() : end + 1;
			String joined = line.length() == 0 ? word : line + " " + word;
			if(font.stringWidth(joined) <= width || line.length() == 0)
			{
				line = joined;
			}
			else
			{
				lines.addElement(line);
				line = word;
			}
		}
		lines.addElement(line);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
	
	public void drawWrappedString(Graphics g, String[] lines, int colour, int x, int y)
	{
		g.setColor(colour);
		for(int i = 0; i < lines.length; i++)
		{
			g.drawString(lines[i], x, y + i * g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
	
	public void drawString(Graphics g, String text, int colour, int x, int y, int width)
	{
		drawWrappedString(g, wrap(g, text, width), colour, x, y);
	}
	
	/**
	 * A random number from a to b inclusive, the bounds in either order.
	 */
	public int getRandom(int a, int b)
	{
		return Math.min(a, b) + random.nextInt(Math.abs(a - b) + 1);
	}
	
	public String getText(String key)
	{
		return AssetManager.getInstance().getText(key);
	}
	
	public String getTemplateText(String key)
	{
		return AssetManager.getInstance().getTemplateText(key);
	}
	
	public void setSession(String key, Object value)
	{
		SessionManager.getInstance().setSession(key, value);
	}
	
	public Object getSession(String key)
	{
		return SessionManager.getInstance().getSession(key);
	}
	
	public void setIntSession(String key, int value)
	{
		SessionManager.getInstance().setIntSession(key, value);
	}
	
	public int getIntSession(String key)
	{
		return SessionManager.getInstance().getIntSession(key);
	}
}
