// Stand-in for the Flutter engine's MethodChannel.Result: the answer to one call from Dart.
package unnamed;

public interface Result {
    void success(Object value);

    void error(String code, String message, Object details);

    void notImplemented();
}
