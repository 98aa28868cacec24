// Stand-in for the transport scheduler's delayed task, handed to a Scheduler.
package unnamed;

public interface DelayedTask {
}
