/*
 * Emoji initialisation callback that refreshes one view held weakly: the EditText constructor sets
 * mode 0 and the SwitchCompat constructor sets mode 1. The switch texts are refreshed on both
 * success and failure, while the EditText is processed only on success.
 */
package unnamed;

import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.WeakReference;

public final class ViewRefAction extends EmojiCompat.InitCallback {
    /**
     * Weak so a pending callback does not keep the view alive; get() can therefore return null by
     * the time a callback runs.
     */
    public final WeakReference<?> viewRef;
    public final int mode;

    public ViewRefAction(EditText view) {
        mode = 0;
        viewRef = new WeakReference<EditText>(view);
    }

    public ViewRefAction(SwitchCompat button) {
        mode = 1;
        viewRef = new WeakReference<SwitchCompat>(button);
    }

    @Override
    public void onFailed(Throwable throwable) {
        switch (mode) {
            case 0:
                // A failed initialisation leaves an EditText unchanged.
                break;
            default:
                SwitchCompat btn = (SwitchCompat) viewRef.get();
                // Skipped when the switch has already been collected. Setting the texts again runs
                // them through the emoji transform, as the switch's package-private hook does.
                if (btn != null) {
                    btn.setTextOn(btn.getTextOn());
                    btn.setTextOff(btn.getTextOff());
                }
                break;
        }
    }

    @Override
    public void onInitialized() {
        switch (mode) {
            case 0:
                // Passed without a null check, so a collected EditText reaches processSelection as
                // null.
                EmojiTextWatcher.processSelection((EditText) viewRef.get(), 1);
                break;
            default:
                SwitchCompat btn = (SwitchCompat) viewRef.get();
                if (btn != null) {
                    btn.setTextOn(btn.getTextOn());
                    btn.setTextOff(btn.getTextOff());
                }
                break;
        }
    }
}
