// Stand-in for the transport runtime's default scheduler: registered backends, a guard and the event store.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public final class EventScheduler {
    public static final Logger LOGGER = Logger.getLogger(EventScheduler.class.getName());

    public final Map<String, TransportBackend> backendRegistry = new HashMap<>();

    public final Guard guard = new Guard();

    /**
     * Events stored for sending, per routing; written only inside the guard.
     */
    public final Map<RoutingInfo, List<OutgoingEvent>> store = new LinkedHashMap<>();

    /**
     * Runs store work one task at a time.
     */
    public static final class Guard {
        public synchronized void runGuarded(Runnable task) {
            task.run();
        }
    }

    void persist(RoutingInfo routing, OutgoingEvent event) {
        store.computeIfAbsent(routing, key -> new ArrayList<>()).add(event);
    }
}
