/*
 * Lets the player choose one of three planes before the mission briefing. selected cycles through
 * 0, 1 and 2, and each change reloads /resources/selplaneN.png for the new value. Right and Up
 * step forward and Left and Down step back, wrapping at both ends. Fire stores the choice and the
 * matching mission text in the session, then moves to the Mission state.
 */
package unnamed;

import com.priberex.states.GenericState;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Select extends GenericState 
{
	public int selected;
	public Image planeImage, leftArrow, rightArrow;
	
	public void init(Graphics g)
	{
		bgUrl = "/resources/bg.png";
		selected = 0;
		planeImage = initImage("/resources/selplane" + selected + ".png");
		leftArrow = initImage("/resources/arrow_left.png");
		rightArrow = initImage("/resources/arrow_right.png");
		bg = initImage("/resources/bg.png");
		txt_y = 5;
	}
	
	public void render(Graphics g)
	{
		drawBGTile(g);
		
		drawMenuItem(g, getText("pick"), 0xcf6b1a, 0xf2ac47, -15, 10, ext.getWidth()+20, 17, 0xffffff);
		g.drawImage(planeImage, ext.getWidth()/2, ext.getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(leftArrow, 0, ext.getHeight()/2, Graphics.VCENTER | Graphics.LEFT);
		g.drawImage(rightArrow, ext.getWidth(), ext.getHeight()/2, Graphics.VCENTER | Graphics.RIGHT);
	}

	
	public void handleKeys(int action)
	{
		if(ext.isRight(action))
		{
			// Steps forward and wraps from 2 to 0, e.g. 0, 1, 2, 0.
			selected = selected < 2 ? selected + 1 : 0;
			planeImage = initImage("/resources/selplane" + selected + ".png");
		}
		
		if(ext.isLeft(action))
		{
			// Steps back and wraps from 0 to 2.
			selected = selected > 0 ? selected - 1 : 2;
			planeImage = initImage("/resources/selplane" + selected + ".png");
		}
		
		if(ext.isUp(action))
		{
			selected = selected < 2 ? selected + 1 : 0;
			planeImage = initImage("/resources/selplane" + selected + ".png");
		}
		
		if(ext.isDown(action))
		{
			selected = selected > 0 ? selected - 1 : 2;
			planeImage = initImage("/resources/selplane" + selected + ".png");
		}
		
		if(ext.isFire(action))
		{
			// Mission texts are numbered from 1, so plane 0 gets mission1, while sel keeps the
			// 0-based plane index.
			setSession("missionText", getText("mission" + (selected+1)));
			setIntSession("sel",selected); //Which plane did we select
			ext.changeState("Mission");
		}
	}
	
	public void reset()
	{
		// Drops the image references before asking for garbage collection, so the images can be
		// reclaimed after leaving this state.
		planeImage = leftArrow = rightArrow = null;
		bg = null;
		System.gc();
	}


}
