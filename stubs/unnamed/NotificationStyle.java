// Stand-in for the notification-compat style base: a style knows its builder and applies itself to the platform builder.
package unnamed;

import android.app.Notification;

public abstract class NotificationStyle {
    public NotificationCompatBuilder builder;

    public abstract void apply(Notification.Builder platformBuilder);
}
