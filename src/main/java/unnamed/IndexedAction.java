package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Candidate filter of the built-in picker's file search. Index 13 (the folder picker) keeps only
 * folders; the other indexes keep every entry that is not hidden.
 */
public final class IndexedAction implements FileFilter {
    public final int index;

    public IndexedAction(int index) {
        this.index = index;
    }

    @Override
    public final boolean accept(File file) {
        return file != null && acceptName(file.getName(), file.isDirectory());
    }

    /** The same test for a document, by its name and folder flag. */
    public final boolean acceptName(String name, boolean directory) {
        if (name == null || name.startsWith(".")) {
            return false;
        }
        if (this.index == 13) {
            return directory;
        }
        return true;
    }
}
