package unnamed;

import android.content.DialogInterface;
import com.evbevan.mixia.MainActivity;

/**
 * When a picker dialog closes, its background loads are stopped. Kind 0 (the "extraction
 * finished" browser) closes its session and forgets the dialog as the activity's result dialog;
 * kind 1 (the document-tree picker) closes its three loaders.
 */
public final class PickerDismissListener implements DialogInterface.OnDismissListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public PickerDismissListener(MainActivity activity, ArchiveSession session, GeneralDialog dialog, int kind) {
        this.first = activity;
        this.second = session;
        this.third = dialog;
        this.kind = kind;
    }

    public PickerDismissListener(Object loader1, Object loader2, Object loader3, int kind) {
        this.first = loader1;
        this.second = loader2;
        this.third = loader3;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.kind == 0) {
            MainActivity activity = (MainActivity) this.first;
            close(this.second);
            if (activity.extractResultDialog == this.third) {
                activity.extractResultDialog = null;
            }
            return;
        }
        close(this.first);
        close(this.second);
        close(this.third);
    }

    private static void close(Object loader) {
        if (loader instanceof ArchiveSession) {
            ((ArchiveSession) loader).close();
        } else if (loader instanceof AutoCloseable) {
            try {
                ((AutoCloseable) loader).close();
            } catch (Exception ignored) {
                // Closing a finished loader has nothing to report.
            }
        }
    }
}
