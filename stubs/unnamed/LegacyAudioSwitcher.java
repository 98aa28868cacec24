// Stand-in for the audio-switch library's switcher below API 31: a wired device takes the audio once the speakerphone is off.
package unnamed;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.List;

public final class LegacyAudioSwitcher extends AudioDeviceSwitcher {
    public final boolean speakerWhenNoDevice;

    public LegacyAudioSwitcher(Context context, boolean speakerWhenNoDevice, AudioLogger logger, List preferred) {
        super(context, logger, preferred);
        this.speakerWhenNoDevice = speakerWhenNoDevice;
    }

    @Override
    boolean routeTo(AudioDevice device) {
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (matches(device, info)) {
                audioManager.setSpeakerphoneOn(false);
                return true;
            }
        }
        return false;
    }

    @Override
    void routeToNone() {
        audioManager.setSpeakerphoneOn(speakerWhenNoDevice);
    }
}
