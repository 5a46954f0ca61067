package unnamed;

/** View tag (R.id.tag_window_insets_animation_callback) that holds a view's insets animation callback. */
public class InsetsAnimationTag {
    public final InsetsAnimationCallback state;

    public InsetsAnimationTag(InsetsAnimationCallback state) {
        this.state = state;
    }
}
