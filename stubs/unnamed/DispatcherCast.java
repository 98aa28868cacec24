// Stand-in for the safe-cast functions of polymorphic context keys.
package unnamed;

/**
 * kind 1 casts to AbstractDispatcher.
 */
public final class DispatcherCast {
    public final int kind;

    public DispatcherCast(int kind) {
        this.kind = kind;
    }

    public DispatchInterceptor apply(ContextElement element) {
        switch (this.kind) {
            case 1:
                return element instanceof AbstractDispatcher ? (AbstractDispatcher) element : null;
            default:
                throw new UnsupportedOperationException("cast kind " + this.kind);
        }
    }
}
