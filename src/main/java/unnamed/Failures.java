/*
 * Static helpers that throw an IllegalStateException or a NullPointerException with the given
 * message.
 */
package unnamed;

/**
 * Throws the failures the callers name; neither returns.
 */
public final class Failures {
    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void nullValue(String message) {
        throw new NullPointerException(message);
    }
}
