/*
 * Keeps one helper for an Android calling and messaging client. It stores an AES-GCM encrypted
 * session token and a binding id in the private "connect_push" preferences, and sends form-encoded
 * POST requests with a bearer token to a remote JSON API. It also builds incoming-call
 * notifications, pending intents and channels, finds native libraries inside the installed APKs,
 * and copies content URIs into the cache. The same class also acts as a callback, factory, clock
 * and scheduler-settings provider, with `kind` choosing the executor in `create`.
 * `getSessionToken` must return a token before `registerPushToken` or `postApi` will reach the
 * network, and a 401 reply wipes that state through `clearSession`.
 */
package unnamed;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.MimeTypeMap;

import com.fentenia.abda_connect.ConnectCallReceiver;
import com.fentenia.abda_connect.ConnectCallService;
import com.fentenia.abda_connect.ConnectIncomingActivity;
import com.fentenia.abda_connect.ConnectMessagingService;
import com.fentenia.abda_connect.ConnectRingingService;
import com.fentenia.abda_connect.MainActivity;
import com.fentenia.abda_connect.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance shares all behaviour except `kind`, which only `create` reads: 3 selects the
 * background executor, 4 the blocking one, and any other value the lightweight one.
 */
public class ConnectPushHelper implements ValueProvider, TimeSource, InstanceFactory, ResultContinuation, InstallDiagnostics {
    public static ConnectPushHelper fallbackInstance;
    public static ConnectPushHelper instance;
    public final int kind;
    public static final ConnectPushHelper instanceOne = new ConnectPushHelper(1);
    public static final ConnectPushHelper instanceTwo = new ConnectPushHelper(2);
    public static final ConnectPushHelper instanceThree = new ConnectPushHelper(3);
    public static final ConnectPushHelper instanceFour = new ConnectPushHelper(4);
    public static final ConnectPushHelper instanceFive = new ConnectPushHelper(5);
    public static final ConnectPushHelper instanceSix = new ConnectPushHelper(6);
    public static final ConnectPushHelper instanceSeven = new ConnectPushHelper(7);
    public static final ConnectPushHelper instanceEight = new ConnectPushHelper(8);

    /**
     * The options argument is ignored and `kind` is fixed at 13, which `create` sends down its
     * default (lightweight executor) branch.
     */
    public ConnectPushHelper(Options options) {
        this.kind = 13;
    }

    public ConnectPushHelper(int kind) {
        this.kind = kind;
    }

    /**
     * Returns silently when the push payload has no "job_id". Otherwise the fetch runs on a new
     * thread per message, so the calling messaging callback is not blocked by it.
     */
    public static void startJobFetch(ConnectMessagingService connectMessagingService, MessageData data, String value) {
        String jobId = (String) data.get("job_id");
        if (jobId == null) {
            return;
        }

        new Thread(new TaskRunnable(connectMessagingService, jobId, value, 0)).start();
    }

    /**
     * `token.getClass()` forces a NullPointerException for a null token before any work. Without a
     * decryptable stored session the method returns without touching the network.
     */
    public void registerPushToken(Context context, String token) throws IOException, JSONException {
        token.getClass();

        if (getSessionToken(context) == null) {
            return;
        }

        Pair tokenPair = new Pair("token", token);
        String binding = getBindingId(context);

        Pair bindingPair = new Pair("binding", binding);
        // A missing installation id is sent as an empty value, so the request always carries all
        // three fields: token, binding and installation.
        String string = context.getSharedPreferences("connect_push", Context.MODE_PRIVATE).getString("installation", "");

        if (string == null) {
            string = "";
        }

        postApi(context, "push_register", MapsKt.mapOf(tokenPair, bindingPair, new Pair("installation", string)));
    }

    @Override
    public void onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Maps profile-installer result codes to log labels; code 9 and any unknown code log an empty
     * label.
     */
    @Override
    public void onResultReceived(int code, Object data) {
        String str;

        switch (code) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                str = "";
                break;
        }

