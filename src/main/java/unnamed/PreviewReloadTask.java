package unnamed;

import com.evbevan.mixia.MainActivity;

/**
 * Shows a preview level again after the level above it was closed (run on the UI thread): the
 * progress dialog goes away and the level's listing is shown.
 */
public final class PreviewReloadTask implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final PreviewState state;

    public PreviewReloadTask(MainActivity activity, int kind, PreviewState state) {
        this.activity = activity;
        this.kind = kind;
        this.state = state;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.dialogHelper.dismissProgress();
        PreviewState state = this.state;
        if (state != null && state.listing != null) {
            activity.showArchivePreview(state.title, state.listing);
        }
    }
}
