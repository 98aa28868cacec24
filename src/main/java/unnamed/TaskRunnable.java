/*
 * Runs one deferred task chosen by kind, reading payload, argument and extra as the types that
 * kind expects. The constructor's kind and the objects passed must therefore agree, or run throws
 * ClassCastException. The tasks cover push reporting, event scheduling, renderer listener and
 * frame helpers, message intent handling, media requests, document opening, audio routing,
 * stopping a recording, push token registration and reading a picked file. Kinds 8, 9 and 10 post
 * their outcome through a handler or runOnUiThread, and kind 1 is the only case that uses
 * callback.
 */
package unnamed;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.fentenia.abda_connect.JawalActivity;
import com.fentenia.abda_connect.MainActivity;
import com.cloudwebrtc.webrtc.GetUserMediaImpl;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

import org.webrtc.EglRenderer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.audio.JavaAudioDeviceModule;

public final class TaskRunnable implements Runnable {
    public final int kind;

    public final Object payload;

    public final Object extra;

    public final Object argument;

    /**
     * Set only by the event-scheduling constructor; the other constructors leave it null.
     */
    public ScheduleCallback callback;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    Service service = (Service) payload;
                    // The two entries become the request map of a push_received call, keyed job_id
                    // and status.
                    Pair[] entries = new Pair[2];
                    String jobId = (String) argument;
                    String status = (String) extra;
                    try {
                        ConnectPushHelper api = ConnectPushHelper.instanceOne;
                        entries[0] = new Pair("job_id", jobId);
                        entries[1] = new Pair("status", status);
                        api.postApi(service, "push_received", MapsKt.mapOf(entries));
                    } catch (Exception e) {
                        // reporting the push is best effort
                    }
                    return;
                }
            case 1:
                {
                    // Kind 1: the backend is looked up by the routing's backendName. An
                    // unregistered name logs a warning, and the event goes no further. The
                    // callback is told null on success, else the error.
                    EventScheduler scheduler = (EventScheduler) payload;
                    RoutingInfo routing = (RoutingInfo) argument;
                    String backendName = routing.backendName;
                    OutgoingEvent event = (OutgoingEvent) extra;
                    Logger logger = EventScheduler.LOGGER;
                    try {
                        TransportBackend backend = scheduler.backendRegistry.get(backendName);
                        if (backend == null) {
                            String message = "Transport backend '" + backendName + "' is not registered";
                            logger.warning(message);
                            callback.onSchedule(new IllegalArgumentException(message));
                        } else {
                            // The cast to DecoratingBackend sits inside the try, so a backend of
                            // another type reaches the callback as a ClassCastException.
                            OutgoingEvent decorated = ((DecoratingBackend) backend).decorate(event);
                            // The decorated event is persisted by a PersistEventTask run through
                            // the scheduler's guard, and success is reported only after runGuarded
                            // returns.
                            scheduler.guard.runGuarded(new PersistEventTask(scheduler, routing, decorated, 0));
                            callback.onSchedule(null);
                        }
                    } catch (Exception e) {
                        logger.warning("Error scheduling event " + e.getMessage());
                        callback.onSchedule(e);
                    }
                    return;
                }
            case 2:
                // Both renderer cases pass the latch to a static EglRenderer helper, so argument
                // must be the CountDownLatch and extra the listener.
                EglRenderer.addFrameListener((EglRenderer) payload, (CountDownLatch) argument, (EglRenderer.FrameListener) extra);
                return;
            case 3:
                EglRenderer.addRenderListener((EglRenderer) payload, (CountDownLatch) argument, (EglRenderer.RenderListener) extra);
                return;
            case 4:
                {
                    FirebaseMessagingService service = (FirebaseMessagingService) payload;
                    Intent intent = (Intent) argument;
                    CompletionSignal signal = (CompletionSignal) extra;
                    // The finally block completes the signal even when handleIntent throws, so a
                    // waiter is released, and the exception still leaves run.
                    try {
                        service.handleIntent(intent);
                    } finally {
                        signal.setResult(null);
                    }
                    return;
                }
            case 5:
                // Forwards the request code in argument and the runnable in extra to the media
                // implementation.
                GetUserMediaImpl.handleRequest((GetUserMediaImpl) payload, (Integer) argument, (Runnable) extra);
                return;
            case 6:
                {
                    JawalActivity activity = (JawalActivity) payload;
                    File file = (File) extra;
                    String mimeType = (String) argument;
                    // A finishing or destroyed activity gets no viewer and no toast.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        try {
                            // The content URI authority is the app's package name plus
                            // ".documents". An ActivityNotFoundException or SecurityException
                            // shows a toast instead.
                            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".documents", file);
                            // The read grant lets the viewer read the content URI.
                            activity.startActivity(new Intent("android.intent.action.VIEW").setDataAndType(uri, mimeType)
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                        } catch (ActivityNotFoundException | SecurityException e) {
                            activity.showToast("Installez un lecteur pour ouvrir ce type de document.");
                        }
                    }
                    return;
                }
            case 7:
                {
                    AudioRoutingController controller = (AudioRoutingController) payload;
                    DeviceChangeListener listener = (DeviceChangeListener) argument;
                    List devices = ((DevicePreference) extra).devices;
                    AudioDeviceSwitcher switcher = controller.switcher;
                    // The switcher is built only once per controller and reused until HandlerTask
                    // clears it. The listener is attached only while building, so a later run with
                    // another listener keeps the first one.
                    if (switcher == null) {
                        Context context = controller.context;
                        AudioLogger logger = new AudioLogger(1);
                        // API 31 and above gets ModernAudioSwitcher, wired to the audio service,
                        // an SCO manager and a device callback handler on the main looper, all
                        // sharing one SharedAudioState. Older versions use LegacyAudioSwitcher.
                        if (Build.VERSION.SDK_INT >= 31) {
                            SharedAudioState audioState = new SharedAudioState(false);
                            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            ScoManager scoManager = new ScoManager(context, audioState, manager, logger);
                            Looper mainLooper = Looper.getMainLooper();
                            Handler handler = new Handler(mainLooper);
                            DeviceCallbackHandler callbackHandler = new DeviceCallbackHandler(manager, handler, audioState);
                            switcher = new ModernAudioSwitcher(context, logger, callbackHandler, audioState, devices, scoManager);
                        } else {
                            switcher = new LegacyAudioSwitcher(context, false, logger, devices);
                        }
                        AudioRoutingController.attachListener(switcher, listener);
                        switcher.setCallback(new SwitchCallback(6));
                        controller.switcher = switcher;
                    }
                    // The started flag keeps a second run from restarting the switcher or
                    // selecting devices again; HandlerTask resets it after stopping.
                    if (!controller.started) {
                        switcher.start();
                        switcher.selectDevices(devices);
                        controller.started = true;
                    }
                    return;
                }
            case 8:
                {
                    JavaAudioDeviceModule module = (JavaAudioDeviceModule) payload;
                    Handler mainHandler = ((PluginHost) argument).mainHandler;
                    ResultCallback callback = (ResultCallback) extra;
                    try {
                        // Stopping runs on the current thread, while the outcome goes through
                        // mainHandler: CallbackRunnable kind 0 on success, or DeferredCall 16 with
                        // the throwable on failure. Catching Throwable routes errors as well as
                        // exceptions to the callback.
                        module.requestStopRecording();
                        mainHandler.post(new CallbackRunnable(callback, 0));
                    } catch (Throwable t) {
                        mainHandler.post(new DeferredCall(16, callback, t));
                    }
                    return;
                }
            case 9:
                {
                    Activity activity = (MainActivity) payload;
                    String value = (String) argument;
                    ResultCallback callback = (ResultCallback) extra;
                    try {
                        ConnectPushHelper api = ConnectPushHelper.instanceOne;
                        // Registration runs on the calling thread. The UI thread then gets
                        // CallbackRunnable kind 3 on success, or kind 4 on any exception.
                        api.registerPushToken(activity, value);
                        activity.runOnUiThread(new CallbackRunnable(callback, 3));
                    } catch (Exception e) {
                        activity.runOnUiThread(new CallbackRunnable(callback, 4));
                    }
                    return;
                }
            case 10:
                {
                    MainActivity activity = (MainActivity) payload;
                    Uri uri = (Uri) argument;
                    PendingResult result = (PendingResult) extra;
                    try {
                        // The display name defaults to "document" when the provider returns no
                        // cursor or no row.
                        String name = "document";
                        Cursor cursor = activity.getContentResolver()
                                .query(uri, new String[]{"_display_name"}, null, null, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    name = cursor.getString(0);
                                }
                            } catch (Throwable t) {
                                // closeFinally closes the cursor and keeps the original throwable
                                // as the one that is rethrown.
                                CloseableKt.closeFinally(cursor, t);
                                throw t;
                            }
                            cursor.close();
                        }
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        InputStream input = activity.getContentResolver().openInputStream(uri);
                        if (input == null) {
                            // A null stream fails like any other error: the outer catch reports it
                            // through DeferredCall 18.
                            throw new IllegalArgumentException("Fichier inaccessible");
                        }
                        try {
                            byte[] buffer = new byte[8192];
                            while (true) {
                                int read = input.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                // The check runs before writing, so output never grows past
                                // MAX_FILE_SIZE, and a file of exactly that size passes. With a
                                // limit of 2,097,152 and 2,090,000 buffered, a full 8192-byte read
                                // makes 2,098,192 and fails.
                                if (output.size() + read > activity.MAX_FILE_SIZE) {
                                    throw new IllegalArgumentException("Maximum 2 Mo par fichier");
                                }
                                output.write(buffer, 0, read);
                            }
                        } catch (Throwable t) {
                            // The same close-and-rethrow applies to the input stream; the size
                            // error thrown above also leaves here and reaches the outer catch.
                            CloseableKt.closeFinally(input, t);
                            throw t;
                        }
                        input.close();
                        Pair[] entries = new Pair[2];
                        entries[0] = new Pair("name", name);
                        byte[] bytes = output.toByteArray();
                        entries[1] = new Pair("bytes", bytes);
                        Map map = MapsKt.mapOf(entries);
                        // On success the UI thread gets DeferredCall 17 with a map of the display
                        // name and the file bytes.
                        activity.runOnUiThread(new DeferredCall(17, result, map));
                        return;
                    } catch (Exception e) {
                        activity.runOnUiThread(new DeferredCall(18, result, e));
                    }
                    return;
                }
            // Any kind outside 0 to 10 writes the I420 buffer in argument along with the frame in
            // extra.
            default:
                VideoFileRenderer.writeFrame((VideoFileRenderer) payload, (VideoFrame.I420Buffer) argument, (VideoFrame) extra);
                return;
        }
    }

    /**
     * The only constructor that sets callback. Kind 1 needs it, since that case calls onSchedule
     * on every path.
     */
    public TaskRunnable(final EventScheduler parent, final RoutingInfo transportContext, final ScheduleCallback callback, final OutgoingEvent event) {
        this.kind = 1;
        this.payload = parent;
        this.argument = transportContext;
        this.extra = event;
        this.callback = callback;
    }

    /**
     * Builds the document-open task of kind 6, with the MIME type in argument and the file in
     * extra.
     */
    public TaskRunnable(JawalActivity activity, File file, String mimeType) {
        this.kind = 6;
        this.payload = activity;
        this.extra = file;
        this.argument = mimeType;
    }

    /**
     * Generic constructor for the other kinds; callback stays null.
     */
    public TaskRunnable(Object payload, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.argument = argument;
        this.extra = extra;
    }
}
