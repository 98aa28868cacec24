/*
 * Tests the documents channel of MainActivity. pick starts an ACTION_OPEN_DOCUMENT picker with
 * request code 8120, and the pending call is answered only when onActivityResult arrives. open
 * writes the given bytes to a cache file and starts a viewer through the documents FileProvider.
 * Docs serves the picked URI: its static content supplies the file bytes, and query names every
 * URI notes.pdf.
 */
package com.fentenia.abda_connect;

import static com.fentenia.abda_connect.ConnectTestSupport.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    /**
     * Each test gets a freshly set-up activity, so no picker is pending when a test begins.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void pickAnswersTheDocumentOnceAndRefusesASecondPicker() throws Exception {
        Robolectric.setupContentProvider(Docs.class, "docs");
        AtomicReference<Object> reply = pick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8120, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // A second pick while the first is open is answered at once with the busy triple, and the
        // first call stays waiting.
        assertEquals(Arrays.asList("busy", "Selection deja ouverte", null), call(activity, "documents", "pick", null));
        // Content is set only here, because openFile reads the static field when the activity
        // opens the returned URI.
        Docs.content = new byte[]{1, 2, 3};
        activity.onActivityResult(8120, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/x")));
        ConnectTestSupport.await(() -> reply.get() != null);
        // Success is a one-element list holding a map with the provider's display name and the
        // full bytes.
        Map answer = (Map) ((List) reply.get()).get(0);
        assertEquals("notes.pdf", answer.get("name"));
        assertArrayEquals(Docs.content, (byte[]) answer.get("bytes"));
    }

    @Test
    public void pickRefusesTooLargeAndAnswersNullOnCancel() throws Exception {
        Robolectric.setupContentProvider(Docs.class, "docs");
        AtomicReference<Object> reply = pick();
        // One byte past 2097152 (2 × 1024 × 1024) is refused with the file error.
        Docs.content = new byte[2097152 + 1];
        activity.onActivityResult(8120, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/x")));
        ConnectTestSupport.await(() -> reply.get() != null);
        assertEquals(Arrays.asList("file", "Maximum 2 Mo par fichier", null), reply.get());
        AtomicReference<Object> cancelled = pick();
        activity.onActivityResult(8120, Activity.RESULT_CANCELED, null);
        // The cancel is answered within onActivityResult with a list holding one null, so no wait
        // is needed.
        assertEquals(Arrays.asList((Object) null), cancelled.get());
    }

    @Test
    public void openWritesASafeFileAndShowsItThroughTheProvider() throws Exception {
        // FileProvider roots are cached statically and must be dropped before this test's cache
        // dir can be resolved.
        ConnectTestSupport.forgetFileProviderRoots();
        byte[] bytes = {7, 8};
        // The name a/b:c.pdf checks that the slash and the colon become underscores in the stored
        // file name.
        assertEquals(List.of(true), call(activity, "documents", "open", Map.of("bytes", bytes, "name", "a/b:c.pdf", "mime", "application/pdf")));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = view.getData();
        assertEquals("com.fentenia.abda_connect.documents", uri.getAuthority());
        // The stored name carries a prefix ending in a hyphen, so only the sanitized suffix is
        // asserted.
        assertTrue(uri.getLastPathSegment().endsWith("-a_b_c.pdf"));
        File written = new File(new File(activity.getCacheDir(), "documents"), uri.getLastPathSegment());
        assertArrayEquals(bytes, Files.readAllBytes(written.toPath()));
        // A call without bytes is answered with the size error triple.
        assertEquals(Arrays.asList("size", "Fichier invalide", null), call(activity, "documents", "open", Map.of("name", "x.pdf")));
        // With activity checking on, starting an intent that nothing resolves fails, so open
        // reports the viewer error code.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("viewer", ((List) call(activity, "documents", "open", Map.of("bytes", bytes))).get(0));
    }

    private AtomicReference<Object> pick() {
        AtomicReference<Object> reply = new AtomicReference<>();
        // Unlike ConnectTestSupport.call, this neither idles nor waits: the picker starts, and the
        // reply stays unset until the test delivers a result.
        activity.messenger.deliver("abda_connect/documents", new MethodCall("pick", null), reply::set);
        return reply;
    }

    public static final class Docs extends ContentProvider {
        /**
         * Shared by every provider instance and set by each test before it delivers the result.
         */
        static byte[] content;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                // Each open writes content to a new temp file and returns a read-only descriptor
                // for it.
                File file = File.createTempFile("doc", null);
                Files.write(file.toPath(), content);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                throw new java.io.FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Offers only the display-name column, whatever projection is asked for; this is the
            // name the pick answer reports.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{"notes.pdf"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
