/*
 * Runnable that shows a message on the MainActivity reached through host.host. Mode 0 hides the
 * progress dialog and passes the text to handleArchiveError, showing the extraction-failed dialog
 * only when that returns false. Every other mode just replaces the progress dialog's message.
 */
package unnamed;

import com.evbevan.mixia.MainActivity;

public final class ShowMessageTask implements Runnable {
    public final FileLookupTask host;
    public final String message;
    public final int mode;

    public ShowMessageTask(FileLookupTask host, String message, int mode) {
        this.mode = mode;
        this.host = host;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) host.host;
                activity.dialogHelper.hideProgress();
                String errorMessage = message;
                // A true result means the activity has handled the error itself, so no generic
                // dialog is shown.
                if (!activity.handleArchiveError(errorMessage)) {
                    activity.dialogHelper.showError("解压失败", errorMessage, null);
                }
                break;
            }
            default:
                ((MainActivity) host.host).dialogHelper.setProgressMessage(this.message);
                break;
        }
    }
}
