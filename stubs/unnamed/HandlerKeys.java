// Stand-in for the exception handler key: the key of a context's uncaught exception handler.
package unnamed;

public final class HandlerKeys implements ContextKey {
    public static final HandlerKeys EXCEPTION_HANDLER = new HandlerKeys();

    private HandlerKeys() {
    }
}
