/*
 * BundleProvider whose saveState output depends on mode. Mode 0 returns an empty Bundle after
 * calling s on the activity, mode 1 captures fragment state for a FragmentActivity, and mode 2
 * lists the class names kept in a LinkedHashSet. The helper constructor creates that set and
 * registers this provider under the androidx.savedstate.Restarter key.
 */
package unnamed;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class StateSaver implements BundleProvider {
    public final int mode;
    public final Object target;

    public StateSaver(CompoundButtonHelper helper) {
        this.mode = 2;
        this.target = new LinkedHashSet();
        helper.registerProvider("androidx.savedstate.Restarter", this);
    }

    @Override
    public final Bundle saveState() {
        switch (this.mode) {
            case 0:
                Bundle bundle = new Bundle();
                ((AppCompatActivity) target).s().getClass();
                return bundle;
            case 1:
                Bundle bundle2 = new Bundle();
                FragmentActivity fragmentActivity = (FragmentActivity) target;
                HistoryCallback controller = fragmentActivity.t;
                // The empty loop keeps calling r on the fragment manager until it returns false,
                // and only then stops and saves.
                while (FragmentActivity.r(((FragmentHost) controller.host).fragmentManager)) {
                }
                // ON_STOP is dispatched before saveAllState, so the lifecycle is already stopped
                // when fragment state is captured.
                fragmentActivity.u.dispatchEvent(LifecycleEvent.ON_STOP);
                ParcelableData state = ((FragmentHost) controller.host).fragmentManager.saveAllState();
                // The fragments key is written only when there is state to save.
                if (state != null) {
                    bundle2.putParcelable("android:support:fragments", state);
                }
                return bundle2;
            default:
                Bundle bundle3 = new Bundle();
                // Copying into an ArrayList keeps the set's insertion order and gives the Bundle
                // its own list.
                bundle3.putStringArrayList("classes_to_restore", new ArrayList((LinkedHashSet) target));
                return bundle3;
        }
    }

    public StateSaver(FragmentActivity activity, int mode) {
        this.mode = mode;
        this.target = activity;
    }
}
