/*
 * A splash screen. init composes the whole picture once onto the background image: clouds, shots,
 * a bullet, a plane and a logo are drawn into its Graphics. render then only draws that prepared
 * background. Key presses build a short digit code that expires after two seconds without input,
 * and the fire key moves to the menu state. reset drops the images and asks for garbage
 * collection.
 */
package unnamed;

import com.priberex.states.GenericState;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Splash extends GenericState {

    public int bgCol = 0x39B0E1;
    public String bgUrl;
    public Image logo;
    public Image tmp;

    public void init(Graphics g) {
        bgUrl = "/resources/spl_bg.png";
        bg = initImage("/resources/spl_bg.png");
        initBG(g,"/resources/spl_bg.png");

        // add clouds, shots, bullet, plane and logo
        tmp = initImage("/resources/spl_cloud2.png");
        // Everything below is painted into bg itself, not onto the screen, so render needs only
        // one drawBG call per frame.
        Graphics bg_g = bg.getGraphics();
        bg_g.drawImage(tmp, ext.getWidth(), ext.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        tmp = initImage("/resources/spl_cloud.png");
        bg_g.drawImage(tmp, 0, 0, 0);
        tmp = initImage("/resources/spl_shot.png");
        // Integer division happens before the multiply: with a height of 321, 321/4*2 is 80*2 =
        // 160.
        bg_g.drawImage(tmp, 0 ,ext.getHeight()/4 *2, 0);
        bg_g.drawImage(tmp, ext.getWidth()/4 *2, 0, 0);
        tmp = initImage("/resources/spl_bullet.png");
        bg_g.drawImage(tmp, 0, ext.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        tmp = initImage("/resources/spl_pl.png");
        bg_g.drawImage(tmp, ext.getWidth()/2, ext.getHeight()/2, 0);
        tmp = initImage("/resources/spl_lg.png");
        // Anchored top and horizontal centre, so the logo is centred on x = width/2, with its top
        // a quarter of the way down.
        bg_g.drawImage(tmp, ext.getWidth()/2, ext.getHeight()/4, Graphics.TOP | Graphics.HCENTER);
    }

    public void render(Graphics g) {
        drawBG(g);
    }

    public void handleKeys(int keyCode) {
        // A gap of more than 2000 ms since the previous key starts a new code, so the digits must
        // be typed in quick succession.
        if(System.currentTimeMillis()-codeStartInterval>2000){
            code = "";
        }
        
        codeStartInterval = System.currentTimeMillis();
        // Only 1-4 and 6-9 add digits; 5 and 0 add nothing to the code.
        if (keyCode == Canvas.KEY_NUM1) {
            code+="1";
        }
        if (keyCode == Canvas.KEY_NUM2) {
            code+="2";
        }
        if (keyCode == Canvas.KEY_NUM3) {
            code+="3";
        }
        if (keyCode == Canvas.KEY_NUM4) {
            code+="4";
        }
        if (keyCode == Canvas.KEY_NUM6) {
            code+="6";
        }
        if (keyCode == Canvas.KEY_NUM7) {
            code+="7";
        }
        if (keyCode == Canvas.KEY_NUM8) {
            code+="8";
        }
        if (keyCode == Canvas.KEY_NUM9) {
            code+="9";
        }

        if (ext.isFire(keyCode)) {
            ext.changeState(ext.MENU);
        }
        
        for(int i = 0;i<codes.length;i++){
            code.equals(codes[i]);
        }
    }

    public void reset() {
        bg = null;
        logo = null;
        System.gc();
    }
}
