/*
 * Static wrappers for java.nio.file: paths resolve relative to "." on a given file system, listing
 * walks to depth 1 (the directory itself plus its direct entries), and moves delegate to
 * Files.move.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.FileSystem;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public abstract class PathUtils {
    public static Path resolvePath(FileSystem fs, String... parts) {
        return fs.getPath(".", parts);
    }

    public static Stream listDirectory(Path path, FileVisitOption[] options) throws IOException {
        return Files.walk(path, 1, options);
    }

    public static void movePath(Path source, Path target, CopyOption[] options) throws IOException {
        Files.move(source, target, options);
    }
}
