// Stand-in for the transport runtime's schedule callback: told the outcome of scheduling an event.
package unnamed;

public interface ScheduleCallback {
    /** error is null when the event was handed to its backend. */
    void onSchedule(Exception error);
}
