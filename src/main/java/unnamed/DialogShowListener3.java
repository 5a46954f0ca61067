/*
 * When the dialog is shown, attaches a PositiveClickListener to its positive button, passing on
 * the position, dialog, activity and list given to the constructor. If the dialog has no positive
 * button view at that point, onShow returns and no listener is attached.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.evbevan.mixia.MainActivity;

import java.util.ArrayList;

public final class DialogShowListener3 implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final GeneralDialog dialog;
    public final ArrayList items;
    public final int position;

    public DialogShowListener3(int position, GeneralDialog generalDialog, MainActivity mainActivity, ArrayList items) {
        this.activity = mainActivity;
        this.dialog = generalDialog;
        this.items = items;
        this.position = position;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        GeneralDialog generalDialog = this.dialog;
        View view = generalDialog.positiveButton;
        if (view == null) {
            return;
        }
        view.setOnClickListener(new PositiveClickListener(this.position, generalDialog, this.activity, this.items));
    }
}
