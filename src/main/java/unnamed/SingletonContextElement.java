/*
 * Single shared context element that serves as its own key, so get and minusKey match only when
 * given INSTANCE itself, and fold applies the operation once to it.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
public final class SingletonContextElement implements ContextElement, ContextKey {
    public static final SingletonContextElement INSTANCE = new SingletonContextElement();

    @Override
    public final ContextElement get(ContextKey key) {
        if (Intrinsics.areEqual(this, key)) {
            return this;
        }
        return null;
    }

    @Override
    public final ExecContext minusKey(ContextKey key) {
        // Removing this key leaves the empty context; any other key returns the element unchanged.
        return Intrinsics.areEqual(this, key) ? EmptyExecContext.INSTANCE : this;
    }

    @Override
    public final ExecContext plus(ExecContext context) {
        return ContextOps.plus(this, context);
    }

    @Override
    public final ContextKey getKey() {
        return this;
    }

    @Override
    public final Object fold(Object initial, FoldOperation operation) {
        return operation.apply(initial, this);
    }
}
