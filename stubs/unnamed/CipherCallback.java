// Stand-in for the secure-storage plugin's authentication callback: continues a key operation once the user has authenticated with the cipher.
package unnamed;

import android.content.Context;
import android.util.Base64;

import javax.crypto.Cipher;

/**
 * Kind 3 finishes relocating the biometric app key: the key is encrypted with the new cipher and
 * stored back under the same preference entry it was read from.
 */
public final class CipherCallback {
    public final int kind;
    private final SecureStorageHandler relocation;
    private final KeyStoreConfig keyConfig;
    private final Cipher cipher;
    private final byte[] appKey;
    private final PendingCallback pendingCallback;

    public CipherCallback(SecureStorageHandler relocation, KeyStoreConfig keyConfig, Cipher cipher, byte[] appKey, PendingCallback pendingCallback, int kind) {
        this.kind = kind;
        this.relocation = relocation;
        this.keyConfig = keyConfig;
        this.cipher = cipher;
        this.appKey = appKey;
        this.pendingCallback = pendingCallback;
    }

    /** Called once the user has authenticated with the cipher. */
    public void onAuthenticated() {
        try {
            SecureStorage storage = (SecureStorage) relocation.contextOrName;
            KeyStoreConfig.Location location = keyConfig.usesDefaultLocation() ? keyConfig.defaultLocation() : keyConfig.locationFor(keyConfig.getKeyName());
            String encryptedKey = Base64.encodeToString(cipher.doFinal(appKey), Base64.DEFAULT);
            storage.context.getSharedPreferences(location.getPreferencesName(), Context.MODE_PRIVATE).edit().putString("BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK", encryptedKey).apply();
            pendingCallback.onSuccess(null);
        } catch (Exception e) {
            pendingCallback.onError(e);
        }
    }
}
