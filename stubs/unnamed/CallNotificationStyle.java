// Stand-in for the notification-compat call style: an incoming (type 1) or ongoing (type 2) call with its coloured call actions.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public final class CallNotificationStyle extends NotificationStyle {
    public final int type;
    public final CallPerson person;
    public final PendingIntent hangUpIntent;
    public final PendingIntent declineIntent;
    public final PendingIntent answerIntent;

    public CallNotificationStyle(int type, CallPerson person, PendingIntent hangUpIntent, PendingIntent declineIntent, PendingIntent answerIntent) {
        this.type = type;
        this.person = person;
        this.hangUpIntent = hangUpIntent;
        this.declineIntent = declineIntent;
        this.answerIntent = answerIntent;
    }

    /**
     * An action whose title is the string in the given colour, marked as one of the call style's
     * own actions (on API 31+ the platform call template replaces those with its own buttons).
     */
    public NotificationAction makeAction(int iconRes, int titleRes, int colorRes, PendingIntent intent) {
        Context context = builder.context;
        SpannableString title = new SpannableString(context.getString(titleRes));
        title.setSpan(new ForegroundColorSpan(context.getColor(colorRes)), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        NotificationAction action = new NotificationAction(iconRes, title, intent);
        action.extras.putBoolean("key_action_priority", true);
        return action;
    }

    /** The builder adds the call actions; API 31+ also gets the platform call template. */
    @Override
    public void apply(Notification.Builder platformBuilder) {
        if (Build.VERSION.SDK_INT >= 31) {
            android.app.Person caller = NotificationApi28.toPlatformPerson(person);
            // Here any type other than 1 is built as an ongoing call, unlike
            // NotificationCompat.CallStyle, where type 3 is a screening call built with
            // forScreeningCall from the hang-up and answer intents.
            platformBuilder.setStyle(type == 1
                    ? Notification.CallStyle.forIncomingCall(caller, declineIntent, answerIntent)
                    : Notification.CallStyle.forOngoingCall(caller, hangUpIntent));
        }
    }
}
