/*
 * Runs one of two follow-up actions chosen by kind. Kind 0 takes a finished ArchiveJob and posts a
 * success or failure notification for it through the service's ArchiveNotifier. It then asks the
 * service to start its next task, so queued jobs advance only after each result is announced. Any
 * other kind dismisses the first dialog in a shared array, if there is one, and tells the
 * MainActivity host to open its tree picker with 4 on success or 3 on failure. Context and payload
 * are cast per kind, so kind 0 needs an ArchiveService and an ArchiveJob, and other kinds need a
 * MainActivity and a GeneralDialog array.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;
import com.evbevan.mixia.service.ArchiveService;

import java.io.Serializable;
import java.util.Locale;

public final class ArchiveNotificationTask implements Runnable {
    /**
     * Selects the branch in run: 0 for the archive notification, any other value for the dialog
     * path.
     */
    public final int kind;
    public final ContextWrapper context;
    public final Serializable payload;
    /**
     * In kind 0 this picks the success or failure notification; otherwise it picks picker argument
     * 4 or 3.
     */
    public final boolean success;

    public ArchiveNotificationTask(ContextWrapper context, Serializable payload, boolean success, int kind) {
        this.kind = kind;
        this.context = context;
        this.payload = payload;
        this.success = success;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ArchiveJob job = (ArchiveJob) this.payload;
                ArchiveService archiveService = (ArchiveService) this.context;

                // Keeps the id in 2000..2999. The remainder lies in -999..999, so Math.abs cannot
                // overflow. For example, a hash of -1234567 gives remainder -567, then 567, then
                // id 2567. Success and failure use the same id for a job, so a later result for
                // the same job id replaces the earlier notification.
                int notificationId = Math.abs(job.id.hashCode() % 1000) + 2000;

                if (this.success) {
                    ArchiveNotifier notificationHelper = archiveService.notificationHelper;

                    String title = job.getTitle().concat("完成");
                    // Ordinals 0 and 1 get the saved-to text with the output path, 2 and 3 get the
                    // extracted-to text, and any other ordinal gets a generic done message.
                    int kind = ArchiveTypes.ordinal(job.type);
                    String text;

                    switch (kind) {
                        case 0:
                        case 1:
                            text = "文件已保存到: " + job.outputPath;
                            break;
                        case 2:
                        case 3:
                            text = "文件已解压到: " + job.outputPath;
                            break;
                        default:
                            text = "操作完成";
                    }

                    String resultPath = job.outputPath;

                    // The output path rides along as the result_path extra. CLEAR_TOP with
                    // SINGLE_TOP brings an existing MainActivity forward instead of stacking a new
                    // one.
                    Intent intent = new Intent(notificationHelper.context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("result_path", resultPath);

                    // The notification id doubles as the request code, so jobs with different ids
                    // get separate PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of an
                    // earlier one with the same code, and FLAG_IMMUTABLE stops other senders from
                    // changing the intent.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            notificationHelper.context,
                            notificationId,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(
                            notificationHelper.context,
                            "archive_result"
                    );

                    builder.setContentTitle(title);
                    builder.setContentText(text);
                    builder.setSmallIcon(R.drawable.ic_notification_success);
                    // Auto-cancel removes the notification when it is tapped.
                    builder.setAutoCancel(true);
                    builder.setContentIntent(pendingIntent);
                    builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

                    Notification notification = builder.build();
                    notificationHelper.manager.notify(notificationId, notification);
                } else {
                    String title = job.getTitle().concat("失败");
                    String errorMessage = job.error;
                    String finalMessage;

                    // A null, empty or whitespace-only error falls through to the generic retry
                    // message.
                    if (errorMessage != null && !errorMessage.trim().isEmpty()) {
                        String trimmed = errorMessage.trim();
                        String lower = trimmed.toLowerCase(Locale.getDefault());

                        // Password-required markers are tested first, so a message that matches
                        // both the required and the wrong-password phrases is reported as needing
                        // a password. Matching uses the trimmed text lowercased in the default
                        // locale, plus the uppercase token on the trimmed text.
                        if (!trimmed.contains("PASSWORD_REQUIRED")
                                && !lower.contains("password_required")
                                && !lower.contains("password required")
                                && !lower.contains("need password")
                                && !lower.contains("requires password")
                                && !lower.contains("需要密码")) {
                            // Wrong-password markers are tested next, then corruption markers. For
                            // example, "CRC failed in entry" lowercases to text containing crc and
                            // maps to the damaged-archive message.
                            if (trimmed.contains("PASSWORD_WRONG")
                                    || lower.contains("password_wrong")
                                    || lower.contains("wrong password")
                                    || lower.contains("invalid password")
                                    || lower.contains("密码错误")
                                    || lower.contains("密码不正确")) {
                                finalMessage = "密码错误，请重新输入";
                            } else if (lower.contains("crc")
                                    || lower.contains("corrupt")
                                    || lower.contains("损坏")
                                    || lower.contains("invalid zip")) {
                                finalMessage = "压缩包已损坏或不完整";
                            } else {
                                // Unrecognised errors are shown as the trimmed original text.
                                finalMessage = trimmed;
                            }
                        } else {
                            finalMessage = "该压缩包已加密，请输入密码后重试";
                        }
                    } else {
                        finalMessage = "操作失败，请重试";
                    }

                    ArchiveNotifier notificationHelper = archiveService.notificationHelper;

                    // Unlike the success branch, this intent carries no result path.
                    Intent intent = new Intent(notificationHelper.context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            notificationHelper.context,
                            notificationId,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(
                            notificationHelper.context,
                            "archive_result"
                    );

                    builder.setContentTitle(title);
                    builder.setContentText(finalMessage);
                    builder.setSmallIcon(R.drawable.ic_notification_error);
                    builder.setAutoCancel(true);
                    builder.setContentIntent(pendingIntent);
                    builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

                    Notification notification = builder.build();
                    notificationHelper.manager.notify(notificationId, notification);
                }

                // Runs after either notification, so a failed job does not stall the queue.
                archiveService.startNextTask();
                break;
            default:
                // Only element 0 of the array is used, and a null entry skips the dismiss.
                GeneralDialog[] dialogs = (GeneralDialog[]) this.payload;
                MainActivity host = (MainActivity) this.context;

                if (dialogs[0] != null) {
                    dialogs[0].dismiss();
                }

                host.openTreePicker(this.success ? 4 : 3);
        }
    }
}
