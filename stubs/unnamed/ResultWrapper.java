// Stand-in for the Flutter engine's reply to one method call from Dart. The answer goes back as
// the engine's envelope, kept as Java values: [value] for success, [code, message, details] for
// an error, null for a method that is not implemented.
package unnamed;

import java.util.Arrays;
import java.util.Collections;

public final class ResultWrapper implements Result, ResultCallback, PendingResult {
    public final ReplyCallback reply;

    public ResultWrapper(ReplyCallback reply) {
        this.reply = reply;
    }

    @Override
    public void success(Object value) {
        reply.reply(Collections.singletonList(value));
    }

    @Override
    public void error(String code, String message, Object details) {
        reply.reply(Arrays.asList(code, message, details));
    }

    @Override
    public void notImplemented() {
        reply.reply(null);
    }

    @Override
    public void onSuccess(Object value) {
        success(value);
    }

    @Override
    public void onError(Exception error) {
        error("error", error.getMessage(), null);
    }
}
