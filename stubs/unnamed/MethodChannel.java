// Stand-in for the Flutter engine's MethodChannel: a named channel on the engine's messenger.
package unnamed;

public final class MethodChannel {
    public final MessageChannelHost messenger;
    public final String name;

    public MethodChannel(MessageChannelHost messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Calls from Dart reach the handler with a reply; a thrown exception answers an error. */
    public void setMethodCallHandler(MethodHandler handler) {
        messenger.setHandler(name, handler == null ? null : (message, reply) -> {
            ResultWrapper result = new ResultWrapper(reply);
            try {
                handler.onMethodCall((MethodCall) message, result);
            } catch (Exception e) {
                // This stub sends null details, while Flutter's MethodChannel also sends the
                // exception's stack trace in the error reply.
                result.error("error", e.getMessage(), null);
            }
        });
    }

    /** Invokes a method on the Dart side of this channel. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
            } else if (((java.util.List) reply).size() == 1) {
                callback.success(((java.util.List) reply).get(0));
            } else {
                java.util.List error = (java.util.List) reply;
                callback.error((String) error.get(0), (String) error.get(1), error.get(2));
            }
        });
    }
}
