package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

/**
 * Show listener. Mode 0 (archive preview): the shown dialog becomes the activity's current
 * preview dialog, which a newer one replaces. Mode 1 (vault unlock): the positive button checks
 * the typed master password on a worker thread and stays disabled while it runs.
 */
public final class DialogShowAction implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final GeneralDialog dialog;
    public final Object extra;
    public final int mode;

    public DialogShowAction(MainActivity activity, GeneralDialog dialog, Object extra, int mode) {
        this.activity = activity;
        this.dialog = dialog;
        this.extra = extra;
        this.mode = mode;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        if (this.mode == 0) {
            this.activity.activeDialog2 = this.dialog;
            return;
        }
        final EditText input = (EditText) this.extra;
        final TextView button = this.dialog.positiveButton;
        final MainActivity activity = this.activity;
        final GeneralDialog dialog = this.dialog;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typed = input.getText() == null ? "" : input.getText().toString();
                button.setEnabled(false);
                button.setText("验证中");
                new Thread(new ShowMessageRunnable(activity, typed, dialog, button, 4), "MasterPasswordVerify").start();
            }
        });
    }
}
