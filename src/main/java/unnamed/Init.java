package unnamed;

import com.priberex.states.GenericState;

import javax.microedition.lcdui.Graphics;

public class Init extends GenericState 
{
	@Override
	public void init(Graphics g) 
	{
		// Session defaults: world and level 1, plane 1, and ghostView off, kept as the string
		// "false".
		System.out.println("Init Game Session Variables");
		//Save game specific session variables here
		setIntSession("world", 1); //Which world are we in
        setIntSession("level", 1); //What level are we in
		setIntSession("sel",1); //Which plane did we select
		
		setSession("ghostView", "false"); //Boolean	
	}
}
