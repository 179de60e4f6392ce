/*
 * Drives the challenges menu end to end in one emulated game whose server URL stays fixed for the
 * class, while `serve` restarts a local HTTP server process on that port with a chosen challenges
 * file. Each test opens the menu from MainMenu and checks the items built from the server's reply.
 * It then follows the flow either into a ghost run and its result screen, or back to the menu when
 * the list is empty or the server is down.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import com.priberex.SessionManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChallengesTest {
    /**
     * Chosen once, so the game, started with this URL, reaches whichever server `serve` launches
     * later.
     */
    static int port;
    static Process server;

    @BeforeClass
    public static void startGame() throws Exception {
        port = freePort();
        start("http://127.0.0.1:" + port + "/");
    }

    static void serve(String... challengesFile) throws Exception {
        // The previous server must exit before the new one binds the same port, hence `destroy`
        // followed by `waitFor`.
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
        server = startServer(port, challengesFile);
    }

    static Challenges openChallenges() throws Exception {
        enter("MainMenu");
        // With the pointer on PLAY at index 0, three UPs wrap round through QUIT and SHOP to
        // CHALLENGES.
        press(UP, UP, UP, FIRE);
        return waitState("Challenges");
    }

    @Test
    public void aRunAgainstAGhostEndsInChallengeComplete() throws Exception {
        File file = File.createTempFile("challenges", ".txt");
        // Two lines: id 7, whose name holds an ampersand that must survive XML escaping, with
        // score 120 and a plane-1 ghost; and id 8, with an empty name, score 30 and no ghost
        // points.
        Files.write(file.toPath(), "7|Ann & Co|120|1;0,270,180;1,270,175;2,270,170;0,270,180;0,270,180;0,270,180;\n8||30|0;\n".getBytes());
        serve(file.getPath());
        Challenges challenges = openChallenges();
        assertEquals("getChallenges {sessionId=player-session-1}", serverPrinted("getChallenges"));
        // The empty name shows as a lone leading space before the score 30.
        assertEquals(Arrays.asList("Ann & Co 120", " 30", "BACK"), challenges.menuItems);
        press(FIRE);
        Game game = waitState("Game");
        assertEquals("true", game.ghostView);
        assertEquals(1, game.selection);
        assertEquals("Ann & Co", game.ghostUserName);
        // Traced with integer division: 176*1000 = 176000, /540 = 325, *270 = 87750, /1000 = 87,
        // so the test waits for ghostX to reach 87.
        waitFor(() -> game.ghostX == 176 * 1000 / 540 * 270 / 1000);
        // Taken under the lock on ext, the same lock `waitState` reads under, so the score and the
        // death land together.
        synchronized (ext) {
            game.score = 130;
            game.die();
        }
        // Score 130 beats the ghost's 120, which is why the result text below ends in a win.
        assertEquals("challengeFinished {sessionId=player-session-1, challengeId=7, text=Empty....., score=130}",
                serverPrinted("challengeFinished"));
        ChallengeComplete complete = waitState("ChallengeComplete");
        assertEquals(130, SessionManager.getInstance().getIntSession("challengeScore"));
        assertEquals("Your score: 130. Ann & Co's score: 120. You won!", complete.text);
        press(FIRE);
        waitState("MainMenu");
    }

    @Test
    public void noChallengesOrAFailedCallLeadBackToTheMenu() throws Exception {
        // No file is passed, so the server answers with an empty challenge list.
        serve();
        assertEquals(Arrays.asList("NO CHALLENGES", "BACK"), openChallenges().menuItems);
        // With the server process gone the getChallenges call fails, and the menu shows the same
        // single NO CHALLENGES entry as for an empty list.
        server.destroy();
        server.waitFor();
        assertEquals(Arrays.asList("NO CHALLENGES", "BACK"), openChallenges().menuItems);
        press(FIRE);
        waitState("MainMenu");
    }
}
