/*
 * Font-fetch callback that pushes a typeface into the TypefaceHolder held by holder.target, and
 * refreshes it only when updateTypeface reports a change. Once cancelled is true, both callbacks
 * do nothing.
 */
package unnamed;

import android.graphics.Typeface;

public final class FontRequestCallback extends ApkInstallUtils {
    public final HistoryCallback holder;
    public final Typeface typeface;
    public boolean cancelled;

    public FontRequestCallback(HistoryCallback holder, Typeface typeface) {
        this.typeface = typeface;
        this.holder = holder;
    }

    @Override
    public final void setThemeRes(int reason) {
        if (!this.cancelled) {
            TypefaceHolder state = (TypefaceHolder) this.holder.target;
            if (state.updateTypeface(this.typeface)) {
                state.refresh(false);
            }
        }
    }

    @Override
    public final void applyTypeface(Typeface tf, boolean isMonospace) {
        if (!this.cancelled) {
            TypefaceHolder state = (TypefaceHolder) this.holder.target;
            if (state.updateTypeface(tf)) {
                state.refresh(false);
            }
        }
    }
}
