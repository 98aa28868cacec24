// Stand-in for the secure-storage plugin's storage: its preferences, options, reset and biometric prompt.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

public final class SecureStorage {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public final Context context;
    public final SharedPreferences preferences;
    public final StorageOptions options;

    public SecureStorage(Context context, String preferencesName, boolean resetOnError) {
        this.context = context;
        this.preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        this.options = new StorageOptions(resetOnError);
    }

    public static final class StorageOptions {
        public final boolean resetOnError;

        public StorageOptions(boolean resetOnError) {
            this.resetOnError = resetOnError;
        }
    }

    /**
     * Returns whether the failed operation may be tried once more: with resetOnError all stored
     * values are cleared first, otherwise the error stands.
     */
    public static boolean recoverFromError(SecureStorage storage, String operation, String key, Exception error) {
        if (!storage.options.resetOnError) {
            return false;
        }
        Log.w("FlutterSecureStorage", "Failed to " + operation + " " + key + "; resetting storage", error);
        storage.preferences.edit().clear().commit();
        return true;
    }

    /** Clears all stored values and drops the cipher key through the delete helper. */
    public void deleteAll(DelegateHelper deleteHelper, ResultCallback callback) {
        try {
            preferences.edit().clear().commit();
            deleteHelper.deleteKey(context);
            callback.onSuccess(null);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /** There is no biometric prompt here: the user counts as authenticated at once. */
    public void authenticate(Cipher cipher, CipherCallback callback) {
        callback.onAuthenticated();
    }
}
