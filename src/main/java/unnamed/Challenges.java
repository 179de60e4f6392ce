/*
 * Builds a menu of the challenges fetched from the game server as XML. Each challenge node sits in
 * challenges at the same index as its menu item, so the pointer picks the node. Choosing one
 * stores the ghost's data in the session and starts the game.
 */
package unnamed;

import com.priberex.APIClient;
import com.priberex.Record;
import com.priberex.states.Menu;
import com.priberex.utils.Node;
import com.priberex.utils.Xparse;

import java.util.Vector;

/**
 * The challenges the game server lists for the player; picking one starts a run against its
 * ghost.
 */
public class Challenges extends Menu 
{
	public Vector challenges = new Vector();
	
	public void addMenuItems()
	{
		try
		{
			Node root = new Xparse().parse(APIClient.getInstance().getChallenges(Record.getInstance().getSessionID()));
			Node challenge;
			// The indices {1, i} walk the i-th challenge of the first challenges element. The loop
			// stops at the first i for which find returns null.
			for(int i = 1; (challenge = root.find("challenges/challenge", new int[] {1, i})) != null; i++)
			{
				challenges.addElement(challenge);
				addMenu(field(challenge, "name") + " " + field(challenge, "score"));
			}
		}
		catch(Exception e)
		{
			// A network or parse failure keeps the challenges read before it, possibly none.
			e.printStackTrace();
		}
		if(challenges.size() == 0)
		{
			addMenu("NO CHALLENGES");
		}
		addMenu("BACK");
	}
	
	public String field(Node challenge, String name)
	{
		return challenge.find(name, new int[] {1}).getCharacters();
	}
	
	public void handleMenuAction(String action, int menuPointer)
	{
		// Items past the challenges are NO CHALLENGES and BACK, and both return to the menu.
		if(menuPointer >= challenges.size())
		{
			ext.changeState(ext.MENU);
			return;
		}
		// A fresh run against the ghost: the game reads these when it starts.
		Node challenge = (Node)challenges.elementAt(menuPointer);
		setSession("ghostView", "true");
		setSession("ghost", field(challenge, "ghost"));
		setSession("ghostUserName", field(challenge, "name"));
		setSession("ghostScore", field(challenge, "score"));
		setSession("challengeID", field(challenge, "id"));
		setIntSession("lifes", 3);
		setIntSession("score", 0);
		ext.changeState(ext.GAME);
	}
}
