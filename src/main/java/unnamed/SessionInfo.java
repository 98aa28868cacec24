package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable call session record. The order of the constructor parameters differs from the order
 * of the field declarations.
 */
public final class SessionInfo extends ParcelBase {
    public static final Parcelable.Creator<SessionInfo> CREATOR = new CreatorFactory(7);
    public final int code;
    public final String room;
    public final int version;
    public final String title;
    public final int height;
    public final int flags;
    public final long startTime;
    public final long endTime;
    public final int width;

    public SessionInfo(int version, int code, int flags, long startTime, long endTime, String room, String title, int width, int height) {
        this.version = version;
        this.code = code;
        this.flags = flags;
        this.startTime = startTime;
        this.endTime = endTime;
        this.room = room;
        this.title = title;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Each field is written under a fixed id from 1 to 9: ints with size 4, longs with size 8,
        // and strings through writeString. The reader must use the same ids, so renumbering breaks
        // existing data. 20293 opens the object header.
        int iBeginHeader = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.version);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.flags);
        ParcelWriter.writeHeader(parcel, 4, 8);
        parcel.writeLong(this.startTime);
        ParcelWriter.writeHeader(parcel, 5, 8);
        parcel.writeLong(this.endTime);
        ParcelWriter.writeString(parcel, 6, this.room);
        ParcelWriter.writeString(parcel, 7, this.title);
        ParcelWriter.writeHeader(parcel, 8, 4);
        parcel.writeInt(this.width);
        ParcelWriter.writeHeader(parcel, 9, 4);
        parcel.writeInt(this.height);
        ParcelWriter.finishHeader(parcel, iBeginHeader);
    }
}
