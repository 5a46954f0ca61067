/*
 * Static pass-throughs to framework calls that exist only on newer Android API levels. None of
 * them checks the SDK level, so callers must make sure the device provides each call. Each method
 * makes a single platform call, with some arguments fixed: contextual notification actions off,
 * bubble metadata cleared, status and navigation bar contrast enforcement off, and TLS session
 * tickets on.
 */
package unnamed;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.ssl.SSLSockets;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Window;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.R;
import com.evbevan.mixia.service.ArchiveService;

import java.io.IOException;

import javax.net.ssl.SSLSocket;

public abstract class SdkCompat {

    public static Bitmap loadThumbnail(ContentResolver resolver, Uri uri, Size size) throws IOException {
        // Passing a null cancellation signal means the load can't be cancelled, and failure is
        // reported as IOException.
        return resolver.loadThumbnail(uri, size, null);
    }

    public static void disableActionContextual(Notification.Action.Builder actionBuilder) {
        actionBuilder.setContextual(false);
    }

    public static void clearBubbleMetadata(Notification.Builder builder) {
        builder.setBubbleMetadata(null);
    }

    public static void setSystemContextualActions(Notification.Builder builder, boolean enabled) {
        builder.setAllowSystemGeneratedContextualActions(enabled);
    }

    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void saveCoordinatorStyleable(
            CoordinatorLayout layout,
            Context context,
            int[] attrs,
            AttributeSet set,
            TypedArray a) {
        // The default style attribute is fixed to coordinatorLayoutStyle, with defStyleRes 0.
        layout.saveAttributeDataForStyleable(
                context,
                attrs,
                set,
                a,
                R.attr.coordinatorLayoutStyle,
                0);
    }

    public static void saveRecyclerStyleable(
            RecyclerView recyclerView,
            Context context,
            int[] attrs,
            AttributeSet set,
            TypedArray a,
            int defStyleAttr) {
        // The caller's defStyleAttr is passed through unchanged, and defStyleRes is always 0.
        recyclerView.saveAttributeDataForStyleable(context, attrs, set, a, defStyleAttr, 0);
    }

    public static void startArchiveForeground(ArchiveService service, Notification notification) {
        // 1001 is the notification id, and startForeground rejects an id of 0. The data-sync type
        // must be among the service's declared foreground service types.
        service.startForeground(
                1001,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    /**
     * Enables session tickets on the socket, so a later TLS handshake can resume the session.
     */
    public static void enableSessionTickets(SSLSocket socket) {
        SSLSockets.setUseSessionTickets(socket, true);
    }

    public static void disableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
