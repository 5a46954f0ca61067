package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.customview.widget.ViewDragHelper;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Small static helpers: toasts posted on the main thread, window insets for the screens' bars,
 * document queries, and the bound checks and searches the library copies share. It is also the
 * common base, chosen by kind, of a few library copies: a view-drag callback (the swipe-to-dismiss
 * behaviour) and the XZ filter coders.
 */
public class Toaster extends ViewDragHelper.Callback {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Which of the subclasses' roles this object has. */
    public final int kind;

    public Toaster(int kind) {
        this.kind = kind;
    }

    /** As an XZ filter coder: whether it changes the data size (LZMA2, kind 18, does). */
    public boolean isCancelled() {
        return this.kind == 18;
    }

    /** As an XZ filter coder: whether another filter may follow it (only BCJ, kind 10). */
    public boolean isPaused() {
        return this.kind == 10;
    }

    /** As an XZ filter coder: whether it may be the last filter (all but BCJ). */
    public boolean isFinished() {
        return this.kind != 10;
    }

    /** As a drag callback: no view is captured unless a subclass says so. */
    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        return false;
    }

    /** Shows a toast; duration 0 is short, 1 is long. Safe to call from any thread. */
    public static void show(int duration, Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable r = () -> Toast.makeText(app, text, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void showToast(int duration, Context context, String text) {
        show(duration, context, text);
    }

    public static void showMessage(int duration, Context context, String text) {
        show(duration, context, text);
    }

    /**
     * Lays the activity out edge to edge and pads the top bar by the status bar and the bottom
     * bar (if any) by the navigation bar, so their content stays clear of the system bars.
     */
    public static void applyWindowInsets(Activity activity, View root, View topBar, View bottomBar) {
        if (activity == null || root == null) {
            return;
        }
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        final int topBase = topBar != null ? topBar.getPaddingTop() : 0;
        final int bottomBase = bottomBar != null ? bottomBar.getPaddingBottom() : 0;
        final int rootLeft = root.getPaddingLeft();
        final int rootRight = root.getPaddingRight();
        final int rootTop = root.getPaddingTop();
        final int rootBottom = root.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            v.setPadding(rootLeft + bars.left, rootTop + (topBar == null ? bars.top : 0), rootRight + bars.right,
                    rootBottom + (bottomBar == null ? Math.max(bars.bottom, ime.bottom) : 0));
            if (topBar != null) {
                topBar.setPadding(topBar.getPaddingLeft(), topBase + bars.top, topBar.getPaddingRight(), topBar.getPaddingBottom());
            }
            if (bottomBar != null) {
                bottomBar.setPadding(bottomBar.getPaddingLeft(), bottomBar.getPaddingTop(), bottomBar.getPaddingRight(),
                        bottomBase + Math.max(bars.bottom, ime.bottom));
            }
            return insets;
        });
        ViewCompat.requestApplyInsets(root);
    }

    public static void applyInsets(Activity activity, View root, View topBar, View bottomBar) {
        applyWindowInsets(activity, root, topBar, bottomBar);
    }

    /** Whether the uri names a document of a documents provider (a single document or a tree). */
    public static boolean isDocumentUri(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            return true;
        }
        java.util.List<String> segments = uri.getPathSegments();
        return "content".equals(uri.getScheme()) && segments.size() >= 2 && "tree".equals(segments.get(0));
    }

    /** Reads one string column of the uri's row, or null when it can't be read. */
    public static String queryString(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return null;
        } catch (Exception e) {
            Log.w("Toaster", "query " + column + " failed: " + e);
            return null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** The colour list of a style attribute: a colour resource if it names one, else its value. */
    public static ColorStateList applyColorAttr(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            int resId = a.getResourceId(index, 0);
            if (resId != 0) {
                ColorStateList list = AppCompatResources.getColorStateList(context, resId);
                if (list != null) {
                    return list;
                }
            }
        }
        return a.getColorStateList(index);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    public static String getIdentityHex(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }

    /** Binary search of value in the first size entries of a sorted int array. */
    public static int binarySearch(int size, int value, int[] array) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }

    /** Binary search of value in the first size entries of a sorted long array. */
    public static int binarySearch(long[] array, int size, long value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            long midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }

    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    public static void checkBounds(long size, long offset, long byteCount) {
        checkOffsetAndCount(size, offset, byteCount);
    }

    private static final String SURROUNDING_TEXT = "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT";
    private static final String SELECTION_HEAD = "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD";
    private static final String SELECTION_END = "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END";

    /** Stores the text around the selection in the editor info's extras (the pre-API 30 way). */
    public static void setSurroundingText(EditorInfo info, CharSequence text, int selStart, int selEnd) {
        if (info.extras == null) {
            info.extras = new Bundle();
        }
        info.extras.putCharSequence(SURROUNDING_TEXT, text != null ? new SpannableStringBuilder(text) : null);
        info.extras.putInt(SELECTION_HEAD, selStart);
        info.extras.putInt(SELECTION_END, selEnd);
    }
}
