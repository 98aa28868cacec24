/*
 * Starts a new thread for each token it receives, so two tokens run two registrations in parallel,
 * each answering the same reply.
 */
package unnamed;

import com.fentenia.abda_connect.MainActivity;

/**
 * Receives the push token of a bind and registers it at the API off the main thread; the reply is
 * answered there (TaskRunnable kind 9).
 */
public final class TokenReceiver {
    public final MainActivity activity;
    public final ResultWrapper pending;

    public TokenReceiver(MainActivity activity, ResultWrapper pending) {
        this.activity = activity;
        this.pending = pending;
    }

    public void onToken(String token) {
        new Thread(new TaskRunnable(activity, token, pending, 9)).start();
    }
}
