package unnamed;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

/**
 * Font callback of TextAppearance.loadFontAsync: stores the fetched font in the appearance and
 * passes it, or the failure reason, on to the caller's callback.
 */
public final class FontCallbackProxy extends ResourcesCompat.FontCallback {
    public final TextAppearance appearance;
    public final ApkInstallUtils callback;

    public FontCallbackProxy(TextAppearance appearance, ApkInstallUtils callback) {
        this.appearance = appearance;
        this.callback = callback;
    }

    @Override
    public void onFontRetrieved(Typeface typeface) {
        TextAppearance appearance = this.appearance;
        appearance.typeface = Typeface.create(typeface, appearance.textStyle);
        appearance.resolved = true;
        this.callback.applyTypeface(appearance.typeface, false);
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        this.appearance.resolved = true;
        this.callback.setThemeRes(reason);
    }
}
