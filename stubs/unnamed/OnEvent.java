// Stand-in for the lifecycle OnLifecycleEvent annotation: marks an observer method called on lifecycle events.
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Has no element naming the event, unlike OnLifecycleEvent, whose value is a Lifecycle.Event.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnEvent {
}
