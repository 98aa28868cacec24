/*
 * Polls the service's ringDeadline once a second on the service's handler and calls stopRinging
 * once elapsedRealtime reaches it.
 */
package unnamed;

import android.os.SystemClock;

import com.fentenia.abda_connect.ConnectRingingService;

/**
 * Kind 0 stops the service's ringing once its deadline has passed, and otherwise checks again
 * a second later on the service's handler.
 */
public final class RingTimeout implements Runnable {
    public final int kind;

    public final ConnectRingingService service;

    public RingTimeout(int kind, ConnectRingingService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // elapsedRealtime keeps counting during deep sleep, so time spent asleep counts
                // toward the deadline.
                if (SystemClock.elapsedRealtime() >= service.ringDeadline) {
                    service.stopRinging();
                } else {
                    // Reposting this same instance keeps one check pending; e.g. deadline 10000 ms
                    // and now 9500 ms posts one more check, which then stops the ringing.
                    service.handler.postDelayed(this, 1000L);
                }
                return;
            default:
                return;
        }
    }
}
