/*
 * Builds a WindowInsetsCompat2 by editing a platform WindowInsets. System-window insets go
 * straight into the wrapped WindowInsets, while stable insets are held aside. build() passes the
 * stable insets and the base class's per-type insets to the new compat object's impl. With no
 * source insets, it starts from an empty WindowInsets made by reflection.
 */
package unnamed;

import android.graphics.Rect;
import android.view.WindowInsets;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * 基于 {@link WindowInsets} 的 insets 构建实现。
 */
public final class InsetsCompatImpl extends InsetsBuilderBase {

    public WindowInsets windowInsets;
    public Insets2 insetsOverride;

    /**
     * Reflection lookups are cached in static fields for the process. Each flag records that a
     * lookup was tried, so a failed lookup is not repeated and its field or constructor stays
     * null.
     */
    public static boolean consumedFieldLookedUp;
    public static Field consumedField;
    public static boolean constructorLookedUp;
    public static Constructor consumedConstructor;

    public InsetsCompatImpl(WindowInsetsCompat2 windowInsetsCompat) {
        super(windowInsetsCompat);
        windowInsets = windowInsetsCompat.toWindowInsets();
    }

    /**
     * 通过反射复制 WindowInsets.CONSUMED；不可用时改用 WindowInsets(Rect) 构造器。
     */
    private static WindowInsets createInsets() {
        WindowInsets newInsets = null;
        if (!consumedFieldLookedUp) {
            try {
                consumedField = WindowInsets.class.getDeclaredField("CONSUMED");
            } catch (ReflectiveOperationException e) {
            }
            consumedFieldLookedUp = true;
        }
        if (consumedField != null) {
            try {
                final WindowInsets consumed = (WindowInsets) consumedField.get(null);
                if (consumed != null) {
                    newInsets = new WindowInsets(consumed);
                }
            } catch (ReflectiveOperationException e) {
            }
        }
        // Falls back to the Rect constructor when the CONSUMED field is missing, holds null or
        // cannot be read. If both routes fail, the method returns null.
        if (newInsets == null) {
            if (!constructorLookedUp) {
                try {
                    consumedConstructor = WindowInsets.class.getConstructor(Rect.class);
                } catch (ReflectiveOperationException e) {
                }
                constructorLookedUp = true;
            }
            if (consumedConstructor != null) {
                try {
                    newInsets = (WindowInsets) consumedConstructor.newInstance(new Rect());
                } catch (ReflectiveOperationException e) {
                }
            }
        }
        return newInsets;
    }

    public InsetsCompatImpl() {
        this.windowInsets = createInsets();
    }

    @Override
    public void setSystemWindowInsets(Insets2 systemInsets) {
        // When createInsets returned null, the system insets given here are dropped.
        if (windowInsets != null) {
            windowInsets = windowInsets.replaceSystemWindowInsets(
                    systemInsets.left, systemInsets.top,
                    systemInsets.right, systemInsets.bottom);
        }
    }

    @Override
    public void setStableInsets(Insets2 stableInsets) {
        insetsOverride = stableInsets;
    }

    @Override
    public WindowInsetsCompat2 build() {
        // applyInsetTypes is called before typeInsets is read and passed to setOverrideInsets.
        // fromInsets is given no view.
        applyInsetTypes();
        WindowInsetsCompat2 windowInsetsCompat = WindowInsetsCompat2.fromInsets(null, windowInsets);
        Insets2[] baseClassInsets = this.typeInsets;
        WindowInsetsCompat impl = windowInsetsCompat.impl;
        impl.setOverrideInsets(baseClassInsets);
        impl.setStableInsets(insetsOverride);
        return windowInsetsCompat;
    }
}
