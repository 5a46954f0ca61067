/*
 * Runs newly inserted text in an EditText through EmojiCompat once EmojiCompat has loaded. While
 * it is still loading, the watcher registers one reused ViewRefAction for the EditText as an init
 * callback. The static processSelection helper processes the whole text and then restores the
 * selection it read beforehand.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiTextWatcher implements TextWatcher {
    public final EditText editText;
    public ViewRefAction spanWatcher;
    public boolean enabled;

    public EmojiTextWatcher(EditText editText) {
        this.editText = editText;
        this.enabled = true;
    }

    /**
     * Runs only for mode 1 and for a non-null EditText that is attached to a window; in every
     * other case it returns without changes.
     */
    public static void processSelection(EditText editText, int mode) {
        if (mode == 1 && editText != null && editText.isAttachedToWindow()) {
            Editable text = editText.getEditableText();
            int selectionStart = Selection.getSelectionStart(text);
            int selectionEnd = Selection.getSelectionEnd(text);
            EmojiCompat manager = EmojiCompat.get();
            int len = 0;
            if (text != null) {
                len = text.length();
            }
            manager.process(text, 0, len);

            // If both ends are valid, the range is restored; otherwise the single non-negative end
            // becomes the cursor. -1 means there is no selection.
            if (selectionStart >= 0 && selectionEnd >= 0) {
                Selection.setSelection(text, selectionStart, selectionEnd);
            } else if (selectionStart >= 0) {
                Selection.setSelection(text, selectionStart);
            } else if (selectionEnd >= 0) {
                Selection.setSelection(text, selectionEnd);
            }
        }
    }

@Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

@Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        EditText editText = this.editText;
        // Layout-editor previews skip emoji processing.
        if (editText.isInEditMode()) {
            return;
        }
        if (!this.enabled || !EmojiCompat.isConfigured()) {
            return;
        }
        // Edits that remove more characters than they insert are ignored; for example, replacing 3
        // characters with 1 returns here.
        if (before > count) {
            return;
        }
        if (!(s instanceof Spannable)) {
            return;
        }
        // In state 1 (LOAD_STATE_SUCCEEDED), only the inserted range from start to start+count is
        // processed. States 0 (loading) and 3 (default) register the callback. State 2 (failed)
        // falls to default and does nothing.
        int mode = EmojiCompat.get().getLoadState();
        switch (mode) {
            default:
                return;
            case 1: {
                Spannable spannable = (Spannable) s;
                EmojiCompat.get().process(spannable, start, count + start);
                break;
            }
            case 0:
            case 3: {
                EmojiCompat manager = EmojiCompat.get();
                // The callback is created once and reused, so repeated edits register the same
                // object.
                if (this.spanWatcher == null) {
                    this.spanWatcher = new ViewRefAction(editText);
                }
                manager.registerInitCallback(this.spanWatcher);
                break;
            }
        }
    }

@Override
    public final void afterTextChanged(Editable s) {
    }
}
