// Stand-in for the audio-switch library's Bluetooth SCO manager: no Bluetooth device is offered here, so it only keeps what it is given.
package unnamed;

import android.content.Context;
import android.media.AudioManager;

public final class ScoManager {
    public final Context context;
    public final SharedAudioState state;
    public final AudioManager manager;
    public final AudioLogger logger;

    public ScoManager(Context context, SharedAudioState state, AudioManager manager, AudioLogger logger) {
        this.context = context;
        this.state = state;
        this.manager = manager;
        this.logger = logger;
    }
}
