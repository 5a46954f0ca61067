package unnamed;

import android.app.Dialog;
import android.text.TextUtils;
import com.evbevan.mixia.MainActivity;

/**
 * UI-thread step when the password vault reports a change: the open vault dialog shows the
 * vault's current entries again, and a loaded default password fills the empty password field.
 */
public final class UiRunnable implements Runnable {
    public final MainActivity activity;
    public final int value;
    public final int kind;

    public UiRunnable(MainActivity activity, int value, int kind) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        Dialog dialog = activity.dialog;
        if (dialog != null && dialog.isShowing() && activity.fileAdapter != null) {
            activity.fileAdapter.reloadItems();
        }
        // initializeApp asks for the default password before the vault has loaded; once it has,
        // the default fills the field as long as nothing was typed in this process.
        Account account = TextUtils.isEmpty(MainActivity.cachedPassword) && activity.passwordInput != null
                && activity.archiveReader != null ? activity.archiveReader.getDefaultPassword() : null;
        if (account != null && activity.passwordInput.length() == 0) {
            activity.passwordInput.setText(account.password);
        }
    }
}
