// Stand-in for the transport scheduler's per-priority config: base delay, maximum delay and conditions.
package unnamed;

import java.util.Set;

public final class PriorityConfig {
    public final long delta;
    public final long maxDelay;
    public final Set flags;

    public PriorityConfig(long delta, long maxDelay, Set flags) {
        this.delta = delta;
        this.maxDelay = maxDelay;
        this.flags = flags;
    }
}
