package unnamed;

import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import java.lang.ref.WeakReference;

/**
 * Views are held weakly so a pending action does not keep them alive. Mode 0 means EditText, mode
 * 1 SwitchCompat.
 */
public final class ViewRefAction extends EmojiInitCallback {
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
    public void invoke() {
        switch (mode) {
            case 0:
                // For an EditText, invoke does nothing; only run acts on it.
                break;
            default:
                SwitchCompat btn = (SwitchCompat) viewRef.get();
                // Skipped when the switch has already been collected.
                if (btn != null) btn.c();
                break;
        }
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                EmojiTextProcessor.processSelection((EditText) viewRef.get(), 1);
                break;
            default:
                SwitchCompat btn = (SwitchCompat) viewRef.get();
                if (btn != null) btn.c();
                break;
        }
    }
}
