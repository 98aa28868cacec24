// Stand-in for the Flutter engine's message codec: messages stay Java values in this host, so encoding leaves them as they are.
package unnamed;

public final class MessageEncoder {
    public Object encode(Object value) {
        return value;
    }

    public Object decode(Object message) {
        return message;
    }
}
