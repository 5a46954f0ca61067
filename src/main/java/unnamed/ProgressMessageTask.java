/*
 * Shows a message on MainActivity's progress dialog helper, taking the activity from the holder's
 * owner. Both mode branches do the same thing, so mode does not change the result, and the owner
 * must be a MainActivity or the cast fails.
 */
package unnamed;

import com.evbevan.mixia.MainActivity;

public final class ProgressMessageTask implements Runnable {
    public final int mode;
    public final LoadResult2 holder;
    public final String message;

    public ProgressMessageTask(LoadResult2 holder, String message, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.holder.owner;
                mainActivity.dialogHelper.setMessage(this.message);
                return;
            default:
                MainActivity mainActivity2 = (MainActivity) this.holder.owner;
                mainActivity2.dialogHelper.setMessage(this.message);
                return;
        }
    }
}
