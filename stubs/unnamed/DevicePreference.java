// Stand-in for the audio-switch library's device preference: the devices to use, most wanted first.
package unnamed;

import java.util.List;

public final class DevicePreference {
    public final List devices;

    public DevicePreference(List devices) {
        this.devices = devices;
    }
}
