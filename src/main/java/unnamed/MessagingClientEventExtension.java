/*
 * Shared singleton value encoder; its static block builds a field specification named
 * messagingClientEventExtension once, when the class is loaded.
 */
package unnamed;

public final class MessagingClientEventExtension implements ValueEncoder {
    public static final MessagingClientEventExtension INSTANCE = new MessagingClientEventExtension();

    static {
        FieldSpec.of("messagingClientEventExtension");
    }

    @Override
    public final void encode(Object o, Object context) {
        o.getClass();
        throw new ClassCastException();
    }
}
