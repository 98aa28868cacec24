// Stand-in for the Flutter engine's binary messenger. Messages stay Java values. It keeps the
// handlers the app registers, so a run delivers a message as Dart would (deliver), and it keeps
// what the app sends to Dart (sent), answering through a Dart-side handler when one is set.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessageChannelHost {
    public final Map<String, IncomingHandler> handlers = new HashMap<>();
    public final Map<String, HandlerQueue> queues = new HashMap<>();
    public final Map<String, IncomingHandler> dartHandlers = new HashMap<>();
    public final List<Object[]> sent = new ArrayList<>();

    public synchronized void setHandler(String channel, IncomingHandler handler) {
        setHandlerOnQueue(channel, handler, null);
    }

    public synchronized void setHandlerOnQueue(String channel, IncomingHandler handler, HandlerQueue queue) {
        if (handler == null) {
            handlers.remove(channel);
            queues.remove(channel);
            return;
        }
        handlers.put(channel, handler);
        if (queue == null) {
            queues.remove(channel);
        } else {
            queues.put(channel, queue);
        }
    }

    /** App to Dart. The reply comes from the Dart-side handler of the channel, if any. */
    public void send(String channel, Object message, ReplyCallback callback) {
        IncomingHandler dart;
        synchronized (this) {
            sent.add(new Object[]{channel, message});
            dart = dartHandlers.get(channel);
        }
        if (dart != null) {
            dart.onMessage(message, callback == null ? reply -> { } : callback);
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    /** Dart to app: hands the message to the registered handler; no handler answers null. */
    public void deliver(String channel, Object message, ReplyCallback callback) {
        IncomingHandler handler;
        HandlerQueue queue;
        synchronized (this) {
            handler = handlers.get(channel);
            queue = queues.get(channel);
        }
        if (handler == null) {
            callback.reply(null);
        } else if (queue != null) {
            queue.execute(() -> handler.onMessage(message, callback));
        } else {
            // Without a queue this stub runs the handler on the caller's thread, while the Flutter
            // engine runs it on the platform thread.
            handler.onMessage(message, callback);
        }
    }
}
