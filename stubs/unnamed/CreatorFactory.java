// Stand-in for the generated safe-parcel creators; kind 7 reads a SessionInfo.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads what ParcelWriter wrote: an object header, then fields by id; unknown ids are skipped.
 */
public final class CreatorFactory implements Parcelable.Creator {
    public final int kind;

    public CreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        if (this.kind != 7) {
            throw new UnsupportedOperationException("creator kind " + this.kind);
        }
        // The object header's id is not checked in this stub, unlike
        // SafeParcelReader.validateObjectHeader, which throws ParseException when it is not the
        // object header id.
        int end = readSize(parcel, parcel.readInt());
        end += parcel.dataPosition();
        int version = 0;
        int code = 0;
        int flags = 0;
        long startTime = 0L;
        long endTime = 0L;
        String room = null;
        String title = null;
        int width = 0;
        int height = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            int size = readSize(parcel, header);
            int fieldStart = parcel.dataPosition();
            switch (header & 0xFFFF) {
                case 1:
                    version = parcel.readInt();
                    break;
                case 2:
                    code = parcel.readInt();
                    break;
                case 3:
                    flags = parcel.readInt();
                    break;
                case 4:
                    startTime = parcel.readLong();
                    break;
                case 5:
                    endTime = parcel.readLong();
                    break;
                case 6:
                    room = parcel.readString();
                    break;
                case 7:
                    title = parcel.readString();
                    break;
                case 8:
                    width = parcel.readInt();
                    break;
                case 9:
                    height = parcel.readInt();
                    break;
                default:
                    break;
            }
            parcel.setDataPosition(fieldStart + size);
        }
        // Jumps to the end without checking, unlike SafeParcelReader, which throws ParseException
        // when the fields read past it.
        parcel.setDataPosition(end);
        return new SessionInfo(version, code, flags, startTime, endTime, room, title, width, height);
    }

    @Override
    public Object[] newArray(int size) {
        if (this.kind != 7) {
            throw new UnsupportedOperationException("creator kind " + this.kind);
        }
        return new SessionInfo[size];
    }

    private static int readSize(Parcel parcel, int header) {
        return (header & 0xFFFF0000) == 0xFFFF0000 ? parcel.readInt() : header >>> 16;
    }
}
