// Stand-in for the coroutine context Element: a context holding just itself under its key.
package unnamed;

public interface ContextElement extends ExecContext {
    ContextKey getKey();
}
