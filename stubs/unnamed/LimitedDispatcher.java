// Stand-in for the limited-parallelism dispatcher: runs at most N tasks at once on another dispatcher.
package unnamed;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class LimitedDispatcher extends AbstractDispatcher {
    private final AbstractDispatcher dispatcher;
    private final int parallelism;
    private final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();
    private final AtomicInteger runningWorkers = new AtomicInteger();

    public LimitedDispatcher(AbstractDispatcher dispatcher, int parallelism) {
        this.dispatcher = dispatcher;
        this.parallelism = parallelism;
    }

    /**
     * Queues the task; a new worker is handed to the wrapped dispatcher only while fewer than
     * parallelism workers run. Each worker runs queued tasks one after another.
     */
    @Override
    public void dispatch(ExecContext context, Runnable runnable) {
        this.queue.add(runnable);
        if (reserveWorker()) {
            this.dispatcher.dispatch(this, this::runWorker);
        }
    }

    private boolean reserveWorker() {
        while (true) {
            int running = this.runningWorkers.get();
            if (running >= this.parallelism) {
                return false;
            }
            if (this.runningWorkers.compareAndSet(running, running + 1)) {
                return true;
            }
        }
    }

    private void runWorker() {
        try {
            Runnable task;
            while ((task = this.queue.poll()) != null) {
                task.run();
            }
        } finally {
            this.runningWorkers.decrementAndGet();
            // A task queued while this worker was still counted would otherwise wait forever.
            if (!this.queue.isEmpty() && reserveWorker()) {
                this.dispatcher.dispatch(this, this::runWorker);
            }
        }
    }
}
