/*
 * Holds the state that SpeakerToggleRunnable reads when it runs: the audio manager, a main-looper
 * handler, the one reply waiting for a select, and the sequence counter. reset moves the counter
 * on, clears the route by the API's method, and answers any waiting reply.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Speaker routing for the audio channel. counter numbers the select requests, so a
 * SpeakerToggleRunnable applies its route only while it is still the latest one.
 */
public final class AudioRouter {
    public final AudioManager audioManager;

    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null while no select waits; at most one reply is held at a time.
     */
    public ResultWrapper pendingResult;

    public int counter;

    public AudioRouter(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Drops the route as the call service does when it stops. A toggle still waiting will not
     * apply, and its pending reply is answered false so a later select is not refused as busy.
     */
    public final void reset() {
        // Incrementing first makes every toggle already posted carry a stale sequence, so it
        // returns without routing or answering.
        this.counter++;
        if (Build.VERSION.SDK_INT >= 31) {
            this.audioManager.clearCommunicationDevice();
        } else {
            this.audioManager.setSpeakerphoneOn(false);
        }
        // The field is emptied before answering, so the reply is answered at most once and the
        // router is free for the next select.
        ResultWrapper pending = this.pendingResult;
        this.pendingResult = null;
        if (pending != null) {
            pending.success(Boolean.FALSE);
        }
    }
}
