/*
 * Applies an asynchronously loaded font to a text view. On API 28 and up, with a weight other than
 * -1, it rebuilds the typeface at that weight, italic when bit 2 of style is set. The typeface is
 * applied only while the helper's fontNotFound flag is true. It is then stored on the helper and
 * set on the view, either directly or by posting when the view is attached.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class TextFontCallback extends DocumentUtils {
    public final int weight;
    public final int style;
    /**
     * The view is held weakly, so a load that finishes after the view has been collected stores
     * the typeface on the helper but skips the view.
     */
    public final WeakReference viewRef;
    public final AppCompatTextHelper target;

    public TextFontCallback(AppCompatTextHelper appCompatTextHelper, int i, int i2, WeakReference weakReference) {
        this.target = appCompatTextHelper;
        this.weight = i;
        this.style = i2;
        this.viewRef = weakReference;
    }

    @Override
    public final void onFontRetrievalFailed(int i) {
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        int i;
        if (Build.VERSION.SDK_INT >= 28 && (i = this.weight) != -1) {
            // Example: style 2 has bit 2 set, so the weighted typeface is italic; style 1 does
            // not, so it stays upright.
            typeface = TypefaceWeightHelper.create(typeface, i, (this.style & 2) != 0);
        }
        AppCompatTextHelper appCompatTextHelper = this.target;
        if (appCompatTextHelper.fontNotFound) {
            appCompatTextHelper.typeface = typeface;
            TextView textView = (TextView) this.viewRef.get();
            if (textView != null) {
                WeakHashMap weakHashMap = ViewCompat.viewCache;
                // A detached view is updated at once; an attached view gets the change through
                // post, which runs it later on the view's message queue.
                if (!ViewCompatHelper.isAttachedToWindow(textView)) {
                    textView.setTypeface(typeface, this.target.textStyle);
                    return;
                }
                textView.post(new SetTypefaceTask(textView, typeface, this.target.textStyle));
            }
        }
    }
}
