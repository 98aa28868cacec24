// Stand-in for a seekable stream wrapper: reads an InputStream and moves to any position in it.
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Seeking forward skips; seeking back resets to the start, which needs a stream that supports
 * mark, and skips from there.
 */
public class SeekableInputStream {
    public final InputStream stream;
    private long position;

    public SeekableInputStream(InputStream stream) {
        this.stream = stream;
        if (stream.markSupported()) {
            stream.mark(Integer.MAX_VALUE);
        }
    }

    public void seek(long target) throws IOException {
        if (target < this.position) {
            this.stream.reset();
            this.position = 0L;
        }
        while (this.position < target) {
            long skipped = this.stream.skip(target - this.position);
            if (skipped <= 0L) {
                throw new EOFException("cannot seek to " + target);
            }
            this.position += skipped;
        }
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = this.stream.read(buffer, offset, length);
        if (read > 0) {
            this.position += read;
        }
        return read;
    }
}
