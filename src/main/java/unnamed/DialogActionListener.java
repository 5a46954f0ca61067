/*
 * Handles button and list-item clicks of dialogs built for MainActivity, with actionId choosing
 * what a click means and payload holding that action's data. Action 0 follows the master-password
 * menu into a verify-and-change or turn-off dialog, action 1 checks the current password and then
 * asks for a new one, action 2 acts on a pending archive URI, action 3 on a nested preview
 * request, and any other number sets a cancel flag and runs a task.
 */
package unnamed;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; 0 to 3 have cases and any other value runs the default
     * branch.
     */
    public final int actionId;
    public final MainActivity activity;
    /**
     * Its type depends on actionId: a MaterialButton, TextInputEditText, Uri, NestedPreviewRequest
     * or Runnable.
     */
    public final Object payload;

    public DialogActionListener(MainActivity activity, Object payload, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
        this.payload = payload;
    }

    // Verifies the entered current master password before asking for a new one.
    public DialogActionListener(MainActivity activity, TextInputEditText payload, MaterialButton button) {
        this.actionId = 1;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int action = this.actionId;
        MainActivity activity = this.activity;
        Object payload = this.payload;

        switch (action) {
            case 0: {
                MaterialButton button = (MaterialButton) payload;
                // which is the chosen index from the menu built in ActionClickListener action 7,
                // where 0 is changing the password; any other index opens the turn-off dialog.
                if (which == 0) {
                    ApiCallback holder = activity.createPasswordInputDialog("当前主密码");
                    TextInputEditText editText = (TextInputEditText) holder.input;

                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.title = "验证当前密码";
                    builder.view = (TextInputLayout) holder.layout;

                    // The three-argument constructor fixes actionId at 1, so the follow-up click
                    // runs the verify step in this class.
                    DialogActionListener listener = new DialogActionListener(activity, editText, button);
                    builder.positiveText = "下一步";
                    builder.positiveListener = listener;
                    builder.negativeText = "取消";
                    builder.negativeListener = null;
                    builder.show();
                } else {
                    ApiCallback holder = activity.createPasswordInputDialog("输入当前主密码");
                    TextInputEditText editText = (TextInputEditText) holder.input;

                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.title = "关闭主密码保护";
                    builder.message = "关闭后任何人都可以查看密码箱";
                    builder.view = (TextInputLayout) holder.layout;

                    // Turning protection off is confirmed by DialogActionListener2 mode 1, which
                    // receives the field holding the typed current password.
                    DialogActionListener2 listener = new DialogActionListener2(activity, editText, button, 1);
                    builder.positiveText = "确认关闭";
                    builder.positiveListener = listener;
                    builder.negativeText = "取消";
                    builder.negativeListener = null;
                    builder.show();
                }
                break;
            }
            case 1: {
                TextInputEditText inputField = (TextInputEditText) payload;
                String oldPassword = inputField.getText().toString();
                MainActivity context = this.activity;
                // A wrong password only shows a toast and the flow stops; the user starts again
                // from the menu.
                if (!context.archiveReader.verifyPassword(oldPassword)) {
                    Toaster.show(0, context, "当前密码错误");
                } else {
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_password, null);
                    TextInputEditText etName = dialogView.findViewById(R.id.et_name);
                    TextInputEditText etPassword = dialogView.findViewById(R.id.et_password);

                    TextInputLayout nameLayout = (TextInputLayout) etName.getParent().getParent();
                    nameLayout.setHint("新主密码");
                    etName.setInputType(129);
                    nameLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);

                    TextInputLayout passLayout = (TextInputLayout) etPassword.getParent().getParent();
                    passLayout.setHint("确认新主密码");

                    DialogBuilder builder = new DialogBuilder(context);
                    builder.title = "设置新主密码";
                    builder.view = dialogView;

                    // The verified old password goes to PasswordSetupListener mode 2 along with
                    // both new-password fields.
                    PasswordSetupListener listener = new PasswordSetupListener(context, etName, etPassword, oldPassword, 2);
                    builder.positiveText = "确定";
                    builder.positiveListener = listener;
                    builder.negativeText = "取消";
                    builder.negativeListener = null;
                    builder.show();
                }
                break;
            }
            case 2: {
                Uri uri = (Uri) payload;
                // A click counts only while its URI is still the activity's pending one; a dialog
                // left over after pendingUri changed or was cleared does nothing.
                if (uri.equals(activity.pendingUri)) {
                    // Pending state is cleared and reset before opening; which 0 previews, 1 opens
                    // the archive, and any other value only clears.
                    activity.pendingUri = null;
                    activity.activeDialog = null;
                    activity.resetState();
                    if (which == 0) {
                        activity.handlePreview(uri);
                    } else if (which == 1) {
                        activity.openArchiveUri(uri);
                    }
                }
                break;
            }
            case 3: {
                NestedPreviewRequest request = (NestedPreviewRequest) payload;
                // Only item 0 opens the nested preview; other choices do nothing further.
                if (which == 0) {
                    activity.openNestedPreview(request);
                } else {
                    activity.getClass();
                }
                break;
            }
            default: {
                Runnable task = (Runnable) payload;
                activity.getClass();
                // The flag is set before the task runs so the task can read it: which 1 sets
                // cancelled2 true, any other value sets it false.
                boolean cancelled = which == 1;
                activity.cancelled2 = cancelled;
                task.run();
                break;
            }
        }
    }
}
