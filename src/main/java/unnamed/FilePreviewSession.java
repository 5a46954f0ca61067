/*
 * Preview session backed by a file already on local disk, such as an archive or an entry extracted
 * from one. It lists entries through PrivateZipManager using the stored password and opens nested
 * archives as child sessions. Zip children are streamed from inside the parent; any other child is
 * extracted into a new cache directory, which the child session then reports as its cached file.
 * Every step is logged under one tag with the display name and passwords passed through
 * ArchivePreviewUtils describers.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class FilePreviewSession implements PreviewSession {
    public final File file;
    public final boolean seekable;
    public final File cacheFile;
    public final String displayName;
    public String password;

    public FilePreviewSession(File file, boolean seekable, File cacheFile, String displayName, String password) {
        this.file = file;
        this.seekable = seekable;
        this.cacheFile = cacheFile;
        // The display name falls back to the file's name, or to an empty string when file is null.
        // A null password is stored as empty, so the getters never return null.
        if (displayName == null) {
            displayName = file != null ? file.getName() : "";
        }
        this.displayName = displayName;
        this.password = password == null ? "" : password;
    }

    /**
     * Releases nothing. The file and the cache directory are left where they are.
     */
    @Override // unnamed.PreviewSession
    public final void close() {
    }

    @Override
    public String getLabel() {
        return displayName;
    }

    @Override // unnamed.PreviewSession
    public final File getCachedFile() {
        return this.cacheFile;
    }

    /**
     * Returns the file directly and ignores the context and progress listener.
     */
    @Override // unnamed.PreviewSession
    public final File getFile(Context context, ProgressListener progressListener) {
        return this.file;
    }

    @Override // unnamed.PreviewSession
    public final File getSourceFile() {
        return this.file;
    }

    @Override // unnamed.PreviewSession
    public final String getPassword() {
        return this.password;
    }

    @Override // unnamed.PreviewSession
    public final boolean isSeekable() {
        return this.seekable;
    }

    /**
     * Stores null as an empty string, as the constructor does, then logs the change at error
     * level.
     */
    @Override // unnamed.PreviewSession
    public final void setPassword(String newPassword) {
        this.password = newPassword == null ? "" : newPassword;
        Log.e("ArchivePreviewSessions", "file-session setPassword display=" + ArchivePreviewUtils.describeSource(this.displayName) + " password=" + ArchivePreviewUtils.describeString(this.password));
    }

    @Override // unnamed.PreviewSession
    public final ArrayList listEntries(MainActivity activity, ActivityHolder holder) throws IOException {
        // The listing uses the container password held by this session.
        Log.e("ArchivePreviewSessions", "file-session listEntries display=" + ArchivePreviewUtils.describeSource(this.displayName) + " password=" + ArchivePreviewUtils.describeString(this.password));
        return PrivateZipManager.listArchiveEntries(activity, this.file, this.password, holder);
    }

    @Override // unnamed.PreviewSession
    public final PreviewSession openChild(Context context, String entryName, String childName, String childPassword, ActivityHolder holder) {
        try {
            File source = this.file;
            // The parent file must still exist, because both branches below read from it.
            if (source == null || !source.exists()) {
                throw new Exception("无法定位预览源文件");
            }
            if (childName == null) {
                childName = entryName;
            }
            // The container password opens the parent archive. childPassword goes to the child
            // session, for the nested archive itself.
            Log.e("ArchivePreviewSessions", "file-session openChild parent=" + ArchivePreviewUtils.describeSource(this.displayName) + " entry=" + ArchivePreviewUtils.describeSource(entryName) + " childPassword=" + ArchivePreviewUtils.describeString(childPassword) + " containerPassword=" + ArchivePreviewUtils.describeString(this.password));
            NestedArchiveSource nestedArchiveSource = new NestedArchiveSource(source, this.password, entryName, childName);
            // Zip children are read in place through the nested source, so no extraction takes
            // place.
            if (ArchivePreviewUtils.isZipArchive(nestedArchiveSource)) {
                Log.e("ArchivePreviewSessions", "file-session openChild stream-child entry=" + ArchivePreviewUtils.describeSource(entryName));
                return new ZipStreamSession(nestedArchiveSource, childName, childPassword);
            }
            // Other children are extracted into a new cache directory. On success that directory
            // becomes the child's cache file and the child is marked seekable. On any failure the
            // directory is deleted before the exception propagates.
            File previewCacheDir = ArchivePreviewUtils.createPreviewCacheDir(context, "nested_preview_");
            try {
                File extracted = PrivateZipManager.extractEntry(context, this.file, this.password, entryName, previewCacheDir, holder);
                if (!extracted.exists()) {
                    throw new Exception("无法读取嵌套压缩包");
                }
                Log.e("ArchivePreviewSessions", "file-session openChild materialized entry=" + ArchivePreviewUtils.describeSource(entryName));
                return new FilePreviewSession(extracted, true, previewCacheDir, childName, childPassword);
            } catch (Exception e) {
                ArchivePreviewUtils.deleteRecursively(previewCacheDir);
                throw e;
            }
        } catch (Throwable thrown) {
            // Every throwable, checked or unchecked, escapes unchanged. sneakyThrow never returns;
            // the throw keyword only lets the method end without a return.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so at run time the original throwable is thrown as is.
        throw (T) thrown;
    }
}
