/*
 * Runs one of two deferred actions picked by kind. Kind 0 deletes a file tree through
 * CancellableOperation and passes flag along. Any other kind stores flag on a SettingsActivity and
 * shows or hides its feedback badge to match.
 */
package unnamed;

import android.view.View;

import com.evbevan.mixia.ui.SettingsActivity;

import java.io.File;

public final class DeferredTask3 implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public DeferredTask3(int kind, Object target, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                File f = (File) target;
                CancellableOperation.deleteRecursively(f, flag);
                return;
            }
            default: {
                SettingsActivity host = (SettingsActivity) target;
                boolean value = host.pendingFlag = flag;
                View badge = host.feedbackUnreadBadge;
                // The badge may be absent; in that case the stored flag still records the state.
                if (badge != null) {
                    badge.setVisibility(value ? View.VISIBLE : View.GONE);
                    return;
                }
                return;
            }
        }
    }
}
