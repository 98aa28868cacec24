// Stand-in for the notification-compat remote input: a reply field an action may carry (none here do).
package unnamed;

public final class RemoteInputSpec {
}
