// Stand-in for the transport runtime's schedule callback, only passed as a type here.
package unnamed;

public interface ScheduleCallback {
}
