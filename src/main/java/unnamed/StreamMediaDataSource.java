/*
 * Serves MediaDataSource reads from a SeekableInputStream and tracks the stream position, so a
 * read at the current offset needs no seek. A position of -1 marks an unknown position after a
 * failed read. The size is reported as -1, which MediaDataSource treats as unknown.
 */
package unnamed;

import android.media.MediaDataSource;

import java.io.IOException;
import java.io.InputStream;

public final class StreamMediaDataSource extends MediaDataSource {
    public long position;
    public final SeekableInputStream source;

    public StreamMediaDataSource(SeekableInputStream stream) {
        this.source = stream;
    }

    @Override
    public final void close() {
    }

    @Override
    public final long getSize() {
        return -1L;
    }

    @Override
    public final int readAt(long position, byte[] buffer, int offset, int size) {
        SeekableInputStream source = this.source;
        InputStream inputStream = source.stream;
        if (size == 0) {
            return 0;
        }
        try {
            if (position < 0L) {
                return -1;
            }
            long current = this.position;
            if (current != position) {
                // a position past the buffered data of a known stream cannot be reached
                if (current >= 0L && position >= current + inputStream.available()) {
                    return -1;
                }
                source.seek(position);
                this.position = position;
            }
            // Each read is capped at the bytes available right now, so it may return fewer than
            // size.
            int read = source.read(buffer, offset, size > inputStream.available() ? inputStream.available() : size);
            if (read >= 0) {
                this.position += read;
                return read;
            }
        } catch (IOException e) {
        }
        this.position = -1L;
        return -1;
    }
}
