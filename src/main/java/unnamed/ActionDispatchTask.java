package unnamed;

import android.view.View;

/**
 * Runs on the main thread: turns the progress dialog's button into an action button with the given
 * label. A click runs the action once and disables the button while the action works.
 */
public final class ActionDispatchTask implements Runnable {
    public final OpenTargetHelper helper;
    public final String text;
    public final Runnable action;
    public final int kind;

    public ActionDispatchTask(OpenTargetHelper helper, String text, Runnable action, int kind) {
        this.helper = helper;
        this.text = text;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final void run() {
        final OpenTargetHelper h = this.helper;
        h.pendingRunnable = this.action;
        h.waiting = false;
        if (h.cancelButton == null) {
            return;
        }
        h.cancelButton.setText(this.text == null || this.text.isEmpty() ? "取消" : this.text);
        h.cancelButton.setEnabled(true);
        h.cancelButton.setAlpha(1.0f);
        h.cancelButton.setVisibility(View.VISIBLE);
        h.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable pending = h.pendingRunnable;
                if (pending == null || h.waiting) {
                    return;
                }
                h.waiting = true;
                h.cancelButton.setEnabled(false);
                h.cancelButton.setAlpha(0.4f);
                pending.run();
            }
        });
    }
}
