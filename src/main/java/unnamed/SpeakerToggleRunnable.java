/*
 * Carries a sequence copied from AudioRouter.counter when the select was made. When run, it routes
 * audio to the speaker or the earpiece by the API's method and answers the router's waiting reply
 * true.
 */
package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

/**
 * Applies a speaker or earpiece route and answers the pending select, but only while sequence
 * is still the router's counter; a reset in between makes it do nothing.
 */
public final class SpeakerToggleRunnable implements Runnable {
    public final int kind;

    public final int sequence;

    public final AudioRouter router;

    public final boolean speaker;

    public SpeakerToggleRunnable(int sequence, AudioRouter router, boolean speaker, int kind) {
        this.kind = kind;
        this.sequence = sequence;
        this.router = router;
        this.speaker = speaker;
    }

    @Override
    public final void run() {
        AudioRouter router = this.router;
        // reset increments counter, so e.g. sequence 3 against counter 4 means a reset came in
        // between and has already answered the reply false.
        if (this.sequence != router.counter) {
            return;
        }
        AudioManager audio = router.audioManager;
        if (Build.VERSION.SDK_INT < 31) {
            audio.setSpeakerphoneOn(this.speaker);
        } else if (this.speaker) {
            // If no built-in speaker is listed, nothing is routed but the reply is still answered
            // true.
            for (AudioDeviceInfo device : audio.getAvailableCommunicationDevices()) {
                if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                    audio.setCommunicationDevice(device);
                    break;
                }
            }
        } else {
            // The earpiece is reached by clearing the chosen device, which goes back to the
            // default route.
            audio.clearCommunicationDevice();
        }
        // Taken and emptied before answering, as in reset, so only one of the two ever answers a
        // reply.
        ResultWrapper pending = router.pendingResult;
        router.pendingResult = null;
        if (pending != null) {
            pending.success(Boolean.TRUE);
        }
    }
}
