/*
 * Attaches the positive button's click handler when the dialog is shown. The dialog, validator,
 * input field, activity and initial text are passed on to that handler.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.evbevan.mixia.MainActivity;

public final class InputDialogShowListener implements DialogInterface.OnShowListener {

    public final String initialText;

    public final PathCallback validator;

    public final MainActivity activity;

    public final GeneralDialog dialog;

    public final EditText input;

    public InputDialogShowListener(final GeneralDialog dialog, final PathCallback validator, final EditText input, final MainActivity activity, final String initialText) {
        this.activity = activity;
        this.dialog = dialog;
        this.input = input;
        this.initialText = initialText;
        this.validator = validator;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        GeneralDialog gd = dialog;

        View positiveButton = gd.positiveButton;
        // The button is read from the dialog's positiveButton field when the dialog shows. If that
        // field is null at that point, no handler is attached.
        if (positiveButton == null) {
            return;
        }
        positiveButton.setOnClickListener(new CompressStorageCheckListener(gd, validator, this.input, this.activity, this.initialText));
    }
}
