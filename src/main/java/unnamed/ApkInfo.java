package unnamed;

import java.io.File;

/**
 * One row of the APK choice: the package file, its title (label and version, or the file name)
 * and its subtitle (the size). The icon is read from the file itself.
 */
public final class ApkInfo {
    public final File file;
    public final String title;
    public final String subtitle;
    public final File icon;

    public ApkInfo(File file, String title, String subtitle) {
        this.file = file;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = file;
    }
}
