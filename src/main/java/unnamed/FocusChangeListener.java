/*
 * Reads the folder through a one-element array when the event fires, so the field is compared with
 * whatever folder is current when focus leaves, not when the listener was made.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import java.io.File;

/** Submits an edited path when its field loses focus; an unchanged path is left alone. */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final EditText pathInput;
    public final File[] folders;
    public final Runnable submit;
    public final int kind;

    public FocusChangeListener(EditText pathInput, File[] folders, Runnable submit, int kind) {
        this.pathInput = pathInput;
        this.folders = folders;
        this.submit = submit;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            return;
        }
        // Null text counts as empty and surrounding whitespace is trimmed, so "  /sdcard  "
        // matches a folder whose absolute path is "/sdcard".
        String typed = pathInput.getText() != null ? pathInput.getText().toString().trim() : "";
        File current = folders[0];
        // With no current folder, every loss of focus submits, even an empty field.
        if (current != null && typed.equals(current.getAbsolutePath())) {
            return;
        }
        submit.run();
    }
}
