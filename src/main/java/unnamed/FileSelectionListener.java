package unnamed;

import java.io.File;

/** Told which local file the user chose in a picker list. */
public interface FileSelectionListener {
    void onFileSelected(File file);
}
