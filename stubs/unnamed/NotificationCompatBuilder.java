// Stand-in for the notification-compat builder: the fields a notification is made from, built through SecureStorageHandler kind 7 into a platform Notification.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;

public final class NotificationCompatBuilder {
    /** Texts longer than this are cut. */
    private static final int MAX_TEXT_LENGTH = 5 * 1024;

    public final Context context;
    public final String channelId;
    /** Holds the small icon, time, flags and alert settings copied into the built notification. */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public PendingIntent fullScreenIntent;
    public String category;
    public int priority;
    public int visibility;
    public long timeoutAfter;
    public boolean silent;
    /** True makes the notification ongoing (FLAG_ONGOING_EVENT) when built. */
    public boolean ongoing;
    public NotificationStyle style;
    public ArrayList<NotificationAction> actions = new ArrayList<>();
    public ArrayList<NotificationAction> invisibleActions = new ArrayList<>();
    public ArrayList<String> people = new ArrayList<>();
    public ArrayList<CallPerson> persons = new ArrayList<>();
    public Bundle extras;
    public IconCompat largeIcon;
    public int number;
    public boolean useChronometer;
    public boolean showWhen = true;
    public boolean localOnly;
    public int color;
    public boolean allowSystemActions = true;

    public NotificationCompatBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        notification.when = System.currentTimeMillis();
    }

    public static CharSequence limitCharSequenceLength(CharSequence text) {
        if (text != null && text.length() > MAX_TEXT_LENGTH) {
            return text.subSequence(0, MAX_TEXT_LENGTH);
        }
        return text;
    }

    public void setFlag(int mask, boolean value) {
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    public void setStyle(NotificationStyle style) {
        this.style = style;
        if (style != null) {
            style.builder = this;
        }
    }

    public Notification build() {
        // The ongoing flag is set only here and only when true, while the compat builder's
        // setOngoing sets or clears it at once.
        if (ongoing) {
            setFlag(Notification.FLAG_ONGOING_EVENT, true);
        }
        Notification.Builder platformBuilder = (Notification.Builder) new SecureStorageHandler(this).builderOrKey;
        if (style != null) {
            style.apply(platformBuilder);
        }
        return platformBuilder.build();
    }
}
