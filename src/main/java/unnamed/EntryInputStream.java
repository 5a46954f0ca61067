/*
 * Wraps an archive entry's stream so that read failures pass through ZipErrors.wrap and so that
 * close releases three things in turn: the entry stream, the owner, then the temporary copy.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream of one archive entry. Closing it also closes the archive it was read from (owner) and
 * deletes the temporary copy the entry was extracted to, if any.
 */
public class EntryInputStream extends FilterInputStream {
    public final String entryName;
    public final long size;
    public final Closeable owner;
    public final File tempFile;
    /**
     * Set before anything is closed, so a second close call returns at once, even if the first one
     * threw.
     */
    public boolean closed;

    public EntryInputStream(InputStream in, String entryName, long size, Closeable owner, File tempFile) {
        super(in);
        this.entryName = entryName;
        this.size = size;
        this.owner = owner;
        this.tempFile = tempFile;
    }

    @Override
    public int read() throws IOException {
        try {
            return super.read();
        } catch (IOException e) {
            // The bulk read below converts failures the same way, so callers see only what
            // ZipErrors.wrap returns.
            throw ZipErrors.wrap(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            return super.read(buffer, offset, length);
        } catch (IOException e) {
            throw ZipErrors.wrap(e);
        }
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        // The nested finally blocks still close the owner if closing the stream throws, and still
        // delete the temp copy if closing the owner throws. If more than one step throws, the
        // later exception replaces the earlier one.
        try {
            super.close();
        } finally {
            try {
                if (owner != null) {
                    owner.close();
                }
            } finally {
                if (tempFile != null) {
                    PrivateZipManager.deleteRecursively(tempFile);
                }
            }
        }
    }
}
