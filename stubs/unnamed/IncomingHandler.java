// Stand-in for the Flutter engine's BinaryMessageHandler: handles one message on a channel.
package unnamed;

public interface IncomingHandler {
    void onMessage(Object message, ReplyCallback reply);
}
