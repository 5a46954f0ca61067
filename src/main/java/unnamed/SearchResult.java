/*
 * Serves one zip entry for preview. open() reads the session's source up to the entry's local
 * header, skips that header, and returns the entry data bounded to its compressed size, inflated
 * when the entry is not stored. cacheFile() writes that stream into a new cache folder, reporting
 * progress against the uncompressed size.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;

/**
 * An entry of a zip previewed as a stream: its data is read straight from the parent session's
 * source (stored or deflated entries), or copied to a cache file.
 */
public final class SearchResult implements PreviewSource {
    public final ZipStreamSession session;
    public final EntryRecord record;
    public final String displayName;

    public SearchResult(ZipStreamSession session, EntryRecord record, String displayName) {
        this.session = session;
        this.record = record;
        this.displayName = displayName;
    }

    @Override
    public InputStream open() throws IOException {
        InputStream input = session.source.open();
        try {
            // The local header: 30 fixed bytes, then the name and the extra field.
            ArchivePreviewUtils.skipFully(input, record.headerOffset);
            byte[] header = new byte[30];
            int read = 0;
            while (read < header.length) {
                int n = input.read(header, read, header.length - read);
                if (n < 0) throw new IOException("无法读取压缩包条目");
                read += n;
            }
            // Offsets 26 and 28 of the local header hold the name and extra-field lengths; with a
            // 10-byte name and a 4-byte extra field, 14 bytes are skipped to reach the data.
            ArchivePreviewUtils.skipFully(input, ArchivePreviewUtils.readShort16(header, 26) + ArchivePreviewUtils.readShort16(header, 28));
            // Bounding the stream to the compressed size stops reading at the end of this entry
            // instead of running into the next header.
            LimitedInputStream data = new LimitedInputStream(input, record.compressedSize);
            if (record.method == 0) return data;
            // Raw (nowrap) mode is needed because zip entries hold deflate data without a zlib
            // header.
            Inflater inflater = new Inflater(true);
            return new ZipInflaterStream(data, inflater, inflater);
        } catch (IOException | RuntimeException e) {
            // On any failure the source stream is closed here, because only a returned stream
            // passes to the caller.
            input.close();
            throw e;
        }
    }

    @Override
    public File cacheFile(Context context, ProgressListener listener) throws IOException {
        File dir = ArchivePreviewUtils.createPreviewCacheDir(context, "zip_child_");
        File file = new File(dir, displayName);
        try (InputStream input = open(); BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file))) {
            ArchivePreviewUtils.copyWithProgress(input, output, listener, record.size, displayName);
        } catch (IOException e) {
            // A failed copy removes the whole new cache folder, including the partial file.
            ArchivePreviewUtils.deleteRecursively(dir);
            throw e;
        }
        return file;
    }

    @Override
    public long getLength() {
        return record.size;
    }

    @Override
    public String getName() {
        return displayName;
    }
}
