/*
 * Mutable holder for one enabled flag, false until set.
 */
package unnamed;

public final class StateHolder {
    public boolean enabled;
}
