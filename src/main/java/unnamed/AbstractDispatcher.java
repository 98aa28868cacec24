/*
 * Base for dispatchers stored in an execution context under InterceptorKey.INSTANCE. Subclasses
 * supply dispatch, and the context lookups match either that key or a SubKey tied to it.
 * getElement and minusKey apply the same matching rule, so an element found by a key is also the
 * one removed by it.
 */
package unnamed;

/**
 * Context element stored under InterceptorKey. KEY lets a SubKey based on that key find this
 * dispatcher when its cast succeeds.
 */
public abstract class AbstractDispatcher extends AbstractContextElement implements DispatchInterceptor {
    public static final SubKey KEY = new SubKey(InterceptorKey.INSTANCE, new DispatcherCast(1));

    public AbstractDispatcher() {
        super(InterceptorKey.INSTANCE);
    }

    /**
     * True for every subclass except InlineDispatcher, which is always reported as not needing a
     * dispatch.
     */
    public boolean isDispatchNeeded(ExecContext context) {
        return !(this instanceof InlineDispatcher);
    }

    public abstract void dispatch(ExecContext context, Runnable runnable);

    /**
     * The parallelism is checked before the wrapper is built, and the returned LimitedDispatcher
     * wraps this dispatcher instead of replacing it.
     */
    public AbstractDispatcher limitedParallelism(int parallelism) {
        Internals.checkParallelism(parallelism);
        return new LimitedDispatcher(this, parallelism);
    }

    @Override
    public final DispatchInterceptor getElement(ContextKey key) {
        // Calling getClass on a null key throws NullPointerException before any matching.
        key.getClass();
        if (key instanceof SubKey) {
            SubKey subKey = (SubKey) key;
            // A SubKey matches when it is this element's key or has it as base, and even then only
            // if its cast accepts this dispatcher; otherwise the lookup yields null.
            if (this.key != subKey && subKey.baseKey != this.key) {
                return null;
            }
            DispatchInterceptor element = subKey.tryCast(this);
            if (element != null) {
                return element;
            }
        } else if (InterceptorKey.INSTANCE == key) {
            return this;
        }
        return null;
    }

    @Override
    public final ExecContext minusKey(ContextKey key) {
        key.getClass();
        if (key instanceof SubKey) {
            SubKey subKey = (SubKey) key;
            // Removing a matching key leaves the empty context; a key that does not match leaves
            // the context unchanged.
            return ((this.key == subKey || subKey.baseKey == this.key) && subKey.tryCast(this) != null) ? EmptyExecContext.INSTANCE : this;
        }
        return InterceptorKey.INSTANCE == key ? EmptyExecContext.INSTANCE : this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '@' + DebugStrings.hexAddress(this);
    }
}
