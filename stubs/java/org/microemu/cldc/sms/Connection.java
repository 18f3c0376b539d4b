/*
 * Stand-in for the phone's SMS under MicroEmulator: microemu-jsr-120's own sms Connection is a
 * no-op whose open gives null. This class comes first on the classpath and replaces it; send writes
 * the address and the text to standard output instead of a network.
 */
package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    /** Characters in one text message segment. */
    private static final int SEGMENT = 70;

    private String address;

    public javax.microedition.io.Connection open(String name) {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        Text message = new Text();
        message.setAddress(to);
        return message;
    }

    public int numberOfSegments(Message message) {
        String text = ((TextMessage) message).getPayloadText();
        // Always 70 characters a segment here; a real connection also sizes segments by encoding
        // and multi-part headers.
        return text == null ? 0 : (text.length() + SEGMENT - 1) / SEGMENT;
    }

    public void send(Message message) {
        System.out.println("SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
    }

    public Message receive() {
        throw new UnsupportedOperationException("the stand-in only sends");
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
