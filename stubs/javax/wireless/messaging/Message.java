// Stand-in for the Wireless Messaging API's javax.wireless.messaging.Message (JSR 120, not on
// Maven Central); SmsSender calls none of its members.
package javax.wireless.messaging;

public interface Message {
}
