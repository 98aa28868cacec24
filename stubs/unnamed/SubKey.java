// Stand-in for the polymorphic context key: a key based on another that finds elements by a cast.
package unnamed;

public final class SubKey implements ContextKey {
    public final ContextKey baseKey;
    private final DispatcherCast cast;

    public SubKey(ContextKey baseKey, DispatcherCast cast) {
        this.baseKey = baseKey;
        this.cast = cast;
    }

    /**
     * The element as this key's type, or null when it is not of that type.
     */
    public DispatchInterceptor tryCast(ContextElement element) {
        return this.cast.apply(element);
    }
}
