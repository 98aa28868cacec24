// Stand-in for the transport scheduler's config: its clock and one PriorityConfig per EventPriority.
package unnamed;

import java.util.Map;

public final class SchedulerSettings {
    public final TimeSource clock;
    public final Map configs;

    public SchedulerSettings(TimeSource clock, Map configs) {
        this.clock = clock;
        this.configs = configs;
    }
}
