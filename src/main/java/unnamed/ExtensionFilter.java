package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 * Finds the numbered volumes beside a ".zip" or ".rar" file that is the last part of an old-style
 * split archive: mode 0 accepts "name.z01", "name.z02" ..., mode 1 "name.r00", "name.r01" ....
 */
public final class ExtensionFilter implements FilenameFilter {
    public final int mode;

    public ExtensionFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean accept(File dir, String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return this.mode == 0 ? lower.matches(".+\\.z\\d{2}") : lower.matches(".+\\.r\\d{2}");
    }
}
