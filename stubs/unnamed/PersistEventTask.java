// Stand-in for the transport scheduler's critical section that stores an event for its routing.
package unnamed;

public final class PersistEventTask implements Runnable {
    public final int kind;
    private final EventScheduler scheduler;
    private final RoutingInfo routing;
    private final OutgoingEvent event;

    public PersistEventTask(EventScheduler scheduler, RoutingInfo routing, OutgoingEvent event, int kind) {
        this.kind = kind;
        this.scheduler = scheduler;
        this.routing = routing;
        this.event = event;
    }

    @Override
    public void run() {
        scheduler.persist(routing, event);
    }
}
