/*
 * Builds the main menu's entries and maps a chosen entry's caption to an action: starting a game,
 * switching to another state, opening a browser page or closing the application. addMenuItems
 * decides from system properties which entries appear. handleMenuAction compares the action string
 * against fixed literals, so an entry added with literal text such as "SHOP" only reaches its
 * branch when both texts match exactly.
 */
package unnamed;

import com.priberex.M2;
import com.priberex.Midlet;
import com.priberex.Record;
import com.priberex.states.Menu;

public class MainMenu extends Menu 
{
	@Override
	public void handleMenuAction(String action, int menuPointer)
	{
		System.out.println("menuPointer = " + this.menuPointer);
		
		// A new game sets lives to 3 and score to 0, turns ghost view off and stores "Select"
		// under afterShop before going to the ShopAd state.
		if(action.equals("PLAY"))
		{
			setIntSession("lifes",3);
			setIntSession("score", 0);
			setSession("ghostView", "false");
			setSession("afterShop", "Select");
			ext.changeState("ShopAd");
			
		}
		else if(action.equals("HELP"))
		{
			ext.changeState(ext.INSTRUCTIONS);
		}
		else if(action.equals("INVITE FRIENDS"))
		{
			ext.changeState(ext.SendSMS);
		}
		else if(action.equals("MORE GAMES"))
		{
			
			Record rec= Record.getInstance();
			String sessionID = rec.getSessionID();	
			String wap_site = "http://wap.gamesite.example/"+ sessionID ;
			System.out.println("wap url = " + wap_site);
	
			try 
			{
			// The class is loaded by name, and any exception from loading, creating or calling it
			// is ignored, so nothing is shown to the player.
			Class M2class = Class.forName("com.priberex.M2");
			M2 m2 = (M2) M2class.newInstance();
				m2.openWapBrowser(ext.midlet, wap_site);
			} 
			catch (Exception e) 
			{
			}
	
		}
		else if(action.equals("CHALLENGES"))
		{
			ext.changeState(ext.CHALLENGES);
		}
		else if(action.equals("SHOP"))
		{
			setSession("shopAd", "false");
			ext.changeState(ext.SHOP);
		}
		else if(action.equals("QUIT"))
		{
			try{		
				Midlet midlet = Midlet.getInstance();
				midlet.destroyApp(true);
				} catch (Exception e)
					{
						e.printStackTrace();
					}
	
		}
	}
	
	@Override
	public void addMenuItems()
	{
		addMenu(getTemplateText("cap_play"));
		addMenu(getTemplateText("cap_help"));

		// INVITE FRIENDS is offered only when the device reports a non-empty SMS service centre
		// property.
		String smsc = System.getProperty("wireless.messaging.sms.smsc");
		if(smsc!=null && !smsc.equals(""))
		{
			addMenu("INVITE FRIENDS");	
		}
		// MORE GAMES appears only when the profile property text is exactly MIDP-2.0 or MIDP-2.1.
		String profile = System.getProperty("microedition.profiles");
		if(profile.equals("MIDP-2.0") || profile.equals("MIDP-2.1"))
		{	
			addMenu("MORE GAMES");  
		}
		addMenu("CHALLENGES"); 
		addMenu("SHOP");  
		addMenu("QUIT");  
	}
}
