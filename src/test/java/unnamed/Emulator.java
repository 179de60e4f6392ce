package unnamed;

import com.priberex.Engine;
import com.priberex.Midlet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in the headless emulator, in this test's JVM, and the game-server stand-in.
 */
public class Emulator {
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static Engine ext;
    public static final List<String> serverLines = new ArrayList<>();

    /** Starts the MIDlet with the JAD's settings, its server at serverUrl, and more arguments. */
    public static Engine start(String serverUrl, String... more) throws Exception {
        System.setProperty("microedition.profiles", "MIDP-2.0");
        String jad = new String(Files.readAllBytes(Paths.get("src/main/resources/game.jad")), "UTF-8")
                .replaceAll("Server-Url: .*", "Server-Url: " + serverUrl);
        File file = File.createTempFile("game", ".jad");
        try (FileWriter out = new FileWriter(file)) {
            out.write(jad);
        }
        List<String> args = new ArrayList<>();
        for (String a : new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", file.getPath()}) args.add(a);
        for (String a : more) args.add(a);
        args.add("com.priberex.Midlet");
        Headless.main(args.toArray(new String[0]));
        ext = waitFor(() -> Midlet.getInstance() == null ? null : Midlet.getInstance().engine);
        waitState("Splash");
        return ext;
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts stubs/GameServer.java on the port, as the README does, and waits till it listens. */
    public static Process startServer(int port, String... challengesFile) throws Exception {
        synchronized (serverLines) {
            serverLines.clear();
        }
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("stubs/GameServer.java");
        command.add("" + port);
        for (String c : challengesFile) command.add(c);
        Process server = new ProcessBuilder(command).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    synchronized (serverLines) {
                        serverLines.add(line);
                    }
                }
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        serverPrinted("listening on 127.0.0.1:" + port);
        return server;
    }

    /** Waits for a line the server printed that holds text, and gives it. */
    public static String serverPrinted(String text) throws Exception {
        return waitFor(() -> {
            synchronized (serverLines) {
                for (String line : serverLines) if (line.contains(text)) return line;
            }
            return null;
        });
    }

    /** Presses and releases each key in turn, and waits till they are handled. */
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        }
        waitForKeys();
    }

    public static void hold(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        waitForKeys();
    }

    public static void release(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        waitForKeys();
    }

    private static void waitForKeys() throws Exception {
        // keys are queued: wait until the display has handled them
        CountDownLatch handled = new CountDownLatch(1);
        Display.getDisplay(Midlet.getInstance()).callSerially(handled::countDown);
        handled.await(10, TimeUnit.SECONDS);
    }

    /** Waits until the named state is on top and has run its init. */
    public static <T> T waitState(String name) throws Exception {
        return waitFor(() -> {
            synchronized (ext) {
                return name.equals(ext.gameState) && ext.gs.bg != null ? (T) ext.gs : null;
            }
        });
    }

    /** Shows the named state as the game would, and waits for it. */
    public static <T> T enter(String name) throws Exception {
        Object old = ext.gs;
        ext.changeState(name);
        return next(name, old);
    }

    /** Waits for a new instance of the named state, in place of old. */
    public static <T> T next(String name, Object old) throws Exception {
        waitFor(() -> ext.gs != old);
        return waitState(name);
    }

    public interface Check<T> {
        T get() throws Exception;
    }

    public static <T> T waitFor(Check<T> check) throws Exception {
        for (int i = 0; i < 200; i++) {
            T value = check.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
