/*
 * Wraps the three-argument startForeground so the service runs as a short foreground service;
 * callers must gate it on API 34.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class ForegroundCompat {
    /**
     * API 34+: starts in the foreground as a short service, the type whose time limit the
     * service's onTimeout answers.
     */
    public static void start(Service service, int id, Notification notification) {
        service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
    }
}
