/*
 * Base for a context element that acts as a one-entry context under the key given at construction;
 * get, minusKey and fold treat this element as the only entry.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
public abstract class AbstractContextElement implements ContextElement {
    public final ContextKey key;

    @Override
    public final Object fold(Object initial, FoldOperation operation) {
        return operation.apply(initial, this);
    }

    public AbstractContextElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public ContextElement get(ContextKey key) {
        if (Intrinsics.areEqual(getKey(), key)) {
            return this;
        }
        return null;
    }

    @Override
    public ExecContext minusKey(ContextKey key) {
        // Removing its own key yields the empty context; any other key returns this element
        // unchanged.
        return Intrinsics.areEqual(getKey(), key) ? EmptyExecContext.INSTANCE : this;
    }

    @Override
    public final ContextKey getKey() {
        return this.key;
    }

    @Override
    public final ExecContext plus(ExecContext context) {
        return ContextOps.plus(this, context);
    }
}
