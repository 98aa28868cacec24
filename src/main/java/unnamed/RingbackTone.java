/*
 * Static state shared by every caller: the current generator, a main-looper handler, and one beep
 * runnable that schedules itself again.
 */
package unnamed;

import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/**
 * The ringback heard while a call is placed: a one-second tone every four seconds, repeated for
 * as long as the generator lives.
 */
public final class RingbackTone {
    public static ToneGenerator generator;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Runnable beep = new Runnable() {
        @Override
        public void run() {
            ToneGenerator tone = generator;
            // A stop between beeps nulls the generator, so a beep already queued ends the loop
            // here.
            if (tone == null) {
                return;
            }
            tone.startTone(ToneGenerator.TONE_SUP_RINGTONE, 1000);
            // startTone returns at once; reposting every 4000 ms leaves 3 seconds of silence after
            // each 1000 ms tone.
            handler.postDelayed(this, 4000L);
        }
    };

    /**
     * Safe to call when nothing plays; the generator is released and forgotten.
     */
    public static void stop() {
        // Removing callbacks first keeps a queued beep from running on a released generator.
        handler.removeCallbacks(beep);
        ToneGenerator tone = generator;
        generator = null;
        if (tone != null) {
            tone.stopTone();
            tone.release();
        }
    }
}
