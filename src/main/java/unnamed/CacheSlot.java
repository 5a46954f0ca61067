package unnamed;

/**
 * A small stateless callback object whose role is picked by kind: kind 1 makes the pooled
 * RecyclableResource wrappers; the other kinds are markers handed to the code that takes them (the
 * file resolution of a preview session, the update dialog, the cache keys of ApkInstallUtils).
 */
public final class CacheSlot implements Weigher, UpdateDialogListener {
    public final int kind;

    public CacheSlot(int kind) {
        this.kind = kind;
    }

    @Override
    public Object create() {
        if (kind == 1) {
            return new RecyclableResource();
        }
        throw new UnsupportedOperationException("CacheSlot kind " + kind + " makes no objects");
    }

    /** Kind 21, the settings screen's update dialog: the update button downloads and installs the update. */
    @Override
    public void onUpdateConfirmed(UpdateDialog dialog, com.evbevan.mixia.model.UpdateInfo info) {
        android.content.Context context = dialog.getContext();
        while (!(context instanceof android.app.Activity) && context instanceof android.content.ContextWrapper
                && ((android.content.ContextWrapper) context).getBaseContext() != context) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        UpdateChecker.download(context, info, null);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CacheSlot && ((CacheSlot) obj).kind == kind;
    }

    @Override
    public int hashCode() {
        return kind;
    }
}
