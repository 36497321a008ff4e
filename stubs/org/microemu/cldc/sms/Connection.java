// Stand-in for a phone's SMS transport: the emulator's Connector hands "sms://" URLs to this class.
// Messages are files under the directory in system property "standin.dir" (default
// <java.io.tmpdir>/standin): a sent message is written to sms/out/, and a file dropped into sms/in/
// is received by a server connection ("sms://:port"). File format: the first line is the address
// ("sms://+15550001:6844"), the rest is the text (UTF-8).
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private static int sequence;

    private String url;
    private volatile boolean closed;

    /** The directory that holds the message files. */
    public static File baseDir() {
        String dir = System.getProperty("standin.dir",
                new File(System.getProperty("java.io.tmpdir"), "standin").getPath());
        return new File(dir, "sms");
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.url = name;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, isServer() ? null : url);
    }

    public Message newMessage(String type, String address) {
        Text m = new Text();
        m.setAddress(address);
        return m;
    }

    /** Writes the message to sms/out/ as the next numbered file. */
    public void send(Message msg) throws IOException {
        String address = msg.getAddress() != null ? msg.getAddress() : url;
        String text = ((TextMessage) msg).getPayloadText();
        File dir = new File(baseDir(), "out");
        dir.mkdirs();
        synchronized (Connection.class) {
            File f = new File(dir, System.currentTimeMillis() + "-" + (sequence++) + ".txt");
            try (OutputStream out = new FileOutputStream(f)) {
                out.write((address + "\n" + (text == null ? "" : text)).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Waits for the oldest file in sms/in/, deletes it and returns it as a text message. */
    public Message receive() throws IOException {
        File dir = new File(baseDir(), "in");
        dir.mkdirs();
        while (!closed) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                Arrays.sort(files);
                String s = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
                files[0].delete();
                int nl = s.indexOf('\n');
                Text m = new Text();
                m.setAddress(nl < 0 ? s : s.substring(0, nl).trim());
                m.setPayloadText(nl < 0 ? "" : s.substring(nl + 1));
                return m;
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        throw new IOException("connection closed");
    }

    public void close() {
        closed = true;
    }

    private boolean isServer() {
        return url.startsWith("sms://:");
    }

    static class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
