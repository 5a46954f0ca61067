/*
 * Adapts a Fragment to ApkInstallUtils: it reports busy while the fragment has a view, and it
 * finds child views by id inside that view.
 */
package unnamed;

import android.view.View;
import androidx.fragment.app.Fragment;

public final class FragmentViewWrapper extends ApkInstallUtils {
  public final Fragment fragment;

  public FragmentViewWrapper(Fragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean isInstallBusy() {
    return this.fragment.getView() != null;
  }

  @Override
  public View findChildView(int id) {
    Fragment fragment = this.fragment;
    View view = fragment.getView();
    if (view != null) {
      return view.findViewById(id);
    } else {
      // Lookups before the fragment's view exists or after it is gone throw instead of returning
      // null.
      throw new IllegalStateException(
          "Fragment " + fragment + " does not have a view");
    }
  }
}
