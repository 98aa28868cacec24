/*
 * Robolectric tests for ConnectPushHelper, whose integer kind picks the role it plays, and for the
 * package helpers and classes around it: result and diagnostic logging, task results, executor
 * choice, scheduler settings, native-library lookup inside APK zips, copying content URIs to cache
 * with sanitized names, event scheduling, and TaskRunnable, whose last constructor argument
 * selects the action it runs. Each test wires small fakes into the code and checks only observable
 * effects: log entries, returned objects, lists the fakes fill or files written.
 */
package unnamed;

import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ConnectPushHelper.*;

import android.app.Application;
import android.content.*;
import android.content.pm.ApplicationInfo;
import android.database.*;
import android.net.Uri;
import android.os.*;
import android.util.Log;
import android.webkit.MimeTypeMap;
import com.cloudwebrtc.webrtc.GetUserMediaImpl;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.*;
import java.util.zip.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.webrtc.*;
import org.webrtc.audio.JavaAudioDeviceModule;

@RunWith(RobolectricTestRunner.class)
public class ConnectPushHelperRolesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void diagnosticsLogResultNames() {
        IOException failure = new IOException("disk");
        // Results are logged under the ProfileInstaller tag in call order: 2 gives a debug
        // RESULT_ALREADY_INSTALLED, 7 an error RESULT_IO_EXCEPTION carrying the same exception,
        // and the diagnostic logs DIAGNOSTIC_PROFILE_IS_COMPRESSED.
        instanceOne.onResultReceived(2, null);
        instanceOne.onResultReceived(7, failure);
        instanceOne.onDiagnosticReceived();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ProfileInstaller");
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("RESULT_ALREADY_INSTALLED", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("RESULT_IO_EXCEPTION", logs.get(1).msg);
        assertSame(failure, logs.get(1).throwable);
        assertEquals("DIAGNOSTIC_PROFILE_IS_COMPRESSED", logs.get(2).msg);
    }

    @Test
    public void thenGivesResultTask() {
        // then gives a task completed with the bundle itself, but with a null result once the
        // bundle has a "google.messenger" key.
        Bundle bundle = new Bundle();
        assertSame(bundle, ((TaskImpl) instanceOne.then(bundle)).getResult());
        bundle.putString("google.messenger", "x");
        assertNull(((TaskImpl) instanceOne.then(bundle)).getResult());
    }

    @Test
    public void createWrapsExecutorByKind() {
        List<String> ran = new ArrayList<>();
        Map<QualifiedKey, Executor> executors = new HashMap<>();
        for (Class qualifier : new Class[]{BackgroundQualifier.class, BlockingQualifier.class, LightweightQualifier.class}) {
            // Each qualifier maps to an executor that records its simple name, and create gets the
            // map's get as its lookup, so the recorded order shows kinds 3, 4 and 1 pick
            // background, blocking and lightweight.
            executors.put(new QualifiedKey(qualifier, Executor.class), task -> ran.add(qualifier.getSimpleName()));
        }
        for (int kind : new int[]{3, 4, 1}) {
            ((ExecutorWrapper) new ConnectPushHelper(kind).create(executors::get)).execute(() -> { });
        }
        assertEquals(Arrays.asList("BackgroundQualifier", "BlockingQualifier", "LightweightQualifier"), ran);
    }

