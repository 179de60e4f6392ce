/*
 * Covers inviting friends by SMS in an emulator started with an SMSC number and the SmsStandIn
 * implementation; with an SMSC set, the menu's third item becomes INVITE FRIENDS. System.out is
 * teed into a buffer so a test can find the line printed for a sent message. Of the two tests, one
 * types and sends a number, and the other sends with none typed and stays with an error.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import com.priberex.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class SendSmsTest {
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void startGame() throws Exception {
        // Every byte still goes to the original output. The buffer is locked because the test
        // thread reads it while the game prints.
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
        System.setProperty("wireless.messaging.sms.smsc", "+15550000");
        start("http://127.0.0.1:9/", "--impl", "SmsStandIn");
    }

    static SendSMS openInvite() throws Exception {
        MainMenu menu = enter("MainMenu");
        assertEquals("INVITE FRIENDS", menu.menuItems.elementAt(2));
        press(DOWN, DOWN, FIRE);
        return waitState("SendSMS");
    }

    @Test
    public void typesANumberAndSendsTheInvitation() throws Exception {
        SendSMS sms = openInvite();
        // The star key deletes the last digit: star on an empty number does nothing, then 5551 and
        // 2 give 55512, star drops the 2, and 9 gives 55519.
        press('*', '5', '5', '5', '1', '2', '*', '9');
        assertEquals("55519", sms.phoneNumber);
        press(SOFT_RIGHT);
        waitState("MainMenu");
        waitFor(() -> {
            synchronized (printed) {
                return printed.toString().contains("SMS sent to sms://55519: " + AssetManager.getInstance().getText("invite"));
            }
        });
    }

    @Test
    public void aFailedSendStaysAndQuitLeaves() throws Exception {
        SendSMS sms = openInvite();
        // With no number typed the send fails, so the screen stays and shows its status text.
        press(SOFT_RIGHT);
        assertSame(sms, ext.gs);
        assertEquals("The invitation could not be sent.", sms.status);
        press(SOFT_LEFT);
        waitState("MainMenu");
    }
}
