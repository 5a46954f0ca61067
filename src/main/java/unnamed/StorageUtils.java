package unnamed;

import java.io.File;

/** Sizes on disk. */
public final class StorageUtils {
    private StorageUtils() {
    }

    /**
     * The size in bytes of a file, or the total of every file under a folder; 0 for a missing path
     * (so a file that is still being written can be polled).
     */
    public static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }
}
