// Stand-in for the empty coroutine context: holds no element.
package unnamed;

public final class EmptyExecContext implements ExecContext {
    public static final EmptyExecContext INSTANCE = new EmptyExecContext();

    private EmptyExecContext() {
    }

    @Override
    public ContextElement get(ContextKey key) {
        return null;
    }

    @Override
    public Object fold(Object initial, FoldOperation operation) {
        return initial;
    }

    @Override
    public ExecContext plus(ExecContext context) {
        return context;
    }

    @Override
    public ExecContext minusKey(ContextKey key) {
        return this;
    }

    @Override
    public String toString() {
        return "EmptyExecContext";
    }
}
