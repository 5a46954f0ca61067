/*
 * Posts a status line with totalChunks to the activity's dialog helper. Kinds 0 and 2 pass the
 * message as is, while kind 1 and any other kind prefix it with "复制完成: ".
 */
package unnamed;

import com.evbevan.mixia.MainActivity;

public final class MessageRunnable implements Runnable {

    public final int totalChunks;
    public final MainActivity activity;
    public final String message;

    public final int kind;


    public MessageRunnable(MainActivity activity, int totalChunks, String message, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.totalChunks = totalChunks;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                 activity.dialogHelper.postStatus(this.totalChunks, message);
                return;

            case 1:
                 activity.dialogHelper.postStatus(this.totalChunks, "复制完成: " + message);
                return;
            case 2:
                activity.dialogHelper.postStatus(this.totalChunks, message);
                return;
            default:
                activity.dialogHelper.postStatus(this.totalChunks, "复制完成: " + message);
        }

    }
}
