package unnamed;

/**
 * Owner of an animated button icon and its tint (Material's MaterialCheckBox).
 */
public class DrawableHolder {
    public final TintState tintState = new TintState();
}