        // Codes 6, 7 and 8 log at error level with `data` cast to Throwable, so for those codes
        // callers must pass a Throwable or null, or the cast fails.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", str, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", str);
        }
    }

    /**
     * Sends the entries of `map` as a form body to the API endpoint named by `action` and returns
     * the parsed JSON reply. Any status outside 200..299 or a 401 throws IllegalStateException
     * instead of returning. When no session decrypts, it calls `Failures.illegalState` and returns
     * null.
     */
    public JSONObject postApi(Context context, String action, Map map) throws IOException, JSONException {
        String sessionToken = getSessionToken(context);

        if (sessionToken == null) {
            Failures.illegalState("Connexion requise");
            return null;
        }

        // `action` is concatenated into the query string without encoding, so callers must pass
        // plain identifiers such as "push_register".
        URLConnection connection = new URL("https://api.example/pages/connect_api.php?action=".concat(action)).openConnection();
        // The URL is always https, so the connection can be cast to HttpsURLConnection.
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;

        try {
            httpsURLConnection.setRequestMethod("POST");
            // Connecting may take up to 5 s and each read up to 10 s before a
            // SocketTimeoutException ends the call.
            httpsURLConnection.setConnectTimeout(5000);
            httpsURLConnection.setReadTimeout(10000);
            httpsURLConnection.setRequestProperty("Authorization", "Bearer ".concat(sessionToken));
            httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpsURLConnection.setDoOutput(true);
            OutputStream outputStream = httpsURLConnection.getOutputStream();

            Charset charset;
            try {
                // Entries are joined with "&", with no prefix or suffix, and -1 means no entry
                // limit, so the "..." truncation marker never appears; `FormEncoder` renders each
                // key/value pair.
                String body = CollectionsKt.joinToString(map.entrySet(), "&", "", "", -1, "...", new FormEncoder(0));
                charset = Charsets.UTF_8;
                byte[] bodyBytes = body.getBytes(charset);
                outputStream.write(bodyBytes);
            } catch (Throwable th) {
                // `closeFinally` closes the stream while keeping the original failure as the
                // primary exception, which is then rethrown.
                CloseableKt.closeFinally(outputStream, th);
                throw th;
            }
            // The body stream is closed before the response code is read, which completes the
            // request.
            outputStream.close();

            // An expired session wipes the stored credentials
            if (httpsURLConnection.getResponseCode() == 401) {
                // Wiping the preferences removes the session, so every later call fails the
                // session check until a new session is stored.
                clearSession(context);
                throw new IllegalStateException("Session expir\u00e9e");
            }
            int responseCode = httpsURLConnection.getResponseCode();
            // Only 2xx passes: 204 is accepted, while 302 or 500 throw.
            if (200 > responseCode || responseCode >= 300) {
                throw new IllegalStateException("Service indisponible");
            }

            InputStream inputStream = httpsURLConnection.getInputStream();

            // The reply is decoded with the same UTF-8 charset used for the request body.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
            String response;
            try {
                StringWriter stringWriter = new StringWriter();
                char[] buffer = new char[8192];
                // Reads the reply in chunks of up to 8192 chars until `read` returns -1 at end of
                // stream.
                for (int read = bufferedReader.read(buffer); read >= 0; read = bufferedReader.read(buffer)) {
                    stringWriter.write(buffer, 0, read);
                }
                response = stringWriter.toString();
            } catch (Throwable th2) {
                CloseableKt.closeFinally(bufferedReader, th2);
                throw th2;
            }

            bufferedReader.close();
            // A reply that is not a JSON object raises JSONException to the caller.
            return new JSONObject(response);
        } finally {
            // Runs on every path, including the 401 and non-2xx throws, so the connection is
            // always released.
            httpsURLConnection.disconnect();
        }
    }

    @Override
    public PendingResult then(Object obj) {
        Bundle bundle = (Bundle) obj;
        int mode = MessagingDefaults.mode;

        if (bundle != null && bundle.containsKey("google.messenger")) {
            return TaskUtils.forResult(null);
        }

        return TaskUtils.forResult(bundle);
    }

    @Override
    public Object create(ComponentLookup lookup) {
        switch (this.kind) {
            case 3:
                Object executor = lookup.get(new QualifiedKey(BackgroundQualifier.class, Executor.class));
                executor.getClass();
                return new ExecutorWrapper((Executor) executor);
            case 4:
                Object executor2 = lookup.get(new QualifiedKey(BlockingQualifier.class, Executor.class));
                executor2.getClass();
                return new ExecutorWrapper((Executor) executor2);
            default:
                Object executor3 = lookup.get(new QualifiedKey(LightweightQualifier.class, Executor.class));
                executor3.getClass();
                return new ExecutorWrapper((Executor) executor3);
        }
    }

    /**
     * Leaves both arguments untouched.
     */
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info, NodeInfoCompat nodeInfo) {
    }

    @Override
    public Object get() {
        // `getTime` ignores `kind`, so this instance just supplies wall-clock milliseconds.
        ConnectPushHelper clock = new ConnectPushHelper(20);
        HashMap map = new HashMap();
        Set set = Collections.EMPTY_SET;
        if (set == null) {
            Failures.nullValue("Null flags");
            return null;
        }

        PriorityConfig defaultConfig = new PriorityConfig(30000L, 86400000L, set);
        map.put(EventPriority.DEFAULT, defaultConfig);

        if (set == null) {
            Failures.nullValue("Null flags");
            return null;
        }
        PriorityConfig highestConfig = new PriorityConfig(1000L, 86400000L, set);
        map.put(EventPriority.HIGHEST, highestConfig);

        if (set == null) {
            Failures.nullValue("Null flags");
            return null;
        }
        SchedulingFlag[] flags = {SchedulingFlag.DEVICE_IDLE};
        Set<SchedulingFlag> idleFlags = Collections.unmodifiableSet(new HashSet(Arrays.asList(flags)));
        if (idleFlags == null) {
            Failures.nullValue("Null flags");
            return null;
        }

        PriorityConfig veryLowConfig = new PriorityConfig(86400000L, 86400000L, idleFlags);
        map.put(EventPriority.VERY_LOW, veryLowConfig);

        // Only three priorities are put into the map, so this check passes only while
        // EventPriority has no more than three values. Adding a value needs a matching config
        // here.
        if (map.keySet().size() < EventPriority.values().length) {
            Failures.illegalState("Not all priorities have been configured");
            return null;
        }

        new HashMap();
        return new SchedulerSettings(clock, map);
    }

    /**
     * Records the dismissal time under "dismissed_<room>" with `apply`, which writes
     * asynchronously. If the currently ringing service is ringing this same room, it posts a
     * runnable onto that service's handler. The call notification is then cancelled using the same
     * id scheme it was posted with.
     */
    public static void dismissCall(Context context, String room) {
        context.getSharedPreferences("connect_push", Context.MODE_PRIVATE).edit().putLong("dismissed_".concat(room), System.currentTimeMillis()).apply();
        ConnectRingingService connectRingingService = ConnectRingingService.current;

        if (connectRingingService != null && Intrinsics.areEqual(connectRingingService.room, room)) {
            connectRingingService.handler.post(new ServiceRunnable(connectRingingService, 0));
        }

        NotificationManager systemService = context.getSystemService(NotificationManager.class);
        systemService.cancel(callNotificationId(room));
    }

    /**
     * Builds the ongoing incoming-call notification from a push map. The map is read for "event",
     * "title", "body" and "ring_seconds", and its values must be strings. The full-screen intent
     * hands the whole map as JSON to ConnectIncomingActivity, together with the binding id.
     */
    public static Notification buildIncomingCallNotification(Service service, Map map, boolean silent) {
        String event = "";
        String eventValue = (String) map.get("event");
        if (eventValue != null) {
            event = eventValue;
        }

        Intent intent = new Intent(service, ConnectIncomingActivity.class).putExtra("data", new JSONObject(map).toString()).putExtra("binding", getBindingId(service));

        // The "screen:" prefix keeps this request code apart from the answer intent's code, so
        // neither PendingIntent overwrites the other's extras for the same event.
        PendingIntent activity = PendingIntent.getActivity(service, "screen:".concat(event).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = (String) map.get("title");

        // The fallback name applies only to the caller person; the content title below still uses
        // the raw map value, which may be null.
        if (title == null) {
            title = "Nova Meet";
        }

        CallPerson caller = new CallPerson();
        caller.name = title;
        caller.important = true;
        NotificationCompatBuilder builder = new NotificationCompatBuilder(service, "connect_calls_v1");
        builder.notification.icon = R.drawable.ic_connect_call;
        builder.contentTitle = NotificationCompatBuilder.limitCharSequenceLength((CharSequence) map.get("title"));
        builder.contentText = NotificationCompatBuilder.limitCharSequenceLength((CharSequence) map.get("body"));
        builder.category = "call";

        // Decline is delivered as a broadcast to ConnectCallReceiver, while answer opens
        // MainActivity, and both are keyed by the event.
        PendingIntent declineIntent = buildCallBroadcast(service, "decline", event);
        Map noExtras = Payloads.EMPTY;

        builder.setStyle(new CallNotificationStyle(1, caller, null, declineIntent, buildActivityIntent(service, "answer", event, noExtras)));
        // Tapping the notification body does the same as pressing answer.
        builder.contentIntent = buildActivityIntent(service, "answer", event, noExtras);
        builder.priority = Notification.PRIORITY_MAX;
        builder.visibility = Notification.VISIBILITY_PRIVATE;
        // Converts seconds to milliseconds: with no "ring_seconds", 45 passes through
        // `RingLimits.coerce`, and if unchanged the notification times out after 45000 ms.
        builder.timeoutAfter = ringTimeoutSeconds(map) * 1000;
        builder.fullScreenIntent = activity;
        builder.setFlag(Notification.FLAG_HIGH_PRIORITY, true);
        // `silent` lets a caller post the call without the channel's ringtone or vibration.
        builder.silent = silent;
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);

        Notification notification = builder.build();
        return notification;
    }

    /**
     * The action string "connect.<action>.<event>" (for example "connect.answer.abc") differs per
     * action and event, so the system does not treat two such intents as the same PendingIntent.
     * The request code is the hash of action+event, and FLAG_UPDATE_CURRENT replaces the extras of
     * an existing match. Values in `map` must be Strings or the cast fails.
     */
    public static PendingIntent buildActivityIntent(Context context, String action, String event, Map map) {
        Intent intent = new Intent(context, MainActivity.class).setAction("connect." + action + "." + event).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("connect_action", action).putExtra("event", event).putExtra("binding", getBindingId(context));
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            intent.putExtra((String) entry.getKey(), (String) entry.getValue());
        }

        PendingIntent activity = PendingIntent.getActivity(context, action.concat(event).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return activity;
    }

    /**
     * Ignores null and swallows close failures, so it fits cleanup paths where the main result
     * already stands.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException unused) {
            }
        }
    }

    /**
     * Returns the base APK first, then every split: with two splits the array has three paths, the
     * base at index 0.
     */
    public static String[] getSourceApkPaths(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String[] splitSourceDirs = applicationInfo.splitSourceDirs;
        if (splitSourceDirs == null || splitSourceDirs.length == 0) {
            return new String[]{applicationInfo.sourceDir};
        }

        String[] paths = new String[splitSourceDirs.length + 1];

        paths[0] = applicationInfo.sourceDir;
        System.arraycopy(splitSourceDirs, 0, paths, 1, splitSourceDirs.length);

        return paths;
    }

    /**
     * The request code is the hash of action+room, for example "decline"+"r1" gives
     * "decliner1".hashCode(). A repeated call for the same room therefore updates the existing
     * broadcast PendingIntent instead of adding one.
     */
    public static PendingIntent buildCallBroadcast(Context context, String action, String room) {
        Intent intent = new Intent(context, ConnectCallReceiver.class).setAction(action).putExtra("room", room).putExtra("binding", getBindingId(context));
        String requestKey = action.concat(room);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, requestKey.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return broadcast;
    }

    /**
     * Returns the empty string when no binding is stored, so callers can attach it to intents
     * without a null check.
     */
    public static String getBindingId(Context context) {
        String string = context.getSharedPreferences("connect_push", Context.MODE_PRIVATE).getString("binding", "");

        if (string == null) {
            return "";
        }
        return string;
    }

    /**
     * Creates the app's notification channels. Android keeps a channel's sound and vibration once
     * it exists, so changing those for a channel means a new id, which is what the "_v1" suffix
     * leaves room for.
     */
    public static void createNotificationChannels(ContextWrapper contextWrapper) {
        NotificationManager systemService = contextWrapper.getSystemService(NotificationManager.class);
        systemService.createNotificationChannel(new NotificationChannel("connect_messages_v1", "Messages", NotificationManager.IMPORTANCE_HIGH));
        systemService.createNotificationChannel(new NotificationChannel("connect_meetings_v1", "Invitations aux r\u00e9unions", NotificationManager.IMPORTANCE_HIGH));
        systemService.createNotificationChannel(new NotificationChannel("connect_missed_v1", "Appels manqu\u00e9s", NotificationManager.IMPORTANCE_HIGH));

        NotificationChannel notificationChannel = new NotificationChannel("connect_calls_v1", "Appels entrants", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableVibration(true);
        // The incoming-call channel plays the default ringtone with ringtone usage, so it follows
        // ringer volume rather than notification volume.
        notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        systemService.createNotificationChannel(notificationChannel);
        systemService.createNotificationChannel(new NotificationChannel("connect_active_v1", "Appel en cours", NotificationManager.IMPORTANCE_LOW));
    }

    public static int callNotificationId(String room) {
        // Masking with 0x3fffffff clears the two top bits, giving 0..1073741823. Adding 10000 then
        // gives a positive id from 10000 to 1073751823 that cannot overflow.
        return ("call:".concat(room).hashCode() & 0x3fffffff) + 10000;
    }

    /**
     * A missing or non-numeric "ring_seconds" (for example "abc") falls back to 45, and "60"
     * becomes 60; either value then passes through `RingLimits.coerce`.
     */
    public static long ringTimeoutSeconds(Map map) {
        String ringSeconds = (String) map.get("ring_seconds");

        long seconds = 45;
        if (ringSeconds != null) {
            Long parsed = StringsKt.toLongOrNull(ringSeconds);
            if (parsed != null) {
                seconds = parsed.longValue();
            }
        }
        return RingLimits.coerce(seconds);
    }

    /**
     * Collects the ABI directory names under which `libName` appears in any of the app's APKs. For
     * example, entry "lib/arm64-v8a/libfoo.so" with libName "libfoo.so" yields "arm64-v8a".
     * `libName` goes into the regex unquoted, so a '.' in it matches any character.
     */
    public static String[] findLibDirs(Context context, String libName) {
        char c = File.separatorChar;
        Pattern pattern = Pattern.compile("lib" + c + "([^\\" + c + "]*)" + c + libName);
        HashSet hashSet = new HashSet();

        for (String apkPath : getSourceApkPaths(context)) {
            try (ZipFile zipFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ)) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    Matcher matcher = pattern.matcher(entries.nextElement().getName());
                    if (matcher.matches()) {
                        hashSet.add(matcher.group(1));
                    }
                }
            } catch (IOException unused) {
                // An APK that cannot be opened is skipped, and the scan continues with the next
                // path.
                continue;
            }
        }

        // The names come from a HashSet, so each ABI appears once but in no defined order.
        return (String[]) hashSet.toArray(new String[hashSet.size()]);
    }

    /**
     * Searches the APKs in `getSourceApkPaths` order and the ABIs in the caller's order, so the
     * first ABI listed that has the library wins. On success the returned entry holds the
     * still-open ZipFile, which the caller must close. Returns null when no APK contains the
     * library.
     */
    public static NativeLibEntry findNativeLibrary(Context context, String[] abis, String libName, LibraryLoader loader) {
        for (String apkPath : getSourceApkPaths(context)) {
            ZipFile zipFile = null;
            // Opening the APK is retried up to five times
            for (int attempt = 0; attempt < 5; attempt++) {
                try {
                    zipFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
                    break;
                } catch (IOException unused) {
                }
            }
            // When all five opening attempts fail, `zipFile` stays null and this APK is skipped.
            if (zipFile != null) {
                // The ABI scan runs up to five passes over the same open file before it is closed.
                for (int i = 0; i < 5; i++) {
                    for (String abi : abis) {
                        char c = File.separatorChar;
                        String entryPath = "lib" + c + abi + c + libName;
                        loader.logDebug("Looking for %s in APK %s...", new Object[]{entryPath, apkPath});
                        ZipEntry entry = zipFile.getEntry(entryPath);
                        if (entry != null) {
                            NativeLibEntry result = new NativeLibEntry(2, false);
                            result.zipFile = zipFile;
                            result.entry = entry;
                            return result;
                        }
                    }
                }
                // Only APKs without a match are closed here; a matching one stays open inside the
                // result.
                closeQuietly(zipFile);
            }
        }
        return null;
    }

    /**
     * Copies the content behind `uri` into a new file in the cache and returns its path, or null
     * on any I/O, permission or path failure. A fresh UUID subdirectory per call lets two files
     * with the same display name coexist.
     */
    public static String copyUriToCache(Context context, Uri uri) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                return null;
            }

            String string = UUID.randomUUID().toString();

            File file = new File(context.getCacheDir(), string);
            file.mkdir();
            file.deleteOnExit();

            String fileName;
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null)) {
                // Takes the provider's display name from the first row if there is one, stripped
                // of directory parts and "..". Otherwise the name stays null.
                fileName = (cursor == null || !cursor.moveToFirst() || cursor.getColumnCount() < 1) ? null : sanitizeFileName(cursor.getString(0));
            }

            String fileExtension = getFileExtension(context, uri);

            if (fileName == null) {
                Log.w("FileUtils", "Cannot get file name for ".concat(String.valueOf(uri)));

                // With no display name, the file is called "image_picker" plus the detected
                // extension, or ".jpg" if none is known.
                fileName = "image_picker".concat(fileExtension == null ? ".jpg" : fileExtension);

            } else {
                // A known extension replaces the name's own: "photo.png" with MIME type image/jpeg
                // becomes "photo.jpg". A name without a dot just gets the extension appended.
                if (fileExtension != null) {
                    int lastDot = fileName.lastIndexOf('.');

                    if (lastDot >= 0) {
                        fileName = fileName.substring(0, lastDot);
                    }

                    fileName = fileName.concat(fileExtension);
                }
            }

            String targetPath = new File(file, fileName).getPath();
            String directoryPath = file.getCanonicalPath();

            // Rejects a target whose canonical path leaves the UUID directory. The
            // IllegalArgumentException this throws is caught below, so the method returns null.
            File targetFile = validateCanonicalFile(targetPath, directoryPath);
            try (OutputStream outputStream = new FileOutputStream(targetFile)) {
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte chunks until `read` returns -1.
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                return targetFile.getPath();
            }
        } catch (IOException | SecurityException | IllegalArgumentException unused) {
            return null;
        }
    }

    /**
     * Keeps only the text after the last '/' and then replaces ".." and "/" with "_". For example,
     * "a/b/..x.txt" becomes "..x.txt" and then "_x.txt".
     */
    public static String sanitizeFileName(String name) {
        if (name == null) {
            return null;
        }

        String[] forbidden = {"..", "/"};
        String[] parts = name.split("/");
        String result = parts[parts.length - 1];

        for (int i = 0; i < 2; i++) {
            result = result.replace(forbidden[i], "_");
        }

        return result;
    }

    /**
     * Returns an extension with a leading dot, such as ".png" for type image/png, or null. For
     * "content" URIs it comes from the provider's MIME type; for other URIs it comes from the
     * path. A null scheme or any lookup failure is caught and gives null.
     */
    public static String getFileExtension(Context context, Uri uri) {
        String extensionFromMimeType;
        try {
            if (uri.getScheme().equals("content")) {
                extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            } else {
                extensionFromMimeType = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            }
        } catch (Exception unused) {
            return null;
        }
        if (extensionFromMimeType != null && !extensionFromMimeType.isEmpty()) {
            return Helpers.concat(".", sanitizeFileName(extensionFromMimeType));
        }
        return null;
    }

    /**
     * Returns the file only when its canonical path starts with `directory`. Otherwise it throws
     * IllegalArgumentException, and any IOException from resolving the path is rethrown unchecked.
     */
    public static File validateCanonicalFile(String path, String directory) {
        try {
            File file = new File(path);
            String canonicalPath = file.getCanonicalPath();
            if (canonicalPath.startsWith(directory)) {
                return file;
            }
            throw new IllegalArgumentException("Trying to open path outside of the expected directory. File: " + file.getCanonicalPath() + " was expected to be within directory: " + directory + '.');
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Decrypts the stored session with the keystore key. A missing, corrupt or undecryptable value
     * returns null instead of throwing. It is synchronized with `clearSession`, so a read does not
     * interleave with a wipe on the same instance.
     */
    public synchronized String getSessionToken(Context context) {
        context.getClass();
        try {
            String string = context.getSharedPreferences("connect_push", Context.MODE_PRIVATE).getString("session", null);

            // A missing preference decodes to an empty array, which the length check turns into
            // null.
            byte[] bytes = Base64.decode(string == null ? "" : string, Base64.NO_WRAP);

            // 12-byte IV followed by ciphertext and 16-byte tag
            if (bytes.length < 29) {
                // 29 bytes is the smallest valid payload: a 12-byte IV, a 16-byte tag and at least
                // one ciphertext byte.
                return null;
            }

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // If the key does not exist yet it is created here, and decrypting old data with the
            // new key fails, so the method returns null.
            SecretKey secretKey = getOrCreateSecretKey();
            ArraysKt.copyOfRangeToIndexCheck(12, bytes.length);
            byte[] iv = Arrays.copyOfRange(bytes, 0, 12);

            // A 128-bit tag length matches the 16-byte tag at the end of the payload.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
            int length = bytes.length;
            ArraysKt.copyOfRangeToIndexCheck(length, bytes.length);
            byte[] cipherText = Arrays.copyOfRange(bytes, 12, length);
            // The slice from offset 12 holds ciphertext plus tag; `doFinal` checks the tag and
            // throws if the data was altered, which ends in null.
            byte[] plainText = cipher.doFinal(cipherText);
            Charset charset = Charsets.UTF_8;
            return new String(plainText, charset);
        } catch (Exception unused) {
            return null;
        }
    }

    public synchronized void clearSession(Context context) {
        // `commit` clears every key in "connect_push" (session, binding, installation,
        // dismissed_*) synchronously, so a following `getSessionToken` already sees no session.
        context.getSharedPreferences("connect_push", Context.MODE_PRIVATE).edit().clear().commit();

        NotificationManager systemService = context.getSystemService(NotificationManager.class);
        // Removes every notification this app posted, including active call notifications, then
        // stops the call service.
        systemService.cancelAll();

        context.stopService(new Intent(context, ConnectCallService.class));
    }

    /**
     * Returns the AES key stored under a fixed alias in AndroidKeyStore and creates it on first
     * use. The key is restricted to GCM without padding for encryption and decryption. Its
     * material stays inside the keystore; the app only holds a handle to it.
     */
    public static SecretKey getOrCreateSecretKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore provider needs `load(null)` before any lookup.
        keyStore.load(null);

        Key key = keyStore.getKey("abda_connect_push_session", null);
        // An entry under the alias that is not a secret key is treated as missing, so a new key is
        // generated.
        SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;

        if (secretKey != null) {
            return secretKey;
        }

        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        keyGenerator.init(new KeyGenParameterSpec.Builder("abda_connect_push_session", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").build());

        SecretKey generatedKey = keyGenerator.generateKey();

        return generatedKey;
    }

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception propagates unchanged. The
        // RuntimeException return type only lets callers write `throw sneakyThrow(e)`; the method
        // never returns normally.
        throw (T) thrown;
    }
}
