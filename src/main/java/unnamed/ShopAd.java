package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The shop shown before a game; leaving it goes on to the session's afterShop state.
 */
public class ShopAd extends Shop 
{
	public void init(Graphics g)
	{
		setSession("shopAd", "true");
		super.init(g);
	}
}
