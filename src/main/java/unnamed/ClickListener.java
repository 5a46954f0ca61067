package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * A click that runs one prepared action: kind 4 closes its activity (a screen's back button);
 * every other kind (the pickers' "go" and "up" buttons, 5 to 13) runs its target Runnable.
 */
public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        if (kind == 4) {
            ((Activity) target).finish();
            return;
        }
        ((Runnable) target).run();
    }
}
