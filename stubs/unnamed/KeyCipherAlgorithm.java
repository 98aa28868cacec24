// Stand-in for the secure-storage plugin's key cipher algorithms: makes the cipher that wraps the app key, with a software AES key kept in preferences instead of the Android key store.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public enum KeyCipherAlgorithm {
    AES_GCM_NoPadding(KeyCipher::new);

    /** The preferences file standing in for the key store: key name to base64 AES key. */
    public static final String KEY_STORE_PREFERENCES = "FlutterSecureStorageKeyStore";
    public final Factory factory;

    KeyCipherAlgorithm(Factory factory) {
        this.factory = factory;
    }

    public interface Factory {
        KeyCipher create(Context context, KeyStoreConfig config);
    }

    public static final class KeyCipher {
        private final KeyStoreConfig config;

        public KeyCipher(Context context, KeyStoreConfig config) {
            this.config = config;
        }

        /** An AES/GCM/NoPadding cipher set up to encrypt with the key named by the config, made on first use. */
        public Cipher createCipher(Context context) throws Exception {
            SharedPreferences keyStore = context.getSharedPreferences(KEY_STORE_PREFERENCES, Context.MODE_PRIVATE);
            String storedKey = keyStore.getString(config.getKeyName(), null);
            SecretKey key;
            if (storedKey == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                key = generator.generateKey();
                keyStore.edit().putString(config.getKeyName(), Base64.encodeToString(key.getEncoded(), Base64.DEFAULT)).commit();
            } else {
                key = new SecretKeySpec(Base64.decode(storedKey, Base64.DEFAULT), "AES");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher;
        }
    }
}
