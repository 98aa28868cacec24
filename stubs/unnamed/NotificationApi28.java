// Stand-in for the notification-compat API 28 helpers: platform persons and the action's semantic action.
package unnamed;

import android.app.Notification;
import android.app.Person;

public final class NotificationApi28 {
    public static Person toPlatformPerson(CallPerson person) {
        return new Person.Builder().setName(person.name).setBot(person.isBot).setImportant(person.important).build();
    }

    public static void addPerson(Notification.Builder builder, Person person) {
        builder.addPerson(person);
    }

    /** Actions here carry no semantic action. */
    public static void applyActionSettings(Notification.Action.Builder builder) {
        builder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
    }
}
