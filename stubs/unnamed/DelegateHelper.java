// Stand-in for three small library helpers merged into one class: a toString builder, a message channel's incoming handler, and the key delete helper of the secure storage.
package unnamed;

import android.content.Context;

/**
 * Kind 0 builds "Name{field=value, ...}" for `owner`; kind 4 is the incoming-message handler of the
 * channel `owner` (a SecureStorageHandler) and hands decoded messages to `target`; the delete helper
 * (built with a KeyStoreConfig) drops that config's key from the key store.
 */
public final class DelegateHelper implements IncomingHandler {
    public final int kind;
    private final Object owner;
    private final Object target;
    private final StringBuilder fields = new StringBuilder();

    public DelegateHelper(Object owner) {
        this.kind = 0;
        this.owner = owner;
        this.target = null;
    }

    public DelegateHelper(int kind, SecureStorageHandler channel, IncomingHandler callback) {
        this.kind = kind;
        this.owner = channel;
        this.target = callback;
    }

    public DelegateHelper(int kind, KeyStoreConfig keyConfig) {
        this.kind = kind;
        this.owner = keyConfig;
        this.target = null;
    }

    public DelegateHelper add(Object value, String name) {
        if (fields.length() > 0) {
            fields.append(", ");
        }
        fields.append(name).append('=').append(value);
        return this;
    }

    @Override
    public String toString() {
        return owner.getClass().getSimpleName() + "{" + fields + "}";
    }

    /** The message and the reply pass through the channel's encoder. */
    @Override
    public void onMessage(Object message, ReplyCallback reply) {
        MessageEncoder encoder = (MessageEncoder) ((SecureStorageHandler) owner).sourceOrStorage;
        ((IncomingHandler) target).onMessage(encoder.decode(message), answer -> reply.reply(encoder.encode(answer)));
    }

    public void deleteKey(Context context) {
        String keyName = ((KeyStoreConfig) owner).getKeyName();
        context.getSharedPreferences(KeyCipherAlgorithm.KEY_STORE_PREFERENCES, Context.MODE_PRIVATE).edit().remove(keyName).commit();
    }
}
