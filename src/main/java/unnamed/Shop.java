package unnamed;

import com.priberex.states.GameShop;

public class Shop extends GameShop 
{
	public void addBuyItems()
	{
		// Fully qualified to use com.priberex.BuyItem, not this package's BuyItem, which would
		// otherwise be chosen.
		buyItems.addElement(new com.priberex.BuyItem(10, 0, "Help", ""));
		buyItems.addElement(new com.priberex.BuyItem(75, 3, "Shields", "A shield will protect you when things get rough"));
		buyItems.addElement(new com.priberex.BuyItem(35, 4, "Missiles", "Heat seeking missiles are perfect for enemies that move sideways"));
		buyItems.addElement(new com.priberex.BuyItem(50, 5, "Nukes", "Nuke everything within a 1 mile radius"));
	}
	
}
