// Stand-in for the audio-switch library's switcher: routes audio to the first preferred device that AudioManager reports available and tells its listener when that choice changes.
package unnamed;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.List;
import java.util.Objects;

public abstract class AudioDeviceSwitcher {
    public final AudioManager audioManager;
    public final AudioLogger logger;
    public List preferred;
    public DeviceChangeListener listener;
    public SwitchCallback callback;
    public AudioDevice selected;

    AudioDeviceSwitcher(Context context, AudioLogger logger, List preferred) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.logger = logger;
        this.preferred = preferred;
    }

    public void setCallback(SwitchCallback callback) {
        this.callback = callback;
    }

    public void start() {
    }

    public void stop() {
        selected = null;
        routeToNone();
    }

    public void selectDevices(List devices) {
        preferred = devices;
        select();
    }

    void select() {
        AudioDevice chosen = null;
        for (Object device : preferred) {
            if (routeTo((AudioDevice) device)) {
                chosen = (AudioDevice) device;
                break;
            }
        }
        if (chosen == null) {
            routeToNone();
        }
        if (Objects.equals(chosen, selected)) {
            return;
        }
        selected = chosen;
        logger.log("selected " + (chosen == null ? "none" : chosen.getName()));
        if (listener != null) {
            listener.onDeviceChanged(chosen);
        }
    }

    /** Routes to the device if AudioManager has it; false when it is not there. */
    abstract boolean routeTo(AudioDevice device);

    abstract void routeToNone();

    static boolean matches(AudioDevice device, AudioDeviceInfo info) {
        int type = info.getType();
        return device instanceof WiredHeadsetDevice && (type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || type == AudioDeviceInfo.TYPE_USB_HEADSET);
    }
}
