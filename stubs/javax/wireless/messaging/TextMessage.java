// Stand-in for the Wireless Messaging API's javax.wireless.messaging.TextMessage (JSR 120, not on
// Maven Central): only the member SmsSender calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
