/*
 * Accepts a DelayedTask and returns a ScheduledFuture for its run.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public interface Scheduler {
    ScheduledFuture schedule(DelayedTask task);
}
