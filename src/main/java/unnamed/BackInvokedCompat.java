/*
 * Registers a BackInvokedHandler with a window's back dispatcher at default priority; callers must
 * gate it on API 33.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public final class BackInvokedCompat {
    /**
     * API 33 and above.
     */
    public static void register(OnBackInvokedDispatcher dispatcher, BackInvokedHandler handler) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, handler);
    }
}
