/*
 * Shows the result of a challenge run, built once in init from session values. Fire returns to the
 * main menu.
 */
package unnamed;

import com.priberex.states.GenericState;

import javax.microedition.lcdui.Graphics;

/**
 * The end of a run against a ghost: both scores and who won.
 */
public class ChallengeComplete extends GenericState {

    public String text;

    public void init(Graphics g) {
        bg = initImage("/resources/bg.png");
        int score = getIntSession("challengeScore");
        String ghostName = (String) getSession("ghostUserName");
        String ghostScore = (String) getSession("ghostScore");
        text = "Your score: " + score + ". " + ghostName + "'s score: " + ghostScore + ". "
                + (score > Integer.parseInt(ghostScore) ? "You won!" : ghostName + " won.");
        txt_y = 5;
    }

    public void render(Graphics g) {
        drawBGTile(g);
        // Drawn first in black one pixel down and right, this copy shadows the white text.
        drawString(g, text, 0x000000, 6, txt_y + 1, ext.wrapWidth - 10);
        drawString(g, text, 0xFFFFFF, 5, txt_y, ext.wrapWidth - 10);
    }

    public void handleKeys(int keyCode) {
        if (ext.isFire(keyCode)) {
            ext.changeState(ext.MENU);
        }
    }

    public void reset() {
        resetBG();
    }
}
