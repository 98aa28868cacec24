// Stand-in for the audio-switch library's logger: writes the switcher's choices to logcat when its level is above 0.
package unnamed;

import android.util.Log;

public final class AudioLogger {
    public final int level;

    public AudioLogger(int level) {
        this.level = level;
    }

    public void log(String message) {
        if (level > 0) {
            Log.d("AudioSwitch", message);
        }
    }
}
