/*
 * Static wrappers over java.nio.file for POSIX owner IDs and change time, temp files, second-based
 * FileTime values and removing files if present.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.TimeUnit;

public abstract class PosixFileUtils {
    /**
     * Reads through the unix attribute view, so Files.getAttribute throws
     * UnsupportedOperationException where that view isn't available. LinkOption.NOFOLLOW_LINKS
     * reads a symlink itself instead of its target.
     */
    public static Object getCreationTime(Path path, LinkOption[] linkOptionArr) throws IOException {
        return Files.getAttribute(path, "unix:ctime", linkOptionArr);
    }

    public static Object getGroupId(Path path, LinkOption[] linkOptionArr) throws IOException {
        return Files.getAttribute(path, "unix:gid", linkOptionArr);
    }

    public static Object getUserId(Path path, LinkOption[] linkOptionArr) throws IOException {
        return Files.getAttribute(path, "unix:uid", linkOptionArr);
    }

    public static Path createTempPackFile(FileAttribute[] fileAttributeArr) throws IOException {
        return Files.createTempFile("commons-compress", "packtemp", fileAttributeArr);
    }

    /**
     * For example, 90 gives a FileTime 90 seconds after the epoch.
     */
    public static FileTime fileTimeFromSeconds(long j) {
        return FileTime.from(j, TimeUnit.SECONDS);
    }

    /**
     * A missing file is not an error; a non-empty directory still throws.
     */
    public static void deleteIfExists(Path path) throws IOException {
        Files.deleteIfExists(path);
    }
}
