/*
 * Holds the API 28 setLooping call, which callers must gate by version.
 */
package unnamed;

import android.media.Ringtone;

public final class RingtoneHelper {
    /** API 28+: the ringtone repeats until it is stopped. */
    public static void setLooping(Ringtone ringtone) {
        ringtone.setLooping(true);
    }
}
