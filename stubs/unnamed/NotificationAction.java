// Stand-in for the notification-compat action: an icon, a title and the intent it sends.
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

public final class NotificationAction {
    /** Made from iconResId when the action is added. */
    public IconCompat icon;
    public final int iconResId;
    public final CharSequence title;
    public final PendingIntent actionIntent;
    public final Bundle extras = new Bundle();
    public RemoteInputSpec[] remoteInputs;
    public boolean allowGeneratedReplies = true;
    public boolean showsUserInterface = true;

    public NotificationAction(int iconResId, CharSequence title, PendingIntent actionIntent) {
        this.iconResId = iconResId;
        this.title = title;
        this.actionIntent = actionIntent;
    }
}
