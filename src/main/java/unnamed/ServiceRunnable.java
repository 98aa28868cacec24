/*
 * Runnable form of the service's stopRinging for posting to a handler; kinds other than 0 do
 * nothing.
 */
package unnamed;

import com.fentenia.abda_connect.ConnectRingingService;

/** Kind 0 stops the service's ringing. */
public final class ServiceRunnable implements Runnable {
    public final int kind;

    public final ConnectRingingService service;

    public ServiceRunnable(ConnectRingingService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Runs on whatever thread this runnable was posted to.
                service.stopRinging();
                return;
            default:
                return;
        }
    }
}
