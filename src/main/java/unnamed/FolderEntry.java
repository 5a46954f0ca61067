package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One app offered to open a folder or take a file (see OpenTargetHelper): its key, label, package,
 * the intent that starts it, its icon, the kind of transfer (file manager or cloud), whether the
 * path must be copied for the user because the intent cannot carry it, and a score for ordering
 * (higher first).
 */
public final class FolderEntry {
    public final String appId;
    public final String appName;
    public final String packageName;
    public final Intent uri;
    public final Drawable appIcon;
    public final int transferMode;
    public final boolean needsClipboard;
    public final int recommendScore;

    public FolderEntry(String appId, String appName, String packageName, Intent uri, Drawable appIcon, int transferMode,
            boolean needsClipboard, int recommendScore) {
        this.appId = appId;
        this.appName = appName;
        this.packageName = packageName;
        this.uri = uri;
        this.appIcon = appIcon;
        this.transferMode = transferMode;
        this.needsClipboard = needsClipboard;
        this.recommendScore = recommendScore;
    }
}
