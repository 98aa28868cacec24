// Stand-in for the Flutter engine's MethodCall: a method name and its arguments, kept as Java values.
package unnamed;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument of a map argument, or null when absent. */
    public Object argument(String key) {
        // A non-map argument gives null here, while Flutter's MethodCall throws
        // ClassCastException.
        return arguments instanceof Map ? ((Map) arguments).get(key) : null;
    }
}
