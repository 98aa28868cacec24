// Stand-in for the Firebase encoders ObjectEncoder: writes a value's fields into an encoding context.
package unnamed;

public interface ValueEncoder {
    void encode(Object value, Object context);
}
