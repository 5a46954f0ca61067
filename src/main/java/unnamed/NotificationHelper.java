/*
 * Static helpers for notification setup, each wrapping one platform call. They build channel-bound
 * builders, adjust builder options and create two channels: a quiet progress channel and a result
 * channel with default importance, with fixed IDs and user-visible strings. The channel helpers
 * only configure the object; registering it with NotificationManager happens elsewhere. Two
 * helpers fall outside notifications: one creates a temp file and one forwards to a BinderHolder.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.IBinder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;

public abstract class NotificationHelper {
    public static void alertAllInGroup(Notification.Builder builder) {
        // Every notification in the group may alert, not only the summary
        // or the children.
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }

    /**
     * The clear and without helpers return the same builder so calls can be chained;
     * alertAllInGroup returns nothing.
     */
    public static Notification.Builder clearBadgeIcon(Notification.Builder builder) {
        return builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static Notification.Builder clearSettingsText(Notification.Builder builder) {
        return builder.setSettingsText(null);
    }

    public static Notification.Builder clearShortcutId(Notification.Builder builder) {
        return builder.setShortcutId(null);
    }

    /**
     * The channelId must match a channel registered on the device, such as archive_progress or
     * archive_result from the factories below.
     */
    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    /**
     * The ID is what notifications refer to, so renaming it makes a different channel rather than
     * changing this one.
     */
    public static NotificationChannel createProgressChannel() {
        // IMPORTANCE_LOW makes no sound.
        return new NotificationChannel("archive_progress", "压缩/解压进度", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel createResultChannel() {
        // IMPORTANCE_DEFAULT may make sound.
        return new NotificationChannel("archive_result", "任务完成通知", NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * The file goes in the default temp directory under a fixed prefix and suffix, and the caller
     * must delete it.
     */
    public static Path createTempNormalizeFile(FileAttribute[] attributes) throws IOException {
        return Files.createTempFile("commons-compress", "pack200normalize", attributes);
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
        // A null sound with null audio attributes makes the channel play nothing, going further
        // than the low importance alone.
        notificationChannel.setSound(null, null);
    }

    public static Notification.Builder withoutTimeout(Notification.Builder builder) {
        return builder.setTimeoutAfter(0L);
    }
}
