package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.IBinder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;

/**
 * Static one-call wrappers around notification and channel setters; each changes only the object
 * passed in.
 */
public abstract class NotificationHelper {
    public static void alertAllInGroup(Notification.Builder builder) {
        // 0 is GROUP_ALERT_ALL, so every notification in the group may alert, not only the summary
        // or the children.
        builder.setGroupAlertBehavior(0);
    }

    public static Notification.Builder clearBadgeIcon(Notification.Builder builder) {
        // 0 is BADGE_ICON_NONE.
        return builder.setBadgeIconType(0);
    }

    public static Notification.Builder clearSettingsText(Notification.Builder builder) {
        return builder.setSettingsText(null);
    }

    public static Notification.Builder clearShortcutId(Notification.Builder builder) {
        return builder.setShortcutId(null);
    }

    public static Notification.Builder createBuilder(Context context, String str) {
        return new Notification.Builder(context, str);
    }

    public static NotificationChannel createProgressChannel() {
        // Importance 2 is IMPORTANCE_LOW, which makes no sound.
        return new NotificationChannel("archive_progress", "压缩/解压进度", 2);
    }

    public static NotificationChannel createResultChannel() {
        // Importance 3 is IMPORTANCE_DEFAULT, which may make sound.
        return new NotificationChannel("archive_result", "任务完成通知", 3);
    }

    public static Path createTempNormalizeFile(FileAttribute[] fileAttributeArr) throws IOException {
        // Created in the default temp directory; the caller owns the file and must delete it.
        return Files.createTempFile("commons-compress", "pack200normalize", fileAttributeArr);
    }

    public static void disableVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(false);
    }

    public static IBinder getBinder(BinderHolder binderHolder) {
        return binderHolder.getBinder();
    }

    public static void hideBadge(NotificationChannel notificationChannel) {
        notificationChannel.setShowBadge(false);
    }

    public static void setProgressChannelDescription(NotificationChannel notificationChannel) {
        notificationChannel.setDescription("显示压缩和解压任务的进度");
    }

    public static void setResultChannelDescription(NotificationChannel notificationChannel) {
        notificationChannel.setDescription("显示压缩和解压任务的完成结果");
    }

    public static void silence(NotificationChannel notificationChannel) {
        // A null sound URI with null attributes leaves the channel with no sound.
        notificationChannel.setSound(null, null);
    }

    public static Notification.Builder withoutTimeout(Notification.Builder builder) {
        return builder.setTimeoutAfter(0L);
    }
}
