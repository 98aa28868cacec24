/*
 * Holds the API 27 Activity calls that show the screen over the lock screen and wake the display.
 */
package unnamed;

import android.app.Activity;

/** API 27+ window settings of the incoming-call screen. */
public final class WindowFlags {
    public static void showWhenLocked(Activity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOn(Activity activity) {
        activity.setTurnScreenOn(true);
    }
}
