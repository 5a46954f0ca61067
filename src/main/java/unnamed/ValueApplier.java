/*
 * Sets one inset type on the inherited builder, converting the type mask and insets to platform
 * forms.
 */
package unnamed;

public final class ValueApplier extends BaseValueApplier {
    public ValueApplier() {
    }

    public ValueApplier(WindowInsetsCompat2 insets) {
        super(insets);
    }

    @Override
    public void apply(int typeMask, Insets2 insets) {
        builder.setInsets(InsetsType.toPlatformType(typeMask), insets.toPlatformInsets());
    }
}
