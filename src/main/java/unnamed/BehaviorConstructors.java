package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * What CoordinatorLayout keeps for inflating a behaviour by name (its own copies are
 * package-private): the widget package, the constructor signature and a per-thread cache of
 * constructors by class name.
 */
public final class BehaviorConstructors {
    public static final String WIDGET_PACKAGE_NAME;
    public static final Class[] CONSTRUCTOR_PARAMS = {Context.class, AttributeSet.class};
    public static final ThreadLocal CONSTRUCTORS = new ThreadLocal();

    static {
        Package pkg = CoordinatorLayout.class.getPackage();
        WIDGET_PACKAGE_NAME = pkg != null ? pkg.getName() : null;
    }
}