    @Test
    public void getGivesSchedulerSettings() {
        // Three priorities with delays in ms: DEFAULT 30000, HIGHEST 1000 and VERY_LOW 86400000
        // (one day) with only DEVICE_IDLE; the clock must be within 60 s of wall time.
        SchedulerSettings settings = (SchedulerSettings) instanceOne.get();
        Map configs = settings.configs;
        PriorityConfig veryLow = (PriorityConfig) configs.get(EventPriority.VERY_LOW);
        assertEquals(3, configs.size());
        assertEquals(30000L, ((PriorityConfig) configs.get(EventPriority.DEFAULT)).delta);
        assertEquals(1000L, ((PriorityConfig) configs.get(EventPriority.HIGHEST)).delta);
        assertEquals(86400000L, veryLow.delta);
        assertEquals(Collections.singleton(SchedulingFlag.DEVICE_IDLE), veryLow.flags);
        assertTrue(Math.abs(settings.clock.getTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void nativeLibrariesFoundInSourceApks() throws IOException {
        ApplicationInfo info = new ApplicationInfo();
        // Every zip entry's content is its own path; mips has libfoo.so only in a nested folder
        // and otherwise only libbar.so, so only x86, arm64-v8a and the split's armeabi-v7a count
        // as directories holding libfoo.so.
        info.sourceDir = zip("base.apk", "lib/x86/libfoo.so", "lib/arm64-v8a/libfoo.so", "lib/mips/deep/libfoo.so", "lib/mips/libbar.so");
        info.splitSourceDirs = new String[]{zip("split.apk", "lib/armeabi-v7a/libfoo.so")};
        // Overrides getApplicationInfo so the lookup reads the temporary base and split APK paths.
        Context context = new ContextWrapper(app) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                return info;
            }
        };
        assertEquals(new HashSet<>(Arrays.asList("x86", "arm64-v8a", "armeabi-v7a")),
                new HashSet<>(Arrays.asList(findLibDirs(context, "libfoo.so"))));
        // ABIs are tried in the given order: mips has no direct match, so arm64-v8a wins, shown by
        // the entry's content equalling its path.
        NativeLibEntry found = find(context, "mips", "arm64-v8a", "x86");
        assertEquals("lib/arm64-v8a/libfoo.so", new String(found.zipFile.getInputStream(found.entry).readAllBytes()));
        found.zipFile.close();
        // armeabi-v7a exists only in the split, so the returned zip must be the split APK.
        found = find(context, "armeabi-v7a");
        assertEquals(info.splitSourceDirs[0], found.zipFile.getName());
        found.zipFile.close();
        // No ABI with a direct libfoo.so gives null.
        assertNull(find(context, "mips"));
    }

    @Test
    public void copyUriToCacheKeepsSafeName() throws IOException {
        // The provider answers only for the files.test authority, and the png mapping lets a MIME
        // type turn into a file extension.
        Robolectric.setupContentProvider(NamedFiles.class, "files.test");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        // "named" reports display name ../up/photo.heic and type image/png, so the copy is
        // photo.png: folders dropped and the extension taken from the type.
        File first = new File(copyUriToCache(app, content("named")));
        // "anonymous" has neither name nor type, so the fallback name image_picker.jpg is used.
        File second = new File(copyUriToCache(app, content("anonymous")));
        assertEquals("photo.png", first.getName());
        assertEquals("named", Files.readString(first.toPath()));
        assertEquals("image_picker.jpg", second.getName());
        // Each copy lands in its own subdirectory of the cache directory, so two copies never
        // share a parent.
        assertEquals(app.getCacheDir().getCanonicalFile(), first.getParentFile().getParentFile().getCanonicalFile());
        assertNotEquals(first.getParent(), second.getParent());

        // Directory parts and double dots do not survive: "../a/x..y" becomes "x_y".
        assertEquals("x_y", sanitizeFileName("../a/x..y"));
        String directory = temp.getRoot().getCanonicalPath();
        // A path inside the directory comes back as its File; one that leaves it through ".."
        // throws IllegalArgumentException.
        assertEquals(new File(directory, "in"), validateCanonicalFile(directory + "/in", directory));
        assertThrows(IllegalArgumentException.class, () -> validateCanonicalFile(directory + "/../out", directory));
    }

    @Test
    public void eventPersistedOnlyForRegisteredBackend() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        // Sends the scheduler's log output to an in-memory buffer so the warning text can be
        // checked; the handler is removed at the end of the test.
        EventScheduler.LOGGER.addHandler(handler);
        EventScheduler scheduler = new EventScheduler();
        OutgoingEvent decorated = new OutgoingEvent();
        // Only "cct" is registered, and its backend turns any event into decorated; a run for it
        // stores decorated under its routing info and reports null, while "none" reports an
        // IllegalArgumentException and logs a not-registered warning instead of a scheduling
        // error.
        scheduler.backendRegistry.put("cct", (DecoratingBackend) event -> decorated);
        RoutingInfo known = new RoutingInfo("cct");
        List<Exception> told = new ArrayList<>();
        new TaskRunnable(scheduler, known, told::add, new OutgoingEvent()).run();
        new TaskRunnable(scheduler, new RoutingInfo("none"), told::add, new OutgoingEvent()).run();
        assertEquals(Collections.singletonMap(known, singletonList(decorated)), scheduler.store);
        assertNull(told.get(0));
        assertTrue(told.get(1) instanceof IllegalArgumentException);
        handler.flush();
        assertTrue(log.toString().contains("WARNING: Transport backend 'none' is not registered"));
        assertFalse(log.toString().contains("Error scheduling"));
        EventScheduler.LOGGER.removeHandler(handler);
    }

