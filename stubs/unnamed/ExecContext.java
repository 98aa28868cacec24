// Stand-in for the coroutine context: an immutable set of elements, at most one per key.
package unnamed;

public interface ExecContext {
    ContextElement get(ContextKey key);

    Object fold(Object initial, FoldOperation operation);

    /**
     * Elements of the given context replace those of this one that have the same key.
     */
    ExecContext plus(ExecContext context);

    ExecContext minusKey(ContextKey key);
}
