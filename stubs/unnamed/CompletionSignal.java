// Stand-in for the messaging library's task completion source: set once a delivered intent is handled, which runs what waits for it.
package unnamed;

public final class CompletionSignal {
    private final Runnable onResult;

    public CompletionSignal(Runnable onResult) {
        this.onResult = onResult;
    }

    public void setResult(Object result) {
        // Ignores the result and runs on every call, unlike TaskCompletionSource, which stores it
        // and throws when set a second time.
        onResult.run();
    }
}
