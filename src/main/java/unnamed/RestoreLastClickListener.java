/*
 * Undoes the last navigation step when clicked. It pops the newest PathItem from a shared history
 * list and writes that item's file and path into slot 0 of caller-owned one-element arrays. It
 * then clears the label slot and the text field, and runs the first callback. An empty history
 * makes the click do nothing.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.view.View;
import android.widget.EditText;


import java.util.ArrayList;

public final class RestoreLastClickListener implements View.OnClickListener {

    public final String[] labels;
    /**
     * slots, values and labels are shared one-element holders; only index 0 is read or written.
     */
    public final DocumentFile[] slots;
    public final String[] values;
    public final EditText textField;
    public final Runnable[] callbacks;
    public final ArrayList history;
    public final int kind;

    public RestoreLastClickListener(ArrayList history, DocumentFile[] slots, String[] values, String[] labels, EditText textField, Runnable[] callbacks, int kind) {
        this.kind = kind;
        this.history = history;
        this.slots = slots;
        this.values = values;
        this.labels = labels;
        this.textField = textField;
        this.callbacks = callbacks;
    }

    @Override
    public final void onClick(View v) {
        // Both branches perform identical steps, so kind does not change the outcome.
        switch (this.kind) {
            case 0:
                ArrayList history2 = this.history;
                if (history2.isEmpty()) {
                    return;
                }
                // The list is used as a stack. With history [A, B], B is restored and [A] remains.
                PathItem lastItem = (PathItem) history2.remove(history2.size() - 1);
                DocumentFile[] tree2 = this.slots;
                tree2[0] = lastItem.file;
                String[] selectedDocuments2 = this.values;
                selectedDocuments2[0] = lastItem.path;
                String[] displayName2 = this.labels;
                displayName2[0] = "";
                this.textField.setText("");
                // The callback runs last, after slot 0 and the field are updated, so it sees the
                // restored state.
                this.callbacks[0].run();
                return;
            default:
                ArrayList history = this.history;
                if (history.isEmpty()) {
                    return;
                }
                PathItem lastItem2 = (PathItem) history.remove(history.size() - 1);
                DocumentFile[] tree = this.slots;
                tree[0] = lastItem2.file;
                String[] selectedDocuments = this.values;
                selectedDocuments[0] = lastItem2.path;
                String[] displayName = this.labels;
                displayName[0] = "";
                this.textField.setText("");
                this.callbacks[0].run();
                return;
        }
    }
}
