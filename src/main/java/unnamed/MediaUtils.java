/*
 * Static one-line wrappers over platform and java.nio calls. They cover file-time conversion,
 * creating temp files with a fixed name prefix, setting or clearing the color-space and config
 * fields of BitmapFactory.Options, clipping a canvas to outside a rectangle, and registering a
 * broadcast receiver with a flags argument. None of them hold state, so they can be called in any
 * order.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.RectF;

import com.tencent.connect.common.AssistActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

public abstract class MediaUtils {

    public static long toEpochSeconds(FileTime ft) {
        return ft.to(TimeUnit.SECONDS);
    }

    public static ColorSpace sRgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static Path createTempFile(String suffix, FileAttribute[] attrs) throws IOException {
        // Files.createTempFile builds the name from the prefix, a random part, and the suffix. A
        // null suffix means ".tmp". The file goes in the default temporary directory.
        return Files.createTempFile("parallelscatter", suffix, attrs);
    }

    public static Path createTempFileIn(Path dir, String suffix, FileAttribute[] attrs) throws IOException {
        // Same naming as createTempFile, but the file is created inside dir.
        return Files.createTempFile(dir, "parallelscatter", suffix, attrs);
    }

    public static void epochFileTime() {
        FileTime.from(Instant.EPOCH);
    }

    public static void clearPreferredColorSpace(BitmapFactory.Options opts) {
        // Null leaves the choice of color space to the decoder.
        opts.inPreferredColorSpace = null;
    }

    public static void setPreferredColorSpace(BitmapFactory.Options opts, ColorSpace cs) {
        opts.inPreferredColorSpace = cs;
    }

    public static void resetOutColorSpace(BitmapFactory.Options opts) {
        // outColorSpace and outConfig are output fields that decoding fills in; resetting them
        // keeps stale values from one decode from showing after the next.
        opts.outColorSpace = null;
    }

    public static void resetOutConfig(BitmapFactory.Options opts) {
        opts.outConfig = null;
    }

    public static void clipOutRect(Canvas canvas, RectF r) {
        canvas.clipOutRect(r);
    }

    public static void registerReceiverCompat(AssistActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        // Uses the registerReceiver overload that takes an int flags argument and passes the value
        // 2 unchanged.
        activity.registerReceiver(receiver, filter, 2);
    }
}
