/*
 * Plays the game itself in one emulated MIDlet backed by a local server process. It covers plane
 * selection and the mission text, then the running Game state: movement, lanes, shots, collisions,
 * pickups, weapons and shield, lives, high score, level and world end, the SendScore upload, and
 * the award for the hundredth bomb shot. Most tests build a fresh level through `newGame`, change
 * fields of the live Game under the lock on ext, and then wait for the following frames to act on
 * them. Many then call `next`, which waits until a new Game or another state has replaced the old
 * instance.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import com.priberex.AssetManager;
import com.priberex.Record;
import com.priberex.SessionManager;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    static int port;
    static Process server;
    static SessionManager session = SessionManager.getInstance();

    @BeforeClass
    public static void startGame() throws Exception {
        port = freePort();
        server = startServer(port);
        start("http://127.0.0.1:" + port + "/");
    }

    /** A fresh run of plane 0 in world 1, level 1, past the level text. */
    static Game newGame(int lives, int highScore) throws Exception {
        enter("Tutorial"); // a running game writes its own values to the session as it ends
        session.setIntSession("lifes", lives);
        session.setIntSession("score", 0);
        session.setIntSession("level", 1);
        session.setIntSession("world", 1);
        session.setIntSession("sel", 0);
        session.setSession("ghostView", "false");
        // The stored high score decides where a game over leads: a score above it goes to
        // SendScore, a score below it to a fail text.
        Record.getInstance().saveScore("" + highScore);
        Game game = enter("Game");
        synchronized (ext) {
            // 175 puts play past the level text at once, a cooldown of 10 lets the next FIRE
            // shoot, and every one of the four weapons gets ammo.
            game.introTimer = 175;
            game.fireCooldown = 10;
            game.weaponAmmo = new int[] {99, 3, 3, 3};
        }
        return game;
    }

    @Test
    public void selectCyclesPlanesAndStartsTheMission() throws Exception {
        Select select = enter("Select");
        // Three RIGHTs from plane 0 come back to 0 and one LEFT from 0 gives 2, so there are three
        // planes that wrap both ways.
        press(RIGHT, RIGHT, RIGHT);
        assertEquals(0, select.selected);
        press(LEFT);
        assertEquals(2, select.selected);
        press(UP, DOWN, DOWN);
        assertEquals(1, select.selected);
        // The plane ends on 1, which FIRE stores as sel 1, and the mission text becomes mission2.
        press(FIRE);
        waitState("Mission");
        assertEquals(1, session.getIntSession("sel"));
        assertEquals(AssetManager.getInstance().getText("mission2"), session.getSession("missionText"));
    }

    @Test
    public void missionShowsTextAndPilotThenTutorialOrMenu() throws Exception {
        // Long enough to wrap to more than one line.
        session.setSession("missionText", "Fly far and shoot straight, the whole way through.");
        session.setIntSession("lifes", 3);
        Mission mission = enter("Mission");
        assertTrue(mission.wrappedLines.length > 1);
        // For about 0.8 s, each offset must sit at one of its two positions only, never in
        // between.
        for (int i = 0; i < 20; i++) {
            synchronized (ext) {
                assertTrue(mission.offsetX == 0 || mission.offsetX == mission.halfWidth);
                assertTrue(mission.offsetY == 0 || mission.offsetY == mission.halfHeight);
            }
            Thread.sleep(40);
        }
        press(DOWN);
        assertEquals(-10, mission.txt_y);
        press(FIRE);
        Tutorial tutorial = waitState("Tutorial");
        assertTrue(tutorial.lines.length > 1);
        press(FIRE);
        waitState("Game");

        enter("Mission");
        // With no lives left, FIRE on Mission leads to the menu instead of the tutorial.
        session.setIntSession("lifes", 0);
        press(FIRE);
        waitState("MainMenu");
    }

    @Test
    public void levelScrollsAndThePlaneMovesClimbsAndShoots() throws Exception {
        Game game = newGame(3, 0);
        int bgY = game.bg_y, x = game.planeX;
        hold(RIGHT);
        // Holding RIGHT lets several frames run, so the plane moves more than 10 pixels and bg_y
        // scrolls meanwhile.
        waitFor(() -> game.planeX > x + 10);
        release(RIGHT);
        assertTrue(game.bg_y != bgY);
        press(UP);
        // UP climbs from lane 0 to lane 1, where planeWidth becomes 36, and the next shot goes
        // into lane 1's list.
        assertEquals(1, game.lane);
        assertEquals(36, game.planeWidth);
        press(FIRE);
        synchronized (ext) {
            assertEquals(0, ((int[]) game.shots[1].elementAt(0))[1]);
        }
        waitFor(() -> game.showLevelText);
    }

    @Test
    public void aCollisionCostsALifeAndRestartsTheLevel() throws Exception {
        Game game = newGame(3, 0);
        synchronized (ext) {
            // Putting the enemy 5 pixels inside the plane's corner makes the next frame register a
            // crash in the shared lane 0.
            game.enemyPlaneX = game.planeX + 5;
            game.enemyPlaneY = game.planeY + 5;
        }
        // The crash replaces the Game with a fresh one for the same level and one life fewer: 3
        // becomes 2.
        Game again = next("Game", game);
        assertEquals(2, again.lives);
        assertEquals(1, again.level);
    }

    @Test
    public void twoDeathsInOneFrameCostOneLifeAndTheFirstChangeStands() throws Exception {
        Game game = newGame(3, 0);
        synchronized (ext) {
            game.itemsShot = 7;
            game.weaponAmmo = new int[] {99, 0, 2, 0};
            // Two unopened pickups (fourth value 0) touching the plane kill it twice in the same
            // frame.
            for (int i = 0; i < 2; i++) game.pickups[0].addElement(new int[] {game.planeX + 2, game.planeY + 2, 0, 0, 0});
        }
        // Only one life goes, 3 to 2, and the ammo and itemsShot set before the deaths carry into
        // the new Game, so the second death does not overwrite what the first saved.
        Game again = next("Game", game);
        assertEquals(2, again.lives);
        assertEquals(1, again.level);
        assertEquals(2, again.weaponAmmo[2]);
        assertEquals(7, again.itemsShot);
        again.introTimer = 175;
        // KEY_NUM9 skips empty weapon 1 and selects weapon 2, whose ammo drops 2 to 1 on FIRE.
        press(Canvas.KEY_NUM9);
        assertEquals(2, again.weaponIndex);
        again.fireCooldown = 10;
        press(FIRE);
        assertEquals(1, again.weaponAmmo[2]);

        // The same double death with one life left and score 50 over the high score 40.
        game = newGame(1, 40);
        synchronized (ext) {
            game.score = 50;
            for (int i = 0; i < 2; i++) game.pickups[0].addElement(new int[] {game.planeX + 2, game.planeY + 2, 0, 0, 0});
        }
        SendScore send = next("SendScore", game);
        // After 200 ms the same SendScore is still on top, so the second death did not open
        // another, and 50 is saved once.
        Thread.sleep(200);
        assertSame(send, ext.gs);
        assertEquals("50", Record.getInstance().loadScore());
    }

    @Test
    public void gameOverWithANewHighScoreSavesItAndOpensSendScore() throws Exception {
        Game game = newGame(1, 40);
        synchronized (ext) {
            game.score = 50;
            game.die();
        }
        waitState("SendScore");
        assertEquals("50", Record.getInstance().loadScore());
        // The recorded ghost data is a run of entries made of two numbers and one digit, each
        // ending in a semicolon.
        assertTrue(((String) session.getSession("ghostData")).matches("(\\d+,\\d+,\\d;)+"));
    }

    @Test
    public void gameOverBelowTheHighScoreShowsTheFailText() throws Exception {
        // Score 30 stays under the saved 40, so the record is kept and Mission shows a fail text;
        // the test accepts either fail1 or fail4.
        Game game = newGame(1, 40);
        synchronized (ext) {
            game.score = 30;
            game.die();
        }
        waitState("Mission");
        assertEquals("40", Record.getInstance().loadScore());
        String text = (String) session.getSession("missionText");
        AssetManager texts = AssetManager.getInstance();
        assertTrue(text.equals(texts.getText("fail1")) || text.equals(texts.getText("fail4")));
        press(FIRE);
        waitState("MainMenu");
    }

    @Test
    public void aLevelCompleteStartsTheNextAndTheThirdEndsTheWorld() throws Exception {
        Game game = newGame(3, 40);
        synchronized (ext) {
            game.score = 45;
            // Pushing the timer past the level length completes the level on the next frame.
            game.levelTimer = game.levelLength + 1;
        }
        Game second = next("Game", game);
        assertEquals(2, second.level);
        // The score carries into level 2, and being above 40 it is saved at once as the new high
        // score.
        assertEquals(45, second.score);
        assertEquals("45", Record.getInstance().loadScore());
        synchronized (ext) {
            // Completing level 3 ends the world: Mission shows completed1 and lifes is written as
            // 0, the case that sends FIRE to the menu.
            second.level = 3;
            second.levelTimer = second.levelLength + 1;
        }
        waitState("Mission");
        assertEquals(AssetManager.getInstance().getText("completed1"), session.getSession("missionText"));
        assertEquals(0, session.getIntSession("lifes"));
    }

    @Test
    public void sendScoreSendsToTheServerAndAFailedSendStays() throws Exception {
        SendScore send = enter("SendScore");
        session.setSession("ghostData", "80,180,0;85,180,1;");
        session.setIntSession("level", 3);
        Record.getInstance().saveScore("70");
        // With the server down, SOFT_RIGHT's send fails and the same SendScore stays on top.
        server.destroy();
        server.waitFor();
        press(SOFT_RIGHT);
        assertSame(send, ext.gs);
        // A new server on the same port, so the retry below reaches it.
        server = startServer(port);
        press(DOWN, Canvas.KEY_NUM8);
        assertEquals(-15, send.txt_y);
        press(SOFT_RIGHT);
        waitState("MainMenu");
        // The upload carries the session's level and ghost data and the stored high score 70.
        assertEquals("sendScore {sessionId=player-session-1, levelId=3, secret=planes-1, score=70, ghostData=80,180,0;85,180,1;}",
                serverPrinted("sendScore"));

        enter("SendScore");
        // SOFT_LEFT leaves for the menu without sending.
        press(SOFT_LEFT);
        waitState("MainMenu");
    }

    @Test
    public void theHundredthBombShotGivesTheAward() throws Exception {
        Game game = newGame(3, 0);
        synchronized (ext) {
            // At 99, a single bomb hit makes the hundredth.
            game.itemsShot = 99;
            // Aims a 4 by 8 box 2 pixels inside the bomb's current point on its arc.
            assertTrue(game.hitBomb(game.arcX(game.bombPhase) + 2, game.bombY + 2, 4, 8));
            assertTrue(game.messageShown);
        }
        assertEquals("setAward {sessionId=player-session-1, awardId=100, awardType=8}", serverPrinted("setAward"));
        // FIRE is pressed only once the message has fully grown. After it closes, the level timer
        // must move again before leaving.
        waitFor(() -> game.messageSize == game.messageMaxSize);
        press(FIRE);
        waitFor(() -> !game.messageShown);
        int timer = game.levelTimer;
        waitFor(() -> game.levelTimer > timer);
        // Leaving the game writes itemsShot, now 100, to the record store.
        enter("Tutorial");
        assertEquals("100", Record.getInstance().getDataFromRS("itemsShot"));
    }

    @Test
    public void collisionsNeedAnEdgeInsideAndCountOnlyInTheirLane() throws Exception {
        // Overlapping boxes intersect, but boxes that only meet at x = 10 do not, since an edge
        // must lie strictly inside.
        assertTrue(Game.intersects(0, 0, 10, 10, 5, 5, 10, 10));
        assertFalse(Game.intersects(0, 0, 10, 10, 10, 0, 10, 10));
        Game game = newGame(3, 0);
        // After UP the plane is in lane 1 and the enemy stays in lane 0, so the overlap set below
        // causes no crash and the same Game runs on for more than three frames.
        press(UP);
        synchronized (ext) {
            game.enemyPlaneX = game.planeX + 5;
            game.enemyPlaneY = game.planeY + 5;
        }
        int timer = game.levelTimer;
        waitFor(() -> game.levelTimer > timer + 3);
        assertSame(game, ext.gs);
    }

    @Test
    public void weaponsSwitchPastEmptyOnesAndUseAmmo() throws Exception {
        Game game = newGame(3, 0);
        // Weapons 1 and 3 are empty and weapon 2 has 2 rounds.
        game.weaponAmmo = new int[] {99, 0, 2, 0};
        press(Canvas.KEY_NUM9);
        assertEquals(2, game.weaponIndex);
        press(FIRE);
        assertEquals(1, game.weaponAmmo[2]);
        // Reset before each further FIRE, as `newGame` does, so the shot is not held back.
        game.fireCooldown = 10;
        press(FIRE);
        assertEquals(0, game.weaponAmmo[2]);
        // Spending the last round drops the choice back to weapon 0, and both shots of weapon 2 go
        // into lane 0's list.
        assertEquals(0, game.weaponIndex);
        assertEquals(2, game.shots[0].size());

        game.weaponAmmo = new int[] {99, 2, 0, 0};
        press(Canvas.KEY_NUM9);
        game.fireCooldown = 10;
        press(FIRE);
        assertEquals(1, game.weaponAmmo[1]);
        // Weapon 1 raises a shield instead of shooting and then falls back to weapon 0.
        assertTrue(game.shieldTimer > 0);
        assertEquals(0, game.weaponIndex);
        press(Canvas.KEY_NUM9);
        assertEquals(0, game.weaponIndex); // no second shield while one is up
    }

    @Test
    public void shotsHitTargetsInTheirLaneAndScore() throws Exception {
        Game game = newGame(3, 0);
        synchronized (ext) {
            game.enemyPlaneY = 40;
            // One lane-0 shot at the enemy plane at y 40, and three lane-1 shots spread across the
            // bridge at y 40.
            game.shots[0].addElement(new int[] {0, 0, game.enemyPlaneX + 13, 51, 0, 0, 0});
            game.bridgeY = 40;
            for (int i = 0; i < 3; i++) game.shots[1].addElement(new int[] {0, 0, 20 + 10 * i, 50, 0, 0, 1});
        }
        // The test waits for 10 points. By then the enemy has moved above 0, the bridge has moved
        // above 0 or to 1000, and bridgeHits is back at 0.
        waitFor(() -> game.score == 10);
        assertTrue(game.enemyPlaneY < 0);
        assertTrue(game.bridgeY < 0 || game.bridgeY == 1000);
        assertEquals(0, game.bridgeHits);
    }

    @Test
    public void pickupsOpenWhenShotAndGiveFuelAmmoOrDeath() throws Exception {
        Game game = newGame(3, 0);
        synchronized (ext) {
            int[] pickup = {20, 20, 0, 0, 0};
            game.pickups[0].addElement(pickup);
            // The first hit opens the closed pickup (fourth value 0 to 1) for 5 points; a second
            // hit on the open one removes it.
            assertTrue(game.hitPickup(22, 22, 4, 8, 0));
            assertEquals(1, pickup[3]);
            assertEquals(5, game.score);
            assertTrue(game.hitPickup(22, 22, 4, 8, 0));
            assertEquals(0, game.pickups[0].size());

            // Fuel 90 and weapon 1 ammo of 3 show what the two open pickups touching the plane
            // add: fuel to 99 and ammo to 4.
            game.fuel = 90;
            game.pickups[0].addElement(new int[] {game.planeX + 2, game.planeY + 2, 0, 1, 0});
            game.weaponAmmo[1] = 3;
            game.pickups[0].addElement(new int[] {game.planeX + 2, game.planeY + 2, 0, 1, 1});
        }
        waitFor(() -> game.pickups[0].isEmpty());
        assertEquals(99, game.fuel);
        assertEquals(4, game.weaponAmmo[1]);
        synchronized (ext) {
            // A closed pickup touching the plane kills it, so the next Game has 2 lives.
            game.pickups[0].addElement(new int[] {game.planeX + 2, game.planeY + 2, 0, 0, 0});
        }
        assertEquals(2, ((Game) next("Game", game)).lives);
    }
}
