// Stand-in for the androidx Consumer interface: takes one value.
package unnamed;

public interface ValueConsumer {
    void accept(Object value);
}
