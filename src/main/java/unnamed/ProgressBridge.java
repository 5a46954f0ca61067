/*
 * Forwards each progress percentage to the activity by posting a UiRunnable, carrying the percent
 * and a 0, onto its UI thread.
 */
package unnamed;

import com.evbevan.mixia.MainActivity;

public final class ProgressBridge implements ProgressCallback2 {
    public final MainActivity activity;

    public ProgressBridge(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int percent) {
        activity.runOnUiThread(new UiRunnable(activity, percent, 0));
    }
}
