package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/** An installed app from the list of known file managers, with its launch intent. */
public final class KnownAppEntry {
    public final String packageName;
    public final Intent intent;
    public final String label;
    public final Drawable icon;

    public KnownAppEntry(String packageName, Intent intent, String label, Drawable icon) {
        this.packageName = packageName;
        this.intent = intent;
        this.label = label;
        this.icon = icon;
    }
}
