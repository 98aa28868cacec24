// Stand-in for a transport runtime backend, registered by name in the scheduler.
package unnamed;

public interface TransportBackend {
}
