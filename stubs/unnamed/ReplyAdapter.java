// Stand-in for the Flutter message channel's reply wrapper: decodes the reply with the channel's encoder and passes it on.
package unnamed;

public final class ReplyAdapter implements ReplyCallback {
    public final int kind;
    private final SecureStorageHandler channel;
    private final ReplyCallback callback;

    public ReplyAdapter(int kind, SecureStorageHandler channel, ReplyCallback callback) {
        this.kind = kind;
        this.channel = channel;
        this.callback = callback;
    }

    @Override
    public void reply(Object reply) {
        callback.reply(((MessageEncoder) channel.sourceOrStorage).decode(reply));
    }
}
