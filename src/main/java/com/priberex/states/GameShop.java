/*
 * Lists items for sale and draws them with the selected item's description and the last purchase
 * status. Fire buys the selected item through the server's billing call, which is how items are
 * bought. A paid buy adds the item's amount both to the saved ammo and to the session counter amm
 * plus the slot number.
 */
package com.priberex.states;

import com.priberex.APIClient;
import com.priberex.BuyItem;
import com.priberex.Record;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The shop: the items that addBuyItems lists, in the game's weapon order, so an item's place is
 * the ammo slot it fills. Fire buys, the left soft key leaves.
 */
public class GameShop extends GenericState 
{
	public Vector buyItems = new Vector();
	public int selected;
	public String status = "";
	
	public void init(Graphics g)
	{
		bg = initImage("/resources/bg.png");
		addBuyItems();
	}
	
	/**
	 * Empty here: a subclass fills buyItems. render reads the selected item, so at least one item
	 * must be added.
	 */
	public void addBuyItems()
	{
	}
	
	public void render(Graphics g)
	{
		drawBGTile(g);
		int y = 5;
		for(int i = 0; i < buyItems.size(); i++)
		{
			BuyItem item = (BuyItem)buyItems.elementAt(i);
			drawMenuItem(g, item.name + "  " + item.price, i == selected ? 0xcf6b1a : 0x1a5bcf, 0xf2ac47,
					10, y, ext.getWidth() - 20, 17, 0xffffff);
			y += 20;
		}
		drawString(g, ((BuyItem)buyItems.elementAt(selected)).description, 0xffffff, 5, y + 5, ext.wrapWidth - 10);
		drawString(g, status, 0xffff00, 5, ext.getHeight() - 60, ext.wrapWidth - 10);
		drawString(g, "Quit", 0xffffff, 25, ext.getHeight() - 20, ext.wrapWidth);
	}
	
	public void handleKeys(int keyCode)
	{
		if(ext.isUp(keyCode))
		{
			// Wraps round the list: with 3 items, up from 0 goes to 2.
			selected = selected > 0 ? selected - 1 : buyItems.size() - 1;
		}
		if(ext.isDown(keyCode))
		{
			selected = selected < buyItems.size() - 1 ? selected + 1 : 0;
		}
		if(ext.isFire(keyCode))
		{
			buy(selected);
		}
		if(ext.isQuit(keyCode))
		{
			// A pre-game shop goes on to the session's afterShop state. A shop laid over a paused
			// state by addState uncovers that state. Otherwise the shop returns to the menu.
			if("true".equals(getSession("shopAd")))
			{
				ext.changeState((String)getSession("afterShop"));
			}
			else if(ext.paused)
			{
				ext.removeState();
			}
			else
			{
				ext.changeState(ext.MENU);
			}
		}
	}
	
	/**
	 * Only a paid purchase is credited: to the saved ammo and the session's, in the item's slot.
	 */
	public void buy(int slot)
	{
		BuyItem item = (BuyItem)buyItems.elementAt(slot);
		try
		{
			// Runs inside the engine's synchronized key handler, so frames wait until the server
			// answers. The price is sent as decimal text.
			if(APIClient.getInstance().buyItem(Record.getInstance().getSessionID(), item.name, item.price + "").equals("paid"))
			{
				String[] ammo = Record.getInstance().getSavedAmmo();
				// For example, saved "99,3,3,3" with slot 2 and amount 5 becomes "99,3,8,3".
				ammo[slot] = (Integer.parseInt(ammo[slot]) + item.amount) + "";
				Record.getInstance().setSavedAmmo(ammo);
				setIntSession("amm" + slot, getIntSession("amm" + slot) + item.amount);
				status = getTemplateText("shop_paid");
			}
			else
			{
				status = getTemplateText("shop_unpaid");
			}
		}
		catch(IOException e)
		{
			// status shows on the next frame, for every outcome.
			status = getTemplateText("shop_failed");
		}
	}
	
	public void reset()
	{
		resetBG();
	}
}
