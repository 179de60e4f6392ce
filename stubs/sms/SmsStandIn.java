/*
 * Stand-in for the phone's SMS service, which is not rebuilt here: plugged into MicroEmulator with
 * "--impl SmsStandIn", it takes Connector.open("sms://...") and prints each text message sent,
 * with its address and text.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorDelegate;

public class SmsStandIn implements ImplementationInitialization, ConnectorDelegate {

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name) {
        return new SmsConnection(name);
    }

    public Connection open(String name, int mode) {
        return open(name);
    }

    public Connection open(String name, int mode, boolean timeouts) {
        return open(name);
    }

    public DataInputStream openDataInputStream(String name) throws IOException {
        throw new IOException("sms has no streams");
    }

    public DataOutputStream openDataOutputStream(String name) throws IOException {
        throw new IOException("sms has no streams");
    }

    public InputStream openInputStream(String name) throws IOException {
        throw new IOException("sms has no streams");
    }

    public OutputStream openOutputStream(String name) throws IOException {
        throw new IOException("sms has no streams");
    }

    static class SmsConnection implements MessageConnection {
        private final String address;

        SmsConnection(String address) {
            this.address = address;
        }

        public Message newMessage(String type) {
            return newMessage(type, address);
        }

        public Message newMessage(String type, String messageAddress) {
            // Binary messages are refused here too, though the wireless messaging API accepts them
            // as well as text.
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException("only text messages: " + type);
            }
            SmsText message = new SmsText();
            message.setAddress(messageAddress);
            return message;
        }

        public void send(Message message) throws IOException {
            if (message.getAddress() == null || message.getAddress().length() <= "sms://".length()) {
                throw new IOException("no number to send to");
            }
            System.out.println("SMS sent to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
        }

        /**
         * Always 1 here, whatever the text's length, while the messaging API counts the segments
         * the payload needs.
         */
        public int numberOfSegments(Message message) {
            return 1;
        }

        public Message receive() throws IOException {
            throw new IOException("this stand-in receives nothing");
        }

        /**
         * The listener is dropped, so it is never notified.
         */
        public void setMessageListener(MessageListener listener) {
        }

        public void close() {
        }
    }

    static class SmsText implements TextMessage {
        private String address, text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String newAddress) {
            address = newAddress;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String newText) {
            text = newText;
        }
    }
}
