/*
 * Immutable record of one launcher activity: package and class name, label and icon, plus two
 * classification flags.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/** A launcher activity that looks like a file manager and/or a cloud drive. */
public final class LauncherAppEntry {
    public final String packageName;
    public final String className;
    public final String label;
    public final Drawable icon;
    /**
     * The two flags are set independently, so an entry may carry both or neither.
     */
    public final boolean fileLike;
    public final boolean cloudLike;

    public LauncherAppEntry(String packageName, String className, String label, Drawable icon,
                            boolean fileLike, boolean cloudLike) {
        this.packageName = packageName;
        this.className = className;
        this.label = label;
        this.icon = icon;
        this.fileLike = fileLike;
        this.cloudLike = cloudLike;
    }
}
