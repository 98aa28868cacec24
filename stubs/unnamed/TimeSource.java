// Stand-in for the transport runtime's clock interface: gives the current time in milliseconds.
package unnamed;

public interface TimeSource {
    long getTime();
}
