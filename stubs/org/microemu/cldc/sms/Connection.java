// Stand-in for the phone's SMS centre: MicroEmulator's Connector.open("sms://<address>") loads
// org.microemu.cldc.sms.Connection. Each text message is added as one line
// "<address>\t<text>\t<answer>" to the outbox file named by the system property sms.outbox
// (default: pet-game-sms-outbox.txt in java.io.tmpdir). A currency purchase (text starting with
// kind "2 ") is billing and is always answered unpaid: send then fails.
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection c = new Connection();
        c.address = name.substring("sms://".length());
        return c;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        String text = ((Text) msg).text;
        boolean purchase = text.startsWith("2 ");
        String outbox = System.getProperty("sms.outbox",
                new File(System.getProperty("java.io.tmpdir"), "pet-game-sms-outbox.txt").getPath());
        Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
        try {
            out.write(address + "\t" + text + "\t" + (purchase ? "unpaid" : "accepted") + "\n");
        } finally {
            out.close();
        }
        if (purchase) {
            throw new IOException("unpaid");
        }
    }

    public void close() {
    }

    static class Text implements TextMessage {
        String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
