/*
 * Shows the help text with a shadow. Up and down scroll it by 15 pixels, and fire returns to the
 * menu.
 */
package unnamed;

import com.priberex.states.GenericState;

import javax.microedition.lcdui.Graphics;

public class Instructions extends GenericState {

    public String[] lines;

    public void init(Graphics g) {
        // The help text, wrapped to the screen less 5 px on each side.
        lines = wrap(g, getText("help"), ext.wrapWidth - 10);
        bg = initImage("/resources/bg.png");
        txt_y = 5;
    }

    public void render(Graphics g) {
        drawBGTile(g);
        drawWrappedString(g, lines, 0x000000, 6, txt_y + 1);
        drawWrappedString(g, lines, 0xFFFFFF, 5, txt_y);
    }

    public void handleKeys(int keyCode) {
        if (ext.isUp(keyCode)) {
            // Raising txt_y moves the text down, bringing earlier lines into view.
            txt_y += 15;
        }
        if (ext.isDown(keyCode)) {
            txt_y -= 15;
        }
        if (ext.isFire(keyCode)) {
            ext.changeState(ext.MENU);
        }
    }

    public void reset() {
        resetBG();
    }
}
