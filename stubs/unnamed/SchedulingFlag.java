// Stand-in for the transport scheduler's run conditions (only the one the app names).
package unnamed;

public enum SchedulingFlag {
    DEVICE_IDLE
}
