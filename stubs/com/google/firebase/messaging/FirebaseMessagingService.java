// Stand-in for Firebase's messaging service: each delivered intent is handled on one background thread, then the service stops itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CompletionSignal;
import unnamed.PushMessage;
import unnamed.TaskRunnable;

public class FirebaseMessagingService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // stopSelfResult stops only when no later start is pending.
        CompletionSignal done = new CompletionSignal(() -> mainHandler.post(() -> stopSelfResult(startId)));
        executor.execute(new TaskRunnable(this, intent, done, 4));
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    /** Hands a new push token to onNewToken and a data message to onMessageReceived; other intents are ignored. */
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(action)) {
            onNewToken(intent.getStringExtra("token"));
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            onMessageReceived(new PushMessage(intent.getExtras()));
        }
    }

    public void onMessageReceived(PushMessage message) {
    }

    public void onNewToken(String token) {
    }
}
