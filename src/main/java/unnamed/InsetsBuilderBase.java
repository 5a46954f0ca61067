package unnamed;

/** Builds a WindowInsetsCompat2; insets set by type are kept in typeInsets until build. */
public abstract class InsetsBuilderBase {
    public final WindowInsetsCompat2 insets;
    public Insets2[] typeInsets;

    public InsetsBuilderBase() {
        this(new WindowInsetsCompat2());
    }

    public InsetsBuilderBase(WindowInsetsCompat2 insets) {
        this.insets = insets;
    }

    public abstract WindowInsetsCompat2 build();

    public void setSystemWindowInsets(Insets2 systemInsets) {
    }

    public void setStableInsets(Insets2 stableInsets) {
    }

    /** Stores insets for every type bit in typeMask. */
    public void apply(int typeMask, Insets2 insets) {
        if (typeInsets == null) {
            typeInsets = new Insets2[InsetsType.indexOf(InsetsType.LAST) + 1];
        }
        for (int i = 1; i <= InsetsType.LAST; i <<= 1) {
            if ((typeMask & i) != 0) {
                typeInsets[InsetsType.indexOf(i)] = insets;
            }
        }
    }

    /** System window insets become the larger of the status and navigation bar insets set by type. */
    public final void applyInsetTypes() {
        if (typeInsets != null) {
            Insets2 statusBars = typeInsets[InsetsType.indexOf(InsetsType.STATUS_BARS)];
            Insets2 navigationBars = typeInsets[InsetsType.indexOf(InsetsType.NAVIGATION_BARS)];
            if (navigationBars == null) {
                navigationBars = insets.impl.getInsets(InsetsType.NAVIGATION_BARS);
            }
            if (statusBars == null) {
                statusBars = insets.impl.getInsets(InsetsType.STATUS_BARS);
            }
            setSystemWindowInsets(Insets2.max(statusBars, navigationBars));
        }
    }
}
