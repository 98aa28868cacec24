// Stand-in for the audio-switch library's listener: told when the switcher selects another device (null for none).
package unnamed;

public interface DeviceChangeListener {
    void onDeviceChanged(AudioDevice selected);
}
