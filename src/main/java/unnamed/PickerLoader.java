/*
 * Runs the folder loader's loadEntries and posts the outcome to the helper's main-thread handler
 * as a UiActionTask, which carries the sheet's views and state holders. An exception from the load
 * is logged with the path. A null result is replaced by an empty LoadResult, so the posted task
 * still has something to render.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * Loads the apps of the open-target sheet off the main thread, then hands them to the main thread,
 * which fills the sheet (UiActionTask). A failed load shows an empty sheet.
 */
public final class PickerLoader implements Runnable {
    public final OpenTargetHelper helper;
    public final FolderLoader loader;
    public final String path;
    public final DragController sheet;
    public final boolean[] loading;
    public final String[] pathHolder;
    public final Intent[] moreIntentHolder;
    public final TextView pathText;
    public final LinearLayout container;
    public final TextView emptyText;
    public final ScrollView scrollView;
    /**
     * The load's start time. It is passed through to the UI task unchanged.
     */
    public final long startedAt;

    public PickerLoader(OpenTargetHelper helper, FolderLoader loader, String path, DragController sheet, boolean[] loading,
            String[] pathHolder, Intent[] moreIntentHolder, TextView pathText, LinearLayout container, TextView emptyText,
            ScrollView scrollView, long startedAt) {
        this.helper = helper;
        this.loader = loader;
        this.path = path;
        this.sheet = sheet;
        this.loading = loading;
        this.pathHolder = pathHolder;
        this.moreIntentHolder = moreIntentHolder;
        this.pathText = pathText;
        this.container = container;
        this.emptyText = emptyText;
        this.scrollView = scrollView;
        this.startedAt = startedAt;
    }

    @Override
    public void run() {
        LoadResult result = null;
        try {
            result = this.loader.loadEntries();
        } catch (Exception e) {
            Log.w("ProgressDialogManager", "Load open targets failed. path=" + this.path, e);
        }
        // Covers both an exception thrown by the loader and a loader that returned null.
        if (result == null) {
            result = new LoadResult(new ArrayList(), null, null, 0);
        }
        // Views are updated on the main thread, so the result is posted there and not applied from
        // this runnable.
        this.helper.mainHandler.post(new UiActionTask(this.helper, this.sheet, this.loading, this.pathHolder, result,
                this.path, this.moreIntentHolder, this.pathText, this.container, this.emptyText, this.scrollView,
                this.startedAt));
    }
}
