// Stand-in for the notification-compat API 36 helper: the settings API 36 adds to a builder.
package unnamed;

import android.app.Notification;

public final class NotificationApi36 {
    /** The builder fields API 36 settings come from are never set here, so the platform defaults stay. */
    public static void applyBuilderSettings(Notification.Builder builder) {
    }
}
