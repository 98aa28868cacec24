// Stand-in for the continuation interceptor key: the key dispatchers are stored under.
package unnamed;

public final class InterceptorKey implements ContextKey {
    public static final InterceptorKey INSTANCE = new InterceptorKey();

    private InterceptorKey() {
    }
}
