// Stand-in for the unconfined dispatcher: runs each task at once in the calling thread.
package unnamed;

public final class InlineDispatcher extends AbstractDispatcher {
    public static final InlineDispatcher INSTANCE = new InlineDispatcher();

    private InlineDispatcher() {
    }

    @Override
    public void dispatch(ExecContext context, Runnable runnable) {
        // This stub runs the task at once, while kotlinx.coroutines' Unconfined.dispatch throws
        // unless yield calls it.
        runnable.run();
    }
}
