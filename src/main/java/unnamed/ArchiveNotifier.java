package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;


/**
 * ArchiveService's notifications: creates the "archive_progress" and "archive_result" channels and
 * builds the foreground progress notification. lastProgress and lastMessage hold what was last
 * posted, so the service skips posts that change nothing.
 */
public final class ArchiveNotifier {
    public final Context context;
    public final NotificationManager manager;
    public int lastProgress = -1;
    public String lastMessage;

    public ArchiveNotifier(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            NotificationChannel progress = NotificationHelper.createProgressChannel();
            NotificationHelper.setProgressChannelDescription(progress);
            NotificationHelper.hideBadge(progress);
            NotificationHelper.silence(progress);
            NotificationHelper.disableVibration(progress);
            manager.createNotificationChannel(progress);
            NotificationChannel result = NotificationHelper.createResultChannel();
            NotificationHelper.setResultChannelDescription(result);
            manager.createNotificationChannel(result);
        }
    }

    /**
     * Ongoing progress notification with a cancel action. Progress 0 with no message shows an
     * indeterminate bar; a message, when given, is shown as the expanded text.
     */
    public Notification build(String title, String text, int progress, String message, PendingIntent cancelIntent) {
        int clamped = Math.max(0, Math.min(100, progress));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "archive_progress")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(message != null && !message.isEmpty() ? message : text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setSilent(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setProgress(100, clamped, clamped == 0 && message == null);
        if (message != null && !message.isEmpty()) {
            builder.setSubText(clamped + "%");
        }
        if (cancelIntent != null) {
            builder.addAction(0, "取消", cancelIntent);
        }
        return builder.build();
    }
}
