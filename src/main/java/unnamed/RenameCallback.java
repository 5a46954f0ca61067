package unnamed;

import java.io.File;

/** Told when a file has been renamed (or moved) from oldFile to newFile. */
public interface RenameCallback {
    void onRenamed(File oldFile, File newFile);
}
