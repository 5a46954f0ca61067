/*
 * Builds compat insets through the platform WindowInsets.Builder. The copy constructor seeds the
 * builder from the given insets' platform form, or starts empty when there is none. System and
 * stable insets go straight into the builder, and build wraps the platform result and lays the
 * base's per-type insets over it.
 */
package unnamed;

import android.view.WindowInsets;

/** Insets builder on the platform WindowInsets.Builder (API 29). */
public class BaseValueApplier extends InsetsBuilderBase {
    public final WindowInsets.Builder builder;

    public BaseValueApplier() {
        this.builder = new WindowInsets.Builder();
    }

    public BaseValueApplier(WindowInsetsCompat2 insets) {
        super(insets);
        WindowInsets platformInsets = insets.toWindowInsets();
        this.builder = platformInsets != null ? new WindowInsets.Builder(platformInsets) : new WindowInsets.Builder();
    }

    @Override
    public WindowInsetsCompat2 build() {
        // applyInsetTypes runs before builder.build(), so anything it writes into the builder is
        // part of the platform result.
        applyInsetTypes();
        WindowInsetsCompat2 result = WindowInsetsCompat2.fromInsets(null, builder.build());
        result.impl.setOverrideInsets(typeInsets);
        return result;
    }

    @Override
    public void setSystemWindowInsets(Insets2 systemInsets) {
        builder.setSystemWindowInsets(systemInsets.toPlatformInsets());
    }

    @Override
    public void setStableInsets(Insets2 stableInsets) {
        builder.setStableInsets(stableInsets.toPlatformInsets());
    }
}
