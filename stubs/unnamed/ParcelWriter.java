// Stand-in for the Play services SafeParcelWriter: writes fields under ids with their sizes.
package unnamed;

import android.os.Parcel;

/**
 * A field header is one int (size << 16) | id, or 0xFFFF0000 | id followed by an int size when
 * the size does not fit in 16 bits or is not known yet.
 */
public final class ParcelWriter {
    private static final int LONG_SIZE_MARK = 0xFFFF0000;

    private ParcelWriter() {
    }

    /**
     * Writes a header whose size is filled in by finishHeader; returns where the content starts.
     */
    public static int beginHeader(Parcel parcel, int id) {
        parcel.writeInt(LONG_SIZE_MARK | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void writeHeader(Parcel parcel, int id, int size) {
        if (size >= 0xFFFF) {
            parcel.writeInt(LONG_SIZE_MARK | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt((size << 16) | id);
        }
    }

    /**
     * Writes the size of everything after start into the header that beginHeader opened.
     */
    public static void finishHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /**
     * A null value writes nothing, so the field is absent.
     */
    public static void writeString(Parcel parcel, int id, String value) {
        // There is no writeNull choice here, while SafeParcelWriter can write a zero-size header
        // for a null string.
        if (value == null) {
            return;
        }
        int start = beginHeader(parcel, id);
        parcel.writeString(value);
        finishHeader(parcel, start);
    }
}
