package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.material.button.MaterialButton;
import com.evbevan.mixia.MainActivity;

/**
 * "Set" of the master password dialogs: mode 0 sets a first master password (extra is the
 * password-vault button to refresh), mode 2 replaces it after the old one was verified (extra is
 * that old password). The two fields must match and be at least 4 characters.
 */
public final class PasswordSetupListener implements DialogInterface.OnClickListener {
    public static final int MIN_LENGTH = 4;

    public final MainActivity activity;
    public final EditText passwordInput;
    public final EditText confirmInput;
    public final Object extra;
    public final int mode;

    public PasswordSetupListener(MainActivity activity, EditText passwordInput, EditText confirmInput, Object extra, int mode) {
        this.activity = activity;
        this.passwordInput = passwordInput;
        this.confirmInput = confirmInput;
        this.extra = extra;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String password = passwordInput.getText() != null ? passwordInput.getText().toString() : "";
        String confirm = confirmInput.getText() != null ? confirmInput.getText().toString() : "";
        if (password.length() < MIN_LENGTH) {
            Toaster.show(0, activity, "主密码至少需要" + MIN_LENGTH + "位");
            return;
        }
        if (!password.equals(confirm)) {
            Toaster.show(0, activity, "两次输入的密码不一致");
            return;
        }
        if (mode == 2 && password.equals(extra)) {
            Toaster.show(0, activity, "新密码不能与当前密码相同");
            return;
        }
        if (!activity.archiveReader.setMasterPassword(password)) {
            Toaster.show(0, activity, "主密码设置失败");
            return;
        }
        Toaster.show(0, activity, mode == 2 ? "主密码已修改" : "主密码已设置");
        if (extra instanceof MaterialButton) {
            activity.updateMasterPasswordButton((MaterialButton) extra);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
