// Stand-in for the notification-compat big text style: the long text shown when the notification is expanded.
package unnamed;

import android.app.Notification;

public final class BigTextStyle extends NotificationStyle {
    public CharSequence bigText;

    @Override
    public void apply(Notification.Builder platformBuilder) {
        // Only the big text is set, unlike NotificationCompat, which also applies the big content
        // title and summary text.
        new Notification.BigTextStyle(platformBuilder).bigText(bigText);
    }
}
