/*
 * Audio device value for a wired headset whose name is fixed to "Wired Headset"; equality and hash
 * code depend only on that name, so all instances are equal.
 */
package unnamed;

public final class WiredHeadsetDevice extends AudioDevice {
    public final String name;

    public WiredHeadsetDevice() {
        this.name = "Wired Headset";
    }

    @Override
    public final String getName() {
        return this.name;
    }

    public final boolean equals(Object other) {
        return this == other || ((other instanceof WiredHeadsetDevice) && this.name.equals(((WiredHeadsetDevice) other).name));
    }

    public final int hashCode() {
        return this.name.hashCode();
    }

    public final String toString() {
        return "WiredHeadset(name=" + this.name + ")";
    }
}
