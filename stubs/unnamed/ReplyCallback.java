// Stand-in for the Flutter engine's BinaryReply: receives the answer to one message.
package unnamed;

public interface ReplyCallback {
    void reply(Object reply);
}