    @Test
    public void stopRecordingAnswersOnMainHandler() {
        PluginHost host = new PluginHost();
        JavaAudioDeviceModule module = new JavaAudioDeviceModule();
        // Kind 8 stops recording: the first run succeeds with [null], the second finds nothing to
        // stop and answers ["error", "No recording in progress", null].
        module.recording = true;
        List<Object> answers = new ArrayList<>();
        ResultWrapper callback = new ResultWrapper(answers::add);
        new TaskRunnable(module, host, callback, 8).run();
        new TaskRunnable(module, host, callback, 8).run();
        assertFalse(module.recording);
        // Answers are posted to the main looper, so none arrive until it is idled.
        assertTrue(answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(singletonList(null), Arrays.asList("error", "No recording in progress", null)), answers);
    }

    @Test
    public void mediaKindsReachTheirTargets() {
        EglRenderer renderer = new EglRenderer();
        CountDownLatch latch = new CountDownLatch(2);
        EglRenderer.FrameListener frameListener = new EglRenderer.FrameListener() { };
        EglRenderer.RenderListener renderListener = new EglRenderer.RenderListener() { };
        // Kind 2 adds a frame listener and kind 3 a render listener, each counting the latch down
        // once.
        new TaskRunnable(renderer, latch, frameListener, 2).run();
        new TaskRunnable(renderer, latch, renderListener, 3).run();
        assertEquals(0, latch.getCount());
        assertEquals(singletonList(frameListener), renderer.frameListeners);
        assertEquals(singletonList(renderListener), renderer.renderListeners);

        GetUserMediaImpl media = new GetUserMediaImpl();
        List<String> ran = new ArrayList<>();
        // Kind 5 records request 7 on the media object and then runs the given runnable.
        new TaskRunnable(media, 7, (Runnable) () -> ran.add("then"), 5).run();
        assertEquals(singletonList(7), media.requests);
        assertEquals(singletonList("then"), ran);

        VideoFileRenderer fileRenderer = new VideoFileRenderer();
        VideoFrame frame = new VideoFrame();
        // Kind 11 hands the frame to the file renderer, which keeps it in frames.
        new TaskRunnable(fileRenderer, new VideoFrame.I420Buffer(), frame, 11).run();
        assertEquals(singletonList(frame), fileRenderer.frames);
    }

    private NativeLibEntry find(Context context, String... abis) {
        // Looks up libfoo.so with the given ABI preference order.
        return findNativeLibrary(context, abis, "libfoo.so", new LibraryLoader(0));
    }

    private Uri content(String path) {
        Uri uri = Uri.parse("content://files.test/" + path);
        // The registered stream holds the path's bytes, so the copied "named" file must contain
        // "named".
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(path.getBytes()));
        return uri;
    }

    /**
     * Writes each entry with its own name as content and returns the zip's path.
     */
    private String zip(String name, String... entries) throws IOException {
        File file = temp.newFile(name);
        try (ZipOutputStream output = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                output.putNextEntry(new ZipEntry(entry));
                output.write(entry.getBytes());
            }
        }
        return file.getPath();
    }

    /**
     * Only paths ending in "named" get a display-name row and a type; all others get an empty
     * cursor and a null type, which drives the fallback name.
     */
    public static class NamedFiles extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] arguments, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            if (uri.getPath().endsWith("named")) {
                cursor.addRow(new Object[]{"../up/photo.heic"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return uri.getPath().endsWith("named") ? "image/png" : null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] arguments) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] arguments) { return 0; }
    }
}
