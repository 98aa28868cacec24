/*
 * Holds the API 30 call; JawalInsetsListener then pads the content clear of the bars.
 */
package unnamed;

import android.view.Window;

public final class WindowHelper {
    /**
     * Lets the content draw behind the system bars (API 30 and above).
     */
    public static void prepareWindow(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
