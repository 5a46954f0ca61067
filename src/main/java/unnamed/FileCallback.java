package unnamed;

import java.io.File;

/** Told when the user opens a folder (or picks a file) in the local-file picker list. */
public interface FileCallback {
    void onFilePicked(File file);
}
