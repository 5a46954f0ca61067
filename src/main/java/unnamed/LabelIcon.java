package unnamed;

import android.graphics.drawable.Drawable;

/** An app's or activity's display label and icon, cached by OpenTargetHelper. */
public final class LabelIcon {
    public final String label;
    public final Drawable icon;

    public LabelIcon(String label, Drawable icon) {
        this.label = label;
        this.icon = icon;
    }
}
