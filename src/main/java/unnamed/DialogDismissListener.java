package unnamed;

import android.content.DialogInterface;

/** Ends a picker's background controller when its dialog goes away. */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final ArchiveSession session;
    public final int kind;

    public DialogDismissListener(ArchiveSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        session.close();
    }
}
