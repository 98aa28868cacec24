// Stand-in for the transport runtime's event waiting to be sent.
package unnamed;

public class OutgoingEvent {
}
