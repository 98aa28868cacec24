// Stand-in for the Flutter engine's MethodCallHandler.
package unnamed;

public interface MethodHandler {
    void onMethodCall(MethodCall call, Result result) throws Exception;
}
