/*
 * Runnable for a MainActivity with two branches: kind 0 builds a non-cancelable password dialog
 * titled firstText with secondText as its message, and any other kind shows a storage warning
 * toast built from the two texts.
 */
package unnamed;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evbevan.mixia.MainActivity;

public final class DialogRunnable implements Runnable {
    public final int kind;

    public final MainActivity activity;

    public final String firstText;

    public final String secondText;

    public DialogRunnable(MainActivity mainActivity, String firstText, String secondText, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity activity = this.activity;
                ApiCallback inputViews = activity.createPasswordInputDialog("请输入密码");
                TextInputEditText etPassword = (TextInputEditText) inputViews.editText;
                DialogBuilder builder = new DialogBuilder(activity);
                String title = this.firstText;
                builder.title = title;
                String message = this.secondText;
                builder.message = message;
                builder.customView = (TextInputLayout) inputViews.layout;
                // The confirm listener is given the password field together with the same title
                // and message the dialog shows, tagged with variant 1.
                PasswordConfirmListener confirmListener = new PasswordConfirmListener(activity, etPassword, title, message, 1);
                builder.positiveText = "确定";
                builder.positiveListener = confirmListener;
                ArchiveDialogListener cancelListener = new ArchiveDialogListener(activity, 1);
                builder.negativeText = "取消";
                builder.negativeListener = cancelListener;
                // The builder is told the dialog is not cancelable, while both buttons carry
                // listeners tied to the activity.
                builder.cancelable = false;
                builder.show();
                return;
            default:
                // Both texts are inserted as given: firstText as the space needed and secondText
                // as the space available on the device.
                Toaster.show(1, this.activity, "存储空间不足：至少需要 " + this.firstText + "，当前设备可用 " + this.secondText + "。请清理手机存储后重试");
                return;
        }
    }
}
