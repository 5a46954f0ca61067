/*
 * Handles the result of a file choice: if the result is accepted, it records the choice and moves
 * the browsing state into the chosen item. It then clears the password input and runs the first
 * finisher callback. Only element 0 of each array passed in is read or written, and the arrays are
 * shared with whoever built this listener. They therefore act as mutable holders for the current
 * location, its hint and its label.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.widget.EditText;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

import java.util.ArrayList;

public final class ArchiveChoiceListener implements ResultListener {
    public final int mode;

    public final MainActivity activity;
    public final String password;
    public final ArchiveSession task;
    public final FilePickerAdapter[] slots;
    public final ArrayList history;
    public final DocumentFile[] values;
    public final String[] hints;
    public final String[] labels;
    public final EditText passwordField;
    public final Runnable[] finishers;

    public ArchiveChoiceListener(MainActivity activity, String password, ArchiveSession task, FilePickerAdapter[] slots, ArrayList history, DocumentFile[] values, String[] hints, String[] labels, EditText passwordField, Runnable[] finishers, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.password = password;
        this.task = task;
        this.slots = slots;
        this.history = history;
        this.values = values;
        this.hints = hints;
        this.labels = labels;
        this.passwordField = passwordField;
        this.finishers = finishers;
    }

    @Override
    public final void onResult(ArchiveEntry2 result) {
        switch (mode) {
            case 0:
                applyResult(result);
                break;
            default:
                applyResult(result);
                break;
        }
    }

    private void applyResult(ArchiveEntry2 result) {
        DocumentFile chosen = result.file;
        boolean multi = result.accepted;
        String hint = result.text;
        TextView field = passwordField;
        if (multi) {
            FileOps.rememberChoice(activity, activity.getRootUri(), password, chosen, hint);
            task.reset();
            slots[0].setShowRelativePath(false);
            // The location being left is pushed to history before element 0 is overwritten, so
            // history keeps it.
            history.add(new PathItem(values[0], hints[0]));
            values[0] = chosen;
            // A null or blank result text falls back to the previous hint joined with the chosen
            // file's display name. The old hints[0] is read before this assignment replaces it.
            hints[0] = hint == null || hint.trim().isEmpty() ? MainActivity.joinPath(hints[0], Preconditions.getDisplayName(chosen, "")) : hint;
            labels[0] = "";
            field.setText("");
            finishers[0].run();
        }
    }

}
