/*
 * Exposes one named entry inside a password-protected archive file as a preview source. open()
 * streams the entry straight from the archive through PrivateZipManager. cacheFile() instead
 * extracts the entry into a new preview cache folder. getName() reports the display name.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class NestedArchiveSource implements PreviewSource {
    public final File file;
    public final String password;
    public final String entryName;
    public final String displayName;

    public NestedArchiveSource(File file, String password, String entryName, String displayName) {
        this.file = file;
        // A null password is stored as an empty string, so PrivateZipManager calls never receive
        // null.
        this.password = password == null ? "" : password;
        this.entryName = entryName;
        // With no display name given, the entry name is shown instead.
        this.displayName = displayName != null ? displayName : entryName;
    }

    @Override
    public InputStream open() throws IOException {
        return PrivateZipManager.openEntryStream(file, password, entryName);
    }

    @Override
    public File cacheFile(Context context, ProgressListener listener) {
        try {
            File dir = ArchivePreviewUtils.createPreviewCacheDir(context, "nested_preview_");
            try {
                File extracted = PrivateZipManager.extractEntry(context, file, password, entryName, dir, listener);
                if (!extracted.exists()) throw new Exception("\u65e0\u6cd5\u8bfb\u53d6\u5d4c\u5957\u538b\u7f29\u5305");
                return extracted;
            } catch (Exception e) {
                // Removes the half-filled cache folder so a failed extraction leaves nothing
                // behind, then rethrows.
                ArchivePreviewUtils.deleteRecursively(dir);
                throw e;
            }
        } catch (Throwable thrown) {
            // Rethrows the original exception unchanged, checked ones included, even though
            // cacheFile declares none. sneakyThrow itself throws, so this return is never reached.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public long getLength() {
        // Reports -1 instead of the entry's size.
        return -1;
    }

    @Override
    public String getName() {
        return displayName;
    }

    // 不声明受检异常而直接抛出原异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
