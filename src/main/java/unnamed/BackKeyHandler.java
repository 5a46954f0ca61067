package unnamed;

import com.evbevan.mixia.MainActivity;

import java.io.File;

/**
 * Back key of the local-file picker: swallowed while a load runs; inside a sub-folder of the
 * storage root it does what the up button does (upAction); at the top it is not handled and the
 * dialog closes.
 */
public final class BackKeyHandler implements EmptyBackHandler {
    public final MainActivity activity;
    public final boolean[] loading;
    public final Runnable[] searchRunnable;
    public final File[] currentDir;
    public final Object upAction;
    public final int mode;

    public BackKeyHandler(MainActivity activity, boolean[] loading, Runnable[] searchRunnable, File[] currentDir,
                          Object upAction, int mode) {
        this.activity = activity;
        this.loading = loading;
        this.searchRunnable = searchRunnable;
        this.currentDir = currentDir;
        this.upAction = upAction;
        this.mode = mode;
    }

    @Override
    public final boolean handleBack() {
        if (this.loading != null && this.loading[0]) {
            return true;
        }
        if (MainActivity.resolveStorageParent(this.currentDir[0]) == null) {
            return false;
        }
        if (this.upAction instanceof Runnable) {
            ((Runnable) this.upAction).run();
            return true;
        }
        return false;
    }
}
