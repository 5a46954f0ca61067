package unnamed;

import android.view.View;

/** Holds the view that a wrapper's animations show and hide. */
public abstract class ViewWrapperBase {
    public View view;
}
