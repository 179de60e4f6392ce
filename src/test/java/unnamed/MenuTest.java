/*
 * Checks the session defaults at startup, the composed splash image, and the main menu's items,
 * movement, help, more-games and quit. It runs one emulated game whose server URL is port 9 on
 * loopback, where no server runs here. A listener on the emulator's messages collects what the
 * game asks the device to show or open, so the more-games test can find the requested URL. Because
 * quitting ends the MIDlet for the rest of the class, the tests are made to run in name order.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import com.priberex.Midlet;
import com.priberex.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

@FixMethodOrder(MethodSorters.NAME_ASCENDING) // quit, the app's end, comes last
public class MenuTest {
    /**
     * Written from the emulator's side and read by the test thread, so both lock on the list.
     */
    static final List<String> messages = new ArrayList<>();

    @BeforeClass
    public static void startGame() throws Exception {
        // Registered before `start`, so messages raised while the MIDlet boots are caught as well.
        Message.addListener((level, title, text, error) -> {
            synchronized (messages) {
                messages.add(text);
            }
        });
        start("http://127.0.0.1:9/");
    }

    @Test
    public void appStartsWithSessionDefaultsAndSplashThenFireOpensMenu() throws Exception {
        SessionManager session = SessionManager.getInstance();
        assertEquals(1, session.getIntSession("world"));
        assertEquals(1, session.getIntSession("level"));
        assertEquals(1, session.getIntSession("sel"));
        assertEquals("false", session.getSession("ghostView"));
        // the composed splash: the logo, drawn last, at the top centre over the sky
        Splash splash = enter("Splash");
        Image bg = splash.bg;
        int[] pixel = new int[1];
        // Copies the single pixel at (88, 60) into pixel[0]; the mask drops the alpha byte,
        // leaving only RGB to compare.
        bg.getRGB(pixel, 0, 1, 88, 60, 1, 1);
        assertEquals(0xF2AC47, pixel[0] & 0xFFFFFF);
        // Lower down, at (88, 200), only the sky colour is expected.
        bg.getRGB(pixel, 0, 1, 88, 200, 1, 1);
        assertEquals(0x39B0E1, pixel[0] & 0xFFFFFF);
        press(FIRE);
        waitState("MainMenu");
    }

    @Test
    public void menuListsItemsAndMovesRound() throws Exception {
        MainMenu menu = enter("MainMenu");
        // no SMSC here, and MIDP-2.0 offers MORE GAMES
        assertEquals(Arrays.asList("PLAY", "HELP", "MORE GAMES", "CHALLENGES", "SHOP", "QUIT"), menu.menuItems);
        // From PLAY at index 0, UP wraps to the last of the six items, QUIT at 5.
        press(UP);
        assertEquals(5, menu.menuPointer);
        // The two DOWNs wrap 5 to 0 and then to 1, and KEY_NUM8 moves down once more, ending on 2.
        press(DOWN, DOWN, Canvas.KEY_NUM8);
        assertEquals(2, menu.menuPointer);
    }

    @Test
    public void helpShowsWrappedTextScrollsAndReturns() throws Exception {
        enter("MainMenu");
        press(DOWN, FIRE);
        Instructions help = waitState("Instructions");
        assertTrue(help.lines.length > 5);
        assertTrue(String.join(" ", help.lines).startsWith("Fly your plane"));
        press(DOWN);
        // One DOWN scrolls the wrapped text by 10, so txt_y reads -10.
        assertEquals(-10, help.txt_y);
        press(FIRE);
        waitState("MainMenu");
    }

    @Test
    public void moreGamesAsksTheDeviceToOpenTheWapSite() throws Exception {
        enter("MainMenu");
        press(DOWN, DOWN, FIRE);
        // The emulator reports the game's platform request as a message instead of opening the
        // URL, and the URL ends in the session id.
        waitFor(() -> {
            synchronized (messages) {
                return messages.contains("MIDlet requests that the device handle the following URL: "
                        + "http://wap.gamesite.example/player-session-1");
            }
        });
    }

    @Test
    public void quitEndsTheApp() throws Exception {
        enter("MainMenu");
        press(UP);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(FIRE); // no wait: the app ends
        // Since the key is never released or awaited, the test instead polls until the bridge's
        // current MIDlet is no longer this game.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != Midlet.getInstance());
    }
}
