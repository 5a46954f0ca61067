/*
 * Bundles a target object, an integer and a value into one runnable whose kind decides what run
 * does. Kinds 2–5 pass the integer and text to a dialog helper's postStatus, and kind 0 also posts
 * a copy notice. Kind 1 writes the value into an ArchiveConfig at that index, and any other kind
 * drives an OpenTargetHelper's progress display. Each branch casts target and text without
 * checking, so their classes must match the kind.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.View;

import com.evbevan.mixia.MainActivity;

// 主线程 UI 更新任务
public final class UiUpdateTask implements Runnable {
    public final int kind;         // 任务类型
    public final Object target;    // 目标对象
    /**
     * A percentage for the progress kind, an index for kind 1, and the first postStatus argument
     * for the other kinds.
     */
    public final int position;
    public final Object text;

    public UiUpdateTask(Object target, int pos, Object text, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = pos;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                OpenTargetHelper targetHelper = (OpenTargetHelper) target;
                String path = (String) text;
                // Updates are dropped while the helper is hidden or waiting.
                if (!targetHelper.shown || targetHelper.waiting) return;
                // The value is clamped to 0–100, and the visible bar is never moved backwards: a
                // request for 40 while the bar shows 55 keeps 55, and 130 becomes 100.
                int percent = Math.max(0, Math.min(100, position));
                if (targetHelper.secondaryBar != null
                        && targetHelper.secondaryBar.getVisibility() == View.VISIBLE) {
                    percent = Math.max(targetHelper.secondaryBar.getProgress(), percent);
                }
                boolean hasText = path != null && !path.isEmpty();
                boolean progressChanged = percent != targetHelper.selectedIndex;
                boolean textChanged = hasText && !path.equals(targetHelper.pendingPath);
                // Nothing changes when neither the percentage nor a non-empty path differs from
                // the last update.
                if (!progressChanged && !textChanged) return;
                // The first real update swaps the loading bar for the hint text and the secondary
                // bar.
                if (targetHelper.loadingBar != null
                        && targetHelper.loadingBar.getVisibility() == View.VISIBLE) {
                    targetHelper.loadingBar.setVisibility(View.GONE);
                    targetHelper.hintText.setVisibility(View.VISIBLE);
                    targetHelper.secondaryBar.setVisibility(View.VISIBLE);
                }
                if (progressChanged && targetHelper.hintText != null)
                    targetHelper.hintText.setText(percent + "%");
                if (progressChanged && targetHelper.secondaryBar != null) {
                    // The bar animates from its current progress to the new value over 200 ms.
                    ObjectAnimator.ofInt(targetHelper.secondaryBar, "progress",
                            targetHelper.secondaryBar.getProgress(), percent).setDuration(200).start();
                }
                // selectedIndex and pendingPath remember the last shown percentage and text for
                // the change checks above.
                if (progressChanged) targetHelper.selectedIndex = percent;
                if (targetHelper.statusText != null && hasText) {
                    targetHelper.statusText.setVisibility(View.VISIBLE);
                    targetHelper.statusText.setText(path);
                    targetHelper.pendingPath = path;
                }
                return;
            }
            case 0: {
                ApiCallback helper = (ApiCallback) target;
                String msg = (String) text;
                MainActivity ctxAdapter = (MainActivity) helper.first;
                // Nothing is posted once the activity is finishing or destroyed; a negative
                // position posts only the copy notice.
                if (ctxAdapter.isFinishing() || ctxAdapter.isDestroyed()) return;
                ctxAdapter.dialogHelper.postCopyNotice(msg);
                int pos = position;
                if (pos >= 0) ctxAdapter.dialogHelper.postStatus(pos, msg);
                return;
            }
            case 1: {
                Object entry = text;
                TempArtifactManager tm = (TempArtifactManager) target;
                ArchiveConfig config = (ArchiveConfig) tm.registryFile;
                int index = position;
                config.update(index, entry);
                break;
            }
            case 2: {
                ActivityHolder aRef = (ActivityHolder) target;
                aRef.activity.dialogHelper.postStatus(position, (String) text);
                break;
            }
            case 3: {
                LoadResult2 result = (LoadResult2) target;
                ((MainActivity) result.activity).dialogHelper.postStatus(position, (String) text);
                break;
            }
            case 4: {
                ActivityHolder aRef = (ActivityHolder) target;
                aRef.activity.dialogHelper.postStatus(position, (String) text);
                break;
            }
            case 5: {
                FileLookupTask task = (FileLookupTask) target;
                ((MainActivity) task.host).dialogHelper.postStatus(position, (String) text);
                break;
            }
        }
    }
}
