// Stand-in for the audio-switch plugin's controller: holds one switcher, whether it is started, and the thread its work runs on.
package unnamed;

import android.content.Context;
import android.os.HandlerThread;

public final class AudioRoutingController {
    public final Context context;
    public final HandlerThread handlerThread;
    public AudioDeviceSwitcher switcher;
    public boolean started;

    public AudioRoutingController(Context context) {
        this.context = context;
        this.handlerThread = new HandlerThread("AudioSwitch");
        this.handlerThread.start();
    }

    public static void attachListener(AudioDeviceSwitcher switcher, DeviceChangeListener listener) {
        switcher.listener = listener;
    }
}
