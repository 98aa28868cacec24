// Stand-in for Firebase Cloud Messaging's client: one instance per app, which makes a push token
// on first request and keeps it; there is no messaging server here.
package com.google.firebase.messaging;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.AppContext;

public final class FirebaseMessaging {
    private static final Map<AppContext, FirebaseMessaging> INSTANCES = new HashMap<>();
    public final Executor initExecutor = Executors.newSingleThreadExecutor();
    private String token;

    public static synchronized FirebaseMessaging getInstance(AppContext app) {
        FirebaseMessaging messaging = INSTANCES.get(app);
        if (messaging == null) {
            messaging = new FirebaseMessaging();
            INSTANCES.put(app, messaging);
        }
        return messaging;
    }

    public synchronized String blockingGetToken() {
        if (token == null) {
            byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            // The token is made locally from random bytes, where the real client gets it from the
            // Firebase servers.
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
        }
        return token;
    }
}
