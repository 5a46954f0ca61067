/*
 * Reads the dialog's UpdateInfo and context fresh on each click and branches on the fixed action
 * code, where any code other than 0 or 1 takes the browser path. The in-app update goes to the
 * dialog's listener when one is set. Otherwise it unwraps the context to find an Activity for
 * UpdateChecker.download.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evbevan.mixia.model.UpdateInfo;

/**
 * Buttons of the update dialog: 0 later (closes it), 1 update in the app (the dialog's listener,
 * or UpdateChecker directly, downloads and installs the APK), 2 download in the browser.
 * A forced update keeps the dialog open.
 */
public final class UpdateDialogClickListener implements View.OnClickListener {
    public final UpdateDialog dialog;
    public final int action;

    public UpdateDialogClickListener(UpdateDialog dialog, int action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        UpdateInfo info = dialog.updateInfo;
        Context context = dialog.getContext();
        switch (action) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                if (!info.isForceUpdate()) {
                    dialog.dismiss();
                }
                if (dialog.listener != null) {
                    dialog.listener.onUpdateConfirmed(dialog, info);
                } else {
                    // The dialog's context may wrap the activity (theme wrapper).
                    Context owner = context;
                    // The loop ends at the first Activity, at a context that is not a wrapper, or
                    // at a wrapper whose base is itself, which would otherwise spin forever.
                    while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper
                            && ((android.content.ContextWrapper) owner).getBaseContext() != owner) {
                        owner = ((android.content.ContextWrapper) owner).getBaseContext();
                    }
                    // Falls back to the dialog's own context when the wrapper chain holds no
                    // Activity.
                    UpdateChecker.download(owner instanceof Activity ? owner : context, info, null);
                }
                return;
            // Any action other than 0 and 1 ends up here, for example 2 or 5.
            default: {
                String url = info.getDownloadUrl();
                // The URL is checked before dismissing, so a null or empty URL leaves the dialog
                // open and only shows a toast.
                if (TextUtils.isEmpty(url)) {
                    Toaster.show(0, context, "下载地址无效");
                    return;
                }
                if (!info.isForceUpdate()) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, or the platform throws.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // When no app can open the URL, a toast is shown instead of a crash, and a
                // non-forced dialog is already closed by then.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toaster.show(0, context, "未找到可用的浏览器");
                }
            }
        }
    }
}
