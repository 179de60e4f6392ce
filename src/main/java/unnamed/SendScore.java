/*
 * Tells the player they beat their highscore and submits the score when OK is pressed. render
 * draws the message and the Send and Quit labels twice each, first in black one pixel offset and
 * then in white, giving a shadow. handleKeys scrolls the message 15 pixels per Up or Down and
 * edits phoneNumber with the digit keys and '*'. On OK it gathers the ghostData session value, the
 * current level ID, the session ID, the Game-Id property and the saved score, and passes them to
 * APIClient.sendScore before returning to the menu.
 */
package unnamed;

import com.priberex.APIClient;
import com.priberex.AssetManager;
import com.priberex.LevelManager;
import com.priberex.Record;
import com.priberex.states.GenericState;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SendScore extends GenericState {
	public AssetManager assetManager = AssetManager.getInstance();

	public void init(Graphics g) {
		bgUrl = "/resources/bg.png";

		bg = initImage("/resources/bg.png");

		phoneNumber = "";
	}

	public void render(Graphics g) {
		drawBGTile(g);
		String str = "Congratulations! You just beat your own highscore. Click Send to submit the score.";

		drawString(g, str, 0, 19, 5 + 1 + txt_y, ext.wrapWidth - 5);
		drawString(g, str, 0xffffff, 18, 5 + txt_y, ext.wrapWidth - 5);

		drawString(g, "Send", 0, ext.getWidth() - 51, ext.getHeight() - 21,
				ext.wrapWidth);
		drawString(g, "Send", 0xffffff, ext.getWidth() - 50,
				ext.getHeight() - 20, ext.wrapWidth);

		drawString(g, "Quit", 0, 26, ext.getHeight() - 21, ext.wrapWidth);
		drawString(g, "Quit", 0xffffff, 25, ext.getHeight() - 20, ext.wrapWidth);
	}

	public void handle() {
	}

	@Override
	public void handleKeys(int action) {
		// Holds txt_y as it was before this call; keys 2 and 8 write it back, cancelling any Up or
		// Down scroll applied earlier in the same call.
		int txt_y = this.txt_y;

		System.out.println("handle keys = " + action);
		if (ext.getAction(action).equals("UP")) {
			this.txt_y += 15;
		}

		if (ext.getAction(action).equals("DOWN")) {
			this.txt_y -= 15;
		}
		
		// Each digit key appends its digit.
		if(action==Canvas.KEY_NUM0)
		{
			phoneNumber+="0";
		}
		
		if(action==Canvas.KEY_NUM1)
		{
			phoneNumber+="1";
		}
		if(action==Canvas.KEY_NUM2)
		{
			phoneNumber+="2";	
			this.txt_y = txt_y;
		}
		if(action==Canvas.KEY_NUM3)
		{
			phoneNumber+="3";
		}
		if(action==Canvas.KEY_NUM4)
		{
			phoneNumber+="4";
		}
		if(action==Canvas.KEY_NUM5)
		{
			phoneNumber+="5";
		}
		if(action==Canvas.KEY_NUM6)
		{
			phoneNumber+="6";
		}
		if(action==Canvas.KEY_NUM7)
		{
			phoneNumber+="7";
		}
		if(action==Canvas.KEY_NUM8)
		{
			phoneNumber+="8";	
			this.txt_y = txt_y;
		}
		if(action==Canvas.KEY_NUM9)
		{
			phoneNumber+="9";
		}
		// '*' deletes the last digit; nothing happens when the number is empty.
		if(action==Canvas.KEY_STAR)
		{
			if(phoneNumber.length()>0)
			{
				phoneNumber 	= phoneNumber.substring(0,phoneNumber.length()-1) ;
			}
		}
		
		
		if (ext.isOK(action)) {
			
			// If any step throws, the stack trace is printed and the screen stays as it is; the
			// state changes to the menu only after sendScore returns.
			try{
				String ghostData = getSession("ghostData").toString();
				System.out.println("ghostdAta = " + ghostData);

				
				// Appending an empty string turns the numeric level ID into a String.
				String levelId = LevelManager.getInstance().currentLevelID+ "";
				//Get the sessionID
				String sessionId = Record.getInstance().getSessionID();
				String secret = AssetManager.getInstance().getProperty("Game-Id");		
				String score = Record.getInstance().loadScore();
	
				APIClient.getInstance().sendScore(sessionId, levelId, secret, score,ghostData);
				ext.changeState(ext.MENU);
			} catch (Exception e) 
			{
				e.printStackTrace();
			} 
		}
		
		// Quit returns to the menu without sending anything.
		if (ext.isQuit(action)) {
			ext.changeState(ext.MENU);
		}

		if (ext.getAction(action).equals("FIRE")) {

		}

	}
	
	public void reset()
	{
		resetBG();
		logo = null;
		// init sets phoneNumber back to an empty string.
		phoneNumber = null;
		System.gc();
	}


}
