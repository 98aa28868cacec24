/*
 * Bounds a ring time in seconds; e.g. 5 becomes 15, 300 becomes 120 and 45 stays 45.
 */
package unnamed;

public final class RingLimits {
    /**
     * Clamps the ring time to 15..120 s. The default of 45 stays as it is, and the upper bound
     * keeps the ring within the short foreground service's time limit of about 3 minutes.
     */
    public static long coerce(long seconds) {
        return Math.max(15L, Math.min(120L, seconds));
    }
}
