// Stand-in for the notification-compat API 31 helper: whether an action needs an unlocked device.
package unnamed;

import android.app.Notification;

public final class NotificationApi31 {
    /** No action here needs the device unlocked. */
    public static void applyActionSettings(Notification.Action.Builder builder) {
        // Always false here, while the compat helper passes each action's own authentication
        // setting.
        builder.setAuthenticationRequired(false);
    }
}
