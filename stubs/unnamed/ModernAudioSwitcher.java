// Stand-in for the audio-switch library's API 31+ switcher: selects through the communication device and follows device changes.
package unnamed;

import android.content.Context;
import android.media.AudioDeviceInfo;

import java.util.List;

public final class ModernAudioSwitcher extends AudioDeviceSwitcher {
    public final DeviceCallbackHandler callbackHandler;
    public final SharedAudioState state;
    public final ScoManager scoManager;

    public ModernAudioSwitcher(Context context, AudioLogger logger, DeviceCallbackHandler callbackHandler, SharedAudioState state, List preferred, ScoManager scoManager) {
        super(context, logger, preferred);
        this.callbackHandler = callbackHandler;
        this.state = state;
        this.scoManager = scoManager;
    }

    @Override
    public void start() {
        state.running = true;
        callbackHandler.register(this);
    }

    @Override
    public void stop() {
        state.running = false;
        callbackHandler.unregister();
        super.stop();
    }

    @Override
    boolean routeTo(AudioDevice device) {
        for (AudioDeviceInfo info : audioManager.getAvailableCommunicationDevices()) {
            if (matches(device, info)) {
                return audioManager.setCommunicationDevice(info);
            }
        }
        return false;
    }

    @Override
    void routeToNone() {
        audioManager.clearCommunicationDevice();
    }
}
