/*
 * Checks free storage before running a continuation. It skips the check when no size is required,
 * and otherwise compares free space with twice the required bytes. When space is short, it asks
 * the user whether to proceed. onContinue runs at once on the fast paths, and otherwise only from
 * the dialog's positive button.
 */
package unnamed;

import com.evbevan.mixia.MainActivity;

public final class ProgressTask implements Runnable {
    public final MainActivity activity;

    public final long requiredBytes;
    public final BackgroundTask2 onContinue;

    public ProgressTask(MainActivity activity, long requiredBytes, BackgroundTask2 onContinue) {
        this.activity = activity;
        this.requiredBytes = requiredBytes;
        this.onContinue = onContinue;
    }

    @Override
    public final void run() {
        final MainActivity activity = this.activity;
        // The activity's current dialog is closed first, on every path, so it never stays open
        // behind the warning or the continued work.
        activity.dialogHelper.dismiss();
        long bytesPlus = this.requiredBytes;
        final BackgroundTask2 onContinue = this.onContinue;
        // Zero or negative requirements skip the space check entirely.
        if (bytesPlus <= 0L) {
            onContinue.run();
            return;
        }
        // 预留两倍空间，翻倍会溢出时取 Long.MAX_VALUE
        final long folderPath2 = bytesPlus >= 4611686018427387903L ? Long.MAX_VALUE : bytesPlus * 2L;
        final long availableSpace = MainActivity.availableStorageBytes();
        if (availableSpace >= folderPath2) {
            onContinue.run();
            return;
        }
        String folderPath5 = MainActivity.formatFileSize(folderPath2);
        // Free space is clamped at zero so a negative reading never prints as a negative size.
        String currentFolder = MainActivity.formatFileSize(Math.max(0L, availableSpace));
        final DialogBuilder dialog = new DialogBuilder(activity);
        String currentAppVersion2 = "存储空间提醒";
        dialog.title = currentAppVersion2;
        // The message embeds the doubled requirement and the clamped free space.
        String filePath = "\u9884\u8ba1\u81f3\u5c11\u9700\u8981 " + folderPath5 + " \u7684\u53ef\u7528\u7a7a\u95f4\uff0c\u5f53\u524d\u8bbe\u5907\u7ea6\u5269\u4f59 " + currentFolder + "\u3002\n\n\u7a7a\u95f4\u4e0d\u8db3\u65f6\u538b\u7f29\u53ef\u80fd\u5931\u8d25\u6216\u4e2d\u9014\u4e2d\u65ad\uff0c\u662f\u5426\u4ecd\u7136\u7ee7\u7eed\uff1f";
        dialog.message = filePath;
        DialogClickAction continueCallback = new DialogClickAction(1, onContinue);
        String continueText = "仍然继续";
        dialog.positiveText = continueText;
        dialog.positiveAction = continueCallback;
        String cancelText = "取消";
        dialog.negativeText = cancelText;
        // Cancel has no callback, so declining never runs onContinue.
        dialog.negativeAction = null;
        dialog.show();
    }
}
