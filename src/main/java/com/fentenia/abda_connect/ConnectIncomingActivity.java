/*
 * Shows a full-screen incoming-call screen for one event. It closes at once unless the binding id
 * matches, a session token exists, the data extra parses and the event is neither empty nor marked
 * dismissed. It then wakes the screen over the lock screen, listens for the RING_CLOSED broadcast
 * that ConnectRingingService sends when ringing stops, builds the answer and decline buttons, and
 * schedules a timeout. onDestroy undoes the timeout and the receiver.
 */
package com.fentenia.abda_connect;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import unnamed.ChoiceClickListener;
import unnamed.ClosedReceiver;
import unnamed.ConnectPushHelper;
import unnamed.RingLimits;
import unnamed.TimeoutRunnable;
import unnamed.WindowFlags;

public final class ConnectIncomingActivity extends Activity {
    /**
     * Event id taken from the payload; stays empty if onCreate finishes early.
     */
    public String currentEvent = "";
    /**
     * Main-thread handler holding only the ring timeout, so onDestroy can cancel it by clearing
     * every callback.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ClosedReceiver closeReceiver = new ClosedReceiver(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String binding = getIntent().getStringExtra("binding");
        ConnectPushHelper instance = ConnectPushHelper.instanceOne;
        boolean bindingOk = Intrinsics.areEqual(binding, ConnectPushHelper.getBindingId(this));
        // Both checks must pass; a signed-out session (null token) closes the screen even when the
        // binding matches.
        if (!bindingOk || instance.getSessionToken(this) == null) {
            finish();
            return;
        }

        JSONObject payload;
        try {
            String raw = getIntent().getStringExtra("data");
            if (raw == null) {
                // A missing extra becomes "{}", which parses but gives an empty event, so the
                // screen still closes below.
                raw = "{}";
            }
            payload = new JSONObject(raw);
        } catch (Exception ignored) {
            finish();
            return;
        }

        currentEvent = payload.optString("event");
        String key = currentEvent;
        // A "dismissed_<event>" key in connect_push means the call was already ended, e.g. event
        // "abc" checks "dismissed_abc".
        boolean dismissed = getSharedPreferences("connect_push", MODE_PRIVATE).contains("dismissed_" + key);
        if (currentEvent.length() == 0 || dismissed) {
            finish();
            return;
        }

        int sdk = Build.VERSION.SDK_INT;
        // These window flags exist from API 27; older versions get no lock-screen wake from here.
        if (sdk >= 27) {
            WindowFlags.showWhenLocked(this);
            WindowFlags.turnScreenOn(this);
        }

        IntentFilter filter = new IntentFilter("com.fentenia.abda_connect.RING_CLOSED");
        ClosedReceiver receiver = closeReceiver;
        // From API 33 a receiver must state whether it is exported; it stays not exported, and
        // RingingService sends with setPackage, so it still arrives.
        if (sdk >= 33) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(32, 32, 32, 32);
        root.setBackgroundColor(Color.rgb(240, 246, 252));

        TextView brand = new TextView(this);
        brand.setText("Nova Link");
        brand.setTextSize(20f);
        brand.setGravity(Gravity.CENTER);
        root.addView(brand);

        TextView title = new TextView(this);
        title.setText(payload.optString("title", "Appel audio"));
        title.setTextSize(30f);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 48, 0, 24);
        root.addView(title);

        TextView body = new TextView(this);
        body.setText(payload.optString("body", "Appel vocal entrant"));
        body.setTextSize(18f);
        body.setGravity(Gravity.CENTER);
        root.addView(body);

        Button accept = new Button(this);
        accept.setText("Répondre");
        // The second argument picks the choice: 0 for answer, 1 for decline.
        accept.setOnClickListener(new ChoiceClickListener(this, 0));
        LinearLayout.LayoutParams acceptParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        acceptParams.topMargin = 48;
        root.addView(accept, acceptParams);

        Button decline = new Button(this);
        decline.setText("Refuser");
        decline.setOnClickListener(new ChoiceClickListener(this, 1));
        LinearLayout.LayoutParams declineParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(decline, declineParams);

        setContentView(root);

        TimeoutRunnable timeout = new TimeoutRunnable(1, this);
        // ring_seconds defaults to 45 and is clamped by RingLimits.coerce before use; 45 gives a
        // 45000 ms delay.
        long seconds = RingLimits.coerce(payload.optLong("ring_seconds", 45));
        mainHandler.postDelayed(timeout, seconds * 1000L);
    }

    @Override
    public final void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        try {
            // unregisterReceiver throws if the receiver was never registered, which happens when
            // onCreate finished early, so the error is ignored.
            unregisterReceiver(closeReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    public static final int NO_FLAGS = 0;
}
