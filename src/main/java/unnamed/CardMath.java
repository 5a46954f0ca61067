package unnamed;

/**
 * Padding a card needs around its content for the shadow (and, when corners must not overlap the
 * content, for the rounded corners): 1.5 x shadow vertically, 1 x shadow horizontally, plus
 * (1 - cos 45°) x radius when preventing corner overlap.
 */
public final class CardMath {
    public static final double COS_45 = Math.cos(Math.toRadians(45));
    public static final float SHADOW_MULTIPLIER = 1.5f;

    private CardMath() {
    }

    public static float calculateVerticalPadding(float cornerRadius, float maxShadowSize, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (maxShadowSize * SHADOW_MULTIPLIER + (1 - COS_45) * cornerRadius);
        }
        return maxShadowSize * SHADOW_MULTIPLIER;
    }

    public static float calculateHorizontalPadding(float cornerRadius, float maxShadowSize, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (maxShadowSize + (1 - COS_45) * cornerRadius);
        }
        return maxShadowSize;
    }
}
