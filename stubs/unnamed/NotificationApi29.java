// Stand-in for the notification-compat API 29 helpers: system actions, bubbles and contextual actions.
package unnamed;

import android.app.Notification;

public final class NotificationApi29 {
    public static void setAllowSystemActions(Notification.Builder builder, boolean allow) {
        builder.setAllowSystemGeneratedContextualActions(allow);
    }

    /** No notification here is a bubble. */
    public static void applyBuilderSettings(Notification.Builder builder) {
        builder.setBubbleMetadata(null);
    }

    /** No action here is contextual. */
    public static void applyActionSettings(Notification.Action.Builder builder) {
        builder.setContextual(false);
    }
}
