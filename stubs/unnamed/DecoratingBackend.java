// Stand-in for a transport backend that adds its own data to an event before it is stored.
package unnamed;

public interface DecoratingBackend extends TransportBackend {
    OutgoingEvent decorate(OutgoingEvent event);
}
