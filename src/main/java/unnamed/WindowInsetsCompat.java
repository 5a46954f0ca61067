/*
 * Base window-insets implementation that answers every query with defaults: no insets, not round,
 * not consumed and no display cutout. Stable, tappable and mandatory-gesture insets all fall back
 * to getSystemWindowInsets, so overriding that one method changes all four. The CONSUMED constant
 * is built once at class load with a builder chosen by SDK level, and inset() returns it. equals
 * and hashCode use the same five values, so objects that are equal also hash equally.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import androidx.core.util.ObjectsCompat;
import androidx.core.view.DisplayCutoutCompat;

public class WindowInsetsCompat {

    public static final WindowInsetsCompat2 CONSUMED;

    public final WindowInsetsCompat2 mImpl;

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        // API 30 and up uses ValueApplier, API 29 uses BaseValueApplier and anything older uses
        // InsetsCompatImpl. The built result is then taken through the getImpl, getConsumedInsets
        // and getConsumedImpl chain.
        CONSUMED = (sdkInt >= 30 ? new ValueApplier() : sdkInt >= 29 ? new BaseValueApplier() : new InsetsCompatImpl())
                .build().impl.getImpl().impl.getConsumedInsets()
                .impl.getConsumedImpl();
    }

    public WindowInsetsCompat(WindowInsetsCompat2 insets) {
        mImpl = insets;
    }

    public WindowInsetsCompat2 getImpl() {
        return mImpl;
    }

    public WindowInsetsCompat2 getConsumedInsets() {
        return mImpl;
    }

    public WindowInsetsCompat2 getConsumedImpl() {
        return mImpl;
    }

    public void onViewAttached(View view) {
    }

    public DisplayCutoutCompat getDisplayCutout() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WindowInsetsCompat)) {
            return false;
        }
        WindowInsetsCompat that = (WindowInsetsCompat) o;
        // Compares the consumed and round flags, the system window insets, the gesture insets and
        // the display cutout. ObjectsCompat.equals treats two nulls as equal.
        return isConsumed() == that.isConsumed() && isRound() == that.isRound()
                && ObjectsCompat.equals(getSystemWindowInsets(), that.getSystemWindowInsets())
                && ObjectsCompat.equals(getSystemGestureInsets(), that.getSystemGestureInsets())
                && ObjectsCompat.equals(getDisplayCutout(), that.getDisplayCutout());
    }

    public Insets2 getInsets(int type) {
        return Insets2.NONE;
    }

    public Insets2 getStableInsets() {
        return getSystemWindowInsets();
    }

    public Insets2 getSystemGestureInsets() {
        return Insets2.NONE;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(isConsumed(), isRound(),
                getSystemWindowInsets(), getSystemGestureInsets(), getDisplayCutout());
    }

    public Insets2 getTappableElementInsets() {
        return getSystemWindowInsets();
    }

    public Insets2 getSystemWindowInsets() {
        return Insets2.NONE;
    }

    public Insets2 getMandatorySystemGestureInsets() {
        return getSystemWindowInsets();
    }

    public WindowInsetsCompat2 inset(int left, int top, int right, int bottom) {
        // Any inset request gets the shared CONSUMED value back, whatever the offsets.
        return CONSUMED;
    }

    public boolean isRound() {
        return false;
    }

    public boolean isConsumed() {
        return false;
    }

    public void setOverrideInsets(Insets2[] insets) {
    }

    public void setStableInsets(Insets2 insets) {
    }

    public void setConsumedImpl(WindowInsetsCompat2 consumed) {
    }
}
