/*
 * Receives push tokens and push messages. Each message is reduced to a string map without
 * transport keys, then ignored unless a session token exists and its binding matches the stored
 * binding id. Matching messages are reported as "received" and then handled by their kind: cancel
 * clears a call, call starts ConnectRingingService, and missed, schedule and message each post
 * their own notification. Every outcome of a call (cancelled, blocked, fallback) is reported
 * through startJobFetch.
 */
package com.fentenia.abda_connect;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.BaseBundle;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.BigTextStyle;
import unnamed.ConnectPushHelper;
import unnamed.DataMap;
import unnamed.EntrySet;
import unnamed.NotificationCompatBuilder;
import unnamed.Payloads;
import unnamed.PushMessage;

public final class ConnectMessagingService extends FirebaseMessagingService {
    @Override
    public final void onNewToken(String token) {
        // getClass() throws NullPointerException for a null token before anything else runs.
        token.getClass();
        try {
            // Any failure to register the token is ignored, so a failed upload is not retried from
            // here.
            ConnectPushHelper.instanceOne.registerPushToken(this, token);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onMessageReceived(PushMessage remote) {
        // Build the data map from the raw extras on first access, skipping transport keys.
        if (remote.data == null) {
            BaseBundle extras = remote.bundle;
            DataMap data = new DataMap(0);
            Iterator iterator = extras.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object value = extras.get(key);
                // Only String values are kept; other value types in the bundle never reach the
                // map.
                if (value instanceof String) {
                    String str = (String) value;
                    boolean excluded = key.startsWith("google.") || key.startsWith("gcm.")
                            || key.equals("from") || key.equals("message_type")
                            || key.equals("collapse_key");
                    if (!excluded) {
                        data.put(key, str);
                    }
                }
            }
            // Cached on the message, so later reads of remote.data reuse the same map.
            remote.data = data;
        }

        DataMap data = remote.data;

        // Checked after the map is built; with no session token nothing is reported or shown.
        if (ConnectPushHelper.instanceOne.getSessionToken(this) == null) {
            return;
        }
        boolean bindingMatch = Intrinsics.areEqual(data.get("binding"), ConnectPushHelper.getBindingId(this));
        if (!bindingMatch) {
            return;
        }

        ConnectPushHelper.createNotificationChannels(this);
        // Runs before the kind is read, so a message with no kind or an unknown kind is still
        // reported as received.
        ConnectPushHelper.startJobFetch(this, data, "received");

        String event;
        String kind = data.get("kind");
        if (kind == null) {
            return;
        }
        switch (kind) {
            case "cancel":
                event = data.get("event");
                if (event != null) {
                    // Cancel only clears the call notification; nothing else is posted.
                    ConnectPushHelper.dismissCall(this, event);
                }
                break;
            case "missed": {
                event = data.get("event");
                if (event == null) {
                    return;
                }
                // The ringing call for this event is cleared before the missed notification
                // replaces it.
                ConnectPushHelper.dismissCall(this, event);

                NotificationCompatBuilder b = new NotificationCompatBuilder(this, "connect_missed_v1");
                b.notification.icon = R.drawable.ic_connect_call;
                b.contentTitle = NotificationCompatBuilder.limitCharSequenceLength(data.get("title"));
                b.contentText = NotificationCompatBuilder.limitCharSequenceLength("Appel vocal manqué");
                PendingIntent intent = ConnectPushHelper.buildActivityIntent(this, "missed", event, Payloads.EMPTY);
                b.contentIntent = intent;
                b.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                b.category = "missed_call";
                b.visibility = Notification.VISIBILITY_PRIVATE;
                b.priority = Notification.PRIORITY_HIGH;
                Notification missedNotification = b.build();

                NotificationManager manager = getSystemService(NotificationManager.class);
                int nid = ("missed:" + event).hashCode();
                // The mask keeps 30 bits of the hash, so ids range from 10000 to 10000 + 2^30 - 1
                // with no overflow and stay clear of ids below 10000 such as 8001. A hash of -5
                // gives 0x3FFFFFFB = 1073741819, so the id is 1073751819. The same event always
                // maps to the same id, so a repeat replaces it.
                manager.notify(10000 + (nid & 0x3fffffff), missedNotification);
                break;
            }
            case "call":
                event = data.get("event");
                if (event == null) {
                    return;
                }
                // A call whose event was already dismissed is not rung; it is only reported as
                // cancelled.
                boolean dismissed = getSharedPreferences("connect_push", MODE_PRIVATE)
                        .contains("dismissed_" + event);
                if (dismissed) {
                    ConnectPushHelper.startJobFetch(this, data, "cancelled");
                    return;
                }
                boolean soundEnabled = false;
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                boolean notificationsEnabled = notificationManager.areNotificationsEnabled();
                if (notificationsEnabled) {
                    NotificationChannel channel = notificationManager.getNotificationChannel("connect_calls_v1");
                    // A missing channel counts as IMPORTANCE_NONE (0), so it is treated like a
                    // blocked channel.
                    int importance = NotificationManager.IMPORTANCE_NONE;
                    if (channel != null) {
                        importance = channel.getImportance();
                    }
                    // Any importance above none lets the call ring; otherwise, or with app
                    // notifications off, the call is reported as blocked and not shown.
                    soundEnabled = importance > 0;
                } else {
                    soundEnabled = false;
                }
                if (!soundEnabled) {
                    ConnectPushHelper.startJobFetch(this, data, "blocked");
                    return;
                }
                try {
                    // The whole data map is passed as one JSON string, along with the binding id
                    // that ConnectRingingService checks again.
                    JSONObject json = new JSONObject(data);
                    Intent ring = new Intent(this, ConnectRingingService.class)
                            .putExtra("data", json.toString())
                            .putExtra("binding", ConnectPushHelper.getBindingId(this));
                    startForegroundService(ring);
                } catch (Exception error) {
                    NotificationManager manager = getSystemService(NotificationManager.class);
                    manager.notify(
                            ConnectPushHelper.callNotificationId(event),
                            ConnectPushHelper.buildIncomingCallNotification(this, data, false));
                    ConnectPushHelper.startJobFetch(this, data, "fallback");
                }
                break;
            case "schedule": {
                event = data.get("event");
                if (event == null) {
                    return;
                }
                String when = "";
                try {
                    // starts_at must be an ISO-8601 instant; it is shown in the device time zone.
                    // A missing or unparsable value leaves when empty.
                    when = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm").withZone(ZoneId.systemDefault()).format(Instant.parse(data.get("starts_at")));
                } catch (Exception ignored) {
                }
                // An empty when becomes null so that it is dropped with a null body.
                String[] lines = new String[]{data.get("body"), when.length() <= 0 ? null : when};
                ArrayList<String> texts = new ArrayList<String>();
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    if (line != null) {
                        texts.add(line);
                    }
                }
                // Joins the parts with " · " and no length limit (-1): body "B" and time "T" give
                // "B · T", body only gives "B", and neither gives "".
                String joined = CollectionsKt.joinToString(texts, " · ", "", "", -1, "...", null);

                NotificationCompatBuilder b = new NotificationCompatBuilder(this, "connect_meetings_v1");
                b.notification.icon = R.drawable.ic_connect_call;
                b.contentTitle = NotificationCompatBuilder.limitCharSequenceLength(data.get("title"));
                b.contentText = NotificationCompatBuilder.limitCharSequenceLength(joined);
                BigTextStyle bigStyle = new BigTextStyle();
                bigStyle.bigText = NotificationCompatBuilder.limitCharSequenceLength(joined);
                b.setStyle(bigStyle);
                PendingIntent intent = ConnectPushHelper.buildActivityIntent(this, "schedule", event, Payloads.EMPTY);
                b.contentIntent = intent;
                b.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                b.visibility = Notification.VISIBILITY_PRIVATE;
                b.priority = Notification.PRIORITY_HIGH;
                Notification scheduleNotification = b.build();

                NotificationManager manager = getSystemService(NotificationManager.class);
                int nid = ("schedule:" + event).hashCode();
                manager.notify(10000 + (nid & 0x3fffffff), scheduleNotification);
                break;
            }
            case "message":
                event = data.get("event");
                if (event == null) {
                    return;
                }
                String title;
                // Only the value "1" marks a group message; its title becomes "conversation ·
                // title".
                if (Intrinsics.areEqual(data.get("group"), "1")) {
                    title = data.get("conversation") + " · " + data.get("title");
                } else {
                    title = data.get("title");
                }

                NotificationCompatBuilder b = new NotificationCompatBuilder(this, "connect_messages_v1");
                b.notification.icon = R.drawable.ic_connect_message;
                b.contentTitle = NotificationCompatBuilder.limitCharSequenceLength(title);
                b.contentText = NotificationCompatBuilder.limitCharSequenceLength(data.get("body"));
                BigTextStyle msgStyle = new BigTextStyle();
                msgStyle.bigText = NotificationCompatBuilder.limitCharSequenceLength(data.get("body"));
                b.setStyle(msgStyle);

                // Only routing keys are forwarded to the opened screen.
                Map<String, String> extras = new LinkedHashMap<String, String>();
                EntrySet entries = data.entrySet();
                Iterator it = entries.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) next;
                    String key = entry.getKey();
                    String[] names = new String[]{"target", "group", "conversation"};
                    java.util.List<String> keys = ArraysKt.asList(names);
                    // Exact key match, so keys such as "target_id" are not forwarded.
                    if (keys.contains(key)) {
                        extras.put(entry.getKey(), entry.getValue());
                    }
                }
                PendingIntent intent = ConnectPushHelper.buildActivityIntent(this, "message", event, extras);
                b.contentIntent = intent;
                b.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                b.visibility = Notification.VISIBILITY_PRIVATE;
                b.priority = Notification.PRIORITY_HIGH;
                Notification messageNotification = b.build();

                NotificationManager manager = getSystemService(NotificationManager.class);
                int nid = ("message:" + event).hashCode();
                // Uses the same id scheme as missed and schedule, with a "message:" prefix so the
                // three kinds do not share an id for one event.
                manager.notify(10000 + (nid & 0x3fffffff), messageNotification);
                break;
            default:
                break;
        }
    }
}
