package com.priberex.states;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list of items filled by addMenuItems; up and down move the pointer round it, fire acts on the
 * selected item.
 */
public class Menu extends GenericState 
{
	public Vector menuItems = new Vector();
	public int menuPointer;
	
	public void init(Graphics g)
	{
		bg = initImage("/resources/bg.png");
		addMenuItems();
	}
	
	public void addMenuItems()
	{
	}
	
	public void addMenu(String text)
	{
		menuItems.addElement(text);
	}
	
	public void handleMenuAction(String action, int menuPointer)
	{
	}
	
	public void render(Graphics g)
	{
		drawBGTile(g);
		int y = (ext.getHeight() - menuItems.size() * 20) / 2;
		for(int i = 0; i < menuItems.size(); i++)
		{
			// the selected item is orange, the others blue
			drawMenuItem(g, (String)menuItems.elementAt(i), i == menuPointer ? 0xcf6b1a : 0x1a5bcf, 0xf2ac47,
					10, y + i * 20, ext.getWidth() - 20, 17, 0xffffff);
		}
	}
	
	public void handleKeys(int keyCode)
	{
		if(ext.isUp(keyCode))
		{
			menuPointer = menuPointer > 0 ? menuPointer - 1 : menuItems.size() - 1;
		}
		if(ext.isDown(keyCode))
		{
			menuPointer = menuPointer < menuItems.size() - 1 ? menuPointer + 1 : 0;
		}
		if(ext.isFire(keyCode))
		{
			handleMenuAction((String)menuItems.elementAt(menuPointer), menuPointer);
		}
	}
	
	public void reset()
	{
		resetBG();
	}
}
