/*
 * Runs the callback in slot 0 of callbacks if one is set, and otherwise dismisses the dialog.
 * Every branch of the switch does the same thing, so actionType does not change the outcome. The
 * array is kept by reference, so a callback stored into slot 0 after construction is still the one
 * used.
 */
package unnamed;

public final class DialogDismissTask implements Runnable {
    /**
     * Selects a branch, but every branch behaves the same.
     */
    public final int actionType;
    /**
     * Single-slot holder that is read when run executes, not when the task is built.
     */
    public final Runnable[] callbacks;
    /**
     * Dismissed only when slot 0 holds no callback.
     */
    public final GeneralDialog dialog;

    public DialogDismissTask(Runnable[] callbacks, GeneralDialog dialog, int actionType) {
        this.actionType = actionType;
        this.callbacks = callbacks;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.actionType) {
            case 0 -> {
                // Only index 0 is read, so an empty array throws ArrayIndexOutOfBoundsException
                // here.
                Runnable runnable = this.callbacks[0];
                if (runnable != null) {
                    runnable.run();
                } else {
                    this.dialog.dismiss();
                }
            }
            case 1 -> {
                Runnable runnable = this.callbacks[0];
                if (runnable != null) {
                    runnable.run();
                } else {
                    this.dialog.dismiss();
                }
            }
            case 2 -> {
                Runnable runnable = this.callbacks[0];
                if (runnable != null) {
                    runnable.run();
                } else {
                    this.dialog.dismiss();
                }
            }
            case 3 -> {
                Runnable runnable = this.callbacks[0];
                if (runnable != null) {
                    runnable.run();
                } else {
                    this.dialog.dismiss();
                }
            }
            case 4 -> {
                Runnable runnable = this.callbacks[0];
                if (runnable != null) {
                    runnable.run();
                } else {
                    this.dialog.dismiss();
                }
            }
            case 5 -> {
                Runnable runnable = this.callbacks[0];
                if (runnable != null) {
                    runnable.run();
                } else {
                    this.dialog.dismiss();
                }
            }
            case 6 -> {
                Runnable runnable = this.callbacks[0];
                if (runnable != null) {
                    runnable.run();
                } else {
                    this.dialog.dismiss();
                }
            }
            // Any actionType outside 0 to 6 lands here with the same behaviour.
            default -> {
                Runnable runnable = this.callbacks[0];
                if (runnable != null) {
                    runnable.run();
                } else {
                    this.dialog.dismiss();
                }
            }
        }
    }
}
