// Stand-in for the native-library loader's entry found in an APK: the open archive and the entry in it.
package unnamed;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class NativeLibEntry {
    public final int kind;
    public final boolean merged;
    public ZipFile zipFile;
    public ZipEntry entry;

    public NativeLibEntry(int kind, boolean merged) {
        this.kind = kind;
        this.merged = merged;
    }
}
