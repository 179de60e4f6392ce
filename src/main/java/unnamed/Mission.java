/*
 * Shows the chosen mission's briefing text beside a pilot portrait, then leads to the tutorial or
 * back to the menu. init wraps the missionText session value once at a width of 150. render draws
 * the wrapped lines with a one-pixel black shadow and switches the portrait frame. handleKeys
 * scrolls the text in 15-pixel steps.
 */
package unnamed;

import com.priberex.states.GenericState;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Mission extends GenericState 
{
	public Image pilotImage;
	public int halfWidth, halfHeight, offsetX, offsetY;
	
	public int charsShown;
	public String[] wrappedLines;
	public int wrapWidth;
	
	public void init(Graphics g)
	{
		bgUrl = "/resources/bg.png";
		bg = initImage("/resources/bg.png");
		wrapWidth = 150;
		
		pilotImage = initImage("/resources/pilot.png");
		wrappedLines = wrap(g, (String)getSession("missionText"), wrapWidth);
		
		halfWidth = pilotImage.getWidth() / 2;
		halfHeight = pilotImage.getHeight() / 2;
		eventTimer = 0;
		
		offsetX = offsetY = 0;
		txt_y = 5;
		charsShown = 1;
	}
	
	public void render(Graphics g)
	{
		drawBGTile(g);
		
		if(eventTimer++ > 3)
		{
			// eventTimer runs 0 to 4 and the offsets change when it passes 3, so a new frame is
			// picked on every fifth render; each offset is a getRandom(0, 1) result times half the
			// image size.
			offsetX = getRandom(0, 1) * halfWidth;
			offsetY = getRandom(0, 1) * halfHeight;
			eventTimer = 0;
		}
		
		String message = (String)getSession("missionText");
		drawWrappedString(g, wrappedLines, 0x0, 5, txt_y+1);
		drawWrappedString(g, wrappedLines, 0xffffff, 5, txt_y);
		
		drawFrame(g, pilotImage, ext.getWidth()-halfWidth, 6, halfWidth, halfHeight, offsetX, offsetY, 0x0);
		
		// Grows by one per frame, capped at the message length.
		charsShown = charsShown < message.length() ? charsShown+1 : message.length();
	}
	
	public void handleKeys(int action)
	{
		if(ext.isDown(action))
		{
			txt_y = txt_y - 15;
		}
		
		if(ext.isUp(action))
		{
			txt_y = txt_y + 15;
		}
		if(ext.isFire(action))
		{
			// Fire goes on to the tutorial while lives remain; with none left it returns to the
			// menu.
			if(getIntSession("lifes")>0)
			{
				ext.changeState("Tutorial"); //start the tutorial
			}
			else
			{
			
				ext.changeState(ext.MENU);
			}
			
			
		}
	}
	
	public void reset()
	{
		pilotImage = null;
		bg = null;
		System.gc();
	}


}
