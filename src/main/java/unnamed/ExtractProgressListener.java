/*
 * Progress callback that, for every report, posts a new ShowMessageRunnable built with mode 3 to
 * the activity's UI thread. The runnable carries the stored container, list and icon, so the views
 * are only touched on the UI thread.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;

public final class ExtractProgressListener implements ProgressCallback2 {
  public final MainActivity activity;
  public final LinearLayout container;
  public final RecyclerView list;
  public final ImageView icon;

  public ExtractProgressListener(MainActivity activity, LinearLayout container, RecyclerView list, ImageView icon) {
    this.activity = activity;
    this.container = container;
    this.list = list;
    this.icon = icon;
  }

  @Override
  public final void onProgress(int percent) {
    // percent itself is not passed on; each call queues a new ShowMessageRunnable on the UI thread.
    var runner = new ShowMessageRunnable(activity, container, list, icon, 3);
    activity.runOnUiThread((runner));
  }
}
