/*
 * A tutorial screen that shows a wrapped line of control instructions over a tiled background and
 * starts the game when fire is pressed.
 */
package unnamed;

import com.priberex.states.GenericState;

import javax.microedition.lcdui.Graphics;

public class Tutorial extends GenericState {

    public String[] lines;

    public void init(Graphics g) {
        lines = wrap(g, "You can move up and down in altitude on 8 and 2, change weapon on 9, and shoot on 5.", ext.wrapWidth - 5);
        bg = initImage("/resources/bg.png");
        bgUrl = "/resources/bg.png";
    }

    public void render(Graphics g) {
        drawBGTile(g);

        // Black text is drawn one pixel right and down first, and the white text is drawn over it,
        // which gives a drop shadow.
        drawWrappedString(g,lines,0x000000,6, txt_y + 1);
        drawWrappedString(g,lines,0xFFFFFF,5, txt_y);
    }

    public void handle() {
    }

    public void handleKeys(int keyCode) {
        if (ext.isFire(keyCode)) {
            // Fire is the only key that leaves the tutorial; it switches to the game state.
            ext.changeState(ext.GAME);
        }
    }

    public void reset() {
        resetBG();
    }
}
