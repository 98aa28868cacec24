// Stand-in for the transport runtime's transport context: which backend an event goes to.
package unnamed;

public final class RoutingInfo {
    public final String backendName;

    public RoutingInfo(String backendName) {
        this.backendName = backendName;
    }
}
