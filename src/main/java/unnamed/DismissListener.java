/*
 * Frees what a dialog held once it is dismissed. When a helper is set, it drops the helper's
 * reference to the dialog, clears its shown flag and resets its action button. Otherwise it closes
 * each session it was given. The two constructors fill separate fields, and onDismiss chooses a
 * branch by whether helper is null, not by mode.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Mode 0: a picker dialog went away; its load sessions are closed. Mode 1: the result dialog of
 * an OpenTargetHelper went away; the helper forgets it.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final ArchiveSession first;
    public final ArchiveSession second;
    public final ArchiveSession third;
    public final OpenTargetHelper helper;

    public DismissListener(ArchiveSession first, ArchiveSession second, ArchiveSession third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.helper = null;
    }

    public DismissListener(int mode, OpenTargetHelper helper) {
        this.mode = mode;
        this.first = null;
        this.second = null;
        this.third = null;
        this.helper = helper;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (this.helper != null) {
            // Clear the reference only if it still points at this dialog, so a newer progress
            // dialog the helper has opened since is kept.
            if (this.helper.progressDialog == dialog) {
                this.helper.progressDialog = null;
            }
            this.helper.shown = false;
            this.helper.resetActionButton();
            // A helper-built listener has no sessions, so nothing below could apply.
            return;
        }
        // Each session is checked on its own because the session constructor accepts nulls in any
        // position.
        if (this.first != null) {
            this.first.close();
        }
        if (this.second != null) {
            this.second.close();
        }
        if (this.third != null) {
            this.third.close();
        }
    }
}
