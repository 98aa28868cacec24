/*
 * Robolectric tests that drive SecureStorageHandler through its constructors, where the argument
 * list and trailing int pick what the handler does: encrypted writes, migration and key-relocation
 * callbacks, a provider factory, a singleton, spannable text, cached permission checks and a
 * message channel. Each test uses real SharedPreferences from the Robolectric application, so it
 * checks stored data directly rather than through the handler. Encryption is checked with one
 * AES-GCM setup from gcm, so the test can decrypt what the handler stored and seal what it must
 * read. Outcome records which callback fired, so each case can assert success, the error or the
 * provided value.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.style.LocaleSpan;
import android.text.style.TtsSpan;
import android.text.style.URLSpan;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageHandlerTest {
    /**
     * Preferences key under which the relocation test plants the app key entry and later reads the
     * rewritten one.
     */
    private static final String APP_KEY_ENTRY = "BVGhinzTuxvS8tUBjn2M8GDVmtnQcMTBoE5CzLEWgkL2bQDduRWITXxENBDrG";
    /**
     * The Robolectric application, so preference names given to SecureStorage and KeyStoreConfig
     * open the same files the test reads.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void writeStoresEncryptedValueAndRetriesOnlyWhenResetAllowed() throws Exception {
        SecureStorage storage = new SecureStorage(context, "plain", false);
        // cipherFailing(0) encrypts on its first call, so the write succeeds and the Base64
        // preference decrypts back to secret with the same key.
        assertTrue(write(storage, cipherFailing(0)).succeeded);
        byte[] stored = Base64.decode(storage.preferences.getString("token", null), 0);
        assertEquals("secret", new String(gcm(Cipher.DECRYPT_MODE).doFinal(stored), UTF_8));

        // Without reset allowed, a single cipher failure goes straight to the callback and is not
        // retried.
        assertEquals("failure 1", write(storage, cipherFailing(1)).error.getMessage());

        SecureStorage resettable = new SecureStorage(context, "resettable", true);
        resettable.preferences.edit().putString("stale", "y").commit();
        // With reset allowed, the first failure clears the preferences, dropping stale, and the
        // write is retried; call 2 succeeds, so only token remains.
        assertTrue(write(resettable, cipherFailing(1)).succeeded);
        assertEquals("[token]", resettable.preferences.getAll().keySet().toString());
        // Two failures show there is only one retry: the second failure reaches the callback.
        assertEquals("failure 2", write(resettable, cipherFailing(2)).error.getMessage());
    }

    @Test
    public void migrationReportsSuccessResetsOrWrapsTheError() {
        SecureStorage keep = new SecureStorage(context, "keep", false);
        Outcome done = new Outcome();
        // onSuccess of this kind passes straight through to the outer callback.
        new SecureStorageHandler(keep, done, null, "RSA to AES").onSuccess(null);
        assertTrue(done.succeeded);
        Exception cause = new Exception("bad padding");
        Outcome wrapped = migrationFailure(keep, cause);
        // The message embeds the label given to the constructor, and the original exception is
        // kept as its cause.
        assertEquals("Migration failed after algorithm change (RSA to AES). Enable resetOnError=true or call deleteAll().", wrapped.error.getMessage());
        assertSame(cause, wrapped.error.getCause());

        SecureStorage reset = new SecureStorage(context, "reset", true);
        reset.preferences.edit().putString("old", "value").commit();
        // With reset allowed, the same failure clears every preference and is reported as success
        // instead.
        assertTrue(migrationFailure(reset, cause).succeeded);
        assertTrue(reset.preferences.getAll().isEmpty());
    }

    @Test
    public void relocationReencryptsTheStoredAppKeyOrReportsItMissing() throws Exception {
        SecureStorage storage = new SecureStorage(context, "values", false);
        KeyStoreConfig keyConfig = new KeyStoreConfig("biometric", false);
        // Opens the preferences file of the biometric key location, so the test can plant and then
        // read the entry.
        SharedPreferences keys = context.getSharedPreferences(keyConfig.locationFor("biometric").getPreferencesName(), 0);
        byte[] appKey = "0123456789abcdef".getBytes(UTF_8);
        // The old entry is the app key sealed with gcm; the handler gets a decrypting gcm cipher
        // to recover it.
        String oldEntry = Base64.encodeToString(gcm(Cipher.ENCRYPT_MODE).doFinal(appKey), 0);
        keys.edit().putString(APP_KEY_ENTRY, oldEntry).commit();
        assertTrue(relocate(storage, keyConfig).succeeded);
        String newEntry = keys.getString(APP_KEY_ENTRY, null);
        assertFalse(oldEntry.equals(newEntry));
        // The new entry must be exactly 16 bytes longer than the 16-byte key, 32 in all, as one
        // 128-bit GCM tag with no stored nonce gives; the differing text shows it was resealed.
        assertEquals(appKey.length + 16, Base64.decode(newEntry, 0).length);

        keys.edit().clear().commit();
        // With the entry gone, the handler reports an error rather than making a new key.
        assertEquals("No biometric app key found to recover", relocate(storage, keyConfig).error.getMessage());
    }

    @Test
    public void factoryBuildsNewKindTenHandlerFromItsProviders() {
        Executor executor = Runnable::run;
        ServiceComponent first = new ServiceComponent() { };
        ServiceComponent second = new ServiceComponent() { };
        Outcome pending = new Outcome();
        Outcome pendingProvider = new Outcome();
        pendingProvider.provided = pending;
        // The third argument is an Outcome whose get returns pending, and the made handler must
        // hold pending itself, so each argument is read through its get.
        SecureStorageHandler factory = new SecureStorageHandler(provider(executor), provider(first), pendingProvider, provider(second), 11);
        SecureStorageHandler made = (SecureStorageHandler) factory.get();
        assertEquals(10, made.kind);
        // Fields are filled in argument order from each provider's value.
        assertEquals(Arrays.asList(executor, first, pending, second), Arrays.asList(made.contextOrName, made.builderOrKey, made.sourceOrStorage, made.bundleOrHandler));
        // Each get builds a new handler rather than returning a cached one.
        assertNotSame(made, factory.get());
    }

    @Test
    public void getInstanceReturnsOneInstance() {
        assertSame(SecureStorageHandler.getInstance(), SecureStorageHandler.getInstance());
    }

    @Test
    public void spannableTextSetsListedSpansThenUrlAndLocaleOverAll() {
        List<TextSpanInfo> spans = Arrays.asList(new TextSpanInfo(TextSpanInfo.Type.SPELL_OUT, 0, 4), new LocaleSpanInfo(5, 10, "fr-FR"));
        // For ABDA hallo, a spell-out span covers 0-4 and a fr-FR span 5-10; the de-DE locale and
        // the URL are applied over the whole string.
        SpannableString text = new SecureStorageHandler("ABDA hallo", spans, "de-DE", "https://example.org", 0).buildSpannableText();
        TtsSpan tts = text.getSpans(0, 10, TtsSpan.class)[0];
        // SPELL_OUT becomes a TtsSpan of the verbatim type.
        assertEquals("android.type.verbatim", tts.getType());
        LocaleSpan[] locales = text.getSpans(0, 10, LocaleSpan.class);
        // The listed spans are set first, so fr-FR comes before the whole-text de-DE span in
        // getSpans order.
        assertEquals(Arrays.asList("fr-FR", "de-DE"), Arrays.asList(locales[0].getLocale().toLanguageTag(), locales[1].getLocale().toLanguageTag()));
        URLSpan url = text.getSpans(0, 10, URLSpan.class)[0];
        assertEquals("https://example.org", url.getURL());
        // 0-4 and 5-10 come from the span infos; the other two cover the full length of 10.
        assertEquals("0-4 5-10 0-10 0-10", range(text, tts) + " " + range(text, locales[0]) + " " + range(text, locales[1]) + " " + range(text, url));
        // Null text gives null rather than an empty spannable, whatever spans are listed.
        assertNull(new SecureStorageHandler(null, spans, null, null, 0).buildSpannableText());
    }

    @Test
    public void permissionChecksCacheTheirFirstAnswer() {
        ShadowApplication application = shadowOf(context);
        application.grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        application.denyPermissions(Manifest.permission.WAKE_LOCK);
        SecureStorageHandler checker = new SecureStorageHandler(0);
        assertTrue(checker.checkNetworkStatePermission(context));
        assertFalse(checker.checkWakeLockPermission(context));
        application.denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        application.grantPermissions(Manifest.permission.WAKE_LOCK);
        // After the shadow permissions are flipped, the same checker still gives its first
        // answers, so each result is cached in the instance.
        assertTrue(checker.checkNetworkStatePermission(context));
        assertFalse(checker.checkWakeLockPermission(context));
        // New instances see the flipped permissions, so the cache is not shared between instances.
        assertFalse(new SecureStorageHandler(0).checkNetworkStatePermission(context));
        assertTrue(new SecureStorageHandler(0).checkWakeLockPermission(context));
    }

    @Test
    public void channelSetsOrClearsHandlerAndSendsEncodedValues() {
        MessageChannelHost messenger = new MessageChannelHost();
        HandlerQueue queue = new HandlerQueue(9);
        // With a task queue, setting a handler registers a DelegateHelper wrapper together with
        // that queue.
        SecureStorageHandler queued = new SecureStorageHandler("lib2/queued", messenger, new MessageEncoder(), queue, 9);
        queued.readValue((message, reply) -> reply.reply(message));
        assertTrue(messenger.handlers.get("lib2/queued") instanceof DelegateHelper);
        assertSame(queue, messenger.queues.get("lib2/queued"));
        // A null handler removes the registration for the channel.
        queued.readValue(null);
        assertFalse(messenger.handlers.containsKey("lib2/queued"));

        // Without a queue, no queue entry is recorded for the channel.
        SecureStorageHandler channel = new SecureStorageHandler("lib2/plain", messenger, new MessageEncoder(), null, 9);
        List<Object> replies = new ArrayList<>();
        channel.readValue((message, reply) -> reply.reply("echo " + message));
        assertFalse(messenger.queues.containsKey("lib2/plain"));
        // A message from the host reaches the handler, and its reply lands in replies as echo
        // ping.
        messenger.deliver("lib2/plain", "ping", replies::add);
        messenger.dartHandlers.put("lib2/plain", (message, reply) -> reply.reply("dart got " + message));
        // writeValue gives the value to the messenger, which records it and answers through the
        // dart-side handler set just above, adding the second reply.
        channel.writeValue("hello", replies::add);
        assertEquals("hello", messenger.sent.get(0)[1]);
        assertEquals(Arrays.asList("echo ping", "dart got hello"), replies);
    }

    private static Outcome write(SecureStorage storage, StorageCipher cipher) {
        Outcome outcome = new Outcome();
        // Kind 5 writes secret under token, using the cipher passed to onSuccess and reporting to
        // outcome.
        new SecureStorageHandler("token", storage, "secret", outcome, 5).onSuccess(cipher);
        return outcome;
    }

    private static Outcome migrationFailure(SecureStorage storage, Exception cause) {
        Outcome outcome = new Outcome();
        // onError drives the migration failure path; the helper's KeyStoreConfig is built with its
        // flag set to true.
        new SecureStorageHandler(storage, outcome, new DelegateHelper(5, new KeyStoreConfig("alias", true)), "RSA to AES").onError(cause);
        return outcome;
    }

    private static Outcome relocate(SecureStorage storage, KeyStoreConfig keyConfig) throws Exception {
        Outcome outcome = new Outcome();
        // Kind 6 starts relocation on onSuccess, using the decrypting cipher it was given.
        new SecureStorageHandler(storage, keyConfig, gcm(Cipher.DECRYPT_MODE), outcome, 6).onSuccess(null);
        return outcome;
    }

    private static String range(SpannableString text, Object span) {
        return text.getSpanStart(span) + "-" + text.getSpanEnd(span);
    }

    private static StorageCipher cipherFailing(int failures) {
        // A one-element array lets the lambda count calls, since the locals it captures must be
        // effectively final.
        int[] calls = {0};
        return input -> {
            // Calls 1 to failures throw, later ones encrypt: with failures 1, call 1 throws
            // failure 1 and call 2 returns ciphertext.
            if (++calls[0] <= failures) {
                throw new Exception("failure " + calls[0]);
            }
            return gcm(Cipher.ENCRYPT_MODE).doFinal(input);
        };
    }

    private static Cipher gcm(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A new Cipher per call is needed, since the JDK's GCM refuses a second encryption with
        // the same key and nonce on one instance.
        cipher.init(mode, new SecretKeySpec(new byte[16], "AES"), new GCMParameterSpec(128, new byte[12]));
        return cipher;
    }

    /**
     * Gives the same value from get and from create, ignoring the lookup.
     */
    private static ValueProvider provider(Object value) {
        return new ValueProvider() {
            @Override
            public Object get() {
                return value;
            }

            @Override
            public Object create(ComponentLookup lookup) {
                return value;
            }
        };
    }

    /**
     * Test double for all three callback types: it records success and the last error, and get
     * serves provided.
     */
    private static final class Outcome implements WriteCallback, PendingCallback, ResultCallback {
        boolean succeeded;
        Exception error;
        Object provided;

        @Override
        public void onSuccess(Object result) {
            succeeded = true;
        }

        @Override
        public void onError(Exception failure) {
            error = failure;
        }

        @Override
        public Object get() {
            return provided;
        }
    }
}
