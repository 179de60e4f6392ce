/*
 * Lets the player type a phone number on the keypad and texts the game's invite message to it
 * through the wireless messaging API. The number is kept in the inherited phoneNumber field, which
 * is cleared each time the state starts. A sent message or the left soft key returns to the main
 * menu. After a failure, status explains it and the player stays to try again.
 */
package unnamed;

import com.priberex.states.GenericState;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Invite a friend: the player types a phone number, and Send texts the invitation to it.
 */
public class SendSMS extends GenericState {

    public String status = "";

    public void init(Graphics g) {
        bg = initImage("/resources/bg.png");
        phoneNumber = "";
    }

    public void render(Graphics g) {
        drawBGTile(g);
        drawString(g, "Type your friend's phone number:", 0xffffff, 5, 5, ext.wrapWidth - 10);
        drawMenuItem(g, phoneNumber, 0xffffff, 0xf2ac47, 5, 45, ext.getWidth() - 10, 17, 0x000000);
        drawString(g, status, 0xffff00, 5, 70, ext.wrapWidth - 10);
        drawString(g, "Send", 0xffffff, ext.getWidth() - 50, ext.getHeight() - 20, ext.wrapWidth);
        drawString(g, "Quit", 0xffffff, 25, ext.getHeight() - 20, ext.wrapWidth);
    }

    public void handleKeys(int keyCode) {
        // A digit key appends its digit; '*' deletes the last digit.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // KEY_NUM0 to KEY_NUM9 equal the character codes of '0' to '9', so the cast appends
            // the digit itself. For example, KEY_NUM7 adds '7'.
            phoneNumber += (char) keyCode;
        }
        if (keyCode == Canvas.KEY_STAR && phoneNumber.length() > 0) {
            phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);
        }
        // The right soft key is drawn as Send.
        if (ext.isOK(keyCode)) {
            try {
                MessageConnection connection = (MessageConnection) Connector.open("sms://" + phoneNumber);
                TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(getText("invite"));
                connection.send(message);
                connection.close();
                // The menu is reached only when send returns without an exception.
                ext.changeState(ext.MENU);
            } catch (Exception e) {
                e.printStackTrace();
                status = "The invitation could not be sent.";
            }
        }
        if (ext.isQuit(keyCode)) {
            ext.changeState(ext.MENU);
        }
    }

    public void reset() {
        resetBG();
    }
}
