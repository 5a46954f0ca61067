package unnamed;

import android.content.Context;

import java.io.File;

/** Icon source for a plain local file: the file itself, with no temporary folder to remove. */
public final class FileIconLoader implements IconCallback {
    public final File file;

    public FileIconLoader(File file) {
        this.file = file;
    }

    @Override
    public IconSource prepareSource(Context context) {
        return file != null && file.exists() ? new IconSource(file, 3, null) : null;
    }
}
