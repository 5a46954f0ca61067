package unnamed;

import android.content.Context;

import com.evbevan.mixia.MainActivity;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * An archive opened for the preview: a local file (FilePreviewSession) or a zip read as a stream
 * from its source (ZipStreamSession). The second names of several methods are the ones other
 * screens call; they lead to the same work.
 */
public interface PreviewSession extends Closeable {

    String getPassword();

    void setPassword(String password);

    /** Entries (ArchiveEntry) of the archive, read with the current password. */
    ArrayList listEntries(MainActivity activity, ActivityHolder callback) throws IOException;

    /** A session for an archive stored inside this one. */
    PreviewSession openChild(Context context, String entryName, String childName, String childPassword,
                             ActivityHolder callback) throws IOException;

    void close();

    /** The local archive file, null while the source is not copied yet. */
    default File getFile() {
        return null;
    }

    default File getSourceFile() {
        return getFile();
    }

    /** The local archive file, copied from the source if needed. */
    default File getFile(Context context, ProgressListener listener) {
        return getSourceFile();
    }

    /** The folder holding this session's temporary copies. */
    default File getCacheDir() {
        return null;
    }

    default File getCachedFile() {
        return getCacheDir();
    }

    /** The local archive file the preview reads (the materialized copy). */
    default File getCacheFile() {
        return getSourceFile();
    }

    /** The folder to delete when this preview level closes. */
    default File getOutputDir() {
        return getCachedFile();
    }

    default File materialize(Context context, ActivityHolder callback) throws IOException {
        return getSourceFile();
    }

    /** The local archive file, made if needed; progress goes to the listener when it takes one. */
    default File resolveFile(Context context, Object progress) throws IOException {
        File file = getSourceFile();
        if (file != null && file.exists()) {
            return file;
        }
        return materialize(context, progress instanceof ActivityHolder ? (ActivityHolder) progress : null);
    }

    default ArrayList loadEntries(MainActivity activity, ActivityHolder callback) throws IOException {
        return listEntries(activity, callback);
    }

    default PreviewSession createChild(Context context, String entryName, String childName, String childPassword,
                                       ActivityHolder callback) throws IOException {
        return openChild(context, entryName, childName, childPassword, callback);
    }

    default boolean isReady() {
        return getSourceFile() != null;
    }

    default boolean isSeekable() {
        return isReady();
    }

    default PreviewSession getSource() {
        return this;
    }

    /** The name shown for the archive. */
    default String getLabel() {
        File file = getSourceFile();
        return file != null ? file.getName() : null;
    }

    default String getSourceName() {
        return getLabel();
    }

    /** The local archive file, fetched with progress shown by the given callback. */
    default File fetch(MainActivity activity, Object progress) throws IOException {
        return resolveFile(activity, progress);
    }

    default String getDisplayName() {
        return getLabel();
    }

    /** The archive's MIME type when the source knows it. */
    default String getContentType() {
        return null;
    }

    default Object getStatus() {
        return isReady();
    }
}
