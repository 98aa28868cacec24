// Stand-in for the audio-switch library's device callback: while the switcher runs, a device added or removed makes it select again.
package unnamed;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;

public final class DeviceCallbackHandler extends AudioDeviceCallback {
    public final AudioManager manager;
    public final Handler handler;
    public final SharedAudioState state;
    public AudioDeviceSwitcher switcher;

    public DeviceCallbackHandler(AudioManager manager, Handler handler, SharedAudioState state) {
        this.manager = manager;
        this.handler = handler;
        this.state = state;
    }

    public void register(AudioDeviceSwitcher switcher) {
        this.switcher = switcher;
        manager.registerAudioDeviceCallback(this, handler);
    }

    public void unregister() {
        manager.unregisterAudioDeviceCallback(this);
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] added) {
        if (state.running) {
            switcher.select();
        }
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removed) {
        if (state.running) {
            switcher.select();
        }
    }
}
