package unnamed;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Copy of appcompat's progress-bar helper (package-private in the library): reads the indeterminate
 * and progress drawables that the layout or style names and sets them on the bar.
 */
public class ProgressBarHelper {
    /** android.R.attr.indeterminateDrawable and android.R.attr.progressDrawable, in ascending order. */
    public static final int[] ATTRS = {android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable};

    public final ProgressBar progressBar;

    public ProgressBarHelper(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void loadFromAttributes(AttributeSet attributeSet, int defStyleAttr) {
        TypedArray a = this.progressBar.getContext().obtainStyledAttributes(attributeSet, ATTRS, defStyleAttr, 0);
        try {
            Drawable indeterminate = a.getDrawable(0);
            if (indeterminate != null) {
                this.progressBar.setIndeterminateDrawable(indeterminate);
            }
            Drawable progress = a.getDrawable(1);
            if (progress != null) {
                this.progressBar.setProgressDrawable(progress);
            }
        } finally {
            a.recycle();
        }
    }
}
