/*
 * Accepts an object only when it is a Path naming an existing regular file, following symbolic
 * links; any other type throws ClassCastException.
 */
package unnamed;

import java.nio.file.Path;
import java.util.function.Predicate;

import org.apache.commons.compress.archivers.zip.ZipSplitReadOnlySeekableByteChannel;

public final class ZipSplitPathPredicate implements Predicate {
    @Override
    public final boolean test(Object path) {
        return java.nio.file.Files.isRegularFile((Path) path);
    }
}
