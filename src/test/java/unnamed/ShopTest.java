/*
 * Tests the shop, reached three ways: the ad shown when PLAY is chosen, the SHOP menu item, and
 * KEY_NUM7 during a game. `serve` gives the port either to the server process, whose purchases
 * come back unpaid, or to an HTTP server inside the test that answers paid to every buyItem. Both
 * outcomes are checked against the saved ammo in the record store. After a paid purchase, the same
 * game must resume with the bought ammo added.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import com.priberex.AssetManager;
import com.priberex.BuyItem;
import com.priberex.Record;
import com.priberex.SessionManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShopTest {
    static int port;
    static Process stub;
    static HttpServer paidServer;
    static SessionManager session = SessionManager.getInstance();

    @BeforeClass
    public static void startGame() throws Exception {
        port = freePort();
        start("http://127.0.0.1:" + port + "/");
    }

    /** The stand-in answers every purchase unpaid; only here, in the tests, does one answer paid. */
    static void serve(boolean paid) throws Exception {
        // Only one server can hold the port, so whichever runs now is stopped and its field
        // cleared first.
        if (stub != null) {
            stub.destroy();
            stub.waitFor();
            stub = null;
        }
        if (paidServer != null) {
            paidServer.stop(0);
            paidServer = null;
        }
        if (!paid) {
            stub = startServer(port);
            return;
        }
        paidServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        paidServer.createContext("/buyItem", exchange -> {
            // The length 4 given in the headers matches the four bytes written next.
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("paid".getBytes());
            exchange.close();
        });
        paidServer.start();
    }

    @Test
    public void playShowsTheShopAdThenSelect() throws Exception {
        enter("MainMenu");
        // FIRE on PLAY shows the shop ad first, with shopAd set to true in the session.
        press(FIRE);
        ShopAd ad = waitState("ShopAd");
        assertEquals("true", session.getSession("shopAd"));
        assertEquals(4, ad.buyItems.size());
        // SOFT_LEFT leaves the ad and goes on to plane selection.
        press(SOFT_LEFT);
        waitState("Select");
    }

    @Test
    public void shopFromTheMenuRefusesUnpaidPurchasesAndReturns() throws Exception {
        serve(false);
        String ammo = String.join(",", Record.getInstance().getSavedAmmo());
        enter("MainMenu");
        // From PLAY, UP wraps to QUIT and a second UP reaches SHOP.
        press(UP, UP, FIRE);
        Shop shop = waitState("Shop");
        assertEquals("false", session.getSession("shopAd"));
        BuyItem shields = (BuyItem) shop.buyItems.elementAt(1);
        assertEquals("Shields", shields.name);
        assertEquals(75, shields.price);
        // DOWN moves to item 1, Shields at 75, and FIRE buys it; the unpaid answer leaves the
        // saved ammo unchanged.
        press(DOWN, FIRE);
        assertEquals("buyItem {sessionId=player-session-1, item=Shields, price=75}", serverPrinted("buyItem"));
        assertEquals(AssetManager.getInstance().getTemplateText("shop_unpaid"), shop.status);
        assertEquals(ammo, String.join(",", Record.getInstance().getSavedAmmo()));
        press(SOFT_LEFT);
        waitState("MainMenu");
    }

    @Test
    public void shopInAGameCreditsAPaidPurchaseAndReturnsToTheSameGame() throws Exception {
        serve(true);
        // Saved ammo for weapon 2 is 5, and a paid purchase raises it to 9, so one purchase adds
        // 4.
        Record.getInstance().setSavedAmmo(new String[] {"99", "5", "5", "5"});
        Game game = PlayTest.newGame(3, 0);
        synchronized (ext) {
            game.score = 25;
            game.weaponAmmo = new int[] {99, 1, 2, 3};
        }
        int planeX = game.planeX;
        // KEY_NUM7 opens the shop over the running game, and amm1 in the session matches the
        // game's weapon 1 ammo, 1.
        press(Canvas.KEY_NUM7);
        Shop shop = waitState("Shop");
        int timer = game.levelTimer;
        assertEquals(1, session.getIntSession("amm1"));
        // Two DOWNs select item 2, whose purchase is credited to weapon 2.
        press(DOWN, DOWN, FIRE);
        assertEquals(AssetManager.getInstance().getTemplateText("shop_paid"), shop.status);
        assertEquals("9", Record.getInstance().getSavedAmmo()[2]);
        Thread.sleep(200);
        assertEquals(timer, game.levelTimer); // the covered game is not updated
        press(SOFT_LEFT);
        assertSame(game, ext.gs);
        // Once loadGameVariables clears, the same Game has weapon 2 at 2 + 4 = 6, while score and
        // plane position are unchanged and the level timer runs again.
        waitFor(() -> !ext.loadGameVariables);
        assertArrayEquals(new int[] {99, 1, 6, 3}, game.weaponAmmo);
        assertEquals(25, game.score);
        assertEquals(planeX, game.planeX);
        waitFor(() -> game.levelTimer > timer);
    }
}
