// Stand-in for the Wireless Messaging API (JSR 120) TextMessage, which the emulator lacks.
package javax.wireless.messaging;

public interface TextMessage extends Message {

    String getPayloadText();

    void setPayloadText(String text);
}
