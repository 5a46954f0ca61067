package unnamed;

import android.view.View;

public final class FragmentViewWrapper extends ApkInstallUtils {
  public final HostFragment fragment;

  public FragmentViewWrapper(HostFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean isInstallBusy() {
    // True whenever the fragment currently has a view.
    return this.fragment.view != null;
  }

  @Override
  public View findChildView(int id) {
    // Throws IllegalStateException when the fragment has no view.
    HostFragment fragment = this.fragment;
    View view = fragment.view;
    if (view != null) {
      return view.findViewById(id);
    } else {
      throw new IllegalStateException(
          "Fragment " + fragment + " does not have a view");
    }
  }
}
