// Stand-in for the Flutter engine's TaskQueue: messages for a handler set on it run in order on
// one background thread.
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HandlerQueue {
    public final int kind;
    private ExecutorService executor;

    public HandlerQueue(int kind) {
        this.kind = kind;
    }

    public synchronized void execute(Runnable task) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }
}
