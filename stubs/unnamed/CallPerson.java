// Stand-in for the notification-compat person: who a call notification is about.
package unnamed;

public final class CallPerson {
    public String name;
    public boolean isBot;
    public boolean important;
}
