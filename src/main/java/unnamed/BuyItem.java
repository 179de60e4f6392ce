/*
 * Its constructor takes an image, a price, a name and a description.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class BuyItem 
{
	
	public BuyItem(Image image, int  price, String name, String description)
	{
		super();
	}
}
