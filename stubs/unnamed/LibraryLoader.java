// Stand-in for the native library loader's logger: formats debug messages about the library search.
package unnamed;

import android.util.Log;

import java.util.Locale;

public final class LibraryLoader {
    public final int kind;

    public LibraryLoader(int kind) {
        this.kind = kind;
    }

    public void logDebug(String format, Object... args) {
        Log.d("LibraryLoader", String.format(Locale.US, format, args));
    }
}
