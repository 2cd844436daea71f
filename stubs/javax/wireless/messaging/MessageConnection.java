// Stand-in for the Wireless Messaging API's javax.wireless.messaging.MessageConnection (JSR 120, not
// on Maven Central): only the members SmsSender calls.
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
